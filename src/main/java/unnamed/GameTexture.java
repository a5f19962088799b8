/*
 * Texture built from a Pixmap, with a nested holder that exposes the Linear texture filter as a
 * constant.
 */
package unnamed;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

// Alias of com.badlogic.gdx.graphics.Texture (Filter = Texture.TextureFilter).
public class GameTexture extends Texture {
    public GameTexture(Pixmap pixmap) {
        super(pixmap);
    }

    public static final class Filter {
        /**
         * This is the same enum value as TextureFilter.Linear, so callers can pass either one.
         */
        public static final TextureFilter Linear = TextureFilter.Linear;
    }
}
