package unnamed;

import com.badlogic.gdx.utils.viewport.StretchViewport;

// Alias of com.badlogic.gdx.utils.viewport.StretchViewport (as the hub's stage: world size = screen size).
public class GameViewport extends StretchViewport {
    public GameViewport(float worldWidth, float worldHeight) {
        super(worldWidth, worldHeight);
    }
}
