/*
 * Reads a whole file into memory and returns it as one base64 line. It returns null for an empty
 * path or when reading fails.
 */
package com.ai.photoart.fx.utils;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Image files as base64 text for upload.
 */
public class ImageEncoder {

    /** The file's bytes in base64 (no line breaks); null when it can't be read. */
    @Nullable
    public static String encode(@Nullable String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            // A missing or unreadable file throws IOException, which is caught below. The whole
            // file is read at once before encoding.
            return Base64.encodeToString(Files.readAllBytes(new File(path).toPath()), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
