/*
 * Shows the chosen face image and lets the user pick one gender option and one of five skin-tone
 * options before starting generation. onCreate reads the image path and navigation type from the
 * launching Intent and seeds both selections from AppSettings. It then binds the click listeners
 * and applies the selected state to the option views. Each option click overwrites selectedGender
 * or selectedStyle with a decoded constant and refreshes the highlights of its group. The Generate
 * button logs the pair, writes both back to AppSettings and opens FacemeGenerateActivity, choosing
 * between startNewTask and start by navigationType.
 */
package com.ai.photoart.fx.ui.photo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import androidx.annotation.Nullable;

import analytics.AnalyticsTracker;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.NavigationType;
import com.ai.photoart.fx.common.utils.EventTracker;
import com.ai.photoart.fx.databinding.ActivityFacemeUploadBinding;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.bumptech.glide.Glide;
import com.generator.art.ai.R;
import com.vellaria.ad.manager.AdManager;

import java.util.Objects;

public class FacemeUploadActivity extends BaseActivity {
    private static final String LOG_TAG = StringDecoder.decode("", "");

    /**
     * Both extra keys are built through AppSettings.key, so start and loadIntentState must use
     * these same constants for the path and type to reach the new screen.
     */
    public static final String EXTRA_IMAGE_PATH = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_IMAGE_PATH");
    public static final String EXTRA_NAVIGATION_TYPE = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_NAVIGATION_TYPE");

    private ActivityFacemeUploadBinding binding;

    private String imagePath;

    /**
     * These initial values are replaced in loadIntentState by the stored settings before any view
     * shows them.
     */
    private String selectedGender = StringDecoder.decode("", "");
    private String selectedStyle = StringDecoder.decode("", "");

    /**
     * Read from the launching Intent with 0 as the default when the extra is missing; it is only
     * compared against 211 in onGenerateClicked.
     */
    @NavigationType
    private int navigationType = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityFacemeUploadBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // loadIntentState must run before bindListeners, because bindListeners reads imagePath to
        // load the face preview and refreshes the highlights from the fields loaded here.
        loadIntentState();
        bindListeners();
        setupOptionalViews();

        // Preload AD
        AdManager.getInstance().preload();
    }


    /**
     * Each gender handler assigns one decoded constant, then recomputes both gender highlights
     * from the new value.
     */
    private void onFirstGenderClick(View view) {
        selectedGender = StringDecoder.decode("", "");
        updateGenderSelection();
    }

    private void onSecondGenderClick(View view) {
        selectedGender = StringDecoder.decode("", "");
        updateGenderSelection();
    }

    /**
     * The five style handlers follow the gender pattern; bindListeners pairs each with one
     * skin-tone item in order.
     */
    private void onFirstStyleClick(View view) {
        selectedStyle = StringDecoder.decode("", "");
        updateStyleSelection();

    }

    private void onSecondStyleClick(View view) {
        selectedStyle = StringDecoder.decode("", "");
        updateStyleSelection();

    }

    private void onThirdStyleClick(View view) {
        selectedStyle = StringDecoder.decode("", "");
        updateStyleSelection();

    }

    private void onFourthStyleClick(View view) {
        selectedStyle = StringDecoder.decode("", "");
        updateStyleSelection();
    }


    private void onFifthStyleClick(View view) {
        selectedStyle = StringDecoder.decode("", "");
        updateStyleSelection();

    }

    /**
     * A missing Intent leaves imagePath null and navigationType 0. The selections are read from
     * AppSettings in either case, and onGenerateClicked writes them back there.
     */
    private void loadIntentState() {
        Intent intent = getIntent();
        if (null != intent) {
            imagePath = intent.getStringExtra(EXTRA_IMAGE_PATH);
            navigationType = intent.getIntExtra(EXTRA_NAVIGATION_TYPE, 0);
        }

        selectedGender = AppSettings.getGender(this);
        selectedStyle = AppSettings.getSkinTone(this);
    }

    /**
     * Entry point for callers: packs the image path and navigation type under the extra keys that
     * loadIntentState reads.
     */
    public static void start(Context context, String imagePath, @NavigationType int navigationType) {
        Intent intent = new Intent(context, FacemeUploadActivity.class);
        intent.putExtra(EXTRA_IMAGE_PATH, imagePath);
        intent.putExtra(EXTRA_NAVIGATION_TYPE, navigationType);
        context.startActivity(intent);
    }

    /**
     * An item is selected when selectedGender equals its decoded constant; Objects.equals avoids a
     * NullPointerException if the stored value is null.
     */
    private void updateGenderSelection() {
        binding.itemGenderFemale.setSelected(Objects.equals(selectedGender, StringDecoder.decode("", "")));
        binding.itemGenderMale.setSelected(Objects.equals(selectedGender, StringDecoder.decode("", "")));
    }

    /**
     * The same rule applies to the five skin-tone items, compared against selectedStyle.
     */
    private void updateStyleSelection() {
        binding.itemSkinToneRandom.setSelected(Objects.equals(selectedStyle, StringDecoder.decode("", "")));
        binding.itemSkinToneWhite.setSelected(Objects.equals(selectedStyle, StringDecoder.decode("", "")));
        binding.itemSkinToneYellow.setSelected(Objects.equals(selectedStyle, StringDecoder.decode("", "")));
        binding.itemSkinToneOlive.setSelected(Objects.equals(selectedStyle, StringDecoder.decode("", "")));
        binding.itemSkinToneBlack.setSelected(Objects.equals(selectedStyle, StringDecoder.decode("", "")));
    }

    private void setupOptionalViews() {
    }

    private void bindListeners() {
        binding.btnBack.setOnClickListener(this::onBackClicked);
        // A null or empty path skips Glide and leaves ivFace as laid out; otherwise the dark
        // placeholder color shows while the image loads.
        if (!TextUtils.isEmpty(imagePath)) {
            Glide.with(this)
                    .load(imagePath)
                    .placeholder(R.color.color_black_800)
                    .into(binding.ivFace);
        }
        binding.btnGenerate.setOnClickListener(this::onGenerateClicked);

        binding.itemGenderFemale.setOnClickListener(this::onFirstGenderClick);
        binding.itemGenderMale.setOnClickListener(this::onSecondGenderClick);

        binding.itemSkinToneRandom.setOnClickListener(this::onFirstStyleClick);
        binding.itemSkinToneWhite.setOnClickListener(this::onSecondStyleClick);
        binding.itemSkinToneYellow.setOnClickListener(this::onThirdStyleClick);
        binding.itemSkinToneOlive.setOnClickListener(this::onFourthStyleClick);
        binding.itemSkinToneBlack.setOnClickListener(this::onFifthStyleClick);


        // Default style selection
        updateGenderSelection();
        // Together with the gender refresh just above, this applies the highlights for the values
        // loaded in loadIntentState, since no click has run yet.
        updateStyleSelection();
    }

    /**
     * Sends the on-screen back button through onBackPressed, so it acts like the system back
     * action.
     */
    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onGenerateClicked(View view) {

        // The event records both selections as they stand at the moment of the click.
        EventTracker.track(StringDecoder.decode("", ""),
                new Pair<>(StringDecoder.decode("", ""), selectedGender),
                new Pair<>(StringDecoder.decode("", ""), selectedStyle)
        );

        // Saving before navigation lets loadIntentState start the next visit of this screen from
        // these choices.
        AppSettings.saveGender(this, selectedGender);
        AppSettings.saveSkinTone(this, selectedStyle);

        // When navigationType is 211, the generate screen opens through startNewTask and
        // FACEME_GENERATE is not logged. Any other value, including the default 0, logs the event
        // and uses start.
        if (211 == navigationType) {
            FacemeGenerateActivity.startNewTask(this, imagePath, selectedGender, selectedStyle);
        } else {
            AnalyticsTracker.getInstance().logEvent(AnalyticsTracker.EventKey.FACEME_GENERATE);

            FacemeGenerateActivity.start(this, imagePath, selectedGender, selectedStyle);
        }

    }

}
