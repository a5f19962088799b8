/*
 * Subclass of CityData with no state of its own, so a City has the same fields and globe position
 * as CityData.
 */
package unnamed;

// Alias of CityData (CitiesGameScreen's name; MapScreen builds its cities as City).
public class City extends CityData {
    /**
     * The arguments go to CityData in the same order; nameEn is accepted but not stored.
     */
    public City(int id, String name, String nameEn, boolean capital, String countryId, String countryName,
                String sightGroup, String continent, float latitude, float longitude, boolean solved,
                int population, boolean failed, boolean flip, int distToAnnotate) {
        super(id, name, nameEn, capital, countryId, countryName, sightGroup, continent, latitude, longitude,
                solved, population, failed, flip, distToAnnotate);
    }
}
