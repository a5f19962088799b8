/*
 * Builds the panel for the ARM mode from the player's saved stats: per-continent progress bars, a
 * six-segment ring chart or ring of icons, fail lists, scores, averages and a list of countries to
 * improve, plus the dialog that discards the current game. The constructor derives every size from
 * the screen width and then runs loadStats, which fills the public stat fields from the database
 * through gameScreen.queryResult. buildLayout must run after that, since each build helper only
 * reads those fields and keeps the widgets it creates in fields for the show* toggles. Several
 * helpers call stage.draw() first so their tables have real sizes before actors are placed by
 * coordinates. The break dialog resets progress on a worker thread and hands the result back to
 * the render thread with Gdx.app.postRunnable.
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
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

/**
 * Holds both the loaded statistics and the widget references built from them; the widget fields
 * stay null until buildLayout and its helpers run, so showAverages, showHighScore, showFailList
 * and showMainView may only be called after the layout exists.
 */
public class ArmScreen {
    /**
     * Chart drawn under the country-stats labels; buildCountryStats passes it the ring radius, its
     * anchor point and the six solved ratios, and markDirty or clearDirty is called as the panel
     * holding it is shown or hidden.
     */
    public ShaderRenderer2 statsChart;

    // Dimension Base Helpers
    public int screenWidth = GameHolder.settings.getWidth();
    /**
     * Both sizes are read once, when the object is created, and every dimension below is derived
     * from the width in the constructor, so a later change of settings is not picked up.
     */
    public int screenHeight = GameHolder.settings.getHeight();
    public final int padSmall;
    public final int tableHeight;
    public int radiusBase;
    public final int padUnit;
    public final int padLarge;
    public final int padMedium;
    public final int rowHeight;
    public final int dimensionK;
    public final int lineThin;
    public final int padTiny;

    // Game & Assets
    public final GameScreen2 gameScreen;
    public Skin skin;
    public FomPanel breakController;

    /**
     * Each flag starts true and is set to false by loadStats when any country of that continent
     * has arm_fails above zero or when the continent has no solved country; buildRingIcons colours
     * a continent's icon only while its flag is true.
     */
    public boolean afOk = true, asOk = true, auOk = true, euOk = true, naOk = true, saOk = true; // continent has solved countries and no fails

    /**
     * Bar fill as a fraction from 0 to 1, computed in loadStats from the per-continent average of
     * arm_avg_fails; it stays 0 when no country of the continent has an average of zero or more.
     */
    public float afBar = 0, asBar = 0, auBar = 0, euBar = 0, naBar = 0, saBar = 0; // continent arm progress
    /**
     * Stays -1 when loadStats finds no country of the continent with arm_avg_fails of at least 0;
     * otherwise it is ten times that average, shown in the averages list through
     * UiConstants.formatDecimal.
     */
    public float afFails = -1, asFails = -1, auFails = -1, euFails = -1, naFails = -1, saFails = -1; // average continent fails
    /**
     * Number of country rows with arm_fails above zero, counted in both the solved and unsolved
     * branches of loadStats; it picks the colour of the fail badge and decides whether the fail
     * list and its toggle button are built at all.
     */
    public int failCount = 0;
    /**
     * Read from the users row in loadStats; while negative the averages list shows "--", and a
     * value of exactly 0 is still printed as 0.00.
     */
    public float failsPerGame = -1;

    /**
     * countryNames and countryCodes are parallel lists: the same index gives the name and the flag
     * id of one country, filled together by loadStats in order of highest arm_avg_fails first and
     * read by buildImproveTable.
     */
    public ObjectList<String> countryNames = new ObjectList<>();
    public ObjectList<String> countryCodes = new ObjectList<>();

    /**
     * Set by loadStats in two cases: armActive with no completed game, or no running game with an
     * armTime of 0.
     */
    public boolean newPlayer = false; // no ARM game started yet
    /**
     * Set to false by loadStats when the users row has arm_over below 1. Together with newPlayer
     * it decides which action label, which overlay (ring icons or ring chart) and whether the
     * break button appear.
     */
    public boolean armActive = true; // true when no ARM game is in progress

    // widgets
    public Table rootTable, darkTable;
    public TextButton highScoreButton, avgButton;
    public Stack overlayStack;
    public Table knowledgeTable, hintTable, breakTable, improveTable;
    public Table statsTable, failsTable;
    public Button actionButton;
    public ScrollPane averagesPane;
    public ProgressBar progressBar;
    /**
     * Owned by this class: each showBreakDialog disposes the previous texture before making a new
     * one, and both Cancel and a successful reset dispose it and set the field back to null.
     */
    private Texture breakBarTexture;
    /**
     * Shared by buildRingIcons and buildCountryStats, which each recompute all six points around
     * their own table centre; whichever runs last leaves its values here. anchorPoint is set only
     * by buildCountryStats.
     */
    public Vector2 posPrimary, posSecondary, posLeftLower, posLeft, posRight, posBottom, anchorPoint;

    public String buyLabel;
    /**
     * Shown on the action button while the billing state is 2.
     */
    public String pendingLabel;

    // Stats

    public int auSolved; // solved countries per continent
    public int afSolved;
    public int asSolved;
    public int euSolved;
    public int naSolved;
    public int saSolved;
    public int auTotal; // unsolved countries per continent
    public int afTotal;
    public int asTotal;
    public int euTotal;
    public int saTotal;
    public int naTotal;
    public int auAll; // all countries per continent
    public int afAll;
    public int asAll;
    public int euAll;
    public int saAll;
    public int naAll;
    /**
     * Filled by loadStats as solved over solved plus unsolved; for a continent with no rows at all
     * this is 0 divided by 0f, which gives NaN.
     */
    public float auRatio; // ratio solved/all
    public float afRatio;
    public float asRatio;
    public float euRatio;
    public float saRatio;
    public float naRatio;

    /**
     * Shown in the averages list with two decimals only when above zero; zero or a negative value
     * prints "--".
     */
    public float avgPercTime;
    public int armTime;
    public int completedGames;
    /**
     * Shown in the rotating stats panel with one decimal only when above zero, otherwise "--".
     */
    public float hscorePercTime; // SEC_PER_COUNTRY high score
    public int armPoints;
    /**
     * hscorePoints prints "--" when negative; unfailingGames is shown next to the gold icon in the
     * completed-games row.
     */
    public int unfailingGames, hscorePoints;

    /**
     * Reused by both ring layouts: buildRingIcons sets it to 0.6 times radiusBase,
     * buildCountryStats to half of radiusBase plus two small-font cap heights.
     */
    public float radius;
    public float labelWidth, labelHeight;
    /**
     * Counts country rows whose arm_solved is at least 1; the ring chart centre shows it over
     * gamesPlayed plus unsolvedGames, and it divides armTime for secPerCountry.
     */
    public int gamesPlayed;
    /**
     * Stays -1 until loadStats finds at least one solved row; buildScoreBox shows "--" for any
     * negative value.
     */
    public float secPerCountry = -1.0f;
    /**
     * Counts country rows whose arm_solved is below 1.
     */
    public int unsolvedGames;
    /**
     * Printed with grouping separators when zero or more, otherwise "--".
     */
    public int highScoreFails;

    /**
     * Computes the layout sizes, takes the skin and the two localized button strings, creates the
     * chart and finally loads the stats; loadStats must stay last because it may hide the main
     * table and show the intro when the player has no users row.
     */
    public ArmScreen(GameScreen2 gameScreen) {
        // Initialize all dimension helpers
        this.padSmall = (int) (screenWidth * 0.1f);
        this.tableHeight = (int) (screenWidth * 0.43f);
        this.radiusBase = (int) (screenWidth * 0.2f);
        this.padUnit = screenWidth / 120;
        this.padLarge = screenWidth / 24;
        this.padMedium = screenWidth / 48;
        this.rowHeight = screenWidth / 20;
        this.dimensionK = screenWidth / 13;
        this.lineThin = screenWidth / 200;
        this.padTiny = (int) (screenWidth * 0.03f);

        this.gameScreen = gameScreen;
        skin = gameScreen.uiContext.skin;

        statsChart = new ShaderRenderer2(gameScreen, gameScreen.camera);
        buyLabel = gameScreen.uiContext.bundle.get("Buy");
        pendingLabel = gameScreen.uiContext.bundle.get("pending_purchase");
        loadStats();
    }

    // player table name, quoted as an SQL identifier
    private String userTable() {
        // Builds the per-player table name wrapped in double quotes, doubling any double quote
        // inside the player name so the identifier cannot end early; a player named a"b gives
        // "user_a""b".
        return "\"user_" + gameScreen.playerName.replace("\"", "\"\"") + "\"";
    }

    /**
     * Adds the whole panel to gameScreen.bottomStack as five rows: a top bar with two mode buttons
     * around the title, a dark band with the fail summary on the left (60%) and the score box on
     * the right, the action button, the completed-games row, and at the bottom the stats panel
     * beside the knowledge and improve overlays. It reads only fields filled by loadStats, so it
     * must run after construction.
     */
    public void buildLayout() {
        rootTable = new Table(skin);
        gameScreen.bottomStack.addActor(rootTable);
        // The game screen keeps this root as its placeholderTable, so the panel can be found there
        // after it is built.
        gameScreen.placeholderTable = rootTable;
        rootTable.setBackground("medium");
        rootTable.top();

        // #### TopTable with mode buttons & title ####
        Table topTable = new Table();
        rootTable.add(topTable).growX().colspan(2);
        rootTable.row();

        // Both styles use the clear drawable for every state and the caps font; they differ only
        // in the normal font colour (magenta here, pale yellow in the second), with gold for the
        // checked-down state.
        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle(skin.getDrawable("clear"), skin.getDrawable("clear"), skin.getDrawable("clear"), gameScreen.uiContext.fonts.capsFont);
        textButtonStyle.fontColor = UiConstants.magenta;
        textButtonStyle.checkedDownFontColor = UiConstants.gold;

        TextButton.TextButtonStyle textButtonStyle2 = new TextButton.TextButtonStyle(skin.getDrawable("clear"), skin.getDrawable("clear"), skin.getDrawable("clear"), gameScreen.uiContext.fonts.capsFont);
        textButtonStyle2.fontColor = UiConstants.paleYellow;
        textButtonStyle2.checkedDownFontColor = UiConstants.gold;

        TextButton editButton = new TextButton("Ъ", textButtonStyle2);
        // Plays the flip sound, vibrates for 75 ms when vibration is enabled and asks the game
        // screen to switch to mode 31.
        editButton.addListener(new ChangeListener() {
            @Override
            public void changed(final ChangeEvent event, final Actor actor) {
                final GameAssets2.SoundBank soundBank = gameScreen.uiContext.sounds;
                soundBank.applyVolume(soundBank.flipSound);
                if (gameScreen.saveData.vibrationEnabled)
                    GameHolder.audio.vibrate(75);
                gameScreen.selectMode(31);
            }
        });

        TextButton highlightButton = new TextButton("Щ", textButtonStyle);
        // Same feedback as the edit button, but selects mode 37.
        highlightButton.addListener(new ChangeListener() {
            @Override
            public void changed(final ChangeEvent event, final Actor actor) {
                final GameAssets2.SoundBank soundBank = gameScreen.uiContext.sounds;
                soundBank.applyVolume(soundBank.flipSound);
                if (gameScreen.saveData.vibrationEnabled)
                    GameHolder.audio.vibrate(75);
                gameScreen.selectMode(37);
            }
        });

        // Each blink cycle lasts 0.5 + 0.1 + 0.5 + 1.1 = 2.2 s and is repeated three times, 6.6 s
        // in total. The highlight button below waits 1.1 s first, half a cycle, so it fades out
        // (1.1 to 1.6 s) just as this button has faded back in, and the two alternate.
        editButton.addAction(Actions.repeat(3, Actions.sequence(
                Actions.fadeOut(0.5f),
                Actions.delay(0.1f),
                Actions.fadeIn(0.5f),
                Actions.delay(1.1f)
        )));

        highlightButton.addAction(Actions.sequence(
                Actions.delay(1.1f),
                Actions.repeat(3,
                        Actions.sequence(
                                Actions.fadeOut(0.5f),
                                Actions.delay(0.1f),
                                Actions.fadeIn(0.5f),
                                Actions.delay(1.1f)
                        )
                )
        ));

        final Button.ButtonStyle buttonStyleTitle = new Button.ButtonStyle(skin.getDrawable("clear"), skin.getDrawable("clear"), skin.getDrawable("clear"));
        Button titleButton = new Button(buttonStyleTitle);
        // Tapping the title plays the switch sound and opens the panel built by breakGame.
        titleButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                final GameAssets2.SoundBank soundBank = gameScreen.uiContext.sounds;
                soundBank.applyVolume(soundBank.switchSound);
                if (gameScreen.saveData.vibrationEnabled)
                    GameHolder.audio.vibrate(75);
                breakGame();
            }
        });

        topTable.add(highlightButton).grow();
        topTable.add(titleButton).grow();
        topTable.add(editButton).grow();

        Label titleLabel = new Label(gameScreen.uiContext.bundle.get("arm_mode"), skin, "bold-soft");
        // Alignment 1 is Align.center in libGDX; the same value is used for every centred label in
        // this class.
        titleLabel.setAlignment(1);
        titleButton.add(titleLabel).padTop(2 * padUnit).padBottom(padUnit);
        titleButton.row();

        final Table statusTable = new Table();
        // Any billing state other than 1 shows a blinking info icon with the "information" text.
        // State 1 shows the game status instead: "ready_to_start" for a new player, otherwise
        // "completed_in" with the time when no game runs, or "in_progress" with the time while one
        // does.
        if (gameScreen.game.billing.getFomGameModeState() != 1) {

            Actor infoLabel = new Label("І", skin, "icons-soft");
            statusTable.add(infoLabel).height(rowHeight).padRight(padMedium);
            infoLabel.addAction(BlinkActions.blink(BlinkActions.BlinkType.FOREVER_FAST_BLINK));

            titleLabel = new Label(gameScreen.uiContext.bundle.get("information"), skin, "default-gold");
            statusTable.add(titleLabel).height(rowHeight);

        } else {
            String oldPlayer = gameScreen.uiContext.bundle.get("in_progress");
            oldPlayer = oldPlayer + " " + UiConstants.formatTime(armTime);

            String progressLabel = armActive
                    ? gameScreen.uiContext.bundle.get("completed_in") + " " + UiConstants.formatTime(armTime)
                    : oldPlayer;

            progressLabel = newPlayer ? gameScreen.uiContext.bundle.get("ready_to_start") : progressLabel;

            titleLabel = new Label(progressLabel, skin, "small-semi-shine");
            statusTable.add(titleLabel).height(rowHeight);
        }
        // titleLabel was reassigned in whichever branch ran, so this centres the status label, not
        // the mode title added earlier.
        titleLabel.setAlignment(1);
        titleButton.add(statusTable).height(rowHeight).padBottom(padUnit);

        // #### MiddleTable with main activity widgets ####
        // ## left = fail summary ##

        darkTable = new Table(skin);
        darkTable.setBackground("dark");
        // Fixed height of tableHeight and spans both columns, so the fail summary and score box
        // share 464 px on a 1080-wide screen.
        rootTable.add(darkTable).height(tableHeight).colspan(2).fillX();

        Table leftTable = new Table();
        darkTable.left();
        // The left part takes 60% of the width minus two large paddings; for a width of 1080 that
        // is (1080 - 90) * 0.6 = 594, and the right part expands into the rest.
        darkTable.add(leftTable).width((screenWidth - padLarge * 2) * 0.6f).expandY().fill();
        buildFailSummary(leftTable);

        // right = score and sec per country
        Table rightTable = new Table();
        darkTable.add(rightTable).expand().fill();
        buildScoreBox(rightTable);

        // #### Action button (start/continue, pending purchase or FOM mode) ####
        rootTable.row();
        // The billing state picks one of three buttons: state 1 starts or continues the ARM game,
        // state 2 shows the pending-purchase label and opens the store page, and any other value
        // shows the fom_mode entry that switches to mode 3.
        if (gameScreen.game.billing.getFomGameModeState() == 1) {
            final Button.ButtonStyle buttonStyle = new Button.ButtonStyle(skin.getDrawable("purple-arm"), skin.getDrawable("more-lighter"), skin.getDrawable("purple-arm"));
            actionButton = new Button(buttonStyle);

            // A new player or a player with no running game gets "Start_new_Game"; a game in
            // progress gets "Continue".
            titleLabel = ((armActive || newPlayer) ? new Label(gameScreen.uiContext.bundle.get("Start_new_Game"), skin, "bold-soft") : new Label(gameScreen.uiContext.bundle.get("Continue"), skin, "bold-soft"));
            actionButton.add(titleLabel);

            actionButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    final GameAssets2.SoundBank soundBank = gameScreen.uiContext.sounds;
                    soundBank.applyVolume(soundBank.switchSound);
                    if (gameScreen.saveData.vibrationEnabled)
                        GameHolder.audio.vibrate(75);
                    // currentScreen is cleared before switching; saved ARM progress is reset only
                    // when no game is in progress, so Continue resumes the stored game in the new
                    // AuraScreen.
                    gameScreen.game.currentScreen = null;
                    if (armActive) gameScreen.database.resetArmProgress(gameScreen.playerName);
                    gameScreen.game.setScreen(new AuraScreen(gameScreen.game, gameScreen.playerName, gameScreen.countryCode));
                }
            });

        } else if (gameScreen.game.billing.getFomGameModeState() == 2) {
            final Button.ButtonStyle buttonStyle = new Button.ButtonStyle(skin.getDrawable("more-lighter"), skin.getDrawable("gold"), skin.getDrawable("more-lighter"));
            actionButton = new Button(buttonStyle);
            titleLabel = new Label(pendingLabel, skin, "bold-soft");
            actionButton.add(titleLabel).padRight(padLarge);

            actionButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    final GameAssets2.SoundBank soundBank = gameScreen.uiContext.sounds;
                    soundBank.applyVolume(soundBank.switchSound);
                    if (gameScreen.saveData.vibrationEnabled)
                        GameHolder.audio.vibrate(75);
                    gameScreen.game.resultListener.openStorePage();
                }
            });

        } else {
            final Button.ButtonStyle buttonStyle = new Button.ButtonStyle(skin.getDrawable("more-lighter"), skin.getDrawable("gold"), skin.getDrawable("more-lighter"));
            actionButton = new Button(buttonStyle);
            titleLabel = new Label("Т", skin, "icons-medium");
            actionButton.add(titleLabel).padRight(padLarge);
            titleLabel = new Label(gameScreen.uiContext.bundle.get("fom_mode"), skin, "bold-soft");
            actionButton.add(titleLabel).padRight(padLarge);

            actionButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    final GameAssets2.SoundBank soundBank = gameScreen.uiContext.sounds;
                    soundBank.applyVolume(soundBank.switchSound);
                    if (gameScreen.saveData.vibrationEnabled)
                        GameHolder.audio.vibrate(75);
                    gameScreen.selectMode(3);
                }
            });
        }
        // Height is the screen height divided by 12 with integer division, for example 160 px on a
        // 1920-high screen.
        rootTable.add(actionButton).height(GameHolder.settings.getHeight() / 12).fill().pad(padTiny).colspan(2);

        rootTable.row();
        Table completedGamesTable = new Table();
        rootTable.add(completedGamesTable).padRight(padTiny).padLeft(padTiny).padBottom(padTiny).expandX().fill().colspan(2);
        // Shows the completed-game count and the count of games without fails in one row.
        buildCompletedRow(completedGamesTable);

        // #### Bottom uses remaining height = stats panel + knowledge/improve overlays ####
        rootTable.row();
        Table columnTable1 = new Table();
        // The stats column takes 55% of the width left after two large and three tiny paddings;
        // for a width of 1080 that is (1080 - 90 - 96) * 0.55, about 492 px, and the overlay stack
        // grows into the rest.
        rootTable.add(columnTable1).padLeft(padTiny).padBottom(padTiny).spaceRight(padTiny).width((screenWidth - padLarge * 2 - padTiny * 3) * 0.55f).expandY().fill();
        buildStatsPanel(columnTable1);

        Stack stack = new Stack();
        rootTable.add(stack).padRight(padTiny).padBottom(padTiny).grow();
        buildOverlays(stack);

        // Asks for one more frame so the new tables appear even when rendering is not continuous.
        Gdx.graphics.requestRendering();
    }

    /**
     * Places seven icon labels by absolute coordinates inside hintTable: one per continent on a
     * ring around the centre and one in the middle. A continent icon gets its own colour when its
     * Ok flag is true and slate gray otherwise; the centre icon is gold only when all six flags
     * are true.
     */
    public void buildRingIcons(Table hintTable) {
        // Drawing the stage lays out pending tables, which gives hintTable its real width and
        // height; without it every position below would be computed from a size of zero.
        gameScreen.stage.draw();
        hintTable.center();
        hintTable.add().expandY();
        hintTable.row();

        // The points use sin(theta), about 0.588, and cos(theta), about 0.809. With radiusBase 216
        // the radius is 129.6, so the upper-right point sits about 76 px right of and 105 px above
        // the centre.
        radius = radiusBase * 0.6f;
        final double theta = 0.6283185307179586;
        // posPrimary is upper right, posSecondary straight right, posLeftLower lower right,
        // posLeft lower left, posRight straight left and posBottom upper left, all measured from
        // the centre of hintTable.
        posPrimary = new Vector2(radius * (float) Math.sin(theta) + hintTable.getWidth() * 0.5f, radius * (float) Math.cos(theta) + hintTable.getHeight() * 0.5f);
        // The straight-right point uses 51% of the width and the straight-left point 49%, shifting
        // both outward by 1% of the table width beyond the radius.
        posSecondary = new Vector2(radius + hintTable.getWidth() * 0.51f, hintTable.getHeight() * 0.5f);
        posLeftLower = new Vector2(posPrimary.x, -radius * (float) Math.cos(theta) + hintTable.getHeight() * 0.5f);
        posLeft = new Vector2(hintTable.getWidth() * 0.5f - radius * (float) Math.sin(theta), posLeftLower.y);
        posRight = new Vector2(hintTable.getWidth() * 0.49f - radius, posSecondary.y);
        posBottom = new Vector2(posLeft.x, posPrimary.y);

        Actor icon = new Label("E", skin, "icons");
        boolean allSolved = true;
        if (afOk) icon.setColor(UiConstants.paleYellow);
        else {
            icon.setColor(UiConstants.slateGray);
            allSolved = false;
        }
        hintTable.addActor(icon);
        // Alignment 1 centres each icon on its point.
        icon.setPosition(posPrimary.x, posPrimary.y, 1);

        icon = new Label("F", skin, "icons");
        if (asOk) icon.setColor(UiConstants.violetBlue);
        else {
            icon.setColor(UiConstants.slateGray);
            allSolved = false;
        }
        hintTable.addActor(icon);
        icon.setPosition(posSecondary.x, posSecondary.y, 1);

        icon = new Label("G", skin, "icons");
        if (auOk) icon.setColor(UiConstants.mint);
        else {
            icon.setColor(UiConstants.slateGray);
            allSolved = false;
        }
        hintTable.addActor(icon);
        icon.setPosition(posLeft.x, posLeft.y, 1);

        icon = new Label("H", skin, "icons");
        if (euOk) icon.setColor(UiConstants.azure);
        else {
            icon.setColor(UiConstants.slateGray);
            allSolved = false;
        }
        hintTable.addActor(icon);
        icon.setPosition(posBottom.x, posBottom.y, 1);

        icon = new Label("I", skin, "icons");
        if (naOk) icon.setColor(UiConstants.coral);
        else {
            icon.setColor(UiConstants.slateGray);
            allSolved = false;
        }
        hintTable.addActor(icon);
        icon.setPosition(posRight.x, posRight.y, 1);

        icon = new Label("J", skin, "icons");
        if (saOk) icon.setColor(UiConstants.orangeBright);
        else {
            icon.setColor(UiConstants.slateGray);
            allSolved = false;
        }
        hintTable.addActor(icon);
        icon.setPosition(posLeftLower.x, posLeftLower.y, 1);

        icon = new Label("D", skin, "icons");
        if (allSolved) icon.setColor(UiConstants.gold);
        else icon.setColor(UiConstants.slateGray);
        hintTable.addActor(icon);
        icon.setPosition(hintTable.getWidth() * 0.5f, hintTable.getHeight() * 0.5f, 1);
    }

    /**
     * Fills the left part of the dark band: a header row with an icon badge, a fail-count badge
     * and, when there are fails, a toggle button; below it, a stack that holds the hidden fail
     * list and either the ring icons or the ring chart.
     */
    public void buildFailSummary(Table parent) {
        parent.top();
        parent.left();

        Table logoTable = new Table();
        parent.add(logoTable).height(rowHeight * 1.3f).padTop(padUnit * 2).padLeft(padTiny).padRight(padTiny).expandX().fill();

        Label sideLabel = new Label("y", skin, "icons");
        sideLabel.setAlignment(1);
        sideLabel.setColor(UiConstants.nearBlack);
        Container badge = new Container<>(sideLabel);
        badge.setBackground(skin.getDrawable("more-lighter"));
        logoTable.add(badge).width((int) (screenWidth * 0.08f)).height(rowHeight * 1.3f).fill();

        Label failLabel = new Label("" + failCount, skin, "small-dark");
        badge = new Container<>(failLabel);
        // Badge colour by failCount: 0 is green, 1 to 9 is yellow, 10 or more is red.
        if (failCount == 0) badge.setBackground(skin.getDrawable("green-tinted"));
        else if (failCount > 9) badge.setBackground(skin.getDrawable("red-tinted"));
        else badge.setBackground(skin.getDrawable("yellow-tinted"));
        logoTable.add(badge).width((int) (screenWidth * 0.08f)).height(rowHeight * 1.3f).fill();

        // The toggle exists only when there are fails, which is also the only case in which
        // failsTable is built, so showFailList and showMainView never see a null failsTable from
        // this path.
        if (failCount > 0) {
            final TextButton showFailsButton = new TextButton(gameScreen.uiContext.bundle.get("SHOW_FAILS"), skin, "arm-show-fails");
            showFailsButton.addListener(new ChangeListener() {
                @Override
                public void changed(final ChangeEvent event, final Actor actor) {
                    final GameAssets2.SoundBank soundBank = gameScreen.uiContext.sounds;
                    soundBank.applyVolume(soundBank.switchSound);
                    if (gameScreen.saveData.vibrationEnabled)
                        GameHolder.audio.vibrate(75);

                    // toggle failed countries view
                    if (showFailsButton.isChecked()) {
                        showFailList();
                        showFailsButton.setText(gameScreen.uiContext.bundle.get("HIDE_FAILS"));
                    } else {
                        showMainView();
                        showFailsButton.setText(gameScreen.uiContext.bundle.get("SHOW_FAILS"));
                    }
                }
            });
            logoTable.add(showFailsButton).height(rowHeight * 1.3f).expandX().fill();
        }

        parent.row();
        overlayStack = new Stack();
        parent.add(overlayStack).expand().fill();

        if (failCount > 0) {
            failsTable = new Table();
            failsTable.setFillParent(true);
            overlayStack.add(failsTable);
            buildFailList(failsTable);
        }

        // The two conditions are exact opposites, so exactly one of hintTable and breakTable is
        // built: ring icons while no game runs for a returning player, the ring chart and its
        // labels otherwise.
        if (armActive && !newPlayer) {
            // The chart is not shown with the ring icons, so its dirty flag is cleared here.
            statsChart.clearDirty();
            hintTable = new Table();
            hintTable.setFillParent(true);
            overlayStack.add(hintTable);
            buildRingIcons(hintTable);
        }

        if (!armActive || newPlayer) {
            // Registering the chart as the game screen's musicPlayer makes showBreakDialog save,
            // clear and restore this chart's dirty flag when the popup opens and closes.
            gameScreen.musicPlayer = statsChart;
            breakTable = new Table();
            breakTable.setFillParent(true);
            overlayStack.add(breakTable);
            buildCountryStats(breakTable);
            statsChart.markDirty();
        }
    }

    /**
     * Builds the right part of the dark band. Empty expanding cells above and below centre the
     * points, the seconds-per-country value and its caption vertically; the break button is added
     * at the bottom only while a game is in progress for a returning player.
     */
    public void buildScoreBox(final Table scoreBox) {
        scoreBox.top();
        scoreBox.add().expand();
        scoreBox.row();
        final Table scoreTable = new Table();
        scoreBox.add(scoreTable).height(rowHeight).padBottom(padMedium * 3);
        Actor icon = new Label("c", skin, "icons");
        icon.setColor(UiConstants.gold);
        scoreTable.add(icon).padRight(padUnit);
        Label pointsLabel = new Label("", skin, "caps-soft");
        // Grouped with the separator of the default locale, so 12345 prints as 12,345 in an
        // English locale.
        pointsLabel.setText(String.format("%,d", armPoints));
        scoreTable.add(pointsLabel);

        scoreBox.row();
        Table timerTable = new Table();
        scoreBox.add(timerTable).expandX().padBottom(padUnit * 3).height(screenWidth / 13);
        icon = new Label("S", skin, "icons");
        icon.setColor(UiConstants.midGray);
        timerTable.add(icon).padRight(padUnit);
        Label timeLabel = new Label(String.format("%.1f", secPerCountry), skin, "huge-soft");
        // secPerCountry is still -1 when no country was solved, and -1.0 would otherwise print
        // literally.
        if (secPerCountry < 0) timeLabel.setText("--");
        timeLabel.setColor(UiConstants.purple);
        timeLabel.setAlignment(1);
        timerTable.add(timeLabel);
        scoreBox.row();
        Label unitLabel = new Label(gameScreen.uiContext.bundle.get("SEC_PER_COUNTRY"), skin, "small");
        unitLabel.setAlignment(1);
        unitLabel.setColor(UiConstants.midGray);

        scoreBox.add(unitLabel).height(rowHeight);

        scoreBox.row();
        scoreBox.add().expand();
        if (!armActive && !newPlayer) {
            scoreBox.row();
            final TextButton giveUpButton = new TextButton(gameScreen.uiContext.bundle.get("BREAK"), skin, "break-arm-game");
            // Uses the fail sound and a longer 300 ms vibration, then only opens the confirmation
            // popup; nothing is reset until OK is pressed there.
            giveUpButton.addListener(new ChangeListener() {
                @Override
                public void changed(final ChangeEvent event, final Actor actor) {
                    final GameAssets2.SoundBank soundBank = gameScreen.uiContext.sounds;

                    soundBank.applyVolume(soundBank.failSound);
                    if (gameScreen.saveData.vibrationEnabled) GameHolder.audio.vibrate(300);

                    showBreakDialog();
                }
            });
            scoreBox.add(giveUpButton).fill().height(rowHeight * 1.2f).padLeft(padUnit * 2).padRight(padUnit * 2).padBottom(padMedium).expandX();
        }
    }

    /**
     * Builds the lower-left panel: a high-score/average toggle, a thin separator, and a stack with
     * two views. The high-score view rotates three groups (points, seconds per country, fails) at
     * the same centre; the averages view is a scroll list hidden until showAverages.
     */
    public void buildStatsPanel(Table parent) {
        parent.setBackground(skin.getDrawable("light"));
        // Lays out the stage so parent has its final width; each toggle button takes half of it.
        gameScreen.stage.draw();
        float valueColumn = parent.getWidth();

        Table topRowTable = new Table();
        parent.add(topRowTable).height(rowHeight * 1.2f).growX();
        highScoreButton = new TextButton(gameScreen.uiContext.bundle.get("highScore"), skin, "arm-hs-avg");
        highScoreButton.addListener(new ClickHandler() {
            @Override
            public void clicked(final InputEvent event, final float x, final float y) {
                final GameAssets2.SoundBank soundBank = gameScreen.uiContext.sounds;
                soundBank.applyVolume(soundBank.switchSound);
                if (gameScreen.saveData.vibrationEnabled)
                    GameHolder.audio.vibrate(75);
                showHighScore();
            }
        });
        highScoreButton.setChecked(true);
        topRowTable.add(highScoreButton).width(valueColumn * 0.5f).expandY().fill();

        avgButton = new TextButton(gameScreen.uiContext.bundle.get("avg"), skin, "arm-hs-avg");
        avgButton.addListener(new ClickHandler() {
            @Override
            public void clicked(final InputEvent event, final float x, final float y) {
                final GameAssets2.SoundBank soundBank = gameScreen.uiContext.sounds;
                soundBank.applyVolume(soundBank.switchSound);
                if (gameScreen.saveData.vibrationEnabled)
                    GameHolder.audio.vibrate(75);
                showAverages();
            }
        });
        topRowTable.add(avgButton).width(valueColumn * 0.5f).expandY().fill();

        parent.row();
        Container separator = new Container<>();
        separator.setBackground(skin.getDrawable("purple-arm"));
        parent.add(separator).height(lineThin).growX();

        parent.row();
        Stack statsStack = new Stack();
        parent.add(statsStack).grow();
        // build statsTable
        statsTable = new Table();
        statsTable.setFillParent(true);
        statsStack.addActor(statsTable);
        Table hiscoreGroup = new Table();
        statsTable.addActor(hiscoreGroup);
        Actor icon = new Label("C", skin, "icons");
        icon.setColor(UiConstants.gold);
        hiscoreGroup.add(icon).padRight(2 * padUnit);
        Label pointsLabel = new Label("", skin, "huge-soft");
        pointsLabel.setColor(UiConstants.paleRose);
        // A negative high score prints "--"; zero and above get grouping separators.
        if (hscorePoints < 0) pointsLabel.setText("--");
        else pointsLabel.setText(String.format("%,d", hscorePoints));
        hiscoreGroup.add(pointsLabel).height(gameScreen.uiContext.fonts.bigCapsFont.getLineHeight());

        Table secPerCountryGroup = new Table();
        statsTable.addActor(secPerCountryGroup);
        // Starts invisible; the points group is the only one shown first.
        secPerCountryGroup.addAction(Actions.fadeOut(0));

        Actor timeIcon = new Label("S", skin, "icons");
        timeIcon.setColor(UiConstants.lightGray);
        secPerCountryGroup.add(timeIcon).spaceRight(padUnit);
        String s = "--";
        if (hscorePercTime > 0) s = String.format("%.1f", hscorePercTime);
        secPerCountryGroup.add(new Label(s, skin, "huge-soft"));

        secPerCountryGroup.row();
        secPerCountryGroup.add(new Label(gameScreen.uiContext.bundle.get("SEC_PER_COUNTRY"), skin, "small-semi-shine")).colspan(2);

        Table failsGroup = new Table();
        statsTable.addActor(failsGroup);
        failsGroup.addAction(Actions.fadeOut(0));

        icon = new Label("y", skin, "icons");
        icon.setColor(UiConstants.lightGray);
        failsGroup.add(icon).padRight(2 * padUnit);
        Label failsLabel = new Label("", skin, "fails");
        if (highScoreFails >= 0) failsLabel.setText(String.format("%,d", highScoreFails));
        else failsLabel.setText("--");
        failsGroup.add(failsLabel).height(gameScreen.uiContext.fonts.smallFont.getLineHeight());

        gameScreen.stage.draw();

        // Positions are set after the second stage.draw, when statsTable has its size; alignment 1
        // centres all three groups on the same point so only their fades tell them apart.
        hiscoreGroup.setPosition(statsTable.getWidth() * 0.5f, statsTable.getHeight() * 0.5f, 1);
        secPerCountryGroup.setPosition(statsTable.getWidth() * 0.5f, statsTable.getHeight() * 0.5f, 1);
        failsGroup.setPosition(statsTable.getWidth() * 0.5f, statsTable.getHeight() * 0.5f, 1);

        // The three groups share a 13 s cycle. Points stay visible for 4 s, fade out over 4 to 4.5
        // s and fade back in from 12.5 to 13 s.
        hiscoreGroup.addAction(Actions.forever(Actions.sequence(
                Actions.delay(4.0f),
                Actions.fadeOut(0.5f),
                Actions.delay(8.0f),
                Actions.fadeIn(0.5f)
        )));

        secPerCountryGroup.addAction(Actions.forever(Actions.sequence(
                Actions.delay(8.0f),
                Actions.fadeIn(0.5f),
                Actions.delay(4.0f),
                Actions.fadeOut(0.5f)
        )));
        // Advances this group's first 8 s delay by 4 s, so it fades in from 4 to 4.5 s as the
        // points fade out, holds until 8.5 s and fades out by 9 s; without this it would appear
        // together with the fails group.
        secPerCountryGroup.act(4.0f);

        // Not advanced, so the fails group fades in from 8 to 8.5 s and fades out from 12.5 to 13
        // s, just as the points return.
        failsGroup.addAction(Actions.forever(Actions.sequence(
                Actions.delay(8.0f),
                Actions.fadeIn(0.5f),
                Actions.delay(4.0f),
                Actions.fadeOut(0.5f)
        )));

        Table tList = new Table();
        tList.top();
        averagesPane = new ScrollPane(tList, skin, "arm-avg-list");
        // Scroll bars stay visible, only vertical scrolling and vertical overscroll are allowed.
        averagesPane.setFadeScrollBars(false);
        averagesPane.setOverscroll(false, true);
        averagesPane.setScrollingDisabled(true, false);
        averagesPane.setSmoothScrolling(true);
        averagesPane.setFillParent(true);
        statsStack.addActor(averagesPane);

        Label rowLabel = new Label(" " + gameScreen.uiContext.bundle.get("avg_perc_time"), skin, "avg-tac");
        tList.add(rowLabel).height(rowHeight).expandX().left().fill();

        String ct = "-- ";
        // Only an average above zero is printed, with two decimals; zero or a negative value shows
        // "--".
        if (avgPercTime > 0) ct = String.format("%.2f", avgPercTime) + " ";
        rowLabel = new Label(ct, skin, "avg-tac-value");

        // Alignment 16 is Align.right, keeping every value column flush right while the captions
        // stay left.
        rowLabel.setAlignment(16);
        tList.add(rowLabel).expandX().height(rowHeight).fill().right();
        tList.row();

        rowLabel = new Label(" " + gameScreen.uiContext.bundle.get("fails_per_game"), skin, "avg-tic");
        tList.add(rowLabel).height(rowHeight).expandX().fill().left();

        ct = "-- ";
        if (!(failsPerGame < 0)) ct = String.format("%.2f", failsPerGame) + " ";
        rowLabel = new Label(ct, skin, "avg-tic-value");

        rowLabel.setAlignment(16);
        tList.add(rowLabel).expandX().height(rowHeight).fill().right();
        tList.row();
        // Continent rows alternate the avg-tac and avg-tic styles, continuing the banding of the
        // two rows above.
        rowLabel = new Label(" " + gameScreen.uiContext.bundle.get("af_Fails"), skin, "avg-tac");

        tList.add(rowLabel).height(rowHeight).expandX().fill().left();
        rowLabel = new Label(UiConstants.formatDecimal(afFails) + " ", skin, "avg-tac-value");
        rowLabel.setAlignment(16);
        tList.add(rowLabel).expandX().height(rowHeight).fill().right();
        tList.row();

        rowLabel = new Label(" " + gameScreen.uiContext.bundle.get("as_Fails"), skin, "avg-tic");
        tList.add(rowLabel).height(rowHeight).expandX().fill().left();
        rowLabel = new Label(UiConstants.formatDecimal(asFails) + " ", skin, "avg-tic-value");
        rowLabel.setAlignment(16);
        tList.add(rowLabel).expandX().height(rowHeight).fill().right();
        tList.row();

        rowLabel = new Label(" " + gameScreen.uiContext.bundle.get("au_Fails"), skin, "avg-tac");
        tList.add(rowLabel).height(rowHeight).expandX().fill().left();
        rowLabel = new Label(UiConstants.formatDecimal(auFails) + " ", skin, "avg-tac-value");
        rowLabel.setAlignment(16);
        tList.add(rowLabel).expandX().height(rowHeight).fill().right();
        tList.row();

        rowLabel = new Label(" " + gameScreen.uiContext.bundle.get("eu_Fails"), skin, "avg-tic");
        tList.add(rowLabel).height(rowHeight).expandX().fill().left();
        rowLabel = new Label(UiConstants.formatDecimal(euFails) + " ", skin, "avg-tic-value");
        rowLabel.setAlignment(16);
        tList.add(rowLabel).expandX().height(rowHeight).fill().right();
        tList.row();

        rowLabel = new Label(" " + gameScreen.uiContext.bundle.get("na_Fails"), skin, "avg-tac");
        tList.add(rowLabel).height(rowHeight).expandX().fill().left();
        rowLabel = new Label(UiConstants.formatDecimal(naFails) + " ", skin, "avg-tac-value");
        rowLabel.setAlignment(16);
        tList.add(rowLabel).expandX().height(rowHeight).fill().right();
        tList.row();

        rowLabel = new Label(" " + gameScreen.uiContext.bundle.get("sa_Fails"), skin, "avg-tic");
        tList.add(rowLabel).height(rowHeight).expandX().fill().left();
        rowLabel = new Label(UiConstants.formatDecimal(saFails) + " ", skin, "avg-tic-value");
        rowLabel.setAlignment(16);
        tList.add(rowLabel).expandX().height(rowHeight).fill().right();
        tList.row();
        // Starts hidden so the high-score view shows first, matching highScoreButton being
        // checked.
        averagesPane.setVisible(false);
    }

    /**
     * Both overlays fill the same stack cell and swap on a 13 s cycle: the knowledge table shows
     * for 6 s, fades out over 0.5 s, while the improve table, starting invisible, fades in at the
     * same time; 6 s later they swap back. Both tables must be built before their actions are
     * attached.
     */
    public void buildOverlays(Stack stack) {
        buildKnowledgeTable(stack);
        buildImproveTable(stack);

        knowledgeTable.addAction(Actions.forever(Actions.sequence(
                Actions.delay(6.0f),
                Actions.fadeOut(0.5f),
                Actions.delay(6.0f),
                Actions.fadeIn(0.5f)
        )));

        improveTable.addAction(Actions.fadeOut(0));
        improveTable.addAction(Actions.forever(Actions.sequence(
                Actions.delay(6.0f),
                Actions.fadeIn(0.5f),
                Actions.delay(6.0f),
                Actions.fadeOut(0.5f)
        )));
    }

    /**
     * One row with the completed-game count in the label text, a gold icon and the count of games
     * without fails.
     */
    public void buildCompletedRow(final Table completedGamesTable) {
        completedGamesTable.setBackground(skin.getDrawable("light"));

        final Label completedLabel = new Label(gameScreen.uiContext.bundle.get("COMPLETED_GAMES") + "  :  " + completedGames, skin, "small-semi-shine");
        completedGamesTable.add(completedLabel).height(rowHeight * 2.0f).spaceRight(padLarge);

        Actor icon = new Label("d", skin, "icons");
        icon.setColor(UiConstants.gold);
        completedGamesTable.add(icon).height(rowHeight * 2.0f).spaceRight(padUnit);

        completedGamesTable.add(new Label("" + unfailingGames, skin, "small-soft")).height(rowHeight * 2.0f);
    }

    /**
     * Builds the hidden scroll list of failed countries, most fails first; each row has a flag,
     * the localized name and the fail count, with rows alternating dark and medium backgrounds.
     */
    public void buildFailList(Table parent) {
        parent.top();
        final Table tList = new Table();
        tList.top();
        tList.padLeft(2).padRight(2);
        // get failed countries, most fails first
        final String user = userTable();

        // The name column comes from the bundle's localField, so the list follows the current
        // language. The result is kept in the shared gameScreen.queryResult, which the next query
        // replaces, so the loop below must finish first.
        gameScreen.queryResult = gameScreen.database.query("SELECT countries." + gameScreen.uiContext.bundle.get("localField") + ", " +
                user + ".arm_fails, " +
                user + "._id " +
                "FROM countries, " + user + " " +
                "WHERE " + user + "._id = countries._id AND " + user + ".arm_fails > 0 " +
                "ORDER BY " + user + ".arm_fails DESC");

        int colorid = 0;

        while (gameScreen.queryResult.next()) {
            colorid++;

            final Container flagContainer = new Container<>();
            final String flagStyle;
            if (colorid % 2 > 0) {
                flagContainer.setBackground(gameScreen.uiContext.skin.getDrawable("dark"));
                flagStyle = "small-lighter";
            } else {
                flagContainer.setBackground(gameScreen.uiContext.skin.getDrawable("medium"));
                flagStyle = "small-lighter-back";

            }
            // The flag region is looked up in the tiny-flags atlas by the country _id, the third
            // column of the query.
            final Image flag = new Image(gameScreen.uiContext.tinyFlagsAtlas.findRegion(gameScreen.queryResult.getString(2)));
            flag.setScaling(Scaling.fit);
            flagContainer.setActor(flag);
            tList.add(flagContainer).height(rowHeight).width(rowHeight * 1.24f).fill();

            String name = gameScreen.queryResult.getString(0);
            final String cc;
            // Names longer than 20 characters keep their first 19 characters followed by "..."; a
            // 25-character name becomes a space, 19 characters and "...". Shorter names just get a
            // leading space.
            if (name.length() > 20) {
                cc = " " + name.substring(0, 19);
                name = "...";
            } else cc = " ";
            name = cc + name;

            tList.add(new Label(name, skin, flagStyle)).height(rowHeight).left().expandX().fill();

            String fails = " " + gameScreen.queryResult.getInt(1);
            // Eleven or more fails are shown as X instead of the number.
            if (gameScreen.queryResult.getInt(1) >= 11) fails = " X";

            final Label failsLabel = new Label(fails, skin, flagStyle);
            failsLabel.setAlignment(16);
            tList.add(failsLabel).height(rowHeight).width(0).fill();
            tList.row();
        }

        final ScrollPane pane = new ScrollPane(tList, skin, "arm-fails-list");
        pane.setFadeScrollBars(false);
        pane.setOverscroll(false, true);
        pane.setScrollingDisabled(true, false);
        pane.setSmoothScrolling(true);
        parent.add(pane).expand().fill().padRight(padTiny).padLeft(padTiny).padBottom(padUnit * 2);
        // Hidden until the show-fails toggle calls showFailList.
        parent.setVisible(false);
    }

    /**
     * Builds the knowledge overlay: a header, a separator and six vertical bars, one per
     * continent, each filled from the bottom in proportion to its Bar field.
     */
    public final void buildKnowledgeTable(Stack stack) {

        knowledgeTable = new Table();
        knowledgeTable.setFillParent(true);
        stack.addActor(knowledgeTable);
        knowledgeTable.setBackground(skin.getDrawable("light"));
        knowledgeTable.top();

        final Label headerLabel = new Label(gameScreen.uiContext.bundle.get("knowledge_level"), skin, "small-soft");
        headerLabel.setAlignment(1);
        final Container headerContainer = new Container<>(headerLabel);
        headerContainer.setBackground(skin.getDrawable("lighter"));
        knowledgeTable.add(headerContainer).height(rowHeight * 1.2f).expandX().fill();
        knowledgeTable.row();

        final Container separator = new Container<>();
        separator.setBackground(skin.getDrawable("purple-arm"));
        knowledgeTable.add(separator).height(lineThin).growX();
        knowledgeTable.row();

        final Table statsContainer = new Table();
        // Extra top and bottom padding only on tall screens: clamp((height / width - 1.6) * 10, 0,
        // 3) times padMedium. At 1080 by 1920 the factor is about 1.78, roughly 39 px; at 1080 by
        // 2400 it is clamped to 3, 66 px; at 16:10 or wider it is 0.
        knowledgeTable.add(statsContainer).padTop(MathUtils.clamp((screenHeight * 1f / screenWidth - 1.6f) * 10f, 0f, 3f) * padMedium).padBottom(MathUtils.clamp((screenHeight * 1f / screenWidth - 1.6f) * 10f, 0f, 3f) * padMedium).grow();

        // Each bar is 1.75 times padMedium wide, 38 px for a width of 1080; fixed spacers of four
        // padUnits sit at the edges and expanding empty cells spread the six bars evenly.
        final int lineWidth = (int) (padMedium * 1.75f);
        final int padWidth = padUnit * 4;
        statsContainer.add().width(padWidth).expandY();
        Table afTable = new Table();
        statsContainer.add(afTable).width(lineWidth).growY();
        statsContainer.add().expand();
        Table asTable = new Table();
        statsContainer.add(asTable).width(lineWidth).growY();
        statsContainer.add().expand();
        Table auTable = new Table();
        statsContainer.add(auTable).width(lineWidth).growY();
        statsContainer.add().expand();
        Table euTable = new Table();
        statsContainer.add(euTable).width(lineWidth).growY();
        statsContainer.add().expand();
        Table nrTable = new Table();
        statsContainer.add(nrTable).width(lineWidth).growY();
        statsContainer.add().expand();
        Table srTable = new Table();
        statsContainer.add(srTable).width(lineWidth).growY();
        statsContainer.add().width(padWidth).expandY();

        // Lays out the stage so afTable has its real height before the bar area is computed from
        // it.
        gameScreen.stage.draw();
        int height = (int) afTable.getHeight() - rowHeight - padMedium * 2; // bar area: column height minus label row and bottom padding
        int offset;
        Container lineContainer = new Container<>();
        lineContainer.setBackground(skin.getDrawable("more-lighter-ceiling"));
        Container lineContainer2 = new Container<>();
        lineContainer2.setBackground(skin.getDrawable("more-lighter-ceiling"));
        Container lineContainer4 = new Container<>();
        lineContainer4.setBackground(skin.getDrawable("more-lighter-ceiling"));
        Container lineContainer6 = new Container<>();
        lineContainer6.setBackground(skin.getDrawable("more-lighter-ceiling"));
        Container asContainer3 = new Container<>();
        asContainer3.setBackground(skin.getDrawable("more-lighter-ceiling"));
        Container asContainer5 = new Container<>();
        asContainer5.setBackground(skin.getDrawable("more-lighter-ceiling"));

        // The coloured part gets bar times height plus 1 px, so an empty bar still shows a 1 px
        // line; the filler above takes the rest. With height 300 and afBar 0.5 the bar is 151 px
        // and the filler 149 px.
        offset = (int) (afBar * height) + 1;
        // Each column is bottom-aligned and stacks filler, coloured bar, continent label and a
        // padMedium spacer; the colours are yellow for AF, purple for AS, green for OC, cyan for
        // EU, red for NA and orange for SA.
        afTable.bottom();
        afTable.columnDefaults(0).width(lineWidth);
        afTable.add(lineContainer).height(height - offset);
        afTable.row();
        Container barContainer2 = new Container<>();
        barContainer2.setBackground(skin.getDrawable("yellow"));
        afTable.add(barContainer2).height(offset).expandX().fill();
        afTable.row();
        Label barLabel = new Label("AF", skin, "small-semi-shine");
        barLabel.setAlignment(1);
        afTable.add(barLabel).height(rowHeight).growX();
        afTable.row();
        afTable.add().height(padMedium);

        offset = (int) (asBar * height) + 1;
        asTable.bottom();
        asTable.columnDefaults(0).width(lineWidth);
        asTable.add(lineContainer2).height(height - offset);
        asTable.row();
        Container barContainer4 = new Container<>();
        barContainer4.setBackground(skin.getDrawable("purple"));
        asTable.add(barContainer4).height(offset).expandX().fill();
        asTable.row();
        barLabel = new Label("AS", skin, "small-semi-shine");
        barLabel.setAlignment(1);
        asTable.add(barLabel).height(rowHeight).growX();

        asTable.row();
        asTable.add().height(padMedium);

        offset = (int) (auBar * height) + 1;
        auTable.bottom();
        auTable.columnDefaults(0).width(lineWidth);
        auTable.add(lineContainer4).height(height - offset);
        auTable.row();
        Container barContainer6 = new Container<>();
        barContainer6.setBackground(skin.getDrawable("green"));
        auTable.add(barContainer6).height(offset).expandX().fill();
        auTable.row();

        barLabel = new Label("OC", skin, "small-semi-shine");
        barLabel.setAlignment(1);
        auTable.add(barLabel).height(rowHeight).growX();

        auTable.row();
        auTable.add().height(padMedium);

        offset = (int) (euBar * height) + 1;
        euTable.bottom();
        euTable.columnDefaults(0).width(lineWidth);
        euTable.add(lineContainer6).height(height - offset);
        euTable.row();
        Container bContainer3 = new Container<>();
        bContainer3.setBackground(skin.getDrawable("cyan"));
        euTable.add(bContainer3).height(offset).expandX().fill();
        euTable.row();

        barLabel = new Label("EU", skin, "small-semi-shine");
        barLabel.setAlignment(1);
        euTable.add(barLabel).height(rowHeight).growX();

        euTable.row();
        euTable.add().height(padMedium);

        offset = (int) (naBar * height) + 1;
        nrTable.bottom();
        nrTable.columnDefaults(0).width(lineWidth);
        nrTable.add(asContainer3).height(height - offset);
        nrTable.row();
        Container aContainer4 = new Container<>();
        aContainer4.setBackground(skin.getDrawable("red"));
        nrTable.add(aContainer4).height(offset).expandX().fill();
        nrTable.row();

        barLabel = new Label("NA", skin, "small-semi-shine");
        barLabel.setAlignment(1);
        nrTable.add(barLabel).height(rowHeight).growX();

        nrTable.row();
        nrTable.add().height(padMedium);

        offset = (int) (height * saBar) + 1;
        srTable.bottom();
        srTable.columnDefaults(0).width(lineWidth);
        srTable.add(asContainer5).height(height - offset);
        srTable.row();
        Container asContainer6 = new Container<>();
        asContainer6.setBackground(skin.getDrawable("orange"));
        srTable.add(asContainer6).height(offset).expandX().fill();
        srTable.row();

        barLabel = new Label("SA", skin, "small-semi-shine");
        barLabel.setAlignment(1);
        srTable.add(barLabel).height(rowHeight).growX();

        srTable.row();
        srTable.add().height(padMedium);
    }

    /**
     * Places the labels of the ring chart inside the break table: for each continent a name and a
     * solved/total count at the same point, plus a centre block with solved rows over all rows. It
     * then passes the radius, the anchor point and the six ratios to statsChart.
     */
    public void buildCountryStats(final Table table) {
        // Lays out the stage so the table has its size before any coordinate below is computed.
        gameScreen.stage.draw();
        Actor afName = new Label("AF", skin, "small");
        afName.setColor(UiConstants.khaki);
        // Name and count share a 7 s cycle: the name shows for 3 s and fades out over 0.5 s while
        // the count, starting invisible, fades in; after 3 s more they swap back.
        afName.addAction(Actions.forever(Actions.sequence(
                Actions.delay(3.0f),
                Actions.fadeOut(0.5f),
                Actions.delay(3.0f),
                Actions.fadeIn(0.5f)
        )));
        table.addActor(afName);
        Actor afCount = new Label(afSolved + "/" + afAll, skin, "small");
        afCount.setColor(UiConstants.khaki);
        afCount.addAction(Actions.fadeOut(0));
        afCount.addAction(Actions.forever(Actions.sequence(
                Actions.delay(3.0f),
                Actions.fadeIn(0.5f),
                Actions.delay(3.0f),
                Actions.fadeOut(0.5f)
        )));
        table.addActor(afCount);

        Actor asName = new Label("AS", skin, "small");
        asName.setColor(UiConstants.indigo);
        asName.addAction(Actions.forever(Actions.sequence(
                Actions.delay(3.0f),
                Actions.fadeOut(0.5f),
                Actions.delay(3.0f),
                Actions.fadeIn(0.5f)
        )));
        table.addActor(asName);
        Actor asCount = new Label(asSolved + "/" + asAll, skin, "small");
        asCount.setColor(UiConstants.indigo);
        asCount.addAction(Actions.fadeOut(0));
        asCount.addAction(Actions.forever(Actions.sequence(
                Actions.delay(3.0f),
                Actions.fadeIn(0.5f),
                Actions.delay(3.0f),
                Actions.fadeOut(0.5f)
        )));
        table.addActor(asCount);

        Actor saName = new Label("SA", skin, "small");
        saName.setColor(UiConstants.brown);
        saName.addAction(Actions.forever(Actions.sequence(
                Actions.delay(3.0f),
                Actions.fadeOut(0.5f),
                Actions.delay(3.0f),
                Actions.fadeIn(0.5f)
        )));
        table.addActor(saName);
        Actor saCount = new Label(saSolved + "/" + saAll, skin, "small");
        saCount.setColor(UiConstants.brown);
        saCount.addAction(Actions.fadeOut(0));
        saCount.addAction(Actions.forever(Actions.sequence(
                Actions.delay(3.0f),
                Actions.fadeIn(0.5f),
                Actions.delay(3.0f),
                Actions.fadeOut(0.5f)
        )));
        table.addActor(saCount);

        Actor ocName = new Label("OC", skin, "small");
        ocName.setColor(UiConstants.jade);
        ocName.addAction(Actions.forever(Actions.sequence(
                Actions.delay(3.0f),
                Actions.fadeOut(0.5f),
                Actions.delay(3.0f),
                Actions.fadeIn(0.5f)
        )));
        table.addActor(ocName);
        Actor ocCount = new Label(auSolved + "/" + auAll, skin, "small");
        ocCount.setColor(UiConstants.jade);
        ocCount.addAction(Actions.fadeOut(0));
        ocCount.addAction(Actions.forever(Actions.sequence(
                Actions.delay(3.0f),
                Actions.fadeIn(0.5f),
                Actions.delay(3.0f),
                Actions.fadeOut(0.5f)
        )));
        table.addActor(ocCount);

        Actor naName = new Label("NA", skin, "small");
        naName.setColor(UiConstants.maroon);
        naName.addAction(Actions.forever(Actions.sequence(
                Actions.delay(3.0f),
                Actions.fadeOut(0.5f),
                Actions.delay(3.0f),
                Actions.fadeIn(0.5f)
        )));
        table.addActor(naName);
        Actor naCount = new Label(naSolved + "/" + naAll, skin, "small");
        naCount.setColor(UiConstants.maroon);
        naCount.addAction(Actions.fadeOut(0));
        naCount.addAction(Actions.forever(Actions.sequence(
                Actions.delay(3.0f),
                Actions.fadeIn(0.5f),
                Actions.delay(3.0f),
                Actions.fadeOut(0.5f)
        )));
        table.addActor(naCount);

        Actor euName = new Label("EU", skin, "small");
        euName.setColor(UiConstants.ocean);
        euName.addAction(Actions.forever(Actions.sequence(
                Actions.delay(3.0f),
                Actions.fadeOut(0.5f),
                Actions.delay(3.0f),
                Actions.fadeIn(0.5f)
        )));
        table.addActor(euName);
        Actor euCount = new Label(euSolved + "/" + euAll, skin, "small");
        euCount.setColor(UiConstants.ocean);
        euCount.addAction(Actions.fadeOut(0));
        euCount.addAction(Actions.forever(Actions.sequence(
                Actions.delay(3.0f),
                Actions.fadeIn(0.5f),
                Actions.delay(3.0f),
                Actions.fadeOut(0.5f)
        )));
        table.addActor(euCount);

        final Table container = new Table();
        container.add(new Label(" " + gamesPlayed + " ", skin, "small-more-lighter"));
        container.row();
        final Container separator = new Container<>();
        separator.setBackground(skin.getDrawable("more-lighter"));
        container.add(separator).height(screenWidth / 360).growX();
        container.row();
        // The bottom number adds solved and unsolved rows, so the centre reads solved over every
        // country row read by loadStats.
        container.add(new Label(" " + (gamesPlayed + unsolvedGames) + " ", skin, "small-more-lighter"));
        table.addActor(container);

        labelWidth = gameScreen.uiContext.fonts.smallFont.getCapHeight();
        labelHeight = gameScreen.uiContext.fonts.smallFont.getLineHeight();

        // The chart's centre is the table centre shifted by sideMargin and by the table's and
        // darkTable's own y offsets, since the chart does not take its position from this table.
        anchorPoint = new Vector2(table.getWidth() * 0.5f + gameScreen.sideMargin, table.getY() + darkTable.getY() + gameScreen.sideMargin + table.getHeight() * 0.5f);

        container.setPosition(table.getWidth() * 0.5f, table.getHeight() * 0.5f, 1);

        // The labels sit on a ring two cap heights wider than half of radiusBase, so they clear
        // the chart drawn with radiusBase.
        radius = radiusBase * 0.5f + labelWidth * 2.0f;
        final double theta = 0.6283185307179586;
        // Labels on the upper points are raised by a fifth of the line height and those on the
        // lower points lowered by the same amount, to keep them off the horizontal labels.
        posPrimary = new Vector2(radius * (float) Math.sin(theta) + table.getWidth() * 0.5f, radius * (float) Math.cos(theta) + table.getHeight() * 0.5f + labelHeight * 0.2f);
        // Alignment 8 puts the label's left edge on the point, so the three right-hand labels grow
        // outward; the left-hand ones below use 16 and end at their point.
        afName.setPosition(posPrimary.x, posPrimary.y, 8);
        afCount.setPosition(posPrimary.x, posPrimary.y, 8);

        posSecondary = new Vector2(radius + table.getWidth() * 0.5f, table.getHeight() * 0.5f);
        asName.setPosition(posSecondary.x, posSecondary.y, 8);
        asCount.setPosition(posSecondary.x, posSecondary.y, 8);

        posLeftLower = new Vector2(posPrimary.x, -radius * (float) Math.cos(theta) + table.getHeight() * 0.5f - labelHeight * 0.2f);
        saName.setPosition(posLeftLower.x, posLeftLower.y, 8);
        saCount.setPosition(posLeftLower.x, posLeftLower.y, 8);

        posLeft = new Vector2(table.getWidth() * 0.5f - radius * (float) Math.sin(theta), posLeftLower.y);
        ocName.setPosition(posLeft.x, posLeft.y, 16);
        ocCount.setPosition(posLeft.x, posLeft.y, 16);

        posRight = new Vector2(table.getWidth() * 0.5f - radius, posSecondary.y);
        naName.setPosition(posRight.x, posRight.y, 16);
        naCount.setPosition(posRight.x, posRight.y, 16);

        posBottom = new Vector2(posLeft.x, posPrimary.y);
        euName.setPosition(posBottom.x, posBottom.y, 16);
        euCount.setPosition(posBottom.x, posBottom.y, 16);

        statsChart.markDirty();
        statsChart.updateUniforms(radiusBase, anchorPoint, afRatio, asRatio, auRatio, euRatio, naRatio, saRatio);
    }

    /**
     * Builds the "to improve" overlay: a header, a separator and either as many countries as fit
     * (with an "and N more" line when the list is longer) or, when the list is empty, a three-line
     * message that depends on whether any game was completed.
     */
    public final void buildImproveTable(Stack stack) {

        // Each row is 1.5 small-font line heights tall; the flag is 1.2 times that wide.
        int opt = (int) (gameScreen.uiContext.fonts.smallFont.getLineHeight() * 1.5f);

        improveTable = new Table();
        improveTable.setFillParent(true);
        stack.addActor(improveTable);
        // Lays out the stage so improveTable, which fills its stack cell, has a real height for
        // the row count below.
        gameScreen.stage.draw();
        improveTable.setBackground(skin.getDrawable("light"));
        improveTable.top();

        final Label headerLabel = new Label(gameScreen.uiContext.bundle.get("to_improve"), skin, "small-soft");
        headerLabel.setAlignment(1);
        final Container headerContainer = new Container<>(headerLabel);
        headerContainer.setBackground(skin.getDrawable("lighter"));
        improveTable.add(headerContainer).height(rowHeight * 1.2f).expandX().fill();
        improveTable.row();

        final Container purpleContainer = new Container<>();
        purpleContainer.setBackground(skin.getDrawable("purple-arm"));
        improveTable.add(purpleContainer).height(lineThin).growX();

        Label titleLabel;
        if (countryNames.size != 0) {
            improveTable.row();
            improveTable.add().expandY();

            improveTable.row();
            // rows that fit in the panel; when the list is longer, the last one holds "and N more"
            int maxRows = ((int) improveTable.getHeight() / opt) - 2;
            if (maxRows == 2) maxRows++;

            int counter;
            String ccName;
            // While the list is shorter than maxRows every country is shown; otherwise one row is
            // kept back for either the last country or the "more" line.
            for (counter = 0; counter < (countryNames.size < maxRows ? countryNames.size : maxRows - 1); counter++) {
                final Table row = new Table();
                improveTable.add(row);
                improveTable.row();
                final Image flag = new Image(gameScreen.uiContext.tinyFlagsAtlas.findRegion(countryCodes.get(counter)));
                flag.setScaling(Scaling.fit);
                row.add(flag).height(opt).width(opt * 1.2f);

                ccName = countryNames.get(counter);
                // Names longer than 21 characters are cut to 20 plus "...".
                if (ccName.length() > 21)
                    ccName = ccName.substring(0, 20) + "...";
                titleLabel = new Label(ccName, skin, "small-semi-shine");
                row.add(titleLabel).height(opt);
            }

            // When the list is longer than maxRows, the final line counts every country not shown,
            // size - maxRows + 1; when it is exactly maxRows, the last country takes the reserved
            // row.
            if (countryNames.size != maxRows) {
                if (countryNames.size > maxRows) {
                    final Table moreLine = new Table();
                    titleLabel = new Label(gameScreen.uiContext.bundle.get("AND") + " ", skin, "small-semi-shine");
                    moreLine.add(titleLabel);
                    titleLabel = new Label("" + (countryNames.size - maxRows + 1), skin, "small-shine");
                    moreLine.add(titleLabel);
                    titleLabel = new Label(" " + gameScreen.uiContext.bundle.get("MORE"), skin, "small-semi-shine");
                    moreLine.add(titleLabel);
                    improveTable.add(moreLine).height(opt);
                }
            } else {
                final Table lastRow = new Table();
                improveTable.add(lastRow);
                improveTable.row();
                final Image flag = new Image(gameScreen.uiContext.tinyFlagsAtlas.findRegion(countryCodes.get(countryNames.size - 1)));
                flag.setScaling(Scaling.fit);
                lastRow.add(flag).height(opt).width(1.2f * opt);
                ccName = countryNames.get(countryNames.size - 1);
                if (ccName.length() > 21)
                    ccName = ccName.substring(0, 20) + "...";
                titleLabel = new Label(ccName, skin, "small-semi-shine");
                lastRow.add(titleLabel).height(opt);
            }
        } else {

            improveTable.row();
            improveTable.add().expandY();

            // With no country above the limit, players who completed a game get the gold
            // three-line message and the others get the three-line prompt to finish one game.
            if (completedGames > 0) {
                improveTable.row();
                titleLabel = new Label(gameScreen.uiContext.bundle.get("NO_LIMITS"), skin, "small-gold");
                improveTable.add(titleLabel).height(opt);
                improveTable.row();
                titleLabel = new Label(gameScreen.uiContext.bundle.get("FOR"), skin, "small-gold");
                improveTable.add(titleLabel).height(opt);
                improveTable.row();
                titleLabel = new Label(gameScreen.uiContext.bundle.get("PERFECT"), skin, "small-gold");
                improveTable.add(titleLabel).height(opt);
            } else {
                improveTable.row();
                titleLabel = new Label(gameScreen.uiContext.bundle.get("COMPLETE"), skin, "small-semi-shine");
                improveTable.add(titleLabel).height(opt);
                improveTable.row();
                titleLabel = new Label(gameScreen.uiContext.bundle.get("AT_LEAST"), skin, "small-semi-shine");
                improveTable.add(titleLabel).height(opt);
                improveTable.row();
                titleLabel = new Label(gameScreen.uiContext.bundle.get("ONE_GAME"), skin, "small-semi-shine");
                improveTable.add(titleLabel).height(opt);

            }
        }
        improveTable.row();
        improveTable.add().expandY();
    }

    /**
     * Hides the fail list and shows whichever of the ring icons or ring chart exists; the chart is
     * marked dirty again because showFailList cleared it.
     */
    public void showMainView() {

        failsTable.setVisible(false);
        if (hintTable != null) hintTable.setVisible(true);
        if (breakTable != null) {
            breakTable.setVisible(true);
            statsChart.markDirty();
        }
    }

    /**
     * Reads the player's stats in several queries: per-country solved and fail state, the users
     * row, one average per continent, and the countries to improve. Only the twelve per-continent
     * counters are zeroed here; the other counters and the Ok flags start from their field values,
     * and every query replaces gameScreen.queryResult.
     */
    public void loadStats() {
        afSolved = asSolved = auSolved = euSolved = naSolved = saSolved = afTotal = asTotal = auTotal = euTotal = naTotal = saTotal = 0;
        final String user = userTable();

        gameScreen.queryResult = gameScreen.database.query("SELECT " + user + ".arm_solved, countries.continent_id, " + user + ".arm_fails " +
                "FROM " + user + ", countries " +
                "WHERE " + user + "._id = countries._id;");
        // Each row counts toward unsolvedGames or gamesPlayed and the matching continent total
        // depending on arm_solved; in either branch, a row with arm_fails above zero clears the
        // continent's flag and adds to failCount. Continent ids outside the six cases are skipped.
        while (gameScreen.queryResult.next()) {
            if (gameScreen.queryResult.getInt(0) < 1) {
                unsolvedGames++;
                switch (gameScreen.queryResult.getString(1)) {
                    case "af":
                        afTotal++;
                        if (gameScreen.queryResult.getInt(2) > 0) {
                            afOk = false;
                            failCount++;
                        }
                        break;
                    case "as":
                        asTotal++;
                        if (gameScreen.queryResult.getInt(2) > 0) {
                            asOk = false;
                            failCount++;
                        }
                        break;
                    case "au":
                        auTotal++;
                        if (gameScreen.queryResult.getInt(2) > 0) {
                            auOk = false;
                            failCount++;
                        }
                        break;
                    case "eu":
                        euTotal++;
                        if (gameScreen.queryResult.getInt(2) > 0) {
                            euOk = false;
                            failCount++;
                        }
                        break;
                    case "na":
                        naTotal++;
                        if (gameScreen.queryResult.getInt(2) > 0) {
                            naOk = false;
                            failCount++;
                        }
                        break;
                    case "sa":
                        saTotal++;
                        if (gameScreen.queryResult.getInt(2) > 0) {
                            saOk = false;
                            failCount++;
                        }
                        break;
                }
            } else {
                gamesPlayed++;
                switch (gameScreen.queryResult.getString(1)) {
                    case "af":
                        afSolved++;
                        if (gameScreen.queryResult.getInt(2) > 0) {
                            afOk = false;
                            failCount++;
                        }
                        break;
                    case "as":
                        asSolved++;
                        if (gameScreen.queryResult.getInt(2) > 0) {
                            asOk = false;
                            failCount++;
                        }
                        break;
                    case "au":
                        auSolved++;
                        if (gameScreen.queryResult.getInt(2) > 0) {
                            auOk = false;
                            failCount++;
                        }
                        break;
                    case "eu":
                        euSolved++;
                        if (gameScreen.queryResult.getInt(2) > 0) {
                            euOk = false;
                            failCount++;
                        }
                        break;
                    case "na":
                        naSolved++;
                        if (gameScreen.queryResult.getInt(2) > 0) {
                            naOk = false;
                            failCount++;
                        }
                        break;
                    case "sa":
                        saSolved++;
                        if (gameScreen.queryResult.getInt(2) > 0) {
                            saOk = false;
                            failCount++;
                        }
                        break;
                }
            }
        }

        // A continent with no solved country is never marked OK, even without fails.
        if (afSolved < 1) afOk = false;
        if (asSolved < 1) asOk = false;
        if (auSolved < 1) auOk = false;
        if (euSolved < 1) euOk = false;
        if (naSolved < 1) naOk = false;
        if (saSolved < 1) saOk = false;

        // All is solved plus unsolved; it is the denominator of both the ratios and the bar
        // fractions.
        afAll = afTotal + afSolved;
        asAll = asTotal + asSolved;
        auAll = auTotal + auSolved;
        euAll = euTotal + euSolved;
        naAll = naTotal + naSolved;
        saAll = saTotal + saSolved;

        afRatio = afSolved / (float) afAll;
        asRatio = asSolved / (float) asAll;
        auRatio = auSolved / (float) auAll;
        euRatio = euSolved / (float) euAll;
        naRatio = naSolved / (float) naAll;
        saRatio = saSolved / (float) saAll;

        gameScreen.queryResult = gameScreen.database.query("SELECT arm_time, arm_completed, arm_hscore_perc_time, arm_avg_perc_time, " +
                "arm_points, arm_unfailing, arm_hscore_points, arm_avg_fails, arm_over, arm_hscore_fails " +
                "FROM users WHERE name = '" + gameScreen.playerName.replace("'", "''") + "'");
        // With no users row the main table is hidden and the intro shown; returning here leaves
        // secPerCountry, the averages, the bars and the improve lists at their defaults.
        if (!gameScreen.queryResult.next()) {

            gameScreen.mainTable.setVisible(false);
            gameScreen.showIntro();
            return;
        } else {
            armTime = gameScreen.queryResult.getInt(0);
            completedGames = gameScreen.queryResult.getInt(1);
            hscorePercTime = gameScreen.queryResult.getFloat(2);
            avgPercTime = gameScreen.queryResult.getFloat(3);
            armPoints = gameScreen.queryResult.getInt(4);
            unfailingGames = gameScreen.queryResult.getInt(5);
            hscorePoints = gameScreen.queryResult.getInt(6);
            failsPerGame = gameScreen.queryResult.getFloat(7);
            if (gameScreen.queryResult.getInt(8) < 1) armActive = false;
            highScoreFails = gameScreen.queryResult.getInt(9);
        }
        if (gamesPlayed > 0) {
            // This truncates to one decimal, not rounds. For example, armTime 500 over 37
            // countries is 13.51 and becomes 13.5, and 13.59 would also give 13.5. With no solved
            // country it stays -1, shown as "--".
            secPerCountry = ((int) (armTime * 1f / gamesPlayed * 10)) * .1f;
        }
        // A running game counts as new when none was ever completed; a finished state counts as
        // new when no time was recorded.
        if (armActive && completedGames < 1) newPlayer = true;
        if (!armActive && armTime == 0) newPlayer = true;

        // Each continent query averages arm_avg_fails over its countries with a value of zero or
        // more. The Fails field is ten times that average and the bar is clamp(1 - Fails, 0, 1)
        // times the share of counted countries. Example: 20 counted of afAll 54 with average 0.03
        // gives afFails 0.3 and afBar 0.7 * 20 / 54, about 0.26.
        gameScreen.queryResult = gameScreen.database.query("SELECT COUNT (*), AVG (arm_avg_fails) FROM " + user + " WHERE continent_id = 'af' AND arm_avg_fails >= 0");
        if (gameScreen.queryResult.next()) {
            // A count of zero skips the update, leaving Fails at -1 and the bar at 0.
            if (gameScreen.queryResult.getFloat(0) > 0) {
                afFails = gameScreen.queryResult.getFloat(1) * 10;
                afBar = MathUtils.clamp(1 - afFails, 0, 1) * gameScreen.queryResult.getInt(0) / (float) afAll;
            }
        }

        gameScreen.queryResult = gameScreen.database.query("SELECT COUNT (*), AVG (arm_avg_fails) FROM " + user + " WHERE continent_id = 'as' AND arm_avg_fails >= 0");
        if (gameScreen.queryResult.next()) {
            if (gameScreen.queryResult.getFloat(0) > 0) {
                asFails = gameScreen.queryResult.getFloat(1) * 10;
                asBar = MathUtils.clamp(1 - asFails, 0, 1) * gameScreen.queryResult.getInt(0) / (float) asAll;
            }
        }

        gameScreen.queryResult = gameScreen.database.query("SELECT COUNT (*), AVG (arm_avg_fails) FROM " + user + " WHERE continent_id = 'au' AND arm_avg_fails >= 0");
        if (gameScreen.queryResult.next()) {
            if (gameScreen.queryResult.getFloat(0) > 0) {
                auFails = gameScreen.queryResult.getFloat(1) * 10;
                auBar = MathUtils.clamp(1 - auFails, 0, 1) * gameScreen.queryResult.getInt(0) / (float) auAll;
            }
        }

        gameScreen.queryResult = gameScreen.database.query("SELECT COUNT (*), AVG (arm_avg_fails) FROM " + user + " WHERE continent_id = 'eu' AND arm_avg_fails >= 0");
        if (gameScreen.queryResult.next()) {
            if (gameScreen.queryResult.getFloat(0) > 0) {
                euFails = gameScreen.queryResult.getFloat(1) * 10;
                euBar = MathUtils.clamp(1 - euFails, 0, 1) * gameScreen.queryResult.getInt(0) / (float) euAll;
            }
        }

        gameScreen.queryResult = gameScreen.database.query("SELECT COUNT (*), AVG (arm_avg_fails) FROM " + user + " WHERE continent_id = 'na' AND arm_avg_fails >= 0");
        if (gameScreen.queryResult.next()) {
            if (gameScreen.queryResult.getFloat(0) > 0) {
                naFails = gameScreen.queryResult.getFloat(1) * 10;
                naBar = MathUtils.clamp(1 - naFails, 0, 1) * gameScreen.queryResult.getInt(0) / (float) naAll;
            }
        }

        gameScreen.queryResult = gameScreen.database.query("SELECT COUNT (*), AVG (arm_avg_fails) FROM " + user + " WHERE continent_id = 'sa' AND arm_avg_fails >= 0");
        if (gameScreen.queryResult.next()) {
            if (gameScreen.queryResult.getFloat(0) > 0) {
                saFails = gameScreen.queryResult.getFloat(1) * 10;
                saBar = MathUtils.clamp(1 - saFails, 0, 1) * gameScreen.queryResult.getInt(0) / (float) saAll;
            }
        }

        // countries to improve, worst average first
        final float limit = 0.45f;
        countryCodes.clear();
        countryNames.clear();
        gameScreen.queryResult = gameScreen.database.query("SELECT " + user + "._id, countries." + gameScreen.uiContext.bundle.get("localField") +
                " FROM " + user + ", countries " +
                "WHERE " + user + ".arm_avg_fails > " + limit + " " +
                "AND " + user + "._id = countries._id " +
                "ORDER BY " + user + ".arm_avg_fails DESC");

        while (gameScreen.queryResult.next()) {
            countryCodes.add(gameScreen.queryResult.getString(0));
            countryNames.add(gameScreen.queryResult.getString(1));
        }
    }

    /**
     * Sets both buttons explicitly so exactly one is checked after the click, then swaps the
     * high-score view for the averages list.
     */
    public void showAverages() {
        highScoreButton.setChecked(false);
        avgButton.setChecked(true);
        statsTable.setVisible(false);
        averagesPane.setVisible(true);
    }

    /**
     * Shows a modal popup asking to break the current game. Any earlier popup is removed first;
     * the main table stops taking touches and the musicPlayer's dirty flag is saved in
     * wasMusicPlaying and cleared. OK hides the buttons, shows a progress bar and runs the reset
     * on a worker thread; Cancel restores touch and the saved flag and removes the popup.
     */
    public void showBreakDialog() {
        gameScreen.rootGroup.clearActions();
        if (gameScreen.popupTable != null) {
            gameScreen.rootGroup.removeActor(gameScreen.popupTable);
            // An earlier popup's saved flag is restored only while the game's currentScreen is
            // null, before the flag is saved again below.
            if (gameScreen.game.currentScreen == null) {
                if (gameScreen.musicPlayer != null)
                    gameScreen.musicPlayer.setDirty(gameScreen.wasMusicPlaying);
            }
        }
        gameScreen.mainTable.setTouchable(Touchable.disabled);
        if (gameScreen.musicPlayer != null) {
            gameScreen.wasMusicPlaying = gameScreen.musicPlayer.isDirty();
            gameScreen.musicPlayer.clearDirty();
        }

        gameScreen.popupTable = new Table();
        gameScreen.popupTable.setBackground(skin.getDrawable("shadow"));
        gameScreen.popupTable.setFillParent(true);

        gameScreen.rootGroup.addActor(gameScreen.popupTable);
        final Table alertTable = new Table();
        alertTable.setBackground(skin.getDrawable("medium"));
        alertTable.pad(padLarge);
        gameScreen.popupTable.add(alertTable);

        final Label messageLabel = new Label(gameScreen.uiContext.bundle.get("break_game"), skin, "default-semi-shine");
        messageLabel.setWrap(true);

        alertTable.add(messageLabel).expandX().fill().padBottom(padMedium).colspan(2);
        // The knob drawable is a 1-pixel-wide strip filled violet blue and screenWidth / 60 tall;
        // the pixmap is disposed once the texture is created from it, and the texture lives on in
        // breakBarTexture.
        final Pixmap pixmap = new Pixmap(1, screenWidth / 60, Pixmap.Format.RGBA8888);
        pixmap.setColor(UiConstants.violetBlue);
        pixmap.fill();
        if (breakBarTexture != null) breakBarTexture.dispose();
        breakBarTexture = new Texture(pixmap);
        final TextureRegionDrawable drawable = new TextureRegionDrawable(new TextureRegion(breakBarTexture));
        pixmap.dispose();
        ProgressBar.ProgressBarStyle progressBarStyle = new ProgressBar.ProgressBarStyle();
        progressBarStyle.knobBefore = drawable;

        // The bar runs from 0 to 100 in steps of 0.01 with no animation and stays hidden until OK
        // is pressed; the same bar is handed to resetArmProgressWithBar.
        progressBar = new ProgressBar(0, 100, 0.01f, false, progressBarStyle);
        progressBar.setAnimateDuration(0f);
        progressBar.setVisible(false);
        alertTable.row();
        alertTable.add(progressBar).height(screenWidth / 60).expandX().fill().padBottom(padLarge).colspan(2);

        final TextButton cancelButton = new TextButton(gameScreen.uiContext.bundle.get("Cancel"), skin, "more-lighter-small");
        cancelButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                final GameAssets2.SoundBank soundBank = gameScreen.uiContext.sounds;
                soundBank.applyVolume(soundBank.clickSound);
                if (gameScreen.saveData.vibrationEnabled)
                    GameHolder.audio.vibrate(75);
                gameScreen.mainTable.setTouchable(Touchable.enabled);
                if (gameScreen.musicPlayer != null)
                    gameScreen.musicPlayer.setDirty(gameScreen.wasMusicPlaying);
                gameScreen.rootGroup.removeActor(gameScreen.popupTable);
                gameScreen.popupTable = null;
                if (breakBarTexture != null) {
                    breakBarTexture.dispose();
                    breakBarTexture = null;
                }
            }
        });

        final TextButton okButton = new TextButton(gameScreen.uiContext.bundle.get("OK"), skin, "purple-small");
        okButton.addListener(new ChangeListener() {
            @Override
            public void changed(final ChangeEvent event, final Actor actor) {
                // dialogLocked stays true until one of the posted runnables clears it, on success
                // or failure.
                gameScreen.dialogLocked = true;

                // Touch on the popup, both buttons and the old message are disabled or replaced
                // before the worker starts, so the dialog cannot be used twice during the reset.
                alertTable.setTouchable(Touchable.disabled);
                okButton.setVisible(false);
                cancelButton.setVisible(false);
                progressBar.setVisible(true);
                messageLabel.setText(gameScreen.uiContext.bundle.get("wait"));

                final GameAssets2.SoundBank soundBank = gameScreen.uiContext.sounds;
                soundBank.applyVolume(soundBank.clickSound);
                if (gameScreen.saveData.vibrationEnabled)
                    GameHolder.audio.vibrate(75);

                final Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // On success the posted runnable removes the popup, frees the bar texture,
                        // refreshes the points and reselects the current mode so the panels are
                        // rebuilt from the new data. On failure only dialogLocked is cleared, and
                        // the popup stays in its waiting state.
                        if (gameScreen.database.resetArmProgressWithBar(gameScreen.playerName, progressBar)) {
                            // runs on the render thread
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    gameScreen.mainTable.setTouchable(Touchable.enabled);
                                    if (gameScreen.popupTable != null) {
                                        gameScreen.rootGroup.removeActor(gameScreen.popupTable);
                                        gameScreen.popupTable = null;
                                    }
                                    if (breakBarTexture != null) {
                                        breakBarTexture.dispose();
                                        breakBarTexture = null;
                                    }
                                    gameScreen.refreshPoints();
                                    gameScreen.selectMode(gameScreen.currentMode);
                                    gameScreen.dialogLocked = false;
                                }
                            });
                        } else Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                gameScreen.dialogLocked = false;
                            }
                        });
                    }
                });
                thread.start();

            }
        });

        alertTable.row();
        // Each button takes half of the width left after four large paddings and the gap between
        // them; for a width of 1080 that is (1080 - 180 - 9) / 2 = 445 px with integer division.
        alertTable.add(okButton).height(rowHeight * 2).width((screenWidth - padLarge * 4 - padUnit) / 2).padRight(padUnit).fill();
        alertTable.add(cancelButton).height(rowHeight * 2).width((screenWidth - padLarge * 4 - padUnit) / 2).fill();
    }

    /**
     * Hides the ring icons or ring chart, clearing the chart's dirty flag, and shows the fail list
     * in the same stack.
     */
    public void showFailList() {
        if (hintTable != null) hintTable.setVisible(false);
        if (breakTable != null) {
            breakTable.setVisible(false);
            statsChart.clearDirty();
        }
        failsTable.setVisible(true);
    }

    /**
     * Mirror of showAverages: sets both button states explicitly, then hides the averages list and
     * shows the rotating high-score groups.
     */
    public void showHighScore() {
        avgButton.setChecked(false);
        highScoreButton.setChecked(true);
        averagesPane.setVisible(false);
        statsTable.setVisible(true);
    }

    /**
     * The panel is created on the first tap and kept in breakController; every tap after that
     * calls buildView again on the same panel.
     */
    public void breakGame() {
        if (breakController == null) breakController = new FomPanel(gameScreen);
        breakController.buildView();
    }
}
