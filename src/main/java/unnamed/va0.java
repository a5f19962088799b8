package unnamed;

import com.badlogic.gdx.graphics.Pixmap;

// Alias of com.badlogic.gdx.graphics.Pixmap under an obfuscated name (SightHolder's bar line): c = Pixmap.Format,
// s() = fill().
public class va0 extends Pixmap {
    /** Pixmap.Format under the name c. */
    public static final class c {
        public static final Pixmap.Format RGBA8888 = Pixmap.Format.RGBA8888;
    }

    public va0(int width, int height, Pixmap.Format format) {
        super(width, height, format);
    }

    public void s() {
        fill();
    }
}
