/*
 * Wraps an optional BillingUtm in an immutable PremiumEvent; the event's constructor is
 * package-private, so code outside this package creates events through create.
 */
package com.ai.photoart.fx.billing.beans;

import androidx.annotation.Nullable;

/**
 * Builds the event posted on the bus when a paywall sees that the user has become premium.
 */
public class BillingEventFactory {

    public static PremiumEvent create(@Nullable BillingUtm billingUtm) {
        return new PremiumEvent(billingUtm);
    }

    public static class PremiumEvent {
        /**
         * May be null; create passes it through unchanged.
         */
        @Nullable
        private final BillingUtm billingUtm;

        PremiumEvent(@Nullable BillingUtm billingUtm) {
            this.billingUtm = billingUtm;
        }

        @Nullable
        public BillingUtm getBillingUtm() {
            return billingUtm;
        }
    }
}
