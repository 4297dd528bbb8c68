/*
 * Shows the page whose URL the caller passes as a String extra under INTENT_MORE_APP_URL_KEY. The
 * back button closes the screen, and resume and pause are reported to StatService.
 */
package com.brimevel.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.baidu.mobstat.StatService;
import com.brimevel.R;

/**
 * 精彩软件推荐：在WebView中打开intent_more_app_url_key给出的网页
 */
public class MoreAppActivity extends Activity implements View.OnClickListener {

	/**
	 * Callers must put the page URL under this key as a String extra before starting the activity.
	 */
	public static final String INTENT_MORE_APP_URL_KEY = "intent_more_app_url_key";

	private Button btnNavBack;
	private WebView web;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_app);
		btnNavBack = (Button) findViewById(R.id.btnNavBack);
		web = (WebView) findViewById(R.id.web);
		// 页面内的链接仍在本页打开
		web.setWebViewClient(new WebViewClient());
		// The URL is read and loaded once, in onCreate, so resuming the activity does not reload
		// the page.
		web.loadUrl(getIntent().getStringExtra(INTENT_MORE_APP_URL_KEY));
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
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
