/*
 * Holds one sticker as either an image path or a text string. textSticker builds the text kind
 * with its name set to the text, and isText tells the kinds apart by a non-null text.
 */
package com.velritia.collage.stickers.info;

import com.velritia.collage.model.BaseResInfo;

/**
 * One sticker: an image file, or a text sticker drawn from a character (emoji).
 */
public class StickerInfo extends BaseResInfo {

    public String imagePath;
    public String text;

    public StickerInfo() {
    }

    public static StickerInfo textSticker(int resId, String text, String groupName) {
        StickerInfo info = new StickerInfo();
        info.resId = resId;
        info.text = text;
        info.groupName = groupName;
        info.name = text;
        return info;
    }

    public boolean isText() {
        return text != null;
    }
}
