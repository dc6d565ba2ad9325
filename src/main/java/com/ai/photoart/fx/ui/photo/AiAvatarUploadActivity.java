/*
 * Collects avatar options for a photo passed in by path and hands them to the avatar generation
 * screen. onCreate reads the path and the last saved gender and style type, then builds the
 * screen. The screen has gender rows, five style type rows and a style list filtered by gender.
 * Tapping generate by a non-VIP user opens the billing intro first and defers generation to the
 * next onResume. generate saves the chosen gender and type, so the next launch starts from them.
 */
package com.ai.photoart.fx.ui.photo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.ai.photoart.fx.beans.AiAvatarStyle;
import com.ai.photoart.fx.billing.BillingManager;
import com.ai.photoart.fx.common.utils.EventTracker;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.databinding.ActivityAiAvatarUploadBinding;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.ai.photoart.fx.ui.photo.adapter.AiAvatarStyleAdapter;
import com.ai.photoart.fx.ui.photo.basic.AiAvatarStyleRepository;
import com.vellaria.ad.manager.AdManager;

import java.util.ArrayList;
import java.util.Objects;

public class AiAvatarUploadActivity extends BaseActivity {
    private static final String TAG = StringDecoder.decode("", "");

    /**
     * Intent key for the photo path, built through AppSettings.key; start writes it and initState
     * reads it.
     */
    public static final String EXTRA_PHOTO_PATH = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_PHOTO_PATH");
    private ActivityAiAvatarUploadBinding binding;

    private String photoPath;

    private String gender = StringDecoder.decode("", "");
    private String styleType = StringDecoder.decode("", "");

    private AiAvatarStyleAdapter styleAdapter;
    /**
     * Set when generate was deferred behind the billing intro; onResume consumes it once.
     */
    private boolean pendingGenerate;

    /**
     * Replaced by refreshStyleList during initViews, and later by taps in the style list.
     */
    private AiAvatarStyle selectedStyle = AiAvatarStyle.randomStyle();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityAiAvatarUploadBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // initState must run before initViews, because initViews marks the selected rows and
        // filters the style list from gender and styleType.
        initState();
        initViews();

        AdManager.getInstance().preloadAds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before calling generate so that a later resume does not launch
        // generation a second time.
        if (pendingGenerate) {
            pendingGenerate = false;
            generate();
        }
    }

    private void initState() {
        // Read data from intent
        Intent intent = getIntent();
        // photoPath stays null when the intent lacks the extra; it is passed on unchanged to the
        // generation screen.
        if (null != intent) {
            photoPath = intent.getStringExtra(EXTRA_PHOTO_PATH);
        }

        // These saved values replace the field defaults, so the last choice made in generate is
        // restored.
        gender = AppSettings.getAvatarGender(this);
        styleType = AppSettings.getAvatarStyleType(this);
    }

    public static void start(Context context, String photoPath) {
        Intent intent = new Intent(context, AiAvatarUploadActivity.class);
        intent.putExtra(EXTRA_PHOTO_PATH, photoPath);
        context.startActivity(intent);
    }

    private void initViews() {
        binding.btnBack.setOnClickListener(this::onBackClicked);
        binding.btnGenerate.setOnClickListener(this::onGenerateClicked);

        binding.itemGenderFemale.setOnClickListener(this::onGenderFirstClick);
        binding.itemGenderMale.setOnClickListener(this::onGenderSecondClick);

        binding.itemSkinToneWhite.setOnClickListener(this::onTypeFirstClick);
        binding.itemSkinToneYellow.setOnClickListener(this::onTypeSecondClick);
        binding.itemSkinToneRandom.setOnClickListener(this::onTypeThirdClick);
        binding.itemSkinToneOlive.setOnClickListener(this::onTypeFourthClick);
        binding.itemSkinToneBlack.setOnClickListener(this::onTypeFifthClick);

        styleAdapter = new AiAvatarStyleAdapter();
        styleAdapter.setListener(this::onStyleSelected);
        binding.recyclerView.setAdapter(styleAdapter);
        binding.recyclerView.setHasFixedSize(true);

        // Row height comes from the screen width minus 52 dp, divided by 4.25, then by 0.8, plus
        // 24 dp. For example, a 1080 px width with 52 dp as 156 px gives 924 / 4.25 = 217.4, then
        // 271.8, plus 72 px for 24 dp, so 343.8, truncated to 343.
        float itemHeight = (DisplayUtils.getScreenWidth(this) - DisplayUtils.dp2px(this, 52F)) / 4.25F;
        itemHeight = itemHeight / 0.8F;
        itemHeight += DisplayUtils.dp2px(this, 24F);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) binding.recyclerView.getLayoutParams();
        layoutParams.height = (int) itemHeight;
        binding.recyclerView.setLayoutParams(layoutParams);

        updateGenderSelection();
        updateTypeSelection();
        refreshStyleList();
    }

    private void onBackClicked(android.view.View view) {
        onBackPressed();
    }

    private void onGenerateClicked(android.view.View view) {
        // Non-VIP users see the billing intro instead; pendingGenerate makes generation run when
        // this screen resumes.
        if (!AppSettings.hasVip(this)) {
            pendingGenerate = true;
            BillingManager.openIntroActivity(this, BillingUtm.obtain(this, StringDecoder.decode("", "")));
            return;
        }
        generate();
    }

    private void onGenderFirstClick(android.view.View view) {
        // Tapping the gender already chosen returns early, keeping the current style selection and
        // scroll position.
        if (Objects.equals(gender, StringDecoder.decode("", ""))) {
            return;
        }
        gender = StringDecoder.decode("", "");
        updateGenderSelection();
        // A gender change rebuilds the style list, which also resets the selected style.
        refreshStyleList();
    }

    private void onGenderSecondClick(android.view.View view) {
        if (Objects.equals(gender, StringDecoder.decode("", ""))) {
            return;
        }
        gender = StringDecoder.decode("", "");
        updateGenderSelection();
        refreshStyleList();
    }

    private void onTypeFirstClick(android.view.View view) {
        if (Objects.equals(styleType, StringDecoder.decode("", ""))) {
            return;
        }
        styleType = StringDecoder.decode("", "");
        // Style type changes only update the highlighted row; the style list is filtered by gender
        // alone.
        updateTypeSelection();
    }

    private void onTypeSecondClick(android.view.View view) {
        if (Objects.equals(styleType, StringDecoder.decode("", ""))) {
            return;
        }
        styleType = StringDecoder.decode("", "");
        updateTypeSelection();
    }

    private void onTypeThirdClick(android.view.View view) {
        if (Objects.equals(styleType, StringDecoder.decode("", ""))) {
            return;
        }
        styleType = StringDecoder.decode("", "");
        updateTypeSelection();
    }

    private void onTypeFourthClick(android.view.View view) {
        if (Objects.equals(styleType, StringDecoder.decode("", ""))) {
            return;
        }
        styleType = StringDecoder.decode("", "");
        updateTypeSelection();
    }

    private void onTypeFifthClick(android.view.View view) {
        if (Objects.equals(styleType, StringDecoder.decode("", ""))) {
            return;
        }
        styleType = StringDecoder.decode("", "");
        updateTypeSelection();
    }

    private void onStyleSelected(AiAvatarStyle style) {
        // The check compares by reference, so tapping the selected instance again does nothing.
        if (style != null && style != selectedStyle) {
            // A pro style tapped without VIP opens billing and leaves the earlier selection in
            // place; the tapped style is not remembered.
            if (style.isPro() && !AppSettings.hasVip(this)) {
                BillingManager.openIntroActivity(this, BillingUtm.obtain(this, StringDecoder.decode("", "")));
                return;
            }
            selectedStyle = style;
            styleAdapter.setSelectedStyle(selectedStyle);
        }
    }

    private void generate() {
        EventTracker.logEvent(StringDecoder.decode("", ""),
                new Pair<>(StringDecoder.decode("", ""), gender),
                new Pair<>(StringDecoder.decode("", ""), styleType),
                new Pair<>(StringDecoder.decode("", ""), selectedStyle.getStyleType()));
        // gender and styleType are saved before launching so initState picks them up on the next
        // visit.
        AppSettings.saveAvatarGender(this, gender);
        AppSettings.saveAvatarStyleType(this, styleType);

        AiAvatarGenerateActivity.launch(this,
                photoPath,
                gender,
                styleType,
                selectedStyle);
    }

    private void refreshStyleList() {
        ArrayList<AiAvatarStyle> allStyles = AiAvatarStyleRepository.getInstance().getAvatarStyles();
        ArrayList<AiAvatarStyle> list = new ArrayList<>();
        for (AiAvatarStyle style : allStyles) {
            // Objects.equals tolerates a null gender on either side; styles whose gender differs
            // are dropped.
            if (Objects.equals(style.getGender(), gender)) {
                list.add(style);
            }
        }

        // With no matching styles the selection falls back to a random style; otherwise the first
        // match is selected.
        if (list.isEmpty()) {
            selectedStyle = AiAvatarStyle.randomStyle();
        } else {
            selectedStyle = list.get(0);
        }
        // A random style entry is always put at index 0, so the default selection sits at index 1.
        // For example, three matches give a list of four items.
        list.add(0, AiAvatarStyle.randomStyle());
        styleAdapter.setItems(list);
        styleAdapter.setSelectedStyle(selectedStyle);

        // The list scrolls back to the top after each rebuild so the random entry and the default
        // pick are visible.
        binding.recyclerView.scrollToPosition(0);
    }

    private void updateGenderSelection() {
        // Each row is marked selected when its value equals the current gender, so at most one row
        // is highlighted for each distinct value.
        binding.itemGenderFemale.setSelected(Objects.equals(gender, StringDecoder.decode("", "")));
        binding.itemGenderMale.setSelected(Objects.equals(gender, StringDecoder.decode("", "")));
    }

    private void updateTypeSelection() {
        // The five style type rows follow the same pattern, each compared against the current
        // styleType.
        binding.itemSkinToneWhite.setSelected(Objects.equals(styleType, StringDecoder.decode("", "")));
        binding.itemSkinToneYellow.setSelected(Objects.equals(styleType, StringDecoder.decode("", "")));
        binding.itemSkinToneRandom.setSelected(Objects.equals(styleType, StringDecoder.decode("", "")));
        binding.itemSkinToneOlive.setSelected(Objects.equals(styleType, StringDecoder.decode("", "")));
        binding.itemSkinToneBlack.setSelected(Objects.equals(styleType, StringDecoder.decode("", "")));
    }
}
