/*
 * Converts dp to pixels and reads the screen size, SDK level, version name and time-zone offset.
 * Also starts system screens for links, the store page and this app's settings. Each launcher
 * returns on a null context and adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity.
 * Each also catches ActivityNotFoundException, so a device with no handler does nothing instead of
 * crashing.
 */
package com.ai.photoart.fx.common.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.Toast;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Screen sizes, dp conversion, and opening links, the store page and the app's system settings.
 * ScreenUtils and DeviceUtils of common.utils are this class under other names.
 */
public class DisplayUtils {

    public static int dp2px(Context context, float dp) {
        // Rounds to the nearest pixel: 10dp at density 2.75 is 27.5, which gives 28.
        return Math.round(toPixels(context, dp));
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static float toPixels(Context context, float dp) {
        // Scales by the display density, e.g. 16dp at density 3 gives 48.0.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Read from the current display metrics, so the value follows the current orientation.
        return metrics.widthPixels;
    }

    public static int screenWidth(Context context) {
        return getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static boolean isAtLeastSdk(int sdkInt) {
        return Build.VERSION.SDK_INT >= sdkInt;
    }

    /** The zone's current offset from UTC, as "+08:00". */
    public static String getTimeZoneOffset(TimeZone timeZone) {
        // getOffset at the current instant includes daylight saving; dividing milliseconds by
        // 60000 gives whole minutes.
        int minutes = timeZone.getOffset(System.currentTimeMillis()) / 60000;
        // The sign and the magnitude are formatted separately so the hour and minute fields stay
        // positive: -210 minutes gives "-03:30", 330 gives "+05:30".
        return String.format(Locale.US, "%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package yields an empty string rather than an exception.
            return "";
        }
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** Nothing is kept per tab at this level: switching tabs needs no display work. */
    public static void onTabSwitch() {
    }

    public static void openUrl(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a non-Activity context needs a new task; without the flag
        // startActivity throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void openLink(Context context, String url) {
        openUrl(context, url);
    }

    public static void showHelp(Context context, String url) {
        openUrl(context, url);
    }

    /** Opens the store page of the given package (this app's when none is given). */
    public static void openAppStore(Context context, String packageName) {
        if (context == null) {
            return;
        }
        String pkg = TextUtils.isEmpty(packageName) ? context.getPackageName() : packageName;
        // Tries the store app first through the market scheme. On ActivityNotFoundException the
        // same id goes to the web store page through openUrl, which also catches a missing
        // browser.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openUrl(context, "https://play.google.com/store/apps/details?id=" + pkg);
        }
    }

    public static void openAppSettings(Context context) {
        if (context == null) {
            return;
        }
        // The "package:" uri tells system settings which app's details screen to open.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void goToAppSettings(Context context) {
        openAppSettings(context);
    }
}
