/*
 * Wraps ConfigRepository's style and global-config requests as Observables, always passing the
 * current language and country code from RemoteConfigManager. fetchStylesByType keeps only the
 * PhotoStyle entries. While its request is subscribed, the business type sits in a shared
 * synchronized set, so isDownloading can answer from any thread. Each config list getter goes
 * through fetchConfig and copies one GlobalConfig list into a fresh ArrayList, turning a null list
 * into an empty one. The thread switch is the last operator of every chain, so the mapping runs
 * before it on the request's thread.
 */
package com.ai.photoart.fx.ui.photo.basic;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai.photoart.fx.beans.DisplayableStyle;
import com.ai.photoart.fx.beans.GlobalConfig;
import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.beans.PhotoStyleBusiness;
import com.ai.photoart.fx.beans.PhotoStyleRecommend;
import com.ai.photoart.fx.repository.ConfigRepository;
import com.ai.photoart.fx.repository.RemoteConfigManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The old home's remote lists, answered by the two style endpoints the backend has today: the styles
 * of one business type (styles/{business_type}) and the app config (get_config), whose lists carry
 * the business list and the recommend lists the old home asked for one by one. Results arrive on the
 * main thread.
 */
public final class StyleRemoteSource {

    /**
     * Shared by every caller and synchronized, because doOnSubscribe and doFinally run on
     * whichever threads subscribe and terminate while isDownloading can be read from anywhere.
     * Being a Set, two overlapping fetches of one type share a single entry, so the first one to
     * end removes it while the other is still running.
     */
    private static final Set<String> downloadingTypes = Collections.synchronizedSet(new HashSet<>());

    private StyleRemoteSource() {
    }

    /**
     * The false, 0 and true are passed to fetchStyles unchanged. The bookkeeping is chained after
     * the request, so the type is in downloadingTypes from subscription until completion, error or
     * disposal; doFinally covers all three.
     */
    public static Observable<ArrayList<PhotoStyle>> fetchStylesByType(@NonNull String businessType) {
        return ConfigRepository.getInstance()
                .fetchStyles(businessType, RemoteConfigManager.getInstance().getCurrentLanguage(),
                        RemoteConfigManager.getInstance().getCountryCode(), false, 0, true)
                .map(StyleRemoteSource::toPhotoStyles)
                .doOnSubscribe(disposable -> downloadingTypes.add(businessType))
                .doFinally(() -> downloadingTypes.remove(businessType))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** Whether the styles of this business type are being fetched now. */
    public static boolean isDownloading(@Nullable String businessType) {
        // fetchStylesByType never adds null, so a null type answers false; contains on a HashSet
        // accepts null without throwing.
        return downloadingTypes.contains(businessType);
    }

    public static Observable<ArrayList<PhotoStyleBusiness>> fetchBusinessList() {
        // Each getter builds its own fetchConfig chain, so subscribing to several of them calls
        // fetchGlobalConfig once per getter.
        return fetchConfig().map(config -> copy(config.getMainConfig()));
    }

    public static Observable<ArrayList<PhotoStyleRecommend>> fetchTemplates() {
        return fetchConfig().map(config -> copy(config.getDiscoverList()));
    }

    public static Observable<ArrayList<PhotoStyleRecommend>> fetchNewStyles() {
        return fetchConfig().map(config -> copy(config.getNewStyleRecommend()));
    }

    public static Observable<ArrayList<PhotoStyleRecommend>> fetchPromoteRecommends() {
        return fetchConfig().map(config -> copy(config.getDynamicRecommend()));
    }

    public static Observable<ArrayList<PhotoStyleRecommend>> fetchPromoteBanners() {
        return fetchConfig().map(config -> copy(config.getHomeBanner()));
    }

    public static Observable<ArrayList<PhotoStyleRecommend>> fetchFeaturedRecommends() {
        return fetchConfig().map(config -> copy(config.getHomeNavbar()));
    }

    public static Observable<ArrayList<PhotoStyleRecommend>> fetchPromoteAssets() {
        return fetchConfig().map(config -> copy(config.getPopUps()));
    }

    private static Observable<GlobalConfig> fetchConfig() {
        return ConfigRepository.getInstance()
                .fetchGlobalConfig(RemoteConfigManager.getInstance().getCurrentLanguage(),
                        RemoteConfigManager.getInstance().getCountryCode(), true)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Drops every DisplayableStyle that is not a PhotoStyle and keeps the order of the rest; an
     * empty input gives an empty list.
     */
    private static ArrayList<PhotoStyle> toPhotoStyles(List<DisplayableStyle> styles) {
        ArrayList<PhotoStyle> photoStyles = new ArrayList<>();
        for (DisplayableStyle style : styles) {
            if (style instanceof PhotoStyle) {
                photoStyles.add((PhotoStyle) style);
            }
        }
        return photoStyles;
    }

    private static <T> ArrayList<T> copy(@Nullable List<T> list) {
        // The copy lets callers change the returned list without touching the GlobalConfig's own
        // list, and turning null into an empty list means subscribers never receive null.
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }
}
