/*
 * Walks the whole app as a user would, saving a numbered PNG of each screen with Screens.save. It
 * prints what a picture cannot show: the SMS body, toasts, the notification and the upload count.
 * open builds whichever activity an Intent names, in landscape for the camera and portrait
 * otherwise. next waits for the app's next started Intent and opens it. until advances the clock
 * one frame at a time, with a cap on real time. The single test's steps depend on each other, from
 * the guide's five photos through the new photo, shares, album, settings, quit, restart, push and
 * Wi-Fi upload.
 */
package com.brimevel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brimevel.bean.PhotoInfoBean;
import com.brimevel.db.DbManager;
import com.brimevel.push.PushService;
import com.brimevel.service.YSZPService;
import com.brimevel.ui.HeadNullActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import servers.StubServers;

/**
 * The README's start: launches the app from HeadNullActivity with the servers' replacements
 * running, follows the screens it opens the way a user would and saves a PNG of each under
 * target/screens/. Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	/**
	 * Numbers the screenshots in order, so the files sort as the walk went.
	 */
	private int count;

	@SuppressWarnings("unchecked")
	private Activity open(Intent intent) throws Exception {
		// The activity's class is read from the Intent's component. The cast holds because the app
		// only starts activities through these Intents.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// The qualifier is set before the build so the activity is created in that orientation.
		RuntimeEnvironment.setQualifiers(cls == CameraActivity.class ? "+land" : "+port");
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		Screens.idle(1000);
		return activity;
	}

	private Activity next() throws Exception {
		return open(intent());
	}

	/** The next Intent the app starts, when it comes. */
	private static Intent intent() throws Exception {
		// Peeks first so the wait consumes nothing, then takes the Intent.
		until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Lets the phone run, a frame at a time, until done is true (at most 20 s of real time). */
	private static void until(Callable<Boolean> done) throws Exception {
		// The deadline is in real time because the clock moves only when idle is called. Each turn
		// advances one 16 ms frame and sleeps 5 ms so other threads can work.
		long end = System.currentTimeMillis() + 20000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Screens.idle(16);
			Thread.sleep(5);
		}
		// After done, a further 600 ms lets the screen settle before a shot.
		Screens.idle(600);
	}

	private void shot(Activity activity, String name) throws Exception {
		// The pattern "%02d-%s" gives, for example, "03-guide-page-2" for the third shot.
		System.out.println("screen: " + Screens.save(activity, String.format("%02d-%s", ++count, name)));
	}

	private void shot(View view, String name) throws Exception {
		System.out.println("screen: " + Screens.save(view, String.format("%02d-%s", ++count, name)));
	}

	@Test
	public void start() throws Exception {
		// Frames come as the clock moves, at the phone's 60 Hz, as on a phone: the camera's breathing
		// light animates for ever and would otherwise hold the main looper.
		ShadowChoreographer.setPaused(true);
		// Each frame waits 16 ms of clock, about 60 frames per second.
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(HeadNullActivity.class).setup();
		// The system creates the services the launcher starts.
		Robolectric.buildService(YSZPService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		Robolectric.buildService(PushService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		Activity guide = next();
		shot(guide, "guide-shortcut-offer");
		((AlertDialog) ShadowDialog.getLatestDialog())
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle(500);
		ViewPager pager = guide.findViewById(R.id.pager);
		for (int page = 0; page < 3; page++) {
			pager.setCurrentItem(page, false);
			Screens.idle(500);
			shot(guide, "guide-page-" + (page + 1));
		}
		// Waits for the guide to store its five sample photos. Without this, the count of 6
		// checked after recording would not hold.
		Screens.await(() -> DbManager.getInstance(guide).selectAllData().size() == 5);
		// Clicks whichever pager child has a click listener, which leaves the guide and starts the
		// camera.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).hasOnClickListeners())
				pager.getChildAt(i).performClick();
		}
		Screens.idle(500);
		Activity camera = next();
		shot(camera, "camera-capture");
		Device.fix(0); // the phone's GPS finds Beijing
		View flash = camera.findViewById(R.id.rotateImageView_flash_control);
		// Each click moves the flash on; the three clicks go through on, off and auto.
		flash.performClick();
		Screens.idle(300);
		shot(camera, "camera-flash-on");
		flash.performClick(); // off
		flash.performClick(); // auto
		View face = camera.findViewById(R.id.rotateImageView_face_camera_control);
		face.performClick();
		Screens.idle(500);
		System.out.println("camera opened after the switch: " + ShadowCamera.getLastOpenedCameraId());
		face.performClick(); // back to the back camera
		Screens.idle(500);
		View shutter = camera.findViewById(R.id.btn_shutter);
		shutter.setPressed(true);
		shutter.performClick();
		shutter.setPressed(false);
		final View layers = camera.findViewById(R.id.animLayout);
		// The layer shows and then hides during the snap. Only after it hides is the camera in the
		// preview state.
		until(() -> layers.getVisibility() == View.VISIBLE);
		until(() -> layers.getVisibility() != View.VISIBLE);
		shot(camera, "camera-preview");
		shutter.performClick();
		final TextView timer = camera.findViewById(R.id.textview_capture);
		// Two seconds of recording.
		until(() -> "00:02".equals(timer.getText().toString()));
		shot(camera, "camera-recording");
		shutter.performClick();
		// A sixth row means the recording was saved.
		until(() -> DbManager.getInstance(camera).selectAllData().size() == 6);
		shot(camera, "camera-play");
		PhotoInfoBean photo = CameraActivity.mPhotoInfoBean;
		System.out.println("photo: " + photo.soundDuration + " s, " + photo.city + " " + photo.weather + " " + photo.temperature);

		// Shares the new photo: by SMS (the photo is uploaded first), then to QQ Zone.
		shutter.performClick();
		View menu = shadowOf(app).getLatestPopupWindow().getContentView();
		Screens.idle(500);
		shot(menu.getRootView(), "camera-share-menu");
		menu.findViewById(R.id.menu_layout_phone).performClick();
		Intent upload = intent();
		Activity bridge = open(upload);
		shot(bridge, "uploading");
		until(bridge::isFinishing);
		// The bridge's result goes back to the camera, which then starts the SMS Intent printed
		// below.
		shadowOf(camera).receiveResult(upload, shadowOf(bridge).getResultCode(), null);
		System.out.println("sms: " + intent().getStringExtra("sms_body"));
		shutter.performClick();
		menu.findViewById(R.id.menu_layout_qq).performClick();
		shot(next(), "qq-login");
		// Plays the part of the QQ login's answer, carrying a token.
		app.sendBroadcast(new Intent("com.tencent.auth.BROWSER").putExtra("access_token", "qq-user"));
		Activity qq = next();
		shot(qq, "qq-zone-share");
		qq.findViewById(R.id.btnPublish).performClick();
		until(qq::isFinishing);
		System.out.println("qq zone: " + ShadowToast.getTextOfLatestToast());

		camera.findViewById(R.id.rotateImageView_review_sound_local_files).performClick();
		Activity album = next();
		shot(album, "album");
		// The first day's grid; clicking its first cell plays that photo.
		ViewGroup day = ((ListView) album.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.grid);
		day.getChildAt(0).performClick();
		Screens.idle(1500);
		shot(album, "album-photo-playing");
		// Shares it to Weibo: the Weibo app on the phone signs the user in, then the compose screen sends.
		PackageInfo weiboApp = new PackageInfo();
		weiboApp.packageName = "com.sina.weibo";
		// With the Weibo app installed, the sign-in goes through it. Its result, faked below,
		// carries the token.
		shadowOf(app.getPackageManager()).installPackage(weiboApp);
		album.findViewById(R.id.btnNavShare).performClick();
		Screens.idle(500);
		shot(album, "album-share-panel");
		album.findViewById(R.id.ivWeibo).performClick();
		Intent login = intent();
		shadowOf(album).receiveResult(login, Activity.RESULT_OK,
				new Intent().putExtra("access_token", "weibo-user").putExtra("expires_in", "3600"));
		Activity weibo = next();
		shot(weibo, "weibo-share");
		weibo.findViewById(R.id.weibosdk_btnSend).performClick();
		until(weibo::isFinishing);
		System.out.println("weibo: " + ShadowToast.getTextOfLatestToast());
		album.findViewById(R.id.btnNavBack).performClick();
		Screens.idle(500);
		album.findViewById(R.id.slide).performClick();
		Screens.idle(500);
		shot(album, "album-slideshow-open");
		album.findViewById(R.id.slide).performClick();
		album.findViewById(R.id.setting).performClick();
		Activity settings = next();
		shot(settings, "settings");
		// The first two rows are in list1 at positions 2 and 3; the last two are in list2 at
		// positions 0 and 1. For example, i = 2 gives list2 position 0.
		String[] rows = { "feedback", "guide", "more-apps", "about" };
		for (int i = 0; i < rows.length; i++) {
			ListView list = settings.findViewById(i < 2 ? R.id.list1 : R.id.list2);
			int position = i < 2 ? i + 2 : i - 2;
			list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
			Activity row = next();
			shot(row, rows[i]);
			if (i == 0) { // holds the feedback button for two seconds
				View button = row.findViewById(R.id.btnFeedBack);
				// Down and up are sent as raw touches, so the button records for as long as it is
				// held.
				button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
				final TextView time = row.findViewById(R.id.tvTime);
				until(() -> time.getText().toString().endsWith("00:02"));
				shot(row, "feedback-recording");
				button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
				// Waits for the progress dialog to give way to the result dialog.
				until(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
				shot(row, "feedback-sent");
				((AlertDialog) ShadowDialog.getLatestDialog())
						.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 确定
				Screens.idle(100);
			}
			// Each row is finished so the next row opens from settings.
			row.finish();
		}
		ListView list = settings.findViewById(R.id.list1);
		// Position 1 of list1 opens the invite panel.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		Screens.idle(500);
		shot(settings, "invite-friends");
		list.getChildAt(0).findViewById(R.id.switcher).performClick(); // record as soon as the camera opens
		Screens.idle(300);
		shot(settings, "settings-auto-record");

		// Back in the camera, the back key asks whether to quit; the next start opens the camera.
		camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The back key makes the camera start an activity that asks whether to quit. Its result is
		// passed back to the camera below.
		Intent quit = intent();
		Activity ask = open(quit);
		shot(ask, "quit");
		((AlertDialog) ShadowDialog.getLatestDialog())
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle(100);
		shadowOf(camera).receiveResult(quit, shadowOf(ask).getResultCode(), null);
		System.out.println("camera closed: " + camera.isFinishing());
		// A second launch with first-in off opens the camera. Auto-record was switched on above,
		// so recording starts by itself.
		Robolectric.buildActivity(HeadNullActivity.class).setup();
		Activity again = next();
		final TextView recording = again.findViewById(R.id.textview_capture);
		until(() -> "00:01".equals(recording.getText().toString()));
		shot(again, "second-start-recording");

		// A push message for this user becomes a notification.
		StubServers.publish(ObjectFactory.application.getString("MQTT_USERNAME", null), "有新的声音照片");
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		until(() -> !shadowOf(nm).getAllNotifications().isEmpty());
		System.out.println("notification: " + shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT));

		// The phone joins Wi-Fi: the upload service sends every photo not yet uploaded.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// (the server's records, not the database: the app closes its database after each use)
		until(() -> StubServers.records().size() == 6); // the shared photo and the guide's five
		Thread.sleep(500); // the last row is marked after the server's answer
		int uploaded = 0;
		// Adds up isBackUpload, which counts 1 for each row uploaded in the background.
		for (PhotoInfoBean row : DbManager.getInstance(app).selectAllData())
			uploaded += row.isBackUpload;
		System.out.println("uploaded in the background on Wi-Fi: " + uploaded);
	}
}
