/*
 * Sink for typed values, where each call takes an int first and then the value. Several Java types
 * have more than one method; an int, for example, can go through Int32, SInt32, UInt32, Fixed32,
 * SFixed32 or Enum. Every numeric and bool list method takes an extra boolean, which the bytes and
 * string list methods lack.
 */
package unnamed;

import java.util.List;

public interface ValueWriter {
    void writeBool(int i, boolean z);

    /**
     * Lists are raw, so element types are not checked at compile time.
     */
    void writeBoolList(int i, List list, boolean z);

    void writeBytes(int i, ByteString byteString);

    void writeBytesList(int i, List list);

    void writeDouble(int i, double d);

    void writeDoubleList(int i, List list, boolean z);

    void writeEnum(int i, int i2);

    void writeEnumList(int i, List list, boolean z);

    void writeFixed32(int i, int i2);

    void writeFixed32List(int i, List list, boolean z);

    void writeFixed64(int i, long j);

    void writeFixed64List(int i, List list, boolean z);

    void writeFloat(int i, float f);

    void writeFloatList(int i, List list, boolean z);

    /**
     * Group writes are deprecated, as are writeStartGroup and writeEndGroup.
     */
    @Deprecated
    void writeGroup(int i, Object obj, Schema schema);

    void writeInt32(int i, int i2);

    void writeInt32List(int i, List list, boolean z);

    void writeInt64(int i, long j);

    void writeInt64List(int i, List list, boolean z);

    void writeSFixed32(int i, int i2);

    void writeSFixed32List(int i, List list, boolean z);

    void writeSFixed64(int i, long j);

    void writeSFixed64List(int i, List list, boolean z);

    void writeSInt32(int i, int i2);

    void writeSInt32List(int i, List list, boolean z);

    void writeSInt64(int i, long j);

    void writeSInt64List(int i, List list, boolean z);

    @Deprecated
    void writeStartGroup(int i);

    void writeString(int i, String str);

    void writeStringList(int i, List list);

    void writeUInt32(int i, int i2);

    void writeUInt32List(int i, List list, boolean z);

    void writeUInt64(int i, long j);

    void writeUInt64List(int i, List list, boolean z);

    @Deprecated
    void writeEndGroup(int i);

    /**
     * Messages, like groups, are written with a Schema passed alongside the object.
     */
    void writeMessage(int i, Object obj, Schema schema);
}
