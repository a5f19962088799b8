package unnamed;

/**
 * Exposes the Source an object belongs to.
 */
public interface HasSource {

    Source getSource();

}
