/*
 * Subclass of libGDX's Circle that adds only a constructor taking a centre vector and a radius.
 */
package unnamed;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Vector2;

// Alias of com.badlogic.gdx.math.Circle (docs/names.tsv: CircleArea).
public class CircleArea extends Circle {
    public CircleArea(Vector2 position, float radius) {
        super(position, radius);
    }
}
