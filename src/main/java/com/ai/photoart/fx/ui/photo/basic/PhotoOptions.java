/*
 * Stateless static helpers. They turn picker indices into option names, choose a localized style
 * name from a list of MultiLangName entries, and map a tool id to its credit label, its title and
 * whether it needs settings first. The credit and title lookups are delegated to
 * StyleBusinessHelper.
 */
package com.ai.photoart.fx.ui.photo.basic;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai.photoart.fx.beans.LimitCondition;
import com.ai.photoart.fx.beans.MultiLangName;
import com.ai.photoart.fx.settings.AppSettings;

import java.util.List;
import java.util.Locale;

import app.business.BusinessTypes;

/**
 * Small lookups for the photo screens: gender / skin tone options by index, style names in the
 * user's language, and per-tool labels.
 */
public final class PhotoOptions {

    /** Skin tone options in the order of the skin tone picker (1-based). */
    private static final String[] SKIN_TONES = {"white", "yellow", "olive", "black"};

    private PhotoOptions() {
    }

    /**
     * @param index 1 for male, 2 for female
     */
    public static String getGenderByIndex(int index) {
        // Any index other than 2, including 0 or values out of range, gives the male name.
        return index == 2 ? BusinessTypes.FEMALE.getName() : BusinessTypes.MALE.getName();
    }

    /**
     * @param index 1-based position in the skin tone picker
     */
    public static String getSkinToneByIndex(int index) {
        // The index is clamped into range instead of failing: 0 or less gives white, 2 gives
        // yellow, 5 or more gives black.
        return SKIN_TONES[Math.max(0, Math.min(SKIN_TONES.length - 1, index - 1))];
    }

    /**
     * The style's name in the user's language (falling back to English, then to the style type),
     * between the given prefix and suffix.
     */
    @NonNull
    public static String buildStyleName(@NonNull Context context, @Nullable String prefix, @Nullable String styleType,
                                        @Nullable String suffix, @Nullable List<MultiLangName> names) {
        // The app's saved language comes first; the device language is used only when none is
        // saved.
        String language = AppSettings.LanguagePrefs.getLanguage(context);
        if (TextUtils.isEmpty(language)) {
            language = Locale.getDefault().getLanguage();
        }
        String name = null;
        String english = null;
        if (names != null) {
            for (MultiLangName item : names) {
                if (item == null || TextUtils.isEmpty(item.getName())) {
                    continue;
                }
                // A prefix match, so a saved language such as zh-TW matches an entry tagged zh;
                // when several entries match, the last one wins.
                if (item.getLang() != null && language != null && language.startsWith(item.getLang())) {
                    name = item.getName();
                }
                // The English name is collected in the same pass whatever the user's language, to
                // serve as the fallback.
                if (Locale.ENGLISH.getLanguage().equals(item.getLang())) {
                    english = item.getName();
                }
            }
        }
        if (TextUtils.isEmpty(name)) {
            // Example: with language fr and only an en entry "Anime", the result is "Anime"; with
            // no usable entries, the style type itself is used.
            name = TextUtils.isEmpty(english) ? styleType : english;
        }
        // Null parts become empty, so the result is never null, though it may be empty.
        return (prefix == null ? "" : prefix) + (name == null ? "" : name) + (suffix == null ? "" : suffix);
    }

    /**
     * The flag shown on a tool tile: its credit cost, or nothing for a free tool.
     */
    @NonNull
    public static String getBusinessLabel(@NonNull Context context, @Nullable String businessType) {
        LimitCondition condition = StyleBusinessHelper.getLimitCondition(businessType);
        // Example: a cost of 3 gives "3", and a cost of 0 or less gives an empty label.
        return condition.getCreditNum() > 0 ? String.valueOf(condition.getCreditNum()) : "";
    }

    public static String getTitle(@NonNull Context context, @Nullable String toolId) {
        return StyleBusinessHelper.getTitleText(context, toolId);
    }

    /**
     * @return true for the tools that take settings before they run (smart beauty, remove object)
     */
    public static boolean needsConfig(@Nullable String toolId) {
        BusinessTypes type = BusinessTypes.fromValue(toolId);
        return type == BusinessTypes.SMART_BEAUTY || type == BusinessTypes.REMOVE_OBJECT;
    }
}
