/*
 * Text view that wraps its text and hint in an AdjustableLineHeightSpan built from a letter
 * spacing and start and end indents, and can pad text that fits on one line so it sits where its
 * horizontal gravity puts it. The values come from the CustomTextView styleable in the
 * constructors, from a text appearance, or from setSpacing, and each source re-sets the current
 * text so the span is rebuilt. Text set through setText is passed through applySpans before
 * TextView stores it, and the centering pass is then scheduled. Centering runs in a one-shot
 * pre-draw listener, because the line width is known only once a layout exists.
 */
package com.ai.photoart.fx.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatTextView;

import app.text.AdjustableLineHeightSpan;

import com.ai.photoart.fx.StringDecoder;
import com.generator.art.ai.R;
import com.quametix.common.utils.LogUtils;

public class CustomTextView extends AppCompatTextView {

    /**
     * Tag for the LogUtils call in setTextPlain.
     */
    private static final String logTag = StringDecoder.decode("", "");

    private float letterSpacing;
    private int indentStart;
    private int indentEnd;
    /**
     * Gates only the single-line centering pass; the span is driven by the three values above.
     */
    private boolean spacingEnabled;
    /**
     * Created on first use and reused, so repeated text changes add the same instance rather than
     * a new one each time.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener;

    public CustomTextView(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    /**
     * Returns null for null input, so a null text or hint passes straight through to TextView.
     */
    private CharSequence applySpans(@Nullable CharSequence text) {
        if (text == null) {
            return null;
        }
        // An existing SpannableString is changed in place, so a caller holding it will see its
        // spans change.
        SpannableString spannable = (text instanceof SpannableString)
                ? (SpannableString) text : new SpannableString(text);
        // Dropping old spans of this type first keeps repeated setText calls from stacking one
        // span per call.
        AdjustableLineHeightSpan[] spans = spannable.getSpans(0, spannable.length(),
                AdjustableLineHeightSpan.class);
        for (AdjustableLineHeightSpan span : spans) {
            spannable.removeSpan(span);
        }
        // When every value is zero or negative no span is added, which also clears any spacing set
        // earlier.
        if (letterSpacing > 0 || indentStart > 0 || indentEnd > 0) {
            spannable.setSpan(new AdjustableLineHeightSpan(letterSpacing, indentStart, indentEnd),
                    0, spannable.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return spannable;
    }

    /**
     * When the text fits on a single line, sets the horizontal padding from its width
     * so that it is laid out according to the gravity.
     */
    private void centerSingleLineText() {
        // Runs only when spacingEnabled is set and more than one line is allowed.
        if (!spacingEnabled || getMaxLines() <= 1) {
            return;
        }

        // Text with no whitespace is skipped.
        if (!hasWhitespace(getText())) {
            return;
        }

        // Clears horizontal padding left by an earlier pass, so the next layout is measured across
        // the full width.
        if (getPaddingLeft() != 0 || getPaddingRight() != 0) {
            setPadding(0, getPaddingTop(), 0, getPaddingBottom());
        }

        if (preDrawListener == null) {
            preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    Layout layout = getLayout();
                    if (layout != null && layout.getLineCount() == 1) {
                        // Rounding up keeps the padding from cutting into the text: a 300 px view
                        // with a 200.4 px line gives 201 and an offset of 99.
                        int lineWidth = (int) Math.ceil(layout.getLineWidth(0));
                        int offsetWidth = getWidth() - lineWidth;
                        // Resolves START and END to LEFT or RIGHT for the current layout direction
                        // before comparing.
                        int gravity = Gravity.getAbsoluteGravity(getGravity(),
                                getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
                        switch (gravity) {
                            case Gravity.LEFT:
                                setPadding(0, getPaddingTop(),
                                        offsetWidth, getPaddingBottom());
                                break;
                            case Gravity.RIGHT:
                                setPadding(offsetWidth, getPaddingTop(),
                                        0, getPaddingBottom());
                                break;
                            default:
                                // Any other gravity splits the offset; 99 gives 49 on each side,
                                // with the odd pixel dropped by integer division.
                                int margin = offsetWidth / 2;
                                setPadding(margin, getPaddingTop(),
                                        margin, getPaddingBottom());
                                break;
                        }
                    }
                    // One-shot: returning false cancels this frame's draw, so the view is drawn
                    // again with the new padding.
                    getViewTreeObserver().removeOnPreDrawListener(this);
                    return false;
                }
            };
        }
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    private boolean hasWhitespace(@Nullable CharSequence text) {
        if (text == null) return false;
        for (int i = 0; i < text.length(); i++) {
            if (Character.isWhitespace(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Styleable indexes are 0 spacingEnabled, 1 letterSpacing, 2 indentStart and 3 indentEnd; all
     * default to off or zero when absent.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
            letterSpacing = ta.getFloat(1, 0F);
            indentStart = ta.getDimensionPixelSize(2, 0);
            indentEnd = ta.getDimensionPixelSize(3, 0);
            spacingEnabled = ta.getBoolean(0, false);
            ta.recycle();
        }
        // Apply custom spans to the text.
        if (letterSpacing > 0 || indentStart > 0 || indentEnd > 0 || spacingEnabled) {
            // The superclass constructor set the XML text while these fields were still at their
            // defaults, so the text is set again to add the span.
            setText(getText());
        }
        CharSequence hintText = getHint();
        if (hintText != null) {
            // The hint is never routed through setText, so it gets its span here.
            setHintCompat(hintText);
        }
    }

    /**
     * Values of zero or less remove the span; spacingEnabled is left as it was.
     */
    public void setSpacing(float letterSpacing, int indentStart, int indentEnd) {
        this.letterSpacing = letterSpacing;
        this.indentStart = indentStart;
        this.indentEnd = indentEnd;
        setText(getText());
    }

    /**
     * Sets the text in plain form (i.e. do not apply letter or indent spacings).
     *
     * @param text       text to set
     * @param bufferType text appearance
     */
    public void setTextPlain(CharSequence text, BufferType bufferType) {
        // Logs when spacing values are set, since this path leaves them unapplied.
        if (letterSpacing > 0 || indentStart > 0 || indentEnd > 0) {
            LogUtils.error(logTag, StringDecoder.decode("",
                    ""));
        }
        // Calls the superclass directly so applySpans is skipped, while the centering pass below
        // still runs.
        super.setText(text, bufferType);
        //居中排版
        this.centerSingleLineText();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a listener that is still registered so it does not fire after the view leaves the
        // window.
        if (preDrawListener != null) {
            getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        }
    }

    /**
     * Set the hint message shown by this TextView with support of
     * letter/indent spacings.
     *
     * @param resid resource ID of the string resource to use as the displayed message.
     */
    public void setHintCompat(@StringRes int resid) {
        setHintCompat(getResources().getText(resid));
    }

    /**
     * Sets the TextView content in plain form.  All modifiers (word spacing, etc.) remain the same
     * after this call.
     *
     * @param preLineHieghtText text to set
     */
    public void setPreLineHeightText(CharSequence preLineHieghtText) {
        setTextPlain(preLineHieghtText, BufferType.NORMAL);
    }

    /**
     * Set the default text to some given Spannable with support of
     * Letter/Indent Spacings.
     *
     * @param text       text to set
     * @param bufferType text appearance
     */

    @Override
    public void setText(CharSequence text, BufferType bufferType) {
        // TextView routes its other setText overloads through this one, so they all get the span
        // and the centering pass.
        super.setText(applySpans(text), bufferType);
        //居中排版
        this.centerSingleLineText();
    }

    @Override
    public void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);
        TypedArray ta = context.obtainStyledAttributes(resId, R.styleable.CustomTextView);
        // Re-reads the values only when the appearance sets at least one of them, and the current
        // values serve as defaults for any it omits.
        if (ta.hasValue(1)
                || ta.hasValue(2)
                || ta.hasValue(3)
                || ta.hasValue(0)) {
            letterSpacing = ta.getFloat(1, letterSpacing);
            indentStart = ta.getDimensionPixelSize(2, indentStart);
            indentEnd = ta.getDimensionPixelSize(3, indentEnd);
            spacingEnabled = ta.getBoolean(0, spacingEnabled);
            setText(getText());
        }
        ta.recycle();
    }

    /**
     * Set the hint message shown by this TextView and
     * apply span transformations.
     *
     * @param hint hint to set
     */
    public void setHintCompat(CharSequence hint) {
        // Not called by the constructors directly; readAttributes reaches it only through the
        // CharSequence overload when a hint exists.
        setHint(applySpans(hint));
    }


}
