/*
 * Delegates to DeviceUtils for the device id and joins brand, model, Android release, SDK level
 * and screen size into one line.
 */
package com.quametix.common.utils;

import android.content.Context;
import android.os.Build;

/**
 * Device facts for event logs: the app's device id and a short summary of the device.
 */
public class DeviceInfo {

    private DeviceInfo() {
    }

    public static String getDeviceId(Context context) {
        return DeviceUtils.getDeviceId(context);
    }

    public static String getSummary(Context context) {
        // Format: brand model, Android release (SDK level), widthxheight.
        return DeviceUtils.getBrand() + " " + DeviceUtils.getModel() + ", Android " + DeviceUtils.getReleaseVersion()
                + " (" + Build.VERSION.SDK_INT + "), " + DeviceUtils.getScreenWidth(context) + "x"
                + DeviceUtils.getScreenHeight(context);
    }
}
