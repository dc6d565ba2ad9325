/*
 * Converts op_type strings to constants and back. getValue returns the same string as the
 * serialized name, so text built from it matches the server's spelling.
 */
package com.ai.photoart.fx.material.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

/**
 * Operation slot a recommend comes from; the server names it in "op_type".
 */
public enum RecommendOpType {
    @SerializedName("featured") FEATURED("featured"),
    @SerializedName("popular") POPULAR("popular"),
    @SerializedName("newest") NEWEST("newest");

    private final String value;

    RecommendOpType(String value) {
        this.value = value;
    }

    @NonNull
    public String getValue() {
        return value;
    }
}
