package com.brimevel.net;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * GET 请求，返回服务器回复的内容
 */
public class HttpGetRequest {
	private static final int REQUEST_TIMEOUT = 30 * 1000;// 设置请求超时30秒
	private static final int SO_TIMEOUT = 30 * 1000; // 设置等待数据超时30秒

	/**
	 * @return 回复的内容，请求失败时为 ""
	 */
	public static String sendRequest(String url) {
		String result = "";
		try {
			BasicHttpParams hp = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(hp, REQUEST_TIMEOUT);
			HttpConnectionParams.setSoTimeout(hp, SO_TIMEOUT);
			HttpClient httpClient = new DefaultHttpClient(hp);
			HttpGet httpGet = new HttpGet(url);
			HttpResponse response = httpClient.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(response.getEntity(), "UTF-8");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
}
