/*
 * Stand-in for the Tencent QQ open SDK's OpenId bean: the user's openid that TencentOpenAPI.openid
 * answers with.
 */
package com.tencent.tauth.bean;

public class OpenId {
	private String openId;

	public OpenId(String openId) {
		this.openId = openId;
	}

	public String getOpenId() {
		return openId;
	}
}
