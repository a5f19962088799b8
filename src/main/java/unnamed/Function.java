/*
 * A single-argument function that takes a P1 and returns an R.
 */
package unnamed;

public interface Function<P1, R> {

	 R apply(P1 arg1);
	
}
