package unnamed;

import java.util.Set;

/*
 * Stand-in for the ImmutableSet base of the Guava copy that play-services bundles under obfuscated names: keeps the list view
 * that createAsList builds, once. Called members only.
 */
public abstract class ImmutableCollectionBase extends ReadOnlyCollection implements Set {
    public transient ImmutableList asList;

    @Override
    public ImmutableList asList() {
        ImmutableList list = asList;
        if (list == null) {
            list = createAsList();
            asList = list;
        }
        return list;
    }

    public abstract ImmutableList createAsList();
}
