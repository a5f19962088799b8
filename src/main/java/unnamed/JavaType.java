/*
 * Lists value kinds, each paired with a default: numeric zero, false, an empty string or
 * ByteString, or null.
 */
package unnamed;

import com.google.protobuf.ByteString;

public enum JavaType {
    INT(0), LONG(0L), FLOAT(0.0F), DOUBLE(0.0D), BOOLEAN(Boolean.FALSE), STRING(""), BYTE_STRING(ByteString.EMPTY), ENUM((Object) null), MESSAGE((Object) null);

    public final Object defaultValue;

    JavaType(Object defaultValue) {
        this.defaultValue = defaultValue;
    }
}
