package unnamed;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Holds the latest Context and pushes it to every registered receiver.
 */
public final class ContextHolder {


  public volatile Context context;

  public final Set<ContextReceiver> listeners;

  public ContextHolder() {
    listeners = new CopyOnWriteArraySet<>();
  }

  /**
   * A receiver added while a context is set gets it right away. onContextAvailable() runs again even if the
   * receiver is already registered, though the set keeps only one copy.
   */
  public void addListener(ContextReceiver eventLogger) {
    if (context != null) {
      eventLogger.onContextAvailable(context);
    }
    listeners.add(eventLogger);
  }

  /**
   * Receivers are not told when the context is cleared.
   */
  public void clearContext() {
    this.context = null;
  }

  /**
   * A null argument is pushed to every receiver as well.
   */
  public void setContext(Context context) {
    this.context = context;
    for (ContextReceiver callback : listeners) {
      callback.onContextAvailable(context);
    }
  }

}
