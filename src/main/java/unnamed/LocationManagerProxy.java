/*
 * Client-side binder proxy for the location manager service. Each method obtains a parcel from
 * zza, writes its arguments in a fixed order and sends them with a transaction number through zzc.
 * getLastLocation alone uses zzb and reads a reply. The write order and the numbers must match
 * what the remote service reads.
 */
package unnamed;

import android.location.Location;
import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.location.LocationRequest;
import android.os.RemoteException;
import com.google.android.gms.common.api.internal.IStatusCallback;
import com.google.android.gms.internal.location.zza;
import com.google.android.gms.internal.location.zzc;
import com.google.android.gms.internal.location.zzdb;
import com.google.android.gms.internal.location.zzdf;
import com.google.android.gms.internal.location.zzq;
import com.google.android.gms.internal.location.zzs;
import com.google.android.gms.location.LastLocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;

public final class LocationManagerProxy extends zza implements LocationManagerService {
	public LocationManagerProxy(IBinder binder) {
		// The descriptor string names the remote interface that the binder calls are made against.
		super(binder, "com.google.android.gms.location.internal.IGoogleLocationManagerService");
	}

	@Override
	public final void flushLocations(zzdb registration, IStatusCallback listener) throws RemoteException {
		Parcel data = this.zza();
		// Parcelable arguments go through zzc.zzd and callback interfaces through zzc.zze.
		// Swapping either the helpers or the argument order would misalign the remote read.
		zzc.zzd(data, registration);
		zzc.zze(data, listener);
		this.zzc(89, data);
	}

	@Override
	public final void requestLocationUpdates(zzdb registration, LocationRequest request, IStatusCallback listener) throws RemoteException {
		Parcel data = this.zza();
		zzc.zzd(data, registration);
		zzc.zzd(data, request);
		zzc.zze(data, listener);
		this.zzc(88, data);
	}

	@Override
	public final Location getLastLocation() throws RemoteException {
		Parcel reply = this.zzb(7, this.zza());
		// Reads the Location with its CREATOR and recycles the reply parcel before returning the
		// result.
		Location location = (Location)zzc.zza(reply, Location.CREATOR);
		reply.recycle();
		return location;
	}

	@Override
	public final void removeUpdates(zzdf request) throws RemoteException {
		Parcel data = this.zza();
		zzc.zzd(data, request);
		this.zzc(59, data);
	}

	@Override
	public final void setInstanceId(LocationSettingsRequest request, zzs callback, String instanceId) throws RemoteException {
		Parcel data = this.zza();
		zzc.zzd(data, request);
		zzc.zze(data, callback);
		data.writeString((String)null);
		this.zzc(63, data);
	}

	@Override
	public final void getCurrentLocation(LastLocationRequest query, zzq callback) throws RemoteException {
		Parcel data = this.zza();
		zzc.zzd(data, query);
		zzc.zze(data, callback);
		this.zzc(82, data);
	}
}
