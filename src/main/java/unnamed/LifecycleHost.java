/*
 * Deprecated owner type that joins both lifecycle owner interfaces and narrows getLifecycle to
 * LifecycleRegistry.
 */
package unnamed;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.LifecycleRegistryOwner;

@Deprecated
public interface LifecycleHost extends LifecycleOwner, LifecycleRegistryOwner {
    LifecycleRegistry getLifecycle();
}
