/*
 * Builds a table listing one country's cities from the database and lets the user pick one of them
 * for the sight being edited. The constructor copies the parent's context, skin and sight, and
 * then build runs the query and wires up the buttons. show puts the table onto the shared stack,
 * and render only clears the screen and draws the shared stage. A city tap writes city_en, updates
 * the sight in memory and leaves through backToEditor, which removes the table before the parent's
 * editor is notified and shown.
 */
package unnamed;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

/**
 * The city of a created sight that has exactly one country: CountrySelectTable opens it after it
 * has saved the country (and cleared the city). It lists that country's cities; the one tapped
 * becomes the sight's city (sights_created.city_en holds the cities row's title_en as stored).
 * Back leaves the sight without a city. Either way the sight editor is built and shown again.
 */
public class NextRoundScreen extends Table implements Screen {
    public final CountrySelectTable parent;
    public final Stack stack;
    public final GameScreen2 context;
    public final Skin skin;
    public final SightRecord sight;
    /**
     * Sizes are fractions of the screen width, read once: a width of 1080 gives padding 45 and
     * rowHeight 63, because of integer division.
     */
    public final int screenWidth = Engine.settings.getWidth();
    public final int padding = screenWidth / 24;
    public final int rowHeight = screenWidth / 17;

    public NextRoundScreen(CountrySelectTable parent, Stack stack) {
        this.parent = parent;
        this.stack = stack;
        this.context = parent.context;
        this.skin = parent.skin;
        this.sight = parent.sight;
        // build reads every field set above, so it has to run last.
        build();
    }

    public void build() {
        setBackground(skin.getDrawable("medium"));
        add(new Label(context.uiContext.bundle.get("CITY"), skin, "caps")).pad(padding);
        row();

        Table cityList = new Table();
        // Only the first selected country is queried.
        String countryId = parent.selectedCountries.size > 0 ? parent.selectedCountries.first() : "";
        String localField = context.uiContext.bundle.get("localField");
        // The localized column name comes from the bundle and is concatenated into the SQL, while
        // the country id is bound as a parameter. Rows are sorted by the localized column.
        QueryResult result = context.database.rawQuery("SELECT title_en, " + localField
                + " FROM cities WHERE country_id = ? ORDER BY " + localField, countryId);
        // A null result skips the loop and leaves the list empty.
        while (result != null && result.next()) {
            final String storedTitle = result.getString(0);
            // The button shows the localized title when there is one, otherwise the stored English
            // title, in both cases passed through decode with 5.
            final String shown = context.game.sightRepository.decode(
                    result.getString(1) != null ? result.getString(1) : storedTitle, 5);
            TextButton cityButton = new TextButton(shown, skin, "lighter-caps");
            cityButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    click();
                    // The row is found by the sight's title, and the stored title_en is written
                    // rather than the text shown on the button.
                    context.database.execute("UPDATE sights_created SET city_en = ? WHERE title_en = ?",
                            storedTitle, sight.title);
                    // This keeps the sight in memory in step with the row just written.
                    sight.cityTitle_ = context.game.sightRepository.decode(storedTitle, 5);
                    sight.city_ = shown;
                    backToEditor();
                }
            });
            // Each city row is 1.4 row heights tall, for example 88.2 at a rowHeight of 63.
            cityList.add(cityButton).growX().height(rowHeight * 1.4f).space(2);
            cityList.row();
        }
        ScrollPane scrollPane = new ScrollPane(cityList, skin, "country-select");
        scrollPane.setFadeScrollBars(false);
        // Horizontal scrolling is disabled and vertical scrolling is left on.
        scrollPane.setScrollingDisabled(true, false);
        add(scrollPane).grow().padLeft(padding).padRight(padding);
        row();

        TextButton back = new TextButton(context.uiContext.bundle.get("Back"), skin, "lighter-caps");
        back.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                click();
                goBack();
            }
        });
        // The back button is 2.2 row heights tall, for example 138.6 at a rowHeight of 63.
        add(back).growX().height(rowHeight * 2.2f).pad(padding);
    }

    public void click() {
        context.uiContext.sounds.applyVolume(context.uiContext.sounds.clickSound);
        // The 75 ms vibration happens only when the save data enables it.
        if (context.saveData.vibrationEnabled) Engine.audio.vibrate(75);
    }

    /** As CountrySelectTable does with more than one country: the editor is notified and shown again. */
    public void backToEditor() {
        // The table leaves the stack before the editor is notified and shown again, so it does not
        // remain once the editor takes over.
        stack.removeActor(this);
        parent.parentScreen.onSaved();
        parent.parentScreen.show();
    }

    @Override
    public void show() {
        stack.addActor(this);
        context.game.currentScreen = this;
        // Asks for a new frame, because the visible content has just changed.
        Engine.settings.requestRendering();
    }

    @Override
    public void render(float delta) {
        // Only the colour buffer is cleared, and then the shared stage acts and draws.
        Engine.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        context.stage.act(delta);
        context.stage.draw();
    }

    @Override
    public void goBack() {
        // Back uses the same exit as a city tap but skips the database write, so the sight stays
        // without a city.
        backToEditor();
    }

    /**
     * The remaining Screen callbacks do nothing for this table.
     */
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
    public void showMessage(String message) {
    }

    @Override
    public void onKeyboardShown() {
    }

    @Override
    public void onKeyboardHidden() {
    }
}
