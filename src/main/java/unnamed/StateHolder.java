/*
 * Parcelable result holding an extras Bundle, an array of Feature items, an int status and a
 * connection telemetry configuration. It is written in the SafeParcel format and rebuilt through
 * CREATOR.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.ConnectionTelemetryConfiguration;

public final class StateHolder extends AbstractSafeParcelable {

    public static final Parcelable.Creator<StateHolder> CREATOR = new ResultCreator();
    public Bundle extras;
    public Feature[] items;
    public int status;
    public ConnectionTelemetryConfiguration contentInfo;

    /**
     * Leaves every field null or zero.
     */
    public StateHolder() {
    }

    public StateHolder(
            Bundle extras,
            Feature[] items,
            int status,
            ConnectionTelemetryConfiguration contentInfo
    ) {
        this.extras = extras;
        this.items = items;
        this.status = status;
        this.contentInfo = contentInfo;
    }


    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // Fields are tagged with ids 1 to 4 inside one object header. The write flags are passed
        // on to the Feature array and the telemetry object, and every nullable field is written
        // with writeNull false.
        int beginHeader = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeBundle(parcel, 1, this.extras, false);
        SafeParcelWriter.writeTypedArray(parcel, 2, this.items, i, false);
        SafeParcelWriter.writeInt(parcel, 3, this.status);
        SafeParcelWriter.writeParcelable(parcel, 4, this.contentInfo, i, false);
        SafeParcelWriter.finishObjectHeader(parcel, beginHeader);
    }
}
