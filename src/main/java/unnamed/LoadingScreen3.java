/*
 * Loads and hands out the game's assets through one AssetManager, in stages that must run in
 * order. The constructor loads settings and prepares the bundle locale. queueAssets registers
 * loaders and queues sounds, fonts, atlases, scene files and particle effects. Once the manager
 * has finished, the getter methods copy the assets into public fields, and assignFonts must run
 * before queueSkinFonts, because the skin is built with those fonts as named resources. The skin
 * is queued in that second round, so loadSkin and fetchButtonDrawables come after it; dispose
 * releases the skin fonts, the separately built music and then the manager.
 */
package unnamed;

import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGeneratorLoader;
import com.badlogic.gdx.assets.loaders.I18NBundleLoader;
import com.badlogic.gdx.assets.loaders.ParticleEffectLoader;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.assets.loaders.TextureAtlasLoader;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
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
import com.badlogic.gdx.assets.AssetErrorListener;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.assets.loaders.SkinLoader;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.assets.loaders.TextureLoader;

/**
 * Implements AssetErrorListener so that queueAssets can register the instance as the manager's
 * error listener, and Disposable so the owner can release everything through one dispose call.
 */
public class LoadingScreen3 implements Disposable, AssetErrorListener {
    public Settings settings;
    public SoundEffects soundEffects;
    public WinSound winSound;
    /**
     * Created as a field initializer, so it runs before the constructor body and reads the screen
     * width at construction time. It only needs assetManager later, when loadFonts is called.
     */
    public FontAssets fontAssets = new FontAssets();
    /**
     * Carries the locale built from settings.language into the I18NBundle loader when queueAssets
     * queues the bundle.
     */
    public I18NBundleLoader.I18NBundleParameter bundleFormat;
    public I18NBundle bundle;
    /**
     * Filled by registerTracks from the scene files in UiConstants.sceneFilesA, in list order;
     * secondaryTracks is filled from sceneFilesB the same way.
     */
    public Array<Model> primaryTracks = new Array<>();
    public Array<Model> secondaryTracks = new Array<>();
    /**
     * A ResolutionFileResolver chooses, from UiConstants.SCREEN_SPECS, the resolution entry that
     * best fits the current screen and resolves paths against its folder. Only the Texture,
     * TextureAtlas and Skin loaders use it.
     */
    public ResolutionFileResolver fileResolver = new ResolutionFileResolver(new InternalFileHandleResolver(), UiConstants.SCREEN_SPECS);
    /**
     * Kept only to be passed to RecognitionTags.normalizeSuffixes in registerTracks.
     */
    public String countryCode;
    public CountryGroup mainMusic;
    /**
     * Created in the constructor and owned by this object; dispose releases it and every asset it
     * still holds.
     */
    public AssetManager assetManager;
    public Skin skin;
    /**
     * Both atlas fields stay null until configureAtlasFilters runs after loading.
     */
    public TextureAtlas worldFlagsAtlas;
    public TextureAtlas tinyFlagsAtlas;
    /**
     * These five drawables stay null until fetchButtonDrawables runs, which in turn needs the skin
     * from loadSkin.
     */
    public Drawable clearDrawable;
    public Drawable answersButton;
    public Drawable answersButtonDown;
    public Drawable answersButtonGreen;
    public Drawable answersButtonRed;
    /**
     * The three effect fields are set only inside scaleParticles; tintStarEmitter reads
     * starEmitter2 and needs that call first.
     */
    public ParticleEffect starEmitter3;
    public ParticleEffect starEmitter2;
    public ParticleEffect starEmitter6;

    /**
     * Runs before any loading: no asset is queued here, only settings and parameters are prepared.
     */
    public LoadingScreen3(String countryCode) {
        this.countryCode = countryCode;
        assetManager = new AssetManager();
        settings = Settings.instance;
        // The settings must be loaded before the next line reads settings.language, or the bundle
        // locale would come from the values held before loading.
        settings.load();
        bundleFormat = new I18NBundleLoader.I18NBundleParameter(new Locale(settings.language));
        // Built directly instead of through the AssetManager, so the manager does not own it, and
        // dispose releases it separately.
        mainMusic = MeridiansModelFactory.build(false);
    }

    @Override
    public void error(AssetDescriptor asset, Throwable throwable) {
    }

    /**
     * Requires both atlases to have finished loading, because AssetManager.get throws for an asset
     * that is not loaded.
     */
    public void configureAtlasFilters() {
        worldFlagsAtlas = assetManager.get("images/flags_large/world.atlas", TextureAtlas.class);
        for (var texture : worldFlagsAtlas.getTextures()) {
            // Linear filtering for both minification and magnification smooths flag images drawn
            // at sizes other than their source size. The same setting is applied to every page
            // texture of both atlases.
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }

        //tiny flags
        tinyFlagsAtlas = assetManager.get("images/tiny-flags.atlas", TextureAtlas.class);
        for (var texture : tinyFlagsAtlas.getTextures()) {
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
    }

    /**
     * Uses the same path that queueAssets passes to load; the bundle is only available after the
     * manager has finished loading it.
     */
    public void loadBundle() { bundle = assetManager.get("i18n/sbs/MyBundle", I18NBundle.class); }

    /**
     * Requires loadSkin. Each named entry must really be a Drawable, or the cast fails at
     * runtime.
     */
    public void fetchButtonDrawables() {
        answersButton = (Drawable) skin.getDrawable("answers-button");
        answersButtonDown = (Drawable) skin.getDrawable("answers-button-down");
        answersButtonGreen = (Drawable) skin.getDrawable("answers-button-green");
        answersButtonRed = (Drawable) skin.getDrawable("answers-button-red");
        clearDrawable = skin.getDrawable("clear");
    }

    /**
     * Removes the fonts from the skin, then releases the music group, then the manager.
     */
    @Override
    public void dispose() {
        // skin is null when loadSkin never ran, so the removal is skipped in that case.
        if (skin != null) {
            // These six names are exactly the ones queueSkinFonts passes to the skin. The fonts
            // are also separate assets of the manager, so removing them keeps the skin from
            // holding fonts the manager releases by itself.
            skin.remove("time-font", BitmapFont.class);
            skin.remove("huge-font", BitmapFont.class);
            skin.remove("icons-font", BitmapFont.class);
            skin.remove("big-icons-font", BitmapFont.class);
            skin.remove("small-font", BitmapFont.class);
            skin.remove("text3d-font", BitmapFont.class);
        }
        if (mainMusic != null) {
            mainMusic.dispose();
        }

        // Disposing the manager releases every asset still loaded, including the sounds, the win
        // music and the particle effects that the inner helpers reference. None of those helpers
        // may be used after this call.
        assetManager.dispose();
    }

    public void loadSkin() { skin = assetManager.get("skins/sbs/sbs-skin.json", Skin.class); }

    /**
     * Queues the first loading round. The skin is missing from this round on purpose, because it
     * needs fonts that exist only after this round has finished.
     */
    public void queueAssets() {
        // Registers this object to receive loader errors for every asset queued after this call.
        assetManager.setErrorListener(this);
        // Loaders must be set before the load calls that use them. Assets queued earlier would
        // already have picked the default loader.
        assetManager.setLoader(Texture.class, new TextureLoader(fileResolver));
        assetManager.setLoader(TextureAtlas.class, new TextureAtlasLoader(fileResolver));
        assetManager.setLoader(Skin.class, new SkinLoader(fileResolver));
        assetManager.load("i18n/sbs/MyBundle", I18NBundle.class, bundleFormat);
        // Sets the FreeType loaders and queues all eight fonts; it also replaces the BitmapFont
        // loader for ".ttf" files.
        fontAssets.loadFonts();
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
        assetManager.load("sounds/switch.wav", Sound.class);
        assetManager.load("sounds/cash.wav", Sound.class);
        assetManager.load("sounds/fireworks.wav", Sound.class);

        // Queued as Music rather than Sound, so it is streamed and controlled as a single playing
        // instance by WinSound.
        assetManager.load("sounds/win.wav", Music.class);
        // Every scene file is queued under the CountryGroup type. registerTracks later reads the
        // same lists with the same type, so the paths and type must stay in step with it.
        for (var file : UiConstants.sceneFilesA)
            assetManager.load(file, CountryGroup.class);
        for (var file : UiConstants.sceneFilesB)
            assetManager.load(file, CountryGroup.class);
        // Hands the manager to Texture so that managed textures can be reloaded through it after
        // the graphics context is lost.
        Texture.setAssetManager(assetManager);

        // One parameter object is shared by all three effects; with atlasFile set, each effect
        // takes its particle images from the skin atlas by name instead of from separate image
        // files.
        ParticleEffectLoader.ParticleEffectParameter starEmitterParams = new ParticleEffectLoader.ParticleEffectParameter();
        starEmitterParams.atlasFile = "skins/sbs/sbs-skin.atlas";
        assetManager.load("particles/star_emitter_2.pe", ParticleEffect.class, starEmitterParams);
        assetManager.load("particles/star_emitter_3.pe", ParticleEffect.class, starEmitterParams);
        assetManager.load("particles/star_emitter_6.pe", ParticleEffect.class, starEmitterParams);
    }

    public void onShow() {

    }

    /**
     * Needs the scene files loaded. Each call appends to both arrays without clearing them, so
     * calling it twice adds every group twice.
     */
    public void registerTracks() {
        for (var file : UiConstants.sceneFilesA)
            primaryTracks.add(assetManager.get(file, CountryGroup.class));
        for (var file : UiConstants.sceneFilesB)
            secondaryTracks.add(assetManager.get(file, CountryGroup.class));
        // The combined list holds the sceneFilesA groups first and then the sceneFilesB groups, in
        // their list order.
        var total = new ObjectList<>(primaryTracks);
        total.addAll(secondaryTracks);
        RecognitionTags.INSTANCE.normalizeSuffixes(countryCode, total);
    }

    /**
     * Needs all eight fonts loaded. The field names do not follow the descriptor names: smallFont
     * comes from bebasCyrillic2, hugeFont from bebasCyrillic1, timeFont from bebasCyrillic,
     * text3dFont from playBold and bigIconsFont from icons2.
     */
    public void assignFonts() {
        fontAssets.smallFont = assetManager.get(fontAssets.bebasCyrillic2Descriptor);
        fontAssets.hugeFont = assetManager.get(fontAssets.bebasCyrillic1Descriptor);
        fontAssets.timeFont = assetManager.get(fontAssets.bebasCyrillicDescriptor);
        fontAssets.iconsFont = assetManager.get(fontAssets.iconsDescriptor);
        fontAssets.text3dFont = assetManager.get(fontAssets.playBoldDescriptor);
        fontAssets.playRegularFont = assetManager.get(fontAssets.playRegularDescriptor);
        fontAssets.italicFont = assetManager.get(fontAssets.arimoItalicDescriptor);
        fontAssets.bigIconsFont = assetManager.get(fontAssets.icons2Descriptor);
    }

    /**
     * Must run after assignFonts, since it reads the font fields; before that they are null and
     * the skin would receive null resources.
     */
    public void queueSkinFonts() {
        ObjectMap<String, Object> resources = new ObjectMap<>();
        resources.put("small-font", fontAssets.smallFont);
        resources.put("huge-font", fontAssets.hugeFont);
        resources.put("time-font", fontAssets.timeFont);
        resources.put("icons-font", fontAssets.iconsFont);
        resources.put("big-icons-font", fontAssets.bigIconsFont);
        resources.put("text3d-font", fontAssets.text3dFont);
        // Resources given this way are added to the skin before its JSON is read, so style entries
        // in the JSON can refer to these fonts by name.
        SkinLoader.SkinParameter params = new SkinLoader.SkinParameter(resources);
        // This path is the one loadSkin reads. The skin is resolved through fileResolver, because
        // queueAssets set the Skin loader.
        assetManager.load("skins/sbs/sbs-skin.json", Skin.class, params);
    }

    /**
     * Unloads only the sceneFilesA files, by the same paths registerTracks used; the sceneFilesB
     * files stay loaded. The objects already copied into primaryTracks are not removed from that
     * array.
     */
    public void unloadMusic() {
        for (var file : UiConstants.sceneFilesA)
            assetManager.unload(file);
    }

    // scales particle size and speed, then tints the emitters of the second effect
    public void scaleParticles(float scl) {
        // Needs all three effects loaded. The effect instances are the manager's own objects, so
        // the changes below apply to every user of these assets.
        starEmitter2 = assetManager.get("particles/star_emitter_2.pe", ParticleEffect.class);
        starEmitter3 = assetManager.get("particles/star_emitter_3.pe", ParticleEffect.class);
        starEmitter6 = assetManager.get("particles/star_emitter_6.pe", ParticleEffect.class);
        // Each range value is multiplied by its current value, so a second call compounds the
        // scaling. For example, scl = 2 applied twice turns an x scale low minimum of 1 into 4.
        for (var emitter : starEmitter2.getEmitters()) {
            emitter.getXScale().setLowMin(emitter.getXScale().getLowMin() * scl);
            emitter.getXScale().setLowMax(emitter.getXScale().getLowMax() * scl);
            // setHigh takes the minimum and maximum together; both are scaled from their current
            // values, keeping the ratio between them.
            emitter.getXScale().setHigh(emitter.getXScale().getHighMin() * scl, emitter.getXScale().getHighMax() * scl);
            emitter.getVelocity().setLowMin(emitter.getVelocity().getLowMin() * scl);
            emitter.getVelocity().setLowMax(emitter.getVelocity().getLowMax() * scl);
            emitter.getVelocity().setHigh(emitter.getVelocity().getHighMin() * scl, emitter.getVelocity().getHighMax() * scl);
        }
        for (var emitter : starEmitter3.getEmitters()) {
            emitter.getXScale().setLowMin(emitter.getXScale().getLowMin() * scl);
            emitter.getXScale().setLowMax(emitter.getXScale().getLowMax() * scl);
            emitter.getXScale().setHigh(emitter.getXScale().getHighMin() * scl, emitter.getXScale().getHighMax() * scl);
            emitter.getVelocity().setLowMin(emitter.getVelocity().getLowMin() * scl);
            emitter.getVelocity().setLowMax(emitter.getVelocity().getLowMax() * scl);
            emitter.getVelocity().setHigh(emitter.getVelocity().getHighMin() * scl, emitter.getVelocity().getHighMax() * scl);
        }
        // Writes indices 0 to 2 of the tint color array, which hold the red, green and blue of the
        // first point of the emitter's tint gradient. Effect 3 must have at least three emitters,
        // or get(2) below throws.
        Color gold = UiConstants.gold;
        ((ParticleEmitter) starEmitter3.getEmitters().get(0)).getTint().getColors()[0] = gold.r;
        ((ParticleEmitter) starEmitter3.getEmitters().get(0)).getTint().getColors()[1] = gold.g;
        ((ParticleEmitter) starEmitter3.getEmitters().get(0)).getTint().getColors()[2] = gold.b;
        ((ParticleEmitter) starEmitter3.getEmitters().get(1)).getTint().getColors()[0] = MathUtils.clamp(gold.r + 0.5f, 0.0f, 1.0f);
        ((ParticleEmitter) starEmitter3.getEmitters().get(1)).getTint().getColors()[1] = MathUtils.clamp(gold.g + 0.5f, 0.0f, 1.0f);
        ((ParticleEmitter) starEmitter3.getEmitters().get(1)).getTint().getColors()[2] = MathUtils.clamp(gold.b + 0.5f, 0.0f, 1.0f);
        // The third emitter gets the tan color unchanged.
        Color tan = UiConstants.tan;
        ((ParticleEmitter) starEmitter3.getEmitters().get(2)).getTint().getColors()[0] = tan.r;
        ((ParticleEmitter) starEmitter3.getEmitters().get(2)).getTint().getColors()[1] = tan.g;
        ((ParticleEmitter) starEmitter3.getEmitters().get(2)).getTint().getColors()[2] = tan.b;
        // Effect 6 gets only the size and speed scaling; its tint is left as loaded.
        for (var emitter : starEmitter6.getEmitters()) {
            emitter.getXScale().setLowMin(emitter.getXScale().getLowMin() * scl);
            emitter.getXScale().setLowMax(emitter.getXScale().getLowMax() * scl);
            emitter.getXScale().setHigh(emitter.getXScale().getHighMin() * scl, emitter.getXScale().getHighMax() * scl);
            emitter.getVelocity().setLowMin(emitter.getVelocity().getLowMin() * scl);
            emitter.getVelocity().setLowMax(emitter.getVelocity().getLowMax() * scl);
            emitter.getVelocity().setHigh(emitter.getVelocity().getHighMin() * scl, emitter.getVelocity().getHighMax() * scl);
        }
    }

    /**
     * Requires scaleParticles to have run first, since starEmitter2 is null until then. Effect 2
     * needs at least two emitters. The first takes the tint as given; the second takes each
     * channel raised by 0.3 and clamped to 1, so a green of 0.9 becomes 1.0. Only the first
     * gradient point changes, and a later call overwrites the previous tint.
     */
    public void tintStarEmitter(Color tint) {
        ((ParticleEmitter) starEmitter2.getEmitters().get(0)).getTint().getColors()[0] = tint.r;
        ((ParticleEmitter) starEmitter2.getEmitters().get(0)).getTint().getColors()[1] = tint.g;
        ((ParticleEmitter) starEmitter2.getEmitters().get(0)).getTint().getColors()[2] = tint.b;
        ((ParticleEmitter) starEmitter2.getEmitters().get(1)).getTint().getColors()[0] = MathUtils.clamp(tint.r + 0.3f, 0.0f, 1.0f);
        ((ParticleEmitter) starEmitter2.getEmitters().get(1)).getTint().getColors()[1] = MathUtils.clamp(tint.g + 0.3f, 0.0f, 1.0f);
        ((ParticleEmitter) starEmitter2.getEmitters().get(1)).getTint().getColors()[2] = MathUtils.clamp(tint.b + 0.3f, 0.0f, 1.0f);
    }

    /**
     * Requires the fourteen sounds to be loaded; each call builds a fresh helper and drops the
     * previous one, including its lastSoundId.
     */
    public void createSoundEffects() {
        soundEffects = new SoundEffects(assetManager);
    }

    /**
     * Requires win.wav to be loaded as Music; like createSoundEffects, it replaces any earlier
     * instance.
     */
    public void createWinSound() {
        winSound = new WinSound(assetManager);
    }

    /**
     * Holds the font descriptors, the fonts and their pixel sizes. Sizes are fixed in the
     * constructor, descriptors in loadFonts, and fonts in the outer assignFonts, so the three
     * groups are filled at three different times.
     */
    public class FontAssets {
        //fonts
        public AssetDescriptor<BitmapFont> bebasCyrillic2Descriptor;
        public AssetDescriptor<BitmapFont> playRegularDescriptor;
        public AssetDescriptor<BitmapFont> playBoldDescriptor;
        public AssetDescriptor<BitmapFont> arimoItalicDescriptor;
        public AssetDescriptor<BitmapFont> iconsDescriptor;
        public AssetDescriptor<BitmapFont> icons2Descriptor;
        public AssetDescriptor<BitmapFont> bebasCyrillicDescriptor;
        public AssetDescriptor<BitmapFont> bebasCyrillic1Descriptor;
        /**
         * All eight font fields stay null until the outer assignFonts runs.
         */
        public BitmapFont smallFont;
        public BitmapFont hugeFont;
        public BitmapFont timeFont;
        public BitmapFont iconsFont;
        public BitmapFont bigIconsFont;
        public BitmapFont text3dFont;
        public BitmapFont playRegularFont;
        public BitmapFont italicFont;

        /**
         * Holds the screen width in pixels; every size below is a fixed fraction of it, truncated
         * to an int.
         */
        public int baseFontSize;
        public int bebasCyrillic2Size;
        public int bebasCyrillic1Size;
        public int iconsSize;
        public int icons2Size;
        public int playRegularSize;
        public int playBoldSize;
        public int italicSize;
        public int bebasCyrillicSize;

        /**
         * The sizes are read once, when the outer object is built, so later screen resizes do not
         * change the generated fonts.
         */
        public FontAssets() {
            baseFontSize = Gdx.graphics.getWidth();
            // Example at a width of 1080: bebasCyrillic2Size = (int) 54.0 = 54, bebasCyrillic1Size
            // = (int) 142.56 = 142, and playBoldSize = (int) 30.24 = 30. A width of 0 would give
            // size 0 for every font.
            bebasCyrillic2Size = (int) (baseFontSize * 0.05f);
            bebasCyrillic1Size = (int) (baseFontSize * 0.132f);
            iconsSize = (int) (baseFontSize * 0.06f);
            icons2Size = (int) (baseFontSize * 0.10f);
            playBoldSize = (int) (baseFontSize * 0.028f);
            playRegularSize = (int) (baseFontSize * 0.056f);
            italicSize = (int) (baseFontSize * 0.028f);
            bebasCyrillicSize = (int) (baseFontSize * 0.07f);
        }

        /**
         * Fonts use a plain InternalFileHandleResolver rather than the outer fallback resolver, so font paths
         * are resolved as written.
         */
        public void loadFonts() {
            // Both loaders must be set before the load calls: BitmapFont from FreeType is built
            // from a FreeTypeFontGenerator that the manager loads as a dependency through the
            // generator loader.
            InternalFileHandleResolver resolver = new InternalFileHandleResolver();
            assetManager.setLoader(FreeTypeFontGenerator.class, new FreeTypeFontGeneratorLoader(resolver));
            // The ".ttf" suffix limits this loader to BitmapFont files ending in .ttf; other
            // BitmapFont paths keep the default loader.
            assetManager.setLoader(BitmapFont.class, ".ttf", new FreetypeFontLoader(resolver));
            FreetypeFontLoader.FreeTypeFontLoaderParameter playBoldParam = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            playBoldParam.fontFileName = "fonts/Play-Bold.ttf";
            playBoldParam.fontParameters.color = Color.WHITE;
            playBoldParam.fontParameters.size = playBoldSize;
            // Only the characters listed here get glyphs in the generated font, so text using any
            // other character has no glyph for it.
            playBoldParam.fontParameters.characters = " ,\u00a0ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890\"\u201d\u201c\u201e\u2019\u00aa\u2116!`\u00bf\u2026?'.;:()[]{}<>|/@\\^$\u20ac\u00a1\u00a2\u00a3\u00a4\u00a5\u00a6\u00a7\u00b2\u00b3\u00b5\u00b7-\u2013\u2014%+=#_&~*\u00a9\u00ab\u00ae\u00b0\u00b1\u00b4\u00ba\u00bb\u00d7\u00d8\u00f7\u00f8\u2022\u2605\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430\u0431\u0432\u0433\u0491\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u0457\u0456\u044a\u044c\u0454\u044b\u044d\u044e\u044f\u0410\u0411\u0412\u0413\u0490\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u0407\u0406\u042a\u042c\u042b\u0404\u042d\u042e\u042f\u040e\u045e\u0131\u011e\u011f\u015e\u015f\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u0458\u0120\u0121\u0113\u0112\u0100\u0101\u0162\u0163";
            // The manager keys assets by file name, so each font needs its own file; two
            // descriptors with the same name would share one asset.
            playBoldDescriptor = new AssetDescriptor<>(playBoldParam.fontFileName, BitmapFont.class, playBoldParam);
            assetManager.load(playBoldDescriptor);
            // No color is set here, so this font keeps the FreeType parameter's default color, as
            // do the two other Bebas fonts and both icon fonts.
            FreetypeFontLoader.FreeTypeFontLoaderParameter bebasCyrillicParam = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            bebasCyrillicParam.fontFileName = "fonts/Bebas_Neue_Cyrillic.ttf";
            bebasCyrillicParam.fontParameters.size = bebasCyrillicSize;
            bebasCyrillicParam.fontParameters.characters = " ,\u00a0ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890\"\u201d\u201c\u201e\u2019\u00aa\u2116!`\u00bf\u2026?'.;:()[]{}<>|/@\\^$\u20ac\u00a1\u00a2\u00a3\u00a4\u00a5\u00a6\u00a7\u00b2\u00b3\u00b5\u00b7-\u2013\u2014%+=#_&~*\u00a9\u00ab\u00ae\u00b0\u00b1\u00b4\u00ba\u00bb\u00d7\u00d8\u00f7\u00f8\u2022\u2605\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430\u0431\u0432\u0433\u0491\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u0457\u0456\u044a\u044c\u0454\u044b\u044d\u044e\u044f\u0410\u0411\u0412\u0413\u0490\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u0407\u0406\u042a\u042c\u042b\u0404\u042d\u042e\u042f\u040e\u045e\u0131\u011e\u011f\u015e\u015f\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u0458\u0120\u0121\u0113\u0112\u0100\u0101\u0162\u0163";
            bebasCyrillicDescriptor = new AssetDescriptor<>(bebasCyrillicParam.fontFileName, BitmapFont.class, bebasCyrillicParam);
            assetManager.load(bebasCyrillicDescriptor);
            FreetypeFontLoader.FreeTypeFontLoaderParameter bebasCyrillic1Param = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            bebasCyrillic1Param.fontFileName = "fonts/Bebas_Neue_Cyrillic_1.ttf";
            bebasCyrillic1Param.fontParameters.size = bebasCyrillic1Size;
            bebasCyrillic1Param.fontParameters.characters = " ,\u00a0ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890%\u2019!`\u00bf\u2026?'.\u00a1\u00b7-\u2013\u2014\u00b4\u00c4\u00d6\u1e9e\u00dc\u00c2\u00c0\u00c7\u00c9\u00ca\u00c8\u00cb\u00ce\u00cf\u00d4\u00db\u00d9\u0178\u00c6\u0152\u00d1\u00c1\u00cd\u00d3\u00da\u00d2\u00cc\u00c3\u00d5\u0410\u0411\u0412\u0413\u0490\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u0407\u0406\u042a\u042c\u042b\u0404\u042d\u042e\u042f\u040e\u0131\u011e\u015e\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0218\u021a\u0160\u010c\u040f\u040b\u040a\u0409\u0402\u017d\u0110\u0150\u0170\u010e\u011a\u0147\u0158\u0164\u016e\u00dd\u0139\u013d\u0154\u00d8\u00c5\u0130\u016c\u0408\u0120\u0112\u0100\u0162";
            bebasCyrillic1Descriptor = new AssetDescriptor<>(bebasCyrillic1Param.fontFileName, BitmapFont.class, bebasCyrillic1Param);
            assetManager.load(bebasCyrillic1Descriptor);
            FreetypeFontLoader.FreeTypeFontLoaderParameter bebasCyrillic2Param = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            bebasCyrillic2Param.fontFileName = "fonts/Bebas_Neue_Cyrillic_2.ttf";
            bebasCyrillic2Param.fontParameters.size = bebasCyrillic2Size;
            bebasCyrillic2Param.fontParameters.characters = " ,\u00a0ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890\"\u201d\u201c\u201e\u2019\u00aa\u2116!`\u00bf\u2026?'.;:()[]{}<>|/@\\^$\u20ac\u00a1\u00a2\u00a3\u00a4\u00a5\u00a6\u00a7\u00b2\u00b3\u00b5\u00b7-\u2013\u2014%+=#_&~*\u00a9\u00ab\u00ae\u00b0\u00b1\u00b4\u00ba\u00bb\u00d7\u00d8\u00f7\u00f8\u2022\u2605\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430\u0431\u0432\u0433\u0491\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u0457\u0456\u044a\u044c\u0454\u044b\u044d\u044e\u044f\u0410\u0411\u0412\u0413\u0490\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u0407\u0406\u042a\u042c\u042b\u0404\u042d\u042e\u042f\u040e\u045e\u0131\u011e\u011f\u015e\u015f\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u0458\u0120\u0121\u0113\u0112\u0100\u0101\u0162\u0163";
            bebasCyrillic2Descriptor = new AssetDescriptor<>(bebasCyrillic2Param.fontFileName, BitmapFont.class, bebasCyrillic2Param);
            assetManager.load(bebasCyrillic2Descriptor);
            FreetypeFontLoader.FreeTypeFontLoaderParameter iconsParam = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            iconsParam.fontFileName = "fonts/icons.ttf";
            iconsParam.fontParameters.size = iconsSize;
            iconsParam.fontParameters.characters = "\u0410\u0411\u0412\u0413\u0414\u0415\u0416\u0417\u0418\u0419\u041c\u041d\u041a\u041b\u041e\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042c\u042a\u042b\u0406\u042d\u042e\u0430\u0431\u0432\u0433\u0434\u0435\u0436\u0437\u0438\u0439\u043a\u043b~_.,!@^#$%?&()<>*0123456789;:+-=|[]{}abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
            iconsDescriptor = new AssetDescriptor<>(iconsParam.fontFileName, BitmapFont.class, iconsParam);
            assetManager.load(iconsDescriptor);
            FreetypeFontLoader.FreeTypeFontLoaderParameter icons2Param = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            icons2Param.fontFileName = "fonts/icons_2.ttf";
            icons2Param.fontParameters.size = icons2Size;
            icons2Param.fontParameters.characters = "\u0410\u0411\u0412\u0413\u0414\u0415\u0416\u0417\u0418\u0419\u041c\u041d\u041a\u041b\u041e\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042c\u042a\u042b\u0406\u042d\u042e\u0430\u0431\u0432\u0433\u0434\u0435\u0436\u0437\u0438\u0439\u043a\u043b~_.,!@^#$%?&()<>*0123456789;:+-=|[]{}abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
            icons2Descriptor = new AssetDescriptor<>(icons2Param.fontFileName, BitmapFont.class, icons2Param);
            assetManager.load(icons2Descriptor);
            FreetypeFontLoader.FreeTypeFontLoaderParameter playRegularParam = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            playRegularParam.fontFileName = "fonts/Play-Regular.ttf";
            // The only font generated in a color taken from UiConstants rather than plain white.
            playRegularParam.fontParameters.color = UiConstants.paleRose;
            playRegularParam.fontParameters.size = playRegularSize;
            playRegularParam.fontParameters.characters = " ,\u00a0ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890\"\u201d\u201c\u201e\u2019\u00aa\u2116!`\u00bf\u2026?'.;:()[]{}<>|/@\\^$\u20ac\u00a1\u00a2\u00a3\u00a4\u00a5\u00a6\u00a7\u00b2\u00b3\u00b5\u00b7-\u2013\u2014%+=#_&~*\u00a9\u00ab\u00ae\u00b0\u00b1\u00b4\u00ba\u00bb\u00d7\u00d8\u00f7\u00f8\u2022\u2605\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430\u0431\u0432\u0433\u0491\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u0457\u0456\u044a\u044c\u0454\u044b\u044d\u044e\u044f\u0410\u0411\u0412\u0413\u0490\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u0407\u0406\u042a\u042c\u042b\u0404\u042d\u042e\u042f\u040e\u045e\u0131\u011e\u011f\u015e\u015f\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u0458\u0120\u0121\u0113\u0112\u0100\u0101\u0162\u0163";
            playRegularDescriptor = new AssetDescriptor<>(playRegularParam.fontFileName, BitmapFont.class, playRegularParam);
            assetManager.load(playRegularDescriptor);
            FreetypeFontLoader.FreeTypeFontLoaderParameter arimoItalicParam = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            arimoItalicParam.fontFileName = "fonts/Arimo_Italic.ttf";
            arimoItalicParam.fontParameters.color = Color.WHITE;
            arimoItalicParam.fontParameters.size = italicSize;
            arimoItalicParam.fontParameters.characters = " ,\u00a0ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890\"\u201d\u201c\u201e\u2019\u00aa\u2116!`\u00bf\u2026?'.;:()[]{}<>|/@\\^$\u20ac\u00a1\u00a2\u00a3\u00a4\u00a5\u00a6\u00a7\u00b2\u00b3\u00b5\u00b7-\u2013\u2014%+=#_&~*\u00a9\u00ab\u00ae\u00b0\u00b1\u00b4\u00ba\u00bb\u00d7\u00d8\u00f7\u00f8\u2022\u2605\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430\u0431\u0432\u0433\u0491\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u0457\u0456\u044a\u044c\u0454\u044b\u044d\u044e\u044f\u0410\u0411\u0412\u0413\u0490\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u0407\u0406\u042a\u042c\u042b\u0404\u042d\u042e\u042f\u040e\u045e\u0131\u011e\u011f\u015e\u015f\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u0458\u0120\u0121\u0113\u0112\u0100\u0101\u0162\u0163";
            arimoItalicDescriptor = new AssetDescriptor<>(arimoItalicParam.fontFileName, BitmapFont.class, arimoItalicParam);
            assetManager.load(arimoItalicDescriptor);
        }
    }

    /**
     * Holds the fourteen loaded sounds and plays them subject to the outer settings, which are
     * read on every call, so toggling sound takes effect on the next play.
     */
    public class SoundEffects {
        /**
         * Set only by playAndTrack; it keeps its old value, starting at 0, when sound effects are
         * disabled.
         */
        public long lastSoundId;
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
        public final Sound switchSound;
        public final Sound cashSound;
        public final Sound fireworksSound;

        /**
         * Each get throws if the sound is not loaded, so this must run after queueAssets has
         * finished loading.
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
            fireworksSound = assetManager.get("sounds/fireworks.wav", Sound.class);
        }

        /**
         * Plays one instance at the volume from settings and keeps the id that play returns.
         */
        public void playAndTrack(Sound sound) {
            if (settings.soundEffectsEnabled) {
                lastSoundId = sound.play(settings.volume);
            }
        }

        /**
         * Despite its name, this starts the sound looping, so it keeps playing until stopSound is
         * called. Its id is not kept.
         */
        public void playSound(Sound sound) {
            if (settings.soundEffectsEnabled) {
                sound.loop(settings.volume);
            }
        }

        /**
         * Stops every playing instance of the given sound and does not check the settings, so
         * looped sounds can still be stopped after sound effects are turned off.
         */
        public void stopSound(Sound sound) {
            sound.stop();
        }
    }

    /**
     * Wraps the win music, which is started in looping mode and stopped on demand.
     */
    public class WinSound {
        public final Music sound;

        public WinSound(AssetManager assetManager) {
            sound = assetManager.get("sounds/win.wav", Music.class);
        }

        /**
         * Looping is set right after play starts; the music then repeats until stop is called.
         * Nothing happens when sound effects are disabled.
         */
        public void play() {
            if (settings.soundEffectsEnabled) {
                sound.play();
                sound.setLooping(true);
            }
        }

        /**
         * Stops the music whatever the settings are, so music started earlier can still be stopped
         * after sound effects are turned off.
         */
        public void stop() {
            sound.stop();
        }
    }
}
