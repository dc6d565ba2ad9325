/*
 * Sends ad lifecycle events (load, failure, show, click, paid impression, reward, error) to
 * Firebase Analytics, mirroring several of them as maps to AppsFlyerTracker, and keeps running
 * ad-revenue sums in one SharedPreferences file. Paid revenue enters through reportAdRevenue,
 * which feeds checkRevenueSteps, checkAdRevenueThreshold and checkTimedConfigs in that order, or
 * through logRevenue, which feeds accumulateRevenue. Each of those keeps its own stored sum and
 * fires an event when its sum crosses a threshold. The static fields revenueSteps, eventConfigs,
 * timedConfigsPrimary and timedConfigsSecondary are filled by callers: the three lists start null,
 * so their checks are skipped until assigned, and revenueSteps starts as five zeros.
 * AdManager.appContext must be set before use, because every Firebase call and the null-context
 * fallback in getPrefs read it.
 */
package com.vellaria.ad.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import androidx.core.util.ObjectsCompat;

import com.ai.photoart.fx.StringDecoder;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.vellaria.ad.model.AdrConfigBean;
import com.vellaria.ad.util.AppLog;
import com.vellaria.ad.util.customuservalue.UserValueTracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import com.ai.photoart.fx.settings.AppSettings;

/**
 * Logs ad-related Firebase Analytics events and tracks accumulated ad revenue
 * in SharedPreferences.
 */
public class AdEventTracker {
    /**
     * Tag passed to AppLog.printDebugPair by most of the logging methods below.
     */
    private final static String logTag = StringDecoder.decode("", "");
    /**
     * Receives a detail map for each paid impression in logPaidAdImpression. It is null by
     * default, which skips that step, and its type lets only NoOpAdEventListener or a subclass be
     * set.
     */
    public static NoOpAdEventListener listener;

    /**
     * Reads params as alternating key/value pairs. The loop stops at params.length / 2, so a
     * trailing key without a value is dropped: ("a","1","b") logs only a=1. A null value goes
     * through String.valueOf(Object) and is logged as the text "null".
     */
    public static void logEventWithKeyValues(String eventName, String... params) {
        try {
            Bundle b = new Bundle();
            for (int i = 0; i < params.length / 2; i++) {
                String key = params[i * 2];
                if (params.length > i * 2 + 1) {
                    String s = String.valueOf(params[i * 2 + 1]);
                    // Values over 100 characters are spread over baseKey, baseKey1, baseKey2 and
                    // so on.
                    putChunkedString(b, key, s);
                }
            }
            // Any exception, including one from a null AdManager.appContext, is caught and
            // printed, so callers never see it.
            FirebaseAnalytics.getInstance(AdManager.appContext).logEvent(eventName, b);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback contract for receiving one event as a map of field names to values.
     */
    public interface AdEventListener {
        void onEvent(Map<String, Object> eventData);
    }

    /**
     * Implementation that ignores every event; it is the type that the listener field and
     * setListener accept.
     */
    public static class NoOpAdEventListener implements AdEventListener {
        @Override
        public void onEvent(Map<String, Object> eventData) {
        }
    }

    /**
     * Public string constants, each produced by StringDecoder.decode once when this nested class
     * is initialized.
     */
    public static class ConfigKeys {
        public static final String keyA = StringDecoder.decode("", "");
        public static final String keyB = StringDecoder.decode("", "");
        public static final String keyC = StringDecoder.decode("", "");
        public static final String keyD = StringDecoder.decode("", "");
        public static final String keyE = StringDecoder.decode("", "");
        public static final String keyF = StringDecoder.decode("", "");
        public static final String keyG = StringDecoder.decode("", "");
    }

    /**
     * Public string constants, each produced by StringDecoder.decode once when this nested class
     * is initialized.
     */
    public static class RevenueKeys {
        public static final String keyA = StringDecoder.decode("", "");
        public static final String keyB = StringDecoder.decode("", "");
        public static final String keyC = StringDecoder.decode("", "");
        public static final String keyD = StringDecoder.decode("", "");
        public static final String keyE = StringDecoder.decode("", "");
        public static final String keyF = StringDecoder.decode("", "");
    }

    /**
     * Public string constants, each produced by StringDecoder.decode once when this nested class
     * is initialized.
     */
    public static class AdValueKeys {
        public static final String keyA = StringDecoder.decode("", "");
        public static final String keyB = StringDecoder.decode("", "");
        public static final String keyC = StringDecoder.decode("", "");
        public static final String keyD = StringDecoder.decode("", "");
        public static final String keyE = StringDecoder.decode("", "");
        public static final String keyF = StringDecoder.decode("", "");
        public static final String keyG = StringDecoder.decode("", "");
        public static final String keyH = StringDecoder.decode("", "");
        public static final String keyI = StringDecoder.decode("", "");
        public static final String keyJ = StringDecoder.decode("", "");
        public static final String keyK = StringDecoder.decode("", "");
        public static final String keyL = StringDecoder.decode("", "");
        public static final String keyM = StringDecoder.decode("", "");
    }

    /**
     * Public string constants, each produced by StringDecoder.decode once when this nested class
     * is initialized.
     */
    public static class EventParamKeys {
        public static final String keyA = StringDecoder.decode("", "");
        public static final String keyB = StringDecoder.decode("", "");
        public static final String keyC = StringDecoder.decode("", "");
        public static final String keyD = StringDecoder.decode("", "");
        public static final String keyE = StringDecoder.decode("", "");
        public static final String keyF = StringDecoder.decode("", "");
        public static final String keyG = StringDecoder.decode("", "");
        public static final String keyH = StringDecoder.decode("", "");
        public static final String keyI = StringDecoder.decode("", "");
        public static final String keyJ = StringDecoder.decode("", "");
        public static final String keyK = StringDecoder.decode("", "");
        public static final String keyL = StringDecoder.decode("", "");
        public static final String keyM = StringDecoder.decode("", "");
        public static final String keyN = StringDecoder.decode("", "");
        public static final String keyO = StringDecoder.decode("", "");
        public static final String keyP = StringDecoder.decode("", "");
        public static final String keyQ = StringDecoder.decode("", "");
        public static final String keyR = StringDecoder.decode("", "");
        public static final String keyS = StringDecoder.decode("", "");
        public static final String keyT = StringDecoder.decode("", "");
        public static final String keyU = StringDecoder.decode("", "");
        public static final String keyV = StringDecoder.decode("", "");
        public static final String keyW = StringDecoder.decode("", "");
        public static final String keyX = StringDecoder.decode("", "");
    }

    /**
     * Cached SharedPreferences shared by every method here. It is set lazily by getPrefs, and
     * after the first call the context argument no longer matters.
     */
    private static SharedPreferences prefs;

    // 使用SharedPreferences存储键
    private static final String stepRevenueKey = AppSettings.key(StringDecoder.decode("", ""), "stepRevenueKey");
    //累计收益
    private static final String totalRevenueKey = AppSettings.key(StringDecoder.decode("", ""), "totalRevenueKey");
    /**
     * Holds the last date string written by isNewDay, which checkRevenueSteps uses to reset its
     * steps daily.
     */
    private static final String dailyDateKey = AppSettings.key(StringDecoder.decode("", ""), "dailyDateKey");

    //步骤索引
    private static final String stepIndexKey = AppSettings.key(StringDecoder.decode("", ""), "stepIndexKey");
    //累计收益
    private static final String accumulatedRevenueKey = AppSettings.key(StringDecoder.decode("", ""), "accumulatedRevenueKey");
    /**
     * Holds the millisecond time written once by recordFirstLaunch. checkTimedConfigs measures its
     * time windows from this time.
     */
    private static final String lastEventTimeKey = AppSettings.key(StringDecoder.decode("", ""), "lastEventTimeKey");

    /**
     * 3,600,000 ms. Because the constant is long, hours * ONE_HOUR_MILLIS is computed in long
     * arithmetic even when hours is an int.
     */
    private static final long ONE_HOUR_MILLIS = 60 * 60 * 1000L;
    /**
     * In this class it only changes what recordFirstLaunch stores.
     */
    private static boolean debugEnabled = false;

    // 步骤阈值数组定义
    public static double[] revenueSteps = new double[5];
    // event配置列表
    public static ArrayList<AdrConfigBean> eventConfigs = null;
    // 时间相关配置
    public static ArrayList<AdrConfigBean> timedConfigsPrimary = null;
    /**
     * In each timed list, the first entry supplies the time limit in hours and the event name used
     * as the group's prefs key for checkRevenueThresholds.
     */
    public static ArrayList<AdrConfigBean> timedConfigsSecondary = null;


    /**
     * Stores the start time only while none is stored (0), so only the first call has any effect.
     * In debug mode the time is set one hour back; with a 24-hour limit, only 23 hours of the
     * window remain. setDebugEnabled must run before this to matter.
     */
    public static void recordFirstLaunch(Context context) {
        if (getLastEventTime(context) == 0) {
            if (debugEnabled) {
                getPrefs(context).edit().putLong(lastEventTimeKey,
                        System.currentTimeMillis() - 60 * 60 * 1000L).apply();
            } else {
                getPrefs(context).edit().putLong(lastEventTimeKey,
                        System.currentTimeMillis()).apply();
            }
        }
    }

    /**
     * Returns at once when AdPreferences.isEnabled() is false, and calls AdPreferences.disable()
     * before logging. Once one call gets through, later calls log nothing until that flag is
     * turned on again elsewhere.
     */
    public static void reportAdShown(ResponseInfo adapterResponseInfo, String adType, String scenario, String adPosition, String adPlatform) {
        try {
            if(!AdPreferences.isEnabled()) return;
            AdPreferences.disable();
            Bundle bundle = new Bundle();
            bundle.putString(StringDecoder.decode("", ""), getNetworkName(adapterResponseInfo));
            bundle.putString(StringDecoder.decode("", ""), adType);
            bundle.putString(StringDecoder.decode("", ""), scenario);
            bundle.putString(StringDecoder.decode("", ""), adPosition);
            // A null platform is logged as an empty string here and in the other event methods
            // that take adPlatform.
            bundle.putString(StringDecoder.decode("", ""), adPlatform == null ? "" : adPlatform);
            FirebaseAnalytics.getInstance(AdManager.appContext).logEvent(StringDecoder.decode("", ""), bundle);
            AppLog.printDebugPair(logTag,StringDecoder.decode("", "") + bundle);

            // The same five fields are sent to AppsFlyerTracker as a map, with network name
            // computed again by getNetworkName.
            Map<String, Object> eventData = new HashMap<>();
            eventData.put(StringDecoder.decode("", ""), getNetworkName(adapterResponseInfo));
            eventData.put(StringDecoder.decode("", ""), adType);
            eventData.put(StringDecoder.decode("", ""), scenario);
            eventData.put(StringDecoder.decode("", ""), adPosition);
            eventData.put(StringDecoder.decode("", ""), adPlatform == null ? "" : adPlatform);
            AppsFlyerTracker.getInstance().logPrimaryEvent(eventData);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs one event with an empty first field, the format, platform, position, an int counter and
     * a long interval. Failures are caught and printed.
     */
    public static void logTimedEvent(String adFormat, String adPlatform, String adPosition, int counter, long timeInterval) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(StringDecoder.decode("", ""), "");
            bundle.putString(StringDecoder.decode("", ""), adFormat);
            bundle.putString(StringDecoder.decode("", ""), adPlatform);
            bundle.putString(StringDecoder.decode("", ""), adPosition);
            bundle.putInt(StringDecoder.decode("", ""), counter);
            bundle.putLong(StringDecoder.decode("", ""), timeInterval);
            FirebaseAnalytics.getInstance(AdManager.appContext).logEvent(StringDecoder.decode("", ""), bundle);
            AppLog.printDebugPair(logTag,StringDecoder.decode("", "") + bundle);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the fixed code -10000 as the error-code field, alongside the caller's load latency in
     * the long field.
     */
    public static void logAdLoadFailed(ResponseInfo adapterResponseInfo, String adType, String scenario, String adPosition, long latency) {
        try{
            Bundle bundle = new Bundle();
            bundle.putString(StringDecoder.decode("", ""), getNetworkName(adapterResponseInfo));
            bundle.putString(StringDecoder.decode("", ""), adType);
            bundle.putString(StringDecoder.decode("", ""), scenario);
            bundle.putString(StringDecoder.decode("", ""), adPosition);
            bundle.putInt(StringDecoder.decode("", ""), -10000);
            bundle.putLong(StringDecoder.decode("", ""), latency);
            FirebaseAnalytics.getInstance(AdManager.appContext).logEvent(StringDecoder.decode("", ""), bundle);
            AppLog.printDebugPair(logTag,StringDecoder.decode("", "") + bundle);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 使用SharedPreferences累加收益，达到阈值时记录事件
     * @param context 上下文
     * @param revenue 本次收益
     */
    private static void accumulateRevenue(Context context, double revenue) {
        // Returns before reading prefs, even though getPrefs could fall back to
        // AdManager.appContext.
        if (context == null) {
            return;
        }
        try {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();

            // Adds this revenue to the stored float sum. The cast to float narrows the double
            // result.
            float currentRevenue = (float) (prefs.getFloat(accumulatedRevenueKey,0) + revenue);

            // Flushes once the sum reaches 0.01, logging the whole sum and resetting it to 0. For
            // example, stored 0.006 plus 0.005 gives 0.011, which is logged. Stored 0.004 plus
            // 0.003 gives 0.007, which is only saved.
            if(currentRevenue >= 0.01) {
                AppLog.printDebug(StringDecoder.decode("", "") + currentRevenue);
                logAccumulatedRevenue(currentRevenue);
                editor.putFloat(accumulatedRevenueKey, 0);
            }else {
                editor.putFloat(accumulatedRevenueKey, currentRevenue);
            }
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be set before the first recordFirstLaunch call, since that method writes the time once.
     */
    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * Returns 0 when recordFirstLaunch has never stored a time.
     */
    public static long getLastEventTime(Context context) {
        return getPrefs(context).getLong(lastEventTimeKey, 0L);
    }


    public static void setListener(NoOpAdEventListener listener) {
        AdEventTracker.listener = listener;
    }

    /**
     * Logs one paid impression to Firebase, hands adValue to AdRevenueTracker, mirrors a map to
     * AppsFlyerTracker and, when enabled, reports to UserValueTracker. It then sends a detail map
     * to listener if one is set. A null adValue throws at the first getValueMicros call and is
     * caught, so nothing after that point runs.
     */
    public static void logPaidAdImpression(
            ResponseInfo adapterResponseInfo,
            String adType,
            String scenario,
            String adPosition,
            String adPlatform,
            AdValue adValue
    ) {
        try {
            Bundle bundle = new Bundle();
            // 获取广告网络名称
            String networkName = getNetworkName(adapterResponseInfo);

            // 添加所有参数到Bundle
            bundle.putString(StringDecoder.decode("", ""), networkName);
            bundle.putString(StringDecoder.decode("", ""), adType);
            bundle.putString(StringDecoder.decode("", ""), scenario);
            bundle.putString(StringDecoder.decode("", ""),adPosition);
            bundle.putString(StringDecoder.decode("", ""), adPlatform == null ? "" : adPlatform);
            // Converts micros to currency units: 12,345 micros becomes 0.012345.
            double revenue = adValue.getValueMicros() / 1000000.0;
            bundle.putDouble(StringDecoder.decode("", ""), revenue);

            // 添加广告价值相关数据
            bundle.putString(StringDecoder.decode("", ""), adValue.getCurrencyCode());
            // The precision type is sent as its decimal text.
            bundle.putString(StringDecoder.decode("", ""), String.valueOf(adValue.getPrecisionType()));

            // 发送Firebase Analytics事件
            FirebaseAnalytics.getInstance(AdManager.appContext).logEvent(
                    StringDecoder.decode("", ""),
                    bundle
            );

            // Runs after the Firebase event and before the AppsFlyer map, so a failure in it skips
            // everything that follows.
            AdRevenueTracker.getInstance().logAdRevenue(adValue,adType);

            Map<String, Object> eventData = new HashMap<>();
            eventData.put(StringDecoder.decode("", ""), networkName);
            eventData.put(StringDecoder.decode("", ""), adPosition);
            eventData.put(StringDecoder.decode("", ""), adType);
            eventData.put(StringDecoder.decode("", ""), scenario);
            eventData.put(StringDecoder.decode("", ""), adValue.getCurrencyCode());
            // Carries the same converted revenue as the bundle, boxed as a Double.
            eventData.put(StringDecoder.decode("", ""), adValue.getValueMicros() /1000000.0);

            AppsFlyerTracker.getInstance().logSecondaryEvent(eventData);

            AppLog.printDebugPair(logTag,StringDecoder.decode("", "") + bundle);

            // The UserValueTracker block runs only when UserValueTracker.isEnabled() returns true.
            if(UserValueTracker.isEnabled()) {
                UserValueTracker.reportRevenue(revenue, adValue.getCurrencyCode());
                UserValueTracker.trackEvent(StringDecoder.decode("", ""),
                        revenue, adValue.getCurrencyCode(), StringDecoder.decode("", ""));
                // Adds one more event only when the position equals AdManager.appKeyOne or
                // AdManager.regionOne. ObjectsCompat.equals lets a null adPosition compare without
                // throwing.
                if (ObjectsCompat.equals(adPosition, AdManager.appKeyOne)
                        || ObjectsCompat.equals(adPosition, AdManager.regionOne)) {
                    UserValueTracker.trackEvent(StringDecoder.decode("", ""),
                            revenue, adValue.getCurrencyCode(), StringDecoder.decode("", ""));
                }
                // A null or empty mapped key skips the per-type event.
                String tempKey = UserValueTracker.mapKey(adType);
                if (!TextUtils.isEmpty(tempKey)) {
                    UserValueTracker.trackEvent(StringDecoder.decode("", ""),
                            revenue, adValue.getCurrencyCode(), tempKey);
                }
            }

            // Unlike the other maps, this one carries the raw micros as a long and the loaded
            // adapter's ad source name alongside the mapped network name.
            if(listener != null) {
                Map<String, Object> eventDataExt = new HashMap<>();
                eventDataExt.put(StringDecoder.decode("", ""), networkName);
                // Stays empty when there is no response info or no loaded adapter.
                String realNetWorkName = "";
                if(adapterResponseInfo != null) {
                    AdapterResponseInfo tempInfo = adapterResponseInfo.getLoadedAdapterResponseInfo();
                    if(tempInfo != null) {
                        realNetWorkName = tempInfo.getAdSourceName();
                    }
                }
                eventDataExt.put(StringDecoder.decode("", ""), realNetWorkName);
                eventDataExt.put(StringDecoder.decode("", ""), adPosition);
                eventDataExt.put(StringDecoder.decode("", ""), adType);
                eventDataExt.put(StringDecoder.decode("", ""), adValue.getValueMicros());
                eventDataExt.put(StringDecoder.decode("", ""), String.valueOf(adValue.getPrecisionType()));
                eventDataExt.put(StringDecoder.decode("", ""), adValue.getCurrencyCode());
                // Passed as given, so a null platform stays null here, unlike in the bundles.
                eventDataExt.put(StringDecoder.decode("", ""), adPlatform);
                listener.onEvent(eventDataExt);
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the reward's amount and type with the usual ad fields. A null reward throws at
     * getAmount; the exception is caught and no event is sent.
     */
    public static void logRewardEarned(
            ResponseInfo adapterResponseInfo,
            String adType,
            String scenario,
            String adPosition,
            String adPlatform,
            RewardItem reward
    ) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(StringDecoder.decode("", ""), getNetworkName(adapterResponseInfo));
            bundle.putString(StringDecoder.decode("", ""), adType);
            bundle.putString(StringDecoder.decode("", ""), scenario);
            bundle.putString(StringDecoder.decode("", ""), adPosition);
            bundle.putString(StringDecoder.decode("", ""), adPlatform == null ? "" : adPlatform);
            bundle.putDouble(StringDecoder.decode("", ""), reward.getAmount());
            bundle.putString(StringDecoder.decode("", ""), reward.getType());


            FirebaseAnalytics.getInstance(AdManager.appContext).logEvent(
                    StringDecoder.decode("", ""), bundle);
            AppLog.printDebugPair(logTag,StringDecoder.decode("", "") + bundle);

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 超过100个字符的值拆分到多个键中
    private static void putChunkedString(Bundle b, String baseKey, String value) {
        // A null value or one of 100 characters or fewer is stored under baseKey unchanged; null
        // is stored as null.
        if (value == null || value.length() <= 100) {
            b.putString(baseKey, value);
            return;
        }

        // For 250 characters the chunks are 100, 100 and 50 long, stored under baseKey, baseKey1
        // and baseKey2.
        ArrayList<String> chunks = splitIntoChunks(value);
        for (int i = 0; i < chunks.size(); i++) {
            if (i == 0) {
                b.putString(baseKey, chunks.get(i));
            } else {
                b.putString(baseKey + i, chunks.get(i));
            }
        }
    }

    /**
     * Accepts the same ad fields as the other methods but logs nothing.
     */
    public static void logNoOp(String adType, String scenario, String adPosition, String adPlatform
    ) {
    }


    /**
     * Logs the click event, then the success event for most ad types, then calls reportAdShown. A
     * click therefore also drives the show report, subject to the AdPreferences gate.
     */
    public static void logAdClickEvents(ResponseInfo adapterResponseInfo, String adType, String scenario, String adPosition, String adPlatform) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(StringDecoder.decode("", ""), getNetworkName(adapterResponseInfo));
            bundle.putString(StringDecoder.decode("", ""), adType);
            bundle.putString(StringDecoder.decode("", ""), scenario);
            bundle.putString(StringDecoder.decode("", ""), adPosition);
            bundle.putString(StringDecoder.decode("", ""), adPlatform == null ? "" : adPlatform);
            FirebaseAnalytics.getInstance(AdManager.appContext).logEvent(StringDecoder.decode("", ""), bundle);
            AppLog.printDebugPair(logTag,StringDecoder.decode("", "") + bundle);

            // The success event is skipped when adType equals either of the two compared values;
            // any other adType, including null, gets it.
            if(!StringDecoder.decode("", "").equals(adType) && !StringDecoder.decode("", "").equals(adType)) {
                logAdSuccessEvent(adapterResponseInfo, adType, scenario, adPosition, adPlatform);
            }

            reportAdShown(adapterResponseInfo , adType, scenario, adPosition, adPlatform);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Like logAdLoad but with an empty first field and the caller's int adId added.
     */
    public static void logAdEvent(String adType, String scenario, String adPosition, String adPlatform, int adId) {
        try{
            Bundle bundle = new Bundle();
            bundle.putString(StringDecoder.decode("", ""), "");
            bundle.putString(StringDecoder.decode("", ""), adType);
            bundle.putString(StringDecoder.decode("", ""), scenario);
            bundle.putString(StringDecoder.decode("", ""), adPosition);
            bundle.putString(StringDecoder.decode("", ""), adPlatform == null ? "" : adPlatform);
            bundle.putInt(StringDecoder.decode("", ""), adId);
            FirebaseAnalytics.getInstance(AdManager.appContext).logEvent(StringDecoder.decode("", ""), bundle);
            AppLog.printDebugPair(logTag,StringDecoder.decode("", "") + bundle);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each pair's value is chunked like logEventWithKeyValues. A null pair throws and is caught
     * without printing, and no event is sent.
     */
    @SafeVarargs
    public static void logEventWithPairs(String eventName, Pair<String, String>... kvPairs) {
        try {
            Bundle bundle = new Bundle();
            for (Pair<String, String> pair : kvPairs) {
                putChunkedString(bundle, pair.first, pair.second);
            }
            FirebaseAnalytics.getInstance(AdManager.appContext).logEvent(eventName, bundle);
        }catch (Exception e) {
        }
    }

    /**
     * A null context falls back to AdManager.appContext, but only when the cache is empty. The
     * first successful call fixes the prefs instance for the rest of the process.
     */
    private static SharedPreferences getPrefs(Context context) {
        if (context == null) context = AdManager.appContext;
        if (prefs == null) {
            prefs = context.getSharedPreferences(AppSettings.key(StringDecoder.decode("", ""), "AdEventTracker"), Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * Returns false when no start time is stored. Otherwise it checks whether fewer than hours
     * hours have passed: with hours 24 and a start 2 hours ago the result is true.
     */
    private boolean isWithinHours(Context context, int hours) {
        long lastEventTime = getLastEventTime(context);
        if (lastEventTime <= 0) return false;
        long diffTime = System.currentTimeMillis() - lastEventTime;
        return (diffTime < hours * ONE_HOUR_MILLIS);
    }

    /**
     * Returns the starting default when responseInfo is null or its adapter class name is empty.
     * Otherwise the first substring test that matches, in the order written, picks the name, so
     * reordering changes results for class names that match more than one test. With no match the
     * full adapter class name is returned.
     */
    public static String getNetworkName(ResponseInfo responseInfo) {
        // 尝试从响应信息中获取
        String networkName = StringDecoder.decode("", "");
        if (responseInfo != null) {
            String adapterClassName = responseInfo.getMediationAdapterClassName();
            if (!TextUtils.isEmpty(adapterClassName)) {
                // 从类名中提取有意义的部分
                if (adapterClassName.contains(StringDecoder.decode("", ""))) {
                    networkName = StringDecoder.decode("", "");
                } else if (adapterClassName.contains(StringDecoder.decode("", ""))) {
                    networkName = StringDecoder.decode("", "");
                } else if (adapterClassName.contains(StringDecoder.decode("", ""))) {
                    networkName = StringDecoder.decode("", "");
                } else if (adapterClassName.contains(StringDecoder.decode("", ""))) {
                    networkName = StringDecoder.decode("", "");
                } else if (adapterClassName.contains(StringDecoder.decode("", ""))) {
                    networkName = StringDecoder.decode("", "");
                } else if (adapterClassName.contains(StringDecoder.decode("", ""))) {
                    networkName = StringDecoder.decode("", "");
                } else if (adapterClassName.contains(StringDecoder.decode("", ""))) {
                    networkName = StringDecoder.decode("", "");
                } else if (adapterClassName.contains(StringDecoder.decode("", ""))) {
                    networkName = StringDecoder.decode("", "");
                } else if (adapterClassName.contains(StringDecoder.decode("", ""))) {
                    networkName = StringDecoder.decode("", "");
                } else if (adapterClassName.contains(StringDecoder.decode("", ""))) {
                    networkName = StringDecoder.decode("", "");
                } else if (adapterClassName.contains(StringDecoder.decode("", ""))) {
                    networkName = StringDecoder.decode("", "");
                } else {
                    // 使用完整类名
                    networkName = adapterClassName;
                }
            }
        }
        return networkName;
    }

    /**
     * Cuts at most 100 pieces of 100 characters each. Whatever then remains, however long, becomes
     * the last element. A null s throws inside the try and yields an empty list.
     */
    private static ArrayList<String> splitIntoChunks(String s) {
        ArrayList<String> result = new ArrayList<>();
        try {
            // 按第100个字符切割字符串
            int i = 0;
            while (s.length() > 100 && i < 100) {
                result.add(s.substring(0, 100));
                s = s.substring(100);
                i++;
            }
            // An exact multiple such as 200 characters gives two pieces and no empty third one.
            if (!TextUtils.isEmpty(s)) {
                result.add(s);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Compares the stored date string with today's, formatted in the default locale and time zone.
     * It writes today's date when they differ, so it returns true only on the first call after the
     * date changes. Any other caller of this method would take that change away from
     * checkRevenueSteps.
     */
    private static boolean isNewDay(Context context) {
        try {
            SharedPreferences prefs = getPrefs(context);
            String lastDate = prefs.getString(dailyDateKey, "");

            // 使用本地时区，确保按用户当地时间判断日期
            SimpleDateFormat sdf = new SimpleDateFormat(StringDecoder.decode("", ""), Locale.getDefault());
            String currentDate = sdf.format(new Date());

            // The stored default is "", so a first run counts as a new day.
            boolean isNewDay = TextUtils.isEmpty(lastDate) || (lastDate != null && !lastDate.equalsIgnoreCase(currentDate));
            // 如果是新的一天，更新存储的日期
            if (isNewDay) {
                prefs.edit().putString(dailyDateKey, currentDate).apply();
            }

            return isNewDay;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only on an exception. A new day is then assumed, which resets the step index in
        // checkRevenueSteps.
        return true;
    }


    /**
     * With an adValue, its micros replace the revenue argument. Without one, revenue must be above
     * 0 or nothing happens; for example (null, 0.002) adds 0.002 to the accumulateRevenue sum.
     * Only that sum is fed; the step and config checks are not.
     */
    public static void logRevenue(AdValue adValue,double revenue) {
        if(adValue == null && revenue <= 0) {
            return;
        }
        try{
            if(adValue != null) {
                revenue = adValue.getValueMicros() / 1000000.0;
            }
            AppLog.printDebug(StringDecoder.decode("", "") + revenue + StringDecoder.decode("", "") + (adValue != null));

            accumulateRevenue(AdManager.appContext, revenue);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the revenue event, then runs the step, total and timed-config checks in that order.
     * Each check reads and writes its own prefs keys, so one failing does not roll back another. A
     * null adValue logs nothing.
     */
    public static void reportAdRevenue(AdValue adValue, String tag) {
        if (adValue == null) {
            return;
        }
        try {
            Bundle bundle = new Bundle();
            double revenue = adValue.getValueMicros() / 1000000.0;
            bundle.putDouble(StringDecoder.decode("", ""), revenue);
            bundle.putString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            // Sends the raw micros as a double next to the converted value.
            bundle.putDouble(StringDecoder.decode("", ""), adValue.getValueMicros());
            bundle.putString(StringDecoder.decode("", ""), String.valueOf(adValue.getPrecisionType()));
            bundle.putString(StringDecoder.decode("", ""), tag);
            FirebaseAnalytics.getInstance(AdManager.appContext).logEvent(StringDecoder.decode("", ""), bundle);
            AppLog.printDebug(StringDecoder.decode("", "") + revenue + StringDecoder.decode("", "") + "true");
            checkRevenueSteps(AdManager.appContext, revenue);
            checkAdRevenueThreshold(AdManager.appContext, revenue);
            checkTimedConfigs(AdManager.appContext, revenue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 按步骤只提醒一次，并在达到最大步骤后停止处理
     * @param context 上下文
     * @param revenue 收益
     */
    public static void checkRevenueSteps(Context context, double revenue) {
        // Keeps a daily revenue sum and fires each step of revenueSteps at most once a day, in
        // increasing index order. With steps {0.01, 0.05, 0.1, 0.5, 1.0}, a stored 0.04 on the
        // same day, index 0 and new revenue 0.07, the sum becomes 0.11. That crosses steps 1 and
        // 2, so two events fire and index 2 is saved.
        if (context == null) {
            return;
        }

        try {
            // Fewer than five steps disables the whole check. A longer array is still scanned to
            // its end by the loop below.
            if(revenueSteps == null || revenueSteps.length < 5) {
                return;
            }
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();

            // 获取当前累计收益值
            float currentRevenue = 0;
            float storedRevenue = prefs.getFloat(stepRevenueKey,0);

            // 获取当前步骤索引
            int stepIndex = prefs.getInt(stepIndexKey, -1);

            // On a new day the index goes back to -1 and the sum starts from 0, ignoring the
            // stored value.
            if (isNewDay(context)) {
                editor.putInt(stepIndexKey, -1);
                stepIndex = -1;
            } else {
                currentRevenue = storedRevenue;
            }
            AppLog.printDebugPair(StringDecoder.decode("", ""),
                    StringDecoder.decode("", "") + stepIndex + StringDecoder.decode("", "") + revenue);
            // The sum before this revenue; a step fires only when this sum is below it.
            double previousRevenue = currentRevenue;
            // 累加新的收益
            currentRevenue += revenue;
            // The sum is saved before the finished check below, so it keeps growing even after
            // every step has fired.
            editor.putFloat(stepRevenueKey,currentRevenue);
            editor.apply();

            // 如果已经达到最大步骤，不再触发事件
            if (stepIndex >= 4) {
                // Index 4 means the last of the five steps has fired today.
                return;
            }

            //按步骤检查收益阈值并触发事件
            int newLastIndex = -1;
            // Several steps can fire in one call when a single revenue jumps past them.
            for (int i = 0; i < revenueSteps.length; i++) {
                // Fires step i only if it is above the saved index and this revenue moved the sum
                // from below it to at or above it.
                if(stepIndex < i &&
                        previousRevenue < revenueSteps[i] && currentRevenue >= revenueSteps[i]) {
                    Bundle bundle = new Bundle();

                    bundle.putDouble(StringDecoder.decode("", ""), revenueSteps[i]);
                    bundle.putString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));

                    String eventKey = StringDecoder.decode("", "");

                    // Indexes 0 to 3 choose their own event name. Index 4 or higher keeps the
                    // default set just above.
                    switch (i) {
                        case 0:
                            eventKey = StringDecoder.decode("", "");
                            break;
                        case 1:
                            eventKey = StringDecoder.decode("", "");
                            break;
                        case 2:
                            eventKey = StringDecoder.decode("", "");
                            break;
                        case 3:
                            eventKey = StringDecoder.decode("", "");
                            break;
                    }
                    AppLog.printDebugPair(StringDecoder.decode("", ""),
                            StringDecoder.decode("", "") + eventKey + StringDecoder.decode("", "") + currentRevenue);

                    FirebaseAnalytics.getInstance(AdManager.appContext).logEvent(eventKey, bundle);
                    Map<String, Object> eventData = new HashMap<>();
                    eventData.put(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    eventData.put(StringDecoder.decode("", ""), revenueSteps[i]);
                    // The same event name is mirrored to AppsFlyerTracker with the step value.
                    AppsFlyerTracker.getInstance().logEvent(eventKey, eventData);

                    newLastIndex = i;
                }
            }
            // Only the highest index crossed is saved, and later calls ignore every index at or
            // below it.
            if(newLastIndex > -1) {
                editor.putInt(stepIndexKey, newLastIndex).apply(); // 保存最后触发的阈值索引
            }


        }catch (Exception e) {
            // 处理异常
            e.printStackTrace();
        }
    }

    /**
     * Does nothing for a null or empty event name. Otherwise it sends the same five fields,
     * including a fixed 1f, to Firebase and to AppsFlyerTracker.
     */
    private static void logRevenueEvent(double totalRevenue, String eventName, boolean singleEvent, int timeLimit) {
        try {
            if(TextUtils.isEmpty(eventName)) return;
            Bundle bundle = new Bundle();
            bundle.putDouble(StringDecoder.decode("", ""), totalRevenue);
            bundle.putString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            bundle.putBoolean(StringDecoder.decode("", ""),singleEvent);
            bundle.putFloat(StringDecoder.decode("", ""), 1f);
            bundle.putInt(StringDecoder.decode("", ""), timeLimit);
            FirebaseAnalytics.getInstance(AdManager.appContext).logEvent(eventName, bundle);

            Map<String, Object> eventData = new HashMap<>();
            eventData.put(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            eventData.put(StringDecoder.decode("", ""), totalRevenue);
            eventData.put(StringDecoder.decode("", ""), singleEvent);
            eventData.put(StringDecoder.decode("", ""), 1f);
            eventData.put(StringDecoder.decode("", ""),timeLimit);

            AppsFlyerTracker.getInstance().logEvent(eventName, eventData);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs two phases. First, each repeating config in eventConfigs keeps its own sum and fires
     * whenever that sum reaches its threshold. Second, each timed list is checked only while the
     * time since the stored start is inside the limit of its first entry.
     */
    private static void checkTimedConfigs(Context context, double revenue) {
        if (context == null) return;
        try {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            // 无时间限制
            try {
                if (eventConfigs != null && !eventConfigs.isEmpty()) {
                    for (int i = 0; i < eventConfigs.size(); i++) {
                        AdrConfigBean config = eventConfigs.get(i);
                        // The config's event name is also its prefs key for the sum, so configs
                        // sharing a name share one sum. That includes the key
                        // checkRevenueThresholds uses for a timed list whose first entry has the
                        // same name.
                        float accumulatedFloat = prefs.getFloat(config.getEventName(), 0f);
                        float currentRevenueFloat = (float) (accumulatedFloat + revenue);
                        // Single-event configs are skipped in this phase.
                        if (!config.isSingleEvent()) {
                            // With threshold 0.2, stored 0.15 and revenue 0.06, the sum 0.21 is
                            // logged and reset to 0. With revenue 0.03, the sum 0.18 is only
                            // saved.
                            if (currentRevenueFloat >= config.getValueThreshold()) {
                                // 达到阈值
                                logRevenueEvent(currentRevenueFloat, config.getEventName(),config.isSingleEvent(), config.getTimeLimit());
                                AppLog.printDebug(StringDecoder.decode("", "") + currentRevenueFloat + StringDecoder.decode("", "") + revenue + StringDecoder.decode("", "") + config.getEventName());
                                editor.putFloat(config.getEventName(), 0);
                            } else {
                                editor.putFloat(config.getEventName(), currentRevenueFloat);
                            }
                            // Each config's write is applied inside the loop.
                            editor.apply();
                        }
                    }
                }
            }catch (Exception e) {
                // This inner catch lets the timed phase run even when the untimed phase fails.
                e.printStackTrace();
            }



            // 在时间限制内的处理
            long lastEventTime = getLastEventTime(context);
            // With no stored start time, lastEventTime is 0 and the difference is the whole epoch
            // time, so only a very large limit would pass.
            long currentTime = System.currentTimeMillis();
            // 处理primary配置
            if (timedConfigsPrimary != null && !timedConfigsPrimary.isEmpty()) {
                int timeLimit = timedConfigsPrimary.get(0).getTimeLimit();
                // With a 24-hour limit and a start 5 hours ago, 5 hours is under 24, so the
                // primary thresholds are checked. At 24 hours or more they are skipped.
                long timeDiff = currentTime - lastEventTime;

                // 检查时间间隔
                if (timeDiff > 0 && timeDiff < timeLimit * ONE_HOUR_MILLIS) {
                    AppLog.printDebug(StringDecoder.decode("", ""));
                    // Passes this revenue to the threshold check for the primary list.
                    checkRevenueThresholds(context, revenue, timedConfigsPrimary);
                }
            }

            // 处理secondary配置
            if (timedConfigsSecondary != null && !timedConfigsSecondary.isEmpty()) {
                // Measured from the same start time as the primary list, with this list's own
                // limit.
                int timeLimit = timedConfigsSecondary.get(0).getTimeLimit();
                long timeDiff = currentTime - lastEventTime;

                // 检查时间间隔
                if (timeDiff > 0 && timeDiff < timeLimit * ONE_HOUR_MILLIS) {
                    AppLog.printDebug(StringDecoder.decode("", ""));
                    checkRevenueThresholds(context, revenue, timedConfigsSecondary);
                }
            }
        } catch (Exception e) {
            // 处理异常
            e.printStackTrace();
        }
    }

    // 累加该组配置的收益，并按阈值依次触发尚未触发的事件
    private static void checkRevenueThresholds(Context context, double revenue,
                                                           ArrayList<AdrConfigBean> configs) {
        // Keeps one sum per config group, keyed by the first config's event name, plus the last
        // fired index under a key made from AppSettings.key and that name. It fires each
        // not-yet-fired config whose threshold this revenue crosses.
        try {
            if (context == null || configs == null || configs.isEmpty()) {
                return;
            }

            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();

            // 获取该组配置的标识符
            String eventName = configs.get(0).getEventName();
            String viewLogKey = AppSettings.key(StringDecoder.decode("", ""), "view_log_")+ eventName;

            // 获取上次触发的阈值索引
            int lastTriggeredIndex = prefs.getInt(viewLogKey, -1);

            // 从prefs读取该组已累计的收益
            float originalRevenue = prefs.getFloat(eventName, 0f);
            double previousRevenue = originalRevenue;
            // With thresholds 0.1, 0.3 and 0.5, a stored 0.05, index -1 and revenue 0.3, the sum
            // becomes 0.35. That crosses 0.1 and 0.3, so two events fire and index 1 is saved.
            float currentRevenue = (float) (previousRevenue + revenue);

            AppLog.printDebugPair(StringDecoder.decode("", ""),
                     StringDecoder.decode("", "") + lastTriggeredIndex + StringDecoder.decode("", "") + revenue + StringDecoder.decode("", "")+originalRevenue);
            // 更新并保存总收益
            editor.putFloat(eventName,currentRevenue);
            // The sum is saved before the all-fired return, so it keeps growing after the last
            // threshold.
            editor.apply();
            // 如果已经触发了所有阈值，直接返回
            if (lastTriggeredIndex >= configs.size() - 1) {
                // Every config in the group has already fired.
                return;
            }

            // 仅检查尚未触发的阈值
            int newLastIndex = -1;
            for (int i = 0; i < configs.size(); i++) {
                // Indexes at or below the last fired one are skipped even if the sum crosses them
                // again.
                if(lastTriggeredIndex < i ) {
                    AdrConfigBean config = configs.get(i);
                    // Fires when the previous sum is below this threshold and the new sum is at or
                    // above it.
                    double threshold = config.getValueThreshold();
                    // 条件: 上一次收益小于阈值，且当前收益大于等于阈值
                    if (previousRevenue < threshold && currentRevenue >= threshold) {
                        String eventKey = config.getEventName();
                        AppLog.printDebugPair(StringDecoder.decode("", ""),
                                StringDecoder.decode("", "") + eventKey + StringDecoder.decode("", "") + currentRevenue);
                        // Reports the group's running sum, not the threshold, together with this
                        // config's flag and time limit.
                        logRevenueEvent(currentRevenue, eventKey, config.isSingleEvent(), config.getTimeLimit());
                        // 记录最新触发的阈值索引
                        newLastIndex = i;
                    }
                }
            }
            // Only the highest index fired in this call is saved.
            if (newLastIndex > -1) {
                editor.putInt(viewLogKey, newLastIndex).apply();
            }
        } catch (Exception e) {
            // 处理异常
            e.printStackTrace();
        }
    }

    /**
     * Works like accumulateRevenue but on its own key and event: the sum is flushed to
     * logTotalRevenue and reset once it reaches 0.01, otherwise it is saved. For example, 0.009
     * plus 0.002 gives 0.011, which is logged.
     */
    private static void checkAdRevenueThreshold(Context context, double revenue) {
        if (context == null) {
            return;
        }
        try {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();

            float currentRevenue = (float) (prefs.getFloat(totalRevenueKey,0) + revenue);
            if(currentRevenue >= 0.01) {
                logTotalRevenue(currentRevenue);
                editor.putFloat(totalRevenueKey, 0);
            }else {
                editor.putFloat(totalRevenueKey, currentRevenue);
            }

            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The float is widened to double in the bundle and boxed as a Float in the AppsFlyerTracker
     * map.
     */
    private static void logTotalRevenue(float totalRevenue) {
        try {
            Bundle bundle = new Bundle();
            bundle.putDouble(StringDecoder.decode("", ""), totalRevenue);
            bundle.putString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            FirebaseAnalytics.getInstance(AdManager.appContext).logEvent(StringDecoder.decode("", ""), bundle);
            Map<String, Object> eventData = new HashMap<>();
            eventData.put(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            eventData.put(StringDecoder.decode("", ""), totalRevenue);
            AppsFlyerTracker.getInstance().logEvent(StringDecoder.decode("", ""), eventData);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as logTotalRevenue but with the event that accumulateRevenue uses.
     */
    private static void logAccumulatedRevenue(float revenue) {
        try {
            Bundle bundle = new Bundle();
            bundle.putDouble(StringDecoder.decode("", ""), revenue);
            bundle.putString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            FirebaseAnalytics.getInstance(AdManager.appContext).logEvent(StringDecoder.decode("", ""), bundle);
            Map<String, Object> eventData = new HashMap<>();
            eventData.put(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            eventData.put(StringDecoder.decode("", ""), revenue);
            AppsFlyerTracker.getInstance().logEvent(StringDecoder.decode("", ""), eventData);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs one fixed event. eventName is sent as a parameter value here, not used as the Firebase
     * event name.
     */
    public static void logSimpleEvent(String eventName, String step, String other) {
        try{
            Bundle bundle = new Bundle();
            bundle.putString(StringDecoder.decode("", ""), eventName);
            bundle.putString(StringDecoder.decode("", ""), step);
            bundle.putString(StringDecoder.decode("", ""), other);
            FirebaseAnalytics.getInstance(AdManager.appContext).logEvent(StringDecoder.decode("", ""), bundle);
            AppLog.printDebugPair(logTag,StringDecoder.decode("", "") + bundle);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a fixed false flag with the two strings; a null param1 becomes an empty string.
     */
    public static void logMessageEvent(String param1, String param2) {
        try{
            Bundle bundle = new Bundle();
            bundle.putBoolean(StringDecoder.decode("", ""), false);
            bundle.putString(StringDecoder.decode("", ""), param2);
            bundle.putString(StringDecoder.decode("", ""), param1 == null ? "" : param1);
            FirebaseAnalytics.getInstance(AdManager.appContext).logEvent(StringDecoder.decode("", ""), bundle);
            AppLog.printDebugPair(logTag,StringDecoder.decode("", "") + bundle);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the usual ad fields under the load event.
     */
    public static void logAdLoad(
            ResponseInfo adapterResponseInfo,
            String adType,
            String scenario,
            String adPosition,
            String adPlatform
    ) {
        try{
            Bundle bundle = new Bundle();
            // 添加事件参数
            bundle.putString(StringDecoder.decode("", ""), getNetworkName(adapterResponseInfo));
            bundle.putString(StringDecoder.decode("", ""), adType);
            bundle.putString(StringDecoder.decode("", ""), scenario);
            bundle.putString(StringDecoder.decode("", ""), adPosition);
            bundle.putString(StringDecoder.decode("", ""), adPlatform == null ? "" : adPlatform);

            FirebaseAnalytics.getInstance(AdManager.appContext).logEvent(StringDecoder.decode("", ""), bundle);
            AppLog.printDebugPair(logTag,StringDecoder.decode("", "") + bundle);

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called only from logAdClickEvents. It adds a true flag to the usual ad fields.
     */
    private static void logAdSuccessEvent(
            ResponseInfo adapterResponseInfo,
            String adType,
            String scenario,
            String adPosition,
            String adPlatform
    ) {
        try{
            Bundle bundle = new Bundle();
            // 添加事件参数
            bundle.putBoolean(StringDecoder.decode("", ""), true);
            bundle.putString(StringDecoder.decode("", ""), getNetworkName(adapterResponseInfo));
            bundle.putString(StringDecoder.decode("", ""), adType);
            bundle.putString(StringDecoder.decode("", ""), scenario);
            bundle.putString(StringDecoder.decode("", ""), adPosition);
            bundle.putString(StringDecoder.decode("", ""), adPlatform == null ? "" : adPlatform);

            FirebaseAnalytics.getInstance(AdManager.appContext).logEvent(StringDecoder.decode("", ""), bundle);
            AppLog.printDebugPair(logTag,StringDecoder.decode("", "") + bundle);

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the usual ad fields under the error event.
     */
    public static void logAdError(
            ResponseInfo adapterResponseInfo,
            String adType,
            String scenario,
            String adPosition,
            String adPlatform
    ) {
        try{
            Bundle bundle = new Bundle();
            // 添加事件参数
            bundle.putString(StringDecoder.decode("", ""), getNetworkName(adapterResponseInfo));
            bundle.putString(StringDecoder.decode("", ""), adType);
            bundle.putString(StringDecoder.decode("", ""), scenario);
            bundle.putString(StringDecoder.decode("", ""), adPosition);
            bundle.putString(StringDecoder.decode("", ""), adPlatform == null ? "" : adPlatform);

            FirebaseAnalytics.getInstance(AdManager.appContext).logEvent(StringDecoder.decode("", ""), bundle);
            AppLog.printDebugPair(logTag,StringDecoder.decode("", "") + bundle);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the named event with an empty bundle.
     */
    public static void logEventName(String eventName) {
        try{
            Bundle bundle = new Bundle();
            FirebaseAnalytics.getInstance(AdManager.appContext).logEvent(eventName, bundle);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null bundle is skipped instead of being logged without parameters.
     */
    public static void logEventBundle(String eventName, Bundle bundle) {
        if(bundle == null) {
            return;
        }
        try{
            FirebaseAnalytics.getInstance(AdManager.appContext).logEvent(eventName, bundle);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs one string parameter; a null value is stored as null in the bundle.
     */
    public static void logEventWithParam(String eventName, String key, String value) {
        try{
            Bundle bundle = new Bundle();
            bundle.putString(key, value);
            FirebaseAnalytics.getInstance(AdManager.appContext).logEvent(eventName, bundle);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If keyB equals keyA, valueB overwrites valueA in the bundle.
     */
    public static void logEventWithParams(String eventName, String keyA, String valueA, String keyB, String valueB) {
        try{
            Bundle bundle = new Bundle();
            bundle.putString(keyA, valueA);
            bundle.putString(keyB, valueB);
            FirebaseAnalytics.getInstance(AdManager.appContext).logEvent(eventName, bundle);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
