/*
 * Rebuilds an ErrorStatus from a Parcel in safe-parcel layout. It reads the object header to find
 * the end position, then loops over field headers, dispatching on field ids 1 to 8 and skipping
 * any other id. Finally it checks that reading stopped exactly at the end.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.Feature;

public final class SessionInfoCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        int end = SafeParcelReader.validateObjectHeader(parcel);

        // These are the values used when a field is absent: an empty list, null strings and
        // status, and zero for the ints. Fields may arrive in any order, and a repeated id
        // overwrites the earlier value.
        List<Feature> intents = ImmutableList.empty();
        String packageName = null, sessionId = null, signature = null;
        ErrorStatus app = null;
        int endHour = 0;
        int version = 0;
        int startHour = 0;

        while (parcel.dataPosition() < end)
        {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header))
            {
                case 1 ->
                {
                    version = SafeParcelReader.readInt(parcel, header);
                }
                case 2 ->
                {
                    startHour = SafeParcelReader.readInt(parcel, header);
                }
                case 3 ->
                {
                    packageName = SafeParcelReader.createString(parcel, header);
                }
                case 4 ->
                {
                    sessionId = SafeParcelReader.createString(parcel, header);
                }
                case 5 ->
                {
                    endHour = SafeParcelReader.readInt(parcel, header);
                }
                case 6 ->
                {
                    signature = SafeParcelReader.createString(parcel, header);
                }
                case 7 ->
                {
                    app = SafeParcelReader.createParcelable(parcel, header, ErrorStatus.CREATOR);
                }
                case 8 ->
                {
                    intents = SafeParcelReader.createTypedList(parcel, header, Feature.CREATOR);
                }
                default ->
                {
                    SafeParcelReader.skipUnknownField(parcel, header);
                }
            }
        }
        // Fails if reading stopped anywhere other than the end position found from the header.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // The constructor's argument order differs from the field ids: signature (6) comes before
        // endHour (5), and intents (8) before app (7).
        return new ErrorStatus(version, startHour, packageName, sessionId, signature, endHour, intents, app);
    }

    @Override
    public final Object[] newArray(int size)
    {
        // Returns an array of ErrorStatus rather than Object, so the array type matches what
        // createFromParcel builds.
        return new ErrorStatus[size];
    }
}
