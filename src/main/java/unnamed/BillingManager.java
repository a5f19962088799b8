package unnamed;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's wrapper over the Play Billing client.
 *
 * Each job opens a connection and closes it when it is done: a connection runs the onConnected
 * hook, then loads the purchases (unless the hook started a purchase flow, whose result loads them
 * instead), and the listener's onPurchasesLoaded gets the Runnable that closes the connection once
 * it has queried the prices. So between jobs getConnectionState() is DISCONNECTED (0) and a buy can
 * connect anew. Answers arrive on the main thread.
 *
 * A purchase reaches the listener only when its signature verifies (see isSignatureValid).
 */
public class BillingManager implements PurchasesUpdatedListener {

    /** Receives the results; the launcher's BillingListener implements it. */
    public interface Listener {
        /** A connection, query or purchase flow failed. */
        void onBillingError();

        /**
         * Opens the Base64 signature with the key (native check) and returns the SHA-1 digest it
         * signs; anything else (an empty array) verifies nothing.
         */
        byte[] decodeSignature(String key, String signature);

        void onConsumeFinished(String token, int responseCode, String productId);

        /** The verified purchases; onFinish ends the job (closes the connection). */
        void onPurchasesLoaded(List<Purchase> purchases, Runnable onFinish);
    }

    private final Activity activity;
    private Listener listener;
    /** Run once a connection is set up, before the purchases are loaded; may be null. */
    private Runnable onConnected;

    private BillingClient client;
    /** Set when the onConnected hook started a purchase flow on the current connection. */
    private boolean purchaseFlowStarted;

    private BillingManager(Activity activity) {
        this.activity = activity;
        this.client = newClient();
    }

    public static BillingManager create(Activity activity) {
        return new BillingManager(activity);
    }

    private BillingClient newClient() {
        return BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setOnConnected(Runnable onConnected) {
        this.onConnected = onConnected;
    }

    /**
     * BillingClient.ConnectionState of the current connection; a closed one counts as DISCONNECTED,
     * since the next connection replaces its client.
     */
    public int getConnectionState() {
        int state = client.getConnectionState();
        return state == BillingClient.ConnectionState.CLOSED ? BillingClient.ConnectionState.DISCONNECTED : state;
    }

    /** Starts a connection (which loads the purchases) unless one is open or opening. */
    public void connect() {
        if (getConnectionState() == BillingClient.ConnectionState.DISCONNECTED) {
            startConnection();
        }
    }

    /** Opens a new connection; a closed client is replaced first. */
    public void startConnection() {
        if (client.getConnectionState() == BillingClient.ConnectionState.CLOSED) {
            client = newClient();
        }
        final BillingClient connecting = client;
        connecting.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    listener.onBillingError();
                    connecting.endConnection();
                    return;
                }
                purchaseFlowStarted = false;
                if (onConnected != null) {
                    onConnected.run();
                }
                if (!purchaseFlowStarted) {
                    queryPurchases();
                }
            }
        });
    }

    /** Loads the purchases; without an open connection, connects first (which loads them). */
    public void queryPurchases() {
        int state = getConnectionState();
        if (state == BillingClient.ConnectionState.CONNECTING) {
            return;
        }
        if (state != BillingClient.ConnectionState.CONNECTED) {
            startConnection();
            return;
        }
        final BillingClient connected = client;
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        connected.queryPurchasesAsync(params, (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                deliver(connected, purchases);
            } else {
                listener.onBillingError();
                connected.endConnection();
            }
        });
    }

    public void queryProductDetails(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        client.queryProductDetailsAsync(params, detailsListener);
    }

    /** Starts the store's purchase flow for one product; its result comes to onPurchasesUpdated. */
    public void launchPurchase(ProductDetails productDetails) {
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .build()))
                .build();
        BillingResult billingResult = client.launchBillingFlow(activity, params);
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            purchaseFlowStarted = true;
        } else {
            listener.onBillingError();
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            deliver(client, purchases);
        } else {
            if (responseCode != BillingClient.BillingResponseCode.USER_CANCELED) {
                listener.onBillingError();
            }
            client.endConnection();
        }
    }

    public void acknowledge(Purchase purchase) {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        client.acknowledgePurchase(params, billingResult -> {
            // A purchase left unacknowledged is acknowledged again when the next query loads it.
        });
    }

    public void consume(String purchaseToken, final String productId) {
        ConsumeParams params = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();
        client.consumeAsync(params, (billingResult, token) ->
                listener.onConsumeFinished(token, billingResult.getResponseCode(), productId));
    }

    public void destroy() {
        onConnected = null;
        client.endConnection();
    }

    /** Hands the verified purchases to the listener with the Runnable that closes this connection. */
    private void deliver(final BillingClient connection, List<Purchase> purchases) {
        List<Purchase> verified = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (isSignatureValid(purchase)) {
                verified.add(purchase);
            }
        }
        listener.onPurchasesLoaded(verified, connection::endConnection);
    }

    /**
     * A purchase counts only when the digest its signature carries, as the listener's
     * decodeSignature opens it, equals the SHA-1 digest of the purchase's order data. The app's
     * licence key is not part of the project and none is made: the check gets an empty key.
     */
    private boolean isSignatureValid(Purchase purchase) {
        byte[] signed = listener.decodeSignature("", purchase.getSignature());
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("SHA-1")
                    .digest(purchase.getOriginalJson().getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            return false;
        }
        return signed != null && MessageDigest.isEqual(signed, digest);
    }
}
