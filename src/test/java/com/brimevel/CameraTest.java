/*
 * Drives CameraActivity under Robolectric through taking a photo, recording and playing its voice,
 * retaking, deleting, picking a gallery picture and tagging a photo with place and weather. Every
 * test first calls open(), which runs the launcher and builds the camera from the intent it
 * starts. The helpers snap, stop and record then move the shutter through the capture, preview and
 * play states, and until() gives the app's own threads time to finish. The tests share the photo
 * directory from AudioRecordRunnable.getFileDir and the rows in DbManager, and tearDown clears the
 * stub servers and any uncaught-exception handler a test installed.
 */
package com.brimevel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brimevel.bean.PhotoInfoBean;
import com.brimevel.db.DbManager;
import com.brimevel.tools.GPSLocation;
import com.brimevel.ui.BridgeActivity;
import com.brimevel.ui.HeadNullActivity;
import com.brimevel.ui.SettingActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import servers.StubServers;

/** Jobs 5 to 11: the camera, a photo's voice, playback, a gallery picture, location and weather tags. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {
	/**
	 * Cast to VPApplication so the tests can write the preference flags that open() and the
	 * auto-record tests rely on.
	 */
	private final VPApplication app = (VPApplication) RuntimeEnvironment.getApplication();
	/**
	 * Kept so tests can pause, stop, restart and resume the camera's lifecycle; both this and cam
	 * are set only by open().
	 */
	private ActivityController<CameraActivity> ctl;
	private CameraActivity cam;

	/**
	 * Runs after every test, so the next test starts with empty stub-server records and no
	 * leftover handler.
	 */
	@After
	public void tearDown() {
		StubServers.reset();
		// Some tests put a handler here to catch crashes on the picture's thread; removing it
		// keeps a later test's crash from landing in an earlier test's AtomicReference.
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	/** The camera as the launcher opens it after the first run. */
	private void open() {
		// With the choreographer paused and a fixed 16 ms frame, frames advance only when
		// Screens.idle moves the looper clock.
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		// With this flag false, HeadNullActivity starts the camera rather than the first-run guide
		// that GuideTest covers.
		app.setBoolean(VPApplication.SHARED_KEY_FIRST_IN, false);
		Robolectric.buildActivity(HeadNullActivity.class).setup();
		// Set before the camera is built, so the activity is created in landscape.
		RuntimeEnvironment.setQualifiers("+land");
		// Building from the intent the launcher started passes on whatever extras the launcher
		// gave it.
		ctl = Robolectric.buildActivity(CameraActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		cam = ctl.get();
		// One second of looper time lets the preview and the posted setup work settle before a
		// test touches the screen.
		Screens.idle(1000);
	}

	private View v(int id) {
		return cam.findViewById(id);
	}

	/**
	 * The 500 ms idle runs the work the click posts, such as state changes and animations.
	 */
	private void click(int id) {
		v(id).performClick();
		Screens.idle(500);
	}

	private String text(int id) {
		return ((TextView) v(id)).getText().toString();
	}

	/** Waits for the app's threads; the looper's clock runs slower than theirs. */
	private static void until(Callable<Boolean> done) throws Exception {
		// Gives up after 1000 rounds, about 20 s of sleeping. Each round moves the looper clock by
		// only 16 ms, so a timer on the main thread can lag behind wall-clock work.
		for (int i = 0; !done.call(); i++) {
			assertTrue("timed out", i < 1000);
			Thread.sleep(20);
			Screens.idle(16);
		}
	}

	/**
	 * A visible flash and quality bar is the sign that the screen is in capture state and not in
	 * preview or play.
	 */
	private boolean capture() {
		return v(R.id.flash_quallity_control_rel).getVisibility() == View.VISIBLE;
	}

	/** Shutter pressed, clicked, released: the preview state, once the picture's thread is done. */
	private File snap() throws Exception {
		View s = v(R.id.btn_shutter);
		s.setPressed(true);
		s.performClick();
		s.setPressed(false);
		// The JPEG is written off the main thread, so snap also waits until no thread is still
		// running JpegPictureCallback; only then are photo.jpg and the thumbnails complete.
		until(() -> !capture() && Thread.getAllStackTraces().values().stream().noneMatch(st -> Arrays.stream(st)
				.anyMatch(f -> f.getClassName().startsWith("com.brimevel.CameraActivity$JpegPictureCallback"))));
		// The directory the activity uses for its current photo, which holds photo.jpg, thumb,
		// thumb2 and later sound.amr.
		return AudioRecordRunnable.getFileDir();
	}

	/** Timer past 00:00, shutter: the play state and the new row. */
	private PhotoInfoBean stop() throws Exception {
		// Waits for a timer of one to nine seconds so the recording has a nonzero length.
		// substring(3) turns "00:02" into 2, and the stored soundDuration must match that value.
		until(() -> text(R.id.textview_capture).matches("00:0[1-9]"));
		int seconds = Integer.parseInt(text(R.id.textview_capture).substring(3));
		click(R.id.btn_shutter);
		assertEquals(View.VISIBLE, v(R.id.play_progress).getVisibility());
		// Index 0 is the newest row, which must be the activity's current photo held in the static
		// mPhotoInfoBean.
		PhotoInfoBean row = DbManager.getInstance(cam).selectAllData().get(0);
		assertEquals(CameraActivity.mPhotoInfoBean.id, row.id);
		assertEquals(seconds, row.soundDuration);
		return row;
	}

	private PhotoInfoBean record() throws Exception {
		// From the preview state, one shutter press starts the voice recording that stop() then
		// ends.
		click(R.id.btn_shutter);
		return stop();
	}

	@Test
	public void takePhoto() throws Exception {
		open();
		File dir = snap();
		// CameraShadow always hands back the raw ex1thumb2 bytes as the JPEG, so the saved
		// back-camera photo must equal them byte for byte.
		assertArrayEquals(Device.raw(R.raw.ex1thumb2), Files.readAllBytes(new File(dir, "photo.jpg").toPath()));
		assertTrue(new File(dir, "thumb2").length() > 0 && new File(dir, "thumb").length() > 0);
	}

	@Test
	public void shotOnNearlyFullCardShowsHint() throws Exception {
		open();
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50, 50); // 200 KB left
		AtomicReference<Throwable> died = new AtomicReference<>();
		// Without this handler, an exception on the picture's thread would not fail the test.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> died.set(e));
		snap();
		Screens.idle(16);
		assertNull(died.get());
		// The shot still completes, and the low-space case only shows a toast.
		assertEquals(cam.getString(R.string.not_enough_space), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavingRightAfterShotStillStoresPhoto() throws Exception {
		open();
		AtomicReference<Throwable> died = new AtomicReference<>();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> died.set(e));
		// A bare click starts the picture's thread without waiting, so the pause below comes while
		// the photo is still being saved.
		v(R.id.btn_shutter).performClick();
		Screens.idle(0); // the picture's thread has started
		ctl.pause();
		// Used here to wait until the picture's thread has finished; the photo must exist even
		// though the activity paused during the save.
		snap();
		assertNull(died.get());
		assertTrue(new File(AudioRecordRunnable.getFileDir(), "photo.jpg").exists());
	}

	@Test
	public void backInPreviewOpensBridgeAndKeepsCamera() throws Exception {
		open();
		snap();
		// A full down-and-up back key pair. In preview it must start BridgeActivity for a result
		// and leave the camera activity running.
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP })
			cam.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
		Intent bridge = shadowOf(cam).getNextStartedActivityForResult().intent;
		assertEquals(BridgeActivity.class.getName(), bridge.getComponent().getClassName());
		assertFalse(cam.isFinishing());
	}

	@Test
	public void flashCyclesAndFrontCameraTakesMirroredPhoto() throws Exception {
		open();
		// Each click moves the flash to its next mode, and the icon's resource name shows the
		// mode: ic_viewfinder_flash_on, then _off, then _auto.
		for (String mode : new String[] { "on", "off", "auto" }) {
			click(R.id.rotateImageView_flash_control);
			int icon = shadowOf(((ImageView) v(R.id.rotateImageView_flash_control)).getDrawable()).getCreatedFromResId();
			assertEquals("ic_viewfinder_flash_" + mode, cam.getResources().getResourceEntryName(icon));
		}
		click(R.id.rotateImageView_face_camera_control);
		// Device.setUp gives camera id 1 the front facing, so switching cameras must reopen that
		// id.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		File dir = snap(); // the reopened preview takes it
		// The front camera's photo is mirrored, so it must differ from the unchanged JPEG the back
		// camera saves.
		assertFalse(Arrays.equals(Device.raw(R.raw.ex1thumb2), Files.readAllBytes(new File(dir, "photo.jpg").toPath())));
	}

	@Test
	public void recordVoiceForPhoto() throws Exception {
		open();
		File dir = snap();
		PhotoInfoBean row = record();
		assertEquals(new File(dir, "thumb2").getPath(), row.photoPath);
		assertEquals(new File(dir, "sound.amr").getPath(), row.soundPath);
		assertArrayEquals(Device.raw(R.raw.ex1sound), Files.readAllBytes(new File(row.soundPath).toPath()));
		// Joining the four fields gives an empty string only when each one is empty, because no
		// GPS fix was simulated.
		assertEquals("", row.city + row.weather + row.temperature + row.latitude); // no fix yet
	}

	@Test
	public void retakeDeletesCapture() throws Exception {
		app.setBoolean("shared_key_first_in_camera_preview", false);
		open();
		File dir = snap();
		// In the preview state this button discards the shot: its directory is removed and the
		// capture controls come back.
		click(R.id.rotateImageView_review_img_local_files);
		assertFalse(dir.exists());
		assertTrue(capture());
	}

	@Test
	public void autoRecordSwitchRecordsFromOpening() throws Exception {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The first row of list1 holds the auto-record switch.
		View sw = ((ListView) settings.findViewById(R.id.list1)).getChildAt(0).findViewById(R.id.switcher);
		for (boolean on : new boolean[] { true, false, true }) {
			sw.performClick();
			// Passing !on as the default ensures the check reads the stored value, which goes
			// true, false, true and ends switched on.
			assertEquals(on, app.getBoolean("shared_key_recorder_switcher", !on));
		}
		open();
		// With auto-record on, recording starts as soon as the camera opens, while the screen is
		// still in capture state.
		until(() -> text(R.id.textview_capture).equals("00:01"));
		assertTrue(capture());
		File dir = snap();
		// The sound recorded before the shot is stored in that shot's directory.
		assertEquals(new File(dir, "sound.amr").getPath(), stop().soundPath);
	}

	@Test
	public void autoRecordRetakeRecordsWithNextPhoto() throws Exception {
		app.setBoolean("shared_key_recorder_switcher", true);
		app.setBoolean("shared_key_first_in_camera_preview", false);
		open();
		snap();
		click(R.id.rotateImageView_review_img_local_files); // retake: the shot and its sound are deleted
		File dir = snap();
		PhotoInfoBean row = stop();
		// After the retake, both the photo and the sound belong to the second shot's directory.
		assertEquals(List.of(dir.getPath(), dir.getPath()), List.of(new File(row.photoPath).getParent(),
				new File(row.soundPath).getParent()));
		assertTrue(new File(row.soundPath).length() > 0);
	}

	@Test
	public void playPauseAndDelete() throws Exception {
		open();
		snap();
		PhotoInfoBean row = record();
		ProgressBar bar = (ProgressBar) v(R.id.play_progress);
		// Device's media info provider reports 3000 ms for every file, and the bar's maximum of 60
		// means 20 steps for each of the 3 seconds.
		assertEquals(3 * 20, bar.getMax());
		// The label reads total/current, so a three-second file shows 00:03 followed by the second
		// now playing.
		until(() -> text(R.id.textview).matches("00:03/00:0[1-3]"));
		Thread.sleep(300);
		Screens.idle(16);
		assertTrue(text(R.id.textview).matches("00:03/00:0[1-3]")); // the current second stays
		click(R.id.rotateImageView_restart_audioRecord_control); // pause
		Thread.sleep(300);
		Screens.idle(16);
		// The bar is read twice, 300 ms apart, while paused; it must not move in between.
		int paused = bar.getProgress();
		Thread.sleep(300);
		Screens.idle(16);
		assertEquals(paused, bar.getProgress());
		click(R.id.rotateImageView_restart_audioRecord_control); // resume
		until(() -> bar.getProgress() > paused);
		click(R.id.imageView_del);
		// Delete removes the row and the photo's whole directory, then returns the screen to
		// capture state.
		assertTrue(DbManager.getInstance(cam).selectAllData().stream().noneMatch(r -> r.id == row.id));
		assertFalse(new File(row.soundPath).getParentFile().exists());
		assertTrue(capture());
	}

	@Test
	public void voiceForGalleryPicture() throws Exception {
		ComponentName gallery = new ComponentName("com.android.gallery3d", "com.android.gallery3d.app.Gallery");
		IntentFilter filter = IntentFilter.create(Intent.ACTION_GET_CONTENT, "image/*");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(gallery);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(gallery, filter);
		File picked = new File(Environment.getExternalStorageDirectory(), "p.jpg");
		// A real JPEG from the test resources, so the picked file can be decoded.
		Files.write(picked.toPath(), Device.raw(R.raw.ex2thumb2));
		open();
		click(R.id.rotateImageView_review_img_local_files);
		// The review button in capture state starts BridgeActivity through the application, so the
		// test waits for that start.
		until(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent toBridge = shadowOf(app).getNextStartedActivity();
		// The camera is paused and stopped, as it would be when the bridge covers it.
		ctl.pause().stop();
		BridgeActivity bridge = Robolectric.buildActivity(BridgeActivity.class, toBridge).setup().get();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		// The bridge receives the picked file's Uri as the chooser's result.
		shadowOf(bridge).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// The bridge's result is then passed back to the camera as the answer to its own request.
		shadowOf(cam).receiveResult(toBridge, shadowOf(bridge).getResultCode(), shadowOf(bridge).getResultIntent());
		ctl.restart().resume();
		Screens.idle(1000);
		ImageView shown = (ImageView) v(R.id.imageView_play_preview);
		assertEquals(480, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth()); // 640x480 turned 270°
		PhotoInfoBean row = record();
		File dir = AudioRecordRunnable.getFileDir();
		assertEquals(new File(dir, "thumb2").getPath(), row.photoPath);
		assertEquals(new File(dir, "sound.amr").getPath(), row.soundPath);
	}

	@Test
	public void undecodablePickedFileIsRefused() throws Exception {
		File picked = new File(Environment.getExternalStorageDirectory(), "p.jpg");
		Files.write(picked.toPath(), "not an image".getBytes());
		open();
		// receiveResult needs an intent the activity started for a result, so an empty intent is
		// started with request code 1. It is then answered with result code 2 and the undecodable
		// file.
		cam.startActivityForResult(new Intent(), 1);
		shadowOf(cam).receiveResult(shadowOf(cam).getNextStartedActivityForResult().intent, 2,
				new Intent().setData(Uri.fromFile(picked)));
		Screens.idle(1000);
		assertEquals("该文件无法加载，请重新选择合适的图片!", ShadowToast.getTextOfLatestToast());
		// After refusing the file, the screen stays in capture state.
		assertTrue(capture());
	}

	/** The camera in a fresh process (GPSLocation keeps an earlier test's LocationManager), a fix in 北京. */
	private void located() throws Exception {
		// The static mLocationManager is set to null through reflection, so that GPSLocation has
		// to fetch a new one.
		Field lm = GPSLocation.class.getDeclaredField("mLocationManager");
		lm.setAccessible(true);
		lm.set(null, null);
		open();
		// PLACES[0]; GeocoderShadow turns this fix into 北京市.
		Device.fix(0);
		// The weather request shows that the fix was geocoded and sent on.
		until(() -> StubServers.requests().contains("GET m.weather.com.cn/data/101010100.html"));
	}

	@Test
	public void photoTaggedWithCityAndWeather() throws Exception {
		located();
		AtomicReference<Boolean> done = new AtomicReference<>(false);
		// SERIAL_EXECUTOR runs its tasks one at a time in order, so this task runs only after the
		// weather task queued before it.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true)); // after the weather task
		until(done::get);
		snap();
		PhotoInfoBean row = record();
		// The city and country come from GeocoderShadow, the coordinates are the fix itself, and
		// the weather text comes from the stub weather server.
		assertEquals("北京市 中国 39.9087 116.3975 晴 28℃~16℃", String.join(" ", row.city, row.country,
				row.latitude, row.longitude, row.weather, row.temperature));
	}
}
