package unnamed;

public final class PendingPurchasesBuilder {
    public boolean pendingPurchasesEnabled;

    public PendingPurchasesBuilder(de1 marker) {
    }

    public final PendingPurchasesBuilder enablePendingPurchases() {
        this.pendingPurchasesEnabled = true;
        return this;
    }

    /**
     * build fails unless enablePendingPurchases was called first, and nothing turns it off.
     */
    public final le1 build() {
        if (this.pendingPurchasesEnabled) {
            return new le1(true, false, null);
        }
        throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
    }
}
