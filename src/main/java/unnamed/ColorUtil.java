/*
 * Extends libGDX's ColorAttribute with the diffuse type under three names and a helper that builds
 * a diffuse attribute from a colour.
 */
package unnamed;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;

// Alias of com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute (docs/names.tsv: ColorUtil).
public class ColorUtil extends ColorAttribute {
    /** ColorAttribute.Diffuse under the callers' names. */
    public static final long diffuse = Diffuse;
    public static final long DIFFUSE = Diffuse;
    public static final long TYPE = Diffuse;

    public ColorUtil(long type) {
        super(type);
    }

    /**
     * Returns a plain ColorAttribute of diffuse type holding the given colour, not a ColorUtil.
     */
    public static ColorAttribute toAttribute(Color color) {
        return createDiffuse(color);
    }
}
