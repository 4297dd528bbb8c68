/*
 * Wraps one MediaPlayer, prepared synchronously in the constructor, which play, pause, resume and
 * stop drive. A Runnable on the main-thread Handler reposts itself every 100 ms to report the
 * position, and stops once the player is no longer playing. After preparation fails or
 * stopMediaplayer releases the player, every method does nothing and getTimeLength returns 0.
 */
package com.brimevel.tools;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

/**
 * 相册翻页时播放一条录音：播放完告诉 OnPlayOverListener，播放中在主线程把当前位置（毫秒）告诉
 * OnProgressChangedListener
 */
public class PlayAudioRecord {
	private static final int PROGRESS_INTERVAL = 100;// 进度回调间隔，毫秒

	private MediaPlayer mMediaPlayer;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private OnPlayOverListener mOnPlayOverListener;
	private OnProgressChangedListener mOnProgressChangedListener;

	private Runnable mProgressRunnable = new Runnable() {
		@Override
		public void run() {
			// The loop ends on its own when playback pauses or finishes, so that case needs no
			// explicit cancel.
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				if (mOnProgressChangedListener != null)
					mOnProgressChangedListener.onProgressChanged(mMediaPlayer.getCurrentPosition());
				mHandler.postDelayed(this, PROGRESS_INTERVAL);
			}
		}
	};

	public PlayAudioRecord(String path) {
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mHandler.removeCallbacks(mProgressRunnable);
				if (mOnPlayOverListener != null)
					mOnPlayOverListener.onPlayOver();
			}
		});
		try {
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.prepare();
		} catch (IllegalArgumentException | IllegalStateException | IOException e) {
			// 文件打不开时不播放
			e.printStackTrace();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/**
	 * 开始播放
	 */
	public void playAudioRecord() {
		if (mMediaPlayer != null) {
			// MediaPlayer.start resumes after a pause and plays from the beginning after
			// completion, which restartAudioRecord relies on.
			mMediaPlayer.start();
			startProgress();
		}
	}

	/**
	 * 暂停播放
	 */
	public void pauseAudioRecord() {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			mHandler.removeCallbacks(mProgressRunnable);
		}
	}

	/**
	 * 继续播放（播放完后从头播放）
	 */
	public void restartAudioRecord() {
		playAudioRecord();
	}

	/**
	 * 停止播放并释放播放器
	 */
	public void stopMediaplayer() {
		mHandler.removeCallbacks(mProgressRunnable);
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	public boolean isPlaying() {
		return mMediaPlayer != null && mMediaPlayer.isPlaying();
	}

	/**
	 * 录音总时长，毫秒
	 */
	public int getTimeLength() {
		if (mMediaPlayer == null)
			return 0;
		return mMediaPlayer.getDuration();
	}

	private void startProgress() {
		// Removing before posting keeps a single progress loop, so calling play twice does not
		// double the callback rate.
		mHandler.removeCallbacks(mProgressRunnable);
		mHandler.post(mProgressRunnable);
	}

	public void setOnPlayOverListener(OnPlayOverListener listener) {
		mOnPlayOverListener = listener;
	}

	public void setOnProgressChangedListener(OnProgressChangedListener listener) {
		mOnProgressChangedListener = listener;
	}

	public interface OnPlayOverListener {
		void onPlayOver();
	}

	public interface OnProgressChangedListener {
		void onProgressChanged(int position);
	}
}
