/*
 * Shows a loading screen with a progress sweep and logo while the map game's assets and data are
 * prepared, then hands off to the game screen. render runs a staged sequence: it polls the asset
 * manager, then starts one background thread after another. The first derives outline line meshes
 * from each country model, the second builds country objects and Bullet collision objects from the
 * database, and the third loads the player's cities. Each stage starts only once the previous one
 * reports finished. The threads post progress steps back to the render thread, weighted so the
 * four stages add up to 1. All results go into a shared GameScreen, which becomes the active
 * screen after a short pause.
 */
package unnamed;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.physics.bullet.Bullet;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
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
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;

public class GameMapScreen implements Screen {
    public ScreenManager game;
    /**
     * Grows only while initializing, and the float product is narrowed by +=, so a 0.016 s frame
     * adds 16.
     */
    public long elapsedMillis;
    /**
     * Start times of the three loader threads, each recorded with TimeUtils.millis() right after
     * its thread starts.
     */
    public long boundsStartMillis;
    public long countriesStartMillis;
    public long citiesStartMillis;

    /**
     * Clip-space corners of a full-screen quad, ordered so a four-vertex triangle strip gives
     * triangles (-1,-1)(-1,1)(1,-1) and (-1,1)(1,-1)(1,1), which cover the whole viewport.
     */
    public float[] quadCorners = new float[] {
        -1.0f, -1.0f,
        -1.0f, 1.0f,
        1.0f, -1.0f,
        1.0f, 1.0f
    };

    /**
     * Holds the eight corner floats that glVertexAttribPointer reads for both shaders; the
     * constructor fills it once.
     */
    public FloatBuffer quadBuffer = BufferUtils.newFloatBuffer(8);
    public SpriteBatch batch;

    public String userName;
    public String region;

    /**
     * True until the asset manager reports loading done; render uses it to run the asset stage
     * before any loader exists.
     */
    public boolean initializing = true;
    /**
     * Fraction from 0 to 1 shown by the sweep angle. It is written by render during the asset
     * stage, and afterwards only by runnables the loader threads post.
     */
    public float progress = 0.0f;
    /**
     * The four weights add to 1.0, so the asset stage fills up to 0.68 and the city stage the last
     * 0.03.
     */
    public float assetsWeight = 0.68f;
    public float boundsWeight = 0.08f;
    public float countriesWeight = 0.21f;
    public float citiesWeight = 0.03f;

    /**
     * Filled by BoundsBuilder on its own thread with one built model per country group; render
     * reads it only after the builder reports finished.
     */
    public Array<ModelData> boundsList = new Array<>();

    public BoundsBuilder boundsBuilder;
    public CountryLoader countryLoader;
    public CityLoader cityLoader;
    /**
     * Reused by both loader threads, which never run at once because CityLoader starts only after
     * CountryLoader finishes.
     */
    public QueryResult resultSet;

    public ShaderProgram auraShader;
    public ShaderProgram countryShader;
    public Texture logoTexture;

    /**
     * Locations looked up once in initAuraShader; the country set below comes from
     * initCountryShader.
     */
    public int auraRadiusLoc;
    public int halfResLoc;
    public int angleLoc;
    public int positionLoc;

    public int countryPositionLoc;
    public int countryAuraLoc;
    public int countryHalfResLoc;
    public int countryAngleLoc;

    public Texture auraTexture;

    public Texture nowarTexture;

    public GameScreen state;
    public Thread boundsThread;
    public Thread countryThread;
    public Thread cityThread;
    /**
     * Read from GameHolder.settings when the screen is constructed. These drive particle scaling
     * and the nowar banner, while the other drawing uses state.screenWidth and state.screenHeight.
     */
    public int screenWidth = GameHolder.settings.getWidth();
    public int screenHeight = GameHolder.settings.getHeight();

    /**
     * Creates the GameScreen that receives all loaded data. It also initialises Bullet, which must
     * happen before CountryLoader builds any collision objects.
     */
    public GameMapScreen(ScreenManager game, String userName, String region) {
        this.game = game;
        this.userName = userName;
        this.region = region;
        state = new GameScreen(game, userName);
        Bullet.init();

        state.collisionPicker = new RayPicker();
        state.skin = new GameAssets4(region);

        // Copies the corners, then rewinds so the attribute pointer reads from the first float
        // rather than from the end of the written data.
        quadBuffer.put(quadCorners);
        ((Buffer) quadBuffer).rewind();
    }

    /**
     * Sets the radius and half-resolution uniforms on both programs. GL keeps uniform values per
     * program, so setting them once in show serves every later draw. A 1080x1920 screen gives a
     * half resolution of (540, 960).
     */
    public void renderAura(float auraRadius) {
        Vector2 halfResolution = new Vector2(state.screenWidth * 0.5f, state.screenHeight * 0.5f);

        auraShader.begin();
        auraShader.setUniformf(auraRadiusLoc, auraRadius);
        auraShader.setUniformf(halfResLoc, halfResolution);
        auraShader.end();

        countryShader.begin();
        countryShader.setUniformf(countryAuraLoc, auraRadius);
        countryShader.setUniformf(countryHalfResLoc, halfResolution);
        countryShader.end();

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
        // Room for two sprites per flush, the most that render draws between one begin/end pair.
        batch = new SpriteBatch(2);
        auraTexture = new Texture(state.skin.skinResolver.resolve("images/aura.png"));
        logoTexture = new Texture(state.skin.skinResolver.resolve("images/logo.png"));

        nowarTexture = new Texture(GameHolder.sprites.internal("images/nowar.png"));
        nowarTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        auraTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        logoTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        addTerrain();

        // Both programs must exist before renderAura sets their uniforms.
        initAuraShader();
        initCountryShader();

        // The radius is a quarter of the screen width, e.g. 270 pixels on a 1080-wide screen.
        renderAura(state.screenWidth * 0.25f);

        // Only queues the assets; render pumps the asset manager each frame and runs the rest of
        // the skin setup once loading is done.
        state.skin.queueAssets();

        GameHolder.gl.glViewport(0, 0, GameHolder.settings.getWidth(), GameHolder.settings.getHeight());

        // GL_VERTEX_PROGRAM_POINT_SIZE
        GameHolder.gl.glEnable(34370);
        GameHolder.gl.glClearColor(0f, 0.016f, 0.078f, 1);

        GameHolder.settings.setContinuousRendering(true);
    }

    /**
     * Wraps state.skin.backgroundMusic in a model instance and adds it to state.auraActors.
     */
    public void addTerrain() {
        ModelInstance ground = new ModelInstance(state.skin.backgroundMusic);
        state.auraActors.add(ground);
    }

    public void disposeTextures() {
        auraTexture.dispose();
        logoTexture.dispose();
        nowarTexture.dispose();
    }

    @Override
    public void dispose() {
        // Releases only the GPU objects this screen created; the GameScreen it hands to the game
        // is not disposed here.
        disposeTextures();
        batch.dispose();
        auraShader.dispose();
        countryShader.dispose();
    }

    /**
     * Seconds spent in the final stage before switching screens; the switch happens on the first
     * frame after it reaches 0.2.
     */
    public float waitTime = 0.0f;

    @Override
    public void render(float deltaTime) {
        // Each frame runs at most one stage transition, chosen by which loaders exist and have
        // finished, and then falls through to draw the loading graphics. Only the final transition
        // returns early.
        if (initializing) {
            elapsedMillis += deltaTime * 1000f;

            // Assigned rather than added, so the asset stage maps manager progress 0..1 onto
            // 0..0.68; half loaded shows 0.34.
            progress = assetsWeight * state.skin.assetManager.getProgress();
            // update() returns true once everything queued has loaded, and the setup calls below
            // rely on those assets.
            if (state.skin.assetManager.update()) {
                state.skin.resume();
                state.skin.setFlagsLinearFilter();
                state.skin.registerAssets();

                state.skin.fetchFonts();
                state.skin.loadSkinJson();

                // Blocks until anything still queued has loaded, so the skin is built from
                // complete assets.
                state.skin.assetManager.finishLoading();

                state.skin.loadSkin();
                state.skin.loadButtonDrawables();
                state.skin.initSounds();
                state.skin.initWin();

                state.skin.loadBundle();

                // Integer division: a 1080-wide screen passes 2.
                state.skin.scaleParticles(screenWidth / 400);
                state.skin.starEmitter2.setPosition(screenWidth * 0.5f, screenHeight * 0.5f);
                state.skin.starEmitter3.setPosition(screenWidth * 0.5f, screenHeight * 0.5f);
                state.skin.starEmitter6.setPosition(screenWidth * 0.5f, screenHeight * 0.5f);

                // The bounds thread reads state.skin.answerAssets, so it starts only after the
                // skin is fully set up.
                boundsBuilder = new BoundsBuilder();
                boundsThread = new Thread(boundsBuilder);
                boundsThread.start();
                boundsStartMillis = TimeUtils.millis();

                initializing = false;
            }
        } else if (boundsBuilder.isFinished() && countryLoader == null) {
            state.skin.unloadSounds();

            state.skin.answerAssets.clear();

            for (ModelData bound : boundsList) {
                state.skin.answerAssets.add(new CountryGroup(bound));
            }

            countryLoader = new CountryLoader();
            countryThread = new Thread(countryLoader);
            countryThread.start();
            countriesStartMillis = TimeUtils.millis();
        } else if (countryLoader != null && countryLoader.isFinished() && cityLoader == null) {
            cityLoader = new CityLoader();
            cityThread = new Thread(cityLoader);
            cityThread.start();
            citiesStartMillis = TimeUtils.millis();
        } else if (cityLoader != null && cityLoader.isFinished()) {
            // A 1/60 s frame adds about 0.0167, so the switch comes after roughly twelve frames.
            if (waitTime < 0.2f) {
                waitTime += deltaTime;

            } else {
                // GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT, plus the coverage buffer bit when used
                int clearMask = 0x4100;
                clearMask |= GameHolder.settings.getBufferFormat().coverageSampling ? 0x8000 : 0;
                GameHolder.gl.glClear(clearMask);

                countryLoader = null;
                boundsBuilder = null;

                // Returning skips drawing the loading graphics once the screen has changed.
                game.setScreen(state);
                return;
            }
        }

        // Cleared every frame before drawing the aura background, the sweep, the logo with banner,
        // and the country quad, in that order.
        int clearMask = 0x4100;
        clearMask |= GameHolder.settings.getBufferFormat().coverageSampling ? 0x8000 : 0;
        GameHolder.gl.glClear(clearMask);

        batch.begin();
        // A square as wide as the screen, centred vertically. On 1080x1920 it sits at y = 960 -
        // 540 = 420 with a side of 1080.
        batch.draw(auraTexture, 0, state.screenHeight * 0.5f - state.screenWidth * 0.5f,
            state.screenWidth, state.screenWidth);
        batch.end();

        // The sweep angle is refreshed from progress before the aura quad is drawn over the
        // background.
        updateAngles();
        // GL_BLEND
        GameHolder.gl.glEnable(3042);

        drawAura();

        batch.begin();
        batch.draw(logoTexture, 0, state.screenHeight * 0.5f - state.screenWidth * 0.5f,
            state.screenWidth, state.screenWidth);

        // A banner half the screen wide and a tenth tall, centred horizontally. A 1080-wide screen
        // gives x 270, y 108 and a size of 540 by 108.
        batch.draw(nowarTexture, screenWidth * .25f,
            screenWidth * 0.1f, screenWidth * 0.5f, screenWidth * 0.1f);

        batch.end();

        // SpriteBatch.end turns blending off again, so it is re-enabled before the country quad is
        // drawn on top.
        GameHolder.gl.glEnable(3042);

        drawCountryAura();
    }

    /**
     * Draws the full-screen quad from quadBuffer as a four-vertex strip with the flash program, so
     * its fragment shader decides every pixel. drawAura does the same with the sector program.
     */
    public void drawCountryAura() {
        countryShader.begin();
        GameHolder.gl.glEnableVertexAttribArray(countryPositionLoc);
        // 5126 = GL_FLOAT, 5 = GL_TRIANGLE_STRIP
        GameHolder.gl.glVertexAttribPointer(countryPositionLoc, 2, 5126, false, 0, quadBuffer);
        GameHolder.gl.glDrawArrays(5, 0, 4);
        countryShader.end();
    }

    public void drawAura() {
        auraShader.begin();
        GameHolder.gl.glEnableVertexAttribArray(positionLoc);
        GameHolder.gl.glVertexAttribPointer(positionLoc, 2, 5126, false, 0, quadBuffer);
        GameHolder.gl.glDrawArrays(5, 0, 4);
        auraShader.end();
    }

    /**
     * Both programs share one vertex shader and differ only in the fragment shader, which is why
     * they look up the same uniform names.
     */
    public void initCountryShader() {
        countryShader =
            new ShaderProgram(UiConstants.vertexSphereShaderE, UiConstants.fragmentFlashShader);
        countryShader.isCompiled();

        countryAuraLoc = countryShader.getUniformLocation("u_auraRadius");
        countryHalfResLoc = countryShader.getUniformLocation("u_halfResolution");
        countryAngleLoc = countryShader.getUniformLocation("u_angle");

        countryPositionLoc = countryShader.getAttributeLocation("a_position");
    }

    public void initAuraShader() {
        String vertexShader = UiConstants.vertexSphereShaderE;
        String fragmentShader = UiConstants.fragmentSectorShader;

        auraShader = new ShaderProgram(vertexShader, fragmentShader);
        auraShader.isCompiled();

        auraRadiusLoc = auraShader.getUniformLocation("u_auraRadius");
        halfResLoc = auraShader.getUniformLocation("u_halfResolution");
        angleLoc = auraShader.getUniformLocation("u_angle");

        positionLoc = auraShader.getAttributeLocation("a_position");
    }

    /**
     * Converts progress into an angle of 3.14 * 2 * progress radians for both programs, so 0.5
     * progress gives 3.14 and full progress 6.28.
     */
    public void updateAngles() {
        auraShader.begin();
        auraShader.setUniformf(angleLoc, 3.14f * 2 * progress);
        auraShader.end();

        countryShader.begin();
        countryShader.setUniformf(countryAngleLoc, 3.14f * 2 * progress);
        countryShader.end();
    }

    /**
     * Three vertex indices of one indexed triangle; isOuterEdge compares them by index value.
     */
    public class Triangle {
        public short first;
        public short second;
        public short third;

        public Triangle(short first, short second, short third) {
            this.first = first;
            this.second = second;
            this.third = third;
        }
    }

    /**
     * Builds model data for each answer model and adds, for each eligible node, a line-list mesh
     * part that traces the outline of its triangles. The results are collected in boundsList.
     */
    public class BoundsBuilder implements Runnable {
        /**
         * Marked volatile so the render thread sees this flag once run has completed.
         */
        public volatile boolean finished = false;

        public boolean isFinished() {
            return finished;
        }

        /**
         * Total of node counts across all answer models. Each processed node adds boundsWeight /
         * vertexCount to progress, e.g. 0.08 / 200 = 0.0004.
         */
        public int vertexCount;

        /**
         * Scratch lists cleared for each mesh part; only the builder thread touches them.
         */
        public ObjectList<Triangle> triangles = new ObjectList<>(1000);
        public ObjectList<Short> outline = new ObjectList<>();

        // An edge is on the outline when no other triangle shares both of its vertices
        public boolean isOuterEdge(short i1, short i2, Triangle current, ObjectList<Triangle> triangles) {
            // Scans every triangle, so outlining a part of n triangles costs about 3n² checks.
            // Vertices are compared by index, so coincident vertices with different indices count
            // as different.
            int size = triangles.size;
            for (int i = 0; i < size; i++) {
                Triangle triangle = triangles.get(i);
                if (triangle != current) {
                    if ((i1 == triangle.first || i1 == triangle.second || i1 == triangle.third)
                        && (i2 == triangle.first || i2 == triangle.second || i2 == triangle.third)) {
                        return false;
                    }
                }
            }
            return true;
        }

        @Override
        public void run() {
            vertexCount = 0;
            for (Model final_answer : state.skin.answerAssets) {
                vertexCount += final_answer.nodes.size;
            }

            for (Model countryGroup : state.skin.answerAssets) {
                // Each model gets its own builder, and that builder is what ends up in boundsList.
                GlobeModelBuilder builder = new GlobeModelBuilder();
                builder.build(countryGroup);

                ModelMesh part = null;
                ModelMeshPart vertices1 = null;

                for (ModelNode materialName : builder.nodes) {
                    // Skips helper nodes and nodes already outlined, including the bound_ nodes
                    // this loop itself appends.
                    if (materialName.id.startsWith("bound") || materialName.id.startsWith("_")
                        || materialName.id.startsWith("arc")) {
                        continue;
                    }

                    // A new node that mirrors the source node's rotation and mesh but carries only
                    // outline parts.
                    ModelNode newBone = new ModelNode();
                    newBone.id = "bound_" + materialName.id;
                    newBone.rotation = new Quaternion(materialName.rotation);
                    newBone.meshId = materialName.meshId;

                    int materialNameIndex = 0;

                    for (ModelNodePart boneAttribute : materialName.parts) {
                        ModelNodePart oldAttribute = materialName.parts[materialNameIndex];

                        // Finds the mesh the node uses; the index reading below needs a match from
                        // this part or an earlier one.
                        for (ModelMesh meshPart : builder.meshes) {
                            if (meshPart.id.equals(materialName.meshId)) {
                                part = meshPart;
                                break;
                            }
                        }

                        // The last mesh part whose id matches is the one used.
                        for (ModelMeshPart mesh : part.parts) {
                            if (mesh.id.equals(oldAttribute.meshPartId)) {
                                vertices1 = mesh;
                            }
                        }

                        outline.clear();
                        triangles.clear();

                        // Indices are read three at a time as a triangle list, so their count must
                        // be a multiple of three. Example: a square stored as triangles (0,1,2)
                        // and (2,1,3).
                        int i2 = 0;
                        while (i2 < vertices1.indices.length) {
                            short i1 = vertices1.indices[i2];
                            i2++;
                            short i2a = vertices1.indices[i2];
                            i2++;
                            short i3 = vertices1.indices[i2];
                            i2++;
                            Triangle triangle = new Triangle(i1, i2a, i3);
                            triangles.add(triangle);
                        }

                        // Continuing the square: edge 1-2 appears in both triangles and is
                        // dropped, while 0-1, 2-0, 1-3 and 3-2 are kept, giving eight outline
                        // indices.
                        for (Triangle triangle : triangles) {
                            if (isOuterEdge(triangle.first, triangle.second, triangle, triangles)) {
                                outline.add(triangle.first);
                                outline.add(triangle.second);
                            }
                            if (isOuterEdge(triangle.second, triangle.third, triangle, triangles)) {
                                outline.add(triangle.second);
                                outline.add(triangle.third);
                            }
                            if (isOuterEdge(triangle.third, triangle.first, triangle, triangles)) {
                                outline.add(triangle.third);
                                outline.add(triangle.first);
                            }
                        }

                        ModelMeshPart vertices = new ModelMeshPart();
                        vertices.id = vertices1 + "_bound";

                        vertices.indices = new short[outline.size];

                        for (int k = 0; k < outline.size; k++) {
                            vertices.indices[k] = outline.get(k);
                        }

                        // 1 is GL_LINES, so each consecutive pair of outline indices draws one
                        // segment.
                        vertices.primitiveType = 1;

                        // The mesh's parts array is replaced by a copy with the outline part
                        // appended, since a Java array cannot grow.
                        Array<ModelMeshPart> tempList = new Array<>(part.parts);
                        tempList.add(vertices);
                        part.parts = tempList.toArray(ModelMeshPart.class);

                        ModelNodePart boundAttribute = new ModelNodePart();
                        boundAttribute.materialId = "bound";
                        boundAttribute.meshPartId = vertices.id;

                        Array<ModelNodePart> materialAtts = new Array<ModelNodePart>();
                        // parts is null for the first source part, so the node starts with just
                        // this outline part and gains one more for each further part.
                        if (newBone.parts != null) {
                            materialAtts.addAll(newBone.parts);
                        }

                        materialAtts.add(boundAttribute);
                        newBone.parts = materialAtts.toArray(ModelNodePart.class);
                        // The node is added only once. Later parts reassign parts on that same
                        // object, which is already in builder.nodes.
                        if (materialNameIndex == 0) {
                            builder.nodes.add(newBone);
                        }
                        materialNameIndex++;
                    }

                    // Update progress on the main thread
                    GameHolder.preferences.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            // Posted once per processed node.
                            progress += boundsWeight / vertexCount;
                        }
                    });
                }
                boundsList.add(builder);
            }

            // Set after every model is in boundsList, which render reads once it sees this flag.
            finished = true;
        }
    }

    /**
     * Builds the game's country objects from the answer models and the database, classifying each
     * node by its id.
     */
    public class CountryLoader implements Runnable {
        public boolean finished = false;
        public int total;

        public boolean isFinished() {
            return finished;
        }

        @Override
        public void run() {
            GameScreen runner = state;
            String query;
            Vector3 tempVec = new Vector3();
            // Scale that makes a flag billboard twice the font line height wide. A line height of
            // 40 and a 160-pixel flag region give 0.5.
            float sizeRatio = runner.skin.fonts.bebasCyrillic2Font.getLineHeight() * 2.0f
                / runner.skin.flagsAtlas.findRegion("ukr").getRegionWidth();

            // The collision world holds the pickable countries; the three helper objects are
            // queued in disposables for later release.
            runner.collisionConfig = new btDefaultCollisionConfiguration();
            runner.dispatcher = new btCollisionDispatcher(runner.collisionConfig);
            runner.broadphase = new btDbvtBroadphase();
            runner.collisionWorld =
                new btCollisionWorld(
                    runner.dispatcher, runner.broadphase, runner.collisionConfig);

            runner.disposables.add(runner.broadphase);
            runner.disposables.add(runner.dispatcher);
            runner.disposables.add(runner.collisionConfig);

            // Single quotes in the user name are doubled so the name stays one SQL string literal.
            query =
                "SELECT bc_time, bc_timer, bc_points FROM users_af WHERE name = '"
                    + userName.replace("'", "''")
                    + "'";
            resultSet = runner.database.query(query);
            // With no matching row, the timer and point fields keep their previous values.
            if (resultSet.next()) {
                runner.totalSeconds = resultSet.getInt(0);
                runner.displayedSeconds = runner.totalSeconds;
                runner.cityElapsed = resultSet.getInt(1);
                runner.elapsedSeconds = runner.cityElapsed;
                // Never below five seconds: 50 elapsed gives 10, and 58 gives 5.
                runner.cityTimeLeft =
                    Math.max(5.0f, 60.0f - runner.elapsedSeconds);
                runner.cityTimeShown = runner.cityTimeLeft;
                runner.totalPoints = resultSet.getInt(2);
                runner.roundedPoints = (int)runner.totalPoints;
                runner.displayedPoints = runner.totalPoints;
            }

            total = 0;
            // A progress step is posted for every node, including skipped ones, so this stage adds
            // exactly countriesWeight.
            for (Model final_answer : runner.skin.answerAssets) {
                total += final_answer.nodes.size;
            }

            for (int i = 0; i < runner.skin.answerAssets.size; i++) {
                Model countryGroup = runner.skin.answerAssets.get(i);

                for (int j = 0; j < countryGroup.nodes.size; j++) {
                    Node name_id = countryGroup.nodes.get(j);

                    // Three-letter ids are looked up as countries; rus becomes a plain actor
                    // without a database lookup.
                    if (name_id.id.length() == 3) {
                        if (!name_id.id.equals("rus")) {
                            Material actor;

                            query =
                                "SELECT " + runner.skin.bundle.get("localField")
                                    + ", continent_id, lat_shift, long_shift, dist_to_annotate"
                                    + " FROM countries WHERE _id = '"
                                    + name_id.id
                                    + "';";
                            resultSet = runner.database.query(query);
                            // A code with no row in countries adds nothing.
                            if (resultSet.next()) {
                                String local_name = resultSet.getString(0);
                                String continent_id = resultSet.getString(1);
                                float latitude_shift = resultSet.getFloat(2);
                                float longitude_shift = resultSet.getFloat(3);
                                int dist_to_annotate = resultSet.getInt(4);

                                // Countries on af get a collision shape from the same-named node
                                // of bonusAssets at the same index. They are registered in the
                                // collision world and added as candidates. Other continents get no
                                // shape and are only listed.
                                if (continent_id.equals("af")) {
                                    btCollisionShape flagShape =
                                        Bullet.obtainStaticNodeShape(
                                            runner.skin.bonusAssets
                                                .get(i)
                                                .getNode(name_id.id),
                                            true);

                                    CountryBody countryBody =
                                        new CountryBody(
                                            runner.skin.answerAssets.get(i),
                                            name_id.id,
                                            local_name,
                                            continent_id,
                                            flagShape,
                                            false);

                                    actor = countryBody.materials.get(0);
                                    actor.set(ColorAttribute.createDiffuse(UiConstants.navy));
                                    countryBody.distToAnnotate = dist_to_annotate;

                                    // Vector3.rotate takes degrees; each shift is skipped when it
                                    // is zero.
                                    if (longitude_shift != 0.0f) {
                                        countryBody.direction.rotate(Vector3.Y, longitude_shift);
                                    }
                                    if (latitude_shift != 0.0f) {
                                        // The axis is direction crossed with Y, a horizontal
                                        // vector perpendicular to the direction. For direction
                                        // (1,0,0) it is (0,0,1), so the rotation tilts the
                                        // direction along its meridian.
                                        tempVec.set(countryBody.direction).crs(Vector3.Y).y = 0.0f;
                                        countryBody.direction.rotate(tempVec, latitude_shift);
                                    }

                                    countryBody.billboard =
                                        new Sprite(
                                            runner.skin.flagsAtlas.findRegion(name_id.id));
                                    countryBody.billboard.setOriginCenter();
                                    countryBody.billboard.setScale(sizeRatio);

                                    runner.collisionWorld.addCollisionObject(countryBody.collisionObject);

                                    runner.candidateCountries.add(countryBody);
                                    runner.countries.add(countryBody);
                                } else {
                                    CountryBody countryBody =
                                        new CountryBody(
                                            runner.skin.answerAssets.get(i),
                                            name_id.id,
                                            local_name,
                                            continent_id,
                                            null,
                                            true);

                                    actor = countryBody.materials.get(0);
                                    actor.set(ColorAttribute.createDiffuse(UiConstants.midnight));

                                    runner.countries.add(countryBody);
                                }
                            }
                        } else {
                            CountryActor newActor =
                                new CountryActor(
                                    runner.skin.answerAssets.get(i), name_id.id);

                            Material actor = newActor.materials.get(0);
                            actor.set(ColorAttribute.createDiffuse(UiConstants.midnight));

                            runner.countryActors.add(newActor);
                        }
                    } else if (name_id.id.startsWith("bound")) {
                        CountryActor newActor =
                            new CountryActor(runner.skin.answerAssets.get(i), name_id.id);
                        runner.borderCountries.add(newActor);
                    } else if (!name_id.id.startsWith("_")) {
                        Material actor;
                        CountryActor newActor =
                            new CountryActor(runner.skin.answerAssets.get(i), name_id.id);
                        if (name_id.id.equals("arctic")) {
                            actor = newActor.materials.get(0);
                            actor.set(ColorAttribute.createDiffuse(UiConstants.paleBlue));
                        } else {
                            actor = newActor.materials.get(0);
                            actor.set(ColorAttribute.createDiffuse(UiConstants.cobalt));
                        }

                        runner.countryActors.add(newActor);
                    }

                    // Update progress on the main thread
                    GameHolder.preferences.postRunnable(
                        new Runnable() {
                            @Override
                            public void run() {
                                progress += countriesWeight / total;
                            }
                        });
                }
            }
            finished = true;
        }
    }

    /**
     * Loads the player's af cities from the per-user table, joined with cities and countries, into
     * state.
     */
    public class CityLoader implements Runnable {
        public boolean finished = false;
        public int total;

        public boolean isFinished() {
            return finished;
        }

        @Override
        public void run() {
            // The user name is part of a quoted table identifier
            String quotedName = userName.replace("\"", "\"\"");
            // The count sets total before any row is read, so each row's progress step is
            // citiesWeight / total; 150 cities give 0.0002 each.
            String query =
                "SELECT COUNT (*) FROM \"user_"
                    + quotedName
                    + "_cities\" WHERE continent_id = 'af'";
            resultSet = state.database.query(query);
            if (resultSet.next()) {
                total = resultSet.getInt(0);
                state.totalCities = total;
            }

            // The column order here fixes the indices read below, from 0 for capital through 16
            // for dist_to_annotate.
            query =
                "SELECT "
                    + "\"user_"
                    + quotedName
                    + "_cities\".capital"
                    + ", \"user_"
                    + quotedName
                    + "_cities\".continent_id"
                    + ", cities."
                    + state.skin.bundle.get("localField")
                    + ", cities.latitude"
                    + ", cities.longitude"
                    + ", \"user_"
                    + quotedName
                    + "_cities\".cont_solved"
                    + ", \"user_"
                    + quotedName
                    + "_cities\".country_id"
                    + ", \"user_"
                    + quotedName
                    + "_cities\".cont_fails"
                    + ", cities.population "
                    + ", cities._id "
                    + ", cities.flip "
                    + ", countries.sight_group "
                    + ", countries."
                    + state.skin.bundle.get("localField")
                    + ", cities.title_en"
                    + ", cities.lat_shift"
                    + ", cities.long_shift"
                    + ", countries.dist_to_annotate "
                    + " FROM \"user_"
                    + quotedName
                    + "_cities\""
                    + ", cities"
                    + ", countries "
                    + " WHERE \"user_"
                    + quotedName
                    + "_cities\".continent_id = 'af'"
                    + " AND \"user_"
                    + quotedName
                    + "_cities\"._id = cities._id"
                    + " AND \"user_"
                    + quotedName
                    + "_cities\".country_id = countries._id";

            resultSet = state.database.query(query);

            while (resultSet.next()) {
                boolean capital = resultSet.getInt(0) > 0;
                String continentId = resultSet.getString(1);

                String city_title = resultSet.getString(2);
                if (city_title != null) {
                    // Titles are stored encoded and are decoded only when present.
                    city_title = game.sightRepository.decode(city_title, 4);
                }

                float latitude = resultSet.getFloat(3);
                float longitude = resultSet.getFloat(4);
                boolean solved = resultSet.getInt(5) > 0;
                String country_id = resultSet.getString(6);
                int cont_fails = resultSet.getInt(7);
                boolean had_fail = cont_fails > 0;
                int population = resultSet.getInt(8);
                int city_id = resultSet.getInt(9);
                boolean flip = resultSet.getInt(10) > 0;
                String sight_group = resultSet.getString(11);
                String country_title = resultSet.getString(12);
                String global_city_title = resultSet.getString(13);

                float latitude_shift = resultSet.getFloat(14);
                float longitude_shift = resultSet.getFloat(15);
                int dist_to_annotate = resultSet.getInt(16);

                if (global_city_title != null) {
                    global_city_title = game.sightRepository.decode(global_city_title, 4);
                }

                // This city keeps its capital flag only when RecognitionTags reports hasWshTag for
                // the region.
                if ("Laayoune".equals(global_city_title)
                    && !RecognitionTags.INSTANCE.hasWshTag(region)) {
                    capital = false;
                }

                // The stored position already includes the per-city latitude and longitude shifts.
                CityData city =
                    new CityData(
                        city_id,
                        city_title,
                        global_city_title,
                        capital,
                        country_id,
                        country_title,
                        sight_group,
                        continentId,
                        latitude + latitude_shift,
                        longitude + longitude_shift,
                        solved,
                        population,
                        had_fail,
                        flip,
                        dist_to_annotate);

                // Every row is visible on the map; only unsolved cities join the play queue.
                state.visibleCities.add(city);

                if (!solved) {
                    state.cityList.add(city);
                    state.remainingCount++;
                } else {
                    state.solvedCount++;
                }

                // Adds each row's cont_fails, so this is a total of failures rather than a count
                // of failed cities.
                state.failCount += cont_fails;
                GameHolder.preferences.postRunnable(
                    new Runnable() {
                        @Override
                        public void run() {
                            progress += citiesWeight / total;
                        }
                    });
            }

            // Shuffled once, after all rows are in, so the play order is random.
            state.cityList.shuffle();

            // Fraction solved: 30 solved and 10 remaining give 0.75.
            state.solveRatio =
                state.solvedCount / (float)(state.solvedCount + state.remainingCount);

            // Set last, after the shuffle and ratio, so render hands off only complete city data.
            finished = true;
        }
    }
}
