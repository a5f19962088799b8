/*
 * Binder interface whose implementations receive a single Play services Status result.
 */
package unnamed;

import android.os.IInterface;
import com.google.android.gms.common.api.Status;

public interface Callback2 extends IInterface {
    void onResult(Status status);
}
