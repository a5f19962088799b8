package unnamed;

public abstract class AbstractElementKey<B extends Registry.Handler2, E extends B> implements Registry.HandlerFactory<E> {
    public final Registry.HandlerFactory<?> baseKey;
    public final Function<Registry.Handler2, E> safeCast;

    public AbstractElementKey(Registry.HandlerFactory<B> baseKey, Function<? super Registry.Handler2, ? extends E> safeCast) {
        ParamChecks.checkNotNullParameter(baseKey, "baseKey");
        ParamChecks.checkNotNullParameter(safeCast, "safeCast");
        this.safeCast = (Function)safeCast;
        // Since every key's baseKey is already unwrapped, this always stores the root key, however
        // deep the chain.
        this.baseKey = (Registry.HandlerFactory<?>)(baseKey instanceof AbstractElementKey ?
                ((AbstractElementKey)baseKey).baseKey :
                baseKey);
    }

    public final boolean matches(Registry.HandlerFactory<?> key) {
        ParamChecks.checkNotNullParameter(key, "key");
        // Every key derived from the same root matches that root as well as itself.
        return key == this || this.baseKey == key;
    }

    public final E cast(Registry.Handler2 element) {
        ParamChecks.checkNotNullParameter(element, "element");
        return (E)(this.safeCast.apply(element));
    }
}
