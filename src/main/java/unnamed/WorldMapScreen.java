/*
 * Shows an animated loading screen while assets and world data for the Asia city quiz are
 * prepared, then hands control to the quiz screen. render() acts as a state machine that moves
 * through four stages: asset loading, outline building, country loading and city loading. Each of
 * the last three stages runs on its own background thread. The threads fill shared fields of the
 * CityQuizScreen and post their progress increments back to the render thread. The progress value
 * turns the two full-screen shader layers. After the city stage and a short fade delay, the screen
 * switches to the quiz screen.
 */
package unnamed;

import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.physics.bullet.Bullet;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.graphics.g3d.model.data.ModelData;
import com.badlogic.gdx.graphics.g3d.model.data.ModelMesh;
import com.badlogic.gdx.graphics.g3d.model.data.ModelMeshPart;
import com.badlogic.gdx.graphics.g3d.model.data.ModelNode;
import com.badlogic.gdx.graphics.g3d.model.data.ModelNodePart;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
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
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.Texture;

public class WorldMapScreen implements Screen {
    public ScreenManager game;
    /**
     * Target screen: the three loader threads fill its collision world, bodies, cities and
     * counters before game.setScreen switches to it.
     */
    public CityQuizScreen world;
    public String userName;
    public String locale;

    /**
     * Four corners of a quad covering the whole -1..1 range on both axes, read as two floats per
     * vertex by drawAura and drawOverlay.
     */
    public float[] quadVertices = { -1.0f, -1.0f, -1.0f, 1.0f, 1.0f, -1.0f, 1.0f,  1.0f };
    public FloatBuffer quadBuffer = BufferUtils.newFloatBuffer(8);
    public boolean loading = true;
    public float progress = 0;
    public long elapsedMillis;
    /**
     * Asset loading fills the first 0.68 of progress. Adding the bounds (0.08), country (0.21) and
     * city (0.03) steps brings the total to 1.0.
     */
    public float loadProgressWeight = 0.68f;
    public ShaderProgram auraShader;
    public ShaderProgram overlayShader;
    public int positionLocation;
    public int overlayPositionLocation;
    public int auraRadiusLocation;
    public int halfResolutionLocation;
    public int angleLocation;
    public int overlayHalfResolutionLocation;
    public int overlayAuraRadiusLocation;
    public int overlayAngleLocation;
    public Texture auraTexture;
    public Texture logoTexture;
    public Texture nowarTexture;
    public SpriteBatch spriteBatch;
    public CountryLoader countryLoader;
    public float countryProgressStep = 0.21f;
    public CityLoader cityLoader;
    public float cityProgressStep = 0.03f;
    /**
     * Shared by CountryLoader and CityLoader. The two never use it at once, because the city
     * thread starts only after the country loader reports finished.
     */
    public QueryResult queryResult;
    public Thread countryThread;
    public long countryStartTime;
    public Thread cityThread;
    public long cityStartTime;
    public BoundsBuilder boundsBuilder;
    /**
     * Written by the BoundsBuilder thread and read on the render thread only after isFinished()
     * turns true. The volatile flag makes the earlier adds visible there.
     */
    public Array<ModelData> regions = new Array<ModelData>();
    public Thread boundsThread;
    public long boundsStartTime;
    public float boundsProgressStep = 0.08f;
    /**
     * Seconds that have passed since the city stage finished. The switch to the quiz screen waits
     * until this reaches 0.2.
     */
    public float fadeTimer = 0.0f;

    /**
     * Captured once at construction. They are used for particle scaling, emitter centres and the
     * banner sprite, while world.screenWidth/Height size the aura and logo.
     */
    public int screenWidth = GameHolder.settings.getWidth();
    public int screenHeight = GameHolder.settings.getHeight();

    /**
     * Builds the quiz screen up front and gives it a ray picker and locale-specific assets, so
     * show() can resolve textures through world.assets.
     */
    public WorldMapScreen(ScreenManager game, String userName, String locale) {
        this.game = game;
        this.userName = userName;
        this.locale = locale;
        this.world = new CityQuizScreen(this.game, this.userName);
        // Must run before any Bullet object exists. The collision world and shapes are created
        // later on the CountryLoader thread.
        Bullet.init();
        this.world.collisionPicker = new RayPicker();
        this.world.assets = new GameAssets4(this.locale);
        // The vertices are copied in and the buffer is rewound to position 0, so
        // glVertexAttribPointer reads the quad from its first float.
        quadBuffer.put(quadVertices);
        ((Buffer) quadBuffer).rewind();
    }

    /**
     * Sets the radius and half-resolution uniforms on both programs. The values stay in each
     * program until changed, so one call in show() covers every frame. The shaders must be created
     * first, or the begin() calls fail.
     */
    public void renderAura(float radius) {
        Vector2 halfRes = new Vector2(world.screenWidth * 0.5f, world.screenHeight * 0.5f);
        auraShader.begin();
        auraShader.setUniformf(auraRadiusLocation, radius);
        auraShader.setUniformf(halfResolutionLocation, halfRes);
        auraShader.end();

        overlayShader.begin();
        overlayShader.setUniformf(overlayAuraRadiusLocation, radius);
        overlayShader.setUniformf(overlayHalfResolutionLocation, halfRes);
        overlayShader.end();
    }

    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void hide() {
    }

    @Override
    public void show() {
        // Capacity of two sprites, matching the most draws made between one begin/end pair in
        // render().
        spriteBatch = new SpriteBatch(2);
        auraTexture = new Texture(this.world.assets.skinResolver.resolve("images/aura.png"));
        logoTexture = new Texture(this.world.assets.skinResolver.resolve("images/logo.png"));
        nowarTexture = new Texture(GameHolder.sprites.internal("images/nowar.png"));
        nowarTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        auraTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        logoTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        // The order matters here: both shaders must exist before renderAura sets their uniforms.
        // queueAssets starts the AssetManager work that render() then polls.
        initWorld();
        initAuraShader();
        initOverlayShader();
        renderAura(world.screenWidth * 0.25f);
        world.assets.queueAssets();
        GameHolder.gl.glViewport(0, 0, GameHolder.settings.getWidth(), GameHolder.settings.getHeight());
        GameHolder.gl.glEnable(34370);
        GameHolder.gl.glClearColor(0.0f, 0.016f, 0.078f, 1.0f);
        // Keeps render() called every frame, which is what advances the loading stages.
        Gdx.graphics.setContinuousRendering(true);
    }

    public void initWorld() {
        // Adds an AuraActor built from the background music to the quiz screen's effects list.
        AuraActor musicObject = new AuraActor(world.assets.backgroundMusic);
        world.effects.add(musicObject);
    }

    public void disposeTextures() {
        auraTexture.dispose();
        logoTexture.dispose();
        nowarTexture.dispose();
    }

    @Override
    public void dispose() {
        // Frees only the GL resources this screen created; the quiz screen and its assets stay
        // alive.
        disposeTextures();
        spriteBatch.dispose();
        auraShader.dispose();
        overlayShader.dispose();
    }

    @Override
    public void render(float delta) {

        // Each branch below fires once per stage, guarded by the null checks on the next loader.
        // While assets load, progress is recomputed every frame rather than accumulated.
        if(loading){
            elapsedMillis += delta * 1000;
            progress = this.world.assets.assetManager.getProgress() * loadProgressWeight;
            // update() returns true once every queued asset is loaded. The steps that follow then
            // prepare skin, fonts, sounds and particles in a fixed order, and only then does the
            // outline thread start.
            if(this.world.assets.assetManager.update()){
                this.world.assets.resume();
                this.world.assets.setFlagsLinearFilter();
                this.world.assets.registerAssets();
                this.world.assets.fetchFonts();
                this.world.assets.loadSkinJson();
                // Blocks until everything queued so far is loaded, including anything the
                // preceding calls may have queued, before the skin is loaded.
                this.world.assets.assetManager.finishLoading();
                this.world.assets.loadSkin();
                this.world.assets.loadButtonDrawables();
                this.world.assets.initSounds();
                this.world.assets.initWin();
                this.world.assets.loadBundle();
                // Integer division: a width of 1080 gives 1080 / 400 = 2, and widths under 400
                // give 0.
                this.world.assets.scaleParticles(screenWidth / 400);
                this.world.assets.starEmitter2.setPosition(screenWidth * 0.5f, screenHeight * 0.5f);
                this.world.assets.starEmitter3.setPosition(screenWidth * 0.5f, screenHeight * 0.5f);
                this.world.assets.starEmitter6.setPosition(screenWidth * 0.5f, screenHeight * 0.5f);
                boundsBuilder = new BoundsBuilder();
                boundsThread = new Thread(boundsBuilder);
                boundsThread.start();
                boundsStartTime = TimeUtils.millis();
                loading = false;
            }
        } else if(boundsBuilder.isFinished() && countryLoader == null){
            world.assets.unloadSounds();
            world.assets.answerAssets.clear();
            for(ModelData region : regions){
                CountryGroup countryGroup = new CountryGroup(region);
                world.assets.answerAssets.add(countryGroup);
            }
            countryLoader = new CountryLoader();
            countryThread = new Thread(countryLoader);
            countryThread.start();
            countryStartTime = TimeUtils.millis();
        } else if(countryLoader != null && countryLoader.isFinished() && cityLoader == null){
            cityLoader = new CityLoader();
            cityThread = new Thread(cityLoader);
            cityThread.start();
            cityStartTime = TimeUtils.millis();
        } else if(cityLoader != null && cityLoader.isFinished() && fadeTimer >= 0.2f){
            // color and depth bits, plus the coverage bit when coverage sampling is on
            Gdx.gl.glClear((Gdx.graphics.getBufferFormat().coverageSampling ? 32768 : 0) | 0x4100);
            // Drops the loader references just before handing the frame over to the quiz screen.
            countryLoader = null;
            boundsBuilder = null;
            game.setScreen(world);
            return;
        } else if(cityLoader != null && cityLoader.isFinished() && fadeTimer < 0.2f){
            fadeTimer = fadeTimer + delta;
        }
        
        Gdx.gl.glClear((Gdx.graphics.getBufferFormat().coverageSampling ? 32768 : 0) | 0x4100);
        spriteBatch.begin();
        // Draws a square as wide as the screen, centred vertically. On a 1080x1920 screen it sits
        // at y = 960 - 540 = 420 and measures 1080x1080.
        spriteBatch.draw(auraTexture, 0, world.screenHeight * 0.5f - world.screenWidth * 0.5f, world.screenWidth, world.screenWidth);
        spriteBatch.end();

        // The angle follows progress, so the sector shader sweeps further as each stage posts its
        // increments.
        updateShaderAngles();
        GameHolder.gl.glEnable(3042);
        drawAura();

        spriteBatch.begin();
        spriteBatch.draw(logoTexture, 0, world.screenHeight * 0.5f - world.screenWidth * 0.5f, world.screenWidth, world.screenWidth);
        // Banner placed from the screen width alone. At 1080 wide it is drawn at (270, 108) with a
        // size of 540x108.
        spriteBatch.draw(nowarTexture, screenWidth * 0.25f, screenWidth * 0.10f, screenWidth * 0.5f, screenWidth * 0.1f);
        spriteBatch.end();
        GameHolder.gl.glEnable(3042);

        // The overlay is drawn last, so its flash layer covers the logo and banner.
        drawOverlay();
    }

    /**
     * Draws the same full-screen quad as drawAura, but through the flash fragment shader. Each
     * vertex takes two floats from quadBuffer, with four vertices per draw.
     */
    public void drawOverlay() {
        overlayShader.begin();
        GameHolder.gl.glEnableVertexAttribArray(overlayPositionLocation);
        GameHolder.gl.glVertexAttribPointer(overlayPositionLocation,
            2, 5126, false,
            0, quadBuffer
        );
        GameHolder.gl.glDrawArrays(5, 0, 4);
        overlayShader.end();
    }

    /**
     * Binds the sector program and feeds quadBuffer to a_position as two floats per vertex,
     * tightly packed, for four vertices.
     */
    public void drawAura() {
        auraShader.begin();
        GameHolder.gl.glEnableVertexAttribArray(positionLocation);
        GameHolder.gl.glVertexAttribPointer(positionLocation,
            2, 5126, false,
            0, quadBuffer
        );
        GameHolder.gl.glDrawArrays(5, 0, 4);
        auraShader.end();
    }

    /**
     * Shares the vertex shader with the aura program and differs only in its fragment shader. The
     * looked-up locations are used by renderAura, updateShaderAngles and drawOverlay.
     */
    public void initOverlayShader() {
        overlayShader = new ShaderProgram(Colors.vertexSphereShaderE, Colors.fragmentFlashShader);
        overlayShader.isCompiled();
        overlayAuraRadiusLocation = overlayShader.getUniformLocation("u_auraRadius");
        overlayHalfResolutionLocation = overlayShader.getUniformLocation("u_halfResolution");
        overlayAngleLocation = overlayShader.getUniformLocation("u_angle");
        overlayPositionLocation = overlayShader.getAttributeLocation("a_position");
    }

    public void initAuraShader() {
        auraShader = new ShaderProgram(Colors.vertexSphereShaderE, Colors.fragmentSectorShader);
        auraShader.isCompiled();
        auraRadiusLocation = auraShader.getUniformLocation("u_auraRadius");
        halfResolutionLocation = auraShader.getUniformLocation("u_halfResolution");
        angleLocation = auraShader.getUniformLocation("u_angle");
        positionLocation = auraShader.getAttributeLocation("a_position");
    }

    /**
     * Scales progress by 6.28: progress 0.5 gives an angle of 3.14, and a full 1.0 gives 6.28. The
     * same angle goes to both programs.
     */
    public void updateShaderAngles() {
        auraShader.begin();
        auraShader.setUniformf(angleLocation, progress * 6.28f);
        auraShader.end();

        overlayShader.begin();
        overlayShader.setUniformf(overlayAngleLocation, progress * 6.28f);
        overlayShader.end();
    }

    /**
     * Runs on its own thread after the outlines are built. It creates the Bullet collision world,
     * reads the saved user state, then turns every node of answerAssets into a landmark, a
     * boundary or a country body.
     */
    public class CountryLoader implements Runnable {
        public int totalItems;
        public volatile boolean finished = false;

        public boolean isFinished() {
            return finished;
        }

        @Override
        public void run() {
            Vector3 vector = new Vector3();
            // Flags are scaled so their width equals two font line heights, with the "ukr" region
            // as the reference width. A line height of 30 and a region width of 120 give a scale
            // of 0.5.
            float scale = world.assets.fonts.bebasCyrillic2Font.getLineHeight() * 2.0f / world.assets.flagsAtlas.findRegion("ukr").getRegionWidth();
            world.collisionConfig = new btDefaultCollisionConfiguration();
            world.dispatcher = new btCollisionDispatcher(world.collisionConfig);
            world.broadphase = new btDbvtBroadphase();
            world.collisionWorld = new btCollisionWorld(world.dispatcher, world.broadphase, world.collisionConfig);
            // Registered in world.disposables so the native Bullet objects can be released along
            // with the quiz screen.
            world.disposables.add(world.broadphase);
            world.disposables.add(world.dispatcher);
            world.disposables.add(world.collisionConfig);        
            // Single quotes in the name are doubled to keep it inside the string literal, so
            // O'Neil becomes 'O''Neil'. With no matching row, the world counters are left
            // untouched.
            queryResult = world.database.query("SELECT bc_time, bc_timer, bc_points FROM users_as WHERE name = '" + userName.replace("'", "''") + "'");
            if(queryResult.next()){
                world.totalTime = queryResult.getInt(0);
                world.displayedTotalTime = world.totalTime;
                world.startSeconds = queryResult.getInt(1);
                world.elapsedSeconds = world.startSeconds;
                // Remaining seconds, floored at 5: 42 elapsed gives 18, and 58 elapsed gives 5.
                world.countdown = Math.max(5.0f, 60.0f - world.elapsedSeconds);
                world.countdownDisplay = world.countdown;
                world.score = queryResult.getInt(2);
                world.targetScore = (int)(world.score);
                world.displayedScore = world.score;
            }
            // Counts every node first, so each of the progress posts below adds 0.21 / totalItems
            // and together they add exactly 0.21.
            totalItems = 0;
            for (Model group : world.assets.answerAssets) {
                totalItems += group.nodes.size;
            }
            for (int i = 0; i < world.assets.answerAssets.size; i++) {
                Model group = world.assets.answerAssets.get(i);
                for (int j = 0; j < group.nodes.size; j++) {
                    Node item = group.nodes.get(j);
                    // Three-character ids are looked up in the countries table by _id. The "rus"
                    // node never becomes a body and is added as a midnight-coloured landmark.
                    if(item.id.length() == 3){
                        if(item.id.equals("rus")){
                            CountryActor actor = new CountryActor(world.assets.answerAssets.get(i), item.id);
                            actor.materials.get(0).set(ColorAttribute.createDiffuse(UiConstants.midnight));
                            world.landmarks.add(actor);
                        } else {
                            queryResult = world.database.rawQuery("SELECT " + world.assets.bundle.get("localField") + ", continent_id, lat_shift, long_shift, dist_to_annotate FROM countries WHERE _id = '" + item.id + "';");
                            if(queryResult.next()){
                                String fullName = queryResult.getString(0);
                                String continentId = queryResult.getString(1);
                                float latShift = queryResult.getFloat(2);
                                float longShift = queryResult.getFloat(3);
                                int distToAnnotate = queryResult.getInt(4);
                                // Only rows with continent_id "as" become visible, pickable
                                // bodies. Hidden bodies get no collision shape, but they are still
                                // added to world.bodies.
                                boolean hidden = !continentId.equals("as");
                                btCollisionShape collisionShape = null;
                                if(!hidden){
                                    // The shape comes from bonusAssets at the same index i, which
                                    // relies on bonusAssets staying aligned with answerAssets.
                                    collisionShape = Bullet.obtainStaticNodeShape(world.assets.bonusAssets.get(i).getNode(item.id), true);
                                }
                                CountryBody body = new CountryBody(world.assets.answerAssets.get(i), item.id, fullName, continentId, collisionShape, hidden);
                                Material actor = body.materials.get(0);
                                if(hidden){
                                    actor.set(ColorAttribute.createDiffuse(UiConstants.midnight));
                                } else {
                                    actor.set(ColorAttribute.createDiffuse(UiConstants.navy));
                                    body.distToAnnotate = distToAnnotate;
                                    // The facing direction is turned about Y by the longitude
                                    // shift. The latitude shift then turns it about the horizontal
                                    // axis perpendicular to the direction, held in the reused
                                    // scratch vector.
                                    if(longShift != 0f){ body.direction.rotate(Vector3.Y, longShift); }
                                    if(latShift != 0f){
                                        vector.set(body.direction).crs(Vector3.Y).y = 0.0f;
                                        body.direction.rotate(vector, latShift);
                                    }
                                    body.billboard = new Sprite(world.assets.flagsAtlas.findRegion(item.id));
                                    body.billboard.setOriginCenter();
                                    body.billboard.setScale(scale);
                                    world.collisionWorld.addCollisionObject(body.collisionObject);
                                    world.countryBodies.add(body);
                                }
                                world.bodies.add(body);
                            }
                        }    
                    } else if(item.id.startsWith("bound")){
                        CountryActor actor = new CountryActor(world.assets.answerAssets.get(i), item.id);
                        world.boundaries.add(actor);
                    } else if(!item.id.startsWith("_")){
                        CountryActor actor = new CountryActor(world.assets.answerAssets.get(i), item.id);
                        if(item.id.equals("arctic")){
                            actor.materials.get(0).set(ColorAttribute.createDiffuse(UiConstants.paleBlue));
                        } else {
                            actor.materials.get(0).set(ColorAttribute.createDiffuse(UiConstants.cobalt));
                        }
                        world.landmarks.add(actor);
                    }
                    // Progress is only changed on the render thread, through postRunnable. The
                    // post sits outside the id checks, so every node contributes one step.
                    GameHolder.app.postRunnable(new Runnable(){
                        @Override
                        public void run(){
                            progress += countryProgressStep / totalItems;
                        }
                    });
                }
            }
            finished = true;
        }
    }

    /**
     * Runs after the country stage. It reads the user's per-city table joined with the cities and
     * countries tables for continent "as", and fills world.cities, remainingCities and the solved,
     * remaining and fail counters.
     */
    public class CityLoader implements Runnable {
        public int totalCities;
        public volatile boolean finished = false;

        public boolean isFinished(){
            return finished;
        }
        
        @Override
        public void run() {
            // the user name is part of a quoted table name
            String safeUserName = userName.replace("\"", "\"\"");
            // The COUNT sets the progress divisor. Each joined row below adds 0.03 / totalCities,
            // so the steps add up to 0.03 when every counted city has a joined row.
            String query = "SELECT COUNT (*) FROM \"user_" + safeUserName + "_cities\" WHERE continent_id = 'as'";
            queryResult = world.database.query(query);
            if(queryResult.next()){
                totalCities = queryResult.getInt(0);
                world.totalCities = totalCities;
            }
            // Column positions in this select list are the indexes read below: 0 is capital, 2 is
            // the local city name, 12 is the local country name, and 16 is dist_to_annotate.
            query = "SELECT \"user_" + safeUserName + "_cities\".capital, \"user_" 
                + safeUserName + "_cities\".continent_id, cities." 
                + world.assets.bundle.get("localField") 
                + ", cities.latitude, cities.longitude, \"user_" + safeUserName + "_cities\"." 
                + "cont_solved, \"user_" + safeUserName + "_cities\".country_id, \"user_" + safeUserName 
                + "_cities\".cont_fails, cities.population , cities._id , cities.flip ," 
                + " countries.sight_group , countries." + world.assets.bundle.get("localField") 
                + ", cities.title_en, cities.lat_shift, cities.long_shift, countries.dist_to_annotate "
                + " FROM \"user_" + safeUserName + "_cities\", cities, countries "
                + " WHERE \"user_" + safeUserName + "_cities\".continent_id = 'as'" 
                + " AND \"user_" + safeUserName + "_cities\"._id = cities._id"
                + " AND \"user_" + safeUserName + "_cities\".country_id = countries._id";
            queryResult = world.database.query(query);
            while(queryResult.next()){
                boolean capital = queryResult.getInt(0) > 0;
                String continentId = queryResult.getString(1);
                String localName = queryResult.getString(2);
                if(localName != null){
                    localName = game.sightRepository.decode(localName, 4);
                }
                float lat = queryResult.getFloat(3);
                float lon = queryResult.getFloat(4);
                boolean contSolved = queryResult.getInt(5) > 0;
                String countryId = queryResult.getString(6);
                int contFails = queryResult.getInt(7);
                boolean promo = contFails > 0;
                int population = queryResult.getInt(8);
                int cityCode = queryResult.getInt(9);
                boolean flip = queryResult.getInt(10) > 0;
                String sightGroup = queryResult.getString(11);
                String countryName = queryResult.getString(12);
                String titleEn = queryResult.getString(13);
                float latShift = queryResult.getFloat(14);
                float lonShift = queryResult.getFloat(15);
                int distToAnnotate = queryResult.getInt(16);
                if(titleEn != null){
                    titleEn = game.sightRepository.decode(titleEn, 4);
                }
                // The capital flag for the "Taipei" row is cleared unless RecognitionTags reports
                // the locale's tag.
                if("Taipei".equals(titleEn) && !RecognitionTags.INSTANCE.hasTpeTag(locale)){
                    capital = false;
                }
                // The per-city shifts are added to the stored position, so a latitude of 35.0 with
                // a shift of 0.5 is placed at 35.5.
                CityData cityData = new CityData(cityCode, localName, titleEn, capital, countryId, countryName, sightGroup, continentId, lat + latShift, lon + lonShift, contSolved, population, promo, flip, distToAnnotate);
                world.cities.add(cityData);
                // Unsolved cities enter the shuffled question pool; solved ones only raise
                // solvedCount. Fails are summed either way.
                if(!contSolved){
                    world.remainingCities.add(cityData);
                    world.remainingCount += 1;
                } else {
                    world.solvedCount += 1;
                }
                world.failCount += contFails;
                GameHolder.app.postRunnable(new Runnable(){
                    @Override
                    public void run(){
                        progress += cityProgressStep / totalCities;
                    }
                });
            }
            world.remainingCities.shuffle();
            // Fraction already solved: 30 solved and 90 remaining gives 0.25. With no rows at all,
            // the float division is 0/0 and yields NaN.
            world.progress = (float)(world.solvedCount) / (world.solvedCount + world.remainingCount);
            finished = true;
        }
    }

    /**
     * Runs first, on its own thread. For each model it builds node and mesh data and appends an
     * outline mesh part made of the edges that only one triangle uses. Each outline part goes on a
     * new "bound_" node, and each built model goes into regions.
     */
    public class BoundsBuilder implements Runnable {
        public int loadedPolygons;
        public volatile boolean finished = false;
        /**
         * Scratch lists reused for every mesh part and cleared before each part.
         */
        public ObjectList<Triangle> triangles = new ObjectList<Triangle>(1000);

        public ObjectList<Short> boundaryIndices = new ObjectList<Short>();

        /**
         * An edge is a boundary when no other triangle contains both of its vertices. Each call
         * scans the whole list, so a part with n triangles costs about 3·n² comparisons. Triangles
         * are compared by identity, so a duplicated triangle makes its edges count as shared.
         */
        public boolean isBoundaryEdge(short vertexA, short vertexB, Triangle triangle, ObjectList<Triangle> triangles) {
            for (int i = 0, n = triangles.size; i < n; i++) {
                Triangle otherTriangle = triangles.get(i);
                if (otherTriangle != triangle) {
                    boolean sharesEdge = (vertexA == otherTriangle.vertexA || vertexA == otherTriangle.vertexB || vertexA == otherTriangle.vertexC) &&
                                         (vertexB == otherTriangle.vertexA || vertexB == otherTriangle.vertexB || vertexB == otherTriangle.vertexC);
                    if (sharesEdge) {
                        return false;  // Edge is shared, so it's not a boundary
                    }
                }
            }
            return true;
        }    

        public boolean isFinished(){
            return finished;
        }
        
        @Override
        public void run() {
            // The divisor for the progress posts is the total node count of all source models.
            loadedPolygons = 0;
            for(Model group : world.assets.answerAssets){
                loadedPolygons += group.nodes.size;
            }
            for(Model group : world.assets.answerAssets){
                GlobeModelBuilder builder = new GlobeModelBuilder();
                builder.build(group);
                ModelMeshPart save = null;
                ModelMesh part = null;
                for(ModelNode bone : builder.nodes){
                    // Existing outlines, "_" nodes and ids starting with "arc" get no outline of
                    // their own.
                    if(bone.id.startsWith("bound") || bone.id.startsWith("_") || bone.id.startsWith("arc")) continue;
                    ModelNode newbone = new ModelNode();
                    // The "bound_" prefix is what routes the node into world.boundaries in
                    // CountryLoader. The rotation and meshId are copied so the outline lines up
                    // with the source shape and indexes the same vertices.
                    newbone.id = "bound_" + bone.id;
                    newbone.rotation = new Quaternion(bone.rotation);
                    newbone.meshId = bone.meshId;
                    // Adds one outline part per attribute of the source node.
                    for(int i = 0; i < bone.parts.length; i++){
                        ModelNodePart attr = bone.parts[i];
                        for(ModelMesh t : builder.meshes){
                            if(t.id.equals(bone.meshId)){
                                part = t;
                                break;
                            }
                        }
                        for(ModelMeshPart s : part.parts){
                            if(s.id.equals(attr.meshPartId)){
                                save = s;
                            }
                        }
                        boundaryIndices.clear();
                        triangles.clear();
                        // Indices are read in triples, one per triangle. A length that is not a
                        // multiple of 3 would throw ArrayIndexOutOfBoundsException.
                        for (int index = 0; index < save.indices.length; index += 3) {
                            short vertexA = save.indices[index];
                            short vertexB = save.indices[index + 1];
                            short vertexC = save.indices[index + 2];
                            Triangle triangle = new Triangle(vertexA, vertexB, vertexC);
                            triangles.add(triangle);
                        }
                        // keep only edges that no other triangle shares
                        for (Triangle triangle : triangles) {
                            if (isBoundaryEdge(triangle.vertexA, triangle.vertexB, triangle, triangles)) {
                                boundaryIndices.add(triangle.vertexA);
                                boundaryIndices.add(triangle.vertexB);
                            }
                            if (isBoundaryEdge(triangle.vertexB, triangle.vertexC, triangle, triangles)) {
                                boundaryIndices.add(triangle.vertexB);
                                boundaryIndices.add(triangle.vertexC);
                            }
                            if (isBoundaryEdge(triangle.vertexC, triangle.vertexA, triangle, triangles)) {
                                boundaryIndices.add(triangle.vertexC);
                                boundaryIndices.add(triangle.vertexA);
                            }
                        }
                        // The outline part reuses the mesh's vertices, with each index pair
                        // describing one segment.
                        ModelMeshPart boundSave = new ModelMeshPart();
                        boundSave.id = save + "_bound";
                        boundSave.indices = new short[boundaryIndices.size];
                        for (int index = 0; index < boundaryIndices.size; index++) {
                            boundSave.indices[index] = boundaryIndices.get(index);
                        }
                        boundSave.primitiveType = 1;
                        // Mesh part arrays have a fixed length, so the new part is added by
                        // copying into an Array and converting back.
                        Array<ModelMeshPart> saves = new Array<ModelMeshPart>(part.parts);
                        saves.add(boundSave);
                        part.parts = saves.toArray(ModelMeshPart.class);
                        ModelNodePart newattr = new ModelNodePart();
                        newattr.materialId = "bound";
                        newattr.meshPartId = boundSave.id;
                        Array<ModelNodePart> attrs = new Array<ModelNodePart>();
                        // A fresh ModelNode may have no attributes yet, so null is handled.
                        if(newbone.parts != null){
                            attrs.addAll(newbone.parts);
                        }
                        attrs.add(newattr);
                        newbone.parts = attrs.toArray(ModelNodePart.class);
                    }
                    // A source node without parts leaves newbone.parts null, and such a node is
                    // not added.
                    if(newbone.parts != null){
                        builder.nodes.add(newbone);
                    }
                    GameHolder.app.postRunnable(new Runnable(){
                        @Override
                        public void run(){
                            progress += boundsProgressStep / loadedPolygons;
                        }
                    });
                }
                // The built model joins regions, and render() later turns it into a CountryGroup.
                regions.add(builder);
            }
            finished = true;
        }
    }

    /**
     * Plain holder for one triangle's three vertex indices, used only by the edge search in
     * BoundsBuilder.
     */
    public class Triangle {
        public short vertexA, vertexB, vertexC;
    
        public Triangle(short vertexA, short vertexB, short vertexC) {
            this.vertexA = vertexA;
            this.vertexB = vertexB;
            this.vertexC = vertexC;
        }
    }
}
