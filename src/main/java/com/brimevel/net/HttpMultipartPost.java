/*
 * Uploads one bean's photo and sound file as a background task, then records the server's answer.
 * doInBackground first fetches an upload descriptor. When its "self" is 0, each of the two message
 * entries sends one file to the URL it names, the returned file addresses go into imageurl and
 * soundurl, and the metadata is then posted with those addresses. Otherwise, both files and the
 * metadata go in a single multipart request. Either way, processFinalResult stores pid, accessUrl
 * and an upload flag in the bean and the database. The listeners run on the UI thread before and
 * after with the access URL, or "" on any failure.
 */
package com.brimevel.net;

import android.content.Context;
import android.os.AsyncTask;

import com.brimevel.ObjectFactory;
import com.brimevel.bean.PhotoInfoBean;
import com.brimevel.db.DbManager;
import com.brimevel.tools.CustomMultiPartEntity;
import com.brimevel.tools.LogUtils;
import com.brimevel.tools.NetCon;
import com.brimevel.tools.Tools;
import com.brimevel.tools.Utils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.Iterator;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传到有拍和声照服务器
 * 
 */
public class HttpMultipartPost extends AsyncTask<Void, Integer, String> {
	/**
	 * Both the client and the request are rebuilt by each uploadfile call; the connection manager
	 * is shut down at the end of that call.
	 */
	private HttpClient httpClient;
	private OnUploadStartListener mOnUploadStartListener;
	private OnUploadEndListener mOnUploadEndListener;
	private HttpPost httpPost;
	/**
	 * Set to the whole request body length just before execute, so the progress callbacks can
	 * divide by it.
	 */
	private long totalSize;
	private Context mContext;
	private PhotoInfoBean bean;
	/**
	 * Decides which flag processFinalResult sets: isBackUpload when true, isUpload when false.
	 */
	private boolean isBackUpload;
	/**
	 * Filled by uploadfile(JSONObject) and read when the metadata JSON is built; still null on the
	 * single-request path.
	 */
	private String imageurl;
	private String soundurl;

	public HttpMultipartPost(Context mContext, boolean isBackUpload,
			PhotoInfoBean bean) {
		super();
		this.mContext = mContext;
		this.bean = bean;
		this.isBackUpload = isBackUpload;
	}

	/**
	 * Listeners must be set before execute, because this runs on the UI thread as soon as execute
	 * is called.
	 */
	@Override
	protected void onPreExecute() {
		// 上传开始
		if (mOnUploadStartListener != null)
			mOnUploadStartListener.onUploadStart();
	}

	@Override
	protected String doInBackground(Void... params) {
		String sr = NetCon
				.postYouPaiToken("http://api.upload-host.example/!av-youpai-api");
		// A null or empty descriptor ends the task with "", which onPostExecute passes to the end
		// listener.
		if (sr == null || sr.length() == 0) {
			return "";
		} else {
			try {
				JSONObject jo = new JSONObject(sr);
				if ("success".equals(jo.getString("code"))) {
					if (jo.getInt("self") == 0) {
						// Which of the two entries holds the image and which the sound comes from
						// each entry's "type", not its position. Both entries must return "true"
						// before the metadata is posted.
						JSONArray ja = jo.getJSONArray("message");

						JSONObject firstUpload = ja.getJSONObject(0);
						if (!"true".equals(uploadfile(firstUpload)))
							return "";

						JSONObject secondUpload = ja.getJSONObject(1);
						if (!"true".equals(uploadfile(secondUpload)))
							return "";

						String uploadToServerResult = uploadYoupaiBackToServer();// 耗时操作
						LogUtils.d("yszp", "uploadToServerResult=========="
								+ uploadToServerResult);
						return processFinalResult(uploadToServerResult);
					} else {// 自家上传
						return processFinalResult(uploadfile());// 耗时操作
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Reached when the code is not "success" or when a JSONException, including one from a
			// missing key inside uploadfile(JSONObject), was caught.
			return "";
		}
	}

	/**
	 * Progress values are published but nothing is done with them here.
	 */
	@Override
	protected void onProgressUpdate(Integer... progress) {
	}

	@Override
	protected void onPostExecute(String sResponse) {
		LogUtils.e("yszp", "result===" + sResponse);
		// 上传结束
		if (mOnUploadEndListener != null)
			mOnUploadEndListener.onUploadEnd(sResponse);
	}

	/**
	 * 得到最终服务器的结果
	 * 
	 * @param uploadToServerResult
	 */
	private String processFinalResult(String uploadToServerResult) {
		// An empty string from a failed upload makes the JSONObject constructor throw, so this
		// returns "". The bean and the database change only when the code is "success".
		try {
			JSONObject jo = new JSONObject(uploadToServerResult);
			if (jo != null && "success".equals(jo.getString("code"))) {
				bean.extraJson = uploadToServerResult;
				JSONObject msgjo = jo.getJSONObject("message");
				// The server's id arrives as a string and is parsed into the int pid column.
				bean.pid = Integer.parseInt(msgjo.getString("id"));
				bean.accessUrl = msgjo.getString("url");
				if (isBackUpload) {
					bean.isBackUpload = 1;
				} else {
					bean.isUpload = 1;
				}
				DbManager.getInstance(mContext).updateOneData(bean);
				return bean.accessUrl;
			} else {
				return "";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 上传自家
	 */
	private String uploadfile() {
		String finalResult = "";// 最终返回结果
		Charset chars = Charset.forName("UTF-8");// 设置编码
		int REQUEST_TIMEOUT = 30 * 1000;// 设置请求超时30秒
		int SO_TIMEOUT = 600 * 1000; // 设置等待数据超时10分钟
		BasicHttpParams hp = new BasicHttpParams();
		hp.setParameter("charset", "UTF-8");
		HttpConnectionParams.setConnectionTimeout(hp, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(hp, SO_TIMEOUT);
		httpClient = new DefaultHttpClient(hp);
		HttpContext httpContext = new BasicHttpContext();
		httpPost = new HttpPost(
				"http://api.upload-host.example/!av-youpai-uploadself");
		CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(
				new CustomMultiPartEntity.ProgressListener() {
					@Override
					public void transferred(long num) {
						// Percentage of the body sent so far: 512 KB of 2048 KB gives 25.
						publishProgress((int) ((num / (float) totalSize) * 100));
					}
				});
		File fimage = new File(bean.photoPath);
		String mimetype = Tools.getMIMEType(fimage);
		FileBody fimagebody = new FileBody(fimage, fimage.getName(), mimetype,
				"UTF-8");
		multipartContent.addPart("pic", fimagebody);

		File fsound = new File(bean.soundPath);
		mimetype = Tools.getMIMEType(fsound);
		FileBody fsoundbody = new FileBody(fsound, fsound.getName(), mimetype,
				"UTF-8");
		multipartContent.addPart("audio", fsoundbody);

		try {
			JSONObject json = new JSONObject();
			// On this path imageurl and soundurl are still null, and org.json's put with a null
			// value leaves "pic" and "audio" out of the JSON.
			json.put("imei", ObjectFactory.application.imei);
			json.put("isdel", bean.isdel);
			json.put("network", Utils.net2gOR3g(mContext));
			json.put("version", Utils.getVersionName(mContext));
			json.put("pic", imageurl);
			json.put("audio", soundurl);
			json.put("picheight", bean.photoHeight);
			json.put("picwidth", bean.photoWidth);
			json.put("duration", bean.soundDuration);
			// Date and time strings are joined with no separator.
			json.put("createtime", bean.shortDate + bean.addTime);
			json.put("longitude", bean.longitude);
			json.put("latitude", bean.latitude);
			json.put("address", bean.city);
			json.put("weather", bean.weather);
			json.put("content", "");
			json.put("taketime", bean.taketime);
			json.put("source", "1");
			multipartContent.addPart("json",
					new StringBody(json.toString(), chars));

			totalSize = multipartContent.getContentLength();
			httpPost.addHeader("charset", "UTF-8");
			httpPost.setEntity(multipartContent);
			HttpResponse response = httpClient.execute(httpPost, httpContext);
			String sr = EntityUtils.toString(response.getEntity());
			System.out.println("sr============" + sr);
			finalResult = sr;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs after any caught failure too; in that case finalResult is still "", which
		// processFinalResult turns into "".
		httpClient.getConnectionManager().shutdown();
		return finalResult;
	}

	/**
	 * 上传第三方
	 * 
	 * @throws JSONException
	 */
	private String uploadfile(JSONObject jobect) throws JSONException {
		String finalResult = "";// 最终返回结果
		String filename = "";
		File f = null;
		// These lookups only require the keys to exist: a missing one throws JSONException, which
		// doInBackground catches and answers with "".
		jobect.getInt("self");
		String url = jobect.getString("url");
		String data = jobect.getString("data");
		jobect.getJSONObject("result");
		// Its "url" entry names the key in the upload response that holds the uploaded file's
		// address.
		JSONObject returnjo = jobect.getJSONObject("return");
		// 文件在表单中的字段名
		String fileFieldKey = jobect.getString("filename");
		// "file" sends the sound file under its own name; "image" sends the photo with ".jpg"
		// appended to its file name.
		String type = jobect.getString("type");
		if ("file".equals(type)) {
			f = new File(bean.soundPath);
			filename = f.getName();
		} else if ("image".equals(type)) {
			f = new File(bean.photoPath);
			filename = f.getName() + ".jpg";
		}
		// 30 seconds to connect and 600 seconds waiting for data.
		int REQUEST_TIMEOUT = 30 * 1000;// 设置请求超时30秒
		int SO_TIMEOUT = 600 * 1000; // 设置等待数据超时10分钟
		BasicHttpParams hp = new BasicHttpParams();
		hp.setParameter("charset", "UTF-8");
		HttpConnectionParams.setConnectionTimeout(hp, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(hp, SO_TIMEOUT);
		httpClient = new DefaultHttpClient(hp);
		HttpContext httpContext = new BasicHttpContext();
		httpPost = new HttpPost(url);
		try {
			CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(
					new CustomMultiPartEntity.ProgressListener() {
						@Override
						public void transferred(long num) {
							publishProgress((int) ((num / (float) totalSize) * 100));
						}
					});
			Charset chars = Charset.forName("UTF-8");// 设置编码
			String mimetype = Tools.getMIMEType(f);
			FileBody fimagebody = new FileBody(f, filename, mimetype, "UTF-8");
			multipartContent.addPart(fileFieldKey, fimagebody);
			// Every key of the descriptor's "data" object becomes a text field of the form, with
			// its value as text.
			JSONObject jsonnode = new JSONObject(data);
			Iterator<?> jsonkey = jsonnode.keys();
			while (jsonkey.hasNext()) {
				String key = (String) jsonkey.next();
				StringBody stringbody = new StringBody(
						jsonnode.get(key).toString(), chars);
				multipartContent.addPart(key, stringbody);
			}

			totalSize = multipartContent.getContentLength();
			httpPost.addHeader("charset", "UTF-8");
			httpPost.setEntity(multipartContent);
			HttpResponse response = httpClient.execute(httpPost, httpContext);
			String sr = EntityUtils.toString(response.getEntity());
			System.out.println("sr============" + sr);

			JSONObject responseObject = new JSONObject(sr);

			// Any type other than "file" stores the address in imageurl. A response without the
			// named key leaves an empty address but still counts as success.
			if ("file".equals(type)) {
				if (responseObject.has(returnjo.getString("url"))) {
					soundurl = responseObject.getString(returnjo
							.getString("url"));
				} else {
					soundurl = "";
				}
			} else {
				if (responseObject.has(returnjo.getString("url"))) {
					imageurl = responseObject.getString(returnjo
							.getString("url"));
				} else {
					imageurl = "";
				}
			}

			finalResult = "true";
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			finalResult = "timeout";
		} catch (UnknownHostException e) {
			e.printStackTrace();
			finalResult = "peerNetWork";
		} catch (IOException e) {
			e.printStackTrace();
			finalResult = "shutdown";
		} catch (Exception e) {
			e.printStackTrace();
			finalResult = "false";
		}
		httpClient.getConnectionManager().shutdown();
		return finalResult;
	}

	/**
	 * 将有拍上传得到的地址提交到服务器
	 * 
	 * @throws JSONException
	 */
	private String uploadYoupaiBackToServer() throws JSONException {
		// Same metadata as the single-request path, but carrying the addresses returned by the two
		// file uploads.
		JSONObject json = new JSONObject();
		json.put("imei", ObjectFactory.application.imei);
		json.put("isdel", bean.isdel);
		json.put("network", Utils.net2gOR3g(mContext));
		json.put("version", Utils.getVersionName(mContext));
		json.put("pic", imageurl);
		json.put("audio", soundurl);
		json.put("picheight", bean.photoHeight);
		json.put("picwidth", bean.photoWidth);
		json.put("duration", bean.soundDuration);
		json.put("createtime", bean.shortDate + bean.addTime);
		json.put("longitude", bean.longitude);
		json.put("latitude", bean.latitude);
		// The "address" field takes the city, not the location.
		json.put("address", bean.city);
		json.put("weather", bean.weather);
		json.put("content", "");
		json.put("taketime", bean.taketime);
		json.put("source", "1");

		// The raw reply is returned for processFinalResult to parse; an empty reply yields "" from
		// it.
		return NetCon.postJson(
				"http://api.upload-host.example/!av-youpai-upload",
				json.toString());
	}

	/**
	 * 设置开始上传监听器
	 * 
	 * @param onUploadStartListener
	 */
	public void setOnUploadStartListener(
			OnUploadStartListener onUploadStartListener) {
		// Must be called before execute, or onPreExecute finds no listener.
		this.mOnUploadStartListener = onUploadStartListener;
	}

	/**
	 * 设置上传结束监听器
	 * 
	 * @param onUploadEndListener
	 */
	public void setOnUploadEndListener(OnUploadEndListener onUploadEndListener) {
		this.mOnUploadEndListener = onUploadEndListener;
	}

	/**
	 * 上传开始
	 */
	public interface OnUploadStartListener {
		public void onUploadStart();
	}

	/**
	 * 上传结束
	 */
	public interface OnUploadEndListener {
		/**
		 * Receives the stored access URL, or "" when any step failed.
		 */
		public void onUploadEnd(String sResponse);
	}
}
