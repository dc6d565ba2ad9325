/*
 * Builds the parameter strings the ad code passes along with its events, and holds seventeen
 * decoded constant strings. Each builder appends labelled segments to a StringBuilder in a fixed
 * order and adds a request-number segment only when one is given.
 */
package com.vellaria.ad.manager;

import android.text.TextUtils;

import com.ai.photoart.fx.StringDecoder;
import com.google.android.gms.ads.rewarded.RewardedAd;

public class AdStringUtils {
    /**
     * Each constant is decoded once, when the class is initialised, so reading it later costs
     * nothing further.
     */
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

    /**
     * Segment order is ad unit, placement, size, then request number, each value after its own
     * decoded label. A null or empty reqNum adds no fourth segment, and a null adUnit, placement
     * or adSize is appended as the text null.
     */
    public static String buildParamString(String placement, String adUnit, String adSize, String reqNum) {
        StringBuilder sb = new StringBuilder();
        sb.append(StringDecoder.decode("", "") + adUnit);
        sb.append(StringDecoder.decode("", "") + placement);
        sb.append(StringDecoder.decode("", "") + adSize);
        if (!TextUtils.isEmpty(reqNum)) {
            sb.append(StringDecoder.decode("", "") + reqNum);
        }
        return sb.toString();
    }

    /**
     * Order here is network name, placement, then ad unit id. A null ad leaves the network and
     * unit segments as bare labels instead of throwing.
     */
    public static String buildAdParams(String placement, RewardedAd ad,String reqNum) {
        StringBuilder sb = new StringBuilder();
        sb.append(StringDecoder.decode("", "") + (ad == null ? "" : AdEventTracker.getNetworkName(ad.getResponseInfo())));
        sb.append(StringDecoder.decode("", "") + placement);
        sb.append(StringDecoder.decode("", "") + (ad == null ? "" : ad.getAdUnitId()));
        if (!TextUtils.isEmpty(reqNum)) {
            sb.append(StringDecoder.decode("", "") + reqNum);
        }
        return sb.toString();
    }
}
