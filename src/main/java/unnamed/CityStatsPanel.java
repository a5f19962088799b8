/*
 * Builds a libGDX scene2d statistics panel for player city rows with continent ids 'au', 'na' and
 * 'sa', reading per-player tables through gameScreen.database. The constructor calls loadStats,
 * which fills the counters, ratios, high-score values and hardest-city lists. build must run after
 * that, because every build method reads those fields to pick texts, colours and which widgets
 * exist at all. Several methods call gameScreen.stage.draw so that later code can read real widget
 * sizes and place actors by hand. Listeners either swap views in place (fails list or chart, high
 * score or averages) or hand control to gameScreen, and the break dialog resets progress on a
 * worker thread and posts the UI updates back.
 */
package unnamed;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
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
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.math.Vector2;

public class CityStatsPanel {

    /**
     * Owning screen: the source of the skin, bundle, sounds, database and stage, and the target of
     * every mode switch and screen change made by the listeners below.
     */
    public final GameScreen2 gameScreen;
    public Skin	skin;

    /**
     * Root of the panel; build adds it to gameScreen.bottomStack and also stores it in
     * gameScreen.placeholderTable.
     */
    public	Table mainTable;
    /**
     * Layered cell in the stats area: it holds the hidden fails list under whichever chart view
     * buildStatsTable created, and showFails/hideFails only toggle visibility inside it.
     */
    public Stack chartStack;
    /**
     * buildPieCharts reads this row's Y to compute chartOrigin, so the row has to be laid out
     * before that method runs.
     */
    public Table	bottomRow;
    /**
     * Created only when failCount > 0; the show/hide toggle exists under the same condition, so
     * showFails and hideFails reach this table only when it is built.
     */
    public	Table failsTable;
    public Table	knowledgeTable;
    /**
     * buildStatsTable creates exactly one of pieChartsTable and continentIcons and leaves the
     * other null, which is why showFails and hideFails test both for null.
     */
    public Table	pieChartsTable;
    public Table	toImproveTable;
    public Table	avgTable;
    public	Table continentIcons;
    /**
     * Created in the constructor so that any view can start or clear it; in the pie-chart view it
     * is also stored as gameScreen.musicPlayer, whose dirty flag the break dialog saves and
     * restores.
     */
    public AmericasChartRenderer chart;
    /**
     * Created on the first showBattle call and reused afterwards.
     */
    public BcDescriptionPanel battle;
    public	Button actionButton;
    /**
     * Replaced each time the break dialog opens; the worker thread passes it to
     * resetBcAmericasWithBar.
     */
    public ProgressBar	progressBar;
    public	TextButton highScoreButton, avgButton;
    /**
     * Shares one Stack with avgTable; showHighScores and showAverages keep exactly one of the two
     * visible.
     */
    public ScrollPane avgScrollPane;

    /**
     * Per-group knowledge shares in the range 0..1 set by loadStats; they stay 0 when a group has
     * no row with avg_fails >= 0, and buildKnowledgeTable shows them times 100.
     */
    public float					ocRatio, naRatio, saRatio;
    /**
     * Each group total is its solved plus failed row count, and totalTries is the sum of all
     * three, so it equals the number of rows read for the three groups.
     */
    public int						totalTries, ocTotal, naTotal, saTotal;
    /**
     * bcTime comes from bc_time; it is printed with UiConstants.formatTime and divided by
     * totalCities to give avgTimePerCity.
     */
    public int						bcTime, completed;
    public float					highScorePercTime;
    public float					avgPercTime, avgTimePerCity;
    /**
     * completedGames is read from bc_unfailing and shown next to the completed count in
     * buildCompletedRow.
     */
    public int						points, failCount, completedGames;
    public int						highScorePoints, hScoreFails;
    public boolean					ocAllowed = true, ocFlagOk = true, naFlagOk = true, saFlagOk = true;
    /**
     * -1 means no data: failsPerGame shows "--" when negative, while the per-group values go to
     * UiConstants.formatDecimal as they are.
     */
    public float					failsPerGame = -1, ocAvgFails = -1, naAvgFails = -1, saAvgFails = -1;
    /**
     * Parallel lists sorted by avg_fails descending: index i of cityCountries is the flag region
     * for the city at index i of cityNames.
     */
    public ObjectList<String>	cityNames = new ObjectList<>(), cityCountries = new ObjectList<>();
    /**
     * Together these pick the status text, the action button label, the chart view and whether a
     * break button exists; canContinue becomes false when bc_over < 1, and newGame is set by the
     * two rules at the end of loadStats.
     */
    public boolean					newGame = false, canContinue = true;
    public int				totalCities, ocSolved, naSolved, saSolved, unusedCount, ocFailed, naFailed, saFailed;
    /**
     * Solved share per group, 0 when the group has no rows; buildPieCharts passes them to
     * chart.drawProgress in the order na, oc, sa.
     */
    public float			ocProgress, naProgress, saProgress;
    public	Vector2			chartOrigin;
    public	String			pendingPurchaseText;

    /**
     * Screen size is read once when the panel is created, and every size below derives from the
     * width; the worked values that follow assume a width of 1080.
     */
    public int screenWidth = GameHolder.screenInfo.getWidth();
    public int screenHeight = GameHolder.screenInfo.getHeight();
    /**
     * 1080 * 0.1 = 108.
     */
    public final int pad10 = (int)(screenWidth * 0.1f);
    /**
     * 1080 * 0.43 = 464.4, cast to 464; this is the fixed height of bottomRow.
     */
    public final int rowHeightLarge = (int)(screenWidth * 0.43f);
    /**
     * 1080 * 0.2 = 216; used as the chart radius and as the base of the flag and label distances.
     */
    public int chartRadius = (int)(screenWidth * 0.2f);
    /**
     * Integer division truncates: 1080 / 120 = 9, 1080 / 24 = 45 and 1080 / 48 = 22 (22.5
     * dropped).
     */
    public final int padTiny = screenWidth / 120;
    public final int padLarge = screenWidth / 24;
    public final int padSmall = screenWidth / 48;
    /**
     * 1080 / 20 = 54 and 1080 / 13 = 83; barHeight is 1080 / 200 = 5.
     */
    public final int rowHeight = screenWidth / 20;
    public final int rowHeightSmall = screenWidth / 13;
    public final int barHeight = screenWidth / 200;
    /**
     * 1080 * 0.03 = 32.4, cast to 32.
     */
    public final int padMid = (int)(screenWidth * 0.03f);

    /**
     * Only loads data; no widget exists until build is called, so all the fields the build methods
     * read are set by then.
     */
    public CityStatsPanel(GameScreen2 gameScreen) {

        this.gameScreen = gameScreen;
        skin = gameScreen.uiContext.skin;

        // The chart renderer exists before any view is built, because the show/hide paths call
        // start and clearDirty on it unconditionally.
        chart = new AmericasChartRenderer(gameScreen);
        pendingPurchaseText = gameScreen.uiContext.bundle.get("pending_purchase");

        // When the player has no row in users_au, loadStats hides gameScreen.mainTable, calls
        // gameScreen.showIntro and returns early, leaving the remaining fields at their initial
        // values.
        loadStats();
    }

    /**
     * Lays out the rows in order: tab bar, dark stats row (chart area left, time panel right),
     * action button, completed-games row, then scores and knowledge side by side. Most rows use
     * colspan(2) so they span the two cells of the last row. It must follow loadStats because
     * every branch reads the loaded fields.
     */
    public void build() {

        mainTable = new Table(skin);
        gameScreen.bottomStack.addActor(mainTable);
        gameScreen.placeholderTable = mainTable;
        mainTable.setBackground("medium");
        mainTable.top();

        Table	topTabs = new Table();

        mainTable.add(topTabs).growX().colspan(2);
        mainTable.row();

        // Both tab styles use the "clear" drawable in all three states and the caps font; they
        // differ only in the resting text colour (lightAzure or midGray), and both use gold when
        // checked and pressed.
        TextButton.TextButtonStyle	normalTextButtonStyle = new TextButton.TextButtonStyle(skin.getDrawable("clear"), skin.getDrawable("clear"), skin.getDrawable("clear"), gameScreen.uiContext.fonts.capsFont);
        normalTextButtonStyle.fontColor = UiConstants.lightAzure;

        Color	blinkingColor = UiConstants.gold;
        normalTextButtonStyle.checkedDownFontColor = blinkingColor;

        TextButton.TextButtonStyle	blinkingTextButtonStyle = new TextButton.TextButtonStyle(skin.getDrawable("clear"), skin.getDrawable("clear"), skin.getDrawable("clear"), gameScreen.uiContext.fonts.capsFont);
        blinkingTextButtonStyle.fontColor = UiConstants.midGray;
        blinkingTextButtonStyle.checkedDownFontColor = blinkingColor;

        TextButton	statsButton = new TextButton("Ъ", blinkingTextButtonStyle);
        // Like most listeners here: play a sound through applyVolume, vibrate 75 ms when
        // saveData.vibrationEnabled is set, then act.
        statsButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                gameScreen.uiContext.sounds.applyVolume(gameScreen.uiContext.sounds.flipSound);
                if (gameScreen.saveData.vibrationEnabled)
                    GameHolder.vibrator.vibrate(75);

                gameScreen.selectMode(4);
            }
        });
        TextButton	infoButton = new TextButton("Щ", normalTextButtonStyle);
        infoButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                gameScreen.uiContext.sounds.applyVolume(gameScreen.uiContext.sounds.flipSound);
                if (gameScreen.saveData.vibrationEnabled)
                    GameHolder.vibrator.vibrate(75);

                gameScreen.selectMode(43);
            }
        });

        // Appearing / disappearing
        statsButton.addAction((Actions.repeat(3, Actions.sequence(Actions.fadeOut(0.5f), Actions.delay(0.1f), Actions.fadeIn(0.5f), Actions.delay(1.1f)))));
        // Each blink cycle lasts 0.5 + 0.1 + 0.5 + 1.1 = 2.2 s, so three cycles take 6.6 s; the
        // 1.1 s head start offset puts infoButton half a cycle behind statsButton, so one fades
        // out while the other is fully shown.
        infoButton.addAction((Actions.sequence(Actions.delay(1.1f), Actions.repeat(3, Actions.sequence(Actions.fadeOut(0.5f), Actions.delay(0.1f), Actions.fadeIn(0.5f), Actions.delay(1.1f))))));

        // Left to right the tab row holds infoButton, lastResultsButton and statsButton, each
        // growing to share the width.
        topTabs.add(infoButton).grow();

        Button.ButtonStyle buttonStyle;
        buttonStyle = new Button.ButtonStyle(skin.getDrawable("clear"), skin.getDrawable("clear"), skin.getDrawable("clear"));

        // Center tab: a title label over a status row; tapping it opens the description panel
        // through showBattle.
        Button lastResultsButton = new Button(buttonStyle);
        lastResultsButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                gameScreen.uiContext.sounds.applyVolume(gameScreen.uiContext.sounds.switchSound);
                if (gameScreen.saveData.vibrationEnabled)
                    GameHolder.vibrator.vibrate(75);

                showBattle();
            }
        });
        topTabs.add(lastResultsButton).grow();
        topTabs.add(statsButton).grow();

        Label labText = new Label(gameScreen.uiContext.bundle.get("am_oc_cities"), skin, "bold-soft");
        labText.setAlignment(Align.center);
        lastResultsButton.add(labText).padTop(padTiny * 2).padBottom(padTiny);
        lastResultsButton.row();

        Table	infoTable = new Table();

        // Any billing state other than 1 shows a forever-blinking icon with the "information"
        // text; state 1 shows a status text built from bcTime.
        if (gameScreen.game.billing.getBcGameModeState() != 1) {
            Label infoSymbol = new Label("І", skin, "icons-soft");
            infoTable.add(infoSymbol).height(rowHeight).padRight(padSmall);
            infoSymbol.addAction(BlinkActions.blink(BlinkActions.BlinkType.FOREVER_FAST_BLINK));
            labText = new Label(gameScreen.uiContext.bundle.get("information"), skin, "default-gold");
            infoTable.add(labText).height(rowHeight);
        }
        else {
            String inProgressString = gameScreen.uiContext.bundle.get("in_progress") + " " + UiConstants.formatTime(bcTime);
            String completedString = gameScreen.uiContext.bundle.get("completed_in") + " " + UiConstants.formatTime(bcTime);
            String readyString = gameScreen.uiContext.bundle.get("ready_to_start");

            // Later checks override earlier ones, so newGame wins over canContinue. For example
            // canContinue true with completed 0 sets newGame in loadStats, and the ready text is
            // shown; canContinue false with bcTime > 0 keeps the in-progress text.
            String labelString = inProgressString;
            if (canContinue)
                labelString = completedString;
            if (newGame)
                labelString = readyString;

            labText = new Label(labelString, skin, "small-semi-shine");
            infoTable.add(labText).height(rowHeight);
        }
        // labText now refers to whichever label the branch created last, so the alignment is
        // applied to that label only.
        labText.setAlignment(Align.center);
        lastResultsButton.add(infoTable).height(rowHeight).padBottom(padTiny);

        mainTable.row();
        bottomRow = new Table(skin);
        bottomRow.setBackground("dark");
        // Fixed height rowHeightLarge (464 at a width of 1080) for the stats row.
        mainTable.add(bottomRow).height(rowHeightLarge).colspan(2).fillX();

        Table leftCell = new Table();
        bottomRow.left();
        // The chart area takes 60 % of the width inside the side padding: (1080 - 2 * 45) * 0.6 =
        // 594; the time panel expands into the rest.
        bottomRow.add(leftCell).width((screenWidth - padLarge * 2) * 0.6f).expandY().fill();
        buildStatsTable(leftCell);

        Table rightCell = new Table();
        bottomRow.add(rightCell).expand().fill();
        buildTimePanel(rightCell);

        mainTable.row();

        // Action button by billing state: 1 starts or continues a run, 2 shows the
        // pending-purchase text and opens the store page, and any other value shows the mode text
        // and calls selectMode(4).
        if (gameScreen.game.billing.getBcGameModeState() == 1) {
            actionButton = new Button(skin, "bc-start");
            String startingText = "Start_new_Game";
            // The label key is "Start_new_Game" when the run is finished or new and "Continue"
            // otherwise; the key is then looked up in the bundle.
            if (canContinue || newGame)
                startingText = "Start_new_Game";
            else
                startingText = "Continue";
            startingText = gameScreen.uiContext.bundle.get(startingText);
            labText = new Label(startingText, skin, "bold-soft");
            actionButton.add(labText);

            actionButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                    gameScreen.uiContext.sounds.applyVolume(gameScreen.uiContext.sounds.switchSound);
                    if (gameScreen.saveData.vibrationEnabled)
                        GameHolder.vibrator.vibrate(75);

                    // With a path for "pack1" the screen switches straight to a new GlobeScreen,
                    // resetting the stored progress first only when canContinue is set; without it
                    // showPlayWithoutPhoto receives the pack id and canContinue instead.
                    if (gameScreen.game.assetPacks.getPackPath("pack1", "") != null) {
                        gameScreen.game.currentScreen = null;
                        if (canContinue)
                            gameScreen.database.resetBorderChallengeAmericas(gameScreen.playerName);
                        gameScreen.game.setScreen(new GlobeScreen(gameScreen.game, gameScreen.playerName, gameScreen.countryCode));
                    }
                    else {
                        gameScreen.showPlayWithoutPhoto("pack1", "amoc", canContinue);
                    }
                }
            });
        }
        else if (gameScreen.game.billing.getBcGameModeState() == 2) {
            buttonStyle = new Button.ButtonStyle(skin.getDrawable("more-lighter"), skin.getDrawable("gold"), skin.getDrawable("more-lighter"));

            actionButton = new Button(buttonStyle);
            labText = new Label(pendingPurchaseText, skin, "bold-soft");
            actionButton.add(labText).padRight(padLarge);
            actionButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                    gameScreen.uiContext.sounds.applyVolume(gameScreen.uiContext.sounds.switchSound);
                    if (gameScreen.saveData.vibrationEnabled)
                        GameHolder.vibrator.vibrate(75);

                    gameScreen.game.resultListener.openStorePage();
                }
            });
        }
        else {
            buttonStyle = new Button.ButtonStyle(skin.getDrawable("more-lighter"), skin.getDrawable("gold"), skin.getDrawable("more-lighter"));
            actionButton = new Button(buttonStyle);
            labText = new Label("Т", skin, "icons-medium");
            actionButton.add(labText).padRight(padLarge);
            labText = new Label(gameScreen.uiContext.bundle.get("bc_mode"), skin, "bold-soft");
            actionButton.add(labText).padRight(padLarge);
            actionButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                    gameScreen.uiContext.sounds.applyVolume(gameScreen.uiContext.sounds.switchSound);
                    if (gameScreen.saveData.vibrationEnabled)
                        GameHolder.vibrator.vibrate(75);

                    gameScreen.selectMode(4);
                }
            });
        }

        // The only height here taken from the screen height: one twelfth of it.
        mainTable.add(actionButton).height(GameHolder.screenInfo.getHeight() / 12).fill().pad(padMid).colspan(2);

        mainTable.row();

        Table photoAureoleTable = new Table();
        mainTable.add(photoAureoleTable).padRight(padMid).padLeft(padMid).padBottom(padMid).expandX().fill().colspan(2);
        buildCompletedRow(photoAureoleTable);

        mainTable.row();

        Table leftTab = new Table();
        // The scores column gets 55 % of the width left after padding: (1080 - 90 - 96) * 0.55 =
        // 491.7; the knowledge stack grows into the remaining cell.
        mainTable.add(leftTab).padLeft(padMid).padBottom(padMid).spaceRight(padMid).width((screenWidth - padLarge * 2 - padMid * 3) * 0.55f).expandY().fill();
        buildScoresTable(leftTab);

        Stack rightStack = new Stack();
        mainTable.add(rightStack).padRight(padMid).padBottom(padMid).grow();
        buildKnowledgeStack(rightStack);

        // Asks for a frame so the new widgets are drawn even when rendering is not continuous.
        Gdx.graphics.requestRendering();
    }

    /**
     * Draws the stage first so the table has its laid-out width and height, then places four
     * labels by hand with addActor, outside the table's own layout. The three group labels sit on
     * a circle of 0.6 * chartRadius around (0.5 w, 0.6 h) at 60° steps: at a width of 1080 the
     * distance is 129.6, so na is 112.2 right and 64.8 up, sa is mirrored left, and oc is 129.6
     * straight down.
     */
    public  void buildContinentIcons(Table table) {

        gameScreen.stage.draw();
        table.center();
        table.add().expandY();
        table.row();

        // Continent flags around the chart
        float chartFlagDistance = chartRadius * 0.6f;
        Vector2 naPos = new Vector2((float)Math.sin(Math.PI * 2 / 6) * chartFlagDistance + table.getWidth() * 0.5f,
                (float)Math.cos(Math.PI * 2 / 6) * chartFlagDistance + table.getHeight() * 0.6f);
        Vector2 saPos = new Vector2(-chartFlagDistance * (float)Math.sin(Math.PI * 2 / 6) + table.getWidth() * 0.5f, naPos.y);
        Vector2 ocPos = new Vector2(table.getWidth() * 0.5f, table.getHeight() * 0.6f - chartFlagDistance);

        Actor	flagActor;

        // Stays true only if all three group flags are OK; the center label is gold in that case
        // and slate gray otherwise.
        boolean goodstart = true;
        // The glyph depends on whether the group has any rows, the colour on its flag; a group
        // with no rows keeps its flag true, so it shows the alternate glyph in the group colour.
        if (ocTotal > 0)
            flagActor = new Label("G", skin, "icons");
        else
            flagActor = new Label("x", skin, "icons");

        if (ocFlagOk)
            flagActor.setColor(UiConstants.mint);
        else {
            flagActor.setColor(UiConstants.slateGray);
            goodstart = false;
        }
        table.addActor(flagActor);
        flagActor.setPosition(ocPos.x, ocPos.y, Align.center);

        if (naTotal > 0)
            flagActor = new Label("I", skin, "icons");
        else
            flagActor = new Label("x", skin, "icons");
        if (naFlagOk) {
            flagActor.setColor(UiConstants.coral);
        }
        else {
            flagActor.setColor(UiConstants.slateGray);
            goodstart = false;
        }
        table.addActor(flagActor);
        flagActor.setPosition(naPos.x, naPos.y, Align.center);

        if (saTotal > 0)
            flagActor = new Label("J", skin, "icons");
        else
            flagActor = new Label("x", skin, "icons");
        if (saFlagOk) {
            flagActor.setColor(UiConstants.orangeBright);
        }
        else {
            flagActor.setColor(UiConstants.slateGray);
            goodstart = false;
        }
        table.addActor(flagActor);
        flagActor.setPosition(saPos.x, saPos.y, Align.center);

        flagActor = new Label("D", skin, "icons");
        if (goodstart)
            flagActor.setColor(UiConstants.gold);
        else
            flagActor.setColor(UiConstants.slateGray);
        table.addActor(flagActor);
        flagActor.setPosition(table.getWidth() * 0.5f, table.getHeight() * 0.6f, Align.center);
    }

    // Stats table
    public  void buildStatsTable(Table table) {

        // Header row: an icon box, a box with failCount coloured by thresholds, and a show/hide
        // toggle when there are fails; below it chartStack holds the fails list and one chart
        // view.
        table.top();
        table.left();

        Table	textInfoTable = new Table();
        table.add(textInfoTable).height(rowHeight * 1.3f).padTop(padTiny * 2).padLeft(padMid).padRight(padMid).expandX().fill();

        Label flagIcon = new Label("y", skin, "icons");
        flagIcon.setAlignment(Align.center);
        flagIcon.setColor(UiConstants.nearBlack);
        Container	flagBox = new Container(flagIcon);
        flagBox.setBackground(skin.getDrawable("more-lighter"));
        textInfoTable.add(flagBox).width((int)(screenWidth * 0.08f)).height(rowHeight * 1.3f).fill();

        Label labText = new Label("" + failCount, skin, "small-dark");
        Container	failsBox = new Container(labText);

        // Thresholds: below 20 green-tinted, above 60 red, 20 to 60 yellow-tinted; for example 19
        // is green, 60 is yellow and 61 is red.
        if (failCount < 20) {
            failsBox.setBackground(skin.getDrawable("green-tinted"));
        }
        else if (failCount > 60){
            failsBox.setBackground(skin.getDrawable("red"));
        }
        else {
            failsBox.setBackground(skin.getDrawable("yellow-tinted"));
        }
        textInfoTable.add(failsBox).width((int)(screenWidth * 0.08f)).height(rowHeight * 1.3f).fill();

        if (failCount > 0) {
            TextButton showFailsButton = new TextButton(gameScreen.uiContext.bundle.get("SHOW_FAILS"), skin, "bc-show-fails");
            showFailsButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                    gameScreen.uiContext.sounds.applyVolume(gameScreen.uiContext.sounds.switchSound);
                    if (gameScreen.saveData.vibrationEnabled)
                        GameHolder.vibrator.vibrate(75);

                    // The button's checked state has already flipped when the change fires, so
                    // checked means the list should now be shown; above 60 fails the box switches
                    // to red-tinted while the list is open and back to red when it is closed.
                    if (showFailsButton.isChecked()) {
                        showFails();
                        if (failCount > 60)
                            failsBox.setBackground(skin.getDrawable("red-tinted"));
                        showFailsButton.setText(gameScreen.uiContext.bundle.get("HIDE_FAILS"));
                    }
                    else {
                        hideFails();
                        if (failCount > 60) {
                            failsBox.setBackground(skin.getDrawable("red"));
                        }
                        showFailsButton.setText(gameScreen.uiContext.bundle.get("SHOW_FAILS"));
                    }
                }
            });

            textInfoTable.add(showFailsButton).height(rowHeight * 1.3f).expandX().fill();
        }

        table.row();

        chartStack = new Stack();
        table.add(chartStack).expand().fill();

        // Added first, so it sits at the bottom of the stack; buildFailsList ends by hiding it
        // until showFails is called.
        if (failCount > 0) {
            failsTable = new Table();
            failsTable.setFillParent(true);
            chartStack.add(failsTable);

            buildFailsList(failsTable);
        }

        // The two conditions are exact negations of each other, so exactly one of continentIcons
        // and pieChartsTable is built: the icons when a run can continue and is not new, the pie
        // charts otherwise.
        if (canContinue && !newGame) {
            chart.clearDirty();
            continentIcons = new Table();
            continentIcons.setFillParent(true);
            chartStack.add(continentIcons);

            buildContinentIcons(continentIcons);
        }

        if (!canContinue || newGame) {
            // The chart becomes the screen's musicPlayer here, so the break dialog's save and
            // restore of the dirty flag acts on this chart.
            gameScreen.musicPlayer = chart;
            pieChartsTable = new Table();
            pieChartsTable.setFillParent(true);
            chartStack.add(pieChartsTable);

            buildPieCharts(pieChartsTable);
            chart.start();
        }
    }

    /* Window on the right */
    public  void buildTimePanel(Table table) {

        // A single column with an expanding spacer above and below: points, average seconds per
        // city with its caption, and a break button only for a run that is neither finished nor
        // new.
        table.top();

        table.add().expand();

        table.row();

        Table timeTable = new Table();
        table.add(timeTable).height(rowHeight).padBottom(padSmall * 3);

        Label	labIcon = new Label("c", skin, "icons");
        labIcon.setColor(UiConstants.gold);
        timeTable.add(labIcon).padRight(padTiny);

        Label labText = new Label("", skin, "caps-soft");
        // "%,d" inserts the default locale's grouping separator, e.g. 12345 becomes "12,345" with
        // an English locale.
        labText.setText(String.format("%,d", points));
        timeTable.add(labText);

        table.row();

        Table	completedTimeTable = new Table();
        table.add(completedTimeTable).expandX().padBottom(padTiny * 3).height(screenWidth / 13);

        labIcon = new Label("S", skin, "icons");
        labIcon.setColor(UiConstants.midGray);
        completedTimeTable.add(labIcon).padRight(padTiny);

        labText = new Label(String.format("%.1f", avgTimePerCity), skin, "huge-soft");
        // Only a negative value shows "--"; with no solved cities avgTimePerCity keeps its initial
        // 0 and shows "0.0".
        if (avgTimePerCity < 0)
            labText.setText("--");
        labText.setColor(UiConstants.coral);
        labText.setAlignment(Align.center);
        completedTimeTable.add(labText);

        table.row();

        float secondsHeight = rowHeight;
        labText = new Label(gameScreen.uiContext.bundle.get("SEC_PER_CITY"), skin, "small");
        labText.setAlignment(Align.center);
        labText.setColor(UiConstants.midGray);
        table.add(labText).height(secondsHeight);

        table.row();
        table.add().expand();

        // The return skips the break button whenever canContinue or newGame is set, which leaves
        // it only for an unfinished run.
        if (canContinue || newGame)
            return;

        table.row();
        TextButton breakButton = new TextButton(gameScreen.uiContext.bundle.get("BREAK"), skin, "break-bc-game");
        breakButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                gameScreen.uiContext.sounds.applyVolume(gameScreen.uiContext.sounds.clickSound);
                if (gameScreen.saveData.vibrationEnabled)
                    GameHolder.vibrator.vibrate(300);

                showBreakDialog();
            }
        });

        table.add(breakButton).fill().height(rowHeight * 1.2f).padLeft(padTiny * 2).padRight(padTiny * 2).padBottom(padSmall).expandX();
    }

    // Avg Stats table
    public void buildScoresTable(Table table) {

        // Two tabs over a Stack: one layer rotates the high score, its time and its fails in the
        // same spot, the other is a scrolling list of averages.
        table.setBackground(skin.getDrawable("light"));

        // Drawing lays the table out, so getWidth returns the real width that the two tabs then
        // split evenly.
        gameScreen.stage.draw();
        float tab1width = table.getWidth();

        Table	tabSwitch = new Table();
        table.add(tabSwitch).height(rowHeight * 1.2f).growX();

        highScoreButton = new TextButton(gameScreen.uiContext.bundle.get("highScore"), skin, "au-hs-avg");
        highScoreButton.addListener(new ClickHandler(){
            @Override
            public void clicked(InputEvent event,float x,float y){

                gameScreen.uiContext.sounds.applyVolume(gameScreen.uiContext.sounds.switchSound);
                if (gameScreen.saveData.vibrationEnabled)
                    GameHolder.vibrator.vibrate(75);

                showHighScores();
            }});
        // The high-score tab starts checked to match the initial state, where avgScrollPane is
        // hidden at the end of this method.
        highScoreButton.setChecked(true);
        tabSwitch.add(highScoreButton).width(tab1width * .5f).expandY().fill();

        avgButton = new TextButton(gameScreen.uiContext.bundle.get("avg"), skin, "au-hs-avg");
        avgButton.addListener(new ClickHandler(){
            @Override
            public void clicked(InputEvent event,float x,float y){

                gameScreen.uiContext.sounds.applyVolume(gameScreen.uiContext.sounds.switchSound);
                if (gameScreen.saveData.vibrationEnabled)
                    GameHolder.vibrator.vibrate(75);

                showAverages();
            }});
        tabSwitch.add(avgButton).width(tab1width * .5f).expandY().fill();

        table.row();

        Container		boxesSeparator = new Container();
        boxesSeparator.setBackground(skin.getDrawable("green-tinted"));
        table.add(boxesSeparator).height(barHeight).growX();

        table.row();

        // A Stack stored as a Group; avgTable and avgScrollPane both fill it and lie on top of
        // each other.
        Group	highScoreGroup = new Stack();
        table.add(highScoreGroup).grow();

        avgTable = new Table();
        avgTable.setFillParent(true);
        highScoreGroup.addActor(avgTable);

        Table highScoreSubTable = new Table();
        // The three subtables are added with addActor, so avgTable's layout does not place them;
        // they are centered by hand below and overlap, and only their fades keep them apart.
        avgTable.addActor(highScoreSubTable);

        Label labText = new Label("C", skin, "icons");
        labText.setColor(UiConstants.gold);
        highScoreSubTable.add(labText).padRight(padTiny * 2);

        labText = new Label("", skin, "huge-soft");
        labText.setColor(UiConstants.paleRose);

        // A negative high score shows "--"; zero prints "0".
        if (highScorePoints < 0)
            labText.setText("--");
        else
            labText.setText(String.format("%,d", highScorePoints));

        highScoreSubTable.add(labText).height(gameScreen.uiContext.fonts.bigCapsFont.getLineHeight());

        // Time / fails
        Table timeSubTable = new Table();
        avgTable.addActor(timeSubTable);
        // fadeOut(0) sets alpha to 0 on the next act, so this subtable starts hidden.
        timeSubTable.addAction(Actions.fadeOut(0f));

        labText = new Label("S", skin, "icons");
        labText.setColor(UiConstants.lightGray);
        timeSubTable.add(labText).spaceRight(padTiny);

        // Only a positive time is printed; zero and negative values both show "--".
        labText = new Label(highScorePercTime > 0 ? String.format("%.1f", highScorePercTime) : "--", skin, "huge-soft");
        labText.setColor(UiConstants.paleRose);
        timeSubTable.add(labText);

        timeSubTable.row();
        labText = new Label(gameScreen.uiContext.bundle.get("SEC_PER_CITY"), skin, "small-semi-shine");
        timeSubTable.add(labText).colspan(2);

        Table failsSubTable = new Table();
        avgTable.addActor(failsSubTable);
        failsSubTable.addAction(Actions.fadeOut(0f));

        labText = new Label("y", skin, "icons");
        labText.setColor(UiConstants.lightGray);
        failsSubTable.add(labText).padRight(padTiny * 2);

        labText = new Label("", skin, "fails");
        if (hScoreFails >= 0)
            labText.setText(String.format("%,d", hScoreFails));
        else
            labText.setText("--");

        failsSubTable.add(labText).height(gameScreen.uiContext.fonts.bigCapsFont.getLineHeight());

        // A second draw lays out avgTable at its final size so the centering below uses real
        // dimensions.
        gameScreen.stage.draw();
        highScoreSubTable.setPosition(avgTable.getWidth() * 0.5f, avgTable.getHeight() * 0.5f, Align.center);
        timeSubTable.setPosition(avgTable.getWidth() * 0.5f, avgTable.getHeight() * 0.5f, Align.center);
        failsSubTable.setPosition(avgTable.getWidth() * 0.5f, avgTable.getHeight() * 0.5f, Align.center);

        // Tracing the 13 s cycle: the high score shows from 0 to 4 s, the time subtable (shifted
        // by act(4)) fades in over 4 to 4.5 s and shows until 8.5 s, the fails subtable fades in
        // over 8 to 8.5 s and shows until 12.5 s, and the high score returns at 13 s, so the three
        // values take turns in one place.
        highScoreSubTable.addAction(Actions.forever(Actions.sequence(Actions.delay(4f), Actions.fadeOut(0.5f), Actions.delay(8f), Actions.fadeIn(0.5f))));
        timeSubTable.addAction(Actions.forever(Actions.sequence(Actions.delay(8f), Actions.fadeIn(0.5f), Actions.delay(4f), Actions.fadeOut(0.5f))));
        // timeSubTable and failsSubTable run the same 13 s cycle: an 8 s hold, 0.5 s fade out, 4 s
        // hidden and 0.5 s fade in. act(4) advances only this one by 4 s, so the two fade at
        // different moments. The fadeOut(0) added earlier makes both start hidden.
        timeSubTable.act(4);
        failsSubTable.addAction(Actions.forever(Actions.sequence(Actions.delay(8f), Actions.fadeIn(0.5f), Actions.delay(4f), Actions.fadeOut(0.5f))));

        // Averages list

        Table avgSubTable = new Table();
        // The list sticks to the top of the scroll pane rather than being centered when it is
        // shorter than the pane.
        avgSubTable.top();

        // Scrolling is vertical only, y overscroll is allowed and the bars stay visible instead of
        // fading.
        avgScrollPane = new ScrollPane(avgSubTable, skin,"avg-list");
        avgScrollPane.setFadeScrollBars(false);
        avgScrollPane.setOverscroll(false, true);
        avgScrollPane.setScrollingDisabled(true, false);
        avgScrollPane.setSmoothScrolling(true);
        avgScrollPane.setFillParent(true);
        highScoreGroup.addActor(avgScrollPane);

        labText = new Label(" " + gameScreen.uiContext.bundle.get("SEC_PER_CITY"),skin, "avg-tac");
        avgSubTable.add(labText).height(rowHeight).expandX().left().fill();
        String rowText = "-- ";
        // Only a positive average is printed, with two decimals (1.234 becomes "1.23 "); zero and
        // negative values show "-- ".
        if (avgPercTime > 0)
            rowText = String.format("%.2f", avgPercTime) + " ";
        labText = new Label(rowText,skin, "avg-tac-value");
        labText.setAlignment(Align.right);
        avgSubTable.add(labText).expandX().height(rowHeight).fill().right();
        avgSubTable.row();

        labText = new Label(" " + gameScreen.uiContext.bundle.get("fails_per_game"),skin, "avg-tic");
        avgSubTable.add(labText).height(rowHeight).expandX().fill().left();
        rowText = "-- ";
        // Written as !(x < 0) rather than x >= 0, so zero prints "0.00" and NaN is also formatted
        // instead of showing "--".
        if (!(failsPerGame < 0))
            rowText = String.format("%.2f", failsPerGame) + " ";
        labText = new Label(rowText,skin, "avg-tic-value");
        labText.setAlignment(Align.right);
        avgSubTable.add(labText).expandX().height(rowHeight).fill().right();
        avgSubTable.row();

        labText = new Label(" " + gameScreen.uiContext.bundle.get("au_Fails"),skin, "avg-tac");
        avgSubTable.add(labText).height(rowHeight).expandX().fill().left();
        // The stored value is scaled by 10 in loadStats and is still -1 when the group had no rows
        // with avg_fails >= 0.
        labText = new Label(UiConstants.formatDecimal(ocAvgFails) + " ",skin, "avg-tac-value");
        labText.setAlignment(Align.right);
        avgSubTable.add(labText).expandX().height(rowHeight).fill().right();
        avgSubTable.row();

        labText = new Label(" " + gameScreen.uiContext.bundle.get("na_Fails"),skin, "avg-tic");
        avgSubTable.add(labText).height(rowHeight).expandX().fill().left();
        labText = new Label(UiConstants.formatDecimal(naAvgFails) + " ",skin, "avg-tic-value");
        labText.setAlignment(Align.right);
        avgSubTable.add(labText).expandX().height(rowHeight).fill().right();
        avgSubTable.row();

        labText = new Label(" " + gameScreen.uiContext.bundle.get("sa_Fails"),skin, "avg-tac");
        avgSubTable.add(labText).height(rowHeight).expandX().fill().left();
        labText = new Label(UiConstants.formatDecimal(saAvgFails) + " ",skin, "avg-tac-value");
        labText.setAlignment(Align.right);
        avgSubTable.add(labText).expandX().height(rowHeight).fill().right();

        avgSubTable.row();

        // Hidden until showAverages swaps it with avgTable.
        avgScrollPane.setVisible(false);
    }

    /**
     * Both tables fill the same Stack cell and alternate in a 13 s cycle: knowledge shows for 6 s
     * and fades out over 0.5 s, while the improve table, made transparent at once, fades in over 6
     * to 6.5 s, shows until 12.5 s and fades out, so the two swap.
     */
    public void	buildKnowledgeStack(Stack stack) {

        buildKnowledgeTable(stack);

        buildToImproveTable(stack);

        knowledgeTable.addAction(Actions.forever(Actions.sequence(Actions.delay(6f), Actions.fadeOut(0.5f), Actions.delay(6f), Actions.fadeIn(0.5f))));
        toImproveTable.addAction(Actions.fadeOut(0f));
        toImproveTable.addAction(Actions.forever(Actions.sequence(Actions.delay(6f), Actions.fadeIn(0.5f), Actions.delay(6f), Actions.fadeOut(0.5f))));
    }

    /**
     * One line: the completed count from bc_completed, an icon, then completedGames from
     * bc_unfailing.
     */
    public void buildCompletedRow(Table table) {

        table.setBackground(skin.getDrawable("light"));

        Label	labText = new Label(gameScreen.uiContext.bundle.get("COMPLETED_GAMES") + "  :  " + completed, skin, "small-semi-shine");

        table.add(labText).height(rowHeight * 2).spaceRight(padLarge);

        Label labIcon = new Label("d", skin, "icons");
        labIcon.setColor(UiConstants.gold);
        table.add(labIcon).height(rowHeight * 2).spaceRight(padTiny);

        labText = new Label(completedGames + "", skin, "small-soft");
        table.add(labText).height(rowHeight * 2);

    }

    /**
     * Lists the player's rows in the three groups whose cont_fails is positive, most failures
     * first, as flag, localized city name and fail count, inside a vertical scroll pane. The query
     * joins the player's own table with cities on _id and reads the column named by the
     * "localField" bundle entry.
     */
    public void buildFailsList(Table table) {

        table.top();

        Table	infoTable = new Table();
        infoTable.top();

        infoTable.padLeft(2).padRight(2);

        // Per-player table name in double quotes; the same pattern is used in loadStats.
        String userTable = "user_" + gameScreen.playerName + "_cities";

        String contListSQL = "SELECT cities." + gameScreen.uiContext.bundle.get("localField") +
                ", \"" + userTable + "\".cont_fails, \"" + userTable + "\".country_id FROM cities, \"" + userTable + "\"" +
                " WHERE (\"" + userTable + "\".continent_id = 'au' OR \"" + userTable + "\".continent_id = 'na' OR \"" + userTable + "\".continent_id = 'sa')" +
                " AND \"" + userTable + "\"._id = cities._id" +
                " AND \"" + userTable + "\".cont_fails > 0" +
                " ORDER BY \"" + userTable + "\".cont_fails DESC";

        gameScreen.queryResult = gameScreen.database.query(contListSQL);

        // 1-based row counter: odd rows use the dark background and "small-lighter", even rows
        // medium and "small-lighter-back", giving alternating stripes.
        int countryNumber = 0;
        while (gameScreen.queryResult.next()) {

            countryNumber ++;

            Container	cityNameSlot = new Container<>();

            String fieldLabelStyle;

            if (countryNumber % 2 > 0) {
                cityNameSlot.setBackground(gameScreen.uiContext.skin.getDrawable("dark"));
                fieldLabelStyle = "small-lighter";
            }
            else {
                cityNameSlot.setBackground(gameScreen.uiContext.skin.getDrawable("medium"));
                fieldLabelStyle = "small-lighter-back";
            }

            // Column 2 is country_id and names the flag region in tinyFlagsAtlas.
            Image flagImage = new Image(gameScreen.uiContext.tinyFlagsAtlas.findRegion(gameScreen.queryResult.getString(2)));
            flagImage.setScaling(Scaling.fit);
            cityNameSlot.setActor(flagImage);
            infoTable.add(cityNameSlot).height(rowHeight).width(rowHeight * 1.24f).fill();

            // Column 0 is the localized name, passed through sightRepository.decode before
            // display; names longer than 17 characters are cut to 16 plus "...", so a 20-character
            // name becomes 19 characters.
            String fieldGibbedText = gameScreen.queryResult.getString(0);
            String fieldText = gameScreen.game.sightRepository.decode(fieldGibbedText, 4);
            if (fieldText.length() > 17)
                fieldText = fieldText.substring(0, 16) + "...";
            infoTable.add(new Label(fieldText, skin, fieldLabelStyle)).height(rowHeight).left().expandX().fill();

            String failNumberText = " " + gameScreen.queryResult.getInt(1);
            // Counts of 11 or more show " X"; for example 10 shows " 10".
            if (gameScreen.queryResult.getInt(1) >= 11)
                failNumberText = " X";
            Label failNumberSlot = new Label(failNumberText, skin, fieldLabelStyle);
            failNumberSlot.setAlignment(Align.right);
            infoTable.add(failNumberSlot).height(rowHeight).right().width(0).fill();

            infoTable.row();
        }

        ScrollPane scroller = new ScrollPane(infoTable, skin,"bc-fails-list");
        scroller.setFadeScrollBars(false);
        scroller.setOverscroll(false, true);
        scroller.setScrollingDisabled(true, false);
        scroller.setSmoothScrolling(true);

        table.add(scroller).expand().fill().padRight(padMid).padLeft(padMid).padBottom(padTiny * 2);

        // Starts hidden; showFails makes it visible and hides the chart view.
        table.setVisible(false);
    }

    /**
     * Header, separator, then a centered legend of the three group ratios.
     */
    public final void	buildKnowledgeTable(Stack stack) {

        knowledgeTable = new Table();
        knowledgeTable.setFillParent(true);
        stack.addActor(knowledgeTable);

        knowledgeTable.setBackground(skin.getDrawable("light"));
        knowledgeTable.top();

        Label labText = new Label(gameScreen.uiContext.bundle.get("knowledge_level"), skin, "small-soft");
        labText.setAlignment(Align.center);
        Container knowledgeSlot = new Container(labText);
        knowledgeSlot.setBackground(skin.getDrawable("lighter"));
        knowledgeTable.add(knowledgeSlot).height(rowHeight * 1.2f).expandX().fill();

        knowledgeTable.row();

        Container	boxesSeparator = new Container();
        boxesSeparator.setBackground(skin.getDrawable("green-tinted"));
        knowledgeTable.add(boxesSeparator).height(barHeight).growX();

        knowledgeTable.row();

        Table	pieLegenda = new Table();
        knowledgeTable.add(pieLegenda).grow();
        pieLegenda.center();

        labText = new Label("OC", skin, "small-green");
        pieLegenda.add(labText).padRight(padSmall);
        // Ratios are printed as percentages with one decimal: 0.35 becomes "35.0 %".
        labText = new Label(String.format("%.1f", ocRatio * 100) + " %", skin, "small-soft");
        pieLegenda.add(labText);

        pieLegenda.row();

        labText = new Label("NA", skin, "small-red");
        pieLegenda.add(labText).padRight(padSmall);
        labText = new Label(String.format("%.1f", naRatio * 100) + " %", skin, "small-soft");
        pieLegenda.add(labText);

        pieLegenda.row();

        labText = new Label("SA", skin, "small-orange");
        pieLegenda.add(labText).padRight(padSmall);
        labText = new Label(String.format("%.1f", saRatio * 100) + " %", skin, "small-soft");
        pieLegenda.add(labText);
    }

    public void	buildPieCharts(Table table) {

        // Captions
        gameScreen.stage.draw();
        // Drawing first gives the table its laid-out size, which the positions below depend on.
        // Each group gets a name label and a solved/total label in the same spot, and a middle
        // table shows totalCities over totalTries.
        Label saLabel = new Label("SA", skin, "small");
        Color	saColor = UiConstants.orangeBright;
        saLabel.setColor(saColor);
        // Each name label shares one position with its count, and the two swap: 3 s shown, then a
        // 0.5 s fade. The count is hidden first so the pair starts out opposite. One full
        // swap cycle is 7 s.
        saLabel.addAction(Actions.forever(Actions.sequence(Actions.delay(3f), Actions.fadeOut(0.5f), Actions.delay(3f), Actions.fadeIn(0.5f))));
        // Added with addActor, so the table does not lay these labels out and they keep the
        // positions set below.
        table.addActor(saLabel);
        Label saCount = new Label(saSolved + "/" + saTotal, skin, "small");
        saCount.setAlignment(Align.right);
        // A group with no rows shows "--" instead of "0/0".
        if (saTotal < 1)
            saCount.setText("--");
        saCount.setColor(saColor);
        saCount.addAction(Actions.fadeOut(0f));
        saCount.addAction(Actions.forever(Actions.sequence(Actions.delay(3f), Actions.fadeIn(0.5f), Actions.delay(3f), Actions.fadeOut(0.5f))));
        table.addActor(saCount);

        Label ocLabel = new Label("OC", skin, "small");
        Color	ocColor = UiConstants.mint;
        ocLabel.setColor(ocColor);
        ocLabel.addAction(Actions.forever(Actions.sequence(Actions.delay(3f), Actions.fadeOut(0.5f), Actions.delay(3f), Actions.fadeIn(0.5f))));
        table.addActor(ocLabel);
        Label ocCount = new Label(ocSolved + "/" + ocTotal, skin, "small");
        ocCount.setAlignment(Align.right);
        if (ocTotal < 1)
            ocCount.setText("--");
        ocCount.setColor(ocColor);
        ocCount.addAction(Actions.fadeOut(0f));
        ocCount.addAction(Actions.forever(Actions.sequence(Actions.delay(3f), Actions.fadeIn(0.5f), Actions.delay(3f), Actions.fadeOut(0.5f))));
        table.addActor(ocCount);

        Label naLabel = new Label("NA", skin, "small");
        Color	naColor = UiConstants.coral;
        naLabel.setColor(naColor);
        naLabel.addAction(Actions.forever(Actions.sequence(Actions.delay(3f), Actions.fadeOut(0.5f), Actions.delay(3f), Actions.fadeIn(0.5f))));
        table.addActor(naLabel);
        Label naCount = new Label(naSolved + "/" + naTotal, skin, "small");
        naCount.setAlignment(Align.right);
        if (naTotal < 1)
            naCount.setText("--");
        naCount.setColor(naColor);
        naCount.addAction(Actions.fadeOut(0f));
        naCount.addAction(Actions.forever(Actions.sequence(Actions.delay(3f), Actions.fadeIn(0.5f), Actions.delay(3f), Actions.fadeOut(0.5f))));
        table.addActor(naCount);

        Table	middleTable = new Table();

        // Top number is the solved count for all three groups, bottom is the row count; the rule
        // between them is screenWidth / 360 high, 3 px at a width of 1080.
        Label	numberSlot = new Label(" " + totalCities + " ", skin, "small-more-lighter");
        middleTable.add(numberSlot);
        middleTable.row();

        Container	boxesSeparator = new Container();
        boxesSeparator.setBackground(skin.getDrawable("more-lighter"));
        middleTable.add(boxesSeparator).height(screenWidth / 360).growX();
        middleTable.row();

        numberSlot = new Label(" " + totalTries + " ", skin, "small-more-lighter");
        middleTable.add(numberSlot);
        table.addActor(middleTable);

        float textHeight = gameScreen.uiContext.fonts.defaultFont.getCapHeight();
        float textLeading = gameScreen.uiContext.fonts.defaultFont.getLineHeight();

        // Combines nested offsets: x is half the table width plus gameScreen.padSmall, y adds the
        // table's Y, bottomRow's Y, padSmall and half the table height, so the chart is drawn at
        // the table's center in outer coordinates.
        chartOrigin = new Vector2(table.getWidth() * 0.5f + gameScreen.padSmall,
                table.getY() + bottomRow.getY() + gameScreen.padSmall + table.getHeight() * 0.5f);

        middleTable.setPosition(table.getWidth() * 0.5f, table.getHeight() * 0.5f, Align.center);

        // Labels sit just outside half the chart radius: with a radius of 216 and a cap height of
        // 12 the distance is 108 + 24 = 132.
        float chartFlagDistance = chartRadius * 0.5f + textHeight * 2;
        Vector2 naLabelPos = new Vector2((float)Math.sin(Math.PI * 2 / 6) * chartFlagDistance + table.getWidth() * 0.5f,
                (float)Math.cos(Math.PI * 2 / 6) * chartFlagDistance + table.getHeight() * 0.5f + 0.2f * textLeading);
        // na is left-aligned so its text grows away from the chart to the right; sa below is
        // right-aligned so it grows to the left; oc is centered under the chart and lowered by a
        // further 0.3 of a line.
        naLabel.setPosition(naLabelPos.x, naLabelPos.y, Align.left);
        naCount.setPosition(naLabelPos.x, naLabelPos.y, Align.left);
        Vector2 saLabelPos = new Vector2(-chartFlagDistance * (float)Math.sin(Math.PI * 2 / 6) + table.getWidth() * 0.5f, naLabelPos.y);
        saLabel.setPosition(saLabelPos.x, saLabelPos.y, Align.right);
        saCount.setPosition(saLabelPos.x, saLabelPos.y, Align.right);
        Vector2 ocLabelPos = new Vector2(table.getWidth() * 0.5f, table.getHeight() * 0.5f - chartFlagDistance - textLeading * 0.3f);
        ocLabel.setPosition(ocLabelPos.x, ocLabelPos.y, Align.center);
        ocCount.setPosition(ocLabelPos.x, ocLabelPos.y, Align.center);

        chart.start();
        // The chart gets the full screen size, the radius, the computed origin and the three
        // progress values in na, oc, sa order.
        chart.drawProgress(new Vector2(screenWidth, screenHeight), chartRadius, chartOrigin, naProgress, ocProgress, saProgress);
    }

    /**
     * Lists as many of the hardest cities as fit the laid-out height, with an "and n more" line
     * for the rest; with none it shows one of two three-line messages chosen by completed.
     */
    public final void	buildToImproveTable(Stack stack) {

        // Row height is 1.5 lines of the default font, e.g. 30 for a 20 px line height.
        int		toImproveRowHeight = (int)(gameScreen.uiContext.fonts.defaultFont.getLineHeight() * 1.5f);

        toImproveTable = new Table();
        toImproveTable.setFillParent(true);
        stack.addActor(toImproveTable);

        toImproveTable.setBackground(skin.getDrawable("light"));
        toImproveTable.top();

        gameScreen.stage.draw();

        Label labText = new Label(gameScreen.uiContext.bundle.get("to_improve"), skin, "small-soft");
        labText.setAlignment(Align.center);
        Container improveSlot = new Container(labText);
        improveSlot.setBackground(skin.getDrawable("lighter"));
        toImproveTable.add(improveSlot).height(rowHeight * 1.2f).expandX().fill();

        toImproveTable.row();

        Container	boxesSeparator = new Container();
        boxesSeparator.setBackground(skin.getDrawable("green-tinted"));
        toImproveTable.add(boxesSeparator).height(barHeight).growX();

        toImproveTable.row();

        Table	improveSubTable = new Table();
        toImproveTable.add(improveSubTable).grow();

        gameScreen.stage.draw();

        if (cityNames.size != 0) {

            improveSubTable.add().expandY();
            improveSubTable.row();

            // Rows that fit, minus one: a height of 300 with 30 px rows gives 300 / 30 - 1 = 9.
            int maxCities = (int) improveSubTable.getHeight() / toImproveRowHeight - 1;
            // A result of exactly 2 is raised to 3; then a list of 3 shows all three cities, and a
            // longer one shows two cities and "and n more".
            if (maxCities == 2)
                maxCities++;

            // Shows every city when fewer than maxCities exist; otherwise only maxCities - 1 are
            // listed, keeping the last row for either the final city or the remaining count.
            for (int i = 0; i < (cityNames.size < maxCities ? cityNames.size : maxCities - 1); i ++) {

                Table	nameTable = new Table();
                improveSubTable.add(nameTable);
                improveSubTable.row();

                Image flagImage = new Image(gameScreen.uiContext.tinyFlagsAtlas.findRegion(cityCountries.get(i)));
                flagImage.setScaling(Scaling.fit);

                nameTable.add(flagImage).height(toImproveRowHeight).width(toImproveRowHeight * 1.2f);

                String cityName = cityNames.get(i);
                if (cityName.length() > 15)
                    cityName = cityName.substring(0, 14) + "...";
                nameTable.add(new Label(cityName, skin, "small-semi-shine")).height(toImproveRowHeight).left();
            }

            // With exactly maxCities entries, the last city takes the reserved row, so all are
            // shown: with maxCities 9 the loop adds 8 and this adds the ninth.
            if (cityNames.size == maxCities) {
                Table	nameTable = new Table();
                improveSubTable.add(nameTable);

                Image flagImage = new Image(gameScreen.uiContext.tinyFlagsAtlas.findRegion(cityCountries.get(cityNames.size - 1)));
                flagImage.setScaling(Scaling.fit);

                nameTable.add(flagImage).height(toImproveRowHeight).width(toImproveRowHeight * 1.2f);

                String cityName = cityNames.get(cityNames.size - 1);
                if (cityName.length() > 15)
                    cityName = cityName.substring(0, 14) + "...";
                nameTable.add(new Label(cityName, skin, "small-semi-shine")).height(toImproveRowHeight).left();
            }
            else if (cityNames.size > maxCities) {
                Table	remainingCitiesTable = new Table();
                remainingCitiesTable.add(new Label(gameScreen.uiContext.bundle.get("AND") +  " ", skin, "small-semi-shine"));
                remainingCitiesTable.add(new Label((cityNames.size - maxCities + 1) + "", skin, "small-shine"));
                remainingCitiesTable.add(new Label(" " +  gameScreen.uiContext.bundle.get("MORE"), skin, "small-semi-shine"));

                improveSubTable.add(remainingCitiesTable).height(toImproveRowHeight);
            }
        }
        else {	// No cities needing improvement
            improveSubTable.add().expandY();
            improveSubTable.row();

            // A player with at least one completed run gets the gold three-line text; otherwise
            // the three-line text with the semi-shine style.
            if (completed > 0) {
                improveSubTable.add(new Label(gameScreen.uiContext.bundle.get("NO_LIMITS"), skin, "small-gold")).height(toImproveRowHeight);
                improveSubTable.row();
                improveSubTable.add(new Label(gameScreen.uiContext.bundle.get("FOR"), skin, "small-gold")).height(toImproveRowHeight);
                improveSubTable.row();
                improveSubTable.add(new Label(gameScreen.uiContext.bundle.get("PERFECT"), skin, "small-gold")).height(toImproveRowHeight);
            }
            else {
                improveSubTable.add(new Label(gameScreen.uiContext.bundle.get("COMPLETE"), skin, "small-semi-shine")).height(toImproveRowHeight);
                improveSubTable.row();
                improveSubTable.add(new Label(gameScreen.uiContext.bundle.get("AT_LEAST"), skin, "small-semi-shine")).height(toImproveRowHeight);
                improveSubTable.row();
                improveSubTable.add(new Label(gameScreen.uiContext.bundle.get("ONE_GAME"), skin, "small-semi-shine")).height(toImproveRowHeight);
            }
        }

        // A second expanding cell below matches the one above the content, which centers the list
        // vertically.
        improveSubTable.row();
        improveSubTable.add().expandY();
    }

    /**
     * Reverses showFails: hides the list, shows whichever chart view exists and restarts the chart
     * if the pie view is the one present.
     */
    public void	hideFails() {
        failsTable.setVisible(false);
        if (continentIcons != null)
            continentIcons.setVisible(true);
        if (pieChartsTable != null) {
            pieChartsTable.setVisible(true);
            chart.start();
        }
    }

    /**
     * Reads the player's city table, then the users_au row, then the per-group averages and the
     * hardest cities, in that order, into the fields the build methods use. An early return after
     * the users_au query leaves the later fields unset.
     */
    public void loadStats() {

        // Chained assignment sets all these counters to 0 before counting.
        totalCities = ocSolved = naSolved = saSolved = unusedCount = ocFailed = naFailed = saFailed = 0;
        String continentName = "";

        String humanName = "user_" + gameScreen.playerName + "_cities";

        String cityCountsSQL = "SELECT continent_id,  cont_solved, cont_fails" +
                " FROM \"" + humanName + "\"" +
                " WHERE continent_id = 'au' OR continent_id = 'na' OR continent_id = 'sa'";
        gameScreen.queryResult = gameScreen.database.query(cityCountsSQL);

        while (gameScreen.queryResult.next()) {
            continentName = gameScreen.queryResult.getString(0);
            // A row counts as solved when cont_solved is positive and as failed otherwise, so each
            // row lands in exactly one of the two counters of its group.
            boolean isSolved = gameScreen.queryResult.getInt(1) > 0;
            int contFailsNumber = gameScreen.queryResult.getInt(2);

            // Rows with id 'au' feed the oc fields, 'na' the na fields and 'sa' the sa fields; any
            // row with a positive cont_fails clears that group's flag, which then drives the grey
            // colour in buildContinentIcons.
            switch (continentName) {
                case "au":
                    if (isSolved)
                        ocSolved ++;
                    else
                        ocFailed ++;
                    if (contFailsNumber > 0)
                        ocFlagOk = false;
                    break;
                case "na":
                    if (isSolved)
                        naSolved ++;
                    else
                        naFailed ++;
                    if (contFailsNumber > 0)
                        naFlagOk = false;
                    break;
                case "sa":
                    if (isSolved)
                        saSolved ++;
                    else
                        saFailed ++;
                    if (contFailsNumber > 0)
                        saFlagOk = false;
                    break;
                default:
                    // continue skips the failCount step below for any other id; the WHERE clause
                    // already limits rows to the three ids.
                    continue;
            }
            // Counts rows with fails, not the sum of fails: three rows with 1, 4 and 0 fails add
            // 2.
            if (contFailsNumber > 0)
                failCount ++;
        }

        ocTotal = ocSolved + ocFailed;
        naTotal = naSolved + naFailed;
        saTotal = saSolved + saFailed;
        // For example 6 solved of 8 rows gives 0.75; a group with no rows gets 0 instead of a
        // division by zero.
        ocProgress = ocTotal > 0 ? (float)ocSolved / ocTotal : 0;				// Share of solved cities per continent
        naProgress = naTotal > 0 ? (float)naSolved / naTotal : 0;
        saProgress = saTotal > 0 ? (float)saSolved / saTotal : 0;
        totalCities = ocSolved + naSolved + saSolved;
        totalTries = totalCities + ocFailed + naFailed + saFailed;

        // Single quotes in the player name are doubled, which is how an SQL string literal escapes
        // them.
        gameScreen.queryResult = gameScreen.database.query("SELECT bc_time, bc_completed, bc_hscore_perc_time, bc_avg_perc_time, bc_points, bc_unfailing, bc_hscore_points" +
                ", bc_avg_fails, bc_over, bc_hscore_fails FROM users_au WHERE name = '" + gameScreen.playerName.replace("'", "''") + "'");

        // When this returns early, fields such as failsPerGame (-1), canContinue (true) and the
        // ratios (0) keep their initial values.
        if (!gameScreen.queryResult.next()) {		// No data for this user, show the introduction
            gameScreen.mainTable.setVisible(false);
            gameScreen.showIntro();
            return;
        }

        bcTime = gameScreen.queryResult.getInt(0);
        completed = gameScreen.queryResult.getInt(1);
        highScorePercTime = gameScreen.queryResult.getFloat(2);
        avgPercTime = gameScreen.queryResult.getFloat(3);
        points = gameScreen.queryResult.getInt(4);
        // bc_unfailing fills completedGames, and bc_completed above fills completed; the two are
        // shown side by side.
        completedGames = gameScreen.queryResult.getInt(5);
        highScorePoints = gameScreen.queryResult.getInt(6);
        failsPerGame = gameScreen.queryResult.getFloat(7);
        // bc_over below 1 marks a run that cannot continue, which then selects the pie-chart view
        // and the "Continue" label.
        if (gameScreen.queryResult.getInt(8) < 1)
            canContinue = false;
        hScoreFails = gameScreen.queryResult.getInt(9);

        // Truncates to one decimal: bcTime 125 over 8 cities is 15.625, times 10 gives 156.25,
        // cast to 156, times 0.1 gives about 15.6; with no solved cities the value stays 0.
        if (totalCities > 0)
            avgTimePerCity = (int)((bcTime * 1.0f / totalCities) * 10) * 0.1f;

        // newGame is set in two cases: a continuable run with no completions, or a non-continuable
        // run with zero time.
        if (canContinue && completed < 1)
            newGame = true;																	// Ready for a new attempt

        if (!canContinue && bcTime == 0)
            newGame = true;

        // Load the average fails per continent
        int ocCount = gameScreen.database.countContinentRows(humanName, "au");
        // Row counts per group, used below as the denominators of the knowledge ratios.
        int naCount = gameScreen.database.countContinentRows(humanName, "na");
        int saCount = gameScreen.database.countContinentRows(humanName, "sa");

        // Averages only rows with avg_fails >= 0; the fields change only when at least one such
        // row exists, otherwise they keep -1 and 0.
        gameScreen.queryResult = gameScreen.database.query("SELECT COUNT (*), AVG (avg_fails) FROM \"" + humanName + "\" WHERE continent_id = 'au' AND avg_fails >= 0");
        if (gameScreen.queryResult.next()) {
            if (gameScreen.queryResult.getInt(0) > 0) {
                // The average is scaled by 10, and the ratio is (1 - scaled average) clamped to
                // 0..1, weighted by the share of rows that have an average. Example: average 0.03
                // gives 0.3, clamp gives 0.7, and 10 of 20 rows gives 0.7 * 10 / 20 = 0.35.
                ocAvgFails = gameScreen.queryResult.getFloat(1) * 10;
                ocRatio = MathUtils.clamp(1 - ocAvgFails, 0, 1) * gameScreen.queryResult.getInt(0) / ocCount;
            }
        }

        gameScreen.queryResult = gameScreen.database.query("SELECT COUNT (*), AVG (avg_fails) FROM \"" + humanName + "\" WHERE continent_id = 'na' AND avg_fails >= 0");
        if (gameScreen.queryResult.next()) {
            if (gameScreen.queryResult.getInt(0) > 0) {
                naAvgFails = gameScreen.queryResult.getFloat(1) * 10;
                naRatio = MathUtils.clamp(1 - naAvgFails, 0, 1) * gameScreen.queryResult.getInt(0) / naCount;
            }
        }

        gameScreen.queryResult = gameScreen.database.query("SELECT COUNT (*), AVG (avg_fails) FROM \"" + humanName + "\" WHERE continent_id = 'sa' AND avg_fails >= 0");
        if (gameScreen.queryResult.next()) {
            if (gameScreen.queryResult.getInt(0) > 0) {
                saAvgFails = gameScreen.queryResult.getFloat(1) * 10;
                saRatio = MathUtils.clamp(1 - saAvgFails, 0, 1) * gameScreen.queryResult.getInt(0) / saCount;
            }
        }

        // Load the name of the most difficult cities
        cityNames.clear();
        // Both lists are emptied before refilling, so a repeated call does not duplicate entries.
        cityCountries.clear();

        // Cities whose avg_fails is at least 0.05, hardest first; concatenating the float writes
        // the threshold into the SQL as 0.05.
        cityCountsSQL = "SELECT \"" + humanName + "\"._id, \"" + humanName + "\".avg_fails,\"" + humanName + "\".country_id, " +
                " cities." + gameScreen.uiContext.bundle.get("localField") +
                " FROM \"" + humanName + "\", cities" +
                " WHERE (\"" + humanName + "\".continent_id = 'au' OR \"" + humanName + "\".continent_id = 'na' OR \"" + humanName + "\".continent_id = 'sa')" +
                " AND \"" + humanName + "\".avg_fails >= " + 0.05f +
                " AND \"" + humanName + "\"._id = cities._id" +
                " ORDER BY \"" + humanName + "\".avg_fails DESC";


        gameScreen.queryResult = gameScreen.database.query(cityCountsSQL);
        while (gameScreen.queryResult.next()) {
            String cityFullName = gameScreen.queryResult.getString(3);
            // Both lists get one entry per row in the same step, which keeps their indices
            // aligned; names go through sightRepository.decode like in the fails list.
            cityNames.add(gameScreen.game.sightRepository.decode(cityFullName, 4));
            cityCountries.add(gameScreen.queryResult.getString(2));
        }
    }

    /**
     * Checks the averages tab, unchecks the high-score tab and swaps the visible layer of the
     * shared Stack.
     */
    public void showAverages() {

        highScoreButton.setChecked(false);
        avgButton.setChecked(true);
        avgTable.setVisible(false);
        avgScrollPane.setVisible(true);
    }

    /**
     * Opens a modal confirmation over the whole root group. It closes any popup still open,
     * disables touches on gameScreen.mainTable, saves and clears musicPlayer's dirty flag, then
     * builds text, a hidden progress bar and OK/Cancel buttons.
     */
    public void showBreakDialog() {
        // Stops any actions running on the root group before popups are swapped.
        gameScreen.rootGroup.clearActions();

        if (gameScreen.popupTable != null) {
            // Close a popup that remained open
            gameScreen.rootGroup.removeActor(gameScreen.popupTable);
            if (gameScreen.game.currentScreen == null && gameScreen.musicPlayer != null) {
                // When an old popup is dropped, the dirty flag it saved is restored first so the
                // save below records the real state instead of the cleared one.
                gameScreen.musicPlayer.setDirty(gameScreen.wasMusicPlaying);
            }
        }
        // Blocks input on the panel behind the dialog until Cancel or a successful reset turns it
        // back on.
        gameScreen.mainTable.setTouchable(Touchable.disabled);

        if (gameScreen.musicPlayer != null) {
            gameScreen.wasMusicPlaying = gameScreen.musicPlayer.isDirty();
            gameScreen.musicPlayer.clearDirty();
        }

        gameScreen.popupTable = new Table();		// A table to hide the underlying touch inputs, and hilight the contents
        gameScreen.popupTable.setBackground(skin.getDrawable("shadow"));
        gameScreen.popupTable.setFillParent(true);	// Make it a modal window
        gameScreen.rootGroup.addActor(gameScreen.popupTable);

        Table table = new Table();
        table.setBackground(skin.getDrawable("medium"));
        table.pad(padLarge);					// Give some space from the screen frame
        gameScreen.popupTable.add(table);

        Label labText = new Label(gameScreen.uiContext.bundle.get("break_game"), skin, "default-semi-shine");
        labText.setWrap(true);
        table.add(labText).expandX().fill().padBottom(padSmall).colspan(2);

        // A one-pixel-wide strip screenWidth / 60 high (18 px at a width of 1080) filled coral,
        // which the progress bar draws as its filled part; the pixmap can be disposed once the
        // Texture has been created from it, and the texture is disposed when the dialog closes
        // through Cancel or a successful reset.
        Pixmap pixmap = new Pixmap(1, screenWidth / 60, Pixmap.Format.RGBA8888);
        pixmap.setColor(UiConstants.coral);
        pixmap.fill();
        final Texture reloadingBarTexture = new Texture(pixmap);
        TextureRegionDrawable reloadingBarDrawable = new TextureRegionDrawable(new TextureRegion(reloadingBarTexture));
        pixmap.dispose();

        ProgressBar.ProgressBarStyle progressBarStyle = new ProgressBar.ProgressBarStyle();
        progressBarStyle.knobBefore = reloadingBarDrawable;
        // Range 0 to 100 with a step of 0.01; an animate duration of 0 makes each value the worker
        // sets show at once, and the bar stays hidden until OK is pressed.
        progressBar = new ProgressBar(0, 100, 0.01f, false, progressBarStyle);
        progressBar.setAnimateDuration(0);
        progressBar.setVisible(false);
        table.row();
        table.add(progressBar).height(screenWidth / 60).expandX().fill().padBottom(padLarge).colspan(2);

        final TextButton cancelButton = new TextButton(gameScreen.uiContext.bundle.get("Cancel"), skin, "more-lighter-small");
        cancelButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                gameScreen.uiContext.sounds.applyVolume(gameScreen.uiContext.sounds.clickSound);
                if (gameScreen.saveData.vibrationEnabled)
                    GameHolder.vibrator.vibrate(75);

                // Cancel undoes the setup in reverse: touch back on, the saved dirty flag restored
                // (only while game.currentScreen is null), the popup removed and cleared, and the
                // strip texture disposed.
                gameScreen.mainTable.setTouchable(Touchable.enabled);
                if (gameScreen.game.currentScreen == null && gameScreen.musicPlayer != null) {
                    gameScreen.musicPlayer.setDirty(gameScreen.wasMusicPlaying);
                }
                gameScreen.rootGroup.removeActor(gameScreen.popupTable);
                gameScreen.popupTable = null;
                reloadingBarTexture.dispose();
            }
        });

        final TextButton okButton = new TextButton(gameScreen.uiContext.bundle.get("OK"), skin, "red-small");
        okButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                // Locks the dialog, disables its table, hides both buttons and shows the bar with
                // the wait text before the worker starts, so no second press can start another
                // reset.
                gameScreen.dialogLocked = true;
                table.setTouchable(Touchable.disabled);
                okButton.setVisible(false);
                cancelButton.setVisible(false);
                progressBar.setVisible(true);

                labText.setText(gameScreen.uiContext.bundle.get("wait"));

                gameScreen.uiContext.sounds.applyVolume(gameScreen.uiContext.sounds.clickSound);
                if (gameScreen.saveData.vibrationEnabled)
                    GameHolder.vibrator.vibrate(75);

                Thread softDeleteThread = new Thread(new Runnable() {
                    @Override
                    public void run(){
                        // The reset runs off the UI thread, and both outcomes are posted through
                        // GameHolder.preferences.postRunnable. On success the popup is closed, the
                        // texture disposed, points refreshed and the current mode selected again;
                        // on failure only dialogLocked is cleared and the popup stays as it is.
                        if (gameScreen.database.resetBcAmericasWithBar(gameScreen.playerName, progressBar)) {
                            GameHolder.preferences.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    gameScreen.mainTable.setTouchable(Touchable.enabled);
                                    if (gameScreen.popupTable != null) {
                                        gameScreen.rootGroup.removeActor(gameScreen.popupTable);
                                        gameScreen.popupTable = null;
                                    }
                                    reloadingBarTexture.dispose();
                                    gameScreen.refreshPoints();
                                    gameScreen.selectMode(gameScreen.currentMode);
                                    gameScreen.dialogLocked = false;
                                }
                            });
                        }
                        else {
                            GameHolder.preferences.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    gameScreen.dialogLocked = false;
                                }
                            });
                        }
                    }
                });
                softDeleteThread.start();
            }
        });

        table.row();
        // Two equal buttons share the inner width: (1080 - 4 * 45 - 9) / 2 = 445 with integer
        // division.
        table.add(okButton).height(rowHeight * 2).width((screenWidth - padLarge * 4 - padTiny) / 2).padRight(padTiny).fill();
        table.add(cancelButton).height(rowHeight * 2).width((screenWidth - padLarge * 4 - padTiny) / 2).fill();
    }

    /**
     * Hides whichever chart view exists, clearing the chart's dirty flag when the pie view is
     * hidden, then shows the fails list; callers reach it only when failsTable was built.
     */
    public void showFails() {
        if (continentIcons != null)
            continentIcons.setVisible(false);
        if (pieChartsTable != null) {
            pieChartsTable.setVisible(false);
            chart.clearDirty();
        }
        failsTable.setVisible(true);
    }

    /**
     * Mirror of showAverages: checks the high-score tab and shows avgTable in place of the scroll
     * pane.
     */
    public void showHighScores() {

        avgButton.setChecked(false);
        highScoreButton.setChecked(true);
        avgScrollPane.setVisible(false);
        avgTable.setVisible(true);
    }

    /**
     * The description panel is created once and kept in battle, but its build is called on every
     * tap.
     */
    public void showBattle() {

        if (battle == null)
            battle = new BcDescriptionPanel(gameScreen);

        battle.build();
    }
}
