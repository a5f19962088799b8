/*
 * Builds the settings and profile menu as a scene2d Table that show places into the owner's Stack,
 * with sound and vibration toggles and buttons leading to language, photo, user, help, about,
 * privacy and exit. Every button listener plays the click sound and may vibrate, then either
 * removes this menu from the stack and opens another view, or raises a popup over the owner's root
 * group through owner.popupTable. A chosen photo comes back through openPhotoEditor and
 * onImageReceived to savePortrait, whose failures reach showDialog via showSaveError. goBack first
 * closes any message overlay and only then leaves the menu.
 */
package unnamed;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;

import java.util.Locale;

/**
 * Acts as the menu view and as the callback target handed to the photo permission, crop and
 * screenshot views; show registers it as owner.game.currentScreen, and goBack or a completed save
 * clears that again.
 */
public class ProfileMenu extends Table implements Releasable, StorageHandler, Navigator, hf {
    /**
     * Filled by showAbout from the asset manager each time the about popup opens, so it stays null
     * until then.
     */
    public Texture appIcon;
    /**
     * Full-size layer built by showMessage and added as a child of this table; goBack and the
     * got-it button remove it again.
     */
    public Table overlay;
    /**
     * Assigned in buildMenu; show reads the sound and vibration settings into them again each time
     * the menu returns.
     */
    public TextButton featureToggle, secondToggle;
    /**
     * Screen width in pixels, read once when the object is built; every size below derives from
     * it, so a later resize leaves these sizes unchanged.
     */
    public int screenUnit = Gdx.graphics.getWidth();
    public int screenScale = Gdx.graphics.getHeight();
    /**
     * Integer sizes truncate: at a width of 1080 smallPad is 9, pad 45, halfPad 22, buttonSize 63,
     * checkSize 151 from 151.2, and spacing 32 from 32.4. Field initializers run before the
     * constructor body, so all of these are ready when buildMenu runs.
     */
    public final int smallPad = screenUnit / 120;
    public final int pad = screenUnit / 24;
    public final int halfPad = screenUnit / 48;
    public final int buttonSize = screenUnit / 17;
    public final int checkSize = (int) (buttonSize * 2.4f);
    public final int spacing = (int) (screenUnit * 0.03f);
    /**
     * True from showMessage until the overlay is dismissed; goBack uses it to choose between
     * closing the overlay and leaving the menu.
     */
    public boolean overlayShown = false;
    public final GameScreen2 owner;
    /**
     * Container this menu is added to by show and removed from whenever a button leads to another
     * view.
     */
    public Stack stack;
    public Skin skin;

    /**
     * buildMenu reads skin and owner while creating every widget, so both fields are assigned
     * before it is called; the menu is only laid out here and joins the stack later, in show.
     */
    public ProfileMenu(GameScreen2 owner, Stack stack) {
        this.owner = owner;
        this.skin = owner.uiContext.skin;
        this.stack = stack;
        buildMenu();
    }

    /**
     * Disables every current child before the overlay is added, so the overlay, added last, is the
     * only touchable layer; with fillParent it covers the whole menu table. Both dismissal paths
     * reverse these two steps.
     */
    @Override
    public void showMessage(String content) {
        // Disable menu items under the overlay
        for (Actor item : getChildren()) {
            item.setTouchable(Touchable.disabled);
        }
        overlay = new Table();
        overlay.pad(pad);
        overlay.setBackground(owner.uiContext.skin.getDrawable("shadow"));
        overlay.setFillParent(true);
        Table window = new Table();
        window.setBackground(owner.uiContext.skin.getDrawable("medium"));
        window.pad(pad);
        // The window grows horizontally inside the padded shadow layer and keeps its natural
        // height.
        overlay.add(window).pad(pad).growX();
        Label title = new Label(content, owner.uiContext.skin, "default-semi-shine");
        title.setAlignment(1);
        title.setWrap(true);
        window.add(title).padBottom(halfPad).grow();
        window.row();
        // The style takes up, down and checked drawables and then the font, so the button looks
        // the same up and checked and shows the gold drawable only while pressed.
        TextButton.TextButtonStyle cyanTintedStyle = new TextButton.TextButtonStyle(owner.uiContext.skin.getDrawable("more-lighter"), owner.uiContext.skin.getDrawable("gold"), owner.uiContext.skin.getDrawable("more-lighter"), owner.uiContext.fonts.defaultFont);
        cyanTintedStyle.fontColor = UiConstants.darkGray;
        Actor ok = new TextButton(owner.uiContext.bundle.get("got_it"), cyanTintedStyle);
        ok.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                //Audio segment
                owner.uiContext.sounds.applyVolume(owner.uiContext.sounds.clickSound);
                if (owner.saveData.vibrationEnabled) {
                    Gdx.input.vibrate(75);
                }
                // The overlay is removed before the loop, so re-enabling touch reaches only the
                // menu's own items.
                removeActor(overlay);
                overlayShown = false;
                //Set menu items elements on
                for (Actor item : getChildren()) {
                    item.setTouchable(Touchable.enabled);
                }
            }
        });
        // OK fills the window width at 1.8 times buttonSize, 113.4 at a width of 1080.
        window.add(ok).height(buttonSize * 1.8f).expandX().padBottom(smallPad).fill();
        addActor(overlay);
        overlayShown = true;
    }

    /**
     * savePortrait disposes the pixmap in every outcome, so the caller must not use it after this
     * call.
     */
    @Override
    public void onImageReceived(Pixmap pixmap) {
        savePortrait(pixmap);
    }

    @Override
    public void onKeyboardShown() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    /**
     * Works in two stages: with an overlay up only the overlay closes and touch returns to the
     * menu items; otherwise the menu leaves the stack, stops being the current screen, gets its
     * menu icon text back and asks the owner to show its current mode again. The back button in
     * buildMenu routes here too.
     */
    @Override
    public void goBack() {
        if (overlayShown) {
            removeActor(overlay);
            //Set menu items elements on
            for (Actor item : getChildren()) {
                item.setTouchable(Touchable.enabled);
            }
            overlayShown = false;
        } else {
            stack.removeActor(this);
            owner.game.currentScreen = null;
            owner.menuIcon.setText("m");
            owner.showModeAndSelect(owner.currentMode);
        }
    }

    /**
     * Reverses the hiding done by the new-user, change-user and attribution flows by making every
     * root child visible, then adds the menu to the stack and registers it as the current screen.
     */
    @Override
    public void show() {
        // Show all actors on the root
        for (Actor actor : owner.rootGroup.getChildren()) {
            actor.setVisible(true);
        }
        stack.addActor(this);
        owner.game.currentScreen = this;
        //Update sound and vibration
        featureToggle.setChecked(owner.uiContext.settings.soundEffectsEnabled);
        secondToggle.setChecked(owner.uiContext.settings.vibrationEnabled);

        // Asks for a frame so the newly added menu is drawn even when continuous rendering is off.
        Gdx.graphics.requestRendering();

    }

    /**
     * Passes this menu in two callback positions, along with the player's name, the flag region
     * looked up by the owner's country code and the score; nothing here keeps a reference to the
     * new crop view.
     */
    @Override
    public void openPhotoEditor(FileHandle imagePath) {
        new PhotoCropScreen(imagePath, owner, stack, this, this, owner.playerName, owner.uiContext.tinyFlagsAtlas.findRegion(owner.countryCode), owner.score);
    }

    @Override
    public void dispose() {
    }

    /**
     * Acts before drawing so running actions, such as the delayed language switch, advance by
     * delta before the frame is drawn.
     */
    @Override
    public void render(float delta) {
        // Clear the color buffer
        Gdx.gl.glClear(16384);
        owner.stage.act(delta);
        owner.stage.draw();
    }

    /**
     * Hides the owner's main table and opens a screenshot panel on the root group, with this menu
     * in two callback positions and the same name, flag and score as the crop view.
     */
    @Override
    public void release() {
        owner.mainTable.setVisible(false);
        new ScreenshotPanel(owner, owner.rootGroup, this, owner.playerName, owner.uiContext.tinyFlagsAtlas.findRegion(owner.countryCode), owner.score, this).show();
    }

    /**
     * Lays out this table top to bottom: a group with the two toggles and the language button on
     * one row and the photo button across all three columns below, a spacer, new-user and
     * change-user buttons, another spacer, help, attributions, about and privacy buttons, a last
     * spacer, and a bar holding exit and back.
     */
    public void buildMenu() {
        Table bottomGroup = new Table();
        // expandX with fill lets the top group take the full width between the side pads.
        add(bottomGroup).padTop(smallPad).padRight(pad).padLeft(pad).expandX().fill();
        row();
        // Empty cells with expandY soak up spare height and share it between the three spacer
        // rows, so the button groups spread over the screen.
        add().expandY();
        row();
        featureToggle = new TextButton("z", skin, "checkboxes");
        // With programmatic events off, setChecked here and in show updates the look without
        // running the listener below.
        featureToggle.setProgrammaticChangeEvents(false);
        // Starts from the saved setting; show repeats this each time the menu returns.
        featureToggle.setChecked(owner.uiContext.settings.soundEffectsEnabled);
        featureToggle.addListener(
                new ChangeListener() {
                    @Override
                    public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                        // Turning sound on sets the flag before applyVolume is called with the
                        // click sound, and the off branch makes no such call; both branches
                        // vibrate first when the saved vibration flag allows it.
                        if (featureToggle.isChecked()) {
                            if (owner.saveData.vibrationEnabled) {
                                Gdx.input.vibrate(75);
                            }
                            owner.uiContext.settings.soundEffectsEnabled = true;
                            owner.uiContext.sounds.applyVolume(owner.uiContext.sounds.clickSound);
                            // Saving on every change persists the choice at once, however the app
                            // is left afterwards.
                            owner.uiContext.settings.save();

                        } else {
                            if (owner.saveData.vibrationEnabled) {
                                Gdx.input.vibrate(75);
                            }
                            owner.uiContext.settings.soundEffectsEnabled = false;
                            owner.uiContext.settings.save();

                        }
                    }
                });
        // Both toggles sit in square cells of checkSize, 151 by 151 at a width of 1080.
        bottomGroup.add(featureToggle).height(checkSize).width(checkSize).fill().space(smallPad);

        secondToggle = new TextButton("v", skin, "checkboxes");
        secondToggle.setProgrammaticChangeEvents(false);
        secondToggle.setChecked(owner.uiContext.settings.vibrationEnabled);
        secondToggle.addListener(
                new ChangeListener() {
                    @Override
                    public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                        // In both branches the click plays after vibrationEnabled changes. Turning
                        // vibration on also calls Gdx.input.vibrate with 300 instead of the 75 used elsewhere.
                        if (secondToggle.isChecked()) {
                            owner.uiContext.settings.vibrationEnabled = true;
                            owner.uiContext.sounds.applyVolume(owner.uiContext.sounds.clickSound);
                            Gdx.input.vibrate(300);
                        } else {
                            owner.uiContext.settings.vibrationEnabled = false;
                            owner.uiContext.sounds.applyVolume(owner.uiContext.sounds.clickSound);
                        }
                        // Saving after either branch persists the vibration choice at once.
                        owner.uiContext.settings.save();
                    }
                });
        bottomGroup.add(secondToggle).height(checkSize).width(checkSize).fill().space(smallPad);

        Button setLanguage = new Button(skin, "language");
        // The cell defaults put pad space between the three labels inside the button.
        setLanguage.defaults().space(pad);
        setLanguage.add(new Label("e", skin, "icons-light"));
        setLanguage.add(new Label(owner.uiContext.bundle.get("language"), skin, "caps-soft"));
        setLanguage.add(new Label("e", skin, "icons-gold"));
        setLanguage.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent changeEvent, Actor actor) {
                //touch sound
                owner.uiContext.sounds.applyVolume(owner.uiContext.sounds.clickSound);
                if (owner.saveData.vibrationEnabled) {
                    Gdx.input.vibrate(75);
                }
                // The switch runs 0.1 seconds later through an action on bottomGroup; actions only
                // advance while stage.act runs, which render drives. When it fires, the menu
                // leaves the stack and the game's screen becomes a new language screen for the
                // current player.
                bottomGroup.addAction(Actions.sequence(
                        Actions.delay(0.1f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                stack.removeActor(ProfileMenu.this);
                                owner.game.setScreen(new LanguageScreen(owner.game, owner.playerName));
                            }
                        })
                ));
            }
        });
        // expandX gives the language button whatever width remains after the two square toggles.
        bottomGroup.add(setLanguage).height(checkSize).expandX().fill().space(smallPad);
        bottomGroup.row();


        Button changeImage = new Button(skin, "photo");
        changeImage.defaults().space(pad);
        changeImage.add(new Label("t", skin, "icons-semi-shine"));
        changeImage.add(new Label(owner.uiContext.bundle.get("change_photo"), skin, "caps-semi-shine"));
        changeImage.add(new Label("t", skin, "icons-light"));
        changeImage.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeListener.ChangeEvent changeEvent, Actor actor) {
                //touch sound
                owner.uiContext.sounds.applyVolume(owner.uiContext.sounds.clickSound);
                if (owner.saveData.vibrationEnabled) {
                    Gdx.input.vibrate(75);
                }
                // The menu leaves the stack before the permission view opens; this menu is passed
                // in three callback positions, and openPhotoEditor and onImageReceived are the
                // methods through which the photo flow can reach it again.
                stack.removeActor(ProfileMenu.this);
                new MediaPermissionView(owner, stack, ProfileMenu.this, ProfileMenu.this, ProfileMenu.this).show();
            }
        });
        // colspan(3) stretches the photo button under both toggles and the language button.
        bottomGroup.add(changeImage).expandX().height(checkSize).fill().colspan(3);

        Button newUser = new Button(skin, "new");
        newUser.defaults().space(pad);
        newUser.add(new Label("o", skin, "icons-cyan"));
        newUser.add(new Label(owner.uiContext.bundle.get("new_user"), skin, "caps-soft"));
        newUser.add(new Label("o", skin, "icons-light"));
        newUser.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent changeEvent, Actor actor) {
                //Audio
                owner.uiContext.sounds.applyVolume(owner.uiContext.sounds.clickSound);
                if (owner.saveData.vibrationEnabled) {
                    Gdx.input.vibrate(75);
                }
                // The user flows remove the menu, hide every root child and open their own view on
                // the root group; show makes the root children visible again when the menu
                // returns.
                stack.removeActor(ProfileMenu.this);
                // Hide all actors on the root
                for (Actor actor11 : owner.rootGroup.getChildren()) {
                    actor11.setVisible(false);
                }
                new UserSelectDialog(owner, owner.rootGroup, ProfileMenu.this).show();
            }
        });
        // This and the following buttons go straight into the menu table, not into bottomGroup,
        // each on its own row.
        add(newUser).expandX().height(checkSize).fill().padLeft(pad).padRight(pad).padBottom(smallPad);
        row();
        Button selectUser = new Button(skin, "change");
        selectUser.defaults().space(pad);
        selectUser.add(new Label("K", skin, "icons-cyan"));
        selectUser.add(new Label(owner.uiContext.bundle.get("change_user"), skin, "caps-soft"));
        selectUser.add(new Label("K", skin, "icons-light"));
        selectUser.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeListener.ChangeEvent changeEvent, Actor actor) {
                //Audio
                owner.uiContext.sounds.applyVolume(owner.uiContext.sounds.clickSound);
                if (owner.saveData.vibrationEnabled) {
                    Gdx.input.vibrate(75);
                }
                stack.removeActor(ProfileMenu.this);
                // Hide all actors on the root
                for (Actor actor11 : owner.rootGroup.getChildren()) {
                    actor11.setVisible(false);
                }
                // Unlike the other flows, this one is started through loadUsers rather than show.
                new UserSelectScreen(owner, owner.rootGroup, ProfileMenu.this).loadUsers();
            }
        });
        add(selectUser).expandX().height(checkSize).fill().padLeft(pad).padRight(pad);
        row();
        add().expandY();
        row();
        Button help = new Button(skin, "help");
        help.defaults().space(pad);
        help.add(new Label("?", skin, "icons-gold"));
        help.add(new Label(owner.uiContext.bundle.get("help"), skin, "caps-soft"));
        help.add(new Label("?", skin, "icons-medium"));
        help.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent changeEvent, Actor actor) {
                //Audio
                owner.uiContext.sounds.applyVolume(owner.uiContext.sounds.clickSound);
                if (owner.saveData.vibrationEnabled) {
                    Gdx.input.vibrate(75);
                }
                // Help opens as a popup on the root group while the menu stays in the stack.
                showHelp();
            }
        });
        add(help).expandX().height(checkSize).fill().padLeft(pad).padRight(pad).padBottom(smallPad);
        row();

        Button attribution = new Button(skin, "attr");
        attribution.defaults().space(pad);
        attribution.add(new Label("q", skin, "icons-more-lighter"));
        attribution.add(new Label(owner.uiContext.bundle.get("attributions"), skin, "caps-semi-shine"));
        attribution.add(new Label("q", skin, "icons-medium"));
        attribution.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent changeEvent, Actor actor) {
                //Audio
                owner.uiContext.sounds.applyVolume(owner.uiContext.sounds.clickSound);
                if (owner.saveData.vibrationEnabled) {
                    Gdx.input.vibrate(75);
                }
                // Hides the root like the user flows before opening the attribution view with this
                // menu to return to.
                stack.removeActor(ProfileMenu.this);
                // Hide all actors on the root
                for (Actor actor1 : owner.rootGroup.getChildren()) {
                    actor1.setVisible(false);
                }
                new AboutScreen(ProfileMenu.this, owner, owner.rootGroup).show();
            }
        });
        add(attribution).expandX().height(checkSize).fill().padLeft(pad).padRight(pad).padBottom(smallPad);
        row();

        Button about = new Button(skin, "about");
        about.defaults().space(pad);
        about.add(new Label("l", skin, "icons-more-lighter"));
        about.add(new Label(owner.uiContext.bundle.get("about"), skin, "caps-semi-shine"));
        about.add(new Label("l", skin, "icons-medium"));
        about.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent changeEvent, Actor actor) {
                //Audio
                owner.uiContext.sounds.applyVolume(owner.uiContext.sounds.clickSound);
                if (owner.saveData.vibrationEnabled) {
                    Gdx.input.vibrate(75);
                }
                // About is also a popup and leaves the menu in the stack.
                showAbout();
            }
        });
        add(about).expandX().height(checkSize).fill().padLeft(pad).padRight(pad).padBottom(smallPad);
        row();

        Button privacyPolicyBtn = new Button(skin, "about");
        privacyPolicyBtn.defaults().space(pad);
        privacyPolicyBtn.add(new Label(owner.uiContext.bundle.get("privacy_policy"), skin, "caps-semi-shine"));
        privacyPolicyBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent changeEvent, Actor actor) {
                //Audio
                owner.uiContext.sounds.applyVolume(owner.uiContext.sounds.clickSound);
                if (owner.saveData.vibrationEnabled) {
                    Gdx.input.vibrate(75);
                }
                openPrivacyPolicy();
            }
        });
        add(privacyPolicyBtn).expandX().height(checkSize).fill().padLeft(pad).padRight(pad).padBottom(smallPad);
        row();

        add().expandY();
        row();

        // Exit and back share this last row; grow on each cell splits its width between them.
        Table buttonGroupBottom = new Table();
        add(buttonGroupBottom).expandX().height(checkSize).fill().padLeft(pad).padRight(pad).padBottom(pad);

        Button exit = new Button(skin, "exit");
        exit.defaults().space(smallPad);
        exit.add(new Label("V", skin, "icons-black"));
        exit.add(new Label(owner.uiContext.bundle.get("Exit"), skin, "caps-black"));
        exit.addListener(
                new ChangeListener() {
                    @Override
                    public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                        //Audio
                        owner.uiContext.sounds.applyVolume(owner.uiContext.sounds.clickSound);
                        if (owner.saveData.vibrationEnabled) {
                            Gdx.input.vibrate(75);
                        }
                        // Asks the application to quit without saving anything here; each toggle
                        // already saved its setting when it changed.
                        Gdx.app.exit();
                    }
                });
        buttonGroupBottom.add(exit).grow().space(smallPad);

        Button back = new Button(skin, "cyan");
        back.defaults().space(smallPad);
        back.add(new Label("b", skin, "icons-black"));
        back.add(new Label(owner.uiContext.bundle.get("Back"), skin, "caps-black"));
        back.addListener(
                new ChangeListener() {
                    @Override
                    public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                        //Audio
                        owner.uiContext.sounds.applyVolume(owner.uiContext.sounds.clickSound);
                        if (owner.saveData.vibrationEnabled) {
                            Gdx.input.vibrate(75);
                        }
                        // Routes through goBack so an open message overlay closes first instead of
                        // the menu being left.
                        goBack();
                    }
                });
        buttonGroupBottom.add(back).grow().space(smallPad);

    }

    /**
     * Writes the pixmap as the player's portrait and returns true after pointing the database and
     * avatar at it and returning the owner to mode 0; on any exception it removes the temporary
     * file, shows an error dialog and returns false. The pixmap is disposed either way.
     */
    public boolean savePortrait(Pixmap pixmap) {
        FileHandle hrPortraitFile;
        FileHandle newHrPortraitFile;
        //Select directory depending on the platform
        switch (Gdx.app.getType()) {
            //Android local
            case Android:
                // Android keeps portraits in external storage and every other platform in local
                // storage; both names come from playerName, so a player named p1 gets p1.png plus
                // a temporary p1_new.png in the portraits folder.
                hrPortraitFile = Gdx.files.external("GeoAssets/portraits/" + owner.playerName + ".png");
                newHrPortraitFile = Gdx.files.external("GeoAssets/portraits/" + owner.playerName + "_new.png");
                break;
            //Desktop local
            case Desktop:
                hrPortraitFile = Gdx.files.local("GeoAssets/portraits/" + owner.playerName + ".png");
                newHrPortraitFile = Gdx.files.local("GeoAssets/portraits/" + owner.playerName + "_new.png");
                break;
            //Other platforms
            default:
                // The default branch repeats the desktop paths, so both file handles are assigned
                // before the try block on every platform.
                hrPortraitFile = Gdx.files.local("GeoAssets/portraits/" + owner.playerName + ".png");
                newHrPortraitFile = Gdx.files.local("GeoAssets/portraits/" + owner.playerName + "_new.png");
        }
        try {
            // Write the new portrait next to the old one, then replace it
            try {
                PixmapIO.writePNG(newHrPortraitFile, pixmap);
            } finally {
                // Disposing in finally frees the pixmap's native memory whether or not the write
                // throws.
                pixmap.dispose();
            }
            // The old file is deleted only after the new one has been written. If PixmapIO.writePNG throws,
            // the previous portrait stays in place and the catch removes only the partial _new
            // file.
            if (hrPortraitFile.exists()) {
                hrPortraitFile.delete();
            }
            // Moves the temporary file onto the final name through java.io.File, a name the
            // deletion above has just freed.
            newHrPortraitFile.file().renameTo(hrPortraitFile.file());
            // The database and avatar get the same relative path on every platform; which storage
            // root holds the file depends on the branch above.
            owner.database.setUserPhoto(owner.playerName, "GeoAssets/portraits/" + owner.playerName + ".png");
            owner.uiContext.setAvatar("GeoAssets/portraits/" + owner.playerName + ".png");
            // Back to the main view: the current screen is cleared, the main and game-modes tables
            // are shown and mode 0 is selected, the same reset the error dialog's OK performs.
            owner.game.currentScreen = null;
            owner.mainTable.setVisible(true);
            owner.menuIcon.setText("m");
            owner.gameModesTable.setVisible(true);
            owner.selectMode(0);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            if (newHrPortraitFile.exists()) {
                newHrPortraitFile.delete();
            }
            showSaveError(e);
            return false;
        }
    }

    /**
     * Only visible root children lose touch input; hidden ones are left as they are. The popup
     * becomes owner.popupTable on the root group, and its close button hands back to
     * owner.closeDialog.
     */
    public void showAbout() {
        // Block under actors
        for (Actor underActor : owner.rootGroup.getChildren()) {
            if (!underActor.isVisible()) {
            } else {
                underActor.setTouchable(Touchable.disabled);
            }
        }
        owner.popupTable = new Table();
        owner.popupTable.setFillParent(true);
        owner.rootGroup.addActor(owner.popupTable);

        // A dark window fills the popup and holds a content table that grows above a close button
        // on its last row.
        Table window = new Table();
        window.setBackground(owner.uiContext.skin.getDrawable("dark"));
        window.pad(halfPad);

        owner.popupTable.add(window).grow();

        Table mainTableBg = new Table();
        window.add(mainTableBg).grow().padBottom(halfPad);
        window.row();

        Label warning = new Label(owner.uiContext.bundle.get("WARNING"), skin, "sticker");
        warning.setColor(UiConstants.steelGray);
        warning.setAlignment(1);
        warning.setWrap(true);
        mainTableBg.add(warning).expandX().fill().padRight(pad).padLeft(pad).padTop(halfPad);
        mainTableBg.row();
        // The two expandY cells, one above the logo and one above the buttons, share spare height
        // so the content spreads vertically.
        mainTableBg.add().expandY();
        mainTableBg.row();

        Table logoem = new Table();
        mainTableBg.add(logoem).expandX().fill();

        // Registers the avatar loader for textures, queues the icon and blocks in finishLoading
        // until it is ready, so get below finds it; this runs on every call to showAbout.
        owner.uiContext.assetManager.setLoader(Texture.class, owner.uiContext.avatarLoader);
        owner.uiContext.assetManager.load("images/app_icon.png", Texture.class);
        owner.uiContext.assetManager.finishLoading();
        appIcon = owner.uiContext.assetManager.get("images/app_icon.png", Texture.class);
        // Linear filtering smooths the icon when it is scaled into the half-width square, 540 by
        // 540 at a width of 1080.
        appIcon.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Image aboutImage = new Image(appIcon);
        aboutImage.setScaling(Scaling.fillY);
        logoem.add(aboutImage).width(screenUnit * 0.5f).height(screenUnit * 0.5f).padBottom(pad);
        mainTableBg.row();
        mainTableBg.add(new Label(owner.uiContext.bundle.get("0_app_name_1"), skin, "caps-cyan-cyan"));
        mainTableBg.row();
        mainTableBg.add(new Label(owner.uiContext.bundle.get("0_app_name_2"), skin, "caps-gold")).padBottom(pad);
        mainTableBg.row();
        Label versionLabel = new Label("v.103", skin, "sticker");
        versionLabel.setColor(UiConstants.steelGray);
        mainTableBg.add(versionLabel).padBottom(halfPad);
        mainTableBg.row();
        Label supportEmailText = new Label("contact@mailbox.example", skin, "sticker");
        supportEmailText.setColor(UiConstants.azure);
        // Tapping the address opens it through a mailto URI and recolors the label to show it was
        // followed; the color lasts only for this popup.
        supportEmailText.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("mailto:contact@mailbox.example");
                supportEmailText.setColor(UiConstants.violetBlue);
            }
        });
        mainTableBg.add(supportEmailText).padBottom(pad);
        mainTableBg.row();
        mainTableBg.add().expandY();
        mainTableBg.row();

        // The rating and support buttons share this style and the same cell settings.
        Button rateApp = new Button(skin, "light-gold");
        Label rateAppText;
        // A non-negative rateTime shows the star row with the rate text. After the button
        // has been tapped it is -1, and only the feedback text is shown.
        if (owner.saveData.rateTime >= 0) {
            rateApp.add(new Label("33333", skin, "icons-medium")).padRight(halfPad);
            rateAppText = new Label(owner.uiContext.bundle.get("rate_app"), skin, "small-semi-shine");
        } else {
            rateAppText = new Label(owner.uiContext.bundle.get("rate_feedback"), skin, "small-semi-shine");
        }
        rateApp.add(rateAppText);
        // Each of these buttons is twice buttonSize tall, 126 at a width of 1080, and spans the
        // width between the side pads.
        mainTableBg.add(rateApp).expandX().padRight(pad).padLeft(pad).height(buttonSize * 2).fill().space(smallPad);
        rateApp.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                //touch sound
                owner.uiContext.sounds.applyVolume(owner.uiContext.sounds.clickSound);
                if (owner.saveData.vibrationEnabled) {
                    Gdx.input.vibrate(75);
                }
                // Opens the store page, then sets rateTime to -1 and saves, so the next showAbout
                // builds the feedback variant; the label in the open popup is not rebuilt.
                owner.game.resultListener.openStorePage();
                owner.saveData.rateTime = -1;
                owner.saveData.save();
            }
        });

        mainTableBg.row();

        Button supportDeveloper = new Button(skin, "light-gold");

        // The atlas must hold this region: findRegion returns null for a missing name, and the
        // ratio below would then throw.
        TextureRegion flag = owner.uiContext.tinyFlagsAtlas.findRegion("ukr");
        // The flag width follows the region's width/height ratio at buttonSize height: buttonSize 58
        // and a ratio of 1.5 give a width of 87.
        float aspectRatio = (float) flag.getRegionWidth() / (float) flag.getRegionHeight();
        Image flagImage = new Image(flag);
        supportDeveloper.add(flagImage).height(buttonSize).width(buttonSize * aspectRatio).padRight(halfPad);
        Label rateAppText2;
        rateAppText2 = new Label(owner.uiContext.bundle.get("support_developer"), skin, "small-semi-shine");
        supportDeveloper.add(rateAppText2);
        mainTableBg.add(supportDeveloper).expandX().padRight(pad).padLeft(pad).height(buttonSize * 2).fill().space(smallPad);
        supportDeveloper.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                //touch sound
                owner.uiContext.sounds.applyVolume(owner.uiContext.sounds.clickSound);
                if (owner.saveData.vibrationEnabled) {
                    Gdx.input.vibrate(75);
                }
                // Hands off to owner.showShop; the popup itself is not closed here.
                owner.showShop();
            }
        });
        mainTableBg.row();
        mainTableBg.add().expandY();
        mainTableBg.row();
        Actor close = new TextButton(owner.uiContext.bundle.get("Back"), skin, "cyan-small");
        close.addListener(
                new ChangeListener() {
                    @Override
                    public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                        //touch sound
                        owner.uiContext.sounds.applyVolume(owner.uiContext.sounds.clickSound);
                        if (owner.saveData.vibrationEnabled) {
                            Gdx.input.vibrate(75);
                        }
                        owner.closeDialog();
                    }
                });
        // The close button is two default-font line heights tall and spans the window width.
        window.add(close).height(owner.uiContext.fonts.defaultFont.getLineHeight() * 2).expandX().fill();
    }

    /**
     * Shows a modal message whose OK both dismisses it and resets the owner to mode 0. Any earlier
     * popup is removed first. Touch is disabled on the visible children of the stack, while
     * showAbout and showHelp disable the root group's children.
     */
    public final void showDialog(String message) {
        // Block under actors
        if (owner.popupTable != null) owner.rootGroup.removeActor(owner.popupTable);
        for (Actor underActor : stack.getChildren()) {
            if (!underActor.isVisible()) {
            } else {
                underActor.setTouchable(Touchable.disabled);
            }
        }
        owner.popupTable = new Table();
        owner.popupTable.setBackground(skin.getDrawable("shadow"));
        owner.popupTable.setFillParent(true);
        owner.rootGroup.addActor(owner.popupTable);
        Table errorWindow = new Table();
        errorWindow.setBackground(skin.getDrawable("medium"));
        errorWindow.pad(pad);
        // The window takes the full width minus the side pads; the shadow layer behind it fills
        // the root group.
        owner.popupTable.add(errorWindow).growX().padRight(pad).padLeft(pad);
        Label errorMessage = new Label(message, skin, "default-more-lighter");
        errorMessage.setWrap(true);
        errorWindow.add(errorMessage).expandX().fill().padBottom(pad);
        errorWindow.row();

        Actor okButton = new TextButton(owner.uiContext.bundle.get("OK"), skin, "orange-tinted-caps");
        okButton.addListener(
                new ChangeListener() {
                    @Override
                    public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                        //touch sound
                        owner.uiContext.sounds.applyVolume(owner.uiContext.sounds.clickSound);
                        if (owner.saveData.vibrationEnabled) {
                            Gdx.input.vibrate(75);
                        }
                        // Clearing popupTable after removal lets the next showDialog skip its
                        // removal step.
                        owner.rootGroup.removeActor(owner.popupTable);
                        owner.popupTable = null;
                        // Restores touch only to stack children that are visible, mirroring the
                        // blocking loop above.
                        for (Actor actor2 : stack.getChildren()) {
                            if (actor2.isVisible()) {
                                actor2.setTouchable(Touchable.enabled);
                            }
                        }
                        // After the message, the owner goes back to its main view with mode 0
                        // selected, as after a successful save.
                        owner.game.currentScreen = null;
                        owner.mainTable.setVisible(true);
                        owner.menuIcon.setText("m");
                        owner.gameModesTable.setVisible(true);
                        owner.selectMode(0);
                    }
                });
        // OK is 3.2 times buttonSize tall, 201.6 at a width of 1080.
        errorWindow.add(okButton).height(buttonSize * 3.2f).expandX().fill();
    }

    /**
     * Builds the help popup the same way as showAbout, but its content sits in a vertically
     * scrolling pane. The content table has two columns, a narrow marker column and a wide text
     * column; headings and panels use colspan(2) to span both, and the sample widgets are made
     * untouchable so they only illustrate.
     */
    public void showHelp() {
        // Block under actors
        for (Actor underActor : owner.rootGroup.getChildren()) {
            if (!underActor.isVisible()) {
            } else {
                underActor.setTouchable(Touchable.disabled);
            }
        }
        owner.popupTable = new Table();
        owner.popupTable.setFillParent(true);
        owner.rootGroup.addActor(owner.popupTable);

        Table window = new Table();
        window.setBackground(owner.uiContext.skin.getDrawable("dark"));
        window.pad(halfPad);

        owner.popupTable.add(window).grow();

        Table mainTableBg = new Table();
        mainTableBg.pad(halfPad);

        // Main table scrollable
        ScrollPane scrollPane = new ScrollPane(mainTableBg, skin, "default");
        // The scrollbar stays visible, only vertical overscroll is allowed and horizontal
        // scrolling is off, so the content is sized to the pane width and the wrapped labels break
        // inside it.
        scrollPane.setFadeScrollBars(false);
        scrollPane.setOverscroll(false, true);
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setSmoothScrolling(true);
        window.add(scrollPane).grow().padBottom(halfPad);
        window.row();

        // Section 0
        mainTableBg.add(new Label(owner.uiContext.bundle.get("in_game_control"), skin, "small-gold")).padBottom(halfPad).padTop(halfPad).colspan(2);
        mainTableBg.row();
        Label panel1Dash1 = new Label("• ", skin, "default-semi-shine");
        panel1Dash1.setAlignment(2);
        // The bullet cell fills its column without expanding, which leaves the remaining width to
        // the wrapping text cell.
        mainTableBg.add(panel1Dash1).padBottom(halfPad).padLeft(smallPad).fill();
        Label panel1Text1 = new Label(owner.uiContext.bundle.get("in_game_control_1"), skin, "default-semi-shine");
        panel1Text1.setAlignment(8);
        panel1Text1.setWrap(true);
        mainTableBg.add(panel1Text1).padBottom(halfPad).expandX().fill();
        mainTableBg.row();
        Label panel1Dash2 = new Label("• ", skin, "default-semi-shine");
        panel1Dash2.setAlignment(2);
        mainTableBg.add(panel1Dash2).padBottom(halfPad).padLeft(smallPad).fill();
        Label panel1Text2 = new Label(owner.uiContext.bundle.get("in_game_control_2"), skin, "default-semi-shine");
        panel1Text2.setAlignment(8);
        panel1Text2.setWrap(true);
        mainTableBg.add(panel1Text2).padBottom(halfPad).expandX().fill();
        mainTableBg.row();

// SECTION 1 table hor1
        mainTableBg.add();
		Table panel1 = new Table();
		mainTableBg.add(panel1).expandX().fill();

        TextureRegion example1Large = skin.getRegion("help1");
		float ex1aspectRatio = (float) example1Large.getRegionWidth() / (float) example1Large.getRegionHeight();
		Image example1LargeImage = new Image(skin.getDrawable("help1"));
		example1LargeImage.setScaling(Scaling.fillX);
		// The height is the width divided by the region's width/height ratio. At screenUnit 1000 the
		// width is 500, and a ratio of 2 gives a height of 250.
		panel1.add(example1LargeImage).width(screenUnit * 0.5f).height((screenUnit * 0.5f/ex1aspectRatio)).colspan(2);

        panel1.row();
        Label panel1Label1 = new Label(owner.uiContext.bundle.get("in_game_control_label_1"), skin, "default-semi-shine");
        panel1Label1.setAlignment(10);
        panel1Label1.setWrap(true);
        // The two captions split panel1's width, with pad space between them.
        panel1.add(panel1Label1).expandX().fill().spaceRight(pad);
        Label panel1Label2 = new Label(owner.uiContext.bundle.get("in_game_control_label_2"), skin, "default-semi-shine");
        panel1Label2.setAlignment(10);
        panel1Label2.setWrap(true);
        panel1.add(panel1Label2).expandX().fill().spaceLeft(pad);
//END OF SECTION 1 table hor1

//SECTION 2 starts
        mainTableBg.row();
        mainTableBg.add(new Label(owner.uiContext.bundle.get("certificate"), skin, "small-gold")).padBottom(halfPad).padTop(pad).colspan(2);
        mainTableBg.row();
// SECTION 2 table hor2 start
        Table panel2 = new Table();
        // panel2 spans both columns of the content table and uses two columns of its own for its
        // rows.
        mainTableBg.add(panel2).expandX().fill().colspan(2);

        TextureRegion example2Large = skin.getRegion("help2");
		float ex2aspectRatio = (float) example2Large.getRegionWidth() / (float) example2Large.getRegionHeight();
		Image example2LargeImage = new Image(skin.getDrawable("help2"));
		example2LargeImage.setScaling(Scaling.fillY);
		// The height is the width over the region's ratio, as in section 1, but with fillY
		// scaling.
		panel2.add(example2LargeImage).width(screenUnit * 0.5f).height((screenUnit * 0.5f/ex2aspectRatio)).padBottom(pad).colspan(2);

        panel2.row();
        // Each step row puts a top-aligned marker glyph in the narrow left cell and the wrapping
        // text in the right cell, followed by a spacer row halfPad tall across both columns.
        panel2.add(new Label("а", skin, "icons-red")).padLeft(halfPad).padRight(halfPad).top();
        Label panel2Dash1 = new Label(owner.uiContext.bundle.get("help_c1"), skin, "default-semi-shine");
        panel2Dash1.setAlignment(8);
        panel2Dash1.setWrap(true);
        panel2.add(panel2Dash1).expandX().fillX();
        panel2.row();
        panel2.add().height(halfPad).colspan(2);
        panel2.row();
        panel2.add(new Label("б", skin, "icons-teal-l")).padLeft(halfPad).padRight(halfPad).top();
        Label panel2Dash2 = new Label(owner.uiContext.bundle.get("help_c2"), skin, "default-semi-shine");
        panel2Dash2.setAlignment(8);
        panel2Dash2.setWrap(true);
        panel2.add(panel2Dash2).expandX().fillX();
        panel2.row();
        panel2.add().height(halfPad).colspan(2);
        panel2.row();
        panel2.add(new Label("в", skin, "icons-yellow")).padLeft(halfPad).padRight(halfPad).top();
        Label panel2Dash3 = new Label(owner.uiContext.bundle.get("help_c3"), skin, "default-semi-shine");
        panel2Dash3.setAlignment(8);
        panel2Dash3.setWrap(true);
        panel2.add(panel2Dash3).expandX().fillX();
        panel2.row();
        panel2.add().height(halfPad).colspan(2);
        panel2.row();
        panel2.add(new Label("г", skin, "icons-green")).padLeft(halfPad).padRight(halfPad).top();
        Label panel2Dash4 = new Label(owner.uiContext.bundle.get("help_c4"), skin, "default-semi-shine");
        panel2Dash4.setAlignment(8);
        panel2Dash4.setWrap(true);
        panel2.add(panel2Dash4).expandX().fillX();
        panel2.row();
        panel2.add().height(halfPad).colspan(2);
        panel2.row();

//SECTION 2 statistics sample
        panel2.add();
        Table statisticsBorder = new Table();
        panel2.add(statisticsBorder).growX().padRight(halfPad);
        statisticsBorder.setBackground(skin.getDrawable("semi-shine-border"));
        statisticsBorder.padRight(halfPad).padLeft(halfPad).padBottom(halfPad);
        Table statisticsTop = new Table();
        // The top part spans five columns to match the row below: activate button, score box,
        // separator, total box and refresh button.
        statisticsBorder.add(statisticsTop).colspan(5);
        statisticsTop.add(new Label("%", skin, "icons-more-lighter")).padRight(smallPad);
        Actor sub1 = new Label("----", skin, "sticker");
        sub1.setColor(UiConstants.midGray);
        statisticsTop.add(sub1).padRight(halfPad);
        statisticsTop.add(new Label("1", skin, "icons-more-lighter")).padRight(smallPad);
        Actor sub2 = new Label("----", skin, "sticker");
        sub2.setColor(UiConstants.midGray);
        statisticsTop.add(sub2);
        statisticsTop.row();
        Actor sub3 = new Label("----", skin, "sticker");
        sub3.setColor(UiConstants.midGray);
        statisticsTop.add(sub3).colspan(4);
        statisticsBorder.row();

        // Sample widgets in this panel have touch disabled, so they look like the real controls
        // but ignore taps.
        Actor activateButton = new TextButton("_", skin, "more-lighter-shine-icons");
        activateButton.setTouchable(Touchable.disabled);
        statisticsBorder.add(activateButton).width(buttonSize * 2).height(buttonSize * 2).space(halfPad);
        // Score
        Label about1Label = new Label("--.--", skin, "caps-more-lighter");
        Container<Label> progressScoreLabel = new Container<Label>(about1Label);
        progressScoreLabel.setBackground(skin.getDrawable("more-lighter-border"));
        statisticsBorder.add(progressScoreLabel).height(buttonSize * 2).expandX().fill();

        // A narrow separator cell; its spacing is 0.6 of smallPad, 5.4 at a width of 1080.
        statisticsBorder.add(new Label(",", skin, "bold-more-lighter")).height(buttonSize * 2).space(smallPad * 0.6f);
        // Total score
        Label about2Label = new Label("--.--", skin, "caps-more-lighter");
        Container<Label> totalProgressScoreLabel = new Container<Label>(about2Label);
        totalProgressScoreLabel.setBackground(skin.getDrawable("more-lighter-border"));
        statisticsBorder.add(totalProgressScoreLabel).height(buttonSize * 2).expandX().fill();

        Button refreshButton = new Button(skin, "lighter-orange");
        refreshButton.setTouchable(Touchable.disabled);
        refreshButton.add(new Label(".", skin, "icons-soft"));
        statisticsBorder.add(refreshButton).height(buttonSize * 2f).width(buttonSize * 2f).fill().space(halfPad);

        statisticsBorder.row();

        Table footer = new Table();
        footer.left();
        // The footer spans all five columns and left-aligns its hint.
        statisticsBorder.add(footer).height(buttonSize * 2f).expandX().fill().colspan(5);
        footer.add(new Label("^", skin, "icons-green")).padLeft(pad).padRight(halfPad);
        footer.add(new Label(owner.uiContext.bundle.get("Enable_to_visited"), skin, "default-green"));

        panel2.row();
        panel2.add().height(halfPad).colspan(2);
        panel2.row();
        panel2.add(new Label("д", skin, "icons-orange")).padLeft(halfPad).padRight(halfPad).top();
        Label panel2Dash5 = new Label(owner.uiContext.bundle.get("help_c5"), skin, "default-semi-shine");
        panel2Dash5.setAlignment(8);
        panel2Dash5.setWrap(true);
        panel2.add(panel2Dash5).expandX().fillX();
        panel2.row();
        panel2.add().height(halfPad).colspan(2);
        panel2.row();
        panel2.add(new Label("е", skin, "icons-gold")).padLeft(halfPad).padRight(halfPad).top();
        Label panel2Dash6 = new Label(owner.uiContext.bundle.get("help_c6"), skin, "default-semi-shine");
        panel2Dash6.setAlignment(8);
        panel2Dash6.setWrap(true);
        panel2.add(panel2Dash6).expandX().fillX();
        panel2.row();
        panel2.add().height(halfPad).colspan(2);
        panel2.row();
        panel2.add(new Label("ж", skin, "icons-cyan")).padLeft(halfPad).padRight(halfPad).top();
        Label panel2Dash7 = new Label(owner.uiContext.bundle.get("help_c7"), skin, "default-semi-shine");
        panel2Dash7.setAlignment(8);
        panel2Dash7.setWrap(true);
        panel2.add(panel2Dash7).expandX().fillX();
        panel2.row();
        panel2.add().height(pad).colspan(2);
        panel2.row();
        Label panel2Text = new Label(owner.uiContext.bundle.get("help_editor"), skin, "default-semi-shine");
        panel2Text.setAlignment(8);
        panel2Text.setWrap(true);
        panel2.add(panel2Text).padLeft(halfPad).padRight(halfPad).growX().colspan(2);
        panel2.row();
        panel2.add().height(halfPad).colspan(2);
        panel2.row();
// SECTION 2 editor buttons sample
        Table panel5 = new Table();
        panel5.setBackground(skin.getDrawable("gold-border"));
        panel2.add(panel5).growX().colspan(2).padTop(halfPad);
        panel5.pad(halfPad);
        Button panel5Button1 = new Button(skin, "cyan-tinted");
        panel5Button1.setTouchable(Touchable.disabled);
        panel5.add(panel5Button1).height(buttonSize * 2f).width(buttonSize * 4f).fill().spaceRight(spacing);
        panel5Button1.add(new Label("Н", skin, "icons-soft")).padRight(halfPad);
        panel5Button1.add(new Label("[", skin, "icons-soft"));
        Button panel5Button2 = new Button(skin, "lighter-orange");
        panel5Button2.setTouchable(Touchable.disabled);
        panel5.add(panel5Button2).height(buttonSize * 2f).expandX().fill().spaceRight(spacing);
        panel5Button2.add(new Label(owner.uiContext.bundle.get("edit"), skin, "small-soft")).space(halfPad);
        panel5Button2.add(new Label("[", skin, "icons-orange"));
        Button panel5Button3 = new Button(skin, "lighter-orange");
        panel5Button3.setTouchable(Touchable.disabled);
        panel5.add(panel5Button3).height(buttonSize * 2f).expandX().fill();
        panel5Button3.add(new Label(owner.uiContext.bundle.get("create"), skin, "small-soft")).space(halfPad);
        panel5Button3.add(new Label("[", skin, "icons-orange"));
        panel2.row();
        panel2.add().height(halfPad).colspan(2);
        panel2.row();
        // Close sits in the window below the scroll pane, so it stays in view while the content
        // scrolls.
        Actor close = new TextButton(owner.uiContext.bundle.get("Back"), skin, "cyan-small");
        close.addListener(
                new ChangeListener() {
                    @Override
                    public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                        //touch sound
                        owner.uiContext.sounds.applyVolume(owner.uiContext.sounds.clickSound);
                        if (owner.saveData.vibrationEnabled) {
                            Gdx.input.vibrate(75);
                        }
                        owner.closeDialog();
                    }
                });
        window.add(close).height(owner.uiContext.fonts.defaultFont.getLineHeight() * 2).expandX().fill();
    }

    /**
     * Leaves opening the policy to the game's result listener.
     */
    public void openPrivacyPolicy() {
        owner.game.resultListener.openPrivacyPolicy();
    }

    @Override
    public void onKeyboardHidden() {
    }

    /**
     * The no-space message is picked when the exception text contains "ENOSPC" or "no space", and
     * the "no space" match ignores case. A null message or any other text gives the generic write error.
     */
    public void showSaveError(Exception e) {
        String message;
        // Locale.ROOT keeps the lowercasing independent of the device language, so the no space
        // match behaves the same on every device.
        if (e.getMessage() != null && (e.getMessage().contains("ENOSPC") || e.getMessage().toLowerCase(Locale.ROOT).contains("no space"))) {
            message = owner.uiContext.bundle.get("no_space_error");
        } else {
            message = owner.uiContext.bundle.get("write_error");
        }
        // Goes through showDialog, so dismissing the error also returns the owner to mode 0.
        showDialog(message);
    }
}
