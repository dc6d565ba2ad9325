/*
 * Maps the server's entry_type strings to constants through Gson by exact match. Gson reads a
 * string not listed here as null rather than failing, so an entry type can arrive missing.
 */
package com.ai.photoart.fx.material.model;

import com.google.gson.annotations.SerializedName;

/**
 * How a business opens its photo picker; the server names it in "entry_type".
 */
public enum EntryType {
    @SerializedName("default") DEFAULT,
    @SerializedName("album") ALBUM,
    @SerializedName("pick_photo") PICK_PHOTO,
    @SerializedName("camera") CAMERA,
    @SerializedName("motion") MOTION,
    @SerializedName("group") GROUP,
    @SerializedName("alternate") ALTERNATE,
    @SerializedName("batch") BATCH,
    @SerializedName("standard") STANDARD,
    @SerializedName("custom_swap") CUSTOM_SWAP
}
