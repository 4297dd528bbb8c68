/*
 * Stand-in for the Tencent QQ open SDK's TencentOpenAPI: no network; it answers from its inputs.
 * openid: success with an OpenId derived from a non-empty token, else failure.
 * addShare: success when token and openid are given, else failure.
 */
package com.tencent.tauth;

import android.os.Bundle;

import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.http.Callback;

import java.util.UUID;

public class TencentOpenAPI {

	public static void openid(String accessToken, Callback callback) {
		if (accessToken != null && accessToken.length() > 0) {
			// The same token always gives the same 32-hex-digit id here, where the QQ SDK gets the
			// openid from Tencent's server.
			String id = UUID.nameUUIDFromBytes(accessToken.getBytes()).toString().replace("-", "");
			callback.onSuccess(new OpenId(id));
		} else {
			callback.onFail(-1, "access token is empty");
		}
	}

	public static void addShare(String accessToken, String appId, String openId, Bundle bundle,
			Callback callback) {
		if (accessToken != null && accessToken.length() > 0 && openId != null
				&& openId.length() > 0) {
			callback.onSuccess(bundle);
		} else {
			callback.onFail(-1, "access token or openid is empty");
		}
	}
}
