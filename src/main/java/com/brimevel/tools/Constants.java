/*
 * Holds the app's root directory on external storage, computed once when the class is first
 * loaded.
 */
package com.brimevel.tools;

import android.os.Environment;

public class Constants {
	/**
	 * 应用在外部存储上的根目录，以 '/' 结尾，调用处直接在后面拼接相对路径
	 */
	public static final String YSZP_ROOT_PATH = Environment.getExternalStorageDirectory() + "/yszp/";
}
