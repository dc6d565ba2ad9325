/*
 * Describes a feature's gate as a VIP flag and a credit price. Instances come only from the obtain
 * methods, since the constructor is private. The style, tool and video variants hand the pricing
 * to StyleBusinessHelper. checkLimit then compares the gate with the user's VIP type and current
 * credit balance from UserManager, testing VIP before credits.
 */
package com.ai.photoart.fx.beans;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai.photoart.fx.ui.photo.basic.StyleBusinessHelper;
import com.ai.photoart.fx.users.UserManager;

/**
 * What a feature asks of the user before it runs: a VIP subscription and/or a number of credits.
 * A credit count of -1 means the price is not known yet.
 */
public class LimitCondition {
    /** The user may go on. */
    public static final int PASS = 0;
    /** The feature needs VIP and the user has none. */
    public static final int NEED_VIP = 1;
    /** The feature costs more credits than the user has. */
    public static final int NEED_CREDIT = 2;

    private final boolean needVip;
    private final int creditNum;

    private LimitCondition(boolean needVip, int creditNum) {
        this.needVip = needVip;
        this.creditNum = creditNum;
    }

    @NonNull
    public static LimitCondition obtain(boolean needVip, int creditNum) {
        return new LimitCondition(needVip, creditNum);
    }

    /** The limit of a style: its business's limit when that has one, else the style's own. */
    @NonNull
    public static LimitCondition obtainStyle(@Nullable PhotoStyle photoStyle) {
        return StyleBusinessHelper.getStyleLimitCondition(photoStyle);
    }

    /** The limit of a tool business. */
    @NonNull
    public static LimitCondition obtainTool(@Nullable String businessType) {
        return StyleBusinessHelper.getLimitCondition(businessType);
    }

    /** The limit of a video face swap, priced by the video's length. */
    @NonNull
    public static LimitCondition obtainVideoSwap(long durationMs) {
        return StyleBusinessHelper.getCreditCostForDuration(durationMs);
    }

    public boolean isNeedVip() {
        return needVip;
    }

    /**
     * A price of 0, or the -1 placeholder, counts as no credit need, so checkLimit never blocks on
     * credits in those cases.
     */
    public boolean isNeedCredit() {
        return creditNum > 0;
    }

    public int getCreditNum() {
        return creditNum;
    }

    /**
     * @param vipType the user's VIP type, 0 for none
     * @return {@link #PASS}, {@link #NEED_VIP} or {@link #NEED_CREDIT}
     */
    public int checkLimit(int vipType) {
        if (needVip && vipType == 0) {
            return NEED_VIP;
        }
        // Reads the live balance on each call. For a price of 3, a balance of 2 gives NEED_CREDIT
        // and a balance of 3 passes. A VIP user still pays credits here, since VIP only clears the
        // first check.
        if (isNeedCredit() && UserManager.getInstance().getCreditNum() < creditNum) {
            return NEED_CREDIT;
        }
        return PASS;
    }
}
