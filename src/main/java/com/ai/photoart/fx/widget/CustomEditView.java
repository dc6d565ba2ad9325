/*
 * Applies configurable line-height spacing to an editable text field by covering both its text and
 * its hint with one AdjustableLineHeightSpan built from a multiplier, a maximum and a minimum. The
 * spacing comes from XML attributes, a text appearance or setSpacing, and each source re-sets the
 * current text so the span is rebuilt. The overridden setText routes text assignments through
 * applyLineSpans. It also keeps the enter key available for multi-line input requesting an IME
 * action, unless setEnableMultiLineNoEnter(true) turns that off.
 */
package com.ai.photoart.fx.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatEditText;

import app.text.AdjustableLineHeightSpan;

import com.ai.photoart.fx.StringDecoder;
import com.generator.art.ai.R;
import com.quametix.common.utils.LogUtils;

public class CustomEditView extends AppCompatEditText {

    private float spacingMultiplier;

    private int spacingMax;

    private int spacingMin;

    private boolean multiLineNoEnter;

    private static final String TAG = StringDecoder.decode("", "");

    public CustomEditView(Context context) {
        super(context);
        initAttrs(context, null);
    }

    public CustomEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public CustomEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    /**
     * Returns null for null input and edits a SpannableStringBuilder in place rather than copying
     * it. Existing AdjustableLineHeightSpan instances are removed first so repeated calls never
     * stack spans, and a new span is added only if at least one spacing value is positive.
     */
    private CharSequence applyLineSpans(@Nullable CharSequence text) {
        if (text == null) {
            return null;
        }

        final SpannableStringBuilder builder;
        if (text instanceof SpannableStringBuilder) {
            builder = (SpannableStringBuilder) text;
        } else {
            builder = new SpannableStringBuilder(text);
        }

        AdjustableLineHeightSpan[] spans = builder.getSpans(0, builder.length(), AdjustableLineHeightSpan.class);
        for (AdjustableLineHeightSpan s : spans) {
            builder.removeSpan(s);
        }

        if (spacingMultiplier > 0 || spacingMax > 0 || spacingMin > 0) {
            AdjustableLineHeightSpan lineHeightSpan = new AdjustableLineHeightSpan(
                    spacingMultiplier,
                    spacingMax,
                    spacingMin
            );
            // INCLUSIVE_INCLUSIVE lets the span grow over characters typed at either end, so newly
            // entered text keeps the spacing.
            builder.setSpan(lineHeightSpan, 0, builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        return builder;
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomEditView);

            spacingMultiplier = a.getFloat(0, 0);
            spacingMax = a.getDimensionPixelSize(1, 0);
            spacingMin = a.getDimensionPixelSize(2, 0);

            a.recycle();
        }

        // Any text set while the superclass constructor ran passed through applyLineSpans before
        // these fields were read, when all three were zero. Setting it again here picks up the
        // span.
        if (spacingMultiplier > 0 || spacingMax > 0 || spacingMin > 0) {
            setText(getText());
        }
        // setHint
        CharSequence hint = getHint();
        // The hint from XML is wrapped the same way, so it gets the same line height as the text.
        if (hint != null) {
            setHintCompat(hint);
        }
    }

    /**
     * Takes effect immediately by re-setting the current text; passing zero or negative values for
     * all three removes the span.
     */
    public void setSpacing(float spacingMultiplier, int spacingMax, int spacingMin) {
        this.spacingMultiplier = spacingMultiplier;
        this.spacingMax = spacingMax;
        this.spacingMin = spacingMin;
        setText(getText());
    }

    /**
     * Calls the superclass setText directly, so the text skips applyLineSpans here; an error is
     * logged when spacing is configured.
     */
    public void setTextWithWarning(CharSequence text, BufferType type) {
        if (spacingMultiplier > 0 || spacingMax > 0 || spacingMin > 0) {
            LogUtils.error(TAG, StringDecoder.decode("",
                    ""));
        }
        super.setText(text, type);
    }

    @Nullable
    @Override
    public InputConnection onCreateInputConnection(@NonNull EditorInfo outAttrs) {
        InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
        if (!multiLineNoEnter) {
            /*
             * Multi-line input with action bits 2 or 4 set and no
             * IME_FLAG_NO_ENTER_ACTION of its own: drop that flag from the
             * editor info so the enter key stays available.
             */
            if ((getImeOptions() & 6) != 0
                    && (getImeOptions() & EditorInfo.IME_FLAG_NO_ENTER_ACTION) == 0
                    && (getInputType() & EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE) != 0) {
                if ((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
                    outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
                }

            }
        }

        return inputConnection;
    }

    public void setEnableMultiLineNoEnter(boolean enableMultiLineNoEnter) {
        multiLineNoEnter = enableMultiLineNoEnter;
    }

    public void setHintCompat(@StringRes int resId) {
        setHintCompat(getResources().getText(resId));
    }

    public void setPreLineHeightText(CharSequence text) {
        setTextWithWarning(text, BufferType.NORMAL);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(applyLineSpans(text), type);
    }

    @Override
    public void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);

        // Spacing changes only if the appearance defines at least one of the three attributes, and
        // any attribute it leaves out keeps its current value.
        TypedArray a = context.obtainStyledAttributes(resId, R.styleable.CustomEditView);
        if (a.hasValue(0) || a.hasValue(1) || a.hasValue(2)) {
            spacingMultiplier = a.getFloat(0, spacingMultiplier);
            spacingMax = a.getDimensionPixelSize(1, spacingMax);
            spacingMin = a.getDimensionPixelSize(2, spacingMin);

            setText(getText());
        }

        a.recycle();
    }

    public void setHintCompat(CharSequence hint) {
        setHint(applyLineSpans(hint));
    }
}
