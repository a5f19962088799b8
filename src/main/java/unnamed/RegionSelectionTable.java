/*
 * Builds a full-screen table that greets the player by name and offers six region buttons in a
 * two-column grid, plus a Back button. The table lives in a Stack shared with other screens. show
 * adds it and marks it as the game's current screen, and goBack removes it and shows the previous
 * screen. Picking a region removes it and shows a RegionTestScreen instead. All sizes are fixed
 * fractions of the screen width, read once in the constructor.
 */
package unnamed;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.Gdx;

/**
 * Lets the player pick their region.
 */
public class RegionSelectionTable extends Table implements Screen {
    public String playerName;
    public Stack stack;
    public GameScreen2 game;
    public Screen previousScreen;
    public Skin skin;

    public int screenWidth, screenHeight;

    public final int padTiny;
    public final int padSmall;
    public final int padMedium;

    public final int buttonRowHeight;

    public final int textPad;
    public final int buttonSize;

    @Override
    public void showMessage(String message) {

    }

    public RegionSelectionTable(String playerName, GameScreen2 game, final Stack stack, Screen previousScreen) {
        // Define pads and paddings
        screenWidth = Gdx.graphics.getWidth();
        screenHeight = Gdx.graphics.getHeight();

        // screenWidth is an int, so each division truncates: at a width of 1080, padTiny is 9,
        // padSmall is 45 and padMedium is 22, which makes padSmall twice padMedium.
        padTiny = (int) (screenWidth / 120);
        padSmall = (int) (screenWidth / 24);
        padMedium = (int) (screenWidth / 48);

        buttonRowHeight = (int) (screenWidth / 17);

        // The cast truncates the float products: at 1080, textPad is 32 and buttonSize is 324, and
        // buttonRowHeight above is 63.
        textPad = (int) (screenWidth * 0.03f);
        buttonSize = (int) (screenWidth * 0.3f);

        this.game = game;
        this.stack = stack;
        this.previousScreen = previousScreen;

        // skin, playerName and the pad fields must all be set before buildButtons runs, because it
        // reads each of them.
        skin = game.uiContext.skin;

        this.playerName = playerName;

        buildButtons();
    }

    @Override
    public void pause() {

    }

    @Override
    public void onKeyboardShown() {

    }

    @Override
    public void onKeyboardHidden() {

    }

    @Override
    public void goBack() {
        // Takes this table off the shared stack before the previous screen's show runs.
        stack.removeActor(this);
        previousScreen.show();
    }

    @Override
    public void show() {
        stack.addActor(this);
        game.game.currentScreen = this;
        // requestRendering asks libGDX for a frame, which the change needs in order to be drawn
        // when continuous rendering is off.
        Gdx.graphics.requestRendering();
    }

    @Override
    public void render(float delta) {
        // 16384 is the color buffer bit
        Gdx.gl.glClear(16384);
        game.stage.act(delta);
        game.stage.draw();
    }

    @Override
    public void dispose() {

    }

    @Override
    public void resume() {

    }

    /**
     * Every region listener calls this static entry point, and it only forwards to
     * startRegionTest.
     */
    public static void onRegionPicked(RegionSelectionTable screen, String region) {
        screen.startRegionTest(region);
    }

    public final void startRegionTest(String region) {
        // Plays the click feedback, vibrating for 75 ms only when the save data enables it, the
        // same steps the Back listener takes.
        game.uiContext.sounds.applyVolume(game.uiContext.sounds.clickSound);
        if (game.saveData.vibrationEnabled) Gdx.input.vibrate(75);
        // This table leaves the stack before the test screen is shown, and is passed to that
        // screen as its last constructor argument.
        stack.removeActor(this);
        new RegionTestScreen(playerName, region, game, stack, this).show();
    }

    public void buildButtons() {
        setBackground(skin.getDrawable("medium"));
        // Empty expandY cells share the leftover height equally; there are four of them, two above
        // the grid with the title between them and two below it.
        add().expandY();
        row();

        // Make the title
        add(new Label(playerName + ",", skin, "bold-cyan"));
        row();
        add(new Label(game.uiContext.bundle.get("where_from"), skin, "bold-soft"));
        row();
        add().expandY();
        row();

        Table table = new Table();
        add(table);
        row();

        // Each region button stacks an icons-medium label over the bundle's localized region name,
        // and its listener passes the matching region code.
        Button b1 = new Button(skin, "af");
        b1.add(new Label("E", skin, "icons-medium")).padBottom(padMedium);
        b1.row();
        b1.add(new Label(game.uiContext.bundle.get("af"), skin, "small-medium"));
        b1.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                onRegionPicked(RegionSelectionTable.this, "af");
            }
        });

        Button b2 = new Button(skin, "as");
        b2.add(new Label("F", skin, "icons-medium")).padBottom(padMedium);
        b2.row();
        b2.add(new Label(game.uiContext.bundle.get("as"), skin, "small-medium"));
        b2.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                onRegionPicked(RegionSelectionTable.this, "as");
            }
        });

        Button b3 = new Button(skin, "au");
        b3.add(new Label("G", skin, "icons-medium")).padBottom(padMedium);
        b3.row();
        b3.add(new Label(game.uiContext.bundle.get("au"), skin, "small-medium"));
        b3.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                onRegionPicked(RegionSelectionTable.this, "au");
            }
        });

        Button b4 = new Button(skin, "eu");
        b4.add(new Label("H", skin, "icons-medium")).padBottom(padMedium);
        b4.row();
        b4.add(new Label(game.uiContext.bundle.get("eu"), skin, "small-medium"));
        b4.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                onRegionPicked(RegionSelectionTable.this, "eu");
            }
        });

        Button b5 = new Button(skin, "na");
        b5.add(new Label("I", skin, "icons-medium")).padBottom(padMedium);
        b5.row();
        b5.add(new Label(game.uiContext.bundle.get("na"), skin, "small-medium"));
        // The bundle's "am" text is added as a third line only when it is longer than two
        // characters, so a two-character value adds nothing; b6 applies the same test.
        if (game.uiContext.bundle.get("am").length() > 2) {
            b5.row();
            b5.add(new Label(game.uiContext.bundle.get("am"), skin, "small-medium"));
        }
        b5.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                onRegionPicked(RegionSelectionTable.this, "na");
            }
        });

        Button b6 = new Button(skin, "sa");
        b6.add(new Label("J", skin, "icons-medium")).padBottom(padMedium);
        b6.row();
        b6.add(new Label(game.uiContext.bundle.get("sa"), skin, "small-medium"));
        if (game.uiContext.bundle.get("am").length() > 2) {
            b6.row();
            b6.add(new Label(game.uiContext.bundle.get("am"), skin, "small-medium"));
        }
        b6.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                onRegionPicked(RegionSelectionTable.this, "sa");
            }
        });

        // Buttons are placed by row, not in creation order: af and as, then au and sa, then na and
        // eu.
        table.add(b1).width(buttonSize).height(buttonSize).fill().space(padMedium);
        table.add(b2).width(buttonSize).height(buttonSize).fill().space(padMedium);
        table.row();
        table.add(b3).width(buttonSize).height(buttonSize).fill().space(padMedium);
        table.add(b6).width(buttonSize).height(buttonSize).fill().space(padMedium);
        table.row();
        table.add(b5).width(buttonSize).height(buttonSize).fill().space(padMedium);
        table.add(b4).width(buttonSize).height(buttonSize).fill().space(padMedium);
        table.row();

        Actor backButton = new TextButton(
                game.uiContext.bundle.get("Back"), skin, "cancel-new");
        backButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                game.uiContext.sounds.applyVolume(game.uiContext.sounds.clickSound);
                if (game.saveData.vibrationEnabled) Gdx.input.vibrate(75);
                RegionSelectionTable.this.goBack();
            }
        });

        // The Back button spans both columns; at a width of 1080 it is 324 × 2 + 22 = 670 wide and
        // 63 × 2.2 ≈ 138.6 high.
        table.add(backButton).width(buttonSize * 2 + padMedium).height(buttonRowHeight * 2.2f).fill().colspan(2);
        row();
        add().expandY();
        row();
        add().expandY();
        row();
    }
}
