/*
 * Shows a loading screen while a GameScreen5 is prepared in three stages driven by render(). Each
 * frame draws an aura, a logo and a banner, plus two shader quads whose angle follows load
 * progress. First the asset manager is polled, giving 0.25 of progress. Then BoundsTask builds
 * outline meshes on its own thread, adding up to 0.1. Then the render thread turns those results
 * into models and DataLoader fills the game state from physics and the database on another thread,
 * adding 0.65. Worker threads change progress only by posting runnables to the render thread.
 * After a 0.2 second pause the game screen is set.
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
import com.badlogic.gdx.graphics.g3d.model.MeshPart;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.TextureAtlasData.Region;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.physics.bullet.Bullet;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.model.data.ModelData;
import com.badlogic.gdx.graphics.g3d.model.data.ModelMesh;
import com.badlogic.gdx.graphics.g3d.model.data.ModelMeshPart;
import com.badlogic.gdx.graphics.g3d.model.data.ModelNode;
import com.badlogic.gdx.graphics.g3d.model.data.ModelNodePart;

public class AuraScreen2 implements Screen {

    public SpriteBatch spriteBatch;
    public ShaderProgram auraShader;
    public Texture auraTexture;
    public Texture logoTexture;
    public Texture noWarTexture;
    public ShaderProgram boundShader;
    /**
     * Four clip-space corners in triangle-strip order, so the strip's two triangles,
     * (-1,-1),(-1,1),(1,-1) and then (-1,1),(1,-1),(1,1), cover the whole viewport.
     */
    public float[] quadVertices = {
            -1f, -1f,
            -1f, 1f,
            1f, -1f,
            1f, 1f};

    /**
     * Eight floats, two per corner. The constructor fills and rewinds it, so glVertexAttribPointer
     * reads from the first vertex.
     */
    public FloatBuffer quadBuffer = BufferUtils.newFloatBuffer(8);

    /**
     * Locations ending in 1 are read from auraShader and those ending in 2 from boundShader. Each
     * must be set only while its own program is bound.
     */
    public int auraRadiusLoc1;
    public int halfResolutionLoc1;
    public int angleLoc1;
    public int positionLoc1;
    public int auraRadiusLoc2;
    public int halfResolutionLoc2;
    public int angleLoc2;
    public int positionLoc2;

    /**
     * True while the asset manager is still being polled. render() sets it false once it starts
     * BoundsTask, and nothing sets it back.
     */
    public boolean loadPending = true;
    public DataLoader loadTask;
    public Thread undateThread;
    public ScreenManager game;
    public float progress = 0;

    /**
     * Shares of the 0-to-1 progress value for each stage. 0.25 + 0.1 + 0.65 makes 1.0, which
     * updateShaderAngles turns into about one full turn.
     */
    public float initialWeight = 0.25f;
    public float boundsStepWeight = 0.1f;
    public float loadStepWeight = 0.65f;

    public QueryResult queryResult;
    public String userName, userSuffix, assetPath;

    /**
     * Filled by BoundsTask on its thread and read on the render thread only after isDone() returns
     * true.
     */
    public Array<ModelData> pendingItems = new Array<ModelData>();
    /**
     * Seconds already spent in the final pause before switching screens.
     */
    public float waitTime = 0;
    public BoundsTask boundsTask;
    public Thread boundsThread;
    public GameScreen5 gameState;
    /**
     * Read once when the object is built, and resize() leaves them unchanged.
     * gameState.screenWidth and screenHeight are separate values.
     */
    public int screenWidth = Gdx.graphics.getWidth();
    public int screenHeight = Gdx.graphics.getHeight();

    public AuraScreen2(ScreenManager game, String userName, String userSuffix, String assetPath) {
        super();
        this.game = game;
        this.userName = userName;
        this.userSuffix = userSuffix;
        this.assetPath = assetPath;
        gameState = new GameScreen5(game, userName, userSuffix);
        // Must run before any Bullet shape, dispatcher or world is created, which DataLoader does
        // later.
        Bullet.init();
        gameState.picker = new RayPicker();
        gameState.assets = new GameScreen9(assetPath);
        // Putting eight floats moves the buffer position to 8. The rewind that follows sets it
        // back to 0 so the draw calls start at the first vertex.
        quadBuffer.put(quadVertices);
        ((Buffer) quadBuffer).rewind();
    }

    /**
     * Both programs get the same radius and half-resolution. Each program's bind() is called before
     * its own uniforms are set, using the locations read from that program. A 1080 by 1920 screen
     * gives half-resolution (540, 960).
     */
    public void setUniforms(float auraRadius) {
        Vector2 halfResolution = new Vector2(gameState.screenWidth * 0.5f, gameState.screenHeight * 0.5f);
        auraShader.bind();
        auraShader.setUniformf(auraRadiusLoc1, auraRadius);
        auraShader.setUniformf(halfResolutionLoc1, halfResolution);

        boundShader.bind();
        boundShader.setUniformf(auraRadiusLoc2, auraRadius);
        boundShader.setUniformf(halfResolutionLoc2, halfResolution);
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
        // A capacity of two sprites matches the most drawn in one begin/end pair, the logo and the
        // banner.
        spriteBatch = new SpriteBatch(2);

        // The aura and logo come through the asset resolver, while the banner is read from
        // internal files.
        auraTexture = new Texture(gameState.assets.resolver.resolve("images/aura.png"));
        logoTexture = new Texture(gameState.assets.resolver.resolve("images/logo.png"));
        noWarTexture = new Texture(Gdx.files.internal("images/nowar.png"));
        noWarTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        // Configure texture
        auraTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        logoTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // Adds a model instance of gameState.assets.overlay to the decorations list of the game
        // screen that will be shown later.
        addAuraEntity();

        // Both programs and their uniform locations must exist before setUniforms binds them.
        initAuraShader();
        initBoundShader();

        // The radius is a quarter of the width, so a 1080-pixel-wide screen gives 270.
        setUniforms(gameState.screenWidth  * 0.25f);

        // Queues the assets that render() then polls through assets.update().
        gameState.assets.queueAssets();
		Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // Lets the vertex shaders set gl_PointSize.
        Gdx.gl.glEnable(GL20.GL_VERTEX_PROGRAM_POINT_SIZE);
        Gdx.gl.glClearColor(0, 0.016f, 0.078f, 1);
        Gdx.graphics.setContinuousRendering(true);
    }

    public void addAuraEntity(){
        ModelInstance overlay = new ModelInstance(gameState.assets.overlay);
        gameState.decorations.add(overlay);

    }

    public void disposeTextures() {
        auraTexture.dispose();
        logoTexture.dispose();
        noWarTexture.dispose();
    }

    /**
     * Releases only what show() created. The physics helpers go to gameState.disposables instead.
     */
    @Override
    public void dispose() {
        disposeTextures();
        spriteBatch.dispose();
        auraShader.dispose();
        boundShader.dispose();
    }

    @Override
    public void render(float delta) {
        // Stage one. The asset manager's 0-to-1 progress is scaled by 0.25, so half done shows
        // 0.125.
        if (loadPending) {

            progress = gameState.assets.assets.getProgress() * initialWeight;

            // update() returns true once the queue is finished, and the steps below then run once
            // on the render thread. finishLoading() blocks until the queued skin is loaded, before
            // loadSkin() reads it.
            if (gameState.assets.assets.update()) {
                gameState.assets.pause();
                gameState.assets.configureFlags();

                gameState.assets.collectTextures();

                gameState.assets.assignFonts();

                gameState.assets.queueSkin();
                gameState.assets.assets.finishLoading();
                gameState.assets.loadSkin();
                gameState.assets.loadAnswerDrawables();

                gameState.assets.createSounds();
                gameState.assets.createWinSound();
                gameState.assets.loadBundle();
                // This is integer division: a width of 1080 gives 2, and any width under 400 gives
                // 0.
                gameState.assets.scaleEmitters(screenWidth / 400);
                gameState.assets.starEmitter3.setPosition(screenWidth *  0.5f, screenHeight * 0.5f);
                gameState.assets.starEmitter6.setPosition(screenWidth *  0.5f, screenHeight * 0.5f);

                // BoundsTask starts only after the asset manager has finished, since it reads the
                // loaded models in gameState.assets.textures.
                boundsTask = new BoundsTask();
                boundsThread = new Thread(boundsTask);
                boundsThread.start();

                loadPending = false;
            }
        } else if (boundsTask.isDone() && loadTask == null){
            // Stage two, entered once because loadTask becomes non-null below. Models are rebuilt
            // here on the render thread from the ModelData that BoundsTask extended, and they
            // replace the old list before DataLoader reads it.
            gameState.assets.unloadTextures();
            gameState.assets.textures.clear();
            for (ModelData region : pendingItems) {
                gameState.assets.textures.add(new Model(region));
            }
            loadTask = new DataLoader();
            undateThread = new Thread(loadTask);
            undateThread.start();
        } else if ((loadTask != null) && loadTask.isDone()){

            // Stage three. The finished screen is held for 0.2 seconds of frame time, about 12
            // frames at 60 fps.
            if (waitTime < 0.2f){
                waitTime += delta;
            } else {
                // The coverage-buffer clear bit is added only when the framebuffer uses coverage
                // sampling.
                Gdx.gl.glClear((!Gdx.graphics.getBufferFormat().coverageSampling ? 0 : 0x8000) | GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
                loadTask = null;
                boundsTask = null;
                game.setScreen(gameState);
				// Returns so that nothing more is drawn in this frame after the screen has been
				// switched.
				return;
            }
        }

        Gdx.gl.glClear((!Gdx.graphics.getBufferFormat().coverageSampling ? 0 : 0x8000) | GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

        spriteBatch.begin();
        // Draws a width-by-width square centered vertically. On a 1080 by 1920 screen it spans y
        // 420 to 1500.
        spriteBatch.draw(auraTexture, 0, gameState.screenHeight * 0.5f - gameState.screenWidth * 0.5f, gameState.screenWidth, gameState.screenWidth);
        spriteBatch.end();

        // The angles are refreshed from progress each frame, before either quad is drawn.
        updateShaderAngles();
        Gdx.gl.glEnable(GL20.GL_BLEND);

        // Draw the fullscreen quad
        drawAuraQuad();

        // The logo uses the same square as the aura. The banner sits at a quarter of the width: x
        // 270, y 108, size 540 by 108 on a 1080-wide screen.
        spriteBatch.begin();
        spriteBatch.draw(logoTexture, 0, gameState.screenHeight * 0.5f - gameState.screenWidth * 0.5f, gameState.screenWidth, gameState.screenWidth);
        spriteBatch.draw(noWarTexture, screenWidth * 0.25f, screenWidth * 0.1f, screenWidth * 0.5f, screenWidth * 0.1f );
        spriteBatch.end();

        // Enable blending for transparency
        Gdx.gl.glEnable(GL20.GL_BLEND);

        // Draw the fullscreen quad
        drawBoundQuad();

    }

    /**
     * Draws the full-screen strip with boundShader. The attribute reads two tightly packed floats
     * per vertex (stride 0) straight from quadBuffer, so its position must stay at zero.
     */
    public void drawBoundQuad() {
        boundShader.bind();
        Gdx.gl.glEnableVertexAttribArray(positionLoc2);
        Gdx.gl.glVertexAttribPointer(positionLoc2, 2, GL20.GL_FLOAT, false, 0, quadBuffer);
        Gdx.gl.glDrawArrays(GL20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Draws the same strip as drawBoundQuad, but through auraShader and its own attribute
     * location.
     */
    public void drawAuraQuad() {
        auraShader.bind();
        Gdx.gl.glEnableVertexAttribArray(positionLoc1);
        Gdx.gl.glVertexAttribPointer(positionLoc1, 2, GL20.GL_FLOAT, false, 0, quadBuffer);
        Gdx.gl.glDrawArrays(GL20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Shares the vertex shader with the aura program and differs only in its fragment shader. The
     * locations read here are the ones that setUniforms, updateShaderAngles and drawBoundQuad use.
     */
    public void initBoundShader(){
        String vertexShader = UiConstants.vertexSphereShaderE;
        String fragmentShader = UiConstants.fragmentFlashShader;

        boundShader = new ShaderProgram(vertexShader,fragmentShader);
        boundShader.isCompiled();

        auraRadiusLoc2 = boundShader.getUniformLocation("u_auraRadius");
        halfResolutionLoc2 = boundShader.getUniformLocation("u_halfResolution");
        angleLoc2 = boundShader.getUniformLocation("u_angle");
        positionLoc2 = boundShader.getAttributeLocation("a_position");
    }

    /**
     * Builds the program drawn first each frame. Its locations feed the fields ending in 1.
     */
    public void initAuraShader(){
        String vertexShader = UiConstants.vertexSphereShaderE;
        String fragmentShader = UiConstants.fragmentSectorShader;

        auraShader = new ShaderProgram(vertexShader,fragmentShader);
        auraShader.isCompiled();

        auraRadiusLoc1 = auraShader.getUniformLocation("u_auraRadius");
        halfResolutionLoc1 = auraShader.getUniformLocation("u_halfResolution");
        angleLoc1 = auraShader.getUniformLocation("u_angle");
        positionLoc1 = auraShader.getAttributeLocation("a_position");
    }

    /**
     * progress times 6.28 turns the range 0 to 1 into roughly 0 to 2π radians, so 0.5 gives 3.14.
     * The same angle goes to both programs.
     */
    public void updateShaderAngles(){
        auraShader.bind();
        auraShader.setUniformf(angleLoc1, progress * 6.28f);

        boundShader.bind();
        boundShader.setUniformf(angleLoc2, progress * 6.28f);
    }

    /**
     * Holds three index values from a mesh part, in the order they appear in its index array.
     */
    public class Triangle {
        public short vertexA, vertexB, vertexC; // Indices of the three vertices of the triangle

        public Triangle(short a, short b, short c) {
            vertexA = a;
            vertexB = b;
            vertexC = c;
        }
    }

    /**
     * Runs on its own thread. For each loaded model it extends a ModelData copy with a bound_ node
     * per drawable node, whose parts draw only the outline edges of the source parts. Each result
     * is queued in pendingItems.
     */
    public class BoundsTask implements Runnable{

        /**
         * Volatile, so when the render thread sees true, the writes to pendingItems made before it
         * are visible as well.
         */
        public volatile boolean finished = false;
        /**
         * Scratch lists reused for every mesh part and cleared before each one.
         */
        public ObjectList<Triangle> triangles = new ObjectList<Triangle>(1000);
        public ObjectList<Short> boundaryVertices = new ObjectList<Short>();
        public int totalSteps;

        /**
         * An edge is interior if any other triangle holds both of its endpoints, in either order.
         * For triangles (0,1,2) and (2,1,3), edge 1-2 is shared, while edge 0-1 appears in no
         * other triangle and counts as boundary. Each call scans every triangle, so a part with n
         * triangles costs about 3n² checks.
         */
        public boolean isBoundaryEdge(short v1, short v2, Triangle currentTri, ObjectList<Triangle> triangles) {
            for (int u = 0, size = triangles.size; u < size; u++) {
                Triangle other = triangles.get(u);
                if (other != currentTri) {
                    if ((v1 == other.vertexA || v1 == other.vertexB || v1 == other.vertexC) &&
                            (v2 == other.vertexA || v2 == other.vertexB || v2 == other.vertexC)) {
                        return false; // Not a boundary edge
                    }
                }
            }
            return true; // Boundary edge
        }

        public boolean isDone() {
            return finished;
        }

        @Override
        public void run() {

            // Counts the nodes of all models, so each posted increment is that fraction of
            // boundsStepWeight.
            totalSteps = 0;
            for (Model group : gameState.assets.textures) {
                totalSteps += group.nodes.size;
            }

            for (Model group : gameState.assets.textures){
                // Builds an extendable ModelData copy of the model, which is later turned back
                // into a Model.
                GlobeModelBuilder scene = new GlobeModelBuilder();
                scene.build(group);

                ModelMeshPart boundPart = null;
                ModelMesh mesh = null;
                for (ModelNode node : scene.nodes) {
                    ModelNode newNode;

                    // Nodes whose ids start with bound, _ or arc get no outline and post no
                    // progress.
                    if (node.id.startsWith("bound") || node.id.startsWith("_") || node.id.startsWith("arc")){
                        continue;
                    } else {
                        newNode = new ModelNode();
                        newNode.id = "bound_" + node.id;
                    }

                    // The outline node copies its source's rotation and mesh, so its lines sit
                    // where the original is drawn.
                    newNode.rotation = new Quaternion(node.rotation);
                    newNode.meshId = node.meshId;

                    for (int j = 0; j < node.parts.length; j++) {
                        ModelNodePart a = node.parts[j];

                        // Finds the first mesh with the node's mesh id, then the part whose id
                        // matches this node part. If several parts match, the last one wins.
                        for (ModelMesh mesh1 : scene.meshes){
                            if (mesh1.id.equals(node.meshId)){
                                mesh = mesh1;
                                break;
                            }
                        }

                        for (ModelMeshPart save : mesh.parts){
                            if (save.id.equals(a.meshPartId)){
                                boundPart = save;
                            }
                        }

                        boundaryVertices.clear();
                        triangles.clear();

                        // Generate triangles from the mesh part
                        for (int u = 0; u < boundPart.indices.length; u += 3) {
                            short v1 = boundPart.indices[u];
                            short v2 = boundPart.indices[u + 1];
                            short v3 = boundPart.indices[u + 2];

                            Triangle tri = AuraScreen2.this.new Triangle(v1, v2, v3);
                            triangles.add(tri);
                        }

                        // Identify boundary vertices
                        for (Triangle tri : triangles) {
                            if (isBoundaryEdge(tri.vertexA, tri.vertexB, tri, triangles)) {
                                boundaryVertices.add(tri.vertexA);
                                boundaryVertices.add(tri.vertexB);
                            }
                            if (isBoundaryEdge(tri.vertexB, tri.vertexC, tri, triangles)) {
                                boundaryVertices.add(tri.vertexB);
                                boundaryVertices.add(tri.vertexC);
                            }
                            if (isBoundaryEdge(tri.vertexC, tri.vertexA, tri, triangles)) {
                                boundaryVertices.add(tri.vertexC);
                                boundaryVertices.add(tri.vertexA);
                            }
                        }

                        ModelMeshPart boundsData = new ModelMeshPart();
                        boundsData.id = boundPart + "_bound";
                        boundsData.indices = new short[boundaryVertices.size];

                        for (int u = 0; u < boundaryVertices.size; u++) {
                            boundsData.indices[u] = boundaryVertices.get(u);
                        }

                        // Primitive type 1 is GL_LINES, which draws each consecutive index pair as
                        // one segment.
                        boundsData.primitiveType = 1;

                        // The mesh's parts are a plain array, so they are copied into a growable
                        // list, extended, and written back as a new array.
                        Array<ModelMeshPart> list2 = new Array<ModelMeshPart>(mesh.parts);
                        list2.add(boundsData);

                        mesh.parts = new ModelMeshPart[list2.size];
                        for (int u = 0, m = list2.size; u < m; u++) {
                            ModelMeshPart listElement = list2.get(u);
                            mesh.parts[u] = listElement;
                        }

                        // Links the new line part to the material whose id is bound.
                        ModelNodePart boundsAttribute = new ModelNodePart();
                        boundsAttribute.materialId = "bound";
                        boundsAttribute.meshPartId = boundsData.id;

                        Array<ModelNodePart> list = new Array<ModelNodePart>();
                        // parts is null for the first node part and holds the earlier outline
                        // parts for later ones.
                        if (newNode.parts != null) {
                            list.addAll(newNode.parts);
                        }

                        list.add(boundsAttribute);
                        newNode.parts = new ModelNodePart[list.size];
                        for (int u = 0, m = list.size; u < m; u++) {
                            ModelNodePart listElement = list.get(u);
                            newNode.parts[u] = listElement;
                        }

                        // Added while scene.nodes is being walked; its bound_ name makes the walk
                        // skip it. Later parts only extend its parts array, so it is added once.
                        if (j == 0) scene.nodes.add(newNode);
                    }
                    // Progress is changed only on the render thread. With 50 nodes in all, each
                    // processed node adds 0.1/50 = 0.002.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            progress += boundsStepWeight / totalSteps;
                        }
                    });
                }
                // The scene is queued even when none of its nodes got an outline.
                pendingItems.add(scene);
            }
            // Set last, after every scene is in pendingItems.
            finished = true;
        }
    }

    /**
     * Runs on its own thread. It builds the collision world, loads the user's totals and one
     * unshown fact per country from the database, and turns each model node into a country body,
     * an outline actor or a map actor on gameState.
     */
    public class DataLoader implements Runnable {
        public int totalSteps;
        public boolean finished = false;

        public boolean isDone() {
            return finished;
        }

        @Override
        public void run() {

            Vector3 temp = new Vector3();
            // One scale serves every flag: twice the font's line height divided by the height of the
            // "ukr" region. For example, 48 over 64 gives 0.75.
            float targetHeight = gameState.assets.fonts.playRegularFont.getLineHeight() * 2;
            float flagHeight = gameState.assets.flagsAtlas.findRegion("ukr").getRegionHeight();
            float flagScale = targetHeight / flagHeight;

            // The dispatcher and world depend on the configuration and broadphase created before
            // them. All three helpers go into gameState.disposables so they are released later.
            gameState.collisionConfig = new btDefaultCollisionConfiguration();
            gameState.dispatcher = new btCollisionDispatcher(gameState.collisionConfig);
            gameState.broadphase = new btDbvtBroadphase();
            gameState.collisionWorld = new btCollisionWorld(gameState.dispatcher, gameState.broadphase, gameState.collisionConfig);
            gameState.disposables.add(gameState.broadphase);
            gameState.disposables.add(gameState.dispatcher);
            gameState.disposables.add(gameState.collisionConfig);
            // Doubled quotes keep the suffix inside the quoted table name and the user name inside
            // the string literal.
            queryResult = gameState.database.rawQuery("SELECT fom_time, fom_timer, fom_points FROM \"users_" + userSuffix.replace("\"", "\"\"") + "\" WHERE name = '" + userName.replace("'", "''") + "'");

            // If there is no row, the totals keep whatever values gameState already had.
            if (queryResult.next()) {
                gameState.totalTime = queryResult.getInt(0);
                gameState.elapsedSeconds = gameState.totalTime;
                gameState.totalElapsed = queryResult.getInt(1);
                gameState.totalPoints = queryResult.getInt(2);
                gameState.shownPoints = (int)gameState.totalPoints;
                gameState.animatedPoints = gameState.totalPoints;
            }

            // Counted after the models were rebuilt, so outline nodes are included. Every node
            // below posts one increment, so the increments add up to loadStepWeight.
            totalSteps = 0;
            for (Model group : gameState.assets.textures) {
                totalSteps += group.nodes.size;
            }

            for (int i = 0, n = gameState.assets.textures.size; i < n; i++){
                Model group = gameState.assets.textures.get(i);
                for (int k = 0, m = group.nodes.size; k < m; k++) {
                    Node city = group.nodes.get(k);

                    // Three-letter ids are handled as country codes. "rus" gets only a map actor
                    // and no database lookup.
                    if (city.id.length() == 3) {
                        if (city.id.equals("rus")){
                            CountryActor actor = new CountryActor(gameState.assets.textures.get(i), city.id);
                            actor.materials.get(0).set(ColorAttribute.createDiffuse(UiConstants.midnight));
                            gameState.mapBoundaries.add(actor);
                        } else while (true) {
							// the user name is part of a quoted table name
							String quotedUser = userName.replace("\"", "\"\"");
							String quotedCode = city.id.replace("'", "''");
							// Picks one random fact not yet shown for this country, joined with
							// the user's row and the country row on the same code. If no row comes
							// back, the country's facts are marked unshown again and the query
							// repeats. A found row ends the loop with break.
							String sql = "SELECT \"user_" + quotedUser + "\".fom_cont_time, "
									+  "\"user_" + quotedUser + "\".fom_cont_fails, countries." + gameState.assets.bundle.get("localField") + ",  "
									+  "countries.continent_id, countries.lat_shift, countries.long_shift,"
									+  "countries.name_as_fake, countries.dist_to_annotate, countries.population,  facts." + gameState.assets.bundle.get("localField") + ", facts.rowid "
									+  "FROM \"user_" + quotedUser + "\", countries, "
									+  "facts "
									+  "WHERE \"user_" + quotedUser + "\"._id = '" + quotedCode + "' "
									+  "AND countries._id = '" + quotedCode + "' "
									+  "AND facts.country_id = '" + quotedCode + "' "
									+  "AND facts.shown = 0 "
									+  "ORDER BY RANDOM() LIMIT 1;";

							queryResult = gameState.database.rawQuery(sql);

							if (!queryResult.next()) {
								String reset = "UPDATE facts SET shown = 0 WHERE country_id = '" + quotedCode + "'";
								gameState.database.execute(reset);
							}else {

								// Columns follow the select order: 0 and 1 are the user's
								// progress, 2 to 8 are country fields, 9 is the fact text and 10
								// is the fact's rowid.
								int cont_time = queryResult.getInt(0);
								int cont_fails = queryResult.getInt(1);
								String displayName = game.sightRepository.decode(queryResult.getString(2), 2);
								String continent = queryResult.getString(3);
								float shiftLat = queryResult.getFloat(4);
								float shiftLong = queryResult.getFloat(5);
								boolean active = queryResult.getInt(6) > 0;
								int distToAnnotate = queryResult.getInt(7);
								int population = queryResult.getInt(8);
								String text = queryResult.getString(9);

								// Fact text is decoded only when it is longer than two characters.
								// Shorter or null text is kept as it is.
								if (text != null && text.length() > 2){
									text = game.sightRepository.decode(text, 3);
								}

								boolean hasFails = cont_fails > 0;

								btCollisionShape shape = null;
								boolean isVisited = true;

								// Only countries whose continent matches userSuffix are counted. A
								// negative cont_time marks one not yet visited: it gets a
								// collision shape from the matching node of extraTextures and
								// counts as remaining. Otherwise it counts as visited. Countries
								// on other continents get no shape and stay marked visited.
								if (continent.equalsIgnoreCase(userSuffix)) {
									if (cont_time < 0) {
										shape = Bullet.obtainStaticNodeShape(gameState.assets.extraTextures.get(i).getNode(city.id), true);
										gameState.remainingCount++;
										if (hasFails) gameState.failCount += cont_fails;
										isVisited = false;
									} else {
										gameState.countryCount++;
										if (hasFails) gameState.failCount += cont_fails;
									}
								}

								CountryBody rb = new CountryBody(gameState.assets.textures.get(i), city.id,
										displayName, continent, shape, isVisited);
                                rb.hasFails = hasFails;
								if (!active) {
									rb.selectable = false;
								}
                                rb.distToAnnotate = distToAnnotate;
                                rb.population = population;
                                rb.fact = text;
                                // Read from the same row as the fact text.
                                rb.factId = queryResult.getInt(10);

								if (isVisited) {
									gameState.visitedCountries.add(rb);
								}

								// apply the longitude shift around the Y axis
								if (shiftLong != 0f) {
									// Vector3.rotate takes degrees, so shiftLong is applied in
									// degrees.
									rb.direction.rotate(Vector3.Y, shiftLong);
								}

								// apply the latitude shift around the horizontal axis
								if (shiftLat != 0) {
									// direction × Y with y zeroed gives a horizontal axis
									// perpendicular to the direction: (0,0,1) × (0,1,0) =
									// (-1,0,0). temp is reused, so no vector is allocated per
									// country.
									temp.set(rb.direction).crs(Vector3.Y).y = 0f;
									rb.direction.rotate(temp, shiftLat);
								}

								// The flag region is looked up by the country code. Centering the
								// origin makes the shared flagScale scale the flag about its
								// middle.
								rb.billboard = new Sprite(gameState.assets.flagsAtlas.findRegion(city.id));
                                rb.billboard.setOriginCenter();
								rb.billboard.setScale(flagScale);
								// Added to the world only when the body has a collision object.
								if (rb.collisionObject != null) gameState.collisionWorld.addCollisionObject(rb.collisionObject);
								gameState.countries.add(rb);
								break;
							}
						}
                    } else if (city.id.startsWith("bound")){
                        // The outline nodes made by BoundsTask become boundary actors.
                        CountryActor actor = new CountryActor(gameState.assets.textures.get(i), city.id);
                        gameState.boundaryActors.add(actor);
                    } else if (!city.id.startsWith("_")){
						// Any other id not starting with "_" becomes a map actor, pale blue for
						// arctic and cobalt for all others.
						CountryActor actor = new CountryActor(gameState.assets.textures.get(i), city.id);
						if (city.id.equals("arctic")){
							actor.materials.get(0).set(ColorAttribute.createDiffuse(UiConstants.paleBlue));
						} else actor.materials.get(0).set(ColorAttribute.createDiffuse(UiConstants.cobalt));
						gameState.mapBoundaries.add(actor);
					}

					// Posted for every node, whichever branch ran, including "_" nodes.
					Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            progress += loadStepWeight / totalSteps;
                        }
                    });
                }
            }


            // playerRank counts the continent's visited plus remaining countries: 12 visited and 4
            // remaining give 16 and a progress of 0.75. With none visited, progress is 0, which
            // also avoids dividing by a zero rank.
            gameState.playerRank = gameState.countryCount + gameState.remainingCount;
            if (gameState.countryCount == 0){
                gameState.progress = 0;
            } else {
                gameState.progress = (float) gameState.countryCount / gameState.playerRank;
                // noFailures needs every continent country visited and no fails recorded.
                if (gameState.remainingCount == 0 && gameState.failCount == 0){
                    gameState.noFailures = true;
                }
            }

            // Puts the country list in random order.
            gameState.countries.shuffle();

            // Set after every gameState write. render() polls it to start the final pause.
            finished = true;
        }
    }

}
