package unnamed;

import java.io.Closeable;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlinx.coroutines.CoroutineDispatcher;

public abstract class CloseableBase extends CoroutineDispatcher implements Closeable {
    /**
     * Shared key for picking CloseableBase elements.
     */
    public static final Factory Key = new Factory(null);

    // Key that picks CloseableBase instances out of elements keyed by the base type
    public static final class Factory extends AbstractElementKey<CoroutineDispatcher, CloseableBase> {
        public Factory() {
            super(CoroutineDispatcher.Key, CloseableCaster.INSTANCE);
        }

        /**
         * defaultArgs is unused; this is the same as the no-argument constructor.
         */
        public Factory(DefaultConstructorMarker defaultArgs) {
            this();
        }
    }
}
