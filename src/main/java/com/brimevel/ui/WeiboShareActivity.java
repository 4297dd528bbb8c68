/*
 * Lets the user edit a Weibo post and send it, with a picture when one is given. The caller passes
 * the text, share URL, picture path, token and its expiry as extras. initData builds the token and
 * prefills the editor, and the TextWatcher keeps the remaining-character count current. send posts
 * through ShareAPI inside an AsyncTask. The listener reports back as SHARE_* messages to handler,
 * which runs on the main thread, shows and dismisses the progress dialog, shows a toast and on
 * success returns RESULT_OK and closes.
 */
package com.brimevel.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.ShareAPI;
import com.brimevel.R;

import java.io.File;

/**
 * 新浪微博分享界面
 */
public class WeiboShareActivity extends Activity implements View.OnClickListener {

	/**
	 * This limit is used only by the counter. send never checks it, so a longer text is still
	 * posted.
	 */
	private static final int WEIBO_MAX_LENGTH = 140;

	public static final String EXTRA_WEIBO_CONTENT = "com.weibo.android.content";
	public static final String EXTRA_PIC_URI = "com.weibo.android.pic.uri";
	public static final String EXTRA_SHARE_URL = "com.weibo.android.shareurl";
	public static final String EXTRA_ACCESS_TOKEN = "com.weibo.android.accesstoken";
	public static final String EXTRA_EXPIRES_IN = "com.weibo.android.token.expires";

	/**
	 * Message codes for handler: START shows the progress dialog, while SUCCESS and FAILED dismiss
	 * it and show a toast.
	 */
	public static final int SHARE_START = 0;
	public static final int SHARE_SUCCESS = 1;
	public static final int SHARE_FAILED = 2;

	/**
	 * Set to null when no file exists at the given path. The post then goes out with a null
	 * picture path and only text.
	 */
	private String mPicPath;
	private Oauth2AccessToken mAccessToken;

	private Button btnClose;
	private Button btnSend;
	private EditText etEdit;
	private TextView tvTextLimit;
	private ImageView ivImage;

	private ProgressDialog pd;

	/**
	 * The views must be found before initData fills them and before setListener attaches listeners
	 * to them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibosdk_share_mblog_view);
		initViews();
		initData();
		setListener();
	}

	private void initViews() {
		pd = new ProgressDialog(this);
		pd.setMessage("发送中...");
		btnClose = (Button) findViewById(R.id.weibosdk_btnClose);
		btnSend = (Button) findViewById(R.id.weibosdk_btnSend);
		etEdit = (EditText) findViewById(R.id.weibosdk_etEdit);
		tvTextLimit = (TextView) findViewById(R.id.weibosdk_tv_text_limit);
		ivImage = (ImageView) findViewById(R.id.weibosdk_ivImage);
	}

	private void initData() {
		Intent in = getIntent();
		String content = in.getStringExtra(EXTRA_WEIBO_CONTENT);
		String shareUrl = in.getStringExtra(EXTRA_SHARE_URL);
		mPicPath = in.getStringExtra(EXTRA_PIC_URI);
		mAccessToken = new Oauth2AccessToken();
		mAccessToken.setToken(in.getStringExtra(EXTRA_ACCESS_TOKEN));
		// The expiry is 0 when the extra is missing.
		mAccessToken.setExpiresTime(in.getLongExtra(EXTRA_EXPIRES_IN, 0));

		// 图片文件存在时才显示并随微博发送
		if (mPicPath != null && new File(mPicPath).exists()) {
			ivImage.setImageBitmap(BitmapFactory.decodeFile(mPicPath));
		} else {
			mPicPath = null;
			ivImage.setVisibility(View.GONE);
		}
		// The text and the URL are joined with one space. For example, "a" and "b" become "a b".
		etEdit.setText(content + " " + shareUrl);
		// The cursor is put at the end, so typing adds after the URL.
		etEdit.setSelection(etEdit.getText().length());
		setTextLimit();
	}

	/**
	 * 显示还可以输入的字数，超出时为负数
	 */
	private void setTextLimit() {
		// The value goes negative once the text is too long. For example, 150 characters show -10.
		tvTextLimit.setText(String.valueOf(WEIBO_MAX_LENGTH - etEdit.getText().length()));
	}

	private void setListener() {
		btnClose.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		etEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The count is recomputed on every change, so both typing and pasting update it.
				setTextLimit();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.weibosdk_btnClose:
			finish();
			break;
		case R.id.weibosdk_btnSend:
			send();
			break;
		default:
			break;
		}
	}

	private void send() {
		// The text is read on the main thread before the task starts, because views must not be
		// touched from the background thread.
		final String content = etEdit.getText().toString();
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// This message is sent from the background thread. handler runs it on the main
				// thread, where the dialog can be shown.
				handler.sendEmptyMessage(SHARE_START);
				new ShareAPI(mAccessToken).post(content, mPicPath, new ShareAPI.Listener() {

					@Override
					public void onComplete(String response) {
						handler.sendEmptyMessage(SHARE_SUCCESS);
					}

					@Override
					public void onError(WeiboException e) {
						handler.sendEmptyMessage(SHARE_FAILED);
					}
				});
				// onPostExecute is not used. The outcome reaches the screen only through the
				// listener's messages.
				return null;
			}

		}.execute();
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

	/**
	 * Created when the activity is constructed on the main thread, so handleMessage runs there and
	 * may touch views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHARE_START:
				pd.show();
				break;
			case SHARE_SUCCESS:
				pd.dismiss();
				Toast.makeText(WeiboShareActivity.this, R.string.weibosdk_send_sucess,
						Toast.LENGTH_SHORT).show();
				// The caller receives RESULT_OK only on success. After a failure the screen stays
				// open with the text, so the user can try again.
				setResult(RESULT_OK);
				finish();
				break;
			case SHARE_FAILED:
				pd.dismiss();
				Toast.makeText(WeiboShareActivity.this, R.string.weibosdk_send_failed,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
}
