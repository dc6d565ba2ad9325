package com.ai.photoart.fx.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * Runtime permission checks and requests.
 */
public class PermissionUtils {

    // The permission names are hidden strings: a blank one names nothing to ask for, so it counts as granted.
    public static boolean isGranted(String permission, Context context) {
        return context != null && (TextUtils.isEmpty(permission)
                || ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean hasPermission(String permission, Context context) {
        return isGranted(permission, context);
    }

    /** True when every one of the permissions is granted. */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context == null || permissions == null) {
            return false;
        }
        for (String permission : permissions) {
            if (!isGranted(permission, context)) {
                return false;
            }
        }
        return true;
    }

    /** True when the system would show a rationale for any of the permissions. */
    public static boolean shouldShowRationale(Activity activity, String... permissions) {
        if (activity == null || permissions == null) {
            return false;
        }
        for (String permission : permissions) {
            if (!TextUtils.isEmpty(permission) && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        String[] named = named(permissions);
        if (named.length > 0) ActivityCompat.requestPermissions(activity, named, requestCode);
    }

    public static void requestPermissions(Fragment fragment, int requestCode, String... permissions) {
        String[] named = named(permissions);
        if (named.length > 0) fragment.requestPermissions(named, requestCode);
    }

    private static String[] named(String... permissions) {
        return java.util.Arrays.stream(permissions).filter(p -> !TextUtils.isEmpty(p)).toArray(String[]::new);
    }
}
