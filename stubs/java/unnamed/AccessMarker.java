// Stand-in for the synthetic accessor class whose (always null) instance ModelBuilder's second
// constructor takes; ModelBuilder is a fragment of a library the app bundled. It has no members.
package unnamed;

public final class AccessMarker {
	private AccessMarker () {
	}
}
