package unnamed;

import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

// Alias of com.badlogic.gdx.scenes.scene2d.utils.ChangeListener under its obfuscated name (its users override changed(ChangeEvent, Actor)).
public abstract class ab extends ChangeListener {
}
