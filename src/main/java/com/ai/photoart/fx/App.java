/*
 * Application entry point that sets the app's locale and region values in attachBaseContext before
 * any component runs. In onCreate it starts Firebase and then, in the main process only, the
 * Facebook, AppsFlyer and ad SDKs, dialogs, app config and a global RxJava error handler. Deep
 * links reach DeepLinkHandler from AppsFlyer's deep-link subscription, from AppsFlyer conversion
 * data and from Facebook deferred app links, each marked as deferred or not. Static accessors
 * expose the context, the instance and a lazily built video proxy cache. Lifecycle callbacks track
 * the resumed BaseActivity, and memory callbacks are passed on to Glide.
 */
package com.ai.photoart.fx;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.multidex.MultiDexApplication;

import com.ai.photoart.fx.common.utils.AnalyticsUtils;
import com.ai.photoart.fx.common.utils.AttributionUtils;
import com.ai.photoart.fx.common.utils.CommonUtils;
import com.ai.photoart.fx.common.utils.DeepLinkHandler;
import com.ai.photoart.fx.common.utils.DisplayUtils;
import com.ai.photoart.fx.common.utils.ThreadUtils;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.ui.common.BaseActivity;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkResult;
import com.bumptech.glide.Glide;
import com.danikula.videocache.HttpProxyCacheServer;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.generator.art.ai.R;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.kongzue.dialogx.DialogX;
import com.vellaria.ad.manager.AdManager;
import com.quametix.common.utils.DeviceUtils;
import com.quametix.common.utils.LogUtils;

import config.AppConfig;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Serves as its own activity lifecycle listener and WorkManager configuration provider; the
 * listener is registered only in the main process, in onCreate.
 */
public class App extends MultiDexApplication implements Application.ActivityLifecycleCallbacks, androidx.work.Configuration.Provider {
    /**
     * Holds the raw base context from attachBaseContext; in the main process onCreate later swaps
     * it for the application context.
     */
    private static Context appContext;
    /**
     * Built on the first getProxyCacheServer call and reused afterwards.
     */
    private static HttpProxyCacheServer proxyCacheServer;


    /**
     * Assigned in onCreate in every process, so it is null only before onCreate runs.
     */
    private static App instance;
    /**
     * The most recently resumed BaseActivity; it is cleared only when that same activity is a
     * MainActivity being destroyed.
     */
    private Activity currentActivity;

    public static Context context() {
        return appContext;
    }
    public static HttpProxyCacheServer getProxyCacheServer() {
        // The builder reads appContext, so the first call must come after attachBaseContext has
        // set it.
        if (proxyCacheServer == null) {
            proxyCacheServer = new HttpProxyCacheServer.Builder(appContext).build();
        }
        return proxyCacheServer;
    }

    public static App getInstance() {
        return instance;
    }

    private void initAds() {
        // The WebView directory suffix is set one second later on the posted thread, not inline,
        // and it runs before the ad manager is configured below.
        ThreadUtils.postDelayed(() -> {
            setWebViewProcessSuffix();
        }, 1000L);
        // Each slot pairs a StringPicker label with a slot-name string resource; start() comes
        // last so that it sees every setting made before it.
        AdManager.init(this)
                .setAppOpenAd(StringPicker.getPrimaryLabel(this), getString(R.string.slot_app_open))
                .setLowInterstitialAd(StringPicker.getFourthOptionLabel(this), getString(R.string.slot_low_inters))
                .setHighInterstitialAd(StringPicker.getFirstOptionLabel(this), getString(R.string.slot_high_inters))
                .setLowRewardedAd(StringPicker.getFifthOptionLabel(this), getString(R.string.slot_low_reward))
                .setHighRewardedAd(StringPicker.getSecondOptionLabel(this), getString(R.string.slot_high_reward))
                .setRewardedInterstitialAd(StringPicker.getTwelfthOptionLabel(this), getString(R.string.slot_reward_inters))
                .setHighRewardedInterstitialAd(StringPicker.getThirdOptionLabel(this), getString(R.string.slot_high_reward_inters))
                .setBannerAd(StringPicker.getSecondaryLabel(this), getString(R.string.slot_banner))
                .addNativeAd(StringPicker.getTenthOptionLabel(this), getString(R.string.slot_native_wall))
                .addNativeAd(StringPicker.getSixthOptionLabel(this), getString(R.string.slot_native_home))
                .addNativeAd(StringPicker.getEighthOptionLabel(this), getString(R.string.slot_native_language))
                .addNativeAd(StringPicker.getSeventhOptionLabel(this), getString(R.string.slot_native_intro))
                .addNativeAd(StringPicker.getNinthOptionLabel(this), getString(R.string.slot_native_page))
                .setLoadTimeout(30L, TimeUnit.SECONDS)
                .setRefreshInterval(1L, TimeUnit.MINUTES, true)
                .setVip(AppSettings.getVipTypeCached(this, true) != 0)
                .setPrimaryAppKey(StringDecoder.decode("", ""))
                .setSecondaryAppKey(StringDecoder.decode("", ""))
                .setTieredLoading(false)
                .setPersonalizedAds(true)
                .start();
    }

    private void initAppsFlyer() {
        // Subscribing before init and start ensures the deep-link callback is in place when the
        // SDK first delivers a result.
        AppsFlyerLib.getInstance().subscribeForDeepLink(App::handleDeepLink);
        final long startTimeMillis = System.currentTimeMillis();
        // startTimeMillis is captured before init so AttributionUtils can measure how long the
        // conversion data took to arrive.
        AppsFlyerLib.getInstance().init(StringDecoder.decode("", ""), new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                AttributionUtils.handleConversionData(context(), conversionData, startTimeMillis);
                LogUtils.verbose(StringDecoder.decode("", ""), StringDecoder.decode("", "") + new Gson().toJson(conversionData));
                // Both conversion fields must match their expected values; if either one is
                // missing, requireNonNull throws NullPointerException out of this callback before
                // any deep link is read.
                if (Objects.requireNonNull(conversionData.get(StringDecoder.decode("", ""))).toString().equals(StringDecoder.decode("", ""))
                        && Objects.requireNonNull(conversionData.get(StringDecoder.decode("", ""))).toString().equals(StringDecoder.decode("", ""))) {
                    if (conversionData.containsKey(StringDecoder.decode("", ""))) {
                        Object dls = conversionData.get(StringDecoder.decode("", ""));
                        if (dls != null) {
                            String deeplink = dls.toString();
                            // Links from conversion data are always passed with the deferred flag
                            // set to true.
                            DeepLinkHandler.getInstance().handleDeeplinkString(deeplink, true);
                            LogUtils.verbose(StringDecoder.decode("", ""), StringDecoder.decode("", "") + deeplink);
                        }
                    }
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                LogUtils.verbose(StringDecoder.decode("", ""), StringDecoder.decode("", "") + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                LogUtils.verbose(StringDecoder.decode("", ""), StringDecoder.decode("", "") + new Gson().toJson(conversionData));
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                LogUtils.verbose(StringDecoder.decode("", ""), StringDecoder.decode("", "") + errorMessage);
            }
        }, this);
        // Start runs only after init has registered the conversion listener, so early conversion
        // results reach it.
        AppsFlyerLib.getInstance().start(this);
        AppsFlyerLib.getInstance().setDebugLog(false);
    }

    private void initFacebookSdk() {
        if (FacebookSdk.isInitialized()) { // the SDK starts only with the app id its manifest entry gives, which this build has not
            AppEventsLogger.activateApp(this);
        }
        // The deferred app link is fetched even when the SDK has not initialized; null data or a
        // null target URI is ignored, and anything else is handled as deferred.
        AppLinkData.fetchDeferredAppLinkData(this, new AppLinkData.CompletionHandler() {
            @Override
            public void onDeferredAppLinkDataFetched(@Nullable AppLinkData appLinkData) {
                if (appLinkData != null && appLinkData.getTargetUri() != null) {
                    DeepLinkHandler.getInstance().handleAppLinkDeeplink(appLinkData.getTargetUri(), true);
                }
            }
        });
    }

    /**
     * Matches this process's pid to a running-process entry whose name equals the package name.
     */
    private boolean isMainProcess() {
        android.app.ActivityManager am = getSystemService(android.app.ActivityManager.class);
        List<android.app.ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        int myPid = android.os.Process.myPid();
        try {
            // When getRunningAppProcesses returns null, the loop throws, the catch swallows it,
            // and the method reports that this is not the main process.
            for (android.app.ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info.pid == myPid && getPackageName().equals(info.processName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void setWebViewProcessSuffix() {
        try {
            // Application.getProcessName exists only from API 28, the same level that added
            // setDataDirectorySuffix.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                String processName = getProcessName();
                if (!TextUtils.equals(getPackageName(), processName)) { //判断不等于默认进程名称
                    // Gives each secondary process its own WebView data directory, because Android
                    // forbids two processes from sharing one; Android accepts the suffix only
                    // before WebView is first used in the process and throws otherwise, which the
                    // catch absorbs.
                    WebView.setDataDirectorySuffix(processName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void handleDeepLink( final DeepLinkResult deepLinkResult) {
        DeepLinkResult.Status dpStatus = deepLinkResult.getStatus();
        // FOUND passes the link value on with a deferred flag; NOT_FOUND only logs; every other
        // status is treated as an error and its error object is logged.
        if (dpStatus == DeepLinkResult.Status.FOUND) {
            LogUtils.verbose(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            DeepLink deepLinkObj = deepLinkResult.getDeepLink();
            if (deepLinkObj != null) {
                // Deferred links, meaning those resolved on first launch after install, are passed
                // with true; direct links are passed with false.
                if (deepLinkObj.isDeferred() == Boolean.TRUE) {
                    String deeplink = deepLinkObj.getDeepLinkValue();
                    DeepLinkHandler.getInstance().handleDeeplinkString(deeplink, true);
                    LogUtils.verbose(StringDecoder.decode("", ""), StringDecoder.decode("", "") + deeplink);
                } else {
                    String deeplink = deepLinkObj.getDeepLinkValue();
                    DeepLinkHandler.getInstance().handleDeeplinkString(deeplink, false);
                    LogUtils.verbose(StringDecoder.decode("", ""), StringDecoder.decode("", "") + deeplink);
                }
            }
        } else if (dpStatus == DeepLinkResult.Status.NOT_FOUND) {
            LogUtils.verbose(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        } else {
            DeepLinkResult.Error dlError = deepLinkResult.getError();
            LogUtils.verbose(StringDecoder.decode("", ""), StringDecoder.decode("", "") + dlError.toString());
        }
    }

    /**
     * Installed as RxJava's global handler, which stops undeliverable errors from being rethrown
     * and crashing the app; interruptions, whether raw or wrapped as the cause of
     * UndeliverableException, are dropped and everything else is logged.
     */
    private static void handleRxError(Throwable e) throws Exception {
        if (e instanceof UndeliverableException) {
            if (e.getCause() instanceof InterruptedException) {
                return;
            }
        }
        if (e instanceof InterruptedException) {
            return;
        }

        CommonUtils.logError(StringDecoder.decode("", "") + e.getMessage(), e);
    }

    @Override
    protected void attachBaseContext(@NonNull Context base) {
        // Set before the locale override so code run during attachBaseContext can reach a context.
        appContext = base;
        Locale locale = Locale.getDefault();
        AppConfig.setAppId(StringDecoder.decode("", ""));

        // The country falls back from the saved referral code to the device country and then to
        // the locale country; for example, with both empty and a default locale of en_US, the
        // country is "US".
        String countryCode = AppSettings.ReferralCodePrefs.getCode(base);
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = DeviceUtils.getCountryCode(base);
        }

        AppConfig.setCountry(TextUtils.isEmpty(countryCode) ? locale.getCountry() : countryCode);
        // Taken from the system default locale before a saved language replaces locale below, so
        // AppConfig keeps the device language.
        AppConfig.setLanguage(locale.getLanguage());
        AppConfig.setScreenWidth(DisplayUtils.getScreenWidth(base));
        AppConfig.setScreenHeight(DisplayUtils.getScreenHeight(base));
        AppConfig.setTimeZone(DisplayUtils.getTimeZoneOffset(TimeZone.getDefault()));

        Configuration configuration = base.getResources().getConfiguration();
        // 获取语言代码
        String language = AppSettings.LanguagePrefs.getLanguage(base);
        if (!TextUtils.isEmpty(language)) {
            // A saved tag such as "pt-BR" becomes the locale pt_BR, which then applies to both the
            // process default and this configuration.
            locale = Locale.forLanguageTag(language);
        }
        LocaleList localeList = new LocaleList(locale);
        LocaleList.setDefault(localeList);
        configuration.setLocales(localeList);
        // The superclass gets the reconfigured context, so the app's resources resolve in the
        // chosen language instead of the system one.
        Context context = base.createConfigurationContext(configuration);
        super.attachBaseContext(context);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Other activities can be destroyed without clearing the reference, and so can a
        // MainActivity that is no longer current.
        if (currentActivity == activity && activity instanceof MainActivity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // Only BaseActivity subclasses are tracked; resuming any other activity leaves the
        // previous reference in place.
        if (activity instanceof BaseActivity) {
            currentActivity = activity;
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs in every process, before the main-process check.
        FirebaseApp.initializeApp(this); // as Firebase's init provider would: library manifests are not merged here
        instance = this;
        // Secondary processes stop after Firebase and the instance are set up, so none of the
        // SDKs, dialogs, config, error handler or lifecycle tracking exist there.
        if (isMainProcess()) {
            // Swaps the raw base context for the application context, which lives as long as the
            // process.
            appContext = getApplicationContext();
            initFacebookSdk();
            initAppsFlyer();
            initAds();
            DialogX.init(this);
            AppConfig.init(this);
            // Set after the SDKs so that errors from later Rx streams reach handleRxError.
            RxJavaPlugins.setErrorHandler(App::handleRxError);

            try {
                // A registration failure is logged and skipped, which leaves currentActivity null
                // for the rest of the process.
                registerActivityLifecycleCallbacks(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();

        try {
            // Logs an analytics event before Glide is told to free memory.
            AnalyticsUtils.logSimpleEvent(StringDecoder.decode("", ""));
            Glide.get(this).onLowMemory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        try {
            // Glide receives the system's trim level as it is, so it can decide how much of its
            // cache to release; failures are printed, not thrown.
            Glide.get(this).onTrimMemory(level);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** WorkManager (the local push worker) starts on first use with this configuration. */
    @NonNull
    @Override
    public androidx.work.Configuration getWorkManagerConfiguration() {
        // A default configuration with no custom worker factory or executor.
        return new androidx.work.Configuration.Builder().build();
    }
}
