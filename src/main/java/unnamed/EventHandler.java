/*
 * Coroutine Job that also handles events delivered as ParentJob instances.
 */
package unnamed;

import kotlinx.coroutines.Job;
import kotlinx.coroutines.ParentJob;

public interface EventHandler extends Job {
    void handle(ParentJob event);
}
