/*
 * Thin wrappers over android.util.Log that print only when BuildConfig.DEBUG is true. The
 * one-argument forms use the shared tag.
 */
package com.brimevel.tools;

import android.util.Log;

import com.brimevel.BuildConfig;

/**
 * 日志工具，只在 BuildConfig.DEBUG 时输出
 */
public class LogUtils {
	private static final String TAG = "yszp";

	/**
	 * In release builds the caller still builds the message string; only the Log call is skipped.
	 */
	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG)
			Log.d(tag, msg);
	}

	public static void i(String msg) {
		if (BuildConfig.DEBUG)
			Log.i(TAG, msg);
	}

	public static void w(String msg) {
		if (BuildConfig.DEBUG)
			Log.w(TAG, msg);
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		if (BuildConfig.DEBUG)
			Log.e(tag, msg);
	}
}
