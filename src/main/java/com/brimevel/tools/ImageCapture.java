/*
 * Saves a captured photo, given as JPEG bytes or as a Bitmap, through Utils.addImage into a
 * directory under Constants.YSZP_ROOT_PATH. It keeps the returned Uri so that deleteImage can
 * remove the last stored image. setFileName must be called first to set the directory and the
 * name.
 */
package com.brimevel.tools;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;

public class ImageCapture {
    private String TAG = "ImageCapture";

    private String mFileName = null;
    private String mFileDir = null;

    private Uri mLastContentUri;

    /**
     * result[1] passes the orientation in and result[0] is read back as the degree. Any exception
     * gives 0 and clears mLastContentUri.
     */
    private int storeImage(byte[] data, int jpegOrientation) {
        int degree = 0;
        try {
            long dateTaken = System.currentTimeMillis();
            String title = mFileName;
            String filename = title + ".jpg";
            int[] result = new int[2];
            String path = Constants.YSZP_ROOT_PATH + mFileDir;
            result[1] = jpegOrientation;
            mLastContentUri = Utils.addImage(
                    title, dateTaken,path, filename,
                    null, data,result);
            degree = result[0];
        } catch (Exception e) {
            mLastContentUri = null;
        }
        return degree;
    }

    /**
     * Only the data and the orientation are used; the degree read back is discarded.
     */
    public void storeImage(byte[] data,
            Camera camera,int mLastOrientation) {
        storeImage(data, mLastOrientation);
    }

    /**
     * Works like the byte-array variant, but passes the bitmap with null data.
     */
    private int storeImage(Bitmap bitmap, int jpegOrientation) {
        int degree = 0;
        try {
            long dateTaken = System.currentTimeMillis();
            String title = mFileName;
            String filename = title + ".jpg";
            int[] result = new int[2];
            result[1] = jpegOrientation;
            String path = Constants.YSZP_ROOT_PATH + mFileDir;
            mLastContentUri = Utils.addImage(
                    title, dateTaken, path,
                    filename, bitmap, null, result);
            degree = result[0];
        } catch (Exception e) {
            mLastContentUri = null;
        }
        return degree;
    }

    public void storeImage(Bitmap bitmap,
            Camera camera,int mLastOrientation) {
        storeImage(bitmap, mLastOrientation);
    }

    public Uri getLastCaptureUri() {
        return mLastContentUri;
    }

    /**
     * Does nothing when no image was stored or the last store failed.
     */
    public void deleteImage() {
        Uri uri = getLastCaptureUri();
        if (uri != null) {
            Utils.deleteImage(uri);
        }
    }

    /**
     * The argument is the directory and the name is always photo, so each store in one directory
     * targets photo.jpg. Without this call the title and directory are the string null.
     */
    public void setFileName(String pFileDir) {
        mFileDir = pFileDir;
        mFileName = "photo";
        LogUtils.d(mFileName);
    }
}
