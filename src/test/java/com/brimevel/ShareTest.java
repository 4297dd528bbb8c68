/*
 * Drives the app's share flows against the stub servers: a photo just taken in the camera, a photo
 * in the album, and the invite panel in settings. Each test checks the extras of every Intent the
 * app starts. The helpers chain together: run polls while the clock advances; next waits for the
 * next started activity and takes it; popup and share open a share UI and pick a target; bridge
 * feeds a popup's Intent to BridgeActivity and returns what it starts; qqLogin answers the QQ
 * login screen. setUp pauses frames, and tearDown resets StubServers so records and failure modes
 * do not carry over.
 */
package com.brimevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brimevel.bean.PhotoInfoBean;
import com.brimevel.share.AccessTokenKeeper;
import com.brimevel.share.ShareManager;
import com.brimevel.ui.AlbumActivity;
import com.brimevel.ui.BridgeActivity;
import com.brimevel.ui.HeadNullActivity;
import com.brimevel.ui.QQShareActivity;
import com.brimevel.ui.SettingActivity;
import com.brimevel.ui.WeiboShareActivity;
import com.tencent.tauth.TAuthView;
import com.weibo.sdk.android.Oauth2AccessToken;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import servers.StubServers;

/** Jobs 14 (share a photo), 15 (invite friends), 16 (QQ Zone share screen), 17 (Weibo share screen). */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	/**
	 * Extra keys of the WeChat Intent, in the order the tests compare them. scene is 0 for the
	 * friend target and 1 for the friends-circle target.
	 */
	private static final String[] WX = { "scene", "webpageUrl", Intent.EXTRA_TITLE, Intent.EXTRA_TEXT };
	/**
	 * Keys of the Intent for WeiboShareActivity: content, share url, picture uri and access token.
	 * An invite carries "" as its picture.
	 */
	private static final String[] WEIBO = { WeiboShareActivity.EXTRA_WEIBO_CONTENT, WeiboShareActivity.EXTRA_SHARE_URL,
			WeiboShareActivity.EXTRA_PIC_URI, WeiboShareActivity.EXTRA_ACCESS_TOKEN };
	/**
	 * Keys of the Intent for QQShareActivity: message, share url, image url and image path. For a
	 * shared photo, the image url is the server's pic and the path is the photo's thumbnail.
	 */
	private static final String[] QQ = { QQShareActivity.EXTRA_MESSAGE, QQShareActivity.EXTRA_SHAREURL,
			QQShareActivity.EXTRA_IMGURL, QQShareActivity.EXTRA_IMGPATH };
	/**
	 * The application is cast to VPApplication so tests can call setBoolean to turn off the
	 * first-start flag.
	 */
	private final VPApplication app = (VPApplication) RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		ShadowChoreographer.setPaused(true); // frames only as the clock moves: the breathing lights never end
	}

	@After
	public void tearDown() {
		// Clears records and the failing mode. Tests read records from index 0, so a record left
		// over from an earlier test would shift every lookup.
		StubServers.reset();
	}

	/** Lets other threads work and the clock run (UI messages wait for the next frame) until done. */
	private static void run(Callable<Boolean> done) throws Exception {
		// Each poll first advances 100 ms of clock, so UI work posted for the next frame runs
		// before done is checked.
		Screens.await(() -> {
			Screens.idle(100);
			return done.call();
		});
	}

	private Intent next() throws Exception {
		// Peeking does not consume the Intent, so waiting drops nothing. The get below then
		// removes it, so the following call sees the Intent after it.
		run(() -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	private String text(int id) {
		return app.getString(id);
	}

	/**
	 * Returns the values in the same order as the keys. A missing key puts null in its place, so a
	 * failed list comparison shows which extra is wrong.
	 */
	private static List<Object> extras(Intent intent, String... keys) {
		return Arrays.asList(Arrays.stream(keys).map(intent.getExtras()::get).toArray());
	}

	private static String chosen(Intent chooser) {
		// A chooser wraps the real share Intent under EXTRA_INTENT; this returns that inner
		// Intent's text.
		return chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
	}

	private void install(String name) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		// Registering the package makes the app see that app as installed. Without WeChat, the
		// invite only shows a hint toast.
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** The QQ login screen answers (its broadcast) with a token: gives the QQ Zone share screen's intent. */
	private Intent qqLogin(Intent login) throws Exception {
		// Fails fast if the login screen was not started. The broadcast then plays the part of its
		// answer, carrying a token extra.
		assertEquals(TAuthView.class.getName(), login.getComponent().getClassName());
		app.sendBroadcast(new Intent("com.tencent.auth.BROWSER").putExtra("access_token", "qq-token"));
		Intent qq = next();
		assertEquals(QQShareActivity.class.getName(), qq.getComponent().getClassName());
		return qq;
	}

	/** Picks a target of the camera's share popup (the shutter opens it in the play state). */
	private Intent popup(View shutter, int item) throws Exception {
		// In the play state a shutter click opens the popup. Picking an item must close the popup
		// before the app starts anything.
		shutter.performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(item).performClick();
		assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
		return next();
	}

	/** A popup target once the photo has its link: the bridge (flag) shares it; gives what it starts. */
	private Intent bridge(View shutter, int item, int flag) throws Exception {
		Intent intent = popup(shutter, item);
		// The int extra tells the bridge which target it shares to. -1 means the extra is missing.
		assertEquals(flag, intent.getIntExtra(BridgeActivity.BRIDGE_INTENT_NAME, -1));
		// The photo already has its link, so the bridge starts the target's Intent directly.
		Robolectric.buildActivity(BridgeActivity.class, intent).setup();
		return next();
	}

	@Test
	public void cameraPhotoIsUploadedThenSharedToEachTarget() throws Exception {
		// With WeChat installed and a Weibo token stored, every target goes straight through.
		// Turning off first-in makes the launcher open the camera instead of the guide.
		install("com.tencent.mm");
		AccessTokenKeeper.keepAccessToken(app, new Oauth2AccessToken("wb-token", "3600"));
		app.setBoolean(VPApplication.SHARED_KEY_FIRST_IN, false);
		// Cleared so that the wait for the play state below sees only the photo taken here.
		CameraActivity.mPhotoInfoBean = null;
		Robolectric.buildActivity(HeadNullActivity.class).setup();
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, next()).setup().get();
		// Gives the camera time to open before the shutter is touched.
		Screens.idle(1000);
		View shutter = camera.findViewById(R.id.btn_shutter);
		shutter.setPressed(true);
		shutter.performClick(); // snap
		shutter.setPressed(false);
		// The shutter has a click listener again only once the preview state is reached, so this
		// waits for that state.
		run(shutter::hasOnClickListeners); // the preview state
		shutter.performClick(); // record (on its own thread) for a second
		TextView timer = camera.findViewById(R.id.textview_capture);
		// Waits until the timer shows one second of recording.
		run(() -> "00:01".contentEquals(timer.getText()));
		shutter.performClick();
		// mPhotoInfoBean is set when the recording ends, which marks the play state.
		run(() -> CameraActivity.mPhotoInfoBean != null); // the play state
		PhotoInfoBean photo = CameraActivity.mPhotoInfoBean;

		Intent upload = popup(shutter, R.id.menu_layout_phone); // no link yet: the bridge uploads first
		BridgeActivity bridge = Robolectric.buildActivity(BridgeActivity.class, upload).setup().get();
		// The bridge finishes once the upload is done. Its result code is then handed back to the
		// camera, as the system would do, and the camera starts the SMS Intent.
		run(bridge::isFinishing);
		shadowOf(camera).receiveResult(upload, shadowOf(bridge).getResultCode(), null);
		// The first server record is this upload. Its url becomes the photo's accessUrl and
		// appears in every later share.
		Map<String, String> record = StubServers.records().get(0);
		String url = record.get("url");
		assertEquals(url, photo.accessUrl);
		// The SMS body is the message string with the url appended directly, with no separator.
		assertEquals(text(R.string.sms_share_message) + url, next().getStringExtra("sms_body"));
		assertEquals(List.of(0, url, text(R.string.wx_share_title), text(R.string.wx_share_message)),
				extras(bridge(shutter, R.id.menu_layout_goodFriend, BridgeActivity.FLAG_SHARE_WX), WX));
		// For the friends circle only scene and url are compared.
		assertEquals(List.of(1, url), extras(bridge(shutter, R.id.menu_layout_friendQuan, BridgeActivity.FLAG_SHARE_WX_FRIEND), WX).subList(0, 2));
		assertEquals(List.of(text(R.string.weibo_share_message), url, photo.photoPath, "wb-token"),
				extras(bridge(shutter, R.id.menu_layout_sina, BridgeActivity.FLAG_SHARE_WEIBO), WEIBO));
		// The more text is the words, two spaces, then the url. For example, words "W" and url "u"
		// give "W  u".
		assertEquals(text(R.string.more_share_words) + "  " + url, chosen(bridge(shutter, R.id.menu_layout_more, BridgeActivity.FLAG_SHARE_MORE)));
		// QQ does not go through the bridge. The popup starts the QQ login, and the image url is
		// the uploaded picture's address.
		assertEquals(List.of(text(R.string.qqspace_share_message), url, record.get("pic"), photo.thumbPath),
				extras(qqLogin(popup(shutter, R.id.menu_layout_qq)), QQ));
	}

	/** The album of the guide's sample photos, the pager open at the first day's newest photo. */
	private AlbumActivity albumPager() throws Exception {
		// sampleRows resets the database to the guide's five rows. Clicking the first day's tvDay
		// opens the pager at its newest photo.
		UploadTest.sampleRows();
		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, new Intent(app, AlbumActivity.class)).setup().get();
		Screens.idle(500);
		((ListView) album.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.tvDay).performClick();
		return album;
	}

	private SettingActivity settings() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class)).setup().get();
		Screens.idle(500);
		return settings;
	}

	/** Picks a target of a share panel, opened as the screen does: album share button, settings "推荐给好友". */
	private void share(Activity screen, int target) {
		if (screen instanceof AlbumActivity) {
			screen.findViewById(R.id.btnNavShare).performClick();
		} else {
			ListView list = screen.findViewById(R.id.list1);
			list.performItemClick(list.getChildAt(1), 1, 1);
		}
		assertEquals(View.VISIBLE, screen.findViewById(R.id.relShare).getVisibility());
		screen.findViewById(target).performClick();
		assertEquals(View.GONE, screen.findViewById(R.id.relShare).getVisibility());
	}

	@Test
	public void albumUploadsPhotoBeforeSharing() throws Exception {
		AlbumActivity album = albumPager();
		PhotoInfoBean photo = UploadTest.rows().get(0);
		// While the server fails, sharing from the album shows the failure toast and starts
		// nothing. The same panel works on a retry once the server answers again.
		StubServers.setFailing(true);
		share(album, R.id.ivQQWeibo);
		run(() -> "获取分享信息失败，请重试、或检查网络!".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(app).peekNextStartedActivity());
		StubServers.setFailing(false);
		share(album, R.id.ivQQWeibo);
		// The album starts the QQ login only after its upload has succeeded.
		Intent qq = qqLogin(next());
		Map<String, String> record = StubServers.records().get(0);
		// rows().get(0) is the newest photo, the one the pager opened on.
		assertEquals(List.of(text(R.string.qqspace_share_message), record.get("url"), record.get("pic"), photo.thumbPath), extras(qq, QQ));
	}

	@Test
	public void inviteSendsInviteTextsToEachTarget() throws Exception {
		SettingActivity settings = settings();
		share(settings, R.id.ivWx); // no WeChat on the phone: a hint only
		assertTrue(ShadowToast.getTextOfLatestToast().contains("微信"));
		assertNull(shadowOf(app).peekNextStartedActivity());
		install("com.tencent.mm");
		install("com.sina.weibo");
		// The WeChat invite carries the invite url and texts rather than a photo link.
		share(settings, R.id.ivWx);
		assertEquals(List.of(0, text(R.string.wx_invite_url), text(R.string.wx_invite_title), text(R.string.wx_invite_message)),
				extras(next(), WX));
		share(settings, R.id.ivWxFriend);
		assertEquals(1, next().getIntExtra("scene", -1));
		share(settings, R.id.ivSms);
		assertEquals(text(R.string.sms_invite_message), next().getStringExtra("sms_body"));
		share(settings, R.id.ivMore);
		Intent more = next();
		assertEquals(List.of("推荐有声照片", text(R.string.more_invite_words)), List.of(more.getStringExtra(Intent.EXTRA_TITLE), chosen(more)));
		share(settings, R.id.ivWeibo); // no Weibo token yet: the Weibo app's login answers
		Intent login = next();
		assertEquals("com.sina.weibo", login.getPackage());
		// Returning a token as the Weibo app's result makes the settings screen open the compose
		// screen and store the token.
		shadowOf(settings).receiveResult(login, Activity.RESULT_OK,
				new Intent().putExtra("access_token", "wb-token").putExtra("expires_in", "3600"));
		// An invite sends no picture, so the picture uri is "".
		assertEquals(List.of(text(R.string.weibo_invite_message), text(R.string.weibo_invite_url), "", "wb-token"), extras(next(), WEIBO));
		assertTrue(AccessTokenKeeper.readAccessToken(app).isSessionValid());
		share(settings, R.id.ivQQWeibo);
		// Only the message and the url are compared for the QQ invite.
		assertEquals(List.of(text(R.string.qqspace_invite_message), text(R.string.qqspace_invite_url)), extras(qqLogin(next()), QQ).subList(0, 2));
	}

	@Test
	public void qqLoginOpenedTwiceLeavesNoReceiver() throws Exception {
		SettingActivity settings = settings();
		// Both openings start the login screen. The first next takes one login Intent, and qqLogin
		// answers the other. After the broadcast, no AuthReceiver may still be registered.
		share(settings, R.id.ivQQWeibo);
		share(settings, R.id.ivQQWeibo); // again before the login answers
		next();
		qqLogin(next());
		assertTrue(shadowOf(app).getRegisteredReceivers().stream()
				.noneMatch(r -> r.getBroadcastReceiver() instanceof ShareManager.AuthReceiver));
	}

	@Test
	public void qqZoneScreenCountsAndPublishes() throws Exception {
		share(settings(), R.id.ivQQWeibo);
		QQShareActivity qq = Robolectric.buildActivity(QQShareActivity.class, qqLogin(next())).setup().get();
		EditText et = qq.findViewById(R.id.et);
		TextView counter = qq.findViewById(R.id.tv);
		String message = text(R.string.qqspace_invite_message);
		// The counter reads "n / 40", where n is the text's length.
		assertEquals(List.of(message, message.length() + " / 40"), List.of(et.getText().toString(), counter.getText().toString()));
		et.setText("听听这张照片");
		// The new text is six characters long, so the counter follows the edit and shows 6.
		assertEquals("6 / 40", counter.getText().toString());
		qq.findViewById(R.id.btnPublish).performClick();
		// Publishing finishes the screen, with a success toast.
		run(qq::isFinishing);
		assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void weiboScreenSendsWhileTokenValid() throws Exception {
		// This token is valid for 3600 s.
		AccessTokenKeeper.keepAccessToken(app, new Oauth2AccessToken("wb-token", "3600"));
		share(albumPager(), R.id.ivWeibo);
		WeiboShareActivity weibo = Robolectric.buildActivity(WeiboShareActivity.class, next()).setup().get();
		// The compose text is the share message, a space, then the url.
		String text = text(R.string.weibo_share_message) + " " + StubServers.records().get(0).get("url");
		assertEquals(text, ((EditText) weibo.findViewById(R.id.weibosdk_etEdit)).getText().toString());
		// The limit shows 140 minus the text length; for example, a 40-character text shows 100.
		assertEquals(String.valueOf(140 - text.length()), ((TextView) weibo.findViewById(R.id.weibosdk_tv_text_limit)).getText().toString());
		assertEquals(View.VISIBLE, weibo.findViewById(R.id.weibosdk_ivImage).getVisibility());
		weibo.findViewById(R.id.weibosdk_btnSend).performClick();
		run(weibo::isFinishing);
		assertEquals(text(R.string.weibosdk_send_sucess), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(weibo).getResultCode());

		// the token runs out while the (invite) screen is open: sending fails, the screen stays
		SettingActivity settings = settings();
		// An expiry of "1" makes the token valid for one second. The real-time sleep below passes
		// that point, so sending fails and the screen stays open.
		AccessTokenKeeper.keepAccessToken(app, new Oauth2AccessToken("wb-token", "1"));
		share(settings, R.id.ivWeibo);
		WeiboShareActivity late = Robolectric.buildActivity(WeiboShareActivity.class, next()).setup().get();
		Thread.sleep(1100);
		late.findViewById(R.id.weibosdk_btnSend).performClick();
		run(() -> text(R.string.weibosdk_send_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(late.isFinishing());
	}
}
