package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/** Parcelable holding a version number and a list. */
public class ParcelableList extends bigIcon {

    public static final Parcelable.Creator<ParcelableList> CREATOR = new ParcelableListCreator();

    public final int version;

    @Nullable
    public List items;

    public ParcelableList(
            int version,
            @Nullable final List items) {
        this.version = version;
        this.items = items;
    }

    public final int getVersion() {
        return version;
    }

    public final List getItems() {
        return items;
    }

    public final void addItem(ListEntry item) {
        // items stays null until the first addItem. After that it is a mutable ArrayList, unless a
        // list was passed to the constructor.
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(item);
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        int header = ParcelWriter.beginObjectHeader(out);
        // Field ids 1 and 2 must match what ParcelableListCreator reads back.
        ParcelWriter.writeInt(out, 1, this.version);
        ParcelWriter.writeParcelableList(out, 2, items, false);
        ParcelWriter.endObjectHeader(out, header);
    }
}
