package unnamed;

import java.util.concurrent.Executor;
import com.badlogic.gdx.utils.Timer.Task;

public class TaskRunner {
    public final Executor executor;
    public final TaskQueue source;
    public final TaskProcessor processor;
    public final Scheduler scheduler;

    public TaskRunner(Executor executor, TaskQueue source, TaskProcessor processor,
  Scheduler scheduler) {
  
 this.executor = executor;
  
 this.source = source;
  
 this.processor = processor;
  
 this.scheduler = scheduler;
  }


    private Object processItems() {
        for (Task item : source.getAll()) {
            processor.process(item, 1);
        }
        return null;
    }

    private void scheduleProcessing() {
        scheduler.run(this::processItems);
    }

    /**
     * The executor only hands processItems to the scheduler. Items are processed wherever and
     * whenever the scheduler runs it.
     */
    public void start() {
        executor.execute(this::scheduleProcessing);
    }
}
