/*
 * Immutable holder of a crop ratio code with icon and name resource ids.
 */
package com.velritia.collage.model;

/**
 * A crop ratio choice: 0 free, 1 1:1, 2 3:4, 3 2:3, 4 16:9, 5 4:3, 6 3:2, 7 9:16.
 */
public class CropRatioInfo {

    private final int ratioType;
    private final int iconRes;
    private final int nameRes;

    /**
     * Values are fixed here; the class has no setters.
     */
    public CropRatioInfo(int ratioType, int iconRes, int nameRes) {
        this.ratioType = ratioType;
        this.iconRes = iconRes;
        this.nameRes = nameRes;
    }

    public int getRatioType() {
        return ratioType;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getNameRes() {
        return nameRes;
    }
}
