package unnamed;

import android.location.Location;
import android.os.RemoteException;

import com.google.android.gms.common.api.internal.IStatusCallback;
import com.google.android.gms.internal.location.zzdb;
import com.google.android.gms.internal.location.zzdf;
import com.google.android.gms.internal.location.zzq;
import com.google.android.gms.internal.location.zzs;
import com.google.android.gms.location.LastLocationRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;

/*
 * Stand-in for the binder interface IGoogleLocationManagerService of play-services-location 21.0.1
 * (com.google.android.gms.internal.location.zzo, obfuscated there), with only the calls its proxy
 * (LocationManagerProxy) makes; the argument types are the library's own.
 */
public interface LocationManagerService {
    void flushLocations(zzdb registration, IStatusCallback listener) throws RemoteException;

    void requestLocationUpdates(zzdb registration, LocationRequest request, IStatusCallback listener) throws RemoteException;

    Location getLastLocation() throws RemoteException;

    void removeUpdates(zzdf request) throws RemoteException;

    void setInstanceId(LocationSettingsRequest request, zzs callback, String instanceId) throws RemoteException;

    void getCurrentLocation(LastLocationRequest query, zzq callback) throws RemoteException;
}
