/*
 * Gets the cache and output folders from MediaFileUtils, saves bitmaps into the cache folder and
 * publishes files to the shared gallery through MediaStore. An image gallery save inserts a row
 * first, then copies the bytes into it, and removes the row again on any failure. Video saves are
 * handed to MediaFileUtils.
 */
package com.ai.photoart.fx.common.utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai.photoart.fx.beans.ImageMimeType;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Where results are written, saving bitmaps there, and copying images and videos into the gallery.
 * CacheDirUtils of common.utils is this class under another name.
 */
public class ImageFileUtils {

    /** The app's own folder for generated results. */
    @NonNull
    public static File getOutputDir() {
        return new File(MediaFileUtils.getSubDirPath());
    }

    @NonNull
    public static String getCachePath() {
        return MediaFileUtils.getCacheDir().getAbsolutePath();
    }

    @NonNull
    public static String getFileName(@Nullable String path) {
        return BitmapUtils.getFileName(path);
    }

    @Nullable
    public static File saveBitmap(@Nullable Bitmap bitmap, @NonNull ImageMimeType mimeType) {
        // A null bitmap returns null without touching the cache folder.
        return bitmap == null ? null : MediaFileUtils.saveBitmapToCache(bitmap, mimeType);
    }

    /** Writes the bitmap to the cache folder under the given file name, in the format its extension names. */
    @Nullable
    public static File saveBitmap(@Nullable Bitmap bitmap, @Nullable String fileName) {
        if (bitmap == null) {
            return null;
        }
        // Without a name the bitmap goes through the JPEG overload, which leaves the file name to
        // MediaFileUtils.
        if (TextUtils.isEmpty(fileName)) {
            return saveBitmap(bitmap, ImageMimeType.JPEG);
        }
        File file = new File(MediaFileUtils.getCacheDir(), fileName);
        // The format comes from getFileMimeType on the bare name, which normally finds no readable
        // file and so goes by the extension. For example, "result.png" saves as PNG, and an
        // unknown extension as JPEG.
        return MediaFileUtils.saveBitmapToPath(bitmap, BitmapUtils.getFileMimeType(fileName), file.getAbsolutePath());
    }

    @Nullable
    public static File saveBitmapToFile(@Nullable Bitmap bitmap, @Nullable String fileName) {
        return saveBitmap(bitmap, fileName);
    }

    /** Copies an image file into the gallery; the new item's uri, or null when it failed. */
    @Nullable
    public static Uri saveImageToGallery(@NonNull Context context, @Nullable String path) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        // The format is read from the file's content, so a misnamed file still gets the right MIME
        // type.
        ImageMimeType mimeType = BitmapUtils.getFileMimeType(path);
        ContentValues values = new ContentValues();
        // The gallery name is the current time in milliseconds plus the format's extension, so
        // saves made at different moments get distinct names.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + mimeType.getExtension());
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType.getMineType());
        // The RELATIVE_PATH column exists only from Android 10 (Q), so it is set only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        }
        Uri uri = null;
        try {
            uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return null;
            }
            try (InputStream in = new FileInputStream(path);
                 OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                // A null output stream or a failed copy deletes the inserted row, so no empty
                // entry stays in the gallery.
                if (out == null || !MediaFileUtils.copyStream(in, out)) {
                    context.getContentResolver().delete(uri, null, null);
                    return null;
                }
            }
            return uri;
        } catch (Exception e) {
            e.printStackTrace();
            // An exception after the insert also removes the row; if the insert itself threw, uri
            // is still null and nothing is deleted.
            if (uri != null) {
                context.getContentResolver().delete(uri, null, null);
            }
            return null;
        }
    }

    @Nullable
    public static Uri saveToGallery(@NonNull Context context, @Nullable String path) {
        return saveImageToGallery(context, path);
    }

    @Nullable
    public static Uri insertImageToGallery(@NonNull Context context, @Nullable String path) {
        return saveImageToGallery(context, path);
    }

    public static boolean saveVideoToGallery(@NonNull Context context, @NonNull File file) {
        return MediaFileUtils.saveVideoToGallery(context, file);
    }

    public static boolean insertVideoToGallery(@NonNull Context context, @NonNull File file) {
        return saveVideoToGallery(context, file);
    }
}
