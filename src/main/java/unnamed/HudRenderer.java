/*
 * Exposes AuraRenderer9 under HUD names. update sets the aura radius and setShares sets six colour
 * uniforms. The six draw methods each run one pass: background is the aura pass, rings the halo
 * pass, shares the light pass, overlay the light-halo pass, timeLeft the five-minute pass and
 * timer the main pass.
 */
package unnamed;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.math.Vector2;

// Alias of AuraRenderer9, the six-continent HUD rings (docs/names.tsv: HudRenderer); its calls in render order.
public class HudRenderer extends AuraRenderer9 {
    /**
     * This is the same Mesh reference as quadMesh, captured when the field initializer runs after
     * super().
     */
    public final Mesh shapes = quadMesh;

    /**
     * The two vectors are handed to the superclass unchanged, in the same order.
     */
    public HudRenderer(Camera owner, int size, Vector2 timerCenter, Vector2 counterCenter) {
        super(owner, size, timerCenter, counterCenter);
    }

    public void update(float value) {
        setAuraRadius(value);
    }

    public void setShares(float af, float as, float au, float eu, float na, float sa) {
        setColorUniforms(af, as, au, eu, na, sa);
    }

    public void drawBackground() {
        drawAuraPass();
    }

    public void drawRings() {
        drawHaloPass();
    }

    public void drawShares() {
        drawLightPass();
    }

    public void drawOverlay() {
        drawLightHaloPass();
    }

    public void drawTimeLeft(float time) {
        drawFiveMinPass(time);
    }

    public void drawTimer() {
        drawMainPass();
    }
}
