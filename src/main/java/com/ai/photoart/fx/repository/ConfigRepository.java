/*
 * Downloads the global app config and per-business-type style lists through StyleApi. It stamps
 * every config item with the request's language and country and caches the resulting JSON on disk
 * through PrefsUtils. When the request or the later mapping fails, the cached file is read
 * instead, or a bundled asset if no cached file is readable. If nothing can be parsed, empty
 * defaults are returned. Raw OriginStyle entries become PhotoStyleGroup or PhotoStyle objects for
 * display. Requests run on the io scheduler when immediate is true and on a private pool
 * otherwise, and cache writes go to a second, smaller pool.
 */
package com.ai.photoart.fx.repository;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai.photoart.fx.App;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.UserPrefs;
import com.ai.photoart.fx.beans.BaseConfig;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.beans.DisplayableStyle;
import com.ai.photoart.fx.beans.GlobalConfig;
import com.ai.photoart.fx.beans.OriginStyle;
import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.beans.PhotoStyleGroup;
import com.ai.photoart.fx.network.ApiClient;
import com.ai.photoart.fx.network.RetryErrorTransformers;
import com.ai.photoart.fx.utils.FileUtils;
import com.ai.photoart.fx.utils.PrefsUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.network.api.StyleApi;

import retrofit2.Retrofit;

public class ConfigRepository {

    /**
     * Base of the config version string sent with the global config request. Whitelisted users add
     * their stored offset: offset 2 sends "16", and everyone else sends "14".
     */
    public static final int CONFIG_VERSION_OFFSET = 14;

    private static final String CACHE_DIR = StringDecoder.decode("", "");

    /**
     * Serves as both the cache file name and the bundled asset name for the global config, so
     * writeJson and readCachedJson resolve the same file.
     */
    private static final String GLOBAL_CONFIG_NAME = AppSettings.key(StringDecoder.decode("", ""), "global_config");

    @NonNull
    private final StyleApi api;

    @NonNull
    private final Executor backgroundExecutor;

    @NonNull
    private final Executor scheduleExecutor;

    /**
     * Sizes both pools: 10 threads for requests and max(2, 10 / 2) = 5 for cache writes.
     */
    private static final int THREAD_POOL_SIZE = 10;

    private static class InstanceHolder {
        private static final ConfigRepository instance = new ConfigRepository(ApiClient.getInstance().getRetrofit());
    }

    public static ConfigRepository getInstance() {
        return InstanceHolder.instance;
    }

    private ConfigRepository(@NonNull Retrofit retrofit) {
        this.api = retrofit.create(StyleApi.class);
        backgroundExecutor = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
        scheduleExecutor = Executors.newFixedThreadPool(Math.max(2, THREAD_POOL_SIZE / 2));
    }

    public io.reactivex.Observable<GlobalConfig> fetchGlobalConfig(String lang,
                                                                   String country,
                                                                   boolean immediate) {
        // The stored offset is applied only to whitelisted users; all other users get offset 0.
        int offset = UserPrefs.isWhitelisted() ? UserPrefs.getOffset(App.context()) : 0;
        String configVersion = String.valueOf(CONFIG_VERSION_OFFSET + offset);
        // onErrorReturn comes after map, so an exception during localisation or scheduling the
        // save also falls back to the cached config. subscribeOn picks the io scheduler for
        // immediate requests and the ten-thread pool otherwise.
        return api.fetchGlobalConfig(StringDecoder.decode("", ""), configVersion, lang, country)
                .compose(RetryErrorTransformers.retry(true))
                .map(config -> applyLocaleAndCache(lang, country, immediate, config))
                .onErrorReturn(error -> fallbackGlobalConfig(error))
                .subscribeOn(immediate ? Schedulers.io() : io.reactivex.schedulers.Schedulers.from(backgroundExecutor));
    }

    /**
     * isDiyLab is sent as "1" or "0" and scaleLevel as its decimal string. Errors and a null body
     * both end in the cached styles for this businessType.
     */
    public io.reactivex.Observable<List<DisplayableStyle>> fetchStyles(String businessType,
                                                                       String lang,
                                                                       String country,
                                                                       boolean isDiyLab,
                                                                       int scaleLevel,
                                                                       boolean immediate) {
        return api.fetchStyles(businessType, lang, country, StringDecoder.decode("", ""), String.valueOf(isDiyLab ? 1 : 0), String.valueOf(scaleLevel))
                .compose(RetryErrorTransformers.retry(false))
                .map(list -> processStyles(lang, country, immediate, businessType, list))
                .onErrorReturn(error -> fallbackStyles(businessType, error))
                .subscribeOn(immediate ? Schedulers.io() : io.reactivex.schedulers.Schedulers.from(backgroundExecutor));
    }

    /**
     * Each of the eleven lists is mutated in place, and lists that are null are skipped. The save
     * is scheduled only after localisation, so the cached JSON already holds the language and
     * country.
     */
    private GlobalConfig applyLocaleAndCache(String lang, String country, boolean immediate,
                                             GlobalConfig config) throws Exception {
        applyLocaleToConfigs(config.getMainConfig(), lang, country);
        applyLocaleToConfigs(config.getHomeBanner(), lang, country);
        applyLocaleToConfigs(config.getPopUps(), lang, country);
        applyLocaleToConfigs(config.getLocalPush(), lang, country);
        applyLocaleToConfigs(config.getDeepLinkUps(), lang, country);
        applyLocaleToConfigs(config.getPortraitBanner(), lang, country);
        applyLocaleToConfigs(config.getDynamicRecommend(), lang, country);
        applyLocaleToConfigs(config.getNewStyleRecommend(), lang, country);
        applyLocaleToConfigs(config.getHomeNavbar(), lang, country);
        applyLocaleToConfigs(config.getDiscoverNavbar(), lang, country);
        applyLocaleToConfigs(config.getDiscoverList(), lang, country);
        (immediate ? Schedulers.io() : io.reactivex.schedulers.Schedulers.from(scheduleExecutor))
                .scheduleDirect(() -> ConfigRepository.saveGlobalConfigAsync(config));
        // Returns without waiting for the scheduled write, so a loadGlobalConfig right after this
        // may still read the previous file.
        return config;
    }

    /**
     * The error itself is dropped; callers receive the cached or bundled config, or an empty
     * GlobalConfig, in place of the failure.
     */
    private static GlobalConfig fallbackGlobalConfig(Throwable t) throws Exception {
        return loadGlobalConfig();
    }

    private List<DisplayableStyle> processStyles(String lang, String country, boolean immediate,
                                                 String businessType, List<OriginStyle> list) throws Exception {
        // A null body is treated like a failed request and answered from the cache for this
        // businessType.
        if (list != null) {
            applyLocaleToConfigs(list, lang, country);
            (immediate ? Schedulers.io() : io.reactivex.schedulers.Schedulers.from(scheduleExecutor))
                    .scheduleDirect(() -> ConfigRepository.saveStylesAsync(businessType, list));
            // The conversion runs on the current thread while the save on the other pool
            // serialises the same list.
            return toDisplayableStyles(list);
        }
        return loadStyles(businessType);
    }

    private static List<DisplayableStyle> fallbackStyles(String businessType, Throwable t) throws Exception {
        return loadStyles(businessType);
    }

    /**
     * A null list is ignored. Otherwise every element gets the same lang and country, overwriting
     * whatever the server sent.
     */
    private <T extends BaseConfig> void applyLocaleToConfigs(@Nullable List<T> configList,
                                                              String lang, String country) {
        if (configList != null) {
            for (T config : configList) {
                config.setLanguage(lang);
                config.setCountry(country);
            }
        }
    }

    /**
     * Entries with a non-null child list, even an empty one, become groups carrying groupId,
     * groupName and the children. All others become single styles carrying styleId, comboId,
     * prompts and sort number. Input order is kept.
     */
    public static ArrayList<DisplayableStyle> toDisplayableStyles(@NonNull List<OriginStyle> originStyles) {

        ArrayList<DisplayableStyle> newList = new ArrayList<>();
        for (OriginStyle style : originStyles) {
            if (style.getChildList() != null) {
                newList.add(new PhotoStyleGroup(style.getIsNew(), style.getIsHot(), style.getIsPro(),
                        style.getGender(), style.getSkinToneList(), style.getLanguage(), style.getCountry(),
                        style.getGroupId(), style.getBusinessType(), style.getCategoryId(), style.getBodyCategory(),
                        style.getCreditNum(), style.getGroupName(), style.getOriginPic(), style.getPreviewPic(),
                        style.getPreviewListPic(), style.getPreviewVideo(), style.getPreviewVideoCover(),
                        style.getPreviewAnimeZip(), style.getPreviewVideoWebp(), style.getWidth(), style.getHeight(),
                        style.getChildList()));
            } else {
                newList.add(new PhotoStyle(style.getIsNew(), style.getIsHot(), style.getIsPro(),
                        style.getGender(), style.getSkinToneList(), style.getLanguage(), style.getCountry(),
                        style.getStyleId(), style.getComboId(), style.getGroupId(), style.getBusinessType(),
                        style.getCategoryId(), style.getBodyCategory(), style.getCreditNum(), style.getStyleName(),
                        style.getOriginPic(), style.getPreviewPic(), style.getPreviewListPic(),
                        style.getPreviewVideo(), style.getPreviewVideoCover(), style.getPreviewAnimeZip(),
                        style.getPreviewVideoWebp(), style.getPrompt(), style.getPrompt2(), style.getWidth(),
                        style.getHeight(), style.getSortNumber(), style.getMultiFaceList(),
                        style.getExtraConfig()));
            }
        }
        return newList;
    }

    private static void writeJson(String jsonName,
                                  String configJsonStr) {
        // The file name is jsonName plus a fixed suffix inside CACHE_DIR. readCachedJson uses the
        // same rule, which is what lets cached data be found again.
        File file = PrefsUtils.getFile(CACHE_DIR, jsonName + StringDecoder.decode("", ""));
        PrefsUtils.writeFile(file, configJsonStr);
    }

    // Prefers the downloaded copy, falls back to the bundled asset.
    private static String readCachedJson(String jsonName) {
        File file = PrefsUtils.getFile(CACHE_DIR, jsonName + StringDecoder.decode("", ""));
        if (FileUtils.isFileReadable(file)) {
            return PrefsUtils.readFile(file);
        }
        // The asset path is a fixed prefix, the name, and the same suffix as the cache file.
        return PrefsUtils.readAsset(App.context(), StringDecoder.decode("", "") + jsonName + StringDecoder.decode("", ""));
    }

    @NonNull
    public static GlobalConfig loadGlobalConfig() {
        try {
            GlobalConfig config = new Gson().fromJson(readCachedJson(GLOBAL_CONFIG_NAME), GlobalConfig.class);
            if (config != null) {
                return config;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new GlobalConfig();
    }

    @NonNull
    public static List<DisplayableStyle> loadStyles(String businessType) {
        try {
            List<OriginStyle> list = new Gson().fromJson(readCachedJson(businessType),
                    new TypeToken<ArrayList<OriginStyle>>(){}.getType());
            if (list != null) {
                return toDisplayableStyles(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Runs on whichever scheduler thread applyLocaleAndCache picked and delegates to the
     * synchronous save.
     */
    private static void saveGlobalConfigAsync(GlobalConfig globalConfig) {
        saveGlobalConfig(globalConfig);
    }

    /**
     * Writes synchronously on the caller's thread, replacing any earlier cached copy.
     */
    public static void saveGlobalConfig(@NonNull GlobalConfig globalConfig) {
        writeJson(GLOBAL_CONFIG_NAME, new Gson().toJson(globalConfig));
    }

    private static void saveStylesAsync(String businessType, List<OriginStyle> stylesConfig) {
        saveStyles(businessType, stylesConfig);
    }

    public static void saveStyles(String businessType, @NonNull List<OriginStyle> stylesConfig) {
        writeJson(businessType, new Gson().toJson(stylesConfig));
    }
}
