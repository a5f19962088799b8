package unnamed;

/**
 * Static helpers only; holds no state.
 */
public class ThreadUtils {

  /** Calls Thread.yield(). This may be a hint to the scheduler to move execution away from the
   * calling thread, but it could also be ignored. */
  public static void yieldThread() {
    Thread.yield();
  }
}
