/*
 * Loads a player's flag-mode statistics from the database and lays them out as a scene2d
 * statistics panel. The constructor derives the layout sizes from the screen width and then calls
 * loadStats, which fills the public counters, ratios, fail shares and the to-improve list.
 * buildMainPanel later reads those fields to build nested tables on the game screen's bottom
 * stack. Several builders call stage.draw() before reading actor sizes, so their actors must
 * already be attached to the stage. Looping fade actions make overlapping tables take turns, and
 * button listeners switch modes, toggle the fails list, or reset progress on a worker thread.
 */
package unnamed;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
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
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;

/**
 * Statistics live in public fields that loadStats writes and that every build method and listener
 * reads, so a build method shows whatever the last loadStats call left. The build methods create
 * new actors each time they run rather than updating existing ones.
 */
public class FlagStatsPanel {

    /**
     * Shared screen state: stage, database, skin, bundle, sounds, popup and mode selection all go
     * through this object, and every query here stores its result in its queryResult field.
     */
    public final GameScreen2 gameContext;
    public Skin skin;

    public Button actionButton;
    /**
     * Per-continent denominators: unsolved rows plus solved rows for that continent. They are set
     * at the end of loadStats, shown after the slash in the percent labels, and used to scale the
     * fail shares.
     */
    public int totalNaWithSolved;
    /**
     * Solved fraction per continent, solvedXCount divided by totalXWithSolved. For example 12
     * solved of 48 gives 0.25. These values are passed to mapView.updateUniforms in
     * buildPercentLabels.
     */
    public float saRatio;
    public Stack chartStack;
    public float naRatio;
    public float auRatio;
    public float euRatio;
    public float asRatio;
    public float afRatio;
    /**
     * Small-font cap height and line height, captured in buildPercentLabels. The cap height widens
     * the label ring radius and the line height nudges the upper and lower labels apart.
     */
    public float textHeight;
    public float textWidth;
    /**
     * centerPoint is the ring center passed to mapView. The six other points are recomputed by
     * buildFlagCircle and again by buildPercentLabels, so they hold whichever of the two ran last.
     */
    public Vector2 centerPoint;
    public Vector2 leftTopPoint;
    public Vector2 leftPoint;
    public Vector2 bottomPoint;
    public Vector2 bottomLeftPoint;
    public Vector2 rightPoint;
    public Vector2 topPoint;
    /**
     * Ring radius, overwritten by the same two builders: 0.6 of circleRadius for the icon ring, or
     * half of circleRadius plus two cap heights for the label ring.
     */
    public float radius;
    public Table failsTable;
    /**
     * gameTable and statsTable are alternative layers in chartStack. Each buildHeader call builds
     * exactly one of them, which is why showFails and hideFails check both for null.
     */
    public Table gameTable;
    public Table statsTable;
    public TextButton avgButton;
    public TextButton highScoreButton;
    public ScrollPane avgScrollPane;
    /**
     * Holds the three cycling high-score tables and is shown or hidden opposite avgScrollPane. The
     * local avgTable in buildMainPanel is a different table, passed to buildScorePanel.
     */
    public Table avgTable;
    public ProgressBar progressBar;
    /**
     * Texture behind the break dialog's progress bar. disposeBarTexture releases it before a new
     * one is made and when the dialog closes, so at most one is held at a time.
     */
    private Texture barTexture;
    /**
     * Created lazily by openInformation and reused on later calls.
     */
    public FlagInfoPanel subScreen;
    public Table mapTable;
    public Table mainTable;
    public Table knowledgeTable;
    public Table improveTable;
    /**
     * A continent's flag stays true only if loadStats finds at least one solved row and no row
     * with positive flag_fails for it. buildFlagCircle colors that continent's icon from this
     * flag.
     */
    public boolean afClean = true;
    public boolean asClean = true;
    public boolean auClean = true;
    public boolean euClean = true;
    public boolean naClean = true;
    public boolean saClean = true;
    /**
     * Counts rows with positive flag_fails across all continents, solved or not. It also picks the
     * fails box color and decides whether the fails button and list exist.
     */
    public int failedGames;
    public ShaderRenderer2 mapView;
    public String buyLabel;
    public String pendingPurchaseLabel;
    /**
     * Unsolved rows per continent. The solvedXCount fields hold the solved ones, and the two
     * together give totalXWithSolved.
     */
    public int totalSaCount;
    public int totalNaCount;
    public int totalEuCount;
    public int totalAuCount;
    public int totalAsCount;
    public int totalAfCount;
    public int solvedSaCount;
    public int solvedNaCount;
    public int solvedEuCount;
    public int solvedAuCount;
    public int solvedAsCount;

    /**
     * Stays negative until loadStats finds a user row and a positive solvedCount. buildScorePanel
     * shows '--' while it is below zero.
     */
    public float secPerCountry = -1.0f;
    public float highScoreSecPerCountry;
    /**
     * Height of each knowledge bar as a fraction of the room the bars share. It stays 0 when a
     * continent has no rows with non-negative flag_avg_fails, and a zero share still draws a
     * one-pixel bar.
     */
    public float afFailShare = 0.0f;
    public float asFailShare = 0.0f;
    public float auFailShare = 0.0f;
    public float euFailShare = 0.0f;
    public float naFailShare = 0.0f;
    public float saFailShare = 0.0f;

    /**
     * Read from the user row. buildAveragesPanel prints them with two decimals, or '--' when
     * avgPercTime is not positive or failsPerGame is negative.
     */
    public float avgPercTime;
    public float failsPerGame;

    public int solvedAfCount;
    public int totalAfWithSolved;
    public int totalAsWithSolved;
    public int totalEuWithSolved;
    public int totalAuWithSolved;
    public int totalSaWithSolved;
    /**
     * solvedCount and unsolvedCount are only ever incremented, in loadStats. Their sum is the
     * denominator shown in the center ratio table.
     */
    public int solvedCount;
    public int completedGames;
    public int unfailingGames;
    public int unsolvedCount;
    /**
     * Fields from the user row. totalTime feeds both the info label and secPerCountry, and a
     * negative highScorePoints or highScoreFails is shown as '--'.
     */
    public int totalTime;
    public int points;
    public int highScorePoints;
    public int highScoreFails;

    /**
     * Parallel lists filled by loadStats from the same query: the entry at index i of countryFlags
     * is the atlas region name for the country named at index i of countryNames.
     */
    public ObjectList<String> countryNames;
    public ObjectList<String> countryFlags;

    /**
     * -1 means no rows with non-negative flag_avg_fails were found for that continent. Otherwise
     * the field holds the continent's average times ten.
     */
    public float afAvgFails = -1.0f;
    public float asAvgFails = -1.0f;
    public float auAvgFails = -1.0f;
    public float euAvgFails = -1.0f;
    public float naAvgFails = -1.0f;
    public float saAvgFails = -1.0f;
    /**
     * inProgress starts true, and loadStats clears it when the user row's flag_over is below 1.
     * notStarted is set when inProgress holds with no completed games, or when inProgress is false
     * and totalTime is zero. Together the two flags pick the chart layer, the info text, the
     * action label and whether the break button appears.
     */
    public boolean notStarted = false;
    public boolean inProgress = true;

    /**
     * The sizes below are fractions of the width from settings. For example a width of 1080 gives
     * sideMargin 108, mapWidth 464 and circleRadius 216.
     */
    public int screenWidth;
    public final int sideMargin;
    public final int mapWidth;

    public int circleRadius;

    /**
     * Integer divisions of the width. At 1080 they give spacingM 22, spacingL 45, spacingS 9,
     * rowHeight 54, headerHeight 83, lineHeight 5 and smallPad 32.
     */
    public final int spacingM;
    public final int spacingL;
    public final int spacingS;
    public final int headerHeight;
    public final int lineHeight;
    public final int rowHeight;
    public final int smallPad;
    public int screenHeight;

    /**
     * Sizes are computed once here from the settings width and height and are not recomputed by
     * any method shown. gameContext, skin, mapView and the purchase labels are assigned before
     * loadStats, because loadStats queries through gameContext and may hide the main table and
     * show the intro when the user row is missing.
     */
    public FlagStatsPanel(GameScreen2 gc) {
        screenWidth = GameHolder.settings.getWidth();
        screenHeight = GameHolder.settings.getHeight();

        sideMargin = (int) (0.1f * screenWidth);
        mapWidth = (int) (0.43f * screenWidth);

        circleRadius = (int) (0.2f * screenWidth);

        spacingS = screenWidth / 120;
        spacingL = screenWidth / 24;
        spacingM = screenWidth / 48;
        rowHeight = screenWidth / 20;
        headerHeight = screenWidth / 13;
        lineHeight = screenWidth / 200;
        smallPad = (int) (0.03f * screenWidth);

        this.gameContext = gc;

        failedGames = 0;
        failsPerGame = -1.0f;
        countryNames = new ObjectList<>();
        countryFlags = new ObjectList<>();

        this.skin = gameContext.uiContext.skin;

        mapView = new ShaderRenderer2(gc, gc.camera);

        buyLabel = gameContext.uiContext.bundle.get("Buy");
        pendingPurchaseLabel =  gameContext.uiContext.bundle.get("pending_purchase");


        // Runs last so its queries see a fully set up context. No UI is built here; buildMainPanel
        // must be called afterwards to display the loaded values.
        loadStats();
    }

    /**
     * Builds the whole panel from top to bottom: a mode row, a dark map row split into a header
     * chart and a score column, an action button whose look and handler depend on
     * getFomGameModeState, the completed-games row, and a bottom row with the averages panel
     * beside the knowledge and improve tabs. Every builder reads the fields that loadStats filled,
     * so loadStats must already have run on this object.
     */
    public void buildMainPanel() {
        mainTable = new Table(skin);
        // mainTable is put on the stage first, so the stage.draw() calls in the builders below
        // return real sizes for its children.
        gameContext.bottomStack.addActor(mainTable);

        gameContext.placeholderTable = mainTable;
        mainTable.setBackground("medium");
        mainTable.top();

        Table modeTable = new Table();
        mainTable.add(modeTable).growX().colspan(2);
        mainTable.row();

        // The two clear-background styles differ only in font color: midGray for the current-mode
        // button and purple for the other. Both turn gold when checked and pressed.
        TextButton.TextButtonStyle csb = new TextButton.TextButtonStyle(skin.getDrawable("clear"), skin.getDrawable("clear"), skin.getDrawable("clear"), gameContext.uiContext.fonts.capsFont);
        csb.fontColor = UiConstants.midGray;
        csb.checkedDownFontColor = UiConstants.gold;

        TextButton.TextButtonStyle osb = new TextButton.TextButtonStyle(skin.getDrawable("clear"), skin.getDrawable("clear"), skin.getDrawable("clear"), gameContext.uiContext.fonts.capsFont);
        osb.fontColor = UiConstants.purple;
        osb.checkedDownFontColor = UiConstants.gold;

        // Both mode buttons play the flip sound, vibrate for 75 ms when vibration is on, and pass
        // a numeric mode to gameContext.selectMode: this one passes 38 and the one below passes 3.
        TextButton othersTb = new TextButton("Ъ", osb);
        othersTb.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.flipSound);
                if (gameContext.saveData.vibrationEnabled) {
                    GameHolder.audio.vibrate(75);
                }
                gameContext.selectMode(38);
            }
        });

        TextButton currentTb = new TextButton("Щ", csb);
        currentTb.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.flipSound);
                if (gameContext.saveData.vibrationEnabled) {
                    GameHolder.audio.vibrate(75);
                }
                gameContext.selectMode(3);
            }
        });

        // Each cycle is a 0.5 s fade out, a 0.1 s pause, a 0.5 s fade in and a 1.1 s pause, 2.2 s
        // in all, and it runs three times. The second button waits 1.1 s first, so the two blink
        // half a cycle apart and stop after about 6.6 s and 7.7 s.
        othersTb.addAction(Actions.repeat(3, Actions.sequence(Actions.fadeOut(0.5f), Actions.delay(0.1f), Actions.fadeIn(0.5f), Actions.delay(1.1f))));
        currentTb.addAction(Actions.sequence(Actions.delay(1.1f), Actions.repeat(3, Actions.sequence(Actions.fadeOut(0.5f), Actions.delay(0.1f), Actions.fadeIn(0.5f), Actions.delay(1.1f)))));

        // Cell order sets the left-to-right order: current-mode button, info button, other-mode
        // button.
        modeTable.add(currentTb).grow();

        Button.ButtonStyle bs = new Button.ButtonStyle(skin.getDrawable("clear"), skin.getDrawable("clear"), skin.getDrawable("clear"));

        // The info button is itself a table holding a title and a status row, so tapping anywhere
        // on it opens the flag info panel.
        Button infoButton = new Button(bs);
        infoButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.switchSound);
                if (gameContext.saveData.vibrationEnabled) {
                    GameHolder.audio.vibrate(75);
                }
                openInformation();
            }
        });

        modeTable.add(infoButton).grow();
        modeTable.add(othersTb).grow();

        Label infoTitle = new Label(gameContext.uiContext.bundle.get("flag_mode"), skin, "bold-soft");
        infoTitle.setAlignment(Align.center);

        infoButton.add(infoTitle).padTop(spacingS * 2).padBottom(spacingS);

        infoButton.row();

        Table infoTable = new Table();
        Label infoLabel;

        // Any state other than 1 shows a blinking icon next to an information prompt. State 1
        // shows a status line instead.
        if (gameContext.game.billing.getFomGameModeState() != 1) {
            Label infoIcon = new Label("І", skin, "icons-soft");
            infoTable.add(infoIcon).height(rowHeight).padRight(spacingM);
            infoIcon.addAction(BlinkActions.blink(BlinkActions.BlinkType.FOREVER_FAST_BLINK));

            infoLabel = new Label(gameContext.uiContext.bundle.get("information"), skin, "default-gold");
            infoTable.add(infoLabel).height(rowHeight);

        } else {
            // The status text is overwritten in order and the last matching test wins: notStarted
            // beats inProgress, which beats the default in_progress text. For example, inProgress
            // true with notStarted true shows ready_to_start.
            infoLabel = new Label(gameContext.uiContext.bundle.get("in_progress") + " " + UiConstants.formatTime(totalTime), skin, "small-semi-shine");
            infoTable.add(infoLabel).height(rowHeight);

            if (inProgress)
                infoLabel.setText(gameContext.uiContext.bundle.get("completed_in") + " " + UiConstants.formatTime(totalTime));

            if (notStarted)
                infoLabel.setText(gameContext.uiContext.bundle.get("ready_to_start"));

        }

        infoLabel.setAlignment(Align.center);
        infoButton.add(infoTable).height(rowHeight).padBottom(spacingS);

        // The map row is mapWidth tall, for example 464 at width 1080, and spans both columns of
        // mainTable.
        mapTable = new Table(skin);
        mapTable.setBackground("dark");
        mainTable.add(mapTable).height(mapWidth).colspan(2).fillX();

        Table scoreTable = new Table();
        mapTable.left();
        // The header chart takes 60 percent of the width less two large spacings, for example 0.6
        // × (1080 − 90) = 594 at width 1080. The score column expands into the rest.
        mapTable.add(scoreTable).width(0.6f * (screenWidth - spacingL * 2)).expandY().fill();
        buildHeader(scoreTable);

        Table avgTable = new Table();
        mapTable.add(avgTable).expand().fill();
        buildScorePanel(avgTable);

        mainTable.row();

        // Three branches on getFomGameModeState. State 1 starts or continues the flag game, state
        // 2 shows the pending-purchase label and opens the store page, and any other value shows
        // an icon and selects mode 3.
        if (gameContext.game.billing.getFomGameModeState() == 1) {

            Button.ButtonStyle bs2 = new Button.ButtonStyle(skin.getDrawable("purple-flag"), skin.getDrawable("more-lighter"), skin.getDrawable("purple-flag"));
            actionButton = new Button(bs2);

            // The label reads Start_new_Game when inProgress or notStarted is set, and Continue
            // otherwise.
            Label continueLabel = new Label(inProgress || notStarted ? gameContext.uiContext.bundle.get("Start_new_Game") : gameContext.uiContext.bundle.get("Continue") , skin, "bold-soft");

            actionButton.add(continueLabel);

            actionButton.addListener(new ChangeListener() {

                @Override
                public void changed(ChangeEvent event, Actor actor) {

                    gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.switchSound);
                    if (gameContext.saveData.vibrationEnabled) {
                        GameHolder.audio.vibrate(75);
                    }

                    // currentScreen is cleared before the new scene is set. When inProgress is
                    // true the player's flag progress is reset first, so the new AuraScene is
                    // created after the reset.
                    gameContext.game.currentScreen = null;

                    if (inProgress) {
                        gameContext.database.resetFlagProgress(gameContext.playerName);
                    }

                    gameContext.game.setScreen(new AuraScene(gameContext.game, gameContext.playerName, gameContext.countryCode));
                }
            });
        } else if (gameContext.game.billing.getFomGameModeState() == 2) {

            Button.ButtonStyle bs2 = new Button.ButtonStyle(skin.getDrawable("more-lighter"), skin.getDrawable("gold"), skin.getDrawable("more-lighter"));
            actionButton = new Button(bs2);

            Label continueLabel = new Label(pendingPurchaseLabel, skin, "bold-soft");

            actionButton.add(continueLabel).padRight(spacingL);

            actionButton.addListener(new ChangeListener() {

                @Override
                public void changed(ChangeEvent event, Actor actor) {

                    gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.switchSound);

                    if (gameContext.saveData.vibrationEnabled) {
                        GameHolder.audio.vibrate(75);
                    }

                    gameContext.game.resultListener.openStorePage();
                }

            });

        } else {
            Button.ButtonStyle bs2 = new Button.ButtonStyle(skin.getDrawable("more-lighter"), skin.getDrawable("gold"), skin.getDrawable("more-lighter"));
            actionButton = new Button(bs2);

            Label icon = new Label("Т", skin, "icons-medium");
            actionButton.add(icon).padRight(spacingL);

            Label continueLabel = new Label(gameContext.uiContext.bundle.get("fom_mode"), skin, "bold-soft");

            actionButton.add(continueLabel).padRight(spacingL);

            actionButton.addListener(new ChangeListener() {

                @Override
                public void changed(ChangeEvent event, Actor actor) {

                    gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.switchSound);
                    if (gameContext.saveData.vibrationEnabled) {
                        GameHolder.audio.vibrate(75);
                    }

                    gameContext.selectMode(3);
                }
            });
        }

        // The button height is one twelfth of the settings height, read again at build time rather
        // than taken from screenHeight.
        mainTable.add(actionButton).height(GameHolder.settings.getHeight() / 12).fill().pad(smallPad).colspan(2);

        mainTable.row();

        Table bottomTable = new Table();

        mainTable.add(bottomTable).padRight(smallPad).padLeft(smallPad).padBottom(smallPad).expandX().fill().colspan(2);
        buildCompletedRow(bottomTable);

        mainTable.row();
        Table leftTable = new Table();
        // The left column is 55 percent of the width less two large spacings and three small pads,
        // for example 0.55 × (1080 − 90 − 96) ≈ 491 at width 1080. The right stack grows into the
        // remaining space.
        mainTable.add(leftTable).padLeft(smallPad).padBottom(smallPad).spaceRight(smallPad).width((0.55f) * (screenWidth - spacingL * 2 - smallPad * 3)).expandY().fill();
        buildAveragesPanel(leftTable);

        Stack rightStack = new Stack();
        mainTable.add(rightStack).padRight(smallPad).padBottom(smallPad).grow();
        buildTabs(rightStack);

        GameHolder.settings.requestRendering();
    }

    /**
     * Places seven colored icons over the table: six on a ring and one at its center. The
     * stage.draw() call first lays out the stage, so the table width and height used for every
     * position come from a completed layout.
     */
    public void buildFlagCircle(Table scoreTable) {

        gameContext.stage.draw();
        scoreTable.center();
        scoreTable.add().expandY();
        scoreTable.row();

        // With circleRadius 216 the radius is 129.6. The angle π × 0.2 is 36 degrees, with sin and
        // cos of about 0.588 and 0.809, which puts the top icon about 76 px right of the center
        // and 105 px above it.
        radius = circleRadius * 0.6f;

        topPoint = new Vector2(radius *  (float) Math.sin(Math.PI * 0.2 ) + scoreTable.getWidth() * 0.5f, radius *  (float) Math.cos(Math.PI * 0.2 ) + scoreTable.getHeight() * 0.5f);
        // The right and left points use 0.51 and 0.49 of the width instead of 0.5, which moves
        // each of them outward by one percent of the width beyond the plain radius.
        rightPoint = new Vector2(radius + scoreTable.getWidth() * 0.51f, scoreTable.getHeight() * 0.5f);
        // The remaining points reuse coordinates. bottomLeftPoint sits below the center at
        // topPoint's x, bottomPoint mirrors it to the left, and leftTopPoint takes bottomPoint's x
        // with topPoint's y. The result is six points: four at ±36 degrees from the vertical and
        // two on the horizontal axis.
        bottomLeftPoint = new Vector2(topPoint.x, -radius *  (float) Math.cos(Math.PI * 0.2 ) + scoreTable.getHeight() * 0.5f);
        bottomPoint = new Vector2(scoreTable.getWidth() * 0.5f - radius *  (float) Math.sin(Math.PI * 0.2 ), bottomLeftPoint.y);
        leftPoint = new Vector2(scoreTable.getWidth() * 0.49f - radius , rightPoint.y);
        leftTopPoint = new Vector2(bottomPoint.x, topPoint.y);

        Label iconE = new Label("E", skin, "icons");
        // Starts true and is cleared by any continent whose clean flag is false, so the center
        // icon turns gold only when all six flags are set.
        boolean audioSoon = true;

        // Each icon takes its continent color when the continent is clean and slateGray otherwise.
        // Icons are added as free actors, not table cells, so setPosition with Align.center puts
        // their centers exactly on the ring points.
        if (afClean)
            iconE.setColor(UiConstants.paleYellow);
        else {
            audioSoon = false;
            iconE.setColor(UiConstants.slateGray);
        }
        scoreTable.addActor(iconE);
        iconE.setPosition(topPoint.x, topPoint.y, Align.center);

        Label iconF = new Label("F", skin, "icons");

        if (asClean)
            iconF.setColor(UiConstants.violetBlue);
        else {
            iconF.setColor(UiConstants.slateGray);
            audioSoon = false;
        }
        scoreTable.addActor(iconF);
        iconF.setPosition(rightPoint.x, rightPoint.y, Align.center);

        Label iconG = new Label("G", skin, "icons");

        if (auClean)
            iconG.setColor(UiConstants.mint);
        else {
            iconG.setColor(UiConstants.slateGray);
            audioSoon = false;
        }
        scoreTable.addActor(iconG);
        iconG.setPosition(bottomPoint.x, bottomPoint.y, Align.center);

        Label iconH = new Label("H", skin, "icons");

        if (euClean)
            iconH.setColor(UiConstants.azure);
        else {
            iconH.setColor(UiConstants.slateGray);
            audioSoon = false;
        }
        scoreTable.addActor(iconH);
        iconH.setPosition(leftTopPoint.x, leftTopPoint.y, Align.center);

        Label iconI = new Label("I", skin, "icons");

        if (naClean)
            iconI.setColor(UiConstants.coral);
        else {
            iconI.setColor(UiConstants.slateGray);
            audioSoon = false;
        }
        scoreTable.addActor(iconI);
        iconI.setPosition(leftPoint.x, leftPoint.y, Align.center);

        Label iconJ = new Label("J", skin, "icons");

        if (saClean)
            iconJ.setColor(UiConstants.orangeBright);
        else {
            iconJ.setColor(UiConstants.slateGray);
            audioSoon = false;
        }
        scoreTable.addActor(iconJ);
        iconJ.setPosition(bottomLeftPoint.x, bottomLeftPoint.y, Align.center);

        Label iconD = new Label("D", skin, "icons");
        iconD.setColor(audioSoon ? UiConstants.gold : UiConstants.slateGray);
        scoreTable.addActor(iconD);
        iconD.setPosition(scoreTable.getWidth() * 0.5f, scoreTable.getHeight() * 0.5f, Align.center);
    }

    /**
     * Builds the header row with the fail count and the fails toggle, then a chartStack holding
     * the layers that the toggle switches between. The fails-list layer is added only when
     * failedGames is positive, and the ring or map layer is stacked after it.
     */
    public void buildHeader(Table scoreTable) {

        scoreTable.top();
        scoreTable.left();

        Table failsRow = new Table();

        scoreTable.add(failsRow).height(rowHeight * 1.3f).padTop(spacingS * 2).padLeft(smallPad).padRight(smallPad).expandX().fill();

        Label failLabel = new Label("y", skin, "icons");
        failLabel.setAlignment(Align.center);
        failLabel.setColor(UiConstants.nearBlack);

        Container<Label> failBox = new Container<>(failLabel);
        failBox.setBackground(skin.getDrawable("more-lighter"));

        failsRow.add(failBox).width((int) (screenWidth * 0.08f)).height(rowHeight * 1.3f).fill();

        Label failsLabel = new Label("" + failedGames, skin, "small-dark");
        Container<Label> failsBox = new Container<>(failsLabel);

        // The box color follows the count: 0 is green, 1 to 9 yellow, and 10 or more red.
        if (failedGames == 0)
            failsBox.setBackground(skin.getDrawable("green-tinted"));
        else if (failedGames > 9){
            failsBox.setBackground(skin.getDrawable("red-tinted"));
        }
        else
            failsBox.setBackground(skin.getDrawable("yellow-tinted"));
        failsRow.add(failsBox).width((int) (screenWidth * 0.08f)).height(rowHeight * 1.3f).fill();

        if (failedGames > 0) {

            // Button flips its checked state on each click before firing the ChangeEvent, so
            // isChecked gives the new state. Checked shows the list and relabels the button
            // HIDE_FAILS; unchecked restores the chart.
            TextButton failsButton = new TextButton(gameContext.uiContext.bundle.get("SHOW_FAILS"), skin, "flag-show-fails");
            failsButton.addListener(new ChangeListener() {

                @Override
                public void changed(ChangeEvent event, Actor actor) {

                    gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.switchSound);
                    if (gameContext.saveData.vibrationEnabled) {
                        GameHolder.audio.vibrate(75);
                    }

                    if (failsButton.isChecked()) {
                        showFails();
                        failsButton.setText(gameContext.uiContext.bundle.get("HIDE_FAILS"));
                    } else {
                        hideFails();
                        failsButton.setText(gameContext.uiContext.bundle.get("SHOW_FAILS"));
                    }
                }
            });

            failsRow.add(failsButton).height(rowHeight * 1.3f).expandX().fill();
        }

        scoreTable.row();
        chartStack = new Stack();
        scoreTable.add(chartStack).expand().fill();

        // failsTable is built only here, and the toggle that uses it exists only under the same
        // condition, so the toggle reaches showFails and hideFails only when failsTable is
        // non-null.
        if (failedGames > 0) {

            failsTable = new Table();
            failsTable.setFillParent(true);
            chartStack.add(failsTable);

            buildFailsList(failsTable);
        }

        // These two conditions are exact opposites, so each call builds exactly one layer: the
        // icon ring when inProgress is set and notStarted is not, and the stats labels over
        // mapView otherwise.
        if (inProgress && !notStarted) {

            // mapView's dirty flag is cleared for the ring layer and set for the stats layer. Only
            // the stats branch makes mapView the context's musicPlayer, whose flag showBreakDialog
            // later saves and restores.
            mapView.clearDirty();

            gameTable = new Table();
            gameTable.setFillParent(true);
            chartStack.add(gameTable);

            buildFlagCircle(gameTable);
        }

        if (!inProgress || notStarted) {

            gameContext.musicPlayer = mapView;

            statsTable = new Table();
            statsTable.setFillParent(true);
            chartStack.add(statsTable);

            buildPercentLabels(statsTable);

            mapView.markDirty();
        }

    }

    /**
     * Fills the right side of the map row with points and seconds per country. A break button is
     * added once inProgress and notStarted are both false. Empty expanding cells above and below
     * center the block vertically.
     */
    public void buildScorePanel(Table avgTable) {

        avgTable.top();

        avgTable.add().expand(); // spacer
        avgTable.row();

        Table cTable = new Table();
        avgTable.add(cTable).height(rowHeight).padBottom(spacingM * 3);

        Label iconA = new Label("c", skin, "icons");
        iconA.setColor(UiConstants.gold);

        cTable.add(iconA).padRight(spacingS);
        Label pointsLabel = new Label("", skin, "caps-soft");

        // %,d groups digits with the default locale's separator, for example 12345 becomes 12,345
        // in an English locale.
        pointsLabel.setText(String.format("%,d", points));
        cTable.add(pointsLabel);

        avgTable.row();

        Table sTable = new Table();
        avgTable.add(sTable).expandX().padBottom(spacingS * 3).height(screenWidth / 13);

        Label iconS = new Label("S", skin, "icons");
        iconS.setColor(UiConstants.midGray);
        sTable.add(iconS).padRight(spacingS);

        // The value is formatted to one decimal, then replaced by '--' while secPerCountry still
        // holds its negative default.
        Label timeLabel =  new Label(String.format("%.1f", secPerCountry), skin, "huge-soft");

        if (secPerCountry < 0)
            timeLabel.setText("--");

        timeLabel.setColor(UiConstants.magenta);
        timeLabel.setAlignment(Align.center);

        sTable.add(timeLabel);

        avgTable.row();

        Label secondsLabel = new Label(gameContext.uiContext.bundle.get("SEC_PER_COUNTRY"), skin, "small");
        secondsLabel.setAlignment(Align.center);
        secondsLabel.setColor(UiConstants.midGray);

        avgTable.add(secondsLabel).height(rowHeight);
        avgTable.row();

        avgTable.add().expand(); // spacer

        // Tapping break plays the fail sound, vibrates for 300 ms when vibration is enabled, and
        // opens the confirmation dialog. The reset itself happens only after OK is pressed there.
        if (!inProgress && !notStarted) {
            avgTable.row();
            TextButton breakButton = new TextButton(gameContext.uiContext.bundle.get("BREAK"), skin, "break-flag-game");

            breakButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {

                    gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.failSound);
                    if (gameContext.saveData.vibrationEnabled) {
                        GameHolder.audio.vibrate(300);
                    }

                    showBreakDialog();
                }
            });

            avgTable.add(breakButton).fill().height(rowHeight * 1.2f).padLeft(spacingS * 2).padRight(spacingS * 2).padBottom(spacingM).expandX();
        }
    }

    /**
     * Builds a tabbed box: a high-score view in which three centered tables fade in turn, and an
     * averages list in a scroll pane. Two stage.draw() calls lay out the tree first, so the tab
     * widths and centering positions come from real sizes. The tab buttons then toggle which of
     * the two views is visible.
     */
    public void buildAveragesPanel(Table leftTable) {

        leftTable.setBackground(skin.getDrawable("light"));

        gameContext.stage.draw();

        // Read after the draw so that each tab button gets half of the laid-out width.
        float smallBw = leftTable.getWidth();

        Table buttonTable = new Table();
        leftTable.add(buttonTable).height(rowHeight * 1.2f).growX();

        highScoreButton = new TextButton(gameContext.uiContext.bundle.get("highScore"), skin, "flag-hs-avg");
        highScoreButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {

                gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.switchSound);
                if (gameContext.saveData.vibrationEnabled) {
                    GameHolder.audio.vibrate(75);
                }

                showHighScore();
            }
        });

        highScoreButton.setChecked(true);
        buttonTable.add(highScoreButton).width(smallBw * 0.5f).expandY().fill();

        avgButton = new TextButton(gameContext.uiContext.bundle.get("avg"), skin, "flag-hs-avg");
        avgButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {

                gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.switchSound);
                if (gameContext.saveData.vibrationEnabled) {
                    GameHolder.audio.vibrate(75);
                }

                showAverages();
            }
        });

        buttonTable.add(avgButton).width(smallBw * 0.5f).expandY().fill();

        leftTable.row();
        Container<Label> label2 = new Container<>();
        label2.setBackground(skin.getDrawable("purple-flag"));
        leftTable.add(label2).height(lineHeight).growX();

        leftTable.row();
        Stack averageStack = new Stack();
        leftTable.add(averageStack).grow();

        avgTable = new Table();
        avgTable.setFillParent(true);
        averageStack.addActor(avgTable);

        // The three tables are added as free actors rather than cells, so they overlap and are
        // centered by hand after the second draw.
        Table pointsTable = new Table();
        avgTable.addActor(pointsTable);

        Label expLabel = new Label("C", skin, "icons");
        expLabel.setColor(UiConstants.gold);
        pointsTable.add(expLabel).padRight(spacingS * 2);

        Label pointsLabel = new Label("", skin, "huge-soft");
        pointsLabel.setColor(UiConstants.paleRose);

        // A negative high score shows '--'; zero and positive values are grouped with %,d.
        if (highScorePoints < 0)
            pointsLabel.setText("--");
        else
            pointsLabel.setText(String.format("%,d", highScorePoints));
        pointsTable.add(pointsLabel).height(gameContext.uiContext.fonts.bigCapsFont.getLineHeight());

        Table timeTable = new Table();
        avgTable.addActor(timeTable);
        // Starts invisible so that only the points table shows at first.
        timeTable.addAction(Actions.fadeOut(0f));

        Label iconS = new Label("S", skin, "icons");
        iconS.setColor(UiConstants.lightGray);

        timeTable.add(iconS).spaceRight(spacingS);

        String tlString = highScoreSecPerCountry > 0 ? String.format("%.1f", highScoreSecPerCountry) : "--";

        timeTable.add(new Label(tlString, skin, "huge-soft"));

        timeTable.row();

        timeTable.add(new Label(gameContext.uiContext.bundle.get("SEC_PER_COUNTRY"), skin, "small-semi-shine")).colspan(2);

        Table failsTable = new Table();
        avgTable.addActor(failsTable);
        failsTable.addAction(Actions.fadeOut(0f));

        Label failLabel = new Label("y", skin, "icons");
        failLabel.setColor(UiConstants.lightGray);

        failsTable.add(failLabel).padRight(spacingS * 2);

        Label failsLabel = new Label("", skin, "fails");

        if (highScoreFails >= 0)
            failsLabel.setText(String.format("%,d", highScoreFails));
        else
            failsLabel.setText("--");

        failsTable.add(failsLabel).height(gameContext.uiContext.fonts.bigCapsFont.getLineHeight());

        // A second layout pass makes avgTable's size known, and each of the three tables is then
        // centered on the same point.
        gameContext.stage.draw();
        pointsTable.setPosition(avgTable.getWidth() * 0.5f, avgTable.getHeight() * 0.5f, Align.center);

        timeTable.setPosition(avgTable.getWidth() * 0.5f, avgTable.getHeight() * 0.5f, Align.center);

        failsTable.setPosition(avgTable.getWidth() * 0.5f, avgTable.getHeight() * 0.5f, Align.center);

        // Each loop lasts 13 s. The points table is visible from 0 to 4 s, fades out by 4.5 s,
        // stays hidden until 12.5 s and fades back by 13 s. The time and fails tables start hidden
        // and fade in at 8 s, but act(4f) below runs the time table four seconds ahead. So the
        // time table shows from about 4 to 8.5 s and the fails table from about 8.5 to 12.5 s,
        // giving points, time and fails in turn.
        pointsTable.addAction(Actions.forever(Actions.sequence(Actions.delay(4f), Actions.fadeOut(0.5f), Actions.delay(8f), Actions.fadeIn(0.5f))));

        timeTable.addAction(Actions.forever(Actions.sequence(Actions.delay(8f), Actions.fadeIn(0.5f), Actions.delay(4f), Actions.fadeOut(0.5f))));

        // Advancing by 4 s also completes the zero-length fade-out added earlier, so the time
        // table stays hidden until its shifted fade-in.
        timeTable.act(4f);

        failsTable.addAction(Actions.forever(Actions.sequence(Actions.delay(8f), Actions.fadeIn(0.5f), Actions.delay(4f), Actions.fadeOut(0.5f))));

        Table avgListTable = new Table();
        avgListTable.top();

        // Scrolls vertically only, with the scroll bars kept visible and vertical overscroll
        // allowed. It fills the stack on top of the high-score view and starts hidden.
        avgScrollPane = new ScrollPane(avgListTable, skin,"flag-avg-list");
        avgScrollPane.setFadeScrollBars(false);
        avgScrollPane.setOverscroll(false, true);
        avgScrollPane.setScrollingDisabled(true, false);
        avgScrollPane.setSmoothScrolling(true);
        avgScrollPane.setFillParent(true);

        averageStack.addActor(avgScrollPane);

        avgListTable.add(new Label(" " + gameContext.uiContext.bundle.get("avg_perc_time"), skin, "avg-tac")).height(rowHeight).expandX().left().fill();

        // Values print with two decimals plus a trailing space that pads them from the right edge.
        // '--' replaces avgPercTime when it is not positive and failsPerGame when it is negative.
        String time = avgPercTime > 0  ? String.format("%.2f",avgPercTime) + " " : "-- ";

        Label tpLabel = new Label(time, skin, "avg-tac-value");
        tpLabel.setAlignment(Align.right);
        avgListTable.add(tpLabel).expandX().height(rowHeight).fill().right();

        avgListTable.row();

        avgListTable.add(new Label(" " + gameContext.uiContext.bundle.get("fails_per_game"), skin, "avg-tic")).height(rowHeight).expandX().fill().left();

        String fp = !(failsPerGame < 0) ? String.format("%.2f",  failsPerGame) + " " : "-- ";

        Label flpgLabel = new Label(fp, skin, "avg-tic-value");
        flpgLabel.setAlignment(Align.right);
        avgListTable.add(flpgLabel).expandX().height(rowHeight).fill().right();

        // Continent rows alternate between the avg-tac and avg-tic styles. Each shows that
        // continent's average fails times ten, as formatted by UiConstants.formatDecimal.
        avgListTable.row();
        avgListTable.add(new Label(" " + gameContext.uiContext.bundle.get("af_Fails"), skin, "avg-tac")).height(rowHeight).expandX().fill().left();

        Label afLabel = new Label(UiConstants.formatDecimal(afAvgFails) + " ", skin, "avg-tac-value");
        afLabel.setAlignment(Align.right);
        avgListTable.add(afLabel).expandX().height(rowHeight).fill().right();

        avgListTable.row();
        avgListTable.add(new Label(" " + gameContext.uiContext.bundle.get("as_Fails"), skin, "avg-tic")).height(rowHeight).expandX().fill().left();

        Label asLabel = new Label(UiConstants.formatDecimal(asAvgFails) + " ", skin, "avg-tic-value");
        asLabel.setAlignment(Align.right);
        avgListTable.add(asLabel).expandX().height(rowHeight).fill().right();

        avgListTable.row();
        avgListTable.add(new Label(" " + gameContext.uiContext.bundle.get("au_Fails"), skin, "avg-tac")).height(rowHeight).expandX().fill().left();

        Label auLabel = new Label(UiConstants.formatDecimal(auAvgFails) + " ", skin, "avg-tac-value");
        auLabel.setAlignment(Align.right);
        avgListTable.add(auLabel).expandX().height(rowHeight).fill().right();

        avgListTable.row();
        avgListTable.add(new Label(" " + gameContext.uiContext.bundle.get("eu_Fails"), skin, "avg-tic")).height(rowHeight).expandX().fill().left();

        Label euLabel = new Label(UiConstants.formatDecimal(euAvgFails) + " ", skin, "avg-tic-value");
        euLabel.setAlignment(Align.right);
        avgListTable.add(euLabel).expandX().height(rowHeight).fill().right();

        avgListTable.row();
        avgListTable.add(new Label(" " + gameContext.uiContext.bundle.get("na_Fails"), skin, "avg-tac")).height(rowHeight).expandX().fill().left();

        Label naLabel = new Label(UiConstants.formatDecimal(naAvgFails) + " ", skin, "avg-tac-value");
        naLabel.setAlignment(Align.right);
        avgListTable.add(naLabel).expandX().height(rowHeight).fill().right();

        avgListTable.row();
        avgListTable.add(new Label(" " + gameContext.uiContext.bundle.get("sa_Fails"), skin, "avg-tic")).height(rowHeight).expandX().fill().left();

        Label saLabel = new Label(UiConstants.formatDecimal(saAvgFails) + " ", skin, "avg-tic-value");
        saLabel.setAlignment(Align.right);
        avgListTable.add(saLabel).expandX().height(rowHeight).fill().right();

        avgListTable.row();

        avgScrollPane.setVisible(false);
    }

    /**
     * Stacks the knowledge and improve tables in the same space and makes them alternate in a 13 s
     * loop. The knowledge table is visible for the first 6 s. The improve table starts faded out,
     * fades in at 6 s and fades out at 12.5 s while the knowledge table fades back in.
     */
    public void buildTabs(Stack rightStack) {

        buildKnowledgePanel(rightStack);
        buildImproveList(rightStack);

        knowledgeTable.addAction(Actions.forever(Actions.sequence(Actions.delay(6f), Actions.fadeOut(0.5f), Actions.delay(6f), Actions.fadeIn(0.5f))));

        improveTable.addAction(Actions.fadeOut(0f));
        improveTable.addAction(Actions.forever(Actions.sequence(Actions.delay(6f), Actions.fadeIn(0.5f), Actions.delay(6f), Actions.fadeOut(0.5f))));
    }

    /**
     * A single row showing the completed games count, then a gold icon and the unfailingGames
     * count, each cell twice rowHeight tall.
     */
    public void buildCompletedRow(Table bottomTable) {

        bottomTable.setBackground(skin.getDrawable("light"));

        bottomTable.add(new Label(gameContext.uiContext.bundle.get("COMPLETED_GAMES") + "  :  " + completedGames, skin, "small-semi-shine")).height(rowHeight * 2).spaceRight(spacingL);
        Label iconD =  new Label("d", skin, "icons");
        iconD.setColor(UiConstants.gold);
        bottomTable.add(iconD).height(rowHeight * 2).spaceRight(spacingS);

        bottomTable.add(new Label("" + unfailingGames, skin, "small-soft")).height(rowHeight * 2);
    }

    /**
     * Lists every country with positive flag_fails in a vertical scroll pane, worst first. The
     * table starts hidden and is shown by showFails. The query joins the user table with countries
     * on _id and reads the name from the column named by the localField bundle entry, so the name
     * language follows the bundle.
     */
    public void buildFailsList(Table failsTable) {

        failsTable.top();

        Table failedTable = new Table();
        failedTable.top();
        failedTable.padLeft(2).padRight(2);
        String userTable = quotedUserTable();
        gameContext.queryResult = gameContext.database.query("SELECT countries." + gameContext.uiContext.bundle.get("localField") + ", " + userTable + ".flag_fails, " + userTable + "._id FROM countries, " + userTable + " WHERE " + userTable + "._id = countries._id AND " + userTable + ".flag_fails > 0 ORDER BY " + userTable + ".flag_fails DESC");

        int i = 0;
        // i counts rows from 1. Odd rows get the dark background and the small-lighter style, even
        // rows the medium background and small-lighter-back, which gives alternating stripes.
        while (gameContext.queryResult.next()) {


            i++;
            Container<Image> imageContainer = new Container<>();
            String color;
            if ((i % 2) > 0)  {
                imageContainer.setBackground(gameContext.uiContext.skin.getDrawable("dark"));
                color = "small-lighter";
            }else {
                imageContainer.setBackground(gameContext.uiContext.skin.getDrawable("medium"));
                color = "small-lighter-back";
            }
            // Column 2 is the row's _id, used as the region name in the tiny flags atlas.
            Image flagImage = new Image(gameContext.uiContext.tinyFlagsAtlas.findRegion( gameContext.queryResult.getString(2)));
            flagImage.setScaling(Scaling.fit);
            imageContainer.setActor(flagImage);

            failedTable.add(imageContainer).height(rowHeight).width(rowHeight * 1.24f).fill();

            String countryNameString = gameContext.queryResult.getString(0);
            // Names longer than 20 characters are cut to their first 19 plus an ellipsis, so a
            // 25-character name shows 19 characters and '...'. Every name gets a leading space.
            String textName = countryNameString.length() > 20 ? " " + countryNameString.substring(0, 19) + "..." : " " + countryNameString;

            failedTable.add(new Label(textName, skin, color)).height(rowHeight).left().expandX().fill();

            String textValue =  " " + gameContext.queryResult.getInt(1);
            // Fail counts of 11 or more print as ' X' instead of the number.
            if (gameContext.queryResult.getInt(1) >= 11)
                textValue = " X";

            Label fLabel = new Label(textValue, skin, color);
            fLabel.setAlignment(Align.right);

            failedTable.add(fLabel).height(rowHeight).width(0).fill();

            failedTable.row();
        }

        ScrollPane scrollPane = new ScrollPane(failedTable, skin, "flag-fails-list");
        scrollPane.setFadeScrollBars(false);
        scrollPane.setOverscroll(false, true);
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setSmoothScrolling(true);

        failsTable.add(scrollPane).expand().fill().padRight(smallPad).padLeft( smallPad ).padBottom(spacingS * 2);

        failsTable.setVisible( false);

    }

    /**
     * Draws six vertical bars, one per continent, whose filled part is that continent's fail
     * share. Each bar column is a table with a ceiling cell above the colored bar, and the two
     * heights always add up to the same shared room, so the tops of all columns line up.
     */
    public final void buildKnowledgePanel(Stack rightStack) {

        knowledgeTable = new Table();
        knowledgeTable.setFillParent(true);
        rightStack.addActor(knowledgeTable);

        knowledgeTable.setBackground(skin.getDrawable("light"));

        knowledgeTable.top();

        Label knowledgeLabel = new Label(gameContext.uiContext.bundle.get("knowledge_level"), skin, "small-soft");
        knowledgeLabel.setAlignment(Align.center);
        Container<Label> knowledgeBox = new Container<>(knowledgeLabel);

        knowledgeBox.setBackground(skin.getDrawable("lighter"));
        knowledgeTable.add(knowledgeBox).height(rowHeight * 1.2f).expandX().fill();

        knowledgeTable.row();

        Container<Label> label2 = new Container<>();
        label2.setBackground(skin.getDrawable("purple-flag"));

        knowledgeTable.add(label2).height(lineHeight).growX();
        knowledgeTable.row();

        // Bar width is 1.75 medium spacings, for example 38 px at width 1080. The gaps at the two
        // ends are four small spacings wide.
        int barWidth = (int) (spacingM * 1.75f);
        int spacing = spacingS * 4;
        int barHeight = rowHeight;
        float ratio = (screenHeight * 1.0f / screenWidth);
        // Extra vertical padding grows on taller screens: clamp((height/width − 1.6) × 10, 0, 3)
        // medium spacings. At 1920 × 1080 the ratio is about 1.78, giving about 1.78 spacings,
        // roughly 39 px. A ratio of 1.6 or less adds nothing, and 1.9 or more adds three spacings.
        float spaceValue = spacingM * MathUtils.clamp((ratio - 1.6f) * 10, 0, 3);

        Table knowledgeBarTable = new Table();
        knowledgeTable.add(knowledgeBarTable).padTop(spaceValue).padBottom(spaceValue).grow();

        // Empty expanding cells between the bars spread them evenly, and the fixed-width cells at
        // both ends keep the outer bars off the edges.
        Cell<Table> leftCell = knowledgeBarTable.add();
        leftCell.width(spacing).expandY();
        Table afBarTable = new Table();
        Cell<Table> afBarCell = knowledgeBarTable.add(afBarTable);
        afBarCell.width(barWidth).growY();

        knowledgeBarTable.add().expand();

        Table asBarTable = new Table();
        knowledgeBarTable.add(asBarTable).width(barWidth).growY();
        knowledgeBarTable.add().expand();

        Table ocBarTable = new Table();
        knowledgeBarTable.add(ocBarTable).width(barWidth).growY();
        knowledgeBarTable.add().expand();

        Table euBarTable = new Table();
        knowledgeBarTable.add(euBarTable).width(barWidth).growY();
        knowledgeBarTable.add().expand();

        Table naBarTable = new Table();
        knowledgeBarTable.add(naBarTable).width(barWidth).growY();
        knowledgeBarTable.add().expand();

        Table saBarTable = new Table();
        knowledgeBarTable.add(saBarTable).width(barWidth).growY();
        knowledgeBarTable.add().width(spacing).expandY();

        gameContext.stage.draw();

        // The bar column's height after layout, minus the label row and the bottom spacer, is the
        // room the bars and ceilings share. This only holds after the stage.draw() call above.
        int allH = (int) (afBarTable.getHeight()) - barHeight - spacingM * 2;

        Container<Group> afCeiling = new Container<>();
        afCeiling.setBackground(skin.getDrawable("more-lighter-ceiling"));

        Container<Group> asCeiling = new Container<>();
        asCeiling.setBackground(skin.getDrawable("more-lighter-ceiling"));

        Container<Group> ocCeiling = new Container<>();
        ocCeiling.setBackground(skin.getDrawable("more-lighter-ceiling"));

        Container<Group> euCeiling = new Container<>();
        euCeiling.setBackground(skin.getDrawable("more-lighter-ceiling"));

        Container<Group> naCeiling = new Container<>();
        naCeiling.setBackground(skin.getDrawable("more-lighter-ceiling"));

        Container<Group> saCeiling = new Container<>();
        saCeiling.setBackground(skin.getDrawable("more-lighter-ceiling"));

        // AF bar
        int afH = (int) (afFailShare * allH) + 1;
        // The filled height is the fail share times the shared room, plus one, so a zero share
        // still shows a one-pixel bar; the ceiling takes the rest. With allH 300 and a share of
        // 0.28, the bar is 84 + 1 = 85 px under a 215 px ceiling. The same steps repeat for each
        // continent below.
        afBarTable.bottom();
        // columnDefaults fixes every cell in the column to the bar width, so the ceiling, the bar
        // and the label line up.
        afBarTable.columnDefaults(0).width(barWidth);
        afBarTable.add(afCeiling).height(allH - afH);
        afBarTable.row();

        Container<Actor> afBar = new Container<>();
        afBar.setBackground(skin.getDrawable("yellow"));

        afBarTable.add(afBar).height(afH).expandX().fill();
        afBarTable.row();

        Label afLabel =  new Label( "AF", skin, "small-semi-shine");
        afLabel.setAlignment(Align.center);

        afBarTable.add(afLabel).height(rowHeight).growX();
        afBarTable.row();

        // Trailing spacer one medium spacing tall. Together with the rowHeight label, it makes up
        // the amounts subtracted from the column height when allH was computed.
        afBarTable.add().height(spacingM);

        // AS bar
        int asH = (int) (asFailShare * allH) + 1;
        asBarTable.bottom();
        asBarTable.columnDefaults(0).width(barWidth);
        asBarTable.add(asCeiling).height(allH - asH);
        asBarTable.row();

        Container<Actor> asBar = new Container<>();
        asBar.setBackground(skin.getDrawable("purple"));

        asBarTable.add(asBar).height(asH).expandX().fill();
        asBarTable.row();

        Label asLabel =  new Label( "AS", skin, "small-semi-shine");
        asLabel.setAlignment(Align.center);

        asBarTable.add(asLabel).height(rowHeight).growX();
        asBarTable.row();

        asBarTable.add().height(spacingM);

        // OC bar
        int ocH = (int) (auFailShare * allH) + 1;
        // The OC column uses the au counters, as the percent labels do.
        ocBarTable.bottom();
        ocBarTable.columnDefaults(0).width(barWidth);
        ocBarTable.add(ocCeiling).height(allH - ocH);
        ocBarTable.row();

        Container<Actor> ocBar = new Container<>();
        ocBar.setBackground(skin.getDrawable("green"));

        ocBarTable.add(ocBar).height(ocH).expandX().fill();
        ocBarTable.row();

        Label ocLabel =  new Label( "OC", skin, "small-semi-shine");
        ocLabel.setAlignment(Align.center);

        ocBarTable.add(ocLabel).height(rowHeight).growX();
        ocBarTable.row();

        ocBarTable.add().height(spacingM);

        // EU bar
        int euH = (int) (euFailShare * allH) + 1;
        euBarTable.bottom();
        euBarTable.columnDefaults(0).width(barWidth);
        euBarTable.add(euCeiling).height(allH - euH);
        euBarTable.row();

        Container<Actor> euBar = new Container<>();
        euBar.setBackground(skin.getDrawable("cyan"));

        euBarTable.add(euBar).height(euH).expandX().fill();
        euBarTable.row();

        Label euLabel =  new Label( "EU", skin, "small-semi-shine");
        euLabel.setAlignment(Align.center);

        euBarTable.add(euLabel).height(rowHeight).growX();
        euBarTable.row();

        euBarTable.add().height(spacingM);

        // NA bar
        int naH = (int) (naFailShare * allH) + 1;
        naBarTable.bottom();
        naBarTable.columnDefaults(0).width(barWidth);
        naBarTable.add(naCeiling).height(allH - naH);
        naBarTable.row();

        Container<Actor> naBar = new Container<>();
        naBar.setBackground(skin.getDrawable("red"));

        naBarTable.add(naBar).height(naH).expandX().fill();
        naBarTable.row();

        Label naLabel =  new Label( "NA", skin, "small-semi-shine");
        naLabel.setAlignment(Align.center);

        naBarTable.add(naLabel).height(rowHeight).growX();
        naBarTable.row();

        naBarTable.add().height(spacingM);

        // SA bar
        int saH = (int) (allH * saFailShare) + 1;
        saBarTable.bottom();
        saBarTable.columnDefaults(0).width(barWidth);
        saBarTable.add(saCeiling).height(allH - saH);
        saBarTable.row();

        Container<Actor> saBar = new Container<>();
        saBar.setBackground(skin.getDrawable("orange"));

        saBarTable.add(saBar).height(saH).expandX().fill();
        saBarTable.row();

        Label saLabel =  new Label( "SA", skin, "small-semi-shine");
        saLabel.setAlignment(Align.center);

        saBarTable.add(saLabel).height(rowHeight).growX();
        saBarTable.row();

        saBarTable.add().height(spacingM);
    }

    /**
     * Arranges six continent label pairs around the mapView ring, plus a solved-over-total
     * fraction at the center, then sends the ring center and the solved ratios to mapView. Each
     * continent has a name label and a solved/total label at the same point, alternating in a 7 s
     * loop: the name shows first and the count starts faded out.
     */
    public void buildPercentLabels(Table statsTable) {

        // Lays out the stage first so that statsTable's size and position are real before any
        // point is computed.
        gameContext.stage.draw();

        Label afName = new Label("AF", skin, "small");
        afName.setColor(UiConstants.khaki);
        afName.addAction(Actions.forever(Actions.sequence(Actions.delay(3f), Actions.fadeOut(0.5f), Actions.delay(3f), Actions.fadeIn(0.5f))));
        statsTable.addActor(afName);

        Label afSolved = new Label(solvedAfCount + "/" + totalAfWithSolved, skin, "small");
        afSolved.setColor(UiConstants.khaki);
        afSolved.addAction(Actions.fadeOut(0f));
        afSolved.addAction(Actions.forever(Actions.sequence(Actions.delay(3f), Actions.fadeIn(0.5f), Actions.delay(3f), Actions.fadeOut(0.5f))));
        statsTable.addActor(afSolved);

        Label asName = new Label("AS", skin, "small");
        asName.setColor(UiConstants.indigo);
        asName.addAction(Actions.forever(Actions.sequence(Actions.delay(3f), Actions.fadeOut(0.5f), Actions.delay(3f), Actions.fadeIn(0.5f))));
        statsTable.addActor(asName);

        Label asSolved = new Label(solvedAsCount + "/" + totalAsWithSolved, skin, "small");
        asSolved.setColor(UiConstants.indigo);
        asSolved.addAction(Actions.fadeOut(0f));
        asSolved.addAction(Actions.forever(Actions.sequence(Actions.delay(3f), Actions.fadeIn(0.5f), Actions.delay(3f), Actions.fadeOut(0.5f))));
        statsTable.addActor(asSolved);

        Label saName = new Label("SA", skin, "small");
        saName.setColor(UiConstants.brown);
        saName.addAction(Actions.forever(Actions.sequence(Actions.delay(3f), Actions.fadeOut(0.5f), Actions.delay(3f), Actions.fadeIn(0.5f))));
        statsTable.addActor(saName);

        Label saSolved = new Label(solvedSaCount + "/" + totalSaWithSolved, skin, "small");
        saSolved.setColor(UiConstants.brown);
        saSolved.addAction(Actions.fadeOut(0f));
        saSolved.addAction(Actions.forever(Actions.sequence(Actions.delay(3f), Actions.fadeIn(0.5f), Actions.delay(3f), Actions.fadeOut(0.5f))));
        statsTable.addActor(saSolved);

        Label ocName = new Label("OC", skin, "small");
        ocName.setColor(UiConstants.jade);
        ocName.addAction(Actions.forever(Actions.sequence(Actions.delay(3f), Actions.fadeOut(0.5f), Actions.delay(3f), Actions.fadeIn(0.5f))));
        statsTable.addActor(ocName);

        Label ocSolved = new Label(solvedAuCount + "/" + totalAuWithSolved, skin, "small");
        ocSolved.setColor(UiConstants.jade);
        ocSolved.addAction(Actions.fadeOut(0f));
        ocSolved.addAction(Actions.forever(Actions.sequence(Actions.delay(3f), Actions.fadeIn(0.5f), Actions.delay(3f), Actions.fadeOut(0.5f))));
        statsTable.addActor(ocSolved);

        Label naName = new Label("NA", skin, "small");
        naName.setColor(UiConstants.maroon);
        naName.addAction(Actions.forever(Actions.sequence(Actions.delay(3f), Actions.fadeOut(0.5f), Actions.delay(3f), Actions.fadeIn(0.5f))));
        statsTable.addActor(naName);

        Label naSolved = new Label(solvedNaCount + "/" + totalNaWithSolved, skin, "small");
        naSolved.setColor(UiConstants.maroon);
        naSolved.addAction(Actions.fadeOut(0f));
        naSolved.addAction(Actions.forever(Actions.sequence(Actions.delay(3f), Actions.fadeIn(0.5f), Actions.delay(3f), Actions.fadeOut(0.5f))));
        statsTable.addActor(naSolved);

        Label euName = new Label("EU", skin, "small");
        euName.setColor(UiConstants.ocean);
        euName.addAction(Actions.forever(Actions.sequence(Actions.delay(3f), Actions.fadeOut(0.5f), Actions.delay(3f), Actions.fadeIn(0.5f))));
        statsTable.addActor(euName);

        Label euSolved = new Label(solvedEuCount + "/" + totalEuWithSolved, skin, "small");
        euSolved.setColor(UiConstants.ocean);
        euSolved.addAction(Actions.fadeOut(0f));
        euSolved.addAction(Actions.forever(Actions.sequence(Actions.delay(3f), Actions.fadeIn(0.5f), Actions.delay(3f), Actions.fadeOut(0.5f))));
        statsTable.addActor(euSolved);

        // The center fraction shows solvedCount above a thin rule screenWidth/360 tall (3 px at
        // width 1080), with the sum of solved and unsolved rows below it.
        Table ratioTable = new Table();

        ratioTable.add(new Label(" " + solvedCount + " ", skin, "small-more-lighter"));

        ratioTable.row();

        Container<Label> label2 = new Container<>();
        label2.setBackground(skin.getDrawable(("more-lighter")));
        ratioTable.add(label2).height(screenWidth / 360).growX();

        ratioTable.row();

        ratioTable.add(new Label(" " + (solvedCount + unsolvedCount)  + " ", skin, "small-more-lighter"));

        statsTable.addActor(ratioTable);

        textWidth = gameContext.uiContext.fonts.smallFont.getCapHeight();
        textHeight = gameContext.uiContext.fonts.smallFont.getLineHeight();
        // The label points are local to statsTable. The center sent to mapView instead adds the
        // table's y, mapTable's y and the context's side margin to the local midpoint.
        centerPoint = new Vector2(statsTable.getWidth() * 0.5f + gameContext.sideMargin, statsTable.getY() + mapTable.getY() + gameContext.sideMargin + statsTable.getHeight() * 0.50f);

        ratioTable.setPosition(statsTable.getWidth() * 0.5f, statsTable.getHeight() * 0.50f, Align.center);

        // The label ring radius is half of circleRadius plus two cap heights, for example 108 + 2
        // × 12 = 132 if the cap height is 12. The top and bottom points are pushed a further fifth
        // of a line height away from the center.
        radius = (circleRadius * 0.5f) + textWidth * 2;
        topPoint = new Vector2(radius *  (float) Math.sin(Math.PI * 0.2 ) + statsTable.getWidth() * 0.5f, radius *  (float) Math.cos(Math.PI * 0.2 ) + statsTable.getHeight() * 0.50f + textHeight * 0.2f);
        // Labels on the right half use Align.left and those on the left half use Align.right, so
        // the text extends away from the ring rather than over it.
        afName.setPosition(topPoint.x, topPoint.y, Align.left);

        afSolved.setPosition(topPoint.x, topPoint.y, Align.left);

        rightPoint = new Vector2(radius + statsTable.getWidth() * 0.50f, statsTable.getHeight() * 0.50f);
        asName.setPosition(rightPoint.x, rightPoint.y, Align.left);

        asSolved.setPosition(rightPoint.x, rightPoint.y, Align.left);

        bottomLeftPoint = new Vector2(topPoint.x, -radius *  (float) Math.cos(Math.PI * 0.2 ) + statsTable.getHeight() * 0.50f - textHeight * 0.2f);
        saName.setPosition(bottomLeftPoint.x, bottomLeftPoint.y, Align.left);

        saSolved.setPosition(bottomLeftPoint.x, bottomLeftPoint.y, Align.left);

        bottomPoint = new Vector2(statsTable.getWidth() * 0.50f - radius *  (float) Math.sin(Math.PI * 0.2 ), bottomLeftPoint.y);
        ocName.setPosition(bottomPoint.x, bottomPoint.y, Align.right);

        ocSolved.setPosition(bottomPoint.x, bottomPoint.y, Align.right);

        leftPoint = new Vector2(statsTable.getWidth() * 0.50f - radius , rightPoint.y);
        naName.setPosition(leftPoint.x, leftPoint.y, Align.right);

        naSolved.setPosition(leftPoint.x, leftPoint.y, Align.right);

        leftTopPoint = new Vector2(bottomPoint.x, topPoint.y);
        euName.setPosition(leftTopPoint.x, leftTopPoint.y, Align.right);

        euSolved.setPosition(leftTopPoint.x, leftTopPoint.y, Align.right);

        // Sets mapView's dirty flag, then passes circleRadius, the offset center and the six
        // solved ratios in af, as, au, eu, na, sa order.
        mapView.markDirty();
        mapView.updateUniforms(circleRadius, centerPoint, afRatio, asRatio, auRatio, euRatio, naRatio, saRatio);
    }

    /**
     * Fills the improve tab with as many high-fail countries as fit, or with a three-line message
     * when the list is empty. The stage is drawn first because the number of rows is derived from
     * improveTable's laid-out height.
     */
    public final void buildImproveList(Stack rightStack) {

        int itemHeight = (int) (gameContext.uiContext.fonts.smallFont.getLineHeight() * 1.5f);

        improveTable = new Table();
        improveTable.setFillParent(true);

        rightStack.addActor(improveTable);

        gameContext.stage.draw();

        improveTable.setBackground(skin.getDrawable("light"));

        improveTable.top();

        Label improveLabel = new Label(gameContext.uiContext.bundle.get("to_improve"), skin, "small-soft");
        improveLabel.setAlignment(Align.center);
        Container<Label> improveBox = new Container<>(improveLabel);

        improveBox.setBackground(skin.getDrawable("lighter"));
        improveTable.add(improveBox).height(rowHeight * 1.2f).expandX().fill();

        improveTable.row();

        Container<Label> label2 = new Container<>();
        label2.setBackground(skin.getDrawable("purple-flag"));

        improveTable.add(label2).height(lineHeight).growX();
        improveTable.row();

        if (countryNames.size != 0) {

            improveTable.add().expandY();
            improveTable.row();

            // Number of rows that fit, less two. For example, a height of 400 and an item height
            // of 40 give 10 − 2 = 8. A result of exactly 2 is raised to 3.
            int countOfCountriesToShow = (int) improveTable.getHeight() / itemHeight - 2;

            if (countOfCountriesToShow == 2) {
                countOfCountriesToShow += 1;
            }

            // One slot is held back when the list reaches the limit. With 8 slots, 5 names all
            // show; 8 names show 7 here and the eighth in the branch below; 12 names show 7 and
            // then 'AND 5 MORE', since 12 − 8 + 1 = 5 and 7 + 5 = 12.
            int shownCount = countryNames.size < countOfCountriesToShow ? countryNames.size : countOfCountriesToShow -1;

            for (int i = 0; i < shownCount; i++) {

                Table fTable = new Table();
                improveTable.add(fTable);

                improveTable.row();

                Image flagImage = new Image(gameContext.uiContext.tinyFlagsAtlas.findRegion(countryFlags.get(i)));
                flagImage.setScaling(Scaling.fit);
                fTable.add(flagImage).height(itemHeight).width(itemHeight * 1.2f);

                String fName =  countryNames.get(i);

                // Names longer than 21 characters become their first 20 plus an ellipsis.
                if (fName.length() > 21)
                    fName = fName.substring(0, 20) + "...";
                fTable.add(new Label(fName, skin, "small-semi-shine")).height(itemHeight);
            }

            // The remaining count is shown only when the list is longer than the limit. When it is
            // shorter, every name already fits and nothing more is added.
            if (countryNames.size != countOfCountriesToShow) {

                if (countryNames.size > countOfCountriesToShow) {

                    Table ti = new Table();
                    ti.add(new Label(gameContext.uiContext.bundle.get("AND") + " ", skin, "small-semi-shine"));
                    ti.add(new Label("" + (countryNames.size - countOfCountriesToShow + 1), skin, "small-shine"));
                    ti.add(new Label(" " + gameContext.uiContext.bundle.get("MORE"), skin, "small-semi-shine"));
                    improveTable.add(ti).height(itemHeight);
                }
            } else {

                // Exactly at the limit, the held-back slot takes the last name instead of a count.
                Table fTable = new Table();
                improveTable.add(fTable);

                improveTable.row();

                Image flagImage = new Image(gameContext.uiContext.tinyFlagsAtlas.findRegion(countryFlags.get(countryNames.size - 1)));
                flagImage.setScaling(Scaling.fit);
                fTable.add(flagImage).height(itemHeight).width(itemHeight * 1.2f);

                String fName = countryNames.get(countryNames.size  - 1);

                if (fName.length() > 21)
                    fName = fName.substring(0, 20) + "...";

                Label flagButton = new Label(fName, skin, "small-semi-shine");
                fTable.add(flagButton).height(itemHeight);
            }


        } else {
            improveTable.add().expandY();
            improveTable.row();

            // With an empty list and at least one completed game, the NO_LIMITS, FOR and PERFECT
            // lines show in gold. With no completed games, COMPLETE, AT_LEAST and ONE_GAME show
            // instead.
            if (completedGames > 0) {
                improveTable.add(new Label(gameContext.uiContext.bundle.get("NO_LIMITS"), skin, "small-gold")).height(itemHeight);
                improveTable.row();
                improveTable.add(new Label(gameContext.uiContext.bundle.get("FOR"), skin, "small-gold")).height(itemHeight);
                improveTable.row();
                improveTable.add(new Label(gameContext.uiContext.bundle.get("PERFECT"), skin, "small-gold")).height(itemHeight);
            } else {
                improveTable.add(new Label(gameContext.uiContext.bundle.get("COMPLETE"), skin, "small-semi-shine")).height(itemHeight);
                improveTable.row();
                improveTable.add(new Label(gameContext.uiContext.bundle.get("AT_LEAST"), skin, "small-semi-shine")).height(itemHeight);
                improveTable.row();
                improveTable.add(new Label( gameContext.uiContext.bundle.get("ONE_GAME"), skin, "small-semi-shine")).height(itemHeight);
            }
        }

        improveTable.row();

        // This closing spacer balances the one above the list, so the content sits in the vertical
        // middle.
        improveTable.add().expandY();
    }

    /**
     * Reverses showFails: hides the list, shows whichever chart layer exists, and sets mapView's
     * dirty flag again only when the stats layer is present. failsTable must already exist, which
     * holds when the call comes from the fails toggle.
     */
    public void hideFails() {

        // Hide fails
        failsTable.setVisible(false);

        if (gameTable != null)
            gameTable.setVisible(true);

        if (statsTable != null) {
            statsTable.setVisible(true);
            mapView.markDirty();
        }
    }

    /**
     * Runs up to nine queries in sequence, each replacing gameContext.queryResult: the per-country
     * join for counts and clean flags, the user summary row, one average-fails query per
     * continent, and the high-fail country list. If the summary row is missing, it hides the main
     * table, shows the intro and returns, leaving the later fields at their defaults.
     */
    public void loadStats() {

        // Only the per-continent counts are zeroed. solvedCount, unsolvedCount, failedGames and
        // the clean flags keep their current values and are added to below.
        solvedAfCount = 0;
        solvedAsCount = 0;
        solvedAuCount = 0;
        solvedEuCount = 0;
        solvedNaCount = 0;
        solvedSaCount = 0;

        totalAfCount = 0;
        totalAsCount = 0;
        totalAuCount = 0;
        totalEuCount = 0;
        totalNaCount = 0;
        totalSaCount = 0;

        String userTable = quotedUserTable();
        // Column 0 is flag_solved, column 1 the continent code and column 2 flag_fails; rows are
        // joined with countries on _id.
        gameContext.queryResult = gameContext.database.query("SELECT " + userTable + ".flag_solved, countries.continent_id, " + userTable + ".flag_fails FROM " + userTable + ", countries WHERE " + userTable + "._id = countries._id;");

        // Each row is tallied by flag_solved: below 1 counts as unsolved, otherwise as solved. In
        // both cases a positive flag_fails clears the continent's clean flag and adds one to
        // failedGames. Codes other than the six cases change only solvedCount or unsolvedCount.
        while (gameContext.queryResult.next()) {

            // Not solved
            if (gameContext.queryResult.getInt(0) < 1) {
                unsolvedCount++;

                switch (gameContext.queryResult.getString(1)) {
                    case "eu":
                        totalEuCount++;
                        if (gameContext.queryResult.getInt(2) > 0) {
                            euClean = false;
                            failedGames++;
                        }
                        break;
                    case "na":
                        totalNaCount++;
                        if (gameContext.queryResult.getInt(2) > 0) {
                            naClean = false;
                            failedGames++;
                        }
                        break;
                    case "sa":
                        totalSaCount++;
                        if (gameContext.queryResult.getInt(2) > 0) {
                            saClean = false;
                            failedGames++;
                        }
                        break;
                    case "as":
                        totalAsCount++;
                        if (gameContext.queryResult.getInt(2) > 0) {
                            asClean = false;
                            failedGames++;
                        }
                        break;
                    case "au":
                        totalAuCount++;
                        if (gameContext.queryResult.getInt(2) > 0) {
                            auClean = false;
                            failedGames++;
                        }
                        break;
                    case "af":
                        totalAfCount++;
                        if (gameContext.queryResult.getInt(2) > 0) {
                            afClean = false;
                            failedGames++;
                        }
                        break;
                }
            } else {

                // Solved
                solvedCount++;

                switch (gameContext.queryResult.getString(1)) {
                    case "eu":
                        solvedEuCount++;
                        if (gameContext.queryResult.getInt(2) > 0) {
                            euClean = false;
                            failedGames++;
                        }
                        break;
                    case "na":
                        solvedNaCount++;
                        if (gameContext.queryResult.getInt(2) > 0) {
                            naClean = false;
                            failedGames++;
                        }
                        break;
                    case "sa":
                        solvedSaCount++;
                        if (gameContext.queryResult.getInt(2) > 0) {
                            saClean = false;
                            failedGames++;
                        }
                        break;
                    case "as":
                        solvedAsCount++;
                        if (gameContext.queryResult.getInt(2) > 0) {
                            asClean = false;
                            failedGames++;
                        }
                        break;
                    case "au":
                        solvedAuCount++;
                        if (gameContext.queryResult.getInt(2) > 0) {
                            auClean = false;
                            failedGames++;
                        }
                        break;
                    case "af":
                        solvedAfCount++;
                        if (gameContext.queryResult.getInt(2) > 0) {
                            afClean = false;
                            failedGames++;
                        }
                        break;
                }
            }
        }

        // A continent with no solved rows is never clean, even if it has no fails.
        if (solvedAfCount < 1)
            afClean = false;

        if (solvedAsCount < 1)
            asClean = false;

        if (solvedAuCount < 1)
            auClean = false;

        if (solvedEuCount < 1)
            euClean = false;

        if (solvedNaCount < 1)
            naClean = false;

        if (solvedSaCount < 1)
            saClean = false;

        // Denominators for the ratios and fail shares. For example, 36 unsolved plus 12 solved
        // gives 48, and a ratio of 12/48 = 0.25.
        totalAfWithSolved = totalAfCount + solvedAfCount;
        totalAsWithSolved = totalAsCount + solvedAsCount;
        totalAuWithSolved = totalAuCount + solvedAuCount;
        totalEuWithSolved = totalEuCount + solvedEuCount;
        totalNaWithSolved = totalNaCount + solvedNaCount;
        totalSaWithSolved = totalSaCount + solvedSaCount;

        afRatio = (float) solvedAfCount / totalAfWithSolved;
        asRatio = (float) solvedAsCount / totalAsWithSolved;
        auRatio = (float) solvedAuCount / totalAuWithSolved;
        euRatio = (float) solvedEuCount / totalEuWithSolved;
        naRatio = (float) solvedNaCount / totalNaWithSolved;
        saRatio = (float) solvedSaCount / totalSaWithSolved;

        // The summary row is selected by player name, with any single quote in the name doubled
        // inside the SQL literal.
        gameContext.queryResult = gameContext.database.query("SELECT flag_time, flag_completed, flag_hscore_perc_time, flag_avg_perc_time, flag_points, flag_unfailing, flag_hscore_points, flag_avg_fails, flag_over, flag_hscore_fails FROM users WHERE name = '" + gameContext.playerName.replace("'", "''") + "'");

        if (gameContext.queryResult.next()) {

            totalTime = gameContext.queryResult.getInt(0);
            completedGames = gameContext.queryResult.getInt(1);
            highScoreSecPerCountry = gameContext.queryResult.getFloat(2);
            avgPercTime = gameContext.queryResult.getFloat(3);
            points = gameContext.queryResult.getInt(4);
            unfailingGames = gameContext.queryResult.getInt(5);
            highScorePoints = gameContext.queryResult.getInt(6);
            failsPerGame = gameContext.queryResult.getFloat(7);

            // A flag_over value below 1 clears inProgress.
            if (gameContext.queryResult.getInt(8) < 1)
                inProgress = false;

            highScoreFails = gameContext.queryResult.getInt(9);

            // Average seconds per solved country, truncated to one decimal. For example, totalTime
            // 125 and solvedCount 40 give 3.125 × 10 = 31.25, cut to 31, times 0.1 is about 3.1.
            // With no solved rows it stays at −1.
            if (solvedCount > 0) {
                secPerCountry = (int) (totalTime * 1.0f / solvedCount * 10.0f) * 0.1f;
            }

            if (inProgress && (completedGames < 1))
                notStarted = true;

            if (!inProgress && (totalTime == 0))
                notStarted = true;

        } else {
            gameContext.mainTable.setVisible(false);
            gameContext.showIntro();
            return;
        }

        // Counts this continent's rows with non-negative flag_avg_fails and averages them;
        // continent_id is read from the user table itself here. With a positive count, the average
        // times ten becomes afAvgFails and the share becomes clamp(1 − afAvgFails, 0, 1) × count ÷
        // totalAfWithSolved. For example, an average of 0.03 gives 0.3, then 0.7 × 20 ÷ 50 = 0.28.
        // The five queries below repeat this for each continent.
        gameContext.queryResult = gameContext.database.query("SELECT COUNT (*), AVG (flag_avg_fails) FROM " + userTable + " WHERE continent_id = 'af' AND flag_avg_fails >= 0");

        if (gameContext.queryResult.next()) {

            // COUNT is read as a float only for the positive test; the share reads it as an int.
            if (gameContext.queryResult.getFloat(0) > 0f) {
                afAvgFails = gameContext.queryResult.getFloat(1) * 10f;
                afFailShare = MathUtils.clamp(1 - afAvgFails, 0, 1) * gameContext.queryResult.getInt(0) / totalAfWithSolved;
            }
        }

        gameContext.queryResult = gameContext.database.query("SELECT COUNT (*), AVG (flag_avg_fails) FROM " + userTable + " WHERE continent_id = 'as' AND flag_avg_fails >= 0");

        if (gameContext.queryResult.next()) {
            if (gameContext.queryResult.getFloat(0) > 0f) {
                asAvgFails = gameContext.queryResult.getFloat(1) * 10f;
                asFailShare = MathUtils.clamp(1 - asAvgFails, 0, 1) * gameContext.queryResult.getInt(0) / totalAsWithSolved;
            }
        }

        gameContext.queryResult = gameContext.database.query("SELECT COUNT (*), AVG (flag_avg_fails) FROM " + userTable + " WHERE continent_id = 'au' AND flag_avg_fails >= 0");

        if (gameContext.queryResult.next()) {
            if (gameContext.queryResult.getFloat(0) > 0f) {
                auAvgFails = gameContext.queryResult.getFloat(1) * 10f;
                auFailShare = MathUtils.clamp(1 - auAvgFails, 0, 1) * gameContext.queryResult.getInt(0) / totalAuWithSolved;
            }
        }

        gameContext.queryResult = gameContext.database.query("SELECT COUNT (*), AVG (flag_avg_fails) FROM " + userTable + " WHERE continent_id = 'eu' AND flag_avg_fails >= 0");

        if (gameContext.queryResult.next()) {
           if (gameContext.queryResult.getFloat(0) > 0f) {
               euAvgFails = gameContext.queryResult.getFloat(1) * 10f;
               euFailShare = MathUtils.clamp(1 - euAvgFails, 0, 1) * gameContext.queryResult.getInt(0) / totalEuWithSolved;
           }
        }

        gameContext.queryResult = gameContext.database.query("SELECT COUNT (*), AVG (flag_avg_fails) FROM " + userTable + " WHERE continent_id = 'na' AND flag_avg_fails >= 0");

        if (gameContext.queryResult.next()) {
            if (gameContext.queryResult.getFloat(0) > 0f) {
                naAvgFails = gameContext.queryResult.getFloat(1) * 10f;
                naFailShare = MathUtils.clamp(1 - naAvgFails, 0, 1) * gameContext.queryResult.getInt(0) / totalNaWithSolved;
            }
        }

        gameContext.queryResult = gameContext.database.query("SELECT COUNT (*), AVG (flag_avg_fails) FROM " + userTable + " WHERE continent_id = 'sa' AND flag_avg_fails >= 0");

        if (gameContext.queryResult.next()) {
            if (gameContext.queryResult.getFloat(0) > 0f) {
                saAvgFails = gameContext.queryResult.getFloat(1) * 10f;
                saFailShare = MathUtils.clamp(1 - saAvgFails, 0, 1) * gameContext.queryResult.getInt(0) / totalSaWithSolved;
            }
        }

        // Both lists are cleared before refilling, so repeated calls do not append duplicates.
        countryNames.clear();
        countryFlags.clear();

        // Selects countries with flag_avg_fails above 0.45, highest first; the float is
        // concatenated into the SQL text as 0.45. _id goes into countryFlags and the localized
        // name into countryNames at the same index.
        gameContext.queryResult = gameContext.database.query("SELECT " + userTable + "._id, countries." + gameContext.uiContext.bundle.get("localField") + " FROM " + userTable + ", countries WHERE " + userTable + ".flag_avg_fails > " + (0.45f) + " AND " + userTable + "._id = countries._id ORDER BY " + userTable + ".flag_avg_fails DESC");
        while (gameContext.queryResult.next()) {
            countryFlags.add(gameContext.queryResult.getString(0));
            countryNames.add(gameContext.queryResult.getString(1));
        }
    }

    /**
     * Swaps the tab buttons' checked states and replaces the high-score view with the averages
     * list; showHighScore does the reverse.
     */
    public void showAverages() {

        highScoreButton.setChecked(false);
        avgButton.setChecked(true);
        avgTable.setVisible(false);
        avgScrollPane.setVisible(true);

    }

    /**
     * Opens a modal confirm dialog over the root group. Any existing popup is removed first, the
     * main table stops taking touches, and musicPlayer's dirty flag is saved in wasMusicPlaying
     * and then cleared; Cancel restores both. OK runs resetFlagWithBar on a new thread and posts
     * every later UI change back with Gdx.app.postRunnable, since scene2d actors are meant to be
     * changed on the render thread.
     */
    public void showBreakDialog() {

        gameContext.rootGroup.clearActions();

        if (gameContext.popupTable != null) {
            gameContext.rootGroup.removeActor(gameContext.popupTable);

            // When currentScreen is null, the flag saved for the old popup is put back before it
            // is saved again below.
            if (gameContext.game.currentScreen == null) {

                if (gameContext.musicPlayer != null)
                    gameContext.musicPlayer.setDirty(gameContext.wasMusicPlaying);
            }
        }

        gameContext.mainTable.setTouchable(Touchable.disabled);

        if (gameContext.musicPlayer != null) {
            gameContext.wasMusicPlaying = gameContext.musicPlayer.isDirty();
            gameContext.musicPlayer.clearDirty();
        }

        gameContext.popupTable = new Table();
        gameContext.popupTable.setBackground(skin.getDrawable("shadow"));
        gameContext.popupTable.setFillParent(true);
        gameContext.rootGroup.addActor(gameContext.popupTable);

        Table msgBox = new Table();
        msgBox.setBackground(skin.getDrawable("medium"));
        msgBox.pad(spacingL);

        gameContext.popupTable.add(msgBox);

        Label titleLabel = new Label(gameContext.uiContext.bundle.get("break_game"), skin, "default-semi-shine");
        titleLabel.setWrap(true);
        msgBox.add(titleLabel).expandX().fill().padBottom(spacingM).colspan(2);

        // Bar thickness is a sixtieth of the width, for example 18 px at width 1080. The
        // one-pixel-wide pixmap is stretched along the bar as its filled part.
        int pbHeight = (screenWidth) / 60;

        Pixmap pixmap = new Pixmap( 1, pbHeight, Pixmap.Format.RGBA8888);
        pixmap.setColor(UiConstants.violetBlue);
        pixmap.fill();
        // The previous texture is disposed before the new one replaces it. The pixmap is disposed
        // once the texture has been created from it, while the texture stays alive until
        // disposeBarTexture runs.
        disposeBarTexture();
        Texture texture = new Texture(pixmap);
        barTexture = texture;

        TextureRegionDrawable drawable = new TextureRegionDrawable(new TextureRegion(texture));
        pixmap.dispose();

        ProgressBar.ProgressBarStyle barStyle = new ProgressBar.ProgressBarStyle();
        barStyle.knobBefore = drawable;

        // Range 0 to 100 in steps of 0.01, with no animation, so each value set appears at once.
        // The bar stays hidden until OK is pressed.
        progressBar = new ProgressBar(0, 100, 0.01f, false, barStyle);
        progressBar.setAnimateDuration(0);
        progressBar.setVisible(false);

        msgBox.row();
        msgBox.add(progressBar).height(pbHeight).expandX().fill().padBottom(spacingL).colspan(2);

        TextButton cancelButton = new TextButton(gameContext.uiContext.bundle.get("Cancel"), skin, "more-lighter-small");
        cancelButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {

                gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.clickSound);
                if (gameContext.saveData.vibrationEnabled) {
                    GameHolder.audio.vibrate(75);
                }

                gameContext.mainTable.setTouchable(Touchable.enabled);

                if (gameContext.musicPlayer != null)
                    gameContext.musicPlayer.setDirty(gameContext.wasMusicPlaying);

                gameContext.rootGroup.removeActor(gameContext.popupTable);
                gameContext.popupTable = null;
                disposeBarTexture();
            }
        });

        TextButton okButton = new TextButton(gameContext.uiContext.bundle.get("OK"), skin, "purple-small");
        okButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // dialogLocked is set before anything else and cleared on both outcomes of the
                // reset, inside runnables posted to the render thread.
                gameContext.dialogLocked = true;

                // The dialog stops taking touches and both buttons are hidden, so the reset cannot
                // be started a second time from this dialog.
                msgBox.setTouchable(Touchable.disabled);
                okButton.setVisible(false);
                cancelButton.setVisible(false);
                progressBar.setVisible(true);

                titleLabel.setText(gameContext.uiContext.bundle.get("wait"));

                gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.clickSound);
                if (gameContext.saveData.vibrationEnabled) {
                    GameHolder.audio.vibrate(75);
                }

                (new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // progressBar is handed to the reset call along with the player name; a
                        // true result takes the success path.
                        if (gameContext.database.resetFlagWithBar(gameContext.playerName, progressBar)) {
                            Gdx.app.postRunnable(new Runnable() {

                                @Override
                                public void run() {

                                    // On success the panel becomes touchable again, the popup and
                                    // the bar texture are removed, points are refreshed and
                                    // selectMode is called with currentMode, all before the lock
                                    // is released.
                                    gameContext.mainTable.setTouchable(Touchable.enabled);

                                    if (gameContext.popupTable != null) {
                                        gameContext.rootGroup.removeActor(gameContext.popupTable);
                                        gameContext.popupTable = null;
                                    }
                                    disposeBarTexture();

                                    gameContext.refreshPoints();

                                    gameContext.selectMode(gameContext.currentMode);

                                    gameContext.dialogLocked = false;
                                }
                            });

                        } else {
                            // Upload failed: only release the dialog lock
                            Gdx.app.postRunnable(new Runnable() {

                                @Override
                                public void run() {
                                    gameContext.dialogLocked = false;
                                }
                            });
                        }
                    }
                })).start();
            }
        });

        msgBox.row();
        // Each button is half of the width less four large spacings and one small spacing. For
        // example, at width 1080 that is (1080 − 180 − 9) / 2 = 445 with integer division.
        msgBox.add(okButton).height(rowHeight * 2).width((screenWidth - spacingL * 4 - spacingS) / 2).padRight(spacingS).fill();
        msgBox.add(cancelButton).height(rowHeight * 2).width((screenWidth - spacingL * 4 - spacingS) / 2).fill();

    }

    /**
     * Hides whichever chart layer exists, clears mapView's dirty flag when the stats layer is
     * present, and shows the fails list in their place within chartStack.
     */
    public void showFails() {

        if (gameTable != null)
            gameTable.setVisible(false);

        if (statsTable != null) {
            statsTable.setVisible(false);
            mapView.clearDirty();
        }

        failsTable.setVisible(true);
    }

    /**
     * Mirror of showAverages: checks the high-score tab and shows the cycling tables instead of
     * the list.
     */
    public void showHighScore() {

        avgButton.setChecked(false);
        highScoreButton.setChecked(true);
        avgScrollPane.setVisible(false);
        avgTable.setVisible(true);

    }

    /**
     * Disposes the bar texture and drops the reference; a second call does nothing because the
     * field is then null.
     */
    private void disposeBarTexture() {
        if (barTexture != null) {
            barTexture.dispose();
            barTexture = null;
        }
    }

    /**
     * Builds the per-player table name as a double-quoted SQL identifier, doubling any double
     * quote in the name; for example, a name a"b yields "user_a""b".
     */
    private String quotedUserTable() {
        return "\"user_" + gameContext.playerName.replace("\"", "\"\"") + "\"";
    }

    /**
     * Creates the FlagInfoPanel on first use and reuses the same object on every later call.
     */
    public void openInformation() {

        if (subScreen == null) {
            subScreen = new FlagInfoPanel(gameContext);
        }
        subScreen.showFlagInfo();
    }
}
