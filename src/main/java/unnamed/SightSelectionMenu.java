/*
 * Full-screen libGDX table for choosing sights: all, by type, by country and, once the player has
 * created some, their own pack, plus Back. The constructor stores the game, navigator and stack,
 * then builds every row at once. show() pushes the table onto the shared stack and records it as
 * the current screen; hide() reverses that and restores the game's mode and main table. Each
 * option button detaches this table and shows the next panel.
 */
package unnamed;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

public class SightSelectionMenu extends Table implements Screen {
    public GameScreen2 game;
    /**
     * Every size below is derived from this width; field initializers run in declaration order, so
     * it must stay declared first.
     */
    public int screenWidth = GameHolder.ScreenInfo.getWidth();
    /**
     * Holds the screen height, not a scale factor.
     */
    public int uiScale = GameHolder.ScreenInfo.getHeight();
    public ObjectList<Integer> selectedIds = new ObjectList<>();
    public SightHolder navigator;
    /**
     * At width 1200: tinySize 10, smallSize 120, largeSize 516, and mediumSize below 240.
     */
    public final int tinySize = screenWidth / 120, smallSize = (int) (screenWidth * 0.10f), largeSize = (int) (screenWidth * 0.43f);
    public int mediumSize = (int) (screenWidth * 0.2f);
    /**
     * At width 1200: padding 50, smallPadding 25, buttonHeight 60, so each button is 180 high with
     * 200 of side padding.
     */
    public final int padding = screenWidth / 24, smallPadding = screenWidth / 48, buttonHeight = screenWidth / 20;
    public Skin skin;
    public Stack stack;

    public SightSelectionMenu(GameScreen2 game, SightHolder navigator, Stack stack) {

        this.game = game;
        this.navigator = navigator;
        this.stack = stack;
        // The skin must be set before buildMenu, which reads it for every widget.
        skin = game.uiContext.skin;
        buildMenu();
    }

    /**
     * Left empty, and onKeyboardShown forwards here, so keyboard appearance changes nothing in
     * this menu.
     */
    @Override
    public void onLayout() {

    }

    @Override
    public void onMenuAction(String menu) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void hide() {
        // Undoes show() in reverse: detach, hand control back to the game's current mode and main
        // table, then clear the current-screen slot.
        stack.removeActor(this);
        game.selectMode(game.currentMode);
        game.mainTable.setVisible(true);
        game.game.currentScreen = null;
    }

    @Override
    public void show() {
        stack.addActor(this);
        game.game.currentScreen = this;
        // Requests a render so the newly added table gets drawn.
        GameHolder.ScreenInfo.requestRendering();
    }

    @Override
    public void dispose() {

    }

    @Override
    public void render(float f) {
        // color buffer bit
        GameHolder.gl.glClear(16384);
        // Advances the stage's actors by the frame delta before drawing, so actions update every
        // frame.
        game.stage.act(f);
        game.stage.draw();
    }

    public void buildMenu() {
        setBackground(skin.getDrawable("dark"));

        // The title text is looked up by key in the UI bundle; its bottom gap is three paddings,
        // 150 at width 1200.
        add(new Label(game.uiContext.bundle.get("select_sights"), skin, "caps-more-lighter")).padBottom(padding * 3);
        row();

        Actor allButton = new TextButton(game.uiContext.bundle.get("all"), skin, "lighter-caps");
        add(allButton).height(buttonHeight * 3).fillY().growX().padLeft(padding * 4).padRight(padding * 4).padBottom(smallPadding);
        allButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor2) {
                // Every button repeats this feedback: click sound, then vibrate(75) only when the
                // save data enables vibration.
                game.uiContext.sounds.applyVolume(game.uiContext.sounds.clickSound);
                if (game.saveData.vibrationEnabled) GameHolder.Vibrator.vibrate(75);
                // Only detaches this table; unlike hide(), it keeps currentScreen and leaves the
                // main table and mode untouched while the next panel is open.
                stack.removeActor(SightSelectionMenu.this);
                // The boolean is the only difference from the created-pack button below, which
                // passes true.
                new SightPickerTable(false, game, navigator, game.rootGroup).show();
            }
        });
        row();

        Actor byTypeButton = new TextButton(game.uiContext.bundle.get("by_type"), skin, "lighter-caps");
        add(byTypeButton).height(buttonHeight * 3).fillY().growX().padLeft(padding * 4).padRight(padding * 4).padBottom(smallPadding);
        byTypeButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor2) {
                game.uiContext.sounds.applyVolume(game.uiContext.sounds.clickSound);
                if (game.saveData.vibrationEnabled) GameHolder.Vibrator.vibrate(75);
                stack.removeActor(SightSelectionMenu.this);
                // This menu is handed to the type panel, as it is to the country panel.
                new SightSelectionPanel(navigator, game.rootGroup, SightSelectionMenu.this).show();
            }
        });
        row();

        Actor byCountryButton = new TextButton(game.uiContext.bundle.get("by_country"), skin, "lighter-caps");
        add(byCountryButton).height(buttonHeight * 3).fillY().growX().padLeft(padding * 4).padRight(padding * 4);
        byCountryButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor2) {
                game.uiContext.sounds.applyVolume(game.uiContext.sounds.clickSound);
                if (game.saveData.vibrationEnabled) GameHolder.Vibrator.vibrate(75);
                stack.removeActor(SightSelectionMenu.this);
                new ContinentSelectPanel(game, game.rootGroup, SightSelectionMenu.this, navigator).show();
            }
        });
        row();

        // The created-pack row is added only when sightsCreatedCount is positive at build time; it
        // is not re-checked later.
        if (game.sightsCreatedCount > 0) {
            Actor packCreatedButton = new TextButton(game.uiContext.bundle.get("pack_created"), skin, "lighter-caps");
            add(packCreatedButton).height(buttonHeight * 3).fillY().growX().padLeft(padding * 4).padRight(padding * 4).padTop(smallPadding);
            packCreatedButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor2) {
                    game.uiContext.sounds.applyVolume(game.uiContext.sounds.clickSound);
                    if (game.saveData.vibrationEnabled) GameHolder.Vibrator.vibrate(75);
                    stack.removeActor(SightSelectionMenu.this);
                    new SightPickerTable(true, game, navigator, game.rootGroup).show();
                }
            });
            row();
        }

        Actor backButton = new TextButton(game.uiContext.bundle.get("Back"), skin, "orange-tinted-caps");
        // Four paddings of top space set Back apart from the options.
        add(backButton).height(buttonHeight * 3).fillY().growX().padLeft(padding * 4).padRight(padding * 4).padTop(padding * 4);
        backButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor2) {
                game.uiContext.sounds.applyVolume(game.uiContext.sounds.clickSound);
                if (game.saveData.vibrationEnabled) GameHolder.Vibrator.vibrate(75);
                // Back runs the full hide(), restoring the game's screen state.
                SightSelectionMenu.this.hide();
            }
        });
        row();
    }

    // Screen's members under this menu's names (above).
    @Override
    public void goBack() {
        // Back navigation takes the same path as the Back button.
        hide();
    }

    @Override
    public void showMessage(String message) {
        onMenuAction(message);
    }

    @Override
    public void onKeyboardShown() {
        onLayout();
    }

    @Override
    public void onKeyboardHidden() {
        onReset();
    }
}
