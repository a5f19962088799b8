/*
 * Rebuilds a LocationSettingsResult from a safe-parcel Parcel: the header gives the end position
 * and fields are read by id until that position. Field 1 is read as Status and field 2 as
 * LocationSettingsStates, and either stays null when absent.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;

public final class StatusResponseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        Status status = null;
        LocationSettingsStates responseData = null;

        // A later field with the same id overwrites the earlier value.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    status = SafeParcelReader.createParcelable(parcel, header, Status.CREATOR);
                    break;
                case 2:
                    responseData = SafeParcelReader.createParcelable(parcel, header, LocationSettingsStates.CREATOR);
                    break;
                default:
                    // Skipping uses the size in the field's header, so fields after an unknown id
                    // still parse.
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }

        // Checks that reading stopped exactly at the object's end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new LocationSettingsResult(status, responseData);
    }

    @Override
    public final Object[] newArray(int size) {
        // Typed as LocationSettingsResult, the type that createFromParcel builds.
        return new LocationSettingsResult[size];
    }
}
