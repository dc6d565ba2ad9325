/*
 * Names the home tabs and entries that a business or recommend belongs to, each with its server
 * string and an optional title resource. Gson, fromKey and the three getters all use the same
 * string. getDisplayName prefers the resource and builds a title from the string when there is
 * none.
 */
package com.ai.photoart.fx.material.model;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.generator.art.ai.R;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;

/**
 * Home tab or entry a business/recommend belongs to; the server names it by its value.
 */
public enum TabCategory {
    @SerializedName("home") HOME("home", R.string.home),
    @SerializedName("creation") CREATION("creation", R.string.creation),
    @SerializedName("face_swap") FACE_SWAP("face_swap", R.string.face_swap),
    @SerializedName("studio") STUDIO("studio", R.string.art_gallery),
    @SerializedName("library") LIBRARY("library", R.string.library),
    @SerializedName("image_effects") IMAGE_EFFECTS("image_effects", R.string.image_effects),
    @SerializedName("video_effects") VIDEO_EFFECTS("video_effects", R.string.video_effects),
    /**
     * A title resource of 0 means there is none; the display name is then built from the value.
     */
    @SerializedName("ai_video") AI_VIDEO("ai_video", 0),
    @SerializedName("seedance") SEEDANCE("seedance", 0),
    @SerializedName("discover") DISCOVER("discover", 0),
    @SerializedName("tools") TOOLS("tools", 0),
    @SerializedName("business") BUSINESS("business", 0),
    @SerializedName("asset") ASSET("asset", 0),
    @SerializedName("recommend") RECOMMEND("recommend", 0),
    @SerializedName("push") PUSH("push", 0),
    @SerializedName("pop_up") POP_UP("pop_up", 0),
    @SerializedName("deep_link") DEEP_LINK("deep_link", 0),
    @SerializedName("append_to_end") APPEND_TO_END("append_to_end", 0),
    @SerializedName("hidden") HIDDEN("hidden", 0);

    private final String value;
    @StringRes
    private final int titleRes;

    TabCategory(String value, @StringRes int titleRes) {
        this.value = value;
        this.titleRes = titleRes;
    }

    @NonNull
    public String getValue() {
        return value;
    }

    @NonNull
    public String getKey() {
        return value;
    }

    @NonNull
    public String getTag() {
        return value;
    }

    @NonNull
    public String getDisplayName(@NonNull Context context) {
        // Without a resource, "append_to_end" becomes "append to end" and then "Append to end";
        // only the first letter is raised, so "ai_video" shows as "Ai video".
        if (titleRes != 0) {
            return context.getString(titleRes);
        }
        String text = value.replace('_', ' ');
        // Every value is non-empty, so substring(0, 1) always has a character to take.
        return text.substring(0, 1).toUpperCase(Locale.ROOT) + text.substring(1);
    }

    @NonNull
    public CharSequence getTitle(@NonNull Context context) {
        return getDisplayName(context);
    }

    /** The category the server names by this key, or null for a key it does not know (a blank one too). */
    @Nullable
    public static TabCategory fromKey(@Nullable String key) {
        for (TabCategory category : values()) {
            // The match is exact and case-sensitive: "Home" finds nothing, and equals on a null
            // key is false, so null returns null.
            if (category.value.equals(key)) {
                return category;
            }
        }
        return null;
    }
}
