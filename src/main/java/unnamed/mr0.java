package unnamed;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

// Alias of com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable under an obfuscated name (new mr0(region)).
public class mr0 extends TextureRegionDrawable {
    public mr0(TextureRegion region) {
        super(region);
    }
}
