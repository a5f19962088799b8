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
