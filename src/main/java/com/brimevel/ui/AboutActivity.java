/*
 * Shows the app name and version as one line of text and closes when the back button is pressed.
 * Each resume and pause is reported to StatService.
 */
package com.brimevel.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.brimevel.R;
import com.brimevel.tools.Utils;

/**
 * 关于有声照片
 */
public class AboutActivity extends Activity implements View.OnClickListener {

	private Button btnNavBack;
	private TextView tvAppNameAndVersionName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		btnNavBack = (Button) findViewById(R.id.btnNavBack);
		tvAppNameAndVersionName = (TextView) findViewById(R.id.tvAppNameAndVersionName);
		// The label is the app_name string, then " V", then the version name. For example, a
		// version name of 1.2 gives "<app name> V1.2".
		tvAppNameAndVersionName.setText(getString(R.string.app_name) + " V"
				+ Utils.getVersionName(this));
		btnNavBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnNavBack:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// StatService.onResume here and StatService.onPause below are called from the matching
		// lifecycle methods, so every resume has a pause to pair with it.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
