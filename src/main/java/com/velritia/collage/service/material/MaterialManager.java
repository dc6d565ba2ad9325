/*
 * Holds the pattern groups, keyed by group id in config order, and answers whether a group or item
 * can be used from local files. init reads the remote config string, falls back to the bundled
 * asset, parses the groups and points each item at any file already in its group folder. Lookups
 * return nothing until init has run. The downloader fills the same folders and calls
 * attachLocalFiles on the held group when a download ends. The public lookups synchronize on the
 * instance.
 */
package com.velritia.collage.service.material;

import android.content.Context;
import android.text.TextUtils;

import com.ai.photoart.fx.App;
import com.ai.photoart.fx.repository.RemoteConfigManager;
import com.velritia.collage.model.PatternGroupInfo;
import com.velritia.collage.model.PatternInfo;
import com.velritia.collage.ui.lib.PatternGroupParser;
import com.velritia.collage.util.io.LocalFileStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The pattern groups of the pattern config ("home_pattern_config" in the remote config, else the one bundled) and
 * which of them are downloaded (files/patterns/&lt;groupId&gt;/, one file per item id).
 * A downloaded group counts as unlocked.
 */
public class MaterialManager {

    public static final String CONFIG_KEY = "home_pattern_config";

    private static MaterialManager instance;

    /**
     * Insertion order is parse order, so getGroupList lists groups as the config does; a repeated
     * id replaces the earlier group but keeps its position.
     */
    private final Map<Integer, PatternGroupInfo> groups = new LinkedHashMap<>();

    public static synchronized MaterialManager getInstance() {
        if (instance == null) {
            instance = new MaterialManager();
        }
        return instance;
    }

    public synchronized void init() {
        // Cleared first so a second init drops groups that the new config no longer has.
        groups.clear();
        String config = RemoteConfigManager.getInstance().getStringOrEmpty(CONFIG_KEY);
        if (TextUtils.isEmpty(config)) {
            // no remote config: the groups bundled with the app, as the library's Backgrounds page lists them
            config = LocalFileStorage.readAssetText(App.context(), "config/json_home_pattern_config.json");
        }
        for (PatternGroupInfo group : PatternGroupParser.parseGroups(config)) {
            attachLocalFiles(group);
            groups.put(group.resId, group);
        }
    }

    /**
     * Gives files/patterns/<groupId> under the app's files dir; the downloader uses the same
     * method, so both name the same folder.
     */
    static File groupDir(Context context, int groupId) {
        return new File(new File(context.getFilesDir(), "patterns"), String.valueOf(groupId));
    }

    /**
     * Points the items of a group at the files a former download left.
     */
    void attachLocalFiles(PatternGroupInfo group) {
        File dir = groupDir(App.context(), group.resId);
        for (PatternInfo info : group.getBgInfos()) {
            File file = new File(dir, String.valueOf(info.resId));
            // Only existing regular files are attached, and an item with no file keeps whatever
            // path it already had.
            if (file.isFile()) {
                info.imageFilePath = file.getAbsolutePath();
            }
        }
    }

    /**
     * The list is a copy, but the group objects are the held ones, so changes to their items are
     * seen by the manager.
     */
    public synchronized List<PatternGroupInfo> getGroupList() {
        return new ArrayList<>(groups.values());
    }

    public List<PatternGroupInfo> getGroups() {
        return getGroupList();
    }

    /**
     * The group with the given id while its files are here (the library sends such a group straight to the editor).
     */
    public synchronized PatternGroupInfo getPatternGroup(int groupId) {
        // Gives null both for an unknown id and for a known group that still has any item missing.
        return isUnlocked(groupId) ? groups.get(groupId) : null;
    }

    public synchronized boolean isUnlocked(int groupId) {
        PatternGroupInfo group = groups.get(groupId);
        // A group with no items counts as locked rather than trivially unlocked.
        if (group == null || group.getBgInfos().isEmpty()) {
            return false;
        }
        // Every item must pass isDownloaded; LOCAL items pass without a file.
        for (PatternInfo info : group.getBgInfos()) {
            if (!info.isDownloaded()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The pattern with the given id when it can be used now (built in or downloaded), else null.
     */
    public synchronized PatternInfo getPattern(int resId) {
        // Walks groups in config order and stops at the first item with this id, even when that
        // item is not usable.
        for (PatternGroupInfo group : groups.values()) {
            for (PatternInfo info : group.getBgInfos()) {
                if (info.resId == resId) {
                    // Only colors and items with a non-empty imageFilePath are returned; every
                    // other type gives null without a local file, built-in ones included.
                    return info.isColor() || !TextUtils.isEmpty(info.imageFilePath) ? info : null;
                }
            }
        }
        return null;
    }

    public PatternInfo findLocalResource(int resId) {
        return getPattern(resId);
    }
}
