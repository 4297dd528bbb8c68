/*
 * Stand-in for the Sina Weibo SDK's Oauth2AccessToken: no network. A token with its expiry time
 * (milliseconds); it is valid while the token is non-empty and the expiry lies ahead.
 */
package com.weibo.sdk.android;

public class Oauth2AccessToken {
	private String mAccessToken = "";
	private long mExpiresTime = 0;

	public Oauth2AccessToken() {
	}

	/**
	 * @param expiresIn 有效期，单位秒
	 */
	public Oauth2AccessToken(String accessToken, String expiresIn) {
		mAccessToken = accessToken;
		if (expiresIn != null && expiresIn.length() > 0) {
			mExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		}
	}

	public boolean isSessionValid() {
		return mAccessToken != null && mAccessToken.length() > 0
				&& System.currentTimeMillis() < mExpiresTime;
	}

	public String getToken() {
		return mAccessToken;
	}

	public void setToken(String token) {
		mAccessToken = token;
	}

	public long getExpiresTime() {
		return mExpiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		mExpiresTime = expiresTime;
	}
}
