/*
 * Binder stub for the location callback interface. asInterface returns the local object when the
 * binder lives in this process and otherwise wraps the binder in LocationCallbackProxy. Incoming
 * transactions are dispatched by code: 1 carries a LocationResult, 2 carries a
 * LocationAvailability, 3 has no payload, and any other code returns false.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.internal.location.zzc;
import com.google.android.gms.location.zzr;
import com.google.android.gms.internal.location.zzb;
import android.os.RemoteException;

public abstract class LocationCallbackStub extends zzb implements zzr {
    public static zzr asInterface(IBinder binder) {
        // The descriptor must match the one passed to super in the constructor, or local lookups
        // fail and a proxy is built.
        IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.location.ILocationCallback");
        if (queryLocalInterface instanceof zzr) {
            return (zzr) queryLocalInterface;
        }
        return new LocationCallbackProxy(binder);
    }

    public LocationCallbackStub() {
        super("com.google.android.gms.location.ILocationCallback");
    }

    @Override
    public final boolean zza(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        switch (i) {
            case 1:
                LocationResult locationResult = (LocationResult) zzc.zza(parcel, LocationResult.CREATOR);
                zzc.zzb(parcel);
                zze(locationResult);
                return true;
            case 2:
                LocationAvailability locationAvailability = (LocationAvailability) zzc.zza(parcel, LocationAvailability.CREATOR);
                zzc.zzb(parcel);
                zzd(locationAvailability);
                return true;
            case 3:
                zzf();
                return true;
            default:
                return false;
        }
    }
}
