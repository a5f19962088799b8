package unnamed;

import android.location.Location;
import android.os.Parcel;

import com.google.android.gms.common.api.Status;

public abstract class LocationStatusCallbackStub extends Binder2 implements LocationCallback {
    public LocationStatusCallbackStub() {
        super("com.google.android.gms.location.internal.ILocationStatusCallback");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel source, Parcel destination, int flag) {
        switch (code){
            case 1:{
                Status status = (Status) ParcelUtil.readParcelable(source, Status.CREATOR);
                Location location = (Location) ParcelUtil.readParcelable(source, Location.CREATOR);
                ParcelUtil.checkEnd(source);
                this.onLocationResult(status, location);
                return true;
            }
            default:
                return false;
        }
    }
}
