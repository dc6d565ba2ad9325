/*
 * Subclassing TypeToken with a concrete type argument keeps ArrayList<String> readable at runtime,
 * which Gson needs because a plain class literal loses the element type to erasure.
 */
package com.ai.photoart.fx.ui.magicfill;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Gson type of the stored word list read by {@link MagicFillUploadActivity}.
 */
class StringListTypeToken extends TypeToken<ArrayList<String>> {

    final MagicFillUploadActivity activity;

    StringListTypeToken(final MagicFillUploadActivity activity) {
        this.activity = activity;
    }
}
