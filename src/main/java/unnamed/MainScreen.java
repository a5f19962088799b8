package unnamed;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.assets.loaders.TextureLoader;

/**
 * Start-up screen that draws the icon and logo until settings load and the minimum delay passes.
 */
public class MainScreen implements Screen2, AssetErrorHandler {
    public AssetManager assetManager;
    public SpriteBatch batch;
    public int width;
    public int height;

    public Texture iconTexture;
    public Texture logoTexture;

    public GeoDatabase currentScreen;

    public ScreenManager game;
    public float elapsed;
    public float loadDelay = 0.5f;

    public boolean ready;

    public MainScreen(ScreenManager game) {
        this.ready = false;
        this.game = game;
    }

    @Override public void pause() {}

    @Override public void resume() {}

    @Override public void resize(int width, int height) {}

    @Override
    public void show() {
        width = Platform.settings.getWidth();
        height = Platform.settings.getHeight();

        // Database and settings load off the render thread; ready is set inside a runnable passed
        // to Platform.preferences.postRunnable, not directly by this worker.
        new Thread(new Runnable() {
            @Override public void run() {
                currentScreen = GeoDatabase.instance;
                Settings.instance.load();

                Platform.preferences.postRunnable(new Runnable() {
                    @Override public void run() {
                        ready = true;
                    }
                });
            }
        }).start();

        // Portrait width x height pairs whose label repeats the same numbers, so keep both in step
        // when adding an entry.
        FallbackResolver.Resolution[] resolutions = new FallbackResolver.Resolution[] {
            new FallbackResolver.Resolution(320, 480, "320x480"),
            new FallbackResolver.Resolution(480, 800, "480x800"),
            new FallbackResolver.Resolution(480, 854, "480x854"),
            new FallbackResolver.Resolution(540, 960, "540x960"),
            new FallbackResolver.Resolution(600, 1024, "600x1024"),
            new FallbackResolver.Resolution(720, 1280, "720x1280"),
            new FallbackResolver.Resolution(800, 1280, "800x1280"),
            new FallbackResolver.Resolution(720, 1440, "720x1440"),
            new FallbackResolver.Resolution(1080, 1920, "1080x1920"),
            new FallbackResolver.Resolution(1200, 1920, "1200x1920"),
            new FallbackResolver.Resolution(1080, 2160, "1080x2160"),
            new FallbackResolver.Resolution(1080, 2280, "1080x2280"),
            new FallbackResolver.Resolution(1080, 2340, "1080x2340"),
            new FallbackResolver.Resolution(1440, 2560, "1440x2560"),
            new FallbackResolver.Resolution(1600, 2560, "1600x2560"),
            new FallbackResolver.Resolution(1440, 2960, "1440x2960"),
            new FallbackResolver.Resolution(1440, 3040, "1440x3040")
        };

        FallbackResolver resolver = new FallbackResolver(new FileResolver(), resolutions);

        assetManager = new AssetManager();
        assetManager.j0(this);
        Texture.l0(assetManager);
        assetManager.k0(Texture.class, new TextureLoader(resolver));
        // These paths must match the ones read back in loadTextures.
        assetManager.f0("images/app_icon.png", Texture.class);

        assetManager.f0("images/libgdx.png", Texture.class);

        Platform.gl.viewport(0, 0, Platform.settings.getWidth(), Platform.settings.getHeight());
        Platform.gl.clearColor(0.f, 0.016f, 0.078f, 1f);
    }

    public boolean loaded;

    public void prepare() {}

    /**
     * Render calls this once, on the first frame assetManager.p0() returns true, and sets loaded
     * right after.
     */
    public void loadTextures() {
        iconTexture = assetManager.x("images/app_icon.png", Texture.class);
        logoTexture = assetManager.x("images/libgdx.png", Texture.class);

        iconTexture.z(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        logoTexture.z(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    }

    @Override public void dispose() {
        prepare();
    }

    @Override
    public void render(float delta) {
        // Elapsed time counts from the first frame in delta's units, so the screen stays up for at
        // least loadDelay even if settings finish sooner.
        elapsed += delta;

        if (!loaded && assetManager.p0()) {
            loadTextures();
            loaded = true;

            batch = new SpriteBatch(2);
        }

        // rendering

        // 16384 is the colour buffer bit
        Platform.gl.clear(16384);

        // The switch needs both conditions; it can happen before loaded is true, in which case
        // nothing is ever drawn.
        if (elapsed >= loadDelay && ready) {
            // loading transition 
            if (Settings.instance.auraScreen != null) {
                game.setScreen(new AuraScreen3(game,
                    Settings.instance.fadeDuration));
            } else {
                game.setScreen(new ScreenChange(game,
                    Settings.instance.fadeDuration));
            }
        }

        if (loaded) {
            batch.g();

            // the icon, centred on the screen
            batch.j(iconTexture, width * 0.25f,
                height * 0.5f - width * 0.25f,
                width * 0.5f, width * 0.5f);

            // the libgdx logo, horizontally centred below the icon
            batch.j(logoTexture, width * 0.375f, width * 0.15f, width * 0.25f, width * 0.042f);

            batch.c();
        }
    }

    @Override public void error(AssetDescriptor descriptor, Throwable throwable) {}
}
