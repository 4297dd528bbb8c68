/*
 * Stand-in for the WeChat open SDK's IWXAPI: no network. It asks the package manager whether the
 * WeChat app (com.tencent.mm) is installed and hands a share request to that app as an Intent.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class IWXAPI {
	public static final String WX_PACKAGE = "com.tencent.mm";

	private Context context;
	private String appId;

	IWXAPI(Context context, String appId) {
		this.context = context;
		this.appId = appId;
	}

	public boolean registerApp(String appId) {
		this.appId = appId;
		return true;
	}

	public boolean isWXAppInstalled() {
		try {
			context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** 已安装即视为支持 */
	public boolean isWXAppSupportAPI() {
		return isWXAppInstalled();
	}

	/** 把消息的标题、描述、网页地址、缩略图和场景交给微信 */
	public boolean sendReq(SendMessageToWX.Req req) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage(WX_PACKAGE);
		intent.setType("text/plain");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("appId", appId);
		intent.putExtra("transaction", req.transaction);
		intent.putExtra("scene", req.scene);
		intent.putExtra(Intent.EXTRA_TITLE, req.message.title);
		intent.putExtra(Intent.EXTRA_TEXT, req.message.description);
		intent.putExtra("webpageUrl", req.message.mediaObject.webpageUrl);
		intent.putExtra("thumbData", req.message.thumbData);
		context.startActivity(intent);
		// Returns true without checking the request, unlike the WeChat SDK, which returns false
		// when a request fails its argument checks.
		return true;
	}
}
