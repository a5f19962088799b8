// Stand-in for TransformSource, an interface that Transformable (a fragment of an unidentified
// library the app bundled, served by no registry) extends. No member of it is called.
package unnamed;

public interface TransformSource {
}
