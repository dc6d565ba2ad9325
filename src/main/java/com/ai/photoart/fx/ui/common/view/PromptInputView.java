/*
 * A multi-line prompt editor that shows a running character count out of 2000, offers clear and
 * assistant buttons, and reports edits and actions through PromptInputListener. Text edits go
 * through a TextWatcher that refreshes the counter and notifies the callback only when the text
 * really differs from the cached promptText. A touch listener lets the inner text field scroll on
 * its own inside a scrolling parent, and hands the gesture back once it reaches an edge. A
 * window-insets listener drops focus whenever the soft keyboard is hidden, and the public methods
 * set text, hint and keyboard visibility.
 */
package com.ai.photoart.fx.ui.common.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.common.utils.TextViewUtils;
import com.ai.photoart.fx.databinding.ViewPromptInputBinding;
import com.generator.art.ai.R;

import java.util.Locale;

/**
 * Input for prompt
 */
public class PromptInputView extends FrameLayout {

    private final String tag = StringDecoder.decode("", "");

    private ViewPromptInputBinding binding;

    /**
     * Receives text changes, which carry the full current prompt, and taps on the assistant
     * button.
     */
    public interface PromptInputListener {
        void onPromptChanged(@NonNull String prompt);

        void onPromptAction();
    }

    @NonNull
    private String promptText = "";

    @Nullable
    private PromptInputListener callback;

    public PromptInputView(@NonNull Context context) {
        super(context);

        initViews(context);
    }

    public PromptInputView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    public PromptInputView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    private void initViews(@NonNull Context context) {
        // Inflates with this view as parent and attaches, so binding fields exist before
        // setupListeners uses them.
        binding = ViewPromptInputBinding.inflate(LayoutInflater.from(context), this, true);
        setupListeners();
    }

    private void setupListeners() {
        ViewCompat.setOnApplyWindowInsetsListener(this, this::onWindowInsetsApplied);

        binding.etPrompt.setOnTouchListener(new OnTouchListener() {
            private float startX, startY;
            private boolean isScrolling;
            private final float touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = event.getX();
                        startY = event.getY();
                        // Only when the field has content to scroll in either direction does it
                        // claim the gesture from ancestors; otherwise the parent scrolls normally
                        // from the start.
                        if (v.canScrollVertically(1) || v.canScrollVertically(-1)) {
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            isScrolling = true;
                        } else {
                            isScrolling = false;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (isScrolling) {
                            float endX = event.getX();
                            float endY = event.getY();
                            float deltaX = Math.abs(endX - startX);
                            float deltaY = Math.abs(endY - startY);
                            // Acts only on mostly vertical drags past the touch slop, e.g. dy=30,
                            // dx=5 with slop 8 qualifies while dy=6 does not.
                            if (deltaY > deltaX && deltaY > touchSlop) {
                                // Finger moving down (endY > startY) scrolls content up, so it
                                // checks direction -1; when the field is already at that edge the
                                // parent regains interception and can continue the scroll.
                                boolean canScroll = v.canScrollVertically(endY > startY ? -1 : 1);
                                if (!canScroll) {
                                    v.getParent().requestDisallowInterceptTouchEvent(false);
                                    isScrolling = false;
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Lifting or cancelling always restores parent interception so later
                        // gestures start from a clean state.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // Returning false leaves the event unconsumed so the text field still handles
                // cursor placement, selection and its own scrolling.
                return false;
            }
        });

        binding.etPrompt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String current = s.toString();
                // Counter is refreshed on every edit, including programmatic ones from
                // setPromptText, with the current length and the fixed 2000 limit.
                binding.tvCount.setText(String.format(
                        Locale.getDefault(),
                        StringDecoder.decode("", ""),
                        current.length(),
                        2000));

                // Guards against duplicate callbacks, e.g. setting the same string again leaves
                // promptText unchanged and notifies nobody.
                if (!current.equals(promptText)) {
                    promptText = current;
                    if (callback != null) {
                        callback.onPromptChanged(promptText);
                    }
                }
            }
        });

        TextViewUtils.setText(binding.tvAssistant,
                getResources().getString(R.string.prompt_assistant));
        binding.tvAssistant.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        binding.btnAssistant.setOnClickListener(this::onActionClick);
        binding.btnClear.setOnClickListener(this::onClearClick);
    }

    @NonNull
    private WindowInsetsCompat onWindowInsetsApplied(View view, @NonNull WindowInsetsCompat windowInsetsCompat) {
        // Clearing focus when the keyboard goes away removes the cursor; the insets are returned
        // unchanged so other listeners still see them.
        boolean isIMEVisible = windowInsetsCompat.isVisible(WindowInsetsCompat.Type.ime());
        if (!isIMEVisible) {
            binding.etPrompt.clearFocus();
        }
        return windowInsetsCompat;
    }

    private void onActionClick(View view) {
        if (null != callback) {
            callback.onPromptAction();
        }
    }

    private void onClearClick(View view) {
        // Goes through the TextWatcher, so the counter resets and the callback receives an empty
        // prompt if the text was not already empty.
        setPromptText("");
    }

    private void showKeyboard(Window window) {
        binding.etPrompt.requestFocus();
        // Focus is requested first and the controller is bound to the prompt field so the keyboard
        // targets it.
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, binding.etPrompt);
        controller.show(WindowInsetsCompat.Type.ime());
    }

    public void hideKeyboard(@NonNull Window window) {
        binding.etPrompt.requestFocus();
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, binding.etPrompt);
        controller.hide(WindowInsetsCompat.Type.ime());
    }

    public void setTextAndSelect(@Nullable String text, boolean selectAll) {
        binding.etPrompt.setText(text);
        // Places the cursor at the end of the new text, or at 0 for null; selectAll then overrides
        // this when requested.
        binding.etPrompt.setSelection(null == text ? 0 : text.length());

        if (selectAll) {
            binding.etPrompt.selectAll();
        }
    }

    public void showKeyboardDelayed(@NonNull Window window, long millis) {
        // Posted on the prompt field so the keyboard request runs on the UI thread after the given
        // delay, giving the window time to be ready.
        binding.etPrompt.postDelayed(() -> {
            showKeyboard(window);
        }, millis);
    }

    public void setCallback(@Nullable PromptInputListener callback) {
        this.callback = callback;
    }

    public void setPromptHint(@Nullable CharSequence hint) {
        binding.etPrompt.setHintCompat(hint);
    }

    public void setPromptText(@Nullable String text) {
        setTextAndSelect(text, false);
    }
}
