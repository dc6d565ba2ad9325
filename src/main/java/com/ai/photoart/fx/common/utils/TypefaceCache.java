/*
 * Caches typefaces loaded from the app's assets by file name, so each font is created once.
 */
package com.ai.photoart.fx.common.utils;

import android.graphics.Typeface;

import com.ai.photoart.fx.App;

import java.util.HashMap;
import java.util.Map;

public class TypefaceCache {

    private static final Map<String, Typeface> fontCache = new HashMap<>();

    private static Typeface loadTypeface(String fontName) {
        try {
            // HashMap is not thread-safe, so the check and the insert share one lock. A failed
            // load returns null and caches nothing, so the next call tries again.
            synchronized (fontCache) {
                if (!fontCache.containsKey(fontName)) {
                    Typeface typeface = Typeface.createFromAsset(App.context().getAssets(), fontName);
                    fontCache.put(fontName, typeface);
                }
                return fontCache.get(fontName);
            }
        } catch (Exception ignore) {
        }
        return null;
    }

}
