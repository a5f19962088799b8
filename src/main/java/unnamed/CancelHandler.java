package unnamed;

import kotlin.Unit;
import kotlinx.coroutines.ChildHandle;
import kotlinx.coroutines.ChildJob;
import kotlinx.coroutines.JobCancellingNode;

public final class CancelHandler extends JobCancellingNode implements ChildHandle {

    public ChildJob handle;

    /**
     * invoke(Object) forwards to invoke(Throwable) and returns Unit; the cause is never read.
     */
    @Override
    public Object invoke(Object o) {
        this.invoke((Throwable) o);
        return Unit.INSTANCE;
    }

    @Override
    public void invoke(Throwable cause) {
        this.handle.parentCancelled(this.getJob());
    }

    @Override
    public boolean childCancelled(Throwable cause) {
        return this.getJob().childCancelled(cause);
    }
}
