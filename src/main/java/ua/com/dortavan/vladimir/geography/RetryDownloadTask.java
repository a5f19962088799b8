/*
 * Posted after a dead-binder failure; reruns the whole requestPack state query for the same pack
 * id.
 */
package ua.com.dortavan.vladimir.geography;

public class RetryDownloadTask implements Runnable {
    public final PackStateCallback owner;

    public RetryDownloadTask(PackStateCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.launcher.requestPack(owner.id); // запускаем заново
    }
}
