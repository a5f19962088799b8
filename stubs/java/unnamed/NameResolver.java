package unnamed;

/*
 * Stand-in for an obfuscated interface of Play Asset Delivery (which no registry serves): maps a
 * tag and a name to a number. Called members only.
 */
public interface NameResolver {
    int resolve(int tag, String value);
}
