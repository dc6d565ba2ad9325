/*
 * Turns JSON strings into material config objects with Gson. Each parse method builds its own
 * Gson, catches any exception, logs the message at debug level under TAG, and returns null rather
 * than throwing. Callers must therefore handle a null result both for bad input and for a failed
 * parse. parseItemList also drops entries whose status is not zero. parseMaterialDetail runs a
 * second parse of the uploadType string when the structured upload list is absent.
 */
package com.ai.photoart.fx.material;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.material.model.MaterialUploadType;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.quametix.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import app.config.LimitConfig;
import app.config.MaterialResult;
import app.config.ModelOption;
import app.config.GenerationOptions;
import app.config.ModelParams;
import app.config.UploadConfig;

public class MaterialConfigParser {

    private static final String TAG = StringDecoder.decode("", "");

    /**
     * Status 0 is the only value kept; any other status, for example 1, marks the item for
     * removal.
     */
    private static boolean isValidItem(ModelOption item) {
        return item.getStatus() == 0;
    }

    @Nullable
    public static MaterialResult parseMaterialConfig(@NonNull final String extraContent) {
        MaterialResult item;
        try {
            Gson gson = new Gson();
            item = gson.fromJson(extraContent, MaterialResult.class);
        } catch (Exception e) {
            LogUtils.debug(TAG, StringDecoder.decode("", "") + e.getMessage());
            item = null;
        }
        return item;
    }

    @Nullable
    public static LimitConfig parseLimitConfig(@NonNull final String extraContent) {
        LimitConfig item;
        try {
            Gson gson = new Gson();
            item = gson.fromJson(extraContent, LimitConfig.class);
        } catch (Exception e) {
            LogUtils.debug(TAG, StringDecoder.decode("", "") + e.getMessage());
            item = null;
        }
        return item;
    }

    @Nullable
    public static ArrayList<ModelOption> parseItemList(@NonNull final String extraContent) {
        ArrayList<ModelOption> list;
        try {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // ModelOption elements rather than untyped maps.
            list = gson.fromJson(extraContent, new TypeToken<ArrayList<ModelOption>>() {
            }.getType());
        } catch (Exception e) {
            LogUtils.debug(TAG, StringDecoder.decode("", "") + e.getMessage());
            list = null;
        }

        if (null != list) {
            // Filtering runs after the try and only on a non-null list. removeIf edits the parsed
            // list in place, so input whose items all have a non-zero status yields an empty list,
            // not null.
            list.removeIf(item -> !isValidItem(item));
        }

        return list;
    }

    @Nullable
    public static GenerationOptions parseMaterialModel(@NonNull final String extraContent) {
        GenerationOptions originModel;
        try {
            Gson gson = new Gson();
            originModel = gson.fromJson(extraContent, GenerationOptions.class);
        } catch (Exception e) {
            LogUtils.debug(TAG, StringDecoder.decode("", "") + e.getMessage());
            originModel = null;
        }
        return originModel;
    }

    @Nullable
    public static ModelParams parseEntityConfig(@NonNull final String extraContent) {
        ModelParams item;
        try {
            Gson gson = new Gson();
            item = gson.fromJson(extraContent, ModelParams.class);
        } catch (Exception e) {
            LogUtils.debug(TAG, StringDecoder.decode("", "") + e.getMessage());
            item = null;
        }
        return item;
    }

    @Nullable
    public static UploadConfig parseMaterialDetail(@NonNull final String extraContent) {
        // Starting at null means a failure in the first parse returns null.
        UploadConfig item = null;
        try {
            Gson gson = new Gson();
            item = gson.fromJson(extraContent, UploadConfig.class);
            // The fallback applies only when the parsed object exists, has no upload type items,
            // and has a non-empty uploadType string.
            if (null != item && null == item.getUploadTypeItems() &&
                    !TextUtils.isEmpty(item.getUploadType())) {
                //压根没有解析的数据
                //兼容一下
                String uploadValueContent = StringDecoder.decode("", "") + item.getUploadType()
                        + StringDecoder.decode("", "");
                List<MaterialUploadType> uploadTypeList = gson.fromJson(uploadValueContent,
                        new TypeToken<List<MaterialUploadType>>() {
                        }.getType());
                // The result is rebuilt from the first parse's fields plus the parsed list. If the
                // second parse throws, the catch leaves item as the first-parsed object, so the
                // caller gets a config that still lacks the list.
                item = new UploadConfig(item.getPlatformName(), item.getTemplateName(),
                        item.getLiveSort(), item.getUploadType(),
                        uploadTypeList);
            }
        } catch (Exception e) {
            LogUtils.debug(TAG, StringDecoder.decode("", "") + e.getMessage());
        }
        return item;
    }
}
