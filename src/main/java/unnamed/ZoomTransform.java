/*
 * Action that grows the target's scale by (scaleX, scaleY) over its run. Each step adds the share
 * for its progress, for example a step covering 0.25 of the run adds 0.25 of scaleX.
 */
package unnamed;

import com.badlogic.gdx.scenes.scene2d.actions.RelativeTemporalAction;

public class ZoomTransform extends RelativeTemporalAction {
    public float scaleX;
    public float scaleY;

    @Override
    public void updateRelative(float f) {
        this.target.scaleBy(this.scaleX * f, this.scaleY * f);
    }

    public void setScale(float f, float f2) {
        this.scaleX = f;
        this.scaleY = f2;
    }
}
