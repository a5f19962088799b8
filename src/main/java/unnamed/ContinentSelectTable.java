/*
 * Shows a screen where the user picks one of six continents, laid out as a libGDX Table inside a
 * shared Stack. show() puts the table on the stack and makes it app.game's current screen. A
 * continent button calls choose(), which plays a click, may vibrate, removes this table and opens
 * a CountrySelectScreen with this table as its parent. The back button removes the table and calls
 * the parent's show(). Every size comes from the screen width read at construction.
 */
package unnamed;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

public class ContinentSelectTable extends Table implements Screen {

    /**
     * Field initialisers run before the constructor body, so all sizes come from the width at
     * creation. For example, width 1080 gives rowHeight 63, gap 45, padding 22, smallGap 32,
     * tinyGap 9 and buttonSize 324.
     */
    public int width = GameHolder.settings.getWidth();
    public int height = GameHolder.settings.getHeight();
    public final int rowHeight = width / 17;
    public final int gap = width / 24;
    public final int padding = width / 48;
    public final int smallGap = (int) (0.03f * width);
    public final int tinyGap = gap / 5;
    public final int buttonSize = (int) (0.3f * width);
    public Stack stack;
    public Screen parent;
    public GameScreen2 app;
    public Skin skin;

    public ContinentSelectTable(GameScreen2 app, Stack stack, Screen parent) {
        this.app = app;
        this.stack = stack;
        this.parent = parent;
        // The skin must be set before buildLayout(), which reads it for every widget.
        this.skin = app.uiContext.skin;

        buildLayout();
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onMessage(String message) {

    }


    @Override
    public void onEnter() {

    }

    @Override
    public void onExit() {

    }

    @Override
    public void back() {
        // The table is removed first, and then control passes to the parent's show().
        stack.removeActor(this);
        parent.show();
    }

    @Override
    public void show() {
        // The table joins the stack before it becomes the current screen, and only then is a frame
        // requested.
        stack.addActor(this);
        app.game.currentScreen = this;

        GameHolder.settings.requestRendering();
    }

    @Override
    public void dispose() {

    }

    @Override
    public void render(float delta) {
        // Clears only the colour buffer, then acts on and draws the whole app stage, not just this
        // table.
        GameHolder.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        app.stage.act(delta);
        app.stage.draw();
    }

    public final void choose(final String continent) {
        // Every button tap plays the same click, and the phone vibrates for 75 ms only when saved
        // settings allow it.
        app.uiContext.sounds.play(app.uiContext.sounds.clickSound);
        if (app.saveData.vibrationEnabled)
            GameHolder.audio.vibrate(75);

        // The table leaves the stack before the country screen appears. Because it is passed as
        // that screen's parent, calling show() on it puts it back.
        stack.removeActor(this);

        CountrySelectScreen countrySelectTable = new CountrySelectScreen(continent, app, stack, this);
        countrySelectTable.show();
    }


    public void buildLayout() {
        setBackground(skin.getDrawable("medium"));

        // Empty cells that expand vertically sit above the title, between the title and the grid,
        // and twice at the end. This keeps the content roughly centred.
        add().expandY();
        row();

        Label title = new Label(app.uiContext.bundle.get("select_continent"), skin, "caps-more-lighter");
        add(title);
        row();

        add().expandY();
        row();

        Table body = new Table();
        add(body);
        row();

        final Button button1 = new Button(skin, "af");
        // Each continent button shows a single glyph in the icons-medium style above its localised
        // name.
        button1.add(new Label("E", skin, "icons-medium")).padBottom(padding);
        button1.row();
        Label l1 = new Label(app.uiContext.bundle.get("af"), skin, "small-medium");
        button1.add(l1);
        button1.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                selectContinent(ContinentSelectTable.this, "af");
            }
        });

        final Button button2 = new Button(skin, "as");
        button2.add(new Label("F", skin, "icons-medium")).padBottom(padding);
        button2.row();
        Label l2 = new Label(app.uiContext.bundle.get("as"), skin, "small-medium");
        button2.add(l2);
        button2.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                selectContinent(ContinentSelectTable.this, "as");
            }
        });

        final Button button3 = new Button(skin, "au");
        button3.add(new Label("G", skin, "icons-medium")).padBottom(padding);
        button3.row();
        Label l3 = new Label(app.uiContext.bundle.get("au"), skin, "small-medium");
        button3.add(l3);
        button3.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                selectContinent(ContinentSelectTable.this, "au");
            }
        });

        final Button button4 = new Button(skin, "eu");
        button4.add(new Label("H", skin, "icons-medium")).padBottom(padding);
        button4.row();
        Label l4 = new Label(app.uiContext.bundle.get("eu"), skin, "small-medium");
        button4.add(l4);
        button4.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                selectContinent(ContinentSelectTable.this, "eu");
            }
        });

        final Button button5 = new Button(skin, "na");
        button5.add(new Label("I", skin, "icons-medium")).padBottom(padding);
        button5.row();
        Label l5 = new Label(app.uiContext.bundle.get("na"), skin, "small-medium");
        button5.add(l5);
        // When the bundle's "am" text has more than two characters, it goes on a second line under
        // the name. The same check is made for button6.
        if (app.uiContext.bundle.get("am").length() > 2) {
            button5.row();
            Label l5b = new Label(app.uiContext.bundle.get("am"), skin, "small-medium");
            button5.add(l5b);
        }
        button5.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                selectContinent(ContinentSelectTable.this, "na");
            }
        });

        final Button button6 = new Button(skin, "sa");
        button6.add(new Label("J", skin, "icons-medium")).padBottom(padding);
        button6.row();
        Label l6 = new Label(app.uiContext.bundle.get("sa"), skin, "small-medium");
        button6.add(l6);
        if (app.uiContext.bundle.get("am").length() > 2) {
            button6.row();
            Label l6b = new Label(app.uiContext.bundle.get("am"), skin, "small-medium");
            button6.add(l6b);
        }
        button6.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                selectContinent(ContinentSelectTable.this, "sa");
            }
        });


        // The grid order differs from creation order. The rows are af and as, then au and sa, then
        // na and eu.
        body.add(button1).width(buttonSize).height(buttonSize).fill().space(padding);
        body.add(button2).width(buttonSize).height(buttonSize).fill().space(padding);
        body.row();
        body.add(button3).width(buttonSize).height(buttonSize).fill().space(padding);
        body.add(button6).width(buttonSize).height(buttonSize).fill().space(padding);
        body.row();
        body.add(button5).width(buttonSize).height(buttonSize).fill().space(padding);
        body.add(button4).width(buttonSize).height(buttonSize).fill().space(padding);

        body.row();

        Button back = new TextButton(app.uiContext.bundle.get("Back"), skin, "cancel-new");
        back.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                app.uiContext.sounds.play(app.uiContext.sounds.clickSound);
                if (app.saveData.vibrationEnabled)
                    GameHolder.audio.vibrate(75);

                back();
            }
        });
        // The back button spans both columns and is as wide as two buttons plus one gap. At width
        // 1080 that is 2 × 324 + 22 = 670 wide and 63 × 2.2 = 138.6 high.
        body.add(back).width(buttonSize * 2 + padding).height(rowHeight * 2.2f).fill().colspan(2);

        row();
        add().expandY();
        row();

        add().expandY();
        row();
    }

    public static void selectContinent(ContinentSelectTable table, String item) {
        // The anonymous listeners call this static bridge, which simply forwards to choose().
        table.choose(item);
    }

    // Screen's members under this screen's names (above).
    @Override
    public void goBack() {
        back();
    }

    @Override
    public void showMessage(String message) {
        onMessage(message);
    }

    @Override
    public void pause() {
        onPause();
    }

    @Override
    public void resume() {
        onResume();
    }

    @Override
    public void onKeyboardShown() {
        // The keyboard callbacks map to onEnter and onExit, both empty here, so keyboard changes
        // do nothing on this screen.
        onEnter();
    }

    @Override
    public void onKeyboardHidden() {
        onExit();
    }
}
