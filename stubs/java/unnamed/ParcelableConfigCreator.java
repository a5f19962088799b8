package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/*
 * Stand-in for the obfuscated Parcelable.Creator of RootTelemetryConfiguration in
 * play-services-basement 18.4.0: reads back the fields 1 to 5 that ParcelableConfig.writeToParcel
 * writes. Called members only.
 */
public final class ParcelableConfigCreator implements Parcelable.Creator<ParcelableConfig> {
    @Override
    public ParcelableConfig createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int priority = 0;
        boolean enabled = false;
        boolean visible = false;
        int count = 0;
        int limit = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1: priority = SafeParcelReader.readInt(parcel, header); break;
                case 2: enabled = SafeParcelReader.readBoolean(parcel, header); break;
                case 3: visible = SafeParcelReader.readBoolean(parcel, header); break;
                case 4: count = SafeParcelReader.readInt(parcel, header); break;
                case 5: limit = SafeParcelReader.readInt(parcel, header); break;
                default: SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ParcelableConfig(priority, enabled, visible, count, limit);
    }

    @Override
    public ParcelableConfig[] newArray(int size) {
        return new ParcelableConfig[size];
    }
}
