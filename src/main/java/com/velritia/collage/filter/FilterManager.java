/*
 * Single registry of filter groups keyed by group id. The built-in matrix group comes first, then
 * the groups found on disk. The first getInstance reads every saved group.json synchronously, and
 * addDownloaded adds or replaces groups after a download. Access to the map is synchronized, and
 * readers get copies of the group list.
 */
package com.velritia.collage.filter;

import android.content.Context;

import com.ai.photoart.fx.App;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The filter groups the editor can use: the built-in one and those downloaded into
 * files/filters/&lt;groupId&gt;/ (each with the group's config as group.json and its lookup images).
 */
public class FilterManager {

    public static final int BASIC_GROUP_ID = 1;
    static final String GROUP_FILE = "group.json";

    private static FilterManager instance;

    /**
     * Insertion-ordered, so the basic group stays first and others follow the order in which they
     * were added.
     */
    private final Map<Integer, FilterGroupInfo> groups = new LinkedHashMap<>();

    public static synchronized FilterManager getInstance() {
        if (instance == null) {
            instance = new FilterManager(App.context());
        }
        return instance;
    }

    /**
     * Runs once, on the first getInstance call.
     */
    private FilterManager(Context context) {
        FilterGroupInfo basic = basicGroup();
        groups.put(basic.groupId, basic);
        // Loose files such as leftover zips have no group.json inside them and are passed over;
        // listFiles gives no fixed order.
        File[] dirs = rootDir(context).listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                File config = new File(dir, GROUP_FILE);
                try {
                    if (config.isFile()) {
                        String text = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
                        FilterGroupInfo group = FilterJsonParser.parseGroup(new JSONObject(text), dir.getAbsolutePath());
                        // A saved group with an id already present replaces the earlier entry.
                        groups.put(group.groupId, group);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    static File rootDir(Context context) {
        return new File(context.getFilesDir(), "filters");
    }

    /**
     * The built-in group: color matrices, no download needed.
     */
    private static FilterGroupInfo basicGroup() {
        FilterGroupInfo group = new FilterGroupInfo();
        group.groupId = BASIC_GROUP_ID;
        group.groupName = "Basic";
        group.items.add(FilterInfo.originInfo(group.groupId, group.groupName));
        // The three colour rows are equal, so every channel gets the same weighted sum and the
        // picture turns grey.
        addMatrix(group, "Mono", new float[]{
                0.299f, 0.587f, 0.114f, 0, 0,
                0.299f, 0.587f, 0.114f, 0, 0,
                0.299f, 0.587f, 0.114f, 0, 0,
                0, 0, 0, 1, 0});
        addMatrix(group, "Sepia", new float[]{
                0.393f, 0.769f, 0.189f, 0, 0,
                0.349f, 0.686f, 0.168f, 0, 0,
                0.272f, 0.534f, 0.131f, 0, 0,
                0, 0, 0, 1, 0});
        addMatrix(group, "Vivid", new float[]{
                1.6f, -0.3f, -0.3f, 0, 0,
                -0.3f, 1.6f, -0.3f, 0, 0,
                -0.3f, -0.3f, 1.6f, 0, 0,
                0, 0, 0, 1, 0});
        // The fifth column is an offset added to the channel in 0 to 255 units: red is raised and
        // blue lowered.
        addMatrix(group, "Warm", new float[]{
                1.1f, 0, 0, 0, 15,
                0, 1.0f, 0, 0, 5,
                0, 0, 0.85f, 0, -10,
                0, 0, 0, 1, 0});
        addMatrix(group, "Cool", new float[]{
                0.85f, 0, 0, 0, -10,
                0, 1.0f, 0, 0, 0,
                0, 0, 1.15f, 0, 15,
                0, 0, 0, 1, 0});
        // Each channel is scaled to 0.8 and raised by 30, so black becomes 30 and white becomes
        // 234.
        addMatrix(group, "Fade", new float[]{
                0.8f, 0, 0, 0, 30,
                0, 0.8f, 0, 0, 30,
                0, 0, 0.8f, 0, 30,
                0, 0, 0, 1, 0});
        return group;
    }

    private static void addMatrix(FilterGroupInfo group, String name, float[] matrix) {
        FilterInfo info = new FilterInfo();
        // The original item takes index zero, so in group 1 Mono gets 101, Sepia 102 and so on up
        // to Fade at 106.
        info.resId = group.groupId * 100 + group.items.size();
        info.groupId = group.groupId;
        info.groupName = group.groupName;
        info.name = name;
        info.program = FilterProgram.matrix(matrix);
        group.items.add(info);
    }

    /**
     * True for the basic group too, and for any group loaded from disk or added this session.
     */
    public synchronized boolean isDownloaded(int groupId) {
        return groups.containsKey(groupId);
    }

    public boolean isGroupDownloaded(int groupId) {
        return isDownloaded(groupId);
    }

    public synchronized FilterGroupInfo getGroupInfo(int groupId) {
        return groups.get(groupId);
    }

    public synchronized ArrayList<FilterGroupInfo> getGroupInfos() {
        // A copy, so callers can iterate or change it without holding the lock.
        return new ArrayList<>(groups.values());
    }

    /**
     * Keeps a group whose files were unpacked to dir and whose config is saved there.
     */
    synchronized FilterGroupInfo addDownloaded(JSONObject config, File dir) throws Exception {
        // The config is written first, so the group is rebuilt on the next launch; a write failure
        // throws before the group is registered.
        Files.write(new File(dir, GROUP_FILE).toPath(), config.toString().getBytes(StandardCharsets.UTF_8));
        FilterGroupInfo group = FilterJsonParser.parseGroup(config, dir.getAbsolutePath());
        groups.put(group.groupId, group);
        return group;
    }
}
