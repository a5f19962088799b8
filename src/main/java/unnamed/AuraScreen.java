/*
 * Shows an animated loading screen while a globe game session is prepared in three stages, then
 * hands control to that session. In each frame, render first moves the current stage forward. The
 * asset manager loads the queued assets, then a BoundsTask thread builds outline meshes for the
 * globe models, then a LoadTask thread builds the collision world, country bodies and
 * per-continent statistics from the database. All stages add to the shared progress field, which
 * sets the sweep angle of two full-screen shader passes drawn between the aura, logo and banner
 * textures. Render starts each thread only after the previous stage reports finished, and LoadTask
 * reads the model groups that BoundsTask left in selectedEntries.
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
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.physics.bullet.Bullet;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.model.data.ModelData;
import com.badlogic.gdx.graphics.g3d.model.data.ModelMesh;
import com.badlogic.gdx.graphics.g3d.model.data.ModelMeshPart;
import com.badlogic.gdx.graphics.g3d.model.data.ModelNode;
import com.badlogic.gdx.graphics.g3d.model.data.ModelNodePart;
import com.badlogic.gdx.graphics.GL20;


/**
 * Loading screen that owns its textures, two shader programs and the sprite batch; the
 * CountryGameScreen it fills is passed on at the end, and dispose here does not touch it.
 */
public class AuraScreen implements Screen {
    public ShaderProgram auraShader;
    public ShaderProgram angleShader;
    public Texture noWarTexture;
    public Texture logoTexture;
    public Texture auraTexture;
    public SpriteBatch spriteBatch;
    /**
     * Corners of the clip-space square in triangle-strip order, so the triangles
     * (-1,-1),(-1,1),(1,-1) and (-1,1),(1,-1),(1,1) cover the whole viewport.
     */
    public float[] quadVertices = new float[] {
        -1.0f, -1.0f,
        -1.0f,  1.0f,
         1.0f, -1.0f,
         1.0f,  1.0f
    };
    /**
     * Direct buffer holding the eight quad floats; glVertexAttribPointer reads from its current
     * position, which the constructor rewinds to zero.
     */
    public FloatBuffer quadBuffer = BufferUtils.newFloatBuffer(8);
    /**
     * True until the asset manager finishes; render uses it to pick the first loading stage.
     */
    public boolean initPending = true;
    public int auraRadiusLocation;
    public int halfResolutionLocation;
    public int angleLocation;
    public int positionLocation;
    public int angleShaderAuraRadiusLocation;
    public int angleShaderHalfResolutionLocation;
    public int angleShaderAngleLocation;
    public int angleShaderPositionLocation;
    /**
     * Overall loading fraction from 0 to 1. The asset stage sets it directly, then small steps
     * posted by the two worker tasks increase it, and it drives the shader angle.
     */
    public float progress = 0.0f;
    /**
     * The three shares add up to one: 0.68 for asset loading, 0.08 for outline building and 0.24
     * for entity creation.
     */
    public float loadWeight = 0.68f;
    public float boundsProgressShare = 0.08f;
    public float entityProgressShare = 0.24f;
    public LoadTask loadTask;
    public Thread loadThread;
    public BoundsTask boundsTask;
    public Thread boundsThread;
    public ScreenManager game;
    public String playerName;
    public String locale;
    public QueryResult queryResult;
    /**
     * Globe model data built by BoundsTask, one entry per original group; render turns each entry
     * into a CountryGroup before LoadTask starts.
     */
    public Array<ModelData> selectedEntries = new Array<>();
    public CountryGameScreen session;
    /**
     * Reads the screen size, creates the session with its ray picker and asset loader, and fills
     * the quad buffer. Bullet.init loads the Bullet native library, which must happen before
     * either task creates Bullet objects.
     */
    public AuraScreen(ScreenManager game, String playerName, String locale) {
        finishTimer = 0.0f;
        screenWidth = GameHolder.settings.getWidth();
        screenHeight = GameHolder.settings.getHeight();
        this.game = game;
        this.playerName = playerName;
        this.locale = locale;
        session = new CountryGameScreen(game, playerName);
        Bullet.init();
        session.rayPicker = new RayPicker();
        session.assets = new LoadingScreen2(locale);
        // put leaves the buffer position at 8; rewinding it to 0 lets the attribute pointer start
        // at the first vertex.
        quadBuffer.put(quadVertices);
        ((Buffer) quadBuffer).rewind(); 
    }

    /**
     * Writes the same radius and half screen size into both programs. Each program must be bound
     * before its setUniformf calls, because uniforms go to the bound program. For an 800x1280
     * session, halfResolution is (400, 640).
     */
    public void applyUniforms(float auraRadius) {
        Vector2 halfResolution = new Vector2(session.screenWidth * 0.5f, session.screenHeight * 0.5f);

        auraShader.bind();
        auraShader.setUniformf(auraRadiusLocation, auraRadius);
        auraShader.setUniformf(halfResolutionLocation, halfResolution);

        angleShader.bind();
        angleShader.setUniformf(angleShaderAuraRadiusLocation, auraRadius);
        angleShader.setUniformf(angleShaderHalfResolutionLocation, halfResolution);
    }

    @Override
    public void pause() {}
    @Override
    public void resize(int w, int h) {}
    @Override
    public void resume() {}
    @Override
    public void hide() {}
    /**
     * Creates the GPU resources in dependency order: textures, the overlay instance, both programs
     * and then their uniforms, which need the compiled programs and cached locations. Last, it
     * queues the assets whose loading render polls.
     */
    @Override
    public void show() {
        spriteBatch = new SpriteBatch(2);
        auraTexture = new Texture(session.assets.assetResolver.resolve("images/aura.png"));
        logoTexture = new Texture(session.assets.assetResolver.resolve("images/logo.png"));
        noWarTexture = new Texture(Gdx.files.internal("images/nowar.png"));
        // One linear filter for all three textures, so they stay smooth when stretched to the
        // screen-width sizes render draws.
        Texture.TextureFilter noWarFilter = Texture.TextureFilter.Linear;
        noWarTexture.setFilter(noWarFilter, noWarFilter);
        auraTexture.setFilter(noWarFilter, noWarFilter);
        logoTexture.setFilter(noWarFilter, noWarFilter);
        registerInitialEntity();
        loadAuraShader();
        loadAngleShader();
        // The aura radius is a quarter of the session width, for example 200 pixels on an 800-wide
        // screen.
        applyUniforms(session.screenWidth * 0.25f);
        session.assets.queueAssets();
        Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // GL_VERTEX_PROGRAM_POINT_SIZE
        Gdx.gl.glEnable(34370);
        Gdx.gl.glClearColor(0.0f, 0.016f, 0.078f, 1.0f);
        GameHolder.settings.setContinuousRendering(true);
    }

    
    /**
     * Wraps the overlay model from the asset loader in an instance and adds it to the session's
     * overlays.
     */
    public void registerInitialEntity() {
        ModelInstance overlayObject = new ModelInstance(session.assets.overlay);
        session.overlays.add(overlayObject);
    }

    public void releaseTextures() {
        auraTexture.dispose();
        logoTexture.dispose();
        noWarTexture.dispose();
    }

    /**
     * Releases only what show created; the session and its collision objects are left alone.
     */
    @Override
    public void dispose() {
        releaseTextures();
        auraShader.dispose();
        angleShader.dispose();
        spriteBatch.dispose();
    }

    /**
     * Milliseconds summed from frame deltas during the asset stage.
     */
    public long elapsedMillis;
    /**
     * Wall-clock start times of the worker threads, taken from TimeUtils.millis.
     */
    public long loadStartMillis;
    public long boundsStartMillis;
    /**
     * Size read from GameHolder.settings, used for the particle scale and the banner; the aura and
     * logo use the session's own size instead.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * Seconds waited after LoadTask finishes; the screen switches once this reaches 0.2.
     */
    public float finishTimer;

    /**
     * Moves one loading stage forward per frame and then draws, so the animation keeps running
     * while the worker threads are busy. Stage one polls the asset manager, stage two swaps in the
     * outlined model groups and starts LoadTask, and stage three waits briefly before switching to
     * the session. Only that final switch returns without drawing.
     */
    @Override
    public void render(float deltaTime) {
        if (initPending) {
            // deltaTime is in seconds, so a 16 ms frame adds 16; the sum is truncated to fit the
            // long.
            elapsedMillis += deltaTime * 1000.0f;
            // Asset progress is scaled into the first 68 percent; for example, half the assets
            // loaded gives 0.34.
            progress = session.assets.assetManager.getProgress() * loadWeight;

            // update returns true once every queued asset is loaded. The steps below depend on
            // those assets, and finishLoading blocks until the skin queued just before it is
            // loaded as well.
            if (session.assets.assetManager.update()) {
                session.assets.resume();
                session.assets.configureFlagFilters();
                session.assets.collectAssets();
                session.assets.refreshFonts();
                session.assets.queueSkin();
                session.assets.assetManager.finishLoading();
                session.assets.loadSkin();
                session.assets.loadAnswerDrawables();
                session.assets.initSounds();
                session.assets.initWinMusic();
                session.assets.loadBundle();
                // Integer division: widths 800 to 1199 give a scale of 2, and widths under 400
                // give 0.
                session.assets.scaleParticles(screenWidth / 400);
                session.assets.starEmitter2.setPosition(screenWidth * 0.5f, screenHeight * 0.5f);
                session.assets.starEmitter3.setPosition(screenWidth * 0.5f, screenHeight * 0.5f);
                session.assets.starEmitter6.setPosition(screenWidth * 0.5f, screenHeight * 0.5f);
                // Outline building runs on its own thread so frames keep rendering. Once
                // initPending is false, render waits on this task from the next frame on.
                boundsTask = new BoundsTask();
                boundsThread = new Thread(boundsTask);
                boundsThread.start();
                boundsStartMillis = TimeUtils.millis();
                initPending = false;
            }
        }
        else if (boundsTask.isFinished() && loadTask == null) {
            // Runs once, after BoundsTask finishes and before any LoadTask exists. The old sound
            // list is unloaded and replaced by CountryGroups built from the outlined model data,
            // which LoadTask then iterates. Reading the volatile finished flag makes
            // selectedEntries visible here.
            session.assets.unloadSounds();
            session.assets.soundAssets.clear();

            for (ModelData entry : selectedEntries) {
                session.assets.soundAssets.add(new CountryGroup(entry));
            }

            // Once loadTask is set, the branch above is false on later frames, so only one load
            // thread is started.
            loadTask = new LoadTask();
            loadThread = new Thread(loadTask);
            loadThread.start();
            loadStartMillis = TimeUtils.millis();
        }
        else if (loadTask != null && loadTask.isFinished()) {
            // Keeps the finished screen up for about 0.2 seconds of frame time before switching.
            if (finishTimer < 0.2f) {
                finishTimer += deltaTime;
            } 
            else {
                // color and depth buffers, plus the coverage buffer when coverage sampling is on
                Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT | (Gdx.graphics.getBufferFormat().coverageSampling ? GL20.GL_COVERAGE_BUFFER_BIT_NV : 0));
                // Both task references are dropped, and the return skips the drawing below once
                // the session is the current screen.
                loadTask = null;
                boundsTask = null;
                game.setScreen(session);
                return;
            }
        }

        // Each frame draws in layers: the aura texture, the aura shader pass, the logo and banner,
        // then the angle shader pass. The shader passes sit outside the batch's begin/end pairs.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT | (Gdx.graphics.getBufferFormat().coverageSampling ? GL20.GL_COVERAGE_BUFFER_BIT_NV : 0));
        spriteBatch.begin();

        // Square with sides equal to the session width, centred vertically; on 800x1280 it covers
        // y 240 to 1040.
        spriteBatch.draw(
            auraTexture,
            0,
            session.screenHeight * 0.5f - (session.screenWidth * 0.5f),
            session.screenWidth,
            session.screenWidth
        );
        spriteBatch.end();
        // Angle uniforms are updated after end(), when the batch is no longer using its own
        // shader.
        updateShaderAngles();
        // GL_BLEND
        Gdx.gl.glEnable(3042);
        drawAuraMesh();
        spriteBatch.begin();

        spriteBatch.draw(
            logoTexture,
            0,
            session.screenHeight * 0.5f - (session.screenWidth * 0.5f),
            session.screenWidth,
            session.screenWidth
        );
        // Banner half the screen width wide and a tenth of it tall, centred horizontally; on an
        // 800-wide screen it is 400x80 at (200, 80).
        spriteBatch.draw(
            noWarTexture,
            screenWidth * 0.25f,
            screenWidth * 0.1f,
            screenWidth * 0.5f,
            screenWidth * 0.1f
        );
        spriteBatch.end();
        Gdx.gl.glEnable(3042);
        drawAngleMesh();
    }


    /**
     * Full-screen pass with the angle program: a_position reads the quad buffer directly as
     * tightly packed pairs of floats.
     */
    public void drawAngleMesh() {
        angleShader.bind(); 
        Gdx.gl.glEnableVertexAttribArray(angleShaderPositionLocation);
        Gdx.gl.glVertexAttribPointer(
            angleShaderPositionLocation, 
            2, 
            5126, // GL_FLOAT
            false, 
            0, 
            quadBuffer
        );
        // triangle strip over the full-screen quad
        Gdx.gl.glDrawArrays(5, 0, 4);
    }

    /**
     * The same full-screen quad as drawAngleMesh, drawn with the aura program and its own
     * attribute location.
     */
    public void drawAuraMesh() {
        auraShader.bind();
        Gdx.gl.glEnableVertexAttribArray(positionLocation);
        Gdx.gl.glVertexAttribPointer(
            positionLocation, 
            2, 
            5126, // GL_FLOAT
            false, 
            0, 
            quadBuffer
        );
        // triangle strip over the full-screen quad
        Gdx.gl.glDrawArrays(5, 0, 4);
    }

    /**
     * Both programs share one vertex shader and differ only in fragment shader. Uniform and
     * attribute locations are looked up once here and reused every frame.
     */
    public void loadAngleShader() {
        String vertexSource = UiConstants.vertexSphereShaderE;
        String fragmentSource = UiConstants.fragmentFlashShader;
        angleShader = new ShaderProgram(vertexSource, fragmentSource);
        angleShader.isCompiled();
        angleShaderAuraRadiusLocation = angleShader.getUniformLocation("u_auraRadius");
        angleShaderHalfResolutionLocation = angleShader.getUniformLocation("u_halfResolution");
        angleShaderAngleLocation = angleShader.getUniformLocation("u_angle");
        angleShaderPositionLocation = angleShader.getAttributeLocation("a_position");
    }

    public void loadAuraShader() {
        String vertexSource = UiConstants.vertexSphereShaderE;
        String fragmentSource = UiConstants.fragmentSectorShader;
        auraShader = new ShaderProgram(vertexSource, fragmentSource);
        auraShader.isCompiled();
        auraRadiusLocation = auraShader.getUniformLocation("u_auraRadius");
        halfResolutionLocation = auraShader.getUniformLocation("u_halfResolution");
        angleLocation = auraShader.getUniformLocation("u_angle");
        positionLocation = auraShader.getAttributeLocation("a_position");
    }

    /**
     * 6.28 is about two pi, so progress 0.5 gives an angle near 3.14 and full progress about one
     * full turn.
     */
    public void updateShaderAngles() {
        auraShader.bind();
        auraShader.setUniformf(angleLocation, progress * 6.28f);
        angleShader.bind();
        angleShader.setUniformf(angleShaderAngleLocation, progress * 6.28f);
    }











/**
 * Three vertex indices read from a mesh part's index array, kept together for the outline search.
 */
public class Triangle {
    public short indexA;
    public short indexB;
    public short indexC;
    public Triangle(short t1, short t2, short t3) {
        indexA = t1;
        indexB = t2;
        indexC = t3;
    }
}







/**
 * Worker that builds the session's collision world and every country entity from the rebuilt model
 * groups and the player's database rows, then computes per-continent progress. It writes many
 * session fields from its own thread; render looks at them only after isFinished returns true.
 */
public class LoadTask implements Runnable {
    public int totalEntries;
    /**
     * Volatile, and set as the last step of run, so a thread that reads true also sees every
     * session field written before it.
     */
    public volatile boolean finished = false;

    public boolean isFinished() {
        return finished;
    }

    @Override
    public void run() {
        Vector3 tempVector = new Vector3();
        // Flag sprites are scaled so the ukr region is two text lines wide; a line height of 24
        // and a region width of 64 give 0.75.
        float scale = (session.assets.fonts.regularFont.getLineHeight() * 2.0f)
            / session.assets.flagsAtlas.findRegion("ukr").getRegionWidth();
        // The collision world is built from these three parts, which are then registered in
        // session.disposables.
        session.collisionConfig = new btDefaultCollisionConfiguration();
        session.dispatcher = new btCollisionDispatcher(session.collisionConfig);
        session.broadphase = new btDbvtBroadphase();
        session.collisionWorld = new btCollisionWorld(session.dispatcher, session.broadphase, session.collisionConfig);
        session.disposables.add(session.broadphase);
        session.disposables.add(session.dispatcher);
        session.disposables.add(session.collisionConfig);
        // Reads the player's saved totals; doubling single quotes keeps a name containing an
        // apostrophe inside the string literal. If no row matches, the session fields keep their
        // prior values.
        queryResult = session.database.rawQuery("SELECT arm_time, arm_timer, arm_points FROM users WHERE name = '" + playerName.replace("'", "''") + "'");

        if (queryResult.next()) {
            session.totalTime = queryResult.getInt(0);
            session.displayedElapsed = session.totalTime;
            session.elapsedSeconds = queryResult.getInt(1);
            session.totalPoints = queryResult.getInt(2);
            session.targetScore = (int) session.totalPoints;
            session.displayedScore = session.totalPoints;
        }

        // Counted over all nodes so that each node below posts an equal step; after the last node
        // the steps add up to entityProgressShare.
        totalEntries = 0;

        for (Model group : session.assets.soundAssets) {
            totalEntries += group.nodes.size;
        }

        for (int groupIndex = 0; groupIndex < session.assets.soundAssets.size; groupIndex++) {
            Model currentGroup = session.assets.soundAssets.get(groupIndex);

            for (int cityIndex = 0; cityIndex < currentGroup.nodes.size; cityIndex++) {
                Node cityItem = currentGroup.nodes.get(cityIndex);
                // The label lets break temp leave only this block, so the progress post at the end
                // still runs for every node.
                temp:
                if (cityItem.id.length() == 3) {
                    // Three-letter ids are country codes. rus is added only as a map piece in the
                    // midnight colour and gets no country body.
                    if (cityItem.id.equals("rus")) {
                        CountryActor actorModel = new CountryActor(
                            session.assets.soundAssets.get(groupIndex),
                            cityItem.id
                        );
                        actorModel.materials.get(0).set(ColorAttribute.createDiffuse(UiConstants.midnight));
                        session.borders.add(actorModel);
                        break temp;
                    }
                    String flagLabel = cityItem.id;
                    boolean eliminated = false;
                    float distanceShift = 0.0f;

                    do {
                        // Joins the player's own table with countries on the same code.
                        // Identifiers escape double quotes by doubling them and literals escape
                        // single quotes the same way, and the localized name column comes from the
                        // bundle's localField entry. The loop body runs once.
                        queryResult = session.database.rawQuery(
                            "SELECT "
                            + "\"user_" + playerName.replace("\"", "\"\"") + "\".arm_solved, "
                            + "\"user_" + playerName.replace("\"", "\"\"") + "\".arm_fails, "
                            + "countries." + session.assets.bundle.get("localField") + ", "
                            + "countries.continent_id, "
                            + "countries.lat_shift, "
                            + "countries.long_shift, "
                            + "countries.name_as_fake, "
                            + "countries.dist_to_annotate "
                            + "FROM \"user_" + playerName.replace("\"", "\"\"") + "\", countries "
                            + "WHERE \"user_" + playerName.replace("\"", "\"\"") + "\"._id = '" + flagLabel.replace("'", "''")
                            + "' AND countries._id = '" + flagLabel.replace("'", "''") + "' "
                        );
                    } while (false);

                    // A code missing from either table is skipped, but its progress step is still
                    // posted.
                    if (!queryResult.next()) break temp;

                    // Column 0 (arm_solved) decides which branch the country takes. Column 1
                    // (arm_fails) is a fail count, added to the continent's fails total when it is
                    // positive.
                    eliminated = queryResult.getInt(0) > 0;
                    int solvedValue = queryResult.getInt(1);
                    // The display label is the localized column passed through
                    // sightRepository.decode.
                    flagLabel = game.sightRepository.decode(queryResult.getString(2), 2);
                    String continentCode = queryResult.getString(3);
                    float latitudeShift = queryResult.getFloat(4);
                    distanceShift = queryResult.getFloat(5);
                    // A name_as_fake of zero makes the body unselectable below.
                    boolean different = queryResult.getInt(6) > 0;
                    int distanceToAnnotate = queryResult.getInt(7);
                    boolean hasSolved = solvedValue > 0;
                    // Unsolved countries get a collision shape built from the matching node in
                    // musicAssets at the same group index, so that list must line up with
                    // soundAssets.
                    if (!eliminated) {
                        btCollisionShape generatedShape = Bullet.obtainStaticNodeShape(
                            session.assets.musicAssets.get(groupIndex).getNode(cityItem.id),
                            true
                        );

                        // Codes outside these six are not counted in any continent total, though
                        // the body is still created.
                        switch (continentCode) {
                            case "af":
                            session.africaRemaining++;
                            if (hasSolved) session.africaFails += solvedValue;
                            break;

                            case "as":
                            session.asiaRemaining++;
                            if (hasSolved) session.asiaFails += solvedValue;
                            break;

                            case "na":
                            session.naRemaining++;
                            if (hasSolved) session.naFails += solvedValue;
                            break;

                            case "sa":
                            session.saRemaining++;
                            if (hasSolved) session.saFails += solvedValue;
                            break;

                            case "eu":
                            session.euRemaining++;
                            if (hasSolved) session.euFails += solvedValue;
                            break;

                            case "au":
                            session.ausRemaining++;
                            if (hasSolved) session.ausFails += solvedValue;
                            break;
                        }

                        CountryBody collisionObject = new CountryBody(
                            session.assets.soundAssets.get(groupIndex),
                            cityItem.id,
                            flagLabel,
                            continentCode,
                            generatedShape,
                            false
                        );
                        collisionObject.hasFails = hasSolved;

                        if (!different) collisionObject.selectable = false;

                        collisionObject.distToAnnotate = distanceToAnnotate;
                        // long_shift turns the direction about the world Y axis, in degrees as
                        // Vector3.rotate takes them.
                        if (distanceShift != 0.0f) {
                            collisionObject.direction.rotate(Vector3.Y, distanceShift);
                        }

                        if (latitudeShift != 0.0f) {
                            // Crossing direction with Y gives the horizontal axis (-z, 0, x), and
                            // turning about it tilts the direction up or down. For example,
                            // direction (1,0,0) gives axis (0,0,1), and a positive shift lifts it
                            // toward +Y.
                            tempVector.set(collisionObject.direction).crs(Vector3.Y).y = 0.0f;
                            collisionObject.direction.rotate(tempVector, latitudeShift);
                        }

                        collisionObject.billboard = new Sprite(session.assets.flagsAtlas.findRegion(cityItem.id));
                        collisionObject.billboard.setOriginCenter();
                        collisionObject.billboard.setScale(scale);

                        // Only bodies that ended up with a collision object are added to the
                        // world.
                        if (collisionObject.collisionObject != null) {
                            session.collisionWorld.addCollisionObject(collisionObject.collisionObject);
                        }

                        session.countries.add(collisionObject);
                    } else {
                        // Solved countries are counted, built with no shape and true as the last
                        // argument, and go into both solvedCountries and countries.
                        session.solvedCount++;
                        switch (continentCode) {
                            case "af":
                            session.africaSolved++;
                            if (hasSolved) session.africaFails += solvedValue;
                            break;

                            case "as":
                            session.asiaSolved++;
                            if (hasSolved) session.asiaFails += solvedValue;
                            break;

                            case "na":
                            session.naSolved++;
                            if (hasSolved) session.naFails += solvedValue;
                            break;

                            case "sa":
                            session.saSolved++;
                            if (hasSolved) session.saFails += solvedValue;
                            break;

                            case "eu":
                            session.euSolved++;
                            if (hasSolved) session.euFails += solvedValue;
                            break;

                            case "au":
                            session.ausSolved++;
                            if (hasSolved) session.ausFails += solvedValue;
                            break;
                        }

                        CountryBody countryObject = new CountryBody(
                            session.assets.soundAssets.get(groupIndex),
                            cityItem.id,
                            flagLabel,
                            continentCode,
                            null,
                            true
                        );
                        countryObject.hasFails = hasSolved;

                        if (!different) countryObject.selectable = false;

                        countryObject.distToAnnotate = distanceToAnnotate;
                        session.solvedCountries.add(countryObject);

                        if (distanceShift != 0.0f) {
                            countryObject.direction.rotate(Vector3.Y, distanceShift);
                        }

                        if (latitudeShift != 0.0f) {
                            tempVector
                                .set(countryObject.direction)
                                .crs(Vector3.Y).y = 0.0f;
                            countryObject.direction.rotate(tempVector, latitudeShift);
                        }

                        countryObject.billboard = new Sprite(session.assets.flagsAtlas.findRegion(cityItem.id));
                        countryObject.billboard.setOriginCenter();
                        countryObject.billboard.setScale(scale);

                        if (countryObject.collisionObject != null) {
                            session.collisionWorld.addCollisionObject(countryObject.collisionObject);
                        }

                        // countries therefore holds solved and unsolved bodies alike, and
                        // countryCount later counts both.
                        session.countries.add(countryObject);
                    }
                } else {
                    // Other nodes: outline nodes from BoundsTask become highlights, ids starting
                    // with an underscore are left out, and the rest become map pieces, pale blue
                    // for arctic and cobalt otherwise.
                    if (cityItem.id.startsWith("bound")) {
                        CountryActor countryActor = new CountryActor(
                            session.assets.soundAssets.get(groupIndex),
                            cityItem.id
                        );
                        session.borderHighlights.add(countryActor);
                    } else if (!cityItem.id.startsWith("_")) {
                        CountryActor actorModel = new CountryActor(
                            session.assets.soundAssets.get(groupIndex),
                            cityItem.id
                        );

                        if (cityItem.id.equals("arctic")) {
                            actorModel.materials.get(0).set(ColorAttribute.createDiffuse(UiConstants.paleBlue));
                        } else {
                            actorModel.materials.get(0).set(ColorAttribute.createDiffuse(UiConstants.cobalt));
                        }

                        session.borders.add(actorModel);
                    }
                }

                // Every node, whatever branch it took, hands a step of 0.24 divided by the node
                // count to postRunnable instead of changing progress on this thread.
                GameHolder.preferences.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        progress += entityProgressShare / totalEntries;
                    }
                });
            }
        }

        // Continent progress is solved / (solved + remaining), so 3 solved and 9 remaining give
        // 0.25. A continent with nothing solved is set to 0 directly, which also avoids 0/0 when
        // it has no countries. Flawless needs nothing remaining and zero fails.
        if (session.africaSolved == 0) {
            session.africaProgress = 0.0f;
        } else {
            int score = session.africaRemaining;
            session.africaProgress = session.africaSolved / (float)(session.africaSolved + score);

            if (score == 0 && session.africaFails == 0) {
                session.africaFlawless = true;
            }
        }

        if (session.asiaSolved == 0) {
            session.asiaProgress = 0.0f;
        } else {
            int currentGuesses = session.asiaRemaining;
            session.asiaProgress = session.asiaSolved / (float)(session.asiaSolved + currentGuesses);

            if (currentGuesses == 0 && session.asiaFails == 0) {
                session.asiaFlawless = true;
            }
        }

        if (session.ausSolved == 0) {
            session.ausProgress = 0.0f;
        } else {
            int score = session.ausRemaining;
            session.ausProgress = session.ausSolved / (float)(session.ausSolved + score);

            if (score == 0 && session.ausFails == 0) {
                session.ausFlawless = true;
            }
        }

        if (session.euSolved == 0) {
            session.euProgress = 0.0f;
        } else {
            int score = session.euRemaining;
            session.euProgress = session.euSolved / (float)(session.euSolved + score);

            if (score == 0 && session.euFails == 0) {
                session.euFlawless = true;
            }
        }

        if (session.naSolved == 0) {
            session.naProgress = 0.0f;
        } else {
            int currentA = session.naSolved;
            session.naProgress = currentA / (float)(currentA + session.naRemaining);

            if (session.naRemaining == 0 && session.naFails == 0) {
                session.naFlawless = true;
            }
        }

        if (session.saSolved == 0) {
            session.saProgress = 0.0f;
        } else {
            int saScore = session.saRemaining;
            session.saProgress = session.saSolved / (float)(session.saSolved + saScore);

            if (saScore == 0 && session.saFails == 0) {
                session.saFlawless = true;
            }
        }

        // The count is taken before the shuffle, which only reorders the list.
        session.countryCount = session.countries.size;
        session.countries.shuffle();
        finished = true;
    }
}






/**
 * Worker that rebuilds each model group's data with GlobeModelBuilder. To every country-like node
 * it adds an outline node whose mesh parts list the border edges of each source part. The
 * triangles and boundaryVertices lists are reused for every part and cleared before each one.
 */
public class BoundsTask implements Runnable {
    public int totalTriangles;
    public volatile boolean finished = false;
    public ObjectList<Triangle> triangles = new ObjectList<>(1000);
    public ObjectList<Short> boundaryVertices = new ObjectList<>();
    
    public boolean isFinished() {
        return finished;
    }
    
    // An edge lies on the outline when no other triangle uses both of its vertices.
    public boolean isBoundaryEdge(short a, short b, Triangle triangle, ObjectList<Triangle> triangles) {
        // Linear scan over all triangles, so outlining a part with n triangles takes on the order
        // of n squared checks.
        for (int i = 0; i < triangles.size; i++) {
            Triangle currentTriangle = triangles.get(i);
            // The skip is by identity, so a second triangle with the same three indices still
            // counts as a neighbour and makes every edge of this one interior.
            if (currentTriangle == triangle) continue;
            
            // Only indices are compared and order is ignored, so edges (1,2) and (2,1) match; two
            // vertices at the same position with different indices count as different.
            if ((a == currentTriangle.indexA || a == currentTriangle.indexB || a == currentTriangle.indexC) &&
                (b == currentTriangle.indexA || b == currentTriangle.indexB || b == currentTriangle.indexC)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void run() {
        // Despite the name, this counts nodes across all groups; each outlined node posts
        // boundsProgressShare divided by this count.
        totalTriangles = 0;

        for (Model group : session.assets.soundAssets) {
            totalTriangles += group.nodes.size;
        }

        for (Model group : session.assets.soundAssets) {
            GlobeModelBuilder currentGlobeModel = new GlobeModelBuilder();
            currentGlobeModel.build(group);
            ModelMesh save = null;
            ModelMeshPart partOfMesh = null;

            for (ModelNode node : currentGlobeModel.nodes) {
                // Existing outline nodes, underscore nodes and ids starting with arc are skipped,
                // and so are the bound_ nodes this loop adds.
                if (!node.id.startsWith("bound") && !node.id.startsWith("_") && !node.id.startsWith("arc")) {
                    ModelNode boundNode = new ModelNode();
                    // The outline node copies the rotation and mesh id, so its edges use the same
                    // mesh data as the source node.
                    boundNode.id = "bound_" + node.id;
                    boundNode.rotation = new Quaternion(node.rotation);
                    boundNode.meshId = node.meshId;

                    for (int i = 0; i < node.parts.length; i++) {
                        ModelNodePart attributeOfSubmeshName = node.parts[i];

                        // Finds the mesh named by the node, then the part named by this node part.
                        for (ModelMesh save2 : currentGlobeModel.meshes) {
                            if (save2.id.equals(node.meshId)) {
                                save = save2;
                                break;
                            }
                        }

                        for (ModelMeshPart part : save.parts) {
                            if (part.id.equals(attributeOfSubmeshName.meshPartId)) {
                                partOfMesh = part;
                            }
                        }

                        boundaryVertices.clear();
                        triangles.clear();
                        int index = 0;
                        
                        // Indices are read in threes, so the part's index count must be a multiple
                        // of three.
                        while (index < partOfMesh.indices.length) {
                            short v1 = partOfMesh.indices[index];
                            short v2 = partOfMesh.indices[index + 1];
                            short v3 = partOfMesh.indices[index + 2];
                            Triangle triangle = new Triangle(v1, v2, v3);
                            triangles.add(triangle);
                            index += 3;
                        }

                        // Each border edge adds its two indices as a pair. For a square split into
                        // (0,1,2) and (2,1,3), the shared edge 1-2 is skipped and the list becomes
                        // 0,1, 2,0, 1,3, 3,2.
                        for (Triangle triangle : triangles) {
                            if (isBoundaryEdge(triangle.indexA, triangle.indexB, triangle, triangles)) {
                                boundaryVertices.add(triangle.indexA);
                                boundaryVertices.add(triangle.indexB);
                            }
                            if (isBoundaryEdge(triangle.indexB, triangle.indexC, triangle, triangles)) {
                                boundaryVertices.add(triangle.indexB);
                                boundaryVertices.add(triangle.indexC);
                            }
                            if (isBoundaryEdge(triangle.indexC, triangle.indexA, triangle, triangles)) {
                                boundaryVertices.add(triangle.indexC);
                                boundaryVertices.add(triangle.indexA);
                            }
                        }

                        ModelMeshPart boundaryMesh = new ModelMeshPart();
                        boundaryMesh.id = partOfMesh + "_bound";
                        boundaryMesh.indices = new short[boundaryVertices.size];

                        for (int j = 0; j < boundaryVertices.size; j++) {
                            boundaryMesh.indices[j] = boundaryVertices.get(j);
                        }

                        boundaryMesh.primitiveType = 1;
                        // The new part is appended to the mesh's parts, so it shares that mesh's
                        // vertex data with the source part.
                        Array<ModelMeshPart> modelMeshes = new Array<>(save.parts);
                        modelMeshes.add(boundaryMesh);
                        save.parts = (ModelMeshPart[]) modelMeshes.toArray(ModelMeshPart.class);
                        // This node part binds the outline indices to the material named bound;
                        // the outline node gets one such part per source part.
                        ModelNodePart boundAttribute = new ModelNodePart();
                        boundAttribute.materialId = "bound";
                        boundAttribute.meshPartId = boundaryMesh.id;
                        Array<ModelNodePart> attributes = new Array<>();
                        if (boundNode.parts != null) attributes.addAll(boundNode.parts);
                        attributes.add(boundAttribute);
                        boundNode.parts = attributes.toArray(ModelNodePart.class);
                    }

                    // An outline node is kept only if it received at least one part.
                    if (boundNode.parts != null) currentGlobeModel.nodes.add(boundNode);

                    GameHolder.preferences.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            progress += boundsProgressShare / totalTriangles;
                        }
                    });
                }
            }

            // The rebuilt data, with its outline nodes and parts, is what render turns into the
            // new model groups.
            selectedEntries.add(currentGlobeModel);
        }

        // Set last, so render also sees selectedEntries filled once it reads true.
        finished = true;
    }

}
}
