/*
 * Lets a thread block until a task ends: the success, failure and cancel callbacks each count down
 * a one-shot latch, and await returns once any one has run.
 */
package unnamed;

import java.util.concurrent.CountDownLatch;
import com.google.android.gms.tasks.zzac;

public final class BlockingTaskListener<T> implements TaskCallback<T>
{

    public final CountDownLatch latch = new CountDownLatch(1);

    @Override
    public final void onCanceled()
    {
        latch.countDown();
    }

    @Override
    public final void onFailure(Exception exception)
    {
        latch.countDown();
    }

    @Override
    public final void onSuccess(T obj)
    {
        latch.countDown();
    }

    public BlockingTaskListener(zzac task)
    {
    }

    public final void await()
            throws InterruptedException
    {
        latch.await();
    }
}
