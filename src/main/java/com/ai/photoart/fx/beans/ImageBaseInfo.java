/*
 * Immutable holder of an image's pixel width and height, MIME type string and file size, all fixed
 * at construction; nothing here checks that they are positive or consistent.
 */
package com.ai.photoart.fx.beans;

/**
 * Size, format (MIME type) and file size of an image.
 */
public class ImageBaseInfo {
    private final int width;
    private final int height;
    private final String mimeType;
    private final long size;

    public ImageBaseInfo(int width, int height, String mimeType, long size) {
        this.width = width;
        this.height = height;
        this.mimeType = mimeType;
        this.size = size;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getSize() {
        return size;
    }
}
