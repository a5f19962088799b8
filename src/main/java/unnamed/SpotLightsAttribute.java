/*
 * Material attribute holding a list of spot lights under one registered type id, with copying,
 * type-only ordering and a hash over its lights.
 */
package unnamed;

import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.utils.Array;

public class SpotLightsAttribute extends Attribute {
    /**
     * Registered once at class load; every instance shares this id.
     */
    public final static long SPOT_LIGHTS_ID = Attribute.register("spotLights");

    public final ObjectList<SpotLightAttribute> lights;

    public SpotLightsAttribute() {
        super(SPOT_LIGHTS_ID);
        lights = new ObjectList<SpotLightAttribute>(1);
    }

    public SpotLightsAttribute(final SpotLightsAttribute copyFrom) {
        this();
        lights.addAll(copyFrom.lights);
    }

    @Override
    public int compareTo(Attribute other) {
        // Only types are ordered; two instances of this type compare as 0 whatever lights they
        // hold.
        if (type != other.type) return type < other.type ? -1 : 1;
        return 0;
    }

    @Override
    public SpotLightsAttribute copy() {
        return new SpotLightsAttribute(this);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // E.g. super hash h and lights [a, null] give 1237*(1237*h + a.hashCode()) + 0.
        for (SpotLightAttribute l : lights)
            result = 1237 * result + (l == null ? 0 : l.hashCode());
        return result;
    }
}
