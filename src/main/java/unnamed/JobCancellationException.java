package unnamed;

import java.util.Objects;
import java.util.concurrent.CancellationException;
import kotlinx.coroutines.Job;

/**
 * Cancellation exception that carries the job that was cancelled.
 *
 * @param message the detail message.
 * @param cause the cause of this exception.
 * @param job the job that was cancelled.
 */
public final class JobCancellationException extends CancellationException {
    public final Job job;

    /**
     * The cause is attached only when non-null.
     */
    public JobCancellationException(String message, Throwable cause, Job job) {
        super(message);
        this.job = job;
        if (cause != null) {
            initCause(cause);
        }
    }

    /**
     * Equal when message, job and cause are equal.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof JobCancellationException)) return false;
        // The cause is compared as well, so equal message and job with different causes are not
        // equal.
        return Objects.equals(((JobCancellationException) other).getMessage(), getMessage()) &&
                Objects.equals(((JobCancellationException) other).job, job) &&
                Objects.equals(((JobCancellationException) other).getCause(), getCause());
    }

    /** Skips capturing the stack trace. */
    @Override
    public Throwable fillInStackTrace() {
        // With no stack trace captured, creating and throwing this is cheaper. The trace is always
        // empty.
        setStackTrace(new StackTraceElement[0]);
        return this;
    }

    @Override
    public int hashCode() {
        String str = getMessage();
        return ((str.hashCode() * 31) + job.hashCode()) * 31 + (getCause() != null ? getCause().hashCode() : 0);
    }

    @Override
    public String toString() {
        return super.toString() + "; job=" + job;
    }
}
