/*
 * Keeps one MQTT client per service instance. onStartCommand builds it once, registers the service
 * as its callback and connects on a new thread, which then subscribes to the topic named after the
 * username. Each message that arrives is decoded as UTF-8 and posted as its own notification that
 * opens HeadNullActivity. onDestroy disconnects the client if it is still connected.
 */
package com.brimevel.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.brimevel.ObjectFactory;
import com.brimevel.R;
import com.brimevel.tools.LogUtils;
import com.brimevel.ui.HeadNullActivity;

import java.nio.charset.Charset;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * 推送服务：以MQTT_USERNAME（注册前为imei）连接MQTT服务器，订阅以该用户名为名的主题，每条消息显示为一条通知。
 */
public class PushService extends Service implements MqttCallback {
	private static final String TAG = "PushService";
	private static final String MQTT_HOST = "tcp://push.photo-voice.example:1883";
	private static final String CHANNEL_ID = "push";

	private MqttClient mClient;
	/**
	 * Notification id counter. It is pre-incremented, so the first id is 1 and each message gets a
	 * new id instead of replacing the previous notification.
	 */
	private int mNotifId = 0;

	public static void actionStart(Context ctx) {
		ctx.startService(new Intent(ctx, PushService.class));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Repeated start requests reuse the existing client. The same string serves as client id,
		// MQTT user name and topic.
		if (mClient == null) {
			final String username = ObjectFactory.application.getString("MQTT_USERNAME",
					ObjectFactory.application.imei);
			try {
				mClient = new MqttClient(MQTT_HOST, username, new MemoryPersistence());
			} catch (MqttException e) {
				e.printStackTrace();
				return START_STICKY;
			}
			mClient.setCallback(this);
			// 连接在后台线程进行
			new Thread(new Runnable() {
				@Override
				public void run() {
					connect(username);
				}
			}).start();
		}
		return START_STICKY;
	}

	private void connect(String username) {
		try {
			MqttConnectOptions options = new MqttConnectOptions();
			options.setUserName(username);
			mClient.connect(options);
			// 主题即用户名
			mClient.subscribe(username, 1);
			LogUtils.d(TAG, "subscribed:" + username);
		} catch (MqttException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void connectionLost(Throwable cause) {
		LogUtils.d(TAG, "connection lost:" + cause);
	}

	@Override
	public void messageArrived(String topic, MqttMessage message) {
		showNotification(new String(message.getPayload(), Charset.forName("UTF-8")));
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
	}

	private void showNotification(String text) {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			// Creating a channel whose id already exists leaves that channel as it is, so
			// repeating this for every message adds no channels.
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		Intent i = new Intent(this, HeadNullActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
		// PendingIntent. FLAG_IMMUTABLE stops the receiving side from filling in the intent.
		PendingIntent pi = PendingIntent.getActivity(this, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(text)
				.setContentIntent(pi)
				.setAutoCancel(true);
		nm.notify(++mNotifId, builder.build());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if (mClient != null && mClient.isConnected()) {
				mClient.disconnect();
			}
		} catch (MqttException e) {
			e.printStackTrace();
		}
	}
}
