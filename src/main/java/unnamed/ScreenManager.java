package unnamed;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;

/**
 * The game's libGDX Game. AndroidLauncher builds it in initManagers and hands in itself (as each of
 * its interfaces) and its helpers; the screens reach them through the fields below. create() shows
 * the splash screen, MainScreen.
 */
public class ScreenManager extends Game {
    /** Launcher actions: attributions, privacy policy, store page. */
    public ResultListener resultListener;
    public CameraPreview cameraPreview;
    /** Null while the launcher's native environment check refuses. */
    public LocationTracker locationTracker;
    /** Storage folders, document-tree access and image writing. */
    public ActivityResultHandler storageHelper;
    /** Permission requests and the EXIF reader. */
    public ItemChecker itemChecker;
    /** The folder photos are saved to; ends with a separator. */
    public String cameraPhotoPath;
    public StoreBridge billing;
    public PackBridge assetPacks;
    /** The text codec of the database columns. */
    public SightRepository sightRepository;

    /** Permission flags; the launcher only ever sets them to true. */
    public boolean readStorageGranted;
    public boolean writeStorageGranted;
    public boolean mediaLocationGranted;
    public boolean cameraGranted;
    public boolean fineLocationGranted;
    public boolean coarseLocationGranted;

    /** Set by KeyboardCheckTask from the visible frame of the launcher's view. */
    public volatile boolean keyboardShown;

    /** The overlay screen open over the current screen, or null. */
    public Screen currentScreen;

    /** The screen that receives store and pack events, or null (cleared on pause). */
    public StoreListener storeListener;

    public ScreenManager(ResultListener resultListener, CameraPreview cameraPreview, LocationTracker locationTracker,
                         ActivityResultHandler storageHelper, ItemChecker itemChecker, String cameraPhotoPath,
                         StoreBridge billing, PackBridge assetPacks, SightRepository sightRepository) {
        this.resultListener = resultListener;
        this.cameraPreview = cameraPreview;
        this.locationTracker = locationTracker;
        this.storageHelper = storageHelper;
        this.itemChecker = itemChecker;
        this.cameraPhotoPath = cameraPhotoPath;
        this.billing = billing;
        this.assetPacks = assetPacks;
        this.sightRepository = sightRepository;
        this.unlocks = billing;
        this.profile = new StoreBridge.SsModeView(billing);
        this.store = new StoreBridge.ExtModeView(billing);
        this.purchaser = this.platform = this.navigator = this.countryScreen = this.countryViewer = resultListener;
        this.discoveryListener = this.photoListener = resultListener;
        this.shop = this.packManager = this.packs = this.pathResolver = assetPacks;
        this.translator = this.transliterator = this.textWrapper = this.textUtils = this.textStore = sightRepository;
        this.nameFormatter = this.cityFormatter = this.localizer = this.a_11 = this.sprites = sightRepository;
        this.storage = this.gameData = this.pixmapEncoder = storageHelper;
        this.repository = sightRepository;
        this.renderer = this.screenshotRenderer = cameraPreview;
        this.photoController = this.photoPicker = locationTracker;
        this.permissions = this.permissionRequester = this.editorRegistry = itemChecker;
        this.outputDirectory = cameraPhotoPath;
    }

    // The launcher's bridges under the names single screens use (docs/names.tsv): each alias is set once,
    // above, to the same object as the field named in its comment, and never changes.
    /** = billing (the cities, sights and facts unlocks and the three sight packs: StoreBridge defaults). */
    public StoreBridge unlocks;
    /** = billing as the ss mode panel reads it. */
    public StoreBridge.SsModeView profile;
    /** = billing as the ext mode panel reads it. */
    public StoreBridge.ExtModeView store;
    /** = resultListener. */
    public ResultListener purchaser, platform, navigator, countryScreen, countryViewer, discoveryListener, photoListener;
    /** = assetPacks. */
    public PackBridge shop, packManager, packs, pathResolver;
    /** = sightRepository (the text codec). */
    public SightRepository translator, transliterator, textWrapper, textUtils, textStore, nameFormatter, cityFormatter,
            localizer, a_11, sprites;
    /** = storageHelper. */
    public ActivityResultHandler storage, gameData, pixmapEncoder;
    /** = sightRepository, under SightTitleEditor's name. */
    public SightRepository repository;
    /** = cameraPreview. */
    public CameraPreview renderer, screenshotRenderer;
    /** = locationTracker (null while the native check refuses). */
    public LocationTracker photoController, photoPicker;
    /** = itemChecker. */
    public ItemChecker permissions, permissionRequester, editorRegistry;
    /** = cameraPhotoPath. */
    public String outputDirectory;

    /** Game.setScreen under the names some screens use. */
    public void f(com.badlogic.gdx.Screen screen) { setScreen(screen); }
    public void push(com.badlogic.gdx.Screen screen) { setScreen(screen); }
    public void pushScreen(com.badlogic.gdx.Screen screen) { setScreen(screen); }
    public void showScreen(com.badlogic.gdx.Screen screen) { setScreen(screen); }
    public void switchTo(com.badlogic.gdx.Screen screen) { setScreen(screen); }
    public void startGame(com.badlogic.gdx.Screen screen) { setScreen(screen); }
    public void changeScreen(com.badlogic.gdx.Screen screen) { setScreen(screen); }

    @Override
    public void create() {
        Engine.audio = Engine.input = GameHolder.Vibrator = Engine.vibrator = Gdx.input;
        Engine.preferences = Engine.app = GameHolder.platform = Gdx.app;
        Engine.renderer = Gdx.gl30;
        Engine.assets = Gdx.audio;
        Engine.gameData = GameHolder.net = Gdx.net;
        Engine.sprites = Engine.files = Gdx.files;
        Engine.gl = Engine.glAlt = Gdx.gl;
        Engine.settings = Engine.screenInfo = GameHolder.ScreenInfo = Engine.graphics = Gdx.graphics;
        GameHolder.graphics = Gdx.graphics;
        setScreen(new MainScreen(this));
    }
}
