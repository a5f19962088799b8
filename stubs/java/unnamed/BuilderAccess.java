// Stand-in for the synthetic accessor class whose (always null) instance LocationClientWrapper's
// constructor takes; LocationClientWrapper is a fragment of a library the app bundled. It has no
// members.
package unnamed;

public final class BuilderAccess {
	private BuilderAccess () {
	}
}
