/*
 * Start and stop contract for a named, disposable object that reports to a PlaybackListener.
 */
package unnamed;

import com.badlogic.gdx.utils.Disposable;

public interface PlaybackController extends Named, Disposable {
	void start();

	void stop();

	void setCallback(final PlaybackListener callback);
}
