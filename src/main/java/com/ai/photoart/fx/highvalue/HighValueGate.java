/*
 * Decides whether the signed-in user counts as high value and uses that flag to hide high-value
 * categories from config lists and single items. The flag comes from isHighValueUid, which checks
 * the uid against the remote string list and the whitelisted preference. Every filter or
 * availability method that takes no flag recomputes it through isCurrentUserHighValue. The refresh
 * and update methods share the static cachedHighValue: each update writes the new flag there, and
 * a BusinessEvent is posted on RxEventBus only when the old and new flags differ.
 */
package com.ai.photoart.fx.highvalue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai.photoart.fx.UserPrefs;
import com.ai.photoart.fx.beans.BaseConfig;
import com.ai.photoart.fx.beans.DisplayableStyle;
import com.ai.photoart.fx.beans.GlobalConfig;
import com.ai.photoart.fx.beans.PhotoStyleBusiness;
import com.ai.photoart.fx.beans.PhotoStyleRecommend;
import com.ai.photoart.fx.material.model.MaterialCategory;
import com.ai.photoart.fx.repository.RemoteConfigManager;
import com.ai.photoart.fx.users.UserManager;

import app.business.ModelDescriptor;

import eventbus.RxEventBus;

import events.BusinessEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 高价值门禁：集中处理高价值用户判定、事件发射与内容过滤。
 * <p>
 * 设计要点：
 * <ul>
 *   <li>状态变化判定统一走 {@link #updateHighValueStatus}，并刷新 cachedHighValue；</li>
 *   <li>内容过滤（filterConfigs / filterGlobalConfig）只做瞬时判断，不修改任何入参；</li>
 *   <li>uid 列表与开关分别从 {@link RemoteConfigManager} 与 {@link UserPrefs} 读取。</li>
 * </ul>
 * </p>
 */
public final class HighValueGate {

    /**
     * Last flag written by an update or by the first refresh. Null means no refresh has run yet,
     * or resetCachedHighValue cleared it, and refreshHighValueStatus uses that null to skip the
     * event on its first call.
     */
    @Nullable
    private static Boolean cachedHighValue;

    private HighValueGate() {
    }

    /**
     * 刷新高价值状态：用当前身份重新计算后，与上一轮 cachedHighValue 比较并发事件。
     * 首次调用只记录结果，不发事件。
     */
    public static boolean refreshHighValueStatus() {
        // Reflects whatever login state, remote list and whitelist preference hold at this call;
        // nothing is cached on the way in.
        boolean currentIsHighValue = isCurrentUserHighValue();
        Boolean prev = cachedHighValue;
        boolean firstRefresh = null == prev;
        // The first call only seeds the cache. With a null cache and a current value of true, the
        // cache becomes true and false is returned, with no event even though the user is high
        // value.
        if (firstRefresh) {
            cachedHighValue = currentIsHighValue;
            return false;
        }
        // Later calls compare against the cached value: cache false and current true posts an
        // event and returns true.
        return updateHighValueStatus(prev, currentIsHighValue);
    }

    /**
     * 核心入口：刷新 cachedHighValue；仅当高价值身份真正变化时才发事件。
     *
     * @param wasHighValueUser  调用方基于旧身份计算出的标志位
     * @param isHighValueUser   基于新身份计算出的标志位
     * @return 是否触发了状态变化并发出事件
     */
    public static boolean updateHighValueStatus(boolean wasHighValueUser, boolean isHighValueUser) {
        // The cache is written before the comparison, so it holds the new flag even when nothing
        // changed and no event is posted.
        cachedHighValue = isHighValueUser;
        if (wasHighValueUser == isHighValueUser) {
            return false;
        }
        // The event carries the new flag, so listeners learn the direction: true on gaining high
        // value, false on losing it.
        RxEventBus.getInstance().post(BusinessEvent.create(isHighValueUser));
        return true;
    }

    /**
     * 包内使用的 {@link #updateHighValueStatus} 包装。
     */
    static boolean applyHighValueChange(boolean wasHighValueUser, boolean isHighValueUser) {
        return updateHighValueStatus(wasHighValueUser, isHighValueUser);
    }

    /**
     * uid 切换场景下的便捷入口：两端分别用 {@link #isHighValueUid} 计算旧/新值。
     *
     * @param oldUid 变更前 uid（可能为 null）
     * @param newUid 变更后 uid（可能为 null）
     * @return 是否触发了状态变化并发出事件
     */
    public static boolean updateHighValueByUid(@Nullable String oldUid, @Nullable String newUid) {
        // Both uids are judged against the same current remote list and whitelist preference. With
        // whitelisted true and a non-empty list, any two non-empty uids both count as high value,
        // so no event follows.
        return updateHighValueStatus(isHighValueUid(oldUid), isHighValueUid(newUid));
    }

    /**
     * 基于当前身份重算并与传入旧值比较。
     *
     * @param oldHighValue 变更前的高价值标志位
     * @return 是否触发了状态变化并发出事件
     */
    public static boolean updateHighValueFromCurrent(boolean oldHighValue) {
        // The old flag must be captured before the identity change; a flag computed afterwards
        // matches the new value and posts nothing.
        boolean newHighValue = isCurrentUserHighValue();
        return updateHighValueStatus(oldHighValue, newHighValue);
    }

    @NonNull
    public static <T extends BaseConfig> ArrayList<T> filterConfigsByHighValue(@Nullable List<T> source) {
        return filterConfigs(source, isCurrentUserHighValue());
    }

    @NonNull
    public static <T extends BaseConfig> ArrayList<T> filterConfigs(@Nullable List<T> source,
                                                                    boolean isCurrentUserHighValue) {
        // Always returns a new list, never null: a null source gives an empty list, and kept items
        // are the same object references in source order.
        ArrayList<T> result = new ArrayList<>();
        if (null == source) {
            return result;
        }
        for (T item : source) {
            // A null element is not an instance of either checked type, so shouldKeepItem keeps
            // it.
            if (shouldKeepItem(item, isCurrentUserHighValue)) {
                result.add(item);
            }
        }
        return result;
    }

    @NonNull
    public static GlobalConfig filterGlobalConfig(@NonNull GlobalConfig source) {
        return copyGlobalConfigFiltered(source, isCurrentUserHighValue());
    }

    @NonNull
    public static GlobalConfig copyGlobalConfigFiltered(@NonNull GlobalConfig source,
                                                        boolean isCurrentUserHighValue) {
        // A fresh GlobalConfig receives the update version and the eleven filtered lists shown,
        // all judged with the same flag; no other GlobalConfig fields are copied here.
        GlobalConfig config = new GlobalConfig();
        config.setUpdateVersion(source.getUpdateVersion());
        config.setMainConfig(filterConfigs(source.getMainConfig(), isCurrentUserHighValue));
        config.setHomeBanner(filterConfigs(source.getHomeBanner(), isCurrentUserHighValue));
        config.setPopUps(filterConfigs(source.getPopUps(), isCurrentUserHighValue));
        config.setLocalPush(filterConfigs(source.getLocalPush(), isCurrentUserHighValue));
        config.setDeepLinkUps(filterConfigs(source.getDeepLinkUps(), isCurrentUserHighValue));
        config.setPortraitBanner(filterConfigs(source.getPortraitBanner(), isCurrentUserHighValue));
        config.setDynamicRecommend(filterConfigs(source.getDynamicRecommend(), isCurrentUserHighValue));
        config.setNewStyleRecommend(filterConfigs(source.getNewStyleRecommend(), isCurrentUserHighValue));
        config.setHomeNavbar(filterConfigs(source.getHomeNavbar(), isCurrentUserHighValue));
        config.setDiscoverNavbar(filterConfigs(source.getDiscoverNavbar(), isCurrentUserHighValue));
        config.setDiscoverList(filterConfigs(source.getDiscoverList(), isCurrentUserHighValue));
        return config;
    }

    private static boolean shouldKeepItem(@Nullable BaseConfig item, boolean isCurrentUserHighValue) {
        // Only PhotoStyleBusiness and DisplayableStyle items are checked by category; every other
        // BaseConfig subtype is kept.
        if (item instanceof PhotoStyleBusiness) {
            return isCategoryAvailableFor(((PhotoStyleBusiness) item).getCategoryId(),
                    isCurrentUserHighValue);
        }
        if (item instanceof DisplayableStyle) {
            return isCategoryAvailableFor(((DisplayableStyle) item).getCategoryId(),
                    isCurrentUserHighValue);
        }
        return true;
    }

    public static boolean isCurrentUserHighValue() {
        // A logged-out user is never high value, whatever the list or the whitelist say.
        if (!UserManager.getInstance().isLoggedIn()) {
            return false;
        }
        return isHighValueUid(UserManager.getInstance().getUserInfo().getUid());
    }

    /**
     * Exactly the three HIGH_VALUE constants count; null and every other category do not.
     */
    public static boolean isHighValueCategory(@Nullable MaterialCategory category) {
        return category == MaterialCategory.HIGH_VALUE_1
                || category == MaterialCategory.HIGH_VALUE_2
                || category == MaterialCategory.HIGH_VALUE_3;
    }

    public static boolean isHighValueUid(@Nullable String uid) {
        return isUidInList(RemoteConfigManager.getInstance().getStringList(), uid,
                UserPrefs.isWhitelisted());
    }

    /**
     * 纯函数：对给定 uid 列表与 uid 执行高价值判定。
     */
    static boolean isUidInList(@Nullable List<String> uidList, @Nullable String uid,
                               boolean isWhitelisted) {
        // Worked cases: list [a, b] with uid a gives true; uid c with whitelisted true gives true.
        // A null or empty list, or a null or empty uid, gives false even when whitelisted.
        boolean hasList = null != uidList && !uidList.isEmpty();
        boolean hasUid = null != uid && uid.length() > 0;
        return hasList && hasUid && (uidList.contains(uid) || isWhitelisted);
    }

    public static boolean isStyleAvailable(@Nullable DisplayableStyle style) {
        // A null style counts as available, so missing data is never blocked.
        return null == style || isCategoryAvailable(style.getCategoryId());
    }

    public static boolean isBusinessAvailable(@Nullable PhotoStyleBusiness business) {
        return null == business || isCategoryAvailable(business.getCategoryId());
    }

    public static boolean isRecommendAvailable(@Nullable PhotoStyleRecommend recommend) {
        return null == recommend || isCategoryAvailable(recommend.getCategoryId());
    }

    public static boolean isCategoryAvailable(@Nullable MaterialCategory category) {
        return isCategoryAvailableFor(category, isCurrentUserHighValue());
    }

    public static boolean isCategoryAvailableFor(@Nullable MaterialCategory category,
                                                 boolean isCurrentUserHighValue) {
        // Non-high-value categories are open to everyone; high-value ones only when the flag is
        // true, so HIGH_VALUE_2 with false gives false.
        return !isHighValueCategory(category) || isCurrentUserHighValue;
    }

    public static boolean isBusinessAvailableForUser(@Nullable ModelDescriptor business) {
        // The getModel() result goes through the same category check as the other availability
        // methods.
        return null == business || isCategoryAvailable(business.getModel());
    }

    /**
     * Clearing the cache makes the next refreshHighValueStatus a silent seeding call again.
     */
    static void resetCachedHighValue() {
        cachedHighValue = null;
    }
}
