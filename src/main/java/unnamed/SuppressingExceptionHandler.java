package unnamed;

/**
 * Appends the exception to the cause as a suppressed exception.
 */
public class SuppressingExceptionHandler extends ExceptionHandlerBase
{
    @Override
    public void addSuppressed(Throwable cause, Throwable exception)
    {
        // Both arguments are checked before anything is attached, so a null never reaches
        // addSuppressed.
        ParamChecks.checkNotNull(cause, "cause");
        ParamChecks.checkNotNull(exception, "exception");

        cause.addSuppressed(exception);
    }
}
