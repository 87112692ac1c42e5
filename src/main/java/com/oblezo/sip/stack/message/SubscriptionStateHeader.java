/*
 * Subscription-State header whose value is one state token with parameters, parsed and written by
 * TokenHeader.
 */
package com.oblezo.sip.stack.message;

/** The Subscription-State header, one value each. */
public class SubscriptionStateHeader extends TokenHeader {

    public SubscriptionStateHeader() {
        super("Subscription-State", null);
    }

    public SubscriptionStateHeader(String state) {
        super("Subscription-State", state);
    }
}
