package unnamed;

import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

// Alias of com.badlogic.gdx.scenes.scene2d.utils.ChangeListener (its event type is ChangeHandler.ChangeEvent).
public abstract class ChangeHandler extends ChangeListener {
}
