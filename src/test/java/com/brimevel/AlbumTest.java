/*
 * Drives AlbumActivity under Robolectric with native graphics. Each test empties the database,
 * writes single-colour PNGs and sound files under Constants.YSZP_ROOT_PATH and inserts rows
 * through DbManager. It then opens the album the way settings' back does. The tests check the day
 * list, the thumbnail grids, the header slideshow, the pager's player and both ways of deleting,
 * by reading views, drawn pixels and database rows. The last two tests check
 * HeadOverScrollListView's slideshow and RandomDataSource on their own.
 */
package com.brimevel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;
import com.brimevel.bean.PhotoInfoBean;
import com.brimevel.db.DbManager;
import com.brimevel.slideshow.RandomDataSource;
import com.brimevel.tools.*;
import com.brimevel.ui.*;
import com.brimevel.view.HeadOverScrollListView;
import java.io.*;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

/** Jobs 18 (album) and 25 (list with slideshow header). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumTest {
	/** Oldest first, one colour a photo. */
	private static final Integer[] COLORS = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA };
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by openAlbum. Every view helper below reads from it.
	 */
	private AlbumActivity album;

	/**
	 * Reads all rows from the database again on each call, so counts after a delete reflect what
	 * was actually stored.
	 */
	static ArrayList<PhotoInfoBean> rows() {
		return DbManager.getInstance(RuntimeEnvironment.getApplication()).selectAllData();
	}

	/** The DbManager singleton outlives a test's application: each test starts with an empty album. */
	static void emptyAlbum() {
		ArrayList<PhotoInfoBean> rows = rows(); // each DbManager call closes the database it opened
		DbManager.getInstance(RuntimeEnvironment.getApplication()).deletePhotos(rows);
	}

	@Before
	public void setUp() {
		emptyAlbum();
		ShadowChoreographer.setPaused(true); // frames at 60 Hz: the breathing light never stops
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
	}

	private static String photo(int color) throws IOException {
		// The file name is the colour in hex, so a colour always maps to the same file, and a
		// later test overwrites it.
		File file = new File(Constants.YSZP_ROOT_PATH + "album", Integer.toHexString(color) + ".png");
		file.getParentFile().mkdirs();
		// The bitmap is filled with one colour, so any pixel of it, thumbnail or slide, tells
		// which photo is shown.
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (OutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	/** Two photos of 2024-01-01, then four of 2024-01-02; photo i's sound lasts i+4 s. */
	private void takePhotos() throws IOException {
		for (int i = 0; i < COLORS.length; i++) {
			PhotoInfoBean p = new PhotoInfoBean();
			// Indices 0 and 1 get one shortDate and indices 2 to 5 the other, which gives the two
			// days the tests expect.
			p.shortDate = i < 2 ? "20240101" : "20240102";
			p.photoPath = p.thumbPath = photo(COLORS[i]);
			p.soundPath = p.photoPath + ".mp3";
			// Every photo gets the same raw clip. soundDuration i+4 is what the pager's clock is
			// checked against; for example, index 5 (MAGENTA) gives 00:09.
			Files.write(new File(p.soundPath).toPath(), Device.raw(R.raw.ex1sound));
			p.soundDuration = i + 4;
			DbManager.getInstance(app).insertOneData(p);
		}
	}

	/** The album as settings' back opens it. */
	private void openAlbum() {
		// Settings' onBackPressed starts the album, and the album is built from that started
		// intent so it gets the same extras.
		Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class)).setup().get().onBackPressed();
		album = Robolectric.buildActivity(AlbumActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		Screens.idle(100);
	}

	private static int shown(View slide) {
		// Draws the view into a bitmap of its own size and reads the centre pixel. With
		// solid-colour photos, that pixel names the photo on show.
		Bitmap b = Bitmap.createBitmap(slide.getWidth(), slide.getHeight(), Bitmap.Config.ARGB_8888);
		slide.draw(new Canvas(b));
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	private View day(int i) {
		// getChildAt counts the rows on screen, so i is 0 for the first row shown.
		return ((ListView) album.findViewById(R.id.list)).getChildAt(i);
	}

	private ViewGroup grid(int day) {
		return day(day).findViewById(R.id.grid);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private String time() {
		return text(album.getWindow().getDecorView(), R.id.tvPlayTime);
	}

	private View click(int id) {
		// Clicks, lets 100 ms pass, then looks the view up again, so callers see its state after
		// the click.
		album.findViewById(id).performClick();
		Screens.idle(100);
		return album.findViewById(id);
	}

	private void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle(100);
		Screens.idle(100); // the next frame lays the list out again
	}

	@Test
	public void daysNewestFirstWithThumbnailsAndSlideshowOfNewest() throws Exception {
		takePhotos();
		openAlbum();
		// Six photos on two days give two rows, newest day first. Day 0 holds indices 2 to 5 and
		// day 1 holds indices 0 and 1.
		assertEquals(2, ((ListView) album.findViewById(R.id.list)).getAdapter().getCount());
		assertEquals("02 2024.01 01", text(day(0), R.id.tvDay) + " " + text(day(0), R.id.tvYearMonth) + " " + text(day(1), R.id.tvDay));
		assertEquals(4, grid(0).getChildCount());
		assertEquals(2, grid(1).getChildCount());
		// Grids run newest first, so child 0 of day 0 is index 5, MAGENTA.
		assertEquals(Color.MAGENTA, ((BitmapDrawable) grid(0).getChildAt(0).getBackground()).getBitmap().getPixel(0, 0));

		View slide = album.findViewById(R.id.slide);
		// Twelve readings 3 s apart. Each colour must have an index above 0, because RED, the
		// oldest, is outside the newest five, and it must differ from the previous reading.
		for (int i = 0, last = 0, now; i < 12; i++, last = now, Screens.idle(3000)) {
			now = shown(slide); // one of the newest five, another each time
			assertTrue(Integer.toHexString(now), Arrays.asList(COLORS).indexOf(now) > 0 && now != last);
		}
		float density = ObjectFactory.application.mScaleDensity;
		assertEquals(Utils.dip2px(100, density), slide.getLayoutParams().height);
		// The first click on the slide grows it from 100 to 300 dp and hides the camera button.
		// The second click restores both.
		assertEquals(Utils.dip2px(300, density), click(R.id.slide).getLayoutParams().height);
		assertEquals(View.GONE, album.findViewById(R.id.camera).getVisibility());
		assertEquals(Utils.dip2px(100, density), click(R.id.slide).getLayoutParams().height);
		assertEquals(View.VISIBLE, album.findViewById(R.id.camera).getVisibility());
	}

	@Test
	public void photoPlaysItsSoundPausesAndMovesOn() throws Exception {
		takePhotos();
		openAlbum();
		grid(0).getChildAt(0).performClick(); // the newest, 9 s
		Screens.idle(1500);
		assertEquals(View.VISIBLE, album.findViewById(R.id.relPager).getVisibility());
		assertEquals("2024.01.02", text(album.getWindow().getDecorView(), R.id.tvPagerDate));
		// After 1.5 s of playing, the clock shows one whole second out of nine.
		assertEquals("00:01/00:09", time());
		ProgressBar pb = album.findViewById(R.id.pb);
		assertTrue(pb.getMax() == 3000 && pb.getProgress() >= 1000);
		// While paused, a further second leaves the clock at 00:01. After resuming, 0.9 s brings
		// it to 00:02.
		click(R.id.btnPlay);
		Screens.idle(1000);
		assertEquals("00:01/00:09", time());
		click(R.id.btnPlay);
		Screens.idle(900);
		assertEquals("00:02/00:09", time());
		Screens.idle(1000); // the sound ends: the next photo's plays
		assertEquals(1, ((ViewPager) album.findViewById(R.id.albumPager)).getCurrentItem());
		// Page 1 is the next older photo, index 4, whose sound lasts 8 s.
		assertTrue(time().endsWith("/00:08"));
	}

	@Test
	public void deleteCurrentAndMultiDeleteInEditMode() throws Exception {
		takePhotos();
		openAlbum();
		grid(1).getChildAt(1).performClick(); // the oldest
		click(R.id.btnNavDelete);
		confirm();
		assertEquals(View.GONE, album.findViewById(R.id.relPager).getVisibility());
		// Six rows become five, and day 1 keeps only GREEN.
		assertEquals(5, rows().size());
		assertEquals(1, grid(1).getChildCount());

		assertEquals(View.VISIBLE, click(R.id.btnEdit).getRootView().findViewById(R.id.relDelete).getVisibility());
		// Each click toggles a mark. Thumbnails 0 and 2 end up marked, while thumbnail 1 is
		// clicked twice and ends up unmarked.
		for (int i : new int[] { 0, 1, 2, 1 }) // the second is unmarked again
			grid(0).getChildAt(i).performClick();
		assertEquals(View.VISIBLE, grid(0).getChildAt(0).findViewById(R.id.delFlat).getVisibility());
		assertEquals(View.GONE, grid(0).getChildAt(1).findViewById(R.id.delFlat).getVisibility());
		// In edit mode a thumbnail click only marks the photo; it does not open the pager.
		assertEquals(View.GONE, album.findViewById(R.id.relPager).getVisibility());
		click(R.id.btnDelete);
		confirm();
		// The two marked photos go, so five rows become three and the newer day keeps two
		// thumbnails.
		assertEquals(3, rows().size());
		assertEquals(View.GONE, album.findViewById(R.id.relDelete).getVisibility());
		assertEquals(2, grid(0).getChildCount());
	}

	@Test
	public void pagerDeleteLeavesEditMarksAlone() throws Exception {
		takePhotos();
		openAlbum();
		click(R.id.btnEdit);
		grid(0).getChildAt(1).performClick(); // marked
		day(0).findViewById(R.id.tvDay).performClick(); // the day's pager, at its newest
		click(R.id.btnNavDelete);
		confirm();
		// Only the pager's current photo is deleted. The marked photo stays, so exactly one row
		// goes.
		assertEquals(5, rows().size());
	}

	@Test
	public void emptyAlbumCameraDialogChoosesSourceAndSettingsOpens() {
		// No photos are inserted. Each pass opens a new album so that both dialog buttons get
		// tried.
		for (int button : new int[] { R.id.btnUseAlbum, R.id.btnUseCamera }) {
			openAlbum();
			click(R.id.camera);
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			ShadowDialog.getLatestDialog().findViewById(button).performClick();
			// Choosing the album sets CameraActivity.mLocal to true, choosing the camera sets it
			// to false, and either choice closes the album.
			assertEquals(button == R.id.btnUseAlbum, CameraActivity.mLocal);
			assertTrue(album.isFinishing());
		}
		openAlbum();
		click(R.id.setting);
		assertEquals(SettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(album.isFinishing());
	}

	@Test
	public void headerSlideshowShowsGivenPhotos() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		HeadOverScrollListView list = new HeadOverScrollListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1));
		activity.setContentView(list);
		// Two photos are given. One 3 s step must bring up the other, so between them the two
		// readings cover both colours.
		list.setSlideData(new ArrayList<>(Arrays.asList(photo(Color.BLUE), photo(Color.GREEN))));
		Screens.idle(100);
		View slide = list.findViewById(R.id.slide);
		int first = shown(slide);
		Screens.idle(3000);
		assertEquals(new HashSet<>(Arrays.asList(Color.BLUE, Color.GREEN)), new HashSet<>(Arrays.asList(first, shown(slide))));
	}

	@Test
	public void randomSourceNeverRepeatsCurrent() {
		RandomDataSource source = new RandomDataSource();
		List<String> paths = Arrays.asList("a", "b", "c");
		for (int i = 0; i < 100; i++) {
			// The current path cycles through a, b and c, and each next path must be one of the
			// other two.
			String current = paths.get(i % 3), next = source.nextPath(paths, current);
			assertTrue(next, paths.contains(next) && !next.equals(current));
		}
		// With a single path there is nothing else to pick, so the current one comes back.
		assertEquals("a", source.nextPath(Arrays.asList("a"), "a"));
	}
}
