package unnamed;

import android.widget.ListView;

/**
 * A popup holding a ListView that can be shown, dismissed and checked for visibility.
 */
public interface ListPopup {
    boolean isShowing();
    void show();
    void dismiss();
    ListView getListView();
}
