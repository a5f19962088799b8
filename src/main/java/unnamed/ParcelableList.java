/*
 * Parcelable value holding an int version and an optional list, written in the SafeParcel format
 * and rebuilt through the ParcelableListCreator held in CREATOR.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.MethodInvocation;

/** Parcelable holding a version number and a list. */
public class ParcelableList extends AbstractSafeParcelable {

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

    public final void addItem(MethodInvocation item) {
        // Creates an ArrayList on first use, so a list constructed with null items can still be
        // appended to.
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(item);
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // Field ids 1 and 2 tag version and items inside one object header; items is written with
        // writeNull false.
        int header = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeInt(out, 1, this.version);
        SafeParcelWriter.writeTypedList(out, 2, items, false);
        SafeParcelWriter.finishObjectHeader(out, header);
    }
}
