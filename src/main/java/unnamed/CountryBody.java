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
    /** direction under the names the fom screens use (the label point the loaders turn). */
    public final Vector3 position = direction, labelPosition = direction;
    /** direction under GameScreen11's obfuscated name (docs/names.tsv). */
    public final Vector3 c_6 = direction;
    /** The label shows while the camera is closer than this. */
    public int distToAnnotate;
    /** The ext loaders' inner label distance: distToAnnotate - 10, at least 60. */
    public int innerAnnotateDistance;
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

    // The bc games' names: countryId = id, continentId = continent (as the constructor sets it);
    // their position is the label point above (direction), as in the other games.
    public final String countryId;
    public final String continentId;
    /** GameScreen8's name of id (CountryActor's, set by its constructor). */
    public final String countryCode = id;
    /** CapitalGameScreen's name of bounds (CountryActor's box). */
    public final com.badlogic.gdx.math.collision.BoundingBox dimensions = bounds;

    // More names of the same values (docs/names.tsv): id, bounds, name, continent,
    // neighbourContinent (each set once, here or in the constructor).
    public final String code = id, isoCode = id;
    public final com.badlogic.gdx.math.collision.BoundingBox boundsA = bounds, boundsVolume = bounds,
            hitArea = bounds;
    public final String countryName, displayName, continentCode, region, regionCode, nearRegionCode, otherCode, otherRegion;

    public CountryBody(Model model, String id, String name, String continent, btCollisionShape shape, boolean solved) {
        super(model, id);
        this.name = name;
        this.continent = continent;
        this.neighbourContinent = neighbourOf(continent);
        this.countryId = id;
        this.continentId = continent;
        this.countryName = this.displayName = name;
        this.continentCode = this.region = this.regionCode = continent;
        this.nearRegionCode = this.otherCode = this.otherRegion = this.neighbourContinent;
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

    /** The reward mode (CitySightsScreen): city labels of the selected country show while the camera
     * is closer than this; set when the camera focuses the country. */
    public int visitRadius;

    /** The reward-mode loader (GameScreen12) keeps the capital's population here (cities.population). */
    public int rank;
}
