/*
 * Stand-in for the WeChat open SDK's WXMediaMessage: the message fields ShareManager sets.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public String title;
	public String description;
	public byte[] thumbData;
	public WXWebpageObject mediaObject;
}
