/*
 * Event loop woken by unparking its thread, which hands delayed tasks to the shared
 * DefaultExecutor. wakeUp does nothing on the loop's own thread and calls UnparkHook.beforeUnpark
 * before unparking.
 */
package unnamed;

import java.util.concurrent.locks.LockSupport;

public abstract class ParkingEventLoop extends EventLoopImpl {

    public abstract Thread getThread();

    public void scheduleAt(long time, EventLoop.DelayedTask runnable) {
        DefaultExecutor.INSTANCE.schedule(time, runnable);
    }

    public final void wakeUp() {
        Thread thread = getThread();
        if (Thread.currentThread() != thread) {
            UnparkHook.beforeUnpark();
            LockSupport.unpark(thread);
        }
    }
}
