package unnamed;

import com.badlogic.gdx.utils.GdxRuntimeException;

// Alias of com.badlogic.gdx.utils.GdxRuntimeException (MAPPING.tsv: ExecutorException).
public class ExecutorException extends GdxRuntimeException {
    public ExecutorException(String message, Throwable cause) {
        super(message, cause);
    }
}
