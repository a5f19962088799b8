/*
 * Runs a staged loading screen for the globe world and draws a circular progress aura while it
 * works. render polls the asset manager each frame. When the assets are done it runs the asset
 * setup calls and starts BoundsBuilder on a thread; as each task reports isDone it starts
 * PhysicsSetupTask, then CityLoader, each on its own thread. The tasks fill shared state (regions,
 * primaryTracks, the collision world, sights, cities) and post progress increments through
 * postRunnable. After the city stage and 0.2 s of fade time, render hands control to the world
 * screen.
 */
package unnamed;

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
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.model.data.ModelData;
import com.badlogic.gdx.graphics.g3d.model.data.ModelMesh;
import com.badlogic.gdx.graphics.g3d.model.data.ModelMeshPart;
import com.badlogic.gdx.graphics.g3d.model.data.ModelNode;
import com.badlogic.gdx.graphics.g3d.model.data.ModelNodePart;
import com.badlogic.gdx.graphics.GL20;

public class GameScreen12 implements Screen2 {

    public String userName;
    public String mapName;
    public ScreenManager game;
    public CitySightsScreen world;

    /**
     * Shared by PhysicsSetupTask and CityLoader; render starts CityLoader only after
     * PhysicsSetupTask reports done, so the two tasks use this field one after the other.
     */
    public QueryResult resultCursor;

    public SpriteBatch batch;

    /**
     * Uniform and attribute locations are filled by initAuraShader and initOverlayShader, which
     * must run before updateUniforms, updateShaderAngles or any draw call.
     */
    public int angleLocation;
    public int halfResolutionLocation;
    public int auraRadiusLocation;
    public Texture auraTexture;
    public Texture logoTexture;
    public Texture nowarTexture;

    public ShaderProgram overlayShader;
    public int overlayAngleLocation;
    public int overlayHalfResolutionLocation;
    public int overlayAuraRadiusLocation;
    public int overlayPositionLocation;
    /**
     * Corners of clip space in triangle-strip order: (-1,-1), (-1,1), (1,-1), (1,1) form two
     * triangles that cover the whole viewport.
     */
    public float[] quadCorners = {
        -1f, -1f,
        -1f,  1f,
         1f, -1f,
         1f,  1f
    };
    /**
     * Eight floats, two per corner; the constructor fills it from quadCorners, and both draw
     * methods read it as vertex positions.
     */
    public FloatBuffer quadBuffer = BufferUtils.newFloatBuffer(8);


    public int positionLocation;
    public ShaderProgram auraShader;

    /**
     * Stage start times come from Clock.now() and are set as each background task starts.
     */
    public long elapsedMillis;
    public long loadStartTime;
    public long physicsStartTime;
    public long cityStartTime;

    /**
     * Stays true until the asset manager's update first returns true; after that render follows
     * the background-task chain.
     */
    public boolean loading = true;
    public Thread boundsThread;
    public Thread physicsThread;
    public Thread cityThread;

    /**
     * Drives the aura angle as progress * 6.28 radians, so 0.5 gives about half a turn.
     */
    public float progress = 0f;
    /**
     * The four stage weights add up to 1.0. Asset loading sets progress to at most 0.74, and each
     * stage then adds its weight split over its item count. For example, 70 bounds nodes add 0.001
     * each.
     */
    public float loadWeight = 0.74f;
    public float boundsWeight = 0.07f;
    public float physicsWeight = 0.16f;
    public float cityWeight = 0.03f;

    public BoundsBuilder boundsBuilder;
    public PhysicsSetupTask physicsSetup;
    public CityLoader cityLoader;
    /**
     * Written by the BoundsBuilder thread; render reads it only after isDone returns true.
     */
    public ObjectList<ModelData> regions = new ObjectList<ModelData>();
    /**
     * Read once at construction and used to place the nowar texture.
     */
    public int screenWidth = GameHolder.settings.getWidth();
    /**
     * Seconds counted after CityLoader finishes; the switch to the world screen waits until this
     * reaches 0.2.
     */
    public float fadeTime = 0f;

    /**
     * Both programs get the same radius and half resolution, with x from auraSize / 2 and y from
     * screenHeight / 2. Each program is bound first because setUniformf applies to the bound
     * program. show passes auraSize * 0.25, so an auraSize of 400 gives radius 100 and a half
     * resolution of (200, screenHeight / 2).
     */
    public void updateUniforms(float auraRadius) {
        Vector2 resolution = new Vector2(world.auraSize * 0.5f, world.screenHeight * 0.5f);
        auraShader.bind();
        auraShader.setUniformf(auraRadiusLocation, auraRadius);
        auraShader.setUniformf(halfResolutionLocation, resolution);

        overlayShader.bind();
        overlayShader.setUniformf(overlayAuraRadiusLocation, auraRadius);
        overlayShader.setUniformf(overlayHalfResolutionLocation, resolution);
    }

    /**
     * Builds a double-quoted table name from "user_", userName and suffix, doubling any embedded
     * double quote. For example, userName a"b with suffix "_cities" gives "user_a""b_cities".
     */
    private String quotedUserTable(String suffix) {
        return "\"" + ("user_" + userName + suffix).replace("\"", "\"\"") + "\"";
    }

    /**
     * Wraps value in single quotes and doubles embedded ones, so O'Neil becomes 'O''Neil'; a null
     * value throws NullPointerException from replace.
     */
    private static String sqlLiteral(String value) {
        return "'" + value.replace("'", "''") + "'";
    }

    /**
     * The third argument is the map name, passed to both CitySightsScreen and AssetLoader. world,
     * its collision group and world.app must exist here because show and render read them with no
     * null checks.
     */
    public GameScreen12(ScreenManager game, String userName, String string) {
        this.game = game;
        this.userName = userName;
        mapName = string;
        world = new CitySightsScreen(game, userName, string);
        ShapeFactory.init();
        world.collisionGroup = new CollisionGroup();
        world.app = new AssetLoader(string);

        // put advances the buffer position to 8; the rewind back to 0 lets glVertexAttribPointer
        // read the corners from the start.
        quadBuffer.put(quadCorners);
        ((Buffer) quadBuffer).rewind();
    }


    @Override
    public void show() {
        // Sized for two sprites, the largest number drawn between one begin and end in render.
        batch = new SpriteBatch(2);

        auraTexture = new Texture(world.app.textureResolver.resolve("images/aura.png"));
        logoTexture = new Texture(world.app.textureResolver.resolve("images/logo.png"));
        nowarTexture = new Texture(GameHolder.sprites.internal("images/nowar.png"));
        nowarTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        auraTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        logoTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // Adds the AuraActor built from the asset loader's music player to the world.
        addWorldObjects();

        initAuraShader();
        initOverlayShader();
        // Must follow both init calls, since it sets uniforms on the programs they create.
        updateUniforms(world.auraSize * 0.25f);
        // Queues the assets whose loading render then polls each frame.
        world.app.queueAssets();

        GameHolder.gl.glViewport(0, 0, GameHolder.settings.getWidth(), GameHolder.settings.getHeight());
        // GL_VERTEX_PROGRAM_POINT_SIZE
        GameHolder.gl.glEnable(34370);
        GameHolder.gl.glClearColor(0f, 0.016f, 0.078f, 1f);
        // Keeps render running every frame so the asset polling and background-task checks keep
        // advancing.
        GameHolder.settings.setContinuousRendering(true);
    }

    public void addWorldObjects() {
        world.auraActors.add(new AuraActor(world.app.musicPlayer));
    }


    public void disposeTextures() {
        auraTexture.dispose();
        logoTexture.dispose();
        nowarTexture.dispose();
    }
    @Override
    public void dispose() {
        disposeTextures();
        batch.dispose();
        auraShader.dispose();
        overlayShader.dispose();
    }

    /** Empty, as the twin loaders' hide (AuraScreen3, AuraGameScreen). */
    @Override
    public void hide() {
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
    public void render(float delta) {
        // While loading, progress comes straight from the asset manager, e.g. 50% loaded gives 0.5
        // * 0.74 = 0.37.
        if (loading) {
            elapsedMillis += delta * 1000f;
            progress = world.app.assetManager.getProgress() * loadWeight;
            // On the frame update first returns true, the setup calls run once in this order.
            // queueFontAssets is followed by finishLoading before the skin, drawables, sounds and
            // bundle are loaded.
            if (world.app.assetManager.update()) {
                world.app.onReady();
                world.app.setLinearFilters();
                world.app.collectTracks();
                world.app.assignFonts();
                world.app.queueFontAssets();
                world.app.assetManager.finishLoading();
                world.app.loadSkin();
                world.app.loadDrawables();
                world.app.createSoundEffects();
                world.app.createWinSound();
                world.app.loadBundle();

                // Flipping loading to false sends later frames to the task-chain branch, so
                // BoundsBuilder starts only once.
                boundsBuilder = new BoundsBuilder();
                boundsThread = new Thread(boundsBuilder);
                boundsThread.start();
                loadStartTime = Clock.now();
                loading = false;
            }
        } else {
            // Each stage starts only when the previous task is done and its own task is still
            // null, so every stage starts exactly once. primaryTracks is cleared and refilled with
            // a CountryGroup per region; PhysicsSetupTask depends on this when it casts each track
            // to CountryGroup.
            if (boundsBuilder.isDone() && physicsSetup == null) {
                world.app.unloadSounds();
                world.app.primaryTracks.clear();
                for (ModelData region : regions) {
                    world.app.primaryTracks.add(new CountryGroup(region));
                }

                physicsSetup = new PhysicsSetupTask();
                physicsThread = new Thread(physicsSetup);
                physicsThread.start();
                physicsStartTime = Clock.now();
            } else if (physicsSetup != null && physicsSetup.isDone() && cityLoader == null) {
                cityLoader = new CityLoader();
                cityThread = new Thread(cityLoader);
                cityThread.start();
                cityStartTime = Clock.now();
            } else if (cityLoader != null && cityLoader.isDone() && fadeTime >= 0.2f) {
                GameHolder.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT | (GameHolder.settings.getBufferFormat().coverageSampling ? GL20.GL_COVERAGE_BUFFER_BIT_NV : 0));
                physicsSetup = null;
                boundsBuilder = null;
                GameHolder.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT | (GameHolder.settings.getBufferFormat().coverageSampling ? GL20.GL_COVERAGE_BUFFER_BIT_NV : 0));
                game.setScreen(world);
                return;
            } else {
                // Counts fade time only after the city stage is done; at 60 fps, 0.2 s takes about
                // 12 frames.
                if (cityLoader != null && cityLoader.isDone()) {
                    fadeTime += delta;
                }

            }
        }

        // color and depth buffers, plus the coverage buffer when enabled
        GameHolder.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT | (GameHolder.settings.getBufferFormat().coverageSampling ? GL20.GL_COVERAGE_BUFFER_BIT_NV : 0));

        batch.begin();
        // Draws the aura texture as an auraSize square at x = 0, centred on the vertical middle.
        // With screenHeight 1080 and auraSize 600, y = 540 - 300 = 240.
        batch.draw(auraTexture, 0, world.screenHeight * 0.5f - world.auraSize * 0.5f, world.auraSize, world.auraSize);
        batch.end();

        // The angle uniforms are set before either shader draws, so the sector matches this
        // frame's progress.
        updateShaderAngles();
        // GL_BLEND
        GameHolder.gl.glEnable(3042);
        // Layer order: the aura texture, the sector shader over the full quad, the logo and nowar
        // textures, then the flash overlay on top.
        drawAura();

        batch.begin();
        batch.draw(logoTexture, 0, world.screenHeight * 0.5f - world.auraSize * 0.5f, world.auraSize, world.auraSize);
        // Placed from screenWidth alone: with a width of 1000 it sits at x 250, y 100 and is 500
        // by 100, centred horizontally.
        batch.draw(nowarTexture, this.screenWidth * 0.25f, screenWidth * 0.1f, screenWidth * 0.5f, screenWidth * 0.1f);
        batch.end();

        GameHolder.gl.glEnable(3042);
        drawOverlay();
    }

    /**
     * Uses the overlay program's own a_position location, since attribute locations belong to each
     * program separately; the vertices come from quadBuffer, so it covers the full viewport.
     */
    public void drawOverlay() {
        overlayShader.bind();

        // two floats per vertex (GL_FLOAT), drawn as GL_TRIANGLE_STRIP
        GameHolder.gl.glEnableVertexAttribArray(overlayPositionLocation);
        GameHolder.gl.glVertexAttribPointer(overlayPositionLocation, 2, 5126, false, 0, quadBuffer);
        GameHolder.gl.glDrawArrays(5, 0, 4);
    }

    /**
     * Same full-viewport quad as drawOverlay, drawn with the sector program and its own attribute
     * location.
     */
    public void drawAura() {
        auraShader.bind();

        GameHolder.gl.glEnableVertexAttribArray(positionLocation);
        GameHolder.gl.glVertexAttribPointer(positionLocation, 2, 5126, false, 0, quadBuffer);
        GameHolder.gl.glDrawArrays(5, 0, 4);
    }

    /**
     * Shares the vertex shader with the aura program but uses the flash fragment shader, and
     * caches its four locations for updateUniforms, updateShaderAngles and drawOverlay.
     */
    public void initOverlayShader() {
        overlayShader = new ShaderProgram(UiConstants.vertexSphereShaderE, UiConstants.fragmentFlashShader);
        overlayShader.isCompiled();
        overlayAuraRadiusLocation = overlayShader.getUniformLocation("u_auraRadius");
        overlayHalfResolutionLocation = overlayShader.getUniformLocation("u_halfResolution");
        overlayAngleLocation = overlayShader.getUniformLocation("u_angle");
        overlayPositionLocation = overlayShader.getAttributeLocation("a_position");
    }

    /**
     * Sector-shader program; its cached locations are used by updateUniforms, updateShaderAngles
     * and drawAura.
     */
    public void initAuraShader() {
        auraShader = new ShaderProgram(UiConstants.vertexSphereShaderE, UiConstants.fragmentSectorShader);
        auraShader.isCompiled();

        auraRadiusLocation = auraShader.getUniformLocation("u_auraRadius");
        halfResolutionLocation = auraShader.getUniformLocation("u_halfResolution");
        angleLocation = auraShader.getUniformLocation("u_angle");
        positionLocation = auraShader.getAttributeLocation("a_position");
    }

    /**
     * 6.28 is close to 2π, so progress 0.25 gives about 1.57 radians, a quarter turn, on both
     * programs.
     */
    public void updateShaderAngles() {
        auraShader.bind();
        auraShader.setUniformf(angleLocation, progress * 6.28f);

        overlayShader.bind();
        overlayShader.setUniformf(overlayAngleLocation, progress * 6.28f);
    }

    /**
     * For each primary track, builds the model data, and for each eligible node adds a bound_ node
     * whose parts are new index lists holding the outline edges of the node's mesh parts. The
     * builder then goes into regions.
     */
    public class BoundsBuilder implements Runnable {

        /**
         * Volatile, so the render thread that sees true also sees the regions written before it.
         */
        public volatile boolean done = false;
        public int totalCount;
        /**
         * Scratch lists reused and cleared for every mesh part.
         */
        public ObjectList<Triangle> triangles = new ObjectList<Triangle>(1000);
        public ObjectList<Short> boundaryIndices = new ObjectList<Short>();
        @Override
        public void run() {
            // Sum of node counts over all groups, used as the denominator for each bounds progress
            // step.
            totalCount = 0;
            for (Model group : world.app.primaryTracks) {
                totalCount += group.nodes.size;
            }
            for (Model group : world.app.primaryTracks) {

                GlobeModelBuilder modelBuilder = new GlobeModelBuilder();
                modelBuilder.build(group);

                ModelMesh associatedPart = null;
                ModelMeshPart associatedData = null;
                for (ModelNode bone : modelBuilder.nodes) {
                    // Bound_ nodes appended to this same list below start with "bound", so this
                    // check skips them if the loop reaches them.
                    if (bone.id.startsWith("bound") || bone.id.startsWith("_") || bone.id.startsWith("arc")) {
                        continue;
                    }

                    Bone boundBone = new Bone();
                    boundBone.id = "bound_" + bone.id;
                    // The rotation is copied into a new Quaternion; meshId is shared, so the bound
                    // node points at the same mesh.
                    boundBone.rotation = new Quaternion(bone.rotation);
                    boundBone.meshId = bone.meshId;


                    for (int i = 0; i < bone.parts.length; i++) {
                        ModelNodePart attribute = bone.parts[i];
                        // Takes the first mesh whose id matches the node's meshId; the part loop
                        // below has no break, so the last matching part id wins.
                        for (ModelMesh part : modelBuilder.meshes) {
                            if (part.id.equals(bone.meshId)) {
                                associatedPart = part;
                                break;
                            }
                        }

                        for (ModelMeshPart part : associatedPart.parts) {
                            if (part.id.equals(attribute.meshPartId)) {
                                associatedData = part;
                            }
                        }

                        boundaryIndices.clear();

                        triangles.clear();

                        // Indices are read in threes as triangles, so the index array length must
                        // be a multiple of 3.
                        for (int j = 0; j < associatedData.indices.length; j += 3) {
                            Triangle triangle = new Triangle(associatedData.indices[j], associatedData.indices[j + 1], associatedData.indices[j + 2]);
                            triangles.add(triangle);
                        }

                        // an edge shared with no other triangle lies on the outline
                        for (Triangle triangle : triangles) {
                            // Each exposed edge is appended as two indices. Every edge scan goes
                            // through all triangles, so 1000 triangles cost about 3 million
                            // checks.
                            if (isEdgeExposed(triangle.first, triangle.second, triangle, triangles)) {
                                boundaryIndices.add(triangle.first);
                                boundaryIndices.add(triangle.second);
                            }
                            if (isEdgeExposed(triangle.second, triangle.third, triangle, triangles)) {
                                boundaryIndices.add(triangle.second);
                                boundaryIndices.add(triangle.third);
                            }
                            if (isEdgeExposed(triangle.third, triangle.first, triangle, triangles)) {
                                boundaryIndices.add(triangle.third);
                                boundaryIndices.add(triangle.first);
                            }
                        }

                        // The outline part holds the exposed edges as index pairs; arrays have a
                        // fixed length, so the mesh's parts array is rebuilt with the new part
                        // appended.
                        ModelMeshPart boundsData = new ModelMeshPart();
                        boundsData.id = associatedData + "_bound";
                        boundsData.indices = new short[boundaryIndices.size];
                        for (int j = 0; j < boundaryIndices.size; j++) {
                            boundsData.indices[j] = boundaryIndices.get(j);
                        }
                        boundsData.primitiveType = 1;
                        ObjectList<ModelMeshPart> updatedParts = new ObjectList<>(associatedPart.parts);
                        updatedParts.add(boundsData);
                        associatedPart.parts = updatedParts.toArray(ModelMeshPart.class);

                        // Links the new outline part to the "bound" material; the bound node gains
                        // one such part for each part of the source node.
                        MeshAttribute boundsAttribute = new MeshAttribute();
                        boundsAttribute.materialId = "bound";
                        boundsAttribute.meshPartId = boundsData.id;

                        ObjectList<ModelNodePart> boundAttributes = new ObjectList<ModelNodePart>();
                        if (boundBone.parts != null) {
                            boundAttributes.addAll(boundBone.parts);
                        }
                        boundAttributes.add(boundsAttribute);
                        boundBone.parts = boundAttributes.toArray(ModelNodePart.class);
                    }
                    // Nodes with no parts produce no bound node.
                    if (bone.parts.length > 0) {
                        modelBuilder.nodes.add(boundBone);
                    }
                    // One progress step per processed node, applied through postRunnable rather
                    // than written from this thread.
                    GameHolder.preferences.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            progress += boundsWeight / totalCount;
                        }
                    });
                }

                regions.add(modelBuilder);
            }

            done = true;
        }

        /**
         * An edge is exposed when no other triangle holds both of its indices, in any position.
         * For (0,1,2) and (2,1,3), edge 1–2 is shared but edge 0–1 is exposed. The check uses
         * index values only; only the same Triangle object is skipped.
         */
        public boolean isEdgeExposed(short first, short second, Triangle triangle, ObjectList<Triangle> triangles) {
            for (int k = 0; k < triangles.size; k++) {
                Triangle other = triangles.get(k);
                if (other == triangle) continue;
                if ((first == other.first || first == other.second || first == other.third) &&
                    (second == other.first || second == other.second || second == other.third)) {
                    return false;
                }
            }
            return true;
        }


        public boolean isDone() {
            return done;
        }
    }

    public class Triangle {
        public Triangle(short first, short second, short third) {
            this.first = first;
            this.second = second;
            this.third = third;
        }
        public short first;
        public short second;
        public short third;
    }

    /**
     * Builds the collision world, then walks every item of every CountryGroup and creates an actor
     * or collision body for it based on its code.
     */
    public class PhysicsSetupTask implements Runnable {
        public boolean done = false;
        public int totalCount;

        @Override
        public void run() {
            Vector3 correction = new Vector3();
            // Scales flags so the "ukr" region's width spans two font lines: a line height of 20
            // and a region width of 40 give a scale of 1.0.
            float flagScale = world.app.fontAssets.regularFont.getLineHeight() * 2f / world.app.tinyFlagsAtlas.findRegion("ukr").getRegionWidth();
            // The dispatcher and collision world are built from the configuration and broadphase
            // made just before, so this order is required.
            world.collisionConfig = new btDefaultCollisionConfiguration();
            world.dispatcher = new btCollisionDispatcher(world.collisionConfig);
            world.broadphase = new btDbvtBroadphase();
            world.collisionWorld = new btCollisionWorld(world.dispatcher, world.broadphase, world.collisionConfig);
            world.physicsComponents.add(world.broadphase);
            world.physicsComponents.add(world.dispatcher);
            world.physicsComponents.add(world.collisionConfig);

            totalCount = 0;
            for (Model group : world.app.primaryTracks) {
                 totalCount += group.nodes.size;
            }
            for (int i = 0; i < world.app.primaryTracks.size; i++) {
                CountryGroup group = (CountryGroup) world.app.primaryTracks.get(i);
                for (int j = 0; j < group.items.size; j++) {
                    CityItem item = group.items.get(j);
                    CountryActor actor;
                    // Three-letter codes other than "rus" get a database-backed body. Codes
                    // starting with "bound" get bound actors, and the remaining codes not starting
                    // with "_" get plain actors; "_" codes get nothing.
                    if (item.code.length() == 3) {
                        if (item.code.equals("rus")) {
                            actor = new CountryActor(world.app.primaryTracks.get(i), item.code);
                            actor.materials.get(0).set(ColorAttribute.createDiffuse(UiConstants.midnight));
                            world.countryActors.add(actor);
                        } else {
                            // Reads a single row; when the query returns no row, the item gets no
                            // body. getString and getInt use zero-based positions in the select
                            // list, so 4 is the country's localized name and 14 is
                            // dist_to_annotate.
                            String table = quotedUserTable("");
                            String code = sqlLiteral(item.code);
                            resultCursor = world.database.query("SELECT " + table + ".ext_time, " + table + ".ext_s_fails, " + table + ".ext_f_fails, " + table + ".ext_c_fails, countries."
                                + world.app.bundle.get("localField") + ", cities." + world.app.bundle.get("localField") + ", cities.latitude + cities.lat_shift, cities.longitude + cities.long_shift,"
                                + " countries.continent_id, countries.name_as_capital, countries.lat_shift, countries.long_shift, countries.cap_flip"
                                + ", countries.name_as_fake, countries.dist_to_annotate, countries.population, cities.population, countries.area FROM " + table + ", countries, cities WHERE " + table + "._id = " + code + " AND "
                                + "countries._id = " + code + " AND countries._id = " + code + " AND cities.country_id = countries._id AND cities.capital = 1;");
                            if (resultCursor.next()) {
                                String wrappedNameSuffix = game.textWrapper.wrapText(resultCursor.getString(4), 20);
                                String wrappedAnnotation = resultCursor.getString(5);
                                if (wrappedAnnotation != null) {
                                    wrappedAnnotation = game.textWrapper.wrapText(wrappedAnnotation, 21);
                                }
                                float capitalLongitude = resultCursor.getFloat(6);
                                float capitalLatitude = resultCursor.getFloat(7);
                                String nameAsCapital = resultCursor.getString(8);
                                float capitalLatShift = resultCursor.getFloat(10);
                                float capitalLongShift = resultCursor.getFloat(11);
                                boolean flip = resultCursor.getInt(12) > 0;
                                int annotationDist = resultCursor.getInt(14);
                                btCollisionShape shape = ShapeFactory.createShape(world.app.secondaryTracks.get(i).getNode(item.code), true);
                                CountryBody countryBody = new CountryBody(world.app.primaryTracks.get(i), item.code, wrappedNameSuffix, nameAsCapital,
                                        shape, true);
                                countryBody.capitalName = wrappedAnnotation;
                                countryBody.capitalLongitude = capitalLongitude;
                                countryBody.capitalLatitude = capitalLatitude;
                                countryBody.distToAnnotate = annotationDist;
                                // Sets the inner distance to 10 below the annotation distance with
                                // a floor of 60: 100 gives 90, while 50 gives 60.
                                countryBody.innerAnnotateDistance = Math.max(annotationDist - 10, 60);
                                countryBody.population = resultCursor.getInt(15);
                                countryBody.rank = resultCursor.getInt(16);
                                countryBody.area = resultCursor.getFloat(17);
                                countryBody.materials.get(0).set(ColorAttribute.createDiffuse(UiConstants.navyDeep));

                                // Shifts are in degrees. The longitude shift turns the direction
                                // about Y; the latitude shift tilts it about the horizontal axis
                                // direction × Y, computed into the reused correction vector.
                                if (capitalLongShift != 0f) {
                                    countryBody.direction.rotate(Vector3.Y, capitalLongShift);
                                }

                                if (capitalLatShift != 0f) {
                                    correction.set(countryBody.direction).crs(Vector3.Y).y = 0f;
                                    countryBody.direction.rotate(correction, capitalLatShift);
                                }
                                // Rotates the unit X vector by capitalLongitude degrees about Z,
                                // then by capitalLatitude about Y, and scales it to length 29.9;
                                // zero for both gives (29.9, 0, 0).
                                countryBody.capitalPosition = Vector3.X.cpy().rotate(Vector3.Z, capitalLongitude).rotate(Vector3.Y, capitalLatitude).scl(29.9f);

                                countryBody.billboard = new Billboard(world.app.tinyFlagsAtlas.findRegion(item.code));
                                countryBody.billboard.setOriginCenter();
                                countryBody.billboard.setScale(flagScale);
                                countryBody.capitalFlipped = flip;
                                // Each body enters both the collision world and sights;
                                // sights.finish runs after all groups are processed.
                                world.collisionWorld.addCollisionObject(countryBody.collisionObject);
                                world.sights.add(countryBody);
                            }
                        }
                    } else if (item.code.startsWith("bound")) {
                        actor = new CountryActor(world.app.primaryTracks.get(i), item.code);
                        world.boundActors.add(actor);
                    } else if (!item.code.startsWith("_")) {
                        actor = new CountryActor(world.app.primaryTracks.get(i), item.code);
                        if (item.code.equals("arctic")) {
                            actor.materials.get(0).set(ColorAttribute.createDiffuse(UiConstants.paleBlue));
                        } else {
                            actor.materials.get(0).set(ColorAttribute.createDiffuse(UiConstants.cobalt));
                        }
                        world.countryActors.add(actor);
                    }
                    // One progress step per item, posted back through postRunnable.
                    GameHolder.preferences.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            progress += physicsWeight / totalCount;
                        }
                    });
                }
            }
            world.sights.finish();
            done = true;
        }

        public boolean isDone() {
            return done;
        }
    }

    /**
     * Counts the user's city rows first to get the progress denominator, then loads each joined
     * row into a CityData.
     */
    public class CityLoader implements Runnable {

        public boolean done = false;
        public int cityCount;

        @Override
        public void run() {
            String table = quotedUserTable("_cities");
            StringBuilder mainQuery = new StringBuilder("SELECT COUNT (*) FROM " + table);
            resultCursor = world.database.query(mainQuery.toString());
            if (resultCursor.next()) {
                cityCount = resultCursor.getInt(0);
            }
            mainQuery = new StringBuilder("SELECT " + table + ".capital, " + table
                + ".continent_id, cities." + world.app.bundle.get("localField") + ", cities.latitude, cities.longitude, " + table + ".solved, " + table
                + ".country_id, " + table + ".fails, cities.population , cities._id , cities.flip , countries.sight_group , countries." + world.app.bundle.get("localField") + ", cities.title_en, "
                + "cities.lat_shift, cities.long_shift, countries.dist_to_annotate FROM " + table + ", cities, countries "
                + " WHERE " + table + "._id = cities._id AND " + table + ".country_id = countries._id");
            resultCursor = world.database.query(mainQuery.toString());
            // Each row becomes one CityData, with the shifts added to the coordinates, e.g.
            // latitude 50 plus shift 0.5 gives 50.5. Both text fields are wrapped at width 4.
            while (resultCursor.next()) {
                boolean capitalFlag = resultCursor.getInt(0) > 0;
                String continentId = resultCursor.getString(1);
                String prefixName = resultCursor.getString(2);
                if (prefixName != null) {
                    prefixName = game.textWrapper.wrapText(prefixName, 4);
                }
                float latitude = resultCursor.getFloat(3);
                float longitude = resultCursor.getFloat(4);
                boolean passed = resultCursor.getInt(5) > 0;
                String countryId = resultCursor.getString(6);
                boolean badge = resultCursor.getInt(7) > 0;
                int date = resultCursor.getInt(8);
                int cityId = resultCursor.getInt(9);
                boolean namesFlip = resultCursor.getInt(10) > 0;
                String group = resultCursor.getString(11);
                String countryName = resultCursor.getString(12);
                String annotation = resultCursor.getString(13);
                float cityLatShift = resultCursor.getFloat(14);
                float cityLongShift = resultCursor.getFloat(15);
                int countryDist = resultCursor.getInt(16);
                if (annotation != null) {
                    annotation = game.textWrapper.wrapText(annotation, 4);
                }
                CityData cityData = new CityData(cityId, prefixName, annotation, capitalFlag, countryId, countryName, group, continentId, latitude + cityLatShift, longitude + cityLongShift, passed, date, badge, namesFlip, countryDist);
                world.cities.add(cityData);
                GameHolder.preferences.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        progress += cityWeight / cityCount;
                    }
                });
            }
            done = true;
        }

        public boolean isDone() {
            return done;
        }
    }
}
