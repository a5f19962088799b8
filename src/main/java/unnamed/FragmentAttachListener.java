/*
 * Callback interface that redeclares onAttachFragment, receiving the FragmentManager and the
 * fragment attached to it.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentOnAttachListener;

public interface FragmentAttachListener extends FragmentOnAttachListener {
    void onAttachFragment(FragmentManager manager,
                                               Fragment fragment);
}
