/*
 * Adapts an Android broadcast receiver so that every broadcast it receives is passed, with its
 * context and intent, straight to the handler given at construction.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver that forwards each broadcast to its IntentHandler.
 */
public final class ForwardingReceiver extends BroadcastReceiver {
    public final IntentHandler handler;

    public ForwardingReceiver(IntentHandler handler, ReceiverRegistry registry) {
        this.handler = handler;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        handler.handle(context, intent);
    }
}
