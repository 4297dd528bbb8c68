/*
 * Stand-in for the Baidu mobile statistics SDK's StatService: no network, nothing is counted.
 * The app calls it from its activities' onResume/onPause only.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
