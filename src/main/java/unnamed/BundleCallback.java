/*
 * Redeclares FragmentResultListener's single callback, naming its string parameter type.
 */
package unnamed;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

public interface BundleCallback extends FragmentResultListener {
    void onFragmentResult(String type, Bundle result);
}
