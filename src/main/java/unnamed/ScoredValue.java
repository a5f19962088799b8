/*
 * Pairs a fixed data value with a float score that stays writable.
 */
package unnamed;

public class ScoredValue<T> {

    public float score;
    public final T data;

    public ScoredValue(float score, T data) {
        this.score = score;
        this.data = data;
    }

}
