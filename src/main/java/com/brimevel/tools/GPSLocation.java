/*
 * Obtains a one-shot device location and maps a city name to a weather request URL through a local
 * city table. startLocation resets the coordinates and result and keeps the caller as callback.
 * tryGoogleLocation then checks the providers, may try to switch location on and wait for it, and
 * getLocation registers mLocationListener on every enabled provider with a ten-second timeout. All
 * state is static and shared, so one request runs at a time; the first fix or a failure is
 * reported through the callback, and stopLocation cancels the listener and timeout.
 */
package com.brimevel.tools;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.brimevel.ObjectFactory;

import java.util.List;

public class GPSLocation {
	
	/** 0: 正确无错误 */
	/** 1: 当前设备不支持获取位置信息 */
	public static final int ERROR_CODE_NOT_SUPPORT = 1;
	/** 2: 当前设备的位置感应不正常 */
	public static final int ERROR_CODE_UNABLE = 2;
	/** 3: 10秒未获取到位置信息 */
	public static final int ERROR_CODE_UNKNOWN = 3;
	
	public interface LocationCallback{
		void locationComplete(int resultCode);
	}
	
	private static LocationCallback callback;
	
	/**
	 * Request template; getWeatherUrl replaces its 1 with the city code.
	 */
	private static String mRequestHttp = "http://m.weather.com.cn/data/1.html"; 
	private static  String mCityName = "'北京'";
	
	private static LocationManager mLocationManager;
	static int resultCode;
	private static Runnable cancelGoogleLocation;
	
	/** 查询数据库城市名对应码的SQL语句 */
	private static final String SQL = "SELECT CITY_NUM FROM CITYS WHERE NAME = ?" ;
	public static double  latitude = 0;
	public static double longitude = 0;
	
	private static SQLiteDatabase getSQLiteDatabase() {
		return SQLiteDatabase.openOrCreateDatabase(ObjectFactory.application.mWeatherDBFile, null);
	}
	
	/**
	 * Looks up CITY_NUM for the unquoted name and takes the first row if several match; returns
	 * the empty string for a null name or when no row matches. The database is opened for each
	 * call and closed before returning.
	 */
	private static String getCityNum(final String cityName){
		mCityName = cityName;
		String mCityNum = "";
		String name = unquote(mCityName);
		if (name == null) {
			return mCityNum;
		}
		SQLiteDatabase mDB = getSQLiteDatabase();
		Cursor cur = mDB.rawQuery(SQL, new String[] { name });
		if (cur!=null && cur.moveToFirst()) {
			int mCityNumIndex = cur.getColumnIndex("CITY_NUM");
			mCityNum = cur.getString( mCityNumIndex );
		}
		LogUtils.d("yin",mCityNum+"");
		mDB.close();
		cur.close();
		return mCityNum;
	}
	
	/**
	 * Strips one pair of surrounding single quotes and turns each doubled quote back into one,
	 * e.g. 'a''b' gives a'b and the default '北京' gives 北京; anything else, including null or a lone
	 * quote, is returned unchanged.
	 */
	private static String unquote(String name) {
		if (name != null && name.length() >= 2 && name.startsWith("'") && name.endsWith("'")) {
			return name.substring(1, name.length() - 1).replace("''", "'");
		}
		return name;
	}
	
	/**
	 * Example: a code of 101010100 turns the 1.html page into 101010100.html; an unknown city
	 * leaves just .html.
	 */
	public static String getWeatherUrl(String  cityName){
		return mRequestHttp.replace("1",getCityNum(cityName));
	}
	
	/**
	 * 创建并启动Manager
	 **/
	public static void startLocation( Context context ) {
		latitude = 0;
		longitude = 0;
		resultCode = 0;
		// The context must implement LocationCallback or this cast throws ClassCastException;
		// enableGps later casts it back to Context.
		callback = (LocationCallback) context;
		tryGoogleLocation(); 
	}
	   /** 通过设置小部件打开GPS开关 **/
    private static void enableGps() {         
    	// Sends a broadcast to the system settings widget provider through a PendingIntent built
    	// on the callback's Context; whether location came on is only seen by the polling in
    	// tryGoogleLocation.
    	Intent gpsIntent = new Intent();         
    	gpsIntent.setClassName("com.android.settings",
    							"com.android.settings.widget.SettingsAppWidgetProvider");         
    	gpsIntent.addCategory("android.intent.category.ALTERNATIVE");         
    	gpsIntent.setData(Uri.parse("custom:3"));         
    	try {          
    		PendingIntent.getBroadcast((Context) callback, 0, gpsIntent, 0).send();         
    	} catch (PendingIntent.CanceledException e) {              
    		e.printStackTrace();         
    	}     
    } 
	/**
	 * 停止Manager
	 **/
	public static void stopLocation() {
		// Without a manager nothing is registered. The callback is cleared in any case, so later
		// listener or timeout results find it null and are dropped.
		if(mLocationManager != null){
			stopLocationService(mLocationListener);
			mHandler.removeCallbacks(cancelGoogleLocation);
			
		}
		callback = null;
	}
	/**
	 * 调用位置获取接口
	 */
	private static void tryGoogleLocation(){
		// Fetched again after a timeout, which sets the field to null.
		if(mLocationManager == null){
			mLocationManager = (LocationManager) ObjectFactory.application.getSystemService(Context.LOCATION_SERVICE);
		}
		// No providers at all means the device cannot locate, so ERROR_CODE_NOT_SUPPORT is
		// reported at once.
		if(getProvidersCount() > 0){
			if (getEnabledProvidesCount() > 0) {
				getLocation(mLocationListener);
			}else{
				enableGps();
				
				//单开启线程轮询，等待位置服务开启
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Polls once a second for about ten seconds. The work is posted to
						// mHandler so that listener registration and failure reporting run on the
						// handler's Looper thread, not on this background thread.
						long startT = System.currentTimeMillis();
						try {
							do {
								Thread.sleep(1000);
								if (getEnabledProvidesCount() > 0) {
									mHandler.post(new Runnable() {
										public void run() {
											getLocation(mLocationListener);
										}
									});
										return;
								}
							} while (System.currentTimeMillis() - startT <= 10000);
							
							// No provider became enabled within the window.
							resultCode = ERROR_CODE_UNABLE;
							mHandler.post(new Runnable() {
								public void run() {
									googleFail();
								}
							});
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		} else {
			resultCode = ERROR_CODE_NOT_SUPPORT;
			googleFail();
        }
	}
	/**
	 * 获取已启用的provider数量（仅有passive时视为0）
	 **/
	public static int getEnabledProvidesCount(){
		List<String> providers = mLocationManager.getProviders(true);
		int count = providers.size();
		// The passive provider alone gives no fixes of its own, so it counts as none: [passive]
		// gives 0, [gps, passive] gives 2.
		if(count == 1 && providers.get(0).equals("passive"))
			count = 0;
		return count;
	}
	/**
	 * 获取provider数量
	 */
	public static int getProvidersCount(){
		return mLocationManager.getProviders(false).size();
	}
	/**
	 * 开始定位监听
	 **/
	public static void getLocation(LocationListener locationListener) {
		List<String> providers = mLocationManager.getProviders(true);
		for(int i=0;i<providers.size();i++){
			// Zero minimum time and distance, so the first update from any provider is enough.
			mLocationManager.requestLocationUpdates(providers.get(i), 0, 0, locationListener);
		}
		cancelGoogleLocation = new Runnable() {
			@Override
			public void run() {
				stopLocationService(mLocationListener);
				// Cleared so that the next tryGoogleLocation obtains the service again.
				mLocationManager = null;
				resultCode = ERROR_CODE_UNKNOWN;
				googleFail();
			}
		};
		// Ten-second timeout; onLocationChanged and stopLocation remove it.
		mHandler.postDelayed(cancelGoogleLocation, 10000 );
	}
	/**
	 * 获取经纬度
	 **/

	static LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// The first fix wins: the timeout is cancelled and the listener is removed from every
			// provider before the coordinates are stored.
			mHandler.removeCallbacks(cancelGoogleLocation);
			stopLocationService(mLocationListener);
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				resultCode = 0;
				if(callback != null){
					callback.locationComplete(resultCode);
				}
			} else {
				googleFail();
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};
	
	/**
	 * Bound to the Looper of the thread that first initializes this class; the polling thread
	 * posts through it.
	 */
	static Handler mHandler = new Handler();
    
    /**
     * Reports completion without coordinates; the reason, if any, stays in resultCode.
     */
    static void googleFail(){
		if(callback != null)
			callback.locationComplete(0);
	}
    /**
     * close GoogleLocationService
     **/
    public static void stopLocationService(LocationListener locationListener) {
        // A null listener or manager makes this a no-op.
        if(locationListener != null && mLocationManager != null){
	    	mLocationManager.removeUpdates(locationListener);
		}
	}

}
