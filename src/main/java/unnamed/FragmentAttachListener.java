package unnamed;

import androidx.fragment.app.Fragment;

public interface FragmentAttachListener {
    /**
     * Receives each fragment together with the manager it was attached to.
     */
    void onFragmentAttached(androidx.fragment.app.i manager,
                                               Fragment fragment);
}
