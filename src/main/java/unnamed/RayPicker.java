/*
 * Returns the closest Bullet collision object along a pick ray, or null; the one callback, made on
 * first use, is reused for every later pick.
 */
package unnamed;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.physics.bullet.collision.ClosestRayResultCallback;
import com.badlogic.gdx.physics.bullet.collision.btCollisionObject;
import com.badlogic.gdx.physics.bullet.collision.btCollisionWorld;

/** Finds the nearest collision object (a country) a pick ray meets. */
public class RayPicker {
    public static final float RAY_LENGTH = 1000f;
    public final Vector3 rayFrom = new Vector3();
    public final Vector3 rayTo = new Vector3();
    public ClosestRayResultCallback callback;

    public btCollisionObject pick(btCollisionWorld world, Ray ray) {
        rayFrom.set(ray.origin);
        // With origin (0,0,5) and unit direction (0,0,-1), the segment ends at (0,0,-995).
        rayTo.set(ray.direction).scl(RAY_LENGTH).add(rayFrom);
        if (callback == null) callback = new ClosestRayResultCallback(rayFrom, rayTo);
        // Clearing the last hit and putting the closest fraction back at 1, the segment's end,
        // keeps a previous pick from showing through.
        callback.setCollisionObject(null);
        callback.setClosestHitFraction(1f);
        callback.setRayFromWorld(rayFrom);
        callback.setRayToWorld(rayTo);
        world.rayTest(rayFrom, rayTo, callback);
        return callback.hasHit() ? callback.getCollisionObject() : null;
    }
}
