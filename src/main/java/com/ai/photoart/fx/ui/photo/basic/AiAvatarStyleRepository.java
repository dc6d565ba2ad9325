/*
 * A process-wide singleton that keeps fetched style lists and exposes them as LiveData, so screens
 * can observe a value before or after it arrives. Style lists for each business type live in a map
 * of LiveData created on first request, and loadedStyleTypes records which types have actually
 * received data. The business, hot, new and featured lists are single LiveData values replaced on
 * each cache call. The templates are a plain list that is copied in and copied out.
 */
package com.ai.photoart.fx.ui.photo.basic;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.ai.photoart.fx.beans.AiAvatarStyle;
import com.ai.photoart.fx.beans.PhotoStyle;
import com.ai.photoart.fx.beans.PhotoStyleBusiness;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * In-memory store of the styles the old home (ui.home.HomeViewModel) fetches: the business list, the
 * face-me templates, the hot / new / featured styles and the styles of each business type. Filled and
 * read on the main thread.
 */
public class AiAvatarStyleRepository {

    /**
     * volatile, so a thread that reads it outside the lock sees a fully constructed instance.
     */
    private static volatile AiAvatarStyleRepository instance;

    /**
     * Filled only by cacheStyles; a type whose LiveData was merely requested does not appear here.
     */
    private final HashSet<String> loadedStyleTypes = new HashSet<>();
    private final HashMap<String, MutableLiveData<ArrayList<PhotoStyle>>> stylesByType = new HashMap<>();
    private final MutableLiveData<ArrayList<PhotoStyleBusiness>> businessLiveData = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<PhotoStyle>> hotStylesLiveData = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<PhotoStyle>> newStylesLiveData = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<PhotoStyle>> featuredStylesLiveData = new MutableLiveData<>();
    private final ArrayList<PhotoStyle> templates = new ArrayList<>();

    /**
     * Double-checked locking: the lock is taken only while instance is still null, and the second
     * check stops two threads from each creating an instance.
     */
    public static AiAvatarStyleRepository getInstance() {
        if (instance == null) {
            synchronized (AiAvatarStyleRepository.class) {
                if (instance == null) {
                    instance = new AiAvatarStyleRepository();
                }
            }
        }
        return instance;
    }

    /** Business types whose styles have been cached. */
    public Set<String> getLoadedStyleTypes() {
        // Returns a copy, so callers cannot change the repository's record.
        return new HashSet<>(loadedStyleTypes);
    }

    public void cacheStyles(@NonNull String businessType, @NonNull ArrayList<PhotoStyle> styles) {
        // Recorded before setValue, because LiveData notifies active observers inside setValue and
        // they should already see the type as loaded.
        loadedStyleTypes.add(businessType);
        // setValue must run on the main thread; the list is stored as given, not copied.
        getStylesLiveData(businessType).setValue(styles);
    }

    public MutableLiveData<ArrayList<PhotoStyle>> getStylesLiveData(@NonNull String businessType) {
        // Created on first request and then kept, so an observer that subscribes before any data
        // arrives holds the same instance that cacheStyles later fills.
        MutableLiveData<ArrayList<PhotoStyle>> liveData = stylesByType.get(businessType);
        if (liveData == null) {
            liveData = new MutableLiveData<>();
            stylesByType.put(businessType, liveData);
        }
        return liveData;
    }

    public void cacheBusinessList(@NonNull ArrayList<PhotoStyleBusiness> businessList) {
        businessLiveData.setValue(businessList);
    }

    public MutableLiveData<ArrayList<PhotoStyleBusiness>> getBusinessLiveData() {
        return businessLiveData;
    }

    @Nullable
    public PhotoStyleBusiness getBusinessByType(@Nullable String businessType) {
        // Scans the cached list in order and returns the first entry whose type equals the
        // argument. Because Objects.equals is used, a null argument matches an entry with a null
        // type. The result is null when nothing is cached or nothing matches.
        ArrayList<PhotoStyleBusiness> businessList = businessLiveData.getValue();
        if (businessList != null) {
            for (PhotoStyleBusiness business : businessList) {
                if (Objects.equals(business.getBusinessType(), businessType)) {
                    return business;
                }
            }
        }
        return null;
    }

    /** The face-me templates. */
    public void cacheTemplates(@NonNull ArrayList<PhotoStyle> styles) {
        // Copied in, so later changes to the caller's list do not reach the cache; getStyles also
        // hands out a copy.
        templates.clear();
        templates.addAll(styles);
    }

    public ArrayList<PhotoStyle> getStyles() {
        return new ArrayList<>(templates);
    }

    /** The AI avatar styles; this version of the config carries none, so the list stays empty. */
    public ArrayList<AiAvatarStyle> getAvatarStyles() {
        // Returns a new empty list on each call.
        return new ArrayList<>();
    }

    public void cacheHotStyles(@NonNull ArrayList<PhotoStyle> styles) {
        // Replaces the value and notifies observers, who receive this same list object.
        hotStylesLiveData.setValue(styles);
    }

    public MutableLiveData<ArrayList<PhotoStyle>> getHotStylesLiveData() {
        return hotStylesLiveData;
    }

    public void cacheNewStyles(@NonNull ArrayList<PhotoStyle> styles) {
        newStylesLiveData.setValue(styles);
    }

    public MutableLiveData<ArrayList<PhotoStyle>> getNewStylesLiveData() {
        return newStylesLiveData;
    }

    public void cacheFeaturedStyles(@NonNull ArrayList<PhotoStyle> styles) {
        featuredStylesLiveData.setValue(styles);
    }

    public MutableLiveData<ArrayList<PhotoStyle>> getFeaturedStylesLiveData() {
        return featuredStylesLiveData;
    }
}
