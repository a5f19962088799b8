package unnamed;

/**
 * Wraps an {@link AsyncProvider} as a {@link Provider2}.
 */
public final class AdapterFactory {
    /**
     * Each call creates a new StreamAdapter around provider.
     */
    public static Provider2 wrap(AsyncProvider provider) {
        return new StreamAdapter(provider);
    }
}
