/*
 * Abstract type that joins BaseSource with the Listener2 contract and adds no members of its own.
 */
package unnamed;

public abstract class AbstractBase extends BaseSource implements Listener2 {
}
