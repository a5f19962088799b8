// Stand-in for BaseWidget, the supertype of NoOpWidget (a fragment of an unidentified library the
// app bundled, served by no registry). NoOpWidget calls no member of it.
package unnamed;

public abstract class BaseWidget {
}
