/*
 * Stand-in for the Sina Weibo SDK's SsoHandler (single sign-on through the Weibo app): no network.
 * authorize starts the Weibo app's (com.sina.weibo) login for a result, or reports a
 * WeiboException when that app is not installed; authorizeCallBack gives an OK result's extras
 * (access_token, expires_in) to onComplete and a cancel to onCancel.
 */
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboException;

public class SsoHandler {
	public static final String WEIBO_PACKAGE = "com.sina.weibo";
	public static final String ACTION_LOGIN = "com.sina.weibo.action.LOGIN";
	public static final int REQUEST_CODE_SSO = 3001;

	private Activity mActivity;
	private Weibo mWeibo;
	private WeiboAuthListener mAuthListener;

	public SsoHandler(Activity activity, Weibo weibo) {
		mActivity = activity;
		mWeibo = weibo;
	}

	public void authorize(WeiboAuthListener listener) {
		mAuthListener = listener;
		try {
			mActivity.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			// Unlike the Weibo SDK, which falls back to its web login dialog when the Weibo app is
			// missing, this stub only reports a WeiboException.
			listener.onWeiboException(new WeiboException("Weibo app is not installed"));
			return;
		}
		Intent intent = new Intent(ACTION_LOGIN);
		intent.setPackage(WEIBO_PACKAGE);
		intent.putExtra("appKey", mWeibo.appKey);
		intent.putExtra("redirectUri", mWeibo.redirectUrl);
		mActivity.startActivityForResult(intent, REQUEST_CODE_SSO);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE_SSO) {
			return;
		}
		if (resultCode == Activity.RESULT_OK) {
			mAuthListener.onComplete(data.getExtras());
		} else if (resultCode == Activity.RESULT_CANCELED) {
			mAuthListener.onCancel();
		}
	}
}
