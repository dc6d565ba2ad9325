/*
 * Turns filter config JSON into FilterGroupInfo objects, with the original item first in each
 * group. Icon and zip addresses without a scheme are prefixed through RetrofitProvider. Lookup
 * programs are attached only when a folder is given, so groups parsed before download have filters
 * without programs. FilterManager and FilterDownloader call parseGroup again with the unpacked
 * folder.
 */
package com.velritia.collage.filter;

import android.text.TextUtils;

import com.ai.photoart.fx.network.RetrofitProvider;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads filter groups from a filter config:
 * {"groups":[{"id","name","icon","zip","vip","glitch","filters":[{"id","name","icon","lut","level"}]}]}.
 * Each group gets the "original" item first.
 */
public class FilterJsonParser {

    private FilterJsonParser() {
    }

    public static ArrayList<FilterGroupInfo> parseGroupInfos(JSONObject config) {
        // With no "groups" array the result is null rather than an empty list.
        JSONArray groups = config.optJSONArray("groups");
        if (groups == null) {
            return null;
        }
        ArrayList<FilterGroupInfo> result = new ArrayList<>();
        for (int i = 0; i < groups.length(); i++) {
            JSONObject item = groups.optJSONObject(i);
            // Entries that are not JSON objects are skipped.
            if (item != null) {
                result.add(parseGroup(item, null));
            }
        }
        return result;
    }

    /**
     * An address in a material config: one without a scheme names a file on the app's backend.
     */
    public static String url(String value) {
        // Empty values and values that already contain a scheme are returned unchanged.
        return TextUtils.isEmpty(value) || value.contains("://") ? value : RetrofitProvider.applyServerSetting("") + value;
    }

    /**
     * @param dir the folder the group's lookup images were unpacked to, or null before download
     */
    public static FilterGroupInfo parseGroup(JSONObject item, String dir) {
        FilterGroupInfo group = new FilterGroupInfo();
        group.config = item;
        group.groupId = item.optInt("id");
        group.groupName = item.optString("name");
        group.groupIcon = url(item.optString("icon"));
        group.zipUrl = url(item.optString("zip"));
        group.vip = item.optBoolean("vip");
        group.glitch = item.optBoolean("glitch");
        // Added before the config's filters, so the original item is always at index zero.
        group.items.add(FilterInfo.originInfo(group.groupId, group.groupName));
        JSONArray filters = item.optJSONArray("filters");
        for (int j = 0; filters != null && j < filters.length(); j++) {
            JSONObject f = filters.optJSONObject(j);
            if (f == null) {
                continue;
            }
            FilterInfo info = new FilterInfo();
            // Missing ids follow the array position. Example: group 5, third entry (j = 2) gets
            // 503. Skipped entries still use up a position.
            info.resId = f.optInt("id", group.groupId * 100 + j + 1);
            info.groupId = group.groupId;
            info.groupName = group.groupName;
            info.name = f.optString("name");
            info.icon = url(f.optString("icon"));
            // Strength defaults to 1 when "level" is missing.
            info.filterLevel = (float) f.optDouble("level", 1.0);
            info.glitch = group.glitch;
            String lut = f.optString("lut");
            // Without a folder or a lut name the filter keeps a null program, and rendering leaves
            // the picture unchanged.
            if (dir != null && !TextUtils.isEmpty(lut)) {
                info.program = FilterProgram.lut(dir + "/" + lut);
            }
            group.items.add(info);
        }
        return group;
    }
}
