/*
 * Popup list menu contract: show, dismiss, report whether it is showing, and expose its ListView.
 */
package unnamed;

import android.widget.ListView;

import androidx.appcompat.view.menu.ShowableListMenu;

public interface ListPopup extends ShowableListMenu {
    boolean isShowing();
    void show();
    void dismiss();
    ListView getListView();
}
