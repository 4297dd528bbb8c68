/*
 * Tests HttpMultipartPost and YSZPService against the stub servers, using the guide's five sample
 * photos as rows. sampleRows empties the database and refills it through the launcher and guide.
 * upload runs one post and waits for its listener. assertUploaded checks that the server got the
 * row's files and the device IMEI, and that the row now holds the server's id and url. tearDown
 * resets the modes tests set on StubServers.
 */
package com.brimevel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brimevel.bean.PhotoInfoBean;
import com.brimevel.db.DbManager;
import com.brimevel.net.HttpMultipartPost;
import com.brimevel.service.YSZPService;
import com.brimevel.ui.GuidActivity;
import com.brimevel.ui.HeadNullActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import servers.StubServers;

/** Jobs 12 (upload a voice photo) and 13 (background upload on Wi-Fi). */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		StubServers.reset();
	}

	static ArrayList<PhotoInfoBean> rows() {
		return DbManager.getInstance(RuntimeEnvironment.getApplication()).selectAllData();
	}

	/** DbManager closes its one database after each call, so a read while another thread writes can fail: read again. */
	static void awaitRows(Predicate<List<PhotoInfoBean>> done) throws Exception {
		Screens.await(() -> {
			try {
				return done.test(rows());
			} catch (RuntimeException e) {
				return false;
			}
		});
	}

	/** First start: the launcher opens the guide, which stores its 5 sample voice photos (given newest first). */
	static List<PhotoInfoBean> sampleRows() throws Exception {
		ArrayList<PhotoInfoBean> earlier = rows(); // DbManager keeps the JVM's first test's database
		// Deleting the old rows makes the count exactly five.
		DbManager.getInstance(RuntimeEnvironment.getApplication()).deletePhotos(earlier);
		Robolectric.buildActivity(HeadNullActivity.class).setup();
		Robolectric.buildActivity(GuidActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		// The guide writes on another thread, so this waits until all five rows are readable.
		awaitRows(r -> r.size() == 5);
		return rows();
	}

	private String upload(PhotoInfoBean bean) throws Exception {
		// The listener receives the url, or "" on failure. It can run on another thread, so the
		// value is held in an AtomicReference and awaited until it is non-null.
		AtomicReference<String> result = new AtomicReference<>();
		HttpMultipartPost post = new HttpMultipartPost(app, false, bean);
		post.setOnUploadEndListener(result::set);
		post.execute();
		Screens.await(() -> result.get() != null);
		return result.get();
	}

	/** The server holds the row's photo and sound; the row holds the server's id and url. */
	private static PhotoInfoBean assertUploaded(PhotoInfoBean bean, Map<String, String> record) throws Exception {
		assertArrayEquals(Files.readAllBytes(Paths.get(bean.photoPath)), StubServers.file(record.get("pic")));
		assertArrayEquals(Files.readAllBytes(Paths.get(bean.soundPath)), StubServers.file(record.get("audio")));
		assertEquals(Device.IMEI, record.get("imei"));
		// Reads the row again by id, because the bean passed in does not pick up the post's
		// updates.
		PhotoInfoBean row = rows().stream().filter(r -> r.id == bean.id).findFirst().get();
		assertEquals(List.of(record.get("id"), record.get("url")), List.of(String.valueOf(row.pid), row.accessUrl));
		return row;
	}

	@Test
	public void selfUploadStoresReplyInRow() throws Exception {
		PhotoInfoBean bean = sampleRows().get(0);
		String url = upload(bean);
		Map<String, String> record = StubServers.records().get(0);
		// In self mode the url passed to the listener equals the one the server recorded.
		assertEquals(List.of("self", url), List.of(record.get("mode"), record.get("url")));
		PhotoInfoBean row = assertUploaded(bean, record);
		// A direct upload sets isUpload to 1 and leaves isBackUpload at 0.
		assertEquals(List.of(1, 0), List.of(row.isUpload, row.isBackUpload));
	}

	@Test
	public void thirdPartyUploadPostsUrlsBack() throws Exception {
		StubServers.setThirdParty(true);
		PhotoInfoBean bean = sampleRows().get(1);
		upload(bean);
		Map<String, String> record = StubServers.records().get(0); // posted back after the two file uploads
		assertEquals("thirdparty", record.get("mode"));
		assertEquals(1, assertUploaded(bean, record).isUpload);
	}

	@Test
	public void failedThirdPartyFileUploadIsNotPostedBack() throws Exception {
		StubServers.setThirdParty(true);
		PhotoInfoBean bean = sampleRows().get(1);
		// Without the sound file, the listener gets "", nothing is posted back, and the row keeps
		// isUpload 0.
		Files.delete(Paths.get(bean.soundPath)); // the sound's upload fails
		assertEquals("", upload(bean));
		assertEquals(List.of(), StubServers.records());
		assertEquals(0, rows().get(1).isUpload);
	}

	@Test
	public void failingServerLeavesRowNotUploaded() throws Exception {
		StubServers.setFailing(true);
		assertEquals("", upload(sampleRows().get(0)));
		assertEquals(List.of(), StubServers.records());
		PhotoInfoBean row = rows().get(0);
		assertEquals(List.of(0, 0, ""), List.of(row.isUpload, row.pid, row.accessUrl));
	}

	private void network(int type) {
		// Sets the active network to the given type, so the service sees mobile data or Wi-Fi.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true));
	}

	@Test
	public void serviceUploadsRemainingRowsOnceOnWifi() throws Exception {
		List<PhotoInfoBean> rows = sampleRows();
		// Uploading row 0 directly leaves four rows for the service.
		upload(rows.get(0)); // shared earlier
		network(ConnectivityManager.TYPE_MOBILE);
		Intent service = shadowOf(app).getNextStartedService(); // the launcher's
		assertEquals(YSZPService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(YSZPService.class, service).create();
		// On mobile data the service uploads nothing, so only the earlier record exists.
		Screens.idle(2000); // it looks again every 2 s
		assertEquals(1, StubServers.records().size());
		network(ConnectivityManager.TYPE_WIFI);
		Screens.idle(2000);
		// Waits for four rows marked as uploaded in the background. Records 1 to 4 then match rows
		// 1 to 4 in order. Row 0 keeps isBackUpload 0 because it was already uploaded.
		awaitRows(r -> r.stream().filter(b -> b.isBackUpload == 1).count() == 4);
		assertEquals(5, StubServers.records().size());
		for (int i = 1; i < 5; i++)
			assertEquals(0, assertUploaded(rows.get(i), StubServers.records().get(i)).isUpload);
		assertEquals(0, rows().get(0).isBackUpload);
	}

	@Test
	public void stoppedServiceUploadsNothing() throws Exception {
		sampleRows();
		network(ConnectivityManager.TYPE_MOBILE);
		// The service is created and then destroyed, so the switch to Wi-Fi must start no upload.
		// The check looks at the requests sent to upload-host.
		Robolectric.buildService(YSZPService.class).create().destroy();
		network(ConnectivityManager.TYPE_WIFI);
		Screens.idle(4000);
		Thread.sleep(1000); // an upload started would have asked for its token by now
		assertEquals(List.of(), StubServers.requests().stream().filter(r -> r.contains("upload-host")).toList());
	}
}
