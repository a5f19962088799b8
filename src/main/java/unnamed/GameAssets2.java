/*
 * Loads and holds the game's shared assets through one libGDX AssetManager. The constructor reads
 * Settings and prepares the resolvers, and loadAssets queues the bundle, FreeType fonts, textures,
 * atlases, sounds and particle effects. The get-based methods (loadFonts, loadBundle, loadSkin,
 * loadSounds, applyLinearFilters, loadArcTexture, scaleParticles) then pull finished assets into
 * fields once the caller has let the manager finish. loadMenuSkin queues the skin and needs the
 * fonts loadFonts fetched, since it hands them to the skin as named resources. Avatar textures
 * load synchronously, with a Texture loader chosen per path and a built-in male or female image
 * when the path is null or its file is missing.
 */
package unnamed;

import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import java.util.Locale;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetErrorListener;
import com.badlogic.gdx.assets.loaders.I18NBundleLoader;
import com.badlogic.gdx.assets.loaders.ParticleEffectLoader;
import com.badlogic.gdx.assets.loaders.SkinLoader;
import com.badlogic.gdx.assets.loaders.TextureAtlasLoader;
import com.badlogic.gdx.assets.loaders.resolvers.ExternalFileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.LocalFileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.ResolutionFileResolver;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGeneratorLoader;
import com.badlogic.gdx.utils.I18NBundle;

public class GameAssets2 implements Disposable, AssetErrorListener {

    /**
     * Looks up internal files through ResolutionFileResolver, which picks a resolution-specific
     * folder from UiConstants.SCREEN_SPECS by screen size; avatarLoader and the atlas loader use
     * it.
     */
    public ResolutionFileResolver androidResolver;
    /**
     * The same resolution choice over AssetKeyResolver; it backs fallbackLoader and so
     * textureLoader.
     */
    public ResolutionFileResolver defaultLoader;

    public AssetManager assetManager;
    /**
     * The locale comes from settings.language, not from the language constructor argument, so the
     * bundle follows the saved setting.
     */
    public I18NBundleLoader.I18NBundleParameter bundleParams;
    public I18NBundle bundle;

    public String language;
    /**
     * Created during field initialization, so its font sizes are fixed from the screen width at
     * the moment GameAssets2 is constructed.
     */
    public FontSet fonts = new FontSet();
    /**
     * Null until loadSounds runs after the ten sounds queued by loadAssets have loaded.
     */
    public SoundBank sounds;

    /**
     * Null until loadSkin runs; dispose dereferences it.
     */
    public Skin skin;

    public Settings settings;

    /**
     * Texture loader over androidResolver, for files bundled with the app: the "avatars/" images,
     * the built-in fallbacks and arc.png.
     */
    public TextureLoader avatarLoader;
    /** fallbackLoader under SightEditor's name (set with it): the sight photos, read at their absolute paths. */
    public TextureLoader textureLoader;
    /**
     * Created in loadAssets, and textureLoader is then the same instance.
     */
    public TextureLoader fallbackLoader;
    /**
     * Texture loaded by setPendingAvatar from pendingAvatarPath; if that path equals avatarPath,
     * the manager's reference count keeps one texture for both holders.
     */
    public Texture pendingAvatar;
    public String pendingAvatarPath;
    public Texture avatarTexture;

    public ParticleEffect particleEffect;

    public Texture arcTexture;
    public TextureAtlas worldFlagsAtlas;
    public TextureAtlas tinyFlagsAtlas;
    /** The list-row flags (tinyFlagsAtlas) under the ext panel's name, looked up by country code. */
    public FlagAtlas flagAtlas;

    /**
     * Picks the male or female built-in image in fallbackAvatar; setPendingAvatar takes its own
     * flag instead.
     */
    public boolean maleAvatar = true;
    /**
     * Must be set, or left null to get the fallback, before loadAvatarTexture; setAvatar and
     * fallbackAvatar rewrite it.
     */
    public String avatarPath;
    /**
     * Reads portraits from external storage on Android and local storage elsewhere, the same
     * storage the avatar methods check for existence.
     */
    public TextureLoader portraitLoader;

    public GameAssets2(String language) {
        androidResolver = new ResolutionFileResolver(new InternalFileHandleResolver(), UiConstants.SCREEN_SPECS);
        defaultLoader = new ResolutionFileResolver(new AssetKeyResolver(), UiConstants.SCREEN_SPECS);

        this.language = language;
        assetManager = new AssetManager();
        settings = Settings.instance;
        // Settings load before the locale is built on the next line, because bundleParams needs
        // the saved language.
        settings.load();
        bundleParams = new I18NBundleLoader.I18NBundleParameter(new Locale(settings.language));
    }

    /**
     * Blocks until the avatar is loaded. The branch chooses the Texture loader and, on a null path
     * or missing file, replaces avatarPath with the built-in image picked by maleAvatar. Example:
     * "GeoAssets/portraits/p.png" on desktop is checked with Gdx.files.local and, if absent,
     * becomes "avatars/male.jpg" loaded through avatarLoader. A non-null path matching neither
     * prefix keeps whichever Texture loader the manager last had.
     */
    public void loadAvatarTexture() {
        if (avatarPath != null) {
            // "avatars/" is tested first, so a path containing both markers is treated as an
            // internal file.
            if (avatarPath.contains("avatars/")) {
                FileHandle fileHandle = Gdx.files.internal(avatarPath);
                if (!fileHandle.exists()) {
                    fallbackAvatar();
                } else {
                    assetManager.setLoader(Texture.class, avatarLoader);
                }
            } else if (avatarPath.contains("GeoAssets/portraits/")) {
                FileHandle fileHandle;
                // The existence check uses the same storage that portraitLoader's resolver reads
                // on this platform.
                switch (Gdx.app.getType()) {
                    case Android:
                        fileHandle = Gdx.files.external(avatarPath);
                        break;
                    default:
                        fileHandle = Gdx.files.local(avatarPath);
                }
                if (!fileHandle.exists()) {
                    fallbackAvatar();
                } else {
                    assetManager.setLoader(Texture.class, portraitLoader);
                }
            }
        } else {
            fallbackAvatar();
        }
        // finishLoading runs this queued load right away with the Texture loader now registered,
        // so the loader must be chosen before this point.
        assetManager.load(avatarPath, Texture.class);
        // finishLoading also completes anything else still queued, such as the assets from
        // loadAssets.
        assetManager.finishLoading();
        avatarTexture = assetManager.get(avatarPath, Texture.class);

        // Linear min and mag filtering smooths the avatar when it is drawn at a size other than
        // its pixel size.
        avatarTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    }

    /**
     * Only queues loads; nothing is available until the caller drives the manager with update or
     * finishLoading, after which the get-based methods may run. It must run before
     * loadAvatarTexture and the avatar setters, since it creates the loaders they install.
     */
    public void loadAssets() {
        // With this listener set, load failures go to error instead of being thrown from update.
        assetManager.setErrorListener(this);

        avatarLoader = new TextureLoader(androidResolver);
        fallbackLoader = new TextureLoader(defaultLoader);
        textureLoader = fallbackLoader;

        if (Gdx.app.getType() == Application.ApplicationType.Android) {
            portraitLoader = new TextureLoader(new ExternalFileHandleResolver());
        } else {
            portraitLoader = new TextureLoader(new LocalFileHandleResolver());
        }

        assetManager.load("i18n/menu/MyBundle", I18NBundle.class, bundleParams);

        fonts.createFonts();

        // The manager looks up the Texture loader when it starts this task, not at this call, so
        // the loader registered at that moment is the one used.
        assetManager.setLoader(Texture.class, avatarLoader);
        assetManager.load("images/arc.png", Texture.class);

        // Both flag atlases resolve through androidResolver, so a resolution folder may be chosen
        // for them as it is for the textures.
        assetManager.setLoader(TextureAtlas.class, new TextureAtlasLoader(androidResolver));
        assetManager.load("images/flags_large/world.atlas", TextureAtlas.class);
        assetManager.load("images/tiny-flags.atlas", TextureAtlas.class);

        assetManager.load("sounds/right.wav", Sound.class);
        assetManager.load("sounds/click.wav", Sound.class);
        assetManager.load("sounds/fail.wav", Sound.class);
        assetManager.load("sounds/slide.wav", Sound.class);
        assetManager.load("sounds/type.wav", Sound.class);
        assetManager.load("sounds/completed.wav", Sound.class);
        assetManager.load("sounds/switch.wav", Sound.class);
        assetManager.load("sounds/flip.wav", Sound.class);
        assetManager.load("sounds/beep.wav", Sound.class);
        assetManager.load("sounds/fireworks.wav", Sound.class);

        // Lets managed textures be reloaded through this manager when the GL context is lost, as
        // happens on Android.
        Texture.setAssetManager(assetManager);
        // One parameter object serves all three effects: their images are taken from regions of
        // the sbs skin atlas rather than separate image files.
        ParticleEffectLoader.ParticleEffectParameter parameter = new ParticleEffectLoader.ParticleEffectParameter();
        parameter.atlasFile = "skins/sbs/sbs-skin.atlas";
        // The order of these three loads doesn't matter; scaleParticles reads only star_emitter_1.
        assetManager.load("particles/star_emitter_2.pe", ParticleEffect.class, parameter);
        assetManager.load("particles/star_emitter_3.pe", ParticleEffect.class, parameter);
        assetManager.load("particles/star_emitter_1.pe", ParticleEffect.class, parameter);
    }

    /**
     * Requires loadFonts to have fetched the fonts first, since the map holds the BitmapFont
     * references current at this call. SkinLoader adds these resources to the skin before reading
     * the json, so the json can refer to fonts by these keys. The skin is only queued here;
     * loadSkin fetches it once loading is done.
     */
    public void loadMenuSkin() {
        ObjectMap<String, Object> resources = new ObjectMap<>();
        resources.put("sticker-font", fonts.stickerFont);
        resources.put("small-font", fonts.smallFont);
        resources.put("default-font", fonts.defaultFont);
        resources.put("bold-font", fonts.boldFont);
        resources.put("caps-font", fonts.capsFont);
        resources.put("big-caps-font", fonts.bigCapsFont);
        resources.put("icons-font", fonts.iconsFont);

        SkinLoader.SkinParameter skinParams = new SkinLoader.SkinParameter(resources);
        assetManager.load("skins/menu/menu-skin.json", Skin.class, skinParams);
    }

    /**
     * Synchronously loads a preview avatar, choosing its path as setAvatar does but taking the
     * fallback gender from the maleAvatar argument. The previous preview is unloaded first; since
     * the manager counts references, a texture also held as the current avatar survives. Example:
     * "avatars/x.png" whose internal file is missing gives pendingAvatarPath "avatars/female.jpg"
     * when maleAvatar is false.
     */
    public void setPendingAvatar(boolean maleAvatar, String name) {
        if (pendingAvatar != null) {
            // pendingAvatar still refers to the unloaded texture until it is reassigned at the end
            // of this method.
            assetManager.unload(pendingAvatarPath);
        }
        if (name != null) {
            if (name.contains("avatars/")) {
                FileHandle fileHandle = Gdx.files.internal(name);
                if (!fileHandle.exists()) {
                    fallbackPendingAvatar(maleAvatar);
                } else {
                    assetManager.setLoader(Texture.class, avatarLoader);
                    pendingAvatarPath = name;
                }
            } else if (name.contains("GeoAssets/portraits/")) {
                FileHandle fileHandle;
                switch (Gdx.app.getType()) {
                    case Android:
                        fileHandle = Gdx.files.external(name);
                        break;
                    default:
                        fileHandle = Gdx.files.local(name);
                }
                if (!fileHandle.exists()) {
                    fallbackPendingAvatar(maleAvatar);
                } else {
                    assetManager.setLoader(Texture.class, portraitLoader);
                    pendingAvatarPath = name;
                }
            } else {
                // Any other name, such as a plain file path, falls back to a built-in image.
                fallbackPendingAvatar(maleAvatar);
            }
        } else {
            fallbackPendingAvatar(maleAvatar);
        }
        // Loading a path the manager already holds increments its reference count rather than
        // reading the file again.
        assetManager.load(pendingAvatarPath, Texture.class);
        assetManager.finishLoading();
        pendingAvatar = assetManager.get(pendingAvatarPath, Texture.class);
    }

    /**
     * Only sets the loader and path; the caller performs the load.
     */
    public final void fallbackPendingAvatar(boolean maleAvatar) {
        assetManager.setLoader(Texture.class, avatarLoader);
        pendingAvatarPath = maleAvatar ? "avatars/male.jpg" : "avatars/female.jpg";
    }

    /**
     * Works like fallbackPendingAvatar but writes avatarPath and reads the maleAvatar field.
     */
    public final void fallbackAvatar() {
        assetManager.setLoader(Texture.class, avatarLoader);
        avatarPath = maleAvatar ? "avatars/male.jpg" : "avatars/female.jpg";
    }

    /**
     * Replaces the current avatar synchronously. The current avatarPath is unloaded first, so it
     * is expected to be loaded already, as it is after loadAvatarTexture. Unlike
     * loadAvatarTexture, this leaves the new texture's filter as loaded.
     */
    public void setAvatar(String name) {
        assetManager.unload(avatarPath);
        if (name != null) {
            if (name.contains("avatars/")) {
                FileHandle fileHandle = Gdx.files.internal(name);
                if (!fileHandle.exists()) {
                    fallbackAvatar();
                } else {
                    assetManager.setLoader(Texture.class, avatarLoader);
                    avatarPath = name;
                }
            } else if (name.contains("GeoAssets/portraits/")) {
                FileHandle fileHandle;
                switch (Gdx.app.getType()) {
                    case Android:
                        fileHandle = Gdx.files.external(name);
                        break;
                    default:
                        fileHandle = Gdx.files.local(name);
                }
                if (!fileHandle.exists()) {
                    fallbackAvatar();
                } else {
                    assetManager.setLoader(Texture.class, portraitLoader);
                    avatarPath = name;
                }
            } else {
                fallbackAvatar();
            }
        } else {
            fallbackAvatar();
        }
        // If the new path equals the old one, the unload above may have disposed it, and this
        // reloads it from file.
        assetManager.load(avatarPath, Texture.class);
        assetManager.finishLoading();
        avatarTexture = assetManager.get(avatarPath, Texture.class);
    }

    /**
     * The skin received the fonts as resources, and disposing a skin disposes its Disposable
     * resources. Removing them first leaves each font to be disposed once, by the manager that
     * loaded it. skin must be non-null, so loadSkin must have run.
     */
    @Override
    public void dispose() {
        skin.remove("sticker-font", BitmapFont.class);
        skin.remove("bold-font", BitmapFont.class);
        skin.remove("icons-font", BitmapFont.class);
        skin.remove("caps-font", BitmapFont.class);
        skin.remove("big-caps-font", BitmapFont.class);
        skin.remove("small-font", BitmapFont.class);
        skin.remove("default-font", BitmapFont.class);
        assetManager.dispose();
    }

    /**
     * Each get uses the descriptor made in createFonts, so it must follow createFonts and the end
     * of those loads, or get throws. The aliases below are the same objects, not copies, and are
     * disposed with them.
     */
    public void loadFonts() {
        fonts.stickerFont = assetManager.get(fonts.stickerFontAsset);
        fonts.defaultFont = assetManager.get(fonts.defaultFontAsset);
        fonts.boldFont = assetManager.get(fonts.boldFontAsset);
        fonts.smallFont = assetManager.get(fonts.smallFontAsset);
        fonts.iconsFont = assetManager.get(fonts.iconsFontAsset);
        fonts.capsFont = assetManager.get(fonts.capsFontAsset);
        fonts.bigCapsFont = assetManager.get(fonts.bigCapsFontAsset);
        fonts.playFont = assetManager.get(fonts.playFontAsset);
        // The same fonts under the names single panels read (docs/names.tsv).
        fonts.largeFont = fonts.bigCapsFont;
        fonts.chartFont = fonts.smallFont;
        fonts.bodyFont = fonts.textFont = fonts.defaultFont;
        fonts.buttonFont = fonts.capsFont;
        fonts.headerFont = fonts.bigCapsFont;
        fonts.iconFont = fonts.iconsFont;
    }

    public void loadBundle() {
        // Throws if the bundle has not finished loading.
        bundle = assetManager.get("i18n/menu/MyBundle", I18NBundle.class);
    }

    /**
     * With a listener set, a failed asset is reported here instead of being thrown from the
     * manager. It is logged with its cause, but that asset stays unloaded and a later get on it throws.
     */
    @Override
    public void error(AssetDescriptor asset, Throwable throwable) {
        Gdx.app.error("GameAssets2", "Could not load asset " + asset.fileName, throwable);
    }

    /**
     * Multiplies the upper range of the X scale and velocity of every emitter in star_emitter_1.
     * The change is made in place on the instance the manager holds, so every user of that effect
     * sees it. Calls compound: scaling by 2 twice turns a highMin of 10 into 40. The low ranges
     * and the other two effects stay as loaded.
     */
    public void scaleParticles(float scale) {
        particleEffect = assetManager.get("particles/star_emitter_1.pe", ParticleEffect.class);
        for (ParticleEmitter emitter : particleEffect.getEmitters()) {
            float high = emitter.getXScale().getHighMin();
            emitter.getXScale().setHighMin(high * scale);

            float low = emitter.getXScale().getHighMax();
            emitter.getXScale().setHighMax(low * scale);

            float secondHigh = emitter.getVelocity().getHighMin();
            emitter.getVelocity().setHighMin(secondHigh * scale);

            float secondLow = emitter.getVelocity().getHighMax();
            emitter.getVelocity().setHighMax(secondLow * scale);
        }
    }

    public void loadSkin() {
        // Needs the load queued by loadMenuSkin to be finished.
        skin = assetManager.get("skins/menu/menu-skin.json", Skin.class);
    }

    public void loadSounds() {
        // Constructing SoundBank fetches all ten sounds, so those loads must be finished.
        sounds = new SoundBank(assetManager);
    }

    /**
     * Stores both atlases, wraps the tiny one in FlagAtlas and switches every page texture to
     * Linear filtering for smoother scaled flags.
     */
    public void applyLinearFilters() {
        worldFlagsAtlas = assetManager.get("images/flags_large/world.atlas", TextureAtlas.class);
        for (Texture texture : worldFlagsAtlas.getTextures()) {
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }

        tinyFlagsAtlas = assetManager.get("images/tiny-flags.atlas", TextureAtlas.class);
        flagAtlas = new FlagAtlas(tinyFlagsAtlas);
        for (Texture texture : tinyFlagsAtlas.getTextures()) {
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
    }

    public void loadArcTexture() {
        arcTexture = assetManager.get("images/arc.png", Texture.class);
        arcTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    }

    /**
     * Pairs a descriptor with a fetched font for each face: createFonts fills and queues the
     * descriptors, and the outer loadFonts fills the fonts.
     */
    public class FontSet {
        public AssetDescriptor<BitmapFont> stickerFontAsset;
        public BitmapFont stickerFont;
        public AssetDescriptor<BitmapFont> smallFontAsset;
        public BitmapFont smallFont;
        public AssetDescriptor<BitmapFont> defaultFontAsset;
        public BitmapFont defaultFont;
        public AssetDescriptor<BitmapFont> boldFontAsset;
        public BitmapFont boldFont;
        public AssetDescriptor<BitmapFont> capsFontAsset;
        public BitmapFont capsFont;
        public AssetDescriptor<BitmapFont> bigCapsFontAsset;
        public BitmapFont bigCapsFont;
        public AssetDescriptor<BitmapFont> iconsFontAsset;
        public BitmapFont iconsFont;
        public AssetDescriptor<BitmapFont> playFontAsset;
        public BitmapFont playFont;
        /** Aliases set by loadFonts: bigCapsFont, smallFont, defaultFont (twice), capsFont. */
        public BitmapFont largeFont, chartFont, bodyFont, textFont, buttonFont;
        /** SightHolder's names (set by loadFonts): headerFont = bigCapsFont (its huge-soft score), iconFont = iconsFont. */
        public BitmapFont headerFont, iconFont;

        /**
         * The glyph set baked into each FreeType font except the icon and big-caps fonts, which
         * get their own lists; a character outside a font's list has no glyph in it.
         */
        public final String charset = " ,\u00A0" +
                "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890" +
                "\"\u201D\u201C\u201E\u2019\u00AA\u2116!`\u00BF\u2026?'.;:()[]{}<>|/@\\^$\u20AC" +
                "\u00A1\u00A2\u00A3\u00A4\u00A5\u00A6\u00A7\u00B2\u00B3\u00B5\u00B7-\u2013\u2014" +
                "%+=#_&~*\u00A9\u00AB\u00AE\u00B0\u00B1\u00B4\u00BA\u00BB\u00D7\u00D8\u00F7\u00F8" +
                "\u2022\u2605" +
                "\u00C4\u00E4\u00D6\u00F6\u1E9E\u00DF\u00DC\u00FC" +
                "\u00C2\u00E2\u00C0\u00E0\u00C7\u00E7\u00C9\u00E9\u00CA\u00EA\u00C8\u00E8\u00CB\u00EB" +
                "\u00CE\u00EE\u00CF\u00EF\u00D4\u00F4\u00DB\u00FB\u00D9\u00F9\u0178\u00FF" +
                "\u00C6\u00E6\u0152\u0153\u00D1\u00F1\u00C1\u00E1\u00CD\u00ED\u00D3\u00F3\u00DA\u00FA\u00D2\u00F2\u00CC\u00EC\u00C3\u00E3\u00D5\u00F5" +
                "\u0430\u0431\u0432\u0433\u0491\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043A\u043B\u043C\u043D\u043E\u043F\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u0457\u0456\u044A\u044C\u0454\u044B\u044D\u044E\u044F" +
                "\u0410\u0411\u0412\u0413\u0490\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041A\u041B\u041C\u041D\u041E\u041F\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u0407\u0406\u042A\u042C\u042B\u0404\u042D\u042E\u042F\u040E\u045E" +
                "\u0131\u011E\u011F\u015E\u015F\u0105\u0107\u0119\u0142\u0144\u015B\u017A\u017C\u0104\u0106\u0118\u0141\u0143\u015A\u0179\u017B\u0102\u0103\u0218\u0219\u021A\u021B\u0160\u0161\u010C\u010D\u040F\u045F\u040B\u045B\u040A\u045A\u0409\u0459\u0402\u0452\u017D\u017E\u0110\u0111\u0150\u0151\u0170\u0171" +
                "\u010E\u010F\u011A\u011B\u0147\u0148\u0158\u0159\u0164\u0165\u016E\u016F\u00DD\u00FD\u0139\u013A\u013D\u013E\u0154\u0155\u00D8\u00F8\u00C5\u00E5\u0130\u016C\u016D\u0408\u0458\u0120\u0121\u0113\u0112\u0100\u0101\u0162\u0163";

        /**
         * Sizes are fractions of the screen width read once and truncated by the int cast.
         * Example: width 1080 gives stickerSize 32 (32.4), regularSize 49 (49.68) and bigCapsSize
         * 112 (112.32); a later resize leaves them unchanged.
         */
        public int baseSize = Gdx.graphics.getWidth();
        public int stickerSize = (int)(baseSize * .03f);
        public int bebasSize = (int)(baseSize * .046f);
        public int regularSize = (int)(baseSize * .046f);
        /**
         * smallSize (.07) sizes the bold font, while the font stored as smallFont is sized by
         * bebasSize.
         */
        public int smallSize = (int)(baseSize * .07f);
        public int capsSize = (int)(baseSize * .076f);
        public int bigCapsSize = (int)(baseSize * .104f);
        public int iconsSize = (int)(baseSize * .075f);
        public int playSize = (int)(baseSize * .042f);

        /**
         * Registers the FreeType loaders, then queues eight fonts. The ".ttf" suffix limits the
         * FreeType BitmapFont loader to .ttf names, so other BitmapFont files keep the default
         * loader. Each descriptor uses a distinct .ttf path; the manager keys assets by file name,
         * so two sizes of one file would collide on one entry.
         */
        public void createFonts() {
            InternalFileHandleResolver resolver = new InternalFileHandleResolver();

            // The font loader reads each .ttf through a FreeTypeFontGenerator asset, so the
            // generator loader must be registered too.
            assetManager.setLoader(FreeTypeFontGenerator.class, new FreeTypeFontGeneratorLoader(resolver));
            assetManager.setLoader(BitmapFont.class, ".ttf", new FreetypeFontLoader(resolver));

            FreetypeFontLoader.FreeTypeFontLoaderParameter boldChalkTextParams = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            boldChalkTextParams.fontFileName = "fonts/RobotoCondensed-Bold-2.ttf";
            boldChalkTextParams.fontParameters.size = stickerSize;
            boldChalkTextParams.fontParameters.characters = charset;
            // The descriptor carries the parameters, and loadFonts later looks the font up by this
            // same descriptor.
            stickerFontAsset = new AssetDescriptor<>(boldChalkTextParams.fontFileName, BitmapFont.class, boldChalkTextParams);
            assetManager.load(stickerFontAsset);

            FreetypeFontLoader.FreeTypeFontLoaderParameter defaultParams = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            defaultParams.fontFileName = "fonts/RobotoCondensed-Regular.ttf";
            defaultParams.fontParameters.size = regularSize;
            defaultParams.fontParameters.characters = charset;
            defaultFontAsset = new AssetDescriptor<>(defaultParams.fontFileName, BitmapFont.class, defaultParams);
            assetManager.load(defaultFontAsset);

            FreetypeFontLoader.FreeTypeFontLoaderParameter boldParams = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            boldParams.fontFileName = "fonts/RobotoCondensed-Bold.ttf";
            boldParams.fontParameters.size = smallSize;
            boldParams.fontParameters.characters = charset;
            boldFontAsset = new AssetDescriptor<>(boldParams.fontFileName, BitmapFont.class, boldParams);
            assetManager.load(boldFontAsset);

            FreetypeFontLoader.FreeTypeFontLoaderParameter iconsParams = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            iconsParams.fontFileName = "fonts/icons.ttf";
            iconsParams.fontParameters.size = iconsSize;
            // Only these characters are baked into the icons font; any other character renders no
            // glyph in it.
            iconsParams.fontParameters.characters = "\u0410\u0411\u0412\u0413\u0414\u0415\u0416\u0417\u0418\u0419\u041C\u041D\u041A\u041B\u041E\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042C\u042A\u042B\u0406\u042D\u042E" +
                    "\u0430\u0431\u0432\u0433\u0434\u0435\u0436\u0437\u0438\u0439\u043A\u043B" +
                    "~_.,!@^#$%?&()<>*0123456789;:+-=|[]{}abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
            iconsFontAsset = new AssetDescriptor<>(iconsParams.fontFileName, BitmapFont.class, iconsParams);
            assetManager.load(iconsFontAsset);

            FreetypeFontLoader.FreeTypeFontLoaderParameter smallParams = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            smallParams.fontFileName = "fonts/Bebas_Neue_Cyrillic.ttf";
            smallParams.fontParameters.size = bebasSize;
            smallParams.fontParameters.characters = charset;
            smallFontAsset = new AssetDescriptor<>(smallParams.fontFileName, BitmapFont.class, smallParams);
            assetManager.load(smallFontAsset);

            FreetypeFontLoader.FreeTypeFontLoaderParameter capsParams = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            capsParams.fontFileName = "fonts/Bebas_Neue_Cyrillic_1.ttf";
            capsParams.fontParameters.size = capsSize;
            capsParams.fontParameters.characters = charset;
            capsFontAsset = new AssetDescriptor<>(capsParams.fontFileName, BitmapFont.class, capsParams);
            assetManager.load(capsFontAsset);

            FreetypeFontLoader.FreeTypeFontLoaderParameter bigCapsParams = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            bigCapsParams.fontFileName = "fonts/Bebas_Neue_Cyrillic_2.ttf";
            bigCapsParams.fontParameters.size = bigCapsSize;
            // Among its ASCII characters are only uppercase Latin letters, digits and a few marks,
            // so lowercase a–z text has no glyphs in this font.
            bigCapsParams.fontParameters.characters = " ,\u00A0" +
                    "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890%\u2019!`\u00BF\u2026?'.\u00A1\u00B7-\u2013\u2014" +
                    "\u00B4\u00C4\u00D6\u1E9E\u00DC\u00C2\u00C0\u00C7\u00C9\u00CA\u00C8\u00CB\u00CE\u00CF\u00D4\u00DB\u00D9\u0178\u00C6\u0152\u00D1\u00C1\u00CD\u00D3\u00DA\u00D2\u00CC\u00C3\u00D5" +
                    "\u0410\u0411\u0412\u0413\u0490\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041A\u041B\u041C\u041D\u041E\u041F\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u0407\u0406\u042A\u042C\u042B\u0404\u042D\u042E\u042F\u040E" +
                    "\u0131\u011E\u015E\u0104\u0106\u0118\u0141\u0143\u015A\u0179\u017B\u0102\u0218\u021A\u0160\u010C\u040F\u040B\u040A\u0409\u0402\u017D\u0110\u0150\u0170\u010E\u011A\u0147\u0158\u0164\u016E\u00DD\u0139\u013D\u0154\u00D8\u00C5\u0130\u016C\u0408\u0120\u0112\u0100\u0162";
            bigCapsFontAsset = new AssetDescriptor<>(bigCapsParams.fontFileName, BitmapFont.class, bigCapsParams);
            assetManager.load(bigCapsFontAsset);

            FreetypeFontLoader.FreeTypeFontLoaderParameter playParams = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
            playParams.fontFileName = "fonts/Play-Regular-2.ttf";
            // The color is baked into the generated glyphs.
            playParams.fontParameters.color = UiConstants.paleRose;
            playParams.fontParameters.size = playSize;
            playParams.fontParameters.characters = charset;
            playFontAsset = new AssetDescriptor<>(playParams.fontFileName, BitmapFont.class, playParams);
            assetManager.load(playFontAsset);
        }
    }

    /**
     * Fetches the ten sounds once; the aliases refer to the same Sound objects.
     */
    public class SoundBank {
        public final Sound rightSound;
        public final Sound clickSound;
        public final Sound failSound;
        public final Sound slideSound;
        public final Sound typeSound;
        public final Sound completedSound;
        public final Sound switchSound;
        public final Sound flipSound;
        public final Sound beepSound;
        public final Sound fireworksSound;

        /**
         * Every final field, including the aliases declared further down, is assigned exactly once
         * here.
         */
        public SoundBank(AssetManager assetManager) {
            rightSound = assetManager.get("sounds/right.wav", Sound.class);
            clickSound = assetManager.get("sounds/click.wav", Sound.class);
            failSound = assetManager.get("sounds/fail.wav", Sound.class);
            slideSound = assetManager.get("sounds/slide.wav", Sound.class);
            typeSound = assetManager.get("sounds/type.wav", Sound.class);
            completedSound = assetManager.get("sounds/completed.wav", Sound.class);
            switchSound = assetManager.get("sounds/switch.wav", Sound.class);
            flipSound = assetManager.get("sounds/flip.wav", Sound.class);
            beepSound = assetManager.get("sounds/beep.wav", Sound.class);
            fireworksSound = assetManager.get("sounds/fireworks.wav", Sound.class);
            alertSound = failSound;
            dialogSound = clickSound;
            startSound = switchSound;
        }

        /** The same sounds under the names single panels use (docs/names.tsv). */
        public final Sound alertSound, dialogSound, startSound;

        /** applyVolume under the name most panels call (docs/names.tsv). */
        public void play(Sound sound) {
            applyVolume(sound);
        }

        // Only acts on the sound when sound is enabled in the settings.
        public void applyVolume(Sound sound) {
            // Settings are read on each call, so a changed volume or toggle takes effect on the
            // next play without rebuilding the bank.
            Settings settings = GameAssets2.this.settings;
            if (settings.soundEffectsEnabled) {
                sound.play(settings.volume);
            }
        }

    }
}
