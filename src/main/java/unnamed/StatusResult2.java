/*
 * Parcelable Result wrapping one Status; DEFAULT wraps a success status, and CREATOR supplies the
 * reader. writeToParcel stores the status as field 1 inside a SafeParcel object header.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.api.Result;

public final class StatusResult2 extends AbstractSafeParcelable implements Result {

    public final Status status;

    public static final StatusResult2 DEFAULT=new StatusResult2(Status.RESULT_SUCCESS);

    public static final Parcelable.Creator<StatusResult2> CREATOR = new StatusResultCreator();

    public StatusResult2(Status status) {
        this.status = status;
    }

    @Override
    public final Status getStatus() {
        return status;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The returned header position must be passed to finishObjectHeader, which fills in the
        // object's length once the fields are written.
        int i =SafeParcelWriter.beginObjectHeader(dest);
        // Passing false means a null status is left out rather than written as an explicit null.
        SafeParcelWriter.writeParcelable(dest, 1, this.status, flags, false);
        SafeParcelWriter.finishObjectHeader(dest, i);
    }
}
