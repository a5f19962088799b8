package unnamed;

/**
 * Builds a handle for a resource of the given class under a key, using the given cache policy and
 * byte converter.
 */
public interface LoaderFactory {

    <T> ResourceHandle<T> create(String key, Class<T> resourceClass, CachePolicy cachePolicy, Converter<T, byte[]> converter);
}
