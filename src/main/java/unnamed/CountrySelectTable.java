/*
 * Builds a full-screen country picker for one sight record and writes the chosen country list back
 * to the sight and the database. The constructor reads the record's countries, looks up their
 * continents, builds the layout, then fills the side column of selected flags. The continent
 * toggles in selectedContinents decide which country sections refreshSightsList shows. A tap
 * handler on the list then changes selectedCountries and redraws the flag column through
 * rebuildSelectedList. Saving either returns to the parent editor or, for a single country, opens
 * NextRoundScreen. The table works as its own screen by adding itself to and removing itself from
 * the shared Stack.
 */
package unnamed;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;

public class CountrySelectTable extends Table implements AppScreen {
    /**
     * Read once when the object is built; every size field below is derived from this width, so
     * they must stay declared after it.
     */
    public int screenWidth = Platform.settings.getWidth();
    public int screenHeight = Platform.settings.getHeight();
    
    public GameScreen2 context;
    public Skin skin;
    public Table sightsTable;
    public Table typesTable;
    public TextButton saveButton;
    public SightRecord sight;
    public SightEditor2 parentScreen;
    public ObjectList<String> selectedCountries;
    /**
     * Continent codes in the order they were turned on; this order sets the order of the sections
     * in the country list.
     */
    public ObjectList<String> selectedContinents = new ObjectList<>(6);
    public Stack stack;
    public I18NBundle strings;
    
    /**
     * With a width of 1200 this gives spacing 10, margin 50, padding 25 and itemHeight 60.
     */
    public final int spacing = screenWidth / 120;
    public final int margin = screenWidth / 24;
    public final int padding = screenWidth / 48;
    public final int itemHeight = screenWidth / 20;
    /**
     * Fits six square continent buttons on one row between the two margins with five gaps, e.g.
     * (1200 - 100 - 50) / 6 = 175.
     */
    public final int itemSize = (int) ((screenWidth - 2 * margin - 5 * spacing) / 6f);
    
    public CountrySelectTable(SightEditor2 parentScreen, Stack stack, final SightRecord sight) {
        this.parentScreen = parentScreen;
        this.sight = sight;
        context = parentScreen.gameContext;
        skin = parentScreen.skin;
        this.stack = stack;
        strings = context.uiContext.bundle;
        
        // A separate list, so toggling countries leaves sight.countryIds untouched until Save
        // copies the selection back.
        selectedCountries = new ObjectList<>(sight.countryIds);
        
        // Continents must be known before buildUi, which reads them to pre-check the continent
        // buttons and to fill the country list.
        syncContinentsFromCountries();
        buildUi();
        // Must run after buildUi, which creates typesTable.
        rebuildSelectedList();
    }
    
    @Override
    public void update() {
        
    }
    
    @Override
    public void onEvent(String id) {
    
    }
    
    @Override
    public void onResume() {
    
    }
    
    @Override
    public void onPause() {
    
    }
    
    @Override
    public void onHide() {
        
    }
    
    @Override
    public void hide() {
        // Leaving the stack without saving drops the edited selection; the parent screen is shown
        // again.
        stack.removeActor(this);
        parentScreen.show();
    }
    
    @Override
    public void onShow() {
        // Also marks this table as the game's current screen, so it receives the screen callbacks
        // below.
        stack.addActor(this);
        context.game.currentScreen = this;
        Platform.settings.requestRendering();
    }
    
    @Override
    public void dispose() {
    
    }
    
    @Override
    public void render(float renderInterval) {
        // Clears only the color buffer, then advances and draws the shared stage, which holds this
        // table inside the stack.
        Platform.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        context.stage.act(renderInterval);
        context.stage.draw();
    }
    
    public final void buildUi() {
        // Empties the table first, so calling this again rebuilds the layout from the current
        // fields instead of appending.
        clear();
        setBackground(skin.getDrawable("medium"));
        
        Actor label = new Label(strings.get("select_countries"), skin, "caps");
        label.setColor(Palette.TITLE);
        // The title spans both columns of the row below, the country list and the selected-flags
        // column.
        add(label).colspan(2);
        
        row();
        
        Table table = new Table();
        add(table).padBottom(padding).colspan(2);
        
        row();
        
        final Button afButton = new Button(skin, "af_s");
        // Changes made in code, such as the initial setChecked below, fire no ChangeEvent; only
        // user taps reach the listener.
        afButton.setProgrammaticChangeEvents(false);
        if(selectedContinents.contains("af", false)) {
            afButton.setChecked(true);
        }
        afButton.add(new Label("E", skin, "icons-medium"));
        afButton.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                context.uiContext.sounds.applyVolume(context.uiContext.sounds.clickSound);
                if (context.saveData.vibrationEnabled) {
                    Platform.audio.vibrate(75);
                }
                // The checked state has already flipped when the event fires, so checked means the
                // continent was just turned on.
                if(afButton.isChecked()) {
                    selectedContinents.add("af");
                } else {
                    selectedContinents.removeValue("af", false);
                }
                
                // Every continent toggle rebuilds the whole country list from scratch.
                refreshSightsList();
            }
        });
        
        final Button asButton = new Button(skin, "as_s");
        asButton.setProgrammaticChangeEvents(false);
        if(selectedContinents.contains("as", false)) {
            asButton.setChecked(true);
        }
        asButton.add(new Label("F", skin, "icons-medium"));
        asButton.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                context.uiContext.sounds.applyVolume(context.uiContext.sounds.clickSound);
                if (context.saveData.vibrationEnabled) {
                    Platform.audio.vibrate(75);
                }
                if(asButton.isChecked()) {
                    selectedContinents.add("as");
                } else {
                    selectedContinents.removeValue("as", false);
                }
                
                refreshSightsList();
            }
        });
        
        final Button auButton = new Button(skin, "au_s");
        auButton.setProgrammaticChangeEvents(false);
        if(selectedContinents.contains("au", false)) {
            auButton.setChecked(true);
        }
        auButton.add(new Label("G", skin, "icons-medium"));
        auButton.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                context.uiContext.sounds.applyVolume(context.uiContext.sounds.clickSound);
                if (context.saveData.vibrationEnabled) {
                    Platform.audio.vibrate(75);
                }
                if(auButton.isChecked()) {
                    selectedContinents.add("au");
                } else {
                    selectedContinents.removeValue("au", false);
                }
    
                refreshSightsList();
            }
        });
        
        final Button euButton = new Button(skin, "eu_s");
        euButton.setProgrammaticChangeEvents(false);
        if(selectedContinents.contains("eu", false)) {
            euButton.setChecked(true);
        }
        euButton.add(new Label("H", skin, "icons-medium"));
        euButton.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                context.uiContext.sounds.applyVolume(context.uiContext.sounds.clickSound);
                if (context.saveData.vibrationEnabled) {
                    Platform.audio.vibrate(75);
                }
                if(euButton.isChecked()) {
                    selectedContinents.add("eu");
                } else {
                    selectedContinents.removeValue("eu", false);
                }
                
                refreshSightsList();
            }
        });
    
        final Button naButton = new Button(skin, "na_s");
        naButton.setProgrammaticChangeEvents(false);
        if(selectedContinents.contains("na", false)) {
            naButton.setChecked(true);
        }
        naButton.add(new Label("I", skin, "icons-medium"));
        naButton.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                context.uiContext.sounds.applyVolume(context.uiContext.sounds.clickSound);
                if (context.saveData.vibrationEnabled) {
                    Platform.audio.vibrate(75);
                }
                if(naButton.isChecked()) {
                    selectedContinents.add("na");
                } else {
                    selectedContinents.removeValue("na", false);
                }
            
                refreshSightsList();
            }
        });
    
        final Button saButton = new Button(skin, "sa_s");
        Label saLabel = new Label("J", skin, "icons-medium");
        saButton.setProgrammaticChangeEvents(false);
        if(selectedContinents.contains("sa", false)) {
            saButton.setChecked(true);
        }
        saButton.add(saLabel);
        saButton.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                context.uiContext.sounds.applyVolume(context.uiContext.sounds.clickSound);
                if (context.saveData.vibrationEnabled) {
                    Platform.audio.vibrate(75);
                }
                if(saButton.isChecked()) {
                    selectedContinents.add("sa");
                } else {
                    selectedContinents.removeValue("sa", false);
                }
            
                refreshSightsList();
            }
        });
        
        // Cells are added in the order af, as, au, eu, sa, na, which differs from the order the
        // buttons are created in.
        table.add(afButton).width(itemSize).height(itemSize).fill().space(spacing);
        table.add(asButton).width(itemSize).height(itemSize).fill().space(spacing);
        table.add(auButton).width(itemSize).height(itemSize).fill().space(spacing);
        table.add(euButton).width(itemSize).height(itemSize).fill().space(spacing);
        table.add(saButton).width(itemSize).height(itemSize).fill().space(spacing);
        table.add(naButton).width(itemSize).height(itemSize).fill().space(spacing);
        
        sightsTable = new Table();
        // The list is filled before it is wrapped in its scroll pane.
        refreshSightsList();
        
        final ScrollPane sightsPane = new ScrollPane(sightsTable, skin, "sights");
        sightsPane.setFadeScrollBars(false);
        sightsPane.setOverscroll(false, true);
        // Scrolls only vertically; horizontal overscroll is off and vertical overscroll is on.
        sightsPane.setScrollingDisabled(true, false);
        sightsPane.setSmoothScrolling(true);
        // The list takes all spare space; the flag column to its right is one itemSize wide.
        add(sightsPane).padRight(padding).padLeft(margin).grow();
        
        typesTable = new Table();
        final ScrollPane typesPane = new ScrollPane(typesTable, skin, "sights-types");
        typesPane.setFadeScrollBars(false);
        typesPane.setOverscroll(false, true);
        typesPane.setScrollingDisabled(true, false);
        typesPane.setSmoothScrolling(true);
        add(typesPane).padRight(margin).width(itemSize).fillX().growY();
        
        row();
        
        Table bottomTable = new Table();
        add(bottomTable).expandX().colspan(2);
        bottomTable.pad(padding);
        
        TextButton textButton = new TextButton(strings.get("Back"), skin, "lighter-caps");
        textButton.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                context.uiContext.sounds.applyVolume(context.uiContext.sounds.clickSound);
                if (context.saveData.vibrationEnabled) {
                    Platform.audio.vibrate(75);
                }
                hide();
            }
        });
        // Each bottom button is half the screen wide minus 1.5 paddings, which leaves room for the
        // outer padding and the gap between the two.
        bottomTable.add(textButton).height(itemHeight * 2)
                .width(screenWidth / 2 - padding * 1.5f).fill().space(padding);
        
        saveButton = new TextButton(strings.get("Save"), skin, "orange-tinted-caps");
        // On entry, exactly one country shows the "Advance" label; any other count starts the
        // button disabled until a tap in the list changes the selection.
        if (selectedCountries.size == 1) {
            saveButton.setText(context.uiContext.bundle.get("Advance"));
        } else {
            saveButton.setDisabled(true);
        }
        saveButton.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                context.uiContext.sounds.applyVolume(context.uiContext.sounds.clickSound);
                if (context.saveData.vibrationEnabled) {
                    Platform.audio.vibrate(75);
                }
                
                // Copies the working list so later changes here do not alter the record.
                sight.countryIds = new ObjectList<String>(selectedCountries);
                
                String countryIds = "";
                
                // Joins the ids with a comma after each one, so ["fra", "deu"] becomes "fra,deu,".
                for (String id : selectedCountries) {
                    countryIds += id + ",";
                }
                
                // Doubling single quotes keeps a title such as Bob's House inside the SQL string
                // literal; the saved city is cleared along with the new countries.
                context.database.execute("UPDATE sights_created SET country_ids = '" + countryIds +
                        "', city_en = NULL WHERE title_en = '" + sight.title.replace("'", "''") + "';");
                // Clears the cached city in memory to match the city_en = NULL written above.
                sight.cityTitle_ = null;
                sight.city_ = null;
                stack.removeActor(CountrySelectTable.this);
                
                // Several countries go back to the editor; a single country moves on to
                // NextRoundScreen instead.
                if (selectedCountries.size > 1) {
                    parentScreen.onSaved();
                    parentScreen.show();
                } else {
                    new NextRoundScreen(CountrySelectTable.this, stack).show();
                }
            }
        });
        bottomTable.add(saveButton).height(itemHeight * 2)
                .width(screenWidth / 2 - padding * 1.5f).fill().space(padding);
    }
    
    /**
     * Creates the initial continent filters according to the selected countries from the current sight record.
     */
    public final void syncContinentsFromCountries() {
        for (String countryId : sight.countryIds) {
            // Runs one query per country id and keeps the result in the shared context.queryResult
            // field.
            context.queryResult = context.database.query("SELECT continent_id FROM countries " +" WHERE _id = '" + countryId + "'");
            // Ids with no row in countries and continents already listed are skipped, so each
            // continent appears once, in the order of its first country.
            if (!context.queryResult.next() || selectedContinents.contains(context.queryResult.getString(0), false)) {
                continue;
            }
            
            selectedContinents.add(context.queryResult.getString(0));
        }
    }
    
    public final void showMaximumReachedMessage() {
        // Input to the whole table is blocked until the message ends, and the selected-flags
        // column turns red meanwhile.
        setTouchable(Touchable.disabled);
        typesTable.setBackground(skin.getDrawable("red-tinted"));
        
        final Table container = new Table();
        
        Table infoTable = new Table();
        infoTable.setBackground(skin.getDrawable("dark"));
        infoTable.add(new Label("!", skin, "icons-gold")).pad(padding).padLeft(margin);
        infoTable.add(new Label(strings.get("maximum_reached"), skin, "default-soft")).pad(margin);
        container.add(infoTable);
        
        // Starting at zero alpha stops the overlay from showing at full opacity for one frame
        // before the fade-in begins.
        container.addAction(ActionFactory.alpha(0f));
        stack.addActor(container);
        
        // Fades in over 0.2 s, stays 1 s and fades out over 0.2 s, about 1.4 s in all, then
        // removes the overlay and restores input and the normal background.
        container.addAction(ActionFactory.sequence(ActionFactory.fadeIn(0.2f, Interpolations.smooth),
                ActionFactory.delay(1f), ActionFactory.fadeOut(0.2f, Interpolations.smooth),
                ActionFactory.run(new Runnable() {
                    public void run() {
                        stack.removeActor(container);
                        setTouchable(Touchable.enabled);
                        typesTable.setBackground(skin.getDrawable("lighter-border"));
                    }
                })));
    }
    
    public void refreshSightsList() {
        // Returns the empty table when no continent is on, and in that case no tap listener is
        // added.
        sightsTable.clear();
        
        if (selectedContinents.size == 0) {
            return;
        }
        
        // Collects every country button of every section; the tap handler hit-tests against this
        // list.
        final ObjectList<Button> buttons = new ObjectList<>();
        
        for (String continent : selectedContinents) {
            String countriesBundleString;
            Color color;
            
            // Each continent gets a colored header; both American continents add the shared "am"
            // word after their own name, and an unknown code gets a blank header.
            switch (continent) {
                case "af":
                    color = Palette.AFRICA;
                    countriesBundleString = strings.get("af");
                    break;
                case "as":
                    color = Palette.ASIA;
                    countriesBundleString = strings.get("as");
                    break;
                case "au":
                    color = Palette.AUSTRALIA;
                    countriesBundleString = strings.get("au");
                    break;
                case "eu":
                    color = Palette.EUROPE;
                    countriesBundleString = strings.get("eu");
                    break;
                case "na":
                    color = Palette.NORTH_AMERICA;
                    countriesBundleString = strings.get("na") + " " + strings.get("am");
                    break;
                case "sa":
                    color = Palette.SOUTH_AMERICA;
                    countriesBundleString = strings.get("sa") + " " + strings.get("am");
                    break;
                default:
                    color = Palette.TEXT;
                    countriesBundleString = " ";
            }
            
            Actor label = new Label(countriesBundleString, skin, "small");
            label.setColor(color);
            sightsTable.add(label).height((int) (itemHeight * 1.4f)).space(2);
            sightsTable.row();
            
            QueryResult queryResult;
            Color fontColor = Palette.TEXT;
            
            // On Android the list is first sorted with COLLATE UNICODE; if that query gives null,
            // control falls into the default branch and runs the same query without the collation.
            switch (Platform.preferences.getType()) {
                case Android: {
                    QueryBuilder builder = new QueryBuilder(
                            "SELECT " + context.uiContext.bundle.get("localField") +
                                    ", _id FROM countries WHERE" + " continent_id = '" + continent + "'" +
                                    " AND NOT _id = 'rus'");
                    RecognitionTags tags = RecognitionTags.INSTANCE;
                    if (!tags.hasWshTag(context.countryCode)) {
                        builder.append(" AND NOT _id = 'wsh'");
                    }
                    if (!tags.hasKosTag(context.countryCode)) {
                        builder.append(" AND NOT _id = 'kos'");
                    }
                    if (!tags.hasTpeTag(context.countryCode)) {
                        builder.append(" AND NOT _id = 'tpe'");
                    }
                    builder.append(" ORDER BY " + context.uiContext.bundle.get("localField") + " COLLATE UNICODE");
                    queryResult = context.database.query(builder.toString());
                    
                    // Without a result the plain ORDER BY query below is used instead
                    if (queryResult != null) {
                        break;
                    }
                }
                default: {
                    QueryBuilder builder = new QueryBuilder(
                            "SELECT " + context.uiContext.bundle.get("localField") + ", _id FROM countries " +
                                    "WHERE" + " continent_id = '" + continent + "'" + " AND NOT _id = 'rus'");
                    RecognitionTags tags = RecognitionTags.INSTANCE;
                    if (!tags.hasWshTag(context.countryCode)) {
                        builder.append(" AND NOT _id = 'wsh'");
                    }
                    if (!tags.hasKosTag(context.countryCode)) {
                        builder.append(" AND NOT _id = 'kos'");
                    }
                    if (!tags.hasTpeTag(context.countryCode)) {
                        builder.append(" AND NOT _id = 'tpe'");
                    }
                    builder.append(" ORDER BY " + context.uiContext.bundle.get("localField"));
                    queryResult = context.database.query(builder.toString());
                    break;
                }
            }
            
            // One button per country row, where column 0 is the localized name and column 1 is the
            // country id.
            while (queryResult.next()) {
                final Button buttonTable = new Button(skin, "light-orange");
                buttonTable.setProgrammaticChangeEvents(false);
                // Pre-checks the button when the country is already selected, so the list keeps
                // its marks after a continent toggle.
                if(selectedCountries.contains(queryResult.getString(1), false)) {
                    buttonTable.setChecked(true);
                }
                buttons.add(buttonTable);
                
                buttonTable.left();
                
                // The flag region is looked up by country id, so the atlas needs a region for each
                // listed id.
                TextureAtlas.AtlasRegion flag = context.uiContext.tinyFlagsAtlas.findRegion(queryResult.getString(1));
                // The flag keeps its aspect ratio at a fixed height, e.g. a 30x20 region at
                // itemHeight 60 is drawn 90 wide.
                float ratio = (float) flag.getRegionWidth() / flag.getRegionHeight();
                buttonTable.add(new Image(flag)).height(itemHeight)
                        .width(itemHeight * ratio).padLeft(padding);
                
                Label label2 = new Label(queryResult.getString(0), skin, "default");
                label2.setColor(fontColor);
                
                buttonTable.add(label2).padLeft(padding).height(itemHeight);
                
                // Rows fill the list's width, each 1.4 times itemHeight tall.
                sightsTable.add(buttonTable).expandX().height((int) (itemHeight * 1.4f)).fill().space(2);
                sightsTable.row();
            }
        }
        
        // A single listener on the list table handles taps for all buttons, since localX and
        // localY share the table's coordinates with the buttons' positions.
        sightsTable.addListener(new PanZoomListener() {
            // Finds the tapped country button by its bounds inside the list table
            public Bounds hitBounds = new Bounds();
            
            @Override
            public void tap(InputEvent event, float localX, float localY,
                            int count, int button) {
                context.uiContext.sounds.applyVolume(context.uiContext.sounds.clickSound);
                if (context.saveData.vibrationEnabled) {
                    Platform.audio.vibrate(75);
                }
                
                // Only the first button whose bounds contain the tap is handled; the loop breaks
                // after it.
                for (Button actor : buttons) {
                    hitBounds.set(actor.getX(), actor.getY(), actor.getWidth(),
                            actor.getHeight());
                    
                    if (hitBounds.contains(localX, localY)) {
                        // Cell 0 holds the flag image and cell 1 the name label; the id is found
                        // again by matching this displayed name in the localized name column.
                        String actorName = ((Label) actor.getCells().get(1).getActor()).getText().toString();
                        final QueryResult queryResult = context.database.query(
                                "SELECT _id FROM countries WHERE " + context.uiContext.bundle.get("localField") +
                                        " = '" + actorName.replace("'", "''") + "'");
                       
                        if (queryResult.next()) {
                            // The button's current checked state is taken as the user's choice for
                            // this country.
                            if (actor.isChecked()) {
                                if (!selectedCountries.contains(queryResult.getString(0), false)) {
                                    // With 23 countries already selected, the check is undone and
                                    // the warning is shown instead of adding a 24th.
                                    if (selectedCountries.size >= 23) {
                                        actor.setChecked(false);
                                        showMaximumReachedMessage();
                                    } else {
                                        selectedCountries.add(queryResult.getString(0));
                                        saveButton.setDisabled(false);
                                        // The button reads "Advance" for exactly one country and
                                        // "Save" for any other count.
                                        saveButton.setText(selectedCountries.size != 1 ? context.uiContext.bundle.get("Save") : context.uiContext.bundle.get("Advance"));
                                    }
                                }
                            } else {
                                selectedCountries.removeValue(queryResult.getString(0), false);
                                // The button stays disabled while no country is selected.
                                if (selectedCountries.size < 1) {
                                    saveButton.setDisabled(true);
                                } else {
                                    saveButton.setDisabled(false);
                                }
                                saveButton.setText(selectedCountries.size != 1 ? context.uiContext.bundle.get("Save") : context.uiContext.bundle.get("Advance"));
                            }
                            // Redraws the flag column after any change to the selection.
                            rebuildSelectedList();
                        }
                        break;
                    }
                }
            }
        });
    }
    
    public final void rebuildSelectedList() {
        // Shows one flag per selected country, stacked top to bottom in selection order.
        typesTable.clear();
        
        for (String id : selectedCountries) {
            TextureAtlas.AtlasRegion flag = context.uiContext.tinyFlagsAtlas.findRegion(id);
            float ratio = (float) flag.getRegionWidth() / flag.getRegionHeight();
            
            typesTable.add(new Image(flag)).height(itemHeight).width(itemHeight * ratio).padBottom(spacing * 0.6f);
            typesTable.row();
        }
    }

    // Screen's members under this table's names (above).
    @Override
    public void show() {
        // Each Screen method forwards to the matching AppScreen method, so behaviour lives only in
        // the methods above.
        onShow();
    }

    @Override
    public void goBack() {
        hide();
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
        // Forwards to update, whose body is empty.
        update();
    }

    @Override
    public void onKeyboardHidden() {
        // Forwards to onHide, whose body is empty.
        onHide();
    }
}
