/*
 * Small static helpers for the user session: one checks whether a cached token exists, the other
 * reads the device id and registers it with analytics and common utilities before returning it.
 */
package com.ai.photoart.fx.users;

import android.content.Context;
import android.text.TextUtils;

import com.ai.photoart.fx.common.utils.AnalyticsUtils;
import com.ai.photoart.fx.common.utils.CommonUtils;
import com.quametix.common.utils.DeviceUtils;

public class UserHelper {

    public static boolean hasToken(Context context) {
        return !TextUtils.isEmpty(cache.CacheStore.getToken(context));
    }

    public static String getDeviceId(Context context) {
        String deviceId = DeviceUtils.getDeviceId(context);
        AnalyticsUtils.setUserId(deviceId);
        CommonUtils.setDeviceId(deviceId);
        return deviceId;
    }
}
