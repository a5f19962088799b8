package unnamed;

import com.badlogic.gdx.scenes.scene2d.ui.Table;

/**
 * The screen that opens the older SightEditor (SelectionScreen): the hub, the CountryPicker the chain
 * came through (its pop() shows it again) and close(), which ends the creation chain.
 */
public abstract class ParentScreen extends Table implements Screen {
    public GameScreen2 gameScreen;
    public CountryPicker screenStack;

    /** Leaves the creation chain without saving (back to the SightHolder). */
    public abstract void close();
}
