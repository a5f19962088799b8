/*
 * Loads and holds the app's assets through one libGDX AssetManager, in two phases: queue, then
 * collect. The constructor sets up the resolvers, the settings and the bundle locale. queueAssets
 * registers loaders and queues the bundle, fonts, flag atlases, sounds, win music and scene
 * models. Once the manager has finished loading, the collecting methods (assignFonts, loadBundle,
 * setLinearFilters, collectTracks, createSoundEffects, createWinSound) read the loaded objects
 * into fields. queueFontAssets passes the fonts read by assignFonts into the skin load, after
 * which loadSkin and loadDrawables can run; dispose strips those fonts from the skin before
 * disposing the manager.
 */
package unnamed;

import com.badlogic.gdx.assets.loaders.resolvers.LocalFileHandleResolver;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.assets.loaders.I18NBundleLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader.FreeTypeFontLoaderParameter;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import java.util.Locale;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetErrorListener;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGeneratorLoader;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.assets.loaders.resolvers.ResolutionFileResolver;
import com.badlogic.gdx.assets.loaders.SkinLoader;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.assets.loaders.TextureAtlasLoader;
import com.badlogic.gdx.assets.loaders.TextureLoader;

/**
 * Implements AssetErrorListener so queueAssets can register this object as the manager's error
 * listener.
 */
public class AssetLoader implements Disposable, AssetErrorListener {

    /**
     * settings.load() runs before the bundle parameter is built, because the Locale is taken from
     * settings.language. The locale is fixed here, so a later language change does not affect a
     * bundle queued by queueAssets.
     */
    public AssetLoader(String key) {
        textureResolver = new ResolutionFileResolver(new InternalFileHandleResolver(), UiConstants.SCREEN_SPECS);
        customResolver = new ResolutionFileResolver(new AssetKeyResolver(), UiConstants.SCREEN_SPECS);
        assetManager = new AssetManager();
        this.key = key;
        settings = Settings.instance;
        settings.load();
        bundleLocale = new I18NBundleLoader.I18NBundleParameter(new Locale(settings.language));
        musicPlayer = MeridiansModelFactory.build(false);
    }

    /**
     * Null until loadSkin runs; loadDrawables and dispose both dereference it.
     */
    public Skin skin;
    public Settings settings;
    /**
     * Filled by loadDrawables from skin entries of the same hyphenated names.
     */
    public Drawable answersButton,
            answersButtonDown,
            answersButtonGreen,
            answersButtonRed;
    public Drawable clearDrawable;
    public AssetManager assetManager;
    public I18NBundle bundle;
    /**
     * Carries the Locale chosen at construction into the I18NBundle load in queueAssets.
     */
    public I18NBundleLoader.I18NBundleParameter bundleLocale;
    /**
     * Both wrap a resolver with UiConstants.SCREEN_SPECS. textureResolver backs the Texture,
     * TextureAtlas and Skin loaders; customResolver backs only fontTextureLoader.
     */
    public ResolutionFileResolver textureResolver;
    public ResolutionFileResolver customResolver;
    public TextureLoader textureLoader;
    public TextureLoader fontTextureLoader;

    /**
     * Filled by collectTracks in the order of UiConstants.sceneFilesA and sceneFilesB. Entries are
     * appended without clearing, so a second call adds duplicates.
     */
    public Array<Model> primaryTracks = new Array<>();
    public Array<Model> secondaryTracks = new Array<>();
    public String key;

    public Model musicPlayer;

    /**
     * Instance initializers run in textual order before the constructor body, so fontAssets is
     * already set when preferences copies it; both names refer to the same object.
     */
    public FontAssets fontAssets = new FontAssets();
    /** fontAssets under the name CitySightsScreen reads. */
    public final FontAssets preferences = fontAssets;

    /**
     * Inner, non-static class: loadFonts uses the enclosing AssetLoader's assetManager, so it
     * exists only alongside an AssetLoader.
     */
    public class FontAssets {
        public AssetDescriptor<BitmapFont> playBoldSource;
        public AssetDescriptor<BitmapFont> bebasCyrillicSource;
        public AssetDescriptor<BitmapFont> bebasCyrillic1Source;
        public AssetDescriptor<BitmapFont> bebasCyrillic2Font;
        public AssetDescriptor<BitmapFont> iconsSource;
        public AssetDescriptor<BitmapFont> icons2Source;
        public AssetDescriptor<BitmapFont> playRegularFont;
        public AssetDescriptor<BitmapFont> italicSource;
        public AssetDescriptor<BitmapFont> playRegular2Source;

        public BitmapFont timeFont, hugeFont, smallFont, iconsFont, text3dFont, bigIconsFont, regularFont, italicFont, regularFont2;
        /** Set by assignFonts: smallFont, text3dFont, regularFont, regularFont2, italicFont, iconsFont. */
        public BitmapFont countryFont, cityFont, titleFont, infoFont, hintFont, iconFont;

        /**
         * The screen width is read once, when the object is built during AssetLoader construction.
         * Every size below scales from it and does not follow later resizes.
         */
        public int baseSize = Gdx.graphics.getWidth();
        /**
         * Each size is the width times a factor, truncated by the int cast. For a width of 1080:
         * 30.24 becomes 30 here, bebasCyrillicSize is 75, the big size 142, bebasCyrillic2Size 54,
         * iconsSize 64, icons2Size 108, playRegularSize 60, italicSize 30 and playRegular2Size 45.
         */
        public int playBoldSize = (int) (baseSize * 0.028F);
        public int bebasCyrillicSize = (int) (baseSize * 0.07F);
        public int bebasCyrillic1BigSize = (int) (baseSize * 0.132F);
        public int bebasCyrillic2Size = (int) (baseSize * 0.05F);
        public int iconsSize = (int) (baseSize * 0.06F);
        public int icons2Size = (int) (baseSize * 0.1F);
        public int playRegularSize = (int) (baseSize * 0.056F);
        public int italicSize = (int) (baseSize * 0.028F);
        public int playRegular2Size = (int) (baseSize * 0.042F);

        public FontAssets() {
        }

        /**
         * Only queues loads; no font exists until the manager finishes, and assignFonts reads them
         * afterwards. Each descriptor is kept in a field because assignFonts passes it back to
         * get.
         */
        public void loadFonts() {
            InternalFileHandleResolver fileResolver = new InternalFileHandleResolver();

            // The FreeType font loader depends on a FreeTypeFontGenerator asset for the .ttf file,
            // so both loaders are registered. They use a plain internal resolver, so fonts skip
            // the screen-spec lookup used for textures.
            assetManager.setLoader(FreeTypeFontGenerator.class, new FreeTypeFontGeneratorLoader(fileResolver));
            // Registered for the ".ttf" suffix, so only BitmapFont loads whose file name ends in
            // .ttf go through FreeType.
            assetManager.setLoader(BitmapFont.class, ".ttf", new FreetypeFontLoader(fileResolver));

            // Only glyphs listed in a font's characters string are rendered into it; text using
            // any other character shows nothing for it. This set also covers lowercase Latin and
            // the wider symbol range.
            String alphabet = " ,\u00a0ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz" +
                    "1234567890" +
                    "\"\u201d\u201c\u201e\u2019\u00aa\u2116!`\u00bf\u2026?'.;:()[]{}<>|/@\\^$" +
                    "\u20ac\u00a1\u00a2\u00a3\u00a4\u00a5\u00a6\u00a7\u00b2\u00b3\u00b5\u00b7-\u2013\u2014%+=#_&~*\u00a9\u00ab\u00ae\u00b0\u00b1\u00b4\u00ba\u00bb\u00d7\u00d8\u00f7\u00f8\u2022\u2605" +
                    "\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5" +
                    "\u0430\u0431\u0432\u0433\u0491\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u0457\u0456\u044a\u044c\u0454\u044b\u044d\u044e\u044f\u0410\u0411\u0412\u0413\u0490\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u0407\u0406\u042a\u042c\u042b\u0404\u042d\u042e\u042f\u040e\u045e" +
                    "\u0131\u011e\u011f\u015e\u015f\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u0458\u0120\u0121\u0113\u0112\u0100\u0101\u0162\u0163";

            // только заглавные буквы
            String alphabet2 = " ,\u00a0ABCDEFGHIJKLMNOPQRSTUVWXYZ" +
                    "1234567890" +
                    "%\u2019!`\u00bf\u2026?'.\u00a1\u00b7-\u2013\u2014\u00b4" +
                    "\u00c4\u00d6\u1e9e\u00dc\u00c2\u00c0\u00c7\u00c9\u00ca\u00c8\u00cb\u00ce\u00cf\u00d4\u00db\u00d9\u0178\u00c6\u0152\u00d1\u00c1\u00cd\u00d3\u00da\u00d2\u00cc\u00c3\u00d5" +
                    "\u0410\u0411\u0412\u0413\u0490\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u0407\u0406\u042a\u042c\u042b\u0404\u042d\u042e\u042f\u040e" +
                    "\u0131\u011e\u015e\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0218\u021a\u0160\u010c\u040f\u040b\u040a\u0409\u0402\u017d\u0110\u0150\u0170\u010e\u011a\u0147\u0158\u0164\u016e\u00dd\u0139\u013d\u0154\u00d8\u00c5\u0130\u016c\u0408\u0120\u0112\u0100\u0162";

            FreetypeFontLoader.FreeTypeFontLoaderParameter playBoldParams = new FreeTypeFontLoaderParameter();
            playBoldParams.fontFileName = "fonts/Play-Bold.ttf";
            playBoldParams.fontParameters.color = Color.WHITE;
            playBoldParams.fontParameters.size = playBoldSize;
            playBoldParams.fontParameters.characters = alphabet;
            // The manager keys assets by file name, so each size uses its own .ttf file. A second
            // descriptor for the same file would return the font already loaded, at its first
            // size.
            playBoldSource = new AssetDescriptor<>(playBoldParams.fontFileName, BitmapFont.class, playBoldParams);
            assetManager.load(playBoldSource);

            FreeTypeFontLoaderParameter bebasCyrillic2Params = new FreeTypeFontLoaderParameter();
            bebasCyrillic2Params.fontFileName = "fonts/Bebas_Neue_Cyrillic.ttf";
            // No color is set for the Bebas fonts, so they keep the FreeType parameter default.
            bebasCyrillic2Params.fontParameters.size = bebasCyrillicSize;
            bebasCyrillic2Params.fontParameters.characters = alphabet;

            bebasCyrillicSource = new AssetDescriptor<>(bebasCyrillic2Params.fontFileName, BitmapFont.class, bebasCyrillic2Params);
            assetManager.load(bebasCyrillicSource);

            FreeTypeFontLoaderParameter bebasCyrillic1Params = new FreeTypeFontLoaderParameter();
            bebasCyrillic1Params.fontFileName = "fonts/Bebas_Neue_Cyrillic_1.ttf";
            bebasCyrillic1Params.fontParameters.size = bebasCyrillic1BigSize;
            // The largest size uses alphabet2, which drops lowercase a–z and many symbols, keeping
            // the generated glyph set for this size smaller.
            bebasCyrillic1Params.fontParameters.characters = alphabet2;

            bebasCyrillic1Source = new AssetDescriptor<>(bebasCyrillic1Params.fontFileName, BitmapFont.class, bebasCyrillic1Params);
            assetManager.load(bebasCyrillic1Source);

            FreeTypeFontLoaderParameter bebasCyrillic3Params = new FreeTypeFontLoaderParameter();
            bebasCyrillic3Params.fontFileName = "fonts/Bebas_Neue_Cyrillic_2.ttf";
            bebasCyrillic3Params.fontParameters.size = bebasCyrillic2Size;
            bebasCyrillic3Params.fontParameters.characters = alphabet;

            bebasCyrillic2Font = new AssetDescriptor<>(bebasCyrillic3Params.fontFileName, BitmapFont.class, bebasCyrillic3Params);
            assetManager.load(bebasCyrillic2Font);

            FreeTypeFontLoaderParameter iconsParams = new FreeTypeFontLoaderParameter();
            iconsParams.fontFileName = "fonts/icons.ttf";
            iconsParams.fontParameters.size = iconsSize;
            // The icon fonts get their own fixed character list rather than alphabet; the same
            // list is used for icons_2.ttf.
            iconsParams.fontParameters.characters = "\u0410\u0411\u0412\u0413\u0414\u0415\u0416\u0417\u0418\u0419\u041c\u041d\u041a\u041b\u041e\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042c\u042a\u042b\u0406\u042d\u042e\u0430\u0431\u0432\u0433\u0434\u0435\u0436\u0437\u0438\u0439\u043a\u043b~_.,!@^#$%?&()<>*0123456789;:+-=|[]{}abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

            iconsSource = new AssetDescriptor<>(iconsParams.fontFileName, BitmapFont.class, iconsParams);
            assetManager.load(iconsSource);

            FreeTypeFontLoaderParameter icons2Params = new FreeTypeFontLoaderParameter();
            icons2Params.fontFileName = "fonts/icons_2.ttf";
            icons2Params.fontParameters.size = icons2Size;
            icons2Params.fontParameters.characters = "\u0410\u0411\u0412\u0413\u0414\u0415\u0416\u0417\u0418\u0419\u041c\u041d\u041a\u041b\u041e\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042c\u042a\u042b\u0406\u042d\u042e\u0430\u0431\u0432\u0433\u0434\u0435\u0436\u0437\u0438\u0439\u043a\u043b~_.,!@^#$%?&()<>*0123456789;:+-=|[]{}abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

            icons2Source = new AssetDescriptor<>(icons2Params.fontFileName, BitmapFont.class, icons2Params);
            assetManager.load(icons2Source);

            FreeTypeFontLoaderParameter playRegularParams = new FreeTypeFontLoaderParameter();
            playRegularParams.fontFileName = "fonts/Play-Regular.ttf";
            playRegularParams.fontParameters.color = UiConstants.paleRose;
            playRegularParams.fontParameters.size = playRegularSize;
            playRegularParams.fontParameters.characters = alphabet;

            playRegularFont = new AssetDescriptor<>(playRegularParams.fontFileName, BitmapFont.class, playRegularParams);
            assetManager.load(playRegularFont);

            FreeTypeFontLoaderParameter italicParams = new FreeTypeFontLoaderParameter();
            italicParams.fontFileName = "fonts/Arimo_Italic.ttf";
            // Copies Color.WHITE from the Play Bold parameters.
            italicParams.fontParameters.color = playBoldParams.fontParameters.color;
            italicParams.fontParameters.size = italicSize;
            italicParams.fontParameters.characters = alphabet;

            italicSource = new AssetDescriptor<>(italicParams.fontFileName, BitmapFont.class, italicParams);
            assetManager.load(italicSource);

            FreeTypeFontLoaderParameter playRegular2Params = new FreeTypeFontLoaderParameter();
            playRegular2Params.fontFileName = "fonts/Play-Regular-2.ttf";
            // Copies UiConstants.paleRose, so both Play Regular sizes share one color.
            playRegular2Params.fontParameters.color = playRegularParams.fontParameters.color;
            playRegular2Params.fontParameters.size = playRegular2Size;
            playRegular2Params.fontParameters.characters = alphabet;

            playRegular2Source = new AssetDescriptor<>(playRegular2Params.fontFileName, BitmapFont.class, playRegular2Params);
            assetManager.load(playRegular2Source);
        }
    }

    /**
     * Needs every font queued by loadFonts to be loaded; get throws for an asset that is not yet
     * loaded. Must run before queueFontAssets, which reads these fields.
     */
    public void assignFonts() {
        fontAssets.smallFont = assetManager.get(fontAssets.bebasCyrillic2Font);
        fontAssets.hugeFont = assetManager.get(fontAssets.bebasCyrillic1Source);
        fontAssets.timeFont = assetManager.get(fontAssets.bebasCyrillicSource);
        fontAssets.iconsFont = assetManager.get(fontAssets.iconsSource);
        fontAssets.text3dFont = assetManager.get(fontAssets.playBoldSource);
        fontAssets.regularFont = assetManager.get(fontAssets.playRegularFont);
        fontAssets.italicFont = assetManager.get(fontAssets.italicSource);
        fontAssets.bigIconsFont = assetManager.get(fontAssets.icons2Source);
        fontAssets.regularFont2 = assetManager.get(fontAssets.playRegular2Source);
        // The same fonts under the names CitySightsScreen reads (docs/names.tsv).
        fontAssets.countryFont = fontAssets.smallFont;
        // Aliases share the objects, so disposing one name disposes the font behind the other.
        fontAssets.cityFont = fontAssets.text3dFont;
        fontAssets.titleFont = fontAssets.regularFont;
        fontAssets.infoFont = fontAssets.regularFont2;
        fontAssets.hintFont = fontAssets.italicFont;
        fontAssets.iconFont = fontAssets.iconsFont;
    }

    public TextureAtlas worldFlagsAtlas;
    public TextureAtlas tinyFlagsAtlas;

    /**
     * Both atlases must have finished loading, and the paths must match the strings queued in
     * queueAssets exactly, because get looks them up by that key. Linear min and mag filters are
     * set on every page texture of each atlas.
     */
    public void setLinearFilters() {
        worldFlagsAtlas = assetManager.get("images/flags_large/world.atlas", TextureAtlas.class);
        for (Texture texture : worldFlagsAtlas.getTextures())
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        tinyFlagsAtlas = assetManager.get("images/tiny-flags.atlas", TextureAtlas.class);
        for (Texture texture : tinyFlagsAtlas.getTextures())
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    }

    public void onReady() {

    }

    /**
     * Loaders are registered before the loads below, so textures, atlases and the skin resolve
     * through textureResolver and UiConstants.SCREEN_SPECS.
     */
    public void queueAssets() {
        // Set before any load is queued, so failures from this batch are reported through error.
        assetManager.setErrorListener(this);

        // fontTextureLoader is built but not registered with the manager; only textureLoader is
        // set for Texture.class below.
        textureLoader = new TextureLoader(textureResolver);
        fontTextureLoader = new TextureLoader(customResolver);

        assetManager.setLoader(Texture.class, textureLoader);

        assetManager.setLoader(TextureAtlas.class, new TextureAtlasLoader(textureResolver));
        assetManager.setLoader(Skin.class, new SkinLoader(textureResolver));

        // The bundle path has no extension; the I18NBundle loader resolves locale-specific files
        // from it using bundleLocale.
        assetManager.load("i18n/sbs/MyBundle", I18NBundle.class, bundleLocale);

        // Queues the nine fonts through the FreeType loaders registered inside loadFonts.
        fontAssets.loadFonts();

        assetManager.load("images/flags_large/world.atlas", TextureAtlas.class);
        assetManager.load("images/tiny-flags.atlas", TextureAtlas.class);

        // Each path is the key that SoundEffects later passes to get, so a renamed file must be
        // changed in both places.
        assetManager.load("sounds/right.wav", Sound.class);
        assetManager.load("sounds/click.wav", Sound.class);
        assetManager.load("sounds/fail.wav", Sound.class);
        assetManager.load("sounds/slide.wav", Sound.class);

        assetManager.load("sounds/counter.wav", Sound.class);

        assetManager.load("sounds/dice.wav", Sound.class);
        assetManager.load("sounds/completed.wav", Sound.class);
        assetManager.load("sounds/heartbeat.wav", Sound.class);
        assetManager.load("sounds/ding.wav", Sound.class);
        assetManager.load("sounds/ding-ding.wav", Sound.class);
        assetManager.load("sounds/beep.wav", Sound.class);
        assetManager.load("sounds/switch.wav", Sound.class);
        assetManager.load("sounds/cash.wav", Sound.class);
        // Loaded as Music, which streams, rather than Sound; WinSound reads it back as
        // Music.class.
        assetManager.load("sounds/win.wav", Music.class);

        // Scene files load as Model. collectTracks reads them back in these same list
        // orders.
        for (String file : UiConstants.sceneFilesA)
            assetManager.load(file, Model.class);

        for (String file : UiConstants.sceneFilesB)
            assetManager.load(file, Model.class);

        // Gives Texture the manager so managed textures can be reloaded through it after a
        // graphics context loss.
        Texture.setAssetManager(assetManager);
    }

    /**
     * Must run after loading finishes and assignFonts has run; otherwise these map values are null
     * rather than fonts. The skin JSON can refer to the fonts by these keys.
     */
    public void queueFontAssets() {
        ObjectMap<String, Object> skinResources = new ObjectMap<>();
        skinResources.put("small-font", fontAssets.smallFont);
        skinResources.put("huge-font", fontAssets.hugeFont);
        skinResources.put("time-font", fontAssets.timeFont);
        skinResources.put("icons-font", fontAssets.iconsFont);
        skinResources.put("big-icons-font", fontAssets.bigIconsFont);
        skinResources.put("text3d-font", fontAssets.text3dFont);

        // The resource map is passed to SkinLoader, which adds its entries to the skin before the
        // JSON is parsed.
        SkinLoader.SkinParameter skinParams = new SkinLoader.SkinParameter(skinResources);

        assetManager.load("skins/sbs/sbs-skin.json", Skin.class, skinParams);
    }

    public void loadDrawables() {
        // Requires loadSkin first. getDrawable throws when the name is absent from the skin, and
        // the cast throws when the entry is not a Drawable.
        answersButton = (Drawable) skin.getDrawable("answers-button");
        answersButtonDown = (Drawable) skin.getDrawable("answers-button-down");
        answersButtonGreen = (Drawable) skin.getDrawable("answers-button-green");
        answersButtonRed = (Drawable) skin.getDrawable("answers-button-red");
        clearDrawable = skin.getDrawable("clear");
    }
    /**
     * Requires loadSkin to have run, since skin is dereferenced. The removed names are the same
     * keys put into the resource map by queueFontAssets.
     */
    @Override
    public void dispose() {

        // the fonts belong to the asset manager, so they are taken out of the skin first
        skin.remove("time-font", BitmapFont.class);
        skin.remove("huge-font", BitmapFont.class);
        skin.remove("icons-font", BitmapFont.class);
        skin.remove("big-icons-font", BitmapFont.class);
        skin.remove("small-font", BitmapFont.class);
        skin.remove("text3d-font", BitmapFont.class);

        // musicPlayer is built in the constructor and is not managed by the asset manager, so it
        // is disposed separately.
        if (musicPlayer != null)
            musicPlayer.dispose();

        // Disposes every asset the manager still holds, including the fonts just removed from the
        // skin.
        assetManager.dispose();
    }

    /**
     * Unloads only the files of UiConstants.sceneFilesA. primaryTracks is left as is and still holds
     * the objects collected from them.
     */
    public void unloadSounds() {
        // Each unload drops one reference to that file; once it is gone, get for that file throws.
        for (String file : UiConstants.sceneFilesA)
            assetManager.unload(file);
    }

    /**
     * Inner class: playSound and stopSound read the enclosing loader's settings on every call, so
     * toggling soundEffectsEnabled applies at once.
     */
    public class SoundEffects {
        public final Sound rightSound,
                clickSound,
                failSound,
                slideSound,
                counterSound,
                diceSound,
                completedSound,
                heartbeatSound,
                dingSound,
                dingDingSound,
                beepSound,
                switchSound,
                cashSound;
        /** The same sounds under the names CitySightsScreen uses (docs/names.tsv). */
        public final Sound click, swoosh, diceRoll, transition, ambient;

        /**
         * Every queued sound must already be loaded, since each get throws otherwise. The five
         * alias fields reuse the same Sound objects.
         */
        public SoundEffects(AssetManager assetManager) {
            rightSound = assetManager.get("sounds/right.wav", Sound.class);
            clickSound = assetManager.get("sounds/click.wav", Sound.class);
            failSound = assetManager.get("sounds/fail.wav", Sound.class);
            slideSound = assetManager.get("sounds/slide.wav", Sound.class);
            counterSound = assetManager.get("sounds/counter.wav", Sound.class);
            diceSound = assetManager.get("sounds/dice.wav", Sound.class);
            completedSound = assetManager.get("sounds/completed.wav", Sound.class);
            heartbeatSound = assetManager.get("sounds/heartbeat.wav", Sound.class);
            dingSound = assetManager.get("sounds/ding.wav", Sound.class);
            dingDingSound = assetManager.get("sounds/ding-ding.wav", Sound.class);
            beepSound = assetManager.get("sounds/beep.wav", Sound.class);
            switchSound = assetManager.get("sounds/switch.wav", Sound.class);
            cashSound = assetManager.get("sounds/cash.wav", Sound.class);
            click = clickSound;
            swoosh = slideSound;
            diceRoll = diceSound;
            transition = switchSound;
            ambient = heartbeatSound;
        }

        /**
         * Sound.stop halts every playing instance of that sound. Nothing happens while effects are
         * disabled.
         */
        public void stopSound(Sound sound) {
            if (settings.soundEffectsEnabled) {
                sound.stop();
            }
        }

        /**
         * settings.volume is passed as the play volume, which libGDX expects in the range 0 to 1.
         */
        public void playSound(Sound sound) {
            if (settings.soundEffectsEnabled) {
                sound.play(settings.volume);
            }
        }
    }

    public SoundEffects soundEffects;

    /**
     * Wraps the streamed win track loaded as Music in queueAssets.
     */
    public class WinSound {
        public final Music winMusic;

        public WinSound(AssetManager assetManager) {
            winMusic = assetManager.get("sounds/win.wav", Music.class);
        }
    }

    public WinSound winSound;

    /**
     * queueAssets registers this as the error listener. A failed load is logged here with its
     * cause, and a later get for that asset throws.
     */
    @Override
    public void error(AssetDescriptor descriptor, Throwable throwable) {
        Gdx.app.error("AssetLoader", "Failed to load " + descriptor, throwable);
    }

    /**
     * Requires the bundle queued in queueAssets to have finished loading.
     */
    public void loadBundle() {
        bundle = assetManager.get("i18n/sbs/MyBundle", I18NBundle.class);
    }

    /**
     * Reads models in the same list order used when they were queued, so the index of a model in
     * primaryTracks or secondaryTracks matches its file's position in its list.
     */
    public void collectTracks() {
        for (String file : UiConstants.sceneFilesA) {
            primaryTracks.add(assetManager.get(file, Model.class));
        }

        for (String file : UiConstants.sceneFilesB) {
            secondaryTracks.add(assetManager.get(file, Model.class));
        }

        // A new Array copies the primary entries, so adding the secondary ones leaves
        // primaryTracks unchanged; the combined list holds A first, then B.
        Array<Model> allTracks = new Array<>(primaryTracks);
        allTracks.addAll(secondaryTracks);

        // Receives the key given to the constructor together with every collected model.
        RecognitionTags.INSTANCE.normalizeSuffixes(key, allTracks);
    }

    /**
     * Must run after sounds/win.wav has loaded, or the WinSound constructor throws from get.
     */
    public void createWinSound() {
        winSound = new WinSound(assetManager);
    }

    /**
     * Must run after the skin queued by queueFontAssets has loaded; loadDrawables and dispose
     * depend on this field.
     */
    public void loadSkin() {
        skin = assetManager.get("skins/sbs/sbs-skin.json", Skin.class);
    }

    /**
     * Must run after all sounds queued in queueAssets have loaded.
     */
    public void createSoundEffects() {
        soundEffects = new SoundEffects(assetManager);
    }
}
