package unnamed;

/**
 * A ValueEncoder bound to ValueEncoderContext.
 */
public interface ResultCallback<T> extends ValueEncoder<T, ValueEncoderContext> {
}
