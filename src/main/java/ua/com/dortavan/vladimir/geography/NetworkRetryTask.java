/*
 * Posted by PackStateCallback on a network error; reports pack failure code 2222 for the
 * callback's pack id to the store listener.
 */
package ua.com.dortavan.vladimir.geography;

public class NetworkRetryTask implements Runnable {
    public final PackStateCallback owner;

    public NetworkRetryTask(PackStateCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.launcher.gameController.storeListener.onPackFailed(2222, owner.id);
    }
}
