/*
 * Builds and drives a scene2d editing panel for the sight in sightHolder.currentSight: a photo
 * card with a visited stamp, two coordinate fields edited through a CoordinateKeypad, a GPS block,
 * place details and Back/Create buttons. Coordinates use -200 as the unset marker. The fields, the
 * live fix from onLocation and the GPS button all write into currentSight, and a great-circle
 * distance under 1 km sets visited and shows the stamp. Photo files are looked up on removable
 * storage, then on local storage, and loaded synchronously through the shared AssetManager;
 * releasePhoto must run before any reload or rebuild. Controller callbacks post their widget
 * changes to the render thread, and Create inserts the sight into sights_created before
 * committing.
 */
package unnamed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.graphics.Pixmap;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import javax.swing.filechooser.FileSystemView;

import ua.com.dortavan.vladimir.geography.accessories.CoordinateKeypad;
import ua.com.dortavan.vladimir.geography.accessories.TextFieldMod;

/**
 * The editor is itself the root Table placed on the shared stack. Many interface methods near the
 * end only forward to the handlers above them, so the behaviour lives in those handlers.
 */
public class SightEditor extends Table implements Refreshable, Releasable, StorageHandler, Navigator, FieldEditorListener, PhotoTarget, AppScreen, ScreenLifecycle {

    public ParentScreen parentScreen;
    public GameScreen2 gameScreen;

    /**
     * Sizes are read once, at construction, and every final pad and unit below is derived from
     * screenWidth. A width of 1080 gives tinyPad 9, pad 45, smallPad 22, buttonUnit 54 and
     * iconHeight 86 (54 × 1.6 = 86.4, truncated). resize rebuilds the widgets but does not
     * recompute these values.
     */
    public int screenWidth = Gdx.graphics.getWidth();
    public int screenHeight = Gdx.graphics.getHeight();
    public final int tinyPad = screenWidth / 120;
    public final int pad = screenWidth / 24;
    public final int smallPad = screenWidth / 48;
    public final int buttonUnit = screenWidth / 20;
    public final int iconHeight = (int) (buttonUnit * 1.6f);

    public int panelWidth;
    public int panelHeight;
    public int stampWidth;

    /**
     * Snapshot of the sight's coordinates, taken in buildUi. restoreCoords writes these back into
     * the fields, so any edits made since the last build are discarded.
     */
    public float savedLatitude;
    public float savedLongitude;

    /**
     * Height of the bottom button row: two button units plus two small pads, which is 152 for a
     * width of 1080.
     */
    public final int gpsRowHeight = buttonUnit * 2 + smallPad * 2;

    /**
     * Radius in km used by both distance computations; the 1 km visited threshold is measured on
     * this sphere.
     */
    public final float EARTH_RADIUS_KM = 6372.795f;

    public int photoHeight;

    public final float unitScale = 1f;

    public PhotoController photoController;
    public FileHandle photoFile;

    public Texture photoView;

    /**
     * Set when loading the texture throws. While it is set, releasePhoto does not touch the
     * AssetManager and keeps photoFile as it is.
     */
    public boolean photoFailed = false;
    public boolean permissionPending = false;

    public Skin skin;
    public Stack stack;

    public I18NBundle localizer;
    public CoordinateKeypad keypad;
    public UiContext sightHolder;
    public Table coordsRow;
    public TextFieldMod latitudeField;
    public TextFieldMod longitudeField;
    public Table gpsRow;
    public Table infoCard;
    public Table photoPanel;
    public Button deletePhotoButton;
    public Table buttonRow;
    public TextButton createButton;


    //Dialogs
    public Table hintOverlay;
    /**
     * True while the showHint overlay is on screen. While it is set, goBack dismisses the overlay
     * instead of leaving the editor.
     */
    public boolean hintShown = false;
    /**
     * Created on first use by a delete, keep-or-resolve or save action, then reused for every
     * later call.
     */
    public SightImageManager sightsDialog;

    public Label latitudeLabel;
    public Label longitudeLabel;
    public Label firstLineLabel;
    public Label secondLineLabel;
    public Label thirdLineLabel;
    public Label distanceLabel;
    public Label speedLabel;

    /**
     * Created in buildUi only when a photo controller exists. updateGpsRow moves it into gpsRow
     * when no location permission is granted, and blinkHint animates it.
     */
    public Label gpsHintLabel;

    public TextButton gpsToggleButton;
    public Button gpsButton;
    /**
     * Stamp actor, a child of photoPanel positioned by hand rather than by the table layout. Its
     * visibility mirrors currentSight.visited.
     */
    public Table stampTable;     //----- Visited


    /**
     * The order of steps matters. gameScreen and the controller are set first, then the sizes. The
     * keypad is created before buildUi because both coordinate fields take it through setKeypad,
     * and photoHeight must exist before buildUi sizes the top area.
     */
    public SightEditor(ParentScreen parentScreen, Stack stack) {



        this.parentScreen = parentScreen;
        gameScreen = parentScreen.gameScreen;
        // The controller may be null. buildUi then skips the whole GPS block, and several click
        // handlers check for null before they stop tracking.
        this.photoController = gameScreen.game.photoPicker;
        if (photoController != null) {
            photoController.attach(this);
            photoController.setFile(gameScreen.saveData.language);
        }

        skin = gameScreen.uiContext.skin;

        this.stack = stack;
        localizer = gameScreen.uiContext.bundle;
        sightHolder = parentScreen.screenStack.owner;

        // Card sizes: the panel is 80% of the width with a 3:2 aspect, and the stamp area is the
        // panel minus two small pads. A width of 1080 gives a 864 × 576 panel and a stampWidth of
        // 820.
        panelWidth = (int) (screenWidth * 0.8f);
        panelHeight = (int) ((float) panelWidth / 1.5f);
        stampWidth = panelWidth - smallPad * 2;

        // The top area takes 60% of the height left after the card and the button row. With a
        // height of 1920 and the numbers above: (1920 − 576 − 152) × 0.6 = 715.2, truncated to
        // 715.
        photoHeight = (int) ((screenHeight - panelHeight - gpsRowHeight) * 0.6f);
        keypad = new CoordinateKeypad(this, gameScreen.uiContext);

        switch (Gdx.app.getType()) {
            case Android:
                // Only on Android, and only when storage is granted and the camera is ready, the
                // camera is opened ahead and permissionPending set.
                if (gameScreen.game.readStorageGranted && gameScreen.game.cameraPreview.isReady()) {
                    gameScreen.game.cameraPreview.setup();
                    permissionPending = true;
                }
                break;
            case Desktop:
                break;
            case iOS:
                break;
        }

        // Runs only after every size and the keypad exist, since the widgets read them.
        buildUi();
    }

    //*****     Keyboard handling
    @Override
    public void attachKeypad() {
        // Puts the keypad on top of the shared stack and clears the stage's pendingReset flag.
        // resumeTouch sets that flag again when it removes the keypad.
        stack.addActor(keypad);
        gameScreen.stage.pendingReset = false;
    }

    @Override
    public void refreshPhoto() {
        // The background is reset first, so the old photo does not stay visible if the reload
        // finds no file or fails. releasePhoto must run before loadPhotoView, because
        // loadPhotoView overwrites photoFile and the old path could then no longer be unloaded.
        photoPanel.setBackground(skin.getDrawable("medium"));
        releasePhoto();
        loadPhotoView();
    }

    @Override
    public void release() {
        // Opens the camera view. The photo controller itself is released in dispose and goBack,
        // not here.
        openCamera();
    }

    @Override
    public void resumeTouch() {
        // Undoes the locking done by the field touch handlers. It removes the keypad, resets stage
        // input, and makes both fields, the info card and the button row touchable again.
        stack.removeActor(keypad);
        gameScreen.stage.resetInput();
        gameScreen.stage.pendingReset = true;
        latitudeField.setTouchable(Touchable.enabled);
        longitudeField.setTouchable(Touchable.enabled);
        infoCard.setTouchable(Touchable.enabled);
        buttonRow.setTouchable(Touchable.enabled);
    }

    //******    Photo Info handling

    // Marks the sight as visited when the stored GPS fix lies within 1 km of it
    public final void updateStampVisibility() {
        // -200 marks an unset coordinate. All four values, the sight's position and the stored GPS
        // fix, must be set; otherwise visited is cleared.
        if (sightHolder.currentSight.latitude > -200 && sightHolder.currentSight.longitude > -200 && sightHolder.currentSight.latGps > -200 && sightHolder.currentSight.longGps > -200) {
            // 0.0174533 ≈ π/180 converts degrees to radians. The angle comes from atan2 of the
            // cross-term length y and the dot term x, and is scaled by EARTH_RADIUS_KM. Example:
            // identical points give l = 0, y = 0 and x = sin²φ + cos²φ = 1, so atan2(0, 1) = 0,
            // the distance is 0 and visited becomes true.
            double phi1 = sightHolder.currentSight.latitude * 0.0174533f;
            double phi2 = sightHolder.currentSight.latGps * 0.0174533f;
            float cosPhi1 = (float) Math.cos(phi1);
            float cosPhi2 = (float) Math.cos(phi2);
            float sinPhi1 = (float) Math.sin(phi1);
            float sinPhi2 = (float) Math.sin(phi2);
            float l = ((sightHolder.currentSight.longGps * 0.0174533f) - (sightHolder.currentSight.longitude * 0.0174533f));
            float cosL = (float) Math.cos(l);
            float y = (float) Math.sqrt(Math.pow(cosPhi2 * (float) Math.sin(l), 2) + Math.pow(cosPhi1 * sinPhi2 - sinPhi1 * cosPhi2 * cosL, 2));
            float x = sinPhi1 * sinPhi2 + cosPhi1 * cosPhi2 * cosL;
            float distance = EARTH_RADIUS_KM * ((float) Math.atan2(y, x));
            if (distance < 1) {
                sightHolder.currentSight.visited = true;
            } else
                sightHolder.currentSight.visited = false;

        } else sightHolder.currentSight.visited = false;
        // The stamp follows visited in both directions, so a recomputation that puts the fix 1 km
        // or more away hides the stamp again.
        if (sightHolder.currentSight.visited)
            stampTable.setVisible(true);
        else stampTable.setVisible(false);
    }

    @Override
    public void refreshStamp() {
        updateStampVisibility();
    }


    @Override
    public void setThreeLines(String text) {
        // The text must split into at least three parts on the platform line separator. Fewer
        // parts raise ArrayIndexOutOfBoundsException, and extra parts are ignored. The labels
        // change from their midGray placeholders to skyBlue.
        String[] splitted = text.split(System.getProperty("line.separator"));
        firstLineLabel.setText(splitted[0]);
        firstLineLabel.setColor(UiConstants.skyBlue);
        secondLineLabel.setText(splitted[1]);
        secondLineLabel.setColor(UiConstants.skyBlue);
        thirdLineLabel.setText(splitted[2]);
        thirdLineLabel.setColor(UiConstants.skyBlue);
    }


    @Override
    public void onShow() {
        // Reloads the photo and recomputes the stamp each time the editor is shown. It then raises
        // any open popup above the editor so the popup stays on top.
        refreshPhoto();
        updateStampVisibility();
        if (gameScreen.popupTable != null) gameScreen.popupTable.toFront();
    }

    @Override
    public void onHide() {}

    @Override
    public void onPause() {}

    @Override
    public void onCoordsChanged(TextFieldMod textField) {
        // There are three cases. If both fields are empty, the coordinates get the -200 marker and
        // visited is cleared. If only the field just finished is empty, the keypad opens on the
        // other field. Otherwise both texts must parse as floats.
        if (latitudeField.getText().equals("") && longitudeField.getText().equals("")) {
            sightHolder.currentSight.latitude = -200;
            sightHolder.currentSight.longitude = -200;
            sightHolder.currentSight.visited = false;
            stampTable.setVisible(false);

        } else if (textField.getText().equals("")) {
            if (textField == latitudeField) showCoordsPopup(longitudeField);
            else showCoordsPopup(latitudeField);

        } else {
            float a = 0;
            float b = 0;
            // A parse failure reopens the keypad on the field that failed and leaves currentSight
            // unchanged. Latitude is checked first, so when both fields are bad only latitude is
            // reopened.
            try {
                a = Float.parseFloat(latitudeField.getText());
            } catch (Exception e) {
                showCoordsPopup(latitudeField);
                return;
            }
            try {
                b = Float.parseFloat(longitudeField.getText());
            } catch (Exception e) {
                showCoordsPopup(longitudeField);
                return;
            }
            // Typed values replace the position but not latGps/longGps, so visited is recomputed
            // against the GPS fix stored earlier.
            sightHolder.currentSight.latitude = a;
            sightHolder.currentSight.longitude = b;
            updateStampVisibility();
        }
    }

    public final void showCoordsPopup(TextFieldMod textField) {
        // The field is made touchable here because the other field's touch handler may have
        // disabled it.
        textField.setTouchable(Touchable.enabled);
        gameScreen.stage.focusField(textField);
        textField.setCursorPosition(10);
        keypad.setTextField(textField);
        // latitude is limited to 90 degrees, longitude to 180
        float limit;
        if (textField == latitudeField) {
            limit = 90.0f;
        } else {
            limit = 180.0f;
        }
        keypad.setLimit(limit);
        keypad.show(true);
    }

    @Override
    public void restoreCoords() {
        // Hides the keypad and puts back the values captured at the last buildUi. It also drops
        // the GPS-coloured style the GPS button may have applied.
        keypad.show(false);
        // String.format uses the default locale, so a comma decimal separator is replaced by a dot
        // to keep Float.parseFloat working. Example: 50.4501 becomes "50.450", while the -200
        // marker gives an empty field.
        String latitudeStr = savedLatitude > -200 ? String.format("%.3f", savedLatitude).replace(",", ".") : "";
        String longitudeStr = savedLongitude > -200 ? String.format("%.3f", savedLongitude).replace(",", ".") : "";
        latitudeField.setText(latitudeStr);
        longitudeField.setText(longitudeStr);
        latitudeField.setStyle(skin.get("coordinates", TextFieldMod.TextFieldModStyle.class));
        longitudeField.setStyle(skin.get("coordinates", TextFieldMod.TextFieldModStyle.class));
    }

    //*****     GPS Handling
    public final void buildGpsRow() {
        // Called when tracking starts. It creates fresh speedLabel and distanceLabel instances, so
        // setScore and onLocation write to the new labels from then on.
        gpsRow.clear();
        gpsRow.add().expandX();
        gpsRow.add(new Label(",", skin, "icons-green")).padRight(smallPad);
        speedLabel = new Label("0", skin, "small-semi-shine");
        gpsRow.add(speedLabel);
        gpsRow.add().expandX();
        gpsRow.add(new Label("[", skin, "icons-orange")).padRight(smallPad);
        gpsRow.add(new Label("<-->", skin, "default-orange"));
        gpsRow.add(new Label("T", skin, "icons-orange")).padLeft(smallPad).padRight(smallPad);
        distanceLabel = new Label("?", skin, "small-semi-shine");
        gpsRow.add(distanceLabel);
        gpsRow.add(new Label(" " + gameScreen.uiContext.bundle.get("km"), skin, "default-semi-shine"));
        gpsRow.add().expandX();
        gpsButton = new Button(skin, "cyan");
        gpsButton.add(new Label("Q", skin, "icons-dark"));
        // Programmatic change events are off and the button starts disabled. The only place that
        // enables it is onLocation, right after it writes dot-formatted numbers into the fix
        // labels.
        gpsButton.setProgrammaticChangeEvents(false);
        gpsButton.setDisabled(true);
        gpsRow.add(gpsButton).height(buttonUnit * 2).width(buttonUnit * 2).fill().space(smallPad);
        gpsButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                gameScreen.uiContext.sounds.applyVolume(gameScreen.uiContext.sounds.clickSound);
                if (gameScreen.saveData.vibrationEnabled)
                    Gdx.input.vibrate(75);
                gpsButton.setDisabled(true);
                // Copies the displayed fix into both fields and into currentSight. Parsing relies
                // on the labels holding the numbers written by onLocation.
                float a = Float.parseFloat("" + latitudeLabel.getText());
                float b = Float.parseFloat("" + longitudeLabel.getText());
                latitudeField.setText("" + latitudeLabel.getText());
                longitudeField.setText("" + longitudeLabel.getText());
                latitudeField.setStyle(skin.get("coordinates-gps", TextFieldMod.TextFieldModStyle.class));
                longitudeField.setStyle(skin.get("coordinates-gps", TextFieldMod.TextFieldModStyle.class));

                // The fix becomes both the sight's position and its GPS fix, so the distance is
                // zero and visited is set directly, without updateStampVisibility. dateAdded is
                // stored in Unix seconds.
                sightHolder.currentSight.latitude = a;
                sightHolder.currentSight.longitude = b;
                sightHolder.currentSight.dateAdded = new Date().getTime() / 1000;
                sightHolder.currentSight.latGps = a;
                sightHolder.currentSight.longGps = b;
                sightHolder.currentSight.visited = true;
                stampTable.setVisible(true);
                // Tracking stops and the GPS row goes back to its idle content, which drops the
                // speed and distance labels.
                photoController.stopTracking();
                updateGpsRow();
            }
        });
    }

    @Override
    public void resetWithError() {
        // postRunnable moves the work to the render thread, whichever thread calls this method. It
        // resets the toggle, the fix labels, the three stamp lines and the GPS row, and marks the
        // speed with x.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (speedLabel != null) speedLabel.setText("x");
                // clearActions stops the endless blink started by blinkGpsButton before the toggle
                // text is reset.
                gpsToggleButton.clearActions();
                gpsToggleButton.setText("_");
                gpsToggleButton.setChecked(false);
                latitudeLabel.setText("--.--");
                longitudeLabel.setText("--.--");
                firstLineLabel.setText("----");
                secondLineLabel.setText("----");
                thirdLineLabel.setText("----");
                updateGpsRow();
            }
        });
    }

    @Override
    public void onTrackingStopped() {
        // Same reset as resetWithError, without the speed mark. It also re-enables the button row
        // that was locked when tracking started.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                buttonRow.setTouchable(Touchable.enabled);
                gpsToggleButton.clearActions();
                gpsToggleButton.setText("_");
                gpsToggleButton.setChecked(false);
                latitudeLabel.setText("--.--");
                longitudeLabel.setText("--.--");
                firstLineLabel.setText("----");
                secondLineLabel.setText("----");
                thirdLineLabel.setText("----");
                updateGpsRow();
            }
        });
    }

    @Override
    public void onTrackingStarted() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // Unlocks the button row, starts the one-second blink loop and replaces the wait
                // label with the live speed and distance row. setChecked does not re-fire the
                // toggle listener, because programmatic events are off.
                buttonRow.setTouchable(Touchable.enabled);
                blinkGpsButton();
                gpsToggleButton.setChecked(true);
                buildGpsRow();
            }
        });
    }

    @Override
    public void refreshGpsStatus() {
        // Posts a task that does nothing, so a status refresh leaves every widget as it is.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    //**************     Build UI
    public final void buildUi() {
        // Full rebuild. clear removes all children, so every widget field is replaced and the
        // listeners on the old widgets go with them. The coordinate snapshot used by restoreCoords
        // is retaken here.
        clear();
        this.savedLatitude = sightHolder.currentSight.latitude;
        this.savedLongitude = sightHolder.currentSight.longitude;
        String latitudeStr = "";
        String longitudeStr = "";
        // Each field shows empty for the -200 marker, otherwise three decimals with a dot.
        if (savedLatitude > -200)
            latitudeStr = String.format("%.3f", savedLatitude).replace(",", ".");
        if (savedLongitude > -200)
            longitudeStr = String.format("%.3f", savedLongitude).replace(",", ".");

        clear();
        setBackground(skin.getDrawable("medium"));

        Table centering = new Table();
        // Top area of fixed photoHeight. Empty expanding cells above push its content down to the
        // bottom edge.
        add(centering).height(photoHeight).expandX().fill();
        centering.add().expandY();
        centering.row();
        Label t7 = new Label(localizer.get("set_photo_coords_&stamp"), skin, "small");
        t7.setColor(UiConstants.orangeBright);
        centering.add(t7).padBottom(tinyPad);
        centering.row();

        // The whole GPS block exists only when a photo controller is present: stamp lines, toggle,
        // live fix labels, photo-picker button and gpsRow. Without a controller only a spacer is
        // added, and the methods that touch these widgets would find null fields.
        if (photoController != null) {
            Table gpsRowInner = new Table();
            centering.add(gpsRowInner).width(panelWidth).fill().padBottom(smallPad);
            gpsRowInner.setBackground(skin.getDrawable("semi-shine-border"));
            gpsRowInner.padRight(smallPad).padLeft(smallPad).padBottom(smallPad);

            // Three placeholder lines that setThreeLines fills. The third line spans the four
            // columns used by the two icon-label pairs above it.
            Table stamp = new Table();
            gpsRowInner.add(stamp).colspan(5);
            Label percent = new Label("%", skin, "icons-more-lighter");
            stamp.add(percent).padRight(tinyPad);
            firstLineLabel = new Label("----", skin, "sticker");
            firstLineLabel.setColor(UiConstants.midGray);
            stamp.add(firstLineLabel).padRight(smallPad);
            Label num1 = new Label("1", skin, "icons-more-lighter");
            stamp.add(num1).padRight(tinyPad);
            secondLineLabel = new Label("----", skin, "sticker");
            secondLineLabel.setColor(UiConstants.midGray);
            stamp.add(secondLineLabel);
            stamp.row();
            thirdLineLabel = new Label("----", skin, "sticker");
            thirdLineLabel.setColor(UiConstants.midGray);
            stamp.add(thirdLineLabel).colspan(4);

            gpsHintLabel = new Label(gameScreen.uiContext.bundle.get("need_gps_permission"), skin, "default-gold");
            gpsHintLabel.setWrap(true);
            gpsHintLabel.setAlignment(Align.center);
            gpsRowInner.row();
            gpsToggleButton = new TextButton("_", skin, "more-lighter-shine-icons");
            gpsRowInner.add(gpsToggleButton).width(buttonUnit * 2).height(buttonUnit * 2).space(smallPad);
            // Without either location permission, the toggle is disabled and the editor is
            // registered with editorRegistry; blinkHint later re-enables the toggle. Checking the
            // toggle starts tracking and locks the button row until onTrackingStarted or
            // onTrackingStopped unlocks it. Unchecking it stops tracking and restores the idle
            // row.
            gpsToggleButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    gameScreen.uiContext.sounds.applyVolume(gameScreen.uiContext.sounds.clickSound);
                    if (gameScreen.saveData.vibrationEnabled)
                        Gdx.input.vibrate(75);
                    if (!gameScreen.game.fineLocationGranted && !gameScreen.game.coarseLocationGranted) {

                        gpsToggleButton.setDisabled(true);
                        gameScreen.game.editorRegistry.register(SightEditor.this);
                        return;
                    } else if (gpsToggleButton.isChecked()) {
                        photoController.startTracking();
                        buttonRow.setTouchable(Touchable.disabled);
                        // The wait label is swapped in on a later frame through postRunnable,
                        // after the current event has been handled.
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                gpsRow.clear();
                                gpsRow.center();
                                gpsRow.add(new Label(gameScreen.uiContext.bundle.get("wait"), skin, "default-more-lighter"));
                            }
                        });
                    } else {
                        photoController.stopTracking();
                        updateGpsRow();
                    }

                }
            });
            gpsToggleButton.setProgrammaticChangeEvents(false);
            latitudeLabel = new Label("--.--", skin, "caps-more-lighter");
            Container latLabelContainer = new Container<>(latitudeLabel);
            latLabelContainer.setBackground(skin.getDrawable("more-lighter-border"));
            gpsRowInner.add(latLabelContainer).height(buttonUnit * 2).expandX().fill();
            Label commaLabel = new Label(",", skin, "bold-more-lighter");
            gpsRowInner.add(commaLabel).height(buttonUnit * 2).space(tinyPad * 0.6f);
            longitudeLabel = new Label("--.--", skin, "caps-more-lighter");
            Container lonLabelConstainer = new Container<>(longitudeLabel);
            lonLabelConstainer.setBackground(skin.getDrawable("more-lighter-border"));
            gpsRowInner.add(lonLabelConstainer).height(buttonUnit * 2).expandX().fill();
            // Photo picking goes through gameScreen.game.photoPicker, the same object stored as
            // photoController, so this button exists only when that object does.
            Button takePhotoButton = new Button(skin, "lighter-orange");
            takePhotoButton.add(new Label(".", skin, "icons-soft"));
            takePhotoButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    gameScreen.uiContext.sounds.applyVolume(gameScreen.uiContext.sounds.clickSound);
                    if (gameScreen.saveData.vibrationEnabled)
                        Gdx.input.vibrate(75);
                    gameScreen.game.photoPicker.pickPhoto();
                }
            });
            takePhotoButton.setProgrammaticChangeEvents(false);
            gpsRowInner.add(takePhotoButton).height(buttonUnit * 2f).width(buttonUnit * 2f).fill().space(smallPad);
            gpsRowInner.row();

            // gpsRow is assigned inline while it is added, so the updateGpsRow call right after
            // can fill it. It spans the five columns of the row above.
            gpsRowInner.add(gpsRow = new Table()).height(buttonUnit * 2f).expandX().fill().space(smallPad).colspan(5);
            updateGpsRow();
        } else {
            centering.add().expandY();
            centering.row();
        }
        centering.row();
        centering.add(coordsRow = new Table()).padBottom(smallPad);
        coordsRow.add(new Label("К", skin, "icons-orange")).height(buttonUnit).padRight(smallPad);
        // The fields start with the snapshot text. Programmatic change events are off, so setText
        // calls elsewhere do not fire change listeners.
        latitudeField = new TextFieldMod(latitudeStr, skin, "coordinates");
        latitudeField.setProgrammaticChangeEvents(false);
        latitudeField.setAlignment(Align.center);
        latitudeField.setKeypad(keypad);
        // touchDown returns true to claim the touch. It stops tracking, then locks the longitude
        // field, the card and the buttons until resumeTouch unlocks them. It sets the 90 degree
        // limit and rebinds the keypad only when the keypad is bound to another field.
        latitudeField.addListener(new ClickHandler() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                gameScreen.uiContext.sounds.applyVolume(gameScreen.uiContext.sounds.clickSound);
                if (gameScreen.saveData.vibrationEnabled)
                    Gdx.input.vibrate(75);
                if (photoController != null)
                    photoController.stopTracking();

                longitudeField.setTouchable(Touchable.disabled);
                infoCard.setTouchable(Touchable.disabled);
                buttonRow.setTouchable(Touchable.disabled);

                keypad.setLimit(90);

                if (keypad.textField != latitudeField) {

                    keypad.setTextField(latitudeField);
                }

                return true;
            }
        });
        latitudeField.setTypedListener(new TextFieldMod.TypedListener() {
            @Override
            public void typed(TextFieldMod textFieldMod, char c) {
                // A typed char of 0 or 27 (ASCII escape) cancels the edit. The keypad's
                // originalText is restored with the cursor at its end, the plain style is
                // reapplied, and the keypad is hidden and unbound.
                if (c == 0 || c == 27) {
                    gameScreen.uiContext.sounds.applyVolume(gameScreen.uiContext.sounds.clickSound);
                    if (gameScreen.saveData.vibrationEnabled)
                        Gdx.input.vibrate(75);
                    latitudeField.setText(keypad.originalText);
                    latitudeField.setCursorPosition(keypad.originalText.length());
                    latitudeField.setStyle(skin.get("coordinates", TextFieldMod.TextFieldModStyle.class));
                    keypad.show(false);
                    keypad.setTextField(null);
                }

            }
        });
        longitudeField = new TextFieldMod(longitudeStr, skin, "coordinates");
        longitudeField.setProgrammaticChangeEvents(false);
        longitudeField.setAlignment(Align.center);
        longitudeField.setKeypad(keypad);
        // Same as the latitude handler, but with the 180 degree limit, the latitude field locked
        // instead, and no click sound or vibration.
        longitudeField.addListener(new ClickHandler() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (photoController != null)
                    photoController.stopTracking();

                latitudeField.setTouchable(Touchable.disabled);
                infoCard.setTouchable(Touchable.disabled);
                buttonRow.setTouchable(Touchable.disabled);
                keypad.setLimit(180);

                if (keypad.textField != longitudeField) {
                    keypad.setTextField(longitudeField);
                }
                return true;
            }
        });
        longitudeField.setTypedListener(new TextFieldMod.TypedListener() {
            @Override
            public void typed(TextFieldMod textFieldMod, char c) {
                if (c == 0 || c == 27) {
                    gameScreen.uiContext.sounds.applyVolume(gameScreen.uiContext.sounds.clickSound);
                    if (gameScreen.saveData.vibrationEnabled)
                        Gdx.input.vibrate(75);
                    longitudeField.setText(keypad.originalText);
                    longitudeField.setCursorPosition(keypad.originalText.length());
                    longitudeField.setStyle(skin.get("coordinates", TextFieldMod.TextFieldModStyle.class));
                    keypad.show(false);
                    keypad.setTextField(null);
                }
            }
        });
        // Both fields are five small-font line heights wide, with a comma label between them.
        coordsRow.add(latitudeField).width(gameScreen.uiContext.fonts.smallFont.getLineHeight() * 5).fillX();
        coordsRow.add(new Label(",", skin, "caps-semi-shine")).padRight(tinyPad).padLeft(tinyPad);
        coordsRow.add(longitudeField).width(gameScreen.uiContext.fonts.smallFont.getLineHeight() * 5).fillX();

        row();
        infoCard = new Table();
        infoCard.setBackground(skin.getDrawable("card"));
        // Card of panelWidth × panelHeight that holds the photo panel and, below it, the title.
        add(infoCard).width(panelWidth).height(panelHeight).fill();

        photoPanel = new Table();
        photoPanel.top();
        Button settings = new Button(skin, "soft-border-tint");
        settings.add(new Label("#", skin, "icons-gold"));
        photoPanel.add(settings).width(buttonUnit * 1.4f).height(buttonUnit * 1.4f).pad(smallPad);
        // Stops tracking, takes the editor off the stack and opens the permission view. The view
        // receives this editor for all three of its callback parameters.
        settings.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                gameScreen.uiContext.sounds.applyVolume(gameScreen.uiContext.sounds.clickSound);
                if (gameScreen.saveData.vibrationEnabled)
                    Gdx.input.vibrate(75);
                if (photoController != null) photoController.stopTracking();
                stack.removeActor(SightEditor.this);
                new MediaPermissionView(gameScreen, stack, SightEditor.this, SightEditor.this, SightEditor.this).show();
            }
        });
        photoPanel.add().expandX();
        deletePhotoButton = new Button(skin, "soft-border-tint");
        deletePhotoButton.add(new Label("-", skin, "icons-soft"));
        deletePhotoButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                gameScreen.uiContext.sounds.applyVolume(gameScreen.uiContext.sounds.clickSound);
                if (gameScreen.saveData.vibrationEnabled)
                    Gdx.input.vibrate(75);
                if (photoController != null) photoController.stopTracking();
                showDeleteDialog();
            }
        });
        photoPanel.add(deletePhotoButton).width(buttonUnit * 1.4f).height(buttonUnit * 1.4f).pad(smallPad);
        // The delete button starts hidden unless a photo path under GeoAssets is already known.
        // loadPhotoView, called later in this build, shows or hides it again after the lookup.
        if (photoFile == null || !photoFile.path().contains("GeoAssets")) {
            deletePhotoButton.setTouchable(Touchable.disabled);
            deletePhotoButton.setVisible(false);
        }
        photoPanel.row();
        photoPanel.add().expandY();
        photoPanel.row();
        Button wikiPageButton = new Button(skin, "soft-border-tint");
        wikiPageButton.add(new Label(">", skin, "icons-shine"));
        photoPanel.add(wikiPageButton).width(buttonUnit * 1.4f).height(buttonUnit * 1.4f).pad(smallPad);
        wikiPageButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                gameScreen.uiContext.sounds.applyVolume(gameScreen.uiContext.sounds.clickSound);
                if (gameScreen.saveData.vibrationEnabled)
                    Gdx.input.vibrate(75);
                if (photoController != null) photoController.stopTracking();
                // Opens the sight's wikiUrl through the platform's URI handler via Gdx.net.
                Gdx.net.openURI(sightHolder.currentSight.wikiUrl);
            }
        });
        photoPanel.add().expandX();
        Button cameraButton = new Button(skin, "soft-border-tint");
        cameraButton.add(new Label("&", skin, "icons-gold"));
        photoPanel.add(cameraButton).width(buttonUnit * 1.4f).height(buttonUnit * 1.4f).pad(smallPad);
        cameraButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                gameScreen.uiContext.sounds.applyVolume(gameScreen.uiContext.sounds.clickSound);
                if (gameScreen.saveData.vibrationEnabled)
                    Gdx.input.vibrate(75);
                if (photoController != null) photoController.stopTracking();
                stack.removeActor(SightEditor.this);
                // When the constructor has opened the camera ahead, the camera opens straight away.
                // Otherwise the permission view is shown first.
                if (permissionPending) openCamera();
                else
                    new MediaPermissionView(gameScreen, stack, SightEditor.this, SightEditor.this, SightEditor.this).show();
            }
        });

        // The stamp is sized and placed by hand: width stampWidth/3, height 0.18·stampWidth,
        // centred at (stampWidth/2, 0.06·stampWidth), and rotated 5° about its centre, which needs
        // setTransform(true). With a stampWidth of 820 that is 273 × 147.6, centred at (410,
        // 49.2).
        stampTable = new Table();
        stampTable.setBackground(skin.getDrawable("stamp"));
        stampTable.setColor(UiConstants.coral);
        stampTable.setTransform(true);
        stampTable.setWidth(stampWidth / 3);
        stampTable.setHeight((float) stampWidth * 0.18f);
        photoPanel.addActor(stampTable);
        stampTable.setPosition(stampWidth / 2, (float) stampWidth * 0.06f, Align.center);
        stampTable.setOrigin(Align.center);
        stampTable.setRotation(5);
        stampTable.add().height(stampWidth / 11);
        stampTable.row();
        // Timestamp.toString begins with yyyy-mm-dd, so the first 10 characters give the date at
        // build time, not dateAdded.
        Label stampText = new Label((new Timestamp((new Date()).getTime())).toString().substring(0, 10), skin, "small-red");
        stampTable.add(stampText);
        stampTable.setVisible(false);
        infoCard.add(photoPanel).padLeft(smallPad).padRight(smallPad).padTop(smallPad).grow();
        // Must come after photoPanel and deletePhotoButton exist, because loadPhotoView sets the
        // panel background and the button's visibility.
        loadPhotoView();
        infoCard.row();
        String title = sightHolder.currentSight.wikiTitle;
        // Titles longer than 36 characters are cut to 34 characters plus "...". A 40-character
        // title is therefore shown as 37 characters.
        if (title.length() > 36) {
            title = sightHolder.currentSight.wikiTitle.substring(0, 34) + "...";
        }
        Label wikiTitle = new Label(title, skin, "small-royal");
        infoCard.add(wikiTitle).height(pad * 2);


        //-------     Place Info     --------
        row();
        Table placeTable = new Table();
        add(placeTable).grow();

        placeTable.add().expandY();
        placeTable.row();

        Label cityEn = new Label(sightHolder.currentSight.cityEn, skin, "default");
        // typeId picks the city colour: below 31 jade, 31–50 ocean, 51–99 khaki. At 100 or more
        // the style's own colour is kept.
        if (sightHolder.currentSight.typeId < 31)
            cityEn.setColor(UiConstants.jade);
        else if (sightHolder.currentSight.typeId < 51)
            cityEn.setColor(UiConstants.ocean);
        else if (sightHolder.currentSight.typeId < 100)
            cityEn.setColor(UiConstants.khaki);
        placeTable.add(cityEn).height(iconHeight);
        placeTable.row();
        placeTable.add().expandY();
        placeTable.row();
        Table flags = new Table();
        placeTable.add(flags);
        // Flag images are looked up in the tiny-flags atlas by country id. A new row starts after
        // the 8th and the 16th flag, so the rows hold 8, 8 and then the rest.
        for (int i = 0; i < sightHolder.currentSight.countryIds.size; i++) {
            Image flagIcon = new Image(gameScreen.uiContext.tinyFlagsAtlas.findRegion((String) sightHolder.currentSight.countryIds.get(i)));
            flagIcon.setScaling(Scaling.fit);
            flags.add(flagIcon).height(iconHeight).width(iconHeight * 1.2f).space(smallPad);
            if (i == 7 || i == 15) flags.row();
        }
        placeTable.row();
        if (sightHolder.currentSight.city_ != null) {
            placeTable.add(new Label(sightHolder.currentSight.city_, skin, "default-soft")).height(buttonUnit).padTop(smallPad);
            placeTable.row();
        }
        placeTable.add().expandY();

        //-------     Buttons     ---------------

        row();
        add(buttonRow = new Table()).height(gpsRowHeight).fill();
        buttonRow.pad(smallPad);

        TextButton backButton = new TextButton(localizer.get("Back"), skin, "lighter-caps");
        backButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                gameScreen.uiContext.sounds.applyVolume(gameScreen.uiContext.sounds.clickSound);
                if (gameScreen.saveData.vibrationEnabled)
                    Gdx.input.vibrate(75);
                goBack();
            }
        });
        buttonRow.add(backButton).height(buttonUnit * 2).width(screenWidth / 2 - smallPad * 1.5f).fill().space(smallPad);
        createButton = new TextButton(localizer.get("create"), skin, "orange-tinted-caps");
        createButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                gameScreen.uiContext.sounds.applyVolume(gameScreen.uiContext.sounds.clickSound);
                if (gameScreen.saveData.vibrationEnabled)
                    Gdx.input.vibrate(75);
                // The photo and the controller are released before saving. On success the editor
                // leaves the stack and the holder refreshes. On failure a fail sound and a 300 ms
                // vibration play, and refreshPhoto reloads the photo released above.
                releasePhoto();
                if (photoController != null)
                    photoController.release();
                if (saveSight()) {
                    gameScreen.uiContext.sounds.applyVolume(gameScreen.uiContext.sounds.rightSound);
                    stack.removeActor(SightEditor.this);
                    sightHolder.refresh();
                } else {
                    gameScreen.uiContext.sounds.applyVolume(gameScreen.uiContext.sounds.failSound);
                    if (gameScreen.saveData.vibrationEnabled)
                        Gdx.input.vibrate(300);
                    refreshPhoto();
                }
            }
        });
        // Create starts disabled and is enabled 0.8 s later by an action, which advances only as
        // the stage acts.
        createButton.setDisabled(true);
        createButton.addAction(Actions.sequence(Actions.delay(0.8f), Actions.run(new Runnable() {
            @Override
            public void run() {
                createButton.setDisabled(false);
            }
        })));
        buttonRow.add(createButton).height(buttonUnit * 2).width(screenWidth / 2 - smallPad * 1.5f).fill().space(smallPad);
    }

    public final void updateGpsRow() {
        // Needs gpsRow, so it works only after buildUi has run with a photo controller. With
        // either location permission it shows the enable hint; otherwise it shows the permission
        // hint label, which is moved into this row each time.
        gpsRow.clear();
        if (gameScreen.game.fineLocationGranted || gameScreen.game.coarseLocationGranted) {
            gpsRow.top().left();
            gpsRow.add(new Label("^", skin, "icons-more-lighter")).padLeft(pad).padRight(smallPad);
            gpsRow.add(new Label(gameScreen.uiContext.bundle.get("Enable_to_visited"), skin, "default-more-lighter"));
        } else {
            gpsRow.top().center();
            gpsRow.add(gpsHintLabel).grow();
        }
    }


    // Inserts the edited sight into the local database; text values are quoted with '' escaping
    public final boolean saveSight() {
        // Country ids are joined with a trailing comma: ids a and b become "a,b,", and an empty
        // list gives an empty string.
        Iterator iterator = sightHolder.currentSight.countryIds.iterator();
        String countryIds = "";
        while (iterator.hasNext()) {
            countryIds = countryIds.concat((String) iterator.next() + ",");
        }
        int photo = sightHolder.currentSight.photo;
        String titleIt = "NULL";
        String photoAuthor;
        // photoAuthor is the player only when photo is neither 0 nor 1. findPhotoFile sets photo
        // to 3 or 2 for a found file and to 0 otherwise.
        if (photo != 1 && photo != 0) {
            photoAuthor = "'" + gameScreen.playerName.replace("'", "''") + "'";
        } else {
            photoAuthor = "NULL";
        }
        String coordAuthor;
        // coordAuthor is the player when latitude is above -90 and longitude above -180, so the
        // -200 marker stores NULL.
        if (sightHolder.currentSight.latitude > -90 && sightHolder.currentSight.longitude > -180) {
            coordAuthor = "'" + gameScreen.playerName.replace("'", "''") + "'";
        } else {
            coordAuthor = "NULL";
        }
        int visited = sightHolder.currentSight.visited ? 1 : 0;
        // Each text value becomes a single-quoted SQL literal with single quotes doubled, or the
        // literal NULL when absent; e.g. it's becomes 'it''s'. Numeric values are appended in
        // Java's own float and long text form.
        String cityEn = sightHolder.currentSight.cityTitle_ == null ? "NULL" : "'" + gameScreen.game.cityFormatter.format(sightHolder.currentSight.cityTitle_, 5).replace("'", "''") + "'";
        String titleEn = sightHolder.currentSight.title != null ? "'" + sightHolder.currentSight.title.replace("'", "''") + "'" : "NULL";
        String titleUk = sightHolder.currentSight.titleUk != null ? "'" + sightHolder.currentSight.titleUk.replace("'", "''") + "'" : "NULL";
        String titleRu = sightHolder.currentSight.titleRu != null ? "'" + sightHolder.currentSight.titleRu.replace("'", "''") + "'" : "NULL";
        String titleDe = sightHolder.currentSight.titleDe != null ? "'" + sightHolder.currentSight.titleDe.replace("'", "''") + "'" : "NULL";
        String titleFr = sightHolder.currentSight.titleFr != null ? "'" + sightHolder.currentSight.titleFr.replace("'", "''") + "'" : "NULL";
        String titleEs = sightHolder.currentSight.titleEs != null ? "'" + sightHolder.currentSight.titleEs.replace("'", "''") + "'" : "NULL";
        if (sightHolder.currentSight.titleIt != null) {
            titleIt = "'" + sightHolder.currentSight.titleIt.replace("'", "''") + "'";
        }
        String titlePt = sightHolder.currentSight.titlePt != null ? "'" + sightHolder.currentSight.titlePt.replace("'", "''") + "'" : "NULL";
        String titleBe = sightHolder.currentSight.titleBe != null ? "'" + sightHolder.currentSight.titleBe.replace("'", "''") + "'" : "NULL";
        String titleTr = sightHolder.currentSight.titleTr != null ? "'" + sightHolder.currentSight.titleTr.replace("'", "''") + "'" : "NULL";
        String titlePl = sightHolder.currentSight.titlePl != null ? "'" + sightHolder.currentSight.titlePl.replace("'", "''") + "'" : "NULL";
        String titleRo = sightHolder.currentSight.titleRo != null ? "'" + sightHolder.currentSight.titleRo.replace("'", "''") + "'" : "NULL";
        String titleSr = sightHolder.currentSight.titleSr != null ? "'" + sightHolder.currentSight.titleSr.replace("'", "''") + "'" : "NULL";
        String titleHr = sightHolder.currentSight.titleHr != null ? "'" + sightHolder.currentSight.titleHr.replace("'", "''") + "'" : "NULL";
        String titleNl = sightHolder.currentSight.titleNl != null ? "'" + sightHolder.currentSight.titleNl.replace("'", "''") + "'" : "NULL";
        String titleHu = sightHolder.currentSight.titleHu != null ? "'" + sightHolder.currentSight.titleHu.replace("'", "''") + "'" : "NULL";
        String titleCs = sightHolder.currentSight.titleCs != null ? "'" + sightHolder.currentSight.titleCs.replace("'", "''") + "'" : "NULL";
        String titleBg = sightHolder.currentSight.titleBg != null ? "'" + sightHolder.currentSight.titleBg.replace("'", "''") + "'" : "NULL";
        String titleSk = sightHolder.currentSight.titleSk != null ? "'" + sightHolder.currentSight.titleSk.replace("'", "''") + "'" : "NULL";
        String titleNo = sightHolder.currentSight.titleNo != null ? "'" + sightHolder.currentSight.titleNo.replace("'", "''") + "'" : "NULL";
        String titleDa = sightHolder.currentSight.titleDa != null ? "'" + sightHolder.currentSight.titleDa.replace("'", "''") + "'" : "NULL";
        String titleFi = sightHolder.currentSight.titleFi != null ? "'" + sightHolder.currentSight.titleFi.replace("'", "''") + "'" : "NULL";
        String titleSv = sightHolder.currentSight.titleSv != null ? "'" + sightHolder.currentSight.titleSv.replace("'", "''") + "'" : "NULL";
        // The row is tagged pck 8. The commit, the pack update and pack8State = 1 happen only when
        // execute reports success. Otherwise nothing is committed and false sends the Create
        // handler down its failure path.
        if (gameScreen.database.execute("INSERT INTO sights_created (type, city_en, country_ids, latitude, longitude, title_en, title_uk, title_ru, title_de, title_fr, title_es, title_it, title_pt, title_be, title_tr, title_pl, title_ro, title_sr, title_hr, title_nl, title_hu, title_cs, title_bg, title_sk, title_no, title_da, title_fi, title_sv, photo, photo_author, coord_author, sight_author, date, visited, lat_gps, long_gps, pck) VALUES("
                + sightHolder.currentSight.typeId + ", " + cityEn + ", '" + countryIds.replace("'", "''") + "', " + sightHolder.currentSight.latitude + ", " + sightHolder.currentSight.longitude + ", " + titleEn + ", "
                + titleUk + ", " + titleRu + ", " + titleDe + ", " + titleFr + ", " + titleEs + ", " + titleIt + ", " + titlePt + ", " + titleBe + ", "
                + titleTr + ", " + titlePl + ", " + titleRo + ", " + titleSr + ", " + titleHr + ", " + titleNl + ", " + titleHu + ", " + titleCs + ", "
                + titleBg + ", " + titleSk + ", " + titleNo + ", " + titleDa + ", " + titleFi + ", " + titleSv + ", " + sightHolder.currentSight.photo + ", " + photoAuthor
                + ", " + coordAuthor + ", '" + gameScreen.playerName.replace("'", "''") + "', " + sightHolder.currentSight.dateAdded + ", " + visited + ", "
                + sightHolder.currentSight.latGps + ", " + sightHolder.currentSight.longGps + ", 8);")) {
            gameScreen.database.commit();
            gameScreen.database.updatePack(gameScreen.playerName, 8);
            gameScreen.pack8State = 1;
            return true;
        }
        return false;
    }

    @Override
    public void onLocation(float latitude, float longitude) {
        // Runs on the render thread. Work happens only when the three-decimal text changes, so
        // fixes that differ by less than 0.001° leave the labels, the button and the distance
        // untouched.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (!latitudeLabel.getText().toString().equals(String.format("%.3f", latitude).replace(",", ".")) || !longitudeLabel.getText().toString().equals(String.format("%.3f", longitude).replace(",", "."))) {
                    latitudeLabel.setText(String.format("%.3f", latitude).replace(",", "."));
                    longitudeLabel.setText(String.format("%.3f", longitude).replace(",", "."));
                    gpsButton.setDisabled(false);
                    photoController.notifyLocation();
                    // When the sight's coordinates are unset (below -90 or -180), the method stops
                    // here, after the labels and the button are updated, so no distance is shown.
                    if (sightHolder.currentSight.latitude < -90 || sightHolder.currentSight.longitude < -180)
                        return;
                    float myLatitude = 0;
                    float myLongitude = 0;
                    // The values are read back from the label text, so the distance uses the fix
                    // rounded to three decimals.
                    try {
                        myLatitude = Float.parseFloat(latitudeLabel.getText().toString());
                        myLongitude = Float.parseFloat("" + longitudeLabel.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    // Same great-circle formula as updateStampVisibility, with the live fix in
                    // place of the stored one.
                    double phi1 = sightHolder.currentSight.latitude * 0.0174533f;
                    double phi2 = myLatitude * 0.0174533f;
                    float cosPhi1 = (float) Math.cos(phi1);
                    float cosPhi2 = (float) Math.cos(phi2);
                    float sinPhi1 = (float) Math.sin(phi1);
                    float sinPhi2 = (float) Math.sin(phi2);
                    float l = (myLongitude * 0.0174533f) - (sightHolder.currentSight.longitude * 0.0174533f);
                    float cosL = (float) Math.cos(l);
                    float beta = cosPhi2 * (float) Math.sin(l);
                    float gamma = cosPhi1 * sinPhi2 - sinPhi1 * cosPhi2 * cosL;
                    float y = (float) Math.sqrt(Math.pow(beta, 2) + Math.pow(gamma, 2));
                    float x = sinPhi1 * sinPhi2 + cosPhi1 * cosPhi2 * cosL;
                    float distance = EARTH_RADIUS_KM * ((float) Math.atan2(y, x));

                    // The distance is shown with one decimal and a comma separator: 2.46 km
                    // appears as 2,5.
                    distanceLabel.setText(String.format("%.1f", distance).replace(".", ","));
                    // Only a fix within 1 km changes state. Moving away afterwards does not clear
                    // visited or hide the stamp here.
                    if (distance < 1) {
                        sightHolder.currentSight.visited = true;
                        sightHolder.currentSight.dateAdded = new Date().getTime() / 1000;
                        sightHolder.currentSight.latGps = myLatitude;
                        sightHolder.currentSight.longGps = myLongitude;
                        stampTable.setVisible(true);
                    }
                }
            }
        });
    }

    public final void showDeletePhotoDialog() {
        // Every visible child of the shared stack is made untouchable while the popup is up. Each
        // button below re-enables the visible children when it closes the popup.
        for (Actor button : stack.getChildren())
            if (button.isVisible())
                button.setTouchable(Touchable.disabled);

        gameScreen.popupTable = new Table();
        gameScreen.popupTable.setBackground(skin.getDrawable("shadow"));
        gameScreen.popupTable.setFillParent(true);
        gameScreen.rootGroup.addActor(gameScreen.popupTable);
        gameScreen.popupTable.pad(pad);

        Table window = new Table();
        window.setBackground(skin.getDrawable("medium"));
        window.pad(smallPad);
        gameScreen.popupTable.add(window).expandX().fill();
        window.add(new Label(gameScreen.uiContext.bundle.get("Return_to_prev_page"), skin, "small-orange")).padBottom(smallPad).colspan(2);
        window.row();
        window.add(new Label(gameScreen.uiContext.bundle.get("Delete_file"), skin, "default-soft")).padBottom(smallPad).colspan(2);
        window.row();
        // photoFile must not be null here; goBack opens this dialog only when it is set.
        window.add(new Label(photoFile.name() + " ?", skin, "default-gold")).padBottom(pad).colspan(2);
        window.row();
        Button button = new Button(skin, "orange");
        button.add(new Label(localizer.get("Yes"), skin, "small-dark"));
        button.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                gameScreen.uiContext.sounds.applyVolume(gameScreen.uiContext.sounds.clickSound);
                if (gameScreen.saveData.vibrationEnabled)
                    Gdx.input.vibrate(75);

                // Yes closes the popup, releases the texture, has SightImageManager resolve the
                // sight with its current photo code, and then closes the editor. No skips the
                // resolve step, and Cancel only closes the popup.
                gameScreen.rootGroup.removeActor(gameScreen.popupTable);
                gameScreen.popupTable = null;
                for (Actor button : stack.getChildren())
                    if (button.isVisible())
                        button.setTouchable(Touchable.enabled);
                releasePhoto();
                if (sightsDialog == null)
                    sightsDialog = new SightImageManager(gameScreen, stack, SightEditor.this, SightEditor.this);
                sightsDialog.resolveSight(sightHolder.currentSight, sightHolder.currentSight.photo);
                closeScreen();
            }
        });
        window.add(button).height(buttonUnit * 2).fillY().growX().padRight(smallPad);
        Button button2 = new Button(skin, "lighter-orange");
        button2.add(new Label(gameScreen.uiContext.bundle.get("No"), skin, "small-soft"));
        button2.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                gameScreen.uiContext.sounds.applyVolume(gameScreen.uiContext.sounds.clickSound);
                if (gameScreen.saveData.vibrationEnabled)
                    Gdx.input.vibrate(75);

                gameScreen.rootGroup.removeActor(gameScreen.popupTable);
                gameScreen.popupTable = null;
                for (Actor button : stack.getChildren())
                    if (button.isVisible())
                        button.setTouchable(Touchable.enabled);
                releasePhoto();
                closeScreen();
            }
        });
        window.add(button2).height(buttonUnit * 2).fillY().growX();
        window.row();
        Button button3 = new Button(skin, "lighter-orange");
        button3.add(new Label(gameScreen.uiContext.bundle.get("Cancel"), skin, "small-soft")).padRight(pad).padLeft(pad);
        button3.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                gameScreen.uiContext.sounds.applyVolume(gameScreen.uiContext.sounds.clickSound);
                if (gameScreen.saveData.vibrationEnabled)
                    Gdx.input.vibrate(75);

                gameScreen.rootGroup.removeActor(gameScreen.popupTable);
                gameScreen.popupTable = null;
                for (Actor button : stack.getChildren())
                    if (button.isVisible())
                        button.setTouchable(Touchable.enabled);
            }
        });
        window.add(button3).height(buttonUnit * 2).fillY().growX().padTop(smallPad).colspan(2);
    }

    @Override
    public void resetCoords() {
        // Clears both fields, then runs the both-empty branch of onCoordsChanged, which sets the
        // -200 marker and hides the stamp.
        keypad.show(false);
        latitudeField.setText("");
        longitudeField.setText("");
        latitudeField.setStyle(skin.get("coordinates", TextFieldMod.TextFieldModStyle.class));
        longitudeField.setStyle(skin.get("coordinates", TextFieldMod.TextFieldModStyle.class));
        onCoordsChanged(latitudeField);
    }

    // Looks for the sight photo on removable storage first, then in local storage
    public final FileHandle findPhotoFile(SightRecord sightRecord) {
        ArrayList list = new ArrayList<>();
        switch (Gdx.app.getType()) {
            case Android:
                try {
                    // On Android, the storage paths searched are those not containing "emulated"
                    // and those containing "sdcard". Any failure from the storage helper is
                    // rethrown wrapped in ExecutorException.
                    for (String dir : gameScreen.game.storageHelper.getStoragePaths()) {
                        if (!dir.toLowerCase().contains("emulated") || dir.toLowerCase().contains("sdcard")) {
                            list.add(dir + "/");
                        }
                    }
                } catch (Throwable e) {
                    throw new ExecutorException("Error getting StorageHelper: AndroidStorageHelper", e);
                }
                break;
            case Desktop:
                FileSystemView.getFileSystemView();
                // On the desktop, every file-system root whose path lacks "C" is searched. Roots
                // end with a separator, so the relative asset path can be appended directly.
                for (File root : File.listRoots())
                    if (!root.getAbsolutePath().contains("C"))
                        list.add(root.getAbsolutePath());
                break;
            default:
                break;
        }
        FileHandle photoFile = null;
        for (String dir : (ArrayList<String>) list) {
            // The file name is the lower-cased sight title plus .jpg under GeoAssets/sights. The
            // first root that holds the file wins and sets photo to 3.
            if (Gdx.files.absolute(dir + "GeoAssets/sights/" + sightRecord.title.toLowerCase() + ".jpg").exists()) {
                photoFile = Gdx.files.absolute(dir + "GeoAssets/sights/" + sightRecord.title.toLowerCase() + ".jpg");
                sightHolder.currentSight.photo = 3;
                break;
            }
        }
        if (photoFile == null) {
            // Local storage is checked next; a hit is returned as an absolute handle and sets
            // photo to 2. With no hit, photo becomes 0 and null is returned.
            if (Gdx.files.local("GeoAssets/sights/" + sightRecord.title.toLowerCase() + ".jpg").exists()) {
                photoFile = Gdx.files.absolute(Gdx.files.getLocalStoragePath() + "GeoAssets/sights/" + sightRecord.title.toLowerCase() + ".jpg");
                sightHolder.currentSight.photo = 2;
            }
        }
        if (photoFile == null) sightHolder.currentSight.photo = 0;
        return photoFile;
    }


    /**
     * Confirmation popup for the delete button. Confirming closes the popup, re-enables the stack
     * and has SightImageManager resolve the sight's photo, but the editor stays open. Cancel only
     * closes the popup.
     */
    public void showDeleteDialog() {
        for (Actor button : this.stack.getChildren())
            if (button.isVisible()) button.setTouchable(Touchable.disabled);
        this.gameScreen.popupTable = new Table();
        this.gameScreen.popupTable.setBackground(this.skin.getDrawable("shadow"));
        this.gameScreen.popupTable.setFillParent(true);
        this.gameScreen.popupTable.pad(this.pad);
        this.gameScreen.rootGroup.addActor(this.gameScreen.popupTable);
        Table window = new Table();
        window.setBackground(this.skin.getDrawable("medium"));
        window.pad(this.pad);
        this.gameScreen.popupTable.add((Actor) window).expandX().fill();
        window.add((Actor) new Label(this.gameScreen.uiContext.bundle.get("Delete_photo?"), this.skin, "caps-more-lighter")).padBottom((float) this.pad).colspan(2);
        window.row();
        Button button1 = new Button(this.skin, "orange");
        button1.add(new Label("-", this.skin, "icons-dark"));
        button1.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                gameScreen.uiContext.sounds.applyVolume(gameScreen.uiContext.sounds.clickSound);
                if (gameScreen.saveData.vibrationEnabled)
                    Gdx.input.vibrate(75);

                gameScreen.rootGroup.removeActor((Actor) gameScreen.popupTable);
                gameScreen.popupTable = null;
                for (Actor button : SightEditor.this.stack.getChildren())
                    if (button.isVisible()) button.setTouchable(Touchable.enabled);
                if (sightsDialog == null)
                    sightsDialog = new SightImageManager(gameScreen, SightEditor.this.stack, SightEditor.this, SightEditor.this);
                sightsDialog.resolveSight(sightHolder.currentSight, sightHolder.currentSight.photo);
            }
        });
        window.add((Actor) button1).height((float) (this.buttonUnit * 2)).width((float) (this.buttonUnit * 2)).fill().padRight((float) this.smallPad);
        Button button2 = new Button(this.skin, "lighter-orange");
        button2.add(new Label(this.gameScreen.uiContext.bundle.get("Cancel"), this.skin, "caps-soft")).padRight((float) this.pad).padLeft((float) this.pad);
        button2.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                gameScreen.uiContext.sounds.applyVolume(gameScreen.uiContext.sounds.clickSound);
                if (gameScreen.saveData.vibrationEnabled)
                    Gdx.input.vibrate(75);

                gameScreen.rootGroup.removeActor((Actor) gameScreen.popupTable);
                gameScreen.popupTable = null;
                for (Actor button : SightEditor.this.stack.getChildren())
                    if (button.isVisible()) button.setTouchable(Touchable.enabled);
            }
        });
        window.add((Actor) button2).height((float) (this.buttonUnit * 2)).fillY().growX();
    }

    @Override
    public void goBack() {
        if (hintShown) {
            this.removeActor(hintOverlay);
            for (Actor button : getChildren())
                button.setTouchable(Touchable.enabled);
            hintShown = false;
        } else {
            // Leaving releases the controller. When a photo is loaded, the keep-or-resolve dialog
            // opens first, and that dialog closes the screen itself.
            if (photoController != null) photoController.release();
            if (photoFile != null) showDeletePhotoDialog();
            else closeScreen();
        }
    }

    public final void closeScreen() {
        stack.removeActor(this);
        // A sight with exactly one country closes the parent screen entirely; otherwise only the
        // top of the parent's screen stack is popped.
        if (sightHolder.currentSight.countryIds.size == 1)
            parentScreen.close();
        else
            parentScreen.screenStack.pop();
    }


    @Override
    public void openCrop(FileHandle imageFile) {
        // The crop screen receives the stack, the sight and this editor for its callbacks; the new
        // object is not kept in a field.
        new PhotoCropScreen2(stack, imageFile, gameScreen, this, sightHolder.currentSight, this, this);
    }

    @Override
    public void openCamera() {
        new CameraView(gameScreen, this, sightHolder.currentSight, stack, this).show();
    }

    @Override
    public void saveImage(Pixmap image) {
        // show puts the editor back on the stack and refills the fields. The image is then handed
        // to SightImageManager for the current sight.
        show();
        if (sightsDialog == null)
            sightsDialog = new SightImageManager(gameScreen, stack, SightEditor.this, SightEditor.this);
        sightsDialog.saveSightImage(sightHolder.currentSight, image);
    }

    public void loadPhotoView() {
        photoFile = findPhotoFile(sightHolder.currentSight);
        if (photoFile != null) {
            // Loading is synchronous: finishLoading blocks until the texture is ready. The file
            // path is the AssetManager key that releasePhoto later unloads, and linear filtering
            // smooths the scaled background.
            gameScreen.uiContext.assetManager.setLoader(Texture.class, gameScreen.uiContext.textureLoader);
            try {
                gameScreen.uiContext.assetManager.load(photoFile.path(), Texture.class);
                gameScreen.uiContext.assetManager.finishLoading();
                photoView = (Texture) gameScreen.uiContext.assetManager.get(photoFile.path());
                photoView.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                photoPanel.setBackground(new TextureRegionDrawable(new TextureRegion(photoView)));
                photoFailed = false;
                if (photoFile.path().contains("GeoAssets")) {
                    deletePhotoButton.setTouchable(Touchable.enabled);
                    deletePhotoButton.setVisible(true);

                }
            } catch (Exception e) {
                // A failed load shows the crash drawable and sets photoFailed, but still shows the
                // delete button for GeoAssets paths.
                e.printStackTrace();
                photoPanel.setBackground(skin.getDrawable("crash_photo"));
                photoFailed = true;
                if (photoFile.path().contains("GeoAssets")) {
                    deletePhotoButton.setTouchable(Touchable.enabled);
                    deletePhotoButton.setVisible(true);
                }
            }
        } else {
            // With no file found, the panel shows the taking_photo placeholder and the delete
            // button is hidden and untouchable.
            photoPanel.setBackground(skin.getDrawable("taking_photo"));
            deletePhotoButton.setTouchable(Touchable.disabled);
            deletePhotoButton.setVisible(false);
        }
    }

    public final void releasePhoto() {
        // Unloads only a texture that loaded successfully, then clears photoFile. A second call
        // finds null and does nothing.
        if (photoFile != null && !photoFailed) {
            gameScreen.uiContext.assetManager.unload(photoFile.path());
            gameScreen.uiContext.assetManager.finishLoading();
            photoFile = null;
        }
    }

    @Override
    public void resize() {
        // Releases the photo before rebuilding, because buildUi loads it again through
        // loadPhotoView. onPermissionsGranted uses this method to redraw the GPS block.
        releasePhoto();
        buildUi();
    }

    /**********************     Transient UI Elements       ******************/

    @Override
    public void showHint(String textInfo) {
        // The overlay is added to this table, not to the stack, so only this editor's children are
        // locked. The got_it button or goBack removes the overlay and unlocks them.
        for (Actor child : getChildren())
            child.setTouchable(Touchable.disabled);
        hintOverlay = new Table();
        hintOverlay.pad(pad);
        hintOverlay.setBackground(gameScreen.uiContext.skin.getDrawable("shadow"));
        hintOverlay.setFillParent(true);

        Table toast = new Table();
        toast.setBackground(gameScreen.uiContext.skin.getDrawable("medium"));
        toast.pad(pad);
        hintOverlay.add(toast).pad(pad).growX();
        Label messageLabel = new Label(textInfo, gameScreen.uiContext.skin, "default-semi-shine");
        messageLabel.setAlignment(Align.center);
        messageLabel.setWrap(true);
        toast.add(messageLabel).padBottom(smallPad).grow();

        toast.row();
        // Style built at runtime: more-lighter when up, gold when pressed, more-lighter when
        // checked, and the default font in dark gray.
        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle(gameScreen.uiContext.skin.getDrawable("more-lighter"), gameScreen.uiContext.skin.getDrawable("gold"), gameScreen.uiContext.skin.getDrawable("more-lighter"), gameScreen.uiContext.fonts.defaultFont);
        textButtonStyle.fontColor = UiConstants.darkGray;
        TextButton button = new TextButton(gameScreen.uiContext.bundle.get("got_it"), textButtonStyle);

        button.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                gameScreen.uiContext.sounds.applyVolume(gameScreen.uiContext.sounds.clickSound);
                if (gameScreen.saveData.vibrationEnabled)
                    Gdx.input.vibrate(75);

                removeActor(hintOverlay);
                hintShown = false;
                for (Actor child : getChildren())
                    child.setTouchable(Touchable.enabled);
            }
        });
        toast.add(button).height(buttonUnit * 1.8f).expandX().padBottom(tinyPad).fill();
        this.addActor(hintOverlay);
        hintShown = true;
    }

    @Override
    public void blinkHint() {
        // After the fast blink, the toggle is unchecked and enabled again, undoing what the click
        // without permission did.
        gpsHintLabel.addAction(Actions.sequence(BlinkActions.blink(BlinkActions.BlinkType.APPEAR_FAST_BLINK),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        gpsToggleButton.setChecked(false);
                        gpsToggleButton.setDisabled(false);
                    }
                })));
    }

    public final void blinkGpsButton() {
        // Switches the toggle text every 0.5 s, a one-second cycle, until onTrackingStopped or
        // resetWithError calls clearActions.
        gpsToggleButton.addAction(
                Actions.forever(
                        Actions.sequence(
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        gpsToggleButton.setText("~");
                                    }
                                }),
                                Actions.delay(0.5f),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        gpsToggleButton.setText("_");
                                    }
                                }),
                                Actions.delay(0.5f)
                        )
                )
        );
    }

    @Override
    public void render(float delta) {
        // Clears the colour buffer, then advances and draws the shared stage; the editor is drawn
        // as a child of the stack on that stage.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        gameScreen.stage.act(delta);
        gameScreen.stage.draw();

    }

    @Override
    public void show() {
        // The fields are refilled from currentSight and stay empty unless both coordinates are
        // set. requestRendering asks libGDX for a frame, which matters when continuous rendering
        // is off.
        String latitudeStr = "";
        String longitudeStr;
        if (sightHolder.currentSight.latitude > -200 && sightHolder.currentSight.longitude > -200) {
            latitudeStr = String.format("%.3f", sightHolder.currentSight.latitude).replace(",", ".");
            longitudeStr = String.format("%.3f", sightHolder.currentSight.longitude).replace(",", ".");
        } else {
            longitudeStr = "";
        }
        latitudeField.setText(latitudeStr);
        longitudeField.setText(longitudeStr);
        stack.addActor(this);
        gameScreen.game.currentScreen = this;
        Gdx.graphics.requestRendering();
    }

    @Override
    public void setScore(int score) {
        // Posted to the render thread. speedLabel exists only after buildGpsRow, hence the null
        // check.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (speedLabel != null)
                    speedLabel.setText("" + score);
            }
        });

    }

    @Override
    public void dispose() {
        // Releases only the photo controller; the photo texture is freed through releasePhoto.
        if (photoController != null)
            photoController.release();
    }

    // Screen's, ScreenLifecycle's, Refreshable's, Navigator's, StorageHandler's and the keypad
    // Callback's members under this editor's names (above).
    @Override
    public void pause() {
        onPause();
    }

    @Override
    public void resume() {
    }

    @Override
    public void showMessage(String message) {
        showHint(message);
    }

    @Override
    public void onKeyboardShown() {
    }

    @Override
    public void onKeyboardHidden() {
        // A hidden keyboard maps to onHide, which does nothing.
        onHide();
    }

    @Override
    public void onPermissionsGranted() {
        // Granted permissions trigger a full rebuild, so updateGpsRow then shows the content for
        // the permitted state.
        resize();
    }

    @Override
    public void onPermissionsDenied() {
        // A denial blinks the permission hint and then re-enables the GPS toggle.
        blinkHint();
    }

    @Override
    public void refresh() {
        refreshPhoto();
    }

    @Override
    public void onImageReceived(Pixmap pixmap) {
        saveImage(pixmap);
    }

    @Override
    public void openPhotoEditor(FileHandle file) {
        openCrop(file);
    }

    @Override
    public void showKeypad() {
        attachKeypad();
    }

    @Override
    public void hideKeypad() {
        resumeTouch();
    }

    @Override
    public void onInputFinished(TextFieldMod field) {
        onCoordsChanged(field);
    }

    @Override
    public void onExtraKey() {
        restoreCoords();
    }

    @Override
    public void clearCoordinates() {
        resetCoords();
    }

    @Override
    public void call() {
        onShow();
    }
}
