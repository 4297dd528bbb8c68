/*
 * Wraps a url in an HttpGet and runs it through NetCon.execute, which applies the timeouts and
 * handles failures.
 */
package com.brimevel.net;

import com.brimevel.tools.NetCon;

import org.apache.http.client.methods.HttpGet;

/**
 * GET 请求，返回服务器回复的内容
 */
public class HttpGetRequest {

	/**
	 * @return 回复的内容，请求失败时为 ""
	 */
	public static String sendRequest(String url) {
		return NetCon.execute(new HttpGet(url));
	}
}
