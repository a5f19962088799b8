package unnamed;

import android.os.IInterface;
import com.badlogic.gdx.physics.bullet.collision.btDiscreteCollisionDetectorInterface.Result;

/**
 * Extends IInterface, so implementations can be passed across a Binder boundary.
 */
public interface Callback2 extends IInterface {
    void onResult(Result status);
}
