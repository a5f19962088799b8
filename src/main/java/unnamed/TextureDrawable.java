/*
 * Wraps a TextureRegion as a scene2d drawable by passing it straight to TextureRegionDrawable's
 * constructor.
 */
package unnamed;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

// Alias of com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable.
public class TextureDrawable extends TextureRegionDrawable {
    public TextureDrawable(TextureRegion region) {
        super(region);
    }
}
