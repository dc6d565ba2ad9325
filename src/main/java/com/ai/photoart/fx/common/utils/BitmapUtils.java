/*
 * Turns image sources (file paths, raw resources, a pair of streams, base64 text with or without a
 * data prefix) into Bitmaps and reads an image's size, format and byte length. The decoders return
 * null rather than throw on missing or undecodable input. The info readers decode bounds only, so
 * no pixel memory is spent, and a failed read comes back as 0. Format detection always ends in
 * parseMimeType or a JPEG default, so callers always get a format. The one-line methods are
 * aliases of a single implementation each.
 */
package com.ai.photoart.fx.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai.photoart.fx.App;
import com.ai.photoart.fx.beans.ImageBaseInfo;
import com.ai.photoart.fx.beans.ImageMimeType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Decoding images from files, raw resources, streams and base64 text, and reading their size and format.
 */
public class BitmapUtils {

    /** Decodes a file; null when it is missing or can't be decoded (out of memory included). */
    @Nullable
    public static Bitmap decodeFileSafe(@Nullable String path) {
        // An empty path or a missing file returns null before BitmapFactory is called; a file that
        // exists but is not an image also decodes to null.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        try {
            return BitmapFactory.decodeFile(path);
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    public static Bitmap decodeFileQuietly(@Nullable String path) {
        return decodeFileSafe(path);
    }

    @Nullable
    public static Bitmap decodeFile(@Nullable String path) {
        return decodeFileSafe(path);
    }

    @Nullable
    public static Bitmap decodeBitmap(@Nullable String path) {
        return decodeFileSafe(path);
    }

    @Nullable
    public static Bitmap loadBitmap(@Nullable String path) {
        return decodeFileSafe(path);
    }

    @Nullable
    public static Bitmap decodeRaw(@NonNull Context context, int rawResId) {
        // try-with-resources closes the raw stream on every path; an unknown resource id throws
        // Resources.NotFoundException, which is caught here and gives null.
        try (InputStream in = context.getResources().openRawResource(rawResId)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes the second stream scaled down so that its longer side is near maxSize; the first stream is
     * read for the bounds only. Both are closed.
     */
    @Nullable
    public static Bitmap decodeSampledStream(InputStream boundsStream, InputStream imageStream, int maxSize) throws IOException {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // In the bounds pass only outWidth and outHeight are filled. On a failed read they are
            // -1, so the loop is skipped and the sample size stays 1. This pass consumes its
            // stream, which is why the pixels come from a second stream.
            BitmapFactory.decodeStream(boundsStream, null, options);
            int sampleSize = 1;
            int longer = Math.max(options.outWidth, options.outHeight);
            // Doubles the sample size while one more halving still leaves the longer side at least
            // maxSize. Example: 4000x3000 with maxSize 1000: 4000/2=2000 and 4000/4=1000 pass,
            // 4000/8=500 stops, so sampleSize 4 gives about 1000x750. A maxSize of 0 or less skips
            // scaling.
            while (maxSize > 0 && longer / (sampleSize * 2) >= maxSize) {
                sampleSize *= 2;
            }
            BitmapFactory.Options decode = new BitmapFactory.Options();
            decode.inSampleSize = sampleSize;
            return BitmapFactory.decodeStream(imageStream, null, decode);
        } finally {
            // Both streams are closed here even when decoding throws, so the caller must not use
            // them afterwards.
            if (boundsStream != null) {
                boundsStream.close();
            }
            if (imageStream != null) {
                imageStream.close();
            }
        }
    }

    /** Width, height, MIME type and byte size of an image file, read without decoding the pixels. */
    @NonNull
    public static ImageBaseInfo readImageInfo(@Nullable String path) {
        // An empty path gives an all-zero info with a null MIME type, without a decode attempt.
        if (TextUtils.isEmpty(path)) {
            return new ImageBaseInfo(0, 0, null, 0);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Failed bounds report -1, which is clamped to 0; File.length() is 0 for a missing file.
        return new ImageBaseInfo(Math.max(options.outWidth, 0), Math.max(options.outHeight, 0),
                options.outMimeType, new File(path).length());
    }

    @NonNull
    public static ImageBaseInfo getImageInfo(@Nullable String path) {
        return readImageInfo(path);
    }

    @NonNull
    public static ImageBaseInfo readImageInfoFromUri(@Nullable Uri uri) {
        if (uri == null) {
            return new ImageBaseInfo(0, 0, null, 0);
        }
        // A file uri or one with no scheme is read as a plain path; anything else goes through the
        // content resolver.
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            return readImageInfo(uri.getPath());
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        long size = 0;
        // The uri is opened twice: the bounds decode consumes the first stream, and the byte count
        // needs a full second read. A failure in either step is logged and leaves that part at its
        // default.
        try (InputStream in = App.context().getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try (InputStream in = App.context().getContentResolver().openInputStream(uri)) {
            byte[] buffer = new byte[8192];
            int read;
            // Counts bytes by reading to the end in 8 KB chunks; a null stream from the resolver
            // skips the loop and leaves the size at 0.
            while (in != null && (read = in.read(buffer)) != -1) {
                size += read;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ImageBaseInfo(Math.max(options.outWidth, 0), Math.max(options.outHeight, 0), options.outMimeType, size);
    }

    /** The format for a MIME type such as "image/png"; JPEG when unknown. */
    @NonNull
    public static ImageMimeType parseMimeType(@Nullable String mimeType) {
        if (mimeType != null) {
            for (ImageMimeType type : ImageMimeType.values()) {
                // The comparison ignores case, so "IMAGE/PNG" matches; null or an unlisted type
                // falls through to JPEG.
                if (type.getMineType().equalsIgnoreCase(mimeType)) {
                    return type;
                }
            }
        }
        return ImageMimeType.JPEG;
    }

    /** The format of an image file, from its content, else from its name. */
    @NonNull
    public static ImageMimeType getFileMimeType(@Nullable String path) {
        if (!TextUtils.isEmpty(path)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Content wins over the name: the bounds decode reports the real format even for a
            // misnamed file.
            BitmapFactory.decodeFile(path, options);
            if (options.outMimeType != null) {
                // A readable file whose type is not in ImageMimeType becomes JPEG here, and its
                // extension is not consulted.
                return parseMimeType(options.outMimeType);
            }
            // Reached only when the path can't be read as an image; the lower-cased path is then
            // checked against each type's extension.
            String lower = path.toLowerCase(Locale.US);
            for (ImageMimeType type : ImageMimeType.values()) {
                if (lower.endsWith(type.getExtension())) {
                    return type;
                }
            }
        }
        return ImageMimeType.JPEG;
    }

    @NonNull
    public static String getFileName(@Nullable String path) {
        return TextUtils.isEmpty(path) ? "" : new File(path).getName();
    }

    /** The format of base64 image data ("data:image/...;base64," prefix or the bytes' signature). */
    @NonNull
    public static ImageMimeType getMimeType(@Nullable String base64) {
        if (TextUtils.isEmpty(base64)) {
            return ImageMimeType.JPEG;
        }
        if (base64.startsWith("data:")) {
            // For "data:image/png;base64,..." the ';' is at index 14, so substring(5, 14) is
            // "image/png". If there is no ';', or nothing between "data:" and ';', null is passed
            // and the result is JPEG.
            int end = base64.indexOf(';');
            return parseMimeType(end > 5 ? base64.substring(5, end) : null);
        }
        byte[] head;
        try {
            // Only the first 16 base64 characters are decoded. They give 12 bytes, exactly what
            // the WebP test below needs. Text that isn't valid base64 gives JPEG.
            head = Base64.decode(base64.substring(0, Math.min(base64.length(), 16)), Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return ImageMimeType.JPEG;
        }
        // The PNG signature starts with byte 0x89 followed by "PNG".
        if (head.length >= 4 && (head[0] & 0xFF) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return ImageMimeType.PNG;
        }
        // WebP sits in a RIFF container: "RIFF", four size bytes, then "WEBP" at bytes 8 to 11.
        if (head.length >= 12 && head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F'
                && head[8] == 'W' && head[9] == 'E' && head[10] == 'B' && head[11] == 'P') {
            return ImageMimeType.WEBP;
        }
        return ImageMimeType.JPEG;
    }

    @NonNull
    public static ImageMimeType getBase64MimeType(@Nullable String base64) {
        return getMimeType(base64);
    }

    /** Decodes base64 image data, with or without a "data:...;base64," prefix. */
    @Nullable
    public static Bitmap decodeBase64(@Nullable String base64) {
        if (TextUtils.isEmpty(base64)) {
            return null;
        }
        // With a data prefix, everything up to and including the first comma is dropped; otherwise
        // comma is -1 and substring(0) keeps the whole text.
        int comma = base64.startsWith("data:") ? base64.indexOf(',') : -1;
        try {
            byte[] bytes = Base64.decode(base64.substring(comma + 1), Base64.DEFAULT);
            // Bytes that aren't an image decode to null; bad base64 and out-of-memory are caught
            // and also give null.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException | OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    public static Bitmap decodeImage(@Nullable String base64) {
        return decodeBase64(base64);
    }

    @Nullable
    public static Bitmap decodeBase64Bitmap(@Nullable String base64) {
        return decodeBase64(base64);
    }
}
