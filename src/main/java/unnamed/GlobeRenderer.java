/*
 * Forwards each call to one AuraRenderer9 setter or draw pass, without changing any argument.
 * Under these names, drawAtmosphere runs the halo pass, drawGlow runs the light pass,
 * drawForeground runs the light-halo pass, drawPoints runs the five-minute pass and drawTimer runs
 * the main pass. A caller's order of calls is therefore the order the passes are drawn in.
 */
package unnamed;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.math.Vector2;

// Alias of AuraRenderer9 under CapitalGameScreen's names (its passes in CapitalGameScreen's render order).
public class GlobeRenderer extends AuraRenderer9 {
    /**
     * This is the same Mesh object as the inherited quadMesh, read once after the super
     * constructor has finished.
     */
    public final Mesh shapeRenderer = quadMesh;

    public GlobeRenderer(Camera owner, int rayCount, Vector2 cursorScreen, Vector2 centerScreen) {
        super(owner, rayCount, cursorScreen, centerScreen);
    }

    /**
     * The float is forwarded as the aura radius.
     */
    public void setTime(float radius) {
        setAuraRadius(radius);
    }

    public void setProgress(float af, float as, float au, float eu, float na, float sa) {
        setColorUniforms(af, as, au, eu, na, sa);
    }

    public void drawBackground() {
        drawAuraPass();
    }

    public void drawAtmosphere() {
        drawHaloPass();
    }

    public void drawGlow() {
        drawLightPass();
    }

    public void drawForeground() {
        drawLightHaloPass();
    }

    public void drawPoints(float time) {
        drawFiveMinPass(time);
    }

    public void drawTimer() {
        drawMainPass();
    }
}
