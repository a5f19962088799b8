package unnamed;

import android.location.Location;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.location.zza;
import com.google.android.gms.internal.location.zzc;
import com.google.android.gms.location.zzu;

/*
 * Stand-in for the binder proxy of ILocationListener in play-services-location 21.0.1
 * (com.google.android.gms.location.zzs, whose constructor is package-private there). It sends each
 * call one-way over the binder with the codes the listener stub reads: 1 a Location, 2 the end of
 * a flush. Built on the library's public proxy base zza and its parcel helper zzc.
 */
public final class LocationListenerProxy extends zza implements zzu {
    public LocationListenerProxy(IBinder binder) {
        super(binder, "com.google.android.gms.location.ILocationListener");
    }

    @Override
    public void zzd(Location location) throws RemoteException {
        Parcel data = zza();
        zzc.zzd(data, location);
        zzc(1, data);
    }

    @Override
    public void zze() throws RemoteException {
        zzc(2, zza());
    }
}
