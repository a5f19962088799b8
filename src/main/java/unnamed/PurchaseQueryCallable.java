/*
 * As a Callable, call() runs a.v with the stored client, the type and the constant 9. It passes
 * the result to the listener together with the query's error or, when there is none, the value of
 * ro1.n(), and it always returns null.
 */
package unnamed;

import java.util.concurrent.Callable;

public final class PurchaseQueryCallable implements Callable<Object> {
    public final com.android.billingclient.api.a billingClient;
    public final String type;
    public final PurchaseResultListener listener;

    public PurchaseQueryCallable(com.android.billingclient.api.a billingClient, String type, PurchaseResultListener listener) {
        this.billingClient = billingClient;
        this.type = type;
        this.listener = listener;
    }

    @Override
    public final Object call() {
        PurchaseQueryResult result = com.android.billingclient.api.a.v(this.billingClient, this.type, 9);
        if (result.getError() != null) {
            this.listener.onPurchasesUpdated(result.getResult(), result.getError());
        } else {
            this.listener.onPurchasesUpdated(result.getResult(), ro1.n());
        }
        return null;
    }
}
