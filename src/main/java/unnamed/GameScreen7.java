/*
 * Runs a loading screen that draws an aura, a logo and a banner, plus two full-screen shader
 * quads, while a staged pipeline fills a GameScreen8 and then hands control to it. render first
 * polls the asset manager. On later frames it starts three background Runnables in turn:
 * BoundsBuilder adds outline mesh parts to each model, CountryLoader builds country actors,
 * collision bodies and the user's score, and CityLoader reads the user's city rows and tallies
 * per-continent results. Each stage starts only after the previous one reports done, and all of
 * them write into the shared gameState and add to progress, which turns the shaders' angle.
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
import com.badlogic.gdx.scenes.scene2d.Actor;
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
 * Owns the splash resources, which are created in show and freed in dispose; gameState is built in
 * the constructor and is the screen shown once loading ends.
 */
public class GameScreen7 implements Screen {
    public ScreenManager game;
    /**
     * Target of every loading stage: the loaders fill its collections and counters from their own
     * threads, and render passes it to setScreen once all stages are done.
     */
    public GameScreen8 gameState;

    public SpriteBatch spriteBatch;
    public Texture auraTexture;
    public Texture logoTexture;
    public Texture nowarTexture;


    /**
     * Corners of clip space in triangle-strip order: (-1,-1), (-1,1), (1,-1), (1,1). Drawn as a
     * strip of four, they form two triangles that cover the whole viewport.
     */
    public float[] quadVertices = {
            -1f, -1f,
            -1f,  1f,
            1f, -1f,
            1f,  1f
    };
    /**
     * Holds quadVertices as two floats per vertex with no stride, and both shader draws read from
     * it; it is filled and rewound in the constructor.
     */
    public FloatBuffer vertexBuffer = BufferUtils.newFloatBuffer(quadVertices.length);
    public ShaderProgram auraShader;
    public ShaderProgram outlineShader;


    /**
     * Handles cached by loadAuraShader and loadOutlineShader. They stay 0 until those run, so the
     * shaders must be loaded before renderAuraLayers, updateShaderAngles or either draw method is
     * called.
     */
    public int auraRadiusLocation;
    public int halfResolutionLocation;
    public int angleLocation;
    public int positionLocation;
    public int outlineAuraRadiusLocation;
    public int outlineHalfResolutionLocation;
    public int outlineAngleLocation;
    public int outlinePositionLocation;

    public String userName;
    public String language;


    /**
     * Milliseconds spent only in the asset-loading phase, summed from frame deltas; it stops
     * growing once initPending turns false.
     */
    public long elapsedMillis;
    /**
     * True until the asset manager reports its queue finished; while it is true, render does
     * nothing but poll assets and draw.
     */
    public boolean initPending = true;

    /**
     * Each stage keeps its Runnable, the Thread running it and its start time; render tests the
     * Runnables against null and isDone to choose which stage comes next.
     */
    public BoundsBuilder boundsBuilder;
    public Thread boundsThread;
    public long boundsStartTime;
    public CountryLoader countryLoader;
    public Thread countryThread;
    public long countryStartTime;
    public CityLoader cityLoader;
    public Thread cityThread;
    public long cityStartTime;

    // share of the loading progress each stage contributes
    public float progress = 0f;
    /**
     * The four weights sum to 1.0 (0.68 + 0.08 + 0.21 + 0.03), so progress reaches about 1 when
     * every stage has posted all its increments.
     */
    public float resourceWeight = 0.68f;
    public float boundsWeight = 0.08f;
    public float countryWeight = 0.21f;
    public float cityWeight   = 0.03f;

    /**
     * Read from GameHolder.settings when the screen is created. render uses these for particles
     * and the banner, while the aura and logo use gameState's own width and height.
     */
    public int screenWidth = GameHolder.settings.getWidth();
    public int screenHeight = GameHolder.settings.getHeight();

    /**
     * Shared by CountryLoader and CityLoader; CityLoader starts only after CountryLoader is done,
     * so the two never use it at the same time.
     */
    public QueryResult queryResult;
    /**
     * Filled by BoundsBuilder with one model per entry of answerAssets; render later wraps each
     * entry in a CountryGroup to replace answerAssets.
     */
    public Array<ModelData> boundedCountries = new Array<>();

    public GameScreen7(ScreenManager game, String userName, String language) {
        this.game = game;
        this.userName = userName;
        this.language = language;
        gameState = new GameScreen8(game , userName);

        // Loads Bullet's native library, which must happen before CountryLoader creates any
        // collision objects or shapes.
        Bullet.init();
        gameState.picker = new RayPicker();
        gameState.app = new GameAssets4(language);
        // put leaves the buffer position at 8, past the data. The rewind back to 0 is needed
        // because glVertexAttribPointer reads from the buffer's current position.
        vertexBuffer.put(quadVertices);
        ((Buffer) vertexBuffer).rewind();
    }

    /**
     * Draws nothing; it only stores the radius and half the screen size in both programs, where
     * the values persist across frames. For a 1080-wide screen, show passes 270, and the
     * resolution x becomes 540.
     */
    public void renderAuraLayers(float radius) {
        Vector2 resolution = new Vector2(gameState.screenWidth * 0.5f, gameState.screenHeight * 0.5f);

        // setUniformf applies to the program that is bound, so each program is bound around its
        // own uniform writes.
        auraShader.begin();
        auraShader.setUniformf(auraRadiusLocation, radius);
        auraShader.setUniformf(halfResolutionLocation, resolution);
        auraShader.end();

        outlineShader.begin();
        outlineShader.setUniformf(outlineAuraRadiusLocation, radius);
        outlineShader.setUniformf(outlineHalfResolutionLocation, resolution);
        outlineShader.end();
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    /**
     * Empty, so a resize does not update the viewport, the radius or any sprite positions; those
     * come from sizes read at creation.
     */
    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void hide() {
    }

    @Override
    public void show() {

        // A capacity of 2 matches the most sprites drawn between a single begin and end in render
        // (the logo and the banner).
        spriteBatch = new SpriteBatch(2);

        auraTexture = new Texture(gameState.app.skinResolver.resolve("images/aura.png"));
        logoTexture = new Texture(gameState.app.skinResolver.resolve("images/logo.png"));
        nowarTexture = new Texture(GameHolder.sprites.internal("images/nowar.png"));
        nowarTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        auraTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        logoTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // The shaders must be loaded before renderAuraLayers, because it writes through the
        // locations they cache.
        addWorldSystem();
        loadAuraShader();
        loadOutlineShader();

        // A quarter of the width, e.g. 1080 * 0.25 = 270 pixels.
        float radius = gameState.screenWidth * 0.25f;
        renderAuraLayers(radius);

        // Queues the assets that render's first branch polls until the manager reports them
        // loaded.
        gameState.app.queueAssets();

        GameHolder.gl.glViewport(0, 0, GameHolder.settings.getWidth(), GameHolder.settings.getHeight());
        GameHolder.gl.glEnable(GL20.GL_VERTEX_PROGRAM_POINT_SIZE);
        // Sets the color that render's glClear calls fill the frame with.
        GameHolder.gl.glClearColor(0, 0.016f, 0.078f, 1);

        // Keeps render running every frame while the loader threads work, so progress and the
        // stage checks advance without input.
        GameHolder.settings.setContinuousRendering(true);
    }

    /**
     * Wraps the gameState.app.backgroundMusic model in an instance and adds it to
     * gameState.markers.
     */
    public void addWorldSystem() {
        ModelInstance worldSystem = new ModelInstance(gameState.app.backgroundMusic);
        gameState.markers.add(worldSystem);
    }

    public void disposeTextures() {
        auraTexture.dispose();
        logoTexture.dispose();
        nowarTexture.dispose();
    }

    /**
     * Frees only what show created; gameState and its resources are left to the screen that takes
     * over.
     */
    @Override
    public void dispose() {
        disposeTextures();
        spriteBatch.dispose();
        auraShader.dispose();
        outlineShader.dispose();
    }

    @Override
    public void render(float delta) {
        // Stage machine: each frame takes at most one branch, so at most one new stage starts per
        // frame, and the splash is drawn below on every frame except the final switch.
        if (initPending) {
            // The addition happens in float before the cast, e.g. 0 + 1000 * 0.016 = 16 ms.
            elapsedMillis = (long) (elapsedMillis + 1000f * delta);
            // Overwritten each frame in this phase, so asset progress alone fills up to 0.68;
            // later stages only add to that value.
            progress = gameState.app.assetManager.getProgress() * resourceWeight;

            // update returns true once the queue is empty; the setup below then runs exactly once,
            // because initPending is cleared at its end.
            if (gameState.app.assetManager.update()) {
                gameState.app.resume();
                gameState.app.setFlagsLinearFilter();
                gameState.app.registerAssets();
                gameState.app.fetchFonts();
                gameState.app.loadSkinJson();
                // Blocks until the asset manager's queue is empty, so the calls after it run with
                // every queued asset loaded.
                gameState.app.assetManager.finishLoading();
                gameState.app.loadSkin();
                gameState.app.loadButtonDrawables();
                gameState.app.initSounds();
                gameState.app.initWin();
                gameState.app.loadBundle();

                // Integer division: a width of 1080 gives 2 and a width of 399 gives 0.
                gameState.app.scaleParticles(screenWidth / 400);
                gameState.app.starEmitter2.setPosition(screenWidth * 0.5f, screenHeight * 0.5f);
                gameState.app.starEmitter3.setPosition(screenWidth * 0.5f, screenHeight * 0.5f);
                gameState.app.starEmitter6.setPosition(screenWidth * 0.5f, screenHeight * 0.5f);

                // The bounds stage reads answerAssets, so it must start after the assets are
                // registered above.
                boundsBuilder = new BoundsBuilder();
                boundsThread = new Thread(boundsBuilder);
                boundsThread.start();
                boundsStartTime = TimeUtils.millis();
                initPending = false;
            }
        } else if (boundsBuilder.isDone() && countryLoader == null) {

            // Runs on the first frame after BoundsBuilder finishes, and countryLoader == null
            // keeps it to one run. Because done is volatile, the models BoundsBuilder added to
            // boundedCountries are visible here. answerAssets is rebuilt from those models, so
            // CountryLoader sees their bound_ nodes.
            gameState.app.unloadSounds();
            gameState.app.answerAssets.clear();
            for (ModelData bounded : boundedCountries) {
                gameState.app.answerAssets.add(new CountryGroup(bounded));
            }

            countryLoader = new CountryLoader();
            countryThread = new Thread(countryLoader);
            countryThread.start();
            countryStartTime = TimeUtils.millis();
        } else if (countryLoader != null && countryLoader.isDone() && cityLoader == null) {
            // Starts only after CountryLoader is done; the cityLoader == null check keeps it from
            // starting twice.
            cityLoader = new CityLoader();
            cityThread = new Thread(cityLoader);
            cityThread.start();
            cityStartTime = TimeUtils.millis();
        } else if (cityLoader != null && cityLoader.isDone()) {
            // fadeTimer grows by delta each frame, and the switch happens on the first frame where
            // it is at least 0.2 s; at 60 fps that is about 12 frames.
            if (!(fadeTimer < 0.2f)) {
                GameHolder.gl.glClear(GL20.GL_COLOR_BUFFER_BIT |
                        GL20.GL_DEPTH_BUFFER_BIT | (Gdx.graphics.getBufferFormat().coverageSampling ? GL20.GL_COVERAGE_BUFFER_BIT_NV : 0));
                // The return skips drawing on this frame, because the screen has already been
                // replaced.
                countryLoader = null;
                boundsBuilder = null;
                game.setScreen(gameState);
                return;
            }
            fadeTimer += delta;
        }
        GameHolder.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT |
                (Gdx.graphics.getBufferFormat().coverageSampling ? GL20.GL_COVERAGE_BUFFER_BIT_NV : 0));

        spriteBatch.begin();

        // A square of screen-width size, centred vertically. For 1080x1920 it is drawn at y = 960
        // - 540 = 420 with a size of 1080.
        spriteBatch.draw(
                auraTexture,
                0,
                gameState.screenHeight * 0.5f - gameState.screenWidth * 0.5f,
                gameState.screenWidth,
                gameState.screenWidth
        );
        spriteBatch.end();
        // Pushes the current progress into both programs as the angle before the aura quad is
        // drawn.
        updateShaderAngles();

        // Blending is re-enabled before each quad because SpriteBatch.end disables it.
        GameHolder.gl.glEnable(GL20.GL_BLEND);
        drawAuraQuad();

        spriteBatch.begin();
        spriteBatch.draw(logoTexture,
                0,
                gameState.screenHeight * 0.5f - gameState.screenWidth * 0.5f,
                gameState.screenWidth,
                gameState.screenWidth);

        // The banner is 5:1. For a width of 1080 it sits at (270, 108) and is 540 by 108.
        spriteBatch.draw(nowarTexture,
                screenWidth * 0.25f,
                screenWidth * 0.1f,
                screenWidth * 0.5f,
                screenWidth * 0.1f);

        spriteBatch.end();

        GameHolder.gl.glEnable(GL20.GL_BLEND);
        drawOutlineQuad();
    }

    /**
     * Draws the full-screen quad with the outline program; the uniforms come from renderAuraLayers
     * and updateShaderAngles.
     */
    public void drawOutlineQuad() {
        outlineShader.begin();
        // The attribute pointer is set on every call rather than once, since the batch draws
        // between the quads with its own vertex attributes.
        GameHolder.gl.glEnableVertexAttribArray(outlinePositionLocation);
        GameHolder.gl.glVertexAttribPointer(outlinePositionLocation, 2, GL20.GL_FLOAT, false, 0, vertexBuffer);
        // Four strip vertices make the two triangles that cover clip space.
        GameHolder.gl.glDrawArrays(GL20.GL_TRIANGLE_STRIP, 0, 4);
        outlineShader.end();
    }

    /**
     * Same quad as drawOutlineQuad, drawn with the aura program and its own position attribute.
     */
    public void drawAuraQuad() {
        auraShader.begin();
        GameHolder.gl.glEnableVertexAttribArray(positionLocation);
        GameHolder.gl.glVertexAttribPointer(positionLocation, 2, GL20.GL_FLOAT, false, 0, vertexBuffer);
        GameHolder.gl.glDrawArrays(GL20.GL_TRIANGLE_STRIP, 0, 4);
        auraShader.end();
    }

    /**
     * Uses the same vertex shader as the aura program with a different fragment shader, and caches
     * the locations that renderAuraLayers, updateShaderAngles and drawOutlineQuad use.
     */
    public void loadOutlineShader() {
        String vertexShader = UiConstants.vertexSphereShaderE;
        String fragmentShader = UiConstants.fragmentFlashShader;

        outlineShader = new ShaderProgram(vertexShader, fragmentShader);
        outlineShader.isCompiled();

        outlineAuraRadiusLocation = outlineShader.getUniformLocation("u_auraRadius");
        outlineHalfResolutionLocation = outlineShader.getUniformLocation("u_halfResolution");
        outlineAngleLocation = outlineShader.getUniformLocation("u_angle");
        outlinePositionLocation = outlineShader.getAttributeLocation("a_position");
    }

    /**
     * Pairs the shared vertex shader with the sector fragment shader and caches the locations for
     * the aura uniforms and drawAuraQuad.
     */
    public void loadAuraShader() {

        String vertexShader = UiConstants.vertexSphereShaderE;
        String fragmentShader = UiConstants.fragmentSectorShader;

        auraShader = new ShaderProgram(vertexShader, fragmentShader);
        auraShader.isCompiled();

        auraRadiusLocation = auraShader.getUniformLocation("u_auraRadius");
        halfResolutionLocation = auraShader.getUniformLocation("u_halfResolution");
        angleLocation = auraShader.getUniformLocation("u_angle");
        positionLocation = auraShader.getAttributeLocation("a_position");
    }

    /**
     * Maps progress to an angle of about 2π at full progress; for example, progress 0.5 gives
     * 3.14.
     */
    public void updateShaderAngles() {
        auraShader.begin();
        auraShader.setUniformf(angleLocation, progress * 6.28f);
        auraShader.end();

        outlineShader.begin();
        outlineShader.setUniformf(outlineAngleLocation, progress * 6.28f);
        outlineShader.end();
    }

    /**
     * Runs on its own thread. For each answer model it builds a new model in which every drawable
     * node gains a bound_ twin whose mesh parts hold only outline edges.
     */
    public class BoundsBuilder implements Runnable {
        /**
         * Volatile so the render thread sees the flag, and the writes made before it, once the run
         * ends.
         */
        public volatile boolean done = false;

        /**
         * Reused for each mesh part and cleared before it; they are only touched from this thread.
         */
        public Array<Triangle> triangles = new Array<>(1000);
        public Array<Short> boundaryVertices = new Array<>();
        /**
         * Counts every node, skipped ones included, so the bounds increments add up to at most
         * boundsWeight.
         */
        public int pointCount;

        // an edge that no other triangle shares lies on the outline of the mesh part
        public boolean isBoundaryEdge(short vertexA, short vertexB, Triangle currentTriangle, Array<Triangle> triangles) {
            // Edges match by membership, not by order, so edge 1-2 matches a triangle holding 2
            // and 1. The current triangle is skipped by identity. Each check scans every triangle,
            // so one mesh part costs quadratic time in its triangle count.
            int s = triangles.size;
            for (int i = 0; i < s; i++) {
                Triangle triangle = triangles.get(i);
                if (triangle == currentTriangle) continue;
                if ((vertexA == triangle.vertexA || vertexA == triangle.vertexB || vertexA == triangle.vertexC) &&
                        (vertexB == triangle.vertexA || vertexB == triangle.vertexB || vertexB == triangle.vertexC))
                {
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
            pointCount = 0;
            for (Model continent: gameState.app.answerAssets) {
                pointCount += continent.nodes.size;
            }
            for (Model continent: gameState.app.answerAssets) {
                // The builder is filled from the continent; its nodes and meshes are what this
                // loop reads and extends.
                GlobeModelBuilder globeModelBuilder = new GlobeModelBuilder();
                globeModelBuilder.build(continent);

                ModelMesh ma = null;
                ModelMeshPart triangleSet = null;

                for (ModelNode globeItem: globeModelBuilder.nodes) {
                    // Nodes appended by this loop are reached later by the same for-each, because
                    // libGDX's Array iterator checks the current size. Their bound_ prefix makes
                    // this check skip them.
                    if (globeItem.id.startsWith("bound") || globeItem.id.startsWith("_") || globeItem.id.startsWith("arc"))
                        continue;

                    // The twin shares the source node's mesh and copies its rotation, so its
                    // outline lines up with the country surface.
                    ModelNode n = new ModelNode();
                    n.id = "bound_" + globeItem.id;
                    n.rotation = new Quaternion(globeItem.rotation);
                    n.meshId = globeItem.meshId;

                    for (int i = 0; i < globeItem.parts.length; i++) {
                        ModelNodePart attribute = globeItem.parts[i];

                        // Finds the first mesh whose id matches the node's mesh id.
                        for (ModelMesh mp : globeModelBuilder.meshes) {
                            if (mp.id.equals(globeItem.meshId)) {
                                ma = mp;
                                break;
                            }
                        }
                        // There is no break, so if two parts share an id, the last one wins.
                        for (ModelMeshPart current: ma.parts) {
                            if (current.id.equals(attribute.meshPartId)) {
                                triangleSet = current;
                            }
                        }

                        boundaryVertices.clear();
                        triangles.clear();

                        // Indices are read as consecutive triples, one triangle each.
                        for (int t = 0; t < triangleSet.indices.length; t += 3) {
                            short vertex1 = triangleSet.indices[t];
                            short vertex2 = triangleSet.indices[t + 1];
                            short vertex3 = triangleSet.indices[t + 2];
                            Triangle triangle = new Triangle(vertex1, vertex2, vertex3);
                            triangles.add(triangle);
                        }

                        // Example: triangles (0,1,2) and (2,1,3) share 1-2, so the boundary edges
                        // are 0-1, 2-0, 1-3 and 3-2, which gives eight indices.
                        for (Triangle t: triangles) {
                            if (isBoundaryEdge(t.vertexA, t.vertexB, t, triangles)) {
                                boundaryVertices.add(t.vertexA);
                                boundaryVertices.add(t.vertexB);
                            }
                            if (isBoundaryEdge(t.vertexB, t.vertexC, t, triangles)) {
                                boundaryVertices.add(t.vertexB);
                                boundaryVertices.add(t.vertexC);
                            }
                            if (isBoundaryEdge(t.vertexC, t.vertexA, t, triangles)) {
                                boundaryVertices.add(t.vertexC);
                                boundaryVertices.add(t.vertexA);
                            }
                        }

                        ModelMeshPart boundsData = new ModelMeshPart();
                        boundsData.id = triangleSet + "_bound";

                        // The indices are stored in pairs, each pair being one outline edge.
                        boundsData.indices = new short[boundaryVertices.size];
                        for (int j= 0; j < boundaryVertices.size; j ++) {
                            boundsData.indices[j] = boundaryVertices.get(j);
                        }
                        boundsData.primitiveType = 1;

                        // The outline part is appended to the same mesh, so it reuses that mesh's
                        // vertices.
                        Array<ModelMeshPart> parts = new Array<>(ma.parts);
                        parts.add(boundsData);
                        ma.parts = parts.toArray(ModelMeshPart.class);

                        ModelNodePart boundsAttribute = new ModelNodePart();
                        boundsAttribute.materialId = "bound";
                        boundsAttribute.meshPartId = boundsData.id;

                        Array<ModelNodePart> attributes = new Array<>();
                        // A new ModelNode starts without attributes, so the first pass has nothing to
                        // copy.
                        if (n.parts != null) attributes.addAll(n.parts);
                        attributes.add(boundsAttribute);
                        n.parts = attributes.toArray(ModelNodePart.class);

                        // n collects one outline attribute per source part, but it is added to the
                        // node list only on the first pass, so it appears once.
                        if (i == 0) globeModelBuilder.nodes.add(n);
                    }
                    // The increment is posted as a runnable instead of being written to progress
                    // from this thread.
                    GameHolder.preferences.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            GameScreen7 screen = getScreen();
                            screen.progress += screen.boundsWeight / pointCount;
                        }
                    });
                }
                boundedCountries.add(globeModelBuilder);
            }
            done = true;
        }

        /**
         * Lets the anonymous runnables reach the enclosing screen.
         */
        final GameScreen7 getScreen() {return GameScreen7.this;}

    }
    /**
     * Holds the three vertex indices of one triangle; isBoundaryEdge compares these by value and
     * compares triangles by identity.
     */
    public class Triangle {
        public short vertexA;
        public short vertexB;
        public short vertexC;

        public Triangle(short a, short b, short c) {
            this.vertexA = a;
            this.vertexB = b;
            this.vertexC = c;
        }
    }

    /**
     * Seconds spent waiting after CityLoader finishes; render switches screens at 0.2.
     */
    public float fadeTimer = 0;
    /**
     * Builds the collision world, loads the user's saved score and turns each node of answerAssets
     * into an actor or a collision body, on its own thread.
     */
    public class CountryLoader implements Runnable {
        public int pointCount;

        public boolean done = false;

        public boolean isDone() {return done;}

        @Override
        public void run() {
            Vector3 xAxis = new Vector3();
            // Every flag is scaled by the width of the ukr region, so each flag is drawn at the
            // width that region would get. Example: a line height of 30 and a width of 120 give a
            // scale of 0.5, so that flag draws 60 pixels wide.
            float textureRatio = gameState.app.flagsAtlas.findRegion("ukr").getRegionWidth();
            float scale = ((gameState.app.fonts.bebasCyrillic2Font.getLineHeight() * 2) / textureRatio);
            // These objects are added to gameState.disposables so they are freed with it.
            gameState.collisionConfig = new btDefaultCollisionConfiguration();
            gameState.dispatcher = new btCollisionDispatcher(gameState.collisionConfig);
            gameState.interpolation = new btDbvtBroadphase();
            gameState.rayHitWorld = new btCollisionWorld(gameState.dispatcher, gameState.interpolation, gameState.collisionConfig);
            gameState.disposables.add(gameState.interpolation);
            gameState.disposables.add(gameState.dispatcher);
            gameState.disposables.add(gameState.collisionConfig);

            // Doubling single quotes keeps a name such as O'Neil inside the string literal.
            String userScoreQuery = "SELECT bc_time, bc_timer, bc_points FROM users WHERE name = '" +
                    userName.replace("'", "''") + "'";
            queryResult = gameState.database.query(userScoreQuery);
            // A missing user row leaves all of these fields untouched. displayedTotalTime is
            // clamped to at least 5: a value of 58 in the timer column gives 5, and a value of 20
            // gives 40.
            if (queryResult.next()) {
                gameState.totalTime = queryResult.getInt(0);
                gameState.displayedTime = gameState.totalTime;
                gameState.timeLeft = queryResult.getInt(1);
                gameState.elapsedSeconds = gameState.timeLeft;
                gameState.displayedTotalTime = Math.max(5f, 60f - gameState.elapsedSeconds);
                gameState.displayedDistance = gameState.displayedTotalTime;
                gameState.totalPoints = queryResult.getInt(2);
                gameState.targetScore = (int)gameState.totalPoints;
                gameState.displayedPoints = gameState.totalPoints;
            }
            pointCount = 0;
            for (Model continent: gameState.app.answerAssets) {
                pointCount += continent.nodes.size;
            }
            for (int i = 0; i < gameState.app.answerAssets.size; i++) {
                Model continent = gameState.app.answerAssets.get(i);

                // Three-character ids are countries, bound_ ids are outlines and other ids not
                // starting with _ are terrain. Bound ids are longer than three characters, so they
                // never reach the first branch.
                for (int j = 0; j < continent.nodes.size; j++) {
                    Node city = continent.nodes.get(j);

                    CountryActor actor = null;
                    if (city.id.length() == 3) {

                        // rus becomes a plain terrain actor with no collision body, flag or
                        // database lookup.
                        if (city.id.equals("rus")) {
                            actor = new CountryActor(gameState.app.answerAssets.get(i), city.id);
                            actor.materials.get(0).set(ColorAttribute.createDiffuse(UiConstants.midnight));
                            gameState.terrainObjects.add(actor);
                        } else {
                            String countryQueryCommand =
                                    "SELECT " + gameState.app.bundle.get("localField") +
                                            ", continent_id, lat_shift, long_shift, dist_to_annotate " +
                                            "FROM countries " +
                                            "WHERE _id = '" + city.id + "';";
                            queryResult = gameState.database.query(countryQueryCommand);
                            // If no country row exists, the node gets no actor and is not added to
                            // any list.
                            if (queryResult.next()) {
                                String country = queryResult.getString(0);
                                String continent2 = queryResult.getString(1);
                                float latShift = queryResult.getFloat(2);
                                float longShift = queryResult.getFloat(3);
                                int screenDistance = queryResult.getInt(4);

                                // Relies on bonusAssets holding the same model order as
                                // answerAssets, so index i names the same continent in both.
                                btCollisionShape shape = Bullet.obtainStaticNodeShape(gameState.app.bonusAssets.get(i).getNode(city.id), true);

                                CountryBody body = new CountryBody(gameState.app.answerAssets.get(i), city.id, country, continent2, shape, false);
                                body.materials.get(0).set(ColorAttribute.createDiffuse(UiConstants.navy));
                                body.distToAnnotate = screenDistance;

                                // The longitude shift turns the direction around the vertical
                                // axis. The latitude shift then turns it around a horizontal axis
                                // perpendicular to it, found from the cross product with Y after
                                // its y is set to 0.
                                if (longShift != 0) body.direction.rotate(Vector3.Y, longShift);
                                if (latShift != 0) {
                                    xAxis.set(body.direction).crs(Vector3.Y).y = 0;
                                    body.direction.rotate(xAxis, latShift);
                                }
                                body.billboard = new Sprite(gameState.app.flagsAtlas.findRegion(city.id));
                                body.billboard.setOriginCenter();
                                body.billboard.setScale(scale);
                                // Each country body is registered both for ray hits and in the
                                // city lists.
                                gameState.rayHitWorld.addCollisionObject(body.collisionObject);
                                gameState.cityList.add(body);
                                gameState.cityObjects.add(body);
                                actor = body;
                            }
                        }
                    } else if (city.id.startsWith("bound")) {
                        actor = new CountryActor(gameState.app.answerAssets.get(i), city.id);
                        gameState.borderObjects.add(actor);
                    } else {
                        if (!city.id.startsWith("_")) {
                            actor = new CountryActor(gameState.app.answerAssets.get(i), city.id);
                            if (city.id.equals("arctic")) {
                                actor.materials.get(0).set(ColorAttribute.createDiffuse(UiConstants.paleBlue));
                            } else {
                                actor.materials.get(0).set(ColorAttribute.createDiffuse(UiConstants.cobalt));
                            }
                            gameState.terrainObjects.add(actor);
                        }
                    }
                    // Posted once per node, including skipped ones, so the total adds up to
                    // countryWeight.
                    GameHolder.preferences.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            GameScreen7 screen = getScreen();
                            screen.progress += screen.countryWeight / pointCount;
                        }
                    });
                }
            }
            done = true;
        }
        final GameScreen7 getScreen() {return GameScreen7.this;}
    }

    /**
     * Reads the user's city table joined with cities and countries, builds the round queue and the
     * per-continent tallies on its own thread.
     */
    public class CityLoader implements Runnable {
        public int cityCount;

        public boolean done = false;
        public boolean isDone() {return done;}
        @Override
        public void run() {
            // the user name is part of a quoted table name, so embedded quotes are doubled
            String quotedUserName = userName.replace("\"", "\"\"");
            String cityCountQuery = "SELECT COUNT (*) FROM \"user_" + quotedUserName + "_cities\"";
            // The row count sets the size of each progress increment posted below.
            queryResult = gameState.database.query(cityCountQuery);
            if (queryResult.next()) {
                cityCount = queryResult.getInt(0);
                gameState.totalCities = cityCount;
            }
            String cityQuery = "SELECT \"user_" + quotedUserName + "_cities\".capital, " +
                    "\"user_" + quotedUserName + "_cities\".continent_id, " +
                    "cities." + gameState.app.bundle.get("localField") + ", " +
                    "cities.latitude, " +
                    "cities.longitude, " +
                    "\"user_" + quotedUserName + "_cities\".solved, " +
                    "\"user_" + quotedUserName + "_cities\".country_id, " +
                    "\"user_" + quotedUserName + "_cities\".fails, " +
                    "cities.population , " +
                    "cities._id , " +
                    "cities.flip , " +
                    "countries.sight_group , " +
                    "countries." + gameState.app.bundle.get("localField") + ", " +
                    "cities.title_en, " +
                    "cities.lat_shift, " +
                    "cities.long_shift, " +
                    "countries.dist_to_annotate  " +

                    "FROM \"user_" + quotedUserName + "_cities\", " +
                    "cities, " +
                    "countries  " +

                    "WHERE \"user_" + quotedUserName + "_cities\"._id = cities._id " +
                    "AND \"user_" + quotedUserName + "_cities\".country_id = countries._id";

            queryResult = gameState.database.query(cityQuery);
            while (queryResult.next()) {
                boolean isCapital = queryResult.getInt(0) > 0;
                String continent = queryResult.getString(1);
                String cityLocalName = queryResult.getString(2);
                // The decode is skipped for a null column so that null stays null.
                if (cityLocalName != null) {
                    cityLocalName = game.sightRepository.decode(cityLocalName, 4);
                }
                float latitude = queryResult.getFloat(3);
                float longitude = queryResult.getFloat(4);
                boolean solved = queryResult.getInt(5) > 0;
                String countryCode = queryResult.getString(6);
                int fails = queryResult.getInt(7);
                boolean hasFails = fails > 0;
                int population = queryResult.getInt(8);
                int cityId = queryResult.getInt(9);
                boolean isFlipped = queryResult.getInt(10) > 0;
                String sightGroup = queryResult.getString(11);
                String country = queryResult.getString(12);
                String baseTitle = queryResult.getString(13);
                float latShift = queryResult.getFloat(14);
                float longShift = queryResult.getFloat(15);
                int screenDistance = queryResult.getInt(16);

                if (baseTitle != null) {
                    baseTitle = game.sightRepository.decode(baseTitle, 4);
                }

                // Stored coordinates are the raw values plus the per-city shifts, e.g. 50.0 + 0.5
                // gives 50.5.
                CityData city = new CityData(
                        cityId,
                        cityLocalName,
                        baseTitle,
                        isCapital,
                        countryCode,
                        country,
                        sightGroup,
                        continent,
                        latitude + latShift,
                        longitude + longShift,
                        solved,
                        population,
                        hasFails,
                        isFlipped,
                        screenDistance
                );
                gameState.targetCityList.add(city);
                // Unsolved cities go to the round queue; solved ones only raise the solved
                // counter.
                if (!solved) {
                    gameState.roundQueue.add(city);

                } else {
                    gameState.cityCount++;
                }
                // Each continent code adds to its solved or remaining count and its total fails; a
                // code outside these six updates no continent counter.
                switch(continent) {
                    case "na":
                        if (solved) {
                            gameState.northAmericaSolved++;
                        } else {
                            gameState.northAmericaRemaining++;
                        }
                        gameState.northAmericaFails += fails;
                        break;
                    case "sa":
                        if (solved) {
                            gameState.southAmericaSolved++;
                        } else {
                            gameState.southAmericaRemaining++;
                        }
                        gameState.southAmericaFails += fails;
                        break;
                    case "eu":
                        if (solved) {
                            gameState.europeSolved++;
                        } else {
                            gameState.europeRemaining++;
                        }
                        gameState.europeFails += fails;
                        break;
                    case "au":
                        if (solved) {
                            gameState.australiaSolved++;
                        } else {
                            gameState.australiaRemaining++;
                        }
                        gameState.australiaFails += fails;
                        break;
                    case "af":
                        if (solved) {
                            gameState.africaSolved++;
                        } else {
                            gameState.africaRemaining++;
                        }
                        gameState.africaFails += fails;
                        break;
                    case "as":
                        if (solved) {
                            ++gameState.asiaSolved;
                        } else {
                            ++gameState.asiaRemaining;
                        }
                        GameScreen7.this.gameState.asiaFails += fails;
                        break;
                }
                GameHolder.preferences.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        GameScreen7 screen = getScreen();
                        screen.progress += screen.cityWeight / cityCount;
                    }
                });
            }
            // Puts the unsolved cities in random order.
            gameState.roundQueue.shuffle();
            // Each ratio is solved / (solved + remaining), e.g. 6 solved and 2 remaining give
            // 0.75. With zero solved, the ratio is 0 and the flawless flag is left unset. The flag
            // is set only when nothing remains and there were no fails.
            if (gameState.africaSolved == 0) gameState.africaRatio = 0f;
            else {
                gameState.africaRatio = ((float)gameState.africaSolved / (gameState.africaSolved + gameState.africaRemaining));
                if (gameState.africaRemaining == 0 && gameState.africaFails == 0) gameState.africaFlawless = true;
            }
            if (gameState.asiaSolved == 0) gameState.asiaRatio = 0f;
            else {
                gameState.asiaRatio = ((float)gameState.asiaSolved / (gameState.asiaSolved + gameState.asiaRemaining));
                if (gameState.asiaRemaining == 0 && gameState.asiaFails == 0) gameState.asiaFlawless = true;
            }
            if (gameState.australiaSolved == 0) gameState.australiaRatio = 0f;
            else {
                gameState.australiaRatio = (float) gameState.australiaSolved / (gameState.australiaSolved + gameState.australiaRemaining);
                if (gameState.australiaRemaining == 0 && gameState.australiaFails == 0) gameState.australiaFlawless = true;
            }
            if (gameState.europeSolved == 0) gameState.europeRatio = 0f;
            else {
                gameState.europeRatio = (float)gameState.europeSolved / (gameState.europeSolved + gameState.europeRemaining);
                if (gameState.europeRemaining == 0 && gameState.europeFails == 0) gameState.europeFlawless = true;
            }
            if (gameState.northAmericaSolved == 0) gameState.northAmericaRatio = 0f;
            else {
                gameState.northAmericaRatio = (float)gameState.northAmericaSolved / (gameState.northAmericaSolved + gameState.northAmericaRemaining);
                if (gameState.northAmericaRemaining == 0 && gameState.northAmericaFails == 0) {

                    gameState.northAmericaFlawless = true;
                }
            }
            if (gameState.southAmericaSolved == 0) gameState.southAmericaRatio = 0f;
            else {
                gameState.southAmericaRatio = (float)gameState.southAmericaSolved / (gameState.southAmericaSolved + gameState.southAmericaRemaining);
                if (gameState.southAmericaRemaining == 0 && gameState.southAmericaFails == 0) gameState.southAmericaFlawless = true;
            }

            done = true;
        }
        final GameScreen7 getScreen() {return GameScreen7.this;}
    }
}
