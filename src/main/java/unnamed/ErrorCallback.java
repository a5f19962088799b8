/*
 * Single-method callback that hands an Exception to its implementer.
 */
package unnamed;

public interface ErrorCallback {
    void onError(Exception e);
}
