/*
 * Static helpers for stored text. getString reads the preferences file named after the package
 * plus "_preferences". getFile, writeFile and readFile work on files under the app's files folder,
 * always as UTF-8. readAsset reads a bundled asset in full. Failures come back as false or null
 * rather than as exceptions.
 */
package com.ai.photoart.fx.utils;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai.photoart.fx.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stored text: values in the app's preferences (JSON lists), and config files in the app's files folder
 * with their bundled copies in the assets.
 */
public class PrefsUtils {

    /** A stored JSON list; an absent one reads as an empty list. */
    @NonNull
    public static String getString(@NonNull Context context, String key) {
        String value = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .getString(key, null);
        // Only a missing key becomes "[]". A stored empty string is returned as it is.
        return value == null ? "[]" : value;
    }

    /** A file in the folder of the given name under the app's files folder (the folder is made). */
    @NonNull
    public static File getFile(String dirName, String fileName) {
        // A null folder name resolves to the files folder itself.
        File dir = new File(App.context().getFilesDir(), dirName == null ? "" : dirName);
        if (!dir.exists()) {
            // The result of mkdirs is not checked. If it fails, the returned File points into a
            // missing folder, and a later writeFile returns false.
            dir.mkdirs();
        }
        return new File(dir, fileName);
    }

    public static boolean writeFile(@NonNull File file, @Nullable String text) {
        // FileOutputStream replaces any existing content, and null text writes an empty file.
        // Try-with-resources closes the stream even when the write throws.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Nullable
    public static String readFile(@NonNull File file) {
        try {
            // A missing file ends in the catch and gives null, while an empty file gives "", so
            // callers can tell the two apart.
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    public static String readAsset(@NonNull Context context, String assetPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            // An asset stream's length isn't known in advance, so it is copied in 8 KB chunks.
            // Decoding as UTF-8 only after all bytes are collected keeps multi-byte characters
            // whole when they fall across a chunk boundary.
            byte[] buffer = new byte[8192];
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            return bytes.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            // A missing asset gives null without printing a stack trace, unlike readFile.
            return null;
        }
    }
}
