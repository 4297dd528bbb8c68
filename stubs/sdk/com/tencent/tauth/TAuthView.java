/*
 * Stand-in for the Tencent QQ open SDK's TAuthView, the QQ login screen: no network. A plain
 * activity; the login is answered by a broadcast of com.tencent.auth.BROWSER with the extra
 * access_token, which a run sends as the user logging in.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class TAuthView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv = new TextView(this);
		tv.setText("QQ登录");
		setContentView(tv);
	}
}
