/*
 * Owns one AssetManager for a screen and takes it through a staged load. queueAssets and the inner
 * Fonts queue the bundle, fonts, flag atlas, sounds, win music, scene models and star particle
 * effects; once the manager has finished loading, the resolve and load methods pull each asset
 * back into public fields. The skin is queued separately by queueSkin because it receives the
 * generated fonts as named resources, so resolveFonts must run before it, and loadSkin must run
 * before loadAnswerButtons. Sounds and WinSound read their clips from the manager in their
 * constructors, and every play and stop checks the shared Settings flag. dispose removes the font
 * entries from the skin, then disposes the model and the manager, which releases every asset it
 * still holds.
 */
package unnamed;

import com.badlogic.gdx.assets.loaders.I18NBundleLoader;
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
import com.badlogic.gdx.assets.AssetErrorListener;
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
 * Acts as its own AssetErrorListener. An instance must be built once the libGDX application is
 * running, because the fonts field initializer reads Gdx.graphics.getHeight before the constructor
 * body runs.
 */
public class GameScreen6 implements Disposable, AssetErrorListener {
    public Drawable answersButton;
    public Skin skin;
    public TextureAtlas flagsAtlas;
    public WinSound winSound;
    public Sounds sounds;
    public I18NBundle bundle;
    public ParticleEffect starEmitter2;
    public Drawable answersButtonDown;
    public ParticleEffect starEmitter3;
    public Drawable answersButtonGreen;
    public ParticleEffect starEmitter6;
    public Drawable answersButtonRed;
    /**
     * Created with the instance, before the manager exists; its font sizes are fixed at that
     * moment from the screen height and are not recomputed anywhere shown here.
     */
    public Fonts fonts = new Fonts();
    /**
     * Filled by registerAssetLists in the order of UiConstants.sceneFilesA, while extraTextures
     * gets the models of sceneFilesB; both stay empty until that call.
     */
    public Array<Model> textures = new Array<>();
    public Array<Model> extraTextures = new Array<>();
    /**
     * Picks a resolution-specific variant of a file using UiConstants.SCREEN_SPECS; queueAssets
     * installs it for textures, atlases and the skin, while the fonts use a plain internal
     * resolver.
     */
    public ResolutionFileResolver fileResolver = new ResolutionFileResolver(new InternalFileHandleResolver(), UiConstants.SCREEN_SPECS);
    public String screenId;
    public AssetManager assetManager;
    public Settings settings;
    public I18NBundleLoader.I18NBundleParameter bundleParams;
    /**
     * Built once per instance and released in dispose, which skips it when it is null.
     */
    public Model batch;

    // The names the race screens (RaceScreen resources.*, RaceScreen2 gameScreen.*) use for the
    // members above; each is set where its member is set (docs/names.tsv: GameScreen6 race names).
    public AssetManager assets;
    public ParticleEffect fireworksEffect, fireworks, awardEffect, paintEffect;
    public Drawable buttonUp, choiceUp, buttonDown, choiceDown, correctDrawable, correctUp, wrongDrawable, wrongUp;
    public WinSound screenEvents;

    /** tintParticles under the race screens' name. */
    public void tintPaintEffect(Color col) {
        tintParticles(col);
    }

    /**
     * Loads the settings before anything reads them: the bundle locale comes from
     * settings.language, and Sounds and WinSound later read soundEffectsEnabled and volume from
     * this same Settings instance. Nothing is queued here; queueAssets does that.
     */
    public GameScreen6(String screenId) {
        this.screenId = screenId;
        this.assetManager = new AssetManager();
        // assets and assetManager are one manager under two names, so either can be used to get or
        // unload assets.
        this.assets = this.assetManager;
        this.settings = Settings.instance;
        this.settings.load();
        this.bundleParams = new I18NBundleLoader.I18NBundleParameter(new Locale(this.settings.language));
        this.batch = MeridiansModelFactory.build(false);
    }

    /**
     * Call only after the manager has finished loading the sound files queued in queueAssets,
     * since the Sounds constructor fetches each one with get, which throws for an asset that is
     * not loaded.
     */
    public void createSounds() {
        this.sounds = new Sounds(this.assetManager);
    }

    public void configureFlags() {
        // Requires the flag atlas to be loaded. Every page texture of the atlas is switched to
        // linear filtering for both minification and magnification, so scaled flags are smoothed
        // rather than sampled at the nearest texel.
        this.flagsAtlas = this.assetManager.get("images/tiny-flags.atlas", TextureAtlas.class);
        Iterator iterator = this.flagsAtlas.getTextures().iterator();

        while (iterator.hasNext()) {
            Texture region = (Texture) iterator.next();
            region.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }

    }

    public void onShow() {
    }

    /**
     * Only queues work; nothing is loaded until the manager is updated or told to finish. The
     * loaders are swapped in before any load call, so textures, atlases and the skin resolve
     * through fileResolver.
     */
    public void queueAssets() {
        // With a listener set, a failed asset is passed to error and loading continues, instead of
        // the load stopping with an exception.
        this.assetManager.setErrorListener(this);
        this.assetManager.setLoader(Texture.class, new TextureLoader(this.fileResolver));
        this.assetManager.setLoader(TextureAtlas.class, new TextureAtlasLoader(this.fileResolver));
        this.assetManager.setLoader(Skin.class, new SkinLoader(this.fileResolver));
        // Queued with bundleParams, so the bundle's locale is the one taken from the settings in
        // the constructor.
        this.assetManager.load("i18n/sbs/MyBundle", I18NBundle.class, this.bundleParams);
        // Fonts registers its own FreeType loaders and queues seven .ttf fonts here, keeping each
        // descriptor for resolveFonts.
        this.fonts.loadFonts();
        this.assetManager.load("images/tiny-flags.atlas", TextureAtlas.class);
        this.assetManager.load("sounds/right.wav", Sound.class);
        this.assetManager.load("sounds/click.wav", Sound.class);
        this.assetManager.load("sounds/fail.wav", Sound.class);
        this.assetManager.load("sounds/slide.wav", Sound.class);
        this.assetManager.load("sounds/counter.wav", Sound.class);
        this.assetManager.load("sounds/dice.wav", Sound.class);
        this.assetManager.load("sounds/completed.wav", Sound.class);
        this.assetManager.load("sounds/heartbeat.wav", Sound.class);
        this.assetManager.load("sounds/ding.wav", Sound.class);
        this.assetManager.load("sounds/ding-ding.wav", Sound.class);
        this.assetManager.load("sounds/beep.wav", Sound.class);
        this.assetManager.load("sounds/fireworks.wav", Sound.class);
        // Queued as Music rather than Sound, so it is streamed; WinSound fetches it under that
        // same type.
        this.assetManager.load("sounds/win.wav", Music.class);
        // Scene files from both lists are queued under the same Model type.
        // registerAssetLists reads them back in this same order.
        String[] files = UiConstants.sceneFilesA;
        int count = files.length;

        int index;
        String file;
        for(index = 0; index < count; ++index) {
            file = files[index];
            this.assetManager.load(file, Model.class);
        }

        files = UiConstants.sceneFilesB;
        count = files.length;

        for(index = 0; index < count; ++index) {
            file = files[index];
            this.assetManager.load(file, Model.class);
        }

        // Lets textures managed by this manager be reloaded through it when the graphics context
        // is lost.
        Texture.setAssetManager(this.assetManager);
        // All three effects share this one parameter object, so they take their particle images
        // from the same atlas, which the manager loads as a dependency through the TextureAtlas
        // loader installed above.
        ParticleEffectLoader.ParticleEffectParameter params = new ParticleEffectLoader.ParticleEffectParameter();
        params.atlasFile = "skins/sbs/sbs-skin.atlas";
        this.assetManager.load("particles/star_emitter_2.pe", ParticleEffect.class, params);
        this.assetManager.load("particles/star_emitter_3.pe", ParticleEffect.class, params);
        this.assetManager.load("particles/star_emitter_6.pe", ParticleEffect.class, params);
    }

    /**
     * Must run after resolveFonts, because it reads the font fields at call time; the map is what
     * lets the skin JSON refer to these fonts by key. dispose removes these same six keys, so a
     * key added here needs a matching removal there. playRegularFont is not put in the skin.
     */
    public void queueSkin() {
        ObjectMap<String, Object> resources = new ObjectMap<>();
        resources.put("small-font", this.fonts.bebas2Font);
        resources.put("huge-font", this.fonts.bebas1Font);
        resources.put("time-font", this.fonts.bebasFont);
        resources.put("text3d-font", this.fonts.playBoldFont);
        resources.put("icons-font", this.fonts.iconsFont);
        resources.put("big-icons-font", this.fonts.icons2Font);
        SkinLoader.SkinParameter params = new SkinLoader.SkinParameter(resources);
        this.assetManager.load("skins/sbs/sbs-skin.json", Skin.class, params);
    }

    /**
     * Edits the shared star_emitter_2 effect in place, so the tint holds for every later use of it
     * and of its alias paintEffect until changed again. Only indices 0 to 2, the first RGB entry
     * of each tint timeline, are overwritten; later stops keep their colors. Needs loadParticles
     * to have run and at least two emitters in the effect.
     */
    public void tintParticles(Color col) {
        float[] shade = ((ParticleEmitter) this.starEmitter2.getEmitters().get(0)).getTint().getColors();
        shade[0] = col.r;
        shade[1] = col.g;
        shade[2] = col.b;
        shade = ((ParticleEmitter) this.starEmitter2.getEmitters().get(1)).getTint().getColors();
        // The second emitter gets a lighter copy, each channel raised by 0.3 and clamped to 1: a
        // color of (0.8, 0.2, 0.5) becomes (1.0, 0.5, 0.8).
        shade[0] = MathUtils.clamp(col.r + 0.3F, 0.0F, 1.0F);
        shade[1] = MathUtils.clamp(col.g + 0.3F, 0.0F, 1.0F);
        shade[2] = MathUtils.clamp(col.b + 0.3F, 0.0F, 1.0F);
    }

    /**
     * Requires the skin to be loaded. Each named drawable must really be a Drawable, or the
     * cast throws.
     */
    public void loadAnswerButtons() {
        // Skin.getDrawable also throws when the skin holds no drawable under the given name, so
        // all four names must exist in the skin JSON.
        this.answersButton = (Drawable) this.skin.getDrawable("answers-button");
        this.answersButtonDown = (Drawable) this.skin.getDrawable("answers-button-down");
        this.answersButtonGreen = (Drawable) this.skin.getDrawable("answers-button-green");
        this.answersButtonRed = (Drawable) this.skin.getDrawable("answers-button-red");
        // Each alias pair points at the same Drawable object, so a change made through one name
        // shows through the other.
        this.buttonUp = this.choiceUp = this.answersButton;
        this.buttonDown = this.choiceDown = this.answersButtonDown;
        this.correctDrawable = this.correctUp = this.answersButtonGreen;
        this.wrongDrawable = this.wrongUp = this.answersButtonRed;
    }

    /**
     * The fonts that queueSkin put into the skin are removed first, because disposing a Skin
     * disposes its resources, and these fonts are also separate assets of the manager, which
     * disposes them itself. skin is used without a null check, so loadSkin must have run.
     */
    @Override
    public void dispose() {
        this.skin.remove("time-font", BitmapFont.class);
        this.skin.remove("huge-font", BitmapFont.class);
        this.skin.remove("icons-font", BitmapFont.class);
        this.skin.remove("big-icons-font", BitmapFont.class);
        this.skin.remove("small-font", BitmapFont.class);
        this.skin.remove("text3d-font", BitmapFont.class);

        if (this.batch != null) this.batch.dispose();

        // Disposes every asset the manager still holds, including the skin, sounds, music, models
        // and particle effects; no field that points at one of them may be used afterwards.
        this.assetManager.dispose();
    }

    /**
     * Unloads each model of the first scene list only; the models of sceneFilesB stay loaded until
     * dispose.
     */
    public void unloadTextures() {
        String[] files = UiConstants.sceneFilesA;
        int count = files.length;

        for(int index = 0; index < count; ++index) {
            String file = files[index];
            this.assetManager.unload(file);
        }

    }

    /**
     * Looks each font up by the descriptor kept from loadFonts, so it must run after those fonts
     * are loaded and before queueSkin reads them.
     */
    public void resolveFonts() {
        this.fonts.bebas2Font = this.assetManager.get(this.fonts.bebas2Loader);
        this.fonts.bebas1Font = this.assetManager.get(this.fonts.bebas1Loader);
        this.fonts.bebasFont = this.assetManager.get(this.fonts.bebasLoader);
        this.fonts.iconsFont = this.assetManager.get(this.fonts.iconsLoader);
        this.fonts.playBoldFont = this.assetManager.get(this.fonts.playBoldLoader);
        this.fonts.playRegularFont = this.assetManager.get(this.fonts.playRegularLoader);
        this.fonts.icons2Font = this.assetManager.get(this.fonts.icons2Loader);
        // The aliases share the loaded objects: smallFont and regular are playRegularFont,
        // largeFont and large are bebasFont, iconFont and icons are iconsFont, and buttonFont and
        // button are bebas2Font.
        this.fonts.smallFont = this.fonts.regular = this.fonts.playRegularFont;
        this.fonts.largeFont = this.fonts.large = this.fonts.bebasFont;
        this.fonts.iconFont = this.fonts.icons = this.fonts.iconsFont;
        this.fonts.buttonFont = this.fonts.button = this.fonts.bebas2Font;
    }

    @Override
    public void error(AssetDescriptor asset, Throwable throwable) {
        // Logs the failed file name and its cause under the GameScreen6 tag. The asset stays
        // unloaded, so a later get for it throws.
        Gdx.app.error("GameScreen6", "Could not load asset " + asset.fileName, throwable);
    }

    public void loadBundle() {
        // The locale comes from bundleParams, built once in the constructor, so a later change to
        // settings.language only takes effect if bundleParams is replaced before queueAssets.
        this.bundle = this.assetManager.get("i18n/sbs/MyBundle", I18NBundle.class);
    }

    /**
     * Reads the models back in the order queueAssets queued them, so textures[i] is the model of
     * sceneFilesA[i] and extraTextures[j] the model of sceneFilesB[j]. Each call appends, so a
     * second call doubles both arrays. Every file must already be loaded, or get throws.
     */
    public void registerAssetLists() {
        String[] files = UiConstants.sceneFilesA;
        int count = files.length;

        int index;
        for(index = 0; index < count; ++index) {
            String file = files[index];
            this.textures.add(this.assetManager.get(file, Model.class));
        }

        files = UiConstants.sceneFilesB;
        count = files.length;

        for(index = 0; index < count; ++index) {
            String file = files[index];
            this.extraTextures.add(this.assetManager.get(file, Model.class));
        }

        // The joined copy holds list A first and then list B, and goes to RecognitionTags with the
        // screen id; textures and extraTextures themselves stay separate.
        Array<Model> joined = new Array<>(this.textures);
        joined.addAll(this.extraTextures);
        RecognitionTags.INSTANCE.normalizeSuffixes(this.screenId, joined);
    }

    public void createWinSound() {
        // Needs win.wav to be loaded as Music; screenEvents becomes a second name for this same
        // WinSound.
        this.winSound = new WinSound(this.assetManager);
        this.screenEvents = this.winSound;
    }

    /**
     * Requires the three .pe files to be loaded. For all three star effects, the low and high min
     * and max of each emitter's X scale and velocity are multiplied by factor, and then the award
     * effect is recolored. The effects are the manager's shared instances, so scaling builds up
     * across calls: a lowMin of 10 becomes 5 with factor 0.5, and two calls with factor 2 leave
     * four times the file's values.
     */
    public void loadParticles(float factor) {
        this.starEmitter2 = this.assetManager.get("particles/star_emitter_2.pe", ParticleEffect.class);
        this.starEmitter3 = this.assetManager.get("particles/star_emitter_3.pe", ParticleEffect.class);
        this.starEmitter6 = this.assetManager.get("particles/star_emitter_6.pe", ParticleEffect.class);
        // fireworksEffect, fireworks and starEmitter6 are one object, just as awardEffect is
        // starEmitter3 and paintEffect is starEmitter2; scaling or tinting through one name shows
        // through the others.
        this.fireworksEffect = this.fireworks = this.starEmitter6;
        this.awardEffect = this.starEmitter3;
        this.paintEffect = this.starEmitter2;
        // scale every emitter by the given factor
        Iterator iterator = this.starEmitter2.getEmitters().iterator();

        ParticleEmitter emitter;
        float val;
        while (iterator.hasNext()) {
            emitter = (ParticleEmitter) iterator.next();
            val = emitter.getXScale().getLowMin();
            emitter.getXScale().setLowMin(val * factor);
            val = emitter.getXScale().getLowMax();
            emitter.getXScale().setLowMax(val * factor);
            val = emitter.getXScale().getHighMin();
            emitter.getXScale().setHighMin(val * factor);
            val = emitter.getXScale().getHighMax();
            emitter.getXScale().setHighMax(val * factor);
            val = emitter.getVelocity().getLowMin();
            emitter.getVelocity().setLowMin(val * factor);
            val = emitter.getVelocity().getLowMax();
            emitter.getVelocity().setLowMax(val * factor);
            val = emitter.getVelocity().getHighMin();
            emitter.getVelocity().setHighMin(val * factor);
            val = emitter.getVelocity().getHighMax();
            emitter.getVelocity().setHighMax(val * factor);
        }

        iterator = this.starEmitter3.getEmitters().iterator();

        while (iterator.hasNext()) {
            emitter = (ParticleEmitter) iterator.next();
            val = emitter.getXScale().getLowMin();
            emitter.getXScale().setLowMin(val * factor);
            val = emitter.getXScale().getLowMax();
            emitter.getXScale().setLowMax(val * factor);
            val = emitter.getXScale().getHighMin();
            emitter.getXScale().setHighMin(val * factor);
            val = emitter.getXScale().getHighMax();
            emitter.getXScale().setHighMax(val * factor);
            val = emitter.getVelocity().getLowMin();
            emitter.getVelocity().setLowMin(val * factor);
            val = emitter.getVelocity().getLowMax();
            emitter.getVelocity().setLowMax(val * factor);
            val = emitter.getVelocity().getHighMin();
            emitter.getVelocity().setHighMin(val * factor);
            val = emitter.getVelocity().getHighMax();
            emitter.getVelocity().setHighMax(val * factor);
        }

        // Recolors the first RGB entry of the first three emitters of star_emitter_3, which must
        // hold at least three: gold, gold lightened by 0.5 per channel, and tan.
        float[] shade = ((ParticleEmitter) this.starEmitter3.getEmitters().get(0)).getTint().getColors();
        shade[0] = UiConstants.gold.r;
        shade[1] = UiConstants.gold.g;
        shade[2] = UiConstants.gold.b;
        shade = ((ParticleEmitter) this.starEmitter3.getEmitters().get(1)).getTint().getColors();
        // Clamping caps each channel at 1, so a gold channel of 0.4 becomes 0.9 here, while 0.7
        // becomes 1.0 rather than 1.2.
        shade[0] = MathUtils.clamp(UiConstants.gold.r + 0.5F, 0.0F, 1.0F);
        shade[1] = MathUtils.clamp(UiConstants.gold.g + 0.5F, 0.0F, 1.0F);
        shade[2] = MathUtils.clamp(UiConstants.gold.b + 0.5F, 0.0F, 1.0F);
        shade = ((ParticleEmitter) this.starEmitter3.getEmitters().get(2)).getTint().getColors();
        shade[0] = UiConstants.tan.r;
        shade[1] = UiConstants.tan.g;
        shade[2] = UiConstants.tan.b;
        // star_emitter_6 gets the same scaling as the other two effects but keeps the colors from
        // its file.
        Iterator iterator2 = this.starEmitter6.getEmitters().iterator();

        while (iterator2.hasNext()) {
            ParticleEmitter emitter2 = (ParticleEmitter) iterator2.next();
            float val2 = emitter2.getXScale().getLowMin();
            emitter2.getXScale().setLowMin(val2 * factor);
            val2 = emitter2.getXScale().getLowMax();
            emitter2.getXScale().setLowMax(val2 * factor);
            val2 = emitter2.getXScale().getHighMin();
            emitter2.getXScale().setHighMin(val2 * factor);
            val2 = emitter2.getXScale().getHighMax();
            emitter2.getXScale().setHighMax(val2 * factor);
            val2 = emitter2.getVelocity().getLowMin();
            emitter2.getVelocity().setLowMin(val2 * factor);
            val2 = emitter2.getVelocity().getLowMax();
            emitter2.getVelocity().setLowMax(val2 * factor);
            val2 = emitter2.getVelocity().getHighMin();
            emitter2.getVelocity().setHighMin(val2 * factor);
            val2 = emitter2.getVelocity().getHighMax();
            emitter2.getVelocity().setHighMax(val2 * factor);
        }

    }

    public void loadSkin() {
        // Requires the skin queued by queueSkin to be loaded; loadAnswerButtons and dispose both
        // use the field set here.
        this.skin = this.assetManager.get("skins/sbs/sbs-skin.json", Skin.class);
    }

    /**
     * Works out font pixel sizes from the screen height and queues the FreeType fonts. It holds
     * both the descriptors and, once the outer resolveFonts has filled them, the loaded fonts;
     * those font fields are null until then.
     */
    public class Fonts {
        public AssetDescriptor<BitmapFont> bebas2Loader;
        public BitmapFont playBoldFont;
        public AssetDescriptor<BitmapFont> playRegularLoader;
        public BitmapFont playRegularFont;
        public AssetDescriptor<BitmapFont> playBoldLoader;
        public BitmapFont bebas2Font;
        public AssetDescriptor<BitmapFont> bebas1Loader;
        public BitmapFont bebas1Font;
        public AssetDescriptor<BitmapFont> bebasLoader;
        public BitmapFont bebasFont;
        public AssetDescriptor<BitmapFont> iconsLoader;
        public BitmapFont iconsFont;
        public int baseSize;
        public int bebas2Size;
        public int bebas1Size;
        public int iconsSize;
        public int icons2Size;
        public int playBoldSize;
        public int playRegularSize;
        public int bebasSize;
        public AssetDescriptor<BitmapFont> icons2Loader;
        public BitmapFont icons2Font;
        // The race screens' names (set with the fonts and sizes above).
        public BitmapFont smallFont, regular, largeFont, large, iconFont, icons, buttonFont, button;
        public int scoreHeight, rowHeight, lineHeight, iconRowHeight;

        /**
         * Each size is a fixed share of the screen height, truncated to an int. At a height of
         * 1080 they are bebas2 54, bebas1 142 (from 142.56), icons 64, icons2 108, playBold 30,
         * playRegular 60 and bebas 75. Truncation reaches zero on very short screens, for example
         * playBoldSize below a height of 36.
         */
        public Fonts() {
            this.baseSize = Gdx.graphics.getHeight();
            this.bebas2Size = (int)((float)this.baseSize * 0.05F);
            this.bebas1Size = (int)((float)this.baseSize * 0.132F);
            this.iconsSize = (int)((float)this.baseSize * 0.06F);
            this.icons2Size = (int)((float)this.baseSize * 0.1F);
            this.playBoldSize = (int)((float)this.baseSize * 0.028F);
            this.playRegularSize = (int)((float)this.baseSize * 0.056F);
            this.bebasSize = (int)((float)this.baseSize * 0.07F);
            // The layout heights reuse font sizes, so at a height of 1080 the score and row
            // heights are 75 and the line and icon-row heights are 64.
            this.scoreHeight = this.rowHeight = this.bebasSize;
            this.lineHeight = this.iconRowHeight = this.iconsSize;
        }

        /**
         * Queues on the outer assetManager, so it must run after the outer constructor;
         * queueAssets calls it. Each font gets its own parameter object with file name, size and
         * glyph set, and its descriptor is stored so resolveFonts can fetch the font with that
         * same descriptor.
         */
        public void loadFonts() {
            // The fonts use a plain InternalFileHandleResolver, not the screen's fallback resolver.
            InternalFileHandleResolver fileResolver = new InternalFileHandleResolver();
            // FreetypeFontLoader asks the manager for a FreeTypeFontGenerator dependency for each
            // font file, so that loader has to be registered as well.
            GameScreen6.this.assetManager.setLoader(FreeTypeFontGenerator.class, new FreeTypeFontGeneratorLoader(fileResolver));
            FreetypeFontLoader loader = new FreetypeFontLoader(fileResolver);
            // Registered for the .ttf suffix only, so BitmapFont assets with other extensions keep
            // the default loader.
            GameScreen6.this.assetManager.setLoader(BitmapFont.class, ".ttf", loader);
            FreetypeFontLoader.FreeTypeFontLoaderParameter playBoldParam = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            playBoldParam.fontFileName = "fonts/Play-Bold.ttf";
            FreeTypeFontGenerator.FreeTypeFontParameter playBoldFontParam = playBoldParam.fontParameters;
            playBoldFontParam.size = this.playBoldSize;
            // Only characters in this string get glyphs in the generated font; any other character
            // in drawn text has no glyph of its own.
            playBoldFontParam.characters = " ,\u00a0ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890\"\u201d\u201c\u201e\u2019\u00aa\u2116!`\u00bf\u2026?'.;:()[]{}<>|/@\\^$\u20ac\u00a1\u00a2\u00a3\u00a4\u00a5\u00a6\u00a7\u00b2\u00b3\u00b5\u00b7-\u2013\u2014%+=#_&~*\u00a9\u00ab\u00ae\u00b0\u00b1\u00b4\u00ba\u00bb\u00d7\u00d8\u00f7\u00f8\u2022\u2605\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430\u0431\u0432\u0433\u0491\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u0457\u0456\u044a\u044c\u0454\u044b\u044d\u044e\u044f\u0410\u0411\u0412\u0413\u0490\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u0407\u0406\u042a\u042c\u042b\u0404\u042d\u042e\u042f\u040e\u045e\u0131\u011e\u011f\u015e\u015f\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u0458\u0120\u0121\u0113\u0112\u0100\u0101\u0162\u0163";
            this.playBoldLoader = new AssetDescriptor<BitmapFont>("fonts/Play-Bold.ttf", BitmapFont.class, playBoldParam);
            GameScreen6.this.assetManager.load(this.playBoldLoader);
            FreetypeFontLoader.FreeTypeFontLoaderParameter bebasParam = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            bebasParam.fontFileName = "fonts/Bebas_Neue_Cyrillic.ttf";
            FreeTypeFontGenerator.FreeTypeFontParameter bebasFontParam = bebasParam.fontParameters;
            bebasFontParam.size = this.bebasSize;
            bebasFontParam.characters = " ,\u00a0ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890\"\u201d\u201c\u201e\u2019\u00aa\u2116!`\u00bf\u2026?'.;:()[]{}<>|/@\\^$\u20ac\u00a1\u00a2\u00a3\u00a4\u00a5\u00a6\u00a7\u00b2\u00b3\u00b5\u00b7-\u2013\u2014%+=#_&~*\u00a9\u00ab\u00ae\u00b0\u00b1\u00b4\u00ba\u00bb\u00d7\u00d8\u00f7\u00f8\u2022\u2605\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430\u0431\u0432\u0433\u0491\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u0457\u0456\u044a\u044c\u0454\u044b\u044d\u044e\u044f\u0410\u0411\u0412\u0413\u0490\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u0407\u0406\u042a\u042c\u042b\u0404\u042d\u042e\u042f\u040e\u045e\u0131\u011e\u011f\u015e\u015f\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u0458\u0120\u0121\u0113\u0112\u0100\u0101\u0162\u0163";
            this.bebasLoader = new AssetDescriptor<BitmapFont>("fonts/Bebas_Neue_Cyrillic.ttf", BitmapFont.class, bebasParam);
            GameScreen6.this.assetManager.load(this.bebasLoader);
            FreetypeFontLoader.FreeTypeFontLoaderParameter bebas1Param = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            bebas1Param.fontFileName = "fonts/Bebas_Neue_Cyrillic_1.ttf";
            FreeTypeFontGenerator.FreeTypeFontParameter bebas1FontParam = bebas1Param.fontParameters;
            bebas1FontParam.size = this.bebas1Size;
            // This list is shorter than those of the other Bebas fonts and has no lowercase Latin
            // letters, so lowercase Latin text has no glyphs in this font.
            bebas1FontParam.characters = " ,\u00a0ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890%\u2019!`\u00bf\u2026?'.\u00a1\u00b7-\u2013\u2014\u00b4\u00c4\u00d6\u1e9e\u00dc\u00c2\u00c0\u00c7\u00c9\u00ca\u00c8\u00cb\u00ce\u00cf\u00d4\u00db\u00d9\u0178\u00c6\u0152\u00d1\u00c1\u00cd\u00d3\u00da\u00d2\u00cc\u00c3\u00d5\u0410\u0411\u0412\u0413\u0490\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u0407\u0406\u042a\u042c\u042b\u0404\u042d\u042e\u042f\u040e\u0131\u011e\u015e\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0218\u021a\u0160\u010c\u040f\u040b\u040a\u0409\u0402\u017d\u0110\u0150\u0170\u010e\u011a\u0147\u0158\u0164\u016e\u00dd\u0139\u013d\u0154\u00d8\u00c5\u0130\u016c\u0408\u0120\u0112\u0100\u0162";
            this.bebas1Loader = new AssetDescriptor<BitmapFont>("fonts/Bebas_Neue_Cyrillic_1.ttf", BitmapFont.class, bebas1Param);
            GameScreen6.this.assetManager.load(this.bebas1Loader);
            FreetypeFontLoader.FreeTypeFontLoaderParameter bebas2Param = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            bebas2Param.fontFileName = "fonts/Bebas_Neue_Cyrillic_2.ttf";
            FreeTypeFontGenerator.FreeTypeFontParameter bebas2FontParam = bebas2Param.fontParameters;
            bebas2FontParam.size = this.bebas2Size;
            bebas2FontParam.characters = " ,\u00a0ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890\"\u201d\u201c\u201e\u2019\u00aa\u2116!`\u00bf\u2026?'.;:()[]{}<>|/@\\^$\u20ac\u00a1\u00a2\u00a3\u00a4\u00a5\u00a6\u00a7\u00b2\u00b3\u00b5\u00b7-\u2013\u2014%+=#_&~*\u00a9\u00ab\u00ae\u00b0\u00b1\u00b4\u00ba\u00bb\u00d7\u00d8\u00f7\u00f8\u2022\u2605\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430\u0431\u0432\u0433\u0491\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u0457\u0456\u044a\u044c\u0454\u044b\u044d\u044e\u044f\u0410\u0411\u0412\u0413\u0490\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u0407\u0406\u042a\u042c\u042b\u0404\u042d\u042e\u042f\u040e\u045e\u0131\u011e\u011f\u015e\u015f\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u0458\u0120\u0121\u0113\u0112\u0100\u0101\u0162\u0163";
            this.bebas2Loader = new AssetDescriptor<BitmapFont>("fonts/Bebas_Neue_Cyrillic_2.ttf", BitmapFont.class, bebas2Param);
            GameScreen6.this.assetManager.load(this.bebas2Loader);
            FreetypeFontLoader.FreeTypeFontLoaderParameter iconsParam = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            iconsParam.fontFileName = "fonts/icons.ttf";
            FreeTypeFontGenerator.FreeTypeFontParameter iconsFontParam = iconsParam.fontParameters;
            iconsFontParam.size = this.iconsSize;
            iconsFontParam.characters = "\u0410\u0411\u0412\u0413\u0414\u0415\u0416\u0417\u0418\u0419\u041c\u041d\u041a\u041b\u041e\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042c\u042a\u042b\u0406\u042d\u042e\u0430\u0431\u0432\u0433\u0434\u0435\u0436\u0437\u0438\u0439\u043a\u043b~_.,!@^#$%?&()<>*0123456789;:+-=|[]{}abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
            this.iconsLoader = new AssetDescriptor<BitmapFont>("fonts/icons.ttf", BitmapFont.class, iconsParam);
            GameScreen6.this.assetManager.load(this.iconsLoader);
            FreetypeFontLoader.FreeTypeFontLoaderParameter icons2Param = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            icons2Param.fontFileName = "fonts/icons_2.ttf";
            FreeTypeFontGenerator.FreeTypeFontParameter icons2FontParam = icons2Param.fontParameters;
            icons2FontParam.size = this.icons2Size;
            icons2FontParam.characters = "\u0410\u0411\u0412\u0413\u0414\u0415\u0416\u0417\u0418\u0419\u041c\u041d\u041a\u041b\u041e\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042c\u042a\u042b\u0406\u042d\u042e\u0430\u0431\u0432\u0433\u0434\u0435\u0436\u0437\u0438\u0439\u043a\u043b~_.,!@^#$%?&()<>*0123456789;:+-=|[]{}abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
            this.icons2Loader = new AssetDescriptor<BitmapFont>("fonts/icons_2.ttf", BitmapFont.class, icons2Param);
            GameScreen6.this.assetManager.load(this.icons2Loader);

            FreetypeFontLoader.FreeTypeFontLoaderParameter playRegularParam = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            playRegularParam.fontFileName = "fonts/Play-Regular.ttf";
            FreeTypeFontGenerator.FreeTypeFontParameter playRegularFontParam = playRegularParam.fontParameters;
            // The color is baked into the generated glyphs, and any draw color set on the font is
            // multiplied with it.
            playRegularFontParam.color = UiConstants.paleRose;
            playRegularFontParam.size = this.playRegularSize;
            playRegularFontParam.characters = " ,\u00a0ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890\"\u201d\u201c\u201e\u2019\u00aa\u2116!`\u00bf\u2026?'.;:()[]{}<>|/@\\^$\u20ac\u00a1\u00a2\u00a3\u00a4\u00a5\u00a6\u00a7\u00b2\u00b3\u00b5\u00b7-\u2013\u2014%+=#_&~*\u00a9\u00ab\u00ae\u00b0\u00b1\u00b4\u00ba\u00bb\u00d7\u00d8\u00f7\u00f8\u2022\u2605\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430\u0431\u0432\u0433\u0491\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u0457\u0456\u044a\u044c\u0454\u044b\u044d\u044e\u044f\u0410\u0411\u0412\u0413\u0490\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u0407\u0406\u042a\u042c\u042b\u0404\u042d\u042e\u042f\u040e\u045e\u0131\u011e\u011f\u015e\u015f\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u0458\u0120\u0121\u0113\u0112\u0100\u0101\u0162\u0163";
            this.playRegularLoader = new AssetDescriptor<BitmapFont>("fonts/Play-Regular.ttf", BitmapFont.class, playRegularParam);
            GameScreen6.this.assetManager.load(this.playRegularLoader);
        }
    }

    /**
     * Fetches the twelve clips in its constructor, so it can only be built once those sounds are
     * loaded; each alias field is the same Sound object as the field it is copied from.
     */
    public class Sounds {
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
         * Id of the instance most recently started by playSound or loop. It keeps its last value
         * while effects are off, and setVolume does not update it.
         */
        public long playingId;
        // The race screens' names (docs/names.tsv: GameScreen6 race names); set in the constructor.
        public final Sound click, swipe, countSound, counting, correctSound, correct, wrongSound, error, selectSound, select,
                lastSound, lastCountry, fanfareSound, fanfare, recordSound, highscore, awardSound, award;

        public Sounds(AssetManager am) {
            this.rightSound = am.get("sounds/right.wav", Sound.class);
            this.clickSound = am.get("sounds/click.wav", Sound.class);
            this.failSound = am.get("sounds/fail.wav", Sound.class);
            this.slideSound = am.get("sounds/slide.wav", Sound.class);
            this.counterSound = am.get("sounds/counter.wav", Sound.class);
            this.diceSound = am.get("sounds/dice.wav", Sound.class);
            this.completedSound = am.get("sounds/completed.wav", Sound.class);
            this.heartbeatSound = am.get("sounds/heartbeat.wav", Sound.class);
            this.dingSound = am.get("sounds/ding.wav", Sound.class);
            this.dingDingSound = am.get("sounds/ding-ding.wav", Sound.class);
            this.beepSound = am.get("sounds/beep.wav", Sound.class);
            this.fireworksSound = am.get("sounds/fireworks.wav", Sound.class);
            this.click = this.clickSound;
            this.swipe = this.slideSound;
            this.countSound = this.counting = this.counterSound;
            this.correctSound = this.correct = this.rightSound;
            this.wrongSound = this.error = this.failSound;
            this.selectSound = this.select = this.diceSound;
            this.lastSound = this.lastCountry = this.heartbeatSound;
            this.fanfareSound = this.fanfare = this.completedSound;
            this.recordSound = this.highscore = this.dingDingSound;
            this.awardSound = this.award = this.dingSound;
        }

        public void playSound(Sound sound) {
            // When effects are off, nothing plays and playingId is left as it was.
            if (GameScreen6.this.settings.soundEffectsEnabled) {
                this.playingId = sound.play(GameScreen6.this.settings.volume);
            }

        }

        public void setVolume(Sound sound) {
            // Plays the sound at the settings volume when effects are on, as playSound does, but
            // keeps no instance id.
            if (GameScreen6.this.settings.soundEffectsEnabled) {
                sound.play(GameScreen6.this.settings.volume);
            }

        }

        /** playSound under the race screens' name. */
        public void play(Sound sound) {
            playSound(sound);
        }

        /** Loops sound at the settings volume while sound effects are on (stopped with stop/stopSound). */
        public void loop(Sound sound) {
            if (GameScreen6.this.settings.soundEffectsEnabled) {
                // Overwrites playingId, so only the last instance played or looped is tracked.
                this.playingId = sound.loop(GameScreen6.this.settings.volume);
            }
        }

        /** stopSound under the race screens' name. */
        public void stop(Sound sound) {
            stopSound(sound);
        }

        public void stopSound(Sound sound) {
            if (GameScreen6.this.settings.soundEffectsEnabled) {
                // Sound.stop with no id stops every playing instance of this sound, not just the
                // one in playingId; the call is skipped while effects are off.
                sound.stop();
            }

        }
    }

    /**
     * Wraps the win music fetched in its constructor; play and stop check the same effects flag as
     * Sounds.
     */
    public class WinSound {
        public final Music music;

        public WinSound(AssetManager am) {
            this.music = am.get("sounds/win.wav", Music.class);
        }

        public void play() {
            if (GameScreen6.this.settings.soundEffectsEnabled) {
                this.music.play();
                // Looping is set once play has started, so the track repeats until stop is called.
                this.music.setLooping(true);
            }

        }

        /** play / stop under the race screens' names (screenEvents.onResults / onLeave). */
        public void onResults() {
            play();
        }

        public void onLeave() {
            stop();
        }

        public void stop() {
            if (GameScreen6.this.settings.soundEffectsEnabled) {
                this.music.stop();
            }

        }
    }
}
