package unnamed;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.location.zzb;
import com.google.android.gms.internal.location.zzc;

/*
 * Stand-in for the binder stub of IFusedLocationProviderCallback in play-services-location 21.0.1
 * (obfuscated there, with the library's own result parcelable): code 1 delivers a StatusResult2,
 * code 2 the end of the call, to LocationCallbackInterface. Built on the library's public stub base
 * zzb and its parcel helper zzc.
 */
public abstract class StatusCallback extends zzb implements LocationCallbackInterface {
    public StatusCallback() {
        super("com.google.android.gms.location.internal.IFusedLocationProviderCallback");
    }

    @Override
    protected boolean zza(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1:
                StatusResult2 result = (StatusResult2) zzc.zza(data, StatusResult2.CREATOR);
                zzc.zzb(data);
                onLocationStatus(result);
                return true;
            case 2:
                onFinished();
                return true;
            default:
                return false;
        }
    }
}
