package com.ai.photoart.fx.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.annotation.Nullable;

public class ActivityUtils {

    /**
     * Get activity from context object
     *
     * @param context the context to unwrap
     * @return object of Activity or null if it is not Activity
     */
    @Nullable
    public static Activity findActivity(@Nullable Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Get the simple class name of the activity.
     *
     * @return The simple class name. {@code null} for none.
     */
    @Nullable
    public static String getActivityName(@Nullable Activity activity) {
        return activity != null ? activity.getClass().getSimpleName() : null;
    }

    @Nullable
    public static String getContextActivityName(@Nullable Context context) {
        return getActivityName(findActivity(context));
    }
}
