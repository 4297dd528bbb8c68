/*
 * Settings screen with two option lists, a share-icon panel and a camera-or-album choice dialog.
 * onCreate looks up the views and builds the dialog, then binds a MyListAdapter to each string
 * array and wires the listeners. The first row of the four-item list carries an on/off switch
 * whose state is stored under "shared_key_recorder_switcher" through ObjectFactory.application.
 * All button, icon and dialog clicks arrive in one onClick that dispatches on view id. List clicks
 * dispatch on row position. Leaving the screen through back, the album button or the nav button
 * opens AlbumActivity and finishes.
 */
package com.brimevel.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.brimevel.CameraActivity;
import com.brimevel.ObjectFactory;
import com.brimevel.R;
import com.brimevel.share.ShareManager;

public class SettingActivity extends Activity implements View.OnClickListener {

	private LayoutInflater inflater;
	/**
	 * Row order here must match the position cases in the list click listeners. Position 0 has no
	 * click case because that row holds the switch.
	 */
	private String[] data1 = new String[] { "打开相机，立即录音", "推荐给好友",
			"用的不爽，告诉我们", "使用指南" };
	private String[] data2 = new String[] { "精彩软件推荐", "关于有声照片" };
	private MyListAdapter list1Adapter;
	private MyListAdapter list2Adapter;

	private ImageView camera;
	private Button btnAlbum;
	private ListView list1;
	private ListView list2;
	private Button btnNavBack;
	private RelativeLayout relShare;
	private ImageView ivWeibo;
	private ImageView ivSms;
	private ImageView ivWx;
	private ImageView ivWxFriend;
	private ImageView ivQQWeibo;
	private ImageView ivMore;
	private Dialog clickCameraDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting);

		initView();
		initData();
		setListener();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		inflater = LayoutInflater.from(this);

		camera = (ImageView) findViewById(R.id.camera);
		btnAlbum = (Button) findViewById(R.id.btnAlbum);
		list1 = (ListView) findViewById(R.id.list1);
		list2 = (ListView) findViewById(R.id.list2);
		btnNavBack = (Button) findViewById(R.id.btnNavBack);
		relShare = (RelativeLayout) findViewById(R.id.relShare);
		ivWeibo = (ImageView) findViewById(R.id.ivWeibo);
		ivSms = (ImageView) findViewById(R.id.ivSms);
		ivWx = (ImageView) findViewById(R.id.ivWx);
		ivWxFriend = (ImageView) findViewById(R.id.ivWxFriend);
		ivQQWeibo = (ImageView) findViewById(R.id.ivQQWeibo);
		ivMore = (ImageView) findViewById(R.id.ivMore);

		// Built once here and reused; its three buttons share this activity's onClick.
		clickCameraDialog = new Dialog(this);
		clickCameraDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		clickCameraDialog.setContentView(R.layout.click_camera_pop);
		Button btnUseCamera = (Button) clickCameraDialog
				.findViewById(R.id.btnUseCamera);
		Button btnUseAlbum = (Button) clickCameraDialog
				.findViewById(R.id.btnUseAlbum);
		Button btnCancel = (Button) clickCameraDialog
				.findViewById(R.id.btnCancel);
		btnUseCamera.setOnClickListener(this);
		btnUseAlbum.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	private void initData() {
		list1Adapter = new MyListAdapter(data1);
		list2Adapter = new MyListAdapter(data2);
		list1.setAdapter(list1Adapter);
		list2.setAdapter(list2Adapter);
	}

	private void setListener() {
		camera.setOnClickListener(this);
		btnAlbum.setOnClickListener(this);
		btnNavBack.setOnClickListener(this);
		relShare.setOnClickListener(this);
		ivWeibo.setOnClickListener(this);
		ivSms.setOnClickListener(this);
		ivWx.setOnClickListener(this);
		ivWxFriend.setOnClickListener(this);
		ivQQWeibo.setOnClickListener(this);
		ivMore.setOnClickListener(this);

		// Dispatches on position, so reordering data1 changes which action each row starts.
		list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 1: // 推荐给好友
					showShare();
					break;
				case 2: // 用的不爽，告诉我们
					startActivity(new Intent(getApplicationContext(),
							SoundFeedBackActivity.class));
					break;
				case 3: // 使用指南
					goToGuid();
					break;
				}
			}

		});
		list2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0: // 精彩软件推荐
					goToMoreApp();
					break;
				case 1: // 关于有声照片
					goToAbout();
					break;
				}
			}
		});
	}

	/**
	 * Opens the share panel; tapping the panel or picking an item hides it again.
	 */
	private void showShare() {
		relShare.setVisibility(View.VISIBLE);
	}

	private void goToAbout() {
		Intent i = new Intent();
		i.setClass(getApplicationContext(), AboutActivity.class);
		startActivity(i);
	}

	private void goToMoreApp() {
		Intent i = new Intent();
		i.putExtra("intent_more_app_url_key", "http://www.photoapp.example/android.html");
		i.setClass(getApplicationContext(), MoreAppActivity.class);
		startActivity(i);
	}

	private void goToGuid() {
		startActivity(new Intent(getApplicationContext(), GuidActivity.class));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.camera:
			clickCameraDialog.show();
			break;
		// The album and nav buttons both go through onBackPressed, so they open AlbumActivity
		// rather than simply returning.
		case R.id.btnAlbum:
			onBackPressed();
			break;
		case R.id.btnNavBack:
			onBackPressed();
			break;
		case R.id.relShare:
			// Toggles the panel between shown and hidden on each tap.
			if (relShare.getVisibility() == View.GONE)
				relShare.setVisibility(View.VISIBLE);
			else
				relShare.setVisibility(View.GONE);
			break;
		case R.id.ivWeibo:
		case R.id.ivQQWeibo:
		case R.id.ivWxFriend:
		case R.id.ivWx:
		case R.id.ivSms:
		case R.id.ivMore:
			clickShareItem(v.getId());
			break;
		// Records the choice in CameraActivity.mLocal (false here, true for the album button)
		// before closing this screen.
		case R.id.btnUseCamera:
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
	 * Maps each share icon to a ShareManager call; the two WeChat icons differ only in the boolean
	 * passed. The panel is hidden after any of them.
	 */
	private void clickShareItem(int viewid) {
		switch (viewid) {
		case R.id.ivWeibo:
			ShareManager.getInstance(null).shareToWeibo(this);
			break;
		case R.id.ivQQWeibo:
			ShareManager.getInstance(null).shareToQQspace(this);
			break;
		case R.id.ivWxFriend:
			ShareManager.getInstance(null).shareToWx(this, true);
			break;
		case R.id.ivWx:
			ShareManager.getInstance(null).shareToWx(this, false);
			break;
		case R.id.ivSms:
			ShareManager.getInstance(null).shareToSms(this);
			break;
		case R.id.ivMore:
			ShareManager.getInstance(null).shareToMoreApp(this);
			break;
		}
		relShare.setVisibility(View.GONE);
	}

	/**
	 * Replaces the default back behaviour: it starts AlbumActivity and finishes this one instead
	 * of just popping the stack.
	 */
	@Override
	public void onBackPressed() {
		startActivity(new Intent(getApplicationContext(), AlbumActivity.class));
		finish();
	}

	/**
	 * Row adapter over a fixed string array; the array's length decides how the rows are styled.
	 */
	private class MyListAdapter extends BaseAdapter {

		private String[] array;

		public MyListAdapter(String[] array) {
			this.array = array;
		}

		@Override
		public int getCount() {
			return array.length;
		}

		@Override
		public Object getItem(int position) {
			return array[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A two-item array gets a top and a bottom background. Any other length gets the
		 * switch-styled top on row 0, a bottom background on the last row and plain rectangles
		 * between. With data1's four items, row 0 gets the switch, rows 1 and 2 get rectangles and
		 * row 3 gets the bottom.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.setting_list_item, null,
					false);
			TextView tv = (TextView) view.findViewById(R.id.text);
			tv.setText(array[position]);
			if (array.length == 2) {
				if (position == 0) {
					setBackgroundDrawable(view, R.drawable.list_top_selector);
				} else if (position == array.length - 1) {
					setBackgroundDrawable(view, R.drawable.list_bottom_selector);
				}
			} else if (position == 0) {
				setBackgroundDrawable(view,
						R.drawable.list_top_selector_for_switcher);

				ImageView switcher = (ImageView) view
						.findViewById(R.id.switcher);
				// On the switch row the arrow is hidden and the switch is shown in its place.
				view.findViewById(R.id.arrow).setVisibility(View.GONE);
				switcher.setVisibility(View.VISIBLE);
				initSwitcher(switcher);
			} else if (position == array.length - 1) {
				setBackgroundDrawable(view, R.drawable.list_bottom_selector);
			} else {
				setBackgroundDrawable(view, R.drawable.list_rect_selector);
			}

			return view;
		}

		@SuppressWarnings("deprecation")
		private void setBackgroundDrawable(View view, int resID) {
			view.setBackgroundDrawable(getResources().getDrawable(resID));
		}
	}

	/**
	 * Passes the activity result to ShareManager's static mSsoHandler when it is set, so its
	 * authorizeCallBack receives the result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (ShareManager.mSsoHandler != null) {
			ShareManager.mSsoHandler.authorizeCallBack(requestCode, resultCode,
					data);
		}
	}

	/**
	 * Sets the switch image from the stored flag, which defaults to false when unset.
	 */
	private void initSwitcher(final ImageView iv) {
		boolean switcherOpen = ObjectFactory.application.getBoolean(
				"shared_key_recorder_switcher", false);
		if (switcherOpen)
			iv.setBackgroundResource(R.drawable.auto_on_2x);
		else
			iv.setBackgroundResource(R.drawable.auto_off_2x);

		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the stored value on every tap instead of a captured flag, so the image and
				// the stored flag stay in step even if the row is rebuilt.
				boolean keyState = ObjectFactory.application.getBoolean(
						"shared_key_recorder_switcher", false);
				if (keyState) {
					iv.setBackgroundResource(R.drawable.auto_off_2x);
					ObjectFactory.application.setBoolean(
							"shared_key_recorder_switcher", false);
				} else {
					iv.setBackgroundResource(R.drawable.auto_on_2x);
					ObjectFactory.application.setBoolean(
							"shared_key_recorder_switcher", true);
				}
			}
		});
	}

	/**
	 * Each StatService.onResume is matched by StatService.onPause in onPause.
	 */
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
