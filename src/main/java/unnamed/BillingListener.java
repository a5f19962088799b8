/*
 * Callback that receives the BillingResult of a Play Billing operation.
 */
package unnamed;

public interface BillingListener {

    void onBillingResult(com.android.billingclient.api.BillingResult result);

}
