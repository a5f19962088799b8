package unnamed;

import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

// Alias of com.badlogic.gdx.scenes.scene2d.utils.ChangeListener (docs/names.tsv: ChangeEvents).
public abstract class ChangeEvents extends ChangeListener {
}
