package unnamed;

import android.content.Context;

/**
 * Receives the Context from ContextHolder, both on registration when one is set and on every
 * setContext().
 */
public interface ContextReceiver {

    void attach(Context context);
}
