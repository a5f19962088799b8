package unnamed;

import com.badlogic.gdx.utils.viewport.StretchViewport;

// Alias of com.badlogic.gdx.utils.viewport.StretchViewport (new Stage(new xl(w, h)), world size = screen size).
public class xl extends StretchViewport {
    public xl(float worldWidth, float worldHeight) {
        super(worldWidth, worldHeight);
    }
}
