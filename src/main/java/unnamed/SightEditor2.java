package unnamed;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.filechooser.FileSystemView;

import ua.com.dortavan.vladimir.geography.accessories.CoordinateKeypad;
import ua.com.dortavan.vladimir.geography.accessories.TextFieldMod;
import ua.com.dortavan.vladimir.geography.accessories.TextFieldMod.KeyListener;
import ua.com.dortavan.vladimir.geography.accessories.TextFieldMod.TextFieldModStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Touchable;

public class SightEditor2 extends Table
    implements Screen, ScreenLifecycle, Refreshable, Releasable, StorageHandler, Navigator, PhotoCamera, FieldEditorListener {

  public final int spacingTiny;
  public final int bigPad;
  public final int smallPad;
  public final int buttonSize;
  public final int iconSize;
  public final int bottomHeight;

  public int innerWidth;
  public int panelHeight;
  public int panelWidth;

  public int screenWidth = Engine.settings.getWidth();
  public int screenHeight = Engine.settings.getHeight();

  public GameScreen2 gameScreen;
  /** = gameScreen (set once in the constructor), under CountrySelectTable's name. */
  public GameScreen2 gameContext;
  /** = gameScreen (set once in the constructor), under SightTitleEditor2's name. */
  public GameScreen2 context;
  public Stack contentStack;
  public SightHolder summaryScreen;
  public SightPickerTable sightPicker;

  public Skin skin;
  public PhotoController photoController;

  public String photoPath;
  public FileHandle photoFile;
  public TextButton cursorButton;
  public Label latitudeLabel;
  public Label longitudeLabel;
  public Label distanceLabel;
  public Label gpsDistanceLabel;
  public Label firstInfoLabel;
  public Label secondInfoLabel;
  public Label infoLabel3;
  public Table infoTable;
  public Table sideColumn;
  public Table actionsRow;
  public TextFieldMod latField;
  public TextFieldMod lonField;
  public Table coordinateBox;
  public Table coordinateRow;
  public Button checkButton;
  public Table bottomPanel;
  public Label hintLabel;
  public Button deleteButton;
  public Button countriesButton;
  public Button returnButton;
  public Table stampTable;
  public boolean photoFailed;
  public boolean storageReady;
  public boolean overlayShown;
  public Texture texture;
  public int photoRowHeight;

  public float longitude;
  public float latitude;
  public InputProcessor gestureListener;
  public CoordinateKeypad keypad;

  public SightImageManager imageManager;
  public ClickHandler latFieldListener;
  public ClickHandler lonFieldListener;

  public SightEditor2(SightPickerTable sightPicker) {
    int pad = screenWidth / 24;
    this.bigPad = pad;
    int smallPad = screenWidth / 48;
    this.smallPad = smallPad;
    int spacingTiny = screenWidth / 120;
    this.spacingTiny = spacingTiny;
    int buttonSize = screenWidth / 20;
    this.buttonSize = buttonSize;
    this.iconSize = (int) (buttonSize * 1.6f);

    this.panelWidth = (int) ((float) screenWidth * 0.8f);
    this.panelHeight = (int) ((float) this.panelWidth / 1.5f);
    this.innerWidth = panelWidth - smallPad * 2;
    this.bottomHeight = smallPad * 2 + buttonSize * 2;
    this.photoFailed = false;
    this.storageReady = false;
    this.overlayShown = false;

    this.sightPicker = sightPicker;
    this.gameScreen = sightPicker.game;
    this.gameContext = this.context = this.gameScreen;
    this.summaryScreen = sightPicker.selectionState;
    this.contentStack = sightPicker.parentStack;
    this.skin = sightPicker.skin;

    PhotoController pc = gameScreen.game.photoController;
    this.photoController = pc;
    if (pc != null) {
      photoController.setListener(this);
      photoController.setSource(gameScreen.saveData.language);
    }

    this.photoRowHeight = (int) ((float)(screenHeight - panelHeight - bottomHeight) * 0.6f);
    this.keypad = new CoordinateKeypad(this, gameScreen.uiContext);

    switch (Engine.preferences.getType()) {
      case Android:
        if (gameScreen.game.readStorageGranted && gameScreen.game.cameraPreview.isReady()) {
          gameScreen.game.cameraPreview.setup();
          storageReady = true;
        }
        break;
    }

    // horizontal swipe switches to the previous or next sight
    gestureListener = new InputAdapter() {
      private float dragDistance = 0f;
      private float lastX = 0f;

      @Override
      public boolean touchDown(int x, int y, int pointer, int button) {
        if (gameScreen.popupTable != null) {
          return false;
        }
        dragDistance = 0f;
        lastX = x;
        return false;
      }

      @Override
      public boolean touchDragged(int x, int y, int pointer) {
        if (gameScreen.popupTable != null) {
          return false;
        }
        dragDistance += (x - lastX);
        lastX = x;
        return false;
      }

      @Override
      public boolean touchUp(int x, int y, int pointer, int button) {
        if (gameScreen.popupTable != null) {
          return false;
        }
        float swipeRatio = 0.25f;
        if (dragDistance > screenWidth * swipeRatio) {
          gameScreen.uiContext.sounds.play(gameScreen.uiContext.sounds.flipSound);
          if (gameScreen.saveData.vibrationEnabled) {
            Engine.audio.vibrate(75);
          }
          showPrevious();
        }
        if (dragDistance < -screenWidth * swipeRatio) {
          gameScreen.uiContext.sounds.play(gameScreen.uiContext.sounds.flipSound);
          if (gameScreen.saveData.vibrationEnabled) {
            Engine.audio.vibrate(75);
          }
          showNext();
        }
        return false;
      }
    };

    this.buildLayout();
  }

  public final void showKeypad(TextFieldMod active) {
    active.setTouchable(Touchable.enabled);
    gameScreen.stage.attachField(active);
    active.setCursorPosition(10);
    keypad.setTextField(active);

    if (active == latField) {
      keypad.setMaxValue(90f);
    } else {
      keypad.setMaxValue(180f);
    }

    keypad.show(true);
  }

  @Override
  public void showHint() {
    hintLabel.addAction(Actions.sequence(
      BlinkActions.blink(BlinkActions.BlinkType.APPEAR_FAST_BLINK),
      Actions.run(new Runnable() {
        public void run() {
          cursorButton.setChecked(false);
          cursorButton.setDisabled(false);
        }
      })));
  }

  public void buildLayout() {

    this.clear();

    if (summaryScreen.resultSet.type == 8 && !summaryScreen.resultSet.title.equals(sightPicker.sightButtons.get(sightPicker.selectedIndex).sightKey)) {
      sightPicker.sightButtons.get(sightPicker.selectedIndex).sightKey = summaryScreen.resultSet.title;
    }

    latitude = summaryScreen.resultSet.latitude;
    longitude = summaryScreen.resultSet.longitude;

    String latText = "";
    String lonText = "";

    if (latitude > -200) {
      latText = "" + latitude;
    }
    if (longitude > -200) {
      lonText = "" + longitude;
    }

    this.clear();
    setBackground(skin.getDrawable("medium"));

    // header: hint, GPS box and coordinate fields
    Table photoTable = new Table();
    this.add(photoTable).height(photoRowHeight).expandX().fill();
    photoTable.add().expandY();
    photoTable.row();

    Actor helpLabel;
    if (summaryScreen.resultSet.useLocalizedNames) {

      Button helpLabelWrapper = new Button(skin, "clear");
      helpLabelWrapper.add(new Label("0", skin, "icons-gold"));
      addActor(helpLabelWrapper);

      helpLabelWrapper.setWidth(bigPad * 3);
      helpLabelWrapper.setHeight(bigPad * 3);

      helpLabelWrapper.setPosition(screenWidth, screenHeight, Align.topRight);

      helpLabel = new Label(gameScreen.uiContext.bundle.get("set_photo_&stamp"), skin, "small");
    } else {
      helpLabel = new Label(gameScreen.uiContext.bundle.get("full_editing"), skin, "small");
    }

    helpLabel.setColor(UiConstants.white);
    photoTable.add(helpLabel).padBottom(spacingTiny);
    photoTable.row();

    // GPS box
    if (photoController != null) {

      coordinateBox = new Table();
      photoTable.add(coordinateBox).width(panelWidth).fill().padBottom(smallPad);

      coordinateBox.setBackground(skin.getDrawable("semi-shine-border"));

      coordinateBox.padRight(smallPad).padLeft(smallPad).padBottom(smallPad);

      // status info row
      Table infoRow = new Table();
      coordinateBox.add(infoRow).colspan(5);

      infoRow.add(new Label("%", skin, "icons-more-lighter")).padRight(spacingTiny);
      firstInfoLabel = new Label("----", skin, "sticker");
      firstInfoLabel.setColor(UiConstants.midGray);
      infoRow.add(firstInfoLabel).padRight(smallPad);

      infoRow.add(new Label("1", skin, "icons-more-lighter")).padRight(spacingTiny);
      secondInfoLabel = new Label("----", skin, "sticker");
      secondInfoLabel.setColor(UiConstants.midGray);
      infoRow.add(secondInfoLabel);

      infoRow.row();
      infoLabel3 = new Label("----", skin, "sticker");
      infoLabel3.setColor(UiConstants.midGray);
      infoRow.add(infoLabel3).colspan(4);

      hintLabel = new Label(gameScreen.uiContext.bundle.get("need_gps_permission"), skin, "default-gold");
      hintLabel.setWrap(true);
      hintLabel.setAlignment(Align.center);

      coordinateBox.row();
      cursorButton = new TextButton("_", skin, "more-lighter-shine-icons");
      coordinateBox.add(cursorButton).width(buttonSize * 2).height(buttonSize * 2).space(smallPad);

      cursorButton.addListener(new ChangeListener() {
        @Override
        public void changed(ChangeEvent event, Actor popup) {

          gameScreen.uiContext.sounds.play(gameScreen.uiContext.sounds.clickSound);
          if (gameScreen.saveData.vibrationEnabled) {
            Engine.audio.vibrate(75);
          }

          if (gameScreen.game.fineLocationGranted || gameScreen.game.coarseLocationGranted) {
            if (cursorButton.isChecked()) {
              photoController.start();

              actionsRow.setTouchable(Touchable.disabled);
              Engine.preferences.postRunnable(new Runnable() {
                public void run() {
                  coordinateRow.clear();
                  coordinateRow.center();
                  coordinateRow.add(new Label(gameScreen.uiContext.bundle.get("wait"), skin, "default-more-lighter"));
                }
              });
            } else {
              photoController.stop();
              updateGpsHint();
            }
          } else {
            cursorButton.setDisabled(true);
            gameScreen.game.permissions.request(SightEditor2.this);
          }
        }
      });
      cursorButton.setProgrammaticChangeEvents(false);

      latitudeLabel = new Label("--.--", skin, "caps-more-lighter");
      Container latitudeWrapper = new Container<>(latitudeLabel);
      latitudeWrapper.setBackground(skin.getDrawable("more-lighter-border"));
      coordinateBox.add(latitudeWrapper).height(buttonSize * 2).expandX().fill();

      Label commaLabel = new Label(",", skin, "bold-more-lighter");
      coordinateBox.add(commaLabel).height(buttonSize * 2).space(spacingTiny * 0.6f);

      longitudeLabel = new Label("--.--", skin, "caps-more-lighter");
      Container longitudeWrapper = new Container<>(longitudeLabel);
      longitudeWrapper.setBackground(skin.getDrawable("more-lighter-border"));
      coordinateBox.add(longitudeWrapper).height(buttonSize * 2).expandX().fill();

      Button mainButton = new Button(skin, "lighter-orange");
      mainButton.add(new Label(".", skin, "icons-soft"));
      mainButton.addListener(new ChangeListener() {
        @Override
        public void changed(ChangeEvent event, Actor popupTable) {
          gameScreen.uiContext.sounds.play(gameScreen.uiContext.sounds.clickSound);
          if (gameScreen.saveData.vibrationEnabled) {
            Engine.audio.vibrate(75);
          }
          gameScreen.game.photoController.reset();
        }
      });
      mainButton.setProgrammaticChangeEvents(false);
      coordinateBox.add(mainButton).height(buttonSize * 2f).width(buttonSize * 2f).fill().space(smallPad);

      // GPS hint row
      coordinateBox.row();
      coordinateRow = new Table();
      coordinateBox.add(coordinateRow).height(buttonSize * 2f).expandX().fill().space(smallPad).colspan(5);

      updateGpsHint();
    } else {
      photoTable.add().expandY();
      photoTable.row();
    }
    photoTable.row();

    // coordinates edit row
    Table coordinatesRow = new Table();
    photoTable.add(coordinatesRow).padBottom(smallPad);

    coordinatesRow.add(new Label("\u041A", skin, "icons-orange")).height(buttonSize).padRight(smallPad);

    latField = new TextFieldMod(latText, skin, "coordinates");
    latField.setAlignment(Align.center);

    if (summaryScreen.resultSet.useLocalizedNames) {
      latField.setDisabled(true);
    } else {
      latField.setProgrammaticChangeEvents(false);
      latField.setKeypad(keypad);

      latFieldListener = new ClickHandler() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
          gameScreen.uiContext.sounds.play(gameScreen.uiContext.sounds.clickSound);
          if (gameScreen.saveData.vibrationEnabled) {
            Engine.audio.vibrate(75);
          }

          if (photoController != null) {
            photoController.stop();
          }

          countriesButton.setTouchable(Touchable.disabled);
          returnButton.setTouchable(Touchable.disabled);
          lonField.setTouchable(Touchable.disabled);
          infoTable.setTouchable(Touchable.disabled);
          actionsRow.setTouchable(Touchable.disabled);

          keypad.setMaxValue(90f);
          if (keypad.textField != latField) {
            keypad.setTextField(latField);
          }

          return true;
        }
      };
      latField.addListener(latFieldListener);

      latField.setKeyListener(new KeyListener() {
        @Override
        public void keyTyped(TextFieldMod target, char character) {
          if (character == '\u0000' || character == '\u001b') {
            gameScreen.uiContext.sounds.play(gameScreen.uiContext.sounds.clickSound);
            if (gameScreen.saveData.vibrationEnabled) {
              Engine.audio.vibrate(75);
            }

            latField.setText(keypad.originalText);
            latField.setCursorPosition(keypad.originalText.length());
            latField.setStyle(skin.get("coordinates", TextFieldModStyle.class));

            keypad.show(false);

            keypad.setTextField(null);
          }
        }
      });
    }

    lonField = new TextFieldMod(lonText, skin, "coordinates");
    lonField.setAlignment(Align.center);
    if (summaryScreen.resultSet.useLocalizedNames) {
      lonField.setDisabled(true);
    } else {
      lonField.setProgrammaticChangeEvents(false);
      lonField.setKeypad(keypad);

      lonFieldListener = new ClickHandler() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
          gameScreen.uiContext.sounds.play(gameScreen.uiContext.sounds.clickSound);
          if (gameScreen.saveData.vibrationEnabled) {
            Engine.audio.vibrate(75);
          }

          if (photoController != null) {
            photoController.stop();
          }

          countriesButton.setTouchable(Touchable.disabled);
          returnButton.setTouchable(Touchable.disabled);
          latField.setTouchable(Touchable.disabled);
          infoTable.setTouchable(Touchable.disabled);
          actionsRow.setTouchable(Touchable.disabled);

          keypad.setMaxValue(180f);
          if (keypad.textField != lonField) {
            keypad.setTextField(lonField);
          }

          return true;
        }
      };
      lonField.addListener(lonFieldListener);

      lonField.setKeyListener(new KeyListener() {
        @Override
        public void keyTyped(TextFieldMod target, char character) {
          if (character == '\u0000' || character == '\u001b') {
            gameScreen.uiContext.sounds.play(gameScreen.uiContext.sounds.clickSound);
            if (gameScreen.saveData.vibrationEnabled) {
              Engine.audio.vibrate(75);
            }

            lonField.setText(keypad.originalText);
            lonField.setCursorPosition(keypad.originalText.length());
            lonField.setStyle(skin.get("coordinates", TextFieldModStyle.class));

            keypad.show(false);

            keypad.setTextField(null);
          }
        }
      });
    }

    coordinatesRow.add(latField).width(gameScreen.uiContext.fonts.smallFont.getLineHeight() * 5).fillX();

    Label commaLabel = new Label(",", skin, "caps-semi-shine");
    coordinatesRow.add(commaLabel).padRight(spacingTiny).padLeft(spacingTiny);
    coordinatesRow.add(lonField).width(gameScreen.uiContext.fonts.smallFont.getLineHeight() * 5).fillX();
    photoTable.row();

    this.row();
    infoTable = new Table();
    this.add(infoTable).width(panelWidth).height(panelHeight).fill();

    infoTable.setBackground(skin.getDrawable("card"));

    sideColumn = new Table();
    sideColumn.top();

    Button imageButton = new Button(skin, "soft-border-tint");
    imageButton.add(new Label("#", skin, "icons-gold"));
    sideColumn.add(imageButton).width(buttonSize * 1.4f).height(buttonSize * 1.4f).pad(smallPad);

    imageButton.addListener(new ChangeListener() {
      @Override
      public void changed(ChangeEvent event, Actor popupTable) {
        gameScreen.uiContext.sounds.play(gameScreen.uiContext.sounds.clickSound);

        if (photoController != null) {
          photoController.stop();
        }

        new MediaPermissionView(gameScreen, contentStack, SightEditor2.this, SightEditor2.this, SightEditor2.this).show();
        contentStack.removeActor(SightEditor2.this);
      }
    });

    sideColumn.add().expandX();

    deleteButton = new Button(skin, "soft-border-tint");
    deleteButton.add(new Label("-", skin, "icons-soft"));
    deleteButton.addListener(new ChangeListener() {
      @Override
      public void changed(ChangeEvent event, Actor popup) {
        gameScreen.uiContext.sounds.play(gameScreen.uiContext.sounds.clickSound);
        if (gameScreen.saveData.vibrationEnabled) {
          Engine.audio.vibrate(75);
        }

        if (photoController != null) {
          photoController.stop();
        }

        confirmDelete();
      }
    });
    sideColumn.add(deleteButton).width(buttonSize * 1.4f).height(buttonSize * 1.4f).pad(smallPad);

    if (photoFile == null || ! photoFile.path().contains("GeoAssets")) {
      deleteButton.setTouchable(Touchable.disabled);
      deleteButton.setVisible(false);
    }
    sideColumn.row();

    sideColumn.add().expandY();
    sideColumn.row();

    Button infoButton = new Button(skin, "soft-border-tint");
    infoButton.add(new Label(">", skin, "icons-shine"));
    sideColumn.add(infoButton).width(buttonSize * 1.4f).height(buttonSize * 1.4f).pad(smallPad);

    infoButton.addListener(new ChangeListener() {
      @Override
      public void changed(ChangeEvent event, Actor popup) {
        gameScreen.uiContext.sounds.play(gameScreen.uiContext.sounds.clickSound);
        if (gameScreen.saveData.vibrationEnabled) {
          Engine.audio.vibrate(75);
        }

        if (photoController != null) {
          photoController.stop();
        }

        Engine.gameData.openURI(summaryScreen.resultSet.wikiUrl);
      }
    });

    sideColumn.add().expandX();

    Button cameraButton = new Button(skin, "soft-border-tint");
    cameraButton.add(new Label("&", skin, "icons-gold"));
    sideColumn.add(cameraButton).width(buttonSize * 1.4f).height(buttonSize * 1.4f).pad(smallPad);

    cameraButton.addListener(new ChangeListener() {
      @Override
      public void changed(ChangeEvent event, Actor popupTable) {
        gameScreen.uiContext.sounds.play(gameScreen.uiContext.sounds.clickSound);
        if (gameScreen.saveData.vibrationEnabled) {
          Engine.audio.vibrate(75);
        }

        if (photoController != null) {
          photoController.stop();
        }

        contentStack.removeActor(SightEditor2.this);

        if (storageReady) {
          release();
        } else {
          new MediaPermissionView(gameScreen, contentStack, SightEditor2.this, SightEditor2.this, SightEditor2.this).show();
        }
      }
    });

    stampTable = new Table();
    stampTable.setBackground(skin.getDrawable("stamp"));
    stampTable.setColor(UiConstants.coral);
    stampTable.setTransform(true);
    stampTable.setWidth(innerWidth / 3);
    stampTable.setHeight(innerWidth * 0.18f);
    sideColumn.addActor(stampTable);
    stampTable.setPosition(innerWidth / 2, innerWidth * 0.06f, Align.center);
    stampTable.setOrigin(Align.center);
    stampTable.setRotation(5f);

    infoTable.add(sideColumn).padLeft(smallPad).padRight(smallPad).padTop(smallPad).grow();

    loadPhoto();
    infoTable.row();

    // title row
    Table titleRow = new Table();
    infoTable.add(titleRow).height(bigPad * 2);

    String wikiTitle = summaryScreen.resultSet.wikiTitle;
    if (wikiTitle.length() > 38) wikiTitle = summaryScreen.resultSet.wikiTitle.substring(0, 34) + "...";

    titleRow.add(new Label(wikiTitle, skin, "small-royal"));
    if (summaryScreen.resultSet.useLocalizedNames == false) {
      Button editButton = new Button(skin, "cyan-border");
      editButton.add(new Label("\u0414", skin, "icons-cyan"));
      titleRow.add(editButton).height(bigPad * 1.4f).width(bigPad * 1.4f).spaceLeft(smallPad);
      editButton.addListener(new ChangeListener() {
        @Override
        public void changed(ChangeEvent event, Actor popupTable) {
          gameScreen.uiContext.sounds.play(gameScreen.uiContext.sounds.clickSound);
          if (gameScreen.saveData.vibrationEnabled) {
            Engine.audio.vibrate(75);
          }

          if (photoController != null) {
            photoController.stop();
          }

          contentStack.removeActor(SightEditor2.this);
          new SightTitleEditor2(SightEditor2.this, contentStack, summaryScreen.resultSet).show();
        }
      });
    }

    this.row();
    Table dataArea = new Table();
    this.add(dataArea).grow();

    dataArea.add().expandY();
    dataArea.row();

    Table locRow = new Table();
    dataArea.add(locRow).height(iconSize);

    Label locLabel = new Label(summaryScreen.resultSet.cityEn, skin, "default");
    int typeId = summaryScreen.resultSet.typeId;
    if (typeId < 31) locLabel.setColor(UiConstants.jade);
    else if (typeId < 51) locLabel.setColor(UiConstants.ocean);
    else if (typeId < 100) locLabel.setColor(UiConstants.khaki);

    locRow.add(locLabel).height(iconSize);
    if (summaryScreen.resultSet.useLocalizedNames == false) {
      returnButton = new Button(skin, "cyan-border");
      returnButton.add(new Label("\u0414", skin, "icons-cyan"));
      locRow.add(returnButton).height(iconSize).width(iconSize).spaceLeft(smallPad);
      returnButton.addListener(new ChangeListener() {
        @Override
        public void changed(ChangeEvent event, Actor popupTable) {
          gameScreen.uiContext.sounds.play(gameScreen.uiContext.sounds.clickSound);
          if (gameScreen.saveData.vibrationEnabled) {
            Engine.audio.vibrate(75);
          }

          if (photoController != null) {
            photoController.stop();
          }

          new SightInfoScreen(SightEditor2.this, contentStack).show();
        }
      });
    }

    dataArea.row();
    dataArea.add().expandY();
    dataArea.row();

    // flags row

    Table flagsRow = new Table();
    dataArea.add(flagsRow);

    for (int i = 0; i < summaryScreen.resultSet.countryIds.size; i++) {

      String countryId = summaryScreen.resultSet.countryIds.get(i);

      if (countryId.equalsIgnoreCase("rus")) continue;

      Image flagImage = new Image(gameScreen.uiContext.tinyFlagsAtlas.findRegion(countryId));
      flagImage.setScaling(Scaling.fit);

      flagsRow.add(flagImage).height(iconSize).width(iconSize * 1.2f).spaceRight(smallPad);

      if (i == 7 || i == 15) flagsRow.row();
    }

    if (summaryScreen.resultSet.useLocalizedNames == false) {
      countriesButton = new Button(skin, "cyan-border");
      countriesButton.add(new Label("\u0414", skin, "icons-cyan"));
      flagsRow.add(countriesButton).height(iconSize).width(iconSize).spaceRight(smallPad);
      countriesButton.addListener(new ChangeListener() {
        @Override
        public void changed(ChangeEvent event, Actor popupTable) {
          gameScreen.uiContext.sounds.play(gameScreen.uiContext.sounds.clickSound);
          if (gameScreen.saveData.vibrationEnabled) {
            Engine.audio.vibrate(75);
          }

          if (photoController != null) {
            photoController.stop();
          }

          contentStack.removeActor(SightEditor2.this);
          new CountrySelectTable(SightEditor2.this, contentStack, summaryScreen.resultSet).show();
        }
      });
    }

    dataArea.row();

    if (summaryScreen.resultSet.city_ != null) {
      dataArea.add(new Label(summaryScreen.resultSet.city_, skin, "default-soft")).height(buttonSize).padTop(smallPad);
      dataArea.row();
    }

    dataArea.add().expandY();
    this.row();
    actionsRow = new Table();
    this.add(actionsRow).expandX().height(bottomHeight).fill();

    Button previousButton = new Button(skin, "lighter-orange");
    previousButton.add(new Label("b [", skin, "icons-soft"));
    actionsRow.add(previousButton).expandX().height(buttonSize * 2).fill().padLeft(smallPad).space(smallPad);

    previousButton.addListener(new ChangeListener() {
      @Override
      public void changed(ChangeEvent event, Actor popupTable) {
        gameScreen.uiContext.sounds.play(gameScreen.uiContext.sounds.clickSound);
        if (gameScreen.saveData.vibrationEnabled) {
          Engine.audio.vibrate(75);
        }

        showPrevious();
      }
    });

    Button returnButton = new Button(skin, "lighter-orange");
    returnButton.add(new Label("=", skin, "icons-soft")).space(bigPad);
    returnButton.add(new Label(gameScreen.uiContext.bundle.get("Back"), skin, "caps-soft"));

    returnButton.addListener(new ChangeListener() {
      @Override
      public void changed(ChangeEvent event, Actor popupTable) {
        gameScreen.uiContext.sounds.play(gameScreen.uiContext.sounds.clickSound);
        if (gameScreen.saveData.vibrationEnabled) {
          Engine.audio.vibrate(75);
        }

        goBack();
      }
    });

    actionsRow.add(returnButton).expandX().height(buttonSize * 2).fill().space(smallPad);

    Button nextButton = new Button(skin, "lighter-orange");
    nextButton.add(new Label("[ ]", skin, "icons-soft"));
    nextButton.addListener(new ChangeListener() {
      @Override
      public void changed(ChangeEvent event, Actor popupTable) {
        gameScreen.uiContext.sounds.play(gameScreen.uiContext.sounds.clickSound);
        if (gameScreen.saveData.vibrationEnabled) {
          Engine.audio.vibrate(75);
        }

        showNext();
      }
    });
    actionsRow.add(nextButton).expandX().height(buttonSize * 2).fill().padRight(smallPad);
  }

  @Override
  public void onHide() {
    contentStack.removeActor(keypad);
    gameScreen.stage.detachFields();
    gameScreen.stage.pendingReset = true;

    countriesButton.setTouchable(Touchable.enabled);
    returnButton.setTouchable(Touchable.enabled);
    latField.setTouchable(Touchable.enabled);
    lonField.setTouchable(Touchable.enabled);
    infoTable.setTouchable(Touchable.enabled);
    actionsRow.setTouchable(Touchable.enabled);
  }

  public final void showGpsRow() {
    coordinateRow.clear();
    coordinateRow.add().expandX();
    coordinateRow.add(new Label(",", skin, "icons-green")).padRight(smallPad);
    distanceLabel = new Label("0", skin, "small-semi-shine");
    coordinateRow.add(distanceLabel);
    coordinateRow.add().expandX();
    coordinateRow.add(new Label("[", skin, "icons-orange")).padRight(smallPad);
    coordinateRow.add(new Label("<-->", skin, "default-orange"));
    coordinateRow.add(new Label("T", skin, "icons-orange")).padLeft(smallPad).padRight(smallPad);
    gpsDistanceLabel = new Label("?", skin, "small-semi-shine");
    coordinateRow.add(gpsDistanceLabel);
    coordinateRow.add(new Label(" " + gameScreen.uiContext.bundle.get("km"), skin, "default-semi-shine"));
    coordinateRow.add().expandX();

    if (!summaryScreen.resultSet.useLocalizedNames) {
      checkButton = new Button(skin, "cyan");
      checkButton.add(new Label("Q", skin, "icons-dark"));
      checkButton.setProgrammaticChangeEvents(false);
      checkButton.setDisabled(true);
      coordinateRow.add(checkButton).height(buttonSize * 2f).width(buttonSize * 2f).fill().space(smallPad);
      checkButton.addListener(new ChangeListener() {
        @Override
        public void changed(ChangeEvent event, Actor popupTable) {
          gameScreen.uiContext.sounds.play(gameScreen.uiContext.sounds.clickSound);
          if (gameScreen.saveData.vibrationEnabled) {
            Engine.audio.vibrate(75);
          }

          checkButton.setDisabled(true);
          float gpsLatitude = Float.parseFloat("" + latitudeLabel.getText());
          float gpsLongitude = Float.parseFloat("" + longitudeLabel.getText());
          latField.setText("" + latitudeLabel.getText());
          lonField.setText("" + longitudeLabel.getText());
          latField.setStyle(skin.get("coordinates-gps", TextFieldModStyle.class));
          lonField.setStyle(skin.get("coordinates-gps", TextFieldModStyle.class));

          summaryScreen.resultSet.latitude = gpsLatitude;
          summaryScreen.resultSet.longitude = gpsLongitude;
          summaryScreen.resultSet.dateAdded = new Date().getTime() / 1000L;
          summaryScreen.resultSet.visited = true;
          showVisitDate();

          if (Math.abs(gpsLatitude - latitude) > 0.5 || Math.abs(gpsLongitude - longitude) > 0.5) {
            gameScreen.database.execute(
              "UPDATE sights_created SET latitude = "
                + gpsLatitude
                + ", longitude = "
                + gpsLongitude
                + ", lat_gps = "
                + gpsLatitude
                + ", long_gps = "
                + gpsLongitude
                + ", date = "
                + summaryScreen.resultSet.dateAdded
                + ", visited = 1, coord_author = '"
                + gameScreen.playerName.replace("'", "''")
                + "' WHERE title_en = '"
                + summaryScreen.resultSet.title.replace("'", "''")
                + "';"
            );
          } else {
            gameScreen.database.execute(
              "UPDATE sights_created SET latitude = "
                + gpsLatitude
                + ", longitude = "
                + gpsLongitude
                + ", lat_gps = "
                + gpsLatitude
                + ", long_gps = "
                + gpsLongitude
                + ", date = "
                + summaryScreen.resultSet.dateAdded
                + ", visited = 1 WHERE title_en = '"
                + summaryScreen.resultSet.title.replace("'", "''")
                + "';"
            );
          }

          photoController.stop();
          updateGpsHint();
        }
      });
    }
  }

  @Override
  public void onKeypadShow() {
    contentStack.addActor(keypad);
    gameScreen.stage.pendingReset = false;
  }

  public final void updateGpsHint() {
    coordinateRow.clear();
    if (gameScreen.game.fineLocationGranted || gameScreen.game.coarseLocationGranted) {
      coordinateRow.top().left();

      coordinateRow.add(new Label("^", skin, "icons-more-lighter")).padLeft(bigPad).padRight(smallPad);
      coordinateRow.add(new Label(gameScreen.uiContext.bundle.get("Enable_to_visited"), skin, "default-more-lighter"));
    } else {
      coordinateRow.top().center();
      coordinateRow.add(hintLabel).grow();
    }
  }

  public final FileHandle findPhoto(SightRecord data) {
    ArrayList<String> rootNames = new ArrayList<String>();
    FileHandle fh = null;

    switch (Engine.preferences.getType()) {

      case Android:
        try {
          for (String r : gameScreen.game.storage.getPaths()) {
            if (r.toLowerCase().contains("emulated") && !r.toLowerCase().contains("sdcard")) {
            } else {
              rootNames.add(r + "/");
            }
          }
        } catch (Throwable e) {
          throw new ExecutorException("Error getting StorageHelper: AndroidStorageHelper", e);
        }
        break;

      case Desktop:
        FileSystemView.getFileSystemView();
        for (File path : File.listRoots()) {
          if (!path.getAbsolutePath().contains("C")) {
            rootNames.add(path.getAbsolutePath());
          }
        }
        break;
    }
    for (String rootName : rootNames) {
      if (data.type != 8) {
        if (Engine.sprites.absolute(rootName + "GeoAssets/sights/" + data.sourceId + ".jpg").exists()) {
          fh = Engine.sprites.absolute(rootName + "GeoAssets/sights/" + data.sourceId + ".jpg");
          data.photo = 3;
          gameScreen.database.setDefaultSightPhoto(data.sourceId, 3);
          break;
        }
      } else {
        if(Engine.sprites.absolute(rootName + "GeoAssets/sights/" + data.title.toLowerCase() + ".jpg").exists()) {
          fh = Engine.sprites.absolute(rootName + "GeoAssets/sights/" + data.title.toLowerCase() + ".jpg");
          data.photo = 3;
          gameScreen.database.setCreatedSightPhoto(data.title, 3);
          break;
        }
      }
    }
    if (fh == null) {
      if (data.type != 8) {
        if (Engine.sprites.local("GeoAssets/sights/" + data.sourceId + ".jpg").exists()) {
          fh = Engine.sprites.absolute(Engine.sprites.getLocalStoragePath() + "GeoAssets/sights/" + data.sourceId + ".jpg");
          data.photo = 2;
          gameScreen.database.setDefaultSightPhoto(data.sourceId, 2);
        }
      } else {
        if (Engine.sprites.local("GeoAssets/sights/" + data.title.toLowerCase() + ".jpg").exists()) {
          fh = Engine.sprites.absolute(Engine.sprites.getLocalStoragePath() + "GeoAssets/sights/" + data.title.toLowerCase() + ".jpg");
          data.photo = 2;
          gameScreen.database.setCreatedSightPhoto(data.title, 2);
        }
      }
    }
    if (fh == null) {
      if (data.type != 8) {
        String path = gameScreen.game.assetPacks.resolvePath("pack2", "sights" + File.separator + data.sourceId + ".jpg");
        if (path != null && Engine.sprites.absolute(path).exists()) {
          fh = new FileHandle(path);
          data.photo = 1;
          gameScreen.database.setDefaultSightPhoto(data.sourceId, 1);
        }
      } else {
        String path = gameScreen.game.assetPacks.resolvePath("pack2", "sights" + File.separator + data.title.toLowerCase() + ".jpg");
        if (path != null && Engine.sprites.absolute(path).exists()) {
          fh = new FileHandle(path);
          data.photo = 1;
          gameScreen.database.setCreatedSightPhoto(data.title, 1);
        }
      }
    }
    if (fh == null) {
      data.photo = 0;
      if (data.type != 8) {
        gameScreen.database.setDefaultSightPhoto(data.sourceId, 0);
      } else {
        gameScreen.database.setCreatedSightPhoto(data.title, 0);
      }
    }
    return fh;
  }

  public final void showNext() {
    if (photoController != null) {
      photoController.shutdown();
    }
    this.setTouchable(Touchable.disabled);
    sightPicker.selectedIndex++;
    if (sightPicker.selectedIndex >= sightPicker.sightButtons.size) {
      sightPicker.selectedIndex = 0;
    }
    summaryScreen.resultSet = new SightRecord(gameScreen.uiContext.bundle.get("localField"), gameScreen.database, sightPicker.sightButtons.get(sightPicker.selectedIndex).sightKey);
    this.buildLayout();
    show();
    gameScreen.stage.draw();
    this.setTouchable(Touchable.enabled);
  }

  public final void showPrevious() {
    if (photoController != null) {
      photoController.shutdown();
    }
    this.setTouchable(Touchable.disabled);
    sightPicker.selectedIndex--;
    if (sightPicker.selectedIndex < 0) {
      sightPicker.selectedIndex = sightPicker.sightButtons.size - 1;
    }
    summaryScreen.resultSet = new SightRecord(gameScreen.uiContext.bundle.get("localField"), gameScreen.database, sightPicker.sightButtons.get(sightPicker.selectedIndex).sightKey);
    this.buildLayout();
    show();
    gameScreen.stage.draw();
    this.setTouchable(Touchable.enabled);
  }

  @Override
  public void showMessage(String text) {
    for (Actor actor: this.getChildren()) {
      actor.setTouchable(Touchable.disabled);
    }
    bottomPanel = new Table();
    bottomPanel.pad(bigPad);
    bottomPanel.setBackground(gameScreen.uiContext.skin.getDrawable("shadow"));
    bottomPanel.setFillParent(true);

    Table popup = new Table();
    popup.setBackground(gameScreen.uiContext.skin.getDrawable("medium"));
    popup.pad(bigPad);

    bottomPanel.add(popup).pad(bigPad).growX();

    Label msgLabel = new Label(text,
      gameScreen.uiContext.skin, "default-semi-shine");
    msgLabel.setAlignment(Align.center);
    msgLabel.setWrap(true);

    popup.add(msgLabel).padBottom(smallPad).grow();
    popup.row();

    TextButton.TextButtonStyle bigButtonStyle = new TextButton.TextButtonStyle(
      gameScreen.uiContext.skin.getDrawable("more-lighter"),
      gameScreen.uiContext.skin.getDrawable("gold"),
      gameScreen.uiContext.skin.getDrawable("more-lighter"),
      gameScreen.uiContext.fonts.bodyFont);
    bigButtonStyle.fontColor = UiConstants.indigo;
    TextButton popupButton = new TextButton(gameScreen.uiContext.bundle.get("got_it"), bigButtonStyle);

    popupButton.addListener(new ChangeListener() {
      @Override
      public void changed(ChangeEvent event, Actor popupTable) {
        gameScreen.uiContext.sounds.play(gameScreen.uiContext.sounds.clickSound);
        if (gameScreen.saveData.vibrationEnabled) {
          Engine.audio.vibrate(75);
        }

        removeActor(bottomPanel);
        overlayShown = false;
        for (Actor actor : getChildren()) {
          actor.setTouchable(Touchable.enabled);
        }
      }
    });

    popup.add(popupButton).height(buttonSize * 1.8f).expandX().padBottom(spacingTiny).fill();

    this.addActor(bottomPanel);

    overlayShown = true;
  }

  public void confirmDelete() {

    for (Actor actor : contentStack.getChildren()) {
      if (actor.isVisible()) {
        actor.setTouchable(Touchable.disabled);
      }
    }

    gameScreen.popupTable = new Table();
    gameScreen.popupTable.setBackground(skin.getDrawable("shadow"));
    gameScreen.popupTable.setFillParent(true);
    gameScreen.rootGroup.addActor(gameScreen.popupTable);

    Table msgBox = new Table();
    msgBox.setBackground(skin.getDrawable("medium"));
    msgBox.pad(bigPad);
    gameScreen.popupTable.add(msgBox).expandX();

    Label questionLabel =
      new Label(gameScreen.uiContext.bundle.get("Delete_photo?"), skin, "bold-more-lighter");
    msgBox.add(questionLabel).padBottom(bigPad).colspan(2);

    msgBox.row();
    Button okButton = new Button(skin, "orange");
    okButton.add(new Label("-", skin, "icons-dark"));
    okButton.addListener(new ChangeListener() {
      @Override
      public void changed(ChangeEvent event, Actor popupTable) {
        gameScreen.uiContext.sounds.play(gameScreen.uiContext.sounds.clickSound);
        if (gameScreen.saveData.vibrationEnabled) {
          Engine.audio.vibrate(75);
        }

        gameScreen.rootGroup.removeActor(gameScreen.popupTable);
        gameScreen.popupTable = null;

        for (Actor actor : contentStack.getChildren()) {
          if (actor.isVisible()) {
            actor.setTouchable(Touchable.enabled);
          }
        }

        if (imageManager == null) imageManager = new SightImageManager(gameScreen, contentStack, SightEditor2.this, SightEditor2.this);
        imageManager.resolveSight(summaryScreen.resultSet, summaryScreen.resultSet.photo);
      }
    });
    msgBox.add(okButton).height(buttonSize * 2).width(buttonSize * 2).fill().padRight(smallPad);

    Button giveUpButton = new Button(skin, "lighter-orange");
    giveUpButton.add(new Label(gameScreen.uiContext.bundle.get("Cancel"), skin, "caps-soft")).padRight(bigPad).padLeft(bigPad);
    giveUpButton.addListener(new ChangeListener() {
      @Override
      public void changed(ChangeEvent event, Actor popupTable) {
        gameScreen.uiContext.sounds.play(gameScreen.uiContext.sounds.clickSound);
        if (gameScreen.saveData.vibrationEnabled) {
          Engine.audio.vibrate(75);
        }

        gameScreen.rootGroup.removeActor(gameScreen.popupTable);
        gameScreen.popupTable = null;

        for (Actor actor : contentStack.getChildren()) {
          if (actor.isVisible()) {
            actor.setTouchable(Touchable.enabled);
          }
        }
      }
    });
    msgBox.add(giveUpButton).height(buttonSize * 2).fillY().growX();
  }

  @Override
  public void show() {
    String latText = "";
    String lonText = "";

    if (summaryScreen.resultSet.latitude > -200 && summaryScreen.resultSet.longitude > -200) {
      latText = String.format("%.3f", summaryScreen.resultSet.latitude).replace(",", ".");
      lonText = String.format("%.3f", summaryScreen.resultSet.longitude).replace(",", ".");
    }

    latField.setText(latText);
    lonField.setText(lonText);

    if (summaryScreen.resultSet.visited) {
      showVisitDate();
    } else {
      stampTable.setVisible(false);
    }

    contentStack.addActor(this);
    gameScreen.game.currentScreen = this;
  }

  @Override
  public void onShow() {
    if (Math.abs(summaryScreen.resultSet.latitude - latitude) > 0.5 || Math.abs(summaryScreen.resultSet.longitude - longitude) > 0.5) {
      gameScreen.database.execute(
        "UPDATE sights_created SET latitude = "
          + summaryScreen.resultSet.latitude
          + ", longitude = "
          + summaryScreen.resultSet.longitude
          + ", coord_author = '"
          + gameScreen.playerName.replace("'", "''")
          + "' WHERE title_en = '"
          + summaryScreen.resultSet.title.replace("'", "''")
          + "';"
      );
    } else {
      gameScreen.database.execute(
        "UPDATE sights_created SET latitude = "
          + summaryScreen.resultSet.latitude
          + ", longitude = "
          + summaryScreen.resultSet.longitude
          + " WHERE title_en = '"
          + summaryScreen.resultSet.title.replace("'", "''")
          + "';"
      );
    }

    refreshVisited();
  }

  public final void blinkCursor() {
    cursorButton.addAction(Actions.forever(Actions.sequence(
      Actions.run(new Runnable() {
        public void run() {
          cursorButton.setText("~");
        }
      })
      , Actions.delay(0.5f)
      , Actions.run(new Runnable() {
        public void run() {
          cursorButton.setText("_");
        }
      })
      , Actions.delay(0.5f))
    ));
  }

  public final void unloadPhoto() {
    if (photoFile != null) {
      if (!photoFailed) {
        gameScreen.uiContext.assetManager.unload(photoFile.path());
        gameScreen.uiContext.assetManager.finishLoading();
        photoFile = null;
        photoPath = null;
      }
    }
  }

  @Override
  public void onPause() {}

  public final void showVisitDate() {
    Engine.preferences.postRunnable(new Runnable() {
      public void run() {
        stampTable.clear();
        stampTable.add().height(innerWidth / 11);
        stampTable.row();
        String dateValue = new Timestamp(summaryScreen.resultSet.dateAdded * 1000L).toString().substring(0, 10);
        Label dateLabel = new Label(dateValue, skin, "small-red");
        stampTable.add(dateLabel);
        stampTable.setVisible(true);
      }
    });
  }

  @Override
  public void openImageManager(final Pixmap photo) {
    show();
    if (imageManager == null) imageManager = new SightImageManager(gameScreen, contentStack, SightEditor2.this, SightEditor2.this);
    imageManager.saveSightImage(summaryScreen.resultSet, photo);
  }

  public void loadPhoto() {
    photoFile = findPhoto(summaryScreen.resultSet);

    if (photoFile != null) {
      if (photoPath != null) {
        gameScreen.uiContext.assetManager.unload(photoPath);
        gameScreen.uiContext.assetManager.finishLoading();
      }
      gameScreen.uiContext.assetManager.setLoader(Texture.class, gameScreen.uiContext.fallbackLoader);
      try {
        gameScreen.uiContext.assetManager.load(photoFile.path(), Texture.class);
        gameScreen.uiContext.assetManager.finishLoading();

        texture = (Texture) gameScreen.uiContext.assetManager.get(photoFile.path());
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        TextureRegion photoReg = new TextureRegion(texture);

        TextureRegionDrawable photoDrawable = new TextureRegionDrawable(photoReg);
        sideColumn.setBackground(photoDrawable);
        photoPath = photoFile.path();
        photoFailed = false;
        if (photoFile.path().contains("GeoAssets")) {
          deleteButton.setTouchable(Touchable.enabled);
          deleteButton.setVisible(true);
        }
      } catch (Exception e) {
        e.printStackTrace();
        sideColumn.setBackground(skin.getDrawable("crash_photo"));
        photoPath = null;
        photoFailed = true;
        if (photoFile.path().contains("GeoAssets")) {
          deleteButton.setTouchable(Touchable.enabled);
          deleteButton.setVisible(true);
        }
      }
    } else {

      if (summaryScreen.resultSet.type != 8) {
        sideColumn.setBackground(skin.getDrawable("download_sights_pack"));
      } else {
        sideColumn.setBackground(skin.getDrawable("taking_photo"));
      }
      deleteButton.setTouchable(Touchable.disabled);
      deleteButton.setVisible(false);
    }
  }

  public final void refreshVisited() {
    summaryScreen.resultSet.refresh();
    if (summaryScreen.resultSet.visited) {
      showVisitDate();
    } else {
      stampTable.setVisible(false);
    }
  }

  @Override
  public void onTrackingStopped() {
    Engine.preferences.postRunnable(new Runnable() {
      public void run() {
        actionsRow.setTouchable(Touchable.enabled);
        cursorButton.clearActions();
        cursorButton.setText("_");
        cursorButton.setChecked(false);
        latitudeLabel.setText("--.--");
        longitudeLabel.setText("--.--");
        firstInfoLabel.setText("----");
        secondInfoLabel.setText("----");
        infoLabel3.setText("----");
        updateGpsHint();
      }
    });
  }

  @Override
  public void render(float delta) {
    Engine.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    gameScreen.stage.update(delta);
    gameScreen.stage.draw();
  }

  @Override
  public void refreshFields() {
    keypad.show(false);

    String latText = "";
    String lonText = "";

    if (latitude > -200) {
      latText = String.format("%.3f", latitude).replace(",", ".");
    }
    if (longitude > -200) {
      lonText = String.format("%.3f", longitude).replace(",", ".");
    }
    latField.setText(latText);
    lonField.setText(lonText);
    validateCoords(latField);
    latField.setStyle(skin.get("coordinates", TextFieldModStyle.class));
    lonField.setStyle(skin.get("coordinates", TextFieldModStyle.class));
  }

  @Override
  public void refreshView() {
    Engine.preferences.postRunnable(new Runnable() {
      @Override
      public void run() {
      }
    });
  }

  @Override
  public void validateCoords(TextFieldMod target) {

    if (latField.getText().equals("") && lonField.getText().equals("")) {
      gameScreen.database.execute(
        "UPDATE sights_created SET latitude = -200, longitude = -200, coord_author = NULL WHERE title_en = '"
          + summaryScreen.resultSet.title.replace("'", "''") + "';"
      );
      summaryScreen.resultSet.latitude = -200;
      summaryScreen.resultSet.longitude = -200;
      refreshVisited();
    } else {

      if (target.getText().equals("")) {
        if (target == latField) {
          showKeypad(lonField);
        } else {
          showKeypad(latField);
        }
      } else {

        float newLatitude, newLongitude;
        try {
          newLatitude = Float.parseFloat(latField.getText());
        } catch (Exception exception) {
          showKeypad(latField);
          return;
        }
        try {
          newLongitude = Float.parseFloat(lonField.getText());
        } catch (Exception exception) {
          showKeypad(lonField);
          return;
        }

        if (Math.abs(newLatitude - latitude) > 0.5 || Math.abs(newLongitude - longitude) > 0.5) {
          gameScreen.database.execute(
            "UPDATE sights_created SET latitude = "
              + newLatitude
              + ", longitude = "
              + newLongitude
              + ", coord_author = '"
              + gameScreen.playerName.replace("'", "''")
              + "' WHERE title_en = '"
              + summaryScreen.resultSet.title.replace("'", "''")
              + "';"
          );
        } else {
          gameScreen.database.execute(
            "UPDATE sights_created SET latitude = "
              + newLatitude
              + ", longitude = "
              + newLongitude
              + " WHERE title_en = '"
              + summaryScreen.resultSet.title.replace("'", "''")
              + "';"
          );
        }
        summaryScreen.resultSet.latitude = newLatitude;
        summaryScreen.resultSet.longitude = newLongitude;
        refreshVisited();
      }
    }
  }

  @Override
  public void clearFields() {
    keypad.show(false);
    latField.setText("");
    lonField.setText("");
    latField.setStyle(skin.get("coordinates", TextFieldModStyle.class));
    lonField.setStyle(skin.get("coordinates", TextFieldModStyle.class));
    validateCoords(latField);
  }

  @Override
  public void showInfo(String message) {
    Engine.preferences.postRunnable(new Runnable() {
      public void run() {
        String[] parts = message.split(System.getProperty("line.separator"));
        firstInfoLabel.setText(parts[0]);
        firstInfoLabel.setColor(UiConstants.skyBlue);
        secondInfoLabel.setText(parts[1]);
        secondInfoLabel.setColor(UiConstants.skyBlue);
        infoLabel3.setText(parts[2]);
        infoLabel3.setColor(UiConstants.skyBlue);
      }
    });
  }

  @Override
  public void setDistance(final int distance) {
    Engine.preferences.postRunnable(new Runnable() {
      public void run() {
        if (distanceLabel != null) distanceLabel.setText("" + distance);
      }
    });
  }

  @Override
  public void onPhotoChanged() {
    refreshBackground();
    refreshVisited();
    if (gameScreen.popupTable != null) gameScreen.popupTable.toFront();
  }

  @Override
  public void refreshBackground() {
    sideColumn.setBackground(skin.getDrawable("medium"));
    unloadPhoto();
    loadPhoto();
  }

  @Override
  public void enableCheck() {
    Engine.preferences.postRunnable(new Runnable() {
      public void run() {
        actionsRow.setTouchable(Touchable.enabled);
        blinkCursor();
        cursorButton.setChecked(true);
        showGpsRow();
      }
    });
  }

  @Override
  public void shutdownTracking() {
    if (photoController != null) {
      photoController.shutdown();
    }
  }

  @Override
  public void dispose() {
    if (photoController != null) {
      photoController.shutdown();
    }
  }

  @Override
  public void goBack() {
    if (overlayShown) {
      removeActor(bottomPanel);
      for (Actor actor: this.getChildren()) {
        actor.setTouchable(Touchable.enabled);
      }
      overlayShown = false;
    } else {
      if (photoController != null) {
        photoController.shutdown();
      }
      if (photoPath != null) {
        gameScreen.uiContext.assetManager.unload(photoPath);
        gameScreen.uiContext.assetManager.finishLoading();
        photoPath = null;
      }
      contentStack.removeActor(this);
      sightPicker.clear();
      sightPicker.buildContent();
      sightPicker.show();
    }
  }

  @Override
  public void openPhoto(FileHandle file) {
    new PhotoPreview(contentStack, file, gameScreen, this, summaryScreen.resultSet, this, this);
  }

  @Override
  public void release() {
    new ScreenshotDialog(gameScreen, this, summaryScreen.resultSet, contentStack, this).show();
  }

  @Override
  public void onFocus() {}

  @Override
  public void rebuild() {
    buildLayout();
  }

  @Override
  public void resetDistance() {
    Engine.preferences.postRunnable(new Runnable() {
      public void run() {
        if (distanceLabel != null) distanceLabel.setText("x");
        cursorButton.clearActions();
        cursorButton.setText("_");
        cursorButton.setChecked(false);
        latitudeLabel.setText("--.--");
        longitudeLabel.setText("--.--");
        firstInfoLabel.setText("----");
        secondInfoLabel.setText("----");
        infoLabel3.setText("----");
        updateGpsHint();
      }
    });
  }

  @Override
  public void updateDistance(final float latitude, final float longitude) {
    Engine.preferences.postRunnable(new Runnable() {
      public void run() {
        if (!latitudeLabel.getText().toString().equals(String.format("%.3f", latitude).replace(",", ".")) ||
          !longitudeLabel.getText().toString().equals(String.format("%.3f", longitude).replace(",", "."))) {

          latitudeLabel.setText(String.format("%.3f", latitude).replace(",", "."));
          longitudeLabel.setText(String.format("%.3f", longitude).replace(",", "."));
          photoController.onLocationChanged();
          if (checkButton != null) checkButton.setDisabled(false);

          if (summaryScreen.resultSet.latitude < -90 || summaryScreen.resultSet.longitude < -180) {
            return;
          }

          float lat1, lon1;
          try {
            lat1 = Float.parseFloat(latitudeLabel.getText().toString());
            lon1 = Float.parseFloat(longitudeLabel.getText().toString());
          } catch (Exception e) {
            e.printStackTrace();
            return;
          }
          float lat2 = summaryScreen.resultSet.latitude * 0.0174533f;
          float lon2 = summaryScreen.resultSet.longitude * 0.0174533f;

          float c1 = (float) Math.cos(lat2);
          float c2 = (float) Math.cos(lat1 * 0.0174533f);

          float s1 = (float) Math.sin(lat2);
          float s2 = (float) Math.sin(lat1 * 0.0174533f);

          float lond = (lon1 * 0.0174533f) - lon2;

          float cd = (float) Math.cos(lond);
          float sd = (float) Math.sin(lond);

          // great-circle distance in km
          float rad = (float) Math.atan2((float) Math.sqrt(Math.pow(c2 * sd, 2) + Math.pow(c1 * s2 - s1 * c2 * cd, 2)), s1 * s2 + c1 * c2 * cd) * 6372.795f;

          gpsDistanceLabel.setText(String.format("%.1f", rad).replace(".", ","));

          if (rad < summaryScreen.resultSet.visitRadius && !summaryScreen.resultSet.visited) {
            summaryScreen.resultSet.visited = true;
            summaryScreen.resultSet.dateAdded = new Date().getTime() / 1000L;
            showVisitDate();
            gameScreen.database.execute(
              "UPDATE sights_created SET visited = 1, lat_gps = "
                + lat1
                + ", long_gps = "
                + lon1
                + ", date = "
                + summaryScreen.resultSet.dateAdded
                + " WHERE title_en = '"
                + summaryScreen.resultSet.title.replace("'", "''")
                + "';"
            );
            if (summaryScreen.resultSet.useLocalizedNames) {
              gameScreen.database.execute(
                "UPDATE sights_default SET visited = 1, lat_gps = "
                  + lat1 + ", long_gps = " + lon1 + ", date = "
                  + summaryScreen.resultSet.dateAdded
                  + " WHERE title_en = '"
                  + gameScreen.database.store.localizedName(summaryScreen.resultSet.title, summaryScreen.resultSet.type).replace("'", "''") + "'"
              );
            }
          }
        }
      }
    });
  }

  // Screen's, ScreenLifecycle's, Refreshable's, Navigator's, StorageHandler's and the keypad
  // Callback's members under this editor's names (above).
  @Override
  public void pause() {
    onPause();
  }

  @Override
  public void resume() {
    onFocus();
  }

  @Override
  public void onKeyboardShown() {
  }

  @Override
  public void onKeyboardHidden() {
  }

  @Override
  public void onPermissionsGranted() {
    rebuild();
  }

  @Override
  public void onPermissionsDenied() {
    showHint();
  }

  @Override
  public void refresh() {
    onPhotoChanged();
  }

  @Override
  public void onImageReceived(Pixmap pixmap) {
    openImageManager(pixmap);
  }

  @Override
  public void openPhotoEditor(FileHandle file) {
    openPhoto(file);
  }

  @Override
  public void showKeypad() {
    onKeypadShow();
  }

  @Override
  public void hideKeypad() {
    onHide();
  }

  @Override
  public void onInputFinished(TextFieldMod field) {
    validateCoords(field);
  }

  @Override
  public void onExtraKey() {
    refreshFields();
  }

  @Override
  public void clearCoordinates() {
    clearFields();
  }

  @Override
  public void call() {
    onShow();
  }

  /** CountrySelectTable saved more than one country: the editor is built again with the new flags. */
  public void onSaved() {
    rebuild();
  }

  /** SightTitleEditor2 applied new titles: the editor is built again (the picker's key follows the new title). */
  public void refreshList() {
    rebuild();
  }
}
