/*
 * Describes one selectable pattern as a type code plus the fields that type uses: bgColor for
 * colors and the transparent item, gradientColors for gradients, and imageURL, imageFilePath and
 * tiled for images. Static factories build the built-in items and the empty tail of a group.
 * isDownloaded is what MaterialManager and MaterialDownloader read to decide whether an image is
 * usable. MaterialDownloader and MaterialManager.attachLocalFiles make an item count as downloaded
 * by filling in imageFilePath.
 */
package com.velritia.collage.model;

import android.text.TextUtils;

/**
 * One pattern: a solid color, a gradient, a mosaic kind, or an image (tiled or not) of a
 * downloadable pattern group. The last item of each group in the lists is an empty tail item.
 */
public class PatternInfo extends BaseResInfo {

    /**
     * Values stored in type; each isX method below tests exactly one of them.
     */
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_COLOR = 1;
    public static final int TYPE_GRADIENT = 2;
    public static final int TYPE_MOSAIC = 3;
    public static final int TYPE_MOSAIC_EMOJI = 4;
    public static final int TYPE_MOSAIC_BRUSH = 5;
    public static final int TYPE_TRANSPARENT = 6;
    public static final int TYPE_EMPTY = 7;

    /** Ids of the built-in items; downloaded items carry the server's ids. */
    public static final int ID_MOSAIC = -100;
    public static final int ID_TRANSPARENT = -101;

    /**
     * Image is the default, so an item made with the no-argument constructor is an image until
     * type is set.
     */
    public int type = TYPE_IMAGE;
    public int bgColor;
    public int[] gradientColors;
    /** Image URL, or the asset path of a built-in image. */
    public String imageURL;
    /** Local file of a downloaded image. */
    public String imageFilePath;
    /**
     * Read only together with TYPE_IMAGE: isTiledImage is true only when both hold.
     */
    public boolean tiled;

    public PatternInfo() {
    }

    public PatternInfo(int resId, int type, String groupName) {
        this.resId = resId;
        this.type = type;
        this.groupName = groupName;
    }

    public static PatternInfo colorInfo(int resId, int color, String groupName) {
        PatternInfo info = new PatternInfo(resId, TYPE_COLOR, groupName);
        info.bgColor = color;
        return info;
    }

    /**
     * The tail item takes the group's own id as its resId instead of an item id, and TYPE_EMPTY is
     * what lets isEmpty tell it apart from real items.
     */
    public static PatternInfo lastEmptyInfo(int groupResId, String groupName) {
        return new PatternInfo(groupResId, TYPE_EMPTY, groupName);
    }

    public static PatternInfo mosaicInfo() {
        return new PatternInfo(ID_MOSAIC, TYPE_MOSAIC, null);
    }

    public static PatternInfo transInfo() {
        PatternInfo info = new PatternInfo(ID_TRANSPARENT, TYPE_TRANSPARENT, null);
        info.bgColor = 0;
        return info;
    }

    public boolean isColor() {
        return type == TYPE_COLOR;
    }

    public boolean isGradient() {
        return type == TYPE_GRADIENT;
    }

    public boolean isMosaic() {
        return type == TYPE_MOSAIC;
    }

    public boolean isMosaicEmoji() {
        return type == TYPE_MOSAIC_EMOJI;
    }

    public boolean isMosaicBrush() {
        return type == TYPE_MOSAIC_BRUSH;
    }

    public boolean isTransparent() {
        return type == TYPE_TRANSPARENT;
    }

    public boolean isEmpty() {
        return type == TYPE_EMPTY;
    }

    public boolean isTiledImage() {
        return type == TYPE_IMAGE && tiled;
    }

    /**
     * LOCAL items always count as downloaded, and a NETWORK item counts only once imageFilePath is
     * non-empty. Example: a server item whose imageFilePath is still null gives false until
     * attachLocalFiles or the downloader sets the path.
     */
    public boolean isDownloaded() {
        return resType != ResourceType.NETWORK || !TextUtils.isEmpty(imageFilePath);
    }

    public int getBgColor() {
        return bgColor;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getImageFilePath() {
        return imageFilePath;
    }
}
