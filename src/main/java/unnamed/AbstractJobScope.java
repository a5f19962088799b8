package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CompletionHandlerBase;
import kotlinx.coroutines.DebugStringsKt;
import kotlinx.coroutines.DisposableHandle;
import kotlinx.coroutines.Incomplete;
import kotlinx.coroutines.JobSupport;
import kotlinx.coroutines.NodeList;

/**
 * Always reports active and has no node list of its own.
 */
public abstract class AbstractJobScope extends CompletionHandlerBase implements DisposableHandle, Incomplete {
    public JobSupport job;

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public NodeList getList() {
        return null;
    }

    @Override
    public void dispose() {
        getJob().removeNode$kotlinx_coroutines_core(this);
    }

    /**
     * Throws through Intrinsics when setJob was never called; the null return is reached only if
     * that call returns.
     */
    public final JobSupport getJob() {
        JobSupport job = this.job;
        if (job != null) {
            return job;
        }
        // reports the uninitialized property
        Intrinsics.throwUninitializedPropertyAccessException("job");
        return null;
    }

    public final void setJob(JobSupport job) {
        this.job = job;
    }

    @Override
    public String toString() {
        // Uses getJob, so it throws before setJob is called.
        return DebugStringsKt.getClassSimpleName(this) + "@" + DebugStringsKt.getHexAddress(this) +
            "[job@" + DebugStringsKt.getHexAddress(getJob()) + "]";
    }
}
