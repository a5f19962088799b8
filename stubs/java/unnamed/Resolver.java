package unnamed;

/*
 * Stand-in for the obfuscated class of Play Asset Delivery (which no registry serves) that
 * ProxyResolver forwards to: maps a tag and a name to a number. Called members only.
 */
public interface Resolver {
    int resolve(int tag, String value);
}
