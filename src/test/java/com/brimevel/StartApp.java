package com.brimevel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import com.brimevel.ui.HeadNullActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: launches the app from HeadNullActivity with the servers' replacements
 * running, follows the screens it opens the way a user would and saves a PNG of each under
 * target/screens/. Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	private int count;

	@SuppressWarnings("unchecked")
	private Activity open(Intent intent) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		Screens.idle(1000);
		return activity;
	}

	private Activity next() throws Exception {
		return open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	private void shot(Activity activity, String name) throws Exception {
		System.out.println("screen: " + Screens.save(activity, String.format("%02d-%s", ++count, name)));
	}

	@Test
	public void start() throws Exception {
		Robolectric.buildActivity(HeadNullActivity.class).setup();
		Activity guide = next();
		shot(guide, "guide-shortcut-offer");
		
	}
}
