/*
 * Background pattern group that mirrors its id and name into resId and name beside the inherited
 * groupId and groupName. colorInfo builds the built-in solid colour group from a fixed colour
 * list. groupType is set to the background type.
 */
package com.velritia.collage.model;

import android.graphics.Color;

import java.util.ArrayList;

/**
 * A group of patterns. resId is the group id (same as groupId); name is the group name.
 */
public class PatternGroupInfo extends GroupBaseInfo<PatternInfo> {

    public static final int ID_COLOR_GROUP = -1;
    public static final int ID_MOSAIC_GROUP = -2;

    private static final int[] COLORS = {
            Color.WHITE, Color.BLACK, 0xFFFF5252, 0xFFFF9800, 0xFFFFEB3B, 0xFF8BC34A,
            0xFF4CAF50, 0xFF00BCD4, 0xFF2196F3, 0xFF3F51B5, 0xFF9C27B0, 0xFFE91E63,
            0xFF795548, 0xFF9E9E9E
    };

    /**
     * Set alongside groupId by the two-argument constructor; the no-argument constructor leaves
     * both at their defaults.
     */
    public int resId;
    public String name;
    /**
     * Separate from the inherited vip, which this class's isVip ignores.
     */
    public boolean isVip;
    public String previewUrl;
    public String zipUrl;
    public boolean isDownloading;

    public PatternGroupInfo() {
        groupType = 2;
    }

    public PatternGroupInfo(int resId, String name) {
        this();
        this.resId = resId;
        this.groupId = resId;
        this.name = name;
        this.groupName = name;
    }

    /**
     * The built-in group of solid colors.
     */
    public static PatternGroupInfo colorInfo() {
        PatternGroupInfo group = new PatternGroupInfo(ID_COLOR_GROUP, "Color");
        for (int i = 0; i < COLORS.length; i++) {
            // Colour ids count down from -1000: white gets -1000, black -1001, and the last of the
            // 14 colours -1013.
            group.items.add(PatternInfo.colorInfo(ID_COLOR_GROUP * 1000 - i, COLORS[i], group.name));
        }
        return group;
    }

    @Override
    public boolean isVip() {
        // Reads this class's own flag, so a vip value set on the base field has no effect here.
        return isVip;
    }

    public String getName() {
        return name;
    }

    public ArrayList<PatternInfo> getBgInfos() {
        // Returns the live item list, not a copy.
        return items;
    }
}
