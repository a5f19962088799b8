// Stand-in for Targeted, the interface that TargetWrapper (a fragment of an unidentified library the
// app bundled, served by no registry) implements. Members: the two it overrides.
package unnamed;

import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop.Target;

public interface Targeted {
	boolean isEmpty ();

	Target getTarget ();
}
