/*
 * Adds an authentication token and device-description headers to every outgoing OkHttp request.
 * intercept first calls buildToken, which signs a JWT whose claims and HS256 signing bytes depend
 * on the token mode from AppConfig. It then resolves a region code, sets fixed headers for the
 * token, app identity, region, device model, OS version and screen size, and copies any extra
 * headers from AppConfig. Finally it passes the rebuilt request down the chain. Headers are set
 * with header(), which replaces an earlier value of the same name, so the AppConfig extras
 * override built-in headers they share a name with.
 */
package com.quametix.common.http.interceptor;

import android.content.Context;
import android.text.TextUtils;

import com.ai.photoart.fx.StringDecoder;
import com.quametix.common.utils.DeviceUtils;

import config.AppConfig;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AuthHeaderInterceptor implements Interceptor {

    /**
     * The claims map starts empty and userNckStr starts at a decoded default, so a null mode still
     * yields a signed token with no claims. DEVICE stores the device ID under the first and third
     * decoded claim names and the device name under the second. STATIC stores two decoded values
     * and one empty string. Both cases also replace the signing string.
     */
    private String buildToken() {
        TokenMode mode = AppConfig.getTokenMode();
        Map<String, Object> map = new HashMap<>();
        String userNckStr = StringDecoder.decode("", "");
        if (mode != null) {
            switch (mode) {
                case DEVICE:
                    Context context = AppConfig.getContext();
                    String deviceId = DeviceUtils.getDeviceId(context);
                    String deviceModel = DeviceUtils.getDeviceName(context);
                    map.put(StringDecoder.decode("", ""), deviceId);
                    map.put(StringDecoder.decode("", ""), deviceModel);
                    map.put(StringDecoder.decode("", ""), deviceId);
                    userNckStr = StringDecoder.decode("", "");
                    break;
                case STATIC:
                    userNckStr = StringDecoder.decode("", "");
                    map.put(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    map.put(StringDecoder.decode("", ""), "");
                    map.put(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    break;
            }
        }
        // The signing bytes come from String.getBytes(), so they use the platform's default
        // charset.
        return Jwts.builder().setClaims(map).signWith(SignatureAlgorithm.HS256, userNckStr.getBytes()).compact();
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request origin = chain.request();

        /*构建带Token的Headers*/
        String token = buildToken();
        String countryCode = AppConfig.getRegionCode();
        Request.Builder builder = origin.newBuilder();

        // The region falls back in order: the AppConfig region code, then the SIM or network
        // country from DeviceUtils.getCountryCode, then the default Locale's country, which can
        // itself be empty.
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = DeviceUtils.getCountryCode(AppConfig.getContext());
        }
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = Locale.getDefault().getCountry();
        }

        // The token header value is a decoded prefix followed by the compact JWT, and the OS
        // header is a decoded prefix plus Build.VERSION.RELEASE. Numeric values become text by
        // concatenation with "". With a null context both screen sizes are sent as 0.
        builder.header(StringDecoder.decode("", ""), StringDecoder
                .decode("", "") + token)
                .header(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                .header(StringDecoder.decode("", ""), AppConfig.getAppId())
                .header(StringDecoder.decode("", ""), countryCode)
                .header(StringDecoder.decode("", ""), AppConfig.getChannel())
                .header(StringDecoder.decode("", ""), AppConfig.getAppKey())
                .header(StringDecoder.decode("", ""), DeviceUtils.getBrand())
                .header(StringDecoder.decode("", ""), DeviceUtils.getModel())
                .header(StringDecoder.decode("", ""), StringDecoder.decode("", "") + DeviceUtils
                        .getReleaseVersion())
                .header(StringDecoder.decode("", ""), DeviceUtils.getSdkInt() + "")
                .header(StringDecoder.decode("", ""), DeviceUtils.getScreenWidth(AppConfig.getContext()) + "")
                .header(StringDecoder.decode("", ""), DeviceUtils.getScreenHeight(AppConfig.getContext()) + "")
                .header(StringDecoder.decode("", ""), DeviceUtils.getDeviceId(AppConfig.getContext()));

        // Extras are applied last. An exception while reading them, for example a null header name
        // or value rejected by the builder, is printed, and the request is still sent with the
        // headers built so far.
        try {
            if (AppConfig.getHeaders() != null && !AppConfig.getHeaders().isEmpty()) {
                for (Map.Entry<String, String> entry : AppConfig.getHeaders().entrySet()) {
                    builder.header(entry.getKey(), entry.getValue());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Request newRequest = builder.build();
        Response response = chain.proceed(newRequest);

        return response;
    }
}
