/*
 * A single page where the user builds an ordered list of image, video and audio references, writes
 * a prompt that mentions them by label, picks output options and submits a generation task. On
 * view creation, restoreState seeds chatModel and multiRefItems from the saved Bundle or from
 * defaults and loads the model options. Then setupViews binds the upload adapter and the prompt
 * view, and observeViewModels wires the task result, error and credits LiveData. Picked assets
 * come back as child fragment results keyed by RESULT_KEY_PREFIX plus the media type name, and are
 * validated before they are appended. Every change to the item list ends in syncMediaPaths, which
 * copies per-type paths into chatModel and reloads the credit cost. syncMediaPaths dereferences
 * creditsViewModel directly, so it may only run after observeViewModels has created it.
 */
package com.ai.photoart.fx.ui.home;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.BundleCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.asset.model.AssetPickerResult;
import com.ai.photoart.fx.asset.ui.AssetLibraryDialogFragment;
import com.ai.photoart.fx.beans.ErrorCode;
import com.ai.photoart.fx.beans.LimitCondition;
import com.ai.photoart.fx.beans.PhotoStyleRecommend;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.common.utils.AnalyticsUtils;
import com.ai.photoart.fx.common.utils.MediaRefUtils;
import com.ai.photoart.fx.databinding.FragmentHomeSeedanceMultiRefBinding;
import com.ai.photoart.fx.databinding.ItemMultiRefAtBinding;
import com.ai.photoart.fx.material.MaterialConfigParser;
import com.ai.photoart.fx.material.limits.SeedanceMultiRefLimits;
import com.ai.photoart.fx.material.model.TabCategory;
import com.ai.photoart.fx.model.ChatToGenerateModel;
import com.ai.photoart.fx.model.MediaType;
import com.ai.photoart.fx.model.MultiRefItem;
import com.ai.photoart.fx.model.OutputConfig;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.ai.photoart.fx.ui.common.BaseFragment;
import com.ai.photoart.fx.ui.common.view.OutputConfigView;
import com.ai.photoart.fx.ui.common.view.PromptInputAtView;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.ai.photoart.fx.ui.dialog.PromptAssistantDialogFragment;
import com.ai.photoart.fx.ui.home.adapter.MultiRefUploadAdapter;
import com.ai.photoart.fx.ui.home.controller.MultiRefLimitsController;
import com.ai.photoart.fx.ui.home.viewmodel.HomeViewModel;
import com.ai.photoart.fx.ui.photo.basic.PictureZoomActivity;
import com.ai.photoart.fx.ui.task.TaskProcessActivity;
import com.ai.photoart.fx.ui.task.viewmodel.TaskCreditsViewModel;
import com.ai.photoart.fx.ui.text2video.viewmodel.ChatToGenerateViewModel;
import com.bumptech.glide.Glide;
import com.generator.art.ai.R;
import com.quametix.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import app.business.BusinessTypes;
import app.business.ModelDescriptor;
import app.config.GenerationOptions;
import app.config.MaterialResult;
import app.config.ModelOption;
import app.config.ModelParams;
import multiref.MultiRefAnalytics;
import app.multiref.MultiRefValidator;
import com.ai.photoart.fx.settings.AppSettings;

/**
 * Implements the prompt view's mention callbacks and the output config listener; this fragment
 * passes itself as that listener when it opens ModelConfigDialog.
 */
public class HomeSeedanceMultiRefFragment extends BaseFragment
        implements PromptInputAtView.MentionListener, OutputConfigView.OutputConfigListener {

    /**
     * Used both as the verbose log tag and as the event source passed to BillingUtm.obtain in
     * generate.
     */
    private static final String eventTag = StringDecoder.decode("", "");
    /**
     * The three KEY_ constants are the Bundle keys written by onSaveInstanceState and read back by
     * restoreState, so both sides must keep using the same constant.
     */
    public static final String KEY_TAB_CATEGORY =
            AppSettings.key(StringDecoder.decode("", ""), "KEY_TAB_CATEGORY");
    public static final String KEY_CHAT_MODEL =
            AppSettings.key(StringDecoder.decode("", ""), "KEY_CHAT_MODEL");
    public static final String KEY_MULTI_REF_ITEMS =
            AppSettings.key(StringDecoder.decode("", ""), "KEY_MULTI_REF_ITEMS");

    /**
     * Concatenated with MediaType.name() in both openAssetLibrary and registerResultListener; the
     * two must build identical keys, or a picked asset is never delivered to onAssetPicked.
     */
    private static final String RESULT_KEY_PREFIX =
            StringDecoder.decode("", "");

    /** Business type descriptor of this page */
    private static final ModelDescriptor businessType =
            BusinessTypes.SEEDANCE_MULTI_REF;

    /**
     * One shared limits object used for append-time and batch validation, for computing which
     * media types may still be added, and for the guidelines dialog.
     */
    private static final SeedanceMultiRefLimits limits = SeedanceMultiRefLimits.defaults();

    /**
     * Assigned in onCreateView; every view access in this class goes through it.
     */
    private FragmentHomeSeedanceMultiRefBinding binding;

    /**
     * Stays null until observeViewModels runs; updateGenerateButton treats null as -1 credits
     * (button disabled), and generate treats it as a cost of 1.
     */
    private TaskCreditsViewModel creditsViewModel;
    /**
     * Its result LiveData drives onTaskCreated and its error LiveData drives showUploadError.
     */
    ChatToGenerateViewModel chatViewModel;

    /**
     * Set only by newInstance on a fresh instance, not through fragment arguments, so after
     * recreation it survives only through the saved Bundle.
     */
    private TabCategory tabCategory;
    /**
     * Holds the prompt, the OutputConfig and the three per-type path lists; restoreState
     * guarantees it is never null afterwards.
     */
    ChatToGenerateModel chatModel;
    /**
     * Ordered reference list; the adapter builds one label per position from it, which is what
     * onItemRemoved relies on when it indexes labels by position.
     */
    ArrayList<MultiRefItem> multiRefItems;

    /**
     * Computes the allowed add types from the current items and shows the guidelines and reject
     * dialogs.
     */
    private final MultiRefLimitsController controller = new MultiRefLimitsController();
    private MultiRefUploadAdapter uploadAdapter;
    /**
     * Parsed from the extra config of the business found for businessType; null when no business
     * is found. The three config buttons do nothing while it is null or empty.
     */
    private ArrayList<ModelOption> modelConfigs;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the returned root is attached by the fragment framework.
        binding = FragmentHomeSeedanceMultiRefBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the page pauses, using the prompt view (rewardButton)
        // as the view that owns the input.
        WindowInsetsControllerCompat wic = WindowCompat.getInsetsController(
                requireActivity().getWindow(), binding.rewardButton);
        wic.hide(WindowInsetsCompat.Type.ime());
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the items as a parcelable ArrayList, which is why multiRefItems is declared as
        // ArrayList rather than List.
        outState.putSerializable(KEY_TAB_CATEGORY, tabCategory);
        outState.putParcelable(KEY_CHAT_MODEL, chatModel);
        outState.putParcelableArrayList(KEY_MULTI_REF_ITEMS, multiRefItems);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: restoreState must fill chatModel, multiRefItems and modelConfigs before
        // setupViews reads them, and result listeners must exist before any picker can return.
        restoreState(savedInstanceState);
        setupWindowInsets();
        registerAllResultListeners();
        setupViews();
        observeViewModels();
    }

    private void setupWindowInsets() {
        // Routes IME inset changes to handleImeInsets, which closes the asset panels when the
        // keyboard goes away.
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), this::handleImeInsets);
    }

    private void observeViewModels() {
        chatViewModel = new ViewModelProvider(this).get(ChatToGenerateViewModel.class);
        chatViewModel.getResult()
                .observe(getViewLifecycleOwner(), this::onTaskCreated);
        chatViewModel.getError()
                .observe(getViewLifecycleOwner(), this::showUploadError);
        creditsViewModel = new ViewModelProvider(this).get(TaskCreditsViewModel.class);
        creditsViewModel.getCreditsLiveData().observe(getViewLifecycleOwner(), this::onCreditsChanged);
        // Initial credit cost request from the restored or default config: resolution, duration,
        // model and the count of each media type.
        creditsViewModel.loadCredits(businessType.getName(), null,
                chatModel.getOutputConfig().getResolution(), chatModel.getOutputConfig().getDuration(),
                chatModel.getOutputConfig().getModel(),
                chatModel.getImagePaths().size(),
                chatModel.getVideoPaths().size(),
                chatModel.getAudioPaths().size());

        // Scoped to the activity rather than this fragment, so a recommendation posted at activity
        // level reaches this page; applyRecommend filters it by business type.
        HomeViewModel homeViewModel = new ViewModelProvider(getActivity()).get(HomeViewModel.class);
        homeViewModel.getRecommendLiveData().observe(getViewLifecycleOwner(), recommend -> applyRecommend(homeViewModel, recommend));
    }

    /**
     * Set up the upload list, prompt input and button listeners.
     */
    private void setupViews() {
        // The empty-state view shows only while the list is empty; syncMediaPaths keeps this in
        // step after later changes.
        binding.imgToImgButton.setVisibility(multiRefItems.isEmpty() ? View.VISIBLE : View.GONE);
        binding.imgToImgButton.setOnClickListener(this::openAssetPicker);
        uploadAdapter = new MultiRefUploadAdapter();
        // Restricts which media types the adapter offers for adding, given the items already
        // present; this is recomputed after every add and remove.
        uploadAdapter.setAllowedTypes(controller.getAllowedAddTypes(multiRefItems, limits));
        uploadAdapter.setListener(uploadCallback);
        uploadAdapter.setItems(multiRefItems);
        // Only item position 0 gets no left offset, so the gap appears between items and never
        // before the first.
        binding.rewardIntersCancelButton.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                    @NonNull RecyclerView.State state) {
                // Left spacing for every item except the first
                outRect.set(parent.getChildAdapterPosition(view) != 0
                        ? getResources().getDimensionPixelSize(R.dimen.margin_item8dp)
                        : 0, 0, 0, 0);
            }
        });
        binding.rewardIntersCancelButton.setAdapter(uploadAdapter);
        binding.rewardButton.setCallback(this);
        Context context = requireContext();
        // The hint is filled with three example labels built by MediaRefUtils.buildLabel: image 1,
        // image 2 and video 1.
        binding.rewardButton.setPromptHint(getString(R.string.multi_ref_prompt_hint,
                MediaRefUtils.buildLabel(context, MediaType.IMAGE, 1),
                MediaRefUtils.buildLabel(requireContext(), MediaType.IMAGE, 2),
                MediaRefUtils.buildLabel(requireContext(), MediaType.VIDEO, 1)));
        // Gives the prompt view the set of labels that currently exist, so only mentions of real
        // items are treated as valid.
        binding.rewardButton.setValidLabels(new HashSet<>(uploadAdapter.buildItemLabels(requireContext())));
        // Restores the saved prompt and then re-applies mention highlighting against the labels
        // set just above.
        binding.rewardButton.setTextAndSelect(chatModel.getPrompt(), true);
        binding.rewardButton.rehighlightMentions();
        binding.customContainer.setOnClickListener(this::clearPrompt);
        binding.toggleMediaButton.setOnClickListener(this::onToggleMediaClick);
        // The duration, resolution and aspect ratio chips all open the same ModelConfigDialog.
        binding.gridPhotoButton.setOnClickListener(this::showModelConfigDialog);
        binding.business.setOnClickListener(this::onModelConfigClick);
        binding.libraryButton.setOnClickListener(this::onAspectRatioClick);
        binding.imageEditorButton.setOnClickListener(this::onGenerateClick);
        // Sets the chips from chatModel's OutputConfig, then sets the generate button;
        // creditsViewModel is still null at this point, so the button starts disabled.
        updateOutputConfigViews();
        updateGenerateButton();
    }

    /* ==================== Adapter callbacks ==================== */

    private final MultiRefUploadAdapter.UploadCallback uploadCallback = new MultiRefUploadAdapter.UploadCallback() {

        // Opens the asset library filtered to the tapped type; the pick comes back through
        // registerResultListener.
        @Override
        public void onTypeClicked(MediaType mediaType) {
            openAssetLibrary(mediaType);
        }

        // Removes an item and keeps the prompt's mentions pointing at the right items even though
        // the labels after the removed one can shift. Example, with labels image1, image2, video1
        // and position 0 removed: new labels are image1, video1, so the map holds image2 to image1
        // and video1 is left alone.
        @Override
        public void onItemRemoved(int absolutePosition) {
            // Snapshot labels BEFORE removal (for display label shift detection)
            List<String> oldLabels = uploadAdapter.buildItemLabels(requireContext());
            // Read before removal, because afterwards the position may hold a different item or be
            // out of range.
            String deletedLabel = oldLabels.get(absolutePosition);

            uploadAdapter.removeItem(absolutePosition);
            // The fragment's list is replaced by a fresh list built from the adapter's items, so
            // both reflect the removal.
            multiRefItems = new ArrayList<>(uploadAdapter.getItems());

            // Build label shift map
            List<String> newLabels = uploadAdapter.buildItemLabels(requireContext());
            // Mentions of the deleted label are removed before renaming; in the reverse order,
            // mentions just renamed to that label would be deleted too.
            binding.rewardButton.removeMention(deletedLabel);
            Map<String, String> shiftMap = new HashMap<>();
            int newIdx = 0;
            // newIdx advances only for kept items, so old index i is paired with new index i
            // before the removed position and i-1 after it.
            for (int i = 0; i < oldLabels.size(); i++) {
                if (i == absolutePosition) continue; // deleted item
                String oldLabel = oldLabels.get(i);
                String newLabel = newLabels.get(newIdx);
                if (!oldLabel.equals(newLabel)) {
                    shiftMap.put(oldLabel, newLabel);
                }
                newIdx++;
            }
            if (!shiftMap.isEmpty()) {
                binding.rewardButton.renameMentions(shiftMap);
            }

            // Refreshes paths and credits, button state, valid labels, allowed types and the
            // upload entry list, in the same way refreshMediaList does after an add.
            syncMediaPaths();
            updateGenerateButton();
            binding.rewardButton.setValidLabels(new HashSet<>(uploadAdapter.buildItemLabels(requireContext())));
            uploadAdapter.setAllowedTypes(controller.getAllowedAddTypes(multiRefItems, limits));
            renderUploadList();
        }

        @Override
        public void onItemPreviewClicked(int absolutePosition, View anchor) {
            // Ignores stale positions; only images with a non-empty preview URL open the zoom
            // screen, and video and audio taps do nothing.
            if (absolutePosition < 0 || absolutePosition >= multiRefItems.size()) return;
            MultiRefItem item = multiRefItems.get(absolutePosition);
            if (item.getMediaType() == MediaType.IMAGE && !TextUtils.isEmpty(item.getPreviewUrl())) {
                PictureZoomActivity.launch(getActivity(), anchor, item.getPreviewUrl());
            }
        }
    };

    /* ==================== UI event handlers ==================== */

    /**
     * Empty-state click: show the limits guidelines.
     */
    private void openAssetPicker(View anchor) {
        // Shows the controller's limits guidelines rather than a picker; actual picking starts
        // from the adapter's onTypeClicked.
        controller.showGuidelines(getChildFragmentManager(), limits, null);
    }

    /**
     * Clear prompt.
     */
    private void clearPrompt(View anchor) {
        binding.rewardButton.setPromptText("");
    }

    /**
     * Toggle media panel show/hide.
     */
    private void onToggleMediaClick(View anchor) {
        toggleMediaPanel();
    }

    /**
     * Open ModelConfigDialog.
     */
    private void showModelConfigDialog(View anchor) {
        // Does nothing until model options have been loaded.
        if (modelConfigs == null || modelConfigs.isEmpty()) return;
        hideKeyboard();
        // chatModel's current OutputConfig is passed in, and the chosen result comes back through
        // onOutputConfigChanged.
        ModelConfigDialog.showDialog(getChildFragmentManager(), chatModel.getOutputConfig(), modelConfigs, this);
    }

    private void onModelConfigClick(View anchor) {
        if (modelConfigs == null || modelConfigs.isEmpty()) return;
        hideKeyboard();
        ModelConfigDialog.showDialog(getChildFragmentManager(), chatModel.getOutputConfig(), modelConfigs, this);
    }

    private void onAspectRatioClick(View anchor) {
        if (modelConfigs == null || modelConfigs.isEmpty()) return;
        hideKeyboard();
        ModelConfigDialog.showDialog(getChildFragmentManager(), chatModel.getOutputConfig(), modelConfigs, this);
    }

    /**
     * Generate button click.
     */
    private void onGenerateClick(View anchor) {
        generate();
    }

    /**
     * Validate the items, check the credits limit and then submit the task.
     */
    public void generate() {
        // Checks the whole list against the limits once more before submission; on a violation it
        // logs it, shows the reject dialog and submits nothing.
        MultiRefValidator.ValidationResult result = MultiRefValidator.validateBatch(multiRefItems, limits);
        if (result instanceof MultiRefValidator.ValidationResult.Invalid) {
            MultiRefValidator.LimitViolation violation =
                    ((MultiRefValidator.ValidationResult.Invalid) result).getViolation();
            MultiRefAnalytics.logViolation(StringDecoder.decode("", ""), violation);
            controller.showRejectDialog(getChildFragmentManager(), requireContext(), violation);
            return;
        }
        // The expected cost for the limit check; it falls back to 1 when the credits view model
        // does not exist yet.
        int credits = creditsViewModel != null ? creditsViewModel.getCurrentCredits() : 1;
        AnalyticsUtils.logStringEvent(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                chatModel.getUtmTag(),
                StringDecoder.decode("", ""),
                businessType.getName()
        );
        ((BaseActivity) getActivity()).checkLimitAndRun(LimitCondition.obtain(true, credits),
                BillingUtm.obtain(getContext(), eventTag, businessType), this::submitTask);
    }

    /* ==================== Private helper methods ==================== */

    /**
     * Core submission logic.
     */
    private void submitTask() {
        // The loading state is cleared by onTaskCreated on success or by showUploadError on
        // failure.
        showLoading();

        AnalyticsUtils.logStringEvent(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                chatModel.getUtmTag(),
                StringDecoder.decode("", ""),
                businessType.getName()
        );

        // Paths are synced right before upload, so chatModel's per-type lists match multiRefItems
        // at submission time.
        syncMediaPaths();
        chatViewModel.generateWithUploads(requireContext(), businessType, chatModel, multiRefItems);
    }

    /**
     * Scroll RecyclerView to show the newly added item.
     */
    private void scrollToLatest() {
        // Called through post from refreshMediaList, so it runs after the adapter has the new item
        // count.
        binding.rewardIntersCancelButton.scrollToPosition(uploadAdapter.getItemCount() - 1);
    }

    @NonNull
    public static HomeSeedanceMultiRefFragment newInstance(@NonNull TabCategory tabCategory) {
        HomeSeedanceMultiRefFragment fragment = new HomeSeedanceMultiRefFragment();
        // The category is set on the instance rather than in arguments; it is carried across
        // recreation only by onSaveInstanceState.
        fragment.tabCategory = tabCategory;
        return fragment;
    }

    /**
     * Handle upload icon item click in uploadContainer.
     * Insert mention into prompt and hide panel.
     */
    private void onUploadItemClick(MultiRefUploadAdapter.UploadEntry uploadEntry, View v) {
        // Inserts the tapped entry's label as a mention at the prompt cursor, then closes the
        // panels.
        binding.rewardButton.insertMention(uploadEntry.label);
        hideAssetPanels();
    }

    /**
     * Handle asset picker result directly (called from FragmentResultListener).
     */
    private void onAssetPicked(MediaType mediaType, String resultKey, Bundle result) {
        // A missing or unparcelable result yields null, which addMediaItem ignores.
        AssetPickerResult picked = BundleCompat.getParcelable(result,
                AppSettings.key(StringDecoder.decode("", ""), "EXTRA_PICKER_RESULT"),
                AssetPickerResult.class);
        addMediaItem(picked, mediaType);
    }

    /**
     * Add a media item after asset picker result.
     * If picked is null, do nothing.
     */
    private void addMediaItem(@Nullable AssetPickerResult picked, @NonNull MediaType mediaType) {
        if (picked == null) return;

        // A picked asset without a duration is stored with 0 ms.
        long durationMs = picked.getDurationMs() != null ? picked.getDurationMs() : 0L;
        // The item's path is ChatToGenerateViewModel.ASSET_PREFIX (through AppSettings.key)
        // followed by the picked asset's id; the remote URL, size and dimensions are kept
        // alongside.
        MultiRefItem newItem = new MultiRefItem(mediaType, AppSettings.key(StringDecoder.decode("", ""), ChatToGenerateViewModel.ASSET_PREFIX) + picked.getVolcAssetId(), durationMs,
                picked.getRemoteUrl(), picked.getWidth(), picked.getHeight(), picked.getFileSizeBytes());

        // Append-time validation
        MultiRefValidator.ValidationResult result = MultiRefValidator.validateAppended(newItem, multiRefItems, limits);
        // Validated against the existing items before appending, so a rejected asset never enters
        // the list.
        if (result instanceof MultiRefValidator.ValidationResult.Invalid) {
            MultiRefValidator.LimitViolation violation =
                    ((MultiRefValidator.ValidationResult.Invalid) result).getViolation();
            MultiRefAnalytics.logViolation(StringDecoder.decode("", ""), violation);
            controller.showRejectDialog(getChildFragmentManager(), requireContext(), violation);
            return;
        }

        multiRefItems.add(newItem);
        // Rebuilds everything that depends on the list.
        refreshMediaList();
    }

    /**
     * Refresh the upload list, media paths, generate button and mention labels.
     */
    private void refreshMediaList() {
        // Updates the adapter first, because the labels, allowed types and upload entries below
        // are all derived from the adapter's items.
        uploadAdapter.setItems(multiRefItems);
        uploadAdapter.setAllowedTypes(controller.getAllowedAddTypes(multiRefItems, limits));
        binding.rewardIntersCancelButton.post(this::scrollToLatest);
        syncMediaPaths();
        updateGenerateButton();
        binding.rewardButton.setValidLabels(new HashSet<>(uploadAdapter.buildItemLabels(requireContext())));
        // Re-applies highlighting, since a mention typed before its item existed may now match a
        // valid label.
        binding.rewardButton.rehighlightMentions();
        renderUploadList();
    }

    /**
     * Open asset library for the given media type.
     */
    private void openAssetLibrary(@NonNull MediaType mediaType) {
        // Must match the key registered in registerResultListener for the same type.
        String resultKey = RESULT_KEY_PREFIX + mediaType.name();
        String toolbarTitle;
        // Picks the library title by type; IMAGE and any other type fall to the default branch.
        switch (mediaType) {
            case VIDEO:
                toolbarTitle = AppSettings.key(StringDecoder.decode("", ""), "video");
                break;
            case AUDIO:
                toolbarTitle = AppSettings.key(StringDecoder.decode("", ""), "audio");
                break;
            default:
                toolbarTitle = AppSettings.key(StringDecoder.decode("", ""), "image");
                break;
        }
        AssetLibraryDialogFragment.showAssetLibrary(getChildFragmentManager(), toolbarTitle, resultKey);
    }

    /**
     * Restore state from savedInstanceState.
     */
    private void restoreState(@Nullable Bundle savedInstanceState) {
        // Saved state overrides whatever newInstance set; on a fresh start the fields keep their
        // current values.
        if (savedInstanceState != null) {
            tabCategory = (TabCategory) savedInstanceState.getSerializable(KEY_TAB_CATEGORY);
            chatModel = savedInstanceState.getParcelable(KEY_CHAT_MODEL);
            multiRefItems = savedInstanceState.getParcelableArrayList(KEY_MULTI_REF_ITEMS);
        }
        // A fresh page gets an empty model and an empty list, so later code can read both without
        // null checks.
        if (chatModel == null) {
            chatModel = new ChatToGenerateModel();
        }
        if (multiRefItems == null) {
            multiRefItems = new ArrayList<>();
        }

        // Load model configs
        com.ai.photoart.fx.beans.PhotoStyleBusiness testBusiness =
                com.ai.photoart.fx.ui.photo.basic.StyleRepository.getInstance().findBusinessOf(businessType);
        // Without a matching business, modelConfigs stays null, and the defaults below and the
        // config dialogs are skipped.
        if (testBusiness != null) {
            modelConfigs = com.ai.photoart.fx.material.MaterialConfigParser.parseItemList(
                    testBusiness.getExtraConfig());
        }
        // Apply first model defaults if not set
        if (chatModel.getOutputConfig().getModel() == null
                && modelConfigs != null && !modelConfigs.isEmpty()) {
            ModelOption m = modelConfigs.get(0);
            chatModel.getOutputConfig().setModel(m.getModelId());
            // Set default aspect ratio (or first option)
            List<String> arList = m.getOptions().getAspectRatioList();
            // A missing or empty option list leaves that field untouched.
            if (arList != null && !arList.isEmpty()) {
                String defaultAr = m.getOptions().getDefaultAspectRatio();
                if (defaultAr != null && arList.contains(defaultAr)) {
                    chatModel.getOutputConfig().setAspectRatio(defaultAr);
                } else {
                    chatModel.getOutputConfig().setAspectRatio(arList.get(0));
                }
            }
            // Set default resolution (or first option)
            List<String> resList = m.getOptions().getResolutionList();
            if (resList != null && !resList.isEmpty()) {
                String defaultRes = m.getOptions().getDefaultResolution();
                if (defaultRes != null && resList.contains(defaultRes)) {
                    chatModel.getOutputConfig().setResolution(defaultRes);
                } else {
                    chatModel.getOutputConfig().setResolution(resList.get(0));
                }
            }
            // Set default duration (or first option)
            List<Integer> durList = m.getOptions().getDurationList();
            if (durList != null && !durList.isEmpty()) {
                Integer defaultDur = m.getOptions().getDefaultDuration();
                if (defaultDur != null && durList.contains(defaultDur)) {
                    chatModel.getOutputConfig().setDuration(defaultDur);
                } else {
                    chatModel.getOutputConfig().setDuration(durList.get(0));
                }
            }
        }
    }

    /**
     * Rebuild the upload entry container from the adapter's upload entries.
     * Hides the asset panels when there are no entries.
     */
    private void renderUploadList() {
        // Rebuilds the mention entry container from scratch on each call, so it always mirrors the
        // adapter's current entries.
        List<MultiRefUploadAdapter.UploadEntry> entries = uploadAdapter.buildUploadEntries(requireContext());
        binding.backButton.removeAllViews();
        // With no entries there is nothing to mention, so the panels are closed instead of showing
        // an empty row.
        if (entries.isEmpty()) {
            hideAssetPanels();
            return;
        }
        for (MultiRefUploadAdapter.UploadEntry entry : entries) {
            ItemMultiRefAtBinding itemBinding = ItemMultiRefAtBinding.inflate(getLayoutInflater());
            // Load thumbnail (image/video only)
            if (entry.mediaType != MediaType.AUDIO) {
                // Image and video entries load a thumbnail from the entry's file path, with a
                // placeholder color while loading.
                Glide.with(this)
                        .load(entry.filePath)
                        .placeholder(R.color.bg_3)
                        .into(itemBinding.thumbnail);
            } else {
                // Audio type: clear thumbnail, show audio icon
                Glide.with(this).clear(itemBinding.thumbnail);
                // The pending Glide request is cleared first, so a late load cannot overwrite the
                // audio icon.
                itemBinding.thumbnail.setImageResource(R.drawable.ic_multi_ref_thumbnail_audio);
            }
            // Set type icon via adapter
            int iconRes = uploadAdapter.getDurationIcon(entry.mediaType);
            // A resource id of 0 from the adapter means the type has no icon, and the icon view is
            // hidden.
            if (iconRes != 0) {
                itemBinding.typeIcon.setVisibility(View.VISIBLE);
                itemBinding.typeIcon.setImageResource(iconRes);
            } else {
                itemBinding.typeIcon.setVisibility(View.GONE);
            }
            itemBinding.label.setText(com.ai.photoart.fx.common.utils.MediaRefUtils.getDisplayName(entry.label));
            itemBinding.getRoot().setOnClickListener(v -> onUploadItemClick(entry, v));
            binding.backButton.addView(itemBinding.getRoot());
        }
    }

    /**
     * Register a FragmentResultListener for the given MediaType.
     *
     * @param mediaType Media type to listen for result
     */
    private void registerResultListener(@NonNull MediaType mediaType) {
        String resultKey = RESULT_KEY_PREFIX + mediaType.name();
        // Bound to the view lifecycle, so results are delivered only while the view exists, and
        // registration is redone on each onViewCreated.
        getChildFragmentManager().setFragmentResultListener(resultKey, getViewLifecycleOwner(),
                (requestKey, result) -> onAssetPicked(mediaType, requestKey, result));
    }

    /**
     * Register all FragmentResultListeners for each MediaType.
     */
    private void registerAllResultListeners() {
        // One listener for each media type, matching the per-type keys openAssetLibrary can
        // request.
        for (MediaType mt : MediaType.values()) {
            registerResultListener(mt);
        }
    }

    /* ==================== Keyboard and input handling ==================== */

    /**
     * Hide keyboard.
     */
    private void hideKeyboard() {
        WindowInsetsControllerCompat wic = WindowCompat.getInsetsController(
                requireActivity().getWindow(), binding.rewardButton);
        wic.hide(WindowInsetsCompat.Type.ime());
    }

    /**
     * Handle IME inset changes.
     * When keyboard is hidden, hide asset panels.
     */
    private WindowInsetsCompat handleImeInsets(View v, WindowInsetsCompat insets) {
        // The insets are returned unconsumed, so other listeners still receive them.
        if (!insets.isVisible(WindowInsetsCompat.Type.ime())) {
            hideAssetPanels();
        }
        return insets;
    }

    /**
     * Called when credits are updated.
     */
    private void onCreditsChanged(Integer credits) {
        // Credits also gate the generate button, so both views update together.
        updateCreditsView(credits);
        updateGenerateButton();
    }

    /**
     * Apply template recommendation from HomeViewModel.
     * Only import when businessType matches recommend.getBusinessType().
     */
    private void applyRecommend(HomeViewModel viewModel, PhotoStyleRecommend recommend) {
        // The recommendation is applied only when it is non-null and names this page's business
        // type.
        if (recommend == null) {
            return;
        }
        // Business type check
        if (!java.util.Objects.equals(businessType.getName(), recommend.getBusinessType())) {
            return;
        }

        // Clear recommend cache (one-shot)
        viewModel.clearRecommend(null);

        // Clear existing items
        multiRefItems.clear();

        // Import origin pictures as items
        if (recommend.getOriginPicList() != null && !recommend.getOriginPicList().isEmpty()) {
            for (int i = 0; i < recommend.getOriginPicList().size(); i++) {
                String path = recommend.getOriginPicList().get(i);
                // The media type is guessed from the path's file extension.
                MediaType mediaType = resolveMediaType(path);

                // Parse labels from extra config
                MaterialResult materialConfig = MaterialConfigParser.parseMaterialConfig(recommend.getExtraConfig());
                String label;
                // Uses the label at the same index from the material config, with a decoded
                // prefix; without one, the path itself serves as the label.
                if (materialConfig != null && materialConfig.getLabels() != null && materialConfig.getLabels().size() > i) {
                    label = StringDecoder.decode("", "") + materialConfig.getLabels().get(i);
                } else {
                    label = path;
                }

                // Imported items have no known duration and are stored with 0.
                multiRefItems.add(new MultiRefItem(mediaType, label, 0L, path));
            }
        }

        // Refresh media list
        uploadAdapter.setItems(multiRefItems);
        syncMediaPaths();
        updateGenerateButton();
        binding.rewardButton.setValidLabels(new HashSet<>(uploadAdapter.buildItemLabels(requireContext())));

        // Set prompt with label translation
        String localizedPrompt = "";
        if (!TextUtils.isEmpty(recommend.getPrompt())) {
            // Localizes the labels inside the recommended prompt, so they match the labels built
            // for the current locale.
            localizedPrompt = com.ai.photoart.fx.common.utils.MediaRefUtils.localizePrompt(requireContext(), recommend.getPrompt());
        }
        binding.rewardButton.setTextAndSelect(localizedPrompt, true);
        binding.rewardButton.rehighlightMentions();

        // Apply model config from extra config
        applyModelRecommend(recommend);
    }

    /**
     * Called when task is created by ChatToGenerateViewModel.
     */
    private void onTaskCreated(Pair<ModelDescriptor, String> pair) {
        // pair.second is handed to TaskProcessActivity as its start value before loading is
        // cleared.
        TaskProcessActivity.start(getContext(), pair.second);
        hideLoading();
    }

    /**
     * Show upload error dialog.
     * Shows retry/cancel dialog and logs error via BaseActivity.logError.
     */
    private void showUploadError(Pair<ModelDescriptor, ErrorCode> pair) {
        hideLoading();
        BaseActivity baseActivity = (BaseActivity) getActivity();
        // Uses the activity's title and description for this error code; the generic upload-failed
        // strings are used only when the activity is null.
        int editorTitleRes = baseActivity != null
                ? baseActivity.getErrorInfo(pair.second).title : R.string.upload_failed_title;
        int editorDescRes = baseActivity != null
                ? baseActivity.getErrorInfo(pair.second).desc : R.string.upload_failed_desc;
        // The retry listener receives this fragment and the failing pair.
        CommonDialogFragment.showTwoButtonDialog(getChildFragmentManager(),
                editorTitleRes, editorDescRes,
                R.string.retry, R.string.cancel,
                new MultiRefRetryDialogListener(this, pair));

        ((BaseActivity) getActivity()).handleErrorCode(pair.second,
                BillingUtm.obtain(getContext(),
                        pair.second.name(),
                        businessType));
    }

    /* ==================== PromptInputAtView.MentionListener ==================== */

    /**
     * Called by the input view to request the asset panel for mentions.
     */
    @Override
    public void onAtTyped() {
        LogUtils.verbose(eventTag, StringDecoder.decode("", ""));
        // The entries are rebuilt on opening, so the panel lists the current items.
        showAssetPanels();
        renderUploadList();
    }

    /**
     * Called when the prompt assistant button is clicked.
     * Opens the prompt assistant dialog.
     */
    @Override
    public void onAtMenuRequested() {
        // Opens the assistant with the current prompt; an applied prompt replaces the text in the
        // prompt view.
        PromptAssistantDialogFragment.show(getChildFragmentManager(), businessType, 0,
                chatModel.getPrompt(), new PromptAssistantDialogFragment.Callback() {
                    @Override
                    public void onPromptApplied(String chosePrompt) {
                        binding.rewardButton.setPromptText(chosePrompt);
                    }

                    @Override
                    public void onDismiss() {
                    }
                });
    }

    /**
     * Called when the prompt text changes.
     */
    @Override
    public void onTextChanged(@NonNull String prompt) {
        // Keeps chatModel's prompt in step with the view, which the generate button and submission
        // depend on.
        chatModel.setPrompt(prompt);
        updateGenerateButton();
        // Show clear button only when there is text
        binding.customContainer.setVisibility(!prompt.isEmpty() ? View.VISIBLE : View.GONE);
        // Typing a character other than '@' closes the panels, so the panel opened by onAtTyped
        // stays open only right after '@'; an empty prompt leaves the panels as they are.
        if (!prompt.isEmpty() && prompt.charAt(prompt.length() - 1) != '@') {
            hideAssetPanels();
        }
    }

    /**
     * Hide asset panels.
     */
    private void hideAssetPanels() {
        LogUtils.verbose(eventTag, StringDecoder.decode("", ""));
        // boostButton and changeOriginButton together form the panel and are always shown or
        // hidden as a pair; toggleMediaPanel reads only boostButton.
        binding.boostButton.setVisibility(View.GONE);
        binding.changeOriginButton.setVisibility(View.GONE);
    }

    /**
     * Show asset panels.
     */
    private void showAssetPanels() {
        LogUtils.verbose(eventTag, StringDecoder.decode("", ""));
        binding.boostButton.setVisibility(View.VISIBLE);
        binding.changeOriginButton.setVisibility(View.VISIBLE);
    }

    /**
     * Apply model recommendation from the template's extra config.
     * Builds a new OutputConfig from the current one and passes it to onOutputConfigChanged.
     */
    private void applyModelRecommend(@NonNull PhotoStyleRecommend recommend) {
        // Nothing changes when the recommendation has no model params or no options are loaded.
        ModelParams modelParams =
                com.ai.photoart.fx.material.MaterialConfigParser.parseEntityConfig(recommend.getExtraConfig());
        if (modelParams == null || modelConfigs == null) return;

        // Find matching ModelOption
        GenerationOptions options = null;
        String currentModelId = modelParams.getModelName();
        // Looks up options for the recommended model first.
        if (currentModelId != null) {
            for (ModelOption m : modelConfigs) {
                if (Objects.equals(m.getModelId(), currentModelId)) {
                    options = m.getOptions();
                    break;
                }
            }
        }
        // Falls back to the current model's options; currentModelId then holds the current model,
        // so the model stays as it is.
        if (options == null) {
            currentModelId = chatModel.getOutputConfig().getModel();
            for (ModelOption m : modelConfigs) {
                if (Objects.equals(m.getModelId(), currentModelId)) {
                    options = m.getOptions();
                    break;
                }
            }
        }
        // Neither model has known options, so the config is left as it is.
        if (options == null) return;

        OutputConfig outputConfig = chatModel.getOutputConfig();
        // Work on a copy of the current config
        OutputConfig newConfig = new OutputConfig(
                outputConfig.getAspectRatio(),
                outputConfig.getResolution(),
                outputConfig.getDuration(),
                outputConfig.getModel()
        );
        newConfig.setModel(currentModelId);
        // Recommended values replace the copied ones even when they are null; the checks below
        // repair any null or unsupported value.
        newConfig.setAspectRatio(modelParams.getAspectRatio());
        newConfig.setResolution(modelParams.getResolution());
        newConfig.setDuration(modelParams.getDuration());

        // Validate each field, reset if invalid
        // aspectRatio
        List<String> arList = options.getAspectRatioList();
        // An unsupported or null aspect ratio becomes the default if the default is in the list,
        // otherwise the first entry; an empty list clears it to null, which hides its chip.
        if (arList != null && !arList.isEmpty()) {
            if (newConfig.getAspectRatio() == null || !arList.contains(newConfig.getAspectRatio())) {
                String defaultAr = options.getDefaultAspectRatio();
                if (defaultAr != null && arList.contains(defaultAr)) {
                    newConfig.setAspectRatio(defaultAr);
                } else {
                    newConfig.setAspectRatio(arList.get(0));
                }
            }
        } else {
            newConfig.setAspectRatio(null);
        }

        // resolution
        List<String> resList = options.getResolutionList();
        // Resolution follows the same rule as aspect ratio.
        if (resList != null && !resList.isEmpty()) {
            if (newConfig.getResolution() == null || !resList.contains(newConfig.getResolution())) {
                String defaultRes = options.getDefaultResolution();
                if (defaultRes != null && resList.contains(defaultRes)) {
                    newConfig.setResolution(defaultRes);
                } else {
                    newConfig.setResolution(resList.get(0));
                }
            }
        } else {
            newConfig.setResolution(null);
        }

        // duration (closest value: keep the first when equidistant)
        List<Integer> durList = options.getDurationList();
        if (durList != null && !durList.isEmpty()) {
            // A null duration takes the default or the first entry, using the same rule as the
            // other fields.
            if (newConfig.getDuration() == null) {
                Integer defaultDur = options.getDefaultDuration();
                if (defaultDur != null && durList.contains(defaultDur)) {
                    newConfig.setDuration(defaultDur);
                } else {
                    newConfig.setDuration(durList.get(0));
                }
            } else if (!durList.contains(newConfig.getDuration())) {
                // Picks the nearest listed duration. A strict less-than keeps the earlier entry on
                // ties: for list 4, 8 and value 6 the differences are 2 and 2, so 4 is kept; for
                // list 5, 10 and value 8 they are 3 and 2, so 10 wins.
                int bestIdx = 0;
                int minDiff = Math.abs(durList.get(0) - newConfig.getDuration());
                for (int i = 0; i < durList.size(); i++) {
                    int diff = Math.abs(durList.get(i) - newConfig.getDuration());
                    if (diff < minDiff) {
                        bestIdx = i;
                        minDiff = diff;
                    }
                }
                newConfig.setDuration(durList.get(bestIdx));
            }
        } else {
            // With no durations offered, 0 is stored, and updateOutputConfigViews hides the
            // duration chip for it.
            newConfig.setDuration(0);
        }

        // Passes false so the credit cost is reloaded for the new model, resolution and duration.
        onOutputConfigChanged(newConfig, false);
    }

    /**
     * Sync three media path lists from multiRefItems to ChatToGenerateModel.
     */
    private void syncMediaPaths() {
        // Rebuilds all three lists on each call instead of patching them, so chatModel always
        // mirrors multiRefItems in order.
        List<String> imagePaths = new ArrayList<>();
        List<String> videoPaths = new ArrayList<>();
        List<String> audioPaths = new ArrayList<>();
        for (MultiRefItem item : multiRefItems) {
            // Items without a file path are left out, so they are not uploaded and do not count
            // toward the credit cost.
            if (TextUtils.isEmpty(item.getFilePath())) {
                // no file path, skip
            } else {
                switch (item.getMediaType()) {
                    case IMAGE:
                        imagePaths.add(item.getFilePath());
                        break;
                    case VIDEO:
                        videoPaths.add(item.getFilePath());
                        break;
                    case AUDIO:
                        audioPaths.add(item.getFilePath());
                        break;
                }
            }
        }
        chatModel.setImagePaths(imagePaths);
        chatModel.setVideoPaths(videoPaths);
        chatModel.setAudioPaths(audioPaths);
        // Show the empty-state view when there are no items
        binding.imgToImgButton.setVisibility(multiRefItems.isEmpty() ? View.VISIBLE : View.GONE);
        // Credits are reloaded with the new per-type counts, because the cost depends on how many
        // of each type are attached.
        creditsViewModel.loadCredits(businessType.getName(), null,
                chatModel.getOutputConfig().getResolution(),
                chatModel.getOutputConfig().getDuration(),
                chatModel.getOutputConfig().getModel(),
                chatModel.getImagePaths().size(),
                chatModel.getVideoPaths().size(),
                chatModel.getAudioPaths().size());
    }

    /**
     * Toggle media panel show/hide.
     */
    private void toggleMediaPanel() {
        // Visibility is judged by boostButton alone.
        if (binding.boostButton.getVisibility() == View.VISIBLE) {
            // Already visible -- hide panel
            hideAssetPanels();
        } else {
            // Show panel
            showAssetPanels();
            renderUploadList();
            // When opening, the panel's entries are rebuilt and the keyboard is requested, with a
            // delay of 0.
            binding.rewardButton.showImeDelayed(requireActivity().getWindow(), 0);
        }
    }

    /**
     * Update output config views (gridPhotoButton for duration, libraryButton for aspectRatio,
     * business for resolution).
     */
    private void updateOutputConfigViews() {
        OutputConfig outputConfig = chatModel.getOutputConfig();
        // The duration chip shows only for a positive duration; null or 0 hides it.
        if (outputConfig.getDuration() != null && outputConfig.getDuration() > 0) {
            // Formatted with the English locale, so the number is not written in locale-specific
            // digits.
            binding.gridPhotoButton.setText(String.format(Locale.ENGLISH, AppSettings.key(StringDecoder.decode("", ""), "%ds"), outputConfig.getDuration()));
            binding.gridPhotoButton.setVisibility(View.VISIBLE);
        } else {
            binding.gridPhotoButton.setVisibility(View.GONE);
        }
        // Resolution and aspect ratio chips are hidden when the value is null, as
        // applyModelRecommend sets it when no options exist.
        if (outputConfig.getResolution() != null) {
            binding.business.setText(outputConfig.getResolution());
            binding.business.setVisibility(View.VISIBLE);
        } else {
            binding.business.setVisibility(View.GONE);
        }
        if (outputConfig.getAspectRatio() != null) {
            binding.libraryButton.setText(outputConfig.getAspectRatio());
            binding.libraryButton.setVisibility(View.VISIBLE);
        } else {
            binding.libraryButton.setVisibility(View.GONE);
        }
    }

    /**
     * Update credits views.
     */
    private void updateCreditsView(int credits) {
        // -1 shows makeVideoButton; a positive value shows redoButton with the number in
        // saveButton; 0 and other negative values hide both.
        if (credits == -1) {
            binding.makeVideoButton.setVisibility(View.VISIBLE);
            binding.redoButton.setVisibility(View.GONE);
        } else if (credits > 0) {
            // Show the credits number
            binding.makeVideoButton.setVisibility(View.GONE);
            binding.redoButton.setVisibility(View.VISIBLE);
            binding.saveButton.setText(String.valueOf(credits));
        } else {
            binding.makeVideoButton.setVisibility(View.GONE);
            binding.redoButton.setVisibility(View.GONE);
        }
    }

    /**
     * Update generate button enabled state: credits >= 0, prompt not empty and item list not empty.
     */
    private void updateGenerateButton() {
        // Enabled only when credits are known and at least 0, the prompt is non-empty and there is
        // at least one item; a missing view model counts as -1.
        int cur = creditsViewModel != null ? creditsViewModel.getCurrentCredits() : -1;
        boolean enabled = cur >= 0 && !TextUtils.isEmpty(chatModel.getPrompt()) && !multiRefItems.isEmpty();
        binding.imageEditorButton.setEnabled(enabled);
    }

    /* ==================== OutputConfigView.OutputConfigListener ==================== */

    /**
     * Called whenever the user changes any output configuration value.
     * Keeps the local chatModel in sync with the new configuration.
     */
    @Override
    public void onOutputConfigChanged(@NonNull OutputConfig outputConfig, boolean onlyAspectRatioChanged) {
        // The new config replaces chatModel's config outright, and the chips are refreshed
        // afterwards.
        this.chatModel.setOutputConfig(outputConfig);
        // Refresh credits cost unless only the aspect ratio changed
        if (!onlyAspectRatioChanged && creditsViewModel != null) {
            creditsViewModel.loadCredits(businessType.getName(), null,
                    outputConfig.getResolution(),
                    outputConfig.getDuration(),
                    outputConfig.getModel(),
                    chatModel.getImagePaths().size(),
                    chatModel.getVideoPaths().size(),
                    chatModel.getAudioPaths().size());
        }
        updateOutputConfigViews();
    }

    /**
     * Resolve MediaType from file path by extension.
     */
    private MediaType resolveMediaType(String path) {
        // An empty or null path defaults to IMAGE.
        if (TextUtils.isEmpty(path)) return MediaType.IMAGE;
        String lower = path.toLowerCase();
        // The suffixes are matched against the lowercased path; video suffixes are checked before
        // audio, and anything unmatched counts as an image.
        if (lower.endsWith(StringDecoder.decode("", ""))
                || lower.endsWith(StringDecoder.decode("", ""))
                || lower.endsWith(StringDecoder.decode("", ""))
                || lower.endsWith(StringDecoder.decode("", ""))
                || lower.endsWith(StringDecoder.decode("", ""))) {
            return MediaType.VIDEO;
        }
        if (lower.endsWith(StringDecoder.decode("", ""))
                || lower.endsWith(StringDecoder.decode("", ""))
                || lower.endsWith(StringDecoder.decode("", ""))
                || lower.endsWith(StringDecoder.decode("", ""))
                || lower.endsWith(StringDecoder.decode("", ""))
                || lower.endsWith(StringDecoder.decode("", ""))) {
            return MediaType.AUDIO;
        }
        return MediaType.IMAGE;
    }
}
