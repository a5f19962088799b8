/*
 * Subclass of libGDX's GdxRuntimeException, so it is unchecked, and is built only from a message
 * and a cause.
 */
package unnamed;

import com.badlogic.gdx.utils.GdxRuntimeException;

// Alias of com.badlogic.gdx.utils.GdxRuntimeException (docs/names.tsv: ExecutorException).
public class ExecutorException extends GdxRuntimeException {
    public ExecutorException(String message, Throwable cause) {
        super(message, cause);
    }
}
