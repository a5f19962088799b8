/*
 * Abstract operations to post or execute a Runnable and to report isOnThread.
 */
package unnamed;

public abstract class RunnableExecutor {

  public abstract void postRunnable(Runnable runnable);

  public abstract boolean isOnThread();

  public abstract void execute(Runnable runnable);
}
