/*
 * Builds a scene2d statistics screen for the 'eu' continent challenge and wires its controls. The
 * constructor sizes all spacing from the screen width, then calls loadStats, which reads the
 * player's per-city rows and the users_eu summary row into fields. buildLayout reads those fields
 * to assemble the table tree under game.bottomStack, handing each panel to a build method. Panels
 * that share a Stack are switched by visibility (showFails/showCities, showHighScore/showAverages)
 * or by endless fade actions. The break dialog runs the database reset on a background thread and
 * posts UI updates back with Gdx.app.postRunnable.
 */
package unnamed;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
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
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.math.Vector2;

// Statistics view for the European continent challenge.
// Shows the player's stats, failed cities list, a progress chart with time,
// best-score and averages panels, plus start/break/mode controls.
public class ContinentStatsScreen {
    /**
     * Shared screen object that supplies the skin, bundle, sounds, stage, database and mode
     * switching. Its queryResult is overwritten by every query in this class, so each result must
     * be fully read before the next rawQuery.
     */
    public final GameScreen2 game;
    public Skin skin;

    /**
     * Created lazily by startChallenge on first use and reused after that.
     */
    public BcDescriptionPanel challengeMenu;
    /**
     * Drawn by its own renderer rather than as a child actor. It is also stored as
     * game.musicPlayer when the chart branch runs, so the break dialog's
     * isDirty/clearDirty/setDirty calls then act on it.
     */
    public ProgressRenderer chart;
    public Button startButton;

    /**
     * Also published as game.placeholderTable in buildLayout.
     */
    public Table rootTable;
    public Table statsTable;
    public Table knowledgeTable;
    public Table improveTable;
    /**
     * Holds the scrollable fails list. It is created only when failedCount > 0; the show-fails
     * toggle that calls showFails/showCities exists under the same condition.
     */
    public Table failsTable;
    /**
     * Host for the progress chart. It is built only when !canContinue || notStarted, the exact
     * complement of the timeTable condition, so exactly one of the two exists.
     */
    public Table citiesTable;
    /**
     * Host for the clock panel. It is built only when canContinue && !notStarted.
     */
    public Table timeTable;
    /**
     * Holds the three rotating high-score figures (points, time, fails). showHighScore shows it
     * and showAverages hides it.
     */
    public Table averageTable;
    /**
     * Scroll list of averages. It starts hidden and is swapped with averageTable.
     */
    public ScrollPane averageScroll;

    public TextButton averageButton;
    public ProgressBar breakProgress;
    /**
     * Backing texture for the break progress bar's fill. It is disposed and recreated on each
     * showBreakDialog call.
     */
    private Texture breakTexture;
    /**
     * The azure colour's RGB, passed to chart.drawProgress as the ring colour.
     */
    public Vector3 colorVector = new Vector3(UiConstants.azure.r, UiConstants.azure.g, UiConstants.azure.b);

    /**
     * solvedCount and unsolvedCount are filled by loadStats from rows with cont_solved > 0 and <=
     * 0.
     */
    public int solvedCount;
    public int unsolvedCount;
    /**
     * Set in loadStats as solvedCount + unsolvedCount and shown as the denominator under the
     * chart.
     */
    public int totalCities;
    /**
     * Percentage in the range 0..100; it is 0 when totalCities is 0.
     */
    public float solvedPercent;

    /**
     * Cleared by loadStats as soon as any eu row has cont_fails > 0. It decides the clock icon's
     * colour.
     */
    public boolean perfect = true;

    /**
     * Twenty percent of the screen width, e.g. 216 at 1080 px, used as the chart radius.
     */
    public int circleRadius;
    /**
     * Chart centre in screen coordinates, computed in buildChart.
     */
    public Vector2 labelPosition;
    public String percentText;
    /**
     * bc_time from users_eu. It is formatted for the status line and divided by solvedCount to get
     * secPerCity.
     */
    public int bestTime;
    public int completedGames;
    /**
     * Shown only when greater than 0; otherwise "--" is shown.
     */
    public float hscoreTime;
    public float avgTime;
    public int points;
    public int unfailingCount;
    public int failedCount;
    public float knowledgeRatio = 0;
    /**
     * -1 means no data and displays as "--". loadStats first takes bc_avg_fails, then may replace
     * it with ten times the per-city average.
     */
    public float avgFailsPerGame = -1;
    public int hscorePoints;
    public int hscoreFails;

    public TextButton highScoreButton;
    /**
     * Parallel lists: index i of failedCityNames and failedCityIds refers to the same city,
     * ordered by avg_fails descending.
     */
    public ObjectList<String> failedCityNames = new ObjectList<>();
    public ObjectList<String> failedCityIds = new ObjectList<>();
    /**
     * Set by buildFailsSection. buildLayout declares a local Stack of the same name for the
     * overlay panels, which does not touch this field.
     */
    public Stack overlayStack;
    public String pendingPurchase;
    public boolean notStarted = false;

    /**
     * Set false by loadStats when bc_over < 1. When true, starting a game first calls
     * resetBorderChallengeContinent.
     */
    public boolean canContinue = true;
    /**
     * bestTime / solvedCount truncated to one decimal. It stays 0 when no city is solved.
     */
    public float secPerCity;
    public int screenWidth;
    public int screenHeight;

    /**
     * Every spacing value is a fraction of the width read at construction. At 1080 px: margin 108,
     * cellHeight 464, smallGap 9, padGap 45, tinyGap 22, rowHeight 54, bigGap 83, lineHeight 5,
     * pad 32.
     */
    public final int margin;
    public final int cellHeight;
    public final int smallGap;
    public final int padGap;
    public final int tinyGap;
    public final int rowHeight;
    public final int bigGap;
    public final int lineHeight;
    public final int pad;

    /**
     * Sizes are fixed here from the current width, so a later resize needs a new instance.
     * loadStats runs last because it needs game, chart and the bundle already in place.
     */
    public ContinentStatsScreen(GameScreen2 game) {
        this.screenWidth = Gdx.graphics.getWidth();
        this.screenHeight = Gdx.graphics.getHeight();
        this.margin = (int) (screenWidth * .1f);
        this.cellHeight = (int) (.43f * screenWidth);
        this.circleRadius = (int) (0.2f * screenWidth);
        this.smallGap = screenWidth / 120;
        this.padGap = screenWidth / 24;
        this.tinyGap = screenWidth / 48;
        this.rowHeight = screenWidth / 20;
        this.bigGap = screenWidth / 13;
        this.lineHeight = screenWidth / 200;
        this.pad = (int) (screenWidth * .03f);
        this.game = game;
        this.skin = game.uiContext.skin;
        chart = new ProgressRenderer(game, game.camera);
        pendingPurchase = game.uiContext.bundle.get("pending_purchase");
        // May end early by showing the intro when the player has no users_eu row; the other fields
        // then keep their defaults.
        loadStats();
    }

    /**
     * Lays out the root table in two columns, row by row: mode buttons, the stats cell (fails
     * column plus time column), the start button, the completed-games bar, and the high-score
     * panel beside the knowledge/improve overlays. It must be called after loadStats, because
     * almost every branch reads the fields loadStats sets.
     */
    public void buildLayout() {
        rootTable = new Table(skin);
        game.bottomStack.addActor(rootTable);
        game.placeholderTable = rootTable;
        rootTable.setBackground("medium");
        rootTable.top();

        Table buttonsTable = new Table();
        rootTable.add(buttonsTable).growX().colspan(2);
        rootTable.row();

        // All three drawables are "clear", so these buttons differ only in font colour, and they
        // turn gold while pressed.
        TextButton.TextButtonStyle eurTextButtonStyle = new TextButton.TextButtonStyle(skin.getDrawable("clear"), skin.getDrawable("clear"), skin.getDrawable("clear"), game.uiContext.fonts.capsFont);
        eurTextButtonStyle.fontColor = UiConstants.violetBlue;
        eurTextButtonStyle.checkedDownFontColor = UiConstants.gold;

        TextButton.TextButtonStyle body44TextButtonStyle = new TextButton.TextButtonStyle(skin.getDrawable("clear"), skin.getDrawable("clear"), skin.getDrawable("clear"), game.uiContext.fonts.capsFont);
        body44TextButtonStyle.fontColor = UiConstants.mint;
        body44TextButtonStyle.checkedDownFontColor = UiConstants.gold;

        // The two side buttons each call game.selectMode with a fixed value; the value is passed
        // through unchanged.
        TextButton body44TextButton = new TextButton("\u042A", body44TextButtonStyle);
        body44TextButton.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                GameAssets2.SoundBank sounds = game.uiContext.sounds;
                sounds.applyVolume(sounds.flipSound);
                if (game.saveData.vibrationEnabled)
                    Gdx.input.vibrate(75);
                game.selectMode(44);
            }
        });

        TextButton eurTextButton = new TextButton("\u0429", eurTextButtonStyle);
        eurTextButton.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                GameAssets2.SoundBank sounds = game.uiContext.sounds;
                sounds.applyVolume(sounds.flipSound);
                if (game.saveData.vibrationEnabled)
                    Gdx.input.vibrate(75);
                game.selectMode(42);
            }

        });

        // One blink cycle lasts 0.5 + 0.1 + 0.5 + 1.1 = 2.2 s and repeats three times (6.6 s). The
        // eur button starts 1.1 s later, so the two buttons blink half a cycle apart.
        body44TextButton.addAction(Actions.repeat(3, Actions.sequence(Actions.fadeOut(.5f), Actions.delay(0.1f), Actions.fadeIn(0.5f), Actions.delay(1.1f))));
        eurTextButton.addAction(Actions.sequence(Actions.delay(1.1f), Actions.repeat(3, Actions.sequence(Actions.fadeOut(.5f), Actions.delay(0.1f), Actions.fadeIn(0.5f), Actions.delay(1.1f)))));

        // Cells are added as eur, europe, body44, which puts the title button in the middle.
        buttonsTable.add(eurTextButton).grow();

        Button.ButtonStyle europeButtonStyle = new Button.ButtonStyle(skin.getDrawable("clear"), skin.getDrawable("clear"), skin.getDrawable("clear"));
        Button europeButton = new Button(europeButtonStyle);
        europeButton.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                GameAssets2.SoundBank sounds = game.uiContext.sounds;
                sounds.applyVolume(sounds.switchSound);
                if (game.saveData.vibrationEnabled)
                    Gdx.input.vibrate(75);
                startChallenge();
            }

        });
        buttonsTable.add(europeButton).grow();

        buttonsTable.add(body44TextButton).grow();

        Label titleLabel = new Label(game.uiContext.bundle.get("eu_cities"), skin, "bold-soft");
        titleLabel.setAlignment(Align.center);
        // A Button is a Table, so the title and status are added to it as cells on two rows.
        europeButton.add(titleLabel).padTop(smallGap * 2).padBottom(smallGap);

        europeButton.row();

        Table challengeStatusTable = new Table();
        Label statusLabel;

        // When the billing state is not 1, a blinking icon shows with the "information" text.
        // Otherwise a status line is built from the progress fields.
        if (game.game.billing.getBcGameModeState() != 1) {
            Label infoIcon = new Label("\u0406", skin, "icons-soft");
            challengeStatusTable.add(infoIcon).height(rowHeight).padRight(tinyGap);
            infoIcon.addAction(BlinkActions.blink(BlinkActions.BlinkType.FOREVER_FAST_BLINK));
            statusLabel = new Label(game.uiContext.bundle.get("information"), skin, "default-gold");
            challengeStatusTable.add(statusLabel).height(rowHeight);
        } else {
            // Later assignments win: notStarted overrides canContinue, which overrides
            // in_progress. For example, canContinue true and notStarted false gives "completed_in
            // <time>".
            String statusText = game.uiContext.bundle.get("in_progress");
            String timeStr = UiConstants.formatTime(bestTime);
            String statusInProgress = statusText + " " + timeStr;
            if (canContinue) {
                String completedIn = game.uiContext.bundle.get("completed_in") + " " + timeStr;
                statusInProgress = completedIn;
            }

            if (notStarted) {
                statusInProgress = game.uiContext.bundle.get("ready_to_start");
            }

            statusLabel = new Label(statusInProgress, skin, "small-semi-shine");
            challengeStatusTable.add(statusLabel).height(rowHeight);
        }

        statusLabel.setAlignment(Align.center);
        europeButton.add(challengeStatusTable).height(rowHeight).padBottom(smallGap);

        rootTable.row();

        statsTable = new Table(skin);
        statsTable.setBackground("dark");
        rootTable.add(statsTable).height(cellHeight).colspan(2).fillX();

        // This local hides the failsTable field; the field itself is assigned inside
        // buildFailsSection.
        Table failsTable = new Table();

        statsTable.left();
        // The fails column takes 60 % of the width minus two padGap, e.g. (1080 − 90) × 0.6 = 594.
        float failsColumnWidth = (screenWidth - padGap * 2) * 0.6F;
        statsTable.add(failsTable).width(failsColumnWidth).expandY().fill();
        buildFailsSection(failsTable);

        // Right: Time and buttons
        Table timeBreakStart = new Table();

        statsTable.add(timeBreakStart).expand().fill();
        buildTimeSection(timeBreakStart);

        rootTable.row();

        // The start button has three variants by billing state: 1 plays, 2 opens the store page,
        // and any other value calls selectMode(4).
        if (game.game.billing.getBcGameModeState() == 1) {
            startButton = new Button(skin, "bc-start");
            String startText;
            if (!canContinue && !notStarted) {
                startText = game.uiContext.bundle.get("Continue");
            } else {
                startText = game.uiContext.bundle.get("Start_new_Game");
            }
            Label startLabel = new Label(startText, skin, "bold-soft");
            startButton.add(startLabel);
            startButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    GameAssets2.SoundBank sounds = game.uiContext.sounds;
                    sounds.applyVolume(sounds.switchSound);
                    if (game.saveData.vibrationEnabled)
                        Gdx.input.vibrate(75);

                    // A non-null pack path leads straight to MapScreen; otherwise
                    // showPlayWithoutPhoto gets the continent and canContinue.
                    if (game.game.assetPacks.getPackPath("pack1", "") != null) {
                        // currentScreen is cleared before the new screen is set.
                        game.game.currentScreen = null;
                        // Only when canContinue is true is the eu progress reset before the map
                        // opens. With notStarted and !canContinue, the label also reads
                        // Start_new_Game but no reset is called.
                        if (canContinue) {
                            game.database.resetBorderChallengeContinent(game.playerName, "eu");
                        }
                        game.game.setScreen(new MapScreen(game.game, game.playerName, game.countryCode));
                    } else {
                        game.showPlayWithoutPhoto("pack1", "eu", canContinue);
                    }
                }
            });
        } else if (game.game.billing.getBcGameModeState() == 2) {
            Button.ButtonStyle purchaseButtonStyle = new Button.ButtonStyle(
                skin.getDrawable("more-lighter"),
                skin.getDrawable("gold"),
                skin.getDrawable("more-lighter"));
            startButton = new Button(purchaseButtonStyle);

            Label startLabel = new Label(pendingPurchase, skin, "bold-soft");
            startButton.add(startLabel).padRight(padGap);
            startButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    GameAssets2.SoundBank sounds = game.uiContext.sounds;
                    sounds.applyVolume(sounds.switchSound);
                    if (game.saveData.vibrationEnabled)
                        Gdx.input.vibrate(75);
                    game.game.resultListener.openStorePage();
                }
            });
        } else {
            Button.ButtonStyle tempButtonStyle = new Button.ButtonStyle(
                skin.getDrawable("more-lighter"),
                skin.getDrawable("gold"),
                skin.getDrawable("more-lighter"));
            startButton = new Button(tempButtonStyle);

            Label startLabel = new Label("\u0422", skin, "icons-medium");
            startButton.add(startLabel).padRight(padGap);
            startLabel = new Label(game.uiContext.bundle.get("bc_mode"), skin, "bold-soft");
            startButton.add(startLabel).padRight(padGap);
            startButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    GameAssets2.SoundBank sounds = game.uiContext.sounds;
                    sounds.applyVolume(sounds.switchSound);
                    if (game.saveData.vibrationEnabled)
                        Gdx.input.vibrate(75);
                    game.selectMode(4);
                }
            });
        }

        // Height is one twelfth of the screen height, e.g. 160 at 1920 px.
        rootTable.add(startButton).height(Gdx.graphics.getHeight() / 12).fill().pad(pad).colspan(2);

        rootTable.row();

        Table completedTable = new Table();
        rootTable.add(completedTable).padRight(pad).padLeft(pad).padBottom(pad).expandX().fill().colspan(2);

        buildCompletedBar(completedTable);

        rootTable.row();

        Table failsAvgTable = new Table();
        // (width − 2·padGap − 3·pad) × 0.55, e.g. (1080 − 90 − 96) × 0.55 ≈ 491.7 at 1080 px.
        float highScoreColumnWidth = (screenWidth - padGap * 2 - pad * 3) * 0.55F;
        rootTable.add(failsAvgTable).padLeft(pad).padBottom(pad).spaceRight(pad).width(highScoreColumnWidth).expandY().fill();
        buildHighScoreSection(failsAvgTable);

        Stack overlayStack = new Stack();
        rootTable.add(overlayStack).padRight(pad).padBottom(pad).grow();

        buildOverlays(overlayStack);

        // With non-continuous rendering, this asks for a frame so the new tree is drawn.
        Gdx.graphics.requestRendering();
    }

    // Clock panel whose icon is gold only while no city has been failed
    public void buildClockPanel(Table clockPanel) {
        // Drawing the stage validates the layout first, so clockPanel has a real size before the
        // icon is centred on it.
        game.stage.draw();
        clockPanel.center();
        clockPanel.add().expandY(); // spacer for vertical centering

        clockPanel.row();
        Actor clockIcon = new Label("D", skin, "icons");
        if (perfect) {
            clockIcon.setColor(UiConstants.gold);
        } else {
            clockIcon.setColor(UiConstants.slateGray);
        }

        // The icon is added as a plain child rather than a cell, so the table layout ignores it
        // and setPosition places it at the panel's centre.
        clockPanel.addActor(clockIcon);
        clockIcon.setPosition(clockPanel.getWidth() * 0.5f, clockPanel.getHeight() * 0.5f, Align.center);
    }

    /**
     * Builds the header (icon, colour-coded fail count, optional show/hide toggle) above a Stack.
     * The Stack holds the hidden fails list plus either the clock panel or the chart.
     */
    public void buildFailsSection(Table failsTable) {
        failsTable.top();
        failsTable.left();

        Table headerRow = new Table();
        float headerHeight = rowHeight * 1.3F;
        failsTable.add(headerRow).height(headerHeight).padTop(smallGap * 2).padLeft(pad).padRight(pad).expandX().fill();

        Label failureIcon = new Label("y", skin, "icons");
        failureIcon.setAlignment(Align.center);
        failureIcon.setColor(UiConstants.nearBlack);

        Container failsIconContainer = new Container(failureIcon);
        failsIconContainer.setBackground(skin.getDrawable("more-lighter"));

        float iconWidth = (int) (screenWidth * 0.08f);
        headerRow.add(failsIconContainer).width(iconWidth).height(rowHeight * 1.3f).fill();

        Label failedCountLabel = new Label("" + failedCount, skin, "small-dark");
        Container countContainer = new Container(failedCountLabel);
        // Colour bands: below 20 green, above 60 red, 20 through 60 yellow. For example, 20 is
        // yellow and 61 is red.
        if (failedCount < 20) {
            countContainer.setBackground(skin.getDrawable("green-tinted"));
        } else if (failedCount > 60) {
            countContainer.setBackground(skin.getDrawable("red"));
        } else {
            countContainer.setBackground(skin.getDrawable("yellow-tinted"));
        }

        headerRow.add(countContainer).width((int) (screenWidth * 0.08f)).height(rowHeight * 1.3f).fill();

        // The toggle exists only when there is something to list. This also guarantees that
        // this.failsTable is non-null whenever showFails/showCities can run.
        if (failedCount > 0) {
            Actor showFailsButton = new TextButton(game.uiContext.bundle.get("SHOW_FAILS"), skin, "bc-show-fails");
            showFailsButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    GameAssets2.SoundBank sounds = game.uiContext.sounds;
                    sounds.applyVolume(sounds.switchSound);

                    if (game.saveData.vibrationEnabled)
                        Gdx.input.vibrate(75);

                    // Clicking a TextButton flips its checked state before the ChangeEvent fires,
                    // so isChecked already reflects the new state. Checked shows the list;
                    // unchecked returns to the clock or chart.
                    if (((TextButton)showFailsButton).isChecked()) {
                        showFails();
                        if (failedCount > 60)
                            countContainer.setBackground(skin.getDrawable("red-tinted"));
                        ((TextButton)showFailsButton).setText(game.uiContext.bundle.get("HIDE_FAILS"));
                    } else {
                        showCities();
                        if (failedCount > 60)
                            countContainer.setBackground(skin.getDrawable("red"));
                        ((TextButton)showFailsButton).setText(game.uiContext.bundle.get("SHOW_FAILS"));
                    }

                }
            });
            headerRow.add(showFailsButton).height(rowHeight * 1.3f).expandX().fill();
        }

        failsTable.row();
        // Assigns the field, not a local.
        overlayStack = new Stack();
        failsTable.add(overlayStack).expand().fill();

        if (failedCount > 0) {
            this.failsTable = new Table();
            this.failsTable.setFillParent(true);
            overlayStack.add(this.failsTable);
            buildFailsList(this.failsTable);
        }

        // Clock branch: the chart is not shown here, so its dirty flag is cleared.
        if (canContinue && !notStarted) {
            chart.clearDirty();
            timeTable = new Table();
            timeTable.setFillParent(true);
            overlayStack.add(timeTable);
            buildClockPanel(timeTable);
        }
        // Chart branch: the chart becomes game.musicPlayer, so the break dialog can save and
        // restore its dirty flag.
        if (!canContinue || notStarted) {
            game.musicPlayer = chart;
            citiesTable = new Table();
            citiesTable.setFillParent(true);
            overlayStack.add(citiesTable);
            buildChart(citiesTable);
            chart.start();
        }
    }

    /**
     * Shows points, seconds per city and its caption. A BREAK button is added only in the state
     * where the start button reads Continue.
     */
    public void buildTimeSection(Table timeBreakStart) {
        timeBreakStart.top();
        timeBreakStart.add().expand();
        timeBreakStart.row();

        Table pointsRow = new Table();
        timeBreakStart.add(pointsRow).height(rowHeight).padBottom(tinyGap * 3);

        Label trophyIcon = new Label("c", skin, "icons");
        trophyIcon.setColor(UiConstants.gold);
        pointsRow.add(trophyIcon).padRight(smallGap);
        Label pointsLabel = new Label("", skin, "caps-soft");
        // %,d uses the default locale's grouping, e.g. 12345 becomes "12,345" in an English
        // locale.
        pointsLabel.setText(String.format("%,d", points));
        pointsRow.add(pointsLabel);

        timeBreakStart.row();

        Table timeRow = new Table();
        timeBreakStart.add(timeRow).expandX().padBottom(smallGap * 3).height(screenWidth / 13);

        Label clockIcon = new Label("S", skin, "icons");
        clockIcon.setColor(UiConstants.midGray);
        timeRow.add(clockIcon).padRight(smallGap);

        // Formatted to one decimal, e.g. 12.3. Any negative value is replaced by "--".
        String timeText = String.format("%.1f", secPerCity);
        Label timeValue = new Label(timeText, skin, "huge-soft");
        if (secPerCity < 0) {
            timeValue.setText("--");
        }
        timeValue.setColor(UiConstants.coral);
        timeValue.setAlignment(Align.center);
        timeRow.add(timeValue);

        timeBreakStart.row();

        Label secPerCityLabel = new Label(game.uiContext.bundle.get("SEC_PER_CITY"), skin, "small");
        secPerCityLabel.setAlignment(Align.center);
        secPerCityLabel.setColor(UiConstants.midGray);
        timeBreakStart.add(secPerCityLabel).height(rowHeight);
        timeBreakStart.row();

        timeBreakStart.add().expand();

        // Stops here unless !canContinue && !notStarted, the same state in which the start label
        // is Continue.
        if (canContinue || notStarted) {
            return;
        }

        timeBreakStart.row();
        // Plays the fail sound with a longer 300 ms vibration, then opens the confirmation dialog.
        Actor breakButton = new TextButton(game.uiContext.bundle.get("BREAK"), skin, "break-bc-game");
        breakButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                GameAssets2.SoundBank sounds = game.uiContext.sounds;
                sounds.applyVolume(sounds.failSound);
                if (game.saveData.vibrationEnabled)
                    Gdx.input.vibrate(300);

                showBreakDialog();
            }

        });

        timeBreakStart.add(breakButton).fill().height(rowHeight * 1.2f).padLeft(smallGap * 2).padRight(smallGap * 2).padBottom(tinyGap).expandX();
    }

    /**
     * Builds a two-tab panel: high-score figures that rotate by fading, and a hidden scroll list
     * of averages. The tabs are swapped by showHighScore and showAverages.
     */
    public void buildHighScoreSection(Table highScoreTable) {
        highScoreTable.setBackground(skin.getDrawable("light"));

        // Forces a layout pass so getWidth returns the laid-out width used to split the two tab
        // buttons in half.
        game.stage.draw();
        float tableWidth = highScoreTable.getWidth();

        Table selectorTable = new Table();

        highScoreTable.add(selectorTable).height(rowHeight * 1.2f).growX();
        highScoreButton = new TextButton(game.uiContext.bundle.get("highScore"), skin, "eu-hs-avg");
        highScoreButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameAssets2.SoundBank sounds = game.uiContext.sounds;
                sounds.applyVolume(sounds.switchSound);
                if (game.saveData.vibrationEnabled)
                    Gdx.input.vibrate(75);
                showHighScore();
            }

        });
        // Starts checked to match averageScroll, which starts hidden.
        highScoreButton.setChecked(true);

        selectorTable.add(highScoreButton).width(tableWidth * .5f).expandY().fill();

        averageButton = new TextButton(game.uiContext.bundle.get("avg"), skin, "eu-hs-avg");
        averageButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameAssets2.SoundBank sounds = game.uiContext.sounds;
                sounds.applyVolume(sounds.switchSound);
                if (game.saveData.vibrationEnabled)
                    Gdx.input.vibrate(75);
                showAverages();
            }
        });

        selectorTable.add(averageButton).width(tableWidth * .5f).expandY().fill();

        highScoreTable.row();

        Container lineContainer = new Container();
        lineContainer.setBackground(skin.getDrawable("cyan-tinted"));
        highScoreTable.add(lineContainer).height(lineHeight).growX();

        highScoreTable.row();

        Stack stackGroup = new Stack();
        highScoreTable.add(stackGroup).grow();

        averageTable = new Table();
        averageTable.setFillParent(true);

        stackGroup.addActor(averageTable);

        Table cityHighScoreTable = new Table();
        // The three figure tables are plain children rather than cells, so they overlap and are
        // centred by hand after the second draw.
        averageTable.addActor(cityHighScoreTable);

        Label trophyIcon = new Label("C", skin, "icons");
        trophyIcon.setColor(UiConstants.gold);
        cityHighScoreTable.add(trophyIcon).padRight(smallGap * 2);
        Label scoreValue = new Label("", skin, "huge-soft");
        scoreValue.setColor(UiConstants.paleRose);
        // A negative value stands for no score and shows "--".
        if (hscorePoints < 0) {
            scoreValue.setText("--");
        } else {
            scoreValue.setText(String.format("%,d", hscorePoints));
        }

        cityHighScoreTable.add(scoreValue).height(game.uiContext.fonts.bigCapsFont.getLineHeight());

        Table timeHighScoreTable = new Table();
        averageTable.addActor(timeHighScoreTable);

        // A zero-length fadeOut sets alpha to 0 at once, so only the points figure is visible at
        // the start.
        timeHighScoreTable.addAction(Actions.fadeOut(0f));

        Label clockIcon = new Label("S", skin, "icons");
        clockIcon.setColor(UiConstants.lightGray);
        timeHighScoreTable.add(clockIcon).spaceRight(smallGap);

        String timeText = ("--");
        if (hscoreTime > 0) {
            timeText = String.format("%.1f", hscoreTime);
        }

        Label timeValue = new Label(timeText, skin, "huge-soft");
        timeValue.setColor(UiConstants.paleRose);
        timeHighScoreTable.add(timeValue);

        timeHighScoreTable.row();

        Label secondsLabel = new Label(game.uiContext.bundle.get("SEC_PER_CITY"), skin, "small-semi-shine");
        timeHighScoreTable.add(secondsLabel).colspan(2);

        Table failsHighScoreTable = new Table();
        averageTable.addActor(failsHighScoreTable);

        failsHighScoreTable.addAction(Actions.fadeOut(0f));

        Label cross = new Label("y", skin, "icons");
        cross.setColor(UiConstants.lightGray);

        failsHighScoreTable.add(cross).padRight(smallGap * 2);
        Label failsValue = new Label("", skin, "fails");
        // Zero is a valid result here and displays as "0"; only negative values show "--".
        if (hscoreFails >= 0) {
            failsValue.setText(String.format("%,d", hscoreFails));
        } else {
            failsValue.setText("--");
        }

        failsHighScoreTable.add(failsValue).height(game.uiContext.fonts.bigCapsFont.getLineHeight());

        // Second layout pass, so averageTable has its grown size before the three figures are
        // centred on it.
        game.stage.draw();
        cityHighScoreTable.setPosition(averageTable.getWidth() * .5f, averageTable.getHeight() * .5f, Align.center);
        timeHighScoreTable.setPosition(averageTable.getWidth() * .5f, averageTable.getHeight() * .5f, Align.center);
        failsHighScoreTable.setPosition(averageTable.getWidth() * .5f, averageTable.getHeight() * .5f, Align.center);

        // All three loops last 13 s. Traced: points shows 0–4 s and fades out 4–4.5 s. act(4) puts
        // time 4 s ahead, so it fades in 4–4.5 s and out 8.5–9 s. Fails fades in 8–8.5 s and out
        // 12.5–13 s, as points returns. The figures overlap only during fades.
        cityHighScoreTable.addAction(Actions.forever(Actions.sequence(Actions.delay(4f), Actions.fadeOut(0.5f),
            Actions.delay(8f), Actions.fadeIn(0.5f))));

        timeHighScoreTable.addAction(Actions.forever(Actions.sequence(Actions.delay(8f), Actions.fadeIn(0.5f),
            Actions.delay(4f), Actions.fadeOut(0.5f))));
        timeHighScoreTable.act(4.0f);

        failsHighScoreTable.addAction(Actions.forever(Actions.sequence(Actions.delay(8f), Actions.fadeIn(0.5f),
            Actions.delay(4f), Actions.fadeOut(0.5f))));

        Table averageScrollTable = new Table();
        averageScrollTable.top();

        // Vertical scrolling only, with overscroll only on y and scroll bars that stay visible.
        averageScroll = new ScrollPane(averageScrollTable, skin, "avg-list");
        averageScroll.setFadeScrollBars(false);
        averageScroll.setOverscroll(false, true);
        averageScroll.setScrollingDisabled(true, false);
        averageScroll.setSmoothScrolling(true);
        averageScroll.setFillParent(true);
        stackGroup.addActor(averageScroll);

        averageScrollTable.add(new Label(" " + game.uiContext.bundle.get("SEC_PER_CITY"), skin, "avg-tac")).height(rowHeight).expandX().left().fill();

        // Two decimals followed by a trailing space, or "--" when avgTime is not positive.
        String secPerCityText = "-- ";
        if (avgTime > 0) {
            secPerCityText = String.format("%.2f", avgTime) + " ";
        }

        Label avgTimeValue = new Label(secPerCityText, skin, "avg-tac-value");
        avgTimeValue.setAlignment(Align.right);
        averageScrollTable.add(avgTimeValue).expandX().height(rowHeight).fill().right();

        averageScrollTable.row();

        averageScrollTable.add(new Label(" " + game.uiContext.bundle.get("fails_per_game"), skin, "avg-tic")).height(rowHeight).expandX().fill().left();

        String failsPerGameText = "-- ";
        String punctuation = " ";
        // Any value that is not negative is shown, so 0 reads "0.00"; only the -1 default or
        // another negative shows "--".
        if (!(avgFailsPerGame < 0)) {
            failsPerGameText = String.format("%.2f", avgFailsPerGame)
                    + punctuation;
        }

        Label avgFailsValue = new Label(failsPerGameText, skin, "avg-tic-value");
        avgFailsValue.setAlignment(Align.right);
        averageScrollTable.add(avgFailsValue).expandX().height(rowHeight).fill().right();

        averageScrollTable.row();

        averageScroll.setVisible(false);

    }

    // Knowledge and improve panels share the stack and take turns fading in and out.
    public void buildOverlays(Stack overlayStack){
        buildKnowledgePanel(overlayStack);
        buildImprovePanel(overlayStack);
        // Each loop is 13 s (6 + 0.5 + 6 + 0.5). Knowledge is visible first and improve starts
        // hidden, so the two swap roughly every 6.5 s.
        knowledgeTable.addAction(Actions.forever(Actions.sequence(Actions.delay(6f), Actions.fadeOut(0.5f),
            Actions.delay(6f), Actions.fadeIn(0.5f))));

        improveTable.addAction(Actions.fadeOut(0f));
        improveTable.addAction(Actions.forever(Actions.sequence(Actions.delay(6f), Actions.fadeIn(0.5f),
            Actions.delay(6f), Actions.fadeOut(0.5f))));
    }

    /**
     * Shows the completed-games count, then a gold trophy next to unfailingCount.
     */
    public void buildCompletedBar(Table completedTable) {
        completedTable.setBackground(skin.getDrawable("light"));

        completedTable.add(new Label(game.uiContext.bundle.get("COMPLETED_GAMES") + "  :  " + completedGames, skin, "small-semi-shine")).height(rowHeight * 2.0f).spaceRight(padGap);

        Label trophy = (new Label("d", skin, "icons"));
        trophy.setColor(UiConstants.gold);
        completedTable.add(trophy).height(rowHeight * 2.0f).spaceRight(smallGap);

        completedTable.add(new Label("" + unfailingCount, skin, "small-soft")).height(rowHeight * 2.0f);
    }

    /**
     * Lists eu cities with cont_fails > 0, most fails first. Each row has a flag, the decoded city
     * name and the fail count. The list is placed in a vertical ScrollPane and kept hidden until
     * showFails.
     */
    public void buildFailsList(Table player2Table) {
        player2Table.top();
        Table innerTable = new Table();
        innerTable.top();
        innerTable.padLeft(2).padRight(2);

        // The bundle value is used as the name of the cities column to select.
        String localField = game.uiContext.bundle.get("localField");
        // The player name becomes part of a table name, so it is wrapped as an SQL identifier.
        String userCities = quoteIdentifier("user_" + game.playerName + "_cities");
        game.queryResult = game.database.rawQuery(
            "SELECT cities." + localField + ", " + userCities
                + ".cont_fails, " + userCities
                + ".country_id FROM cities, " + userCities
                + " WHERE " + userCities + ".continent_id = 'eu' AND "
                + userCities + "._id = cities._id AND " + userCities
                + ".cont_fails > 0 ORDER BY " + userCities
                + ".cont_fails DESC");
        int rowIndex = 0;

        while (game.queryResult.next()) {
            rowIndex++;
            String labelStyle;
            Container rowContainer = new Container();
            // Odd rows get the dark background, even rows medium, alternating with matching label
            // styles.
            if ((rowIndex % 2) > 0) {
                rowContainer.setBackground(game.uiContext.skin.getDrawable("dark"));
                labelStyle = "small-lighter";
            } else {
                rowContainer.setBackground(game.uiContext.skin.getDrawable("medium"));
                labelStyle = "small-lighter-back";
            }

            Image flagImage = new Image(
                game.uiContext.tinyFlagsAtlas.findRegion(game.queryResult.getString(2)));
            flagImage.setScaling(Scaling.fillY);
            rowContainer.setActor(flagImage);
            innerTable.add(rowContainer).height((float) rowHeight).width(rowHeight * 1.24f).fill();
            String cityName = game.game.sightRepository.decode(game.queryResult.getString(0), 4);
            // Names over 17 characters are cut to 16 plus "...", e.g. a 20-character name becomes
            // 19 characters.
            if (cityName.length() > 17) {
                cityName = cityName.substring(0, 16) + "...";
            }

            innerTable.add(new Label(cityName, skin, labelStyle)).height((float) rowHeight).left().expandX().fill();
            String failsText = " " + game.queryResult.getInt(1);
            // Counts of 11 or more display as " X" instead of the number.
            if (game.queryResult.getInt(1) >= 11) {
                failsText = " X";
            }

            Label failsLabel = new Label(failsText, skin, labelStyle);
            failsLabel.setAlignment(Align.right);
            innerTable.add(failsLabel).height((float) rowHeight).right().width(0.0f).fill();
            innerTable.row();
        }

        ScrollPane scrollPane = new ScrollPane(innerTable, skin, "bc-fails-list");
        scrollPane.setFadeScrollBars(false);
        scrollPane.setOverscroll(false, true);
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setSmoothScrolling(true);
        player2Table.add(scrollPane).expand().fill().padRight(pad).padLeft(pad).padBottom(smallGap * 2);
        // Hidden until the show-fails toggle calls showFails.
        player2Table.setVisible(false);
    }

    /**
     * Shows a header, a divider line and knowledgeRatio as a percentage with one decimal. For
     * example, 0.4567 becomes "45.7 %".
     */
    public final void buildKnowledgePanel(Stack overlayStack) {
        knowledgeTable = new Table();
        knowledgeTable.setFillParent(true);
        overlayStack.addActor(knowledgeTable);

        knowledgeTable.setBackground(skin.getDrawable("light"));
        knowledgeTable.top();

        Label labelKnowledge = new Label(game.uiContext.bundle.get("knowledge_level"), skin, "small-soft");
        labelKnowledge.setAlignment(Align.center);
        Container paddedHeader = new Container(labelKnowledge);
        paddedHeader.setBackground(skin.getDrawable("lighter"));
        knowledgeTable.add(paddedHeader).height(rowHeight * 1.2f).expandX().fill();

        knowledgeTable.row();

        Container lineContainer = new Container();
        lineContainer.setBackground(skin.getDrawable("cyan-tinted"));
        knowledgeTable.add(lineContainer).height(lineHeight).growX();

        knowledgeTable.row();

        Table progressTable = new Table();
        knowledgeTable.add(progressTable).grow();
        progressTable.center();

        String knowledgeText = String.format("%.1f", knowledgeRatio * 100) + " %";

        Label knowledgeLabel = new Label(knowledgeText, skin, "huge-soft");
        progressTable.add(knowledgeLabel);
    }

    /**
     * Puts a solved/total fraction in the centre of parentTable and draws the progress ring around
     * the same point in screen coordinates.
     */
    public void buildChart(Table parentTable) {
        // Validates the layout so parentTable and statsTable report real sizes and positions
        // below.
        game.stage.draw();

        Table testChart = new Table();
        // Solved count above a thin rule and the total below it, read as a fraction.
        testChart.add(new Label(" " + solvedCount + " ", skin, "small-more-lighter"));
        testChart.row();

        Container lineContainer1 = new Container();
        lineContainer1.setBackground(skin.getDrawable("more-lighter"));
        // The rule's thickness is width / 360, e.g. 3 px at 1080.
        testChart.add(lineContainer1).height(screenWidth / 360).growX();

        testChart.row();
        testChart.add(new Label(" " + totalCities + " ", skin, "small-more-lighter"));
        parentTable.addActor(testChart);

        // ProgressRenderer is drawn from its own object, not as a child of parentTable. Its centre is
        // therefore built from the table's size and y, plus statsTable's y and game.sideMargin,
        // rather than local coordinates.
        labelPosition = new Vector2(parentTable.getWidth() * .5f + game.sideMargin,
                parentTable.getY() + statsTable.getY() + game.sideMargin + parentTable.getHeight() * 0.5f);

        testChart.setPosition(parentTable.getWidth() * .5f, parentTable.getHeight() * .5f, Align.center);

        chart.start(); // show the chart actor

        // Passes the radius, centre, percentage (0..100) and RGB colour; the renderer draws the
        // ring itself.
        chart.drawProgress(circleRadius, labelPosition, solvedPercent, colorVector);
    }


    /**
     * Lists the cities with the highest avg_fails, fitting as many rows as the panel height
     * allows. Overflow is summarised as "AND n MORE". With no such cities, it shows an encouraging
     * or congratulating message.
     */
    public final void buildImprovePanel(Stack overlayStack) {
        // Row height is 1.5 times the default font's line height.
        int fontHeight = (int) (game.uiContext.fonts.defaultFont.getLineHeight() * 1.5f);

        improveTable = new Table();
        improveTable.setFillParent(true);
        overlayStack.addActor(improveTable);

        improveTable.setBackground(skin.getDrawable("light"));
        improveTable.top();

        // Layout passes so citiesContainerTable has a height before the row count is computed.
        game.stage.draw();
        Label labelRegion = new Label(game.uiContext.bundle.get("to_improve"), skin, "small-soft");
        labelRegion.setAlignment(Align.center);
        Container containerRegion = new Container(labelRegion);
        containerRegion.setBackground(skin.getDrawable("lighter"));

        improveTable.add(containerRegion).height(rowHeight * 1.2f).expandX().fill();

        improveTable.row();

        Container lineContainer = new Container();
        lineContainer.setBackground(skin.getDrawable("cyan-tinted"));
        improveTable.add(lineContainer).height(lineHeight).growX();

        improveTable.row();

        Table citiesContainerTable = new Table();
        improveTable.add(citiesContainerTable).grow();

        game.stage.draw();

        if (failedCityNames.size != 0) {
            citiesContainerTable.add().expandY(); // spacer for vertical centering
            citiesContainerTable.row();

            // Rows that fit, less one. For example, height 200 and fontHeight 30 give 6 − 1 = 5. A
            // result of 2 is raised to 3.
            int maxVisibleCities = (int) citiesContainerTable.getHeight() / fontHeight - 1;
            if (maxVisibleCities == 2 )
                maxVisibleCities++;

            // Shows every city when fewer than maxVisibleCities, otherwise maxVisibleCities − 1
            // rows, so the last slot is kept for the branch below. For example, with max 5 and 8
            // cities, 4 rows are shown.
            for (int index = 0; index < (failedCityNames.size < maxVisibleCities ? failedCityNames.size : maxVisibleCities - 1); ++index) {
                Table cityRow = new Table();
                citiesContainerTable.add(cityRow);
                citiesContainerTable.row();
                Image flagImg = new Image(game.uiContext.tinyFlagsAtlas.findRegion(failedCityIds.get(index)));
                flagImg.setScaling(Scaling.fillY);
                cityRow.add(flagImg).height((float) fontHeight).width(fontHeight * 1.2F);
                String cityName = failedCityNames.get(index);
                if (cityName.length() > 15) {
                    cityName = cityName.substring(0, 14) + "...";
                }

                Label cityLabel = new Label(cityName, skin, "small-semi-shine");
                cityRow.add(cityLabel).height((float) fontHeight).left();
            }

            // build the last row
            if (failedCityNames.size == maxVisibleCities) {
                Table lastStringTable = new Table();
                citiesContainerTable.add(lastStringTable);
                Image lastFlagImg = new Image(game.uiContext.tinyFlagsAtlas.findRegion(failedCityIds.get(failedCityNames.size - 1)));
                lastFlagImg.setScaling(Scaling.fillY);
                lastStringTable.add(lastFlagImg).height(fontHeight).width(fontHeight * 1.2f);
                String lastCityName = failedCityNames.get(failedCityNames.size - 1);
                if (lastCityName.length() > 15) {
                    lastCityName = lastCityName.substring(0, 14) + "...";
                }
                Label lastCityLabel = new Label(lastCityName, skin, "small-semi-shine");
                lastStringTable.add(lastCityLabel).height(fontHeight).left();
            } else if (failedCityNames.size > maxVisibleCities) {
                Table extraStringTable = new Table();
                Label moreLabel = new Label(game.uiContext.bundle.get("AND") + " ", skin, "small-semi-shine");
                extraStringTable.add(moreLabel);
                // Counts the remaining cities, including the slot's own share. With max 5 and 8
                // cities this gives 8 − 5 + 1 = 4, and 4 rows + 4 = 8.
                String countText = "" + (failedCityNames.size - maxVisibleCities + 1);
                Label countLabel = new Label(countText, skin, "small-shine");
                extraStringTable.add(countLabel);
                Label endLabel = new Label(" " + game.uiContext.bundle.get("MORE"), skin, "small-semi-shine");
                extraStringTable.add(endLabel);
                citiesContainerTable.add(extraStringTable).height(fontHeight);
            }

        } else {
            citiesContainerTable.add().expandY(); // spacer for vertical centering
            citiesContainerTable.row();

            // With no weak cities, players with at least one completed game get the gold
            // three-line message; others are told to complete a game.
            if (completedGames > 0) {
                citiesContainerTable.add(new Label(game.uiContext.bundle.get("NO_LIMITS"), skin, "small-gold")).height(fontHeight);
                citiesContainerTable.row();
                citiesContainerTable.add(new Label(game.uiContext.bundle.get("FOR"), skin, "small-gold")).height(fontHeight);
                citiesContainerTable.row();
                citiesContainerTable.add(new Label(game.uiContext.bundle.get("PERFECT"), skin, "small-gold")).height(fontHeight);
            } else {
                citiesContainerTable.add(new Label(game.uiContext.bundle.get("COMPLETE"), skin, "small-semi-shine")).height(fontHeight);
                citiesContainerTable.row();
                citiesContainerTable.add(new Label(game.uiContext.bundle.get("AT_LEAST"), skin, "small-semi-shine")).height(fontHeight);
                citiesContainerTable.row();
                citiesContainerTable.add(new Label(game.uiContext.bundle.get("ONE_GAME"), skin, "small-semi-shine")).height(fontHeight);

            }
        }
        // The trailing expandY spacer pairs with the leading one so the content is vertically
        // centred.
        citiesContainerTable.row();
        citiesContainerTable.add().expandY(); // spacer for vertical centering
    }

    /**
     * Hides the fails list and brings back whichever of the clock or the chart was built,
     * restarting the chart if it exists.
     */
    public void showCities() {
        failsTable.setVisible(false);
        if (timeTable != null)
            timeTable.setVisible(true);

        if (citiesTable != null) {
            citiesTable.setVisible(true);
            chart.start();
        }
    }

    /**
     * Fills the statistics fields from four queries in order: per-city solved/fail counts, the
     * users_eu summary row, the per-city fail average, and the list of weakest cities. It runs
     * from the constructor before any layout is built.
     */
    public void loadStats() {
        solvedCount = 0;
        unsolvedCount = 0;
        String userCitiesTable = "user_" + game.playerName + "_cities";
        String quotedCitiesTable = quoteIdentifier(userCitiesTable);
        game.queryResult = game.database.rawQuery(
            "SELECT cont_solved, cont_fails FROM " + quotedCitiesTable + " WHERE continent_id = 'eu'");

        // Each row counts as solved or unsolved. Any row with cont_fails > 0 also clears perfect
        // and adds to failedCount.
        while (game.queryResult.next()) {
            if (game.queryResult.getInt(0) > 0)
                solvedCount++;
            else
                unsolvedCount++;

            if (game.queryResult.getInt(1) > 0) {
                perfect = false;
                failedCount++;
            }
        }

        // Sets totalCities inside the condition and guards division by zero. For example, 30 of 40
        // gives 75.0 and 0 of 0 gives 0.
        solvedPercent = (totalCities = solvedCount + unsolvedCount) > 0 ? (solvedCount * 100F) / totalCities : 0F;
        // Truncates to one decimal: 33.333 becomes 333 tenths, so the text is "33.3%".
        percentText = (int) (solvedPercent * 10) / 10F + "%";

        // Single quotes in the name are doubled so the name stays one string literal.
        game.queryResult = game.database.rawQuery(
            "SELECT bc_time, bc_completed, bc_hscore_perc_time, bc_avg_perc_time, bc_points, bc_unfailing, bc_hscore_points, bc_avg_fails, bc_over, bc_hscore_fails FROM users_eu WHERE name = '"
                + game.playerName.replace("'", "''") + "'");
        // With no summary row, the main table is hidden and the intro is shown; the remaining
        // fields keep their defaults.
        if (!game.queryResult.next()) {
            game.mainTable.setVisible(false);
            game.showIntro();
            return;
        }

        bestTime = game.queryResult.getInt(0);
        completedGames = game.queryResult.getInt(1);
        hscoreTime = game.queryResult.getFloat(2);
        avgTime = game.queryResult.getFloat(3);
        points = game.queryResult.getInt(4);
        unfailingCount = game.queryResult.getInt(5);
        hscorePoints = game.queryResult.getInt(6);
        avgFailsPerGame = game.queryResult.getFloat(7);
        // bc_over below 1 clears canContinue, and that flag picks the start label, the break
        // button and the clock/chart choice.
        if (game.queryResult.getInt(8) < 1) {
           canContinue = false;
        }
        hscoreFails = game.queryResult.getInt(9);

        if (solvedCount > 0) {
            // One decimal truncated. For example, bestTime 1234 and 100 solved give 12.34, then
            // 123 tenths, so 12.3.
            secPerCity = (int)(1F * bestTime / solvedCount * 10) * .1F;
        }
        // notStarted is set when canContinue holds with no completed games, or when canContinue is
        // false and bestTime is 0.
        if (canContinue && completedGames < 1) {
            notStarted = true;
        }
        if (!canContinue && bestTime == 0) {
            notStarted = true;
        }

        // Divisor for knowledgeRatio: all eu rows counted by countContinentRows.
        int cityCount = game.database.countContinentRows(userCitiesTable, "eu");
        game.queryResult = game.database.rawQuery(
            "SELECT COUNT (*), AVG (avg_fails) FROM " + quotedCitiesTable + " WHERE continent_id = 'eu' AND avg_fails >= 0");

        // Applies only when at least one city has avg_fails >= 0. avgFailsPerGame becomes ten
        // times the average. Knowledge is clamp(1 − that, 0, 1) × counted cities / cityCount. For
        // example, an average of 0.02 gives 0.2, then 0.8; with 50 of 100 rows that is 0.4, shown
        // as 40.0 %.
        if (game.queryResult.next() && game.queryResult.getInt(0) > 0) {
            avgFailsPerGame = game.queryResult.getFloat(1) * 10;
            float averageFails = MathUtils.clamp(1 - avgFailsPerGame, 0F, 1F);
            knowledgeRatio = averageFails * game.queryResult.getInt(0) / cityCount;
        }

        // Both lists are cleared together so they stay index-aligned and a second call does not
        // append duplicates.
        this.failedCityNames.clear();
        failedCityIds.clear();

        // The threshold float becomes "0.05" in the SQL text. Rows are ordered by avg_fails
        // descending, so the worst cities come first in the improve panel.
        game.queryResult = game.database.rawQuery(
            "SELECT " + quotedCitiesTable + "._id, " + quotedCitiesTable + ".avg_fails," + quotedCitiesTable + ".country_id,  cities."
                + game.uiContext.bundle.get("localField") + " FROM " + quotedCitiesTable + ", cities WHERE "
                + quotedCitiesTable + ".continent_id = 'eu' AND " + quotedCitiesTable + ".avg_fails >= " + 0.05f
                + " AND " + quotedCitiesTable + "._id = cities._id ORDER BY " + quotedCitiesTable + ".avg_fails DESC");

        while (game.queryResult.next()) {
            // Column 3 is the localised name, decoded the same way as in buildFailsList; column 2
            // is the country id used for the flag.
            this.failedCityNames.add(game.game.sightRepository.decode(game.queryResult.getString(3), 4));
            this.failedCityIds.add(game.queryResult.getString(2));
        }
    }

    /**
     * Both checked states are set here because a ClickListener does not stop the button's own
     * toggle; clicking the already checked tab would otherwise uncheck it. These buttons only have
     * ClickListeners, so setChecked's ChangeEvent triggers nothing further.
     */
    public void showAverages() {
        highScoreButton.setChecked(false);
        averageButton.setChecked(true);
        averageTable.setVisible(false);
        averageScroll.setVisible(true);
    }

    /**
     * Shows a modal confirmation over a shadow layer and disables the main table. On OK it resets
     * the eu progress in the background while filling a progress bar. Cancel restores input and
     * the saved dirty flag.
     */
    public void showBreakDialog() {
        game.rootGroup.clearActions();
        // A previous popup is removed and its saved flag restored first, so the save below does
        // not record the already cleared value.
        if (game.popupTable != null) {
            game.rootGroup.removeActor(game.popupTable);
            if (game.game.currentScreen == null && game.musicPlayer != null)
                game.musicPlayer.setDirty(game.wasMusicPlaying);
        }
        game.mainTable.setTouchable(Touchable.disabled);
        if (game.musicPlayer != null) {
            // Saves the current dirty state and then clears it; Cancel puts the saved value back.
            game.wasMusicPlaying = game.musicPlayer.isDirty();
            game.musicPlayer.clearDirty();
        }

        game.popupTable = new Table();
        game.popupTable.setBackground(skin.getDrawable("shadow"));
        game.popupTable.setFillParent(true);
        game.rootGroup.addActor(game.popupTable);
        Table dialog = new Table();
        dialog.setBackground(skin.getDrawable("medium"));
        dialog.pad(padGap);

        game.popupTable.add(dialog);

        final Label message = new Label(game.uiContext.bundle.get("break_game"), skin, "default-semi-shine");
        message.setWrap(true);

        dialog.add(message).expandX().fill().padBottom(tinyGap).colspan(2);

        // Builds a 1-pixel-wide coral strip, width / 60 tall (18 px at 1080), stretched as the bar
        // fill. The pixmap can be disposed once the texture is created from it.
        Pixmap pixmap = new Pixmap(1,screenWidth / 60, Pixmap.Format.RGBA8888);
        pixmap.setColor(UiConstants.coral);
        pixmap.fill();
        if (breakTexture != null)
            breakTexture.dispose();
        breakTexture = new Texture(pixmap);
        TextureRegion textureRegion = new TextureRegion(breakTexture);
        TextureRegionDrawable drawable = new TextureRegionDrawable(textureRegion);
        pixmap.dispose(); // release memory

        ProgressBar.ProgressBarStyle progressBarStyle = new ProgressBar.ProgressBarStyle();
        progressBarStyle.knobBefore = drawable;

        // Range 0..100 with step 0.01. Animation is off so each value set from the worker shows at
        // once, and the bar stays hidden until OK.
        breakProgress = new ProgressBar(0f, 100f, .01f, false, progressBarStyle);
        breakProgress.setAnimateDuration(0);
        breakProgress.setVisible(false);

        dialog.row();

        dialog.add(breakProgress).height(screenWidth / 60).expandX().fill().padBottom(padGap ).colspan(2);

        final TextButton cancelButton = new TextButton(game.uiContext.bundle.get("Cancel"), skin, "more-lighter-small");
        cancelButton.addListener(new ChangeListener() {
            // Restores input and the dirty flag, then removes the popup and nulls game.popupTable
            // so a later dialog does not try to remove it again.
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                GameAssets2.SoundBank sounds = game.uiContext.sounds;
                sounds.applyVolume(sounds.clickSound);
                if (game.saveData.vibrationEnabled)
                    Gdx.input.vibrate(75);
                game.mainTable.setTouchable(Touchable.enabled);
                if (game.game.currentScreen == null && game.musicPlayer != null)
                    game.musicPlayer.setDirty(game.wasMusicPlaying);
                game.rootGroup.removeActor(game.popupTable);
                game.popupTable = null;
            }
        });

        TextButton okButton = new TextButton(game.uiContext.bundle.get("OK"), skin, "red-small");
        okButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // dialogLocked is raised and the buttons are hidden before the thread starts, so
                // the reset cannot be triggered twice.
                game.dialogLocked = true;
                dialog.setTouchable(Touchable.disabled);
                okButton.setVisible(false);
                cancelButton.setVisible(false);
                breakProgress.setVisible(true);
                message.setText(game.uiContext.bundle.get("wait"));

                GameAssets2.SoundBank sounds = game.uiContext.sounds;
                sounds.applyVolume(sounds.clickSound);
                if (game.saveData.vibrationEnabled)
                    Gdx.input.vibrate(75);

                // The reset runs off the render thread and receives breakProgress to update. UI
                // changes after it finishes are posted back to the render thread. On success the
                // popup is removed, points refreshed and the current mode rebuilt; on failure only
                // dialogLocked is cleared.
                new Thread(new Runnable() {
                    public void run() {
                        if (game.database.resetBorderContinentWithBar(game.playerName,
                                breakProgress,"eu")) {
                            Gdx.app.postRunnable(new Runnable() {
                                public void run() {
                                    game.mainTable.setTouchable(Touchable.enabled);
                                    if (game.popupTable != null) {
                                        game.rootGroup.removeActor(game.popupTable);
                                        game.popupTable = null;
                                    }
                                    game.refreshPoints();
                                    game.selectMode(game.currentMode);
                                    game.dialogLocked = false;
                                }
                            });
                        } else {
                            Gdx.app.postRunnable(new Runnable() {
                                public void run() {
                                    game.dialogLocked = false;
                                }
                            });
                        }

                    }
                }).start();
            }
        });
        dialog.row();
        // Each button is (width − 4·padGap − smallGap) / 2 wide, e.g. (1080 − 180 − 9) / 2 = 445
        // at 1080 px.
        dialog.add(okButton).height(rowHeight * 2)
            .width((screenWidth - padGap * 4 - smallGap) / 2)
            .padRight(smallGap).fill();
        dialog.add(cancelButton).height(rowHeight * 2)
            .width((screenWidth - padGap * 4 - smallGap) / 2).fill();
    }

    /**
     * Hides the clock or the chart, whichever was built, clears the chart's dirty flag, and shows
     * the fails list.
     */
    public void showFails() {
        if (timeTable != null)
            timeTable.setVisible(false);
        if (citiesTable != null) {
            citiesTable.setVisible(false);
            chart.clearDirty();
        }
        failsTable.setVisible(true);
    }

    /**
     * Mirror of showAverages: it re-checks the high-score tab and shows the rotating figures.
     */
    public void showHighScore() {
        averageButton.setChecked(false);
        highScoreButton.setChecked(true);
        averageScroll.setVisible(false);
        averageTable.setVisible(true);
    }

    /**
     * The panel is created once and rebuilt on every press.
     */
    public void startChallenge() {
        if (challengeMenu == null)
            challengeMenu = new BcDescriptionPanel(game);
        challengeMenu.build();
    }

    /**
     * Wraps the name in double quotes and doubles any embedded double quote, following SQL
     * identifier quoting. For example, user_a"b_cities becomes "user_a""b_cities".
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }


}
