/*
 * Hosts text sticker views as children and ties them to an outside text input and its container.
 * addTextSticker creates a centred child in the current font, color and background. A tap selects
 * a child, loads its style and text into the input and shows the container; a long press removes
 * the child. The style setters change the current style and, while a sticker is selected, that
 * sticker as well. setInputLayout and setTextInput must be called before the input features work.
 * drawTextStickers asks each child to draw itself, scaled, onto another canvas.
 */
package com.velritia.collage.ui.custom.text;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.velritia.collage.model.PatternInfo;
import com.velritia.collage.ui.custom.text.helpr.TextFontInfo;

/**
 * The text stickers over the picture. Text typed in the input is added as a sticker when the
 * input is done; a tap on a sticker selects it for editing, a long press removes it.
 */
public class TextStickerComposeView extends FrameLayout {

    /**
     * Calls come from the input action, from taps and long presses on stickers, and from a touch
     * up on this view.
     */
    public interface TextStickerDelegate {
        void onTextReset();

        void onTextChanged(String text);

        void onTextStickerSelected(TextStickerView view);

        void onTextStickerDismissed(TextStickerView textView);
    }

    private View inputLayout;
    private EditText textInput;
    private TextStickerDelegate delegate;
    private TextStickerView selected;
    private TextFontInfo fontInfo;
    /**
     * Style given to the next new sticker; select overwrites it from the tapped sticker, so a new
     * sticker copies the last selected one's style.
     */
    private int textColor = 0xFFFFFFFF;
    private PatternInfo bgPattern;
    private float lastX;
    private float lastY;

    public TextStickerComposeView(Context context) {
        this(context, null);
    }

    public TextStickerComposeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInputLayout(View inputLayout) {
        this.inputLayout = inputLayout;
    }

    public void setTextInput(EditText textInput) {
        this.textInput = textInput;
        // Done plus single line makes the keyboard's action key finish input; the listener treats
        // every action id the same and consumes it.
        textInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        textInput.setSingleLine(true);
        textInput.setOnEditorActionListener((v, actionId, event) -> {
            onInputDone();
            return true;
        });
    }

    public void setDelegate(TextStickerDelegate delegate) {
        this.delegate = delegate;
    }

    private void onInputDone() {
        String text = textInput.getText().toString();
        // With a sticker selected, the typed text replaces its text unless the input is empty;
        // with none selected, nothing is added here and the text only goes to the delegate.
        if (selected != null && !text.isEmpty()) {
            selected.setText(text);
        }
        hideKeyboard();
        if (delegate != null) {
            // The delegate gets the text even when it is empty.
            delegate.onTextChanged(text);
        }
    }

    public boolean isEditing() {
        return selected != null;
    }

    public void clearInputText() {
        if (textInput != null) {
            textInput.setText("");
        }
    }

    public void showKeyboard() {
        if (textInput == null) {
            return;
        }
        // The field is focused first because the soft keyboard is shown for the focused view.
        textInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && textInput != null) {
            imm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
        }
    }

    public void addTextSticker(String text) {
        TextStickerView view = new TextStickerView(getContext());
        view.setText(text);
        view.setFontInfo(fontInfo);
        view.setStickerColor(textColor);
        view.setBgPattern(bgPattern);
        // Each listener captures its own view, so a tap or long press always acts on the child
        // that was touched.
        view.setOnClickListener(v -> select(view));
        view.setOnLongClickListener(v -> {
            removeView(view);
            // The selection is cleared when its sticker goes, so later style setters do not change
            // a detached view.
            if (selected == view) {
                selected = null;
            }
            if (delegate != null) {
                delegate.onTextStickerDismissed(view);
            }
            return true;
        });
        // Raw screen coordinates are used because translation moves the child under the finger and
        // would shift its local coordinates. Returning false keeps click and long click working.
        // lastX and lastY are shared by all children, so one drag at a time is tracked.
        view.setOnTouchListener(this::dragSticker);
        // Each child is laid out centred; drags change only its translation, not its layout
        // position.
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @SuppressLint("ClickableViewAccessibility")
    private boolean dragSticker(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                v.setTranslationX(v.getTranslationX() + event.getRawX() - lastX);
                v.setTranslationY(v.getTranslationY() + event.getRawY() - lastY);
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            default:
                break;
        }
        return false;
    }

    private void select(TextStickerView view) {
        selected = view;
        fontInfo = view.getFontInfo();
        textColor = view.getStickerLayoutInfo().textColor;
        bgPattern = view.getStickerLayoutInfo().bgPattern;
        if (textInput != null) {
            textInput.setText(view.getText());
        }
        if (inputLayout != null) {
            inputLayout.setVisibility(VISIBLE);
        }
        if (delegate != null) {
            delegate.onTextStickerSelected(view);
        }
    }

    public void clearTextSelection() {
        // Only drops the reference; the input text and the container visibility stay as they are.
        selected = null;
    }

    public void setTextFontInfo(TextFontInfo info) {
        this.fontInfo = info;
        if (selected != null) {
            selected.setFontInfo(info);
        }
    }

    public void setTextStickerColor(int color) {
        this.textColor = color;
        if (selected != null) {
            selected.setStickerColor(color);
        }
    }

    public void setTextBGColor(PatternInfo pattern) {
        this.bgPattern = pattern;
        if (selected != null) {
            selected.setBgPattern(pattern);
        }
    }

    /**
     * Draws all text stickers onto a picture whose size is this view's size times ratio.
     */
    public void drawTextStickers(Canvas canvas, float ratio, Paint paint) {
        // Children are drawn in add order, and any child that is not a TextStickerView is skipped.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextStickerView) {
                ((TextStickerView) child).drawOn(canvas, ratio, paint);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An up with no sticker selected tells the delegate to reset; a selected sticker stops it.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && selected == null && delegate != null) {
            delegate.onTextReset();
        }
        // Touches are consumed only while the input container is shown; with no container set they
        // always pass through.
        return inputLayout != null && inputLayout.getVisibility() == VISIBLE;
    }
}
