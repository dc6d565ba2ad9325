package com.vellaria.ad.model;

/**
 * A user value group: users whose ad value falls in {@code range} ([low, high]) belong to {@code groupName}.
 */
public class PamUserGroupBean {
    private float[] range;
    private String groupName;

    public float[] getRange() {
        return range;
    }

    public String getGroupName() {
        return groupName;
    }
}
