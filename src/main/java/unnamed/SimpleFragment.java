/*
 * Adds nothing to FragmentManager, so instances behave exactly like the superclass.
 */
package unnamed;

public class SimpleFragment extends androidx.fragment.app.FragmentManager {
}
