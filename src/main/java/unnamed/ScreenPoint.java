package unnamed;

import com.badlogic.gdx.math.Vector2;

// Alias of com.badlogic.gdx.math.Vector2 (a point in screen pixels).
public class ScreenPoint extends Vector2 {
    public ScreenPoint(float x, float y) {
        super(x, y);
    }
}
