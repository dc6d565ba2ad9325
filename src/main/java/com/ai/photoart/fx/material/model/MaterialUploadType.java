/*
 * Gson reads each listed string into its constant and any other string as null, so an unknown
 * upload type shows up as a null entry.
 */
package com.ai.photoart.fx.material.model;

import com.google.gson.annotations.SerializedName;

/**
 * Source a material upload offers (see app.config.UploadConfig "upload_type_list").
 */
public enum MaterialUploadType {
    @SerializedName("camera") CAMERA,
    @SerializedName("video") VIDEO,
    @SerializedName("style_list") STYLE_LIST,
    @SerializedName("style_list_pair") STYLE_LIST_PAIR,
    @SerializedName("style_list_group") STYLE_LIST_GROUP
}
