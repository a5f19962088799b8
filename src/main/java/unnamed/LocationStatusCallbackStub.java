/*
 * Binder stub for a location status callback: it unpacks transaction code 1 into a Status and a
 * Location and passes both to onLocationResult.
 */
package unnamed;

import android.location.Location;
import android.os.Parcel;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.location.zzc;
import com.google.android.gms.internal.location.zzb;

public abstract class LocationStatusCallbackStub extends zzb implements LocationCallback {
    public LocationStatusCallbackStub() {
        super("com.google.android.gms.location.internal.ILocationStatusCallback");
    }

    @Override
    public final boolean zza(int code, Parcel source, Parcel destination, int flag) {
        switch (code){
            case 1:{
                // Parcel reads are sequential, so Status must be read before Location.
                Status status = (Status) zzc.zza(source, Status.CREATOR);
                Location location = (Location) zzc.zza(source, Location.CREATOR);
                zzc.zzb(source);
                this.onLocationResult(status, location);
                return true;
            }
            default:
                // Other codes are reported as unhandled; destination is never written.
                return false;
        }
    }
}
