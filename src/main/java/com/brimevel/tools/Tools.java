/*
 * Two small lookups: the telephony device id, and a MIME type chosen from a file's extension.
 */
package com.brimevel.tools;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.Locale;

public class Tools {
	/**
	 * 得到手机的设备号
	 */
	public static String getIMEI(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Needs the READ_PHONE_STATE permission; without it the call throws SecurityException.
		return tm.getDeviceId();
	}

	/**
	 * 根据文件扩展名得到 MIME 类型
	 */
	public static String getMIMEType(File f) {
		String name = f.getName();
		// A name without a dot gives index 0, so the whole name is compared. "IMG.JPG" lowercases
		// to "jpg" and maps to image/jpeg.
		String end = name.substring(name.lastIndexOf(".") + 1).toLowerCase(Locale.US);
		if (end.equals("jpg") || end.equals("jpeg")) {
			return "image/jpeg";
		} else if (end.equals("png")) {
			return "image/png";
		} else if (end.equals("amr")) {
			return "audio/amr";
		} else if (end.equals("mp3")) {
			return "audio/mpeg";
		}
		return "application/octet-stream";
	}
}
