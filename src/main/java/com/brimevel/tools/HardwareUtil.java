/*
 * Fills a new DisplayMetrics from the window manager's default display, giving the caller the size
 * in pixels and the density.
 */
package com.brimevel.tools;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class HardwareUtil {
	/**
	 * 得到屏幕的宽高和密度
	 */
	public static DisplayMetrics getDeviceDisplayMetrics(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		return dm;
	}
}
