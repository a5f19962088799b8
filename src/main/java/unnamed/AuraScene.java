/*
 * Runs a loading screen that draws an animated aura while game assets load, then builds the globe
 * world on two background threads before handing control to the main game screen. render() drives
 * a three-stage sequence: poll the asset manager until it is done, then run BoundsTask to add
 * outline line meshes to each region model, then run WorldLoader to read saved progress from the
 * database and build country bodies, actors and Bullet collision objects. The two workers share
 * the outer instance's regions, progress and gameState fields. Each worker sets a finished flag
 * that render() polls on later frames. The shader angle grows with progress, from 0 to about 6.28
 * radians.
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
import com.badlogic.gdx.graphics.g3d.model.data.ModelData;
import com.badlogic.gdx.graphics.g3d.model.data.ModelMeshPart;
import com.badlogic.gdx.graphics.g3d.model.data.ModelNode;
import com.badlogic.gdx.graphics.g3d.model.data.ModelNodePart;

/**
 * A libGDX Screen whose render() is a polled state machine. The loading flag selects the asset
 * stage, boundsTask being finished while worldTask is still null selects the model swap, and
 * worldTask being finished selects the hand-off.
 */
public class AuraScene implements Screen {

    public ScreenManager game;

    public String userName;
    public String languageCode;

    /**
     * Target screen that the workers fill with countries, actors, counters and collision objects.
     * It is shown once WorldLoader has finished.
     */
    public GameScreen3 gameState;
    /**
     * Worker for the second stage; render() only reads it after loading has become false, so it is
     * non-null by then.
     */
    public BoundsTask boundsTask;
    /**
     * Worker for the third stage; null both before it starts and after the hand-off, which is how
     * render() tells the stages apart.
     */
    public WorldLoader worldTask;

    public SpriteBatch spriteBatch;

    /**
     * Start timestamps in milliseconds from TimeUtils.millis(); this class only writes them.
     */
    public long worldStartTime;
    public long physicsStartTime;
    /**
     * Adds deltaTime * 1000 each loading frame, so 0.016 s adds 16 ms.
     */
    public long elapsedMillis;

    public Thread boundsThread;
    public Thread physicsThread;

    public Texture auraTexture;
    public Texture logoTexture;
    public Texture nowarTexture;

    public ShaderProgram auraShader;
    public ShaderProgram ringShader;

    /**
     * Uniform and attribute handles of the aura (sector) shader, filled by initAuraShader() and
     * used by drawAura, updateShaderAngles and drawAuraQuad.
     */
    public int auraRadiusLoc;
    public int halfResolutionLoc;
    public int angleLoc;
    public int positionLoc;

    /**
     * The same handles looked up in the ring (flash) shader; both programs use the same vertex
     * shader.
     */
    public int ringRadiusLoc;
    public int ringHalfResolutionLoc;
    public int ringAngleLoc;
    public int ringPositionLoc;

    /**
     * Four clip-space corners in triangle-strip order, so two triangles cover the whole viewport
     * from -1 to 1 on each axis.
     */
    public float[] quadVertices = {
        -1f, -1f,
        -1f,  1f,
         1f, -1f,
         1f,  1f,
    };

    /**
     * Direct buffer with room for exactly the eight quad floats, passed to glVertexAttribPointer
     * by both draw methods.
     */
    public FloatBuffer quadBuffer = BufferUtils.newFloatBuffer(8);

    public boolean loading = true;

    /**
     * Fraction of the load done, from 0 to 1, driving the shader angle. The three stage shares
     * 0.68 + 0.08 + 0.24 add up to 1.
     */
    public float progress = 0f;
    public float progressScale = 0.68f;
    public float boundsStep = 0.08f;
    public float worldStep = 0.24f;

    /**
     * Cursor shared by the user query and the per-country queries in WorldLoader; each new query
     * replaces it.
     */
    public QueryResult queryResult;

    /**
     * Region model data filled by BoundsTask and turned into Model objects by render() once that
     * task has finished.
     */
    public Array<ModelData> regions = new Array<ModelData>();

    /**
     * Seconds spent in the last stage; the hand-off waits until it reaches 0.2.
     */
    public float stateTimer = 0f;

    /**
     * Read once when the instance is created, so later size changes do not affect the particle
     * scale or the banner layout.
     */
    public int screenWidth = GameHolder.settings.getWidth();
    public int screenHeight = GameHolder.settings.getHeight();

    /**
     * Sets up the target game screen and its picker and asset holder. No GL resources are created
     * here; show() makes textures and shaders.
     */
    public AuraScene(ScreenManager game, String userName, String languageCode) {
        this.game = game;

        this.userName = userName;
        this.languageCode = languageCode;

        gameState = new GameScreen3(game, userName);
        // Bullet has to be initialised before WorldLoader creates collision configurations,
        // dispatchers and shapes.
        Bullet.init();

        gameState.collisionPicker = new RayPicker();
        gameState.assets = new GameScreen4(languageCode);

        // put() leaves the position at 8. Rewinding sets it back to 0 so GL reads the quad from
        // its first float.
        quadBuffer.put(quadVertices);
        ((Buffer) quadBuffer).rewind();
    }

    /**
     * Sends the same radius and half-resolution to both programs. Each program must be bound with
     * begin() while its uniforms are set. show() calls this once; only the angle changes per
     * frame.
     */
    public void drawAura(float radius) {
        Vector2 resolution = new Vector2(gameState.width * 0.5f, gameState.height * 0.5f);

        auraShader.begin();
        auraShader.setUniformf(auraRadiusLoc, radius);
        auraShader.setUniformf(halfResolutionLoc, resolution);
        auraShader.end();

        ringShader.begin();
        ringShader.setUniformf(ringRadiusLoc, radius);
        ringShader.setUniformf(ringHalfResolutionLoc, resolution);
        ringShader.end();
    }

    @Override
    public void resize(int width, int height) {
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
    public void show() {
        // Room for two sprites, the most drawn between one begin and end in render().
        spriteBatch = new SpriteBatch(2);

        auraTexture = new Texture(gameState.assets.atlasLoader.resolve("images/aura.png"));
        logoTexture = new Texture(gameState.assets.atlasLoader.resolve("images/logo.png"));
        nowarTexture = new Texture(GameHolder.sprites.internal("images/nowar.png"));
        nowarTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        auraTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        logoTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // Adds a model instance built from the asset holder to the game screen's cities list
        // before assets are queued.
        addAuraActor();

        initAuraShader();
        initRingShader();

        // Radius is a quarter of the game width, e.g. 270 for a width of 1080; the half-resolution
        // becomes 540 by half the height.
        drawAura(gameState.width * 0.25f);

        // Queues the assets that render() then polls through assetManager.update().
        gameState.assets.queueAssets();

        GameHolder.gl.glViewport(0, 0, GameHolder.settings.getWidth(), GameHolder.settings.getHeight());

        GameHolder.gl.glEnable(GL20.GL_VERTEX_PROGRAM_POINT_SIZE);

        GameHolder.gl.glClearColor(0.0f, 0.016f, 0.078f, 1.0f);

        // Keeps frames coming so render() can poll the workers even without input.
        GameHolder.settings.setContinuousRendering(true);
    }

    /**
     * Wraps the asset holder's backgroundMusic model in an instance and adds it to the cities
     * collection.
     */
    public void addAuraActor() {
        ModelInstance auraActor = new ModelInstance(gameState.assets.backgroundMusic);
        gameState.cities.add(auraActor);
    }

    public void disposeTextures() {
        auraTexture.dispose();
        logoTexture.dispose();
        nowarTexture.dispose();
    }

    /**
     * Releases only the GL objects made in show(); the game screen and the Bullet objects it holds
     * are not released here.
     */
    @Override
    public void dispose() {
        disposeTextures();
        spriteBatch.dispose();
        auraShader.dispose();
        ringShader.dispose();
    }

    /**
     * Every frame redraws the splash. The stage branches above the drawing only advance state, and
     * the final hand-off returns early before drawing.
     */
    @Override
    public void render(float deltaTime) {
        if (loading) {
            elapsedMillis += deltaTime * 1000;

            // Asset progress fills the first 68% of the bar; half of the assets loaded gives 0.34.
            progress = (float) gameState.assets.assetManager.getProgress() * progressScale;

            // update() returns true once all queued assets are loaded; the block below then runs
            // once, because loading turns false at its end.
            if (gameState.assets.assetManager.update()) {
                gameState.assets.onPause();
                gameState.assets.applyLinearFilters();

                gameState.assets.collectAssets();
				gameState.assets.assignFonts();
				gameState.assets.createSkinDescriptor();

                gameState.assets.assetManager.finishLoading();

                gameState.assets.loadSkin();
                gameState.assets.loadAnswersButtons();
                gameState.assets.initSounds();
                gameState.assets.initWinSound();
                gameState.assets.loadBundle();

                // Integer division: a width of 1080 gives 2, 720 gives 1 and anything under 400
                // gives 0.
                gameState.assets.scaleParticles(screenWidth / 400);

                gameState.assets.starEmitter2.setPosition(screenWidth * 0.5f, screenHeight * 0.5f);
                gameState.assets.starEmitter3.setPosition(screenWidth * 0.5f, screenHeight * 0.5f);
                gameState.assets.starEmitter6.setPosition(screenWidth * 0.5f, screenHeight * 0.5f);

                // BoundsTask reads primaryGroups, so it is started only after every asset step
                // above has finished.
                boundsTask = new BoundsTask();
                boundsThread = new Thread(boundsTask);
                boundsThread.start();

                physicsStartTime = TimeUtils.millis();
                loading = false;
            }
        } else if (boundsTask.isFinished() && worldTask == null) {
            // The original region models are unloaded and replaced by models built from the
            // outline-augmented data in regions. WorldLoader therefore sees the new "bound_" nodes
            // in these models.
            gameState.assets.unloadPrimaryAssets();
            gameState.assets.primaryGroups.clear();

            // Visibility of regions is covered by the volatile finished flag: BoundsTask fills
            // regions before it sets the flag, and render() reads the flag before it reads
            // regions.
            for (ModelData region : regions) {
                gameState.assets.primaryGroups.add(new Model(region));
            }

            // Started on its own thread; render() keeps drawing the splash and checks isFinished()
            // on later frames.
            worldTask = new WorldLoader();
            physicsThread = new Thread(worldTask);
            physicsThread.start();

            worldStartTime = TimeUtils.millis();
        } else if (worldTask != null && worldTask.isFinished()) {
            // Holds the finished state for about 0.2 s of frame time before switching, e.g. about
            // 12 frames at 60 fps.
            if (stateTimer < 0.2f) {
                stateTimer += deltaTime;
            } else {
                // Clears colour and depth, and also coverage when the buffer format uses coverage
                // sampling, so the next screen starts from a blank frame.
                Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT | ((!Gdx.graphics.getBufferFormat().coverageSampling) ? 0 : GL20.GL_COVERAGE_BUFFER_BIT_NV));

                // Clearing both task references before setScreen leaves no path back into the
                // finished stages.
                worldTask = null;
                boundsTask = null;
                game.setScreen(gameState);

                return;
            }
        }

        // The same coverage-aware clear runs every loading frame, before the layered draw.
        GameHolder.gl.glClear(
            GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT | (Gdx.graphics.getBufferFormat().coverageSampling ? GL20.GL_COVERAGE_BUFFER_BIT_NV : 0)
        );

        spriteBatch.begin();

        // Square background as wide as the screen and centred vertically: width 1080 and height
        // 1920 give y = 420, covering 420 to 1500.
        spriteBatch.draw(
            auraTexture,
            0f,
            gameState.height * 0.5f - gameState.width * 0.5f,
            gameState.width,
            gameState.width
        );

        spriteBatch.end();

        // Sets both angles from the current progress before either shader draws this frame.
        updateShaderAngles();

        GameHolder.gl.glEnable(GL20.GL_BLEND);

        // Full-screen sector quad drawn over the aura texture with blending on, so the shader
        // output is blended with the pixels below.
        drawAuraQuad();

        spriteBatch.begin();

        // Logo uses the same centred square as the aura, so the two line up.
        spriteBatch.draw(
            logoTexture,
            0f,
            gameState.height * 0.5f - gameState.width * 0.5f,
            gameState.width,
            gameState.width
        );

        // Banner half the screen wide and a tenth as tall, centred horizontally: for width 1080 it
        // spans x 270 to 810 at y 108.
        spriteBatch.draw(
            nowarTexture,
            screenWidth * 0.25f,
            screenWidth * 0.1f,
            screenWidth * 0.5f,
            screenWidth * 0.1f
        );

        spriteBatch.end();

        GameHolder.gl.glEnable(GL20.GL_BLEND);

        // The ring is drawn last, on top of the logo and banner.
        drawRing();
    }

    /**
     * Binds the ring program, points its a_position at the shared quad buffer and draws the four
     * strip vertices; the uniforms set earlier stay with the program.
     */
    public void drawRing() {
        ringShader.begin();

        GameHolder.gl.glEnableVertexAttribArray(ringPositionLoc);
        // Two floats per vertex, tightly packed (stride 0), read straight from the client-side
        // buffer.
        GameHolder.gl.glVertexAttribPointer(ringPositionLoc, 2, GL20.GL_FLOAT, false, 0, quadBuffer);

        GameHolder.gl.glDrawArrays(GL20.GL_TRIANGLE_STRIP, 0, 4);

        ringShader.end();
    }

    /**
     * Same full-screen draw as drawRing(), but with the sector program and its own attribute
     * location.
     */
    public void drawAuraQuad() {
        auraShader.begin();

        GameHolder.gl.glEnableVertexAttribArray(positionLoc);
        GameHolder.gl.glVertexAttribPointer(positionLoc, 2, GL20.GL_FLOAT, false, 0, quadBuffer);

        GameHolder.gl.glDrawArrays(GL20.GL_TRIANGLE_STRIP, 0, 4);

        auraShader.end();
    }

    /**
     * Compiles the flash fragment shader with the shared vertex shader and caches its uniform and
     * attribute handles. It must run before drawAura() or drawRing() use those handles.
     */
    public void initRingShader() {
        ringShader = new ShaderProgram(
            UiConstants.vertexSphereShaderE,
            UiConstants.fragmentFlashShader
        );

        ringShader.bind();

        ringRadiusLoc = ringShader.getUniformLocation("u_auraRadius");
        ringHalfResolutionLoc = ringShader.getUniformLocation("u_halfResolution");
        ringAngleLoc = ringShader.getUniformLocation("u_angle");
        ringPositionLoc = ringShader.getAttributeLocation("a_position");
    }

    /**
     * Same setup as initRingShader() but with the sector fragment shader; the handles are stored
     * separately because each program has its own locations.
     */
    public void initAuraShader() {
        auraShader = new ShaderProgram(
            UiConstants.vertexSphereShaderE,
            UiConstants.fragmentSectorShader
        );

        auraShader.bind();

        auraRadiusLoc = auraShader.getUniformLocation("u_auraRadius");
        halfResolutionLoc = auraShader.getUniformLocation("u_halfResolution");
        angleLoc = auraShader.getUniformLocation("u_angle");
        positionLoc = auraShader.getAttributeLocation("a_position");
    }

    public void updateShaderAngles() {
        auraShader.begin();
        // 6.28 is close to a full turn in radians, so progress 0.5 gives an angle of 3.14 and a
        // finished load gives 6.28.
        auraShader.setUniformf(angleLoc, progress * 6.28f);
        auraShader.end();

        ringShader.begin();
        ringShader.setUniformf(ringAngleLoc, progress * 6.28f);
        ringShader.end();
    }

    /**
     * Runs on its own thread. For each region model it adds, next to each qualifying node, a copy
     * node whose parts draw the outline of the node's mesh as a line list. The results are stored
     * in regions.
     */
    public class BoundsTask implements Runnable {
        /**
         * Volatile so the render thread sees the final write, and with it every earlier write to
         * regions.
         */
        public volatile boolean finished = false;

        /**
         * Scratch lists reused for each mesh part and cleared before each use.
         */
        public ObjectList<Triangle> triangles = new ObjectList<Triangle>(1000);
        public ObjectList<Short> boundaryVertices = new ObjectList<Short>();

        /**
         * Node count over all primary groups, used as the divisor for the per-node progress step.
         */
        public int totalCount;

        // An edge is on the outline when no other triangle contains both of its vertices.
        public boolean isEdgeExposed(short v1, short v2, Triangle currentTri, ObjectList<Triangle> triangles) {
            // Checks the edge against every other triangle, so one full pass over n triangles
            // costs about n squared checks.
            int size = triangles.size;

            for (int j = 0; j < size; j++) {
                Triangle otherTri = triangles.get(j);
                // Skips by identity, so a separate triangle with the same indices still counts as
                // sharing the edge.
                if (otherTri == currentTri) continue;

                boolean sharesEdge =
                    (v1 == otherTri.index0 || v1 == otherTri.index1 || v1 == otherTri.index2) &&
                    (v2 == otherTri.index0 || v2 == otherTri.index1 || v2 == otherTri.index2);

                if (sharesEdge) return false;
            }

            return true;
        }

        public boolean isFinished() {
            return finished;
        }

        @Override
        public void run() {
            totalCount = 0;

            for (Model group : gameState.assets.primaryGroups) {
                totalCount += group.nodes.size;
            }

            // GlobeModelBuilder.build turns each loaded Model back into editable ModelData whose
            // nodes and meshes can be extended.
            for (Model group : gameState.assets.primaryGroups) {
                GlobeModelBuilder build = new GlobeModelBuilder();
                build.build(group);

                ModelMesh meshPart = null;
                ModelMeshPart P = null;

                // Nodes whose ids start with "bound", "_" or "arc" get no outline; this also skips
                // any outline nodes from an earlier pass.
                for (ModelNode existingBone : build.nodes) {
                    if (existingBone.id.startsWith("bound")) continue;
                    if (existingBone.id.startsWith("_")) continue;

                    if (existingBone.id.startsWith("arc")) continue;

                    ModelNode bone = new ModelNode();

                    // The "bound_" prefix is what WorldLoader later uses to sort these nodes into
                    // boundMarkers.
                    bone.id = "bound_" + existingBone.id;
                    bone.rotation = new Quaternion(existingBone.rotation);
                    bone.meshId = existingBone.meshId;

                    for (int i = 0; i < existingBone.parts.length; i++) {
                        ModelNodePart attribute = existingBone.parts[i];

                        // Finds the mesh named by the node, then the part named by this node part.
                        // The outline indices refer to that mesh's vertices, so no new vertex data
                        // is needed.
                        for (ModelMesh part : build.meshes) {
                            if (part.id.equals(existingBone.meshId)) {
                                meshPart = part;
                                break;
                            }
                        }

                        for (ModelMeshPart part : meshPart.parts) {
                            if (part.id.equals(attribute.meshPartId)) {
                                P = part;
                            }
                        }

                        // Cleared for each node part, so each outline holds only that part's
                        // edges.
                        boundaryVertices.clear();
                        triangles.clear();

                        // Reads the part's indices three at a time as triangles; the index count
                        // is expected to be a multiple of three.
                        for (int j = 0; j < P.indices.length; j += 3) {
                            short index0 = P.indices[j];
                            short index1 = P.indices[j + 1];
                            short index2 = P.indices[j + 2];

                            Triangle tri = new Triangle(index0, index1, index2);

                            triangles.add(tri);
                        }

                        // An outline edge is kept as a pair of indices. Example: triangles (0,1,2)
                        // and (2,1,3) share edge 1-2, so only 0-1, 2-0, 1-3 and 3-2 remain, which
                        // is 8 indices.
                        for (Triangle currentTri : triangles) {
                            if (isEdgeExposed(currentTri.index0, currentTri.index1, currentTri, triangles)) {
                                boundaryVertices.add(currentTri.index0);
                                boundaryVertices.add(currentTri.index1);
                            }

                            if (isEdgeExposed(currentTri.index1, currentTri.index2, currentTri, triangles)) {
                                boundaryVertices.add(currentTri.index1);
                                boundaryVertices.add(currentTri.index2);
                            }

                            if (isEdgeExposed(currentTri.index2, currentTri.index0, currentTri, triangles)) {
                                boundaryVertices.add(currentTri.index2);
                                boundaryVertices.add(currentTri.index0);
                            }
                        }

                        // New mesh part holding only the outline pairs, one entry per kept edge
                        // end.
                        ModelMeshPart SP = new ModelMeshPart();
                        SP.id = P + "_bound";
                        SP.indices = new short[boundaryVertices.size];

                        for (int k = 0; k < boundaryVertices.size; k++) {
                            SP.indices[k] = boundaryVertices.get(k);
                        }

                        // Primitive type 1 is GL_LINES in the GL numbering, so each index pair is
                        // drawn as one segment.
                        SP.primitiveType = 1;

                        // The parts array is rebuilt with the outline part added, so the mesh
                        // keeps its original parts too.
                        Array<ModelMeshPart> parts = new Array<ModelMeshPart>(meshPart.parts);
                        parts.add(SP);

                        meshPart.parts = parts.toArray(ModelMeshPart.class);

                        // Node part binding the outline mesh part to the "bound" material; one is
                        // added for each part of the source node.
                        ModelNodePart at = new ModelNodePart();
                        at.materialId = "bound";
                        at.meshPartId = SP.id;

                        Array<ModelNodePart> attrs = new Array<ModelNodePart>();

                        if (bone.parts != null) attrs.addAll(bone.parts);
                        attrs.add(at);

                        bone.parts = attrs.toArray(ModelNodePart.class);
                    }

                    // The copy node is added only when at least one outline part was made for it.
                    if (bone.parts != null) build.nodes.add(bone);

                    // Progress goes up by boundsStep / totalCount per processed node, e.g. 0.08 /
                    // 200 = 0.0004. The increment is posted as a runnable rather than written from
                    // this worker thread.
                    GameHolder.preferences.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            getScene().progress += getScene().boundsStep / totalCount;
                        }
                    });
                }

                // The augmented data is kept for render(), which builds the replacement models
                // from it.
                regions.add(build);
            }

            finished = true;
        }

        /**
         * Gives the posted runnables the outer scene, whose progress they update.
         */
        final AuraScene getScene() {
            return AuraScene.this;
        }
    }

    /**
     * Runs on its own thread after the model swap. It creates the Bullet collision world, loads
     * the user's totals and each country's row, and builds country bodies and actors. Finally it
     * derives each continent's progress.
     */
    public class WorldLoader implements Runnable {
        public boolean finished = false;

        public int totalCount;

        public boolean isFinished() {
            return finished;
        }

        @Override
        public void run() {
            // Scratch vector reused as the axis for the latitude tilt.
            Vector3 v3 = new Vector3();

            // Scale that makes a flag sprite two font lines tall. A line height of 24 and a region
            // height of 16 give 3; the "ukr" region only supplies the reference height.
            float flagPinScale = 2f * gameState.assets.fonts.regularFont.getLineHeight() / gameState.assets.tinyFlagsAtlas.findRegion("ukr").getRegionHeight();

            // Configuration, dispatcher and broadphase are built before the collision world, which
            // needs all three.
            gameState.collisionConfig = new btDefaultCollisionConfiguration();
            gameState.dispatcher = new btCollisionDispatcher(gameState.collisionConfig);

            gameState.broadphase = new btDbvtBroadphase();
            gameState.collisionWorld = new btCollisionWorld(gameState.dispatcher, gameState.broadphase, gameState.collisionConfig);

            // Registered with the game screen so it can release these native Bullet objects later.
            gameState.disposables.add(gameState.broadphase);
            gameState.disposables.add(gameState.dispatcher);
            gameState.disposables.add(gameState.collisionConfig);

            // Single quotes in the name are doubled inside the SQL literal, so O'Neil becomes
            // O''Neil.
            queryResult = gameState.database.query("SELECT flag_time, flag_timer, flag_points FROM users WHERE name = '" + userName.replace("'", "''") + "'");
            boolean rs = queryResult.next();

            // With no row for the user, the time and point fields keep their current values.
            if (rs) {
                gameState.totalTime = queryResult.getInt(0);
                gameState.displayedTime = gameState.totalTime;
                gameState.elapsedTime = queryResult.getInt(1);

                gameState.points = queryResult.getInt(2);
                gameState.targetScore = (int) gameState.points;
                gameState.displayedPoints = gameState.points;
            }

            // Recounted over the models that render() rebuilt from regions, which include the
            // "bound_" nodes.
            totalCount = 0;

            for (Model group : gameState.assets.primaryGroups) {
                totalCount += group.nodes.size;
            }

            // the user name is part of a quoted table name
            String quotedUserName = userName.replace("\"", "\"\"");

            // The index i is shared by primaryGroups and secondaryGroups, so secondary group i
            // must hold the same countries as primary group i.
            for (int i = 0; i < gameState.assets.primaryGroups.size; ++i) {
                Model assetGroup = gameState.assets.primaryGroups.get(i);

                for (int j = 0; j < assetGroup.nodes.size; ++j) {
                    Node cityItem = assetGroup.nodes.get(j);

                    // Node ids act as country codes; three-letter ids are countries, and other ids
                    // decide which actor list a node goes to.
                    String code = cityItem.id;

                    CountryBody collisionBody = null;
                    CountryActor countryActor = null;

                    // The three-letter id "rus" skips the database and becomes a plain actor in
                    // bounds, tinted midnight.
                    if (code.length() == 3) {
                        if (!code.equals("rus")) {
                            // the query runs once, and a country with no row is skipped
                            do {
                                queryResult = gameState.database.query("SELECT \"user_" + quotedUserName + "\".flag_solved, \"user_"
                                        + quotedUserName + "\".flag_fails, countries."
                                        + gameState.assets.bundle.get("localField")
                                        + ", countries.continent_id, countries.lat_shift, countries.long_shift, countries.name_as_fake, countries.dist_to_annotate FROM \"user_"
                                        + quotedUserName + "\", countries WHERE \"user_" + quotedUserName + "\"._id = '"
                                        + code + "' AND countries._id = '" + code + "' ");
                            } while (false);

                            // Columns 0 to 7 follow the order in the select list above: solved,
                            // fails, localised name, continent, the two shifts, name_as_fake and
                            // dist_to_annotate.
                            if (queryResult.next()) {
                            boolean flag_solved = queryResult.getInt(0) > 0;
                            int fails = queryResult.getInt(1);

                            // The localised name column is passed through sightRepository.decode
                            // with argument 2 before use.
                            String name = game.sightRepository.decode(queryResult.getString(2), 2);
                            String skinName = queryResult.getString(3);

                            float lat_shift = queryResult.getFloat(4);
                            float long_shift = queryResult.getFloat(5);

                            boolean name_as_fake = queryResult.getInt(6) > 0;
                            int distToAnnotate = queryResult.getInt(7);

                            boolean flag_fails = fails > 0;

                            btCollisionShape collisionShape;
                            boolean answered;

                            // Only unsolved countries get a static Bullet shape taken from the
                            // matching node in the secondary group, so only they can be hit by
                            // picking.
                            if (!flag_solved) {
                                collisionShape = Bullet.obtainStaticNodeShape(gameState.assets.secondaryGroups.get(i).getNode(code), true);

                                // The continent id selects the counters; values other than these
                                // six codes change no counter.
                                switch (skinName) {
                                    case "as":
                                        gameState.asMissing++;

                                        if (flag_fails) gameState.failsAS += fails;
                                        break;
                                    case "na":
                                        gameState.naMissing++;

                                        if (flag_fails) gameState.failsNA += fails;
                                        break;
                                    case "au":
                                        gameState.auMissing++;

                                        if (flag_fails) gameState.failsAU += fails;
                                        break;
                                    case "eu":
                                        gameState.euMissing++;

                                        if (flag_fails) gameState.failsEU += fails;
                                        break;
                                    case "af":
                                        gameState.afMissing++;

                                        if (flag_fails) gameState.failsAF += fails;
                                        break;
                                    case "sa":
                                        gameState.saMissing++;

                                        if (flag_fails) gameState.failsSA += fails;
                                        break;
                                }

                                answered = false;
                            } else {
                                // Solved countries raise the global count and their continent's
                                // count; fails are added to the continent total on both branches.
                                gameState.countryCount++;

                                switch (skinName) {
                                    case "as":
                                        gameState.asCount++;

                                        if (flag_fails) gameState.failsAS += fails;
                                        break;
                                    case "na":
                                        gameState.naCount++;

                                        if (flag_fails) gameState.failsNA += fails;
                                        break;
                                    case "au":
                                        gameState.auCount++;

                                        if (flag_fails) gameState.failsAU += fails;
                                        break;
                                    case "eu":
                                        gameState.euCount++;

                                        if (flag_fails) gameState.failsEU += fails;
                                        break;
                                    case "af":
                                        gameState.afCount++;

                                        if (flag_fails) gameState.failsAF += fails;
                                        break;
                                    case "sa":
                                        gameState.saCount++;

                                        if (flag_fails) gameState.failsSA += fails;
                                        break;
                                }

                                answered = true;
                                collisionShape = null;
                            }

                            // Every country with a row gets a body; a solved one is passed a null
                            // shape and flagged as answered.
                            collisionBody = new CountryBody(
                                gameState.assets.primaryGroups.get(i),
                                code,
                                name,
                                skinName,
                                collisionShape,
                                answered
                            );

                            collisionBody.hasFails = flag_fails;
                            // A zero name_as_fake makes the country not selectable.
                            if (!name_as_fake) collisionBody.selectable = false;
                            collisionBody.distToAnnotate = distToAnnotate;

                            // Solved countries are also kept in answeredCountries.
                            if (answered) gameState.answeredCountries.add(collisionBody);

                            // Vector3.rotate takes degrees, so a long_shift of 10 turns the
                            // direction 10 degrees about the vertical axis.
                            if (long_shift != 0f) collisionBody.direction.rotate(Vector3.Y, long_shift);

                            // Tilts the direction about a horizontal axis perpendicular to it,
                            // found as direction × Y with y set to 0, so the shift moves it toward
                            // or away from the pole.
                            if (lat_shift != 0f) {
                                v3.set(collisionBody.direction).crs(Vector3.Y).y = 0f;

                                collisionBody.direction.rotate(v3, lat_shift);
                            }

                            // Flag sprite scaled about its centre, so the scale grows it evenly
                            // around its anchor.
                            collisionBody.billboard = new Sprite(gameState.assets.tinyFlagsAtlas.findRegion(code));
                            collisionBody.billboard.setOriginCenter();
                            collisionBody.billboard.setScale(flagPinScale);

                            // Only bodies with a collision object are added to the world, which
                            // leaves solved countries out.
                            if (collisionBody.collisionObject != null) gameState.collisionWorld.addCollisionObject(collisionBody.collisionObject);

                            gameState.countries.add(collisionBody);
                            }
                        } else {
                            // Actor for the "rus" node, drawn as part of bounds with the midnight
                            // diffuse colour.
                            countryActor = new CountryActor(gameState.assets.primaryGroups.get(i), code);
                            countryActor.materials.get(0).set(ColorAttribute.createDiffuse(UiConstants.midnight));

                            gameState.bounds.add(countryActor);
                        }
                    } else if (code.startsWith("bound")) {
                        // Outline nodes created by BoundsTask become marker actors, kept apart
                        // from the fill actors in bounds.
                        countryActor = new CountryActor(gameState.assets.primaryGroups.get(i), code);
                        gameState.boundMarkers.add(countryActor);
                    } else if (!code.startsWith("_")) {
                        countryActor = new CountryActor(gameState.assets.primaryGroups.get(i), code);

                        if (code.equals("arctic")) {
                            countryActor.materials.get(0).set(ColorAttribute.createDiffuse(UiConstants.paleBlue));
                        } else {
                            countryActor.materials.get(0).set(ColorAttribute.createDiffuse(UiConstants.cobalt));
                        }

                        gameState.bounds.add(countryActor);
                    }

                    // Progress goes up by worldStep / totalCount for every node, whatever its
                    // type, so the stage adds up to 0.24 in total.
                    GameHolder.preferences.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            getScene().progress += getScene().worldStep / totalCount;
                        }
                    });
                }
            }

            // Continent progress is solved / (solved + missing). 30 solved and 10 missing gives
            // 0.75, while 0 solved gives 0 and so never divides by zero.
            if (gameState.afCount == 0) {
                gameState.afProgress = 0f;
            } else {
                gameState.afProgress = gameState.afCount / (float) (gameState.afCount + gameState.afMissing);

                // A continent counts as perfect only when nothing is missing and no fails were
                // recorded for it.
                if (gameState.afMissing == 0 && gameState.failsAF == 0) {
                    gameState.afPerfect = true;
                }
            }

            if (gameState.asCount == 0) {
                gameState.asProgress = 0f;
            } else {
                gameState.asProgress = gameState.asCount / (float) (gameState.asCount + gameState.asMissing);

                if (gameState.asMissing == 0 && gameState.failsAS == 0) {
                    gameState.asPerfect = true;
                }
            }

            if (gameState.auCount == 0) {
                gameState.auProgress = 0f;
            } else {
                gameState.auProgress = gameState.auCount / (float) (gameState.auCount + gameState.auMissing);

                if (gameState.auMissing == 0 && gameState.failsAU == 0) {
                    gameState.auPerfect = true;
                }
            }

            if (gameState.euCount == 0) {
                gameState.euProgress = 0f;
            } else {
                gameState.euProgress = gameState.euCount / (float) (gameState.euCount + gameState.euMissing);

                if (gameState.euMissing == 0 && gameState.failsEU == 0) {
                    gameState.euPerfect = true;
                }
            }

            if (gameState.naCount == 0) {
                gameState.naProgress = 0f;
            } else {
                gameState.naProgress = gameState.naCount / (float) (gameState.naCount + gameState.naMissing);

                if (gameState.naMissing == 0 && gameState.failsNA == 0) {
                    gameState.naPerfect = true;
                }
            }

            if (gameState.saCount == 0) {
                gameState.saProgress = 0f;
            } else {
                gameState.saProgress = gameState.saCount / (float) (gameState.saCount + gameState.saMissing);

                if (gameState.saMissing == 0 && gameState.failsSA == 0) {
                    gameState.saPerfect = true;
                }
            }

            // The total is taken before the shuffle, which only reorders countries.
            gameState.countryTotal = gameState.countries.size;
            gameState.countries.shuffle();

            // Written last, so render() does not hand over until every field above is set.
            finished = true;
        }

        final AuraScene getScene() {
            return AuraScene.this;
        }
    }

    /**
     * Three mesh indices of one triangle, compared only by value in isEdgeExposed().
     */
    public class Triangle {
        public short index0, index1, index2;

        public Triangle(short index0, short index1, short index2) {
            this.index0 = index0;
            this.index1 = index1;
            this.index2 = index2;
        }
    }
}
