package unnamed;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.VisibleAction;
import com.badlogic.gdx.utils.Pool;

// Alias of com.badlogic.gdx.scenes.scene2d.actions.Actions, with the extra names RaceScreen imports (docs/names.tsv: ActionFactory).
public class ActionFactory extends Actions {
    /** Actions.run. */
    public static RunnableAction runTask(Runnable runnable) {
        return Actions.run(runnable);
    }

    /** Actions.hide. */
    public static VisibleAction makeHidden() {
        return Actions.hide();
    }

    /** Actions.show. */
    public static VisibleAction makeVisible() {
        return Actions.show();
    }

    /** An empty group whose children run one after another (as Actions.sequence()). */
    public static ActorGroup group() {
        return new SequenceGroup();
    }

    // Actions.alpha / fadeIn / fadeOut / delay / run / sequence ... are inherited from Actions, so the
    // callers' ActionFactory.delay(...) (CountrySelectTable) and a static import of both classes
    // (RaceScreen) name the same members.

    /** ActorGroup (the ParallelAction copy) acting as SequenceAction: one child at a time, in order. */
    public static class SequenceGroup extends ActorGroup {
        public int index;

        @Override
        public boolean act(float delta) {
            if (index >= children.size) return true;
            Pool pool = getPool();
            setPool(null); // Ensure this action can't be returned to the pool while executing.
            try {
                if (children.get(index).act(delta)) {
                    if (actor == null) return true; // This action was removed.
                    index++;
                    if (index >= children.size) return true;
                }
                return false;
            } finally {
                setPool(pool);
            }
        }

        @Override
        public void restart() {
            super.restart();
            index = 0;
        }
    }
}
