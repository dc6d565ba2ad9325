/*
 * Bottom-sheet dialog that turns a typed keyword into at most three suggested prompts and hands
 * the one the user taps back through Callback. After the view is inflated, onViewCreated sizes the
 * layout, wires the input and calls loadRecommendedPrompts. That method either restores the
 * keyword and results cached for the current model, or fills a wrapping list with preset prompt
 * texts for image or video. Confirming by button, keyboard action or preset tap switches to the
 * result panel and runs startOptimizing, then fetchPrompts, which searches through
 * KeywordSearchCache off the main thread and renders the list on it through showPrompts. The
 * keyword field is the state that the text watcher, clearInput, applyPrompt and updateInputState
 * keep in step with the EditText.
 */
package com.ai.photoart.fx.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import app.rx.SchedulerTransformers;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.common.utils.TextViewUtils;
import com.ai.photoart.fx.databinding.DialogPromptAssistantBinding;
import com.ai.photoart.fx.databinding.ItemRecommendBinding;
import com.ai.photoart.fx.material.model.MaterialCategory;
import com.ai.photoart.fx.repository.KeywordSearchCache;
import com.ai.photoart.fx.ui.common.BaseBottomSheetDialogFragment;
import com.ai.photoart.fx.ui.common.DataBoundListAdapter;
import com.ai.photoart.fx.ui.photo.basic.StyleRepository;
import app.business.ModelDescriptor;
import app.business.BusinessTypes;
import com.generator.art.ai.R;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import io.reactivex.disposables.Disposable;

public class PromptAssistantDialogFragment extends BaseBottomSheetDialogFragment {

    /**
     * Set in onCreateView; applyHeight checks it for null because it is public and may be called
     * before the view exists.
     */
    private DialogPromptAssistantBinding binding;

    @Nullable
    private Callback callback;

    /**
     * Current input text, kept equal to the EditText contents; null after the input is cleared.
     */
    private String keyword;

    /**
     * Last non-empty keyword sent to search, kept so Optimize can search again after the input has
     * been cleared.
     */
    private String lastKeyword;

    /**
     * Search in flight. It is disposed before each new fetch and on dismiss, so a stale result
     * never reaches showPrompts.
     */
    @Nullable
    private Disposable searchDisposable;

    /**
     * Pixel height of the bottom spacer, given to applyHeight once the view exists.
     */
    private int height;

    /**
     * Set only by show; a fragment that the system recreates has it null and dismisses itself in
     * onCreateView.
     */
    private ModelDescriptor business;

    /**
     * Fields are assigned before show so that onCreateView sees them. Any exception makes this
     * return null, so callers must check the result.
     */
    public static PromptAssistantDialogFragment show(@NonNull FragmentManager fm,
                                                     @NonNull ModelDescriptor business,
                                                     int height,
                                                     String keyword,
                                                     Callback callback) {
        try {
            PromptAssistantDialogFragment fragment = new PromptAssistantDialogFragment();
            fragment.business = business;
            fragment.height = height;
            fragment.keyword = keyword;
            fragment.callback = callback;
            fragment.show(fm, StringDecoder.decode("", ""));
            return fragment;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (business == null) {
            dismissAllowingStateLoss();
            return null;
        }

        binding = DialogPromptAssistantBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    /**
     * Gives the bottom spacer the requested height and the content area what is left of the screen
     * after that height and a fixed 200 dp. Example: a 2400 px screen, height 800 and a density of
     * 3 (200 dp = 600 px) leave a content height of 1000 px.
     */
    public void applyHeight(int height) {
        if (getContext() == null || isDetached() || isRemoving() || binding == null) {
            return;
        }

        LinearLayout.LayoutParams inputLayoutParams = (LinearLayout.LayoutParams) binding.spaceBottom.getLayoutParams();
        inputLayoutParams.height = height;
        binding.spaceBottom.setLayoutParams(inputLayoutParams);

        LinearLayout.LayoutParams recyclerViewLayoutParams = (LinearLayout.LayoutParams) binding.layoutContent.getLayoutParams();
        recyclerViewLayoutParams.height = DisplayUtils.getScreenHeight(getContext()) - height - DisplayUtils.dp2px(getContext(), 200.0F);
        binding.layoutContent.setLayoutParams(recyclerViewLayoutParams);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // applyHeight needs the binding, so it runs here rather than in show.
        applyHeight(height);

        setupViews();

        loadRecommendedPrompts();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Disposing the search stops onPromptsLoaded from running after the dialog has gone.
        cancelSearch();
        if (callback != null) {
            callback.onDismiss();
        }
    }

    private void setupViews() {
        // The subtitle combines the prompt_assistant label with either the image or the video
        // label, chosen by the model type.
        String subTitle = String.format(Locale.getDefault(), StringDecoder.decode("", ""),
                getString(R.string.prompt_assistant), business.getModel() == MaterialCategory.IMAGE ? getString(R.string.image) : getString(R.string.video));
        TextViewUtils.setText(binding.tvTitle, subTitle);
        binding.etPrompt.setOnEditorActionListener(this::handleEditorAction);
        // Focusing the field and asking for the soft keyboard lets the user type as soon as the
        // sheet opens.
        binding.etPrompt.requestFocus();
        InputMethodManager imm = getContext().getSystemService(InputMethodManager.class);
        imm.showSoftInput(binding.etPrompt, 0);
        binding.etPrompt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String searchText = s.toString();
                // updateInputState calls setText, which fires this watcher again with the same
                // text; the equality check returns early and stops that loop.
                if (Objects.equals(searchText, keyword)) {
                    return;
                }
                // 更新关键词
                keyword = searchText;
                updateInputState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        binding.btnClear.setOnClickListener(this::clearInput);
        binding.btnConfirm.setOnClickListener(this::showResultsPanel);
        binding.btnOptimize.setOnClickListener(this::startOptimizing);
        binding.btnRefresh.setOnClickListener(this::refreshRecommendations);
        updateInputState();
    }

    /**
     * Done, Search and Enter all go through the confirm button's listener, so keyboard submit and
     * tapping Confirm behave the same. Returning true consumes the event.
     */
    private boolean handleEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            binding.btnConfirm.callOnClick();
            return true;
        }
        return false;
    }

    /**
     * After keyword is nulled, updateInputState empties the field, disables Confirm and hides
     * Clear.
     */
    private void clearInput(View v) {
        keyword = null;
        updateInputState();
    }

    /**
     * Clicks Optimize in code, so a first confirm and a later re-optimize share one loading path.
     */
    private void showResultsPanel(View v) {
        binding.layoutRecommend.setVisibility(View.GONE);
        binding.layoutResult.setVisibility(View.VISIBLE);

        binding.btnOptimize.callOnClick();
    }

    /**
     * Shows the optimizing status and the animation and hides the prompt slots; showPrompts
     * reverses this when the search ends.
     */
    private void startOptimizing(View v) {
        binding.layoutStatus.setVisibility(View.VISIBLE);
        binding.tvStatus.setText(R.string.optimizing_prompt);

        binding.loadingView.setVisibility(View.VISIBLE);
        binding.loadingView.playAnimation();
        binding.layoutPrompts.setVisibility(View.GONE);

        fetchPrompts();
    }

    /**
     * Clears KeywordSearchCache, then reruns loadRecommendedPrompts, which decides from the cache
     * whether to show stored results or the preset list.
     */
    private void refreshRecommendations(View view) {
        KeywordSearchCache.getInstance().clearCache();
        loadRecommendedPrompts();
    }

    /**
     * A cached keyword for this model is written into the input. If it also has non-empty cached
     * results, the result panel opens straight away and the preset list is not built.
     */
    private void loadRecommendedPrompts() {
        List<String> prompts = null;
        // 加载上次的搜索关键词
        String cachedKeyword = KeywordSearchCache.getInstance().getKeyword(business.getModel());
        if (!TextUtils.isEmpty(cachedKeyword)) {
            keyword = cachedKeyword;
            updateInputState();
            prompts = KeywordSearchCache.getInstance().getCachedResults(cachedKeyword, business.getModel());
        }
        if (prompts != null && !prompts.isEmpty()) {
            binding.layoutRecommend.setVisibility(View.GONE);
            binding.layoutResult.setVisibility(View.VISIBLE);
            showPrompts(prompts);
            return;
        }

        binding.layoutRecommend.setVisibility(View.VISIBLE);
        binding.layoutResult.setVisibility(View.GONE);

        // A wrapping flex row aligned to the start lets preset chips of different widths flow like
        // tags.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getContext());
        layoutManager.setFlexWrap(FlexWrap.WRAP);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        layoutManager.setAlignItems(AlignItems.FLEX_START);
        binding.rvRecommend.setLayoutManager(layoutManager);
        PromptAdapter adapter = new PromptAdapter(this::applyPrompt);
        binding.rvRecommend.setAdapter(adapter);

        // Preset texts come from the image or the video prompt styles, matching the model; styles
        // with empty prompt text are skipped.
        ArrayList<PhotoStyle> photoStyles = business.getModel() == MaterialCategory.IMAGE
                ? StyleRepository.getInstance().getPhotoStylesOf(BusinessTypes.IMAGE_PROMPTS)
                : StyleRepository.getInstance().getPhotoStylesOf(BusinessTypes.VIDEO_PROMPTS);

        List<String> promptsList = new ArrayList<>();
        for (PhotoStyle photoStyle : photoStyles) {
            String promptText = photoStyle.getPromptText();
            if (!TextUtils.isEmpty(promptText)) {
                promptsList.add(promptText);
            }
        }
        adapter.submitList(promptsList);
    }

    /**
     * setText fires the watcher, which already records keyword and refreshes the buttons; the
     * cursor then goes to the end and Confirm starts a search with this prompt.
     */
    private void applyPrompt(String prompt) {
        binding.etPrompt.setText(prompt);
        binding.etPrompt.setSelection(prompt.length());
        keyword = prompt;
        binding.btnConfirm.callOnClick();
    }

    /**
     * A non-empty keyword replaces lastKeyword; an empty one leaves the previous search term in
     * place. Example: search "cat", clear the input, tap Optimize, and "cat" is searched again.
     * With no term or no business name, the empty list shows the reload message.
     */
    private void fetchPrompts() {
        cancelSearch();

        if (!TextUtils.isEmpty(keyword)) {
            this.lastKeyword = keyword;
        }

        if (TextUtils.isEmpty(lastKeyword) || TextUtils.isEmpty(business.getName())) {
            showPrompts(new ArrayList<>());
            return;
        }

        // The search runs on the computation scheduler and results arrive on the main thread,
        // where showPrompts touches views.
        searchDisposable = KeywordSearchCache.getInstance().searchKeywords(lastKeyword, business.getName(), business.getModel())
                .compose(SchedulerTransformers.computationToMainTransformer())
                .subscribe(this::onPromptsLoaded, this::onLoadError);
    }

    /**
     * A null result list is shown the same way as an empty one.
     */
    private void onPromptsLoaded(List<String> resList) throws Exception {
        if (resList != null) {
            showPrompts(resList);
            return;
        }

        showPrompts(new ArrayList<>());
    }

    /**
     * Errors are not reported separately; an empty list makes showPrompts show the reload message.
     */
    private void onLoadError(Throwable throwable) throws Exception {
        showPrompts(new ArrayList<>());
    }

    /**
     * An empty list shows the status row with the reload text. A non-empty list hides that row.
     * Slots fill in order, and items past the third are ignored; with two prompts, slots 1 and 2
     * show and slot 3 is hidden. Optimize stays visible so the user can run the search again.
     */
    private void showPrompts(@NonNull List<String> prompts) {
        binding.layoutStatus.setVisibility(prompts.isEmpty() ? View.VISIBLE : View.GONE);
        binding.tvStatus.setText(prompts.isEmpty() ? R.string.unexpected_please_reload : R.string.add_descriptive_words);

        binding.loadingView.setVisibility(View.GONE);
        binding.layoutPrompts.setVisibility(View.VISIBLE);

        if (!prompts.isEmpty()) {
            binding.tvPrompt1.setVisibility(View.VISIBLE);
            binding.tvPrompt1.setText(prompts.get(0));
            binding.tvPrompt1.setOnClickListener(v -> onFirstPromptClick(prompts, v));
        } else {
            binding.tvPrompt1.setVisibility(View.GONE);
        }
        if (prompts.size() > 1) {
            binding.tvPrompt2.setVisibility(View.VISIBLE);
            binding.tvPrompt2.setText(prompts.get(1));
            binding.tvPrompt2.setOnClickListener(v -> onSecondPromptClick(prompts, v));
        } else {
            binding.tvPrompt2.setVisibility(View.GONE);
        }
        if (prompts.size() > 2) {
            binding.tvPrompt3.setVisibility(View.VISIBLE);
            binding.tvPrompt3.setText(prompts.get(2));
            binding.tvPrompt3.setOnClickListener(v -> onThirdPromptClick(prompts, v));
        } else {
            binding.tvPrompt3.setVisibility(View.GONE);
        }
        binding.btnOptimize.setVisibility(View.VISIBLE);
    }

    /**
     * Reports the chosen text, then dismisses; that dismissal also calls Callback.onDismiss
     * through onDismiss.
     */
    private void onFirstPromptClick(List<String> resList, View v) {
        if (callback != null) {
            callback.onPromptApplied(resList.get(0));
        }
        dismissAllowingStateLoss();
    }

    private void onSecondPromptClick(List<String> resList, View v) {
        if (callback != null) {
            callback.onPromptApplied(resList.get(1));
        }
        dismissAllowingStateLoss();
    }

    private void onThirdPromptClick(List<String> resList, View v) {
        if (callback != null) {
            callback.onPromptApplied(resList.get(2));
        }
        dismissAllowingStateLoss();
    }

    /**
     * Writes keyword into the field only when the two differ, so typing does not reset the cursor.
     * Confirm is enabled and Clear shown only for non-empty input; INVISIBLE keeps Clear's space
     * in the layout.
     */
    private void updateInputState() {
        Editable editable = binding.etPrompt.getText();
        // 输入框内容
        int inputLength = keyword != null ? keyword.length() : 0;
        // 是否需要更新输入框内容
        if (editable == null || !Objects.equals(editable.toString(), keyword)) {
            binding.etPrompt.setText(keyword);
            // 光标移动到最后
            binding.etPrompt.setSelection(inputLength);
        }

        binding.btnConfirm.setEnabled(inputLength > 0);
        binding.btnClear.setVisibility(inputLength > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    private void cancelSearch() {
        // 取消之前的搜索
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }
    }

    /**
     * onDismiss runs on every dismissal, including right after onPromptApplied.
     */
    public interface Callback {

        void onPromptApplied(String addPrompt);

        default void onDismiss() {
        }
    }

    /**
     * Adapter for the preset chips; a click passes the chip's bound string to the listener.
     */
    private static class PromptAdapter extends DataBoundListAdapter<String, ItemRecommendBinding> {

        @Nullable
        private final PromptAdapter.ItemClickListener listener;

        private PromptAdapter(@Nullable PromptAdapter.ItemClickListener listener) {
            this.listener = listener;
        }

        /**
         * Returns false for every pair of items, so no two items are ever matched as the same.
         */
        @Override
        protected boolean areItemsTheSame(String oldItem, String newItem) {
            return false;
        }

        @Override
        protected boolean areContentsTheSame(String oldItem, String newItem) {
            return false;
        }

        @Override
        protected void bind(ItemRecommendBinding binding, String model) {
            // A null item leaves the row as it was bound before.
            if (model == null) {
                return;
            }

            binding.setItem(model);
            binding.tvContent.setText(model);
        }

        @NonNull
        @Override
        protected ItemRecommendBinding createBinding(ViewGroup parent) {
            ItemRecommendBinding binding = ItemRecommendBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            // The listener is attached once, when the row is created, and reads getItem at click
            // time, so a recycled row reports the item bound to it now.
            binding.getRoot().setOnClickListener(v -> onItemClicked(binding, v));
            return binding;
        }

        private void onItemClicked(ItemRecommendBinding binding, View v) {
            if (listener != null) {
                listener.onPromptSelected(binding.getItem());
            }
        }

        public interface ItemClickListener {
            void onPromptSelected(String addPrompt);
        }
    }
}
