/*
 * Builds the statistics and launch panel for a game mode and the dialogs reached from it. The
 * constructor derives every spacing from the screen width and calls loadProgress, which fills
 * counters, ratios, averages and the to-improve city list from the player's per-city table and
 * users row. buildMainPanel then reads those fields to lay out the mode switch, a details band, a
 * start or purchase button chosen by billing state, and the averages and standings panels. Several
 * builders call game.stage.draw() so tables are laid out and their sizes can be read for absolute
 * positioning. The show* methods only flip visibility and checked state of widgets the builders
 * stored in fields, so they run after buildMainPanel.
 */
package unnamed;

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
import com.badlogic.gdx.utils.Array;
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
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;

public class ChallengeScreen {
    /**
     * Owning screen; it supplies the stage, skin, bundle, database, billing and sound objects, and
     * mode switches and dialogs are routed through it.
     */
    public final GameScreen2 game;

    /**
     * Summed in loadProgress over all six continents; totalCities also adds the unsolved counts,
     * and both appear as the fraction in the centre of the continent legend.
     */
    public int solvedCities = 0, totalCities = 0;
    /**
     * Each flag starts true and loadProgress only clears it, so it ends true only when that
     * continent has at least one solved city and no city with fails; buildHexGauge greys a cleared
     * icon, and all six true turns the centre icon gold.
     */
    public boolean afIconEnabled = true, asIconEnabled = true, auIconEnabled = true, euIconEnabled = true, naIconEnabled = true, saIconEnabled = true;
    /**
     * failedCities counts rows with fails > 0 across all continents; it picks the counter colour
     * in buildTopBar and decides whether the fails list and its toggle are built.
     */
    public int solvedAfrica, solvedAsia, solvedAustralia, solvedEurope, solvedNorthAmerica, solvedSouthAmerica, failedCities;
    public int unsolvedAfrica, unsolvedAsia, unsolvedAustralia, unsolvedEurope, unsolvedNorthAmerica, unsolvedSouthAmerica;
    /**
     * Solved plus unsolved per continent; a total below 1 makes the hex icon an x and the legend
     * count read --.
     */
    public int totalAfrica, totalAsia, totalAustralia, totalEurope, totalNorthAmerica, totalSouthAmerica;
    /**
     * A value of -1 marks "no data": secPerCity stays -1 when no city is solved and each continent
     * fail average stays -1 when that continent has no row with avg_fails >= 0. The *FillRatio
     * values size the knowledge bars, while the plain *Ratio values (solved/total) are handed to
     * the gauge.
     */
    public float secPerCity = -1,
                afFillRatio = 0, asFillRatio = 0, auFillRatio = 0, euFillRatio = 0, naFillRatio = 0, saFillRatio = 0,
                afRatio, asRatio, auRatio, euRatio, naRatio, saRatio, labelWidth, labelHeight,
                afFailsAvg = -1, asFailsAvg = -1, auFailsAvg = -1, euFailsAvg = -1, naFailsAvg = -1, saFailsAvg = -1,
                highScoreSecPerCity,
                avgSecPerCity,
                failsPerGame = -1;

    /**
     * Localized strings fetched once in the constructor; pendingPurchaseText labels the start
     * button while billing state is 2.
     */
    public String buyLabel, pendingPurchaseText;
    /**
     * Copied from the player's users row by loadProgress; bcTimeSeconds also feeds secPerCity and
     * the in-progress or completed caption.
     */
    public int completedGames, bcTimeSeconds, bcPoints, unfailingGames, highScore, highScoreFails;
    /**
     * Parallel lists filled by loadProgress: entry i of cityNames belongs to entry i of
     * countryCodes, ordered from the highest avg_fails, and buildImproveTab reads both by the same
     * index.
     */
    public Array<String> cityNames = new Array<>(), countryCodes = new Array<>();

    /**
     * Shared by buildHexGauge and buildContinentLegend, each of which overwrites the radius and
     * the six points with its own geometry; the point names do not match where the points land, as
     * traced in those methods.
     */
    public float hexRadius;
    public Vector2 anchorPoint, hexTopPoint, hexBottomPoint,
            hexBottomLeftPoint, hexBottomRightPoint, hexRightPoint, hexLeftPoint;

    /**
     * Captured once when the object is created; nothing here updates them or the sizes derived
     * from them afterwards.
     */
    public int screenWidth = Gdx.graphics.getWidth();
    public int screenHeight = Gdx.graphics.getHeight();
    /**
     * Every layout size below is a fraction of the screen width, set once in the constructor.
     */
    public final int tenthOfWidth, detailsHeight;
    public int hexRadiusBase;
    public final int gapXs, gapL, gapS, rowHeight, thirteenthOfWidth, dividerHeight, gapM;

    public Skin skin;

    /**
     * Widgets kept so the toggles can reach them; hexTable, gaugeTable and failsTable stay null
     * unless buildTopBar chose to build them.
     */
    public Table mainPanel, detailsTable, gaugeTable, averagesTable, knowledgeTable, improveTable, hexTable, failsTable;
    public ScrollPane averagesPane;
    public Stack chartStack;
    public Button startButton;
    public ProgressBar progressBar;
    /**
     * Bar texture of the break dialog, owned here and disposed before a new one replaces it.
     */
    private Texture breakBarTexture;
    public TextButton highScoreButton, avgButton;
    /**
     * Set in loadProgress; together they pick the captions, the start button text, which chart
     * buildTopBar builds and whether the break button appears.
     */
    public boolean readyToStart = false, hasActiveGame = true;

    /**
     * Created in the constructor and shared with game.musicPlayer by buildTopBar; its dirty flag
     * is set while the continent legend is shown and cleared when the hex icons or the fails list
     * take its place.
     */
    public ShaderRenderer2 gauge;
    /**
     * Created on first use by openModeDialog and reused afterwards.
     */
    public BcDescriptionPanel modeDialog;

    public ChallengeScreen(GameScreen2 game) {
        // Sizes must be set before loadProgress and the builders read them. Example for a
        // 1080-pixel-wide screen: tenthOfWidth 108, detailsHeight 464, hexRadiusBase 216, gapXs 9,
        // gapL 45, gapS 22, rowHeight 54, thirteenthOfWidth 83, dividerHeight 5, gapM 32.
        int width = screenWidth;
        tenthOfWidth = (int) (width * 0.1f);
        detailsHeight = (int) (width * 0.43f);
        hexRadiusBase = (int) (width * 0.2f);
        gapXs = width / 120;
        gapL = width / 24;
        gapS = width / 48;
        rowHeight = width / 20;
        thirteenthOfWidth = width / 13;
        dividerHeight = width / 200;
        gapM = (int) (width * 0.03f);
        this.game = game;
        skin = game.uiContext.skin;
        // The gauge renderer gets the owner and its camera; buildTopBar later decides whether it
        // is shown.
        gauge = new ShaderRenderer2(game, game.camera);
        buyLabel = game.uiContext.bundle.get("Buy");
        pendingPurchaseText = game.uiContext.bundle.get("pending_purchase");
        // Runs last because it reads game.playerName and game.database, and may hide the owner's
        // main table and show its intro when the player has no users row.
        loadProgress();
    }

    /**
     * Builds the whole panel from the fields loadProgress filled, adding a new table to
     * game.bottomStack and registering it as game.placeholderTable on every call.
     */
    public void buildMainPanel() {
        mainPanel = new Table(skin);
        game.bottomStack.addActor(mainPanel);
        game.placeholderTable = mainPanel;
        mainPanel.setBackground("medium");
        mainPanel.top();

        // First row: three equal cells; the outer buttons switch to other modes and the central
        // frame opens the mode description dialog.
        Table modeSwitchPanel = new Table();
        mainPanel.add(modeSwitchPanel).growX().colspan(2);
        mainPanel.row();
        // Both styles use the clear drawable for every state, so only the font colour marks the
        // buttons; they share the gold checked-down colour.
        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle(skin.getDrawable("clear"), skin.getDrawable("clear"), skin.getDrawable("clear"), game.uiContext.fonts.capsFont);
        textButtonStyle.fontColor = UiConstants.mint;
        textButtonStyle.checkedDownFontColor = UiConstants.gold;
        TextButton.TextButtonStyle rainbowTextButton = new TextButton.TextButtonStyle(skin.getDrawable("clear"), skin.getDrawable("clear"), skin.getDrawable("clear"), game.uiContext.fonts.capsFont);
        rainbowTextButton.fontColor = UiConstants.pink;
        rainbowTextButton.checkedDownFontColor = textButtonStyle.checkedDownFontColor;
        TextButton buttonT = new TextButton("\u042a", rainbowTextButton);
        buttonT.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                game.uiContext.sounds.applyVolume(game.uiContext.sounds.flipSound);
                if(game.saveData.vibrationEnabled) Gdx.input.vibrate(75);
                // Sound and optional 75 ms vibration, then the owner selects the mode by its
                // numeric id.
                game.selectMode(47);
            }
        });

        TextButton buttonO = new TextButton("\u0429", textButtonStyle);
        buttonO.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                game.uiContext.sounds.applyVolume(game.uiContext.sounds.flipSound);
                if(game.saveData.vibrationEnabled) Gdx.input.vibrate(75);
                game.selectMode(44);
            }
        });
        // buttonT runs three 2.2-second fade cycles (0.5 s out, 0.1 s pause, 0.5 s in, 1.1 s
        // hold); buttonO starts the same cycles 1.1 seconds later, so the two dim at different
        // times and both end fully visible.
        buttonT.addAction(Actions.repeat(3, Actions.sequence(Actions.fadeOut(0.5f), Actions.delay(0.1f), Actions.fadeIn(0.5f), Actions.delay(1.1f))));
        buttonO.addAction(Actions.sequence(Actions.delay(1.1f), Actions.repeat(3, Actions.sequence(Actions.fadeOut(0.5f), Actions.delay(0.1f), Actions.fadeIn(0.5f), Actions.delay(1.1f)))));
        modeSwitchPanel.add(buttonO).grow();
        Button.ButtonStyle modeFrameStyle = new Button.ButtonStyle(skin.getDrawable("clear"), skin.getDrawable("clear"), skin.getDrawable("clear"));
        Button centralFrame = new Button(modeFrameStyle);
        centralFrame.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                game.uiContext.sounds.applyVolume(game.uiContext.sounds.switchSound);
                if(game.saveData.vibrationEnabled) Gdx.input.vibrate(75);
                openModeDialog();
            }
        });
        modeSwitchPanel.add(centralFrame).grow();
        modeSwitchPanel.add(buttonT).grow();

        // Alignment 1 is Align.center, so the caption is centred.
        Label modeLabel = new Label(game.uiContext.bundle.get("bc_mode"), skin, "bold-soft");
        modeLabel.setAlignment(1);
        centralFrame.add(modeLabel).padTop(gapXs * 2).padBottom(gapXs);
        centralFrame.row();
        Table modeInfoPanel = new Table();
        Label label;
        // Billing state 1 shows a status caption; any other state shows a blinking icon next to an
        // information hint.
        if (game.game.billing.getBcGameModeState() != 1) {
            label = new Label("\u0406", skin, "icons-soft");
            modeInfoPanel.add(label).height(rowHeight).padRight(gapS);
            label.addAction(BlinkActions.blink(BlinkActions.BlinkType.FOREVER_FAST_BLINK));
            label = new Label(game.uiContext.bundle.get("information"), skin, "default-gold");
            modeInfoPanel.add(label).height(rowHeight);
        }
        else {
            // Caption choice: readyToStart wins; otherwise hasActiveGame gives the completed
            // wording and its absence the in-progress wording, both followed by bcTimeSeconds
            // through UiConstants.formatTime.
            String inProgressLabel = game.uiContext.bundle.get("in_progress") +" "+ UiConstants.formatTime(bcTimeSeconds);
            String completedLabel = hasActiveGame ? game.uiContext.bundle.get("completed_in") +" "+ UiConstants.formatTime(bcTimeSeconds) : inProgressLabel;
            String labelText = readyToStart ? game.uiContext.bundle.get("ready_to_start") : completedLabel;
            label = new Label(labelText, skin, "small-semi-shine");
            modeInfoPanel.add(label).height(rowHeight);
        }
        // label holds whichever label was created last in the branch above, so only that one is
        // centred.
        label.setAlignment(1);
        centralFrame.add(modeInfoPanel).height(rowHeight).padBottom(gapXs);
        mainPanel.row();

        // Second row: a fixed-height dark band split into a left column 60% of the width less two
        // gapL (594 px on a 1080 screen) and a right column taking the rest.
        detailsTable = new Table(skin);
        detailsTable.setBackground("dark");
        mainPanel.add(detailsTable).height(detailsHeight).colspan(2).fillX();

        Table scorePanel = new Table();
        detailsTable.left();
        detailsTable.add(scorePanel).width((screenWidth - gapL * 2) * 0.6f).expandY().fill();
        // The left column goes to buildTopBar and the right one to buildScoreBlock, whatever the
        // local names suggest.
        buildTopBar(scorePanel);
        Table averagesPanel = new Table();
        detailsTable.add(averagesPanel).expand().fill();
        buildScoreBlock(averagesPanel);

        mainPanel.row();
        // Content and action follow billing: state 1 starts or continues play, state 2 opens the
        // store, and otherwise one of four purchase layouts is chosen in order, the first matching
        // branch winning.
        startButton = new com.badlogic.gdx.scenes.scene2d.ui.Button(skin, "bc-start");
        // Start_new_Game when the game is flagged active or ready to start, Continue otherwise.
        String text = hasActiveGame || readyToStart ? game.uiContext.bundle.get("Start_new_Game") : game.uiContext.bundle.get("Continue");
        Actor buttonContent;
        ChangeListener listener;
        if(game.game.billing.getBcGameModeState() == 1) {
            buttonContent = new Label(text, skin,"bold-soft");
            startButton.add(buttonContent);
            listener = new ChangeListener() {
                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                    game.uiContext.sounds.applyVolume(game.uiContext.sounds.switchSound);
                    if(game.saveData.vibrationEnabled) Gdx.input.vibrate(75);
                    // With the asset pack present the new game screen replaces this one:
                    // currentScreen is nulled first, and when hasActiveGame is true the player's
                    // city progress is reset before the switch. Without the pack the owner offers
                    // play without photos.
                    if(game.game.assetPacks.getPackPath("pack1", "") != null) {
                        game.game.currentScreen = null;
                        if(hasActiveGame) game.database.resetBorderChallengeCities(game.playerName);
                        game.game.setScreen(new GameScreen7(game.game, game.playerName, game.countryCode));
                    }
                    else game.showPlayWithoutPhoto("pack1", "all", hasActiveGame);
                }
            };
        }
        else if(game.game.billing.getBcGameModeState() == 2) {
            buttonContent = new Label(pendingPurchaseText, skin, "bold-soft");
            startButton.add(buttonContent).padRight(gapL);
            listener = new ChangeListener() {
                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                    game.uiContext.sounds.applyVolume(game.uiContext.sounds.switchSound);
                    if(game.saveData.vibrationEnabled) Gdx.input.vibrate(75);
                    game.game.resultListener.openStorePage();
                }
            };
        }
        else if(!game.game.billing.getDiscBcGameModePrice().equals("") && game.sbsFailRate > 0.998f && ((game.extSuccessRate + game.extFailRate + game.extCompleteRate) / 3) > 0.949f && (game.fomRate + game.flagRate + game.armRate) / 3 > 0.748f) {
            buttonContent = new Label("\u0428", skin,"icons-soft");
            startButton.add(buttonContent).padRight(gapL);
            Table discountedTable = new Table();
            startButton.add(discountedTable);
            Label caption = new Label(" "+ game.game.billing.getBcGameModePrice()+" ", skin, "bold-medium");
            // The regular price sits in a Stack under a thin yellow strip that fills the stack, so
            // the strip is drawn across the price text, followed by the discounted price.
            Stack captionStack = new Stack();
            captionStack.add(caption);
            discountedTable.add(captionStack).padRight(gapS);
            // Drawing the stage makes the tables validate, laying out what has been added so far.
            game.stage.draw();
            Table strip = new Table();
            strip.setFillParent(true);
            Container yellowStrip = new Container();
            yellowStrip.setBackground(skin.getDrawable("yellow"));
            strip.add(yellowStrip).height(screenWidth * 0.005f).growX();
            captionStack.add(strip);
            Label discountedPrice = new Label(game.game.billing.getDiscBcGameModePrice(), skin, "bold-medium") ;
            discountedTable.add(discountedPrice);
            discountedTable.row();
            // The sticker spans both columns under the struck and discounted prices.
            discountedTable.add(new Label(game.uiContext.bundle.get("discount_activated"), skin, "sticker-medium")).colspan(2);
            listener = new ChangeListener() {
                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                    game.uiContext.sounds.applyVolume(game.uiContext.sounds.switchSound);
                    if(game.saveData.vibrationEnabled) Gdx.input.vibrate(75);
                    game.showDateDialog("disc_bc_game_mode");
                }
            };
        }
        else if(game.game.billing.getDiscBcGameModeEnd() > 0 && !game.game.billing.getDiscBcGameModePrice().equals("")) {
            buttonContent = new Label("\u0428", skin,"icons-soft");
            startButton.add(buttonContent).padRight(gapL);
            Table discountedTable = new Table();
            startButton.add(discountedTable);
            Label caption = new Label(" "+ game.game.billing.getBcGameModePrice()+" ", skin, "bold-medium");
            Stack captionStack = new Stack();
            captionStack.add(caption);
            discountedTable.add(captionStack).padRight(gapS);
            game.stage.draw();
            Table strip = new Table();
            strip.setFillParent(true);
            Container yellowStrip = new Container();
            yellowStrip.setBackground(skin.getDrawable("yellow"));
            strip.add(yellowStrip).height(screenWidth * 0.005f).growX();
            captionStack.add(strip);
            Label discountedPrice = new Label(game.game.billing.getDiscBcGameModePrice(), skin, "bold-medium") ;
            discountedTable.add(discountedPrice);
            discountedTable.row();
            discountedTable.add(new Label(game.uiContext.bundle.get("discount_until") +" "+ game.game.billing.getDiscBcGameModeEndDate(), skin, "sticker-medium")).colspan(2);
            listener = new ChangeListener() {
                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                    game.uiContext.sounds.applyVolume(game.uiContext.sounds.switchSound);
                    if(game.saveData.vibrationEnabled) Gdx.input.vibrate(75);
                    game.showDateDialog("disc_bc_game_mode");
                }
            };
        }
        else if(game.game.billing.getDiscBcGameModeDiscount() != 0) {
            startButton.add().expandX();
            Label symbolLabel = new Label("\u0428", skin,"icons-soft");
            startButton.add(symbolLabel).padRight(gapL);
            Label priceLabel = new Label(game.game.billing.getBcGameModePrice(), skin, "bold-medium") ;
            startButton.add(priceLabel);
            startButton.add().expandX();
            startButton.row();
            buttonContent = new Label(game.uiContext.bundle.get("discount_get_1") +" "+ game.game.billing.getDiscBcGameModeDiscount()+"% "+ game.uiContext.bundle.get("discount_get_2"), skin, "sticker-medium");
            ((Label) buttonContent).setWrap(true);
            ((Label) buttonContent).setAlignment(1);
            startButton.add(buttonContent).growX().colspan(4);
            listener = new ChangeListener() {
                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                    game.uiContext.sounds.applyVolume(game.uiContext.sounds.switchSound);
                    if(game.saveData.vibrationEnabled) Gdx.input.vibrate(75);
                    game.showDateDialog("bc_game_mode");
                }
            };
        }
        else {
            buttonContent = new Label("\u0428", skin, "icons-soft") ;
            startButton.add(buttonContent).padRight(gapL);
            Label label2 = new Label(game.game.billing.getBcGameModePrice(), skin, "bold-medium");
            startButton.add(label2);
            listener = new ChangeListener() {
                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                    game.uiContext.sounds.applyVolume(game.uiContext.sounds.switchSound);
                    if(game.saveData.vibrationEnabled) Gdx.input.vibrate(75);
                    game.showDateDialog("bc_game_mode");
                }
            };
        }
        // Every branch assigns listener, so exactly one handler is attached.
        startButton.addListener(listener);
        // Height is a twelfth of the screen height, with gapM padding on all sides, spanning both
        // columns.
        mainPanel.add(startButton).height(Gdx.graphics.getHeight() / 12).fill().pad(gapM).colspan(2);
        mainPanel.row();

        // Full-width row with the completed-games count and the count of games without fails.
        Table completedCounter = new Table();
        mainPanel.add(completedCounter).padRight(gapM).padLeft(gapM).padBottom(gapM).expandX().fill().colspan(2);
        buildCompletedCounter(completedCounter);
        mainPanel.row();

        Table averagesPanel2 = new Table();
        // Last row: the averages panel takes 55% of the width left after gapL sides and three gapM
        // margins, e.g. (1080 - 90 - 96) * 0.55 = 491.7 px; the standings stack grows into the
        // rest.
        mainPanel.add(averagesPanel2).padLeft(gapM).padBottom(gapM).spaceRight(gapM).width((screenWidth - gapL * 2 - gapM * 3) * 0.55f).expandY().fill();
        buildAveragesView(averagesPanel2);

        Stack standingsStack = new Stack();
        mainPanel.add(standingsStack).padRight(gapM).padBottom(gapM).grow();
        buildTabs(standingsStack);

        // Requests a frame so the new panel appears when continuous rendering is off.
        Gdx.graphics.requestRendering();
    }

    /**
     * Places seven icons absolutely inside the chart area: six continent icons on a ring around
     * the centre and a completion icon in the middle; the stage is drawn first so the table's
     * width and height are known.
     */
    public void buildHexGauge(Table table) {
        game.stage.draw();
        table.center();
        table.add().expandY();
        table.row();
        Label label;
        // Ring radius is 60% of hexRadiusBase, e.g. 129.6 px on a 1080-wide screen, where sin and
        // cos of PI/5 (36 degrees) give offsets of about 76.2 and 104.8 px.
        hexRadius = hexRadiusBase * 0.6f;
        // By the formulas, top lands upper right, right at the right at centre height, left lower
        // right, bottomLeft lower left, bottomRight on the left, bottom upper left; the 0.51 and
        // 0.49 factors push the two side points one percent of the width further out.
        hexTopPoint = new Vector2(table.getWidth() * 0.5f + hexRadius * (float) Math.sin(Math.PI / 5), table.getHeight() * 0.5f + hexRadius * (float) Math.cos(Math.PI / 5));
        hexRightPoint = new Vector2(table.getWidth() * 0.51f + hexRadius, table.getHeight() * 0.5f);
        hexLeftPoint = new Vector2(hexTopPoint.x, table.getHeight() * 0.5f - hexRadius * (float) Math.cos(Math.PI / 5));
        hexBottomLeftPoint = new Vector2(table.getWidth() * 0.5f - hexRadius * (float) Math.sin(Math.PI / 5), hexLeftPoint.y);
        hexBottomRightPoint = new Vector2(table.getWidth() * 0.49f - hexRadius, hexRightPoint.y);
        hexBottomPoint = new Vector2(hexBottomLeftPoint.x, hexTopPoint.y);
        // An icon glyph is used when the continent has cities and an x when its total is 0; the
        // colour is the continent's own when its flag is set, otherwise slate gray. Icons are
        // added with addActor and placed by their centre, so the table's cells are not disturbed.
        if(totalAfrica > 0) label = new Label("E", skin, "icons");
        else label = new Label("x", skin, "icons");
        // Stays true only if all six flags are true; any grey icon clears it.
        boolean allComplete = true;
        if(afIconEnabled) label.setColor(UiConstants.paleYellow);
        else {
            label.setColor(UiConstants.slateGray);
            allComplete = false;
        }
        table.addActor(label);
        label.setPosition(hexTopPoint.x, hexTopPoint.y, Align.center);
        if(totalAsia > 0) label = new Label("F", skin, "icons");
        else label = new Label("x", skin, "icons");
        if(asIconEnabled) label.setColor(UiConstants.violetBlue);
        else {
            label.setColor(UiConstants.slateGray);
            allComplete = false;
        }
        table.addActor(label);
        label.setPosition(hexRightPoint.x, hexRightPoint.y, Align.center);
        if(totalAustralia > 0) label = new Label("G", skin, "icons");
        else label = new Label("x", skin, "icons");
        if(auIconEnabled) label.setColor(UiConstants.mint);
        else {
            label.setColor(UiConstants.slateGray);
            allComplete = false;
        }
        table.addActor(label);
        label.setPosition(hexBottomLeftPoint.x, hexBottomLeftPoint.y, Align.center);
        if(totalEurope > 0) label = new Label("H", skin, "icons");
        else label = new Label("x", skin, "icons");
        if(euIconEnabled) label.setColor(UiConstants.azure);
        else {
            label.setColor(UiConstants.slateGray);
            allComplete = false;
        }
        table.addActor(label);
        label.setPosition(hexBottomPoint.x, hexBottomPoint.y, Align.center);
        if(totalNorthAmerica > 0) label = new Label("I", skin, "icons");
        else label = new Label("x", skin, "icons");
        if(naIconEnabled) label.setColor(UiConstants.coral);
        else {
            label.setColor(UiConstants.slateGray);
            allComplete = false;
        }
        table.addActor(label);
        label.setPosition(hexBottomRightPoint.x, hexBottomRightPoint.y, Align.center);
        if(totalSouthAmerica > 0) label = new Label("J", skin, "icons");
        else label = new Label("x", skin, "icons");
        if(saIconEnabled) label.setColor(UiConstants.orangeBright);
        else {
            label.setColor(UiConstants.slateGray);
            allComplete = false;
        }
        table.addActor(label);
        label.setPosition(hexLeftPoint.x, hexLeftPoint.y, Align.center);
        // The centre icon is gold only when allComplete survived all six checks.
        label = new Label("D", skin, "icons");
        if(allComplete) label.setColor(UiConstants.gold);
        else label.setColor(UiConstants.slateGray);
        table.addActor(label);
        label.setPosition(table.getWidth() * 0.5f, table.getHeight() * 0.5f, Align.center);
    }

    /**
     * Fills the left column of the details band: a fails counter row, then a Stack holding the
     * chart views; which views exist depends on failedCities, hasActiveGame and readyToStart.
     */
    public void buildTopBar(Table topBar) {
        topBar.top();
        topBar.left();
        Table failsPanel = new Table();
        topBar.add(failsPanel).height(rowHeight * 1.3f).padTop(gapXs * 2).padLeft(gapM).padRight(gapM).expandX().fill();
        Label label = new Label("y", skin, "icons");
        label.setAlignment(1);
        label.setColor(UiConstants.nearBlack);
        Container failsLabel = new Container(label);
        failsLabel.setBackground(skin.getDrawable("more-lighter"));
        failsPanel.add(failsLabel).width((int) (screenWidth * 0.08f)).height(rowHeight * 1.3f).fill();

        label = new Label(""+ failedCities, skin, "small-dark");
        Container failsCounter = new Container(label);
        // Counter colour: fewer than 20 fails green tint, more than 60 red, 20 to 60 inclusive
        // yellow tint; e.g. 45 gives yellow.
        if(failedCities < 20) failsCounter.setBackground(skin.getDrawable("green-tinted"));
        else if(failedCities > 60) failsCounter.setBackground(skin.getDrawable("red"));
        else failsCounter.setBackground(skin.getDrawable("yellow-tinted"));
        failsPanel.add(failsCounter).width((int) (screenWidth * 0.08f)).height(rowHeight * 1.3f).fill();

        // The toggle exists only when there are fails, which also means failsTable is built before
        // showFailsList or showHexPanels can be called from it.
        if(failedCities > 0) {
            TextButton showFailsButton = new TextButton(game.uiContext.bundle.get("SHOW_FAILS"), skin, "bc-show-fails");
            showFailsButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                    game.uiContext.sounds.applyVolume(game.uiContext.sounds.switchSound);
                    if(game.saveData.vibrationEnabled) Gdx.input.vibrate(75);
                    // Checked shows the list in place of the chart; above 60 fails the red counter
                    // switches to its tinted variant while the list is open and back when it
                    // closes.
                    if(showFailsButton.isChecked()) {
                        showFailsList();
                        if(failedCities > 60) failsCounter.setBackground(skin.getDrawable("red-tinted"));
                        showFailsButton.setText(game.uiContext.bundle.get("HIDE_FAILS"));
                    }
                    else {
                        showHexPanels();
                        if(failedCities > 60) failsCounter.setBackground(skin.getDrawable("red"));
                        showFailsButton.setText(game.uiContext.bundle.get("SHOW_FAILS"));
                    }
                }
            });
            failsPanel.add(showFailsButton).height(rowHeight * 1.3f).expandX().fill();
        }

        topBar.row();
        chartStack = new Stack();
        topBar.add(chartStack).expand().fill();

        // The fails list is added first and left hidden, so the chart stays visible until the
        // toggle is used.
        if(failedCities > 0) {
            failsTable = new Table();
            failsTable.setFillParent(true);
            chartStack.add(failsTable);
            buildFailsList(failsTable);
        }
        // The two conditions are complements, so exactly one of hexTable and gaugeTable is built:
        // with the hex icons the gauge is cleared, with the legend the gauge becomes
        // game.musicPlayer and is marked dirty.
        if(hasActiveGame && !readyToStart) {
            gauge.clearDirty();
            hexTable = new Table();
            hexTable.setFillParent(true);
            chartStack.add(hexTable);
            buildHexGauge(hexTable);
        }
        if(!hasActiveGame || readyToStart) {
            game.musicPlayer = gauge;
            gaugeTable = new Table();
            gaugeTable.setFillParent(true);
            chartStack.add(gaugeTable);
            buildContinentLegend(gaugeTable);
            gauge.markDirty();
        }
    }

    /**
     * Fills the right column with points, seconds per city and sometimes a break button; empty
     * expanding cells above and below centre the block vertically.
     */
    public void buildScoreBlock(Table scorePanel) {
        scorePanel.top();
        scorePanel.add().expand();
        scorePanel.row();
        Table bcScoreTable = new Table();
        scorePanel.add(bcScoreTable).height(rowHeight).padBottom(gapS * 3);
        Label label2 = new Label("c", skin, "icons");
        label2.setColor(UiConstants.gold);
        bcScoreTable.add(label2).padRight(gapXs);
        label2 = new Label("", skin, "caps-soft");
        // %,d adds the default locale's grouping separators, e.g. 1234567 becomes 1,234,567.
        label2.setText(String.format("%,d", bcPoints));
        bcScoreTable.add(label2);
        scorePanel.row();
        Table sTable = new Table();
        scorePanel.add(sTable).expandX().padBottom(gapXs * 3).height(screenWidth / 13);
        label2 = new Label("S", skin, "icons");
        label2.setColor(UiConstants.midGray);
        sTable.add(label2).padRight(gapXs);
        // secPerCity is already cut to one decimal by loadProgress; a negative value, meaning no
        // solved city, shows --.
        label2 = new Label(String.format("%.1f", secPerCity), skin, "huge-soft");
        if (secPerCity < 0) label2.setText("--");
        label2.setColor(UiConstants.coral);
        label2.setAlignment(1);
        sTable.add(label2);
        scorePanel.row();
        label2 = new Label(game.uiContext.bundle.get("SEC_PER_CITY"), skin, "small");
        label2.setAlignment(1);
        label2.setColor(UiConstants.midGray);
        scorePanel.add(label2).height(rowHeight);
        scorePanel.row();
        scorePanel.add().expand();
        // The break button appears only when hasActiveGame and readyToStart are both false; it
        // uses the fail sound and a longer 300 ms vibration.
        if(!hasActiveGame && !readyToStart) {
            scorePanel.row();
            Button breakButton = new TextButton(game.uiContext.bundle.get("BREAK"), skin, "break-bc-game");
            breakButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                    game.uiContext.sounds.applyVolume(game.uiContext.sounds.failSound);
                    if(game.saveData.vibrationEnabled) Gdx.input.vibrate(300);
                    showBreakDialog();
                }
            });
            scorePanel.add(breakButton).fill().height(rowHeight * 1.2f).padLeft(gapXs * 2).padRight(gapXs * 2).padBottom(gapS).expandX();
        }
    }

    /**
     * Builds a two-tab panel: three rotating high-score summaries and a scrolling list of
     * averages, switched by highScoreButton and avgButton; the stage is drawn first so the panel
     * width can give each tab button half of it.
     */
    public void buildAveragesView(Table averagesPanel) {
        averagesPanel.setBackground(skin.getDrawable("light"));
        game.stage.draw();
        float labelWidth = averagesPanel.getWidth();
        Table hsAvgSwitchTable = new Table();
        averagesPanel.add(hsAvgSwitchTable).height(rowHeight * 1.2f).growX();
        highScoreButton = new TextButton(game.uiContext.bundle.get("highScore"), skin, "bc-hs-avg");
        highScoreButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.uiContext.sounds.applyVolume(game.uiContext.sounds.switchSound);
                if(game.saveData.vibrationEnabled) Gdx.input.vibrate(75);
                showHighScoreView();
            }
        });
        // The panel opens on the high-score tab.
        highScoreButton.setChecked(true);
        hsAvgSwitchTable.add(highScoreButton).width(labelWidth * 0.5f).expandY().fill();
        avgButton = new TextButton(game.uiContext.bundle.get("avg"), skin, "bc-hs-avg");
        avgButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.uiContext.sounds.applyVolume(game.uiContext.sounds.switchSound);
                if(game.saveData.vibrationEnabled) Gdx.input.vibrate(75);
                showAveragesView();
            }
        });
        hsAvgSwitchTable.add(avgButton).width(labelWidth * 0.5f).expandY().fill();
        averagesPanel.row();
        Container devider = new Container();
        devider.setBackground(skin.getDrawable("red"));
        averagesPanel.add(devider).height(dividerHeight).growX();
        averagesPanel.row();
        // Both views fill one Stack; visibility decides which one shows.
        Group topPanel = new Stack();
        averagesPanel.add(topPanel).grow();
        averagesTable = new Table();
        averagesTable.setFillParent(true);
        topPanel.addActor(averagesTable);

        // The three summary tables are added with addActor, not as cells, and later centred on the
        // same point, so they overlap and only their alpha decides which one is seen.
        Table highScoreTable = new Table();
        averagesTable.addActor(highScoreTable);
        Label lblHs = new Label("C", skin, "icons");
        lblHs.setColor(UiConstants.gold);
        highScoreTable.add(lblHs).padRight(gapXs * 2);
        lblHs = new Label("", skin, "huge-soft");
        lblHs.setColor(UiConstants.paleRose);
        // A negative high score shows --.
        if(highScore < 0) lblHs.setText("--");
        else lblHs.setText(String.format("%,d", highScore));
        highScoreTable.add(lblHs).height(game.uiContext.fonts.bigCapsFont.getLineHeight());

        Table secPerCityTable = new Table();
        averagesTable.addActor(secPerCityTable);
        secPerCityTable.addAction(Actions.fadeOut(0));
        Label sec = new Label("S", skin, "icons");
        sec.setColor(UiConstants.lightGray);
        secPerCityTable.add(sec).spaceRight(gapXs);

        String valueText;
        // Only a positive value is printed; 0 or negative shows --.
        if(highScoreSecPerCity > 0) valueText = String.format("%.1f", highScoreSecPerCity);
        else valueText = "--";
        Label secValue = new Label(valueText, skin, "huge-soft");
        secValue.setColor(UiConstants.paleRose);
        secPerCityTable.add(secValue);
        secPerCityTable.row();
        secValue = new Label(game.uiContext.bundle.get("SEC_PER_CITY"), skin, "small-semi-shine");
        secPerCityTable.add(secValue).colspan(2);

        Table failsNumberTable = new Table();
        averagesTable.addActor(failsNumberTable);
        failsNumberTable.addAction(Actions.fadeOut(0));
        Label failLabel = new Label("y", skin, "icons");
        failLabel.setColor(UiConstants.lightGray);
        failsNumberTable.add(failLabel).padRight(gapXs * 2);
        lblHs = new Label("", skin, "fails");
        // Zero fails is printed as 0; only a negative value shows --.
        if (highScoreFails >= 0) lblHs.setText(String.format("%,d", highScoreFails));
        else lblHs.setText("--");
        failsNumberTable.add(lblHs).height(game.uiContext.fonts.bigCapsFont.getLineHeight());

        // A second draw lays out the summary tables and averagesTable so the centring below uses
        // real sizes.
        game.stage.draw();
        highScoreTable.setPosition(averagesTable.getWidth() * 0.5f, averagesTable.getHeight() * 0.5f, Align.center);
        secPerCityTable.setPosition(averagesTable.getWidth() * 0.5f, averagesTable.getHeight() * 0.5f, Align.center);
        failsNumberTable.setPosition(averagesTable.getWidth() * 0.5f, averagesTable.getHeight() * 0.5f, Align.center);
        // All three cycles last 13 seconds. High score shows 0-4 s, fades out, and returns at
        // 12.5-13 s. The fails count fades in at 8-8.5 s and out at 12.5-13 s. secPerCityTable has
        // the fails timing, but act(4) advances it 4 seconds, so it fades in at 4-4.5 s and out at
        // 8.5-9 s, handing over to the fails count.
        highScoreTable.addAction(Actions.forever(Actions.sequence(Actions.delay(4), Actions.fadeOut(0.5f), Actions.delay(8), Actions.fadeIn(0.5f))));
        secPerCityTable.addAction(Actions.forever(Actions.sequence(Actions.delay(8), Actions.fadeIn(0.5f), Actions.delay(4), Actions.fadeOut(0.5f))));
        secPerCityTable.act(4);
        failsNumberTable.addAction(Actions.forever(Actions.sequence(Actions.delay(8), Actions.fadeIn(0.5f), Actions.delay(4), Actions.fadeOut(0.5f))));
        Table avgStandings = new Table();
        avgStandings.top();
        // Vertical-only scrolling with bars always shown and no horizontal overscroll.
        averagesPane = new ScrollPane(avgStandings, skin, "bc-avg-list");
        averagesPane.setFadeScrollBars(false);
        averagesPane.setOverscroll(false, true);
        averagesPane.setScrollingDisabled(true, false);
        averagesPane.setSmoothScrolling(true);
        averagesPane.setFillParent(true);
        topPanel.addActor(averagesPane);

        // Rows alternate the tac and tic styles for striping; each row is a left caption and a
        // right-aligned value with a trailing space as margin.
        Label avgLabel = new Label(" "+ game.uiContext.bundle.get("SEC_PER_CITY"), skin, "avg-tac");
        avgStandings.add(avgLabel).height(rowHeight).expandX().left().fill();
        String avgValue;
        // Two decimals when positive, -- otherwise; e.g. 7.456 shows 7.46.
        if(avgSecPerCity > 0) avgValue = String.format("%.2f", avgSecPerCity) +" ";
        else avgValue = "-- ";
        avgLabel = new Label(avgValue, skin, "avg-tac-value");
        avgLabel.setAlignment(Align.right);
        avgStandings.add(avgLabel).expandX().height(rowHeight).fill().right();
        avgStandings.row();
        avgLabel = new Label(" "+ game.uiContext.bundle.get("fails_per_game"), skin, "avg-tic");
        avgStandings.add(avgLabel).height(rowHeight).expandX().fill().left();
        if(failsPerGame < 0) avgValue = "-- ";
        else avgValue = String.format("%.2f", failsPerGame) +" ";
        avgLabel = new Label(avgValue, skin, "avg-tic-value");
        avgLabel.setAlignment(Align.right);
        avgStandings.add(avgLabel).expandX().height(rowHeight).fill().right();
        avgStandings.row();
        avgLabel = new Label(" "+ game.uiContext.bundle.get("af_Fails"), skin, "avg-tac");
        avgStandings.add(avgLabel).height(rowHeight).expandX().fill().left();
        // Per-continent fail averages go through UiConstants.formatDecimal, including the -1 kept
        // when loadProgress found no qualifying row.
        avgLabel = new Label(UiConstants.formatDecimal(afFailsAvg) +" ", skin, "avg-tac-value");
        avgLabel.setAlignment(Align.right);
        avgStandings.add(avgLabel).expandX().height(rowHeight).fill().right();
        avgStandings.row();
        avgLabel = new Label(" "+ game.uiContext.bundle.get("as_Fails"), skin, "avg-tic");
        avgStandings.add(avgLabel).height(rowHeight).expandX().fill().left();
        avgLabel = new Label(UiConstants.formatDecimal(asFailsAvg)  +" ", skin, "avg-tic-value");
        avgLabel.setAlignment(Align.right);
        avgStandings.add(avgLabel).expandX().height(rowHeight).fill().right();
        avgStandings.row();
        avgLabel = new Label(" "+ game.uiContext.bundle.get("au_Fails"), skin, "avg-tac");
        avgStandings.add(avgLabel).height(rowHeight).expandX().fill().left();
        avgLabel = new Label(UiConstants.formatDecimal(auFailsAvg) +" ", skin, "avg-tac-value");
        avgLabel.setAlignment(Align.right);
        avgStandings.add(avgLabel).expandX().height(rowHeight).fill().right();

        avgStandings.row();
        avgLabel = new Label(" "+ game.uiContext.bundle.get("eu_Fails"), skin, "avg-tic");
        avgStandings.add(avgLabel).height(rowHeight).expandX().fill().left();
        avgLabel = new Label(UiConstants.formatDecimal(euFailsAvg) +" ", skin, "avg-tic-value");
        avgLabel.setAlignment(Align.right);
        avgStandings.add(avgLabel).expandX().height(rowHeight).fill().right();

        avgStandings.row();
        avgLabel = new Label(" "+ game.uiContext.bundle.get("na_Fails"), skin, "avg-tac");
        avgStandings.add(avgLabel).height(rowHeight).expandX().fill().left();
        avgLabel = new Label(UiConstants.formatDecimal(naFailsAvg)  +" ", skin, "avg-tac-value");
        avgLabel.setAlignment(Align.right);
        avgStandings.add(avgLabel).expandX().height(rowHeight).fill().right();

        avgStandings.row();
        avgLabel = new Label(" "+ game.uiContext.bundle.get("sa_Fails"), skin, "avg-tic");
        avgStandings.add(avgLabel).height(rowHeight).expandX().fill().left();
        avgLabel = new Label(UiConstants.formatDecimal(saFailsAvg) +" ", skin, "avg-tic-value");
        avgLabel.setAlignment(Align.right);
        avgStandings.add(avgLabel).expandX().height(rowHeight).fill().right();
        avgStandings.row();
        // The list starts hidden; showAveragesView reveals it.
        averagesPane.setVisible(false);
    }

    /**
     * The knowledge and improve tabs share the stack and alternate on a 13-second cycle: knowledge
     * shows 0-6 s, crosses to improve at 6-6.5 s, improve stays until 12.5 s, then they swap back.
     * Improve starts transparent so only one shows at first.
     */
    public void buildTabs(Stack standingsStack) {
        buildKnowledgeTab(standingsStack);
        buildImproveTab(standingsStack);
        knowledgeTable.addAction(Actions.forever(Actions.sequence(Actions.delay(6), Actions.fadeOut(0.5f), Actions.delay(6), Actions.fadeIn(0.5f))));
        improveTable.addAction(Actions.fadeOut(0));
        improveTable.addAction(Actions.forever(Actions.sequence(Actions.delay(6), Actions.fadeIn(0.5f), Actions.delay(6), Actions.fadeOut(0.5f))));
    }

    /**
     * One row: the completed-games caption and count, then a gold icon and unfailingGames.
     */
    public void buildCompletedCounter(Table completedTable) {
        completedTable.setBackground(skin.getDrawable("light"));
        completedTable.add(new Label(game.uiContext.bundle.get("COMPLETED_GAMES")+"  :  "+completedGames, skin, "small-semi-shine")).height(rowHeight * 2).spaceRight(gapL);
        Label label = new Label("d", skin, "icons");
        label.setColor(UiConstants.gold);
        completedTable.add(label).height(rowHeight * 2).spaceRight(gapXs);
        completedTable.add(new Label(""+unfailingGames, skin, "small-soft")).height(rowHeight * 2);
    }

    /**
     * Lists every city of the player with fails > 0, highest count first, as flag, name and count
     * rows inside a vertical scroll pane, and leaves the panel hidden for the toggle.
     */
    public void buildFailsList(Table failsPanel) {
        failsPanel.top();
        Table failsList = new Table();
        failsList.top();
        failsList.padLeft(2).padRight(2);
        // Selects the localized name column named by the bundle's localField, the fail count and
        // the country id; the per-player table is a quoted identifier built from the player name,
        // and the result is kept in game.queryResult, which later queries overwrite.
        game.queryResult = game.database.query("SELECT cities."+ game.uiContext.bundle.get("localField") +", \"user_"+game.playerName+"_cities\".fails, \"user_"+game.playerName+"_cities\".country_id " +
                "FROM cities, \"user_"+game.playerName+"_cities\" " +
                "WHERE \"user_"+game.playerName+"_cities\"._id = cities._id AND \"user_"+game.playerName+"_cities\".fails > 0 " +
                "ORDER BY \"user_"+game.playerName+"_cities\".fails DESC");
        int row_i = 0;
        while (game.queryResult.next()) {
            row_i++;
            Container flagHolder = new Container();
            String style = "small-lighter";
            // Odd rows get the dark background and small-lighter text, even rows the medium
            // background and small-lighter-back text.
            if(row_i % 2 > 0) {
                flagHolder.setBackground(game.uiContext.skin.getDrawable("dark"));
                style = "small-lighter";
            }
            else {
                flagHolder.setBackground(game.uiContext.skin.getDrawable("medium"));
                style = "small-lighter-back";
            }
            Image flagImage = new Image(game.uiContext.tinyFlagsAtlas.findRegion(game.queryResult.getString(2)));
            flagImage.setScaling(Scaling.fillY);
            flagHolder.setActor(flagImage);
            failsList.add(flagHolder).height(rowHeight).width(rowHeight * 1.24f).fill();

            // The stored name is passed through sightRepository.decode with 4; names over 17
            // characters are cut to 16 plus "...", so a 20-character name becomes 19 characters.
            String cityName = game.game.sightRepository.decode(game.queryResult.getString(0), 4);
            if(cityName.length() > 17) cityName = cityName.substring(0, 16) +"...";
            failsList.add(new Label(cityName, skin, style)).height(rowHeight).left().expandX().fill();
            String failsNumber = " " + game.queryResult.getInt(1);
            // Counts of 11 or more show X instead of the number.
            if (game.queryResult.getInt(1) >= 11) failsNumber = " X";

            Label failsNumberLabel = new Label(failsNumber, skin, style);
            failsNumberLabel.setAlignment(Align.right);
            failsList.add(failsNumberLabel).height(rowHeight).right().width(0f).fill();
            failsList.row();
        }
        ScrollPane failsScrollPane = new ScrollPane(failsList, skin, "bc-fails-list");
        failsScrollPane.setFadeScrollBars(false);
        failsScrollPane.setOverscroll(false, true);
        failsScrollPane.setScrollingDisabled(true, false);
        failsScrollPane.setSmoothScrolling(true);
        failsPanel.add(failsScrollPane).expand().fill().padRight(gapM).padLeft(gapM).padBottom(gapXs * 2);
        failsPanel.setVisible(false);
    }

    /**
     * Draws six vertical bars, one per continent, whose coloured part follows that continent's
     * fill ratio from loadProgress; the row between header and bars gets top and bottom padding
     * that grows on tall screens.
     */
    public final void buildKnowledgeTab(Stack standingsStack) {
        knowledgeTable = new Table();
        knowledgeTable.setFillParent(true);
        standingsStack.addActor(knowledgeTable);
        knowledgeTable.setBackground(skin.getDrawable("light"));
        knowledgeTable.top();
        Label levelsLabel = new Label(game.uiContext.bundle.get("knowledge_level"), skin, "small-soft");
        levelsLabel.setAlignment(1);
        Container levelsLabelBox = new Container(levelsLabel);
        levelsLabelBox.setBackground(skin.getDrawable("lighter"));
        knowledgeTable.add(levelsLabelBox).height(rowHeight * 1.2f).expandX().fill();
        knowledgeTable.row();
        Container redDevider = new Container();
        redDevider.setBackground(skin.getDrawable("red"));
        knowledgeTable.add(redDevider).height(dividerHeight).growX();
        knowledgeTable.row();
        Table levelsTable = new Table();
        // Padding is (height/width - 1.6) * 10 clamped to 0..3, times gapS. Example 2400x1080:
        // ratio 2.22 gives 6.2, clamped to 3, so 66 px each; 1920x1080 gives about 1.78, so about
        // 39 px; a ratio of 1.6 or less gives 0.
        knowledgeTable.add(levelsTable).
                padTop(MathUtils.clamp((screenHeight * 1.0f / screenWidth - 1.6f) * 10, 0, 3) * gapS).
                padBottom(MathUtils.clamp((screenHeight * 1.0f / screenWidth - 1.6f) * 10, 0, 3) * gapS).
                grow();
        // Six fixed-width columns separated by expanding spacers, with gapXs*4 edge cells; on a
        // 1080-wide screen each bar is 38 px and each edge 36 px.
        int elementWidth = (int) (gapS * 1.75f);
        int padWidth = gapXs * 4;
        levelsTable.add().width(padWidth).expandY();
        Table continentATable = new Table();
        levelsTable.add(continentATable).width(elementWidth).growY();
        levelsTable.add().expand();
        Table continentBTable = new Table();
        levelsTable.add(continentBTable).width(elementWidth).growY();
        levelsTable.add().expand();
        Table continentCTable = new Table();
        levelsTable.add(continentCTable).width(elementWidth).growY();
        levelsTable.add().expand();
        Table continentDTable = new Table();
        levelsTable.add(continentDTable).width(elementWidth).growY();
        levelsTable.add().expand();
        Table continentETable = new Table();
        levelsTable.add(continentETable).width(elementWidth).growY();
        levelsTable.add().expand();
        Table continentFTable = new Table();
        levelsTable.add(continentFTable).width(elementWidth).growY();
        levelsTable.add().width(padWidth).expandY();
        // Drawing lays out levelsTable so continentATable's height is real; barHeight leaves room
        // for the label row and the bottom gap, and all six columns share it.
        game.stage.draw();
        int barHeight = (int) continentATable.getHeight() - rowHeight - gapS * 2;
        Container afBox = new Container();
        afBox.setBackground(skin.getDrawable("more-lighter-ceiling"));
        Container asBox = new Container();
        asBox.setBackground(skin.getDrawable("more-lighter-ceiling"));
        Container auBox = new Container();
        auBox.setBackground(skin.getDrawable("more-lighter-ceiling"));
        Container euBox = new Container();
        euBox.setBackground(skin.getDrawable("more-lighter-ceiling"));
        Container naBox = new Container();
        naBox.setBackground(skin.getDrawable("more-lighter-ceiling"));
        Container saBox = new Container();
        saBox.setBackground(skin.getDrawable("more-lighter-ceiling"));
        // Fill height is ratio * barHeight truncated plus 1, so a zero ratio still shows a 1-pixel
        // line, and the light box above takes the rest; e.g. barHeight 300 and ratio 0.35 give
        // fill 106 and box 194. bottom() stacks the cells from the column's foot.
        int fillHeight = (int) (afFillRatio * barHeight) + 1;
        continentATable.bottom();
        continentATable.columnDefaults(0).width(elementWidth);
        continentATable.add(afBox).height(barHeight - fillHeight);
        continentATable.row();
        Container cont = new Container();
        cont.setBackground(skin.getDrawable("yellow"));
        continentATable.add(cont).height(fillHeight).expandX().fill();
        continentATable.row();
        Label vertLabel = new Label("AF", skin, "small-semi-shine");
        vertLabel.setAlignment(1);
        continentATable.add(vertLabel).height(rowHeight).growX();
        continentATable.row();
        continentATable.add().height(gapS);

        // The other five continents repeat this construction with their own ratio, colour and
        // caption.
        fillHeight = (int) (asFillRatio * barHeight) + 1;
        continentBTable.bottom();
        continentBTable.columnDefaults(0).width(elementWidth);
        continentBTable.add(asBox).height(barHeight - fillHeight);
        continentBTable.row();
        cont = new Container();
        cont.setBackground(skin.getDrawable("purple"));
        continentBTable.add(cont).height(fillHeight).expandX().fill();
        continentBTable.row();
        vertLabel = new Label("AS", skin, "small-semi-shine");
        vertLabel.setAlignment(1);
        continentBTable.add(vertLabel).height(rowHeight).growX();
        continentBTable.row();
        continentBTable.add().height(gapS);

        fillHeight = (int) (auFillRatio * barHeight) + 1;
        continentCTable.bottom();
        continentCTable.columnDefaults(0).width(elementWidth);
        continentCTable.add(auBox).height(barHeight - fillHeight);
        continentCTable.row();
        cont = new Container();
        cont.setBackground(skin.getDrawable("green"));
        continentCTable.add(cont).height(fillHeight).expandX().fill();
        continentCTable.row();
        vertLabel = new Label("OC", skin, "small-semi-shine");
        vertLabel.setAlignment(1);
        continentCTable.add(vertLabel).height(rowHeight).growX();
        continentCTable.row();
        continentCTable.add().height(gapS);

        fillHeight = (int) (euFillRatio * barHeight) + 1;
        continentDTable.bottom();
        continentDTable.columnDefaults(0).width(elementWidth);
        continentDTable.add(euBox).height(barHeight - fillHeight);
        continentDTable.row();
        cont = new Container();
        cont.setBackground(skin.getDrawable("cyan"));
        continentDTable.add(cont).height(fillHeight).expandX().fill();
        continentDTable.row();
        vertLabel = new Label("EU", skin, "small-semi-shine");
        vertLabel.setAlignment(1);
        continentDTable.add(vertLabel).height(rowHeight).growX();
        continentDTable.row();
        continentDTable.add().height(gapS);

        fillHeight = (int) (naFillRatio * barHeight) + 1;
        continentETable.bottom();
        continentETable.columnDefaults(0).width(elementWidth);
        continentETable.add(naBox).height(barHeight - fillHeight);
        continentETable.row();
        cont = new Container();
        cont.setBackground(skin.getDrawable("red"));
        continentETable.add(cont).height(fillHeight).expandX().fill();
        continentETable.row();
        vertLabel = new Label("NA", skin, "small-semi-shine");
        vertLabel.setAlignment(1);
        continentETable.add(vertLabel).height(rowHeight).growX();
        continentETable.row();
        continentETable.add().height(gapS);

        fillHeight = (int) (saFillRatio * barHeight) + 1;
        continentFTable.bottom();
        continentFTable.columnDefaults(0).width(elementWidth);
        continentFTable.add(saBox).height(barHeight - fillHeight);
        continentFTable.row();
        cont = new Container();
        cont.setBackground(skin.getDrawable("orange"));
        continentFTable.add(cont).height(fillHeight).expandX().fill();
        continentFTable.row();
        vertLabel = new Label("SA", skin, "small-semi-shine");
        vertLabel.setAlignment(1);
        continentFTable.add(vertLabel).height(rowHeight).growX();
        continentFTable.row();
        continentFTable.add().height(gapS);
    }

    /**
     * Places six continent labels around the centre and a solved/total fraction in the middle,
     * then hands the gauge its geometry and the solved ratios; the stage is drawn first so the
     * panel size is known.
     */
    public void buildContinentLegend(Table continentPanel) {
        game.stage.draw();
        Label vertLabel = new Label("AF", skin, "small");
        vertLabel.setColor(UiConstants.khaki);
        // Each continent has a name label and a count label on the same point: the name runs a
        // 7-second cycle (3 s shown, fade out, 3 s hidden, fade in) and the count starts
        // transparent with the opposite timing, so they take turns.
        vertLabel.addAction(Actions.forever(Actions.sequence(Actions.delay(3), Actions.fadeOut(0.5f), Actions.delay(3), Actions.fadeIn(0.5f))));
        continentPanel.addActor(vertLabel);
        Label vertnum = new Label(solvedAfrica +"/"+ totalAfrica, skin, "small");
        // A continent with no cities shows -- instead of 0/0.
        if(totalAfrica < 1) vertnum.setText("--");
        vertnum.setColor(UiConstants.khaki);
        vertnum.addAction(Actions.fadeOut(0));
        vertnum.addAction(Actions.forever(Actions.sequence(Actions.delay(3), Actions.fadeIn(0.5f), Actions.delay(3), Actions.fadeOut(0.5f))));
        continentPanel.addActor(vertnum);
        Label vertLabel2 = new Label("AS", skin, "small");
        vertLabel2.setColor(UiConstants.indigo);
        vertLabel2.addAction(Actions.forever(Actions.sequence(Actions.delay(3), Actions.fadeOut(0.5f), Actions.delay(3), Actions.fadeIn(0.5f))));
        continentPanel.addActor(vertLabel2);
        Label vertnum2 = new Label(solvedAsia +"/"+ totalAsia, skin, "small");
        if(totalAsia < 1) vertnum2.setText("--");
        vertnum2.setColor(UiConstants.indigo);
        vertnum2.addAction(Actions.fadeOut(0));
        vertnum2.addAction(Actions.forever(Actions.sequence(Actions.delay(3), Actions.fadeIn(0.5f), Actions.delay(3), Actions.fadeOut(0.5f))));
        continentPanel.addActor(vertnum2);
        Label vertLabel3 = new Label("SA", skin, "small");
        vertLabel3.setColor(UiConstants.brown);
        vertLabel3.addAction(Actions.forever(Actions.sequence(Actions.delay(3), Actions.fadeOut(0.5f), Actions.delay(3), Actions.fadeIn(0.5f))));
        continentPanel.addActor(vertLabel3);
        Label vertnum3 = new Label(solvedSouthAmerica +"/"+ totalSouthAmerica, skin, "small");
        if(totalSouthAmerica < 1) vertnum3.setText("--");
        vertnum3.setColor(UiConstants.brown);
        vertnum3.addAction(Actions.fadeOut(0));
        vertnum3.addAction(Actions.forever(Actions.sequence(Actions.delay(3), Actions.fadeIn(0.5f), Actions.delay(3), Actions.fadeOut(0.5f))));
        continentPanel.addActor(vertnum3);
        Label vertLabel4 = new Label("OC", skin, "small");
        vertLabel4.setColor(UiConstants.jade);
        vertLabel4.addAction(Actions.forever(Actions.sequence(Actions.delay(3), Actions.fadeOut(0.5f), Actions.delay(3), Actions.fadeIn(0.5f))));
        continentPanel.addActor(vertLabel4);
        Label vertnum4 = new Label(solvedAustralia +"/"+ totalAustralia, skin, "small");
        // The three counts placed on the left half are right-aligned within their own bounds.
        vertnum4.setAlignment(Align.right);
        if(totalAustralia < 1) vertnum4.setText("--");
        vertnum4.setColor(UiConstants.jade);
        vertnum4.addAction(Actions.fadeOut(0));
        vertnum4.addAction(Actions.forever(Actions.sequence(Actions.delay(3), Actions.fadeIn(0.5f), Actions.delay(3), Actions.fadeOut(0.5f))));
        continentPanel.addActor(vertnum4);
        Label vertLabel5 = new Label("NA", skin, "small");
        vertLabel5.setColor(UiConstants.maroon);
        vertLabel5.addAction(Actions.forever(Actions.sequence(Actions.delay(3), Actions.fadeOut(0.5f), Actions.delay(3), Actions.fadeIn(0.5f))));
        continentPanel.addActor(vertLabel5);
        Label vertnum5 = new Label(solvedNorthAmerica +"/"+ totalNorthAmerica, skin, "small");
        vertnum5.setAlignment(Align.right);
        if(totalNorthAmerica < 1) vertnum5.setText("--");
        vertnum5.setColor(UiConstants.maroon);
        vertnum5.addAction(Actions.fadeOut(0));
        vertnum5.addAction(Actions.forever(Actions.sequence(Actions.delay(3), Actions.fadeIn(0.5f), Actions.delay(3), Actions.fadeOut(0.5f))));
        continentPanel.addActor(vertnum5);
        Label vertLabel6 = new Label("EU", skin, "small");
        vertLabel6.setColor(UiConstants.ocean);
        vertLabel6.addAction(Actions.forever(Actions.sequence(Actions.delay(3), Actions.fadeOut(0.5f), Actions.delay(3), Actions.fadeIn(0.5f))));
        continentPanel.addActor(vertLabel6);
        Label vertnum6 = new Label(solvedEurope +"/"+ totalEurope, skin, "small");
        vertnum6.setAlignment(Align.right);
        if(totalEurope < 1) vertnum6.setText("--");
        vertnum6.setColor(UiConstants.ocean);
        vertnum6.addAction(Actions.fadeOut(0));
        vertnum6.addAction(Actions.forever(Actions.sequence(Actions.delay(3), Actions.fadeIn(0.5f), Actions.delay(3), Actions.fadeOut(0.5f))));
        continentPanel.addActor(vertnum6);

        // Centre fraction: solvedCities over totalCities separated by a thin line width/360 tall,
        // e.g. 3 px on a 1080 screen.
        Table chartTotalStats = new Table();
        chartTotalStats.add(new Label(" "+ solvedCities +" ", skin, "small-more-lighter"));
        chartTotalStats.row();
        Container redDevider = new Container();
        redDevider.setBackground(skin.getDrawable("more-lighter"));
        chartTotalStats.add(redDevider).height(screenWidth / 360).growX();
        chartTotalStats.row();
        chartTotalStats.add(new Label(" "+ totalCities +" ", skin, "small-more-lighter"));
        continentPanel.addActor(chartTotalStats);
        // labelWidth takes the default font's cap height and labelHeight its line height.
        labelWidth = game.uiContext.fonts.defaultFont.getCapHeight();
        labelHeight = game.uiContext.fonts.defaultFont.getLineHeight();
        // anchorPoint adds game.sideMargin and detailsTable's y to the panel's own position and
        // centre, giving the centre in the coordinates passed to the gauge.
        anchorPoint = new Vector2(continentPanel.getWidth() * 0.5f + game.sideMargin, continentPanel.getY() + detailsTable.getY() + game.sideMargin + continentPanel.getHeight() * 0.5f);
        chartTotalStats.setPosition(continentPanel.getWidth() * 0.5f, continentPanel.getHeight() * 0.5f, Align.center);
        // Radius is half hexRadiusBase plus two cap heights, e.g. 108 px plus two cap heights on a
        // 1080 screen; the points follow buildHexGauge's layout, except the upper and lower points
        // move 0.2 line height further out and the side points sit exactly one radius from the
        // centre.
        hexRadius = hexRadiusBase * 0.5f + labelWidth * 2;
        hexTopPoint = new Vector2(continentPanel.getWidth() * 0.5f + hexRadius * (float) Math.sin(Math.PI / 5), continentPanel.getHeight() * 0.5f + hexRadius * (float) Math.cos(Math.PI / 5) + labelHeight * 0.2f);
        // Labels on the right half are anchored by their left edge and those on the left half by
        // their right edge, so text grows away from the centre.
        vertLabel.setPosition(hexTopPoint.x, hexTopPoint.y, Align.left);
        vertnum.setPosition(hexTopPoint.x, hexTopPoint.y, Align.left);
        hexRightPoint = new Vector2(continentPanel.getWidth() * 0.5f + hexRadius, continentPanel.getHeight() * 0.5f);
        vertLabel2.setPosition(hexRightPoint.x, hexRightPoint.y, Align.left);
        vertnum2.setPosition(hexRightPoint.x, hexRightPoint.y, Align.left);
        hexLeftPoint = new Vector2(hexTopPoint.x, continentPanel.getHeight() * 0.5f - hexRadius * (float) Math.cos(Math.PI / 5) - labelHeight * 0.2f);
        vertLabel3.setPosition(hexLeftPoint.x, hexLeftPoint.y, Align.left);
        vertnum3.setPosition(hexLeftPoint.x, hexLeftPoint.y, Align.left);
        hexBottomLeftPoint = new Vector2(continentPanel.getWidth() * 0.5f - hexRadius * (float) Math.sin(Math.PI / 5), hexLeftPoint.y);
        vertLabel4.setPosition(hexBottomLeftPoint.x, hexBottomLeftPoint.y, Align.right);
        vertnum4.setPosition(hexBottomLeftPoint.x, hexBottomLeftPoint.y, Align.right);
        hexBottomRightPoint = new Vector2(continentPanel.getWidth() * 0.5f - hexRadius, hexRightPoint.y);
        vertLabel5.setPosition(hexBottomRightPoint.x, hexBottomRightPoint.y, Align.right);
        vertnum5.setPosition(hexBottomRightPoint.x, hexBottomRightPoint.y, Align.right);
        hexBottomPoint = new Vector2(hexBottomLeftPoint.x, hexTopPoint.y);
        vertLabel6.setPosition(hexBottomPoint.x, hexBottomPoint.y, Align.right);
        vertnum6.setPosition(hexBottomPoint.x, hexBottomPoint.y, Align.right);

        // The gauge receives the base radius, the anchor and the six solved ratios in the order
        // af, as, au, eu, na, sa.
        gauge.markDirty();
        gauge.updateUniforms(hexRadiusBase, anchorPoint, afRatio, asRatio, auRatio, euRatio, naRatio, saRatio);
    }

    /**
     * Lists as many of the highest-avg_fails cities as fit, with an "and N more" line when the
     * list is longer; with no such city it shows one of two three-line messages chosen by
     * completedGames.
     */
    public final void buildImproveTab(Stack standingsStack){
        // Row height is 1.5 default-font line heights.
        int lineHeight = (int) (game.uiContext.fonts.defaultFont.getLineHeight() * 1.5f);
        improveTable = new Table();
        improveTable.setFillParent(true);
        standingsStack.addActor(improveTable);
        improveTable.setBackground(skin.getDrawable("light"));
        improveTable.top();
        game.stage.draw();
        Label levelsLabel = new Label(game.uiContext.bundle.get("to_improve"), skin, "small-soft");
        levelsLabel.setAlignment(1);
        Container levelsLabelBox = new Container(levelsLabel);
        levelsLabelBox.setBackground(skin.getDrawable("lighter"));
        improveTable.add(levelsLabelBox).height(rowHeight * 1.2f).expandX().fill();
        improveTable.row();
        Container redDevider = new Container();
        redDevider.setBackground(skin.getDrawable("red"));
        improveTable.add(redDevider).height(dividerHeight).growX();
        improveTable.row();

        Table improvementList = new Table();
        improveTable.add(improvementList).grow();
        // A second draw gives improvementList its final height, which is read to count rows.
        game.stage.draw();

        if(cityNames.size != 0) {
            improvementList.add().expandY();
            improvementList.row();
            Table columnT;
            // rowCount is the number of lines that fit minus one, with 2 raised to 3. The loop
            // shows every city when there are fewer than rowCount, otherwise rowCount - 1, keeping
            // one line for the tail. Example rowCount 5: 3 cities show 3 rows; 5 cities show 4
            // rows and then the fifth; 8 cities show 4 rows and "and 4 more".
            int rowCount = (int)improvementList.getHeight() / lineHeight - 1;
            if(rowCount == 2) rowCount++;
            for (int i = 0; i < (cityNames.size < rowCount ? cityNames.size : rowCount - 1); i++) {
                columnT = new Table();
                improvementList.add(columnT);
                improvementList.row();
                Image flagImage = new Image(game.uiContext.tinyFlagsAtlas.findRegion(countryCodes.get(i)));
                flagImage.setScaling(Scaling.fillY);
                columnT.add(flagImage).height(lineHeight).width(lineHeight * 1.2f);
                String cityName = cityNames.get(i);
                // Names over 15 characters become 14 plus "...".
                if(cityName.length() > 15) cityName = cityName.substring(0, 14) +"...";
                columnT.add(new Label(cityName, skin, "small-semi-shine")).height(lineHeight).left();
            }
            if(cityNames.size == rowCount) {
                columnT = new Table();
                improvementList.add(columnT);
                Image flagImage = new Image(game.uiContext.tinyFlagsAtlas.findRegion(countryCodes.get(cityNames.size - 1)));
                flagImage.setScaling(Scaling.fillY);
                columnT.add(flagImage).height(lineHeight).width(lineHeight * 1.2f);
                String cityName = cityNames.get(cityNames.size - 1);
                if(cityName.length() > 15) cityName = cityName.substring(0, 14) +"...";
                columnT.add(new Label(cityName, skin, "small-semi-shine")).height(lineHeight).left();
            }
            else if(cityNames.size > rowCount) {
                columnT = new Table();
                columnT.add(new Label(game.uiContext.bundle.get("AND")+" ", skin, "small-semi-shine"));
                // The hidden count is size - rowCount + 1 because only rowCount - 1 rows were
                // shown.
                columnT.add(new Label(""+ (cityNames.size - rowCount + 1), skin, "small-shine"));
                columnT.add(new Label(" "+ game.uiContext.bundle.get("MORE"), skin, "small-semi-shine"));
                improvementList.add(columnT).height(lineHeight);
            }
        }
        else {
            improvementList.add().expandY();
            improvementList.row();
            // No city to improve: players with at least one completed game get the gold message,
            // others a prompt; the expanding cells before and after centre the lines.
            if(completedGames > 0) {
                improvementList.add(new Label(game.uiContext.bundle.get("NO_LIMITS"), skin, "small-gold")).height(lineHeight);
                improvementList.row();
                improvementList.add(new Label(game.uiContext.bundle.get("FOR"), skin, "small-gold")).height(lineHeight);
                improvementList.row();
                improvementList.add(new Label(game.uiContext.bundle.get("PERFECT"), skin, "small-gold")).height(lineHeight);
            }
            else {
                improvementList.add(new Label(game.uiContext.bundle.get("COMPLETE"), skin, "small-semi-shine")).height(lineHeight);
                improvementList.row();
                improvementList.add(new Label(game.uiContext.bundle.get("AT_LEAST"), skin, "small-semi-shine")).height(lineHeight);
                improvementList.row();
                improvementList.add(new Label(game.uiContext.bundle.get("ONE_GAME"), skin, "small-semi-shine")).height(lineHeight);
            }
        }
        improvementList.row();
        improvementList.add().expandY();
    }

    /**
     * Relies on failsTable, which exists whenever the toggle that calls this exists; it shows
     * whichever chart was built and marks the gauge dirty again when that is the legend.
     */
    public void showHexPanels() {
        failsTable.setVisible(false);
        if(hexTable != null) hexTable.setVisible(true);
        if(gaugeTable != null) {
            gaugeTable.setVisible(true);
            gauge.markDirty();
        }
    }

    /**
     * Reads the player's progress into the fields the builders use: per-continent solved and
     * unsolved counts, clean flags, ratios, the users row, per-continent fail averages and the
     * cities to improve. Without a users row the rest is skipped and the owner's intro is shown.
     */
    public void loadProgress() {
        solvedCities = 0; totalCities = 0;
        solvedAfrica = 0; solvedAsia = 0; solvedAustralia = 0; solvedEurope = 0; solvedNorthAmerica = 0; solvedSouthAmerica = 0;
        unsolvedAfrica = 0; unsolvedAsia = 0; unsolvedAustralia = 0; unsolvedEurope = 0; unsolvedNorthAmerica = 0; unsolvedSouthAmerica = 0;
        int solved; int fails; String continent;
        String userCities = "user_"+game.playerName+"_cities";
        game.queryResult = game.database.query("SELECT continent_id, solved, fails FROM \""+ userCities +"\"");
        while (game.queryResult.next()) {
            continent = game.queryResult.getString(0);
            // Any positive solved value counts as solved; a row with fails > 0 adds to
            // failedCities and clears its continent's flag, and rows with another continent_id are
            // ignored.
            solved = game.queryResult.getInt(1) > 0 ? 1 : 0;
            fails = game.queryResult.getInt(2);
            switch (continent) {
                case "af":
                    if(solved > 0) solvedAfrica++;
                    else unsolvedAfrica++;
                    if(fails > 0) {
                        failedCities++;
                        afIconEnabled = false;
                    }
                    break;
                case "as":
                    if(solved > 0) solvedAsia++;
                    else unsolvedAsia++;
                    if(fails > 0) {
                        failedCities++;
                        asIconEnabled = false;
                    }
                    break;
                case "au":
                    if(solved > 0) solvedAustralia++;
                    else unsolvedAustralia++;
                    if(fails > 0) {
                        failedCities++;
                        auIconEnabled = false;
                    }
                    break;
                case "eu":
                    if(solved > 0) solvedEurope++;
                    else unsolvedEurope++;
                    if(fails > 0) {
                        failedCities++;
                        euIconEnabled = false;
                    }
                    break;
                case "na":
                    if(solved > 0) solvedNorthAmerica++;
                    else unsolvedNorthAmerica++;
                    if(fails > 0) {
                        failedCities++;
                        naIconEnabled = false;
                    }
                    break;
                case "sa":
                    if(solved > 0) solvedSouthAmerica++;
                    else unsolvedSouthAmerica++;
                    if(fails > 0) {
                        failedCities++;
                        saIconEnabled = false;
                    }
                    break;
            }
        }
        // A continent with no solved city loses its flag too, so a flag survives only with at
        // least one solved city and no failed city.
        if(solvedAfrica < 1) afIconEnabled = false;
        if(solvedAsia < 1) asIconEnabled = false;
        if(solvedAustralia < 1) auIconEnabled = false;
        if(solvedEurope < 1) euIconEnabled = false;
        if(solvedNorthAmerica < 1) naIconEnabled = false;
        if(solvedSouthAmerica < 1) saIconEnabled = false;
        totalAfrica = solvedAfrica + unsolvedAfrica;
        totalAsia = solvedAsia + unsolvedAsia;
        totalAustralia = solvedAustralia + unsolvedAustralia;
        totalEurope = solvedEurope + unsolvedEurope;
        totalNorthAmerica = solvedNorthAmerica + unsolvedNorthAmerica;
        totalSouthAmerica = solvedSouthAmerica + unsolvedSouthAmerica;

        // Solved share per continent, 0 when the continent has no rows; e.g. 12 solved of 48 gives
        // 0.25.
        afRatio = totalAfrica > 0 ? solvedAfrica * 1f / totalAfrica : 0;
        asRatio = totalAsia > 0 ? solvedAsia * 1f / totalAsia : 0;
        auRatio = totalAustralia > 0 ? solvedAustralia * 1f / totalAustralia : 0;
        euRatio = totalEurope > 0 ? solvedEurope * 1f / totalEurope : 0;
        naRatio = totalNorthAmerica > 0 ? solvedNorthAmerica * 1f / totalNorthAmerica : 0;
        saRatio = totalSouthAmerica > 0 ? solvedSouthAmerica * 1f / totalSouthAmerica : 0;
        solvedCities = solvedAfrica + solvedAsia + solvedAustralia + solvedEurope + solvedNorthAmerica + solvedSouthAmerica;
        totalCities = solvedCities + unsolvedAfrica + unsolvedAsia + unsolvedAustralia + unsolvedEurope + unsolvedNorthAmerica + unsolvedSouthAmerica;

        // Single quotes in the player name are doubled so the name stays one SQL string literal.
        game.queryResult = game.database.query("SELECT bc_time, bc_completed, bc_hscore_perc_time, bc_avg_perc_time, bc_points, bc_unfailing, bc_hscore_points, bc_avg_fails, bc_over, bc_hscore_fails " +
                        "FROM users WHERE name = '"+ game.playerName.replace("'", "''") +"'");
        if(game.queryResult.next()) {
            bcTimeSeconds = game.queryResult.getInt(0);
            completedGames = game.queryResult.getInt(1);
            highScoreSecPerCity = game.queryResult.getFloat(2);
            avgSecPerCity = game.queryResult.getFloat(3);
            bcPoints = game.queryResult.getInt(4);
            unfailingGames = game.queryResult.getInt(5);
            highScore = game.queryResult.getInt(6);
            failsPerGame = game.queryResult.getFloat(7);
            // hasActiveGame keeps its default true unless bc_over is below 1.
            if(game.queryResult.getInt(8) < 1) hasActiveGame = false;
            highScoreFails = game.queryResult.getInt(9);
            // Seconds per solved city cut to one decimal: 1234 s over 100 cities is 12.34, times
            // 10 is 123.4, cut to 123, times 0.1 is 12.3; with no solved city it stays -1.
            if(solvedCities > 0) secPerCity = (int)(1f * bcTimeSeconds / solvedCities * 10) * 0.1f;
            // readyToStart is set when the game is flagged active but none has been completed, or
            // when it is not flagged and no time has been spent.
            if(hasActiveGame && completedGames < 1) readyToStart = true;
            if(!hasActiveGame && bcTimeSeconds == 0) readyToStart = true;

            // Row counts per continent, used as the denominators of the fill ratios.
            int af_total = game.database.countContinentRows(userCities, "af");
            int as_total = game.database.countContinentRows(userCities, "as");
            int au_total = game.database.countContinentRows(userCities, "au");
            int eu_total = game.database.countContinentRows(userCities, "eu");
            int na_total = game.database.countContinentRows(userCities, "na");
            int sa_total = game.database.countContinentRows(userCities, "sa");
            float mIndex;
            // Only rows with avg_fails >= 0 count. The average times 10 is stored; the fill is (1
            // - that value) clamped to 0..1, weighted by the counted rows and divided by all rows
            // of the continent. Example 20 counted of 40 with average 0.03: 0.3 stored, 0.7 * 20 =
            // 14, 14 / 40 = 0.35.
            game.queryResult = game.database.query("SELECT COUNT (*), AVG (avg_fails) FROM \""+ userCities +"\" WHERE continent_id = 'af' AND avg_fails >= 0");
            if(game.queryResult.next() && game.queryResult.getInt(0) > 0) {
                afFailsAvg = game.queryResult.getFloat(1) * 10;
                mIndex = MathUtils.clamp(1 - afFailsAvg, 0, 1) * game.queryResult.getInt(0);
                afFillRatio = mIndex / af_total;
            }
            game.queryResult = game.database.query("SELECT COUNT (*), AVG (avg_fails) FROM \""+ userCities +"\" WHERE continent_id = 'as' AND avg_fails >= 0");
            if(game.queryResult.next() && game.queryResult.getInt(0) > 0) {
                asFailsAvg = game.queryResult.getFloat(1) * 10;
                mIndex = MathUtils.clamp(1 - asFailsAvg, 0, 1) * game.queryResult.getInt(0);
                asFillRatio = mIndex / as_total;
            }
            game.queryResult = game.database.query("SELECT COUNT (*), AVG (avg_fails) FROM \""+ userCities +"\" WHERE continent_id = 'au' AND avg_fails >= 0");
            if(game.queryResult.next() && game.queryResult.getInt(0) > 0) {
                auFailsAvg = game.queryResult.getFloat(1) * 10;
                mIndex = MathUtils.clamp(1 - auFailsAvg, 0, 1) * game.queryResult.getInt(0);
                auFillRatio = mIndex / au_total;
            }
            game.queryResult = game.database.query("SELECT COUNT (*), AVG (avg_fails) FROM \""+ userCities +"\" WHERE continent_id = 'eu' AND avg_fails >= 0");
            if(game.queryResult.next() && game.queryResult.getInt(0) > 0) {
                euFailsAvg = game.queryResult.getFloat(1) * 10;
                mIndex = MathUtils.clamp(1 - euFailsAvg, 0, 1) * game.queryResult.getInt(0);
                euFillRatio = mIndex / eu_total;
            }
            game.queryResult = game.database.query("SELECT COUNT (*), AVG (avg_fails) FROM \""+ userCities +"\" WHERE continent_id = 'na' AND avg_fails >= 0");
            if(game.queryResult.next() && game.queryResult.getInt(0) > 0) {
                naFailsAvg = game.queryResult.getFloat(1) * 10;
                mIndex = MathUtils.clamp(1 - naFailsAvg, 0, 1) * game.queryResult.getInt(0);
                naFillRatio = mIndex / na_total;
            }
            game.queryResult = game.database.query("SELECT COUNT (*), AVG (avg_fails) FROM \""+ userCities +"\" WHERE continent_id = 'sa' AND avg_fails >= 0");
            if(game.queryResult.next() && game.queryResult.getInt(0) > 0) {
                saFailsAvg = game.queryResult.getFloat(1) * 10;
                mIndex = MathUtils.clamp(1 - saFailsAvg, 0, 1) * game.queryResult.getInt(0);
                saFillRatio = mIndex / sa_total;
            }
            // Cleared before refilling so repeated calls do not pile up entries.
            cityNames.clear();
            countryCodes.clear();
            // Cities with avg_fails of 0.05 or more, highest first, joined to cities for the
            // localized name; both lists receive their entries in the same order.
            game.queryResult = game.database.query("SELECT \""+ userCities +"\"._id, \""+ userCities +"\".avg_fails," +
                    "\""+ userCities +"\".country_id,  cities." + game.uiContext.bundle.get("localField") +
                    " FROM \""+ userCities +"\", cities " +
                    "WHERE \""+ userCities +"\".avg_fails >= " + 0.05f +  " AND \""+ userCities +"\"._id = cities._id " +
                    "ORDER BY \""+ userCities +"\".avg_fails DESC");
            while (game.queryResult.next()) {
                cityNames.add(game.game.sightRepository.decode(game.queryResult.getString(3), 4));
                countryCodes.add(game.queryResult.getString(2));
            }
        }
        else {
            // No users row for this player: the owner's main table is hidden and its intro shown,
            // and the statistics keep their defaults.
            game.mainTable.setVisible(false);
            game.showIntro();
        }
    }

    /**
     * Selects the averages tab; setting both checked states keeps the two buttons acting as a
     * pair.
     */
    public void showAveragesView() {
        highScoreButton.setChecked(false);
        avgButton.setChecked(true);
        averagesTable.setVisible(false);
        averagesPane.setVisible(true);
    }

    /**
     * Opens a modal confirmation that, on OK, resets the player's city progress on a background
     * thread while a progress bar fills, then reloads statistics and rebuilds the current mode.
     */
    public void showBreakDialog() {
        // An existing popup is removed first, restoring the musicPlayer's saved dirty state when
        // no other screen is active.
        game.rootGroup.clearActions();
        if(game.popupTable != null) {
            game.rootGroup.removeActor(game.popupTable);
            if(game.game.currentScreen == null && game.musicPlayer != null) game.musicPlayer.setDirty(game.wasMusicPlaying);
        }
        // Main content is blocked, and the shared musicPlayer's dirty state is saved in
        // wasMusicPlaying and cleared while the popup is up; Cancel puts it back.
        game.mainTable.setTouchable(Touchable.disabled);
        if(game.musicPlayer != null) {
            game.wasMusicPlaying = game.musicPlayer.isDirty();
            game.musicPlayer.clearDirty();
        }
        game.popupTable = new Table();
        game.popupTable.setBackground(skin.getDrawable("shadow"));
        game.popupTable.setFillParent(true);
        game.rootGroup.addActor(game.popupTable);
        Table smallDialog = new Table();
        smallDialog.setBackground(skin.getDrawable("medium"));
        smallDialog.pad(gapL);
        game.popupTable.add(smallDialog);
        Label noticeLabel = new Label(game.uiContext.bundle.get("break_game"), skin, "default-semi-shine");
        noticeLabel.setWrap(true);
        smallDialog.add(noticeLabel).expandX().fill().padBottom(gapS).colspan(2);

        // Fill texture: a coral pixmap 1 pixel wide and width/60 tall, e.g. 18 px on 1080; the
        // Texture takes the pixels on creation so the pixmap is disposed right after, and any
        // earlier texture is disposed since each opening makes a new one.
        Pixmap pixmap = new Pixmap(1, screenWidth / 60, Pixmap.Format.RGBA8888);
        pixmap.setColor(UiConstants.coral);
        pixmap.fill();
        if(breakBarTexture != null) breakBarTexture.dispose();
        breakBarTexture = new Texture(pixmap);
        TextureRegionDrawable redDrawable = new TextureRegionDrawable(new TextureRegion(breakBarTexture));
        pixmap.dispose();
        ProgressBar.ProgressBarStyle progressBarStyle = new ProgressBar.ProgressBarStyle();
        progressBarStyle.knobBefore = redDrawable;
        // Range 0 to 100 in steps of 0.01 with no animation, hidden until OK, so values set by the
        // reset show as they arrive.
        progressBar = new ProgressBar(0, 100, 0.01f,false, progressBarStyle);
        progressBar.setAnimateDuration(0);
        progressBar.setVisible(false);
        smallDialog.row();
        smallDialog.add(progressBar).height(screenWidth / 60).expandX().fill().padBottom(gapL).colspan(2);

        TextButton cancelButton = new TextButton(game.uiContext.bundle.get("Cancel"), skin, "more-lighter-small");
        cancelButton.addListener(new ChangeListener() {
            @Override
            public void changed (ChangeListener.ChangeEvent event, Actor actor) {
                game.uiContext.sounds.applyVolume(game.uiContext.sounds.clickSound);
                if(game.saveData.vibrationEnabled) Gdx.input.vibrate(75);
                game.mainTable.setTouchable(Touchable.enabled);
                if(game.game.currentScreen == null && game.musicPlayer != null) game.musicPlayer.setDirty(game.wasMusicPlaying);
                game.rootGroup.removeActor(game.popupTable);
                game.popupTable = null;
            }
        });
        TextButton okButton = new TextButton(game.uiContext.bundle.get("OK"), skin, "red-small");
        okButton.addListener(new ChangeListener() {
            @Override
            public void changed (ChangeListener.ChangeEvent event, Actor actor) {
                // dialogLocked is set and the dialog made untouchable before the work starts; the
                // buttons give way to the progress bar and a wait message.
                game.dialogLocked = true;
                smallDialog.setTouchable(Touchable.disabled);
                okButton.setVisible(false);
                cancelButton.setVisible(false);
                progressBar.setVisible(true);
                noticeLabel.setText(game.uiContext.bundle.get("wait"));
                game.uiContext.sounds.applyVolume(game.uiContext.sounds.clickSound);
                if(game.saveData.vibrationEnabled) Gdx.input.vibrate(75);
                // The reset runs off the render thread and its outcome is handled through
                // Gdx.app.postRunnable, since scene2d widgets are changed on the render thread. On
                // success the popup closes, statistics reload and the current mode is selected
                // again; on failure only dialogLocked is released.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if(game.database.resetBorderCitiesWithBar(game.playerName, progressBar)) {
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    game.mainTable.setTouchable(Touchable.enabled);
                                    if(game.popupTable != null) {
                                        game.rootGroup.removeActor(game.popupTable);
                                        game.popupTable = null;
                                    }
                                    game.loadStatistics();
                                    game.selectMode(game.currentMode);
                                    game.dialogLocked = false;
                                }
                            });
                        }
                        else Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                game.dialogLocked = false;
                            }
                        });
                    }
                }).start();
            }
        });
        smallDialog.row();
        // Each button takes half the width left after padding and the gap, e.g. (1080 - 180 - 9) /
        // 2 = 445 px.
        smallDialog.add(okButton).height(rowHeight * 2).width((screenWidth - gapL * 4 - gapXs) / 2).padRight(gapXs).fill();
        smallDialog.add(cancelButton).height(rowHeight * 2).width((screenWidth - gapL * 4 - gapXs) / 2).fill();
    }

    /**
     * Hides whichever chart was built, clearing the gauge's dirty flag when it is the legend, and
     * shows the fails list.
     */
    public void showFailsList() {
        if(hexTable != null) hexTable.setVisible(false);
        if(gaugeTable != null) {
            gaugeTable.setVisible(false);
            gauge.clearDirty();
        }
        failsTable.setVisible(true);
    }

    /**
     * Selects the high-score tab, mirroring showAveragesView.
     */
    public void showHighScoreView() {
        avgButton.setChecked(false);
        highScoreButton.setChecked(true);
        averagesPane.setVisible(false);
        averagesTable.setVisible(true);
    }

    /**
     * The dialog object is created once and rebuilt on every opening.
     */
    public void openModeDialog() {
        if(modeDialog == null) modeDialog = new BcDescriptionPanel(game);
        modeDialog.build();
    }
}
