package unnamed;

import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.physics.bullet.collision.btCollisionObject;
import com.badlogic.gdx.physics.bullet.collision.btCollisionWorld;

// Alias of RayPicker (docs/names.tsv: CollisionGroup).
public class CollisionGroup extends RayPicker {
    /** pick under CitySightsScreen's name. */
    public btCollisionObject pickObject(btCollisionWorld world, Ray ray) {
        return pick(world, ray);
    }
}
