package unnamed;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Mesh;

// Alias of AuraRenderer7 under CitiesGameScreen's names, matched by position with the twin
// GameScreen / AuraRenderer2 calls: onZoom = render, batch = quad, renderBackground / renderMarkers /
// renderBorders / renderSelection = drawPassA / B / C / D, renderCountdown = drawFiveMin, renderHud =
// drawProgress.
public class OverlayRenderer extends AuraRenderer7 {
    public final Mesh batch;

    public OverlayRenderer(CitiesGameScreen world, Camera camera) {
        super(world, camera);
        batch = quad;
    }

    public void onZoom(float value) {
        render(value);
    }

    public void renderBackground() {
        drawPassA();
    }

    public void renderMarkers() {
        drawPassB();
    }

    public void renderBorders() {
        drawPassC();
    }

    public void renderSelection() {
        drawPassD();
    }

    public void renderCountdown(float minutes) {
        drawFiveMin(minutes);
    }

    public void renderHud() {
        drawProgress();
    }
}
