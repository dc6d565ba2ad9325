/*
 * Builds URI strings for bundled assets and Android resources. Asset URIs are a decoded prefix
 * plus the given path, and resource URIs are built from the resource's package, type and entry
 * names. All members are static, and resourceUri reads the application context.
 */
package com.ai.photoart.fx.common.utils;

import static com.ai.photoart.fx.StringDecoder.decode;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.net.Uri;

import androidx.annotation.AnyRes;

import com.ai.photoart.fx.App;
import com.ai.photoart.fx.settings.AppSettings;

/**
 * 获取asset或者资源文件的uri路径
 */
public class UriHelper {

    private static final String uriPrefix = decode("", "");

    /**
     * 资产文件路径
     */
    public static String assetUri(String uri) {
        return decode("", "") + uri;
    }

    public static String assetFileUri(String uri) {
        return decode("", "") + uri;
    }

    /**
     * 生成资源文件路径
     */
    public static String resourceUri(@AnyRes int resId) {
        try {
            Resources res = App.context().getResources();
            Uri.Builder builder = new Uri.Builder();
            Uri uri = builder.scheme(AppSettings.key(decode("", ""), ContentResolver.SCHEME_ANDROID_RESOURCE)).authority(res.getResourcePackageName(resId)).appendPath(res.getResourceTypeName(resId)).appendPath(res.getResourceEntryName(resId)).build();
            return uri.toString();
        } catch (Resources.NotFoundException e) {
            new StringBuilder().append(decode("", ""))
                    .append(resId);
            // An unknown resource id gives null instead of throwing, so callers must check for
            // null.
            return null;
        }
    }
}
