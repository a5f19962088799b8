package unnamed;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.badlogic.gdx.Gdx;

public class InputStage extends Stage {
    public boolean pendingReset = true;

    public InputStage(Viewport viewport) {
        super(viewport, new SpriteBatch());
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // While pendingReset is set, every touch-down drops keyboard focus and hides the on-screen
        // keyboard before normal handling.
        if (pendingReset) {
            super.setKeyboardFocus(null);
            Gdx.input.setOnscreenKeyboardVisible(false);
        }
        return super.touchDown(screenX, screenY, pointer, button);
    }

    // Stage members under the names the sight editors call them by (docs/names.tsv, the stage line of
    // the editor): the text field takes or drops keyboard focus; update is act.
    public void attachField(Actor field) { setKeyboardFocus(field); }
    public void focusField(Actor field) { setKeyboardFocus(field); }
    public void keepInView(Actor field) { setKeyboardFocus(field); }
    public void detachFields() { unfocusAll(); }
    public void resetInput() { unfocusAll(); }
    public void hideKeyboard() { unfocusAll(); }
    public void update(float delta) { act(delta); }
    /** Stage.draw under the names the photo views call (the layout just built stands before positions are read from it). */
    public void refresh() { draw(); }
    public void clearBackgrounds() { draw(); }

    /** draw() under SightHolder's name (the panel is drawn once after a change). */
    public void flushLayout() {
        draw();
    }
}
