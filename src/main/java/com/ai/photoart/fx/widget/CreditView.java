/*
 * A horizontal LinearLayout built entirely in code: an 18 dp diamond icon followed by white 14 sp
 * text holding a credit count. setCreditNum replaces the text, which starts at 0. getCreditText
 * returns it as shown.
 */
package com.ai.photoart.fx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.generator.art.ai.R;

/**
 * The credits badge of the top bars: a diamond and the user's credit balance.
 */
public class CreditView extends LinearLayout {

    private final TextView creditText;

    public CreditView(@NonNull Context context) {
        this(context, null);
    }

    public CreditView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CreditView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Converts dp to px with the display density: 18 dp at density 2 is 36 px. The fraction is
        // cut off.
        int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics());
        ImageView icon = new ImageView(context);
        icon.setImageResource(R.drawable.ic_sub_diamond_active);
        addView(icon, new LayoutParams(iconSize, iconSize));
        creditText = new TextView(context);
        creditText.setTextColor(0xFFFFFFFF);
        creditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The gap is a quarter of the icon size, so 36 px gives 9 px.
        params.setMarginStart(iconSize / 4);
        addView(creditText, params);
        setCreditNum(0);
    }

    public void setCreditNum(int creditNum) {
        // String.valueOf makes setText take the number as text rather than as a string resource
        // id.
        creditText.setText(String.valueOf(creditNum));
    }

    public CharSequence getCreditText() {
        return creditText.getText();
    }
}
