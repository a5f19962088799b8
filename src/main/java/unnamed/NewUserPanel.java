/*
 * Builds the new-profile screen: a character card with the state flag and a portrait, male/female
 * toggle buttons, a plus button that starts the photo flow, and Back/OK buttons. A photo comes
 * back through onImageReceived as a Pixmap kept in portraitData, with a Texture built from it for
 * display. Choosing a gender drops that photo and shows the default avatar again. OK runs
 * saveUser, which inserts database rows, updates Settings, then either writes the portrait (temp
 * file, then replace) or goes straight to the next screen. While a popup is shown the other actors
 * are made untouchable, and goBack closes an open popup before it leaves the screen.
 */
package unnamed;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import java.util.Iterator;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import unnamed.GameAssets2.SoundBank;

public class NewUserPanel extends Table implements hf, Releasable, StorageHandler, Navigator {
    public GameScreen2 game;
    public Stack screenStack;
    public Screen parentScreen;
    public Skin skin;

    /**
     * Sits inside the player card's stack; its drawable switches between the pending default
     * avatar and portraitTexture.
     */
    public Image portraitImage;

    public String characterName;
    public String stateId;
    /**
     * Pixels of the chosen photo, owned by this panel. Null means there is no custom portrait, so
     * saveUser skips the file write. It is disposed and nulled on a gender change, on Back, in
     * dispose, and after it is written.
     */
    public Pixmap portraitData;
    /**
     * GPU copy of portraitData for display. It is always freed through disposePortraitTexture
     * before it is replaced, so the old texture does not leak.
     */
    private Texture portraitTexture;

    public TextButton femaleButton;
    public TextButton maleButton;

    public int screenWidth = Gdx.graphics.getWidth();
    public int screenHeight = Gdx.graphics.getHeight();
    public final int spacingLarge;
    public final int spacing;
    public final int spacingSmall;
    public final int buttonHeight;
    public final int tinyInset;
    public final int largeInset;

    /**
     * True while the showMessage popup is attached; goBack checks it to close the popup rather
     * than leave the screen.
     */
    public boolean popupShown = false;
    public Table popup;

    public NewUserPanel(String gId, String sId, GameScreen2 game, Stack screenStack, Screen parentScreen) {
        // All sizes come from the screen width. For a width of 1080: spacingLarge 9, spacing 45,
        // spacingSmall 22 (22.5 truncated), buttonHeight 63, tinyInset 32, largeInset 324.
        this.spacingLarge = screenWidth / 120;
        this.spacing = screenWidth / 24;
        this.spacingSmall = screenWidth / 48;
        this.buttonHeight = screenWidth / 17;

        this.tinyInset = (int)(screenWidth * 0.03f);
        this.largeInset = (int)(screenWidth * 0.30f);

        this.game = game;
        this.screenStack = screenStack;
        this.parentScreen = parentScreen;
        skin = game.uiContext.skin;
        characterName = gId;
        stateId = sId;
        // Runs last because the layout reads skin, game, characterName and stateId, which are set
        // just above.
        buildLayout();
    }

    @Override
    public void showMessage(String message) {
        // Every existing child is disabled before the popup is added, so the popup itself stays
        // touchable.
        Iterator iterator = this.getChildren().iterator();

        while(iterator.hasNext()) {
            Actor child = (Actor)iterator.next();
            child.setTouchable(Touchable.disabled);
        }

        this.popup = new Table();
        this.popup.pad(this.spacing);
        this.popup.setBackground(this.game.uiContext.skin.getDrawable("shadow"));
        // Fills the whole panel, so the shadow background covers everything behind the message
        // box.
        this.popup.setFillParent(true);
        Table infoTable = new Table();
        infoTable.setBackground(this.game.uiContext.skin.getDrawable("medium"));
        infoTable.pad(this.spacing);
        this.popup.add(infoTable).pad(this.spacing).growX();
        final Label hint = new Label(message, this.game.uiContext.skin, "default-semi-shine");
        // An alignment of 1 is libGDX's centre alignment.
        hint.setAlignment(1);
        hint.setWrap(true);
        infoTable.add(hint).padBottom(this.spacingSmall).grow();
        infoTable.row();
        TextButton.TextButtonStyle gotItStyle = new TextButton.TextButtonStyle(this.game.uiContext.skin.getDrawable("more-lighter"), this.game.uiContext.skin.getDrawable("gold"), this.game.uiContext.skin.getDrawable("more-lighter"), this.game.uiContext.fonts.defaultFont);
        gotItStyle.fontColor = UiConstants.darkGray;
        Actor closeBtn = new TextButton(this.game.uiContext.bundle.get("got_it"), gotItStyle);
        closeBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                SoundBank sounds = NewUserPanel.this.game.uiContext.sounds;
                sounds.applyVolume(sounds.clickSound);
                if (NewUserPanel.this.game.saveData.vibrationEnabled) {
                    GameHolder.audio.vibrate(75);
                }

                // The popup is removed before children are re-enabled, so only the panel's own
                // actors get their touch back.
                NewUserPanel.this.removeActor(NewUserPanel.this.popup);
                NewUserPanel.this.popupShown = false;
                Iterator iterator = NewUserPanel.this.getChildren().iterator();

                while(iterator.hasNext()) {
                    Actor child = (Actor)iterator.next();
                    child.setTouchable(Touchable.enabled);
                }

            }
        });
        infoTable.add(closeBtn).height(this.buttonHeight * 1.8F).expandX().padBottom(this.spacingLarge).fill();
        this.addActor(this.popup);
        this.popupShown = true;
    }

    public void buildLayout() {
        // With a width of 1080 and buttonHeight 63: buttonWidth is 756 and imageSize is 163 (163.8
        // truncated).
        final int buttonWidth = (int)(this.screenWidth * 0.7F);
        final int imageSize = (int)(this.buttonHeight * 2.6F);
        final TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle(this.skin.getDrawable("cyan"), this.skin.getDrawable("light"), this.skin.getDrawable("light"), this.game.uiContext.fonts.capsFont);
        Actor okButton = new TextButton(this.game.uiContext.bundle.get("OK"), buttonStyle);
        okButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                SoundBank sounds = NewUserPanel.this.game.uiContext.sounds;
                sounds.applyVolume(sounds.clickSound);
                if (NewUserPanel.this.game.saveData.vibrationEnabled) {
                    GameHolder.audio.vibrate(75);
                }

                NewUserPanel.this.saveUser(NewUserPanel.this.characterName, NewUserPanel.this.stateId);
            }
        });
        // User Panel
        this.setBackground(this.skin.getDrawable("medium"));
        
        // Top spacer
        this.add().expandY().colspan(2);
        this.row();

        // Character card
        Table characterCard = new Table();
        characterCard.setBackground(this.skin.getDrawable("canvas"));
        
        // The card wraps the inner table plus padding. For width 1080 the width is 756+44+18 = 818
        // and the height is 945+44+18 = 1007, using a 0.8 width-to-height ratio.
        this.add(characterCard).width(buttonWidth + spacingSmall * 2 + spacingLarge * 2).height((int)(buttonWidth / 0.8f) + spacingSmall * 2 + spacingLarge * 2).colspan(2);

        // Flag and portrait
        Table royal = new Table();
        royal.setBackground(this.skin.getDrawable("royal"));
        characterCard.add(royal).pad(spacingSmall);

        TextureAtlas.AtlasRegion stateImageRegion;

        // The id "blr" in any case maps to the atlas region "blr_"; any other id is used as the
        // region name unchanged. The same lookup is repeated in openPhotoEditor and release.
        if (stateId.equalsIgnoreCase("blr")) {
            stateImageRegion = this.game.uiContext.worldFlagsAtlas.findRegion("blr_");
        } else {
            stateImageRegion = this.game.uiContext.worldFlagsAtlas.findRegion(stateId);
        }
        PlayerCard card = new PlayerCard(this.game.uiContext, characterName, stateImageRegion, -1, 0);
        royal.add(card).pad(spacingLarge);
        // Starts on the default avatar for male (true), which matches the male button checked
        // below.
        this.game.uiContext.setPendingAvatar(true, null);
        portraitImage = new Image(this.game.uiContext.pendingAvatar);
        portraitImage.setScaling(Scaling.fit);

        card.stack.add(portraitImage);
        // Push avatar down the hierarchy
        portraitImage.toBack();
        card.shineImage.toBack();

        this.row();
        this.add().expandY().colspan(2);
        this.row();

        // Gender Selection
        Table genderTable = new Table();
        this.add(genderTable).colspan(2);

        maleButton = new TextButton("X", skin, "male");
        femaleButton = new TextButton("Y", skin, "female");
        // With programmatic change events off, the setChecked calls inside the listeners, and the
        // initial setChecked below, do not fire the other button's listener, so no loop of toggles
        // occurs.
        maleButton.setProgrammaticChangeEvents(false);
        femaleButton.setProgrammaticChangeEvents(false);

        genderTable.add(maleButton).height(imageSize).width(imageSize).pad(spacingSmall).space(spacing);
        // Selected by default: Male
        maleButton.setChecked(true);
        // The checked button is made untouchable so it cannot be unchecked directly; only pressing
        // the other button switches the selection.
        maleButton.setTouchable(Touchable.disabled);

        genderTable.add(femaleButton).height(imageSize).width(imageSize).pad(spacingSmall).space(spacing);

        maleButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                femaleButton.setChecked(false);
                femaleButton.setTouchable(Touchable.enabled);
                maleButton.setTouchable(Touchable.disabled);
                // buttonStyle is the style object of the OK button, so changing its up drawable
                // turns OK cyan for male and red for female.
                buttonStyle.up = skin.getDrawable("cyan");
                game.uiContext.setPendingAvatar(true, null);
                portraitImage.setDrawable(new TextureRegionDrawable(new TextureRegion(game.uiContext.pendingAvatar)));
                // Switching gender throws away any custom photo: both the texture and the pixmap
                // are freed, so saveUser will not write a portrait.
                disposePortraitTexture();

                if (portraitData != null) {
                    portraitData.dispose();
                    portraitData = null;
                }
            }
        });

        femaleButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                maleButton.setChecked(false);
                maleButton.setTouchable(Touchable.enabled);
                femaleButton.setTouchable(Touchable.disabled);
                buttonStyle.up = skin.getDrawable("red");
                game.uiContext.setPendingAvatar(false, null);
                portraitImage.setDrawable(new TextureRegionDrawable(new TextureRegion(game.uiContext.pendingAvatar)));
                disposePortraitTexture();

                if (portraitData != null) {
                    portraitData.dispose();
                    portraitData = null;
                }
            }
        });

        Actor plusButton = new TextButton("+", skin, "gold-icons-dark");
        plusButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                SoundBank sounds = game.uiContext.sounds;
                sounds.applyVolume(sounds.clickSound);
                if (game.saveData.vibrationEnabled) {
                    GameHolder.audio.vibrate(75);
                }
                // The panel leaves the stack while the permission view runs; it is passed as all
                // three callback roles the view takes, and show() adds it back later.
                screenStack.removeActor(NewUserPanel.this);
                new MediaPermissionView(game, screenStack, NewUserPanel.this, NewUserPanel.this, NewUserPanel.this).show();
            }
        });
        genderTable.add(plusButton).height(imageSize).width(imageSize).pad(spacingSmall).space(spacing);


        // Footer / Buttons
        this.row();
        this.add().expandY().colspan(2);
        this.row();

        Actor backButton = new TextButton(this.game.uiContext.bundle.get("Back"), this.skin, "cancel-new");
        backButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                SoundBank sounds = NewUserPanel.this.game.uiContext.sounds;
                sounds.applyVolume(sounds.clickSound);
                if (NewUserPanel.this.game.saveData.vibrationEnabled) {
                    GameHolder.audio.vibrate(75);
                }

                NewUserPanel.this.goBack();
            }
        });
        // Back takes half the width left after the outer and inner gaps. For 1080 that is
        // (1080-180-9)/2 = 445; OK fills the rest through expandX.
        this.add(backButton).height(this.buttonHeight * 2.2F).width((this.screenWidth - this.spacing * 4 - this.spacingLarge) / 2).fill().padLeft(this.spacing).padBottom(this.spacing).space(this.spacingSmall);
        this.add(okButton).height(this.buttonHeight * 2.2F).expandX().fill().padRight(this.spacing).padBottom(this.spacing).space(this.spacingSmall);
    }

    @Override
    public void goBack() {
        // The first Back press closes an open popup. Only when no popup is shown does Back free
        // the pending pixmap and return to parentScreen.
        if (this.popupShown) {
            this.removeActor(this.popup);
            Iterator iterator = this.getChildren().iterator();

            while(iterator.hasNext()) {
                Actor child = (Actor)iterator.next();
                child.setTouchable(Touchable.enabled);
            }

            this.popupShown = false;
        } else {
            if (portraitData != null) {
                portraitData.dispose();
                portraitData = null;
            }
            screenStack.removeActor(this);
            parentScreen.show();
        }

    }

    @Override
    public void show() {
        screenStack.addActor(this);
        // Registers this panel as the screen manager's current screen; openNextScreen clears it
        // again before switching screens.
        game.game.currentScreen = this;
        // Asks libGDX to render a frame so the re-added panel appears even when continuous
        // rendering is off.
        Gdx.graphics.requestRendering();
    }

    @Override
    public void openPhotoEditor(FileHandle fileHandle) {
        TextureAtlas.AtlasRegion stateImageRegion;

        if (stateId.equalsIgnoreCase("blr")) {
            stateImageRegion = this.game.uiContext.worldFlagsAtlas.findRegion("blr_");
        } else {
            stateImageRegion = this.game.uiContext.worldFlagsAtlas.findRegion(stateId);
        }

        // The crop screen receives this panel as storage handler and navigator, and returns the
        // result through onImageReceived.
        new PhotoCropScreen(fileHandle, game, screenStack, this, this, characterName, stateImageRegion, -1);
    }

    @Override
    public void release() {
        TextureAtlas.AtlasRegion stateImageRegion;

        if (stateId.equalsIgnoreCase("blr")) {
            stateImageRegion = this.game.uiContext.worldFlagsAtlas.findRegion("blr_");
        } else {
            stateImageRegion = this.game.uiContext.worldFlagsAtlas.findRegion(stateId);
        }

        // This panel is passed as the navigator and as the final argument, so results return
        // through this panel's own callbacks.
        ScreenshotPanel screenshotPanel = new ScreenshotPanel(game, screenStack, this, characterName, stateImageRegion, -1, this);
        screenshotPanel.show();
    }

    @Override
    public void onImageReceived(Pixmap pixmap) {
        // Takes ownership of the pixmap; the old texture is freed before the new one is built, and
        // show() puts the panel back on the stack it left when the plus button was pressed.
        portraitData = pixmap;
        disposePortraitTexture();
        portraitTexture = new Texture(pixmap);
        portraitImage.setDrawable(new TextureRegionDrawable(new TextureRegion(portraitTexture)));
        show();
    }

    @Override
    public void onKeyboardHidden() {
        // Builds the portrait texture again from the kept pixmap, which is why portraitData stays
        // alive after its texture exists; with no custom photo nothing changes.
        if (portraitData != null) {
            disposePortraitTexture();
            Texture newTexture = new Texture(portraitData);
            portraitTexture = newTexture;
            TextureRegion newRegion = new TextureRegion(newTexture);

            portraitImage.setDrawable(new TextureRegionDrawable(newRegion));
        }
    }

    @Override
    public void render(float delta) {
        GameHolder.gl.glClear(16384);
        // Advances the shared stage by delta, then draws it.
        game.stage.act(delta);
        game.stage.draw();
    }

    public void saveUser(String characterName, String stateId){

        // Exactly one gender button is checked at any time because of the toggle listeners, so the
        // male state alone decides the gender.
        boolean isMale = maleButton.isChecked();

        game.countryCode = stateId;

        // Single quotes are doubled so the values fit inside SQL string literals; for example,
        // O'Neil becomes 'O''Neil'. Gender is written as 1 or 0.
        String userName = characterName.replace("'", "''");
        String stateValue = stateId.replace("'", "''");
        String query1 = "INSERT INTO users (name, state_id, male) VALUES ('" + userName + "', '" + stateValue + "', " + (isMale ? 1 : 0) + ");";
        String query2 = "INSERT INTO users_af (name) VALUES ('" + userName + "');";
        String query3 = "INSERT INTO users_as (name) VALUES ('" + userName + "');";
        String query4 = "INSERT INTO users_au (name) VALUES ('" + userName + "');";
        String query5 = "INSERT INTO users_eu (name) VALUES ('" + userName + "');";
        String query6 = "INSERT INTO users_na (name) VALUES ('" + userName + "');";
        String query7 = "INSERT INTO users_sa (name) VALUES ('" + userName + "');";

        // The main users row goes in first, then one row for each of the six users_* tables, then
        // ensureUserTables runs with the unescaped name and id.
        game.database.execute(query1);
        game.database.execute(query2);
        game.database.execute(query3);
        game.database.execute(query4);
        game.database.execute(query5);
        game.database.execute(query6);
        game.database.execute(query7);

        game.database.ensureUserTables(characterName, stateId);

        Settings.instance.userName = characterName;
        // The profile count is fixed at 1 and saved together with the name.
        Settings.instance.profileCount = 1;
        Settings.instance.save();

        // With a photo, savePortrait moves on to the next screen itself after a successful write,
        // or through the error popup's OK after a failure.
        if (portraitData != null) {
            savePortrait(portraitData);
        } else {
            // Finish and go to editor without portrait
            openNextScreen();
        }
    }

    public final void openNextScreen() {
        ScreenManager gdxGame = this.game.game;
        // currentScreen is cleared before the switch, so this panel no longer counts as the active
        // screen.
        gdxGame.currentScreen = null;
        gdxGame.setScreen(new AuraScreen3(gdxGame, Settings.instance.userName));
    }

    /**
     * Writes to a "_new" file first. The existing portrait is deleted and replaced only after the
     * write succeeds. Android uses external storage and all other platforms use local storage, where
     * the avatar loader and the profile delete look for it.
     */
    public boolean savePortrait(Pixmap pixmap) {
        // Android stores the file in external storage. Desktop and every other platform store it
        // locally, so the Desktop case and the default case give the same paths.
        FileHandle destinationFile;
        FileHandle tempFile;
        switch (Gdx.app.getType()) {
            case Android:
                destinationFile = Gdx.files.external("GeoAssets/portraits/" + characterName + ".png");
                tempFile = Gdx.files.external("GeoAssets/portraits/" + characterName + "_new.png");
                break;
            case Desktop:
                destinationFile = Gdx.files.local("GeoAssets/portraits/" + characterName + ".png");
                tempFile = Gdx.files.local("GeoAssets/portraits/" + characterName + "_new.png");
                break;
            default:
                destinationFile = Gdx.files.local("GeoAssets/portraits/" + characterName + ".png");
                tempFile = Gdx.files.local("GeoAssets/portraits/" + characterName + "_new.png");
                break;
        }
        try {
            // The temp file is written first, so a failed write leaves any existing portrait
            // untouched.
            PixmapIO.writePNG(tempFile, pixmap);
            pixmap.dispose();
            // portraitData is nulled when it is the same pixmap that was just disposed, so a later
            // dispose or goBack does not free it a second time.
            if (pixmap == portraitData) {
                portraitData = null;
            }
            // The old file is deleted and replaced, the photo path is recorded in the database,
            // and navigation happens, only once the temp file exists.
            if (tempFile.exists()) {
                destinationFile.delete();
                tempFile.file().renameTo(destinationFile.file());
                game.database.setUserPhoto(characterName, "GeoAssets/portraits/" + characterName + ".png");
                openNextScreen();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // A failure deletes any partial temp file and then shows a localized error message.
            if (tempFile.exists()) {
                tempFile.delete();
            }
            reportSaveError(e);
            return false;
        }
    }

    public final void showError(String message) {
        // A popup left by an earlier showError is removed first, so only one popup from this
        // method is attached to rootGroup at a time.
        Table oldPopup = game.popupTable;
        if (oldPopup != null) {
            game.rootGroup.removeActor(oldPopup);
        }
        // Only the visible stack children are disabled, and only those are enabled again when OK
        // is pressed.
        for (Actor child : screenStack.getChildren()) {
            if (child.isVisible()) {
                child.setTouchable(Touchable.disabled);
            }
        }
        game.popupTable = new Table();
        game.popupTable.setBackground(this.skin.getDrawable("shadow"));
        game.popupTable.setFillParent(true);
        game.rootGroup.addActor(game.popupTable);
        Table content = new Table();
        content.setBackground(this.skin.getDrawable("medium"));
        content.pad(spacing);
        game.popupTable.add(content).growX().padRight(spacing).padLeft(spacing);
        Label messageLabel = new Label(message, this.skin, "default-more-lighter");
        messageLabel.setWrap(true);
        content.add(messageLabel).expandX().fill().padBottom(spacing);
        content.row();
        ChangeListener okListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                SoundBank sounds = game.uiContext.sounds;
                sounds.applyVolume(sounds.clickSound);
                if (game.saveData.vibrationEnabled) {
                    GameHolder.audio.vibrate(75);
                }
                game.rootGroup.removeActor(game.popupTable);
                game.popupTable = null;
                for (Actor child : screenStack.getChildren()) {
                    if (child.isVisible()) {
                        child.setTouchable(Touchable.enabled);
                    }
                }
                // After the error is acknowledged, profile creation still continues to the next
                // screen without the portrait.
                openNextScreen();
            }
        };
        TextButton okButton = new TextButton(game.uiContext.bundle.get("OK"), this.skin, "orange-tinted-caps");
        okButton.addListener(okListener);
        content.add(okButton).height(buttonHeight * 3.2f).expandX().fill();
    }

    public void reportSaveError(Exception exception) {
        // A message containing "ENOSPC", or "no space" in any letter case, selects no_space_error.
        // For example, "write failed: ENOSPC (No space left on device)" gives no_space_error; a
        // null or any other message gives write_error.
        showError((exception.getMessage() != null && (exception.getMessage().contains("ENOSPC") || exception.getMessage().toLowerCase(java.util.Locale.ROOT).contains("no space"))) ? game.uiContext.bundle.get("no_space_error") : game.uiContext.bundle.get("write_error"));
    }

    @Override
    public void dispose() {
        // Frees both the pixmap and its texture; both are null-checked, so calling this after
        // savePortrait or goBack is harmless.
        if (portraitData != null) {
            portraitData.dispose();
            portraitData = null;
        }
        disposePortraitTexture();
    }

    /**
     * The null check and the reset make repeated calls harmless, which the gender listeners and
     * onImageReceived rely on before they replace the texture.
     */
    private void disposePortraitTexture() {
        if (portraitTexture != null) {
            portraitTexture.dispose();
            portraitTexture = null;
        }
    }

    @Override
    public void onKeyboardShown() { }

    @Override
    public void pause() { }

    @Override
    public void resume() { }
}
