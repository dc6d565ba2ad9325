/*
 * Static helpers for density-based unit conversion, screen size, connectivity, screen
 * interactivity and a package lookup, plus a fixed label table for indexes 0 to 3.
 */
package com.vellaria.ad.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.util.DisplayMetrics;

import com.ai.photoart.fx.StringDecoder;

public class ScreenUtils {

    public static float pxToDp(Resources resources, float px) {
        final float scale = resources.getDisplayMetrics().density;
        // Adds 0.5 so that a later int cast rounds: density 2 and px 101 give 51.0, which casts to
        // 51.
        return (px / scale + 0.5f);
    }

    public static float dpToPx(Resources resources, float dp) {
        final float scale = resources.getDisplayMetrics().density;
        // Uses the same rounding offset: dp 10 at density 1.5 gives 15.5, which casts to 15.
        return dp * scale + 0.5f;
    }

    public static float spToPx(Resources resources, float sp) {
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // Unlike the other two conversions, this one adds no rounding offset.
        return sp * displayMetrics.scaledDensity;
    }

    public static float getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static float getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isNetworkConnected(Context context) {
        // A null context reports connected, while a failure inside the lookup reports
        // disconnected.
        if (context == null) {
            return true;
        }
        try {
            ConnectivityManager connectivityManager = context
                    .getSystemService(ConnectivityManager.class);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnectedOrConnecting();

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isScreenOn(Context context) {
        try {
            PowerManager powerManager = context.getSystemService(PowerManager.class);
            return powerManager.isInteractive();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure reports the screen as on.
        return true;
    }

    public static String getLabelForIndex(int index) {
        switch (index) {
            case 0:
                return StringDecoder.decode("", "");
            case 1:
                return StringDecoder.decode("", "");
            case 2:
                return StringDecoder.decode("", "");
            case 3:
                return StringDecoder.decode("", "");
            default:
                // Indexes outside 0 to 3, negatives included, become their decimal text; for
                // example, 7 gives "7".
                return index + "";
        }
    }

    public static boolean isAppInstalled(Context context) {
        try {
            // Only NameNotFoundException maps to false; other exceptions from the lookup
            // propagate.
            context.getPackageManager().getApplicationInfo(StringDecoder.decode("", ""), 8192);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
