/*
 * Shows a loading screen while it prepares the game screen held in gameState, then hands control
 * to that screen. render works as a state machine. While the asset manager loads, progress follows
 * the manager's own progress. After that, three worker threads run one after another, and each
 * starts only once the previous task has set its done flag. The first adds outline meshes to each
 * region model, the second builds country, region and boundary instances plus a Bullet collision
 * world and reads the user's saved time and points, and the third loads the user's eu cities. Each
 * frame draws textures and two full-screen shader quads whose angle uniform follows progress.
 */
package unnamed;

import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.physics.bullet.Bullet;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.graphics.g3d.model.data.ModelData;
import com.badlogic.gdx.graphics.g3d.model.data.ModelMesh;
import com.badlogic.gdx.graphics.g3d.model.data.ModelMeshPart;
import com.badlogic.gdx.graphics.g3d.model.data.ModelNode;
import com.badlogic.gdx.graphics.g3d.model.data.ModelNodePart;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.Gdx;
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
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;

public class MapScreen implements Screen {
    /**
     * Owns screen switching: render hands control to gameState through its setScreen, and CityTask
     * uses its sightRepository.
     */
    public ScreenManager game;
    public ShaderProgram auraShader;
    public ShaderProgram overlayShader;

    public long elapsedMillis;
    public String userName;
    public String region;
    public Texture auraTexture;
    public Texture logoTexture;
    public Texture nowarTexture;
    public SpriteBatch spriteBatch;

    /**
     * Uniform and attribute handles looked up in loadAuraShader; the overlay set below comes from
     * loadOverlayShader, and each handle is only valid with the program it came from.
     */
    public int halfResolutionLocation;
    public int auraRadiusLocation;
    public int angleLocation;


    public int overlayHalfResolutionLocation;
    public int overlayRadiusLocation;
    public int overlayAngleLocation;
    public int positionLocation;

    public int overlayPositionLocation;

    /**
     * Window size captured once in the constructor; the particle scale and the banner use these,
     * while the aura and logo layout read gameState's own sizes.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * Four clip-space corners in triangle-strip order, so drawing them as a strip gives two
     * triangles that cover the whole viewport.
     */
    public float[] quadVertices;
    public FloatBuffer quadBuffer;
    /**
     * Stays true until the asset manager reports every queued asset loaded, which ends the first
     * stage of render.
     */
    public boolean loading = true;
    /**
     * Loading fraction from 0 to 1, turned into the angle uniform each frame; the worker threads
     * never write it directly but post their increments instead.
     */
    public float progress = 0f;
    public CitiesGameScreen gameState;
    /**
     * Stage weights: asset loading is scaled to 0.68 and the three tasks add 0.08, 0.21 and 0.03,
     * so 0.68 + 0.08 + 0.21 + 0.03 = 1.0 once everything finishes.
     */
    public float progressScale = .68f;
    public float boundsProgressStep = .08f;
    public float countryProgressStep = .21f;
    public float cityProgressStep = .03f;
    /**
     * Seconds spent on the finished loading screen after CityTask is done; render switches screens
     * once it reaches 0.2.
     */
    public float fadeTimer = 0f;



    /**
     * First worker: for each group model in answerAssets it rebuilds the data with
     * GlobeModelBuilder and adds, for each plain region node, a bound_ node whose mesh parts list
     * only the outline edges of that node's triangles; the builders end up in regions.
     */
    public class BoundsTask implements Runnable {
        /**
         * Counts every node of every group, including the nodes the prefix filter skips, and the
         * bounds step is divided between all of them.
         */
        public int totalItems;
        /**
         * Volatile so that the render thread, polling isDone, sees done only after this thread's
         * earlier writes to regions are visible.
         */
        public volatile boolean done = false;
        /**
         * Scratch lists reused for each mesh part and cleared before use, so they only ever hold
         * one part's data.
         */
        public ObjectList<Triangle> triangles;
        public ObjectList<Short> boundaryVertices;
        public BoundsTask() {
            triangles = new ObjectList<Triangle>(1000);
            boundaryVertices = new ObjectList<Short>();
        }

        // An edge lies on the outline when no other triangle shares both of its vertices.
        public boolean isEdgeFree(short a, short b, Triangle triangle, ObjectList<Triangle> triangles) {
            // Compares by reference, so the triangle never matches itself; a shared edge needs
            // another triangle holding both indices in any order. Each call scans every triangle,
            // so a part with n triangles takes about 3n² checks.
            for (int j = 0, n = triangles.size; j < n; j++) {
                Triangle other = triangles.get(j);
                if (other != triangle && (a == other.vertexA || a == other.vertexB || a == other.vertexC) && (b == other.vertexA || b == other.vertexB || b == other.vertexC)) {
                    return false;
                }
            }
            return true;
        }

        public boolean isDone() {
            return done;
        }

        @Override
        public void run() {
            totalItems = 0;
            for (Model group: gameState.assets.answerAssets) {
                totalItems += group.nodes.size;
            }
            for (Model group: gameState.assets.answerAssets) {
                // A fresh builder per group; after build, the loop below reads its nodes and
                // meshes lists and extends them in place.
                GlobeModelBuilder builder = new GlobeModelBuilder();
                builder.build(group);
                ModelMesh meshPart = null;
                ModelMeshPart save = null;
                for (ModelNode bone:builder.nodes) {
                    // Only plain region nodes get an outline; ids starting with bound, _ or arc
                    // are passed over, so the bound_ nodes added here are never outlined again.
                    if (!bone.id.startsWith("bound") && !bone.id.startsWith("_") && !bone.id.startsWith("arc")) {
                        ModelNode boundBone = new ModelNode();
                        boundBone.id = "bound_" + bone.id;
                        // The outline node copies the source node's rotation and mesh id, so it
                        // sits on the same mesh as the area it traces.
                        boundBone.rotation = new Quaternion(bone.rotation);
                        boundBone.meshId = bone.meshId;
                        for (int idx = 0; idx < bone.parts.length; idx++) {
                            ModelNodePart attr = bone.parts[idx];
                            // Finds the mesh whose id matches the node's mesh id; the break keeps
                            // the first match.
                            for (ModelMesh part:builder.meshes) {
                                if (part.id.equals(bone.meshId)) {
                                    meshPart = part;
                                    break;
                                }
                            }
                            // Finds the mesh part named by this node part; without a break, the
                            // last matching id wins.
                            for (ModelMeshPart data:meshPart.parts) {
                                if (data.id.equals(attr.meshPartId)) {
                                    save = data;
                                }
                            }
                            boundaryVertices.clear();
                            triangles.clear();
                            // Indices are read three at a time, one triangle each, so the part's
                            // index count is taken as a multiple of three.
                            for (int i = 0; i < save.indices.length; i += 3) {
                                short vertexA = save.indices[i];
                                short vertexB = save.indices[i + 1];
                                short vertexC = save.indices[i + 2];
                                Triangle triangle = new Triangle(vertexA, vertexB, vertexC);
                                triangles.add(triangle);

                            }
                            // Keeps every edge that no other triangle shares. Example: triangles
                            // (0,1,2) and (2,1,3) share edge 1-2, so the list becomes 0,1, 2,0,
                            // 1,3, 3,2, which is four edges, each stored as a pair.
                            for (Triangle triangle : triangles) {
                                if (isEdgeFree(triangle.vertexA, triangle.vertexB, triangle, triangles)) {
                                    boundaryVertices.add(triangle.vertexA);
                                    boundaryVertices.add(triangle.vertexB);
                                }
                                if (isEdgeFree(triangle.vertexB, triangle.vertexC, triangle, triangles)) {
                                    boundaryVertices.add(triangle.vertexB);
                                    boundaryVertices.add(triangle.vertexC);
                                }
                                if (isEdgeFree(triangle.vertexC, triangle.vertexA, triangle, triangles)) {
                                    boundaryVertices.add(triangle.vertexC);
                                    boundaryVertices.add(triangle.vertexA);
                                }
                            }
                            // Create ModelMeshPart for bound
                            ModelMeshPart boundData = new ModelMeshPart();
                            // The id is save's string form plus _bound; the node part below refers
                            // to the new part by this same id.
                            boundData.id = save + "_bound";
                            boundData.indices = new short[boundaryVertices.size];
                            for (int i = 0; i < boundaryVertices.size; i++) {
                                boundData.indices[i] = boundaryVertices.get(i);
                            }
                            // Indices in this part come in pairs, one pair per free edge, rather
                            // than in triangles.
                            boundData.primitiveType = 1;
                            // Arrays can't grow, so the mesh's parts are copied into an Array, the
                            // outline part is appended, and the result is written back.
                            Array<ModelMeshPart> saveDataList = new Array<>(meshPart.parts);
                            saveDataList.add(boundData);
                            meshPart.parts = saveDataList.toArray(ModelMeshPart.class);

                            // Create ModelNodePart for bound
                            ModelNodePart boundAttr = new ModelNodePart();
                            boundAttr.materialId = "bound";
                            boundAttr.meshPartId = boundData.id;

                            Array<ModelNodePart> attrList = new Array<ModelNodePart>();
                            // A new ModelNode starts with null parts, so the first pass starts
                            // from an empty list; each later pass copies the parts made so far and
                            // appends one more.
                            if (boundBone.parts != null) {
                                attrList.addAll(boundBone.parts);
                            }
                            attrList.add(boundAttr);
                            boundBone.parts = attrList.toArray(ModelNodePart.class);
                        }
                        // Add the bound bone to the model
                        builder.nodes.add(boundBone);
                        // The step goes through Engine.app.postRunnable instead of being added
                        // here, which keeps writes to progress off this worker thread; each
                        // outlined node adds boundsProgressStep / totalItems.
                        Engine.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                progress += boundsProgressStep / totalItems;
                            }
                        });
                    }
                }
                // The builder itself is kept as this group's ModelData; render later wraps each
                // entry in a CountryGroup.
                regions.add(builder);
            }
            // Set last, after all groups are in regions.
            done = true;
        }
    }

    public Thread boundsThread;
    public BoundsTask boundsTask;
    public CountryTask countryTask;
    /**
     * Filled by BoundsTask in the order of answerAssets, then read by render once that task is
     * done.
     */
    public Array<ModelData> regions = new Array<>();

    /**
     * Shared by CountryTask and CityTask; this works because render starts CityTask only after
     * CountryTask has set done.
     */
    public QueryResult queryResult;

    /**
     * Second worker: sets up the Bullet collision world, loads the user's saved time and points,
     * and turns each node of the rebuilt groups into a country, region or boundary instance in
     * gameState.
     */
    public class CountryTask implements Runnable {
        public int totalItems;
        public volatile boolean done = false;
        public boolean isDone() {
            return done;
        }

        @Override
        public void run() {
            Vector3 axis = new Vector3();
            // Flag sprites are scaled so that the ukr flag's width equals two font line heights: a
            // 30-pixel line height and a 120-pixel flag give 60 / 120 = 0.5.
            float scale = gameState.assets.fonts.bebasCyrillic2Font.getLineHeight() * 2f / gameState.assets.flagsAtlas.findRegion("ukr").getRegionWidth();
            // The dispatcher needs the configuration and the world needs all three, so they are
            // created in this order.
            gameState.collisionConfig = new btDefaultCollisionConfiguration();

            gameState.dispatcher = new btCollisionDispatcher(gameState.collisionConfig);

            gameState.broadphase = new btDbvtBroadphase();
            gameState.collisionWorld = new btCollisionWorld(gameState.dispatcher, gameState.broadphase, gameState.collisionConfig);

            gameState.models.add(gameState.broadphase);
            gameState.models.add(gameState.dispatcher);
            gameState.models.add(gameState.collisionConfig);
            // Single quotes in the name are doubled so the name stays one SQL string literal.
            queryResult = gameState.database.query("SELECT bc_time, bc_timer, bc_points FROM users_eu WHERE name = '" + userName.replace("'", "''") + "'");
            // With no matching row, the time, countdown and point fields keep their prior values.
            if (queryResult.next()) {
                gameState.totalTime = queryResult.getInt(0);
                gameState.displayedTotalTime = gameState.totalTime;
                gameState.carriedTime = queryResult.getInt(1);
                // cityTime and carriedTime both get the stored timer, and the countdown is what
                // remains of 60 but never less than 5: a timer of 20 gives 40, and one of 58 gives
                // 5.
                gameState.countdown = Math.max(5f, 60f - (gameState.cityTime = gameState.carriedTime));
                gameState.displayedCountdown = gameState.countdown;

                gameState.points = queryResult.getInt(2);
                // targetPoints is an int copy of points, and all three point fields start out
                // equal.
                gameState.targetPoints = (int) gameState.points;
                gameState.displayedPoints = gameState.points;
            }

            totalItems = 0;
            for (Model group:gameState.assets.answerAssets) {
                totalItems += group.nodes.size;
            }
            // An index loop, because the same index i picks the matching group in bonusAssets for
            // the collision shapes.
            for (int i = 0; i < gameState.assets.answerAssets.size; i++) {
                Model group = gameState.assets.answerAssets.get(i);

                for (int c = 0; c < group.nodes.size; c++) {
                    Node city = group.nodes.get(c);
                    NamedModelInstance object;
                    Material actor;
                    // Three-letter ids are looked up in the countries table, except rus, which is
                    // drawn like a plain region; other ids are boundaries, skipped underscore
                    // nodes or regions.
                    if (city.id.length() == 3) {
                        if (!city.id.equals("rus")) {
                            // The column holding the localized name comes from the bundle key
                            // localField, and the node id is the country's _id.
                            queryResult = gameState.database.query("SELECT " + gameState.assets.bundle.get("localField") + ", continent_id, lat_shift, long_shift, dist_to_annotate FROM countries" +
                                    " WHERE _id = '" + city.id + "';");
                            if (queryResult.next()) {
                                String countryName = queryResult.getString(0);
                                String continent_id = queryResult.getString(1);
                                float lat_shift = queryResult.getFloat(2);
                                float long_shift = queryResult.getFloat(3);
                                int dist_to_annotate = queryResult.getInt(4);
                                boolean isPol = true;
                                btCollisionShape shape = null;
                                // Only eu countries get a static collision shape from the matching
                                // bonus node; the others keep isPol true and a null shape.
                                if (continent_id.equals("eu")) {
                                    isPol = false;
                                    shape = Bullet.obtainStaticNodeShape(gameState.assets.bonusAssets.get(i).getNode(city.id), true);
                                }

                                CountryInstance ad = new CountryInstance(gameState.assets.answerAssets.get(i), city.id, countryName, continent_id, shape, isPol);
                                // The first material is recolored: midnight for non-eu countries,
                                // navy for eu ones.
                                actor = ad.materials.get(0);
                                if (isPol) {
                                    actor.set(ColorAttribute.createDiffuse(UiConstants.midnight));
                                } else {
                                    actor.set(ColorAttribute.createDiffuse(UiConstants.navy));
                                    // Eu countries also get a label distance, a flag billboard and
                                    // a collision object, and they are the only ones added to
                                    // countries and to the collision world.
                                    ad.distToAnnotate = dist_to_annotate;
                                    // The stored shifts turn the label direction: first by
                                    // long_shift degrees around the vertical axis, then by
                                    // lat_shift degrees around a horizontal axis at right angles
                                    // to the direction, tilting it up or down; a zero shift skips
                                    // its rotation.
                                    if (long_shift != 0) {
                                        ad.direction.rotate(Vector3.Y, long_shift);
                                    }
                                    if (lat_shift != 0) {
                                        axis.set(ad.direction).crs(Vector3.Y);
                                        // Set y=0 to ensure horizontal movement (ignore any Y component)
                                        axis.y = 0;
                                        ad.direction.rotate(axis, lat_shift);
                                    }
                                    // The billboard uses the flag region named by the node id,
                                    // centered on its origin and scaled by the shared scale.
                                    ad.billboard = new Sprite(gameState.assets.flagsAtlas.findRegion(city.id));
                                    ad.billboard.setOriginCenter();
                                    ad.billboard.setScale(scale);

                                    gameState.collisionWorld.addCollisionObject(ad.collisionObject);

                                    gameState.countries.add(ad);
                                }
                                // Every country found in the table lands in countryModels,
                                // whatever its continent; a node with no row is skipped.
                                gameState.countryModels.add(ad);
                            }
                        } else {
                            object = new NamedModelInstance(gameState.assets.answerAssets.get(i), city.id);
                            actor = object.materials.get(0);
                            actor.set(ColorAttribute.createDiffuse(UiConstants.midnight));
                            gameState.regionInstances.add(object);
                        }
                    } else {
                        // Ids starting with bound are the outline nodes BoundsTask added; they
                        // keep their material as it is.
                        if (city.id.startsWith("bound")) {
                            object = new NamedModelInstance(gameState.assets.answerAssets.get(i), city.id);
                            gameState.boundaries.add(object);
                        } else {
                            // Ids starting with an underscore get no instance at all.
                            if (!city.id.startsWith("_")) {

                                object = new NamedModelInstance(gameState.assets.answerAssets.get(i), city.id);
                                actor = object.materials.get(0);
                                // arctic is pale blue, and every other region is cobalt.
                                if (city.id.equals("arctic")){
                                    actor.set(ColorAttribute.createDiffuse(UiConstants.paleBlue));
                                } else {
                                    actor.set(ColorAttribute.createDiffuse(UiConstants.cobalt));
                                }

                                gameState.regionInstances.add(object);
                            }
                        }
                    }
                    // Posted for every node in every branch, so the country steps add up to
                    // countryProgressStep.
                    Engine.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            progress += countryProgressStep / totalItems;
                        }
                    });
                }
            }
            done = true;
        }
    }
    /**
     * Third worker: counts and loads the user's cities whose continent is eu, builds a City for
     * each, splits them into pending and solved, and sets the overall solved fraction.
     */
    public class CityTask implements Runnable {
        public int cityCount;
        public volatile boolean done = false;
        public boolean isDone() {
            return done;
        }

        @Override
        public void run() {
            // The user name is part of a quoted table name, so embedded quotes are doubled
            String quotedName = userName.replace("\"", "\"\"");
            // The count sets gameState.totalCities and also the divisor for this task's progress
            // steps.
            queryResult = gameState.database.query("SELECT COUNT (*) FROM \"user_" + quotedName + "_cities\"" + " WHERE continent_id = 'eu'");
            if (queryResult.next()) {
                gameState.totalCities = cityCount = queryResult.getInt(0);
            }
            // Joins the user's table with cities and countries on city id and country id; the
            // column order here fixes the indexes read below, so changing one means changing the
            // other.
            queryResult = gameState.database.query("SELECT \"user_" + quotedName + "_cities\".capital, \"user_" + quotedName + "_cities\".continent_id, cities." + gameState.assets.bundle.get("localField") + ", cities.latitude, cities.longitude,"
                + " \"user_" + quotedName + "_cities\".cont_solved, \"user_" + quotedName + "_cities\".country_id, \"user_" + quotedName + "_cities\".cont_fails,"
                + " cities.population , cities._id , cities.flip , countries.sight_group , countries." + gameState.assets.bundle.get("localField") + ", cities.title_en, cities.lat_shift, cities.long_shift, countries.dist_to_annotate "
                + " FROM \"user_" + quotedName + "_cities\", cities, countries "
                + " WHERE \"user_" + quotedName + "_cities\".continent_id = 'eu' AND \"user_" + quotedName + "_cities\"._id = cities._id AND \"user_" + quotedName + "_cities\".country_id = countries._id");
            while (queryResult.next()) {
                boolean cap = queryResult.getInt(0) > 0;
                String continent_id = queryResult.getString(1);
                String cityName = queryResult.getString(2);
                if (cityName != null) {
                    // Names pass through sightRepository.decode with 4 before use; a null name
                    // stays null.
                    String san = game.sightRepository.decode(cityName, 4);
                    cityName = san;
                }
                float lat = queryResult.getFloat(3);
                float lon = queryResult.getFloat(4);
                boolean cont_solved = queryResult.getInt(5) > 0;
                String country_id = queryResult.getString(6);
                int fails = queryResult.getInt(7);
                // A city counts as saved once it has any recorded fail.
                boolean isSaved = fails > 0;
                int population = queryResult.getInt(8);
                int cityId = queryResult.getInt(9);
                boolean flipped = queryResult.getInt(10) > 0;
                String sightGroup = queryResult.getString(11);
                String countryName = queryResult.getString(12);
                String title_en = queryResult.getString(13);
                float latShift = queryResult.getFloat(14);
                float longShift = queryResult.getFloat(15);
                int distToAnnotate = queryResult.getInt(16);
                if (title_en != null) {
                    String san = game.sightRepository.decode(title_en, 4);
                    title_en = san;
                }
                // Pristina loses its capital flag unless RecognitionTags reports the Kos tag for
                // this screen's region.
                if ("Pristina".equals(title_en) && !RecognitionTags.INSTANCE.hasKosTag(region)) {
                    cap = false;
                }

                // The stored coordinates are shifted before use: latitude 50 with a shift of 1.5
                // becomes 51.5.
                City city = new City(cityId, cityName, title_en, cap, country_id, countryName,sightGroup, continent_id, lat + latShift, lon + longShift, cont_solved, population, isSaved, flipped, distToAnnotate);

                gameState.allCities.add(city);
                // Unsolved cities go to pendingCities and raise remainingCount, while solved ones
                // only raise solvedCount; fails add up across all cities.
                if (!cont_solved) {
                    gameState.pendingCities.add(city);
                    gameState.remainingCount++;
                } else {
                    gameState.solvedCount++;
                }
                gameState.failCount += fails;
                Engine.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        progress += cityProgressStep / cityCount;
                    }
                });
            }
            // Shuffled once all rows are in, so pending cities come up in random order.
            gameState.pendingCities.shuffle();
            // Solved fraction: 3 solved and 1 remaining give 3 / 4 = 0.75.
            gameState.progress = ((float) gameState.solvedCount) / (gameState.solvedCount + gameState.remainingCount);
            done = true;
        }
    }
    public Thread countryThread;
    public Thread cityThread;
    public CityTask cityTask;
    public long boundsStartTime;
    public long countryStartTime;
    public long cityStartTime;

    /**
     * Three vertex indices of one face, used only by BoundsTask's edge test.
     */
    public class Triangle {
        public short vertexA;
        public short vertexB;
        public short vertexC;

        public Triangle(short vertexA, short vertexB, short vertexC) {
            this.vertexA = vertexA;
            this.vertexB = vertexB;
            this.vertexC = vertexC;
        }
    }

    /**
     * Sets up the game screen that takes over later, along with its assets; Bullet.init runs here,
     * before CountryTask makes any collision object.
     */
    public MapScreen(ScreenManager game, String userName, String region) {
        this.game = game;
        this.userName = userName;
        this.region = region;
        screenWidth = Gdx.graphics.getWidth();
        screenHeight = Gdx.graphics.getHeight();
        gameState = new CitiesGameScreen(game, userName);
        Bullet.init();
        gameState.picker = new RayPicker();
        gameState.assets = new GameAssets4(region);
        quadVertices = new float[] {
            -1, -1,
            -1, 1,
            1, -1,
            1, 1
        };
        quadBuffer = BufferUtils.newFloatBuffer(quadVertices.length);
        // The put leaves the buffer's position at 8, after the last float; the rewind moves it
        // back to 0 so GL reads from the first vertex.
        quadBuffer.put(quadVertices);
        ((Buffer) quadBuffer).rewind();
    }

    /**
     * Sets the radius and screen-center uniforms on both shaders; they stay set in each program,
     * so show calls this once and render only updates the angle.
     */
    public void drawAura(float layerHeight) {
        Vector2 center = new Vector2(gameState.screenWidth * 0.5f, gameState.screenHeight * 0.5f);
        auraShader.begin();
        auraShader.setUniformf(auraRadiusLocation, layerHeight);
        auraShader.setUniformf(halfResolutionLocation, center);
        auraShader.end();
        overlayShader.begin();
        overlayShader.setUniformf(overlayRadiusLocation, layerHeight);
        overlayShader.setUniformf(overlayHalfResolutionLocation, center);
        overlayShader.end();
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void hide() {

    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void show() {
        // Room for two sprites, the most that render draws between one begin and end.
        spriteBatch = new SpriteBatch(2);
        // The aura and logo come through the skin resolver and the banner straight from internal
        // files; all three use linear filtering.
        auraTexture = new Texture(gameState.assets.skinResolver.resolve("images/aura.png"));
        logoTexture = new Texture(gameState.assets.skinResolver.resolve("images/logo.png"));
        nowarTexture = new Texture(Gdx.files.internal("images/nowar.png"));
        nowarTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        auraTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        logoTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        addBackdrop();

        loadAuraShader();
        loadOverlayShader();

        // Aura radius of a quarter of the width: 270 pixels on a 1080-pixel screen.
        drawAura(gameState.screenWidth * 0.25f);

        // Queues the assets that render then polls for through assetManager.update.
        gameState.assets.queueAssets();

        Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        // GL_VERTEX_PROGRAM_POINT_SIZE
        Gdx.gl.glEnable(34370);

        Gdx.gl.glClearColor(0, 0.016f, 0.078f, 1);

        // render must keep running every frame to poll the loading and the worker tasks.
        Gdx.graphics.setContinuousRendering(true);
    }

    /**
     * Wraps the backgroundMusic model from the assets in an instance and adds it to gameState's
     * globe instances.
     */
    public void addBackdrop() {
        ModelInstance level = new ModelInstance(gameState.assets.backgroundMusic);
        gameState.globeInstances.add(level);
    }

    public void disposeTextures() {
        auraTexture.dispose();
        logoTexture.dispose();
        nowarTexture.dispose();
    }

    /**
     * Frees only what show created here; gameState and its assets are left alone.
     */
    @Override
    public void dispose() {
        disposeTextures();
        spriteBatch.dispose();
        auraShader.dispose();
        overlayShader.dispose();
    }

    @Override
    public void render(float delta) {
        if (loading) {

            elapsedMillis += delta * 1000;
            // While loading, progress tracks the asset manager directly, scaled to its 0.68 share.
            progress = gameState.assets.assetManager.getProgress() * progressScale;
            if (gameState.assets.assetManager.update()) {
                gameState.assets.resume();
                gameState.assets.setFlagsLinearFilter();
                gameState.assets.registerAssets();
                gameState.assets.fetchFonts();
                gameState.assets.loadSkinJson();
                // finishLoading blocks until the manager's queue is empty, so anything the calls
                // above queued is ready for loadSkin and the rest.
                gameState.assets.assetManager.finishLoading();
                gameState.assets.loadSkin();
                gameState.assets.loadButtonDrawables();
                gameState.assets.initSounds();
                gameState.assets.initWin();
                gameState.assets.loadBundle();
                // Integer division: a 1080-pixel width gives a particle scale of 2.
                gameState.assets.scaleParticles(screenWidth / 400);

                gameState.assets.starEmitter2.setPosition(screenWidth * 0.5f, screenHeight * 0.5f);
                gameState.assets.starEmitter3.setPosition(screenWidth * 0.5f, screenHeight * 0.5f);
                gameState.assets.starEmitter6.setPosition(screenWidth * 0.5f, screenHeight * 0.5f);

                // The first worker starts only after every asset is in, since it reads
                // answerAssets.
                boundsTask = new BoundsTask();
                boundsThread = new Thread(boundsTask);
                boundsThread.start();
                boundsStartTime = TimeUtils.millis();

                loading = false;
            }
        } else if (boundsTask.isDone() && countryTask == null) {
            // Runs once, when BoundsTask is done: answerAssets is replaced by a CountryGroup for
            // each ModelData in regions, which CountryTask then walks.
            gameState.assets.unloadSounds();
            gameState.assets.answerAssets.clear();
            for (ModelData region:regions) {
                gameState.assets.answerAssets.add(new CountryGroup(region));
            }
            countryTask = new CountryTask();
            countryThread = new Thread(countryTask);

            countryThread.start();
            countryStartTime = TimeUtils.millis();
        } else if (countryTask != null && countryTask.isDone() && cityTask == null) {
            // Runs once, after CountryTask has set done.
            cityTask = new CityTask();
            cityThread = new Thread(cityTask);
            cityThread.start();
            cityStartTime = TimeUtils.millis();
        } else if (cityTask != null && cityTask.isDone()) {
            // The loading screen stays up for about 0.2 seconds after the last task finishes.
            if (fadeTimer < .2f) {
                fadeTimer += delta;
            } else {
                // GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT
                int clearMask = 0x4100 | (!Gdx.graphics.getBufferFormat().coverageSampling ? 0 : 0x8000);
                Gdx.gl.glClear(clearMask);
                // Clears the task references and hands control to gameState; the return skips
                // drawing on this frame.
                countryTask = null;
                boundsTask = null;

                game.setScreen(gameState);

                return;
            }
        }

        // GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT
        int clearMask = 0x4100 | (!Gdx.graphics.getBufferFormat().coverageSampling ? 0 : 0x8000);
        Gdx.gl.glClear(clearMask);

        spriteBatch.begin();
        // The aura is a square as wide as the screen, centered vertically: on a 1080 by 1920
        // screen it starts at y = 960 - 540 = 420.
        spriteBatch.draw(auraTexture, 0f, gameState.screenHeight * 0.5f - gameState.screenWidth * 0.5f, gameState.screenWidth, gameState.screenWidth);
        spriteBatch.end();

        // Pushes the current progress into both angle uniforms before either quad is drawn.
        updateAngles();

        // GL_BLEND
        Gdx.gl.glEnable(3042);
        // SpriteBatch.end switches blending off, so it is enabled again before each full-screen
        // shader quad.
        drawAuraQuad();

        spriteBatch.begin();
        spriteBatch.draw(logoTexture, 0f, gameState.screenHeight * 0.5f - gameState.screenWidth * 0.5f, gameState.screenWidth, gameState.screenWidth);
        // The banner is half the width wide and a tenth of the width tall, set a quarter of the
        // width in: on 1080 pixels it is 540 by 108 at x 270, y 108.
        spriteBatch.draw(nowarTexture, screenWidth * 0.25f, screenWidth * .1f, screenWidth * 0.5f, screenWidth * 0.1f);
        spriteBatch.end();

        // GL_BLEND
        Gdx.gl.glEnable(3042);
        drawOverlayQuad();
    }

    /**
     * Draws the four quad vertices as a full-screen strip with the overlay shader; the attribute
     * reads two tightly packed floats per vertex from quadBuffer.
     */
    public void drawOverlayQuad() {
        overlayShader.begin();
        Gdx.gl.glEnableVertexAttribArray(overlayPositionLocation);
        // GL_FLOAT
        Gdx.gl.glVertexAttribPointer(overlayPositionLocation, 2, 5126, false, 0, quadBuffer);
        // GL_TRIANGLE_STRIP
        Gdx.gl.glDrawArrays(5, 0, 4);
        overlayShader.end();
    }

    /**
     * The same full-screen quad, drawn with the aura shader and its own position handle.
     */
    public void drawAuraQuad() {
        auraShader.begin();
        Gdx.gl.glEnableVertexAttribArray(positionLocation);
        // GL_FLOAT
        Gdx.gl.glVertexAttribPointer(positionLocation, 2, 5126, false, 0, quadBuffer);
        // GL_TRIANGLE_STRIP
        Gdx.gl.glDrawArrays(5, 0, 4);
        auraShader.end();
    }

    /**
     * Both shaders share one vertex shader; this one pairs it with the flash fragment shader, and
     * the handles are read right after building.
     */
    public void loadOverlayShader() {
        overlayShader = new ShaderProgram(UiConstants.vertexSphereShaderE, UiConstants.fragmentFlashShader);
        overlayShader.isCompiled();

        overlayRadiusLocation = overlayShader.getUniformLocation("u_auraRadius");
        overlayHalfResolutionLocation = overlayShader.getUniformLocation("u_halfResolution");
        overlayAngleLocation = overlayShader.getUniformLocation("u_angle");
        overlayPositionLocation = overlayShader.getAttributeLocation("a_position");
    }

    /**
     * The aura program pairs the shared vertex shader with the sector fragment shader.
     */
    public void loadAuraShader() {

        auraShader = new ShaderProgram(UiConstants.vertexSphereShaderE, UiConstants.fragmentSectorShader);
        auraShader.isCompiled();
        auraRadiusLocation = auraShader.getUniformLocation("u_auraRadius");
        halfResolutionLocation = auraShader.getUniformLocation("u_halfResolution");
        angleLocation = auraShader.getUniformLocation("u_angle");
        positionLocation = auraShader.getAttributeLocation("a_position");
    }
    /**
     * The angle is progress times 6.28: progress 0.5 gives 3.14, and full progress gives 6.28.
     */
    public void updateAngles() {
        auraShader.begin();
        auraShader.setUniformf(angleLocation, progress * 6.28f);
        auraShader.end();
        overlayShader.begin();
        overlayShader.setUniformf(overlayAngleLocation, progress * 6.28f);
        overlayShader.end();
    }
}
