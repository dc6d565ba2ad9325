/*
 * Shows a list of languages and, on confirmation, stores the chosen tag in
 * AppSettings.LanguagePrefs, refreshes PhotoStyleLoader and opens the next screen. The screen has
 * two modes set by fromIntro, which restoreState reads from saved state or the launching intent.
 * Intro mode preloads ads and an intro video, ignores Back and routes to IntroActivity or
 * MainActivity. Normal mode shows a rewarded ad and hands off to MainActivity.startFresh. Taps
 * reach onLanguageSelected through LanguageAdapter, which counts them and may open the dialog
 * built by showSaveDialog. Both that dialog and the confirm button end in applyLanguage, while the
 * native ad view calls back into showNativeAd to reveal its container and pad the list.
 */
package com.ai.photoart.fx.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.ai.photoart.fx.App;
import com.ai.photoart.fx.IntroCatalog;
import com.ai.photoart.fx.MainActivity;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.StringPicker;
import com.ai.photoart.fx.ad.beans.AdStatus;
import com.ai.photoart.fx.beans.IntroItemModel;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.billing.BillingManager;
import com.ai.photoart.fx.common.utils.AnalyticsUtils;
import com.ai.photoart.fx.common.utils.AdHelper;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.common.utils.DeepLinkHandler;
import com.ai.photoart.fx.common.utils.ThreadUtils;
import com.ai.photoart.fx.databinding.ActivityLanguageSettingBinding;
import com.ai.photoart.fx.repository.RemoteConfigManager;
import com.ai.photoart.fx.settings.adapter.LanguageAdapter;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.ai.photoart.fx.ui.dialog.CommonDialogFragment;
import com.ai.photoart.fx.ui.photo.basic.PhotoStyleLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.generator.art.ai.R;
import com.vellaria.ad.manager.AdManager;
import com.vellaria.ad.manager.InterstitialAdManager;
import com.vellaria.ad.manager.NativeAdSlot;

import ads.AdSwitch;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Language setting
 */
public class LanguageSettingActivity extends BaseActivity {

    private static final String LANG_AD_KEY = StringDecoder.decode("", "");

    /**
     * Used both as an intent extra and as a saved-state key, so restoreState reads either source
     * under the same name.
     */
    public static final String EXTRA_FROM_INTRO = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_FROM_INTRO");

    private static final String EXTRA_AD_STATUS = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_AD_STATUS");

    private ActivityLanguageSettingBinding binding;

    /**
     * True when launched through startFromIntro; decides the ads shown, Back handling, title size
     * and where applyLanguage navigates.
     */
    private boolean fromIntro;

    /**
     * Passed in from the intro flow and handed on to the next screen; restoreState replaces a
     * missing value with AdStatus.obtainDefaults(), so it is non-null after onCreate.
     */
    private AdStatus adStatus;

    private LanguageAdapter adapter;

    /**
     * Counts onResume calls; showSaveDialog can open on resume only once this exceeds 1.
     */
    private int resumeCount = 0;

    /**
     * Number of taps on list items; at four or more a selection can open the save dialog.
     */
    private int selectCount = 0;

    /**
     * Stops a second dialog from opening while one is up; both dialog callbacks clear it.
     */
    private boolean saveDialogShowing = false;

    /**
     * Runs only in intro mode with native switch 2 on, and asks the slots named by
     * slot_native_intro and slot_native_home to reload at once.
     */
    private void preloadNativeAds() {
        if (!fromIntro) {
            return;
        }

        if (!AdSwitch.isNativeEnabled(this, 2)) {
            return;
        }

        NativeAdSlot introAdSlot = NativeAdSlot.getInstance(getString(R.string.slot_native_intro), StringPicker.getSeventhOptionLabel(this));
        introAdSlot.reloadNow();

        NativeAdSlot homeAdSlot = NativeAdSlot.getInstance(getString(R.string.slot_native_home), StringPicker.getSixthOptionLabel(this));
        homeAdSlot.reloadNow();
    }

    /**
     * Saved state takes precedence over the intent, so a recreated activity keeps its original
     * mode; with neither source, fromIntro stays false.
     */
    private boolean restoreState(@Nullable Bundle savedInstanceState, @Nullable Intent intent) {
        if (savedInstanceState != null) {
            fromIntro = savedInstanceState.getBoolean(EXTRA_FROM_INTRO, false);
            adStatus = savedInstanceState.getParcelable(EXTRA_AD_STATUS);
        } else {
            if (intent != null) {
                fromIntro = intent.getBooleanExtra(EXTRA_FROM_INTRO, false);
                adStatus = intent.getParcelableExtra(EXTRA_AD_STATUS);
            }

        }
        if (adStatus == null) {
            adStatus = AdStatus.obtainDefaults();
        }

        return true;
    }

    /**
     * Opens normal mode; no AdStatus is passed, so restoreState falls back to defaults.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, LanguageSettingActivity.class);
        intent.putExtra(EXTRA_FROM_INTRO, false);
        context.startActivity(intent);
    }

    /**
     * Opens intro mode and carries the caller's AdStatus in the intent as a Parcelable.
     */
    public static void startFromIntro(Context context, AdStatus adStatus) {
        Intent intent = new Intent(context, LanguageSettingActivity.class);
        intent.putExtra(EXTRA_FROM_INTRO, true);
        intent.putExtra(EXTRA_AD_STATUS, adStatus);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!restoreState(savedInstanceState, getIntent())) {
            finish();
            return;
        }

        // Ad slots are set up before inflation and before preloadNativeAds looks the slots up.
        if (fromIntro) {
            AdHelper.initAdSlots(this);
            NativeAdSlot.setCurrentActivity(this);
        }

        binding = ActivityLanguageSettingBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        preloadNativeAds();

        setupWindowInsets();
        setupViews();
        setupNativeView();
        boolean adShown = false;
        // In intro mode the interstitial is loaded, and shown now only if no splash open ad was
        // shown and interstitial switch 1 is on; normal mode tries a rewarded ad instead.
        if (fromIntro) {
            InterstitialAdManager.getInstance().loadAd();
            if (!adStatus.isSplashOpenAdShown() && AdSwitch.isInterstitialEnabled(this, 1)) {
                adShown = AdHelper.showInterstitialAd(this, StringDecoder.decode("", ""));
            }
        } else {
            adShown = AdHelper.showRewardedAd(this, LANG_AD_KEY);
        }
        // Without an ad, the first onResume brings resumeCount to 1. With one it starts at -1, so
        // the first resume gives 0, and if closing the ad resumes this activity that return gives
        // 1, keeping the dialog closed until one more resume.
        if (adShown) {
            adStatus.setLangIntersAdShown(true);
            resumeCount--;
        }

        if (fromIntro) {
            // Preload only the first intro video whose scheme matches
            List<IntroItemModel> items = IntroCatalog.createDefaultIntroItems(this);
            for (IntroItemModel itemModel : items) {
                String videoUrl = itemModel.getVideoUri();
                if (videoUrl != null && Objects.equals(Uri.parse(videoUrl).getScheme(), StringDecoder.decode("", ""))) {
                    // The URL is routed through the app's proxy cache server, and downloadOnly
                    // fetches the file at low priority without decoding it.
                    String proxyUrl = App.getProxyCacheServer().getProxyUrl(videoUrl);
                    Glide.with(this)
                            .downloadOnly()
                            .load(proxyUrl)
                            .priority(Priority.LOW)
                            .preload();
                    break;
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the method reference to showNativeAd, which holds this activity, from the view's
        // callback.
        binding.gridPhotoButton.setCallback(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Incremented before showSaveDialog so its check sees this resume.
        resumeCount++;

        showSaveDialog(false);

        // With native switch 1 on, the native view loads 300 ms later from a posted task;
        // otherwise its container is hidden.
        if (AdSwitch.isNativeEnabled(this, 1)) {
            ThreadUtils.postDelayed(this::releaseNativeView, 300L);
        } else {
            binding.customButton.setVisibility(View.GONE);
        }
    }

    private void releaseNativeView() {
        // Needed because this runs from a delayed post and the activity may have closed meanwhile.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        binding.gridPhotoButton.loadAd();
    }

    @Override
    public void onBackPressed() {
        // Back does nothing in intro mode, and the back button is hidden there, so the only way
        // out is applyLanguage.
        if (fromIntro) {
            return;
        }

        super.onBackPressed();
    }

    private void setupWindowInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.imgToImgButton, this::applyInsets);
    }

    /**
     * click is true from a selection and false from onResume; it only picks the analytics value
     * the callbacks log. The checks are, in order: activity alive, ad preload not ready, enough
     * taps or resumes, no dialog open. For example, the first onResume with selectCount 0 and
     * resumeCount 1 stops at the count check, while the fourth tap (selectCount 4) passes it.
     */
    private void showSaveDialog(boolean click) {
        if (isFinishing() || isDestroyed()) {
            return;
        }

        if (AdManager.isPreloadReady()) {
            return;
        }

        if (selectCount < 4 && resumeCount <= 1) {
            return;
        }

        if (saveDialogShowing) {
            return;
        }

        saveDialogShowing = true;

        // With a selection, its display name becomes the title and the save prompt moves into the
        // content; without one, the prompt is the title and content stays null.
        String content = null;
        String title;
        if (adapter == null || adapter.getSelectedItem() == null) {
            title = getString(R.string.save_language);
        } else {
            title = adapter.getSelectedItem().getDisplayName();
            content = getString(R.string.save_language);
        }

        CommonDialogFragment.showNativeAdDialog(getSupportFragmentManager(),
                title,
                content, R.string.confirm, R.string.cancel,
                StringDecoder.decode("", ""),
                new CommonDialogFragment.Callback() {
                    @Override
                    public void onCancel() {
                        AnalyticsUtils.logEventValue(StringDecoder.decode("", ""),
                                StringDecoder.decode("", ""),
                                click ?
                                        StringDecoder.decode("", "")
                                        : StringDecoder.decode("", ""));
                        saveDialogShowing = false;
                    }

                    @Override
                    public void onConfirm() {
                        AnalyticsUtils.logEventValue(StringDecoder.decode("", ""),
                                StringDecoder.decode("", ""),
                                click ?
                                        StringDecoder.decode("", "")
                                        : StringDecoder.decode("", ""));
                        // Confirm runs applyLanguage, which finishes the activity; cancel only
                        // logs and clears the flag.
                        applyLanguage();

                        saveDialogShowing = false;
                    }
                });

    }

    private void setupNativeView() {
        // The entrance label differs between intro and normal mode; the view reports back through
        // showNativeAd.
        binding.gridPhotoButton.setShowEntrance(fromIntro ? StringDecoder.decode("", "") : StringDecoder.decode("", ""));
        binding.gridPhotoButton.setCallback(this::showNativeAd);
    }

    private void setupViews() {
        binding.boostButton.setVisibility(fromIntro ? View.GONE : View.VISIBLE);
        binding.boostButton.setOnClickListener(this::onBackClick);
        // Title text uses the sp20 dimension in intro mode and sp18 otherwise, set in pixels.
        binding.libraryButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(fromIntro ? R.dimen.text_size_sp20 : R.dimen.text_size_sp18));
        binding.changeOriginButton.setOnClickListener(this::onConfirmClick);

        // The initial selection comes from the stored tag via findLanguageByTag, so a tag that
        // matches no entry selects the fallback option.
        adapter = new LanguageAdapter();

        adapter.setOnItemSelectListener(this::onLanguageSelected);
        adapter.setData(LanguageSettingActivity.buildLanguageList());
        String language = AppSettings.LanguagePrefs.getLanguage(this);
        LanguageOption selectedLang = LanguageSettingActivity.findLanguageByTag(language);
        adapter.setSelectedItem(selectedLang);
        binding.imageEditorButton.setAdapter(adapter);

        // Scrolls so the preselected language is in view on open.
        binding.imageEditorButton.scrollToPosition(adapter.getItemPosition(adapter.getSelectedItem()));
    }

    private WindowInsetsCompat applyInsets(View v, @NonNull WindowInsetsCompat insets) {
        // System bars and display cutout are combined so the padding clears both; the insets are
        // returned unconsumed, so child views still receive them.
        Insets barsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        binding.imgToImgButton.setPadding(barsInsets.left, barsInsets.top, barsInsets.right, barsInsets.bottom);
        return insets;
    }

    private void updateListPadding() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // Reserve space at the bottom of the list for the native ad
        int paddingBottom = (int) (Math.max(
                DisplayUtils.getScreenWidth(this)
                        - DisplayUtils.dp2px(this, 114),
                DisplayUtils.dp2px(this, 230)
        ) / 1.91f + DisplayUtils.dp2px(this, 180));
        // The padding is max(screen width - 114dp, 230dp) / 1.91 + 180dp. With 3 px per dp on a
        // 1080 px screen, 738 beats 690, 738 / 1.91 ≈ 386.4, and adding 540 gives 926 px after the
        // int cast.
        binding.imageEditorButton.setPadding(0, 0, 0, paddingBottom);
        // Scrolls again because the new padding changes the list's layout.
        binding.imageEditorButton.scrollToPosition(adapter.getItemPosition(adapter.getSelectedItem()));
    }

    private void showNativeAd() {
        if (isFinishing() || isDestroyed()) {
            return;
        }

        // Uses the same native switch 1 as onResume; with it off, the container keeps the
        // visibility onResume set.
        if (!AdSwitch.isNativeEnabled(this, 1)) {
            return;
        }

        binding.customButton.setVisibility(View.VISIBLE);
        // post defers updateListPadding until after the visibility change has been queued on the
        // view.
        binding.customButton.post(this::updateListPadding);
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    private void onConfirmClick(View v) {
        applyLanguage();
    }

    private void onLanguageSelected(LanguageOption option) {
        // The choice is stored in the adapter first, so showSaveDialog and applyLanguage read the
        // new selection.
        adapter.setSelectedItem(option);
        selectCount++;
        showSaveDialog(true);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_FROM_INTRO, fromIntro);
        outState.putParcelable(EXTRA_AD_STATUS, adStatus);
    }

    /**
     * Builds a new list of 25 options on each call, all with the two-argument constructor, so
     * every icon id is null; setupViews and findLanguageByTag each build their own copy.
     */
    public static ArrayList<LanguageOption> buildLanguageList() {
        ArrayList<LanguageOption> options = new ArrayList<>();
        options.add(new LanguageOption(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        options.add(new LanguageOption(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        options.add(new LanguageOption(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        options.add(new LanguageOption(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        options.add(new LanguageOption(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        options.add(new LanguageOption(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        options.add(new LanguageOption(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        options.add(new LanguageOption(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        options.add(new LanguageOption(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        options.add(new LanguageOption(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        options.add(new LanguageOption(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        options.add(new LanguageOption(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        options.add(new LanguageOption(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        options.add(new LanguageOption(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        options.add(new LanguageOption(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        options.add(new LanguageOption(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        options.add(new LanguageOption(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        options.add(new LanguageOption(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        options.add(new LanguageOption(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        options.add(new LanguageOption(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        options.add(new LanguageOption(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        options.add(new LanguageOption(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        options.add(new LanguageOption(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        options.add(new LanguageOption(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        options.add(new LanguageOption(StringDecoder.decode("", ""), StringDecoder.decode("", "")));

        return options;
    }

    /**
     * Matches tags case-insensitively; a null or unmatched tag returns a newly built fallback
     * option.
     */
    public static LanguageOption findLanguageByTag(String tag) {
        ArrayList<LanguageOption> languages = buildLanguageList();
        for (LanguageOption option : languages) {
            if (option.getLanguageTag().equalsIgnoreCase(tag)) {
                return option;
            }
        }
        return new LanguageOption(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    }

    /**
     * The preference and PhotoStyleLoader change only when a selection exists and its tag differs
     * from the stored one; navigation and finish happen either way.
     */
    private void applyLanguage() {
        LanguageOption option = adapter.getSelectedItem();
        String currentLang = AppSettings.LanguagePrefs.getLanguage(this);
        // 切换语言
        if (option != null && !Objects.equals(option.getLanguageTag(), currentLang)) {
            AppSettings.LanguagePrefs.setLanguage(this, option.getLanguageTag());

            PhotoStyleLoader.getInstance().refresh();

            AnalyticsUtils.logPairEvent(StringDecoder.decode("", ""),
                    new Pair<>(StringDecoder.decode("", ""), option.getLanguageTag()),
                    new Pair<>(StringDecoder.decode("", ""), currentLang),
                    new Pair<>(StringDecoder.decode("", ""),
                            fromIntro ? StringDecoder.decode("", "") : StringDecoder.decode("", "")));
        }

        // Intro mode opens IntroActivity when intro items exist and DeepLinkHandler has no pending
        // style recommendation. Otherwise it clears the first-run flag and opens MainActivity with
        // adStatus, also opening the billing intro screen when the remote interstitial flag is on.
        if (fromIntro) {
            List<IntroItemModel> introItemModels = IntroCatalog.createDefaultIntroItems(this);
            if (!introItemModels.isEmpty()
                    && DeepLinkHandler.getInstance().getStyleRecommend() == null) {
                //从intro过来
                IntroActivity.start(this, adStatus);
            } else {
                AppSettings.clearFirstRun(this);
                MainActivity.startWithAd(this, adStatus);

                if (RemoteConfigManager.getInstance().isInterstitialEnabled()) {
                    BillingUtm billingUtm = BillingUtm.obtain(this, StringDecoder.decode("", ""));
                    BillingManager.openIntroActivity(this, billingUtm);
                }
            }

        } else {
            MainActivity.startFresh(this);
        }

        // Every path ends here, so this screen never stays under the screen it opened.
        finish();
    }


}
