/*
 * Records audio to a file with MediaRecorder on the thread that runs this object, sending an
 * elapsed-second count to a Handler each second, and plays the file back with a MediaPlayer while
 * a second thread sends progress messages every 50 ms. run() calls startAudioRecord, which sets up
 * the name, directory, file and recorder and starts it, then ticks until stopAudioRecord clears
 * mIsRecording. Both threads wait on this object's monitor through waitLogicRunnable, and
 * notifyLogicRunnable releases them. The directory name, date, file name and directory are static,
 * so every instance shares them.
 */
package com.brimevel;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import com.brimevel.tools.Constants;
import com.brimevel.tools.LogUtils;
import com.brimevel.tools.Utils;

import java.io.File;
import java.io.IOException;

public class AudioRecordRunnable implements Runnable{
	private MediaRecorder mMediaRecorder;
	private static String mFileName              = "sound.amr";
	private static String mFileDir               = null;
	private static String mdbTimeandDate         = null;
	private static String mFileNameAudio         = null;
	private static File mDir                     = null;
	/**
	 * Cleared only by stopAudioRecord, which ends the tick loop in run; volatile so the looping
	 * thread sees the change.
	 */
	private volatile boolean mIsRecording        = true;
	private File mRecAudioFile; 
	private Handler mHandlerTime                 = null;
	/**
	 * Seconds recorded; -1 before a start, so the first tick sends 0 and tick 301 sends 300.
	 */
	private int mTotalSecond                     = 0;
	private android.media.MediaPlayer mMediaplayer = null;
	private Handler mHandlerTimeCha              = null;
	private int mPlaySecond                      = 0;
	private int mCount                           = 0;
	private int mCountProgress                   = 0;
	private int mPlayTotalSecond                 = 0;
	/**
	 * Loop condition of the playback progress thread; cleared by closeWaitRunnable and on
	 * completion.
	 */
	private boolean mIsPlayState                 = true;
	/**
	 * 1 makes startAudioRecord create a new name; any other value keeps the static name already
	 * set.
	 */
	private int mCurType;
	private FinishPlayAudioRecordListener mFparl = null;
	private StartInitAudioRecordListener mSiarl  = null;
	
	public AudioRecordRunnable() {}
	
	public AudioRecordRunnable(Handler pHandlerTime,int pCurType) {
		mHandlerTime   = pHandlerTime;
		mTotalSecond   = 0;
		mCurType       = pCurType;
	}
	
	@Override
	public void run() {
		// An IOException during setup is caught inside startAudioRecord, so the tick loop still
		// runs.
		startAudioRecord();
		LogUtils.d("onResume111");
		try {
			while(mIsRecording){
				sendRecordMeaage();
				Thread.sleep(1000);
				// Equality with 300 fires only on the tick where the counter reaches it. The
				// recorder is then reset and this thread blocks until resetAudioRecord restarts the
				// counter or stopAudioRecord ends the recording; playback's notifyAll wakes it too.
				if(isFiveMin()){
					LogUtils.d("wait中...."+mTotalSecond);
					// releaseAudioRecord locks the same monitor, so this reset and its
					// reset-and-release don't interleave.
					synchronized (this) {
						if(mMediaRecorder != null)
							mMediaRecorder.reset();
						// Both conditions are re-tested after each wake, so a playback notify that
						// changes neither puts the thread back to waiting.
						while(mIsRecording && isFiveMin())
							waitLogicRunnable();
					}
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 开启录音
	 */
	public void startAudioRecord(){
		try {
			// Order matters: initAudioRecordFile needs the name from initFileNameNew and calls
			// mSiarl, which must already be set; the recorder is built before it is configured and
			// started.
			initTotalSecond();
			initFileNameNew();
			initAudioRecordFile();
			initMediaRecorder();
			initStartAudioRecord();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 重新开始录音
	 */
	public void reStartAudioRecord(){
			resetAudioRecord();
	}
	/**
	 * 停止录音
	 */
	public void stopAudioRecord(){
		// The flag is cleared before the notify, so a thread woken from the 300 s wait finds its
		// loop conditions false and returns.
		mIsRecording = false;
		releaseAudioRecord();
		notifyLogicRunnable();
	}
	/**
	 * 删除当前录音
	 */
	public void deleteCurAudioRecord(){
		LogUtils.d("mRecAudioFile= "+mRecAudioFile);
		LogUtils.d("mFileDir= "+Constants.YSZP_ROOT_PATH+mFileDir);
		// Removes the whole directory of the current static mFileDir, recording included.
		Utils.deleteDir(new File(Constants.YSZP_ROOT_PATH+mFileDir));
	}
	/**
	 * 删除当前录音文件并重新创建录音文件对象
	 */
	private void deleteOnlyFile(){
		Utils.deleteImage(Constants.YSZP_ROOT_PATH+mFileDir);
		LogUtils.d("重录创建amr文件: " + mDir.getAbsolutePath() + "  名字："+mFileNameAudio); 
		// Keeps the same directory and name; mDir must already be set by initAudioRecordFile or
		// initDir.
		mRecAudioFile   = new File(mDir.getAbsoluteFile(), mFileNameAudio);
	}
	/** 
	 * 退出当前录音界面并删除
	 */
	public void quitCurScreen(){
		deleteCurAudioRecord();
		// releaseAudioRecord sets the recorder to null, so a stopped recording is not stopped
		// twice.
		if(!isStopMeidaRecorder()){
			stopAudioRecord();
		}
	}
	/**
	 * 移除当前录音并开始录
	 */
	public void resetAudioRecord(){
		// The counter goes to -1 before the notify, so the thread waiting at 300 s wakes, finds
		// isFiveMin false and resumes ticking. The recorder must not be released yet, since
		// mMediaRecorder.reset() has no null check.
		deleteOnlyFile();
		initTotalSecond();
		notifyLogicRunnable();
		mMediaRecorder.reset();
		initFileName();
		initDir();
		mRecAudioFile   = new File(mDir.getAbsoluteFile(), mFileNameAudio);
		initStartAudioRecord();
	}
	/**
	 * Like resetAudioRecord but records again into the same directory and file name.
	 */
	public void resetAudioRecordN(){
		deleteOnlyFile();
		initTotalSecond();
		notifyLogicRunnable();
		mMediaRecorder.reset();
		initStartAudioRecord();
	}
	/**
	 * Reset before release; null afterwards marks the recorder stopped for isStopMeidaRecorder.
	 */
	public synchronized void releaseAudioRecord(){
		if(mMediaRecorder != null){
			mMediaRecorder.reset();
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
	}
	
	private void initAudioRecordFile() throws IOException{
		mDir = new File(Constants.YSZP_ROOT_PATH+mFileDir);
		if(!mDir.exists()){
			mDir.mkdirs();
		}
		mRecAudioFile  = new File(mDir.getAbsoluteFile(), mFileNameAudio);
		mSiarl.startInitAudioRecord();
		LogUtils.d(mRecAudioFile.getAbsolutePath());
	}
	
	private void initMediaRecorder(){
		mMediaRecorder = new MediaRecorder();
	}
	
	/**
	 * MediaRecorder needs source, then output format, then encoder and output file, then prepare
	 * before start. Only IOException is caught; IllegalStateException from a wrong call order
	 * reaches the caller.
	 */
	public void initStartAudioRecord(){
		try {
			mMediaRecorder.setAudioChannels(1);
			mMediaRecorder.setAudioEncodingBitRate(1);
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			mMediaRecorder.setOutputFile(mRecAudioFile.getAbsolutePath());
			mMediaRecorder.prepare();
			mMediaRecorder.start();  //开始录音
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	 
	private void sendRecordMeaage(){
		Message message = mHandlerTime.obtainMessage();
		message.arg1 = ++mTotalSecond;
		mHandlerTime.sendMessage(message);
	}
	//录音为5分钟的时候
	private boolean isFiveMin(){
		return (mTotalSecond == 300) ? true : false;
	}
	
	private boolean isStopMeidaRecorder(){
		return (mMediaRecorder == null) ? true : false;
	}
	/**
	 * 文件命名
	 */
	public static void initFileName(){
		//初始化文件和文件名字
		mFileDir                = null;
		mdbTimeandDate          = null;
		mFileNameAudio          = null;  
		// Index 0 becomes the directory name and index 1 the date string split by getTimeData.
		String [] result        = Utils.createName();
		mFileDir                = result[0];
		mdbTimeandDate          = result[1];
		// Every recording uses the fixed name sound.amr, so recordings differ only by directory.
		mFileNameAudio          = mFileName;	
	}
	/**
	 * 创建目录
	 */
	public static void initDir(){
		mDir = null;
		mDir = new File(Constants.YSZP_ROOT_PATH+mFileDir);
		if(!mDir.exists()){
			mDir.mkdirs();
		}
	}
	/**
	 * 根据状态启动文件名
	 */
	private void initFileNameNew(){
		if(mCurType == 0){
			
		}else if(mCurType == 1){
			initFileName();
		} 
	}
	public String []getTimeData(){
		String [] result = new String[2];
		// Splits at the first slash: "X/Y" gives {"X","Y"}. Without a slash substring(0, -1)
		// throws; before initFileName the field is null and this throws too.
		int slashIndex = mdbTimeandDate.indexOf('/');
		result[0] = mdbTimeandDate.substring(0, slashIndex);
		result[1] = mdbTimeandDate.substring(slashIndex+1);
		return result;
	}
	public int getCurTime(){
		return mTotalSecond;
	}
	//录音开始前把录音时间记录器重新初始化
	public void initTotalSecond(){
		mTotalSecond = -1;
	}
	public File getAudioFile(){
		return mRecAudioFile;
	}
	public static String getmFileName(){
		return mFileDir;
	}
	public String getFile(){
		File dir = new File(Constants.YSZP_ROOT_PATH+mFileDir);
		if(!dir.exists()){
			// Creates the directory as a side effect when absent.
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
	public static File getFileDir(){
		return mDir;
	}
	/**
	 * wait needs the monitor, hence synchronized. Every exception, interrupts included, is
	 * swallowed, so an interrupted waiter simply returns.
	 */
	public synchronized void waitLogicRunnable(){
		try {
			wait();
		} catch (Exception e) {
		}
	}
	public synchronized void notifyLogicRunnable(){
		// notifyAll because the recording thread and the progress thread can both wait on this
		// monitor.
		notifyAll();    //放行所有
	}
	public void closeWaitRunnable(){
		mIsPlayState = false;
		notifyLogicRunnable();
	}
	/**
	 *   播放录音
	 * @param pHandlerTimeCha 播放录音的时间进度条
	 */
	public void playAudioRecord(Handler pHandlerTimeCha){
		// The null branch is the only place mIsPlayState is set true again.
		if(mMediaplayer == null){
			mMediaplayer  = new android.media.MediaPlayer();
			mPlaySecond   = 0;
			mIsPlayState  = true;
		}else{
			stopMediaplayer();
			resetMediaPlayer(); // a paused player is kept by stopMediaplayer
			initMediaPlayer();  // a playing one is released
		}
		mHandlerTimeCha   = pHandlerTimeCha;
		mMediaplayer.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(android.media.MediaPlayer mp) {
				mMediaplayer.release();
				mMediaplayer  = null;
				mIsPlayState  = false;
				notifyLogicRunnable();
				mCountProgress = 0;
				mFparl.finishPlayAudioRecord();
			}
		}); 
		try {
			mMediaplayer.setDataSource(mRecAudioFile.getAbsolutePath());
			mMediaplayer.prepare();
			mMediaplayer.start();
			mPlayTotalSecond = getDuration();
			// Capped at 300 s, the count at which run pauses recording.
			if(mPlayTotalSecond >= 300){
				mPlayTotalSecond = 300;
			}
			
			// A new progress thread per call; when paused it waits until a restart or stop
			// notifies it.
			new Thread(new Runnable() {
				public void run() {
					try {
						while(mIsPlayState){
							sendPlayMeaage();
							Thread.sleep(50);
							if(isPlayStop()){
								LogUtils.d("暂停播放  "+mMediaplayer);
								waitLogicRunnable();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 *   继续播放录音，没有播放器时重新开始播放
	 * @param pHandlerTimeCha 播放录音的时间进度条
	 */
	public void restartPlayAudioRecord(Handler pHandlerTimeCha){
		LogUtils.d("重新播放  "+mMediaplayer);
		if(mMediaplayer == null){
			playAudioRecord(pHandlerTimeCha);
		}else{
			mMediaplayer.start();
			notifyLogicRunnable();
		}
	}
	public boolean isPlayStop(){
		return (mMediaplayer != null && !mMediaplayer.isPlaying()) ? true : false;
	}
	public boolean isPlayPause(){
		// True whenever a player exists, playing or paused.
		return (mMediaplayer != null) ? true : false;
	}
	private void sendPlayMeaage(){
		Message message = mHandlerTimeCha.obtainMessage();
		// arg2 carries the total, what a running count of messages, arg1 the elapsed seconds.
		message.arg2    = mPlayTotalSecond;
		message.what    = ++mCountProgress;
		// mCount is compared before it is incremented, so arg1 advances on every 21st message,
		// about every 1.05 s at 50 ms a message. Other messages carry the current second.
		message.arg1 = mPlaySecond;
		if(mCount++ == 20){
			message.arg1 = ++mPlaySecond;
			mCount        = 0;
		}
		mHandlerTimeCha.sendMessage(message);
	}
	//得到音频时间
	public int getDuration(){
		// Integer division already floors; a remainder over 100 ms rounds up, so 4050 ms gives 4
		// and 4150 ms gives 5.
		int second   = (int)Math.floor(mMediaplayer.getDuration()/1000);
		boolean flag = (mMediaplayer.getDuration() % 1000 > 100) ? true : false;
		second       = (flag) ? second+1 : second;
		return second;
	}
	//得到当前时间，毫秒为单位
	public int getCurrentPosition(){
		return mMediaplayer.getCurrentPosition();
	}
	public void setFinishPlayAudioRecord(FinishPlayAudioRecordListener pFparl){
		mFparl = pFparl;
	}
	public void setStartInitAudioRecord(StartInitAudioRecordListener pSiarl){
		mSiarl = pSiarl;
	}
	private static AudioRecordRunnable arr = null;
	/**
	 * Not synchronized; the no-arg constructor leaves mHandlerTime null and mCurType 0, so run()
	 * on this instance throws at the first tick.
	 */
	public static AudioRecordRunnable getInstance() {
		if (arr == null) {
			arr = new AudioRecordRunnable();
		}
		return arr;
	}
	//初始化mMediaPlayer
	private void initMediaPlayer(){
		if (mMediaplayer == null) {
			mMediaplayer = new android.media.MediaPlayer();
			mPlaySecond  = 0;
		}
	}
	//重置
	private void resetMediaPlayer(){
		if(mMediaplayer != null){
			// Returns the player to idle so setDataSource can be called again.
			mMediaplayer.reset();
		}
	}
	//得到录音文件的总时长
	public int getAudioDuration(){
		// Uses a separate temporary player with the same rounding as getDuration; returns 0 if
		// loading fails and releases the player either way.
		int mLen       = 0;
		android.media.MediaPlayer mp = new android.media.MediaPlayer();
		try {
			mp.setDataSource(mRecAudioFile.getAbsolutePath());
			mp.prepare();
			int second   = (int)Math.floor(mp.getDuration()/1000);
			boolean flag = (mp.getDuration() % 1000 > 100) ? true : false;
			second       = (flag) ? second+1 : second;
			mLen         = second;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mp.release();
		return mLen;
	}
	//暂停当前播放
	public void pausePlayAudioRecord(){
		if(mMediaplayer != null){
			mMediaplayer.pause();
		}
	}
	//重新播放
	public void restartPlayAudioRecord(){
		if(mMediaplayer == null){
			// Reuses the handler from the last playAudioRecord call.
			playAudioRecord(mHandlerTimeCha);
		}else{
			mMediaplayer.start();
			notifyLogicRunnable();
		}
	}
	//停止播放
	public void stopMediaplayer(){
		// Acts only while playing; a paused player is left for playAudioRecord to reset and reuse.
		if(mMediaplayer != null && mMediaplayer.isPlaying()){
			closeWaitRunnable();
			mMediaplayer.stop();
			mMediaplayer.release();
			mMediaplayer    = null;
			mPlayTotalSecond = 0;
			mPlaySecond      = 0;
		}
	}
	//播放完毕了
	public interface FinishPlayAudioRecordListener{
		void finishPlayAudioRecord();
	}
	//初始化录音
	public interface StartInitAudioRecordListener{
		void startInitAudioRecord();
	}
}
