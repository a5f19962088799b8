/*
 * Runs supplier tasks on a fixed pool of daemon threads that all carry the same name, and returns
 * each result future wrapped in a TaskFuture. Tasks can be submitted until dispose shuts the pool;
 * dispose then blocks while the queued work drains.
 */
package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;

public class NamedThreadPool implements Disposable {
	public final ExecutorService executor;

	public NamedThreadPool(int count, String name) {
		// The count must be positive, or newFixedThreadPool throws IllegalArgumentException.
		executor = Executors.newFixedThreadPool(count, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable runnable) {
				Thread thread = new Thread(runnable, name);
				// Daemon threads do not keep the JVM running once the other threads have ended.
				thread.setDaemon(true);
				return thread;
			}
		});
	}

	public <T> TaskFuture<T> submit(final CallableSupplier<T> supplier) {
		// Fails fast with GdxRuntimeException instead of the executor's own rejection.
		if (executor.isShutdown()) {
			throw new GdxRuntimeException("Cannot run tasks on an executor that has been shutdown (disposed)");
		}
		// The anonymous Callable only adapts CallableSupplier to the Callable type the executor
		// takes.
		return new TaskFuture<T>(executor.submit(new Callable<T>() {
			@Override
			public T call() {
				return supplier.call();
			}
		}));
	}

	@Override
	public void dispose() {
		executor.shutdown();
		try {
			// Blocks until every queued task finishes. An interrupt becomes GdxRuntimeException.
			executor.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
		} catch (InterruptedException exc) {
			throw new GdxRuntimeException("Couldn't shutdown loading thread", exc);
		}
	}
}
