/*
 * Shows a loading screen that draws aura, logo and banner textures plus two full-screen shader
 * passes whose sweep angle follows a progress value, while game data is prepared in stages. render
 * first polls the asset manager, then runs BoundsBuilder on a thread to add outline parts to
 * copies of each answer model. Next it rebuilds answerAssets from those copies and runs
 * CountryLoader, which sets up the collision world and country bodies. Finally CityLoader fills
 * the GameState with the user's cities and per-continent tallies. Background threads raise
 * progress only through tasks posted with Engine.preferences.postRunnable, and after a short fade
 * render hands control to state via game.setScreen.
 */
package unnamed;

import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.physics.bullet.Bullet;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.Model;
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
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.collision.btCollisionDispatcher;
import com.badlogic.gdx.physics.bullet.collision.btCollisionShape;
import com.badlogic.gdx.physics.bullet.collision.btCollisionWorld;
import com.badlogic.gdx.physics.bullet.collision.btDbvtBroadphase;
import com.badlogic.gdx.physics.bullet.collision.btDefaultCollisionConfiguration;
import com.badlogic.gdx.utils.BufferUtils;

import java.nio.FloatBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;

public class GlobeScreen implements Screen {

    public ScreenManager game;
    public String username;
    public String assetPath;
    public GameState state;

    /**
     * Four x,y corners of the clip-space square from -1 to 1, ordered for a triangle strip:
     * vertices (0,1,2) and (1,2,3) form two triangles that cover the whole viewport.
     */
    public float[] quadVertices = new float[]{
            -1f, -1f,
            -1f, 1f,
            1f, -1f,
            1f, 1f
    };
    /**
     * Eight floats, four vertices of two components each. The constructor fills and rewinds it,
     * and glVertexAttribPointer reads it from position 0.
     */
    public FloatBuffer quadBuffer = BufferUtils.newFloatBuffer(8);
    public Texture auraTexture;
    public Texture logoTexture;

    public Texture nowarTexture;

    /**
     * True while the asset manager is still loading. render takes the other branch once this is
     * cleared.
     */
    public boolean loading = true;
    public float progress = 0f;
    /**
     * The four weights add up to 1.0. The asset manager's 0..1 progress is scaled by boundsWeight,
     * and each background stage adds its own share, so updateAngle sweeps close to a full turn at
     * the end.
     */
    public float boundsWeight = 0.68f;
    public float boundsStep = 0.08f;
    public float countryWeight = 0.21f;
    public float cityWeight = 0.03f;


    public SpriteBatch spriteBatch;
    public ShaderProgram auraShader, ringShader;

    /**
     * Location set in createAuraShader and written by updateAngle.
     */
    public int angleUniform;

    public int positionAttribute;
    public int halfResolutionUniform;
    public int auraRadiusUniform;

    /**
     * Locations in ringShader, set in createRingShader.
     */
    public int ringPositionAttribute;
    public int ringHalfResolutionUniform;
    public int ringAngleUniform;
    public int ringRadiusUniform;

    public Thread boundsThread;
    public Thread loaderThread;
    public BoundsBuilder boundsBuilder;
    public CountryLoader countryLoader;
    public CityLoader cityLoader;
    public Thread cityThread;

    /**
     * Written by CountryLoader and then by CityLoader. These never overlap, because render starts
     * CityLoader only after countryLoader.isDone().
     */
    public QueryResult queryResult;

    /**
     * Filled on the BoundsBuilder thread with one GlobeModelBuilder per answer model. render reads
     * it only after boundsBuilder.isDone().
     */
    public Array<ModelData> regions = new Array<>();
    /**
     * Seconds accumulated after all loaders finish, used to delay the screen switch.
     */
    public float fadeTimer = 0f;
    /**
     * Read once when the screen is built, so later changes to the settings size are not picked up
     * here.
     */
    public int w = Engine.settings.getWidth();
    public int h = Engine.settings.getHeight();


    /**
     * For each answer model, builds a GlobeModelBuilder copy. For every ordinary node it adds a
     * mesh part holding that node's outline edges, plus a node prefixed "bound_" that draws the
     * part with material "bound". finished is volatile so the render thread sees it once all
     * regions are added.
     */
    public class BoundsBuilder implements Runnable{
        public volatile boolean finished =false;
        /**
         * Holds the total node count across answerAssets. It is the divisor for each progress
         * step.
         */
        public int totalVertices;
        /**
         * Reused for every node part and cleared before each one.
         */
        public ObjectList<Triangle> triangles = new ObjectList<>(1000);
        /**
         * Outline edges as a flat list of index pairs: entries 2k and 2k+1 are the two ends of
         * edge k.
         */
        public ObjectList<Short> boundaryEdges = new ObjectList<>() ;

        // An edge lies on the outline when no other triangle uses both of its vertices
        public boolean isBoundaryEdge(short v1, short v2, Triangle currentTriangle, ObjectList<Triangle> triangles) {
            // This is a linear scan, so testing every edge of a part with n triangles costs about
            // n² checks. Example: with triangles (0,1,2) and (1,2,3), edge 1-2 of the first also
            // appears in the second and gives false, while edge 0-1 appears only in the first and
            // gives true. Only the same object is skipped, so a second triangle with identical
            // indices counts as a neighbour.
            for (int i = 0, s = triangles.size; i < s; i++) {
                Triangle other = triangles.get(i);
                if (other == currentTriangle) continue;
                if ((v1 == other.vertexA || v1 == other.vertexB || v1 == other.vertexC) &&
                        (v2 == other.vertexA || v2 == other.vertexB || v2 == other.vertexC)) {
                    return false;
                }
            }
            return true;
        }
        public boolean isDone(){
            return finished;
        }
        @Override
        public void run() {
            // Reset before counting, so the sum does not carry over from an earlier run.
            totalVertices =0;
            for (Model countryGroup : state.assets.answerAssets){
                totalVertices+=countryGroup.nodes.size ;
            }

            for (final Model countryGroup : state.assets.answerAssets){
                GlobeModelBuilder mb = new GlobeModelBuilder();
                mb.build(countryGroup);
                ModelMesh part = null;
                ModelMeshPart dt = null;
                for (ModelNode node : mb.nodes) {
                    // Nodes whose ids start with "bound", "_" or "arc" get no outline and post no
                    // progress step.
                    if (node.id.startsWith("bound")|| node.id.startsWith("_")|| node.id.startsWith("arc"))continue;
                    // The copy gets its own Quaternion but shares meshId with the source node, so
                    // the outline is drawn from the same mesh and vertices.
                    ModelNode boundNode= new ModelNode();
                    boundNode.id = "bound_"+node.id;
                    boundNode.rotation = new Quaternion(node.rotation);
                    boundNode.meshId = node.meshId;
                    for(int ia = 0;ia<node.parts.length;ia++){
                        ModelNodePart attr = node.parts[ia];
                        // Finds the mesh whose id matches the node's meshId.
                        for (ModelMesh p : mb.meshes) {
                            if (p.id.equals(boundNode.meshId)) {
                                part = p;
                                break;
                            }
                        }
                        // There is no break here, so if several parts share the id, the last match
                        // is used.
                        for (ModelMeshPart d : part.parts) {
                            if (d.id.equals(attr.meshPartId)) {
                                dt = d;
                            }
                        }

                        // Both lists are shared across node parts, so they must be emptied before
                        // each part is processed.
                        boundaryEdges.clear();
                        triangles.clear();

                        // Build triangles list
                        for (int i = 0; i < dt.indices.length; i += 3) {
                            short a = dt.indices[i];
                            short b = dt.indices[i + 1];
                            short c = dt.indices[i + 2];
                            Triangle triangle = new Triangle(a, b, c);
                            triangles.add(triangle);
                        }
                        // Find boundary edges
                        for (Triangle triangle : triangles) {
                            if (isBoundaryEdge(triangle.vertexA, triangle.vertexB, triangle, triangles)) {
                                boundaryEdges.add(triangle.vertexA);
                                boundaryEdges.add(triangle.vertexB);
                            }
                            if (isBoundaryEdge(triangle.vertexB, triangle.vertexC, triangle, triangles)) {
                                boundaryEdges.add(triangle.vertexB);
                                boundaryEdges.add(triangle.vertexC);
                            }
                            if (isBoundaryEdge(triangle.vertexC, triangle.vertexA, triangle, triangles)) {
                                boundaryEdges.add(triangle.vertexC);
                                boundaryEdges.add(triangle.vertexA);
                            }
                        }
                        // Build boundary vertices list
                        ModelMeshPart bv = new ModelMeshPart();
                        // The node part below refers to this same string through meshPartId, which
                        // keeps the mesh part and the node part linked.
                        bv.id = dt + "_bound";

                        // Copies the outline pairs one to one, so the new part has twice as many
                        // indices as outline edges.
                        bv.indices = new short[boundaryEdges.size];
                        for (int s = 0; s < boundaryEdges.size; s++) {

                            bv.indices[s] = boundaryEdges.get(s);
                        }
                        bv.primitiveType = 1;

                        // Java arrays have a fixed length, so the parts are copied into an Array,
                        // extended, and turned back into a new array.
                        Array<ModelMeshPart> bp = new Array<>(part.parts);
                        bp.add(bv);
                        part.parts = bp.toArray(ModelMeshPart.class);
                        ModelNodePart sa = new ModelNodePart();
                        sa.materialId = "bound";
                        sa.meshPartId = bv.id;
                        Array<ModelNodePart> atrs = new Array<>();
                        // parts is null for the first source part. After that, one node part is
                        // added per source part processed.
                        if (boundNode.parts != null) atrs.addAll(boundNode.parts);
                        atrs.add(sa);
                        boundNode.parts = atrs.toArray(ModelNodePart.class);
                    }
                    // A node that ended up with no parts is not added to the builder.
                    if (boundNode.parts != null) mb.nodes.add(boundNode);

                    // The step is posted rather than written directly, and there is one post per
                    // processed node. Example: 40 nodes in total makes each step 0.08/40 = 0.002.
                    Engine.preferences.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            progress += boundsStep/(totalVertices);

                        }
                    });
                }
                // The whole builder, outline nodes included, becomes one region for render to wrap
                // later.
                GlobeScreen.this.regions.add(mb);
            }

            // Set only after all regions are added, so a reader that sees true also sees the
            // complete list.
            finished =true;
        }
    }

    public class CityLoader implements Runnable {
        public volatile boolean finished = false;
        public int cityCount;

        public boolean isDone(){
            return finished;
        }

        @Override
        public void run() {
            GameState state = GlobeScreen.this.state;

            // The table name is built as a quoted SQL identifier, with any double quote in the
            // name doubled. Example: user ab"c gives "user_ab""c_cities".
            String cityTable = "\"user_" + GlobeScreen.this.username.replace("\"", "\"\"") + "_cities\"";

            // Count the user's cities on the au, na and sa continents
            String queryString = "SELECT COUNT (*) FROM " + cityTable + "  WHERE continent_id = 'au' OR continent_id = 'na' OR continent_id = 'sa'";
            // This count becomes cityCount, the divisor for the progress steps below. If no row
            // comes back, cityCount stays 0.
            GlobeScreen.this.queryResult = state.database.query(queryString);
            if (GlobeScreen.this.queryResult.next()) {
                cityCount = GlobeScreen.this.queryResult.getInt(0);
                state.totalCities = cityCount;
            }
            // The column order here sets every getX index in the loop below, from 0 for capital to
            // 16 for dist_to_annotate. The localField column name comes from the bundle and is
            // used for both the city and the country.
            queryString = "SELECT " + cityTable + ".capital, " + cityTable + ".continent_id, cities."
                    + state.assets.bundle.get("localField") + ", cities.latitude, cities.longitude, " + cityTable + ".cont_solved, " + cityTable + ".country_id, " + cityTable + ".cont_fails, cities.population , cities._id , cities.flip , countries.sight_group , countries." + state.assets.bundle.get("localField") + ", cities.title_en, cities.lat_shift, cities.long_shift, countries.dist_to_annotate  " +
                    "FROM " + cityTable + ", cities, countries " +
                    " WHERE (" + cityTable + ".continent_id = 'au' OR " + cityTable + ".continent_id = 'na' OR " + cityTable + ".continent_id = 'sa') AND " + cityTable + "._id = cities._id AND " + cityTable + ".country_id = countries._id";

            GlobeScreen.this.queryResult = state.database.query(queryString);

            while (GlobeScreen.this.queryResult.next()) {
                // Flag columns are stored as integers, and any value above 0 counts as true.
                boolean capital = (GlobeScreen.this.queryResult.getInt(0) > 0);
                String continent = GlobeScreen.this.queryResult.getString(1);
                String countryName = GlobeScreen.this.queryResult.getString(2);
                if (countryName != null) {
                    // Stored names are passed through sightRepository.decode before use.
                    countryName = GlobeScreen.this.game.sightRepository.decode(countryName, 4);
                }

                float lt = GlobeScreen.this.queryResult.getFloat(3);
                float ln = GlobeScreen.this.queryResult.getFloat(4);
                boolean solved = (GlobeScreen.this.queryResult.getInt(5) > 0);
                String country_id = GlobeScreen.this.queryResult.getString(6);
                int solve_count = GlobeScreen.this.queryResult.getInt(7);
                boolean solve = (solve_count > 0);
                int pop = GlobeScreen.this.queryResult.getInt(8);
                int id = GlobeScreen.this.queryResult.getInt(9);
                boolean flip = (GlobeScreen.this.queryResult.getInt(10) > 0);
                String sightGroup = GlobeScreen.this.queryResult.getString(11);
                String countryTitle = GlobeScreen.this.queryResult.getString(12);
                String enName = GlobeScreen.this.queryResult.getString(13);
                float ltShift = GlobeScreen.this.queryResult.getFloat(14);
                float lnShift = GlobeScreen.this.queryResult.getFloat(15);
                int boundClose = GlobeScreen.this.queryResult.getInt(16);

                if (enName != null) {
                    enName = GlobeScreen.this.game.sightRepository.decode(enName, 4);
                }


                // Stored coordinates have their lat and long shifts added in. Example: latitude 10
                // with lat_shift 0.5 is stored as 10.5.
                CityData rec = new CityData(id, countryName, enName, capital, country_id, countryTitle, sightGroup, continent, lt+ltShift, ln+lnShift, solved, pop, solve, flip, boundClose);
                state.allCities.add(rec);
                // Unsolved cities go into the round pool. Solved cities only raise cityCount.
                if (!solved) {
                    state.roundCities.add(rec);
                } else state.cityCount++;
                // The WHERE clause admits only au, na and sa, so one case always matches.
                // cont_fails is added to that continent's fail total.
                switch (continent) {
                    case "au":
                        if (solved) state.auCount++;
                        else state.auLeft++;
                        state.auFails += solve_count;
                        break;
                    case "na":
                        if (solved) state.naCount++;
                        else state.naLeft++;
                        state.naFails += solve_count;
                        break;
                    case "sa":
                        if (solved) state.saCount++;
                        else state.saLeft++;
                        state.saFails += solve_count;
                        break;
                }

                // Posts one progress step per returned row.
                Engine.preferences.postRunnable(new Runnable() {
                    @Override
                    public void run() {

                        progress += cityWeight / cityCount;
                    }
                });

            }
            // Shuffled once, after every unsolved city has been added.
            state.roundCities.shuffle();

            // The ratio is solved / (solved + left). Example: 3 solved and 1 left gives 0.75. The
            // count == 0 branch avoids 0/0. A continent is marked complete only when none are left
            // and the fail total is zero.
            if (state.auCount == 0) {
                state.auRatio = 0;
            } else {
                state.auRatio = (float) state.auCount / (state.auCount + state.auLeft);
                if (state.auLeft == 0 && state.auFails == 0) {
                    state.hasAustralia = true;
                }
            }

            if (state.naCount == 0) {
                state.naRatio = 0;
            } else {
                state.naRatio = (float) state.naCount / (state.naCount + state.naLeft);
                if (state.naLeft == 0 && state.naFails == 0) {
                    state.hasNorthAmerica = true;
                }
            }

            if (state.saCount == 0) {
                state.saRatio = 0;
            } else {
                state.saRatio = (float) state.saCount / (state.saCount + state.saLeft);
                if (state.saLeft == 0 && state.saFails == 0) {
                    state.hasSouthAmerica = true;
                }
            }

            // Set last, so render starts the fade only after all tallies are written.
            finished = true;
        }
    }

    /**
     * Three vertex indices of one triangle. isBoundaryEdge compares these objects by identity.
     */
    public class Triangle {
        public short vertexA, vertexB, vertexC;
        public Triangle(short vertexA, short vertexB, short vertexC) {
            this.vertexA = vertexA; this.vertexB = vertexB;this.vertexC = vertexC;
        }
    }

    /**
     * Creates the collision world and loads the user's saved timers and score. It then turns every
     * node of every answer model into a country body, an outline actor or a plain actor, chosen by
     * the node's id.
     */
    public class CountryLoader implements Runnable {
        public volatile boolean finished =false;
        public int totalVertices;

        public boolean isDone(){
            return finished;
        }

        @Override
        public void run() {
            Vector3 bipDir = new Vector3();

            // Flags are scaled so their height is twice the font line height, measured against the
            // "ukr" region. Example: a line height of 30 and a region height of 60 give a scale of
            // 1.
            final float bbScale = state.assets.fonts.bebasCyrillic2Font.getLineHeight()*2f/state.assets.flagsAtlas.findRegion("ukr").getRegionHeight();

            // The collision world is created on this background thread. The configuration,
            // dispatcher and broadphase are registered in state.disposables.
            state.collisionConfig = new btDefaultCollisionConfiguration();
            state.dispatcher = new btCollisionDispatcher(state.collisionConfig);
            state.broadphase = new btDbvtBroadphase();
            state.collisionWorld = new btCollisionWorld(state.dispatcher, state.broadphase, state.collisionConfig);

            state.disposables.add(state.broadphase);
            state.disposables.add(state.dispatcher);
            state.disposables.add(state.collisionConfig);

            // Single quotes in the username are doubled to escape the SQL string literal. The
            // countdown is 60 minus the stored timer, but never below 5. Example: a timer of 20
            // gives 40, and a timer of 58 gives 5.
            queryResult = state.database.query("SELECT "+ "bc_time, bc_timer, bc_points FROM users_au WHERE name = '"+username.replace("'", "''")+"'");
            if (queryResult.next()){
                state.totalTime = queryResult.getInt(0);
                state.displayedTime = state.totalTime;
                state.cityTimeStart = queryResult.getInt(1);
                state.cityTime = state.cityTimeStart;
                state.countdownValue = Math.max(5, 60f - state.cityTime);
                state.displayedCountdown = state.countdownValue;

               state.totalScore = queryResult.getInt(2);
                state.pendingPoints = (int)state.totalScore;
                state.displayedPoints = state.totalScore;

            }
            totalVertices =0;
            for (Model countryGroup : state.assets.answerAssets){
                totalVertices+=countryGroup.nodes.size ;
            }

            for (int i = 0; i < state.assets.answerAssets.size; i++) {
                final Model countryGroup = state.assets.answerAssets.get(i);

                // Ids of three characters are countries, except "rus", which is drawn as a plain
                // actor. Ids starting with "bound" are outline nodes. All other ids except those
                // starting with "_" become plain actors.
                for (int j = 0; j < countryGroup.nodes.size; j++) {
                    final Node city = countryGroup.nodes.get(j);

                    CountryActor obj = null;
                    if (city.id.length()==3 ){
                        if (!city.id.equals("rus")){
                        // If the countries table has no row for this id, the node gets neither a
                        // body nor an actor.
                        queryResult = state.database.rawQuery("SELECT "+ state.assets.bundle.get("localField")+ ", continent_id, lat_shift, long_shift, dist_to_annotate FROM countries WHERE _id = '"+city.id+"';");
                        if (queryResult.next()){
                            String title = queryResult.getString(0);
                            String cont_id = queryResult.getString(1);
                            float lt = queryResult.getFloat(2);
                            float ln = queryResult.getFloat(3);
                            int maxDist = queryResult.getInt(4);
                            // Only countries on au, na and sa get a collision shape, a flag sprite
                            // and a place in countryBodies. All others are drawn midnight with no
                            // shape.
                            boolean undiscoverable =   !(cont_id.equals("au") || cont_id.equals("na") ||cont_id.equals(("sa")));
                            // The shape is built from bonusAssets at the same index i, so
                            // bonusAssets must line up with answerAssets by index and hold a node
                            // with the same id.
                            btCollisionShape meshShape = undiscoverable ? null: Bullet.obtainStaticNodeShape((state.assets.bonusAssets.get(i)).getNode(city.id), true);
                            final CountryBody body = new CountryBody(state.assets.answerAssets.get(i), city.id, title, cont_id, meshShape,undiscoverable);
                            body.materials.get(0).set(ColorAttribute.createDiffuse(undiscoverable? UiConstants.midnight : UiConstants.navy));
                            if (!undiscoverable){
                                body.distToAnnotate = maxDist;
                                // The direction turns by the long shift in degrees around Y. It
                                // then turns by the lat shift around the horizontal axis direction
                                // × Y, with y zeroed. Example: direction (0,0,1) gives the axis
                                // (-1,0,0).
                                if (ln!=0f)body.direction.rotate(Vector3.Y, ln);
                                if (lt!=0f){
                                    bipDir.set(body.direction).crs(Vector3.Y).y =0;
                                    body.direction.rotate(bipDir , lt);
                                }

                           // The flag region is looked up by country id. Its origin is centred so
                           // the scale grows it about its middle.
                           body.billboard = new Sprite(state.assets.flagsAtlas.findRegion(city.id));

                           body.billboard.setOriginCenter();

                                body.billboard.setScale(bbScale);
                                state.collisionWorld.addCollisionObject(body.collisionObject);

                                state.countryBodies.add(body);
                            }

                            // Every country body is added here, including those with no collision
                            // shape.
                            state.bodies.add(body);



                                              }}
                        else {
                            obj = new CountryActor(state.assets.answerAssets.get(i), city.id);
                            obj.materials.get(0).set(ColorAttribute.createDiffuse(UiConstants.midnight));
                            state.boundaries.add(obj);
                        }
                    }
                    else if (city.id.startsWith("bound")){
                        obj = new CountryActor(state.assets.answerAssets.get(i), city.id);
                        state.boundaryList.add(obj);


                    }
                    else if (!city.id.startsWith("_") ){
                        obj = new CountryActor(state.assets.answerAssets.get(i), city.id);
                        if (city.id.equals("arctic"))  obj.materials.get(0).set(ColorAttribute.createDiffuse(UiConstants.paleBlue));
                        else obj.materials.get(0).set(ColorAttribute.createDiffuse(UiConstants.cobalt));

                            state.boundaries.add(obj);
                    }

                    // One step per node, so the country stage adds countryWeight in total over
                    // totalVertices nodes.
                    Engine.preferences.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            progress += countryWeight / (totalVertices);

                        }
                    });

                }

            }


            finished = true;
        }
    }
    /**
     * Bullet.init runs here, before CountryLoader later creates any collision objects.
     */
    public GlobeScreen(final ScreenManager game, String username, String assetPath){
        this.game = game;
        this.username = username;
        this.assetPath = assetPath;
        this.state = new GameState(game, username);
        Bullet.init();

        state.rayPicker = new RayPicker();
        state.assets = new GameAssets4(assetPath);


        // Rewinding puts the buffer back at position 0, where glVertexAttribPointer starts
        // reading.
        quadBuffer.put(quadVertices);
        quadBuffer.rewind();
    }



    /**
     * Sets the radius and viewport centre in both programs. The values stay in each program, so
     * drawAura and drawRing reuse them on every frame. Example: a width of 1080 passed in by show
     * gives a radius of 270.
     */
    public void renderAura(float radius){
        GameState state = this.state;
        Vector2 viewportCenter = new Vector2(state.screenWidth * 0.5f, state.screenHeight * 0.5f);

        auraShader.begin();
        auraShader.setUniformf(this.auraRadiusUniform, radius);
        auraShader.setUniformf(this.halfResolutionUniform, viewportCenter);
        auraShader.end();

        ringShader.begin();
        ringShader.setUniformf(this.ringRadiusUniform, radius);
        ringShader.setUniformf(this.ringHalfResolutionUniform, viewportCenter);
        ringShader.end();

    }
    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void hide() {

    }

    @Override
    public void show() {
        // Two sprites per batch covers the two draws in render's second begin/end block.
        spriteBatch = new SpriteBatch(2);

        auraTexture = new Texture(state.assets.skinResolver.resolve( "images/aura.png")    );
        logoTexture = new Texture(state.assets.skinResolver.resolve( "images/logo.png")    );
        nowarTexture = new Texture(Engine.sprites.internal("images/nowar.png"));
     nowarTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        auraTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        logoTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);


        addMusic();
        // Both shaders must exist before renderAura sets their uniforms.
        createAuraShader();
        createRingShader();
        renderAura(state.screenWidth * 0.25f);

        // Starts the asynchronous loading that render polls through assetManager.update.
        state.assets.queueAssets();

        Engine.gl.glViewport(0,0,Engine.settings.getWidth()   , Engine.settings.getHeight()    );
        // GL_VERTEX_PROGRAM_POINT_SIZE
        Engine.gl.glEnable(34370);

        Engine.gl.glClearColor(0.0f ,   0.016f,    0.078f ,   1.0f);
        // Continuous rendering keeps render running every frame, so it can poll the loaders
        // without input.
        Engine.settings.setContinuousRendering(true);
    }




    /**
     * Wraps the backgroundMusic model in a ModelInstance and adds it to state.markers.
     */
    public void addMusic() {

        ModelInstance music = new ModelInstance(state.assets.backgroundMusic);
        state.markers.add(   music );
    }



    public void disposeTextures() {
        auraTexture.dispose();
        logoTexture.dispose();
        nowarTexture.dispose();
    }

    @Override
    public void dispose() {
        // Disposes only the GL resources created in show.
        disposeTextures();
        spriteBatch.dispose();
        auraShader.dispose();
        ringShader.dispose();
    }

    @Override
    public void render(float delta) {

        if (loading) {
            // Progress is reassigned, not added to, on each frame, so it tracks the loader's 0..1
            // value scaled to 0..0.68.
            progress = state.assets.assetManager.getProgress() * boundsWeight;
            if ( state.assets.assetManager.update()){

                state.assets.resume();
                state.assets.setFlagsLinearFilter();
                state.assets.registerAssets();
                state.assets.fetchFonts();
                state.assets.loadSkinJson();


                // Blocks until every queued asset is loaded, so the calls after it can use them.
                state.assets.assetManager.finishLoading();
                state.assets.loadSkin();
                state.assets.loadButtonDrawables();
                state.assets.initSounds();


                state.assets.initWin();
                state.assets.loadBundle();
                // w/400 is integer division. Example: a width of 1080 gives 2, and any width under
                // 400 gives 0.
                state.assets.scaleParticles(w/400);

                state.assets.starEmitter2.setPosition(  w * 0.5f , h * 0.5f);
                state.assets.starEmitter3.setPosition(   w * 0.5f , h * 0.5f);
                state.assets.starEmitter6.setPosition(   w * 0.5f , h * 0.5f);
                // Stage one starts only after all assets and the bundle are ready, since
                // BoundsBuilder reads answerAssets.
                boundsBuilder = new BoundsBuilder();

               boundsThread =  new Thread(boundsBuilder);
                boundsThread.start();

                loading = false;
            }
        } else {
            // Loading runs in three background stages: outlines, countries, cities
            if (boundsBuilder.isDone() && countryLoader==null){

                // answerAssets is replaced with CountryGroup wrappers of the regions, so
                // CountryLoader walks models that include the new "bound_" nodes.
                state.assets.unloadSounds();
                state.assets.answerAssets.clear();

                for(ModelData region :regions){
                    CountryGroup answerGroup = new CountryGroup(region);

                    state.assets.answerAssets.add(answerGroup);
                }
                countryLoader = new CountryLoader();

                loaderThread =  new Thread(countryLoader);
                loaderThread. start();

            } else if (countryLoader!= null && countryLoader.isDone() && cityLoader == null){
                cityLoader = new CityLoader();

                cityThread =  new Thread(cityLoader);
                cityThread. start();

            } else if (cityLoader!= null && cityLoader.isDone()){
                // Waits until at least 0.2 seconds of frame time have built up. Example: at 0.016
                // per frame that takes about 13 frames.
                if (fadeTimer <0.2f){
                    fadeTimer+= delta;
                } else {
                    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT | (!Gdx.graphics.getBufferFormat().coverageSampling ? 0 : 0x8000));

                    countryLoader = null;
                    boundsBuilder = null;


                    // Returns right away, so this screen draws nothing after handing over.
                    game.setScreen(state);
                    return;
                }



            }
        }




        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT | (!Gdx.graphics.getBufferFormat().coverageSampling ? 0 : 0x8000));
        spriteBatch.begin();
        float h2 =state.screenHeight * 0.5f, wid = state.screenWidth;
        // The aura is a square one screen-width wide, centred vertically. Example: 1080x1920 gives
        // y = 960 − 540 = 420.
        spriteBatch.draw(auraTexture, 0,h2 -wid*0.5f,  wid , wid  );
        spriteBatch.end();
        // The angle is set before drawAura, so this frame's pass shows the current progress.
        updateAngle();
        Engine.gl.glEnable(GL20.GL_BLEND);
        drawAura();
        spriteBatch.begin();
        spriteBatch.draw(logoTexture, 0,h2 -wid*0.5f,  wid , wid  );
        // The banner uses w from the settings: x = w/4, y = w/10, size w/2 by w/10. Example: w =
        // 1000 gives (250,100) and 500x100.
        spriteBatch.draw(nowarTexture, w* 0.25f,w* 0.1f,  w* 0.5f , w* 0.1f  );
        spriteBatch.end();
        Engine.gl.glEnable(GL20.GL_BLEND);
        drawRing();

    }




    /**
     * Feeds quadBuffer to a_position as two tightly packed floats per vertex and draws four strip
     * vertices, covering the viewport. The radius, centre and angle uniforms must already be set.
     */
    public void drawRing() {
        ringShader.begin();

        Engine.gl.glEnableVertexAttribArray(ringPositionAttribute);
        Engine.gl.glVertexAttribPointer(ringPositionAttribute, 2, GL20.GL_FLOAT, false, 0, quadBuffer);

        Engine.gl.glDrawArrays(GL20.GL_TRIANGLE_STRIP, 0, 4);
        ringShader.end();

    }

    /**
     * Same quad as drawRing, drawn through auraShader and its own attribute location.
     */
    public void drawAura() {
        auraShader.begin();
        Engine.gl.glEnableVertexAttribArray(positionAttribute);
        Engine.gl.glVertexAttribPointer(positionAttribute, 2, GL20.GL_FLOAT, false, 0, quadBuffer);

        Engine.gl.glDrawArrays(GL20.GL_TRIANGLE_STRIP, 0, 4);

        auraShader.end();
    }

    /**
     * Both shaders share the vertex source and differ only in the fragment source. The locations
     * are cached here for renderAura, updateAngle and drawRing.
     */
    public void createRingShader() {
        ringShader = new ShaderProgram(UiConstants.vertexSphereShaderE, UiConstants.fragmentFlashShader);
        ringShader.isCompiled();
        ringRadiusUniform =      ringShader.getUniformLocation("u_auraRadius");
        ringHalfResolutionUniform = ringShader.getUniformLocation("u_halfResolution");
        ringAngleUniform =     ringShader.getUniformLocation("u_angle");
        ringPositionAttribute =     ringShader.getAttributeLocation("a_position");

    }

    public void createAuraShader() {
        auraShader = new ShaderProgram(UiConstants.vertexSphereShaderE,  UiConstants.fragmentSectorShader);
        auraShader.isCompiled();
        auraRadiusUniform =      auraShader.getUniformLocation("u_auraRadius");
        halfResolutionUniform = auraShader.getUniformLocation("u_halfResolution");
        angleUniform =     auraShader.getUniformLocation("u_angle");
        positionAttribute =     auraShader.getAttributeLocation("a_position");

    }

    // The loading progress is shown as the sweep angle of both shaders
    public void updateAngle() {
        // 6.28 is close to 2π, so a progress of 1.0 is nearly a full turn and 0.5 is about 3.14.
        // begin and end wrap each write because uniforms go to the bound program.
        auraShader.begin();
        auraShader.setUniformf(angleUniform, progress * 6.28f);
        auraShader.end();
        ringShader.begin();
        ringShader.setUniformf(ringAngleUniform, progress * 6.28f);
        ringShader.end();
    }


}
