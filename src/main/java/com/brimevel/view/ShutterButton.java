/*
 * Extends RotateImageView so the shutter can be turned like the other icons. It turns the view's
 * pressed state and its clicks into calls on one listener. mOldPressed holds the last state
 * reported, so each press and each release is passed on exactly once.
 */
package com.brimevel.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The shutter: reports press and release as focus changes and each click to its
 * OnShutterButtonListener. An OnClickListener set on it still runs on a click.
 */
public class ShutterButton extends RotateImageView {

	public interface OnShutterButtonListener {
		/** Called with true when the button is pressed and with false when it is released. */
		void onShutterButtonFocus(ShutterButton b, boolean pressed);

		void onShutterButtonClick(ShutterButton b);
	}

	private OnShutterButtonListener mListener;
	/**
	 * Starts false, which matches a button that is not pressed when it is created.
	 */
	private boolean mOldPressed;

	public ShutterButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only one listener is kept: a new call replaces the old one, and null stops the reports.
	 */
	public void setOnShutterButtonListener(OnShutterButtonListener listener) {
		mListener = listener;
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Only a change of the pressed state is reported. On a touch the platform delivers the
		// click before it clears the pressed state, so the release comes after the click.
		final boolean pressed = isPressed();
		if (pressed != mOldPressed) {
			mOldPressed = pressed;
			if (mListener != null) {
				mListener.onShutterButtonFocus(this, pressed);
			}
		}
	}

	@Override
	public boolean performClick() {
		// The normal click handling runs first. An OnClickListener therefore sees the click before
		// onShutterButtonClick, and the return value comes only from that handling.
		boolean result = super.performClick();
		if (mListener != null) {
			mListener.onShutterButtonClick(this);
		}
		return result;
	}
}
