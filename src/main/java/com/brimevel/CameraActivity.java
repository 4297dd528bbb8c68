package com.brimevel;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brimevel.bean.PhotoInfoBean;
import com.brimevel.db.DbManager;
import com.brimevel.models.CityWeatherModel;
import com.brimevel.net.HttpGetRequest;
import com.brimevel.share.ShareManager;
import com.brimevel.tools.GPSLocation;
import com.brimevel.tools.ImageCapture;
import com.brimevel.tools.JSONUtil;
import com.brimevel.tools.LogUtils;
import com.brimevel.tools.Utils;
import com.brimevel.ui.AlbumActivity;
import com.brimevel.ui.BridgeActivity;
import com.brimevel.view.FocusRectangle;
import com.brimevel.view.RotateImageView;
import com.brimevel.view.ShutterButton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements GPSLocation.LocationCallback so that locationComplete receives the outcome of the
 * location request that init starts through initGPSAndWeather.
 */
public class CameraActivity extends Activity implements
		GPSLocation.LocationCallback {

	/**
	 * Holds the record of the current photo. It stays null until initPhotoInfoBean first runs, is
	 * replaced on every later run, and is read by the share menu and by delBackToCapture.
	 */
	public static PhotoInfoBean mPhotoInfoBean = null;
	private static final String TAG = "CameraActivity";

	/**
	 * The three values of mCurState. onResume, onPause, onKeyDown, updateWidgetState and the click
	 * listener all branch on them.
	 */
	private static final int CAPTURE_STATE = 0;
	private static final int PREVIEW_STATE = 1;
	private static final int PLAY_STATE = 2;

	/**
	 * 2 * 60 * 1000 = 120000 ms. keepScreenOnAwhile posts CLEAR_SCREEN_DELAY after this delay, so
	 * the screen stays on for two minutes after the last user interaction.
	 */
	private static final int SCREEN_DELAY = 2 * 60 * 1000;

	/**
	 * Message codes for mHandler. They only need to be distinct from one another inside its
	 * switch; IDLE and SNAPSHOT_IN_PROGRESS below are values of mStatus, not message codes.
	 */
	private static final int FIRST_TIME_INIT = 2;

	private static final int CLEAR_SCREEN_DELAY = 4;
	private static final int SET_CAMERA_PARAMETERS_WHEN_IDLE = 5;
	private static final int LOCAL_PREVIEW_SCREEN = 15;
	private static final int CAPTURE_PREVIEW = 18;
	private static final int LOCAL_ENTER_CAPTURE_PREVIEW = 19;
	private static final int RESTART_PREVIEW = 3;
	private static final int PLAY_PREVIEW_SCREEN = 11;

	/**
	 * Bit masks for setCameraParameters. UPDATE_PARAM_ALL is -1, which has every bit set, so -1 &
	 * UPDATE_PARAM_PREFERENCE is 4 and the preference update runs.
	 */
	private static final int UPDATE_PARAM_INITIALIZE = 1;
	private static final int UPDATE_PARAM_PREFERENCE = 4;
	private static final int UPDATE_PARAM_ALL = -1;
	private static final int PREVIEW_SCREEN = 10;
	/**
	 * Values of mStatus. onSnap sets SNAPSHOT_IN_PROGRESS, and only a successful startPreview sets
	 * IDLE again.
	 */
	private static final int SNAPSHOT_IN_PROGRESS = 2;
	private static final int IDLE = 1;
	private static final int FLASH_FACE_H = 12;
	private static final int FLASH_FACE_N = 13;
	private static final int SUFACE_VIEW_CHA = 14;
	private static final int SOUND_VOLUME = 16;
	private static final int QUIT_YSZP = 17;
	private static final int PLAY_PREVIEW_SHARE = 20;
	private static final int TISHI = 21;
	protected static final int TOAST_TIME = 2000;

	/**
	 * Blocks a second capture while one is in progress. isCameraIdle also reads it before focus is
	 * allowed or parameters are applied.
	 */
	private int mStatus = IDLE;
	private SurfaceHolder mSurfaceHolder = null;
	/**
	 * Written on the preview thread started by initCamera and read after join returns, which makes
	 * the write visible to the main thread. onResume also reads it so that it does not retry a
	 * camera that already failed.
	 */
	private boolean mStartPreviewFail = false;

	private static final int THUMBNAIL_WIDTH = 150;

	private SharedPreferences mPreferences;
	private android.hardware.Camera mCameraDevice;

	private ImageCapture mImageCapture = null;

	/**
	 * True only after mCameraDevice.startPreview succeeds. stopPreview, capture, closeCamera and
	 * backToCapture clear it, and the shutter click listener ignores taps while it is false.
	 */
	private boolean mPreviewing;
	/**
	 * Set in onPause. onResume and backToCapture clear it, and so does startPreview when it opens
	 * the front camera. While it is set, a rear-camera startPreview, the JPEG callback, focus and
	 * preference changes all do nothing.
	 */
	private boolean mPausing;
	/**
	 * Set once by initializeFirstTime. After that, onResume and surfaceChanged call
	 * initializeSecondTime instead, and the orientation listener may be disabled safely.
	 */
	private boolean mFirstTimeInitialized;

	private ContentResolver mContentResolver;
	/**
	 * Pairs unregisterReceiver in onPause with registerReceiver in installIntentFilter, so the
	 * receiver is only unregistered after it has been registered.
	 */
	private boolean mDidRegister = false;
	private final ShutterCallback mShutterCallback = new ShutterCallback();

	private String mFocusMode;

	private FocusRectangle.AutoFocusCallback mAutoFocusCallback = null;
	private int mPicturesRemaining;

	private Camera.Parameters mParameters;
	/**
	 * Starts true and is set false in updateCameraParametersPreference when the camera reports
	 * fewer than two flash modes. No code in this class sets it back to true.
	 */
	private boolean mSupportFlash = true;
	/**
	 * Collects UPDATE_PARAM bits that could not be applied while the camera was busy.
	 * setCameraParametersWhenIdle applies it and then resets it to 0.
	 */
	private int mUpdateSet;

	private OrientationEventListener mOrientationListener;
	/**
	 * The rounded device orientation plus 90 degrees. The capture thread rotates the photo by this
	 * value minus 90 and passes it to ImageCapture and to shrinkCaptureBitmap.
	 */
	private int mLastOrientation = 0;

	/**
	 * 640 is the target size passed to shrinkCaptureBitmap and shrink90Bitmap when the thumb2
	 * image is made.
	 */
	private static final int DEFAULT_WIDTH = 640;
	private static final int DEFAULT_HEIGHT = 640;

	final private String picSize = "PicSize";

	int oldHeight;
	int oldWidth;

	private int mCurState = CAPTURE_STATE;

	/**
	 * Toggled by setFaceCamera. It picks which open call startPreview uses, and on capture it
	 * sends the bitmap through Utils.getTranImage and stores the bitmap instead of the raw JPEG.
	 */
	private boolean mIsFront = false;
	private boolean mIsFaceCamera = false;
	private boolean isQuitCapture = false;
	private SurfaceView mCameraPreview = null;
	private RotateImageView mFlashControl;
	private RotateImageView mFaceCameraControl = null;

	private RotateImageView mRestartAudioRecordControl = null;
	private FocusRectangle mFocusRectangle;
	private RelativeLayout mRight = null;
	private LinearLayout mUpLayout, mDownLayout, mMidLayout;
	private int mRightHeight = 0;
	private ShutterButton mShutter = null;
	private RotateImageView mSoundLocalFiles = null;
	private RotateImageView mLeftSoftKey = null;
	private ProgressBar mPlayProgress = null;
	private ImageView mPlayPreview = null;
	private ImageView mPlayPreviewDel = null;
	private FrameLayout mPlay_preview_ll = null;
	private LinearLayout mPlay_preview_lll = null;
	private ImageView tishiImageView = null;
	/**
	 * Built in initSomeSpecialWidget. initPlayScreen gives flp to the photo view, and
	 * initLocalPlayScreen gives it flp_pre.
	 */
	LinearLayout.LayoutParams flp = null, flp_pre = null;

	private int mPreViewWidth = 0;
	private int mPreViewHeight = 0;
	private final int HEIGHT_BUTTOM = 80;

	/**
	 * The row id that DbManager.insertOneData returns. It is copied into mPhotoInfoBean.id so that
	 * delBackToCapture can delete the row.
	 */
	private long photoInfoBeanIndex = 0;

	private RotateImageView mModeIndicator;

	private SurfaceView mSurfaceView;

	private RotateImageView mRotateRight = null;
	private RotateImageView mRotateCenter = null;
	private RotateImageView mRotateLeft = null;
	private RelativeLayout preview_rel = null;
	private TextView mTextview = null;
	private TextView mTextviewCapture = null;

	/**
	 * True when the photo on screen came from the album rather than the camera. It changes which
	 * buttons updateWidgetState shows and where the left key leads, onPause skips all camera
	 * teardown while it is set, and ShutterCallback clears it on each new capture.
	 */
	private boolean isEnterLocal = false;

	/**
	 * The code of the last message mHandler handled. onStop checks it for SOUND_VOLUME to hide the
	 * animation layers after the album screen has been opened.
	 */
	private int mCurHandlerState = -1;
	/**
	 * Created while the activity is constructed on the main thread, so every message runs on the
	 * main thread. The camera-parameter code running on the initCamera thread, the capture thread
	 * and the preference listener all post here to reach the views.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mCurHandlerState = msg.what;
			switch (mCurHandlerState) {
			case FIRST_TIME_INIT:
				initializeFirstTime();
				break;

			case CLEAR_SCREEN_DELAY:
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				break;

			case RESTART_PREVIEW:
				restartPreview();
				updateWidgetState();
				break;

			case FLASH_FACE_N:
				mFlashControl.setVisibility(View.INVISIBLE);
				break;

			case FLASH_FACE_H:
				mFlashControl.setVisibility(View.VISIBLE);
				break;

			// Resizes the preview surface to the width and height that
			// updateCameraParametersPreference chose. That method may run on the initCamera
			// thread, which is why the change comes through a message.
			case SUFACE_VIEW_CHA:
				mSurfaceView.setLayoutParams(new android.widget.FrameLayout.LayoutParams(
						msg.arg1, msg.arg2));
				break;

			// Reached 200 ms after the ENTER_SOUND_VOLUME animation ends. The camera was already
			// closed before that animation started.
			case SOUND_VOLUME:
				startActivity(new Intent(getApplicationContext(), AlbumActivity.class));
				break;

			// Stops the application's service, finishes the activity and then kills the process.
			// It is posted after the ENTER_LAUNCH animation ends.
			case QUIT_YSZP:
				isQuitCapture = true;
				ObjectFactory.application.stopservice();
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
				break;
			case PREVIEW_SCREEN:
				setUpMid(PREVIEW);
				break;
			case PLAY_PREVIEW_SCREEN:
				initPlayScreen();
				break;
			case CAPTURE_PREVIEW:
				// 采集预览
				initPreviewScreen();

				break;

			case TISHI:
				tishiAnimUp();

				break;
			case LOCAL_PREVIEW_SCREEN:
				initLocalPlayScreen();
				break;
			case PLAY_PREVIEW_SHARE:
				break;
			// Marks the photo as coming from the album and opens BridgeActivity to pick one, using
			// request code 0. The pick comes back to onActivityResult as RESULT_CHOOSE_PIC_OK.
			case LOCAL_ENTER_CAPTURE_PREVIEW:
				isEnterLocal = true;
				Intent i = new Intent();
				i.putExtra(BridgeActivity.BRIDGE_INTENT_NAME, BridgeActivity.FLAG_CHOOSE_PIC);
				i.setClass(getApplicationContext(), BridgeActivity.class);
				startActivityForResult(i, 0);
				break;

			// This is the retry that setCameraParametersWhenIdle scheduled. It passes 0, so only
			// the bits already stored in mUpdateSet are applied.
			case SET_CAMERA_PARAMETERS_WHEN_IDLE:
				setCameraParametersWhenIdle(0);
				break;
			}
		}

	};

	/**
	 * The order matters. initCamera configures the camera, which reads mPreferences and
	 * mFlashControl, so initPreferences and initWidget must run before it. initPopuWidow creates
	 * pop, which onKeyDown reads.
	 */
	private void init() {
		initAnimation();
		initWidget();
		initInflater();
		initPreferences();
		initCamera();
		initGPSAndWeather();
		initCustomListener();
		initSomeSpecialWidget();
		initPopuWidow();
	}

	/**
	 * Looks up the state-dependent controls and sends all their clicks to mOnClickListener, which
	 * dispatches on mCurState and the view id.
	 */
	private void initWidget() {
		tishiImageView = (ImageView) findViewById(R.id.tishi_imageView);
		mRight = (RelativeLayout) findViewById(R.id.right_shutterfather_rel);
		mFlashControl = (RotateImageView) findViewById(R.id.rotateImageView_flash_control);
		mFaceCameraControl = (RotateImageView) findViewById(R.id.rotateImageView_face_camera_control);
		mRestartAudioRecordControl = (RotateImageView) findViewById(R.id.rotateImageView_restart_audioRecord_control);
		mModeIndicator = (RotateImageView) findViewById(R.id.rotateImageView_mode_indicator);
		mPlayProgress = (ProgressBar) findViewById(R.id.play_progress);
		mPlayPreviewDel = (ImageView) findViewById(R.id.imageView_del);
		mTextview = (TextView) findViewById(R.id.textview);
		mTextviewCapture = (TextView) findViewById(R.id.textview_capture);
		mRotateRight = (RotateImageView) findViewById(R.id.rotate_right);
		mRotateCenter = (RotateImageView) findViewById(R.id.rotate_center);
		mRotateLeft = (RotateImageView) findViewById(R.id.rotate_left);
		preview_rel = (RelativeLayout) findViewById(R.id.preview_rel);

		mFlashControl.setOnClickListener(mOnClickListener);
		mFaceCameraControl.setOnClickListener(mOnClickListener);
		mRestartAudioRecordControl.setOnClickListener(mOnClickListener);
		mPlayPreviewDel.setOnClickListener(mOnClickListener);

		mRotateLeft.setOnClickListener(mOnClickListener);
		mRotateCenter.setOnClickListener(mOnClickListener);
		mRotateRight.setOnClickListener(mOnClickListener);

		// setFillAfter keeps both time labels in the animation's end position after it finishes,
		// instead of snapping back.
		Animation mAnimationRight = AnimationUtils.loadAnimation(this, R.anim.rotate_right);
		mAnimationRight.setFillAfter(true);

		mTextviewCapture.startAnimation(mAnimationRight);
		mTextview.startAnimation(mAnimationRight);
	}

	/**
	 * The shutter gets both the focus and click listener and a plain click listener.
	 * updateWidgetState later swaps between them depending on the state.
	 */
	private void initInflater() {

		mShutter = (ShutterButton) findViewById(R.id.btn_shutter);
		mLeftSoftKey = (RotateImageView) findViewById(R.id.rotateImageView_review_img_local_files);
		mSoundLocalFiles = (RotateImageView) findViewById(R.id.rotateImageView_review_sound_local_files);

		mShutter.setOnShutterButtonListener(mOnShutterButtonListener);
		mShutter.setOnClickListener(mOnClickListener);

		mLeftSoftKey.setOnClickListener(mOnClickListener);

		mSoundLocalFiles.setOnClickListener(mOnClickListener);
	}

	/**
	 * Preference changes are posted to mHandler and reach the camera through
	 * setCameraParametersWhenIdle. setFlashMode relies on this, because it only writes the
	 * preference.
	 */
	private void initPreferences() {
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		CameraSettings.upgradePreferences(mPreferences);

		mPreferences.registerOnSharedPreferenceChangeListener(mSharedPreferenceChangeListener);
	}

	/**
	 * Runs startPreview on a new thread and joins it at once, so onCreate blocks until the camera
	 * is open and previewing or has failed. An interrupted join skips the failure check.
	 */
	private void initCamera() {
		mSurfaceView = (SurfaceView) findViewById(R.id.surface_camera_preview);
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(mSurfaceHolderCallback);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		Thread startPreviewThread = new Thread(new Runnable() {
			public void run() {
				try {
					mStartPreviewFail = false;
					startPreview();
				} catch (CameraHardwareException e) {
					// In eng builds the exception is rethrown.
					if ("eng".equals(Build.TYPE)) {
						throw new RuntimeException(e);
					}
					mStartPreviewFail = true;
				}
			}
		});
		startPreviewThread.start();

		// Wait for the preview thread to finish.
		try {
			// join makes the thread's write to mStartPreviewFail visible here. A failure finishes
			// the activity.
			startPreviewThread.join();
			if (mStartPreviewFail) {
				showCameraErrorAndFinish();
			}
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * @brief Hooks the focus rectangle's auto-focus callback up so that a
	 *        finished focus takes the picture.
	 */
	public void initCustomListener() {
		mFocusRectangle = (FocusRectangle) findViewById(R.id.focusRectangle_focus_rectangle);
		mAutoFocusCallback = mFocusRectangle.getAutoFocusCallback();
		mAutoFocusCallback.setCustomAutoFocusCallback(mCustomAutoFocusCallback);
	}

	/**
	 * Sizes the share popup square from the screen's longer side and density. Example: 1280x720 at
	 * density 2.0 gives 500; 800x480 at density 1.5 keeps 375, because 1.5 is not above 1.5 and
	 * 800 is not below 800; 480x320 at density 1.0 gives 250. A density above 1.5 with a long side
	 * of 960 or less also keeps 375.
	 */
	private void initPopuWidow() {
		layout = getLayoutInflater().inflate(R.layout.menu_layout, null);
		int size = 375;
		int maxL = Math.max(ObjectFactory.application.mScreenWidth,
				ObjectFactory.application.mScreenHeight);
		if (ObjectFactory.application.mScaleDensity > 1.5) {
			if (maxL > 960) {
				size = 500;
			}
		} else if (maxL < 800) {
			size = 250;
		}
		LogUtils.e(size + "  " + ObjectFactory.application.mScreenWidth + "*"
				+ ObjectFactory.application.mScreenHeight);
		pop = new PopupWindow(layout, size, size);
		setPopUpWindow();
	}

	/**
	 * Works out the photo view sizes from the screen with width and height swapped. Example at
	 * density 2 on a 720x1280 screen: gap is 16, mPreViewHeight is 720 - 32 = 688, mPreViewWidth
	 * is 1280 - 160 - 32 = 1088, and flp_pre is (1280 - 120) x 720 = 1160x720.
	 */
	public void initSomeSpecialWidget() {
		mPlayPreview = (ImageView) findViewById(R.id.imageView_play_preview);

		mPlay_preview_ll = (FrameLayout) findViewById(R.id.play_preview_ll);
		mPlay_preview_lll = (LinearLayout) findViewById(R.id.play_preview_lll);
		int gap = (int) (8 * ObjectFactory.application.mScaleDensity);

		mPreViewHeight = ObjectFactory.application.mScreenWidth - (gap << 1);
		mPreViewWidth = (int) (ObjectFactory.application.mScreenHeight
				- HEIGHT_BUTTOM * ObjectFactory.application.mScaleDensity - (gap << 1));
		flp = new LinearLayout.LayoutParams(mPreViewWidth, mPreViewHeight);

		flp.setMargins(gap, gap, 0, 0);

		int mWidth = (int) (ObjectFactory.application.mScreenHeight
				- 60 * ObjectFactory.application.mScaleDensity);
		int mHeight = ObjectFactory.application.mScreenWidth;
		flp_pre = new LinearLayout.LayoutParams(mWidth, mHeight);

		LogUtils.e("flp展现大小：" + mPreViewWidth + "*" + mPreViewHeight + " gap=" + gap + "   "
				+ mWidth + "*" + mHeight);
		mPlayPreview.setLayoutParams(flp);
	}

	/**
	 * Entered through PLAY_PREVIEW_SCREEN, which completeAudioRecord posts. It switches to
	 * PLAY_STATE, shows the playback controls, shows the save hint, starts playback and then saves
	 * the record to the database.
	 */
	private void initPlayScreen() {
		mCurState = PLAY_STATE;
		mPlay_preview_ll.setVisibility(View.VISIBLE);
		mRight.setVisibility(View.VISIBLE);
		mSoundLocalFiles.setVisibility(View.VISIBLE);
		mLeftSoftKey.setVisibility(View.VISIBLE);
		findViewById(R.id.right_time_father_rl).setVisibility(View.VISIBLE);
		mRestartAudioRecordControl.setVisibility(View.VISIBLE);
		findViewById(R.id.shutter_rel).setVisibility(View.VISIBLE);
		findViewById(R.id.play_preview_del_b_ll).setVisibility(View.VISIBLE);
		findViewById(R.id.play_preview_del_f_ll).setVisibility(View.VISIBLE);
		findViewById(R.id.play_preview_del_d_ll).setVisibility(View.VISIBLE);
		findViewById(R.id.play_time_cha_rel).setVisibility(View.VISIBLE);
		tishiAnimDown(R.drawable.save_mask);
		preview_rel.setVisibility(View.INVISIBLE);
		mRestartAudioRecordControl.setBackgroundResource(R.drawable.btn_refresh);
		mShutter.setBackgroundResource(R.drawable.btn_play_mid);
		mSoundLocalFiles.setBackgroundResource(R.drawable.btn_audio_alum_play_selector);
		if (isEnterLocal) {
			mLeftSoftKey.setBackgroundResource(R.drawable.btn_play_left_local);
		} else {
			mLeftSoftKey.setBackgroundResource(R.drawable.btn_play_left);
		}
		mPlay_preview_ll.setVisibility(View.VISIBLE);
		mPlayPreview.setLayoutParams(flp);

		if (mBitmap == null) {
			mPlayPreview.setImageResource(R.drawable.ic_launcher);
		} else {
			mPlayPreview.setImageBitmap(mBitmap);
		}
		// Playback reports back through mHandlerTimeCha, which updates the time label and sets the
		// progress bar to msg.what.
		mAudioRecordRunnable.playAudioRecord(mHandlerTimeCha);

		mPlayProgress.setVisibility(View.VISIBLE);
		mPlayProgress.setProgress(0);
		// The progress range is 20 units per second of recording. Example: a 5-second recording
		// gives a maximum of 100.
		mPlayProgress.setMax(mAudioRecordRunnable.getDuration() * 20);

		LogUtils.e("yin", "paly页=" + mBitmap.getWidth() + "*" + mBitmap.getHeight());

		// Runs after completeAudioRecord has stopped the recorder, so the recorder's file,
		// duration and time data describe the finished recording. Each entry into the play screen
		// inserts another row.
		initPhotoInfoBean();
	}

	/**
	 * Shows an album-chosen photo with the flp_pre size. mCurState is left alone, because
	 * onActivityResult already set PREVIEW_STATE.
	 */
	private void initLocalPlayScreen() {
		mPlay_preview_ll.setVisibility(View.VISIBLE);
		mPlayPreview.setLayoutParams(flp_pre);

		if (mBitmap == null) {
			mPlayPreview.setImageResource(R.drawable.ic_launcher);
		} else {
			mPlayPreview.setImageBitmap(mBitmap);
		}

		LogUtils.e("yin", "paly页=" + mBitmap.getWidth() + "*" + mBitmap.getHeight());

	}

	/**
	 * Builds a PhotoInfoBean from the recorder's time data and audio file, the thumbnail paths
	 * written by the capture or album thread, and the location and weather fields in mCityWeather,
	 * then inserts it and keeps the returned id.
	 */
	private void initPhotoInfoBean() {
		mPhotoInfoBean = new PhotoInfoBean();
		// Element 0 becomes shortDate and element 1 becomes addTime.
		String[] mTimeAndDate = mAudioRecordRunnable.getTimeData();
		mPhotoInfoBean.shortDate = mTimeAndDate[0];
		mPhotoInfoBean.addTime = mTimeAndDate[1];
		mPhotoInfoBean.soundPath = mAudioRecordRunnable.getAudioFile().getAbsolutePath();
		mPhotoInfoBean.photoPath = thumb2Path;
		mPhotoInfoBean.thumbPath = thumbPath;
		// While a recording started in preview (mStartAudio), the duration is mTotalTime, the last
		// second count that mHandlerTime received; otherwise the recorder reports the duration
		// itself.
		if (mStartAudio) {
			mPhotoInfoBean.soundDuration = mTotalTime;
		} else {
			mPhotoInfoBean.soundDuration = mAudioRecordRunnable.getDuration();
		}
		mPhotoInfoBean.weather = mCityWeather.mWeather1;
		mPhotoInfoBean.temperature = mCityWeather.mTemperature;
		mPhotoInfoBean.city = mCityWeather.mCity;
		mPhotoInfoBean.location = mCityWeather.mLocation;
		mPhotoInfoBean.country = mCityWeather.mCountry;
		mPhotoInfoBean.latitude = mCityWeather.mLatitude;
		mPhotoInfoBean.longitude = mCityWeather.mLongitude;

		// The id is narrowed from long to int for the bean.
		photoInfoBeanIndex = DbManager.getInstance(this).insertOneData(mPhotoInfoBean);
		mPhotoInfoBean.id = (int) photoInfoBeanIndex;

		LogUtils.e("添加数据库id：" + photoInfoBeanIndex);
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.camera_activity_layout);

		init();
	}

	/**
	 * Runs once, either 200 ms after onResume or from surfaceChanged. The orientation listener it
	 * creates feeds mLastOrientation, which the capture thread reads.
	 */
	private void initializeFirstTime() {
		if (mFirstTimeInitialized) {
			return;
		}
		mOrientationListener = new OrientationEventListener(CameraActivity.this) {
			@Override
			public void onOrientationChanged(int orientation) {
				// A known orientation is shifted by 90 before rounding, so a reported 0 becomes
				// 90. ORIENTATION_UNKNOWN goes to Utils.roundOrientation unchanged.
				if (orientation != ORIENTATION_UNKNOWN) {
					orientation += 90;
				}
				orientation = Utils.roundOrientation(orientation);

				if (orientation != mLastOrientation) {
					mLastOrientation = orientation;
					setOrientationIndicator(mLastOrientation);
				}
			}
		};
		mOrientationListener.enable();
		checkStorage();
		mContentResolver = getContentResolver();
		mFocusRectangle.updateFocusIndicator();
		installIntentFilter();
		mFirstTimeInitialized = true;
	}

	/**
	 * The work a resume repeats: it re-enables the orientation listener that onPause disabled,
	 * registers the storage receiver again and rechecks free space.
	 */
	private void initializeSecondTime() {
		mOrientationListener.enable();
		installIntentFilter();
		checkStorage();
	}

	/**
	 * Three paths. If mLocal is set, the camera is closed and the album flow starts. Capture or
	 * preview state restarts the camera and the recorder, except for an album photo in preview.
	 * Play state only replays the layer animation.
	 */
	@Override
	protected void onResume() {

		LogUtils.e("onResume " + mLocal);
		super.onResume();

		if (mLocal) {
			stopPreview();
			closeCamera();
			mCurState = PREVIEW_STATE;
			setUpMid(ENTER_LOCAL);
		} else {
			if (mCurState == CAPTURE_STATE || mCurState == PREVIEW_STATE) {
				// ANIM_MID_UP with DEFAULT animates the layers without starting another screen.
				Message mMsg = mAnimHandler.obtainMessage();
				mMsg.arg1 = ANIM_MID_UP;
				mMsg.arg2 = DEFAULT;
				mAnimHandler.sendMessageDelayed(mMsg, 200);
				updateWidgetState();
				// An album photo in preview has no camera running, so the method returns before
				// mPausing is cleared and before the preview starts. keepScreenOnAwhile is also
				// skipped.
				if (isEnterLocal && mCurState == PREVIEW_STATE)
					return;
				mPausing = false;
				// onPause sets mImageCapture to null, so it is recreated here before any capture
				// can use it.
				mImageCapture = new ImageCapture();
				// Skips a second start when the preview is already running or has already failed
				// once.
				if (!mPreviewing && !mStartPreviewFail) {
					try {
						LogUtils.e("onResume startPreview");
						startPreview();
					} catch (CameraHardwareException e) {
						showCameraErrorAndFinish();
						return;
					}
				}
				// The first-time setup is delayed 200 ms through mHandler. onPause removes that
				// message if the activity pauses first.
				if (!mFirstTimeInitialized) {
					mHandler.sendEmptyMessageDelayed(FIRST_TIME_INIT, 200);
				} else {
					initializeSecondTime();
				}
				if (ObjectFactory.application.getBoolean(
						"shared_key_recorder_switcher", false))
					initAudioTime();
			} else if (mCurState == PLAY_STATE) {
				setMidUp(DEFAULT);
			}
			keepScreenOnAwhile();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Only camera-based states release hardware here. With isEnterLocal set, nothing is torn down
	 * and mPausing stays unchanged.
	 */
	@Override
	protected void onPause() {
		if (isEnterLocal) {
			super.onPause();
		} else {
			mPausing = true;
			LogUtils.e("onPause() " + mCurState);
			if (mCurState == CAPTURE_STATE || mCurState == PREVIEW_STATE) {
				stopPreview();
				closeCamera();
				resetScreenOn();

				if (mFirstTimeInitialized) {
					mOrientationListener.disable();
				}
				if (mDidRegister) {
					unregisterReceiver(mReceiver);
					mDidRegister = false;
				}
				mImageCapture = null;
				// Dropping these pending messages stops a restart or first-time setup from running
				// against the camera that was just closed.
				mHandler.removeMessages(RESTART_PREVIEW);
				mHandler.removeMessages(FIRST_TIME_INIT);
				if (ObjectFactory.application.getBoolean(
						"shared_key_recorder_switcher", false)
						&& mCurState == CAPTURE_STATE)
					mAudioRecordRunnable.quitCurScreen();
				// Leaving preview goes back to capture. If a recording was running (mStartAudio),
				// it is stopped and saved as a database row before the flag and the counter are
				// reset.
				if (mCurState == PREVIEW_STATE) {
					mCurState = CAPTURE_STATE;
					if (mAudioRecordRunnable != null) {
						mAudioRecordRunnable.stopAudioRecord();
						if (mStartAudio) {
							initPhotoInfoBean();
							mStartAudio = false;
							mTotalTime = 0;
						}
					}
				}
			} else if (mCurState == PLAY_STATE) {
				// Play state pauses playback, clears the play indicator and releases the camera
				// and receivers, so the next resume starts in capture.
				mCurState = CAPTURE_STATE;
				mAudioRecordRunnable.pausePlayAudioRecord();
				mRestartAudioRecordControl.setSelected(false);
				stopPreview();
				closeCamera();
				resetScreenOn();
				if (mDidRegister) {
					unregisterReceiver(mReceiver);
					mDidRegister = false;
				}
				if (mFirstTimeInitialized) {
					mOrientationListener.disable();
				}
			}
			super.onPause();
		}
	}

	@Override
	public void onBackPressed() {
		LogUtils.e("onBackPressed()");
		super.onBackPressed();
	}

	/**
	 * After SOUND_VOLUME has opened the album screen, the animation layers are hidden so they are
	 * not showing when the user comes back.
	 */
	@Override
	protected void onStop() {
		LogUtils.e("onStop()");
		if (mCurHandlerState == SOUND_VOLUME)
			setGone();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		LogUtils.e("onDestroy()");
		super.onDestroy();
	}

	/**
	 * A released focus key cancels auto-focus through doFocus(false), but only after first-time
	 * setup. The key is reported as handled either way.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_FOCUS:
			if (mFirstTimeInitialized) {
				doFocus(false);
			}
			handled = true;
			break;
		}
		if (!handled) {
			return super.onKeyUp(keyCode, event);
		}
		return handled;
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		keepScreenOnAwhile();
	}

	/**
	 * While the share popup is showing, any key only closes it and the method returns false.
	 * Otherwise Back, in any of the three states, opens the exit confirmation in BridgeActivity
	 * with request code 1.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		LogUtils.e("onKeyDown()");
		if (pop.isShowing()) {
			pop.dismiss();
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键
				if (mCurState == PREVIEW_STATE && mAudioRecordRunnable != null) {
					mAudioRecordRunnable.stopAudioRecord();
				}
				switch (mCurState) {
				case PREVIEW_STATE:
				case CAPTURE_STATE:
				case PLAY_STATE:
					// The exit choice comes back as RESULT_EXIT_OK in onActivityResult, which
					// kills the process.
					Intent i = new Intent();
					i.putExtra(BridgeActivity.BRIDGE_INTENT_NAME, BridgeActivity.FLAG_EXIT);
					i.setClass(getApplicationContext(), BridgeActivity.class);
					startActivityForResult(i, 1);
					return true; // the default back handling would finish this screen on key up
				}
			}
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Called by the camera at the moment of exposure, before the JPEG arrives. It clears the focus
	 * state and starts the move to the preview screen.
	 */
	private final class ShutterCallback implements android.hardware.Camera.ShutterCallback {
		public void onShutter() {
			mFocusRectangle.clearFocusState();
			ObjectFactory.application.getBoolean("shared_key_recorder_switcher", false);
			// Sets the surface's current drawing cache as its background, so that frame stays on
			// screen after the preview stops.
			Drawable d = new BitmapDrawable(getResources(), mSurfaceView.getDrawingCache());
			mSurfaceView.setBackgroundDrawable(d);
			// The new photo comes from the camera, so the album-photo flag is cleared before the
			// preview screen reads it.
			isEnterLocal = false;
			mHandler.sendEmptyMessage(PREVIEW_SCREEN);
		}
	}

	private void initGPSAndWeather() {
		startLocation();
	}

	private void startLocation() {
		GPSLocation.startLocation(this);
	}

	/**
	 * Fetches and parses weather for the located city on a background thread. It copies weather,
	 * temperature and week straight into the shared mCityWeather, where initPhotoInfoBean later
	 * reads them.
	 */
	private class WeatherAsyncTask extends AsyncTask<String, Void, CityWeatherModel> {

		/*
		 * 重新设置当前定位的中城市的天气，定位是在这个地方
		 */
		@Override
		protected CityWeatherModel doInBackground(String... params) {
			String mWeather = HttpGetRequest.sendRequest(params[0]);
			CityWeatherModel mCWM = JSONUtil.pareWeatherJson(mWeather);
			mCityWeather.mWeather1 = mCWM.mWeather1;
			mCityWeather.mTemperature = mCWM.mTemperature;
			mCityWeather.mWeek = mCWM.mWeek;
			return mCityWeather;
		}

		@Override
		protected void onPostExecute(CityWeatherModel result) {
			super.onPostExecute(result);
		}

	}

	/**
	 * Filled in two steps: getAddressbyGeoPoint writes the place and coordinates, and
	 * WeatherAsyncTask adds the weather. Every PhotoInfoBean copies from it.
	 */
	private CityWeatherModel mCityWeather = new CityWeatherModel();

	/**
	 * Error code 0 means a fix was obtained. The place is then reverse-geocoded, and the weather
	 * is requested only when a city name was found.
	 */
	@Override
	public void locationComplete(int errorCode) {
		switch (errorCode) {
		case 0:
			getAddressbyGeoPoint();
			// When no city was found, location updates stop and no weather request is made.
			if (mCityWeather.mCity.length() == 0) {
				GPSLocation.stopLocation();
				break;
			}

			// The city name is wrapped in single quotes before GPSLocation.getWeatherUrl builds
			// the request address.
			String mCityName = "'" + mCityWeather.mCity + "'";
			WeatherAsyncTask task = new WeatherAsyncTask();
			String url = GPSLocation.getWeatherUrl(mCityName);
			task.execute(url);

			break;
		case GPSLocation.ERROR_CODE_NOT_SUPPORT:

			new AlertDialog.Builder(this).setTitle(R.string.tishi).setMessage(R.string.loc_disable)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create().show();
			break;
		case GPSLocation.ERROR_CODE_UNABLE:
			Toast.makeText(this, "111 定位失败", Toast.LENGTH_SHORT).show();
			break;
		case GPSLocation.ERROR_CODE_UNKNOWN:
			Toast.makeText(this, "222 定位失败", Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}

	/**
	 * Clears the model, then asks the platform Geocoder for one address at GPSLocation's stored
	 * coordinates. Any exception, including geocoder I/O failure, is printed, and the cleared
	 * model is returned.
	 */
	public CityWeatherModel getAddressbyGeoPoint() {
		mCityWeather.clear();
		String countryType = "";
		try {
			Geocoder gc = new Geocoder(this, Locale.getDefault());
			List<Address> lstAddress;

			// Asks for at most one result. An empty list leaves cn and countryType empty, so the
			// condition below is false.
			lstAddress = gc.getFromLocation(GPSLocation.latitude, GPSLocation.longitude,
					1);

			String cn = "";
			Address adsLocation = null;
			if (lstAddress.size() > 0) {
				adsLocation = lstAddress.get(0);
				cn = adsLocation.getCountryName();
				countryType = cn;
			}
			// City, admin area, country and coordinates are copied only when the country name
			// equals one of the two strings in this condition.
			if (countryType.equals("中国") || cn.equals("中华人民共和国")) {
				mCityWeather.mCity = adsLocation.getLocality();
				mCityWeather.mLocation = adsLocation.getAdminArea();
				mCityWeather.mCountry = cn;
				mCityWeather.mLongitude = String.valueOf(GPSLocation.longitude);
				mCityWeather.mLatitude = String.valueOf(GPSLocation.latitude);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return mCityWeather;
	}

	/**
	 * Created by initAudioTime, and replaced by a new instance on each call. It stays null until
	 * then, so some callers check for null before using it.
	 */
	private AudioRecordRunnable mAudioRecordRunnable = null;
	/**
	 * Receives the elapsed recording seconds in arg1, shows them as MM:SS in the capture time
	 * label and keeps them in mTotalTime.
	 */
	private Handler mHandlerTime = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			StringBuilder sb = new StringBuilder();
			final int totalSecond = msg.arg1;
			// Each digit is appended separately to get zero padding. Example: 75 seconds gives s =
			// 15 and m = 1, so the label shows 01:15.
			final int s = totalSecond % 60;
			final int m = (totalSecond) / 60;
			final int sH = s / 10;
			final int sL = s % 10;
			final int mH = m / 10;
			final int mL = m % 10;
			sb.append(mH).append(mL).append(":").append(sH).append(sL);

			// 设置文本
			mTextviewCapture.setText(sb.toString());
			// At second 0, when recording starts, the start-recording hint slides in.
			if (totalSecond == 0) {
				tishiAnimDown(R.drawable.start_record_mask);
			}
			mTotalTime = totalSecond;

		}

	};

	/**
	 * Playback progress: arg2 is the total seconds, arg1 the current second and what the
	 * progress-bar value. Example: arg2 = 90, arg1 = 5 shows 01:30/00:05.
	 */
	private Handler mHandlerTimeCha = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			StringBuffer sb = new StringBuffer();
			final int totalSecond = msg.arg2;
			final int s = totalSecond % 60;
			final int m = (totalSecond) / 60;
			final int sH = s / 10;
			final int sL = s % 10;
			final int mH = m / 10;
			final int mL = m % 10;
			sb.append(mH).append(mL).append(":").append(sH).append(sL).append("/");

			final int curSecond = msg.arg1;
			final int s1 = curSecond % 60;
			final int m1 = curSecond / 60;
			final int sH1 = s1 / 10;
			final int sL1 = s1 % 10;
			final int mH1 = m1 / 10;
			final int mL1 = m1 % 10;
			sb.append(mH1).append(mL1).append(":").append(sH1).append(sL1);
			mTextview.setText(sb.toString());
			if (mPlayProgress.isShown())
				mPlayProgress.setProgress(msg.what);
		}

	};

	/**
	 * Starts a new recorder thread whose mode is 1 when the recorder switch is on and 0 otherwise.
	 * The listeners are attached before the thread starts, so they are in place for its first
	 * callbacks.
	 */
	private void initAudioTime() {
		mAudioRecordRunnable = new AudioRecordRunnable(mHandlerTime,
				ObjectFactory.application.getBoolean("shared_key_recorder_switcher",
						false) ? 1 : 0);
		mAudioRecordRunnable.setFinishPlayAudioRecord(mFparl);
		mAudioRecordRunnable.setStartInitAudioRecord(mSiar);
		new Thread(mAudioRecordRunnable).start();
	}

	/**
	 * The restart runs on its own thread, and the label is reset to 00:00 straight away on the
	 * calling thread.
	 */
	private void reStartAudioRecord() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				mAudioRecordRunnable.reStartAudioRecord();
			}
		}).start();
		setAudioRecordControlState(0);
	}

	/**
	 * Only resets the capture time label; the argument is not read.
	 */
	private void setAudioRecordControlState(int curState) {
		mTextviewCapture.setText("00:00");

	}

	private void checkStorage() {
		calculatePicturesRemaining();
		updateStorageHint(mPicturesRemaining);
	}

	/**
	 * Calculate remaining pictures
	 * 
	 * @return count of remaining pictures
	 */
	private int calculatePicturesRemaining() {
		mPicturesRemaining = Utils.calculatePicturesRemaining();
		return mPicturesRemaining;
	}

	/**
	 * Display "no Storage" toast if there is no storage.
	 */
	private void updateStorageHint(int remaining) {
		String noStorageText = null;
		if (remaining == -1) {
			if (Environment.MEDIA_CHECKING.equals(Environment.getExternalStorageState())) {
				noStorageText = getString(R.string.preparing_sd);
			} else {
				noStorageText = getString(R.string.no_storage);
			}
		} else if (remaining < 1) {
			noStorageText = getString(R.string.not_enough_space);
		}

		if (noStorageText != null) {
			Toast.makeText(this, noStorageText, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Every storage action in the filter leads to the same free-space check and hint.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
				checkStorage();
			} else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)
					|| action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
					|| action.equals(Intent.ACTION_MEDIA_CHECKING)) {
				checkStorage();
			} else if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
				checkStorage();
			}
		}
	};

	private void installIntentFilter() {
		// install an intent filter to receive SD card related events.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		intentFilter.addAction(Intent.ACTION_MEDIA_CHECKING);
		intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		// Media broadcasts carry a file: data URI, and a filter with no data scheme would not
		// match them.
		intentFilter.addDataScheme("file");
		registerReceiver(mReceiver, intentFilter);
		mDidRegister = true;
	}

	/**
	 * Opens the camera if needed, applies the parameters and starts the
	 * preview.
	 * 
	 * @throws CameraHardwareException
	 */
	private void startPreview() throws CameraHardwareException {
		LogUtils.e("预览! " + mPreviewing + "  mCameraDevice=" + mCameraDevice);
		// The front camera path clears mPausing and opens even during a pause. The rear path
		// returns without doing anything while paused or finishing.
		if (mIsFront) {
			mPausing = false;
			openFrontCameraDevice();
		} else {
			if (mPausing || isFinishing())
				return;

			ensureCameraDevice();
		}

		if (mSurfaceView != null) {
			mSurfaceView.setVisibility(View.VISIBLE);
		}

		// Stops a running preview first, so the display and parameters are set on a stopped
		// preview.
		if (mPreviewing) {
			stopPreview();
		}
		setPreviewDisplay(mSurfaceHolder);
		setCameraParameters(UPDATE_PARAM_ALL);

		try {
			mCameraDevice.startPreview();
		} catch (Throwable ex) {
			closeCamera();
			showCameraErrorAndFinish();
			return;
		}
		mPreviewing = true;
		// Setting IDLE here is what allows the next snap after a capture, because onSnap left
		// SNAPSHOT_IN_PROGRESS.
		mStatus = IDLE;

	}

	/**
	 * @brief Restart the preview, finishing the activity on camera errors.
	 */
	private void restartPreview() {
		try {
			startPreview();
		} catch (CameraHardwareException e) {
			showCameraErrorAndFinish();
			return;
		}
	}

	/**
	 * @brief Ensure the camera device is open.
	 * @throws CameraHardwareException
	 */
	private void ensureCameraDevice() throws CameraHardwareException {
		if (mCameraDevice == null) {
			mCameraDevice = CameraHolder.instance().open();
		}
	}

	/**
	 * @brief Opens the front camera if no camera is open.
	 */
	private void openFrontCameraDevice() {
		if (mCameraDevice == null) {
			mCameraDevice = CameraHolder.instance().openFaceCameraDevice();
		}
	}

	/**
	 * Flips between front and rear, closes the current camera and reopens through startPreview. A
	 * hardware exception here is only printed.
	 */
	private void setFaceCamera() {

		if (mIsFront) {
			mIsFront = false;
		} else {
			mIsFront = true;
		}
		closeCamera();
		try {
			startPreview();
		} catch (CameraHardwareException e) {
			e.printStackTrace();
		}
	}

	/**
	 * mPreviewing is cleared even when no camera is open, and any focus state is dropped.
	 */
	private void stopPreview() {
		if (mCameraDevice != null && mPreviewing) {
			mCameraDevice.stopPreview();
		}
		mPreviewing = false;
		mFocusRectangle.clearFocusState();
	}

	/**
	 * A failure closes the camera and finishes the activity.
	 */
	private void setPreviewDisplay(SurfaceHolder holder) {
		try {
			mCameraDevice.setPreviewDisplay(holder);
		} catch (Throwable ex) {
			closeCamera();
			showCameraErrorAndFinish();
		}
	}

	private void doSnap() {
		// Infinity focus or a finished focus attempt snaps at once. While focusing, only
		// FOCUSING_SNAP_ON_FINISH is recorded and no shot is taken here; the shot can still come
		// through mCustomAutoFocusCallback. If focusing never started, FOCUS_FAIL is set and the
		// shot is taken straight away.
		if (mFocusMode.equals(Camera.Parameters.FOCUS_MODE_INFINITY)
				|| mFocusRectangle.isFucusSuccessOrFail()) {
			onSnap();
		} else if (mFocusRectangle.isFocusing()) {
			mFocusRectangle.setCurFocusState(mFocusRectangle.FOCUSING_SNAP_ON_FINISH);
		} else if (mFocusRectangle.isFocusNotStated()) {
			mFocusRectangle.setCurFocusState(mFocusRectangle.FOCUS_FAIL);
			onSnap();
		}
	}

	/**
	 * Guards against re-entry. A second tap before startPreview resets mStatus to IDLE is ignored.
	 */
	public void onSnap() {
		if (mPausing || mStatus == SNAPSHOT_IN_PROGRESS) {
			return;
		}
		mStatus = SNAPSHOT_IN_PROGRESS;

		initiate();
	}

	public void initiate() {
		if (mCameraDevice != null) {
			capture();
		}
	}

	/**
	 * Only a JPEG callback is passed. The camera stops its preview after takePicture, so
	 * mPreviewing is cleared, and startPreview must run again before the next shot.
	 */
	private void capture() {
		mCameraDevice.takePicture(mShutterCallback, null, null, new JpegPictureCallback());
		mPreviewing = false;
	}

	/**
	 * Gives the device back through CameraHolder and forgets it, so the next startPreview opens it
	 * again.
	 */
	private void closeCamera() {
		if (mCameraDevice != null) {
			mCameraDevice.setPreviewCallback(null);
			CameraHolder.instance().release();
			mCameraDevice.setZoomChangeListener(null);
			mCameraDevice = null;
			mPreviewing = false;
		}
	}

	/**
	 * Starts auto focus when the shutter is pressed and cancels it on release,
	 * unless the focus mode is infinity.
	 * 
	 * @param pressed
	 */
	private void doFocus(boolean pressed) {
		// Infinity focus mode skips auto-focus entirely. A press starts auto-focus and a release
		// cancels it.
		if (mFocusMode.equals(Camera.Parameters.FOCUS_MODE_INFINITY)) {
			return;
		}
		if (pressed) { // Focus key down.
			autoFocus();
		} else { // Focus key up.
			cancelAutoFocus();
		}
	}

	/**
	 * Focus starts only when the camera is idle, previewing and has room for at least one picture.
	 * The state is set to FOCUSING before the hardware request, and the result comes back through
	 * the FocusRectangle callback.
	 */
	private void autoFocus() {
		if (canTakePicture()) {
			mFocusRectangle.setCurFocusState(mFocusRectangle.FOCUSING);
			mFocusRectangle.updateFocusIndicator(mFocusRectangle.FOCUSING);
			if (mAutoFocusCallback != null) {
				mCameraDevice.autoFocus(mAutoFocusCallback);
			}
		}
	}

	/**
	 * The focus state is kept when a snap is waiting for focus to finish, so the shot can still be
	 * taken after release.
	 */
	private void cancelAutoFocus() {
		if (mFocusRectangle.isCancel()) {
			mCameraDevice.cancelAutoFocus();
		}
		if (!mFocusRectangle.isSnapOnFinish()) {
			mFocusRectangle.clearFocusState();
		}
	}

	/**
	 * Receives the JPEG bytes and does the heavy work on a new thread: it decodes, rotates and
	 * stores the image, writes the two thumbnails and rechecks storage.
	 */
	private final class JpegPictureCallback implements android.hardware.Camera.PictureCallback {
		public JpegPictureCallback() {

		}

		public void onPictureTaken(final byte[] jpegData, final android.hardware.Camera camera) {

			// A JPEG that arrives after onPause is dropped.
			if (mPausing) {
				return;
			}

			// onPause clears mImageCapture, so the thread keeps its own reference.
			final ImageCapture imageCapture = mImageCapture;
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The record's file name and directory are created here only when the recorder
					// switch is off.
					if (!ObjectFactory.application.getBoolean(
							"shared_key_recorder_switcher", false)) {
						AudioRecordRunnable.initFileName();
						AudioRecordRunnable.initDir();
					}
					// Decoded to the screen size, then rotated by mLastOrientation - 90. Example:
					// 90 gives no rotation and 180 gives a 90-degree turn.
					mBitmap = Utils.loadSourceImage(jpegData, ObjectFactory.application.mScreenWidth,
							ObjectFactory.application.mScreenHeight);
					mBitmap = Utils.postRotate(mBitmap, mLastOrientation - 90);
					// The resulting setMidUp(PREVIEW) posts CAPTURE_PREVIEW, which switches to the
					// preview state. It fires after 200 ms, whether or not the thumbnails below are
					// finished.
					Message mMsg = mAnimHandler.obtainMessage();
					mMsg.arg1 = ANIM_MID_UP;
					mMsg.arg2 = PREVIEW;
					mAnimHandler.sendMessageDelayed(mMsg, 200);
					imageCapture.setFileName(AudioRecordRunnable.getmFileName());
					// For the front camera the bitmap goes through Utils.getTranImage and is
					// stored as a bitmap.
					if (mIsFront) {
						mBitmap = Utils.getTranImage(mBitmap);
						imageCapture.storeImage(mBitmap, camera, mLastOrientation);
						// Forces 90 for the shrink step below. The orientation listener overwrites
						// it on the next change.
						mLastOrientation = 90;
					}

					LogUtils.e(mLastOrientation + "<-------" + "第一次加载内存略大图 "
							+ mBitmap.getWidth() + "*" + mBitmap.getHeight() + " 拍照时间："
							+ taketime);
					// thumb2 is a 640-based version of the photo and thumb is made from it. Both
					// are written as JPEG at quality 85 into the record directory, and their paths
					// are kept for initPhotoInfoBean.
					Bitmap mBigBitmap = Utils.shrinkCaptureBitmap(mBitmap, DEFAULT_WIDTH,
							mLastOrientation, true);
					Bitmap mSmallBitmap = Utils.shrinkBitmap(mBigBitmap, 0);
					File dir = AudioRecordRunnable.getFileDir();

					if (!dir.exists()) {
						dir.mkdirs();
					}

					File file1 = new File(dir, "thumb2");
					File file2 = new File(dir, "thumb");

					thumbPath = file2.getAbsolutePath();
					thumb2Path = file1.getAbsolutePath();

					OutputStream os = null;
					OutputStream os2 = null;
					try {
						os = new FileOutputStream(file1);
						mBigBitmap.compress(Bitmap.CompressFormat.JPEG, 85, os);
						os2 = new FileOutputStream(file2);
						mSmallBitmap.compress(Bitmap.CompressFormat.JPEG, 85, os2);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						try {
							if (os != null)
								os.close();
							if (os2 != null)
								os2.close();
							if (mBigBitmap != null)
								mBigBitmap.recycle();
							if (mSmallBitmap != null)
								mSmallBitmap.recycle();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					// The rear camera stores the original JPEG bytes rather than the decoded
					// bitmap.
					if (!mIsFront)
						imageCapture.storeImage(jpegData, camera, mLastOrientation);

					// If the last shot filled the storage, the hint is posted to the main thread,
					// because toasts and views must not be touched from this worker.
					calculatePicturesRemaining();
					if (mPicturesRemaining < 1) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								updateStorageHint(mPicturesRemaining);
							}
						});
					}

				}
			}).start();
		}
	};

	/**
	 * Preconditions for starting focus: idle with no focus attempt, preview running and at least
	 * one picture of space.
	 */
	private boolean canTakePicture() {
		return (isCameraIdle() && mPreviewing && (mPicturesRemaining > 0));
	}

	/**
	 * A null list counts as not supported.
	 */
	private static boolean isSupported(String value, List<String> supported) {
		return supported == null ? false : supported.indexOf(value) >= 0;
	}

	/**
	 * Tries the picture sizes listed in resources in order. The first one that
	 * CameraSettings.setCameraPictureSize accepts is stored under the picture-size preference key,
	 * and the method returns.
	 */
	public static void initialCameraPictureSize(Context context, Camera.Parameters parameters) {
		// Store the first preferred picture size the camera supports.
		List<Camera.Size> supported = parameters.getSupportedPictureSizes();
		if (supported == null) {
			return;
		}
		String candidates[] = context.getResources()
				.getStringArray(R.array.pref_camera_picturesize_entryvalues);
		for (String size : candidates) {
			if (CameraSettings.setCameraPictureSize(size, supported, parameters)) {
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
						context).edit();
				editor.putString("pref_camera_picturesize_key", size);
				editor.commit();
				return;
			}
		}
		Log.e(TAG, "No supported picture size found");
	}

	/**
	 * 采集页更新camerastartparmeters
	 */
	private void updateCameraParametersPreference() {
		// Chooses the preview size, the picture size, the flash mode and the focus mode, and
		// updates the flash and surface views through mHandler.
		int mSizeWidth = ObjectFactory.application.mScreenWidth;
		int mSizeHeight = ObjectFactory.application.mScreenHeight;

		// The width is made the longer side. Example: 720x1280 becomes 1280x720.
		if (mSizeHeight > mSizeWidth) {
			int temp = mSizeHeight;
			mSizeHeight = mSizeWidth;
			mSizeWidth = temp;
		}

		// When no preview size fits, the screen size itself is requested.
		Camera.Size size = getBestPreviewSize(mSizeWidth, mSizeHeight, mParameters);
		if (size == null) {
			mParameters.setPreviewSize(mSizeWidth, mSizeHeight);
		} else {
			mParameters.setPreviewSize(size.width, size.height);
			mSizeWidth = size.width;
			mSizeHeight = size.height;
		}

		// The surface is resized through the main thread to the chosen preview size.
		Message oMessage = mHandler.obtainMessage();
		oMessage.arg1 = mSizeWidth;
		oMessage.arg2 = mSizeHeight;
		oMessage.what = SUFACE_VIEW_CHA;
		mHandler.sendMessage(oMessage);

		int mPicSizeWidth;
		int mPicSizeHeight;
		Camera.Size newSize = null;
		List<Camera.Size> supported = mParameters.getSupportedPictureSizes();
		if (supported != null && mParameters != null) {
			// The front camera first takes the first supported picture size. A size chosen below
			// replaces it.
			if (mIsFront) {
				mParameters.setPictureSize(supported.get(0).width, supported.get(0).height);
			}
			ArrayList<Camera.Size> sizeArray = new ArrayList<>();
			// A picture size is a candidate when its aspect ratio is within 0.05 of the preview's.
			// Example: for 1280x720, about 1.778, both 1920x1080 and 3264x1836 qualify and
			// 1600x1200 does not.
			double targetRatio = ((double) mSizeWidth / (double) mSizeHeight);
			for (Camera.Size tempSize : supported) {
				double ratio = ((double) tempSize.width / (double) tempSize.height);
				double res = Math.abs(ratio - targetRatio);
				if (res < 0.05)
					sizeArray.add(tempSize);
			}
			int lenSizeArr = sizeArray.size();

			// With one candidate, that candidate is used.
			if (lenSizeArr == 1) {
				newSize = sizeArray.get(lenSizeArr - 1);
			} else if (lenSizeArr > 1) {
				// With several candidates the middle one is taken, but if its shorter side is no
				// larger than the screen width the one before it is used instead. Example: 5
				// candidates gives index 2 and then possibly index 1. The result depends on the
				// order the camera lists its sizes.
				newSize = sizeArray.get(lenSizeArr >> 1);
				int minL = Math.min(newSize.width, newSize.height);
				if (minL <= ObjectFactory.application.mScreenWidth) {
					newSize = sizeArray.get((lenSizeArr >> 1) - 1);
				}
			} else {
				// With no candidate, the choice is left to CameraSettings and newSize stays null.
				CameraSettings.initialCameraPictureSize(this, mParameters, mIsFront);
			}
		}
		if (newSize != null) {
			mParameters.setPictureSize(newSize.width, newSize.height);
			mPicSizeWidth = newSize.width;
			mPicSizeHeight = newSize.height;
		} else {
			// Without a chosen size the stored "WxH" preference is parsed, and it is first filled
			// in when missing. Example: "1600x1200" gives 1600 and 1200.
			String picSize = mPreferences.getString("pref_camera_picturesize_key",
					null);

			if (picSize == null) {
				initialCameraPictureSize(this, mParameters);
				picSize = mPreferences.getString("pref_camera_picturesize_key", null);
			}
			int index = picSize.indexOf('x');
			mPicSizeWidth = Integer.parseInt(picSize.substring(0, index));
			mPicSizeHeight = Integer.parseInt(picSize.substring(index + 1));
		}

		LogUtils.e("PictureSize: " + mPicSizeWidth + "*" + mPicSizeHeight);

		// Set flash mode.
		String flashMode = mPreferences.getString("pref_camera_flashmode_key",
				getString(R.string.pref_camera_flashmode_default));

		List<String> supportedFlash = mParameters.getSupportedFlashModes();

		// The flash control appears only when the camera lists at least two flash modes.
		if (supportedFlash != null && supportedFlash.size() != 0 && supportedFlash.size() != 1) {
			mHandler.sendEmptyMessage(FLASH_FACE_H);
			if (isSupported(flashMode, supportedFlash)) {
				mParameters.setFlashMode(flashMode);
			} else {
				// An unsupported preference falls back to the camera's current mode, or to the
				// no-flash string when there is none. The icon is chosen from the resulting mode.
				flashMode = mParameters.getFlashMode();
				if (flashMode == null) {
					flashMode = getString(R.string.pref_camera_flashmode_no_flash);
				}
			}
			if (mFlashControl != null) {
				if (flashMode.equals(Camera.Parameters.FLASH_MODE_ON)) {
					mFlashControl.setImageResource(R.drawable.ic_viewfinder_flash_on);
				} else if (flashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
					mFlashControl.setImageResource(R.drawable.ic_viewfinder_flash_off);
				} else if (flashMode.equals(Camera.Parameters.FLASH_MODE_AUTO)) {
					mFlashControl.setImageResource(R.drawable.ic_viewfinder_flash_auto);
				}
			}
		} else {
			// With fewer than two modes, the flash control is hidden and mSupportFlash is cleared.
			mSupportFlash = false;
			mHandler.sendEmptyMessage(FLASH_FACE_N);
		}

		// Set focus mode.
		mFocusMode = mPreferences.getString("pref_camera_focusmode_key",
				getString(R.string.pref_camera_focusmode_default));
		// The focus mode follows the same pattern. An unsupported preference falls back to the
		// camera's mode, or to auto when there is none. doSnap and doFocus read mFocusMode.
		if (isSupported(mFocusMode, mParameters.getSupportedFocusModes())) {
			mParameters.setFocusMode(mFocusMode);
		} else {
			mFocusMode = mParameters.getFocusMode();
			if (mFocusMode == null) {
				mFocusMode = Camera.Parameters.FOCUS_MODE_AUTO;
			}
		}
	}

	/**
	 * @brief Set the camera parameters.
	 * @param updateSet
	 *            0x4: preference
	 */
	private void setCameraParameters(int updateSet) {

		// Fresh parameters are read on each call, so only the groups selected by updateSet change
		// anything.
		mParameters = mCameraDevice.getParameters();

		// The lock on mPreferences keeps this preference update from interleaving with another
		// one; calls can come from the initCamera worker thread and from the main thread.
		if ((updateSet & UPDATE_PARAM_PREFERENCE) != 0) {
			synchronized (mPreferences) {
				updateCameraParametersPreference();
			}
		}

		// A rejected parameter set is printed and the method continues, so the preview still
		// starts.
		try {
			mCameraDevice.setParameters(mParameters);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @brief this function will set the camera parameter when camera is idle.
	 */
	private void setCameraParametersWhenIdle(int additionalUpdateSet) {
		// Pending bits add up. With no camera open they are dropped; when idle they are applied
		// and cleared; when busy one retry is scheduled after 1000 ms. Example: a preference
		// change during focus sets bit 4 and is applied about a second later.
		mUpdateSet |= additionalUpdateSet;
		if (mCameraDevice == null) {// If the camera has not been opened.
			mUpdateSet = 0;
			return;
		} else if (isCameraIdle()) {
			setCameraParameters(mUpdateSet);
			mUpdateSet = 0;
		} else {
			// The hasMessages check keeps at most one retry queued.
			if (!mHandler.hasMessages(SET_CAMERA_PARAMETERS_WHEN_IDLE)) {
				mHandler.sendEmptyMessageDelayed(SET_CAMERA_PARAMETERS_WHEN_IDLE, 1000);
			}
		}
	}

	/**
	 * Idle means no capture in progress and no focus attempt started.
	 */
	private boolean isCameraIdle() {
		return mStatus == IDLE && mFocusRectangle.isFocusNotStated();
	}

	private void showCameraErrorAndFinish() {
		finish();
	}

	/**
	 * @brief Cycles the stored flash mode on, off, auto.
	 */
	private void setFlashMode() {
		// Changes only the stored preference. The preference listener then calls
		// setCameraParametersWhenIdle, and updateCameraParametersPreference applies the mode and
		// updates the icon.
		if (mPausing || mParameters == null || mCameraDevice == null) {
			return;
		}
		String flashMode = mParameters.getFlashMode();

		List<String> supportedFlash = mParameters.getSupportedFlashModes();

		// Cycles on, off, auto, on. A step whose target mode is not supported leaves the mode
		// unchanged.
		if (flashMode.equals(Camera.Parameters.FLASH_MODE_ON)) {
			if (isSupported(Camera.Parameters.FLASH_MODE_OFF, supportedFlash)) {
				flashMode = Camera.Parameters.FLASH_MODE_OFF;
			}
		} else if (flashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
			if (isSupported(Camera.Parameters.FLASH_MODE_AUTO, supportedFlash)) {
				flashMode = Camera.Parameters.FLASH_MODE_AUTO;
			}
		} else if (flashMode.equals(Camera.Parameters.FLASH_MODE_AUTO)) {
			if (isSupported(Camera.Parameters.FLASH_MODE_ON, supportedFlash)) {
				flashMode = Camera.Parameters.FLASH_MODE_ON;
			}
		}

		// Writes the preference, which triggers the preference listener.
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString("pref_camera_flashmode_key", flashMode);
		editor.commit();
	}

	/**
	 * Loads the four layer animations once. setMidUp, setUpMid, tishiAnimDown and tishiAnimUp
	 * reuse them and replace their listeners on each call.
	 */
	private void initAnimation() {

		mUpLayout = (LinearLayout) findViewById(R.id.upLayout);
		mDownLayout = (LinearLayout) findViewById(R.id.downLayout);
		mMidLayout = (LinearLayout) findViewById(R.id.midLayout);

		mMidUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.translate_mid_up);
		mMidDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.translate_mid_down);
		uUpMidAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.translate_up_mid);
		uDownMidAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.translate_down_mid);
	}

	/**
	 * Hides the middle layer and the animation container once the layers have moved apart.
	 */
	private void setGone() {
		mMidLayout.setVisibility(View.INVISIBLE);
		findViewById(R.id.animLayout).setVisibility(View.INVISIBLE);
	}

	private void setVisible() {
		mMidLayout.setVisibility(View.VISIBLE);
		findViewById(R.id.animLayout).setVisibility(View.VISIBLE);
	}

	/**
	 * Moves the layers apart to show the screen underneath. For PREVIEW, the start of the
	 * animation posts CAPTURE_PREVIEW, which switches to preview state; the end hides the layers.
	 */
	private void setMidUp(final int type) {
		setVisible();
		clearAnim();
		mUpLayout.startAnimation(mMidUpAnimation);
		mMidLayout.startAnimation(mMidDownAnimation);
		mDownLayout.startAnimation(mMidDownAnimation);
		// The listener is attached right after the animations are started; Animation calls
		// onAnimationStart only when the view next draws, so this start callback is still
		// delivered.
		mMidDownAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				if (type == PREVIEW)
					mHandler.sendEmptyMessage(CAPTURE_PREVIEW);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				setGone();

			}
		});

	}

	/**
	 * Closes the layers over the screen. When the top layer's animation ends, the type decides
	 * what follows, mostly a message posted 100 to 200 ms later.
	 */
	private void setUpMid(final int type) {
		setVisible();
		clearAnim();
		mUpLayout.startAnimation(uUpMidAnimation);
		mMidLayout.startAnimation(uDownMidAnimation);
		mDownLayout.startAnimation(uDownMidAnimation);
		// tishiAnimDown replaces this same listener, so whichever of the two ran last receives the
		// end callback.
		uUpMidAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				switch (type) {
				case PREVIEW:
					ObjectFactory.application.getBoolean("shared_key_recorder_switcher", false);
					break;

				case ENTER_LAUNCH:
					Message msg = mHandler.obtainMessage();
					msg.what = QUIT_YSZP;
					mHandler.sendMessageDelayed(msg, 200);
					break;
				case ENTER_LOCAL:
					Message msgLocal = mHandler.obtainMessage();
					msgLocal.what = LOCAL_ENTER_CAPTURE_PREVIEW;
					mHandler.sendMessageDelayed(msgLocal, 200);
					break;
				case ENTER_SOUND_VOLUME:
					Message msgS = mHandler.obtainMessage();
					msgS.what = SOUND_VOLUME;
					mHandler.sendMessageDelayed(msgS, 200);
					break;
				// Moves from preview back to capture and hides the layers in the same callback.
				case ENTER_CAPTURE:// 预览到采集
					backToCapture();
					setGone();
					break;
				// PLAY_PREVIEW_SHARE is handled by mHandler with no action.
				case ENTER_SHARE:
					Message playS = mHandler.obtainMessage();
					playS.what = PLAY_PREVIEW_SHARE;
					mHandler.sendMessageDelayed(playS, 100);
					break;
				default:
					break;
				}

			}
		});
	}

	/**
	 * Shared animation objects. A new listener replaces the previous one, so concurrent uses share
	 * one set of callbacks.
	 */
	private Animation mMidUpAnimation = null;
	private Animation mMidDownAnimation = null;
	private Animation uUpMidAnimation = null;
	private Animation uDownMidAnimation = null;

	/**
	 * Type codes for setMidUp, setUpMid and mAnimHandler's arg2. They are a separate number space
	 * from mHandler's message codes. DEFAULT matches no case, so it only animates.
	 */
	private final int PREVIEW = 2;
	private final int CAPTURE = 3;
	private final int ENTER_LAUNCH = 4;
	private final int ENTER_SOUND_VOLUME = 5;
	private final int ENTER_CAPTURE = 6;
	private final int ENTER_LOCAL = 7;
	private final int ENTER_SHARE = 8;
	private final int DEFAULT = -1;

	/**
	 * Cancels any running layer animations before a new pair starts.
	 */
	private void clearAnim() {
		mUpLayout.clearAnimation();
		mDownLayout.clearAnimation();
		mMidLayout.clearAnimation();
	}

	// 上半部分从上到下的提示
	private void tishiAnimDown(int resId) {
		// Shows the hint image and slides it in. One second after it stops, TISHI makes
		// tishiAnimUp slide it out and set it to GONE.
		tishiImageView.setVisibility(View.VISIBLE);
		tishiImageView.setBackgroundResource(resId);
		tishiImageView.startAnimation(uUpMidAnimation);
		// This replaces the listener that setUpMid may have set on the same animation.
		uUpMidAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				Message msg5 = mHandler.obtainMessage();
				msg5.what = TISHI;
				mHandler.sendMessageDelayed(msg5, 1000);
			}
		});

	}

	// 上半部分从下到上的提示
	private void tishiAnimUp() {
		// Slides the hint out with mMidUpAnimation and removes it from the layout at the end.
		tishiImageView.clearAnimation();
		tishiImageView.startAnimation(mMidUpAnimation);
		mMidUpAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				tishiImageView.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * 获取合适的预览尺寸
	 * 
	 * @param width
	 *            计算的参考宽度
	 * @param height
	 *            计算的参考高度
	 * @param parameters
	 * @return 合适的宽高尺寸
	 */
	private Camera.Size getBestPreviewSize(int width, int height, Camera.Parameters parameters) {
		// Keeps the largest-area supported size within width + 100 and height + 50. Example with
		// bounds 1380x770 for a 1280x720 screen: 1280x720 beats 960x540, and 1920x1080 is too
		// large.
		Camera.Size result = null;
		int widthBound = width + 100;
		int heightBound = height + 50;
		List<Camera.Size> list = parameters.getSupportedPreviewSizes();
		for (Camera.Size size : list) {
			if (size.width <= widthBound && size.height <= heightBound) {
				if (result == null) {
					result = size;
				} else {
					int resultArea = result.width * result.height;
					int newArea = size.width * size.height;

					if (newArea > resultArea)
						result = size;
				}
			}
		}
		// The bounds return to the screen size. If the best fit is smaller than the screen in both
		// directions, the first listed size wider than it is taken. Example: only 800x480 fits, so
		// a later 1920x1080 is chosen.
		widthBound -= 100;
		heightBound -= 50;
		// If the best fit is smaller than the screen, take the first wider size.
		if (result.width < widthBound && result.height < heightBound) {
			for (Camera.Size size : list) {
				if (size.width > result.width) {
					result = size;
					break;
				}
			}
		}

		LogUtils.w("计算取景: " + result.width + "*" + result.height + " default:" + widthBound + "*"
				+ heightBound);
		return result;
	}

	/**
	 * Ignored while paused; onResume's startPreview applies all parameters anyway.
	 */
	private void onSharedPreferenceChanged() {
		if (mPausing) {
			return;
		}
		setCameraParametersWhenIdle(UPDATE_PARAM_PREFERENCE);
	}

	/**
	 * The change is handled on the main thread through mHandler, after the preference has been
	 * committed.
	 */
	private final SharedPreferences.OnSharedPreferenceChangeListener mSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					CameraActivity.this.onSharedPreferenceChanged();
				}
			});
		}
	};

	/**
	 * Routes the shutter's press and release to focus and its tap to doSnap.
	 */
	private ShutterButton.OnShutterButtonListener mOnShutterButtonListener = new ShutterButton.OnShutterButtonListener() {

		@Override
		public void onShutterButtonFocus(ShutterButton button, boolean pressed) {
			// The first touch of the shutter also hides the first-run capture guide, even while
			// paused.
			guidGoneCameraCapture();
			if (mPausing) {
				return;
			}
			switch (button.getId()) {
			case R.id.btn_shutter:
				doFocus(pressed);
				break;
			}
		}

		@Override
		public void onShutterButtonClick(ShutterButton button) {
			// Taps are ignored unless the preview is running, so there is no snap during a
			// restart.
			if (mPausing || !mPreviewing) {
				return;
			}
			switch (button.getId()) {
			case R.id.btn_shutter:
				doSnap();
				break;
			}
		}
	};

	/**
	 * Tracks the preview surface. startPreview passes mSurfaceHolder to the camera, so a destroyed
	 * surface must be forgotten here.
	 */
	private SurfaceHolder.Callback mSurfaceHolderCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			stopPreview();
			mSurfaceHolder = null;
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			// A holder without a surface is ignored and the previous holder is kept.
			if (holder.getSurface() == null) {
				return;
			}
			mSurfaceHolder = holder;
			// The holder is remembered first, so a later startPreview can use it even when the
			// camera cannot be touched now.
			if (mCameraDevice == null || mPausing || isFinishing()) {
				return;
			}
			// A newly created surface during a running preview only gets the display reattached.
			// The two listed device models restart the whole preview instead, and any other change
			// also restarts it.
			if (mPreviewing && holder.isCreating()) {
				LogUtils.e("surfaceChanged===1");
				// These models restart the whole preview instead of only
				// resetting the display.
				if (Build.MODEL.indexOf("GT-I9100G") == -1
						&& Build.MODEL.indexOf("ZTE-T U880") == -1) {
					setPreviewDisplay(holder);
				} else {
					restartPreview();
				}
			} else {
				LogUtils.e("surfaceChanged===2");
				restartPreview();
			}
			// After the first surface change, first-time setup runs; each later change calls
			// initializeSecondTime again.
			if (!mFirstTimeInitialized) {
				mHandler.sendEmptyMessage(FIRST_TIME_INIT);
			} else {
				initializeSecondTime();
			}
		}
	};

	/**
	 * Cancels the pending two-minute timer and lets the screen sleep again.
	 */
	private void resetScreenOn() {
		mHandler.removeMessages(CLEAR_SCREEN_DELAY);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Public and static. When set, onResume closes the camera and starts the album flow. Choosing
	 * a photo clears it, and so does an unmatched result while in preview.
	 */
	public static boolean mLocal = false;

	/**
	 * Every result first goes to ShareManager's SSO handler when one exists, and then the result
	 * code is dispatched. Share result codes are the CLICK_ values sent to BridgeActivity from the
	 * share menu.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		LogUtils.e("onActivityResult " + (resultCode == BridgeActivity.RESULT_CHOOSE_PIC_OK));
		if (ShareManager.mSsoHandler != null) {
			ShareManager.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		// The share targets' result codes are the CLICK_ numbers the share menu passes to
		// BridgeActivity.
		if (resultCode == BridgeActivity.RESULT_EXIT_OK) {// 退出
			// Exit: the service stops, the activity finishes and the process is killed.
			isQuitCapture = true;
			ObjectFactory.application.stopservice();

			finish();
			android.os.Process.killProcess(android.os.Process.myPid());

			ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			am.restartPackage(getPackageName());
		} else if (resultCode == BridgeActivity.RESULT_CHOOSE_PIC_OK) {// 采集浏览进入本地相册，并且选择照片回来
			try {
				// For content URIs, the file path and stored orientation are queried. Other URIs
				// are used as they are.
				if (data.getData().toString().contains("content")) {
					String[] proj = { MediaStore.Images.Media.DATA,
							MediaStore.Images.Media.ORIENTATION };
					Cursor cursor = getContentResolver().query(data.getData(), proj, null, null,
							null);
					// With no rows returned, degree and imageFilePath keep their earlier values.
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						int column_index = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
						degree = cursor.getInt(column_index);// 角度
						imageFilePath = data.getData();
					}
					cursor.close();
				} else {
					imageFilePath = data.getData();
				}
			} catch (Exception e) {
				// Any exception, including missing result data, shows the can't-load toast and
				// leaves the state unchanged.
				Toast.makeText(this, "该文件无法加载，请重新选择合适的图片!", Toast.LENGTH_SHORT).show();
				return;
			}

			// Decoded to screen size. A null bitmap shows the same toast and stops here.
			mBitmap = Utils.loadSourceImage(this, imageFilePath,
					ObjectFactory.application.mScreenWidth, ObjectFactory.application.mScreenHeight);
			if (mBitmap == null) {
				Toast.makeText(this, "该文件无法加载，请重新选择合适的图片!", Toast.LENGTH_SHORT).show();
				return;
			}
			LogUtils.e("本地图片角度：" + degree);
			// A stored orientation of 0 is rotated by 270, and any other value is not rotated.
			// Example: 90 gives 0 and 0 gives 270.
			if (degree == 0)
				degree = 270;
			else
				degree = 0;
			mBitmap = Utils.postRotate(mBitmap, degree);

			// The chosen photo enters preview. isLocalPic makes the recorder's start callback
			// write its thumbnails.
			mCurState = PREVIEW_STATE;
			isLocalPic = true;
			isEnterLocal = true;
			mLocal = false;

			if (isEnterLocal) {
				AudioRecordRunnable.initFileName();
				AudioRecordRunnable.initDir();
			}
			// A new record file name and directory are set up before the local preview screen is
			// shown.
			mHandler.sendEmptyMessage(LOCAL_PREVIEW_SCREEN);
		} else if (resultCode == BridgeActivity.CLICK_WEIBO) {// 分享到新浪微博
			goToBridgeShareWeibo();
		} else if (resultCode == BridgeActivity.CLICK_SMS) {// 分享到短信
			shareToSms();
		} else if (resultCode == BridgeActivity.CLICK_WX) {// 分享到微信好友
			goToBridgeShareToWx();
		} else if (resultCode == BridgeActivity.CLICK_WX_FRIEND) {// 分享到微信朋友圈
			goToBridgeShareToWxFriend();
		} else if (resultCode == BridgeActivity.CLICK_QQSPACE) {
			goToBridgeShareToQQSpace();
		} else if (resultCode == BridgeActivity.CLICK_MORE) {// 分享到更多
			goToBridgeShareToMore();
		} else {

			// Any other result, such as a cancelled pick, returns to capture when the album flow
			// was entered through mLocal.
			if (mCurState == PREVIEW_STATE && mLocal) {
				mCurState = CAPTURE_STATE;
				mLocal = false;
			}
		}
	}

	/**
	 * Keeps the screen on and posts CLEAR_SCREEN_DELAY to clear the flag after SCREEN_DELAY.
	 * Removing the old message first means only the latest call counts.
	 */
	private void keepScreenOnAwhile() {
		mHandler.removeMessages(CLEAR_SCREEN_DELAY);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mHandler.sendEmptyMessageDelayed(CLEAR_SCREEN_DELAY, SCREEN_DELAY);
	}

	/**
	 * The current photo. The capture thread or an album result sets it; the play and local screens
	 * show it, and album thumbnails are made from it.
	 */
	private Bitmap mBitmap = null;
	/**
	 * Set when an album photo is chosen. The thumbnail thread in mSiar clears it, so the
	 * thumbnails are written once per photo.
	 */
	private boolean isLocalPic = false;
	/**
	 * The paths of the last written thumbnails. initPhotoInfoBean copies them, and the delete
	 * paths set them to null.
	 */
	private String thumbPath, thumb2Path;

	/**
	 * Reached when the capture animation starts. It switches the controls to the preview layout.
	 */
	private void initPreviewScreen() {
		mCurState = PREVIEW_STATE;
		updateWidgetState();
	}

	/**
	 * Returns to live capture from play or preview, then posts RESTART_PREVIEW so the camera
	 * restarts on the main thread and the widgets refresh.
	 */
	private void backToCapture() {
		// From play, the player stops and the recorder is recreated when the switch is on. After a
		// pause, the camera preview and the init steps are restarted directly.
		if (mCurState == PLAY_STATE) {
			mAudioRecordRunnable.stopMediaplayer();
			if (ObjectFactory.application.getBoolean("shared_key_recorder_switcher",
					false)) {
				initAudioTime();
			}
			if (mPausing) {
				mPausing = false;
				mCameraDevice.startPreview();
				if (!mFirstTimeInitialized) {
					mHandler.sendEmptyMessageDelayed(FIRST_TIME_INIT, 200);
				} else {
					initializeSecondTime();
				}
			}
		} else if (mCurState == PREVIEW_STATE) {
			// Leaving preview discards the record's files.
			delImageAudioRecord();
		}
		mSurfaceView.setVisibility(View.VISIBLE);
		mCurState = CAPTURE_STATE;
		// Clearing the flag keeps startPreview from calling stopPreview on a camera whose preview
		// has already ended.
		mPreviewing = false;
		mHandler.sendEmptyMessage(RESTART_PREVIEW);
	}

	/**
	 * True while a recording started from the preview screen. It decides the duration source in
	 * initPhotoInfoBean and makes onPause save the record. updateWidgetState resets it.
	 */
	private boolean mStartAudio = false;

	/**
	 * Sets the controls for mCurState, taking the recorder switch and isEnterLocal into account.
	 * It only changes visibility, backgrounds and the shutter listener.
	 */
	public void updateWidgetState() {
		mStartAudio = false;
		// Capture: the shutter uses the focus and click listener, the front/rear control is shown
		// only on devices with two cameras, and the flash control only when flash is supported.
		if (mCurState == CAPTURE_STATE) {
			if (!ObjectFactory.application.getBoolean(
					"shared_key_recorder_switcher", false)) {
				findViewById(R.id.right_time_father_rl).setVisibility(View.INVISIBLE);
				findViewById(R.id.audio_control_time_rel).setVisibility(View.INVISIBLE);
				mTextviewCapture.setVisibility(View.INVISIBLE);
			}
			mPlay_preview_ll.setVisibility(View.INVISIBLE);
			findViewById(R.id.play_time_cha_rel).setVisibility(View.INVISIBLE);
			mPlayProgress.setVisibility(View.INVISIBLE);
			findViewById(R.id.flash_quallity_control_rel).setVisibility(View.VISIBLE);
			mLeftSoftKey.setVisibility(View.VISIBLE);
			mSoundLocalFiles.setVisibility(View.VISIBLE);
			mShutter.setBackgroundResource(R.drawable.btn_snap);
			mLeftSoftKey.setBackgroundResource(R.drawable.btn_sys_album_90);
			mSoundLocalFiles.setBackgroundResource(R.drawable.btn_audio_alum_selector);
			if (ObjectFactory.application.getBoolean("shared_key_recorder_switcher",
					false)) {
				findViewById(R.id.right_time_father_rl).setVisibility(View.VISIBLE);
				findViewById(R.id.audio_control_time_rel).setVisibility(View.VISIBLE);
				mTextviewCapture.setVisibility(View.VISIBLE);
				mRestartAudioRecordControl.setBackgroundResource(R.drawable.record_microphone);
				mRestartAudioRecordControl.setSelected(false);
				mRestartAudioRecordControl.setVisibility(View.VISIBLE);
			}
			findViewById(R.id.shutter_rel).setVisibility(View.VISIBLE);
			mRight.setVisibility(View.VISIBLE);
			initGoneHXD();
			if (Utils.isTwoCamera()) {
				mFaceCameraControl.setVisibility(View.VISIBLE);
			} else {
				mFaceCameraControl.setVisibility(View.INVISIBLE);
			}
			if (mSupportFlash) {
				mFlashControl.setVisibility(View.VISIBLE);
			}

			// Dropping the plain click listener sends shutter taps through the shutter listener's
			// focus and doSnap path.
			mShutter.setOnClickListener(null);
			mShutter.setOnShutterButtonListener(mOnShutterButtonListener);
			guidVisibleCameraCapture();
		} else if (mCurState == PREVIEW_STATE) {
			LogUtils.e("isEnterLocal=" + isEnterLocal);
			if (!ObjectFactory.application.getBoolean("shared_key_recorder_switcher",
					false)) {
				if (isEnterLocal) {
					findViewById(R.id.right_time_father_rl).setVisibility(View.INVISIBLE);
					findViewById(R.id.audio_control_time_rel).setVisibility(View.INVISIBLE);
					mTextviewCapture.setVisibility(View.INVISIBLE);
					mLeftSoftKey.setVisibility(View.VISIBLE);
					mLeftSoftKey
							.setBackgroundResource(R.drawable.btn_reelect_selector);
					mShutter.setVisibility(View.VISIBLE);
					mShutter.setOnClickListener(null);
					mShutter.setOnClickListener(mOnClickListener);
					mShutter.setBackgroundResource(R.drawable.btn_shutter_ready_selector);
					mSoundLocalFiles.setVisibility(View.VISIBLE);
					preview_rel.setVisibility(View.INVISIBLE);
				} else {
					findViewById(R.id.right_time_father_rl).setVisibility(View.INVISIBLE);
					findViewById(R.id.audio_control_time_rel).setVisibility(View.INVISIBLE);
					mTextviewCapture.setVisibility(View.INVISIBLE);
					mLeftSoftKey.setVisibility(View.VISIBLE);
					mLeftSoftKey.setBackgroundResource(R.drawable.renap_txt);
					mShutter.setVisibility(View.VISIBLE);
					mShutter.setOnClickListener(null);
					mShutter.setOnClickListener(mOnClickListener);
					mShutter.setBackgroundResource(R.drawable.btn_shutter_ready_selector);
					mSoundLocalFiles.setVisibility(View.INVISIBLE);
					preview_rel.setVisibility(View.INVISIBLE);

				}
				guidVisibleCameraPreview();
			} else if (ObjectFactory.application.getBoolean(
					"shared_key_recorder_switcher", false)) {
				if (isEnterLocal) {
					findViewById(R.id.right_time_father_rl).setVisibility(View.INVISIBLE);
					findViewById(R.id.audio_control_time_rel).setVisibility(View.INVISIBLE);
					mTextviewCapture.setVisibility(View.INVISIBLE);
					mLeftSoftKey.setVisibility(View.VISIBLE);
					mLeftSoftKey
							.setBackgroundResource(R.drawable.btn_reelect_selector);
					mShutter.setVisibility(View.VISIBLE);
					mShutter.setOnClickListener(null);
					mShutter.setOnClickListener(mOnClickListener);
					mShutter.setBackgroundResource(R.drawable.btn_shutter_ready_selector);
					mSoundLocalFiles.setVisibility(View.VISIBLE);
					preview_rel.setVisibility(View.INVISIBLE);
				} else {
					// With the switch on and a camera photo, recording is already running, so the
					// stop icon, the breathing effect and mStartAudio are set straight away.
					mStartAudio = true;
					findViewById(R.id.right_time_father_rl).setVisibility(View.VISIBLE);
					findViewById(R.id.audio_control_time_rel).setVisibility(View.VISIBLE);
					mTextviewCapture.setVisibility(View.VISIBLE);
					mLeftSoftKey.setVisibility(View.VISIBLE);
					mLeftSoftKey
							.setBackgroundResource(R.drawable.btn_back_selector);
					mRestartAudioRecordControl.setVisibility(View.VISIBLE);
					mRestartAudioRecordControl
							.setBackgroundResource(R.drawable.record_microphone);
					mShutter.setVisibility(View.VISIBLE);
					mShutter.setOnClickListener(null);
					mShutter.setOnClickListener(mOnClickListener);
					mShutter.setBackgroundResource(R.drawable.btn_record_stop);
					initVisibleHXD();

					mSoundLocalFiles.setVisibility(View.INVISIBLE);
					preview_rel.setVisibility(View.INVISIBLE);
				}
			}

			// Preview hides the flash, the front/rear control, the delete controls and the
			// progress bar in every layout.
			findViewById(R.id.flash_quallity_control_rel).setVisibility(View.INVISIBLE);
			findViewById(R.id.play_preview_del_b_ll).setVisibility(View.INVISIBLE);
			findViewById(R.id.play_preview_del_f_ll).setVisibility(View.INVISIBLE);
			findViewById(R.id.play_preview_del_d_ll).setVisibility(View.INVISIBLE);
			mFaceCameraControl.setVisibility(View.INVISIBLE);
			mPlayProgress.setVisibility(View.INVISIBLE);
		} else if (mCurState == PLAY_STATE) {
			mLeftSoftKey.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Set when a recording is cancelled from preview and cleared when one completes.
	 */
	private boolean mRestart = false;
	/**
	 * The last second count that mHandlerTime received.
	 */
	private int mTotalTime = 0;

	/**
	 * A single click handler for all controls. It dispatches on mCurState and then on the view id,
	 * so the same button does different things in each state.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mCurState == CAPTURE_STATE) {
				switch (v.getId()) {
				case R.id.rotateImageView_flash_control:
					setFlashMode();
					break;
				case R.id.rotateImageView_face_camera_control:
					setFaceCamera();
					break;
				case R.id.rotateImageView_review_sound_local_files:
					// Opening the sound album: the camera is closed before the ENTER_SOUND_VOLUME
					// animation, whose end opens AlbumActivity.
					stopPreview();
					closeCamera();
					setUpMid(ENTER_SOUND_VOLUME);
					break;
				// Opening the photo album: a running recording stops, the camera closes, and the
				// ENTER_LOCAL animation leads to the BridgeActivity photo pick.
				case R.id.rotateImageView_review_img_local_files:
					if (ObjectFactory.application.getBoolean(
							"shared_key_recorder_switcher", false))
						mAudioRecordRunnable.stopAudioRecord();
					stopPreview();
					closeCamera();
					setUpMid(ENTER_LOCAL);
					break;

				}
			} else if (mCurState == PREVIEW_STATE) {
				switch (v.getId()) {
				// Preview shutter: a selected shutter means recording, so a tap finishes the
				// recording and moves to play. Otherwise a tap starts a recording with a new
				// recorder and shows the timer.
				case R.id.rotate_center:
				case R.id.btn_shutter:

					if (!ObjectFactory.application.getBoolean(
							"shared_key_recorder_switcher", false)) {
						// An album photo also hides the sound-album button while recording.
						if (isEnterLocal) {
							mSoundLocalFiles.setVisibility(View.INVISIBLE);
							if (mShutter.isSelected()) {
								initGoneHXD();
								mShutter.setSelected(false);
								completeAudioRecord();
								mRestart = false;
							} else {
								mStartAudio = true;
								mShutter.setSelected(true);
								findViewById(R.id.right_time_father_rl).setVisibility(View.VISIBLE);
								findViewById(R.id.audio_control_time_rel).setVisibility(
										View.VISIBLE);
								mTextviewCapture.setVisibility(View.VISIBLE);

								mRestartAudioRecordControl
										.setBackgroundResource(R.drawable.record_microphone);
								mRestartAudioRecordControl.setVisibility(View.VISIBLE);
								mSoundLocalFiles.setVisibility(View.INVISIBLE);
								mShutter.setBackgroundResource(R.drawable.btn_record_stop);
								initVisibleHXD();
								if (!mRestart) {
									mLeftSoftKey
											.setBackgroundResource(R.drawable.btn_back_selector);
									initAudioTime();
								} else {
									mLeftSoftKey
											.setBackgroundResource(R.drawable.btn_back_selector);
									initAudioTime();
								}
							}
						} else {
							// A camera photo also advances the first-run guide: lead3 shows when
							// recording starts and the guide clears when it stops.
							if (mShutter.isSelected()) {
								guidGoneCameraCapturePreview2();
								initGoneHXD();
								mShutter.setSelected(false);
								completeAudioRecord();
								mRestart = false;
							} else {
								mStartAudio = true;
								guidGoneCameraCapturePreview();
								mShutter.setSelected(true);
								findViewById(R.id.right_time_father_rl).setVisibility(View.VISIBLE);
								findViewById(R.id.audio_control_time_rel).setVisibility(
										View.VISIBLE);
								mTextviewCapture.setVisibility(View.VISIBLE);
								mRestartAudioRecordControl.setVisibility(View.VISIBLE);
								mRestartAudioRecordControl
										.setBackgroundResource(R.drawable.record_microphone);
								mShutter.setBackgroundResource(R.drawable.btn_record_stop);
								initVisibleHXD();
								if (!mRestart) {
									mLeftSoftKey
											.setBackgroundResource(R.drawable.btn_back_selector);
									initAudioTime();
								} else {
									mLeftSoftKey
											.setBackgroundResource(R.drawable.btn_back_selector);
									initAudioTime();
								}
							}
						}
					} else {
						// With the switch on, recording began when the screen opened, so for a
						// camera photo the tap only completes it.
						if (ObjectFactory.application.getBoolean(
								"shared_key_recorder_switcher", false)) {
							if (isEnterLocal) {
								if (mShutter.isSelected()) {
									initGoneHXD();
									mShutter.setSelected(false);
									completeAudioRecord();
									mRestart = false;
								} else {
									mStartAudio = true;
									mShutter.setSelected(true);
									findViewById(R.id.right_time_father_rl).setVisibility(
											View.VISIBLE);
									findViewById(R.id.audio_control_time_rel).setVisibility(
											View.VISIBLE);
									mTextviewCapture.setVisibility(View.VISIBLE);

									mRestartAudioRecordControl
											.setBackgroundResource(R.drawable.record_microphone);
									mRestartAudioRecordControl.setVisibility(View.VISIBLE);
									mSoundLocalFiles.setVisibility(View.INVISIBLE);
									mShutter.setBackgroundResource(R.drawable.btn_record_stop);
									initVisibleHXD();
									if (!mRestart) {
										mLeftSoftKey
												.setBackgroundResource(R.drawable.btn_back_selector);
										initAudioTime();
									} else {
										mLeftSoftKey
												.setBackgroundResource(R.drawable.btn_back_selector);
										initAudioTime();
									}
								}
							} else {
								initGoneHXD();
								completeAudioRecord();
							}
						}
					}
					break;
				// Only an album photo may jump to the sound album from preview. It stops recording
				// and returns to capture state.
				case R.id.rotateImageView_review_sound_local_files:
					if (isEnterLocal) {
						mShutter.setSelected(false);
						if (mAudioRecordRunnable != null)
							mAudioRecordRunnable.stopAudioRecord();
						setUpMid(ENTER_SOUND_VOLUME);
						isEnterLocal = false;
						mCurState = CAPTURE_STATE;
					}
					break;
				// Left key in preview: during a recording it cancels the recording and restores
				// the ready buttons. Otherwise it re-picks an album photo or returns to capture.
				case R.id.rotateImageView_review_img_local_files:
				case R.id.rotate_left:
					if (!ObjectFactory.application.getBoolean(
							"shared_key_recorder_switcher", false)) {
						if (isEnterLocal) {
							// 单本地相册图片
							if (mShutter.isSelected()) {
								// A cancelled recording sets mRestart, so the next shutter tap
								// starts a fresh recording.
								mStartAudio = false;
								initGoneHXD();
								mShutter.setBackgroundResource(R.drawable.btn_shutter_ready_selector);
								mLeftSoftKey.setBackgroundResource(R.drawable.btn_rechoose);
								mSoundLocalFiles.setVisibility(View.VISIBLE);
								findViewById(R.id.right_time_father_rl).setVisibility(View.INVISIBLE);
								findViewById(R.id.audio_control_time_rel).setVisibility(
										View.INVISIBLE);
								mTextviewCapture.setVisibility(View.INVISIBLE);
								mAudioRecordRunnable.stopAudioRecord();
								mRestart = true;
								mShutter.setSelected(false);
							} else {
								// Not recording on an album photo: the recorder stops and the
								// album pick runs again.
								initGoneHXD();
								if (mAudioRecordRunnable != null)
									mAudioRecordRunnable.stopAudioRecord();
								setUpMid(ENTER_LOCAL);
							}
						} else {
							LogUtils.e("mshutter.isSelected()= " + mShutter.isSelected());
							// Same as the album case, but the left key shows the retake background
							// and the sound-album button stays hidden.
							if (mShutter.isSelected()) {
								// 没有录音，取消即可
								initGoneHXD();
								mStartAudio = false;
								mShutter.setBackgroundResource(R.drawable.btn_shutter_ready_selector);
								mLeftSoftKey.setBackgroundResource(R.drawable.renap_txt);
								findViewById(R.id.right_time_father_rl).setVisibility(View.INVISIBLE);
								findViewById(R.id.audio_control_time_rel).setVisibility(
										View.INVISIBLE);
								mTextviewCapture.setVisibility(View.INVISIBLE);
								mAudioRecordRunnable.stopAudioRecord();
								mRestart = true;
								mShutter.setSelected(false);
							} else {
								// Not recording on a camera photo: the record's files are dropped
								// through backToCapture.
								initGoneHXD();
								mRestart = false;
								mShutter.setSelected(false);
								backToCapture();
							}
						}
					} else {
						if (ObjectFactory.application.getBoolean(
								"shared_key_recorder_switcher", false)) {
							if (isEnterLocal) {
								if (mShutter.isSelected()) {
									// 没有录音，取消即可
									initGoneHXD();
									mStartAudio = false;
									mShutter.setBackgroundResource(R.drawable.btn_shutter_ready_selector);
									mLeftSoftKey.setBackgroundResource(R.drawable.btn_reelect_selector);
									mSoundLocalFiles.setVisibility(View.VISIBLE);
									findViewById(R.id.right_time_father_rl).setVisibility(View.INVISIBLE);
									findViewById(R.id.audio_control_time_rel).setVisibility(View.INVISIBLE);
									mTextviewCapture.setVisibility(View.INVISIBLE);
									mAudioRecordRunnable.stopAudioRecord();
									mRestart = true;
									mShutter.setSelected(false);
								} else {
									initGoneHXD();
									if (mAudioRecordRunnable != null)
										mAudioRecordRunnable.stopAudioRecord();
									setUpMid(ENTER_LOCAL);
								}
							} else {
								// With the switch on, the left key on a camera photo always
								// returns to capture.
								backToCapture();
							}
						}
					}

					break;
				}
			} else if (mCurState == PLAY_STATE) {
				// Play state: delete, toggle playback, go back, share through the popup, or open
				// the sound album.
				switch (v.getId()) {
				case R.id.imageView_del:// 删除截图界面

					delBackToCapture();

					break;
				case R.id.rotateImageView_restart_audioRecord_control:
					updatePlayState();
					break;
				// Going back from play resets the time label. An album photo re-picks, and a
				// camera photo returns to capture.
				case R.id.rotateImageView_review_img_local_files:
					mTextviewCapture.setText("00:00");
					if (isEnterLocal) {
						mRestartAudioRecordControl.setSelected(false);
						mAudioRecordRunnable.pausePlayAudioRecord();
						setUpMid(ENTER_LOCAL);
					} else {
						backToCapture();
					}

					break;
				// Playback pauses before the share popup opens.
				case R.id.btn_shutter:
					mRestartAudioRecordControl.setSelected(false);
					mAudioRecordRunnable.pausePlayAudioRecord();
					clickShare();
					break;
				// The player stops before the sound album opens, and the album-photo flag is
				// cleared.
				case R.id.rotateImageView_review_sound_local_files:
					mAudioRecordRunnable.stopMediaplayer();
					mTextviewCapture.setText("00:00");
					setUpMid(ENTER_SOUND_VOLUME);
					isEnterLocal = false;

					break;
				}
			}
		}

	};

	/**
	 * The selected restart control means playback is running: a tap pauses it, otherwise playback
	 * resumes and reports to mHandlerTimeCha.
	 */
	private void updatePlayState() {
		if (!mPlayProgress.isShown())
			mPlayProgress.setVisibility(View.VISIBLE);

		// The progress bar is shown again first, because finishing playback hides it through
		// mFparl.
		if (mRestartAudioRecordControl.isSelected()) {
			mRestartAudioRecordControl.setSelected(false);
			mAudioRecordRunnable.pausePlayAudioRecord();
		} else {
			mRestartAudioRecordControl.setSelected(true);
			mAudioRecordRunnable.restartPlayAudioRecord(mHandlerTimeCha);

		}
	}

	/**
	 * Deletes the current record everywhere: its database row, its audio, its directory and the
	 * stored thumbnail paths. It then leaves play for the sound album (album photo) or for
	 * capture.
	 */
	private void delBackToCapture() {
		DbManager mDB = DbManager.getInstance(this);
		ArrayList<PhotoInfoBean> mArrayList = new ArrayList<PhotoInfoBean>();
		// deletePhotos takes a list, so the single bean is wrapped in one.
		mArrayList.add(mPhotoInfoBean);
		mDB.deletePhotos(mArrayList);
		LogUtils.e("删除数据库id：" + mPhotoInfoBean.id);

		mTextviewCapture.setText("00:00");
		mAudioRecordRunnable.stopMediaplayer();
		mAudioRecordRunnable.deleteCurAudioRecord();
		Utils.deleteDir(AudioRecordRunnable.getFileDir());
		thumbPath = null;
		thumb2Path = null;
		// An album photo goes to the sound album and to capture state instead of restarting the
		// camera here.
		if (isEnterLocal) {
			setUpMid(ENTER_SOUND_VOLUME);
			isEnterLocal = false;
			mCurState = CAPTURE_STATE;
		} else {
			backToCapture();
		}

	}

	/**
	 * Discards the photo's directory and thumbnail paths when leaving preview without a record.
	 * With the switch on the recorder restarts; otherwise it stops.
	 */
	private void delImageAudioRecord() {
		Utils.deleteDir(AudioRecordRunnable.getFileDir());
		LogUtils.e("yin", AudioRecordRunnable.getFileDir().toString());
		thumbPath = null;
		thumb2Path = null;
		if (ObjectFactory.application.getBoolean("shared_key_recorder_switcher", false)) {
			if (mAudioRecordRunnable != null)
				mAudioRecordRunnable.reStartAudioRecord();
		} else {
			if (mAudioRecordRunnable != null)
				mAudioRecordRunnable.stopAudioRecord();
		}
	}

	private void completeAudioRecord() {
		// Marks the restart control as playing, because initPlayScreen starts playback as soon as
		// the play screen opens.
		mRestartAudioRecordControl.setSelected(true);
		mAudioRecordRunnable.stopAudioRecord();
		mHandler.sendEmptyMessage(PLAY_PREVIEW_SCREEN);
	}

	private void setOrientationIndicator(int degree) {
		// The indicators always stay at 0 degrees.
		degree = 0;
		mFlashControl.setDegree(degree);
		mFaceCameraControl.setDegree(degree);
		mLeftSoftKey.setDegree(degree);
		mSoundLocalFiles.setDegree(degree);
		mRestartAudioRecordControl.setDegree(degree);
		mShutter.setDegree(degree);
		mModeIndicator.setDegree(degree);
	}

	private void deleteImageCaptureAndAudioRecord() {
		mAudioRecordRunnable.deleteCurAudioRecord();
		mAudioRecordRunnable.stopMediaplayer();
		mAudioRecordRunnable.stopMediaplayer();
	}

	/**
	 * Set by initGoneHXD to stop the breathing loop at the end of its current step.
	 */
	private boolean mAnimGone = false;

	// 开启呼吸灯
	private void initVisibleHXD() {
		// Loads two fresh animations and chains them through their end listeners, so they
		// alternate on the shutter until mAnimGone is set.
		mAnimGone = false;

		mShutter.clearAnimation();
		final Animation animUp = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.huxideng_up);
		final Animation animDown = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.huxideng_down);
		mShutter.startAnimation(animDown);
		animDown.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				if (!mAnimGone)
					mShutter.startAnimation(animUp);
			}
		});

		animUp.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				if (!mAnimGone)
					mShutter.startAnimation(animDown);
			}
		});
	}

	/**
	 * Sets the flag before clearing, so the cleared animation does not start its partner again.
	 */
	private void initGoneHXD() {
		mAnimGone = true;
		mShutter.clearAnimation();
	}

	/*
	 * 退出提示
	 */
	public void quitApp(Context context) {
		// The exit button starts the closing animation, whose end posts QUIT_YSZP, which ends the
		// process. The back button only dismisses the dialog.
		new AlertDialog.Builder(context).setTitle(R.string.tips).setMessage(getString(R.string.exittips))
			.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
	
				@Override
				public void onClick(DialogInterface dialoginterface, int i) {
					startQuitAnimation();
				}
			})
			.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create().show();
	}

	private void startQuitAnimation() {
		setUpMid(ENTER_LAUNCH);
	}

	/**
	 * The capture guide shows while its first-run key is still true, which is the default. While
	 * it shows, the four side controls ignore taps.
	 */
	private void guidVisibleCameraCapture() {
		if (ObjectFactory.application.getBoolean("shared_key_first_in_camera_capture", true)) {
			mLeftSoftKey.setClickable(false);
			mSoundLocalFiles.setClickable(false);
			mFlashControl.setClickable(false);
			mFaceCameraControl.setClickable(false);
			RelativeLayout rel = (RelativeLayout) findViewById(R.id.guid_rel);
			rel.setVisibility(View.VISIBLE);
			rel.setBackgroundResource(R.drawable.lead1);
		} else {
			findViewById(R.id.guid_rel).setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the capture guide, makes the controls clickable again and stores false under the key,
	 * so the guide is not shown again.
	 */
	private void guidGoneCameraCapture() {
		if (ObjectFactory.application.getBoolean("shared_key_first_in_camera_capture", true)) {
			mLeftSoftKey.setClickable(true);
			mSoundLocalFiles.setClickable(true);
			mFlashControl.setClickable(true);
			mFaceCameraControl.setClickable(true);
			findViewById(R.id.guid_rel).setVisibility(View.GONE);
			ObjectFactory.application.setBoolean("shared_key_first_in_camera_capture",
					false);
		}
	}

	/**
	 * The preview guide (lead2) shows while its key is true and blocks the left key.
	 */
	private void guidVisibleCameraPreview() {
		if (ObjectFactory.application.getBoolean(
				"shared_key_first_in_camera_preview", true)) {
			mLeftSoftKey.setClickable(false);
			RelativeLayout rel = (RelativeLayout) findViewById(R.id.guid_rel);
			rel.setVisibility(View.VISIBLE);
			rel.setBackgroundResource(R.drawable.lead2);
		} else {
			findViewById(R.id.guid_rel).setVisibility(View.GONE);
		}
	}

	/**
	 * Starting a recording swaps the preview guide to lead3 but leaves its key true.
	 */
	private void guidGoneCameraCapturePreview() {
		if (ObjectFactory.application.getBoolean(
				"shared_key_first_in_camera_preview", true)) {
			RelativeLayout rel = (RelativeLayout) findViewById(R.id.guid_rel);
			rel.setVisibility(View.VISIBLE);
			rel.setBackgroundResource(R.drawable.lead3);
		}
	}

	/**
	 * Shows lead2 and blocks the left key, like guidVisibleCameraPreview.
	 */
	private void guidVisibleCameraPreview2() {
		if (ObjectFactory.application.getBoolean(
				"shared_key_first_in_camera_preview", true)) {
			mLeftSoftKey.setClickable(false);
			RelativeLayout rel = (RelativeLayout) findViewById(R.id.guid_rel);
			rel.setVisibility(View.VISIBLE);
			rel.setBackgroundResource(R.drawable.lead2);
		} else {
			findViewById(R.id.guid_rel).setVisibility(View.GONE);
		}
	}

	/**
	 * Finishing a recording hides the preview guide, unblocks the left key and stores false under
	 * its key.
	 */
	private void guidGoneCameraCapturePreview2() {
		if (ObjectFactory.application.getBoolean(
				"shared_key_first_in_camera_preview", true)) {
			mLeftSoftKey.setClickable(true);
			findViewById(R.id.guid_rel).setVisibility(View.GONE);
			ObjectFactory.application.setBoolean(
					"shared_key_first_in_camera_preview", false);
		}
	}

	/**
	 * Created by initPopuWidow during onCreate. onKeyDown and clickShare assume it exists.
	 */
	private PopupWindow pop;

	/**
	 * Toggles the share popup: a second tap closes it.
	 */
	private void clickShare() {
		if (pop.isShowing()) {
			pop.dismiss();
		} else {
			// The empty background drawable goes with outside-touchable, which PopupWindow needs
			// for a tap outside to dismiss it.
			pop.setOutsideTouchable(true);
			pop.setBackgroundDrawable(new BitmapDrawable());
			// -1 selects the platform's default popup animation.
			pop.setAnimationStyle(-1);
			pop.showAtLocation(layout, Gravity.RIGHT, 100, 0);
			pop.update();
		}

	}

	View more;
	View sina;
	View phone;
	View weixin_goodFriend;
	View weixin_friendQuan;
	View qqspace;
	private View layout;

	/**
	 * Wires the six share targets. Each one shares directly when the record already has an access
	 * URL; otherwise it opens BridgeActivity with the target's CLICK_ code and request code 111,
	 * and the result code comes back to onActivityResult, which then shares.
	 */
	private void setPopUpWindow() {

		sina = layout.findViewById(R.id.menu_layout_sina);
		phone = layout.findViewById(R.id.menu_layout_phone);
		weixin_goodFriend = layout.findViewById(R.id.menu_layout_goodFriend);
		weixin_friendQuan = layout.findViewById(R.id.menu_layout_friendQuan);
		qqspace = layout.findViewById(R.id.menu_layout_qq);
		more = layout.findViewById(R.id.menu_layout_more);

		sina.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// An empty or null access URL means the record is not ready to share yet, so the
				// bridge round trip is taken.
				if (mPhotoInfoBean.accessUrl != null && mPhotoInfoBean.accessUrl.length() != 0) {
					goToBridgeShareWeibo();
				} else {

					Intent i = new Intent();
					i.putExtra(BridgeActivity.BRIDGE_INTENT_NAME, BridgeActivity.CLICK_WEIBO);
					i.setClass(CameraActivity.this, BridgeActivity.class);
					startActivityForResult(i, 111);
				}
				pop.dismiss();
			}
		});

		phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPhotoInfoBean.accessUrl != null && mPhotoInfoBean.accessUrl.length() != 0) {
					shareToSms();
				} else {
					Intent i = new Intent();
					i.putExtra(BridgeActivity.BRIDGE_INTENT_NAME, BridgeActivity.CLICK_SMS);
					i.setClass(CameraActivity.this, BridgeActivity.class);
					startActivityForResult(i, 111);
				}
				pop.dismiss();
			}
		});

		weixin_goodFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPhotoInfoBean.accessUrl != null && mPhotoInfoBean.accessUrl.length() != 0) {
					goToBridgeShareToWx();
				} else {
					Intent i = new Intent();
					i.putExtra(BridgeActivity.BRIDGE_INTENT_NAME, BridgeActivity.CLICK_WX);
					i.setClass(CameraActivity.this, BridgeActivity.class);
					startActivityForResult(i, 111);
				}
				pop.dismiss();
			}
		});

		weixin_friendQuan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPhotoInfoBean.accessUrl != null && mPhotoInfoBean.accessUrl.length() != 0) {
					goToBridgeShareToWxFriend();
				} else {
					Intent i = new Intent();
					i.putExtra(BridgeActivity.BRIDGE_INTENT_NAME, BridgeActivity.CLICK_WX_FRIEND);
					i.setClass(CameraActivity.this, BridgeActivity.class);
					startActivityForResult(i, 111);
				}
				pop.dismiss();
			}
		});

		qqspace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPhotoInfoBean.accessUrl != null && mPhotoInfoBean.accessUrl.length() != 0) {
					ShareManager.getInstance(mPhotoInfoBean).shareToQQspace(CameraActivity.this);
				} else {
					Intent i = new Intent();
					i.putExtra(BridgeActivity.BRIDGE_INTENT_NAME, BridgeActivity.CLICK_QQSPACE);
					i.setClass(CameraActivity.this, BridgeActivity.class);
					startActivityForResult(i, 111);
				}
				pop.dismiss();
			}
		});

		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPhotoInfoBean.accessUrl != null && mPhotoInfoBean.accessUrl.length() != 0) {
					goToBridgeShareToMore();
				} else {
					Intent i = new Intent();
					i.putExtra(BridgeActivity.BRIDGE_INTENT_NAME, BridgeActivity.CLICK_MORE);
					i.setClass(CameraActivity.this, BridgeActivity.class);
					startActivityForResult(i, 111);
				}
				pop.dismiss();
			}
		});

	}

	/**
	 * Starts the bridge with a FLAG_SHARE_ value. No result is expected, unlike the CLICK_ round
	 * trip.
	 */
	private void goToBridgeShareWeibo() {

		Intent i = new Intent(this, BridgeActivity.class);
		i.putExtra(BridgeActivity.BRIDGE_INTENT_NAME, BridgeActivity.FLAG_SHARE_WEIBO);
		startActivity(i);
	}

	/**
	 * Shares the current record through ShareManager, which is built from mPhotoInfoBean.
	 */
	private void shareToSms() {
		ShareManager.getInstance(mPhotoInfoBean).shareToSms(this);
	}

	private void goToBridgeShareToWx() {
		Intent i = new Intent(this, BridgeActivity.class);
		i.putExtra(BridgeActivity.BRIDGE_INTENT_NAME, BridgeActivity.FLAG_SHARE_WX);
		startActivity(i);
	}

	private void goToBridgeShareToWxFriend() {
		Intent i = new Intent(this, BridgeActivity.class);
		i.putExtra(BridgeActivity.BRIDGE_INTENT_NAME, BridgeActivity.FLAG_SHARE_WX_FRIEND);
		startActivity(i);
	}

	private void goToBridgeShareToQQSpace() {
		ShareManager.getInstance(mPhotoInfoBean).shareToQQspace(this);
	}

	private void goToBridgeShareToMore() {
		Intent i = new Intent(this, BridgeActivity.class);
		i.putExtra(BridgeActivity.BRIDGE_INTENT_NAME, BridgeActivity.FLAG_SHARE_MORE);
		startActivity(i);
	}

	/*
	 * 动画监听
	 */
	private Handler mAnimHandler = new Handler() {
		// arg1 picks the direction and arg2 the type. Posting here lets the capture worker thread
		// and onResume start layer animations on the main thread.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case ANIM_MID_UP:
				setMidUp(msg.arg2);
				break;
			case ANIM_UP_MID:
				setUpMid(msg.arg2);
				break;

			}
		}
	};

	/**
	 * Values of mAnimHandler's arg1.
	 */
	private final int ANIM_MID_UP = 0;
	private final int ANIM_UP_MID = 1;

	/**
	 * Only appears in the capture log line.
	 */
	private int taketime = 0;

	/**
	 * FocusRectangle calls this when focus finishes while a snap is waiting. onSnap's guards still
	 * apply.
	 */
	private FocusRectangle.CustomAutoFocusCallback mCustomAutoFocusCallback = new FocusRectangle.CustomAutoFocusCallback() {
		@Override
		public void onAutoFocus() {
			onSnap();
		}
	};
	/**
	 * Set by an album pick in onActivityResult. They keep their values when a later pick returns
	 * no rows.
	 */
	private int degree = 0;
	private Uri imageFilePath = null;

	/**
	 * When playback ends, the play indicator is cleared and the progress bar is reset and hidden;
	 * updatePlayState shows it again.
	 */
	private AudioRecordRunnable.FinishPlayAudioRecordListener mFparl = new AudioRecordRunnable.FinishPlayAudioRecordListener() {
		@Override
		public void finishPlayAudioRecord() {
			mRestartAudioRecordControl.setSelected(false);
			mPlayProgress.setProgress(0);
			mPlayProgress.setVisibility(View.INVISIBLE);
		}
	};

	/**
	 * Called when the recorder starts. Only album photos need thumbnails here, because camera
	 * photos get them in JpegPictureCallback.
	 */
	private AudioRecordRunnable.StartInitAudioRecordListener mSiar = new AudioRecordRunnable.StartInitAudioRecordListener() {

		@Override
		public void startInitAudioRecord() {
			// Clearing the flag inside the thread makes the thumbnails be written once per chosen
			// photo.
			if (isLocalPic)
				new Thread(new Runnable() {
					@Override
					public void run() {
						isLocalPic = false;

						// thumb2 is a 640-based copy made with shrink90Bitmap, and thumb is made
						// from it. Both are written as JPEG at quality 85 into the record
						// directory and then recycled.
						Bitmap mThumb2Bitmap = Utils.shrink90Bitmap(mBitmap, DEFAULT_WIDTH);
						Bitmap mThumbBitmap = Utils.shrinkBitmap(mThumb2Bitmap, 0);
						File dir = AudioRecordRunnable.getFileDir();
						if (!dir.exists()) {
							dir.mkdirs();
						}

						File file1 = new File(dir.getAbsolutePath(), "thumb2");
						File file2 = new File(dir.getAbsolutePath(), "thumb");

						// The paths are set before writing, so initPhotoInfoBean picks them up
						// even if it runs before the files are complete.
						thumbPath = file2.getAbsolutePath();
						thumb2Path = file1.getAbsolutePath();

						OutputStream os = null;
						OutputStream os2 = null;
						try {
							os = new FileOutputStream(file1);
							mThumb2Bitmap.compress(Bitmap.CompressFormat.JPEG, 85, os);
							os2 = new FileOutputStream(file2);
							mThumbBitmap.compress(Bitmap.CompressFormat.JPEG, 85, os2);

						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} finally {
							try {
								if (os != null)
									os.close();
								if (os2 != null)
									os2.close();
								if (mThumbBitmap != null)
									mThumbBitmap.recycle();
								if (mThumb2Bitmap != null)
									mThumb2Bitmap.recycle();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

					}
				}).start();
		}
	};
}
