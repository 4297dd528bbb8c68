/*
 * Covers the settings screen and the screens it opens. The helpers build SettingActivity from an
 * explicit intent, click list rows and take the intent each click starts. feedback() holds the
 * voice-feedback button with real touch events until the stub servers answer. The tests then check
 * each screen's content and uploads; tearDown resets the stub servers' records and failure mode
 * between tests.
 */
package com.brimevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.brimevel.tools.Constants;
import com.brimevel.tools.Utils;
import com.brimevel.ui.AboutActivity;
import com.brimevel.ui.AlbumActivity;
import com.brimevel.ui.GuidActivity;
import com.brimevel.ui.MoreAppActivity;
import com.brimevel.ui.SettingActivity;
import com.brimevel.ui.SoundFeedBackActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import servers.StubServers;

/** Jobs 19 (settings), 20 (voice feedback), 21 (about), 22 (more apps). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		StubServers.reset();
	}

	@SuppressWarnings("unchecked")
	private <T extends Activity> T open(Class<T> cls) {
		// Takes the intent off the queue and checks its target. Building from it lets the activity
		// receive the extras the row passed.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		T activity = Robolectric.buildActivity(cls, next).setup().get();
		Screens.idle(500);
		return activity;
	}

	/** The settings screen as the album's settings button opens it. */
	private SettingActivity settings() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
				new Intent(app, SettingActivity.class)).setup().get();
		Screens.idle(500);
		return settings;
	}

	private void assertOpened(Class<? extends Activity> cls) {
		assertEquals(cls.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * list1 rows are 0 for the auto-record switch, 2 for voice feedback and 3 for the guide; list2
	 * rows are 0 for more apps and 1 for about.
	 */
	private void clickRow(Activity settings, int list, int position) {
		ListView lv = (ListView) settings.findViewById(list);
		View row = lv.getChildAt(position);
		// performItemClick returns true only if an item click listener handled the click.
		assertTrue(lv.performItemClick(row, position, lv.getItemIdAtPosition(position)));
		// Runs the posted work without moving the clock.
		Screens.idle(0);
	}

	@Test
	public void settingsRowsOpenTheirScreens() throws Exception {
		SettingActivity settings = settings();
		Screens.save(settings, "settings");
		clickRow(settings, R.id.list1, 2);
		assertOpened(SoundFeedBackActivity.class);
		clickRow(settings, R.id.list1, 3);
		assertOpened(GuidActivity.class);
		clickRow(settings, R.id.list2, 0);
		assertOpened(MoreAppActivity.class);
		clickRow(settings, R.id.list2, 1);
		assertOpened(AboutActivity.class);
		settings.findViewById(R.id.btnNavBack).performClick();
		// Back from settings starts the album and finishes the settings screen.
		assertOpened(AlbumActivity.class);
		assertTrue(settings.isFinishing());
	}

	private static void touch(View v, int action) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, at point (10, 10) with no meta state; the event
		// is recycled once it has been dispatched.
		MotionEvent e = MotionEvent.obtain(now, now, action, 10, 10, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Holds the feedback button for a second and lets it go; gives the answer dialog. */
	private AlertDialog feedback(String name, int release) throws Exception {
		SettingActivity settings = settings();
		clickRow(settings, R.id.list1, 2);
		final SoundFeedBackActivity fb = open(SoundFeedBackActivity.class);
		View button = fb.findViewById(R.id.btnFeedBack);
		final TextView time = (TextView) fb.findViewById(R.id.tvTime);
		touch(button, MotionEvent.ACTION_DOWN);
		assertEquals(View.VISIBLE, time.getVisibility());
		// Holds the button until the label shows at least one second recorded, so the sound file
		// is not empty.
		Screens.await(() -> time.getText().toString().matches("录音中 00:0[1-9]"));
		Screens.save(fb, "feedback-recording");
		touch(button, release);
		// Both ACTION_UP and ACTION_CANCEL must stop the recording and hide the timer.
		assertEquals(View.GONE, time.getVisibility());
		Screens.await(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		final AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		// The progress dialog stays up during the upload; the answer is the next dialog to replace
		// it.
		Screens.await(() -> ShadowAlertDialog.getLatestAlertDialog() != progress);
		assertFalse(progress.isShowing());
		Screens.save(fb, name);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void feedbackRecordsAndUploads() throws Exception {
		AlertDialog answer = feedback("feedback-thanks", MotionEvent.ACTION_UP);
		assertEquals("感谢您的反馈!", message(answer));
		// Exactly one upload reached the stub server.
		assertEquals(1, StubServers.feedbacks().size());
		Map<String, String> fb = StubServers.feedbacks().get(0);
		assertEquals(Device.IMEI, fb.get("imei"));
		byte[] recorded = Files.readAllBytes(new File(Constants.YSZP_ROOT_PATH + "feedback/sound.amr").toPath());
		assertTrue(recorded.length > 0);
		// The "audio" field names the file the server stored, which must equal the recording left
		// on disk.
		assertTrue(java.util.Arrays.equals(recorded, StubServers.file(fb.get("audio"))));
	}

	@Test
	public void feedbackFailureSaysSo() throws Exception {
		// With the servers failing, the answer says so and no feedback is recorded.
		StubServers.setFailing(true);
		assertEquals("反馈失败", message(feedback("feedback-failed", MotionEvent.ACTION_UP)));
		assertTrue(StubServers.feedbacks().isEmpty());
	}

	@Test
	public void cancelledHoldEndsRecordingToo() throws Exception {
		// A cancelled hold still ends the recording and uploads it, like a release.
		assertEquals("感谢您的反馈!", message(feedback("feedback-cancelled", MotionEvent.ACTION_CANCEL)));
	}

	private static boolean shows(View v, String text) {
		// Depth-first search for a shown TextView whose text matches exactly; it returns at the
		// first match.
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString()))
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (shows(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	@Test
	public void aboutShowsNameAndVersion() throws Exception {
		SettingActivity settings = settings();
		clickRow(settings, R.id.list2, 1);
		AboutActivity about = open(AboutActivity.class);
		Screens.save(about, "about");
		// The title is the app name, " V" and the version name, for example "App V1.2" for a
		// version name of 1.2.
		assertEquals(app.getString(R.string.app_name) + " V" + Utils.getVersionName(app),
				((TextView) about.findViewById(R.id.tvAppNameAndVersionName)).getText().toString());
		assertTrue(shows(about.getWindow().getDecorView(), app.getString(R.string.about_message)));
		about.findViewById(R.id.btnNavBack).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void moreAppsLoadsGivenPage() throws Exception {
		SettingActivity settings = settings();
		clickRow(settings, R.id.list2, 0);
		// peek leaves the intent on the queue, so open() can still take it while the test keeps
		// its extras.
		Intent next = shadowOf(app).peekNextStartedActivity();
		MoreAppActivity more = open(MoreAppActivity.class);
		Screens.save(more, "more-apps");
		WebView web = (WebView) more.findViewById(R.id.web);
		// The WebView loads exactly the URL that the settings row passed as an extra, and that URL
		// must not be empty.
		assertEquals(next.getStringExtra(MoreAppActivity.INTENT_MORE_APP_URL_KEY), shadowOf(web).getLastLoadedUrl());
		assertFalse(shadowOf(web).getLastLoadedUrl().isEmpty());
		more.findViewById(R.id.btnNavBack).performClick();
		assertTrue(more.isFinishing());
	}
}
