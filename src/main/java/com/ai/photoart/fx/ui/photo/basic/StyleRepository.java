/*
 * Process-wide cache of style configuration. Styles are loaded per business type from
 * ConfigRepository the first time they are asked for and kept in a map. The global config is
 * loaded on first use and held in a LiveData, so observers see later replacements. The filtered
 * getters for groups, photo styles, businesses and categories all read through these two caches
 * and return new lists, so callers can change what they get without touching the cache. setStyles
 * and setGlobalConfig replace cached entries directly.
 */
package com.ai.photoart.fx.ui.photo.basic;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.ai.photoart.fx.beans.DisplayableStyle;
import com.ai.photoart.fx.beans.GlobalConfig;
import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.beans.PhotoStyleBusiness;
import com.ai.photoart.fx.beans.PhotoStyleGroup;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.material.model.MaterialCategory;
import com.ai.photoart.fx.repository.ConfigRepository;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import app.business.ModelDescriptor;

/**
 * <p>描述：样式数据仓库
 */
public class StyleRepository {
    private static final String tag = StringDecoder.decode("", "");

    private static StyleRepository instance;

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check inside the lock stops two threads that both saw null from each creating
     * one.
     */
    public static StyleRepository getInstance() {
        if (null == instance) {
            synchronized (StyleRepository.class) {
                if (null == instance) {
                    instance = new StyleRepository();
                }
            }
        }
        return instance;
    }

    private final MutableLiveData<GlobalConfig> globalConfigLiveData = new MutableLiveData<>();

    /**
     * Keyed by business type; HashMap allows a null key, so styles for a null type are cached like
     * any other.
     */
    private final HashMap<String, ArrayList<DisplayableStyle>> stylesByBusiness
            = new HashMap<>();

    private StyleRepository() {
    }

    @NonNull
    public ArrayList<DisplayableStyle> getStyles(@Nullable String businessType) {
        // A miss loads from ConfigRepository once and stores the result; later calls reuse it
        // until setStyles replaces it.
        ArrayList<DisplayableStyle> businessStyles = stylesByBusiness.get(businessType);
        if (null == businessStyles) {
            businessStyles = new ArrayList<>(ConfigRepository.loadStyles(businessType));
            stylesByBusiness.put(businessType, businessStyles);
        }
        // Returns a copy, so callers can sort or remove items without altering the cached list.
        return new ArrayList<>(businessStyles);
    }

    @NonNull
    public GlobalConfig getGlobalConfig() {
        MutableLiveData<GlobalConfig> liveData = getGlobalConfigLiveData();
        GlobalConfig globalConfig = liveData.getValue();
        if (globalConfig == null) {
            globalConfig = ConfigRepository.loadGlobalConfig();
            // LiveData.setValue must be called on the main thread, so the first call here, which
            // loads and publishes the config, has to come from the main thread.
            liveData.setValue(globalConfig);
        }
        return globalConfig;
    }

    @NonNull
    protected MutableLiveData<GlobalConfig> getGlobalConfigLiveData() {
        return globalConfigLiveData;
    }

    @Nullable
    public PhotoStyleBusiness findBusiness(@Nullable String businessType) {
        // Linear scan over a fresh copy of the business list. Returns the first entry whose type
        // equals the argument, with two nulls counting as equal, or null when none matches.
        for (PhotoStyleBusiness photoStyleBusiness : getBusinesses()) {
            if (Objects.equals(businessType, photoStyleBusiness.getBusinessType())) {
                return photoStyleBusiness;
            }
        }
        return null;
    }

    @Nullable
    public PhotoStyleBusiness findBusinessOf(@NonNull ModelDescriptor business) {
        return findBusiness(business.getName());
    }

    @NonNull
    public ArrayList<PhotoStyleBusiness> getBusinesses() {
        List<PhotoStyleBusiness> photoStyleBusinesses = getGlobalConfig().getMainConfig();
        // A config with no main list yields an empty list instead of null.
        if (photoStyleBusinesses != null) {
            return new ArrayList<>(photoStyleBusinesses);
        }
        return new ArrayList<>();
    }

    @NonNull
    public ArrayList<PhotoStyleGroup> getGroups(@Nullable String businessType) {
        ArrayList<PhotoStyleGroup> groups = new ArrayList<>();
        ArrayList<DisplayableStyle> displayableStyles = getStyles(businessType);
        for (DisplayableStyle displayableStyle : displayableStyles) {
            if (displayableStyle instanceof PhotoStyleGroup) {
                groups.add((PhotoStyleGroup) displayableStyle);
            }
        }
        return groups;
    }

    public ArrayList<PhotoStyle> getPhotoStylesByCategory(@NonNull MaterialCategory categoryId) {
        ArrayList<PhotoStyle> categoryPhotoStyles = new ArrayList<>();
        for (PhotoStyleBusiness business: getBusinesses()) {
            // Compared by identity with ==, not by equals.
            if (business.getCategoryId() == categoryId) {
                ArrayList<PhotoStyle> photoStyles = getPhotoStyles(business.getBusinessType());
                categoryPhotoStyles.addAll(photoStyles);
            }
        }
        // ArrayList.sort is stable, so styles with the same sort number keep the order in which
        // their businesses were listed; sort numbers 3, 1, 3 become 1, 3, 3 with the two 3s in
        // their first order.
        categoryPhotoStyles.sort(Comparator.comparingInt(PhotoStyle::getSortNumber));
        return categoryPhotoStyles;
    }

    @NonNull
    public ArrayList<PhotoStyle> getPhotoStyles(@Nullable String businessType) {
        ArrayList<PhotoStyle> styles = new ArrayList<>();
        ArrayList<DisplayableStyle> displayableStyles = getStyles(businessType);
        for (DisplayableStyle displayableStyle : displayableStyles) {
            if (displayableStyle instanceof PhotoStyle) {
                styles.add((PhotoStyle) displayableStyle);
            }
        }
        return styles;
    }

    @NonNull
    public ArrayList<PhotoStyle> getPhotoStylesOf(@NonNull ModelDescriptor business) {
        return getPhotoStyles(business.getName());
    }

    public void setStyles(String businessType, ArrayList<DisplayableStyle> styles) {
        // Stores the given list itself, not a copy, so later changes the caller makes to it show
        // up in the cache.
        stylesByBusiness.put(businessType, styles);
    }

    protected void setGlobalConfig(GlobalConfig globalConfig) {
        getGlobalConfigLiveData().setValue(globalConfig);
    }
}
