package unnamed;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.strictmode.Violation;

/* Reports an attempt to reuse a {@link Fragment} instance that already had an ID.
 */
public final class FragmentReuseException extends Violation {
    /**
     * This is kept as a field so handlers can read the earlier ID without parsing the message.
     */
    public final String previousFragmentId;

    /* Create a {@link FragmentReuseException} for a reused {@link Fragment} and its previous id.
     *
     * @param fragment that was reused
     * @param previousFragmentId the id the fragment had before
     */
    public FragmentReuseException(@NonNull Fragment fragment, @NonNull String previousFragmentId) {
        // The message combines the fragment's string form with its previous ID.
        super(fragment, "Attempting to reuse fragment " + fragment + " with previous ID "
                + previousFragmentId);
        this.previousFragmentId = previousFragmentId;
    }
}
