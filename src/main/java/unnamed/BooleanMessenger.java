/*
 * Listens for background-state changes from Play services' BackgroundDetector and hands each flag
 * to the host's handler. The message is delivered asynchronously on that handler's thread rather
 * than in the listener callback.
 */
package unnamed;

import com.google.android.gms.common.api.internal.BackgroundDetector;

public final class BooleanMessenger implements BackgroundDetector.BackgroundStateChangeListener {
    public final HandlerHost host;

    public BooleanMessenger(HandlerHost host) {
        this.host = host;
    }

    // Passes the flag on to the host's handler as message 1.
    @Override
    public final void onBackgroundStateChanged(boolean flag) {
        HandlerHost host = this.host;
        // The handler is fetched twice, once to create the message and once to send it; both calls
        // pass the same host.
        HandlerHost.getHandler(host).sendMessage(HandlerHost.getHandler(host).obtainMessage(1, Boolean.valueOf(flag)));
    }
}
