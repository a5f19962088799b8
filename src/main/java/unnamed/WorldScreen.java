/*
 * Shows a loading screen while a globe game state is prepared in three phases, then hands that
 * state to the ScreenManager. render acts as a state machine: while needsStart it polls the asset
 * manager and, once assets finish, configures them and starts BoundsBuilder on its own thread.
 * When that thread reports done, render rebuilds primaryTracks from the built models and starts
 * WorldLoader, which creates the Bullet collision world and country entities from database rows.
 * Both workers post increments to progress, and progress sets the angle uniform of the aura and
 * ring quads drawn every frame. show must run before render, because it creates the batch,
 * textures and shaders that render uses.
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
import java.util.Iterator;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g3d.model.MeshPart;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.TextureAtlasData.Region;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.model.data.ModelData;
import com.badlogic.gdx.graphics.g3d.model.data.ModelMesh;
import com.badlogic.gdx.graphics.g3d.model.data.ModelMeshPart;
import com.badlogic.gdx.graphics.g3d.model.data.ModelNode;
import com.badlogic.gdx.graphics.g3d.model.data.ModelNodePart;

/**
 * Handles the loading of all world-related data.
 * Initializes bounds, loads assets, starts loading threads,
 * and manages transition to {@link GlobeScreen}.
 */
public class WorldScreen implements Screen {
    /**
     * Receives worldState through setScreen once loading ends; its localizer also turns the
     * database names into display names in WorldLoader.
     */
    public ScreenManager game;
    public String userName;
    /**
     * Appended to "users_" in WorldLoader's first query, and compared, ignoring case, with each
     * country's continent to decide which countries count as rounds.
     */
    public String userTable;
    public String locale;
    /**
     * Reused by both queries in WorldLoader and written only on the loader thread.
     */
    public QueryResult queryResult;
    /**
     * The state being filled: assets by show and render, models and entities by the two worker
     * threads, and then passed to game.setScreen.
     */
    public ExtContinentScreen worldState;
    public BoundsBuilder boundsTask;
    public WorldLoader worldTask;
    /**
     * Milliseconds summed from dt, and only during the asset phase.
     */
    public long elapsedMs;
    public SpriteBatch spriteBatch;
    public Texture auraTexture;
    public Texture logoTexture;
    public Texture nowarTexture;
    public ShaderProgram auraShader;
    public ShaderProgram ringShader;
    /**
     * Worker threads for WorldLoader and BoundsBuilder; render never joins them and only polls
     * isDone.
     */
    public Thread loadThread;
    public Thread boundsThread;

    /**
     * Locations are looked up once in loadAuraShader and loadRingShader. Each program keeps its
     * own set, because each linked program assigns its own locations, even for identical names.
     */
    public int positionLoc;
    public int auraRadiusLoc;
    public int halfResLoc;
    public int angleLoc;
    public int ringPositionLoc;
    public int ringRadiusLoc;
    public int ringHalfResLoc;
    public int ringAngleLoc;

    /**
     * Four x,y corners spanning -1..1 in triangle-strip order, so vertices 0-1-2 and 1-2-3 form
     * the two triangles that cover the square.
     */
    public float[] quadVertices = new float[]{
        -1, -1,
        -1, 1,
        1, -1,
        1, 1
    };

    /**
     * Direct buffer of 8 floats, filled from quadVertices in the constructor and passed by both
     * draw methods to glVertexAttribPointer.
     */
    public FloatBuffer quadBuffer = BufferUtils.newFloatBuffer(8);

    /**
     * True during the asset phase; cleared in the same frame that BoundsBuilder is started.
     */
    public boolean needsStart = true;
    /**
     * Loading fraction that drives the shader angle. The phases add up to one: assets give at most
     * 0.77 (auraScale), outlines at most 0.07, and world loading 0.16, so 0.77 + 0.07 + 0.16 =
     * 1.0.
     */
    public float progress = 0;
    public float auraScale = 0.77f;
    public float boundsProgressStep = 0.07f;
    public float worldProgressStep = 0.16f;

    /**
     * Filled by BoundsBuilder with one built model per track, in track order, and read on the
     * render thread only after isDone has returned true.
     */
    public ObjectList<ModelData> itemsList = new ObjectList<ModelData>();
    /**
     * Set from Clock.now when BoundsBuilder starts and when WorldLoader starts.
     */
    public long phase1StartTime;
    public long phase2StartTime;
    /**
     * Seconds summed from dt after WorldLoader finishes; the screen switches once this reaches
     * 0.2.
     */
    public float waitTime = 0;

    /**
     * Read from settings when the object is created, so later size changes don't reach them; used
     * for particles and the banner, while most drawing uses worldState's sizes.
     */
    public int screenWidth = GameHolder.settings.getWidth();
    public int screenHeight = GameHolder.settings.getHeight();

    /**
     * Initializes world screen.
     *
     * @param game     the ScreenManager instance
     * @param userName the current username
     * @param userTable the user's table prefix
     * @param locale   the current locale
     */
    public WorldScreen(ScreenManager game, String userName, String userTable, String locale) {
        this.game = game;
        this.userName = userName;
        this.userTable = userTable;
        this.locale = locale;
        // ShapeFactory is initialised here, before any worker thread calls
        // ShapeFactory.createShape.
        worldState = new ExtContinentScreen(game, userName, userTable);
        ShapeFactory.initialize();
        worldState.game = new CollisionGroup();
        worldState.assets = new GameAssets(locale);

        // put moves the buffer position to 8; rewind moves it back to 0, so GL reads the vertices
        // from the first float.
        quadBuffer.put(quadVertices);
        ((Buffer) quadBuffer).rewind();
    }

	@Override
	public void pause() {}

	@Override
	public void resume() {}

	@Override
	public void resize(int width, int height) {}

	@Override
    public void show() {
        // A batch of capacity two; render draws at most two sprites between each begin and end.
        spriteBatch = new SpriteBatch(2);

        // The aura and logo images come through the assets' file resolver, while the banner comes
        // from GameHolder.sprites.internal.
        auraTexture = new Texture(worldState.assets.fileResolver.resolve("images/aura.png"));
        logoTexture = new Texture(worldState.assets.fileResolver.resolve("images/logo.png"));
        nowarTexture = new Texture(GameHolder.sprites.internal("images/nowar.png"));
        // All three textures use linear filtering, because they are stretched to sizes derived
        // from the screen width.
        nowarTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        auraTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        logoTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // Order matters: renderAura binds both shaders and writes to their uniform locations, so
        // both load calls must come first.
        addAuraEntity();
        loadAuraShader();
        loadRingShader();
        // The radius is a quarter of the width, for example 270 on a 1080-wide screen.
        renderAura(worldState.screenWidth * 0.25f);

        // queueAssets only schedules loading; render then calls assetManager.update every frame
        // until it reports completion.
        worldState.assets.queueAssets();

        GameHolder.gl.glViewport(0, 0, GameHolder.settings.getWidth(), GameHolder.settings.getHeight());
        GameHolder.gl.glEnable(34370);
        GameHolder.gl.glClearColor(0f, 0.016f, 0.078f, 1f);

        // Continuous rendering keeps render running every frame, and both the asset polling and
        // the display of worker progress depend on that.
        GameHolder.settings.setContinuousRendering(true);
    }

    /**
     * Creates the actor and adds it to the world's effects.
     */
    public void addAuraEntity() {
        AuraActor actor = new AuraActor(worldState.assets.mainMusic);
        worldState.effects.add(actor);
    }

    /**
     * Sets the uniforms that don't change between frames: the radius and half of worldState's
     * screen size, for example (540, 960) for 1080x1920. Each program is bound before its
     * setUniformf calls, because uniforms go to the program that is currently bound.
     */
    public void renderAura(float radius) {
        Vector2 screenHalfDims = new Vector2(worldState.screenWidth * 0.5f,
                worldState.screenHeight * 0.5f);
        auraShader.bind();
        auraShader.setUniformf(auraRadiusLoc, radius);
        auraShader.setUniformf(halfResLoc, screenHalfDims);

		ringShader.bind();
		ringShader.setUniformf(ringRadiusLoc, radius);
		ringShader.setUniformf(ringHalfResLoc, screenHalfDims);
    }

    /**
     * Frees the three textures created in show.
     */
    public void disposeTextures() {
        auraTexture.dispose();
        logoTexture.dispose();
        nowarTexture.dispose();
    }

	/**
	 * Releases everything show created; worldState and its assets are left alone.
	 */
	@Override
	public void dispose() {
        disposeTextures();
        spriteBatch.dispose();
        auraShader.dispose();
        ringShader.dispose();
	}

	@Override
	public void hide() {
	}


	@Override
	public void render(float dt) {
        // Asset phase: the progress value follows the asset manager until update reports that
        // everything queued has loaded.
        if (needsStart) {
            // dt is in seconds, so a 0.016 s frame adds 16 ms.
            elapsedMs = (long) (elapsedMs + (dt * 1_000));
            // Scaled so that this phase reaches at most 0.77.
            progress = worldState.assets.assetManager.getProgress() * auraScale;

            // The setup below runs only once, because needsStart is cleared at the end of this
            // block.
            if (worldState.assets.assetManager.update()) {
                worldState.assets.onShow();
                worldState.assets.configureAtlasFilters();
                worldState.assets.registerTracks();
                worldState.assets.assignFonts();
                worldState.assets.queueSkinFonts();
                // finishLoading blocks until everything queued so far has loaded, so loadSkin runs
                // only after any loads queued by queueSkinFonts are complete.
                worldState.assets.assetManager.finishLoading();
                worldState.assets.loadSkin();
                worldState.assets.fetchButtonDrawables();
                worldState.assets.createSoundEffects();
                worldState.assets.createWinSound();
                worldState.assets.loadBundle();

                // Integer division: a width of 1080 gives 2, and any width under 400 gives 0.
                int pxSize = screenWidth / 400;
                worldState.assets.scaleParticles(pxSize);

                // All three emitters are centred on the screen using the sizes read at
                // construction.
                worldState.assets.starEmitter2.setPosition(screenWidth * 0.5f, screenHeight * 0.5f);
                worldState.assets.starEmitter3.setPosition(screenWidth * 0.5f, screenHeight * 0.5f);
                worldState.assets.starEmitter6.setPosition(screenWidth * 0.5f, screenHeight * 0.5f);

                // BoundsBuilder runs off the render thread; render later checks only its isDone.
                boundsTask = new BoundsBuilder();
                boundsThread = new Thread(boundsTask);
                boundsThread.start();

                phase1StartTime = Clock.now();

                needsStart = false;
            }

		} else if (boundsTask.isDone() && worldTask == null) {
            // Outline phase done and WorldLoader not yet started: primaryTracks is replaced by one
            // CountryGroup per model that BoundsBuilder built, so WorldLoader iterates groups that
            // include the added "bound_" nodes.
            worldState.assets.unloadMusic();
            worldState.assets.primaryTracks.clear();

            for (ModelData region : itemsList) {
                worldState.assets.primaryTracks.add(new CountryGroup(region));
            }

            // Because worldTask is now non-null, this branch can't run a second time.
            worldTask = new WorldLoader();
            loadThread = new Thread(worldTask);
            loadThread.start();

            phase2StartTime = Clock.now();
        } else if (worldTask != null && worldTask.isDone()) {
            // Final phase: waits until 0.2 s of dt has been summed, roughly a dozen frames at 60
            // fps, before switching; the loading frame is still drawn meanwhile.
            if (waitTime < 0.2f) {
                waitTime += dt;
            } else {
                // The clear mask gains an extra bit when the buffer format uses coverage sampling.
                GameHolder.gl.glClear((GameHolder.settings.getBufferFormat().coverageSampling ? 32768 : 0) | 0x4100);

                worldTask = null;
                boundsTask = null;

                GameHolder.gl.glClear((GameHolder.settings.getBufferFormat().coverageSampling ? 32768 : 0) | 0x4100);

                // Hands control to worldState and returns at once, so no loading frame is drawn
                // after the switch.
                game.setScreen(worldState);

                return;
            }
        }

		// Each frame that doesn't return above draws, in order: the aura texture, the aura quad,
		// the logo and banner, and the ring quad; later draws cover earlier ones.
		GameHolder.gl.glClear((GameHolder.settings.getBufferFormat().coverageSampling ? 32768 : 0) | 0x4100);
        spriteBatch.begin();
        // The aura and logo are drawn as a square one screen-width wide, centred vertically: on
        // 1080x1920, y = 960 - 540 = 420, so the square covers 420 to 1500.
        spriteBatch.draw(auraTexture, 0, worldState.screenHeight * 0.5f - worldState.screenWidth * 0.5f,
                worldState.screenWidth, worldState.screenWidth);
        spriteBatch.end();
        // Angles are set before the quads are drawn, so the quads show this frame's progress.
        applyShaderAngles();
        // SpriteBatch.end turns blending off, so blending is switched back on before each raw
        // quad.
        GameHolder.gl.glEnable(GL20.GL_BLEND);
        drawAuraQuad();
        spriteBatch.begin();
        spriteBatch.draw(logoTexture, 0, worldState.screenHeight * 0.5f - worldState.screenWidth * 0.5f,
                worldState.screenWidth, worldState.screenWidth);
        // The banner is placed a quarter of the width from the left and a tenth of the width from
        // the bottom, for example at (270, 108) and 540x108 on a 1080-wide screen.
        spriteBatch.draw(nowarTexture, screenWidth * 0.25f, screenWidth * 0.1f,
                screenWidth * 0.5f, screenWidth * 0.1f);
        spriteBatch.end();
        GameHolder.gl.glEnable(GL20.GL_BLEND);
        drawRing();
	}

    /**
     * The angle grows linearly with progress: 0 at the start, 3.14 at halfway and 6.28 when
     * progress reaches 1.
     */
    public void applyShaderAngles() {
        auraShader.bind();
        auraShader.setUniformf(angleLoc, progress * 6.28f);

		ringShader.bind();
		ringShader.setUniformf(ringAngleLoc, progress * 6.28f);
    }

    /**
     * Sends the shared quad as two floats per vertex; stride 0 means tightly packed, and four
     * strip vertices draw the two triangles.
     */
    public void drawAuraQuad() {
        auraShader.bind();
        GameHolder.gl.glEnableVertexAttribArray(positionLoc);
        GameHolder.gl.glVertexAttribPointer(positionLoc, 2, GL20.GL_FLOAT, false, 0, quadBuffer);
		GameHolder.gl.glDrawArrays(GL20.GL_TRIANGLE_STRIP, 0, 4);
	}

    /**
     * Draws the same quad buffer through the ring program's own position attribute.
     */
    public void drawRing() {
        ringShader.bind();
        GameHolder.gl.glEnableVertexAttribArray(ringPositionLoc);
        GameHolder.gl.glVertexAttribPointer(ringPositionLoc, 2, GL20.GL_FLOAT, false, 0, quadBuffer);
		GameHolder.gl.glDrawArrays(GL20.GL_TRIANGLE_STRIP, 0, 4);
	}

    /**
     * Both programs share one vertex source and differ only in their fragment sources.
     */
    public void loadAuraShader() {
        String vertexShader = Colors.vertexSphereShaderE;
        String fragmentShader = Colors.fragmentSectorShader;

        auraShader = new ShaderProgram(vertexShader, fragmentShader);
        auraShader.isCompiled();

        auraRadiusLoc = auraShader.getUniformLocation("u_auraRadius");
        halfResLoc = auraShader.getUniformLocation("u_halfResolution");
        angleLoc = auraShader.getUniformLocation("u_angle");

        positionLoc = auraShader.getAttributeLocation("a_position");
    }

    public void loadRingShader() {
        String vertexShader = Colors.vertexSphereShaderE;
        String fragmentShader = Colors.fragmentFlashShader;

        ringShader = new ShaderProgram(vertexShader, fragmentShader);
        ringShader.isCompiled();

        // The uniform names match the aura program, but the locations are looked up on this
        // program.
        ringRadiusLoc = ringShader.getUniformLocation("u_auraRadius");
        ringHalfResLoc = ringShader.getUniformLocation("u_halfResolution");
        ringAngleLoc = ringShader.getUniformLocation("u_angle");

        ringPositionLoc = ringShader.getAttributeLocation("a_position");
    }

    /**
     * Runs on loadThread after BoundsBuilder: it reads the user's saved row, builds the Bullet
     * world, creates an entity per track item, and derives the round statistics. done is volatile
     * and is written last, so a thread that sees isDone return true also sees every field written
     * before it.
     */
    public class WorldLoader implements Runnable {
        public int totalCount;
        public volatile boolean done = false;

        public boolean isDone() {
            return done;
        }

        public void run() {
            Vector3 axis = new Vector3();

            // Flags are scaled to two text lines: a line height of 24 gives 48, and with a
            // reference region 32 pixels tall the scale is 48 / 32 = 1.5.
            BitmapFont defaultFont = worldState.assets.fontAssets.playRegularFont;
            AtlasRegion refRegion = worldState.assets.tinyFlagsAtlas.findRegion("ukr");
            float refHeight = refRegion.getRegionHeight();
            float lineHeight = defaultFont.getLineHeight() * 2;
            float labelScale = lineHeight / refHeight;

            // The same configuration object is passed to both the dispatcher and the collision
            // world.
            worldState.collisionConfig = new btDefaultCollisionConfiguration();
            worldState.dispatcher = new btCollisionDispatcher(worldState.collisionConfig);
            worldState.broadphase = new btDbvtBroadphase();
            worldState.collisionWorld = new btCollisionWorld(worldState.dispatcher, worldState.broadphase, worldState.collisionConfig);

            // The three support objects are also kept in worldState.models.
            worldState.models.add(worldState.broadphase);
            worldState.models.add(worldState.dispatcher);
            worldState.models.add(worldState.collisionConfig);

            // Single quotes in the name are doubled so it stays one SQL string literal. Columns
            // are read back by index in the order ext_time, ext_timer, ext_points; with no row,
            // the fields keep their previous values.
            queryResult = worldState.database.query("SELECT ext_time, ext_timer, ext_points FROM users_" + userTable + " WHERE name = '" + userName.replace("'", "''") + "'");
            if (queryResult.hasRow()) {
                worldState.penaltySeconds = queryResult.getInt(0);
                worldState.displayedElapsed = worldState.penaltySeconds;
                worldState.roundTimer = queryResult.getInt(1);
                // For example, a roundTimer of 45 leaves 15, and 75 leaves 0 rather than -15.
                worldState.timeLeft = Math.max(0, 60 - worldState.roundTimer);
                worldState.displayedTimeLeft = worldState.timeLeft;
                worldState.totalScore = queryResult.getInt(2);
                worldState.bonusScore = (int) worldState.totalScore;
                worldState.displayedScore = worldState.totalScore;
            }

            // Every item in every group is counted, and each item posts one increment, so this
            // phase adds exactly worldProgressStep; with 200 items, each adds 0.0008.
            totalCount = 0;

            for (CountryGroup group : worldState.assets.primaryTracks) {
                totalCount += group.items.size;
            }

            for (int i = 0; i < worldState.assets.primaryTracks.size; i++) {
                CountryGroup section = worldState.assets.primaryTracks.get(i);

                CityItem item;
                CountryActor boundsInstance;
                CountryBody instance;

                for (int j = 0; j < section.items.size; j++) {
                    item = section.items.get(j);

                    // The item code selects the branch: three letters make a country ("rus" is
                    // special), a "bound" prefix makes an outline, any other code not starting
                    // with "_" makes a coloured region, and "_" codes create nothing.
                    if (item.code.length() == 3) {
                        // "rus" gets a plain actor coloured midnight in boundsList, with no
                        // database query and no CountryBody.
                        if (item.code.equals("rus")) {
                            boundsInstance = new CountryActor(worldState.assets.primaryTracks.get(i), item.code);
                            boundsInstance.materials.get(0).set(ColorAttribute.createDiffuse(Colors.midnight));
                            worldState.boundsList.add(boundsInstance);
                        } else {
                            // the user's table name is a quoted identifier, so embedded quotes are doubled
                            String quotedUser = userName.replace("\"", "\"\"");
                            // Columns are read by index below: 0-3 are the time and three fail
                            // counts from the user table; 4-5 are names from the column named by
                            // the bundle's "localField"; 6-7 are capital coordinates with shifts
                            // added; 8-14 are country attributes. Reordering the SELECT means
                            // changing those indexes.
                            queryResult = worldState.database.query("SELECT \"user_" + quotedUser + "\".ext_cont_time, \"user_"
                                + quotedUser + "\".ext_cont_s_fails, \"user_" + quotedUser + "\".ext_cont_f_fails, \"user_"
                                + quotedUser + "\".ext_cont_c_fails, countries."
                                + worldState.assets.bundle.get("localField") + ", cities."
                                + worldState.assets.bundle.get("localField") + ", cities.latitude + cities.lat_shift, cities.longitude + cities.long_shift, countries.continent_id, countries.name_as_capital, countries.lat_shift, countries.long_shift, countries.cap_flip, countries.name_as_fake, countries.dist_to_annotate FROM \"user_"
                                + quotedUser + "\", countries, cities WHERE \"user_" + quotedUser + "\"._id = '"
                                + item.code + "' AND countries._id = '" + item.code + "' AND countries._id = '" + item.code + "' AND cities.country_id = countries._id AND cities.capital = 1;");

                            if (queryResult.hasRow()) {
                                Node boundShape;

                                int contTime = queryResult.getInt(0);
                                int failSec = queryResult.getInt(1);
                                int failFirst = queryResult.getInt(2);
                                int failCap = queryResult.getInt(3);
                                // Country names are localised with argument 0 and capitals with 1;
                                // a null capital stays null.
                                String name = game.localizer.localize(queryResult.getString(4), 0);
                                String capName = queryResult.getString(5);

                                if (capName != null) {
                                    capName = game.localizer.localize(capName, 1);
                                }

                                float capLat = queryResult.getFloat(6);
                                float capLong = queryResult.getFloat(7);
                                String continent = queryResult.getString(8);
                                boolean isNameAsCapital = queryResult.getInt(9) > 0;
                                float compareLat = queryResult.getFloat(10);
                                float compareLong = queryResult.getFloat(11);
                                boolean isCapFlipped = queryResult.getInt(12) > 0;
                                boolean nameAsFake = queryResult.getInt(13) > 0;
                                int annotateDist = queryResult.getInt(14);

                                boolean hasSuccessFails = failSec > 0;
                                boolean hasFailFails = failFirst > 0;
                                boolean hasCapFails = failCap > 0;

                                btCollisionShape collider = null;
                                boolean addToCollision = true;

                                // Only countries on the continent matching userTable count as
                                // rounds. A negative contTime gives a collider taken from the
                                // secondaryTracks node at the same index i, sets addToCollision to
                                // false, and counts toward roundsLeft; otherwise the country
                                // counts toward roundsPlayed. Fail counts are added in both cases.
                                // Other continents keep a null collider.
                                if (continent.equalsIgnoreCase(userTable)) {
                                    if (contTime < 0) {
                                        // secondaryTracks must line up index for index with
                                        // primaryTracks.
                                        boundShape = worldState.assets.secondaryTracks.get(i).getNode(item.code);
                                        collider = ShapeFactory.createShape(boundShape, true);
                                        addToCollision = false;

                                        worldState.roundsLeft++;

                                        if (hasSuccessFails) worldState.flagMistakes += failSec;
                                        if (hasFailFails) worldState.flagWrongs += failFirst;
                                        if (hasCapFails) worldState.capitalWrongs += failCap;
                                    } else {
                                        worldState.roundsPlayed++;

                                        if (hasSuccessFails) worldState.flagMistakes += failSec;
                                        if (hasFailFails) worldState.flagWrongs += failFirst;
                                        if (hasCapFails) worldState.capitalWrongs += failCap;
                                    }
                                }

                                instance = new CountryBody(worldState.assets.primaryTracks.get(i),
                                    item.code, name, continent, collider, addToCollision);

                                instance.capitalName = capName;

                                // selectable is cleared when name_as_fake is zero or less.
                                if (!nameAsFake) {
                                    instance.selectable = false;
                                }

                                instance.nameAsCapital = isNameAsCapital;
                                instance.capitalLatitude = capLat;
                                instance.capitalLongitude = capLong;
                                instance.hasSuccessFails = hasSuccessFails;
                                instance.hasFailFails = hasFailFails;
                                instance.hasCapitalFails = hasCapFails;

                                instance.distToAnnotate = annotateDist;
                                // Ten less than the annotation distance, but never below 60: 100
                                // gives 90, and 65 gives 60.
                                instance.innerAnnotateDistance = Math.max(annotateDist - 10, 60);

                                // This holds every country whose addToCollision stayed true: those
                                // on other continents and those with contTime of zero or more.
                                if (addToCollision) {
                                    worldState.visibleCountries.add(instance);
                                }

                                // libGDX rotate takes degrees: the longitude shift turns the
                                // direction around Y, then the latitude shift turns it around the
                                // horizontal axis direction × Y. A shift of zero skips its
                                // rotation.
                                if (compareLong != 0) {
                                    instance.direction.rotate(Vector3.Y, compareLong);
                                }

                                if (compareLat != 0) {
                                    axis.set(instance.direction).crs(Vector3.Y).y = 0;
                                    instance.direction.rotate(axis, compareLat);
                                }

                                // X is rotated about Z by the latitude, then about Y by the
                                // longitude, then scaled: latitude 0 and longitude 0 give (29.9,
                                // 0, 0), and latitude 90 gives (0, 29.9, 0).
                                instance.capitalPosition = new Vector3(Vector3.X)
                                    .rotate(Vector3.Z, capLat)
                                    .rotate(Vector3.Y, capLong)
                                    .scl(29.9f);

                                // The flag region is looked up by the country code in
                                // tinyFlagsAtlas.
                                instance.billboard = new Billboard(worldState.assets.tinyFlagsAtlas.findRegion(item.code));
                                instance.billboard.setOriginCenter();
                                instance.billboard.setScale(labelScale);
                                instance.capitalFlipped = isCapFlipped;

                                // Only instances that hold a collision object are added to the
                                // Bullet world.
                                if (instance.collisionObject != null) {
                                    worldState.collisionWorld.addCollisionObject(instance.collisionObject);
                                }

                                worldState.countries.add(instance);
                            }
                        }
                    } else if (item.code.startsWith("bound")) {
                        // Outline nodes, including the "bound_" copies made by BoundsBuilder, go
                        // to allBounds uncoloured.
                        boundsInstance = new CountryActor(worldState.assets.primaryTracks.get(i), item.code);
                        worldState.allBounds.add(boundsInstance);
                    } else if (!item.code.startsWith("_")) {
                        boundsInstance = new CountryActor(worldState.assets.primaryTracks.get(i), item.code);

                        if (item.code.equals("arctic")) {
                            boundsInstance.materials.get(0).set(ColorAttribute.createDiffuse(Colors.paleBlue));
                        } else {
                            boundsInstance.materials.get(0).set(ColorAttribute.createDiffuse(Colors.cobalt));
                        }

                        worldState.boundsList.add(boundsInstance);
                    }

                    // One increment is posted per item in every branch, including skipped "_"
                    // items and codes with no row. It goes through postRunnable rather than being
                    // written directly from this thread.
                    GameHolder.preferences.postRunnable(new Runnable() {
                        public void run() {
                            progress += worldProgressStep / totalCount;
                        }
                    });
                }
            }

			// With no rounds played, progress is 0, which also avoids dividing 0 by 0. Otherwise
			// it is the played share: 3 played and 1 left give 0.75.
			if (worldState.roundsPlayed == 0) {
                worldState.progress = 0;
            } else {
                worldState.progress = (float) worldState.roundsPlayed / (worldState.roundsPlayed + worldState.roundsLeft);

                // The no-mistake flags are set only when no rounds remain and the matching counter
                // is zero.
                if (worldState.roundsLeft == 0) {
                    if (worldState.flagMistakes == 0) worldState.noWrongAnswers = true;
                    if (worldState.flagWrongs == 0) worldState.noFlagMistakes = true;
                    if (worldState.capitalWrongs == 0) worldState.noCapitalMistakes = true;
                }
            }

            // The total number of rounds counted for the user's continent.
            worldState.countryWrongs = worldState.roundsPlayed + worldState.roundsLeft;

            // Shuffled only after all countries have been added, so the final order is random.
            worldState.countries.shuffle();

            // Written last, so the render thread acts only on fully built state.
            done = true;
        }
    }

    /**
     * Runs on boundsThread. For every track it builds model data with GlobeModelBuilder, then adds
     * for each region node a copy named "bound_" plus its id. The copy's parts point to new mesh
     * parts that list only outline edges, with material "bound". The results go to itemsList in
     * track order.
     */
    public class BoundsBuilder implements Runnable {
        public int totalCount;
        public volatile boolean done = false;

        /**
         * Scratch lists reused for each mesh part; triangles starts with a capacity of 1000.
         */
        public ObjectList<Triangle> triangles = new ObjectList<Triangle>(1_000);
        public ObjectList<Short> boundaryVerts = new ObjectList<Short>();

        public boolean isDone() {
            return done;
        }

        public void run() {
            // totalCount counts all nodes, but only nodes that pass the filter post increments, so
            // this phase adds at most boundsProgressStep (0.07).
            totalCount = 0;

            for (Model group : worldState.assets.primaryTracks) {
                totalCount += group.nodes.size;
            }

            for (Model group : worldState.assets.primaryTracks) {
                GlobeModelBuilder m = new GlobeModelBuilder();
                m.build(group);

                ModelNode bone;
                ModelNodePart ma1;
                ModelMesh shape1 = null;
                ModelMeshPart part1 = null;

                for (Iterator<ModelNode> bk = m.nodes.iterator(); bk.hasNext(); ) {
                    bone = bk.next();

                    // Skipped: existing outlines, "_" nodes and ids starting with "arc", so no
                    // outline gets an outline of its own.
                    if (!bone.id.startsWith("bound") && !bone.id.startsWith("_") && !bone.id.startsWith("arc")) {
                        Bone newBone = new Bone();
                        newBone.id = "bound_" + bone.id;
                        // The rotation is copied into a new Quaternion, so changing one node's
                        // rotation leaves the other unchanged.
                        newBone.rotation = new Quaternion(bone.rotation);
                        newBone.meshId = bone.meshId;

                        for (int e = 0; e < bone.parts.length; e++) {
                            ma1 = bone.parts[e];

                            // The mesh is the first one whose id equals the node's meshId (the
                            // break stops the search); the part search below keeps the last match.
                            for (Iterator<ModelMesh> meshIt = m.meshes.iterator(); meshIt.hasNext(); ) {
                                ModelMesh mesh = meshIt.next();

                                if (mesh.id.equals(bone.meshId)) {
                                    shape1 = mesh;

                                    break;
                                }
                            }

                            for (ModelMeshPart part : shape1.parts) {
                                if (part.id.equals(ma1.meshPartId)) {
                                    part1 = part;
                                }
                            }

                            short idx1, idx2, idx3;
                            // Both scratch lists are cleared for every part, so outlines of
                            // different parts never mix.
                            boundaryVerts.clear();
                            triangles.clear();

                            Triangle tri;

                            // Indices are read three at a time, one triangle each; the length must
                            // be a multiple of three, or j + 1 and j + 2 pass the end.
                            for (int j = 0; j < part1.indices.length; j += 3) {
                                idx1 = part1.indices[j];
                                idx2 = part1.indices[j + 1];
                                idx3 = part1.indices[j + 2];
                                tri = new Triangle(idx1, idx2, idx3);
                                triangles.add(tri);
                            }

                            // Each of the three edges is tested, and an outline edge adds both of
                            // its endpoints, so the result holds one index pair per outline edge.
                            for (Iterator<Triangle> j = triangles.iterator(); j.hasNext(); ) {
                                tri = j.next();

                                if (isBoundaryEdge(tri.idx1, tri.idx2, tri, triangles)) {
                                    boundaryVerts.add(tri.idx1);
                                    boundaryVerts.add(tri.idx2);
                                }

                                if (isBoundaryEdge(tri.idx2, tri.idx3, tri, triangles)) {
                                    boundaryVerts.add(tri.idx2);
                                    boundaryVerts.add(tri.idx3);
                                }

                                if (isBoundaryEdge(tri.idx3, tri.idx1, tri, triangles)) {
                                    boundaryVerts.add(tri.idx3);
                                    boundaryVerts.add(tri.idx1);
                                }
                            }

                            // The outline part is appended to the mesh's parts with primitive type
                            // 1 and the pair indices; the original part stays in place.
                            ModelMeshPart save = new ModelMeshPart();
                            save.id = part1 + "_bound";
                            save.indices = new short[boundaryVerts.size];

                            for (int j = 0; j < boundaryVerts.size; j++) {
                                save.indices[j] = boundaryVerts.get(j).shortValue();
                            }

                            save.primitiveType = 1;
                            ObjectList<ModelMeshPart> data = new ObjectList(shape1.parts);
                            data.add(save);
                            shape1.parts = data.toArray(ModelMeshPart.class);
                            // The new node part links the outline mesh part to the "bound"
                            // material; a node with several parts gets several outline parts.
                            MeshAttribute ma2 = new MeshAttribute();
                            ma2.materialId = "bound";
                            ma2.meshPartId = save.id;

                            ObjectList<ModelNodePart> list = new ObjectList();

                            if (newBone.parts != null) {
                                list.addAll(newBone.parts);
                            }

                            list.add(ma2);
                            newBone.parts = list.toArray(ModelNodePart.class);
                        }

                        // The copy is added to the same model, so WorldLoader later sees it as a
                        // "bound" item.
                        m.nodes.add(newBone);

                        GameHolder.preferences.postRunnable(new Runnable() {
                            public void run() {
                                progress += boundsProgressStep / totalCount;
                            }
                        });
                    }
                }

                // Added in the same order as primaryTracks, which the outline-phase branch in
                // render relies on when it wraps these models.
                itemsList.add(m);
			}

			done = true;
		}

		/**
		 * An edge lies on the outline when no other triangle contains both of its vertices.
		 */
		public boolean isBoundaryEdge(short v1, short v2, Triangle tri, ObjectList<Triangle> all) {
			// A linear scan, so testing every edge of a part takes on the order of n squared
			// comparisons. Example: for (0,1,2) and (2,1,3), edge 1-2 returns false, while edges
			// 0-1, 2-0, 1-3 and 3-2 return true.
			for (int i = 0, n = all.size; i < n; ++i) {
				Triangle other = all.get(i);

				// Only tri itself is skipped, by reference; another triangle with the same three
				// indices counts as a neighbour, so none of its edges are outline edges.
				if (other != tri) {
					if ((v1 == other.idx1 || v1 == other.idx2 || v1 == other.idx3)
							&& (v2 == other.idx1 || v2 == other.idx2 || v2 == other.idx3)) {
						return false;
					}
				}
			}

			return true;
		}
	}

	/**
	 * Three vertex indices of one triangle, typed short to match ModelMeshPart indices and
	 * compared by reference in isBoundaryEdge.
	 */
	public class Triangle {
        public short idx1, idx2, idx3;

        public Triangle(short i1, short i2, short i3) {
			idx1 = i1;
			idx2 = i2;
			idx3 = i3;
		}
	}
}
