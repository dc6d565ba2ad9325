/*
 * Static helpers that change an Activity's status bar. One toggles the light-status-bar flag on
 * the window's decor view so the icons draw dark or light. The other two set the status bar
 * background color, either from a color resource or from a raw color value. Each call acts on the
 * current window at once and catches any exception, printing it rather than passing it on.
 */
package com.ai.photoart.fx.common.utils;

import android.app.Activity;
import android.view.View;

import androidx.annotation.ColorRes;

/**
 * @Desc 状态栏工具类
 */
public class StatusBarUtils {

    /**
     * 设置状态栏图标颜色
     * @param activity Activity
     * @param isDark 是否为深色图标（true:深色图标,适合浅色背景; false:白色图标,适合深色背景）
     */
    public static void setLightStatusBarIcons(Activity activity, boolean isDark) {
        try {
            View decorView = activity.getWindow().getDecorView();
            // Starts from the current flags so that only the light-status-bar bit changes and
            // every other visibility flag is kept.
            int flags = decorView.getSystemUiVisibility();

            if (isDark) {
                // 设置深色图标（浅色状态栏）
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                // 设置浅色图标（深色状态栏）
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }

            decorView.setSystemUiVisibility(flags);
        } catch (Exception e) {
            // A null activity or window raises inside the try and ends up here, so callers never
            // see an exception.
            e.printStackTrace();
        }
    }

    public static void setStatusBarColorRes(Activity activity,
                                            @ColorRes int color) {
        if(activity == null) return;
        try {
            // The resource id is resolved to a color int first; a missing resource throws and is
            // printed here rather than propagated.
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(color));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setStatusBarColor(Activity activity,
                                            int color) {
        if(activity == null) return;
        try {
            activity.getWindow().setStatusBarColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
