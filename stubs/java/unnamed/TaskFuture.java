// Stand-in for libGDX's com.badlogic.gdx.utils.async.AsyncResult, the result handle that
// NamedThreadPool (the app's copy of AsyncExecutor) returns: the real class's constructor is
// package-private, so the copy cannot create it. Called members only.
package unnamed;

import java.util.concurrent.Future;

public class TaskFuture<T> {
	public final Future<T> future;

	public TaskFuture (Future<T> future) {
		this.future = future;
	}
}
