/*
 * Wraps a prompt EditText that turns known labels into highlighted MentionSpan chips and reports
 * each text change and each typed '@' to one listener. A TextWatcher runs on every edit: it drops
 * chips whose text was edited, adds chips for valid labels and refreshes the length counter. The
 * public edit methods set suppressChanges around programmatic changes so the watcher skips span
 * work, and several then push the counter and callback themselves. The text field caches the last
 * reported string so unchanged content is not reported twice, and a touch listener shares scroll
 * gestures between the EditText and its parent.
 */
package com.ai.photoart.fx.ui.common.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.Editable;
import android.text.Spannable;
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
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.common.utils.MediaRefUtils;
import com.ai.photoart.fx.common.utils.TextViewUtils;
import com.ai.photoart.fx.databinding.ViewPromptInputAtBinding;
import com.ai.photoart.fx.widget.span.MentionSpan;
import com.generator.art.ai.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class PromptInputAtView extends FrameLayout {

    private ViewPromptInputAtBinding binding;
    private final String tag = StringDecoder.decode("", "");

    /**
     * record the latest text.
     */
    @NonNull
    private String text = "";

    /**
     * Labels that may be highlighted as mentions, set externally.
     */
    @NonNull
    private Set<String> validLabels = new HashSet<>();

    /**
     * Optional; every notification is guarded by a null check.
     */
    @Nullable
    private MentionListener callback;

    /**
     * Set during programmatic edits so that the TextWatcher skips span processing
     * and does not report a typed '@'.
     */
    private boolean suppressChanges = false;

    public interface MentionListener {

        /**
         * Called when the assistant button is clicked
         */
        void onAtMenuRequested();

        /**
         * User manually input @ (only triggered when suppressChanges is false)
         */
        default void onAtTyped() {
        }

        /**
         * All text changes, including selecting from @ or any other text changes
         */
        void onTextChanged(@NonNull String text);
    }

    public PromptInputAtView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public PromptInputAtView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PromptInputAtView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(@NonNull Context context) {
        binding = ViewPromptInputAtBinding.inflate(LayoutInflater.from(context), this, true);
        bindListeners();
    }

    private void bindListeners() {
        ViewCompat.setOnApplyWindowInsetsListener(this, this::onApplyInsets);
        // Returns false in all cases, so the EditText still gets each event for cursor placement
        // and its own scrolling; this only negotiates interception with the parent.
        binding.etPrompt.setOnTouchListener(new OnTouchListener() {
            private final float touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            private float downX;
            private float downY;
            private boolean dragging;

            @Override
            public boolean onTouch(View view, MotionEvent e) {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        downX = e.getX();
                        downY = e.getY();
                        // When the text cannot scroll either way, the parent keeps the gesture
                        // from the start.
                        if (!view.canScrollVertically(1) && (!view.canScrollVertically(-1))) {
                            dragging = false;
                        } else {
                            // Scrollable text claims the gesture at once so a parent scroll
                            // container does not steal the first move.
                            view.getParent().requestDisallowInterceptTouchEvent(true);
                            dragging = true;
                        }
                    }
                    break;
                    case MotionEvent.ACTION_MOVE: {
                        if (dragging) {
                            float x = e.getX();
                            float y = e.getY();
                            float dx = Math.abs(x - downX);
                            float dy = Math.abs(y - downY);
                            // Only a mostly vertical move past the touch slop counts, so taps and
                            // small jitters keep the claim.
                            if (dy > dx && dy > touchSlop) {
                                // The finger moving down scrolls content up, hence the check of
                                // direction -1; once the text hits that edge the gesture is handed
                                // back to the parent.
                                boolean up = y > downY;
                                if (!view.canScrollVertically(up ? -1 : 1)) {
                                    view.getParent().requestDisallowInterceptTouchEvent(false);
                                    dragging = false;
                                }
                            }
                        }
                    }
                    break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        // The claim is always released when the gesture ends, even if it was never
                        // made.
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    break;
                }
                return false;
            }
        });
        binding.etPrompt.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // count == 1 with before == 0 means exactly one character was inserted rather than
            // replaced, and start < length guards the charAt read.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A single '@' typed by the user notifies the callback, but not during programmatic changes.
                if (!suppressChanges && count == 1 && before == 0 && start < s.length() && s.charAt(start) == '@') {
                    if (callback != null) {
                        callback.onAtTyped();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Span edits inside these two methods fire nested watcher calls; the flag they set
                // makes those nested calls skip span work instead of recursing.
                if (!suppressChanges) {
                    removeInvalidSpans(s);
                    highlightValidMentions(s);
                }

                String content = s.toString();
                // Formats the current length against the fixed limit of 2000 for the counter
                // label.
                binding.tvCount.setText(String.format(Locale.getDefault(), StringDecoder.decode("", ""), content.length(), 2000));
                // Span-only changes leave the string equal, so they are not reported; a nested
                // call during span cleanup already stores the final text, so the outer call skips
                // a duplicate report.
                if (!content.equals(text)) {
                    text = content;
                    if (callback != null) {
                        callback.onTextChanged(text);
                    }
                }
            }
        });
        TextViewUtils.setText(binding.tvAssistant, getResources().getString(R.string.prompt_assistant));
        binding.tvAssistant.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        binding.btnAssistant.setOnClickListener(this::onAtButtonClicked);
        binding.btnClear.setOnClickListener(this::onClearClicked);
    }

    // Drop the input focus once the keyboard is hidden
    private WindowInsetsCompat onApplyInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
        if (!insets.isVisible(WindowInsetsCompat.Type.ime())) {
            binding.etPrompt.clearFocus();
        }
        return insets;
    }

    private void onAtButtonClicked(View v) {
        if (callback != null) {
            callback.onAtMenuRequested();
        }
    }

    private void onClearClicked(View v) {
        setPromptText("");
    }

    private void onDisabledClicked(@SuppressWarnings("unused") View v) {
        performClick();
    }

    /**
     * Enable / Disable input; when disabled, clicks on the input are forwarded to this view
     */
    public void setEditable(boolean enable) {
        // Clearing focusability stops the keyboard and the cursor from appearing while the box
        // still receives clicks.
        binding.etPrompt.setFocusable(enable);
        binding.etPrompt.setFocusableInTouchMode(enable);
        binding.etPrompt.setCursorVisible(enable);
        if (!enable) {
            // A disabled box forwards its clicks to this view's own click listener through
            // performClick.
            binding.etPrompt.setOnClickListener(this::onDisabledClicked);
        } else {
            binding.etPrompt.setOnClickListener(null);
        }
    }

    /**
     * Set hint text
     */
    public void setPromptHint(@Nullable CharSequence hint) {
        binding.etPrompt.setHintCompat(hint);
    }

    /**
     * Replaces the text of the EditText without processing mentions.
     */
    public void setPromptText(@Nullable String text) {
        setTextAndSelect(text, false);
    }

    /**
     * set the text and select
     */
    public void setTextAndSelect(@Nullable String text, boolean all) {
        // While set, the watcher neither reports '@' nor processes mentions, so chips in the new
        // text stay plain until rehighlightMentions is called; the counter and onTextChanged still
        // update.
        suppressChanges = true;
        binding.etPrompt.setText(text);
        binding.etPrompt.setSelection(text == null ? 0 : text.length());
        if (all) {
            binding.etPrompt.selectAll();
        }
        suppressChanges = false;
    }

    /**
     * Insert text in plain text format
     */
    public void insertText(@NonNull String content) {
        // getSelectionStart returns -1 with no cursor, so inserting falls back to the start of the
        // text.
        int start = Math.max(binding.etPrompt.getSelectionStart(), 0);
        Editable et = binding.etPrompt.getText();
        // Not suppressed, so the watcher processes spans as usual and an inserted lone '@' reports
        // onAtTyped like typing.
        et.insert(start, content);
    }

    /**
     * Inserts the label at the current cursor position (replacing a preceding '@') and highlights it.
     */
    public void insertMention(@NonNull String label) {
        suppressChanges = true;
        Editable et = binding.etPrompt.getText();
        int start = Math.max(binding.etPrompt.getSelectionStart(), 0);
        // Removes the '@' that opened the mention so the label takes its place; example with label
        // x: "a @" with cursor 3 becomes "a x ", the chip covers 2–3 and the cursor goes to 4.
        if (start > 0 && et.charAt(start - 1) == '@') {
            et.delete(start - 1, start);
            start = start - 1;
        }
        // The trailing space separates the chip from the next typed character; removeMention
        // deletes it along with the chip.
        String insert = label + " ";
        et.insert(start, insert);
        int color = ContextCompat.getColor(getContext(), R.color.secondary_light_mint);
        // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the chip, so the chip text
        // stays equal to its label until it is edited inside.
        et.setSpan(new MentionSpan(label, color), start, start + label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        binding.etPrompt.setSelection(start + insert.length());
        suppressChanges = false;
        // Manual triggering text change
        text = et.toString();

        // Counter and callback are refreshed from the final text, because the watcher runs with
        // span processing suppressed during the edits above.
        binding.tvCount.setText(String.format(Locale.getDefault(), StringDecoder.decode("", ""), text.length(), 2000));
        if (callback != null) {
            callback.onTextChanged(text);
        }
    }

    /**
     * Set the external callback
     */
    public void setCallback(@Nullable MentionListener callback) {
        this.callback = callback;
    }

    /**
     * Set the labels that may be highlighted as mentions
     */
    public void setValidLabels(@NonNull Set<String> labels) {
        this.validLabels = labels;
    }

    /**
     * Remove the invalid chip and its accompanying text.
     */
    private void removeInvalidSpans(@NonNull Editable s) {
        MentionSpan[] spans = s.getSpans(0, s.length(), MentionSpan.class);
        // Runs on every text change, so an early exit keeps plain text cheap.
        if (spans.length == 0) return;
        // Reverse scan to avoid index shift due to deletion
        Arrays.sort(spans, (a, b) -> s.getSpanStart(b) - s.getSpanStart(a));
        // Example: a chip for cat where the user deletes the t shrinks to ca, fails the label
        // check and is deleted whole, so a chip never survives half-edited.
        suppressChanges = true;
        for (MentionSpan span : spans) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            // A chip whose text was deleted entirely collapses to an empty range and is only
            // unregistered, since there is nothing left to delete.
            if (start < 0 || end < 0 || start >= end) {
                s.removeSpan(span);
                continue;
            }
            CharSequence currentText = s.subSequence(start, end);
            if (!currentText.toString().equals(span.getLabel())) {
                s.removeSpan(span);
                // Deleting inside afterTextChanged re-enters the watcher; the flag set above keeps
                // that nested pass from processing spans.
                s.delete(start, end);
            }
        }
        suppressChanges = false;
    }

    /**
     * Add highlight spans to valid @xxxs
     */
    private void highlightValidMentions(@NonNull Editable s) {
        // With no valid labels set, nothing is highlighted, though chips already in the text are
        // kept.
        if (validLabels.isEmpty()) {
            return;
        }
        String content = s.toString();
        // Finding candidate ranges is left to MediaRefUtils; only ranges whose label is in
        // validLabels become chips.
        List<MediaRefUtils.MentionRange> mentions = MediaRefUtils.findMentions(getContext(), content);
        if (mentions.isEmpty()) return;
        int color = ContextCompat.getColor(getContext(), R.color.secondary_light_mint);
        suppressChanges = true;
        for (MediaRefUtils.MentionRange r : mentions) {
            if (!validLabels.contains(r.label)) continue;
            // if the range has had span, ignore.
            if (s.getSpans(r.start, r.end, MentionSpan.class).length > 0) continue;
            // The span check above makes repeated passes idempotent, so chips are not stacked on
            // the same range.
            s.setSpan(new MentionSpan(r.label, color), r.start, r.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        suppressChanges = false;
    }

    /**
     * Show the keyboard for the input box after the given delay.
     */
    public void showImeDelayed(@NonNull Window window, long delayMs) {
        // Posted on the EditText so the request runs on its UI thread after the delay.
        binding.etPrompt.postDelayed(() -> requestImeShow(window), delayMs);
    }

    private void requestImeShow(@NonNull Window window) {
        // The keyboard attaches to the focused view, so focus is requested before asking the
        // insets controller to show it.
        binding.etPrompt.requestFocus();
        WindowInsetsControllerCompat c = WindowCompat.getInsetsController(window, binding.etPrompt);
        c.show(WindowInsetsCompat.Type.ime());
    }

    /**
     * Actively hide the input method
     */
    public void hideIme(@NonNull Window window) {
        binding.etPrompt.requestFocus();
        WindowInsetsControllerCompat c = WindowCompat.getInsetsController(window, binding.etPrompt);
        c.hide(WindowInsetsCompat.Type.ime());
    }

    /**
     * Batch rename existing chips (in text) to match the new labels.
     */
    public void renameMentions(@NonNull Map<String, String> oldToNew) {
        Editable et = binding.etPrompt.getText();
        if (et == null) {
            return;
        }
        suppressChanges = true;
        MentionSpan[] spans = et.getSpans(0, et.length(), MentionSpan.class);
        // Reverse traversal to avoid index drift caused by replacement.
        Arrays.sort(spans, (a, b) -> et.getSpanStart(b) - et.getSpanStart(a));
        // Sorted by descending start, so replacing a later chip with a label of a different length
        // never shifts the offsets of chips still to be handled.
        for (MentionSpan span : spans) {
            String oldLb = span.getLabel();
            String newLb = oldToNew.get(oldLb);
            // Labels missing from the map or mapped to themselves are left untouched.
            if (newLb == null || newLb.equals(oldLb)) continue;
            int s = et.getSpanStart(span);
            int e = et.getSpanEnd(span);
            // The old span is removed before the replace, and a new span is set over exactly the
            // new label's length.
            et.removeSpan(span);
            et.replace(s, e, newLb);
            int color = ContextCompat.getColor(getContext(), R.color.secondary_light_mint);
            et.setSpan(new MentionSpan(newLb, color), s, s + newLb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        suppressChanges = false;
        // Manual triggering text change
        text = et.toString();

        binding.tvCount.setText(String.format(Locale.getDefault(), StringDecoder.decode("", ""), text.length(), 2000));
        if (callback != null) {
            callback.onTextChanged(text);
        }
    }

    /**
     * Remove the chip with the specified label along with the content of the range and the following space.
     */
    public void removeMention(@NonNull String label) {
        Editable et = binding.etPrompt.getText();
        if (et == null) {
            return;
        }
        suppressChanges = true;
        MentionSpan[] spans = et.getSpans(0, et.length(), MentionSpan.class);
        // Spans come back unsorted and the loop stops after the first match, so one call removes a
        // single chip with that label.
        for (MentionSpan span : spans) {
            if (!span.getLabel().equals(label)) {
                continue;
            }
            int s = et.getSpanStart(span);
            int e = et.getSpanEnd(span);
            et.removeSpan(span);
            int deleteEnd = e;
            // Also remove the trailing space
            if (deleteEnd < et.length() && et.charAt(deleteEnd) == ' ') {
                // The space that insertMention adds after each label goes with the chip, so no
                // double space is left behind.
                deleteEnd += 1;
            }
            et.delete(s, deleteEnd);
            break;
        }
        suppressChanges = false;
        // Manual triggering text change
        text = et.toString();

        binding.tvCount.setText(String.format(Locale.getDefault(), StringDecoder.decode("", ""), text.length(), 2000));
        if (callback != null) {
            callback.onTextChanged(text);
        }
    }

    /**
     * Based on the content of the text, re-render the span of the legal @xxx without changing the text.
     */
    public void rehighlightMentions() {
        Editable et = binding.etPrompt.getText();
        if (et == null || et.length() == 0) return;
        // Suited for after setValidLabels or setPromptText, which do not highlight on their own;
        // existing chips are skipped, and the text is unchanged.
        highlightValidMentions(et);
    }
}
