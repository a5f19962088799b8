package unnamed;

import androidx.core.util.Consumer;

/**
 * Registry of listeners for integer events.
 */
public interface ListenerRegistry {
  /**
   * Adds an event listener.
   *
   * @param listener The listener
   */
  void addListener(Consumer<Integer> listener);

  /**
   * Removes an event listener.
   *
   * @param listener The listener
   */
  void removeListener(Consumer<Integer> listener);
}
