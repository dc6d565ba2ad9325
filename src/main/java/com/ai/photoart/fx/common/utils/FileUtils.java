/*
 * File helpers for size units, quiet closing, a checked file copy, extension lookup, recursive
 * size and recursive delete. copyFile and copyFileChecked validate the source, the destination and
 * its parent directory, then hand off to doCopy. doCopy streams bytes through file channels in
 * bounded chunks, checks that the lengths match and optionally copies the modification time.
 * getSize and deleteFileOrFolder walk directory trees by recursion.
 */
package com.ai.photoart.fx.common.utils;

import android.os.Environment;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.settings.AppSettings;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class FileUtils {
    public static final long KB_SIZE = 1024;
    public static final long MB_SIZE = 1024 * KB_SIZE;
    public static final long GB_SIZE = 1024 * MB_SIZE;
    public static final String STORAGE_NAME = StringDecoder.decode("", "");
    public static final String DIR_NAME = StringDecoder.decode("", "");
    public static final String SUB_DIR_NAME = StringDecoder.decode("", "");
    public static final String FILE_DIR_NAME = StringDecoder.decode("", "");
    public static final String OUTPUT_DIR_NAME = StringDecoder.decode("", "");

    /**
     * 30 * 1,048,576 = 31,457,280 bytes per transfer call.
     */
    private static final long CHUNK_SIZE = 30L * MB_SIZE;

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(StringDecoder.decode("", ""));
    }

    /**
     * Null is allowed and close failures are swallowed, so this can run in finally blocks without
     * hiding the original exception.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignore) {
        }
    }

    public static void closeOutputQuietly(OutputStream output) {
        closeQuietly(output);
    }


    /**
     * Keeps the source's modification time on the copy.
     */
    public static void copyFile(File srcFile, File destFile) throws IOException {
        copyFileChecked(srcFile, destFile, true);
    }

    public static void copyFileChecked(File srcFile, File destFile, boolean preserveFileDate) throws IOException {
        if (srcFile == null) {
            throw new NullPointerException(StringDecoder.decode("", ""));
        }
        if (destFile == null) {
            throw new NullPointerException(StringDecoder.decode("", ""));
        }
        if (!srcFile.exists()) {
            throw new FileNotFoundException(StringDecoder.decode("", "") + srcFile + StringDecoder.decode("", ""));
        }
        if (srcFile.isDirectory()) {
            throw new IOException(StringDecoder.decode("", "") + srcFile + StringDecoder.decode("", ""));
        }
        // Canonical paths resolve ".." and symbolic links, so "dir/../a.jpg" and "a.jpg" count as
        // the same file. Copying a file onto itself is refused before the destination would be
        // truncated.
        String srcPath = srcFile.getCanonicalPath();
        String destPath = destFile.getCanonicalPath();
        if (srcPath.equals(destPath)) {
            throw new IOException(StringDecoder.decode("", "") + srcFile + StringDecoder.decode("", "") + destFile + StringDecoder.decode("", ""));
        }
        File parentFile = destFile.getParentFile();
        // mkdirs returns false when the directory already exists, so the isDirectory check tells
        // that case apart from a real failure.
        if (parentFile != null && !parentFile.mkdirs() && !parentFile.isDirectory()) {
            throw new IOException(StringDecoder.decode("", "") + parentFile + StringDecoder.decode("", ""));
        }
        if (destFile.exists() && !destFile.canWrite()) {
            throw new IOException(StringDecoder.decode("", "") + destFile + StringDecoder.decode("", ""));
        }
        doCopy(srcFile, destFile, preserveFileDate);
    }

    private static void doCopy(File srcFile, File destFile, boolean preserveFileDate) throws IOException {
        if (destFile.exists() && destFile.isDirectory()) {
            throw new IOException(StringDecoder.decode("", "") + destFile + StringDecoder.decode("", ""));
        }

        FileInputStream fis = null;
        FileOutputStream fos = null;
        FileChannel input = null;
        FileChannel output = null;
        try {
            fis = new FileInputStream(srcFile);
            fos = new FileOutputStream(destFile);
            input = fis.getChannel();
            output = fos.getChannel();
            // transfer in chunks of at most CHUNK_SIZE bytes
            long size = input.size();
            long pos = 0;
            long count = 0;
            while (pos < size) {
                // A 70 MB file is sent as 30, 30 and 10 MB. pos advances by the bytes actually
                // transferred, which may be fewer than count, so the next call resumes from the
                // right offset.
                count = size - pos > CHUNK_SIZE ? CHUNK_SIZE : size - pos;
                pos += output.transferFrom(input, pos, count);
            }
        } finally {
            // Channels are closed before their streams. Each close is quiet, so one failure does
            // not skip the others.
            closeQuietly(output);
            closeOutputQuietly(fos);
            closeQuietly(input);
            closeQuietly(fis);
        }

        // Runs after the streams are closed, so the destination length reflects everything
        // written. A mismatch means a partial copy.
        if (srcFile.length() != destFile.length()) {
            throw new IOException(StringDecoder.decode("", "") + srcFile + StringDecoder.decode("", "") + destFile + StringDecoder.decode("", ""));
        }
        if (preserveFileDate) {
            destFile.setLastModified(srcFile.lastModified());
        }
    }

    public static String getFileExtension(File file) {
        if (file == null) {
            return null;
        }
        String name = file.getName();
        String dot = AppSettings.key(StringDecoder.decode("", ""), ".");
        // Names that start with the separator held in dot, and names without it, give an empty
        // string. Otherwise the text after the last separator is returned.
        if (!name.startsWith(dot) && name.contains(dot)) {
            return name.substring(name.lastIndexOf(dot) + 1);
        } else {
            return "";
        }
    }

    public static long getSize(File path) {
        long size = 0;
        if (path == null || !path.exists()) {
            return size;
        }
        if (path.isDirectory()) {
            // listFiles returns null for a directory that cannot be read, which then adds nothing
            // to the total.
            File[] files = path.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    size += getSize(file);
                }
            }
        } else {
            try {
                size = path.length();
            } catch (Exception ignore) {
            }
        }
        return size;
    }

    public static boolean isEmptyDirectory(File path) {
        // A directory whose listing fails with null counts as empty.
        return path.exists() && path.isDirectory() && (path.listFiles() == null || path.listFiles().length == 0);
    }

    /** Deletes a file, or a folder with everything in it. */
    public static boolean deleteFileOrFolder(File path) {
        // Children are deleted first because File.delete fails on a non-empty directory. Their
        // results are ignored, so a child that cannot be removed shows up only as false from the
        // final delete.
        File[] children = path.isDirectory() ? path.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleteFileOrFolder(child);
            }
        }
        return path.delete();
    }
}
