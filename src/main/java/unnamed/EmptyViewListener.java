/*
 * ViewListener whose attach and detach callbacks do nothing.
 */
package unnamed;

import android.view.View;

public class EmptyViewListener implements ViewListener {
    @Override
    public void onViewAttached(View view) {
    }

    @Override
    public void onViewDetached(View view) {

    }
}
