package unnamed;

import kotlin.internal.PlatformImplementations;
import kotlin.jvm.internal.Intrinsics;

/**
 * Appends the exception to the cause as a suppressed exception.
 */
public class SuppressingExceptionHandler extends PlatformImplementations
{
    @Override
    public void addSuppressed(Throwable cause, Throwable exception)
    {
        // Both arguments are checked before anything is attached, so a null never reaches
        // addSuppressed.
        Intrinsics.checkNotNullParameter(cause, "cause");
        Intrinsics.checkNotNullParameter(exception, "exception");

        cause.addSuppressed(exception);
    }
}
