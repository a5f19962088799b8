/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing 5 and later, which no registry
 * serves): the library's class of this name, with only the members the app calls.
 */
package com.android.billingclient.api;

/** Answer of BillingClient.consumeAsync, with the token of the purchase it was asked to consume. */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
