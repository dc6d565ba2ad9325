/*
 * Loads home-screen style data through `StyleRemoteSource` Rx streams, stores most results in the
 * shared `AiAvatarStyleRepository`, and exposes other results as `LiveData` fields here.
 * `loadStreams` starts the fetches. Its business-list callback starts per-type fetches and calls
 * `loadInitialData`, which runs once per instance. Completed fetches record their type key in
 * `loadedStates` through `markLoaded`, and `waitForStyles` watches that map to report when the
 * requested types are ready. Every subscription is added to `disposables`, which `onCleared`
 * disposes. The placeholder getters fill empty repository `LiveData` with four sized dummy styles
 * so lists can lay out before real data arrives.
 */
package com.ai.photoart.fx.ui.home;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ai.photoart.fx.App;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.beans.PhotoStyleBusiness;
import com.ai.photoart.fx.beans.PhotoStyleRecommend;
import com.ai.photoart.fx.material.model.EntryType;
import com.ai.photoart.fx.common.utils.ImageFileUtils;
import com.ai.photoart.fx.common.utils.EventTracker;
import com.ai.photoart.fx.common.utils.FileUtils;
import com.ai.photoart.fx.ui.photo.basic.AiAvatarStyleRepository;
import com.ai.photoart.fx.ui.photo.basic.PhotoOptions;
import com.ai.photoart.fx.ui.photo.basic.StyleRemoteSource;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.danikula.videocache.file.Md5FileNameGenerator;
import com.quametix.common.utils.LogUtils;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

public class HomeViewModel extends ViewModel {

    private static final String TAG = StringDecoder.decode("", "");


    /**
     * A single repository instance obtained through `getInstance`, so cached styles and loaded
     * types are visible outside this ViewModel.
     */
    private final AiAvatarStyleRepository styleRepository = AiAvatarStyleRepository.getInstance();
    /**
     * Holds every subscription started here, so `onCleared` can cancel them all together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final MutableLiveData<ArrayList<PhotoStyleRecommend>> templateList = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<PhotoStyleRecommend>> newStyles = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<PhotoStyleRecommend>> promoteRecommends = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<PhotoStyleRecommend>> featuredRecommends = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<PhotoStyleRecommend>> promoteBanners = new MutableLiveData<>();
    /**
     * Maps a type key to true once its fetch has finished. It starts as an empty map, which means
     * `waitForStyles` mediators get a value at once. `markLoaded` mutates the same map instance
     * and sets it again.
     */
    private final MutableLiveData<HashMap<String, Boolean>> loadedStates = new MutableLiveData<>(new HashMap<>());
    /**
     * Guards `loadInitialData`, which is otherwise reached on every business-list emission.
     */
    private boolean initialized = false;


    public MutableLiveData<ArrayList<PhotoStyleRecommend>> getPromoteRecommends() {
        return promoteRecommends;
    }

    public MutableLiveData<ArrayList<PhotoStyleRecommend>> getTemplateList() {
        return templateList;
    }

    public MutableLiveData<ArrayList<PhotoStyleRecommend>> getNewStyles() {
        return newStyles;
    }

    public MutableLiveData<ArrayList<PhotoStyleRecommend>> getFeaturedRecommends() {
        return featuredRecommends;
    }

    public MutableLiveData<ArrayList<PhotoStyleRecommend>> getPromoteBanners() {
        return promoteBanners;
    }


    /**
     * Returns `LiveData` that turns true once every requested type is ready. It never emits false.
     * A type must wait if the repository has not loaded it or it is still downloading. For
     * example, with types [a, b], where a is loaded and idle and b is not loaded, only b is waited
     * on. The result emits when `loadedStates` holds b=true. Elapsed time is logged as an event in
     * both paths.
     */
    public LiveData<Boolean> waitForStyles(String... types) {
        long fetchStartTime = System.currentTimeMillis();

        LogUtils.debug(TAG, StringDecoder.decode("", "") + Arrays.toString(types));

        ArrayList<String> waitingTypes = new ArrayList<>();
        for (String type : types) {
            // A type already in the repository still waits if a download for it is in progress,
            // since its cached list may be about to change.
            if (!styleRepository.getLoadedStyleTypes().contains(type) || StyleRemoteSource.isDownloading(type)) {
                waitingTypes.add(type);
            }
        }
        // No type needs waiting, so an already-true `LiveData` is returned without touching
        // `loadedStates`.
        if (waitingTypes.isEmpty()) {
            //没有需要等待的缓存风格, 直接返回加载成功
            String params = Arrays.toString(types);
            // Milliseconds are divided by 1000f, so 1500 ms becomes 1.5 seconds in the formatted
            // value.
            String timing = String.format(Locale.ENGLISH, StringDecoder.decode("", ""), (System.currentTimeMillis() - fetchStartTime) / 1000f);
            EventTracker.logEvent(StringDecoder.decode("", ""),
                    new Pair<>(StringDecoder.decode("", ""), params),
                    new Pair<>(StringDecoder.decode("", ""), timing)
            );
            LogUtils.debug(TAG, StringDecoder.decode("", "") + params + StringDecoder.decode("", "") + timing);
            return new MutableLiveData<>(true);
        }
        MediatorLiveData<Boolean> liveData = new MediatorLiveData<>();
        // `MediatorLiveData` watches its source only while it is itself observed, so callers must
        // observe the result. The check reruns on every `markLoaded` call.
        liveData.addSource(loadedStates, loadedStatusMap -> {
            // 检查所有类型是否都已加载完成
            boolean allLoaded = true;
            for (String templateType : waitingTypes) {
                Boolean loaded = loadedStatusMap.get(templateType);
                // A missing key counts as not loaded, the same as false.
                if (loaded == null || !loaded) {
                    allLoaded = false;
                    break;
                }
            }
            if (allLoaded) {
                String params = Arrays.toString(types);
                String timing = String.format(Locale.ENGLISH, StringDecoder.decode("", ""), (System.currentTimeMillis() - fetchStartTime) / 1000f);
                EventTracker.logEvent(StringDecoder.decode("", ""),
                        new Pair<>(StringDecoder.decode("", ""), params),
                        new Pair<>(StringDecoder.decode("", ""), timing)
                );
                LogUtils.debug(TAG, StringDecoder.decode("", "") + params + StringDecoder.decode("", "") + timing);
                // The source is detached after the first success, so true is emitted only once and
                // later map changes are ignored.
                liveData.removeSource(loadedStates);
                liveData.setValue(true);
            }
        });
        return liveData;
    }

    /**
     * The business list, templates, new styles and promoted recommends are fetched in parallel.
     * Templates and new styles mark fixed keys in `loadedStates` when they finish, while promoted
     * recommends do not.
     */
    public void loadStreams() {

        disposables.add(
                StyleRemoteSource.fetchBusinessList()
                        .subscribe(businessList -> {
                            ArrayList<String> otherTypes = new ArrayList<>();
                            for (PhotoStyleBusiness business : businessList) {
                                String businessType = business.getBusinessType();
                                // Businesses in this tab category are deferred to `otherTypes` and
                                // fetched after `loadInitialData` starts. Other businesses are
                                // fetched right away unless the repository already has their type.
                                if (StringDecoder.decode("", "").equals(business.getTabCategory())) {
                                    otherTypes.add(businessType);
                                } else if (!styleRepository.getLoadedStyleTypes().contains(businessType)) {
                                    disposables.add(
                                            StyleRemoteSource.fetchStylesByType(businessType)
                                                    .doFinally(() -> markBusinessLoadDone(businessType))
                                                    .subscribe(styles -> cacheStylesForBusiness(businessType, styles))
                                    );

                                }
                            }
                            // Called on every emission of the business list, but it does work only
                            // the first time.
                            loadInitialData();
                            for (String type : otherTypes) {
                                if (!styleRepository.getLoadedStyleTypes().contains(type)) {
                                    disposables.add(
                                            StyleRemoteSource.fetchStylesByType(type)
                                                    .doFinally(() -> markStyleLoadDone(type))
                                                    .subscribe(styles -> cacheStylesForType(type, styles))
                                    );
                                }
                            }
                            // The business list is cached after the per-type fetches are started.
                            styleRepository.cacheBusinessList(businessList);
                        })
        );



        disposables.add(
                StyleRemoteSource.fetchTemplates()
                        .doFinally(this::markTemplatesLoaded)
                        .subscribe(templates -> templateList.setValue(templates))
        );

        disposables.add(
                StyleRemoteSource.fetchNewStyles()
                        .doFinally(this::markHomeLoaded)
                        .subscribe(styles -> newStyles.setValue(styles))
        );

        disposables.add(
                StyleRemoteSource.fetchPromoteRecommends()
                        .subscribe(recommends -> promoteRecommends.setValue(recommends))
        );
    }

    /**
     * Result goes straight into the repository's template cache and does not update
     * `loadedStates`.
     */
    public void refreshStyles() {
        disposables.add(
                StyleRemoteSource.fetchStylesByType(StringDecoder.decode("", ""))
                        .subscribe(styles -> styleRepository.cacheTemplates(styles))
        );
    }

    /**
     * Starts banners, featured recommends, three categorised style lists and the promoted-asset
     * prefetch. The flag is set before any fetch, so a second call returns immediately.
     */
    private void loadInitialData() {
        if (initialized) {
            return;
        }
        initialized = true;
        disposables.add(
                StyleRemoteSource.fetchPromoteBanners()
                        .subscribe(banners -> promoteBanners.setValue(banners))
        );

        disposables.add(
                StyleRemoteSource.fetchFeaturedRecommends()
                        .subscribe(featured -> featuredRecommends.setValue(featured))
        );

        disposables.add(
                StyleRemoteSource.fetchStylesByType(StringDecoder.decode("", ""))
                        .subscribe(templateStyles -> processHotStyles(templateStyles))
        );

        disposables.add(
                StyleRemoteSource.fetchStylesByType(StringDecoder.decode("", ""))
                        .subscribe(templateStyles -> processNewStyles(templateStyles))
        );

        disposables.add(
                StyleRemoteSource.fetchStylesByType(StringDecoder.decode("", ""))
                        .subscribe(templateStyles -> processFeaturedStyles(templateStyles))
        );

        disposables.add(
                StyleRemoteSource.fetchPromoteAssets()
                        .subscribe(recommendList -> prefetchPromoteResources(recommendList))
        );
    }

    /**
     * The list is shuffled in place and its hot/new flags are cleared before caching, so order
     * changes on each load. The new and hot variants below do the same and differ only in which
     * repository cache they fill.
     */
    private void processFeaturedStyles(ArrayList<PhotoStyle> featuredStyles) {
        Collections.shuffle(featuredStyles);
        for (PhotoStyle photoStyle : featuredStyles) {
            photoStyle.setHot(false);
            photoStyle.setNew(false);
        }
        styleRepository.cacheFeaturedStyles(featuredStyles);
    }

    private void processNewStyles(ArrayList<PhotoStyle> newStyles) {
        Collections.shuffle(newStyles);
        for (PhotoStyle photoStyle : newStyles) {
            photoStyle.setHot(false);
            photoStyle.setNew(false);
        }
        styleRepository.cacheNewStyles(newStyles);
    }

    private void processHotStyles(ArrayList<PhotoStyle> hotStyles) {
        Collections.shuffle(hotStyles);
        for (PhotoStyle photoStyle : hotStyles) {
            photoStyle.setHot(false);
            photoStyle.setNew(false);
        }
        styleRepository.cacheHotStyles(hotStyles);
    }

    /**
     * Gathers each recommend's non-empty resource and icon URLs. For example, three recommends
     * that each have both give six downloads. Files are named by the MD5 of the URL in the image
     * cache directory, so one that already exists is skipped.
     */
    private void prefetchPromoteResources(ArrayList<PhotoStyleRecommend> recommends) {
        ArrayList<String> urls = new ArrayList<>();
        for (PhotoStyleRecommend recommend : recommends) {
            String res = recommend.getPromoteRes();
            if (!TextUtils.isEmpty(res)) {
                urls.add(res);
            }
            String icon = recommend.getPromoteIcon();
            if (!TextUtils.isEmpty(icon)) {
                urls.add(icon);
            }
        }
        Md5FileNameGenerator generator = new Md5FileNameGenerator();
        String cacheDir = ImageFileUtils.getCachePath();
        for (String url : urls) {
            File out = new File(cacheDir, generator.generate(url));
            if (out.exists()) {
                continue;
            }
            downloadPromoteFile(url, out);
        }
    }

    /**
     * Uses the application context so the download is not tied to any screen. Glide's downloaded
     * file is copied to `out`, and copy errors are printed and otherwise ignored.
     */
    private void downloadPromoteFile(String url, File out) {
        Glide.with(App.context())
                .downloadOnly()
                .load(url)
                .into(new CustomTarget<File>() {
                    @Override
                    public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                        try {
                            FileUtils.copyFile(resource, out);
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
     * These four mark methods declare `throws Exception` to fit Rx's `Action` and `Consumer`
     * signatures used by `doFinally` and `subscribe`.
     */
    private void markHomeLoaded() throws Exception {
        markLoaded(StringDecoder.decode("", ""));
    }

    private void markTemplatesLoaded() throws Exception {
        markLoaded(StringDecoder.decode("", ""));
    }

    private void markBusinessLoadDone(String type) throws Exception {
        markLoaded(type);
    }

    private void markStyleLoadDone(String type) throws Exception {
        markLoaded(type);
    }

    /**
     * If the map is somehow null, a new one is created. Setting the value again notifies the
     * `waitForStyles` mediators even though the map object is the same.
     */
    private void markLoaded(String type) {
        // 标记对应数据类型加载完成
        HashMap<String, Boolean> states = loadedStates.getValue();
        if (states == null) {
            states = new HashMap<>();
        }
        states.put(type, true);
        loadedStates.setValue(states);
    }

    /**
     * Both cache helpers store the styles under the given type, so the tab category affects only
     * when the fetch starts.
     */
    private void cacheStylesForBusiness(String type, ArrayList<PhotoStyle> styles) throws Exception {
        styleRepository.cacheStyles(type, styles);
    }

    private void cacheStylesForType(String type, ArrayList<PhotoStyle> styles) throws Exception {
        styleRepository.cacheStyles(type, styles);
    }


    @Override
    protected void onCleared() {
        super.onCleared();
        // Cancels every pending fetch started by this ViewModel.
        disposables.dispose();
    }

    /**
     * Returns the repository's hot-styles `LiveData`. If it is empty, it is first seeded with four
     * 400x500 placeholders, which is a 4:5 ratio. An existing value, even an empty list, is left
     * unchanged.
     */
    public MutableLiveData<ArrayList<PhotoStyle>> getPlaceholderStyles() {
        MutableLiveData<ArrayList<PhotoStyle>> placeholders = styleRepository.getHotStylesLiveData();
        ArrayList<PhotoStyle> hots = placeholders.getValue();
        if (hots == null) {
            hots = new ArrayList<>();
            // 设置默认的占位数据，宽高比 4:5
            for (int i = 0; i < 4; i++) {
                PhotoStyle holder = new PhotoStyle();
                holder.setWidth(400);
                holder.setHeight(500);
                hots.add(holder);
            }
            placeholders.setValue(hots);
        }
        return placeholders;
    }

    /**
     * Seeds the repository's new-styles `LiveData` in the same way when it holds no value.
     */
    public MutableLiveData<ArrayList<PhotoStyle>> getPlaceholderTemplates() {
        MutableLiveData<ArrayList<PhotoStyle>> placeholders = styleRepository.getNewStylesLiveData();
        ArrayList<PhotoStyle> templates = placeholders.getValue();
        if (templates == null) {
            templates = new ArrayList<>();
            // 设置默认的占位数据，宽高比 4:5
            for (int i = 0; i < 4; i++) {
                PhotoStyle holder = new PhotoStyle();
                holder.setWidth(400);
                holder.setHeight(500);
                templates.add(holder);
            }
            placeholders.setValue(templates);
        }
        return placeholders;
    }

    public MutableLiveData<ArrayList<PhotoStyleBusiness>> getBusinessList() {
        return styleRepository.getBusinessLiveData();
    }

    public MutableLiveData<ArrayList<PhotoStyle>> getPlaceholderStylesForType(String type) {
        MutableLiveData<ArrayList<PhotoStyle>> placeholders = styleRepository.getStylesLiveData(type);

        ArrayList<PhotoStyle> value = placeholders.getValue();

        if (value == null) {
            PhotoStyleBusiness business = styleRepository.getBusinessByType(type);
            // MOTION and GROUP businesses get tall placeholders. An unknown business (null) gets
            // the standard 4:5 size.
            boolean large = business != null && (business.getEntryType() == EntryType.MOTION || business.getEntryType() == EntryType.GROUP);

            ArrayList<PhotoStyle> templates = new ArrayList<>();
            // 设置默认的占位数据，宽高比 4:5 或 9:16
            for (int i = 0; i < 4; i++) {
                PhotoStyle holder = new PhotoStyle();
                // A large business gets 450x800 (9:16), and any other gets 400x500 (4:5).
                holder.setWidth(large ? 450 : 400);
                holder.setHeight(large ? 800 : 500);
                templates.add(holder);
            }
            placeholders.setValue(templates);
        }
        return placeholders;
    }

    /**
     * Featured styles always use 450x800 (9:16) placeholders when the repository has no value yet.
     */
    public MutableLiveData<ArrayList<PhotoStyle>> getLargePlaceholderStyles() {
        MutableLiveData<ArrayList<PhotoStyle>> placeholders = styleRepository.getFeaturedStylesLiveData();
        ArrayList<PhotoStyle> templates = placeholders.getValue();
        if (templates == null) {
            templates = new ArrayList<>();
            // 设置默认的占位数据，宽高比 9:16
            for (int i = 0; i < 4; i++) {
                PhotoStyle holder = new PhotoStyle();
                holder.setWidth(450);
                holder.setHeight(800);
                templates.add(holder);
            }
            placeholders.setValue(templates);
        }
        return placeholders;
    }

}
