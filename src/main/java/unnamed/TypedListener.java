package unnamed;

import kotlin.coroutines.Continuation;

/**
 * Listener for events of type {@code T}.
 *
 * @param <T> the type of the event
 */
public interface TypedListener<T> extends Continuation<T> {}
