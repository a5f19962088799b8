/*
 * Generic no-argument callback that produces a value of type T on each call.
 */
package unnamed;

public interface CallableSupplier<T> {
    public T call ();
}
