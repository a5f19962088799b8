package unnamed;

import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

// Alias of com.badlogic.gdx.scenes.scene2d.utils.ClickListener (docs/names.tsv: pb; CoordinateKeypad).
public class pb extends ClickListener {
}
