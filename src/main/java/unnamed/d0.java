/*
 * Gives scene2d's Actions factories short static names. Each method passes its arguments straight
 * through and returns the pooled action Actions builds, adding no state or logic of its own.
 */
package unnamed;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;

// Alias of com.badlogic.gdx.scenes.scene2d.actions.Actions under its obfuscated static names
// (docs/names.tsv, the Actions letters line), for the files that call it d0 (ScreenshotPanel, SightHolder).
public class d0 {
    public static DelayAction d(float duration) { return Actions.delay(duration); }
    /**
     * Animates the actor's alpha up to 1 over duration seconds; g below does the same toward 0.
     */
    public static AlphaAction e(float duration) { return Actions.fadeIn(duration); }
    public static AlphaAction g(float duration) { return Actions.fadeOut(duration); }
    /**
     * The wrapped action restarts each time it ends and never completes, so it runs until removed
     * from its actor.
     */
    public static RepeatAction i(Action action) { return Actions.forever(action); }
    public static MoveByAction l(float x, float y, float duration, Interpolation interpolation) {
        return Actions.moveBy(x, y, duration, interpolation);
    }
    /**
     * The runnable runs once, when the action is reached, which lets a sequence end with a
     * callback.
     */
    public static RunnableAction s(Runnable runnable) { return Actions.run(runnable); }
    /**
     * Sequences of two, three and four actions run each one only after the previous one has
     * finished.
     */
    public static SequenceAction A(Action a, Action b) { return Actions.sequence(a, b); }
    public static SequenceAction B(Action a, Action b, Action c) { return Actions.sequence(a, b, c); }
    public static SequenceAction C(Action a, Action b, Action c, Action d) { return Actions.sequence(a, b, c, d); }
}
