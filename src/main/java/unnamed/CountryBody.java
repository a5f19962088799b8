package unnamed;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.collision.btCollisionObject;
import com.badlogic.gdx.physics.bullet.collision.btCollisionShape;
import com.badlogic.gdx.utils.Disposable;

/**
 * A country of the globe that can be picked: its instance, the collision object the ray test hits
 * (userData points back here), its texts and the state a round keeps about it.
 */
public class CountryBody extends CountryActor implements Disposable {
    public String name;
    public String continent;
    /** The continent whose countries may stand in as wrong answers next to this one's. */
    public String neighbourContinent;
    public btCollisionObject collisionObject;
    public final Vector3 center = new Vector3();
    /** Starts at the centre; the latitude and longitude shifts turn it toward the label point. */
    public final Vector3 direction = new Vector3();
    /** The label shows while the camera is closer than this. */
    public int distToAnnotate;
    public boolean solved;
    public boolean failed;
    public boolean selectable = true;
    public boolean capitalFlipped;
    public boolean nameAsCapital;
    public boolean hasFails;
    public boolean hasAlias;
    public boolean hasSuccessFails;
    public boolean hasFailFails;
    public boolean hasCapitalFails;
    public Sprite billboard;
    public String capitalName;
    public float capitalLatitude;
    public float capitalLongitude;
    public Vector3 capitalPosition;
    public String fact;
    public int factId;
    public int population;
    public float area;
    public int sightCount;

    public CountryBody(Model model, String id, String name, String continent, btCollisionShape shape, boolean solved) {
        super(model, id);
        this.name = name;
        this.continent = continent;
        this.neighbourContinent = neighbourOf(continent);
        this.solved = solved;
        bounds.getCenter(center);
        direction.set(center);
        if (shape != null) {
            collisionObject = new btCollisionObject();
            collisionObject.setCollisionShape(shape);
            collisionObject.setWorldTransform(transform);
            collisionObject.userData = this;
        }
    }

    public static String neighbourOf(String continent) {
        if (continent == null) return null;
        switch (continent) {
            case "af": return "eu";
            case "eu": return "as";
            case "as": return "eu";
            case "au": return "as";
            case "na": return "sa";
            case "sa": return "na";
            default: return continent;
        }
    }

    @Override
    public void dispose() {
        if (collisionObject != null) {
            collisionObject.dispose();
            collisionObject = null;
        }
    }
}
