/*
 * Panel where the player picks one of six continents. The constructor fixes all layout sizes as
 * fractions of the screen width, then buildLayout fills the table with a title, a two-column grid
 * of continent buttons and a back button. Picking a continent gives click and optional vibration
 * feedback, takes this panel off the shared stack and opens a CountrySelectDialog for that
 * continent code. Back instead hides the panel and shows the parent screen again.
 */
package unnamed;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.graphics.GL20;

public class ContinentSelectPanel extends Table implements hf {
    public final int buttonSize;
    public GameScreen2 game;
    public int height;
    public final int labelHeight;
    public final int mediumPad;
    public Screen parentScreen;
    public final int padding;
    public SightHolder screenManager;
    public final int smallPad;
    public Skin skin;
    public Stack stack;
    public final int strokeWidth;
    /**
     * This is set before the constructor body runs, so every size derived there can read it.
     */
    public int width = Engine.settings.getWidth();

    /**
     * These hooks have empty bodies, so messages, back presses, pause, resume, dispose and resize
     * have no effect on this panel.
     */
    @Override
    public void onMessage(String str) {
    }

    @Override
    public void onBack() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void dispose() {
    }

    @Override
    public void onResize() {
    }

    /**
     * For a width of 1080 this gives smallPad 9, mediumPad 45, padding 22, labelHeight 63,
     * strokeWidth 32 and buttonSize 324, because integer division and the int casts drop
     * fractions.
     */
    public ContinentSelectPanel(GameScreen2 gameContext, Stack stack, Screen screen, SightHolder sightHolder) {
        this.height = Engine.settings.getHeight();
        this.smallPad = this.width / 120;
        this.mediumPad = this.width / 24;
        this.padding = this.width / 48;
        this.labelHeight = this.width / 17;
        this.strokeWidth = (int) (this.width * 0.03f);
        this.buttonSize = (int) (this.width * 0.3f);
        this.game = gameContext;
        this.stack = stack;
        this.parentScreen = screen;
        this.skin = gameContext.appContext.skin;
        this.screenManager = sightHolder;
        // This runs last because the layout reads the skin, the game context and the sizes set
        // above.
        buildLayout();
    }

    /**
     * The button listeners call this static bridge, and it only forwards to startGame.
     */
    public static void selectContinent(ContinentSelectPanel panel, String continent) {
        panel.startGame(continent);
    }

    @Override
    public void hide() {
        // The panel removes itself before showing the screen that was passed in as its parent.
        this.stack.removeActor(this);
        this.parentScreen.show();
    }

    @Override
    public void show() {
        this.stack.addActor(this);
        // Records this panel as the game's current screen, so whatever reads currentScreen now
        // reaches this panel.
        this.game.game.currentScreen = this;
        Engine.settings.requestRendering();
    }

    @Override
    public void render(float f) {
        // Only the color buffer is cleared, and the stage is advanced by the frame delta before it
        // is drawn.
        Engine.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        this.game.stage.act(f);
        this.game.stage.draw();
    }

    /**
     * Continent codes arrive here from the grid buttons. The panel leaves the stack before the
     * country dialog is shown, and the dialog receives this panel and the screen holder along with
     * the code.
     */
    public final void startGame(String str) {
        GameAssets2.SoundBank buttonSound = this.game.appContext.sounds;
        buttonSound.applyVolume(buttonSound.clickSound);
        // Vibration happens only when the saved settings enable it. The Back button runs the same
        // feedback.
        if (this.game.saveData.vibrationEnabled) {
            Engine.audio.vibrate(75);
        }
        this.stack.removeActor(this);
        new CountrySelectDialog(str, this.game, this.stack, this, this.screenManager).show();
    }

    public void buildLayout() {
        setBackground(this.skin.getDrawable("dark"));
        // Four empty expanding rows share the spare height equally: one above the title, one
        // between the title and the grid, and two below the grid. So more free space ends up under
        // the grid than above the title.
        add().expandY();
        row();
        add(new Label(this.game.appContext.bundle.get("select_continent"), this.skin, "caps-more-lighter"));
        row();
        add().expandY();
        row();
        Table table = new Table();
        add(table);
        row();
        // Each continent button uses its continent code both as the style name and as the bundle
        // key for its caption, with a one-letter glyph from the icons font above the caption.
        Button button = new Button(this.skin, "af");
        button.add(new Label("E", this.skin, "icons-medium")).padBottom(this.padding);
        button.row();
        button.add(new Label(this.game.appContext.bundle.get("af"), this.skin, "small-medium"));
        button.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent changeEvent, Actor actor) {
                ContinentSelectPanel.selectContinent(ContinentSelectPanel.this, "af");
            }
        });
        Button button2 = new Button(this.skin, "as");
        button2.add(new Label("F", this.skin, "icons-medium")).padBottom(this.padding);
        button2.row();
        button2.add(new Label(this.game.appContext.bundle.get("as"), this.skin, "small-medium"));
        button2.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent changeEvent, Actor actor) {
                ContinentSelectPanel.selectContinent(ContinentSelectPanel.this, "as");
            }
        });
        Button button3 = new Button(this.skin, "au");
        button3.add(new Label("G", this.skin, "icons-medium")).padBottom(this.padding);
        button3.row();
        button3.add(new Label(this.game.appContext.bundle.get("au"), this.skin, "small-medium"));
        button3.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent changeEvent, Actor actor) {
                ContinentSelectPanel.selectContinent(ContinentSelectPanel.this, "au");
            }
        });
        Button button4 = new Button(this.skin, "eu");
        button4.add(new Label("H", this.skin, "icons-medium")).padBottom(this.padding);
        button4.row();
        button4.add(new Label(this.game.appContext.bundle.get("eu"), this.skin, "small-medium"));
        button4.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent changeEvent, Actor actor) {
                ContinentSelectPanel.selectContinent(ContinentSelectPanel.this, "eu");
            }
        });
        Button button5 = new Button(this.skin, "na");
        button5.add(new Label("I", this.skin, "icons-medium")).padBottom(this.padding);
        button5.row();
        button5.add(new Label(this.game.appContext.bundle.get("na"), this.skin, "small-medium"));
        // The "am" caption is added as an extra line on the na and sa buttons only when that
        // bundle string is longer than two characters.
        if (this.game.appContext.bundle.get("am").length() > 2) {
            button5.row();
            button5.add(new Label(this.game.appContext.bundle.get("am"), this.skin, "small-medium"));
        }
        button5.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent changeEvent, Actor actor) {
                ContinentSelectPanel.selectContinent(ContinentSelectPanel.this, "na");
            }
        });
        Button button6 = new Button(this.skin, "sa");
        button6.add(new Label("J", this.skin, "icons-medium")).padBottom(this.padding);
        button6.row();
        button6.add(new Label(this.game.appContext.bundle.get("sa"), this.skin, "small-medium"));
        if (this.game.appContext.bundle.get("am").length() > 2) {
            button6.row();
            button6.add(new Label(this.game.appContext.bundle.get("am"), this.skin, "small-medium"));
        }
        button6.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent changeEvent, Actor actor) {
                ContinentSelectPanel.selectContinent(ContinentSelectPanel.this, "sa");
            }
        });
        // Grid placement differs from the variable order: af and as sit on the first row, au and
        // sa on the second, and na and eu on the third. Every cell is a buttonSize square with
        // padding spacing.
        table.add(button).width(this.buttonSize).height(this.buttonSize).fill().space(this.padding);
        table.add(button2).width(this.buttonSize).height(this.buttonSize).fill().space(this.padding);
        table.row();
        table.add(button3).width(this.buttonSize).height(this.buttonSize).fill().space(this.padding);
        table.add(button6).width(this.buttonSize).height(this.buttonSize).fill().space(this.padding);
        table.row();
        table.add(button5).width(this.buttonSize).height(this.buttonSize).fill().space(this.padding);
        table.add(button4).width(this.buttonSize).height(this.buttonSize).fill().space(this.padding);
        table.row();
        // Back plays the same feedback as a continent pick, then calls hide to put the parent
        // screen back.
        Actor textButton = new TextButton(this.game.appContext.bundle.get("Back"), this.skin, "cancel-new");
        textButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent changeEvent, Actor actor) {
                GameAssets2.SoundBank buttonSound = ContinentSelectPanel.this.game.appContext.sounds;
                buttonSound.applyVolume(buttonSound.clickSound);
                if (ContinentSelectPanel.this.game.saveData.vibrationEnabled) {
                    Engine.audio.vibrate(75);
                }
                ContinentSelectPanel.this.hide();
            }
        });
        // Spanning both columns at twice buttonSize plus one padding matches the grid's row width.
        // With a width of 1080 that is 670 wide and about 138.6 high.
        table.add(textButton).width((this.buttonSize * 2) + this.padding).height(this.labelHeight * 2.2f).fill().colspan(2);
        row();
        add().expandY();
        row();
        add().expandY();
        row();
    }

    // Screen's members under this panel's names (above).
    @Override
    public void goBack() {
        // This acts like pressing Back, but without the sound and vibration.
        hide();
    }

    @Override
    public void showMessage(String message) {
        // onMessage is empty, so messages are dropped.
        onMessage(message);
    }

    @Override
    public void onKeyboardShown() {
        // Both keyboard events land on the empty onBack and onResize, so neither has any effect.
        onBack();
    }

    @Override
    public void onKeyboardHidden() {
        onResize();
    }
}
