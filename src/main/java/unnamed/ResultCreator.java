/*
 * Rebuilds a StateHolder from a SafeParcel-encoded Parcel for Android's Parcelable machinery.
 * createFromParcel reads the object header to find the end position, then reads each field header
 * in turn and dispatches on its id. It checks that the parcel stops exactly at the end before it
 * builds the holder. newArray supplies typed arrays of StateHolder.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.ConnectionTelemetryConfiguration;

public final class ResultCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // The returned value is the end offset of this object's data, and the loop stops there.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        Bundle bundle = null;
        Feature[] clusterItemArr = null;
        ConnectionTelemetryConfiguration places = null;
        int i = 0;
        // Field 1 is a Bundle, 2 a Feature array, 3 an int and 4 a ConnectionTelemetryConfiguration. Unknown ids are
        // skipped. Absent fields stay null, or 0 for the int.
        while (parcel.dataPosition() < end) {
            // Each header carries the field id and the field size; skipUnknownField uses the size
            // to jump past unknown fields.
            int readFieldHeader = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(readFieldHeader);
            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId != 3) {
                        if (fieldId != 4) {
                            SafeParcelReader.skipUnknownField(parcel, readFieldHeader);
                        } else {
                            places = (ConnectionTelemetryConfiguration) SafeParcelReader.createParcelable(parcel, readFieldHeader, ConnectionTelemetryConfiguration.CREATOR);
                        }
                    } else {
                        // A repeated id overwrites the earlier value, so the last occurrence wins.
                        i = SafeParcelReader.readInt(parcel, readFieldHeader);
                    }
                } else {
                    clusterItemArr = (Feature[]) SafeParcelReader.createTypedArray(parcel, readFieldHeader, Feature.CREATOR);
                }
            } else {
                bundle = SafeParcelReader.createBundle(parcel, readFieldHeader);
            }
        }
        // Fails if the reads stopped anywhere other than exactly at end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Constructor arguments follow field ids 1 to 4 in order.
        return new StateHolder(bundle, clusterItemArr, i, places);
    }

    @Override
    public final Object[] newArray(int i) {
        // Returns an array of the requested length with every element null.
        return new StateHolder[i];
    }
}
