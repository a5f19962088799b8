package unnamed;

/**
 * A cloneable TransformSource that exposes its Transform.
 */
public interface Transformable extends Cloneable, TransformSource {
    Transform getTransform();
}
