/*
 * Immutable value holding a priority, two flags, a count and a limit, written in SafeParcel form.
 * CREATOR rebuilds it from a parcel.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class ParcelableConfig extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ParcelableConfig> CREATOR = new ParcelableConfigCreator();
    public final int priority;
    public final boolean enabled;
    public final boolean visible;
    public final int count;
    public final int limit;

    public ParcelableConfig(int priority, boolean enabled, boolean visible, int count, int limit) {
        this.priority = priority;
        this.enabled = enabled;
        this.visible = visible;
        this.count = count;
        this.limit = limit;
    }

    public int getCount() {
        return this.count;
    }

    public int getLimit() {
        return this.limit;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public int getPriority() {
        return this.priority;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // beginObjectHeader reserves space for the object's length and returns its position, which
        // finishObjectHeader needs.
        int iBeginObjectHeader = SafeParcelWriter.beginObjectHeader(out);
        // Field ids 1 to 5 follow constructor order. The reading side matches fields by these ids,
        // so both sides must keep the same numbering.
        SafeParcelWriter.writeInt(out, 1, getPriority());
        SafeParcelWriter.writeBoolean(out, 2, isEnabled());
        SafeParcelWriter.writeBoolean(out, 3, isVisible());
        SafeParcelWriter.writeInt(out, 4, getCount());
        SafeParcelWriter.writeInt(out, 5, getLimit());
        // Writes the total length back into the reserved header, which readers use to find where
        // the object ends.
        SafeParcelWriter.finishObjectHeader(out, iBeginObjectHeader);
    }
}
