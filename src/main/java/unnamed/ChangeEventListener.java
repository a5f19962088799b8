package unnamed;

import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

// Alias of com.badlogic.gdx.scenes.scene2d.utils.ChangeListener (docs/names.tsv: ChangeEventListener, CountryPicker).
public abstract class ChangeEventListener extends ChangeListener {
}
