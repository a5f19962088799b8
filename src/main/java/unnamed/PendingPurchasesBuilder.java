/*
 * Builds PendingPurchasesParams only after enablePendingPurchases has been called; build otherwise
 * throws IllegalArgumentException.
 */
package unnamed;

import com.android.billingclient.api.PendingPurchasesParams;

public final class PendingPurchasesBuilder {
    public boolean pendingPurchasesEnabled;

    public PendingPurchasesBuilder(de1 marker) {
    }

    public final PendingPurchasesBuilder enablePendingPurchases() {
        this.pendingPurchasesEnabled = true;
        return this;
    }

    public final PendingPurchasesParams build() {
        if (this.pendingPurchasesEnabled) {
            // The same fixed arguments every time; enabling is the builder's only setting.
            return new PendingPurchasesParams(true, false, null);
        }
        throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
    }
}
