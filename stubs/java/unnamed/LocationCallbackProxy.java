package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.location.zza;
import com.google.android.gms.internal.location.zzc;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.zzr;

/*
 * Stand-in for the binder proxy of ILocationCallback in play-services-location 21.0.1
 * (com.google.android.gms.location.zzp, whose constructor is package-private there). It sends each
 * call one-way over the binder with the codes LocationCallbackStub reads: 1 a LocationResult,
 * 2 a LocationAvailability, 3 the end of a flush. Built on the library's public proxy base zza
 * (zza() makes a request parcel, zzc(code, parcel) sends it) and its parcel helper zzc.
 */
public final class LocationCallbackProxy extends zza implements zzr {
    public LocationCallbackProxy(IBinder binder) {
        super(binder, "com.google.android.gms.location.ILocationCallback");
    }

    @Override
    public void zze(LocationResult result) throws RemoteException {
        Parcel data = zza();
        zzc.zzd(data, result);
        zzc(1, data);
    }

    @Override
    public void zzd(LocationAvailability availability) throws RemoteException {
        Parcel data = zza();
        zzc.zzd(data, availability);
        zzc(2, data);
    }

    @Override
    public void zzf() throws RemoteException {
        zzc(3, zza());
    }
}
