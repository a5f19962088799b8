/*
 * Adapts a Resolver to the NameResolver interface; resolve passes tag and value through unchanged
 * and returns the delegate's result.
 */
package unnamed;

/**
 * Forwards lookups to a {@link Resolver}.
 */
public final class ProxyResolver implements NameResolver {
    public final Resolver delegate;

    public ProxyResolver(final Resolver delegate) {
        this.delegate = delegate;
    }

    @Override
    public final int resolve(int tag, String value) {
        return this.delegate.resolve(tag, value);
    }
}
