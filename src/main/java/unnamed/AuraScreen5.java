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

import java.math.BigDecimal;
import java.nio.FloatBuffer;
import com.badlogic.gdx.graphics.g3d.model.MeshPart;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.TextureAtlasData.Region;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;

/**
 * Loading screen that fills a circular aura while assets, globe outlines and per-country data are
 * prepared, then hands the filled gameState to the game.
 */
public class AuraScreen5 implements Screen2 {
    public ScreenManager game;
    /**
     * Corners are in triangle-strip order, so four vertices form two triangles covering the whole
     * clip-space square. Listing them in perimeter order would leave a gap.
     */
    public float[] quadVertices = { -1, -1, -1, 1, 1, -1, 1, 1 };
    /**
     * A capacity of 8 matches the four x,y pairs.
     */
    public FloatBuffer quadBuffer = BufferUtils.i(8);

    public ShaderProgram auraShader;
    public int auraRadiusLoc;
    public int auraHalfResLoc;
    public int auraAngleLoc;
    public int auraPositionLoc;

    public ShaderProgram boundShader;
    public int boundRadiusLoc;
    public int boundHalfResLoc;
    public int boundAngleLoc;
    public int boundPositionLoc;

    public long elapsedMillis;
    public boolean loading = true;
    public float auraProgress = 0f;
    /**
     * The three progress shares add up to one full turn: 0.725 while assets load, boundStep (0.11)
     * while outlines are built and countryStep (0.165) while countries load, and 0.725 + 0.11 +
     * 0.165 = 1.0.
     */
    public float auraFillScale = 0.725f;

    public float boundStep = 0.11f;
    public float countryStep = 0.165f;

    public ObjectList<Region> countries = new ObjectList<>();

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
    public QueryCursor queryResult;

    public long phaseOneStartTime;
    public long phaseTwoStartTime;

    public float fadeTimer = 0f;
    public int screenWidth = GameHolder.settings.c();
    public int screenHeight = GameHolder.settings.b();

    public AuraScreen5(ScreenManager game, String userName, String token){
        this.game = game;
        this.userName = userName;
        this.token = token;
        gameState = new RaceScreen2(game, userName);

        ShapeFactory.c();
        gameState.collisionGroup = new CollisionGroup();
        gameState.assets = new GameScreen6(token);
        quadBuffer.put(quadVertices);
        // put leaves the position at 8. Rewinding to 0 lets the attribute pointer read from the
        // first vertex.
        quadBuffer.rewind();
    }

    /**
     * Writes the same radius and half resolution to both shaders. Call it only after both are
     * compiled.
     */
    public void renderAura(float auraRadius) {
        Vector2 halfResolution = new Vector2(gameState.screenWidth * 0.5f, gameState.screenHeight * 0.5f);

        auraShader.g();
        auraShader.n0(auraRadiusLoc, auraRadius);
        auraShader.r0(auraHalfResLoc, halfResolution);
        auraShader.c();

        boundShader.g();
        boundShader.n0(boundRadiusLoc, auraRadius);
        boundShader.r0(boundHalfResLoc, halfResolution);
        boundShader.c();
    }

    @Override
    public void resize(int width, int height) {}

    @Override
    public void pause() {}

    @Override
    public void resume() {}

    @Override
    public void show() {
        batch = new SpriteBatch(2);
        auraTexture = new Texture(gameState.assets.fileResolver.a("images/aura.png"));
        logoTexture = new Texture(gameState.assets.fileResolver.a("images/logo.png"));
        noWarTexture = new Texture(GameHolder.sprites.e("images/nowar.png"));
        noWarTexture.z(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        auraTexture.z(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        auraTexture.z(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        addMapLayer();
        initAuraShader();
        initBoundShader();
        // Radius is a quarter of the width, e.g. 270 on a width of 1080. It must follow both
        // shader inits since it writes uniforms to both.
        renderAura(gameState.screenWidth * 0.25f);
        gameState.assets.I();
        GameHolder.gl.W(0, 0, GameHolder.settings.c(), GameHolder.settings.b());
        // point size is set by the vertex shader
        GameHolder.gl.h0(34370);
        GameHolder.gl.c0(0f, 0.016f, 0.078f, 1f);
        GameHolder.settings.e(true);
    }

    public void addMapLayer() {
        AuraActor auraActor = new AuraActor(gameState.assets.batch);
        gameState.gameObjects.c(auraActor);
    }

    public void disposeTextures() {
        auraTexture.dispose();
        logoTexture.dispose();
        noWarTexture.dispose();
    }

    @Override
    public void dispose() {
        disposeTextures();
    }

    @Override
    public void render(float delta) {
        // There are three phases, each started once: asset loading, then BoundsBuilder on its own
        // thread, then CountryLoader on another. Frames keep drawing while a worker runs. The
        // countryLoader null test keeps the second branch from starting a second loader.
        if (loading) {
            // delta is in seconds and is stored here in milliseconds.
            elapsedMillis += delta * 1000;
            // This assigns rather than adds, so while loading the aura shows only the asset share.
            // Later phases add on top of the last value written here.
            auraProgress = gameState.assets.assetManager.K() * auraFillScale;
            if (gameState.assets.assetManager.p0()) {
                gameState.assets.H();
                gameState.assets.C();
                gameState.assets.s();
                gameState.assets.j();
                gameState.assets.K();
                gameState.assets.assetManager.l();
                gameState.assets.z();
                gameState.assets.d();
                gameState.assets.B();
                gameState.assets.x();
                gameState.assets.n();
                // Integer division: 1080 gives 2, and any width below 400 gives 0.
                gameState.assets.y(screenWidth / 400);
                gameState.assets.starEmitter2.N(screenWidth * 0.5f, screenHeight * 0.5f);
                gameState.assets.starEmitter3.N(screenWidth * 0.5f, screenHeight * 0.5f);
                gameState.assets.starEmitter6.N(screenWidth * 0.5f, screenHeight * 0.5f);
                boundsBuilder = new BoundsBuilder();
                countryThread = new Thread(boundsBuilder);
                countryThread.start();
                phaseOneStartTime = Clock.a();
                loading = false;
            }
        } else if (boundsBuilder.isDone() && countryLoader == null) {
            // Rebuilds the group list from the outlines BoundsBuilder produced. CountryLoader
            // pairs entry i of this list with entry i of extraTextures, so both must keep the same
            // order.
            gameState.assets.i();
            gameState.assets.textures.clear();
            for (Region country : countries) {
                gameState.assets.textures.c(new CountryGroup(country));
            }
            countryLoader = new CountryLoader();
            initThread = new Thread(countryLoader);
            initThread.start();
            phaseTwoStartTime = Clock.a();
        } else if (countryLoader != null && countryLoader.isDone()) {
            // Holds the finished screen for about 0.2 s before handing gameState over.
            if (fadeTimer < 0.2f) {
                fadeTimer += delta;
            } else {
                int flag = 0;
                if (GameHolder.settings.f().coverageSampling) {
                    // coverage buffer bit
                    flag |= 0x8000;
                }
                GameHolder.gl.E(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT | flag);
                // Both workers are dropped before the switch, and return skips drawing this frame.
                countryLoader = null;
                boundsBuilder = null;
                game.f(gameState);
                return;
            }
        }

        int flag = 0;
        if (GameHolder.settings.f().coverageSampling) {
            // coverage buffer bit
            flag |= 0x8000;
        }

        GameHolder.gl.E(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT | flag);

        batch.g();
        // A square of side screenWidth centred vertically: on 1080×1920 it spans y 420 to 1500.
        // The logo uses the same rectangle so the two line up.
        batch.j(auraTexture, 0, gameState.screenHeight * 0.5f - gameState.screenWidth * 0.5f, gameState.screenWidth, gameState.screenWidth);
        batch.c();
        // Runs before drawAura so both shaders draw with this frame's angle.
        updateShaderTime();
        GameHolder.gl.h0(GL20.GL_BLEND);
        drawAura();

        batch.g();
        batch.j(logoTexture, 0, gameState.screenHeight * 0.5f - gameState.screenWidth * 0.5f, gameState.screenWidth, gameState.screenWidth);
        // Centred horizontally at half the width: on width 1080 it sits at x 270, y 108, size
        // 540×108.
        batch.j(noWarTexture, screenWidth * 0.25f, screenWidth * 0.1f, screenWidth * 0.5f, screenWidth * 0.1f);
        batch.c();
        GameHolder.gl.h0(GL20.GL_BLEND);
        drawBounds();
    }

    public void drawBounds() {
        boundShader.g();
        GameHolder.gl.m0(boundPositionLoc);
        GameHolder.gl.S(boundPositionLoc, 2, GL20.GL_FLOAT, false, 0, quadBuffer);
        GameHolder.gl.a0(GL20.GL_TRIANGLE_STRIP, 0, 4);
        boundShader.c();
    }

    public void drawAura() {
        auraShader.g();
        GameHolder.gl.m0(auraPositionLoc);
        GameHolder.gl.S(auraPositionLoc, 2, GL20.GL_FLOAT, false, 0, quadBuffer);
        GameHolder.gl.a0(GL20.GL_TRIANGLE_STRIP, 0, 4);
        auraShader.c();
    }

    public void initBoundShader() {
        boundShader = new ShaderProgram(UiConstants.vertexSphereShaderE, UiConstants.fragmentFlashShader);
        boundShader.a0();
        boundRadiusLoc = boundShader.O("u_auraRadius");
        boundHalfResLoc = boundShader.O("u_halfResolution");
        boundAngleLoc = boundShader.O("u_angle");
        boundPositionLoc = boundShader.K("a_position");
    }

    public void initAuraShader() {
        auraShader = new ShaderProgram(UiConstants.vertexSphereShaderE, UiConstants.fragmentSectorShader);
        auraShader.a0();
        auraRadiusLoc = auraShader.O("u_auraRadius");
        auraHalfResLoc = auraShader.O("u_halfResolution");
        auraAngleLoc = auraShader.O("u_angle");
        auraPositionLoc = auraShader.K("a_position");
    }

    public void updateShaderTime() {
        auraShader.g();
        // 6.28 is about 2π, so progress 1.0 sweeps nearly a full circle and 0.5 gives 3.14. Both
        // shaders get the same angle.
        auraShader.n0(auraAngleLoc, auraProgress * 6.28f);
        auraShader.c();
        boundShader.g();
        boundShader.n0(boundAngleLoc, auraProgress * 6.28f);
        boundShader.c();
    }

    /**
     * Runs on its own thread. It builds the collision world, reads the player's totals and one row
     * per country, and fills gameState with bodies, region actors and per-continent counters.
     */
    public class CountryLoader implements Runnable {
        public boolean done = false;
        public int totalItems;

        public boolean isDone() {
            return done;
        }

        @Override
        public void run() {
            CityItem city;
            Vector3 axis = new Vector3();
            // One scale, taken from the "ukr" atlas region, is applied to every flag billboard.
            float capScale = 2 * gameState.assets.fonts.main.l() / gameState.assets.flagsAtlas.i("ukr").b();

            // Bullet needs the configuration before the dispatcher, and all three before the
            // world.
            gameState.collisionConfig = new btDefaultCollisionConfiguration();
            gameState.dispatcher = new btCollisionDispatcher(gameState.collisionConfig);
            gameState.broadphase = new btDbvtBroadphase();
            gameState.collisionWorld = new btCollisionWorld(gameState.dispatcher, gameState.broadphase, gameState.collisionConfig);
            gameState.disposables.c(gameState.broadphase);
            gameState.disposables.c(gameState.dispatcher);
            gameState.disposables.c(gameState.collisionConfig);

            // Single quotes are doubled so the name stays inside the SQL string literal. If no row
            // matches, time and points keep their earlier values.
            queryResult = gameState.database.G("SELECT sbs_time, sbs_points FROM users WHERE name = '" + userName.replace("'", "''") + "'");

            if (queryResult.c()) {
                gameState.totalTime = queryResult.b(0);
                gameState.gameTimer = gameState.totalTime;
                gameState.points = queryResult.b(1);
                gameState.displayedPoints = gameState.targetPoints = gameState.points;
            }

            // Counts every city whatever its code, since progress is posted once per city.
            totalItems = 0;
            for (CountryGroup country : gameState.assets.textures) {
                totalItems += country.cities.size;
            }

            for (int i = 0; i < gameState.assets.textures.size; i++) {
                CountryGroup country = gameState.assets.textures.get(i);
                for (int cityIndex = 0; cityIndex < country.cities.size; cityIndex++) {
                    city = country.cities.get(cityIndex);
                    // Three-letter codes are countries. "rus" gets no database row and no counters
                    // and is drawn as a midnight region instead.
                    if (city.code.length() == 3) {
                        if (!city.code.equals("rus")) {
                            // Double quotes are doubled here because the name forms part of a
                            // quoted table identifier. The code sits inside single-quoted literals
                            // instead.
                            String quotedUser = userName.replace("\"", "\"\"");
                            String quotedCode = city.code.replace("'", "''");
                            queryResult = gameState.database.G(
                                "SELECT \"user_" + quotedUser + "\".sbs_time, \"user_" + quotedUser + "\".sbs_fails, countries." + gameState.assets.bundle.f("localField") + ", countries.continent_id, " +
                                "countries.lat_shift, countries.long_shift, countries.name_as_fake, countries.dist_to_annotate FROM \"user_" + quotedUser + "\", countries " +
                                "WHERE \"user_" + quotedUser + "\"._id = '" + quotedCode + "' AND countries._id = '" + quotedCode + "';"
                            );

                            if (queryResult.c()) {
                                int seconds = queryResult.b(0);
                                int fails = queryResult.b(1);
                                String countryName = queryResult.d(2);
                                String continentId = queryResult.d(3);
                                float latitude = queryResult.a(4);
                                float longitude = queryResult.a(5);
                                boolean nameVisible = queryResult.b(6) > 0;
                                int distToAnnotate = queryResult.b(7);
                                boolean hasFails = fails > 0;
                                btCollisionShape collisionShape = null;
                                boolean isAnswered = true;

                                // A negative time marks a country not yet played. Only these get a
                                // collision shape and count as unplayed. Fails are summed in both
                                // cases, but only positive counts.
                                if (seconds < 0) {
                                    collisionShape = ShapeFactory.f(gameState.assets.extraTextures.get(i).n(city.code), true);
                                    // Continent ids outside these six cases leave every continent
                                    // counter unchanged. A played country with such an id still
                                    // counts in playedCount, but an unplayed one is left out of
                                    // totalCount.
                                    switch (continentId) {
                                        case "af":
                                            gameState.afUnplayed++;
                                            if (hasFails) {
                                                gameState.afFails += fails;
                                            }
                                            break;
                                        case "as":
                                            gameState.asUnplayed++;
                                            if (hasFails) {
                                                gameState.asFails += fails;
                                            }
                                            break;
                                        case "au":
                                            gameState.auUnplayed++;
                                            if (hasFails) {
                                                gameState.auFails += fails;
                                            }
                                            break;
                                        case "eu":
                                            gameState.euUnplayed++;
                                            if (hasFails) {
                                                gameState.euFails += fails;
                                            }
                                            break;
                                        case "na":
                                            gameState.naUnplayed++;
                                            if (hasFails) {
                                                gameState.naFails += fails;
                                            }
                                            break;
                                        case "sa":
                                            gameState.saUnplayed++;
                                            if (hasFails) {
                                                gameState.saFails += fails;
                                            }
                                            break;
                                    }
                                    isAnswered = false;
                                } else {
                                    gameState.playedCount++;
                                    switch (continentId) {
                                        case "af":
                                            gameState.afPlayed++;
                                            if (hasFails) {
                                                gameState.afFails += fails;
                                            }
                                            break;
                                        case "as":
                                            gameState.asPlayed++;
                                            if (hasFails) {
                                                gameState.asFails += fails;
                                            }
                                            break;
                                        case "au":
                                            gameState.auPlayed++;
                                            if (hasFails) {
                                                gameState.auFails += fails;
                                            }
                                            break;
                                        case "eu":
                                            gameState.euPlayed++;
                                            if (hasFails) {
                                                gameState.euFails += fails;
                                            }
                                            break;
                                        case "na":
                                            gameState.naPlayed++;
                                            if (hasFails) {
                                                gameState.naFails += fails;
                                            }
                                            break;
                                        case "sa":
                                            gameState.saPlayed++;
                                            if (hasFails) {
                                                gameState.saFails += fails;
                                            }
                                            break;
                                    }
                                }

                                CountryBody countryBody = new CountryBody(gameState.assets.textures.get(i), city.code, countryName, continentId, collisionShape, isAnswered);
                                countryBody.hasFails = hasFails;
                                if (!nameVisible) {
                                    countryBody.nameVisible = false;
                                }
                                countryBody.distToAnnotate = distToAnnotate;
                                if (isAnswered) {
                                    gameState.answeredCities.c(countryBody);
                                }
                                // Longitude turns orientation about Y first. Latitude then tilts
                                // it about a horizontal axis perpendicular to the turned
                                // direction, so swapping the two rotations changes the result.
                                // Zero values skip a rotation, and both angles are in degrees, as
                                // Vector3.rotate takes.
                                if (longitude != 0) {
                                    countryBody.orientation.rotate(Vector3.Y, longitude);
                                }
                                if (latitude != 0) {
                                    axis.set(countryBody.orientation).crs(Vector3.Y).y = 0;
                                    countryBody.orientation.rotate(axis, latitude);
                                }
                                countryBody.billboard = new Billboard(gameState.assets.flagsAtlas.i(city.code));
                                countryBody.billboard.G();
                                countryBody.billboard.K(capScale);

                                // Answered countries were built with a null shape. Only bodies
                                // that have a collision object enter the world.
                                if (countryBody.collisionObject != null) {
                                    gameState.collisionWorld.addCollisionObject(countryBody.collisionObject);
                                }
                                gameState.cityList.c(countryBody);
                            }
                        } else {
                            CountryActor countryActor = new CountryActor(gameState.assets.textures.get(i), city.code);
                            countryActor.materials.get(0).M(ColorUtil.D(UiConstants.midnight));
                            gameState.regionModels.c(countryActor);
                        }
                    } else if (city.code.startsWith("bound")) {
                        CountryActor countryActor = new CountryActor(gameState.assets.textures.get(i), city.code);
                        gameState.boundModels.c(countryActor);
                    } else if (!city.code.startsWith("_")) {
                        CountryActor countryActor = new CountryActor(gameState.assets.textures.get(i), city.code);
                        if (city.code.equals("arctic")) {
                            countryActor.materials.get(0).M(ColorUtil.D(UiConstants.paleBlue));
                        } else {
                            countryActor.materials.get(0).M(ColorUtil.D(UiConstants.cobalt));
                        }
                        (gameState.regionModels).c(countryActor);
                    }
                    GameHolder.preferences.f0(new Runnable() {
                        @Override
                        public void run() {
                            // countryStep is split evenly over every city in every group,
                            // including ones skipped or drawn as plain regions, so this phase adds
                            // exactly 0.165. When totalItems is 0 the loop never runs and this
                            // division is never reached.
                            auraProgress += countryStep / totalItems;
                        }
                    });
                }
            }

            if (gameState.totalTime > 0) {
                // For example, 30 played over a totalTime of 600 gives 3.0. With no time recorded,
                // the previous value is kept.
                gameState.citiesPerMinute = gameState.playedCount * 60f / gameState.totalTime;
            }

            // Rounds to one decimal, half up, from the float's exact binary value. 2.35f is stored
            // as 2.3499999…, so it becomes 2.3, not 2.4.
            gameState.citiesPerMinute = new BigDecimal(gameState.citiesPerMinute).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            if (gameState.afPlayed == 0) {
                gameState.afRatio = 0f;
            } else {
                // This is the played share of the continent: 8 played and 2 unplayed give 0.8. The
                // branch ensures a nonzero denominator. A continent is complete only with nothing
                // unplayed and no fails.
                gameState.afRatio = (float) gameState.afPlayed / (gameState.afPlayed + gameState.afUnplayed);
                if (gameState.afUnplayed == 0 && gameState.afFails == 0) {
                    gameState.afComplete = true;
                }
            }
            if (gameState.asPlayed == 0) {
                gameState.asRatio = 0f;
            } else {
                gameState.asRatio = (float) gameState.asPlayed / (gameState.asPlayed + gameState.asUnplayed);
                if (gameState.asUnplayed == 0 && gameState.asFails == 0) {
                    gameState.asComplete = true;
                }
            }
            if (gameState.auPlayed == 0) {
                gameState.auRatio = 0f;
            } else {
                gameState.auRatio = (float) gameState.auPlayed / (gameState.auPlayed + gameState.auUnplayed);
                if (gameState.auUnplayed == 0 && gameState.auFails == 0) {
                    gameState.auComplete = true;
                }
            }
            if (gameState.euPlayed == 0) {
                gameState.euRatio = 0f;
            } else {
                gameState.euRatio = (float) gameState.euPlayed / (gameState.euPlayed + gameState.euUnplayed);
                if (gameState.euUnplayed == 0 && gameState.euFails == 0) {
                    gameState.euComplete = true;
                }
            }
            if (gameState.naPlayed == 0) {
                gameState.naRatio = 0f;
            } else {
                gameState.naRatio = (float) gameState.naPlayed / (gameState.naPlayed + gameState.naUnplayed);
                if (gameState.naUnplayed == 0 && gameState.naFails == 0) {
                    gameState.naComplete = true;
                }
            }
            if (gameState.saPlayed == 0) {
                gameState.saRatio = 0f;
            } else {
                gameState.saRatio = (float) gameState.saPlayed / (gameState.saPlayed + gameState.saUnplayed);
                if (gameState.saUnplayed == 0 && gameState.saFails == 0) {
                    gameState.saComplete = true;
                }
            }

            // Counts all played countries plus only those unplayed ones that fell into a continent
            // bucket.
            gameState.totalCount = gameState.playedCount + gameState.afUnplayed + gameState.asUnplayed + gameState.auUnplayed + gameState.euUnplayed + gameState.naUnplayed + gameState.saUnplayed;
            gameState.cityList.B();
            // Set last, after every gameState write, because render polls it to start the
            // hand-off.
            done = true;
        }
    }

    /**
     * Runs on its own thread. For each group, it adds a "bound_" node beside every mesh node,
     * holding index pairs for the edges that no other triangle shares.
     */
    public class BoundsBuilder implements Runnable {
        public boolean done = false;
        public int totalVertices;
        public ObjectList<Triangle> triangles = new ObjectList<Triangle>(1000);
        public ObjectList<Short> boundaryIndices = new ObjectList<>();

        // An edge lies on the outline when no other triangle shares both of its vertices.
        public boolean isEdgeFree(short indexA, short indexB, Triangle tri, ObjectList<Triangle> triangles) {
            Triangle otherTri;
            int size = triangles.size;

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
            totalVertices = 0;
            for (CountryGroup country : gameState.assets.textures) {
                totalVertices += country.cities.size;
            }

            short indexA, indexB, indexC;

            for (CountryGroup country : gameState.assets.textures) {
                GlobeModelBuilder builder = new GlobeModelBuilder();
                builder.build(country);
                MeshPart mergedPart = null;
                SaveData partPart = null;

                for (Bone bone : builder.nodes) {
                    // Nodes appended below carry the "bound_" prefix, so this check also passes
                    // over them if the loop reaches them.
                    if (bone.name.startsWith("bound") || bone.name.startsWith("_") || bone.name.startsWith("arc")) {
                        continue;
                    }

                    Bone boundaryBone = new Bone();
                    boundaryBone.name = "bound_" + bone.name;
                    boundaryBone.rotation = new Quaternion(bone.rotation);
                    boundaryBone.meshId = bone.meshId;

                    for (int i = 0; i < bone.attributes.length; i++) {
                        MeshAttribute attribute = bone.attributes[i];

                        // Takes the first mesh part whose id matches the node's meshId.
                        for (MeshPart meshPart : builder.parts) {
                            if (meshPart.id.equals(bone.meshId)) {
                                mergedPart = meshPart;
                                break;
                            }
                        }

                        // If several parts share the title, the last one wins.
                        for (SaveData part : mergedPart.parts) {
                            if (part.title.equals(attribute.partId)) {
                                partPart = part;
                            }
                        }

                        // The lists are shared across parts and cleared for each.
                        boundaryIndices.clear();
                        triangles.clear();

                        // Index data is read in triples, so its length must be a multiple of three
                        // or the reads run past the end.
                        for (int j = 0; j < partPart.data.length; j += 3) {
                            indexA = partPart.data[j];
                            indexB = partPart.data[j + 1];
                            indexC = partPart.data[j + 2];
                            Triangle tri = new Triangle(indexA, indexB, indexC);
                            triangles.c(tri);
                        }

                        // Each outline edge is emitted as an index pair, which gives a line list.
                        // Triangles (0,1,2) and (2,1,3) share edge 1-2, so only 0-1, 2-0, 1-3 and
                        // 3-2 remain, eight indices in all. The test compares vertex sets, so
                        // winding does not matter. Every triangle is checked against all others,
                        // so cost grows with the square of the triangle count.
                        for (Triangle tri : triangles) {
                            if (isEdgeFree(tri.a, tri.b, tri, triangles)) {
                                boundaryIndices.c(tri.a);
                                boundaryIndices.c(tri.b);
                            }
                            if (isEdgeFree(tri.b, tri.c, tri, triangles)) {
                                boundaryIndices.c(tri.b);
                                boundaryIndices.c(tri.c);
                            }
                            if (isEdgeFree(tri.c, tri.a, tri, triangles)) {
                                boundaryIndices.c(tri.c);
                                boundaryIndices.c(tri.a);
                            }
                        }

                        SaveData boundaryPart = new SaveData();
                        boundaryPart.title = partPart + "_bound";
                        boundaryPart.data = new short[boundaryIndices.size];

                        for (int j = 0; j < boundaryIndices.size; j++) {
                            boundaryPart.data[j] = boundaryIndices.get(j).shortValue();
                        }

                        boundaryPart.version = 1;

                        // The parts array is rebuilt with the outline part appended, and the
                        // source part stays in place.
                        ObjectList<SaveData> partsList = new ObjectList<SaveData>(mergedPart.parts);
                        partsList.c(boundaryPart);
                        mergedPart.parts = partsList.E(SaveData.class);

                        MeshAttribute boundaryAttribute = new MeshAttribute();
                        boundaryAttribute.type = "bound";
                        boundaryAttribute.partId = boundaryPart.title;

                        ObjectList<MeshAttribute> attributes = new ObjectList<MeshAttribute>();
                        if (boundaryBone.attributes != null) {
                            attributes.f(boundaryBone.attributes);
                        }
                        attributes.c(boundaryAttribute);
                        boundaryBone.attributes = attributes.E(MeshAttribute.class);

                        builder.nodes.c(boundaryBone);
                    }

                    GameHolder.preferences.f0(new Runnable() {
                        @Override
                        public void run() {
                            // Added once per processed node, and nodes skipped by prefix add
                            // nothing. This phase reaches the full boundStep only when the
                            // processed node count equals totalVertices.
                            auraProgress += boundStep / totalVertices;
                        }
                    });
                }
                countries.c(builder);
            }
            done = true;
        }

        public boolean isDone() {
            return done;
        }
    }

    /**
     * Three vertex indices of one triangle, as read from a part's index data.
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
