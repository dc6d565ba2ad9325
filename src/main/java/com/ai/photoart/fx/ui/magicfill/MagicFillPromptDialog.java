/*
 * Bottom sheet for editing a prompt. It offers an AI optimize request that suggests up to three
 * rewrites, a recent-history list from AppSettings, and an OK button that hands the current text
 * to the callback. Every edit passes through the text watcher into promptText and updateState.
 * updateState cancels any running optimize call and decides whether to show the optimize button
 * or, for text an optimization already returned, a finished status. showPrompts fills the three
 * suggestion slots for both optimize replies and history, switching the status row and buttons by
 * the isHistory flag. The history LiveData only controls whether the history button is visible.
 */
package com.ai.photoart.fx.ui.magicfill;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import app.rx.SchedulerTransformers;

import com.ai.photoart.fx.databinding.DialogMagicFillPromptBinding;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.repository.PhotoGenerateApi;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseBottomSheetDialogFragment;
import com.generator.art.ai.R;

import io.reactivex.disposables.Disposable;

import app.api.model.PromptsRequest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class MagicFillPromptDialog extends BaseBottomSheetDialogFragment {

    private DialogMagicFillPromptBinding binding;
    private String promptText;
    private boolean showHistory;
    private PromptCallback callback;
    /**
     * Prompts returned by optimize calls during this dialog's life; text that matches one is
     * treated as already optimized. The set is held only in memory.
     */
    private final HashSet<String> historySet = new HashSet<>();

    /**
     * The in-flight optimize call. It is replaced by each new request and cancelled on edits, on
     * opening history and on destroy, so a stale reply cannot overwrite the panel.
     */
    private Disposable optimizeDisposable;

    @Override
    public void onDestroy() {
        super.onDestroy();

        cancelOptimize();
    }

    private void cancelOptimize() {
        if (optimizeDisposable != null && !optimizeDisposable.isDisposed()) {
            optimizeDisposable.dispose();
        }
    }

    private void onCloseClick(View v) {
        dismissAllowingStateLoss();
    }

    /**
     * Wired to the clear-history button. It resets the panel to the optimize button, hides the
     * list and clears the stored history; the history button's visibility follows the history
     * LiveData.
     */
    private void onBackClick(View v) {
        binding.btnAiOptimize.setVisibility(View.VISIBLE);
        binding.lyOptimizeStatus.setVisibility(View.GONE);
        binding.lyPromptList.setVisibility(View.GONE);

        AppSettings.getInstance().clearHistory(getContext());
    }

    private void onHistoryClick(View v) {
        // The optimize call is cancelled first so that its reply cannot replace the history list.
        cancelOptimize();
        showPrompts(AppSettings.getRecentHistory(getContext()), true);
    }

    private void onOkClick(View v) {
        // The callback gets promptText as last set by the watcher. If the text was never edited,
        // it gets the value passed to show(), which may be null or empty.
        dismissAllowingStateLoss();

        if (callback != null) {
            callback.onPromptSelected(promptText);
        }
    }

    /**
     * Shows the loading state, starts the request, and drops focus and the keyboard so the
     * suggestion list is not covered. onReloadOptimizeClick repeats exactly these steps for the
     * reload button.
     */
    private void onAiOptimizeClick(View v) {
        binding.btnAiOptimize.setVisibility(View.GONE);

        binding.lyOptimizeStatus.setVisibility(View.VISIBLE);
        binding.tvOptimizeStatus.setText(R.string.optimizing_prompt);
        binding.ivOptimizing.setVisibility(View.VISIBLE);

        binding.lyPromptList.setVisibility(View.GONE);
        optimizePrompt();

        binding.etPrompt.clearFocus();
        InputMethodManager methodManager = getContext().getSystemService(InputMethodManager.class);
        methodManager.hideSoftInputFromWindow(binding.etPrompt.getWindowToken(), 0);
    }

    private void onReloadOptimizeClick(View v) {
        binding.btnAiOptimize.setVisibility(View.GONE);

        binding.lyOptimizeStatus.setVisibility(View.VISIBLE);
        binding.tvOptimizeStatus.setText(R.string.optimizing_prompt);
        binding.ivOptimizing.setVisibility(View.VISIBLE);

        binding.lyPromptList.setVisibility(View.GONE);
        optimizePrompt();

        binding.etPrompt.clearFocus();
        InputMethodManager methodManager = getContext().getSystemService(InputMethodManager.class);
        methodManager.hideSoftInputFromWindow(binding.etPrompt.getWindowToken(), 0);
    }

    private void onClearTextClick(View v) {
        // promptText is also cleared directly, although setText on the field fires the watcher,
        // which sets promptText again and refreshes the state.
        promptText = "";
        binding.etPrompt.setText("");
    }

    private void onPromptTag0Click(List<String> promptTags, View v) {
        // setText fires the watcher, so updateState runs with the chosen text. A suggestion from
        // an optimize reply is in historySet and shows the finished status, and the list is hidden
        // in either case. The caret is then moved to the end. The other two slot handlers work the
        // same way.
        binding.etPrompt.setText(promptTags.get(0));
        binding.etPrompt.setSelection(promptTags.get(0).length());
        binding.etPrompt.requestFocus();
    }

    private void onPromptTag1Click(List<String> promptTags, View v) {
        binding.etPrompt.setText(promptTags.get(1));
        binding.etPrompt.setSelection(promptTags.get(1).length());
        binding.etPrompt.requestFocus();
    }

    private void onPromptTag2Click(List<String> promptTags, View v) {
        binding.etPrompt.setText(promptTags.get(2));
        binding.etPrompt.setSelection(promptTags.get(2).length());
        binding.etPrompt.requestFocus();
    }

    private void optimizePrompt() {
        // Only one request runs at a time, and it sends promptText as it stands at click time.
        cancelOptimize();
        optimizeDisposable = PhotoGenerateApi.getInstance()
                .optimizePrompt(promptText)
                .compose(SchedulerTransformers.computationToMainTransformer())
                .subscribe(
                        request -> onPromptsLoaded(request),
                        throwable -> onPromptsError(throwable)
                );
    }

    private void onPromptsLoaded(final PromptsRequest promptsRequest) throws Exception {
        // Replies are remembered so that picking one, or typing it again, shows the finished
        // status instead of offering another optimize.
        showPrompts(promptsRequest.getPromptList(), false);
        historySet.addAll(promptsRequest.getPromptList());
    }

    private void onPromptsError(final Throwable throwable) throws Exception {
        // A failure shows an empty list, which hides all three slots and shows the reload message
        // and reload button.
        showPrompts(new ArrayList<>(), false);
    }

    /**
     * Only the first three entries are shown: extra entries are ignored, and fewer entries hide
     * the unused slots. Each listener captures this list, so a slot click uses the entries it was
     * shown with. For history, the status row and reload button are hidden and the clear-history
     * button is shown; otherwise the reverse. The status text depends only on whether the list is
     * empty.
     */
    private void showPrompts(@NonNull final List<String> promptList, final boolean isHistory) {
        binding.btnAiOptimize.setVisibility(View.GONE);

        binding.lyOptimizeStatus.setVisibility(isHistory ? View.GONE : View.VISIBLE);
        binding.tvOptimizeStatus.setText(promptList.isEmpty() ?
                R.string.unexpected_please_reload : R.string.add_descriptive_words);
        binding.ivOptimizing.setVisibility(View.GONE);

        binding.lyPromptList.setVisibility(View.VISIBLE);
        if (promptList.size() > 0) {
            binding.tvPrompt0.setVisibility(View.VISIBLE);
            binding.tvPrompt0.setText(promptList.get(0));
            binding.tvPrompt0.setOnClickListener(v -> onPromptTag0Click(promptList, v));
        } else {
            binding.tvPrompt0.setVisibility(View.GONE);
        }

        if (promptList.size() > 1) {
            binding.tvPrompt1.setVisibility(View.VISIBLE);
            binding.tvPrompt1.setText(promptList.get(1));
            binding.tvPrompt1.setOnClickListener(v -> onPromptTag1Click(promptList, v));
        } else {
            binding.tvPrompt1.setVisibility(View.GONE);
        }

        if (promptList.size() > 2) {
            binding.tvPrompt2.setVisibility(View.VISIBLE);
            binding.tvPrompt2.setText(promptList.get(2));
            binding.tvPrompt2.setOnClickListener(v -> onPromptTag2Click(promptList, v));
        } else {
            binding.tvPrompt2.setVisibility(View.GONE);
        }
        binding.btnReloadOptimize.setVisibility(isHistory ? View.GONE : View.VISIBLE);
        binding.btnClearHistory.setVisibility(isHistory ? View.VISIBLE : View.GONE);
    }

    private void observeHistory() {
        // Observed with the fragment as lifecycle owner, so updates stop when the fragment is
        // destroyed.
        AppSettings.getInstance().liveData.getHistoryLiveData()
                .observe(this, this::onHistoryChanged);
    }

    private void onHistoryChanged(final ArrayList<String> history) {
        // INVISIBLE rather than GONE keeps the button's space, so the surrounding layout does not
        // shift when history empties.
        binding.btnHistory.setVisibility(history.isEmpty() ? View.INVISIBLE : View.VISIBLE);
    }

    private void setupViews() {
        binding.btnBack.setOnClickListener(this::onCloseClick);
        binding.btnOk.setOnClickListener(this::onOkClick);
        binding.btnHistory.setOnClickListener(this::onHistoryClick);
        binding.btnAiOptimize.setOnClickListener(this::onAiOptimizeClick);
        binding.btnReloadOptimize.setOnClickListener(this::onReloadOptimizeClick);
        binding.btnClearHistory.setOnClickListener(this::onBackClick);
        binding.btnClear.setOnClickListener(this::onClearTextClick);

        // The text is set before the watcher is attached, so the initial value does not pass
        // through onTextChanged; updateState is called once by hand below instead.
        binding.etPrompt.setText(promptText);
        binding.etPrompt.requestFocus();
        binding.etPrompt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                promptText = s.toString();
                updateState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        updateState();

        // This runs after updateState, which hides the list, so opening straight into history is
        // not undone.
        if (showHistory) {
            binding.btnHistory.performClick();
        }
    }

    private void updateState() {
        int textLength = 0;
        if (!TextUtils.isEmpty(promptText)) {
            // etFakePrompt mirrors the typed text, or the hint when the text is empty.
            binding.etFakePrompt.setText(promptText);
            textLength = promptText.length();
        } else {
            binding.etFakePrompt.setText(binding.etPrompt.getHint());
        }
        // Shows the character count followed by a decoded suffix. The count turns red at 500
        // characters or more, so 500 is red and 499 is not.
        binding.tvMaxLength.setText(textLength + StringDecoder.decode("", ""));
        binding.tvMaxLength.setTextColor(getResources().getColor(
                textLength >= 500 ? R.color.color_red : R.color.transparent_50p
        ));

        // Any edit voids a pending optimize reply that was requested for older text.
        cancelOptimize();

        if (historySet.contains(promptText)) {
            binding.btnAiOptimize.setVisibility(View.GONE);

            binding.lyOptimizeStatus.setVisibility(View.VISIBLE);
            binding.tvOptimizeStatus.setText(R.string.your_prompt_is_perfect);
            binding.ivOptimizing.setVisibility(View.GONE);
        } else {
            // Whitespace-only text, such as three spaces, trims to empty and hides the optimize
            // button.
            if (!TextUtils.isEmpty(promptText) && !TextUtils.isEmpty(promptText.trim())) {
                binding.btnAiOptimize.setVisibility(View.VISIBLE);
            } else {
                binding.btnAiOptimize.setVisibility(View.GONE);
            }

            binding.lyOptimizeStatus.setVisibility(View.GONE);
        }
        // Any edit closes the suggestion or history list.
        binding.lyPromptList.setVisibility(View.GONE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DialogMagicFillPromptBinding.inflate(inflater, container, false);
        setTopOffset(getResources().getDimensionPixelOffset(R.dimen.title_height_dp50) / 2);
        // Back presses and outside touches do not close the sheet; it closes through the back or
        // OK button.
        setCancelable(false);

        setupViews();
        observeHistory();

        return binding.getRoot();
    }

    public static void show(FragmentManager fragmentManager, final String promptText,
                            final boolean showHistory, final PromptCallback callback) {
        try {
            MagicFillPromptDialog dialog = new MagicFillPromptDialog();
            dialog.promptText = promptText;
            dialog.showHistory = showHistory;
            dialog.callback = callback;
            // Exceptions from showing, such as the IllegalStateException FragmentManager throws
            // once its state is saved, are printed, and the sheet is not shown.
            dialog.show(fragmentManager, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called right after the sheet starts dismissing, with the final prompt text.
     */
    public interface PromptCallback {

        void onPromptSelected(String prompt);
    }
}
