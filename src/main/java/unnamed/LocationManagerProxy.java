package unnamed;

import android.location.Location;
import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.location.LocationRequest;

/**
 * Each method writes its arguments in the order the remote service reads them and sends a fixed
 * transaction code. Changing either the order or the code breaks the call.
 */
public final class LocationManagerProxy extends BaseBinderProxy implements LocationManagerService {
	public LocationManagerProxy(IBinder binder) {
		// Descriptor of the remote interface this proxy talks to.
		super(binder, "com.google.android.gms.location.internal.IGoogleLocationManagerService");
	}

	@Override
	public final void flushLocations(RegistrationData registration, StatusListener listener) {
		Parcel data = this.newRequest();
		ParcelHelper.writeParcelable(data, registration);
		ParcelHelper.writeBinder(data, listener);
		this.send(89, data);
	}

	@Override
	public final void requestLocationUpdates(RegistrationData registration, LocationRequest request, StatusListener listener) {
		Parcel data = this.newRequest();
		ParcelHelper.writeParcelable(data, registration);
		ParcelHelper.writeParcelable(data, request);
		ParcelHelper.writeBinder(data, listener);
		this.send(88, data);
	}

	@Override
	public final Location getLastLocation() {
		// The Location is read before the reply is recycled, because a Parcel can't be used after
		// recycle.
		Parcel reply = this.call(7, this.newRequest());
		Location location = (Location)ParcelHelper.readParcelable(reply, Location.CREATOR);
		reply.recycle();
		return location;
	}

	@Override
	public final void removeUpdates(RemoveRequest request) {
		Parcel data = this.newRequest();
		ParcelHelper.writeParcelable(data, request);
		this.send(59, data);
	}

	@Override
	public final void setInstanceId(InstanceRequest request, InstanceCallback callback, String instanceId) {
		Parcel data = this.newRequest();
		ParcelHelper.writeParcelable(data, request);
		ParcelHelper.writeBinder(data, callback);
		data.writeString((String)null);
		this.send(63, data);
	}

	@Override
	public final void getCurrentLocation(LocationQuery query, LocationQueryCallback callback) {
		Parcel data = this.newRequest();
		ParcelHelper.writeParcelable(data, query);
		ParcelHelper.writeBinder(data, callback);
		this.send(82, data);
	}
}
