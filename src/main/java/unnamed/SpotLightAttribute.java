package unnamed;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.environment.BaseLight;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;

/**
 * Contains the values of a spot light.
 */
public class SpotLightAttribute extends BaseLight<SpotLightAttribute> {
    /**
     * Contains the position of the light.
     */
    public final Vector3 position = new Vector3();
    /**
     * Contains the direction of the light, normalized by the setters.
     */
    public final Vector3 direction = new Vector3();
    /**
     * Contains the intensity of the light.
     */
    public float intensity;
    /**
     * Contains the inner angle of the cone of the light.
     */
    public float innerAngle;
    /**
     * Contains the outer angle of the cone of the light.
     */
    public float outerAngle;

    /**
     * Compares two {@link SpotLightAttribute}s
     * @param other The {@link SpotLightAttribute} to compare
     * @return true if the values are equal, false otherwise
     */
    public boolean sameAs(final SpotLightAttribute other){
        // A null argument is never equal. Colour and vectors are compared exactly, while the three
        // floats use approximate comparison.
        return other != null && (this == other || (super.color.equals (other.color)
            && position.equals(other.position)
            && direction.equals(other.direction)
            && MathUtils.isEqual(intensity, other.intensity)
            && MathUtils.isEqual(innerAngle, other.innerAngle)
            && MathUtils.isEqual(outerAngle, other.outerAngle)
        ));
    }

    @Override
    public boolean equals (Object obj) {
        return (obj instanceof SpotLightAttribute) ? sameAs((SpotLightAttribute)obj) : false;
    }

    /**
     * Sets all properties from the given parameters instead of another {@link SpotLightAttribute}.
     * @param red   The red component of the {@link Color}
     * @param green The green component of the {@link Color}
     * @param blue  The blue component of the {@link Color}
     * @param x     The x component of the {@link Vector3} for the position
     * @param y     The y component of the {@link Vector3} for the position
     * @param z     The z component of the {@link Vector3} for the position
     * @param dx    The x component of the direction
     * @param dy    The y component of the direction
     * @param dz    The z component of the direction
     * @param i     The intensity of the {@link SpotLightAttribute}
     * @param a     The inner angle of the cone
     * @param p     The outer angle of the cone
     * @return This {@link SpotLightAttribute} for method chaining
     */
    public SpotLightAttribute setAll (float red, float green, float blue, float x, float y, float z, float dx, float dy, float dz, float i, float a, float p) {
        // Alpha is always set to 1 here.
        super.color.set (red, green, blue, 1f);
        position.set(x,  y, z);
	direction.set(dx, dy, dz);
	// libGDX nor leaves a zero-length vector unchanged, so a zero direction stays zero instead of
	// becoming NaN.
	this.direction.nor();
        intensity = i;
        innerAngle = a;
        outerAngle = p;
        return this;
    }
	
    /**
     * Copies a {@link SpotLightAttribute}
     * @param other The {@link SpotLightAttribute} to get the properties from
     * @return This {@link SpotLightAttribute} for method chaining
     */
    public SpotLightAttribute setFrom(final SpotLightAttribute other) {
        // other must not be null. Its colour and vectors are copied into this instance's own
        // objects, not shared.
        return setValues(other.color,other.position,other.direction,other.intensity,other.innerAngle,other.outerAngle);
    }
	
    /**
     * Sets all properties from the given parameters instead of another {@link SpotLightAttribute}; null arguments are skipped.
     * @param color      The {@link Color} of the {@link SpotLightAttribute}
     * @param pos        The {@link Vector3} containing the position
     * @param dir        The {@link Vector3} containing the direction
     * @param intensity  The intensity of the {@link SpotLightAttribute}
     * @param innerAngle The inner angle of the cone
     * @param outerAngle The outer angle of the cone
     * @return This {@link SpotLightAttribute} for method chaining
     */
    public SpotLightAttribute setValues(final Color color, final Vector3 pos, final Vector3 dir,
                                        float intensity, float innerAngle, float outerAngle) {
        // A null colour, position or direction keeps the current value. Intensity and both angles
        // are always overwritten.
        if(color != null)
            super.color.set(color);
        if(pos != null)
            position.set(pos);
        if(dir != null){
            direction.set(dir);
	    // Normalized after copying, so the caller's vector is left untouched.
	    this.direction.nor();
        }
        this.intensity = intensity;
        this.innerAngle = innerAngle;
        this.outerAngle = outerAngle;
        return this;
    }
	
}
