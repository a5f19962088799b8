/*
 * Lets the key of a derived coroutine context element also stand for its base key: matches accepts
 * this key or the base key, and cast converts an element to the derived type through the supplied
 * function.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public abstract class AbstractElementKey<B extends CoroutineContext.Element, E extends B> implements CoroutineContext.Key<E> {
    public final CoroutineContext.Key<?> baseKey;
    public final Function1<CoroutineContext.Element, E> safeCast;

    public AbstractElementKey(CoroutineContext.Key<B> baseKey, Function1<? super CoroutineContext.Element, ? extends E> safeCast) {
        Intrinsics.checkNotNullParameter(baseKey, "baseKey");
        Intrinsics.checkNotNullParameter(safeCast, "safeCast");
        this.safeCast = (Function1)safeCast;
        // Chains are flattened here, so when baseKey is itself an AbstractElementKey its root is
        // stored and matches always compares against that root.
        this.baseKey = (CoroutineContext.Key<?>)(baseKey instanceof AbstractElementKey ?
                ((AbstractElementKey)baseKey).baseKey :
                baseKey);
    }

    public final boolean matches(CoroutineContext.Key<?> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return key == this || this.baseKey == key;
    }

    public final E cast(CoroutineContext.Element element) {
        Intrinsics.checkNotNullParameter(element, "element");
        return (E)(this.safeCast.invoke(element));
    }
}
