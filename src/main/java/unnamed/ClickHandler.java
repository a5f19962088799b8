package unnamed;

import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

// Alias of com.badlogic.gdx.scenes.scene2d.utils.ClickListener (MAPPING.tsv: ClickHandler).
public class ClickHandler extends ClickListener {
}
