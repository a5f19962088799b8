package unnamed;

import java.util.concurrent.locks.LockSupport;
import kotlinx.coroutines.DefaultExecutor;
import kotlinx.coroutines.EventLoop;
import kotlinx.coroutines.EventLoopImplBase;

public abstract class ParkingEventLoop extends EventLoop {

    public abstract Thread getThread();

    public void scheduleAt(long time, EventLoopImplBase.DelayedTask runnable) {
        DefaultExecutor.INSTANCE.schedule(time, runnable);
    }

    public final void wakeUp() {
        Thread thread = getThread();
        // Skips the unpark when called on the loop's own thread, since that thread is not parked.
        if (Thread.currentThread() != thread) {
            // Runs the hook right before every unpark.
            UnparkHook.beforeUnpark();
            LockSupport.unpark(thread);
        }
    }
}
