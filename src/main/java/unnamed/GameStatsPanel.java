/*
 * Builds the statistics screen of the extended game mode with libGDX scene2d, and keeps the player
 * figures that screen shows. The constructor runs displayGameLabels, which reads the per-country
 * user table and the player's users row into the public counter, average and list fields.
 * buildMainLayout and its helper builders only read those fields, so they must run after it. Three
 * fail buttons swap stacked list panels over either a medal legend or an animated chart drawn by
 * chartRenderer, and two tabs swap the high-score and average views. A break dialog resets
 * progress on a worker thread and posts the outcome back to the render thread.
 */
package unnamed;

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
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;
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

/**
 * Keeps its state in public fields that other objects reach directly. chartRenderer is handed this
 * panel in its constructor, gameScreen is given placeholderTable, and while a game is in progress
 * gameScreen is also given the chart renderer as musicPlayer.
 */
public class GameStatsPanel {

    /**
     * Owning screen and the single source of the skin, localized bundle, fonts, sounds, database,
     * shared cursor and stage that every builder here uses.
     */
    public final GameScreen2 gameScreen;
    public Skin skin;
    /**
     * Created anew by each showBreakGameDialog call and passed to resetExtProgress, which reports
     * progress on it from the worker thread.
     */
    public ProgressBar cancelPendingProgress;
    /**
     * One-pixel-wide green texture behind the progress bar knob; it is rebuilt for every break
     * dialog, and the previous one is disposed first so repeated dialogs do not pile up textures.
     */
    private Texture knobTexture;

    /**
     * Root table of this screen, placed into gameScreen.bottomStack and also stored on gameScreen
     * so the screen can reach it.
     */
    public Table placeholderTable;
    public Table gameLabelsContainer;
    /**
     * Medal legend layer, created only when the game is finished and not ready to start, so it
     * stays null otherwise; the show and hide methods test it for null for that reason.
     */
    public Table legendPanel;
    /**
     * Chart layer, created in exactly the opposite case to legendPanel, so at most one of the two
     * is non-null after a build.
     */
    public Table backgroundContainer;
    /**
     * Holds the three rotating high-score tables; it is visible while the high score tab is
     * checked and hidden while the averages tab is.
     */
    public Table improvementContainer;
    public Table knowledgePanel;
    public Table statesImprovePanel;
    public Table flagsImprovePanel;
    public Table capitalsImprovePanel;
    /**
     * The three fail list panels are created at field initialization so the fill methods can add
     * to them and the toggle methods can show and hide them; each fill method leaves its panel
     * hidden.
     */
    public Table statesListPanel = new Table();
    public Table flagsListPanel = new Table();
    public Table capitalsListPanel = new Table();
    public TextButton highScoreTab;
    public TextButton averageTab;
    /**
     * Draws the animated chart; the code starts it when the chart layer becomes visible and stops
     * it whenever a list panel or the legend covers that spot.
     */
    public ShaderRenderer3 chartRenderer;
    /**
     * Scroll pane holding the averages table built in buildCapitalFailsList; showAverageTab makes
     * it visible and showHighScoreTab hides it again.
     */
    public ScrollPane statesImproveListScroll;
    /**
     * Stack inside the game labels row where the list panels and the legend or chart share one
     * area, later children drawn on top.
     */
    public Stack failsStack;
    /**
     * Created on the first startDataLoader call and then reused, so later calls only rebuild its
     * panel.
     */
    public ExtModePanel dataLoader;

    /**
     * playedGames counts user-table rows with a non-negative time, and totalGames counts every row
     * read, including rows whose continent matches none of the six handled codes.
     */
    public int playedGames = 0;
    public int totalGames = 0;
    public Button statesFailButton;
    public Button flagsFailButton;
    public Button capitalsFailButton;
    public Button startGameButton;

    /**
     * readyToStart and gameFinished are set by displayGameLabels and decide which texts, buttons
     * and layers the builders create, for example Continue versus Start new Game on the start
     * button.
     */
    public boolean readyToStart = false;
    public boolean gameFinished = true;

    /**
     * Start true and are only ever cleared by displayGameLabels. noFailsA follows the ext_s_fails
     * sums, noFailsB the ext_f_fails sums and noFailsC the ext_c_fails sums; noFailsOverall falls
     * when any of the three does.
     */
    public boolean noFailsOverall = true;
    public boolean noFailsA = true;
    public boolean noFailsB = true;
    public boolean noFailsC = true;

    /**
     * Per-continent flags in the same scheme: suffix 1 follows ext_s_fails, 2 follows ext_f_fails
     * and 3 follows ext_c_fails. The au flags feed the legend's OC row.
     */
    public boolean afFail1Free = true;
    public boolean asFail1Free = true;
    public boolean auFail1Free = true;
    public boolean euFail1Free = true;
    public boolean naFail1Free = true;
    public boolean saFail1Free = true;
    public boolean afFail2Free = true;
    public boolean asFail2Free = true;
    public boolean auFail2Free = true;
    public boolean euFail2Free = true;
    public boolean naFail2Free = true;
    public boolean saFail2Free = true;
    public boolean afFail3Free = true;
    public boolean asFail3Free = true;
    public boolean auFail3Free = true;
    public boolean euFail3Free = true;
    public boolean naFail3Free = true;
    public boolean saFail3Free = true;

    /**
     * Per-continent sums of ext_s_fails, ext_f_fails and ext_c_fails over the user table, rebuilt
     * from zero on each displayGameLabels call.
     */
    public int afSFails;
    public int asSFails;
    public int auSFails;
    public int euSFails;
    public int naSFails;
    public int saSFails;
    public int afFFails;
    public int asFFails;
    public int auFFails;
    public int euFFails;
    public int naFFails;
    public int saFFails;
    public int afCFails;
    public int asCFails;
    public int auCFails;
    public int euCFails;
    public int naCFails;
    public int saCFails;
    /**
     * Per-continent count of rows with a non-negative time, and the share of that continent's rows
     * it makes up; for example, 12 completed out of 48 gives 0.25.
     */
    public int afCompletedGames;
    public float afCompletedShare;
    public int asCompletedGames;
    public float asCompletedShare;
    public int auCompletedGames;
    public float auCompletedShare;
    public int euCompletedGames;
    public float euCompletedShare;
    public int naCompletedGames;
    public float naCompletedShare;
    public int saCompletedGames;
    public float saCompletedShare;
    /**
     * Per-continent count of rows whose time is still negative.
     */
    public int afExtGames;
    public int asExtGames;
    public int auExtGames;
    public int euExtGames;
    public int naExtGames;
    public int saExtGames;
    /**
     * Per-continent sum of the ext and completed counts. These are the divisors of the completed
     * shares and of the fail scores, and the right-hand number of the chart's completed/total
     * labels.
     */
    public int afTotalGames;
    public int asTotalGames;
    public int auTotalGames;
    public int euTotalGames;
    public int naTotalGames;
    public int saTotalGames;
    /**
     * Total ext_time from the users row, formatted by UiConstants.formatTime in the status line
     * and divided by playedGames for secondsPerCountry.
     */
    public int totalPlayTime;

    public int points;

    public int totalSFails;
    public int totalFFails;
    public int totalCFails;

    /**
     * Totals and best-run figures read straight from the player's users row by displayGameLabels,
     * in the column order of that query.
     */
    public int completedGames;
    public int highScorePoints;
    public int unfailingGames;
    public int statesUnfailing;
    public int flagsUnfailing;
    public int capitalsUnfailing;
    public int highScoreSFails;
    public int highScoreFFails;
    public int highScoreCFails;
    /**
     * Stays at the float default 0 when no country has been played, so the speed label then reads
     * 0.0; it only reads -- for a negative value.
     */
    public float secondsPerCountry;
    public float highScorePercTime;
    public float avgPercTime;
    /**
     * The averages start at -1, which the average rows render as -- until the users row supplies a
     * value.
     */
    public float completedPercent = 0.0F;
    public float avgSFailsPerGame = -1.0F;
    public float avgFFailsPerGame = -1.0F;
    public float avgCFailsPerGame = -1.0F;

    /**
     * Chart geometry set by buildChartPanel from the chart font and the table size; the label
     * positions below are derived from orbitRadius.
     */
    public float orbitRadius;
    public float labelCapHeight;
    public float labelLineHeight;

    /**
     * Per-continent scores between 0 and 1 used as knowledge-bar heights. They stay 0, which gives
     * only the one-pixel floor of the bar, when a continent has no rows with all three averages
     * non-negative.
     */
    public float afSFailScore = 0f;
    public float asSFailScore = 0f;
    public float auSFailScore = 0f;
    public float euSFailScore = 0f;
    public float naSFailScore = 0f;
    public float saSFailScore = 0f;
    public float afFFailScore = 0f;
    public float asFFailScore = 0f;
    public float auFFailScore = 0f;
    public float euFFailScore = 0f;
    public float naFFailScore = 0f;
    public float saFFailScore = 0f;
    public float afCFailScore = 0f;
    public float asCFailScore = 0f;
    public float auCFailScore = 0f;
    public float euCFailScore = 0f;
    public float naCFailScore = 0f;
    public float saCFailScore = 0f;

    /**
     * Per-continent average fails per country, left at -1 when the continent query finds no
     * qualifying rows, and passed as-is to UiConstants.formatFailRate for the averages list.
     */
    public float afAvgSFails = -1f;
    public float asAvgSFails = -1f;
    public float auAvgSFails = -1f;
    public float euAvgSFails = -1f;
    public float naAvgSFails = -1f;
    public float saAvgSFails = -1f;
    public float afAvgFFails = -1f;
    public float asAvgFFails = -1f;
    public float auAvgFFails = -1f;
    public float euAvgFFails = -1f;
    public float naAvgFFails = -1f;
    public float saAvgFFails = -1f;
    public float afAvgCFails = -1f;
    public float asAvgCFails = -1f;
    public float auAvgCFails = -1f;
    public float euAvgCFails = -1f;
    public float naAvgCFails = -1f;
    public float saAvgCFails = -1f;

    /**
     * Country names whose ext_avg_s_fails, ext_avg_f_fails and ext_avg_c_fails exceed 0.45, worst
     * first. The Codes lists hold the matching user-table _id, added in the same loop iteration,
     * for flag lookup by position; fails1Names has no codes because its panel shows no flags.
     */
    public ObjectList<String> fails1Names = new ObjectList<>();
    public ObjectList<String> fails2Names = new ObjectList<>();
    public ObjectList<String> fails2Codes = new ObjectList<>();
    public ObjectList<String> fails3Names = new ObjectList<>();
    public ObjectList<String> fails3Codes = new ObjectList<>();
    /**
     * Localized pending-purchase text, read once in the constructor and shown on the start button
     * when the store reports state 2.
     */
    public String processingPurchase;

    /**
     * Read from GameHolder.settings in field initializers, which run before the constructor body,
     * so the size fields computed there already see these values.
     */
    public int screenWidth = GameHolder.settings.getWidth();
    public int screenHeight = GameHolder.settings.getHeight();
    public final int minGap;
    public final int panelHeight;
    public int orbitR;
    public final int smallGap;
    public final int mediumGap;
    public final int tinyGap;
    public final int rowHeight;
    public final int hairlineHeight;
    public final int edgePad;

    /**
     * Assigned at the end of the constructor as 1.5 times the body font's line height; the improve
     * panels divide their height by it to count how many name rows fit.
     */
    public int textLineHeight;

    /**
     * Chart center and the six continent label anchors, all computed in buildChartPanel.
     */
    public Vector2 centerPoint;
    public Vector2 afLabelPos;
    public Vector2 asLabelPos;
    public Vector2 saLabelPos;
    public Vector2 ocLabelPos;
    public Vector2 naLabelPos;
    public Vector2 euLabelPos;

    /**
     * All sizes are integer fractions of the screen width. With a width of 1080: minGap 108,
     * panelHeight 464, orbitR 216, smallGap 9, mediumGap 45, tinyGap 22 (1080/48 = 22.5
     * truncated), rowHeight 54, hairlineHeight 5 and edgePad 32. They are computed first because
     * the final fields must be set in the constructor and every builder uses them.
     */
    public GameStatsPanel(GameScreen2 parentScreen){
        minGap = (int)(screenWidth * 0.1f);
        panelHeight = (int)(screenWidth * 0.43f);
        orbitR = (int)(screenWidth * 0.2f);
        smallGap = screenWidth / 120;
        mediumGap = screenWidth / 24;
        tinyGap = screenWidth / 48;
        rowHeight = screenWidth / 20;
        hairlineHeight = screenWidth / 200;
        edgePad = (int)(screenWidth * 0.03f);

        gameScreen = parentScreen;
        skin = gameScreen.uiContext.skin;

        // Built before displayGameLabels runs and handed this panel, so the renderer holds a
        // reference to the fields that the data load then fills.
        chartRenderer = new ShaderRenderer3(gameScreen, this, gameScreen.camera);

        processingPurchase = gameScreen.uiContext.bundle.get("pending_purchase");

        // Loads all figures. If the player has no users row, it hides the root table, calls
        // gameScreen.returnToMenu and returns early, and the line below still runs.
        displayGameLabels();

        textLineHeight = (int)(gameScreen.uiContext.fonts.bodyFont.getLineHeight() * 1.5f);
    }

    /**
     * Static accessors used by the fail button listeners to reach the sibling buttons through
     * GameStatsPanel.this when they uncheck them.
     */
    public static Button getStatesButton(GameStatsPanel pGameStatsPanel) {
        return pGameStatsPanel.statesFailButton;
    }

    public static Button getFlagsButton(GameStatsPanel pGameStatsPanel) {
        return pGameStatsPanel.flagsFailButton;
    }

    public static Button getCapitalsButton(GameStatsPanel pGameStatsPanel) {
        return pGameStatsPanel.capitalsFailButton;
    }

    /**
     * Builds the per-player table name as a double-quoted SQL identifier, doubling any embedded
     * double quote. A player named ab"c gives "user_ab""c", so the name cannot end the identifier
     * early inside the queries that splice it in.
     */
    private String userTableName() {
        return "\"user_" + gameScreen.playerName.replace("\"", "\"\"") + "\"";
    }

    /**
     * Mirror of showAverageTab: both tab buttons are set explicitly rather than toggled, so
     * exactly one of them ends up checked and exactly one of the two views is visible.
     */
    public void showHighScoreTab(){
        averageTab.setChecked(false);
        highScoreTab.setChecked(true);
        statesImproveListScroll.setVisible(false);
        improvementContainer.setVisible(true);
    }

    /**
     * The loader is created once and its panel is rebuilt on every call, so pressing the middle
     * header button again rebuilds the panel instead of making a new loader.
     */
    public void startDataLoader(){
        if(dataLoader==null){
            dataLoader = new ExtModePanel(gameScreen);
        }
        dataLoader.buildPanel();
    }

    /**
     * Hides whichever of the legend or chart layer exists, stopping the chart animation while it
     * is covered, then shows only the states list. The flags and capitals versions differ only in
     * which panel they show.
     */
    public void showStatesListPanel(){
        if(legendPanel!=null){
            legendPanel.setVisible(false);
        }
        if(backgroundContainer!=null) {
            backgroundContainer.setVisible(false);
            chartRenderer.stopAnimation();
        }
        statesListPanel.setVisible(true);
        flagsListPanel.setVisible(false);
        capitalsListPanel.setVisible(false);
    }

    /**
     * Assembles the whole screen from fields that displayGameLabels must already have filled. From
     * top to bottom it adds the header row of three buttons, the game labels row, the start button
     * bar, the completed games bar, and a bottom row split into the high-score/average column and
     * the rotating improve panels.
     */
    public void buildMainLayout(){
        placeholderTable = new Table(skin);
        gameScreen.bottomStack.addActor(placeholderTable);
        gameScreen.placeholderTable = placeholderTable;
        placeholderTable.setBackground("medium");
        placeholderTable.top();

        Table gridRow = new Table();
        // The header row and the other full-width rows span two columns because the bottom row has
        // two cells, the tabs column and the improve panels stack.
        placeholderTable.add(gridRow).growX().colspan(2);
        placeholderTable.row();
        // Two transparent text button styles that differ in their normal font color, white for
        // tabOff and pale yellow for tabOn. The chained assignment gives tabOff its gold
        // checked-down color and keeps it in checkedColor so that tabOn gets the same color.
        TextButton.TextButtonStyle tabOff = new TextButton.TextButtonStyle(skin.getDrawable("clear"),skin.getDrawable("clear"),skin.getDrawable("clear"), gameScreen.uiContext.fonts.buttonFont);
        tabOff.fontColor = UiConstants.white;
        Color checkedColor = tabOff.checkedDownFontColor = UiConstants.gold;

        TextButton.TextButtonStyle tabOn = new TextButton.TextButtonStyle(skin.getDrawable("clear"),skin.getDrawable("clear"),skin.getDrawable("clear"), gameScreen.uiContext.fonts.buttonFont);
        tabOn.fontColor = UiConstants.paleYellow;
        tabOn.checkedDownFontColor = checkedColor;

        // The two icon-font buttons hold single glyph strings from the skin's button font; each
        // one plays the flip sound, vibrates if the setting allows, and passes its own mode number
        // to gameScreen.selectMode.
        final TextButton avgBtn = new TextButton("Ъ",tabOn);

        avgBtn.addListener(new ChangeListener() {
            @Override public void changed(ChangeEvent event, Actor actor) {
                GameAssets2.SoundBank sb = gameScreen.uiContext.sounds;
                sb.applyVolume(sb.flipSound);
                if(gameScreen.saveData.vibrationEnabled){
                    GameHolder.audio.vibrate(75);
                }
                gameScreen.selectMode(21);
            }
        });

        final TextButton highScoreBtn = new TextButton("Щ",tabOff);
        highScoreBtn.addListener(new ChangeListener() {
            @Override public void changed(ChangeEvent event, Actor actor) {
                GameAssets2.SoundBank sb = gameScreen.uiContext.sounds;
                sb.applyVolume(sb.flipSound);
                if(gameScreen.saveData.vibrationEnabled){
                    GameHolder.audio.vibrate(75);
                }
                gameScreen.selectMode(26);
            }
        });
        // One blink cycle lasts 0.5 + 0.1 + 0.5 + 1.1 = 2.2 s and is repeated three times, so
        // avgBtn blinks for 6.6 s. highScoreBtn runs the same three cycles after a 1.1 s delay, so
        // the two buttons fade out alternately rather than together.
        avgBtn.addAction(Actions.repeat(3, Actions.sequence(Actions.fadeOut(0.5f), Actions.delay(0.1f), Actions.fadeIn(0.5f), Actions.delay(1.1f))));
        highScoreBtn.addAction(Actions.sequence(Actions.delay(1.1f), Actions.repeat(3, Actions.sequence(Actions.fadeOut(0.5f), Actions.delay(0.1f), Actions.fadeIn(0.5f), Actions.delay(1.1f)))));

        // Cells go high score, middle, average from left to right, and each grows, so the three
        // buttons share the row's width.
        gridRow.add(highScoreBtn).grow();

        // The middle button uses an all-transparent style and shows its own content rows: the
        // extended-mode title, then a status row built below.
        Button.ButtonStyle addBtnStyle = new Button.ButtonStyle(skin.getDrawable("clear"),skin.getDrawable("clear"),skin.getDrawable("clear"));

        final Button switchVolumeBtn = new Button(addBtnStyle);
        switchVolumeBtn.addListener(new ChangeListener() {
            @Override public void changed(ChangeEvent event, Actor actor) {
                GameAssets2.SoundBank sb = gameScreen.uiContext.sounds;
                sb.applyVolume(sb.switchSound);
                if(gameScreen.saveData.vibrationEnabled){
                    GameHolder.audio.vibrate(75);
                }
                startDataLoader();
            }
        });
        gridRow.add(switchVolumeBtn).grow();

        gridRow.add(avgBtn).grow();

        final Label extraModeLabel = new Label(gameScreen.uiContext.bundle.get("ext_mode"),skin, "bold-soft");
        extraModeLabel.setAlignment(Align.center);

        // The title row gets twice the top padding of its bottom padding, and the status table
        // below it is the button's second row.
        switchVolumeBtn.add(extraModeLabel).padTop(2* smallGap).padBottom(smallGap);
        switchVolumeBtn.row();
        Table blinkRowTable = new Table();

        // Only when the store reports state 1 does the button show a time status. readyToStart
        // wins over gameFinished, which wins over the in-progress text; for example, a finished
        // game with completedGames 0 reads ready_to_start.
        if(gameScreen.game.store.getState() == 1) {
            String timeString = gameScreen.uiContext.bundle.get("in_progress") +" "+ UiConstants.formatTime(totalPlayTime);
            if (gameFinished){
                timeString = gameScreen.uiContext.bundle.get("completed_in") +" "+ UiConstants.formatTime(totalPlayTime);
            }
            if(readyToStart){
                timeString = gameScreen.uiContext.bundle.get("ready_to_start");
            }
            final Label blinkInfoLabel = new Label(timeString,skin, "small-semi-shine");
            blinkRowTable.add(blinkInfoLabel).height(rowHeight);
            blinkInfoLabel.setAlignment(Align.center);

        } else {
            // In every other store state, the status row is a fast, forever-blinking icon label
            // followed by the gold information text.
            final Label infoLabel = new Label("\u0406",skin,"icons-soft");
            blinkRowTable.add(infoLabel).height(rowHeight).padRight(tinyGap);
            infoLabel.addAction(GameUtils.blinkAction(GameUtils.BlinkType.FOREVER_FAST_BLINK));

            final Label notifLabel = new Label(gameScreen.uiContext.bundle.get("information"), skin, "default-gold");
            blinkRowTable.add(notifLabel).height(rowHeight);
            notifLabel.setAlignment(Align.center);

        }
        switchVolumeBtn.add(blinkRowTable).height(rowHeight).padBottom(smallGap);


        /* GAME LABELS ROW */
        gameLabelsContainer = new Table(skin);
        // The game labels row has a fixed height of panelHeight and is split into the fail lists
        // on the left and the points and speed column on the right.
        gameLabelsContainer.setBackground("dark");
        placeholderTable.add(gameLabelsContainer).height(panelHeight).colspan(2).fillX();

        Table fList = new Table();
        gameLabelsContainer.left();
        // The left part takes 60 percent of the width left after two medium gaps; at 1080 wide
        // that is (1080 - 90) × 0.6 = 594. The right part expands into the rest.
        gameLabelsContainer.add(fList).width((screenWidth-mediumGap*2)*0.6f).expandY().fill();
        // Creates the three fail buttons and the failsStack with its list panels and legend or
        // chart, so it must run before any fail button or show/hide method is used.
        displayMainGameFailsLabels(fList);

        Table tList = new Table();

        gameLabelsContainer.add(tList).expand().fill();
        displayTotalPlayedGamesTimeLabel(tList);

        placeholderTable.row();

        startGameButton = new Button(skin, "ext-start");
        /* START GAME BUTTON BAR */
        String ss;
        // Continue is shown only while a game is in progress and not ready to start; a finished
        // game or one still at zero play time gets Start new Game.
        if(!gameFinished && !readyToStart){
            ss = gameScreen.uiContext.bundle.get("Continue");
        } else {
            ss = gameScreen.uiContext.bundle.get("Start_new_Game");
        }
        // The branches are tried in order and the first match alone decides the button's content
        // and click action. Store state 1 starts or continues a game and state 2 shows the pending
        // purchase; otherwise the four discount layouts are tried, and when none applies only the
        // discount name is shown.
        if(gameScreen.game.store.getState() == 1){
            Label starterLabel = new Label(ss, skin, "bold-soft");
            startGameButton.add(starterLabel);
            startGameButton.addListener(new ChangeListener() {
                @Override public void changed(ChangeEvent event, Actor actor) {
                    GameAssets2.SoundBank sb = gameScreen.uiContext.sounds;
                    sb.applyVolume(sb.switchSound);
                    if(gameScreen.saveData.vibrationEnabled){
                        GameHolder.audio.vibrate(75);
                    }
                    // Clears the game's current screen, empties the player's user table only when
                    // the previous game is finished so that a continued game keeps its rows, and
                    // then switches to a LoadingScreen for this player and country code.
                    gameScreen.game.currentScreen = null;
                    if(gameFinished){
                        gameScreen.database.clearUserTable(gameScreen.playerName);
                    }
                    gameScreen.game.setScreen(new LoadingScreen(gameScreen.game, gameScreen.playerName, gameScreen.countryCode)); }
            });

        } else if(gameScreen.game.store.getState() == 2){
            // While a purchase is pending, the button shows that text and a press calls
            // navigator.endGame instead of starting anything.
            Label starterLabel = new Label(processingPurchase, skin, "bold-soft");
            startGameButton.add(starterLabel).padRight(mediumGap);
            startGameButton.addListener(new ChangeListener() {
                @Override public void changed(ChangeEvent event, Actor actor) {
                    GameAssets2.SoundBank sb = gameScreen.uiContext.sounds;
                    sb.applyVolume(sb.switchSound);
                    if(gameScreen.saveData.vibrationEnabled){
                        GameHolder.audio.vibrate(75);
                    }
                    gameScreen.game.navigator.endGame();
                }
            });

        } else if (gameScreen.game.store.getDiscountCode().equals("")==false && gameScreen.sbsFailRate >0.998f){
            // First discount layout, chosen when a discount code is set and gameScreen.sbsFailRate
            // is above 0.998. It shows the regular name struck through next to the code, with the
            // discount_activated note underneath.
            Label percentLabel = new Label("Ш", skin, "icons-soft");
            startGameButton.add(percentLabel).padRight(mediumGap);
            Table nameTable = new Table();
            startGameButton.add(nameTable);
            Label nameLabel = new Label(" "+gameScreen.game.store.getDiscountName()+" ", skin, "bold-medium");
            Stack nameStack = new Stack();
            nameStack.add(nameLabel);
            nameTable.add(nameStack).padRight(tinyGap);
            gameScreen.stage.refresh();
            // red line drawn across the regular name
            Table redSlash = new Table();
            redSlash.setFillParent(true);
            Container strikeLine = new Container<>();
            strikeLine.setBackground(skin.getDrawable("red"));
            redSlash.add(strikeLine).height(screenWidth*0.005f).growX();
            nameStack.add(redSlash);
            Label discountName = new Label(gameScreen.game.store.getDiscountCode(), skin, "bold-medium");
            nameTable.add(discountName);
            nameTable.row();
            Label activatedLabel = new Label(gameScreen.uiContext.bundle.get("discount_activated"), skin, "sticker-medium");
            nameTable.add(activatedLabel).colspan(2);

            startGameButton.addListener(new ChangeListener() {
                @Override public void changed(ChangeEvent event, Actor actor) {
                    GameAssets2.SoundBank sb = gameScreen.uiContext.sounds;
                    sb.applyVolume(sb.switchSound);
                    if(gameScreen.saveData.vibrationEnabled){
                        GameHolder.audio.vibrate(75);
                    }
                    gameScreen.showDateDialog("disc_ext_game_mode");
                }
            });
        }else if(gameScreen.game.store.getDiscountUntilMillis()>0 && !gameScreen.game.store.getDiscountCode().equals("")  ){
            // Same struck-through layout as the branch above, used when the discount has an end
            // time above 0 and a code. Its note shows the discount_until text with the store's end
            // time instead of the activated text.
            Label percentLabel = new Label("Ш", skin, "icons-soft");
            startGameButton.add(percentLabel).padRight(mediumGap);
            Table nameTable = new Table();
            startGameButton.add(nameTable);
            Label nameLabel = new Label(" "+gameScreen.game.store.getDiscountName()+" ", skin, "bold-medium");
            Stack nameStack = new Stack();
            nameStack.add(nameLabel);
            nameTable.add(nameStack).padRight(tinyGap);
            gameScreen.stage.refresh();
            Table redSlash = new Table();
            redSlash.setFillParent(true);
            Container strikeLine = new Container<>();
            strikeLine.setBackground(skin.getDrawable("red"));
            redSlash.add(strikeLine).height(screenWidth*0.005f).growX();
            nameStack.add(redSlash);
            Label discountName = new Label(gameScreen.game.store.getDiscountCode(), skin, "bold-medium");
            nameTable.add(discountName);
            nameTable.row();
            Label untilLabel = new Label(gameScreen.uiContext.bundle.get("discount_until") +" "+ gameScreen.game.store.getDiscountUntilText(), skin, "sticker-medium");
            nameTable.add(untilLabel).colspan(2);
            startGameButton.addListener(new ChangeListener() {
                @Override public void changed(ChangeEvent event, Actor actor) {
                    GameAssets2.SoundBank sb = gameScreen.uiContext.sounds;
                    sb.applyVolume(sb.switchSound);
                    if(gameScreen.saveData.vibrationEnabled){
                        GameHolder.audio.vibrate(75);
                    }
                    gameScreen.showDateDialog("disc_ext_game_mode");
                }
            });
        } else if(gameScreen.game.store.getDiscountPercent() != 0){
            startGameButton.add().expandX();
            Label percentLabel = new Label("Ш", skin, "icons-soft");
            startGameButton.add(percentLabel).padRight(mediumGap);
            Label nameLabel = new Label(gameScreen.game.store.getDiscountName(), skin, "bold-medium");
            startGameButton.add(nameLabel);
            startGameButton.add().expandX();
            startGameButton.row();
            Label label = new Label(gameScreen.uiContext.bundle.get("discount_get_1")+" "+gameScreen.game.store.getDiscountPercent()+"% "+gameScreen.uiContext.bundle.get("discount_get_2"), skin, "sticker-medium");
            label.setWrap(true);
            label.setAlignment(Align.center);
            startGameButton.add(label).growX().colspan(4);

            startGameButton.addListener(new ChangeListener() {
                @Override public void changed(ChangeEvent event, Actor actor) {
                    GameAssets2.SoundBank sb = gameScreen.uiContext.sounds;
                    sb.applyVolume(sb.switchSound);
                    if(gameScreen.saveData.vibrationEnabled){
                        GameHolder.audio.vibrate(75);
                    }
                    gameScreen.showDateDialog("ext_game_mode");
                }
            });
        } else {

            // Fallback layout without a percentage line; like the percentage branch, a press opens
            // the date dialog with the ext_game_mode key.
            Label percentLabel = new Label("Ш", skin, "icons-soft");
            startGameButton.add(percentLabel).padRight(mediumGap);
            Label nameLabel = new Label(gameScreen.game.store.getDiscountName(), skin, "bold-medium");
            startGameButton.add(nameLabel);


            startGameButton.addListener(new ChangeListener() {
                @Override public void changed(ChangeEvent event, Actor actor) {
                    GameAssets2.SoundBank sb = gameScreen.uiContext.sounds;
                    sb.applyVolume(sb.switchSound);
                    if(gameScreen.saveData.vibrationEnabled){
                        GameHolder.audio.vibrate(75);
                    }
                    gameScreen.showDateDialog("ext_game_mode");
                }
            });

        }

        // The bar is one twelfth of the screen height after integer division, for example 1920 /
        // 12 = 160, and edgePad surrounds it on all sides.
        placeholderTable.add(startGameButton).height(GameHolder.settings.getHeight()/12).fill().pad(edgePad).colspan(2);


        placeholderTable.row();

        Table sList = new Table();
        placeholderTable.add(sList).padRight(edgePad).padLeft(edgePad).padBottom(edgePad).expandX().fill().colspan(2);
        // The completed games bar spans both columns and has no bottom-left split.
        buildCompletedGamesBar(sList);

        placeholderTable.row();

        Table statesImproveList = new Table();
        // The left bottom column gets 55 percent of the width left after the margins; at 1080 wide
        // that is (1080 - 90 - 96) × 0.55 ≈ 491.7. The improve stack beside it grows into whatever
        // remains.
        placeholderTable.add(statesImproveList).padLeft(edgePad).padBottom(edgePad).spaceRight(edgePad).width((screenWidth -mediumGap*2-edgePad*3)*0.55f).expandY().fill();
        // Despite its name, this builds the high score and averages tabs with their two views.
        buildCapitalFailsList(statesImproveList);

        Stack advancedStatsStack = new Stack();
        placeholderTable.add(advancedStatsStack).padRight(edgePad).padBottom(edgePad).grow();
        // The four improve panels are stacked in this one cell and take turns through fade
        // actions.
        buildImprovementPanels(advancedStatsStack);


        // Asks the platform for a new frame so that the freshly built layout is drawn.
        GameHolder.settings.requestRendering();
    }

    /**
     * Fills a legend layer that is centered vertically by the empty expandY cells added before the
     * medals row, between the medals and the grid, and at the end.
     */
    public void buildLegend(Table table) {
        gameScreen.stage.refresh();
        table.center();
        table.add().expandY();
        table.row();
        Table medalsRow = new Table();
        Label allIcon = new Label("D", skin, "icons");
        // Each medal icon takes its full color only while the matching fail-free flag is still
        // true, and is dimmed otherwise: overall in gold, then the three categories in green, teal
        // and grass.
        allIcon.setColor(noFailsOverall ? UiConstants.gold : UiConstants.dimmed);
        medalsRow.add(allIcon).padRight(tinyGap);
        Label statesIcon = new Label("4", skin, "icons");
        statesIcon.setColor(noFailsA ? UiConstants.green : UiConstants.dimmed);
        medalsRow.add(statesIcon).padRight(tinyGap);
        Label flagsIcon = new Label("5", skin, "icons");
        flagsIcon.setColor(noFailsB ? UiConstants.teal : UiConstants.dimmed);
        medalsRow.add(flagsIcon).padRight(tinyGap);
        Label capitalsIcon = new Label("6", skin, "icons");
        capitalsIcon.setColor(noFailsC ? UiConstants.grass : UiConstants.dimmed);
        medalsRow.add(capitalsIcon);
        table.add(medalsRow);
        table.row();
        table.add().expandY();
        table.row();
        // The continents grid holds two continent groups per row (AF AS, OC EU, NA SA), each a
        // code label and three icons. The wider tinyGap × 3 padding after the first group
        // separates the two columns.
        Table continentsTable = new Table();
        table.add(continentsTable);
        table.row();

        Label afLabel = new Label("AF:", skin, "small-yellow");
        Label af1 = new Label("1", skin, "icons");
        // Icons 1, 2 and 3 follow the Fail1Free, Fail2Free and Fail3Free flags of the continent;
        // an icon keeps the continent color only while that category has a completed country and
        // no fails there.
        af1.setColor(afFail1Free ? UiConstants.paleYellow : UiConstants.dimmed);
        Label af2 = new Label("2", skin, "icons");
        af2.setColor(afFail2Free ? UiConstants.paleYellow : UiConstants.dimmed);
        Label af3 = new Label("3", skin, "icons");
        af3.setColor(afFail3Free ? UiConstants.paleYellow : UiConstants.dimmed);
        continentsTable.add(afLabel).padRight(smallGap * 2).height(rowHeight);
        continentsTable.add(af1).padRight(smallGap * 2).height(rowHeight);
        continentsTable.add(af2).padRight(smallGap * 2).height(rowHeight);
        continentsTable.add(af3).padRight(tinyGap * 3).height(rowHeight);

        Label asLabel = new Label("AS:", skin, "small-purple");
        Label as1 = new Label("1", skin, "icons");
        as1.setColor(asFail1Free ? UiConstants.purple : UiConstants.dimmed);
        Label as2 = new Label("2", skin, "icons");
        as2.setColor(asFail2Free ? UiConstants.purple : UiConstants.dimmed);
        Label as3 = new Label("3", skin, "icons");
        as3.setColor(asFail3Free ? UiConstants.purple : UiConstants.dimmed);
        continentsTable.add(asLabel).padRight(smallGap * 2).height(rowHeight);
        continentsTable.add(as1).padRight(smallGap * 2).height(rowHeight);
        continentsTable.add(as2).padRight(smallGap * 2).height(rowHeight);
        continentsTable.add(as3).height(rowHeight);
        continentsTable.row();

        Label ocLabel = new Label("OC:", skin, "small-green");
        Label oc1 = new Label("1", skin, "icons");
        // The OC row reads the au flags, matching the au continent code used in the database
        // queries.
        oc1.setColor(auFail1Free ? UiConstants.green : UiConstants.dimmed);
        Label oc2 = new Label("2", skin, "icons");
        oc2.setColor(auFail2Free ? UiConstants.green : UiConstants.dimmed);
        Label oc3 = new Label("3", skin, "icons");
        oc3.setColor(auFail3Free ? UiConstants.green : UiConstants.dimmed);
        continentsTable.add(ocLabel).padRight(smallGap * 2).height(rowHeight);
        continentsTable.add(oc1).padRight(smallGap * 2).height(rowHeight);
        continentsTable.add(oc2).padRight(smallGap * 2).height(rowHeight);
        continentsTable.add(oc3).padRight(tinyGap * 3).height(rowHeight);

        Label euLabel = new Label("EU:", skin, "small-cyan");
        Label eu1 = new Label("1", skin, "icons");
        eu1.setColor(euFail1Free ? UiConstants.cyan : UiConstants.dimmed);
        Label eu2 = new Label("2", skin, "icons");
        eu2.setColor(euFail2Free ? UiConstants.cyan : UiConstants.dimmed);
        Label eu3 = new Label("3", skin, "icons");
        eu3.setColor(euFail3Free ? UiConstants.cyan : UiConstants.dimmed);
        continentsTable.add(euLabel).padRight(smallGap * 2).height(rowHeight);
        continentsTable.add(eu1).padRight(smallGap * 2).height(rowHeight);
        continentsTable.add(eu2).padRight(smallGap * 2).height(rowHeight);
        continentsTable.add(eu3).height(rowHeight);
        continentsTable.row();

        Label naLabel = new Label("NA:", skin, "small-red");
        Label na1 = new Label("1", skin, "icons");
        na1.setColor(naFail1Free ? UiConstants.red : UiConstants.dimmed);
        Label na2 = new Label("2", skin, "icons");
        na2.setColor(naFail2Free ? UiConstants.red : UiConstants.dimmed);
        Label na3 = new Label("3", skin, "icons");
        na3.setColor(naFail3Free ? UiConstants.red : UiConstants.dimmed);
        continentsTable.add(naLabel).padRight(smallGap * 2).height(rowHeight);
        continentsTable.add(na1).padRight(smallGap * 2).height(rowHeight);
        continentsTable.add(na2).padRight(smallGap * 2).height(rowHeight);
        continentsTable.add(na3).padRight(tinyGap * 3).height(rowHeight);

        Label saLabel = new Label("SA:", skin, "small-orange");
        Label sa1 = new Label("1", skin, "icons");
        // SA uses white for a fail-free icon instead of a continent color.
        sa1.setColor(saFail1Free ? UiConstants.white : UiConstants.dimmed);
        Label sa2 = new Label("2", skin, "icons");
        sa2.setColor(saFail2Free ? UiConstants.white : UiConstants.dimmed);
        Label sa3 = new Label("3", skin, "icons");
        sa3.setColor(saFail3Free ? UiConstants.white : UiConstants.dimmed);
        continentsTable.add(saLabel).padRight(smallGap * 2).height(rowHeight);
        continentsTable.add(sa1).padRight(smallGap * 2).height(rowHeight);
        continentsTable.add(sa2).padRight(smallGap * 2).height(rowHeight);
        continentsTable.add(sa3).height(rowHeight);
        table.add().expandY();
    }

    /* GAME FAILS */

    public void displayMainGameFailsLabels(Table table) {
        // Builds a header row with a fails icon box and three toggle buttons, then a stack below
        // it that holds the hidden list panels with either the legend or the chart on top.
        table.top();
        table.left();
        Table failsRow = new Table();
        table.add(failsRow).height(rowHeight * 1.3F).padTop(smallGap * 2).padLeft(edgePad).padRight(edgePad).expandX().fill();
        Label failsIcon = new Label("y", skin, "icons");
        failsIcon.setAlignment(Align.center);
        failsIcon.setColor(UiConstants.darkText);
        Container failsIconBox = new Container<>(failsIcon);
        failsIconBox.setBackground(skin.getDrawable("more-lighter"));
        failsRow.add(failsIconBox).height(rowHeight * 1.3F).expandX().fill();

        // Each fail button shows its category icon and total fails. With a total below 1, the
        // button takes no touches, and its listener also checks the total, so an empty list is
        // never opened.
        statesFailButton = new Button(skin, "fails-states");
        if (totalSFails < 1) {
            statesFailButton.setTouchable(Touchable.disabled);
        }
        statesFailButton.add(new Label("1", skin, "fails-icons")).padRight(smallGap);
        statesFailButton.add(new Label("" + totalSFails, skin, "small-dark"));
        statesFailButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (totalSFails > 0) {
                    GameAssets2.SoundBank sb = gameScreen.uiContext.sounds;
                    sb.applyVolume(sb.switchSound);
                    if (gameScreen.saveData.vibrationEnabled) {
                        GameHolder.audio.vibrate(75);
                    }
                    // The button's own click handling has already flipped its checked state when
                    // this listener runs. A newly checked button unchecks its two siblings and
                    // shows its list, and an unchecked one hides it, so at most one list is open
                    // at a time.
                    if (getStatesButton(GameStatsPanel.this).isChecked()) {
                        getFlagsButton(GameStatsPanel.this).setChecked(false);
                        getCapitalsButton(GameStatsPanel.this).setChecked(false);
                        showStatesListPanel();
                    } else {
                        hideStatesListPanel();
                    }
                }
            }
        });
        // Each fail button is 14 percent of the screen width, for example 151 px at 1080, and 1.3
        // row heights tall, the same height as the icon box.
        failsRow.add(statesFailButton).width((int) (screenWidth * 0.14F)).height(rowHeight * 1.3F).fill();

        flagsFailButton = new Button(skin, "fails-flags");
        if (totalFFails < 1) {
            flagsFailButton.setTouchable(Touchable.disabled);
        }
        flagsFailButton.add(new Label("2", skin, "fails-icons")).padRight(smallGap);
        flagsFailButton.add(new Label("" + totalFFails, skin, "small-dark"));
        flagsFailButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (totalFFails > 0) {
                    GameAssets2.SoundBank sb = gameScreen.uiContext.sounds;
                    sb.applyVolume(sb.switchSound);
                    if (gameScreen.saveData.vibrationEnabled) {
                        GameHolder.audio.vibrate(75);
                    }
                    if (getFlagsButton(GameStatsPanel.this).isChecked()) {
                        getStatesButton(GameStatsPanel.this).setChecked(false);
                        getCapitalsButton(GameStatsPanel.this).setChecked(false);
                        showFlagsListPanel();
                    } else {
                        hideFlagsListPanel();
                    }
                }
            }
        });
        failsRow.add(flagsFailButton).width((int) (screenWidth * 0.14F)).height(rowHeight * 1.3F).fill();

        capitalsFailButton = new Button(skin, "fails-capitals");
        if (totalCFails < 1) {
            capitalsFailButton.setTouchable(Touchable.disabled);
        }
        capitalsFailButton.add(new Label("3", skin, "fails-icons")).padRight(smallGap);
        capitalsFailButton.add(new Label("" + totalCFails, skin, "small-dark"));
        capitalsFailButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (totalCFails > 0) {
                    GameAssets2.SoundBank sb = gameScreen.uiContext.sounds;
                    sb.applyVolume(sb.switchSound);
                    if (gameScreen.saveData.vibrationEnabled) {
                        GameHolder.audio.vibrate(75);
                    }
                    if (getCapitalsButton(GameStatsPanel.this).isChecked()) {
                        getFlagsButton(GameStatsPanel.this).setChecked(false);
                        getStatesButton(GameStatsPanel.this).setChecked(false);
                        showCapitalsListPanel();
                    } else {
                        hideCapitalsListPanel();
                    }
                }
            }
        });
        failsRow.add(capitalsFailButton).width((int) (screenWidth * 0.14F)).height(rowHeight * 1.3F).fill();

        table.row();
        // Panels added later draw on top. Each fill method runs its own query and leaves its panel
        // hidden, so before any button is pressed the top layer, legend or chart, is what shows.
        table.add(failsStack = new Stack()).expand().fill();
        statesListPanel.setFillParent(true);
        failsStack.add(statesListPanel);
        fillStatesListPanel(statesListPanel);
        flagsListPanel.setFillParent(true);
        failsStack.add(flagsListPanel);
        fillFlagsListPanel(flagsListPanel);
        capitalsListPanel.setFillParent(true);
        failsStack.add(capitalsListPanel);
        fillCapitalsListPanel(capitalsListPanel);
        // The two conditions are exact complements, so exactly one of the legend and the chart is
        // built: the legend for a finished game that is not ready to start, the chart in every
        // other case.
        if (gameFinished && !readyToStart) {
            chartRenderer.stopAnimation();
            (legendPanel = new Table()).setFillParent(true);
            failsStack.add(legendPanel);
            buildLegend(legendPanel);
        }
        // While the chart is shown, gameScreen.musicPlayer is set to the chart renderer, and the
        // break dialog later saves and restores that object's dirty flag. The chart's animation
        // starts once it is built.
        if (!gameFinished || readyToStart) {
            gameScreen.musicPlayer = chartRenderer;
            (backgroundContainer = new Table()).setFillParent(true);
            failsStack.add(backgroundContainer);
            buildChartPanel(backgroundContainer);
            chartRenderer.startAnimation();
        }
    }

    /**
     * Fills the right column. The points and speed rows are centered vertically between expanding
     * empty cells, and a break button is added at the bottom only while a game is in progress.
     */
    public void displayTotalPlayedGamesTimeLabel(Table table) {
        table.top();
        table.add().expand();
        table.row();
        Table pointsRow = new Table();
        table.add(pointsRow).height(rowHeight).padBottom(tinyGap * 3);
        Label pointsIcon = new Label("c", skin, "icons");
        pointsIcon.setColor(UiConstants.gold);
        pointsRow.add(pointsIcon).padRight(smallGap);
        Label pointsLabel = new Label("", skin, "caps-soft");
        // Formats the points with locale grouping, for example 12345 as 12,345 in an English
        // locale.
        pointsLabel.setText(String.format("%,d", points));
        pointsRow.add(pointsLabel);
        table.row();
        Table speedRow = new Table();
        table.add(speedRow).expandX().padBottom(smallGap * 3).height(screenWidth / 13);
        Label speedIcon = new Label("S", skin, "icons");
        Color iconColor = UiConstants.softText;
        speedIcon.setColor(iconColor);
        speedRow.add(speedIcon).padRight(smallGap);
        // Shows one decimal, so 33.3 s stays 33.3; only a negative value becomes --.
        Label speedLabel = new Label(String.format("%.1f", secondsPerCountry), skin, "huge-soft");
        if (secondsPerCountry < 0.0F) {
            speedLabel.setText("--");
        }
        speedLabel.setColor(UiConstants.green);
        speedLabel.setAlignment(Align.center);
        speedRow.add(speedLabel);
        table.row();
        Label secPerCountryLabel = new Label(gameScreen.uiContext.bundle.get("SEC_PER_COUNTRY"), skin, "small");
        secPerCountryLabel.setAlignment(Align.center);
        secPerCountryLabel.setColor(iconColor);
        table.add(secPerCountryLabel).height(rowHeight);
        table.row();
        table.add().expand();
        if (!gameFinished && !readyToStart) {
            table.row();
            // Unlike the other buttons, this one plays the alert sound and vibrates for 300 ms
            // before opening the break dialog.
            TextButton breakButton = new TextButton(gameScreen.uiContext.bundle.get("BREAK"), skin, "break-ext-game");
            breakButton.addListener(new ChangeListener() {
                @Override public void changed(ChangeEvent event, Actor actor) {
                    GameAssets2.SoundBank sb = gameScreen.uiContext.sounds;
                    sb.applyVolume(sb.alertSound);
                    if (gameScreen.saveData.vibrationEnabled) {
                        GameHolder.audio.vibrate(300);
                    }
                    showBreakGameDialog();
                }
            });
            table.add(breakButton).fill().height(rowHeight * 1.2F).padLeft(smallGap * 2).padRight(smallGap * 2).padBottom(tinyGap).expandX();
        }
    }

    public void buildCapitalFailsList(Table table) {
        // Builds two tab buttons over a green hairline and a stack holding the rotating high-score
        // tables and the hidden averages scroll list.
        table.setBackground(skin.getDrawable("light"));
        gameScreen.stage.refresh();
        // The width is read after the stage refresh so the tabs can each take half of it; if the
        // table has not been laid out yet, this is whatever width it has at this point.
        float width = table.getWidth();
        Table tabsRow = new Table();
        table.add(tabsRow).height(rowHeight * 1.2F).growX();
        (highScoreTab = new TextButton(gameScreen.uiContext.bundle.get("highScore"), skin, "ext-hs-avg")).addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameAssets2.SoundBank sb = gameScreen.uiContext.sounds;
                sb.applyVolume(sb.switchSound);
                if (gameScreen.saveData.vibrationEnabled) {
                    GameHolder.audio.vibrate(75);
                }
                showHighScoreTab();
            }
        });
        // The high score tab starts checked, which matches hiding the averages list at the end of
        // this method.
        highScoreTab.setChecked(true);
        float halfWidth = width * 0.5F;
        tabsRow.add(highScoreTab).width(halfWidth).expandY().fill();
        (averageTab = new TextButton(gameScreen.uiContext.bundle.get("avg"), skin, "ext-hs-avg")).addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameAssets2.SoundBank sb = gameScreen.uiContext.sounds;
                sb.applyVolume(sb.switchSound);
                if (gameScreen.saveData.vibrationEnabled) {
                    GameHolder.audio.vibrate(75);
                }
                showAverageTab();
            }
        });
        tabsRow.add(averageTab).width(halfWidth).expandY().fill();
        table.row();
        Container tabsLine = new Container<>();
        tabsLine.setBackground(skin.getDrawable("green"));
        table.add(tabsLine).height(hairlineHeight).growX();
        table.row();
        Stack scoresStack = new Stack();
        table.add(scoresStack).grow();
        (improvementContainer = new Table()).setFillParent(true);
        // improvementContainer holds the three high-score tables as free actors rather than table
        // cells, so all three can be centered on the same spot.
        scoresStack.addActor(improvementContainer);

        Table pointsTable = new Table();
        improvementContainer.addActor(pointsTable);
        Label pointsIcon = new Label("C", skin, "icons");
        pointsIcon.setColor(UiConstants.gold);
        pointsTable.add(pointsIcon).padRight(smallGap * 2);
        Label pointsLabel = new Label("", skin, "huge-soft");
        pointsLabel.setColor(UiConstants.lightText);
        // A negative stored high score is shown as --; otherwise the number is shown with locale
        // grouping.
        pointsLabel.setText(highScorePoints < 0 ? "--" : String.format("%,d", highScorePoints));
        pointsTable.add(pointsLabel).height(gameScreen.uiContext.fonts.largeFont.getLineHeight());

        Table timeTable = new Table();
        improvementContainer.addActor(timeTable);
        // The time and fails tables start fully transparent so that only the points table is
        // visible at first.
        timeTable.addAction(Actions.fadeOut(0.0F));
        Label timeIcon = new Label("S", skin, "icons");
        Color iconColor = UiConstants.mutedText;
        timeIcon.setColor(iconColor);
        timeTable.add(timeIcon).spaceRight(smallGap);
        // The per-country time shows -- unless it is above 0, while the fail counts below show -
        // only when they are negative, so a count of 0 is printed.
        String timeText = highScorePercTime > 0.0F ? String.format("%.1f", highScorePercTime) : "--";
        Label timeLabel = new Label(timeText, skin, "huge-soft");
        Color valueColor = UiConstants.green;
        timeLabel.setColor(valueColor);
        timeTable.add(timeLabel).height(gameScreen.uiContext.fonts.largeFont.getLineHeight() * 1.4F);
        timeTable.row();
        timeTable.add(new Label(gameScreen.uiContext.bundle.get("SEC_PER_COUNTRY"), skin, "small-semi-shine")).colspan(2);

        Table failsTable = new Table();
        improvementContainer.addActor(failsTable);
        failsTable.addAction(Actions.fadeOut(0.0F));
        Label failsIcon = new Label("y", skin, "icons");
        failsIcon.setColor(iconColor);
        failsTable.add(failsIcon).colspan(2).padRight(smallGap * 2);
        Label statesIcon = new Label("1", skin, "icons");
        statesIcon.setColor(valueColor);
        failsTable.add(statesIcon).padRight(smallGap);
        Label statesLabel = new Label("", skin, "small-soft");
        statesLabel.setText(highScoreSFails >= 0 ? String.format("%,d", highScoreSFails) : "-");
        failsTable.add(statesLabel);
        failsTable.row();
        Label flagsIcon = new Label("2", skin, "icons");
        flagsIcon.setColor(UiConstants.teal);
        failsTable.add(flagsIcon).padRight(smallGap);
        Label flagsLabel = new Label("", skin, "small-soft");
        flagsLabel.setText(highScoreFFails >= 0 ? String.format("%,d", highScoreFFails) : "-");
        failsTable.add(flagsLabel).padRight(smallGap * 2);
        Label capitalsIcon = new Label("3", skin, "icons");
        capitalsIcon.setColor(UiConstants.grass);
        failsTable.add(capitalsIcon).padRight(smallGap);
        Label capitalsLabel = new Label("", skin, "small-soft");
        capitalsLabel.setText(highScoreCFails >= 0 ? String.format("%,d", highScoreCFails) : "-");
        failsTable.add(capitalsLabel);

        // The stage refresh lays out improvementContainer first, so its width and height are known
        // when the three tables are centered on its midpoint.
        gameScreen.stage.refresh();
        pointsTable.setPosition(improvementContainer.getWidth() * 0.5F, improvementContainer.getHeight() * 0.5F, Align.center);
        timeTable.setPosition(improvementContainer.getWidth() * 0.5F, improvementContainer.getHeight() * 0.5F, Align.center);
        failsTable.setPosition(improvementContainer.getWidth() * 0.5F, improvementContainer.getHeight() * 0.5F, Align.center);
        // the three high score tables take turns on the same spot
        pointsTable.addAction(Actions.forever(Actions.sequence(Actions.delay(4.0F), Actions.fadeOut(0.5F), Actions.delay(8.0F), Actions.fadeIn(0.5F))));
        timeTable.addAction(Actions.forever(Actions.sequence(Actions.delay(8.0F), Actions.fadeIn(0.5F), Actions.delay(4.0F), Actions.fadeOut(0.5F))));
        timeTable.act(4.0F);
        failsTable.addAction(Actions.forever(Actions.sequence(Actions.delay(8.0F), Actions.fadeIn(0.5F), Actions.delay(4.0F), Actions.fadeOut(0.5F))));

        Table averagesTable = new Table();
        averagesTable.top();
        (statesImproveListScroll = new ScrollPane(averagesTable, skin, "ext-avg-list")).setFadeScrollBars(false);
        // The pane scrolls only vertically, keeps its scroll bars visible, and allows overscroll
        // on the vertical axis only.
        statesImproveListScroll.setOverscroll(false, true);
        statesImproveListScroll.setScrollingDisabled(true, false);
        statesImproveListScroll.setSmoothScrolling(true);
        statesImproveListScroll.setFillParent(true);
        scoresStack.addActor(statesImproveListScroll);

        // The first four rows are the overall averages, with the label and avg-tac or avg-tic
        // style alternating per row so that the list gets stripes.
        averagesTable.add(new Label(" " + gameScreen.uiContext.bundle.get("avg_perc_time"), skin, "avg-tac")).height(rowHeight).expandX().left()
                .fill();
        // The time shows -- unless it is above 0, and each fails average shows -- when it is
        // negative, which includes the -1 default used when the users row has not set it.
        String percTimeText = avgPercTime > 0.0F ? String.format("%.1f", avgPercTime) + " " : "-- ";
        Label percTimeLabel = new Label(percTimeText, skin, "avg-tac-value");
        percTimeLabel.setAlignment(Align.right);
        averagesTable.add(percTimeLabel).expandX().height(rowHeight).fill().right();
        averagesTable.row();
        averagesTable.add(new Label(" " + gameScreen.uiContext.bundle.get("st_fails_per_game"), skin, "avg-tic")).height(rowHeight).expandX().fill()
                .left();
        String sFailsText = avgSFailsPerGame < 0.0F ? "-- " : String.format("%.2f", avgSFailsPerGame) + " ";
        Label sFailsLabel = new Label(sFailsText, skin, "avg-tic-value");
        sFailsLabel.setAlignment(Align.right);
        averagesTable.add(sFailsLabel).expandX().height(rowHeight).fill().right();
        averagesTable.row();
        averagesTable.add(new Label(" " + gameScreen.uiContext.bundle.get("fl_fails_per_game"), skin, "avg-tac")).height(rowHeight).expandX().fill()
                .left();
        String fFailsText = avgFFailsPerGame < 0.0F ? "-- " : String.format("%.2f", avgFFailsPerGame) + " ";
        Label fFailsLabel = new Label(fFailsText, skin, "avg-tac-value");
        fFailsLabel.setAlignment(Align.right);
        averagesTable.add(fFailsLabel).expandX().height(rowHeight).fill().right();
        averagesTable.row();
        averagesTable.add(new Label(" " + gameScreen.uiContext.bundle.get("cp_fails_per_game"), skin, "avg-tic")).height(rowHeight).expandX().fill()
                .left();
        String cFailsText = !(avgCFailsPerGame < 0.0F) ? String.format("%.2f", avgCFailsPerGame) + " " : "-- ";
        Label cFailsLabel = new Label(cFailsText, skin, "avg-tic-value");
        cFailsLabel.setAlignment(Align.right);
        averagesTable.add(cFailsLabel).expandX().height(rowHeight).fill().right();
        averagesTable.row();

        // Each per-continent row puts a nested label table in the first column and the value in
        // the second. Every other row's label table gets the medium background, which continues
        // the stripes.
        Table afStatesRow = new Table();
        afStatesRow.setBackground(skin.getDrawable("medium"));
        averagesTable.add(afStatesRow).height(rowHeight).growX();
        afStatesRow.add(new Label("1", skin, "icons-green")).height(rowHeight).padRight(smallGap).padLeft(smallGap);
        afStatesRow.add(new Label(" " + gameScreen.uiContext.bundle.get("af_Fails"), skin, "avg-tac")).height(rowHeight).expandX().fill().left();
        // UiConstants.formatFailRate receives the raw average, including the -1 left in place when
        // the continent query found no rows with all three averages non-negative.
        Label afStatesValue = new Label(UiConstants.formatFailRate(afAvgSFails) + " ", skin, "avg-tac-value");
        afStatesValue.setAlignment(Align.right);
        averagesTable.add(afStatesValue).expandX().height(rowHeight).fill().right();
        averagesTable.row();

        Table asStatesRow = new Table();
        averagesTable.add(asStatesRow).height(rowHeight).growX();
        asStatesRow.add(new Label("1", skin, "icons-green")).height(rowHeight).padRight(smallGap).padLeft(smallGap);
        asStatesRow.add(new Label(" " + gameScreen.uiContext.bundle.get("as_Fails"), skin, "avg-tic")).height(rowHeight).expandX().fill().left();
        Label asStatesValue = new Label(UiConstants.formatFailRate(asAvgSFails) + " ", skin, "avg-tic-value");
        asStatesValue.setAlignment(Align.right);
        averagesTable.add(asStatesValue).expandX().height(rowHeight).fill().right();
        averagesTable.row();

        // The au rows are labelled from the au_Fails bundle key and use the same au averages as
        // the legend's OC row.
        Table auStatesRow = new Table();
        auStatesRow.setBackground(skin.getDrawable("medium"));
        averagesTable.add(auStatesRow).height(rowHeight).growX();
        auStatesRow.add(new Label("1", skin, "icons-green")).height(rowHeight).padRight(smallGap).padLeft(smallGap);
        auStatesRow.add(new Label(" " + gameScreen.uiContext.bundle.get("au_Fails"), skin, "avg-tac")).height(rowHeight).expandX().fill().left();
        Label auStatesValue = new Label(UiConstants.formatFailRate(auAvgSFails) + " ", skin, "avg-tac-value");
        auStatesValue.setAlignment(Align.right);
        averagesTable.add(auStatesValue).expandX().height(rowHeight).fill().right();
        averagesTable.row();

        Table euStatesRow = new Table();
        averagesTable.add(euStatesRow).height(rowHeight).growX();
        euStatesRow.add(new Label("1", skin, "icons-green")).height(rowHeight).padRight(smallGap).padLeft(smallGap);
        euStatesRow.add(new Label(" " + gameScreen.uiContext.bundle.get("eu_Fails"), skin, "avg-tic")).height(rowHeight).expandX().fill().left();
        Label euStatesValue = new Label(UiConstants.formatFailRate(euAvgSFails) + " ", skin, "avg-tic-value");
        euStatesValue.setAlignment(Align.right);
        averagesTable.add(euStatesValue).expandX().height(rowHeight).fill().right();
        averagesTable.row();

        Table naStatesRow = new Table();
        naStatesRow.setBackground(skin.getDrawable("medium"));
        averagesTable.add(naStatesRow).height(rowHeight).growX();
        naStatesRow.add(new Label("1", skin, "icons-green")).height(rowHeight).padRight(smallGap).padLeft(smallGap);
        naStatesRow.add(new Label(" " + gameScreen.uiContext.bundle.get("na_Fails"), skin, "avg-tac")).height(rowHeight).expandX().fill().left();
        Label naStatesValue = new Label(UiConstants.formatFailRate(naAvgSFails) + " ", skin, "avg-tac-value");
        naStatesValue.setAlignment(Align.right);
        averagesTable.add(naStatesValue).expandX().height(rowHeight).fill().right();
        averagesTable.row();

        Table saStatesRow = new Table();
        averagesTable.add(saStatesRow).height(rowHeight).growX();
        saStatesRow.add(new Label("1", skin, "icons-green")).height(rowHeight).padRight(smallGap).padLeft(smallGap);
        saStatesRow.add(new Label(" " + gameScreen.uiContext.bundle.get("sa_Fails"), skin, "avg-tic")).height(rowHeight).expandX().fill().left();
        Label saStatesValue = new Label(UiConstants.formatFailRate(saAvgSFails) + " ", skin, "avg-tic-value");
        saStatesValue.setAlignment(Align.right);
        averagesTable.add(saStatesValue).expandX().height(rowHeight).fill().right();
        averagesTable.row();

        // The flags block repeats the six continents with the teal icon and the F averages.
        Table afFlagsRow = new Table();
        afFlagsRow.setBackground(skin.getDrawable("medium"));
        averagesTable.add(afFlagsRow).height(rowHeight).growX();
        afFlagsRow.add(new Label("2", skin, "icons-teal")).height(rowHeight).padRight(smallGap).padLeft(smallGap);
        afFlagsRow.add(new Label(" " + gameScreen.uiContext.bundle.get("af_Fails"), skin, "avg-tac")).height(rowHeight).expandX().fill().left();
        Label afFlagsValue = new Label(UiConstants.formatFailRate(afAvgFFails) + " ", skin, "avg-tac-value");
        afFlagsValue.setAlignment(Align.right);
        averagesTable.add(afFlagsValue).expandX().height(rowHeight).fill().right();
        averagesTable.row();

        Table asFlagsRow = new Table();
        averagesTable.add(asFlagsRow).height(rowHeight).growX();
        asFlagsRow.add(new Label("2", skin, "icons-teal")).height(rowHeight).padRight(smallGap).padLeft(smallGap);
        asFlagsRow.add(new Label(" " + gameScreen.uiContext.bundle.get("as_Fails"), skin, "avg-tic")).height(rowHeight).expandX().fill().left();
        Label asFlagsValue = new Label(UiConstants.formatFailRate(asAvgFFails) + " ", skin, "avg-tic-value");
        asFlagsValue.setAlignment(Align.right);
        averagesTable.add(asFlagsValue).expandX().height(rowHeight).fill().right();
        averagesTable.row();

        Table auFlagsRow = new Table();
        auFlagsRow.setBackground(skin.getDrawable("medium"));
        averagesTable.add(auFlagsRow).height(rowHeight).growX();
        auFlagsRow.add(new Label("2", skin, "icons-teal")).height(rowHeight).padRight(smallGap).padLeft(smallGap);
        auFlagsRow.add(new Label(" " + gameScreen.uiContext.bundle.get("au_Fails"), skin, "avg-tac")).height(rowHeight).expandX().fill().left();
        Label auFlagsValue = new Label(UiConstants.formatFailRate(auAvgFFails) + " ", skin, "avg-tac-value");
        auFlagsValue.setAlignment(Align.right);
        averagesTable.add(auFlagsValue).expandX().height(rowHeight).fill().right();
        averagesTable.row();

        Table euFlagsRow = new Table();
        averagesTable.add(euFlagsRow).height(rowHeight).growX();
        euFlagsRow.add(new Label("2", skin, "icons-teal")).height(rowHeight).padRight(smallGap).padLeft(smallGap);
        euFlagsRow.add(new Label(" " + gameScreen.uiContext.bundle.get("eu_Fails"), skin, "avg-tic")).height(rowHeight).expandX().fill().left();
        Label euFlagsValue = new Label(UiConstants.formatFailRate(euAvgFFails) + " ", skin, "avg-tic-value");
        euFlagsValue.setAlignment(Align.right);
        averagesTable.add(euFlagsValue).expandX().height(rowHeight).fill().right();
        averagesTable.row();

        Table naFlagsRow = new Table();
        naFlagsRow.setBackground(skin.getDrawable("medium"));
        averagesTable.add(naFlagsRow).height(rowHeight).growX();
        naFlagsRow.add(new Label("2", skin, "icons-teal")).height(rowHeight).padRight(smallGap).padLeft(smallGap);
        naFlagsRow.add(new Label(" " + gameScreen.uiContext.bundle.get("na_Fails"), skin, "avg-tac")).height(rowHeight).expandX().fill().left();
        Label naFlagsValue = new Label(UiConstants.formatFailRate(naAvgFFails) + " ", skin, "avg-tac-value");
        naFlagsValue.setAlignment(Align.right);
        averagesTable.add(naFlagsValue).expandX().height(rowHeight).fill().right();
        averagesTable.row();

        Table saFlagsRow = new Table();
        averagesTable.add(saFlagsRow).height(rowHeight).growX();
        saFlagsRow.add(new Label("2", skin, "icons-teal")).height(rowHeight).padRight(smallGap).padLeft(smallGap);
        saFlagsRow.add(new Label(" " + gameScreen.uiContext.bundle.get("sa_Fails"), skin, "avg-tic")).height(rowHeight).expandX().fill().left();
        Label saFlagsValue = new Label(UiConstants.formatFailRate(saAvgFFails) + " ", skin, "avg-tic-value");
        saFlagsValue.setAlignment(Align.right);
        averagesTable.add(saFlagsValue).expandX().height(rowHeight).fill().right();
        averagesTable.row();

        // The capitals block repeats the six continents with the 3 icon and the C averages.
        Table afCapitalsRow = new Table();
        afCapitalsRow.setBackground(skin.getDrawable("medium"));
        averagesTable.add(afCapitalsRow).height(rowHeight).growX();
        afCapitalsRow.add(new Label("3", skin, "icons-green")).height(rowHeight).padRight(smallGap).padLeft(smallGap);
        afCapitalsRow.add(new Label(" " + gameScreen.uiContext.bundle.get("af_Fails"), skin, "avg-tac")).height(rowHeight).expandX().fill().left();
        Label afCapitalsValue = new Label(UiConstants.formatFailRate(afAvgCFails) + " ", skin, "avg-tac-value");
        afCapitalsValue.setAlignment(Align.right);
        averagesTable.add(afCapitalsValue).expandX().height(rowHeight).fill().right();
        averagesTable.row();

        Table asCapitalsRow = new Table();
        averagesTable.add(asCapitalsRow).height(rowHeight).growX();
        asCapitalsRow.add(new Label("3", skin, "icons-green")).height(rowHeight).padRight(smallGap).padLeft(smallGap);
        asCapitalsRow.add(new Label(" " + gameScreen.uiContext.bundle.get("as_Fails"), skin, "avg-tic")).height(rowHeight).expandX().fill().left();
        Label asCapitalsValue = new Label(UiConstants.formatFailRate(asAvgCFails) + " ", skin, "avg-tic-value");
        asCapitalsValue.setAlignment(Align.right);
        averagesTable.add(asCapitalsValue).expandX().height(rowHeight).fill().right();
        averagesTable.row();

        Table auCapitalsRow = new Table();
        auCapitalsRow.setBackground(skin.getDrawable("medium"));
        averagesTable.add(auCapitalsRow).height(rowHeight).growX();
        auCapitalsRow.add(new Label("3", skin, "icons-green")).height(rowHeight).padRight(smallGap).padLeft(smallGap);
        auCapitalsRow.add(new Label(" " + gameScreen.uiContext.bundle.get("au_Fails"), skin, "avg-tac")).height(rowHeight).expandX().fill().left();
        Label auCapitalsValue = new Label(UiConstants.formatFailRate(auAvgCFails) + " ", skin, "avg-tac-value");
        auCapitalsValue.setAlignment(Align.right);
        averagesTable.add(auCapitalsValue).expandX().height(rowHeight).fill().right();
        averagesTable.row();

        Table euCapitalsRow = new Table();
        averagesTable.add(euCapitalsRow).height(rowHeight).growX();
        euCapitalsRow.add(new Label("3", skin, "icons-green")).height(rowHeight).padRight(smallGap).padLeft(smallGap);
        euCapitalsRow.add(new Label(" " + gameScreen.uiContext.bundle.get("eu_Fails"), skin, "avg-tic")).height(rowHeight).expandX().fill().left();
        Label euCapitalsValue = new Label(UiConstants.formatFailRate(euAvgCFails) + " ", skin, "avg-tic-value");
        euCapitalsValue.setAlignment(Align.right);
        averagesTable.add(euCapitalsValue).expandX().height(rowHeight).fill().right();
        averagesTable.row();

        Table naCapitalsRow = new Table();
        naCapitalsRow.setBackground(skin.getDrawable("medium"));
        averagesTable.add(naCapitalsRow).height(rowHeight).growX();
        naCapitalsRow.add(new Label("3", skin, "icons-green")).height(rowHeight).padRight(smallGap).padLeft(smallGap);
        naCapitalsRow.add(new Label(" " + gameScreen.uiContext.bundle.get("na_Fails"), skin, "avg-tac")).height(rowHeight).expandX().fill().left();
        Label naCapitalsValue = new Label(UiConstants.formatFailRate(naAvgCFails) + " ", skin, "avg-tac-value");
        naCapitalsValue.setAlignment(Align.right);
        averagesTable.add(naCapitalsValue).expandX().height(rowHeight).fill().right();
        averagesTable.row();

        Table saCapitalsRow = new Table();
        averagesTable.add(saCapitalsRow).height(rowHeight).growX();
        saCapitalsRow.add(new Label("3", skin, "icons-green")).height(rowHeight).padRight(smallGap).padLeft(smallGap);
        saCapitalsRow.add(new Label(" " + gameScreen.uiContext.bundle.get("sa_Fails"), skin, "avg-tic")).height(rowHeight).expandX().fill().left();
        Label saCapitalsValue = new Label(UiConstants.formatFailRate(saAvgCFails) + " ", skin, "avg-tic-value");
        saCapitalsValue.setAlignment(Align.right);
        averagesTable.add(saCapitalsValue).expandX().height(rowHeight).fill().right();
        averagesTable.row();

        // The averages list starts hidden, matching the checked high score tab; showAverageTab and
        // showHighScoreTab swap the two views later.
        statesImproveListScroll.setVisible(false);
    }

    public void buildImprovementPanels(Stack stack) {
        // Each builder adds one fill-parent panel to the stack, so the panels overlap and, in this
        // order, each later one draws over the earlier ones.
        buildKnowledgePanel(stack);
        buildStatesImprovePanel(stack);
        buildCapitalsImprovePanel(stack);
        buildFlagsImprovePanel(stack);
        // the four panels take turns on the same spot
        knowledgePanel.addAction(Actions.forever(Actions.sequence(Actions.delay(6.0F), Actions.fadeOut(0.5F), Actions.delay(12.0F), Actions.fadeIn(0.5F))));
        // The fade-out with zero duration hides each panel immediately, so only the knowledge
        // panel is visible before its first turn.
        statesImprovePanel.addAction(Actions.fadeOut(0.0F));
        statesImprovePanel.addAction(Actions.forever(Actions.sequence(Actions.delay(14.0F), Actions.fadeIn(0.5F), Actions.delay(4.0F), Actions.fadeOut(0.5F))));
        statesImprovePanel.act(8.0F);
        flagsImprovePanel.addAction(Actions.fadeOut(0.0F));
        flagsImprovePanel.addAction(Actions.forever(Actions.sequence(Actions.delay(14.0F), Actions.fadeIn(0.5F), Actions.delay(4.0F), Actions.fadeOut(0.5F))));
        flagsImprovePanel.act(4.0F);
        capitalsImprovePanel.addAction(Actions.fadeOut(0.0F));
        capitalsImprovePanel.addAction(Actions.forever(Actions.sequence(Actions.delay(14.0F), Actions.fadeIn(0.5F), Actions.delay(4.0F), Actions.fadeOut(0.5F))));
    }

    /**
     * Builds a title row with the completed count, a spacer, a row of four icon and count pairs,
     * and another spacer. The empty expandX cells between the pairs spread them evenly across the
     * width.
     */
    public void buildCompletedGamesBar(Table table) {
        table.setBackground(skin.getDrawable("light"));
        Label titleLabel = new Label(gameScreen.uiContext.bundle.get("COMPLETED_GAMES") + "  :  " + completedGames, skin, "small-soft");
        titleLabel.setAlignment(Align.center);
        Container titleBox = new Container<>(titleLabel);
        titleBox.setBackground(skin.getDrawable("lighter"));
        table.add(titleBox).height(rowHeight * 1.2F).colspan(16).expandX().fill();
        table.row();
        table.add().height(smallGap * 3).expandX().colspan(16);
        table.row();
        Label unfailingIcon = new Label("d", skin, "icons");
        unfailingIcon.setColor(UiConstants.gold);
        table.add().expandX();
        // Each icon hugs its number: the icon is right-aligned with smallGap spacing, and the
        // count is left-aligned in the next cell.
        table.add(unfailingIcon).height(rowHeight).spaceRight(smallGap).right();
        table.add(new Label("" + unfailingGames, skin, "small-soft")).height(rowHeight).left();
        table.add().expandX();
        Label statesIcon = new Label("7", skin, "icons");
        statesIcon.setColor(UiConstants.green);
        statesIcon.setAlignment(Align.center);
        table.add(statesIcon).height(rowHeight).spaceRight(smallGap).right();
        Label statesCount = new Label("" + statesUnfailing, skin, "small-soft");
        statesCount.setAlignment(Align.center);
        table.add(statesCount).height(rowHeight).left();
        table.add().expandX();
        Label flagsIcon = new Label("8", skin, "icons");
        flagsIcon.setColor(UiConstants.teal);
        flagsIcon.setAlignment(Align.center);
        table.add(flagsIcon).height(rowHeight).spaceRight(smallGap).right();
        Label flagsCount = new Label("" + flagsUnfailing, skin, "small-soft");
        flagsCount.setAlignment(Align.center);
        table.add(flagsCount).height(rowHeight).left();
        table.add().expandX();
        Label capitalsIcon = new Label("9", skin, "icons");
        capitalsIcon.setColor(UiConstants.grass);
        capitalsIcon.setAlignment(Align.center);
        table.add(capitalsIcon).height(rowHeight).spaceRight(smallGap).right();
        Label capitalsCount = new Label("" + capitalsUnfailing, skin, "small-soft");
        capitalsCount.setAlignment(Align.center);
        table.add(capitalsCount).height(rowHeight).left();
        table.add().expandX();
        table.row();
        table.add().height(smallGap * 3).expandX().colspan(16);
    }

    /**
     * Fills the capitals fail list from a join of the cities and user tables. Only capitals with
     * ext_c_fails above 0 are listed, most failed first, as a flag, a name and a repeat count per
     * row.
     */
    public void fillCapitalsListPanel(Table table) {
        table.top();
        Table listTable = new Table();
        listTable.top();
        listTable.padLeft(2.0F).padRight(2.0F);
        String userTable = userTableName();
        // The name column comes from the bundle key localField, so the query reads the localized
        // name column. Result columns are 0 for the name, 1 for the fail count and 2 for the
        // country id used as the flag key.
        gameScreen.cursor = gameScreen.database.query("SELECT cities." + gameScreen.uiContext.bundle.get("localField") + ", " + userTable
                + ".ext_c_fails, cities.country_id FROM cities, " + userTable + " WHERE "
                + userTable + "._id = cities.country_id AND cities.capital = 1 AND " + userTable
                + ".ext_c_fails > 0  ORDER BY " + userTable + ".ext_c_fails DESC");
        int rowIndex = 0;
        while (gameScreen.cursor.next()) {
            rowIndex++;
            Container flagBox = new Container<>();
            String style;
            // Odd rows (1, 3, …) get the dark flag background and the small-lighter style, even
            // rows the medium background and the small-lighter-back style, which stripes the list.
            if (rowIndex % 2 > 0) {
                flagBox.setBackground(gameScreen.uiContext.skin.getDrawable("dark"));
                style = "small-lighter";
            } else {
                flagBox.setBackground(gameScreen.uiContext.skin.getDrawable("medium"));
                style = "small-lighter-back";
            }
            Image flag = new Image(gameScreen.uiContext.flagAtlas.getFlag(gameScreen.cursor.getString(2)));
            flag.setScaling(Scaling.fit);
            flagBox.setActor(flag);
            listTable.add(flagBox).height(rowHeight).width(rowHeight * 1.24F).fill();
            String name = gameScreen.cursor.getString(0);
            // The name is first fitted by textUtils.fitName with a limit of 21, then cut when it
            // is longer than 17 characters. A 20-character name becomes its first 16 characters
            // plus ..., 19 in total.
            if (name != null) {
                name = gameScreen.game.textUtils.fitName(name, 21);
            }
            if (name != null && name.length() > 17) {
                name = name.substring(0, 16) + "...";
            }
            listTable.add(new Label(name, skin, style)).height(rowHeight).left().expandX().fill();
            // The count is only shown when above 1, as x3 for three fails, so a single fail leaves
            // the count cell empty.
            String count = gameScreen.cursor.getInt(1) > 1 ? " x" + gameScreen.cursor.getInt(1) + " " : "";
            Label countLabel = new Label(count, skin, style);
            countLabel.setAlignment(Align.right);
            // The zero-width count cell leaves all spare width to the expanding name cell, and the
            // right-aligned count text sits at the row's right edge.
            listTable.add(countLabel).height(rowHeight).right().width(0.0F).fill();
            listTable.row();
        }
        ScrollPane pane = new ScrollPane(listTable, skin, "cp-fails-list");
        pane.setFadeScrollBars(false);
        pane.setOverscroll(false, true);
        pane.setScrollingDisabled(true, false);
        pane.setSmoothScrolling(true);
        table.add(pane).grow().padRight(edgePad).padLeft(edgePad).padBottom(smallGap * 2);
        // The panel is built hidden; showCapitalsListPanel reveals it when its button is checked.
        table.setVisible(false);
    }

    /**
     * Same list layout as the capitals list, but for countries with ext_f_fails above 0. The
     * user-table _id in column 2 is the flag key, and the name is cut at 17 characters without the
     * fitName step.
     */
    public void fillFlagsListPanel(Table table) {
        table.top();
        Table listTable = new Table();
        listTable.top();
        listTable.padLeft(2.0F).padRight(2.0F);
        String userTable = userTableName();
        gameScreen.cursor = gameScreen.database.query("SELECT countries." + gameScreen.uiContext.bundle.get("localField") + ", " + userTable
                + ".ext_f_fails , " + userTable + "._id  FROM countries, " + userTable
                + " WHERE " + userTable + "._id = countries._id AND " + userTable
                + ".ext_f_fails > 0 ORDER BY " + userTable + ".ext_f_fails DESC");
        int rowIndex = 0;
        while (gameScreen.cursor.next()) {
            rowIndex++;
            Container flagBox = new Container<>();
            String style;
            if (rowIndex % 2 > 0) {
                flagBox.setBackground(gameScreen.uiContext.skin.getDrawable("dark"));
                style = "small-lighter";
            } else {
                flagBox.setBackground(gameScreen.uiContext.skin.getDrawable("medium"));
                style = "small-lighter-back";
            }
            Image flag = new Image(gameScreen.uiContext.flagAtlas.getFlag(gameScreen.cursor.getString(2)));
            flag.setScaling(Scaling.fit);
            flagBox.setActor(flag);
            listTable.add(flagBox).height(rowHeight).width(rowHeight * 1.24F).fill();
            String name = gameScreen.cursor.getString(0);
            if (name.length() > 17) {
                name = name.substring(0, 16) + "...";
            }
            listTable.add(new Label(name, skin, style)).height(rowHeight).left().expandX().fill();
            String count = gameScreen.cursor.getInt(1) > 1 ? " x" + gameScreen.cursor.getInt(1) + " " : "";
            Label countLabel = new Label(count, skin, style);
            countLabel.setAlignment(Align.right);
            listTable.add(countLabel).height(rowHeight).right().width(0.0F).fill();
            listTable.row();
        }
        ScrollPane pane = new ScrollPane(listTable, skin, "fl-fails-list");
        pane.setFadeScrollBars(false);
        pane.setOverscroll(false, true);
        pane.setScrollingDisabled(true, false);
        pane.setSmoothScrolling(true);
        table.add(pane).grow().padRight(edgePad).padLeft(edgePad).padBottom(smallGap * 2);
        table.setVisible(false);
    }

    public final void buildKnowledgePanel(Stack stack) {
        (knowledgePanel = new Table()).setFillParent(true);
        // The panel fills the improve stack. Below a titled header it draws three vertical bars
        // per continent for the state, flag and capital fail scores.
        stack.addActor(knowledgePanel);
        knowledgePanel.setBackground(skin.getDrawable("light"));
        knowledgePanel.top();
        Label titleLabel = new Label(gameScreen.uiContext.bundle.get("knowledge_level"), skin, "small-soft");
        titleLabel.setAlignment(Align.center);
        Container titleBox = new Container<>(titleLabel);
        titleBox.setBackground(skin.getDrawable("lighter"));
        knowledgePanel.add(titleBox).height(rowHeight * 1.2F).expandX().fill();
        knowledgePanel.row();
        Container titleLine = new Container<>();
        titleLine.setBackground(skin.getDrawable("green"));
        knowledgePanel.add(titleLine).height(hairlineHeight).growX();
        knowledgePanel.row();
        // The bars table gets vertical padding of clamp((h / w - 1.6) × 10, 0, 3) × tinyGap above
        // and below. For 1080 × 1920 that is about 1.78 × 22 ≈ 39 px, for 1080 × 2340 it reaches
        // the cap, 3 × 22 = 66 px, and 16:10 screens get none.
        Table barsTable = new Table();
        // taller screens get extra padding above and below the bars
        knowledgePanel.add(barsTable).padTop(MathUtils.clamp((screenHeight * 1.0F / screenWidth - 1.6F) * 10.0F, 0.0F, 3.0F) * tinyGap)
                .padBottom(MathUtils.clamp((screenHeight * 1.0F / screenWidth - 1.6F) * 10.0F, 0.0F, 3.0F) * tinyGap).grow();
        // Each continent group is tinyGap × 1.75 wide, for example 38 px at 1080. smallGap × 4
        // spacers sit at both edges, and expanding cells between the six groups spread them
        // evenly.
        int groupWidthInt = (int) (tinyGap * 1.75F);
        int sideSpaceInt = smallGap * 4;
        float sideSpace = sideSpaceInt;
        barsTable.add().width(sideSpace).expandY();
        Table afBars = new Table();
        float groupWidth = groupWidthInt;
        barsTable.add(afBars).width(groupWidth).growY();
        barsTable.add().expand();
        Table asBars = new Table();
        barsTable.add(asBars).width(groupWidth).growY();
        barsTable.add().expand();
        Table ocBars = new Table();
        barsTable.add(ocBars).width(groupWidth).growY();
        barsTable.add().expand();
        Table euBars = new Table();
        barsTable.add(euBars).width(groupWidth).growY();
        barsTable.add().expand();
        Table naBars = new Table();
        barsTable.add(naBars).width(groupWidth).growY();
        barsTable.add().expand();
        Table saBars = new Table();
        barsTable.add(saBars).width(groupWidth).growY();
        barsTable.add().width(sideSpace).expandY();
        // The refresh lays out the bars table first so afBars has a real height. The bar area is
        // that height minus the label row and two tinyGap spacers, and all six groups use this
        // same value.
        gameScreen.stage.refresh();
        int barAreaHeight = (int) afBars.getHeight() - rowHeight - tinyGap * 2;
        new Container<>();
        new Container<>();
        new Container<>();
        new Container<>();
        new Container<>();
        // Integer division splits the group width into three equal columns, for example 38 / 3 =
        // 12 px each, with the expanding fourth cell taking any rest.
        float columnWidth = groupWidthInt / 3;
        afBars.columnDefaults(0).width(columnWidth);
        afBars.columnDefaults(1).width(columnWidth);
        afBars.columnDefaults(2).width(columnWidth);
        asBars.columnDefaults(0).width(columnWidth);
        asBars.columnDefaults(1).width(columnWidth);
        asBars.columnDefaults(2).width(columnWidth);
        ocBars.columnDefaults(0).width(columnWidth);
        ocBars.columnDefaults(1).width(columnWidth);
        ocBars.columnDefaults(2).width(columnWidth);
        euBars.columnDefaults(0).width(columnWidth);
        euBars.columnDefaults(1).width(columnWidth);
        euBars.columnDefaults(2).width(columnWidth);
        naBars.columnDefaults(0).width(columnWidth);
        naBars.columnDefaults(1).width(columnWidth);
        naBars.columnDefaults(2).width(columnWidth);
        saBars.columnDefaults(0).width(columnWidth);
        saBars.columnDefaults(1).width(columnWidth);
        saBars.columnDefaults(2).width(columnWidth);

        // each bar is an empty spacer on top of a colored fill, the fill grows with the score
        afBars.bottom();
        Table afStates = new Table();
        Table afFlags = new Table();
        Table afCapitals = new Table();
        float barHeight = barAreaHeight;
        // Each bar cell has the full bar height, and the fourth cell takes the leftover width. The
        // continent label and a tinyGap spacer below span all four columns.
        afBars.add(afStates).height(barHeight).fillX();
        afBars.add(afFlags).height(barHeight).fillX();
        afBars.add(afCapitals).height(barHeight).fillX();
        afBars.add().height(barHeight).expandX();
        afBars.row();
        Label afLabel = new Label("AF", skin, "small-semi-shine");
        afLabel.setAlignment(Align.center);
        afBars.add(afLabel).height(rowHeight).colspan(4).growX();
        afBars.row();
        afBars.add().height(tinyGap).colspan(4);
        // With a bar height of 200 and a score of 0.75, the spacer is 200 × 0.25 - 1 = 49 px and
        // the fill takes about 151 px. A score of 0 still leaves a fill about 1 px tall.
        afStates.add().height((1.0F - afSFailScore) * barHeight - 1.0F);
        afStates.row();
        Container afStatesFill = new Container<>();
        afStatesFill.setBackground(skin.getDrawable("green"));
        afStates.add(afStatesFill).grow();
        afFlags.add().height((1.0F - afFFailScore) * barHeight - 1.0F);
        afFlags.row();
        Container afFlagsFill = new Container<>();
        afFlagsFill.setBackground(skin.getDrawable("teal"));
        afFlags.add(afFlagsFill).grow();
        afCapitals.add().height((1.0F - afCFailScore) * barHeight - 1.0F);
        afCapitals.row();
        Container afCapitalsFill = new Container<>();
        afCapitalsFill.setBackground(skin.getDrawable("grass"));
        afCapitals.add(afCapitalsFill).grow();

        asBars.bottom();
        Table asStates = new Table();
        Table asFlags = new Table();
        Table asCapitals = new Table();
        asBars.add(asStates).height(barHeight).fillX();
        asBars.add(asFlags).height(barHeight).fillX();
        asBars.add(asCapitals).height(barHeight).fillX();
        asBars.add().height(barHeight).expandX();
        asBars.row();
        Label asLabel = new Label("AS", skin, "small-semi-shine");
        asLabel.setAlignment(Align.center);
        asBars.add(asLabel).height(rowHeight).colspan(4).growX();
        asBars.row();
        asBars.add().height(tinyGap).colspan(4);
        asStates.add().height((1.0F - asSFailScore) * barHeight - 1.0F).fill();
        asStates.row();
        Container asStatesFill = new Container<>();
        asStatesFill.setBackground(skin.getDrawable("green"));
        asStates.add(asStatesFill).grow();
        asFlags.add().height((1.0F - asFFailScore) * barHeight - 1.0F);
        asFlags.row();
        Container asFlagsFill = new Container<>();
        asFlagsFill.setBackground(skin.getDrawable("teal"));
        asFlags.add(asFlagsFill).grow();
        asCapitals.add().height((1.0F - asCFailScore) * barHeight - 1.0F);
        asCapitals.row();
        Container asCapitalsFill = new Container<>();
        asCapitalsFill.setBackground(skin.getDrawable("grass"));
        asCapitals.add(asCapitalsFill).grow();

        // The OC group uses the au scores, in line with the au continent code.
        ocBars.bottom();
        Table ocStates = new Table();
        Table ocFlags = new Table();
        Table ocCapitals = new Table();
        ocBars.add(ocStates).height(barHeight).fillX();
        ocBars.add(ocFlags).height(barHeight).fillX();
        ocBars.add(ocCapitals).height(barHeight).fillX();
        ocBars.add().height(barHeight).expandX();
        ocBars.row();
        Label ocLabel = new Label("OC", skin, "small-semi-shine");
        ocLabel.setAlignment(Align.center);
        ocBars.add(ocLabel).height(rowHeight).colspan(4).growX();
        ocBars.row();
        ocBars.add().height(tinyGap).colspan(4);
        ocStates.add().height((1.0F - auSFailScore) * barHeight - 1.0F);
        ocStates.row();
        Container ocStatesFill = new Container<>();
        ocStatesFill.setBackground(skin.getDrawable("green"));
        ocStates.add(ocStatesFill).grow();
        ocFlags.add().height((1.0F - auFFailScore) * barHeight - 1.0F);
        ocFlags.row();
        Container ocFlagsFill = new Container<>();
        ocFlagsFill.setBackground(skin.getDrawable("teal"));
        ocFlags.add(ocFlagsFill).grow();
        ocCapitals.add().height((1.0F - auCFailScore) * barHeight - 1.0F);
        ocCapitals.row();
        Container ocCapitalsFill = new Container<>();
        ocCapitalsFill.setBackground(skin.getDrawable("grass"));
        ocCapitals.add(ocCapitalsFill).grow();

        euBars.bottom();
        Table euStates = new Table();
        Table euFlags = new Table();
        Table euCapitals = new Table();
        euBars.add(euStates).height(barHeight).fillX();
        euBars.add(euFlags).height(barHeight).fillX();
        euBars.add(euCapitals).height(barHeight).fillX();
        euBars.add().height(barHeight).expandX();
        euBars.row();
        Label euLabel = new Label("EU", skin, "small-semi-shine");
        euLabel.setAlignment(Align.center);
        euBars.add(euLabel).height(rowHeight).colspan(4).growX();
        euBars.row();
        euBars.add().height(tinyGap).colspan(4);
        euStates.add().height((1.0F - euSFailScore) * barHeight - 1.0F);
        euStates.row();
        Container euStatesFill = new Container<>();
        euStatesFill.setBackground(skin.getDrawable("green"));
        euStates.add(euStatesFill).grow();
        euFlags.add().height((1.0F - euFFailScore) * barHeight - 1.0F);
        euFlags.row();
        Container euFlagsFill = new Container<>();
        euFlagsFill.setBackground(skin.getDrawable("teal"));
        euFlags.add(euFlagsFill).grow();
        euCapitals.add().height((1.0F - euCFailScore) * barHeight - 1.0F);
        euCapitals.row();
        Container euCapitalsFill = new Container<>();
        euCapitalsFill.setBackground(skin.getDrawable("grass"));
        euCapitals.add(euCapitalsFill).grow();

        naBars.bottom();
        Table naStates = new Table();
        Table naFlags = new Table();
        Table naCapitals = new Table();
        naBars.add(naStates).height(barHeight).fillX();
        naBars.add(naFlags).height(barHeight).fillX();
        naBars.add(naCapitals).height(barHeight).fillX();
        naBars.add().height(barHeight).expandX();
        naBars.row();
        Label naLabel = new Label("NA", skin, "small-semi-shine");
        naLabel.setAlignment(Align.center);
        naBars.add(naLabel).height(rowHeight).colspan(4).growX();
        naBars.row();
        naBars.add().height(tinyGap).colspan(4);
        naStates.add().height((1.0F - naSFailScore) * barHeight - 1.0F);
        naStates.row();
        Container naStatesFill = new Container<>();
        naStatesFill.setBackground(skin.getDrawable("green"));
        naStates.add(naStatesFill).grow();
        naFlags.add().height((1.0F - naFFailScore) * barHeight - 1.0F);
        naFlags.row();
        Container naFlagsFill = new Container<>();
        naFlagsFill.setBackground(skin.getDrawable("teal"));
        naFlags.add(naFlagsFill).grow();
        naCapitals.add().height((1.0F - naCFailScore) * barHeight - 1.0F);
        naCapitals.row();
        Container naCapitalsFill = new Container<>();
        naCapitalsFill.setBackground(skin.getDrawable("grass"));
        naCapitals.add(naCapitalsFill).grow();

        saBars.bottom();
        Table saStates = new Table();
        Table saFlags = new Table();
        Table saCapitals = new Table();
        saBars.add(saStates).height(barHeight).fillX();
        saBars.add(saFlags).height(barHeight).fillX();
        saBars.add(saCapitals).height(barHeight).fillX();
        saBars.add().height(barHeight).expandX();
        saBars.row();
        Label saLabel = new Label("SA", skin, "small-semi-shine");
        saLabel.setAlignment(Align.center);
        saBars.add(saLabel).height(rowHeight).colspan(4).growX();
        saBars.row();
        saBars.add().height(tinyGap).colspan(4);
        saStates.add().height((1.0F - saSFailScore) * barHeight - 1.0F);
        saStates.row();
        Container saStatesFill = new Container<>();
        saStatesFill.setBackground(skin.getDrawable("green"));
        saStates.add(saStatesFill).grow();
        saFlags.add().height((1.0F - saFFailScore) * barHeight - 1.0F);
        saFlags.row();
        Container saFlagsFill = new Container<>();
        saFlagsFill.setBackground(skin.getDrawable("teal"));
        saFlags.add(saFlagsFill).grow();
        saCapitals.add().height(barHeight * (1.0F - saCFailScore) - 1.0F);
        saCapitals.row();
        Container saCapitalsFill = new Container<>();
        saCapitalsFill.setBackground(skin.getDrawable("grass"));
        saCapitals.add(saCapitalsFill).grow();
    }

    public void buildChartPanel(Table table) {
        // Lays out the chart overlay, with six continent labels placed around a circle and a
        // played over total fraction at the center. Labels are added as free actors so their
        // positions below are set directly rather than by table cells.
        gameScreen.stage.refresh();
        // every continent shows its name and its completed/total count in turn
        Label afName = new Label("AF", skin, "small");
        Color afColor = UiConstants.afColor;
        afName.setColor(afColor);
        // The name and count labels of each continent share one position. The name fades out at 3
        // s and back in at 6.5 s, while the count, which starts transparent, fades in at 3 s and
        // out at 6.5 s, so each cycle lasts 7 s.
        afName.addAction(Actions.forever(Actions.sequence(Actions.delay(3.0F), Actions.fadeOut(0.5F), Actions.delay(3.0F), Actions.fadeIn(0.5F))));
        table.addActor(afName);
        Label afCount = new Label(afCompletedGames + "/" + afTotalGames, skin, "small");
        afCount.setColor(afColor);
        afCount.addAction(Actions.fadeOut(0.0F));
        afCount.addAction(Actions.forever(Actions.sequence(Actions.delay(3.0F), Actions.fadeIn(0.5F), Actions.delay(3.0F), Actions.fadeOut(0.5F))));
        table.addActor(afCount);
        Label asName = new Label("AS", skin, "small");
        Color asColor = UiConstants.asColor;
        asName.setColor(asColor);
        asName.addAction(Actions.forever(Actions.sequence(Actions.delay(3.0F), Actions.fadeOut(0.5F), Actions.delay(3.0F), Actions.fadeIn(0.5F))));
        table.addActor(asName);
        Label asCount = new Label(asCompletedGames + "/" + asTotalGames, skin, "small");
        asCount.setColor(asColor);
        asCount.addAction(Actions.fadeOut(0.0F));
        asCount.addAction(Actions.forever(Actions.sequence(Actions.delay(3.0F), Actions.fadeIn(0.5F), Actions.delay(3.0F), Actions.fadeOut(0.5F))));
        table.addActor(asCount);
        Label saName = new Label("SA", skin, "small");
        Color saColor = UiConstants.saColor;
        saName.setColor(saColor);
        saName.addAction(Actions.forever(Actions.sequence(Actions.delay(3.0F), Actions.fadeOut(0.5F), Actions.delay(3.0F), Actions.fadeIn(0.5F))));
        table.addActor(saName);
        Label saCount = new Label(saCompletedGames + "/" + saTotalGames, skin, "small");
        saCount.setColor(saColor);
        saCount.addAction(Actions.fadeOut(0.0F));
        saCount.addAction(Actions.forever(Actions.sequence(Actions.delay(3.0F), Actions.fadeIn(0.5F), Actions.delay(3.0F), Actions.fadeOut(0.5F))));
        table.addActor(saCount);
        Label ocName = new Label("OC", skin, "small");
        Color ocColor = UiConstants.ocColor;
        ocName.setColor(ocColor);
        ocName.addAction(Actions.forever(Actions.sequence(Actions.delay(3.0F), Actions.fadeOut(0.5F), Actions.delay(3.0F), Actions.fadeIn(0.5F))));
        table.addActor(ocName);
        // The OC count uses the au completed and total counts.
        Label ocCount = new Label(auCompletedGames + "/" + auTotalGames, skin, "small");
        ocCount.setColor(ocColor);
        ocCount.addAction(Actions.fadeOut(0.0F));
        ocCount.addAction(Actions.forever(Actions.sequence(Actions.delay(3.0F), Actions.fadeIn(0.5F), Actions.delay(3.0F), Actions.fadeOut(0.5F))));
        table.addActor(ocCount);
        Label naName = new Label("NA", skin, "small");
        Color naColor = UiConstants.naColor;
        naName.setColor(naColor);
        naName.addAction(Actions.forever(Actions.sequence(Actions.delay(3.0F), Actions.fadeOut(0.5F), Actions.delay(3.0F), Actions.fadeIn(0.5F))));
        table.addActor(naName);
        Label naCount = new Label(naCompletedGames + "/" + naTotalGames, skin, "small");
        naCount.setColor(naColor);
        naCount.addAction(Actions.fadeOut(0.0F));
        naCount.addAction(Actions.forever(Actions.sequence(Actions.delay(3.0F), Actions.fadeIn(0.5F), Actions.delay(3.0F), Actions.fadeOut(0.5F))));
        table.addActor(naCount);
        Label euName = new Label("EU", skin, "small");
        Color euColor = UiConstants.euColor;
        euName.setColor(euColor);
        euName.addAction(Actions.forever(Actions.sequence(Actions.delay(3.0F), Actions.fadeOut(0.5F), Actions.delay(3.0F), Actions.fadeIn(0.5F))));
        table.addActor(euName);
        Label euCount = new Label(euCompletedGames + "/" + euTotalGames, skin, "small");
        euCount.setColor(euColor);
        euCount.addAction(Actions.fadeOut(0.0F));
        euCount.addAction(Actions.forever(Actions.sequence(Actions.delay(3.0F), Actions.fadeIn(0.5F), Actions.delay(3.0F), Actions.fadeOut(0.5F))));
        table.addActor(euCount);

        // The central fraction is the played count over the total count with a divider in between;
        // the divider is screenWidth / 360 px tall, which is 3 px at 1080.
        Table totalTable = new Table();
        totalTable.add(new Label(" " + playedGames + " ", skin, "small-more-lighter"));
        totalTable.row();
        Container divider = new Container<>();
        divider.setBackground(skin.getDrawable("more-lighter"));
        totalTable.add(divider).height(screenWidth / 360).growX();
        totalTable.row();
        totalTable.add(new Label(" " + totalGames + " ", skin, "small-more-lighter"));
        table.addActor(totalTable);

        // The cap and line heights of the chart font size the orbit and nudge the top and bottom
        // label pairs away from the chart.
        labelCapHeight = gameScreen.uiContext.fonts.chartFont.getCapHeight();
        labelLineHeight = gameScreen.uiContext.fonts.chartFont.getLineHeight();
        // The center point adds the table's Y and the game labels container's Y, so it is measured
        // in the coordinates of the container's parent, and gameScreen.panelOffset is added on
        // both axes.
        centerPoint = new Vector2(table.getWidth() * 0.5F + gameScreen.panelOffset,
                table.getY() + gameLabelsContainer.getY() + gameScreen.panelOffset + table.getHeight() * 0.5F);
        // The orbit is half of orbitR plus two cap heights; with orbitR 216 and a cap height of
        // 20, that gives 108 + 40 = 148.
        orbitRadius = orbitR * 0.5F + labelCapHeight * 2.0F;
        // labels sit around the chart, 0.628 rad (36 degrees) from the vertical
        afLabelPos = new Vector2(orbitRadius * (float) Math.sin(0.6283185307179586) + table.getWidth() * 0.5F,
                orbitRadius * (float) Math.cos(0.6283185307179586) + table.getHeight() * 0.5F + labelLineHeight * 0.2F);
        // AF sits at the upper right: with an orbit of 148, it is 148 × sin 36° ≈ 87 px right of
        // center and 148 × cos 36° ≈ 120 px above it, plus 0.2 of a line height. Right-hand labels
        // are left-aligned so their text runs away from the chart.
        afName.setPosition(afLabelPos.x, afLabelPos.y, Align.left);
        afCount.setPosition(afLabelPos.x, afLabelPos.y, Align.left);
        // AS sits straight to the right at the orbit distance, on the center line.
        asLabelPos = new Vector2(orbitRadius + table.getWidth() * 0.5F, table.getHeight() * 0.5F);
        asName.setPosition(asLabelPos.x, asLabelPos.y, Align.left);
        asCount.setPosition(asLabelPos.x, asLabelPos.y, Align.left);
        // SA mirrors AF below the center, 120 px down at the same X, with the 0.2 line offset
        // pointing downward.
        saLabelPos = new Vector2(afLabelPos.x, -orbitRadius * (float) Math.cos(0.6283185307179586) + table.getHeight() * 0.5F - labelLineHeight * 0.2F);
        saName.setPosition(saLabelPos.x, saLabelPos.y, Align.left);
        saCount.setPosition(saLabelPos.x, saLabelPos.y, Align.left);
        // The left-hand labels OC, NA and EU mirror SA, AS and AF across the vertical center line.
        // They are right-aligned so their text ends at the anchor and runs away from the chart.
        ocLabelPos = new Vector2(table.getWidth() * 0.5F - orbitRadius * (float) Math.sin(0.6283185307179586), saLabelPos.y);
        ocName.setPosition(ocLabelPos.x, ocLabelPos.y, Align.right);
        ocCount.setPosition(ocLabelPos.x, ocLabelPos.y, Align.right);
        naLabelPos = new Vector2(table.getWidth() * 0.5F - orbitRadius, asLabelPos.y);
        naName.setPosition(naLabelPos.x, naLabelPos.y, Align.right);
        naCount.setPosition(naLabelPos.x, naLabelPos.y, Align.right);
        euLabelPos = new Vector2(ocLabelPos.x, afLabelPos.y);
        euName.setPosition(euLabelPos.x, euLabelPos.y, Align.right);
        euCount.setPosition(euLabelPos.x, euLabelPos.y, Align.right);
        totalTable.setPosition(table.getWidth() * 0.5F, table.getHeight() * 0.5F, Align.center);
        // The renderer's animation is started and placeLabels is called only after all six label
        // positions have been assigned.
        chartRenderer.startAnimation();
        chartRenderer.placeLabels();
    }

    /**
     * Fills a names-only states list of countries with ext_s_fails above 0, most failed first. It
     * has no flag column, and its stripe styles are swapped compared with the flags and capitals
     * lists, so odd rows use small-lighter-back.
     */
    public void fillStatesListPanel(Table table) {
        table.top();
        Table listTable = new Table();
        listTable.top();
        listTable.padLeft(2.0F).padRight(2.0F);
        String userTable = userTableName();
        gameScreen.cursor = gameScreen.database.query("SELECT countries." + gameScreen.uiContext.bundle.get("localField") + ", " + userTable
                + ".ext_s_fails FROM countries, " + userTable + " WHERE " + userTable
                + "._id = countries._id AND " + userTable + ".ext_s_fails > 0 ORDER BY "
                + userTable + ".ext_s_fails DESC");
        int rowIndex = 0;
        while (gameScreen.cursor.next()) {
            rowIndex++;
            String style;
            if (rowIndex % 2 > 0) {
                style = "small-lighter-back";
            } else {
                style = "small-lighter";
            }
            String name = gameScreen.cursor.getString(0);
            String text;
            // Names longer than 17 characters keep 16 plus ..., and every name gets a leading
            // space as a left margin.
            if (name.length() > 17) {
                text = " " + name.substring(0, 16) + "...";
            } else {
                text = " " + name;
            }
            listTable.add(new Label(text, skin, style)).height(rowHeight).left().expandX().fill();
            // Unlike the other lists, the count has no leading space, so three fails show as x3.
            String count = gameScreen.cursor.getInt(1) > 1 ? "x" + gameScreen.cursor.getInt(1) + " " : "";
            Label countLabel = new Label(count, skin, style);
            countLabel.setAlignment(Align.right);
            listTable.add(countLabel).height(rowHeight).right().width(0.0F).fill();
            listTable.row();
        }
        ScrollPane pane = new ScrollPane(listTable, skin, "st-fails-list");
        pane.setFadeScrollBars(false);
        pane.setOverscroll(false, true);
        pane.setScrollingDisabled(true, false);
        pane.setSmoothScrolling(true);
        table.add(pane).grow().padRight(edgePad).padLeft(edgePad).padBottom(smallGap * 2);
        table.setVisible(false);
    }

    public final void buildCapitalsImprovePanel(Stack stack) {
        (capitalsImprovePanel = new Table()).setFillParent(true);
        // Builds the capitals improve panel: a titled header, then the capitals from fails3Names
        // with their flags, or an encouragement text when that list is empty.
        stack.addActor(capitalsImprovePanel);
        // The refresh gives the fill-parent panel its size inside the stack, which the row budget
        // below divides by textLineHeight.
        gameScreen.stage.refresh();
        capitalsImprovePanel.setBackground(skin.getDrawable("light"));
        capitalsImprovePanel.top();
        Table header = new Table();
        header.setBackground(skin.getDrawable("lighter"));
        capitalsImprovePanel.add(header).height(rowHeight * 1.2F).expandX().fill();
        capitalsImprovePanel.row();
        Label capitalsIcon = new Label("3", skin, "icons");
        capitalsIcon.setColor(UiConstants.grass);
        header.add(capitalsIcon).padRight(smallGap);
        header.add(new Label(gameScreen.uiContext.bundle.get("to_improve"), skin, "small-soft"));
        Container headerLine = new Container<>();
        headerLine.setBackground(skin.getDrawable("grass"));
        capitalsImprovePanel.add(headerLine).height(hairlineHeight).growX();
        capitalsImprovePanel.row();
        if (fails3Names.size != 0) {
            capitalsImprovePanel.add().expandY();
            capitalsImprovePanel.row();
            // rows that fit into the panel; when the list is longer the last row tells how many are left
            int maxRows = (int) capitalsImprovePanel.getHeight() / textLineHeight - 2;
            if (maxRows == 2) {
                maxRows++;
            }
            int count = fails3Names.size;
            // With 10 names and a budget of 6, the first 5 are listed and the more line reports 10
            // - 6 + 1 = 5. With exactly 6 names, the first 5 are listed and the sixth is added
            // below, so no more line is needed.
            int shown = count < maxRows ? count : maxRows - 1;
            for (int i = 0; i < shown; i++) {
                Table itemRow = new Table();
                capitalsImprovePanel.add(itemRow);
                capitalsImprovePanel.row();
                Image flag = new Image(gameScreen.uiContext.flagAtlas.getFlag(fails3Codes.get(i)));
                flag.setScaling(Scaling.fit);
                itemRow.add(flag).height(textLineHeight).width(textLineHeight * 1.2F);
                String name = fails3Names.get(i);
                if (name.length() > 15) {
                    name = name.substring(0, 14) + "...";
                }
                itemRow.add(new Label(name, skin, "small-semi-shine")).height(textLineHeight).left();
            }
            if (count == maxRows) {
                Table itemRow = new Table();
                capitalsImprovePanel.add(itemRow);
                // Handles the exact-fit case by showing the last entry, which is the sixth when
                // the count equals the budget.
                Image flag = new Image(gameScreen.uiContext.flagAtlas.getFlag(fails3Codes.get(fails3Names.size - 1)));
                flag.setScaling(Scaling.fit);
                itemRow.add(flag).height(textLineHeight).width(textLineHeight * 1.2F);
                String name = fails3Names.get(fails3Names.size - 1);
                String text = name.length() > 15 ? name.substring(0, 14) + "..." : name;
                itemRow.add(new Label(text, skin, "small-semi-shine")).height(textLineHeight).left();
            } else if (count > maxRows) {
                Table moreRow = new Table();
                moreRow.add(new Label(gameScreen.uiContext.bundle.get("AND") + " ", skin, "small-semi-shine"));
                moreRow.add(new Label("" + (fails3Names.size - maxRows + 1), skin, "small-shine"));
                moreRow.add(new Label(" " + gameScreen.uiContext.bundle.get("MORE"), skin, "small-semi-shine"));
                capitalsImprovePanel.add(moreRow).height(textLineHeight);
            }
        } else {
            capitalsImprovePanel.add().expandY();
            capitalsImprovePanel.row();
            // An empty list reads as the three gold NO_LIMITS, FOR and PERFECT lines once at least
            // one game is completed, and as the COMPLETE, AT_LEAST, ONE_GAME hint before that.
            if (completedGames > 0) {
                capitalsImprovePanel.add(new Label(gameScreen.uiContext.bundle.get("NO_LIMITS"), skin, "small-gold")).height(textLineHeight);
                capitalsImprovePanel.row();
                capitalsImprovePanel.add(new Label(gameScreen.uiContext.bundle.get("FOR"), skin, "small-gold")).height(textLineHeight);
                capitalsImprovePanel.row();
                capitalsImprovePanel.add(new Label(gameScreen.uiContext.bundle.get("PERFECT"), skin, "small-gold")).height(textLineHeight);
            } else {
                capitalsImprovePanel.add(new Label(gameScreen.uiContext.bundle.get("COMPLETE"), skin, "small-semi-shine")).height(textLineHeight);
                capitalsImprovePanel.row();
                capitalsImprovePanel.add(new Label(gameScreen.uiContext.bundle.get("AT_LEAST"), skin, "small-semi-shine")).height(textLineHeight);
                capitalsImprovePanel.row();
                capitalsImprovePanel.add(new Label(gameScreen.uiContext.bundle.get("ONE_GAME"), skin, "small-semi-shine")).height(textLineHeight);
            }
        }
        // The expandY cell here balances the one added above the rows, which centers the content
        // vertically under the header.
        capitalsImprovePanel.row();
        capitalsImprovePanel.add().expandY();
    }

    public final void buildFlagsImprovePanel(Stack stack) {
        (flagsImprovePanel = new Table()).setFillParent(true);
        // Flags version of the improve panel: it reads fails2Names and fails2Codes, uses teal
        // accents and the same row budget.
        stack.addActor(flagsImprovePanel);
        gameScreen.stage.refresh();
        flagsImprovePanel.setBackground(skin.getDrawable("light"));
        flagsImprovePanel.top();
        Table header = new Table();
        header.setBackground(skin.getDrawable("lighter"));
        flagsImprovePanel.add(header).height(rowHeight * 1.2F).expandX().fill();
        flagsImprovePanel.row();
        Label flagsIcon = new Label("2", skin, "icons");
        flagsIcon.setColor(UiConstants.teal);
        header.add(flagsIcon).padRight(smallGap);
        header.add(new Label(gameScreen.uiContext.bundle.get("to_improve"), skin, "small-soft"));
        Container headerLine = new Container<>();
        headerLine.setBackground(skin.getDrawable("teal"));
        flagsImprovePanel.add(headerLine).height(hairlineHeight).growX();
        flagsImprovePanel.row();
        if (fails2Names.size != 0) {
            flagsImprovePanel.add().expandY();
            flagsImprovePanel.row();
            int maxRows = (int) flagsImprovePanel.getHeight() / textLineHeight - 2;
            if (maxRows == 2) {
                maxRows++;
            }
            int count = fails2Names.size;
            int shown = count < maxRows ? count : maxRows - 1;
            for (int i = 0; i < shown; i++) {
                Table itemRow = new Table();
                flagsImprovePanel.add(itemRow);
                flagsImprovePanel.row();
                Image flag = new Image(gameScreen.uiContext.flagAtlas.getFlag(fails2Codes.get(i)));
                flag.setScaling(Scaling.fit);
                itemRow.add(flag).height(textLineHeight).width(textLineHeight * 1.2F);
                String name = fails2Names.get(i);
                if (name.length() > 15) {
                    name = name.substring(0, 14) + "...";
                }
                itemRow.add(new Label(name, skin, "small-semi-shine")).height(textLineHeight).left();
            }
            if (count == maxRows) {
                Table itemRow = new Table();
                flagsImprovePanel.add(itemRow);
                flagsImprovePanel.row();
                Image flag = new Image(gameScreen.uiContext.flagAtlas.getFlag(fails2Codes.get(fails2Names.size - 1)));
                flag.setScaling(Scaling.fit);
                itemRow.add(flag).height(textLineHeight).width(textLineHeight * 1.2F);
                String name = fails2Names.get(fails2Names.size - 1);
                String text = name.length() > 15 ? name.substring(0, 14) + "..." : name;
                itemRow.add(new Label(text, skin, "small-semi-shine")).height(textLineHeight).left();
            } else if (count > maxRows) {
                Table moreRow = new Table();
                moreRow.add(new Label(gameScreen.uiContext.bundle.get("AND") + " ", skin, "small-semi-shine"));
                moreRow.add(new Label("" + (fails2Names.size - maxRows + 1), skin, "small-shine"));
                moreRow.add(new Label(" " + gameScreen.uiContext.bundle.get("MORE"), skin, "small-semi-shine"));
                flagsImprovePanel.add(moreRow).height(textLineHeight);
            }
        } else {
            flagsImprovePanel.add().expandY();
            flagsImprovePanel.row();
            if (completedGames > 0) {
                flagsImprovePanel.add(new Label(gameScreen.uiContext.bundle.get("NO_LIMITS"), skin, "small-gold")).height(textLineHeight);
                flagsImprovePanel.row();
                flagsImprovePanel.add(new Label(gameScreen.uiContext.bundle.get("FOR"), skin, "small-gold")).height(textLineHeight);
                flagsImprovePanel.row();
                flagsImprovePanel.add(new Label(gameScreen.uiContext.bundle.get("PERFECT"), skin, "small-gold")).height(textLineHeight);
            } else {
                flagsImprovePanel.add(new Label(gameScreen.uiContext.bundle.get("COMPLETE"), skin, "small-semi-shine")).height(textLineHeight);
                flagsImprovePanel.row();
                flagsImprovePanel.add(new Label(gameScreen.uiContext.bundle.get("AT_LEAST"), skin, "small-semi-shine")).height(textLineHeight);
                flagsImprovePanel.row();
                flagsImprovePanel.add(new Label(gameScreen.uiContext.bundle.get("ONE_GAME"), skin, "small-semi-shine")).height(textLineHeight);
            }
        }
        flagsImprovePanel.row();
        flagsImprovePanel.add().expandY();
    }

    /**
     * States version of the improve panel: it reads fails1Names, shows names only without flags,
     * and cuts names longer than 21 characters to 20 plus ....
     */
    public final void buildStatesImprovePanel(Stack stack) {
        (statesImprovePanel = new Table()).setFillParent(true);
        stack.addActor(statesImprovePanel);
        gameScreen.stage.refresh();
        statesImprovePanel.setBackground(skin.getDrawable("light"));
        statesImprovePanel.top();
        Table header = new Table();
        header.setBackground(skin.getDrawable("lighter"));
        statesImprovePanel.add(header).height(rowHeight * 1.2F).expandX().fill();
        statesImprovePanel.row();
        Label statesIcon = new Label("1", skin, "icons");
        statesIcon.setColor(UiConstants.green);
        header.add(statesIcon).padRight(smallGap);
        header.add(new Label(gameScreen.uiContext.bundle.get("to_improve"), skin, "small-soft"));
        Container headerLine = new Container<>();
        headerLine.setBackground(skin.getDrawable("green"));
        statesImprovePanel.add(headerLine).height(hairlineHeight).growX();
        statesImprovePanel.row();
        if (fails1Names.size != 0) {
            statesImprovePanel.add().expandY();
            statesImprovePanel.row();
            int maxRows = (int) statesImprovePanel.getHeight() / textLineHeight - 2;
            if (maxRows == 2) {
                maxRows++;
            }
            int count = fails1Names.size;
            int shown = count < maxRows ? count : maxRows - 1;
            for (int i = 0; i < shown; i++) {
                String name = fails1Names.get(i);
                if (name.length() > 21) {
                    name = name.substring(0, 20) + "...";
                }
                statesImprovePanel.add(new Label(name, skin, "small-semi-shine")).height(textLineHeight);
                statesImprovePanel.row();
            }
            // The same three cases as the flags panel, written in another order. A count below the
            // budget adds nothing more, a count above it adds the more line, and an exact fit adds
            // the last name.
            if (count != maxRows) {
                if (count > maxRows) {
                    Table moreRow = new Table();
                    moreRow.add(new Label(gameScreen.uiContext.bundle.get("AND") + " ", skin, "small-semi-shine"));
                    moreRow.add(new Label("" + (fails1Names.size - maxRows + 1), skin, "small-shine"));
                    moreRow.add(new Label(" " + gameScreen.uiContext.bundle.get("MORE"), skin, "small-semi-shine"));
                    statesImprovePanel.add(moreRow).height(textLineHeight);
                }
            } else {
                String name = fails1Names.get(count - 1);
                String text = name.length() > 21 ? name.substring(0, 20) + "..." : name;
                statesImprovePanel.add(new Label(text, skin, "small-semi-shine")).height(textLineHeight);
            }
        } else {
            statesImprovePanel.add().expandY();
            statesImprovePanel.row();
            if (completedGames > 0) {
                statesImprovePanel.add(new Label(gameScreen.uiContext.bundle.get("NO_LIMITS"), skin, "small-gold")).height(textLineHeight);
                statesImprovePanel.row();
                statesImprovePanel.add(new Label(gameScreen.uiContext.bundle.get("FOR"), skin, "small-gold")).height(textLineHeight);
                statesImprovePanel.row();
                statesImprovePanel.add(new Label(gameScreen.uiContext.bundle.get("PERFECT"), skin, "small-gold")).height(textLineHeight);
            } else {
                statesImprovePanel.add(new Label(gameScreen.uiContext.bundle.get("COMPLETE"), skin, "small-semi-shine")).height(textLineHeight);
                statesImprovePanel.row();
                statesImprovePanel.add(new Label(gameScreen.uiContext.bundle.get("AT_LEAST"), skin, "small-semi-shine")).height(textLineHeight);
                statesImprovePanel.row();
                statesImprovePanel.add(new Label(gameScreen.uiContext.bundle.get("ONE_GAME"), skin, "small-semi-shine")).height(textLineHeight);
            }
        }
        statesImprovePanel.row();
        statesImprovePanel.add().expandY();
    }

    /**
     * Reverses showCapitalsListPanel: it hides the list, shows the legend or chart layer again and
     * restarts the chart animation when the chart is present. The flags and states versions below
     * do the same for their panels.
     */
    public void hideCapitalsListPanel() {
        capitalsListPanel.setVisible(false);
        if (legendPanel != null) {
            legendPanel.setVisible(true);
        }
        if (backgroundContainer != null) {
            backgroundContainer.setVisible(true);
            chartRenderer.startAnimation();
        }
    }

    public void hideFlagsListPanel() {
        flagsListPanel.setVisible(false);
        if (legendPanel != null) {
            legendPanel.setVisible(true);
        }
        if (backgroundContainer != null) {
            backgroundContainer.setVisible(true);
            chartRenderer.startAnimation();
        }
    }

    public void hideStatesListPanel() {
        statesListPanel.setVisible(false);
        if (legendPanel != null) {
            legendPanel.setVisible(true);
        }
        if (backgroundContainer != null) {
            backgroundContainer.setVisible(true);
            chartRenderer.startAnimation();
        }
    }

    /**
     * Recomputes all statistics from the database. The per-country user table gives counts and
     * fail sums, the users row gives the totals and best figures, six per-continent queries give
     * the average-based scores, and three more give the to-improve lists. The counters are reset
     * to 0 first so that their sums start over on each call.
     */
    public void displayGameLabels() {
        this.playedGames = 0;
        this.totalGames = 0;
        afCompletedGames = 0;
        asCompletedGames = 0;
        auCompletedGames = 0;
        euCompletedGames = 0;
        naCompletedGames = 0;
        saCompletedGames = 0;
        afExtGames = 0;
        asExtGames = 0;
        auExtGames = 0;
        euExtGames = 0;
        naExtGames = 0;
        saExtGames = 0;
        afSFails = 0;
        asSFails = 0;
        auSFails = 0;
        euSFails = 0;
        naSFails = 0;
        saSFails = 0;
        afFFails = 0;
        asFFails = 0;
        auFFails = 0;
        euFFails = 0;
        naFFails = 0;
        saFFails = 0;
        afCFails = 0;
        asCFails = 0;
        auCFails = 0;
        euCFails = 0;
        naCFails = 0;
        saCFails = 0;
        String userTable = userTableName();
        // Reads one row per country from the user table joined with countries: column 0 is the
        // time, 1 the continent code, and 2 to 4 the state, flag and capital fail counts.
        gameScreen.cursor = gameScreen.database.query("SELECT " + userTable + ".ext_time, countries.continent_id, "
                + userTable + ".ext_s_fails, " + userTable + ".ext_f_fails, "
                + userTable + ".ext_c_fails FROM " + userTable + ", countries WHERE "
                + userTable + "._id = countries._id;");
        while (gameScreen.cursor.next()) {
            totalGames++;
            String continent;
            // a negative time marks a country that is not done yet
            if (gameScreen.cursor.getInt(0) < 0) {
                // Rows whose continent code matches none of the six cases skip the rest of the
                // loop. They still add to totalGames, and played rows also add to playedGames, but
                // they add no fails.
                continent = gameScreen.cursor.getString(1);
                switch (continent) {
                    case "af": afExtGames++; break;
                    case "as": asExtGames++; break;
                    case "au": auExtGames++; break;
                    case "eu": euExtGames++; break;
                    case "na": naExtGames++; break;
                    case "sa": saExtGames++; break;
                    default: continue;
                }
            } else {
                playedGames++;
                continent = gameScreen.cursor.getString(1);
                switch (continent) {
                    case "af": afCompletedGames++; break;
                    case "as": asCompletedGames++; break;
                    case "au": auCompletedGames++; break;
                    case "eu": euCompletedGames++; break;
                    case "na": naCompletedGames++; break;
                    case "sa": saCompletedGames++; break;
                    default: continue;
                }
            }
            // Rows with no positive fail count in any of the three categories skip the summing, so
            // only rows with at least one fail reach the switch below.
            if (gameScreen.cursor.getInt(2) <= 0 && gameScreen.cursor.getInt(3) <= 0 && gameScreen.cursor.getInt(4) <= 0) {
                continue;
            }
            switch (continent) {
                case "af":
                    afSFails += gameScreen.cursor.getInt(2);
                    afFFails += gameScreen.cursor.getInt(3);
                    afCFails += gameScreen.cursor.getInt(4);
                    break;
                case "as":
                    asSFails += gameScreen.cursor.getInt(2);
                    asFFails += gameScreen.cursor.getInt(3);
                    asCFails += gameScreen.cursor.getInt(4);
                    break;
                case "au":
                    auSFails += gameScreen.cursor.getInt(2);
                    auFFails += gameScreen.cursor.getInt(3);
                    auCFails += gameScreen.cursor.getInt(4);
                    break;
                case "eu":
                    euSFails += gameScreen.cursor.getInt(2);
                    euFFails += gameScreen.cursor.getInt(3);
                    euCFails += gameScreen.cursor.getInt(4);
                    break;
                case "na":
                    naSFails += gameScreen.cursor.getInt(2);
                    naFFails += gameScreen.cursor.getInt(3);
                    naCFails += gameScreen.cursor.getInt(4);
                    break;
                case "sa":
                    saSFails += gameScreen.cursor.getInt(2);
                    saFFails += gameScreen.cursor.getInt(3);
                    saCFails += gameScreen.cursor.getInt(4);
                    break;
            }
        }
        // These totals decide whether each fail button accepts touches and which counts they
        // display.
        totalSFails = afSFails + asSFails + auSFails + euSFails + naSFails + saSFails;
        totalFFails = afFFails + asFFails + auFFails + euFFails + naFFails + saFFails;
        totalCFails = afCFails + asCFails + auCFails + euCFails + naCFails + saCFails;

        // a continent counts as fail free only when it has completed countries and no fails
        if (afCompletedGames < 1 || afSFails > 0) {
            // A continent with no completed countries is treated the same as one with fails. Until
            // all six continents have a completed, fail-free country in a category, that
            // category's medal and the overall medal stay dimmed.
            afFail1Free = false;
            noFailsOverall = false;
            noFailsA = false;
        }
        if (asCompletedGames < 1 || asSFails > 0) {
            asFail1Free = false;
            noFailsOverall = false;
            noFailsA = false;
        }
        if (auCompletedGames < 1 || auSFails > 0) {
            auFail1Free = false;
            noFailsOverall = false;
            noFailsA = false;
        }
        if (euCompletedGames < 1 || euSFails > 0) {
            euFail1Free = false;
            noFailsOverall = false;
            noFailsA = false;
        }
        if (naCompletedGames < 1 || naSFails > 0) {
            naFail1Free = false;
            noFailsOverall = false;
            noFailsA = false;
        }
        if (saCompletedGames < 1 || saSFails > 0) {
            saFail1Free = false;
            noFailsOverall = false;
            noFailsA = false;
        }
        if (afCompletedGames < 1 || afFFails > 0) {
            afFail2Free = false;
            noFailsOverall = false;
            noFailsB = false;
        }
        if (asCompletedGames < 1 || asFFails > 0) {
            asFail2Free = false;
            noFailsOverall = false;
            noFailsB = false;
        }
        if (auCompletedGames < 1 || auFFails > 0) {
            auFail2Free = false;
            noFailsOverall = false;
            noFailsB = false;
        }
        if (euCompletedGames < 1 || euFFails > 0) {
            euFail2Free = false;
            noFailsOverall = false;
            noFailsB = false;
        }
        if (naCompletedGames < 1 || naFFails > 0) {
            naFail2Free = false;
            noFailsOverall = false;
            noFailsB = false;
        }
        if (saCompletedGames < 1 || saFFails > 0) {
            saFail2Free = false;
            noFailsOverall = false;
            noFailsB = false;
        }
        if (afCompletedGames < 1 || afCFails > 0) {
            afFail3Free = false;
            noFailsOverall = false;
            noFailsC = false;
        }
        if (asCompletedGames < 1 || asCFails > 0) {
            asFail3Free = false;
            noFailsOverall = false;
            noFailsC = false;
        }
        if (auCompletedGames < 1 || auCFails > 0) {
            auFail3Free = false;
            noFailsOverall = false;
            noFailsC = false;
        }
        if (euCompletedGames < 1 || euCFails > 0) {
            euFail3Free = false;
            noFailsOverall = false;
            noFailsC = false;
        }
        if (naCompletedGames < 1 || naCFails > 0) {
            naFail3Free = false;
            noFailsOverall = false;
            noFailsC = false;
        }
        if (saCompletedGames < 1 || saCFails > 0) {
            saFail3Free = false;
            noFailsOverall = false;
            noFailsC = false;
        }
        // The completed share divides completed by total per continent, for example 12 / 48 =
        // 0.25. A continent with no rows divides 0 by 0 in float arithmetic.
        afTotalGames = afExtGames + afCompletedGames;
        asTotalGames = asExtGames + asCompletedGames;
        auTotalGames = auExtGames + auCompletedGames;
        euTotalGames = euExtGames + euCompletedGames;
        naTotalGames = naExtGames + naCompletedGames;
        saTotalGames = saExtGames + saCompletedGames;
        afCompletedShare = (float) afCompletedGames / afTotalGames;
        asCompletedShare = (float) asCompletedGames / asTotalGames;
        auCompletedShare = (float) auCompletedGames / auTotalGames;
        euCompletedShare = (float) euCompletedGames / euTotalGames;
        naCompletedShare = (float) naCompletedGames / naTotalGames;
        saCompletedShare = (float) saCompletedGames / saTotalGames;
        // With 30 played out of 120 total countries, completedPercent is 25.0; with no rows it
        // keeps its previous value.
        if (totalGames > 0) {
            completedPercent = playedGames * 100.0F / totalGames;
        }
        // Reads the player's summary row by name, with single quotes doubled so a name such as
        // O'Neil becomes 'O''Neil' inside the literal. Columns 0 to 16 map in order to the fields
        // assigned below.
        gameScreen.cursor = gameScreen.database.query("SELECT ext_over, ext_time, ext_completed, ext_points, ext_hscore_points, ext_unfailing, ext_avg_perc_time, ext_avg_s_fails, ext_avg_f_fails, ext_avg_c_fails, ext_s_unfailing, ext_f_unfailing, ext_c_unfailing, ext_hscore_s_fails, ext_hscore_f_fails, ext_hscore_c_fails, ext_hscore_perc_time FROM users WHERE name = '"
                + gameScreen.playerName.replace("'", "''") + "'");
        // Without a users row, the screen is hidden and the menu shown. The fields from here on
        // keep their earlier values, and the constructor still goes on to compute textLineHeight.
        if (!gameScreen.cursor.next()) {
            gameScreen.rootTable.setVisible(false);
            gameScreen.returnToMenu();
            return;
        }
        // A stored ext_over below 1 marks the game as still in progress; otherwise gameFinished
        // keeps its previous value, true by default.
        if (gameScreen.cursor.getInt(0) < 1) {
            gameFinished = false;
        }
        totalPlayTime = gameScreen.cursor.getInt(1);
        completedGames = gameScreen.cursor.getInt(2);
        points = gameScreen.cursor.getInt(3);
        highScorePoints = gameScreen.cursor.getInt(4);
        unfailingGames = gameScreen.cursor.getInt(5);
        avgPercTime = gameScreen.cursor.getFloat(6);
        avgSFailsPerGame = gameScreen.cursor.getFloat(7);
        avgFFailsPerGame = gameScreen.cursor.getFloat(8);
        avgCFailsPerGame = gameScreen.cursor.getFloat(9);
        statesUnfailing = gameScreen.cursor.getInt(10);
        flagsUnfailing = gameScreen.cursor.getInt(11);
        capitalsUnfailing = gameScreen.cursor.getInt(12);
        highScoreSFails = gameScreen.cursor.getInt(13);
        highScoreFFails = gameScreen.cursor.getInt(14);
        highScoreCFails = gameScreen.cursor.getInt(15);
        highScorePercTime = gameScreen.cursor.getFloat(16);
        // With 1000 s of play over 30 played countries, 1000 / 30 × 10 = 333.3, truncated to 333
        // and scaled back to about 33.3 s per country. Without played countries the division is
        // skipped.
        if (playedGames > 0) {
            // rounded down to one decimal
            secondsPerCountry = (int) (totalPlayTime * 1.0F / playedGames * 10.0F) * 0.1F;
        }
        // A game is ready to start when it is finished with no completed games, or still open with
        // zero play time; both cases show the ready text and the chart instead of the legend.
        if (gameFinished && completedGames < 1) {
            readyToStart = true;
        }
        if (!gameFinished && totalPlayTime == 0) {
            readyToStart = true;
        }

        // Counts and averages only the user-table rows of one continent, selected by the table's
        // own continent_id column, whose three average fail columns are all non-negative. The
        // check on column 0 skips the block when that count is 0.
        gameScreen.cursor = gameScreen.database.query("SELECT COUNT (*), AVG (ext_avg_s_fails), AVG (ext_avg_f_fails), AVG (ext_avg_c_fails) FROM "
                + userTable
                + " WHERE continent_id = 'af' AND ext_avg_c_fails >= 0 AND ext_avg_s_fails >= 0 AND ext_avg_f_fails >= 0");
        if (gameScreen.cursor.next() && gameScreen.cursor.getFloat(0) > 0.0F) {
            // The score scales how far the average is below 1 by the share of qualifying rows. For
            // 40 of 50 rows with an average of 0.2 that gives 0.8 × 0.8 = 0.64, and any average of
            // 1 or more gives 0.
            float share = gameScreen.cursor.getInt(0) * 1.0F / afTotalGames;
            afAvgSFails = gameScreen.cursor.getFloat(1);
            afAvgFFails = gameScreen.cursor.getFloat(2);
            afAvgCFails = gameScreen.cursor.getFloat(3);
            afSFailScore = MathUtils.clamp(1.0F - afAvgSFails, 0.0F, 1.0F) * share;
            afFFailScore = MathUtils.clamp(1.0F - afAvgFFails, 0.0F, 1.0F) * share;
            afCFailScore = MathUtils.clamp(1.0F - afAvgCFails, 0.0F, 1.0F) * share;
        }
        gameScreen.cursor = gameScreen.database.query("SELECT COUNT (*), AVG (ext_avg_s_fails), AVG (ext_avg_f_fails), AVG (ext_avg_c_fails) FROM "
                + userTable
                + " WHERE continent_id = 'as' AND ext_avg_c_fails >= 0 AND ext_avg_s_fails >= 0 AND ext_avg_f_fails >= 0");
        if (gameScreen.cursor.next() && gameScreen.cursor.getFloat(0) > 0.0F) {
            float share = gameScreen.cursor.getInt(0) * 1.0F / asTotalGames;
            asAvgSFails = gameScreen.cursor.getFloat(1);
            asAvgFFails = gameScreen.cursor.getFloat(2);
            asAvgCFails = gameScreen.cursor.getFloat(3);
            asSFailScore = MathUtils.clamp(1.0F - asAvgSFails, 0.0F, 1.0F) * share;
            asFFailScore = MathUtils.clamp(1.0F - asAvgFFails, 0.0F, 1.0F) * share;
            asCFailScore = MathUtils.clamp(1.0F - asAvgCFails, 0.0F, 1.0F) * share;
        }
        gameScreen.cursor = gameScreen.database.query("SELECT COUNT (*), AVG (ext_avg_s_fails), AVG (ext_avg_f_fails), AVG (ext_avg_c_fails) FROM "
                + userTable
                + " WHERE continent_id = 'au' AND ext_avg_c_fails >= 0 AND ext_avg_s_fails >= 0 AND ext_avg_f_fails >= 0");
        if (gameScreen.cursor.next() && gameScreen.cursor.getFloat(0) > 0.0F) {
            float share = gameScreen.cursor.getInt(0) * 1.0F / auTotalGames;
            auAvgSFails = gameScreen.cursor.getFloat(1);
            auAvgFFails = gameScreen.cursor.getFloat(2);
            auAvgCFails = gameScreen.cursor.getFloat(3);
            auSFailScore = MathUtils.clamp(1.0F - auAvgSFails, 0.0F, 1.0F) * share;
            auFFailScore = MathUtils.clamp(1.0F - auAvgFFails, 0.0F, 1.0F) * share;
            auCFailScore = MathUtils.clamp(1.0F - auAvgCFails, 0.0F, 1.0F) * share;
        }
        gameScreen.cursor = gameScreen.database.query("SELECT COUNT (*), AVG (ext_avg_s_fails), AVG (ext_avg_f_fails), AVG (ext_avg_c_fails) FROM "
                + userTable
                + " WHERE continent_id = 'eu' AND ext_avg_c_fails >= 0 AND ext_avg_s_fails >= 0 AND ext_avg_f_fails >= 0");
        if (gameScreen.cursor.next() && gameScreen.cursor.getFloat(0) > 0.0F) {
            float share = gameScreen.cursor.getInt(0) * 1.0F / euTotalGames;
            euAvgSFails = gameScreen.cursor.getFloat(1);
            euAvgFFails = gameScreen.cursor.getFloat(2);
            euAvgCFails = gameScreen.cursor.getFloat(3);
            euSFailScore = MathUtils.clamp(1.0F - euAvgSFails, 0.0F, 1.0F) * share;
            euFFailScore = MathUtils.clamp(1.0F - euAvgFFails, 0.0F, 1.0F) * share;
            euCFailScore = MathUtils.clamp(1.0F - euAvgCFails, 0.0F, 1.0F) * share;
        }
        gameScreen.cursor = gameScreen.database.query("SELECT COUNT (*), AVG (ext_avg_s_fails), AVG (ext_avg_f_fails), AVG (ext_avg_c_fails) FROM "
                + userTable
                + " WHERE continent_id = 'na' AND ext_avg_c_fails >= 0 AND ext_avg_s_fails >= 0 AND ext_avg_f_fails >= 0");
        if (gameScreen.cursor.next() && gameScreen.cursor.getFloat(0) > 0.0F) {
            float share = gameScreen.cursor.getInt(0) * 1.0F / naTotalGames;
            naAvgSFails = gameScreen.cursor.getFloat(1);
            naAvgFFails = gameScreen.cursor.getFloat(2);
            naAvgCFails = gameScreen.cursor.getFloat(3);
            naSFailScore = MathUtils.clamp(1.0F - naAvgSFails, 0.0F, 1.0F) * share;
            naFFailScore = MathUtils.clamp(1.0F - naAvgFFails, 0.0F, 1.0F) * share;
            naCFailScore = MathUtils.clamp(1.0F - naAvgCFails, 0.0F, 1.0F) * share;
        }
        gameScreen.cursor = gameScreen.database.query("SELECT COUNT (*), AVG (ext_avg_s_fails), AVG (ext_avg_f_fails), AVG (ext_avg_c_fails) FROM "
                + userTable
                + " WHERE continent_id = 'sa' AND ext_avg_c_fails >= 0 AND ext_avg_s_fails >= 0 AND ext_avg_f_fails >= 0");
        if (gameScreen.cursor.next() && gameScreen.cursor.getFloat(0) > 0.0F) {
            float share = gameScreen.cursor.getInt(0) * 1.0F / saTotalGames;
            saAvgSFails = gameScreen.cursor.getFloat(1);
            saAvgFFails = gameScreen.cursor.getFloat(2);
            saAvgCFails = gameScreen.cursor.getFloat(3);
            saSFailScore = MathUtils.clamp(1.0F - saAvgSFails, 0.0F, 1.0F) * share;
            saFFailScore = MathUtils.clamp(1.0F - saAvgFFails, 0.0F, 1.0F) * share;
            saCFailScore = MathUtils.clamp(1.0F - saAvgCFails, 0.0F, 1.0F) * share;
        }
        // The lists are cleared before they are refilled, so each call rebuilds them rather than
        // appending.
        fails1Names.clear();
        fails2Names.clear();
        fails2Codes.clear();
        fails3Names.clear();
        // The 0.45 threshold is spliced into the SQL text as the float's string form, 0.45, and
        // the ORDER BY clause puts the worst average first.
        gameScreen.cursor = gameScreen.database.query("SELECT " + userTable + "._id, countries."
                + gameScreen.uiContext.bundle.get("localField") + " FROM " + userTable + ", countries WHERE "
                + userTable + ".ext_avg_s_fails > " + 0.45F + " AND " + userTable
                + "._id = countries._id ORDER BY " + userTable + ".ext_avg_s_fails DESC");
        while (gameScreen.cursor.next()) {
            fails1Names.add(gameScreen.cursor.getString(1));
        }
        gameScreen.cursor = gameScreen.database.query("SELECT " + userTable + "._id, countries."
                + gameScreen.uiContext.bundle.get("localField") + " FROM " + userTable + ", countries WHERE "
                + userTable + ".ext_avg_f_fails > " + 0.45F + " AND " + userTable
                + "._id = countries._id ORDER BY " + userTable + ".ext_avg_f_fails DESC");
        while (gameScreen.cursor.next()) {
            fails2Names.add(gameScreen.cursor.getString(1));
            fails2Codes.add(gameScreen.cursor.getString(0));
        }
        // Capital names are fitted by textUtils.fitName with a limit of 21 before they are stored,
        // and the user-table _id is stored beside each name as its flag key.
        gameScreen.cursor = gameScreen.database.query("SELECT " + userTable + "._id, cities."
                + gameScreen.uiContext.bundle.get("localField") + " FROM " + userTable + ", cities WHERE "
                + userTable + ".ext_avg_c_fails > " + 0.45F + " AND " + userTable
                + "._id = cities.country_id AND cities.capital = 1 ORDER BY " + userTable
                + ".ext_avg_c_fails DESC");
        while (gameScreen.cursor.next()) {
            fails3Names.add(gameScreen.game.textUtils.fitName(gameScreen.cursor.getString(1), 21));
            fails3Codes.add(gameScreen.cursor.getString(0));
        }
    }

    /**
     * Mirror of showHighScoreTab: it checks the averages tab, unchecks the other one and swaps
     * which of the two views is visible.
     */
    public void showAverageTab() {
        highScoreTab.setChecked(false);
        averageTab.setChecked(true);
        improvementContainer.setVisible(false);
        statesImproveListScroll.setVisible(true);
    }

    /**
     * Opens a modal confirm dialog over the whole screen. A popup that is already open is removed
     * first, and while no screen is current its saved musicPlayer dirty state is restored so the
     * saved value is not overwritten with a cleared one.
     */
    public void showBreakGameDialog() {
        gameScreen.popupLayer.clearActions();
        if (gameScreen.popupTable != null) {
            gameScreen.popupLayer.removeActor(gameScreen.popupTable);
            if (gameScreen.game.currentScreen == null && gameScreen.musicPlayer != null) {
                gameScreen.musicPlayer.setDirty(gameScreen.wasMusicPlaying);
            }
        }
        // The root table stops taking touches and the musicPlayer's dirty state is saved and
        // cleared; both Cancel and a successful reset undo this later.
        gameScreen.rootTable.setTouchable(Touchable.disabled);
        if (gameScreen.musicPlayer != null) {
            gameScreen.wasMusicPlaying = gameScreen.musicPlayer.isDirty();
            gameScreen.musicPlayer.clearDirty();
        }
        gameScreen.popupTable = new Table();
        gameScreen.popupTable.setBackground(skin.getDrawable("shadow"));
        gameScreen.popupTable.setFillParent(true);
        gameScreen.popupLayer.addActor(gameScreen.popupTable);
        final Table dialogBox = new Table();
        dialogBox.setBackground(skin.getDrawable("medium"));
        dialogBox.pad(mediumGap);
        gameScreen.popupTable.add(dialogBox);
        final Label messageLabel = new Label(gameScreen.uiContext.bundle.get("break_game"), skin, "default-semi-shine");
        messageLabel.setWrap(true);
        dialogBox.add(messageLabel).expandX().fill().padBottom(tinyGap).colspan(2);
        // The knob is a 1 px wide texture, screenWidth / 60 tall (18 px at 1080), filled green. As
        // knobBefore it draws the part of the bar up to the current value.
        Pixmap pixmap = new Pixmap(1, screenWidth / 60, Pixmap.Format.RGBA8888);
        pixmap.setColor(UiConstants.green);
        pixmap.fill();
        // Any texture left from an earlier dialog is disposed before it is replaced. The pixmap
        // can be disposed right after the texture is built from it, because the texture no longer
        // needs it.
        if (knobTexture != null) {
            knobTexture.dispose();
        }
        knobTexture = new Texture(pixmap);
        TextureRegionDrawable knobDrawable = new TextureRegionDrawable(new TextureRegion(knobTexture));
        pixmap.dispose();
        ProgressBar.ProgressBarStyle style = new ProgressBar.ProgressBarStyle();
        style.knobBefore = knobDrawable;
        (cancelPendingProgress = new ProgressBar(0.0F, 100.0F, 0.01F, false, style)).setAnimateDuration(0.0F);
        // The bar runs from 0 to 100 in steps of 0.01 with no animation, so every value set on it
        // appears at once; it stays hidden until OK is pressed.
        cancelPendingProgress.setVisible(false);
        dialogBox.row();
        dialogBox.add(cancelPendingProgress).height(screenWidth / 60).expandX().fill().padBottom(mediumGap).colspan(2);
        final TextButton cancelButton = new TextButton(gameScreen.uiContext.bundle.get("Cancel"), skin, "more-lighter-small");
        // Cancel undoes the dialog's setup: it re-enables the root table, restores the saved music
        // state and removes the popup.
        cancelButton.addListener(new ChangeListener() {
            @Override public void changed(ChangeEvent event, Actor actor) {
                GameAssets2.SoundBank sb = gameScreen.uiContext.sounds;
                sb.applyVolume(sb.dialogSound);
                if (gameScreen.saveData.vibrationEnabled) {
                    GameHolder.audio.vibrate(75);
                }
                gameScreen.rootTable.setTouchable(Touchable.enabled);
                if (gameScreen.musicPlayer != null) {
                    gameScreen.musicPlayer.setDirty(gameScreen.wasMusicPlaying);
                }
                gameScreen.popupLayer.removeActor(gameScreen.popupTable);
                gameScreen.popupTable = null;
            }
        });
        final TextButton okButton = new TextButton(gameScreen.uiContext.bundle.get("OK"), skin, "green-small");
        okButton.addListener(new ChangeListener() {
            @Override public void changed(ChangeEvent event, Actor actor) {
                // OK locks the dialog through gameScreen.dialogLocked and its own touch setting,
                // swaps the buttons for the progress bar and the wait text, and then starts the
                // reset.
                gameScreen.dialogLocked = true;
                dialogBox.setTouchable(Touchable.disabled);
                okButton.setVisible(false);
                cancelButton.setVisible(false);
                cancelPendingProgress.setVisible(true);
                messageLabel.setText(gameScreen.uiContext.bundle.get("wait"));
                GameAssets2.SoundBank sb = gameScreen.uiContext.sounds;
                sb.applyVolume(sb.dialogSound);
                if (gameScreen.saveData.vibrationEnabled) {
                    GameHolder.audio.vibrate(75);
                }
                // the reset runs off the render thread and reports its progress on the bar
                new Thread(new Runnable() {
                    // The worker calls resetExtProgress with the bar so it can report progress.
                    // Each outcome is handed to GameHolder.app.postRunnable, so the widget changes
                    // happen on the render thread.
                    @Override
                    public void run() {
                        if (gameScreen.database.resetExtProgress(gameScreen.playerName, cancelPendingProgress)) {
                            GameHolder.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    gameScreen.rootTable.setTouchable(Touchable.enabled);
                                    if (gameScreen.popupTable != null) {
                                        gameScreen.popupLayer.removeActor(gameScreen.popupTable);
                                        gameScreen.popupTable = null;
                                    }
                                    // On success the popup is removed, gameScreen.reloadData runs,
                                    // and the current mode is selected again so the screen is
                                    // rebuilt from the reset data before the dialog lock is
                                    // released.
                                    gameScreen.reloadData();
                                    gameScreen.selectMode(gameScreen.currentMode);
                                    gameScreen.dialogLocked = false;
                                }
                            });
                        } else {
                            // On failure busy is cleared and the dialog is restored so the
                            // player can try again or cancel.
                            GameHolder.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    gameScreen.dialogLocked = false;
                                    dialogBox.setTouchable(Touchable.enabled);
                                    cancelPendingProgress.setVisible(false);
                                    okButton.setVisible(true);
                                    cancelButton.setVisible(true);
                                    messageLabel.setText(gameScreen.uiContext.bundle.get("break_game"));
                                }
                            });
                        }
                    }
                }).start();
            }
        });
        dialogBox.row();
        // OK and Cancel split the width left after four medium gaps and one small gap, for example
        // (1080 - 180 - 9) / 2 = 445 px each, and are two rows tall.
        dialogBox.add(okButton).height(rowHeight * 2).width((screenWidth - mediumGap * 4 - smallGap) / 2).padRight(smallGap).fill();
        dialogBox.add(cancelButton).height(rowHeight * 2).width((screenWidth - mediumGap * 4 - smallGap) / 2).fill();
    }

    /**
     * Capitals counterpart of showStatesListPanel: it covers the legend or chart and leaves only
     * the capitals list visible.
     */
    public void showCapitalsListPanel() {
        if (legendPanel != null) {
            legendPanel.setVisible(false);
        }
        if (backgroundContainer != null) {
            backgroundContainer.setVisible(false);
            chartRenderer.stopAnimation();
        }
        capitalsListPanel.setVisible(true);
        flagsListPanel.setVisible(false);
        statesListPanel.setVisible(false);
    }

    /**
     * Flags counterpart of showStatesListPanel: it covers the legend or chart and leaves only the
     * flags list visible.
     */
    public void showFlagsListPanel() {
        if (legendPanel != null) {
            legendPanel.setVisible(false);
        }
        if (backgroundContainer != null) {
            backgroundContainer.setVisible(false);
            chartRenderer.stopAnimation();
        }
        flagsListPanel.setVisible(true);
        statesListPanel.setVisible(false);
        capitalsListPanel.setVisible(false);
    }
}
