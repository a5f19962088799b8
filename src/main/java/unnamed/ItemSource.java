/*
 * Declares one method that returns the items as a raw, untyped Set.
 */
package unnamed;

import java.util.Set;

public interface ItemSource {
    Set getItems();
}
