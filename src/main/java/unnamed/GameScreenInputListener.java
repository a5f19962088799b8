/*
 * Turns back/escape key presses and taps into menu actions on the MenuController it wraps. Key
 * presses either set progress or return to the menu, depending on visibility. Taps on the close
 * button or menu area are honoured only while the controller is not busy.
 */
package unnamed;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;

public class GameScreenInputListener extends InputAdapter {
    public final MenuController gameScreen;
    public boolean backPressed = false;

    public GameScreenInputListener(MenuController gameScreen) {
        this.gameScreen = gameScreen;
    }

    @Override
    public boolean keyDown(int keycode) {
        // Every key is reported as handled by the return below, including keys other than back and
        // escape.
        if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
            if (gameScreen.isVisible())
                gameScreen.setProgress(20f);
            else
                gameScreen.returnToMenu();
        }
        return true;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // The close button is tested before the menu area, so a tap inside both returns to the
        // menu. A tap elsewhere returns false and stays available to other processors.
        if (!gameScreen.isBusy() && gameScreen.isOnCloseButton(screenX, screenY)) {
            gameScreen.returnToMenu();
            return true;
        } else if (!gameScreen.isBusy() && gameScreen.isOnMenuArea(screenX, screenY)) {
            if (gameScreen.isExpanded()) {
                gameScreen.reset();
                gameScreen.collapse();
            }
            return true;
        }
        return false;
    }
}
