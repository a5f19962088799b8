/*
 * Lets the player change the type of a sight that already exists. The constructor builds the
 * layout once, from three sight_types queries. The record comes from the editor's
 * summaryScreen.resultSet, and the skin and game screen come from the editor. show() adds the
 * table to the shared stack and makes it the open overlay. A type tap stores the choice in the
 * database and in the record, then leaves through goBack(), the same path the Back button takes,
 * so the editor is rebuilt from the record before it shows again.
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
 * The type of a created sight, opened from the type row of SightEditor2 (its button beside the
 * type name): the sight types in the three sections SightSelectionPanel shows (man-made objects
 * 51-99, territory units 31-50, nature objects 1-30). The type tapped is written to the sight's
 * row in sights_created; Back keeps the type. Either way the editor is built and shown again.
 */
public class SightInfoScreen extends Table implements Screen {
    public final SightEditor2 editor;
    public final Stack stack;
    public final GameScreen2 context;
    public final Skin skin;
    public final SightRecord sight;
    public final int screenWidth = Engine.settings.getWidth();
    /**
     * These are the same proportions as the creation picker's list. At 720 pixels wide, padding is
     * 30, margin is 15 and buttonHeight is 36.
     */
    public final int padding = screenWidth / 24;
    public final int margin = screenWidth / 48;
    public final int buttonHeight = screenWidth / 20;

    public SightInfoScreen(SightEditor2 editor, Stack stack) {
        this.editor = editor;
        this.stack = stack;
        this.context = editor.gameScreen;
        this.skin = editor.skin;
        this.sight = editor.summaryScreen.resultSet;
        build();
    }

    public void build() {
        setBackground(skin.getDrawable("dark"));
        Table content = new Table();
        content.pad(padding);
        addSection(content, "man-made_objects", "small-yellow-tinted", "culture-sights", 50, 100);
        // Each pair of bounds is exclusive, so 30 and 51 select types 31 to 50.
        addSection(content, "territory_units", "small-cyan-tinted", "territory-sights", 30, 51);
        addSection(content, "nature_objects", "small-green-tinted", "nature-sights", 0, 31);
        ScrollPane pane = new ScrollPane(content, skin, "sights-types");
        pane.setFadeScrollBars(false);
        pane.setScrollingDisabled(true, false);
        add(pane).padLeft(margin).padRight(margin).grow();
        row();

        TextButton backButton = new TextButton(context.uiContext.bundle.get("Back"), skin, "lighter-caps");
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
        content.add(new Label(context.uiContext.bundle.get(headingKey), skin, headingStyle));
        content.row();
        String localField = context.uiContext.bundle.get("localField");
        // The column named by the bundle's localField entry goes into the SQL text. The bounds are
        // bound parameters.
        QueryResult result = context.database.rawQuery("SELECT type, title_en, " + localField
                + " FROM sight_types WHERE type > ? AND type < ? ORDER BY type", above, below);
        while (result != null && result.next()) {
            final int type = result.getInt(0);
            // A localized name of three or more characters is used. A null or shorter value falls
            // back to title_en.
            final String name = result.getString(2) != null && result.getString(2).length() > 2
                    ? result.getString(2) : result.getString(1);
            TextButton typeButton = new TextButton(name, skin, buttonStyle);
            typeButton.getLabel().setAlignment(Align.left);
            typeButton.padLeft(padding).padTop(margin).padBottom(margin);
            // The current type starts checked. This happens before the listener is attached
            // because Button.setChecked fires a ChangeEvent, which would otherwise run the
            // database update below.
            typeButton.setChecked(type == sight.typeId);
            typeButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    click();
                    // Updates every sights_created row whose title_en equals the sight's title,
                    // then mirrors the change in the record. The type's shown name is stored in
                    // cityEn.
                    context.database.execute("UPDATE sights_created SET type = ? WHERE title_en = ?", type, sight.title);
                    sight.typeId = type;
                    sight.cityEn = name;
                    goBack();
                }
            });
            content.add(typeButton).growX().space(2);
            content.row();
        }
    }

    public void click() {
        context.uiContext.sounds.applyVolume(context.uiContext.sounds.clickSound);
        if (context.saveData.vibrationEnabled) Engine.audio.vibrate(75);
    }

    @Override
    public void show() {
        stack.addActor(this);
        context.game.currentScreen = this;
        Engine.settings.requestRendering();
    }

    @Override
    public void goBack() {
        stack.removeActor(this);
        // The editor is rebuilt before it is shown, so its type row reads the record as it is now,
        // whether or not a type was tapped.
        editor.rebuild();
        editor.show();
    }

    @Override
    public void render(float delta) {
        // Clears the colour buffer, then advances and draws the shared stage.
        Engine.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        context.stage.act(delta);
        context.stage.draw();
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    /**
     * The skin belongs to the editor and is not disposed here.
     */
    @Override
    public void dispose() {
    }

    @Override
    public void showMessage(String message) {
    }

    /**
     * No text fields are shown, so keyboard changes need no handling.
     */
    @Override
    public void onKeyboardShown() {
    }

    @Override
    public void onKeyboardHidden() {
    }
}
