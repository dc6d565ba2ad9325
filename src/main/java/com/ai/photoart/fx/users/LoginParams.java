/*
 * Immutable holder for three strings that are fixed at construction. The no-argument constructor
 * leaves all three fields null.
 */
package com.ai.photoart.fx.users;

/**
 * Subscription found by billing at start, posted on the event bus for the login: order id, purchase
 * token and product id; all empty when there is none.
 */
public class LoginParams {
    public final String packageName;
    public final String purchaseToken;
    public final String productId;

    public LoginParams() {
        this(null, null, null);
    }

    public LoginParams(String packageName, String purchaseToken, String productId) {
        this.packageName = packageName;
        this.purchaseToken = purchaseToken;
        this.productId = productId;
    }
}
