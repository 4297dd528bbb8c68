/*
 * Static helpers around capture and upload: naming new files from the current time, reading app
 * and device state, decoding JPEGs with power-of-two sampling, and rotating, mirroring and
 * shrinking bitmaps. They also write a photo and register it in MediaStore, and do small file and
 * byte conversions. postRotate and getTranImage recycle their input when they return a new bitmap,
 * so callers must keep only the returned one. shrinkCaptureBitmap and shrinkBitmap leave their
 * input alone.
 */
package com.brimevel.tools;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import com.brimevel.ObjectFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Utils {
	// 一张声音照片（原图、thumb2、thumb 和录音）大约占用的字节数
	private static final long PICTURE_SIZE = 1024 * 1024;
	// 相册小图 thumb 的边长（像素）
	private static final int THUMB_SIZE = 160;

	/**
	 * 当前的日期和时间
	 * 
	 * @return {yyyyMMdd, HHmmss}
	 */
	public static String[] getNowShortDataAndTiem() {
		// One Date feeds both formats, so the date and the time always belong to the same instant.
		// SimpleDateFormat uses the default locale and time zone.
		Date now = new Date();
		String[] result = new String[2];
		result[0] = new SimpleDateFormat("yyyyMMdd").format(now);
		result[1] = new SimpleDateFormat("HHmmss").format(now);
		return result;
	}

	/**
	 * 新拍摄的文件命名
	 * 
	 * @return {目录 yyyyMM/dd/HHmmss（相对 YSZP_ROOT_PATH）, 日期 yyyyMMdd/HHmmss}
	 */
	public static String[] createName() {
		Date now = new Date();
		String[] result = new String[2];
		// Both strings come from one instant and differ only in the separator. The first puts the
		// day in its own folder under the month; the second joins the day to the month.
		result[0] = new SimpleDateFormat("yyyyMM/dd/HHmmss").format(now);
		result[1] = new SimpleDateFormat("yyyyMMdd/HHmmss").format(now);
		return result;
	}

	/**
	 * 得到应用的版本名
	 */
	public static String getVersionName(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			return info.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// A failed lookup yields an empty version name, which postYouPaiToken then sends as it is.
		return "";
	}

	/**
	 * 当前网络类型
	 * 
	 * @return "WIFI"，移动网络时为 "2G"、"3G"、"4G"、"5G"，没有网络时为 ""
	 */
	public static String net2gOR3g(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active or connected network gives an empty string. So do other transports such as
		// Ethernet, and mobile subtypes not listed below.
		if (info == null || !info.isConnected()) {
			return "";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
			case TelephonyManager.NETWORK_TYPE_GSM:
				return "2G";
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
			case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
				return "3G";
			case TelephonyManager.NETWORK_TYPE_LTE:
				return "4G";
			case TelephonyManager.NETWORK_TYPE_NR:
				return "5G";
			}
		}
		return "";
	}

	/**
	 * 是否有应用能处理这个 Intent
	 */
	public static boolean isIntentAvailable(Context context, Intent intent) {
		// MATCH_DEFAULT_ONLY limits the query to activities declaring CATEGORY_DEFAULT, which are
		// the ones startActivity can resolve an implicit intent to.
		List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	/**
	 * 是否有前后两个摄像头
	 */
	public static boolean isTwoCamera() {
		// Only the number of cameras is checked, not which way each one faces.
		return Camera.getNumberOfCameras() > 1;
	}

	/**
	 * 取最接近的 0、90、180、270
	 */
	public static int roundOrientation(int orientation) {
		// Adding 45 before integer division rounds to the nearest quarter. 44 gives 0 and 46 gives
		// 90; 350 gives 360, which the modulo turns into 0. An input of -1 also gives 0.
		return ((orientation + 45) / 90 * 90) % 360;
	}

	/**
	 * 外部存储还能存多少张照片
	 * 
	 * @return 张数，没有外部存储时为 -1
	 */
	public static int calculatePicturesRemaining() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return -1;
		}
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Integer division at one megabyte per photo: 500 MB free gives 500.
		return (int) (stat.getAvailableBytes() / PICTURE_SIZE);
	}

	/**
	 * 解码 JPEG，按 2 的幂采样到不小于 width*height（长边对长边）
	 */
	public static Bitmap loadSourceImage(byte[] jpegData, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the size, and the second decodes with the sample computed from
		// it.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, opts);
		opts.inSampleSize = computeSampleSize(opts.outWidth, opts.outHeight, width, height);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, opts);
	}

	/**
	 * 解码 uri 指向的图片，采样同上；打不开时返回 null
	 */
	public static Bitmap loadSourceImage(Context context, Uri uri, int width, int height) {
		try {
			// openInputStream throws FileNotFoundException for a missing item; it is caught below
			// so the method returns null.
			InputStream is = context.getContentResolver().openInputStream(uri);
			return loadSourceImage(Is2Bytes(is), width, height);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static int computeSampleSize(int srcWidth, int srcHeight, int width, int height) {
		// 照片和屏幕的方向可能不同，所以长边和长边、短边和短边比较
		int srcLong = Math.max(srcWidth, srcHeight);
		int srcShort = Math.min(srcWidth, srcHeight);
		int dstLong = Math.max(width, height);
		int dstShort = Math.min(width, height);
		int sample = 1;
		// Example: a 3264x2448 source for 720x1280 compares 3264 with 1280 and 2448 with 720.
		// Sample 2 gives 1632 and 1224, both large enough, but 4 gives 816, below 1280, so 2 is
		// returned. The dstShort check returns 1 for a zero or negative size, where the loop would
		// otherwise keep doubling.
		while (dstShort > 0 && srcLong / (sample * 2) >= dstLong
				&& srcShort / (sample * 2) >= dstShort) {
			sample *= 2;
		}
		return sample;
	}

	/**
	 * 旋转图片（顺时针 degrees 度），旧图被回收
	 */
	public static Bitmap postRotate(Bitmap bitmap, int degrees) {
		// A multiple of 360 or a null bitmap returns the input unchanged and not recycled.
		if (degrees % 360 != 0 && bitmap != null) {
			Matrix m = new Matrix();
			m.setRotate(degrees, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
			Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), m, true);
			// createBitmap may hand back the same object when nothing changes, and recycling it
			// then would destroy the result.
			if (rotated != bitmap) {
				bitmap.recycle();
			}
			return rotated;
		}
		return bitmap;
	}

	/**
	 * 左右镜像（前置摄像头），旧图被回收
	 */
	public static Bitmap getTranImage(Bitmap bitmap) {
		Matrix m = new Matrix();
		// Scaling x by -1 flips the image horizontally; createBitmap moves the flipped bounds back
		// to the origin.
		m.postScale(-1, 1);
		Bitmap mirrored = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), m, true);
		if (mirrored != bitmap) {
			bitmap.recycle();
		}
		return mirrored;
	}

	/**
	 * 拍照后的大图 thumb2：缩到宽不超过 width。传入的图已经由 postRotate 转正，所以 orientation
	 * 不再旋转。总是返回一张新图（调用处会回收它而保留原图）。
	 */
	public static Bitmap shrinkCaptureBitmap(Bitmap bitmap, int width, int orientation,
			boolean filter) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if (w > width) {
			// The height keeps the aspect ratio: 2448x3264 with width 720 becomes 720x960.
			h = Math.round(h * (float) width / w);
			w = width;
		}
		Bitmap result = Bitmap.createScaledBitmap(bitmap, w, h, filter);
		if (result == bitmap) {
			// 尺寸不变时 createScaledBitmap 返回原图
			result = bitmap.copy(bitmap.getConfig(), false);
		}
		return result;
	}

	/**
	 * 本地选图的大图 thumb2：已经转正的图缩到宽不超过 width
	 */
	public static Bitmap shrink90Bitmap(Bitmap bitmap, int width) {
		return shrinkCaptureBitmap(bitmap, width, 90, true);
	}

	/**
	 * 相册里的小图 thumb：取中间的正方形，缩到边长不超过 THUMB_SIZE，再旋转 degree 度
	 */
	public static Bitmap shrinkBitmap(Bitmap bitmap, int degree) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int side = Math.min(w, h);
		// Example: 640x480 crops a 480 square starting at x 80, y 0, scaled by 160/480 to 160x160.
		// A side of 160 or less keeps scale 1. Rotating a square keeps it square.
		float scale = side > THUMB_SIZE ? (float) THUMB_SIZE / side : 1f;
		Matrix m = new Matrix();
		m.postScale(scale, scale);
		m.postRotate(degree);
		return Bitmap.createBitmap(bitmap, (w - side) / 2, (h - side) / 2, side, side, m, true);
	}

	/**
	 * 把照片写到 directory/filename（有 jpegData 时写它，否则把 source 压成 JPEG），并加入
	 * MediaStore。result[1] 传入拍照时的角度；result[0] 返回照片的旋转角度：JPEG 的 EXIF
	 * 有方向时取它，否则取 result[1]；写的是 Bitmap（已转正）时为 0。
	 * 
	 * @return MediaStore 中的 Uri
	 */
	public static Uri addImage(String title, long dateTaken, String directory, String filename,
			Bitmap source, byte[] jpegData, int[] result) throws IOException {
		File dir = new File(directory);
		if (!dir.exists()) {
			// If the directory cannot be made, the FileOutputStream below throws
			// FileNotFoundException, an IOException that reaches the caller.
			dir.mkdirs();
		}
		File file = new File(directory, filename);
		OutputStream os = new FileOutputStream(file);
		try {
			if (jpegData != null) {
				os.write(jpegData);
			} else {
				source.compress(Bitmap.CompressFormat.JPEG, 85, os);
			}
		} finally {
			// Closing in finally releases the file even when compress or write throws; the
			// exception still reaches the caller.
			os.close();
		}
		// EXIF is read back from the written file, so the stream must be closed first. result
		// needs at least two elements, and the caller sets result[1].
		if (jpegData != null) {
			result[0] = getExifOrientation(file.getAbsolutePath(), result[1]);
		} else {
			result[0] = 0;
		}

		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, title);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
		values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// ORIENTATION tells readers of MediaStore how far to rotate the stored pixels for display.
		values.put(MediaStore.Images.Media.ORIENTATION, result[0]);
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		// file.length() is taken after the stream is closed, so it is the full size.
		values.put(MediaStore.Images.Media.SIZE, file.length());
		return ObjectFactory.application.getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	/**
	 * EXIF 中的方向（度），没有方向信息时返回 defaultDegree
	 */
	private static int getExifOrientation(String path, int defaultDegree) {
		try {
			ExifInterface exif = new ExifInterface(path);
			// -1 is the default when the tag is missing. It, ORIENTATION_UNDEFINED and the
			// mirrored or transposed values all fall through to defaultDegree.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			switch (orientation) {
			case ExifInterface.ORIENTATION_NORMAL:
				return 0;
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return defaultDegree;
	}

	/**
	 * 从 MediaStore 中删除 addImage 加入的条目
	 */
	public static void deleteImage(Uri uri) {
		ObjectFactory.application.getContentResolver().delete(uri, null, null);
	}

	/**
	 * 删除这个文件
	 */
	public static void deleteImage(String path) {
		new File(path).delete();
	}

	/**
	 * 删除目录和其中的所有内容
	 */
	public static void deleteDir(File dir) {
		// Children are deleted first because File.delete fails on a non-empty directory. For a
		// plain file, listFiles returns null and the file is deleted directly.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteDir(f);
			}
		}
		dir.delete();
	}

	/**
	 * 把 data 写到 dir/name
	 */
	public static void saveBytes(byte[] data, String dir, String name) {
		FileOutputStream fos = null;
		try {
			// dir must already exist. Any IOException is printed and the method returns normally.
			fos = new FileOutputStream(new File(dir, name));
			fos.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 读完输入流（并关闭它）
	 */
	public static byte[] Is2Bytes(InputStream is) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		try {
			// A read error stops the loop, and the bytes read so far are returned.
			while ((len = is.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return baos.toByteArray();
	}

	/**
	 * 读本地文件 path/name 的内容，name 为 null 时 path 就是文件本身（与 saveBytes 的 dir、name
	 * 对应）；文件不存在时返回 null
	 */
	public static byte[] readBytesFromLocal(String path, String name) {
		File file = (name == null) ? new File(path) : new File(path, name);
		try {
			// Read errors after opening are handled in Is2Bytes and give the bytes read so far
			// rather than null.
			return Is2Bytes(new FileInputStream(file));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Bitmap 转成 PNG 字节
	 */
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 100 has no effect.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	public static int dip2px(float dpValue, float scale) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 11dp at scale 1.5 is 16.5,
		// becomes 17.0 and then 17 pixels.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 引导页的指示点：一行 count 个边长 size 的点，第 selected 个用 selectedId，其余用 otherId
	 */
	public static Bitmap drawPoint(int count, int selected, Context context, int selectedId,
			int otherId, int size) {
		// A count or size of 0 makes a zero-width bitmap, which createBitmap rejects with
		// IllegalArgumentException. A selected outside 0..count-1 draws every point with otherId.
		Bitmap bitmap = Bitmap.createBitmap(size * count, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (int i = 0; i < count; i++) {
			Drawable d = context.getResources().getDrawable(i == selected ? selectedId : otherId);
			d.setBounds(i * size, 0, (i + 1) * size, size);
			d.draw(canvas);
		}
		return bitmap;
	}
}
