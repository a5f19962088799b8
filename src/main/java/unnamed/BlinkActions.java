package unnamed;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;

/** The blinking alpha actions the screens put on labels, icons and buttons. */
public class BlinkActions {

    public enum BlinkType {
        /** Three quick blinks, ending shown. */
        APPEAR_FAST_BLINK,
        /** Five quick blinks, ending shown. */
        APPEAR_DANGER_BLINK,
        /** Three quick blinks, ending hidden. */
        DISAPPEAR_FAST_BLINK,
        /** Five quick blinks, ending hidden. */
        DISAPPEAR_DANGER_BLINK,
        /** Two slow blinks, ending hidden. */
        DISAPPEAR_GENTLY_BLINK,
        /** Two soft blinks, ending hidden. */
        DISAPPEAR_SOFT_BLINK,
        /** Two long blinks, ending hidden. */
        DISAPPEAR_SLOW_BLINK,
        /** Blinks until removed. */
        FOREVER_BLINK,
        /** Blinks quickly until removed. */
        FOREVER_FAST_BLINK,
        /** Fades out and back in slowly until removed. */
        FOREVER_SOFT_FADE_OUT
    }

    /** blink under the name CertificateDialog calls. */
    public static Action createAction(BlinkType type) {
        return blink(type);
    }

    /** blink under the name the race screens call. */
    public static Action create(BlinkType type) {
        return blink(type);
    }

    public static Action blink(BlinkType type) {
        switch (type) {
            case APPEAR_FAST_BLINK:
                return blinks(3, 0.1f, true);
            case APPEAR_DANGER_BLINK:
                return blinks(5, 0.08f, true);
            case DISAPPEAR_FAST_BLINK:
                return blinks(3, 0.1f, false);
            case DISAPPEAR_DANGER_BLINK:
                return blinks(5, 0.08f, false);
            case DISAPPEAR_GENTLY_BLINK:
                return blinks(2, 0.3f, false);
            case DISAPPEAR_SOFT_BLINK:
                return blinks(2, 0.4f, false);
            case DISAPPEAR_SLOW_BLINK:
                return blinks(2, 0.6f, false);
            case FOREVER_BLINK:
                return Actions.forever(Actions.sequence(Actions.fadeOut(0.5f), Actions.fadeIn(0.5f)));
            case FOREVER_FAST_BLINK:
                return Actions.forever(Actions.sequence(Actions.fadeOut(0.2f), Actions.fadeIn(0.2f)));
            case FOREVER_SOFT_FADE_OUT:
            default:
                return Actions.forever(Actions.sequence(Actions.fadeOut(1.5f), Actions.fadeIn(1.5f)));
        }
    }

    /** count fade-out/fade-in pairs of step seconds each; the last fade-in is left out to end hidden. */
    static Action blinks(int count, float step, boolean endShown) {
        SequenceAction sequence = Actions.sequence();
        for (int i = 0; i < count; i++) {
            sequence.addAction(Actions.fadeOut(step));
            if (endShown || i < count - 1) sequence.addAction(Actions.fadeIn(step));
        }
        return sequence;
    }

    /** BlinkType under the name some screens use (docs/names.tsv: BlinkActions.Type / create): each constant wraps its BlinkType. */
    public static final class Type {
        public static final Type APPEAR_FAST_BLINK = new Type(BlinkType.APPEAR_FAST_BLINK);
        public static final Type APPEAR_DANGER_BLINK = new Type(BlinkType.APPEAR_DANGER_BLINK);
        public static final Type DISAPPEAR_FAST_BLINK = new Type(BlinkType.DISAPPEAR_FAST_BLINK);
        public static final Type DISAPPEAR_DANGER_BLINK = new Type(BlinkType.DISAPPEAR_DANGER_BLINK);
        public static final Type DISAPPEAR_GENTLY_BLINK = new Type(BlinkType.DISAPPEAR_GENTLY_BLINK);
        public static final Type DISAPPEAR_SOFT_BLINK = new Type(BlinkType.DISAPPEAR_SOFT_BLINK);
        public static final Type DISAPPEAR_SLOW_BLINK = new Type(BlinkType.DISAPPEAR_SLOW_BLINK);
        public static final Type FOREVER_BLINK = new Type(BlinkType.FOREVER_BLINK);
        public static final Type FOREVER_FAST_BLINK = new Type(BlinkType.FOREVER_FAST_BLINK);
        public static final Type FOREVER_SOFT_FADE_OUT = new Type(BlinkType.FOREVER_SOFT_FADE_OUT);

        public final BlinkType blinkType;

        private Type(BlinkType blinkType) {
            this.blinkType = blinkType;
        }
    }

    /** blink(type) under the name some screens use. */
    public static Action create(Type type) {
        return blink(type.blinkType);
    }
}
