/*
 * Turns remotely configured rules into analytics events that carry an estimated user value.
 * EventValueCache reads a JSON rule list from remote config, or from the copy kept in
 * UserValueStore. It parses the list into UserValueEvent objects and builds per-event maps from
 * country code to value. Each time trackEvent receives a tag, it walks those rules: it checks the
 * window of hours since install, the per-condition log limits and the behavior-count details, then
 * logs to Firebase, optionally to AppsFlyer, and bumps the stored log count. canTrack gates every
 * tracking entry point, so tracking produces nothing until reloadAll or loadEvents has filled the
 * rule list.
 */
package com.vellaria.ad.util.customuservalue;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.util.ObjectsCompat;

import com.ai.photoart.fx.StringDecoder;
import com.appsflyer.AppsFlyerLib;
import com.google.common.reflect.TypeToken;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.vellaria.ad.manager.AdManager;
import com.vellaria.ad.manager.AdEventTracker;
import com.vellaria.ad.manager.RemoteConfigManager;
import com.vellaria.ad.util.AppLog;
import com.vellaria.ad.util.DateUtils;
import com.vellaria.ad.util.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserValueTracker {

    /**
     * Tag for the debug logs written by trackEvent and canTrack.
     */
    private static final String logTag = StringDecoder.decode("", "");
    /**
     * Checked first by canTrack and switched by setEnabled; it starts true, so tracking runs until
     * something turns it off.
     */
    private static boolean enabled = true;
    /**
     * Guards initOnce so the AdEventTracker log it makes is sent at most once per process.
     */
    private static boolean initialized = false;
    /**
     * Zero means unknown: getInstallTime then looks the value up lazily from AdEventTracker, and
     * setInstallTime overrides it.
     */
    private static long installTimeMillis = 0;
    public static final String valueKey = StringDecoder.decode("", "");

    /**
     * Package-private hook that EventValueCache calls when the loaded rule list is empty or
     * parsing fails; it delegates to initOnce, so repeated calls still log only once.
     */
    static void initialize() {
        initOnce();
    }

    /**
     * Each listed behavior type is paired with one required trigger (the action key), and a listed
     * type fails unless the trigger equals its partner. The last pair is handled by the final
     * return. Any type not in the list falls through to true, so it matches every trigger.
     */
    private static boolean matchesBehavior(String type, String trigger) {
        if (ObjectsCompat.equals(type, StringDecoder.decode("", ""))
                && !ObjectsCompat.equals(trigger, StringDecoder.decode("", ""))) {
            return false;
        }
        if (ObjectsCompat.equals(type, StringDecoder.decode("", ""))
                && !ObjectsCompat.equals(trigger, StringDecoder.decode("", ""))) {
            return false;
        }
        if (ObjectsCompat.equals(type, StringDecoder.decode("", ""))
                && !ObjectsCompat.equals(trigger, StringDecoder.decode("", ""))) {
            return false;
        }
        if (ObjectsCompat.equals(type, StringDecoder.decode("", ""))
                && !ObjectsCompat.equals(trigger, StringDecoder.decode("", ""))) {
            return false;
        }
        if (ObjectsCompat.equals(type, StringDecoder.decode("", ""))
                && !ObjectsCompat.equals(trigger, StringDecoder.decode("", ""))) {
            return false;
        }
        if (ObjectsCompat.equals(type, StringDecoder.decode("", ""))
                && !ObjectsCompat.equals(trigger, StringDecoder.decode("", ""))) {
            return false;
        }
        return !ObjectsCompat.equals(type, StringDecoder.decode("", ""))
                || ObjectsCompat.equals(trigger, StringDecoder.decode("", ""));
    }

    /**
     * True when the trigger equals any entry of the condition's trigger list, and false for a null
     * list. ObjectsCompat.equals treats two nulls as equal, so a null trigger matches a null
     * entry.
     */
    private static boolean conditionTriggered(CustomEventCondition c, String trigger) {
        List<String> triggers = c.getTriggers();
        if (triggers != null) {
            for (int i = 0; i < triggers.size(); i++) {
                if (ObjectsCompat.equals(trigger, triggers.get(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Cheap pre-check used by trackEvent: false when the event has no conditions or no non-null
     * condition lists the tag. The loop stops at the first hit, so hasMatch ends true only if some
     * condition matched.
     */
    private static boolean hasMatchingCondition(UserValueEvent ev, String trigger) {
        List<CustomEventCondition> conditions = ev.getConditions();
        if (conditions == null) {
            return false;
        }
        boolean hasMatch = false;
        for (int i = 0; i < conditions.size(); i++) {
            CustomEventCondition c = conditions.get(i);
            if (c == null) {
                continue;
            }
            hasMatch = conditionTriggered(c, trigger);
            if (hasMatch) {
                break;
            }
        }
        return hasMatch;
    }

    /**
     * Reads the revenue total that reportRevenue accumulates and feeds it through trackEvent as
     * the value, so the running total can satisfy threshold details on the matching rules.
     */
    public static void logLatestValue() {
        float price = UserValueStore.getFloatValue();
        trackEvent(StringDecoder.decode("", ""), price, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        new StringBuilder().append(StringDecoder.decode("", "")).append(price);
    }

    /**
     * Translates a known origin event key into its paired key through a fixed chain of
     * comparisons; unknown or null keys yield the empty string.
     */
    public static String mapKey(String originEventKey) {
        if (ObjectsCompat.equals(originEventKey, StringDecoder.decode("", ""))) {
            return StringDecoder.decode("", "");
        } else if (ObjectsCompat.equals(originEventKey, StringDecoder.decode("", ""))) {
            return StringDecoder.decode("", "");
        } else if (ObjectsCompat.equals(originEventKey, StringDecoder.decode("", ""))) {
            return StringDecoder.decode("", "");
        } else if (ObjectsCompat.equals(originEventKey, StringDecoder.decode("", ""))) {
            return StringDecoder.decode("", "");
        } else if (ObjectsCompat.equals(originEventKey, StringDecoder.decode("", ""))) {
            return StringDecoder.decode("", "");
        } else if (ObjectsCompat.equals(originEventKey, StringDecoder.decode("", ""))) {
            return StringDecoder.decode("", "");
        }
        return "";
    }

    /**
     * Returns -1 when the store reports the behavior list as loaded but hands back null, and
     * trackEvent aborts on that. Otherwise it returns the count of the first entry with this name,
     * or 0. Example: with [{A,3}], type A gives 3 and type B gives 0.
     */
    public static int getBehaviorCount(String type) {
        List<BehaviorCountBean> behaviorList = UserValueStore.getBehaviorList();
        if (behaviorList == null && UserValueStore.isBehaviorListLoaded()) {
            return -1;
        }
        if (behaviorList != null) {
            for (int i = 0; i < behaviorList.size(); i++) {
                BehaviorCountBean item = behaviorList.get(i);
                if (item != null && ObjectsCompat.equals(type, item.getBehaviorName())) {
                    return item.getBehaviorTimes();
                }
            }
        }
        return 0;
    }

    /**
     * Same lookup as getBehaviorCount, but keyed on the event name and id together: both must
     * match, and -1 marks a loaded-but-null list.
     */
    public static int getEventLogCount(String eventName, String eventId) {
        List<EventCountBean> eventList = UserValueStore.getEventList();
        if (eventList == null && UserValueStore.isEventListLoaded()) {
            return -1;
        }
        if (eventList != null) {
            for (int i = 0; i < eventList.size(); i++) {
                EventCountBean bean = eventList.get(i);
                if (bean != null) {
                    String name = bean.getEventName();
                    String id = bean.getEventId();
                    if (ObjectsCompat.equals(eventName, name) && ObjectsCompat.equals(eventId, id)) {
                        return bean.getLogCount();
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Lazily fills the install time; if AdEventTracker also returns 0, the lookup is repeated on
     * each call and callers see 0 as unknown.
     */
    public static long getInstallTime() {
        if (installTimeMillis == 0) {
            installTimeMillis = AdEventTracker.getLastEventTime(AdManager.appContext);
        }
        return installTimeMillis;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Exceptions from the SDK are caught here so that a failing AppsFlyer call does not break out
     * of trackEvent's loop; no result listener is passed.
     */
    private static void logAppsFlyerEvent(String eventName, Map<String, Object> eventValues) {
        try {
            AppsFlyerLib.getInstance().logEvent(AdManager.appContext, eventName, eventValues, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    
    /**
     * Only the first optional argument is used, and it overrides the stored install time. The
     * method computes whole days since install, and from day one onward it reloads the rules
     * without persisting the raw config. It then sends a day-count tag through trackEvent with the
     * day count as the value, so rules fetched since startup apply.
     */
    public static void trackUserValue(Context context, long... installTimeMillis) {
        if (!canTrack()) {
            return;
        }
        if (installTimeMillis.length > 0) {
            setInstallTime(installTimeMillis[0]);
        }
        // Stops while the install time is unknown, because both the day count here and the hour
        // windows in trackEvent are measured from it.
        if (getInstallTime() <= 0) {
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        int days = DateUtils.daysBetween(getInstallTime(), currentTimeMillis);
        new StringBuilder().append(StringDecoder.decode("", "")).append(days);
        if (days > 0) {
            EventValueCache.reloadAll(false);
            trackEvent(StringDecoder.decode("", ""), days, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        }
    }

    /**
     * Main rule walk. The action is counted first, then every rule event is tried in order. Within
     * a rule, the first condition that passes all its checks is logged and the condition loop
     * breaks, so each call logs at most once per rule.
     */
    public static void trackEvent(String eventTag, double value, String currency, String actionKey) {
        if (!canTrack()) {
            return;
        }
        if (!TextUtils.isEmpty(actionKey)) {
            // Counting before the loop means details see the current action. Example: the first
            // ever action gives a count of 1, which already passes minTimes 1.
            recordBehavior(actionKey);
            AppLog.printDebugPair(logTag, StringDecoder.decode("", "") + actionKey);
        }
        for (int i = 0; i < EventValueCache.userValueEvents.size(); i++) {
            UserValueEvent event = EventValueCache.userValueEvents.get(i);
            if (event == null) {
                continue;
            }
            // -1 disables either bound. Example: with minHours 24 and maxHours 72, the rule
            // applies only from hour 24 through hour 72 after install.
            int hours = DateUtils.hoursBetween(getInstallTime(), System.currentTimeMillis());
            int minHours = event.getMinHours();
            if (minHours != -1 && hours < minHours) {
                continue;
            }
            int maxHours = event.getMaxHours();
            if (maxHours != -1 && hours > maxHours) {
                continue;
            }
            if (!hasMatchingCondition(event, eventTag)) {
                continue;
            }
            List<CustomEventCondition> conditions = event.getConditions();
            if (conditions == null) {
                continue;
            }
            // k becomes the multiplier on the value. It starts at 0, so a condition whose detail
            // list is empty passes with k still 0 and logs a total of 0.
            double k = 0.0d;
            for (int j = 0; j < conditions.size(); j++) {
                CustomEventCondition condition = conditions.get(j);
                if (condition == null) {
                    continue;
                }
                if (!conditionTriggered(condition, eventTag)) {
                    continue;
                }
                int maxCount = condition.getMaxCount();
                String eventName = event.getEventName();
                String eventId = condition.getEventId();
                // A negative count means the stored event list could not be used; that ends the
                // whole call, not only this condition.
                int logCount = getEventLogCount(eventName, eventId);
                if (logCount < 0) {
                    return;
                }
                // maxCount -1 means unlimited. Example: with maxCount 1 and one logged occurrence,
                // this condition is skipped.
                if (maxCount != -1 && logCount >= maxCount) {
                    continue;
                }
                List<CustomEventConditionDetail> conditionDetail = condition.getDetailList();
                if (conditionDetail == null) {
                    continue;
                }
                // Every detail has to pass before the condition's event is logged.
                boolean invalidCondition = false;
                // Starts as the incoming value; a scaling detail may multiply it before the
                // threshold and total use it.
                double conditionValue = value;
                for (int k2 = 0; k2 < conditionDetail.size(); k2++) {
                    CustomEventConditionDetail item = conditionDetail.get(k2);
                    if (item == null) {
                        invalidCondition = true;
                        break;
                    }

                    String behaviorType = item.getBehavior();
                    int minTimes = item.getMinTimes();
                    int maxTimes = item.getMaxTimes();
                    // As with the log count, a negative behavior count aborts the entire call.
                    int behaviorCount = getBehaviorCount(behaviorType);
                    if (behaviorCount < 0) {
                        return;
                    }
                    // Both bounds are inclusive and -1 disables either one. Example: minTimes 2
                    // and maxTimes 5 pass counts 2 through 5.
                    if (minTimes != -1 && behaviorCount < minTimes) {
                        invalidCondition = true;
                        break;
                    }
                    if (maxTimes != -1 && behaviorCount > maxTimes) {
                        invalidCondition = true;
                        break;
                    }
                    // Threshold detail: the country-specific value from behaviorValues is a
                    // minimum the value must reach, and a missing map (-1) fails the condition.
                    // Example: value 0.8 with threshold 0.5 passes; 0.3 fails.
                    if (ObjectsCompat.equals(behaviorType, StringDecoder.decode("", ""))) {
                        double primaryValue = EventValueCache.getPrimaryValue(eventName, eventId);
                        if (primaryValue < 0) {
                            invalidCondition = true;
                            break;
                        }
                        invalidCondition = conditionValue < primaryValue;
                        if (invalidCondition) {
                            break;
                        }
                    } else if (ObjectsCompat.equals(behaviorType, StringDecoder.decode("", ""))) {
                        // Scaling detail: it multiplies the value by the country-specific factor
                        // from eventValues when one exists; a missing map (-1) leaves the value
                        // unchanged. Example: 2.0 × 1.5 = 3.0.
                        double fallbackValue = EventValueCache.getFallbackValue(eventName, eventId);
                        if (fallbackValue >= 0) {
                            conditionValue *= fallbackValue;
                        }
                    } else if (!matchesBehavior(behaviorType, actionKey)) {
                        invalidCondition = true;
                        break;
                    }
                    // Only details that passed every check reach this line, and the largest
                    // coefficient seen wins.
                    k = Math.max(k, item.getCoefficient());
                }
                if (invalidCondition) {
                    continue;
                }
                // An empty name is replaced before logging; the count lookup above used the name
                // as configured.
                if (TextUtils.isEmpty(eventName)) {
                    eventName = StringDecoder.decode("", "");
                }
                Bundle params = new Bundle();
                // Example: a scaled value of 3.0 with k 0.5 gives a total of 1.5, which is sent
                // together with k itself.
                double totalValue = conditionValue * k;
                params.putDouble(StringDecoder.decode("", ""), totalValue);
                params.putString(StringDecoder.decode("", ""), currency);
                params.putString(StringDecoder.decode("", ""), eventTag);
                params.putString(StringDecoder.decode("", ""), eventId);
                params.putDouble(StringDecoder.decode("", ""), k);
                logFirebaseEvent(eventName, params);
                // A nonzero flag also sends the currency and total to AppsFlyer under the same
                // event name.
                if (event.getLogToMMP() != 0) {
                    Map<String, Object> customValues = new HashMap<>();
                    customValues.put(StringDecoder.decode("", ""), currency);
                    customValues.put(StringDecoder.decode("", ""), (totalValue));
                    logAppsFlyerEvent(eventName, customValues);
                }
                // Counting the logged occurrence is what lets maxCount stop later calls; the break
                // keeps this rule to one logged condition per call.
                recordEvent(eventName, eventId);
                break;
            }
        }
    }

    /**
     * Sets the flag before logging, so the AdEventTracker call happens once per process.
     */
    private static void initOnce() {
        if (!initialized) {
            initialized = true;
            AdEventTracker.logEventName(StringDecoder.decode("", ""));
        }
    }

    /**
     * A null bundle is skipped, and SDK exceptions are caught so tracking continues.
     */
    private static void logFirebaseEvent(String eventName, Bundle eventValues) {
        if (eventValues != null) {
            try {
                FirebaseAnalytics.getInstance(AdManager.appContext).logEvent(eventName, eventValues);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing when the store reports the list loaded but null, which avoids overwriting
     * stored data with a fresh list. Otherwise it increments the first matching entry or appends a
     * new entry with count 1, and it writes the whole list back after every change.
     */
    public static void recordBehavior(String type) {
        List<BehaviorCountBean> behaviorList = UserValueStore.getBehaviorList();
        if (behaviorList == null && UserValueStore.isBehaviorListLoaded()) {
            return;
        }
        if (behaviorList == null) {
            List<BehaviorCountBean> newList = new ArrayList<>();
            BehaviorCountBean bean = new BehaviorCountBean();
            bean.setBehaviorName(type);
            bean.setBehaviorTimes(1);
            newList.add(bean);
            UserValueStore.setBehaviorList(newList);
        } else {
            for (int i = 0; i < behaviorList.size(); i++) {
                BehaviorCountBean item = behaviorList.get(i);
                if (item != null && ObjectsCompat.equals(type, item.getBehaviorName())) {
                    item.setBehaviorTimes(item.getBehaviorTimes() + 1);
                    UserValueStore.setBehaviorList(behaviorList);
                    return;
                }
            }

            BehaviorCountBean newBean = new BehaviorCountBean();
            newBean.setBehaviorName(type);
            newBean.setBehaviorTimes(1);
            behaviorList.add(newBean);
            UserValueStore.setBehaviorList(behaviorList);
        }
    }

    
    /**
     * Same counting scheme as recordBehavior, keyed on the event name and id together;
     * trackEvent's maxCount check reads these counts.
     */
    public static void recordEvent(String eventName, String eventId) {
        List<EventCountBean> eventList = UserValueStore.getEventList();
        if (eventList == null && UserValueStore.isEventListLoaded()) {
            return;
        }
        if (eventList == null) {
            List<EventCountBean> newList = new ArrayList<>();
            EventCountBean bean = new EventCountBean();
            bean.setEventName(eventName);
            bean.setEventId(eventId);
            bean.setLogCount(1);
            newList.add(bean);
            UserValueStore.setEventList(newList);
        } else {
            for (int i = 0; i < eventList.size(); i++) {
                EventCountBean item = eventList.get(i);
                if (item == null) {
                    continue;
                }
                String name = item.getEventName();
                String id = item.getEventId();
                if (ObjectsCompat.equals(eventName, name) && ObjectsCompat.equals(eventId, id)) {
                    item.setLogCount(item.getLogCount() + 1);
                    UserValueStore.setEventList(eventList);
                    return;
                }
            }

            EventCountBean newBean = new EventCountBean();
            newBean.setEventName(eventName);
            newBean.setEventId(eventId);
            newBean.setLogCount(1);
            eventList.add(newBean);
            UserValueStore.setEventList(eventList);
        }
    }

    /**
     * Only positive revenue is considered, and only when the upper-cased currency equals one fixed
     * code is it added to the float total; other currencies are ignored.
     */
    public static void reportRevenue(double revenue, String currency) {
        if (!canTrack()) {
            return;
        }
        if (revenue <= 0) {
            return;
        }
        if (!TextUtils.isEmpty(currency) && ObjectsCompat.equals(currency.toUpperCase(), StringDecoder.decode("", ""))) {
            UserValueStore.addFloatValue((float) revenue);
        }
    }

    /**
     * Setting 0 makes getInstallTime look the value up again from AdEventTracker.
     */
    public static void setInstallTime(long installTimeMillis) {
        UserValueTracker.installTimeMillis = installTimeMillis;
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    /**
     * Tracking needs the flag on, an app context for the SDK calls, and a non-empty rule list; an
     * empty list is logged before returning false.
     */
    private static boolean canTrack() {
        if (!enabled) {
            return false;
        }
        if (AdManager.appContext == null) {
            return false;
        }
        if (EventValueCache.userValueEvents == null || EventValueCache.userValueEvents.isEmpty()) {
            AppLog.printDebugPair(logTag, StringDecoder.decode("", ""));
            return false;
        }
        return true;
    }

    public static class CacheKeys {
        public static final String KEY_SLOT_A = StringDecoder.decode("", "");
        public static final String KEY_SLOT_B = StringDecoder.decode("", "");
        public static final String KEY_SLOT_C = StringDecoder.decode("", "");
        public static final String KEY_SLOT_D = StringDecoder.decode("", "");
        public static final String KEY_SLOT_E = StringDecoder.decode("", "");
        public static final String KEY_SLOT_F = StringDecoder.decode("", "");
        public static final String KEY_SLOT_G = StringDecoder.decode("", "");
        public static final String KEY_SLOT_H = StringDecoder.decode("", "");
        public static final String KEY_SLOT_I = StringDecoder.decode("", "");
        public static final String KEY_SLOT_J = StringDecoder.decode("", "");
        public static final String KEY_SLOT_K = StringDecoder.decode("", "");
        public static final String KEY_SLOT_L = StringDecoder.decode("", "");
        public static final String KEY_SLOT_M = StringDecoder.decode("", "");
    }

    /**
     * Holds the parsed rules plus two maps keyed by eventName+eventId, each mapping country codes
     * to values. reloadAll fills the rules first, because both maps are derived from them.
     */
    public static class EventValueCache {

        private static final String tag = StringDecoder.decode("", "");
        /**
         * Null until loadEvents parses something; the outer class reads it directly, and canTrack
         * treats null like an empty list.
         */
        private static List<UserValueEvent> userValueEvents = null;
        /**
         * Thresholds come from behaviorValues and scaling factors from eventValues. Entries are
         * only ever put, so a key from an earlier load stays until the same key is loaded again.
         */
        private static Map<String, Map<String, Double>> behaviorValues = new HashMap<>();
        private static Map<String, Map<String, Double>> eventValues = new HashMap<>();

        /**
         * Returns -1 when there is no map for this event and id, or when either part is empty.
         * Country keys are compared case-insensitively, and an exact match returns at once.
         * Otherwise the method returns the default-key entry, or 0 if there is none. Example:
         * {us:1.5, default:1.0} gives 1.5 on a US device and 1.0 elsewhere.
         */
        public static double getFallbackValue(String eventName, String eventId) {
            if (eventValues == null || TextUtils.isEmpty(eventName) || TextUtils.isEmpty(eventId)) {
                return -1;
            }
            String key = eventName + eventId;
            Map<String, Double> valueMap = eventValues.get(key);
            if (valueMap != null) {
                String countryCode = DeviceUtils.detectCountry(AdManager.appContext);
                // An empty country code falls back to a fixed code before the comparison.
                if (TextUtils.isEmpty(countryCode)) {
                    countryCode = StringDecoder.decode("", "");
                }
                String countryCodeKey = countryCode.toUpperCase();
                double defaultValue = 0d;
                for (Map.Entry<String, Double> entry : valueMap.entrySet()) {
                    String mapKey = entry.getKey().toUpperCase();
                    if (ObjectsCompat.equals(mapKey, countryCodeKey)) {
                        return entry.getValue();
                    } else if (ObjectsCompat.equals(mapKey, StringDecoder.decode("", ""))) {
                        defaultValue = entry.getValue();
                    }
                }
                return defaultValue;
            }
            return -1;
        }

        /**
         * Same country lookup as getFallbackValue, over behaviorValues; trackEvent treats the
         * result as a minimum value and fails the condition on -1.
         */
        public static double getPrimaryValue(String eventName, String eventId) {
            if (behaviorValues == null || TextUtils.isEmpty(eventName) || TextUtils.isEmpty(eventId)) {
                return -1;
            }
            String key = eventName + eventId;
            Map<String, Double> valueMap = behaviorValues.get(key);
            if (valueMap != null) {
                String countryCode = DeviceUtils.detectCountry(AdManager.appContext);
                if (TextUtils.isEmpty(countryCode)) {
                    countryCode = StringDecoder.decode("", "");
                }
                String countryCodeKey = countryCode.toUpperCase();
                double defaultValue = 0d;
                for (Map.Entry<String, Double> entry : valueMap.entrySet()) {
                    String mapKey = entry.getKey().toUpperCase();
                    if (ObjectsCompat.equals(mapKey, countryCodeKey)) {
                        return entry.getValue();
                    } else if (ObjectsCompat.equals(mapKey, StringDecoder.decode("", ""))) {
                        defaultValue = entry.getValue();
                    }
                }
                return defaultValue;
            }
            return -1;
        }

        /**
         * Scans every detail whose behavior is the scaling type and stores its data map under
         * eventName+eventId; a later detail with the same key overwrites an earlier one. The catch
         * keeps whatever was stored before an exception.
         */
        public static void loadEventValues(boolean parseRaw) {
            try {
                if (userValueEvents == null) {
                    return;
                }
                for (int i = 0; i < userValueEvents.size(); i++) {
                    UserValueEvent uvEvent = userValueEvents.get(i);
                    if (uvEvent == null) {
                        continue;
                    }
                    List<CustomEventCondition> uvConditions = uvEvent.getConditions();
                    if (uvConditions == null) {
                        continue;
                    }
                    for (int ui = 0; ui < uvConditions.size(); ui++) {
                        CustomEventCondition uvCondition = uvConditions.get(ui);
                        if (uvCondition == null) {
                            continue;
                        }
                        List<CustomEventConditionDetail> details = uvCondition.getDetailList();
                        for (int j = 0; j < details.size(); j++) {
                            CustomEventConditionDetail uvDetail = details.get(j);
                            if (uvDetail == null) {
                                continue;
                            }
                            if (!ObjectsCompat.equals(uvDetail.getBehavior(), StringDecoder.decode("", ""))) {
                                continue;
                            }
                            Map<String, Double> uvDataMap = uvDetail.getDataAsMapStrDouble();
                            if (uvDataMap == null) {
                                continue;
                            }

                            String eventName = uvEvent.getEventName();
                            String eventId = uvCondition.getEventId();
                            // String concatenation turns a null part into the text null, so the
                            // key is empty only when both parts are empty strings.
                            String key = eventName + eventId;
                            if (!TextUtils.isEmpty(key)) {
                                eventValues.put(key, uvDataMap);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        
        /**
         * Reads the remote config string; with parseRaw set, that value is persisted even when it
         * is null. A null remote value falls back to the stored copy. An empty result returns
         * early and keeps the previous rule list. Otherwise Gson parses the list, and an empty
         * outcome triggers initialize.
         */
        public static void loadEvents(boolean parseRaw) {
            try {
                String rawVal = RemoteConfigManager.getInstance().getString(tag, null);
                if (parseRaw) {
                    UserValueStore.setStringValue(rawVal);
                }
                if (rawVal == null) {
                    rawVal = UserValueStore.getStringValue();
                }
                if (TextUtils.isEmpty(rawVal)) {
                    AppLog.printDebugPair(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    return;
                }

                AppLog.printDebugPair(StringDecoder.decode("", ""), StringDecoder.decode("", "") + rawVal);
                Gson readAppConfig = new Gson();
                // The anonymous TypeToken subclass captures the generic List type that Gson needs
                // to build UserValueEvent elements.
                userValueEvents = readAppConfig.fromJson(rawVal, new TypeToken<List<UserValueEvent>>() {
                }.getType());

                if (userValueEvents == null || userValueEvents.isEmpty()) {
                    UserValueTracker.initialize();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The assignment above did not complete when parsing threw, so a previously loaded
                // list survives; only when there is none does the failure trigger initialize.
                if (userValueEvents == null) {
                    AppLog.printDebugPair(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    UserValueTracker.initialize();
                }
            }
        }

        
        /**
         * Order matters: both value maps are built from the rule list, so loadEvents must run
         * before the two map loaders.
         */
        public static void reloadAll(boolean parseRaw) {
            loadEvents(parseRaw);
            loadBehaviorValues(parseRaw);
            loadEventValues(parseRaw);
        }

        /**
         * Mirror of loadEventValues for the threshold behavior type, filling behaviorValues under
         * the same eventName+eventId keys.
         */
        public static void loadBehaviorValues(boolean parseRaw) {
            try {
                if (userValueEvents == null) {
                    return;
                }
                for (int i = 0; i < userValueEvents.size(); i++) {
                    UserValueEvent uvEvent = userValueEvents.get(i);
                    if (uvEvent == null) {
                        continue;
                    }
                    List<CustomEventCondition> uvConditions = uvEvent.getConditions();
                    if (uvConditions == null) {
                        continue;
                    }
                    for (int ui = 0; ui < uvConditions.size(); ui++) {
                        CustomEventCondition uvCondition = uvConditions.get(ui);
                        if (uvCondition == null) {
                            continue;
                        }
                        List<CustomEventConditionDetail> details = uvCondition.getDetailList();
                        for (int j = 0; j < details.size(); j++) {
                            CustomEventConditionDetail uvDetail = details.get(j);
                            if (uvDetail == null) {
                                continue;
                            }
                            if (!ObjectsCompat.equals(uvDetail.getBehavior(), StringDecoder.decode("", ""))) {
                                continue;
                            }
                            Map<String, Double> uvDataMap = uvDetail.getDataAsMapStrDouble();
                            if (uvDataMap == null) {
                                continue;
                            }

                            String eventName = uvEvent.getEventName();
                            String eventId = uvCondition.getEventId();
                            String key = eventName + eventId;
                            if (!TextUtils.isEmpty(key)) {
                                behaviorValues.put(key, uvDataMap);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static class EventKeys {
        public static final String KEY_ITEM_A = StringDecoder.decode("", "");
        public static final String KEY_ITEM_B = StringDecoder.decode("", "");
        public static final String KEY_ITEM_C = StringDecoder.decode("", "");
        public static final String KEY_ITEM_D = StringDecoder.decode("", "");
        public static final String KEY_ITEM_E = StringDecoder.decode("", "");
        public static final String KEY_ITEM_F = StringDecoder.decode("", "");
        public static final String KEY_ITEM_G = StringDecoder.decode("", "");
    }

    public static class ValueKeys {
        public static final String KEY_PAIR_A = StringDecoder.decode("", "");
        public static final String KEY_PAIR_B = StringDecoder.decode("", "");
    }
}
