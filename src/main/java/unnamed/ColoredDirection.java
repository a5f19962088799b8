/*
 * Pairs the color inherited from BaseLight with a direction that the setters normalize, and
 * compares lights by both color and direction.
 */
package unnamed;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.environment.BaseLight;
import com.badlogic.gdx.math.Vector3;

public class ColoredDirection extends BaseLight<ColoredDirection> {
    public final Vector3 direction = new Vector3();

    public boolean isEqualTo(ColoredDirection anAttribute) {
        // The same instance matches without comparing fields; otherwise both Color.equals and
        // Vector3.equals must hold.
        return anAttribute != null && (anAttribute == this || (((BaseLight) this).color.equals(((BaseLight) anAttribute).color) && this.direction.equals(anAttribute.direction)));
    }

    public ColoredDirection setValues(float r, float g, float b, float dirX, float dirY, float dirZ) {
        ((BaseLight) this).color.set(r, g, b, 1.0f);
        // Alpha is forced to 1. A zero direction stays zero, because nor() leaves zero-length
        // vectors unchanged.
        this.direction.set(dirX, dirY, dirZ).nor();
        return this;
    }

    public ColoredDirection setFrom(ColoredDirection attr) {
        return setColorAndDirection(((BaseLight) attr).color, attr.direction);
    }

    public ColoredDirection setColorAndDirection(Color color, Vector3 dir) {
        // A null argument leaves that part unchanged, so color or direction can be updated alone.
        // Unlike setValues, this copies the color's alpha.
        if (color != null) {
            ((BaseLight) this).color.set(color);
        }
        if (dir != null) {
            this.direction.set(dir).nor();
        }
        return this;
    }

    @Override // java.lang.Object
    public boolean equals(Object o) {
        return (o instanceof ColoredDirection) && isEqualTo((ColoredDirection) o);
    }
}
