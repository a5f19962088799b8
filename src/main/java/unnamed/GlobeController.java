package unnamed;

import com.badlogic.gdx.graphics.Camera;

// Alias of OrbitCameraController (docs/names.tsv: GlobeController and the OrbitCameraController aliases line).
public class GlobeController extends OrbitCameraController {
    /** maxDistance, computed once in the constructor. */
    public final float defaultDistance;

    public GlobeController(MenuController controller, Camera camera) {
        super(controller, camera);
        defaultDistance = maxDistance;
    }

    public void syncDistance() {
        updateRotationSpeed();
    }

    public void applyTransform() {
        updateCamera();
    }

    public void zoomTo(float distance) {
        setZoomTarget(distance);
    }

    public void rotateTo(float yaw, float pitch, float distance) {
        updateAngles(yaw, pitch, distance);
    }
}
