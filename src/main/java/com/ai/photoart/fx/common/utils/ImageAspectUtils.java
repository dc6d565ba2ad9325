/*
 * Works out width-to-height ratios, sizes and durations: images through BitmapUtils bounds
 * decoding, videos through MediaMetadataRetriever. Every retriever is released in finally, and
 * every failure becomes a neutral value (ratio 1, size or duration 0), so callers need no try
 * blocks. Video sides are swapped for 90 and 270 degree rotation so the ratio matches the picture
 * as shown.
 */
package com.ai.photoart.fx.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai.photoart.fx.beans.ImageBaseInfo;
import com.ai.photoart.fx.utils.FileUtils;

import java.util.HashMap;
import java.util.Locale;

/**
 * Width-to-height ratios and durations of images and videos (local paths, content uris or remote urls).
 * ImageUtils of common.utils is this class under another name. A ratio that can't be read is 1.
 */
public class ImageAspectUtils {

    /**
     * Checked against the end of the lower-cased path, so ".MP4" counts too. Any other path is
     * treated as an image, including a remote url without one of these endings.
     */
    private static final String[] VIDEO_EXTENSIONS = {".mp4", ".mov", ".m4v", ".3gp", ".webm", ".mkv"};

    /** Ratio of a video or an image, chosen by the file's extension. */
    public static float getAspectRatio(@Nullable String path) {
        // Example: a 1080x1920 image gives 1080/1920 = 0.5625.
        return isVideo(path) ? getVideoAspectRatio(path) : getImageAspectRatio(path);
    }

    public static float getImageAspectRatio(@Nullable String path) {
        ImageBaseInfo info = BitmapUtils.readImageInfo(path);
        return ratio(info.getWidth(), info.getHeight());
    }

    public static float getImageRatio(@Nullable String path) {
        return getImageAspectRatio(path);
    }

    public static float getVideoAspectRatio(@Nullable String path) {
        ImageBaseInfo info = getVideoInfo(path);
        return ratio(info.getWidth(), info.getHeight());
    }

    public static float getVideoAspectRatio(@NonNull Context context, @Nullable Uri uri) {
        if (uri == null) {
            return 1f;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // An unreadable uri makes setDataSource throw a RuntimeException, which becomes ratio
            // 1 below.
            retriever.setDataSource(context, uri);
            int[] size = videoSize(retriever);
            return ratio(size[0], size[1]);
        } catch (RuntimeException e) {
            return 1f;
        } finally {
            release(retriever);
        }
    }

    public static float getVideoRatio(@Nullable String path) {
        return getVideoAspectRatio(path);
    }

    /** Width, height (as shown, rotation applied), MIME type and byte size of a video. */
    @NonNull
    public static ImageBaseInfo getVideoInfo(@Nullable String path) {
        if (TextUtils.isEmpty(path)) {
            return new ImageBaseInfo(0, 0, null, 0);
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            setSource(retriever, path);
            int[] size = videoSize(retriever);
            String mime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            // The byte size is filled only when FileUtils.exists accepts the path; otherwise it is
            // 0.
            long bytes = FileUtils.exists(path) ? new java.io.File(path).length() : 0;
            return new ImageBaseInfo(size[0], size[1], mime, bytes);
        } catch (RuntimeException e) {
            return new ImageBaseInfo(0, 0, null, 0);
        } finally {
            release(retriever);
        }
    }

    /** Duration of a video or audio file in milliseconds; 0 when it can't be read. */
    public static int getDuration(@Nullable String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            setSource(retriever, path);
            // The duration metadata is milliseconds as text; a missing key, or a value beyond int
            // range, parses to 0.
            return parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (RuntimeException e) {
            return 0;
        } finally {
            release(retriever);
        }
    }

    public static int getVideoDuration(@Nullable String path) {
        return getDuration(path);
    }

    @NonNull
    public static ImageBaseInfo getImageInfo(@Nullable String path) {
        return BitmapUtils.readImageInfo(path);
    }

    @Nullable
    public static Bitmap decodeBitmap(@Nullable String path) {
        return BitmapUtils.decodeFileSafe(path);
    }

    @NonNull
    public static String getFileName(@Nullable String path) {
        return BitmapUtils.getFileName(path);
    }

    private static boolean isVideo(@Nullable String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String lower = path.toLowerCase(Locale.US);
        for (String extension : VIDEO_EXTENSIONS) {
            if (lower.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    private static void setSource(MediaMetadataRetriever retriever, String path) {
        if (FileUtils.isRemoteUrl(path)) {
            // Remote urls go through the overload that takes request headers, here an empty map;
            // everything else is opened as a local path.
            retriever.setDataSource(path, new HashMap<>());
        } else {
            retriever.setDataSource(path);
        }
    }

    private static int[] videoSize(MediaMetadataRetriever retriever) {
        int width = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        int height = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        int rotation = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        // Rotation 90 or 270 swaps the sides: a 1920x1080 stream with rotation 90 reports
        // 1080x1920, ratio 0.5625. Rotation 0 or 180 keeps them.
        return rotation % 180 == 0 ? new int[]{width, height} : new int[]{height, width};
    }

    private static float ratio(int width, int height) {
        // A side of 0 or below (an unknown size) gives 1 instead of a division by zero or a
        // negative ratio.
        return width > 0 && height > 0 ? width * 1f / height : 1f;
    }

    private static int parseInt(@Nullable String value) {
        try {
            // Metadata values are strings that may be null or padded; null, blank or non-numeric
            // text all count as 0.
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            // Errors from release are swallowed so they never replace the value being returned
            // through the finally block.
            retriever.release();
        } catch (Exception ignore) {
        }
    }
}
