/*
 * Presents three tappable option lists (aspect ratio, resolution, duration) and keeps one mutable
 * OutputConfig in step with them. Each list is an OptionSelectionAdapter whose click listener
 * routes back into the view; the view records the choice and notifies the listener. applyOptions
 * fills the lists, picks a valid selection for each and hides any list with no entries. Clicks and
 * applyOptions update and report the same config instance, and the listener's flag is true only
 * for an aspect ratio click.
 */
package com.ai.photoart.fx.ui.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.databinding.ItemOutputConfigBinding;
import com.ai.photoart.fx.databinding.ViewOutputConfigBinding;
import com.ai.photoart.fx.model.OutputConfig;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseSelectionAdapter;
import com.generator.art.ai.R;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import app.config.GenerationOptions;

/**
 * Custom view
 *
 */
public class OutputConfigView extends FrameLayout {

    private ViewOutputConfigBinding binding;

    private final String label = StringDecoder.decode("", "");
    @NonNull
    private final OutputConfig outputConfig = new OutputConfig();
    /**
     * Only this adapter is built with the ratio icon enabled (see setupAdapters); the other two
     * render text only.
     */
    private OptionSelectionAdapter<String> aspectRatioAdapter;
    private OptionSelectionAdapter<String> resolutionAdapter;
    private OptionSelectionAdapter<Integer> durationAdapter;

    /**
     * Optional; every notification path checks it for null, so the view works without a listener.
     */
    @Nullable
    private OutputConfigListener callback;

    public OutputConfigView(@NonNull Context context) {
        super(context);
        inflateView(context);
    }

    public OutputConfigView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflateView(context);
    }

    public OutputConfigView(@NonNull Context context,
                            @Nullable AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateView(context);
    }

    private void inflateView(@NonNull Context context) {
        // The binding must exist before setupAdapters runs, because that method attaches adapters
        // to the bound lists.
        binding = ViewOutputConfigBinding.inflate(LayoutInflater.from(context), this, true);
        setupAdapters();
    }

    private void setupAdapters() {
        // Each adapter's select listener points back to this view, so a tap flows adapter click,
        // then the matching on…Selected method, then the listener.
        aspectRatioAdapter = new OptionSelectionAdapter<>(true);
        aspectRatioAdapter.setItemSelectListener(this::onAspectRatioSelected);
        binding.aspectRatioList.setAdapter(aspectRatioAdapter);

        resolutionAdapter = new OptionSelectionAdapter<>(false);
        resolutionAdapter.setItemSelectListener(this::onResolutionSelected);
        binding.resolutionList.setAdapter(resolutionAdapter);

        durationAdapter = new OptionSelectionAdapter<>(false);
        durationAdapter.setItemSelectListener(this::onDurationSelected);
        binding.durationList.setAdapter(durationAdapter);
    }

    private void onAspectRatioSelected(String ratio) {
        // The adapter highlight is updated before the config so both reflect the tapped value when
        // the listener runs.
        aspectRatioAdapter.selectItem(ratio);
        outputConfig.setAspectRatio(ratio);

        if (callback != null) {
            // Only this path passes true, letting listeners tell an aspect ratio change apart from
            // the other two lists and from applyOptions.
            callback.onOutputConfigChanged(outputConfig, true);
        }
    }

    private void onResolutionSelected(String resolution) {
        resolutionAdapter.selectItem(resolution);
        outputConfig.setResolution(resolution);

        if (callback != null) {
            callback.onOutputConfigChanged(outputConfig, false);
        }
    }

    private void onDurationSelected(Integer duration) {
        durationAdapter.selectItem(duration);
        outputConfig.setDuration(duration);

        if (callback != null) {
            callback.onOutputConfigChanged(outputConfig, false);
        }
    }


    /**
     * @return current output settings
     */
    @NonNull
    public OutputConfig getOutputConfig() {
        // Returns the live instance rather than a snapshot, so later taps and applyOptions calls
        // change what the caller holds.
        return outputConfig;
    }

    /**
     * Set the title for each option type
     *
     * @param aspectRatioTitle title for ratio options
     * @param resolutionTitle  title for resolution options
     * @param durationTitle    title for duration options
     */
    public void setTitles(@Nullable CharSequence aspectRatioTitle,
                          @Nullable CharSequence resolutionTitle,
                          @Nullable CharSequence durationTitle) {
        binding.aspectRatioTitle.setText(aspectRatioTitle);
        binding.resolutionTitle.setText(resolutionTitle);
        binding.durationTitle.setText(durationTitle);
    }

    /**
     * Applies the available options to the current config while preserving selections that are still valid.
     *
     * <p><b>Selection order:</b>
     * <ol>
     * <li><b>Unchanged State (Preserve):</b> If the existing selection is contained in the new available options, it is preserved.</li>
     * <li><b>Default Preference (Fallback to Default):</b> If the current selection is invalid/absent but the default is contained in the options, that default is selected.</li>
     * <li><b>First Option (Final Fallback):</b> Otherwise the first value in the available list is selected.</li>
     * </ol>
     * Option types without entries are cleared and hidden.
     *
     * @param options      available options containing option lists and defaults
     * @param initSettings settings copied into the current config before the options are applied
     */
    public void applyOptions(@Nullable GenerationOptions options,
                             @Nullable OutputConfig initSettings) {
        // Initial Fallback Baseline
        if (initSettings != null) {
            // The model is copied here and never touched by the option steps below, so it passes
            // through unchanged.
            outputConfig.setAspectRatio(initSettings.getAspectRatio());
            outputConfig.setResolution(initSettings.getResolution());
            outputConfig.setDuration(initSettings.getDuration());
            outputConfig.setModel(initSettings.getModel());
        }

        // 1. Calculate Aspect Ratios
        List<String> aspectRatios = options == null ? null : options.getAspectRatioList();
        // A null options object lands here for all three lists, clearing and hiding every one of
        // them.
        if (aspectRatios == null || aspectRatios.isEmpty()) {
            outputConfig.setAspectRatio(null);
            aspectRatioAdapter.clearItems(null);
            binding.aspectRatioContainer.setVisibility(View.GONE);
        } else {
            // Preference Hierarchy: Current valid selection > Default predefined > First option
            if (outputConfig.getAspectRatio() == null || !aspectRatios.contains(outputConfig.getAspectRatio())) {
                // Example: list [A, B, C] with current selection D and default B gives B; with
                // default null or missing from the list it gives A.
                final String defaultRatio = options.getDefaultAspectRatio();
                if (defaultRatio != null && aspectRatios.contains(defaultRatio)) {
                    outputConfig.setAspectRatio(defaultRatio);
                } else {
                    outputConfig.setAspectRatio(aspectRatios.get(0)); // Fallback to the first option
                }
            }
            // Items are set before selectItem so the chosen value is already in the list when it
            // is highlighted.
            aspectRatioAdapter.setItems(aspectRatios);
            aspectRatioAdapter.selectItem(outputConfig.getAspectRatio());
            binding.aspectRatioContainer.setVisibility(View.VISIBLE);
        }

        // 2. Calculate Resolutions
        List<String> resolutions = options == null ? null : options.getResolutionList();
        if (resolutions == null || resolutions.isEmpty()) {
            outputConfig.setResolution(null);
            resolutionAdapter.clearItems(null);
            binding.resolutionContainer.setVisibility(View.GONE);
        } else {
            if (outputConfig.getResolution() == null || !resolutions.contains(outputConfig.getResolution())) {
                final String defaultRes = options.getDefaultResolution();
                if (defaultRes != null && resolutions.contains(defaultRes)) {
                    outputConfig.setResolution(defaultRes);
                } else {
                    outputConfig.setResolution(resolutions.get(0));
                }
            }
            resolutionAdapter.setItems(resolutions);
            resolutionAdapter.selectItem(outputConfig.getResolution());
            binding.resolutionContainer.setVisibility(View.VISIBLE);
        }

        // 3. Calculate Durations
        List<Integer> durations = options == null ? null : options.getDurationList();
        if (durations == null || durations.isEmpty()) {
            // Duration is reset to 0, unlike the other two lists, which are reset to null.
            outputConfig.setDuration(0);
            durationAdapter.clearItems(null);
            binding.durationContainer.setVisibility(View.GONE);
        } else {
            if (outputConfig.getDuration() == null || !durations.contains(outputConfig.getDuration())) {
                final Integer defaultDuration = options.getDefaultDuration();
                if (defaultDuration != null && durations.contains(defaultDuration)) {
                    outputConfig.setDuration(defaultDuration);
                } else {
                    outputConfig.setDuration(durations.get(0));
                }
            }
            durationAdapter.setItems(durations);
            durationAdapter.selectItem(outputConfig.getDuration());
            binding.durationContainer.setVisibility(View.VISIBLE);
        }

        // Fires once per call with aspectRatioChanged false, even when no selection actually
        // changed.
        if (callback != null) {
            callback.onOutputConfigChanged(outputConfig, false);
        }
    }

    /**
     * Convenience method to apply options without initial settings.
     *
     * @param options available options
     */
    public void setOptions(@Nullable GenerationOptions options) {
        // Because no initial settings are passed, the current config's values are the first choice
        // to preserve.
        applyOptions(options, null);
    }

    public void setCallback(@Nullable OutputConfigListener callback) {
        this.callback = callback;
    }

    /**
     * Generic so the same adapter serves String ratios and resolutions as well as Integer
     * durations; showRatioIcon is fixed at construction.
     */
    private static class OptionSelectionAdapter<T> extends BaseSelectionAdapter<T, ItemOutputConfigBinding> {

        private final boolean showRatioIcon;

        public OptionSelectionAdapter(boolean showRatioIcon) {
            this.showRatioIcon = showRatioIcon;
        }

        @Override
        protected boolean areItemsTheSame(T oldItem, T newItem) {
            return false;
        }

        @Override
        protected boolean areContentsTheSame(T oldItem, T newItem) {
            // Relies on equals, so Integer durations compare by value rather than by reference.
            return Objects.equals(oldItem, newItem);
        }

        @Override
        protected void bindItem(ItemOutputConfigBinding binding, T item) {
            binding.setItem(item);
            // Items equal to this decoded label get the localized auto text instead of their raw
            // value and never get a ratio preview.
            final String lblAuto = StringDecoder.decode("", "");
            final String lblDuration = AppSettings.key(StringDecoder.decode("", ""), "%ds");
            if (Objects.equals(item, lblAuto)) {
                binding.titleText.setText(R.string.auto);
                binding.selectedTitleText.setText(R.string.auto);
            } else if (item instanceof Integer) {
                // Integer items are formatted with the duration pattern using Locale.ENGLISH, so
                // the digits do not follow the device locale.
                binding.titleText.setText(String.format(Locale.ENGLISH, lblDuration, item));
                binding.selectedTitleText.setText(String.format(Locale.ENGLISH, lblDuration, item));
            } else if (item instanceof String) {
                binding.titleText.setText((String) item);
                binding.selectedTitleText.setText((String) item);
            } else {
                binding.titleText.setText(null);
                binding.selectedTitleText.setText(null);
            }

            // selectedItem comes from BaseSelectionAdapter; the comparison uses equals, so a
            // selection works whether it is a String or an Integer.
            final boolean isSelected = Objects.equals(item, selectedItem);
            binding.getRoot().setSelected(isSelected);
            // INVISIBLE rather than GONE keeps both labels in the layout, so the item keeps its
            // size when selection flips between the two text styles.
            binding.titleText.setVisibility(isSelected ? INVISIBLE : VISIBLE);
            binding.selectedTitleText.setVisibility(isSelected ? VISIBLE : INVISIBLE);

            // A preview needs all three: the ratio adapter, a String item and an item other than
            // the auto label; an unparseable ratio hides the box.
            if (showRatioIcon && item instanceof String && !Objects.equals(item, lblAuto)) {
                final int[] grids = parseRatioGrid((String) item);
                if (grids == null) {
                    binding.previewContainer.setVisibility(View.GONE);
                } else {
                    binding.previewContainer.setVisibility(View.VISIBLE);
                    applyPreviewSize(binding.previewView, grids[0], grids[1], isSelected);
                }
            } else {
                binding.previewContainer.setVisibility(View.GONE);
            }
        }

        /**
         * Computes the preview icon size in dp for a ratio string, or null if it can't be parsed.
         */
        @Nullable
        private int[] parseRatioGrid(@NonNull String ratio) {
            // The ratio must split into exactly two integer parts; anything else, a non-number or
            // a non-positive side gives null.
            final String splitter = StringDecoder.decode("", "");
            final String[] parts = ratio.split(splitter);
            if (parts.length != 2) {
                return null;
            }
            try {
                final int ratioW = Integer.parseInt(parts[0].trim());
                final int ratioH = Integer.parseInt(parts[1].trim());
                if (ratioW <= 0 || ratioH <= 0) {
                    return null;
                }
                // Starts from a box of area 0.75 units with the ratio's shape, then clamps it into
                // a unit square that is later scaled to 16 dp.
                final float r = (float) ratioW / ratioH;
                float scaleX = (float) Math.sqrt(0.75f * r);
                float scaleY = scaleX / r;

                // Keep both sides within the unit size
                if (scaleX > 1f) {
                    // Example 16 to 9: r ≈ 1.778, scaleX = √1.333 ≈ 1.155 > 1, so scaleX = 1 and
                    // scaleY = 0.5625, giving 16 × 9 dp; for 9 to 16, scaleY ≈ 1.155 is clamped,
                    // giving 9 × 16 dp.
                    scaleY = 1f / r;
                    scaleX = 1f;
                } else if (scaleY > 1f) {
                    scaleY = 1f;
                    scaleX = r;
                }

                // The 4 dp floor keeps extreme ratios visible: 1 to 10 gives scaleX 0.1 →
                // round(1.6) = 2, raised to 4, so 4 × 16 dp; 1 to 1 gives 0.866 → 14 × 14 dp.
                final int ww = Math.max(4, Math.round(scaleX * 16f));
                final int hh = Math.max(4, Math.round(scaleY * 16f));
                return new int[]{ww, hh};
            } catch (NumberFormatException ignored) {
            }
            return null;
        }

        private void applyPreviewSize(@NonNull View v,
                                      int wDp,
                                      int hDp,
                                      boolean selected) {
            // Converts dp to pixels with the screen density, e.g. 16 dp at density 2.75 is 44 px.
            final float density = v.getResources().getDisplayMetrics().density;
            final int wPx = Math.round(wDp * density);
            final int hPx = Math.round(hDp * density);
            // LayoutParams here resolves to FrameLayout's type through the enclosing class, which
            // is why gravity can be set; any earlier params on the view are replaced.
            final LayoutParams lp = new LayoutParams(wPx, hPx);
            lp.gravity = android.view.Gravity.CENTER;
            v.setLayoutParams(lp);

            final GradientDrawable background = new GradientDrawable();
            background.setShape(GradientDrawable.RECTANGLE);
            background.setColor(Color.TRANSPARENT);
            final int strokeWidth = Math.round(2f * density);
            // Selected boxes get an opaque white outline; unselected ones get white at 0x99 alpha,
            // about 60 percent.
            final int strokeColor = selected ? 0xFFFFFFFF : 0x99FFFFFF;
            background.setStroke(strokeWidth, strokeColor);
            background.setCornerRadius(2f * density);
            v.setBackground(background);
        }

        @NonNull
        @Override
        protected ItemOutputConfigBinding onCreateBinding(ViewGroup parent) {
            ItemOutputConfigBinding binding = ItemOutputConfigBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            // The item is read from the binding at click time, so a recycled row reports whatever
            // bindItem last stored in it.
            binding.getRoot().setOnClickListener(v -> onItemClicked(binding, v));
            return binding;
        }

        private void onItemClicked(ItemOutputConfigBinding binding, View v) {
            if (itemSelectListener != null) {
                // Unchecked cast: the binding's item is stored untyped, and bindItem only ever
                // stores values of T.
                itemSelectListener.onItemSelected((T) binding.getItem());
            }
        }

        /**
         * Typed per element, so the view's method references receive String or Integer values
         * directly.
         */
        public interface ItemSelectListener<I> {
            void onItemSelected(I item);
        }
    }

    /**
     * Listener for settings adjustments
     */
    public interface OutputConfigListener {
        /**
         * Settings Change
         */
        void onOutputConfigChanged(@NonNull OutputConfig outputConfig,
                                   boolean aspectRatioChanged);
    }
}
