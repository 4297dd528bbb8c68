/*
 * Shows no screen of its own. It starts both services through ObjectFactory.application, chooses
 * the next activity from the first-run flag and then finishes itself.
 */
package com.brimevel.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brimevel.CameraActivity;
import com.brimevel.ObjectFactory;
import com.brimevel.VPApplication;

/**
 * The launcher: starts the upload and push services, then opens the guide on the first run and
 * the camera after that.
 */
public class HeadNullActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ObjectFactory.application.startservice();
		ObjectFactory.application.startMTQQ();
		// The flag defaults to true, so when nothing has been stored yet the guide opens.
		if (ObjectFactory.application.getBoolean(VPApplication.SHARED_KEY_FIRST_IN, true)) {
			startActivity(new Intent(getApplicationContext(), GuidActivity.class));
		} else {
			startActivity(new Intent(getApplicationContext(), CameraActivity.class));
		}
		// Finishing takes the launcher off the back stack, so back from the screen it opened does
		// not return here.
		finish();
	}
}
