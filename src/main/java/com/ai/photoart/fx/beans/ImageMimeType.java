/*
 * Ties each supported format to its MIME type, its file extension with the leading dot, and the
 * Bitmap.CompressFormat used to encode it, so one constant yields all three.
 */
package com.ai.photoart.fx.beans;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

/**
 * Image formats the app writes.
 */
public enum ImageMimeType {
    JPEG("image/jpeg", ".jpg", Bitmap.CompressFormat.JPEG),
    PNG("image/png", ".png", Bitmap.CompressFormat.PNG),
    WEBP("image/webp", ".webp", Bitmap.CompressFormat.WEBP);

    private final String mimeType;
    private final String extension;
    private final Bitmap.CompressFormat compressFormat;

    ImageMimeType(String mimeType, String extension, Bitmap.CompressFormat compressFormat) {
        this.mimeType = mimeType;
        this.extension = extension;
        this.compressFormat = compressFormat;
    }

    /**
     * getMineType returns the MIME string, e.g. "image/png" for PNG.
     */
    @NonNull
    public String getMineType() {
        return mimeType;
    }

    @NonNull
    public String getExtension() {
        return extension;
    }

    @NonNull
    public Bitmap.CompressFormat getCompressFormat() {
        return compressFormat;
    }
}
