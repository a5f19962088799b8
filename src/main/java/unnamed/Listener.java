/*
 * Callback that hands a Google Play services Result to its implementer.
 */
package unnamed;

import com.google.android.gms.common.api.Result;

public interface Listener {
    void onResult(Result rst);
}
