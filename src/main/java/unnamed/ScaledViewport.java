/*
 * A StretchViewport renamed; its world size stretches over the whole screen, ignoring aspect
 * ratio.
 */
package unnamed;

import com.badlogic.gdx.utils.viewport.StretchViewport;

// Alias of com.badlogic.gdx.utils.viewport.StretchViewport (docs/names.tsv: xl, ScaledViewport).
public class ScaledViewport extends StretchViewport {
    public ScaledViewport(float worldWidth, float worldHeight) {
        super(worldWidth, worldHeight);
    }
}
