/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing 5 and later, which no registry
 * serves): the library's class of this name, with only the members the app calls.
 */
package com.android.billingclient.api;

import unnamed.PendingPurchasesBuilder;

/**
 * Which pending purchases the client accepts (BillingClient.Builder.enablePendingPurchases). Every
 * builder enables one-time products (or fails), and the stand-in store reads nothing more of it.
 */
public final class PendingPurchasesParams {
    /** What the library's own builder calls: one-time products, prepaid plans, and a marker (null). */
    public PendingPurchasesParams(boolean oneTimeProducts, boolean prepaidPlans, Object marker) {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /** The library's own builder, which the app bundles as unnamed.PendingPurchasesBuilder, does the work. */
    public static final class Builder {
        private final PendingPurchasesBuilder builder = new PendingPurchasesBuilder(null);

        private Builder() {
        }

        public Builder enableOneTimeProducts() {
            builder.enablePendingPurchases();
            return this;
        }

        public PendingPurchasesParams build() {
            return builder.build();
        }
    }
}
