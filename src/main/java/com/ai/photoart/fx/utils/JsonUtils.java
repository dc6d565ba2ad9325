/*
 * Walks a Gson element tree depth-first and passes string values found under chosen keys to a
 * callback that can stop the walk. collectValues keeps every match and findFirstValue keeps the
 * first. gson() hands out one shared default Gson instance.
 */
package com.ai.photoart.fx.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai.photoart.fx.StringDecoder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

public class JsonUtils {
    private static final String DEFAULT_VALUE = StringDecoder.decode("", "");

    /**
     * 从 JsonElement 树递归收集所有 key 在 targetKeys 中的字符串值
     * 支持嵌套对象、数组
     *
     * @param element    任意层级的 JsonElement
     * @param targetKeys 希望收集值的 key 集合
     * @return 所有匹配 key 的字符串值列表（按遍历顺序）
     */
    @NonNull
    public static List<String> collectValues(
            @NonNull JsonElement element,
            @NonNull String... targetKeys) {

        List<String> results = new ArrayList<>();

        // results.add always returns true, so the walk never stops early. For
        // {"a":"x","b":{"a":["y",1,"z"]}} and key "a" the result is [x, y, z]: non-string
        // primitives are skipped and order follows entry order.
        traverse(element, s -> Arrays.asList(targetKeys).contains(s), s -> results.add(s));

        return results;
    }

    @Nullable
    public static String findFirstValue(
            @NonNull JsonElement element,
            @NonNull String... targetKeys) {
        AtomicReference<String> result = new AtomicReference<>(null);

        // Returning false halts traverse at the first match. The result stays null when nothing
        // matches or when no keys are passed.
        traverse(element, s -> Arrays.asList(targetKeys).contains(s), s -> {
            result.set(s);
            return false;
        });

        return result.get();
    }

    /**
     * GsonHolder is initialised only on the first call, so the Gson is built lazily; JVM class
     * initialisation ensures it is built once, even when called from several threads.
     */
    @NonNull
    public static Gson gson() {
        return GsonHolder.gson;
    }

    /**
     * @param element          任意层级的 JsonElement
     * @param keyFilter        键过滤器，键在筛选范围内时才会处理其字符串值
     * @param stringValueParsr 字符串值解析器，返回值指示是否继续遍历
     * @return 是否完整遍历（解析器返回 false 时中止并返回 false）
     */
    public static boolean traverse(@NonNull JsonElement element,
                                   @NonNull Predicate<String> keyFilter,
                                   @NonNull Predicate<String> stringValueParsr) {
        if (element.isJsonObject()) {
            JsonObject obj = element.getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : obj.entrySet()) {
                String key = entry.getKey();
                JsonElement value = entry.getValue();

                if (value != null && keyFilter.test(key)) {
                    if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
                        if (!stringValueParsr.test(value.getAsString())) {
                            return false;
                        }
                    } else if (value.isJsonArray()) {
                        // 如果值是数组，处理其中每个字符串元素
                        JsonArray array = value.getAsJsonArray();
                        // Only strings lying directly in the matched array reach the parser.
                        // Strings in arrays nested inside it are never reported, because the
                        // recursive call only descends into objects and arrays.
                        for (JsonElement arrayElem : array) {
                            if (arrayElem.isJsonPrimitive() && arrayElem.getAsJsonPrimitive().isString()) {
                                if (!stringValueParsr.test(arrayElem.getAsString())) {
                                    return false;
                                }
                            }
                        }
                    }
                }

                // 继续递归子节点（对象或数组）
                if (value != null && (value.isJsonObject() || value.isJsonArray())) {
                    // A matched array is recursed into as well. That pass only looks for objects
                    // and arrays inside it, so its strings are not reported a second time.
                    if (!traverse(value, keyFilter, stringValueParsr)) {
                        return false;
                    }
                }
            }
        } else if (element.isJsonArray()) {
            // 如果是数组，递归所有元素
            JsonArray array = element.getAsJsonArray();
            // Primitives lying directly in an array are skipped, so a top-level array of plain
            // strings yields nothing.
            for (JsonElement item : array) {
                if (item != null && (item.isJsonObject() || item.isJsonArray())) {
                    if (!traverse(item, keyFilter, stringValueParsr)) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    private static class GsonHolder {
        private static final Gson gson = new GsonBuilder()
                .create();
    }
}
