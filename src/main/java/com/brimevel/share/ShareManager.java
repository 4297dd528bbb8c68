/*
 * Shares a photo, or sends an invitation when no photo is given, through a system chooser, SMS,
 * Weibo, WeChat or QQ space. getInstance stores the photo in the static bean and sets isShare, so
 * callers must call it before each share method. The later auth callbacks read whatever mode is
 * set when they fire. For Weibo, a stored token leads straight to WeiboShareActivity; otherwise
 * SSO authorization runs first. For QQ, TAuthView is launched, and a broadcast receiver takes the
 * token, looks up the openid and opens QQShareActivity. WeChat, SMS and the chooser are sent
 * directly.
 */
package com.brimevel.share;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.TAuthView;
import com.tencent.tauth.TencentOpenAPI;
import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.http.Callback;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;
import com.weibo.sdk.android.util.Utility;
import com.brimevel.R;
import com.brimevel.bean.PhotoInfoBean;
import com.brimevel.tools.LogUtils;
import com.brimevel.tools.Utils;
import com.brimevel.ui.BridgeActivity;
import com.brimevel.ui.QQShareActivity;
import com.brimevel.ui.WeiboShareActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareManager {
	private static ShareManager mShareManager;
	public static Oauth2AccessToken weiboToken;
	public static SsoHandler mSsoHandler;
	private Weibo weibo;
	private IWXAPI wxapi;
	
	private String mAccessToken;
	private String mOpenId;
	private String scope = "get_user_info,get_user_profile,add_share,add_topic,list_album,upload_pic,add_album";
	private AuthReceiver receiver;
	private static final String CALLBACK = "auth://tauth.qq.com/";
	/**
	 * Static, so it is shared by every caller of the singleton and holds the last value passed to
	 * getInstance.
	 */
	private static PhotoInfoBean bean;
	
	/**如果是分享这一标志位为true，反之如果是邀请这一标志位为false**/
	private static boolean isShare = false;
	private ShareManager () {
		
	};
	
	/**
	 * A null info selects invite mode; a non-null one selects photo-share mode for all later
	 * calls.
	 */
	public static ShareManager getInstance(PhotoInfoBean info) {
		if (mShareManager == null) {
			mShareManager = new ShareManager();
		}
		bean = info;
		if (bean == null) {
			isShare = false;
		} else {
			isShare = true;
		}
		return mShareManager;
	}
	
	public void shareToMoreApp(Activity activity) {
		String title;
		String text;
		if (isShare) {
			title = "分享有声照片";
			// The photo's accessUrl follows the localized text after two spaces.
			text = activity.getString(R.string.more_share_words) + "  "  +bean.accessUrl;
		} else {
			title = "推荐有声照片";
			text = activity.getString(R.string.more_invite_words);
		}
	
		Intent it = new Intent(Intent.ACTION_SEND);
		it.setType("text/*");
		it.putExtra(Intent.EXTRA_TEXT, text);
		// The result comes back to the calling activity's onActivityResult with request code 111.
		activity.startActivityForResult(Intent.createChooser(it, title), 111);
	}
	
	/**
	 * 微博分享
	 */
	public void shareToWeibo(Activity activity) {
		weiboToken = AccessTokenKeeper.readAccessToken(activity);
		weibo = Weibo.getInstance("WEIBO_APP_KEY", "http://www.photo-share.example");
		// With a valid stored token the share screen opens at once; otherwise AuthDialogListener
		// opens it after authorization succeeds.
		if (weiboToken.isSessionValid()) {
			Weibo.isWifi = Utility.isWifi(activity);
			goToWeiboShareActivity(activity);
		} else {
			// Kept in a public static field, so the handler can be reached from outside this class
			// after authorize starts.
			mSsoHandler = new SsoHandler(activity, weibo); 
			mSsoHandler.authorize(new AuthDialogListener(activity));	
		}
	}
	
	/**
	 * 授权分享后开启分享activity
	 */
	
	private void goToWeiboShareActivity(Activity activity) {
		String message;
		String shareurl;
		String picuri;
		if (isShare) {
			message = activity.getString(R.string.weibo_share_message);
			shareurl = bean.accessUrl;
			picuri = bean.photoPath;
		} else {
			message = activity.getString(R.string.weibo_invite_message);
			shareurl = activity.getString(R.string.weibo_invite_url);
			// Invitations carry an empty picture URI instead of a photo path.
			picuri = "";
		}
		Intent intent = new Intent(activity, WeiboShareActivity.class);
		intent.putExtra("com.weibo.android.content", message);
		intent.putExtra("com.weibo.android.pic.uri", picuri);
		intent.putExtra("com.weibo.android.shareurl", shareurl);
		// The token and its expiry go with the intent, so WeiboShareActivity receives the
		// credentials it needs to post.
		intent.putExtra("com.weibo.android.accesstoken", weiboToken.getToken());
		intent.putExtra("com.weibo.android.token.expires", weiboToken.getExpiresTime());
		activity.startActivityForResult(intent, 222);
	}
	
	/**
	 * 短信分享
	 */
	public void shareToSms(Activity activity) {
		String message;
		if (isShare) {
			message = activity.getString(R.string.sms_share_message) + bean.accessUrl;
		} else {
			message = activity.getString(R.string.sms_invite_message);
		}
		// "smsto:" with no number leaves choosing the recipient to the messaging app.
		Uri uri = Uri.parse("smsto:");
		Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		it.putExtra("sms_body", message);
		activity.startActivity(it);
	}
	
	/**
	 * 微信分享
	 */
	public void shareToWx(Activity activity, boolean isToFriend) {
		wxapi = WXAPIFactory.createWXAPI(activity, "WX_APP_ID", false);
		wxapi.registerApp("WX_APP_ID");
		// The version check comes before the install check, so the install check runs only when
		// the version check passes.
		if (!wxapi.isWXAppSupportAPI()) { 
			Toast.makeText(activity, "亲，您手机上的微信版本比较低，可能导致分享失败，建议升级微信后使用", Toast.LENGTH_LONG).show();
		} else if (!wxapi.isWXAppInstalled()) {
			Toast.makeText(activity, "亲，在您的手机上没有发现支持分享的微信应用，建议您安装微信后再使用分享功能", Toast.LENGTH_LONG).show();
		} else {
			WXWebpageObject webpage = new WXWebpageObject();
			WXMediaMessage msg = new WXMediaMessage();
			if (isShare) {
				webpage.webpageUrl = bean.accessUrl;
				msg.title = activity.getString(R.string.wx_share_title);
				msg.description = activity.getString(R.string.wx_share_message);
				msg.mediaObject = webpage;
				// Shared photos use bytes read from thumbPath as the thumbnail; invitations decode
				// the bundled logo instead.
				msg.thumbData = Utils.readBytesFromLocal(bean.thumbPath, null);
			} else {
				webpage.webpageUrl = activity.getString(R.string.wx_invite_url);
				msg.title = activity.getString(R.string.wx_invite_title);
				msg.description = activity.getString(R.string.wx_invite_message);
				msg.mediaObject = webpage;
				Bitmap thumb = BitmapFactory.decodeResource(activity.getResources(), R.drawable.new_logo);
				msg.thumbData = Utils.Bitmap2Bytes(thumb);
			}
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// For example, type "webpage" at millisecond 1234 gives the transaction "webpage1234".
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			if (isToFriend) {
				// 分享到朋友圈
				req.scene = 1;
			}
			wxapi.sendReq(req);
			// 分享结束后退出中间层activity
			boolean isFinish = BridgeActivity.class.getSimpleName().equals(activity.getClass().getSimpleName());
			if (isFinish) {
				activity.finish();
			}
		}
		
	}
	
	/**
	 * A null type yields just the current millisecond count.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis(); 
	}
	
	/**
	 * QQ空间分享
	 */
	public void shareToQQspace(Activity activity) {
		auth(activity, "_self");
	}
	
	/**
	 * The receiver is registered before TAuthView starts, so the token broadcast is received while
	 * the auth activity runs.
	 */
	private void auth(Activity activity, String target){
		registerQQAuthIntentReceivers(activity);
		
		Intent intent = new Intent(activity,TAuthView.class);		
		intent.putExtra("client_id", "QQ_APP_ID");
		intent.putExtra("scope", scope);
		intent.putExtra("target", target);
		intent.putExtra("callback", CALLBACK);
		activity.startActivityForResult(intent, 222);
	}
	
	/**
	 * Each call creates a new receiver and overwrites the field.
	 */
	private void registerQQAuthIntentReceivers(Activity activity){
		receiver = new AuthReceiver(activity);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.tencent.auth.BROWSER");
		activity.registerReceiver(receiver, intentFilter);
	}
	
	/**
	 * Handles the result of Weibo SSO authorization for the activity that started it.
	 */
	class AuthDialogListener implements WeiboAuthListener {
		Activity activity;
		
		public AuthDialogListener(Activity activity) {
			this.activity = activity;
		}
        @Override
        public void onComplete(Bundle values) {
            String token = values.getString("access_token");
            String expires_in = values.getString("expires_in");
            // The token is built from the bundle strings. It is saved and used only if it is
            // valid; an invalid one ends the flow silently.
            weiboToken = new Oauth2AccessToken(token, expires_in);
            if (weiboToken.isSessionValid()) {
				AccessTokenKeeper.keepAccessToken(activity, weiboToken);
				goToWeiboShareActivity(activity);
            }
        }

        @Override
        public void onError(WeiboDialogError e) {
        	Toast.makeText(activity,
                    "新浪微博授权失败", Toast.LENGTH_LONG).show();
        	LogUtils.d("libin", "activity name:" + activity.getClass().getSimpleName());
        	// On an error, a BridgeActivity caller is closed. onCancel only shows a toast and
        	// leaves the activity open.
        	boolean isFinish = BridgeActivity.class.getSimpleName().equals(activity.getClass().getSimpleName());
        	if (isFinish) {
        		activity.finish();
        	}
        }

        @Override
        public void onCancel() {
        	Toast.makeText(activity,
                    "新浪微博授权取消", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onWeiboException(WeiboException e) {
        	Toast.makeText(activity,
                    "新浪微博授权失败", Toast.LENGTH_LONG).show();
        	LogUtils.d("libin", "activity name:" + activity.getClass().getSimpleName());
        	boolean isFinish = BridgeActivity.class.getSimpleName().equals(activity.getClass().getSimpleName());
        	if (isFinish) {
        		activity.finish();
        	}
        }
    }
	
	public class AuthReceiver extends BroadcastReceiver {

		private static final String TAG = "AuthReceiver";
		private Activity activity;
		public AuthReceiver(Activity activity) {
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// getExtras() is dereferenced directly, so the broadcast must carry extras.
			String token = intent.getExtras().getString("access_token");
			// When the token is absent, no openid lookup runs, but the receiver is still
			// unregistered below.
			if (token != null) {
				mAccessToken = token;
				LogUtils.d(TAG, "qq token :" +mAccessToken);
				Callback callback = new Callback() {
							
					@Override
					public void onSuccess(Object obj) {
						// The success object is cast to OpenId. The share screen opens only after
						// this asynchronous lookup returns.
						mOpenId = ((OpenId) obj).getOpenId();
						Intent intent = new Intent(activity, QQShareActivity.class);
						intent.putExtra("extra_token", mAccessToken);
						intent.putExtra("extra_openid", mOpenId);
						String imgurl;
						if (isShare) {
							// For a photo share, the image URL comes from the record's extraJson
							// rather than from a local path.
							imgurl = getImgUrlFromJson(bean.extraJson);
							LogUtils.d("libin", "extrajson   imgurl:" + imgurl);
							intent.putExtra("extra_message",  activity.getString(R.string.qqspace_share_message));
							intent.putExtra("extra_title",  activity.getString(R.string.qqspace_share_title));
							intent.putExtra("extra_imgurl",  imgurl);
							intent.putExtra("extra_shareurl", bean.accessUrl);
							intent.putExtra("extra_imgpath", bean.thumbPath);
						} else {
							intent.putExtra("extra_message",  activity.getString(R.string.qqspace_invite_message));
							intent.putExtra("extra_title",  activity.getString(R.string.qqspace_invite_title));
							intent.putExtra("extra_imgurl",  "http://www.photo-share.example/logo.png");
							intent.putExtra("extra_shareurl",  activity.getString(R.string.qqspace_invite_url));
						}
						activity.startActivity(intent);
					}
					
					@Override
					public void onFail(int ret, String msg) {
					}
				};
				// The openid lookup uses the token just received; the callback above builds the
				// share intent once the lookup returns.
				TencentOpenAPI.openid(token, callback);
			}
			context.unregisterReceiver(this); // the field holds only the latest receiver
		}
	}
	
	/**
	 * Reads message.pic from the JSON. For example, {"message":{"pic":"a.jpg"}} returns "a.jpg".
	 * Malformed JSON or a missing key returns "".
	 */
	private String getImgUrlFromJson(String extrajson) {
		String imgUrl = "";
		try {
			JSONObject object = new JSONObject(extrajson);
			imgUrl = object.getJSONObject("message").getString("pic");
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return imgUrl;
	}
}
