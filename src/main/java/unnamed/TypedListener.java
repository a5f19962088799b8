package unnamed;

/**
 * Listener for events of type {@code T}.
 *
 * @param <T> the type of the event
 */
public interface TypedListener<T> extends EventSource<T> {}
