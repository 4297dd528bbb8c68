/*
 * Stand-in for the WeChat open SDK's WXWebpageObject: the shared web page's url.
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {
	public String webpageUrl;
}
