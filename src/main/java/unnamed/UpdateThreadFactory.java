/*
 * Creates each new thread for the given task, naming every one UpdateListenerExecutor.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;

public final class UpdateThreadFactory implements ThreadFactory {
   @Override
   public final Thread newThread(Runnable runnable) {
      return new Thread(runnable, "UpdateListenerExecutor");
   }
}
