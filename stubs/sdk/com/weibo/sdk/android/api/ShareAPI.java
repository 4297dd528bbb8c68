/*
 * Stand-in for the Sina Weibo SDK's status-posting call used by WeiboShareActivity: no network.
 * post answers onComplete (a JSON echo of the posted text and picture) when the token is valid,
 * else onError.
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareAPI {

	public interface Listener {
		void onComplete(String response);

		void onError(WeiboException e);
	}

	private Oauth2AccessToken mAccessToken;

	public ShareAPI(Oauth2AccessToken accessToken) {
		mAccessToken = accessToken;
	}

	/**
	 * @param picPath 图片路径，没有图片时为null
	 */
	public void post(String content, String picPath, Listener listener) {
		if (!mAccessToken.isSessionValid()) {
			listener.onError(new WeiboException("access token is invalid"));
			return;
		}
		try {
			JSONObject obj = new JSONObject();
			obj.put("text", content);
			if (picPath != null) {
				obj.put("pic", picPath);
			}
			listener.onComplete(obj.toString());
		} catch (JSONException e) {
			listener.onError(new WeiboException(e.getMessage()));
		}
	}
}
