package unnamed;

import com.badlogic.gdx.utils.GdxRuntimeException;

// Alias of com.badlogic.gdx.utils.GdxRuntimeException (thrown when no storage helper gives the photo folders).
public class StorageException extends GdxRuntimeException {
    public StorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
