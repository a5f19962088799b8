package unnamed;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.math.collision.BoundingBox;

/**
 * One node of a globe model (a country, a border outline "bound_xxx", a region) as its own
 * instance, with the node id and the bounds the screens test against the camera frustum.
 */
public class CountryActor extends ModelInstance {
    public final String id;
    public final BoundingBox bounds = new BoundingBox();

    public CountryActor(Model model, String id) {
        super(model, id);
        this.id = id;
        calculateBoundingBox(bounds);
    }
}
