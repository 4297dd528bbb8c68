/*
 * A self-reposting Runnable drives the show. setDataSource cancels any pending round and runs one
 * at once. Each round asks the data source for the next path, recycles the old bitmap, decodes the
 * new one and invalidates. onDraw then scales the current bitmap to cover the view.
 */
package com.brimevel.slideshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * 幻灯片: shows the given photos one at a time, scaled to fill the view (centred, the overflow
 * cut off), and every few seconds changes to the photo the data source picks. Nothing is drawn
 * without photos.
 */
public class Slideshow extends View {

	/** 每张照片停留的毫秒数 */
	private static final int SLIDE_DELAY = 3000;

	private ArrayList<String> mData = new ArrayList<String>();
	private RandomDataSource mDataSource;
	private String mCurrentPath;
	private Bitmap mBitmap;
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	/**
	 * Shows the next photo and comes back after SLIDE_DELAY. Posted through the view, so while
	 * the view is detached the next round waits until it is attached again.
	 */
	private final Runnable mNextSlide = new Runnable() {
		@Override
		public void run() {
			showNext();
			postDelayed(this, SLIDE_DELAY);
		}
	};

	public Slideshow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Keeps the caller's list of photo paths itself. */
	public void setData(ArrayList<String> data) {
		// setData does not restart the show; the next round picks from the new list.
		mData = data;
	}

	/** Sets the source that picks each next photo and (re)starts the show with its first pick. */
	public void setDataSource(RandomDataSource dataSource) {
		mDataSource = dataSource;
		// Removing the pending round first keeps a single loop running, so repeated calls do not
		// speed up the changes.
		removeCallbacks(mNextSlide);
		mNextSlide.run();
	}

	private void showNext() {
		String path = mDataSource.nextPath(mData, mCurrentPath);
		// 只有一张照片时保持不变
		if (path != null && path.equals(mCurrentPath) && mBitmap != null) {
			return;
		}
		mCurrentPath = path;
		// The old bitmap is recycled before the new one is decoded, so the two are not held at
		// once. A failed decode leaves mBitmap null, and the next round tries again even for the
		// same path.
		if (mBitmap != null) {
			mBitmap.recycle();
		}
		mBitmap = path == null ? null : decode(path);
		invalidate();
	}

	/**
	 * Decodes the photo sampled down by powers of two while both sides stay at least the screen
	 * width (the slideshow is never wider than the screen, nor taller than 300dp).
	 */
	private Bitmap decode(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int min = getResources().getDisplayMetrics().widthPixels;
		int sample = 1;
		// Example: screen width 720 and a 3264x2448 photo give 1632x1224 at sample 2. Sample 4
		// would give 816x612, and 612 is below 720, so sample stays 2. When the bounds cannot be
		// read, outWidth is -1, the loop does not run and sample is 1.
		while (opts.outWidth / (sample * 2) >= min && opts.outHeight / (sample * 2) >= min) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap == null) {
			return;
		}
		// 等比缩放到铺满视图，居中，多出的部分裁掉
		int bw = mBitmap.getWidth();
		int bh = mBitmap.getHeight();
		// The larger ratio makes both sides cover the view. A 1632x1224 bitmap in a 720x400 view
		// scales by about 0.441 to 720x540 and is shifted up by 70.
		float scale = Math.max((float) getWidth() / bw, (float) getHeight() / bh);
		// Saving and restoring the canvas keeps the translate and scale from carrying into later
		// drawing.
		int saveCount = canvas.save();
		canvas.translate((getWidth() - bw * scale) / 2, (getHeight() - bh * scale) / 2);
		canvas.scale(scale, scale);
		canvas.drawBitmap(mBitmap, 0, 0, mPaint);
		canvas.restoreToCount(saveCount);
	}
}
