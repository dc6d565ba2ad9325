/*
 * Immutable description of one toolbox card, pairing a business type string with Android resource
 * ids for its title text, cover drawable and badge drawable; the StringRes and DrawableRes marks
 * let lint check that matching kinds of resource id are passed.
 */
package com.ai.photoart.fx.beans;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

/**
 * A tool card in the toolbox: the tool (business type), its title, cover and badge.
 */
public class PhotoToolRecommend {
    private final String businessType;
    @StringRes
    private final int titleRes;
    @DrawableRes
    private final int coverRes;
    @DrawableRes
    private final int badgeRes;

    /**
     * All four values are fixed here, and the class offers no setters.
     */
    public PhotoToolRecommend(String businessType, @StringRes int titleRes, @DrawableRes int coverRes,
                              @DrawableRes int badgeRes) {
        this.businessType = businessType;
        this.titleRes = titleRes;
        this.coverRes = coverRes;
        this.badgeRes = badgeRes;
    }

    public String getBusinessType() {
        return businessType;
    }

    @StringRes
    public int getTitleRes() {
        return titleRes;
    }

    @DrawableRes
    public int getCoverRes() {
        return coverRes;
    }

    @DrawableRes
    public int getBadgeRes() {
        return badgeRes;
    }
}
