package unnamed;

import com.badlogic.gdx.graphics.OrthographicCamera;

// Alias of com.badlogic.gdx.graphics.OrthographicCamera (docs/names.tsv: Camera3).
public class Camera3 extends OrthographicCamera {
    public Camera3() {
        super();
    }

    public Camera3(float viewportWidth, float viewportHeight) {
        super(viewportWidth, viewportHeight);
    }

    /** setToOrtho(yDown) under HackScreen's name (GameScreen14, its twin, calls setToOrtho(true) there). */
    public void setYDown(boolean yDown) {
        setToOrtho(yDown);
    }
}
