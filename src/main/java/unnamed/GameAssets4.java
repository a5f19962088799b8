/*
 * Loads and hands out the game's shared assets through one libGDX AssetManager: fonts, a skin with
 * its button drawables, a flag atlas, sounds, win music, a translation bundle, scene models and
 * particle effects. The calls must come in order. The constructor loads settings, then queueAssets
 * queues most files, including the fonts that FontHolder sizes from the screen width. Once the
 * manager has finished, fetchFonts reads the fonts, loadSkinJson queues the skin that depends on
 * them, and loadSkin and loadButtonDrawables read it after a second finish. The remaining getters
 * (initSounds, initWin, loadBundle, scaleParticles, registerAssets, setFlagsLinearFilter) read
 * already-loaded assets into public fields, often under several alias names that all share one
 * instance. dispose first detaches the fonts from the skin and then disposes the manager and the
 * separately built model.
 */
package unnamed;

import com.badlogic.gdx.assets.loaders.I18NBundleLoader;
import com.badlogic.gdx.assets.AssetErrorListener;
import com.badlogic.gdx.assets.loaders.resolvers.LocalFileHandleResolver;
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
 * Also the manager's error listener, because queueAssets registers this object through
 * setErrorListener. Most public fields stay null until their matching getter method has run after
 * loading.
 */
public class GameAssets4 implements Disposable, AssetErrorListener {

    /**
     * Profile passed to RecognitionTags when registerAssets normalizes the loaded models.
     */
    public String profileName;
    /**
     * Owns every asset queued in this class; disposing it in dispose releases them all except
     * backgroundMusic.
     */
    public AssetManager assetManager;
    /**
     * Filled by registerAssets in the same order as UiConstants.sceneFilesA and sceneFilesB, which
     * is the order their models were queued.
     */
    public Array<Model> answerAssets, bonusAssets;
    /**
     * Carries the locale read from settings at construction time; queueAssets passes it when
     * loading the bundle, so a later language change does not affect an already queued bundle.
     */
    public I18NBundleLoader.I18NBundleParameter bundleFactory;
    /**
     * Created in the constructor before assetManager is assigned, which is fine because FontHolder
     * only uses the manager inside loadFonts.
     */
    public FontHolder fonts;

    /**
     * Set by loadSkin. dispose dereferences it without a null check, so loadSkin must have run
     * before dispose.
     */
    public Skin skin;
    /**
     * Filled from the skin by loadButtonDrawables; the alias fields declared further down point to
     * these same four objects.
     */
    public Drawable answersButtonRed, answersButtonGreen,
            answersButtonDown, answersButton;

    /**
     * Both resolvers pick files by UiConstants.SCREEN_SPECS. skinResolver resolves internal files,
     * soundResolver resolves through AssetKeyResolver, and queueAssets installs them on the
     * loaders.
     */
    public ResolutionFileResolver skinResolver, soundResolver;
    public I18NBundle bundle;

    /**
     * Set by setFlagsLinearFilter from the atlas queued in queueAssets.
     */
    public TextureAtlas flagsAtlas;
    /**
     * The shared Settings.instance; sound and music playback read soundEffectsEnabled and volume
     * from it on each call.
     */
    public Settings settings;
    public WinSound winSound;
    public SoundHolder soundHolder;
    /**
     * Set by scaleParticles, which also alters these instances in place; every alias field below
     * refers to one of these four.
     */
    public ParticleEffect starEmitter2, starEmitter3,
            starEmitter6, splashEffect;
    /**
     * Built directly in the constructor rather than loaded through assetManager, so dispose
     * releases it on its own.
     */
    public Model backgroundMusic;

    // The bc game screens' names of the members above (each set where its original is set; see
    // docs/names.tsv, bc lines): sounds = soundHolder; winMusicPlayer, music, extras = winSound;
    // texts = bundle; answerUp, buttonUp = answersButton; answerDown, buttonDown = answersButtonDown;
    // correctAnswer, correctBackground = answersButtonGreen; wrongAnswer, wrongBackground =
    // answersButtonRed; tapEffect = splashEffect; secondaryEffect, backgroundEffect, awardEffect =
    // starEmitter3; tertiaryEffect, overlayEffect = starEmitter2; confettiEffect, fireworksEffect =
    // starEmitter6.
    public SoundHolder sounds;
    /**
     * Three names for the one WinSound created by initWin.
     */
    public WinSound winMusicPlayer, music, extras;
    public I18NBundle texts;
    public Drawable answerUp, buttonUp, answerDown, buttonDown, correctAnswer, correctBackground,
            wrongAnswer, wrongBackground;
    public ParticleEffect tapEffect, secondaryEffect, backgroundEffect, awardEffect, tertiaryEffect,
            overlayEffect, confettiEffect, fireworksEffect;
    // GameScreen8's names: continentEffect = starEmitter2; correctButton = answersButtonGreen;
    // wrongButton = answersButtonRed.
    public ParticleEffect continentEffect;
    public Drawable correctButton, wrongButton;
    // CapitalGameScreen's names: answerButtonUp = answersButton; rightAnswerDrawable =
    // answersButtonGreen; wrongAnswerDrawable = answersButtonRed.
    public Drawable answerButtonUp, rightAnswerDrawable, wrongAnswerDrawable;

    /**
     * Only sets up objects here; nothing is queued until queueAssets. FontHolder reads
     * Gdx.graphics, so the application must already be running.
     */
    public GameAssets4(String profileName) {

        fonts = new FontHolder();
        answerAssets = new Array<Model>();
        bonusAssets = new Array<Model>();

        // The fallback resolvers are created now but only take effect once queueAssets installs
        // them as loaders.
        skinResolver = new ResolutionFileResolver(new InternalFileHandleResolver(), UiConstants.SCREEN_SPECS);
        soundResolver = new ResolutionFileResolver(new AssetKeyResolver(), UiConstants.SCREEN_SPECS);

        assetManager = new AssetManager();
        this.profileName = profileName;

        // Load user settings
        settings = Settings.instance;
        // Loading settings before the next line lets the bundle locale come from the saved
        // language rather than a default.
        settings.load();

        bundleFactory = new I18NBundleLoader.I18NBundleParameter(new Locale(settings.language));

        // Its argument and what it builds are defined in MeridiansModelFactory; this class only
        // keeps the result and disposes it.
        backgroundMusic = MeridiansModelFactory.build(false);
    }

    /**
     * Requires every sound queued in queueAssets to be loaded, since the SoundHolder constructor
     * calls get for each one.
     */
    public void initSounds() {
        soundHolder = new SoundHolder(assetManager);
        sounds = soundHolder;
    }

    /**
     * Must run after the atlas has loaded. Each page texture is switched to linear filtering for
     * both minifying and magnifying, so flags stay smooth when drawn at sizes other than their
     * source size.
     */
    public void setFlagsLinearFilter() {
        flagsAtlas = assetManager.get("images/tiny-flags.atlas", TextureAtlas.class);
        for (Texture texture: flagsAtlas.getTextures()) {
            texture.setFilter(Texture.TextureFilter.Linear,
                    Texture.TextureFilter.Linear);
        }
    }

    public void resume() {

    }

    /**
     * Queues assets only; nothing is usable until assetManager.update has returned true or
     * finishLoading has run. The skin is not queued here, because it needs the fonts, which can
     * only be read after this batch has loaded; loadSkinJson queues it later.
     */
    public void queueAssets() {

        // With a listener set, the manager hands load failures to error below instead of throwing
        // them from update.
        assetManager.setErrorListener(this);

        // Loaders are replaced before any load call, so the queued atlases, and the textures they
        // depend on, go through the resolution-aware resolvers.
        assetManager.setLoader(Texture.class, new TextureLoader(soundResolver));
        assetManager.setLoader(TextureAtlas.class,
                new TextureAtlasLoader(skinResolver));
        // The skin loader is set now although the skin is queued later in loadSkinJson; it must be
        // in place before that call.
        assetManager.setLoader(Skin.class, new SkinLoader(skinResolver));

        // The bundle is keyed by this base path. loadBundle must call get with the same string and
        // class.
        assetManager.load("i18n/sbs/MyBundle",
                I18NBundle.class, bundleFactory);

        // Installs the FreeType loaders and queues all eight font descriptors; see
        // FontHolder.loadFonts.
        fonts.loadFonts();

        assetManager.load("images/tiny-flags.atlas", TextureAtlas.class);

        // Each path queued here is read back by the SoundHolder constructor with the same string,
        // so renaming a file means changing both places.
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

        // Queued as Music, not Sound, and read back by WinSound with the Music class; the class
        // must match or get fails.
        assetManager.load("sounds/win.wav", Music.class);

        // Both model lists are queued together; registerAssets later reads them back by the same
        // file names into two separate arrays.
        for (String sceneFile : UiConstants.sceneFilesA) {
            assetManager.load(sceneFile, Model.class);
        }
        for (String sceneFile : UiConstants.sceneFilesB) {
            assetManager.load(sceneFile, Model.class);
        }

        // Managed textures are then reloaded through this manager when the graphics context is
        // lost.
        Texture.setAssetManager(assetManager);
        ParticleEffectLoader.ParticleEffectParameter particleParams =
                new ParticleEffectLoader.ParticleEffectParameter();

        // Each particle effect takes its images from this atlas, which the particle loader queues
        // as a dependency; the same parameter object is shared by all four effects.
        particleParams.atlasFile = "skins/sbs/sbs-skin.atlas";

        // scaleParticles reads these four effects back by exactly these paths.
        assetManager.load("particles/star_emitter_2.pe", ParticleEffect.class, particleParams);

        assetManager.load("particles/star_emitter_3.pe", ParticleEffect.class, particleParams);

        assetManager.load("particles/star_emitter_6.pe", ParticleEffect.class, particleParams);
        assetManager.load("particles/splash.pe", ParticleEffect.class, particleParams);

    }

    /**
     * Must run after fetchFonts, because it reads the font fields; if they are still null, the
     * skin receives null resources. Like queueAssets it only queues, so loadSkin must wait for the
     * manager to finish again.
     */
    public void loadSkinJson() {

        ObjectMap<String, Object> skinResources = new ObjectMap<String, Object>();

        // Skin JSON entries refer to fonts by these keys. dispose removes the same seven keys, so
        // a key added here needs a matching removal there.
        skinResources.put("small-font", fonts.smallFont);
        skinResources.put("huge-font", fonts.hugeFont);
        skinResources.put("time-font", fonts.timeFont);
        skinResources.put("text3d-font", fonts.boldFont);
        skinResources.put("icons-font", fonts.iconsFont);
        skinResources.put("big-icons-font", fonts.bigIconsFont);
        skinResources.put("capitals-font", fonts.capitalsFont);


        // The map is given to the skin as resources available while its JSON is read.
        SkinLoader.SkinParameter skinParams =
                new SkinLoader.SkinParameter(skinResources);

        assetManager.load("skins/sbs/sbs-skin.json", Skin.class, skinParams);

    }

    /**
     * Requires scaleParticles to have set starEmitter2 and the effect to have at least two
     * emitters; Array.get throws for a missing index. Only the first three color values change,
     * which is the first point of each tint gradient.
     */
    public void setEmitterColor(Color color) {
        // Change its color
        float[] emitColor = starEmitter2.getEmitters().get(0)
                .getTint().getColors();
        // Writes straight into the emitter's color array, so every alias of starEmitter2
        // (tertiaryEffect, overlayEffect, continentEffect) shows the new color.
        emitColor[0] = color.r;
        emitColor[1] = color.g;
        emitColor[2] = color.b;

        // The second emitter gets a brighter version of the color: 0.3 is added to each channel
        // and the result is clamped to 0..1, so red 0.8 becomes 1.0 and red 0.2 becomes 0.5.
        float[] glowColor = starEmitter2.getEmitters().get(1)
                .getTint().getColors();
        glowColor[0] = MathUtils.clamp(color.r + 0.3f, 0, 1);
        glowColor[1] = MathUtils.clamp(color.g + 0.3f, 0, 1);
        glowColor[2] = MathUtils.clamp(color.b + 0.3f, 0, 1);
    }

    /**
     * Requires scaleParticles to have set splashEffect. Only the first emitter and its first
     * gradient point are recolored, and tapEffect shares the change.
     */
    public void setSplashColor(Color color) {
        // Change its color
        float[] emitColor =splashEffect.getEmitters().get(0)
                .getTint().getColors();
        emitColor[0] = color.r;
        emitColor[1] = color.g;
        emitColor[2] = color.b;
    }

    /** The bc game screens' names of setSplashColor. */
    public void tintSplash(Color color) {
        setSplashColor(color);
    }

    /**
     * Another name for setSplashColor, used by callers that know the effect as tapEffect.
     */
    public void tintTapEffect(Color color) {
        setSplashColor(color);
    }

    public void setTapEffectColor(Color color) {
        setSplashColor(color);
    }

    /** GameScreen8's name of setEmitterColor. */
    public void setContinentEffectColor(Color color) {
        setEmitterColor(color);
    }

    /**
     * Aliases are assigned from the four fetched drawables, so every name for the same look points
     * to one Drawable object.
     */
    public void loadButtonDrawables() {
        // Each cast fails with ClassCastException unless the skin holds that name as a
        // Drawable. loadSkin must run first.
        answersButton = (Drawable) skin
                .getDrawable("answers-button");
        answersButtonDown = (Drawable) skin
                .getDrawable("answers-button-down");
        answersButtonGreen = (Drawable) skin
                .getDrawable("answers-button-green");
        answersButtonRed = (Drawable) skin
                .getDrawable("answers-button-red");
        answerUp = buttonUp = answersButton;
        answerDown = buttonDown = answersButtonDown;
        correctAnswer = correctBackground = answersButtonGreen;
        wrongAnswer = wrongBackground = answersButtonRed;
        correctButton = answersButtonGreen;
        wrongButton = answersButtonRed;
        answerButtonUp = answersButton;
        rightAnswerDrawable = answersButtonGreen;
        wrongAnswerDrawable = answersButtonRed;
    }

    /**
     * Requires loadSkin to have run. Skin.dispose disposes the resources it holds, while the fonts
     * are separate assets the manager disposes itself; removing them from the skin first keeps
     * each font from being disposed twice when the manager releases the skin.
     */
    @Override
    public void dispose() {
        skin.remove("time-font", BitmapFont.class);
        skin.remove("huge-font", BitmapFont.class);
        skin.remove("icons-font", BitmapFont.class);
        skin.remove("big-icons-font", BitmapFont.class);
        skin.remove("small-font", BitmapFont.class);
        skin.remove("text3d-font", BitmapFont.class);
        skin.remove("capitals-font", BitmapFont.class);

        // The null check covers the case where the model factory returned nothing.
        if (backgroundMusic != null) {
            backgroundMusic.dispose();
        }
        // Disposes every loaded asset, including the skin, sounds, music, atlases, effects and
        // models. All the fields read from it are unusable afterwards.
        assetManager.dispose();
    }

    /**
     * Unloads the models listed in sceneFilesA. The sceneFilesB models stay loaded, and
     * answerAssets is not cleared here.
     */
    public void unloadSounds() {
        for (String sceneFile : UiConstants.sceneFilesA) {
            assetManager.unload(sceneFile);
        }
    }

    /**
     * Requires the first loading batch to be complete and loadFonts to have created the
     * descriptors. get with a descriptor uses that descriptor's file name and class.
     */
    public void fetchFonts() {
        fonts.smallFont = assetManager.get(fonts.bebasCyrillic2Asset);
        fonts.hugeFont = assetManager.get(fonts.bebasCyrillic1Asset);
        fonts.timeFont = assetManager.get(fonts.bebasCyrillicAsset);
        fonts.iconsFont = assetManager.get(fonts.iconsAsset);
        fonts.boldFont = assetManager.get(fonts.playBoldAsset);
        // bebasCyrillic2Font is filled from playRegularAsset, not bebasCyrillic2Asset; the aliases
        // buttonFont, captionFont, regularFont and mediumFont take this same font.
        fonts.bebasCyrillic2Font = assetManager.get(fonts.playRegularAsset);
        fonts.bigIconsFont = assetManager.get(fonts.icons2Asset);
        fonts.capitalsFont = assetManager.get(fonts.arimoItalicAsset);
        // Aliases are copied only now, so alias fields stay null until this line has run.
        fonts.setAliases();
    }

    @Override
    public void error(AssetDescriptor asset, Throwable throwable) {

    }

    /**
     * Needs the bundle queued in queueAssets to be loaded; texts becomes the same object.
     */
    public void loadBundle() {
        bundle = assetManager.get("i18n/sbs/MyBundle", I18NBundle.class);
        texts = bundle;
    }

    /**
     * Fills the two lists from the loaded models. Calling it again appends the same models a
     * second time, because Array keeps duplicates.
     */
    public void registerAssets() {
        for (String sceneFile : UiConstants.sceneFilesA) {
            answerAssets.add(assetManager.get(sceneFile, Model.class));
        }
        for (String sceneFile : UiConstants.sceneFilesB) {
            bonusAssets.add(assetManager.get(sceneFile, Model.class));
        }
        // A new Array built from answerAssets, with bonusAssets appended; normalizeSuffixes
        // receives this combined list while the two field arrays keep their own contents.
        Array<Model> allAssets = new Array<>(answerAssets);
        allAssets.addAll(bonusAssets);
        RecognitionTags.INSTANCE.normalizeSuffixes(profileName, allAssets);
    }

    /**
     * Requires win.wav to be loaded as Music. A new WinSound is created on each call, and all
     * three aliases are reassigned to it.
     */
    public void initWin() {
        winSound = new WinSound(assetManager);
        winMusicPlayer = music = extras = winSound;
    }

    /**
     * Every call fetches the same effect instances and multiplies their values again, so two calls
     * with 0.5 leave sizes and speeds at 0.25 of the original. For example, with scaleRatio 0.5 an
     * emitter with xScale highMax 40 ends up at 20 and a velocity highMin of 100 at 50.
     */
    public void scaleParticles(float scaleRatio) {
        starEmitter2 = assetManager.get("particles/star_emitter_2.pe", ParticleEffect.class);
        starEmitter3 = assetManager.get("particles/star_emitter_3.pe", ParticleEffect.class);
        starEmitter6 = assetManager.get("particles/star_emitter_6.pe", ParticleEffect.class);
        splashEffect = assetManager.get("particles/splash.pe", ParticleEffect.class);
        // Aliases are set before the scaling below, but they share the instances, so they see the
        // scaled values too.
        tapEffect = splashEffect;
        secondaryEffect = backgroundEffect = awardEffect = starEmitter3;
        tertiaryEffect = overlayEffect = starEmitter2;
        confettiEffect = fireworksEffect = starEmitter6;
        continentEffect = starEmitter2;

        // The factor 1.0f leaves the product unchanged, so the splash effect is scaled by exactly
        // scaleRatio, the same as the other three.
        for (ParticleEmitter emitter : splashEffect.getEmitters()) {
            // Only the X scale and velocity ranges are scaled; each range keeps four bounds (low
            // and high, each with a minimum and a maximum), and all four must be multiplied to
            // keep the spread the same.
            emitter.getXScale().setLowMax(emitter.getXScale().getLowMax() * scaleRatio * 1.0f);
            emitter.getXScale().setLowMin(emitter.getXScale().getLowMin() * scaleRatio * 1.0f);
            emitter.getXScale().setHighMax(emitter.getXScale().getHighMax() * scaleRatio * 1.0f);
            emitter.getXScale().setHighMin(emitter.getXScale().getHighMin() * scaleRatio * 1.0f);

            emitter.getVelocity().setLowMax(emitter.getVelocity().getLowMax() * scaleRatio * 1.0f);
            emitter.getVelocity().setLowMin(emitter.getVelocity().getLowMin() * scaleRatio * 1.0f);
            emitter.getVelocity().setHighMax(emitter.getVelocity().getHighMax() * scaleRatio * 1.0f);
            emitter.getVelocity().setHighMin(emitter.getVelocity().getHighMin() * scaleRatio * 1.0f);

        }

        // Same scaling for starEmitter2, the effect that setEmitterColor later recolors.
        for (ParticleEmitter emitter : starEmitter2.getEmitters()) {
            emitter.getXScale().setLowMax(emitter.getXScale().getLowMax() * scaleRatio);
            emitter.getXScale().setLowMin(emitter.getXScale().getLowMin() * scaleRatio);
            emitter.getXScale().setHighMax(emitter.getXScale().getHighMax() * scaleRatio);
            emitter.getXScale().setHighMin(emitter.getXScale().getHighMin() * scaleRatio);

            emitter.getVelocity().setLowMax(emitter.getVelocity().getLowMax() * scaleRatio);
            emitter.getVelocity().setLowMin(emitter.getVelocity().getLowMin() * scaleRatio);
            emitter.getVelocity().setHighMax(emitter.getVelocity().getHighMax() * scaleRatio);
            emitter.getVelocity().setHighMin(emitter.getVelocity().getHighMin() * scaleRatio);

        }


        for (ParticleEmitter emitter : starEmitter3.getEmitters()) {
            emitter.getXScale().setLowMax(emitter.getXScale().getLowMax() * scaleRatio);
            emitter.getXScale().setLowMin(emitter.getXScale().getLowMin() * scaleRatio);
            emitter.getXScale().setHighMax(emitter.getXScale().getHighMax() * scaleRatio);
            emitter.getXScale().setHighMin(emitter.getXScale().getHighMin() * scaleRatio);

            emitter.getVelocity().setLowMax(emitter.getVelocity().getLowMax() * scaleRatio);
            emitter.getVelocity().setLowMin(emitter.getVelocity().getLowMin() * scaleRatio);
            emitter.getVelocity().setHighMax(emitter.getVelocity().getHighMax() * scaleRatio);
            emitter.getVelocity().setHighMin(emitter.getVelocity().getHighMin() * scaleRatio);

        }
        // starEmitter3 is recolored here rather than by a caller; it needs at least three emitters
        // for the three get calls. Only the first gradient point of each emitter changes.
        float[] emitColor = starEmitter3.getEmitters().get(0)
                .getTint().getColors();
        emitColor[0] = UiConstants.gold.r;
        emitColor[1] = UiConstants.gold.g;
        emitColor[2] = UiConstants.gold.b;

        float[] glowColor = starEmitter3.getEmitters().get(1)
                .getTint().getColors();
        // The glow adds 0.5 to each gold channel and clamps to 0..1, so any channel at 0.5 or
        // above becomes fully bright.
        glowColor[0] = MathUtils.clamp(UiConstants.gold.r + 0.5f, 0, 1);
        glowColor[1] = MathUtils.clamp(UiConstants.gold.g + 0.5f, 0, 1);
        glowColor[2] = MathUtils.clamp(UiConstants.gold.b + 0.5f, 0, 1);

        // The third emitter gets UiConstants.tan unchanged.
        float[] moreColor = starEmitter3.getEmitters().get(2)
                .getTint().getColors();
        moreColor[0] = UiConstants.tan.r;
        moreColor[1] = UiConstants.tan.g;
        moreColor[2] = UiConstants.tan.b;

        // starEmitter6 is only scaled, never recolored here.
        for (ParticleEmitter emitter : starEmitter6.getEmitters()) {
            emitter.getXScale().setLowMax(emitter.getXScale().getLowMax() * scaleRatio);
            emitter.getXScale().setLowMin(emitter.getXScale().getLowMin() * scaleRatio);
            emitter.getXScale().setHighMax(emitter.getXScale().getHighMax() * scaleRatio);
            emitter.getXScale().setHighMin(emitter.getXScale().getHighMin() * scaleRatio);

            emitter.getVelocity().setLowMax(emitter.getVelocity().getLowMax() * scaleRatio);
            emitter.getVelocity().setLowMin(emitter.getVelocity().getLowMin() * scaleRatio);
            emitter.getVelocity().setHighMax(emitter.getVelocity().getHighMax() * scaleRatio);
            emitter.getVelocity().setHighMin(emitter.getVelocity().getHighMin() * scaleRatio);

        }
    }

    /**
     * Needs loadSkinJson to have been called and the manager to have finished that second batch;
     * get fails if the skin is not loaded yet.
     */
    public void loadSkin() {
        skin = assetManager.get("skins/sbs/sbs-skin.json", Skin.class);
    }

    /**
     * An inner class, so playWin reads the outer settings on each call instead of keeping its own
     * copy.
     */
    public class WinSound {

        /**
         * Fetched once at construction; the constructor fails if win.wav has not finished loading.
         */
        public final Music winTrack;

        public WinSound(AssetManager manager) {
            winTrack = manager.get("sounds/win.wav",
                    Music.class);
        }

        /**
         * With sound effects off, nothing starts. With them on, the track plays and is then set to
         * loop, so it repeats until stopWin.
         */
        public void playWin() {
            if (settings.soundEffectsEnabled) {
                winTrack.play();
                winTrack.setLooping(true);
            }
        }

        /**
         * Stops the track whether sound is enabled or not.
         */
        public void stopWin() {
            winTrack.stop();
        }

        // The bc game screens' names: play / onGameCompleted = playWin, stop / onReturnToMenu = stopWin.
        public void play() {
            playWin();
        }

        public void onGameCompleted() {
            playWin();
        }

        public void stop() {
            stopWin();
        }

        public void onReturnToMenu() {
            stopWin();
        }

        public void onLeave() {
            stopWin();
        }

        /** CapitalGameScreen's name of playWin (the game-complete music). */
        public void load() {
            playWin();
        }
    }

    /**
     * An inner class whose playback methods read the outer settings each time, so volume or on/off
     * changes apply to the next play without rebuilding it.
     */
    public class SoundHolder {

        /**
         * Every field is final and is assigned once in the constructor, which fails if any of
         * these sounds is not loaded yet.
         */
        public final Sound rightSound, clickSound, failSound,
                slideSound, counterSound, diceSound, completedSound,
                heartbeatSound, dingSound, dingDingSound,
                beepSound, fireworksSound;
        /**
         * Holds the instance id that Sound.loop returned; stopSound does not use it, because
         * stop(Sound) halts every instance of that sound.
         */
        public long loopStartTime;

        /**
         * Each sound is read with the same path used in queueAssets; the alias assignments at the
         * end make each alias the same Sound object as its source field.
         */
        public SoundHolder(AssetManager manager) {
            rightSound = manager.get("sounds/right.wav",
                    Sound.class);
            clickSound = manager.get("sounds/click.wav",
                    Sound.class);
            failSound = manager.get("sounds/fail.wav",
                    Sound.class);
            slideSound = manager.get("sounds/slide.wav",
                    Sound.class);
            counterSound = manager.get("sounds/counter.wav",
                    Sound.class);
            diceSound = manager.get("sounds/dice.wav",
                    Sound.class);
            completedSound = manager.get("sounds/completed.wav",
                    Sound.class);
            heartbeatSound = manager.get("sounds/heartbeat.wav",
                    Sound.class);
            dingSound = manager.get("sounds/ding.wav",
                    Sound.class);
            dingDingSound = manager.get("sounds/ding-ding.wav",
                    Sound.class);
            beepSound = manager.get("sounds/beep.wav",
                    Sound.class);
            fireworksSound = manager.get("sounds/fireworks.wav",
                    Sound.class);
            // The alias fields are final too, so Java requires these assignments inside the
            // constructor.
            correctSound = correct = rightSound;
            wrongSound = wrong = failSound;
            click = clickSound;
            swoosh = slideSound;
            timerSound = lastCity = heartbeatSound;
            countSound = counting = counterSound;
            highscoreSound = highscore = dingDingSound;
            bonusSound = bonus = dingSound;
            gameComplete = fireworksSound;
            progressSound = counterSound;
            awardSound = dingDingSound;
        }

        // The bc game screens' names of the sounds above and of the play calls (play / playSound =
        // setSoundVolume, loop / loopSound = startSound, stop = stopSound).
        public final Sound correctSound, correct, wrongSound, wrong, click, swoosh, timerSound, lastCity,
                countSound, counting, highscoreSound, highscore, bonusSound, bonus, gameComplete;
        // GameScreen8's names: progressSound = counterSound, awardSound = dingDingSound.
        public final Sound progressSound, awardSound;

        /**
         * play, playSound, loop, loopSound and stop only forward to the methods below, so changes
         * to behaviour belong in those.
         */
        public void play(Sound sound) {
            setSoundVolume(sound);
        }

        public void playSound(Sound sound) {
            setSoundVolume(sound);
        }

        public void loop(Sound sound) {
            startSound(sound);
        }

        public void loopSound(Sound sound) {
            startSound(sound);
        }

        public void stop(Sound sound) {
            stopSound(sound);
        }

        /**
         * loopStartTime keeps the value the latest loop returned. It is left as it was when sound
         * is off.
         */
        public void startSound(Sound sound) {
            if (settings.soundEffectsEnabled) {
                loopStartTime = sound.loop(settings.volume);
            }
        }

        /**
         * Despite the name, this plays the sound once at the current settings volume, and only
         * when sound effects are enabled.
         */
        public void setSoundVolume(Sound sound) {
            if (settings.soundEffectsEnabled) {
                sound.play(settings.volume);
            }
        }

        /**
         * Stops every playing instance of the sound and ignores the sound setting, so sounds
         * started before sound was switched off can still be stopped.
         */
        public void stopSound(Sound sound) {
            sound.stop();
        }
    }


    /**
     * An inner class; loadFonts uses the outer assetManager and sizes come from the screen width
     * at construction.
     */
    public class FontHolder {
        /**
         * Descriptors exist only after loadFonts and are the keys fetchFonts uses; each one
         * carries its own FreeType parameters.
         */
        public AssetDescriptor<BitmapFont> playBoldAsset, bebasCyrillicAsset,
                bebasCyrillic1Asset, bebasCyrillic2Asset,
                arimoItalicAsset,
                iconsAsset, icons2Asset, playRegularAsset;
        /**
         * Filled by fetchFonts, and also put into the skin by loadSkinJson.
         */
        public BitmapFont hugeFont, timeFont, smallFont, iconsFont,
                bigIconsFont, boldFont, bebasCyrillic2Font, capitalsFont;

        // The bc game screens' names of the fonts above, set by setAliases once fetchFonts has run.
        public BitmapFont titleFont, messageFont, buttonFont, captionFont, regularFont, labelFont,
                countryFont, defaultFont, cityFont, glyphFont, iconFont;
        // GameScreen8's names: largeFont = hugeFont, mediumFont = bebasCyrillic2Font.
        public BitmapFont largeFont, mediumFont;
        // CapitalGameScreen's names: bigFont = hugeFont, mapFont = capitalsFont.
        public BitmapFont bigFont, mapFont;

        /**
         * Copies references only, so the aliases must be refreshed whenever fetchFonts runs again.
         */
        public void setAliases() {
            titleFont = messageFont = hugeFont;
            largeFont = hugeFont;
            mediumFont = bebasCyrillic2Font;
            bigFont = hugeFont;
            mapFont = capitalsFont;
            buttonFont = captionFont = regularFont = bebasCyrillic2Font;
            labelFont = countryFont = defaultFont = smallFont;
            cityFont = glyphFont = capitalsFont;
            iconFont = iconsFont;
        }

        /**
         * Pixel sizes computed once in the constructor; a change of screen width afterwards does
         * not resize already generated fonts.
         */
        public int bebasCyrillicSize, bebasCyrillic1Size,
                baseFontSize, smallFontSize,
                iconsSize, boldSize, playRegularSize,
                italicSize, icons2Size;

        /**
         * Each size is the screen width times a factor, truncated by the int cast. For width 1080:
         * small 54, bebasCyrillic1 142 (from 142.56), icons 64, icons2 108, bold 30, playRegular
         * 60, bebasCyrillic 75 and italic 30. A width of 0 makes every size 0.
         */
        public FontHolder() {
            baseFontSize = Gdx.graphics.getWidth();
            smallFontSize = (int)(baseFontSize * 0.05f);
            bebasCyrillic1Size = (int)(baseFontSize * 0.132f);
            iconsSize = (int)(baseFontSize * 0.06f);
            icons2Size = (int)(baseFontSize * 0.1f);
            boldSize = (int)(baseFontSize * 0.028f);
            playRegularSize = (int)(baseFontSize * 0.056f);
            bebasCyrillicSize = (int)(baseFontSize * 0.07f);
            italicSize = (int)(baseFontSize * 0.028f);
        }

        /**
         * Must run before fetchFonts; it only queues, and fonts are generated when the manager
         * processes the queue.
         */
        public void loadFonts() {
            InternalFileHandleResolver fileResolver = new InternalFileHandleResolver();

            // The generator loader is needed because the font loader loads each .ttf as a
            // FreeTypeFontGenerator dependency before rendering glyphs.
            assetManager.setLoader(FreeTypeFontGenerator.class, new
                    FreeTypeFontGeneratorLoader(fileResolver));
            // The BitmapFont loader is bound to the ".ttf" suffix only, so each font file below
            // must end in .ttf to load through FreeType. These loaders use a plain InternalFileHandleResolver,
            // not the fallback resolvers used for skins and atlases.
            assetManager.setLoader(BitmapFont.class, ".ttf", new
                    FreetypeFontLoader(fileResolver));

            // Add Play Bold
            FreetypeFontLoader.FreeTypeFontLoaderParameter playBold = new
                    FreetypeFontLoader.FreeTypeFontLoaderParameter();
            // The file name is also the asset key inside the descriptor, so each font file can be
            // queued only with one set of parameters.
            playBold.fontFileName = "fonts/Play-Bold.ttf";
            // The color is baked into the generated glyphs; drawing with a tint later multiplies
            // with it, not replaces it. Fonts without a color here keep the parameter's default.
            playBold.fontParameters.color = UiConstants.cyanTint;
            playBold.fontParameters.size = boldSize;
            // Only the characters in this string get glyphs; text needing any other character
            // cannot render it with this font, so adding support means adding the character here.
            playBold.fontParameters.characters = " ,\u00a0ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890\"\u201d\u201c\u201e\u2019\u00aa\u2116!`\u00bf\u2026?'.;:()[]{}<>|/@\\^$\u20ac\u00a1\u00a2\u00a3\u00a4\u00a5\u00a6\u00a7\u00b2\u00b3\u00b5\u00b7-\u2013\u2014%+=#_&~*\u00a9\u00ab\u00ae\u00b0\u00b1\u00b4\u00ba\u00bb\u00d7\u00d8\u00f7\u00f8\u2022\u2605\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430\u0431\u0432\u0433\u0491\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u0457\u0456\u044a\u044c\u0454\u044b\u044d\u044e\u044f\u0410\u0411\u0412\u0413\u0490\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u0407\u0406\u042a\u042c\u042b\u0404\u042d\u042e\u042f\u040e\u045e\u0131\u011e\u011f\u015e\u015f\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u0458\u0120\u0121\u0113\u0112\u0100\u0101\u0162\u0163";
            // The descriptor keeps the parameter object, which is what gives the manager the size,
            // color and characters when the font loads.
            playBoldAsset = new AssetDescriptor<>(
                playBold.fontFileName,
                BitmapFont.class,
                playBold);
            assetManager.load(playBoldAsset);

            // Add Bebas Cyrillic
            FreetypeFontLoader.FreeTypeFontLoaderParameter bebasCyrillic = new
                    FreetypeFontLoader.FreeTypeFontLoaderParameter();
            bebasCyrillic.fontFileName = "fonts/Bebas_Neue_Cyrillic.ttf";
            bebasCyrillic.fontParameters.size = bebasCyrillicSize;
            bebasCyrillic.fontParameters.characters = " ,\u00a0ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890\"\u201d\u201c\u201e\u2019\u00aa\u2116!`\u00bf\u2026?'.;:()[]{}<>|/@\\^$\u20ac\u00a1\u00a2\u00a3\u00a4\u00a5\u00a6\u00a7\u00b2\u00b3\u00b5\u00b7-\u2013\u2014%+=#_&~*\u00a9\u00ab\u00ae\u00b0\u00b1\u00b4\u00ba\u00bb\u00d7\u00d8\u00f7\u00f8\u2022\u2605\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430\u0431\u0432\u0433\u0491\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u0457\u0456\u044a\u044c\u0454\u044b\u044d\u044e\u044f\u0410\u0411\u0412\u0413\u0490\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u0407\u0406\u042a\u042c\u042b\u0404\u042d\u042e\u042f\u040e\u045e\u0131\u011e\u011f\u015e\u015f\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u0458\u0120\u0121\u0113\u0112\u0100\u0101\u0162\u0163";
            bebasCyrillicAsset = new AssetDescriptor<>(
                    bebasCyrillic.fontFileName,
                    BitmapFont.class,
                    bebasCyrillic);
            assetManager.load(bebasCyrillicAsset);

            // Add Bebas Cyrillic 1
            FreetypeFontLoader.FreeTypeFontLoaderParameter bebasCyrillic1 = new
                    FreetypeFontLoader.FreeTypeFontLoaderParameter();
            bebasCyrillic1.fontFileName = "fonts/Bebas_Neue_Cyrillic_1.ttf";
            bebasCyrillic1.fontParameters.size = bebasCyrillic1Size;
            // This set has no lowercase ASCII letters, so lowercase text drawn with the hugeFont
            // it produces has no glyphs for those letters.
            bebasCyrillic1.fontParameters.characters = " ,\u00a0ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890%\u2019!`\u00bf\u2026?'.\u00a1\u00b7-\u2013\u2014\u00b4\u00c4\u00d6\u1e9e\u00dc\u00c2\u00c0\u00c7\u00c9\u00ca\u00c8\u00cb\u00ce\u00cf\u00d4\u00db\u00d9\u0178\u00c6\u0152\u00d1\u00c1\u00cd\u00d3\u00da\u00d2\u00cc\u00c3\u00d5\u0410\u0411\u0412\u0413\u0490\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u0407\u0406\u042a\u042c\u042b\u0404\u042d\u042e\u042f\u040e\u0131\u011e\u015e\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0218\u021a\u0160\u010c\u040f\u040b\u040a\u0409\u0402\u017d\u0110\u0150\u0170\u010e\u011a\u0147\u0158\u0164\u016e\u00dd\u0139\u013d\u0154\u00d8\u00c5\u0130\u016c\u0408\u0120\u0112\u0100\u0162";
            bebasCyrillic1Asset = new AssetDescriptor<>(
                    bebasCyrillic1.fontFileName,
                    BitmapFont.class,
                    bebasCyrillic1);
            assetManager.load(bebasCyrillic1Asset);

            // Add Bebas Cyrillic 2
            FreetypeFontLoader.FreeTypeFontLoaderParameter bebasCyrillic2 = new
                    FreetypeFontLoader.FreeTypeFontLoaderParameter();
            bebasCyrillic2.fontFileName = "fonts/Bebas_Neue_Cyrillic_2.ttf";
            // This font has no size field of its own; it uses smallFontSize, 5 percent of the
            // width.
            bebasCyrillic2.fontParameters.size = smallFontSize;
            bebasCyrillic2.fontParameters.characters = " ,\u00a0ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890\"\u201d\u201c\u201e\u2019\u00aa\u2116!`\u00bf\u2026?'.;:()[]{}<>|/@\\^$\u20ac\u00a1\u00a2\u00a3\u00a4\u00a5\u00a6\u00a7\u00b2\u00b3\u00b5\u00b7-\u2013\u2014%+=#_&~*\u00a9\u00ab\u00ae\u00b0\u00b1\u00b4\u00ba\u00bb\u00d7\u00d8\u00f7\u00f8\u2022\u2605\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430\u0431\u0432\u0433\u0491\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u0457\u0456\u044a\u044c\u0454\u044b\u044d\u044e\u044f\u0410\u0411\u0412\u0413\u0490\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u0407\u0406\u042a\u042c\u042b\u0404\u042d\u042e\u042f\u040e\u045e\u0131\u011e\u011f\u015e\u015f\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u0458\u0120\u0121\u0113\u0112\u0100\u0101\u0162\u0163";
            bebasCyrillic2Asset = new AssetDescriptor<>(
                    bebasCyrillic2.fontFileName,
                    BitmapFont.class,
                    bebasCyrillic2);
            assetManager.load(bebasCyrillic2Asset);

            // Add icons
            FreetypeFontLoader.FreeTypeFontLoaderParameter icons = new
                    FreetypeFontLoader.FreeTypeFontLoaderParameter();
            icons.fontFileName = "fonts/icons.ttf";
            icons.fontParameters.size = iconsSize;
            // The icon fonts use a smaller character set than the text fonts; a glyph that is
            // wanted must appear in this string, and separately in the icons2 string further down.
            icons.fontParameters.characters = "\u0410\u0411\u0412\u0413\u0414\u0415\u0416\u0417\u0418\u0419\u041c\u041d\u041a\u041b\u041e\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042c\u042a\u042b\u0406\u042d\u042e\u0430\u0431\u0432\u0433\u0434\u0435\u0436\u0437\u0438\u0439\u043a\u043b~_.,!@^#$%?&()<>*0123456789;:+-=|[]{}abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
            iconsAsset = new AssetDescriptor<>(
                    icons.fontFileName,
                    BitmapFont.class,
                    icons);
            assetManager.load(iconsAsset);

            // Add big icons
            FreetypeFontLoader.FreeTypeFontLoaderParameter icons2 = new
                    FreetypeFontLoader.FreeTypeFontLoaderParameter();
            icons2.fontFileName = "fonts/icons_2.ttf";
            icons2.fontParameters.size = icons2Size;
            icons2.fontParameters.characters = "\u0410\u0411\u0412\u0413\u0414\u0415\u0416\u0417\u0418\u0419\u041c\u041d\u041a\u041b\u041e\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042c\u042a\u042b\u0406\u042d\u042e\u0430\u0431\u0432\u0433\u0434\u0435\u0436\u0437\u0438\u0439\u043a\u043b~_.,!@^#$%?&()<>*0123456789;:+-=|[]{}abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
            icons2Asset = new AssetDescriptor<>(
                    icons2.fontFileName,
                    BitmapFont.class,
                    icons2);
            assetManager.load(icons2Asset);

            // Add Play Regular
            FreetypeFontLoader.FreeTypeFontLoaderParameter playRegular = new
                    FreetypeFontLoader.FreeTypeFontLoaderParameter();
            playRegular.fontFileName = "fonts/Play-Regular.ttf";
            playRegular.fontParameters.color = UiConstants.paleRose;
            playRegular.fontParameters.size = playRegularSize;
            playRegular.fontParameters.characters = " ,\u00a0ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890\"\u201d\u201c\u201e\u2019\u00aa\u2116!`\u00bf\u2026?'.;:()[]{}<>|/@\\^$\u20ac\u00a1\u00a2\u00a3\u00a4\u00a5\u00a6\u00a7\u00b2\u00b3\u00b5\u00b7-\u2013\u2014%+=#_&~*\u00a9\u00ab\u00ae\u00b0\u00b1\u00b4\u00ba\u00bb\u00d7\u00d8\u00f7\u00f8\u2022\u2605\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430\u0431\u0432\u0433\u0491\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u0457\u0456\u044a\u044c\u0454\u044b\u044d\u044e\u044f\u0410\u0411\u0412\u0413\u0490\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u0407\u0406\u042a\u042c\u042b\u0404\u042d\u042e\u042f\u040e\u045e\u0131\u011e\u011f\u015e\u015f\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u0458\u0120\u0121\u0113\u0112\u0100\u0101\u0162\u0163";
            playRegularAsset = new AssetDescriptor<>(
                    playRegular.fontFileName,
                    BitmapFont.class,
                    playRegular);
            assetManager.load(playRegularAsset);

            // Add Arimo Italic
            FreetypeFontLoader.FreeTypeFontLoaderParameter arimoItalic = new
                    FreetypeFontLoader.FreeTypeFontLoaderParameter();
            arimoItalic.fontFileName = "fonts/Arimo_Italic.ttf";
            // Colored white explicitly, so later tints apply unchanged.
            arimoItalic.fontParameters.color = Color.WHITE;
            arimoItalic.fontParameters.size = italicSize;
            arimoItalic.fontParameters.characters = " ,\u00a0ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890\"\u201d\u201c\u201e\u2019\u00aa\u2116!`\u00bf\u2026?'.;:()[]{}<>|/@\\^$\u20ac\u00a1\u00a2\u00a3\u00a4\u00a5\u00a6\u00a7\u00b2\u00b3\u00b5\u00b7-\u2013\u2014%+=#_&~*\u00a9\u00ab\u00ae\u00b0\u00b1\u00b4\u00ba\u00bb\u00d7\u00d8\u00f7\u00f8\u2022\u2605\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430\u0431\u0432\u0433\u0491\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u0457\u0456\u044a\u044c\u0454\u044b\u044d\u044e\u044f\u0410\u0411\u0412\u0413\u0490\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u0407\u0406\u042a\u042c\u042b\u0404\u042d\u042e\u042f\u040e\u045e\u0131\u011e\u011f\u015e\u015f\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u0458\u0120\u0121\u0113\u0112\u0100\u0101\u0162\u0163";
            arimoItalicAsset = new AssetDescriptor<>(
                    arimoItalic.fontFileName,
                    BitmapFont.class,
                    arimoItalic);
            assetManager.load(arimoItalicAsset);

        }
    }

}
