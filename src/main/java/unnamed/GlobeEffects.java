/*
 * Renames AuraRenderer9's uniform setters and six draw passes. Each method forwards a single call
 * with its arguments unchanged, so draw order and GL state stay with the superclass. The mapping
 * differs from GlobeRenderer's: here drawGlow runs the halo pass and drawAtmosphere runs the light
 * pass.
 */
package unnamed;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.math.Vector2;

// Alias of AuraRenderer9 under GameScreen8's names (its passes in GameScreen8's render order).
public class GlobeEffects extends AuraRenderer9 {
    /**
     * Field initializers run after the super constructor returns, so this holds whatever Mesh the
     * superclass has put in quadMesh by then.
     */
    public final Mesh shader = quadMesh;

    public GlobeEffects(Camera owner, int rayCount, Vector2 cursorScreen, Vector2 centerScreen) {
        super(owner, rayCount, cursorScreen, centerScreen);
    }

    /**
     * The value arrives as the aura radius, whatever the parameter name says.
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

    public void drawGlow() {
        drawHaloPass();
    }

    public void drawAtmosphere() {
        drawLightPass();
    }

    public void drawOverlay() {
        drawLightHaloPass();
    }

    public void drawTimer(float time) {
        drawFiveMinPass(time);
    }

    public void drawHud() {
        drawMainPass();
    }
}
