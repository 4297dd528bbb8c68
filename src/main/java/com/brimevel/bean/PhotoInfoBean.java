/*
 * Holds one photo record: the stored row's id and flags, the photo and sound file paths and sizes,
 * weather and place strings, and the server's upload reply. DbManager copies it to and from its
 * table, and HttpMultipartPost reads it and writes the upload results back.
 */
package com.brimevel.bean;

public class PhotoInfoBean {

	public int id;// 主键，自增
	public int isdel;// 是否删除
	public int isUpload;// 是否已经上传到服务器
	public String addTime;
	public String shortDate;

	public String soundPath;
	public String photoPath;
	public String thumbPath;
	public int photoWidth;
	public int photoHeight;
	public int soundDuration;

	public String weather;
	public String temperature;
	public String humidity;
	public String city;
	public String location;
	public String country;
	public String latitude;
	public String longitude;

	public String memo;

	public int pid = 0;
	public String accessUrl = "";

	public String extraJson;
	public int isBackUpload;
	public String deltime;
	public int taketime;

	public PhotoInfoBean() {
		// An id of -1 matches no table row. insertOneData never writes id, and the new row id it
		// returns is not copied back here.
		id = -1;
		isdel = 0;
		isUpload = 0;
		// Every string starts empty rather than null, so concatenations such as shortDate +
		// addTime never produce the text "null".
		addTime = "";
		shortDate = "";
		soundPath = "";
		photoPath = "";
		thumbPath = "";
		photoWidth = 0;
		photoHeight = 0;
		soundDuration = 0;
		weather = "";
		temperature = "";
		humidity = "";
		city = "";
		location = "";
		country = "";
		latitude = "";
		longitude = "";
		memo = "";
		pid = 0;
		accessUrl = "";
		extraJson = "";
		isBackUpload = 0;
		deltime = "";
		taketime = 0;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// Fields are joined with no separators, so the result cannot be split back into fields,
		// and city is appended twice.
		sb.append(shortDate).append(addTime).append(city).append(soundPath)
				.append(photoPath).append(thumbPath).append(photoWidth)
				.append(photoHeight).append(soundDuration).append(weather)
				.append(temperature).append(city);
		return sb.toString();
	}
}
