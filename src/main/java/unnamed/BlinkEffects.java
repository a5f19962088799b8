/*
 * Exposes BlinkActions' blink factories under another class name. Its nested Type hides
 * BlinkActions.Type and holds each BlinkType constant itself, so BlinkEffects.Type.X works with
 * create(BlinkType).
 */
package unnamed;

// Alias of BlinkActions (docs/names.tsv: BlinkEffects; create = blink, Type = BlinkType).
public class BlinkEffects extends BlinkActions {
    /** The BlinkType constants under the name Type. */
    public static final class Type {
        /**
         * These are plain references to the enum constants, not wrappers. Passing one to create
         * picks the create(BlinkType) overload, which here yields blinks(3, 0.1f, true).
         */
        public static final BlinkType APPEAR_FAST_BLINK = BlinkType.APPEAR_FAST_BLINK;
        public static final BlinkType APPEAR_DANGER_BLINK = BlinkType.APPEAR_DANGER_BLINK;
        public static final BlinkType DISAPPEAR_FAST_BLINK = BlinkType.DISAPPEAR_FAST_BLINK;
        public static final BlinkType DISAPPEAR_DANGER_BLINK = BlinkType.DISAPPEAR_DANGER_BLINK;
        public static final BlinkType DISAPPEAR_GENTLY_BLINK = BlinkType.DISAPPEAR_GENTLY_BLINK;
        public static final BlinkType DISAPPEAR_SOFT_BLINK = BlinkType.DISAPPEAR_SOFT_BLINK;
        public static final BlinkType DISAPPEAR_SLOW_BLINK = BlinkType.DISAPPEAR_SLOW_BLINK;
        /**
         * The three FOREVER constants give actions that never finish on their own, so they must be
         * removed from the actor.
         */
        public static final BlinkType FOREVER_BLINK = BlinkType.FOREVER_BLINK;
        public static final BlinkType FOREVER_FAST_BLINK = BlinkType.FOREVER_FAST_BLINK;
        public static final BlinkType FOREVER_SOFT_FADE_OUT = BlinkType.FOREVER_SOFT_FADE_OUT;
    }
}
