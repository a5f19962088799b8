package unnamed;

/**
 * Application exception for resource failures, built from a message or a cause.
 */
public class ResourceException extends AppException
{
    public ResourceException(String message)
    {
        super(message);
    }

    public ResourceException(Throwable t)
    {
        super(t);
    }
}
