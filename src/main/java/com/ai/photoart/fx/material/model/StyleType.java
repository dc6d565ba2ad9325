/*
 * Gson turns each style_type string into its constant by exact, case-sensitive match. A style that
 * is not listed here reads as null rather than failing the whole response.
 */
package com.ai.photoart.fx.material.model;

import com.google.gson.annotations.SerializedName;

/**
 * Card style a recommend is shown with; the server names it in "style_type".
 */
public enum StyleType {
    @SerializedName("recommend") RECOMMEND,
    @SerializedName("banner_left_info") BANNER_LEFT_INFO,
    @SerializedName("banner_left_info_small") BANNER_LEFT_INFO_SMALL,
    @SerializedName("image") IMAGE,
    @SerializedName("new_style_list") NEW_STYLE_LIST,
    @SerializedName("style") STYLE,
    @SerializedName("style_top_title") STYLE_TOP_TITLE,
    @SerializedName("style_title_bar") STYLE_TITLE_BAR,
    @SerializedName("style_generate") STYLE_GENERATE,
    @SerializedName("discover") DISCOVER
}
