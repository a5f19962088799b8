/*
 * Binder interface that receives a location lookup's Status and the resulting Location.
 */
package unnamed;

import android.location.Location;
import android.os.IInterface;

import com.google.android.gms.common.api.Status;

public interface LocationCallback extends IInterface
{
    void onLocationResult(Status status, Location location);
}
