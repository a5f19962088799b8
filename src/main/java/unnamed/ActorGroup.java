package unnamed;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;

public class ActorGroup extends Actor2 {

    public ObjectList<Actor2> children = new ObjectList<>(4);

    public boolean updating;

    /**
     * A re-entrant call returns true at once. The stage is cleared while children act and is
     * restored in finally, even if a child throws. Any child with an actor that returns false
     * makes the result false.
     */
    @Override
    public boolean act(float delta) {
        if (updating) return true;
        updating = true;
        Stage stage = getStage();
        setStage(null);
        try {
            ObjectList<Actor2> childrenArray = children;
            // n is read once, so children added during this pass run on the next one. The loop
            // also stops as soon as this group loses its actor.
            for (int i = 0, n = childrenArray.size; i < n && super.actor != null; i++) {
                Actor2 child = childrenArray.get(i);
                if (child.getActor() != null && !child.act(delta)) updating = false;
                if (super.actor == null) return true; // detached while a child was acting
            }
            return updating;
        } finally {
            setStage(stage);
        }
    }

    @Override
    public void onFinished() {
        updating = false;

        ObjectList<Actor2> childrenArray = children;
        for (int i = 0, n = childrenArray.size; i < n; i++)
            childrenArray.get(i).onFinished();
    }

    @Override
    public void draw(Actor batch) {
        ObjectList<Actor2> childrenArray = children;
        for (int i = 0, n = childrenArray.size; i < n; i++) {
            childrenArray.get(i).draw(batch);
        }
        super.draw(batch);
    }

    /**
     * If the group is already attached, the new child is drawn onto the current actor immediately.
     */
    public void addChild(Actor2 actor) {
        children.add(actor);
        Actor current = super.actor;
        if (current != null) actor.draw(current);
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
        ObjectList<Actor2> childrenArray = children;
        for (int i = 0, n = childrenArray.size; i < n; i++) {
            if (i > 0) buffer.append(", ");
            buffer.append(childrenArray.get(i));
        }
        buffer.append(')');
        return buffer.toString();
    }
}
