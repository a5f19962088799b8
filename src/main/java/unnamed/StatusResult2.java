package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

public final class StatusResult2 extends ParcelableBase implements HasStatus {

    public final Status status;

    /**
     * Shared instance; the wrapped status is never reassigned.
     */
    public static final StatusResult2 DEFAULT=new StatusResult2(Status.b);

    public static final Parcelable.Creator<StatusResult2> CREATOR = new StatusResult2Creator();

    public StatusResult2(Status status) {
        this.status = status;
    }

    @Override
    public final Status getStatus() {
        return status;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The value from beginHeader must be passed to endHeader so the header is closed. Status
        // is written as field 1.
        int i =ParcelWriter.beginHeader(dest);
        ParcelWriter.writeParcelable(dest, 1, this.status, flags, false);
        ParcelWriter.endHeader(dest, i);
    }
}
