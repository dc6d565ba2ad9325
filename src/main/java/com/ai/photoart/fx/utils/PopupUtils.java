/*
 * Builds PopupWindows sized to their content that close on an outside touch, either from a given
 * view or from a layout resource that is inflated first. Both methods return null when their input
 * is missing.
 */
package com.ai.photoart.fx.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class PopupUtils {

    public static PopupWindow wrapInPopup(View popRootView) {
        if (null != popRootView) {

            PopupWindow popupWindow = new PopupWindow(popRootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // let the popup window be dismissed by touching outside of it
            popupWindow.setBackgroundDrawable(new ColorDrawable());
            popupWindow.setOutsideTouchable(true);

            return popupWindow;
        }
        return null;
    }

    public static PopupWindow inflatePopup(Context context, int popupLayoutRes) {
        // A null context or a resource id of 0 or less returns null without inflating anything.
        if (null != context && popupLayoutRes > 0) {

            // create the popup window
            LayoutInflater inflater = LayoutInflater.from(context);
            // With no parent, the root's layout params are not applied; the popup's WRAP_CONTENT
            // size governs instead.
            View popRootView = inflater.inflate(popupLayoutRes, null);

            return wrapInPopup(popRootView);

        }
        return null;
    }

}
