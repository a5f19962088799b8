// Stand-in for Listener2, an interface that AbstractBase (a fragment of an unidentified library the
// app bundled, served by no registry) implements. AbstractBase calls no member of it.
package unnamed;

public interface Listener2 {
}
