/*
 * Acts as a short-lived bridge that runs one action chosen by the int extra BRIDGE_INTENT_NAME,
 * returns a result code to the activity that started it, and then finishes. The action is one of
 * these: open a gallery picker, confirm exit, upload the current photo before sharing, or share
 * CameraActivity.mPhotoInfoBean through ShareManager. Gallery and share results come back through
 * onActivityResult, which passes them on and also hands every result to the Weibo SSO handler.
 */
package com.brimevel.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.brimevel.CameraActivity;
import com.brimevel.R;
import com.brimevel.bean.PhotoInfoBean;
import com.brimevel.net.HttpMultipartPost;
import com.brimevel.share.ShareManager;
import com.brimevel.tools.Utils;

public class BridgeActivity extends Activity {

	/**
	 * The FLAG_ and CLICK_ values select the action in onCreate. The RESULT_ values, along with
	 * the CLICK_ codes themselves, are the result codes returned to the caller.
	 */
	public static final int FLAG_CHOOSE_PIC = 0;
	public static final int FLAG_EXIT = 1;
	public static final String BRIDGE_INTENT_NAME = "bridge_intent_name";

	public static final int RESULT_CHOOSE_PIC_OK = 2;
	public static final int RESULT_EXIT_OK = 3;
	public static final int RESULT_SHARE = 5;
	public static final int FLAG_SHARE_WEIBO = 6;
	public static final int CLICK_SMS = 8;
	public static final int CLICK_WX = 9;
	public static final int CLICK_WX_FRIEND = 10;
	public static final int CLICK_MORE = 11;
	public static final int FLAG_SHARE_WX = 12;
	public static final int FLAG_SHARE_WX_FRIEND = 13;
	public static final int FLAG_SHARE_MORE = 14;
	public static final int CLICK_QQSPACE = 15;
	public static final int FLAG_SHARE_QQSPACE = 16;
	public static final int CLICK_WEIBO = 7;
	/**
	 * -1 is the fallback when the extra is absent. It matches no case, so onCreate then runs no
	 * action.
	 */
	private int flag = -1;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bridge);

		flag = getIntent().getIntExtra(BRIDGE_INTENT_NAME, flag);
		switch (flag) {
		case FLAG_CHOOSE_PIC:
			// 打开图库
			handleInsertPictureOptions();
			break;
		case FLAG_EXIT:
			quitApp();
			break;
		// These CLICK_ codes upload the photo first. On success upLoadFile returns the same code
		// as the result, so CLICK_WX comes back as 9.
		case CLICK_WEIBO:
		case CLICK_SMS:
		case CLICK_WX:
		case CLICK_WX_FRIEND:
		case CLICK_MORE:
		case CLICK_QQSPACE:
			// The dialog is only built here and is shown by the upload-start callback. Because it
			// is not cancelable, the user cannot dismiss it while the upload runs.
			pd = new ProgressDialog(this);
			pd.setCancelable(false);
			pd.setMessage("努力为您加载中...");

			upLoadFile(CameraActivity.mPhotoInfoBean);
			break;
		case FLAG_SHARE_WEIBO:
			shareToWeibo();
			break;
		case FLAG_SHARE_WX:
			shareToWX();
			break;
		case FLAG_SHARE_WX_FRIEND:
			shareTOWXFriend();
			break;
		case FLAG_SHARE_MORE:
			shareMore();
			break;
		case FLAG_SHARE_QQSPACE:
			shareQQSpace();
			break;
		}
	}

	/**
	 * All five share helpers pass the same shared bean to ShareManager and differ only in the
	 * target. For shareToWx, false is used for FLAG_SHARE_WX and true for FLAG_SHARE_WX_FRIEND.
	 */
	private void shareToWeibo() {
		ShareManager.getInstance(CameraActivity.mPhotoInfoBean).shareToWeibo(this);
	}

	private void shareToWX() {
		ShareManager.getInstance(CameraActivity.mPhotoInfoBean).shareToWx(this, false);
	}

	private void shareTOWXFriend() {
		ShareManager.getInstance(CameraActivity.mPhotoInfoBean).shareToWx(this, true);
	}

	private void shareMore() {
		ShareManager.getInstance(CameraActivity.mPhotoInfoBean).shareToMoreApp(this);
	}
	
	private void shareQQSpace()
	{
		ShareManager.getInstance(CameraActivity.mPhotoInfoBean).shareToQQspace(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code, including the gallery pick started
		// with FLAG_CHOOSE_PIC, is reported as RESULT_CHOOSE_PIC_OK. A cancelled result sets
		// nothing.
		if (requestCode == RESULT_SHARE) {
			if (RESULT_OK == resultCode) {
				setResult(RESULT_SHARE, data);
			}
		} else {
			if (RESULT_OK == resultCode) {
				setResult(RESULT_CHOOSE_PIC_OK, data);
			}
		}
		//weibo sso authorize call back
		if (ShareManager.mSsoHandler!=null) {
			ShareManager.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		// The bridge finishes after any result, including a cancelled one.
		finish();

	}

	protected void handleInsertPictureOptions() {
		final Intent intentGallery = new Intent();
		intentGallery.setAction(Intent.ACTION_GET_CONTENT);
		intentGallery.setType("image/*");
		// If no app can handle the image intent, nothing is started and no result is set.
		if (Utils.isIntentAvailable(this, intentGallery)) {
			startActivityForResult(
					Intent.createChooser(intentGallery, getResources().getText(R.string.app_name)),
					FLAG_CHOOSE_PIC);
		}
	}

	/**
	 * Only the exit button returns RESULT_EXIT_OK. The back button and cancelling the dialog both
	 * finish without setResult, so the caller receives RESULT_CANCELED.
	 */
	public void quitApp() {
		new AlertDialog.Builder(this).setTitle(R.string.tips)
				.setMessage(getString(R.string.exittips))
				.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						setResult(RESULT_EXIT_OK);
						finish();
					}

				}).setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}

				}).create().show();
	}

	public void upLoadFile(PhotoInfoBean photoInfoBean) {
		HttpMultipartPost hmp = new HttpMultipartPost(getApplicationContext(), false,photoInfoBean);
		hmp.setOnUploadStartListener(new HttpMultipartPost.OnUploadStartListener() {
            @Override
            public void onUploadStart() {
                pd.show();
            }
        });

        hmp.setOnUploadEndListener(new HttpMultipartPost.OnUploadEndListener() {

            @Override
            public void onUploadEnd(String result) {
                pd.dismiss();
                // Any non-empty response counts as success and sets the click flag as the result
                // code, with no data Intent. A null or empty response shows a toast and sets no
                // result.
                if(result!=null && result.length()>0)
                {
                	setResult(flag);
                }else {
					Toast.makeText(BridgeActivity.this, "获取分享信息失败，请重试、或检查网络!", Toast.LENGTH_LONG).show();
				}
                finish();
            }
        });
        hmp.execute();
	}
}
