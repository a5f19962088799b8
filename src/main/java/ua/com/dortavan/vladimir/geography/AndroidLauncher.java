/*
 * Android activity that hosts the libGDX game and connects it to platform services: runtime
 * permissions, Play Billing, Play Asset Delivery packs, EXIF GPS reading and native string coding.
 * onCreate builds the helpers and the ScreenManager, copies held permissions into it, then either
 * shows the consent screen (request 2200) or installs the keyboard layout listener. After
 * initBilling, BillingListener.onPurchasesLoaded records purchase states, unlocks or consumes
 * products, then queries product details that fill the price, discount and end fields read by the
 * getters and buy methods. Pack requests flow through requestPack, PackStateCallback and the
 * selectedRecord listener, and results reach the game through storeListener, often posted with
 * GameHolder.preferences.postRunnable.
 */
package ua.com.dortavan.vladimir.geography;

import unnamed.GameHolder;
import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Base64;
import android.view.View;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import unnamed.ActivityResultHandler;
import unnamed.BillingManager;
import unnamed.CameraPreview;
import unnamed.ClipboardProvider;
import unnamed.ItemChecker;
import unnamed.LocationTracker;
import unnamed.PackBridge;
import unnamed.ResultListener;
import unnamed.ScreenLifecycle;
import unnamed.ScreenManager;
import unnamed.Settings;
import unnamed.SightRepository;
import unnamed.StoreBridge;

/**
 * Точка входа (main)
 * Связывание с платформо-зависимыми частями проекта
 */
public class AndroidLauncher extends ClipboardProvider implements ResultListener, SightRepository, StoreBridge, PackBridge, ItemChecker {

    /**
     * Game-side controller created in initManagers; this class writes its permission flags, reads
     * its storeListener before most store notifications, and onPause sets that listener to null.
     */
    public ScreenManager gameController;
    /**
     * Callback of the permission request in flight; set only when a dialog is actually shown, used
     * once by onRequestPermissionsResult and then cleared, so a second request before the answer
     * replaces the first callback.
     */
    public ScreenLifecycle permissionCallback;

    /**
     * Created in initManagers with this activity and passed to ScreenManager; this class does not
     * use it anywhere else.
     */
    public CameraPreview adManager;
    /**
     * Created only when nativeC returns true, otherwise left null; onActivityResult for codes 555
     * and 777 and a granted location permission call into it.
     */
    public LocationTracker platformManager;
    /**
     * Receives activity results for request codes 888, 999 and 1000 from onActivityResult.
     */
    public ActivityResultHandler activityResultHandler;
    /**
     * Filled lazily by obtainAssetPackManager; code that reads this field directly, such as the
     * later lines of fetchPack or PackStateCallback, relies on it having been obtained already,
     * while onDestroy and clearPackListeners skip it when still null.
     */
    public AssetPackManager assetPackManager;

    // Billing services
    public BillingManager billingClient;
    /**
     * Created on the first initBilling and then kept, so every later BillingManager gets the same
     * listener instance.
     */
    public BillingListener billingListener;

    /**
     * Base price in currency units, from price micros times 1e-6; it is 0.0 until product details
     * arrive, which the discount methods treat as an unknown price.
     */
    public double extGameModePrice = 0.0;
    /**
     * Discounted and offer prices of the same mode, compared with extGameModePrice by
     * getDiscExtGameModeDiscount and getOfferExtGameModeDiscount.
     */
    public double discExtGameModePrice = 0.0;
    public double offerExtGameModePrice = 0.0;

    /**
     * Store-formatted price strings, shortened for prices of 1000 and above; empty until the
     * product details query answers.
     */
    public String extGameModePriceText = "";
    public String discExtGameModePriceText = "";
    public String offerExtGameModePriceText = "";

    /**
     * End of the ext discount in epoch milliseconds, parsed from the discounted product's
     * description; stays 0 when no future end is found and is assigned only when the parsed value
     * is later than the current time.
     */
    public long discExtGameModeEnd = 0L;

    /**
     * The fom, bc, ss and hc groups below repeat the ext layout of base price, discounted price,
     * their texts and the discount end, without an offer variant.
     */
    public double fomGameModePrice = 0.0;
    public double discFomGameModePrice = 0.0;
    public String fomGameModePriceText = "";
    public String discFomGameModePriceText = "";
    public long discFomGameModeEnd = 0L;

    public double bcGameModePrice = 0.0;
    public double discBcGameModePrice = 0.0;
    public String bcGameModePriceText = "";
    public String discBcGameModePriceText = "";
    public long discBcGameModeEnd = 0L;

    public double ssGameModePrice = 0.0;
    public double discSsGameModePrice = 0.0;
    public String ssGameModePriceText = "";
    public String discSsGameModePriceText = "";
    public long discSsGameModeEnd = 0L;

    public double hcGameModePrice = 0.0;
    public double discHcGameModePrice = 0.0;
    public String hcGameModePriceText = "";
    public String discHcGameModePriceText = "";
    public long discHcGameModeEnd = 0L;

    /**
     * Point bundles are consumables, so only their price text is kept and no numeric price or
     * discount exists for them.
     */
    public String points5kPriceText = "";
    public String points25kPriceText = "";
    public String points200kPriceText = "";
    public String points5000kPriceText = "";

    /**
     * Sight packs have no discounted variant, so only one price text is kept for each.
     */
    public String extSightPackPriceText = "";
    public String defSightPackPriceText = "";
    public String mystSightPackPriceText = "";

    /**
     * Last purchase state copied from Purchase.getPurchaseState in onPurchasesLoaded: 0
     * unspecified, 1 purchased, 2 pending. Only 0 lets the product's details be queried again, and
     * the point counters go back to 0 after a successful consume.
     */
    public int extGameModeOwned = 0;
    public int fomGameModeOwned = 0;
    public int bcGameModeOwned = 0;
    public int ssGameModeOwned = 0;
    public int hcGameModeOwned = 0;
    public int points5kOwned = 0;
    public int points25kOwned = 0;
    public int points200kOwned = 0;
    public int points5000kOwned = 0;
    public int extSightPackOwned = 0;
    public int defSightPackOwned = 0;
    public int mystSightPackOwned = 0;

    /**
     * Product details from the last successful query, used to launch purchases; a buy method
     * reports error -1500 while its entry is still null.
     */
    public ProductDetails extGameMode;
    public ProductDetails fomGameMode;
    public ProductDetails bcGameMode;
    public ProductDetails ssGameMode;
    public ProductDetails hcGameMode;
    public ProductDetails discExtGameMode;
    public ProductDetails offerExtGameMode;
    public ProductDetails discFomGameMode;
    public ProductDetails discBcGameMode;
    public ProductDetails discSsGameMode;
    public ProductDetails discHcGameMode;
    public ProductDetails points5k;
    public ProductDetails points25k;
    public ProductDetails points200k;
    public ProductDetails points5000k;
    public ProductDetails extSightPack;
    public ProductDetails defSightPack;
    public ProductDetails mystSightPack;


    private native byte[] C(String param, byte[] encoded);

    private native byte[] nativeE(byte[] sourceStr, int encodeKey);

    private native byte[] nativeD(byte[] encodedStr, int decodeKey);

    /**
     * Its boolean result decides in initManagers whether a LocationTracker is created.
     */
    private native boolean nativeC(Context context);

    static {
        // Runs once when the class is initialised, so native-lib is loaded before any native
        // method above can be called; if the library is absent, loading throws
        // UnsatisfiedLinkError and the class cannot be used.
        System.loadLibrary("native-lib");
    }

    /**
     * The price getters return the text fields as they stand, so callers see an empty string until
     * the details query in onPurchasesLoaded has answered.
     */
    @Override
    public String getPoints5kPrice() {
        return points5kPriceText;
    }

    @Override
    public String getDefSightPackPrice() {
        return defSightPackPriceText;
    }

    @Override
    public String getDiscFomGameModePrice() {
        return discFomGameModePriceText;
    }

    @Override
    public String getHcGameModePrice() {
        return hcGameModePriceText;
    }

    @Override
    public String getDiscHcGameModePrice() {
        return discHcGameModePriceText;
    }

    @Override
    public String getSsGameModePrice() {
        return ssGameModePriceText;
    }

    @Override
    public String getMystSightPackPrice() {
        return mystSightPackPriceText;
    }

    @Override
    public String getFomGameModePrice() {
        return fomGameModePriceText;
    }

    @Override
    public String getExtSightPackPrice() {
        return extSightPackPriceText;
    }

    @Override
    public String getDiscBcGameModePrice() {
        return discBcGameModePriceText;
    }

    @Override
    public String getOfferExtGameModePrice() {
        return offerExtGameModePriceText;
    }

    @Override
    public String getDiscExtGameModePrice() {
        return discExtGameModePriceText;
    }

    @Override
    public String getDiscSsGameModePrice() {
        return discSsGameModePriceText;
    }

    @Override
    public String getBcGameModePrice() {
        return bcGameModePriceText;
    }

    @Override
    public String getExtGameModePrice() {
        return extGameModePriceText;
    }

    @Override
    public String getPoints25kPrice() {
        return points25kPriceText;
    }

    /**
     * The state getters return the raw purchase state, where 1 means purchased and 2 pending, not
     * a plain owned flag.
     */
    @Override
    public int getExtGameModeState() {
        return extGameModeOwned;
    }

    @Override
    public int getFomGameModeState() {
        return fomGameModeOwned;
    }

    @Override
    public int getBcGameModeState() {
        return bcGameModeOwned;
    }

    @Override
    public int getSsGameModeState() {
        return ssGameModeOwned;
    }

    @Override
    public int getHcGameModeState() {
        return hcGameModeOwned;
    }

    @Override
    public int getPoints5kState() {
        return points5kOwned;
    }

    @Override
    public int getPoints25kState() {
        return points25kOwned;
    }

    @Override
    public int getExtSightPackState() {
        return extSightPackOwned;
    }

    @Override
    public int getDefSightPackState() {
        return defSightPackOwned;
    }

    @Override
    public int getMystSightPackState() {
        return mystSightPackOwned;
    }

    /**
     * The end getters return epoch milliseconds, or 0 when no future discount end was parsed.
     */
    @Override
    public long getDiscExtGameModeEnd() {
        return discExtGameModeEnd;
    }

    @Override
    public long getDiscFomGameModeEnd() {
        return discFomGameModeEnd;
    }

    @Override
    public long getDiscBcGameModeEnd() {
        return discBcGameModeEnd;
    }

    @Override
    public long getDiscSsGameModeEnd() {
        return discSsGameModeEnd;
    }

    @Override
    public long getDiscHcGameModeEnd() {
        return discHcGameModeEnd;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: initManagers creates gameController before grantPermissionFlags writes
        // its flags, and Settings must be loaded before startupState is read.
        initManagers();

        grantPermissionFlags();

        // Until the consent is accepted (startupState 2) the first start asks for it with request
        // 2200; onActivityResult then installs the layout listener.
        Settings.instance.load();
        if (Settings.instance.startupState == 2)
            installLayoutListener();
        else
            startActivityForResult(new Intent(this, PrivacyPolicyActivity.class), 2200);

        // Tells accessibility services to skip the game's rendering view, which exists only after
        // initialize in initManagers.
        graphics.getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    /**
     * Инициализация менеджеров
     */
    public final void initManagers() {
        // Builds the libGDX configuration and the platform helpers, then starts the game; every
        // helper must exist before ScreenManager is constructed because they are passed to its
        // constructor.
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        // 8 bits for each of red, green, blue and alpha request a 32-bit surface with an alpha
        // channel.
        config.r = 8;
        config.g = 8;
        config.b = 8;
        config.a = 8;
        // Sensors the game does not read are turned off so the backend does not listen to them;
        // immersive mode hides the system bars.
        config.useAccelerometer = false;
        config.useCompass = false;
        config.useGyroscope = false;
        config.useImmersiveMode = true;

        adManager = new CameraPreview(this);

        // The native check runs with the activity's context; when it returns false,
        // platformManager stays null and ScreenManager receives null for it.
        if (nativeC(this.getContext()))
            platformManager = new LocationTracker(this);

        activityResultHandler = new ActivityResultHandler(this);

        // Photo folder path with a trailing slash: the external storage root, then the Pictures
        // directory name, then a slash.
        String cameraPhotoPath = Environment.getExternalStorageDirectory() + "/" +
                Environment.DIRECTORY_PICTURES + "/";

        // Start game with connecting managers
        gameController = new ScreenManager(this, adManager, platformManager, activityResultHandler, this, cameraPhotoPath, this, this, this);
        // The inherited libGDX initialize call starts the game with this configuration and creates
        // the graphics view used by installLayoutListener and onCreate.
        initialize(gameController, config);
    }

    /**
     * Выдача разрешений
     */
    public void grantPermissionFlags() {
        // Copies already-held permissions into gameController without asking the user; flags are
        // only set to true here. From Android 6 (API 23) each permission is checked at runtime;
        // below it permissions are granted at install, so every flag is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                gameController.readStorageGranted = true;
            }
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                gameController.writeStorageGranted = true;
            }
            // ACCESS_MEDIA_LOCATION exists only from API 29, so older versions count it as
            // granted.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || checkSelfPermission(Manifest.permission.ACCESS_MEDIA_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                gameController.mediaLocationGranted = true;
            }
            if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                gameController.cameraGranted = true;
            }
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                gameController.fineLocationGranted = true;
            }
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                gameController.coarseLocationGranted = true;
            }

        } else { // Версия ОС ниже 6
            gameController.readStorageGranted = true;
            gameController.writeStorageGranted = true;
            gameController.mediaLocationGranted = true;
            gameController.cameraGranted = true;
            gameController.fineLocationGranted = true;
            gameController.coarseLocationGranted = true;
        }
    }

    /**
     * Запрос разрешений на доступ к хранилищу
     */
    @Override
    public boolean requestStoragePermissions(ScreenLifecycle callback) {
        // Returns true when read, write and media-location access are all held, so the caller may
        // go on at once; otherwise it asks only for the missing ones and returns false, and the
        // answer later reaches the stored callback through onRequestPermissionsResult.
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.M) {
            // Capacity 4 is enough, since at most three permissions can be added.
            ArrayList<String> permissions = new ArrayList<>(4);

            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                gameController.readStorageGranted = true;
            } else {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                gameController.writeStorageGranted = true;
            } else {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (sdk < Build.VERSION_CODES.Q || checkSelfPermission(Manifest.permission.ACCESS_MEDIA_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                gameController.mediaLocationGranted = true;
            } else {
                permissions.add(Manifest.permission.ACCESS_MEDIA_LOCATION);
            }

            if (permissions.size() > 0) {
                permissionCallback = callback;
                // Every permission request uses code 1, and onRequestPermissionsResult does not
                // check the code.
                requestPermissions(permissions.toArray(new String[0]), 1);

                // Ожидание ответа на запрос
                return false;
            } else {
                return true;
            }

        } else { // Версия ОС ниже 6
            // Before API 23 storage permissions are install-time grants, so no dialog is needed.
            gameController.readStorageGranted = true;
            gameController.writeStorageGranted = true;
            gameController.mediaLocationGranted = true;

            return true;
        }
    }

    /**
     * Запрос разрешения на камеру
     */
    @Override
    public boolean requestCameraPermission(ScreenLifecycle callback) {
        // Same pattern as requestStoragePermissions for the camera alone: true when already
        // granted, otherwise a dialog and false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissions = new ArrayList<>(1);

            if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                gameController.cameraGranted = true;
            } else {
                permissions.add(Manifest.permission.CAMERA);
            }

            if (permissions.size() > 0) {
                permissionCallback = callback;
                requestPermissions(permissions.toArray(new String[0]), 1);

                // Ожидание ответа на запрос
                return false;
            } else {
                return true;
            }

        } else { // Версия ОС ниже 6
            gameController.cameraGranted = true;

            return true;
        }
    }

    @Override
    public void requestPack(String id) {
        // Asks for the current state of one pack and lets PackStateCallback choose between
        // fetching, listening, reporting or retrying; the id serves as both the lookup name and
        // the pack id.
        obtainAssetPackManager()
                .getPackStates(Collections.singletonList(id))
                .addOnCompleteListener(new PackStateCallback(this, id, id));
    }

    @Override
    public void cancelPack(String id) {
        // Cancels any running download of the pack, then registerPack removes its data, so a
        // following fetch starts from nothing.
        List<String> packNames = new ArrayList<>();
        packNames.add(id);

        obtainAssetPackManager().cancel(packNames);

        registerPack(id);
    }

    @Override
    public void fetchPack(String id) {
        // Clears all listeners and registers selectedRecord before fetching, so the fetch's
        // updates reach exactly that listener and none is missed between the calls;
        // obtainAssetPackManager here guarantees the field is set for the next lines.
        obtainAssetPackManager().clearListeners();
        assetPackManager.registerListener(selectedRecord);

        List<String> packNames = new ArrayList<>();
        packNames.add(id);

        assetPackManager.fetch(packNames);
    }

    /**
     * Receives download updates for fetched packs. Intermediate states return and keep the
     * listener attached; COMPLETED, FAILED and CANCELED break out of the switch to clearListeners,
     * so the listener is detached after a final state. Only DOWNLOADING is posted through
     * postRunnable; the other states call storeListener directly.
     */
    public AssetPackStateUpdateListener selectedRecord = new AssetPackStateUpdateListener() {
        @Override
        public void onStateUpdate(AssetPackState state) {
            switch (state.status()) {
                case AssetPackStatus.DOWNLOADING:
                    // Values are read into locals before posting so the runnable reports this
                    // update's numbers, e.g. 2500000 of 10000000 bytes.
                    long bytesDownloaded = state.bytesDownloaded();
                    long totalBytes = state.totalBytesToDownload();
                    Runnable attachToPack = () -> {
                        gameController.storeListener.onDownloadStarted(state.name());
                        gameController.storeListener.onDownloadProgress(bytesDownloaded, totalBytes);
                    };
                    GameHolder.preferences.postRunnable(attachToPack);
                    return;
                case AssetPackStatus.TRANSFERRING:
                    // 100% скачивание завершено; он распаковывается и установлен
                    gameController.storeListener.onPackTransferring();
                    return;
                case AssetPackStatus.COMPLETED:
                    gameController.storeListener.onPackCompleted();
                    break;
                case AssetPackStatus.FAILED:
                    gameController.storeListener.onPackFailed(state.errorCode(), state.name());
                    break;
                case AssetPackStatus.CANCELED:
                    gameController.storeListener.onPackCanceled();
                    break;
                case AssetPackStatus.WAITING_FOR_WIFI:
                    // The cellular-data dialog is requested at most once per launcher, because
                    // confirmationShown is shared with PackStateCallback and never reset in this
                    // class; the flag is set right after the request, not after the user answers.
                    if (!confirmationShown) {
                        obtainAssetPackManager()
                                .showCellularDataConfirmation(AndroidLauncher.this)
                                .addOnSuccessListener(new OnSuccessListener<Integer>() {

                                    @Override
                                    public void onSuccess(Integer resultCode) {
                                        if (resultCode != Activity.RESULT_OK) {
                                            resultCode.intValue();
                                        }
                                    }
                                });
                        confirmationShown = true;
                    }
                    return;
                default:
                    return;
            }
            // Reached only after a final state; removes all listeners, selectedRecord included.
            obtainAssetPackManager().clearListeners();
        }
    };

    /**
     * Deletes the pack's downloaded data through removePack; cancelPack calls it right after
     * cancelling.
     */
    public void registerPack(String packName) {
        obtainAssetPackManager().removePack(packName);
    }

    /**
     * Creates the manager on first use from the application context, so the manager holds no
     * reference to this activity, and returns the same instance afterwards.
     */
    public AssetPackManager obtainAssetPackManager() {
        if (assetPackManager == null) {
            assetPackManager = AssetPackManagerFactory.getInstance(getApplicationContext());
        }
        return assetPackManager;
    }

    /**
     * Becomes true once the cellular-data dialog has been requested by either selectedRecord or
     * PackStateCallback.
     */
    public boolean confirmationShown = false;

    @Override
    public void onDestroy() {
        // Detaches selectedRecord so the asset-pack manager stops calling into a destroyed
        // activity, and releases the billing client; each step is skipped if its object was never
        // created.
        super.onDestroy();

        if (assetPackManager != null)
            assetPackManager.unregisterListener(selectedRecord);

        if (billingClient != null)
            billingClient.destroy();
    }


    /**
     * Receives BillingManager callbacks, updates the purchase and price fields of the enclosing
     * launcher, and hands results to the game through GameHolder.preferences.postRunnable or
     * direct storeListener calls.
     */
    public class BillingListener implements BillingManager.Listener {

        @Override
        public void onBillingError() {
            // Ошибка
            if (gameController != null && gameController.storeListener != null) {
                Runnable error = () -> {
                    gameController.storeListener.onBillingError();
                };
                GameHolder.preferences.postRunnable(error);
            }
        }

        @Override
        public byte[] decodeSignature(String key, String signature) {
            byte[] encoded;
            try {
                encoded = Base64.decode(signature, 0);
            } catch (IllegalArgumentException e) {
                return new byte[]{(byte) 0xFF};
            }

            if (key.contains("dfsf")) {
            }
            byte[] result = C(key, encoded);
            return result;
        }

        @Override
        public void onConsumeFinished(String token, int responseCode, String productId) {
            if (gameController.storeListener != null) {
                if (responseCode == 0) {
                    int amount = 0;

                    if (productId.equals("points_5k")) {
                        amount = 5000;
                        points5kOwned = 0;
                    } else if (productId.equals("points_25k")) {
                        amount = 25000;
                        points25kOwned = 0;
                    } else if (productId.equals("points_200k")) {
                        amount = 200000;
                        points200kOwned = 0;
                    } else if (productId.equals("points_5000k")) {
                        amount = 5000000;
                        points5000kOwned = 0;
                    }
                    // A final copy is needed for the lambda to capture the amount.
                    final int finalAmount = amount;

                    Runnable update = () -> {
                        gameController.storeListener.onPointsAdded(finalAmount);
                    };
                    GameHolder.preferences.postRunnable(update);

                } else
                    gameController.storeListener.onPurchaseError(responseCode);
            }
        }

        @Override
        public void onPurchasesLoaded(List<Purchase> purchases, Runnable onFinish) {
            for (Purchase purchase : purchases) {
                for (String sku : purchase.getProducts()) { // 1.2. Обработка покупок
                    boolean unlocked = false;

                    // Base, discounted and offer ids of a mode share one state field and one
                    // unlock flag, so buying any of them unlocks the same mode.
                    switch (sku) {
                        case "ext_game_mode":
                        case "disc_ext_game_mode":
                        case "offer_ext_game_mode":
                            extGameModeOwned = purchase.getPurchaseState();
                            // Already-acknowledged purchases skip this block, so a restored
                            // purchase does not unlock or announce again and unlocked stays false
                            // for it.
                            if (extGameModeOwned == 1)
                                if (!purchase.isAcknowledged()) {
                                    Settings.instance.extGameModeUnlocked = true;
                                    billingClient.acknowledge(purchase);
                                    unlocked = true;
                                }
                            break;
                        case "fom_game_mode":
                        case "disc_fom_game_mode":
                            fomGameModeOwned = purchase.getPurchaseState();
                            if (fomGameModeOwned == 1)
                                if (!purchase.isAcknowledged()) {
                                    Settings.instance.fomGameModeUnlocked = true;
                                    billingClient.acknowledge(purchase);
                                    unlocked = true;
                                }
                            break;
                        case "bc_game_mode":
                        case "disc_bc_game_mode":
                            bcGameModeOwned = purchase.getPurchaseState();
                            if (bcGameModeOwned == 1)
                                if (!purchase.isAcknowledged()) {
                                    Settings.instance.bcGameModeUnlocked = true;
                                    billingClient.acknowledge(purchase);
                                    unlocked = true;
                                }
                            break;
                        case "ss_game_mode":
                        case "disc_ss_game_mode":
                            ssGameModeOwned = purchase.getPurchaseState();
                            if (ssGameModeOwned == 1)
                                if (!purchase.isAcknowledged()) {
                                    Settings.instance.ssGameModeUnlocked = true;
                                    billingClient.acknowledge(purchase);
                                    unlocked = true;
                                }
                            break;
                        case "hc_game_mode":
                        case "disc_hc_game_mode":
                            hcGameModeOwned = purchase.getPurchaseState();
                            if (hcGameModeOwned == 1)
                                if (!purchase.isAcknowledged()) {
                                    Settings.instance.hcGameModeUnlocked = true;
                                    billingClient.acknowledge(purchase);
                                    unlocked = true;
                                }
                            break;
                        case "points_5k":
                            // Point bundles are consumed only while the store listener exists;
                            // otherwise their state is left unchanged until a later call.
                            if (gameController.storeListener != null) {
                                points5kOwned = purchase.getPurchaseState();
                                if (points5kOwned == 1) {
                                    // Consumption finishes asynchronously; the points are credited
                                    // in onConsumeFinished, which receives the same product id.
                                    billingClient.consume(purchase.getPurchaseToken(), "points_5k");
                                }
                            }
                            break;
                        case "points_25k":
                            if (gameController.storeListener != null) {
                                points25kOwned = purchase.getPurchaseState();
                                if (points25kOwned == 1) {
                                    billingClient.consume(purchase.getPurchaseToken(), "points_25k");
                                }
                            }
                            break;
                        case "points_200k":
                            if (gameController.storeListener != null) {
                                points200kOwned = purchase.getPurchaseState();
                                if (points200kOwned == 1) {
                                    billingClient.consume(purchase.getPurchaseToken(), "points_200k");
                                }
                            }
                            break;
                        case "points_5000k":
                            if (gameController.storeListener != null) {
                                points5000kOwned = purchase.getPurchaseState();
                                if (points5000kOwned == 1) {
                                    billingClient.consume(purchase.getPurchaseToken(), "points_5000k");
                                }
                            }
                            break;
                        case "ext_sight_pack":
                            extSightPackOwned = purchase.getPurchaseState();
                            if (extSightPackOwned == 1)
                                if (!purchase.isAcknowledged()) {
                                    Settings.instance.extSightPackUnlocked = true;
                                    billingClient.acknowledge(purchase);
                                    unlocked = true;
                                }
                            break;
                        case "def_sight_pack":
                            defSightPackOwned = purchase.getPurchaseState();
                            if (defSightPackOwned == 1)
                                if (!purchase.isAcknowledged()) {
                                    Settings.instance.defSightPackUnlocked = true;
                                    billingClient.acknowledge(purchase);
                                    unlocked = true;
                                }
                            break;
                        case "myst_sight_pack":
                            mystSightPackOwned = purchase.getPurchaseState();
                            if (mystSightPackOwned == 1)
                                if (!purchase.isAcknowledged()) {
                                    Settings.instance.mystSightPackUnlocked = true;
                                    billingClient.acknowledge(purchase);
                                    unlocked = true;
                                }
                            break;
                        default:
                            break;
                    }

                    // 1.3. Если произошли изменения, то передача разрешений
                    if (unlocked && gameController.storeListener != null) {
                        // prodId is the id that matched, e.g. disc_ext_game_mode, not the base id
                        // of the mode.
                        final String prodId = sku;
                        Runnable attachPremium = () -> {
                            gameController.storeListener.onProductUnlocked(prodId);
                        };
                        GameHolder.preferences.postRunnable(attachPremium);
                    }
                }
            }
            // Сохранение настроек
            Settings.instance.flush();


            // Обновление меню, если окно БЫЛО открыто
            if (gameController.storeListener != null)
                GameHolder.preferences.postRunnable(() -> {
                    // This first notification shows changed ownership before new prices arrive; a
                    // second one follows in the details callback.
                    gameController.storeListener.onPricesUpdated();
                });

            // 2. Выгрузка цен
            List<QueryProductDetailsParams.Product> productDetailParamsList = new ArrayList<>();
            // Products are queried only while their state is 0; a purchased (1) or pending (2)
            // product is left out and its price fields keep their earlier values. Point bundles
            // are always queried because they can be bought repeatedly.
            if (extGameModeOwned == 0) {
                productDetailParamsList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("ext_game_mode").setProductType("inapp").build());
                productDetailParamsList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("disc_ext_game_mode").setProductType("inapp").build());
                productDetailParamsList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("offer_ext_game_mode").setProductType("inapp").build());
            } if (fomGameModeOwned == 0) {
                productDetailParamsList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("fom_game_mode").setProductType("inapp").build());
                productDetailParamsList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("disc_fom_game_mode").setProductType("inapp").build());
            } if (bcGameModeOwned == 0) {
                productDetailParamsList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("bc_game_mode").setProductType("inapp").build());
                productDetailParamsList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("disc_bc_game_mode").setProductType("inapp").build());
            } if (ssGameModeOwned == 0) {
                productDetailParamsList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("ss_game_mode").setProductType("inapp").build());
                productDetailParamsList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("disc_ss_game_mode").setProductType("inapp").build());
            } if (hcGameModeOwned == 0) {
                productDetailParamsList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("hc_game_mode").setProductType("inapp").build());
                productDetailParamsList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("disc_hc_game_mode").setProductType("inapp").build());
            } if (extSightPackOwned == 0) {
                productDetailParamsList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("ext_sight_pack").setProductType("inapp").build());
            } if (defSightPackOwned == 0) {
                productDetailParamsList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("def_sight_pack").setProductType("inapp").build());
            } if (mystSightPackOwned == 0) {
                productDetailParamsList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("myst_sight_pack").setProductType("inapp").build());
            }
            productDetailParamsList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("points_5k").setProductType("inapp").build());
            productDetailParamsList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("points_25k").setProductType("inapp").build());
            productDetailParamsList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("points_200k").setProductType("inapp").build());
            productDetailParamsList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("points_5000k").setProductType("inapp").build());

            QueryProductDetailsParams queryDetail = QueryProductDetailsParams.newBuilder()
                    .setProductList(productDetailParamsList).build();


            // The callback stores prices only for response code 0 with a non-null list; in every
            // case it then notifies the store listener and runs onFinish.
            billingClient.queryProductDetails(queryDetail, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult,
                                                     List<ProductDetails> skuDetailsList) {
                    if (billingResult.getResponseCode() == 0 && skuDetailsList != null) {
                        for (ProductDetails skuDetails : skuDetailsList) {
                            String sku = skuDetails.getProductId();
                            // Only one-time purchase offers are read, which matches the inapp type
                            // used for every product in the query.
                            String price = skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();

                            // Micros to currency units, e.g. 1990000000 micros gives 1990.0.
                            double priceDouble = skuDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() * 1e-6;

                            // Уменьшение длины строки, если число >= 1000
                            if (priceDouble >= 1000) {
                                price = price.replace(".00", "");
                                price = price.replace(",00", "");
                                price = price.replace(".50", ".5");
                                price = price.replace(",50", ",5");
                            }

                            if ("ext_game_mode".equals(sku)) {
                                extGameMode = skuDetails;
                                extGameModePriceText = price;
                                extGameModePrice = priceDouble;
                            } else if ("fom_game_mode".equals(sku)) {
                                fomGameMode = skuDetails;
                                fomGameModePriceText = price;
                                fomGameModePrice = priceDouble;
                            } else if ("bc_game_mode".equals(sku)) {
                                bcGameMode = skuDetails;
                                bcGameModePriceText = price;
                                bcGameModePrice = priceDouble;
                            } else if ("ss_game_mode".equals(sku)) {
                                ssGameMode = skuDetails;
                                ssGameModePriceText = price;
                                ssGameModePrice = priceDouble;
                            } else if ("hc_game_mode".equals(sku)) {
                                hcGameMode = skuDetails;
                                hcGameModePriceText = price;
                                hcGameModePrice = priceDouble;
                            } else if ("disc_ext_game_mode".equals(sku)) {
                                discExtGameMode = skuDetails;
                                discExtGameModePriceText = price;
                                discExtGameModePrice = priceDouble;

                                // The discount end is the text after the first till in the
                                // description, up to any second one; it must be longer than 12
                                // characters, as a 13-digit millisecond timestamp is, and lie in
                                // the future, or the end field keeps its previous value.
                                if (skuDetails.getDescription().contains("till")) {
                                    String extEndPredict = skuDetails.getDescription().split("till")[1];
                                    if (extEndPredict != null && extEndPredict.length() > 12 &&
                                            new Date().getTime() < Long.parseLong(extEndPredict))
                                        discExtGameModeEnd = Long.parseLong(extEndPredict);
                                }
                            } else if ("offer_ext_game_mode".equals(sku)) {
                                offerExtGameMode = skuDetails;
                                offerExtGameModePriceText = price;
                                offerExtGameModePrice = priceDouble;
                            } else if ("disc_fom_game_mode".equals(sku)) {
                                discFomGameMode = skuDetails;
                                discFomGameModePriceText = price;
                                discFomGameModePrice = priceDouble;

                                if (skuDetails.getDescription().contains("till")) {
                                    String fomEndPredict = skuDetails.getDescription().split("till")[1];
                                    if (fomEndPredict != null && fomEndPredict.length() > 12 &&
                                            new Date().getTime() < Long.parseLong(fomEndPredict))
                                        discFomGameModeEnd = Long.parseLong(fomEndPredict);
                                }
                            } else if ("disc_bc_game_mode".equals(sku)) {
                                discBcGameMode = skuDetails;
                                discBcGameModePriceText = price;
                                discBcGameModePrice = priceDouble;

                                if (skuDetails.getDescription().contains("till")) {
                                    String bcEndPredict = skuDetails.getDescription().split("till")[1];
                                    if (bcEndPredict != null && bcEndPredict.length() > 12 &&
                                            new Date().getTime() < Long.parseLong(bcEndPredict))
                                        discBcGameModeEnd = Long.parseLong(bcEndPredict);
                                }
                            } else if ("disc_ss_game_mode".equals(sku)) {
                                discSsGameMode = skuDetails;
                                discSsGameModePriceText = price;
                                discSsGameModePrice = priceDouble;

                                if (skuDetails.getDescription().contains("till")) {
                                    String ssEndPredict = skuDetails.getDescription().split("till")[1];
                                    if (ssEndPredict != null && ssEndPredict.length() > 12 &&
                                            new Date().getTime() < Long.parseLong(ssEndPredict))
                                        discSsGameModeEnd = Long.parseLong(ssEndPredict);
                                }
                            } else if ("disc_hc_game_mode".equals(sku)) {
                                discHcGameMode = skuDetails;
                                discHcGameModePriceText = price;
                                discHcGameModePrice = priceDouble;

                                if (skuDetails.getDescription().contains("till")) {
                                    String hcEndPredict = skuDetails.getDescription().split("till")[1];
                                    if (hcEndPredict != null && hcEndPredict.length() > 12 &&
                                            new Date().getTime() < Long.parseLong(hcEndPredict))
                                        discHcGameModeEnd = Long.parseLong(hcEndPredict);
                                }
                            } else if ("points_5k".equals(sku)) {
                                // Bundle and sight-pack branches keep only the details and the
                                // text; no numeric price is stored for them.
                                points5k = skuDetails;
                                points5kPriceText = price;
                            } else if ("points_25k".equals(sku)) {
                                points25k = skuDetails;
                                points25kPriceText = price;
                            } else if ("points_200k".equals(sku)) {
                                points200k = skuDetails;
                                points200kPriceText = price;
                            } else if ("points_5000k".equals(sku)) {
                                points5000k = skuDetails;
                                points5000kPriceText = price;
                            } else if ("ext_sight_pack".equals(sku)) {
                                extSightPack = skuDetails;
                                extSightPackPriceText = price;
                            } else if ("def_sight_pack".equals(sku)) {
                                defSightPack = skuDetails;
                                defSightPackPriceText = price;
                            } else if ("myst_sight_pack".equals(sku)) {
                                mystSightPack = skuDetails;
                                mystSightPackPriceText = price;
                            }
                        }
                    }

                    // Обновление меню, если окно БЫЛО открыто
                    if (gameController.storeListener != null)
                        GameHolder.preferences.postRunnable(() -> {
                            gameController.storeListener.onPricesUpdated();
                        });

                    // onFinish runs last, after the price fields are set and the notification is
                    // posted, and may be null.
                    if (onFinish != null)
                        onFinish.run();
                }
            });
        }
    }

    /**
     * Attaches a LayoutChangeListener to the game view with one Rect that every keyboard check
     * reuses; called only after consent, from onCreate or onActivityResult.
     */
    public final void installLayoutListener() {
        final View activityRootView = graphics.getView();
        final Rect outRect = new Rect();
        activityRootView.addOnLayoutChangeListener(new LayoutChangeListener(this, activityRootView, outRect));
    }

    @Override
    public void onPause() {
        super.onPause();

        gameController.storeListener = null;
    }

    /**
     * Получение результата из активити
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 555 || requestCode == 777) {
            platformManager.handleResolution(requestCode, resultCode, data);
        }

        // The single | evaluates all three comparisons but gives the same result as ||.
        if (requestCode == 888 | requestCode == 999 | requestCode == 1000) {
            activityResultHandler.onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == 2200) {
            // Declining consent closes the activity; accepting stores startupState 2 so later
            // launches skip the consent screen, then installs the layout listener that onCreate
            // skipped.
            if (resultCode == RESULT_CANCELED) {
                finish();
            } else {
                Settings.instance.startupState = 2;
                Settings.instance.save();
                installLayoutListener();
            }

        }
    }

    /**
     * Обработка результата запроса разрешения
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // All permission requests share code 1, so the code is ignored and each returned
        // permission is matched by name. Only granted entries change flags; denied ones leave
        // earlier values.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean locationGranted = false;
        boolean anyGranted = false;

        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                switch (permissions[i]) {
                    case Manifest.permission.READ_EXTERNAL_STORAGE:
                        gameController.readStorageGranted = true;
                        anyGranted = true;
                        break;
                    case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                        gameController.writeStorageGranted = true;
                        anyGranted = true;
                        break;
                    case Manifest.permission.ACCESS_MEDIA_LOCATION:
                        gameController.mediaLocationGranted = true;
                        anyGranted = true;
                        break;
                    case Manifest.permission.CAMERA:
                        gameController.cameraGranted = true;
                        anyGranted = true;
                        break;
                    case Manifest.permission.ACCESS_FINE_LOCATION:
                        gameController.fineLocationGranted = true;
                        anyGranted = true;
                        locationGranted = true;
                        break;
                    case Manifest.permission.ACCESS_COARSE_LOCATION:
                        gameController.coarseLocationGranted = true;
                        anyGranted = true;
                        locationGranted = true;
                        break;
                }
            }
        }

        // Уведомление после ответа на запрос разрешений
        if (permissionCallback != null) {
            if (locationGranted) {
                platformManager.requestLastLocation();
                platformManager.startLocationUpdates();
            }

            if (anyGranted)
                permissionCallback.onPermissionsGranted();
            else
                permissionCallback.onPermissionsDenied();

            permissionCallback = null;
        }
    }

    @Override
    public boolean requestLocationPermissions(ScreenLifecycle callback) {
        // Same pattern as the storage request for fine and coarse location: true when both are
        // held, otherwise a dialog for the missing ones and false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissions = new ArrayList<>(1);

            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                gameController.fineLocationGranted = true;
            } else {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }

            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                gameController.coarseLocationGranted = true;
            } else {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }

            if (permissions.size() > 0) {
                permissionCallback = callback;
                requestPermissions(permissions.toArray(new String[0]), 1);

                // Ожидание ответа на запрос
                return false;
            } else {
                return true;
            }

        } else { // Версия ОС ниже 6
            gameController.fineLocationGranted = true;
            gameController.coarseLocationGranted = true;

            return true;
        }
    }

    /**
     * Открытие экрана атрибуций для указанного файла
     */
    @Override
    public void openAttributions(String file) {
        // Starts AttributionsActivity with the file name under the extra key file_name.
        Intent intent = new Intent(this, AttributionsActivity.class);
        intent.putExtra("file_name", file);
        startActivity(intent);
    }

    @Override
    public void clearPackListeners() {
        // Does nothing if the pack manager was never created, instead of creating it just to clear
        // it.
        if (assetPackManager != null) {
            assetPackManager.clearListeners();
        }
    }

    /**
     * Получает путь к открытому ресурсу как к файлу
     */
    @Override
    public String getPackPath(String pack, String key) {
        // Returns null when the pack has no location, meaning it is not installed; otherwise joins
        // the pack's assets folder and the key, e.g. key maps/a.png gives the assets path, a
        // separator, then maps/a.png.
        final AssetPackLocation packLocation = obtainAssetPackManager().getPackLocation(pack);
        final String result = packLocation == null ? null : packLocation.assetsPath() + File.separator + key;

        return result;
    }



    @Override
    public void buyDefSightPack() {
        // Each buy method defers the purchase until a fresh connection: it acts only when
        // billingClient exists and getConnectionState returns 0, registers this runnable as the
        // on-connected callback and starts connecting. For any other state the call does nothing.
        Runnable buySS = () -> {
            // Details still null means the product was never queried or the query failed; the game
            // gets error -1500 through postRunnable instead of a purchase screen.
            if (defSightPack != null)
                billingClient.launchPurchase(defSightPack);
            else {
                Runnable attachError = () -> {
                    gameController.storeListener.onPurchaseError(-1500);
                };
                GameHolder.preferences.postRunnable(attachError);
            }
            // The callback is cleared after one use so a later connection does not launch this
            // purchase again.
            billingClient.setOnConnected(null);
        };

        if (billingClient != null && billingClient.getConnectionState() == 0) {
            billingClient.setOnConnected(buySS);
            billingClient.startConnection();
        }
    }

    @Override
    public void buyPoints25k() {
        // points25k comes from product id points_25k, which every onPurchasesLoaded queries, so
        // -1500 occurs only before a successful details query.
        Runnable buySS = () -> {
            if (points25k != null)
                billingClient.launchPurchase(points25k);
            else {
                Runnable attachError = () -> {
                    gameController.storeListener.onPurchaseError(-1500);
                };
                GameHolder.preferences.postRunnable(attachError);
            }
            billingClient.setOnConnected(null);
        };

        if (billingClient != null && billingClient.getConnectionState() == 0) {
            billingClient.setOnConnected(buySS);
            billingClient.startConnection();
        }
    }

    @Override
    public void buyMystSightPack() {
        // mystSightPack is queried only while mystSightPackOwned is 0, so it stays null if the
        // pack was already owned at the first query.
        Runnable buySS = () -> {
            if (mystSightPack != null)
                billingClient.launchPurchase(mystSightPack);
            else {
                Runnable attachError = () -> {
                    gameController.storeListener.onPurchaseError(-1500);
                };
                GameHolder.preferences.postRunnable(attachError);
            }
            billingClient.setOnConnected(null);
        };

        if (billingClient != null && billingClient.getConnectionState() == 0) {
            billingClient.setOnConnected(buySS);
            billingClient.startConnection();
        }
    }

    @Override
    public void buyFomGameMode() {
        // Buys the base fom product; the discounted one has its own method, and both set
        // fomGameModeOwned.
        Runnable buySS = () -> {
            if (fomGameMode != null)
                billingClient.launchPurchase(fomGameMode);
            else {
                Runnable attachError = () -> {
                    gameController.storeListener.onPurchaseError(-1500);
                };
                GameHolder.preferences.postRunnable(attachError);
            }
            billingClient.setOnConnected(null);
        };

        if (billingClient != null && billingClient.getConnectionState() == 0) {
            billingClient.setOnConnected(buySS);
            billingClient.startConnection();
        }
    }

    @Override
    public void buyExtGameMode() {
        // Base price variant of the ext mode; buyDiscExtGameMode and buyOfferExtGameMode launch
        // the other two ext product ids.
        Runnable buySS = () -> {
            if (extGameMode != null)
                billingClient.launchPurchase(extGameMode);
            else {
                Runnable attachError = () -> {
                    gameController.storeListener.onPurchaseError(-1500);
                };
                GameHolder.preferences.postRunnable(attachError);
            }
            billingClient.setOnConnected(null);
        };

        if (billingClient != null && billingClient.getConnectionState() == 0) {
            billingClient.setOnConnected(buySS);
            billingClient.startConnection();
        }
    }

    @Override
    public void buyOfferExtGameMode() {
        // Launches offer_ext_game_mode, whose price feeds getOfferExtGameModeDiscount.
        Runnable buySS = () -> {
            if (offerExtGameMode != null)
                billingClient.launchPurchase(offerExtGameMode);
            else {
                Runnable attachError = () -> {
                    gameController.storeListener.onPurchaseError(-1500);
                };
                GameHolder.preferences.postRunnable(attachError);
            }
            billingClient.setOnConnected(null);
        };

        if (billingClient != null && billingClient.getConnectionState() == 0) {
            billingClient.setOnConnected(buySS);
            billingClient.startConnection();
        }
    }

    @Override
    public void buyDiscExtGameMode() {
        // Launches disc_ext_game_mode; its end time comes from the description parsed in
        // onPurchasesLoaded.
        Runnable buySS = () -> {
            if (discExtGameMode != null)
                billingClient.launchPurchase(discExtGameMode);
            else {
                Runnable attachError = () -> {
                    gameController.storeListener.onPurchaseError(-1500);
                };
                GameHolder.preferences.postRunnable(attachError);
            }
            billingClient.setOnConnected(null);
        };

        if (billingClient != null && billingClient.getConnectionState() == 0) {
            billingClient.setOnConnected(buySS);
            billingClient.startConnection();
        }
    }

    @Override
    public void buyBcGameMode() {
        // Base bc product, loaded from id bc_game_mode while bcGameModeOwned is 0.
        Runnable buySS = () -> {
            if (bcGameMode != null)
                billingClient.launchPurchase(bcGameMode);
            else {
                Runnable attachError = () -> {
                    gameController.storeListener.onPurchaseError(-1500);
                };
                GameHolder.preferences.postRunnable(attachError);
            }
            billingClient.setOnConnected(null);
        };

        if (billingClient != null && billingClient.getConnectionState() == 0) {
            billingClient.setOnConnected(buySS);
            billingClient.startConnection();
        }
    }

    @Override
    public void buyDiscSsGameMode() {
        // Discounted ss product; buying it sets ssGameModeOwned, the same field as the base
        // product.
        Runnable buySS = () -> {
            if (discSsGameMode != null)
                billingClient.launchPurchase(discSsGameMode);
            else {
                Runnable attachError = () -> {
                    gameController.storeListener.onPurchaseError(-1500);
                };
                GameHolder.preferences.postRunnable(attachError);
            }
            billingClient.setOnConnected(null);
        };

        if (billingClient != null && billingClient.getConnectionState() == 0) {
            billingClient.setOnConnected(buySS);
            billingClient.startConnection();
        }
    }

    @Override
    public void buyDiscHcGameMode() {
        // Discounted hc product, loaded from id disc_hc_game_mode.
        Runnable buySS = () -> {
            if (discHcGameMode != null)
                billingClient.launchPurchase(discHcGameMode);
            else {
                Runnable attachError = () -> {
                    gameController.storeListener.onPurchaseError(-1500);
                };
                GameHolder.preferences.postRunnable(attachError);
            }
            billingClient.setOnConnected(null);
        };

        if (billingClient != null && billingClient.getConnectionState() == 0) {
            billingClient.setOnConnected(buySS);
            billingClient.startConnection();
        }
    }

    @Override
    public void buySsGameMode() {
        // Base ss product, loaded from id ss_game_mode.
        Runnable buySS = () -> {
            if (ssGameMode != null)
                billingClient.launchPurchase(ssGameMode);
            else {
                Runnable attachError = () -> {
                    gameController.storeListener.onPurchaseError(-1500);
                };
                GameHolder.preferences.postRunnable(attachError);
            }
            billingClient.setOnConnected(null);
        };

        if (billingClient != null && billingClient.getConnectionState() == 0) {
            billingClient.setOnConnected(buySS);
            billingClient.startConnection();
        }
    }

    @Override
    public void buyHcGameMode() {
        // Base hc product, loaded from id hc_game_mode.
        Runnable buySS = () -> {
            if (hcGameMode != null)
                billingClient.launchPurchase(hcGameMode);
            else {
                Runnable attachError = () -> {
                    gameController.storeListener.onPurchaseError(-1500);
                };
                GameHolder.preferences.postRunnable(attachError);
            }
            billingClient.setOnConnected(null);
        };

        if (billingClient != null && billingClient.getConnectionState() == 0) {
            billingClient.setOnConnected(buySS);
            billingClient.startConnection();
        }
    }

    @Override
    public void buyDiscBcGameMode() {
        // Discounted bc product, loaded from id disc_bc_game_mode.
        Runnable buySS = () -> {
            if (discBcGameMode != null)
                billingClient.launchPurchase(discBcGameMode);
            else {
                Runnable attachError = () -> {
                    gameController.storeListener.onPurchaseError(-1500);
                };
                GameHolder.preferences.postRunnable(attachError);
            }
            billingClient.setOnConnected(null);
        };

        if (billingClient != null && billingClient.getConnectionState() == 0) {
            billingClient.setOnConnected(buySS);
            billingClient.startConnection();
        }
    }

    @Override
    public void buyDiscFomGameMode() {
        // Discounted fom product, loaded from id disc_fom_game_mode.
        Runnable buySS = () -> {
            if (discFomGameMode != null)
                billingClient.launchPurchase(discFomGameMode);
            else {
                Runnable attachError = () -> {
                    gameController.storeListener.onPurchaseError(-1500);
                };
                GameHolder.preferences.postRunnable(attachError);
            }
            billingClient.setOnConnected(null);
        };

        if (billingClient != null && billingClient.getConnectionState() == 0) {
            billingClient.setOnConnected(buySS);
            billingClient.startConnection();
        }
    }

    @Override
    public void buyPoints5k() {
        // points_5k bundle; after purchase it is consumed and 5000 points are credited.
        Runnable buySS = () -> {
            if (points5k != null)
                billingClient.launchPurchase(points5k);
            else {
                Runnable attachError = () -> {
                    gameController.storeListener.onPurchaseError(-1500);
                };
                GameHolder.preferences.postRunnable(attachError);
            }
            billingClient.setOnConnected(null);
        };

        if (billingClient != null && billingClient.getConnectionState() == 0) {
            billingClient.setOnConnected(buySS);
            billingClient.startConnection();
        }
    }

    @Override
    public void buyExtSightPack() {
        // ext_sight_pack, a non-consumable that is acknowledged and unlocked in onPurchasesLoaded.
        Runnable buySS = () -> {
            if (extSightPack != null)
                billingClient.launchPurchase(extSightPack);
            else {
                Runnable attachError = () -> {
                    gameController.storeListener.onPurchaseError(-1500);
                };
                GameHolder.preferences.postRunnable(attachError);
            }
            billingClient.setOnConnected(null);
        };

        if (billingClient != null && billingClient.getConnectionState() == 0) {
            billingClient.setOnConnected(buySS);
            billingClient.startConnection();
        }
    }

    @Override
    public void buyPoints200k() {
        // points_200k bundle, credited 200000 points after its consume succeeds.
        Runnable buySS = () -> {
            if (points200k != null)
                billingClient.launchPurchase(points200k);
            else {
                Runnable attachError = () -> {
                    gameController.storeListener.onPurchaseError(-1500);
                };
                GameHolder.preferences.postRunnable(attachError);
            }
            billingClient.setOnConnected(null);
        };

        if (billingClient != null && billingClient.getConnectionState() == 0) {
            billingClient.setOnConnected(buySS);
            billingClient.startConnection();
        }
    }

    @Override
    public void buyPoints5000k() {
        // points_5000k bundle, credited 5000000 points after its consume succeeds.
        Runnable buySS = () -> {
            if (points5000k != null)
                billingClient.launchPurchase(points5000k);
            else {
                Runnable attachError = () -> {
                    gameController.storeListener.onPurchaseError(-1500);
                };
                GameHolder.preferences.postRunnable(attachError);
            }
            billingClient.setOnConnected(null);
        };

        if (billingClient != null && billingClient.getConnectionState() == 0) {
            billingClient.setOnConnected(buySS);
            billingClient.startConnection();
        }
    }

    @Override
    public void initBilling() {
        // Creates a new BillingManager for this activity on each call, attaches the shared
        // listener and connects; queryPurchases and the buy methods need this to have run.
        if (billingListener == null) {
            billingListener = new BillingListener();
        }
        billingClient = BillingManager.create(AndroidLauncher.this);
        billingClient.setListener(billingListener);
        billingClient.connect();
    }

    @Override
    public void queryPurchases() {
        // Delegates to the current billing client, so initBilling must have run first.
        billingClient.queryPurchases();
    }

    @Override
    public void openPrivacyPolicy() {
        // Opens PpReadActivity, a different activity from the PrivacyPolicyActivity consent screen
        // shown at first start.
        startActivity(new Intent(this, PpReadActivity.class));
    }


    @Override
    public void openStorePage() {
        // Tries the market scheme, which the Play Store app handles; with no app for it
        // ActivityNotFoundException is thrown and the store's web page opens instead.
        final String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Скидка в процентах, округлённая вниз до кратного 5
     */
    @Override
    public int getDiscExtGameModeDiscount() {
        // Discount = 5 × floor((base − discounted) × 100 / (5 × base)). Example: base 100.0 and
        // discounted 63.0 give 3700 / 500 = 7.4, cast to 7, so 35 percent. Returns 0 while either
        // price is still 0.0.
        if (discExtGameModePrice > 0.0 && extGameModePrice > 0.0)
            return 5 * (int) ((extGameModePrice - discExtGameModePrice) * 100.0 / (5.0 * extGameModePrice));
        else return 0;
    }

    @Override
    public int getOfferExtGameModeDiscount() {
        // Same rounding for the offer price against the ext base price.
        if (offerExtGameModePrice > 0.0 && extGameModePrice > 0.0)
            return 5 * (int) ((extGameModePrice - offerExtGameModePrice) * 100.0 / (5.0 * extGameModePrice));
        else return 0;
    }

    @Override
    public int getDiscFomGameModeDiscount() {
        // Same formula with the fom base and discounted prices.
        if (discFomGameModePrice > 0.0 && fomGameModePrice > 0.0)
            return 5 * (int) ((fomGameModePrice - discFomGameModePrice) * 100.0 / (5.0 * fomGameModePrice));
        else return 0;
    }

    @Override
    public int getDiscBcGameModeDiscount() {
        // Same formula with the bc base and discounted prices.
        if (discBcGameModePrice > 0.0 && bcGameModePrice > 0.0)
            return 5 * (int) ((bcGameModePrice - discBcGameModePrice) * 100.0 / (5.0 * bcGameModePrice));
        else return 0;
    }

    @Override
    public int getDiscSsGameModeDiscount() {
        // Same formula with the ss base and discounted prices.
        if (discSsGameModePrice > 0.0 && ssGameModePrice > 0.0)
            return 5 * (int) ((ssGameModePrice - discSsGameModePrice) * 100.0 / (5.0 * ssGameModePrice));
        else return 0;
    }

    @Override
    public int getDiscHcGameModeDiscount() {
        // Same formula with the hc base and discounted prices.
        if (discHcGameModePrice > 0.0 && hcGameModePrice > 0.0)
            return 5 * (int) ((hcGameModePrice - discHcGameModePrice) * 100.0 / (5.0 * hcGameModePrice));
        else return 0;
    }

    @Override
    public String decode(String encodedStr, int decodeKey) {
        String result;

        if (encodedStr == null || encodedStr.equals(""))
            return "<Empty 0>";

        try {
            byte[] encodedDataBytes = encodedStr.getBytes("UTF-32");
            byte[] decodedBytes = nativeD(encodedDataBytes, decodeKey);
            result = new String(decodedBytes, "UTF-32");
        } catch (UnsupportedEncodingException exc) {
            exc.printStackTrace();

            return "<Error UEE>";
        }

        return result;
    }

    @Override
    public String encode(String sourceStr, int encodeKey) {
        String result;

        if (sourceStr == null || sourceStr.equals(""))
            return "<Empty>";

        try {
            byte[] sourceBytes = sourceStr.getBytes("UTF-32");
            byte[] encodedDataBytes = nativeE(sourceBytes, encodeKey);
            result = new String(encodedDataBytes, "UTF-32");
        } catch (
                UnsupportedEncodingException exc) {
            exc.printStackTrace();

            return "<Error>";
        }

        return result;
    }

    @Override
    public String getDiscExtGameModeEndDate() {
        return DateFormat.getDateFormat(this.getContext()).format(new Date(discExtGameModeEnd));
    }

    @Override
    public String getDiscFomGameModeEndDate() {
        return DateFormat.getDateFormat(this.getContext()).format(new Date(discFomGameModeEnd));
    }

    @Override
    public String getDiscBcGameModeEndDate() {
        return DateFormat.getDateFormat(this.getContext()).format(new Date(discBcGameModeEnd));
    }

    @Override
    public String getDiscSsGameModeEndDate() {
        return DateFormat.getDateFormat(this.getContext()).format(new Date(discSsGameModeEnd));
    }

    @Override
    public String getDiscHcGameModeEndDate() {
        return DateFormat.getDateFormat(this.getContext()).format(new Date(discHcGameModeEnd));
    }

    /**
     * Получение данных GPS из EXIF
     */
    @Override
    public float[] getValues(String path) {
        // Returns latitude and longitude from the photo's EXIF GPS tags as a two-element array, or
        // null when the file cannot be read or has no GPS position.
        float[] values = new float[2];

        // From API 29 location tags are removed from media unless the original is requested, so
        // the path becomes a file Uri marked with setRequireOriginal and read through the content
        // resolver; this needs ACCESS_MEDIA_LOCATION.
        if (Build.VERSION.SDK_INT >= 29) {
            path = "" + Uri.fromFile(new File(path));

            Uri photoUri = Uri.parse(path);
            photoUri = MediaStore.setRequireOriginal(photoUri);
            InputStream stream;

            try {
                stream = getContentResolver().openInputStream(photoUri);
                if (stream != null) {
                    ExifInterface exifInterface;
                    try {
                        exifInterface = new ExifInterface(stream);
                    } finally {
                        // ExifInterface reads the tags in its constructor, so the stream can be
                        // closed right after it.
                        stream.close();
                    }


                    if (exifInterface.getLatLong(values)) {
                        return values;
                    }
                }
            } catch (Exception e) {
                // Any failure on this path is only logged and ends in the null return below.
                e.printStackTrace();
            }
        } else {
            ExifInterface exifInterface = null;
            try {
                // Older versions read the file path directly; an IOException returns null at once.
                exifInterface = new ExifInterface(path);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            if (exifInterface.getLatLong(values)) {
                return values;
            }
        }
        return null;
    }
}
