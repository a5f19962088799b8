/*
 * Reschedules work for every active transport context. start posts a task to the executor, which
 * enters the synchronization guard's critical section, loads the active contexts from the event
 * store and schedules each with the work scheduler.
 */
package unnamed;

import java.util.concurrent.Executor;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

public class TaskRunner {
    public final Executor executor;
    public final EventStore source;
    public final WorkScheduler processor;
    public final SynchronizationGuard scheduler;

    public TaskRunner(Executor executor, EventStore source, WorkScheduler processor,
  SynchronizationGuard scheduler) {
  
 this.executor = executor;
  
 this.source = source;
  
 this.processor = processor;
  
 this.scheduler = scheduler;
  }


    private Object processItems() {
        for (TransportContext item : source.loadActiveContexts()) {
            // Every context gets 1 as the second schedule argument.
            processor.schedule(item, 1);
        }
        // Returning null only satisfies the critical section's return type.
        return null;
    }

    private void scheduleProcessing() {
        scheduler.runCriticalSection(this::processItems);
    }

    public void start() {
        executor.execute(this::scheduleProcessing);
    }
}
