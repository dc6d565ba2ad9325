/*
 * Lets Room store a LinkedHashMap of strings as one JSON text column through Gson and read it back
 * with the insertion order kept.
 */
package com.ai.photoart.fx.db;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;

public class StringMapConverter {

    @TypeConverter
    public static LinkedHashMap<String, String> toMap(String json) {
        Gson gson = new Gson();
        // A TypeToken is needed because the map's generic types are erased at runtime; it makes
        // Gson build a LinkedHashMap of strings. A null column value gives a null map.
        Type type = new TypeToken<LinkedHashMap<String, String>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    @TypeConverter
    public static String toJson(LinkedHashMap<String, String> stringMap) {
        Gson gson = new Gson();
        return gson.toJson(stringMap);
    }

}
