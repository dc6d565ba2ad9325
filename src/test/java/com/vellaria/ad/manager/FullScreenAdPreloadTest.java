/*
 * Drives each full-screen ad manager singleton through show, preload and dismiss, and checks a
 * rewarded manager whose ad is dropped while loaded. The tests never wait for the SDK. They read
 * each manager's private loadCallback by reflection and call onAdLoaded or onAdFailedToLoad
 * themselves with local ad subclasses. Those subclasses store the FullScreenContentCallback the
 * manager sets and fire its shown event at show. Because the managers are singletons, each test
 * first drops listeners left by others, and the unit-id tests put AdManager's static ids back in a
 * finally block.
 */
package com.vellaria.ad.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * A full-screen ad is shown, the next one is preloaded while it shows, then the shown one is dismissed:
 * a next ad that loaded stays ready for the next show, and one that failed to load leaves nothing ready.
 * A rewarded ad that its slot drops while loaded leaves the manager free to load again, and that load answers.
 * The ad service is a stand-in that never fills, so the test hands the loads' answers to each manager's
 * load callback as the SDK would, and its ads report showing when shown.
 */
@RunWith(RobolectricTestRunner.class)
public class FullScreenAdPreloadTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own created (not resumed)
     * activity to show ads on.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).create().get();
    private boolean adsHidden;

    @Before
    public void showAds() {
        // Records this value before the test so that restoreAds can pass the same value back.
        adsHidden = AdManager.shouldHideAds();
        AdManager.setPersonalizedAds(false);
    }

    @After
    public void restoreAds() {
        AdManager.setPersonalizedAds(adsHidden);
    }

    @Test
    public void interstitialPreloadedWhileShowingOutlivesTheDismissal() {
        InterstitialAdManager2 manager = InterstitialAdManager2.getInstance();
        // Drops listeners added by earlier users of this singleton, so that only the load callback
        // and the ads' own callbacks drive the manager.
        manager.clearListeners();
        // The private loadCallback is what the SDK would call; it is read by reflection so the
        // test can deliver load results straight away.
        InterstitialAdLoadCallback load = ReflectionHelpers.getField(manager, "loadCallback");
        showPreloadAndDismissTwice(Interstitial::new, ad -> ad.callback, load::onAdLoaded, load::onAdFailedToLoad,
                place -> assertTrue(manager.show(activity, place)), manager::isReady);
    }

    @Test
    public void highInterstitialPreloadedWhileShowingOutlivesTheDismissal() {
        AdInterstitialManager manager = AdInterstitialManager.getInstance();
        manager.clearListeners();
        InterstitialAdLoadCallback load = ReflectionHelpers.getField(manager, "loadCallback");
        showPreloadAndDismissTwice(Interstitial::new, ad -> ad.callback, load::onAdLoaded, load::onAdFailedToLoad,
                place -> assertTrue(manager.showAd(activity, place)), manager::isAdReady);
    }

    @Test
    public void rewardedInterstitialPreloadedWhileShowingOutlivesTheDismissal() {
        RewardedInterstitialManager manager = RewardedInterstitialManager.getInstance();
        // This manager's show returns nothing that is checked here, unlike the interstitial tests,
        // which assert a true return.
        manager.setListener(null);
        RewardedInterstitialAdLoadCallback load = ReflectionHelpers.getField(manager, "loadCallback");
        showPreloadAndDismissTwice(RewardedInterstitial::new, ad -> ad.callback, load::onAdLoaded, load::onAdFailedToLoad,
                place -> manager.show(activity, place), manager::isLoaded);
    }

    @Test
    public void lowInterstitialPreloadedWhileShowingOutlivesTheDismissal() {
        InterstitialAdManager manager = InterstitialAdManager.getInstance();
        manager.clearListeners();
        InterstitialAdLoadCallback load = ReflectionHelpers.getField(manager, "loadCallback");
        showPreloadAndDismissTwice(Interstitial::new, ad -> ad.callback, load::onAdLoaded, load::onAdFailedToLoad,
                place -> assertTrue(manager.showAd(activity, place)), manager::hasLoadedAd);
    }

    @Test
    public void normalRewardedInterstitialPreloadedWhileShowingOutlivesTheDismissal() {
        RewardedInterstitialAdManager manager = RewardedInterstitialAdManager.getInstance();
        manager.setListener(null);
        RewardedInterstitialAdLoadCallback load = ReflectionHelpers.getField(manager, "loadCallback");
        showPreloadAndDismissTwice(RewardedInterstitial::new, ad -> ad.callback, load::onAdLoaded, load::onAdFailedToLoad,
                place -> manager.showAd(activity, place), manager::isReady);
    }

    @Test
    public void highRewardedPreloadedWhileShowingOutlivesTheDismissal() {
        RewardedAdManager manager = RewardedAdManager.getInstance();
        manager.setLoadListener(null);
        RewardedAdLoadCallback load = ReflectionHelpers.getField(manager, "loadCallback");
        showPreloadAndDismissTwice(Rewarded::new, ad -> ad.callback, load::onAdLoaded, load::onAdFailedToLoad,
                place -> manager.showAd(activity, place, null), manager::isReady);
    }

    @Test
    public void lowRewardedPreloadedWhileShowingOutlivesTheDismissal() {
        RewardedAdLoader manager = RewardedAdLoader.getInstance();
        manager.setLoadListener(null);
        RewardedAdLoadCallback load = ReflectionHelpers.getField(manager, "loadCallback");
        showPreloadAndDismissTwice(Rewarded::new, ad -> ad.callback, load::onAdLoaded, load::onAdFailedToLoad,
                place -> manager.show(activity, place, null), manager::isAdReady);
    }

    @Test
    public void appOpenPreloadedWhileShowingOutlivesTheDismissal() {
        AppOpenManager manager = AppOpenManager.getInstance();
        // the splash added listeners, and AppOpenManager has no call to drop them all
        ((List<?>) ReflectionHelpers.getField(manager, "listeners")).clear();
        AppOpenAd.AppOpenAdLoadCallback load = ReflectionHelpers.getField(manager, "loadCallback");
        showPreloadAndDismissTwice(AppOpen::new, ad -> ad.callback, load::onAdLoaded, load::onAdFailedToLoad,
                place -> assertTrue(manager.showAd(activity, place)), manager::isAvailable);
    }

    @Test
    public void secondAppOpenPreloadedWhileShowingOutlivesTheDismissal() {
        AppOpenManager2 manager = AppOpenManager2.getInstance();
        // This test clears no listeners on AppOpenManager2 before it runs.
        AppOpenAd.AppOpenAdLoadCallback load = ReflectionHelpers.getField(manager, "loadCallback");
        showPreloadAndDismissTwice(AppOpen::new, ad -> ad.callback, load::onAdLoaded, load::onAdFailedToLoad,
                place -> assertTrue(manager.showAd(activity, place)), manager::isAdAvailable);
    }

    @Test
    public void rewardedInterstitialReleasedWhileLoadedLoadsAgain() {
        // Saves both static unit ids and points them at one test id for the duration; the finally
        // block restores them for later tests in the same JVM.
        String[] units = {AdManager.regionOne, AdManager.channelOne};
        AdManager.regionOne = AdManager.channelOne = "rewarded-interstitial-unit";
        try {
            RewardedInterstitialManager high = RewardedInterstitialManager.getInstance();
            RewardedInterstitialAdLoadCallback highLoad = ReflectionHelpers.getField(high, "loadCallback");
            // Puts the manager into the loaded state, which release must then undo.
            highLoad.onAdLoaded(new RewardedInterstitial());
            high.release();
            // answered is true only if the listener passed to the new load hears a failure back; a
            // manager that still counted itself as loaded or loading would leave it unanswered.
            assertTrue(answered(answer -> high.loadAd(new InterstitialAdListenerAdapter() {
                @Override public void onAdLoadFailed() { answer.run(); }
            })));
            RewardedInterstitialAdManager normal = RewardedInterstitialAdManager.getInstance();
            RewardedInterstitialAdLoadCallback normalLoad = ReflectionHelpers.getField(normal, "loadCallback");
            normalLoad.onAdLoaded(new RewardedInterstitial());
            // The normal manager's drop call is clearAd, and its load call is requestAd.
            normal.clearAd();
            assertTrue(answered(answer -> normal.requestAd(new InterstitialAdListenerAdapter() {
                @Override public void onAdLoadFailed() { answer.run(); }
            })));
        } finally {
            AdManager.regionOne = units[0];
            AdManager.channelOne = units[1];
        }
    }

    @Test
    public void rewardedClearedWhileLoadedAnswersTheNextLoad() {
        String[] units = {AdManager.userOne, AdManager.tokenOne};
        // The same pattern as the rewarded-interstitial test, but for the two rewarded managers,
        // which read the userOne and tokenOne ids.
        AdManager.userOne = AdManager.tokenOne = "rewarded-unit";
        try {
            RewardedAdLoader low = RewardedAdLoader.getInstance();
            RewardedAdLoadCallback lowLoad = ReflectionHelpers.getField(low, "loadCallback");
            lowLoad.onAdLoaded(new Rewarded());
            low.clearAd();
            // RewardedAdLoader reports back through its own RewardedLoadListener, and the failure
            // arrives with a LoadAdError.
            assertTrue(answered(answer -> low.loadAdWithListener(new RewardedAdLoader.RewardedLoadListener() {
                @Override public void onAdLoadFailed(LoadAdError error) { answer.run(); }
            })));
            RewardedAdManager high = RewardedAdManager.getInstance();
            RewardedAdLoadCallback highLoad = ReflectionHelpers.getField(high, "loadCallback");
            highLoad.onAdLoaded(new Rewarded());
            high.clearAd();
            assertTrue(answered(answer -> high.requestAd(new RewardedAdManager.RewardedAdLoadListener() {
                @Override public void onLoadFailed(LoadAdError error) { answer.run(); }
            })));
        } finally {
            AdManager.userOne = units[0];
            AdManager.tokenOne = units[1];
        }
    }

    /** Asks for a load with a listener that runs the given answer, lets the stand-in answer, and tells if it did. */
    private static boolean answered(Consumer<Runnable> loadWithListener) {
        // A one-element array holds the flag so the lambda can set it.
        boolean[] answered = {false};
        loadWithListener.accept(() -> answered[0] = true);
        // Runs the main-thread work queued by the load, so a failure posted to the main looper
        // arrives before the check; an answer that comes any later counts as none.
        shadowOf(Looper.getMainLooper()).idle();
        return answered[0];
    }

    /**
     * Shows a loaded ad, loads the next one while it shows and dismisses the first: the next one stays ready.
     * Then shows that one, fails the load made while it shows and dismisses it: nothing is ready.
     */
    private static <A> void showPreloadAndDismissTwice(Supplier<A> newAd, Function<A, FullScreenContentCallback> callback,
            Consumer<A> loaded, Consumer<LoadAdError> failed, Consumer<String> show, BooleanSupplier ready) {
        A shown = newAd.get();
        loaded.accept(shown);
        // The ad's show calls the callback the manager set on it, so a manager that shows without
        // setting one throws a NullPointerException here.
        show.accept("first");
        A next = newAd.get();
        // The next ad arrives while the first is still on screen, which is the case where
        // dismissal handling could discard it.
        loaded.accept(next);
        // Dismissing the shown ad must leave the preloaded one in place, so ready reports true.
        callback.apply(shown).onAdDismissedFullScreenContent();
        assertTrue(ready.getAsBoolean());

        show.accept("second");
        // While the second ad shows, the preload fails with no fill, so no ad is waiting.
        failed.accept(noFill());
        callback.apply(next).onAdDismissedFullScreenContent();
        // After the dismissal, nothing may still count as ready, including the ad that was just
        // shown.
        assertFalse(ready.getAsBoolean());
    }

    private static LoadAdError noFill() {
        // A no-fill error with domain "test" and no adapter response or response info, as a failed
        // load would deliver it.
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", "test", null, null);
    }

    /**
     * An InterstitialAd that needs no SDK: it keeps the callback the manager sets, and its show
     * reports showing right away, in the same call. The empty ResponseInfo gives managers a
     * non-null value to read, and paid events are ignored.
     */
    private static final class Interstitial extends InterstitialAd {
        FullScreenContentCallback callback;

        @Override public String getAdUnitId() { return "interstitial"; }
        @Override public ResponseInfo getResponseInfo() { return new ResponseInfo(null, null); }
        @Override public FullScreenContentCallback getFullScreenContentCallback() { return callback; }
        @Override public void setFullScreenContentCallback(FullScreenContentCallback callback) { this.callback = callback; }
        @Override public void setOnPaidEventListener(OnPaidEventListener listener) { }
        @Override public void show(Activity activity) { callback.onAdShowedFullScreenContent(); }
    }

    /**
     * The rewarded-interstitial counterpart; show takes a reward listener, which is ignored, and
     * never grants a reward.
     */
    private static final class RewardedInterstitial extends RewardedInterstitialAd {
        FullScreenContentCallback callback;

        @Override public String getAdUnitId() { return "rewarded-interstitial"; }
        @Override public ResponseInfo getResponseInfo() { return new ResponseInfo(null, null); }
        @Override public FullScreenContentCallback getFullScreenContentCallback() { return callback; }
        @Override public void setFullScreenContentCallback(FullScreenContentCallback callback) { this.callback = callback; }
        @Override public void setOnPaidEventListener(OnPaidEventListener listener) { }
        @Override public void show(Activity activity, OnUserEarnedRewardListener listener) { callback.onAdShowedFullScreenContent(); }
    }

    /**
     * The rewarded counterpart; like the others, it reports showing but never calls the reward
     * listener.
     */
    private static final class Rewarded extends RewardedAd {
        FullScreenContentCallback callback;

        @Override public String getAdUnitId() { return "rewarded"; }
        @Override public ResponseInfo getResponseInfo() { return new ResponseInfo(null, null); }
        @Override public FullScreenContentCallback getFullScreenContentCallback() { return callback; }
        @Override public void setFullScreenContentCallback(FullScreenContentCallback callback) { this.callback = callback; }
        @Override public void setOnPaidEventListener(OnPaidEventListener listener) { }
        @Override public void show(Activity activity, OnUserEarnedRewardListener listener) { callback.onAdShowedFullScreenContent(); }
    }

    /**
     * The app-open counterpart, used by both app-open managers.
     */
    private static final class AppOpen extends AppOpenAd {
        FullScreenContentCallback callback;

        @Override public String getAdUnitId() { return "app-open"; }
        @Override public ResponseInfo getResponseInfo() { return new ResponseInfo(null, null); }
        @Override public FullScreenContentCallback getFullScreenContentCallback() { return callback; }
        @Override public void setFullScreenContentCallback(FullScreenContentCallback callback) { this.callback = callback; }
        @Override public void setOnPaidEventListener(OnPaidEventListener listener) { }
        @Override public void show(Activity activity) { callback.onAdShowedFullScreenContent(); }
    }
}
