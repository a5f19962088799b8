package unnamed;

import com.badlogic.gdx.scenes.scene2d.ui.Stack;

/**
 * The main menu's root: a Stack filling the stage that holds the menu table, the popups and the
 * overlay screens (profiles, settings, About) laid over each other.
 */
public class RootGroup extends Stack {
    /**
     * True while one of the hub's dimming popups (the offer dialog) is up; closeDialog clears it.
     */
    public boolean dimmed;
}
