package unnamed;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.badlogic.gdx.Gdx;

public class InputStage extends Stage {
    public boolean pendingReset = true;

    public InputStage(Viewport viewport) {
        super(viewport, new SpriteBatch());
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // While pendingReset is set, every touch-up drops keyboard focus and hides the on-screen
        // keyboard before normal handling.
        if (pendingReset) {
            super.unfocusAll();
            Gdx.input.setOnscreenKeyboardVisible(false);
        }
        return super.touchUp(screenX, screenY, pointer, button);
    }
}
