/*
 * Binder interface with one callback receiving GMS callbacks and a service request.
 */
package unnamed;

import android.os.IInterface;
import com.google.android.gms.common.internal.GetServiceRequest;
import com.google.android.gms.common.internal.IGmsCallbacks;

public interface ResultCallback2
    extends IInterface {
  public void onResult(IGmsCallbacks result, GetServiceRequest startIntent);

}
