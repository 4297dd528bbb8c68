/*
 * Every request goes through execute, which builds a new client with 30-second connect and read
 * timeouts, sends the request and returns the body only for HTTP 200. postJson wraps a JSON string
 * as the UTF-8 body. postYouPaiToken builds that JSON from the device's imei and version name.
 */
package com.brimevel.tools;

import com.brimevel.ObjectFactory;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向服务器 POST JSON，返回服务器的回复；请求失败时返回空字符串
 */
public class NetCon {
	private static final int REQUEST_TIMEOUT = 30 * 1000;// 设置请求超时30秒
	private static final int SO_TIMEOUT = 30 * 1000; // 设置等待数据超时30秒

	/**
	 * 以请求体 POST 一段 JSON
	 * 
	 * @return 服务器回复的内容，失败时为 ""
	 */
	public static String postJson(String url, String json) {
		HttpPost httpPost = new HttpPost(url);
		StringEntity entity = new StringEntity(json, "UTF-8");
		entity.setContentType("application/json; charset=UTF-8");
		httpPost.setEntity(entity);
		return execute(httpPost);
	}

	/**
	 * 发出请求
	 * 
	 * @return 服务器回复的内容，失败时为 ""
	 */
	public static String execute(HttpUriRequest request) {
		String result = "";
		try {
			BasicHttpParams hp = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(hp, REQUEST_TIMEOUT);
			HttpConnectionParams.setSoTimeout(hp, SO_TIMEOUT);
			HttpClient httpClient = new DefaultHttpClient(hp);
			HttpResponse response = httpClient.execute(request);
			// Any status other than 200 returns the same empty result as a network failure, so
			// callers cannot tell the two apart.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(response.getEntity(), "UTF-8");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 向上传服务器申请本机（imei）的上传权限：回复中 self 为 0 时 message 给出第三方上传的参数，否则自家上传
	 * 
	 * @return 服务器回复的内容，失败时为 ""
	 */
	public static String postYouPaiToken(String url) {
		try {
			JSONObject json = new JSONObject();
			json.put("imei", ObjectFactory.application.imei);
			json.put("version", Utils.getVersionName(ObjectFactory.application));
			json.put("source", "1");
			return postJson(url, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
}
