/*
 * Bottom sheet that lets the user pick a model from ModelOption tabs and adjust output settings in
 * an OutputConfigView. showDialog is the entry point. It copies the given OutputConfig, stores the
 * option list and callback directly on a new fragment, and shows it. onCreateView dismisses the
 * sheet when those fields are missing or the list is empty. setupTabs builds one tab per option
 * and selects the one matching the current model, or else the first. It then pushes that option's
 * settings into the view and does so again on each tab change, while results go through the
 * callback handed to OutputConfigView.
 */
package com.ai.photoart.fx.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.ai.photoart.fx.databinding.DialogModelConfigBinding;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.model.OutputConfig;
import com.ai.photoart.fx.ui.common.BaseBottomSheetDialogFragment;
import com.ai.photoart.fx.ui.common.view.OutputConfigView;
import com.generator.art.ai.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import app.config.ModelOption;

/**
 * 配置选择弹窗
 */
public class ModelConfigDialog extends BaseBottomSheetDialogFragment {

    /**
     * Fragment tag used by show in showDialog.
     */
    private static final String TAG = StringDecoder.decode("", "");

    private DialogModelConfigBinding binding;

    // 当前用户选择的输出配置
    private OutputConfig outputConfig;
    // 选项可选模型配置
    private ArrayList<ModelOption> extraModelConfigs;

    /**
     * Handed straight to OutputConfigView in setupTabs; this class never invokes it itself.
     */
    private OutputConfigView.OutputConfigListener callback;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // These fields are set only in showDialog and never saved. A dialog rebuilt by the system
        // without them fails this check and dismisses itself, and returning null means
        // onViewCreated is not called.
        if (!hasValidArguments(getArguments(), savedInstanceState)) {
            dismissAllowingStateLoss();
            return null;
        }
        binding = DialogModelConfigBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Relies on binding, which exists whenever onCreateView returned a view.
        setupTabs();
        onSetupComplete();
    }

    private void onSetupComplete() {

    }

    private void setupTabs() {
        binding.outputConfigView.setCallback(callback);

        // With fewer than two options the tab strip is hidden. The tabs are still built, because
        // the lookups below index them by position.
        binding.tabLayoutContainer.setVisibility(extraModelConfigs.size() >= 2
                ? View.VISIBLE
                : View.GONE);
        // The selection listener is added only after the tabs are built, so the initial addTab
        // selection below does not trigger onTabSelected.
        binding.tabLayout.removeAllTabs();

        String curModel = outputConfig.getModel();
        for (int index = 0; index < extraModelConfigs.size(); index++) {
            ModelOption modelOption = extraModelConfigs.get(index);
            TabLayout.Tab tab = binding.tabLayout.newTab();
            tab.setCustomView(R.layout.tab_title_model_config);
            View customView = tab.getCustomView();
            if (customView != null) {
                String modelTitle = modelOption.getTitle();
                TextView tvNormal = customView.findViewById(R.id.tv_title_normal);
                tvNormal.setText(modelTitle);
                TextView tvSelected = customView.findViewById(R.id.tv_title_selected);
                tvSelected.setText(modelTitle);
            }
            // Selects the tab whose model equals the current one, with Objects.equals tolerating
            // null models. If none matches, nothing is selected and the next check falls back to
            // the first tab.
            binding.tabLayout.addTab(tab, Objects.equals(modelOption.getModel(), curModel));
        }
        if (binding.tabLayout.getSelectedTabPosition() < 0) {
            binding.tabLayout.selectTab(binding.tabLayout.getTabAt(0));
        }

        // Tabs were added in list order, so a tab position is also an index into
        // extraModelConfigs.
        int curTabPos = binding.tabLayout.getSelectedTabPosition();
        ModelOption curModelOption = extraModelConfigs.get(curTabPos);
        // Writes the chosen option's model into the copied config. If the current model matched no
        // tab, it becomes the first option's model; the caller's config is untouched because
        // showDialog copied it.
        outputConfig.setModel(curModelOption.getModel());
        binding.outputConfigView.applyOptions(curModelOption.getOptions(), outputConfig);
        updateTitles(curModelOption);
        // The initial selection bypassed the listener, so the selected-title styling has to be
        // applied here by hand.
        updateTabSelection(binding.tabLayout.getTabAt(curTabPos), true);

        binding.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = binding.tabLayout.getSelectedTabPosition();
                ModelOption modelOption = extraModelConfigs.get(position);

                // Carries the user's current aspect ratio, resolution and duration from the view
                // over to the newly selected model, changing only the model.
                OutputConfig oldOutputConfig = binding.outputConfigView.getOutputConfig();
                binding.outputConfigView.applyOptions(modelOption.getOptions(),
                        new OutputConfig(oldOutputConfig.getAspectRatio(),
                                oldOutputConfig.getResolution(),
                                oldOutputConfig.getDuration(),
                                modelOption.getModel()));
                updateTitles(modelOption);
                updateTabSelection(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabSelection(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Only the fields set by showDialog are checked; the bundle parameters are not read.
     */
    private boolean hasValidArguments(@Nullable Bundle args, @Nullable Bundle savedInstanceState) {
        return outputConfig != null && extraModelConfigs != null && !extraModelConfigs.isEmpty();
    }

    // ==================== 跳转方法 ====================

    public static void showDialog(@NonNull FragmentManager fragmentManager,
                                  @NonNull OutputConfig config,
                                  @NonNull ArrayList<ModelOption> extraModelConfigs,
                                  @NonNull OutputConfigView.OutputConfigListener callback) {
        // show can throw, for example when the FragmentManager has already saved its state. The
        // exception is caught and printed so the caller keeps running and no dialog appears.
        try {
            ModelConfigDialog configDialog = new ModelConfigDialog();
            // 拷贝一份配置
            configDialog.outputConfig = new OutputConfig(config.getAspectRatio(),
                    config.getResolution(), config.getDuration(), config.getModel());
            // The list is kept by reference, while the config above is copied.
            configDialog.extraModelConfigs = extraModelConfigs;
            configDialog.callback = callback;
            configDialog.show(fragmentManager, TAG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each tab's custom view holds two overlapping titles, and selection swaps which one is
     * visible. INVISIBLE rather than GONE keeps the hidden title's space reserved.
     */
    private void updateTabSelection(@Nullable TabLayout.Tab tab, boolean selected) {
        if (tab == null) {
            return;
        }
        View customView = tab.getCustomView();
        if (customView != null) {
            customView.findViewById(R.id.tv_title_normal).setVisibility(selected
                    ? View.INVISIBLE
                    : View.VISIBLE);
            customView.findViewById(R.id.tv_title_selected).setVisibility(selected
                    ? View.VISIBLE
                    : View.INVISIBLE);
        }
    }

    /**
     * Only when there are two or more durations does the duration title get a suffix formatted
     * from the minimum and maximum. These are found by scanning, so order does not matter: for
     * [10, 5, 8] the min is 5 and the max is 10.
     */
    private void updateTitles(@NonNull ModelOption extraModelConfig) {
        List<Integer> durationOptions = extraModelConfig.getOptions().getDurationList();
        if (durationOptions != null && durationOptions.size() >= 2) {
            int minDuration = durationOptions.get(0);
            int maxDuration = durationOptions.get(0);
            for (Integer durationOption : durationOptions) {
                if (durationOption < minDuration) {
                    minDuration = durationOption;
                }
                if (durationOption > maxDuration) {
                    maxDuration = durationOption;
                }
            }
            binding.outputConfigView.setTitles(getString(R.string.aspect_ratio),
                    getString(R.string.resolution),
                    getString(R.string.duration) + String.format(Locale.getDefault(),
                            StringDecoder.decode("", ""),
                            minDuration,
                            maxDuration));
        } else {
            binding.outputConfigView.setTitles(getString(R.string.aspect_ratio),
                    getString(R.string.resolution),
                    getString(R.string.duration));
        }
    }
}
