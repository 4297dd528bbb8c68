/*
 * Checks the first start: the application object, the device IMEI and uid, and the weather
 * database copied from raw resources. It also checks that the launcher starts YSZPService and
 * PushService, in that order, then the guide. With the first-in flag turned off, a second launch
 * opens the camera instead.
 */
package com.brimevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.brimevel.push.PushService;
import com.brimevel.service.YSZPService;
import com.brimevel.tools.Constants;
import com.brimevel.ui.GuidActivity;
import com.brimevel.ui.HeadNullActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import servers.StubServers;

/** Job 1: the start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartOpensGuideThenCamera() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(app, ObjectFactory.application);
		assertEquals(Device.IMEI, ObjectFactory.application.imei);
		assertNotNull(ObjectFactory.application.uid);
		// Equal lengths show the raw database was copied in full.
		assertEquals(new File(Constants.YSZP_ROOT_PATH, "db_weather.db").length(),
				Device.raw(R.raw.db_weather).length);

		Robolectric.buildActivity(HeadNullActivity.class).setup();
		assertEquals(YSZPService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(GuidActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		ObjectFactory.application.setBoolean(VPApplication.SHARED_KEY_FIRST_IN, false);
		Robolectric.buildActivity(HeadNullActivity.class).setup();
		// The second launch starts the services again. They are cleared here, and only its
		// activity is checked.
		shadowOf(app).clearStartedServices();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(CameraActivity.class.getName(), next.getComponent().getClassName());
	}
}
