/*
 * Runs the whole application under Robolectric, with StubServers answering its HTTP and MQTT
 * traffic. It covers registration at start-up, NetCon's empty reply on failure, how
 * NetStatusReceiver reads connectivity, quitting through BridgeActivity's dialog, and push
 * notifications, plus the Utils and Tools helpers these rest on. Registration and push finish
 * asynchronously, so many checks poll with Screens.await. StubServers is reset after every test so
 * that its failing flag and recorded traffic do not carry over.
 */
package com.brimevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Process;
import android.view.KeyEvent;

import com.brimevel.push.PushService;
import com.brimevel.service.YSZPService;
import com.brimevel.tools.NetCon;
import com.brimevel.tools.Tools;
import com.brimevel.tools.Utils;
import com.brimevel.ui.BridgeActivity;
import com.brimevel.ui.HeadNullActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

import servers.StubServers;

/** Jobs 2 (registration), 3 (network status), 23 (quit), 24 (push) and the tools' rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/**
	 * Cast to VPApplication to reach its stored-value helpers getString, setString and setBoolean.
	 */
	private final VPApplication app = (VPApplication) RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		StubServers.reset();
	}

	private String registeredUid() throws Exception {
		// The app registers when it starts. The uid appears under MQTT_USERNAME once the server's
		// reply has been stored.
		Screens.await(() -> app.getString("MQTT_USERNAME", null) != null);
		return app.getString("MQTT_USERNAME", null);
	}

	/** Waits until every AsyncTask queued so far has run, onPostExecute included (execute() runs them in turn). */
	private static void awaitAsyncTasks() throws Exception {
		final AtomicBoolean done = new AtomicBoolean();
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				done.set(true);
			}
		}.execute();
		Screens.await(done::get);
	}

	@Test
	public void registrationStoresServersUid() throws Exception {
		String uid = registeredUid();
		// The stored uid must be the one StubServers issued for this device's IMEI.
		assertEquals(StubServers.registered().get(Device.IMEI), uid);
	}

	@Test
	public void failingRegistrationLeavesUidUnset() throws Exception {
		registeredUid();
		// The uid is cleared and the server set to fail before onCreate runs again, so only a new,
		// successful registration could store a uid.
		app.setString("MQTT_USERNAME", null);
		StubServers.setFailing(true);
		app.onCreate(); // the next start of the app
		// Without this wait the null check below could pass before registration had even run. The
		// request check shows that it did run.
		awaitAsyncTasks();
		assertTrue(StubServers.requests().contains("POST api.appserver.example/!static-record"));
		assertNull(app.getString("MQTT_USERNAME", null));
	}

	@Test
	public void netConRepliesEmptyOnFailure() throws Exception {
		String url = "http://api.appserver.example/!static-record";
		String json = "{\"imei\":\"" + Device.IMEI + "\"}";
		assertTrue(NetCon.postJson(url, json).contains("success"));
		StubServers.setFailing(true); // 500
		assertEquals("", NetCon.postJson(url, json));
		assertEquals("", NetCon.postYouPaiToken("http://api.upload-host.example/!av-youpai-api"));
		StubServers.setFailing(false);
		assertEquals("", NetCon.postJson("http://unknown-host.example/", json)); // no connection
	}

	private void network(boolean wifi, boolean mobile) {
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		// Each network gets a connected or disconnected NetworkInfo. The connectivity broadcast
		// then makes NetStatusReceiver read the new state.
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, wifi));
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				mobile ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, mobile));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Screens.idle(0);
	}

	@Test
	public void netStatusFollowsConnectivity() {
		network(true, false);
		assertEquals(NetStatusReceiver.NETSTATUS_WIFI, NetStatusReceiver.netStatus);
		network(false, true);
		assertEquals(NetStatusReceiver.NETSTATUS_MOBILE, NetStatusReceiver.netStatus);
		network(false, false);
		assertEquals(NetStatusReceiver.NETSTATUS_INAVAILABLE, NetStatusReceiver.netStatus);
		network(true, true); // both: mobile wins
		assertEquals(NetStatusReceiver.NETSTATUS_MOBILE, NetStatusReceiver.netStatus);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_MOBILE, null); // a Wi-Fi-only device
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Screens.idle(0);
		assertEquals(NetStatusReceiver.NETSTATUS_WIFI, NetStatusReceiver.netStatus);
	}

	private CameraActivity camera;
	private ShadowActivity.IntentForResult bridgeIntent;
	private BridgeActivity bridge;

	/** From the launcher to the camera, then the back key: the BridgeActivity exit dialog. */
	private AlertDialog quitDialog() {
		// First run is turned off so that the launcher opens CameraActivity instead of the guide.
		app.setBoolean(VPApplication.SHARED_KEY_FIRST_IN, false);
		Robolectric.buildActivity(HeadNullActivity.class).setup();
		camera = (CameraActivity) Robolectric.buildActivity(CameraActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		Screens.idle(1000);
		// Forgets the services the launcher started, so later lookups see only what happens after
		// this point.
		shadowOf(app).clearStartedServices();
		camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back in the camera starts BridgeActivity for a result instead of finishing straight
		// away.
		bridgeIntent = shadowOf(camera).getNextStartedActivityForResult();
		assertEquals(BridgeActivity.class.getName(), bridgeIntent.intent.getComponent().getClassName());
		bridge = Robolectric.buildActivity(BridgeActivity.class, bridgeIntent.intent).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void quitStopsUploadServiceAndCloses() throws Exception {
		AlertDialog dialog = quitDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle(0);
		assertTrue(bridge.isFinishing());
		// Robolectric does not deliver the result by itself, so the bridge's result code is handed
		// to the camera here.
		shadowOf(camera).receiveResult(bridgeIntent.intent, shadowOf(bridge).getResultCode(), null);
		// Confirming must make the camera stop YSZPService, finish and kill its own process.
		assertEquals(YSZPService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(camera.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void quitBackStaysInCamera() throws Exception {
		AlertDialog dialog = quitDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Screens.idle(0);
		assertTrue(bridge.isFinishing());
		shadowOf(camera).receiveResult(bridgeIntent.intent, shadowOf(bridge).getResultCode(), null);
		// Cancelling must stop no service and leave the camera open.
		assertNull(shadowOf(app).getNextStoppedService());
		assertFalse(camera.isFinishing());
	}

	/** Starts the push service the launcher asks for and waits for its subscription to topic user. */
	private ServiceController<PushService> startPush(String user) throws Exception {
		// Counts the subscriptions made so far, so only those added by this start are searched.
		final int before = StubServers.mqttSubscriptions().size();
		Robolectric.buildActivity(HeadNullActivity.class).setup();
		// The launcher starts the upload service first and the push service second, so the second
		// started intent is the push one.
		shadowOf(app).getNextStartedService(); // the upload service
		Intent push = shadowOf(app).getNextStartedService();
		assertEquals(PushService.class.getName(), push.getComponent().getClassName());
		// The push service is created and started here from the intent the launcher sent.
		ServiceController<PushService> service = Robolectric.buildService(PushService.class, push).create()
				.startCommand(0, 1);
		// The expected entry is the same id twice, separated by a space.
		final String sub = user + " " + user;
		Screens.await(() -> {
			List<String> subs = new ArrayList<>(StubServers.mqttSubscriptions());
			return subs.subList(before, subs.size()).contains(sub);
		});
		return service;
	}

	@Test
	public void pushMessageShowsNotification() throws Exception {
		String uid = registeredUid();
		ServiceController<PushService> service = startPush(uid);
		try {
			// A message published for the uid must become exactly one notification, with the app
			// name as its title and the message as its text.
			StubServers.publish(uid, "有新的声音照片");
			final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			Screens.await(() -> shadowOf(nm).getAllNotifications().size() == 1);
			Notification n = shadowOf(nm).getAllNotifications().get(0);
			assertEquals("有新的声音照片", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			assertEquals(app.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		} finally {
			// Destroyed even when an assertion fails, so the service does not outlive the test.
			service.destroy();
		}
	}

	@Test
	public void pushUsesImeiBeforeRegistration() throws Exception {
		registeredUid();
		app.setString("MQTT_USERNAME", null);
		// With no uid stored, the push service must subscribe under the device IMEI instead.
		startPush(Device.IMEI).destroy();
	}

	@Test
	public void createNameFollowsFolderScheme() {
		String[] name = Utils.createName();
		// name[0] is split 6/2/6 and name[1] is split 8/6, and both hold the same fourteen digits.
		assertTrue(name[0], name[0].matches("\\d{6}/\\d{2}/\\d{6}"));
		assertTrue(name[1], name[1].matches("\\d{8}/\\d{6}"));
		assertEquals(name[0].replace("/", ""), name[1].replace("/", ""));
		String[] now = Utils.getNowShortDataAndTiem();
		// The first eight digits equal the short date that getNowShortDataAndTiem returns.
		assertEquals(now[0], name[1].substring(0, 8));
	}

	@Test
	public void roundOrientationToNearestQuarter() {
		// Rounds to the nearest multiple of 90, modulo 360, with ties at 45, 135, 225 and 315
		// going up. So 315 gives 0, 449 (89 past a full turn) gives 90, and -1 gives 0.
		int[][] cases = { { -1, 0 }, { 0, 0 }, { 44, 0 }, { 45, 90 }, { 134, 90 }, { 135, 180 }, { 224, 180 },
				{ 225, 270 }, { 314, 270 }, { 315, 0 }, { 359, 0 }, { 449, 90 } };
		for (int[] c : cases)
			assertEquals("orientation " + c[0], c[1], Utils.roundOrientation(c[0]));
	}

	@Test
	public void mimeTypeFromExtension() {
		// The extension match ignores case, as PIC.JPG shows. An unknown extension, or none at
		// all, gives application/octet-stream.
		assertEquals("image/jpeg", Tools.getMIMEType(new File("a/thumb2.jpg")));
		assertEquals("image/jpeg", Tools.getMIMEType(new File("PIC.JPG")));
		assertEquals("image/png", Tools.getMIMEType(new File("x.png")));
		assertEquals("audio/amr", Tools.getMIMEType(new File("feedback/sound.amr")));
		assertEquals("audio/mpeg", Tools.getMIMEType(new File("sound.mp3")));
		assertEquals("application/octet-stream", Tools.getMIMEType(new File("data.db")));
		assertEquals("application/octet-stream", Tools.getMIMEType(new File("sound")));
	}
}
