/*
 * Wraps one picker entry with an int type and either a device media item or a bare path; both
 * constructors fill imagePath, so callers read the path the same way for either kind.
 */
package com.ai.photoart.fx.beans;

import androidx.annotation.Nullable;

import com.luck.picture.lib.entity.LocalMedia;

/**
 * An item of a media picker list: a media file of the device (type 0) or an image given by path
 * (other types, e.g. a sample or a recent photo).
 */
public class LocalMediaFaceInfo {
    private final int type;
    @Nullable
    private final LocalMedia localMedia;
    @Nullable
    private final String imagePath;

    public LocalMediaFaceInfo(int type, @Nullable LocalMedia localMedia) {
        this.type = type;
        this.localMedia = localMedia;
        // Copies the path once at construction, so a later change inside localMedia is not
        // reflected; a null localMedia gives a null path.
        this.imagePath = localMedia != null ? localMedia.getPath() : null;
    }

    public LocalMediaFaceInfo(int type, @Nullable String imagePath) {
        this.type = type;
        this.localMedia = null;
        this.imagePath = imagePath;
    }

    public int getType() {
        return type;
    }

    @Nullable
    public LocalMedia getLocalMedia() {
        return localMedia;
    }

    @Nullable
    public String getImagePath() {
        return imagePath;
    }
}
