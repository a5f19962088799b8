/*
 * Lets the player pick countries by first toggling continent buttons and then ticking countries in
 * a scrolling list, with the chosen flags shown in a side column. buildLayout creates every widget
 * once, from the constructor. Each continent toggle updates selectedContinents and calls
 * refreshCountryList, which rebuilds the list from the database and restores ticks from
 * selectedCountries. One tap listener on the list maps a tap to a row, resolves that row's id,
 * updates selectedCountries (at most 23 entries), enables or disables Advance, and redraws the
 * side column through refreshSelectedTable. Advance passes the selection to owner.currentSight and
 * opens a SelectionScreen; Back detaches the picker and returns to the owner's previous screen.
 */
package unnamed;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.math.Rectangle;

public class CountryPicker extends Table implements Screen {
    /**
     * Shared container that the picker adds itself to and removes itself from; the limit notice is
     * also overlaid here.
     */
    public Stack stack;
    /**
     * Source of the stage, database, save data, sounds and flag atlas used throughout.
     */
    public GameScreen2 game;
    public Skin skin;
    public Table countryList, selectedTable;
    /**
     * Supplies the skin and localizer, receives the chosen ids through currentSight, and shows the
     * previous screen on Back.
     */
    public UiContext owner;
    public TextButton advanceButton;
    public I18NBundle localizer;
    /**
     * Continent codes in the order they were checked; refreshCountryList lists the continents in
     * this order, and Europe is added during construction.
     */
    public ObjectList<String> selectedContinents = new ObjectList<>(6);
    /**
     * Country ids chosen so far, kept across list rebuilds so ticks can be restored; the tap
     * handling keeps it free of duplicates and at most 23 long.
     */
    public ObjectList<String> selectedCountries = new ObjectList<>(10);
    /**
     * Read once when the object is created; the gaps below are fixed fractions of this width and
     * do not follow later resizes.
     */
    public int screenWidth = Engine.screenInfo.getWidth();
    public int screenHeight = Engine.screenInfo.getHeight();
    public final int smallGap = screenWidth / 120;
    public final int sideGap = screenWidth / 24;
    public final int padGap = screenWidth / 48;
    public final int rowHeight = screenWidth / 20;
    /**
     * Six continent buttons plus five smallGap spaces fill the width between the two side gaps. On
     * a 1200 px wide screen: smallGap 10, sideGap 50, padGap 25, rowHeight 60, and buttonSize
     * (1200 - 100 - 50) / 6 = 175.
     */
    public final int buttonSize = (int) ((screenWidth - sideGap * 2 - smallGap * 5) / 6f);

    public CountryPicker(UiContext owner, Stack stack) {
        this.game = owner.gameContext;
        this.skin = owner.skin;
        this.owner = owner;
        this.stack = stack;
        this.localizer = owner.localizer;
        // Built here so every widget and the initial Europe selection exist before show() is
        // called.
        buildLayout();
    }

    @Override
    public void onEvent(String event) {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onBack() {
        // Detaches the picker from the shared stack before handing control back, so it is no
        // longer drawn.
        stack.removeActor(this);
        owner.showPrevious();
    }

    @Override
    public void show() {
        // Attaches the picker to the shared stack and makes it the current screen, then
        // asks for a frame.
        stack.addActor(this);
        game.game.currentScreen = this;
        Engine.screenInfo.requestRendering();
    }

    @Override
    public void dispose() {

    }

    @Override
    public void render(float delta) {
        // The picker is drawn as part of game.stage, so this clears the colour buffer and then
        // advances and draws the whole stage.
        Engine.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        game.stage.act(delta);
        game.stage.draw();
    }

    public final void buildLayout() {
        // Two-column table: the header rows span both columns, then the country list and the
        // selected-flags column share a row, then a full-width button row.
        setBackground(skin.getDrawable("medium"));

        // title
        Label title = new Label(localizer.get("select_countries"), skin, "caps");
        title.setColor(Colors.orangeBright);
        add(title).colspan(2);
        row();

        // buttons for continent selection
        Table continentButtons = new Table();
        add(continentButtons).padBottom(padGap).colspan(2);
        row();

        // africa button
        Button afButton = new Button(skin, "af_s");
        afButton.add(new Label("E", skin, "icons-medium"));
        // Each continent toggle plays the click sound, vibrates if enabled, adds or removes its
        // code to match the checked state, and rebuilds the list; the other five listeners follow
        // the same pattern with their own codes.
        afButton.addListener(new ChangeEventListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                game.uiContext.sounds.applyVolume(game.uiContext.sounds.clickSound);
                if (game.saveData.vibrationEnabled) Engine.vibrator.vibrate(75);
                if (afButton.isChecked()) {
                    selectedContinents.add("af");
                } else {
                    selectedContinents.remove("af", false);
                }
                refreshCountryList();
            }
        });

        // asia button
        Button asButton = new Button(skin, "as_s");
        asButton.add(new Label("F", skin, "icons-medium"));
        asButton.addListener(new ChangeEventListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                game.uiContext.sounds.applyVolume(game.uiContext.sounds.clickSound);
                if (game.saveData.vibrationEnabled) Engine.vibrator.vibrate(75);
                if (asButton.isChecked()) {
                    selectedContinents.add("as");
                } else {
                    selectedContinents.remove("as", false);
                }
                refreshCountryList();
            }
        });

        // australia and oceania button
        Button auButton = new Button(skin, "au_s");
        auButton.add(new Label("G", skin, "icons-medium"));
        auButton.addListener(new ChangeEventListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                game.uiContext.sounds.applyVolume(game.uiContext.sounds.clickSound);
                if (game.saveData.vibrationEnabled) Engine.vibrator.vibrate(75);
                if (auButton.isChecked()) {
                    selectedContinents.add("au");
                } else {
                    selectedContinents.remove("au", false);
                }
                refreshCountryList();
            }
        });

        // europe button
        Button euButton = new Button(skin, "eu_s");
        euButton.add(new Label("H", skin, "icons-medium"));
        euButton.addListener(new ChangeEventListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                game.uiContext.sounds.applyVolume(game.uiContext.sounds.clickSound);
                if (game.saveData.vibrationEnabled) Engine.vibrator.vibrate(75);
                if (euButton.isChecked()) {
                    selectedContinents.add("eu");
                } else {
                    selectedContinents.remove("eu", false);
                }
                refreshCountryList();
            }
        });

        // north america button
        Button naButton = new Button(skin, "na_s");
        naButton.add(new Label("I", skin, "icons-medium"));
        naButton.addListener(new ChangeEventListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                game.uiContext.sounds.applyVolume(game.uiContext.sounds.clickSound);
                if (game.saveData.vibrationEnabled) Engine.vibrator.vibrate(75);
                if (naButton.isChecked()) {
                    selectedContinents.add("na");
                } else {
                    selectedContinents.remove("na", false);
                }
                refreshCountryList();
            }
        });

        // south america button
        Button saButton = new Button(skin, "sa_s");
        saButton.add(new Label("J", skin, "icons-medium"));
        saButton.addListener(new ChangeEventListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                game.uiContext.sounds.applyVolume(game.uiContext.sounds.clickSound);
                if (game.saveData.vibrationEnabled) Engine.vibrator.vibrate(75);
                if (saButton.isChecked()) {
                    selectedContinents.add("sa");
                } else {
                    selectedContinents.remove("sa", false);
                }
                refreshCountryList();
            }
        });

        // Added in the order af, as, au, eu, sa, na, which differs from the declaration order
        // above; each cell is buttonSize square, with smallGap between cells.
        continentButtons.add(afButton).width(buttonSize).height(buttonSize).fill().space(smallGap);
        continentButtons.add(asButton).width(buttonSize).height(buttonSize).fill().space(smallGap);
        continentButtons.add(auButton).width(buttonSize).height(buttonSize).fill().space(smallGap);
        continentButtons.add(euButton).width(buttonSize).height(buttonSize).fill().space(smallGap);
        continentButtons.add(saButton).width(buttonSize).height(buttonSize).fill().space(smallGap);
        continentButtons.add(naButton).width(buttonSize).height(buttonSize).fill().space(smallGap);

        // 'Europe' is checked by default
        euButton.setProgrammaticChangeEvents(false);
        euButton.setChecked(true);
        selectedContinents.add("eu");

        // country list, each row is a toggle button with a flag and the country name
        countryList = new Table();
        // The first build shows only Europe's countries, since Europe is the only selected
        // continent.
        refreshCountryList();

        ScrollPane pane = new ScrollPane(countryList, skin, "sights");
        pane.setFadeScrollBars(false);
        // Overscroll is vertical only and horizontal scrolling is disabled, so the list scrolls
        // only up and down.
        pane.setOverscroll(false, true);
        pane.setScrollingDisabled(true, false);
        pane.setSmoothScrolling(true);
        add(pane).padRight(padGap).padLeft(sideGap).grow();

        // a panel on the right showing the flags of the countries selected so far
        selectedTable = new Table();
        ScrollPane selectedPane = new ScrollPane(selectedTable, skin, "sights-types");
        selectedPane.setFadeScrollBars(false);
        selectedPane.setOverscroll(false, true);
        selectedPane.setScrollingDisabled(true, false);
        selectedPane.setSmoothScrolling(true);
        // The flags column is one continent button wide and stretches to the list's height.
        add(selectedPane).padRight(sideGap).width(buttonSize).fillX().growY();

        row();
        Table buttonRow = new Table();
        add(buttonRow).expandX().colspan(2);
        buttonRow.pad(padGap);

        // back button
        Button backButton = new TextButton(localizer.get("Back"), skin, "lighter-caps");
        backButton.addListener(new ChangeEventListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                game.uiContext.sounds.applyVolume(game.uiContext.sounds.clickSound);
                if (game.saveData.vibrationEnabled) Engine.vibrator.vibrate(75);
                onBack();
            }
        });
        // Each of the two buttons is half the screen width minus 1.5 padGap: 562.5 with padGap 25
        // on a 1200 px screen. The two buttons, one padGap space and the row's padGap on each side
        // add up to 1200.
        buttonRow.add(backButton).height(rowHeight * 2).width(screenWidth / 2 - padGap * 1.5f).fill().space(padGap);

        // advance button
        advanceButton = new TextButton(localizer.get("Advance"), skin, "orange-tinted-caps");
        advanceButton.addListener(new ChangeEventListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                game.uiContext.sounds.applyVolume(game.uiContext.sounds.clickSound);
                if (game.saveData.vibrationEnabled) Engine.vibrator.vibrate(75);
                // Hands over the list object itself, not a copy, so later changes to
                // selectedCountries here also show in the sight.
                owner.currentSight.countryIds = selectedCountries;
                // Removed before the next screen is shown; pop() adds it back through show().
                stack.removeActor(CountryPicker.this);
                new SelectionScreen(CountryPicker.this, stack).show();
            }
        });
        buttonRow.add(advanceButton).height(rowHeight * 2).width(screenWidth / 2 - padGap * 1.5f).fill().space(padGap);
        // Starts disabled; the tap handler enables it on the first chosen country and disables it
        // again when the last one is removed.
        advanceButton.setDisabled(true);
    }

    /**
     * Blocks input to the picker and tints the flags column red while a notice fades in, stays and
     * fades out (about 1.4 s in all), then undoes both changes.
     */
    public final void showLimitMessage() {
        setTouchable(Touchable.disabled);
        selectedTable.setBackground(skin.getDrawable("red-tinted"));
        Table messageTable = new Table();
        Table inner = new Table();
        inner.setBackground(skin.getDrawable("dark"));
        inner.add(new Label("!", skin, "icons-gold")).pad(padGap).padLeft(sideGap);
        inner.add(new Label(localizer.get("maximum_reached"), skin, "default-soft")).pad(sideGap);
        messageTable.add(inner);

        // Queued first so the notice is invisible on its first frame and the fade-in starts from
        // zero alpha.
        messageTable.addAction(Actions.alpha(0));
        stack.addActor(messageTable);

        final Interpolations.DelegateInterpolation smooth = Interpolations.smooth;
        messageTable.addAction(Actions.sequence(
                Actions.fadeIn(0.2f, smooth),
                Actions.delay(1f),
                Actions.fadeOut(0.2f, smooth),
                Actions.run(new Runnable() {

                    @Override
                    public void run() {
                        stack.removeActor(messageTable);
                        // Touch and the normal border come back only here, so the player cannot
                        // tap further rows until the notice is gone.
                        setTouchable(Touchable.enabled);
                        selectedTable.setBackground(skin.getDrawable("lighter-border"));
                    }

                })
        ));
    }

    public void refreshCountryList() {
        // Rebuilds the whole list; with no continent selected the list stays empty and no tap
        // listener is attached.
        countryList.clear();

        if (selectedContinents.size == 0) {
            return;
        }

        // Collects every row button across all continents so the tap handler can hit-test them.
        final ObjectList<Button> buttonList = new ObjectList<>();

        for (String label : selectedContinents) {

            Color color;
            String title = " ";

            switch (label) {
                case "eu":
                    color = Colors.ocean;
                    title = localizer.get("eu");
                    break;

                case "af":
                    color = Colors.khaki;
                    title = localizer.get("af");
                    break;

                case "na":
                    color = Colors.maroon;
                    // The North and South America titles join two localized words with a space.
                    title = localizer.get("na") + " " + localizer.get("am");
                    break;

                case "sa":
                    color = Colors.brown;
                    title = localizer.get("sa") + " " + localizer.get("am");
                    break;

                case "as":
                    color = Colors.indigo;
                    title = localizer.get("as");
                    break;

                case "au":
                    color = Colors.jade;
                    title = localizer.get("au");
                    break;

                // Unknown codes get a blank title in the fallback colour.
                default:
                    color = Colors.paleRose;
            }

            Label continentLabel = new Label(title, skin, "small");
            continentLabel.setColor(color);
            countryList.add(continentLabel).height((int) (rowHeight * 1.4f)).space(2);
            countryList.row();
            // All country names use the same colour, whatever the colour of the continent header.
            color = Colors.paleRose;
            QueryResult result;

            // Both branches select the localized name (column 0) and _id (column 1) for this
            // continent. They always exclude one id, and exclude three more unless the matching
            // RecognitionTags check on game.countryCode passes. On Android the ordering uses
            // COLLATE UNICODE; if that query returns null, the case falls through to default,
            // which rebuilds the query with plain ordering.
            switch (Engine.preferences.getType()) {
                case Android:
                    Query query = new Query("SELECT " + game.uiContext.bundle.get("localField") + ", _id " +
                        "FROM countries WHERE continent_id = '" + label + "' AND NOT _id = 'rus'");
                    if (!RecognitionTags.INSTANCE.hasWshTag(game.countryCode)) query.append(" AND NOT _id = 'wsh'");
                    if (!RecognitionTags.INSTANCE.hasKosTag(game.countryCode)) query.append(" AND NOT _id = 'kos'");
                    if (!RecognitionTags.INSTANCE.hasTpeTag(game.countryCode)) query.append(" AND NOT _id = 'tpe'");
                    query.append(" ORDER BY " + game.uiContext.bundle.get("localField") + " COLLATE UNICODE");
                    result = game.database.query(query.toString());
                    if (result != null) break;

                default:
                    query = new Query("SELECT " + game.uiContext.bundle.get("localField") + ", _id " +
                            "FROM countries WHERE continent_id = '" + label + "' AND NOT _id = 'rus'");
                    if (!RecognitionTags.INSTANCE.hasWshTag(game.countryCode)) query.append(" AND NOT _id = 'wsh'");
                    if (!RecognitionTags.INSTANCE.hasKosTag(game.countryCode)) query.append(" AND NOT _id = 'kos'");
                    if (!RecognitionTags.INSTANCE.hasTpeTag(game.countryCode)) query.append(" AND NOT _id = 'tpe'");
                    query.append(" ORDER BY " + game.uiContext.bundle.get("localField"));
                    result = game.database.query(query.toString());
            }

            while (result.moveToNext()) {
                Button button = new Button(skin, "light-orange");
                button.setProgrammaticChangeEvents(false); // allow us to set checked state without also triggering event
                // Rows for countries already chosen come back ticked after a rebuild, for example
                // after toggling another continent.
                if (selectedCountries.contains(result.getString(1), false)) button.setChecked(true);
                buttonList.add(button);
                button.left();

                // find and add flag
                TextureRegion region = game.uiContext.tinyFlagsAtlas.findRegion(result.getString(1));
                // The flag width keeps the region's aspect ratio: a 30×20 region gives 1.5, so
                // with rowHeight 60 the image is 90 wide.
                float ratio = (float) region.getRegionWidth() / region.getRegionHeight();
                button.add(new Image(region)).height(rowHeight).width(rowHeight * ratio).padLeft(padGap);

                // country name
                Label countryLabel = new Label(result.getString(0), skin, "default");
                countryLabel.setColor(color);
                button.add(countryLabel).padLeft(padGap).height(rowHeight);

                // add and setup for the new row
                countryList.add(button).expandX().height((int) (rowHeight * 1.4f)).fill().space(2);
                countryList.row();
            }
        }

        // One listener on the whole list handles taps instead of one per button; the tap
        // coordinates are in the list's space, which is the same space as each button's x and y.
        countryList.addListener(new PanZoomListener() {
            public Rectangle bounds = new Rectangle();

            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                game.uiContext.sounds.applyVolume(game.uiContext.sounds.clickSound);
                if (game.saveData.vibrationEnabled) Engine.vibrator.vibrate(75);

                for (Button button1 : buttonList) {
                    bounds.set(button1.getX(), button1.getY(), button1.getWidth(), button1.getHeight());
                    if (bounds.contains(x, y)) {
                        // Cell 0 holds the flag and cell 1 the name label, so the country is found
                        // by its displayed name and looked up again; single quotes are doubled to
                        // keep the SQL string literal intact.
                        String text = ((Label) button1.getCells().get(1).getActor()).getText().toString();
                        QueryResult result = game.database.query("SELECT _id FROM countries WHERE " +
                                game.uiContext.bundle.get("localField") + " = '" + text.replace("'", "''") + "'");

                        if (result.moveToNext()) {
                            // isChecked() is read as the state after this tap. With 22 chosen, a
                            // tap adds the 23rd; with 23 chosen, the button is unticked again (no
                            // event fires, since programmatic events are off) and the limit notice
                            // is shown.
                            if (button1.isChecked()) {
                                if (!selectedCountries.contains(result.getString(0), false)) {
                                    if (selectedCountries.size < 23) {
                                        selectedCountries.add(result.getString(0));
                                        advanceButton.setDisabled(false);
                                    } else {
                                        button1.setChecked(false);
                                        showLimitMessage();
                                    }
                                }
                            } else {
                                // Removing the last id disables Advance again.
                                selectedCountries.remove(result.getString(0), false);
                                if (selectedCountries.size < 1) {
                                    advanceButton.setDisabled(true);
                                }
                            }

                            // Runs after either branch, even when the selection did not change.
                            refreshSelectedTable();
                        }

                        // Stops at the first row that contains the tap.
                        break;
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the flags column from selectedCountries in selection order, one flag per row, using
     * the same aspect-ratio sizing as the list.
     */
    public final void refreshSelectedTable() {
        selectedTable.clear();
        for (String codeName : selectedCountries) {
            TextureRegion region = game.uiContext.tinyFlagsAtlas.findRegion(codeName);
            float ratio = (float) region.getRegionWidth() / region.getRegionHeight();
            selectedTable.add(new Image(region)).height(rowHeight).width(rowHeight * ratio).padBottom(smallGap * 0.6f);
            selectedTable.row();
        }
    }

    // Screen's members under this picker's names (above).
    @Override
    public void goBack() {
        onBack();
    }

    @Override
    public void showMessage(String message) {
        onEvent(message);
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
        // onShow and onHide are empty, so keyboard changes have no effect on this picker.
        onShow();
    }

    @Override
    public void onKeyboardHidden() {
        onHide();
    }

    /** The picker is shown again (SightEditor's Back for a sight of several countries, SelectionScreen's Back). */
    public void pop() {
        // Re-adds the picker to the stack and makes it current again; the selections are kept
        // because the same object is reused.
        show();
    }
}
