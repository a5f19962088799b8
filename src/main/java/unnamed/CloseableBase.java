package unnamed;

import java.io.Closeable;

public abstract class CloseableBase extends HandlerBase implements Closeable {
    /**
     * Shared key for picking CloseableBase elements.
     */
    public static final Factory Key = new Factory(null);

    // Key that picks CloseableBase instances out of elements keyed by the base type
    public static final class Factory extends AbstractElementKey<HandlerBase, CloseableBase> {
        public Factory() {
            super(HandlerBase.Key, CloseableCaster.INSTANCE);
        }

        /**
         * defaultArgs is unused; this is the same as the no-argument constructor.
         */
        public Factory(DefaultArgs defaultArgs) {
            this();
        }
    }
}
