/*
 * Shared runnable whose run does nothing, for callers needing a side-effect-free Runnable.
 */
package unnamed;

public final class NoOpRunnable implements Runnable {
    public static final NoOpRunnable INSTANCE = new NoOpRunnable();

    @Override
    public final void run() {
        // no-op
    }
}
