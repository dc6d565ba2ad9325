/*
 * Shows the default intro pages from IntroCatalog one after another on a single layout, advancing
 * on each tap. After the last page it records that the intro has been seen and opens the main
 * screen. It may also open a billing screen when remote config enables it. The AdStatus and page
 * index are kept across recreation, and back is ignored so the intro can only be left forward.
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
import com.ai.photoart.fx.beans.IntroItemModel;
import com.ai.photoart.fx.billing.BillingManager;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.databinding.FragmentIntroItemBinding;
import com.ai.photoart.fx.repository.RemoteConfigManager;
import com.ai.photoart.fx.ui.common.BaseActivity;

import java.util.ArrayList;

/**
 * First-run intro: shows the default intro pages one after another, then opens the home screen.
 */
public class IntroActivity extends BaseActivity {

    /**
     * Used both as the launch intent extra and as the saved state key.
     */
    private static final String EXTRA_AD_STATUS = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_AD_STATUS");
    private static final String EXTRA_INDEX = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_INDEX");

    private FragmentIntroItemBinding binding;
    private ArrayList<IntroItemModel> introItems;
    private AdStatus adStatus;
    private int index;

    public static void start(Context context, AdStatus adStatus) {
        Intent intent = new Intent(context, IntroActivity.class);
        intent.putExtra(EXTRA_AD_STATUS, adStatus);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved state takes precedence over the intent, so recreation resumes on the same
        // page.
        if (savedInstanceState != null) {
            adStatus = savedInstanceState.getParcelable(EXTRA_AD_STATUS);
            index = savedInstanceState.getInt(EXTRA_INDEX, 0);
        } else {
            adStatus = getIntent().getParcelableExtra(EXTRA_AD_STATUS);
        }
        // Falls back to defaults so MainActivity always receives a status.
        if (adStatus == null) {
            adStatus = AdStatus.obtainDefaults();
        }

        introItems = IntroCatalog.createDefaultIntroItems(this);
        // With no pages the intro ends at once, and openHome still records the flags.
        if (introItems.isEmpty()) {
            openHome();
            return;
        }

        binding = FragmentIntroItemBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.getRoot().setOnClickListener(this::onNextClicked);
        showPage();
    }

    private void showPage() {
        // Clamps a restored index to the current number of pages: a saved 3 with two items shows
        // index 1.
        index = Math.min(index, introItems.size() - 1);
        // Each item fills the title, description and video views itself.
        introItems.get(index).setup(binding.tvTitle, binding.tvDesc, binding.videoTop);
    }

    private void onNextClicked(View view) {
        if (index < introItems.size() - 1) {
            index++;
            showPage();
        } else {
            openHome();
        }
    }

    private void openHome() {
        // Both flags are written before leaving, so the next start skips the intro.
        AppSettings.markIntroSeen(this);
        AppSettings.clearFirstRun(this);
        MainActivity.startWithAd(this, adStatus);
        if (RemoteConfigManager.getInstance().isInterstitialEnabled()) {
            // Started after the main screen, so it opens on top of it and closing it returns to
            // the main screen.
            BillingManager.openIntroActivity(this, BillingUtm.obtain(this, StringDecoder.decode("", "")));
        }
        // Finishing keeps the intro out of the back stack.
        finish();
    }

    @Override
    public void onBackPressed() {
        // the intro leads on to the home screen only
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_AD_STATUS, adStatus);
        outState.putInt(EXTRA_INDEX, index);
    }
}
