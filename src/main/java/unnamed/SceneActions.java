package unnamed;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;

// Alias of com.badlogic.gdx.scenes.scene2d.actions.Actions under the name the screens use.
public class SceneActions extends Actions {
}
