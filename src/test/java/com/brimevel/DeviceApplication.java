/*
 * super.onCreate comes last, so the app's own startup already finds the stub servers running and
 * the phone prepared.
 */
package com.brimevel;

import servers.StubServers;

/**
 * The app as installed on the test phone: the servers' replacements run and the phone is set up
 * before VPApplication.onCreate registers the device.
 */
public class DeviceApplication extends VPApplication {

	@Override
	public void onCreate() {
		StubServers.start();
		Device.setUp(this);
		super.onCreate();
	}
}
