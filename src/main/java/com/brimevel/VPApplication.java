/*
 * Sets up application-wide state at start: it records screen metrics, copies a bundled weather
 * database to external storage when needed, and opens the private "yszp" preferences. It then
 * reads the device identifiers, records the starting network status, registers a receiver for
 * connectivity changes, and posts a register request whose returned uid is saved under
 * MQTT_USERNAME. The adapters in this program read mScaleDensity from this instance. Typed getters
 * and setters wrap the preferences, and each write is committed at once. The start and stop
 * methods drive YSZPService and PushService on demand.
 */
package com.brimevel;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import com.brimevel.push.PushService;
import com.brimevel.service.YSZPService;
import com.brimevel.tools.Constants;
import com.brimevel.tools.DeviceUuidFactory;
import com.brimevel.tools.HardwareUtil;
import com.brimevel.tools.LogUtils;
import com.brimevel.tools.NetCon;
import com.brimevel.tools.Tools;
import com.brimevel.tools.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class VPApplication extends Application {
    public final static String SHARED_KEY_FIRST_IN = "shared_key_first_in";
    public final static String SHARED_KEY_FIRST_IN_CAMERA_PREVIEW = "shared_key_first_in_camera_preview";
    public final static String SHARED_KEY_FIRST_IN_CAMERA_PREVIEW2 = "shared_key_first_in_camera_preview2";
    public final static String SHARED_KEY_FIRST_IN_CAMERA_CAPTURE = "shared_key_first_in_camera_capture";
    public final static String SHARED_KEY_CREATE_SHORTCART = "shared_key_create_shortcart";

    public final static String SHARED_KEY_SHARE_WORDS = "shared_key_share_words";
    public final static String SHARED_KEY_SHARE_WORDS_VERSION = "shared_key_share_words_version";

    public final static String SHARED_KEY_RECORDER_SWITCHER = "shared_key_recorder_switcher";
    public String CAMERA_IMAGE_BUCKET_NAME = null;
    /**
     * Set by importInitDatabase to the db_weather.db file under Constants.YSZP_ROOT_PATH; it stays
     * null until that method runs.
     */
    public File mWeatherDBFile = null;
    // 屏幕宽度
    public int mScreenWidth;
    // 屏幕高度
    public int mScreenHeight;
    // 屏幕密度
    public float mScaleDensity;

    /**
     * Opened in onCreate before startRegister runs, so the register callback can write to it;
     * every get and set method throws NullPointerException if called before onCreate reaches that
     * point.
     */
    private SharedPreferences pref;
    /**
     * uid holds the DeviceUuidFactory value; the uid returned by the register request goes to
     * preferences, not to this field.
     */
    public String imei, uid;
    private NetStatusReceiver mNetReceiver = null;

    @Override
    public void onCreate() {
        super.onCreate();
        ObjectFactory.init(this);
        // Order matters: screen metrics are filled before any adapter reads mScaleDensity, and
        // pref and imei are set before startRegister, whose request sends imei and whose callback
        // writes to pref.
        initScreenAtt();
        importInitDatabase();
        pref = getApplicationContext().getSharedPreferences("yszp", Context.MODE_PRIVATE);
        imei = Tools.getIMEI(getApplicationContext());
        uid = new DeviceUuidFactory(getApplicationContext()).getDeviceUuid().toString();
        setNet();
        startRegister();
    }

    /**
     * Posts the register request off the main thread, then parses the reply on the main thread. A
     * null or empty reply, as when building the JSON body failed and re stayed null, is ignored.
     */
    private void startRegister() {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String re = null;
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("imei", ObjectFactory.application.imei);
                    obj.put("version", Utils.getVersionName(getApplicationContext()));
                    obj.put("act", "register");
                    obj.put("source", "1");
                    re = NetCon.postJson("http://api.appserver.example/!static-record", obj.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return re;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                LogUtils.d("tomas", "register result:" + result);
                if (result != null && result.length() > 0) {
                    try {
                        JSONObject mainobj = new JSONObject(result);
                        // The reply must carry code "success" and a message object holding both
                        // uid and version; a missing field throws JSONException, which is printed
                        // and leaves MQTT_USERNAME unchanged.
                        if ("success".equals(mainobj.getString("code"))) {
                            JSONObject tempobj = mainobj.getJSONObject("message");
                            String uid = tempobj.getString("uid");
                            // The value is discarded, but a reply without version still throws
                            // here, before the uid is stored.
                            tempobj.getString("version");
                            LogUtils.i("register uid:" + uid);
                            if (uid != null && uid.length() > 0) {
                                // The local uid here shadows the field of the same name; only the
                                // preference entry is updated.
                                ObjectFactory.application.setString("MQTT_USERNAME", uid);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.execute();
    }

    /**
     * Sends the same register body to the given url in the background and only logs the reply;
     * results stays empty if building the body fails.
     */
    private void getShareWords(final String url) {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String results = "";
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("imei", ObjectFactory.application.imei);
                    obj.put("version", Utils.getVersionName(getApplicationContext()));
                    obj.put("act", "register");
                    obj.put("source", "1");
                    results = NetCon.postJson(url, obj.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return results;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                LogUtils.d("tomas", "get share words result:" + result);
            }
        }.execute();
    }

    private void initScreenAtt() {
        DisplayMetrics dm = HardwareUtil.getDeviceDisplayMetrics(getApplicationContext());
        mScaleDensity = dm.scaledDensity;
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
    }

    /**
     * Copies the raw db_weather resource into db_weather.db unless that file already has content,
     * so a populated file is kept across restarts while a new or empty file is filled again.
     */
    public void importInitDatabase() {
        File dir = new File(Constants.YSZP_ROOT_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        mWeatherDBFile = new File(Constants.YSZP_ROOT_PATH, "db_weather.db");
        try {
            if (!mWeatherDBFile.exists()) {
                mWeatherDBFile.createNewFile();
            } else {
                // A non-empty file is kept without comparing it to the bundled resource.
                if (mWeatherDBFile.length() > 0)
                    return;
            }
            InputStream is = getApplicationContext().getResources().openRawResource(
                    R.raw.db_weather);
            FileOutputStream fos = new FileOutputStream(mWeatherDBFile);
            byte[] buffere = new byte[8192];
            int n;
            // Copies in 8192-byte chunks until read returns no more bytes; I/O errors are printed
            // and not rethrown to onCreate.
            while ((n = is.read(buffere)) > 0)
                fos.write(buffere, 0, n);
            is.close();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 判断当前网络状态
    private void setNet() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // No network when mobile is absent or not connecting and wifi is not connecting. Mobile
        // wins when it is connected, or when it is only connecting and wifi is not, so with both
        // connected the status is mobile. Wifi is chosen when mobile is not fully connected and
        // wifi is connecting or connected; for example, mobile connecting plus wifi connected
        // gives wifi.
        if ((mobileNetInfo == null || !mobileNetInfo.isConnectedOrConnecting()) && !wifiNetInfo.isConnectedOrConnecting()) {
            LogUtils.d("nora", "no net connected!");
            NetStatusReceiver.netStatus = NetStatusReceiver.NETSTATUS_INAVAILABLE;
        } else if (mobileNetInfo != null && (mobileNetInfo.isConnected() || !wifiNetInfo.isConnectedOrConnecting())) {
            LogUtils.d("nora", "mobile net connected!");
            NetStatusReceiver.netStatus = NetStatusReceiver.NETSTATUS_MOBILE;
        } else {
            LogUtils.d("nora", "wifi net connected!");
            NetStatusReceiver.netStatus = NetStatusReceiver.NETSTATUS_WIFI;
        }
        // The receiver is registered only after the starting status has been written.
        IntentFilter filterNet = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        mNetReceiver = new NetStatusReceiver();
        registerReceiver(mNetReceiver, filterNet);
    }

    public void startservice() {
        // Uses an explicit intent that also carries the service's action string; stopservice
        // builds the same intent to stop it.
        Intent i = new Intent(getApplicationContext(), YSZPService.class);
        i.setAction("com.brimevel.service.YSZPService");
        startService(i);
    }

    public void stopservice() {
        Intent i = new Intent(getApplicationContext(), YSZPService.class);
        i.setAction("com.brimevel.service.YSZPService");
        stopService(i);
    }

    public void startMTQQ() {
        PushService.actionStart(getApplicationContext());
    }

    /**
     * Typed reads from the "yszp" preferences; defValue is returned when the key is absent, and
     * reading a key stored with another type throws ClassCastException.
     */
    public String getString(String key, String defValue) {
        return pref.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return pref.getInt(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return pref.getBoolean(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return pref.getLong(key, defValue);
    }

    /**
     * Writes use commit(), which saves to disk synchronously on the calling thread; the second
     * argument is the value written, and the boolean result is ignored.
     */
    public void setString(String key, String defValue) {
        pref.edit().putString(key, defValue).commit();
    }

    public void setInt(String key, int defValue) {
        pref.edit().putInt(key, defValue).commit();
    }

    public void setBoolean(String key, boolean defValue) {
        pref.edit().putBoolean(key, defValue).commit();
    }

    public void setLong(String key, long defValue) {
        pref.edit().putLong(key, defValue).commit();
    }
}
