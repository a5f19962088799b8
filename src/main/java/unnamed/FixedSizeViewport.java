package unnamed;

import com.badlogic.gdx.utils.viewport.StretchViewport;

// Alias of com.badlogic.gdx.utils.viewport.StretchViewport (as GameViewport: world size = screen size).
public class FixedSizeViewport extends StretchViewport {
    public FixedSizeViewport(float worldWidth, float worldHeight) {
        super(worldWidth, worldHeight);
    }
}
