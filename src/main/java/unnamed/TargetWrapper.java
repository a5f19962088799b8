/*
 * Wraps one DragAndDrop target as a Targeted value that never reports empty and returns the stored
 * target.
 */
package unnamed;

import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop.Target;

public final class TargetWrapper implements Targeted {
    public final Target target;

    public TargetWrapper(Target target) {
        this.target = target;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public Target getTarget() {
        return this.target;
    }

    @Override
    public String toString() {
        // Gives Object's default text, not the target's.
        return super.toString();
    }
}
