/*
 * Splash screen that animates a sector and a pulse with two shaders while a game screen's assets
 * load, then hands control to that screen. show creates the textures and shaders, queues asset
 * loading, and starts a thread that reads the player's avatar details and initialises billing
 * before setting loaded. render polls the asset manager each frame and runs the one-off finishing
 * loads once the queue is done. It then waits at least 0.2 seconds and for loaded before switching
 * the ScreenManager to the game screen.
 */
package unnamed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.utils.BufferUtils;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;

public class AuraScreen3 implements Screen {
    public ScreenManager game;
    public SpriteBatch spriteBatch;
    public Texture auraTexture;
    public Texture logo;

    /**
     * The game screen built in the constructor and shown once loading ends. Its uiContext owns the
     * asset manager that render polls.
     */
    public GameScreen2 state;

    /**
     * Read from the engine settings at construction and used only to scale particles; drawing uses
     * the state's screen size.
     */
    public int screenWidth = Engine.settings.getWidth();
    public int screenHeight = Engine.settings.getHeight();

    public int auraRadiusLocation;
    public int halfResolutionLocation;
    public int angleLocation;
    public ShaderProgram auraShader;
    public int positionLocation;

    public int pulseRadiusLocation;
    public int pulseHalfResolutionLocation;
    public int pulseAngleLocation;
    public ShaderProgram pulseShader;
    public int pulsePositionLocation;

    /**
     * Full-screen quad in clip space, given as four x,y corners and drawn as a triangle strip, so
     * both shaders run over every pixel.
     */
    public FloatBuffer quadBuffer = BufferUtils.newFloatBuffer(8);
    public float[] quadCorners = {
            -1.f, -1.f,
            -1.f,  1.f,
            1.f, -1.f,
            1.f,  1.f,
    };

    /**
     * Seconds counted since asset loading finished. Zero means the finishing loads have not run
     * yet.
     */
    public float elapsed = 0;
    public Texture noWar;
    /**
     * Written by the loader thread and read by the render thread, hence volatile.
     */
    public volatile boolean loaded = false;

    /**
     * Sends the same radius and half screen size to both programs, each begun before its uniforms
     * are set. For an 800 by 1280 screen, show passes radius 200 and half resolution (400, 640).
     */
    public void setUniforms(float radius) {
        Vector2 halfResolution = new Vector2(state.screenWidth * .5f, state.screenHeight * .5f);
        auraShader.begin();
        auraShader.setUniformf(auraRadiusLocation, radius);
        auraShader.setUniformf(halfResolutionLocation, halfResolution);
        auraShader.end();

        pulseShader.begin();
        pulseShader.setUniformf(pulseRadiusLocation, radius);
        pulseShader.setUniformf(pulseHalfResolutionLocation, halfResolution);
        pulseShader.end();
    }

    public AuraScreen3(ScreenManager g, String o) {
        game = g;
        state = new GameScreen2(g, o);
        state.uiContext = new GameAssets2(o);

        // put moves the buffer position to 8, and rewind returns it to 0 so the attribute pointer
        // reads from the first corner.
        quadBuffer.put(quadCorners);
        ((Buffer) quadBuffer).rewind();
    }
    public AuraScreen3(ScreenManager g, String o, int a) {
        game = g;
        state = new GameScreen2(g, o);
        state.uiContext = new GameAssets2(o);
        // pendingRequest chooses the download prompt shown after loading: 1 gives pack1, 2 gives
        // pack2, and any other value shows none.
        state.pendingRequest = a;

        quadBuffer.put(quadCorners);
        ((Buffer) quadBuffer).rewind();
    }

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
    public void show() {
        spriteBatch = new SpriteBatch(2);
        // The aura and logo images are resolved through the asset context's resolver, while
        // nowar.png is read from internal files.
        auraTexture = new Texture(state.uiContext.androidResolver.resolve("images/aura.png"));
        logo = new Texture(state.uiContext.androidResolver.resolve("images/logo.png"));
        noWar = new Texture(Gdx.files.internal("images/nowar.png"));
        noWar.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        auraTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        logo.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // Both shaders must exist before setUniforms begins them.
        initAuraShader();
        initPulseShader();

        setUniforms(state.screenWidth * .25f);

        // Player details are read off the render thread. loaded is set last, after initBilling, and
        // render waits for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                state.database = GeoDatabase.INSTANCE;
                state.database.store = game.sightRepository;

                if (state.playerName != null) {
                    try {
                        // Single quotes in the name are doubled so it stays inside the SQL string
                        // literal. Only the first matching row is read.
                        QueryResult q = state.database.rawQuery("SELECT male, photo FROM users WHERE name = '" + state.playerName.replace("'", "''") + "'");
                        if(q.next()) {
                            state.uiContext.maleAvatar = q.getInt(0 ) > 0;
                            state.uiContext.avatarPath = q.getString(1);
                        }
                    } catch (Exception e) {
                        // A failed lookup is only printed. initBilling and loaded still run.
                        e.printStackTrace();
                    }
                }

                game.billing.initBilling();
                loaded = true;
            }
        }).start();

        state.uiContext.loadAssets();

        Engine.gl.glViewport(0, 0, Engine.settings.getWidth(), Engine.settings.getHeight());
        Engine.gl.glClearColor(0, 0.016f, 0.078f, 1);
        Engine.settings.setContinuousRendering(true);
    }

    public void disposeTextures() {
        auraTexture.dispose();
        logo.dispose();
        noWar.dispose();
    }

    @Override
    public void dispose() {
        disposeTextures();
        spriteBatch.dispose();
        auraShader.dispose();
        pulseShader.dispose();
    }

    @Override
    public void render(float delta) {
        // update returns true once every queued asset is loaded. Until then, and during the short
        // wait after, the splash below is drawn.
        if(state.uiContext.assetManager.update()) {
            // Runs on the first frame after the queue empties, because elapsed stays zero until
            // then. finishLoading blocks until anything these calls queued is loaded, before
            // loadSkin and loadAvatarTexture run.
            if(elapsed == 0) {
                state.uiContext.loadFonts();
                state.uiContext.loadArcTexture();
                state.uiContext.applyLinearFilters();
                state.uiContext.loadSounds();
                state.uiContext.loadBundle();
                state.uiContext.loadMenuSkin();

                state.uiContext.assetManager.finishLoading();
                state.uiContext.loadSkin();
                state.uiContext.loadAvatarTexture();

                // Particles scale against an 800-wide base, so a 1080-wide screen gives 1.35.
                state.uiContext.scaleParticles(screenWidth / 800f);
            }
            // Keeps the splash up for at least 0.2 seconds. At a delta of about 0.0167, roughly 12
            // frames pass before loaded is checked.
            if(elapsed < 0.2f) {
                elapsed += delta;
            } else if(loaded) {
                // color and depth bits, plus the coverage bit when coverage sampling is on
                Engine.gl.glClear((Engine.settings.getBufferFormat().coverageSampling ? 32768 : 0) | 0x4100);
                // An overlay of the menu left behind (profiles, settings) belongs to the old menu.
                game.currentScreen = null;
                game.setScreen(state);
                if(state.pendingRequest > 0) {
                    String p;
                    switch(state.pendingRequest) {
                        case 1:
                            p = "pack1";
                            break;
                        case 2:
                            p = "pack2";
                            break;
                        default:
                            return;
                    }
                    state.showDownloadPrompt(p);
                }
                // Returning skips the splash drawing on the frame the screen is switched.
                return;
            }
        }

        Engine.gl.glClear((Engine.settings.getBufferFormat().coverageSampling ? 32768 : 0) | 0x4100);
        spriteBatch.begin();
        // The aura image is a screen-wide square centred vertically: on an 800 by 1280 screen it
        // is drawn at y = 640 - 400 = 240.
        spriteBatch.draw(auraTexture, 0, state.screenHeight * .5f - state.screenWidth * .5f, state.screenWidth, state.screenWidth);
        spriteBatch.end();

        updateAngles();
        // 3042 is GL_BLEND
        Engine.gl.glEnable(3042);
        drawAura();
        spriteBatch.begin();
        spriteBatch.draw(logo, 0, state.screenHeight * .5f - state.screenWidth * .5f, state.screenWidth, state.screenWidth);
        // On an 800-wide screen this sits at x 200, y 80, sized 400 by 80.
        spriteBatch.draw(noWar, state.screenWidth * .25f, state.screenWidth * .1f, state.screenWidth * .5f, state.screenWidth * .1f);
        spriteBatch.end();

        // SpriteBatch.end turns blending off again, so it is re-enabled before the pulse pass.
        Engine.gl.glEnable(3042);
        drawPulse();
    }

    /**
     * Each draw method feeds the shared quad to its program's a_position attribute and draws four
     * vertices. Both need the shaders from show and the quad buffer rewound in the constructor.
     */
    public void drawPulse() {
        pulseShader.begin();
        Engine.gl.glEnableVertexAttribArray(pulsePositionLocation);
        // 5126 is GL_FLOAT
        Engine.gl.glVertexAttribPointer(pulsePositionLocation, 2, 5126, false, 0,
                quadBuffer);

        // 5 is GL_TRIANGLE_STRIP
        Engine.gl.glDrawArrays(5, 0, 4);
        pulseShader.end();
    }

    public void drawAura() {
        auraShader.begin();
        Engine.gl.glEnableVertexAttribArray(positionLocation);
        // 5126 is GL_FLOAT
        Engine.gl.glVertexAttribPointer(positionLocation, 2, 5126, false, 0,
                quadBuffer);

        // 5 is GL_TRIANGLE_STRIP
        Engine.gl.glDrawArrays(5, 0, 4);
        auraShader.end();
    }

    public void initPulseShader() {
        pulseShader = new ShaderProgram(UiConstants.vertexSphereShaderE, UiConstants.fragmentFlashShader);
        pulseRadiusLocation = pulseShader.getUniformLocation("u_auraRadius");
        pulseHalfResolutionLocation = pulseShader.getUniformLocation("u_halfResolution");
        pulseAngleLocation = pulseShader.getUniformLocation("u_angle");
        pulsePositionLocation = pulseShader.getAttributeLocation("a_position");
    }

    public void initAuraShader() {
        auraShader = new ShaderProgram(UiConstants.vertexSphereShaderE, UiConstants.fragmentSectorShader);
        auraRadiusLocation = auraShader.getUniformLocation("u_auraRadius");
        halfResolutionLocation = auraShader.getUniformLocation("u_halfResolution");
        angleLocation = auraShader.getUniformLocation("u_angle");
        positionLocation = auraShader.getAttributeLocation("a_position");
    }

    public void updateAngles() {
        auraShader.begin();
        // Progress runs from 0 to 1, so the angle runs from 0 to 6.28; half-loaded gives 3.14.
        auraShader.setUniformf(angleLocation, state.uiContext.assetManager.getProgress() * 6.28f);
        auraShader.end();

        pulseShader.begin();
        pulseShader.setUniformf(pulseAngleLocation, state.uiContext.assetManager.getProgress() * 6.28f);
        pulseShader.end();
    }
}
