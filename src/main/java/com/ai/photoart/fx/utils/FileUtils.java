package com.ai.photoart.fx.utils;

import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

/**
 * Checks on local paths and remote urls, and file sizes as text.
 */
public class FileUtils {

    public static boolean isRemoteUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String lower = path.toLowerCase(Locale.US);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    public static boolean isValidUrl(String url) {
        return isRemoteUrl(url);
    }

    public static boolean isValidFile(File file) {
        // Directories and zero-length files count as invalid.
        return file != null && file.isFile() && file.length() > 0;
    }

    public static boolean isFileReadable(File file) {
        return isValidFile(file) && file.canRead();
    }

    public static boolean exists(String path) {
        // Unlike isFileValid, this is also true for directories and empty files.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean isFileExists(String path) {
        return exists(path);
    }

    public static boolean isFileValid(String path) {
        return !TextUtils.isEmpty(path) && isValidFile(new File(path));
    }

    public static boolean isValidPath(String path) {
        return isFileValid(path);
    }

    /** Size in B, KB, MB or GB, one decimal above bytes. */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double size = bytes;
        int unit = -1;
        // Divides by 1024 until under 1024 or at GB. The bytes >= 1024 guard makes at least one
        // pass, so unit never stays -1. For example, 1536 gives 1.5KB and 5,000,000 gives 4882.8
        // and then 4.77, shown as 4.8MB. 2^41 bytes stops at GB as 2048.0GB. Negative counts take
        // the branch above, so -5 gives "-5B".
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", size, units[unit]);
    }

    public static String formatFileSize(long bytes) {
        return formatSize(bytes);
    }
}
