/*
 * Takes untyped event data through onEvent and exposes a CoroutineContext through getChannel.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

public interface EventSource<T> {
    void onEvent(Object data);

    CoroutineContext getChannel();
}
