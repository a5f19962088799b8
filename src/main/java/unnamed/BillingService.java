/*
 * Declares the calls a client makes on a remote billing service reached through Android's Binder,
 * covering purchases, purchase history, buy intents, consumption and support checks. Most calls
 * return a Bundle of results. Three return a bare int. Every call may throw RemoteException when
 * the cross-process call fails.
 */
package unnamed;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface BillingService extends IInterface {
    Bundle consumePurchase(int i, String str, String str2, Bundle bundle) throws RemoteException;

    Bundle getBuyIntent(int i, String str, String str2, String str3, String str4) throws RemoteException;

    Bundle getBuyIntentToReplaceSkus(int i, String str, String str2, Bundle bundle, Bundle bundle2) throws RemoteException;

    Bundle getBuyIntentWithBundle(int i, String str, String str2, String str3, Bundle bundle) throws RemoteException;

    Bundle getPurchaseConfig(int i, String str, String str2, Bundle bundle) throws RemoteException;

    Bundle getPurchaseHistory(int i, String str, String str2, String str3, String str4, Bundle bundle) throws RemoteException;

    Bundle getPurchases(int i, String str, String str2, String str3) throws RemoteException;

    /**
     * Returns an int where the neighbouring queries return a Bundle.
     */
    int getSkuDetails(int i, String str, String str2, Bundle bundle) throws RemoteException;

    int isBillingSupported(int i, String str, String str2) throws RemoteException;

    int isBillingSupportedV2(int i, String str, String str2) throws RemoteException;
}
