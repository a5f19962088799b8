package unnamed;

import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

// Alias of com.badlogic.gdx.scenes.scene2d.utils.ChangeListener (MAPPING.tsv: ChangeEventListener, CountryPicker).
public abstract class ChangeEventListener extends ChangeListener {
}
