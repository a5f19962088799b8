package unnamed;

import com.badlogic.gdx.math.Vector3;

/**
 * One city of a city round, as the loading screens read it from the database, with the state the
 * round keeps about it. position is the point on the globe at the given latitude and longitude.
 * The loaders also hand in the English name (nameEn), which no round reads.
 */
public class CityData {
    /** Radius of the sphere the city points lie on, just under the globe's surface. */
    public static final float SURFACE_RADIUS = 29.9f;

    public final int id;
    /** The city's name in the user's language; label is what the globe draws for it. */
    public final String name;
    public String label;
    public final boolean capital;
    public final String countryId;
    public final String countryName;
    public final String sightGroup;
    public final String continent;
    public final float latitude;
    public final float longitude;
    public final Vector3 position;
    public boolean solved;
    public final int population;
    public boolean failed;
    /** The label is drawn to the right of the point instead of the left. */
    public final boolean flip;
    public final int distToAnnotate;

    public CityData(int id, String name, String nameEn, boolean capital, String countryId, String countryName,
                    String sightGroup, String continent, float latitude, float longitude, boolean solved,
                    int population, boolean failed, boolean flip, int distToAnnotate) {
        this.id = id;
        this.name = name;
        this.label = name;
        this.capital = capital;
        this.countryId = countryId;
        this.countryName = countryName;
        this.sightGroup = sightGroup;
        this.continent = continent;
        this.latitude = latitude;
        this.longitude = longitude;
        this.position = new Vector3(Vector3.X).rotate(Vector3.Z, latitude).rotate(Vector3.Y, longitude).scl(SURFACE_RADIUS);
        this.solved = solved;
        this.population = population;
        this.failed = failed;
        this.flip = flip;
        this.distToAnnotate = distToAnnotate;
        this.cityName = name;
        this.countryCode = countryId;
        this.continentId = continent;
        this.alignRight = flip;
        this.location = position;
        this.labelRight = flip;
        this.mapLabel = label;
        this.isBig = this.isCapital = capital;
        this.bigLabel = this.showIcon = capital;
        this.title = name;
    }

    // The bc games' names of the final fields above (same values): cityName = name, countryCode =
    // countryId, continentId = continent, alignRight = flip, bigLabel / showIcon = capital.
    public final String cityName, countryCode, continentId;
    public final boolean alignRight, bigLabel, showIcon;
    // GameScreen8's names: location = position, labelRight = flip, mapLabel = label (as set above).
    public final Vector3 location;
    public final boolean labelRight;
    public final String mapLabel;
    // CapitalGameScreen's names of capital.
    public final boolean isBig, isCapital;
    // CitySightsScreen's title = name (as set above).
    public final String title;
}
