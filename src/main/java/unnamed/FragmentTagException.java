/*
 * Strict-mode violation for adding a fragment to a container through a <fragment> XML tag; it
 * keeps the container and names both in the message.
 */
package unnamed;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.strictmode.Violation;

public final class FragmentTagException extends Violation {
    public final ViewGroup container;

    public FragmentTagException(Fragment fragment, ViewGroup container) {
        super(fragment, "Attempting to use <fragment> tag to add fragment " + fragment + " to container " + container);
        this.container = container;
    }
}
