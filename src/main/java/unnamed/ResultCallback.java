package unnamed;

import com.google.firebase.encoders.ObjectEncoder;

/**
 * An encoder bound to ObjectEncoderContext.
 */
public interface ResultCallback<T> extends ObjectEncoder<T> {
}
