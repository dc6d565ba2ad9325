/*
 * Holds one selectable language entry: a display name, a language tag and an icon resource id that
 * stays null when the two-argument constructor is used. All fields are mutable through setters.
 * Equality and hashing cover all three fields through Objects.equals and Objects.hash, so null
 * fields compare equal to null, and two entries match only when icon, name and tag all agree.
 */
package com.ai.photoart.fx.settings;

import java.util.Objects;

public class LanguageOption {

    private Integer iconResId;

    private String displayName;

    private String languageTag;

    public LanguageOption(String displayName, String languageTag) {
        this.displayName = displayName;
        this.languageTag = languageTag;
    }

    public LanguageOption(Integer iconResId, String displayName, String languageTag) {
        this.iconResId = iconResId;
        this.displayName = displayName;
        this.languageTag = languageTag;
    }

    public Integer getIconResId() {
        return iconResId;
    }

    public String getLanguageTag() {
        return languageTag;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setIconResId(Integer iconResId) {
        this.iconResId = iconResId;
    }

    public void setLanguageTag(String languageTag) {
        this.languageTag = languageTag;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false without a separate check.
        if (!(o instanceof LanguageOption)) return false;
        LanguageOption that = (LanguageOption) o;
        return Objects.equals(iconResId, that.iconResId)
                && Objects.equals(displayName, that.displayName)
                && Objects.equals(languageTag, that.languageTag);
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public int hashCode() {
        return Objects.hash(iconResId, displayName, languageTag);
    }
}
