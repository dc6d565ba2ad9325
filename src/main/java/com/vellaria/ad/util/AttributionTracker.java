/*
 * Resolves the install's attribution source from AppsFlyer conversion data, stores it once in
 * StringPrefs and logs an analytics event for each outcome. initAttribution registers a conversion
 * listener only when nothing is stored yet. Its success callback, or a direct trackAttribution
 * call, feeds handleConversionData, which classifies the data as missing, organic or a media
 * source and saves the matching constant. Once a value is stored, later conversion data is ignored
 * and isOrganic reads the saved answer. Every method that takes a Context except isOrganic uses
 * AdManager.appContext instead when it is set.
 */
package com.vellaria.ad.util;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.util.ObjectsCompat;

import com.ai.photoart.fx.StringDecoder;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.vellaria.ad.manager.AdManager;
import com.vellaria.ad.manager.AdEventTracker;

import java.util.Map;
import java.util.Objects;

public class AttributionTracker {
    private static final String logTag = StringDecoder.decode("", "");
    public static final String organicSource = StringDecoder.decode("", "");

    /**
     * These are the media-source buckets that matchSource tests by substring; sourceEight is the
     * catch-all stored when none of the others match.
     */
    public static final String sourceOne = StringDecoder.decode("", "");
    public static final String sourceTwo = StringDecoder.decode("", "");
    public static final String sourceThree = StringDecoder.decode("", "");
    public static final String sourceFour = StringDecoder.decode("", "");
    public static final String sourceFive = StringDecoder.decode("", "");
    public static final String sourceSix = StringDecoder.decode("", "");
    public static final String sourceSeven = StringDecoder.decode("", "");
    public static final String sourceEight = StringDecoder.decode("", "");



    /**
     * Turns the time since startTimestamp into a short label: whole seconds, truncated by integer
     * division, up to 10, one fixed label for 11 to 15 seconds and another above 15. For example,
     * 7900 ms gives "7" and 12000 ms gives the middle label.
     */
    private static String elapsedSeconds(long startTimestamp) {
        String customTimeStr;
        long spendSeconds = (System.currentTimeMillis() - startTimestamp)/1000;
        if (spendSeconds > 15) {
            customTimeStr = StringDecoder.decode("", "");
        } else if(spendSeconds > 10) {
            customTimeStr = StringDecoder.decode("", "");
        } else {
            customTimeStr = String.valueOf(spendSeconds);
        }
        return customTimeStr;
    }

    public static void trackAttribution(Context context, Map<String, Object> attributionData, boolean adjust, boolean report) {
        // The call returns early only when both AdManager.appContext and the argument are null.
        if(AdManager.appContext != null) context = AdManager.appContext;
        if (context == null) return;
        if (adjust) {
            // Using the current time as the start makes the elapsed label "0" unless handling
            // takes a full second.
            handleConversionData(context, attributionData, System.currentTimeMillis());
        }
        if (report) {
            reportAttributes(attributionData);
        }
    }

    /**
     * 深度链接或归因回调
     * @param context Context
     */
    public static void initAttribution(Context context) {
        try {
            if(AdManager.appContext != null) context = AdManager.appContext;
            if(context == null) return;
            String media = StringPrefs.getValue(context);
            // A stored value means attribution already finished on an earlier run, so no listener
            // is registered.
            if (!TextUtils.isEmpty(media)) {//本地已存在值
                AppLog.printDebugPair(logTag, StringDecoder.decode("", "") + StringPrefs.getValue(context));
                return;
            }
            // The start time and context are captured for the callbacks, so the elapsed label
            // measures the wait from registration until conversion data arrives.
            long startTime = System.currentTimeMillis();
            Context listenerContext = context;
            AppsFlyerLib.getInstance().registerConversionListener(context, new AppsFlyerConversionListener() {
                @Override
                public void onConversionDataSuccess(Map<String, Object> conversionDataMap) {
                    handleConversionData(listenerContext, conversionDataMap, startTime);
                }

                @Override
                public void onConversionDataFail(String errorMessage) {
                    // The event parameter keeps only the first 99 characters, while the log line
                    // gets the full message; a null or empty message becomes an empty string.
                    String subErrorMessage = TextUtils.isEmpty(errorMessage) ? "" : (errorMessage.length() > 99) ? errorMessage.substring(0, 99) : errorMessage;
                    AdEventTracker.logEventWithParam(StringDecoder.decode("", ""), StringDecoder.decode("", ""), subErrorMessage);
                    AppLog.printInfoPair(StringDecoder.decode("", ""), StringDecoder.decode("", "") + errorMessage);
                }

                @Override
                public void onAppOpenAttribution(Map<String, String> map) {

                }

                @Override
                public void onAttributionFailure(String errorMessage) {
                    String errSub = TextUtils.isEmpty(errorMessage) ? "" : (errorMessage.length() > 99) ? errorMessage.substring(0, 99) : errorMessage;
                    AdEventTracker.logEventWithParam(StringDecoder.decode("", ""), StringDecoder.decode("", ""), errSub);
                    AppLog.printInfoPair(StringDecoder.decode("", ""), StringDecoder.decode("", "") + errorMessage);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //上报归因参数
    public static void reportAttributes(Map<String, Object> attrData) {
        try {
            Object afdp = attrData.get(StringDecoder.decode("", ""));
            Object cs = attrData.get(StringDecoder.decode("", ""));
            Object dl = attrData.get(StringDecoder.decode("", ""));
            Object sh = attrData.get(StringDecoder.decode("", ""));
            Object ip = attrData.get(StringDecoder.decode("", ""));
            Object sa = attrData.get(StringDecoder.decode("", ""));
            Object sum = attrData.get(StringDecoder.decode("", ""));
            // The event is sent when at least one of the seven keys has a value; absent ones are
            // still sent, as the text "null" from String.valueOf. A null map throws inside the try
            // and is swallowed.
            if(afdp != null || cs != null || dl != null || sh != null || ip != null || sa != null || sum != null) {
                AdEventTracker.logEventWithKeyValues(StringDecoder.decode("", ""), StringDecoder.decode("", ""), String.valueOf(afdp),
                        StringDecoder.decode("", ""), String.valueOf(cs), StringDecoder.decode("", ""), String.valueOf(dl), StringDecoder.decode("", ""),
                        String.valueOf(sh), StringDecoder.decode("", ""), String.valueOf(ip), StringDecoder.decode("", ""), String.valueOf(sa),
                        StringDecoder.decode("", ""), String.valueOf(sum));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    public static String getMediaSource(Map<String, Object> conversionDataMap) {
        try {
            Object afStatus = conversionDataMap.get(StringDecoder.decode("", ""));
            Objects.requireNonNull(afStatus);
            if (afStatus.toString().equals(StringDecoder.decode("", ""))) {
                Object isFirst = conversionDataMap.get(StringDecoder.decode("", ""));
                Objects.requireNonNull(isFirst);
                if (isFirst.toString().equals(StringDecoder.decode("", ""))) {
                    if (conversionDataMap.containsKey(StringDecoder.decode("", ""))) {
                        Object mediaSource = conversionDataMap.get(StringDecoder.decode("", ""));
                        if (mediaSource != null) {
                            String source = mediaSource.toString();
                            AppLog.printDebugPair(StringDecoder.decode("", ""), StringDecoder.decode("", "") + source);
                            return source;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void handleConversionData(Context context, Map<String, Object> conversionDataMap, long startTime) {
        try {
            if(AdManager.appContext != null) context = AdManager.appContext;
            if(context == null) return;
            // The stored value makes this run only once: after any source has been saved, later
            // data only logs the existing value and returns.
            if (!TextUtils.isEmpty(StringPrefs.getValue(context))) {
                //本地已存在值
                AppLog.printDebugPair(logTag, StringDecoder.decode("", "")
                        + StringPrefs.getValue(context)
                );
                return;
            }
            String customTimeStr = elapsedSeconds(startTime);
            if (conversionDataMap != null) {
                // A non-String value here throws ClassCastException, which the outer catch
                // swallows, so nothing is stored or reported.
                String attributionStatus = (String) conversionDataMap.get(StringDecoder.decode("", ""));
                // With no status, nothing is stored, so later conversion data can still be
                // processed.
                if(attributionStatus == null) {
                    AdEventTracker.logEventWithParam(StringDecoder.decode("", ""), StringDecoder.decode("", ""), customTimeStr);
                    AppLog.printInfoPair(logTag, StringDecoder.decode("", ""));
                } else if(!ObjectsCompat.equals(attributionStatus.toLowerCase(), organicSource)) {
                    String mediaSource = (String) conversionDataMap.get(StringDecoder.decode("", ""));
                    if (mediaSource != null) {
                        matchSource(context, mediaSource, customTimeStr);//保存到本地
                    } else {
                        AdEventTracker.logEventWithParam(StringDecoder.decode("", ""), StringDecoder.decode("", ""), customTimeStr);
                        AppLog.printInfoPair(logTag, StringDecoder.decode("", ""));
                    }
                } else {
                    AppLog.printDebugPair(logTag, StringDecoder.decode("", ""));
                    StringPrefs.setValue(context, AttributionTracker.organicSource);//保存到本地
                    AdEventTracker.logEventWithParam(StringDecoder.decode("", ""), AttributionTracker.organicSource, customTimeStr);
                }
            } else {
                // A null map is reported like a missing status and stores nothing.
                AdEventTracker.logEventWithParam(StringDecoder.decode("", ""), StringDecoder.decode("", ""), customTimeStr);
                AppLog.printInfoPair(logTag, StringDecoder.decode("", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty stored value counts as organic, so an install whose attribution has not arrived yet
     * reads as organic; otherwise only the exact organicSource constant does.
     */
    public static boolean isOrganic(Context context) {
        String record = StringPrefs.getValue(context);
        if(TextUtils.isEmpty(record)) {
            return true;
        } else {
            return ObjectsCompat.equals(record, organicSource);
        }
    }

    private static void matchSource(Context context, String mediaSource, String customTimeStr) {
        if(mediaSource == null) return;
        if(AdManager.appContext != null) context = AdManager.appContext;
        if(context == null) return;
        // Each check is a substring test of the lower-cased name and the first hit wins, so the
        // check order, with sourceFour before sourceThree, decides the bucket when a name contains
        // more than one constant.
        String lowerCase = mediaSource.toLowerCase();
        if(lowerCase.contains(sourceOne)) {
            AppLog.printDebugPair(logTag, StringDecoder.decode("", ""));
            StringPrefs.setValue(context, sourceOne);//保存到本地
            AdEventTracker.logEventWithParam(StringDecoder.decode("", ""), sourceOne, customTimeStr);
            return;
        }
        if(lowerCase.contains(sourceTwo)) {
            AppLog.printDebugPair(logTag, StringDecoder.decode("", ""));
            StringPrefs.setValue(context, sourceTwo);//保存到本地
            AdEventTracker.logEventWithParam(StringDecoder.decode("", ""), sourceTwo, customTimeStr);
            return;
        }
        if(lowerCase.contains(sourceFour)) {
            AppLog.printDebugPair(logTag, StringDecoder.decode("", ""));
            StringPrefs.setValue(context, sourceFour);//保存到本地
            AdEventTracker.logEventWithParam(StringDecoder.decode("", ""), sourceFour, customTimeStr);
            return;
        }
        if(lowerCase.contains(sourceThree)) {
            AppLog.printDebugPair(logTag, StringDecoder.decode("", ""));
            StringPrefs.setValue(context, sourceThree);//保存到本地
            AdEventTracker.logEventWithParam(StringDecoder.decode("", ""), sourceThree, customTimeStr);
            return;
        }
        if(lowerCase.contains(sourceFive)) {
            AppLog.printDebugPair(logTag, StringDecoder.decode("", ""));
            StringPrefs.setValue(context, sourceFive);//保存到本地
            AdEventTracker.logEventWithParam(StringDecoder.decode("", ""), sourceFive, customTimeStr);
            return;
        }
        if(lowerCase.contains(sourceSix)) {
            AppLog.printDebugPair(logTag, StringDecoder.decode("", ""));
            StringPrefs.setValue(context, sourceSix);//保存到本地
            AdEventTracker.logEventWithParam(StringDecoder.decode("", ""), sourceSix, customTimeStr);
            return;
        }
        if(lowerCase.contains(sourceSeven)) {
            AppLog.printDebugPair(logTag, StringDecoder.decode("", ""));
            StringPrefs.setValue(context, sourceSeven);//保存到本地
            AdEventTracker.logEventWithParam(StringDecoder.decode("", ""), sourceSeven, customTimeStr);
            return;
        }
        AppLog.printDebugPair(logTag, StringDecoder.decode("", ""));
        StringPrefs.setValue(context, sourceEight);//保存到本地
        // For the catch-all bucket the event carries the lower-cased raw name, cut to 90
        // characters, followed by the elapsed label, so the unmatched name can be seen.
        String mediaSubName = TextUtils.isEmpty(lowerCase) ? "" : (lowerCase.length() > 90) ? lowerCase.substring(0, 90) : lowerCase;
        AdEventTracker.logEventWithParam(StringDecoder.decode("", ""), sourceEight, mediaSubName + StringDecoder.decode("", "") + customTimeStr);
    }

    /**
     * Removes the AppsFlyer conversion listener; any exception is caught and printed.
     */
    public static void stopAttribution() {
        try {
            AppsFlyerLib.getInstance().unregisterConversionListener();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
