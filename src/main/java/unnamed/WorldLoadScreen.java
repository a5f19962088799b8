package unnamed;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.collision.btCollisionDispatcher;
import com.badlogic.gdx.physics.bullet.collision.btCollisionShape;
import com.badlogic.gdx.physics.bullet.collision.btCollisionWorld;
import com.badlogic.gdx.physics.bullet.collision.btDbvtBroadphase;
import com.badlogic.gdx.physics.bullet.collision.btDefaultCollisionConfiguration;
import com.badlogic.gdx.utils.BufferUtils;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import com.badlogic.gdx.graphics.g3d.model.MeshPart;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.TextureAtlasData.Region;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;

/**
 * Loading screen that builds a CapitalGameScreen in stages: assets on the render thread, then
 * border meshes, countries and cities each on their own worker thread, then a short fade before
 * handing over. Each stage adds its share to progress, which drives the aura and border sweep.
 */
public class WorldLoadScreen implements Screen2 {

    public CapitalGameScreen worldState;

    public ScreenManager game;
    public String userName;
    public String dataPath;

    // timing
    public long countryStartTime;
    public long cityStartTime;
    public long elapsedMillis;

    // border processing
    public BoundsBuilder boundsBuilder;
    public Thread boundsThread;
    public long boundsStartTime;

    public ObjectList<Region> regions;

    // resources
    public Texture auraTexture;
    public Texture logoTexture;
    public Texture nowarTexture;
    public SpriteBatch spriteBatch;

    // fullscreen quad shared by both border and aura passes
    public float[] quadVertices = {
        -1f, -1f, // bottom left
        -1f, 1f, // top left
        1f, -1f, // bottom right
        1f, 1f // top right
    };
    /**
     * Eight floats hold the four x,y corners below. The order BL, TL, BR, TR lets a 4-vertex
     * triangle strip form (BL,TL,BR) and (TL,BR,TR), which together cover the whole clip space
     * from -1 to 1.
     */
    public FloatBuffer quadBuffer = BufferUtils.i(8);

    // aura shader
    public ShaderProgram auraShader;
    public int auraHalfResLoc;
    public int auraAuraRadiusLoc;
    public int auraAngleLoc;
    public int auraPositionLoc;

    // border shader
    public ShaderProgram borderShader;
    public int borderHalfResLoc;
    public int borderAuraRadiusLoc;
    public int borderAngleLoc;
    public int borderPositionLoc;

    // loading state
    public boolean initializing = true;
    public float progress = 0f;
    /**
     * The four shares add up to 1.0 (0.68 + 0.08 + 0.21 + 0.03). Changing one without the others
     * moves where the sweep ends.
     */
    public float progressScaleA = 0.68f;
    public float boundsWeight = 0.08f;
    public float countryWeight = 0.21f;
    public float cityWeight = 0.03f;
    public float fadeTimer = 0;

    // phase loaders
    public CountryLoader countryLoader;
    public CityLoader cityLoader;
    public Thread countryThread;
    public Thread cityThread;
    public QueryResult queryResult;

    // screen dimensions
    public int screenWidth = GameHolder.settings.c();
    public int screenHeight = GameHolder.settings.b();

    public WorldLoadScreen(ScreenManager game, String userName, String dataPath) {
        this.game = game;
        this.userName = userName;
        this.dataPath = dataPath;
        worldState = new CapitalGameScreen(game, userName);
        regions = new ObjectList<Region>();

        ShapeFactory.c();
        worldState.stateHolder = new CollisionGroup();

        // resource loader
        worldState.gameContext = new GameAssets4(dataPath);

        // Rewinding after put sets the position back to 0. Without it the attribute pointer would
        // start reading after the eighth float.
        quadBuffer.put(quadVertices);
        ((Buffer) quadBuffer).rewind();
    }

    /**
     * Worker that adds, to each named part of every country group, a bone whose mesh data lists
     * only the outline edges of that part's triangles. It stores one GlobeModelBuilder per group
     * in regions and sets done at the end.
     */
    public class BoundsBuilder implements Runnable {
        public boolean done = false;

        public int totalCount;

        public BoundsBuilder() {
            triangles = new ObjectList<Triangle>(1000);
            boundaryVertices = new ObjectList<Short>();
        }

        @Override
        public void run() {
            // count total meshes
            totalCount = 0;
            for (CountryGroup countryGroup : worldState.gameContext.answerAssets) {
                totalCount += countryGroup.b.a_5;
            }
            // build boundary meshes for every region
            for (CountryGroup countryGroup : worldState.gameContext.answerAssets) {
                GlobeModelBuilder globeModelBuilder = new GlobeModelBuilder();
                globeModelBuilder.build(countryGroup);

                // identify part meshes and append boundary mesh
                MeshPart thisMesh = null;
                SaveData meshTriangles = null;
                // Bones named bound*, _* or arc* are skipped. This keeps generated bound_ bones
                // and helper parts from getting outlines of their own.
                for (Bone bone : globeModelBuilder.c) {
                    if (!bone.a_6.startsWith("bound")) {
                        if (!bone.a_6.startsWith("_")) {
                            if (!bone.a_6.startsWith("arc")) {
                                Bone localBoundBone = new Bone();
                                localBoundBone.a_6 = "bound" + "_" + bone.a_6;

                                // rotation
                                localBoundBone.a = new Quaternion(bone.a);
                                localBoundBone.b_3 = bone.b_3;

                                for (int i = 0; i < bone.a_8.length; i++) {
                                    MeshAttribute meshAttribute = bone.a_8[i];
                                    // find mesh reference
                                    for (MeshPart thisPart : globeModelBuilder.a_6) {
                                        // The first part whose id matches the bone's is taken.
                                        if (thisPart.a.equals(bone.b_3)) {
                                            thisMesh = thisPart;
                                            break;
                                        }
                                    }

                                    // find triangle reference
                                    for (SaveData asset : thisMesh.a_6) {
                                        // No break here, so if several assets share the title, the
                                        // last one wins.
                                        if (asset.title
                                            .equals(meshAttribute.b)) {
                                            meshTriangles = asset;
                                        }
                                    }

                                    // reconstruct triangle edges
                                    boundaryVertices.clear();
                                    triangles.clear();
                                    // Indices are read in groups of three, so data.length must be
                                    // a multiple of 3.
                                    for (int t = 0; t < meshTriangles.data.length; t += 3) {
                                        short v1 = meshTriangles.data[t];
                                        short v2 = meshTriangles.data[t + 1];
                                        short v3 = meshTriangles.data[t + 2];
                                        Triangle triangle = new Triangle(v1, v2, v3);
                                        triangles.c(triangle);
                                    }

                                    // keep edges that no other triangle shares
                                    for (Triangle triangle : triangles) {
                                        // check each edge (v1-v2, v2-v3, v3-v1) to find boundaries
                                        if (isBoundaryEdge(triangle.vertexA,
                                            triangle.vertexB, triangle,
                                            triangles)) {
                                            boundaryVertices
                                                .c(triangle.vertexA);
                                            boundaryVertices
                                                .c(triangle.vertexB);
                                        }
                                        if (isBoundaryEdge(triangle.vertexB,
                                            triangle.vertexC, triangle,
                                            triangles)) {
                                            boundaryVertices
                                                .c(triangle.vertexB);
                                            boundaryVertices
                                                .c(triangle.vertexC);
                                        }
                                        if (isBoundaryEdge(triangle.vertexC,
                                            triangle.vertexA, triangle,
                                            triangles)) {
                                            boundaryVertices
                                                .c(triangle.vertexC);
                                            boundaryVertices
                                                .c(triangle.vertexA);
                                        }
                                    }

                                    // create bound saveData
                                    SaveData thisBounds = new SaveData();
                                    thisBounds.title = meshTriangles + "_bound";
                                    thisBounds.data = new short[boundaryVertices.a_5];
                                    for (int i1 = 0; i1 < boundaryVertices.a_5; i1++) {
                                        thisBounds.data[i1] = boundaryVertices
                                            .get(i1);
                                    }

                                    // add to mesh
                                    thisBounds.version = 1;
                                    // The arrays have a fixed size, so each append goes through an
                                    // ObjectList and is turned back into an array with E.
                                    ObjectList<SaveData> assets = new ObjectList<SaveData>(
                                        thisMesh.a_6);
                                    assets.c(thisBounds);
                                    thisMesh.a_6 = assets
                                        .E(SaveData.class);

                                    // set attribute
                                    MeshAttribute boundsAttribute = new MeshAttribute();
                                    boundsAttribute.a = "bound";
                                    // The attribute points at the new asset by title, the same way
                                    // the lookup above resolves triangle data.
                                    boundsAttribute.b = thisBounds.title;
                                    // add attribute to bone
                                    ObjectList<MeshAttribute> attributes = new ObjectList<MeshAttribute>();
                                    if (localBoundBone.a_8 != null) {
                                        attributes.f(localBoundBone.a_8);
                                    }
                                    attributes.c(boundsAttribute);
                                    localBoundBone.a_8 = attributes
                                        .E(MeshAttribute.class);

                                    // add new bone to model skeleton
                                    globeModelBuilder.c.c(localBoundBone);
                                }

                                // One increment is posted for each qualifying bone. The change is
                                // handed to f0 as a Runnable instead of being written to progress
                                // on this thread.
                                GameHolder.preferences
                                    .f0(new Runnable() {
                                        @Override
                                        public void run() {
                                            progress += boundsWeight
                                                / totalCount;
                                        }
                                    });
                            }
                        }
                    }
                }
                // add to regions
                regions.c(globeModelBuilder);
            }
            done = true;
        }

        /**
         * An edge is a boundary edge when no triangle other than exclude contains both of its end
         * indices, in either direction. With (0,1,2) and (2,1,3), edge 1-2 is shared, so four
         * edges remain and eight shorts are written as pairs. Each call scans every triangle, so
         * 1000 triangles cost about 3,000,000 checks.
         */
        public boolean isBoundaryEdge(short i1, short i2, Triangle exclude,
            ObjectList<Triangle> triangles) {
            for (int i = 0; i < triangles.a_5; i++) {
                // skip self
                if (triangles.get(i) != exclude) {
                    // Triangles are compared by reference, so an exact duplicate triangle still
                    // hides the edges it shares with its twin.
                    Triangle triangle = triangles.get(i);
                    // check for match
                    if (i1 == triangle.vertexA || i1 == triangle.vertexB
                        || i1 == triangle.vertexC) {
                        if (i2 == triangle.vertexA || i2 == triangle.vertexB
                            || i2 == triangle.vertexC) {
                            return false;
                        }
                    }
                }
            }
            return true;
        }

        public boolean isDone() {
            return done;
        }

        public ObjectList<Triangle> triangles;
        public ObjectList<Short> boundaryVertices;
    }

    /**
     * Worker that sets up the Bullet collision world, restores the user's saved timers and score,
     * and turns each item of every country group into a scene object. Three-letter ids are
     * countries, bound* ids are outlines, and any other id not starting with _ is a plain fill.
     */
    public class CountryLoader implements Runnable {
        public boolean done = false;
        public int total;

        @Override
        public void run() {
            Vector3 axis = new Vector3();
            float billboardScale = worldState.gameContext.labelFont.a_5.l() * 2.0F
                / worldState.gameContext.bonusAtlas.i("ukr").b();
            GameObject thisCountry = null;

            // collision world
            worldState.collisionConfig = new btDefaultCollisionConfiguration();
            worldState.dispatcher = new btCollisionDispatcher(
                worldState.collisionConfig);
            worldState.broadphase = new btDbvtBroadphase();
            worldState.collisionWorld = new btCollisionWorld(
                worldState.dispatcher, worldState.broadphase,
                worldState.collisionConfig);
            // The configuration is listed after the dispatcher that was built from it.
            worldState.disposables.c(worldState.broadphase);
            worldState.disposables.c(worldState.dispatcher);
            worldState.disposables.c(worldState.collisionConfig);

            // Single quotes are doubled for the SQL string literal, so a'b is sent as 'a''b'.
            queryResult = worldState.database
                .G("SELECT bc_time, bc_timer, bc_points " + "FROM users " +
                "WHERE name = '"
                    + userName.replace("'", "''") + "'");
            // Only the first row is read. With no row, the fields keep their current values.
            if (queryResult.c()) {
                worldState.totalTime = queryResult.b(0);
                worldState.elapsedSeconds = worldState.totalTime;
                worldState.gameTimer = queryResult.b(1);
                worldState.roundTime = worldState.gameTimer;
                // The remaining time never drops below 5. A roundTime of 20 gives 40, and 58 gives
                // 5.
                worldState.remainingTime = Math.max(5.0F,
                    60.0F - worldState.roundTime);
                worldState.displayedTime = worldState.remainingTime;
                worldState.totalScore = queryResult.b(2);
                worldState.scoreAmount = (int)worldState.totalScore;
                worldState.displayedCityScore = worldState.totalScore;
            }

            // calculate total regions
            total = 0;
            // Same total as in BoundsBuilder. Progress is posted once per item, so countryWeight
            // is fully added once every item is handled.
            for (CountryGroup countryGroup : worldState.gameContext.answerAssets) {
                total += countryGroup.b.a_5;
            }

            // continents
            for (int i = 0; i < worldState.gameContext.answerAssets.a_5; i++) {

                CountryGroup countryGroup = worldState.gameContext.answerAssets
                    .get(i);
                // continent borders
                for (int j = 0; j < countryGroup.b.a_5; j++) {
                    // get resource
                    CityItem cityItem = countryGroup.b.get(j);

                    // regions
                    if (cityItem.a_5.length() == 3) {
                        // russia is drawn as a plain region
                        if (cityItem.a_5.equals("rus")) {
                            // "rus" gets no collision body and never goes into cityChoices or
                            // cityList, so it is drawn but cannot be picked.
                            thisCountry = new CountryActor(worldState.gameContext.answerAssets
                                .get(i), cityItem.a_5);
                            ((Actor3)thisCountry.a_6.get(0)).M(ColorUtil
                                .D(UiConstants.midnight));
                            worldState.boundaries.c(thisCountry);

                        } else {
                            // A country id with no row in countries produces no object, but it
                            // still counts toward progress.
                            queryResult = worldState.database
                                .G("SELECT "
                                    + worldState.gameContext.bundle
                                    .f("localField")
                                    + ", "
                                    + "continent_id, lat_shift, long_shift, dist_to_annotate "
                                    + "FROM countries " + "WHERE _id = '"
                                    + cityItem.a_5 + "';");
                            if (queryResult.c()) {
                                String countryName = queryResult.d(0);
                                String continent = queryResult.d(1);
                                float latShift = queryResult.a(2);
                                float longShift = queryResult.a(3);
                                int annotateDistance = queryResult.b(4);

                                // bonusAssets is indexed with the same i as answerAssets. Both
                                // lists must stay in the same group order.
                                btCollisionShape shape = ShapeFactory
                                    .f(
                                        worldState.gameContext.bonusAssets
                                            .get(i).n(
                                                cityItem.a_5), true);
                                thisCountry = new CountryBody(
                                    worldState.gameContext.answerAssets
                                        .get(i), cityItem.a_5,
                                    countryName, continent,
                                    shape, false);

                                // modify properties
                                thisCountry.a_6.get(0).M(ColorUtil
                                    .D(UiConstants.navy));
                                ((CountryBody)thisCountry).annotateDistance = annotateDistance;

                                // set rotation
                                if (longShift != 0)
                                    ((CountryBody)thisCountry).labelAnchor
                                        .rotate(Vector3.Y,
                                            longShift);
                                // Longitude is applied first, and the axis is taken from the
                                // already rotated anchor. The axis is horizontal and perpendicular
                                // to the anchor, so rotating around it shifts the label north or
                                // south. Swapping the two steps changes the result.
                                if (latShift != 0) {
                                    axis
                                        .set(((CountryBody)thisCountry).labelAnchor)
                                        .crs(Vector3.Y).y = 0;
                                    ((CountryBody)thisCountry).labelAnchor.rotate(axis,
                                        latShift);
                                }
                                ((CountryBody)thisCountry).billboard = new Billboard(
                                    worldState.gameContext.bonusAtlas.i(cityItem.a_5));

                                ((CountryBody)thisCountry).billboard.G();
                                ((CountryBody)thisCountry).billboard
                                    .K(billboardScale);

                                // add to collision world
                                worldState.collisionWorld.addCollisionObject(
                                    ((CountryBody)thisCountry).collisionObject);

                                // add to lists
                                ((ObjectList) worldState.cityChoices)
                                    .c(thisCountry);
                                worldState.cityList
                                    .c(thisCountry);
                            }
                        }
                    }
                    // group
                    else if (cityItem.a_5.startsWith("bound")) {
                        // add new model to entity
                        thisCountry = new CountryActor(
                            worldState.gameContext.answerAssets.get(i),
                            cityItem.a_5);
                        // add to boundaries
                        worldState.boundaryList.c(thisCountry);
                    } else if (!cityItem.a_5.startsWith("_")) {
                        // add new model to entity
                        thisCountry = new CountryActor(
                            worldState.gameContext.answerAssets.get(i),
                            cityItem.a_5);
                        // modify properties
                        if (cityItem.a_5.equals("arctic")) {
                            ((Actor3)thisCountry.a_6.get(0)).M(ColorUtil
                                .D(UiConstants.paleBlue));
                        } else {
                            ((Actor3)thisCountry.a_6.get(0)).M(ColorUtil
                                .D(UiConstants.cobalt));
                        }
                        // add to boundaries
                        worldState.boundaries.c(thisCountry);
                    }

                    // report progress
                    GameHolder.preferences.f0(new Runnable() {
                        @Override
                        public void run() {
                            // Posted for every item, including skipped _ names, so the shares add
                            // up to exactly countryWeight.
                            progress += countryWeight / total;
                        }
                    });
                }
            }
            done = true;
        }

        public boolean isDone() {
            return done;
        }
    }

    /**
     * Worker that loads the user's capital rows into CityData. Unsolved cities go into the round
     * pool, solved ones are counted, and fails and per-continent counts are tallied into progress
     * and done flags.
     */
    public class CityLoader implements Runnable {
        public boolean done = false;
        public int capitalCount;

        @Override
        public void run() {
            // user name as part of a quoted table identifier
            String safeName = userName.replace("\"", "\"\"");
            // count capitals outside russia
            queryResult = worldState.database
                .G("SELECT COUNT (*) "
                    + "FROM \"user_" + safeName + "_cities\" "
                    + "WHERE capital = 1 AND NOT country_id = 'rus'");
            if (queryResult.c()) {
                // The count also seeds unusedCount.
                capitalCount = queryResult.b(0);
                worldState.unusedCount = capitalCount;
            }
            // Each reference to the per-user table uses the same doubled-quote name. A user a"b
            // reads the table "user_a""b_cities".
            queryResult = worldState.database
                .G("SELECT \"user_" + safeName + "_cities\".capital, "
                    + "\"user_" + safeName + "_cities\".continent_id, "
                    + "cities." + worldState.gameContext.bundle.f("localField") + ", cities.latitude, "
                    + "cities.longitude, \"user_" + safeName + "_cities\".cap_solved, "
                    + "\"user_" + safeName + "_cities\".country_id, \"user_" + safeName
                    + "_cities\".cap_fails, cities.population , "
                    + "cities._id , cities.flip , "
                    + "countries.sight_group , countries."
                    + worldState.gameContext.bundle.f("localField")
                    + ", cities.title_en, cities.lat_shift, cities.long_shift, "
                    + "countries.dist_to_annotate  " + "FROM \"user_" + safeName + "_cities\", cities, countries "
                    + " WHERE \"user_" + safeName + "_cities\"._id = cities._id AND "
                    + "\"user_" + safeName + "_cities\".country_id = countries._id AND "
                    + "\"user_" + safeName + "_cities\".capital = 1");

            // loop over rows
            while (queryResult.c()) {
                // get data fields
                boolean capital = queryResult.b(0) > 0;
                String continent = queryResult.d(1);
                String localName = queryResult.d(2);
                if (localName != null) localName = game.textFormatter
                    .G(localName, 4);
                float lat = queryResult.a(3);
                float lng = queryResult.a(4);
                boolean solvedMaxed = queryResult.b(5) > 0;
                String country = queryResult.d(6);
                int fails = queryResult.b(7);
                // A single recorded fail is enough to set failsMaxed.
                boolean failsMaxed = fails > 0;
                int population = queryResult.b(8);
                int cityId = queryResult.b(9);
                boolean flip = queryResult.b(10) > 0;
                String sightGroup = queryResult.d(11);
                String countryName = queryResult.d(12);
                String cityNameEn = queryResult.d(13);
                if (cityNameEn != null) cityNameEn = game.textFormatter
                    .G(cityNameEn, 4);
                // The shifts are added to the raw latitude and longitude before CityData is built,
                // so the stored position is already offset.
                float atanLatShift = queryResult.a(14);
                float atanLngShift = queryResult.a(15);
                int annotateDistance = queryResult.b(16);

                // create and add city data
                CityData cityData = new CityData(cityId, localName,
                    cityNameEn, capital, country, countryName,
                    sightGroup, continent, lat + atanLatShift, lng
                    + atanLngShift, solvedMaxed, population,
                    failsMaxed, flip, annotateDistance);
                worldState.allCities.c(cityData);

                // Only unsolved cities can be drawn for a round. Solved ones just raise cityCount.
                if (!solvedMaxed) {
                    worldState.roundCities.c(cityData);
                } else {
                    worldState.cityCount++;
                }

                // update group progress values
                switch (continent) {
                    // Only these six codes are tallied. Solved rows raise continentCount*,
                    // unsolved rows raise the *Streak field paired with that case, and fails are
                    // summed for each code.
                    case "af":
                        if (solvedMaxed) {
                            worldState.continentCountA++;
                        } else {
                            worldState.europeStreak++;
                        }
                        worldState.afCount += fails;
                        break;
                    case "as":
                        if (solvedMaxed) {
                            worldState.continentCountB++;
                        } else {
                            worldState.asiaStreak++;
                        }
                        worldState.asCount += fails;
                        break;
                    case "au":
                        if (solvedMaxed) {
                            worldState.continentCountC++;
                        } else {
                            worldState.ausStreak++;
                        }
                        worldState.auCount += fails;
                        break;
                    case "eu":
                        if (solvedMaxed) {
                            worldState.continentCountD++;
                        } else {
                            worldState.euStreak++;
                        }
                        worldState.euCount += fails;
                        break;
                    case "na":
                        if (solvedMaxed) {
                            worldState.continentCountE++;
                        } else {
                            worldState.naStreak++;
                        }
                        worldState.naCount += fails;
                        break;
                    case "sa":
                        if (solvedMaxed) {
                            worldState.continentCountF++;
                        } else {
                            worldState.saStreak++;
                        }
                        worldState.saCount += fails;
                        break;
                }

                GameHolder.preferences.f0(new Runnable() {
                    @Override
                    public void run() {
                        progress += cityWeight / capitalCount;
                    }
                });
            }
            // Shuffled once, after every row has been added.
            worldState.roundCities.reshuffle();

            // continent progress
            if (worldState.continentCountA == 0) {
                worldState.afProgress = 0f;
            } else {
                // The share of solved cities: 3 solved and 1 unsolved gives 0.75. The zero check
                // above avoids 0/0 and reports 0 whenever nothing is solved.
                worldState.afProgress = (float)worldState.continentCountA
                    / (worldState.continentCountA + worldState.europeStreak);
                // A continent counts as done only when none of its cities is unsolved and its
                // fails add up to 0.
                if (worldState.europeStreak == 0) {
                    if (worldState.afCount == 0) {
                        worldState.europeDone = true;
                    }
                }
            }

            if (worldState.continentCountB == 0) {
                worldState.asProgress = 0f;
            } else {
                worldState.asProgress = (float)worldState.continentCountB
                    / (worldState.continentCountB + worldState.asiaStreak);
                if (worldState.asiaStreak == 0) {
                    if (worldState.asCount == 0) {
                        worldState.asiaDone = true;
                    }
                }
            }

            if (worldState.continentCountC == 0) {
                worldState.auProgress = 0f;
            } else {
                worldState.auProgress = (float)worldState.continentCountC
                    / (worldState.continentCountC + worldState.ausStreak);
                if (worldState.ausStreak == 0) {
                    if (worldState.auCount == 0) {
                        worldState.ausDone = true;
                    }
                }
            }

            if (worldState.continentCountD == 0) {
                worldState.euProgress = 0f;
            } else {
                worldState.euProgress = (float)worldState.continentCountD
                    / (worldState.continentCountD + worldState.euStreak);
                if (worldState.euStreak == 0) {
                    if (worldState.euCount == 0) {
                        worldState.euDone = true;
                    }
                }
            }

            if (worldState.continentCountE == 0) {
                worldState.naProgress = 0f;
            } else {
                worldState.naProgress = (float)worldState.continentCountE
                    / (worldState.continentCountE + worldState.naStreak);
                if (worldState.naStreak == 0) {
                    if (worldState.naCount == 0) {
                        worldState.naDone = true;
                    }
                }
            }

            if (worldState.continentCountF == 0) {
                worldState.saProgress = 0f;
            } else {
                worldState.saProgress = (float)worldState.continentCountF
                    / (worldState.continentCountF + worldState.saStreak);
                if (worldState.saStreak == 0) {
                    if (worldState.saCount == 0) {
                        worldState.saDone = true;
                    }
                }
            }
            // done
            done = true;
        }

        public boolean isDone() {
            return done;
        }
    }

    /**
     * Index triple for one triangle. Identity, not value, decides which triangle isBoundaryEdge
     * skips.
     */
    public class Triangle {
        public short vertexA, vertexB, vertexC;

        public Triangle(short i1, short i2, short i3) {
            this.vertexA = i1;
            this.vertexB = i2;
            this.vertexC = i3;
        }
    }

    @Override
    public void show() {}

    @Override
    public void onPause() {}

    @Override
    public void resize(int width, int height) {}

    /**
     * Both shaders must be built before drawAura, because drawAura writes to the uniform locations
     * they set.
     */
    @Override
    public void create() {
        // sprite
        this.spriteBatch = new SpriteBatch(2);
        this.auraTexture = new Texture(
            worldState.gameContext.skinResolver.a("images/aura.png"));
        this.logoTexture = new Texture(
            worldState.gameContext.skinResolver.a("images/logo.png"));
        this.nowarTexture = new Texture(
            GameHolder.sprites.e("images/nowar.png"));
        this.nowarTexture.z(Texture.TextureFilter.Linear,
            Texture.TextureFilter.Linear);
        this.auraTexture.z(Texture.TextureFilter.Linear,
            Texture.TextureFilter.Linear);
        this.auraTexture.z(Texture.TextureFilter.Linear,
            Texture.TextureFilter.Linear);

        // add to entity
        addOverlayLayer();

        // shaders
        initAuraShader();
        initBorderShader();
        // The radius is a quarter of the width, so a width of 1080 gives 270.
        drawAura(this.worldState.screenWidth * 0.25f);

        // resources
        worldState.gameContext.queueAssets();

        // viewport, point size and clear color
        GameHolder.gl
            .W(0, 0, GameHolder.settings.c(),
                GameHolder.settings.b());
        // GL_VERTEX_PROGRAM_POINT_SIZE
        GameHolder.gl.h0(34370);
        GameHolder.gl.c0(0, .016f, .078f, 1);

        GameHolder.settings.e(true);
    }

    public void addOverlayLayer() {
        // add jukebox to layer
        GameObject jukebox = new GameObject(worldState.gameContext.backgroundMusic);
        worldState.markers
            .c(jukebox);
    }

    public void disposeTextures() {
        auraTexture.dispose();
        logoTexture.dispose();
        nowarTexture.dispose();
    }

    @Override
    public void dispose() {
        disposeTextures();
    }

    @Override
    public void render(float delta) {

        // wait for assets to load
        if (initializing) {
            // Delta is in seconds. The compound assignment truncates to long, so a 0.0166 s frame
            // adds 16 ms.
            elapsedMillis += 1000 * delta;
            // During asset loading, progress is overwritten each frame, not added to, and is
            // capped to the first 0.68 share. Later stages add on top of the last value set here.
            progress = worldState.gameContext.assetManager
                .K()
                * progressScaleA;
            // assets finished loading
            if (worldState.gameContext.assetManager.p0()) {
                // Runs on the frame the asset manager reports it is finished. Clearing
                // initializing at the end makes this a single pass.
                worldState.gameContext.resume();
                worldState.gameContext.setFlagsLinearFilter();
                worldState.gameContext.registerAssets();
                worldState.gameContext.fetchFonts();
                worldState.gameContext.loadSkinJson();
                worldState.gameContext.assetManager.l();
                worldState.gameContext.loadSkin();
                // button drawables
                worldState.gameContext.loadButtonDrawables();
                // sound assets
                worldState.gameContext.initSounds();
                // winning effect
                worldState.gameContext.initWin();
                // initial text
                worldState.gameContext.loadBundle();
                // particle effect dimensions
                worldState.gameContext.scaleParticles(screenWidth / 400);
                worldState.gameContext.starEmitter2
                    .N(screenWidth * 0.5f, screenHeight * 0.5f);
                worldState.gameContext.starEmitter3
                    .N(screenWidth * 0.5f, screenHeight * 0.5f);
                worldState.gameContext.starEmitter6
                    .N(screenWidth * 0.5f, screenHeight * 0.5f);

                // divide globe into regions
                boundsBuilder = new BoundsBuilder();
                // BoundsBuilder reads answerAssets on its own thread. That list is left untouched
                // until isDone, as checked below.
                boundsThread = new Thread(boundsBuilder);
                boundsThread.start();
                boundsStartTime = Clock.a();

                // done and timing
                initializing = false;
            }
        } else {
            // check if bounds builder finished and countries need loading
            if (boundsBuilder.isDone() && countryLoader == null) {
                // Once the outlines exist, answerAssets is rebuilt from regions in the same order,
                // so index i still matches bonusAssets in CountryLoader.
                worldState.gameContext.unloadSounds();
                // clear old assets
                worldState.gameContext.answerAssets.clear();
                // add loaded assets to queue
                for (Region region : regions) {
                    worldState.gameContext.answerAssets
                        .c(new CountryGroup(region));
                }
                // start country loader
                countryLoader = new CountryLoader();
                countryThread = new Thread(countryLoader);
                countryThread.start();
                countryStartTime = Clock.a();
            }
            // proceed to cities?
            else if (countryLoader != null && countryLoader.isDone()
                && cityLoader == null) {
                // create and execute city loader
                cityLoader = new CityLoader();
                // Each stage starts only after the previous one reports done, and only once,
                // because each branch checks that its loader is still null. Only one transition
                // happens per frame.
                cityThread = new Thread(cityLoader);
                cityThread.start();
                cityStartTime = Clock.a();
            }
            // end of loading sequence
            else if (cityLoader != null && cityLoader.isDone()) {
                // fade completion
                if (fadeTimer < 0.2f) {
                    // At 60 frames per second the 0.2 s fade takes about 12 frames.
                    fadeTimer += delta;
                }
                // proceed to game
                else {
                    // clear the screen
                    GameHolder.gl.E(
                        GL20.GL_COLOR_BUFFER_BIT
                        | GL20.GL_DEPTH_BUFFER_BIT
                        | (!GameHolder.settings.f().a_5 ? 0
                            : GL20.GL_COVERAGE_BUFFER_BIT_NV));
                    countryLoader = null;
                    boundsBuilder = null;
                    // execute next screen
                    game.f(worldState);
                    return;
                }
            }
        }

        // clear the screen
        GameHolder.gl.E(
            GL20.GL_COLOR_BUFFER_BIT
            | GL20.GL_DEPTH_BUFFER_BIT
            | (!GameHolder.settings.f().a_5 ? 0
                : GL20.GL_COVERAGE_BUFFER_BIT_NV));

        // aura background
        spriteBatch.g();
        // The aura is drawn as a square as wide as the screen and centred vertically. For
        // 1080x1920, y is 960 - 540 = 420 and the side is 1080.
        spriteBatch.j(auraTexture, 0, this.worldState.screenHeight * 0.5f
            - this.worldState.screenWidth * 0.5f, this.worldState.screenWidth,
            this.worldState.screenWidth);
        spriteBatch.c();
        // progress animation
        updateAuraUniforms();
        // Blending is switched on again right before each quad, after the sprite pass.
        GameHolder.gl.h0(GL20.GL_BLEND);
        drawAuraQuad();
        // logo
        spriteBatch.g();
        // The logo uses the same square as the aura. The badge below sits at x = w/4 and y = w/10,
        // with size w/2 by w/10: for a width of 1080, that is 270, 108, 540 by 108.
        spriteBatch.j(logoTexture, 0, this.worldState.screenHeight * 0.5f
            - this.worldState.screenWidth * 0.5f, this.worldState.screenWidth,
            this.worldState.screenWidth);
        // nowar badge
        spriteBatch.j(nowarTexture, screenWidth * 0.25f,
            screenWidth * 0.1f, screenWidth * 0.5f, screenWidth * 0.1f);
        spriteBatch.c();
        // border progress
        GameHolder.gl.h0(GL20.GL_BLEND);
        drawBorderQuad();
    }

    public void drawBorderQuad() {
        borderShader.g();
        GameHolder.gl.m0(borderPositionLoc);
        // Two floats per vertex, tightly packed (stride 0), from the shared quad buffer.
        GameHolder.gl.S(borderPositionLoc, 2,
            GL20.GL_FLOAT, false, 0, quadBuffer);
        GameHolder.gl
            .a0(GL20.GL_TRIANGLE_STRIP, 0, 4);
        borderShader.c();
    }

    public void drawAuraQuad() {
        auraShader.g();
        // render loading indicator
        GameHolder.gl.m0(auraPositionLoc);
        GameHolder.gl.S(auraPositionLoc, 2,
            GL20.GL_FLOAT, false, 0, quadBuffer);
        GameHolder.gl.a0(GL20.GL_TRIANGLE_STRIP,
            0, 4);
        auraShader.c();
    }

    public void initBorderShader() {
        // Both programs share the vertex shader and differ only in the fragment pass. They ask for
        // the same uniform names.
        borderShader = new ShaderProgram(UiConstants.vertexSphereShaderE, UiConstants.fragmentFlashShader);
        borderShader.a0();
        // store requested uniforms
        borderAuraRadiusLoc = borderShader.O("u_auraRadius");
        borderHalfResLoc = borderShader.O("u_halfResolution");
        borderAngleLoc = borderShader.O("u_angle");
        borderPositionLoc = borderShader.K("a_position");
    }

    public void initAuraShader() {
        auraShader = new ShaderProgram(UiConstants.vertexSphereShaderE,
            UiConstants.fragmentSectorShader);
        auraShader.a0();
        // store requested uniforms
        auraAuraRadiusLoc = auraShader.O("u_auraRadius");
        auraHalfResLoc = auraShader.O("u_halfResolution");
        auraAngleLoc = auraShader.O("u_angle");
        auraPositionLoc = auraShader.K("a_position");
    }

    public void updateAuraUniforms() {
        // update uniforms
        auraShader.g();
        // 6.28 is about 2π, so progress 0.5 gives about 3.14 and 1.0 gives a near-full turn.
        auraShader.n0(auraAngleLoc, progress * 6.28f);
        auraShader.c();

        // update uniforms
        borderShader.g();
        borderShader.n0(borderAngleLoc, progress * 6.28f);
        borderShader.c();
    }

    /**
     * Uniform values stay with each program, so the radius and half resolution are sent only here,
     * at create time. Nothing sends them again afterwards.
     */
    public void drawAura(float radius) {
        // indicator
        Vector2 halfScreenResolution = new Vector2(
            worldState.screenWidth * 0.5f, worldState.screenHeight * 0.5f);
        auraShader.g();
        auraShader.n0(auraAuraRadiusLoc, radius);
        auraShader.r0(auraHalfResLoc,
            halfScreenResolution);
        auraShader.c();
        // border
        borderShader.g();
        borderShader.n0(borderAuraRadiusLoc, radius);
        borderShader.r0(borderHalfResLoc,
            halfScreenResolution);
        borderShader.c();
    }
}
