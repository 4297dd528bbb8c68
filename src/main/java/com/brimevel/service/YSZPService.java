/*
 * Uploads photo records in the background while the network type reported by Utils is "WIFI". Each
 * check loads every record from DbManager, queues those whose isUpload and isBackUpload are both
 * 0, and sends them one at a time with HttpMultipartPost. Each upload's end listener starts the
 * next one. When the network is not Wi-Fi, or the queue has drained, the handler schedules another
 * check after waitingtime, so polling runs until onDestroy clears the handler.
 */
package com.brimevel.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.brimevel.bean.PhotoInfoBean;
import com.brimevel.db.DbManager;
import com.brimevel.net.HttpMultipartPost;
import com.brimevel.tools.LogUtils;
import com.brimevel.tools.Utils;

import java.util.ArrayList;

public class YSZPService extends Service  {
	private static final String TAG = "UploadService";
	private boolean isWifi;
	
	private HttpMultipartPost uploadtask;
	/**从数据库获取**/
	private ArrayList<PhotoInfoBean> list = new ArrayList<PhotoInfoBean>();
	/**上传list**/
	private ArrayList<PhotoInfoBean> toUploadList = new ArrayList<PhotoInfoBean>();
	/**
	 * Delay in milliseconds passed to sendMessageDelayed before the next Wi-Fi check.
	 */
	private int waitingtime = 2000;
	/**
	 * Any message, whatever its content, reruns the full Wi-Fi check and database scan.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// 检查Wifi是否可用
			super.handleMessage(msg);
			checkWifiAndInitData();
		}
	};
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		LogUtils.d(TAG, "service oncreate..............");
		super.onCreate();
		checkWifiAndInitData();
	}
	
	/**
	 * 检查Wifi是否可用，并且初始化数据
	 */
	private void checkWifiAndInitData(){
		// Any other network string, including mobile types, takes the deferred branch.
		isWifi = Utils.net2gOR3g(getApplicationContext()).equals("WIFI");
		if(isWifi) {
			list = DbManager.getInstance(getApplicationContext()).selectAllData();
			int s = list.size();
			for (int i = 0; i < s; i++) {
				PhotoInfoBean bean = list.get(i);
				// The queue is always empty when a check runs, because new checks are scheduled
				// only from onCreate, the non-Wi-Fi branch, or once uploadList finds the queue
				// empty.
				if (bean.isUpload == 0 && bean.isBackUpload == 0) {
					toUploadList.add(bean);
				}
			}
			uploadList();
		}else{
			handler.sendMessageDelayed(new Message(), waitingtime);
		}
	}
	
	
	
	@Override
	public void onDestroy() {
		// A null token removes every pending message, which ends the polling loop.
		handler.removeCallbacksAndMessages(null);
		if (uploadtask != null)
			uploadtask.cancel(false); // its end would start the next upload
		super.onDestroy();
	}
	
	private void uploadList(){
		if (toUploadList.size() > 0) {
			LogUtils.d(TAG, "service uploadList   size:" + toUploadList.size());
			// remove(0) takes the head of the queue, so each round shrinks it by one until the
			// else branch restarts polling.
			uploadtask = new HttpMultipartPost(getApplicationContext(), true,
					toUploadList.remove(0));
			uploadtask
					.setOnUploadEndListener(new HttpMultipartPost.OnUploadEndListener() {

						@Override
						public void onUploadEnd(String str) {
							uploadList();
						}
					});
			uploadtask.execute();
		}else{
			handler.sendMessageDelayed(new Message(), waitingtime);
		}
	
	}
}
