/*
 * Loads the assets the screens share and hands them out as typed fields. The embedded AssetManager
 * queues a translation bundle, FreeType fonts, a flag atlas, sounds, win music, 3D models and
 * particle effects, and the getters pull them out once loading has finished. The order that works
 * is: constructor, queueAssets, wait until the fonts are loaded, refreshFonts, queueSkin, wait
 * until loading finishes again, then getters such as loadSkin, loadBundle, configureFlagFilters,
 * initSounds, initWinMusic, collectAssets and scaleParticles. Each getter calls AssetManager.get,
 * which throws if its asset has not loaded. The inner FontSet, SoundEffects and WinMusicPlayer use
 * the outer assetManager and settings, and dispose releases the overlay and every managed asset.
 */
package unnamed;

import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGeneratorLoader;
import com.badlogic.gdx.assets.loaders.I18NBundleLoader;
import com.badlogic.gdx.assets.AssetErrorListener;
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
 * Registers itself as the manager's AssetErrorListener, so a failed load is passed to error()
 * instead of being thrown from the manager.
 */
public class LoadingScreen2 implements Disposable, AssetErrorListener {
    /**
     * Set only by loadBundle and null before then.
     */
    public I18NBundle bundle;
    public WinMusicPlayer winMusicPlayer;
    public SoundEffects sounds;
    public CountryGroup overlay;
    public Skin skin;
    /**
     * Assigned by scaleParticles, and tintSplash depends on it, so scaleParticles must run first.
     */
    public ParticleEffect splashEffect;
    /**
     * These are the instances the AssetManager holds, so emitter edits made here are seen by every
     * other holder of the same asset.
     */
    public ParticleEffect starEmitter2, starEmitter3, starEmitter6;
    /**
     * Set by configureFlagFilters.
     */
    public TextureAtlas flagsAtlas;
    /**
     * Filled from the skin by loadAnswerDrawables and null until then.
     */
    public Drawable answersButton, answersButtonDown, answersButtonGreen, answersButtonRed;
    /**
     * Created before assetManager below is assigned. This works because FontSet touches
     * assetManager only inside queueFonts, while its sizes read the screen width at this moment.
     */
    public FontSet fonts = new FontSet();
    public Settings settings;
    /**
     * Holds the Model assets from UiConstants.sceneFilesA in list order, appended by
     * collectAssets.
     */
    public Array<Model> soundAssets = new Array<>();
    /**
     * Holds the Model assets from UiConstants.sceneFilesB in list order, appended by
     * collectAssets.
     */
    public Array<Model> musicAssets = new Array<>();
    /**
     * Chooses among the resolutions in UiConstants.SCREEN_SPECS by the current screen size. The
     * wrapped internal resolver supplies the actual file handle.
     */
    public ResolutionFileResolver assetResolver = new ResolutionFileResolver(
            new InternalFileHandleResolver(),
            UiConstants.SCREEN_SPECS
    );
    /**
     * Owns every loaded asset, and its dispose at the end of dispose unloads all of them.
     */
    public AssetManager assetManager = new AssetManager();
    /**
     * Fixed at construction from the language setting, so a later change to settings.language does
     * not reach the bundle load.
     */
    public I18NBundleLoader.I18NBundleParameter bundleParameter;
    /**
     * Passed with the combined models to RecognitionTags in collectAssets.
     */
    public String name;


    public LoadingScreen2(String name) {
        this.name = name;
        // Settings must be loaded here, before the next line reads the language and before
        // SoundEffects and WinMusicPlayer read the volume and the enabled flag.
        settings = Settings.instance;
        settings.load();
        // Locale(String) treats the stored string as a language code, and the bundle queued in
        // queueAssets loads for that locale.
        bundleParameter = new I18NBundleLoader.I18NBundleParameter(new Locale(settings.language));
        // Built with false, and released in dispose only when it is not null.
        overlay = MeridiansModelFactory.build(false);
    }

    public void initSounds() {
        // The SoundEffects constructor fetches each of the twelve Sound files queued in
        // queueAssets, so all of them must have finished loading.
        sounds = new SoundEffects(assetManager);
    }

    public void configureFlagFilters() {
        // Throws unless the atlas queued in queueAssets has finished loading.
        flagsAtlas = assetManager.get("images/tiny-flags.atlas", TextureAtlas.class);
        // Sets linear filtering for shrinking and enlarging on every page texture of the atlas, so
        // flags drawn at a size other than their pixel size are smoothed rather than blocky.
        for (Texture texture : flagsAtlas.getTextures())
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    }

    public void resume() {

    }

    /**
     * Only queues assets; nothing can be fetched until the manager finishes loading. Call this
     * once, before refreshFonts, queueSkin or any getter.
     */
    public void queueAssets() {
        // Set before any load call, so a failure in any queued asset reaches error().
        assetManager.setErrorListener(this);

        // Textures, atlases and the skin resolve through assetResolver, which falls back across
        // UiConstants.SCREEN_SPECS. The fonts in FontSet use a plain InternalFileHandleResolver instead.
        assetManager.setLoader(Texture.class, new TextureLoader(assetResolver));
        assetManager.setLoader(TextureAtlas.class, new TextureAtlasLoader(assetResolver));
        // The skin loader queues a TextureAtlas dependency next to the json, and that atlas then
        // loads through the atlas loader set on the line above.
        assetManager.setLoader(Skin.class, new SkinLoader(assetResolver));

        // The bundleParameter applies the locale chosen in the constructor. loadBundle reads the
        // bundle back by the same path.
        assetManager.load("i18n/sbs/MyBundle", I18NBundle.class, bundleParameter);

        // Registers the FreeType loaders and queues the eight fonts. The font fields stay null
        // until refreshFonts.
        fonts.queueFonts();

        // Read back by configureFlagFilters.
        assetManager.load("images/tiny-flags.atlas", TextureAtlas.class);

        // The SoundEffects constructor fetches each of these twelve paths, so a path changed here
        // must be changed there too.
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
        // Loaded as Music, which streams the file instead of holding it in memory. WinMusicPlayer
        // fetches it by this path.
        assetManager.load("sounds/win.wav", Music.class);

        // collectAssets reads these models into soundAssets, and unloadSounds unloads them.
        for (String sceneFile : UiConstants.sceneFilesA)
            assetManager.load(sceneFile, Model.class);

        // collectAssets reads these into musicAssets, and they stay loaded until dispose.
        for (String sceneFile : UiConstants.sceneFilesB)
            assetManager.load(sceneFile, Model.class);

        // Lets managed textures be reloaded through this manager after the graphics context is
        // lost.
        Texture.setAssetManager(assetManager);
        ParticleEffectLoader.ParticleEffectParameter params = new ParticleEffectLoader.ParticleEffectParameter();
        // With atlasFile set, the particle loader takes emitter images from this atlas instead of
        // separate image files. That atlas loads through the atlas loader set above, and the four
        // effects below share this one params object.
        params.atlasFile = "skins/sbs/sbs-skin.atlas";

        // scaleParticles reads these effects back and rescales them.
        assetManager.load("particles/star_emitter_2.pe", ParticleEffect.class, params);
        assetManager.load("particles/star_emitter_3.pe", ParticleEffect.class, params);
        assetManager.load("particles/star_emitter_6.pe", ParticleEffect.class, params);
        assetManager.load("particles/splash.pe", ParticleEffect.class, params);
    }

    /**
     * The map stores the font objects as they are when this runs, so refreshFonts must already
     * have filled them.
     */
    public void queueSkin() {

        // SkinLoader adds these named resources to the skin before parsing the json, so the json
        // can refer to the fonts by these keys.
        ObjectMap<String, Object> x = new ObjectMap<>();
        x.put("small-font", fonts.smallFont2);
        x.put("huge-font", fonts.hugeFont);
        x.put("time-font", fonts.timeFont);
        // The "text3d-font" key gets smallFont, which refreshFonts fetches through
        // text3dFontAsset. "small-font" above gets smallFont2 from the tiny-sized font, and
        // regularFont is not given to the skin.
        x.put("text3d-font", fonts.smallFont);
        x.put("icons-font", fonts.iconsFont);
        x.put("big-icons-font", fonts.bigIconsFont);
        x.put("capitals-font", fonts.capitalsFont);

        SkinLoader.SkinParameter skinParams = new SkinLoader.SkinParameter(x);
        // loadSkin reads the skin back by this path, and dispose removes the same seven names from
        // it.
        assetManager.load("skins/sbs/sbs-skin.json", Skin.class, skinParams);
    }

    /**
     * Needs scaleParticles to have set starEmitter2 first, and that effect must have at least two
     * emitters or Array.get throws. Only the first three entries of each tint array change, which
     * are the RGB of the gradient's first colour point.
     */
    public void tintStars(Color color) {
        float[] starFirstLayer = starEmitter2.getEmitters().get(0).getTint().getColors();
        starFirstLayer[0] = color.r;
        starFirstLayer[1] = color.g;
        starFirstLayer[2] = color.b;

        float[] starSecondLayer = starEmitter2.getEmitters().get(1).getTint().getColors();
        // Brightens the second emitter by 0.3 per channel and clamps each channel to 0..1, so r
        // 0.8, g 0.2, b 0.5 becomes 1.0, 0.5, 0.8.
        starSecondLayer[0] = MathUtils.clamp(color.r + 0.3f, 0f, 1f);
        starSecondLayer[1] = MathUtils.clamp(color.g + 0.3f, 0f, 1f);
        starSecondLayer[2] = MathUtils.clamp(color.b + 0.3f, 0f, 1f);
    }

    /**
     * Needs scaleParticles first to set splashEffect. Only emitter 0 is tinted, and the other
     * emitters keep the colours from the file.
     */
    public void tintSplash(Color color) {
        float[] splashSplash = splashEffect.getEmitters().get(0).getTint().getColors();
        splashSplash[0] = color.r;
        splashSplash[1] = color.g;
        splashSplash[2] = color.b;
    }

    /**
     * Needs loadSkin first, and Skin.getDrawable throws when a name is not registered in the skin.
     */
    public void loadAnswerDrawables() {
        answersButton = (Drawable) skin.getDrawable("answers-button");
        answersButtonDown = (Drawable) skin.getDrawable("answers-button-down");
        answersButtonGreen = (Drawable) skin.getDrawable("answers-button-green");
        answersButtonRed = (Drawable) skin.getDrawable("answers-button-red");
    }

    /**
     * Expects skin to have been set by loadSkin.
     */
    @Override
    public void dispose() {
        // These seven names are the fonts given to the skin in queueSkin. Removing them first
        // stops the skin's own dispose, which runs when the manager unloads it, from disposing
        // fonts the manager also disposes as separate assets.
        skin.remove("time-font", BitmapFont.class);
        skin.remove("huge-font", BitmapFont.class);
        skin.remove("icons-font", BitmapFont.class);
        skin.remove("big-icons-font", BitmapFont.class);
        skin.remove("small-font", BitmapFont.class);
        skin.remove("text3d-font", BitmapFont.class);
        skin.remove("capitals-font", BitmapFont.class);
        if (overlay != null)
            overlay.dispose();
        // Disposes every asset still loaded: skin, atlases, sounds, music, models and particle
        // effects. After this, neither the manager nor any field pulled from it may be used.
        assetManager.dispose();
    }

    /**
     * Unloads each model path in UiConstants.sceneFilesA, but the references already appended to
     * soundAssets stay in that array.
     */
    public void unloadSounds() {
        for (String sceneFile : UiConstants.sceneFilesA)
            assetManager.unload(sceneFile);
    }

    /**
     * Must run after the queued fonts have loaded and before queueSkin. Each field is fetched
     * through its own descriptor: smallFont comes from text3dFontAsset and smallFont2 from
     * smallFont2Asset.
     */
    public void refreshFonts() {
        fonts.smallFont2 = assetManager.get(fonts.smallFont2Asset);
        fonts.hugeFont = assetManager.get(fonts.hugeFontAsset);
        fonts.timeFont = assetManager.get(fonts.timeFontAsset);
        fonts.iconsFont = assetManager.get(fonts.iconsFontAsset);
        fonts.smallFont = assetManager.get(fonts.text3dFontAsset);
        fonts.regularFont = assetManager.get(fonts.regularFontAsset);
        fonts.bigIconsFont = assetManager.get(fonts.bigIconsFontAsset);
        fonts.capitalsFont = assetManager.get(fonts.capitalsFontAsset);

    }

    /**
     * The manager calls this instead of throwing when an asset or one of its dependencies fails.
     * The failed asset is then unavailable, and a later get on it throws.
     */
    @Override
    public void error(AssetDescriptor descriptor, Throwable throwable) {
        // Logs the file name and the throwable under the tag LoadingScreen2, and the other queued
        // assets keep loading.
        Gdx.app.error("LoadingScreen2", "Could not load " + descriptor.fileName, throwable);
    }

    public void loadBundle() {
        // Throws unless the bundle queued in queueAssets has loaded.
        bundle = assetManager.get("i18n/sbs/MyBundle", I18NBundle.class);
    }

    /**
     * Needs the models from both lists to be loaded. Nothing clears the arrays first, so a second
     * call appends every model again.
     */
    public void collectAssets() {
        for (String sceneFile : UiConstants.sceneFilesA)
            soundAssets.add(assetManager.get(sceneFile, Model.class));

        for (String sceneFile : UiConstants.sceneFilesB)
            musicAssets.add(assetManager.get(sceneFile, Model.class));

        // Copies soundAssets into a new array, so appending musicAssets leaves soundAssets
        // unchanged. The combined list holds the sceneFilesA models first, then the sceneFilesB
        // models.
        Array<Model> allAssets = new Array<>(soundAssets);
        allAssets.addAll(musicAssets);

        // Passes the name and the combined models to the RecognitionTags singleton.
        RecognitionTags.INSTANCE.normalizeSuffixes(name, allAssets);
    }

    public void initWinMusic() {
        // Throws unless the win music has loaded.
        winMusicPlayer = new WinMusicPlayer(assetManager);
    }

    /**
     * Fetches the four effects, scales the low and high ranges of each emitter's X scale and
     * velocity, then sets starEmitter3's colours. The effects are the manager's instances, so
     * calls compound: scaling by 2 twice turns a lowMin of 10 into 40.
     */
    public void scaleParticles(float scale) {
        starEmitter2 = assetManager.get("particles/star_emitter_2.pe", ParticleEffect.class);
        starEmitter3 = assetManager.get("particles/star_emitter_3.pe", ParticleEffect.class);
        starEmitter6 = assetManager.get("particles/star_emitter_6.pe", ParticleEffect.class);

        splashEffect = assetManager.get("particles/splash.pe", ParticleEffect.class);

        // scale the size and speed of every emitter by the given factor
        for (ParticleEmitter emitter : splashEffect.getEmitters()) {
            // With a scale of 0.5, a low X-scale range of 40..60 becomes 20..30.
            float min = emitter.getXScale().getLowMin();
            emitter.getXScale().setLowMin(min * scale * 1f);

            float max = emitter.getXScale().getLowMax();
            emitter.getXScale().setLowMax(max * scale * 1f);

            min = emitter.getVelocity().getLowMin();
            emitter.getVelocity().setLowMin(min * scale * 1f);

            max = emitter.getVelocity().getLowMax();
            emitter.getVelocity().setLowMax(max * scale * 1f);
            // setHigh replaces both ends of the high range in one call, using the values read from
            // the emitter before the change.
            emitter.getXScale().setHigh(emitter.getXScale().getHighMin() * scale, emitter.getXScale().getHighMax() * scale);
            emitter.getVelocity().setHigh(emitter.getVelocity().getHighMin() * scale, emitter.getVelocity().getHighMax() * scale);
        }

        // starEmitter2 is scaled the same way as the splash.
        for (ParticleEmitter emitter : starEmitter2.getEmitters()) {
            float min = emitter.getXScale().getLowMin();
            emitter.getXScale().setLowMin(min * scale);

            float max = emitter.getXScale().getLowMax();
            emitter.getXScale().setLowMax(max * scale);

            min = emitter.getVelocity().getLowMin();
            emitter.getVelocity().setLowMin(min * scale);

            max = emitter.getVelocity().getLowMax();
            emitter.getVelocity().setLowMax(max * scale);
            emitter.getXScale().setHigh(emitter.getXScale().getHighMin() * scale, emitter.getXScale().getHighMax() * scale);
            emitter.getVelocity().setHigh(emitter.getVelocity().getHighMin() * scale, emitter.getVelocity().getHighMax() * scale);
        }

        // starEmitter3 is scaled the same way, before its colours are set below.
        for (ParticleEmitter emitter : starEmitter3.getEmitters()) {
            float min = emitter.getXScale().getLowMin();
            emitter.getXScale().setLowMin(min * scale);

            float max = emitter.getXScale().getLowMax();
            emitter.getXScale().setLowMax(max * scale);

            min = emitter.getVelocity().getLowMin();
            emitter.getVelocity().setLowMin(min * scale);

            max = emitter.getVelocity().getLowMax();
            emitter.getVelocity().setLowMax(max * scale);
            emitter.getXScale().setHigh(emitter.getXScale().getHighMin() * scale, emitter.getXScale().getHighMax() * scale);
            emitter.getVelocity().setHigh(emitter.getVelocity().getHighMin() * scale, emitter.getVelocity().getHighMax() * scale);
        }

        // starEmitter3 must have at least three emitters, and the first takes UiConstants.gold
        // unchanged.
        float[] starFirstLayer = starEmitter3.getEmitters().get(0).getTint().getColors();
        starFirstLayer[0] = UiConstants.gold.r;
        starFirstLayer[1] = UiConstants.gold.g;
        starFirstLayer[2] = UiConstants.gold.b;

        float[] starSecondLayer = starEmitter3.getEmitters().get(1).getTint().getColors();
        // The second layer is gold raised by 0.5 per channel and clamped, so any channel at 0.5 or
        // above ends at 1.0.
        starSecondLayer[0] = MathUtils.clamp(UiConstants.gold.r + 0.5f, 0f, 1f);
        starSecondLayer[1] = MathUtils.clamp(UiConstants.gold.g + 0.5f, 0f, 1f);
        starSecondLayer[2] = MathUtils.clamp(UiConstants.gold.b + 0.5f, 0f, 1f);

        // The third layer takes UiConstants.tan unchanged.
        float[] starThirdLayer = starEmitter3.getEmitters().get(2).getTint().getColors();
        starThirdLayer[0] = UiConstants.tan.r;
        starThirdLayer[1] = UiConstants.tan.g;
        starThirdLayer[2] = UiConstants.tan.b;

        // starEmitter6 is only scaled and gets no tint here.
        for (ParticleEmitter emitter : starEmitter6.getEmitters()) {
            float min = emitter.getXScale().getLowMin();
            emitter.getXScale().setLowMin(min * scale);

            float max = emitter.getXScale().getLowMax();
            emitter.getXScale().setLowMax(max * scale);

            min = emitter.getVelocity().getLowMin();
            emitter.getVelocity().setLowMin(min * scale);

            max = emitter.getVelocity().getLowMax();
            emitter.getVelocity().setLowMax(max * scale);
            emitter.getXScale().setHigh(emitter.getXScale().getHighMin() * scale, emitter.getXScale().getHighMax() * scale);
            emitter.getVelocity().setHigh(emitter.getVelocity().getHighMin() * scale, emitter.getVelocity().getHighMax() * scale);
        }
    }

    public void loadSkin() {
        // Throws unless the skin queued by queueSkin and its atlas dependency have loaded.
        skin = assetManager.get("skins/sbs/sbs-skin.json", Skin.class);
    }

    /**
     * Non-static, so it reaches the outer assetManager. Fields hold both the descriptors used to
     * queue the fonts and the fonts fetched later by refreshFonts.
     */
    public class FontSet {
        public BitmapFont smallFont, smallFont2, hugeFont, timeFont, iconsFont, regularFont, bigIconsFont, capitalsFont;
        public AssetDescriptor<BitmapFont> regularFontAsset, hugeFontAsset, smallFont2Asset;
        public AssetDescriptor<BitmapFont> iconsFontAsset, text3dFontAsset, timeFontAsset, bigIconsFontAsset, capitalsFontAsset;
        /**
         * Window width in pixels, read once when FontSet is built. Each size below is a fraction
         * of it truncated toward zero; for a width of 1080 that gives tiny 54, huge 142, icons 64,
         * icons2 108, regular 60, italic 30, text3d 30 and time 75.
         */
        public int baseSize = Gdx.graphics.getWidth();
        public int tinySize = (int) (baseSize * 0.05f);
        public int hugeSize = (int) (baseSize * 0.132f);
        public int iconsSize = (int) (baseSize * 0.06f);
        public int icons2Size = (int) (baseSize * 0.1f);
        public int regularSize = (int) (baseSize * 0.056f);
        /**
         * italicSize sizes the capitals font, and text3dSize is the same fraction.
         */
        public int italicSize = (int) (baseSize * 0.028f);
        public int text3dSize = (int) (baseSize * 0.028f);
        public int timeSize = (int) (baseSize * 0.07f);

        /**
         * Uses the outer assetManager, so it only works once that field is assigned. queueAssets
         * calls it.
         */
        public void queueFonts() {
            FreeTypeFontGenerator.FreeTypeFontParameter data1, data2, data3, data4, data5, data6, data7, data8;
            InternalFileHandleResolver resolver = new InternalFileHandleResolver();
            // With the ".ttf" suffix, only BitmapFont paths ending in .ttf go through FreeType;
            // other BitmapFont paths keep the default loader.
            assetManager.setLoader(FreeTypeFontGenerator.class, new FreeTypeFontGeneratorLoader(resolver));
            assetManager.setLoader(BitmapFont.class, ".ttf", new FreetypeFontLoader(resolver));

            // Each block sets a font file, a size, an optional colour and the characters to
            // rasterize. It keeps the descriptor in a field so refreshFonts can fetch exactly this
            // font. Only the listed characters get glyphs.
            FreetypeFontLoader.FreeTypeFontLoaderParameter text3dParams = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            // Each of the eight fonts uses its own file name, because the manager tracks loaded
            // assets by file name. A second load of the same path would reuse the first font
            // instead of generating another.
            text3dParams.fontFileName = "fonts/Play-Bold.ttf";
            data5 = text3dParams.fontParameters;
            // The colour is baked into the glyph pixels of this font.
            data5.color = UiConstants.cyanTint;
            data5.size = text3dSize;
            data5.characters = " ,\u00a0ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890\"\u201d\u201c\u201e\u2019\u00aa\u2116!`\u00bf\u2026?'.;:()[]{}<>|/@\\^$\u20ac\u00a1\u00a2\u00a3\u00a4\u00a5\u00a6\u00a7\u00b2\u00b3\u00b5\u00b7-\u2013\u2014%+=#_&~*\u00a9\u00ab\u00ae\u00b0\u00b1\u00b4\u00ba\u00bb\u00d7\u00d8\u00f7\u00f8\u2022\u2605\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430\u0431\u0432\u0433\u0491\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u0457\u0456\u044a\u044c\u0454\u044b\u044d\u044e\u044f\u0410\u0411\u0412\u0413\u0490\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u0407\u0406\u042a\u042c\u042b\u0404\u042d\u042e\u042f\u040e\u045e\u0131\u011e\u011f\u015e\u015f\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u0458\u0120\u0121\u0113\u0112\u0100\u0101\u0162\u0163";
            text3dFontAsset = new AssetDescriptor<>(text3dParams.fontFileName, BitmapFont.class, text3dParams);
            assetManager.load(text3dFontAsset);

            // No colour is set, so the generator's default applies.
            FreetypeFontLoader.FreeTypeFontLoaderParameter timeParams = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            timeParams.fontFileName = "fonts/Bebas_Neue_Cyrillic.ttf";
            data6 = timeParams.fontParameters;
            data6.size = timeSize;
            data6.characters = " ,\u00a0ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890\"\u201d\u201c\u201e\u2019\u00aa\u2116!`\u00bf\u2026?'.;:()[]{}<>|/@\\^$\u20ac\u00a1\u00a2\u00a3\u00a4\u00a5\u00a6\u00a7\u00b2\u00b3\u00b5\u00b7-\u2013\u2014%+=#_&~*\u00a9\u00ab\u00ae\u00b0\u00b1\u00b4\u00ba\u00bb\u00d7\u00d8\u00f7\u00f8\u2022\u2605\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430\u0431\u0432\u0433\u0491\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u0457\u0456\u044a\u044c\u0454\u044b\u044d\u044e\u044f\u0410\u0411\u0412\u0413\u0490\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u0407\u0406\u042a\u042c\u042b\u0404\u042d\u042e\u042f\u040e\u045e\u0131\u011e\u011f\u015e\u015f\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u0458\u0120\u0121\u0113\u0112\u0100\u0101\u0162\u0163";
            timeFontAsset = new AssetDescriptor<>(timeParams.fontFileName, BitmapFont.class, timeParams);
            assetManager.load(timeFontAsset);

            FreetypeFontLoader.FreeTypeFontLoaderParameter hugeParams = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            hugeParams.fontFileName = "fonts/Bebas_Neue_Cyrillic_1.ttf";
            data2 = hugeParams.fontParameters;
            data2.size = hugeSize;
            // This list is shorter than the other text fonts' lists and applies to this font only.
            data2.characters = " ,\u00a0ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890%\u2019!`\u00bf\u2026?'.\u00a1\u00b7-\u2013\u2014\u00b4\u00c4\u00d6\u1e9e\u00dc\u00c2\u00c0\u00c7\u00c9\u00ca\u00c8\u00cb\u00ce\u00cf\u00d4\u00db\u00d9\u0178\u00c6\u0152\u00d1\u00c1\u00cd\u00d3\u00da\u00d2\u00cc\u00c3\u00d5\u0410\u0411\u0412\u0413\u0490\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u0407\u0406\u042a\u042c\u042b\u0404\u042d\u042e\u042f\u040e\u0131\u011e\u015e\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0218\u021a\u0160\u010c\u040f\u040b\u040a\u0409\u0402\u017d\u0110\u0150\u0170\u010e\u011a\u0147\u0158\u0164\u016e\u00dd\u0139\u013d\u0154\u00d8\u00c5\u0130\u016c\u0408\u0120\u0112\u0100\u0162";
            hugeFontAsset = new AssetDescriptor<>(hugeParams.fontFileName, BitmapFont.class, hugeParams);
            assetManager.load(hugeFontAsset);

            FreetypeFontLoader.FreeTypeFontLoaderParameter tinyParams = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            tinyParams.fontFileName = "fonts/Bebas_Neue_Cyrillic_2.ttf";
            data1 = tinyParams.fontParameters;
            data1.size = tinySize;
            data1.characters = " ,\u00a0ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890\"\u201d\u201c\u201e\u2019\u00aa\u2116!`\u00bf\u2026?'.;:()[]{}<>|/@\\^$\u20ac\u00a1\u00a2\u00a3\u00a4\u00a5\u00a6\u00a7\u00b2\u00b3\u00b5\u00b7-\u2013\u2014%+=#_&~*\u00a9\u00ab\u00ae\u00b0\u00b1\u00b4\u00ba\u00bb\u00d7\u00d8\u00f7\u00f8\u2022\u2605\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430\u0431\u0432\u0433\u0491\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u0457\u0456\u044a\u044c\u0454\u044b\u044d\u044e\u044f\u0410\u0411\u0412\u0413\u0490\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u0407\u0406\u042a\u042c\u042b\u0404\u042d\u042e\u042f\u040e\u045e\u0131\u011e\u011f\u015e\u015f\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u0458\u0120\u0121\u0113\u0112\u0100\u0101\u0162\u0163";
            // refreshFonts puts this font into smallFont2, and queueSkin registers it as
            // "small-font".
            smallFont2Asset = new AssetDescriptor<>(tinyParams.fontFileName, BitmapFont.class, tinyParams);
            assetManager.load(smallFont2Asset);

            FreetypeFontLoader.FreeTypeFontLoaderParameter iconsFontParams = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            iconsFontParams.fontFileName = "fonts/icons.ttf";
            data3 = iconsFontParams.fontParameters;
            data3.size = iconsSize;
            // Both icon fonts rasterize this same character string, at iconsSize here and
            // icons2Size below.
            data3.characters = "\u0410\u0411\u0412\u0413\u0414\u0415\u0416\u0417\u0418\u0419\u041c\u041d\u041a\u041b\u041e\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042c\u042a\u042b\u0406\u042d\u042e\u0430\u0431\u0432\u0433\u0434\u0435\u0436\u0437\u0438\u0439\u043a\u043b~_.,!@^#$%?&()<>*0123456789;:+-=|[]{}abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
            iconsFontAsset = new AssetDescriptor<>(iconsFontParams.fontFileName, BitmapFont.class, iconsFontParams);
            assetManager.load(iconsFontAsset);

            FreetypeFontLoader.FreeTypeFontLoaderParameter bigIconsParameter = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            bigIconsParameter.fontFileName = "fonts/icons_2.ttf";
            data4 = bigIconsParameter.fontParameters;
            data4.size = icons2Size;
            data4.characters = "\u0410\u0411\u0412\u0413\u0414\u0415\u0416\u0417\u0418\u0419\u041c\u041d\u041a\u041b\u041e\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042c\u042a\u042b\u0406\u042d\u042e\u0430\u0431\u0432\u0433\u0434\u0435\u0436\u0437\u0438\u0439\u043a\u043b~_.,!@^#$%?&()<>*0123456789;:+-=|[]{}abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
            bigIconsFontAsset = new AssetDescriptor<>(bigIconsParameter.fontFileName, BitmapFont.class, bigIconsParameter);
            assetManager.load(bigIconsFontAsset);

            FreetypeFontLoader.FreeTypeFontLoaderParameter regularParams = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            regularParams.fontFileName = "fonts/Play-Regular.ttf";
            data7 = regularParams.fontParameters;
            // Tinted with UiConstants.paleRose; this font is fetched into regularFont but never
            // given to the skin.
            data7.color = UiConstants.paleRose;
            data7.size = regularSize;
            data7.characters = " ,\u00a0ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890\"\u201d\u201c\u201e\u2019\u00aa\u2116!`\u00bf\u2026?'.;:()[]{}<>|/@\\^$\u20ac\u00a1\u00a2\u00a3\u00a4\u00a5\u00a6\u00a7\u00b2\u00b3\u00b5\u00b7-\u2013\u2014%+=#_&~*\u00a9\u00ab\u00ae\u00b0\u00b1\u00b4\u00ba\u00bb\u00d7\u00d8\u00f7\u00f8\u2022\u2605\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430\u0431\u0432\u0433\u0491\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u0457\u0456\u044a\u044c\u0454\u044b\u044d\u044e\u044f\u0410\u0411\u0412\u0413\u0490\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u0407\u0406\u042a\u042c\u042b\u0404\u042d\u042e\u042f\u040e\u045e\u0131\u011e\u011f\u015e\u015f\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u0458\u0120\u0121\u0113\u0112\u0100\u0101\u0162\u0163";
            regularFontAsset = new AssetDescriptor<>(regularParams.fontFileName, BitmapFont.class, regularParams);
            assetManager.load(regularFontAsset);

            FreetypeFontLoader.FreeTypeFontLoaderParameter capitalsFontParams = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            capitalsFontParams.fontFileName = "fonts/Arimo_Italic.ttf";
            data8 = capitalsFontParams.fontParameters;
            // Fetched into capitalsFont at italicSize and registered in the skin as
            // "capitals-font".
            data8.color = Color.WHITE;
            data8.size = italicSize;
            data8.characters = " ,\u00a0ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890\"\u201d\u201c\u201e\u2019\u00aa\u2116!`\u00bf\u2026?'.;:()[]{}<>|/@\\^$\u20ac\u00a1\u00a2\u00a3\u00a4\u00a5\u00a6\u00a7\u00b2\u00b3\u00b5\u00b7-\u2013\u2014%+=#_&~*\u00a9\u00ab\u00ae\u00b0\u00b1\u00b4\u00ba\u00bb\u00d7\u00d8\u00f7\u00f8\u2022\u2605\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430\u0431\u0432\u0433\u0491\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u0457\u0456\u044a\u044c\u0454\u044b\u044d\u044e\u044f\u0410\u0411\u0412\u0413\u0490\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u0407\u0406\u042a\u042c\u042b\u0404\u042d\u042e\u042f\u040e\u045e\u0131\u011e\u011f\u015e\u015f\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u0458\u0120\u0121\u0113\u0112\u0100\u0101\u0162\u0163";
            capitalsFontAsset = new AssetDescriptor<>(capitalsFontParams.fontFileName, BitmapFont.class, capitalsFontParams);
            assetManager.load(capitalsFontAsset);
        }
    }

    /**
     * Holds the twelve sound effects and is built by initSounds once they have loaded. Each call
     * reads the outer settings, so a changed flag or volume takes effect on the next call.
     */
    public class SoundEffects {
        public final Sound
                rightSound, clickSound, failSound, slideSound, counterSound, diceSound
                , completedSound, heartbeatSound, dingSound, dingDingSound, beepSound, fireworksSound;
        /**
         * Id of the instance started by the latest play call. loop does not update it, and it
         * keeps its old value while effects are disabled.
         */
        public long lastSoundId;

        public SoundEffects(AssetManager manager) {
            rightSound = manager.get("sounds/right.wav", Sound.class);
            clickSound = manager.get("sounds/click.wav", Sound.class);
            failSound = manager.get("sounds/fail.wav", Sound.class);
            slideSound = manager.get("sounds/slide.wav", Sound.class);
            counterSound = manager.get("sounds/counter.wav", Sound.class);
            diceSound = manager.get("sounds/dice.wav", Sound.class);
            completedSound = manager.get("sounds/completed.wav", Sound.class);
            heartbeatSound = manager.get("sounds/heartbeat.wav", Sound.class);
            dingSound = manager.get("sounds/ding.wav", Sound.class);
            dingDingSound = manager.get("sounds/ding-ding.wav", Sound.class);
            beepSound = manager.get("sounds/beep.wav", Sound.class);
            fireworksSound = manager.get("sounds/fireworks.wav", Sound.class);
        }

        public void play(Sound sound) {
            if (settings.soundEffectsEnabled)
                lastSoundId = sound.play(settings.volume);
        }

        public void loop(Sound sound) {
            if (settings.soundEffectsEnabled)
                sound.loop(settings.volume);
        }

        public void stop(Sound sound) {
            // Sound.stop without an id stops every playing instance of that sound, and it runs
            // even while effects are disabled.
            sound.stop();
        }
    }

    /**
     * Holds the win track, which initWinMusic fetches from the manager.
     */
    public class WinMusicPlayer {
        public final Music winMusic;

        public WinMusicPlayer(AssetManager manager) {
            winMusic = manager.get("sounds/win.wav", Music.class);
        }

        public void play() {
            // The sound-effects flag, not a separate music flag, gates the win music.
            if (settings.soundEffectsEnabled) {
                winMusic.play();
                winMusic.setLooping(true);
            }
        }

        public void stop() {
            // Music.stop rewinds, so the next play starts from the beginning. It runs regardless
            // of the settings.
            winMusic.stop();
        }
    }
}
