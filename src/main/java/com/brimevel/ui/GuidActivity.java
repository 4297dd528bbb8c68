/*
 * Shows a three-page image guide with a dot indicator and, on first run, copies five sample photo
 * and sound sets from raw resources into storage and the database on a background task. The
 * first-run prompt also offers a launcher shortcut once. Tapping the last page moves to
 * CameraActivity, but only after the sample insert has completed. Handler message 0 shows a
 * loading overlay and message 1 hides it. The two booleans let whichever comes second, the tap or
 * the end of the task, start the camera. Preference flags held by ObjectFactory.application record
 * first run, completed insert and shortcut prompt.
 */
package com.brimevel.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;
import com.brimevel.CameraActivity;
import com.brimevel.ObjectFactory;
import com.brimevel.R;
import com.brimevel.bean.PhotoInfoBean;
import com.brimevel.db.DbManager;
import com.brimevel.tools.Constants;
import com.brimevel.tools.LogUtils;
import com.brimevel.tools.Utils;

import java.io.File;
import java.util.ArrayList;

public class GuidActivity extends Activity{
		
	private ViewPager pager;
	private GuidAdapter adapter;
	private ImageView imgPoint;
	private RelativeLayout relLoading;
	/**
	 * isExInserted is set when the insert task ends. isClickGoToCamera is set when the last page
	 * is tapped. Message 1 opens the camera only once the click flag is set.
	 */
	private boolean isExInserted;
	private boolean isClickGoToCamera;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initViews();
		initData();
		setListener();
		// initData must run before setListener, because setListener reads views from the adapter
		// created there.
		initShortcut();
	}

	private void initShortcut() {
		// Both buttons set the flag, so the prompt appears until one button is chosen. The dialog
		// is not cancelable, so one button must be chosen.
		if (!ObjectFactory.application.getBoolean("shared_key_create_shortcart", false)) {
			new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.app_name_flag))
					.setCancelable(false).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							createShotCut();
							ObjectFactory.application.setBoolean("shared_key_create_shortcart", true);
						}
					}).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							ObjectFactory.application.setBoolean("shared_key_create_shortcart", true);
						}
					}).show();
		}
	}

	private void createShotCut() {
		// Sends the launcher install-shortcut broadcast. Setting duplicate to false asks for no
		// second icon, and the icon opens HeadNullActivity, which is named by its class string.
		String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
		String EXTRA_SHORTCUT_DUPLICATE = "duplicate";
		Intent shortcutIntent = new Intent(ACTION_INSTALL_SHORTCUT);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,getString(R.string.app_name));
		shortcutIntent.putExtra(EXTRA_SHORTCUT_DUPLICATE, false);
		Intent launchIntent = new Intent(Intent.ACTION_MAIN);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		launchIntent.setComponent(new ComponentName(getPackageName(),
				"com.brimevel.ui.HeadNullActivity"));
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource
						.fromContext(this, R.drawable.new_logo));
		sendBroadcast(shortcutIntent);
	}
    private void initViews() {
		setContentView(R.layout.guid);
		
		pager = (ViewPager) findViewById(R.id.pager);
		relLoading = (RelativeLayout) findViewById(R.id.relLoading);
		imgPoint = (ImageView) findViewById(R.id.imgPoint);
	}
	
	private void initData() {
		adapter = new GuidAdapter();
		pager.setAdapter(adapter);
		
		// Makes the same call that onPageSelected makes, with index 0, so the indicator starts on
		// the first page. The size is 30 scaled by mScaleDensity, so a density of 2.0 gives 60.
		Bitmap bitmap = Utils.drawPoint(3, 0, this, R.drawable.dot_white_2x,
				R.drawable.dot_black_2x, (int) (30 * ObjectFactory.application.mScaleDensity));
		imgPoint.setImageBitmap(bitmap);
		checkIfInsertEx();
	}
	
	private void checkIfInsertEx(){
	    // The default of true means a fresh install counts as first run and starts the insert.
	    if(ObjectFactory.application.getBoolean("shared_key_first_in", true))
		    startInsertExDataTask();
	}
	
	private void setListener() {
		// The adapter builds its three views once and reuses them, so the listener set on the last
		// view stays on the page that is shown.
		View lastView = adapter.getView(adapter.getCount() - 1);
        // An empty listener makes the overlay clickable, so taps on it are consumed instead of
        // reaching the pager behind it.
        relLoading.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		lastView.setOnClickListener(new View.OnClickListener() {
						
			@Override
			public void onClick(View v) {
				goToCameraPage();
			}
		});
		
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// With three pages, position%3 equals position itself: 0, 1 or 2.
				Bitmap bitmap = Utils.drawPoint(3, position%3, GuidActivity.this, R.drawable.dot_white_2x,
						R.drawable.dot_black_2x, (int) (30 * ObjectFactory.application.mScaleDensity));
				imgPoint.setImageBitmap(bitmap);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	
	/**
	 * There are three outcomes. If the guide has been passed before, it just finishes without
	 * opening the camera. If the insert is still running, the loading overlay is shown and
	 * onPostExecute later sends message 1. If the insert is done, message 1 is sent at once.
	 */
	private void goToCameraPage() {
		isClickGoToCamera = true;
		if(!ObjectFactory.application.getBoolean("shared_key_first_in", true)){
			finish();
		}else if (!isExInserted) {
		    handler.sendEmptyMessage(0);
		}else{
			handler.sendEmptyMessage(1);
		}
	}
	
	/**
	 * The adapter holds three prebuilt views. instantiateItem adds and returns the view itself,
	 * which is why isViewFromObject compares by identity.
	 */
	class GuidAdapter extends PagerAdapter{
		private ArrayList<View> views = new ArrayList<View>();
		
		public GuidAdapter(){
			initViews();
		}
		
		private void initViews(){
			views.add(createView(R.drawable.pageintro1_2x));
			views.add(createView(R.drawable.pageintro2_2x));
			views.add(createView(R.drawable.pageintro3_2x));
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
		
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}
		
		public View getView(int position){
			return views.get(position);
		}
		
		private View createView(int resId) {
			ImageView iv = new ImageView(getApplicationContext());
			iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			// Resource ids are positive, so an id of 0 leaves the view without an image.
			if (resId > 0) {
				iv.setImageResource(resId);
			}
			return iv;
		}
	}
	
	/**
	 * The handler is created with the activity on the main thread, so its messages run where the
	 * views may be changed.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				relLoading.setVisibility(View.VISIBLE);
				break;
			case 1:
				relLoading.setVisibility(View.GONE);
				if(isClickGoToCamera){
					// The flag is cleared only here. A guide left before this point opens again
					// on the next launch; samples it has stored are not stored again.
					ObjectFactory.application.setBoolean("shared_key_first_in", false);
					startActivity(new Intent(getApplicationContext(), CameraActivity.class));
					GuidActivity.this.finish();
				}
				break;
			}
		}
	};
	
	private void startInsertExDataTask() {
		new AsyncTask<Void, Void, Void>() {
			
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected Void doInBackground(Void... params) {
				// A guide recreated (turned, or opened again) after an earlier insert ended stores
				// no second set.
				if (!ObjectFactory.application.getBoolean("shared_key_ex_inserted", false))
					insertExData();
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// The inserted flag is set even when doInBackground skipped the insert. Message 1
				// then hides the overlay, and the camera opens only if the last page was already
				// tapped.
				isExInserted = true;
				ObjectFactory.application.setBoolean("shared_key_ex_inserted", true);
				handler.sendEmptyMessage(1);
			}
		}.execute();
	}
	
	/**
	 * 插入5张示例图片进入数据库
	 */
	private void insertExData() {
		// Each of the five passes takes its own timestamp, builds a directory from it, copies
		// three raw files there and inserts one row.
		for(int index=1;index<=5;index++){
			PhotoInfoBean bean = new PhotoInfoBean();
			String[] mTimeAndDate = Utils.getNowShortDataAndTiem();
			LogUtils.d("libin", "data:" + mTimeAndDate[0] + "    time:" + mTimeAndDate[1]);
			bean.shortDate = mTimeAndDate[0];
			bean.addTime = mTimeAndDate[1];
			// If shortDate is "12345678" and addTime is T, the directory is YSZP_ROOT_PATH +
			// "123456/78/" + T. shortDate needs at least 8 characters for these substrings.
			String dir = Constants.YSZP_ROOT_PATH + bean.shortDate.substring(0, 6) + "/" + bean.shortDate.substring(6, 8) + "/" + bean.addTime;
			LogUtils.d("libin", "ex path:" + dir);
			File fdir = new File(dir);
			// mkdirs also creates the parent folders. If two passes get the same addTime, they
			// share a directory, but their file names carry the index, so no files are
			// overwritten.
			if (!fdir.exists()) {
				fdir.mkdirs();
			}
			
			// Each case names the files to match the paths stored in the bean and gives a fixed
			// soundDuration for that sample, for example 15 for sample 3.
			switch (index) {
			case 1:
				//文件路径赋值
				bean.thumbPath = dir+"/ex1thumb";
				bean.photoPath = dir+"/ex1thumb2";
				bean.soundPath = dir+"/ex1sound.mp3";
				//开始拷贝图片到指定的路径下
				Utils.saveBytes(Utils.Is2Bytes(getResources().openRawResource(R.raw.ex1thumb)), dir, "ex1thumb");
				Utils.saveBytes(Utils.Is2Bytes(getResources().openRawResource(R.raw.ex1thumb2)), dir, "ex1thumb2");
				Utils.saveBytes(Utils.Is2Bytes(getResources().openRawResource(R.raw.ex1sound)), dir, "ex1sound.mp3");
				bean.soundDuration = 8;
				break;
			case 2:
				//文件路径赋值
				bean.thumbPath = dir+"/ex2thumb";
				bean.photoPath = dir+"/ex2thumb2";
				bean.soundPath = dir+"/ex2sound.mp3";
				//开始拷贝图片到指定的路径下
				Utils.saveBytes(Utils.Is2Bytes(getResources().openRawResource(R.raw.ex2thumb)), dir, "ex2thumb");
				Utils.saveBytes(Utils.Is2Bytes(getResources().openRawResource(R.raw.ex2thumb2)), dir, "ex2thumb2");
				Utils.saveBytes(Utils.Is2Bytes(getResources().openRawResource(R.raw.ex2sound)), dir, "ex2sound.mp3");
				bean.soundDuration = 7;
				break;
			case 3:
				//文件路径赋值
				bean.thumbPath = dir+"/ex3thumb";
				bean.photoPath = dir+"/ex3thumb2";
				bean.soundPath = dir+"/ex3sound.mp3";
				//开始拷贝图片到指定的路径下
				Utils.saveBytes(Utils.Is2Bytes(getResources().openRawResource(R.raw.ex3thumb)), dir, "ex3thumb");
				Utils.saveBytes(Utils.Is2Bytes(getResources().openRawResource(R.raw.ex3thumb2)), dir, "ex3thumb2");
				Utils.saveBytes(Utils.Is2Bytes(getResources().openRawResource(R.raw.ex3sound)), dir, "ex3sound.mp3");
				bean.soundDuration = 15;
				break;
			case 4:
				//文件路径赋值
				bean.thumbPath = dir+"/ex4thumb";
				bean.photoPath = dir+"/ex4thumb2";
				bean.soundPath = dir+"/ex4sound.mp3";
				//开始拷贝图片到指定的路径下
				Utils.saveBytes(Utils.Is2Bytes(getResources().openRawResource(R.raw.ex4thumb)), dir, "ex4thumb");
				Utils.saveBytes(Utils.Is2Bytes(getResources().openRawResource(R.raw.ex4thumb2)), dir, "ex4thumb2");
				Utils.saveBytes(Utils.Is2Bytes(getResources().openRawResource(R.raw.ex4sound)), dir, "ex4sound.mp3");
				bean.soundDuration = 10;
				break;
			case 5:
				//文件路径赋值
				bean.thumbPath = dir+"/ex5thumb";
				bean.photoPath = dir+"/ex5thumb2";
				bean.soundPath = dir+"/ex5sound.mp3";
				//开始拷贝图片到指定的路径下
				Utils.saveBytes(Utils.Is2Bytes(getResources().openRawResource(R.raw.ex5thumb)), dir, "ex5thumb");
				Utils.saveBytes(Utils.Is2Bytes(getResources().openRawResource(R.raw.ex5thumb2)), dir, "ex5thumb2");
				Utils.saveBytes(Utils.Is2Bytes(getResources().openRawResource(R.raw.ex5sound)), dir, "ex5sound.mp3");
				bean.soundDuration = 10;
				break;
			}
			
			//插入进数据库
			DbManager.getInstance(getApplicationContext()).insertOneData(bean);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Baidu StatService is called in pairs here, onResume with onPause, to track time spent on
		// the page.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
