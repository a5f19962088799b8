package unnamed;

import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.physics.bullet.Bullet;
import com.badlogic.gdx.physics.bullet.collision.btCollisionShape;

// Alias of com.badlogic.gdx.physics.bullet.Bullet (docs/names.tsv: ShapeFactory; initialize = init,
// createShape = obtainStaticNodeShape).
public class ShapeFactory extends Bullet {
    public static void initialize() {
        init();
    }

    /** init() under GameScreen11's obfuscated name. */
    public static void c() {
        init();
    }

    public static btCollisionShape createShape(Node node, boolean applyTransform) {
        return obtainStaticNodeShape(node, applyTransform);
    }
}
