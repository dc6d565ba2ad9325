/*
 * Static helpers that hide, show or toggle the soft keyboard through InputMethodManager, and the
 * private constructor throws so the class is never instantiated.
 */
package com.quametix.common.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ai.photoart.fx.StringDecoder;

public class KeyboardUtils {
    private KeyboardUtils() {
        throw new UnsupportedOperationException(StringDecoder.decode("", ""));
    }

    /**
     * 隐藏键盘.
     *
     * @param editText edit text
     * @param context  context
     */
    public static void hideKeyboard(EditText editText, Context context) {
        InputMethodManager imm = context
                .getSystemService(InputMethodManager.class);
        // The window token comes from the EditText, which must be attached to a window. Flag 0
        // hides the keyboard however it was shown.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * 显示键盘.
     *
     * @param editText edit text
     * @param context  context
     */
    public static void showKeyboard(EditText editText, Context context) {
        InputMethodManager imm = context
                .getSystemService(InputMethodManager.class);
        // The view-level show request is followed by a window-level toggle that uses SHOW_FORCED
        // for showing and HIDE_IMPLICIT_ONLY for hiding.
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * 切换键盘显示/隐藏状态.
     *
     * @param activity activity
     */
    public static void toggleKeyboard(Activity activity) {
        InputMethodManager imm = activity
                .getSystemService(InputMethodManager.class);
        // Shows the keyboard when hidden and hides it when shown. HIDE_NOT_ALWAYS leaves a
        // keyboard that was opened with SHOW_FORCED.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
