/*
 * Encodes fields into an Android Parcel in a keyed format: each field starts with an int whose low
 * 16 bits hold the key and whose high 16 bits hold the payload size. Fixed-size values use
 * writeTag with a size of 4 or 8. Variable-size values use writeHeaderStart, write their payload,
 * then pass the returned position to finishHeader to backfill the length. A null value writes a
 * size-0 tag when allowNull is true and nothing otherwise. beginHeader and endHeader wrap a whole
 * object the same way under key 0x4F45.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ParcelWriter {

    public static int beginHeader(Parcel out) {
        return writeHeaderStart(out, 0x4F45);
    }

    public static void endHeader(Parcel out, int start) {
        finishHeader(out, start);
    }

    public static void writeBoolean(Parcel out, int key, boolean val) {
        writeTag(out, key, 4);
        out.writeInt(val ? 1 : 0);
    }

    public static void writeBundle(Parcel out, int key, Bundle val, boolean allowNull) {
        if(val == null) {
            if(allowNull) {
                writeTag(out, key, 0);
            }
        } else {
            int pos = writeHeaderStart(out, key);
            out.writeBundle(val);
            finishHeader(out, pos);
        }
    }

    public static void writeFloat(Parcel out, int key, float val) {
        writeTag(out, key, 4);
        out.writeFloat(val);
    }

    public static void writeBinder(Parcel out, int key, IBinder val, boolean allowNull) {
        if(val == null) {
            if(allowNull) {
                writeTag(out, key, 0);
            }
        } else {
            int pos = writeHeaderStart(out, key);
            out.writeStrongBinder(val);
            finishHeader(out, pos);
        }
    }

    public static void writeInt(Parcel out, int key, int val) {
        writeTag(out, key, 4);
        out.writeInt(val);
    }

    public static void writeIntArray(Parcel out, int key, int[] val, boolean allowNull) {
        if(val == null) {
            if(allowNull) {
                writeTag(out, key, 0);
            }
        } else {
            int pos = writeHeaderStart(out, key);
            out.writeIntArray(val);
            finishHeader(out, pos);
        }
    }

    public static void writeLong(Parcel out, int key, long val) {
        writeTag(out, key, 8);
        out.writeLong(val);
    }

    public static void writeParcelable(Parcel out, int key, Parcelable val, int flags, boolean allowNull) {
        if(val == null) {
            if(allowNull) {
                writeTag(out, key, 0);
            }
        } else {
            int pos = writeHeaderStart(out, key);
            val.writeToParcel(out, flags);
            finishHeader(out, pos);
        }
    }

    public static void writeString(Parcel out, int key, String val, boolean allowNull) {
        if(val == null) {
            if(allowNull) {
                writeTag(out, key, 0);
            }
        } else {
            int pos = writeHeaderStart(out, key);
            out.writeString(val);
            finishHeader(out, pos);
        }
    }

    public static void writeStringList(Parcel out, int key, List<String> val, boolean allowNull) {
        if(val == null) {
            if(allowNull) {
                writeTag(out, key, 0);
            }
        } else {
            int pos = writeHeaderStart(out, key);
            out.writeStringList(val);
            finishHeader(out, pos);
        }
    }

    public static <T extends Parcelable> void writeParcelableArray(Parcel out, int key, T[] val, int flags, boolean allowNull) {
        if(val == null) {
            if(allowNull) {
                writeTag(out, key, 0);
            }
        } else {
            int pos = writeHeaderStart(out, key);
            // Arrays and lists write an item count, then 0 for each null item or a length-prefixed
            // nested parcelable.
            int N = val.length;
            out.writeInt(N);
            for(int i = 0; i < N; i++) {
                T item = val[i];
                if(item == null) {
                    out.writeInt(0);
                } else {
                    writeNestedParcelable(out, item, flags);
                }
            }
            finishHeader(out, pos);
        }
    }

    public static <T extends Parcelable> void writeParcelableList(Parcel out, int key, List<T> val, boolean allowNull) {
        if(val == null) {
            if(allowNull) {
                writeTag(out, key, 0);
            }
        } else {
            int pos = writeHeaderStart(out, key);
            int N = val.size();
            out.writeInt(N);
            for(int i = 0; i < N; i++) {
                T item = val.get(i);
                if(item == null) {
                    out.writeInt(0);
                } else {
                    // List items are always written with flags 0, whereas the array form passes
                    // the caller's flags on.
                    writeNestedParcelable(out, item, 0);
                }
            }
            finishHeader(out, pos);
        }
    }

    // Writes the key with a length placeholder; returns the position right after it.
    public static int writeHeaderStart(Parcel out, int key) {
        // 0xFFFF in the high half marks that the length follows in the next int, and a key above
        // 0xFFFF would spill into those bits. For example, key 3 writes 0xFFFF0003, then 0, and
        // returns the position after that, say 108.
        out.writeInt(0xFFFF0000 | key);
        out.writeInt(0);
        return out.dataPosition();
    }

    // Fills in the length placeholder written by writeHeaderStart.
    public static void finishHeader(Parcel out, int start) {
        // Continuing the example, if the payload ends at 140, the method seeks to 104, writes 32
        // there and seeks back to 140 so later writes append.
        int end = out.dataPosition();
        out.setDataPosition(start - 4);
        out.writeInt(end - start);
        out.setDataPosition(end);
    }

    public static void writeTag(Parcel out, int key, int size) {
        // Key 2 with size 4 gives 2 | 4 << 16 = 0x00040002; both key and size must fit in 16 bits.
        out.writeInt(key | (size << 16));
    }

    // Writes a presence marker, then the parcelable, then overwrites the marker with its length.
    public static void writeNestedParcelable(Parcel out, Parcelable val, int flags) {
        int sizePos = out.dataPosition();
        out.writeInt(1);
        int valPos = out.dataPosition();
        val.writeToParcel(out, flags);
        int valEnd = out.dataPosition();
        out.setDataPosition(sizePos);
        // A reader therefore finds 0 for a null item and the payload byte count for any other.
        out.writeInt(valEnd - valPos);
        out.setDataPosition(valEnd);
    }

}
