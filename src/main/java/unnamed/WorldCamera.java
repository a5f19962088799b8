package unnamed;

import com.badlogic.gdx.graphics.PerspectiveCamera;

// Alias of com.badlogic.gdx.graphics.PerspectiveCamera (docs/names.tsv: WorldCamera).
public class WorldCamera extends PerspectiveCamera {
    public WorldCamera(float fieldOfViewY, float viewportWidth, float viewportHeight) {
        super(fieldOfViewY, viewportWidth, viewportHeight);
    }

    /** lookAt under HackScreen's name (GameScreen14, its twin, calls lookAt(0, 0, 0) there). */
    public void setTarget(float x, float y, float z) {
        lookAt(x, y, z);
    }
}
