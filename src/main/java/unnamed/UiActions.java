/*
 * Gives scene2d's Actions factories extra static names. Each method forwards its arguments
 * unchanged to the Actions overload with the same parameters and returns the pooled action that
 * overload builds. Callers can therefore pick a sequence by its count of actions, or an eased form
 * by name.
 */
package unnamed;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleByAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;

// Alias of com.badlogic.gdx.scenes.scene2d.actions.Actions (with the arity- and easing-named forms the screens call).
public class UiActions extends Actions {
    /**
     * Returns an empty sequence. Actions are added to it afterwards with addAction and run one
     * after another.
     */
    public static SequenceAction newSequence() {
        return sequence();
    }

    public static SequenceAction sequence2(Action a, Action b) {
        return sequence(a, b);
    }

    public static SequenceAction sequence3(Action a, Action b, Action c) {
        return sequence(a, b, c);
    }

    public static SequenceAction sequence4(Action a, Action b, Action c, Action d) {
        return sequence(a, b, c, d);
    }

    public static SequenceAction sequence5(Action a, Action b, Action c, Action d, Action e) {
        return sequence(a, b, c, d, e);
    }

    /**
     * Moves by an offset from the current position over duration seconds, with the interpolation
     * shaping progress. For example, moveByEased(0, 50, 0.3f, ...) ends 50 units higher.
     */
    public static MoveByAction moveByEased(float x, float y, float duration, Interpolation interpolation) {
        return moveBy(x, y, duration, interpolation);
    }

    /**
     * The alignment chooses which point of the actor, such as its centre or a corner, is placed on
     * x, y.
     */
    public static MoveToAction moveToAlignedEased(float x, float y, int alignment, float duration, Interpolation interpolation) {
        return moveToAligned(x, y, alignment, duration, interpolation);
    }

    public static ScaleToAction scaleToEased(float x, float y, float duration, Interpolation interpolation) {
        return scaleTo(x, y, duration, interpolation);
    }

    public static ScaleByAction scaleByEased(float x, float y, float duration, Interpolation interpolation) {
        return scaleBy(x, y, duration, interpolation);
    }
}
