package unnamed;

import androidx.fragment.app.Fragment;

/**
 * The base for errors tied to a specific fragment.
 */
public abstract class FragmentIllegalStateException extends RuntimeException {
    public final Fragment fragment;
    public FragmentIllegalStateException(Fragment fragment, String message) {
        super(message);
        this.fragment = fragment;
    }

    public final Fragment getFragment() {
        return this.fragment;
    }
}
