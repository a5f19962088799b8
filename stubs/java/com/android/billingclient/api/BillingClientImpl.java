/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing 5 and later, which no registry
 * serves): the client that BillingClient.Builder builds, talking to a stand-in store instead of
 * Google Play. The store answers unpaid: it offers no products (no product details, and a purchase
 * flow ends in ITEM_UNAVAILABLE) and the account owns nothing. Only a test's own call
 * (addPurchase) puts a purchase on the account; nothing in the app calls it.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BillingClientImpl extends BillingClient {

    /** The purchases the store's account holds (empty unless a test adds some). */
    private static final List<Purchase> OWNED = new ArrayList<>();

    /** Where a purchase flow's result would go; the store offers nothing, so no flow reports. */
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    /** Answers are delivered on the main thread, as the library does. */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int state = ConnectionState.DISCONNECTED;

    BillingClientImpl(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * Test hook: puts a purchase on the store's account, so that later purchase queries report it.
     * The app never calls this.
     */
    public static void addPurchase(Purchase purchase) {
        synchronized (OWNED) {
            OWNED.add(purchase);
        }
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(debugMessage).build();
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
    }

    private boolean isReady() {
        return state == ConnectionState.CONNECTED;
    }

    @Override
    public void startConnection(final BillingClientStateListener listener) {
        if (state == ConnectionState.CONNECTED) {
            final BillingResult ok = result(BillingResponseCode.OK, "");
            mainHandler.post(() -> listener.onBillingSetupFinished(ok));
            return;
        }
        if (state == ConnectionState.CLOSED) {
            final BillingResult closed = result(BillingResponseCode.DEVELOPER_ERROR,
                    "Client was already closed and can't be reused. Please create another instance.");
            mainHandler.post(() -> listener.onBillingSetupFinished(closed));
            return;
        }
        if (state == ConnectionState.CONNECTING) {
            return;
        }
        state = ConnectionState.CONNECTING;
        // The store's service is bound asynchronously; the setup ends on the main thread unless the
        // connection was ended meanwhile.
        mainHandler.post(() -> {
            if (state == ConnectionState.CONNECTING) {
                state = ConnectionState.CONNECTED;
                listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    @Override
    public void endConnection() {
        state = ConnectionState.CLOSED;
    }

    @Override
    public int getConnectionState() {
        return state;
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            return disconnected();
        }
        // The store offers no products, so no purchase flow starts.
        return result(BillingResponseCode.ITEM_UNAVAILABLE, "The item is not available for purchase.");
    }

    @Override
    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        if (!isReady()) {
            final BillingResult error = disconnected();
            mainHandler.post(() -> listener.onQueryPurchasesResponse(error, Collections.emptyList()));
            return;
        }
        // Every purchase the account holds is a one-time product ("inapp").
        final List<Purchase> purchases = new ArrayList<>();
        if (ProductType.INAPP.equals(params.getProductType())) {
            synchronized (OWNED) {
                purchases.addAll(OWNED);
            }
        }
        final BillingResult ok = result(BillingResponseCode.OK, "");
        mainHandler.post(() -> listener.onQueryPurchasesResponse(ok, purchases));
    }

    @Override
    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        if (!isReady()) {
            final BillingResult error = disconnected();
            mainHandler.post(() -> listener.onProductDetailsResponse(error, Collections.emptyList()));
            return;
        }
        // The store offers no products: none of those asked for has details.
        final BillingResult ok = result(BillingResponseCode.OK, "");
        mainHandler.post(() -> listener.onProductDetailsResponse(ok, new ArrayList<>()));
    }

    @Override
    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.getPurchaseToken();
        final BillingResult answer;
        if (!isReady()) {
            answer = disconnected();
        } else if (removeOwned(token) != null) {
            answer = result(BillingResponseCode.OK, "");
        } else {
            answer = result(BillingResponseCode.ITEM_NOT_OWNED, "The item is not owned.");
        }
        mainHandler.post(() -> listener.onConsumeResponse(answer, token));
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final BillingResult answer;
        if (!isReady()) {
            answer = disconnected();
        } else {
            Purchase owned = removeOwned(params.getPurchaseToken());
            if (owned == null) {
                answer = result(BillingResponseCode.ITEM_NOT_OWNED, "The item is not owned.");
            } else {
                // The account keeps the purchase, now marked acknowledged in its order data.
                addPurchase(acknowledged(owned));
                answer = result(BillingResponseCode.OK, "");
            }
        }
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(answer));
    }

    /** Takes the account's purchase with this token off the account; null when it holds none. */
    private static Purchase removeOwned(String token) {
        synchronized (OWNED) {
            for (Purchase purchase : OWNED) {
                if (purchase.getPurchaseToken().equals(token)) {
                    OWNED.remove(purchase);
                    return purchase;
                }
            }
        }
        return null;
    }

    private static Purchase acknowledged(Purchase purchase) {
        try {
            JSONObject json = new JSONObject(purchase.getOriginalJson());
            json.put("acknowledged", true);
            return new Purchase(json.toString(), purchase.getSignature());
        } catch (JSONException e) {
            // The order data was parsed when the purchase was made, so it parses again.
            throw new IllegalStateException(e);
        }
    }
}
