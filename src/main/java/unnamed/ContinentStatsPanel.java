/*
 * Loads one player's statistics for continent 'as' from the database and then builds a scene2d
 * panel that shows them. The constructor sizes everything from the screen width and calls
 * loadStatistics, which fills the public stat fields and the two failing-city lists. build, run
 * later, reads those fields to choose what each part shows. Its helpers add a failures/chart
 * section, a seconds-per-city column, a start, purchase or mode button, a completed-games bar, a
 * rotating high-score panel and alternating knowledge and to-improve overlays. Buttons switch
 * views in place or call back into gameContext. The break dialog resets the continent on a worker
 * thread and posts the result back.
 */
package unnamed;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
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
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Touchable;

/**
 * Holds both the layout sizes and the loaded statistics as public fields. The build helpers read
 * them directly instead of taking them as parameters, so loadStatistics must have run before
 * build.
 */
public class ContinentStatsPanel {

    /**
     * Read from GameHolder.settings once in the constructor; every size field below is derived
     * from screenWidth, so the panel scales with width only.
     */
    public int screenWidth;
    public int screenHeight;
    public final int marginSmall;
    public final int panelHeight;
    public int chartSize;
    public final int unitPad;
    public final int sidePad;
    public final int gapSize;
    public final int rowHeight;
    public final int textHeight;
    public final int lineHeight;
    public final int innerPad;
    /**
     * The owning screen, which supplies the skin, bundle, sounds, database, stage and the shared
     * popup and mode state.
     */
    public final GameScreen2 gameContext;
    public Skin skin;
    /**
     * Draws the solved-cities progress chart; buildFailsHeader also stores it in
     * gameContext.musicPlayer when the chart section is shown.
     */
    public ProgressRenderer chartView;
    public Table rootTable;
    public TextButton highScoreButton;
    public TextButton avgButton;
    public Table knowledgeTable;
    public Table improveTable;
    public Table mainTable;
    public Table averagesTable;
    public ScrollPane avgScroll;
    public Table chartTable;
    public Table completedTable;
    public Table failsTable;
    /**
     * Parallel lists filled by loadStatistics: index i of failingCityIds is the country id used as
     * the flag region for the name at index i of failingCityNames.
     */
    public ObjectList<String> failingCityNames;
    public ObjectList<String> failingCityIds;
    /**
     * Holds the fails list and either the completed footer or the chart on top of each other;
     * showFailsView and hideFailsView choose which one is visible.
     */
    public Stack sectionStack;
    public Button startButton;
    /**
     * Label text for the start button while the billing state is 2.
     */
    public String pendingPurchase;
    public int elapsedSeconds;
    public int completedGames;
    public int failedCities;
    /**
     * Starts at -1, which the averages list shows as "--"; loadStatistics overwrites it from
     * users_as and again with ten times the per-city average when that average query returns rows.
     */
    public float avgFails;
    public boolean noFailures;
    /**
     * Percentage of rows with cont_solved above 0, in the range 0 to 100; it is passed to the
     * chart renderer.
     */
    public float solvedPercent;
    public int points;
    public int unfailingGames;
    public int hscorePoints;
    /**
     * Fraction from 0 to 1 computed in loadStatistics and shown by the knowledge panel multiplied
     * by 100.
     */
    public float solvedRatio;
    public int totalCities;
    public float hscoreTime;
    public float avgTimePercent;
    public int hscoreFails;
    public int solvedCities;
    public int unsolvedCities;
    public String percentText;
    public float secondsPerCity;
    /**
     * Set by loadStatistics when the stored statistics describe a game that has not begun;
     * together with gameOngoing it chooses the state text, the start-button caption and which
     * section is stacked.
     */
    public boolean notStarted;
    /**
     * Starts true and becomes false only when bc_over is below 1, so a player with no users_as row
     * keeps true.
     */
    public boolean gameOngoing;
    /**
     * Centre point for the progress chart, computed in buildChartPanel after the stage has laid
     * out the tables.
     */
    public Vector2 chartOrigin;
    /**
     * The r, g and b channels of Colors.violetBlue packed into a vector, passed to
     * chartView.drawProgress as its colour argument.
     */
    public Vector3 originPoint;
    /**
     * Created on first use by launchGame and reused afterwards.
     */
    public BcDescriptionPanel gameLauncher;
    /**
     * Created anew by each showBreakConfirm and handed to the database reset so it can report
     * progress from 0 to 100.
     */
    public ProgressBar breakProgress;
    /**
     * Owned by this panel: disposed before a new one replaces it in showBreakConfirm.
     */
    private Texture breakBarTexture;

    /**
     * Derives every size from the screen width, then loads the statistics. Example with a width of
     * 1080: marginSmall 108, panelHeight 464, chartSize 216, unitPad 9, sidePad 45, gapSize 22,
     * rowHeight 54, textHeight 83, lineHeight 5 and innerPad 32, because the casts and integer
     * divisions drop fractions.
     */
    public ContinentStatsPanel(GameScreen2 std) {
        // noFailures starts true and avgFails at -1 so a player with no failing rows, or no data,
        // shows a gold star and "--".
        originPoint = new Vector3(Colors.violetBlue.r, Colors.violetBlue.g, Colors.violetBlue.b);
        noFailures = true;
        solvedRatio = 0;
        avgFails = -1;
        failingCityNames = new ObjectList<>();
        failingCityIds = new ObjectList<>();
        notStarted = false;
        gameOngoing = true;
        screenWidth = GameHolder.settings.getWidth();
        screenHeight = GameHolder.settings.getHeight();
        marginSmall = (int) (screenWidth * 0.1f);
        panelHeight = (int) (screenWidth * 0.43f);
        chartSize = (int) (screenWidth * 0.2f);
        unitPad = screenWidth / 120;
        sidePad = screenWidth / 24;
        gapSize = screenWidth / 48;
        rowHeight = screenWidth / 20;
        textHeight = screenWidth / 13;
        lineHeight = screenWidth / 200;
        innerPad = (int) (screenWidth * 0.03f);
        gameContext = std;
        skin = std.uiContext.skin;
        chartView = new ProgressRenderer(std, std.camera);
        pendingPurchase = std.uiContext.bundle.get("pending_purchase");
        // Runs last because it needs gameContext and the lists created above; if the player has no
        // users_as row it hides gameContext.mainTable, calls showIntro and returns early, leaving
        // the remaining stats at their defaults.
        loadStatistics();
    }

    /**
     * Builds the whole panel into gameContext.bottomStack in row order: header, main section,
     * start button, completed bar, then averages and overlays side by side. Every section reads
     * the fields loadStatistics filled, so call it only after construction. It ends by asking for
     * a render so the new layout is drawn.
     */
    public void build() {
        rootTable = new Table(skin);
        gameContext.bottomStack.addActor(rootTable);
        // gameContext keeps this table as its placeholder so it can refer to the panel that is
        // currently shown.
        gameContext.placeholderTable = rootTable;
        rootTable.setBackground("medium");
        rootTable.top();
        Table topTable = new Table();
        rootTable.add(topTable).growX().colspan(2);
        rootTable.row();
        // Two clear styles that differ only in font colour: styleOff goes on the home button and
        // ts on the close button, and both share the same checked-down colour.
        TextButton.TextButtonStyle styleOff = new TextButton.TextButtonStyle(skin.getDrawable("clear"), skin.getDrawable("clear"), skin.getDrawable("clear"), gameContext.uiContext.fonts.capsFont);
        styleOff.fontColor = Colors.paleYellow;
        styleOff.checkedDownFontColor = Colors.gold;
        TextButton.TextButtonStyle ts = new TextButton.TextButtonStyle(skin.getDrawable("clear"), skin.getDrawable("clear"), skin.getDrawable("clear"), gameContext.uiContext.fonts.capsFont);
        ts.fontColor = Colors.azure;
        ts.checkedDownFontColor = styleOff.checkedDownFontColor;
        Button closeButton = new TextButton("\u042a", ts);
        closeButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.flipSound);
                if (gameContext.saveData.vibrationEnabled) {
                    GameHolder.audio.vibrate(75);
                }
                // Mode numbers are handled by gameContext.selectMode; this panel only passes them
                // on.
                gameContext.selectMode(43);
            }
        });
        Button homeButton = new TextButton("\u0429", styleOff);
        homeButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.flipSound);
                if (gameContext.saveData.vibrationEnabled) {
                    GameHolder.audio.vibrate(75);
                }
                gameContext.selectMode(41);
            }
        });
        // Each blink cycle lasts 2.2 seconds (0.5 fade out, 0.1 wait, 0.5 fade in, 1.1 wait) and
        // repeats three times.
        closeButton.addAction(Actions.repeat(3, Actions.sequence(Actions.fadeOut(0.5f), Actions.delay(0.1f),
                Actions.fadeIn(0.5f), Actions.delay(1.1f))));
        // The 1.1-second lead delay offsets the home button by half a cycle, so it fades while the
        // close button is visible and the two alternate.
        homeButton.addAction(Actions.sequence(Actions.delay(1.1f), Actions.repeat(3, Actions.sequence(Actions.fadeOut(0.5f), Actions.delay(0.1f),
                Actions.fadeIn(0.5f), Actions.delay(1.1f)))));
        topTable.add(homeButton).grow();
        Button.ButtonStyle bcs = new Button.ButtonStyle(skin.getDrawable("clear"), skin.getDrawable("clear"), skin.getDrawable("clear"));
        // The whole centre of the header is one clear button, so tapping the title or its state
        // line opens the description panel via launchGame.
        Button descriptionButton = new Button(bcs);
        descriptionButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.switchSound);
                if (gameContext.saveData.vibrationEnabled) {
                    GameHolder.audio.vibrate(75);
                }
                launchGame();
            }
        });
        topTable.add(descriptionButton).grow();
        topTable.add(closeButton).grow();
        Label title = new Label(gameContext.uiContext.bundle.get("as_cities"), skin, "bold-soft");
        title.setAlignment(Align.center);
        descriptionButton.add(title).padTop(unitPad * 2).padBottom(unitPad);
        descriptionButton.row();
        Table stateTable = new Table();
        // Any billing state other than 1 shows a blinking information prompt; only state 1 shows
        // the game's progress text.
        if (gameContext.game.billing.getBcGameModeState() != 1) {
            Label infoIcon = new Label("\u0406", skin, "icons-soft");
            stateTable.add(infoIcon).height(rowHeight).padRight(gapSize);
            infoIcon.addAction(BlinkActions.blink(BlinkActions.BlinkType.FOREVER_FAST_BLINK));
            Label infoText = new Label(gameContext.uiContext.bundle.get("information"), skin, "default-gold");
            stateTable.add(infoText).height(rowHeight);
            infoText.setAlignment(Align.center);
            descriptionButton.add(stateTable).height(rowHeight).padBottom(unitPad);
        } else {
            // The text is chosen in three steps: notStarted gives ready_to_start; otherwise
            // gameOngoing true gives completed_in with the time; otherwise in_progress with the
            // time. Example: 3725 seconds with gameOngoing false and notStarted false gives the
            // in_progress text followed by Colors.formatTime(3725).
            String startStr = gameContext.uiContext.bundle.get("in_progress") + " "
                    + Colors.formatTime(elapsedSeconds);
            String endStr = gameOngoing ?
                    gameContext.uiContext.bundle.get("completed_in") + " "
                            + Colors.formatTime(elapsedSeconds) : startStr;
            String midwayStr = notStarted ? gameContext.uiContext.bundle.get("ready_to_start") :
                    endStr;
            Label stateText = new Label(midwayStr, skin, "small-semi-shine");
            stateText.setAlignment(Align.center);
            stateTable.add(stateText).height(rowHeight);
            descriptionButton.add(stateTable).height(rowHeight).padBottom(unitPad);
        }
        rootTable.row();
        // The main section is panelHeight tall and split 60/40 between the failures section and
        // the seconds column. At width 1080 the left part is (1080 - 90) * 0.6 = 594 pixels wide.
        mainTable = new Table(skin);
        mainTable.setBackground("dark");
        rootTable.add(mainTable).height(panelHeight).colspan(2).fillX();
        Table failsSection = new Table();
        mainTable.left();
        mainTable.add(failsSection).width((screenWidth - sidePad * 2) * 0.6f).expandY().fill();
        buildFailsHeader(failsSection);
        Table secondsTable = new Table();
        mainTable.add(secondsTable).expand().fill();
        buildSecondsPanel(secondsTable);
        rootTable.row();
        // The button below the main section depends on the billing state: 1 starts or continues
        // the game, 2 opens the store page, and any other value switches to mode 4.
        if (gameContext.game.billing.getBcGameModeState() == 1) {
            startButton = new Button(skin, "bc-start");
            // The caption reads Continue only for a game that is neither finished (gameOngoing
            // true) nor not yet started; every other combination offers a new game.
            String strt = !gameOngoing && !notStarted ?
                    gameContext.uiContext.bundle.get("Continue") : gameContext.uiContext.bundle.get("Start_new_Game");
            Label startLabel = new Label(strt, skin, "bold-soft");
            startButton.add(startLabel);
            startButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                    gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.switchSound);
                    if (gameContext.saveData.vibrationEnabled) {
                        GameHolder.audio.vibrate(75);
                    }
                    // A null path for "pack1" means the asset pack is absent; in that case
                    // gameContext.showPlayWithoutPhoto takes over instead of opening the map.
                    if (gameContext.game.assetPacks.getPackPath("pack1", "") != null) {
                        gameContext.game.currentScreen = null;
                        // When gameOngoing is true the previous run is reset before the map screen
                        // opens, so the new game starts from cleared continent data.
                        if (gameOngoing) {
                            gameContext.database.resetBorderChallengeContinent(gameContext.playerName, "as");
                        }
                        gameContext.game.setScreen(new WorldMapScreen(gameContext.game, gameContext.playerName, gameContext.countryCode));
                    } else {
                        gameContext.showPlayWithoutPhoto("pack1", "as", gameOngoing);
                    }
                }
            });
        } else if (gameContext.game.billing.getBcGameModeState() == 2) {
            Button.ButtonStyle bstyle = new Button.ButtonStyle(skin.getDrawable("more-lighter"),
                    skin.getDrawable("gold"), skin.getDrawable("more-lighter"));
            startButton = new Button(bstyle);
            Label continueLabel = new Label(pendingPurchase, skin, "bold-soft");
            startButton.add(continueLabel).padRight(sidePad);
            startButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                    gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.switchSound);
                    if (gameContext.saveData.vibrationEnabled) {
                        GameHolder.audio.vibrate(75);
                    }
                    gameContext.game.resultListener.openStorePage();
                }
            });
        } else {
            Button.ButtonStyle bstyle = new Button.ButtonStyle(skin.getDrawable("more-lighter"),
                    skin.getDrawable("gold"), skin.getDrawable("more-lighter"));
            startButton = new Button(bstyle);
            Label modeIcon = new Label("\u0422", skin, "icons-medium");
            startButton.add(modeIcon).padRight(sidePad);
            Label modeLabel = new Label(gameContext.uiContext.bundle.get("bc_mode"), skin, "bold-soft");
            startButton.add(modeLabel).padRight(sidePad);
            startButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                    gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.switchSound);
                    if (gameContext.saveData.vibrationEnabled) {
                        GameHolder.audio.vibrate(75);
                    }
                    gameContext.selectMode(4);
                }
            });
        }
        // Height is a twelfth of the screen height, the only size here not taken from the width.
        rootTable.add(startButton).height(GameHolder.settings.getHeight() / 12).fill().pad(innerPad).colspan(2);
        rootTable.row();
        Table footer = new Table();
        rootTable.add(footer).padRight(innerPad).padLeft(innerPad).padBottom(innerPad).expandX().fill().colspan(2);
        buildCompletedBar(footer);
        rootTable.row();
        Table averagesPanel = new Table();
        // The averages panel gets 55% of the width left after side and inner padding. Example at
        // 1080: (1080 - 90 - 96) * 0.55 = 491.7. The overlay stack beside it takes the rest
        // through grow.
        rootTable.add(averagesPanel).padLeft(innerPad).padBottom(innerPad).spaceRight(innerPad).width((screenWidth - sidePad * 2 - innerPad * 3) * 0.55f).expandY().fill();
        buildAveragesPanel(averagesPanel);
        Stack featuredStack = new Stack();
        rootTable.add(featuredStack).padRight(innerPad).padBottom(innerPad).grow();
        buildOverlays(featuredStack);
        GameHolder.settings.requestRendering();
    }

    /**
     * Adds a star centred in the footer, gold when no city in the continent has failures and slate
     * grey otherwise.
     */
    public void buildIconFooter(Table footer) {
        // Drawing the stage first lays out the tables, so the footer's width and height used for
        // the position below are already set.
        gameContext.stage.draw();
        footer.center();
        footer.add().expandY();
        footer.row();
        Label starIcon = new Label("D", skin, "icons");
        starIcon.setColor(noFailures ? Colors.gold : Colors.slateGray);
        // Added as a free actor rather than a cell, so setPosition places it directly at the
        // footer's centre and the layout does not move it.
        footer.addActor(starIcon);
        starIcon.setPosition(footer.getWidth() * 0.5f, footer.getHeight() * 0.5f, Align.center);
    }

    /**
     * Builds the failures header and the section stack under it. The stack gets the fails list
     * only when at least one city failed, then exactly one of the completed footer and the chart,
     * because their two conditions are exact opposites.
     */
    public void buildFailsHeader(Table table) {
        table.top();
        table.left();
        Table localHeader = new Table();
        table.add(localHeader).height(rowHeight * 1.3f).padTop(unitPad * 2).padLeft(innerPad).padRight(innerPad).expandX().fill();
        Label cellIcon = new Label("y", skin, "icons");
        cellIcon.setAlignment(Align.center);
        cellIcon.setColor(Colors.nearBlack);
        Container iconBox = new Container<>(cellIcon);
        iconBox.setBackground(skin.getDrawable("more-lighter"));
        localHeader.add(iconBox).width((int) (screenWidth * 0.08f)).height(rowHeight * 1.3f).fill();
        Label cellLabel = new Label("" + failedCities, skin, "small-dark");
        Container fontBox = new Container<>(cellLabel);
        // Colour bands for the failed-city count: under 20 green, over 60 red, and 20 through 60
        // yellow.
        if (failedCities < 20) {
            fontBox.setBackground(skin.getDrawable("green-tinted"));
        } else if (failedCities > 60) {
            fontBox.setBackground(skin.getDrawable("red"));
        } else {
            fontBox.setBackground(skin.getDrawable("yellow-tinted"));
        }
        localHeader.add(fontBox).width((int) (screenWidth * 0.08f)).height(rowHeight * 1.3f).fill();
        // The show/hide button exists only when failedCities is above 0, the same condition that
        // creates failsTable. That guarantees showFailsView and hideFailsView never run with
        // failsTable null.
        if (failedCities > 0) {
            TextButton showFailsButton = new TextButton(gameContext.uiContext.bundle.get("SHOW_FAILS"), skin, "bc-show-fails");
            showFailsButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                    gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.switchSound);
                    if (gameContext.saveData.vibrationEnabled) {
                        GameHolder.audio.vibrate(75);
                    }
                    // The button's checked state, flipped by the click itself, selects the view.
                    // Above 60 fails the count badge switches to a tinted red while the list is
                    // open and back to plain red when it closes.
                    if (showFailsButton.isChecked()) {
                        showFailsView();
                        if (failedCities > 60) {
                            fontBox.setBackground(skin.getDrawable("red-tinted"));
                        }
                        showFailsButton.setText(gameContext.uiContext.bundle.get("HIDE_FAILS"));
                    } else {
                        hideFailsView();
                        if (failedCities > 60) {
                            fontBox.setBackground(skin.getDrawable("red"));
                        }
                        showFailsButton.setText(gameContext.uiContext.bundle.get("SHOW_FAILS"));
                    }
                }
            });
            localHeader.add(showFailsButton).height(rowHeight * 1.3f).expandX().fill();
        }
        table.row();
        sectionStack = new Stack();
        table.add(sectionStack).expand().fill();
        if (failedCities > 0) {
            failsTable = new Table();
            failsTable.setFillParent(true);
            sectionStack.add(failsTable);
            buildFailsList(failsTable);
        }
        // A finished game (gameOngoing true and notStarted false) shows the star footer and stops
        // the chart renderer's drawing flag.
        if (gameOngoing && !notStarted) {
            chartView.clearDirty();
            completedTable = new Table();
            completedTable.setFillParent(true);
            sectionStack.add(completedTable);
            buildIconFooter(completedTable);
        }
        // Any other state shows the chart. chartView becomes gameContext.musicPlayer, which the
        // break dialog later saves and restores through isDirty and setDirty.
        if (!gameOngoing || notStarted) {
            gameContext.musicPlayer = chartView;
            chartTable = new Table();
            chartTable.setFillParent(true);
            sectionStack.add(chartTable);
            buildChartPanel(chartTable);
            chartView.start();
        }
    }

    /**
     * Fills the right column from top to bottom: total points, seconds per solved city with its
     * caption, and, only for a game in progress, a Break button. The empty expanding cells above
     * and below keep the figures vertically centred.
     */
    public void buildSecondsPanel(Table secondsPanel) {
        secondsPanel.top();
        secondsPanel.add().expand();
        secondsPanel.row();
        Table secondsHeader = new Table();
        secondsPanel.add(secondsHeader).height(rowHeight).padBottom(gapSize * 3);
        Label cellIcon = new Label("c", skin, "icons");
        cellIcon.setColor(Colors.gold);
        secondsHeader.add(cellIcon).padRight(unitPad);
        Label barLabel = new Label("", skin, "caps-soft");
        // %,d adds grouping separators for the default locale, for example 12345 becomes "12,345"
        // in an English locale.
        barLabel.setText(String.format("%,d", points));
        secondsHeader.add(barLabel);
        secondsPanel.row();
        Table secondsRow = new Table();
        secondsPanel.add(secondsRow).expandX().padBottom(unitPad * 3).height(screenWidth / 13);
        Label stopwatchIcon = new Label("S", skin, "icons");
        stopwatchIcon.setColor(Colors.midGray);
        secondsRow.add(stopwatchIcon).padRight(unitPad);
        // Shows one decimal, for example 14.5. A negative value shows "--"; loadStatistics leaves
        // the value at 0 when no city is solved.
        Label secLabel = new Label(String.format("%.1f", secondsPerCity), skin, "huge-soft");
        if (secondsPerCity < 0) {
            secLabel.setText("--");
        }
        secLabel.setColor(Colors.coral);
        secLabel.setAlignment(1);
        secondsRow.add(secLabel);
        secondsPanel.row();
        Label infoLabel = new Label(gameContext.uiContext.bundle.get("SEC_PER_CITY"), skin, "small");
        infoLabel.setAlignment(1);
        infoLabel.setColor(Colors.midGray);
        secondsPanel.add(infoLabel).height(rowHeight);
        secondsPanel.row();
        secondsPanel.add().expand();
        // Break is offered only when the game is neither finished nor not yet started. Its longer
        // 300 ms vibration sets it apart from the 75 ms used elsewhere.
        if (!gameOngoing && !notStarted) {
            secondsPanel.row();
            Button breakBtn = new TextButton(gameContext.uiContext.bundle.get("BREAK"), skin, "break-bc-game");
            breakBtn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                    gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.clickSound);
                    if (gameContext.saveData.vibrationEnabled) {
                        GameHolder.audio.vibrate(300);
                    }
                    showBreakConfirm();
                }
            });
            secondsPanel.add(breakBtn).fill().height(rowHeight * 1.2f).padLeft(unitPad * 2).padRight(unitPad * 2).padBottom(gapSize).expandX();
        }
    }

    /**
     * Builds a two-tab panel. The high-score tab shows three readings stacked at the same spot
     * that fade in turn: points, best seconds per city and fewest fails. The average tab shows a
     * scrolling two-row list. Only one tab's content is visible at a time, starting with high
     * score.
     */
    public void buildAveragesPanel(Table averagesPanel) {
        averagesPanel.setBackground(skin.getDrawable("light"));
        // Drawn so the panel already has its laid-out width, which is halved below for the two tab
        // buttons.
        gameContext.stage.draw();
        float avgsPanelWidth = averagesPanel.getWidth();
        Table switchTabs = new Table();
        averagesPanel.add(switchTabs).height(rowHeight * 1.2f).growX();
        highScoreButton = new TextButton(gameContext.uiContext.bundle.get("highScore"), skin, "as-hs-avg");
        highScoreButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.switchSound);
                if (gameContext.saveData.vibrationEnabled) {
                    GameHolder.audio.vibrate(75);
                }
                showHighScoreView();
            }
        });
        // The high-score tab starts checked to match the visible averagesTable and hidden
        // avgScroll set up further down.
        highScoreButton.setChecked(true);
        Cell hsc = switchTabs.add(highScoreButton);
        hsc.width(avgsPanelWidth * 0.5f).expandY().fill();
        avgButton = new TextButton(gameContext.uiContext.bundle.get("avg"), skin, "as-hs-avg");
        avgButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.switchSound);
                if (gameContext.saveData.vibrationEnabled) {
                    GameHolder.audio.vibrate(75);
                }
                showAverageList();
            }
        });
        Cell ac = switchTabs.add(avgButton);
        ac.width(avgsPanelWidth * 0.5f).expandY().fill();
        averagesPanel.row();
        Container dividerLine = new Container<>();
        dividerLine.setBackground(skin.getDrawable("purple-tinted"));
        averagesPanel.add(dividerLine).height(lineHeight).growX();
        averagesPanel.row();
        Stack averagesListStack = new Stack();
        averagesPanel.add(averagesListStack).grow();
        averagesTable = new Table();
        averagesTable.setFillParent(true);
        averagesListStack.addActor(averagesTable);
        Table resultsTable = new Table();
        // The three reading tables are added as free actors, not cells, so each can be centred on
        // the same point and cross-faded.
        averagesTable.addActor(resultsTable);
        Label coinIcon = new Label("C", skin, "icons");
        coinIcon.setColor(Colors.gold);
        resultsTable.add(coinIcon).padRight(unitPad * 2);
        Label barLabel = new Label("", skin, "huge-soft");
        barLabel.setColor(Colors.paleRose);
        if (hscorePoints < 0) {
            barLabel.setText("--");
        }
        else {
            barLabel.setText(String.format("%,d", hscorePoints));
        }
        resultsTable.add(barLabel).height(gameContext.uiContext.fonts.bigCapsFont.getLineHeight());
        Table resultsTable2 = new Table();
        averagesTable.addActor(resultsTable2);
        // Starts fully transparent so only resultsTable shows at first; hsForFails does the same
        // below.
        resultsTable2.addAction(Actions.fadeOut(0.0f));
        Label stopwatchIcon = new Label("S", skin, "icons");
        stopwatchIcon.setColor(Colors.lightGray);
        resultsTable2.add(stopwatchIcon).spaceRight(unitPad);
        // A best time of 0 or less means no record and shows "--"; points use a negative value and
        // fails any value below 0 for the same purpose.
        String bestTimeText = hscoreTime > 0 ?
                String.format("%.1f", hscoreTime) : "--";
        Label countLabel = new Label(bestTimeText, skin, "huge-soft");
        countLabel.setColor(Colors.paleRose);
        resultsTable2.add(countLabel);
        resultsTable2.row();
        Label gameCaptionLabel = new Label(gameContext.uiContext.bundle.get("SEC_PER_CITY"), skin, "small-semi-shine");
        resultsTable2.add(gameCaptionLabel).colspan(2);
        Table hsForFails = new Table();
        averagesTable.addActor(hsForFails);
        hsForFails.addAction(Actions.fadeOut(0));
        Label cn = new Label("y", skin, "icons");
        cn.setColor(Colors.lightGray);
        hsForFails.add(cn).padRight(unitPad * 2);
        Label fails = new Label("", skin, "fails");
        if (hscoreFails >= 0) {
            fails.setText(String.format("%,d", hscoreFails));
        } else {
            fails.setText("--");
        }
        hsForFails.add(fails).height(gameContext.uiContext.fonts.bigCapsFont.getLineHeight());
        // A second draw lays out averagesTable so the centre used by the three setPosition calls
        // is known.
        gameContext.stage.draw();
        resultsTable.setPosition(averagesTable.getWidth() * 0.5f, averagesTable.getHeight() * 0.5f, Align.center);
        resultsTable2.setPosition(averagesTable.getWidth() * 0.5f, averagesTable.getHeight() * 0.5f, Align.center);
        hsForFails.setPosition(averagesTable.getWidth() * 0.5f, averagesTable.getHeight() * 0.5f, Align.center);
        // All three loops last 13 seconds (4 + 0.5 + 8 + 0.5). resultsTable is visible for the
        // first 4 seconds, fades out, and returns at 12.5.
        resultsTable.addAction(Actions.forever(Actions.sequence(Actions.delay(4.0f),
                Actions.fadeOut(0.5f), Actions.delay(8.0f), Actions.fadeIn(0.5f))));
        resultsTable2.addAction(Actions.forever(Actions.sequence(Actions.delay(8.0f),
                Actions.fadeIn(0.5f), Actions.delay(4.0f), Actions.fadeOut(0.5f))));
        // Advancing resultsTable2 by 4 seconds shifts its loop, so it fades in from about 4 to 4.5
        // seconds, just as resultsTable fades out, and fades out around 8.5 to 9.
        resultsTable2.act(4.0f);
        // Not advanced, this loop fades in at 8 seconds and out at 12.5, overlapping resultsTable2
        // only during their fades. The three readings therefore take turns within each 13-second
        // cycle.
        hsForFails.addAction(Actions.forever(Actions.sequence(Actions.delay(8.0f),
                Actions.fadeIn(0.5f), Actions.delay(4.0f), Actions.fadeOut(0.5f))));
        Table averagesWrapper = new Table();
        averagesWrapper.top();
        // Scrolls vertically only. Scroll bars stay visible and overscroll is allowed only on the
        // vertical axis.
        avgScroll = new ScrollPane(averagesWrapper, skin, "avg-list");
        avgScroll.setFadeScrollBars(false);
        avgScroll.setOverscroll(false, true);
        avgScroll.setScrollingDisabled(true, false);
        avgScroll.setSmoothScrolling(true);
        avgScroll.setFillParent(true);
        averagesListStack.addActor(avgScroll);
        Label ara = new Label(" " + gameContext.uiContext.bundle.get("SEC_PER_CITY"), skin, "avg-tac");
        averagesWrapper.add(ara).height(rowHeight).expandX().left().fill();
        // Values at or below 0 show "--". Otherwise two decimals and a trailing space, for example
        // 12.345 becomes "12.35 " (rounded by String.format).
        String countText = avgTimePercent > 0 ?
                String.format("%.2f", avgTimePercent) + " " : "-- ";
        Label countLabel2 = new Label(countText, skin, "avg-tac-value");
        countLabel2.setAlignment(Align.right);
        averagesWrapper.add(countLabel2).expandX().height(rowHeight).fill().right();
        averagesWrapper.row();
        Label tcp = new Label(" " + gameContext.uiContext.bundle.get("fails_per_game"),
                skin, "avg-tic");
        averagesWrapper.add(tcp).height(rowHeight).expandX().fill().left();
        // avgFails below 0 shows "--"; 0 itself is a real value and prints as "0.00 ".
        String fText = avgFails < 0 ?
                "-- " : String.format("%.2f", avgFails) + " ";
        Label ticp = new Label(fText, skin, "avg-tic-value");
        ticp.setAlignment(Align.right);
        averagesWrapper.add(ticp).expandX().height(rowHeight).fill().right();
        averagesWrapper.row();
        // Hidden until showAverageList makes it visible.
        avgScroll.setVisible(false);
    }

    /**
     * Stacks the knowledge panel and the to-improve panel in the same cell and alternates them.
     * Each is shown for about 6 seconds within a 13-second loop, the second starting transparent
     * so the two swap at 6 and 12.5 seconds.
     */
    public void buildOverlays(Stack overlayStack) {
        buildKnowledgePanel(overlayStack);
        buildImprovePanel(overlayStack);
        knowledgeTable.addAction(Actions.forever(Actions.sequence(Actions.delay(6.0f),
                Actions.fadeOut(0.5f), Actions.delay(6.0f), Actions.fadeIn(0.5f))));
        improveTable.addAction(Actions.fadeOut(0));
        improveTable.addAction(Actions.forever(Actions.sequence(Actions.delay(6.0f),
                Actions.fadeIn(0.5f), Actions.delay(6.0f), Actions.fadeOut(0.5f))));
    }

    /**
     * One row with the number of completed games and, after a gold icon, the number of games
     * completed without fails.
     */
    public void buildCompletedBar(Table completedBar) {
        completedBar.setBackground(skin.getDrawable("light"));
        String completedText = gameContext.uiContext.bundle.get("COMPLETED_GAMES") + "  :  " + completedGames;
        completedBar.add(new Label(completedText, skin, "small-semi-shine")).height(rowHeight * 2).spaceRight(sidePad);
        Label foundsIcon = new Label("d", skin, "icons");
        foundsIcon.setColor(Colors.gold);
        completedBar.add(foundsIcon).height(rowHeight * 2).spaceRight(unitPad);
        Label badgeLabel = new Label("" + unfailingGames, skin, "small-soft");
        completedBar.add(badgeLabel).height(rowHeight * 2);
    }

    /**
     * Lists every city of continent 'as' with cont_fails above 0, most fails first. Each row holds
     * a flag, the name and the count. The list goes into a vertical scroll pane and stays hidden
     * until showFailsView.
     */
    public void buildFailsList(Table failsTable) {
        failsTable.top();
        Table listWrapper = new Table();
        listWrapper.top();
        listWrapper.padLeft(2).padRight(2);
        // Result columns are 0 for the localized city name (its column name comes from the bundle
        // key localField), 1 for cont_fails and 2 for country_id. The per-player table is quoted
        // because its name is built from playerName. The result is stored in
        // gameContext.queryResult, which later queries replace.
        gameContext.queryResult = gameContext.database.query("SELECT cities." +
                gameContext.uiContext.bundle.get("localField") + ", \"user_" +
                gameContext.playerName + "_cities\".cont_fails, \"user_" + gameContext.playerName +
                "_cities\".country_id FROM cities, \"user_" + gameContext.playerName +
                "_cities\" WHERE \"user_" + gameContext.playerName + "_cities\".continent_id = 'as' AND \"user_" +
                gameContext.playerName + "_cities\"._id = cities._id AND \"user_" + gameContext.playerName +
                "_cities\".cont_fails > 0 ORDER BY \"user_" + gameContext.playerName + "_cities\".cont_fails DESC");
        int rowCount = 0;
        while (gameContext.queryResult.next()) {
            rowCount++;
            Container rowBox = new Container<>();
            String st;
            // Odd rows (1, 3, 5...) get the dark background and the "small-lighter" text style,
            // even rows the medium background. The style is reused for the name and count in the
            // same row.
            if (rowCount % 2 > 0) {
                rowBox.setBackground(gameContext.uiContext.skin.getDrawable("dark"));
                st = "small-lighter";
            } else {
                rowBox.setBackground(gameContext.uiContext.skin.getDrawable("medium"));
                st = "small-lighter-back";
            }
            Image cityFlag = new Image(gameContext.uiContext.tinyFlagsAtlas.findRegion(gameContext.queryResult.getString(2)));
            cityFlag.setScaling(Scaling.fillY);
            rowBox.setActor(cityFlag);
            listWrapper.add(rowBox).height(rowHeight).width(rowHeight * 1.24f).fill();
            // The stored name is passed through sightRepository.decode before display. Names
            // longer than 17 characters keep their first 16 and gain "...", so a 20-character name
            // becomes 19.
            String cityName = gameContext.game.sightRepository.decode(gameContext.queryResult.getString(0), 4);
            if (cityName.length() > 17) {
                cityName = cityName.substring(0, 16) + "...";
            }
            listWrapper.add(new Label(cityName, skin, st)).height(rowHeight).left().expandX().fill();
            // Counts of 11 or more are shown as " X" instead of the number.
            String cfText = " " + gameContext.queryResult.getInt(1);
            if (gameContext.queryResult.getInt(1) >= 11) {
                cfText = " X";
            }
            Label contFails = new Label(cfText, skin, st);
            contFails.setAlignment(Align.right);
            // Width 0 keeps the count column from taking space from the name. The label is aligned
            // right so its text sits at the row's right edge.
            listWrapper.add(contFails).height(rowHeight).right().width(0).fill();
            listWrapper.row();
        }
        ScrollPane scroller = new ScrollPane(listWrapper, skin, "bc-fails-list");
        scroller.setFadeScrollBars(false);
        scroller.setOverscroll(false, true);
        scroller.setScrollingDisabled(true, false);
        scroller.setSmoothScrolling(true);
        failsTable.add(scroller).expand().fill().padRight(innerPad).padLeft(innerPad).padBottom(unitPad * 2);
        // Hidden by default; the show-fails button's listener switches between this list and the
        // other section.
        failsTable.setVisible(false);
    }

    /**
     * Shows the knowledge level as solvedRatio in percent with one decimal, for example 0.56
     * becomes "56.0 %". A header and divider sit above it.
     */
    public final void buildKnowledgePanel(Stack overlayStack) {
        knowledgeTable = new Table();
        knowledgeTable.setFillParent(true);
        overlayStack.addActor(knowledgeTable);
        knowledgeTable.setBackground(skin.getDrawable("light"));
        knowledgeTable.top();
        Label platLabel = new Label(gameContext.uiContext.bundle.get("knowledge_level"), skin, "small-soft");
        platLabel.setAlignment(1);
        Container platBar = new Container<>(platLabel);
        platBar.setBackground(skin.getDrawable("lighter"));
        knowledgeTable.add(platBar).height(rowHeight * 1.2f).expandX().fill();
        knowledgeTable.row();
        Container platLine = new Container<>();
        platLine.setBackground(skin.getDrawable("purple-tinted"));
        knowledgeTable.add(platLine).height(lineHeight).growX();
        knowledgeTable.row();
        Table ratePanel = new Table();
        knowledgeTable.add(ratePanel).grow();
        ratePanel.center();
        String rateStr = String.format("%.1f", solvedRatio * 100) + " %";
        Label rateLabel = new Label(rateStr, skin, "huge-soft");
        ratePanel.add(rateLabel);
    }

    /**
     * Centres a solved-over-total fraction on the chart table and starts the progress chart around
     * the same point.
     */
    public void buildChartPanel(Table chartPanel) {
        // Drawing the stage lays out chartPanel and mainTable, so the positions and sizes read
        // below are set.
        gameContext.stage.draw();
        Table labelsTable = new Table();
        labelsTable.add(new Label(" " + solvedCities + " ", skin, "small-more-lighter"));
        labelsTable.row();
        Container labelLine = new Container<>();
        labelLine.setBackground(skin.getDrawable("more-lighter"));
        labelsTable.add(labelLine).height(screenWidth / 360).growX();
        labelsTable.row();
        labelsTable.add(new Label(" " + totalCities + " ", skin, "small-more-lighter"));
        chartPanel.addActor(labelsTable);
        // The centre is in screen terms: x is half the chart table's width plus
        // gameContext.sideMargin, and y adds the chart table's y, mainTable's y, sideMargin and
        // half the height. This lines the renderer up with the laid-out labels.
        chartOrigin = new Vector2(chartPanel.getWidth() * 0.5f + gameContext.sideMargin,
                chartPanel.getY() + mainTable.getY() + gameContext.sideMargin +
                        (chartPanel.getHeight() * 0.5f));
        labelsTable.setPosition(chartPanel.getWidth() * 0.5f, chartPanel.getHeight() * 0.5f, Align.center);
        chartView.start();
        chartView.drawProgress(chartSize, chartOrigin, solvedPercent, originPoint);
    }

    /**
     * Lists the cities with the highest average fails as flag-and-name rows, as many as fit, and
     * summarises the rest as "AND n MORE". With no such cities it shows three gold lines after a
     * completed game, or three prompt lines otherwise.
     */
    public final void buildImprovePanel(Stack overlayStack) {
        // Each row is one and a half small-font lines tall; the row count below is derived from
        // the same value.
        int bl = (int) (gameContext.uiContext.fonts.smallFont.getLineHeight() * 1.5f);
        improveTable = new Table();
        improveTable.setFillParent(true);
        overlayStack.addActor(improveTable);
        improveTable.setBackground(skin.getDrawable("light"));
        improveTable.top();
        // Drawn twice so the nested failedCities table has its final height before that height is
        // divided into rows.
        gameContext.stage.draw();
        Label improveLabel = new Label(gameContext.uiContext.bundle.get("to_improve"), skin, "small-soft");
        improveLabel.setAlignment(1);
        Container improvBar = new Container<>(improveLabel);
        improvBar.setBackground(skin.getDrawable("lighter"));
        improveTable.add(improvBar).height(rowHeight * 1.2f).expandX().fill();
        improveTable.row();
        Container improvLine = new Container<>();
        improvLine.setBackground(skin.getDrawable("purple-tinted"));
        improveTable.add(improvLine).height(lineHeight).growX();
        improveTable.row();
        Table failedCities = new Table();
        improveTable.add(failedCities).grow();
        gameContext.stage.draw();
        if (failingCityNames.size != 0) {
            failedCities.add().expandY();
            failedCities.row();
            // Number of rows that fit into the panel's height
            int mnr = (int) failedCities.getHeight() / bl - 1;
            // A fit of exactly 2 is raised to 3, so at most two rows come from the loop and the
            // third slot goes to either the last city or the "more" line.
            if (mnr == 2) {
                mnr++;
            }
            // One slot is kept for the last line. Example: height 200 and bl 30 give mnr = 200 /
            // 30 - 1 = 5. Three cities show all three; five or more show four rows from the loop
            // before the extra line.
            int maxNumRows = failingCityNames.size < mnr ? failingCityNames.size : mnr - 1;
            for (int i = 0; i < maxNumRows; ++i) {
                Table c = new Table();
                failedCities.add(c);
                failedCities.row();
                Image cellFlag = new Image(gameContext.uiContext.tinyFlagsAtlas.findRegion(
                        failingCityIds.get(i)));
                cellFlag.setScaling(Scaling.fillY);
                c.add(cellFlag).height(bl).width(bl * 1.2f);
                String cityName = failingCityNames.get(i);
                if (cityName.length() > 15) {
                    cityName = cityName.substring(0, 14) + "...";
                }
                c.add(new Label(cityName, skin, "small-semi-shine")).height(bl).left();
            }
            // When the list fills the space exactly, the last city takes the reserved slot.
            // Example with mnr 5 and 5 cities: rows 0 to 3 from the loop, then city 4 here.
            if (failingCityNames.size == mnr) {
                Table c = new Table();
                failedCities.add(c);
                Image cellFlag = new Image(gameContext.uiContext.tinyFlagsAtlas.findRegion(
                        failingCityIds.get(failingCityNames.size - 1)));
                cellFlag.setScaling(Scaling.fillY);
                c.add(cellFlag).height(bl).width(bl * 1.2f);
                String cityName = failingCityNames.get(failingCityNames.size - 1);
                if (cityName.length() > 15) {
                    cityName = cityName.substring(0, 14) + "...";
                }
                c.add(new Label(cityName, skin, "small-semi-shine")).height(bl).left();
            } else if (failingCityNames.size > mnr) {
                Table c = new Table();
                c.add(new Label(gameContext.uiContext.bundle.get("AND") + " ", skin, "small-semi-shine"));
                c.add(new Label("" + (failingCityNames.size - mnr + 1), skin, "small-shine"));
                c.add(new Label(" " + gameContext.uiContext.bundle.get("MORE"), skin, "small-semi-shine"));
                failedCities.add(c).height(bl);
            }
        } else {
            // No city reached the average-fails threshold; which message appears depends only on
            // whether any game was completed.
            failedCities.add().expandY();
            failedCities.row();
            if (completedGames > 0) {
                failedCities.add(new Label(gameContext.uiContext.bundle.get("NO_LIMITS"), skin, "small-gold")).height(bl);
                failedCities.row();
                failedCities.add(new Label(gameContext.uiContext.bundle.get("FOR"), skin, "small-gold")).height(bl);
                failedCities.row();
                failedCities.add(new Label(gameContext.uiContext.bundle.get("PERFECT"), skin, "small-gold")).height(bl);
            } else {
                failedCities.add(new Label(gameContext.uiContext.bundle.get("COMPLETE"), skin, "small-semi-shine")).height(bl);
                failedCities.row();
                failedCities.add(new Label(gameContext.uiContext.bundle.get("AT_LEAST"), skin, "small-semi-shine")).height(bl);
                failedCities.row();
                failedCities.add(new Label(gameContext.uiContext.bundle.get("ONE_GAME"), skin, "small-semi-shine")).height(bl);
            }
        }
        failedCities.row();
        failedCities.add().expandY();
    }

    /**
     * Restores the section that showFailsView hid. Only one of completedTable and chartTable
     * exists, hence the null checks, and the chart renderer restarts when the chart comes back.
     */
    public void hideFailsView() {
        failsTable.setVisible(false);
        if (completedTable != null) {
            completedTable.setVisible(true);
        }
        if (chartTable != null) {
            chartTable.setVisible(true);
            chartView.start();
        }
    }

    /**
     * Runs four queries in order. The first counts solved, unsolved and failed cities. The second
     * reads the summary row from users_as, and without that row it shows the intro and returns.
     * The third derives solvedRatio from per-city average fails. The fourth fills the failing-city
     * lists. Each result replaces gameContext.queryResult.
     */
    public void loadStatistics() {
        solvedCities = 0;
        unsolvedCities = 0;
        String continentTable = "user_" + gameContext.playerName + "_cities";
        String qr = "SELECT cont_solved, cont_fails FROM \"" + continentTable + "\"" +
                " WHERE continent_id = 'as'";
        gameContext.queryResult = gameContext.database.query(qr);
        while (gameContext.queryResult.next()) {
            if (gameContext.queryResult.getInt(0) > 0) {
                solvedCities++;
            } else {
                unsolvedCities++;
            }
            if (gameContext.queryResult.getInt(1) > 0) {
                noFailures = false;
                failedCities++;
            }
        }
        // Example: 30 solved of 45 give solvedPercent 66.67. percentText truncates to one decimal:
        // 666.7 becomes 666 and then 66.6%. With no rows the percentage is 0 instead of a division
        // by zero.
        totalCities = solvedCities + unsolvedCities;
        solvedPercent = totalCities > 0 ? solvedCities * 100f / totalCities : 0;
        // The cast truncates instead of rounding, so 66.67 gives "66.6%" and not "66.7%".
        percentText = (int) (solvedPercent * 10) / 10f + "%";
        gameContext.queryResult = gameContext.database.query("SELECT bc_time, bc_completed, " +
                "bc_hscore_perc_time, bc_avg_perc_time, bc_points, bc_unfailing, " +
                "bc_hscore_points, bc_avg_fails, bc_over, bc_hscore_fails FROM users_as WHERE name" +
                " = '" + gameContext.playerName.replace("'", "''") + "'");
        // Quotes in the name are doubled above so it can sit inside the SQL string literal. With
        // no matching row the panel is replaced by the intro and every later statistic keeps its
        // default.
        if (!gameContext.queryResult.next()) {
            gameContext.mainTable.setVisible(false);
            gameContext.showIntro();
            return;
        }
        elapsedSeconds = gameContext.queryResult.getInt(0);
        completedGames = gameContext.queryResult.getInt(1);
        hscoreTime = gameContext.queryResult.getFloat(2);
        avgTimePercent = gameContext.queryResult.getFloat(3);
        points = gameContext.queryResult.getInt(4);
        unfailingGames = gameContext.queryResult.getInt(5);
        hscorePoints = gameContext.queryResult.getInt(6);
        avgFails = gameContext.queryResult.getFloat(7);
        // bc_over below 1 clears gameOngoing, so gameOngoing stays true only when bc_over is 1 or
        // more.
        if (gameContext.queryResult.getInt(8) < 1) {
            gameOngoing = false;
        }
        hscoreFails = gameContext.queryResult.getInt(9);
        // The division is done in float, then truncated to one decimal. Example: 100 seconds over
        // 3 cities gives 33.33, then 333 times 0.1, shown as 33.3. With no solved city the field
        // stays 0.
        if (solvedCities > 0) {
            secondsPerCity = (int) (elapsedSeconds * 1f / solvedCities * 10) * .1f;
        }
        // notStarted becomes true either for a finished state with no completed games or for an
        // unfinished one with no elapsed time. Otherwise it keeps its false default.
        if (gameOngoing && completedGames < 1) {
            notStarted = true;
        }
        if (!gameOngoing && elapsedSeconds == 0) {
            notStarted = true;
        }
        // total counts the continent's rows and serves as the denominator below. The ratio is
        // computed only when at least one row has avg_fails of 0 or more.
        int total = gameContext.database.countContinentRows(continentTable, "as");
        gameContext.queryResult = gameContext.database.query("SELECT COUNT (*), AVG (avg_fails) FROM \"" +
                continentTable + "\" " + "WHERE continent_id = 'as' AND avg_fails >= 0");
        if (gameContext.queryResult.next() && gameContext.queryResult.getInt(0) > 0) {
            // The average of avg_fails is multiplied by 10, stored into avgFails, and 1 minus it
            // is clamped to 0..1, then scaled by the share of rows with data. Example: 40 of 50
            // rows averaging 0.03 give avgFails 0.3 and a ratio of 0.7 * 40 / 50 = 0.56.
            solvedRatio = MathUtils.clamp(1 - (avgFails = gameContext.queryResult.getFloat(1) * 10), 0, 1) *
                    gameContext.queryResult.getInt(0) / total;
        }
        failingCityNames.clear();
        failingCityIds.clear();
        // Selects cities whose avg_fails is at least 0.05, highest first. Column 2 is the flag id
        // and column 3 the localized name; the lists are cleared first so they hold only this
        // query's rows.
        gameContext.queryResult = gameContext.database.query("SELECT \"" + continentTable + "\"._id, " +
                "\"" + continentTable + "\".avg_fails,\"" + continentTable + "\".country_id,  " +
                "cities." + gameContext.uiContext.bundle.get("localField") + " FROM \"" +
                continentTable + "\", cities WHERE \"" + continentTable + "\".continent_id = " +
                "'as' AND \"" + continentTable + "\".avg_fails >= " + 0.05f + " AND \"" +
                continentTable + "\"._id = cities._id ORDER BY \"" + continentTable + "\".avg_fails" +
                " DESC");
        // Both lists get one entry per row in the same order, which keeps their indexes paired for
        // buildImprovePanel.
        while (gameContext.queryResult.next()) {
            failingCityNames.add(gameContext.game.sightRepository.decode(gameContext.queryResult.getString(3), 4));
            failingCityIds.add(gameContext.queryResult.getString(2));
        }
    }

    /**
     * Both tabs are set explicitly because a click also flips the clicked button's own checked
     * state. This keeps the high-score tab checked even when it is tapped again.
     */
    public void showHighScoreView() {
        avgButton.setChecked(false);
        highScoreButton.setChecked(true);
        avgScroll.setVisible(false);
        averagesTable.setVisible(true);
    }

    /**
     * Mirror of showHighScoreView: the average tab stays checked and the scrollable list replaces
     * the rotating readings.
     */
    public void showAverageList() {
        highScoreButton.setChecked(false);
        avgButton.setChecked(true);
        averagesTable.setVisible(false);
        avgScroll.setVisible(true);
    }

    /**
     * Opens a modal confirmation over the whole screen. OK runs the continent reset on a
     * background thread while a coral progress bar fills; Cancel closes the popup and restores
     * touch input and the renderer's flag. Only one popup exists at a time, held in
     * gameContext.popupTable.
     */
    public void showBreakConfirm() {
        // A popup already open is removed first. The flag saved when it opened is restored to
        // musicPlayer, but only while no other screen is set.
        gameContext.rootGroup.clearActions();
        if (gameContext.popupTable != null) {
            gameContext.rootGroup.removeActor(gameContext.popupTable);
            if (gameContext.game.currentScreen == null && gameContext.musicPlayer != null) {
                gameContext.musicPlayer.setDirty(gameContext.wasMusicPlaying);
            }
        }
        // The main table ignores touches until Cancel or a successful reset re-enables them.
        gameContext.mainTable.setTouchable(Touchable.disabled);
        // The current isDirty state is saved in wasMusicPlaying and cleared while the popup is up,
        // so Cancel can put it back.
        if (gameContext.musicPlayer != null) {
            gameContext.wasMusicPlaying = gameContext.musicPlayer.isDirty();
            gameContext.musicPlayer.clearDirty();
        }
        gameContext.popupTable = new Table();
        gameContext.popupTable.setBackground(skin.getDrawable("shadow"));
        gameContext.popupTable.setFillParent(true);
        gameContext.rootGroup.addActor(gameContext.popupTable);
        Table popupCell = new Table();
        popupCell.setBackground(skin.getDrawable("medium"));
        popupCell.pad(sidePad);
        gameContext.popupTable.add(popupCell);
        Label breakLabel = new Label(gameContext.uiContext.bundle.get("break_game"), skin, "default-semi-shine");
        breakLabel.setWrap(true);
        popupCell.add(breakLabel).expandX().fill().padBottom(gapSize).colspan(2);
        // A one-pixel-wide coral strip as tall as the bar. It becomes the filled part of the
        // progress bar (knobBefore), stretched to the bar's width.
        Pixmap pixmap1 = new Pixmap(1, screenWidth / 60,
                Pixmap.Format.RGBA8888);
        pixmap1.setColor(Colors.coral);
        pixmap1.fill();
        // Disposed here, before being replaced, so repeated opening of the dialog does not keep
        // old GPU textures.
        if (breakBarTexture != null) {
            breakBarTexture.dispose();
        }
        breakBarTexture = new Texture(pixmap1);
        TextureRegionDrawable tp = new TextureRegionDrawable(new TextureRegion(breakBarTexture));
        // The pixmap can be disposed once the texture has been created from it.
        pixmap1.dispose();
        ProgressBar.ProgressBarStyle pbs = new ProgressBar.ProgressBarStyle();
        pbs.knobBefore = tp;
        breakProgress = new ProgressBar(0, 100, 0.01f, false, pbs);
        // Zero animation duration shows each value set by the reset at once instead of easing
        // toward it.
        breakProgress.setAnimateDuration(0);
        breakProgress.setVisible(false);
        popupCell.row();
        popupCell.add(breakProgress).height(screenWidth / 60).expandX().fill().padBottom(sidePad).colspan(2);
        TextButton cancelButton = new TextButton(gameContext.uiContext.bundle.get("Cancel"), skin, "more-lighter-small");
        cancelButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.clickSound);
                if (gameContext.saveData.vibrationEnabled) {
                    GameHolder.audio.vibrate(75);
                }
                gameContext.mainTable.setTouchable(Touchable.enabled);
                if (gameContext.game.currentScreen == null && gameContext.musicPlayer != null) {
                    gameContext.musicPlayer.setDirty(gameContext.wasMusicPlaying);
                }
                gameContext.rootGroup.removeActor(gameContext.popupTable);
                gameContext.popupTable = null;
            }
        });
        TextButton okButton = new TextButton(gameContext.uiContext.bundle.get("OK"), skin, "red-small");
        okButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                // dialogLocked is set and input to the popup is disabled before the work starts.
                // With the buttons hidden, the reset cannot be started twice or cancelled halfway.
                gameContext.dialogLocked = true;
                popupCell.setTouchable(Touchable.disabled);
                okButton.setVisible(false);
                cancelButton.setVisible(false);
                breakProgress.setVisible(true);
                breakLabel.setText(gameContext.uiContext.bundle.get("wait"));
                gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.clickSound);
                if (gameContext.saveData.vibrationEnabled) {
                    GameHolder.audio.vibrate(75);
                }
                // The database reset runs off the render thread and updates breakProgress as it
                // goes. UI changes after it are posted back through postRunnable instead of being
                // made from this thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean success = gameContext.database.resetBorderContinentWithBar(gameContext.playerName, breakProgress, "as");
                        Runnable r;
                        // On success the popup closes, points are refreshed and the current mode
                        // is selected again so the screen rebuilds with the reset data. On failure
                        // only dialogLocked is released; the popup and the disabled main table
                        // stay as they are.
                        if (success) {
                            r = new Runnable() {
                                @Override
                                public void run() {
                                    gameContext.mainTable.setTouchable(Touchable.enabled);
                                    if (gameContext.popupTable != null) {
                                        gameContext.rootGroup.removeActor(gameContext.popupTable);
                                        gameContext.popupTable = null;
                                    }
                                    gameContext.refreshPoints();
                                    gameContext.selectMode(gameContext.currentMode);
                                    gameContext.dialogLocked = false;
                                }
                            };
                        } else {
                            r = new Runnable() {
                                @Override
                                public void run() {
                                    gameContext.dialogLocked = false;
                                }
                            };
                        }
                        GameHolder.preferences.postRunnable(r);
                    }
                }).start();
            }
        });
        popupCell.row();
        // The two buttons share the popup's width equally. Example at width 1080: (1080 - 180 - 9)
        // / 2 = 445 pixels each after integer division.
        popupCell.add(okButton).height(rowHeight * 2).width((screenWidth - sidePad * 4 - unitPad) / 2).padRight(unitPad).fill();
        popupCell.add(cancelButton).height(rowHeight * 2).width((screenWidth - sidePad * 4 - unitPad) / 2).fill();
    }

    /**
     * Hides the visible section and shows the fails list. Only one of completedTable and
     * chartTable exists, so each is null-checked, and the chart renderer's flag is cleared while
     * the chart is hidden.
     */
    public void showFailsView() {
        if (completedTable != null) {
            completedTable.setVisible(false);
        }
        if (chartTable != null) {
            chartTable.setVisible(false);
            chartView.clearDirty();
        }
        failsTable.setVisible(true);
    }

    /**
     * Builds the description panel again on every tap; the instance is created once and kept.
     */
    public void launchGame() {
        if (gameLauncher == null) {
            gameLauncher = new BcDescriptionPanel(gameContext);
        }
        gameLauncher.build();
    }

}
