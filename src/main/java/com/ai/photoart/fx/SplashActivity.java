/*
 * Runs the launch screen: it shows a fading logo and a progress animation, starts many app
 * services, optionally waits for an interstitial or app-open ad, and then opens the right next
 * screen. onCreate starts the flow at once, or waits for a consent event first. startSplashFlow
 * either waits for an ad on a 500 ms interval timer or schedules navigateNext after the minimum
 * splash time. Ad callbacks set readyToProceed or show an app-open ad. navigateNext finishes the
 * progress bar over part of the Lottie duration, then routeToNextScreen logs timing and picks the
 * destination.
 */
package com.ai.photoart.fx;

import events.AppHolder;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.rx.SchedulerTransformers;

import com.ai.photoart.fx.ad.beans.AdStatus;
import com.ai.photoart.fx.beans.PhotoStyleRecommend;
import com.ai.photoart.fx.billing.BillingManager;
import com.ai.photoart.fx.billing.beans.BillingUtm;
import com.ai.photoart.fx.common.utils.AdHelper;
import com.ai.photoart.fx.common.utils.AnalyticsUtils;
import com.ai.photoart.fx.common.utils.DeepLinkHandler;
import com.ai.photoart.fx.common.utils.MediaFileUtils;
import com.ai.photoart.fx.common.utils.ThreadUtils;
import com.ai.photoart.fx.databinding.ActivitySplashBinding;
import com.ai.photoart.fx.repository.RemoteConfigManager;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.settings.GuideActivity;
import com.ai.photoart.fx.settings.IntroActivity;
import com.ai.photoart.fx.settings.LanguageSettingActivity;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.ai.photoart.fx.ui.photo.basic.PhotoStyleLoader;
import com.ai.photoart.fx.users.UserHelper;
import com.ai.photoart.fx.users.UserInfoLoader;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.generator.art.ai.R;
import com.vellaria.ad.manager.AdManager;
import com.vellaria.ad.manager.AdInterstitialManager;
import com.vellaria.ad.manager.AppOpenManager;
import com.vellaria.ad.manager.ConsentManager;
import com.vellaria.ad.manager.InterstitialAdListener;
import com.vellaria.ad.manager.InterstitialAdListenerAdapter;
import com.vellaria.ad.manager.InterstitialAdManager;
import com.vellaria.ad.manager.NativeAdSlot;
import com.vellaria.ad.util.AppLog;
import com.vellaria.ad.util.AppUpdateHelper;
import com.vellaria.ad.util.customuservalue.UserValueTracker;
import com.quametix.common.utils.DateUtils;
import com.quametix.common.utils.DeviceUtils;

import eventbus.RxEventBus;


import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class SplashActivity extends BaseActivity implements InterstitialAdListener {

    /**
     * Intent extra key for a pushed style recommendation, set by createPushIntent and read in
     * onCreate and routeToNextScreen.
     */
    private static final String EXTRA_RECOMMEND = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_RECOMMEND");

    /**
     * Intent extra key for a task id; its presence alone shortens minSplashMillis in onCreate.
     */
    private static final String EXTRA_TASK_ID = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_TASK_ID");

    private static final String EXTRA_CATEGORY_ID = AppSettings.key(StringDecoder.decode("", ""), "EXTRA_CATEGORY_ID");

    /**
     * Started on a background thread from onCreate. It clears unused media files, and its return
     * value is fixed at false.
     */
    private static boolean isDebugBuild() {
        MediaFileUtils.clearUnusedFiles();
        return false;
    }

    /**
     * Fires the user info request and ignores both result and error; onCreate schedules it with a
     * delay.
     */
    private static void syncUserInfo() {
        UserInfoLoader.getUserInfo().subscribe((userInfo, error) -> {
        });
    }

    private ActivitySplashBinding binding;
    private Disposable timerDisposable;
    private Disposable launchDisposable;
    private ValueAnimator progressAnimator;

    /**
     * Used only in onAdLoadFailed: with the defaults, a failure later than 20000 - 5000 = 15000 ms
     * after startTime proceeds without requesting an app-open ad.
     */
    private long maxWaitMillis = 5000L;
    /**
     * Sets both the progress animation length and the ad-wait tick count (20000 / 500 = 40 ticks).
     */
    private long adTimeoutMillis = 20000L;
    /**
     * Ticks below minSplashMillis / 500 are ignored. The default gives 6 ticks (3 s); a task
     * intent lowers it to 500 ms, which gives 1 tick.
     */
    private long minSplashMillis = 3000L;
    private final int progressMax = 1000;

    /**
     * -1 means the ad-wait path never started; it is set only when startSplashFlow begins waiting
     * for an interstitial.
     */
    private long startTime = -1L;
    /**
     * -1 until the first interstitial load result after startTime; the difference between the two
     * gives the wait reported in analytics.
     */
    private long adEndTime = -1L;
    private boolean isInterstitialShown = false;
    /**
     * Set by ad callbacks; the next interval tick at or after the minimum time calls navigateNext
     * when it is true.
     */
    private boolean readyToProceed = false;
    /**
     * Passed to AdStatus.obtainBySplash so the next screen knows whether an app-open ad loaded
     * here.
     */
    private boolean adLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySplashBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Task intents use a shorter minimum splash time
        if (getIntent().hasExtra(EXTRA_TASK_ID)) {
            minSplashMillis = 500L;
        }

        setupInsetsListener();
        fadeInLogo();

        // The bar only shows progress, so it is kept from taking input.
        binding.progressBar.setEnabled(false);

        try {
            int callCount = AppSettings.ThrottlePrefs.getCount(this);
            String currentDate = DateUtils.now();
            // The last time is saved only once: when the stored count is zero and no time has been
            // stored yet.
            if (callCount == 0) {
                if (AppSettings.ThrottlePrefs.getLastTime(this) == 0L) {
                    AppSettings.ThrottlePrefs.saveLastTime(this);
                }
            }
            // The call count is logged plus one because it is incremented right after.
            AnalyticsUtils.logRootStatus(StringDecoder.decode("", ""), callCount + 1, currentDate, DeviceUtils.hasMarkerTagOrFiles());
            AppSettings.ThrottlePrefs.incrementCount(this);

            InterstitialAdManager.getInstance().blockShowing(-1000L);

            // Wait for the consent result before starting the splash flow
            if (AdManager.isSplashEnabled() && !ConsentManager.getInstance().hasStoredConsent(this)) {
                // Shows the loading text without a percentage while the flow waits for consent.
                binding.tvLoading.setText(String.format(Locale.getDefault(), StringDecoder.decode("", ""), getString(R.string.image_upload_loading)));
                // The subscription is made before the consent request, so an event posted while
                // the request runs is still received.
                launchDisposable = RxEventBus.getInstance()
                        .toObservable(AppHolder.class)
                        .compose(SchedulerTransformers.computationToMainTransformer())
                        .subscribe(this::onLaunchEventReceived);
                ConsentManager.getInstance().requestConsentUpdate(this);
            } else {
                startSplashFlow();
            }

            // The install referrer is only queried while this 72-hour check passes.
            if (AppSettings.ThrottlePrefs.isWithinHours(this, 72)) {
                registerInstallReferrer();
            }

            // On first run the native language slot is preloaded; otherwise intro and home native
            // slots load only when a guide will be shown.
            if (AppSettings.isFirstRun(this)) {
                NativeAdSlot.setCurrentActivity(this);
                if (AppSettings.shouldShowAd(this)) {
                    NativeAdSlot.getInstance(getString(R.string.slot_native_language), StringPicker.getEighthOptionLabel(this))
                            .reloadNow();
                }
            } else if (
                    getIntent().getParcelableExtra(EXTRA_RECOMMEND) == null &&
                            !AppSettings.isGuideSeen(this) &&
                            !IntroCatalog.createAiVideoStyles(this).isEmpty()
                            && AppSettings.ThrottlePrefs.isWithinHours(this, 4)
            ) {
                NativeAdSlot.getInstance(getString(R.string.slot_native_intro), StringPicker.getSeventhOptionLabel(this))
                        .loadNow(false);
                // The home slot loads one second later; showNativeHomeAd skips it if the activity
                // is gone by then.
                ThreadUtils.postDelayed(this::showNativeHomeAd, 1000L);
            }

            AppUpdateHelper.getInstance().checkForUpdate(this);

            ThreadUtils.runInBackground(SplashActivity::isDebugBuild);
            DeepLinkHandler.handleActivityIntent(this);

            PhotoStyleLoader.getInstance().register();
            PhotoStyleLoader.getInstance().refresh();

            BillingManager.getInstance().reinitBillingClient(this);
            // With a stored token the user info sync runs at once; without one it waits 500 ms.
            ThreadUtils.postDelayed(SplashActivity::syncUserInfo, UserHelper.hasToken(this) ? 0L : 500L);
            RemoteConfigManager.getInstance().fetchRemoteConfig();
            // Main screen's default flag is true only when the stored paywall state is 0.
            MainActivity.sDefaultEnabled = AppSettings.getPaywallState(this) == 0;
            AppSettings.getInstance().startCountdown(this);

            UserValueTracker.trackUserValue(this, AppSettings.ThrottlePrefs.getLastTime(this));
        } catch (Exception e) {
            // Any failure during setup skips the rest and leaves the splash at once, logging the
            // exception message.
            e.printStackTrace();
            routeToNextScreen();
            AnalyticsUtils.logStringEvent(
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    e.getMessage())
            ;
        }
    }

    /**
     * Only called when the 72-hour check in onCreate passes.
     */
    private void registerInstallReferrer() {
        // Built from the application context rather than this activity, so the connection does not
        // hold the splash screen.
        InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(App.context())
                .build();

        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                try {
                    if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                        ReferrerDetails response = referrerClient.getInstallReferrer();
                        String res = response.getInstallReferrer();
                        AppLog.printDebug(StringDecoder.decode("", "") + res);
                        AnalyticsUtils.logInstallRef(res);
                    }

                    // The connection is ended whatever the response code, unless reading the
                    // referrer threw first.
                    referrerClient.endConnection();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }

    /**
     * Runs either straight from onCreate or after the consent event. The null check lets a second
     * call reuse the existing animator.
     */
    private void startSplashFlow() {
        try {
            String adScreenId = StringDecoder.decode("", "");
            String adSlotId = StringDecoder.decode("", "");
            binding.progressBar.setMax(progressMax);

            if (progressAnimator == null) {
                // Animates 0 to 1000 over adTimeoutMillis (20 s by default); updateProgressLabel
                // mirrors each value onto the bar and text.
                progressAnimator = ValueAnimator.ofInt(0, progressMax);
                progressAnimator.setDuration(adTimeoutMillis);
                progressAnimator.addUpdateListener(this::updateProgressLabel);
            }
            progressAnimator.start();

            AdHelper.initAdSlots(this);

            // Non-VIP users without a ready interstitial wait for one to load
            if (AppSettings.getVipTypeCached(this, true) == 0
                    && !AdInterstitialManager.getInstance().isAdReady()
                    && AppSettings.shouldShowAd(this)) {

                // The listener is added before loading, so a fast load result is not missed;
                // navigateNext and onDestroy remove it.
                AdInterstitialManager.getInstance().addListener(this);
                AdInterstitialManager.getInstance().loadAdWithRetry();

                startTime = System.currentTimeMillis();
                // Emits values 0 to 39 every 500 ms starting at once, about 19.5 s in all. If no
                // callback navigates earlier, completion calls navigateNext.
                timerDisposable = Observable
                        .intervalRange(
                                0,
                                adTimeoutMillis / 500,
                                0,
                                500,
                                TimeUnit.MILLISECONDS
                        )
                        .compose(SchedulerTransformers.computationToMainTransformer())
                        .doOnComplete(this::navigateNext)
                        .subscribe(this::onIntervalTick, this::onIntervalError);
            } else {
                // With no ad to wait for, the splash just stays for the minimum time.
                ThreadUtils.postDelayed(this::navigateNext, minSplashMillis);
            }
        } catch (Exception e) {
            e.printStackTrace();
            routeToNextScreen();
            AnalyticsUtils.logStringEvent(
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    e.getMessage())
            ;
        }
    }

    /**
     * Pads the content by the combined system bar and cutout insets and returns them unconsumed,
     * so child views still receive them.
     */
    private WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets statusInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        binding.contentContainer.setPadding(statusInsets.left, statusInsets.top, statusInsets.right, statusInsets.bottom);
        return insets;
    }

    /**
     * The logo starts invisible and is fully opaque 500 ms after creation: a 250 ms delay, then a
     * 250 ms fade.
     */
    private void fadeInLogo() {
        int fadeDuration = 250;
        int startDelay = fadeDuration;
        binding.ivLogo.setAlpha(0f);
        ViewCompat.animate(binding.ivLogo).alpha(1f).setDuration(fadeDuration).setStartDelay(startDelay).start();
    }

    private void setupInsetsListener() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), this::applyWindowInsets);
    }

    /**
     * The value is the tick index, not a time. With a 3000 ms minimum, ticks 0 to 5 return early,
     * so an ad loaded at 1.2 s still waits until tick 6 at 3 s.
     */
    private void onIntervalTick(Long currentTimeMillis) throws Exception {
        if (currentTimeMillis < minSplashMillis / 500L) {
            return;
        }

        if (readyToProceed) {
            navigateNext();
        }
    }

    /**
     * A timer failure leaves the splash at once and logs the error message.
     */
    private void onIntervalError(Throwable throwable) throws Exception {
        routeToNextScreen();
        AnalyticsUtils.logStringEvent(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                throwable.getMessage())
        ;
    }

    /**
     * Reads the value from the field rather than the parameter. The guard covers calls after
     * onDestroy nulls the animator.
     */
    private void updateProgressLabel(ValueAnimator valueAnimator) {
        if (binding == null || progressAnimator == null) {
            return;
        }

        int value = (int) progressAnimator.getAnimatedValue();
        binding.progressBar.setProgress(value);

        // Integer percentage: a value of 500 of 1000 gives 500 * 100 / 1000 = 50.
        binding.tvLoading.setText(String.format(Locale.getDefault(), StringDecoder.decode("", ""), getString(R.string.image_upload_loading), value * 100 / progressMax));
    }

    /**
     * Attached to the short finishing animator created in navigateNext; it formats the bar and
     * text the same way.
     */
    private void updateProgressText(ValueAnimator valueAnimator) {
        if (binding == null || progressAnimator == null) {
            return;
        }

        int value = (int) progressAnimator.getAnimatedValue();
        binding.progressBar.setProgress(value);

        binding.tvLoading.setText(String.format(Locale.getDefault(), StringDecoder.decode("", ""), getString(R.string.image_upload_loading), value * 100 / progressMax));
    }

    /**
     * May run from the interval completion, a tick, or app-open ad callbacks. It disposes the wait
     * timer first so ticks cannot call it again.
     */
    private void navigateNext() {
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
        // clean up
        AppOpenManager.getInstance().removeListener(adListener);
        AdInterstitialManager.getInstance().removeListener(this);

        // After onDestroy the animator is null, so the activity just finishes without routing.
        if (binding == null || progressAnimator == null) {
            finish();
            return;
        }

        int[] currentAndMax = new int[]{
                (int) progressAnimator.getAnimatedValue(),
                progressMax
        };
        // Listeners are removed before cancelling so the old animator's updates stop touching the
        // bar.
        progressAnimator.removeAllListeners();
        progressAnimator.removeAllUpdateListeners();
        progressAnimator.cancel();

        // Continues from the current value up to 1000, so the bar fills smoothly rather than
        // jumping.
        progressAnimator = ValueAnimator.ofInt(currentAndMax);
        progressAnimator.addUpdateListener(this::updateProgressText);

        long duration = binding.lottieLoading.getDuration();
        float progress = binding.lottieLoading.getProgress();
        float scale = 1.0f;
        // Remaining share of the animation, reduced by thirds until it is short enough
        while ((scale -= progress) > 0.44444445f) {
            progress = 0.33333334f;
        }
        duration = (long) (duration * scale);

        progressAnimator.setDuration(duration);
        progressAnimator.start();
        // routeToNextScreen runs only once this finishing time has passed.
        timerDisposable = Observable.timer(duration, TimeUnit.MILLISECONDS)
                .compose(SchedulerTransformers.computationToMainTransformer())
                .subscribe(this::onTimerTick, this::onTimerError);
    }

    /**
     * The Lottie animation is stopped before leaving so it does not keep running while the
     * activity finishes.
     */
    private void onTimerTick(Long i) throws Exception {
        binding.lottieLoading.cancelAnimation();
        routeToNextScreen();
    }

    private void onTimerError(Throwable throwable) throws Exception {
        routeToNextScreen();
        AnalyticsUtils.logStringEvent(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                throwable.getMessage())
        ;
    }

    /**
     * The flow is started before disposing, and disposing stops later events from starting it
     * again.
     */
    private void onLaunchEventReceived(AppHolder appHolder) throws Exception {
        startSplashFlow();
        if (launchDisposable != null && !launchDisposable.isDisposed()) {
            launchDisposable.dispose();
        }
    }

    private void showNativeHomeAd() {
        if (binding == null || isFinishing() || isDestroyed()) {
            return;
        }

        NativeAdSlot.getInstance(getString(R.string.slot_native_home), StringPicker.getSixthOptionLabel(this))
                .loadNow(false);
    }

    /**
     * Logs how the ad wait ended, then starts the next screen and finishes. The first branch
     * covers no ad wait, the second a wait with no load result.
     */
    private void routeToNextScreen() {
        if (startTime == -1L) {
            String duration = StringDecoder.decode("", "");
            AnalyticsUtils.logEventValue(
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    duration);
        } else {
            if (adEndTime == -1L) {
                String duration = StringDecoder.decode("", "");
                AnalyticsUtils.logEventValue(
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        duration);
            } else {
                {
                    String duration = isInterstitialShown ? StringDecoder.decode("", "") : StringDecoder.decode("", "");
                    AnalyticsUtils.logEventValue(
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            duration);
                }
                {
                    String duration = isInterstitialShown ? StringDecoder.decode("", "") : StringDecoder.decode("", "");
                    // Wait rounded up to whole seconds: 4200 ms gives 5. Values over 30 are
                    // replaced by a fixed label.
                    int adSeconds = (int) Math.ceil((adEndTime - startTime) / 1000.0f);
                    AnalyticsUtils.logEventValue(
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            duration + (adSeconds > 30 ? StringDecoder.decode("", "") : String.valueOf(adSeconds)));
                }
            }
        }

        AdStatus status = AdStatus.obtainBySplash(adLoaded);
        // First run goes to language settings, main or intro. Later launches favour a pushed
        // recommendation, then a task, then main or the guide.
        if (AppSettings.isFirstRun(this)) {
            if (RemoteConfigManager.getInstance().isLanguageOnFirstRun()) {
                LanguageSettingActivity.startFromIntro(this, status);
            } else if (IntroCatalog.createDefaultIntroItems(this).isEmpty()
                    || DeepLinkHandler.getInstance().getStyleRecommend() != null) {
                // First-run state is cleared here only on this branch, where intro is skipped.
                AppSettings.clearFirstRun(this);
                MainActivity.startWithAd(this, status);

                if (RemoteConfigManager.getInstance().isInterstitialEnabled()) {
                    BillingManager.openIntroActivity(this, BillingUtm.obtain(this, StringDecoder.decode("", "")));
                }
            } else {
                IntroActivity.start(this, status);
            }
        } else {
            PhotoStyleRecommend styleRecommend = getIntent().getParcelableExtra(EXTRA_RECOMMEND);
            String taskId = getIntent().getStringExtra(EXTRA_TASK_ID);
            if (styleRecommend != null) {
                MainActivity.startWithPushRecommend(this, styleRecommend);
            } else if (!TextUtils.isEmpty(taskId)) { // opened with a task intent
                // Category id defaults to 0 when the extra is absent.
                int categoryId = getIntent().getIntExtra(EXTRA_CATEGORY_ID, 0);
                MainActivity.startWithTask(this, taskId, categoryId);
            } else if (AppSettings.isGuideSeen(this) ||
                    IntroCatalog.createAiVideoStyles(this).isEmpty()) {
                MainActivity.startWithAdStatus(this, status);
            } else {
                GuideActivity.start(this, status);
            }
        }

        finish();
        // Cleared after finishing so a pending tick does not call navigateNext a second time.
        readyToProceed = false;
    }

    /**
     * Only the first load result after the wait began is recorded. The interval tick then calls
     * navigateNext once the minimum time is reached.
     */
    @Override
    public void onInterstitialAdLoaded() {
        if (startTime != -1L && adEndTime == -1L) {
            isInterstitialShown = true;
            adEndTime = System.currentTimeMillis();
            readyToProceed = true;
        }
    }

    @Override
    public void onAdShown() {

    }

    @Override
    public void onAdShowFailed() {

    }

    @Override
    public void onAdDismissed() {

    }

    /**
     * Falls back to an app-open ad. If one is ready it is shown and the wait timer stopped. A late
     * failure (over 15 s by default) proceeds on the next tick. Otherwise a new app-open ad is
     * requested.
     */
    @Override
    public void onAdLoadFailed() {
        if (startTime != -1L && adEndTime == -1L) {
            isInterstitialShown = false;
            adEndTime = System.currentTimeMillis();
        }
        // Registered before the availability check so callbacks for the shown or requested ad
        // reach adListener; navigateNext and onDestroy remove it.
        AppOpenManager.getInstance().addListener(adListener);
        if (AppOpenManager.getInstance().isAvailable() && AppSettings.shouldShowAd(this)) {
            readyToProceed = true;
            adLoaded = true;

            if (timerDisposable != null && !timerDisposable.isDisposed()) {
                timerDisposable.dispose();
            }
            AnalyticsUtils.logSimpleEvent(StringDecoder.decode("", ""));
            AppOpenManager.getInstance().showAd(this, StringDecoder.decode("", ""));
        } else if ((adEndTime - startTime) > (adTimeoutMillis - maxWaitMillis)) {
            AnalyticsUtils.logSimpleEvent(StringDecoder.decode("", ""));
            readyToProceed = true;
        } else if (AppSettings.shouldShowAd(this)) {
            AnalyticsUtils.logSimpleEvent(StringDecoder.decode("", ""));
            AppOpenManager.getInstance().requestAd();
        }
    }

    /**
     * Handles app-open ad callbacks. Once an ad shows, navigation comes from onAdDismissed or
     * onAdShowFailed rather than the interval timer.
     */
    InterstitialAdListener adListener = new InterstitialAdListenerAdapter() {
        @Override
        public void onInterstitialAdLoaded() {
            super.onInterstitialAdLoaded();
            // The wait timer is disposed so it does not navigate while the app-open ad is on
            // screen.
            adLoaded = true;
            if (timerDisposable != null && !timerDisposable.isDisposed()) {
                timerDisposable.dispose();
            }
            if (AppSettings.shouldShowAd(SplashActivity.this)) {
                AppOpenManager.getInstance().showAd(SplashActivity.this, StringDecoder.decode("", ""));
            }
        }

        @Override
        public void onAdLoadFailed() {
            super.onAdLoadFailed();
            // The interval timer is still running on the requestAd path, so its next tick
            // navigates.
            readyToProceed = true;
            adLoaded = false;
        }

        @Override
        public void onAdShown() {
            super.onAdShown();
        }

        @Override
        public void onAdShowFailed() {
            super.onAdShowFailed();
            readyToProceed = true;
            // Navigates at once because the interval timer was disposed when this ad loaded.
            navigateNext();
        }

        @Override
        public void onAdDismissed() {
            super.onAdDismissed();
            readyToProceed = true;
            navigateNext();
        }
    };

    /**
     * Nulling the animator makes updateProgressLabel, updateProgressText and navigateNext return
     * early if callbacks arrive later.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            ViewCompat.animate(binding.ivLogo).cancel();
            if (timerDisposable != null && !timerDisposable.isDisposed()) {
                timerDisposable.dispose();
            }
            if (launchDisposable != null && !launchDisposable.isDisposed()) {
                launchDisposable.dispose();
            }
            if (progressAnimator != null) {
                progressAnimator.removeAllListeners();
                progressAnimator.removeAllUpdateListeners();
                progressAnimator.cancel();
                progressAnimator = null;
            }
            // Both ad listeners are removed so managers stop calling into a destroyed activity.
            AppOpenManager.getInstance().removeListener(adListener);
            AdInterstitialManager.getInstance().removeListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing the task makes the splash the only activity; routeToNextScreen then opens main with
     * the recommendation, except on first run.
     */
    public static Intent createPushIntent(Context context, PhotoStyleRecommend styleRecommend) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra(EXTRA_RECOMMEND, styleRecommend);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * A task id shortens the minimum splash to 500 ms and is passed with its category id to main,
     * except on first run.
     */
    public static Intent createTaskIntent(Context context, String id, int categoryId) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra(EXTRA_TASK_ID, id);
        intent.putExtra(EXTRA_CATEGORY_ID, categoryId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * Back is ignored, so the user cannot leave mid-flow and leave timers or ad callbacks pending.
     */
    @Override
    public void onBackPressed() {
        // Ignore
    }
}
