package unnamed;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

// Alias of com.badlogic.gdx.graphics.Texture under an obfuscated name (new ar0(pixmap)).
public class ar0 extends Texture {
    public ar0(Pixmap pixmap) {
        super(pixmap);
    }
}
