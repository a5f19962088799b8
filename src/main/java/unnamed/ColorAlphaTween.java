/*
 * Scene2d action that fades a color's alpha from its value at start to endAlpha over the action's
 * duration.
 */
package unnamed;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

public class ColorAlphaTween extends TemporalAction {
    public Color color;
    public float startAlpha;
    public float endAlpha;

    public ColorAlphaTween() {
    }

    @Override
    public void begin () {
        // Without an explicit color, the actor's own color is used, so its alpha changes in place.
        // startAlpha is captured when the action begins, not when it is built.
        if (color == null) {
            color = this.actor.getColor();
        }
        startAlpha = color.a;
    }

    @Override
    public void update (float percent) {
        // Exact end values avoid rounding drift. In between, the alpha is interpolated: start 1
        // and end 0 at percent 0.25 give 0.75.
        if (percent == 0) color.a = startAlpha;
        else if (percent == 1) color.a = endAlpha;
        else {
            color.a = (startAlpha + ((endAlpha - startAlpha) * percent));
        }
    }

    public void setEndAlpha(float endAlpha) {
        this.endAlpha = endAlpha;
    }

    @Override
    public void reset () {
        super.reset();
        // Clearing color lets a reused action pick up its next actor's color.
        color = null;
    }
}
