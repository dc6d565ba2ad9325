/*
 * Shows one stored identification result as on-screen sections built from the record's JSON, and
 * keeps some "special" sections partly locked until an unlock step runs. onCreate restores the
 * record, parses its result into resultJson, and renders three groups: introduction pairs, list
 * and text sections, and special sections whose access level decides whether a half-locked overlay
 * appears. An unlock writes a new level into the shared resultJson, copies the JSON back into the
 * record, and re-renders only the special sections. Ad loads are staggered with delayed calls, and
 * seven ad sources are checked in one fixed order to pick what to show; a countdown of about 14.5
 * seconds caps how long an unlock waits for an interstitial.
 */
package com.ai.photoart.fx.ui.lensiq;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.rx.SchedulerTransformers;

import com.ai.photoart.fx.MainActivity;
import com.ai.photoart.fx.beans.IdentificationRecord;
import com.ai.photoart.fx.beans.LimitCondition;
import com.ai.photoart.fx.billing.BillingManager;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.common.utils.AdHelper;
import com.ai.photoart.fx.common.utils.AnalyticsUtils;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.common.utils.TextViewUtils;
import com.ai.photoart.fx.common.utils.ThreadUtils;
import com.ai.photoart.fx.databinding.ActivityBussinessResultBinding;
import com.ai.photoart.fx.databinding.LayoutResultListBinding;
import com.ai.photoart.fx.databinding.LayoutResultListItemBinding;
import com.ai.photoart.fx.databinding.LayoutResultOtherLockedMagicFillBinding;
import com.ai.photoart.fx.databinding.LayoutResultPairsBinding;
import com.ai.photoart.fx.databinding.LayoutResultPairsItemBinding;
import com.ai.photoart.fx.databinding.LayoutResultSpecialBinding;
import com.ai.photoart.fx.databinding.LayoutResultSpecialCharmIndexBinding;
import com.ai.photoart.fx.databinding.LayoutResultSpecialListBinding;
import com.ai.photoart.fx.databinding.LayoutResultSpecialListItemBinding;
import com.ai.photoart.fx.databinding.LayoutResultSpecialLockedHalfBinding;
import com.ai.photoart.fx.databinding.LayoutResultSpecialTextBinding;
import com.ai.photoart.fx.databinding.LayoutResultTextBinding;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.repository.RemoteConfigManager;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.ai.photoart.fx.ui.magicfill.MagicFillUploadActivity;
import com.ai.photoart.fx.users.UserInfo;
import com.ai.photoart.fx.users.UserManager;
import com.bumptech.glide.Glide;
import com.generator.art.ai.R;
import com.vellaria.ad.manager.AdManager;
import com.vellaria.ad.manager.AdInterstitialManager;
import com.vellaria.ad.manager.InterstitialAdListenerAdapter;
import com.vellaria.ad.manager.InterstitialAdManager;
import com.vellaria.ad.manager.InterstitialAdManager2;
import com.vellaria.ad.manager.RewardedAdLoader;
import com.vellaria.ad.manager.RewardedAdManager;
import com.vellaria.ad.manager.RewardedInterstitialAdManager;
import com.vellaria.ad.manager.RewardedInterstitialManager;

import app.business.SkinToneGroup;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the parsed record and its JSON as mutable state. Rendering reads this state, and the
 * unlock path writes to it, so both must work on the same resultJson instance.
 */
public class BusinessResultActivity extends BaseActivity {

    /**
     * Origin label passed to every ad, billing and analytics call made from this screen.
     */
    private static final String sourceTag = StringDecoder.decode("", "");

    /**
     * Serves both as the intent extra key in start() and as the saved-state key in
     * onSaveInstanceState, so loadRecord can read either source with the same key.
     */
    public static final String EXTRA_RECORD = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_RECORD");

    /**
     * Top-level key that renderSections skips entirely.
     */
    private static final String KEY_HIDDEN = AppSettings.key(StringDecoder.decode("", ""), "hidden");

    /**
     * The introduction object becomes a pairs block in imgToImgButton. The lists object becomes
     * list sections in customButton and text sections in makeVideoButton.
     */
    private static final String KEY_INTRODUCTION = AppSettings.key(StringDecoder.decode("", ""), "introduction");
    private static final String KEY_LISTS = AppSettings.key(StringDecoder.decode("", ""), "lists");
    /**
     * These two top-level keys are never rendered.
     */
    private static final String KEY_META_A = AppSettings.key(StringDecoder.decode("", ""), "meta_a");
    private static final String KEY_META_B = AppSettings.key(StringDecoder.decode("", ""), "meta_b");

    /**
     * Stored inside each special section object and holds one of the LEVEL constants. Sections
     * built from this key never display it.
     */
    private static final String KEY_ACCESS_LEVEL = AppSettings.key(StringDecoder.decode("", ""), "access_level");
    private static final String KEY_SPECIAL_CHARM = AppSettings.key(StringDecoder.decode("", ""), "special_charm");
    /**
     * Child of the special charm section. When present as an object, it gets its own card instead
     * of a generic row.
     */
    private static final String KEY_CHARM_INDEX = AppSettings.key(StringDecoder.decode("", ""), "charm_index");

    /**
     * Access levels: 0 means nothing unlocked. At 1 the first child is shown with the locked
     * overlay below it. At 2 the section is shown in full with no overlay.
     */
    private static final int LEVEL_NONE = 0;
    private static final int LEVEL_PARTIAL = 1;
    private static final int LEVEL_FULL = 2;

    /**
     * Marks int parameters that are meant to be one of the LEVEL constants. It declares no members
     * or retention, so nothing checks this.
     */
    private @interface TargetLevel {
    }

    private ActivityBussinessResultBinding binding;

    private IdentificationRecord record;

    private SkinToneGroup businessType;

    /**
     * Parsed once in parseResult and then mutated in place by saveUnlockLevel. Its serialized form
     * is copied back into record after each unlock.
     */
    private JSONObject resultJson;

    private AnimatorSet pulseAnimator;

    /**
     * Only one countdown runs at a time. It is disposed before a new one starts, when an
     * interstitial callback arrives, and in onDestroy.
     */
    private Disposable countdownDisposable;

    /**
     * Both flags start as true and are overwritten from remote config only in preloadAds. That
     * method returns early for VIP users, so for them both flags stay true.
     */
    private boolean isRewardEnabled = true;
    private boolean isInterstitialEnabled = true;

    /**
     * The record travels as a Parcelable extra and is read back by loadRecord.
     */
    public static void start(Context context, IdentificationRecord record) {
        Intent it = new Intent(context, BusinessResultActivity.class);
        it.putExtra(EXTRA_RECORD, record);
        context.startActivity(it);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If there is no record, or its result cannot be parsed into a supported type, the
        // activity finishes before inflating. binding therefore stays null on that path.
        if (!loadRecord(savedInstanceState, getIntent())) {
            finish();
            return;
        }

        binding = ActivityBussinessResultBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupInsets();
        // setupViews renders from resultJson, which parseResult has already prepared, including
        // the promoted access level.
        setupViews();
        observeViewModels();

        // Only non-VIP users reach the ad calls in both of these methods.
        startUnlockTimer();

        // 界面展示之后提前加载Ad
        preloadAds();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listeners that showAdThenRun put on the shared interstitial manager, so the
        // manager no longer calls back into this finished activity.
        InterstitialAdManager2.getInstance().clearListeners();
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
        }
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate.
        AdHelper.showRewardedAd(this, sourceTag);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // record.result already holds the JSON reserialized by saveUnlockLevel. Saving the record
        // therefore keeps unlocked levels across recreation.
        outState.putParcelable(EXTRA_RECORD, record);
    }

    private boolean loadRecord(@Nullable Bundle savedInstanceState, @Nullable Intent intent) {
        // Saved state takes precedence over the launching intent, so a recreated screen keeps the
        // levels unlocked since launch.
        if (null != savedInstanceState) {
            record = savedInstanceState.getParcelable(EXTRA_RECORD);
        } else if (null != intent) {
            record = intent.getParcelableExtra(EXTRA_RECORD);
        }

        // The && short-circuits, so parseResult runs only when a record was found.
        return null != record && parseResult();
    }

    private boolean parseResult() {
        // An unsupported type is rejected below, even when the JSON parses.
        businessType = SkinToneGroup.fromBusinessType(record.getBusinessType());
        try {
            // Malformed JSON throws here. The exception is swallowed and resultJson stays null, so
            // the method returns false.
            resultJson = new JSONObject(record.getResult());
            // For MAGIC_FILL and STANDARD, a special charm object is guaranteed to exist, and a
            // missing or 0 level becomes 1. For example, an absent object is added as an empty
            // object and then gets level 1, so it renders half-locked. This happens in memory only
            // and reaches record.result only through saveUnlockLevel.
            if ((businessType == SkinToneGroup.MAGIC_FILL || businessType == SkinToneGroup.STANDARD)) {
                JSONObject metaObj = resultJson.optJSONObject(KEY_SPECIAL_CHARM);
                if (null == metaObj) {
                    metaObj = new JSONObject();
                    resultJson.putOpt(KEY_SPECIAL_CHARM, metaObj);
                }
                int accessLevel = metaObj.optInt(KEY_ACCESS_LEVEL, LEVEL_NONE);
                if (accessLevel == LEVEL_NONE) {
                    metaObj.putOpt(KEY_ACCESS_LEVEL, LEVEL_PARTIAL);
                }
            }
        } catch (JSONException ignore) {
        }
        if (businessType == SkinToneGroup.UNSUPPORTED || null == resultJson) {
            return false;
        }
        return true;
    }

    /**
     * Non-VIP only. When the preload is ready, it sets a 180-second reward cache timeout, turns
     * rewards off through AdManager and shows a rewarded ad. Otherwise it shows an interstitial.
     */
    private void startUnlockTimer() {
        if (AppSettings.hasVip(this)) {
            return;
        }
        if (AdManager.isPreloadReady()) {
            AdManager.setRewardCacheTimeout(180L, TimeUnit.SECONDS);
            AdManager.setRewardEnabled(false);
            AdHelper.showRewardedAd(this, sourceTag);
        } else {
            AdHelper.showInterstitialAd(this, sourceTag);
        }
    }

    /**
     * Starts loads only for sources that aren't ready yet. AdInterstitialManager loads at once,
     * RewardedAdManager loads at once if rewards are enabled, and the other five load after delays
     * of 500 or 1000 ms. Each delayed loader checks isFinishing/isDestroyed again before it loads.
     */
    private void preloadAds() {
        if (AppSettings.hasVip(this)) {
            return;
        }
        if (!AdInterstitialManager.getInstance().isAdReady()) {
            AdInterstitialManager.getInstance().loadAdWithRetry();
        }

        // These remote-config flags also gate the matching sources in isAnyAdUnlocked and
        // checkAdsAndUnlock, so a disabled group is never loaded, counted or shown.
        isRewardEnabled = RemoteConfigManager.getInstance().isRewardEnabled();
        if (isRewardEnabled && !RewardedAdManager.getInstance().isReady()) {
            RewardedAdManager.getInstance().loadAd();
        }
        isInterstitialEnabled = RemoteConfigManager.getInstance().isPlanTypeTwentyOne();
        if (isInterstitialEnabled && !RewardedInterstitialManager.getInstance().isLoaded()) {
            // showRewardAd only preloads RewardedInterstitialManager; it shows nothing.
            ThreadUtils.runDelayed(this::showRewardAd, 500);
        }

        if (!InterstitialAdManager.getInstance().hasLoadedAd()) {
            ThreadUtils.runDelayed(this::loadNativeAd, 500);
        }
        if (isInterstitialEnabled && !RewardedInterstitialAdManager.getInstance().isReady()) {
            ThreadUtils.runDelayed(this::loadAppOpenAd, 1000);
        }
        if (isRewardEnabled && !RewardedAdLoader.getInstance().isAdReady()) {
            ThreadUtils.runDelayed(this::loadSplashAd, 1000);
        }
        if (!InterstitialAdManager2.getInstance().isReady()) {
            ThreadUtils.runDelayed(this::loadInterstitialAd, 1000);
        }

    }

    private void setupInsets() {
        // Pads libraryButton by the system bar and display cutout insets. The insets are returned
        // unconsumed, so other views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(binding.libraryButton, (v, windowInsets) -> {

            Insets inset = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            binding.libraryButton.setPadding(inset.left, inset.top, inset.right, inset.bottom);

            return windowInsets;
        });
    }


    private void observeViewModels() {
        // The VIP-type value decides whether changeOriginButton is visible, and the user info sets
        // its credit count. Both observers stop with this activity's lifecycle.
        AppSettings.getInstance().liveData.getVipTypeLiveData().observe(this, this::updateCreditVisibility);
        UserManager.getInstance().getUserInfoLiveData().observe(this, this::updateCredits);
    }

    /**
     * Returns true as soon as any one of the seven sources is ready. It checks them in the same
     * order, and with the same flag gating, as checkAdsAndUnlock.
     */
    private boolean isAnyAdUnlocked() {
        if (AdInterstitialManager.getInstance().isAdReady()) return true;
        if (isRewardEnabled && RewardedAdManager.getInstance().isReady()) return true;
        if (isInterstitialEnabled && RewardedInterstitialManager.getInstance().isLoaded()) return true;
        if (InterstitialAdManager.getInstance().hasLoadedAd()) return true;
        if (isRewardEnabled && RewardedAdLoader.getInstance().isAdReady()) return true;
        if (isInterstitialEnabled && RewardedInterstitialAdManager.getInstance().isReady()) return true;
        if (InterstitialAdManager2.getInstance().isReady()) return true;
        return false;
    }

    /**
     * Acts only when the level isn't FULL and the container has children. For PARTIAL, the
     * container is cut to the first child plus the overlay. For NONE the layout is left as
     * rendered.
     */
    private void adjustLockedHalfHeight(String key, @NonNull JSONObject subObj, @NonNull ViewGroup subContainerLl, @NonNull LayoutResultSpecialLockedHalfBinding lockedBinding) {
        int lockedLevel = subObj.optInt(KEY_ACCESS_LEVEL, LEVEL_NONE);
        if (lockedLevel != LEVEL_FULL && subContainerLl.getChildCount() > 0) {
            int screenWidth = DisplayUtils.getScreenWidth(BusinessResultActivity.this);
            // Width is the screen width minus 16 dp on each side. Height is unspecified, so
            // measuring yields the natural height of all the content.
            screenWidth -= DisplayUtils.dpToPx(BusinessResultActivity.this, 16 * 2);
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            // Measuring the container also measures its children. That is why
            // getChildAt(0).getMeasuredHeight() below is valid.
            subContainerLl.measure(widthMeasureSpec, heightMeasureSpec);
            int fullHeight = subContainerLl.getMeasuredHeight();

            boolean targetSpe = RemoteConfigManager.getInstance().containsBusinessTypeA(businessType.getCode());
            boolean hasVip = AppSettings.hasVip(this);

            if (lockedLevel == LEVEL_PARTIAL) {
                lockedBinding.getRoot().measure(widthMeasureSpec, heightMeasureSpec);
                int lockedHeight = lockedBinding.getRoot().getMeasuredHeight();
                View partialChild = subContainerLl.getChildAt(0);
                int partialHeight = partialChild.getMeasuredHeight() + lockedHeight;

                int targetHeight;
                // Example: first child 120 px and overlay 200 px give 320. If the full content is
                // 500, the height becomes 320. If it is 250, the height becomes max(250, 200) =
                // 250. With content of 150 it becomes 200, so the overlay always fits.
                if (partialHeight <= fullHeight) {
                    targetHeight = partialHeight;
                } else {
                    targetHeight = Math.max(fullHeight, lockedHeight);
                }

                ViewGroup.LayoutParams lp = subContainerLl.getLayoutParams();
                lp.height = targetHeight;
                subContainerLl.setLayoutParams(lp);

                lockedBinding.tvUnlockFlag.setText(StringDecoder.decode(targetSpe ? "DIPT\n" : "", ""));
                // The unlock flag text depends on targetSpe and is hidden for VIP users.
                lockedBinding.tvUnlockFlag.setVisibility(hasVip ? View.GONE : View.VISIBLE);

                // The button unlocks this same section object to FULL.
                lockedBinding.btnUnlock.setOnClickListener(v -> onLockedHalfClick(key, subObj, v));

                // The overlay is shown only in the PARTIAL case. Every render inflates a fresh
                // section, so a later FULL render has no overlay.
                lockedBinding.getRoot().setVisibility(View.VISIBLE);
            }
        }
    }

    private void onLockedHalfClick(String key, @NonNull JSONObject subObj, View view) {
        // The clicked view is not used. A locked half always unlocks straight to LEVEL_FULL with
        // progress true.
        unlockSpecialLevel(key, subObj, LEVEL_FULL);
    }

    private void unlockSpecialLevel(String key, @NonNull JSONObject subObj, @TargetLevel int toLevel) {
        unlock(key, subObj, toLevel, true);
    }

    /**
     * For a non-VIP user whose business type is in remote-config set A, checkLimit gates the
     * unlock, and its callback re-enters unlock through retryUnlock. For any other case the method
     * continues below.
     */
    private void unlock(String key, @NonNull JSONObject subObj, @TargetLevel int toLevel, boolean progress) {
        // 如果不是VIP用户
        if (!AppSettings.hasVip(this)) {
            // 检查特定标记
            boolean targetSpe = RemoteConfigManager.getInstance().containsBusinessTypeA(businessType.getCode());
            if (targetSpe) {
                checkLimit(LimitCondition.obtain(true, 0), BillingUtm.obtain(this, sourceTag, businessType.getCode()), () -> retryUnlock(key, subObj, toLevel, progress));
                return;
            }
        }
        // Writing the level is wrapped in a Runnable so it can run now or after the ad wait,
        // depending on the path taken below.
        Runnable unlockRunnable = () -> saveUnlockLevel(subObj, toLevel);
        try {
            showLoading();
            // If an ad is ready, the level is written, only the special sections are re-rendered,
            // and the first ready ad is shown. Otherwise, with progress true, the level is written
            // first and the screen re-renders after the interstitial wait; with progress false,
            // writing waits for onAdCompleted.
            if (isAnyAdUnlocked()) {
                unlockRunnable.run();
                renderSections(resultJson, true);
                checkAdsAndUnlock();
            } else {
                if (progress) unlockRunnable.run();
                showAdThenRun(() -> onAdCompleted(progress, unlockRunnable));
            }
        } catch (Exception ignored) {
            hideLoading();
        }

        // The event name has the target level appended, so each level logs as a separate event.
        AnalyticsUtils.logStringEvent(StringDecoder.decode("", "") + toLevel, StringDecoder.decode("", ""), businessType.getCode(), StringDecoder.decode("", ""), key, StringDecoder.decode("", ""), sourceTag);
    }

    private void retryUnlock(String key, @NonNull JSONObject subObj, @TargetLevel int toLevel, boolean progress) {
        unlock(key, subObj, toLevel, progress);
    }

    /**
     * alreadyUnlocked is true when unlock already wrote the level, so it isn't written twice. The
     * re-render runs in both cases.
     */
    private void onAdCompleted(boolean alreadyUnlocked, Runnable unlockRunnable) {
        if (!alreadyUnlocked) {
            unlockRunnable.run();
        }
        renderSections(resultJson, true);
    }

    /**
     * Updates the record's modified time and result string along with the level, so
     * onSaveInstanceState carries the new level. A JSONException leaves the record unchanged.
     */
    private void saveUnlockLevel(@NonNull JSONObject subObj, @TargetLevel int toLevel) {
        try {
            subObj.putOpt(KEY_ACCESS_LEVEL, toLevel);
            record.setDateModified(System.currentTimeMillis());
            record.setResult(resultJson.toString());
        } catch (JSONException ignore) {
        }
    }

    /**
     * VIP users only get the loading indicator hidden. When the preload is ready, a rewarded ad is
     * shown at once. Otherwise the first ready source in a fixed order wins: the loading indicator
     * is shown and that source's show method runs after 1500 ms. If no source is ready, loading is
     * hidden.
     */
    private void checkAdsAndUnlock() {
        if (AppSettings.hasVip(this)) {
            hideLoading();
            return;
        }
        if (AdManager.isPreloadReady()) {
            AdHelper.showRewardedAd(this, sourceTag);
            hideLoading();
            return;
        }
        if (AdInterstitialManager.getInstance().isAdReady()) {
            if (!isLoadingShown()) {
                showLoading();
            }
            ThreadUtils.runDelayed(this::showFullscreenAd, 1500);
        } else if (isRewardEnabled && RewardedAdManager.getInstance().isReady()) {
            if (!isLoadingShown()) {
                showLoading();
            }
            ThreadUtils.runDelayed(this::showRewardedVideo, 1500);
        } else if (isInterstitialEnabled && RewardedInterstitialManager.getInstance().isLoaded()) {
            if (!isLoadingShown()) {
                showLoading();
            }
            ThreadUtils.runDelayed(this::showAppOpenAdNow, 1500);
        } else if (InterstitialAdManager.getInstance().hasLoadedAd()) {
            if (!isLoadingShown()) {
                showLoading();
            }
            ThreadUtils.runDelayed(this::showBannerAd, 1500);
        } else if (isRewardEnabled && RewardedAdLoader.getInstance().isAdReady()) {
            if (!isLoadingShown()) {
                showLoading();
            }
            ThreadUtils.runDelayed(this::showSplashAdNow, 1500);
        } else if (isInterstitialEnabled && RewardedInterstitialAdManager.getInstance().isReady()) {
            if (!isLoadingShown()) {
                showLoading();
            }
            ThreadUtils.runDelayed(this::showRewardedInterstitial, 1500);
        } else if (InterstitialAdManager2.getInstance().isReady())  {
            if (!isLoadingShown()) {
                showLoading();
            }
            ThreadUtils.runDelayed(this::showInterstitialAd, 1500);
        } else {
            hideLoading();
        }
    }

    /**
     * The first render is a full render. For MAGIC_FILL, an extra locked card with a pulsing
     * generate button is then added.
     */
    private void setupViews() {
        binding.backButton.setOnClickListener(this::onBackClick);
        binding.mainButton.setOnClickListener(this::openMain);
        binding.changeOriginButton.setOnClickListener(this::openPurchase);


        renderSections(resultJson, false);

        if (businessType == SkinToneGroup.MAGIC_FILL) {
            // The card is inflated straight into imageEditorButton with attachToParent set to
            // true.
            LayoutResultOtherLockedMagicFillBinding lockedBinding = LayoutResultOtherLockedMagicFillBinding.inflate(getLayoutInflater(), binding.imageEditorButton, true);
            lockedBinding.generateButton.setOnClickListener(this::openMagicFill);

            int screenWidth = DisplayUtils.getScreenWidth(this);
            int paddingPx = DisplayUtils.dpToPx(this, 32 * 2);
            int availableWidth = screenWidth - paddingPx;
            int extraPx = DisplayUtils.dpToPx(this, 24);
            // Peak value is 1 plus the ratio of 24 dp to the available width. Example: a 1080 px
            // screen at density 3 leaves 1080 − 192 = 888 px, and 72 / 888 + 1 ≈ 1.081.
            float peakFactor = extraPx / (float) availableWidth + 1f;

            ObjectAnimator firstAnimator = ObjectAnimator.ofFloat(lockedBinding.generateButton, StringDecoder.decode("", ""), 1f, peakFactor, 1f);
            // Each animator runs 1 to peak to 1 over 600 ms and repeats forever. They play
            // together in one set, so both properties move in step until onDestroy cancels the
            // set.
            firstAnimator.setRepeatCount(ValueAnimator.INFINITE);
            firstAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            firstAnimator.setDuration(600);

            ObjectAnimator secondAnimator = ObjectAnimator.ofFloat(lockedBinding.generateButton, StringDecoder.decode("", ""), 1f, peakFactor, 1f);
            secondAnimator.setRepeatCount(ValueAnimator.INFINITE);
            secondAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            secondAnimator.setDuration(600);

            // 组合动画
            pulseAnimator = new AnimatorSet();
            pulseAnimator.playTogether(firstAnimator, secondAnimator);
            pulseAnimator.start();

            boolean targetSpe = RemoteConfigManager.getInstance().containsBusinessTypeA(businessType.getCode());
            // For business types in remote-config set A, only the special sections container stays
            // visible; the other three containers are hidden.
            if (targetSpe) {
                binding.business.setVisibility(View.VISIBLE);
                binding.imgToImgButton.setVisibility(View.GONE);
                binding.makeVideoButton.setVisibility(View.GONE);
                binding.customButton.setVisibility(View.GONE);
            }

        }
    }

    /**
     * The special container is always cleared. The other three are cleared only on a full render,
     * so the unlock re-render rebuilds special sections without duplicating the rest.
     */
    private void renderSections(@NonNull JSONObject jsonObject, boolean specialOnly) {
        binding.business.removeAllViews();
        if (!specialOnly) {
            binding.imgToImgButton.removeAllViews();
            binding.customButton.removeAllViews();
            binding.makeVideoButton.removeAllViews();
        }
        // Keys are sorted by the business type's section order and not by JSON order, so the
        // layout order is stable.
        ArrayList<String> tmpList = sortKeys(jsonObject.keys());
        for (String key : tmpList) {
            if (Objects.equals(key, KEY_HIDDEN)) {
                continue;
            }
            if (Objects.equals(key, KEY_INTRODUCTION)) {
                if (specialOnly) {
                    continue;
                }
                // A value under this key that is not an object is ignored.
                JSONObject introductionObj = jsonObject.optJSONObject(key);
                if (null != introductionObj) {
                    addIntroduction(introductionObj);
                }
                continue;
            }
            if (Objects.equals(key, KEY_LISTS)) {
                if (specialOnly) {
                    continue;
                }
                JSONObject listObj = jsonObject.optJSONObject(key);
                if (null != listObj) {
                    addLists(listObj);
                }
                continue;
            }
            if (Objects.equals(key, KEY_META_A) || Objects.equals(key, KEY_META_B)) {
                continue;
            }
            // Any other key whose value is an object becomes a special section in
            // binding.business. Non-object values under such keys are not rendered.
            JSONObject subsObj = jsonObject.optJSONObject(key);
            if (subsObj != null) {
                int accessLevel = subsObj.optInt(KEY_ACCESS_LEVEL, LEVEL_NONE);
                if (accessLevel == LEVEL_PARTIAL || accessLevel == LEVEL_FULL || !shouldSkipSection(key, subsObj, binding.business)) {
                    addSpecialSection(key, subsObj, binding.business);
                }
            }
        }
    }

    /**
     * Copies the iterator into a list and sorts it with the current business type's order. Nested
     * objects are sorted with this same top-level list.
     */
    private ArrayList<String> sortKeys(Iterator<String> keyIterator) {
        ArrayList<String> keys = new ArrayList<>();
        while (keyIterator.hasNext()) {
            keys.add(keyIterator.next());
        }
        ArrayList<String> tmpSort = getSectionOrder(businessType.getCode());
        keys.sort((key1, key2) -> compareByListOrder(tmpSort, key1, key2));

        return keys;
    }

    /**
     * Example with list [a, b] and keys d, b, c, a: a gets 0, b gets 1, and c and d both get 2, so
     * they fall back to alphabetical order. The result is a, b, c, d. An empty list sorts every
     * key alphabetically.
     */
    private static int compareByListOrder(List<String> list, String key1, String key2) {
        int index1 = list.indexOf(key1);
        int index2 = list.indexOf(key2);
        // 如果元素不在列表中，将其视为列表末尾
        index1 = index1 == -1 ? list.size() : index1;
        index2 = index2 == -1 ? list.size() : index2;
        int result = index1 - index2;
        // 如果两个元素都不在列表中或在列表中的相同位置，按字典顺序排序
        if (result == 0) {
            return key1.compareTo(key2);
        }
        return result;
    }

    // 判断是否跳过某个sub区域
    private boolean shouldSkipSection(String key, @NonNull JSONObject subsObj, @NonNull ViewGroup parent) {
        return false;
    }

    /**
     * Collects the non-empty values as label/value pairs. optString also turns nested values into
     * their string form. Two fixed keys are skipped, and nothing is added when every value is
     * empty.
     */
    private void addIntroduction(@NonNull JSONObject jsonObject) {
        List<Pair<String, String>> allProperties = new ArrayList<>();

        // 收集所有非空属性
        ArrayList<String> tmpList = sortKeys(jsonObject.keys());
        for (String key : tmpList) {
            // 跳过不需要的属性
            if (Objects.equals(key, StringDecoder.decode("", "")) || Objects.equals(key, StringDecoder.decode("", ""))) {
                continue;
            }

            String value = jsonObject.optString(key);
            if (!TextUtils.isEmpty(value)) {
                allProperties.add(new Pair<>(keyToLabel(key), value));
            }
        }

        // 如果没有属性可显示，直接返回
        if (allProperties.isEmpty()) return;

        // 添加 pairs 区块
        addPairsSection(binding.imgToImgButton, getString(R.string.introduction), allProperties);
    }

    private void addPairsSection(@NonNull ViewGroup parent, @NonNull String title, @NonNull List<Pair<String, String>> pairs) {
        LayoutResultPairsBinding pairsBinding = LayoutResultPairsBinding.inflate(getLayoutInflater(), parent, true);
        pairsBinding.title.setText(title);
        for (Pair<String, String> pair : pairs) {
            LayoutResultPairsItemBinding itemBinding = LayoutResultPairsItemBinding.inflate(getLayoutInflater(), pairsBinding.container, true);
            itemBinding.key.setText(pair.first);
            itemBinding.value.setText(pair.second);
        }
    }

    /**
     * Array values become a list section in customButton, with empty items dropped and an
     * all-empty array skipped. String values become a text section in makeVideoButton. Other value
     * types are ignored.
     */
    private void addLists(@NonNull JSONObject jsonObject) {
        ArrayList<String> tmpList = sortKeys(jsonObject.keys());
        for (String key : tmpList) {
            Object value = jsonObject.opt(key);
            if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                if (array.length() > 0) {
                    ArrayList<String> items = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        String item = array.optString(i);
                        if (!TextUtils.isEmpty(item)) {
                            items.add(item);
                        }
                    }
                    if (!items.isEmpty()) {
                        addListSection(binding.customButton, keyToLabel(key), items);
                    }
                }
            } else if (value instanceof String) {
                String text = (String) value;
                if (!TextUtils.isEmpty(text)) {
                    addTextSection(binding.makeVideoButton, keyToLabel(key), text);
                }
            }
        }
    }

    private void addListSection(@NonNull ViewGroup parent, @NonNull String title, @NonNull List<String> items) {
        LayoutResultListBinding listBinding = LayoutResultListBinding.inflate(getLayoutInflater(), parent, true);
        listBinding.title.setText(title);
        for (String text : items) {
            LayoutResultListItemBinding itemBinding = LayoutResultListItemBinding.inflate(getLayoutInflater(), listBinding.listContainer, true);
            itemBinding.text.setText(text);
        }
    }

    private void addTextSection(@NonNull ViewGroup parent, @NonNull String title, @NonNull String text) {
        LayoutResultTextBinding textBinding = LayoutResultTextBinding.inflate(getLayoutInflater(), parent, true);
        textBinding.tvTitle.setText(title);
        textBinding.tvText.setText(text);
    }

    private void addObjectSection(String key, @NonNull JSONObject jsonObject, @NonNull ViewGroup parent) {
    }

    /**
     * Inflates the section into the parent and fills its container from the object's keys. When
     * handleCharmIndex is true, only the charm index child is shown and the locked-overlay sizing
     * is skipped.
     */
    private void addSpecialSection(String key, @NonNull JSONObject jsonObject, @NonNull ViewGroup parent) {
        LayoutResultSpecialBinding sectionBinding = LayoutResultSpecialBinding.inflate(getLayoutInflater(), parent, true);
        sectionBinding.title.setText(keyToLabel(key));
        // 检查是否需要特殊处理 CharmIndex
        boolean handleCharmIndex = Objects.equals(key, KEY_SPECIAL_CHARM)
                && businessType == SkinToneGroup.MAGIC_FILL
                && RemoteConfigManager.getInstance().containsBusinessTypeA(businessType.getCode());

        // 在检查循环外定义变量
        ViewGroup containerView = sectionBinding.container;

        ArrayList<String> tmpList = sortKeys(jsonObject.keys());
        // 遍历对象中的所有键
        for (String objKey : tmpList) {
            // 特殊处理CharmIndex字段
            if (Objects.equals(objKey, KEY_ACCESS_LEVEL) || (handleCharmIndex && !Objects.equals(objKey, KEY_CHARM_INDEX))) {
                continue;
            }

            Object value = jsonObject.opt(objKey);
            if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                ArrayList<String> items = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    String item = array.optString(i);
                    if (!TextUtils.isEmpty(item)) {
                        items.add(item);
                    }
                }
                if (!items.isEmpty()) {
                    addSpecialListSection(containerView, keyToLabel(objKey), items);
                }
            } else if (value instanceof JSONObject) {
                JSONObject subJson = (JSONObject) value;
                // The charm index card is inserted at index 0, so it sits above the other children
                // whatever the sort order.
                if (Objects.equals(key, KEY_SPECIAL_CHARM) && Objects.equals(objKey, KEY_CHARM_INDEX)) {
                    String charmValue = subJson.optString(StringDecoder.decode("", ""));
                    String charmLevel = subJson.optString(StringDecoder.decode("", ""));
                    String charmBeats = subJson.optString(StringDecoder.decode("", ""));

                    // 特殊处理逻辑
                    LayoutResultSpecialCharmIndexBinding specialBinding = LayoutResultSpecialCharmIndexBinding.inflate(getLayoutInflater(), containerView, false);
                    containerView.addView(specialBinding.getRoot(), 0);

                    // 解析 charmValue 为整数
                    int valueInt = parseScore(charmValue);

                    // Background bands: 85 gives high, 70 gives medium, and 59 gives low. The
                    // score comes from parseScore, so unparseable text usually lands in low.
                    if (valueInt >= 80) {
                        specialBinding.frame.setBackgroundResource(R.drawable.result_charm_level_high);
                    } else if (valueInt >= 60) {
                        specialBinding.frame.setBackgroundResource(R.drawable.result_charm_level_medium);
                    } else {
                        specialBinding.frame.setBackgroundResource(R.drawable.result_charm_level_low);
                    }

                    // The card replaces the section title, so the title is hidden.
                    sectionBinding.title.setVisibility(View.GONE);
                    // Loads the record's first picture with Glide, if any picture exists.
                    if (null != record.getPics() && !record.getPics().isEmpty()) {
                        Glide.with(this).load(record.getPics().get(0)).into(specialBinding.image);
                    }
                    TextViewUtils.setText(specialBinding.value, charmValue);
                    specialBinding.level.setText(charmLevel);
                    specialBinding.beats.setText(charmBeats);
                } else {
                    addObjectSection(objKey, subJson, sectionBinding.subsContainer);
                }
            } else if (value instanceof String) {
                String text = (String) value;
                if (!TextUtils.isEmpty(text)) {
                    addSpecialTextSection(containerView, keyToLabel(objKey), text);
                }
            } else if (value instanceof Number) {
                String text = String.valueOf(value);
                if (!TextUtils.isEmpty(text)) {
                    addSpecialTextSection(containerView, keyToLabel(objKey), text);
                }
            }
        }
        // The half-locked overlay is sized only outside charm-index mode.
        if (!handleCharmIndex) {
            adjustLockedHalfHeight(key, jsonObject, containerView, sectionBinding.layoutLockedHalf);
        }
    }


    /**
     * "87" gives 87, and "87.6" is rounded to 88. Otherwise the smallest digit present is
     * returned, not the first one: "93%" gives 3. An empty string, which is what optString returns
     * for a missing key, fails both parses and gives 0.
     */
    private int parseScore(String scoreStr) {
        try {
            // 直接解析整数
            return Integer.parseInt(scoreStr);
        } catch (NumberFormatException e) {
            // 尝试解析浮点数并四舍五入
            try {
                float floatValue = Float.parseFloat(scoreStr);
                return Math.round(floatValue);
            } catch (NumberFormatException ex) {
                // 失败时尝试提取数字
                for (int i = 0; i < 10; i++) {
                    if (scoreStr.contains(String.valueOf(i))) {
                        return i;
                    }
                }
                // 最终回退到默认值
                return 0;
            }
        }
    }

    /**
     * Inflates one list block and adds one row per item to it.
     */
    private void addSpecialListSection(@NonNull ViewGroup parent, @NonNull String title, @NonNull List<String> items) {
        LayoutResultSpecialListBinding listBinding = LayoutResultSpecialListBinding.inflate(getLayoutInflater(), parent, true);
        listBinding.title.setText(title);
        for (String text : items) {
            LayoutResultSpecialListItemBinding itemBinding = LayoutResultSpecialListItemBinding.inflate(getLayoutInflater(), listBinding.container, true);
            itemBinding.tvText.setText(text);
        }
    }

    private void addSpecialTextSection(@NonNull ViewGroup parent, @NonNull String title, @NonNull String text) {
        LayoutResultSpecialTextBinding textBinding = LayoutResultSpecialTextBinding.inflate(getLayoutInflater(), parent, true);
        textBinding.tvTitle.setText(title);
        textBinding.tvText.setText(text);
    }

    @NonNull
    private String keyToLabel(String key) {
        // First looks for a string resource whose name is a fixed prefix plus the key.
        // getIdentifier returns 0 when none exists, and only then is the label derived from the
        // key.
        int localResId = getResources().getIdentifier(StringDecoder.decode("", "") + key, StringDecoder.decode("", ""), getPackageName());
        if (localResId != 0) {
            return getString(localResId);
        }
        // Keys with one fixed suffix get an empty label. Keys with one fixed prefix lose their
        // first eight characters.
        if (key.endsWith(StringDecoder.decode("", ""))) {
            return "";
        }
        if (key.startsWith(StringDecoder.decode("", ""))) {
            key = key.substring(8);
        }
        // The key is split on a separator, and each non-empty part has its first character
        // upper-cased. The parts are joined with single spaces.
        String[] parts = key.split(StringDecoder.decode("", ""));
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (TextUtils.isEmpty(parts[i])) {
                continue;
            }
            String prefix = parts[i].charAt(0) + "";
            if (result.length() > 0) {
                result.append(" ");
            }
            result.append(parts[i].replaceFirst(prefix, prefix.toUpperCase()));
        }
        return result.toString();
    }

    private String formatValue(String value) {
        try {
            int intValue = Integer.parseInt(value);
            return String.format(Locale.ENGLISH, StringDecoder.decode("", ""), intValue);
        } catch (NumberFormatException ignored) {
        }
        return value;
    }

    // ========== 点击事件处理 ==========
    private void onBackClick(View v) {
        onBackPressed();
    }

    private void openMain(View v) {
        MainActivity.startFromSource(this);
    }

    private void openPurchase(View v) {
        BillingManager.openCreditsActivity(this, BillingUtm.obtain(this, sourceTag, businessType.getCode()));
    }

    private void openMagicFill(View v) {
        // Opens the magic fill upload with the first picture URL. Nothing happens if there are no
        // pictures or the first URL is empty.
        List<String> picUrls = record.getPics();
        if (null != picUrls && !picUrls.isEmpty()) {
            String url = picUrls.get(0);
            if (!TextUtils.isEmpty(url)) {
                MagicFillUploadActivity.startWithDefaultStyle(this, url);
            }
        }
    }

    private void updateCreditVisibility(Integer creditNum) {
        // The observed value is the VIP-type live data. The button is shown for any value other
        // than 0.
        binding.changeOriginButton.setVisibility(creditNum != 0 ? View.VISIBLE : View.GONE);
    }

    private void updateCredits(UserInfo userInfo) {
        if (userInfo != null) {
            // With no user info, the credit count shows 0.
            binding.changeOriginButton.setCreditNum(userInfo.getCreditNum());
        } else {
            binding.changeOriginButton.setCreditNum(0);
        }
    }


    /**
     * Each delayed loader below checks the activity state first, because it runs 500 to 1000 ms
     * after being posted.
     */
    private void showRewardAd() {
        if (isFinishing() || isDestroyed()) return;
        RewardedInterstitialManager.getInstance().preload();
    }

    private void loadNativeAd() {
        if (isFinishing() || isDestroyed()) return;
        InterstitialAdManager.getInstance().loadAd();
    }

    private void loadAppOpenAd() {
        if (isFinishing() || isDestroyed()) return;
        RewardedInterstitialAdManager.getInstance().loadAd();
    }

    private void loadSplashAd() {
        if (isFinishing() || isDestroyed()) return;
        RewardedAdLoader.getInstance().preload();
    }

    private void loadInterstitialAd() {
        if (isFinishing() || isDestroyed()) return;
        InterstitialAdManager2.getInstance().loadAd();
    }

    /**
     * VIP users, or a ready preload, run the runnable at once. Otherwise loading is shown, a
     * countdown starts, and the listeners on InterstitialAdManager2 are replaced before a load.
     * The runnable then runs when an interstitial loads or is dismissed, or when the countdown
     * completes or fails.
     */
    private void showAdThenRun(Runnable runnable) {
        if (AppSettings.hasVip(this) || AdManager.isPreloadReady()) {
            hideLoading();
            if (null != runnable) {
                runnable.run();
            }
            return;
        }
        if (!isLoadingShown()) {
            showLoading();
        }
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
        }
        // intervalRange(0, 30, 0, 500 ms) emits at 0, 500, …, 14500 ms, which is 30 ticks, and
        // then completes. Ticks are ignored; only completion or an error runs the runnable, on the
        // main thread.
        countdownDisposable = Observable.intervalRange(0, 30, 0, 500, TimeUnit.MILLISECONDS).compose(SchedulerTransformers.computationToMainTransformer()).doOnComplete(() -> onCountdownComplete(runnable)).subscribe(BusinessResultActivity::onCountdownTick, throwable -> onCountdownError(runnable, throwable));
        InterstitialAdManager2.getInstance().clearListeners();
        InterstitialAdManager2.getInstance().addListener(new InterstitialAdListenerAdapter() {
            @Override
            public void onInterstitialAdLoaded() {
                // Stops the countdown so it can't run the runnable a second time.
                // checkAdsAndUnlock then shows whichever source is ready first.
                if (isFinishing() || isDestroyed()) return;
                if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
                    countdownDisposable.dispose();
                }
                if (null != runnable) {
                    runnable.run();
                }
                checkAdsAndUnlock();
            }

            @Override
            public void onAdDismissed() {
                if (isFinishing() || isDestroyed()) return;
                if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
                    countdownDisposable.dispose();
                }
                if (null != runnable) {
                    runnable.run();
                }
                checkAdsAndUnlock();
            }
        });
        InterstitialAdManager2.getInstance().loadAd();

    }

    /**
     * Listeners are cleared and loading is hidden before the activity state check, so both happen
     * even while the activity is finishing.
     */
    private void onCountdownComplete(Runnable runnable) throws Exception {
        hideLoading();
        InterstitialAdManager2.getInstance().clearListeners();
        if (isFinishing() || isDestroyed()) return;
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
        }
        if (null != runnable) {
            runnable.run();
        }
    }

    private static void onCountdownTick(Long aLong) throws Exception {

    }

    private void onCountdownError(Runnable runnable, Throwable throwable) throws Exception {
        hideLoading();
        InterstitialAdManager2.getInstance().clearListeners();
        if (isFinishing() || isDestroyed()) return;
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
        }
        if (null != runnable) {
            runnable.run();
        }
    }

    /**
     * Runs 1500 ms after checkAdsAndUnlock, so it checks the activity state again before hiding
     * loading and showing AdInterstitialManager's ad.
     */
    private void showFullscreenAd() {
        if (isFinishing() || isDestroyed()) return;
        hideLoading();
        AdInterstitialManager.getInstance().showAd(this, sourceTag);
    }

    private void showRewardedVideo() {
        if (isFinishing() || isDestroyed()) return;
        hideLoading();
        RewardedAdManager.getInstance().showAd(this, sourceTag, null);
    }

    /**
     * Shows the RewardedInterstitialManager ad.
     */
    private void showAppOpenAdNow() {
        if (isFinishing() || isDestroyed()) return;
        hideLoading();
        RewardedInterstitialManager.getInstance().show(this, sourceTag);
    }

    /**
     * Shows the InterstitialAdManager ad.
     */
    private void showBannerAd() {
        if (isFinishing() || isDestroyed()) return;
        hideLoading();
        InterstitialAdManager.getInstance().showAd(this, sourceTag);
    }

    /**
     * Shows the RewardedAdLoader ad.
     */
    private void showSplashAdNow() {
        if (isFinishing() || isDestroyed()) return;
        hideLoading();
        RewardedAdLoader.getInstance().show(this, sourceTag, null);
    }
    private void showRewardedInterstitial() {
        if (isFinishing() || isDestroyed()) return;
        hideLoading();
        RewardedInterstitialAdManager.getInstance().showAd(this, sourceTag);
    }
    /**
     * Shows the InterstitialAdManager2 ad, the last source in checkAdsAndUnlock's order.
     */
    private void showInterstitialAd() {
        if (isFinishing() || isDestroyed()) return;
        hideLoading();
        InterstitialAdManager2.getInstance().show(this, sourceTag);
    }


    /**
     * Builds a fresh list on each call. STANDARD and MAGIC_FILL get fixed orders with the special
     * charm key, and then the charm index key, placed between other entries. Any other type gets
     * an empty list, so keys sort alphabetically.
     */
    public static ArrayList<String> getSectionOrder(String businessType) {
        ArrayList<String> sectionOrder = new ArrayList<>();

        SkinToneGroup group = SkinToneGroup.fromBusinessType(businessType);
        if (group == SkinToneGroup.STANDARD) {
            sectionOrder.addAll(Arrays.asList(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", "")));
            sectionOrder.addAll(Arrays.asList(KEY_SPECIAL_CHARM));
            sectionOrder.addAll(Arrays.asList(KEY_CHARM_INDEX, StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        } else if (group == SkinToneGroup.MAGIC_FILL) {
            sectionOrder.addAll(Arrays.asList(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", "")));
            sectionOrder.addAll(Arrays.asList(KEY_SPECIAL_CHARM));
            sectionOrder.addAll(Arrays.asList(KEY_CHARM_INDEX, StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        }
        return sectionOrder;
    }
}
