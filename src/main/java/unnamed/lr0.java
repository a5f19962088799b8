package unnamed;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

// Alias of com.badlogic.gdx.graphics.g2d.TextureRegion under an obfuscated name (new lr0(texture)).
public class lr0 extends TextureRegion {
    public lr0(Texture texture) {
        super(texture);
    }
}
