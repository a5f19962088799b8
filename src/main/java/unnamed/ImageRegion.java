/*
 * TextureRegion subclass with two constructors: one covers a whole texture, and the other cuts a
 * pixel rectangle out of an existing region.
 */
package unnamed;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

// Alias of com.badlogic.gdx.graphics.g2d.TextureRegion.
public class ImageRegion extends TextureRegion {
    public ImageRegion(Texture texture) {
        super(texture);
    }

    /**
     * x and y are offsets from the given region's own origin, not from the texture's corner.
     */
    public ImageRegion(TextureRegion region, int x, int y, int width, int height) {
        super(region, x, y, width, height);
    }
}
