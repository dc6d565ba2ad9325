/*
 * Resolves a business-type string to one of a few photo-analysis kinds by exact, case-sensitive
 * comparison with each constant's code. Null or anything unlisted gives UNSUPPORTED, and fromValue
 * is an alias.
 */
package app.business;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

/**
 * Kind of a photo-analysis business, named by its "business_type" code; UNSUPPORTED for any code
 * the app does not read. The real codes are hidden strings, so each code here is the constant's
 * own name in lower case.
 */
public enum SkinToneGroup {
    STANDARD("standard"),
    MAGIC_FILL("magic_fill"),
    TONE_ONE("tone_one"),
    TONE_TWO("tone_two"),
    body("body"),
    face("face"),
    UNSUPPORTED("unsupported");

    private final String code;

    SkinToneGroup(String code) {
        this.code = code;
    }

    @NonNull
    public String getCode() {
        return code;
    }

    @NonNull
    public static SkinToneGroup fromBusinessType(@Nullable String businessType) {
        // Scans in declaration order, so the string "unsupported" also lands on UNSUPPORTED, the
        // same as an unknown code.
        for (SkinToneGroup group : values()) {
            if (Objects.equals(group.code, businessType)) {
                return group;
            }
        }
        return UNSUPPORTED;
    }

    @NonNull
    public static SkinToneGroup fromValue(@Nullable String businessType) {
        return fromBusinessType(businessType);
    }
}
