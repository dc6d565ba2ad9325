/*
 * Shows a guide screen that plays an intro preview on its video view and, when started with the ad
 * extra set, requests an ad. A window insets listener keeps the top bar clear of the status bar
 * and the bottom bar clear of the navigation bar. Back does nothing, so leaving goes through one
 * of three buttons, and each one opens MainActivity and finishes this activity.
 */
package com.ai.photoart.fx;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.WindowInsets;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ai.photoart.fx.beans.IntroItemModel;
import com.ai.photoart.fx.common.utils.ActivityLauncher;
import com.ai.photoart.fx.databinding.ActivityNewFeatureGuideBinding;
import com.ai.photoart.fx.material.model.TabCategory;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.ai.photoart.fx.settings.AppSettings;

/**
 * 新功能引导
 */
public class NewFeatureGuideActivity extends BaseActivity {
    /**
     * The same static key is written by start and read in onCreate, so the sender and the reader
     * always agree.
     */
    private static final String extraShowAd = AppSettings.key(StringDecoder.decode("", ""), "extraShowAd");

    private ActivityNewFeatureGuideBinding binding;

    @Override
    public void onBackPressed() {
        // 禁止返回
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityNewFeatureGuideBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupInsets();
        setupViews();

        // 按参数展示广告
        boolean showAd = getIntent().getBooleanExtra(extraShowAd, false);
        // An absent extra reads as false, so only a start call with true leads to the ad request.
        if (showAd) {
            ActivityLauncher.showAd(this, StringDecoder.decode("", ""));
        }
    }

    private void setupInsets() {
        binding.root.setOnApplyWindowInsetsListener(this::applyInsets);
    }

    private void setupViews() {
        binding.btnContinue.setOnClickListener(this::onContinueClicked);
        binding.btnSwap.setOnClickListener(this::onSwapClicked);
        binding.btnSkip.setOnClickListener(this::onSkipClicked);
        IntroItemModel defFeatureRes = IntroCatalog.createCustomSwapIntro(this);
        binding.videoView.setHolderViewId(binding.ivPreview.getId());
        defFeatureRes.setup(null, null, binding.videoView);
    }

    /**
     * A 72 px top inset becomes a 72 px top margin on lyTop, and setLayoutParams reapplies the
     * edited params so a new layout is requested. The insets are returned, not consumed.
     */
    private WindowInsets applyInsets(View view, WindowInsets insets) {
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) binding.lyTop.getLayoutParams();
        lp.topMargin = insets.getSystemWindowInsetTop();
        binding.lyTop.setLayoutParams(lp);

        // The other three paddings are forced to zero, overriding any set in the layout.
        binding.lyBottom.setPadding(0, 0,0, insets.getSystemWindowInsetBottom());
        return insets;
    }

    private void onContinueClicked(View view) {
        MainActivity.startFromSource(this);
        finish();
    }

    private void onSwapClicked(View view) {
        MainActivity.startFromSourceWithTab(this, TabCategory.FACE_SWAP);
        finish();
    }

    private void onSkipClicked(View view) {
        MainActivity.startFromSource(this);
        finish();
    }

    public static void start(Context context, boolean showAd) {
        Intent starter = new Intent(context, NewFeatureGuideActivity.class);
        starter.putExtra(extraShowAd, showAd);
        context.startActivity(starter);
    }
}
