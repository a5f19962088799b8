/*
 * Abstract fragment strict-mode Violation that also exposes the offending Fragment through a
 * public final field.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.strictmode.Violation;

public abstract class FragmentIllegalStateException extends Violation {
    public final Fragment fragment;
    public FragmentIllegalStateException(Fragment fragment, String message) {
        super(fragment, message);
        this.fragment = fragment;
    }
}
