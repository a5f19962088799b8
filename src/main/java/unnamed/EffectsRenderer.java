package unnamed;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Mesh;

// Alias of AuraRenderer11 (the ss game's screen effects), under the names GameScreen14 calls; the draw
// order is HackScreen's twin Backdrop order: aura, shadow, specular, circle, five-minute ring, range ring.
public class EffectsRenderer extends AuraRenderer11 {
    /** The point mesh the rings are drawn on. */
    public final Mesh resources = quadMesh;

    public EffectsRenderer(GameScreen14 world, Camera renderContext) {
        super(world, renderContext);
    }

    /** The aura radius follows the camera (AuraRenderer11.render(float)). */
    public void update(float radius) {
        render(radius);
    }

    /** The aura behind the globe. */
    public void render() {
        drawAura();
    }

    /** The shadow over the globe. */
    public void drawBack() {
        drawLight();
    }

    /** The specular light over the globe. */
    public void drawFront() {
        drawLightOuter();
    }

    /** The circle over the highlighted countries. */
    public void drawMid() {
        drawOuterAura();
    }

    /** The five-minute ring of the countdown (top left). */
    public void drawPulse(float countdown) {
        drawFiveMinute(countdown);
    }

    /** The continents' range chart values. */
    public void updateStats() {
        updateRangeUniforms();
    }
}
