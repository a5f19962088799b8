/*
 * Callback that receives a billing result along with the purchases it covers.
 */
package unnamed;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface PurchaseResultListener {
    public void onPurchasesUpdated(com.android.billingclient.api.BillingResult billingResult, List<Purchase> purchases );
}
