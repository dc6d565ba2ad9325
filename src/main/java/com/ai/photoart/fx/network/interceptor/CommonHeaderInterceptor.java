/*
 * Adds app, device, locale and auth headers to each request that passes through this interceptor,
 * then sends it down the chain. intercept picks a region code from up to three sources. It then
 * copies the incoming request and sets each header on the copy, including a token signed per
 * request by buildAuthToken and a language from setLanguageHeader. Header names, the signing key
 * and several values come from StringDecoder.decode. If building throws IllegalArgumentException,
 * the request goes on unchanged. The only state kept between calls is the defaultLanguage
 * constant.
 */
package com.ai.photoart.fx.network.interceptor;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.App;
import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.users.UserHelper;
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

/**
 * Adds common request headers, including a signed auth token and device info.
 */
public class CommonHeaderInterceptor implements Interceptor {
    /**
     * Resolved once when the class loads, and used only when the stored language is null or empty.
     */
    final static String defaultLanguage = StringDecoder.decode("", "");

    /**
     * Sets the language header from app settings, falling back to a default value.
     */
    static void setLanguageHeader(@NonNull Request.Builder builder, @NonNull Context context) {
        String language = AppSettings.LanguagePrefs.getLanguage(context);
        // TextUtils.isEmpty treats null and "" alike, so a missing preference also takes the
        // default.
        if (TextUtils.isEmpty(language)) {
            language = defaultLanguage;
        }

        // Request.Builder.header replaces any value already set under this name instead of adding
        // a second one.
        builder.header(StringDecoder.decode("", ""), language);
    }

    /**
     * Builds an HS256-signed JWT carrying the device id.
     */
    private static String buildAuthToken(Context context) {
        // The key string becomes the HMAC key through getBytes() with the platform default
        // charset; if signing throws IllegalArgumentException, intercept falls back to the
        // unmodified request.
        String key = StringDecoder.decode("", "");
        String deviceId = UserHelper.getDeviceId(context);

        // The claims hold only the device id and the token version from AppConfig, with no expiry,
        // and a new token is signed on every call.
        Map<String, Object> claims = new HashMap<>();
        claims.put(StringDecoder.decode("", ""), deviceId);
        claims.put(StringDecoder.decode("", ""), AppConfig.getTokenVersion());

        // compact() returns the dot-separated header.payload.signature string that is used
        // directly as a header value.
        return Jwts.builder().setClaims(claims).signWith(SignatureAlgorithm.HS256, key.getBytes()).compact();
    }

    /**
     * Its result is appended after a decoded prefix in one header; if it returns null, Java string
     * concatenation writes the text "null".
     */
    private static String getSettingValue(Context context) {
        return AppSettings.getStoredString(context);
    }

    @Override
    public @NonNull Response intercept(@NonNull Interceptor.Chain chain) throws IOException {
        Context context = App.context();

        // Region falls back in order: configured region, then the DeviceUtils country code, then
        // the default Locale's country. For example, an empty config and no device country with a
        // default locale of en_US yields "US".
        String regionCode = AppConfig.getRegion();
        if (TextUtils.isEmpty(regionCode)) {
            regionCode = DeviceUtils.getCountryCode(context);
        }

        // 兜底使用系统 locale 的国家代码
        if (TextUtils.isEmpty(regionCode)) {
            regionCode = Locale.getDefault().getCountry();
        }

        Request.Builder builder;
        try {
            // newBuilder copies the incoming request, so its URL, method and body are kept and
            // only these headers are set on top. Numeric values such as screen width, height and
            // SDK level become strings by concatenation with an empty literal.
            builder = chain.request().newBuilder()
                    .header(StringDecoder.decode("", ""), AppConfig.getAppName() + " " + AppConfig.getVersionName())
                    .header(StringDecoder.decode("", ""), buildAuthToken(context))
                    .header(StringDecoder.decode("", ""), StringDecoder.decode("", "") + getSettingValue(context))
                    .header(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                    .header(StringDecoder.decode("", ""), AppConfig.getAppName())
                    .header(StringDecoder.decode("", ""), AppConfig.getAppName())
                    .header(StringDecoder.decode("", ""), regionCode)
                    .header(StringDecoder.decode("", ""), AppConfig.getVersionCode())
                    .header(StringDecoder.decode("", ""), AppConfig.getVersionName())
                    .header(StringDecoder.decode("", ""), AppConfig.getChannel())
                    .header(StringDecoder.decode("", ""), String.valueOf(14))
                    .header(StringDecoder.decode("", ""), DeviceUtils.getSerial())
                    .header(StringDecoder.decode("", ""), DeviceUtils.getSecureSettingSinceQ(context))
                    .header(StringDecoder.decode("", ""), StringDecoder.decode("", "") + DeviceUtils.getReleaseVersion())
                    .header(StringDecoder.decode("", ""), "" + DeviceUtils.getSdkInt())
                    .header(StringDecoder.decode("", ""), "" + DeviceUtils.getScreenWidth(context))
                    .header(StringDecoder.decode("", ""), "" + DeviceUtils.getScreenHeight(context))
                    .header(StringDecoder.decode("", ""), UserHelper.getDeviceId(context));
            // Called inside the try, so a failure here also drops every header set above, not only
            // the language.
            setLanguageHeader(builder, context);
        } catch (IllegalArgumentException blankHiddenValue) {
            // header names and the signing key are hidden values; when blank, the request goes without these headers
            builder = chain.request().newBuilder();
        }

        // build and proceed run outside the try, so an IOException from the chain still reaches
        // the caller.
        return chain.proceed(builder.build());
    }
}
