/*
 * Shows an asset library split into image, video and audio pages and lets the user pick, trim and
 * upload an asset of the selected type. A ViewPager2 and a TabLayout are linked by a
 * TabLayoutMediator, and each page change updates currentType and the upload button's label. The
 * upload button launches one of three contract launchers chosen by currentType. Each launcher's
 * callback turns the result's file path into a file Uri and opens the upload dialog with the
 * matching type key. A tip banner stays hidden once TipStore records that it was closed.
 */
package com.ai.photoart.fx.asset.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.asset.ui.adapter.AssetLibraryPagerAdapter;
import com.ai.photoart.fx.asset.upload.UploadAssetDialogFragment;
import com.ai.photoart.fx.contract.basic.ContractResultLauncher;
import com.ai.photoart.fx.contract.chain.ChainContract;
import com.ai.photoart.fx.contract.chain.ChainContractBuilder;
import com.ai.photoart.fx.contract.media.step.AudioSelectStep;
import com.ai.photoart.fx.contract.media.step.AudioTrimStep;
import com.ai.photoart.fx.contract.media.step.PickPhotoStep;
import com.ai.photoart.fx.contract.media.step.PickerInput;
import com.ai.photoart.fx.contract.media.step.PickerOutput;
import com.ai.photoart.fx.contract.media.step.VideoSelectStep;
import com.ai.photoart.fx.contract.media.step.VideoTrimStep;
import com.ai.photoart.fx.databinding.ActivityAssetLibraryBinding;
import com.ai.photoart.fx.material.limits.SeedanceMultiRefLimits;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.ai.photoart.fx.ui.dialog.UploadGuidelinesDialogFragment;
import com.generator.art.ai.R;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import tips.TipStore;

public class AssetLibraryActivity extends BaseActivity {

    private static final String TAG = StringDecoder.decode("", "");
    /**
     * One shared set of limits feeds the select, trim and picker configs and the guidelines
     * dialog, so all of them apply the same bounds.
     */
    private static final SeedanceMultiRefLimits MULTI_REF_LIMITS = SeedanceMultiRefLimits.defaults();

    private ActivityAssetLibraryBinding binding;

    @NonNull
    private String currentType = AppSettings.key(StringDecoder.decode("", ""), "image");

    /**
     * Chains video selection into trimming, so onVideoTrimmed receives only the trimmed output and
     * never the raw selection.
     */
    @NonNull
    private final ContractResultLauncher<ChainContract<VideoSelectStep.Input, VideoTrimStep.Output>,
                VideoSelectStep.Input,
                VideoTrimStep.Output> videoLauncher = registerContractLauncher(
            ChainContractBuilder.start(VideoSelectStep.INSTANCE)
                    .then(VideoTrimStep.afterVideoSelect(MULTI_REF_LIMITS.toVideoTrimConfig()))
                    .build(),
            this::onVideoTrimmed
    );

    /**
     * Audio counterpart of the video chain: selection, then trimming bounded by the shared limits,
     * then onAudioTrimmed.
     */
    @NonNull
    private final ContractResultLauncher<ChainContract<AudioSelectStep.Input, AudioTrimStep.Output>,
                AudioSelectStep.Input,
                AudioTrimStep.Output> audioLauncher = registerContractLauncher(
            ChainContractBuilder.start(AudioSelectStep.INSTANCE)
                    .then(AudioTrimStep.afterAudioSelect(MULTI_REF_LIMITS.toAudioTrimConfig()))
                    .build(),
            this::onAudioTrimmed
    );

    /**
     * A single picking step with no trim stage, so onPhotoPicked gets the picked photo's path
     * directly.
     */
    @NonNull
    private final ContractResultLauncher<ChainContract<PickerInput, PickerOutput>,
                PickerInput,
                PickerOutput> photoLauncher = registerContractLauncher(
            ChainContractBuilder.start(PickPhotoStep.INSTANCE).build(),
            this::onPhotoPicked
    );

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);

        // The binding must exist before setupInsets and setupViews run, because both read its
        // views.
        binding = ActivityAssetLibraryBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupInsets();
        setupViews();
    }

    public static void start(@NonNull Context context) {
        context.startActivity(new Intent(context, AssetLibraryActivity.class));
    }

    private void setupInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), this::onApplyInsets);
    }

    private void setupViews() {
        setupBanner();
        binding.backButton.setOnClickListener(this::onBackClicked);
        binding.customButton.setOnClickListener(this::onGuidelinesClicked);
        // The list order fixes both page order and tab order: position 0 is image, 1 is video and
        // 2 is audio.
        List<String> types = Arrays.asList(
                AppSettings.key(StringDecoder.decode("", ""), "image"),
                AppSettings.key(StringDecoder.decode("", ""), "video"),
                AppSettings.key(StringDecoder.decode("", ""), "audio")
        );
        AssetLibraryPagerAdapter adapter = new AssetLibraryPagerAdapter(this, types);
        binding.makeVideoButton.setAdapter(adapter);
        binding.makeVideoButton.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Guards the list lookup so that a position outside the three entries leaves
                // currentType unchanged.
                if (position >= 0 && position < types.size()) {
                    currentType = types.get(position);
                    updateTypeUi(currentType);
                }
            }
        });
        // Attached after setAdapter because TabLayoutMediator needs the pager's adapter to build
        // one tab per page.
        new TabLayoutMediator(
                binding.imgToImgButton,
                binding.makeVideoButton,
                (tab, position) -> configureTab(types, tab, position)
        ).attach();
        // Each tab shows one of two stacked title views; these callbacks swap which one is visible
        // as tabs gain or lose selection.
        binding.imgToImgButton.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                setTabTitleSelected(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                setTabTitleSelected(tab, true);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setTabTitleSelected(tab, true);
            }
        });
        // With the three-entry list this always resets currentType to the image key, matching page
        // 0.
        if (types.size() > 0) {
            currentType = types.get(0);
        }
        binding.makeVideoButton.setCurrentItem(0, false);
        // Tab 0 is already selected when the listener is added, so its selected title is switched
        // on by hand. getTabAt may return null, which setTabTitleSelected ignores.
        setTabTitleSelected(binding.imgToImgButton.getTabAt(0), true);
        updateTypeUi(currentType);
        binding.changeOriginButton.setOnClickListener(this::onUploadClicked);
    }

    private void setupBanner() {
        // A banner closed in an earlier session stays hidden. Otherwise its close button is wired
        // up to persist the close.
        if (TipStore.isClosed(this)) {
            binding.customContainer.setVisibility(View.GONE);
        } else {
            binding.boostButton.setOnClickListener(this::onBannerCloseClicked);
        }
    }

    private void onBannerCloseClicked(View view) {
        // The closed state is stored before the banner is hidden, so the check in setupBanner
        // hides it on later launches too.
        TipStore.markClosed(this);
        binding.customContainer.setVisibility(View.GONE);
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onGuidelinesClicked(View view) {
        UploadGuidelinesDialogFragment.showGuidelinesWithOptions(
                getSupportFragmentManager(),
                MULTI_REF_LIMITS,
                null,
                false
        );
    }

    private void onUploadClicked(View view) {
        launchPicker(currentType);
    }

    private void onVideoTrimmed(VideoTrimStep.Output output) {
        showUploadDialog(AppSettings.key(StringDecoder.decode("", ""), "video"), Uri.fromFile(new File(output.getVideoPath())));
    }

    private void onAudioTrimmed(AudioTrimStep.Output output) {
        showUploadDialog(AppSettings.key(StringDecoder.decode("", ""), "audio"), Uri.fromFile(new File(output.getAudioPath())));
    }

    private void onPhotoPicked(PickerOutput output) {
        showUploadDialog(AppSettings.key(StringDecoder.decode("", ""), "image"), Uri.fromFile(new File(output.getPhotoPath())));
    }

    private void configureTab(List<String> types, TabLayout.Tab tab, int position) {
        // Both title views get the same text, so switching selection changes only which one is
        // visible, never the wording.
        tab.setCustomView(R.layout.tab_title_bottom_star);
        View customView = tab.getCustomView();
        if (customView != null) {
            String title = getString(getTabTitleRes(types.get(position)));
            TextView normal = customView.findViewById(R.id.tv_title_normal);
            TextView selected = customView.findViewById(R.id.tv_title_selected);
            normal.setText(title);
            selected.setText(title);
        }
    }

    private void setTabTitleSelected(@Nullable TabLayout.Tab tab, boolean selected) {
        // Returns early for a missing tab or custom view, which covers a null result from
        // getTabAt(0) during setup.
        if (tab == null || tab.getCustomView() == null) return;
        View customView = tab.getCustomView();
        View normal = customView.findViewById(R.id.tv_title_normal);
        View selectedView = customView.findViewById(R.id.tv_title_selected);
        normal.setVisibility(selected ? View.INVISIBLE : View.VISIBLE);
        selectedView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Any type other than the video or audio key falls back to image. getUploadLabelRes and
     * launchPicker use the same fallback.
     */
    private int getTabTitleRes(@NonNull String assetType) {
        if (assetType.equals(AppSettings.key(StringDecoder.decode("", ""), "video"))) {
            return R.string.asset_library_tab_video;
        } else if (assetType.equals(AppSettings.key(StringDecoder.decode("", ""), "audio"))) {
            return R.string.asset_library_tab_audio;
        }
        return R.string.asset_library_tab_image;
    }

    private static int getUploadLabelRes(@NonNull String type) {
        if (type.equals(AppSettings.key(StringDecoder.decode("", ""), "video"))) {
            return R.string.asset_library_fab_upload_video;
        } else if (type.equals(AppSettings.key(StringDecoder.decode("", ""), "audio"))) {
            return R.string.asset_library_fab_upload_audio;
        }
        return R.string.asset_library_fab_upload_image;
    }

    private void updateTypeUi(@NonNull String type) {
        // The same resource serves as the visible label and as the upload button's accessibility
        // description, so the two stay in step.
        binding.libraryButton.setText(getUploadLabelRes(type));
        binding.changeOriginButton.setContentDescription(getString(getUploadLabelRes(type)));
    }

    /**
     * Chooses the launcher by type key; each one gets its input config from the shared limits.
     */
    private void launchPicker(@NonNull String assetType) {
        if (assetType.equals(AppSettings.key(StringDecoder.decode("", ""), "video"))) {
            videoLauncher.launch(new VideoSelectStep.Input("", MULTI_REF_LIMITS.toVideoSelectConfig()));
        } else if (assetType.equals(AppSettings.key(StringDecoder.decode("", ""), "audio"))) {
            audioLauncher.launch(new AudioSelectStep.Input("", MULTI_REF_LIMITS.toAudioSelectConfig()));
        } else {
            photoLauncher.launch(new PickerInput("", MULTI_REF_LIMITS.toPickerConfig()));
        }
    }

    private void showUploadDialog(@NonNull String type, @NonNull Uri uri) {
        UploadAssetDialogFragment.newInstance(getSupportFragmentManager(), type, uri);
    }

    private WindowInsetsCompat onApplyInsets(View v, WindowInsetsCompat insets) {
        // Takes the union of system-bar and display-cutout insets. For example, a status bar and
        // cutout at the top both count toward the top padding.
        Insets bars = insets.getInsets(
                WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout()
        );
        // Applies the insets as padding on the root so that content never sits under bars or the
        // cutout.
        binding.getRoot().setPadding(bars.left, bars.top, bars.right, bars.bottom);
        // The insets are returned unchanged rather than consumed, so child views still receive
        // them.
        return insets;
    }
}
