/*
 * Builds and runs a full-width popup where the player types a name for a new user and toggles
 * vibration and sound effects. The constructor derives all spacing from the screen width, loads
 * every existing name from the users table and then lays out the widgets once. Each keystroke
 * rebuilds userName from the field text and enables the create button only while isNameValid
 * accepts it. Enter or the button then calls createUser, which hides this dialog and opens
 * RegionSelectionTable with this dialog as its return screen. goBack goes either to returnScreen
 * or to the exit dialog.
 */
package unnamed;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;

public class UserSelectDialog extends Table implements Screen {

    /**
     * Cleaned, trimmed copy of the field text, rewritten on every keystroke; it stays null until
     * the first key, and createUser passes it on as it stands.
     */
    public String userName;
    /**
     * Assigned in buildUi after the text field listener is registered; the listener reads it only
     * when a key arrives, by which time it is set.
     */
    public TextButton createButton;
    public Skin skin;
    public int screenWidth;
    public int screenHeight;
    public final TextField nameField;
    public GameScreen2 game;
    public Stack screenStack;
    public Screen returnScreen;
    /**
     * The spacing values below are fixed fractions of the screen width read once in the
     * constructor, so the layout scales with width only.
     */
    public final int tinyPad;
    public final int pad;
    public final int smallPad;
    public final int buttonSize;
    public final int fieldPad;
    public final int wideSize;
    /**
     * Names read from the users table at construction; isNameValid compares against this snapshot,
     * so rows added later are not seen.
     */
    public ObjectList<String> userNames;

    public UserSelectDialog(GameScreen2 game, Stack screenStack, Screen returnScreen) {
        screenWidth = Engine.settings.getWidth();
        screenHeight = Engine.settings.getHeight();
        // Integer division truncates. Example for a width of 1200: tinyPad 10, pad 50, smallPad
        // 25, buttonSize 70 (1200/17 is 70.6), fieldPad 36 and wideSize 360.
        tinyPad = screenWidth / 120;
        pad = screenWidth / 24;
        smallPad = screenWidth / 48;
        buttonSize = screenWidth / 17;
        fieldPad = (int) (screenWidth * 0.03f);
        wideSize = (int) (screenWidth * 0.3f);
        userNames = new ObjectList<>();
        this.game = game;
        this.screenStack = screenStack;
        this.returnScreen = returnScreen;
        skin = game.uiContext.skin;
        // Created here rather than in buildUi because the field is final and show needs it for
        // keyboard focus.
        nameField = new TextField("", skin, "default");

        // Only column 0 of each row is read; every row adds one name, duplicates included.
        QueryResult result = this.game.database.query("SELECT name FROM users");

        while (result.next()) {
            userNames.add(result.getString(0));
        }
        // Must run last, because the layout reads skin, the spacing fields and nameField, all set
        // above.
        buildUi();
    }

    @Override
    public void dispose() { }

    @Override
    public void onKeyboardShown() { }

    @Override
    public void show() {
        // Attaches the dialog to the shared stack and records it as the current screen before
        // focusing the name field.
        screenStack.addActor(this);
        game.game.currentScreen = this;
        game.stage.setKeyboardFocus(nameField);
        // The name field keeps the keyboard focus a tap gives it while the dialog is open.
        game.stage.pendingReset = false;
        // Opens the on-screen keyboard straight away so the player can type without tapping the
        // field first.
        nameField.getOnscreenKeyboard().show(true);
        // Continuous rendering stays on while the dialog is open; createUser and the returning
        // branch of goBack switch it off again.
        Gdx.graphics.setContinuousRendering(true);
    }

    @Override
    public void render(float delta) {
        // 16384 is the OpenGL color buffer bit, so only colour is cleared before the stage is
        // advanced by delta and drawn.
        Gdx.gl.glClear(16384);
        game.stage.act(delta);
        game.stage.draw();
    }

    @Override
    public void pause() {}

    @Override
    public void showMessage(String message) { }

    @Override
    public void goBack() {
        // Reverses the pendingReset change made in show and hides the keyboard before leaving.
        game.stage.pendingReset = true;
        Gdx.input.setOnscreenKeyboardVisible(false);
        // With a screen to return to, the dialog detaches and shows it; without one the exit
        // dialog opens and this dialog stays on the stack.
        if (returnScreen != null) {
            screenStack.removeActor(this);
            returnScreen.show();
            Gdx.graphics.setContinuousRendering(false);
        } else {
            game.showExitDialog();
        }
    }

    /**
     * Reached from the create button and from Enter in the name field. The keyboard is hidden and
     * this dialog removed from the stack before the next dialog shows, and passing this as its
     * return screen lets that dialog come back here.
     */
    public final void createUser() {
        game.stage.pendingReset = true;
        Gdx.input.setOnscreenKeyboardVisible(false);
        game.uiContext.sounds.applyVolume(game.uiContext.sounds.clickSound);
        // A 75 ms vibration is given only when the saved vibration setting is on; the same check
        // guards the other buttons in this dialog.
        if (game.saveData.vibrationEnabled) { Gdx.input.vibrate(75); }
        screenStack.removeActor(this);
        Gdx.graphics.setContinuousRendering(false);
        RegionSelectionTable dialog = new RegionSelectionTable(userName, game, screenStack, this);
        dialog.show();
    }

    public void buildUi() {
        // Content is pinned to the top and popupRoot grows to fill the dialog. Rows are added in
        // order: toggles, header, prompt, field with create button, two notes, policy button, an
        // optional language button and the bottom button. Only the field row uses two cells; the
        // other rows span both columns with colspan(2).
        top();
        Table popupRoot = new Table();
        popupRoot.setBackground(skin.getDrawable("medium"));
        popupRoot.top();
        add(popupRoot).grow();


        Table soundTable = new Table();
        // Despite its name, this toggle controls vibrationEnabled. Its checked state starts from the
        // saved value, and every change is saved immediately.
        final TextButton muteButton = new TextButton("v", skin, "checkboxes2");
        muteButton.setChecked(game.saveData.vibrationEnabled);
        muteButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (muteButton.isChecked()) {
                    game.saveData.vibrationEnabled = true;
                    game.uiContext.sounds.applyVolume(game.uiContext.sounds.clickSound);
                    // Extra feedback through Engine.audio is given only when vibration is switched
                    // on.
                    Engine.audio.vibrate(300);
                } else {
                    game.saveData.vibrationEnabled = false;
                    game.uiContext.sounds.applyVolume(game.uiContext.sounds.clickSound);
                }
                // Saved in both branches, right after the flag changes.
                game.saveData.save();
            }
        });
        // Toggles are squares of twice buttonSize, 140 px at a width of 1200.
        soundTable.add(muteButton).height(buttonSize * 2).width(buttonSize * 2).fill();
        final TextButton muteButton2 = new TextButton("z", skin, "checkboxes2");
        soundTable.add(muteButton2).height(buttonSize * 2).width(buttonSize * 2).fill().space(pad);
        // This toggle controls soundEffectsEnabled. The click sound volume is reapplied only when sound is
        // switched on.
        muteButton2.setChecked(game.saveData.soundEffectsEnabled);

        muteButton2.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (muteButton2.isChecked()) {
                    // Vibration feedback in either branch still depends on the vibration flag, not
                    // on the sound flag being changed.
                    if (game.saveData.vibrationEnabled) { Gdx.input.vibrate(75); }
                    game.saveData.soundEffectsEnabled = true;
                    game.uiContext.sounds.applyVolume(game.uiContext.sounds.clickSound);
                    game.saveData.save();
                } else {
                    if (game.saveData.vibrationEnabled) { Gdx.input.vibrate(75); }
                    game.saveData.soundEffectsEnabled = false;
                    game.saveData.save();
                }
            }
        });

        // colspan(2) makes the toggle row span the two columns that the field and create button
        // use further down.
        popupRoot.add(soundTable).padTop(pad).colspan(2);
        popupRoot.row();

        Label headerLabel = new Label(game.uiContext.bundle.get("add_user_1"), skin, "caps-soft");
        popupRoot.add(headerLabel).height(buttonSize).colspan(2).padTop(pad).padBottom(smallPad);
        popupRoot.row();

        Label labelName = new Label(game.uiContext.bundle.get("add_user_2") + ":", skin, "caps-soft");
        popupRoot.add(labelName).height(buttonSize).colspan(2).padBottom(pad);
        popupRoot.row();

        // Widens the field background's left inset to three tinyPads, 30 px at a width of 1200, so
        // typed text starts clear of the edge.
        nameField.getStyle().background.setLeftWidth(tinyPad * 3);
        // The field takes the left cell and expands across spare width; its height is pad times
        // 2.4, 120 px at a width of 1200.
        popupRoot.add(nameField).height(pad * 2.4f).expandX().fill().padLeft(pad).padBottom(fieldPad);
        nameField.setMessageText(" " + game.uiContext.bundle.get("tap"));
        nameField.setTextFieldListener(new TextField.TextFieldListener() {
            @Override
            public void keyTyped(TextField textField, char keyChar) {
                // userName is rebuilt from the field's whole text on each key rather than from
                // keyChar alone, so deletions are reflected too.
                game.uiContext.sounds.applyVolume(game.uiContext.sounds.typeSound);
                // Drops characters outside the class, collapses runs of whitespace to one space,
                // then trims. Example: " Ann  @ Lee " becomes " Ann   Lee ", then " Ann Lee ",
                // then "Ann Lee".
                userName = textField.getText()
                        .replaceAll("[^\\sa-zA-Z\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430-\u044f\u0410-\u042f\u0451\u0401\u040e\u045e\u0406\u0456\u0454\u0404\u0457\u0407\u0491\u0490I\u0131\u011f\u015f\u011e\u015e\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u04580-9'.,():\"-]", "").replaceAll("[\\s]{2,}", " ");

                userName = userName.trim();
                // Enter or Return creates the user only if earlier keys already enabled the
                // button; otherwise the key just rechecks validity, so an invalid name never
                // reaches createUser this way.
                if ((keyChar == '\n' || keyChar == '\r') && !createButton.isDisabled()) {
                    createUser();
                } else {
                    createButton.setDisabled(!isNameValid(userName)); }
            }
        });
        createButton = new TextButton(game.uiContext.bundle.get("create"), skin, "create");
        // Starts disabled because the field starts empty; only the text field listener enables it.
        createButton.setDisabled(true);
        createButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) { createUser(); }
        });

        // Right-hand cell of the field row, 18 percent of the width: 216 px at 1200.
        popupRoot.add(createButton).height(pad * 2.4f).width(screenWidth * 0.18f).fillX().padRight(pad).padBottom(fieldPad);
        popupRoot.row();

        Label labelLimit1 = new Label("• " + game.uiContext.bundle.get("limit1"), skin, "default-semi-shine");
        labelLimit1.setWrap(true);
        // 8 is libGDX Align.left, so wrapped lines start at the left edge.
        labelLimit1.setAlignment(8);
        popupRoot.add(labelLimit1).colspan(2).padLeft(pad + tinyPad).padRight(pad + tinyPad).padBottom(pad).left().fill();
        popupRoot.row();

        Label labelLimit2 = new Label("• " + game.uiContext.bundle.get("agree_policy") + ":", skin, "default-semi-shine");
        labelLimit2.setWrap(true);
        labelLimit2.setAlignment(8);
        popupRoot.add(labelLimit2).colspan(2).padLeft(pad + tinyPad).padRight(pad + tinyPad).padBottom(smallPad).left().fill();

        Button buttonPolicy = new Button(skin, "language");
        buttonPolicy.defaults().space(pad);
        Label labelPolicy = new Label(game.uiContext.bundle.get("privacy_policy"), skin, "caps-semi-shine");
        buttonPolicy.add(labelPolicy);
        buttonPolicy.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                game.uiContext.sounds.applyVolume(game.uiContext.sounds.clickSound);
                if (game.saveData.vibrationEnabled) { Gdx.input.vibrate(75); }
                // Opening the policy is handed to the game's result listener; the dialog itself
                // stays open.
                game.game.resultListener.openPrivacyPolicy();
            }
        });
        popupRoot.row();
        popupRoot.add(buttonPolicy).expandX().height(buttonSize * 2.4f).fill().padLeft(pad).padRight(pad).padBottom(tinyPad * 2).colspan(2);

        // Bottom buttons
        TextButton backButton;
        // With a known playerName the bottom button is Cancel, which acts only when gameModesTable
        // exists. Otherwise a language button is added, followed by Select_existing when there is
        // a return screen or Exit_app when there is none; both call goBack, which picks the target
        // itself.
        if (game.playerName != null) {
            backButton = new TextButton(game.uiContext.bundle.get("Cancel"), skin, "cancel-new");
            backButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    if (game.gameModesTable != null) {
                        game.uiContext.sounds.applyVolume(game.uiContext.sounds.clickSound);
                        if (game.saveData.vibrationEnabled) { Gdx.input.vibrate(75); }
                        goBack();
                    }
                }
            });
        } else {


            Button buttonLang = new Button(skin, "language");
            buttonLang.defaults().space(pad);
            Label langLabelIcon = new Label("e", skin, "icons-light");
            buttonLang.add(langLabelIcon);
            Label langLabelDesc = new Label(game.uiContext.bundle.get("language"), skin, "caps-soft");
            buttonLang.add(langLabelDesc);
            Label langLabelIcon2 = new Label("e", skin, "icons-gold");
            buttonLang.add(langLabelIcon2);
            buttonLang.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    game.uiContext.sounds.applyVolume(game.uiContext.sounds.clickSound);
                    if (game.saveData.vibrationEnabled) { Gdx.input.vibrate(75); }
                    // Replaces the whole game screen with LanguageScreen, passing playerName on.
                    game.game.setScreen(new LanguageScreen(game.game, game.playerName));
                }
            });
            popupRoot.row();
            popupRoot.add(buttonLang).expandX().height(buttonSize * 2.4f).fill().padLeft(pad).padRight(pad).padBottom(tinyPad * 2).colspan(2);

            if (returnScreen != null) {
                backButton = new TextButton(game.uiContext.bundle.get("Select_existing"), skin, "cancel-new");
                backButton.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        game.uiContext.sounds.applyVolume(game.uiContext.sounds.clickSound);
                        if (game.saveData.vibrationEnabled) { Gdx.input.vibrate(75); }
                        goBack();
                    }
                });
            } else {
                backButton = new TextButton(game.uiContext.bundle.get("Exit_app"), skin, "cancel-new");
                backButton.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        game.uiContext.sounds.applyVolume(game.uiContext.sounds.clickSound);
                        if (game.saveData.vibrationEnabled) { Gdx.input.vibrate(75); }
                        goBack();
                    }
                });
            }
        }

        popupRoot.row();
        // The bottom button is the last full-width row, padded by pad below.
        popupRoot.add(backButton).expandX().height(buttonSize * 2.4f).fill().padLeft(pad).padRight(pad).padBottom(pad).colspan(2);

    }

    @Override
    public void resume() { }

    @Override
    public void onKeyboardHidden() { }

    // A name is valid when no existing user has it (ignoring case) and it uses only allowed characters, 3 to 20 long
    public boolean isNameValid(String value) {
        // Starts valid; the first case-insensitive match against a loaded name makes it false and
        // stops the scan.
        boolean res = true;
        for (String val : userNames) {
            if (val.equalsIgnoreCase(value)) {
                res = false;
                break;
            }
        }
        // The pattern runs only when no duplicate was found, since && short-circuits, and matches
        // must cover the whole string. Example: "Jo" fails at 2 characters even if unused, while
        // "Ann" fails against a stored "ann" before the pattern is tried.
        return res && value.matches("^[\\s-+,ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890\u2019\u2116!`\u00bf?'.;:(){}<>|/@^$\u20ac\u00a1\u00a2\u00a3\u00a5\u00a6\u00a7%=#_&~*\u00b4\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430\u0431\u0432\u0433\u0491\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u0457\u0456\u044a\u044c\u0454\u044b\u044d\u044e\u044f\u0410\u0411\u0412\u0413\u0490\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u0407\u0406\u042a\u042c\u042b\u0404\u042d\u042e\u042f\u040e\u045e\u0131\u011e\u011f\u015e\u015f\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u0458\u0120\u0121\u0113\u0112\u0100\u0101\u0162\u0163]{3,20}$");
    }
}
