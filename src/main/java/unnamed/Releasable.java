/*
 * Interface with a single method for letting go of something held.
 */
package unnamed;

public interface Releasable {
  void release();
}
