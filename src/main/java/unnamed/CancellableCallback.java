package unnamed;

import java.util.concurrent.Executor;

import javax.annotation.Nullable;
import com.badlogic.gdx.physics.bullet.collision.btDiscreteCollisionDetectorInterface.Result;

public final class CancellableCallback implements ResultListener {
    public final Executor executor;
    public final Object lock= new Object();
    @Nullable
    public ResultCallback callback;

    @Override
    public void onResult(Result result) {
        if(!result.isSuccessful()&&!result.isCanceled()) {
            synchronized (lock) {
                if (callback == null) return;
            }
            executor.execute(new PhotoSaveTask(this, result));
        }
    }

    @Override
    public void cancel(){
        synchronized (lock) {
            callback = null;
        }
    }

    public CancellableCallback(Executor executor, ResultCallback callback){
        this.executor= executor;
        this.callback= callback;
    }

    public static Object getLock(CancellableCallback listener) {
        return listener.lock;
    }
    public static ResultCallback getCallback(CancellableCallback listener) {
        return listener.callback;
    }
}
