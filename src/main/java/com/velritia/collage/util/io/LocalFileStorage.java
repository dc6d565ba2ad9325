/*
 * Opens a stream either from the assets or from the app's files directory and hands it to readAll,
 * which copies it whole and decodes it as UTF-8. try-with-resources closes the stream on every
 * path, and any IOException is turned into an empty string rather than thrown.
 */
package com.velritia.collage.util.io;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads text from the app's assets or from its files folder; a missing file reads as "".
 */
public final class LocalFileStorage {

    private LocalFileStorage() {
    }

    public static String readAssetText(Context context, String assetPath) {
        if (context == null) {
            return "";
        }
        try (InputStream in = context.getAssets().open(assetPath)) {
            return readAll(in);
        } catch (IOException e) {
            return "";
        }
    }

    public static String readText(Context context, String fileName) {
        if (context == null || fileName == null || fileName.isEmpty()) {
            return "";
        }
        // fileName is resolved relative to the app's private files directory; isFile rejects both
        // missing paths and directories before anything is opened.
        File file = new File(context.getFilesDir(), fileName);
        if (!file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            return readAll(in);
        } catch (IOException e) {
            return "";
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // Copies 8 KB chunks until read reports end of stream (-1); decoding only once at the end
        // keeps a multi-byte UTF-8 character that is split across two chunks whole.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
