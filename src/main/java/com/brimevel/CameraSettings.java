/*
 * Static helpers for camera preferences. upgradePreferences stamps the stored version,
 * setCameraPictureSize checks a "WxH" string against the supported sizes before applying it, and
 * initialCameraPictureSize hands off to CameraActivity for the stored default.
 */
package com.brimevel;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;

import java.util.List;

/**
 * Camera preference helpers: the stored preference version and the picture size.
 */
public class CameraSettings {

	private static final String KEY_VERSION = "pref_version_key";
	private static final int CURRENT_VERSION = 1;

	/**
	 * Brings the stored camera preferences to the current version. There is no older version to
	 * convert yet, so only the version number is stored.
	 */
	public static void upgradePreferences(SharedPreferences pref) {
		// A missing key reads as 0, so a fresh preference file always gets the version written.
		if (pref.getInt(KEY_VERSION, 0) == CURRENT_VERSION) {
			return;
		}
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(KEY_VERSION, CURRENT_VERSION);
		editor.commit();
	}

	/**
	 * Sets the picture size given as "WxH" (e.g. "1280x720") when the camera supports it.
	 * 
	 * @return true when the size is supported and has been set
	 */
	public static boolean setCameraPictureSize(String candidate, List<Camera.Size> supported,
			Camera.Parameters parameters) {
		// The candidate must contain an 'x' with integers on both sides, or substring or parseInt
		// throws. For "1280x720", index is 4, width is 1280 and height is 720.
		int index = candidate.indexOf('x');
		int width = Integer.parseInt(candidate.substring(0, index));
		int height = Integer.parseInt(candidate.substring(index + 1));
		for (Camera.Size size : supported) {
			if (size.width == width && size.height == height) {
				// Parameters change only on an exact match, so a false return leaves the previous
				// picture size in place.
				parameters.setPictureSize(width, height);
				return true;
			}
		}
		return false;
	}

	/**
	 * Stores the first supported size of R.array.pref_camera_picturesize_entryvalues; the front
	 * and back cameras use the same list.
	 */
	public static void initialCameraPictureSize(Context context, Camera.Parameters parameters,
			boolean front) {
		CameraActivity.initialCameraPictureSize(context, parameters);
	}
}
