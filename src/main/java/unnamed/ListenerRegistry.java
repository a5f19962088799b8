package unnamed;

/**
 * Registry of listeners for integer events.
 */
public interface ListenerRegistry {
  /**
   * Adds an event listener.
   *
   * @param listener The listener
   */
  void addListener(Listener<Integer> listener);

  /**
   * Removes an event listener.
   *
   * @param listener The listener
   */
  void removeListener(Listener<Integer> listener);
}
