/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing 5 and later, which no registry
 * serves): the library's class of this name, with only the members the app calls.
 */
package com.android.billingclient.api;

/**
 * A product the store offers, as queryProductDetailsAsync reports it. The stand-in's store offers
 * none, so it makes no ProductDetails.
 */
public final class ProductDetails {
    private final String productId;
    private final String description;
    private final OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;

    ProductDetails(String productId, String description, OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails) {
        this.productId = productId;
        this.description = description;
        this.oneTimePurchaseOfferDetails = oneTimePurchaseOfferDetails;
    }

    public String getProductId() {
        return productId;
    }

    public String getDescription() {
        return description;
    }

    /** The price of a one-time product ("inapp"). */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimePurchaseOfferDetails;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final String formattedPrice;
        private final long priceAmountMicros;

        OneTimePurchaseOfferDetails(String formattedPrice, long priceAmountMicros) {
            this.formattedPrice = formattedPrice;
            this.priceAmountMicros = priceAmountMicros;
        }

        /** The price with its currency sign, as shown to the user. */
        public String getFormattedPrice() {
            return formattedPrice;
        }

        /** The price in millionths of the currency unit. */
        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }
    }
}
