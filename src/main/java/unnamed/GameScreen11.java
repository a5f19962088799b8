/*
 * Loading screen that draws a rotating splash while it builds a HackScreen game state in three
 * stages, then passes that state to the ScreenManager. render moves through the stages by checking
 * the loading flag and the boundsBuilder and physicsLoader fields. First the asset manager loads.
 * Then BoundsBuilder runs on a thread and adds outline line parts to every model in assets.a_11.
 * Render then replaces a_11 with CountryGroups, and PhysicsLoader runs on a second thread to build
 * the collision world and the targets from database rows. Both workers post progress increments,
 * and progress sets the angle of both shaders.
 */
package unnamed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.physics.bullet.Bullet;
import com.badlogic.gdx.graphics.g3d.model.data.ModelNodePart;
import com.badlogic.gdx.graphics.g3d.model.data.ModelNode;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.collision.btCollisionDispatcher;
import com.badlogic.gdx.physics.bullet.collision.btCollisionObject;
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
import com.badlogic.gdx.graphics.g3d.model.data.ModelData;
import com.badlogic.gdx.graphics.g3d.model.data.ModelMesh;
import com.badlogic.gdx.graphics.g3d.model.data.ModelMeshPart;
import com.badlogic.gdx.graphics.GL20;

/**
 * Its fields are shared with the inner Runnables. The workers write gameState, regions and
 * queryResult, and render reads them only after a worker's done flag is set.
 */
public class GameScreen11 implements Screen {
    public ShaderProgram logoShader;
    public ShaderProgram auraShader;
    public HackScreen gameState;
    public ScreenManager game;

    public Texture logoTexture;
    public Texture auraTexture;
    public Texture noWarTexture;
    public SpriteBatch spriteBatch;
    public String dataPath;
    public long elapsedMillis;
    /**
     * Four corners of a full-screen quad in clip space, ordered (-1,-1), (-1,1), (1,-1), (1,1) so
     * a four-vertex triangle strip covers the whole screen.
     */
    public float[] quadVertices = new float[]{-1f, -1f, -1f, 1f, 1f, -1f, 1f, 1f};
    /**
     * Holds quadVertices for glVertexAttribPointer. It is filled once in the constructor and
     * shared by both shader quads.
     */
    public FloatBuffer vertexBuffer = BufferUtils.newFloatBuffer(8);

    /**
     * Uniform and attribute locations, looked up once in initLogoShader and initAuraShader and
     * reused on every frame.
     */
    public int logoRadiusLocation;
    public int logoHalfResolutionLocation;
    public int logoAngleLocation;
    public int logoPositionLocation;

    public int auraRadiusLocation;
    public int auraHalfResolutionLocation;
    public int auraAngleLocation;
    public int auraPositionLocation;
    public String userName;

    public Thread loadThread;
    public Thread boundsThread;
    /**
     * Stays true until assetManager.update reports completion. After that, render moves on to the
     * bounds and physics stages.
     */
    public boolean loading = true;
    /**
     * Drives the shader angle. The asset stage sets it to at most 0.68 of the manager's progress,
     * the bounds stage adds up to 0.08 and the physics stage adds up to 0.24, so it ends at 1.0 or
     * just below.
     */
    public float progress = 0;
    public float progressScale = .68f;


    /**
     * Total share of progress for the bounds stage, split over vertexCount. With 400 nodes, each
     * processed node adds 0.0002.
     */
    public float auraRadiusStep = .08f;
    public BoundsBuilder boundsBuilder;
    /**
     * Total share of progress for the physics stage, split over itemCount.
     */
    public float progressStep = .24f;
    public PhysicsLoader physicsLoader;
    public long physicsStartTime;
    public long boundsStartTime;
    public QueryResult queryResult;
    /**
     * Filled by BoundsBuilder with one builder per model. Render turns each entry into a
     * CountryGroup.
     */
    public ObjectList<ModelData> regions = new ObjectList<>();
    public int screenWidth = GameHolder.settings.getWidth();
    public int screenHeight = GameHolder.settings.getHeight();
    /**
     * Seconds spent waiting after PhysicsLoader finished, before the hand-off.
     */
    public float waitTimer;
    public GameScreen11(ScreenManager game, String userName, String dataPath) {
        this.waitTimer = 0;
        this.game = game;
        this.userName = userName;
        this.dataPath = dataPath;
        this.gameState = new HackScreen(game, userName);
        ShapeFactory.c();
        this.gameState.assets = new GameResources(this.dataPath);
        // put leaves the position at 8, and rewind resets it to 0 so GL reads from the first
        // vertex. The cast binds the call to Buffer.rewind rather than the covariant FloatBuffer
        // override of newer JDKs, so it links on older runtimes as well.
        vertexBuffer.put(quadVertices);
        ((Buffer) vertexBuffer).rewind();
    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void show() {
        // Capacity 2 matches render, which draws at most two sprites between each begin and end call.
        this.spriteBatch = new SpriteBatch(2);
        this.auraTexture = new Texture(this.gameState.assets.resolver.resolve("images/aura_hc.png"));
        this.logoTexture = new Texture(gameState.assets.resolver.resolve("images/logo_hc.png"));
        this.noWarTexture = new Texture(GameHolder.sprites.internal("images/nowar.png"));
        noWarTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        auraTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        logoTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        addBackdrop();

        // Both shaders must exist before applyUniforms, which uses their cached locations. The
        // radius is a quarter of the width: 1080 pixels gives 270.
        initAuraShader();


        initLogoShader();
        applyUniforms(gameState.screenWidth * .25f);

        gameState.assets.H();

        GameHolder.gl.glViewport(0, 0, GameHolder.settings.getWidth(), GameHolder.settings.getHeight());

        // GL_VERTEX_PROGRAM_POINT_SIZE
        GameHolder.gl.glEnable(34370);
        GameHolder.gl.glClearColor(0.05f, 0.05f, 0.07f, 1);

        // Continuous rendering keeps render, and with it assetManager.update and the stage checks,
        // running every frame without input.
        GameHolder.settings.setContinuousRendering(true);
    }

    /**
     * Wraps the meridians asset in an AuraActor and adds it to gameState.effects.
     */
    public void addBackdrop() {
        AuraActor backdrop = new AuraActor(gameState.assets.meridians);
        gameState.effects.c(backdrop);
    }


    public void disposeTextures() {
        this.auraTexture.dispose();
        this.logoTexture.dispose();
        this.noWarTexture.dispose();
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    /** The loader is left for good when its game screen is set: its textures are freed. */
    @Override
    public void hide() {
        // dispose also frees the sprite batch and both shaders, so render must not run again until
        // show has rebuilt them.
        dispose();
    }


    @Override
    public void dispose() {
        disposeTextures();
        spriteBatch.dispose();
        logoShader.dispose();
        auraShader.dispose();
    }

    @Override
    public void render(float dt) {
        // Loading runs in three stages: assets, boundary meshes, then physics and database data.
        if (loading) {
            // Counts only during the asset stage. dt is in seconds, so a 0.016 frame adds 16.
            elapsedMillis += dt * 1000f;
            // Read before update, so on the frame where loading completes the value can still be
            // below 0.68.
            progress = gameState.assets.assetManager.getProgress() * progressScale;

            // The calls below run once, on the frame where update reports that every queued asset
            // is loaded.
            if (this.gameState.assets.assetManager.update()) {
                gameState.assets.C();
                gameState.assets.s();
                gameState.assets.j();
                gameState.assets.I();
                // Blocks until anything the preceding calls queued is loaded, so the later steps
                // can use it.
                gameState.assets.assetManager.finishLoading();
                gameState.assets.z();
                gameState.assets.d();
                gameState.assets.B();
                gameState.assets.x();
                gameState.assets.n();
                // Integer division: a width of 1080 passes 2, and any width under 400 passes 0.
                gameState.assets.y(screenWidth / 400);
                boundsBuilder = new BoundsBuilder();
                boundsThread = new Thread(boundsBuilder);
                // BoundsBuilder reads assets.a_11 on its own thread, so a_11 must be fully loaded
                // first. Clearing loading below sends the next frame to the check for the second
                // stage.
                boundsThread.start();
                boundsStartTime = Clock.a();
                loading = false;
            }
        } else if (boundsBuilder.isDone() && physicsLoader == null) {
            gameState.assets.i();
            // The bounds thread has finished with a_11, so it can be replaced without racing that
            // thread.
            gameState.assets.a_11.clear();
            for (ModelData region : regions) {
                gameState.assets.a_11.add(new CountryGroup(region));
            }


            // Started only after a_11 holds CountryGroups, because PhysicsLoader casts each entry
            // to CountryGroup.
            physicsLoader = new PhysicsLoader();

            loadThread = new Thread(physicsLoader);
            loadThread.start();
            physicsStartTime = Clock.a();
        } else if (physicsLoader != null && physicsLoader.isDone()) {
            // Waits 0.2 seconds after physics is done, about 12 to 13 frames at 60 fps.
            if (!(waitTimer >= .2f)) {
                waitTimer += dt;
            } else {
                // 0x4100: color and depth buffer bits; 0x8000: coverage buffer bit
                GameHolder.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT | (GameHolder.settings.getBufferFormat().coverageSampling ? GL20.GL_COVERAGE_BUFFER_BIT_NV : 0));
                physicsLoader = null;
                boundsBuilder = null;

                // Returns right after the hand-off, so the splash is not drawn again in this
                // frame.
                game.f(gameState);
                return;
            }
        }


        GameHolder.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT | (GameHolder.settings.getBufferFormat().coverageSampling ? GL20.GL_COVERAGE_BUFFER_BIT_NV : 0));

        spriteBatch.begin();
        // A square of side screenWidth, centred vertically. On a 1080 by 1920 screen its y is 960
        // - 540 = 420, so it spans 420 to 1500.
        spriteBatch.draw(auraTexture, 0, gameState.screenHeight * .5f - gameState.screenWidth * .5f, gameState.screenWidth, gameState.screenWidth);
        spriteBatch.end();

        updateShaderAngles();
        // GL_BLEND
        GameHolder.gl.glEnable(3042);
        drawAuraQuad();
        spriteBatch.begin();
        spriteBatch.draw(logoTexture, 0, gameState.screenHeight * .5f - gameState.screenWidth * .5f, gameState.screenWidth, gameState.screenWidth);
        // Banner placed at x = w/4 and y = w/10 with size w/2 by w/10. A width of 1080 gives x
        // 270, y 108 and size 540 by 108.
        spriteBatch.draw(noWarTexture, screenWidth * .25f, screenWidth * .1f, screenWidth * .5f, screenWidth * .1f);
        spriteBatch.end();
        GameHolder.gl.glEnable(3042);
        // Drawn last, so the logo shader's output lies over every sprite.
        drawLogoQuad();
    }

    /**
     * Draws the full-screen quad through logoShader, so the fragment shader decides what appears
     * in each pixel. Its uniforms must already have been set by applyUniforms and
     * updateShaderAngles.
     */
    public void drawLogoQuad() {
        this.logoShader.begin();
        GameHolder.gl.glEnableVertexAttribArray(logoPositionLocation);
        // two floats per vertex (GL_FLOAT), drawn as a triangle strip
        GameHolder.gl.glVertexAttribPointer(logoPositionLocation, 2, 5126, false, 0, vertexBuffer);
        GameHolder.gl.glDrawArrays(5, 0, 4);
        this.logoShader.end();
    }

    public void drawAuraQuad() {
        this.auraShader.begin();
        GameHolder.gl.glEnableVertexAttribArray(auraPositionLocation);
        GameHolder.gl.glVertexAttribPointer(auraPositionLocation, 2, 5126, false, 0, vertexBuffer);
        GameHolder.gl.glDrawArrays(5, 0, 4);
        this.auraShader.end();
    }

    /**
     * Builds the logo program from the shared vertex shader and caches its locations. It differs
     * from initAuraShader only in the fragment shader.
     */
    public void initLogoShader() {
        String vertexShader;
        String fragmentShader;

        vertexShader = Constants.vertexSphereShaderE;
        fragmentShader = Constants.fragmentFlashHcShader;

        logoShader = new ShaderProgram(vertexShader, fragmentShader);
        logoShader.isCompiled();

        logoRadiusLocation = logoShader.getUniformLocation("u_auraRadius");
        logoHalfResolutionLocation = logoShader.getUniformLocation("u_halfResolution");
        logoAngleLocation = logoShader.getUniformLocation("u_angle");
        logoPositionLocation = logoShader.getAttributeLocation("a_position");
    }

    public void initAuraShader() {
        String vertexShader;
        String fragmentShader;

        vertexShader = Constants.vertexSphereShaderE;
        fragmentShader = Constants.fragmentSectorHcShader;

        auraShader = new ShaderProgram(vertexShader, fragmentShader);
        auraShader.isCompiled();

        auraRadiusLocation = auraShader.getUniformLocation("u_auraRadius");
        auraHalfResolutionLocation = auraShader.getUniformLocation("u_halfResolution");
        auraAngleLocation = auraShader.getUniformLocation("u_angle");
        auraPositionLocation = auraShader.getAttributeLocation("a_position");
    }

    /**
     * Sets the values that stay fixed for the screen's lifetime. Uniforms keep their values in the
     * program between begin and end, so show sets them once. A 1080 by 1920 screen gives a
     * halfResolution of (540, 960).
     */
    public void applyUniforms(float auraRadius) {
        Vector2 halfResolution = new Vector2(gameState.screenWidth * 0.5f, gameState.screenHeight * 0.5f);

        auraShader.begin();
        auraShader.setUniformf(auraRadiusLocation, auraRadius);
        auraShader.setUniformf(auraHalfResolutionLocation, halfResolution);
        auraShader.end();

        logoShader.begin();
        logoShader.setUniformf(logoRadiusLocation, auraRadius);
        logoShader.setUniformf(logoHalfResolutionLocation, halfResolution);
        logoShader.end();
    }

    /**
     * The angle is progress × 2 × 3.14 radians. A progress of 0.5 gives 3.14, and a progress of 1
     * gives 6.28, just short of a full turn.
     */
    public void updateShaderAngles() {
        auraShader.begin();
        auraShader.setUniformf(auraAngleLocation, progress * 3.14F * 2F);
        auraShader.end();

        logoShader.begin();
        logoShader.setUniformf(logoAngleLocation, progress * 3.14F * 2F);
        logoShader.end();
    }

    /**
     * For every node of every model in a_11, adds a "bound_" node whose parts point at new
     * line-list mesh parts. Each new part holds the outline edges of one of the node's triangle
     * parts.
     */
    public class BoundsBuilder implements Runnable {
        /**
         * Holds the total node count across all models, even though counted as vertices. It only
         * serves as the divisor for progress. Nodes skipped in run add nothing, so this stage can
         * add less than auraRadiusStep.
         */
        public int vertexCount;
        /**
         * volatile and written last in run, so another thread that sees true also sees the filled
         * regions list.
         */
        public volatile boolean done;
        /**
         * Reused for every mesh part and cleared before each one.
         */
        public ObjectList<Triangle> triangles;
        public ObjectList<Short> boundaryIndices;

        public BoundsBuilder() {
            this.done = false;
            this.triangles = new ObjectList<>(1000);
            this.boundaryIndices = new ObjectList<>();
        }

        // An edge is on the boundary when no other triangle contains both of its vertices.
        public boolean isBoundaryEdge(short vertex1, short vertex2, Triangle currentTriangle, ObjectList<Triangle> allTriangles) {
            for (int i = 0; i < allTriangles.size; i++) {
                Triangle triangle = allTriangles.get(i);

                if (triangle != currentTriangle) {
                    int sharedVertices = 0;

                    if (vertex1 == triangle.vertex1 || vertex1 == triangle.vertex2 || vertex1 == triangle.vertex3) {
                        sharedVertices++;
                    }
                    if (vertex2 == triangle.vertex1 || vertex2 == triangle.vertex2 || vertex2 == triangle.vertex3) {
                        sharedVertices++;
                    }

                    if (sharedVertices == 2) {
                        return false;
                    }
                }
            }

            return true;
        }

        public boolean isDone() {
            return done;
        }

        @Override
        public void run()  {

            vertexCount = 0;
            for (Model countryGroup : gameState.assets.a_11) {
                vertexCount += countryGroup.nodes.size;
            }

            for (Model countryGroup : gameState.assets.a_11) {
                GlobeModelBuilder builder = new GlobeModelBuilder();
                builder.build(countryGroup);

                ModelMesh model = null;
                Bone boundBone;
                ModelNodePart terraAttribute;
                ModelMeshPart terraData = null;
                MeshAttribute boundAttribute;
                for (ModelNode bone : builder.nodes) {
                    // Skips the hidden, arc and outline nodes. The nodes appended below have ids
                    // starting with "bound_", so this check skips them if the loop reaches them.
                    if (bone.id.startsWith("bound") || bone.id.startsWith("_") || bone.id.startsWith("arc")) {
                        continue;
                    }

                    boundBone = new Bone();
                    boundBone.id = "bound_" + bone.id;
                    // The rotation is copied into a new Quaternion, so the outline node does not
                    // share the source node's instance.
                    boundBone.rotation = new Quaternion(bone.rotation);
                    boundBone.meshId = bone.meshId;

                    for (int i = 0; i < bone.parts.length; i++) {

                        terraAttribute = bone.parts[i];

                        // Uses the first mesh whose id equals the node's meshId.
                        for (ModelMesh part : builder.meshes) {
                            if (part.id.equals(bone.meshId)) {
                                model = part;
                                break;
                            }
                        }
                        // No break here, so if several parts share the id, the last match is used.
                        for (ModelMeshPart meshPart1 : model.parts) {
                            if (meshPart1.id.equals(terraAttribute.meshPartId)) {
                                terraData = meshPart1;
                            }
                        }

                        boundaryIndices.clear();
                        triangles.clear();

                        // Indices are read three at a time as a triangle list.
                        for (int j = 0; j < terraData.indices.length; j += 3) {
                            short vertex1 = terraData.indices[j];
                            short vertex2 = terraData.indices[j + 1];
                            short vertex3 = terraData.indices[j + 2];


                            Triangle triangle = new Triangle(vertex1, vertex2, vertex3);
                            triangles.c(triangle);
                        }

                        // Outline edges are appended as index pairs. With triangles (0,1,2) and
                        // (2,1,3), the result is [0,1,2,0,1,3,3,2]: four segments around the quad,
                        // with the shared edge 1-2 left out.
                        for (Triangle triangle : triangles) {
                            if (isBoundaryEdge(triangle.vertex1, triangle.vertex2, triangle, triangles)) {
                                boundaryIndices.c(triangle.vertex1);
                                boundaryIndices.c(triangle.vertex2);
                            }

                            if (isBoundaryEdge(triangle.vertex2, triangle.vertex3, triangle, triangles)) {
                                boundaryIndices.c(triangle.vertex2);
                                boundaryIndices.c(triangle.vertex3);
                            }

                            if (isBoundaryEdge(triangle.vertex3, triangle.vertex1, triangle, triangles)) {
                                boundaryIndices.c(triangle.vertex3);
                                boundaryIndices.c(triangle.vertex1);
                            }
                        }

                        ModelMeshPart boundData = new ModelMeshPart();
                        // The same id is stored in the node part below, which links the new mesh
                        // part to the outline node.
                        boundData.id = terraData + "_bound";
                        boundData.indices = new short[boundaryIndices.size];
                        int l = 0;
                        ObjectList<Short> shorts = boundaryIndices;
                        for (int k = 0; k < shorts.size; k++) {
                            short boundary = shorts.get(k);
                            boundData.indices[l++] = boundary;
                        }
                        // 1 is GL_LINES, so each pair of indices draws one segment.
                        boundData.primitiveType = 1;
                        // Arrays are fixed size, so a longer copy with the new part appended
                        // replaces model.parts.
                        ObjectList<ModelMeshPart> toMeshPart = new ObjectList<>(model.parts);
                        toMeshPart.c(boundData);
                        model.parts = toMeshPart.toArray(ModelMeshPart.class);

                        boundAttribute = new MeshAttribute();
                        boundAttribute.materialId = "bound";
                        boundAttribute.meshPartId = boundData.id;
                        ObjectList<ModelNodePart> meshAttributes = new ObjectList<>();
                        // parts is null only for the first attribute of a new bone; later attributes
                        // are appended to it.
                        if (boundBone.parts != null) {
                            meshAttributes.addAll(boundBone.parts);
                        }
                        meshAttributes.c(boundAttribute);
                        boundBone.parts = meshAttributes.toArray(ModelNodePart.class);
                        // The outline node is added once, on the first part. Later parts reassign
                        // parts on that same object, so it still gets them.
                        if (i == 0) {
                            builder.nodes.add(boundBone);
                        }

                    }

                    // Posted once for each processed node, so progress is changed by the posted
                    // runnable rather than directly by this thread.
                    GameHolder.preferences.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            progress += auraRadiusStep / vertexCount;
                        }
                    });
                }
                // Appended only after all of the model's nodes are processed, and done is set only
                // after every model.
                regions.c(builder);
            }
            done = true;
        }
    }

    /**
     * Builds the Bullet collision world and reads the user's totals. It then walks every node id
     * of every CountryGroup to create targets and actors in gameState.
     */
    public class PhysicsLoader implements Runnable {
        /**
         * Total node count across a_11. It serves as the divisor for this stage's progress.
         */
        public int itemCount;
        public boolean done = false;
        public int counter = 0;

        public boolean isDone() {
            return this.done;
        }

        @Override
        public void run() {

            Vector3 axis = new Vector3();

            gameState.collisionConfig = new btDefaultCollisionConfiguration();
            gameState.dispatcher = new btCollisionDispatcher(gameState.collisionConfig);
            gameState.broadphase = new btDbvtBroadphase();
            gameState.collisionWorld = new btCollisionWorld(gameState.dispatcher, gameState.broadphase, gameState.collisionConfig);

            // The broadphase, dispatcher and configuration are added to gameState.disposables.
            gameState.disposables.c(gameState.broadphase);
            gameState.disposables.c(gameState.dispatcher);
            gameState.disposables.c(gameState.collisionConfig);

            // Single quotes are doubled to keep the name inside the SQL literal, so a name such as
            // ab'c becomes 'ab''c'.
            queryResult = gameState.database.G("SELECT hc_pauses, hc_hscore , hc_avg_score FROM users WHERE name = '" + userName.replace("'", "''") + "'");
            if (queryResult.c()) {
                // Column indexes follow the select list: 0 is hc_pauses, 1 is hc_hscore and 2 is
                // hc_avg_score.
                gameState.pausesLeft = queryResult.b(0);
                gameState.highScore = queryResult.a(1);
                gameState.lastScore = queryResult.a(2);
            }

            itemCount = 0;
            for (Model countryGroup : gameState.assets.a_11) {
                itemCount += countryGroup.nodes.size;
            }

            for (int i = 0; i < gameState.assets.a_11.size; i++) {
                final CountryGroup countryGroup = (CountryGroup) gameState.assets.a_11.get(i);
                for (int j = 0; j < countryGroup.items.size; j++) {
                    final CityItem city = countryGroup.b.get(j);
                    // Three-letter ids are countries; "rus" is shown as a static actor only.
                    if (city.a_5.length() == 3) {
                        if (city.a_5.equals("rus")) {

                            CountryActor actor = new CountryActor(gameState.assets.a_11.get(i), city.a_5);
                            actor.materials.get(0).set(ColorAttribute.createDiffuse(Constants.slateDeep));
                            gameState.staticObjects.c(actor);

                        } else {

                            // The table name sits in double quotes, so double quotes in the user
                            // name are doubled, while the id sits in single quotes. For example,
                            // a"b gives "user_a""b".
                            String tableUser = userName.replace("\"", "\"\"");
                            String cityId = city.a_5.replace("'", "''");
                            // Column indexes used below: 0 hc_solved, 1 the name column picked by
                            // the localizer's "localField" entry, 2 continent_id, 3 lat_shift, 4
                            // long_shift, 5 name_as_fake and 6 dist_to_annotate.
                            queryResult = gameState.database.rawQuery("SELECT \"user_" + tableUser + "\"." + "hc_solved" + ", countries." + gameState.assets.localizer.get("localField") + ", countries.continent_id" + ", countries.lat_shift" + ", countries.long_shift" + ", countries.name_as_fake" + ", countries.dist_to_annotate" + " FROM \"user_" + tableUser + "\"," + " countries WHERE " + "\"user_" + tableUser + "\"." + "_id = '" + cityId + "' AND countries._id = '" + cityId + "' AND countries._id = '" + cityId + "';");

                            if (queryResult.c()) {

                                // Any hc_solved above 0 counts as solved.
                                boolean solved = queryResult.b(0) > 0;

                                String intel = queryResult.d(2);

                                String name = game.a_11.G(queryResult.d(1), 7);

                                float latOffset = queryResult.a(3);
                                float longOffset = queryResult.a(4);
                                boolean renderCity = false;

                                // A name_as_fake above 0 keeps the target rendered; otherwise selectable
                                // is cleared.
                                if (queryResult.b(5) > 0) {
                                    renderCity = true;
                                }

                                int highScore = queryResult.b(6);

                                btCollisionShape civ = null;

                                // Only unsolved countries get a collision shape.
                                if (!solved) {

                                    civ = ShapeFactory.createShape(gameState.assets.sceneGroupsB.get(i).getNode(city.a_5), true);

                                    // lives counts the unsolved targets and solvedCount the solved
                                    // ones. Together they are the denominator of scorePercent.
                                    gameState.lives++;
                                } else {

                                    gameState.solvedCount++;
                                }

                                final CountryBody target = new CountryBody(gameState.assets.a_11.get(i), city.a_5, name, intel, civ, solved);
                                if (!renderCity) {
                                    target.selectable = false;
                                }

                                target.distToAnnotate = highScore;

                                gameState.targets.c(target);

                                if (solved) {
                                    gameState.capturedTargets.c(target);
                                    target.materials.get(0).set(ColorAttribute.createDiffuse(Constants.slateDark));
                                } else {
                                    target.materials.get(0).set(ColorAttribute.createDiffuse(Constants.grayBlue));
                                }

                                // The longitude shift turns about the Y axis, in degrees. It is
                                // applied first, because the axis for the latitude shift is taken
                                // from the already-turned vector.
                                if (longOffset != 0) {
                                    target.c_6.rotate(Vector3.Y, longOffset);
                                }
                                if (latOffset != 0) {
                                    // The axis is the vector crossed with Y: for (0,0,1) it is
                                    // (-1,0,0). Turning about it tilts the vector toward or away
                                    // from the pole.
                                    axis.set(target.c_6).crs(Vector3.Y);
                                    axis.y = 0;
                                    target.c_6.rotate(axis, latOffset);
                                }

                                // Targets whose collisionObject is null are left out of the collision world.
                                btCollisionObject collision = target.collisionObject;

                                if (collision != null) {
                                    gameState.collisionWorld.addCollisionObject(collision);
                                }
                            }
                        }
                    } else if (city.a_5.startsWith("bound")) {
                        CountryActor bound = new CountryActor(gameState.assets.a_11.get(i), city.a_5);
                        bound.materials.get(0).set(ColorAttribute.createDiffuse(Constants.lightSlate));

                        gameState.boundObjects.c(bound);
                    } else if (city.a_5.startsWith("_")) {
                        // Ids starting with "_" are not displayed.
                    } else {
                        // Any other id becomes a static actor: "arctic" in paleBlue and everything
                        // else in gray.
                        CountryActor state = new CountryActor(gameState.assets.a_11.get(i), city.a_5);

                        if (city.a_5.equals("arctic")) {
                            state.materials.get(0).set(ColorAttribute.createDiffuse(Constants.paleBlue));
                        } else {
                            state.materials.get(0).set(ColorAttribute.createDiffuse(Constants.gray));
                        }

                        gameState.staticObjects.c(state);
                    }

                    GameHolder.preferences.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            progress += progressStep / itemCount;
                        }
                    });

                }
            }

            // Rounds down to one decimal. With 3 solved and 5 left, 1000 × 3 / 8 = 375, which
            // gives 37.5. With none of either, 0/0 is NaN, which casts to 0, so the result is 0.0.
            gameState.scorePercent = (int) (10 * 100f * gameState.solvedCount / (gameState.solvedCount + gameState.lives)) / 10f;

            // Shuffled, so the targets come in random order.
            gameState.targets.shuffle();

            // Set last, after every field this loader writes, because render switches screens once
            // it sees true.
            done = true;
        }

    }

    /**
     * Holds the three vertex indices of one triangle. isBoundaryEdge compares triangles by
     * reference.
     */
    public class Triangle {
        public short vertex1;
        public short vertex2;
        public short vertex3;

        public Triangle(short vertex1, short vertex2, short vertex3) {
            this.vertex1 = vertex1;
            this.vertex2 = vertex2;
            this.vertex3 = vertex3;
        }
    }
}
