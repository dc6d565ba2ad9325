/*
 * Turns pattern config JSON into PatternGroupInfo objects and skips array entries that are not
 * objects. parse widens the list to the generic group type that HomeGroupInfoFragment expects.
 * parseGroups walks the groups array, and parseGroup builds each group with its items. Any
 * exception during the walk stops it and returns the groups read up to that point.
 */
package com.velritia.collage.ui.lib;

import android.graphics.Color;
import android.text.TextUtils;

import com.velritia.collage.filter.FilterJsonParser;
import com.velritia.collage.model.BaseResInfo;
import com.velritia.collage.model.GroupBaseInfo;
import com.velritia.collage.model.PatternGroupInfo;
import com.velritia.collage.model.PatternInfo;
import com.velritia.collage.model.ResourceType;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads pattern groups from a pattern config:
 * {"groups":[{"id","name","preview","zip","vip","tiled","items":[{"id","image","color"}]}]}.
 * An item with a color is a solid color; any other item is an image of the group's zip.
 */
public class PatternGroupParser {

    private PatternGroupParser() {
    }

    public static List<GroupBaseInfo<? extends BaseResInfo>> parse(String configJson) {
        List<GroupBaseInfo<? extends BaseResInfo>> result = new ArrayList<>();
        // Copied one by one because a List<PatternGroupInfo> is not a list of the wildcard group
        // type.
        for (PatternGroupInfo group : parseGroups(configJson)) {
            result.add(group);
        }
        return result;
    }

    public static List<PatternGroupInfo> parseGroups(String configJson) {
        List<PatternGroupInfo> result = new ArrayList<>();
        // An empty or null config gives an empty list, which makes HomeGroupInfoFragment keep its
        // bundled groups.
        if (TextUtils.isEmpty(configJson)) {
            return result;
        }
        try {
            // A missing groups array gives an empty list rather than an error.
            JSONArray groups = new JSONObject(configJson).optJSONArray("groups");
            for (int i = 0; groups != null && i < groups.length(); i++) {
                JSONObject item = groups.optJSONObject(i);
                if (item != null) {
                    result.add(parseGroup(item));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static PatternGroupInfo parseGroup(JSONObject item) {
        PatternGroupInfo group = new PatternGroupInfo(item.optInt("id"), item.optString("name"));
        // The preview goes through FilterJsonParser.url and also serves as the group icon.
        group.previewUrl = FilterJsonParser.url(item.optString("preview"));
        group.groupIcon = group.previewUrl;
        group.zipUrl = item.optString("zip");
        // Both VIP fields get the same value.
        group.isVip = item.optBoolean("vip");
        group.vip = group.isVip;
        boolean tiled = item.optBoolean("tiled");
        JSONArray items = item.optJSONArray("items");
        for (int j = 0; items != null && j < items.length(); j++) {
            JSONObject p = items.optJSONObject(j);
            if (p == null) {
                continue;
            }
            // An item without an id gets one derived from the group's resId; for example, resId 7
            // at index 3 gives 7003. j also counts skipped entries, so indexes follow the JSON
            // array.
            PatternInfo info = new PatternInfo(p.optInt("id", group.resId * 1000 + j), PatternInfo.TYPE_IMAGE, group.name);
            String color = p.optString("color");
            if (!TextUtils.isEmpty(color)) {
                info.type = PatternInfo.TYPE_COLOR;
                // Color.parseColor throws on a color string it cannot read. In parseGroups that
                // ends the walk, dropping this group and every later one.
                info.bgColor = Color.parseColor(color);
            } else {
                info.imageURL = FilterJsonParser.url(p.optString("image"));
                info.resType = ResourceType.NETWORK;
                // Only image items take the group's tiled flag.
                info.tiled = tiled;
            }
            group.items.add(info);
        }
        return group;
    }
}
