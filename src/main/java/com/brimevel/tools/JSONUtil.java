/*
 * Parses a weather response whose top-level weatherinfo object holds the city, date, week, weather
 * and first temperature as strings into a CityWeatherModel.
 */
package com.brimevel.tools;

import com.brimevel.models.CityWeatherModel;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {
	public static CityWeatherModel pareWeatherJson(String pJson){
		CityWeatherModel mCityWeatherModel = null;
		try {
			JSONObject mJsonObjTotal = new JSONObject(pJson);
			JSONObject mJsonObjWeatherinfo = mJsonObjTotal.getJSONObject("weatherinfo");
			mCityWeatherModel = new CityWeatherModel();
			mCityWeatherModel.mCity = (String) mJsonObjWeatherinfo.get("city");
			mCityWeatherModel.mDate_y = (String) mJsonObjWeatherinfo.get("date_y");
			mCityWeatherModel.mWeek = (String) mJsonObjWeatherinfo.get("week");
			mCityWeatherModel.mWeather1 = (String) mJsonObjWeatherinfo.get("weather1");
			mCityWeatherModel.mTemperature = (String) mJsonObjWeatherinfo.get("temp1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mCityWeatherModel;
	}
}
