package unnamed;

import com.badlogic.gdx.Screen;

/**
 * Menu state and hit tests; isInside takes ints, while the close and menu-area tests take floats.
 */
public interface MenuController extends Screen
{
    void setSpeed(float speed);

    boolean isBusy();

    void setDelay(float delay);

    void reset();

    /** Opens the next question (the implementers' nextCity / nextRound / show2 / selectNext). */
    void nextCity();

    /** Leaves the game for the menu (the implementers' returnToMenu; it calls setScreen, so it is not Screen.hide). */
    void returnToMenu();

    void show();

    void hide();

    boolean isInside(int x, int y);

    boolean isVisible();

    boolean isExpanded();

    void collapse();

    boolean isOnCloseButton(float x, float y);

    void setProgress(float progress);

    boolean isOnMenuArea(float x, float y);
}
