/*
 * Reads and overwrites, by reflection, a static float field of ValueAnimator whose name comes from
 * StringDecoder, so that a scale reading exactly zero can be put back to 1.
 */
package com.ai.photoart.fx.utils;

import android.animation.ValueAnimator;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.StringDecoder;

import java.lang.reflect.Field;

public class AnimatorDurationUtils {
    /**
     * A failure to find or read the field returns -1, which never equals zero, so
     * restoreDurationScaleIfZero then leaves the field untouched.
     */
    private static float getDurationScale() {
        try {
            Field durationScaleField = getDurationScaleField();
            // getFloat(null) works only because the field is static; no ValueAnimator instance is
            // involved.
            return durationScaleField.getFloat(null);
        } catch (Exception e) {
            e.printStackTrace();
            return -1f;
        }
    }

    @NonNull
    private static Field getDurationScaleField() throws NoSuchFieldException {
        Field durationScaleField = ValueAnimator.class.getDeclaredField(StringDecoder.decode("", ""));
        // setAccessible lets getFloat and setFloat reach the field even if it isn't public.
        durationScaleField.setAccessible(true);
        return durationScaleField;
    }

    public static void resetDurationScale() {
        try {
            Field durationScaleField = getDurationScaleField();
            durationScaleField.setFloat(null, 1.0f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void restoreDurationScaleIfZero() {
        if (getDurationScale() == 0f) {
            resetDurationScale();
        }
    }
}
