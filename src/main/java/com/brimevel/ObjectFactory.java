/*
 * Stores the given Context, cast to VPApplication, in a static field.
 */
package com.brimevel;

import android.content.Context;

public class ObjectFactory {
	public static VPApplication application;
	public static void init(Context context){
		application = (VPApplication) context;
	}
}
