package unnamed;

/**
 * Receives store and pack events from the launcher while a screen is registered as
 * ScreenManager.storeListener (the launcher clears it on pause).
 */
public interface StoreListener {
    void onBillingError();
    void onPurchaseError(int responseCode);
    void onPointsAdded(int amount);
    void onProductUnlocked(String productId);
    void onPricesUpdated();

    void onDownloadStarted(String packName);
    void onDownloadProgress(long bytesDownloaded, long totalBytes);
    void onPackTransferring();
    void onPackCompleted();
    void onPackFailed(int errorCode, String packName);
    void onPackCanceled();
}
