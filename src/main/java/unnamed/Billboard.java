/*
 * A Sprite made from one texture region; build() centres its rotation and scale origin.
 */
package unnamed;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

// Alias of com.badlogic.gdx.graphics.g2d.Sprite (docs/names.tsv: Billboard; build() = setOriginCenter()).
public class Billboard extends Sprite {
    public Billboard(TextureRegion region) {
        super(region);
    }

    public void build() {
        // The origin comes from the current size, so resize before calling build().
        setOriginCenter();
    }
}
