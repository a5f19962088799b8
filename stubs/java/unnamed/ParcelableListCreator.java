package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.MethodInvocation;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.List;

/*
 * Stand-in for the obfuscated Parcelable.Creator of TelemetryData in play-services-base 18.5.0:
 * reads back field 1 (version) and field 2 (the MethodInvocation list) that
 * ParcelableList.writeToParcel writes. Called members only.
 */
public final class ParcelableListCreator implements Parcelable.Creator<ParcelableList> {
    @Override
    public ParcelableList createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int version = 0;
        List items = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1: version = SafeParcelReader.readInt(parcel, header); break;
                case 2: items = SafeParcelReader.createTypedList(parcel, header, MethodInvocation.CREATOR); break;
                default: SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ParcelableList(version, items);
    }

    @Override
    public ParcelableList[] newArray(int size) {
        return new ParcelableList[size];
    }
}
