/*
 * A libGDX Vector2 under another name, built straight from two coordinates.
 */
package unnamed;

import com.badlogic.gdx.math.Vector2;

// Alias of com.badlogic.gdx.math.Vector2.
public class Point2 extends Vector2 {
    public Point2(float x, float y) {
        super(x, y);
    }
}
