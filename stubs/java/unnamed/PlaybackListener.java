// Stand-in for PlaybackListener, the callback type PlaybackController (a fragment of an
// unidentified library the app bundled, served by no registry) takes. No member of it is called.
package unnamed;

public interface PlaybackListener {
}
