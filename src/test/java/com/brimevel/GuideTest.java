/*
 * Tests the first-run guide: the launcher opens GuidActivity and offers a home-screen shortcut.
 * The guide pages through three screens with a dot indicator, and a tap on the last page opens the
 * camera, clears the first-run flag and stores five sample photos in the album. Other tests check
 * that reopening the guide neither asks again nor stores the samples twice. setUp empties the
 * album before each test, so a count of five means exactly one set.
 */
package com.brimevel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import com.brimevel.bean.PhotoInfoBean;
import com.brimevel.ui.*;
import java.nio.file.*;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 4: the first-run guide. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuideTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Each test starts with an empty album, so the row counts below measure only what the
		// guide stored.
		AlbumTest.emptyAlbum();
	}

	/** The guide the launcher opens on the first start, its shortcut offer answered with button. */
	private GuidActivity firstRunGuide(int button) {
		Robolectric.buildActivity(HeadNullActivity.class).setup();
		GuidActivity guide = Robolectric.buildActivity(GuidActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// Both answers must set the create-shortcut flag, so the offer is not shown again.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		Screens.idle(100);
		assertTrue(ObjectFactory.application.getBoolean("shared_key_create_shortcart", false));
		return guide;
	}

	private static void tapLastPage(GuidActivity guide) throws Exception {
		ViewPager pager = guide.findViewById(R.id.pager);
		// Jumps without animation to index 2, the last of the three pages.
		pager.setCurrentItem(2, false);
		Screens.idle(100);
		for (int i = 0; i < pager.getChildCount(); i++)
			pager.getChildAt(i).performClick(); // only the last page listens
		// A tap on the last page finishes the guide; the helper waits for that.
		Screens.await(guide::isFinishing);
	}

	private static Bitmap dots(GuidActivity guide) {
		// The dot strip is a single bitmap, redrawn when the page changes.
		return ((BitmapDrawable) ((ImageView) guide.findViewById(R.id.imgPoint)).getDrawable()).getBitmap();
	}

	private Intent shortcut() {
		// The first broadcast with the launcher's install-shortcut action, or null when the offer
		// was declined.
		return shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).findFirst().orElse(null);
	}

	@Test
	public void firstRunOffersShortcutShowsPagesCopiesSamplesAndOpensCamera() throws Exception {
		GuidActivity guide = firstRunGuide(AlertDialog.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.app_name), shortcut().getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertEquals(HeadNullActivity.class.getName(),
				((Intent) shortcut().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());

		ViewPager pager = guide.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		Bitmap first = dots(guide); // the selected dot moves to the second place
		// The strip is three d-by-d squares side by side, and c is the middle of a square; with d
		// = 20 the first two dots are centred at x = 10 and x = 30.
		int d = first.getHeight(), c = d / 2;
		assertEquals(3 * d, first.getWidth());
		pager.setCurrentItem(1, false);
		Bitmap second = dots(guide);
		assertNotEquals(first.getPixel(c, c), first.getPixel(d + c, c));
		assertEquals(first.getPixel(c, c), second.getPixel(d + c, c));
		// The two colours swap places, so the selected colour has moved to the second dot.
		assertEquals(first.getPixel(d + c, c), second.getPixel(c, c));

		tapLastPage(guide);
		assertEquals(CameraActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Closing the guide clears the first-run flag, so the launcher will open the camera next
		// time.
		assertFalse(ObjectFactory.application.getBoolean(VPApplication.SHARED_KEY_FIRST_IN, true));
		List<PhotoInfoBean> rows = AlbumTest.rows(); // newest first
		assertEquals(5, rows.size());
		int[] seconds = { 8, 7, 15, 10, 10 };
		for (int n = 1; n <= 5; n++) {
			// Sample n sits at index 5 - n, so ex1 is the oldest row at index 4. Its thumb, thumb2
			// and sound files must equal the raw resources ex1thumb, ex1thumb2 and ex1sound, with
			// ex1sound lasting 8 seconds.
			PhotoInfoBean row = rows.get(5 - n);
			for (String[] file : new String[][] { { "thumb", row.thumbPath }, { "thumb2", row.photoPath }, { "sound", row.soundPath } })
				assertArrayEquals(Device.raw(app.getResources().getIdentifier("ex" + n + file[0], "raw", app.getPackageName())),
						Files.readAllBytes(Paths.get(file[1])));
			assertEquals(seconds[n - 1], row.soundDuration);
		}
	}

	@Test
	public void guideOpenedAgainBeforeCameraStoresNoSecondSet() throws Exception {
		firstRunGuide(AlertDialog.BUTTON_NEGATIVE);
		AtomicBoolean inserted = new AtomicBoolean();
		// SERIAL_EXECUTOR runs tasks in order, so this flag is set only after the samples' insert
		// task queued before it.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> inserted.set(true)); // after the samples' insert
		Screens.await(inserted::get);
		// Runs the main-thread work that the insert posted before the guide is opened again.
		Screens.idle(0);
		// Opened with an explicit intent, as the settings row does, before the camera has ever
		// run.
		tapLastPage(Robolectric.buildActivity(GuidActivity.class, new Intent(app, GuidActivity.class)).setup().get());
		assertEquals(5, AlbumTest.rows().size());
	}

	@Test
	public void declinedOfferIsNotAskedAgainAndLaterGuideOnlyCloses() throws Exception {
		tapLastPage(firstRunGuide(AlertDialog.BUTTON_NEGATIVE));
		assertNull(shortcut());
		shadowOf(app).clearNextStartedActivities();
		// The offer answered on first run, kept so it can be compared with whatever dialog is
		// latest afterwards.
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();

		// Opened again from the settings' guide row: no offer, no second copy of the samples.
		tapLastPage(Robolectric.buildActivity(GuidActivity.class, new Intent(app, GuidActivity.class)).setup().get());
		// The latest dialog is still the first one, so the reopened guide showed no new offer.
		assertSame(offer, ShadowAlertDialog.getLatestAlertDialog());
		// The later guide only closes: it starts no camera.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(5, AlbumTest.rows().size());
	}
}
