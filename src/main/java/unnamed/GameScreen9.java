/*
 * Loads and wires up a game screen's shared resources through one libGDX AssetManager: a
 * locale-specific string bundle, FreeType fonts sized from the screen width, a skin built on those
 * fonts, a flag atlas, sound effects, looping win music, model files and particle effects. The
 * calls must run in stages. The constructor reads the settings and builds the locale parameter,
 * and queueAssets queues everything except the skin. Once those assets are loaded, assignFonts
 * pulls the fonts out so that queueSkin can hand them to the skin loader. The other fetch methods
 * copy finished assets into public fields, several of them under two names, and dispose detaches
 * the fonts from the skin before releasing the manager.
 */
package unnamed;

import com.badlogic.gdx.assets.loaders.I18NBundleLoader;
import com.badlogic.gdx.assets.loaders.ParticleEffectLoader;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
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
import com.badlogic.gdx.assets.AssetErrorListener;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGeneratorLoader;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.assets.loaders.SkinLoader;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.assets.loaders.TextureLoader;

/**
 * Acts as its own AssetErrorListener, so load failures from the shared manager arrive in error()
 * once queueAssets has registered it. As a Disposable, its dispose releases the manager and
 * everything loaded through it.
 */
public class GameScreen9 implements Disposable, AssetErrorListener {
    /**
     * Stays null until loadBundle runs; its locale is the one fixed in the constructor from
     * settings.language.
     */
    public I18NBundle bundle;
    /**
     * Stays null until loadSkin runs; dispose dereferences it without a check, so loadSkin must
     * have run before dispose.
     */
    public Skin skin;
    /**
     * Set by configureFlags, which also switches its page textures to linear filtering.
     */
    public TextureAtlas flagsAtlas;

    /**
     * Used only in collectTextures, which passes it unchanged to
     * RecognitionTags.normalizeSuffixes.
     */
    public String bundleName;

    /**
     * Filled by collectTextures with the models listed in UiConstants.sceneFilesA, in the same
     * order the loop in queueAssets queued them.
     */
    public Array<Model> textures = new Array<>();
    /**
     * Filled by collectTextures from UiConstants.sceneFilesB, kept apart from textures but
     * combined with it for the suffix normalisation.
     */
    public Array<Model> extraTextures = new Array<>();


    /**
     * The single manager that every load, get and the final dispose go through; the inner Fonts
     * class reaches it as the outer field, and the sound classes receive it as a constructor
     * argument.
     */
    public AssetManager assets = new AssetManager();
    /** assets under the name RoundScreen uses. */
    public final AssetManager assetManager = assets;
    /**
     * Chooses files according to screen resolution using UiConstants.SCREEN_SPECS; only the
     * Texture, TextureAtlas and Skin loaders receive it in queueAssets, so sounds, models,
     * particles and the bundle resolve through the manager's default loaders.
     */
    public FileHandleResolver resolver = new ResolutionFileResolver(new InternalFileHandleResolver(), UiConstants.SCREEN_SPECS);

    /**
     * Created during field initialisation, and the Fonts constructor reads Gdx.graphics, so the
     * graphics backend must exist before a GameScreen9 is constructed.
     */
    public Fonts fonts = new Fonts();

    /**
     * Built once in the constructor and passed with the bundle load; a later change to
     * settings.language does not affect a bundle that is already queued.
     */
    public I18NBundleLoader.I18NBundleParameter localeParameter;

    /**
     * Null until createSounds runs.
     */
    public SoundPlayer sounds;
    /**
     * Null until createWinSound runs, which also sets the music alias to the same object.
     */
    public WinSound winSound;
    /** winSound under the name RoundScreen uses (set with it in createWinSound). */
    public WinSound music;
    /** bundle under the names RoundScreen / GameScreen5 use (set with it in loadBundle). */
    public I18NBundle strings, assetsBundle;
    /** The emitters under the names RoundScreen / GameScreen5 use (set with them in scaleEmitters): touchEffect = splashEmitter, continentEffect and burstEmitter = starEmitter2, awardEffect and sparkEmitter = starEmitter3, fireworks = starEmitter6. */
    public ParticleEffect touchEffect, continentEffect, burstEmitter, awardEffect, sparkEmitter, fireworks;

    /**
     * Shared settings object; the sound classes read soundEffectsEnabled and volume at each call,
     * so a toggle takes effect on the next play without rebuilding anything.
     */
    public Settings settings;

    /**
     * Null until loadAnswerDrawables copies them out of the loaded skin.
     */
    public Drawable answersButton,
            answersButtonDown, answersButtonGreen, answersButtonRed;

    /**
     * Built directly in the constructor rather than through the manager, so dispose must release
     * it separately from assets.dispose.
     */
    public Model overlay;

    /**
     * These hold the manager's cached instances, so the scaling and tint writes in scaleEmitters,
     * tintStarEmitter and tintSplashEmitter change the shared objects in place.
     */
    public ParticleEffect splashEmitter, starEmitter2,
            starEmitter3, starEmitter6;

    /**
     * Only prepares state; nothing is queued here, so queueAssets must be called before any fetch
     * method.
     */
    public GameScreen9(String bundleName) {
        this.bundleName = bundleName;

        settings = Settings.instance;
        // The settings load runs before the language is read on the next line, so the bundle
        // locale comes from the stored settings rather than the defaults.
        settings.load();

        localeParameter = new I18NBundleLoader.I18NBundleParameter(
                new Locale(settings.language));
        overlay = MeridiansModelFactory.build(false);
    }


    /**
     * Needs queueSkin to have queued the skin and the manager to have finished loading it;
     * AssetManager.get throws if the asset is not loaded.
     */
    public void loadSkin() {
        skin = assets.get("skins/sbs/sbs-skin.json", Skin.class);
    }

    /**
     * Queues every asset except the skin, which must wait for the fonts. The error listener and
     * the three resolver-backed loaders are set before any load call, so the atlas queued below
     * already goes through the resolution-aware resolver.
     */
    public void queueAssets() {
        assets.setErrorListener(this);

        assets.setLoader(Texture.class, new TextureLoader(resolver));
        assets.setLoader(TextureAtlas.class, new TextureAtlasLoader(resolver));
        assets.setLoader(Skin.class, new SkinLoader(resolver));

        // The locale parameter picks which language file of the bundle the I18NBundle loader
        // reads.
        assets.load("i18n/sbs/MyBundle", I18NBundle.class, localeParameter);

        // Registers the FreeType loaders and queues all eight fonts; their descriptors are kept on
        // fonts so that assignFonts can fetch them later.
        fonts.loadFontSources();

        assets.load("images/tiny-flags.atlas", TextureAtlas.class);

        assets.load("sounds/right.wav", Sound.class);
        assets.load("sounds/click.wav", Sound.class);
        assets.load("sounds/fail.wav", Sound.class);
        assets.load("sounds/slide.wav", Sound.class);
        assets.load("sounds/counter.wav", Sound.class);
        assets.load("sounds/dice.wav", Sound.class);
        assets.load("sounds/completed.wav", Sound.class);
        assets.load("sounds/heartbeat.wav", Sound.class);
        assets.load("sounds/ding.wav", Sound.class);
        assets.load("sounds/ding-ding.wav", Sound.class);
        assets.load("sounds/beep.wav", Sound.class);
        assets.load("sounds/fireworks.wav", Sound.class);
        // Loaded as Music rather than Sound, so it plays through the streaming Music API used by
        // WinSound.
        assets.load("sounds/win.wav", Music.class);

        // Queued as Model assets; collectTextures reads the same lists back in the same order, so
        // the two loops must stay in step.
        for (String assetFileName : UiConstants.sceneFilesA) {
            assets.load(assetFileName, Model.class);
        }

        for (String assetFileName : UiConstants.sceneFilesB) {
            assets.load(assetFileName, Model.class);
        }

        // Lets managed textures be reloaded through this manager after the GL context is lost.
        Texture.setAssetManager(assets);

        // particle effects take their images from the skin atlas
        ParticleEffectLoader.ParticleEffectParameter effect = new ParticleEffectLoader.ParticleEffectParameter();
        // One shared parameter for all four effects; it is not modified after this point, so
        // sharing it is harmless here.
        effect.atlasFile = "skins/sbs/sbs-skin.atlas";

        assets.load("particles/star_emitter_2.pe",
                ParticleEffect.class, effect);
        assets.load("particles/star_emitter_3.pe",
                ParticleEffect.class, effect);
        assets.load("particles/star_emitter_6.pe",
                ParticleEffect.class, effect);


        assets.load("particles/splash.pe",
                ParticleEffect.class, effect);
    }

    /**
     * Reads the six font fields at call time, so assignFonts must have run first, or the map
     * carries nulls. The skin loader adds these resources before parsing the JSON, so the skin
     * file can refer to the fonts by these key names.
     */
    public void queueSkin() {
        // the skin takes the generated fonts as named resources
        ObjectMap<String, Object> fontResources = new ObjectMap<>();
        fontResources.put("small-font", fonts.smallFont);
        fontResources.put("huge-font", fonts.hugeFont);
        fontResources.put("time-font", fonts.timeFont);
        fontResources.put("text3d-font", fonts.text3dFont);
        fontResources.put("icons-font", fonts.iconsFont);
        fontResources.put("big-icons-font", fonts.bigIconsFont);

        // The skin load itself goes through the SkinLoader registered with the resolver in
        // queueAssets.
        SkinLoader.SkinParameter skinParameter = new SkinLoader.SkinParameter(fontResources);
        assets.load("skins/sbs/sbs-skin.json", Skin.class, skinParameter);
    }


    /**
     * Requires loadSkin first; Skin.getDrawable throws if a name is missing from the skin, so
     * renaming a drawable in the skin file breaks this method.
     */
    public void loadAnswerDrawables() {
        answersButton = (Drawable) skin.getDrawable("answers-button");
        answersButtonDown = (Drawable) skin.getDrawable("answers-button-down");
        answersButtonGreen = (Drawable) skin.getDrawable("answers-button-green");
        answersButtonRed = (Drawable) skin.getDrawable("answers-button-red");
    }

    /**
     * A non-static inner class, so loadFontSources queues into the outer assets field. Sizes are
     * computed at construction, and descriptors are recorded when the fonts are queued.
     */
    public class Fonts {
        /**
         * Each descriptor is the key that assignFonts uses to fetch the generated font; they are
         * null until loadFontSources runs.
         */
        public AssetDescriptor<BitmapFont> bebasDesc,
                bebas1Desc, bebas2Desc, iconsDesc,
                playBoldDesc, playRegularDesc, playRegular2Desc,
                icons2Desc;


        public BitmapFont hugeFont,
                timeFont, iconsFont,
                text3dFont, smallFont,
                bigIconsFont, playRegularFont, playRegular2Font;

        /** The fonts under the names RoundScreen / GameScreen5 use (set with them in assignFonts): large, labelFont = hugeFont; title, titleFont = playRegularFont; text, countFont = playRegular2Font; icons = iconsFont; globe, mapFont = text3dFont. */
        public BitmapFont large, labelFont, title, titleFont, text, countFont, icons, globe, mapFont;

        /**
         * Pixel sizes derived from the screen width in the constructor; each is passed to exactly
         * one font as its FreeType size.
         */
        public int baseSize, hugeSize,
                bebasSize, tinySize,
                iconsSize, smallSize,
                icons2Size, playRegularSize, playRegular2Size;

        /**
         * All sizes are fractions of the width, truncated by the int cast. For a width of 1080:
         * tiny 54, huge 142, icons 64, icons2 108, small 30, playRegular 60, playRegular2 45,
         * bebas 75. The fonts are generated once at these sizes, so a later resize does not change
         * them.
         */
        public Fonts() {
            int screenSize = Gdx.graphics.getWidth();

            baseSize = screenSize;
            tinySize = (int) (baseSize * 0.050f);
            hugeSize = (int) (baseSize * 0.132f);
            iconsSize = (int) (baseSize * 0.06f);
            icons2Size = (int) (baseSize * 0.1f);
            smallSize = (int) (baseSize * 0.028f);
            playRegularSize = (int) (baseSize * 0.056f);
            playRegular2Size = (int) (baseSize * 0.042f);
            bebasSize = (int) (baseSize * 0.07f);
        }

        /**
         * Must run before any of the descriptors below are read; assignFonts relies on all eight
         * being set and loaded.
         */
        public void loadFontSources() {
            // Fonts resolve through a plain InternalFileHandleResolver, not the screen-spec fallback resolver
            // used for textures, atlases and the skin.
            InternalFileHandleResolver fontResolver = new InternalFileHandleResolver();

            // FreetypeFontLoader loads a FreeTypeFontGenerator as a dependency, so both loaders
            // must be registered before any font is queued.
            assets.setLoader(FreeTypeFontGenerator.class, new FreeTypeFontGeneratorLoader(fontResolver));
            // Registered for the .ttf suffix only, so BitmapFont assets with other extensions keep
            // the manager's default loader.
            assets.setLoader(BitmapFont.class, ".ttf", new FreetypeFontLoader(fontResolver));

            // A fresh parameter object per font, because the descriptor keeps a reference until
            // loading. Mutating one shared object would change fonts that are already queued.
            FreetypeFontLoader.FreeTypeFontLoaderParameter bitmapFontParameter = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            // The loader fetches the generator from fontFileName, so it repeats the descriptor's
            // path.
            bitmapFontParameter.fontFileName = "fonts/Play-Bold.ttf";
            // The colour is baked into the generated glyphs; this font, Play-Regular and
            // Play-Regular-2 are the only fonts given a colour, and the others keep FreeType's
            // default.
            bitmapFontParameter.fontParameters.color = UiConstants.cyanTint;
            bitmapFontParameter.fontParameters.size = smallSize;
            // Only the listed characters are rasterised, so any character a localised string needs
            // must appear in this list or it will have no glyph.
            bitmapFontParameter.fontParameters.characters = " ,\u00a0ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890\"\u201d\u201c\u201e\u2019\u00aa\u2116!`\u00bf\u2026?'.;:()[]{}<>|/@\\^$\u20ac\u00a1\u00a2\u00a3\u00a4\u00a5\u00a6\u00a7\u00b2\u00b3\u00b5\u00b7-\u2013\u2014%+=#_&~*\u00a9\u00ab\u00ae\u00b0\u00b1\u00b4\u00ba\u00bb\u00d7\u00d8\u00f7\u00f8\u2022\u2605\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430\u0431\u0432\u0433\u0491\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u0457\u0456\u044a\u044c\u0454\u044b\u044d\u044e\u044f\u0410\u0411\u0412\u0413\u0490\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u0407\u0406\u042a\u042c\u042b\u0404\u042d\u042e\u042f\u040e\u045e\u0131\u011e\u011f\u015e\u015f\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u0458\u0120\u0121\u0113\u0112\u0100\u0101\u0162\u0163";

            playBoldDesc = new AssetDescriptor<>("fonts/Play-Bold.ttf",
                    BitmapFont.class, bitmapFontParameter);
            // Queued by descriptor; the font is generated asynchronously during the manager's
            // loading passes.
            assets.load(playBoldDesc);

            bitmapFontParameter = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            bitmapFontParameter.fontFileName = "fonts/Bebas_Neue_Cyrillic.ttf";
            bitmapFontParameter.fontParameters.size = bebasSize;
            bitmapFontParameter.fontParameters.characters = " ,\u00a0ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890\"\u201d\u201c\u201e\u2019\u00aa\u2116!`\u00bf\u2026?'.;:()[]{}<>|/@\\^$\u20ac\u00a1\u00a2\u00a3\u00a4\u00a5\u00a6\u00a7\u00b2\u00b3\u00b5\u00b7-\u2013\u2014%+=#_&~*\u00a9\u00ab\u00ae\u00b0\u00b1\u00b4\u00ba\u00bb\u00d7\u00d8\u00f7\u00f8\u2022\u2605\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430\u0431\u0432\u0433\u0491\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u0457\u0456\u044a\u044c\u0454\u044b\u044d\u044e\u044f\u0410\u0411\u0412\u0413\u0490\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u0407\u0406\u042a\u042c\u042b\u0404\u042d\u042e\u042f\u040e\u045e\u0131\u011e\u011f\u015e\u015f\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u0458\u0120\u0121\u0113\u0112\u0100\u0101\u0162\u0163";

            bebasDesc = new AssetDescriptor<>("fonts/Bebas_Neue_Cyrillic.ttf",
                    BitmapFont.class, bitmapFontParameter);
            assets.load(bebasDesc);

            bitmapFontParameter = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            bitmapFontParameter.fontFileName = "fonts/Bebas_Neue_Cyrillic_1.ttf";
            // Uses hugeSize; assignFonts exposes this font as hugeFont.
            bitmapFontParameter.fontParameters.size = hugeSize;
            // A shorter character list than the other text fonts, so strings drawn with this font
            // must stay within it.
            bitmapFontParameter.fontParameters.characters = " ,\u00a0ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890%\u2019!`\u00bf\u2026?'.\u00a1\u00b7-\u2013\u2014\u00b4\u00c4\u00d6\u1e9e\u00dc\u00c2\u00c0\u00c7\u00c9\u00ca\u00c8\u00cb\u00ce\u00cf\u00d4\u00db\u00d9\u0178\u00c6\u0152\u00d1\u00c1\u00cd\u00d3\u00da\u00d2\u00cc\u00c3\u00d5\u0410\u0411\u0412\u0413\u0490\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u0407\u0406\u042a\u042c\u042b\u0404\u042d\u042e\u042f\u040e\u0131\u011e\u015e\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0218\u021a\u0160\u010c\u040f\u040b\u040a\u0409\u0402\u017d\u0110\u0150\u0170\u010e\u011a\u0147\u0158\u0164\u016e\u00dd\u0139\u013d\u0154\u00d8\u00c5\u0130\u016c\u0408\u0120\u0112\u0100\u0162";

            bebas1Desc = new AssetDescriptor<>("fonts/Bebas_Neue_Cyrillic_1.ttf",
                    BitmapFont.class, bitmapFontParameter);
            assets.load(bebas1Desc);

            bitmapFontParameter = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            bitmapFontParameter.fontFileName = "fonts/Bebas_Neue_Cyrillic_2.ttf";
            // Uses tinySize although assignFonts stores it as smallFont; smallSize goes to
            // Play-Bold instead.
            bitmapFontParameter.fontParameters.size = tinySize;
            bitmapFontParameter.fontParameters.characters = " ,\u00a0ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890\"\u201d\u201c\u201e\u2019\u00aa\u2116!`\u00bf\u2026?'.;:()[]{}<>|/@\\^$\u20ac\u00a1\u00a2\u00a3\u00a4\u00a5\u00a6\u00a7\u00b2\u00b3\u00b5\u00b7-\u2013\u2014%+=#_&~*\u00a9\u00ab\u00ae\u00b0\u00b1\u00b4\u00ba\u00bb\u00d7\u00d8\u00f7\u00f8\u2022\u2605\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430\u0431\u0432\u0433\u0491\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u0457\u0456\u044a\u044c\u0454\u044b\u044d\u044e\u044f\u0410\u0411\u0412\u0413\u0490\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u0407\u0406\u042a\u042c\u042b\u0404\u042d\u042e\u042f\u040e\u045e\u0131\u011e\u011f\u015e\u015f\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u0458\u0120\u0121\u0113\u0112\u0100\u0101\u0162\u0163";

            bebas2Desc = new AssetDescriptor<>("fonts/Bebas_Neue_Cyrillic_2.ttf",
                    BitmapFont.class, bitmapFontParameter);
            assets.load(bebas2Desc);

            bitmapFontParameter = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            bitmapFontParameter.fontFileName = "fonts/icons.ttf";
            bitmapFontParameter.fontParameters.size = iconsSize;
            // The icon fonts map glyphs to these characters, so code that draws an icon picks it
            // by one of these characters.
            bitmapFontParameter.fontParameters.characters = "\u0410\u0411\u0412\u0413\u0414\u0415\u0416\u0417\u0418\u0419\u041c\u041d\u041a\u041b\u041e\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042c\u042a\u042b\u0406\u042d\u042e\u0430\u0431\u0432\u0433\u0434\u0435\u0436\u0437\u0438\u0439\u043a\u043b~_.,!@^#$%?&()<>*0123456789;:+-=|[]{}abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

            iconsDesc = new AssetDescriptor<>("fonts/icons.ttf",
                    BitmapFont.class, bitmapFontParameter);
            assets.load(iconsDesc);

            bitmapFontParameter = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            bitmapFontParameter.fontFileName = "fonts/icons_2.ttf";
            // Uses icons2Size, which assignFonts exposes as bigIconsFont.
            bitmapFontParameter.fontParameters.size = icons2Size;
            bitmapFontParameter.fontParameters.characters = "\u0410\u0411\u0412\u0413\u0414\u0415\u0416\u0417\u0418\u0419\u041c\u041d\u041a\u041b\u041e\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042c\u042a\u042b\u0406\u042d\u042e\u0430\u0431\u0432\u0433\u0434\u0435\u0436\u0437\u0438\u0439\u043a\u043b~_.,!@^#$%?&()<>*0123456789;:+-=|[]{}abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

            icons2Desc = new AssetDescriptor<>("fonts/icons_2.ttf",
                    BitmapFont.class, bitmapFontParameter);
            assets.load(icons2Desc);

            bitmapFontParameter = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            bitmapFontParameter.fontFileName = "fonts/Play-Regular.ttf";
            bitmapFontParameter.fontParameters.color = UiConstants.paleRose;
            // Uses playRegularSize; this font becomes playRegularFont and its aliases in
            // assignFonts.
            bitmapFontParameter.fontParameters.size = playRegularSize;
            bitmapFontParameter.fontParameters.characters = " ,\u00a0ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890\"\u201d\u201c\u201e\u2019\u00aa\u2116!`\u00bf\u2026?'.;:()[]{}<>|/@\\^$\u20ac\u00a1\u00a2\u00a3\u00a4\u00a5\u00a6\u00a7\u00b2\u00b3\u00b5\u00b7-\u2013\u2014%+=#_&~*\u00a9\u00ab\u00ae\u00b0\u00b1\u00b4\u00ba\u00bb\u00d7\u00d8\u00f7\u00f8\u2022\u2605\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430\u0431\u0432\u0433\u0491\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u0457\u0456\u044a\u044c\u0454\u044b\u044d\u044e\u044f\u0410\u0411\u0412\u0413\u0490\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u0407\u0406\u042a\u042c\u042b\u0404\u042d\u042e\u042f\u040e\u045e\u0131\u011e\u011f\u015e\u015f\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u0458\u0120\u0121\u0113\u0112\u0100\u0101\u0162\u0163";

            playRegularDesc = new AssetDescriptor<>("fonts/Play-Regular.ttf",
                    BitmapFont.class, bitmapFontParameter);
            assets.load(playRegularDesc);

            bitmapFontParameter = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            bitmapFontParameter.fontFileName = "fonts/Play-Regular-2.ttf";
            bitmapFontParameter.fontParameters.color = UiConstants.paleRose;
            // Uses playRegular2Size; this font becomes playRegular2Font and its aliases in
            // assignFonts.
            bitmapFontParameter.fontParameters.size = playRegular2Size;
            bitmapFontParameter.fontParameters.characters = " ,\u00a0ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890\"\u201d\u201c\u201e\u2019\u00aa\u2116!`\u00bf\u2026?'.;:()[]{}<>|/@\\^$\u20ac\u00a1\u00a2\u00a3\u00a4\u00a5\u00a6\u00a7\u00b2\u00b3\u00b5\u00b7-\u2013\u2014%+=#_&~*\u00a9\u00ab\u00ae\u00b0\u00b1\u00b4\u00ba\u00bb\u00d7\u00d8\u00f7\u00f8\u2022\u2605\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430\u0431\u0432\u0433\u0491\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u0457\u0456\u044a\u044c\u0454\u044b\u044d\u044e\u044f\u0410\u0411\u0412\u0413\u0490\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u0407\u0406\u042a\u042c\u042b\u0404\u042d\u042e\u042f\u040e\u045e\u0131\u011e\u011f\u015e\u015f\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u0458\u0120\u0121\u0113\u0112\u0100\u0101\u0162\u0163";

            playRegular2Desc = new AssetDescriptor<>("fonts/Play-Regular-2.ttf",
                    BitmapFont.class, bitmapFontParameter);
            assets.load(playRegular2Desc);
        }
    }

    /**
     * Requires every font descriptor to be loaded, since get throws otherwise. The mapping does
     * not follow the size names: smallFont is Bebas 2 at tinySize, timeFont is Bebas at bebasSize,
     * and text3dFont is Play-Bold at smallSize.
     */
    public void assignFonts() {

        fonts.smallFont = assets.get(fonts.bebas2Desc);
        fonts.hugeFont = assets.get(fonts.bebas1Desc);
        fonts.timeFont = assets.get(fonts.bebasDesc);
        fonts.iconsFont = assets.get(fonts.iconsDesc);
        fonts.text3dFont = assets.get(fonts.playBoldDesc);
        fonts.playRegularFont = assets.get(fonts.playRegularDesc);
        fonts.playRegular2Font = assets.get(fonts.playRegular2Desc);
        fonts.bigIconsFont = assets.get(fonts.icons2Desc);
        fonts.large = fonts.labelFont = fonts.hugeFont;
        fonts.title = fonts.titleFont = fonts.playRegularFont;
        fonts.text = fonts.countFont = fonts.playRegular2Font;
        fonts.icons = fonts.iconsFont;
        fonts.globe = fonts.mapFont = fonts.text3dFont;
    }

    /**
     * Fetches all twelve effects in the constructor, so it can only be built after they are
     * loaded. The play methods read the outer settings at each call.
     */
    public class Sounds {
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
                fireworksSound;

        /**
         * The id returned by the last playSound; loopSound does not update it.
         */
        public long lastSoundId;

        /** The sounds under the names RoundScreen uses: countdown = heartbeatSound, counting = counterSound, click, slide, correct = rightSound, wrong = failSound, reveal = completedSound, highscore = dingDingSound, bonus = dingSound. */
        public final Sound countdown, counting, click, slide, correct, wrong, reveal, highscore, bonus;

        /**
         * Each get throws if that sound is not loaded, so a missing file stops construction rather
         * than leaving a null field.
         */
        public Sounds(AssetManager assets) {
            rightSound = assets.get("sounds/right.wav", Sound.class);
            clickSound = assets.get("sounds/click.wav", Sound.class);
            failSound = assets.get("sounds/fail.wav", Sound.class);
            slideSound = assets.get("sounds/slide.wav", Sound.class);
            counterSound = assets.get("sounds/counter.wav", Sound.class);
            diceSound = assets.get("sounds/dice.wav", Sound.class);
            completedSound = assets.get("sounds/completed.wav", Sound.class);
            heartbeatSound = assets.get("sounds/heartbeat.wav", Sound.class);
            dingSound = assets.get("sounds/ding.wav", Sound.class);
            dingDingSound = assets.get("sounds/ding-ding.wav", Sound.class);
            beepSound = assets.get("sounds/beep.wav", Sound.class);
            fireworksSound = assets.get("sounds/fireworks.wav", Sound.class);
            countdown = heartbeatSound;
            counting = counterSound;
            click = clickSound;
            slide = slideSound;
            correct = rightSound;
            wrong = failSound;
            reveal = completedSound;
            highscore = dingDingSound;
            bonus = dingSound;
        }

        /**
         * Plays at settings.volume and records the instance id; when effects are disabled nothing
         * plays and lastSoundId keeps its old value.
         */
        public void playSound(Sound sound) {
            if (settings.soundEffectsEnabled) {
                lastSoundId = sound.play(settings.volume);
            }
        }

        /**
         * Starts a loop at settings.volume only when effects are enabled; the loop runs until
         * stopSound is called, because no id is kept.
         */
        public void loopSound(Sound sound) {
            if (settings.soundEffectsEnabled) {
                sound.loop(settings.volume);
            }
        }

        /**
         * Not gated by the settings, so a loop started earlier can still be stopped after effects
         * are turned off; Sound.stop stops every playing instance of that sound.
         */
        public void stopSound(Sound sound) {
            sound.stop();
        }

        /** playSound / loopSound / stopSound under the names RoundScreen uses. */
        public void play(Sound sound) {
            playSound(sound);
        }

        public void loop(Sound sound) {
            loopSound(sound);
        }

        public void stop(Sound sound) {
            stopSound(sound);
        }
    }

    /**
     * Wraps the streamed win track; its constructor needs sounds/win.wav to be loaded.
     */
    public class WinSound {
        public final Music winSound;


        public WinSound(AssetManager assets) {
            winSound = assets.get("sounds/win.wav", Music.class);
        }

        /**
         * Does nothing while effects are disabled; otherwise the track starts and keeps looping
         * until stop is called.
         */
        public void play() {
            if (settings.soundEffectsEnabled) {
                winSound.play();
                winSound.setLooping(true);
            }
        }

        /**
         * Not gated by the settings, so music started before effects were disabled can still be
         * stopped.
         */
        public void stop() {
            winSound.stop();
        }

        /** play / stop under GameScreen5's obfuscated names (a after the win delay, b on leaving). */
        public void a() { play(); }
        /**
         * Delegates to stop.
         */
        public void b() { stop(); }
    }

    /** Sounds under the name GameScreen5 uses (GameScreen9.SoundPlayer): createSounds makes the one
     * sounds object as this, so it is the same object under both names. */
    public class SoundPlayer extends Sounds {
        public SoundPlayer(AssetManager assets) {
            super(assets);
        }
    }

    public void createSounds() {
        // Builds the one sounds object; every queued Sound file must be loaded first.
        sounds = new SoundPlayer(assets);
    }

    public void createWinSound() {
        winSound = new WinSound(assets);
        // Both fields refer to the same object, so either name reaches the same Music instance.
        music = winSound;
    }

    /**
     * Sets linear min and mag filtering on every page texture of the flag atlas, so flags drawn at
     * sizes other than their native size are smoothed.
     */
    public void configureFlags() {
        flagsAtlas = assets.get("images/tiny-flags.atlas", TextureAtlas.class);
        Iterator<Texture> flagsTexIter = flagsAtlas.getTextures().iterator();
        Texture flagsTex;

        while (flagsTexIter.hasNext()) {
            flagsTex = flagsTexIter.next();
            flagsTex.setFilter(Texture.TextureFilter.Linear,
                    Texture.TextureFilter.Linear);
        }
    }

    /**
     * Writes the first gradient colour of the first two emitters of starEmitter2, so scaleEmitters
     * must have set that field first. The second emitter is lightened by 0.3 per channel and
     * clamped: a colour of (0.8, 0.2, 0.5) gives (0.8, 0.2, 0.5) and (1.0, 0.5, 0.8).
     */
    public void tintStarEmitter(Color color) {
        // getColors returns the live array, with each gradient point stored as r, g, b, so indices
        // 0 to 2 are the first point and writing them recolours the effect directly.
        float[] tint = starEmitter2.getEmitters().get(0).getTint().getColors();
        tint[0] = color.r;
        tint[1] = color.g;
        tint[2] = color.b;

        tint = starEmitter2.getEmitters().get(1).getTint().getColors();
        tint[0] = MathUtils.clamp(color.r + 0.3f, 0.0f, 1.0f);
        tint[1] = MathUtils.clamp(color.g + 0.3f, 0.0f, 1.0f);
        tint[2] = MathUtils.clamp(color.b + 0.3f, 0.0f, 1.0f);
    }

    /** tintSplashEmitter / tintStarEmitter under the names RoundScreen uses. */
    public void setTouchColor(Color color) {
        // Delegates to tintSplashEmitter.
        tintSplashEmitter(color);
    }

    public void setContinentColor(Color color) {
        // Delegates to tintStarEmitter.
        tintStarEmitter(color);
    }

    /**
     * Changes only the first gradient colour of the first splash emitter; it needs scaleEmitters
     * to have fetched splashEmitter.
     */
    public void tintSplashEmitter(Color color) {
        float[] tint = splashEmitter.getEmitters().get(0).getTint().getColors();
        tint[0] = color.r;
        tint[1] = color.g;
        tint[2] = color.b;
    }

    /**
     * Fetches the four effects and multiplies the X scale and velocity ranges of each emitter by
     * baseSizeScale in place. With a scale of 2, a velocity high max of 100 becomes 200. Because
     * the values are changed on the cached instances, a second call compounds the scale to 4.
     */
    public void scaleEmitters(float baseSizeScale) {
        starEmitter2 = assets.get("particles/star_emitter_2.pe", ParticleEffect.class);

        starEmitter3 = assets.get("particles/star_emitter_3.pe", ParticleEffect.class);

        starEmitter6 = assets.get("particles/star_emitter_6.pe", ParticleEffect.class);

        splashEmitter = assets.get("particles/splash.pe", ParticleEffect.class);
        touchEffect = splashEmitter;
        continentEffect = burstEmitter = starEmitter2;
        awardEffect = sparkEmitter = starEmitter3;
        fireworks = starEmitter6;

        // scale splash emitter
        float particlesScaleFactor = 1f;
        // The splash loop also multiplies by particlesScaleFactor, which is 1 here, so it
        // currently scales exactly like the other loops.
        Array<ParticleEmitter> emitters = splashEmitter.getEmitters();

        for (ParticleEmitter emitter : emitters) {
            emitter.getXScale().setLowMin(emitter.getXScale().getLowMin() * baseSizeScale * particlesScaleFactor);
            emitter.getXScale().setLowMax(emitter.getXScale().getLowMax() * baseSizeScale * particlesScaleFactor);
            emitter.getXScale().setHighMin(emitter.getXScale().getHighMin() * baseSizeScale * particlesScaleFactor);
            emitter.getXScale().setHighMax(emitter.getXScale().getHighMax() * baseSizeScale * particlesScaleFactor);
            emitter.getVelocity().setLowMin(emitter.getVelocity().getLowMin() * baseSizeScale * particlesScaleFactor);
            emitter.getVelocity().setLowMax(emitter.getVelocity().getLowMax() * baseSizeScale * particlesScaleFactor);
            emitter.getVelocity().setHighMin(emitter.getVelocity().getHighMin() * baseSizeScale * particlesScaleFactor);
            emitter.getVelocity().setHighMax(emitter.getVelocity().getHighMax() * baseSizeScale * particlesScaleFactor);
        }

        // scale star emitter 2
        emitters = starEmitter2.getEmitters();

        for (ParticleEmitter emitter : emitters) {
            emitter.getXScale().setLowMin(emitter.getXScale().getLowMin() * baseSizeScale);
            emitter.getXScale().setLowMax(emitter.getXScale().getLowMax() * baseSizeScale);
            emitter.getXScale().setHighMin(emitter.getXScale().getHighMin() * baseSizeScale);
            emitter.getXScale().setHighMax(emitter.getXScale().getHighMax() * baseSizeScale);
            emitter.getVelocity().setLowMin(emitter.getVelocity().getLowMin() * baseSizeScale);
            emitter.getVelocity().setLowMax(emitter.getVelocity().getLowMax() * baseSizeScale);
            emitter.getVelocity().setHighMin(emitter.getVelocity().getHighMin() * baseSizeScale);
            emitter.getVelocity().setHighMax(emitter.getVelocity().getHighMax() * baseSizeScale);
        }

        // scale star emitter 3
        emitters = starEmitter3.getEmitters();

        for (ParticleEmitter emitter : emitters) {
            emitter.getXScale().setLowMin(emitter.getXScale().getLowMin() * baseSizeScale);
            emitter.getXScale().setLowMax(emitter.getXScale().getLowMax() * baseSizeScale);
            emitter.getXScale().setHighMin(emitter.getXScale().getHighMin() * baseSizeScale);
            emitter.getXScale().setHighMax(emitter.getXScale().getHighMax() * baseSizeScale);
            emitter.getVelocity().setLowMin(emitter.getVelocity().getLowMin() * baseSizeScale);
            emitter.getVelocity().setLowMax(emitter.getVelocity().getLowMax() * baseSizeScale);
            emitter.getVelocity().setHighMin(emitter.getVelocity().getHighMin() * baseSizeScale);
            emitter.getVelocity().setHighMax(emitter.getVelocity().getHighMax() * baseSizeScale);
        }

        // Recolours starEmitter3: the first emitter gold, the second gold lightened by 0.5 per
        // channel and clamped to 1, the third tan. The effect must have at least three emitters.
        float tint[] = starEmitter3.getEmitters().get(0).getTint().getColors();
        tint[0] = UiConstants.gold.r;
        tint[1] = UiConstants.gold.g;
        tint[2] = UiConstants.gold.b;

        tint = starEmitter3.getEmitters().get(1).getTint().getColors();
        tint[0] = MathUtils.clamp(UiConstants.gold.r + 0.5f, 0.0f, 1.0f);
        tint[1] = MathUtils.clamp(UiConstants.gold.g + 0.5f, 0.0f, 1.0f);
        tint[2] = MathUtils.clamp(UiConstants.gold.b + 0.5f, 0.0f, 1.0f);

        tint = starEmitter3.getEmitters().get(2).getTint().getColors();
        tint[0] = UiConstants.tan.r;
        tint[1] = UiConstants.tan.g;
        tint[2] = UiConstants.tan.b;

        // scale star emitter 6
        emitters = starEmitter6.getEmitters();

        for (ParticleEmitter emitter : emitters) {
            emitter.getXScale().setLowMin(emitter.getXScale().getLowMin() * baseSizeScale);
            emitter.getXScale().setLowMax(emitter.getXScale().getLowMax() * baseSizeScale);
            emitter.getXScale().setHighMin(emitter.getXScale().getHighMin() * baseSizeScale);
            emitter.getXScale().setHighMax(emitter.getXScale().getHighMax() * baseSizeScale);
            emitter.getVelocity().setLowMin(emitter.getVelocity().getLowMin() * baseSizeScale);
            emitter.getVelocity().setLowMax(emitter.getVelocity().getLowMax() * baseSizeScale);
            emitter.getVelocity().setHighMin(emitter.getVelocity().getHighMin() * baseSizeScale);
            emitter.getVelocity().setHighMax(emitter.getVelocity().getHighMax() * baseSizeScale);
        }
    }

    public void loadBundle() {
        // The get throws if the bundle is not loaded; strings and assetsBundle then point at the
        // same object.
        bundle = assets.get("i18n/sbs/MyBundle", I18NBundle.class);
        strings = assetsBundle = bundle;
    }

    /**
     * Each call appends to textures and extraTextures without clearing them, so a second call adds
     * every model again.
     */
    public void collectTextures() {

        for (String assetFileName : UiConstants.sceneFilesA) {
            textures.add(assets.get(assetFileName, Model.class));
        }

        for (String assetFileName : UiConstants.sceneFilesB) {
            extraTextures.add(assets.get(assetFileName, Model.class));
        }

        // A new array with both lists, textures first, so the normalisation sees the A models
        // before the B models while the two fields stay separate.
        Array<Model> allGroups = new Array<>(textures);
        allGroups.addAll(extraTextures);

        RecognitionTags.INSTANCE.normalizeSuffixes(bundleName, allGroups);
    }

    /**
     * Unloads each model listed in UiConstants.sceneFilesA; the Model references already copied
     * into textures are not cleared here and must not be used after this call.
     */
    public void unloadTextures() {
        for (String s : UiConstants.sceneFilesA) {
            assets.unload(s);
        }
    }


    @Override
    public void error(AssetDescriptor asset, Throwable exception) {
        // Only logs the failing file name and the exception; because a listener is set, the
        // manager reports the failure here instead of throwing, and a later get of that asset will
        // throw.
        Gdx.app.error("GameScreen9", "Could not load asset " + asset.fileName, exception);
    }

    public void pause() {
    }

    @Override
    public void dispose() {
        // The manager owns these fonts, and disposing the skin disposes its Disposable resources.
        // Removing them first keeps the skin, which the manager disposes below, from disposing
        // them a second time.
        skin.remove("time-font", BitmapFont.class);
        skin.remove("huge-font", BitmapFont.class);
        skin.remove("icons-font", BitmapFont.class);
        skin.remove("big-icons-font", BitmapFont.class);
        skin.remove("small-font", BitmapFont.class);
        skin.remove("text3d-font", BitmapFont.class);

        // The overlay model was built outside the manager, so it is released here; the null check
        // covers a build that returned nothing.
        if (overlay != null) {
            overlay.dispose();
        }

        // Unloads and disposes every asset the manager holds, including the skin, fonts, sounds,
        // models and particle effects, so none of the fields above may be used afterwards.
        assets.dispose();
    }
}
