package unnamed;

/**
 * An action that forwards its lifecycle calls to an optional delegate action.
 */
public abstract class DelegatingAction extends Action2 {
    
    public Action2 delegate;
    
    @Override
    public final boolean act(float delta) {
        // The stage is detached while actWrapped runs and restored in finally, even if actWrapped
        // throws.
        ActionStage stage = getStage();
        setStage(null);
        try {
            return actWrapped(delta);
        } finally {
            setStage(stage);
        }
    }
    
    /**
     * Performs the implemented part of the action.
     *
     * Equivalent to {@link Action2#act(float)}, but the stage is already reset to null during the call.
     *
     * @see DelegatingAction#act(float)
     */
    public abstract boolean actWrapped(float delta);
    
    /**
     * Sets the delegate action that lifecycle calls are forwarded to.
     */
    public void setDelegate(Action2 delegate) {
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
    public void setActor(Actor2 actor) {
        // The delegate receives the actor before this action does.
        if (delegate != null) {
            delegate.setActor(actor);
        }
        super.setActor(actor);
    }
    
    @Override
    public void removeActor(Actor2 actor) {
        if (delegate != null) {
            delegate.removeActor(actor);
        }
        super.removeActor(actor);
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
