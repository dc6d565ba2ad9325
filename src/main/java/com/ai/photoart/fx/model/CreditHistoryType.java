/*
 * Maps the server's credit history type to a constant, ignoring case.
 */
package com.ai.photoart.fx.model;

import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * Kinds of credit history entries; the server's type is the lower-case constant name.
 */
public enum CreditHistoryType {
    ORDER_SUCCESS,
    ORDER_FAILED,
    CREDIT_PURCHASED,
    CREDIT_REFUNDED,
    PREMIUM_BENEFITS,
    SUB_REFUNDED,
    OFFICIAL_REWARD,
    MIGRATE_BENEFITS,
    OFFICIAL_GIFT,
    UNKNOWN;

    public static CreditHistoryType fromType(@Nullable String type) {
        if (type != null) {
            for (CreditHistoryType value : values()) {
                // Both sides are lowered with Locale.US so the device locale cannot change
                // letters. "Order_Success" matches ORDER_SUCCESS, while null or unmatched text
                // gives UNKNOWN.
                if (value.name().toLowerCase(Locale.US).equals(type.toLowerCase(Locale.US))) {
                    return value;
                }
            }
        }
        return UNKNOWN;
    }
}
