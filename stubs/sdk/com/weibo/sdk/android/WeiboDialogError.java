/*
 * Stand-in for the Sina Weibo SDK's WeiboDialogError: a login dialog's error (only its type is
 * used by the app).
 */
package com.weibo.sdk.android;

public class WeiboDialogError extends Exception {

	public WeiboDialogError(String message) {
		super(message);
	}
}
