/*
 * Classifies connectivity on each broadcast into the static netStatus, 0 for none, 1 for wifi, 2
 * for mobile. When a network is up and updateSuccess is false, it posts MSG_CHECK_TASK with a 500
 * ms delay. The handler then starts a new thread, stored in checkThread, that only logs its
 * interrupted flag, and interruptCheckThread interrupts the latest one.
 */
package com.brimevel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.brimevel.tools.LogUtils;

public class NetStatusReceiver extends BroadcastReceiver {
	private final String	TAG = "NetStatusReceiver : ";
	public static int		netStatus = 0;
	public static Thread	checkThread;
	public static boolean	updateSuccess = false;
	public static final int	NETSTATUS_WIFI = 1;
	public static final int	NETSTATUS_MOBILE = 2;
	public static final int	NETSTATUS_INAVAILABLE = 0;
	
	public static final int MSG_CHECK_TASK = 0x10;
	
	/**
	 * Made with the no-arg constructor at class load, so it binds to the Looper of the thread that
	 * first loads the class.
	 */
	private static Handler checkHandler = new Handler(){
		@Override public void handleMessage(Message msg) {
			if(msg.what ==MSG_CHECK_TASK ){
				// Each message replaces checkThread, so only the newest thread can be interrupted.
				checkThread = new Thread(new Runnable() {
					@Override
					public void run() {
						// Thread.interrupted also clears the flag it reports.
						if (!Thread.interrupted()) {
							LogUtils.w("Thread.interrupted() = false");
						} else
							LogUtils.w("Thread.interrupted() = true");
					}
				});
				checkThread.start();
			}
		}
	};
	
	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager)context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Mobile is tested before wifi, so when both are connected the status is mobile.
		// mobNetInfo is null on a device without a mobile radio.
		if ((mobNetInfo == null || !mobNetInfo.isConnectedOrConnecting())
				&& !wifiNetInfo.isConnectedOrConnecting()) {
			netStatus = NETSTATUS_INAVAILABLE;
			LogUtils.d("yin","no net connected!");
		} else if (mobNetInfo != null && (mobNetInfo.isConnected() || !wifiNetInfo.isConnectedOrConnecting())) {
			netStatus = NETSTATUS_MOBILE;
			LogUtils.d("yin","mobile net connected!");
			netCheckPermission();
		} else {
			LogUtils.d("yin","wifi net connected!");
			netStatus = NETSTATUS_WIFI;
			netCheckPermission();
		}
	}
	
	/**
	 * 网络连接后 检测权限
	 */
	public static void  netCheckPermission(){
		if(!updateSuccess){
			// Several broadcasts before updateSuccess is set queue several messages, each starting
			// its own thread.
			checkHandler.sendEmptyMessageDelayed(MSG_CHECK_TASK, 500);
		}
	}
	
	public static void interruptCheckThread(){
		if(checkThread!= null)
			checkThread.interrupt();
	}

}
