/*
 * Keeps one EventLoop per thread in a static ThreadLocal, created lazily on a thread's first get()
 * via Schedulers.currentThreadScheduler().
 */
package unnamed;

import kotlinx.coroutines.EventLoop;

public final class ThreadLocalStore {
    public static final ThreadLocal<EventLoop> threadLocal = new ThreadLocal<>();
    public static final ThreadLocalStore INSTANCE = new ThreadLocalStore();

    public final EventLoop get() {
        EventLoop scheduler = threadLocal.get();
        if (scheduler == null) {
            scheduler = Schedulers.currentThreadScheduler();
            threadLocal.set(scheduler);
        }
        return scheduler;
    }

    public final void clear() {
        // After clear(), the next get() on this thread creates and stores a fresh loop.
        threadLocal.set(null);
    }

    public final void set(EventLoop scheduler) {
        threadLocal.set(scheduler);
    }
}
