/*
 * Loads the photo style catalogue for every business type listed in the global config and
 * publishes each list into StyleRepository, with loadingState tracking the main load. refresh()
 * computes a scale level from remote trigger configs, fetches the global config, and then fetches
 * styles per business type. register() listens for business, category, scale and VIP events and,
 * when the computed level changes, reloads only the businesses that declare a scale level. The two
 * loads share skippedTypes so a list published by the scale-level load is not overwritten by the
 * main load. All callbacks are observed on the main thread, so the pending sets and counters are
 * touched only there.
 */
package com.ai.photoart.fx.ui.photo.basic;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import app.rx.SchedulerTransformers;

import eventbus.RxEventBus;

import com.ai.photoart.fx.App;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.DisplayableStyle;
import com.ai.photoart.fx.beans.GlobalConfig;
import com.ai.photoart.fx.beans.PhotoStyleBusiness;
import com.ai.photoart.fx.beans.PhotoStyleRecommend;
import com.ai.photoart.fx.common.utils.AttributionUtils;
import com.ai.photoart.fx.common.utils.FileUtils;
import com.ai.photoart.fx.common.utils.MediaFileUtils;
import com.ai.photoart.fx.highvalue.HighValueGate;
import com.ai.photoart.fx.material.model.MaterialCategory;
import com.ai.photoart.fx.model.TriggerConfig;
import com.ai.photoart.fx.repository.ConfigRepository;
import com.ai.photoart.fx.repository.RemoteConfigManager;
import com.ai.photoart.fx.settings.AppSettings;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.vellaria.ad.manager.AdManager;
import com.quametix.common.utils.LogUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class PhotoStyleLoader {

    private static final String TAG = StringDecoder.decode("", "");
    /**
     * 高价值用户的最低等级
     */
    private static final int MIN_HIGH_VALUE_LEVEL = 2;

    private static PhotoStyleLoader instance;

    private final MutableLiveData<Boolean> loadingState; // 加载状态
    private final CompositeDisposable disposables = new CompositeDisposable(); // 保存所有的一次性 Observables

    /**
     * Subscription to the merged style events; null until register() and after unregister().
     */
    private Disposable eventDisposable;

    /**
     * 保存还没有加载完成的业务类型
     */
    private final HashSet<String> pendingTypes = new HashSet<>();

    /**
     * Business types whose scale-level styles are still loading.
     */
    private final HashSet<String> preloadingTypes = new HashSet<>();

    /**
     * Business types already published by the scale-level load; the main load skips them.
     */
    private final HashSet<String> skippedTypes = new HashSet<>();

    private final ConfigRepository styleRepository;
    private final StyleRepository styleCache;

    /**
     * Counts finished loads; each path that pushes a global config into styleCache increments it
     * once.
     */
    protected int loadCount;

    /**
     * Level used by the last refresh or event reload, so onStyleEvent reloads only when the
     * computed level differs.
     */
    private int lastScaleLevel = 0;

    public PhotoStyleLoader() {
        loadingState = new MutableLiveData<>();
        styleRepository = ConfigRepository.getInstance();
        styleCache = StyleRepository.getInstance();
    }

    /**
     * Creates the shared instance on first call, repeating the null check under the class lock.
     */
    public static PhotoStyleLoader getInstance() {
        if (instance == null) {
            synchronized (PhotoStyleLoader.class) {
                if (instance == null) {
                    instance = new PhotoStyleLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Skip marks from the previous round are dropped first, so this round's main load publishes
     * every business again unless a new scale-level load claims it.
     */
    public void refresh() {
        skippedTypes.clear();
        int scaleLevel = computeScaleLevel();
        lastScaleLevel = scaleLevel;
        LogUtils.verbose(TAG, StringDecoder.decode("", "") + scaleLevel);
        String language = RemoteConfigManager.getInstance().getCurrentLanguage();
        String countryCode = RemoteConfigManager.getInstance().getCountryCode();
        // Disposing the old fetches fires their doFinally callbacks, which can set loading to
        // false and drain the pending sets; doing this before setting true keeps those callbacks
        // from overriding the new state.
        stopLoading();
        loadingState.setValue(true);

        disposables.add(styleRepository.fetchGlobalConfig(language, countryCode, false)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(globalConfig -> loadStylesFromConfig(language, countryCode, scaleLevel, globalConfig))
        );
    }

    /**
     * Unsubscribes any earlier listener first, so repeated calls never leave two subscriptions.
     */
    public void register() {
        unregister();
        eventDisposable = io.reactivex.Observable.merge(
                        RxEventBus.getInstance().observe(events.BusinessChangedEvent.class),
                        RxEventBus.getInstance().observe(events.CategoryChangedEvent.class),
                        RxEventBus.getInstance().observe(events.ScaleChangedEvent.class),
                        RxEventBus.getInstance().observe(events.VipStatusEvent.class))
                .compose(SchedulerTransformers.computationToMainTransformer())
                .subscribe(this::onStyleEvent, PhotoStyleLoader::ignoreError);
    }

    public void unregister() {
        if (eventDisposable != null && !eventDisposable.isDisposed()) {
            eventDisposable.dispose();
        }
        eventDisposable = null;
    }

    /**
     * While a load is running, counts a finish and pushes the locally stored config into the cache
     * without clearing the loading state.
     */
    public void ensureLoaded() {
        if (isLoading()) {
            loadCount++;
            styleCache.setGlobalConfig(ConfigRepository.loadGlobalConfig());
        }
    }

    public void stopLoading() {
        loadingState.setValue(false);
        disposables.clear();
    }

    public MutableLiveData<Boolean> getLoadingState() {
        return loadingState;
    }

    public boolean isLoading() {
        Boolean loading = loadingState.getValue();
        return loading != null && loading;
    }

    /**
     * Every event recomputes the level from current state rather than using the event's payload,
     * which is only logged.
     */
    private void onStyleEvent(events.StyleEvent styleEvent) throws Exception {
        int scaleLevel = computeScaleLevel();
        if (styleEvent instanceof events.BusinessChangedEvent) {
            LogUtils.verbose(TAG, StringDecoder.decode("", "") + ((events.BusinessChangedEvent) styleEvent).getValue() + StringDecoder.decode("", "") + scaleLevel);
        } else if (styleEvent instanceof events.CategoryChangedEvent) {
            LogUtils.verbose(TAG, StringDecoder.decode("", "") + ((events.CategoryChangedEvent) styleEvent).getValue() + StringDecoder.decode("", "") + scaleLevel);
        } else if (styleEvent instanceof events.ScaleChangedEvent) {
            LogUtils.verbose(TAG, StringDecoder.decode("", "") + ((events.ScaleChangedEvent) styleEvent).getValue() + StringDecoder.decode("", "") + scaleLevel);
        } else if (styleEvent instanceof events.VipStatusEvent) {
            LogUtils.verbose(TAG, StringDecoder.decode("", "") + ((events.VipStatusEvent) styleEvent).getValue() + StringDecoder.decode("", "") + scaleLevel);
        }
        // Equal levels do nothing, so repeated events with no effect on triggers cost no network
        // work.
        if (scaleLevel != lastScaleLevel) {
            lastScaleLevel = scaleLevel;
            loadRemoteConfig(scaleLevel);
        }
    }

    private static void ignoreError(Throwable throwable) throws Exception {}

    private void loadRemoteConfig(int scaleLevel) {
        String language = RemoteConfigManager.getInstance().getCurrentLanguage();
        String countryCode = RemoteConfigManager.getInstance().getCountryCode();
        disposables.add(styleRepository.fetchGlobalConfig(language, countryCode, true)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(globalConfig -> loadBusinessStyles(language, countryCode, scaleLevel, globalConfig))
        );
    }

    /**
     * Reloads, at the given level, only businesses whose own scale level is above 0, publishing
     * through publishStyles so the main load later skips them.
     */
    private void loadBusinessStyles(String language, String countryCode, int scaleLevel, GlobalConfig globalConfig) throws Exception {
        ArrayList<PhotoStyleBusiness> appendBusiness = new ArrayList<>();
        // Holds every configured type, including skipped ones, for filtering FILTERED lists in
        // publishStyles.
        ArrayList<String> allTypes = new ArrayList<>();
        List<PhotoStyleBusiness> businessList = globalConfig.getMainConfig();
        if (businessList != null) {
            for (PhotoStyleBusiness business : businessList) {
                String businessType = business.getBusinessType();
                allTypes.add(businessType);
                if (business.getScaleLevel() > 0) {
                    appendBusiness.add(business);
                }
            }
        }

        for (PhotoStyleBusiness business : appendBusiness) {
            String businessType = business.getBusinessType();
            MaterialCategory categoryId = business.getCategoryId();
            if (categoryId == MaterialCategory.NONE || categoryId.isHidden()) {
                continue;
            }
            // A set, so two businesses with the same type share one entry and the batch finishes
            // only after both complete.
            preloadingTypes.add(businessType);
            // Uses the same high-value rule as the main load, so both loads ask for the same kind
            // of list.
            boolean isHighValue = categoryId == MaterialCategory.HIGH_VALUE
                    || (categoryId == MaterialCategory.FILTERED && businessType.startsWith(StringDecoder.decode("", "")));
            disposables.add(styleRepository
                    .fetchStyles(businessType, language, countryCode, isHighValue, scaleLevel, true)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .doFinally(() -> onBusinessDone(businessType))
                    .subscribe(styles -> publishStyles(businessType, categoryId, allTypes, business, styles)));
        }
    }

    /**
     * Runs on success, error or disposal; when the last scale-level fetch ends, the locally stored
     * config is pushed into the cache.
     */
    private void onBusinessDone(String businessType) throws Exception {
        preloadingTypes.remove(businessType);
        if (preloadingTypes.isEmpty()) {
            loadCount++;
            styleCache.setGlobalConfig(ConfigRepository.loadGlobalConfig());
        }
    }

    /**
     * Marks the type as handled before storing, so a main-load result arriving later is dropped by
     * publishStylesIfNotSkipped.
     */
    private void publishStyles(String businessType, MaterialCategory categoryId,
                               ArrayList<String> allTypes, PhotoStyleBusiness business, List<DisplayableStyle> styles) throws Exception {
        skippedTypes.add(businessType);

        ArrayList<DisplayableStyle> validStyles = new ArrayList<>();
        // FILTERED lists keep only styles whose own business type is configured; e.g. with types
        // [a, b], styles of types a, c, b yield a, b.
        if (categoryId == MaterialCategory.FILTERED) {
            for (DisplayableStyle style : styles) {
                if (allTypes.contains(style.getBusinessType())) {
                    validStyles.add(style);
                }
            }
        } else {
            validStyles.addAll(styles);
        }
        if (business.isShuffleDisplay()) {
            Collections.shuffle(validStyles);
        }
        styleCache.setStyles(businessType, validStyles);
    }

    /**
     * Main load: fetches styles for each visible business in sort order, ends loading once all
     * fetches finish, then preloads promotion images.
     */
    private void loadStylesFromConfig(String language, String countryCode, int scaleLevel, GlobalConfig globalConfig) throws Exception {
        List<PhotoStyleBusiness> businessList = globalConfig.getMainConfig();
        if (businessList != null) {
            ArrayList<PhotoStyleBusiness> businesses = new ArrayList<>(businessList);
            // Sorts by category sort order, highest first, with 0 treated as 100; e.g. orders 3,
            // 0, 5 become 100, 5, 3, so the order-0 category comes first.
            businesses.sort((a1, a2) -> {
                int i1 = a1.getCategoryId().getSortOrder();
                int i2 = a2.getCategoryId().getSortOrder();
                return (i2 == 0 ? 100 : i2) - (i1 == 0 ? 100 : i1);
            });
            ArrayList<String> allTypes = new ArrayList<>();
            for (PhotoStyleBusiness business : businesses) {
                allTypes.add(business.getBusinessType());
            }

            for (PhotoStyleBusiness business : businesses) {
                String businessType = business.getBusinessType();
                MaterialCategory categoryId = business.getCategoryId();
                if (categoryId == MaterialCategory.NONE || categoryId.isHidden()) {
                    continue;
                }
                pendingTypes.add(businessType);
                boolean isHighValue = categoryId == MaterialCategory.HIGH_VALUE
                        || (categoryId == MaterialCategory.FILTERED && businessType.startsWith(StringDecoder.decode("", "")));
                disposables.add(styleRepository
                        .fetchStyles(businessType, language, countryCode, isHighValue, (scaleLevel > 0 && business.getScaleLevel() > 0) ? scaleLevel : 0, false)
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .doFinally(() -> onPreloadDone(businessType, globalConfig))
                        .subscribe(styles -> publishStylesIfNotSkipped(businessType, categoryId, allTypes, business, styles)));
            }
            // When every business was NONE or hidden no fetch started, so no doFinally will end
            // loading and it is ended here.
            if (pendingTypes.isEmpty()) {
                loadCount++;
                styleCache.setGlobalConfig(globalConfig);
                loadingState.setValue(false);
            }
        }
        // Runs even when the business list is null.
        preloadPromoteImages(globalConfig.getLocalPush());
    }

    /**
     * Downloads each non-empty promotion resource and icon URL into the export directory unless a
     * file for it is already there.
     */
    private void preloadPromoteImages(@Nullable List<PhotoStyleRecommend> recommendList) {
        if (recommendList == null) {
            return;
        }
        ArrayList<String> downloadPaths = new ArrayList<>();
        for (PhotoStyleRecommend recommend : recommendList) {
            String promoteRes = recommend.getPromoteRes();
            if (!TextUtils.isEmpty(promoteRes)) {
                downloadPaths.add(promoteRes);
            }
            String promoteIcon = recommend.getPromoteIcon();
            if (!TextUtils.isEmpty(promoteIcon)) {
                downloadPaths.add(promoteIcon);
            }
        }
        // File names are the MD5 hash of the URL, so the same URL always maps to the same file and
        // the exists check skips it next time.
        com.danikula.videocache.file.Md5FileNameGenerator fileNameGenerator = new com.danikula.videocache.file.Md5FileNameGenerator();
        String cachePathPrefix = MediaFileUtils.getExportDirPath();
        for (String path : downloadPaths) {
            File destFile = new File(cachePathPrefix, fileNameGenerator.generate(path));
            if (destFile.exists()) {
                continue;
            }
            downloadImage(path, destFile);
        }
    }

    /**
     * Glide fetches the file at low priority; on success it is copied to destFile and a copy
     * failure is only printed.
     */
    private void downloadImage(String path, File destFile) {
        Glide.with(App.context())
                .asFile()
                .load(path)
                .priority(Priority.LOW)
                .into(new CustomTarget<File>() {
                    @Override
                    public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                        try {
                            FileUtils.copyFile(resource, destFile);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
    }

    /**
     * Same filtering and shuffling as publishStyles, but does nothing for a type the scale-level
     * load has already published in this round.
     */
    private void publishStylesIfNotSkipped(String businessType, MaterialCategory categoryId,
                                           ArrayList<String> allTypes, PhotoStyleBusiness business, List<DisplayableStyle> styles) throws Exception {
        if (skippedTypes.contains(businessType)) {
            return;
        }

        ArrayList<DisplayableStyle> validStyles = new ArrayList<>();
        if (categoryId == MaterialCategory.FILTERED) {
            for (DisplayableStyle style : styles) {
                if (allTypes.contains(style.getBusinessType())) {
                    validStyles.add(style);
                }
            }
        } else {
            validStyles.addAll(styles);
        }
        if (business.isShuffleDisplay()) {
            Collections.shuffle(validStyles);
        }
        styleCache.setStyles(businessType, validStyles);
    }

    /**
     * Runs on success, error or disposal of each main fetch; the last one to finish stores the
     * config and ends loading.
     */
    private void onPreloadDone(String businessType, GlobalConfig globalConfig) throws Exception {
        pendingTypes.remove(businessType);
        if (pendingTypes.isEmpty()) {
            loadCount++;
            styleCache.setGlobalConfig(globalConfig);
            loadingState.setValue(false);
        }
    }

    /**
     * Picks the level of the highest-level trigger config whose triggers match the user, then lets
     * resolveScaleLevel raise it for high-value users.
     */
    private int computeScaleLevel() {
        // When the ad preload is ready the level is 0 and the high-value adjustment is skipped.
        if (AdManager.isPreloadReady()) {
            LogUtils.verbose(TAG, StringDecoder.decode("", ""));
            return 0;
        }
        List<TriggerConfig> configs = RemoteConfigManager.getInstance().getModelList();
        // Sorts the model list in place by level, highest first, so the first match is the highest
        // level.
        configs.sort(Comparator.comparingInt(c -> -c.getLevelValue()));
        // Subscription and attribution are read lazily and at most once per call, however many
        // configs test them.
        Boolean hasSubscribe = null;
        Boolean hasNonOrganic = null;
        for (TriggerConfig config : configs) {
            List<String> keysTemplate = config.getTriggers();
            // A config with no triggers matches everyone, so it stops the search at its level.
            if (keysTemplate == null || keysTemplate.isEmpty()) {
                return resolveScaleLevel(config.getLevelValue());
            }
            // all-mode needs every trigger to hold, the other mode needs only one
            boolean matchAll = !StringDecoder.decode("", "").equalsIgnoreCase(config.getMode());
            // All-mode starts true and fails on the first false trigger; the other mode starts
            // false and succeeds on the first true one.
            boolean matched = matchAll;
            for (String key : keysTemplate) {
                boolean result;
                if (StringDecoder.decode("", "").equalsIgnoreCase(key)) {
                    if (hasSubscribe == null) {
                        hasSubscribe = AppSettings.getVipTypeCached(App.context(), true) != 0;
                    }
                    result = hasSubscribe;
                } else if (StringDecoder.decode("", "").equalsIgnoreCase(key)) {
                    if (hasNonOrganic == null) {
                        hasNonOrganic = AttributionUtils.hasNonOrganicChannel(App.context());
                    }
                    result = hasNonOrganic;
                } else {
                    // Any unrecognized key counts as false, so it blocks all-mode and never
                    // satisfies the other mode.
                    result = false;
                }
                if (matchAll) {
                    if (!result) {
                        matched = false;
                        break;
                    }
                } else if (result) {
                    matched = true;
                    break;
                }
            }
            if (matched) {
                return resolveScaleLevel(config.getLevelValue());
            }
        }
        // No config matched, so the base level 0 is used, still subject to the high-value minimum.
        return resolveScaleLevel(0);
    }

    private int resolveScaleLevel(int matchedScaleLevel) {
        int adjustedScaleLevel = adjustScaleLevel(matchedScaleLevel, HighValueGate.isCurrentUserHighValue());
        LogUtils.verbose(TAG, StringDecoder.decode("", "") + adjustedScaleLevel);
        return adjustedScaleLevel;
    }

    /**
     * High-value users get at least MIN_HIGH_VALUE_LEVEL; e.g. 0 becomes 2 and 3 stays 3, while
     * other users keep the level unchanged.
     */
    static int adjustScaleLevel(int scaleLevel, boolean highValueUser) {
        if (!highValueUser) {
            return scaleLevel;
        }
        return Math.max(scaleLevel, MIN_HIGH_VALUE_LEVEL);
    }
}
