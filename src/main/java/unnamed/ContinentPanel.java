/*
 * Builds and runs a scene2d panel that summarises one player's results on the 'af' continent. The
 * constructor calls loadStats, which reads per-city rows from the player's own table and one
 * summary row from users_af into the public fields. build then lays the panel out from those
 * fields inside screen.bottomStack. Several build steps call screen.stage.draw() first, so that
 * tables have their real sizes before children are placed by absolute position or counted into
 * rows. Listeners send control back to the screen (selectMode, store page, screen change) or to
 * the toggles showFailsView/hideFailsView and showAverage/showHighScore. showBreakDialog runs its
 * reset on a worker thread and reports back through Gdx.app.postRunnable.
 */
package unnamed;

import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;

import static unnamed.UiConstants.coral;
import static unnamed.UiConstants.formatTime;
import static unnamed.UiConstants.gold;
import static unnamed.UiConstants.lightGray;
import static unnamed.UiConstants.midGray;
import static unnamed.UiConstants.nearBlack;
import static unnamed.UiConstants.paleRose;
import static unnamed.UiConstants.paleYellow;
import static unnamed.UiConstants.pink;
import static unnamed.UiConstants.violetBlue;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.math.Vector2;

public class ContinentPanel {
    public final GameScreen2 screen;
    public Skin skin;
    public Table panel;
    public Table detailsTable;
    public Table statsTable;
    public Table knowledgeTable;
    public Table improveTable;
    public Button startButton;
    public ProgressBar progressBar;
    public ProgressRenderer chart;
    /**
     * RGB of paleYellow held as a Vector3 because chart.drawProgress takes the arc colour in that
     * form.
     */
    public Vector3 colorVector = new Vector3(paleYellow.r, paleYellow.g, paleYellow.b);
    public Table chartTable;
    public Table completedTable;
    public Table failsTable;
    public Stack chartStack;
    public TextButton highScoreButton;
    public TextButton avgButton;
    public ScrollPane scrollPane;
    /**
     * Starts true, and loadStats sets it false as soon as any city row has cont_fails > 0.
     * addCompletedMark paints the mark gold only while it is still true, and light gray otherwise.
     */
    public boolean perfect = true;
    public Vector2 chartOrigin;
    /**
     * Counts cities that have at least one fail, not the sum of fails. For example, three cities
     * with 5, 1 and 2 fails give 3. The value picks the counter colour and decides whether the
     * fails list is built at all.
     */
    public int failCount;
    /**
     * Localised text read once in the constructor. It is used as the start-button label when the
     * billing state is 2.
     */
    public String pendingPurchase;

    /**
     * Filled by loadStats: rows with cont_solved > 0 count as solved, all other rows as unsolved,
     * and totalCities is their sum.
     */
    public int solvedCount, unsolvedCount, totalCities;
    /**
     * Percentage from 0 to 100, not a 0–1 ratio. For example, 7 solved of 20 gives 35.0. It is 0
     * when there are no rows.
     */
    public float solvedPercent;
    public String percentText;

    /**
     * A 0–1 value; buildKnowledgePanel multiplies it by 100 for display. It stays 0 unless
     * loadStats finds rows with avg_fails >= 0.
     */
    public float completionRatio = 0;
    public int timeSpent;
    public float highScoreTime;
    public int completedGames;
    public int unfailingGames;
    public float avgFails;
    /**
     * -1 works as "no data". The averages tab shows "--" for any negative value, and loadStats
     * overwrites the field twice when data exists.
     */
    public float avgFailsPerGame = -1;
    /**
     * Stays -1 until at least one city is solved. buildStatsColumn shows "--" for negative values.
     */
    public float secPerCity = -1.0f; // секунди за град
    public int points;
    public int highScorePoints;
    public int highScoreFails;

    /**
     * Kept parallel to failingCityIds: index i of both lists describes the same city, in
     * descending avg_fails order.
     */
    public ObjectList<String> failingCityNames = new ObjectList<>();
    public ObjectList<String> failingCityIds = new ObjectList<>();
    /**
     * Both flags are derived in loadStats from bc_over, completedGames and timeSpent. Together
     * they choose the status text, the start-button label, the break button and whether the chart
     * or the completed mark is shown.
     */
    public boolean readyToStart = false;
    public boolean continuable = true;
    /**
     * Read once when the object is created, so every size derived below stays fixed for this
     * instance even if the window is resized later.
     */
    public int screenWidth = Gdx.graphics.getWidth();
    public int screenHeight = Gdx.graphics.getHeight();

    /**
     * With a 1080-pixel-wide screen: tinyPad 108, rowHeight 464, chartRadius 216, smallPad 9,
     * mediumPad 45, gapPad 22, rowSize 54, bigRowSize 83, lineHeight 5, borderPad 32. The integer
     * casts and integer divisions drop the fractions.
     */
    public final int tinyPad = (int) (screenWidth * 0.1f);
    public final int rowHeight = (int) (screenWidth * 0.43f);
    public int chartRadius = (int) (screenWidth * 0.2f);
    public final int smallPad = screenWidth / 120, mediumPad = screenWidth / 24, gapPad = screenWidth / 48;
    public final int rowSize = screenWidth / 20, bigRowSize = screenWidth / 13;
    public final int lineHeight = screenWidth / 200;
    public final int borderPad = (int) (screenWidth * 0.03f);

    /**
     * Created on the first call to openBattle and reused after that.
     */
    public BcDescriptionPanel battle;

    /**
     * Created from a pixmap the first time the break dialog opens, then reused by every later
     * dialog for its progress-bar drawable.
     */
    private Texture progressTexture;

    /**
     * Sets up skin, chart and the pending-purchase text before loadStats, because loadStats only
     * fills fields. Nothing is drawn until build is called.
     */
    public ContinentPanel(GameScreen2 screen) {
        this.screen = screen;
        skin = this.screen.uiContext.skin;
        chart = new ProgressRenderer(screen, this.screen.camera);
        pendingPurchase = this.screen.uiContext.bundle.get("pending_purchase");
        // Runs the database reads now, so every field that build reads is ready. When the player
        // has no users_af row it hides screen.mainTable and shows the intro instead.
        loadStats();
    }

    /**
     * Builds the panel top to bottom in six table rows: a prev/map/next strip, the details row
     * (fails column at 60% width beside the points column), the start button, the completed-games
     * line, and finally the averages tabs next to the crossfading overlays.
     */
    public void build() {
        panel = new Table(skin);
        // Registers the panel as the screen's placeholder so the screen can find and replace it
        // when another mode is selected.
        screen.bottomStack.addActor(panel);
        screen.placeholderTable = panel;

        panel.setBackground("medium");
        panel.top();

        Table prevNextTable = new Table();
        panel.add(prevNextTable).growX().colspan(2);

        panel.row();


        // The two styles differ only in their normal font colour (pink or violetBlue); both turn
        // gold when checked and pressed.
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle(skin.getDrawable("clear"), skin.getDrawable("clear"), skin.getDrawable("clear"), this.screen.uiContext.fonts.capsFont);
        TextButton.TextButtonStyle disabledStyle = new TextButton.TextButtonStyle(skin.getDrawable("clear"), skin.getDrawable("clear"), skin.getDrawable("clear"), this.screen.uiContext.fonts.capsFont);

        style.fontColor = pink;
        style.checkedDownFontColor = gold;
        disabledStyle.fontColor = violetBlue;
        disabledStyle.checkedDownFontColor = gold;

        // The label is a single glyph drawn in capsFont. A click plays the flip sound, vibrates
        // for 75 ms when vibration is on, and passes the fixed value 42 to selectMode.
        Actor nextButton = new TextButton("Ъ", disabledStyle);
        nextButton.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                ContinentPanel.this.screen.uiContext.sounds.applyVolume(ContinentPanel.this.screen.uiContext.sounds.flipSound);

                if (ContinentPanel.this.screen.saveData.vibrationEnabled) {
                    GameHolder.audio.vibrate(75);
                }
                ContinentPanel.this.screen.selectMode(42);
            }
        });

        // Same pattern as nextButton, but it uses the pink style and passes 47 to selectMode.
        Actor prevButton = new TextButton("Щ", style);
        prevButton.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                ContinentPanel.this.screen.uiContext.sounds.applyVolume(ContinentPanel.this.screen.uiContext.sounds.flipSound);

                if (ContinentPanel.this.screen.saveData.vibrationEnabled) {
                    GameHolder.audio.vibrate(75);
                }
                ContinentPanel.this.screen.selectMode(47);
            }
        });

        // Each blink is fadeOut 0.5 s, pause 0.1 s, fadeIn 0.5 s, pause 1.1 s, which is 2.2 s.
        // Repeated three times it runs for 6.6 s, and then the button stays fully visible.
        nextButton.addAction(Actions.repeat(3, Actions.sequence(Actions.fadeOut(0.5f), Actions.delay(0.1f),
                Actions.fadeIn(0.5f), Actions.delay(1.1f))));
        // The same three blinks, started 1.1 s later. Each button is therefore fading while the
        // other is in its pause, so the two buttons pulse in turn.
        prevButton.addAction(Actions.sequence(Actions.delay(1.1f), Actions.repeat(3, Actions.sequence(Actions.fadeOut(0.5f), Actions.delay(0.1f),
                Actions.fadeIn(0.5f), Actions.delay(1.1f)))));

        prevNextTable.add(prevButton).grow();

        // Clear drawables for every state make the whole middle cell clickable without a visible
        // frame. The button itself holds the caption row and the status row.
        Button.ButtonStyle mapButtonStyle = new Button.ButtonStyle(skin.getDrawable("clear"), skin.getDrawable("clear"), skin.getDrawable("clear"));
        Button mapButton = new Button(mapButtonStyle);

        mapButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                ContinentPanel.this.screen.uiContext.sounds.applyVolume(ContinentPanel.this.screen.uiContext.sounds.switchSound);
                if (ContinentPanel.this.screen.saveData.vibrationEnabled) {
                    GameHolder.audio.vibrate(75);
                }
                openBattle();
            }
        });
        prevNextTable.add(mapButton).grow();
        prevNextTable.add(nextButton).grow();

        Label continentLabel;
        String battleStatusText;

        // The same variable is reassigned in the branches below. The alignment call after the
        // branches applies to whichever label was created last.
        continentLabel = new Label(screen.uiContext.bundle.get("af_cities"), skin, "bold-soft");
        continentLabel.setAlignment(Align.center);
        mapButton.add(continentLabel).padTop(smallPad * 2).padBottom(smallPad);

        mapButton.row();

        Table battleStatusTable = new Table();

        // Every billing state other than 1 shows a blinking icon glyph and an "information" label
        // instead of progress text.
        if (screen.game.billing.getBcGameModeState() != 1) {
            Actor icon = new Label("\u0406", skin, "icons-soft");
            battleStatusTable.add(icon).height(rowSize).padRight(gapPad);
            icon.addAction(BlinkActions.blink(BlinkActions.BlinkType.FOREVER_FAST_BLINK));
            continentLabel = new Label(screen.uiContext.bundle.get("information"), skin, "default-gold");
            battleStatusTable.add(continentLabel).height(rowSize);
        } else {
            // Later assignments win. in_progress is replaced by completed_in when continuable, and
            // both are replaced by ready_to_start when readyToStart. For example, continuable with
            // no completed games shows ready_to_start.
            battleStatusText = screen.uiContext.bundle.get("in_progress") + " " + formatTime(timeSpent);

            if (continuable)
                battleStatusText = screen.uiContext.bundle.get("completed_in") + " " + formatTime(timeSpent);

            if (readyToStart)
                battleStatusText = screen.uiContext.bundle.get("ready_to_start");

            continentLabel = new Label(battleStatusText, skin, "small-semi-shine");
            battleStatusTable.add(continentLabel).height(rowSize);
        }

        continentLabel.setAlignment(Align.center);

        mapButton.add(battleStatusTable).height(rowSize).padBottom(smallPad);

        panel.row();

        // --- FAILS ---------------------------
        detailsTable = new Table(skin);
        detailsTable.setBackground("dark");
        // Fixed height rowHeight (about 43% of screen width). Both columns below share this
        // height.
        panel.add(detailsTable).height(rowHeight).colspan(2).fillX();
        Table fails = new Table();

        detailsTable.left();
        // The fails column takes 60% of the width inside the medium padding. At 1080 px this is
        // (1080 - 90) * 0.6 = 594 px; the stats column fills the rest.
        detailsTable.add(fails).width((screenWidth - mediumPad * 2) * 0.6f).expandY().fill();

        buildFailsColumn(fails);

        Table statsButtonsTable = new Table();
        detailsTable.add(statsButtonsTable).expand().fill();
        buildStatsColumn(statsButtonsTable);

        panel.row();

        // Bundle key for the start button. It becomes "Continue" only in state 1 while a game is
        // under way, that is when neither continuable nor readyToStart is set.
        String buttonLabel = "Start_new_Game";

        // Three branches on the billing state: 1 gives the start/continue button, 2 gives a button
        // to the store page, and any other value gives a button that passes 4 to selectMode.
        if ((screen.game.billing.getBcGameModeState() == 1)) {
            startButton = new Button(skin, "bc-start");

            if (!continuable && !readyToStart)
                buttonLabel = "Continue";

            Label startBattleLabel = new Label(screen.uiContext.bundle.get(buttonLabel), skin, "bold-soft");
            startButton.add(startBattleLabel);

            startButton.addListener(new ChangeListener() {

                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                    ContinentPanel.this.screen.uiContext.sounds.applyVolume(ContinentPanel.this.screen.uiContext.sounds.switchSound);
                    if (ContinentPanel.this.screen.saveData.vibrationEnabled) {
                        GameHolder.audio.vibrate(75);
                    }

                    // Leaves for the map screen only when pack1 resolves to a path. Otherwise it
                    // hands the pack, the continent and the continuable flag to
                    // showPlayWithoutPhoto.
                    if (ContinentPanel.this.screen.game.assetPacks.getPackPath("pack1", "") != null) {
                        // Clears currentScreen before the switch. The break-dialog code uses a
                        // null currentScreen as its condition for restoring the chart's dirty
                        // state.
                        ContinentPanel.this.screen.game.currentScreen = null;
                        // A continuable continent has its challenge data reset before the new map
                        // screen opens, so a fresh game starts. A game that is still running is
                        // entered without a reset.
                        if (continuable)
                            ContinentPanel.this.screen.database.resetBorderChallengeContinent(ContinentPanel.this.screen.playerName, "af");
                        ContinentPanel.this.screen.game.setScreen(new GameMapScreen(ContinentPanel.this.screen.game, ContinentPanel.this.screen.playerName, ContinentPanel.this.screen.countryCode));
                    } else ContinentPanel.this.screen.showPlayWithoutPhoto("pack1", "af", continuable);
                }
            });
        } else if (screen.game.billing.getBcGameModeState() == 2) {  // 2 => pending purchase
            Button.ButtonStyle buttonStyle = new Button.ButtonStyle(skin.getDrawable("more-lighter"), skin.getDrawable("gold"), skin.getDrawable("more-lighter"));
            startButton = new Button(buttonStyle);

            Label startLabel = new Label(pendingPurchase, skin, "bold-soft");

            startButton.add(startLabel).padRight(mediumPad);

            startButton.addListener(new ChangeListener() {

                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                    ContinentPanel.this.screen.uiContext.sounds.applyVolume(ContinentPanel.this.screen.uiContext.sounds.switchSound);
                    if (ContinentPanel.this.screen.saveData.vibrationEnabled) {
                        GameHolder.audio.vibrate(75);
                    }

                    ContinentPanel.this.screen.game.resultListener.openStorePage();
                }
            });

        } else {
            // This button carries an icon glyph before the localised mode label. Both are padded
            // on the right by mediumPad.
            Button.ButtonStyle buttonStyle = new Button.ButtonStyle(skin.getDrawable("more-lighter"), skin.getDrawable("gold"), skin.getDrawable("more-lighter"));
            startButton = new Button(buttonStyle);

            Label addOn = new Label("\u0422", skin, "icons-medium");
            startButton.add(addOn).padRight(mediumPad);
            Label startLabel = new Label(screen.uiContext.bundle.get("bc_mode"), skin, "bold-soft");

            startButton.add(startLabel).padRight(mediumPad);

            startButton.addListener(new ChangeListener() {

                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                    ContinentPanel.this.screen.uiContext.sounds.applyVolume(ContinentPanel.this.screen.uiContext.sounds.switchSound);
                    if (ContinentPanel.this.screen.saveData.vibrationEnabled) {
                        GameHolder.audio.vibrate(75);
                    }

                    ContinentPanel.this.screen.selectMode(4);
                }
            });

        }

        // Height is one twelfth of the screen height, for example 200 px on a 2400 px tall screen.
        // It spans both columns.
        panel.add(startButton).height(Gdx.graphics.getHeight() / 12).fill().pad(borderPad).colspan(2);

        panel.row();

        // This local variable shadows the field of the same name. The field is assigned in
        // buildAverageTabs and is the table that showAverage and showHighScore toggle.
        Table statsTable = new Table();
        panel.add(statsTable).padRight(borderPad).padLeft(borderPad).padBottom(borderPad).expandX().fill().colspan(2);

        buildCompletedLine(statsTable);

        panel.row();

        Table statsTable2 = new Table();
        // The averages column is 55% of the width left after the medium padding and three border
        // pads. At 1080 px this is (1080 - 90 - 96) * 0.55 ≈ 491.7 px; the overlay stack grows
        // into the rest.
        panel.add(statsTable2).padLeft(borderPad).padBottom(borderPad).spaceRight(borderPad).width((screenWidth - mediumPad * 2 - borderPad * 3) * 0.55f).expandY().fill();

        buildAverageTabs(statsTable2);

        Stack base = new Stack();
        panel.add(base).padRight(borderPad).padBottom(borderPad).grow();

        buildOverlays(base);

        // Asks for one more frame, so that the newly built panel appears even when continuous
        // rendering is off.
        Gdx.graphics.requestRendering();
    }

    /**
     * Draws the stage first so that table has a real size. The mark is then added with addActor,
     * outside the cell layout, and centred by absolute position.
     */
    public void addCompletedMark(Table table) {
        screen.stage.draw();

        table.center();
        // An empty cell that expands vertically and fills the completed layer behind the
        // absolutely placed mark.
        table.add().expandY();
        table.row();
        Actor perfect = new Label("D", skin, "icons");
        perfect.setColor(this.perfect ? gold : lightGray);

        table.addActor(perfect);
        perfect.setPosition(table.getWidth() * .5f, table.getHeight() * .5f, Align.center);
    }

    /**
     * Builds a header row (icon, coloured fail counter, optional toggle) above chartStack.
     * chartStack layers the hidden fails list over either the completed mark or the progress
     * chart.
     */
    public void buildFailsColumn(Table fails) {
        fails.top();
        fails.left();

        Table failsButtonTable = new Table();

        fails.add(failsButtonTable).height(rowSize * 1.3f).padTop(smallPad * 2).padLeft(borderPad).padRight(borderPad).expandX().fill();
        Label f = new Label("y", skin, "icons");
        f.setAlignment(Align.center);
        f.setColor(nearBlack);
        Container fContainer = new Container(f);
        fContainer.setBackground(skin.getDrawable("more-lighter"));
        failsButtonTable.add(fContainer).width((int) (screenWidth * 0.08f)).height(rowSize * 1.3f).fill();

        Label failsCounterLabel = new Label(failCount + "", skin, "small-dark");
        Container failsContainer = new Container(failsCounterLabel);
        // Counter colour thresholds: below 20 is green-tinted, above 60 is red, and 20 to 60
        // inclusive is yellow-tinted. For example, 60 is yellow and 61 is red.
        if (failCount < 20) {
            failsContainer.setBackground(skin.getDrawable("green-tinted"));
        } else if (failCount > 60) {
            failsContainer.setBackground(skin.getDrawable("red"));
        } else {
            failsContainer.setBackground(skin.getDrawable("yellow-tinted"));
        }
        failsButtonTable.add(failsContainer).width((int) (screenWidth * 0.08f)).height(rowSize * 1.3f).fill();

        // The toggle exists only when at least one city has fails. In the same case failsTable is
        // created, so hideFailsView and showFailsView never run with a null failsTable.
        if (failCount > 0) {
            TextButton showFailsButton = new TextButton(screen.uiContext.bundle.get("SHOW_FAILS"), skin, "bc-show-fails");
            showFailsButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                    ContinentPanel.this.screen.uiContext.sounds.applyVolume(ContinentPanel.this.screen.uiContext.sounds.switchSound);
                    if (ContinentPanel.this.screen.saveData.vibrationEnabled) {
                        GameHolder.audio.vibrate(75);
                    }

                    // The button's checked state flips on each click, and that state decides the
                    // direction. Checked shows the list and the HIDE text; unchecked restores the
                    // chart or mark and the SHOW text.
                    if (showFailsButton.isChecked()) {
                        showFailsView();
                        // Only the red band changes look while the list is open: it switches to
                        // red-tinted and back to red on hide. The green and yellow backgrounds
                        // stay as they are.
                        if (failCount > 60)
                            failsContainer.setBackground(skin.getDrawable("red-tinted"));
                        showFailsButton.setText(ContinentPanel.this.screen.uiContext.bundle.get("HIDE_FAILS"));
                    } else {
                        hideFailsView();
                        if (failCount > 60)
                            failsContainer.setBackground(skin.getDrawable("red"));
                        showFailsButton.setText(ContinentPanel.this.screen.uiContext.bundle.get("SHOW_FAILS"));
                    }
                }
            });
            failsButtonTable.add(showFailsButton).height(rowSize * 1.3f).expandX().fill();
        }

        fails.row();

        chartStack = new Stack();
        fails.add(chartStack).expand().fill();

        // The fails list is added first, so it sits lowest in the stack. It is built hidden and
        // becomes visible only through showFailsView.
        if (failCount > 0) {
            failsTable = new Table();
            failsTable.setFillParent(true);
            chartStack.add(failsTable);
            buildFailsList(failsTable);
        }

        // Shown after a finished game: continuable and not readyToStart. The chart is told
        // clearDirty because only the static mark is shown in this case.
        if (continuable && !readyToStart) {
            chart.clearDirty();

            completedTable = new Table();
            completedTable.setFillParent(true);

            chartStack.add(completedTable);

            addCompletedMark(completedTable);
        }

        // The exact opposite of the condition above, so precisely one of completedTable and
        // chartTable is created. The chart is registered as the screen's musicPlayer, whose dirty
        // state the break dialog saves and restores.
        if (!continuable || readyToStart) {
            screen.musicPlayer = chart;
            chartTable = new Table();
            chartTable.setFillParent(true);

            chartStack.add(chartTable);

            buildChart(chartTable);
            chart.start();
        }
    }

    /**
     * Lists each 'af' city with cont_fails > 0, highest first, as striped rows of flag, name and
     * count inside a vertical scroll pane. The table is hidden when it returns.
     */
    public void buildFailsList(Table table) {
        table.top();

        Table list = new Table();
        list.top();
        list.padLeft(2).padRight(2);

        // the player name is part of a quoted table name
        String userName = this.screen.playerName.replace("\"", "\"\"");

        // Result columns: 0 is the city name from the localised column chosen by the bundle's
        // localField, 1 is cont_fails, and 2 is country_id. country_id is also the region name in
        // the tiny-flags atlas.
        screen.queryResult = this.screen.database.rawQuery("SELECT cities." + screen.uiContext.bundle.get("localField") + ", \"user_" + userName +
                "_cities\".cont_fails, \"user_" + userName + "_cities\".country_id " +
                "FROM cities, \"user_" + userName + "_cities\" WHERE \"user_" + userName +
                "_cities\".continent_id = 'af" + "' AND \"user_"
                + userName + "_cities\"._id = cities._id AND \"user_" + userName + "_cities\".cont_fails > 0 " +
                "ORDER BY \"user_" + userName + "_cities\".cont_fails DESC");
        int cnt = 0;
        Container container;
        String fontName;

        while (screen.queryResult.next()) {
            ++cnt;
            container = new Container();
            // Rows alternate backgrounds: odd rows (1, 3, 5…) use dark with small-lighter, and
            // even rows use medium with small-lighter-back.
            if (cnt % 2 > 0) {
                container.setBackground(screen.uiContext.skin.getDrawable("dark"));
                fontName = "small-lighter";
            } else {
                container.setBackground(screen.uiContext.skin.getDrawable("medium"));
                fontName = "small-lighter-back";
            }

            Image flag = new Image(screen.uiContext.tinyFlagsAtlas.findRegion(screen.queryResult.getString(2)));
            flag.setScaling(Scaling.fit);
            container.setActor(flag);
            list.add(container).height(rowSize).width(rowSize * 1.24f).fill();

            // The stored name is passed through sightRepository.decode before display, the same
            // way loadStats reads names for the improvement list.
            String name = screen.game.sightRepository.decode(screen.queryResult.getString(0), 4);
            // Names longer than 17 characters keep their first 16 and gain "...". A 20-character
            // name therefore shows as 19 characters.
            if (name.length() > 17) name = name.substring(0, 16) + "...";
            list.add(new Label(name, skin, fontName)).height(rowSize).left().expandX().fill();
            String fails = " " + screen.queryResult.getInt(1);
            // Counts of 11 or more are shown as " X" instead of the number. For example, 10 shows
            // " 10" and 11 shows " X".
            if (screen.queryResult.getInt(1) >= 11) fails = " X";
            Label num = new Label(fails, skin, fontName);
            num.setAlignment(Align.right);

            list.add(num).height(rowSize).right().width(0).fill();
            list.row();
        }

        // Scrolling is vertical only: horizontal scrolling is disabled, overscroll is allowed only
        // vertically, and the scroll bars stay visible.
        ScrollPane listScroll = new ScrollPane(list, skin, "bc-fails-list");
        listScroll.setFadeScrollBars(false);
        listScroll.setOverscroll(false, true);
        listScroll.setScrollingDisabled(true, false);
        listScroll.setSmoothScrolling(true);

        table.add(listScroll).expand().fill().padRight(borderPad).padLeft(borderPad).padBottom(smallPad * 2);

        table.setVisible(false);
    }

    /**
     * Empty expanding cells at top and bottom keep the points, seconds-per-city and caption rows
     * centred vertically. The break button is added below them only while a game is under way.
     */
    public void buildStatsColumn(Table column) {
        column.top();

        column.add().expand();
        column.row();

        Table captionTable = new Table();
        column.add(captionTable).height(rowSize).padBottom(gapPad * 3);

        Actor pointsSign = new Label("c", skin, "icons");
        pointsSign.setColor(gold);
        captionTable.add(pointsSign).padRight(smallPad);

        Label label = new Label("", skin, "caps-soft");
        // The %,d pattern inserts the locale's grouping separator. With a comma locale, 1234567
        // becomes "1,234,567".
        label.setText(String.format("%,d", points));
        captionTable.add(label);

        column.row();

        Table secTable = new Table();
        column.add(secTable).expandX().padBottom(smallPad * 3).height(screenWidth / 13);

        Actor hourGlassSign = new Label("S", skin, "icons");
        hourGlassSign.setColor(midGray);
        secTable.add(hourGlassSign).padRight(smallPad);

        Label secPerCityLabel = new Label(String.format("%.1f", secPerCity), skin, "huge-soft");
        // The formatted text is replaced by "--" while secPerCity is still the -1 placeholder,
        // which is the case when no city is solved.
        if (secPerCity < 0) secPerCityLabel.setText("--");
        secPerCityLabel.setColor(coral);
        secPerCityLabel.setAlignment(Align.center);
        secTable.add(secPerCityLabel);

        column.row();

        Label secPerCityLabel2 = new Label(screen.uiContext.bundle.get("SEC_PER_CITY"), skin, "small");
        secPerCityLabel2.setAlignment(Align.center);
        secPerCityLabel2.setColor(midGray);
        column.add(secPerCityLabel2).height(rowSize);

        column.row();

        column.add().expand();

        // Breaking is offered only mid-game, under the same condition that labels the start button
        // "Continue".
        if (!continuable && !readyToStart) {

            column.row();

            Actor break_button = new TextButton(screen.uiContext.bundle.get("BREAK"), skin, "break-bc-game");
            break_button.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                    screen.uiContext.sounds.applyVolume(screen.uiContext.sounds.failSound);
                    if (screen.saveData.vibrationEnabled) {
                        // A longer 300 ms vibration than the 75 ms used by the other buttons.
                        GameHolder.audio.vibrate(300);
                    }

                    showBreakDialog();
                }
            });

            column.add(break_button).fill().height(rowSize * 1.2f).padLeft(smallPad * 2).padRight(smallPad * 2).padBottom(gapPad).expandX();
        }

    }

    /**
     * Two tab buttons switch between a stack layer of three rotating high-score figures and a
     * scroll list of averages. The high-score tab starts checked and the list starts hidden.
     */
    public void buildAverageTabs(Table parent) {
        parent.setBackground(skin.getDrawable("light"));

        // Draws the stage first so parent.getWidth() is the laid-out width. Each tab button is
        // then set to exactly half of it.
        screen.stage.draw();
        float tabWidth = parent.getWidth();
        Table tabButtonsStrip = new Table();
        parent.add(tabButtonsStrip).height(rowSize * 1.2f).growX();

        highScoreButton = new TextButton(screen.uiContext.bundle.get("highScore"), skin, "af-hs-avg");

        highScoreButton.addListener(new ClickHandler() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                screen.uiContext.sounds.applyVolume(screen.uiContext.sounds.switchSound);
                if (screen.saveData.vibrationEnabled) {
                    GameHolder.audio.vibrate(75);
                }
                showHighScore();
            }
        });
        highScoreButton.setChecked(true);

        tabButtonsStrip.add(highScoreButton).width(tabWidth * 0.5f).expandY().fill();

        avgButton = new TextButton(screen.uiContext.bundle.get("avg"), skin, "af-hs-avg");

        avgButton.addListener(new ClickHandler() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                screen.uiContext.sounds.applyVolume(screen.uiContext.sounds.switchSound);
                if (screen.saveData.vibrationEnabled) {
                    GameHolder.audio.vibrate(75);
                }
                showAverage();
            }
        });
        tabButtonsStrip.add(avgButton).width(tabWidth * 0.5f).expandY().fill();

        parent.row();

        Container line = new Container();
        line.setBackground(skin.getDrawable("yellow-tinted"));
        parent.add(line).height(lineHeight).growX();

        parent.row();

        Stack statsStack = new Stack();
        parent.add(statsStack).grow();

        // Assigns the field that showAverage and showHighScore toggle. The local variable in build
        // is a different table.
        statsTable = new Table();
        statsTable.setFillParent(true);
        statsStack.addActor(statsTable);

        Table hsTable = new Table();
        // hsTable, s and f are all added with addActor rather than as cells, so they overlap. Each
        // one is centred by absolute position once the second draw has sized statsTable.
        statsTable.addActor(hsTable);

        Actor c = new Label("C", skin, "icons");
        c.setColor(gold);
        hsTable.add(c).padRight(smallPad * 2);

        // Negative high-score points are shown as "--"; zero and above are grouped with %,d.
        Label points = new Label("", skin, "huge-soft");

        points.setColor(paleRose);
        if (highScorePoints < 0)
            points.setText("--");
        else
            points.setText(String.format("%,d", highScorePoints));

        hsTable.add(points).height(screen.uiContext.fonts.bigCapsFont.getLineHeight());

        Table s = new Table();
        statsTable.addActor(s);
        // Starts transparent. Only hsTable is visible at first.
        s.addAction(Actions.alpha(0f));
        Actor sec = new Label("S", skin, "icons");
        sec.setColor(lightGray);
        s.add(sec).spaceRight(smallPad);

        String highScoreTimeText;
        // Only a positive time is printed, with one decimal. Zero or a negative value shows "--".
        if (highScoreTime > 0)
            highScoreTimeText = String.format("%.1f", highScoreTime);
        else
            highScoreTimeText = "--";

        Actor hsTime = new Label(highScoreTimeText, skin, "huge-soft");
        hsTime.setColor(paleRose);

        s.add(hsTime);

        s.row();
        Actor hst = new Label(screen.uiContext.bundle.get("SEC_PER_CITY"), skin, "small-semi-shine");
        s.add(hst).colspan(2);

        Table f = new Table();
        statsTable.addActor(f);

        f.addAction(Actions.alpha(0f));
        Actor f_ = new Label("y", skin, "icons");
        f_.setColor(lightGray);
        f.add(f_).padRight(smallPad * 2);

        Label hsFails = new Label("", skin, "fails");
        // Zero fails is a valid best and prints "0"; only negative values show "--".
        if (highScoreFails >= 0)
            hsFails.setText(String.format("%,d", highScoreFails));
        else hsFails.setText("--");

        f.add(hsFails).height(screen.uiContext.fonts.bigCapsFont.getLineHeight());

        // A second draw after the content is added, so statsTable has its final size before the
        // three figures are centred.
        screen.stage.draw();



        hsTable.setPosition(statsTable.getWidth() * 0.5f, statsTable.getHeight() * 0.5f, Align.center);
        s.setPosition(statsTable.getWidth() * 0.5f, statsTable.getHeight() * 0.5f, Align.center);
        f.setPosition(statsTable.getWidth() * 0.5f, statsTable.getHeight() * 0.5f, Align.center);

        // All three loops last 13 s. hsTable is visible from 0 to 4 s and fades out by 4.5 s; it
        // fades back in between 12.5 and 13 s.
        hsTable.addAction(Actions.forever(Actions.sequence(Actions.delay(4f), Actions.fadeOut(0.5f), Actions.delay(8f), Actions.fadeIn(0.5f))));

        s.addAction(Actions.forever(Actions.sequence(Actions.delay(8f), Actions.fadeIn(0.5f), Actions.delay(4f), Actions.fadeOut(0.5f))));
        // Advances s by 4 s of its 8 s delay, so it fades in at 4 to 4.5 s and out at 8.5 to 9 s.
        // Between them, f runs the same loop without the offset and covers 8.5 to 12.5 s, so the
        // three figures take turns.
        s.act(4);
        f.addAction(Actions.forever(Actions.sequence(Actions.delay(8f), Actions.fadeIn(0.5f), Actions.delay(4f), Actions.fadeOut(0.5f))));

        Table avgStats = new Table();
        avgStats.top();

        scrollPane = new ScrollPane(avgStats, skin, "avg-list");
        scrollPane.setFadeScrollBars(false);
        scrollPane.setOverscroll(false, true);
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setSmoothScrolling(true);
        scrollPane.setFillParent(true);
        statsStack.addActor(scrollPane);

        // The first row pairs the SEC_PER_CITY caption with avgFails, which comes from
        // bc_avg_perc_time. Values that are not positive show "--".
        avgStats.add(new Label(" " + screen.uiContext.bundle.get("SEC_PER_CITY"), skin, "avg-tac")).height(rowSize).expandX().left().fill();

        String textAvgFails;
        if (avgFails > 0)
            textAvgFails = String.format("%.2f", avgFails) + " ";
        else {
            textAvgFails = "-- ";
        }

        Label avgFailsText = new Label(textAvgFails, skin, "avg-tac-value");
        avgFailsText.setAlignment(Align.right);
        avgStats.add(avgFailsText).expandX().height(rowSize).fill().right();

        avgStats.row();

        avgStats.add(new Label(" " + screen.uiContext.bundle.get("fails_per_game"), skin, "avg-tic")).height(rowSize).expandX().fill().left();

        String avgFailsPerBattle;
        // Any negative value, including the -1 placeholder, prints "--". Otherwise the value is
        // shown with two decimals and a trailing space.
        if (avgFailsPerGame < 0)
            avgFailsPerBattle = "-- ";
        else
            avgFailsPerBattle = String.format("%.2f", avgFailsPerGame) + " ";

        Label avgFailsPerGameText = new Label(avgFailsPerBattle, skin, "avg-tic-value");
        avgFailsPerGameText.setAlignment(Align.right);
        avgStats.add(avgFailsPerGameText).expandX().height(rowSize).fill().right();

        avgStats.row();

        scrollPane.setVisible(false);
    }

    /**
     * knowledgeTable and improveTable fill the same stack and crossfade. Both loops last 13 s:
     * knowledge is visible for 0 to 6 s, the crossfade runs 6 to 6.5 s, improve is visible until
     * 12.5 s, and the crossfade back runs 12.5 to 13 s.
     */
    public void buildOverlays(Stack parent) {
        buildKnowledgePanel(parent);
        buildImprovePanel(parent);

        knowledgeTable.addAction(Actions.forever(Actions.sequence(Actions.delay(6f), Actions.fadeOut(0.5f), Actions.delay(6f), Actions.fadeIn(0.5f))));

        // Starts transparent, so only the knowledge panel shows until the first crossfade.
        improveTable.addAction(Actions.alpha(0f));
        improveTable.addAction(Actions.forever(Actions.sequence(Actions.delay(6f), Actions.fadeIn(0.5f), Actions.delay(6f), Actions.fadeOut(0.5f))));
    }

    public void buildCompletedLine(Table table) {
        table.setBackground(skin.getDrawable("light"));

        // Shows the completed-games count, then a gold icon beside the number of unfailing games.
        table.add(new Label(screen.uiContext.bundle.get("COMPLETED_GAMES") + "  :  " + completedGames, skin, "small-semi-shine")).height(rowSize * 2).spaceRight(mediumPad);
        Actor unfailing = new Label("d", skin, "icons");
        unfailing.setColor(gold);
        table.add(unfailing).height(rowSize * 2).spaceRight(smallPad);
        Label unfailingCount = new Label(unfailingGames + "", skin, "small-soft");
        table.add(unfailingCount).height(rowSize * 2);
    }

    /**
     * A captioned panel with one large figure: completionRatio as a percentage with one decimal.
     * For example, 0.525 becomes "52.5 %".
     */
    public final void buildKnowledgePanel(Stack parent) {
        knowledgeTable = new Table();
        knowledgeTable.setFillParent(true);
        parent.addActor(knowledgeTable);

        knowledgeTable.setBackground(skin.getDrawable("light"));
        knowledgeTable.top();

        Label knowledgeLevel = new Label(screen.uiContext.bundle.get("knowledge_level"), skin, "small-soft");
        knowledgeLevel.setAlignment(Align.center);
        Container knowledgeLabel = new Container(knowledgeLevel);
        knowledgeLabel.setBackground(skin.getDrawable("lighter"));
        knowledgeTable.add(knowledgeLabel).height(rowSize * 1.2f).expandX().fill();

        knowledgeTable.row();

        Container line = new Container();
        line.setBackground(skin.getDrawable("yellow-tinted"));
        knowledgeTable.add(line).height(lineHeight).growX();

        knowledgeTable.row();

        Table knowledgeGrid = new Table();
        knowledgeTable.add(knowledgeGrid).grow();

        knowledgeGrid.center();
        knowledgeGrid.add(new Label(String.format("%.1f", completionRatio * 100) + " %", skin, "huge-soft"));
    }

    /**
     * Draws the stage so parent has its size and position. It then centres a solved/total fraction
     * label in parent and starts the chart arc around chartOrigin.
     */
    public void buildChart(Table parent) {
        screen.stage.draw();

        Table outerStack = new Table();

        // The label reads as a fraction: solvedCount above a thin line, totalCities below it.
        outerStack.add(new Label(" " + solvedCount + " ", skin, "small-more-lighter"));
        outerStack.row();
        Container line = new Container();
        line.setBackground(skin.getDrawable("more-lighter"));
        outerStack.add(line).height(screenWidth / 360).growX();
        outerStack.row();
        outerStack.add(new Label(" " + totalCities + " ", skin, "small-more-lighter"));

        parent.addActor(outerStack);

        // The centre is built from layout values plus screen.sideMargin. The y value also adds
        // detailsTable's y offset, because parent is nested inside detailsTable. This is why build
        // must lay out detailsTable before buildChart runs.
        this.chartOrigin = new Vector2(parent.getWidth() * 0.5f + screen.sideMargin, parent.getY()
                + detailsTable.getY() + screen.sideMargin + parent.getHeight() * 0.5f);

        outerStack.setPosition(parent.getWidth() * 0.5f, parent.getHeight() * 0.5f, Align.center);

        chart.start();
        // Draws the arc with the fixed chartRadius, filled to solvedPercent (0–100) in the
        // paleYellow colour vector.
        chart.drawProgress(chartRadius, this.chartOrigin, solvedPercent, colorVector);
    }

    /**
     * Fills the improvement overlay with as many failing cities as fit in rows of rowH height,
     * plus an "and N more" line. With no failing cities it shows a three-line message chosen by
     * completedGames.
     */
    public final void buildImprovePanel(Stack parent) {
        // Row height is 1.5 times the default font's line height, independent of the
        // screen-width-based rowSize.
        int rowH = (int) (this.screen.uiContext.fonts.defaultFont.getLineHeight() * 1.5f);

        improveTable = new Table();
        improveTable.setFillParent(true);
        parent.addActor(improveTable);

        improveTable.setBackground(skin.getDrawable("light"));
        improveTable.top();

        screen.stage.draw();

        Label improveLabelText = new Label(screen.uiContext.bundle.get("to_improve"), skin, "small-soft");
        improveLabelText.setAlignment(Align.center);
        Container improveLabel = new Container(improveLabelText);
        improveLabel.setBackground(skin.getDrawable("lighter"));
        improveTable.add(improveLabel).height(rowSize * 1.2f).expandX().fill();

        improveTable.row();

        Container line = new Container();
        line.setBackground(skin.getDrawable("yellow-tinted"));
        improveTable.add(line).height(lineHeight).growX();

        improveTable.row();

        Table improveList = new Table();
        improveTable.add(improveList).grow();

        // Draws again after improveList is added, so its height can be read to work out how many
        // cities fit.
        screen.stage.draw();

        Table failingCityItem;
        Image flag;

        if (failingCityNames.size == 0) {
            improveList.add().expandY();
            improveList.row();

            String label;

            // With at least one completed game and no failing cities, the gold message is shown.
            // Before any completed game, the semi-shine message is shown.
            if (completedGames > 0) {
                label = screen.uiContext.bundle.get("NO_LIMITS");
                improveList.add(new Label(label, skin, "small-gold")).height(rowH);
                improveList.row();

                label = screen.uiContext.bundle.get("FOR");
                improveList.add(new Label(label, skin, "small-gold")).height(rowH);
                improveList.row();

                label = screen.uiContext.bundle.get("PERFECT");
                improveList.add(new Label(label, skin, "small-gold")).height(rowH);
            } else {
                label = screen.uiContext.bundle.get("COMPLETE");
                improveList.add(new Label(label, skin, "small-semi-shine")).height(rowH);
                improveList.row();

                label = screen.uiContext.bundle.get("AT_LEAST");
                improveList.add(new Label(label, skin, "small-semi-shine")).height(rowH);
                improveList.row();

                label = screen.uiContext.bundle.get("ONE_GAME");
                improveList.add(new Label(label, skin, "small-semi-shine")).height(rowH);
            }
        } else {
            improveList.add().expandY();
            improveList.row();

            // Rows that fit, minus one kept spare. For example, a 300 px list with rowH 40 gives
            // 300 / 40 - 1 = 6.
            int citiesPerPage = (int) improveList.getHeight() / rowH - 1;
            // A result of exactly 2 is raised to 3.
            if (citiesPerPage == 2) citiesPerPage += 1;

            // With fewer cities than citiesPerPage, all of them are listed. Otherwise
            // citiesPerPage - 1 are listed, leaving the last slot for the final city or the "and N
            // more" line.
            for (int i = 0; i < (failingCityNames.size < citiesPerPage ? failingCityNames.size : citiesPerPage - 1); i++) {
                failingCityItem = new Table();
                improveList.add(failingCityItem);

                improveList.row();

                flag = new Image(screen.uiContext.tinyFlagsAtlas.findRegion(failingCityIds.get(i)));
                flag.setScaling(Scaling.fit);

                failingCityItem.add(flag).height(rowH).width(rowH * 1.2f);

                String name = failingCityNames.get(i);
                if (name.length() > 15) name = name.substring(0, 14) + "...";

                failingCityItem.add(new Label(name, skin, "small-semi-shine")).height(rowH).left();
            }
            // When the count equals citiesPerPage exactly, the remaining slot shows the last city
            // itself instead of "and 1 more".
            if (failingCityNames.size == citiesPerPage) {
                failingCityItem = new Table();
                improveList.add(failingCityItem);

                flag = new Image(screen.uiContext.tinyFlagsAtlas.findRegion(failingCityIds.get(failingCityNames.size - 1)));
                flag.setScaling(Scaling.fit);
                failingCityItem.add(flag).height(rowH).width(rowH * 1.2f);

                String name = failingCityNames.get(failingCityNames.size - 1);
                if (name.length() > 15) name = name.substring(0, 14) + "...";

                failingCityItem.add(new Label(name, skin, "small-semi-shine")).height(rowH).left();
            } else if (failingCityNames.size > citiesPerPage) {
                Table andMoreTable = new Table();
                Label and = new Label(screen.uiContext.bundle.get("AND") + " ", skin, "small-semi-shine");
                andMoreTable.add(and);
                // The extra 1 covers the slot used by this line. For example, 10 cities with
                // citiesPerPage 6 list 5 names and "and 5 more", which accounts for all 10.
                int andCount = failingCityNames.size - citiesPerPage + 1;
                Label andCountLabel = new Label("" + andCount, skin, "small-shine");
                andMoreTable.add(andCountLabel);
                Label more_ = new Label(" " + screen.uiContext.bundle.get("MORE"), skin, "small-semi-shine");
                andMoreTable.add(more_);

                improveList.add(andMoreTable).height(rowH);
            }
        }

        // A trailing expanding cell that matches the leading one, so the list sits centred
        // vertically.
        improveList.row();
        improveList.add().expandY();
    }

    /**
     * Reverses showFailsView: it hides the list, shows whichever of the completed mark or chart
     * exists, and restarts the chart when the chart is the one shown.
     */
    public void hideFailsView() {
        failsTable.setVisible(false);
        if (completedTable != null) {
            completedTable.setVisible(true);
        }

        if (chartTable != null) {
            chartTable.setVisible(true);
            chart.start();
        }
    }

    /**
     * Reads per-city counts, the users_af summary, per-city average fails and the failing-city
     * list for continent 'af'. Without a summary row only the solved and fail counts are set, and
     * the screen switches to its intro.
     */
    public void loadStats() {
        solvedCount = 0;
        unsolvedCount = 0;

        // The unquoted name is passed to countContinentRows; the quoted form is built into the SQL
        // text below.
        String tableName = "user_" + screen.playerName + "_cities";
        // the table name is used inside double quotes in the queries
        String quotedName = tableName.replace("\"", "\"\"");
        // load statistics from the table

        String query = "SELECT cont_solved, cont_fails FROM \"" + quotedName + "\" WHERE continent_id = 'af'";

        screen.queryResult = screen.database.query(query);
        while (screen.queryResult.next()) {
            if (screen.queryResult.getInt(0) > 0) {
                solvedCount++;
            } else unsolvedCount++;

            if (screen.queryResult.getInt(1) > 0) {
                perfect = false;
                failCount++;
            }
        }
        totalCities = solvedCount + unsolvedCount;
        // The ternary guards against dividing by zero when the player has no 'af' rows.
        solvedPercent = totalCities > 0 ? (solvedCount * 100.0f / totalCities) : 0;

        // Truncates to one decimal by casting. For example, 1 of 3 solved gives 33.333… → 333 →
        // "33.3%".
        percentText = ((int) (solvedPercent * 10)) / 10f + "%";

        // Any single quote in the player name is doubled, so the name stays one SQL string
        // literal.
        screen.queryResult = screen.database.query("SELECT bc_time, bc_completed, bc_hscore_perc_time, bc_avg_perc_time, bc_points, bc_unfailing, bc_hscore_points, bc_avg_fails, bc_over, bc_hscore_fails FROM users_af WHERE name = '" + screen.playerName.replace("'", "''") + "'");
        if (screen.queryResult.next()) {
            timeSpent = screen.queryResult.getInt(0);
            completedGames = screen.queryResult.getInt(1);
            highScoreTime = screen.queryResult.getFloat(2);
            avgFails = screen.queryResult.getFloat(3);
            points = screen.queryResult.getInt(4);
            unfailingGames = screen.queryResult.getInt(5);
            highScorePoints = screen.queryResult.getInt(6);
            avgFailsPerGame = screen.queryResult.getFloat(7);
            int over = screen.queryResult.getInt(8);
            // A bc_over value below 1 marks the game as still running: continuable becomes false.
            if (over < 1) continuable = false;
            highScoreFails = screen.queryResult.getInt(9);
            if (solvedCount > 0) {
                // Truncates to one decimal. For example, 125 s over 8 solved cities gives 15.625 →
                // 156 → 15.6.
                float secPerCity = (int) (timeSpent * 1f / solvedCount * 10) * 0.1f;
                this.secPerCity = secPerCity;
            }

            // A continent that can be restarted but has never been completed counts as ready to
            // start.
            if (continuable && completedGames < 1) readyToStart = true;

            // A running game with no time recorded also counts as ready to start.
            if (!continuable && timeSpent == 0) readyToStart = true;

            int total = screen.database.countContinentRows(tableName, "af");

            // Only rows with avg_fails >= 0 are counted. When at least one exists, this average
            // replaces the bc_avg_fails value read above.
            screen.queryResult = screen.database.query("SELECT COUNT (*), AVG (avg_fails) FROM \"" + quotedName + "\" WHERE continent_id = 'af'" + " AND avg_fails >= 0");
            if (screen.queryResult.next() && screen.queryResult.getInt(0) > 0) {
                avgFailsPerGame = screen.queryResult.getFloat(1) * 10;
                // The clamped success rate is weighted by the share of cities that have an
                // average. For example, an average of 0.03 gives 0.3, so (1 - 0.3) * 15 / 20 =
                // 0.525.
                completionRatio = MathUtils.clamp(1f - avgFailsPerGame, 0f, 1f) * screen.queryResult.getInt(0) / total;
            }

            // Cleared first, so a repeated load does not append to an earlier list.
            failingCityNames.clear();
            failingCityIds.clear();

            // Cities with avg_fails of at least 0.05, highest first. Column 2 gives the flag
            // region and column 3 the localised name, which is decoded before it is stored.
            screen.queryResult = screen.database.query("SELECT \"" + quotedName + "\"._id, \"" + quotedName + "\".avg_fails," +
                    "\"" + quotedName + "\".country_id,  cities." + screen.uiContext.bundle.get("localField") + " FROM \"" + quotedName +
                    "\", cities WHERE \"" + quotedName + "\".continent_id = 'af" + "' AND \"" +
                    quotedName + "\".avg_fails >= " + 0.05f + " AND \"" + quotedName + "\"._id = cities._id " +
                    "ORDER BY \"" + quotedName + "\".avg_fails DESC");

            while (screen.queryResult.next()) {
                failingCityNames.add(screen.game.sightRepository.decode(screen.queryResult.getString(3), 4));
                failingCityIds.add(screen.queryResult.getString(2));
            }
        } else {
            screen.mainTable.setVisible(false);
            screen.showIntro();
        }
    }

    /**
     * Marks the averages tab as the checked one and swaps which layer of the stats stack is
     * visible.
     */
    public void showAverage() {
        highScoreButton.setChecked(false);
        avgButton.setChecked(true);

        statsTable.setVisible(false);

        scrollPane.setVisible(true);
    }

    /**
     * Replaces any open popup with a confirm dialog over a shadow layer that fills the root group.
     * Confirming runs the continent reset on a worker thread while the progress bar shows its
     * progress.
     */
    public void showBreakDialog() {
        // Stops actions still running on the root group before the new popup is added.
        screen.rootGroup.clearActions();

        // When a popup is already open it is removed. While currentScreen is null, the music
        // player's saved dirty state is also restored, the same way the cancel button does it.
        if (screen.popupTable != null) {
            screen.rootGroup.removeActor(screen.popupTable);
            if (this.screen.game.currentScreen == null) {
                if (screen.musicPlayer != null) {
                    screen.musicPlayer.setDirty(screen.wasMusicPlaying);
                }
            }
        }

        // Blocks touches on the main table until the dialog is cancelled or the reset succeeds.
        screen.mainTable.setTouchable(Touchable.disabled);

        // Saves the player's dirty state in wasMusicPlaying and clears it while the dialog is
        // open. Cancel puts the saved value back.
        if (screen.musicPlayer != null) {
            screen.wasMusicPlaying = screen.musicPlayer.isDirty();
            screen.musicPlayer.clearDirty();
        }

        screen.popupTable = new Table();
        screen.popupTable.setBackground(skin.getDrawable("shadow"));
        screen.popupTable.setFillParent(true);
        screen.rootGroup.addActor(screen.popupTable);

        Table breakDialog = new Table();
        breakDialog.setBackground(skin.getDrawable("medium"));
        breakDialog.pad(mediumPad);
        screen.popupTable.add(breakDialog);

        Label breakText = new Label(screen.uiContext.bundle.get("break_game"), skin, "default-semi-shine");
        breakText.setWrap(true);

        breakDialog.add(breakText).expandX().fill().padBottom(gapPad).colspan(2);

        // A 1-pixel-wide coral strip, as tall as the bar (screenWidth / 60), used as the filled
        // part of the bar.
        Pixmap pixmap = new Pixmap(1, screenWidth / 60, Pixmap.Format.RGBA8888);
        pixmap.setColor(coral);
        pixmap.fill();

        // The texture is made from the pixmap only once, and the pixmap is disposed after that.
        // The Texture holds its own uploaded copy, so disposing the pixmap does not affect it.
        if (progressTexture == null) progressTexture = new Texture(pixmap);
        TextureRegionDrawable progressDrawable = new TextureRegionDrawable(new TextureRegion(progressTexture));
        pixmap.dispose();

        ProgressBar.ProgressBarStyle progressBarStyle = new ProgressBar.ProgressBarStyle();
        progressBarStyle.knobBefore = progressDrawable;

        // Range 0 to 100 with a 0.01 step. The bar is handed to resetBorderContinentWithBar, which
        // receives it to show progress.
        progressBar = new ProgressBar(0, 100, 0.01f, false, progressBarStyle);

        // With no animation, each value set during the reset shows at once instead of easing
        // toward it.
        progressBar.setAnimateDuration(0);

        progressBar.setVisible(false);

        breakDialog.row();
        breakDialog.add(progressBar).height(screenWidth / 60).expandX().fill().padBottom(mediumPad).colspan(2);

        TextButton cancelButton = new TextButton(screen.uiContext.bundle.get("Cancel"), skin, "more-lighter-small");

        // Cancel re-enables the main table, restores the music player's saved state while
        // currentScreen is null, and removes the popup.
        cancelButton.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                screen.uiContext.sounds.applyVolume(screen.uiContext.sounds.clickSound);
                if (screen.saveData.vibrationEnabled) {
                    GameHolder.audio.vibrate(75);
                }

                screen.mainTable.setTouchable(Touchable.enabled);
                if (screen.game.currentScreen == null) {
                    if (screen.musicPlayer != null) {
                        screen.musicPlayer.setDirty(screen.wasMusicPlaying);
                    }
                }

                screen.rootGroup.removeActor(screen.popupTable);
                screen.popupTable = null;
            }
        });

        TextButton okButton = new TextButton(screen.uiContext.bundle.get("OK"), skin, "red-small");
        okButton.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                // Sets the screen's dialogLocked flag and disables the dialog before the work
                // starts. The buttons are hidden and the bar shown, so the reset can be started
                // only once.
                screen.dialogLocked = true;
                breakDialog.setTouchable(Touchable.disabled);
                okButton.setVisible(false);
                cancelButton.setVisible(false);
                progressBar.setVisible(true);
                breakText.setText(screen.uiContext.bundle.get("wait"));
                screen.uiContext.sounds.applyVolume(screen.uiContext.sounds.clickSound);
                if (screen.saveData.vibrationEnabled) {
                    GameHolder.audio.vibrate(75);
                }
                // The database reset runs off the render thread. Anything that touches the UI
                // afterwards is posted back with Gdx.app.postRunnable, because scene2d actors must
                // only be changed on the render thread.
                new Thread(new Runnable() {
                    public void run() {
                        boolean success = screen.database.resetBorderContinentWithBar(screen.playerName, progressBar, "af");

                        if (success) {
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    screen.mainTable.setTouchable(Touchable.enabled);

                                    if (screen.popupTable != null) {
                                        screen.rootGroup.removeActor(screen.popupTable);
                                        screen.popupTable = null;
                                    }

                                    screen.refreshPoints();
                                    // Reselecting the current mode rebuilds the mode's content
                                    // from the reset data, after the points are refreshed.
                                    screen.selectMode(screen.currentMode);
                                    screen.dialogLocked = false;
                                }
                            });
                        } else
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    screen.dialogLocked = false;
                                }
                            });
                    }
                }).start();
            }
        });

        breakDialog.row();
        // Each button is half of the width left after the padding. At 1080 px this is (1080 - 180
        // - 9) / 2 = 445 px with integer division, and smallPad separates the two.
        breakDialog.add(okButton).height(rowSize * 2).width((screenWidth - mediumPad * 4 - smallPad) / 2).padRight(smallPad).fill();
        breakDialog.add(cancelButton).height(rowSize * 2).width((screenWidth - mediumPad * 4 - smallPad) / 2).fill();

    }

    /**
     * Hides the completed mark or the chart (clearing the chart's dirty state) and shows the fails
     * list. failsTable exists whenever the toggle that calls this method exists.
     */
    public void showFailsView() {
        if (completedTable != null) {
            completedTable.setVisible(false);
        }

        if (chartTable != null) {
            chartTable.setVisible(false);
            chart.clearDirty();
        }

        failsTable.setVisible(true);
    }

    /**
     * Restores the default tab: the high-score layer is visible and the averages scroll pane is
     * hidden.
     */
    public void showHighScore() {
        avgButton.setChecked(false);
        highScoreButton.setChecked(true);

        scrollPane.setVisible(false);

        statsTable.setVisible(true);
    }

    /**
     * Builds the description panel on each click, reusing the single instance created on the first
     * call.
     */
    public void openBattle() {
        if (battle == null) battle = new BcDescriptionPanel(screen);
        battle.build();
    }
}
