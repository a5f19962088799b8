/*
 * Each call returns a new ThreadHolder event loop bound to the calling thread.
 */
package unnamed;

import kotlinx.coroutines.EventLoop;

public final class Schedulers {

    public static final EventLoop currentThreadScheduler() {
        final Thread currentThread = Thread.currentThread();
        return new ThreadHolder(currentThread);
    }

}
