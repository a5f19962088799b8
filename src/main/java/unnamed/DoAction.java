/*
 * Lets callers choose a blink by a Blink constant: create reads the constant's BlinkType and
 * passes it to blink, which returns the scene2d Action.
 */
package unnamed;

import com.badlogic.gdx.scenes.scene2d.Action;

// Alias of BlinkActions under GameState's names: DoAction.create(DoAction.Blink.X) =
// BlinkActions.blink(BlinkActions.BlinkType.X) (as BlinkActions.Type).
public class DoAction extends BlinkActions {
    /**
     * A null blink throws NullPointerException when its type is read.
     */
    public static Action create(Blink blink) {
        return blink(blink.type);
    }

    /**
     * The constructor is private, so these four constants are the only instances.
     */
    public static final class Blink {
        public static final Blink APPEAR_FAST_BLINK = new Blink(BlinkType.APPEAR_FAST_BLINK);
        public static final Blink DISAPPEAR_GENTLY_BLINK = new Blink(BlinkType.DISAPPEAR_GENTLY_BLINK);
        public static final Blink DISAPPEAR_DANGER_BLINK = new Blink(BlinkType.DISAPPEAR_DANGER_BLINK);
        public static final Blink FOREVER_BLINK = new Blink(BlinkType.FOREVER_BLINK);

        public final BlinkType type;

        private Blink(BlinkType type) {
            this.type = type;
        }
    }
}
