/*
 * Pairs each upload purpose with its pathType string; getPathType returns it, such as "photo_type"
 * for PHOTO_TYPE.
 */
package com.ai.photoart.fx.model;

import androidx.annotation.NonNull;

/**
 * What an upload is for; the server files it under its "pathType". The real path types are
 * hidden strings, so each is the constant's own name in lower case.
 */
public enum UploadFileType {
    DEFAULT("default"),
    ASSET("asset"),
    BUSINESS("business"),
    PHOTO_TYPE("photo_type");

    /**
     * Fixed per constant, so renaming a constant leaves its path type alone.
     */
    private final String pathType;

    UploadFileType(String pathType) {
        this.pathType = pathType;
    }

    @NonNull
    public String getPathType() {
        return pathType;
    }
}
