/*
 * Shows a QQ share form and posts its content through the Tencent Open API. onCreate fills the
 * fields from the launching Intent's extras, shows the local image if there is one, and shows the
 * editable message with a length counter. Publish sends the edited text, title, link and image URL
 * to TencentOpenAPI.addShare from an AsyncTask. The API callback and the task's start both go
 * through the Handler, which shows or dismisses the progress dialog, shows a toast and then closes
 * the screen.
 */
package com.brimevel.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.tencent.tauth.TencentOpenAPI;
import com.tencent.tauth.http.Callback;
import com.brimevel.R;

/**
 * qq空间分享界面
 */
public class QQShareActivity extends Activity implements
		View.OnClickListener {

	/**
	 * The maximum shown in the length counter; the edit box itself is not limited here.
	 */
	private final int SUMMURY_LENGTH = 40;

	/**
	 * Intent extra keys a caller sets before starting this activity; initData reads each one, and
	 * an absent extra leaves its field null.
	 */
	public static final String EXTRA_MESSAGE = "extra_message";
	public static final String EXTRA_TITLE = "extra_title";
	public static final String EXTRA_IMGPATH = "extra_imgpath";
	public static final String EXTRA_IMGURL = "extra_imgurl";
	public static final String EXTRA_SHAREURL = "extra_shareurl";
	public static final String EXTRA_TOKEN = "extra_token";
	public static final String EXTRA_OPENID = "extra_openid";

	/**
	 * Values of Message.what sent to the handler to mark the stages of a share.
	 */
	public static final int SHARE_START = 0;
	public static final int SHARE_SUCCESS = 1;
	public static final int SHARE_FAILED = 2;

	private String message;
	private String title;
	private String imgPath;
	private String imgUrl;
	private String shareUrl;
	private String token;
	private String openid;

	private Button btnBack;
	private Button btnPublish;
	private EditText et;
	private TextView tv;
	private ImageView iv;

	/**
	 * Created in initViews, shown on SHARE_START and dismissed on either result.
	 */
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.qq_share);

		// initData writes into iv, et and tv, so the views must be looked up first. The watcher is
		// added afterwards, so initData sets the counter's first value itself.
		initViews();
		initData();
		setListener();
	}

	private void initViews() {
		pd = new ProgressDialog(this);
		pd.setMessage("分享中...");
		btnBack = (Button) findViewById(R.id.btnBack);
		btnPublish = (Button) findViewById(R.id.btnPublish);
		et = (EditText) findViewById(R.id.et);
		tv = (TextView) findViewById(R.id.tv);
		iv = (ImageView) findViewById(R.id.iv);
	}

	private void initData() {
		Intent i = getIntent();
		message = i.getStringExtra(EXTRA_MESSAGE);
		title = i.getStringExtra(EXTRA_TITLE);
		imgPath = i.getStringExtra(EXTRA_IMGPATH);
		imgUrl = i.getStringExtra(EXTRA_IMGURL);
		shareUrl = i.getStringExtra(EXTRA_SHAREURL);
		token = i.getStringExtra(EXTRA_TOKEN);
		openid = i.getStringExtra(EXTRA_OPENID);
		// A null or empty path hides the image view instead of decoding a file.
		if (imgPath != null && imgPath.length() > 0) {
			iv.setImageBitmap(BitmapFactory.decodeFile(imgPath));
		} else {
			iv.setVisibility(View.GONE);
		}
		et.setText(message);
		setNum(tv, et.getText().toString().length(), SUMMURY_LENGTH);
	}

	/**
	 * Writes the counter as "current / max", e.g. 12 characters gives "12 / 40".
	 */
	private void setNum(TextView tv, int currNum, int maxNum) {
		tv.setText(new StringBuilder().append(currNum).append(" / ")
				.append(maxNum));
	}

	private void setListener() {
		btnBack.setOnClickListener(this);
		btnPublish.setOnClickListener(this);

		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String mText = et.getText().toString();
				int len = mText.length();
				// Computes the remaining count and then subtracts it again, so the counter shows
				// the plain length: 15 characters gives 25 left and displays "15 / 40".
				len = SUMMURY_LENGTH - len;
				setNum(tv, SUMMURY_LENGTH - len, SUMMURY_LENGTH);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnPublish:
			publish();
			break;
		default:
			break;
		}
	}

	private void publish() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// The dialog cannot be touched from this worker thread, so the start is posted to
				// the UI-thread handler.
				handler.sendEmptyMessage(SHARE_START);
				String summary = et.getText().toString();
				Bundle bundle = new Bundle();
				bundle.putString("title", title);
				bundle.putString("url", shareUrl);
				// The edited text is sent as both the comment and the summary.
				bundle.putString("comment", summary);
				bundle.putString("summary", summary);
				bundle.putString("images", imgUrl);
				bundle.putString("type", "4");
				// The outcome comes back only through this callback, which posts SHARE_SUCCESS or
				// SHARE_FAILED rather than touching views directly.
				TencentOpenAPI.addShare(token, "YOUR_QQ_APP_ID", openid, bundle,
						new Callback() {
							@Override
							public void onSuccess(Object obj) {
								handler.sendEmptyMessage(SHARE_SUCCESS);
							}

							@Override
							public void onFail(int ret, String msg) {
								handler.sendEmptyMessage(SHARE_FAILED);
							}
						});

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
	 * Built while the activity is constructed on the main thread, so handleMessage runs on the UI
	 * thread whatever thread sends the message.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHARE_START:
				if (pd != null)
					pd.show();
				break;
			// Success and failure both dismiss the dialog, show a toast and finish the activity.
			case SHARE_SUCCESS:
				if (pd != null)
					pd.dismiss();
				Toast.makeText(QQShareActivity.this, "分享成功！",
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			case SHARE_FAILED:
				if (pd != null)
					pd.dismiss();
				Toast.makeText(QQShareActivity.this, "分享失败",
						Toast.LENGTH_SHORT).show();
				finish();
				break;

			default:
				break;
			}
		}
	};

}
