/*
 * Keeps a single lazily created holder that owns the Camera opened through it. open and
 * openFaceCameraDevice store the device, and release frees it and forgets it. All three are
 * synchronized on the holder, so opening and releasing from different threads cannot interleave.
 */
package com.brimevel;

import android.hardware.Camera;

/**
 * Holds the one open camera device, so that it is opened and released in one place.
 */
public class CameraHolder {

	private static CameraHolder sHolder;

	private Camera mCameraDevice;

	public static synchronized CameraHolder instance() {
		if (sHolder == null) {
			sHolder = new CameraHolder();
		}
		return sHolder;
	}

	private CameraHolder() {
	}

	/**
	 * Opens the back camera.
	 * 
	 * @throws CameraHardwareException
	 *             when the camera cannot be opened
	 */
	public synchronized Camera open() throws CameraHardwareException {
		try {
			// Camera.open() returns null when there is no back-facing camera. A failure to connect
			// comes as a RuntimeException, which is rewrapped as the checked
			// CameraHardwareException.
			mCameraDevice = Camera.open();
		} catch (RuntimeException e) {
			throw new CameraHardwareException(e);
		}
		return mCameraDevice;
	}

	/**
	 * Opens the first front-facing camera, or returns null when there is none.
	 */
	public synchronized Camera openFaceCameraDevice() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				mCameraDevice = Camera.open(i);
				return mCameraDevice;
			}
		}
		return null;
	}

	/**
	 * Releases the open camera, if any.
	 */
	public synchronized void release() {
		if (mCameraDevice != null) {
			mCameraDevice.release();
			mCameraDevice = null;
		}
	}
}
