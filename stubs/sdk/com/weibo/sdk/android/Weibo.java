/*
 * Stand-in for the Sina Weibo SDK's Weibo entry class: no network. It holds the app key and
 * redirect url the app was given, and the isWifi flag the app sets before sharing.
 * (The first commit's R.java in this package is the app's own resource list, not part of this
 * stand-in.)
 */
package com.weibo.sdk.android;

public class Weibo {
	private static Weibo mWeiboInstance;

	public static boolean isWifi = false;

	public String appKey;
	public String redirectUrl;

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (mWeiboInstance == null) {
			mWeiboInstance = new Weibo();
		}
		mWeiboInstance.appKey = appKey;
		mWeiboInstance.redirectUrl = redirectUrl;
		return mWeiboInstance;
	}
}
