/*
 * Hides, shows or toggles the soft keyboard for an activity through InputMethodManager. Each
 * method does nothing when the activity is null or the window has no decor view yet, because
 * peekDecorView does not create one.
 */
package com.ai.photoart.fx.utils;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.ai.photoart.fx.StringDecoder;

public class KeyboardUtils {

    public static void hideKeyboard(Activity activity) {
        if (null == activity) {
            return;
        }

        Window window = activity.getWindow();
        View rootView = window.peekDecorView();
        if (null != rootView) {
            InputMethodManager imm = activity.getSystemService(InputMethodManager.class);
            // The decor view's window token stands for the whole window, so the keyboard is hidden
            // whichever field in it has focus.
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Activity activity) {
        if (null == activity) {
            return;
        }

        Window window = activity.getWindow();
        View rootView = window.peekDecorView();
        if (null != rootView) {
            InputMethodManager imm = activity.getSystemService(InputMethodManager.class);
            // The forced show request is only sent when the manager reports not active.
            if (imm.isActive()) {
                return;
            }
            imm.showSoftInput(rootView, InputMethodManager.SHOW_FORCED);
        }
    }

    public static void toggleKeyboard(Activity activity) {
        if (null == activity) {
            return;
        }

        Window window = activity.getWindow();
        View rootView = window.peekDecorView();
        if (null != rootView) {
            InputMethodManager imm = activity.getSystemService(InputMethodManager.class);
            // The decor view serves only as a gate here; the toggle call itself is not tied to any
            // view.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
