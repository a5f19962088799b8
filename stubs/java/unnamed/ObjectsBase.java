package unnamed;

/*
 * Stand-in for the empty base class of the Objects helper of the Guava copy that play-services bundles under obfuscated names
 * (Guava's ExtraObjectsMethodsForWeb). It adds nothing.
 */
public abstract class ObjectsBase {
}
