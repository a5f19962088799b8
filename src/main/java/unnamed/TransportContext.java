/*
 * Describes one send: a backend name, a priority, an encoding, an event and a transformer that
 * turns the event's payload into bytes. builder() returns the TransportContextImpl builder, and
 * getEncodedPayload runs the payload through the transformer.
 */
package unnamed;

import com.badlogic.gdx.scenes.scene2d.Event;

public abstract class TransportContext {

    public static abstract class Builder {
        public abstract TransportContext build();

        public abstract Builder setBackendName(String str);

        public abstract Builder setEncoding(Encoding encoding);

        public abstract Builder setEvent(Event<?> event);

        public abstract Builder setPriority(CachePolicy cachePolicy);

        public abstract Builder setTransformer(Transformer<?, byte[]> transformer);
    }

    public abstract String getBackendName();

    public abstract CachePolicy getPriority();

    public abstract Encoding getEncoding();

    public abstract Event<?> getEvent();

    public abstract Transformer<?, byte[]> getTransformer();

    public static Builder builder() {
        return new TransportContextImpl.Builder();
    }

    public byte[] getEncodedPayload() {
        // The raw cast removes the generic check, so a payload the transformer cannot accept fails
        // only at run time.
        return (byte[]) ((Transformer) getTransformer()).apply(getEvent().getPayload());
    }
}
