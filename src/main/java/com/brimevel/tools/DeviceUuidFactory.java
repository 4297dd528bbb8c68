/*
 * Resolves the device UUID once in the constructor. It prefers the stored value, and otherwise
 * derives a new one and stores it; getDeviceUuid only returns the result.
 */
package com.brimevel.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * 设备唯一标识：第一次生成后保存在 SharedPreferences 中，以后每次启动都读回同一个值
 */
public class DeviceUuidFactory {
	private static final String PREFS_FILE = "device_id";
	private static final String PREFS_DEVICE_ID = "device_id";

	private UUID uuid;

	public DeviceUuidFactory(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		String id = prefs.getString(PREFS_DEVICE_ID, null);
		if (id != null) {
			// A stored string that is not a UUID makes fromString throw IllegalArgumentException.
			uuid = UUID.fromString(id);
		} else {
			// 有 ANDROID_ID 时由它得出，否则随机生成
			String androidId = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			if (androidId != null) {
				// nameUUIDFromBytes is deterministic, so after the preferences are cleared the
				// same ANDROID_ID yields the same UUID again. Only the random fallback changes.
				uuid = UUID.nameUUIDFromBytes(androidId.getBytes(Charset.forName("UTF-8")));
			} else {
				uuid = UUID.randomUUID();
			}
			prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
		}
	}

	public UUID getDeviceUuid() {
		return uuid;
	}
}
