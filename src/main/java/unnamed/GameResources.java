/*
 * Loads and holds the game's shared assets through one libGDX AssetManager: sounds, looping music,
 * fonts generated from TrueType files at sizes set by screen width, a UI skin, a localization
 * bundle, two model lists and two particle effects. Work runs in two phases. queueAssets and
 * FontSet.queueFonts only enqueue loads, and once the manager has finished, the fetch and create
 * methods copy finished assets into public fields. fetchFonts must follow the font loads and come
 * before queueSkin, because the skin is handed the font objects by name, and loadAnswerDrawables
 * needs loadSkin first. The inner SoundEffects and TicTacPlayer check the outer settings each time
 * they play or stop.
 */
package unnamed;

import com.badlogic.gdx.assets.loaders.I18NBundleLoader;
import com.badlogic.gdx.assets.AssetErrorListener;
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
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import java.util.Locale;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.assets.loaders.SkinLoader;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.assets.loaders.TextureLoader;

/**
 * Registered as the manager's error listener in queueAssets, so a failed load is reported through
 * error rather than thrown by the manager during loading.
 */
public class GameResources implements Disposable, AssetErrorListener {
  /**
   * Built in the constructor from settings.language after settings.load, so the locale is fixed
   * before queueAssets enqueues the bundle; a later language change does not alter this parameter.
   */
  public I18NBundleLoader.I18NBundleParameter bundleParameter;
  public I18NBundle localizer;
  public FontSet fonts;

  public SoundEffects soundEffects;
  public TicTacPlayer ticTacPlayer;
  /**
   * Null until updateEmitters fetches it from the manager.
   */
  public ParticleEffect skullEmitter;
  public ParticleEffect smileEmitter;
  public Skin skin;
  /**
   * Filled by collectAtlases in the order of UiConstants.sceneFilesA; a_11 refers to this same
   * Array instance, so both see every addition.
   */
  public Array<Model> sceneGroupsA;
  public Array<Model> sceneGroupsB;
  public Drawable hcButton;
  public Drawable downButton;
  public Drawable yellowButton;
  /**
   * Built directly in the constructor rather than through the manager, which is why dispose frees
   * it separately.
   */
  public Model meridians;
  /**
   * Passed to RecognitionTags.normalizeSuffixes in collectAtlases together with every collected
   * model.
   */
  public String suffix;
  /**
   * The shared Settings.instance; SoundEffects and TicTacPlayer read soundEffectsEnabled and
   * volume from it on each call, not once at construction.
   */
  public Settings settings;

  // The same objects under the names HackScreen uses (docs/names.tsv), each set where its field is:
  // sounds = soundEffects, bundle = localizer, loader = assetManager, music = ticTacPlayer,
  // fireworks = smileEmitter, skullEffect = skullEmitter, upDrawable = hcButton,
  // downDrawable = downButton, correctDrawable = yellowButton.
  public SoundEffects sounds;
  public I18NBundle bundle;
  public AssetManager loader;
  public TicTacPlayer music;
  public ParticleEffect fireworks, skullEffect;
  public Drawable upDrawable, downDrawable, correctDrawable;

  // GameScreen11 (the hc loader) calls the members by their obfuscated names (docs/names.tsv): a_11 is
  // sceneGroupsA, set where it is; the methods call their own by the loader's order
  // (H queues, then C s j I before finishLoading, z d B x n after it, y scales, i unloads).
  public Array<Model> a_11;
  public void H() { queueAssets(); }
  public void C() { fetchFonts(); }
  public void s() { queueSkin(); }
  public void j() { loadBundle(); }
  public void I() { collectAtlases(); }
  public void z() { loadSkin(); }
  public void d() { loadAnswerDrawables(); }
  public void B() { createSoundEffects(); }
  public void x() { createTicTacPlayer(); }
  public void n() { onCreated(); }
  public void y(int scale) { updateEmitters(scale); }
  public void i() { unloadSounds(); }
  /**
   * Used only by the Texture, TextureAtlas and Skin loaders set in queueAssets, so only those
   * types are picked from the resolution variants in UiConstants.SCREEN_SPECS.
   */
  public ResolutionFileResolver resolver;
  /**
   * Owns every loaded asset; created with the no-arg constructor, so types without a custom loader
   * here (sounds, music, models, bundle, particle effects) resolve internal paths directly.
   */
  public AssetManager assetManager;

  /**
   * Must run after libGDX is initialised, because FontSet's field initialisers read Gdx.graphics;
   * nothing is loaded here, only loaders and parameters are prepared.
   */
  public GameResources(String suffix) {
    // FontSet is an inner class; queueFonts reads the outer assetManager only when called, so
    // creating it before assetManager exists is harmless.
    this.fonts = new FontSet();
    this.sceneGroupsA = new Array<>();
    this.sceneGroupsB = new Array<>();
    this.resolver = new ResolutionFileResolver(new InternalFileHandleResolver(), UiConstants.SCREEN_SPECS);
    this.assetManager = new AssetManager();
    this.loader = assetManager;
    this.suffix = suffix;
    settings = Settings.instance;
    // Loading settings must precede the bundle parameter, which reads settings.language.
    settings.load();
    bundleParameter = new I18NBundleLoader.I18NBundleParameter(new Locale(settings.language));
    meridians = MeridiansModelFactory.build(true);
    a_11 = sceneGroupsA;
  }

  public void createSoundEffects() {
    soundEffects = new SoundEffects(assetManager);
    sounds = soundEffects;
  }

  public void onCreated() {
  }

  /**
   * Only enqueues: none of these assets can be fetched until the manager reports loading finished,
   * for example after finishLoading.
   */
  public void queueAssets() {
    // Set before any load is queued so that failures in all of these loads reach error.
    assetManager.setErrorListener(this);
    // Loaders are swapped in before the loads below, otherwise the textures, atlas and skin would
    // be queued with the default loaders and skip the resolution resolver.
    assetManager.setLoader(Texture.class, new TextureLoader(resolver));
    assetManager.setLoader(TextureAtlas.class, new TextureAtlasLoader(resolver));
    assetManager.setLoader(Skin.class, new SkinLoader(resolver));
    assetManager.load("i18n/sbs/MyBundle", I18NBundle.class, bundleParameter);
    // Registers the FreeType loaders and enqueues the seven fonts, filling the descriptors that
    // fetchFonts later reads.
    fonts.queueFonts();
    assetManager.load("sounds/right.wav", Sound.class);
    assetManager.load("sounds/click.wav", Sound.class);
    assetManager.load("sounds/crash.wav", Sound.class);
    assetManager.load("sounds/slide.wav", Sound.class);
    assetManager.load("sounds/counter.wav", Sound.class);
    assetManager.load("sounds/lost.wav", Sound.class);
    assetManager.load("sounds/completed.wav", Sound.class);
    assetManager.load("sounds/heartbeat.wav", Sound.class);
    assetManager.load("sounds/cash.wav", Sound.class);
    assetManager.load("sounds/slap.wav", Sound.class);
    assetManager.load("sounds/ding.wav", Sound.class);
    assetManager.load("sounds/ding-ding.wav", Sound.class);
    assetManager.load("sounds/beep.wav", Sound.class);
    assetManager.load("sounds/defeat.wav", Sound.class);
    // Loaded as Music so it streams and can loop, unlike the Sound effects above.
    assetManager.load("sounds/tictacshutup.wav", Music.class);
    for (String path : UiConstants.sceneFilesA) {
      assetManager.load(path, Model.class);
    }
    for (String path : UiConstants.sceneFilesB) {
      assetManager.load(path, Model.class);
    }
    // Lets managed textures be reloaded through this manager after the graphics context is lost.
    Texture.setAssetManager(assetManager);
    // Both effects take their particle images from regions of sbs-skin.atlas, which the loader
    // queues as a dependency through the TextureAtlas loader set above.
    ParticleEffectLoader.ParticleEffectParameter atlasParam = new ParticleEffectLoader.ParticleEffectParameter();
    atlasParam.atlasFile = "skins/sbs/sbs-skin.atlas";
    assetManager.load("particles/skull_emitter_2.pe", ParticleEffect.class, atlasParam);
    assetManager.load("particles/smile_emitter_6.pe", ParticleEffect.class, atlasParam);
  }

  /**
   * Needs fetchFonts first; before it, every font field is null and the skin would receive null
   * resources.
   */
  public void queueSkin() {
    ObjectMap<String, Object> fontMap = new ObjectMap<>();
    fontMap.put("small-font", fonts.smallFont);
    fontMap.put("huge-font", fonts.hugeFont);
    fontMap.put("time-font", fonts.timeFont);
    fontMap.put("text3d-font", fonts.text3dFont);
    fontMap.put("icons-font", fonts.iconsFont);
    fontMap.put("big-icons-font", fonts.bigIconsFont);
    // SkinParameter resources are added to the skin before its JSON is read, so the JSON can name
    // these fonts by the keys above; dispose removes the same six keys.
    SkinLoader.SkinParameter skinParam = new SkinLoader.SkinParameter(fontMap);
    assetManager.load("skins/sbs/sbs-skin.json", Skin.class, skinParam);
  }

  /**
   * The skin must already be loaded, and each of these drawables must be stored in it as a
   * Drawable, or the cast fails.
   */
  public void loadAnswerDrawables() {
    hcButton = (Drawable) skin.getDrawable("answers-button-hc");
    upDrawable = hcButton;
    downButton = (Drawable) skin.getDrawable("answers-button-down");
    yellowButton = (Drawable) skin.getDrawable("answers-button-yellow");
    downDrawable = downButton;
    correctDrawable = yellowButton;
  }

  /**
   * Needs loadSkin to have run, since skin is used without a null check.
   */
  @Override
  public void dispose() {
    // Skin.dispose disposes each Disposable resource it holds; removing the manager-owned fonts
    // first keeps disposal of the skin from freeing them a second time.
    skin.remove("time-font", BitmapFont.class);
    skin.remove("huge-font", BitmapFont.class);
    skin.remove("icons-font", BitmapFont.class);
    skin.remove("big-icons-font", BitmapFont.class);
    skin.remove("small-font", BitmapFont.class);
    skin.remove("text3d-font", BitmapFont.class);
    // Built outside the manager, so the manager would not free it.
    if (meridians != null) meridians.dispose();
    // Disposes every managed asset, including the skin, sounds, music, models and effects; the
    // public fields still hold references to those disposed objects.
    assetManager.dispose();
  }

  /**
   * Unloads the models listed in UiConstants.sceneFilesA, not sounds; the manager disposes each
   * once its reference count reaches zero, while sceneGroupsA and a_11 keep their references.
   */
  public void unloadSounds() {
    for (String path : UiConstants.sceneFilesA) {
      assetManager.unload(path);
    }
  }

  /**
   * Requires queueFonts to have set the descriptors and the fonts to be loaded; AssetManager.get
   * throws for an asset that is not loaded.
   */
  public void fetchFonts() {
    FontSet fontSet = fonts;
    // Pairings: smallFont is Bebas 2, hugeFont Bebas 1, timeFont Bebas, iconsFont icons,
    // text3dFont Play Bold, playRegularFont Play Regular and bigIconsFont icons 2.
    fontSet.smallFont = assetManager.get(fontSet.bebas2Desc);
    fontSet.hugeFont = assetManager.get(fontSet.bebas1Desc);
    fontSet.timeFont = assetManager.get(fontSet.bebasDesc);
    fontSet.iconsFont = assetManager.get(fontSet.iconsDesc);
    fontSet.text3dFont = assetManager.get(fontSet.playBoldDesc);
    fontSet.playRegularFont = assetManager.get(fontSet.playRegularDesc);
    fontSet.bigIconsFont = assetManager.get(fontSet.icons2Desc);
    // HackScreen's names, by its twin GameScreen14 (buttons Play Regular, labels Bebas, globe labels Bebas 2).
    fontSet.buttonFont = fontSet.playRegularFont;
    fontSet.labelFont = fontSet.timeFont;
    fontSet.bodyFont = fontSet.smallFont;
  }

  @Override
  public void error(AssetDescriptor path, Throwable throwable) {
    Gdx.app.error("GameResources", "Could not load asset: " + path.fileName, throwable);
  }

  /**
   * Requires the bundle to be loaded; the base name has no extension because the I18NBundle loader
   * picks the properties file for the locale in bundleParameter.
   */
  public void loadBundle() {
    localizer = assetManager.get("i18n/sbs/MyBundle", I18NBundle.class);
    bundle = localizer;
  }

  /**
   * Appends without clearing, so a second call duplicates every entry. Example: two paths in
   * sceneFilesA and one in sceneFilesB give sizes 2 and 1, and the combined array holds 3.
   */
  public void collectAtlases() {
    for (String path : UiConstants.sceneFilesA) {
      sceneGroupsA.add(assetManager.get(path, Model.class));
    }
    for (String path : UiConstants.sceneFilesB) {
      sceneGroupsB.add(assetManager.get(path, Model.class));
    }
    // A new Array holding the same Model references, A's models first and then B's, so
    // normalizeSuffixes sees one list without either field's array being reordered or extended by
    // it.
    Array<Model> groups = new Array<>(sceneGroupsA);
    groups.addAll(sceneGroupsB);
    RecognitionTags.INSTANCE.normalizeSuffixes(suffix, groups);
  }

  /**
   * Requires tictacshutup.wav loaded as Music; each call creates a new wrapper around the same
   * managed Music.
   */
  public void createTicTacPlayer() {
    ticTacPlayer = new TicTacPlayer(assetManager);
    music = ticTacPlayer;
  }

  // Fetches both particle effects and multiplies their scaling and velocity ranges by the given factor.
  public void updateEmitters(float v) {
    skullEmitter = assetManager.get("particles/skull_emitter_2.pe", ParticleEffect.class);
    smileEmitter = assetManager.get("particles/smile_emitter_6.pe", ParticleEffect.class);
    skullEffect = skullEmitter;
    fireworks = smileEmitter;
    // Each effect is the manager's cached instance, so scaling compounds: calling with 2 twice
    // turns an x-scale high max of 10 into 40. Example with v = 1.5: a velocity low range of 100
    // to 200 becomes 150 to 300. Only x-scale and velocity change, not y-scale.
    for (ParticleEmitter emitter : skullEmitter.getEmitters()) {
      float min = emitter.getXScale().getLowMin();
      emitter.getXScale().setLowMin(min * v);
      float max = emitter.getXScale().getLowMax();
      emitter.getXScale().setLowMax(max * v);
      min = emitter.getXScale().getHighMin();
      emitter.getXScale().setHighMin(min * v);
      max = emitter.getXScale().getHighMax();
      emitter.getXScale().setHighMax(max * v);
      min = emitter.getVelocity().getLowMin();
      emitter.getVelocity().setLowMin(min * v);
      max = emitter.getVelocity().getLowMax();
      emitter.getVelocity().setLowMax(max * v);
      min = emitter.getVelocity().getHighMin();
      emitter.getVelocity().setHighMin(min * v);
      max = emitter.getVelocity().getHighMax();
      emitter.getVelocity().setHighMax(max * v);
    }
    // Same scaling for the smile effect; v = 1 leaves both effects unchanged, and 0 collapses
    // their x-scale and velocity ranges to zero.
    for (ParticleEmitter emitter : smileEmitter.getEmitters()) {
      float min = emitter.getXScale().getLowMin();
      emitter.getXScale().setLowMin(min * v);
      float max = emitter.getXScale().getLowMax();
      emitter.getXScale().setLowMax(max * v);
      min = emitter.getXScale().getHighMin();
      emitter.getXScale().setHighMin(min * v);
      max = emitter.getXScale().getHighMax();
      emitter.getXScale().setHighMax(max * v);
      min = emitter.getVelocity().getLowMin();
      emitter.getVelocity().setLowMin(min * v);
      max = emitter.getVelocity().getLowMax();
      emitter.getVelocity().setLowMax(max * v);
      min = emitter.getVelocity().getHighMin();
      emitter.getVelocity().setHighMin(min * v);
      max = emitter.getVelocity().getHighMax();
      emitter.getVelocity().setHighMax(max * v);
    }
  }

  /**
   * Requires the skin loaded by queueSkin's request; loadAnswerDrawables and dispose both depend
   * on this field.
   */
  public void loadSkin() {
    skin = assetManager.get("skins/sbs/sbs-skin.json", Skin.class);
  }

  /**
   * An inner class, so every gate reads the outer settings at call time; toggling sound takes
   * effect on the next call without rebuilding this object.
   */
  public class SoundEffects {
    public final Sound right;
    public final Sound click;
    public final Sound crash;
    public final Sound slide;
    public final Sound counter;
    public final Sound lost;
    public final Sound completed;
    public final Sound heartbeat;
    public final Sound cash;
    public final Sound slap;
    public final Sound ding;
    public final Sound dingDing;
    public final Sound beep;
    public final Sound defeat;
    /**
     * Id returned by the last play call that passed the gate; it keeps its old value while sound
     * is disabled, and applyVolume never updates it.
     */
    public long streamId;

    /**
     * All fourteen sounds must already be loaded; get throws on the first one that is not.
     */
    public SoundEffects(AssetManager assetManager) {
      right = assetManager.get("sounds/right.wav", Sound.class);
      click = assetManager.get("sounds/click.wav", Sound.class);
      crash = assetManager.get("sounds/crash.wav", Sound.class);
      slide = assetManager.get("sounds/slide.wav", Sound.class);
      counter = assetManager.get("sounds/counter.wav", Sound.class);
      lost = assetManager.get("sounds/lost.wav", Sound.class);
      completed = assetManager.get("sounds/completed.wav", Sound.class);
      heartbeat = assetManager.get("sounds/heartbeat.wav", Sound.class);
      cash = assetManager.get("sounds/cash.wav", Sound.class);
      slap = assetManager.get("sounds/slap.wav", Sound.class);
      ding = assetManager.get("sounds/ding.wav", Sound.class);
      dingDing = assetManager.get("sounds/ding-ding.wav", Sound.class);
      beep = assetManager.get("sounds/beep.wav", Sound.class);
      defeat = assetManager.get("sounds/defeat.wav", Sound.class);
      // The alias fields are final and declared below, but Java requires them assigned here, so
      // each must be set in this constructor.
      buttonSound = click;
      correctSound = right;
      tickSound = heartbeat;
      timeUpSound = beep;
      fanfareSound = completed;
      wastedSound = crash;
      defeatSound = defeat;
      earnSound = cash;
      pointsLostSound = lost;
      pointsWonSound = dingDing;
    }

    /** The same sounds under the names HackScreen uses (docs/names.tsv). */
    public final Sound buttonSound, correctSound, tickSound, timeUpSound, fanfareSound, wastedSound, defeatSound,
        earnSound, pointsLostSound, pointsWonSound;


    /**
     * Volume comes from settings at each call, so a changed setting applies to the next play
     * without rebuilding this object.
     */
    public void play(Sound sound) {
      if (GameResources.this.settings.soundEffectsEnabled) {
        streamId = sound.play(GameResources.this.settings.volume);
      }
    }

    /**
     * Like stopSound, this does nothing while sound is disabled: it plays the sound at the set
     * volume. A sound that was started before sound was turned off is not stopped by stopSound.
     */
    public void applyVolume(Sound sound) {
      if (GameResources.this.settings.soundEffectsEnabled) sound.play(GameResources.this.settings.volume);
    }

    /**
     * Sound.stop stops every playing instance of that sound, not only the one recorded in
     * streamId.
     */
    public void stopSound(Sound sound) {
      if (GameResources.this.settings.soundEffectsEnabled) sound.stop();
    }
  }

  /**
   * Holds the font descriptors that queueFonts sets and the fonts that fetchFonts fills; sizes are
   * fixed once at construction.
   */
  public class FontSet {
    public BitmapFont smallFont;
    public BitmapFont bigIconsFont;
    public AssetDescriptor<BitmapFont> bebas2Desc;
    public BitmapFont hugeFont;
    public AssetDescriptor<BitmapFont> bebas1Desc;
    public AssetDescriptor<BitmapFont> bebasDesc;
    public AssetDescriptor<BitmapFont> iconsDesc;
    public BitmapFont timeFont;
    public BitmapFont iconsFont;
    public AssetDescriptor<BitmapFont> playBoldDesc;
    public BitmapFont text3dFont;
    public AssetDescriptor<BitmapFont> playRegularDesc;
    public BitmapFont playRegularFont;
    /** Set by fetchFonts: playRegularFont, timeFont, smallFont. */
    public BitmapFont buttonFont, labelFont, bodyFont;
    public AssetDescriptor<BitmapFont> icons2Desc;
    /**
     * The screen width is read once, when GameResources builds this object; a later resize does
     * not change any size below.
     */
    public int baseSize = Gdx.graphics.getWidth();
    /**
     * Worked sizes for a width of 1080: Bebas 2 54, Bebas 1 142 (142.56 truncated), icons 64,
     * icons 2 108, Play Bold 30, Play Regular 60, Bebas 75.
     */
    public int bebas2Size = (int) (baseSize * 0.05f);
    public int bebas1Size = (int) (baseSize * 0.132f);
    public int iconsSize = (int) (baseSize * 0.06f);
    public int icons2Size = (int) (baseSize * 0.1f);
    public int playBoldSize = (int) (baseSize * 0.028f);
    public int playRegularSize = (int) (baseSize * 0.056f);
    public int bebasSize = (int) (baseSize * 0.07f);
    /** HackScreen's header row height: the big-icons font size (icons2Size, a tenth of the width), set once here. */
    public final int titleHeight = icons2Size;

    public FontSet() {
    }

    /**
     * Fonts use a plain InternalFileHandleResolver rather than the fallback resolver, so font paths are not
     * remapped by screen specs. Only paths ending in .ttf are handled by the FreeType loader.
     */
    public void queueFonts() {
      // A fresh plain resolver, separate from the outer resolution resolver, for both the
      // generator and the font loaders.
      InternalFileHandleResolver resolver = new InternalFileHandleResolver();
      // The generator loader lets each .ttf font declare its FreeTypeFontGenerator as a
      // dependency.
      assetManager.setLoader(FreeTypeFontGenerator.class, new FreeTypeFontGeneratorLoader(resolver));
      assetManager.setLoader(BitmapFont.class, ".ttf", new FreetypeFontLoader(resolver));
      FreetypeFontLoader.FreeTypeFontLoaderParameter playBoldParam = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
      // fontFileName names the TrueType source the generator reads, while the descriptor path
      // below is the key the manager stores the font under.
      playBoldParam.fontFileName = "fonts/Play-Bold.ttf";
      FreeTypeFontGenerator.FreeTypeFontParameter playBoldGenerator = playBoldParam.fontParameters;
      // The colour is baked into the generated glyphs; fonts without a colour set here keep the
      // generator's default white.
      playBoldGenerator.color = UiConstants.lightGray2;
      playBoldGenerator.size = playBoldSize;
      // Only the listed characters are rasterised, so text drawn with this font gets no glyph for
      // any character missing from the list.
      playBoldGenerator.characters = " ,\u00a0ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890\"\u201d\u201c\u201e\u2019\u00aa\u2116!`\u00bf\u2026?'.;:()[]{}<>|/@\\^$\u20ac\u00a1\u00a2\u00a3\u00a4\u00a5\u00a6\u00a7\u00b2\u00b3\u00b5\u00b7-\u2013\u2014%+=#_&~*\u00a9\u00ab\u00ae\u00b0\u00b1\u00b4\u00ba\u00bb\u00d7\u00d8\u00f7\u00f8\u2022\u2605\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430\u0431\u0432\u0433\u0491\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u0457\u0456\u044a\u044c\u0454\u044b\u044d\u044e\u044f\u0410\u0411\u0412\u0413\u0490\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u0407\u0406\u042a\u042c\u042b\u0404\u042d\u042e\u042f\u040e\u045e\u0131\u011e\u011f\u015e\u015f\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u0458\u0120\u0121\u0113\u0112\u0100\u0101\u0162\u0163";
      // Each font uses its own file path as its key; two fonts queued from one path under the same
      // type would share a single managed asset and its first parameters.
      this.playBoldDesc = new AssetDescriptor<>("fonts/Play-Bold.ttf", BitmapFont.class, playBoldParam);
      assetManager.load(playBoldDesc);
      FreetypeFontLoader.FreeTypeFontLoaderParameter bebasParam = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
      bebasParam.fontFileName = "fonts/Bebas_Neue_Cyrillic.ttf";
      FreeTypeFontGenerator.FreeTypeFontParameter bebasGenerator = bebasParam.fontParameters;
      bebasGenerator.size = bebasSize;
      bebasGenerator.characters = " ,\u00a0ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890\"\u201d\u201c\u201e\u2019\u00aa\u2116!`\u00bf\u2026?'.;:()[]{}<>|/@\\^$\u20ac\u00a1\u00a2\u00a3\u00a4\u00a5\u00a6\u00a7\u00b2\u00b3\u00b5\u00b7-\u2013\u2014%+=#_&~*\u00a9\u00ab\u00ae\u00b0\u00b1\u00b4\u00ba\u00bb\u00d7\u00d8\u00f7\u00f8\u2022\u2605\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430\u0431\u0432\u0433\u0491\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u0457\u0456\u044a\u044c\u0454\u044b\u044d\u044e\u044f\u0410\u0411\u0412\u0413\u0490\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u0407\u0406\u042a\u042c\u042b\u0404\u042d\u042e\u042f\u040e\u045e\u0131\u011e\u011f\u015e\u015f\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u0458\u0120\u0121\u0113\u0112\u0100\u0101\u0162\u0163";
      this.bebasDesc = new AssetDescriptor<>("fonts/Bebas_Neue_Cyrillic.ttf", BitmapFont.class, bebasParam);
      assetManager.load(bebasDesc);
      FreetypeFontLoader.FreeTypeFontLoaderParameter bebas1Param = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
      bebas1Param.fontFileName = "fonts/Bebas_Neue_Cyrillic_1.ttf";
      FreeTypeFontGenerator.FreeTypeFontParameter bebas1Generator = bebas1Param.fontParameters;
      bebas1Generator.size = bebas1Size;
      // Text drawn with hugeFont can use only the characters listed here, a shorter list than the
      // other Bebas and Play fonts receive.
      bebas1Generator.characters = " ,\u00a0ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890%\u2019!`\u00bf\u2026?'.\u00a1\u00b7-\u2013\u2014\u00b4\u00c4\u00d6\u1e9e\u00dc\u00c2\u00c0\u00c7\u00c9\u00ca\u00c8\u00cb\u00ce\u00cf\u00d4\u00db\u00d9\u0178\u00c6\u0152\u00d1\u00c1\u00cd\u00d3\u00da\u00d2\u00cc\u00c3\u00d5\u0410\u0411\u0412\u0413\u0490\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u0407\u0406\u042a\u042c\u042b\u0404\u042d\u042e\u042f\u040e\u0131\u011e\u015e\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0218\u021a\u0160\u010c\u040f\u040b\u040a\u0409\u0402\u017d\u0110\u0150\u0170\u010e\u011a\u0147\u0158\u0164\u016e\u00dd\u0139\u013d\u0154\u00d8\u00c5\u0130\u016c\u0408\u0120\u0112\u0100\u0162";
      this.bebas1Desc = new AssetDescriptor<>("fonts/Bebas_Neue_Cyrillic_1.ttf", BitmapFont.class, bebas1Param);
      assetManager.load(bebas1Desc);
      FreetypeFontLoader.FreeTypeFontLoaderParameter bebas2Param = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
      bebas2Param.fontFileName = "fonts/Bebas_Neue_Cyrillic_2.ttf";
      FreeTypeFontGenerator.FreeTypeFontParameter bebas2Generator = bebas2Param.fontParameters;
      bebas2Generator.size = bebas2Size;
      bebas2Generator.characters = " ,\u00a0ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890\"\u201d\u201c\u201e\u2019\u00aa\u2116!`\u00bf\u2026?'.;:()[]{}<>|/@\\^$\u20ac\u00a1\u00a2\u00a3\u00a4\u00a5\u00a6\u00a7\u00b2\u00b3\u00b5\u00b7-\u2013\u2014%+=#_&~*\u00a9\u00ab\u00ae\u00b0\u00b1\u00b4\u00ba\u00bb\u00d7\u00d8\u00f7\u00f8\u2022\u2605\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430\u0431\u0432\u0433\u0491\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u0457\u0456\u044a\u044c\u0454\u044b\u044d\u044e\u044f\u0410\u0411\u0412\u0413\u0490\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u0407\u0406\u042a\u042c\u042b\u0404\u042d\u042e\u042f\u040e\u045e\u0131\u011e\u011f\u015e\u015f\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u0458\u0120\u0121\u0113\u0112\u0100\u0101\u0162\u0163";
      this.bebas2Desc = new AssetDescriptor<>("fonts/Bebas_Neue_Cyrillic_2.ttf", BitmapFont.class, bebas2Param);
      assetManager.load(bebas2Desc);
      FreetypeFontLoader.FreeTypeFontLoaderParameter iconsParam = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
      iconsParam.fontFileName = "fonts/icons.ttf";
      FreeTypeFontGenerator.FreeTypeFontParameter iconsGenerator = iconsParam.fontParameters;
      iconsGenerator.size = iconsSize;
      // Strings drawn with iconsFont must use these characters; any other gets no glyph from
      // icons.ttf.
      iconsGenerator.characters = "АБВГДЕЖЗИЙМНКЛОРСТУФХЦЧШЩЬЪЫІЭЮабвгдежзийкл~_.,!@^#$%?&()<>*0123456789;:+-=|[]{}abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
      this.iconsDesc = new AssetDescriptor<>("fonts/icons.ttf", BitmapFont.class, iconsParam);
      assetManager.load(iconsDesc);
      FreetypeFontLoader.FreeTypeFontLoaderParameter icons2Param = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
      icons2Param.fontFileName = "fonts/icons_2.ttf";
      FreeTypeFontGenerator.FreeTypeFontParameter icons2Generator = icons2Param.fontParameters;
      icons2Generator.size = icons2Size;
      // Same character list as the icons font, at the larger icons2Size, which titleHeight also
      // reuses.
      icons2Generator.characters = "АБВГДЕЖЗИЙМНКЛОРСТУФХЦЧШЩЬЪЫІЭЮабвгдежзийкл~_.,!@^#$%?&()<>*0123456789;:+-=|[]{}abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
      this.icons2Desc = new AssetDescriptor<>("fonts/icons_2.ttf", BitmapFont.class, icons2Param);
      assetManager.load(icons2Desc);
      FreetypeFontLoader.FreeTypeFontLoaderParameter playParam = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
      playParam.fontFileName = "fonts/Play-Regular.ttf";
      FreeTypeFontGenerator.FreeTypeFontParameter playGenerator = playParam.fontParameters;
      // Play Regular is the only other font given a colour; buttonFont takes this font, so buttons
      // inherit this colour.
      playGenerator.color = UiConstants.paleRose;
      playGenerator.size = playRegularSize;
      playGenerator.characters = " ,\u00a0ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890\"\u201d\u201c\u201e\u2019\u00aa\u2116!`\u00bf\u2026?'.;:()[]{}<>|/@\\^$\u20ac\u00a1\u00a2\u00a3\u00a4\u00a5\u00a6\u00a7\u00b2\u00b3\u00b5\u00b7-\u2013\u2014%+=#_&~*\u00a9\u00ab\u00ae\u00b0\u00b1\u00b4\u00ba\u00bb\u00d7\u00d8\u00f7\u00f8\u2022\u2605\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430\u0431\u0432\u0433\u0491\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u0457\u0456\u044a\u044c\u0454\u044b\u044d\u044e\u044f\u0410\u0411\u0412\u0413\u0490\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u0407\u0406\u042a\u042c\u042b\u0404\u042d\u042e\u042f\u040e\u045e\u0131\u011e\u011f\u015e\u015f\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u0458\u0120\u0121\u0113\u0112\u0100\u0101\u0162\u0163";
      this.playRegularDesc = new AssetDescriptor<>("fonts/Play-Regular.ttf", BitmapFont.class, playParam);
      assetManager.load(playRegularDesc);
    }
  }

  /**
   * Wraps the managed looping Music; an inner class so start and stop read the outer settings at
   * call time.
   */
  public class TicTacPlayer {
    public final Music music;

    public TicTacPlayer(AssetManager assetManager) {
      music = assetManager.get("sounds/tictacshutup.wav", Music.class);
    }

    /**
     * Nothing plays while sound is disabled; if sound is enabled later, start must be called again
     * to begin playback.
     */
    public void start() {
      if (GameResources.this.settings.soundEffectsEnabled) {
        music.play();
        // Setting looping after play still makes the track repeat, because the flag is read when
        // the track ends.
        music.setLooping(true);
      }
    }

    /**
     * Also gated, so music started before sound was turned off keeps playing until sound is
     * re-enabled and stop is called.
     */
    public void stop() {
      if (GameResources.this.settings.soundEffectsEnabled) music.stop();
    }

    /** start / stop under the names HackScreen calls. */
    public void playMusic() { start(); }
    public void stopMusic() { stop(); }
  }
}
