/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing 5 and later, which no registry
 * serves): the library's class of this name, with only the members the app calls.
 */
package com.android.billingclient.api;

import unnamed.Product;

/**
 * Parameters of BillingClient.queryPurchasesAsync: the product type (BillingClient.ProductType).
 * The library's own parameters and builder, which the app bundles as unnamed.Product, hold and
 * check it.
 */
public final class QueryPurchasesParams {
    private final Product params;

    private QueryPurchasesParams(Product params) {
        this.params = params;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    String getProductType() {
        return params.getProductType();
    }

    public static final class Builder {
        private final Product.Builder builder = Product.newBuilder();

        private Builder() {
        }

        public Builder setProductType(String productType) {
            builder.setProductType(productType);
            return this;
        }

        public QueryPurchasesParams build() {
            return new QueryPurchasesParams(builder.build());
        }
    }
}
