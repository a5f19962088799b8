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
    }

    @Override
    public void create() {
        Engine.audio = GameHolder.input = GameHolder.Vibrator = Engine.vibrator = Gdx.input;
        Engine.preferences = GameHolder.app = GameHolder.platform = Gdx.app;
        Engine.renderer = Gdx.gl30;
        Engine.assets = Gdx.audio;
        Engine.gameData = GameHolder.net = Gdx.net;
        Engine.sprites = GameHolder.files = Gdx.files;
        Engine.gl = Engine.glAlt = Gdx.gl;
        Engine.settings = Engine.screenInfo = GameHolder.ScreenInfo = Gdx.graphics;
        setScreen(new MainScreen(this));
    }
}
