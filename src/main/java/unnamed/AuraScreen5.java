/*
 * Shows a loading screen that draws an aura image, a logo and a banner, plus two full-screen
 * shader passes whose sweep angle follows load progress, while it prepares the world for gameState
 * in three phases. First render pumps the asset manager and maps its progress onto the first 0.725
 * of the sweep; when loading ends it runs a fixed series of setup calls and starts BoundsBuilder
 * on a background thread. When that thread reports done, render builds Models from the model data
 * it produced and starts CountryLoader on a second thread, which reads saved results from the
 * database into gameState. Both workers add their share of progress (0.11 and 0.165) by posting
 * small increments to the render thread. Once CountryLoader is done and a 0.2 s delay has passed,
 * the screen switches to gameState.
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
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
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
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;

public class AuraScreen5 implements Screen {
    public ScreenManager game;
    /**
     * Four clip-space corners (-1,-1), (-1,1), (1,-1), (1,1) in triangle-strip order, so two
     * triangles cover the whole viewport.
     */
    public float[] quadVertices = { -1, -1, -1, 1, 1, -1, 1, 1 };
    /**
     * Direct buffer that glVertexAttribPointer reads from its current position; the constructor
     * fills it and rewinds it to 0, and nothing moves it afterwards.
     */
    public FloatBuffer quadBuffer = BufferUtils.newFloatBuffer(8);

    public ShaderProgram auraShader;
    /**
     * Locations are cached by initAuraShader and used by renderAura, updateShaderTime and
     * drawAura.
     */
    public int auraRadiusLoc;
    public int auraHalfResLoc;
    public int auraAngleLoc;
    public int auraPositionLoc;

    public ShaderProgram boundShader;
    public int boundRadiusLoc;
    public int boundHalfResLoc;
    public int boundAngleLoc;
    public int boundPositionLoc;

    /**
     * Grows by delta * 1000 each frame while assets load; the sum is cast back to long, so a 16.7
     * ms frame adds 16 and the fraction is dropped.
     */
    public long elapsedMillis;
    /**
     * Selects the first phase in render; cleared once the asset manager finishes.
     */
    public boolean loading = true;
    /**
     * Fraction of the sweep from 0 to 1; updateShaderTime turns it into an angle in radians.
     */
    public float auraProgress = 0f;
    /**
     * Share of the sweep given to asset loading; with boundStep and countryStep the shares add up
     * to 0.725 + 0.11 + 0.165 = 1.0.
     */
    public float auraFillScale = 0.725f;

    /**
     * Divided by BoundsBuilder.totalVertices, so each outlined node adds a slice of this share.
     */
    public float boundStep = 0.11f;
    /**
     * Divided by CountryLoader.totalItems, so after every node has been visited this share has
     * been added in full.
     */
    public float countryStep = 0.165f;

    /**
     * Filled by BoundsBuilder on its own thread; render reads it only after isDone returns true.
     */
    public Array<ModelData> countries = new Array<>();

    public SpriteBatch batch;
    public Texture auraTexture;
    public Texture logoTexture;
    public Texture noWarTexture;
    public String userName;
    public String token;

    public RaceScreen2 gameState;
    public BoundsBuilder boundsBuilder;
    public CountryLoader countryLoader;
    public Thread countryThread;
    public Thread initThread;
    public QueryResult queryResult;

    public long phaseOneStartTime;
    public long phaseTwoStartTime;

    /**
     * Seconds waited after CountryLoader finishes; frames are still drawn during the wait.
     */
    public float fadeTimer = 0f;
    /**
     * Captured when the object is built; resize is empty, so these keep their first values.
     */
    public int screenWidth = Gdx.graphics.getWidth();
    public int screenHeight = Gdx.graphics.getHeight();

    public AuraScreen5(ScreenManager game, String userName, String token){
        this.game = game;
        this.userName = userName;
        this.token = token;
        gameState = new RaceScreen2(game, userName);

        // Bullet must be initialised before any Bullet object is created, as CountryLoader later
        // does on its thread.
        Bullet.init();
        gameState.rayPicker = new RayPicker();
        gameState.gameScreen = new GameScreen6(token);
        // Copies the quad into the direct buffer and rewinds it so GL reads from the first vertex.
        quadBuffer.put(quadVertices);
        quadBuffer.rewind();
    }

    /**
     * Sets radius and half-resolution on both programs; a uniform keeps its value in a program
     * until it is set again, so show calls this once. For a 1080x1920 screen show passes radius
     * 270, and the half resolution is (540, 960).
     */
    public void renderAura(float auraRadius) {
        // Uses gameState's screen size rather than this screen's own screenWidth and screenHeight.
        Vector2 halfResolution = new Vector2(gameState.screenWidth * 0.5f, gameState.screenHeight * 0.5f);

        auraShader.begin();
        auraShader.setUniformf(auraRadiusLoc, auraRadius);
        auraShader.setUniformf(auraHalfResLoc, halfResolution);
        auraShader.end();

        boundShader.begin();
        boundShader.setUniformf(boundRadiusLoc, auraRadius);
        boundShader.setUniformf(boundHalfResLoc, halfResolution);
        boundShader.end();
    }

    @Override
    public void resize(int width, int height) {}

    @Override
    public void pause() {}

    @Override
    public void resume() {}

    @Override
    public void hide() {}

    @Override
    public void show() {
        // The batch is sized for two sprites per flush; each begin/end block in render draws at
        // most two.
        batch = new SpriteBatch(2);
        // The aura and logo come through gameScreen.fileResolver, while nowar.png is always read
        // from internal files.
        auraTexture = new Texture(gameState.gameScreen.fileResolver.resolve("images/aura.png"));
        logoTexture = new Texture(gameState.gameScreen.fileResolver.resolve("images/logo.png"));
        noWarTexture = new Texture(Gdx.files.internal("images/nowar.png"));
        noWarTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        auraTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        logoTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        addMapLayer();
        // The shaders must exist before renderAura sets their uniforms in the next steps.
        initAuraShader();
        initBoundShader();
        // Radius is a quarter of the screen width, e.g. 270 on a 1080 px wide screen.
        renderAura(gameState.screenWidth * 0.25f);
        // Queues the assets that render then loads a step at a time through assetManager.update.
        gameState.gameScreen.queueAssets();
        Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // point size is set by the vertex shader
        Gdx.gl.glEnable(34370);
        Gdx.gl.glClearColor(0f, 0.016f, 0.078f, 1f);
        Gdx.graphics.setContinuousRendering(true);
    }

    /**
     * Adds an AuraActor, built on gameScreen's batch, to gameState's effect list.
     */
    public void addMapLayer() {
        AuraActor auraActor = new AuraActor(gameState.gameScreen.batch);
        gameState.effectList.add(auraActor);
    }

    /**
     * Frees the three textures created in show.
     */
    public void disposeTextures() {
        auraTexture.dispose();
        logoTexture.dispose();
        noWarTexture.dispose();
    }

    @Override
    public void dispose() {
        disposeTextures();
        batch.dispose();
        auraShader.dispose();
        boundShader.dispose();
    }

    @Override
    public void render(float delta) {
        // Three phases run in order: asset loading, then starting CountryLoader once BoundsBuilder
        // is done, then the delayed hand-off once CountryLoader is done. Frames in between only
        // redraw.
        if (loading) {
            elapsedMillis += delta * 1000;
            // Read before update, so this frame shows the previous step's progress; half loaded
            // gives 0.5 * 0.725 = 0.3625.
            auraProgress = gameState.gameScreen.assetManager.getProgress() * auraFillScale;
            // update returns true once the queue is empty; loading is then cleared, so this block
            // runs only once.
            if (gameState.gameScreen.assetManager.update()) {
                gameState.gameScreen.onShow();
                gameState.gameScreen.configureFlags();
                gameState.gameScreen.registerAssetLists();
                gameState.gameScreen.resolveFonts();
                gameState.gameScreen.queueSkin();
                // finishLoading blocks until the skin queued just above is loaded, so loadSkin can
                // use it right away.
                gameState.gameScreen.assetManager.finishLoading();
                gameState.gameScreen.loadSkin();
                gameState.gameScreen.loadAnswerButtons();
                gameState.gameScreen.createSounds();
                gameState.gameScreen.createWinSound();
                gameState.gameScreen.loadBundle();
                // Integer division: 1080 / 400 passes 2, and any width below 400 passes 0.
                gameState.gameScreen.loadParticles(screenWidth / 400);
                gameState.gameScreen.starEmitter2.setPosition(screenWidth * 0.5f, screenHeight * 0.5f);
                gameState.gameScreen.starEmitter3.setPosition(screenWidth * 0.5f, screenHeight * 0.5f);
                gameState.gameScreen.starEmitter6.setPosition(screenWidth * 0.5f, screenHeight * 0.5f);
                // BoundsBuilder needs the models made during asset loading, so it starts only
                // after the setup above.
                boundsBuilder = new BoundsBuilder();
                countryThread = new Thread(boundsBuilder);
                countryThread.start();
                phaseOneStartTime = TimeUtils.millis();
                loading = false;
            }
        } else if (boundsBuilder.isDone() && countryLoader == null) {
            // The models are replaced here on the render thread, since creating a Model builds GL
            // meshes; BoundsBuilder has finished with the old list by now.
            gameState.gameScreen.unloadTextures();
            gameState.gameScreen.textures.clear();
            for (ModelData country : countries) {
                gameState.gameScreen.textures.add(new Model(country));
            }
            // CountryLoader reads the new textures list, so it starts only after that list has
            // been rebuilt.
            countryLoader = new CountryLoader();
            initThread = new Thread(countryLoader);
            initThread.start();
            phaseTwoStartTime = TimeUtils.millis();
        } else if (countryLoader != null && countryLoader.isDone()) {
            // delta is added every frame until 0.2 s have passed, e.g. about 12 frames at 60 fps.
            if (fadeTimer < 0.2f) {
                fadeTimer += delta;
            } else {
                int flag = 0;
                if (Gdx.graphics.getBufferFormat().coverageSampling) {
                    // coverage buffer bit
                    flag |= 0x8000;
                }
                Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT | flag);
                // Both workers are dropped before the hand-off; the return skips drawing once the
                // screen has switched.
                countryLoader = null;
                boundsBuilder = null;
                game.setScreen(gameState);
                return;
            }
        }

        // Every frame that does not switch screens clears the screen and redraws the layers in the
        // same order.
        int flag = 0;
        if (Gdx.graphics.getBufferFormat().coverageSampling) {
            // coverage buffer bit
            flag |= 0x8000;
        }

        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT | flag);

        batch.begin();
        // Draws a square as wide as the screen and centred vertically: on 1080x1920, y = 960 - 540
        // = 420 and the side is 1080.
        batch.draw(auraTexture, 0, gameState.screenHeight * 0.5f - gameState.screenWidth * 0.5f, gameState.screenWidth, gameState.screenWidth);
        batch.end();
        // The angle is updated before drawAura so the sweep matches this frame's progress.
        updateShaderTime();
        Gdx.gl.glEnable(GL20.GL_BLEND);
        drawAura();

        batch.begin();
        batch.draw(logoTexture, 0, gameState.screenHeight * 0.5f - gameState.screenWidth * 0.5f, gameState.screenWidth, gameState.screenWidth);
        // Placed from the width only: on a 1080 px screen it sits at (270, 108) and measures 540
        // by 108.
        batch.draw(noWarTexture, screenWidth * 0.25f, screenWidth * 0.1f, screenWidth * 0.5f, screenWidth * 0.1f);
        batch.end();
        Gdx.gl.glEnable(GL20.GL_BLEND);
        drawBounds();
    }

    /**
     * Draws the full-screen quad with the bound program; vertices come from quadBuffer as two
     * floats each, stride 0 (tightly packed), and four vertices in a strip make two triangles.
     */
    public void drawBounds() {
        boundShader.begin();
        Gdx.gl.glEnableVertexAttribArray(boundPositionLoc);
        Gdx.gl.glVertexAttribPointer(boundPositionLoc, 2, GL20.GL_FLOAT, false, 0, quadBuffer);
        Gdx.gl.glDrawArrays(GL20.GL_TRIANGLE_STRIP, 0, 4);
        boundShader.end();
    }

    /**
     * Same quad draw as drawBounds, but with the sector program and its own attribute location.
     */
    public void drawAura() {
        auraShader.begin();
        Gdx.gl.glEnableVertexAttribArray(auraPositionLoc);
        Gdx.gl.glVertexAttribPointer(auraPositionLoc, 2, GL20.GL_FLOAT, false, 0, quadBuffer);
        Gdx.gl.glDrawArrays(GL20.GL_TRIANGLE_STRIP, 0, 4);
        auraShader.end();
    }

    public void initBoundShader() {
        // Both programs share the same vertex shader and differ only in the fragment shader.
        boundShader = new ShaderProgram(UiConstants.vertexSphereShaderE, UiConstants.fragmentFlashShader);
        boundShader.isCompiled();
        // Uniforms and the attribute are looked up once by name and cached for each frame's calls.
        boundRadiusLoc = boundShader.getUniformLocation("u_auraRadius");
        boundHalfResLoc = boundShader.getUniformLocation("u_halfResolution");
        boundAngleLoc = boundShader.getUniformLocation("u_angle");
        boundPositionLoc = boundShader.getAttributeLocation("a_position");
    }

    public void initAuraShader() {
        auraShader = new ShaderProgram(UiConstants.vertexSphereShaderE, UiConstants.fragmentSectorShader);
        auraShader.isCompiled();
        auraRadiusLoc = auraShader.getUniformLocation("u_auraRadius");
        auraHalfResLoc = auraShader.getUniformLocation("u_halfResolution");
        auraAngleLoc = auraShader.getUniformLocation("u_angle");
        auraPositionLoc = auraShader.getAttributeLocation("a_position");
    }

    public void updateShaderTime() {
        auraShader.begin();
        // 6.28 is about 2π, so progress 1.0 gives a full turn and 0.5 gives 3.14.
        auraShader.setUniformf(auraAngleLoc, auraProgress * 6.28f);
        auraShader.end();
        boundShader.begin();
        boundShader.setUniformf(boundAngleLoc, auraProgress * 6.28f);
        boundShader.end();
    }

    /**
     * Runs on initThread after render has rebuilt gameScreen.textures; it fills gameState's
     * collision world, records, actors and per-continent tallies, then sets done.
     */
    public class CountryLoader implements Runnable {
        /**
         * Volatile so the render thread sees done only after all the writes made in run before it.
         */
        public volatile boolean done = false;
        public int totalItems;

        public boolean isDone() {
            return done;
        }

        @Override
        public void run() {
            Node city;
            Vector3 axis = new Vector3();
            // Scales each flag sprite to twice the font's line height, e.g. line height 40 and a
            // 60 px region give 80 / 60 ≈ 1.33.
            float capScale = 2 * gameState.gameScreen.fonts.playRegularFont.getLineHeight() / gameState.gameScreen.flagsAtlas.findRegion("ukr").getRegionHeight();

            // The collision world is built here, before any body is added to it further down.
            gameState.collisionConfig = new btDefaultCollisionConfiguration();
            gameState.dispatcher = new btCollisionDispatcher(gameState.collisionConfig);
            gameState.broadphase = new btDbvtBroadphase();
            gameState.collisionWorld = new btCollisionWorld(gameState.dispatcher, gameState.broadphase, gameState.collisionConfig);
            gameState.disposables.add(gameState.broadphase);
            gameState.disposables.add(gameState.dispatcher);
            gameState.disposables.add(gameState.collisionConfig);

            // Single quotes are doubled so the name stays inside the SQL string literal, e.g.
            // O'Brien becomes 'O''Brien'.
            queryResult = gameState.database.rawQuery("SELECT sbs_time, sbs_points FROM users WHERE name = '" + userName.replace("'", "''") + "'");

            // With no matching row, the totals and points keep whatever values they already had.
            if (queryResult.next()) {
                gameState.totalTime = queryResult.getInt(0);
                gameState.shownTime = gameState.totalTime;
                gameState.points = queryResult.getInt(1);
                gameState.shownPoints = gameState.displayedPoints = gameState.points;
            }

            // Counts every node, including those that get no body or actor, because each node
            // posts one increment; 500 nodes give 0.165 / 500 = 0.00033 per node.
            totalItems = 0;
            for (Model country : gameState.gameScreen.textures) {
                totalItems += country.nodes.size;
            }

            for (int i = 0; i < gameState.gameScreen.textures.size; i++) {
                Model country = gameState.gameScreen.textures.get(i);
                for (int cityIndex = 0; cityIndex < country.nodes.size; cityIndex++) {
                    city = country.nodes.get(cityIndex);
                    // Only node ids of exactly three characters get a database lookup; of these,
                    // "rus" is drawn as a midnight-coloured actor instead.
                    if (city.id.length() == 3) {
                        if (!city.id.equals("rus")) {
                            // Double quotes are doubled for the quoted table name "user_<name>",
                            // and single quotes are doubled in the code literal.
                            String quotedUser = userName.replace("\"", "\"\"");
                            String quotedCode = city.id.replace("'", "''");
                            // Joins the per-user table and countries on the same _id; the name
                            // column is picked from the bundle entry "localField".
                            queryResult = gameState.database.rawQuery(
                                "SELECT \"user_" + quotedUser + "\".sbs_time, \"user_" + quotedUser + "\".sbs_fails, countries." + gameState.gameScreen.bundle.get("localField") + ", countries.continent_id, " +
                                "countries.lat_shift, countries.long_shift, countries.name_as_fake, countries.dist_to_annotate FROM \"user_" + quotedUser + "\", countries " +
                                "WHERE \"user_" + quotedUser + "\"._id = '" + quotedCode + "' AND countries._id = '" + quotedCode + "';"
                            );

                            // Without a matching row the node gets no body and is not counted in
                            // any tally.
                            if (queryResult.next()) {
                                int seconds = queryResult.getInt(0);
                                int fails = queryResult.getInt(1);
                                String countryName = queryResult.getString(2);
                                String continentId = queryResult.getString(3);
                                float latitude = queryResult.getFloat(4);
                                float longitude = queryResult.getFloat(5);
                                boolean nameVisible = queryResult.getInt(6) > 0;
                                int distToAnnotate = queryResult.getInt(7);
                                // Fails are added only when positive, in both branches below.
                                boolean hasFails = fails > 0;
                                btCollisionShape collisionShape = null;
                                boolean isAnswered = true;

                                // A negative time marks a country not yet answered. Its collision
                                // shape comes from extraTextures at the same index i, so that list
                                // must line up with textures. A continent id outside the six cases
                                // changes no counter.
                                if (seconds < 0) {
                                    collisionShape = Bullet.obtainStaticNodeShape(gameState.gameScreen.extraTextures.get(i).getNode(city.id), true);
                                    switch (continentId) {
                                        case "af":
                                            gameState.africaLeft++;
                                            if (hasFails) {
                                                gameState.africaFails += fails;
                                            }
                                            break;
                                        case "as":
                                            gameState.asiaLeft++;
                                            if (hasFails) {
                                                gameState.asiaFails += fails;
                                            }
                                            break;
                                        case "au":
                                            gameState.australiaLeft++;
                                            if (hasFails) {
                                                gameState.australiaFails += fails;
                                            }
                                            break;
                                        case "eu":
                                            gameState.europeLeft++;
                                            if (hasFails) {
                                                gameState.europeFails += fails;
                                            }
                                            break;
                                        case "na":
                                            gameState.northAmericaLeft++;
                                            if (hasFails) {
                                                gameState.northAmericaFails += fails;
                                            }
                                            break;
                                        case "sa":
                                            gameState.southAmericaLeft++;
                                            if (hasFails) {
                                                gameState.southAmericaFails += fails;
                                            }
                                            break;
                                    }
                                    isAnswered = false;
                                } else {
                                    // solvedCount grows for every answered row, even when its
                                    // continent id matches no case.
                                    gameState.solvedCount++;
                                    switch (continentId) {
                                        case "af":
                                            gameState.africaSolved++;
                                            if (hasFails) {
                                                gameState.africaFails += fails;
                                            }
                                            break;
                                        case "as":
                                            gameState.asiaSolved++;
                                            if (hasFails) {
                                                gameState.asiaFails += fails;
                                            }
                                            break;
                                        case "au":
                                            gameState.australiaSolved++;
                                            if (hasFails) {
                                                gameState.australiaFails += fails;
                                            }
                                            break;
                                        case "eu":
                                            gameState.europeSolved++;
                                            if (hasFails) {
                                                gameState.europeFails += fails;
                                            }
                                            break;
                                        case "na":
                                            gameState.northAmericaSolved++;
                                            if (hasFails) {
                                                gameState.northAmericaFails += fails;
                                            }
                                            break;
                                        case "sa":
                                            gameState.southAmericaSolved++;
                                            if (hasFails) {
                                                gameState.southAmericaFails += fails;
                                            }
                                            break;
                                    }
                                }

                                // Answered countries pass the null shape set above.
                                CountryBody countryBody = new CountryBody(gameState.gameScreen.textures.get(i), city.id, countryName, continentId, collisionShape, isAnswered);
                                countryBody.hasFails = hasFails;
                                // A name_as_fake value of zero or less leaves the body
                                // unselectable.
                                if (!nameVisible) {
                                    countryBody.selectable = false;
                                }
                                countryBody.distToAnnotate = distToAnnotate;
                                // Only answered countries go into activeRecords; every found row
                                // goes into records below.
                                if (isAnswered) {
                                    gameState.activeRecords.add(countryBody);
                                }
                                // Rotates about Y by the longitude in degrees first, so the
                                // latitude axis below is taken from the already-rotated direction.
                                if (longitude != 0) {
                                    countryBody.direction.rotate(Vector3.Y, longitude);
                                }
                                if (latitude != 0) {
                                    // The axis is direction × Y with y forced to 0, a horizontal
                                    // vector perpendicular to the direction; for (0,0,1) it is
                                    // (-1,0,0).
                                    axis.set(countryBody.direction).crs(Vector3.Y).y = 0;
                                    countryBody.direction.rotate(axis, latitude);
                                }
                                // The flag region is looked up by the same node id.
                                countryBody.billboard = new Sprite(gameState.gameScreen.flagsAtlas.findRegion(city.id));
                                countryBody.billboard.setOriginCenter();
                                countryBody.billboard.setScale(capScale);

                                // Only bodies that have a collision object are added to the
                                // collision world.
                                if (countryBody.collisionObject != null) {
                                    gameState.collisionWorld.addCollisionObject(countryBody.collisionObject);
                                }
                                gameState.records.add(countryBody);
                            }
                        } else {
                            CountryActor countryActor = new CountryActor(gameState.gameScreen.textures.get(i), city.id);
                            countryActor.materials.get(0).set(ColorAttribute.createDiffuse(UiConstants.midnight));
                            gameState.boundsList.add(countryActor);
                        }
                    } else if (city.id.startsWith("bound")) {
                        CountryActor countryActor = new CountryActor(gameState.gameScreen.textures.get(i), city.id);
                        gameState.boundsActors.add(countryActor);
                    } else if (!city.id.startsWith("_")) {
                        CountryActor countryActor = new CountryActor(gameState.gameScreen.textures.get(i), city.id);
                        if (city.id.equals("arctic")) {
                            countryActor.materials.get(0).set(ColorAttribute.createDiffuse(UiConstants.paleBlue));
                        } else {
                            countryActor.materials.get(0).set(ColorAttribute.createDiffuse(UiConstants.cobalt));
                        }
                        (gameState.boundsList).add(countryActor);
                    }
                    // Posted so auraProgress is only ever changed on the render thread.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            auraProgress += countryStep / totalItems;
                        }
                    });
                }
            }

            // Countries solved per minute: 30 solved in 900 s gives 30 * 60 / 900 = 2.0. A total
            // of zero or less keeps the previous speed and avoids dividing by zero.
            if (gameState.totalTime > 0) {
                gameState.speed = gameState.solvedCount * 60f / gameState.totalTime;
            }

            // Rounds to one decimal place, half up, e.g. 1.2666 becomes 1.3.
            gameState.speed = new BigDecimal(gameState.speed).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            // Each continent's progress is solved / (solved + left), e.g. 12 solved and 4 left
            // give 0.75. Zero solved gives 0, which also avoids 0 / 0. A continent is perfect only
            // when none are left and it has no fails.
            if (gameState.africaSolved == 0) {
                gameState.africaProgress = 0f;
            } else {
                gameState.africaProgress = (float) gameState.africaSolved / (gameState.africaSolved + gameState.africaLeft);
                if (gameState.africaLeft == 0 && gameState.africaFails == 0) {
                    gameState.africaPerfect = true;
                }
            }
            if (gameState.asiaSolved == 0) {
                gameState.asiaProgress = 0f;
            } else {
                gameState.asiaProgress = (float) gameState.asiaSolved / (gameState.asiaSolved + gameState.asiaLeft);
                if (gameState.asiaLeft == 0 && gameState.asiaFails == 0) {
                    gameState.asiaPerfect = true;
                }
            }
            if (gameState.australiaSolved == 0) {
                gameState.australiaProgress = 0f;
            } else {
                gameState.australiaProgress = (float) gameState.australiaSolved / (gameState.australiaSolved + gameState.australiaLeft);
                if (gameState.australiaLeft == 0 && gameState.australiaFails == 0) {
                    gameState.australiaPerfect = true;
                }
            }
            if (gameState.europeSolved == 0) {
                gameState.europeProgress = 0f;
            } else {
                gameState.europeProgress = (float) gameState.europeSolved / (gameState.europeSolved + gameState.europeLeft);
                if (gameState.europeLeft == 0 && gameState.europeFails == 0) {
                    gameState.europePerfect = true;
                }
            }
            if (gameState.northAmericaSolved == 0) {
                gameState.northAmericaProgress = 0f;
            } else {
                gameState.northAmericaProgress = (float) gameState.northAmericaSolved / (gameState.northAmericaSolved + gameState.northAmericaLeft);
                if (gameState.northAmericaLeft == 0 && gameState.northAmericaFails == 0) {
                    gameState.northAmericaPerfect = true;
                }
            }
            if (gameState.southAmericaSolved == 0) {
                gameState.southAmericaProgress = 0f;
            } else {
                gameState.southAmericaProgress = (float) gameState.southAmericaSolved / (gameState.southAmericaSolved + gameState.southAmericaLeft);
                if (gameState.southAmericaLeft == 0 && gameState.southAmericaFails == 0) {
                    gameState.southAmericaPerfect = true;
                }
            }

            // Solved countries plus all unanswered ones in the six continents.
            gameState.totalCountries = gameState.solvedCount + gameState.africaLeft + gameState.asiaLeft + gameState.australiaLeft + gameState.europeLeft + gameState.northAmericaLeft + gameState.southAmericaLeft;
            gameState.records.shuffle();
            // Set last, so all of the work above is visible before render reads it.
            done = true;
        }
    }

    /**
     * Runs on countryThread during the second phase and adds, for each mesh part of each eligible
     * node, an outline part that keeps only edges not shared with another triangle.
     */
    public class BoundsBuilder implements Runnable {
        public volatile boolean done = false;
        /**
         * Holds the total node count of all models, which is used as the divisor for progress.
         */
        public int totalVertices;
        /**
         * Reused for every mesh part and cleared before each one.
         */
        public Array<Triangle> triangles = new Array<Triangle>(1000);
        public Array<Short> boundaryIndices = new Array<>();

        // An edge lies on the outline when no other triangle shares both of its vertices.
        public boolean isEdgeFree(short indexA, short indexB, Triangle tri, Array<Triangle> triangles) {
            Triangle otherTri;
            int size = triangles.size;

            // Scans every other triangle in the part, so each part costs O(n²) checks. Edge
            // direction is ignored. For (0,1,2) and (2,1,3), edge 1-2 is shared and 0-1 is free.
            for (int i = 0; i < size; i++) {
                otherTri = triangles.get(i);
                if (otherTri == tri) {
                    continue;
                }

                if ((indexA == otherTri.a || indexA == otherTri.b || indexA == otherTri.c) && (indexB == otherTri.a || indexB == otherTri.b || indexB == otherTri.c)) {
                    return false;
                }
            }

            return true;
        }

        @Override
        public void run() {
            // These are the models from asset loading; render replaces them only after done is
            // set.
            totalVertices = 0;
            for (Model country : gameState.gameScreen.textures) {
                totalVertices += country.nodes.size;
            }

            short indexA, indexB, indexC;

            for (Model country : gameState.gameScreen.textures) {
                // The builder itself is added to countries, so it is the ModelData that render
                // later turns into a Model.
                GlobeModelBuilder builder = new GlobeModelBuilder();
                builder.build(country);
                ModelMesh mergedPart = null;
                ModelMeshPart partPart = null;

                for (ModelNode bone : builder.nodes) {
                    // Outline nodes, "_" nodes and "arc" nodes are skipped, so outlines are never
                    // outlined again. Skipped nodes post no progress, so this phase can add less
                    // than boundStep.
                    if (bone.id.startsWith("bound") || bone.id.startsWith("_") || bone.id.startsWith("arc")) {
                        continue;
                    }

                    // The new node shares the source node's mesh and copies its rotation; one
                    // outline part is added for each source part.
                    ModelNode boundaryBone = new ModelNode();
                    boundaryBone.id = "bound_" + bone.id;
                    boundaryBone.rotation = new Quaternion(bone.rotation);
                    boundaryBone.meshId = bone.meshId;

                    for (int i = 0; i < bone.parts.length; i++) {
                        ModelNodePart attribute = bone.parts[i];

                        // Finds the mesh whose id equals the node's meshId; the first match is
                        // used.
                        for (ModelMesh meshPart : builder.meshes) {
                            if (meshPart.id.equals(bone.meshId)) {
                                mergedPart = meshPart;
                                break;
                            }
                        }

                        // No break here, so if several parts share the id, the last match is used.
                        for (ModelMeshPart part : mergedPart.parts) {
                            if (part.id.equals(attribute.meshPartId)) {
                                partPart = part;
                            }
                        }

                        boundaryIndices.clear();
                        triangles.clear();

                        // Indices are read three at a time, one triangle each.
                        for (int j = 0; j < partPart.indices.length; j += 3) {
                            indexA = partPart.indices[j];
                            indexB = partPart.indices[j + 1];
                            indexC = partPart.indices[j + 2];
                            Triangle tri = new Triangle(indexA, indexB, indexC);
                            triangles.add(tri);
                        }

                        // Free edges are written as vertex pairs: the two triangles above give
                        // [0,1, 2,0, 1,3, 3,2].
                        for (Triangle tri : triangles) {
                            if (isEdgeFree(tri.a, tri.b, tri, triangles)) {
                                boundaryIndices.add(tri.a);
                                boundaryIndices.add(tri.b);
                            }
                            if (isEdgeFree(tri.b, tri.c, tri, triangles)) {
                                boundaryIndices.add(tri.b);
                                boundaryIndices.add(tri.c);
                            }
                            if (isEdgeFree(tri.c, tri.a, tri, triangles)) {
                                boundaryIndices.add(tri.c);
                                boundaryIndices.add(tri.a);
                            }
                        }

                        // The outline part reuses the mesh's vertices and only supplies new
                        // indices, one pair per edge.
                        ModelMeshPart boundaryPart = new ModelMeshPart();
                        // The id is the part object's string form plus "_bound", and the node part
                        // below refers to the same id.
                        boundaryPart.id = partPart + "_bound";
                        boundaryPart.indices = new short[boundaryIndices.size];

                        for (int j = 0; j < boundaryIndices.size; j++) {
                            boundaryPart.indices[j] = boundaryIndices.get(j).shortValue();
                        }

                        boundaryPart.primitiveType = 1;

                        // The mesh's parts array has a fixed size, so it is copied into an Array,
                        // extended and copied back.
                        Array<ModelMeshPart> partsList = new Array<ModelMeshPart>(mergedPart.parts);
                        partsList.add(boundaryPart);
                        mergedPart.parts = partsList.toArray(ModelMeshPart.class);

                        // Links the new index list to the "bound" material in the outline node.
                        ModelNodePart boundaryAttribute = new ModelNodePart();
                        boundaryAttribute.materialId = "bound";
                        boundaryAttribute.meshPartId = boundaryPart.id;

                        Array<ModelNodePart> attributes = new Array<ModelNodePart>();
                        // parts is null for the first source part, so there is nothing to copy
                        // yet.
                        if (boundaryBone.parts != null) {
                            attributes.addAll(boundaryBone.parts);
                        }
                        attributes.add(boundaryAttribute);
                        boundaryBone.parts = attributes.toArray(ModelNodePart.class);
                    }

                    // A node with no parts gets no outline node.
                    if (boundaryBone.parts != null) {
                        builder.nodes.add(boundaryBone);
                    }

                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            auraProgress += boundStep / totalVertices;
                        }
                    });
                }
                // Every processed model is added, whether or not it gained outline nodes.
                countries.add(builder);
            }
            done = true;
        }

        public boolean isDone() {
            return done;
        }
    }

    /**
     * Three vertex indices of one triangle; isEdgeFree tells triangles apart by identity, not by
     * their values.
     */
    public class Triangle {
        public short a, b, c;

        public Triangle(short a, short b, short c) {
            this.a = a;
            this.b = b;
            this.c = c;
        }
    }
}
