/*
 * Holds one set of date, weather and place strings. The constructor calls clear, so every field
 * starts empty, and clear can reset an instance for reuse.
 */
package com.brimevel.models;

public class CityWeatherModel {
	public String mDate_y;
	public String mWeek;// 星期
	public String mWeather1;// 周几天气
	public String mTemperature;// 温度
	public String mHumidity;// 湿度
	public String mCity;
	public String mLocation;// 地址
	public String mCountry;// 国家
	public String mLatitude;// 纬度
	public String mLongitude;// 经度

	public CityWeatherModel() {
		clear();
	}

	public void clear() {
		mDate_y = "";
		mWeek = "";
		mWeather1 = "";
		mTemperature = "";
		mHumidity = "";
		mCity = "";
		mLocation = "";
		mCountry = "";
		mLatitude = "";
		mLongitude = "";
	}
}
