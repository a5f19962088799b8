/*
 * Shows a loading screen while a CapitalGameScreen is filled in, then switches to it. render
 * drives a fixed sequence: it polls the asset manager until every queued asset is loaded. It then
 * runs BoundsBuilder, CountryLoader and CityLoader one after another on their own threads,
 * starting each only after the previous volatile done flag reads true. The workers write into
 * worldState and post progress increments, which render turns into the angle uniform of two
 * full-screen shader quads drawn over the aura and logo textures. After the city phase a short
 * fade runs and game.setScreen hands worldState over.
 */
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
import com.badlogic.gdx.graphics.g3d.model.data.ModelMesh;
import com.badlogic.gdx.graphics.g3d.model.data.ModelData;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.physics.bullet.Bullet;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g3d.model.data.ModelMeshPart;
import com.badlogic.gdx.graphics.g3d.model.data.ModelNode;
import com.badlogic.gdx.graphics.g3d.model.data.ModelNodePart;

/**
 * All fields are public, and the nested Runnable classes are inner classes, so the workers write
 * straight into this screen's worldState, regions, queryResult and progress. Only one phase thread
 * runs at a time, because render starts the next one only after the previous done flag reads true.
 */
public class WorldLoadScreen implements Screen {

    /**
     * Game state that the loaders fill in. It is created in the constructor and passed to
     * game.setScreen once every phase has finished.
     */
    public CapitalGameScreen worldState;

    /**
     * Used for the final setScreen call and for sightRepository, which CityLoader runs city names
     * through.
     */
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

    /**
     * ModelData built by BoundsBuilder, one entry per answerAssets model and in the same order.
     * render replaces answerAssets with Models made from these entries, which keeps index i
     * aligned with bonusAssets in CountryLoader.
     */
    public Array<ModelData> regions;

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
     * Holds quadVertices as 4 vertices of 2 floats each. The order bottom-left, top-left,
     * bottom-right, top-right makes GL_TRIANGLE_STRIP draw two triangles covering the square from
     * -1 to 1. Both draw methods bind this same buffer.
     */
    public FloatBuffer quadBuffer = BufferUtils.newFloatBuffer(8);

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
    /**
     * Loading fraction from 0 to 1 that render turns into the shader angle. While assets load it
     * is assigned from the asset manager; after that, only the posted increments add to it.
     */
    public float progress = 0f;
    /**
     * The four shares add up to 1: 0.68 for asset loading, 0.08 for bounds, 0.21 for countries and
     * 0.03 for cities. Each worker splits its share over its item count, so CountryLoader with 200
     * nodes adds 0.21 / 200 = 0.00105 per node.
     */
    public float progressScaleA = 0.68f;
    public float boundsWeight = 0.08f;
    public float countryWeight = 0.21f;
    public float cityWeight = 0.03f;
    /**
     * Seconds spent after the city phase is done; render waits until this reaches 0.2 before
     * switching screens.
     */
    public float fadeTimer = 0;

    // phase loaders
    public CountryLoader countryLoader;
    public CityLoader cityLoader;
    public Thread countryThread;
    public Thread cityThread;
    /**
     * Cursor field reused by CountryLoader and CityLoader. The two do not overlap, because
     * CityLoader is started only after CountryLoader reports done.
     */
    public QueryResult queryResult;

    // screen dimensions
    public int screenWidth = Gdx.graphics.getWidth();
    /**
     * Back buffer size, read once when the screen is built. resize does nothing, so these keep
     * their construction values. The drawing code also uses worldState.screenWidth and
     * screenHeight.
     */
    public int screenHeight = Gdx.graphics.getHeight();

    /**
     * Creates the target game screen, its ray picker and its asset holder for dataPath, and fills
     * the shared quad buffer. Nothing is loaded here; show queues the assets and render drives the
     * loading.
     */
    public WorldLoadScreen(ScreenManager game, String userName, String dataPath) {
        this.game = game;
        this.userName = userName;
        this.dataPath = dataPath;
        worldState = new CapitalGameScreen(game, userName);
        regions = new Array<ModelData>();

        // Bullet's native library has to be initialised before CountryLoader creates the collision
        // configuration, dispatcher, broadphase and shapes.
        Bullet.init();
        worldState.collisionPicker = new RayPicker();

        // resource loader
        worldState.assets = new GameAssets4(dataPath);

        // put leaves the position at 8, so the rewind sets it back to 0 for the vertex attribute
        // pointer.
        quadBuffer.put(quadVertices);
        ((Buffer) quadBuffer).rewind();
    }

    /**
     * Background task that gives each region node a matching outline node. It rebuilds every
     * answerAssets model as editable data and, for each mesh part, finds the triangle edges that
     * no other triangle shares. It appends those edges as a new mesh part, referenced by a new
     * node named bound_ plus the region id.
     */
    public class BoundsBuilder implements Runnable {
        public volatile boolean done = false;

        /**
         * Node count over all answerAssets models; each outlined node adds boundsWeight /
         * totalCount to progress.
         */
        public int totalCount;

        public BoundsBuilder() {
            triangles = new Array<Triangle>(1000);
            boundaryVertices = new Array<Short>();
        }

        @Override
        public void run() {
            // count total meshes
            totalCount = 0;
            // Counted before any building, so each progress step has a fixed size.
            for (Model countryGroup : worldState.assets.answerAssets) {
                totalCount += countryGroup.nodes.size;
            }
            // build boundary meshes for every region
            for (Model countryGroup : worldState.assets.answerAssets) {
                // A fresh builder per model. Its nodes and meshes are edited below, and the
                // builder itself is then stored in regions as ModelData.
                GlobeModelBuilder globeModelBuilder = new GlobeModelBuilder();
                globeModelBuilder.build(countryGroup);

                // identify part meshes and append boundary mesh
                ModelMesh thisMesh = null;
                ModelMeshPart meshTriangles = null;
                // Nodes whose id starts with bound, _ or arc are skipped; all others get an
                // outline. Outline nodes added during this loop start with bound, so the first
                // test skips them if the iteration reaches them.
                for (ModelNode bone : globeModelBuilder.nodes) {
                    if (!bone.id.startsWith("bound")) {
                        if (!bone.id.startsWith("_")) {
                            if (!bone.id.startsWith("arc")) {
                                ModelNode localBoundBone = new ModelNode();
                                // The outline node shares the source node's mesh id and a copy of
                                // its rotation, so the outline lines up with the region; for a
                                // node fra the id becomes bound_fra.
                                localBoundBone.id = "bound" + "_" + bone.id;

                                // rotation
                                localBoundBone.rotation = new Quaternion(bone.rotation);
                                localBoundBone.meshId = bone.meshId;

                                // One outline part is made for each part of the source node, and
                                // all of them go onto the same localBoundBone.
                                for (int i = 0; i < bone.parts.length; i++) {
                                    ModelNodePart meshAttribute = bone.parts[i];
                                    // find mesh reference
                                    for (ModelMesh thisPart : globeModelBuilder.meshes) {
                                        // The first mesh whose id equals the node's meshId is
                                        // used; if none matches, thisMesh keeps its value from an
                                        // earlier iteration.
                                        if (thisPart.id.equals(bone.meshId)) {
                                            thisMesh = thisPart;
                                            break;
                                        }
                                    }

                                    // find triangle reference
                                    for (ModelMeshPart asset : thisMesh.parts) {
                                        // There is no break here, so if several parts share the
                                        // id, the last one wins.
                                        if (asset.id
                                            .equals(meshAttribute.meshPartId)) {
                                            meshTriangles = asset;
                                        }
                                    }

                                    // reconstruct triangle edges
                                    boundaryVertices.clear();
                                    // Both scratch lists are emptied for each part, so the edges
                                    // of one part never mix with those of another.
                                    triangles.clear();
                                    // Every three indices form one triangle. The index count is
                                    // taken to be a multiple of three, since t + 2 is read without
                                    // a check.
                                    for (int t = 0; t < meshTriangles.indices.length; t += 3) {
                                        short v1 = meshTriangles.indices[t];
                                        short v2 = meshTriangles.indices[t + 1];
                                        short v3 = meshTriangles.indices[t + 2];
                                        Triangle triangle = new Triangle(v1, v2, v3);
                                        triangles.add(triangle);
                                    }

                                    // keep edges that no other triangle shares
                                    for (Triangle triangle : triangles) {
                                        // check each edge (v1-v2, v2-v3, v3-v1) to find boundaries
                                        if (isBoundaryEdge(triangle.vertexA,
                                            triangle.vertexB, triangle,
                                            triangles)) {
                                            // An edge counts as outline when no other triangle
                                            // contains both of its ends. Example: triangles
                                            // (0,1,2) and (2,1,3) share 1-2, so the result is 0-1,
                                            // 2-0, 1-3 and 3-2, eight indices tracing the rim of
                                            // the square. Each check scans the whole list, so the
                                            // cost grows with the square of the triangle count.
                                            boundaryVertices
                                                .add(triangle.vertexA);
                                            boundaryVertices
                                                .add(triangle.vertexB);
                                        }
                                        if (isBoundaryEdge(triangle.vertexB,
                                            triangle.vertexC, triangle,
                                            triangles)) {
                                            boundaryVertices
                                                .add(triangle.vertexB);
                                            boundaryVertices
                                                .add(triangle.vertexC);
                                        }
                                        if (isBoundaryEdge(triangle.vertexC,
                                            triangle.vertexA, triangle,
                                            triangles)) {
                                            boundaryVertices
                                                .add(triangle.vertexC);
                                            boundaryVertices
                                                .add(triangle.vertexA);
                                        }
                                    }

                                    // create bound saveData
                                    ModelMeshPart thisBounds = new ModelMeshPart();
                                    // The new part's id is built from meshTriangles in string form
                                    // plus _bound; boundsAttribute refers to the part by this same
                                    // id.
                                    thisBounds.id = meshTriangles + "_bound";
                                    thisBounds.indices = new short[boundaryVertices.size];
                                    // boundaryVertices always holds pairs, so the copied array has
                                    // an even length. With primitiveType 1, the GL_LINES value,
                                    // each pair is drawn as one line segment.
                                    for (int i1 = 0; i1 < boundaryVertices.size; i1++) {
                                        thisBounds.indices[i1] = boundaryVertices
                                            .get(i1);
                                    }

                                    // add to mesh
                                    thisBounds.primitiveType = 1;
                                    // The arrays have a fixed size, so each append goes through an
                                    // Array and is turned back into an array with E.
                                    Array<ModelMeshPart> assets = new Array<ModelMeshPart>(
                                        thisMesh.parts);
                                    // The outline part is stored in the same mesh as the source
                                    // part, so its indices refer to the same vertices.
                                    assets.add(thisBounds);
                                    thisMesh.parts = assets
                                        .toArray(ModelMeshPart.class);

                                    // set attribute
                                    ModelNodePart boundsAttribute = new ModelNodePart();
                                    boundsAttribute.materialId = "bound";
                                    boundsAttribute.meshPartId = thisBounds.id;
                                    // add attribute to bone
                                    Array<ModelNodePart> attributes = new Array<ModelNodePart>();
                                    // parts is null on the first source part. Later source parts
                                    // extend the array, so the node ends with one bound-material
                                    // part per source part.
                                    if (localBoundBone.parts != null) {
                                        attributes.addAll(localBoundBone.parts);
                                    }
                                    attributes.add(boundsAttribute);
                                    // The node is added to the builder only once, on the first
                                    // part. Later parts only change the same object, which is
                                    // already in the list.
                                    localBoundBone.parts = attributes
                                        .toArray(ModelNodePart.class);

                                    // add new bone to model skeleton
                                    if (i == 0) globeModelBuilder.nodes.add(localBoundBone);
                                }

                                // One progress step per outlined node, posted through
                                // GameHolder.preferences rather than changed on this worker
                                // thread; skipped nodes post nothing.
                                GameHolder.preferences
                                    .postRunnable(new Runnable() {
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
                regions.add(globeModelBuilder);
            }
            // This volatile write comes after every region is in regions, so once render reads
            // true it also sees the finished list.
            done = true;
        }

        /**
         * Returns false as soon as any triangle other than exclude contains both i1 and i2, in any
         * order and position. exclude is matched by reference, so an identical copy elsewhere in
         * the list still counts as a neighbour. An empty or single-triangle list gives true.
         */
        public boolean isBoundaryEdge(short i1, short i2, Triangle exclude,
            Array<Triangle> triangles) {
            for (int i = 0; i < triangles.size; i++) {
                // skip self
                if (triangles.get(i) != exclude) {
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
            // No other triangle shares the pair, so the edge lies on the outline.
            return true;
        }

        public boolean isDone() {
            return done;
        }

        /**
         * Scratch lists reused for every mesh part; the triangle list starts with room for 1000
         * entries.
         */
        public Array<Triangle> triangles;
        public Array<Short> boundaryVertices;
    }

    /**
     * Background task that builds the collision world and reads the user's time and points. It
     * then turns each node of the rebuilt answerAssets models into an actor: bodies with flags for
     * countries found in the countries table, separate actors for outline nodes, and plain actors
     * for other regions.
     */
    public class CountryLoader implements Runnable {
        public volatile boolean done = false;
        public int total;

        @Override
        public void run() {
            Vector3 axis = new Vector3();
            // Flag sprites are scaled so that a flag region as wide as the ukr flag is drawn two
            // font line heights wide. With a 30 px line height and a 120 px flag, the scale is 60
            // / 120 = 0.5.
            float billboardScale = worldState.assets.fonts.bebasCyrillic2Font.getLineHeight() * 2.0F
                / worldState.assets.flagsAtlas.findRegion("ukr").getRegionWidth();
            CountryActor thisCountry = null;

            // collision world
            worldState.collisionConfig = new btDefaultCollisionConfiguration();
            // The collision world is built before any body is added to it further down.
            worldState.dispatcher = new btCollisionDispatcher(
                worldState.collisionConfig);
            worldState.broadphase = new btDbvtBroadphase();
            worldState.collisionWorld = new btCollisionWorld(
                worldState.dispatcher, worldState.broadphase,
                worldState.collisionConfig);
            // These are handed to worldState.disposables rather than this screen's dispose.
            worldState.disposables.add(worldState.broadphase);
            worldState.disposables.add(worldState.dispatcher);
            worldState.disposables.add(worldState.collisionConfig);

            // Single quotes in the name are doubled for the SQL string literal, so a'b becomes
            // 'a''b'. If no row matches, the time and point fields keep their previous values.
            queryResult = worldState.database
                .rawQuery("SELECT bc_time, bc_timer, bc_points " + "FROM users " +
                "WHERE name = '"
                    + userName.replace("'", "''") + "'");
            if (queryResult.next()) {
                worldState.totalTime = queryResult.getInt(0);
                worldState.displayedTotalTime = worldState.totalTime;
                worldState.roundTimeStart = queryResult.getInt(1);
                worldState.roundTime = worldState.roundTimeStart;
                // The points offered for the round drop as the stored round time grows, with a
                // floor of 5: a round time of 20 gives 40, and 55 or more gives 5.
                worldState.availablePoints = Math.max(5.0F,
                    60.0F - worldState.roundTime);
                worldState.displayedRoundPoints = worldState.availablePoints;
                worldState.totalPoints = queryResult.getInt(2);
                worldState.pointsTarget = (int)worldState.totalPoints;
                worldState.displayedPoints = worldState.totalPoints;
            }

            // calculate total regions
            total = 0;
            // Node count over all models, used to split countryWeight into one step per node.
            for (Model countryGroup : worldState.assets.answerAssets) {
                total += countryGroup.nodes.size;
            }

            // continents
            for (int i = 0; i < worldState.assets.answerAssets.size; i++) {

                // Index i is used for both answerAssets and bonusAssets, which relies on both
                // lists keeping the same region order.
                Model countryGroup = worldState.assets.answerAssets
                    .get(i);
                // continent borders
                for (int j = 0; j < countryGroup.nodes.size; j++) {
                    // get resource
                    Node cityItem = countryGroup.nodes.get(j);

                    // regions
                    if (cityItem.id.length() == 3) {
                        // russia is drawn as a plain region
                        if (cityItem.id.equals("rus")) {
                            // Three-letter ids are countries. rus gets a plain actor in midnight
                            // colour, with no body, flag or database lookup.
                            thisCountry = new CountryActor(worldState.assets.answerAssets
                                .get(i), cityItem.id);
                            thisCountry.materials.get(0).set(ColorAttribute
                                .createDiffuse(UiConstants.midnight));
                            worldState.countryActors.add(thisCountry);

                        } else {
                            // Per-country row; the name column is chosen by the bundle's
                            // localField entry.
                            queryResult = worldState.database
                                .rawQuery("SELECT "
                                    + worldState.assets.bundle
                                    .get("localField")
                                    + ", "
                                    + "continent_id, lat_shift, long_shift, dist_to_annotate "
                                    + "FROM countries " + "WHERE _id = '"
                                    + cityItem.id + "';");
                            // A country id without a row gets no actor at all, only the progress
                            // step.
                            if (queryResult.next()) {
                                String countryName = queryResult.getString(0);
                                String continent = queryResult.getString(1);
                                float latShift = queryResult.getFloat(2);
                                float longShift = queryResult.getFloat(3);
                                int annotateDistance = queryResult.getInt(4);

                                // The collision shape comes from the node with the same id in the
                                // bonusAssets model at index i, not from the displayed model.
                                btCollisionShape shape = Bullet
                                    .obtainStaticNodeShape(
                                        worldState.assets.bonusAssets
                                            .get(i).getNode(
                                                cityItem.id), true);
                                // The body is built from the displayed model and the collision
                                // shape; the navy colour and the row's annotation distance are set
                                // next.
                                thisCountry = new CountryBody(
                                    worldState.assets.answerAssets
                                        .get(i), cityItem.id,
                                    countryName, continent,
                                    shape, false);

                                // modify properties
                                thisCountry.materials.get(0).set(ColorAttribute
                                    .createDiffuse(UiConstants.navy));
                                ((CountryBody)thisCountry).distToAnnotate = annotateDistance;

                                // set rotation
                                if (longShift != 0)
                                    ((CountryBody)thisCountry).direction
                                        .rotate(Vector3.Y,
                                            longShift);
                                // latShift tilts direction about a horizontal axis perpendicular
                                // to it, the cross product of direction and Y with its y part
                                // zeroed. This tilt is applied after the longitude turn about Y.
                                if (latShift != 0) {
                                    axis
                                        .set(((CountryBody)thisCountry).direction)
                                        .crs(Vector3.Y).y = 0;
                                    ((CountryBody)thisCountry).direction.rotate(axis,
                                        latShift);
                                }
                                ((CountryBody)thisCountry).billboard = new Sprite(
                                    worldState.assets.flagsAtlas.findRegion(cityItem.id));

                                ((CountryBody)thisCountry).billboard.setOriginCenter();
                                ((CountryBody)thisCountry).billboard
                                    .setScale(billboardScale);

                                // add to collision world
                                worldState.collisionWorld.addCollisionObject(
                                    ((CountryBody)thisCountry).collisionObject);

                                // add to lists
                                ((Array) worldState.countryBodies)
                                    .add(thisCountry);
                                // Each body goes into both countryBodies and labeledCountries; its
                                // collision object is already in the collision world.
                                worldState.labeledCountries
                                    .add((CountryBody) thisCountry);
                            }
                        }
                    }
                    // group
                    else if (cityItem.id.startsWith("bound")) {
                        // add new model to entity
                        thisCountry = new CountryActor(
                            worldState.assets.answerAssets.get(i),
                            cityItem.id);
                        // add to boundaries
                        worldState.boundActors.add(thisCountry);
                    } else if (!cityItem.id.startsWith("_")) {
                        // add new model to entity
                        thisCountry = new CountryActor(
                            worldState.assets.answerAssets.get(i),
                            cityItem.id);
                        // modify properties
                        if (cityItem.id.equals("arctic")) {
                            // Ids starting with bound went to boundActors just above. Other ids
                            // not starting with _ become plain actors, pale blue for arctic and
                            // cobalt otherwise, and the remaining _ ids get no actor.
                            thisCountry.materials.get(0).set(ColorAttribute
                                .createDiffuse(UiConstants.paleBlue));
                        } else {
                            thisCountry.materials.get(0).set(ColorAttribute
                                .createDiffuse(UiConstants.cobalt));
                        }
                        // add to boundaries
                        worldState.countryActors.add(thisCountry);
                    }

                    // report progress
                    Gdx.app.postRunnable(new Runnable() {
                        // Posted for every node, including skipped ones and countries without a
                        // row, so the steps add up to countryWeight. Gdx.app.postRunnable runs
                        // each step on the render thread before a later frame.
                        @Override
                        public void run() {
                            progress += countryWeight / total;
                        }
                    });
                }
            }
            // Set after the last node, so everything written to worldState before it is visible to
            // render once isDone returns true.
            done = true;
        }

        public boolean isDone() {
            return done;
        }
    }

    /**
     * Background task that reads the user's capital cities and creates a CityData for each,
     * splitting them into answered and remaining. It also tallies per-continent counts that end in
     * progress fractions and perfect flags.
     */
    public class CityLoader implements Runnable {
        public volatile boolean done = false;
        public int capitalCount;

        @Override
        public void run() {
            // user name as part of a quoted table identifier
            String safeName = userName.replace("\"", "\"\"");
            // count capitals outside russia
            queryResult = worldState.database
                .rawQuery("SELECT COUNT (*) "
                    + "FROM \"user_" + safeName + "_cities\" "
                    + "WHERE capital = 1 AND NOT country_id = 'rus'");
            // Counts capitals outside rus; the result is stored as totalCities and sizes each
            // progress step. In the table identifier, double quotes in the user name are doubled,
            // so a"b gives "user_a""b_cities".
            if (queryResult.next()) {
                capitalCount = queryResult.getInt(0);
                worldState.totalCities = capitalCount;
            }
            // One row per capital, joining the user's table to cities and countries by city id and
            // country id; unlike the count, this does not leave out rus. Columns are read below by
            // position 0 to 16, so their order must stay in step with the getters.
            queryResult = worldState.database
                .rawQuery("SELECT \"user_" + safeName + "_cities\".capital, "
                    + "\"user_" + safeName + "_cities\".continent_id, "
                    + "cities." + worldState.assets.bundle.get("localField") + ", cities.latitude, "
                    + "cities.longitude, \"user_" + safeName + "_cities\".cap_solved, "
                    + "\"user_" + safeName + "_cities\".country_id, \"user_" + safeName
                    + "_cities\".cap_fails, cities.population , "
                    + "cities._id , cities.flip , "
                    + "countries.sight_group , countries."
                    + worldState.assets.bundle.get("localField")
                    + ", cities.title_en, cities.lat_shift, cities.long_shift, "
                    + "countries.dist_to_annotate  " + "FROM \"user_" + safeName + "_cities\", cities, countries "
                    + " WHERE \"user_" + safeName + "_cities\"._id = cities._id AND "
                    + "\"user_" + safeName + "_cities\".country_id = countries._id AND "
                    + "\"user_" + safeName + "_cities\".capital = 1");

            // loop over rows
            while (queryResult.next()) {
                // get data fields
                boolean capital = queryResult.getInt(0) > 0;
                String continent = queryResult.getString(1);
                String localName = queryResult.getString(2);
                // Names go through sightRepository.decode with argument 4 before use; null stays
                // null.
                if (localName != null) localName = game.sightRepository
                    .decode(localName, 4);
                float lat = queryResult.getFloat(3);
                float lng = queryResult.getFloat(4);
                // cap_solved and cap_fails are read as flags: any value above 0 counts as solved
                // or as failed.
                boolean solvedMaxed = queryResult.getInt(5) > 0;
                String country = queryResult.getString(6);
                int fails = queryResult.getInt(7);
                boolean failsMaxed = fails > 0;
                int population = queryResult.getInt(8);
                int cityId = queryResult.getInt(9);
                boolean flip = queryResult.getInt(10) > 0;
                String sightGroup = queryResult.getString(11);
                String countryName = queryResult.getString(12);
                String cityNameEn = queryResult.getString(13);
                if (cityNameEn != null) cityNameEn = game.sightRepository
                    .decode(cityNameEn, 4);
                // These shifts are added to latitude and longitude when CityData is built: a
                // latitude of 48.8 with a shift of 1.2 is stored as 50.0.
                float atanLatShift = queryResult.getFloat(14);
                float atanLngShift = queryResult.getFloat(15);
                int annotateDistance = queryResult.getInt(16);

                // create and add city data
                CityData cityData = new CityData(cityId, localName,
                    cityNameEn, capital, country, countryName,
                    sightGroup, continent, lat + atanLatShift, lng
                    + atanLngShift, solvedMaxed, population,
                    failsMaxed, flip, annotateDistance);
                worldState.allCities.add(cityData);

                // Solved cities count as answered; all others go into the remaining pool, which is
                // shuffled after the loop.
                if (!solvedMaxed) {
                    worldState.remainingCities.add(cityData);
                } else {
                    worldState.citiesAnswered++;
                }

                // update group progress values
                switch (continent) {
                    // Tallies per continent code; a code other than these six updates none of
                    // them. Fails are summed for solved and unsolved rows alike.
                    case "af":
                        if (solvedMaxed) {
                            worldState.afCorrect++;
                        } else {
                            worldState.afLeft++;
                        }
                        worldState.afFails += fails;
                        break;
                    case "as":
                        if (solvedMaxed) {
                            worldState.asCorrect++;
                        } else {
                            worldState.asLeft++;
                        }
                        worldState.asFails += fails;
                        break;
                    case "au":
                        if (solvedMaxed) {
                            worldState.auCorrect++;
                        } else {
                            worldState.auLeft++;
                        }
                        worldState.auFails += fails;
                        break;
                    case "eu":
                        if (solvedMaxed) {
                            worldState.euCorrect++;
                        } else {
                            worldState.euLeft++;
                        }
                        worldState.euFails += fails;
                        break;
                    case "na":
                        if (solvedMaxed) {
                            worldState.naCorrect++;
                        } else {
                            worldState.naLeft++;
                        }
                        worldState.naFails += fails;
                        break;
                    case "sa":
                        if (solvedMaxed) {
                            worldState.saCorrect++;
                        } else {
                            worldState.saLeft++;
                        }
                        worldState.saFails += fails;
                        break;
                }

                // One step of cityWeight / capitalCount per row, run on the render thread.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        progress += cityWeight / capitalCount;
                    }
                });
            }
            // Shuffled once, after every row is in, so the remaining cities come in random order.
            worldState.remainingCities.shuffle();

            // continent progress
            if (worldState.afCorrect == 0) {
                // With no correct answers the fraction is set to 0 directly, which also avoids 0 /
                // 0 when a continent has no rows. The same rule repeats for each continent below.
                worldState.afProgress = 0f;
            } else {
                // Fraction of the continent's capitals already solved: 12 correct and 4 left give
                // 12 / 16 = 0.75.
                worldState.afProgress = (float)worldState.afCorrect
                    / (worldState.afCorrect + worldState.afLeft);
                // Perfect needs every capital solved and no fails summed over the continent's
                // rows.
                if (worldState.afLeft == 0) {
                    if (worldState.afFails == 0) {
                        worldState.afPerfect = true;
                    }
                }
            }

            if (worldState.asCorrect == 0) {
                worldState.asProgress = 0f;
            } else {
                worldState.asProgress = (float)worldState.asCorrect
                    / (worldState.asCorrect + worldState.asLeft);
                if (worldState.asLeft == 0) {
                    if (worldState.asFails == 0) {
                        worldState.asPerfect = true;
                    }
                }
            }

            if (worldState.auCorrect == 0) {
                worldState.auProgress = 0f;
            } else {
                worldState.auProgress = (float)worldState.auCorrect
                    / (worldState.auCorrect + worldState.auLeft);
                if (worldState.auLeft == 0) {
                    if (worldState.auFails == 0) {
                        worldState.auPerfect = true;
                    }
                }
            }

            if (worldState.euCorrect == 0) {
                worldState.euProgress = 0f;
            } else {
                worldState.euProgress = (float)worldState.euCorrect
                    / (worldState.euCorrect + worldState.euLeft);
                if (worldState.euLeft == 0) {
                    if (worldState.euFails == 0) {
                        worldState.euPerfect = true;
                    }
                }
            }

            if (worldState.naCorrect == 0) {
                worldState.naProgress = 0f;
            } else {
                worldState.naProgress = (float)worldState.naCorrect
                    / (worldState.naCorrect + worldState.naLeft);
                if (worldState.naLeft == 0) {
                    if (worldState.naFails == 0) {
                        worldState.naPerfect = true;
                    }
                }
            }

            if (worldState.saCorrect == 0) {
                worldState.saProgress = 0f;
            } else {
                worldState.saProgress = (float)worldState.saCorrect
                    / (worldState.saCorrect + worldState.saLeft);
                if (worldState.saLeft == 0) {
                    if (worldState.saFails == 0) {
                        worldState.saPerfect = true;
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
     * Holder for the three vertex indices of one triangle; BoundsBuilder compares triangles by
     * reference when it skips the triangle under test.
     */
    public class Triangle {
        public short vertexA, vertexB, vertexC;

        public Triangle(short i1, short i2, short i3) {
            this.vertexA = i1;
            this.vertexB = i2;
            this.vertexC = i3;
        }
    }

    /**
     * Empty lifecycle hooks: nothing here stops the worker threads. A resize leaves screenWidth,
     * screenHeight and the shader uniforms at their old values.
     */
    @Override
    public void resume() {}

    @Override
    public void pause() {}

    @Override
    public void resize(int width, int height) {}

    @Override
    public void hide() {}

    /**
     * Creates the batch, textures and shaders and sets the shaders' fixed uniforms. It then queues
     * the assets that render polls and prepares the GL state.
     */
    @Override
    public void show() {
        // sprite
        this.spriteBatch = new SpriteBatch(2);
        // The aura and logo are resolved through the skin resolver, while the badge comes from
        // internal files.
        this.auraTexture = new Texture(
            worldState.assets.skinResolver.resolve("images/aura.png"));
        this.logoTexture = new Texture(
            worldState.assets.skinResolver.resolve("images/logo.png"));
        this.nowarTexture = new Texture(
            Gdx.files.internal("images/nowar.png"));
        this.nowarTexture.setFilter(Texture.TextureFilter.Linear,
            Texture.TextureFilter.Linear);
        this.auraTexture.setFilter(Texture.TextureFilter.Linear,
            Texture.TextureFilter.Linear);
        this.logoTexture.setFilter(Texture.TextureFilter.Linear,
            Texture.TextureFilter.Linear);

        // add to entity
        addOverlayLayer();

        // shaders
        initAuraShader();
        // Both shaders and their locations must exist before drawAura sets their uniforms.
        initBorderShader();
        // Radius and half resolution are set once here; only the angle changes each frame.
        drawAura(this.worldState.screenWidth * 0.25f);

        // resources
        worldState.assets.queueAssets();

        // viewport, point size and clear color
        GameHolder.gl
            .glViewport(0, 0, Gdx.graphics.getWidth(),
                Gdx.graphics.getHeight());
        // GL_VERTEX_PROGRAM_POINT_SIZE
        Gdx.gl.glEnable(34370);
        // Clear colour used by every glClear in render.
        Gdx.gl.glClearColor(0, .016f, .078f, 1);

        // render runs every frame, so the loaders' progress and done flags are checked without any
        // input.
        Gdx.graphics.setContinuousRendering(true);
    }

    public void addOverlayLayer() {
        // add jukebox to layer
        ModelInstance jukebox = new ModelInstance(worldState.assets.backgroundMusic);
        worldState.auraActors
            .add(jukebox);
    }

    public void disposeTextures() {
        auraTexture.dispose();
        logoTexture.dispose();
        nowarTexture.dispose();
    }

    /**
     * Frees only this screen's batch, textures and shaders; worldState and its assets go to the
     * next screen and are not disposed here.
     */
    @Override
    public void dispose() {
        disposeTextures();
        spriteBatch.dispose();
        auraShader.dispose();
        borderShader.dispose();
    }

    /**
     * Each frame moves the loading sequence on by at most one step, then draws the aura, aura
     * shader quad, logo, badge and border quad. The else-if chain starts the next thread only when
     * the previous flag is true and its own field is still null, so each thread is started once.
     */
    @Override
    public void render(float delta) {

        // wait for assets to load
        if (initializing) {
            // Milliseconds since loading began; the float sum is truncated when stored in the
            // long, so delta 0.0166 from zero adds 16.
            elapsedMillis += 1000 * delta;
            // Assigned, not added: assets at half progress give 0.5 * 0.68 = 0.34. The workers'
            // increments only start after this branch ends.
            progress = worldState.assets.assetManager
                .getProgress()
                * progressScaleA;
            // assets finished loading
            if (worldState.assets.assetManager.update()) {
                // Runs once, on the frame where update reports every queued asset loaded. The
                // steps follow a set order: finishLoading blocks until anything queued by the
                // steps before it is loaded, so loadSkin can use it.
                worldState.assets.resume();
                worldState.assets.setFlagsLinearFilter();
                worldState.assets.registerAssets();
                worldState.assets.fetchFonts();
                worldState.assets.loadSkinJson();
                worldState.assets.assetManager.finishLoading();
                worldState.assets.loadSkin();
                // button drawables
                worldState.assets.loadButtonDrawables();
                // sound assets
                worldState.assets.initSounds();
                // winning effect
                worldState.assets.initWin();
                // initial text
                worldState.assets.loadBundle();
                // particle effect dimensions
                worldState.assets.scaleParticles(screenWidth / 400);
                // scaleParticles gets an integer quotient, so a width of 1080 gives 2; the three
                // emitters are centred on the screen.
                worldState.assets.starEmitter2
                    .setPosition(screenWidth * 0.5f, screenHeight * 0.5f);
                worldState.assets.starEmitter3
                    .setPosition(screenWidth * 0.5f, screenHeight * 0.5f);
                worldState.assets.starEmitter6
                    .setPosition(screenWidth * 0.5f, screenHeight * 0.5f);

                // divide globe into regions
                boundsBuilder = new BoundsBuilder();
                // Mesh outlines are built off the render thread; render polls boundsBuilder.isDone
                // each frame.
                boundsThread = new Thread(boundsBuilder);
                boundsThread.start();
                boundsStartTime = TimeUtils.millis();

                // done and timing
                initializing = false;
            }
        } else {
            // check if bounds builder finished and countries need loading
            if (boundsBuilder.isDone() && countryLoader == null) {
                // Runs once, when the bounds thread is done; answerAssets is then refilled from
                // regions in the same order.
                worldState.assets.unloadSounds();
                // clear old assets
                worldState.assets.answerAssets.clear();
                // add loaded assets to queue
                for (ModelData region : regions) {
                    // Models are made here on the render thread from the worker's ModelData; the
                    // worker itself creates no Model.
                    worldState.assets.answerAssets
                        .add(new Model(region));
                }
                // start country loader
                countryLoader = new CountryLoader();
                // CountryLoader reads answerAssets, so it starts only after the refill above.
                countryThread = new Thread(countryLoader);
                countryThread.start();
                countryStartTime = TimeUtils.millis();
            }
            // proceed to cities?
            else if (countryLoader != null && countryLoader.isDone()
                && cityLoader == null) {
                // create and execute city loader
                cityLoader = new CityLoader();
                // Starts only after the country phase reports done.
                cityThread = new Thread(cityLoader);
                cityThread.start();
                cityStartTime = TimeUtils.millis();
            }
            // end of loading sequence
            else if (cityLoader != null && cityLoader.isDone()) {
                // fade completion
                if (fadeTimer < 0.2f) {
                    // About 0.2 seconds of frames pass before the switch, and drawing continues
                    // during the fade.
                    fadeTimer += delta;
                }
                // proceed to game
                else {
                    // clear the screen
                    Gdx.gl.glClear(
                        GL20.GL_COLOR_BUFFER_BIT
                        | GL20.GL_DEPTH_BUFFER_BIT
                        | (!Gdx.graphics.getBufferFormat().coverageSampling ? 0
                            : GL20.GL_COVERAGE_BUFFER_BIT_NV));
                    // boundsBuilder and countryLoader are dropped before the screen switch.
                    countryLoader = null;
                    boundsBuilder = null;
                    // execute next screen
                    game.setScreen(worldState);
                    // Returns so no loading frame is drawn after the switch.
                    return;
                }
            }
        }

        // clear the screen
        Gdx.gl.glClear(
            GL20.GL_COLOR_BUFFER_BIT
            | GL20.GL_DEPTH_BUFFER_BIT
            | (!Gdx.graphics.getBufferFormat().coverageSampling ? 0
                : GL20.GL_COVERAGE_BUFFER_BIT_NV));

        // aura background
        spriteBatch.begin();
        // A square the width of the screen, centred vertically: on 1080 x 1920 it is drawn at y =
        // 960 - 540 = 420, with size 1080.
        spriteBatch.draw(auraTexture, 0, this.worldState.screenHeight * 0.5f
            - this.worldState.screenWidth * 0.5f, this.worldState.screenWidth,
            this.worldState.screenWidth);
        spriteBatch.end();
        // progress animation
        updateAuraUniforms();
        // Blending stays on for the shader quad drawn over the aura.
        Gdx.gl.glEnable(GL20.GL_BLEND);
        drawAuraQuad();
        // logo
        spriteBatch.begin();
        // The logo uses the same square as the aura, so the two line up.
        spriteBatch.draw(logoTexture, 0, this.worldState.screenHeight * 0.5f
            - this.worldState.screenWidth * 0.5f, this.worldState.screenWidth,
            this.worldState.screenWidth);
        // nowar badge
        spriteBatch.draw(nowarTexture, screenWidth * 0.25f,
            screenWidth * 0.1f, screenWidth * 0.5f, screenWidth * 0.1f);
        // The badge sits a quarter of the width from the left and a tenth of the width from the
        // bottom, half the width wide and a tenth tall. On a 1080 wide screen that is x 270, y
        // 108, size 540 by 108.
        spriteBatch.end();
        // border progress
        Gdx.gl.glEnable(GL20.GL_BLEND);
        // The border quad is drawn last, over the logo and badge.
        drawBorderQuad();
    }

    /**
     * Draws the full-screen quad with the border shader, reading positions from quadBuffer; its
     * uniforms come from drawAura and updateAuraUniforms.
     */
    public void drawBorderQuad() {
        borderShader.begin();
        Gdx.gl.glEnableVertexAttribArray(borderPositionLoc);
        Gdx.gl.glVertexAttribPointer(borderPositionLoc, 2,
            GL20.GL_FLOAT, false, 0, quadBuffer);
        GameHolder.gl
            .glDrawArrays(GL20.GL_TRIANGLE_STRIP, 0, 4);
        borderShader.end();
    }

    public void drawAuraQuad() {
        // Same quad and drawing steps as drawBorderQuad, but with the aura shader.
        auraShader.begin();
        // render loading indicator
        Gdx.gl.glEnableVertexAttribArray(auraPositionLoc);
        Gdx.gl.glVertexAttribPointer(auraPositionLoc, 2,
            GL20.GL_FLOAT, false, 0, quadBuffer);
        Gdx.gl.glDrawArrays(GL20.GL_TRIANGLE_STRIP,
            0, 4);
        auraShader.end();
    }

    /**
     * The border and aura shaders share vertex source and uniform names and differ only in
     * fragment source. The locations stored here are used by the draw and uniform methods.
     */
    public void initBorderShader() {
        borderShader = new ShaderProgram(UiConstants.vertexSphereShaderE, UiConstants.fragmentFlashShader);
        borderShader.isCompiled();
        // store requested uniforms
        borderAuraRadiusLoc = borderShader.getUniformLocation("u_auraRadius");
        borderHalfResLoc = borderShader.getUniformLocation("u_halfResolution");
        borderAngleLoc = borderShader.getUniformLocation("u_angle");
        borderPositionLoc = borderShader.getAttributeLocation("a_position");
    }

    /**
     * Uses the sector fragment source; its locations feed drawAuraQuad, drawAura and
     * updateAuraUniforms.
     */
    public void initAuraShader() {
        auraShader = new ShaderProgram(UiConstants.vertexSphereShaderE,
            UiConstants.fragmentSectorShader);
        auraShader.isCompiled();
        // store requested uniforms
        auraAuraRadiusLoc = auraShader.getUniformLocation("u_auraRadius");
        auraHalfResLoc = auraShader.getUniformLocation("u_halfResolution");
        auraAngleLoc = auraShader.getUniformLocation("u_angle");
        auraPositionLoc = auraShader.getAttributeLocation("a_position");
    }

    /**
     * Maps progress to an angle for both shaders each frame: progress 0.5 gives 3.14, and progress
     * 1 gives 6.28.
     */
    public void updateAuraUniforms() {
        // update uniforms
        auraShader.begin();
        auraShader.setUniformf(auraAngleLoc, progress * 6.28f);
        auraShader.end();

        // update uniforms
        borderShader.begin();
        borderShader.setUniformf(borderAngleLoc, progress * 6.28f);
        borderShader.end();
    }

    /**
     * Sets the radius and half screen size on both shaders. show calls it with a quarter of
     * worldState.screenWidth, which is 270 on a 1080 wide screen.
     */
    public void drawAura(float radius) {
        // indicator
        Vector2 halfScreenResolution = new Vector2(
            worldState.screenWidth * 0.5f, worldState.screenHeight * 0.5f);
        auraShader.begin();
        auraShader.setUniformf(auraAuraRadiusLoc, radius);
        auraShader.setUniformf(auraHalfResLoc,
            halfScreenResolution);
        auraShader.end();
        // border
        borderShader.begin();
        borderShader.setUniformf(borderAuraRadiusLoc, radius);
        borderShader.setUniformf(borderHalfResLoc,
            halfScreenResolution);
        borderShader.end();
    }
}
