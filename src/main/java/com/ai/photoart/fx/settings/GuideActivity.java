/*
 * Shows the AI video styles from IntroCatalog one page at a time on a single layout. A tap
 * anywhere advances, and a tap on the last page or the back button opens the main screen. "Try
 * now" opens the main screen on the creation tab. The AdStatus handed to start is passed on to
 * MainActivity, and it survives recreation through the saved state together with the current page
 * index. The guide counts as seen as soon as it is created.
 */
package com.ai.photoart.fx.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai.photoart.fx.IntroCatalog;
import com.ai.photoart.fx.MainActivity;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.ad.beans.AdStatus;
import com.ai.photoart.fx.beans.IntroStyleModel;
import com.ai.photoart.fx.databinding.FragmentGuideItemBinding;
import com.ai.photoart.fx.material.model.TabCategory;
import com.ai.photoart.fx.ui.common.BaseActivity;

import java.util.ArrayList;

/**
 * Shown on a later start until seen once: presents the AI video styles and leads to the creation tab.
 */
public class GuideActivity extends BaseActivity {

    /**
     * Used both as the launch intent extra and as the saved state key, so one name serves both
     * paths.
     */
    private static final String EXTRA_AD_STATUS = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_AD_STATUS");
    private static final String EXTRA_INDEX = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_INDEX");

    private FragmentGuideItemBinding binding;
    private ArrayList<IntroStyleModel> styles;
    private AdStatus adStatus;
    private int index;

    public static void start(Context context, AdStatus adStatus) {
        Intent intent = new Intent(context, GuideActivity.class);
        intent.putExtra(EXTRA_AD_STATUS, adStatus);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the saved state takes precedence over the intent and keeps the page the
        // user was on.
        if (savedInstanceState != null) {
            adStatus = savedInstanceState.getParcelable(EXTRA_AD_STATUS);
            index = savedInstanceState.getInt(EXTRA_INDEX, 0);
        } else {
            adStatus = getIntent().getParcelableExtra(EXTRA_AD_STATUS);
        }
        // Falls back to defaults when nothing was passed or saved, so the later handoff to
        // MainActivity always has a status.
        if (adStatus == null) {
            adStatus = AdStatus.obtainDefaults();
        }

        styles = IntroCatalog.createAiVideoStyles(this);
        // Marked before the empty check, so even an immediate exit counts as having seen the
        // guide.
        AppSettings.markGuideSeen(this);
        // With no styles the layout is never inflated and showPage never runs.
        if (styles.isEmpty()) {
            openHome(false);
            return;
        }

        binding = FragmentGuideItemBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.btnTryNow.setOnClickListener(this::onTryNowClicked);
        binding.getRoot().setOnClickListener(this::onNextClicked);
        showPage();
    }

    private void showPage() {
        // Clamps a restored index if the catalog has shrunk: a saved 4 with three styles shows
        // index 2.
        index = Math.min(index, styles.size() - 1);
        IntroStyleModel style = styles.get(index);
        binding.tvTitle.setText(style.getTitleText());
        binding.tvDesc.setText(style.getDescText());
        // Cover and video are each applied only when present.
        if (style.getCoverUri() != null) {
            binding.videoTop.loadCover(style.getCoverUri());
        }
        if (style.getVideoUri() != null) {
            binding.videoTop.setVideoUri(style.getVideoUri());
            // The video starts playing at once, without sound.
            binding.videoTop.mute();
            binding.videoTop.play();
        }
    }

    private void onNextClicked(View view) {
        // With three styles, a tap on index 2 leads home instead of advancing.
        if (index < styles.size() - 1) {
            index++;
            showPage();
        } else {
            openHome(false);
        }
    }

    private void onTryNowClicked(View view) {
        openHome(true);
    }

    private void openHome(boolean tryNow) {
        if (tryNow) {
            MainActivity.startWithTab(this, adStatus, TabCategory.CREATION);
        } else {
            MainActivity.startWithAdStatus(this, adStatus);
        }
        // Finishing removes the guide, so back from the main screen does not return to it.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back always leaves for home, never steps to the previous page.
        openHome(false);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_AD_STATUS, adStatus);
        outState.putInt(EXTRA_INDEX, index);
    }
}
