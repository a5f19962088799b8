// Stand-in for BaseSource, the supertype of AbstractBase: AbstractBase is a fragment of a library
// the app bundled that is not identified and not served. AbstractBase calls no member of it.
package unnamed;

public abstract class BaseSource {
}
