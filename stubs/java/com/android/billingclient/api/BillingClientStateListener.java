/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing 5 and later, which no registry
 * serves): the library's class of this name, with only the members the app calls.
 */
package com.android.billingclient.api;

/** Told when a connection started by BillingClient.startConnection is set up. */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
}
