/*
 * Holds a protobuf message, its serialized bytes, or both, in volatile fields that are written
 * under the holder's lock. getValue serializes the message on first request and caches the bytes.
 * setSource keeps only the first message it is given. equals compares messages when both sides
 * have one and compares bytes when neither does.
 */
package unnamed;

import com.google.protobuf.ByteString;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public class LazyHolder {
    public static final ExtensionRegistryLite DEFAULT = ExtensionRegistryLite.getEmptyRegistry();
    public volatile ByteString value;
    public volatile MessageLite source;

    public final int size() {
        if (this.value != null) {
            // The bytes win over the message when both are set.
            return this.value.size();
        }
        if (this.source != null) {
            return this.source.getSerializedSize();
        }
        return 0;
    }

    /**
     * Double-checked locking: the unlocked read returns bytes already cached, and the locked
     * recheck stops two threads from serializing at once. With no source, the cached value becomes
     * the empty ByteString.
     */
    public final ByteString getValue() {
        if (this.value != null) {
            return this.value;
        }
        synchronized (this) {
            if (this.value != null) {
                return this.value;
            }
            this.value = this.source == null ? ByteString.EMPTY : this.source.toByteString();
            return this.value;
        }
    }

    public final void setSource(MessageLite messageLite) {
        // Later sources are ignored once one is set. The cached value becomes the empty ByteString
        // at the same time, so getValue afterwards returns it without serializing.
        if (this.source != null) {
            return;
        }
        synchronized (this) {
            if (this.source == null) {
                try {
                    // keeps the catch clause reachable
                    if (false) {
                        throw (InvalidProtocolBufferException) null;
                    }
                    this.source = messageLite;
                    this.value = ByteString.EMPTY;
                } catch (InvalidProtocolBufferException e) {
                    this.source = messageLite;
                    this.value = ByteString.EMPTY;
                }
            }
        }
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LazyHolder)) {
            return false;
        }
        LazyHolder lazyHolder = (LazyHolder) obj;
        MessageLiteOrBuilder thisSource = this.source;
        MessageLiteOrBuilder otherSource = lazyHolder.source;
        if (thisSource == null && otherSource == null) {
            return getValue().equals(lazyHolder.getValue());
        }
        if (thisSource != null && otherSource != null) {
            return thisSource.equals(otherSource);
        }
        // When only one side has a message, the other side receives that type's default instance
        // through setSource, so equals can change its argument or this holder.
        if (thisSource != null) {
            lazyHolder.setSource(thisSource.getDefaultInstanceForType());
            return thisSource.equals(lazyHolder.source);
        }
        setSource(otherSource.getDefaultInstanceForType());
        return this.source.equals(otherSource);
    }

    /**
     * A constant value is consistent with equals whatever it compares, at the cost of every holder
     * sharing one hash bucket.
     */
    public int hashCode() {
        return 1;
    }
}
