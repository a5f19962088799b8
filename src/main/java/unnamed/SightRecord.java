/*
 * Loads one sight from the database by its English title, merging the user-created and default
 * sight tables. It fills the sight's localized titles, wiki link, coordinates and city name.
 * Localized text is passed through the repository's decode unless type is 8. After loading,
 * updateVisited compares the great-circle distance between the sight and its stored GPS position
 * with visitRadius, and writes a changed visited flag back to both tables. A second constructor
 * builds an in-memory record from given titles without querying.
 */
package unnamed;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

public class SightRecord {
    /**
     * Mean Earth radius in kilometres; updateVisited multiplies the central angle in radians by
     * it.
     */
    public final float EARTH_RADIUS_KM = 6372.795f;

    public String title, titleUk, titleRu, titleDe, titleFr, titleEs, titleIt, titlePt, titleBe, titleTr, titlePl, titleRo,
    titleSr, titleHr, titleNl, titleHu, titleCs, titleBg, titleSk, titleNo, titleDa, titleFi, titleSv,
            cityEn, shortName, coordAuthor, date, wikiUrl, wikiTitle, wikiDescription, typeName;
    public boolean useLocalizedNames = true;

    public GeoDatabase db;
    public SightRepository translator;

    public int photo;
    public Array<String> countryIds;
    public Vector3 position;
    public int typeId;
    public float latShift;
    public float longShift;
    /**
     * Type 8 turns off decoding through the translator; the loading constructor replaces this
     * default from column 27.
     */
    public int type = 8;
    public int sourceId = -1;
    public boolean pending = false;
    public boolean isDefault = false;

    /**
     * -200 lies outside every valid latitude and longitude, so it marks a coordinate as unknown;
     * updateVisited treats a GPS value of -200 as no fix.
     */
    public float latitude = -200;
    public float longitude = -200;

    public long dateAdded;
    public float latGps = -200;
    public float longGps = -200;
    public int visitRadius;
    public boolean visited;

    /**
     * Localized city name, left null when the sight has no city or the cities table has no match.
     */
    public String city_ = null;

    /** The ss game's marks: failed = the user has failed this sight before (fails > 0), visitTime = when it was visited (s). */
    public boolean failed;
    public long visitTime;
    public String cityTitle_ = null;


    /**
     * titlePrefix names a column of the form title_xx, such as title_de. It selects the localized
     * title from both the sight table and sight_types, and its characters from index 6 on give the
     * wiki language, so title_de yields de.wikipedia.org.
     */
    public SightRecord(String titlePrefix, GeoDatabase db_, String title_) {
        db = db_;
        title = title_;
        translator = db_.store;
        // Both tables are joined to sight_types and filtered by English title. Each single quote
        // is doubled so that a title containing an apostrophe stays inside the SQL string literal.
        QueryResult result = db_.rawQuery("SELECT " +
                "sights_created.rowid, sights_created.title_en, sights_created." + titlePrefix + ", sights_created.type, " +
                "sights_created.latitude, sights_created.longitude, sights_created.lat_shift, " +
                "sights_created.long_shift, sights_created.photo, sights_created.country_ids, sights_created.city_en, " +
                "sights_created.sight_author, sight_types." + titlePrefix + ", sights_created.title_uk, " +
                "sights_created.title_ru, sights_created.title_de, sights_created.title_fr, sights_created.title_es, " +
                "sights_created.title_it, sights_created.title_pt, sights_created.title_be, " +
                "sights_created.coord_author, sights_created.date, sights_created.lat_gps, " +
                "sights_created.long_gps, sights_created.radius, sights_created.visited, " +
                "sights_created.pck, sights_created.rowid, sights_created.title_tr, " +
                "sights_created.title_pl, sights_created.title_ro, sights_created.title_sr, " +
                "sights_created.title_hr, sights_created.title_nl, sights_created.title_hu, " +
                "sights_created.title_cs, sights_created.title_bg, sights_created.title_sk, " +
                "sights_created.title_no, sights_created.title_da, sights_created.title_fi, " +
                "sights_created.title_sv " +
                "FROM sights_created, sight_types WHERE sights_created.title_en = '" +
                title_.replace("'", "''") + "' AND sights_created.type = sight_types.type " +

                "UNION " +

                "SELECT sights_default.rowid, sights_default.title_en, sights_default." + titlePrefix + ", sights_default.type, " +
                "sights_default.latitude, sights_default.longitude, sights_default.lat_shift, " +
                "sights_default.long_shift, sights_default.photo, sights_default.country_ids, " +
                "sights_default.city_en, sights_default.sight_author, sight_types." + titlePrefix + ", " +
                "sights_default.title_uk, sights_default.title_ru, sights_default.title_de, " +
                "sights_default.title_fr, sights_default.title_es, sights_default.title_it, " +
                "sights_default.title_pt, sights_default.title_be, sights_default.coord_author, " +
                "sights_default.date, sights_default.lat_gps, sights_default.long_gps, " +
                "sights_default.radius, sights_default.visited, sights_default.pck, " +
                "sights_default._id, sights_default.title_tr, sights_default.title_pl, " +
                "sights_default.title_ro, sights_default.title_sr, sights_default.title_hr, " +
                "sights_default.title_nl, sights_default.title_hu, sights_default.title_cs, " +
                "sights_default.title_bg, sights_default.title_sk, sights_default.title_no, " +
                "sights_default.title_da, sights_default.title_fi, sights_default.title_sv " +
                "FROM sights_default, sight_types WHERE sights_default.title_en = '" +
                title_.replace("'", "''") + "' AND sights_default.type = sight_types.type");




        // Only the first row is read. If none matches, every field keeps its default and
        // updateVisited still runs with latitude and GPS at -200.
        if (result.next()) {
            title = result.getString(1);
            type = result.getInt(27);
            sourceId = result.getInt(28);


            // Decided from the type read just above, so the default of true is overwritten for
            // every found row.
            useLocalizedNames = type != 8;

            if (useLocalizedNames) {
                title = translator.decode(title, type);
            }


            // The localized title is used for the wiki link only when it is longer than two
            // characters; otherwise the English title points at en.wikipedia.org.
            if (result.getString(2) != null && result.getString(2).length() > 2) {
                wikiTitle = result.getString(2);

                if (useLocalizedNames) wikiTitle = translator.decode(wikiTitle, type);
                wikiUrl = Colors.WikiUrlBuilder.build(titlePrefix.substring(6) +
                        ".wikipedia.org", wikiTitle);
            } else {
                wikiTitle = title;
                wikiUrl = Colors.WikiUrlBuilder.build("en.wikipedia.org", wikiTitle);
            }

            typeId = result.getInt(3);
            latitude = result.getFloat(4);
            longitude = result.getFloat(5);
            latShift = result.getFloat(6);
            longShift = result.getFloat(7);
            photo = result.getInt(8);

            // country_ids is split on commas, so "12,40" gives the entries "12" and "40"; a null
            // column leaves countryIds null.
            String countryIds_ = result.getString(9);

            if (countryIds_ != null) {
                countryIds = new Array<>(countryIds_.split(","));
            }

            // A city name of three or more non-blank characters is decoded with code 5, the same
            // code the cities lookup below encodes with.
            if (result.getString(10) != null && result.getString(10).trim().length() > 2) {
                cityTitle_ = translator.decode(result.getString(10), 5);
            }
            cityEn = result.getString(12);
            titleUk = result.getString(13);
            titleRu = result.getString(14);
            titleDe = result.getString(15);
            titleFr = result.getString(16);
            titleEs = result.getString(17);
            titleIt = result.getString(18);
            titlePt = result.getString(19);
            titleBe = result.getString(20);
            coordAuthor = result.getString(29);
            date = result.getString(30);
            typeName = result.getString(31);
            titleTr = result.getString(32);
            titlePl = result.getString(33);
            titleRo = result.getString(34);
            titleSr = result.getString(35);
            titleHr = result.getString(36);
            titleNl = result.getString(37);
            titleHu = result.getString(38);
            titleCs = result.getString(39);
            titleBg = result.getString(40);
            titleSk = result.getString(41);
            titleNo = result.getString(42);

            // Every localized string read above is decoded with code 6 only when localized names
            // are enabled; otherwise the raw column text is kept.
            if (useLocalizedNames) {
                titleUk = translator.decode(titleUk, 6);
                titleRu = translator.decode(titleRu, 6);
                titleDe = translator.decode(titleDe, 6);
                titleFr = translator.decode(titleFr, 6);
                titleEs = translator.decode(titleEs, 6);
                titleIt = translator.decode(titleIt, 6);
                titlePt = translator.decode(titlePt, 6);
                titleBe = translator.decode(titleBe, 6);
                coordAuthor = translator.decode(coordAuthor, 6);
                date = translator.decode(date, 6);
                typeName = translator.decode(typeName, 6);
                titleTr = translator.decode(titleTr, 6);
                titlePl = translator.decode(titlePl, 6);
                titleRo = translator.decode(titleRo, 6);
                titleSr = translator.decode(titleSr, 6);
                titleHr = translator.decode(titleHr, 6);
                titleNl = translator.decode(titleNl, 6);
                titleHu = translator.decode(titleHu, 6);
                titleCs = translator.decode(titleCs, 6);
                titleBg = translator.decode(titleBg, 6);
                titleSk = translator.decode(titleSk, 6);
                titleNo = translator.decode(titleNo, 6);
            }

            wikiDescription = result.getString(21);
            dateAdded = result.getLong(22);
            // The GPS position, visit radius and visited flag come from columns 23 to 26, and any
            // positive stored value counts as visited.
            latGps = result.getFloat(23);
            longGps = result.getFloat(24);
            visitRadius = result.getInt(25);
            visited = result.getInt(26) > 0;
        }


        if (cityTitle_ != null) {
            // For a non-English prefix, the city title is encoded back and looked up in cities to
            // read the localized column. With title_en, the decoded title is used directly.
            if (!titlePrefix.equals("title_en")) {
                QueryResult result2 = db.rawQuery("SELECT " + titlePrefix + " FROM cities WHERE title_en = '" +
                        translator.encode(cityTitle_, 5).replace("'", "''") + "'");
                if (result2.next()) {
                    city_ = translator.decode(result2.getString(0), 5);
                }
            } else {
                city_ = cityTitle_;
            }
        }

        // Runs even when nothing was found, and may write the recomputed flag back to the
        // database.
        updateVisited();

    }


    /**
     * Builds a record without querying, so db stays null and the coordinates stay at -200.
     * wikiLang takes the same title_xx form as titlePrefix, because its characters from index 6
     * name the wiki language.
     */
    public SightRecord(String title_, String wikiLang, String wikiTitle_, SightRepository translator_, int type_) {
        title = title_;
        type = type_;
        useLocalizedNames = type != 8;
        if (wikiTitle_ == null) {
            wikiTitle = title_;
            wikiUrl = Colors.WikiUrlBuilder.build("en.wikipedia.org", title);
        } else {
            wikiTitle = wikiTitle_;
            wikiUrl = Colors.WikiUrlBuilder.build(wikiLang.substring(6) + ".wikipedia.org", wikiTitle);
        }
        translator = translator_;

    }


    /** updateVisited under SightEditor2's name. */
    public void refresh() {
        updateVisited();
    }

    public void updateVisited() {
        // Kept so that the database is written only when the recomputed flag differs.
        boolean wasVisited = visited;

        // Great-circle distance in km between the sight and the stored GPS position
        if (latGps > -200 && longGps > -200) {
            // 0.0174533 is pi/180, which converts degrees to radians.
            float lat1 = (latitude * 0.0174533f);
            float lon1 = (longitude * 0.0174533f);
            float lat2 = (latGps * 0.0174533f);
            float lon2 = (longGps * 0.0174533f);
            // delta and mean are the sine and cosine terms of the central angle, and atan2 of them
            // gives the angle in radians. Points one degree apart on one meridian give 0.0174533
            // rad times 6372.795, about 111.2 km.
            float deltaLat = (float) Math.sin(lon2 - lon1) * (float) Math.cos(lat2);
            float deltaLong = (float) Math.cos(lat1) * (float) Math.sin(lat2) -
                    (float) Math.sin(lat1) * (float) Math.cos(lat2) * (float) Math.cos(lon2 - lon1);
            float delta = (float) Math.sqrt(Math.pow(deltaLat, 2) + Math.pow(deltaLong, 2));
            float mean = (float) Math.sin(lat1) * (float) Math.sin(lat2) +
                    (float) Math.cos(lat1) * (float) Math.cos(lat2) * (float) Math.cos(lon2 - lon1);
            float result = (float) Math.atan2(delta, mean) * EARTH_RADIUS_KM;

            // The test is strict, so a distance equal to visitRadius is not a visit and a radius
            // of 0 never yields one.
            if (result < visitRadius) {
                visited = true;
            } else {
                visited = false;
            }

        } else {
            visited = false;
        }
        if (wasVisited != visited) {
            // Both tables are updated because the record may come from either; rows are matched by
            // title with quotes doubled.
            db.execute("UPDATE sights_created SET visited = " + (visited ? 1 : 0) + " WHERE title_en = '" +
            title.replace("'", "''") + "';");
            db.execute("UPDATE sights_default SET visited = " + (visited ? 1 : 0) + " WHERE title_en = '" +
                    title.replace("'", "''") + "';");
        }
    }

}
