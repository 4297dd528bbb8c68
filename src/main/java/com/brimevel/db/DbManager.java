/*
 * Stores photo records in one SQLite table and maps them to and from PhotoInfoBean. getInstance
 * returns one shared manager but opens a fresh writable database on every call. Each public
 * operation closes that database, and the last cursor, when it finishes. So every operation needs
 * its own getInstance call, as in DbManager.getInstance(context).updateOneData(bean). The
 * column-name constants feed both the table definition in DbHelper and every read and write, so
 * renaming one changes both. Reads return the newest rows first.
 */
package com.brimevel.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brimevel.bean.PhotoInfoBean;
import com.brimevel.tools.LogUtils;

import java.util.ArrayList;

public class DbManager {

	/**
	 * Created on the first getInstance call and reused afterwards, so it keeps the Context from
	 * that first call.
	 */
	private static DbManager mDbManager = null;
	private Context mContext;
	/**
	 * Assigned by openDataBase and closed by closeDataBase at the end of every public operation;
	 * calling an operation twice on the same returned reference reaches a closed database.
	 */
	private SQLiteDatabase db;
	/**
	 * Kept in a field only so closeDataBase can close the cursor from the last selectAllData.
	 */
	private Cursor cursor;

	public static final String DB_NAME = "yszp.db";
	public static final String TB_NAME = "voicephoto";
	public static final String F_ID = "_id";
	public static final String F_ISDEL = "isdel";
	/**
	 * No bean field maps to this column, so inserted rows keep its default of 0.
	 */
	public static final String F_ISLOCK = "islock";
	public static final String F_ISUPLOAD = "isUpload";
	public static final String F_ADDTIME = "addTime";
	public static final String F_SHORTDATE = "shortDate";
	public static final String F_TAKETIME = "taketime";
	public static final String F_SOUNDPATH = "soundPath";
	public static final String F_PHOTOPATH = "photoPath";
	public static final String F_THUMBPATH = "thumbPath";
	public static final String F_PHOTOWIDTH = "photoWidth";
	public static final String F_PHOTOHEIGHT = "photoHeight";
	public static final String F_SOUNDDURATION = "soundDuration";
	public static final String F_WEATHER = "weather";
	public static final String F_TEMPERATURE = "temperature";
	public static final String F_HUMIDITY = "humidity";
	public static final String F_CITY = "city";
	public static final String F_LOCATION = "location";
	public static final String F_COUNTRY = "country";
	public static final String F_LATITUDE = "latitude";
	public static final String F_LONGITUDE = "longitude";
	public static final String F_MEMO = "memo";
	public static final String F_PID = "pid";
	public static final String F_ACCESSURL = "accessUrl";
	public static final String F_EXTRAJSON = "extraJson";
	public static final String F_ISBACKUPLOAD = "isBackUpload";
	public static final String F_DELTIME = "deltime";

	/**
	 * Raising this makes onUpgrade run, which drops the table and every stored row.
	 */
	private static final int DB_VERSION = 1;

	private DbManager(Context context) {
		mContext = context;
	}

	/**
	 * Builds a new helper each time; it returns the static instance, which is this same object
	 * because only getInstance constructs it.
	 */
	private DbManager openDataBase() {
		DbHelper mDbHelper = new DbHelper(mContext);
		db = mDbHelper.getWritableDatabase();
		return mDbManager;
	}

	/**
	 * Synchronized so that concurrent first calls create only one manager; the database is still
	 * reopened on every call.
	 */
	public static synchronized DbManager getInstance(Context context) {
		if (mDbManager == null)
			mDbManager = new DbManager(context);
		return mDbManager.openDataBase();
	}

	/**
	 * Each check skips an object that is already closed or was never opened, so calling this more
	 * than once does no further work.
	 */
	private void closeDataBase() {
		if (db != null && db.isOpen()) {
			db.close();
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	/**
	 * Copies every bean field except id; SQLite assigns _id through AUTOINCREMENT. Returns the new
	 * row id, or -1 if the insert fails.
	 */
	public long insertOneData(PhotoInfoBean mPhotoInfoBean) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(F_ISDEL, mPhotoInfoBean.isdel);
		contentValues.put(F_ISUPLOAD, mPhotoInfoBean.isUpload);
		contentValues.put(F_ADDTIME, mPhotoInfoBean.addTime);
		contentValues.put(F_SHORTDATE, mPhotoInfoBean.shortDate);
		contentValues.put(F_SOUNDPATH, mPhotoInfoBean.soundPath);
		contentValues.put(F_PHOTOPATH, mPhotoInfoBean.photoPath);
		contentValues.put(F_THUMBPATH, mPhotoInfoBean.thumbPath);
		contentValues.put(F_PHOTOWIDTH, mPhotoInfoBean.photoWidth);
		contentValues.put(F_PHOTOHEIGHT, mPhotoInfoBean.photoHeight);
		contentValues.put(F_SOUNDDURATION, mPhotoInfoBean.soundDuration);
		contentValues.put(F_WEATHER, mPhotoInfoBean.weather);
		contentValues.put(F_TEMPERATURE, mPhotoInfoBean.temperature);
		contentValues.put(F_HUMIDITY, mPhotoInfoBean.humidity);
		contentValues.put(F_CITY, mPhotoInfoBean.city);
		contentValues.put(F_LOCATION, mPhotoInfoBean.location);
		contentValues.put(F_COUNTRY, mPhotoInfoBean.country);
		contentValues.put(F_LATITUDE, mPhotoInfoBean.latitude);
		contentValues.put(F_LONGITUDE, mPhotoInfoBean.longitude);
		contentValues.put(F_MEMO, mPhotoInfoBean.memo);
		contentValues.put(F_PID, mPhotoInfoBean.pid);
		contentValues.put(F_ACCESSURL, mPhotoInfoBean.accessUrl);
		contentValues.put(F_EXTRAJSON, mPhotoInfoBean.extraJson);
		contentValues.put(F_ISBACKUPLOAD, mPhotoInfoBean.isBackUpload);
		contentValues.put(F_DELTIME, mPhotoInfoBean.deltime);
		contentValues.put(F_TAKETIME, mPhotoInfoBean.taketime);

		long row = db.insert(TB_NAME, null, contentValues);

		LogUtils.d("yszp", "insert row id:" + row);
		// From here the database is closed, so the next operation must go through getInstance
		// again.
		closeDataBase();
		return row;
	}

	/**
	 * Looks up each column by name, so the column order in the table definition does not matter.
	 * An empty table gives an empty list, never null.
	 */
	public ArrayList<PhotoInfoBean> selectAllData() {
		ArrayList<PhotoInfoBean> photoList = new ArrayList<PhotoInfoBean>();

		// Sorting by _id descending puts the newest rows first: rows with ids 1, 2 and 3 come back
		// as 3, 2, 1.
		cursor = db.query(TB_NAME, null, null, null, null, null, F_ID + " desc");
		while (cursor.moveToNext()) {
			PhotoInfoBean photo = new PhotoInfoBean();

			photo.id = cursor.getInt(cursor.getColumnIndex(F_ID));
			photo.isdel = cursor.getInt(cursor.getColumnIndex(F_ISDEL));
			photo.isUpload = cursor.getInt(cursor.getColumnIndex(F_ISUPLOAD));
			photo.addTime = cursor.getString(cursor.getColumnIndex(F_ADDTIME));
			photo.shortDate = cursor.getString(cursor
					.getColumnIndex(F_SHORTDATE));
			photo.soundPath = cursor.getString(cursor
					.getColumnIndex(F_SOUNDPATH));
			photo.photoPath = cursor.getString(cursor
					.getColumnIndex(F_PHOTOPATH));
			photo.thumbPath = cursor.getString(cursor
					.getColumnIndex(F_THUMBPATH));
			photo.photoWidth = cursor.getInt(cursor
					.getColumnIndex(F_PHOTOWIDTH));
			photo.photoHeight = cursor.getInt(cursor
					.getColumnIndex(F_PHOTOHEIGHT));
			photo.soundDuration = cursor.getInt(cursor
					.getColumnIndex(F_SOUNDDURATION));
			photo.weather = cursor.getString(cursor.getColumnIndex(F_WEATHER));
			photo.temperature = cursor.getString(cursor
					.getColumnIndex(F_TEMPERATURE));
			photo.humidity = cursor.getString(cursor
					.getColumnIndex(F_HUMIDITY));
			photo.city = cursor.getString(cursor.getColumnIndex(F_CITY));
			photo.location = cursor.getString(cursor
					.getColumnIndex(F_LOCATION));
			photo.country = cursor.getString(cursor.getColumnIndex(F_COUNTRY));
			photo.latitude = cursor
					.getString(cursor.getColumnIndex(F_LATITUDE));
			photo.longitude = cursor.getString(cursor
					.getColumnIndex(F_LONGITUDE));
			photo.memo = cursor.getString(cursor.getColumnIndex(F_MEMO));
			photo.pid = cursor.getInt(cursor.getColumnIndex(F_PID));
			photo.accessUrl = cursor.getString(cursor
					.getColumnIndex(F_ACCESSURL));
			photo.extraJson = cursor.getString(cursor
					.getColumnIndex(F_EXTRAJSON));
			photo.isBackUpload = cursor.getInt(cursor
					.getColumnIndex(F_ISBACKUPLOAD));
			photo.deltime = cursor.getString(cursor.getColumnIndex(F_DELTIME));

			photo.taketime = cursor.getInt(cursor.getColumnIndex(F_TAKETIME));
			photoList.add(photo);
		}
		closeDataBase();
		return photoList;
	}

	/**
	 * Writes only the upload-result columns (isUpload, pid, accessUrl, isBackUpload, extraJson);
	 * other changed bean fields are not saved. A bean whose id is -1 matches no row, so nothing
	 * changes.
	 */
	public void updateOneData(PhotoInfoBean mPhotoInfoBean) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(F_ISUPLOAD, mPhotoInfoBean.isUpload);
		contentValues.put(F_PID, mPhotoInfoBean.pid);
		contentValues.put(F_ACCESSURL, mPhotoInfoBean.accessUrl);
		contentValues.put(F_ISBACKUPLOAD, mPhotoInfoBean.isBackUpload);
		contentValues.put(F_EXTRAJSON, mPhotoInfoBean.extraJson);
		String whereClause = F_ID + "=?";
		// Selection arguments are strings, so the int id is turned into text, for example 42
		// becomes "42".
		String[] whereArgs = { mPhotoInfoBean.id + "" };
		db.update(TB_NAME, contentValues, whereClause, whereArgs);
		closeDataBase();
	}

	/**
	 * Runs one delete per bean, matched on id, with no enclosing transaction. It removes table
	 * rows only and does not touch the files named by the paths. An empty list just closes the
	 * database.
	 */
	public void deletePhotos(ArrayList<PhotoInfoBean> arrayList) {
		int len = arrayList.size();
		for (int i = 0; i < len; i++) {
			PhotoInfoBean mPhotoInfoBean = arrayList.get(i);
			String whereClause = F_ID + "=?";
			db.delete(TB_NAME, whereClause,
					new String[] { mPhotoInfoBean.id + "" });
		}
		closeDataBase();
	}

	/**
	 * Opens the database file named DB_NAME at DB_VERSION, creating the table on first use.
	 */
	private class DbHelper extends SQLiteOpenHelper {

		public DbHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			StringBuffer sb = new StringBuffer();
			// Integer flag and size columns default to 0. SQLite does not enforce the varchar
			// lengths, so longer strings are stored as given.
			sb.append("create table "
					+ TB_NAME
					+ "("
					+ F_ID
					+ " integer primary key AUTOINCREMENT,"// 自增键
					+ F_ISDEL
					+ " int DEFAULT 0,"
					+ F_ISLOCK
					+ " int DEFAULT 0,"
					+ F_ISUPLOAD
					+ " int DEFAULT 0,"
					+ F_ADDTIME
					+ " varchar(64),"
					+ F_SHORTDATE
					+ " varchar(64),"
					+ F_TAKETIME
					+ " int DEFAULT 0,"
					+ F_SOUNDPATH
					+ " varchar(1024),"
					+ F_PHOTOPATH
					+ " varchar(1024),"
					+ F_THUMBPATH
					+ " varchar(1024),"
					+ F_PHOTOWIDTH
					+ " int DEFAULT 0,"
					+ F_PHOTOHEIGHT
					+ " int DEFAULT 0,"
					+ F_SOUNDDURATION
					+ " int DEFAULT 0,"
					+ F_WEATHER
					+ " varchar(1024),"
					+ F_TEMPERATURE
					+ " varchar(1024),"
					+ F_HUMIDITY
					+ " varchar(1024),"
					+ F_CITY
					+ " varchar(1024),"
					+ F_LOCATION
					+ " varchar(1024),"
					+ F_COUNTRY
					+ " varchar(1024),"
					+ F_LATITUDE
					+ " varchar(64),"
					+ F_LONGITUDE
					+ " varchar(64),"
					+ F_MEMO
					+ " varchar(1024),"
					+ F_PID
					+ " int DEFAULT 0,"
					+ F_ACCESSURL
					+ " varchar(1024),"
					+ F_EXTRAJSON
					+ " varchar(1024),"
					+ F_ISBACKUPLOAD
					+ " int DEFAULT 0,"
					+ F_DELTIME
					+ " varchar(1024)"
					+ ")");
			db.execSQL(sb.toString());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change discards all stored rows before the table is rebuilt empty.
			String sql = "drop table if exists " + TB_NAME;
			db.execSQL(sql);
			onCreate(db);
		}

	}
}
