/*
 * Maps a numeric level to a user-group name from region-keyed range tables and wraps that name, or
 * an action type, in nested Bundles for event logging. Four table maps are installed through
 * setters and picked by GroupKind. The device region is detected once and cached in a static field
 * that the region, grouping and whitelist checks share. A global enabled flag turns off both
 * bundle builders, and the whitelist is parsed lazily from AdPreferences. All state is static and
 * unsynchronized.
 */
package com.vellaria.ad.util;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.util.ObjectsCompat;

import com.ai.photoart.fx.StringDecoder;
import com.vellaria.ad.manager.AdManager;
import com.vellaria.ad.manager.AdPreferences;
import com.vellaria.ad.model.PamUserGroupBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class PamGroupUtils {


    public static class BundleKeys {
        public static final String keyFirst = StringDecoder.decode("", "");
        public static final String keySecond = StringDecoder.decode("", "");
        public static final String keyThird = StringDecoder.decode("", "");
        public static final String keyFourth = StringDecoder.decode("", "");

        public static final String keyFifth = StringDecoder.decode("", "");
        public static final String keySixth = StringDecoder.decode("", "");
        public static final String keySeventh = StringDecoder.decode("", "");
        public static final String keyEighth = StringDecoder.decode("", "");
    }

    private static final String defaultGroupKey = StringDecoder.decode("", "");

    private static boolean enabled = true;

    /**
     * Annotation types used only to mark int parameters; their fields are implicitly static final
     * constants.
     */
    public @interface ActionType {
        int UNSET = -1;
        int ZERO = 0;
        int ONE = 1;
    }

    public @interface GroupKind {
        int FIRST = 0;
        int SECOND = 1;
        int THIRD = 2;
        int FOURTH = 3;
    }

    /**
     * Shared by resolveRegion and getRegion. Whichever runs first fixes the value, already
     * upper-cased, for the rest of the process.
     */
    private static String cachedRegion;

    public static String resolveRegion(String defaultVal) {
        if (!TextUtils.isEmpty(cachedRegion)) {
            return cachedRegion;
        }
        // Detection runs only while the cache is empty. An empty result falls back to defaultVal
        // before upper-casing.
        cachedRegion = DeviceUtils.detectCountry(AdManager.appContext);
        if (TextUtils.isEmpty(cachedRegion)) {
            cachedRegion = defaultVal;
        }
        cachedRegion = cachedRegion.toUpperCase();
        return cachedRegion;
    }

    public static String getRegion() {
        if (!TextUtils.isEmpty(cachedRegion)) {
            return cachedRegion;
        }
        // Unlike resolveRegion, there is no fallback value here.
        cachedRegion = DeviceUtils.getRegionCode(AdManager.appContext);
        cachedRegion = cachedRegion.toUpperCase();
        return cachedRegion;
    }

    private static Map<String, List<PamUserGroupBean>> primaryGroups;
    private static Map<String, List<PamUserGroupBean>> fallbackGroups;
    private static Map<String, List<PamUserGroupBean>> secondaryGroups;
    private static Map<String, List<PamUserGroupBean>> tertiaryGroups;
    private static ArrayList<String> whitelist = null;
    private static boolean override = false;

    /**
     * FIRST reads fallbackGroups and SECOND reads primaryGroups. A kind whose map is unset, or an
     * unknown kind, yields null.
     */
    private static Map<String, List<PamUserGroupBean>> getGroupMap(@GroupKind int groupKind) {
        if (groupKind == GroupKind.SECOND && primaryGroups != null) {
            return primaryGroups;
        }
        if (groupKind == GroupKind.THIRD && secondaryGroups != null) {
            return secondaryGroups;
        }
        if (groupKind == GroupKind.FOURTH && tertiaryGroups != null) {
            return tertiaryGroups;
        }
        if (groupKind == GroupKind.FIRST && fallbackGroups != null) {
            return fallbackGroups;
        }
        return null;
    }

    /**
     * Returns the first bean whose range holds the level as a half-open interval: with range {0.5,
     * 1.0}, 0.5 matches and 1.0 does not. Ranges with fewer than two bounds are skipped, and the
     * result is null if nothing matches.
     */
    private static String findGroupName(List<PamUserGroupBean> beanList, double level) {
        for (int i = 0; i < beanList.size(); i++) {
            PamUserGroupBean bean = beanList.get(i);
            float[] range = bean.getRange();
            if (range.length > 1) {
                double min = range[0];
                double max = range[1];
                if (level >= min && level < max) {
                    return bean.getGroupName();
                }
            }
        }
        return null;
    }

    public static String getGroupNameFor(double level, @GroupKind int groupKind) {
        Map<String, List<PamUserGroupBean>> groups = getGroupMap(groupKind);
        if (groups == null) {
            return null;
        }
        // The region is compared with a decoded constant. When they are equal, only the table
        // keyed by a matching constant is searched. Otherwise the first entry whose key differs
        // from the constant decides the result, even if none of its ranges match, so map iteration
        // order matters.
        final boolean isDefault = ObjectsCompat.equals(getRegion(), StringDecoder.decode("", ""));
        for (Map.Entry<String, List<PamUserGroupBean>> group : groups.entrySet()) {
            String groupKey = group.getKey();
            if (isDefault) {
                if (ObjectsCompat.equals(groupKey, StringDecoder.decode("", ""))) {
                    return findGroupName(group.getValue(), level);
                }
                continue;
            }

            if (!ObjectsCompat.equals(groupKey, StringDecoder.decode("", ""))) {
                return findGroupName(group.getValue(), level);
            }
        }
        return null;
    }

    /**
     * Returns null when disabled, when no group is found, or on any exception. Otherwise the name
     * sits in an inner Bundle nested under an outer key.
     */
    public static Bundle buildGroupBundle(double level, @GroupKind int groupKind) {
        if (!enabled) {
            return null;
        }
        try {
            String groupName = getGroupNameFor(level, groupKind);
            if (!TextUtils.isEmpty(groupName)) {
                Bundle outer = new Bundle();
                Bundle bundle = new Bundle();
                bundle.putString(StringDecoder.decode("", ""), groupName);
                outer.putBundle(StringDecoder.decode("", ""), bundle);
                return outer;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Bundle buildTypeBundle(@ActionType int type) {
        if (!enabled) {
            return null;
        }
        try {
            String typeStr = null;
            String key = StringDecoder.decode("", "");
            // Only ZERO and ONE yield a value; UNSET and any other int leave typeStr null, so the
            // method returns null.
            if (type == ActionType.ZERO) {
                typeStr = StringDecoder.decode("", "");
            } else if (type == ActionType.ONE) {
                typeStr = StringDecoder.decode("", "");
            }
            if (!TextUtils.isEmpty(typeStr)) {
                Bundle outer = new Bundle();
                Bundle bundle = new Bundle();
                bundle.putString(key, typeStr);
                outer.putBundle(StringDecoder.decode("", ""), bundle);
                return outer;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isOverride() {
        return override;
    }

    /**
     * While no list has been parsed, because nothing is stored or the value is empty, every region
     * passes and storage is read again on each call. Entries are upper-cased to match the cached
     * region.
     */
    public static boolean isInWhitelist() {
        if (whitelist == null) {
            String storedValue = AdPreferences.getStoredValue();
            parseWhitelist(storedValue);
        }
        if (whitelist != null) {
            String defCountry = getRegion();
            for (int i = 0; i < whitelist.size(); i++) {
                if (ObjectsCompat.equals(defCountry, whitelist.get(i).toUpperCase())) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setFallbackGroups(Map<String, List<PamUserGroupBean>> fallbackGroups) {
        PamGroupUtils.fallbackGroups = fallbackGroups;
    }

    /**
     * Empty input leaves any previous list in place. Otherwise the list is replaced by the split
     * pieces, which are not trimmed.
     */
    public static void parseWhitelist(String whitelist) {
        try {
            if (!TextUtils.isEmpty(whitelist)) {
                String[] split = whitelist.split(StringDecoder.decode("", ""));
                PamGroupUtils.whitelist = new ArrayList<>(Arrays.asList(split));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setEnabled(boolean enabled) {
        PamGroupUtils.enabled = enabled;
    }

    public static void setPrimaryGroups(Map<String, List<PamUserGroupBean>> primaryGroups) {
        PamGroupUtils.primaryGroups = primaryGroups;
    }

    public static void setTertiaryGroups(Map<String, List<PamUserGroupBean>> tertiaryGroups) {
        PamGroupUtils.tertiaryGroups = tertiaryGroups;
    }

    public static void setSecondaryGroups(Map<String, List<PamUserGroupBean>> secondaryGroups) {
        PamGroupUtils.secondaryGroups = secondaryGroups;
    }

    public static void setOverride(boolean override) {
        PamGroupUtils.override = override;
    }
}
