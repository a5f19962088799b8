/*
 * Abstract base for coroutine context elements that keeps the key passed at construction and
 * delegates fold, get, minusKey and plus to the Kotlin Element default implementations, so
 * subclasses only add their own data.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

/**
 * Defines a context element.
 */
public abstract class ContextElement implements CoroutineContext.Element {
    /**
     * getKey returns this key, and the default implementations compare it against requested keys
     * for lookup and removal.
     */
    private final CoroutineContext.Key<?> key;

    /**
     * Creates a context element with the specified [key].
     */
    public ContextElement(CoroutineContext.Key<?> key) {
        this.key = key;
    }

    @Override
    public <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
        return CoroutineContext.Element.DefaultImpls.fold(this, initial, operation);
    }

    @Override
    public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
        return CoroutineContext.Element.DefaultImpls.get(this, key);
    }

    @Override
    public CoroutineContext.Key<?> getKey() {
        return key;
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key<?> key) {
        return CoroutineContext.Element.DefaultImpls.minusKey(this, key);
    }

    public CoroutineContext plus(CoroutineContext context) {
        return CoroutineContext.Element.DefaultImpls.plus(this, context);
    }

}
