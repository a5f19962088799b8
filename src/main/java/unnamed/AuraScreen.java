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
import com.badlogic.gdx.graphics.g2d.TextureAtlas.TextureAtlasData.Region;

/**
 * Loading screen that drives three stages from render(): the asset manager, then a BoundsTask
 * thread, then a LoadTask thread. After LoadTask finishes and a 0.2 s pause, it hands over to the
 * prepared CountryGameScreen.
 */
public class AuraScreen implements Screen2 {
    public fm0 auraShader;
    public fm0 angleShader;
    public ar0 noWarTexture;
    public ar0 logoTexture;
    public ar0 auraTexture;
    public un0 spriteBatch;
    /**
     * Corners in the order (-1,-1), (-1,1), (1,-1), (1,1), so a four-vertex triangle strip covers
     * the whole clip space.
     */
    public float[] quadVertices = new float[] {
        -1.0f, -1.0f,
        -1.0f,  1.0f,
         1.0f, -1.0f,
         1.0f,  1.0f
    };
    public FloatBuffer quadBuffer = BufferUtils.newFloatBuffer(8);
    public boolean initPending = true;
    public int auraRadiusLocation;
    public int halfResolutionLocation;
    public int angleLocation;
    public int positionLocation;
    public int angleShaderAuraRadiusLocation;
    public int angleShaderHalfResolutionLocation;
    public int angleShaderAngleLocation;
    public int angleShaderPositionLocation;
    public float progress = 0.0f;
    /**
     * The three shares add up to 1.0: 0.68 from asset loading, 0.08 from BoundsTask and 0.24 from
     * LoadTask.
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
    public ObjectList<Region> selectedEntries = new ObjectList<>();
    public CountryGameScreen session;
    public AuraScreen(ScreenManager game, String playerName, String locale) {
        finishTimer = 0.0f;
        screenWidth = GameHolder.settings.getWidth();
        screenHeight = GameHolder.settings.getHeight();
        this.game = game;
        this.playerName = playerName;
        this.locale = locale;
        session = new CountryGameScreen(game, playerName);
        ShapeFactory.init();
        session.globeLayer = new CollisionGroup();
        session.assets = new LoadingScreen2(locale);
        // Rewinding puts the position back at 0 so vertexAttribPointer reads from the first
        // corner; without it the buffer would sit at its end after put.
        quadBuffer.put(quadVertices);
        ((Buffer) quadBuffer).rewind(); 
    }

    /**
     * Both programs get the same radius and half-resolution, each through the locations looked up
     * for that program, so both load methods must run first.
     */
    public void applyUniforms(float auraRadius) {
        pv0 halfResolution = new pv0(session.screenWidth * 0.5f, session.screenHeight * 0.5f);

        auraShader.p();
        auraShader.n0(auraRadiusLocation, auraRadius);
        auraShader.r0(halfResolutionLocation, halfResolution);

        angleShader.p();
        angleShader.n0(angleShaderAuraRadiusLocation, auraRadius);
        angleShader.r0(angleShaderHalfResolutionLocation, halfResolution);
    }

    @Override
    public void pause() {}
    @Override
    public void resize(int w, int h) {}
    @Override
    public void resume() {}
    @Override
    public void show() {
        spriteBatch = new un0(2);
        auraTexture = new ar0(session.assets.assetResolver.resolve("images/aura.png"));
        logoTexture = new ar0(session.assets.assetResolver.resolve("images/logo.png"));
        noWarTexture = new ar0(GameHolder.sprites.loadTexture("images/nowar.png"));
        ar0.b noWarFilter = ar0.b.Linear;
        noWarTexture.z(noWarFilter, noWarFilter);
        auraTexture.z(noWarFilter, noWarFilter);
        logoTexture.z(noWarFilter, noWarFilter);
        registerInitialEntity();
        loadAuraShader();
        loadAngleShader();
        // The radius is a quarter of the width; a 1080-wide screen gives 270.
        applyUniforms(session.screenWidth * 0.25f);
        session.assets.queueAssets();
        GameHolder.gl.viewport(0, 0, GameHolder.settings.getWidth(), GameHolder.settings.getHeight());
        // GL_VERTEX_PROGRAM_POINT_SIZE
        GameHolder.gl.enable(34370);
        GameHolder.gl.clearColor(0.0f, 0.016f, 0.078f, 1.0f);
        GameHolder.settings.setContinuousRendering(true);
    }

    
    public void registerInitialEntity() {
        GameObject overlayObject = new GameObject(session.assets.overlay);
        session.overlays.add(overlayObject);
    }

    public void releaseTextures() {
        auraTexture.dispose();
        logoTexture.dispose();
        noWarTexture.dispose();
    }

    @Override
    public void dispose() {
        releaseTextures();
    }

    public long elapsedMillis;
    public long loadStartMillis;
    public long boundsStartMillis;
    public int screenWidth;
    public int screenHeight;
    public float finishTimer;

    @Override
    public void render(float deltaTime) {
        if (initPending) {
            elapsedMillis += deltaTime * 1000.0f;
            // This assigns rather than adds, so while assets load, progress only tracks the asset
            // manager and tops out at 0.68. The increments posted by the worker threads begin only
            // after this branch stops running.
            progress = session.assets.assetManager.getProgress() * loadWeight;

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
                // Integer division: 1080 / 400 gives 2, and any width under 400 gives 0.
                session.assets.scaleParticles(screenWidth / 400);
                session.assets.starEmitter2.setPosition(screenWidth * 0.5f, screenHeight * 0.5f);
                session.assets.starEmitter3.setPosition(screenWidth * 0.5f, screenHeight * 0.5f);
                session.assets.starEmitter6.setPosition(screenWidth * 0.5f, screenHeight * 0.5f);
                boundsTask = new BoundsTask();
                boundsThread = new Thread(boundsTask);
                // BoundsTask fills selectedEntries. The next branch reads that list only once
                // isFinished() reports true.
                boundsThread.start();
                boundsStartMillis = Clock.millis();
                initPending = false;
            }
        }
        else if (boundsTask.isFinished() && loadTask == null) {
            session.assets.releaseModels();
            // soundAssets is rebuilt from the regions BoundsTask produced, and LoadTask iterates
            // that list.
            session.assets.soundAssets.clear();

            for (Region entry : selectedEntries) {
                session.assets.soundAssets.add(new CountryGroup(entry));
            }

            loadTask = new LoadTask();
            loadThread = new Thread(loadTask);
            loadThread.start();
            loadStartMillis = Clock.millis();
        }
        else if (loadTask != null && loadTask.isFinished()) {
            // The loaded state is held for 0.2 s of frame time before the switch, so the finished
            // bar can show.
            if (finishTimer < 0.2f) {
                finishTimer += deltaTime;
            } 
            else {
                // color and depth buffers, plus the coverage buffer when coverage sampling is on
                GameHolder.gl.clear(0x4100 | (GameHolder.settings.getState().enabled ? 32768 : 0));
                loadTask = null;
                boundsTask = null;
                game.setScreen(session);
                // Returning skips the drawing below once the game screen has been set.
                return;
            }
        }

        GameHolder.gl.clear(0x4100 | (GameHolder.settings.getState().enabled ? 32768 : 0));
        spriteBatch.g();

        // A square as wide as the screen, centred vertically. On 1080x1920 it sits at y = 960 -
        // 540 = 420 with side 1080.
        spriteBatch.j(
            auraTexture,
            0,
            session.screenHeight * 0.5f - (session.screenWidth * 0.5f),
            session.screenWidth,
            session.screenWidth
        );
        spriteBatch.c();
        // The angle uniforms are refreshed before the aura mesh is drawn, so the sweep follows
        // this frame's progress.
        updateShaderAngles();
        // GL_BLEND
        GameHolder.gl.enable(3042);
        drawAuraMesh();
        spriteBatch.g();

        spriteBatch.j(
            logoTexture,
            0,
            session.screenHeight * 0.5f - (session.screenWidth * 0.5f),
            session.screenWidth,
            session.screenWidth
        );
        // Positioned from the width alone. On a 1080-wide screen it is drawn at (270, 108) with
        // size 540x108.
        spriteBatch.j(
            noWarTexture,
            screenWidth * 0.25f,
            screenWidth * 0.1f,
            screenWidth * 0.5f,
            screenWidth * 0.1f
        );
        spriteBatch.c();
        GameHolder.gl.enable(3042);
        drawAngleMesh();
    }


    /**
     * Draws the full-screen strip with the angle program. The stride of 0 means tightly packed
     * pairs of floats.
     */
    public void drawAngleMesh() {
        angleShader.p(); 
        GameHolder.gl.enableVertexAttribArray(angleShaderPositionLocation);
        GameHolder.gl.vertexAttribPointer(
            angleShaderPositionLocation, 
            2, 
            5126, // GL_FLOAT
            false, 
            0, 
            quadBuffer
        );
        // triangle strip over the full-screen quad
        GameHolder.gl.drawArrays(5, 0, 4);
    }

    public void drawAuraMesh() {
        auraShader.p();
        GameHolder.gl.enableVertexAttribArray(positionLocation);
        GameHolder.gl.vertexAttribPointer(
            positionLocation, 
            2, 
            5126, // GL_FLOAT
            false, 
            0, 
            quadBuffer
        );
        // triangle strip over the full-screen quad
        GameHolder.gl.drawArrays(5, 0, 4);
    }

    /**
     * Shares the vertex source with the aura program and differs only in the fragment source.
     * Locations are kept per program because the two are built separately.
     */
    public void loadAngleShader() {
        String vertexSource = UiConstants.vertexSphereShaderE;
        String fragmentSource = UiConstants.fragmentFlashShader;
        angleShader = new fm0(vertexSource, fragmentSource);
        angleShader.a0();
        angleShaderAuraRadiusLocation = angleShader.O("u_auraRadius");
        angleShaderHalfResolutionLocation = angleShader.O("u_halfResolution");
        angleShaderAngleLocation = angleShader.O("u_angle");
        angleShaderPositionLocation = angleShader.K("a_position");
    }

    public void loadAuraShader() {
        String vertexSource = UiConstants.vertexSphereShaderE;
        String fragmentSource = UiConstants.fragmentSectorShader;
        auraShader = new fm0(vertexSource, fragmentSource);
        auraShader.a0();
        auraRadiusLocation = auraShader.O("u_auraRadius");
        halfResolutionLocation = auraShader.O("u_halfResolution");
        angleLocation = auraShader.O("u_angle");
        positionLocation = auraShader.K("a_position");
    }

    public void updateShaderAngles() {
        auraShader.p();
        // 6.28 is close to 2π, so progress 1.0 turns into an angle of about one full turn in
        // radians.
        auraShader.n0(angleLocation, progress * 6.28f);
        angleShader.p();
        angleShader.n0(angleShaderAngleLocation, progress * 6.28f);
    }











/**
 * Holds the three vertex indices of one triangle, read from a short index array.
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
 * Runs on its own thread. It builds the collision world and the per-country bodies, fills the
 * continent tallies, then sets finished.
 */
public class LoadTask implements Runnable {
    public int totalEntries;
    public boolean finished = false;

    public boolean isFinished() {
        return finished;
    }

    @Override
    public void run() {
        Vector3 tempVector = new Vector3();
        // Flags are scaled so that the "ukr" region is two font lines wide. A line height of 30
        // and a region width of 60 give a scale of 1.0.
        float scale = (session.assets.fonts.defaultFont.getLineHeight() * 2.0f)
            / session.assets.flagsAtlas.findRegion("ukr").getRegionWidth();
        session.collisionConfig = new btDefaultCollisionConfiguration();
        session.dispatcher = new btCollisionDispatcher(session.collisionConfig);
        session.collisionBroadphase = new btDbvtBroadphase();
        session.collisionWorld = new btCollisionWorld(session.dispatcher, session.collisionBroadphase, session.collisionConfig);
        // The collision objects go into session.disposables, so they are released along with the
        // session.
        session.disposables.add(session.collisionBroadphase);
        session.disposables.add(session.dispatcher);
        session.disposables.add(session.collisionConfig);
        queryResult = session.database.rawQuery("SELECT arm_time, arm_timer, arm_points FROM users WHERE name = '" + playerName.replace("'", "''") + "'");

        // With no row for the player, the arm and score fields keep whatever values the session
        // already had.
        if (queryResult.next()) {
            session.armTime = queryResult.getInt(0);
            session.armTimer = session.armTime;
            session.submitAnswer = queryResult.getInt(1);
            session.totalPoints = queryResult.getInt(2);
            session.roundPoints = (int) session.totalPoints;
            session.displayedScore = session.totalPoints;
        }

        totalEntries = 0;

        // The count covers every city item, not only countries. Each item posts one increment
        // below, so the posts together add entityProgressShare.
        for (CountryGroup group : session.assets.soundAssets) {
            totalEntries += group.cities.size;
        }

        for (int groupIndex = 0; groupIndex < session.assets.soundAssets.size; groupIndex++) {
            CountryGroup currentGroup = session.assets.soundAssets.get(groupIndex);

            for (int cityIndex = 0; cityIndex < currentGroup.cities.size; cityIndex++) {
                CityItem cityItem = currentGroup.cities.get(cityIndex);
                // Three-letter codes are countries. "rus" is instead drawn as a border actor, and
                // break temp skips the rest of the country handling.
                temp:
                if (cityItem.code.length() == 3) {
                    if (cityItem.code.equals("rus")) {
                        CountryActor actorModel = new CountryActor(
                            session.assets.soundAssets.get(groupIndex),
                            cityItem.code
                        );
                        actorModel.actors.get(0).setColor(ColorUtil.copy(UiConstants.midnight));
                        session.borders.add(actorModel);
                        break temp;
                    }
                    String flagLabel = cityItem.code;
                    boolean eliminated = false;
                    float distanceShift = 0.0f;

                    do {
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
                    } while (!queryResult.next());

                    // Column 0 (arm_solved) decides the branch. Column 1 (arm_fails) is what
                    // solvedValue and hasSolved hold.
                    eliminated = queryResult.getInt(0) > 0;
                    int solvedValue = queryResult.getInt(1);
                    flagLabel = game.localizer.translate(queryResult.getString(2), 2);
                    String continentCode = queryResult.getString(3);
                    float latitudeShift = queryResult.getFloat(4);
                    distanceShift = queryResult.getFloat(5);
                    boolean different = queryResult.getInt(6) > 0;
                    int distanceToAnnotate = queryResult.getInt(7);
                    boolean hasSolved = solvedValue > 0;
                    if (!eliminated) {
                        btCollisionShape generatedShape = ShapeFactory.createShape(
                            session.assets.musicAssets.get(groupIndex).getModel(cityItem.code),
                            true
                        );

                        // Unsolved entries raise the answerCount/naFails/lostFlag tallies. A
                        // continent code outside these six changes no tally, but the body is still
                        // added.
                        switch (continentCode) {
                            case "af":
                            session.answerCountA++;
                            if (hasSolved) session.africaSolved += solvedValue;
                            break;

                            case "as":
                            session.answerCountB++;
                            if (hasSolved) session.asiaSolved += solvedValue;
                            break;

                            case "na":
                            session.naFails++;
                            if (hasSolved) session.naSolved += solvedValue;
                            break;

                            case "sa":
                            session.lostFlag++;
                            if (hasSolved) session.saSolved += solvedValue;
                            break;

                            case "eu":
                            session.answerCountD++;
                            if (hasSolved) session.euSolved += solvedValue;
                            break;

                            case "au":
                            session.answerCountC++;
                            if (hasSolved) session.ausSolved += solvedValue;
                            break;
                        }

                        CollisionBody collisionObject = new CollisionBody(
                            session.assets.soundAssets.get(groupIndex),
                            cityItem.code,
                            flagLabel,
                            continentCode,
                            generatedShape,
                            false
                        );
                        collisionObject.hasFails = hasSolved;

                        if (!different) collisionObject.visible = false;

                        collisionObject.distance = distanceToAnnotate;
                        if (distanceShift != 0.0f) {
                            // The longitude shift is applied first. The latitude axis below is
                            // then built from the already rotated direction.
                            collisionObject.direction.rotate(Vector3.Y, distanceShift);
                        }

                        if (latitudeShift != 0.0f) {
                            // crs returns the vector itself, so y is zeroed on the cross product.
                            // This leaves a horizontal axis at right angles to the direction, and
                            // rotating about it tilts the direction toward or away from the pole.
                            tempVector.set(collisionObject.direction).crs(Vector3.Y).y = 0.0f;
                            collisionObject.direction.rotate(tempVector, latitudeShift);
                        }

                        collisionObject.model = new Billboard(session.assets.flagsAtlas.findRegion(cityItem.code));
                        collisionObject.model.updateTransform();
                        collisionObject.model.update(scale);

                        // A body is only added to the collision world when it has created a
                        // collision object.
                        if (collisionObject.collisionObject != null) {
                            session.collisionWorld.addCollisionObject(collisionObject.collisionObject);
                        }

                        // Solved and unsolved entries both end up in session.countries. Solved
                        // ones are also listed in solvedCountries.
                        session.countries.add(collisionObject);
                    } else {
                        session.solvedCount++;
                        switch (continentCode) {
                            case "af":
                            session.africaCount++;
                            if (hasSolved) session.africaSolved += solvedValue;
                            break;

                            case "as":
                            session.asiaCount++;
                            if (hasSolved) session.asiaSolved += solvedValue;
                            break;

                            case "na":
                            session.getTracker++;
                            if (hasSolved) session.naSolved += solvedValue;
                            break;

                            case "sa":
                            session.saCount++;
                            if (hasSolved) session.saSolved += solvedValue;
                            break;

                            case "eu":
                            session.euCount++;
                            if (hasSolved) session.euSolved += solvedValue;
                            break;

                            case "au":
                            session.ausCount++;
                            if (hasSolved) session.ausSolved += solvedValue;
                            break;
                        }

                        // Solved entries get no collision shape and pass true as the last
                        // argument.
                        CollisionBody countryObject = new CollisionBody(
                            session.assets.soundAssets.get(groupIndex),
                            cityItem.code,
                            flagLabel,
                            continentCode,
                            null,
                            true
                        );
                        countryObject.hasFails = hasSolved;

                        if (!different) countryObject.visible = false;

                        countryObject.distance = distanceToAnnotate;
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

                        countryObject.model = new Billboard(session.assets.flagsAtlas.findRegion(cityItem.code));
                        countryObject.model.updateTransform();
                        countryObject.model.update(scale);

                        if (countryObject.collisionObject != null) {
                            session.collisionWorld.addCollisionObject(countryObject.collisionObject);
                        }

                        session.countries.add(countryObject);
                    }
                } else {
                    if (cityItem.code.startsWith("bound")) {
                        CountryActor countryActor = new CountryActor(
                            session.assets.soundAssets.get(groupIndex),
                            cityItem.code
                        );
                        session.borderHighlights.add(countryActor);
                    } else if (!cityItem.code.startsWith("_")) {
                        CountryActor actorModel = new CountryActor(
                            session.assets.soundAssets.get(groupIndex),
                            cityItem.code
                        );

                        if (cityItem.code.equals("arctic")) {
                            actorModel.actors.get(0).setColor(ColorUtil.copy(UiConstants.paleBlue));
                        } else {
                            actorModel.actors.get(0).setColor(ColorUtil.copy(UiConstants.cobalt));
                        }

                        session.borders.add(actorModel);
                    }
                }

                // The increment is posted instead of changing progress directly on this worker
                // thread.
                GameHolder.preferences.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        progress += entityProgressShare / totalEntries;
                    }
                });
            }
        }

        // Progress is solved / (solved + unsolved). For example, 12 solved and 36 unsolved gives
        // 0.25. With no solved entries it is 0, which also avoids 0/0 when both counts are 0.
        if (session.africaCount == 0) {
            session.africaProgress = 0.0f;
        } else {
            int score = session.answerCountA;
            session.africaProgress = session.africaCount / (float)(session.africaCount + score);

            // A continent counts as done only when nothing is left unsolved and its summed
            // solvedValue is 0.
            if (score == 0 && session.africaSolved == 0) {
                session.africaDone = true;
            }
        }

        if (session.asiaCount == 0) {
            session.asiaProgress = 0.0f;
        } else {
            int currentGuesses = session.answerCountB;
            session.asiaProgress = session.asiaCount / (float)(session.asiaCount + currentGuesses);

            if (currentGuesses == 0 && session.asiaSolved == 0) {
                session.asiaDone = true;
            }
        }

        if (session.ausCount == 0) {
            session.ausProgress = 0.0f;
        } else {
            int score = session.answerCountC;
            session.ausProgress = session.ausCount / (float)(session.ausCount + score);

            if (score == 0 && session.ausSolved == 0) {
                session.ausDone = true;
            }
        }

        if (session.euCount == 0) {
            session.euProgress = 0.0f;
        } else {
            int score = session.answerCountD;
            session.euProgress = session.euCount / (float)(session.euCount + score);

            if (score == 0 && session.euSolved == 0) {
                session.euDone = true;
            }
        }

        if (session.getTracker == 0) {
            session.naProgress = 0.0f;
        } else {
            // For North America the tallies sit in getTracker (solved) and naFails (unsolved).
            int currentA = session.getTracker;
            session.naProgress = currentA / (float)(currentA + session.naFails);

            if (session.naFails == 0 && session.naSolved == 0) {
                session.naDone = true;
            }
        }

        if (session.saCount == 0) {
            session.saProgress = 0.0f;
        } else {
            // For South America the unsolved tally is lostFlag.
            int saScore = session.lostFlag;
            session.saProgress = session.saCount / (float)(session.saCount + saScore);

            if (saScore == 0 && session.saSolved == 0) {
                session.saDone = true;
            }
        }

        // setSpeed takes the total count. Shuffling afterwards only changes the order.
        session.setSpeed = session.countries.size;
        session.countries.shuffle();
        finished = true;
    }
}






/**
 * Runs on its own thread. For each group it adds a "bound_" node whose new mesh part lists the
 * outline edges of each referenced part as index pairs.
 */
public class BoundsTask implements Runnable {
    public int totalTriangles;
    public boolean finished = false;
    public ObjectList<Triangle> triangles = new ObjectList<>(1000);
    public ObjectList<Short> boundaryVertices = new ObjectList<>();
    
    public boolean isFinished() {
        return finished;
    }
    
    // An edge lies on the outline when no other triangle uses both of its vertices.
    public boolean isBoundaryEdge(short a, short b, Triangle triangle, ObjectList<Triangle> triangles) {
        for (int i = 0; i < triangles.size; i++) {
            Triangle currentTriangle = triangles.get(i);
            if (currentTriangle == triangle) continue;
            
            if ((a == currentTriangle.indexA || a == currentTriangle.indexB || a == currentTriangle.indexC) &&
                (b == currentTriangle.indexA || b == currentTriangle.indexB || b == currentTriangle.indexC)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void run() {
        totalTriangles = 0;

        for (CountryGroup group : session.assets.soundAssets) {
            // The divisor is the number of city items, while one increment is posted per
            // qualifying node. With 200 items, each node adds 0.0004.
            totalTriangles += group.cities.size;
        }

        for (CountryGroup group : session.assets.soundAssets) {
            GlobeModelBuilder currentGlobeModel = new GlobeModelBuilder();
            currentGlobeModel.build(group);
            d30 save = null;
            SaveData partOfMesh = null;

            for (Bone node : currentGlobeModel.nodes) {
                // New nodes are named "bound_…", so this filter also excludes them if the loop
                // reaches them.
                if (!node.name.startsWith("bound") && !node.name.startsWith("_") && !node.name.startsWith("arc")) {
                    Bone boundNode = new Bone();
                    boundNode.name = "bound_" + node.name;
                    boundNode.rotation = new Quaternion(node.rotation);
                    boundNode.meshId = node.meshId;

                    for (int i = 0; i < node.attributes.length; i++) {
                        MeshAttribute attributeOfSubmeshName = node.attributes[i];

                        // This keeps the first mesh definition whose id matches. In the part
                        // search below, the last part with a matching title wins.
                        for (d30 save2 : currentGlobeModel.meshDefs) {
                            if (save2.id.equals(node.meshId)) {
                                save = save2;
                                break;
                            }
                        }

                        for (SaveData part : save.parts) {
                            if (part.title.equals(attributeOfSubmeshName.value)) {
                                partOfMesh = part;
                            }
                        }

                        // The two lists are shared across attributes and must be emptied.
                        // boundaryMesh.data is copied out, so reusing them afterwards is harmless.
                        boundaryVertices.clear();
                        triangles.clear();
                        int index = 0;
                        
                        // The index data is read three at a time as triangles, so its length must
                        // be a multiple of 3.
                        while (index < partOfMesh.data.length) {
                            short v1 = partOfMesh.data[index];
                            short v2 = partOfMesh.data[index + 1];
                            short v3 = partOfMesh.data[index + 2];
                            Triangle triangle = new Triangle(v1, v2, v3);
                            triangles.add(triangle);
                            index += 3;
                        }

                        // Each outline edge adds two indices. A lone triangle gives 6, and two
                        // triangles sharing one edge give 8.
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

                        SaveData boundaryMesh = new SaveData();
                        boundaryMesh.title = partOfMesh + "_bound";
                        boundaryMesh.data = new short[boundaryVertices.size];

                        for (int j = 0; j < boundaryVertices.size; j++) {
                            boundaryMesh.data[j] = boundaryVertices.get(j);
                        }

                        boundaryMesh.version = 1;
                        ObjectList<SaveData> modelMeshes = new ObjectList<>(save.parts);
                        modelMeshes.add(boundaryMesh);
                        save.parts = (SaveData[]) modelMeshes.toArray(SaveData.class);
                        MeshAttribute boundAttribute = new MeshAttribute();
                        boundAttribute.type = "bound";
                        boundAttribute.value = boundaryMesh.title;
                        ObjectList<MeshAttribute> attributes = new ObjectList<>();
                        // A new Bone starts with no attributes, hence the null check before
                        // copying.
                        if (boundNode.attributes != null) attributes.addAll(boundNode.attributes);
                        attributes.add(boundAttribute);
                        boundNode.attributes = attributes.toArray(MeshAttribute.class);
                        currentGlobeModel.nodes.add(boundNode);
                    }

                    GameHolder.preferences.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            progress += boundsProgressShare / totalTriangles;
                        }
                    });
                }
            }

            // Each group's model goes into selectedEntries, which render() reads only after
            // finished is set.
            selectedEntries.add(currentGlobeModel);
        }

        finished = true;
    }

}
}
