/*
 * Records a voice message while the user holds the feedback button, and uploads it when the finger
 * lifts. A touch down prepares the output file and starts a MediaRecorder. It also starts a
 * one-second timer thread that posts to a main-thread Handler to show the elapsed time. A touch up
 * or cancel stops the timer, releases the recorder and starts an AsyncTask. The task sends the
 * audio file and a JSON metadata part as a multipart POST, and the code field of the reply chooses
 * between a success dialog and a failure dialog.
 */
package com.brimevel.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.brimevel.ObjectFactory;
import com.brimevel.R;
import com.brimevel.tools.Constants;
import com.brimevel.tools.CustomMultiPartEntity;
import com.brimevel.tools.LogUtils;
import com.brimevel.tools.Tools;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SoundFeedBackActivity extends Activity implements View.OnClickListener {

	private Button btnNavBack;

	private Button btnFeedBack;

	private TextView  tvTime;

	/**
	 * Non-null only between a successful start and finishRecorder; finishRecorder treats null as
	 * nothing to upload.
	 */
	private MediaRecorder mMediaRecorder;

	/**
	 * A fixed path reused by every recording, written by the recorder and later read by the upload
	 * task.
	 */
	private File mRecAudioFile;

	private ProgressDialog pd;
	
	private String mFileName = "sound.amr";
	
	private String mFileDir = "feedback";
	
	
	/**
	 * Written on the UI thread and read by the timer thread's loop; setting it false ends that
	 * loop after its current one-second sleep.
	 */
	private boolean isRecording;

	/**
	 * Elapsed recording seconds, incremented by the timer thread and read by the handler when it
	 * formats the label.
	 */
	private int seconds;

	private AlertDialog ad;
	
	private HttpClient httpClient;

	private HttpPost httpPost;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sound_feed_back);
		initView();
		setListener();
	}

	private void initView(){
		btnNavBack = (Button) findViewById(R.id.btnNavBack);
		btnFeedBack = (Button) findViewById(R.id.btnFeedBack);
		tvTime = ((TextView) findViewById(R.id.tvTime));
		pd = new ProgressDialog(this);
		pd.setMessage("正在提交反馈...");
	}

	private void setListener() {
		btnNavBack.setOnClickListener(this);
		// A touch listener rather than a click listener, so that holding the button records and
		// releasing it uploads; returning true consumes the down event so the up or cancel event
		// also reaches this listener.
		btnFeedBack.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startAudioRecord();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					finishRecorder();
					break;
				}
				return true;
			}
		});
	}

	private void finishRecorder() {
		// Cleared first so the timer thread stops even when no recorder exists.
		isRecording = false;
		btnFeedBack.setBackgroundResource(R.drawable.btn_feedback_2x);
		if (mMediaRecorder == null) // startAudioRecord could not make the recording file
			return;
		// Reset before release returns the recorder to its idle state; the field is nulled so a
		// later finish without a new start does nothing.
		mMediaRecorder.reset();
		mMediaRecorder.release();
		mMediaRecorder = null;
		tvTime.setVisibility(View.GONE);
		// The upload starts only after release, so the file on disk is complete when the task
		// reads it.
		seconds = 0;
		startPost();
	}

	private void startPost(){
		// Shown before the task starts and dismissed in onPostExecute, so it covers the whole
		// upload.
		pd.show();
		
		new SendFeedBackTask().execute();
	}
	
	/**
	 * Runs the upload off the UI thread and returns the raw response body, or null when any caught
	 * exception occurs, which onPostExecute turns into the failure dialog.
	 */
	private class SendFeedBackTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String result = null;

			int REQUEST_TIMEOUT = 30 * 1000;// 设置请求超时30秒钟
			int SO_TIMEOUT = 10 * 60 * 1000; // 设置等待数据超时时间10分钟
			// 创建http连接
			try {
				BasicHttpParams httpParameters = new BasicHttpParams();
				httpParameters.setParameter("charset",	"UTF-8");
				HttpConnectionParams.setConnectionTimeout(httpParameters, REQUEST_TIMEOUT);
				HttpConnectionParams.setSoTimeout(httpParameters, SO_TIMEOUT);
				httpClient = new DefaultHttpClient(httpParameters);

				HttpContext localContext = new BasicHttpContext();
				httpPost = new HttpPost("http://api.photo-voice.example/!av-feedback");

				// The progress listener ignores byte counts, so no upload progress is shown.
				CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(new CustomMultiPartEntity.ProgressListener() {
					@Override
					public void transferred(long num) {
					}
				});
				Charset cs = Charset.forName("UTF-8");
				
				String formatname = Tools.getMIMEType(mRecAudioFile);
				// The part named audio carries the recording, with a MIME type that
				// Tools.getMIMEType derives from the file.
				multipartContent.addPart("audio",	new FileBody(mRecAudioFile,mRecAudioFile.getName(),formatname,"UTF-8"));
				
				
				// In the metadata part only the device IMEI and a source of 1 are filled in;
				// content, email and name are sent empty.
				JSONObject json = new JSONObject();
				
				json.put("imei", ObjectFactory.application.imei);
				json.put("content", "");
				json.put("email", "");
				json.put("name", "");			
				json.put("source", "1");
				
				
				
				multipartContent.addPart("json", new StringBody(json.toString(), cs));

				httpPost.addHeader("charset", "UTF-8");
				httpPost.setEntity(multipartContent);
				HttpResponse response = httpClient.execute(httpPost, localContext);
				result = EntityUtils.toString(response.getEntity());

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs on success and failure alike, closing the connections of this client; a new
			// client is built on each upload.
			httpClient.getConnectionManager().shutdown();
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			LogUtils.d("devlog", "feed back result:" + result);
			
			// A null or empty body counts as failure without parsing.
			if (result == null || result.length() <= 0) {
				showPostFailedDialog();
				
			} else {
				try {
					JSONObject json = new JSONObject(result);
					// A body without a "code" key throws here and shows the failure dialog, as does a
					// code other than "success".
					String code = json.getString("code");
					if ("success".equals(code)) {
						showPostSuccessDialog();
					} else {
						showPostFailedDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showPostFailedDialog();
				}
			}
		}

	}
	
	private void showPostSuccessDialog() {
		ad = new AlertDialog.Builder(this).setTitle("意见反馈").setMessage("感谢您的反馈!").setNegativeButton("确定", null).create();
		ad.show();
	}

	private void showPostFailedDialog() {
		ad = new AlertDialog.Builder(this).setTitle("意见反馈").setMessage("反馈失败").setNegativeButton("确定", null).create();
		ad.show();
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

	/**
	 * 开始录音
	 */
	public void startAudioRecord() {
		try {
			btnFeedBack.setBackgroundResource(R.drawable.btn_feedback_hl_2x);
			initAudioRecordFile();
			mMediaRecorder = new MediaRecorder();
			initStartAudioRecord();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
		
	/**
	 * 初始化录音存放文件
	 * 
	 * @throws IOException
	 */
	private void initAudioRecordFile() throws IOException {

		// Creates the feedback directory under the app root path when it is missing; the file name
		// is fixed, so each recording replaces the previous one.
		File mDir = new File(Constants.YSZP_ROOT_PATH +mFileDir);
		if (!mDir.exists()) {
			mDir.mkdirs();
		}

		mRecAudioFile = new File(mDir.getAbsoluteFile(),mFileName);

		// An existing file from an earlier recording is deleted and recreated empty; when none
		// exists, the recorder creates it.
		if (mRecAudioFile != null&& mRecAudioFile.exists()) {
			mRecAudioFile.delete();
			mRecAudioFile.createNewFile();
		}
		LogUtils.d(mRecAudioFile.getAbsolutePath());

	}

	/**
	 * 开始录音
	 */
	public void initStartAudioRecord() {
		try {
			// MediaRecorder needs this order: source, then format, then encoder and output path,
			// then prepare before start; calling them out of order throws IllegalStateException.
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			mMediaRecorder.setOutputFile(mRecAudioFile.getAbsolutePath());
			mMediaRecorder.prepare();
			mMediaRecorder.start();
			// The timer and the visible label start only after start succeeds; an IOException from
			// prepare skips both.
			startTimeThread();
			tvTime.setVisibility(View.VISIBLE);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void startTimeThread() {
		// Set before the thread starts, so its loop condition is true on the first check.
		isRecording = true;
		seconds = 0;
		new Thread() {
			@Override
			public void run() {
				super.run();
				while (isRecording) {
					try {
						sleep(1000);
						seconds++;
						// The message carries no data; the handler reads the shared seconds field
						// on the UI thread, where views may be updated.
						handler.sendEmptyMessage(0);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			tvTime.setText("录音中 " + getTimeString(seconds));
		};
	};

	/**
	 * Formats as two-digit minutes and seconds, so 75 gives 01:15 and 5 gives 00:05; from 100
	 * minutes the minute part grows to three digits, so 6000 gives 100:00.
	 */
	private String getTimeString(int sec) {
		int min = sec / 60;
		int secOfMin = sec % 60;
		String ss = secOfMin + "";
		String sm = min + "";
		if (secOfMin < 10) {
			ss = "0" + secOfMin;
		}
		if (min < 10) {
			sm = "0" + min;
		}
		return sm + ":" + ss;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports the page start to the statistics service, paired with the matching call in
		// onPause.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
