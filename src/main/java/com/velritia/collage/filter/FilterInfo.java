/*
 * Single filter entry of a group, holding its icon, starting strength and the program that renders
 * it. originInfo builds the first, unchanged entry of every group.
 */
package com.velritia.collage.filter;

import com.velritia.collage.model.BaseResInfo;

/**
 * One filter of a filter group. The first item of every group is the "original" item.
 */
public class FilterInfo extends BaseResInfo {

    public int groupId;
    public String icon;
    /** Strength the filter starts with, 0..1. */
    public float filterLevel = 1f;
    public boolean origin;
    public boolean glitch;
    public FilterProgram program;

    /**
     * The original item has no program, so FilterRenderer.render hands the source picture back as
     * it is; its resId stays zero.
     */
    public static FilterInfo originInfo(int groupId, String groupName) {
        FilterInfo info = new FilterInfo();
        info.groupId = groupId;
        info.groupName = groupName;
        info.origin = true;
        info.name = "Original";
        return info;
    }

    public boolean isOrigin() {
        return origin;
    }

    public String getIcon() {
        return icon;
    }

    public float getFilterLevel() {
        return filterLevel;
    }

    public int getGroupId() {
        return groupId;
    }

    public FilterProgram getCommonFilterInfo() {
        return program;
    }

    /**
     * The glitch program of a glitch filter; the level sets how far the channels are pulled apart.
     */
    public FilterProgram getGlitchProgram(float level) {
        // Glitch filters get a new glitch program on every call; other filters return their matrix
        // or lookup program, which may be null.
        return glitch ? FilterProgram.glitch() : program;
    }
}
