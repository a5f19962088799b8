/*
 * Owns one libGDX AssetManager and the assets loaded through it: a FreeType font sized from screen
 * density, a skin and a click sound. loadAll only queues the loads; the manager must finish them
 * before prepareFont, loadSkin and createClickSound fetch the results with get. The constructor
 * also loads the shared settings, which the click sound reads for enablement and volume. dispose
 * releases everything the manager holds.
 */
package unnamed;

import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGeneratorLoader;
import com.badlogic.gdx.assets.loaders.TextureAtlasLoader;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.assets.loaders.resolvers.ResolutionFileResolver;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetErrorListener;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.assets.loaders.TextureLoader;

public class GameAssets3 implements Disposable, AssetErrorListener{
    public Settings settings;

    public FontLoader fontLoader;
    /**
     * Resolves texture and atlas files to resolution-specific variants per
     * UiConstants.SCREEN_SPECS; loadAll installs it only for those two asset types.
     */
    public ResolutionFileResolver loaderFactory;
    public AssetManager assets;
    public Skin skin;
    public ClickSound clickSound;

    public void prepareFont() {
        FontLoader fontLoader = this.fontLoader;
        // The manager's get throws if the font is not yet loaded, so this runs only after the
        // queue from loadFont has finished.
        fontLoader.font = assets.get(fontLoader.fontDescriptor);
    }

@Override
    public void dispose() {
        assets.dispose();
    }

    public void loadSkin() {
        skin = assets.get("skins/language/language-skin.json", Skin.class);

    }

    public void createClickSound() {
        clickSound = new ClickSound(assets);
    }

    public class ClickSound {
        public final Sound sound;

        public ClickSound(AssetManager assets) {
            sound = assets.get("sounds/click.wav", Sound.class);
        }

        /**
         * Plays whichever Sound is passed in, at the settings volume, and only while sound effects
         * are enabled.
         */
        public void playClick(Sound sound){
            if (settings.soundEffectsEnabled) {
                sound.play(settings.volume);
            }
        }
    }

    public class FontLoader {
        public AssetDescriptor<BitmapFont> fontDescriptor;
        public BitmapFont font;
        public int dpi;
        public int fontSize;

        public FontLoader() {
            // Needs Gdx.graphics to be ready when constructed. Example: 320 pixels per inch gives
            // fontSize 320 / 16 = 20; integer division truncates, so 330 ppi also gives 20.
            dpi = (int) Gdx.graphics.getPpiX();
            fontSize = dpi / 16;
        }

        /**
         * Registers FreeType loaders so a .ttf file can be loaded as a BitmapFont, then queues
         * that font with the computed size.
         */
        public void loadFont() {
            InternalFileHandleResolver resolver = new InternalFileHandleResolver();
            assets.setLoader(FreeTypeFontGenerator.class, new FreeTypeFontGeneratorLoader(resolver));
            assets.setLoader(BitmapFont.class, ".ttf", new FreetypeFontLoader(resolver));

            FreetypeFontLoader.FreeTypeFontLoaderParameter params =
                    new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            params.fontFileName = "fonts/Bebas_Neue_Cyrillic.ttf";
            FreeTypeFontGenerator.FreeTypeFontParameter mainSize = params.fontParameters;
            mainSize.size = fontSize;

            // glyphs needed to render the language names
            String letter = "english\u0443\u043a\u0440\u0430\u0457\u043d\u0441\u044c\u0443\u0438\u0439dutc\u0431\u0435\u043b\u044faofr\u00e7p\u00f1\u00ea\u044a\u0433m\u00e2\u0103vk\u010d\u0161\u043f\u00e1\u00fcny.";

            // Only these characters are rasterized into the font, so text using other glyphs will
            // not render with it.
            mainSize.characters = letter;

            fontDescriptor =
                    new AssetDescriptor<BitmapFont>("fonts/Bebas_Neue_Cyrillic.ttf", BitmapFont.class, params);

            assets.load(fontDescriptor);
        }
    }

    public GameAssets3() {
        fontLoader= new FontLoader();
        loaderFactory = new ResolutionFileResolver(new InternalFileHandleResolver(), UiConstants.SCREEN_SPECS);
        assets = new AssetManager();
        // Settings are loaded before any ClickSound can read them.
        settings = Settings.instance;
        settings.load();
    }

    @Override
    public void error(AssetDescriptor asset, Throwable throwable) {
        Gdx.app.error("GameAssets3", "Could not load asset " + asset.fileName, throwable);
    }

    public void loadAll() {
        // With a listener set, a failed asset load is reported to error above rather than thrown
        // from the manager.
        assets.setErrorListener(this);
        assets.setLoader(Texture.class, new TextureLoader(loaderFactory));
        assets.setLoader(TextureAtlas.class, new TextureAtlasLoader(loaderFactory));

        fontLoader.loadFont();

        queueSkin();

        assets.load("sounds/click.wav", Sound.class);

        // Lets Texture reload managed textures through this manager after the graphics context is
        // lost.
        Texture.setAssetManager(assets);
    }

    public void queueSkin() {
        assets.load("skins/language/language-skin.json", Skin.class);

    }

}
