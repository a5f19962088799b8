/*
 * Immutable status value with a code, version, package name, optional message and details, flags,
 * an item list and an optional nested cause, written to a Parcel with SafeParcelWriter. The
 * constructor stores items through ImmutableList.copyOf. equals compares every field, and hashCode
 * uses only version, packageName, message and details, which equal objects always share.
 * packageName is dereferenced without a null check in equals and toString, so it has to be
 * non-null.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.List;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class ErrorStatus extends AbstractSafeParcelable {

    public static final Parcelable.Creator<ErrorStatus> CREATOR = new SessionInfoCreator();

    public final int statusCode;
    public final int version;
    public final String message;
    public final String details;
    public final int flags;
    public final List items;
    public final ErrorStatus cause;
    public final String packageName;

    static {
        android.os.Process.myUid();
        android.os.Process.myPid();
    }

    public ErrorStatus(int version, int statusCode, String packageName, String message, String details, int flags, List items, ErrorStatus cause) {
        this.version = version;
        this.statusCode = statusCode;
        this.packageName = packageName;
        this.message = message;
        this.details = details;
        this.flags = flags;
        this.items = ImmutableList.copyOf(items);
        this.cause = cause;
    }

    @Override
    public final boolean equals(Object other) {
        if(!(other instanceof ErrorStatus)) {
            return false;
        }
        ErrorStatus status = (ErrorStatus)other;
        return this.version == status.version
                && this.statusCode == status.statusCode
                && this.flags == status.flags
                && this.packageName.equals(status.packageName)
                && NullSafe.equal(this.message, status.message)
                && NullSafe.equal(this.details, status.details)
                && NullSafe.equal(this.cause, status.cause)
                && this.items.equals(status.items);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[] {Integer.valueOf(this.version), this.packageName, this.message, this.details});
    }

    @Override
    public final String toString() {
        // The capacity is only a starting size. For example, version 3, package com.example.app
        // and message com.example.app: failed print 3/com.example.app[: failed], because a message
        // starting with the package name loses that prefix.
        int len = 18 + this.packageName.length() + (this.message == null ? 0 : this.message.length());
        StringBuilder sb = new StringBuilder(len);
        sb.append(this.version);
        sb.append("/");
        sb.append(this.packageName);
        if(this.message != null) {
            sb.append("[");
            if(this.message.startsWith(this.packageName)) {
                sb.append(this.message, this.packageName.length(), this.message.length());
            }
            else {
                sb.append(this.message);
            }
            sb.append("]");
        }
        if(this.details != null) {
            sb.append("/");
            // Details appear only as the hex of their String hashCode, never as text.
            sb.append(Integer.toHexString(this.details.hashCode()));
        }
        return sb.toString();
    }


    @Override
    public final void writeToParcel(Parcel out, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(out);

        // Field ids 1 to 8 are what a reader matches on. With allowNull false, a null message,
        // details or cause writes no field at all, and finishObjectHeader fills in the total
        // length.
        SafeParcelWriter.writeInt(out, 1, this.version);
        SafeParcelWriter.writeInt(out, 2, this.statusCode);
        SafeParcelWriter.writeString(out, 3, this.packageName, false);
        SafeParcelWriter.writeString(out, 4, this.message, false);
        SafeParcelWriter.writeInt(out, 5, this.flags);
        SafeParcelWriter.writeString(out, 6, this.details, false);
        SafeParcelWriter.writeParcelable(out, 7, this.cause, flags, false);
        SafeParcelWriter.writeTypedList(out, 8, this.items, false);

        SafeParcelWriter.finishObjectHeader(out, start);
    }
}
