/*
 * Binder interface with two callbacks: a StatusResult2 report and completion.
 */
package unnamed;

import android.os.IInterface;

public interface LocationCallbackInterface extends IInterface {

    void onLocationStatus(StatusResult2 result);

    void onFinished();
}
