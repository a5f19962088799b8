package unnamed;

/**
 * Single-method callback that receives a Result.
 */
public interface Listener {
    void onResult(Result rst);
}
