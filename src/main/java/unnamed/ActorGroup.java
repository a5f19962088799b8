/*
 * Composite Action that runs every attached child on the same actor in each act call. It finishes
 * only once all attached children report done in a single pass. After that, further act calls
 * return true at once until restart.
 */
package unnamed;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

public class ActorGroup extends Action {

    public Array<Action> children = new Array<>(4);

    public boolean updating;

    @Override
    public boolean act(float delta) {
        if (updating) return true;
        updating = true;
        // Action.setActor(null) frees an action to its pool, so the pool is cleared while children
        // act. This keeps a detach caused by a child from resetting this group and emptying
        // children mid-loop; finally restores the pool.
        Pool stage = getPool();
        setPool(null);
        try {
            Array<Action> childrenArray = children;
            for (int i = 0, n = childrenArray.size; i < n && super.actor != null; i++) {
                Action child = childrenArray.get(i);
                // Children without an actor are skipped and do not keep the group from finishing.
                if (child.getActor() != null && !child.act(delta)) updating = false;
                if (super.actor == null) return true; // detached while a child was acting
            }
            return updating;
        } finally {
            setPool(stage);
        }
    }

    @Override
    public void restart() {
        updating = false;

        Array<Action> childrenArray = children;
        for (int i = 0, n = childrenArray.size; i < n; i++)
            childrenArray.get(i).restart();
    }

    @Override
    public void setActor(Actor batch) {
        // Children are set before super, so on detach they are updated before super.setActor(null)
        // can free this group and reset can empty children.
        Array<Action> childrenArray = children;
        for (int i = 0, n = childrenArray.size; i < n; i++) {
            childrenArray.get(i).setActor(batch);
        }
        super.setActor(batch);
    }

    /**
     * If the group is already attached, the new child is attached to the current actor immediately.
     */
    public void addChild(Action actor) {
        children.add(actor);
        Actor current = super.actor;
        if (current != null) actor.setActor(current);
    }

    @Override
    public void reset() {
        super.reset();
        children.clear();
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder(64);
        buffer.append(super.toString());
        buffer.append('(');
        Array<Action> childrenArray = children;
        for (int i = 0, n = childrenArray.size; i < n; i++) {
            if (i > 0) buffer.append(", ");
            buffer.append(childrenArray.get(i));
        }
        buffer.append(')');
        return buffer.toString();
    }
}
