package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class StateHolder extends bigIcon {

    public static final Parcelable.Creator<StateHolder> CREATOR = new ResultCreator();
    public Bundle extras;
    public ListItem[] items;
    public int status;
    public StateInfo contentInfo;

    public StateHolder() {
    }

    public StateHolder(
            Bundle extras,
            ListItem[] items,
            int status,
            StateInfo contentInfo
    ) {
        this.extras = extras;
        this.items = items;
        this.status = status;
        this.contentInfo = contentInfo;
    }


    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // Field ids 1 to 4 must match the ids read back by CREATOR. The header opened here has to
        // be closed after the last field.
        int beginHeader = ParcelWriter.beginObjectHeader(parcel);
        ParcelWriter.writeBundle(parcel, 1, this.extras, false);
        ParcelWriter.writeParcelableArray(parcel, 2, this.items, i, false);
        ParcelWriter.writeInt(parcel, 3, this.status);
        ParcelWriter.writeParcelable(parcel, 4, this.contentInfo, i, false);
        ParcelWriter.endObjectHeader(parcel, beginHeader);
    }
}
