package unnamed;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;

// Alias of com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute (MAPPING.tsv: ColorUtil).
public class ColorUtil extends ColorAttribute {
    /** ColorAttribute.Diffuse under the callers' names. */
    public static final long diffuse = Diffuse;
    public static final long DIFFUSE = Diffuse;
    public static final long TYPE = Diffuse;

    public ColorUtil(long type) {
        super(type);
    }

    /** ColorAttribute.createDiffuse(Color) under the callers' names. */
    public static ColorAttribute D(Color color) {
        return createDiffuse(color);
    }

    public static ColorAttribute toAttribute(Color color) {
        return createDiffuse(color);
    }

    public static ColorAttribute tint(Color color) {
        return createDiffuse(color);
    }

    public static ColorAttribute toColor(Color color) {
        return createDiffuse(color);
    }
}
