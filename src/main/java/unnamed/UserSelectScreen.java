/*
 * Builds and runs a user-picker screen as a Table placed in a shared Stack container. loadUsers
 * queries the database and either builds and shows the list or, when there are no users, opens a
 * UserSelectDialog instead. buildUserList appends a title, a scrolling list with one row per user
 * ordered by points, and the language, new-user and cancel buttons to this table, so it must start
 * from an empty table. A gesture listener on the list turns taps into a user switch and long
 * presses into the delete dialog or an error note. Popups are tracked through game.popupTable, and
 * every query reuses game.queryResult.
 */
package unnamed;

import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;

public class UserSelectScreen extends Table implements Screen {


    /**
     * Sizes are read once, when the screen is constructed, so later resizes do not change them.
     */
    public int screenWidth = Gdx.graphics.getWidth();
    public int screenHeight = Gdx.graphics.getHeight();
    /**
     * Spacing scales with screen width. For a width of 1080: gapLarge 9, gapMedium 45, gapSmall
     * 22, rowHeight 63 and margin 32, with integer conversion dropping the fractions.
     */
    public final int gapLarge = screenWidth / 120, gapMedium = screenWidth / 24, gapSmall = screenWidth / 48,
            rowHeight = screenWidth/17, margin = (int) (screenWidth * 0.03f);
    public GameScreen2 game;
    public Stack container;
    /**
     * Screen to return to from goBack; when it is null, the cancel button becomes an exit button.
     */
    public Screen parentListener;
    /**
     * Holds the user rows inside userScroll; buildUserList clears it before adding rows.
     */
    public final Table userTable = new Table();
    public Skin skin;
    public ScrollPane userScroll;

    public UserSelectScreen(GameScreen2 game, Stack container, Screen parentListener) {
        this.game = game;
        this.container = container;
        this.parentListener = parentListener;
        this.skin = game.uiContext.skin;
    }

    @Override
    public void show() {
        // Adding this table to the container makes it visible; requestRendering asks for a new
        // frame so the change appears even when rendering is not continuous.
        container.addActor(this);
        game.game.currentScreen = this;
        Gdx.graphics.requestRendering();
    }

    @Override
    public void render(float p1)
    {
        // Clears only the color buffer, then advances the shared stage by p1 seconds and draws it.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        game.stage.act(p1);
        game.stage.draw();
    }

    @Override
    public void onKeyboardShown() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void dispose() {

    }

    @Override
    public void goBack() {
        // With a parent screen, this table is detached and the parent is shown again; without one,
        // backing out asks whether to exit the app.
        if (parentListener != null) {
            container.removeActor(this);
            parentListener.show();
        } else {
            game.showExitDialog();
        }
    }

    public void buildUserList() {
        add(new Label(game.uiContext.bundle.get("select_user"), skin, "caps-more-lighter"))
                .height(game.uiContext.fonts.defaultFont.getLineHeight()).pad(gapSmall);
        row();
        userScroll = new ScrollPane(userTable, skin, "users");
        userScroll.setFadeScrollBars(false);
        // Only the vertical axis scrolls and overscrolls; the horizontal axis is locked.
        userScroll.setOverscroll(false, true);
        userScroll.setScrollingDisabled(true, false);
        userScroll.setSmoothScrolling(true);
        userTable.top();
        // Clearing drops any rows left from an earlier build of the list.
        userTable.clear();
        // The row count is only a capacity hint; rows are added as query results arrive.
        Array<Button> userList = new Array<>(game.database.countTableRows("users"));
        // Rows come back with the highest points first, which sets the order on screen.
        game.queryResult = game.database.query("SELECT state_id, name, points FROM users ORDER BY points DESC");
        TextureRegion flag;
        float flagAspect;

        // The green style marks the current player's row; stylec is used for every other user.
        final Button.ButtonStyle style = new Button.ButtonStyle(skin.getDrawable("green-tinted"),
                skin.getDrawable("green"), skin.getDrawable("green-tinted"));
        final Button.ButtonStyle stylec = new Button.ButtonStyle(skin.getDrawable("medium"),
                skin.getDrawable("cyan-tinted"), skin.getDrawable("medium"));
        // i is the index in userList of the row being filled, advancing once per result row.
        int i = 0;
        while (game.queryResult.next()) {
            userList.add(new Button());
            String state = game.queryResult.getString(0);
            String name = game.queryResult.getString(1);
            int points = game.queryResult.getInt(2);
            flag = game.uiContext.tinyFlagsAtlas.findRegion(state);
            // Width follows the flag's aspect ratio at rowHeight: a 30x20 region gives 1.5, so at
            // rowHeight 63 the image is 94.5 wide.
            flagAspect = flag.getRegionWidth() * 1f / flag.getRegionHeight();
            userList.get(i).add(new Image(game.uiContext.tinyFlagsAtlas.findRegion(state))).height(rowHeight)
                    .width(flagAspect * rowHeight).padLeft(gapSmall);
            // In both branches the flag is cell 0 and the name label is cell 1; the gesture
            // listener reads the name from cell 1, so this order must hold.
            if (name.equals(game.playerName)) {
                userList.get(i).setStyle(style);
                userList.get(i).add(new Label(name, skin, "default-soft")).left().expandX().fillX().padLeft(gapSmall);
                // Only the current player's row gets this extra icon before the points.
                userList.get(i).add(new Label("U", skin, "icons-green")).padRight(gapLarge);
                userList.get(i).add(new Label("c", skin, "icons-gold")).padRight(gapLarge);
                userList.get(i).add(new Label("" + Colors.formatCount(points), skin, "small-soft")).left().padRight(gapSmall);
            } else {
                userList.get(i).setStyle(stylec);
                userList.get(i).add(new Label(name, skin, "default-soft")).left().expandX().fillX().padLeft(gapSmall);
                userList.get(i).add(new Label("c", skin, "icons-gold")).padRight(gapLarge);
                userList.get(i).add(new Label("" + Colors.formatCount(points), skin, "small-soft")).left().padRight(gapSmall);

            }
            // Row height is 1.6 times rowHeight, truncated: 100 at rowHeight 63.
            userTable.add(userList.get(i)).expandX().fill().height((int) (rowHeight * 1.6f)).space(gapLarge);
            userTable.row();
            i++;
        }

        add(userScroll).grow().padRight(gapMedium).padLeft(gapMedium).padBottom(gapSmall);
        row();

        final Array<Button> userListFinal = userList;
        // One listener on userTable serves all rows. It finds the row under the touch by testing
        // each row's bounds, which are in userTable coordinates, the same as the listener's x and
        // y.
        ActorGestureListener panListener = new ActorGestureListener() {

            public Rectangle bounds = new Rectangle();

            @Override
            public boolean longPress(Actor p1, float p2, float p3) {
                // While any popup is open, long presses are consumed and ignored.
                if (game.popupTable != null) return true;
                for (Table row : userListFinal) {
                    bounds.set(row.getX(), row.getY(), row.getWidth(), row.getHeight());
                    if (bounds.contains(p2, p3)) {
                        // the second cell of each row holds the user name
                        String name = ((Label) row.getCells().get(1).getActor()).getText().toString();
                        // The current player cannot be deleted, so an error note is shown at the
                        // press height instead.
                        if (!name.equals(game.playerName)) {
                            showDeleteDialog(name);
                        } else {
                            showDeleteError(p3);
                        }
                        break;
                    }
                }
                return true;
            }

            @Override
            public void touchDown(InputEvent p1, float p2, float p3, int p4, int p5) {

            }

            @Override
            public void tap(InputEvent p1, float p2, float p3, int p4, int p5) {
                // Click feedback plays on every tap, even one that hits no row.
                game.uiContext.sounds.applyVolume(game.uiContext.sounds.clickSound);
                if (game.saveData.vibrationEnabled) Gdx.input.vibrate(75);
                for (Table row : userListFinal) {
                    bounds.set(row.getX(), row.getY(), row.getWidth(), row.getHeight());
                    if (bounds.contains(p2, p3)) {
                        String name = ((Label) row.getCells().get(1).getActor()).getText().toString();
                        // Tapping the current player closes this screen and returns to the main
                        // mode view, building the mode buttons on first use.
                        if (game.playerName != null && name.equals(game.playerName)) {
                            container.removeActor(UserSelectScreen.this);
                            game.game.currentScreen = null;
                            game.menuIcon.setText("m");
                            game.mainTable.setVisible(true);
                            if (game.gameModesTable == null) game.buildModeButtons();
                            game.showModeAndSelect(game.currentMode);
                        } else {
                            // Doubling single quotes keeps the name one SQL string literal: a'b
                            // becomes 'a''b'.
                            game.queryResult = game.database.query("SELECT * FROM users WHERE name = '" + name.replace("'", "''") + "'");
                            // Only a name still present in the table is switched to. It is stored
                            // in Settings and saved, and the new screen is set 0.1 s later by the
                            // timer.
                            if (game.queryResult.next()) {
                                Settings.instance.userName = name;
                                Settings.instance.profileCount = 1;
                                game.saveData.save();
                                Timer.instance().scheduleTask(new Timer.Task() {
                                    @Override
                                    public void run() {
                                        game.game.setScreen(new AuraScreen3(game.game, Settings.instance.userName));
                                    }
                                }, 0.1f);
                            }
                        }
                        break;
                    }
                }
            }
        };

        userTable.addListener(panListener);
        // Hint line under the list, sized to one line of the small font.
        add(new Label(game.uiContext.bundle.get("help_delete"), skin, "default-medium"))
                .height(game.uiContext.fonts.smallFont.getLineHeight()).padBottom(gapSmall);
        row();
        // The language button appears only when no player is active.
        if (game.playerName == null) {
            Button languageButton = new Button(skin, "language");
            languageButton.defaults().space(gapMedium);
            languageButton.add(new Label("e", skin, "icons-light"));
            languageButton.add(new Label(game.uiContext.bundle.get("language"), skin, "caps-soft"));
            languageButton.add(new Label("e", skin, "icons-gold"));
            languageButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeListener.ChangeEvent p1, Actor p2) {
                    game.uiContext.sounds.applyVolume(game.uiContext.sounds.clickSound);
                    if (game.saveData.vibrationEnabled) Gdx.input.vibrate(75);
                    game.game.setScreen(new LanguageScreen(game.game, game.playerName));
                }
            });
            add(languageButton).expandX().height(2 * rowHeight).fill().padLeft(gapMedium)
                    .padRight(gapMedium).padBottom(gapSmall);
            row();
        }
        Button addUser = new Button(skin, "add-user");
        addUser.defaults().space(gapMedium);
        addUser.add(new Label("o", skin, "icons-cyan"));
        addUser.add(new Label(game.uiContext.bundle.get("new_user"), skin, "caps-soft"));
        addUser.add(new Label("o", skin, "icons-medium"));
        addUser.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent p1, Actor p2) {
                game.uiContext.sounds.applyVolume(game.uiContext.sounds.clickSound);
                if (game.saveData.vibrationEnabled) Gdx.input.vibrate(75);
                // This table is detached before the dialog opens and is passed to it as its
                // parent.
                container.removeActor(UserSelectScreen.this);
                new UserSelectDialog(game, container, UserSelectScreen.this).show();
            }
        });
        add(addUser).expandX().height(2 * rowHeight).fill().padLeft(gapMedium)
                .padRight(gapMedium).padBottom(gapSmall);
        row();

        TextButton cancelButton;
        ChangeListener cancelListener;
        // Both branches call goBack, which itself chooses between returning to the parent and
        // showing the exit dialog; they differ only in the button text.
        if (parentListener != null) {
            cancelButton = new TextButton(game.uiContext.bundle.get("Cancel"), skin, "cancel-users");
            cancelListener = new ChangeListener() {
                @Override
                public void changed(ChangeListener.ChangeEvent p1, Actor p2) {
                    game.uiContext.sounds.applyVolume(game.uiContext.sounds.clickSound);
                    if (game.saveData.vibrationEnabled) Gdx.input.vibrate(75);
                    goBack();
                }
            };

        } else {
            cancelButton = new TextButton(game.uiContext.bundle.get("Exit_app"), skin, "cancel-users");
            cancelListener = new ChangeListener() {
                @Override
                public void changed(ChangeListener.ChangeEvent p1, Actor p2) {
                    game.uiContext.sounds.applyVolume(game.uiContext.sounds.clickSound);
                    if (game.saveData.vibrationEnabled) Gdx.input.vibrate(75);
                    goBack();
                }
            };
        }
        cancelButton.addListener(cancelListener);
        add(cancelButton).expandX().height(2 * rowHeight).fill().padLeft(gapMedium)
                .padRight(gapMedium).padBottom(2 * gapSmall);

    }

    public void loadUsers() {
        // This only checks whether any user exists, because buildUserList runs its own ordered
        // query. With no users, the dialog opens with no parent screen. Nothing is cleared here,
        // so callers that rebuild an existing list clear the table first, as DeleteFinishTask
        // does.
        game.queryResult = game.database.query("SELECT name FROM users");
        if (game.queryResult.next()) {
            buildUserList();
            show();
        } else new UserSelectDialog(game, container, null).show();
    }

    public void showDeleteDialog(final String name) {
        // The list takes no input until the dialog is cancelled or the delete finishes.
        setTouchable(Touchable.disabled);
        final Table panel;
        // Any open popup is replaced, so game.popupTable refers to this dialog alone.
        if (game.popupTable != null) game.rootGroup.removeActor(game.popupTable);
        game.popupTable = new Table();
        game.popupTable.setBackground(skin.getDrawable("shadow"));
        game.popupTable.setFillParent(true);
        game.rootGroup.addActor(game.popupTable);
        panel = new Table();
        panel.setBackground(skin.getDrawable("medium"));
        panel.pad(gapMedium);
        game.popupTable.add(panel).pad(gapMedium).growX();
        final Label description = new Label(game.uiContext.bundle.get("delete_user"), skin, "default-semi-shine");
        panel.add(description).colspan(2).padBottom(gapSmall);
        panel.row();
        panel.add(new Label(name, skin, "default-soft")).colspan(2).padBottom(gapMedium);
        // The button labelled with the Cancel text closes the dialog and re-enables the list
        // without deleting anything.
        final TextButton yesButton = new TextButton(game.uiContext.bundle.get("Cancel"), skin, "lighter-caps");
        yesButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent p1, Actor p2) {
                game.uiContext.sounds.applyVolume(game.uiContext.sounds.clickSound);
                if (game.saveData.vibrationEnabled) Gdx.input.vibrate(75);
                setTouchable(Touchable.enabled);
                game.rootGroup.removeActor(game.popupTable);
                game.popupTable = null;
            }
        });
        final Button noButton = new Button(skin, "cyan");
        noButton.add(new Label("-", skin, "icons-medium"));
        // The cyan button starts the delete. It fills the listener's yesButton slot and the Cancel
        // button fills its noButton slot; the listener hides both, so this order does not change
        // the result.
        final ConfirmDeleteListener deleteListener = new ConfirmDeleteListener(this, panel, noButton, yesButton, description, name);
        noButton.addListener(deleteListener);
        panel.row();
        // Bottom row: a square delete button twice rowHeight on each side, then the cancel button
        // taking the remaining width.
        panel.add(noButton).height(rowHeight * 2).width(rowHeight * 2).padRight(gapSmall).fill();
        panel.add(yesButton).height(rowHeight * 2).expandX().fill();
    }

    public void showDeleteError(float y) {
        // Unlike showDeleteDialog, this does not remove an existing popup; longPress calls it only
        // when game.popupTable is null.
        setTouchable(Touchable.disabled);
        game.popupTable = new Table();
        game.popupTable.setBackground(skin.getDrawable("clear"));
        game.popupTable.setFillParent(true);
        game.rootGroup.addActor(game.popupTable);
        Table panel = new Table();
        Label label = new Label(game.uiContext.bundle.get("unable_delete"), skin, "small-soft");
        panel.add(label)
                .height(game.uiContext.fonts.smallFont.getLineHeight()).pad(gapMedium);
        game.popupTable.addActor(panel);
        // Drawing once lays out the panel, giving the label the real size that the next two lines
        // rely on.
        game.stage.draw();
        // The panel wraps the label plus gapMedium on each side: a 300-wide label with gapMedium
        // 45 gives a panel 390 wide.
        panel.setWidth(label.getWidth() + gapMedium * 2);
        panel.setHeight(label.getHeight() + gapMedium * 2);
        // The press height is converted from list coordinates into the popup's space, which
        // accounts for scrolling and for where the popup sits.
        Vector2 press = userTable.localToStageCoordinates(new Vector2(0, y));
        game.popupTable.stageToLocalCoordinates(press);
        // The panel is centred horizontally on the screen at the converted press height.
        panel.setPosition(screenWidth / 2, press.y, Align.center);
        panel.setBackground(skin.getDrawable("cyan"));

        // hide the message again after two seconds
        game.popupTable.addAction(Actions.sequence(Actions.delay(2f), Actions.run(new Runnable() {
            @Override
            public void run() {
                // Restores input and drops the popup reference so that long presses work again.
                setTouchable(Touchable.enabled);
                game.rootGroup.removeActor(game.popupTable);
                game.popupTable = null;
            }
        })));
    }

    @Override
    public void onKeyboardHidden() {

    }

    @Override
    public void showMessage(String msg) {

    }


}
