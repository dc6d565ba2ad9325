/*
 * Immutable row item pairing a share type with string and drawable resource ids, all set once in
 * the constructor.
 */
package com.ai.photoart.fx.beans;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

/**
 * A share target in a share row: its type, label and icon.
 */
public class ShareItemModel {
    /**
     * ShareType has source retention only, so it guides lint and the reader, but any int is
     * accepted at runtime.
     */
    @ShareType
    private final int type;
    @StringRes
    private final int titleRes;
    @DrawableRes
    private final int iconRes;

    public ShareItemModel(@ShareType int type, @StringRes int titleRes, @DrawableRes int iconRes) {
        this.type = type;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }

    @ShareType
    public int getType() {
        return type;
    }

    @StringRes
    public int getTitleRes() {
        return titleRes;
    }

    @DrawableRes
    public int getIconRes() {
        return iconRes;
    }
}
