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
    /** id under the name GameScreen5 reads. */
    public final String code;
    public final BoundingBox bounds = new BoundingBox();

    public CountryActor(Model model, String id) {
        super(model, id);
        this.id = id;
        this.code = id;
        this.tag = id;
        this.boundId = id;
        this.name = this.boundName = id;
        calculateBoundingBox(bounds);
    }

    /** The node id under the name the bc games read (GameState, CityQuizScreen). */
    public final String tag;

    /** bounds under GameScreen8's name (the same box). */
    public final BoundingBox boundingBox = bounds;

    /** The node id and bounds under GameScreen14's names (boundId "bound_xxx", boundCenter = bounds). */
    public final String boundId;
    public final BoundingBox boundCenter = bounds;

    /** The node id under the names GameScreen5, HackScreen, CapitalGameScreen read (docs/names.tsv). */
    public final String name, boundName;
    /** ModelInstance.materials under the names single screens read (docs/names.tsv). */
    public final com.badlogic.gdx.utils.Array<com.badlogic.gdx.graphics.g3d.Material> borderMesh = materials,
            children = materials, renderables = materials, parts = materials, components = materials,
            instances = materials;
}
