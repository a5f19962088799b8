package unnamed;

import com.badlogic.gdx.utils.viewport.Viewport;

// Alias of InputStage (the game's Stage that drops keyboard focus on touch-up).
public class UiStage extends InputStage {
    public UiStage(Viewport viewport) {
        super(viewport);
    }
}
