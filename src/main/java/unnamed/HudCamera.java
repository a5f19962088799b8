/*
 * OrthographicCamera subclass whose constructor passes the viewport width and height straight to
 * the library camera.
 */
package unnamed;

import com.badlogic.gdx.graphics.OrthographicCamera;

// Alias of com.badlogic.gdx.graphics.OrthographicCamera (docs/names.tsv: HudCamera).
public class HudCamera extends OrthographicCamera {
    public HudCamera(float viewportWidth, float viewportHeight) {
        super(viewportWidth, viewportHeight);
    }
}
