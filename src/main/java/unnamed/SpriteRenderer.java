package unnamed;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

// Alias of com.badlogic.gdx.graphics.g2d.SpriteBatch.
public class SpriteRenderer extends SpriteBatch {
}
