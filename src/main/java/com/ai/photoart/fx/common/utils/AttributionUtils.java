/*
 * Classifies where an install came from, using a map of conversion data, and stores that result
 * once through AppSettings. handleConversionData works only while no media source is stored. It
 * first logs a trimmed copy of the map as analytics parameters. It then picks a source from the
 * campaign and media-source entries, saves it, logs it with a bucketed elapsed time, and posts an
 * AttributionEvent on the event bus. hasNonOrganicChannel and shouldTrackOrganic later read the
 * stored source, and shouldTrackOrganic also depends on a remote paywall flag.
 */
package com.ai.photoart.fx.common.utils;

import static com.ai.photoart.fx.StringDecoder.decode;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.util.ObjectsCompat;

import com.ai.photoart.fx.App;
import com.ai.photoart.fx.repository.RemoteConfigManager;
import com.ai.photoart.fx.settings.AppSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import events.AttributionEvent;
import eventbus.RxEventBus;

public class AttributionUtils {

    private static final String attributionKey = decode("", "");
    public static final String organicSource = decode("", "");
    public static final String metaSource = decode("", "");
    public static final String googleSource = decode("", "");
    public static final String tiktokSource = decode("", "");
    public static final String facebookSource = decode("", "");
    public static final String fallbackSource = decode("", "");

    /**
     * startTime is a millisecond timestamp measured against System.currentTimeMillis(). Once a
     * source is stored, later calls only build a string and discard it.
     */
    public static void handleConversionData(Context context, Map<String, Object> conversionData, long startTime) {
        if (TextUtils.isEmpty(AppSettings.getMediaSource(context))) {
            if (conversionData != null) {
                String[] keys = {decode("", ""), decode("", ""), decode("", ""), decode("", ""), decode("", ""), decode("", ""), decode("", ""), decode("", ""), decode("", ""), decode("", ""), decode("", "")};
                List<String> keysList = Arrays.asList(keys);
                String[] removeKeys = {decode("", ""), decode("", ""), decode("", ""), decode("", ""), decode("", "")};
                List<String> removeKeysList = Arrays.asList(removeKeys);

                Map<String, String> conversionEventData = new HashMap<>();
                // Orders the logged keys: the fixed keys come first in their listed order,
                // followed by the map's other keys sorted alphabetically, with both fixed lists
                // left out. For example, map keys {b, a, x}, where x is a remove key, give the
                // fixed keys and then a, b.
                List<String> allKeys = new ArrayList<>(conversionData.keySet());
                allKeys.removeAll(keysList);
                allKeys.removeAll(removeKeysList);
                allKeys.sort(String::compareTo);
                allKeys.addAll(0, keysList);

                // The 11 fixed keys always fit under this cap, which leaves at most 14 slots for
                // the other keys.
                int maxKeys = 25; //确保不超过25个属性
                List<String> limitedKeys = allKeys.subList(0, Math.min(allKeys.size(), maxKeys));

                for (String key : limitedKeys) {
                    Object value = conversionData.get(key);
                    // Fixed keys are logged even when missing, as the text that String.valueOf
                    // gives for null. Other keys with null values are skipped.
                    if (value != null || keysList.contains(key)) {
                        String stringValue = String.valueOf(value);
                        // A longer value keeps its first 97 characters and gets a decoded suffix,
                        // so a 150-character value keeps characters 0 to 96.
                        if (stringValue.length() > 100) {
                            stringValue = stringValue.substring(0, 97) + decode("", "");
                        }
                        conversionEventData.put(key, stringValue);
                    }
                }

                AnalyticsUtils.logEventParams(decode("", ""), conversionEventData);
            }

            // The elapsed time is computed once here and shared by every logging branch below.
            String startSec = formatElapsedSeconds(startTime);
            if (conversionData != null) {
                //是否为自然量
                String campaign = (String) conversionData.get(decode("", ""));
                if (campaign != null) {
                    String campaignStr = campaign.toLowerCase();
                    // The lowercased campaign must equal organicSource exactly. Media sources
                    // below are matched by substring.
                    if (ObjectsCompat.equals(campaignStr, organicSource)) {
                        decode("", "");
                        AppSettings.setMediaSource(App.context(), organicSource);
                        AnalyticsUtils.logEventValue(decode("", ""), organicSource, startSec);
                    } else {
                        //非自然量
                        String rawMediaSource = (String) conversionData.get(decode("", ""));
                        if (rawMediaSource != null) {
                            String mediaSource = rawMediaSource.toLowerCase();
                            // Checks run in a fixed order and the first match wins, so a media
                            // source containing both metaSource and googleSource is stored as
                            // metaSource.
                            if (mediaSource.contains(metaSource)) {
                                decode("", "");
                                AppSettings.setMediaSource(App.context(), metaSource);
                                AnalyticsUtils.logEventValue(decode("", ""), metaSource, startSec);
                            } else if (mediaSource.contains(googleSource)) {
                                decode("", "");
                                AppSettings.setMediaSource(App.context(), googleSource);
                                AnalyticsUtils.logEventValue(decode("", ""), googleSource, startSec);
                            } else if (mediaSource.contains(facebookSource)) {
                                decode("", "");
                                AppSettings.setMediaSource(App.context(), facebookSource);
                                AnalyticsUtils.logEventValue(decode("", ""), facebookSource, startSec);
                            } else if (mediaSource.contains(tiktokSource)) {
                                decode("", "");
                                AppSettings.setMediaSource(App.context(), tiktokSource);
                                AnalyticsUtils.logEventValue(decode("", ""), tiktokSource, startSec);
                            } else {
                                decode("", "");
                                // An unmatched source is stored as fallbackSource, but the log
                                // carries the lowercased raw media source after a decoded prefix.
                                AppSettings.setMediaSource(App.context(), fallbackSource);
                                AnalyticsUtils.logEventValue(decode("", ""), decode("", "") + mediaSource, startSec);
                            }
                        } else {
                            // No source is stored on this path or the two below, so the next call
                            // repeats the whole classification and logging.
                            AnalyticsUtils.logEventValue(decode("", ""), decode("", ""), startSec);
                            decode("", "");
                        }
                    }
                } else {
                    AnalyticsUtils.logEventValue(decode("", ""), decode("", ""), startSec);
                    decode("", "");
                }
            } else {
                AnalyticsUtils.logEventValue(decode("", ""), decode("", ""), startSec);
                decode("", "");
            }
            //上报渠道信息
            RxEventBus.getInstance().post(AttributionEvent.create(hasNonOrganicChannel(context)));
        } else {
            //非第一次获取attribution
            new StringBuilder().append(decode("", ""))
                    .append(AppSettings.getMediaSource(context));
        }
    }

    private static String formatElapsedSeconds(long startTime) {
        // Integer division truncates, so 10.9 seconds gives 10. Results above 15 and from 11 to 15
        // map to fixed decoded labels, and anything lower is the exact count.
        long seconds = (System.currentTimeMillis() - startTime) / 1000; // 转换为秒
        if (seconds > 15) {
            return decode("", "");
        } else if (seconds > 10) {
            return decode("", "");
        } else {
            return String.valueOf(seconds);
        }
    }

    public static boolean hasNonOrganicChannel(Context context) {
        String channel = AppSettings.getMediaSource(context);
        // Returns true only when a source is stored and it is not organicSource, so fallbackSource
        // counts as non-organic.
        return !TextUtils.isEmpty(channel) && !Objects.equals(channel, AttributionUtils.organicSource);
    }

    //判断是否可以上报自然量事件
    public static boolean shouldTrackOrganic(Context context) {
        // When the paywall flag is off, this returns false whatever the stored source is.
        if (!RemoteConfigManager.getInstance().isPaywallEnabled()) {
            return false;
        }
        String channel = AppSettings.getMediaSource(context);
        // An install with no attribution stored yet is treated as organic.
        if (TextUtils.isEmpty(channel)) {
            return true;
        } else {
            return ObjectsCompat.equals(channel, organicSource);
        }
    }

}
