/*
 * Registers existing image and video files with MediaStore by inserting a row of ContentValues
 * built from the file name, its parent directory, its size and the current time. saveImage and
 * saveVideo validate the path, split the name at the last decoded separator, and report success as
 * a non-null URI from ContentResolver.insert. The insert helpers hold the row layout, with column
 * keys and fixed values taken from decoded constants.
 */
package com.ai.photoart.fx.common.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.utils.FileUtils;

import java.io.File;

public class MediaStoreUtils {
    private static final String defaultText = StringDecoder.decode("", "");

    public static boolean saveImage(String absPath, Context context) {
        // An empty path or a null context returns false before any file access.
        if (TextUtils.isEmpty(absPath) || context == null) {
            return false;
        }
        File file = new File(absPath);
        if(!FileUtils.isValidFile(file)){
            return false;
        }
        String name = file.getName();
        // The name must contain the separator; otherwise extIndex is -1 and substring(0, -1)
        // throws StringIndexOutOfBoundsException.
        int extIndex = name.lastIndexOf(StringDecoder.decode("", ""));
        String title = name.substring(0,extIndex);
        // title is the text before the last separator, and title plus the remainder rebuilds the
        // full file name unchanged.
        String displayName = title + name.substring(extIndex);
        ContentResolver contentResolver = context.getContentResolver();
        // A one-element array left at 0, so the value written for its column is always 0.
        int[] degree = new int[1];
        // Location is passed as null, so the two location columns are skipped.
        Uri uri = insertImageRecord(contentResolver, title, System.currentTimeMillis(), null, file.getParent(), displayName, degree);
        return uri != null;
    }

    private static Uri insertImageRecord(ContentResolver cr, String name, long dateTaken, Location location, String path, String pic, int[] degree) {
        // Capacity hint of 9 fits the seven fixed columns plus the two optional location columns.
        int data = 1;
        // Save the image.
        File realFile = new File(path, pic);
        // File.length returns 0 when the file is missing, so a size value is always present.
        long size = realFile.length();

        ContentValues values = new ContentValues(data + 8);
        values.put(StringDecoder.decode("", ""), name);
        values.put(StringDecoder.decode("", ""), pic);
        values.put(StringDecoder.decode("", ""), dateTaken);
        values.put(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        values.put(StringDecoder.decode("", ""), Integer.valueOf(degree[0]));
        values.put(StringDecoder.decode("", ""), realFile.getAbsolutePath());
        values.put(StringDecoder.decode("", ""), Long.valueOf(size));

        if (location != null) {
            values.put(StringDecoder.decode("", ""), Double.valueOf(location.getLatitude()));
            values.put(StringDecoder.decode("", ""), Double.valueOf(location.getLongitude()));
        }

        // insert returns null on failure, which saveImage turns into false.
        return cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    public static boolean saveVideo(String absPath, Context context) {
        if (TextUtils.isEmpty(absPath) || context == null) {
            return false;
        }
        File file = new File(absPath);
        if(!FileUtils.isValidFile(file)){
            return false;
        }

        String name = file.getName();
        // Same split as saveImage, with the same need for the separator to be present.
        int extIndex = name.lastIndexOf(StringDecoder.decode("", ""));
        String title = name.substring(0,extIndex);
        String displayName = title + name.substring(extIndex);
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = insertVideoRecord(contentResolver, title, System.currentTimeMillis(), null, file.getParent(), displayName);

        return uri != null;
    }

    public static Uri insertVideoRecord(ContentResolver cr, String name, long dateTaken, Location location, String path, String pic) {
        int data = 1;

        // Path string joining directory and name with a decoded separator; it is stored below in
        // place of an absolute path.
        String strFile = path + StringDecoder.decode("", "") + pic;

        try {
            File file = new File(path);
            // Creates the parent directory when it does not exist yet.
            if (!file.exists()) {
                file.mkdirs();
            }
            File realFile = new File(path, pic);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Size is read after the directory step, and a missing file gives 0.
        long size = 0L;
        File realFile = new File(path, pic);
        size = realFile.length();

        // Capacity 9 leaves room for the six fixed columns and the two location ones.
        ContentValues values = new ContentValues(data + 8);
        values.put(StringDecoder.decode("", ""), name);
        values.put(StringDecoder.decode("", ""), pic);
        values.put(StringDecoder.decode("", ""), dateTaken);
        values.put(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        values.put(StringDecoder.decode("", ""), strFile);
        values.put(StringDecoder.decode("", ""), Long.valueOf(size));

        if (location != null) {
            values.put(StringDecoder.decode("", ""), Double.valueOf(location.getLatitude()));
            values.put(StringDecoder.decode("", ""), Double.valueOf(location.getLongitude()));
        }

        // Returns the new row URI, or null when the provider rejects the insert, which saveVideo
        // reports as false.
        return cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

}
