/*
 * Carries one download progress snapshot from PackStateCallback to the game: when run, it tells
 * the store listener that the owner's pack has started, then reports bytes downloaded out of the
 * total.
 */
package ua.com.dortavan.vladimir.geography;

public class PackProgressTask implements Runnable {
    public final PackStateCallback owner;
    public final long bytesDownloaded;
    public final long totalBytes;

    public PackProgressTask(PackStateCallback owner, long bytesDownloaded, long totalBytes) {
        this.owner = owner;
        this.bytesDownloaded = bytesDownloaded;
        this.totalBytes = totalBytes;
    }

    @Override
    public void run() {
        owner.launcher.gameController.storeListener.onDownloadStarted(owner.id);
        owner.launcher.gameController.storeListener.onDownloadProgress(bytesDownloaded, totalBytes);
    }
}
