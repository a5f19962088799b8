/*
 * Exception for resource failures, built on metadata-extractor's ImageProcessingException from a
 * message or a cause.
 */
package unnamed;

import com.drew.imaging.ImageProcessingException;

public class ResourceException extends ImageProcessingException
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
