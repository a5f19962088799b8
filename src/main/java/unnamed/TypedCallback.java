package unnamed;

/**
 * Adds nothing to Callback; it only narrows the type.
 */
public interface TypedCallback<T> extends Callback<T> {
}
