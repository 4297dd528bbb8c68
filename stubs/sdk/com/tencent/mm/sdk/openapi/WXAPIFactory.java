/*
 * Stand-in for the WeChat open SDK's WXAPIFactory: no network; it gives an IWXAPI that talks to
 * the WeChat app (package com.tencent.mm) through Intents.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		// checkSignature is ignored here, unlike the WeChat SDK, which uses it to check the WeChat
		// app's signature.
		return new IWXAPI(context, appId);
	}
}
