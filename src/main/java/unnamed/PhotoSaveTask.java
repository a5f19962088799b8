package unnamed;

import com.badlogic.gdx.physics.bullet.collision.btDiscreteCollisionDetectorInterface.Result;

public final class PhotoSaveTask implements Runnable {
    public final CancellableCallback owner;
    public final Result source;

    public PhotoSaveTask(CancellableCallback owner, Result arg) {
        this.owner = owner;
        this.source = arg;
    }

    @Override
    public final void run() {
        // The result is delivered under the owner's lock, and only while its callback is still
        // set.
        synchronized (CancellableCallback.getLock(this.owner)) {
            if (CancellableCallback.getCallback(owner) != null) {
                CancellableCallback.getCallback(owner).onResult(ResultWrapper.wrap(source.getValue()));
            }
        }
    }
}
