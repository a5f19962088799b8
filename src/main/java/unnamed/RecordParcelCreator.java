/*
 * Parcelable creator that reads a record of five values from a Parcel, dispatching on each field
 * header's id, and builds an fy from them.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class RecordParcelCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(final int size) {
        return new fy[size];
    }
    
    @Override
    public final Object createFromParcel(final Parcel parcel) {
        final int end = SafeParcelReader.r(parcel);
        // Defaults for fields absent from the parcel: Long.MAX_VALUE, 0, false, null and null.
        long longValue = Long.MAX_VALUE;
        int intValue = 0;
        boolean flag = false;
        String text = null;
        ErrorStatus status = null;
        // Fields may come in any order; a repeated id overwrites the earlier value, and ids other
        // than 1 to 5 are passed to q with their header.
        while (parcel.dataPosition() < end) {
            final int header = SafeParcelReader.l(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                default: {
                    SafeParcelReader.q(parcel, header);
                    continue;
                }
                case 5: {
                    // Field 5 is a nested ErrorStatus read through its own CREATOR.
                    status = SafeParcelReader.createParcelable(parcel, header, ErrorStatus.CREATOR);
                    continue;
                }
                case 4: {
                    text = SafeParcelReader.d(parcel, header);
                    continue;
                }
                case 3: {
                    flag = SafeParcelReader.j(parcel, header);
                    continue;
                }
                case 2: {
                    intValue = SafeParcelReader.n(parcel, header);
                    continue;
                }
                case 1: {
                    longValue = SafeParcelReader.o(parcel, header);
                    continue;
                }
            }
        }
        SafeParcelReader.h(parcel, end);
        return new fy(longValue, intValue, flag, text, status);
    }
}
