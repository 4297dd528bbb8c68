/*
 * Sets up Robolectric's fake phone so the app sees working hardware and services. setUp grants
 * permissions and fakes the device id, storage, two cameras, media durations and GPS. fix()
 * delivers a location, and raw() reads test resources that the shadows and tests compare against.
 * The nested classes are Robolectric shadows whose @Implementation methods replace the Camera,
 * MediaRecorder and Geocoder calls they name. They answer with the same resource bytes the tests
 * expect.
 */
package com.brimevel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Camera;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The phone under Robolectric, set up as a real one would answer: permissions granted at install,
 * a device id, mounted storage, a back and a front camera that take a real JPEG, a microphone that
 * writes a real sound file, GPS on, and a geocoder that knows a few cities.
 */
public class Device {

	/**
	 * Returned as the telephony device id; SettingsTest expects this value in the feedback upload.
	 */
	public static final String IMEI = "860000000000001";
	/** 天安门 and 外滩. */
	public static final double[][] PLACES = { { 39.9087, 116.3975 }, { 31.2400, 121.4900 } };
	/**
	 * Matches PLACES by index: CITIES[i] names the place at PLACES[i].
	 */
	private static final String[] CITIES = { "北京市", "上海市" };

	static void setUp(Application app) {
		shadowOf(app).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO",
				"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
				"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
				"android.permission.READ_PHONE_STATE", "android.permission.READ_PRIVILEGED_PHONE_STATE");
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 50000 free and available blocks give plenty of room; the nearly-full test lowers them to
		// 50.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		ShadowCamera.clearCameraInfo();
		// Camera ids 0 and 1, with facing set to the id, so 0 faces back and 1 faces front. Both
		// are mounted at 90 degrees.
		for (int id = 0; id < 2; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = id;
			info.orientation = 90;
			ShadowCamera.addCameraInfo(id, info);
		}
		// Every data source reports a 3000 ms duration and no preparation delay, so playback
		// always lasts three seconds.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(
				LocationManager.GPS_PROVIDER, true);
	}

	/** A GPS fix at PLACES[place]. */
	public static void fix(int place) {
		// An index outside PLACES throws ArrayIndexOutOfBoundsException.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(PLACES[place][0]);
		location.setLongitude(PLACES[place][1]);
		// Current wall and elapsed times plus a 10 m accuracy make the fix look fresh and precise
		// to listeners.
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		location.setAccuracy(10);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	static byte[] raw(int id) {
		// Reads the whole raw resource. An IOException is rethrown unchecked so that lambdas and
		// assertions can call this without declaring it.
		try (InputStream is = RuntimeEnvironment.getApplication().getResources().openRawResource(id)) {
			return is.readAllBytes();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Focuses and takes a 640x480 JPEG, answering later on the main thread like the hardware. */
	@Implements(Camera.class)
	public static class CameraShadow extends ShadowCamera {
		@RealObject
		private Camera camera;

		@Implementation
		protected void autoFocus(final Camera.AutoFocusCallback cb) {
			// Posted to the main looper, so focus is reported only when the test idles the looper,
			// never during the call itself.
			new Handler(Looper.getMainLooper()).post(() -> cb.onAutoFocus(true, camera));
		}

		@Implementation
		protected void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw,
				final Camera.PictureCallback postview, final Camera.PictureCallback jpeg) {
			// The callbacks run in the order shutter, raw, jpeg; raw gets null data and postview
			// is never called.
			new Handler(Looper.getMainLooper()).post(() -> {
				if (shutter != null)
					shutter.onShutter();
				if (raw != null)
					raw.onPictureTaken(null, camera);
				if (jpeg != null)
					jpeg.onPictureTaken(raw(R.raw.ex1thumb2), camera);
			});
		}
	}

	/** The microphone: a started recording writes a real sound file to the output path. */
	@Implements(MediaRecorder.class)
	public static class RecorderShadow extends ShadowMediaRecorder {
		@Implementation
		protected void start() {
			// super.start() keeps the shadow's own state. The resource is then written to the
			// output path, so every recording equals ex1sound; if the path cannot be opened, the
			// IOException surfaces as IllegalStateException.
			super.start();
			try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
				out.write(raw(R.raw.ex1sound));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The geocoder: the city nearest to the point among PLACES. */
	@Implements(android.location.Geocoder.class)
	public static class GeocoderShadow {
		@Implementation
		protected static boolean isPresent() {
			// Reporting a geocoder as present lets the app go on to call getFromLocation.
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Picks the nearest place by straight distance in degrees, keeping the earlier place
			// on a tie. The fix at 39.9087, 116.3975 is at distance 0 from PLACES[0], so it gives
			// 北京市.
			int best = 0;
			for (int i = 1; i < PLACES.length; i++) {
				if (Math.hypot(PLACES[i][0] - latitude, PLACES[i][1] - longitude) < Math.hypot(
						PLACES[best][0] - latitude, PLACES[best][1] - longitude))
					best = i;
			}
			Address address = new Address(Locale.CHINA);
			address.setCountryName("中国");
			address.setLocality(CITIES[best]);
			// The requested point is echoed back rather than the city's own point; exactly one
			// address is always returned, whatever maxResults is.
			address.setLatitude(latitude);
			address.setLongitude(longitude);
			List<Address> list = new ArrayList<Address>();
			list.add(address);
			return list;
		}
	}
}
