/*
 * Stand-in for the WeChat open SDK's SendMessageToWX: its Req carries the message and the scene
 * (0 chat, 1 moments) that IWXAPI.sendReq hands to the WeChat app.
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req {
		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
