package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a StateHolder from a parcel written as tagged fields, which may arrive in any order.
 */
public final class ResultCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.r(parcel);
        Bundle bundle = null;
        ListItem[] clusterItemArr = null;
        ContentInfo places = null;
        int i = 0;
        // Field 1 is a Bundle, 2 a ListItem array, 3 an int and 4 a ContentInfo. Unknown ids are
        // skipped. Absent fields stay null, or 0 for the int.
        while (parcel.dataPosition() < end) {
            int readFieldHeader = SafeParcelReader.l(parcel);
            int fieldId = SafeParcelReader.getFieldId(readFieldHeader);
            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId != 3) {
                        if (fieldId != 4) {
                            SafeParcelReader.q(parcel, readFieldHeader);
                        } else {
                            places = (ContentInfo) SafeParcelReader.c(parcel, readFieldHeader, ContentInfo.CREATOR);
                        }
                    } else {
                        i = SafeParcelReader.n(parcel, readFieldHeader);
                    }
                } else {
                    clusterItemArr = (ListItem[]) SafeParcelReader.f(parcel, readFieldHeader, ListItem.CREATOR);
                }
            } else {
                bundle = SafeParcelReader.a(parcel, readFieldHeader);
            }
        }
        SafeParcelReader.h(parcel, end);
        return new StateHolder(bundle, clusterItemArr, i, places);
    }

    @Override
    public final Object[] newArray(int i) {
        // Allocates a typed array of length i, every element null.
        return new StateHolder[i];
    }
}
