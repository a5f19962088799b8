// Stand-in for ViewListener, the interface that EmptyViewListener (a fragment of an unidentified
// library the app bundled, served by no registry) implements. Members: the two it overrides.
package unnamed;

import android.view.View;

public interface ViewListener {
	void onViewAttached (View view);

	void onViewDetached (View view);
}
