/*
 * Encodes objects to an OutputStream through per-class encoders: each encode call builds a new
 * EncodingContext over the stream, both class-keyed maps and the fallback encoder, and hands it
 * the value. Builder collects registrations, and build copies its maps into the registry, so later
 * registrations on the same Builder don't change registries already built. Unless it is replaced,
 * the fallback throws an EncodingException that names the value's class.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class EncoderRegistry {
  public final Map<Class<?>, ResultCallback<?>> objectEncoders;
  public final Map<Class<?>, ValueEncoder<?>> valueEncoders;
  public final ResultCallback<Object> fallbackEncoder;

  public EncoderRegistry(
          Map<Class<?>, ResultCallback<?>> objectEncoders,
          Map<Class<?>, ValueEncoder<?>> valueEncoders,
          ResultCallback<Object> fallbackEncoder
  ) {
    this.objectEncoders = objectEncoders;
    this.valueEncoders = valueEncoders;
    this.fallbackEncoder = fallbackEncoder;
  }

  public static Builder builder() {
    return new Builder();
  }

  public void encode(Object value, OutputStream stream) throws IOException {
    new EncodingContext(stream, objectEncoders, valueEncoders, fallbackEncoder).encode(value);
  }

  public byte[] encodeToBytes(Object value) {
    ByteArrayOutputStream stream = new ByteArrayOutputStream();

    try {
      encode(value, stream);
    } catch (IOException e) {
      // can't happen, as ByteArrayOutputStream does not perform real I/O
    }

    return stream.toByteArray();
  }

  public static final class Builder implements EncoderBuilder<Builder> {
    /**
     * For example, a java.util.Date value with no registered encoder fails with "Couldn't find
     * encoder for type java.util.Date".
     */
    public static final ResultCallback<Object> defaultEncoder = (value, context) -> {
      throw new EncodingException("Couldn't find encoder for type " + value.getClass().getCanonicalName());
    };

    public final Map<Class<?>, ResultCallback<?>> objectEncoders = new HashMap<>();
    public final Map<Class<?>, ValueEncoder<?>> valueEncoders = new HashMap<>();
    public ResultCallback<Object> fallbackEncoder = defaultEncoder;

    public Builder() {
    }

    public EncoderRegistry build() {
      return new EncoderRegistry(
              new HashMap<>(this.objectEncoders),
              new HashMap<>(this.valueEncoders),
              this.fallbackEncoder
      );
    }

    @Override
    public <U> Builder registerEncoder(Class<U> clazz, ResultCallback<? super U> encoder) {
      this.objectEncoders.put(clazz, encoder);
      // Dropping any value encoder for the same class leaves this object encoder as the one kept
      // for it; put also replaces an earlier object encoder for that class.
      this.valueEncoders.remove(clazz);
      return this;
    }

    public Builder configure(Configurator builderConfigurator) {
      builderConfigurator.configure(this);
      return this;
    }
  }
}
