package unnamed;

import java.util.AbstractMap;

/*
 * Stand-in for the ImmutableMap of the Guava copy that play-services bundles under obfuscated names, as far as ImmutableEntrySet
 * uses it (get by key, through the map's entry set).
 */
public abstract class ImmutableMap extends AbstractMap {
}
