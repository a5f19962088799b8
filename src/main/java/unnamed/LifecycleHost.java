package unnamed;

/**
 * Deprecated. It only adds access to the lifecycle object.
 */
@Deprecated
public interface LifecycleHost extends LifecycleAware {
    androidx.lifecycle.e getLifecycle();
}
