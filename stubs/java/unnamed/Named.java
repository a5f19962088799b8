// Stand-in for Named, an interface that PlaybackController (a fragment of an unidentified library
// the app bundled, served by no registry) extends. No member of it is called.
package unnamed;

public interface Named {
}
