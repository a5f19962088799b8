/*
 * Splash screen that loads settings on a background thread while an AssetManager loads the app
 * icon and logo through a resolution-matched file resolver. Each render call advances the asset
 * load. Once loading finishes, render fetches the textures, creates the batch and draws them. When
 * at least loadDelay seconds have passed and the loader thread has set ready, it switches to
 * AuraScreen3 if a language is saved, or to LanguageScreen otherwise. dispose releases the batch
 * and the asset manager.
 */
package unnamed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetErrorListener;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.ResolutionFileResolver;

public class MainScreen implements Screen, AssetErrorListener {
    public AssetManager assetManager;
    public SpriteBatch batch;
    public int width;
    public int height;

    public Texture iconTexture;
    public Texture logoTexture;

    public GeoDatabase currentScreen;

    public ScreenManager game;
    public float elapsed;
    /**
     * Minimum number of seconds the splash stays up, measured against elapsed in render.
     */
    public float loadDelay = 0.5f;

    /**
     * Set to true only by the runnable that the loader thread posts after Settings.instance.load()
     * returns.
     */
    public boolean ready;

    public MainScreen(ScreenManager game) {
        this.ready = false;
        this.game = game;
    }

    @Override public void pause() {}

    @Override public void resume() {}

    @Override public void resize(int width, int height) {}

    @Override public void hide() {}

    @Override
    public void show() {
        width = Platform.settings.getWidth();
        height = Platform.settings.getHeight();

        // Settings load off the render thread, and ready is raised through
        // Platform.preferences.postRunnable rather than being assigned here.
        new Thread(new Runnable() {
            @Override public void run() {
                currentScreen = GeoDatabase.INSTANCE;
                Settings.instance.load();

                Platform.preferences.postRunnable(new Runnable() {
                    @Override public void run() {
                        ready = true;
                    }
                });
            }
        }).start();

        // Texture paths are resolved under a folder named after the entry that best fits the
        // screen; for example, a 1080x1920 display reads images from the 1080x1920 folder.
        ResolutionFileResolver.Resolution[] resolutions = new ResolutionFileResolver.Resolution[] {
            new ResolutionFileResolver.Resolution(320, 480, "320x480"),
            new ResolutionFileResolver.Resolution(480, 800, "480x800"),
            new ResolutionFileResolver.Resolution(480, 854, "480x854"),
            new ResolutionFileResolver.Resolution(540, 960, "540x960"),
            new ResolutionFileResolver.Resolution(600, 1024, "600x1024"),
            new ResolutionFileResolver.Resolution(720, 1280, "720x1280"),
            new ResolutionFileResolver.Resolution(800, 1280, "800x1280"),
            new ResolutionFileResolver.Resolution(720, 1440, "720x1440"),
            new ResolutionFileResolver.Resolution(1080, 1920, "1080x1920"),
            new ResolutionFileResolver.Resolution(1200, 1920, "1200x1920"),
            new ResolutionFileResolver.Resolution(1080, 2160, "1080x2160"),
            new ResolutionFileResolver.Resolution(1080, 2280, "1080x2280"),
            new ResolutionFileResolver.Resolution(1080, 2340, "1080x2340"),
            new ResolutionFileResolver.Resolution(1440, 2560, "1440x2560"),
            new ResolutionFileResolver.Resolution(1600, 2560, "1600x2560"),
            new ResolutionFileResolver.Resolution(1440, 2960, "1440x2960"),
            new ResolutionFileResolver.Resolution(1440, 3040, "1440x3040")
        };

        ResolutionFileResolver resolver = new ResolutionFileResolver(new InternalFileHandleResolver(), resolutions);

        assetManager = new AssetManager();
        assetManager.setErrorListener(this);
        // Registers the manager with Texture so managed textures can be reloaded through it after
        // a context loss.
        Texture.setAssetManager(assetManager);
        // The loader is registered before the load calls so both textures go through the resolver.
        assetManager.setLoader(Texture.class, new TextureLoader(resolver));
        assetManager.load("images/app_icon.png", Texture.class);

        assetManager.load("images/libgdx.png", Texture.class);

        Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        Gdx.gl.glClearColor(0.f, 0.016f, 0.078f, 1f);
    }

    /**
     * Becomes true once update() has reported completion; from then on iconTexture, logoTexture
     * and batch exist, and render draws.
     */
    public boolean loaded;

    public void prepare() {}

    /**
     * Render calls this once, on the first frame assetManager.update() returns true, and sets loaded
     * right after.
     */
    public void loadTextures() {
        // get only succeeds after assetManager.update() has returned true, which render
        // guarantees.
        iconTexture = assetManager.get("images/app_icon.png", Texture.class);
        logoTexture = assetManager.get("images/libgdx.png", Texture.class);

        iconTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        logoTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    }

    @Override public void dispose() {
        prepare();
        // batch stays null if the screen is disposed before loading finished.
        if (batch != null) {
            batch.dispose();
            batch = null;
        }
        if (assetManager != null) {
            assetManager.dispose();
            assetManager = null;
        }
    }

    @Override
    public void render(float delta) {
        elapsed += delta;

        // update() performs a loading step and returns true when every queued asset is done; the
        // loaded guard makes the texture fetch and batch creation happen only once.
        if (!loaded && assetManager.update()) {
            loadTextures();
            loaded = true;

            batch = new SpriteBatch(2);
        }

        // rendering

        // 16384 is the colour buffer bit
        Gdx.gl.glClear(16384);

        // Both conditions must hold: if settings finish at 0.2 s, the switch still waits until
        // elapsed reaches 0.5 s, and if settings take longer, elapsed alone is not enough.
        if (elapsed >= loadDelay && ready) {
            // loading transition 
            if (Settings.instance.language != null) {
                game.setScreen(new AuraScreen3(game,
                    Settings.instance.userName));
            } else {
                game.setScreen(new LanguageScreen(game,
                    Settings.instance.userName));
            }
        }

        if (loaded) {
            // With width 1080 and height 1920, the icon is 540x540 at x 270, y 690 (its centre at
            // y 960), and the logo is 270x about 45 at x 405, y 162.
            batch.begin();

            // the icon, centred on the screen
            batch.draw(iconTexture, width * 0.25f,
                height * 0.5f - width * 0.25f,
                width * 0.5f, width * 0.5f);

            // the libgdx logo, horizontally centred below the icon
            batch.draw(logoTexture, width * 0.375f, width * 0.15f, width * 0.25f, width * 0.042f);

            batch.end();
        }
    }

    @Override public void error(AssetDescriptor descriptor, Throwable throwable) {}
}
