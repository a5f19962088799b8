/*
 * Pairs a billing-library BillingResult with a separate integer response code; both are final, set
 * once in the constructor and readable through fields or getters.
 */
package unnamed;

public final class PurchaseResult {
    
    public final com.android.billingclient.api.BillingResult billingResult;
    
    public final int responseCode;
    
    public PurchaseResult(com.android.billingclient.api.BillingResult billingResult, int responseCode) {
        this.billingResult = billingResult;
        this.responseCode = responseCode;
    }
    
    public final com.android.billingclient.api.BillingResult getBillingResult() {
        return billingResult;
    }
    
    public final int getResponseCode() {
        return responseCode;
    }
}
