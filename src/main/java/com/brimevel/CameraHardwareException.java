package com.brimevel;

/** Thrown when the camera hardware has problems. */
public class CameraHardwareException extends Exception {

	private static final long serialVersionUID = 1L;
	
	/**
	 * The only constructor takes a cause, so every instance carries the underlying failure.
	 */
	public CameraHardwareException(Throwable cause) {
		super(cause);
	}
}
