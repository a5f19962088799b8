package unnamed;

import android.content.Context;
import android.content.Intent;

/*
 * Stand-in for the obfuscated state-update registry of Play Asset Delivery (which no registry
 * serves), as far as its broadcast receiver (ForwardingReceiver) reaches it: what handles each
 * broadcast the receiver gets.
 */
public interface IntentHandler {
    void handle(Context context, Intent intent);
}
