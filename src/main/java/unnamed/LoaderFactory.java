/*
 * Declares a factory that builds a typed Transport from a key, a payload class, an Encoding and a
 * transformer from payloads to bytes.
 */
package unnamed;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.Transformer;
import com.google.android.datatransport.Transport;

public interface LoaderFactory {

    <T> Transport<T> create(String key, Class<T> resourceClass, Encoding cachePolicy, Transformer<T, byte[]> converter);
}
