/*
 * Loads the game's shared resources through one libGDX AssetManager and hands them out: fonts
 * generated from TrueType files at sizes taken from the screen width, a skin built around those
 * fonts, a flag atlas, sound effects, a looping win track, particle effects, 3D models and a
 * localisation bundle. The call order matters: construction loads the settings and fixes the
 * bundle locale, then queueAssets queues almost everything. Once the manager has finished loading,
 * the fetch, init and load methods copy finished assets into public fields. queueSkin needs
 * fetchFonts to have run first, and fetchAnswerButtons needs loadSkin. A second set of members
 * exposes the same objects and methods under other names. dispose takes the generated fonts out of
 * the skin before disposing the manager and all it holds.
 */
package unnamed;

import com.badlogic.gdx.assets.loaders.I18NBundleLoader;
import com.badlogic.gdx.assets.AssetErrorListener;
import com.badlogic.gdx.assets.loaders.resolvers.LocalFileHandleResolver;
import com.badlogic.gdx.assets.loaders.ParticleEffectLoader;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGeneratorLoader;
import com.badlogic.gdx.assets.loaders.TextureAtlasLoader;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.assets.loaders.resolvers.ResolutionFileResolver;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import java.util.Iterator;
import java.util.Locale;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.assets.loaders.SkinLoader;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.assets.loaders.TextureLoader;

public class GameAssets implements Disposable, AssetErrorListener {


    /**
     * Stays null until loadSkin runs, and dispose and fetchAnswerButtons read it without a check,
     * so both need loadSkin first.
     */
    public Skin skin;
    /**
     * Filled only by scaleEmitters, which is where these effects are resized and starEmitter3 is
     * recoloured, so tintStars must run after scaleEmitters.
     */
    public ParticleEffect starEmitter2, starEmitter3, starEmitter6;
    public ParticleEffect splashEmitter;
    /**
     * Built in the constructor by MeridiansModelFactory rather than by the asset manager, so
     * dispose frees it separately.
     */
    public Model backgroundMusic;
    public TextureAtlas flagsAtlas;
    /**
     * Null until loadBundle fetches the bundle queued in queueAssets.
     */
    public I18NBundle bundle;

    /**
     * Resolves files from internal storage into the folder that matches the screen resolution in
     * UiConstants.SCREEN_SPECS; queueAssets uses it for the atlas and skin loaders.
     */
    public ResolutionFileResolver fontResolver = new ResolutionFileResolver(new InternalFileHandleResolver(), UiConstants.SCREEN_SPECS);
    /**
     * Used only by the Texture loader; it also picks a resolution folder, but on top of
     * AssetKeyResolver.
     */
    public ResolutionFileResolver textureResolver = new ResolutionFileResolver(new AssetKeyResolver(), UiConstants.SCREEN_SPECS);
    /**
     * Owns every asset queued here, and disposing it frees all of them together.
     */
    public AssetManager assetManager = new AssetManager();
    /**
     * Created as a field initializer, which runs before the constructor body, so Gdx.graphics must
     * already be available when GameAssets is constructed.
     */
    public FontAssets fonts = new FontAssets();

    public Settings settings;

    /**
     * registerAssets appends models for UiConstants.sceneFilesA here and those for sceneFilesB to
     * extraAssets, with no check for duplicates.
     */
    public Array<Model> mainAssets = new Array<>();
    public Array<Model> extraAssets = new Array<>();
    public String name;
    public SoundEffects soundEffects;
    public WinSound winSound;
    // Drawable cache
    public Drawable answersButton, answersButtonDown, answersButtonGreen, answersButtonRed;
    /**
     * Built once in the constructor from settings.language, so a language change only reaches a
     * bundle loaded through a newly constructed GameAssets.
     */
    public I18NBundleLoader.I18NBundleParameter localeBundle;

    /**
     * settings.load() must run before localeBundle is built, because the locale is read from
     * settings.language.
     */
    public GameAssets(String name) {
        this.name = name;
        settings = Settings.instance;
        settings.load();

        localeBundle = new I18NBundleLoader.I18NBundleParameter(new Locale(settings.language));
        backgroundMusic = MeridiansModelFactory.build(false);
        // Makes all three fields point at the same Model, so disposing backgroundMusic in dispose
        // also frees what globeModel and mainMusic refer to.
        globeModel = mainMusic = backgroundMusic;
    }

    // The same members under the names the ext loaders (LoadingScreen, WorldScreen) use
    // (docs/names.tsv): each alias field is set where its field is, each method calls its own.
    /** mainAssets as the ext loaders use it: they clear it and refill it with CountryGroups (Models) before reading. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final Array<CountryGroup> primaryTracks = (Array) mainAssets;
    public final Array<Model> secondaryTracks = extraAssets;
    public final ResolutionFileResolver fileResolver = fontResolver;
    public final FontAssets dataStore = fonts, fontAssets = fonts;
    public Model globeModel, mainMusic;
    /**
     * configureFlagTextures sets this to the same atlas as flagsAtlas.
     */
    public TextureAtlas tinyFlagsAtlas;
    public void onShow() { onHidden(); }
    public void configureAtlasFilters() { configureFlagTextures(); }
    public void registerTracks() { registerAssets(); }
    public void assignFonts() { fetchFonts(); }
    public void queueSkinFonts() { queueSkin(); }
    public void fetchButtonDrawables() { fetchAnswerButtons(); }
    public void createSoundEffects() { initSoundEffects(); }
    public void createWinSound() { initWinSound(); }
    public void scaleParticles(float scale) { scaleEmitters(scale); }
    public void unloadMusic() { unloadTextures(); }

    /**
     * An inner class, so load uses the outer assetManager directly. The sizes are whole pixels
     * computed once from the screen width at construction and are not updated on resize.
     */
    public class FontAssets {
        public int baseSize;
        public int titleSize;
        public int captionSize;
        public int smallSize;
        public int mediumSize;
        public int regularSize;
        public int iconSize;
        public int largeIconSize;
        /** GameScreen14's names: iconFontSize = iconSize, glyphFont = iconsFont (set with them). */
        public int iconFontSize;
        public BitmapFont glyphFont;
        public BitmapFont bebas1Font, bebas2Font, bebasCyrillicFont, iconsFont, playBoldFont, playRegularFont, icons2Font;
        public AssetDescriptor<BitmapFont> bebas1, bebas2, playBold, icons, playRegular, bebasCyrillic, icons2;

        /**
         * For a screen 1080 pixels wide, the truncating casts give: small 54, medium 142 (from
         * 142.56), icon 64 (from 64.8), large icon 108, caption 30 (from 30.24), regular 60 (from
         * 60.48) and title 75 (from 75.6).
         */
        public FontAssets() {
            baseSize = Gdx.graphics.getWidth();
            smallSize = (int) (baseSize * .05f);
            mediumSize = (int) (baseSize * .132f);
            iconSize = (int) (baseSize * .06f);
            iconFontSize = iconSize;
            largeIconSize = (int) (baseSize * .1f);
            captionSize = (int) (baseSize * .028f);
            regularSize = (int) (baseSize * .056f);
            titleSize = (int) (baseSize * .07f);
        }

        /**
         * Registers the FreeType loaders and queues seven fonts, storing each AssetDescriptor in a
         * field so that fetchFonts can look up the finished font later. Each descriptor carries
         * its own size, glyph set and, for some fonts, colour.
         */
        public void load() {
            // This local shadows the outer fileResolver alias, so fonts are read straight from
            // internal files rather than from a resolution-specific folder.
            InternalFileHandleResolver fileResolver = new InternalFileHandleResolver();
            // FreetypeFontLoader loads a FreeTypeFontGenerator as a dependency, so the generator
            // loader has to be registered as well.
            assetManager.setLoader(FreeTypeFontGenerator.class, new FreeTypeFontGeneratorLoader(fileResolver));
            // Registered only for the ".ttf" suffix, so BitmapFont files with other extensions
            // keep the default loader.
            assetManager.setLoader(BitmapFont.class, ".ttf", new FreetypeFontLoader(fileResolver));

            FreetypeFontLoader.FreeTypeFontLoaderParameter playBold = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            playBold.fontFileName = "fonts/Play-Bold.ttf";
            // The colour is rendered into the generated glyph pixels, so any later tint on the
            // font multiplies with it.
            playBold.fontParameters.color = UiConstants.cyanTint;
            playBold.fontParameters.size = captionSize;
            // Only the listed characters are rasterised into this font, and text containing others
            // has no glyph to draw; a longer list also means larger glyph pages.
            playBold.fontParameters.characters = " ,\u00a0ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890\"\u201d\u201c\u201e\u2019\u00aa\u2116!`\u00bf\u2026?'.;:()[]{}<>|/@\\^$\u20ac\u00a1\u00a2\u00a3\u00a4\u00a5\u00a6\u00a7\u00b2\u00b3\u00b5\u00b7-\u2013\u2014%+=#_&~*\u00a9\u00ab\u00ae\u00b0\u00b1\u00b4\u00ba\u00bb\u00d7\u00d8\u00f7\u00f8\u2022\u2605\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430\u0431\u0432\u0433\u0491\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u0457\u0456\u044a\u044c\u0454\u044b\u044d\u044e\u044f\u0410\u0411\u0412\u0413\u0490\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u0407\u0406\u042a\u042c\u042b\u0404\u042d\u042e\u042f\u040e\u045e\u0131\u011e\u011f\u015e\u015f\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u0458\u0120\u0121\u0113\u0112\u0100\u0101\u0162\u0163";
            // The local parameter named playBold hides the field, so "this." is what stores the
            // descriptor in the field.
            assetManager.load(this.playBold = new AssetDescriptor<>("fonts/Play-Bold.ttf", BitmapFont.class, playBold));

            FreetypeFontLoader.FreeTypeFontLoaderParameter bebas = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            bebas.fontFileName = "fonts/Bebas_Neue_Cyrillic.ttf";
            bebas.fontParameters.size = titleSize;
            bebas.fontParameters.characters = " ,\u00a0ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890\"\u201d\u201c\u201e\u2019\u00aa\u2116!`\u00bf\u2026?'.;:()[]{}<>|/@\\^$\u20ac\u00a1\u00a2\u00a3\u00a4\u00a5\u00a6\u00a7\u00b2\u00b3\u00b5\u00b7-\u2013\u2014%+=#_&~*\u00a9\u00ab\u00ae\u00b0\u00b1\u00b4\u00ba\u00bb\u00d7\u00d8\u00f7\u00f8\u2022\u2605\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430\u0431\u0432\u0433\u0491\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u0457\u0456\u044a\u044c\u0454\u044b\u044d\u044e\u044f\u0410\u0411\u0412\u0413\u0490\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u0407\u0406\u042a\u042c\u042b\u0404\u042d\u042e\u042f\u040e\u045e\u0131\u011e\u011f\u015e\u015f\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u0458\u0120\u0121\u0113\u0112\u0100\u0101\u0162\u0163";
            // No local variable shares this field's name, so no "this." is needed here.
            assetManager.load(bebasCyrillic = new AssetDescriptor<>("fonts/Bebas_Neue_Cyrillic.ttf", BitmapFont.class, bebas));

            FreetypeFontLoader.FreeTypeFontLoaderParameter bebas1 = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            bebas1.fontFileName = "fonts/Bebas_Neue_Cyrillic_1.ttf";
            bebas1.fontParameters.size = mediumSize;
            // A shorter glyph list than the Bebas font queued above, so text for this size is
            // limited to the characters listed.
            bebas1.fontParameters.characters = " ,\u00a0ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890%\u2019!`\u00bf\u2026?'.\u00a1\u00b7-\u2013\u2014\u00b4\u00c4\u00d6\u1e9e\u00dc\u00c2\u00c0\u00c7\u00c9\u00ca\u00c8\u00cb\u00ce\u00cf\u00d4\u00db\u00d9\u0178\u00c6\u0152\u00d1\u00c1\u00cd\u00d3\u00da\u00d2\u00cc\u00c3\u00d5\u0410\u0411\u0412\u0413\u0490\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u0407\u0406\u042a\u042c\u042b\u0404\u042d\u042e\u042f\u040e\u0131\u011e\u015e\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0218\u021a\u0160\u010c\u040f\u040b\u040a\u0409\u0402\u017d\u0110\u0150\u0170\u010e\u011a\u0147\u0158\u0164\u016e\u00dd\u0139\u013d\u0154\u00d8\u00c5\u0130\u016c\u0408\u0120\u0112\u0100\u0162";
            assetManager.load(this.bebas1 = new AssetDescriptor<>("fonts/Bebas_Neue_Cyrillic_1.ttf", BitmapFont.class, bebas1));

            FreetypeFontLoader.FreeTypeFontLoaderParameter bebas2 = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            bebas2.fontFileName = "fonts/Bebas_Neue_Cyrillic_2.ttf";
            bebas2.fontParameters.size = smallSize;
            bebas2.fontParameters.characters = " ,\u00a0ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890\"\u201d\u201c\u201e\u2019\u00aa\u2116!`\u00bf\u2026?'.;:()[]{}<>|/@\\^$\u20ac\u00a1\u00a2\u00a3\u00a4\u00a5\u00a6\u00a7\u00b2\u00b3\u00b5\u00b7-\u2013\u2014%+=#_&~*\u00a9\u00ab\u00ae\u00b0\u00b1\u00b4\u00ba\u00bb\u00d7\u00d8\u00f7\u00f8\u2022\u2605\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430\u0431\u0432\u0433\u0491\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u0457\u0456\u044a\u044c\u0454\u044b\u044d\u044e\u044f\u0410\u0411\u0412\u0413\u0490\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u0407\u0406\u042a\u042c\u042b\u0404\u042d\u042e\u042f\u040e\u045e\u0131\u011e\u011f\u015e\u015f\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u0458\u0120\u0121\u0113\u0112\u0100\u0101\u0162\u0163";
            assetManager.load(this.bebas2 = new AssetDescriptor<>("fonts/Bebas_Neue_Cyrillic_2.ttf", BitmapFont.class, bebas2));

            FreetypeFontLoader.FreeTypeFontLoaderParameter icons = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            icons.fontFileName = "fonts/icons.ttf";
            icons.fontParameters.size = iconSize;
            icons.fontParameters.characters = "\u0410\u0411\u0412\u0413\u0414\u0415\u0416\u0417\u0418\u0419\u041c\u041d\u041a\u041b\u041e\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042c\u042a\u042b\u0406\u042d\u042e\u0430\u0431\u0432\u0433\u0434\u0435\u0436\u0437\u0438\u0439\u043a\u043b~_.,!@^#$%?&()<>*0123456789;:+-=|[]{}abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
            assetManager.load(this.icons = new AssetDescriptor<>("fonts/icons.ttf", BitmapFont.class, icons));

            FreetypeFontLoader.FreeTypeFontLoaderParameter icons2 = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            icons2.fontFileName = "fonts/icons_2.ttf";
            icons2.fontParameters.size = largeIconSize;
            icons2.fontParameters.characters = "\u0410\u0411\u0412\u0413\u0414\u0415\u0416\u0417\u0418\u0419\u041c\u041d\u041a\u041b\u041e\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042c\u042a\u042b\u0406\u042d\u042e\u0430\u0431\u0432\u0433\u0434\u0435\u0436\u0437\u0438\u0439\u043a\u043b~_.,!@^#$%?&()<>*0123456789;:+-=|[]{}abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
            assetManager.load(this.icons2 = new AssetDescriptor<>("fonts/icons_2.ttf", BitmapFont.class, icons2));

            FreetypeFontLoader.FreeTypeFontLoaderParameter play = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            play.fontFileName = "fonts/Play-Regular.ttf";
            play.fontParameters.color = UiConstants.paleRose;
            play.fontParameters.size = regularSize;
            play.fontParameters.characters = " ,\u00a0ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890\"\u201d\u201c\u201e\u2019\u00aa\u2116!`\u00bf\u2026?'.;:()[]{}<>|/@\\^$\u20ac\u00a1\u00a2\u00a3\u00a4\u00a5\u00a6\u00a7\u00b2\u00b3\u00b5\u00b7-\u2013\u2014%+=#_&~*\u00a9\u00ab\u00ae\u00b0\u00b1\u00b4\u00ba\u00bb\u00d7\u00d8\u00f7\u00f8\u2022\u2605\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430\u0431\u0432\u0433\u0491\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u0457\u0456\u044a\u044c\u0454\u044b\u044d\u044e\u044f\u0410\u0411\u0412\u0413\u0490\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u0407\u0406\u042a\u042c\u042b\u0404\u042d\u042e\u042f\u040e\u045e\u0131\u011e\u011f\u015e\u015f\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u0458\u0120\u0121\u0113\u0112\u0100\u0101\u0162\u0163";
            assetManager.load(this.playRegular = new AssetDescriptor<>("fonts/Play-Regular.ttf", BitmapFont.class, play));
        }
    }

    /**
     * Requires queueAssets and a finished load, because the SoundEffects constructor fetches every
     * sound from the manager.
     */
    public void initSoundEffects() {
        soundEffects = new SoundEffects(assetManager);
    }

    /**
     * Requires MISC_ATLAS to be loaded, since get throws otherwise. Linear min and mag filters are
     * set on every page texture of the atlas so that flags look smooth when scaled.
     */
    public void configureFlagTextures() {
        TextureAtlas atlas = assetManager.get(GameAtlasses.MISC_ATLAS, TextureAtlas.class);
        flagsAtlas = atlas;
        tinyFlagsAtlas = atlas;
        Texture texture;
        // The filter is applied in the loop's update clause, after the body has assigned the
        // texture, so every page gets it exactly once.
        for (Iterator iterator = atlas.getTextures().iterator(); iterator.hasNext(); ((Texture) (texture))
                .setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)) {
            texture = (Texture) iterator.next();
        }
    }

    /**
     * Has no body, so onShow, which only forwards here, does nothing either.
     */
    public void onHidden() {
    }

    // reasonable typed shortcuts for sound playback
    public class SoundEffects {
        public final Sound rightSound, clickSound, failSound, slideSound, counterSound, diceSound, completedSound, heartbeatSound, dingSound, beepSound, dingDingSound, fireworksSound;
        /**
         * Id of the last instance started by playSound; it keeps its old value when sound effects
         * are off.
         */
        public long playingId;
        /** GameScreen14's names: countSound = counterSound, starSound / bonusSound = dingSound, highscoreSound = dingDingSound. */
        public final Sound countSound, starSound, bonusSound, highscoreSound;

        /**
         * Each get throws if its file was not queued and fully loaded, so this must follow a
         * completed load of queueAssets.
         */
        public SoundEffects(AssetManager m) {
            rightSound = m.get(GameAudio.RIGHT, Sound.class);
            clickSound = m.get(GameAudio.CLICK, Sound.class);
            failSound = m.get(GameAudio.FAIL, Sound.class);
            slideSound = m.get(GameAudio.SLIDE, Sound.class);
            counterSound = m.get(GameAudio.COUNTER, Sound.class);
            diceSound = m.get(GameAudio.DICE, Sound.class);
            completedSound = m.get(GameAudio.COMPLETED, Sound.class);
            heartbeatSound = m.get(GameAudio.HEARTBEAT, Sound.class);
            dingSound = m.get(GameAudio.DING, Sound.class);
            dingDingSound = m.get(GameAudio.DING_DING, Sound.class);
            beepSound = m.get(GameAudio.BEEP, Sound.class);
            fireworksSound = m.get(GameAudio.FIREWORKS, Sound.class);
            countSound = counterSound;
            starSound = dingSound;
            bonusSound = dingSound;
            highscoreSound = dingDingSound;
        }

        public void playSound(Sound sound) {
            if (settings.soundEffectsEnabled)
                playingId = sound.play(settings.volume);
        }


        /**
         * The loop's instance id is not kept, so stopSound, which stops every instance of the
         * sound, is the way to end it.
         */
        public void loopSound(Sound sound) {
            if (settings.soundEffectsEnabled)
                sound.loop(settings.volume);
        }

        /**
         * Not gated by the settings, so a sound started before effects were switched off can still
         * be stopped.
         */
        public void stopSound(Sound sound) {
            sound.stop();
        }
    }

    /**
     * The error listener is set first so that failures in any queued asset are reported. The
     * loaders are replaced before anything is queued, so textures, atlases and the skin resolve
     * through the resolution-aware resolvers.
     */
    public void queueAssets() {
        assetManager.setErrorListener(this);

        assetManager.setLoader(Texture.class, new TextureLoader(textureResolver));
        assetManager.setLoader(TextureAtlas.class, new TextureAtlasLoader(fontResolver));
        assetManager.setLoader(Skin.class, new SkinLoader(fontResolver));
        // The bundle parameter carries the locale chosen in the constructor, and the bundle loader
        // picks the matching localised properties file for that locale.
        assetManager.load(GameAssets.GAME_BUNDLE, I18NBundle.class, localeBundle);

        // Also registers the FreeType loaders, so fonts must be queued through this call rather
        // than with a plain load.
        fonts.load();
        assetManager.load(GameAtlasses.MISC_ATLAS, TextureAtlas.class);

        assetManager.load(GameAudio.RIGHT, Sound.class);
        assetManager.load(GameAudio.CLICK, Sound.class);
        assetManager.load(GameAudio.FAIL, Sound.class);
        assetManager.load(GameAudio.SLIDE, Sound.class);
        assetManager.load(GameAudio.COUNTER, Sound.class);
        assetManager.load(GameAudio.DICE, Sound.class);
        assetManager.load(GameAudio.COMPLETED, Sound.class);
        assetManager.load(GameAudio.HEARTBEAT, Sound.class);
        assetManager.load(GameAudio.DING, Sound.class);
        assetManager.load(GameAudio.DING_DING, Sound.class);
        assetManager.load(GameAudio.BEEP, Sound.class);
        assetManager.load(GameAudio.FIREWORKS, Sound.class);
        // Queued as Music rather than Sound, so WinSound streams it instead of decoding it fully
        // into memory.
        assetManager.load(GameAudio.WIN_SOUND, Music.class);

        // Both model lists are queued in the same way, and registerAssets keeps them apart
        // afterwards in mainAssets and extraAssets.
        for (String fileName : UiConstants.sceneFilesA) {
            assetManager.load(fileName, Model.class);
        }

        for (String fileName : UiConstants.sceneFilesB) {
            assetManager.load(fileName, Model.class);
        }

        // Hands the manager to Texture so managed textures can be reloaded through it when the
        // graphics context is lost.
        Texture.setAssetManager(assetManager);

        ParticleEffectLoader.ParticleEffectParameter particleEffectParameter = new ParticleEffectLoader.ParticleEffectParameter();
        // Emitter images are taken from the skin atlas, which the particle loader pulls in as a
        // dependency, and all four effects share this one parameter.
        particleEffectParameter.atlasFile = GameAtlasses.SKIN_ATLAS;
        assetManager.load(GameAssets.fussyStars, ParticleEffect.class, particleEffectParameter);
        assetManager.load(GameAssets.blingStars, ParticleEffect.class, particleEffectParameter);
        assetManager.load(GameAssets.bigBling, ParticleEffect.class, particleEffectParameter);
        assetManager.load(GameAssets.splash, ParticleEffect.class, particleEffectParameter);
    }

    /**
     * Reads the fonts.*Font fields at call time, so fetchFonts must run first, or the skin gets
     * null fonts under these names. The skin JSON refers to the fonts by these keys, and with no
     * atlas path given the SkinLoader uses the atlas of the same base name, which is SKIN_ATLAS.
     */
    public void queueSkin() {
        ObjectMap<String, Object> resources = new ObjectMap<>();
        resources.put("small-font", fonts.playBoldFont);
        resources.put("huge-font", fonts.bebas1Font);
        resources.put("time-font", fonts.bebasCyrillicFont);
        resources.put("text3d-font", fonts.bebas2Font);
        resources.put("icons-font", fonts.iconsFont);
        resources.put("big-icons-font", fonts.icons2Font);
        SkinLoader.SkinParameter p = new SkinLoader.SkinParameter(resources);
        assetManager.load(GameAtlasses.SKIN, Skin.class, p);
    }

    /**
     * Requires scaleEmitters to have run and starEmitter2 to have at least two emitters. Writing
     * into the array from getColors() changes the first stop of each emitter's tint in place. The
     * second emitter is lightened by 0.3 per channel and clamped, so an input of 0.8 red and 0.2
     * green gives 1.0 and 0.5.
     */
    public void tintStars(Color color) {
        ParticleEmitter emitterTop = starEmitter2.getEmitters().get(0);
        ParticleEmitter emitterBottom = starEmitter2.getEmitters().get(1);

        float[] startColorTop = emitterTop.getTint().getColors();
        startColorTop[0] = color.r;
        startColorTop[1] = color.g;
        startColorTop[2] = color.b;

        float[] startColorBottom = emitterBottom.getTint().getColors();
        startColorBottom[0] = MathUtils.clamp(color.r + .3f, 0f, 1f);
        startColorBottom[1] = MathUtils.clamp(color.g + .3f, 0f, 1f);
        startColorBottom[2] = MathUtils.clamp(color.b + .3f, 0f, 1f);
    }

    /** tintStars under GameScreen14's name. */
    public void tintStarEmitter(Color color) {
        tintStars(color);
    }

    /**
     * Requires scaleEmitters to have set splashEmitter; only the first colour stop of the first
     * emitter is replaced.
     */
    public void tintSplash(Color color) {
        ParticleEmitter emitter = splashEmitter.getEmitters().get(0);
        float[] startColor = emitter.getTint().getColors();
        startColor[0] = color.r;
        startColor[1] = color.g;
        startColor[2] = color.b;
    }


    /**
     * Precondition: loadSkin has run. Each drawable must exist in the skin and be a
     * Drawable, or the cast fails.
     */
    public void fetchAnswerButtons() {
        answersButton = (Drawable) skin.getDrawable("answers-button");
        answersButtonDown = (Drawable) skin.getDrawable("answers-button-down");
        answersButtonGreen = (Drawable) skin.getDrawable("answers-button-green");
        answersButtonRed = (Drawable) skin.getDrawable("answers-button-red");
    }


    @Override
    public void dispose() {
        // A Skin disposes the disposable resources it holds, and these fonts belong to the asset
        // manager, so they are removed first so that only the manager frees them. The skin field
        // must be set, or these calls throw.
        skin.remove("time-font", BitmapFont.class);
        skin.remove("huge-font", BitmapFont.class);
        skin.remove("icons-font", BitmapFont.class);
        skin.remove("big-icons-font", BitmapFont.class);
        skin.remove("small-font", BitmapFont.class);
        skin.remove("text3d-font", BitmapFont.class);
        skin.remove("capitals-font", BitmapFont.class);
        if (backgroundMusic != null) {
            backgroundMusic.dispose();
        }
        // Frees every asset the manager loaded, including the skin, atlases, sounds, models and
        // fonts.
        assetManager.dispose();
    }

    /**
     * Unloads only the sceneFilesA models and leaves the sceneFilesB models loaded.
     */
    public void unloadTextures() {
        String[] stringC = UiConstants.sceneFilesA;
        for (String s : stringC) {
            assetManager.unload(s);
        }
    }

    /**
     * Every descriptor was set by FontAssets.load, and each get throws if that font has not
     * finished loading.
     */
    public void fetchFonts() {
        fonts.playBoldFont = assetManager.get(fonts.bebas2);
        fonts.bebas1Font = assetManager.get(fonts.bebas1);
        fonts.bebasCyrillicFont = assetManager.get(fonts.bebasCyrillic);
        fonts.iconsFont = assetManager.get(fonts.icons);
        // glyphFont is kept identical to iconsFont.
        fonts.glyphFont = fonts.iconsFont;
        fonts.bebas2Font = assetManager.get(fonts.playBold);
        fonts.playRegularFont = assetManager.get(fonts.playRegular);
        fonts.icons2Font = assetManager.get(fonts.icons2);
    }

    /**
     * With a listener set, the manager reports a failed asset here and keeps going instead of
     * throwing, so the error first shows when something later asks for that asset.
     */
    @Override
    public void error(AssetDescriptor descriptor, Throwable throwable) {
        Gdx.app.error("GameAssets", "Couldn't load asset: " + descriptor, throwable);
    }

    /**
     * Throws if the bundle queued in queueAssets is not loaded yet.
     */
    public void loadBundle() {
        bundle = assetManager.get(GAME_BUNDLE, I18NBundle.class);
    }


    /**
     * Paths of the particle effects queued in queueAssets and fetched in scaleEmitters: fussyStars
     * becomes starEmitter2, blingStars starEmitter3, bigBling starEmitter6, and splash becomes
     * splashEmitter.
     */
    public static final String fussyStars = "particles/star_emitter_2.pe";
    public static final String blingStars = "particles/star_emitter_3.pe";
    public static final String bigBling = "particles/star_emitter_6.pe";
    public static final String splash = "particles/splash.pe";

    /**
     * Base path of the localisation bundle, without a locale suffix or extension; the loader adds
     * the suffix for the chosen locale.
     */
    public static final String GAME_BUNDLE = "i18n/sbs/MyBundle";

    /**
     * Appends on every call, so calling it twice puts every model in the lists twice. For example,
     * 3 files in sceneFilesA and 2 in sceneFilesB give allAssets 5 models, the A models first.
     * allAssets is a separate Array, so normalizeSuffixes receives both groups together without
     * mainAssets or extraAssets gaining members.
     */
    public void registerAssets() {
        String[] stringB = UiConstants.sceneFilesA;
        for (String fileName : stringB) {
            mainAssets.add(assetManager.get(fileName, Model.class));
        }

        String[] stringC = UiConstants.sceneFilesB;
        for (String fileName : stringC) {
            extraAssets.add(assetManager.get(fileName, Model.class));
        }

        Array<Model> allAssets = new Array<>(mainAssets);
        allAssets.addAll(extraAssets);

        RecognitionTags.INSTANCE.normalizeSuffixes(name, allAssets);
    }

    /**
     * Requires WIN_SOUND to have finished loading, like SoundEffects does for its sounds.
     */
    public void initWinSound() {
        winSound = new WinSound(assetManager);
    }

    public class WinSound {
        public final Music winSound;

        public WinSound(AssetManager m) {
            winSound = m.get(GameAudio.WIN_SOUND, Music.class);
        }

        /**
         * Does nothing while sound effects are disabled, and looping is switched on right after
         * play starts, so the track repeats until stop is called.
         */
        public void play() {
            if (settings.soundEffectsEnabled) {
                winSound.play();
                winSound.setLooping(true);
            }
        }

        /**
         * Not gated by the settings, so a playing track can always be stopped.
         */
        public void stop() {
            winSound.stop();
        }
    }

    /**
     * Fetches the four effects and multiplies the low and high ranges of each emitter's X scale
     * and velocity by scale. The multiplication works on the loaded instances, so a second call
     * compounds it: with 0.5 twice, a low max of 40 becomes 10. It also recolours starEmitter3,
     * which therefore needs at least three emitters, or get throws.
     */
    public void scaleEmitters(float scale) {
        starEmitter2 = assetManager.get(GameAssets.fussyStars, ParticleEffect.class);
        starEmitter3 = assetManager.get(GameAssets.blingStars, ParticleEffect.class);
        starEmitter6 = assetManager.get(GameAssets.bigBling, ParticleEffect.class);
        splashEmitter = assetManager.get(GameAssets.splash, ParticleEffect.class);

        for (ParticleEmitter e : splashEmitter.getEmitters()) {
            e.getXScale().setLowMax(e.getXScale().getLowMax() * scale * 1f);
            e.getXScale().setLowMin(e.getXScale().getLowMin() * scale * 1f);
            e.getXScale().setHighMax(e.getXScale().getHighMax() * scale * 1f);
            e.getXScale().setHighMin(e.getXScale().getHighMin() * scale * 1f);

            e.getVelocity().setLowMax(e.getVelocity().getLowMax() * scale * 1f);
            e.getVelocity().setLowMin(e.getVelocity().getLowMin() * scale * 1f);
            e.getVelocity().setHighMax(e.getVelocity().getHighMax() * scale * 1f);
            e.getVelocity().setHighMin(e.getVelocity().getHighMin() * scale * 1f);
        }

        for (ParticleEmitter e : starEmitter2.getEmitters()) {
            e.getXScale().setLowMax(e.getXScale().getLowMax() * scale);
            e.getXScale().setLowMin(e.getXScale().getLowMin() * scale);
            e.getXScale().setHighMax(e.getXScale().getHighMax() * scale);
            e.getXScale().setHighMin(e.getXScale().getHighMin() * scale);

            e.getVelocity().setLowMax(e.getVelocity().getLowMax() * scale);
            e.getVelocity().setLowMin(e.getVelocity().getLowMin() * scale);
            e.getVelocity().setHighMax(e.getVelocity().getHighMax() * scale);
            e.getVelocity().setHighMin(e.getVelocity().getHighMin() * scale);
        }

        for (ParticleEmitter e : starEmitter3.getEmitters()) {
            e.getXScale().setLowMax(e.getXScale().getLowMax() * scale);
            e.getXScale().setLowMin(e.getXScale().getLowMin() * scale);
            e.getXScale().setHighMax(e.getXScale().getHighMax() * scale);
            e.getXScale().setHighMin(e.getXScale().getHighMin() * scale);

            e.getVelocity().setLowMax(e.getVelocity().getLowMax() * scale);
            e.getVelocity().setLowMin(e.getVelocity().getLowMin() * scale);
            e.getVelocity().setHighMax(e.getVelocity().getHighMax() * scale);
            e.getVelocity().setHighMin(e.getVelocity().getHighMin() * scale);
        }

        // The first starEmitter3 emitter takes the gold colour, the second takes gold lightened by
        // 0.5 per channel and clamped (0.7 becomes 1.0, 0.4 becomes 0.9), and the third takes tan.
        float[] startColorTop = starEmitter3.getEmitters().get(0).getTint().getColors();
        Color color = UiConstants.gold;
        startColorTop[0] = color.r;
        startColorTop[1] = color.g;
        startColorTop[2] = color.b;

        float[] startColorBottom = starEmitter3.getEmitters().get(1).getTint().getColors();
        startColorBottom[0] = MathUtils.clamp(color.r + .5f, 0f, 1f);
        startColorBottom[1] = MathUtils.clamp(color.g + .5f, 0f, 1f);
        startColorBottom[2] = MathUtils.clamp(color.b + .5f, 0f, 1f);

        float[] startColorMiddle = starEmitter3.getEmitters().get(2).getTint().getColors();
        Color tan = UiConstants.tan;
        startColorMiddle[0] = tan.r;
        startColorMiddle[1] = tan.g;
        startColorMiddle[2] = tan.b;

        for (ParticleEmitter e : starEmitter6.getEmitters()) {
            e.getXScale().setLowMax(e.getXScale().getLowMax() * scale);
            e.getXScale().setLowMin(e.getXScale().getLowMin() * scale);
            e.getXScale().setHighMax(e.getXScale().getHighMax() * scale);
            e.getXScale().setHighMin(e.getXScale().getHighMin() * scale);

            e.getVelocity().setLowMax(e.getVelocity().getLowMax() * scale);
            e.getVelocity().setLowMin(e.getVelocity().getLowMin() * scale);
            e.getVelocity().setHighMax(e.getVelocity().getHighMax() * scale);
            e.getVelocity().setHighMin(e.getVelocity().getHighMin() * scale);
        }
    }

    /**
     * Requires queueSkin and a finished load; fetchAnswerButtons and dispose depend on this field.
     */
    public void loadSkin() {
        skin = assetManager.get(GameAtlasses.SKIN, Skin.class);
    }


    /**
     * Asset paths for the skin and atlases. SKIN_ATLAS is also the atlas that SkinLoader infers
     * for SKIN from the shared base name.
     */
    public static class GameAtlasses {

        public static final String SKIN_ATLAS = "skins/sbs/sbs-skin.atlas";
        public static final String SKIN = "skins/sbs/sbs-skin.json";
        public static final String MISC_ATLAS = "images/tiny-flags.atlas";
    }

    /**
     * Sound paths queued in queueAssets. All are loaded as Sound except WIN_SOUND, which is loaded
     * as Music.
     */
    public static class GameAudio {
        public static final String BEEP = "sounds/beep.wav";
        public static final String FIREWORKS = "sounds/fireworks.wav";
        public static final String RIGHT = "sounds/right.wav";
        public static final String CLICK = "sounds/click.wav";
        public static final String FAIL = "sounds/fail.wav";
        public static final String SLIDE = "sounds/slide.wav";
        public static final String DICE = "sounds/dice.wav";
        public static final String COUNTER = "sounds/counter.wav";
        public static final String HEARTBEAT = "sounds/heartbeat.wav";
        public static final String DING = "sounds/ding.wav";
        public static final String DING_DING = "sounds/ding-ding.wav";

        public static final String WIN_SOUND = "sounds/win.wav";
        public static final String COMPLETED = "sounds/completed.wav";
    }

}
