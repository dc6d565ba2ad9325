/*
 * Puts plain or HTML-styled text on a TextView, ignoring a null view and turning null text into an
 * empty string.
 */
package com.ai.photoart.fx.common.utils;

import android.text.Html;
import android.widget.TextView;

/**
 * Setting texts on TextViews, plain or with simple HTML styling (bold, colour, line breaks).
 */
public class TextViewUtils {

    public static void setText(TextView textView, CharSequence text) {
        if (textView != null) {
            textView.setText(text == null ? "" : text);
        }
    }

    public static void applyText(TextView textView, CharSequence text) {
        setText(textView, text);
    }

    public static void applyStyledText(TextView textView, String styledText) {
        // Null styled text clears the view; "<b>Hi</b>" shows a bold "Hi".
        setText(textView, styledText == null ? null : Html.fromHtml(styledText, Html.FROM_HTML_MODE_LEGACY));
    }
}
