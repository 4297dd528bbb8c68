/*
 * Runs the main album screen: it loads every photo record from DbManager, groups the records by
 * their short date for the list, and feeds the first five photo paths to the slideshow header.
 * Tapping a date or a grid cell opens a full-screen pager that plays each photo's sound, moves to
 * the next page when the sound ends, and fades out its controls after five seconds. currentState
 * decides how taps are handled: in list mode they open the pager, and in edit mode they mark
 * photos for deletion. Deleting a photo reloads everything through initData. Sharing either uses
 * the photo's existing accessUrl or uploads the photo first and shares when the upload ends.
 */
package com.brimevel.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.brimevel.CameraActivity;
import com.brimevel.ObjectFactory;
import com.brimevel.R;
import com.brimevel.adapter.AlbumPagerAdapter;
import com.brimevel.adapter.PhotoListAdapter;
import com.brimevel.bean.PhotoInfoBean;
import com.brimevel.db.DbManager;
import com.brimevel.net.HttpMultipartPost;
import com.brimevel.share.ShareManager;
import com.brimevel.slideshow.RandomDataSource;
import com.brimevel.slideshow.Slideshow;
import com.brimevel.tools.LogUtils;
import com.brimevel.tools.PlayAudioRecord;
import com.brimevel.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 相册主页
 */
public class AlbumActivity extends Activity implements View.OnClickListener{

	private ListView lv;
	private ImageView camera,btnEdit,btnDelete,btnDeleteBack,huxideng,ivWeibo,ivSms,ivWx,ivWxFriend,ivQQWeibo,ivMore;
	private Button btnNavBack,btnPlay,btnNavDelete,btnNavShare;
	private RelativeLayout relControl,relPager,relDelete,relShare;
	private TextView tvBottomAlbumWords,tvBottomControlBg,tvPlayTime,tvPagerDate;
	private Button setting;
	
	private ProgressDialog pd;
	private ProgressBar pb;
	private Slideshow slide;
	private ImageView relTitle;
	
	private Animation animUp,animDown,fadeOff,pagerShowAnimation,pagerHideAnimation
					,slideOff,slideIn;
	
	/**
	 * Holds the database result only while initData groups it; initData empties it again
	 * afterwards, so the photos live on only inside map.
	 */
	private ArrayList<PhotoInfoBean> photos = new ArrayList<PhotoInfoBean>();//所有照片数据
	/**
	 * Holds the paths of at most the first five photos returned by the database, in that order.
	 */
	private ArrayList<String> slideShowDataList = new ArrayList<String>();//幻灯片路径数据
	/**
	 * Groups photos by their shortDate string; each key's list keeps the database order.
	 */
	private HashMap<String, ArrayList<PhotoInfoBean>> map = new HashMap<String, ArrayList<PhotoInfoBean>>();
	/**
	 * Holds each date key once, in the order its first photo appeared, so the list adapter can
	 * walk the groups in database order. initData adds to it but never clears it.
	 */
	private ArrayList<String> timeList = new ArrayList<String>();
	
	private ViewPager albumPager;
	private PhotoListAdapter listAdapter;
	private AlbumPagerAdapter pagerAdapter;
	//幻灯片状态
	private final static int STATE_SLIDE_HIDE = 3;
	private final static int STATE_SLIDE_SHOW = 4;
	
	//相册主页状态
	private final static int STATE_LIST = 0;
	private final static int STATE_PAGER = 1;
	private final static int STATE_EDIT = 2;
	/**
	 * Takes STATE_LIST, STATE_PAGER or STATE_EDIT. The grid click handler and onBackPressed branch
	 * on it, and it does not share values with the slideshow states 3 and 4.
	 */
	private int currentState = STATE_LIST;
	private int currSlideState = STATE_SLIDE_HIDE;
	/**
	 * Index into curPagerList of the page on screen, or -1 while the pager is closed.
	 */
	private int curPagerItemPosition = -1;
	
	private Dialog clickCameraDialog;
	
	/**
	 * The player for the current page; it is null before any pager opens and after stopPlaySound.
	 */
	private PlayAudioRecord record;
	/**
	 * A single pending auto-hide countdown; showPagerControl cancels the old timer before it
	 * creates a new one.
	 */
	private CountDownTimer hideTimer;
	/**
	 * Photos chosen for deletion. In edit mode the grid clicks fill it, and the single-delete
	 * dialog refills it with just the page on screen.
	 */
	private ArrayList<PhotoInfoBean> deleteList = new ArrayList<PhotoInfoBean>();
	/** 当前进入Pager的集合  */
	private ArrayList<PhotoInfoBean> curPagerList = new ArrayList<PhotoInfoBean>();
	/**
	 * Set to false as soon as the fade starts, not when it ends, so a second hide request during
	 * the fade does nothing.
	 */
	private boolean pagerControlShown = true;//pager状态
	/**
	 * The formatted length of the current page's sound, such as "01:05", reused by every progress
	 * update.
	 */
	private String curTotalTime = "";//播放时长
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views must be found before initData runs, because initData ends in setSlideHide, which
		// resizes the slideshow and animates the bottom controls.
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.album);
		initView();
		initData();
		setListener();
	}

	private void initView() {
		lv = (ListView) findViewById(R.id.list);
		slide = (Slideshow)findViewById(R.id.slide);
		camera = (ImageView) findViewById(R.id.camera);
		albumPager = (ViewPager)findViewById(R.id.albumPager);
		relPager = (RelativeLayout)findViewById(R.id.relPager);
		btnEdit = (ImageView)findViewById(R.id.btnEdit);
		btnDeleteBack = (ImageView)findViewById(R.id.btnDeleteBack);
		btnDelete = (ImageView)findViewById(R.id.btnDelete);
		relDelete = (RelativeLayout)findViewById(R.id.relDelete);
		huxideng = (ImageView)findViewById(R.id.huxideng);
		relControl = (RelativeLayout)findViewById(R.id.relControl);
		tvBottomAlbumWords = (TextView)findViewById(R.id.tvBottomAlbumWords);
		tvBottomControlBg = (TextView)findViewById(R.id.tvBottomControlBg);
		btnPlay = (Button)findViewById(R.id.btnPlay);
		tvPlayTime = (TextView)findViewById(R.id.tvPlayTime);
		btnNavShare = (Button)findViewById(R.id.btnNavShare);
		relTitle = (ImageView) findViewById(R.id.relTitle);
		pd = new ProgressDialog(this);
		pd.setCancelable(false);
		pd.setMessage("正在获取分享信息...");
		pb = (ProgressBar)findViewById(R.id.pb);
		tvPagerDate = (TextView)findViewById(R.id.tvPagerDate);
		btnNavBack = (Button)findViewById(R.id.btnNavBack);
		btnNavDelete = (Button)findViewById(R.id.btnNavDelete);
		setting = (Button)findViewById(R.id.setting);
		relShare = (RelativeLayout)findViewById(R.id.relShare);
		ivWeibo = (ImageView)findViewById(R.id.ivWeibo);
		ivSms = (ImageView)findViewById(R.id.ivSms);
		ivWx = (ImageView)findViewById(R.id.ivWx);
		ivWxFriend = (ImageView)findViewById(R.id.ivWxFriend);
		ivQQWeibo = (ImageView)findViewById(R.id.ivQQWeibo);
		ivMore = (ImageView)findViewById(R.id.ivMore);
		animUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.huxideng_up);
		animDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.huxideng_down);
		fadeOff = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_off);
		pagerShowAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pager_show);
		pagerHideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pager_hide);
		slideOff = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_off);
		slideIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in);
		// The two listeners below restart each other's animation, so the up and down animations
		// alternate for as long as the view exists.
		huxideng.startAnimation(animUp);
		animUp.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				huxideng.startAnimation(animDown);
			}
		});
		
		animDown.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				huxideng.startAnimation(animUp);
			}
		});
		
		fadeOff.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				// The controls become GONE only when the fade finishes, so the fade stays visible
				// while it plays.
				relControl.setVisibility(View.GONE);
				pagerControlShown = false;
			}
		});
		
		initPop();
	}
	
	/** 隐藏幻灯片，显示导航图标  */
	private void setSlideHide(){
		ViewGroup.LayoutParams params = slide.getLayoutParams();
		// Collapses the slideshow to a 100dip strip. setSlideShow expands it to 300dip and hides
		// the bottom bar and the edit button.
		params.height = Utils.dip2px(100, ObjectFactory.application.mScaleDensity);
		slide.setLayoutParams(params);
		slide.invalidate();
		btnEdit.setVisibility(View.VISIBLE);
		showBottomControl();
		relTitle.setVisibility(View.GONE);
		currSlideState = STATE_SLIDE_HIDE;
	}
	/** 显示幻灯片，隐藏导航图标  */
	private void setSlideShow(){
		ViewGroup.LayoutParams params = slide.getLayoutParams();
		params.height = Utils.dip2px(300, ObjectFactory.application.mScaleDensity);
		slide.setLayoutParams(params);
		slide.invalidate();
		btnEdit.setVisibility(View.GONE);
		hideBottomControl();
		relTitle.setVisibility(View.VISIBLE);
		currSlideState = STATE_SLIDE_SHOW;
	}
	
	/** 显示底部控制图标  */
	private void showBottomControl(){
		setting.setVisibility(View.VISIBLE);
		tvBottomAlbumWords.setVisibility(View.VISIBLE);
		camera.setVisibility(View.VISIBLE);
		tvBottomControlBg.setVisibility(View.VISIBLE);
		setting.startAnimation(slideIn);
		tvBottomAlbumWords.startAnimation(slideIn);
		camera.startAnimation(slideIn);
		tvBottomControlBg.startAnimation(slideIn);
	}
	/** 隐藏底部控制图标  */
	private void hideBottomControl(){
		// The slide-off animation starts first and the views are then set GONE in the same pass.
		setting.startAnimation(slideOff);
		tvBottomAlbumWords.startAnimation(slideOff);
		camera.startAnimation(slideOff);
		tvBottomControlBg.startAnimation(slideOff);
		setting.setVisibility(View.GONE);
		tvBottomAlbumWords.setVisibility(View.GONE);
		camera.setVisibility(View.GONE);
		tvBottomControlBg.setVisibility(View.GONE);
	}
	
	private void initPop(){
		// Builds the camera-or-album chooser once. Its three buttons go to the activity's shared
		// onClick handler, so their ids have to be handled there.
		clickCameraDialog = new Dialog(this);
	    clickCameraDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    clickCameraDialog.setContentView(R.layout.click_camera_pop);
	    Button btnUseCamera = (Button)clickCameraDialog.findViewById(R.id.btnUseCamera);
	    Button btnUseAlbum = (Button)clickCameraDialog.findViewById(R.id.btnUseAlbum);
	    Button btnCancel = (Button)clickCameraDialog.findViewById(R.id.btnCancel);
	    btnUseCamera.setOnClickListener(this);
	    btnUseAlbum.setOnClickListener(this);
	    btnCancel.setOnClickListener(this);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		// timeList is not cleared here, so any caller that reloads must clear it first, as
		// deletePhotos does, or the date keys would appear twice.
		photos.clear();
		map.clear();
		slideShowDataList.clear();
		photos = DbManager.getInstance(getApplicationContext()).selectAllData();
		int templ = photos.size();
		for (int i = 0; i < templ; i++) {
			PhotoInfoBean bean = photos.get(i);
			// Only the first five photos feed the slideshow; with three photos all three are used.
			if (i<5) {
				slideShowDataList.add(bean.photoPath);
			}
			String date = bean.shortDate;
			// Example: records with dates A, A, B give map {A:[p0,p1], B:[p2]} and timeList [A,
			// B].
			if (map.containsKey(date)) {
				map.get(date).add(bean);
			}else{
				ArrayList<PhotoInfoBean> templist = new ArrayList<PhotoInfoBean>();
				templist.add(bean);
				map.put(date, templist);
				timeList.add(date);
			}
		}
		// Only the emptied photos list is cleared; the beans stay reachable through map.
		photos.clear();
		listAdapter = new PhotoListAdapter(map, timeList);
		listAdapter.setOnTimeClickListener(new PhotoListAdapter.OnTimeClickListener() {
			
			@Override
			public void onTimeClick(ArrayList<PhotoInfoBean> photoList) {
				clickToShowPager(photoList, 0);
			}
		});
		listAdapter.setOnGridItemClickListener(new PhotoListAdapter.OnGridItemClickListener() {
			
			@Override
			public void onGirdItemClick(View delFlag,ArrayList<PhotoInfoBean> photoList,PhotoInfoBean bean, int position) {
				// Grid taps in pager mode match no case and are ignored.
				switch (currentState) {
				case STATE_LIST:
					clickToShowPager(photoList, position);
					delFlag.setVisibility(View.GONE);
					break;
				case STATE_EDIT:
					// The visibility of the cell's delete mark shows whether the bean is already
					// in deleteList, so one tap toggles both together.
					if (delFlag.getVisibility() == View.VISIBLE) {
						delFlag.setVisibility(View.GONE);
						deleteList.remove(bean);
						LogUtils.d("album"," 取消一个删除:"+deleteList.size());
					}else{
						delFlag.setVisibility(View.VISIBLE);
						deleteList.add(bean);
						LogUtils.d("album"," 添加一个删除:"+deleteList.size());
					}
					// The delete button drawable switches between two resources depending on
					// whether anything is selected; changeState(STATE_EDIT) starts with the
					// empty-selection drawable.
					if (deleteList.size()>0) {
						btnDelete.setBackgroundResource(R.drawable.btn_del_2x);
					}else{
						btnDelete.setBackgroundResource(R.drawable.btn_del_hl_2x);
					}
					break;
				}
			}
		});
		lv.setAdapter(listAdapter);
		slide.setData(slideShowDataList);
		slide.setDataSource(new RandomDataSource());
		// Each reload returns the slideshow to its collapsed state and shows the bottom controls
		// again.
		setSlideHide();
	}
	
	private void setListener(){
		camera.setOnClickListener(this);
		btnEdit.setOnClickListener(this);//编辑按钮
		btnDelete.setOnClickListener(this);
		btnDeleteBack.setOnClickListener(this);
		albumPager.setOnClickListener(this);
		btnPlay.setOnClickListener(this);
		btnNavShare.setOnClickListener(this);
		btnNavBack.setOnClickListener(this);
		btnNavDelete.setOnClickListener(this);
		setting.setOnClickListener(this);
		ivWeibo.setOnClickListener(this);
		ivSms.setOnClickListener(this);
		ivWx.setOnClickListener(this);
		ivWxFriend.setOnClickListener(this);
		ivQQWeibo.setOnClickListener(this);
		ivMore.setOnClickListener(this);
		slide.setOnClickListener(this);
	}
	
	
	private void hidePagerControl(){
		// Calling this while the controls are already hiding or hidden does nothing.
		if (pagerControlShown) {
			pagerControlShown = false;
			relControl.startAnimation(fadeOff);
		}
	}
	
	private void showPagerControl(){
		relControl.clearAnimation(); // a fade still running ends now, not after this show
		pagerControlShown = true;
		relControl.setVisibility(View.VISIBLE);
		// A timer left running would hide the controls early, counting from an older show instead
		// of this one.
		if (hideTimer!=null) {
			hideTimer.cancel();
			hideTimer = null;
		}
		// 5000 ms in total; onTick does nothing, so only onFinish matters.
		hideTimer = new CountDownTimer(5000, 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {}
			
			@Override
			public void onFinish() {
				hidePagerControl();
			}
		};
		hideTimer.start();
	}
	
	/**
	 * 点击照片条目后显示pager
	 * @param list 当前照片条目所属组集合
	 * @param currentPosition 当前点击的条目位置
	 */
	private void clickToShowPager(ArrayList<PhotoInfoBean> list,int currentPosition){
		// The pager works on the group list shared with the list adapter, not on a copy made here.
		this.curPagerList = list;
		currentState = STATE_PAGER;
		pagerAdapter = new AlbumPagerAdapter(curPagerList);
		pagerAdapter.setOnPagerItemClickListener(new AlbumPagerAdapter.OnPagerItemClickListener() {
			
			@Override
			public void onPagerItemClick() {
				// A tap first closes the share panel if it is open. Only when the panel is closed
				// does it toggle the playback controls.
				if (relShare.getVisibility()==View.VISIBLE) {
					relShare.setVisibility(View.GONE);
				}else if(pagerControlShown){
					hidePagerControl();
				}else{
					showPagerControl();
				}
			}
		});
		albumPager.setAdapter(pagerAdapter);
		albumPager.setCurrentItem(currentPosition);
		curPagerItemPosition = currentPosition;
		// The first page's date, time label and audio are set up here directly rather than through
		// the page-change listener attached below.
		PhotoInfoBean bean = curPagerList.get(currentPosition);
		int sec = bean.soundDuration;
		curTotalTime = getTimeString(sec);
		tvPlayTime.setText("00:00/"+curTotalTime);
		setPagerTitleDate(bean.shortDate);
		startPlaySound(currentPosition,curPagerList.get(currentPosition).soundPath);
		record.playAudioRecord();
		albumPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// A newly selected page starts playing, so the button shows the pause drawable
				// again.
				btnPlay.setBackgroundResource(R.drawable.btn_pause_selector);
				PhotoInfoBean bean = curPagerList.get(arg0);
				int sec = bean.soundDuration;
				setPagerTitleDate(bean.shortDate);
				curTotalTime = getTimeString(sec);
				tvPlayTime.setText("00:00/"+curTotalTime);
				startPlaySound(arg0,curPagerList.get(arg0).soundPath);
				// Updated last. clickShareItem and the single-delete dialog read the current page
				// from the pager or from this field.
				curPagerItemPosition = arg0;
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		showPager();
	}
	
	private void setPagerTitleDate(String date){
		// Needs at least eight characters, or substring throws. Example: "12345678" becomes
		// "1234.56.78".
		String year = date.substring(0, 4);
		String month = date.substring(4, 6);
		String day = date.substring(6, 8);
		tvPagerDate.setText(year+"."+month+"."+day);
	}
	
	private String getTimeString(int sec){
		// Pads minutes and seconds to two digits. Example: 125 gives 2 and 5, so "02:05". Minutes
		// are not capped: 6000 gives "100:00".
		int min = sec/60;
		String ss = sec%60+"";
		String sm = min+"";
		if (sec%60<10) {
			ss = "0"+sec%60;
		}
		if (min<10) {
			sm = "0"+min;
		}
		return sm+":"+ss;
	}
	
	private void stopPlaySound(){
		if(record!=null){
			record.stopMediaplayer();
		}
		record = null;
	}

	private void startPlaySound(int position, String path) {
		final int nextPosition = position + 1;//要播放的下一个位置
		// Only one player exists at a time; the old one is stopped and dropped before the new one
		// is made.
		stopPlaySound();
		record = new PlayAudioRecord(path);
		// Any position inside the adapter passes this check. With 3 pages and position 2,
		// nextPosition 3 ≤ 3, so the listeners are attached for every page.
		if (nextPosition<=pagerAdapter.getCount()) {
			record.setOnPlayOverListener(new PlayAudioRecord.OnPlayOverListener() {
				
				@Override
				public void onPlayOver() {
					// When a sound ends, the pager scrolls to the next page, and onPageSelected
					// then starts that page's sound.
					albumPager.setCurrentItem(nextPosition, true);
				}
			});
			record.setOnProgressChangedListener(new PlayAudioRecord.OnProgressChangedListener() {
				
				@Override
				public void onProgressChanged(int position) {
					// The player reports milliseconds. Example: 65400 becomes 65 s, shown as
					// "01:05/" plus the total.
					int sec = position / 1000;
					tvPlayTime.setText(getTimeString(sec)+"/"+curTotalTime);
					pb.setProgress(position);
				}
			});
		}
		record.playAudioRecord();
		// The bar's maximum comes from the new player's getTimeLength, so progress positions are
		// measured against the same player.
		initProgressBar(record.getTimeLength());
	}
	
	private void initProgressBar(int length){
		pb.setMax(length);
	}
	
	/**
	 * 显示相册页
	 */
	private void showPager(){
		relPager.setVisibility(View.VISIBLE);
		// The control overlay is shown and its five-second auto-hide timer starts each time the
		// pager opens.
		relPager.startAnimation(pagerShowAnimation);
		showPagerControl();
	}
	/**
	 * 隐藏相册页
	 */
	private void hidePager(){
		relShare.setVisibility(View.GONE);
		// The hide animation starts and the view is set GONE straight away. The pager's sound
		// stops and the position goes back to -1, which the single-delete path depends on.
		relPager.startAnimation(pagerHideAnimation);
		relPager.setVisibility(View.GONE);
		currentState = STATE_LIST;
		stopPlaySound();
		curPagerItemPosition = -1;
	}
	
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnNavBack://退出pager页面
			hidePager();
			break;
		// Toggles between the 100dip and 300dip slideshow heights together with the bottom bar.
		case R.id.slide://点击幻灯片
			if(currSlideState == STATE_SLIDE_HIDE){
				setSlideShow();
			}else{
				setSlideHide();
			}
			break;
		case R.id.btnEdit:
			changeState(STATE_EDIT);
			break;
		case R.id.setting:
			startActivity(new Intent(getApplicationContext(),SettingActivity.class));
			// Opening settings also finishes this activity.
			finish();
			break;
		case R.id.camera:
			clickCameraDialog.show();
			break;
		case R.id.albumPager:
			LogUtils.d("album", "click pager");
			break;
		case R.id.btnNavDelete://删除pager内的当前显示条目
			showDeleteAlertDialog(2);
			break;
		case R.id.btnNavShare:
			clickToShare();
			break;
		case R.id.btnPlay:
			// The play button uses the current page's player and toggles between pause and resume.
			if(record.isPlaying()){
				pausePlay();
			}else{
				restartPlay();
			}
			break;
		case R.id.ivWeibo:
		case R.id.ivQQWeibo:
		case R.id.ivWxFriend:
		case R.id.ivWx:
		case R.id.ivSms:
		case R.id.ivMore:
			// The share target is the photo at the pager's current item in curPagerList.
			clickShareItem(v.getId(),albumPager.getCurrentItem());
			break;
		case R.id.btnDeleteBack:
			changeState(STATE_LIST);
			break;
		case R.id.btnDelete: //删除list中所选择条目
			// With nothing selected, the delete button does nothing and no dialog appears.
			if (deleteList!=null && deleteList.size()>0) {
				showDeleteAlertDialog(1);
			}
			break;
			
		case R.id.btnUseCamera:
			// Both chooser buttons set the static CameraActivity.mLocal flag, close the dialog and
			// finish this activity without starting another; the album choice sets it to true.
			CameraActivity.mLocal = false;
			clickCameraDialog.dismiss();
			finish();
			break;
		case R.id.btnUseAlbum:
			CameraActivity.mLocal = true;
			clickCameraDialog.dismiss();
			finish();
			break;
		case R.id.btnCancel:
			clickCameraDialog.dismiss();
			break;
		}
	}
	
	/**
	 * 删除确认对话框
	 * @param type 删除类型，1：列表删除，2：单个删除
	 */
	private void showDeleteAlertDialog(final int type){
		AlertDialog ad = new AlertDialog.Builder(this).setTitle("是否确定删除？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Type 1 deletes the edit-mode selection. Type 2 deletes the page on screen and
				// then closes the pager.
				switch (type) {
				case 1:
					deletePhotos();
					break;
				case 2:
					// Adding the shown photo and deleting must happen before hidePager, because
					// hidePager resets curPagerItemPosition to -1. Photos marked in edit mode
					// before the pager opened are not deleted with it.
					deleteList.clear();
					deleteList.add(curPagerList.get(curPagerItemPosition));
					deletePhotos();
					hidePager();
					break;
				}
			}
		}).setNegativeButton("取消", null).create();
		ad.show();
	}
	
	/**
	 * 分享
	 * @param viewid 点击的分享图标
	 * @param position 当前显示的照片位置
	 */
	private void clickShareItem(final int viewid,int position){
		final PhotoInfoBean bean = curPagerList.get(position);
		// When the photo already has an accessUrl, it is shared at once. Otherwise it is uploaded,
		// and sharing happens in the upload's end callback.
		if(bean.accessUrl.length() > 0){
			switch (viewid) {
			case R.id.ivWeibo:
				ShareManager.getInstance(bean).shareToWeibo(AlbumActivity.this);
				break;
			case R.id.ivQQWeibo:
				ShareManager.getInstance(bean).shareToQQspace(AlbumActivity.this);
				break;
			case R.id.ivWxFriend:
				ShareManager.getInstance(bean).shareToWx(AlbumActivity.this,true);
				break;
			case R.id.ivWx:
				ShareManager.getInstance(bean).shareToWx(AlbumActivity.this,false);
				break;
			case R.id.ivSms:
				ShareManager.getInstance(bean).shareToSms(AlbumActivity.this);
				break;
			case R.id.ivMore:
				ShareManager.getInstance(bean).shareToMoreApp(AlbumActivity.this);
				break;
			}
		}else{
			upLoadFile(bean,viewid);
		}
		// The share panel closes right away, even while an upload is still running.
		relShare.setVisibility(View.GONE);
		
	}
	
	/**
	 * 暂停播放声音
	 */
	private void pausePlay(){
		record.pauseAudioRecord();
		btnPlay.setBackgroundResource(R.drawable.btn_play_selector);
	}
	/**
	 * 恢复播放声音
	 */
	private void restartPlay(){
		record.restartAudioRecord();
		btnPlay.setBackgroundResource(R.drawable.btn_pause_selector);
	}
	
	/**
	 * 点击分享
	 */
	private void clickToShare(){
		// Playback is paused whenever the share button is pressed, whether the panel is opening or
		// closing.
		pausePlay();
		if(relShare.getVisibility() == View.VISIBLE){
			relShare.setVisibility(View.GONE);
		}else{
			relShare.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 删除照片
	 */
	private void deletePhotos() {
		// The database delete runs only for a non-empty selection, so an empty list leaves the
		// screen as it is.
		if (deleteList.size()>0) {
			//删除数据
			DbManager.getInstance(getApplicationContext()).deletePhotos(deleteList);
			//刷新界面
			deleteList.clear();
			// Must come before initData, which appends date keys without clearing timeList.
			timeList.clear();
			// initData builds a new list adapter and sets it on the ListView, so the notify below
			// reaches the new adapter.
			initData();
			if (listAdapter!=null) {
				listAdapter.notifyDataSetChanged();
			}
			// Ends edit mode and hides the delete bar after the reload.
			changeState(STATE_LIST);
		}
	}
	
	/**
	 * 改变状态
	 * @param state
	 */
	private void changeState(int state){
		// The state is stored before the UI changes; a value other than list or edit is stored
		// with no UI change.
		currentState = state;
		switch (state) {
		case STATE_LIST:
			relDelete.setVisibility(View.GONE);
			btnEdit.setVisibility(View.VISIBLE);
			// Returning to list mode drops the whole selection and asks the adapter to redraw.
			deleteList.clear();
			if (listAdapter!=null) {
				listAdapter.notifyDataSetChanged();
			}
			break;
		case STATE_EDIT:
			btnEdit.setVisibility(View.GONE);
			relDelete.setVisibility(View.VISIBLE);
			btnDelete.setBackgroundResource(R.drawable.btn_del_hl_2x);
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back closes an open pager first; only in list or edit mode does it leave the activity.
		if (currentState == STATE_PAGER) {
			hidePager();
		}else{
			super.onBackPressed();
		}
	}
	
	public void upLoadFile(final PhotoInfoBean bean,final int viewid){
		// The upload takes the bean itself. The end callback below shares that same bean through
		// ShareManager.
		HttpMultipartPost hmp = new HttpMultipartPost(getApplicationContext(), false,bean);
		hmp.setOnUploadStartListener(new HttpMultipartPost.OnUploadStartListener() {
			@Override
			public void onUploadStart() {
				// A non-cancelable progress dialog blocks the screen until the upload ends.
				pd.show();
			}
		});
		hmp.setOnUploadEndListener(new HttpMultipartPost.OnUploadEndListener() {
			@Override
			public void onUploadEnd(String url) {
				pd.hide();
				// A null or empty URL counts as failure and shows a toast; no share happens.
				if (url!=null && url.length()>0) {
					
					//分享
					switch (viewid) {
					case R.id.ivWeibo:
						ShareManager.getInstance(bean).shareToWeibo(AlbumActivity.this);
						break;
					case R.id.ivQQWeibo:
						ShareManager.getInstance(bean).shareToQQspace(AlbumActivity.this);
						break;
					case R.id.ivWxFriend:
						ShareManager.getInstance(bean).shareToWx(AlbumActivity.this,true);
						break;
					case R.id.ivWx:
						ShareManager.getInstance(bean).shareToWx(AlbumActivity.this,false);
						break;
					case R.id.ivSms:
						ShareManager.getInstance(bean).shareToSms(AlbumActivity.this);
						break;
					case R.id.ivMore:
						ShareManager.getInstance(bean).shareToMoreApp(AlbumActivity.this);
						break;
					}
				}else{
					Toast.makeText(AlbumActivity.this, "获取分享信息失败，请重试、或检查网络!", Toast.LENGTH_LONG).show();
				}
			}
		});
		hmp.execute();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The static SSO handler on ShareManager gets the result only when it has been created.
		if (ShareManager.mSsoHandler != null) {
            ShareManager.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
	}
	
	@Override
    public void onResume() {
        super.onResume();
        // Reports screen resume and pause to the Baidu StatService statistics SDK.
        StatService.onResume(this);
    }
	@Override
    public void onPause() {
    	super.onPause(); 
    	// Audio is paused when the screen leaves the foreground, and onResume does not restart it,
    	// so the user resumes it with the play button.
    	if (record!=null) {
    		record.pauseAudioRecord();
		}
    	StatService.onPause(this);
    }

	@Override
	protected void onDestroy() {
		// The current player is stopped and released before the activity is destroyed.
		stopPlaySound();
		super.onDestroy();
	}
}
