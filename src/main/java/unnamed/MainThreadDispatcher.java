/*
 * Singleton that ignores the registry and posts each runnable to Threads.INSTANCE at normal
 * priority, flag false.
 */
package unnamed;

public final class MainThreadDispatcher extends Dispatcher {
    public static final MainThreadDispatcher INSTANCE = new MainThreadDispatcher();

    @Override
    public void dispatch(Registry registry, Runnable runnable) {
        Threads.INSTANCE.post(runnable, Priority.NORMAL, false);
    }
}
