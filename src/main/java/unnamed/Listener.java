package unnamed;

import com.badlogic.gdx.physics.bullet.collision.btDiscreteCollisionDetectorInterface.Result;

/**
 * Single-method callback that receives a Result.
 */
public interface Listener {
    void onResult(Result rst);
}
