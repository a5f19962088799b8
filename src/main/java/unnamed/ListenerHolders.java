/*
 * Static factories that check their arguments through Preconditions before building listener
 * holders and keys.
 */
package unnamed;

import android.os.Looper;

public class ListenerHolders {
    public static <L> ListenerHolder<L> createListenerHolder(L listener, Looper looper, String type) {
        Preconditions.checkNotNull(listener, "Listener must not be null");
        Preconditions.checkNotNull(looper, "Looper must not be null");
        Preconditions.checkNotNull(type, "Listener type must not be null");
        return new ListenerHolder<L>(looper, listener, type);
    }

    public static <L> ListenerHolder.ListenerKey<L> createListenerKey(L listener, String type) {
        Preconditions.checkNotNull(listener, "Listener must not be null");
        Preconditions.checkNotNull(type, "Listener type must not be null");
        // Unlike createListenerHolder, a key also rejects an empty type string.
        Preconditions.checkNotEmpty(type, "Listener type must not be empty");
        return new ListenerHolder.ListenerKey<L>(listener, type);
    }

}
