/*
 * Narrows a coroutine context element to CloseableBase and returns null for any other element.
 * CloseableBase.Factory passes the shared INSTANCE to its AbstractElementKey superclass.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class CloseableCaster extends Lambda<CloseableBase> implements Function1<CoroutineContext.Element, CloseableBase> {
    public static final CloseableCaster INSTANCE = new CloseableCaster();

    public CloseableCaster() {
        // Arity 1 matches the single Element argument of invoke.
        super(1);
    }

    @Override
    public final CloseableBase invoke(CoroutineContext.Element it) {
        if (it instanceof CloseableBase) {
            return (CloseableBase) it;
        }
        return null;
    }
}
