package unnamed;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;

public class InputStage extends Stage {
    public boolean pendingReset = true;

    public InputStage(Viewport viewport) {
        super(viewport, new SpriteBatch());
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // While pendingReset is set, every touch-up clears pointer state and disables vibration
        // before normal handling.
        if (pendingReset) {
            super.resetPointers();
            GameHolder.Vibrator.setEnabled(false);
        }
        return super.touchUp(screenX, screenY, pointer, button);
    }
}
