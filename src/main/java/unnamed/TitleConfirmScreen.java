/*
 * Shows a read-only list of the titles entered for a new sight before the country step. The
 * constructor copies the hub, skin, bundle and holder from the editor and takes the holder's
 * current record. build then lays out a header, a vertically scrolling two-column list of language
 * code and title, and two buttons. Each button gives click feedback, detaches this table from the
 * shared Stack and shows the neighbouring screen. show re-adds the table and makes it the hub's
 * current screen; render draws the hub's whole stage.
 */
package unnamed;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

/**
 * The titles SightTitleEditor accepted for a new sight (its record, the SightHolder's activeResult):
 * the English ID and each translation given. Back returns to the editor, whose fields still hold
 * the text; Advance goes on to the CountryPicker, whose Back shows this screen again.
 */
public class TitleConfirmScreen extends UiContext {
    public final SightTitleEditor editor;
    public final Stack stack;
    /**
     * Sizes scale with the screen width by integer division. For a width of 1080, padding is 45,
     * margin 22 (22.5 truncated) and buttonHeight 54.
     */
    public final int screenWidth = Engine.settings.getWidth();
    public final int padding = screenWidth / 24;
    public final int margin = screenWidth / 48;
    public final int buttonHeight = screenWidth / 20;

    public TitleConfirmScreen(SightTitleEditor editor, Stack stack) {
        this.editor = editor;
        this.stack = stack;
        gameContext = editor.appContext;
        skin = editor.skin;
        localizer = editor.localizer;
        holder = editor.screenManager;
        // The record is read once, here, so the holder's activeResult must already hold the edited
        // sight when this screen is built.
        currentSight = holder.activeResult;
        // build must come last because it reads skin, localizer and currentSight, all of which are
        // assigned above.
        build();
    }

    public void build() {
        setBackground(skin.getDrawable("medium"));
        Label header = new Label(localizer.get("name_creator_header"), skin, "caps");
        header.setColor(UiConstants.orangeBright);
        add(header).colspan(2).pad(margin);
        row();

        Table titles = new Table();
        titles.top().pad(padding);
        // codes and values are parallel arrays: values[i] is shown under codes[i].toUpperCase(),
        // so a language must be added to both at the same index.
        String[] codes = {"en", "uk", "ru", "de", "fr", "es", "it", "pt", "be", "tr", "pl", "ro", "sr", "hr", "nl", "hu",
                "cs", "bg", "sk", "no", "da", "fi", "sv"};
        String[] values = {currentSight.title, currentSight.titleUk, currentSight.titleRu, currentSight.titleDe,
                currentSight.titleFr, currentSight.titleEs, currentSight.titleIt, currentSight.titlePt, currentSight.titleBe,
                currentSight.titleTr, currentSight.titlePl, currentSight.titleRo, currentSight.titleSr, currentSight.titleHr,
                currentSight.titleNl, currentSight.titleHu, currentSight.titleCs, currentSight.titleBg, currentSight.titleSk,
                currentSight.titleNo, currentSight.titleDa, currentSight.titleFi, currentSight.titleSv};
        for (int i = 0; i < codes.length; i++) {
            // Languages whose title is null get no row, so the list holds only the translations
            // actually given.
            if (values[i] == null) continue;
            Label code = new Label(codes[i].toUpperCase(), skin, "default");
            code.setColor(UiConstants.midGray);
            titles.add(code).left().padRight(padding).space(margin);
            Label title = new Label(values[i], skin, "default");
            // Wrapping together with growX keeps a long title inside the remaining column width
            // instead of widening the table.
            title.setWrap(true);
            titles.add(title).growX().left().space(margin);
            titles.row();
        }
        ScrollPane pane = new ScrollPane(titles, skin, "sights");
        pane.setFadeScrollBars(false);
        // Only vertical scrolling is allowed, and the scroll bars stay visible because fading is
        // turned off.
        pane.setScrollingDisabled(true, false);
        add(pane).colspan(2).padLeft(padding).padRight(padding).grow();
        row();

        TextButton backButton = new TextButton(localizer.get("Back"), skin, "lighter-caps");
        backButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                click();
                goBack();
            }
        });
        // Each button is half the width less 1.5 margins: at 1080 wide that is 540 - 33 = 507 px,
        // and it is buttonHeight * 2 = 108 px tall.
        add(backButton).height(buttonHeight * 2).width(screenWidth / 2 - margin * 1.5f).fill().pad(margin);

        TextButton advanceButton = new TextButton(localizer.get("Advance"), skin, "orange-tinted-caps");
        advanceButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                click();
                // The table is removed first so that only the picker is in the stack. Passing this
                // screen to the picker lets it come back through showPrevious.
                stack.removeActor(TitleConfirmScreen.this);
                new CountryPicker(TitleConfirmScreen.this, stack).show();
            }
        });
        add(advanceButton).height(buttonHeight * 2).width(screenWidth / 2 - margin * 1.5f).fill().pad(margin);
    }

    public void click() {
        // Plays the click sound through the shared sounds' applyVolume. It vibrates for 75 ms only
        // when vibration is enabled in the save data.
        gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.clickSound);
        if (gameContext.saveData.vibrationEnabled) Engine.audio.vibrate(75);
    }

    @Override
    public void showPrevious() {
        show();
    }

    @Override
    public void show() {
        // Setting currentScreen lets the hub route frames and callbacks here. requestRendering
        // asks for a frame so the change appears without waiting for input.
        stack.addActor(this);
        gameContext.game.currentScreen = this;
        Engine.settings.requestRendering();
    }

    /** Back to the title editor (its fields keep the typed titles). */
    @Override
    public void goBack() {
        // Removing this table before editor.show keeps the two screens from sharing the stack at
        // the same time.
        stack.removeActor(this);
        editor.show();
    }

    @Override
    public void render(float delta) {
        // Only the colour buffer is cleared. act then draw advance and paint every actor on the
        // hub's stage, the Stack included.
        Engine.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        gameContext.stage.act(delta);
        gameContext.stage.draw();
    }

    /**
     * These lifecycle, message and keyboard callbacks have no effect on this screen.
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
