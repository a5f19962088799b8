/*
 * Builds a scrollable list of sight types, grouped as man-made, territory and nature, from three
 * database queries, with Back and Advance buttons below it. The constructor copies context from
 * the SightHolder and calls populateSights. populateSights fills parallel id and name lists and
 * creates one toggle button per type. Clicking a type records selectedId and selectedName, enables
 * Advance and resets all the other buttons. Advance removes the panel from the stack and opens a
 * SightPickerTable for selectedId. Back removes the panel and shows the screen it was opened from.
 * show adds the panel to the stack and makes it the game's current screen.
 */
package unnamed;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;

import unnamed.GameAssets2.SoundBank;

import static com.badlogic.gdx.graphics.GL20.GL_COLOR_BUFFER_BIT;
import com.badlogic.gdx.graphics.Colors;

public class SightSelectionPanel extends Table implements Screen {


    /**
     * Parallel lists: index i of natureIds and natureNames describes the same type. The culture
     * pair and the territory pair work the same way.
     */
    public ObjectList<Integer> natureIds = new ObjectList<Integer>();
    public ObjectList<Integer> cultureIds = new ObjectList<Integer>();
    public ObjectList<Integer> territoryIds = new ObjectList<Integer>();

    public ObjectList<String> natureNames = new ObjectList<String>();
    public ObjectList<String> cultureNames = new ObjectList<String>();
    public ObjectList<String> territoryNames = new ObjectList<String>();

    /**
     * Holds every type button across all three groups, so a click can reset all the others.
     */
    public ObjectList<Button> buttons = new ObjectList<Button>();
    public TextButton advanceButton;

    public GameScreen2 gameContext;
    public Skin skin;
    public SightHolder parentHost;
    public Stack stack;
    public Localizer localizer;

    public Screen screen;
    /**
     * Holds -1 until a type button is clicked. Advance stays disabled until then.
     */
    public int selectedId = -1;
    public String selectedName;

    /**
     * Read once at construction from Engine.settings, so later resizes do not change the sizes
     * derived below.
     */
    public int screenWidth=Engine.settings.getWidth();
    public int screenHeight=Engine.settings.getHeight();

    /**
     * All spacing scales with the screen width by integer division. A width of 1080 gives gap 9,
     * padding 45, margin 22 and buttonHeight 54.
     */
    public final int gap = screenWidth/120;
    public final int padding = screenWidth / 24;
    public final int margin = screenWidth / 48;
    public final int buttonHeight = screenWidth / 20;


    /**
     * parentHost must already carry gameContext and skin, and the UI bundle must be loaded,
     * because populateSights runs here and queries the database.
     */
    public SightSelectionPanel(SightHolder parentHost, Stack stack, Screen screen) {

        gameContext = parentHost.gameContext;
        skin = parentHost.skin;
        this.parentHost = parentHost;
        this.stack = stack;
        // The Localizer must exist before populateSights, which uses it for every label and for
        // the name column in each query.
        localizer = new Localizer(gameContext.uiContext.bundle);
        this.screen = screen;

        populateSights();
    }

    /**
     * This and the other empty callbacks below do nothing. The pause, resume and keyboard bridges
     * at the end of the class route into them.
     */
    @Override
    public void onMessage(String s) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void goBack() {
        // Detaches the panel and shows the screen it was opened from. The lists and the current
        // selection are kept.
        stack.removeActor(this);

        screen.show();
    }

    @Override
    public void onHide() {

    }

    @Override
    public void show() {
        // Attaches the panel, makes it the game's current screen and asks Engine.settings for a
        // redraw so the change appears.
        stack.addActor(this);
        gameContext.game.currentScreen = this;
        Engine.settings.requestRendering();
    }

    @Override
    public void dispose() {

    }

    @Override
    public void render(float delta) {
        // Clear the screen
        Engine.gl.glClear(GL_COLOR_BUFFER_BIT);

        // Update Stage with the time that passed
        // since the last frame, then draw
        gameContext.stage.act(delta);
        gameContext.stage.draw();
    }

    /**
     * Called once, from the constructor. Each call appends to the lists and to the table rows, so
     * a second call would duplicate them.
     */
    public final void populateSights() {

        // The bundle entry localField is spliced in as a column name, so the translation decides
        // which title column is read. Nature types are 1 to 30.
        QueryResult sightsNaturesQR = gameContext.database.query("SELECT type, title_en, " + localizer.localize("localField") + " FROM sight_types WHERE type > 0 AND type < 31 ORDER BY type");

        while (sightsNaturesQR.hasNext()) {

            natureIds.add(sightsNaturesQR.getInt(0));
            // The localized title is used only when it is non-null and longer than 2 characters.
            // Otherwise title_en is used; a 2-character value such as "--" falls back.
            if (sightsNaturesQR.getString(2) != null) {
                if (sightsNaturesQR.getString(2).length() > 2) {
                    natureNames.add(sightsNaturesQR.getString(2));
                } else {
                    natureNames.add(sightsNaturesQR.getString(1));
                }
            } else {
                natureNames.add(sightsNaturesQR.getString(1));
            }
        }

        // Culture types are 51 to 99. This group is listed first, under the man-made header.
        QueryResult sightsCulturesQR = gameContext.database.query("SELECT type, title_en, " + localizer.localize("localField") + " FROM sight_types WHERE type > 50 AND type < 100 ORDER BY type");

        while (sightsCulturesQR.hasNext()) {
            cultureIds.add(sightsCulturesQR.getInt(0));
            if (sightsCulturesQR.getString(2) != null) {
                if (sightsCulturesQR.getString(2).length() > 2) {
                    cultureNames.add(sightsCulturesQR.getString(2));
                } else {
                    cultureNames.add(sightsCulturesQR.getString(1));
                }
            } else {
                cultureNames.add(sightsCulturesQR.getString(1));
            }
        }

        // Territory types are 31 to 50, so the three ranges do not overlap. Type 0 and types of
        // 100 and above never appear.
        QueryResult sightsTerritoriesQR = gameContext.database.query("SELECT type, title_en, " + localizer.localize("localField") + " FROM sight_types WHERE type > 30 AND type < 51 ORDER BY type");

        while (sightsTerritoriesQR.hasNext()) {
            territoryIds.add(sightsTerritoriesQR.getInt(0));

            if (sightsTerritoriesQR.getString(2) != null) {
                if (sightsTerritoriesQR.getString(2).length() > 2) {
                    territoryNames.add(sightsTerritoriesQR.getString(2));
                } else {
                    territoryNames.add(sightsTerritoriesQR.getString(1));
                }
            } else {
                territoryNames.add(sightsTerritoriesQR.getString(1));
            }
        }

        setBackground(skin.getDrawable("medium"));

        Label header = new Label(localizer.localize("type_creator_header"), skin, "caps");
        header.setColor(UiConstants.orangeBright);

        add(header);
        row();


        Table content = new Table();
        content.pad(padding);

        // Horizontal scrolling is off and vertical overscroll is on, so the list scrolls only up
        // and down.
        ScrollPane pane = new ScrollPane(content, skin, "sights-types");
        pane.setFadeScrollBars(false);
        pane.setOverscroll(false, true);
        pane.setScrollingDisabled(true, false);
        pane.setSmoothScrolling(true);

        // grow lets the pane fill the space between the header and the bottom buttons.
        add(pane).padLeft(margin).padRight(margin).grow();

        row();

        content.add(new Label(localizer.localize("man-made_objects"), skin, "small-yellow-tinted"));
        content.row();

        // Each listener captures its own final sightId and button, so it reports the type it was
        // built for, not the values from the last loop pass.
        for (int i = 0; i < cultureIds.size; i++) {

            final TextButton sightButton = new TextButton(cultureNames.get(i), skin, "culture-sights");
            sightButton.padLeft(padding).padTop(margin).padBottom(margin);
            sightButton.getLabel().setAlignment(Align.left);
            // With programmatic change events off, the setChecked(false) calls in the listener do
            // not re-enter the other buttons' listeners.
            sightButton.setProgrammaticChangeEvents(false);

            buttons.add(sightButton);
            content.add(sightButton).growX().space(gap * 2);
            content.row();

            final int sightId = cultureIds.get(i);
            sightButton.addListener(new ChangeListener() {

                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    SoundBank soundBank = gameContext.uiContext.sounds;

                    soundBank.applyVolume(soundBank.clickSound);

                    if (gameContext.saveData.vibrationEnabled) {

                        // Vibrates for 75 milliseconds, only if vibration is enabled in the save
                        // data.
                        Engine.audio.vibrate(75);
                    }
                    // The selection is recorded before Advance is enabled, because the Advance
                    // listener reads selectedId.
                    selectedId = sightId;
                    selectedName = sightButton.getText().toString();
                    getAdvanceButton(SightSelectionPanel.this).setDisabled(false);
                    // Disabling the clicked button keeps it from being clicked again and toggled
                    // off, so it stays selected.
                    sightButton.setDisabled(true);

                    // Walks the buttons of all three groups, so picking a type here clears a
                    // choice made in any other group.
                    for (Button b : buttons) {
                        if (b != sightButton) {
                            b.setDisabled(false);
                            b.setChecked(false);
                        }
                    }


                }
            });

        }

        // An empty cell of height padding separates this group from the next one.
        content.add().height(padding);
        content.row();

        content.add(new Label(localizer.localize("territory_units"), skin, "small-cyan-tinted"));
        content.row();

        // Works like the culture loop, with territory ids, names and button style.
        for (int i = 0; i < territoryIds.size; i++) {

            final TextButton sightButton = new TextButton(territoryNames.get(i), skin, "territory-sights");
            sightButton.padLeft(padding).padTop(margin).padBottom(margin);
            sightButton.getLabel().setAlignment(Align.left);
            sightButton.setProgrammaticChangeEvents(false);

            buttons.add(sightButton);
            content.add(sightButton).growX().space(gap * 2);
            content.row();

            final int sightId = territoryIds.get(i);
            sightButton.addListener(new ChangeListener() {

                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    SoundBank soundBank = gameContext.uiContext.sounds;

                    soundBank.applyVolume(soundBank.clickSound);

                    if (gameContext.saveData.vibrationEnabled) {

                        Engine.audio.vibrate(75);
                    }
                    selectedId = sightId;
                    selectedName = sightButton.getText().toString();
                    getAdvanceButton(SightSelectionPanel.this).setDisabled(false);
                    sightButton.setDisabled(true);

                    for (Button b : buttons) {
                        if (b != sightButton) {
                            b.setDisabled(false);
                            b.setChecked(false);
                        }
                    }

                }
            });

        }

        content.add().height(padding);
        content.row();


        content.add(new Label(localizer.localize("nature_objects"), skin, "small-green-tinted"));
        content.row();

        // Works like the culture loop, with nature ids, names and button style.
        for (int i = 0; i < natureIds.size; i++) {

            final TextButton sightButton = new TextButton(natureNames.get(i), skin, "nature-sights");
            sightButton.padLeft(padding).padTop(margin).padBottom(margin);
            sightButton.getLabel().setAlignment(Align.left);
            sightButton.setProgrammaticChangeEvents(false);

            buttons.add(sightButton);
            content.add(sightButton).growX().space(gap * 2);
            content.row();

            final int sightId = natureIds.get(i);
            sightButton.addListener(new ChangeListener() {

                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    SoundBank soundBank = gameContext.uiContext.sounds;

                    soundBank.applyVolume(soundBank.clickSound);

                    if (gameContext.saveData.vibrationEnabled) {

                        Engine.audio.vibrate(75);
                    }
                    selectedId = sightId;
                    selectedName = sightButton.getText().toString();
                    getAdvanceButton(SightSelectionPanel.this).setDisabled(false);
                    sightButton.setDisabled(true);

                    for (Button b : buttons) {
                        if (b != sightButton) {
                            b.setDisabled(false);
                            b.setChecked(false);
                        }
                    }

                }
            });

        }

        row();

        Table bottomTable = new Table();
        add(bottomTable).expandX();
        bottomTable.pad(margin);

        final TextButton backButton = new TextButton(localizer.localize("Back"), skin, "lighter-caps");
        backButton.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                SoundBank soundBank = gameContext.uiContext.sounds;

                soundBank.applyVolume(soundBank.clickSound);

                if (gameContext.saveData.vibrationEnabled) {

                    Engine.audio.vibrate(75);
                }
                // Only Back calls goBack; Advance removes the panel and opens the picker instead.
                goBack();
            }
        });
        // Back and Advance each take half the width minus 1.5 margins; at width 1080 that is 540 -
        // 33 = 507 pixels.
        bottomTable.add(backButton).height(buttonHeight * 2).width((screenWidth / 2) - margin * 1.5f).fill().space(margin);

        advanceButton = new TextButton(localizer.localize("Advance"), skin, "orange-tinted-caps");
        advanceButton.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                SoundBank soundBank = gameContext.uiContext.sounds;

                soundBank.applyVolume(soundBank.clickSound);

                if (gameContext.saveData.vibrationEnabled) {

                    Engine.audio.vibrate(75);
                }

                // Removes the panel without showing the previous screen, then hands selectedId to
                // a new SightPickerTable.
                stack.removeActor(SightSelectionPanel.this);
                new SightPickerTable(selectedId, gameContext, parentHost, gameContext.rootGroup).show();
            }
        });
        bottomTable.add(advanceButton).height(buttonHeight * 2).width((screenWidth / 2) - margin * 1.5f).fill().space(margin);

        // Advance stays disabled until a type button is clicked, so selectedId is set before
        // Advance can use it.
        advanceButton.setDisabled(true);

    }

    /**
     * The type-button listeners use this to reach advanceButton. advanceButton is assigned only
     * near the end of populateSights, but the listeners run later, so it is set by then.
     */
    public static TextButton getAdvanceButton(SightSelectionPanel panel) {
        return panel.advanceButton;
    }

    // Screen's members under this panel's names (above).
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

    /**
     * Keyboard shown maps to onCreate and keyboard hidden to onHide; both are empty in this class.
     */
    @Override
    public void onKeyboardShown() {
        onCreate();
    }

    @Override
    public void onKeyboardHidden() {
        onHide();
    }

    /** The panel's texts: I18NBundle.get under the name this panel calls it by (localize). */
    public static class Localizer {
        public final I18NBundle bundle;

        public Localizer(I18NBundle bundle) {
            this.bundle = bundle;
        }

        /**
         * I18NBundle.get throws MissingResourceException for an unknown key, so every key used in
         * this panel must exist in the bundle.
         */
        public String localize(String key) {
            return bundle.get(key);
        }
    }
}
