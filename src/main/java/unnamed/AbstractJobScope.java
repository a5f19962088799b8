/*
 * Base node tied to a JobImpl: it always reports itself active with no NodeList, and dispose
 * removes it from its job. setJob must run before dispose or toString, because getJob passes a
 * still-null job to ParamChecks.throwUninitialized.
 */
package unnamed;

public abstract class AbstractJobScope extends HandlerBase implements DisposableHandle, ActiveState {
    public JobImpl job;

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
        getJob().removeNode(this);
    }

    public final JobImpl getJob() {
        JobImpl job = this.job;
        if (job != null) {
            return job;
        }
        // reports the uninitialized property
        ParamChecks.throwUninitialized("job");
        return null;
    }

    public final void setJob(JobImpl job) {
        this.job = job;
    }

    @Override
    public String toString() {
        return ObjectDescriptions.simpleNameOf(this) + "@" + ObjectDescriptions.identityHash(this) +
            "[job@" + ObjectDescriptions.identityHash(getJob()) + "]";
    }
}
