/*
 * Scene2d action that scales its target linearly from the scale it has when the action begins to
 * the one given by setEndScale. For example, start 1, end 2 and percent 0.25 give 1.25, while 0
 * and 1 land exactly on the endpoints.
 */
package unnamed;

import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

public class ScaleTween extends TemporalAction {
	public float startScaleX, startScaleY;
	public float endScaleX, endScaleY;

	@Override
	public void begin () {
		startScaleX = this.target.getScaleX();
		startScaleY = this.target.getScaleY();
	}

	@Override
	public void update (float percentDone) {
		float x, y;

		if (percentDone == 0) {
			x = startScaleX;
			y = startScaleY;
		}
		else if (percentDone == 1) {
			x = endScaleX;
			y = endScaleY;
		}
		else {
			x = startScaleX + (endScaleX - startScaleX) * percentDone;
			y = startScaleY + (endScaleY - startScaleY) * percentDone;
		}

		this.target.setScale(x, y);
	}

	public void setEndScale (float x, float y) {
		endScaleX = x;
		endScaleY = y;
	}
}
