/*
 * setDegree stores the angle and invalidates the view. The next onDraw rotates the canvas about
 * the view's centre, lets ImageView draw the content, then undoes the rotation.
 */
package com.brimevel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose content is drawn turned clockwise by the degree given to setDegree; the
 * background is not turned.
 */
public class RotateImageView extends ImageView {

	private int mDegree = 0;

	public RotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDegree(int degree) {
		mDegree = degree;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 绕视图中心旋转后再画内容
		int saveCount = canvas.save();
		canvas.rotate(mDegree, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		// Restoring to the saved count removes the rotation, so nothing drawn after onDraw is
		// turned.
		canvas.restoreToCount(saveCount);
	}
}
