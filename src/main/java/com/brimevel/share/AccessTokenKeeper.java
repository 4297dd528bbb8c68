/*
 * Persists the Weibo token string and its expiry time in a private preference file, and rebuilds
 * an Oauth2AccessToken from those two values.
 */
package com.brimevel.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.weibo.sdk.android.Oauth2AccessToken;

/**
 * 保存新浪微博的token及其过期时间
 */
public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "weibo_token";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_EXPIRES_TIME = "expiresTime";

	public static void keepAccessToken(Context context, Oauth2AccessToken token) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString(KEY_TOKEN, token.getToken());
		editor.putLong(KEY_EXPIRES_TIME, token.getExpiresTime());
		// commit writes synchronously, so a readAccessToken that follows sees both values.
		editor.commit();
	}

	/**
	 * 没有保存过时返回一个无效的token
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		Oauth2AccessToken token = new Oauth2AccessToken();
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		token.setToken(pref.getString(KEY_TOKEN, ""));
		// Both values come from the file that keepAccessToken writes. When nothing was saved, the
		// expiry is 0.
		token.setExpiresTime(pref.getLong(KEY_EXPIRES_TIME, 0));
		return token;
	}
}
