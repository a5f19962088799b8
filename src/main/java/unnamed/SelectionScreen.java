/*
 * Lets the player choose a type for the sight being created. The constructor builds the whole
 * layout once, from three sight_types queries. It takes the record, skin and game screen from the
 * CountryPicker, so the picker's owner must already hold the new sight in currentSight. show()
 * puts the table on the shared stack and makes it the open overlay. Tapping a type writes it into
 * the record and replaces this table with a SightEditor whose parent is this screen. goBack()
 * removes the table and pops the picker's stack.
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
import com.badlogic.gdx.utils.Align;

/**
 * The type of the sight being created, after its countries (CountryPicker's Advance): the sight
 * types in the three sections SightSelectionPanel shows (man-made objects 51-99, territory units
 * 31-50, nature objects 1-30), as SightInfoScreen does for an existing sight. The type tapped goes
 * to the record and the SightEditor opens (coordinates, photo, Create); Back shows the picker again.
 */
public class SelectionScreen extends ParentScreen {
    public final Stack stack;
    public final Skin skin;
    public final SightRecord sight;
    public final int screenWidth = Engine.settings.getWidth();
    /**
     * Sizes scale with the screen width using integer division. At 1080 pixels wide, padding is
     * 45, margin is 22 (22.5 truncated) and buttonHeight is 54, so the Back button is 162 pixels
     * tall.
     */
    public final int padding = screenWidth / 24;
    public final int margin = screenWidth / 48;
    public final int buttonHeight = screenWidth / 20;

    public SelectionScreen(CountryPicker picker, Stack stack) {
        this.screenStack = picker;
        this.stack = stack;
        this.gameScreen = picker.game;
        this.skin = picker.skin;
        this.sight = picker.owner.currentSight;
        build();
    }

    public void build() {
        setBackground(skin.getDrawable("dark"));
        Table content = new Table();
        content.pad(padding);
        // Both bounds are exclusive, so 50 and 100 select types 51 to 99. Sections appear in the
        // order of these calls, not in type order.
        addSection(content, "man-made_objects", "small-yellow-tinted", "culture-sights", 50, 100);
        addSection(content, "territory_units", "small-cyan-tinted", "territory-sights", 30, 51);
        addSection(content, "nature_objects", "small-green-tinted", "nature-sights", 0, 31);
        ScrollPane pane = new ScrollPane(content, skin, "sights-types");
        pane.setFadeScrollBars(false);
        // Only vertical scrolling is allowed, so the type list keeps the pane's width.
        pane.setScrollingDisabled(true, false);
        add(pane).padLeft(margin).padRight(margin).grow();
        row();

        TextButton backButton = new TextButton(gameScreen.uiContext.bundle.get("Back"), skin, "lighter-caps");
        backButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                click();
                goBack();
            }
        });
        add(backButton).height(buttonHeight * 3).growX().pad(padding);
    }

    /** One section: its heading and a button per type with above < type < below. */
    public void addSection(Table content, String headingKey, String headingStyle, String buttonStyle, int above, int below) {
        content.add(new Label(gameScreen.uiContext.bundle.get(headingKey), skin, headingStyle));
        content.row();
        String localField = gameScreen.uiContext.bundle.get("localField");
        // The column for the localized name comes from the bundle's localField entry and is
        // spliced into the SQL text. The two bounds are passed as bound parameters.
        QueryResult result = gameScreen.database.rawQuery("SELECT type, title_en, " + localField
                + " FROM sight_types WHERE type > ? AND type < ? ORDER BY type", above, below);
        // A null result leaves the section with its heading and no buttons.
        while (result != null && result.next()) {
            final int type = result.getInt(0);
            // The localized name is used only when it is non-null and longer than two characters.
            // A two-letter value, for example, falls back to title_en.
            final String name = result.getString(2) != null && result.getString(2).length() > 2
                    ? result.getString(2) : result.getString(1);
            TextButton typeButton = new TextButton(name, skin, buttonStyle);
            typeButton.getLabel().setAlignment(Align.left);
            typeButton.padLeft(padding).padTop(margin).padBottom(margin);
            typeButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    click();
                    sight.typeId = type;
                    // The table leaves the stack before the editor is shown, so the two are never
                    // on it together. The editor gets this screen as its parent.
                    stack.removeActor(SelectionScreen.this);
                    new SightEditor(SelectionScreen.this, stack).show();
                }
            });
            content.add(typeButton).growX().space(2);
            content.row();
        }
    }

    public void click() {
        gameScreen.uiContext.sounds.applyVolume(gameScreen.uiContext.sounds.clickSound);
        // Vibrates for 75 milliseconds, and only when the saved setting allows it.
        if (gameScreen.saveData.vibrationEnabled) Engine.audio.vibrate(75);
    }

    /** SightEditor's Back for a one-country sight: the creation ends, nothing is saved. */
    @Override
    public void close() {
        stack.removeActor(this);
        screenStack.owner.holder.closeEditor();
    }

    @Override
    public void show() {
        stack.addActor(this);
        // Registers this table as the overlay screen open in ScreenManager.
        gameScreen.game.currentScreen = this;
        // Asks libGDX for a frame, so the newly added table is drawn even when rendering is not
        // continuous.
        Engine.settings.requestRendering();
    }

    /** Back to the countries. */
    @Override
    public void goBack() {
        stack.removeActor(this);
        screenStack.pop();
    }

    @Override
    public void render(float delta) {
        // Clears the colour buffer, then advances and draws the game screen's whole stage.
        Engine.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        gameScreen.stage.act(delta);
        gameScreen.stage.draw();
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    /**
     * The skin is borrowed from the picker, so nothing is disposed here.
     */
    @Override
    public void dispose() {
    }

    @Override
    public void showMessage(String message) {
    }

    /**
     * Keyboard events are ignored because the screen has no text fields.
     */
    @Override
    public void onKeyboardShown() {
    }

    @Override
    public void onKeyboardHidden() {
    }
}
