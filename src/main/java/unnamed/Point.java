package unnamed;

import com.badlogic.gdx.math.Vector2;

// Alias of com.badlogic.gdx.math.Vector2 (a point in screen pixels; CitiesGameScreen's name, as ScreenPoint).
public class Point extends Vector2 {
    public Point(float x, float y) {
        super(x, y);
    }
}
