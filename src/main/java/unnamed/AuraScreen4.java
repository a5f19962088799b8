/*
 * Loading screen that shows a progress dial while the globe models and country data are prepared,
 * then hands over to the RaceScreen it builds. render works through three phases in order. First
 * it polls the asset manager. Next a BoundsBuilder thread adds outline line parts to each globe
 * model. Last a WorldLoader thread creates the collision world and reads the user's totals and
 * each country's row from the database into the race screen. The render loop and both threads
 * share the progress field, which sets the angle uniform of two full-screen shader quads drawn
 * over the aura and logo textures; create must run (through show) before render.
 */
package unnamed;

import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.model.data.ModelMeshPart;
import com.badlogic.gdx.graphics.g3d.model.data.ModelMesh;
import com.badlogic.gdx.graphics.g3d.model.data.ModelNodePart;
import com.badlogic.gdx.graphics.g3d.model.data.ModelNode;
import com.badlogic.gdx.graphics.g3d.model.data.ModelData;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.physics.bullet.Bullet;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.collision.btCollisionDispatcher;
import com.badlogic.gdx.physics.bullet.collision.btCollisionShape;
import com.badlogic.gdx.physics.bullet.collision.btCollisionWorld;
import com.badlogic.gdx.physics.bullet.collision.btDbvtBroadphase;
import com.badlogic.gdx.physics.bullet.collision.btDefaultCollisionConfiguration;
import com.badlogic.gdx.utils.BufferUtils;

import java.math.BigDecimal;
import java.nio.FloatBuffer;
import java.util.Iterator;

public class AuraScreen4 implements Screen {

    /**
     * Screen size is read once from settings at construction; it is used for the particle count,
     * the emitter positions and the bottom image.
     */
    public int screenWidth = GameHolder.settings.getWidth();
    public int screenHeight = GameHolder.settings.getHeight();

    /**
     * Corners of a square covering clip space from -1 to 1, in triangle-strip order (-1,-1),
     * (-1,1), (1,-1), (1,1), so four vertices give two triangles.
     */
    public float[] quadVertices = {-1f, -1f, -1f, 1f, 1f, -1f, 1f, 1f};
    /**
     * Direct float buffer for those corners; the constructor fills and rewinds it so
     * glVertexAttribPointer reads from position 0.
     */
    public FloatBuffer quadBuffer = BufferUtils.newFloatBuffer(8);

    public Texture auraTexture;
    public Texture logoTexture;
    public Texture nowarTexture;
    public ShaderProgram auraShader;

    public SpriteBatch batch;

    /**
     * Uniform and attribute locations in auraShader, looked up by loadAuraShader.
     */
    public int angleLoc;
    public int auraRadiusLoc;
    public int halfResolutionLoc;
    public int positionLoc;

    /**
     * The same locations in boundShader, looked up by loadBoundShader.
     */
    public int boundAngleLoc;
    public int boundAuraRadiusLoc;
    public int boundHalfResLoc;
    public int boundPositionLoc;

    /**
     * True until the asset manager reports completion; render uses it to choose between the asset
     * phase and the thread phases.
     */
    public boolean loading = true;
    /**
     * Dial fill from 0 toward 1; updateShaderAngles turns it into an angle of progress * 6.28.
     */
    public float progress = 0f;
    /**
     * Share of the dial given to asset loading; together with boundStep and loadStep it sums to
     * 0.725 + 0.11 + 0.165 = 1.0.
     */
    public float auraScale = 0.725f;
    /**
     * Each node BoundsBuilder processes adds boundStep / totalPoints.
     */
    public float boundStep = 0.11f;
    /**
     * WorldLoader posts loadStep / totalPoints once per node of every group, so it adds loadStep
     * in all.
     */
    public float loadStep = 0.165f;
    public ScreenManager game;
    public RaceScreen world;
    public BoundsBuilder boundsBuilder;
    public WorldLoader worldLoader;
    public Thread boundsThread;
    public Thread loaderThread;
    public String userName;
    public String assetPath;
    public String tableSuffix;
    public long elapsedMs;

    /**
     * One ModelData per resource model, appended by BoundsBuilder and turned into CountryGroup
     * models by render once that thread is done.
     */
    public Array<ModelData> items = new Array<>();
    /**
     * Holds the last database result read by WorldLoader.
     */
    public QueryResult queryResult;

    /**
     * Builds the race screen, its picker and its resources up front; Bullet.init runs here, before
     * WorldLoader creates any Bullet collision objects.
     */
    public AuraScreen4(ScreenManager game, String p_user_name, String p_asset_path, String p_tableSuffix) {
        this.game = game;
        this.userName = p_user_name;
        this.assetPath = p_asset_path;
        this.tableSuffix = p_tableSuffix;

        world = new RaceScreen(game, userName, tableSuffix);
        Bullet.init();

        world.collisionPicker = new RayPicker();
        world.resources = new GameScreen6(assetPath);

        quadBuffer.put(quadVertices);
        quadBuffer.rewind();
    }

    /**
     * Sets the radius and half-resolution uniforms on both shaders, binding each program before
     * its setUniformf calls. Uniform values persist in a program, so create calls this once and
     * render only updates the angle. Example: width 1080, height 1920 and ratio 270 give radius
     * 270 and half resolution (540, 960).
     */
    public void drawAura(float p_radius_ratio) {
        float auraRadius = p_radius_ratio;
        Vector2 halfResolution = new Vector2(world.screenWidth * 0.5f, world.screenHeight * 0.5f);

        auraShader.bind();
        auraShader.setUniformf(auraRadiusLoc, auraRadius);
        auraShader.setUniformf(halfResolutionLoc, halfResolution);

        boundShader.bind();
        boundShader.setUniformf(boundAuraRadiusLoc, auraRadius);
        boundShader.setUniformf(boundHalfResLoc, halfResolution);
    }

    @Override
    public void show() {
        create();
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

    /**
     * Builds the drawing resources, queues assets and sets GL state; render depends on the batch,
     * textures and both shaders made here.
     */
    public void create() {

        // The batch is sized for two sprites, the most that render draws between one begin and
        // end.
        batch = new SpriteBatch(2);
        auraTexture = new Texture(world.resources.fileResolver.resolve("images/aura.png"));
        logoTexture = new Texture(world.resources.fileResolver.resolve("images/logo.png"));
        nowarTexture = new Texture(Gdx.files.internal("images/nowar.png"));

        nowarTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        auraTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        logoTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        addAuraLayer();

        // The shaders are loaded before drawAura because it writes their uniforms through the
        // locations these calls look up.
        loadAuraShader();
        loadBoundShader();

        drawAura(world.screenWidth * 0.25f);

        // Queued here so that render's assetManager.update calls have work to advance.
        world.resources.queueAssets();

        GameHolder.gl.glViewport(0, 0, GameHolder.settings.getWidth(), GameHolder.settings.getHeight());
        // GL_VERTEX_PROGRAM_POINT_SIZE
        GameHolder.gl.glEnable(34370);

        GameHolder.gl.glClearColor(0f, 0.016f, 0.078f, 1f);

        // Continuous rendering keeps render running every frame, so the dial animates and the
        // phases advance without input.
        GameHolder.settings.setContinuousRendering(true);

    }

    /**
     * Registers an AuraActor, drawn with the resources' batch, among the race screen's extra
     * objects, so it stays part of the world that render hands over.
     */
    public void addAuraLayer() {
        AuraActor layer = new AuraActor(world.resources.batch);
        world.extraObjects.add(layer);
    }

    public void disposeTextures() {

        auraTexture.dispose();
        logoTexture.dispose();
        nowarTexture.dispose();
    }

    /**
     * Frees what create made: the three textures, the batch and both shader programs.
     */
    @Override
    public void dispose() {
        disposeTextures();
        batch.dispose();
        auraShader.dispose();
        boundShader.dispose();
    }

    /**
     * Advances at most one phase step per frame and then draws the dial, except on the frame that
     * switches screens.
     */
    @Override
    public void render(float delta) {

        if (loading) {
            // Frame time in milliseconds, e.g. a delta of 0.016 s adds 16.
            elapsedMs += 1000 * delta;
            // Assigned rather than added, so in this phase the dial tracks the asset manager
            // directly: half loaded gives 0.5 * 0.725 = 0.3625.
            progress = world.resources.assetManager.getProgress() * auraScale;

            // update returns true once every queued asset is loaded; this block then runs only
            // once because loading is set false at its end.
            if (world.resources.assetManager.update()) {

                // Resources are configured in a fixed order: queueSkin queues more assets and
                // finishLoading blocks until they are loaded, so loadSkin and the steps after it
                // can use them.
                world.resources.onShow();
                world.resources.configureFlags();
                world.resources.registerAssetLists();
                world.resources.resolveFonts();
                world.resources.queueSkin();

                world.resources.assetManager.finishLoading();

                world.resources.loadSkin();
                world.resources.loadAnswerButtons();
                world.resources.createSounds();
                world.resources.createWinSound();
                world.resources.loadBundle();

                // The particle argument is an int division of the width, e.g. 1080 / 400 gives 2.
                world.resources.loadParticles(screenWidth / 400);

                world.resources.starEmitter3.setPosition(screenWidth * 0.5f, screenHeight * 0.5f);
                world.resources.starEmitter6.setPosition(screenWidth * 0.5f, screenHeight * 0.5f);

                // The bounds thread starts only now, after all resources exist, because it reads
                // world.resources.textures.
                boundsBuilder = new BoundsBuilder();
                boundsThread = new Thread(boundsBuilder);
                boundsThread.start();
                loaderStartA = TimeUtils.millis();
                loading = false;
            }
        } else {
            // Second phase, entered once because worldLoader is set in the same block.
            if (boundsBuilder.isDone() && worldLoader == null) {

                // Replaces the resource models with one CountryGroup per ModelData from
                // BoundsBuilder, so WorldLoader sees models that carry the added bound parts.
                world.resources.unloadTextures();
                world.resources.textures.clear();

                for (Iterator<ModelData> it = items.iterator(); it.hasNext(); ) {
                    ModelData continent = it.next();
                    world.resources.textures.add(new CountryGroup(continent));
                }

                worldLoader = new WorldLoader();
                loaderThread = new Thread(worldLoader);
                loaderThread.start();
                loaderStartB = TimeUtils.millis();

            } else if (worldLoader != null && worldLoader.isDone()) {

                // Third phase: once WorldLoader is done, the dial keeps drawing for 0.20 s of
                // summed frame time, about 12 frames at 60 fps, before the switch.
                if (waitTime < 0.20f) {
                    waitTime += delta;
                    // Keep rendering
                } else {
                    // coverage bit when enabled, plus color and depth buffer bits
                    Gdx.gl.glClear((Gdx.graphics.getBufferFormat().coverageSampling ? 0x8000 : 0) | 0x4100);
                    // Drops both worker references and switches to the race screen; the return
                    // skips drawing on this frame.
                    worldLoader = null;
                    boundsBuilder = null;
                    game.setScreen(world);
                    return;
                }
            }
        }

        // Drawing happens in every phase and in this order: aura texture, sector quad, logo and
        // bottom image, then flash quad, each covering the one before.
        Gdx.gl.glClear((Gdx.graphics.getBufferFormat().coverageSampling ? 0x8000 : 0) | 0x4100);

        batch.begin();
        // A square with the side of the screen width, centred vertically: on 1080x1920 it sits at
        // y = 960 - 540 = 420 with side 1080.
        batch.draw(auraTexture, 0, world.screenHeight * 0.5f - world.screenWidth * 0.5f, world.screenWidth, world.screenWidth);
        batch.end();

        // The angles are updated before the quads are drawn, so the quads show this frame's
        // progress.
        updateShaderAngles();

        // GL_BLEND
        GameHolder.gl.glEnable(3042);
        drawAuraQuad();

        batch.begin();
        batch.draw(logoTexture, 0, world.screenHeight * 0.5f - world.screenWidth * 0.5f, world.screenWidth, world.screenWidth);
        // Bottom image at x = w/4 and y = w/10, sized w/2 by w/10: on a width of 1080 that is 270,
        // 108, 540, 108.
        batch.draw(nowarTexture, screenWidth * 0.25f, screenWidth * 0.1f, screenWidth * 0.5f, screenWidth * 0.10f);
        batch.end();

        // Blending is enabled again because SpriteBatch.end turns it off when the batch had
        // blending on.
        GameHolder.gl.glEnable(3042);
        drawBoundQuad();

    }

    /**
     * Draws the full-screen quad with boundShader from quadBuffer, two floats per vertex, as a
     * four-vertex strip; its uniforms come from drawAura and updateShaderAngles.
     */
    public void drawBoundQuad() {
            boundShader.bind();
            GameHolder.gl.glEnableVertexAttribArray(boundPositionLoc);
            // GL_FLOAT
            GameHolder.gl.glVertexAttribPointer(boundPositionLoc, 2, 5126, false, 0, quadBuffer);
            // GL_TRIANGLE_STRIP
            GameHolder.gl.glDrawArrays(5, 0, 4);
        }

    /**
     * The same quad draw, using auraShader and its own attribute location.
     */
    public void drawAuraQuad() {
        auraShader.bind();
        GameHolder.gl.glEnableVertexAttribArray(positionLoc);
        GameHolder.gl.glVertexAttribPointer(positionLoc, 2, 5126, false, 0, quadBuffer);
        GameHolder.gl.glDrawArrays(5, 0, 4);
    }

    public ShaderProgram boundShader;

    /**
     * Both programs share one vertex shader and differ only in the fragment shader; the names
     * looked up here are the uniforms and attribute that drawAura, updateShaderAngles and the quad
     * draws write.
     */
    public void loadBoundShader() {
        boundShader = new ShaderProgram(UiConstants.vertexSphereShaderE, UiConstants.fragmentFlashShader);
        boundShader.isCompiled();
        boundAuraRadiusLoc = boundShader.getUniformLocation("u_auraRadius");
        boundHalfResLoc = boundShader.getUniformLocation("u_halfResolution");
        boundAngleLoc = boundShader.getUniformLocation("u_angle");
        boundPositionLoc = boundShader.getAttributeLocation("a_position");
    }

    public void loadAuraShader() {
        auraShader = new ShaderProgram(UiConstants.vertexSphereShaderE, UiConstants.fragmentSectorShader);
        auraShader.isCompiled();
        auraRadiusLoc = auraShader.getUniformLocation("u_auraRadius");
        halfResolutionLoc = auraShader.getUniformLocation("u_halfResolution");
        angleLoc = auraShader.getUniformLocation("u_angle");
        positionLoc = auraShader.getAttributeLocation("a_position");
    }

    /**
     * A progress of 1.0 gives 6.28 and 0.5 gives 3.14; both shaders get the same angle.
     */
    public void updateShaderAngles() {
        auraShader.bind();
        auraShader.setUniformf(angleLoc, progress * 6.28f);

        boundShader.bind();
        boundShader.setUniformf(boundAngleLoc, progress * 6.28f);
    }

    /**
     * Seconds spent waiting after WorldLoader finishes, compared with 0.20 in render.
     */
    public float waitTime = 0f;

    /**
     * Runs on boundsThread. For each resource model it builds model data with GlobeModelBuilder,
     * and for each ordinary node it adds a copy named bound_ plus the id, whose parts draw only
     * the outline edges of the original triangles. render polls isDone.
     */
    public class BoundsBuilder implements Runnable {

        public int totalPoints;
        /**
         * Volatile, so the render thread sees the write made at the end of run.
         */
        public volatile boolean done = false;

        /**
         * Scratch arrays reused for every mesh part and cleared before each one.
         */
        public Array<Triangle> triangles = new Array<>(1000);
        public Array<Short> indices = new Array<>();

        /**
         * An edge counts as exposed when no other triangle in the list contains both of its vertex
         * indices; the method returns false at the first match. It compares indices, not
         * positions, and scans every triangle, so one part costs time quadratic in its triangle
         * count.
         */
        public boolean isEdgeExposed(short p_a, short p_b, Triangle tri, Array<Triangle> allTriangles) {
            for (int i = 0, n = allTriangles.size; i < n; i++) {
                Triangle other = allTriangles.get(i);
                if (other == tri) continue; // skip itself

                // Check if the edge (a, b) matches in any order
                boolean matchesAB =
                    (p_a == other.first || p_a == other.second || p_a == other.third) &&
                        (p_b == other.first || p_b == other.second || p_b == other.third);

                if (matchesAB) return false; // shared edge, so not exposed
            }
            return true; // unique edge, exposed
        }

        @Override
        public void run() {

            // Node count over all groups, used as the divisor of each progress increment.
            totalPoints = 0;

            for (Model gp : world.resources.textures) {
                totalPoints += gp.nodes.size;
            }

            for (Model group : world.resources.textures) {

                GlobeModelBuilder builder = new GlobeModelBuilder();
                builder.build(group);

                // the last match is kept across bones and attributes
                ModelMesh part = null;
                ModelMeshPart saveData = null;

                for (ModelNode bone : builder.nodes) {

                    // Skips nodes that are already outlines, prefixed with an underscore, or
                    // prefixed "arc"; the bound_ copies added to builder.nodes below are skipped
                    // the same way.
                    if (bone.id.startsWith("bound") || bone.id.startsWith("_") || bone.id.startsWith("arc"))
                        continue;

                    // The copy keeps the node's mesh id and rotation; its parts list is built up
                    // below.
                    ModelNode relBone = new ModelNode();
                    relBone.id = "bound_" + bone.id;
                    relBone.rotation = new Quaternion(bone.rotation);
                    relBone.meshId = bone.meshId;

                    for (int i = 0; i < bone.parts.length; i++) {
                        ModelNodePart attribute = bone.parts[i];

                        for (ModelMesh p : builder.meshes)
                            if (p.id.equals(bone.meshId)) {
                                part = p;
                                break;
                            }

                        // Finds the mesh part that the node part refers to; if several share the
                        // id, the last one wins.
                        for (ModelMeshPart data : part.parts)
                            if (data.id.equals(attribute.meshPartId))
                                saveData = data;

                        indices.clear();
                        triangles.clear();

                        // Parse triangles
                        for (int j = 0; j < saveData.indices.length; j += 3) {
                            Triangle t = new Triangle(saveData.indices[j], saveData.indices[j + 1], saveData.indices[j + 2]);
                            triangles.add(t);
                        }

                        // Extract exposed edges
                        for (Triangle t : triangles) {
                            if (isEdgeExposed(t.first, t.second, t, triangles)) {
                                indices.add(t.first);
                                indices.add(t.second);
                            }
                            if (isEdgeExposed(t.second, t.third, t, triangles)) {
                                indices.add(t.second);
                                indices.add(t.third);
                            }
                            if (isEdgeExposed(t.third, t.first, t, triangles)) {
                                indices.add(t.third);
                                indices.add(t.first);
                            }
                        }

                        // New mesh part holding the index pairs, appended to the mesh's parts by
                        // copying them into a larger array.
                        ModelMeshPart data = new ModelMeshPart();
                        data.id = saveData + "_bound";
                        data.indices = new short[indices.size];
                        for (int k = 0; k < indices.size; k++)
                            data.indices[k] = indices.get(k);
                        data.primitiveType = 1;

                        Array<ModelMeshPart> add = new Array<>(part.parts);
                        add.add(data);

                        part.parts = add.toArray(ModelMeshPart.class);

                        // Node part that points at the new mesh part with the "bound" material,
                        // appended to the copy's parts.
                        ModelNodePart attr = new ModelNodePart();
                        attr.materialId = "bound";
                        attr.meshPartId = data.id;

                        Array<ModelNodePart> attrs = new Array<>();
                        if (relBone.parts != null) attrs.addAll(relBone.parts);
                        attrs.add(attr);

                        relBone.parts = attrs.toArray(ModelNodePart.class);
                        // The copy is added only on the first part; later parts are appended to
                        // the same object, so they still reach builder.nodes.
                        if (i == 0) builder.nodes.add(relBone);
                    }

                    // The increment is posted through postRunnable rather than applied here, once
                    // per processed node.
                    GameHolder.preferences.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            progress += boundStep / totalPoints;
                        }
                    });
                }

                // Hands the finished data to render through items.
                items.add(builder);
            }

            // Set last, so render reads items only after every group is built.
            done = true;
        }

        public boolean isDone() {
            return done;
        }
    }

    public long loaderStartA;
    public long loaderStartB;

    /**
     * Runs on loaderThread and fills the race screen. It creates the collision world, reads the
     * user's totals, makes one actor or body per node of every group, then computes the derived
     * stats. render polls isDone and switches screens afterwards.
     */
    public class WorldLoader implements Runnable {

        public boolean done = false;

        public int totalPoints;

        @Override
        public void run() {

            final Vector3 temp = new Vector3();
            // Flag sprites are scaled to two font lines: a line height of 20 over a flag region 80
            // px high gives 20 * 2 / 80 = 0.5.
            final float scale = world.resources.fonts.playRegularFont.getLineHeight() * 2
                / world.resources.flagsAtlas.findRegion("ukr").getRegionHeight();

            // Configuration, dispatcher and broadphase come first because btCollisionWorld takes
            // all three; they are then added to disposables.
            world.collisionConfig = new btDefaultCollisionConfiguration();
            world.dispatcher = new btCollisionDispatcher(world.collisionConfig);

            world.broadphase = new btDbvtBroadphase();

            world.collisionWorld = new btCollisionWorld(world.dispatcher, world.broadphase,
                world.collisionConfig);

            world.disposables.add(world.broadphase);
            world.disposables.add(world.dispatcher);
            world.disposables.add(world.collisionConfig);

            // Reads the user's stored time and points from the table for tableSuffix, with single
            // quotes in the name doubled for the SQL literal; if no row comes back, the race
            // screen keeps its prior values.
            queryResult = world.database.query("SELECT sbs_time, sbs_points FROM users_" + tableSuffix + " WHERE name = '"
                + userName.replace("'", "''") + "'");
            if (queryResult.next()) {
                world.totalTime = queryResult.getInt(0);
                world.elapsedTime = world.totalTime;
                world.points = queryResult.getInt(1);
                // The displayed and accumulated scores start from the stored points.
                world.displayedScore = world.accumulatedPoints = world.points;
            }

            totalPoints = 0;

            for (Model gp : world.resources.textures) {
                totalPoints += gp.nodes.size;
            }

            // j indexes both textures and extraTextures, so the unsolved-country shape lookup
            // relies on the two lists having the same order.
            for (int j = 0; j < world.resources.textures.size; j++) {
                Model p_group = world.resources.textures.get(j);
                for (int i = 0; i < p_group.nodes.size; i++) {

                    Node region = p_group.nodes.get(i);
                    CountryActor tile = null;

                    // Three-letter ids are countries: "rus" is only tinted and added to tiles, and
                    // every other id is read from the database.
                    if (region.id.length() == 3) {

                        if (region.id.equals("rus")) {
                            tile = new CountryActor(world.resources.textures.get(j), region.id);
                            tile.materials.get(0).set(ColorAttribute.createDiffuse(UiConstants.midnight));
                            world.tiles.add(tile);

                        } else {

                            // One joined row per country: the user's time and fails for that id,
                            // plus the country's localized name (from the column named by the
                            // bundle key localField), continent, shifts, name flag and annotation
                            // distance. Double quotes in the user name are doubled because it
                            // forms a quoted table name.
                            queryResult = world.database
                                .query("SELECT \"user_" + userName.replace("\"", "\"\"")
                                    + "\".sbs_cont_time, \"user_" + userName.replace("\"", "\"\"")
                                    + "\".sbs_cont_fails, countries."
                                    + world.resources.bundle.get("localField")
                                    + ", countries.continent_id, countries.lat_shift, countries.long_shift, countries.name_as_fake, countries.dist_to_annotate FROM \"user_"
                                    + userName.replace("\"", "\"\"") + "\", countries WHERE \"user_"
                                    + userName.replace("\"", "\"\"") + "\"._id = '" + region.id + "' AND countries._id = '" + region.id + "';");

                            if (queryResult.next()) {

                                //----------------- Create country actor
                                int totalTime = queryResult.getInt(0);
                                int fails = queryResult.getInt(1);
                                String cname = queryResult.getString(2);
                                String p_continent = queryResult.getString(3);
                                float latShift = queryResult.getFloat(4);
                                float longShift = queryResult.getFloat(5);
                                boolean showName = queryResult.getInt(6) > 0;
                                int dist_to_annotate = queryResult.getInt(7);

                                // A negative stored time marks the country unsolved; 0 or more
                                // counts as solved.
                                boolean solved = totalTime >= 0;
                                boolean hasFails = fails > 0;

                                btCollisionShape groundShape = null;

                                boolean globetrotter = true;

                                // Only countries whose continent matches tableSuffix, ignoring
                                // case, change the counts. Solved ones add to correctCount;
                                // unsolved ones get a static shape from the matching extraTextures
                                // node and add to remaining. Both add their fails. Countries on
                                // other continents keep globetrotter true and no shape.
                                if (p_continent.equalsIgnoreCase(tableSuffix)) {

                                    if (solved) {
                                        globetrotter = true;
                                        world.correctCount++;
                                        if (hasFails)
                                            world.failCount += fails;

                                    } else {
                                        groundShape =
                                            Bullet.obtainStaticNodeShape(
                                                world.resources.extraTextures.get(j).getNode(region.id),
                                                true);
                                        ++world.remaining;
                                        if (hasFails)
                                            world.failCount += fails;
                                        globetrotter = false;
                                    }
                                }

                                CountryBody tile1 =
                                    new CountryBody(
                                        world.resources.textures.get(j),
                                        region.id, cname, p_continent, groundShape, globetrotter);

                                tile1.hasFails = hasFails;
                                // A name flag of 0 or less makes the body unselectable.
                                if (!showName) tile1.selectable = false;
                                tile1.distToAnnotate = dist_to_annotate;

                                // Bodies still marked globetrotter, including those on other
                                // continents, are listed as answered.
                                if (globetrotter)
                                    world.answeredCountries.add(tile1);

                                // Shifts are rotations in degrees. longShift turns the direction
                                // about Y, and latShift turns it about direction × Y, a horizontal
                                // axis perpendicular to it: for direction (0,0,1) that axis is
                                // (-1,0,0).
                                if (longShift != 0) tile1.direction.rotate(Vector3.Y, longShift);
                                if (latShift != 0) {
                                    temp.set(tile1.direction).crs(Vector3.Y).y = 0f;
                                    tile1.direction.rotate(temp, latShift);
                                }

                                //----------------- Programmatically create a Sprite and add to the tile
                                Sprite billboard = new Sprite(world.resources.flagsAtlas.findRegion(region.id));
                                // The flag sprite is scaled about its centre by the two-line
                                // scale.
                                billboard.setOriginCenter();
                                billboard.setScale(scale);

                                tile1.billboard = billboard;

                                // Only bodies that carry a collision object are added to the
                                // collision world.
                                if (tile1.collisionObject != null) {
                                    world.collisionWorld.addCollisionObject(tile1.collisionObject);
                                }

                                world.countries.add(tile1);

                            }
                        }
                    } else if (region.id.startsWith("bound")) {
                        // Outline nodes made by BoundsBuilder become actors in boundModels.
                        tile = new CountryActor(world.resources.textures.get(j), region.id);
                        world.boundModels.add(tile);
                    } else if (region.id.startsWith("_")) {
                        // underscore-prefixed parts are skipped
                    } else {
                        // Any other node is tinted pale blue if it is "arctic" and cobalt
                        // otherwise.
                        tile = new CountryActor(world.resources.textures.get(j), region.id);
                        tile.materials.get(0).set(region.id.equals("arctic") ? ColorAttribute.createDiffuse(UiConstants.paleBlue) : ColorAttribute.createDiffuse(UiConstants.cobalt));
                        world.tiles.add(tile);
                    }

                    // Posted once for every node of every group, so over the whole loop this adds
                    // loadStep.
                    GameHolder.preferences.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            progress += loadStep / totalPoints;
                        }
                    });
                }
            }

            // Answers per 60 units of stored time: 12 correct with a total of 240 gives 12 * 60 /
            // 240 = 3.0.
            if (world.totalTime > 0)
                world.speed = world.correctCount * 60.0f / world.totalTime;

            // Rounded to one decimal place through a BigDecimal scale of 1.
            world.speed = new BigDecimal(world.speed).setScale(1, 4).floatValue();

            // Progress is the solved share on the continent, e.g. 12 correct and 4 remaining give
            // 0.75; awarded is set only when nothing remains and no fails were counted.
            if (world.correctCount == 0)
                world.progress = 0;
            else {
                world.progress = world.correctCount / (float) (world.correctCount + world.remaining);
                if (world.remaining == 0 && world.failCount == 0)
                    world.awarded = true;
            }

            // The total count of countries on the chosen continent, solved plus unsolved.
            world.missCount = world.correctCount + world.remaining;

            // Shuffled so the countries come in random order.
            world.countries.shuffle();

            // Set last, after every race-screen field has been filled.
            done = true;
        }

        public boolean isDone() {
            return done;
        }
    }

    /**
     * Three vertex indices of one triangle; isEdgeExposed skips a triangle by reference, so two
     * triangles with equal indices are still compared with each other.
     */
    public class Triangle {
        public short first, second, third;

        public Triangle(short a, short b, short c) {
            this.first = a;
            this.second = b;
            this.third = c;
        }
    }
}
