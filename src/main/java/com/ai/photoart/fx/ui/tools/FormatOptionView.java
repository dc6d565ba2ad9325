/*
 * Builds a horizontal row of equally wide text options from an array and keeps exactly one of them
 * marked selected. Each call to setOptions throws away the old children and builds new ones. A tap
 * walks the children by index, marks only the tapped one, and then reports that index to the
 * listener. The text colour comes from a colour state list, so the selected state alone changes
 * how an option looks.
 */
package com.ai.photoart.fx.ui.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.generator.art.ai.R;

/**
 * A row of choices of which one is selected, e.g. the image formats of the convert tool.
 */
public class FormatOptionView extends LinearLayout {

    public interface OnOptionSelectedListener {
        void onOptionSelected(int which);
    }

    /**
     * Ids are given to options by position, so the first four can be found by id. Options past the
     * fourth get no id.
     */
    private static final int[] OPTION_IDS = {R.id.option_1, R.id.option_2, R.id.option_3, R.id.option_4};

    public FormatOptionView(Context context) {
        this(context, null);
    }

    public FormatOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOptions(String[] options, int selected, OnOptionSelectedListener listener) {
        // Clearing first stops repeated calls from appending to the old row. If selected matches
        // no index (for example -1), no option starts selected.
        removeAllViews();
        for (int i = 0; i < options.length; i++) {
            final int which = i;
            TextView option = new TextView(getContext());
            if (i < OPTION_IDS.length) {
                option.setId(OPTION_IDS[i]);
            }
            option.setText(options[i]);
            option.setGravity(Gravity.CENTER);
            option.setTextColor(getResources().getColorStateList(R.color.selector_option_text, null));
            option.setSelected(i == selected);
            // The tap handler re-marks every child instead of remembering the last choice. This
            // relies on the children being exactly the options, in order. The listener is called
            // even when the tapped option was already selected.
            option.setOnClickListener(v -> {
                for (int j = 0; j < getChildCount(); j++) {
                    getChildAt(j).setSelected(j == which);
                }
                if (listener != null) {
                    listener.onOptionSelected(which);
                }
            });
            // A width of 0 with weight 1 splits the row evenly: four options in 400 px get 100 px
            // each.
            addView(option, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
    }
}
