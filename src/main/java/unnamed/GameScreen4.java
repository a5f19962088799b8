/*
 * Loads and owns the screen's assets through one libGDX AssetManager: a localized bundle, eight
 * FreeType fonts scaled from a base width, two flag atlases, short sounds plus a looping win
 * track, two lists of 3D models, four particle effects and a skin built on top of the fonts. Work
 * runs in two phases: queueAssets registers loaders and queues files, the manager must then finish
 * loading, and the assign, load and init methods copy finished assets into public fields. The skin
 * needs a second round, because assignFonts must fetch the fonts before createSkinDescriptor
 * queues the skin JSON with them, and loadSkin and loadAnswersButtons only work after that round
 * finishes. Load failures are logged, not thrown, so a missing file shows up later as a failing
 * get. dispose detaches the shared fonts from the skin and then disposes the manager with
 * everything it holds.
 */
package unnamed;

import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;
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
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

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

/**
 * Acts as the AssetManager's error listener, so load failures arrive in error() instead of being
 * thrown from the manager's update.
 */
public class GameScreen4 implements Disposable, AssetErrorListener {


    /**
     * Wraps the win track, which is fetched as Music (streamed) rather than Sound; the type must
     * match the one used in queueAssets or the get call throws.
     */
    public class WinSoundEffect {
        public final Music winSound;

        public WinSoundEffect(AssetManager assetManager) {
            // Needs sounds/win.wav to be fully loaded; AssetManager.get throws if it is not, so
            // initWinSound must follow the loading phase.
            winSound = assetManager.get("sounds/win.wav", Music.class);
        }

        public void playWin() {
            // Playback is skipped entirely when sound effects are off; the track is not started
            // silently, so turning effects on later does not resume it.
            if (settings.soundEffectsEnabled) {
                winSound.play();
                // Looping is switched on after play() starts, so the track repeats until stopWin
                // stops it.
                winSound.setLooping(true);
            }
        }

        public void stopWin() {
            // The stop call is gated on the same flag as playback, so the flag's value at stop
            // time decides whether stop() reaches the track.
            if (settings.soundEffectsEnabled) {
                winSound.stop();
            }
        }
    }

    /**
     * Holds one Sound per short effect file and plays them at the shared settings volume, doing
     * nothing while effects are disabled.
     */
    public class SoundEffects {
        public final Sound rightSound;
        public final Sound clickSound;
        public final Sound failSound;
        public final Sound slideSound;
        public final Sound counterSound;
        public final Sound diceSound;
        public final Sound completedSound;
        public final Sound heartbeatSound;
        public final Sound dingSound;
        public final Sound dingDingSound;
        public final Sound beepSound;
        public final Sound fireworksSound;
        /**
         * Id returned by the most recent playSound call; loopSound does not update it, and it
         * keeps its old value while effects are off.
         */
        public long soundId;


        public SoundEffects(AssetManager assetManager) {
            // Each path here must also be queued in queueAssets with type Sound, otherwise get
            // throws because the asset is not loaded.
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
            fireworksSound = assetManager.get("sounds/fireworks.wav", Sound.class);
        }

        public void playSound(Sound sound) {
            // Sound.play returns an id for this one playing instance; storing it lets callers
            // target that instance later, while stopSound stops every instance.
            if (settings.soundEffectsEnabled) soundId = sound.play(settings.volume);
        }

        public void loopSound(Sound sound) {
            // Starts a looping instance at the current volume; its id is discarded, so only
            // stopSound can end it.
            if (settings.soundEffectsEnabled) sound.loop(settings.volume);
        }

        public void stopSound(Sound sound) {
            // Sound.stop() without an id stops every instance of that sound, including loops
            // started by loopSound.
            if (settings.soundEffectsEnabled) sound.stop();
        }
    }

    /**
     * Built in the constructor from the saved language and passed to the bundle load so the
     * manager picks the matching locale file.
     */
    public I18NBundleLoader.I18NBundleParameter i18nFormatter;
    public AssetManager assetManager;
    public String name;
    /**
     * Points at the shared Settings.instance; the constructor calls load() on it before reading
     * the language.
     */
    public Settings settings;
    /**
     * Both resolvers pick a resolution-specific file variant using UiConstants.SCREEN_SPECS before
     * delegating to their inner resolver.
     */
    public ResolutionFileResolver atlasLoader;
    public ResolutionFileResolver textureLoader;
    /**
     * Groups each font's load descriptor, the fetched BitmapFont and its pixel size; sizes are
     * fixed in the constructor, descriptors are filled by loadFonts and fonts by assignFonts, in
     * that order.
     */
    public class FontAssets {
        public AssetDescriptor<BitmapFont> bebasCyrillic2Descriptor;
        public BitmapFont smallFont;
        public int smallFontSize;
        public AssetDescriptor<BitmapFont> bebasCyrillic1Descriptor;
        public BitmapFont hugeFont;
        public int hugeFontSize;
        public AssetDescriptor<BitmapFont> bebasCyrillicDescriptor;
        public BitmapFont timeFont;
        public int timeFontSize;
        public AssetDescriptor<BitmapFont> playBoldDescriptor;
        public BitmapFont text3dFont;
        public int text3dFontSize;
        public AssetDescriptor<BitmapFont> iconsDescriptor;
        public BitmapFont iconsFont;
        public int iconsFontSize;
        public AssetDescriptor<BitmapFont> playRegularDescriptor;
        public BitmapFont regularFont;
        public int regularFontSize;
        public AssetDescriptor<BitmapFont> icons2Descriptor;
        public BitmapFont bigIconsFont;
        public int bigIconsFontSize;
        public AssetDescriptor<BitmapFont> arimoItalicDescriptor;
        public BitmapFont capitalsFont;
        public int capitalsFontSize;
        /**
         * Width the sizes were derived from; every size below scales from it, so a different width
         * changes every font.
         */
        public int baseSize;

        public FontAssets() {
            // Runs from the fonts field initializer, before the GameScreen4 constructor body, so
            // it reads GameHolder.settings; the outer settings field is still null at this point.
            int baseSize = GameHolder.settings.getWidth();
            this.baseSize = baseSize;
            // Font sizes are fractions of the base size
            smallFontSize = (int)(baseSize * 0.05f);
            hugeFontSize = (int)(baseSize * 0.132f);
            iconsFontSize = (int)(baseSize * 0.06f);
            bigIconsFontSize = (int)(baseSize * 0.1f);
            text3dFontSize = (int)(baseSize * 0.028f);
            regularFontSize = (int)(baseSize * 0.056f);
            timeFontSize = (int)(baseSize * 0.07f);
            capitalsFontSize = (int)(baseSize * 0.028f);
        }

        public void loadFonts() {
            InternalFileHandleResolver resolver = new InternalFileHandleResolver();
            // Registers the FreeType loaders for internal files; this must precede the load calls
            // below or the manager has no loader for .ttf BitmapFonts.
            assetManager.setLoader(FreeTypeFontGenerator.class, new FreeTypeFontGeneratorLoader(resolver));
            // The ".ttf" suffix limits this loader to BitmapFont paths ending in .ttf, so other
            // BitmapFont files keep the default loader.
            assetManager.setLoader(BitmapFont.class, ".ttf", new FreetypeFontLoader(resolver));
            // Every font follows the same pattern: build a loader parameter, set fontFileName,
            // size and glyph list on its fontParameters, wrap it in a descriptor, queue it.
            FreetypeFontLoader.FreeTypeFontLoaderParameter playBoldParameter = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            playBoldParameter.fontFileName = "fonts/Play-Bold.ttf";
            FreeTypeFontGenerator.FreeTypeFontParameter playBoldFontParameter = playBoldParameter.fontParameters;
            // The color goes into the generated glyph images, so any tint applied when drawing
            // multiplies with this color instead of replacing it.
            playBoldFontParameter.color = UiConstants.cyanTint;
            playBoldFontParameter.size = text3dFontSize;
            // Only characters in this list are rasterized; text containing any other character
            // draws nothing for it, so new UI strings must stay within the list.
            playBoldFontParameter.characters = " ,\u00a0ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890\"\u201d\u201c\u201e\u2019\u00aa\u2116!`\u00bf\u2026?'.;:()[]{}<>|/@\\^$\u20ac\u00a1\u00a2\u00a3\u00a4\u00a5\u00a6\u00a7\u00b2\u00b3\u00b5\u00b7-\u2013\u2014%+=#_&~*\u00a9\u00ab\u00ae\u00b0\u00b1\u00b4\u00ba\u00bb\u00d7\u00d8\u00f7\u00f8\u2022\u2605\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430\u0431\u0432\u0433\u0491\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u0457\u0456\u044a\u044c\u0454\u044b\u044d\u044e\u044f\u0410\u0411\u0412\u0413\u0490\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u0407\u0406\u042a\u042c\u042b\u0404\u042d\u042e\u042f\u040e\u045e\u0131\u011e\u011f\u015e\u015f\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u0458\u0120\u0121\u0113\u0112\u0100\u0101\u0162\u0163";
            // The descriptor is kept in a field because assignFonts needs the same path, type and
            // parameter to fetch this exact font again.
            playBoldDescriptor = new AssetDescriptor<>("fonts/Play-Bold.ttf", BitmapFont.class, playBoldParameter);
            assetManager.load(playBoldDescriptor);
            FreetypeFontLoader.FreeTypeFontLoaderParameter bebasCyrillicParameter = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            bebasCyrillicParameter.fontFileName = "fonts/Bebas_Neue_Cyrillic.ttf";
            FreeTypeFontGenerator.FreeTypeFontParameter bebasCyrillicFontParameter = bebasCyrillicParameter.fontParameters;
            // This font gets the time size; no color is set, so the FreeType parameter's default
            // color applies.
            bebasCyrillicFontParameter.size = timeFontSize;
            bebasCyrillicFontParameter.characters = " ,\u00a0ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890\"\u201d\u201c\u201e\u2019\u00aa\u2116!`\u00bf\u2026?'.;:()[]{}<>|/@\\^$\u20ac\u00a1\u00a2\u00a3\u00a4\u00a5\u00a6\u00a7\u00b2\u00b3\u00b5\u00b7-\u2013\u2014%+=#_&~*\u00a9\u00ab\u00ae\u00b0\u00b1\u00b4\u00ba\u00bb\u00d7\u00d8\u00f7\u00f8\u2022\u2605\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430\u0431\u0432\u0433\u0491\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u0457\u0456\u044a\u044c\u0454\u044b\u044d\u044e\u044f\u0410\u0411\u0412\u0413\u0490\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u0407\u0406\u042a\u042c\u042b\u0404\u042d\u042e\u042f\u040e\u045e\u0131\u011e\u011f\u015e\u015f\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u0458\u0120\u0121\u0113\u0112\u0100\u0101\u0162\u0163";
            bebasCyrillicDescriptor = new AssetDescriptor<>("fonts/Bebas_Neue_Cyrillic.ttf", BitmapFont.class, bebasCyrillicParameter);
            assetManager.load(bebasCyrillicDescriptor);
            FreetypeFontLoader.FreeTypeFontLoaderParameter bebasCyrillic1Parameter = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            bebasCyrillic1Parameter.fontFileName = "fonts/Bebas_Neue_Cyrillic_1.ttf";
            FreeTypeFontGenerator.FreeTypeFontParameter bebasCyrillic1FontParameter = bebasCyrillic1Parameter.fontParameters;
            bebasCyrillic1FontParameter.size = hugeFontSize;
            // A shorter glyph list than the other text fonts; characters outside it are not
            // generated for the huge font.
            bebasCyrillic1FontParameter.characters = " ,\u00a0ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890%\u2019!`\u00bf\u2026?'.\u00a1\u00b7-\u2013\u2014\u00b4\u00c4\u00d6\u1e9e\u00dc\u00c2\u00c0\u00c7\u00c9\u00ca\u00c8\u00cb\u00ce\u00cf\u00d4\u00db\u00d9\u0178\u00c6\u0152\u00d1\u00c1\u00cd\u00d3\u00da\u00d2\u00cc\u00c3\u00d5\u0410\u0411\u0412\u0413\u0490\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u0407\u0406\u042a\u042c\u042b\u0404\u042d\u042e\u042f\u040e\u0131\u011e\u015e\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0218\u021a\u0160\u010c\u040f\u040b\u040a\u0409\u0402\u017d\u0110\u0150\u0170\u010e\u011a\u0147\u0158\u0164\u016e\u00dd\u0139\u013d\u0154\u00d8\u00c5\u0130\u016c\u0408\u0120\u0112\u0100\u0162";
            bebasCyrillic1Descriptor = new AssetDescriptor<>("fonts/Bebas_Neue_Cyrillic_1.ttf", BitmapFont.class, bebasCyrillic1Parameter);
            assetManager.load(bebasCyrillic1Descriptor);
            FreetypeFontLoader.FreeTypeFontLoaderParameter bebasCyrillic2Parameter = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            bebasCyrillic2Parameter.fontFileName = "fonts/Bebas_Neue_Cyrillic_2.ttf";
            FreeTypeFontGenerator.FreeTypeFontParameter bebasCyrillic2FontParameter = bebasCyrillic2Parameter.fontParameters;
            bebasCyrillic2FontParameter.size = smallFontSize;
            bebasCyrillic2FontParameter.characters = " ,\u00a0ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890\"\u201d\u201c\u201e\u2019\u00aa\u2116!`\u00bf\u2026?'.;:()[]{}<>|/@\\^$\u20ac\u00a1\u00a2\u00a3\u00a4\u00a5\u00a6\u00a7\u00b2\u00b3\u00b5\u00b7-\u2013\u2014%+=#_&~*\u00a9\u00ab\u00ae\u00b0\u00b1\u00b4\u00ba\u00bb\u00d7\u00d8\u00f7\u00f8\u2022\u2605\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430\u0431\u0432\u0433\u0491\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u0457\u0456\u044a\u044c\u0454\u044b\u044d\u044e\u044f\u0410\u0411\u0412\u0413\u0490\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u0407\u0406\u042a\u042c\u042b\u0404\u042d\u042e\u042f\u040e\u045e\u0131\u011e\u011f\u015e\u015f\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u0458\u0120\u0121\u0113\u0112\u0100\u0101\u0162\u0163";
            bebasCyrillic2Descriptor = new AssetDescriptor<>("fonts/Bebas_Neue_Cyrillic_2.ttf", BitmapFont.class, bebasCyrillic2Parameter);
            assetManager.load(bebasCyrillic2Descriptor);
            FreetypeFontLoader.FreeTypeFontLoaderParameter iconsParameter = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            iconsParameter.fontFileName = "fonts/icons.ttf";
            FreeTypeFontGenerator.FreeTypeFontParameter iconsFontParameter = iconsParameter.fontParameters;
            iconsFontParameter.size = iconsFontSize;
            // Both icon fonts use this same glyph list and differ only in source file and size.
            iconsFontParameter.characters = "\u0410\u0411\u0412\u0413\u0414\u0415\u0416\u0417\u0418\u0419\u041c\u041d\u041a\u041b\u041e\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042c\u042a\u042b\u0406\u042d\u042e\u0430\u0431\u0432\u0433\u0434\u0435\u0436\u0437\u0438\u0439\u043a\u043b~_.,!@^#$%?&()<>*0123456789;:+-=|[]{}abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
            iconsDescriptor = new AssetDescriptor<>("fonts/icons.ttf", BitmapFont.class, iconsParameter);
            assetManager.load(iconsDescriptor);
            FreetypeFontLoader.FreeTypeFontLoaderParameter icons2Parameter = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            icons2Parameter.fontFileName = "fonts/icons_2.ttf";
            FreeTypeFontGenerator.FreeTypeFontParameter icons2FontParameter = icons2Parameter.fontParameters;
            icons2FontParameter.size = bigIconsFontSize;
            icons2FontParameter.characters = "\u0410\u0411\u0412\u0413\u0414\u0415\u0416\u0417\u0418\u0419\u041c\u041d\u041a\u041b\u041e\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042c\u042a\u042b\u0406\u042d\u042e\u0430\u0431\u0432\u0433\u0434\u0435\u0436\u0437\u0438\u0439\u043a\u043b~_.,!@^#$%?&()<>*0123456789;:+-=|[]{}abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
            icons2Descriptor = new AssetDescriptor<>("fonts/icons_2.ttf", BitmapFont.class, icons2Parameter);
            assetManager.load(icons2Descriptor);
            FreetypeFontLoader.FreeTypeFontLoaderParameter playRegularParameter = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            playRegularParameter.fontFileName = "fonts/Play-Regular.ttf";
            FreeTypeFontGenerator.FreeTypeFontParameter playRegularFontParameter = playRegularParameter.fontParameters;
            // Baked color, as with the bold font; text drawn with the regular font is tinted by
            // this color.
            playRegularFontParameter.color = UiConstants.paleRose;
            playRegularFontParameter.size = regularFontSize;
            playRegularFontParameter.characters = " ,\u00a0ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890\"\u201d\u201c\u201e\u2019\u00aa\u2116!`\u00bf\u2026?'.;:()[]{}<>|/@\\^$\u20ac\u00a1\u00a2\u00a3\u00a4\u00a5\u00a6\u00a7\u00b2\u00b3\u00b5\u00b7-\u2013\u2014%+=#_&~*\u00a9\u00ab\u00ae\u00b0\u00b1\u00b4\u00ba\u00bb\u00d7\u00d8\u00f7\u00f8\u2022\u2605\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430\u0431\u0432\u0433\u0491\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u0457\u0456\u044a\u044c\u0454\u044b\u044d\u044e\u044f\u0410\u0411\u0412\u0413\u0490\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u0407\u0406\u042a\u042c\u042b\u0404\u042d\u042e\u042f\u040e\u045e\u0131\u011e\u011f\u015e\u015f\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u0458\u0120\u0121\u0113\u0112\u0100\u0101\u0162\u0163";
            playRegularDescriptor = new AssetDescriptor<>("fonts/Play-Regular.ttf", BitmapFont.class, playRegularParameter);
            assetManager.load(playRegularDescriptor);
            FreetypeFontLoader.FreeTypeFontLoaderParameter arimoItalicParameter = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            arimoItalicParameter.fontFileName = "fonts/Arimo_Italic.ttf";
            FreeTypeFontGenerator.FreeTypeFontParameter arimoItalicFontParameter = arimoItalicParameter.fontParameters;
            // White glyphs let a draw-time color come through unchanged, unlike the two fonts with
            // a colored bake.
            arimoItalicFontParameter.color = Color.WHITE;
            arimoItalicFontParameter.size = capitalsFontSize;
            arimoItalicFontParameter.characters = " ,\u00a0ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890\"\u201d\u201c\u201e\u2019\u00aa\u2116!`\u00bf\u2026?'.;:()[]{}<>|/@\\^$\u20ac\u00a1\u00a2\u00a3\u00a4\u00a5\u00a6\u00a7\u00b2\u00b3\u00b5\u00b7-\u2013\u2014%+=#_&~*\u00a9\u00ab\u00ae\u00b0\u00b1\u00b4\u00ba\u00bb\u00d7\u00d8\u00f7\u00f8\u2022\u2605\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430\u0431\u0432\u0433\u0491\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u0457\u0456\u044a\u044c\u0454\u044b\u044d\u044e\u044f\u0410\u0411\u0412\u0413\u0490\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u0407\u0406\u042a\u042c\u042b\u0404\u042d\u042e\u042f\u040e\u045e\u0131\u011e\u011f\u015e\u015f\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u0458\u0120\u0121\u0113\u0112\u0100\u0101\u0162\u0163";
            arimoItalicDescriptor = new AssetDescriptor<>("fonts/Arimo_Italic.ttf", BitmapFont.class, arimoItalicParameter);
            assetManager.load(arimoItalicDescriptor);
        }

    }

    /**
     * Created during field initialization, so font sizes are fixed once, when the object is
     * constructed.
     */
    public FontAssets fonts = new FontAssets();
    /**
     * Filled by collectAssets from UiConstants.sceneFilesA, in list order.
     */
    public Array<Model> primaryGroups = new Array<>();

    /**
     * Filled by collectAssets from UiConstants.sceneFilesB, in list order.
     */
    public Array<Model> secondaryGroups = new Array<>();

    /**
     * These four fields stay null until scaleParticles fetches the effects; the tint methods need
     * them set first.
     */
    public ParticleEffect starEmitter2;
    public ParticleEffect starEmitter3;
    public ParticleEffect starEmitter6;
    public ParticleEffect splashEffect;

    /**
     * Set from the skin by loadAnswersButtons, so they are null until the skin has loaded.
     */
    public Drawable answersButton;
    public Drawable answersButtonDown;
    public Drawable answersButtonGreen;
    public Drawable answersButtonRed;

    public Skin skin;

    public TextureAtlas worldFlagsAtlas;
    public TextureAtlas tinyFlagsAtlas;

    public SoundEffects sounds;
    public WinSoundEffect winSound;
    public I18NBundle bundle;

    /**
     * Built once in the constructor; dispose checks it for null before disposing it.
     */
    public CountryGroup backgroundMusic;

    public GameScreen4(String name) {
        // Both resolvers use the same screen specs. Atlases and skins resolve through
        // InternalFileHandleResolver, textures through InternalFileHandleResolver.
        atlasLoader = new ResolutionFileResolver(new InternalFileHandleResolver(), UiConstants.SCREEN_SPECS);
        // Textures resolve through AssetKeyResolver wrapped in the resolution resolver, while
        // atlases and skins use the internal-file resolver.
        textureLoader = new ResolutionFileResolver(new AssetKeyResolver(), UiConstants.SCREEN_SPECS);
        assetManager = new AssetManager();
        this.name = name;
        settings = Settings.instance;
        // Loading settings before building the i18n parameter makes the bundle locale follow the
        // saved language, not a default.
        settings.load();
        // The Locale is built from the settings language string alone, so no country variant is
        // requested.
        i18nFormatter = new I18NBundleLoader.I18NBundleParameter(new Locale(settings.language));
        backgroundMusic = MeridiansModelFactory.build(false);
    }


    public void onPause() {

    }

    /**
     * Queues every asset except the skin, which createSkinDescriptor queues later because it needs
     * already-loaded fonts; nothing is fetched here.
     */
    public void queueAssets() {
        assetManager.setErrorListener(this);
        // Loaders are replaced before any load call, so textures, atlases and skins queued
        // afterwards resolve through the resolution-aware resolvers.
        assetManager.setLoader(Texture.class, new TextureLoader(this.textureLoader));
        assetManager.setLoader(TextureAtlas.class, new TextureAtlasLoader(this.atlasLoader));
        // The skin loader shares the atlas resolver, so the skin's own atlas resolves to the same
        // resolution variant as other atlases.
        assetManager.setLoader(Skin.class, new SkinLoader(this.atlasLoader));

        // Loads the bundle base name with the locale from i18nFormatter; loadBundle later fetches
        // it by this same base name.
        assetManager.load("i18n/sbs/MyBundle", I18NBundle.class, i18nFormatter);

        // Sets the FreeType loaders and queues all eight fonts.
        fonts.loadFonts();

        assetManager.load("images/flags_large/world.atlas", TextureAtlas.class);
        assetManager.load("images/tiny-flags.atlas", TextureAtlas.class);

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
        assetManager.load("sounds/fireworks.wav", Sound.class);
        // Queued as Music to match WinSoundEffect's get call; loading it as Sound would make that
        // get fail.
        assetManager.load("sounds/win.wav", Music.class);

        // Both model lists are queued together; unloadPrimaryAssets can later free the first list
        // on its own.
        for (String a : UiConstants.sceneFilesA) {
            assetManager.load(a, Model.class);
        }
        for (String b : UiConstants.sceneFilesB) {
            assetManager.load(b, Model.class);
        }
        // Gives Texture the manager used to reload managed textures after the graphics context is
        // lost.
        Texture.setAssetManager(assetManager);


        ParticleEffectLoader.ParticleEffectParameter particleEffectParameter = new ParticleEffectLoader.ParticleEffectParameter();
        // Particle images come from regions of this atlas instead of separate image files next to
        // the .pe files; one parameter object is reused for all four effects.
        particleEffectParameter.atlasFile = "skins/sbs/sbs-skin.atlas";
        assetManager.load("particles/star_emitter_2.pe", ParticleEffect.class, particleEffectParameter);
        assetManager.load("particles/star_emitter_3.pe", ParticleEffect.class, particleEffectParameter);
        assetManager.load("particles/star_emitter_6.pe", ParticleEffect.class, particleEffectParameter);
        assetManager.load("particles/splash.pe", ParticleEffect.class, particleEffectParameter);
    }

    /**
     * Call only after assignFonts: the map stores whatever font fields hold right now, so earlier
     * calls would pass null fonts to the skin.
     */
    public void createSkinDescriptor() {
        // The keys are the names the skin JSON can reference; seven fonts are registered and
        // regularFont is not among them.
        ObjectMap<String, Object> objectMap = new ObjectMap<>();
        objectMap.put("small-font", fonts.smallFont);
        objectMap.put("huge-font", fonts.hugeFont);
        objectMap.put("time-font", fonts.timeFont);
        objectMap.put("text3d-font", fonts.text3dFont);
        objectMap.put("icons-font", fonts.iconsFont);
        objectMap.put("big-icons-font", fonts.bigIconsFont);
        objectMap.put("capitals-font", fonts.capitalsFont);

        // SkinParameter resources are added to the skin before its JSON is read, so styles in the
        // JSON can use these fonts by name.
        SkinLoader.SkinParameter skinParameter = new SkinLoader.SkinParameter(objectMap);
        // Only queues the skin; the manager must finish loading again before loadSkin can fetch
        // it.
        assetManager.load("skins/sbs/sbs-skin.json", Skin.class, skinParameter);

    }

    /**
     * Needs scaleParticles to have set starEmitter2, and the effect must have at least two
     * emitters or Array.get throws.
     */
    public void tintStarEmitter2(Color color) {
        ParticleEmitter.GradientColorValue tint = starEmitter2.getEmitters().get(0).getTint();
        // getColors returns the live array, three floats per gradient stop; writing indices 0 to 2
        // changes the first stop of the loaded effect in place.
        float[] colors = tint.getColors();
        colors[0] = color.r;
        colors[1] = color.g;
        colors[2] = color.b;
        ParticleEmitter.GradientColorValue tint2 = starEmitter2.getEmitters().get(1).getTint();
        float[] colors2 = tint2.getColors();
        // The second emitter gets a lighter shade: each channel plus 0.3, clamped to 1. Example:
        // (0.8, 0.2, 0.5) becomes (1.0, 0.5, 0.8).
        colors2[0] = MathUtils.clamp(color.r + 0.3f, 0f, 1f);
        colors2[1] =  MathUtils.clamp(color.g + 0.3f, 0f, 1f);
        colors2[2] =  MathUtils.clamp(color.b + 0.3f, 0f, 1f);
    }

    /**
     * Tints only the first stop of the first emitter of the splash effect; later stops and other
     * emitters keep their colors.
     */
    public void tintSplash(Color color) {
        ParticleEmitter.GradientColorValue tint = splashEffect.getEmitters().get(0).getTint();
        float[] colors = tint.getColors();
        colors[0] = color.r;
        colors[1] = color.g;
        colors[2] = color.b;
    }

    /**
     * Requires loadSkin to have run. Each named drawable must be a Drawable, or the cast
     * throws ClassCastException.
     */
    public void loadAnswersButtons() {
        // Skin.getDrawable throws if no drawable, nine-patch, region or texture is registered
        // under the name, so each name must exist in the skin JSON or atlas.
        answersButton = (Drawable) skin.getDrawable("answers-button");
        answersButtonDown = (Drawable) skin.getDrawable("answers-button-down");
        answersButtonGreen = (Drawable) skin.getDrawable("answers-button-green");
        answersButtonRed = (Drawable) skin.getDrawable("answers-button-red");
    }

    @Override
    public void dispose() {
        // Removing the fonts first keeps Skin disposal from disposing fonts that the asset manager
        // owns; the seven names match those given in createSkinDescriptor.
        skin.remove("time-font", BitmapFont.class);
        skin.remove("huge-font", BitmapFont.class);
        skin.remove("icons-font", BitmapFont.class);
        skin.remove("big-icons-font", BitmapFont.class);
        skin.remove("small-font", BitmapFont.class);
        skin.remove("text3d-font", BitmapFont.class);
        skin.remove("capitals-font", BitmapFont.class);
        // backgroundMusic is not managed by the asset manager, so it is disposed separately.
        if (backgroundMusic != null) backgroundMusic.dispose();
        // Disposes every asset still held by the manager, including the skin, fonts, sounds,
        // models and particle effects.
        assetManager.dispose();
    }

    /**
     * AssetManager.unload drops one reference per path and disposes the model once none remain;
     * primaryGroups still holds its entries afterwards.
     */
    public void unloadPrimaryAssets() {
        for (String a : UiConstants.sceneFilesA) {
            assetManager.unload(a);
        }
    }

    /**
     * Requires font loading to have finished, since get throws for unloaded assets; each role
     * field takes the font from the descriptor queued for it in loadFonts.
     */
    public void assignFonts() {
        // Role and file differ by name: small uses Bebas 2, huge uses Bebas 1, time uses plain
        // Bebas, text3d uses Play Bold.
        fonts.smallFont = assetManager.get(fonts.bebasCyrillic2Descriptor);
        fonts.hugeFont = assetManager.get(fonts.bebasCyrillic1Descriptor);
        fonts.timeFont = assetManager.get(fonts.bebasCyrillicDescriptor);
        fonts.iconsFont = assetManager.get(fonts.iconsDescriptor);
        fonts.text3dFont = assetManager.get(fonts.playBoldDescriptor);
        fonts.regularFont = assetManager.get(fonts.playRegularDescriptor);
        fonts.bigIconsFont = assetManager.get(fonts.icons2Descriptor);
        fonts.capitalsFont = assetManager.get(fonts.arimoItalicDescriptor);
    }

    @Override
    public void error(AssetDescriptor aDescriptor, Throwable throwable) {
        // Only logs; because a listener is set, the manager does not throw, and the failed asset
        // stays absent for later get calls.
        Gdx.app.error("GameScreen4", "Could not load asset " + aDescriptor, throwable);
    }

    public void loadBundle() {
        // Fetches by the same base name used in queueAssets; the locale was fixed by i18nFormatter
        // at load time.
        bundle = assetManager.get("i18n/sbs/MyBundle", I18NBundle.class);
    }

    /**
     * Appends on each call, so calling it twice duplicates every model in both arrays.
     */
    public void collectAssets() {
        for (String a : UiConstants.sceneFilesA) {
            primaryGroups.add(assetManager.get(a, Model.class));
        }
        for (String b : UiConstants.sceneFilesB) {
            secondaryGroups.add(assetManager.get(b, Model.class));
        }
        // A combined copy, primary models first, is passed so normalizeSuffixes sees all models
        // without changing either field array; the model objects themselves are shared.
        Array<Model> g = new Array<>(primaryGroups);
        g.addAll(secondaryGroups);
        RecognitionTags.INSTANCE.normalizeSuffixes(name, g);
    }

    public void initSounds() {
        // Must run after loading; the SoundEffects constructor fetches all twelve sounds and
        // throws on the first one missing.
        sounds = new SoundEffects(assetManager);
    }

    public void initWinSound() {
        winSound = new WinSoundEffect(assetManager);
    }

    /**
     * Fetches the four effects and multiplies the high min and max of each emitter's X scale and
     * velocity by scale. Example: a highMax of 2 with scale 1.5 becomes 3.
     */
    public void scaleParticles(float scale) {
        // The manager returns the same cached effect each time, so a second call scales the values
        // again and compounds them.
        starEmitter2 = assetManager.get("particles/star_emitter_2.pe", ParticleEffect.class);
        starEmitter3 = assetManager.get("particles/star_emitter_3.pe", ParticleEffect.class);
        starEmitter6 = assetManager.get("particles/star_emitter_6.pe", ParticleEffect.class);
        splashEffect = assetManager.get("particles/splash.pe", ParticleEffect.class);

        for (ParticleEmitter emitter : splashEffect.getEmitters()) {
            float v1 = emitter.getXScale().getHighMin();
            emitter.getXScale().setHighMin(v1 * scale * 1f);
            float v2 = emitter.getXScale().getHighMax();
            emitter.getXScale().setHighMax(v2 * scale * 1f);

            float v5 = emitter.getVelocity().getHighMin();
            emitter.getVelocity().setHighMin(v5 * scale * 1f);
            float v6 = emitter.getVelocity().getHighMax();
            emitter.getVelocity().setHighMax(v6 * scale * 1f);
        }

        for (ParticleEmitter emitter : starEmitter2.getEmitters()) {
            float v1 = emitter.getXScale().getHighMin();
            emitter.getXScale().setHighMin(v1 * scale);
            float v2 = emitter.getXScale().getHighMax();
            emitter.getXScale().setHighMax(v2 * scale);

            float v5 = emitter.getVelocity().getHighMin();
            emitter.getVelocity().setHighMin(v5 * scale);
            float v6 = emitter.getVelocity().getHighMax();
            emitter.getVelocity().setHighMax(v6 * scale);
        }

        for (ParticleEmitter emitter : starEmitter3.getEmitters()) {
            float v1 = emitter.getXScale().getHighMin();
            emitter.getXScale().setHighMin(v1 * scale);
            float v2 = emitter.getXScale().getHighMax();
            emitter.getXScale().setHighMax(v2 * scale);

            float v5 = emitter.getVelocity().getHighMin();
            emitter.getVelocity().setHighMin(v5 * scale);
            float v6 = emitter.getVelocity().getHighMax();
            emitter.getVelocity().setHighMax(v6 * scale);
        }

        // starEmitter3 needs at least three emitters: the first stop of emitter 0 becomes gold,
        // emitter 1 a lighter gold and emitter 2 tan.
        ParticleEmitter.GradientColorValue tint = starEmitter3.getEmitters().get(0).getTint();
        float[] colors = tint.getColors();
        colors[0] = UiConstants.gold.r;
        colors[1] = UiConstants.gold.g;
        colors[2] = UiConstants.gold.b;
        ParticleEmitter.GradientColorValue tint2 = starEmitter3.getEmitters().get(1).getTint();
        float[] colors2 = tint2.getColors();
        // Each gold channel is raised by 0.5 and clamped to 1, so any channel already at 0.5 or
        // more ends at full brightness.
        colors2[0] = MathUtils.clamp(UiConstants.gold.r + 0.5f, 0f, 1f);
        colors2[1] =  MathUtils.clamp(UiConstants.gold.g + 0.5f, 0f, 1f);
        colors2[2] =  MathUtils.clamp(UiConstants.gold.b + 0.5f, 0f, 1f);
        ParticleEmitter.GradientColorValue tint3 = starEmitter3.getEmitters().get(2).getTint();
        float[] colors3 = tint3.getColors();
        colors3[0] = UiConstants.tan.r;
        colors3[1] = UiConstants.tan.g;
        colors3[2] = UiConstants.tan.b;

        // Scaled exactly like the other star effects; it is not tinted here.
        for (ParticleEmitter emitter : starEmitter6.getEmitters()) {
            float v1 = emitter.getXScale().getHighMin();
            emitter.getXScale().setHighMin(v1 * scale);
            float v2 = emitter.getXScale().getHighMax();
            emitter.getXScale().setHighMax(v2 * scale);

            float v5 = emitter.getVelocity().getHighMin();
            emitter.getVelocity().setHighMin(v5 * scale);
            float v6 = emitter.getVelocity().getHighMax();
            emitter.getVelocity().setHighMax(v6 * scale);
        }
    }

    public void loadSkin() {
        // Works only after createSkinDescriptor queued the skin and loading finished a second
        // time.
        skin = assetManager.get("skins/sbs/sbs-skin.json", Skin.class);
    }




    /**
     * Also stores both atlases in fields; Linear filtering for minification and magnification
     * smooths flags drawn at sizes other than their native one.
     */
    public void applyLinearFilters() {
        worldFlagsAtlas = assetManager.get("images/flags_large/world.atlas", TextureAtlas.class);
        for (Texture texture : worldFlagsAtlas.getTextures()) {
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
        tinyFlagsAtlas = assetManager.get("images/tiny-flags.atlas", TextureAtlas.class);
        for (Texture texture : tinyFlagsAtlas.getTextures()) {
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
    }
}
