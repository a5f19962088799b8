package unnamed;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Pool;

/**
 * An action that forwards its lifecycle calls to an optional delegate action.
 */
public abstract class DelegatingAction extends Action {
    
    public Action delegate;
    
    @Override
    public final boolean act(float delta) {
        // The pool is detached while actWrapped runs and restored in finally, even if actWrapped
        // throws.
        Pool stage = getPool();
        setPool(null);
        try {
            return actWrapped(delta);
        } finally {
            setPool(stage);
        }
    }
    
    /**
     * Performs the implemented part of the action.
     *
     * Equivalent to {@link Action#act(float)}, but the pool is already reset to null during the call.
     *
     * @see DelegatingAction#act(float)
     */
    public abstract boolean actWrapped(float delta);
    
    /**
     * Sets the delegate action that lifecycle calls are forwarded to.
     */
    public void setDelegate(Action delegate) {
        this.delegate = delegate;
    }
    
    @Override
    public void restart() {
        // Restart only reaches the delegate. This class keeps no state of its own to restart.
        if (delegate != null) {
            delegate.restart();
        }
    }
    
    @Override
    public void setActor(Actor actor) {
        // The delegate receives the actor before this action does.
        if (delegate != null) {
            delegate.setActor(actor);
        }
        super.setActor(actor);
    }
    
    @Override
    public void setTarget(Actor actor) {
        if (delegate != null) {
            delegate.setTarget(actor);
        }
        super.setTarget(actor);
    }
    
    @Override
    public void reset() {
        // Drops the delegate reference without resetting the delegate itself.
        super.reset();
        delegate = null;
    }
    
    @Override
    public String toString() {
        return super.toString() + (delegate == null ? "" : "(" + delegate + ")");
    }
}
