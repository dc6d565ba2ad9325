/*
 * Gson matches the two strings exactly; any other value reads as null.
 */
package com.ai.photoart.fx.material.model;

import com.google.gson.annotations.SerializedName;

/**
 * How a recommend row lays out its styles; the server names it in "show_layout_type".
 */
public enum LayoutType {
    @SerializedName("grid") GRID,
    @SerializedName("list") LIST
}
