/*
 * Turns a stored AI photo task into values other code needs: image paths from its JSON request
 * parameters, a numeric status, one looked-up request value, a credit count and material
 * availability. resolveImagePaths calls collectRequestImagePaths, which parses requestParams with
 * Gson and walks it with JsonUtils.traverse, keeping values under keys that pass isImageSuffix.
 * Remote URLs are kept as they are, and other values go through buildImageKey. Those references
 * are then swapped for local files from the task's paramsImagePathMap when the file exists on
 * disk. Every method is static and reads only the task passed in.
 */
package com.ai.photoart.fx.task;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai.photoart.fx.StringDecoder;
import com.ai.photoart.fx.settings.AppSettings;
import com.ai.photoart.fx.db.entity.AiPhotoTask;
import com.ai.photoart.fx.material.model.MaterialCategory;
import com.ai.photoart.fx.utils.FileUtils;
import com.ai.photoart.fx.utils.JsonUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class AiPhotoTaskHelper {

    /**
     * getStatusCode returns these, and any status other than processing or success maps to
     * STATUS_FAILED.
     */
    public static final int STATUS_PROCESSING = 100;
    public static final int STATUS_CREATED = 101;
    public static final int STATUS_IDLE = 102;
    public static final int STATUS_SAVED = 103;
    public static final int STATUS_FAILED = 200;

    public @interface StatusCode {
    }

    /**
     * Resolve the image paths referenced by this task's request params, preferring
     * existing local files from paramsImagePathMap.
     */
    @NonNull
    public static List<String> resolveImagePaths(@NonNull AiPhotoTask item) {
        // Extract all image references from requestParams
        ArrayList<String> keys = new ArrayList<>(collectRequestImagePaths(item));

        // Obtain the server-to-local file mapping
        LinkedHashMap<String, String> localMap = item.getParamsImagePathMap();

        // With no map, the collected references come back unchanged, so callers may get remote
        // URLs or built keys instead of file paths.
        if (localMap == null) {
            return keys;
        }

        // Replace each reference with its local file when one exists
        if (!keys.isEmpty()) {
            // Order is kept, and a reference with no entry, an empty entry or a missing file stays
            // as is; for example, map {"a" -> "/x.jpg"} with /x.jpg on disk turns ["a", "b"] into
            // ["/x.jpg", "b"].
            keys.replaceAll(k -> resolveLocalPath(localMap, k));
            return keys;
        }

        // No references in requestParams: fall back to the map's entries
        localMap.forEach((k, v) -> addLocalOrOriginal(keys, k, v));

        // In the fallback, the list follows the map's insertion order with one element per entry,
        // so an empty map gives an empty list.
        return keys;
    }

    @NonNull
    public static List<String> collectRequestImagePaths(@NonNull AiPhotoTask item) {
        ArrayList<String> result = new ArrayList<>();
        String requestParams = item.getRequestParams();
        // Null or empty params give an empty list without any parsing.
        if (TextUtils.isEmpty(requestParams)) {
            return result;
        }

        // Parse the JSON structure
        JsonElement root;
        // Malformed JSON is caught and treated like a null root, so the caller gets an empty list
        // instead of an exception.
        try {
            root = new Gson().fromJson(requestParams, JsonElement.class);
        } catch (Exception e) {
            root = null;
        }
        if (root == null) {
            return result;
        }

        // Traverse and collect the values of every matching key
        JsonUtils.traverse(
                root,
                AiPhotoTaskHelper::isImageSuffix,
                v -> collectImageOrId(result, v)
        );

        // Elements appear in the order the visitor is called, and duplicates are not removed.
        return result;
    }

    @StatusCode
    public static int getStatusCode(@NonNull AiPhotoTask item) {
        String status = item.getTaskStatus();
        if (AppSettings.key(StringDecoder.decode("", ""), "processing").equals(status)) {
            return STATUS_PROCESSING;
        } else if (AppSettings.key(StringDecoder.decode("", ""), "success").equals(status)) {
            // For a successful task, a positive download time with a result path gives SAVED, and
            // without a path gives IDLE; downloadedAt 0 with createdAt 5 gives CREATED; any other
            // case, such as both times being 0, gives IDLE.
            if (item.getLocalDownloadedAt() > 0) {
                if (!TextUtils.isEmpty(item.getResultPath())) {
                    return STATUS_SAVED;
                } else {
                    return STATUS_IDLE;
                }
            } else if (item.getLocalDownloadedAt() == 0 && item.getLocalCreatedAt() > 0) {
                return STATUS_CREATED;
            } else {
                return STATUS_IDLE;
            }
        } else {
            // A null status also lands here, because equals on a non-null key returns false for
            // null.
            return STATUS_FAILED;
        }
    }

    /**
     * Look up a value within the JSON structure of the requestParams field.
     */
    @Nullable
    public static String findRequestParam(@NonNull AiPhotoTask item) {
        String requestParams = item.getRequestParams();
        if (!TextUtils.isEmpty(requestParams)) {
            try {
                JsonElement root = new Gson().fromJson(requestParams, JsonElement.class);
                if (root != null) {
                    // Any exception from parsing or from the lookup is ignored, and the method
                    // returns null.
                    return JsonUtils.findFirstValue(root, StringDecoder.decode("", ""));
                }
            } catch (Exception ignore) {
            }
        }
        return null;
    }

    @Nullable
    public static String buildImageKey(@NonNull String imageId) {
        String separator = StringDecoder.decode("", "");
        // At least ten characters are required so that the eight-character prefix taken below is
        // always in range; short ids or ids without the separator give null.
        if (imageId.length() >= 10 && !separator.isEmpty() && imageId.contains(separator)) {
            String prefix = imageId.substring(0, 8);
            // If the marker is absent, lastIndexOf returns -1 and the suffix becomes the whole id.
            String suffix = imageId.substring(imageId.lastIndexOf(StringDecoder.decode("", "")) + 1);
            String firstSegment = StringDecoder.decode("", "");
            String secondSegment = StringDecoder.decode("", "");
            String thirdSegment = StringDecoder.decode("", "");
            // The key joins the decoded segments, the first eight characters of the id, the full
            // id and the suffix, in that order.
            return firstSegment + StringDecoder.decode("", "") + secondSegment + StringDecoder.decode("", "") + thirdSegment
                    + StringDecoder.decode("", "") + prefix + StringDecoder.decode("", "") + imageId
                    + StringDecoder.decode("", "") + suffix;
        } else {
            return null;
        }
    }

    public static int getCredits(@NonNull AiPhotoTask item) {
        // The cast narrows the stored total to an int.
        return (int) item.getTotalCredits();
    }

    public static boolean isMaterialAvailable(@NonNull AiPhotoTask item) {
        return MaterialCategory.forId(item.getCategoryId()).isAvailable();
    }

    private static String resolveLocalPath(LinkedHashMap<String, String> localMap, String k) {
        String val = localMap.get(k);
        // Falls back to the reference itself when its entry is missing or empty, or when the file
        // does not exist.
        return (!TextUtils.isEmpty(val) && new File(val).exists()) ? val : k;
    }

    private static void addLocalOrOriginal(ArrayList<String> list, String key, String path) {
        boolean exists = !TextUtils.isEmpty(path) && new File(path).exists();
        list.add(exists ? path : key);
    }

    private static boolean isImageSuffix(String k) {
        // Matching is by key suffix, so keys that end in one of these names also match.
        return k.endsWith(AppSettings.key(StringDecoder.decode("", ""), "image_id"))
                || k.endsWith(AppSettings.key(StringDecoder.decode("", ""), "image_id_list"))
                || k.endsWith(AppSettings.key(StringDecoder.decode("", ""), "image_url_list"))
                || k.endsWith(AppSettings.key(StringDecoder.decode("", ""), "images"));
    }

    private static boolean collectImageOrId(ArrayList<String> result, String v) {
        if (FileUtils.isRemoteUrl(v)) {
            result.add(v);
        } else {
            String imageKey = buildImageKey(v);
            if (imageKey != null) {
                result.add(imageKey);
            }
        }
        // Returns true for every value, whether or not anything was added; values that are neither
        // remote URLs nor buildable keys are dropped.
        return true;
    }
}
