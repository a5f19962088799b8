/*
 * Wraps another executor so each task runs inside a try block. Any Exception it throws is logged
 * under the tag "Executor" and not passed on.
 */
package unnamed;

import java.util.concurrent.Executor;
import com.google.android.datatransport.runtime.logging.Logging;

public class SafeExecutor implements Executor
{
    public final Executor delegate;

    public SafeExecutor(Executor executor)
    {
        delegate = executor;
    }

    @Override
    public void execute(Runnable command)
    {
        delegate.execute(new SafeRunnable(command));
    }

    public static class SafeRunnable implements Runnable
    {

        public final Runnable task;

        public SafeRunnable(Runnable task)
        {
            this.task = task;
        }

        @Override
        public void run()
        {
            try
            {
                task.run();
            }
            catch (Exception ex)
            {
                // Only Exception is caught, so an Error thrown by the task still propagates.
                Logging.e("Executor", "Background execution failure.", ex);
            }
        }
    }
}
