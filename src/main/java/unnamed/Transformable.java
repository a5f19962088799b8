/*
 * Type that exposes a Transform and is also Cloneable and a TransformSource.
 */
package unnamed;

import com.badlogic.gdx.graphics.g3d.utils.BaseAnimationController.Transform;

public interface Transformable extends Cloneable, TransformSource {
    Transform getTransform();
}
