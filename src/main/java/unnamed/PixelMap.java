/*
 * Lets callers build a libGDX Pixmap under another class name, adding nothing.
 */
package unnamed;

import com.badlogic.gdx.graphics.Pixmap;

// Alias of com.badlogic.gdx.graphics.Pixmap.
public class PixelMap extends Pixmap {
    public PixelMap(int width, int height, Format format) {
        super(width, height, format);
    }
}
