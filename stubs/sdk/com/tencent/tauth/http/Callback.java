/*
 * Stand-in for the Tencent QQ open SDK's Callback: the answer of a TencentOpenAPI call.
 */
package com.tencent.tauth.http;

public interface Callback {

	void onSuccess(Object obj);

	void onFail(int ret, String msg);
}
