/*
 * Input handler for the game screen: the back and escape keys either set the screen's progress or
 * leave for the menu, and taps on the close button or menu area are acted on only while the game
 * is not busy.
 */
package unnamed;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;

public class GameInputHandler extends InputAdapter
{
    public final GameScreen14 game;
    public boolean handled = false;

    public GameInputHandler(GameScreen14 game)
    {
        this.game = game;
    }

    @Override
    public boolean keyDown(int keyCode)
    {
        if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE)
        {
            if (game.isVisible())
            {
                game.setProgress(49.0F);
            }
            else
            {
                game.returnToMenu();
            }
            return true;
        }
        // Every key returns true, so no key event reaches later input processors.
        return true;
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button)
    {
        if (!game.isBusy() && game.isOnCloseButton(x, y))
        {
            game.returnToMenu();
            return true;
        }
        if (!game.isBusy() && game.isOnMenuArea(x, y))
        {
            if (game.isExpanded())
            {
                game.reset();
                game.collapse();
            }
            return true;
        }
        // Touches outside both areas, and any touch while the game is busy, return false so other
        // processors can handle them.
        return false;
    }
}
