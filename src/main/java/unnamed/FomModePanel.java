/*
 * Builds and fills the scene2d layout of one game-mode screen: per-continent progress, scores,
 * averages, a list of failed countries, a map drawn by a ShaderRenderer2, and a start or purchase
 * button whose form depends on the billing state. The constructor calls loadStats, which reads the
 * player's rows from game.database into the many public counter fields. buildLayout must come
 * afterwards, because every add… method it calls turns those fields into labels, bars and
 * positions. Several builders call game.stage.draw() first so that new tables are laid out and
 * report real sizes before positions are computed from them. The show… methods only flip
 * visibility and checked states of tables built earlier, and showBreakDialog runs a reset on a
 * worker thread and posts its UI follow-up back to the render thread.
 */
package unnamed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

/**
 * Most fields are public; loadStats writes them and the builders read them, so changing how one
 * builder uses a field can affect the others that read the same field.
 */
public class FomModePanel
{
    /**
     * Read once when the panel is created, and every size field below is derived from screenWidth
     * at that moment, so a later resize does not change them. Field initializers run in textual
     * order, so these two must stay above the fields that use them.
     */
    public int screenWidth = Gdx.graphics.getWidth();
    public int screenHeight = Gdx.graphics.getHeight();
    
    /**
     * The owning screen. The panel reaches the stage, database, skin, sounds, bundle, billing and
     * save data through it, and writes several of its fields: placeholderTable, musicPlayer,
     * popupTable and queryResult.
     */
    public final GameScreen2 game;

    public Skin skin;

    /**
     * Dark panel of fixed height holding the stats column and the score box; its Y position also
     * feeds the map centre in addContinentCounts.
     */
    public Table bottomPanel;
    /**
     * Created lazily by openEuScreen and reused for later openings.
     */
    public FomPanel euScreen;
    /**
     * Toggle pair above the high-score area; showHighScore and showAverages set both checked
     * states so exactly one stays checked.
     */
    public TextButton avgButton, allButton;
    /**
     * failsTable exists only when failingGames > 0, and breakTable and statsTable are never both
     * built, so each of these may be null after buildLayout.
     */
    public Table highScoreTable, failsTable, statsTable, breakTable;
    /**
     * Second layer of the high-score stack, hidden until showAverages.
     */
    public ScrollPane averagesScroll;
    /**
     * mainTable is the root of the panel; knowledgeTable and improveTable are the two cross-fading
     * overlays built by addOverlays.
     */
    public Table mainTable, knowledgeTable, 
    improveTable;

    /**
     * Localized once in the constructor; pendingText labels the start button in billing state 2.
     */
    public String buyText, pendingText;

    /**
     * Its content and listener are chosen from the billing state in buildLayout.
     */
    public Button startButton;

    /**
     * Holds failsTable together with either breakTable or statsTable inside the stats column.
     */
    public Stack contentStack;

    /**
     * Created in the constructor. addContinentCounts passes it the map radius, centre and
     * completion shares. Its dirty flag is set while the stats layer is shown and cleared while it
     * is hidden.
     */
    public ShaderRenderer2 countryMap;

    /**
     * Scratch values rewritten by addRegionIcons and addContinentCounts. radius is the distance of
     * the six label points from the centre, labelWidth holds the small font's cap height and
     * labelHeight its line height.
     */
    public float labelHeight, labelWidth, radius;
    /**
     * Six points placed around the table centre, either at π/5 (36°) from the vertical axis or on
     * the horizontal axis. centerPoint is the map centre in stage coordinates.
     */
    public Vector2 centerPoint, mapPointAf, mapPointAs, mapPointAu, mapPointEu, mapPointNa, mapPointSa;

    /**
     * Sizes as fractions of the screen width. At a width of 1080: padTiny 108, bottomPanelHeight
     * 464 (464.4 truncated), mapRadius 216.
     */
    public final int padTiny =  (int)(screenWidth * 0.1f);
    public final int bottomPanelHeight = (int)(screenWidth * 0.43f); 
    public int mapRadius =  (int)(screenWidth * 0.20f); 

    /**
     * Integer division truncates. At a width of 1080 these give gapSmall 9, gapMedium 45, gapTiny
     * 22, rowHeight 54, headerHeight 83 and dividerHeight 5, and padOuter below gives 32.
     */
    public final int gapSmall =  screenWidth / 120;
    public final int gapMedium = screenWidth / 24;
    public final int gapTiny =   screenWidth / 48;
    public final int rowHeight =  screenWidth / 20;
    public final int headerHeight = screenWidth / 13;
    public final int dividerHeight = screenWidth / 200;
    public final int padOuter =      (int)(screenWidth * 0.03f);

    /**
     * Created fresh for each break dialog and passed to the database reset while it runs.
     */
    public ProgressBar progressBar;
    /**
     * 1-pixel-wide texture behind the progress bar fill; disposed before being replaced and when
     * the dialog closes.
     */
    private Texture barTexture;

    // per continent: finished and unfinished country counts, totals and shares
    public int afSolvedCount, asSolvedCount, auSolvedCount, euSolvedCount, naSolvedCount, saSolvedCount;
    /**
     * Filled in loadStats: a country counts as solved when its fom_time is zero or more, and as
     * unsolved when it is negative.
     */
    public int afUnsolvedCount, asUnsolvedCount, auUnsolvedCount, euUnsolvedCount, naUnsolvedCount, saUnsolvedCount;
    /**
     * Sum of solved and unsolved rows per continent; the divisor for the completion shares and the
     * bar ratios.
     */
    public int afTotal, asTotal, auTotal, euTotal, naTotal, saTotal;
    /**
     * Solved share per continent, from 0 to 1. For example, 12 solved of 48 gives 0.25, which is
     * sent to the map renderer.
     */
    public float afCompletion, asCompletion, auCompletion, euCompletion, naCompletion, saCompletion;

    /**
     * Start true and stay true only if the continent has at least one solved country and none of
     * its countries has fom_fails above zero.
     */
    public boolean afComplete = true, asComplete = true, auComplete = true, euComplete = true, naComplete = true, saComplete = true;
    /**
     * Bar fill for the knowledge-level chart, computed in loadStats; it stays 0 when the continent
     * has no rated countries.
     */
    public float afRatio = 0f, asRatio = 0f, auRatio = 0f, euRatio = 0f, naRatio = 0f, saRatio = 0f;
    /**
     * Stay -1 unless loadStats finds at least one country of that continent with fom_avg_fails ≥
     * 0.
     */
    public float afAvgFails = -1f, asAvgFails = -1f, auAvgFails = -1f, euAvgFails = -1f, naAvgFails = -1f, saAvgFails = -1f;

    /**
     * gameCount counts solved countries and unfinishedGames unsolved ones; the stats layer shows
     * them as gameCount over their sum.
     */
    public int gameCount, unfinishedGames;
    /**
     * Number of countries, solved or not, with fom_fails above zero. It decides whether the fails
     * button and list exist, and it colours the header count.
     */
    public int failingGames = 0;
    /**
     * Copied from the player's users row; totalTime also feeds secondsPerCity.
     */
    public int totalTime, completedGames, scorePoints, perfectGames, highScorePoints, totalFails;
    /**
     * secondsPerCity stays -1 and shows "--" when no country is solved; avgTime and avgPercTime
     * are shown only when above zero.
     */
    public float secondsPerCity = -1f, avgPercTime, avgTime;
    /**
     * Shown as "--" while negative, otherwise with two decimals.
     */
    public float failsPerGame = -1f;

    /**
     * Names of countries to improve, filled by loadStats and listed by addImproveList. It is
     * separate from game.queryResult, which holds the database cursor.
     */
    public Array<String> queryResult = new Array<>();

    /**
     * Both are set from the users row in loadStats. firstGame becomes false when fom_over is below
     * 1. notStarted is set either when firstGame holds and no game is completed, or when firstGame
     * is cleared and totalTime is 0. Together they pick the start-button text, the status line,
     * the break button, and which of breakTable and statsTable is built.
     */
    public boolean notStarted = false;
    public boolean firstGame = true;

    /**
     * Loads the statistics at once so the fields are ready before buildLayout; the layout itself
     * is not built here.
     */
    public FomModePanel(final GameScreen2 game)
    {
        this.game = game;
        this.skin = game.uiContext.skin;
        // The map renderer shares the camera of game.
        countryMap = new ShaderRenderer2(game, game.camera);
        // Localized constants
        buyText = game.uiContext.bundle.get("Buy");
        pendingText = game.uiContext.bundle.get("pending_purchase");
        // If the player has no users row, loadStats hides game.mainTable, shows the intro and
        // returns before the averages and the improve list are loaded.
        loadStats();
    }

    /**
     * Builds the panel from top to bottom into mainTable. The order is: the menu row, the bottom
     * panel with stats column and score box, the start button, the completed-games row, and a last
     * row split between the high-score panel and the overlay stack. colspan(2) lets the
     * single-cell rows span both columns of that last row. The final requestRendering only matters
     * when continuous rendering is off, and it makes the new layout appear in that case.
     */
    public void buildLayout()
    {
        // Registered as game.placeholderTable, so the owning screen holds the root of this panel.
        mainTable = new Table(skin);
        game.bottomStack.addActor(mainTable);
        game.placeholderTable = mainTable;
        mainTable.setBackground("medium");
        mainTable.top();

        // Three growing cells share this row, in order: newButton, modeButton and latinButton.
        Table menuTable = new Table();
        mainTable.add(menuTable).growX().colspan(2);
        mainTable.row();

        // Both styles use the "clear" drawable for up, down and checked, so only the font colour
        // changes: the base colour normally, gold when checked and pressed.
        TextButton.TextButtonStyle textButtonStyleNew = new TextButton.TextButtonStyle(skin.getDrawable("clear"), skin.getDrawable("clear"), skin.getDrawable("clear"), game.uiContext.fonts.capsFont);
        textButtonStyleNew.fontColor = UiConstants.orangeBright;
        textButtonStyleNew.checkedDownFontColor = UiConstants.gold;

        TextButton.TextButtonStyle textButtonStyleLatin = new TextButton.TextButtonStyle(skin.getDrawable("clear"), skin.getDrawable("clear"), skin.getDrawable("clear"), game.uiContext.fonts.capsFont);
        textButtonStyleLatin.fontColor = UiConstants.magenta;
        textButtonStyleLatin.checkedDownFontColor = UiConstants.gold;

        // The text is a single icon-font glyph. A tap plays the flip sound, vibrates 75 ms when
        // vibration is enabled, and asks game to select mode 37 (newButton uses 36).
        final TextButton latinButton = new TextButton("\u042a", textButtonStyleLatin);

        latinButton.addListener(new ChangeListener()
        {
            @Override
            public void changed(ChangeEvent event, Actor actor)
            {
                game.uiContext.sounds.applyVolume(game.uiContext.sounds.flipSound);
                if (game.saveData.vibrationEnabled) Gdx.input.vibrate(75);
                game.selectMode(37);
            }
            }
        );

        final TextButton newButton = new TextButton("\u0429", textButtonStyleNew);

        newButton.addListener(new ChangeListener()
        {
            @Override
            public void changed(ChangeEvent event, Actor actor)
            {
                game.uiContext.sounds.applyVolume(game.uiContext.sounds.flipSound);
                if (game.saveData.vibrationEnabled) Gdx.input.vibrate(75);
                game.selectMode(36);
            }
        }
        );

        // One blink cycle lasts 0.5 + 0.1 + 0.5 + 1.1 = 2.2 s and runs three times, about 6.6 s in
        // all, after which the button stays fully visible.
        latinButton.addAction(Actions.repeat(3, Actions.sequence
        (
        Actions.fadeOut(0.5f),
        Actions.delay(0.1f),
        Actions.fadeIn(0.5f),
        Actions.delay(1.1f)
        )));

        // starts half a cycle later, so both buttons blink in turn
        newButton.addAction(Actions.sequence
        (
        Actions.delay(1.1f),
        Actions.repeat(3, Actions.sequence
        (
        Actions.fadeOut(0.5f),
        Actions.delay(0.1f),
        Actions.fadeIn(0.5f),
        Actions.delay(1.1f)
        ))
        ));

        menuTable.add(newButton).grow();

        // A plain Button with transparent drawables, used as a tappable holder for the title and
        // the status line; a tap opens the euScreen view.
        Button.ButtonStyle buttonStyle = new Button.ButtonStyle(skin.getDrawable("clear"), skin.getDrawable("clear"), skin.getDrawable("clear"));
        Button modeButton = new Button(buttonStyle);
        modeButton.addListener(new ChangeListener()
        {
            @Override
            public void changed(ChangeEvent event, Actor actor)
            {
                game.uiContext.sounds.applyVolume(game.uiContext.sounds.switchSound);
                if (game.saveData.vibrationEnabled) Gdx.input.vibrate(75);
                openEuScreen();
            }
        }
        );
        menuTable.add(modeButton).grow();
        menuTable.add(latinButton).grow();

        Label aurazHubLabel = new Label(game.uiContext.bundle.get("fom_mode"), skin, "bold-soft");
        aurazHubLabel.setAlignment(Align.center);
        modeButton.add(aurazHubLabel).padTop(gapSmall * 2).padBottom(gapSmall);
        modeButton.row();

        // In either branch the last child added is a Label, and the cast to Label right after the
        // branches depends on that. Adding any other actor last would make the cast fail.
        Table notificationLabelTable = new Table();

        // Any state other than 1 shows a fast-blinking icon with an information text; state 1
        // shows the progress status instead.
        if (game.game.billing.getFomGameModeState() != 1)
        {
            Actor infoLabel = new Label("\u0406", skin, "icons-soft");
            notificationLabelTable.add(infoLabel).height(rowHeight).padRight(gapTiny);
            infoLabel.addAction(BlinkActions.blink(BlinkActions.BlinkType.FOREVER_FAST_BLINK));
            Label notificationLabel = new Label(game.uiContext.bundle.get("information"), skin, "default-gold");
            notificationLabelTable.add(notificationLabel).height(rowHeight);
        }
        else
        {
            // notStarted wins and shows ready_to_start. Otherwise a set firstGame shows
            // completed_in with totalTime, and a cleared one shows in_progress with totalTime.
            String inProgressText = game.uiContext.bundle.get("in_progress") + " " + UiConstants.formatTime(totalTime);
            String completedText = firstGame ? game.uiContext.bundle.get("completed_in") + " " + UiConstants.formatTime(totalTime) : inProgressText;
            String status = notStarted ? game.uiContext.bundle.get("ready_to_start") : completedText;
            Label notificationLabel = new Label(status, skin, "small-semi-shine");
            notificationLabelTable.add(notificationLabel).height(rowHeight);
        }

        ((Label)notificationLabelTable.getChildren().peek()).setAlignment(Align.center);
        modeButton.add(notificationLabelTable).height(rowHeight).padBottom(gapSmall);

        // The first cell takes 60% of the width minus two medium gaps, which is (1080 − 90) × 0.6
        // = 594 at a width of 1080; the second cell takes the rest.
        bottomPanel = new Table(skin);
        bottomPanel.setBackground("dark");
        mainTable.add(bottomPanel).height(bottomPanelHeight).colspan(2).fillX();

        Table rightTable = new Table();
        bottomPanel.left();
        bottomPanel.add(rightTable).width((screenWidth - gapMedium * 2) * 0.6f).expandY().fill();

        // Fills the first column with the header row and with the stack holding the fails list and
        // either the region icons or the continent counts.
        addStatsHeader(rightTable);

        Table leftTable = new Table();
        bottomPanel.add(leftTable).expand().fill();
        addScoreBox(leftTable);

        mainTable.row();

        // The button's content and listener depend on the billing state, checked in this order:
        // state 1, state 2, the discount-code case, a dated discount, a percentage discount, and
        // finally the plain price.
        startButton = new Button(skin, "fom-start");

        // Reads Continue only once play has begun (firstGame cleared and notStarted false); every
        // other case offers a new game.
        String startButtonText = (!firstGame && !notStarted) ? game.uiContext.bundle.get("Continue") : game.uiContext.bundle.get("Start_new_Game");

        ChangeListener listener;

        if (game.game.billing.getFomGameModeState() == 1)
        {
            Label buyLabel = new Label(startButtonText, skin, "bold-soft");
            startButton.add(buyLabel);

            listener = new ChangeListener()
            {
                @Override
                public void changed(ChangeEvent event, Actor actor)
                {
                    game.uiContext.sounds.applyVolume(game.uiContext.sounds.switchSound);
                    if (game.saveData.vibrationEnabled) Gdx.input.vibrate(75);
                    // Cleared before switching screens. showBreakDialog uses a null currentScreen
                    // to decide whether to restore the saved dirty flag when an old popup is
                    // removed.
                    game.game.currentScreen = null;

                    // With firstGame still set, the stored progress is reset before the new game
                    // screen opens; otherwise the game screen opens on the saved rows.
                    if(firstGame)
                    {
                        game.database.resetFomProgress(game.playerName);
                    }

                    game.game.setScreen(new AuraGameScreen(game.game, game.playerName, game.countryCode));
                }
            };
        }
        else if (game.game.billing.getFomGameModeState() == 2)
        {
            // Billing state 2 shows the pending text, and a tap sends the player to the store page
            // instead of starting anything.
            Label buyLabel = new Label(pendingText, skin, "bold-soft");
            startButton.add(buyLabel).padRight(gapMedium);

            listener = new ChangeListener()
            {
                @Override
                public void changed(ChangeEvent event, Actor actor)
                {
                    game.uiContext.sounds.applyVolume(game.uiContext.sounds.switchSound);
                    if (game.saveData.vibrationEnabled) Gdx.input.vibrate(75);
                    game.game.resultListener.openStorePage();
                }
            };
        }
        else if(!game.game.billing.getDiscFomGameModePrice().equals("") && (game.sbsFailRate > 0.998f) && (( game.extSuccessRate + game.extFailRate + game.extCompleteRate) / 3f > 0.949f) )
        {
            // Reached with a discount code when game.sbsFailRate is above 0.998 and the mean of
            // game.extSuccessRate, extFailRate and extCompleteRate is above 0.949. Example: 0.95, 0.96 and 0.94
            // average 0.95 and pass.
            Label starLabel = new Label("\u0428", skin, "icons-soft");
            // Adds an icon, then a price table: the crossed regular price next to the discounted
            // price, with the discount_activated sticker below spanning both columns.
            startButton.add(starLabel).padRight(gapMedium);
            Table priceTable = new Table();
            startButton.add(priceTable);
            Label priceLabel = new Label(" " + game.game.billing.getFomGameModePrice() + " ", skin, "bold-medium");

            // Stacks the regular price with a thin yellow line. The line's table fills the stack
            // and centres its only cell, so the line runs across the middle of the price text.
            Stack stack9 = new Stack();
            stack9.add(priceLabel);
            priceTable.add(stack9).padRight(gapTiny);

            // Draws the stage once, which validates the pending layouts of the widgets already on
            // it.
            game.stage.draw();

            Table underlineTable = new Table();
            underlineTable.setFillParent(true);

            Container<Label> underlineContainer = new Container<Label>();
            underlineContainer.setBackground(skin.getDrawable("yellow"));
            // The line is 0.5% of the screen width high, which is 5 pixels at a width of 1080.
            underlineTable.add(underlineContainer).height(screenWidth * 0.005f).growX();
            stack9.add(underlineTable);

            Label percentLabel = new Label(game.game.billing.getDiscFomGameModePrice(), skin, "bold-medium");
            priceTable.add(percentLabel);
            priceTable.row();
            priceTable.add(new Label(game.uiContext.bundle.get("discount_activated"), skin, "sticker-medium")).colspan(2);

            listener = new ChangeListener()
            {
                @Override
                public void changed(ChangeEvent event, Actor actor)
                {
                    game.uiContext.sounds.applyVolume(game.uiContext.sounds.switchSound);
                    if (game.saveData.vibrationEnabled) Gdx.input.vibrate(75);
                    // A tap calls game.showDateDialog with the key disc_fom_game_mode, the same
                    // key the next branch uses.
                    game.showDateDialog("disc_fom_game_mode");
                }
            };
        }
        else if( game.game.billing.getDiscFomGameModeEnd() > 0 && !game.game.billing.getDiscFomGameModePrice().equals(""))
        {
            // Same crossed-price layout as the branch above, but the sticker shows discount_until
            // followed by the end date from billing.
            Label starLabel = new Label("\u0428", skin, "icons-soft");
            startButton.add(starLabel).padRight(gapMedium);
            Table priceTable = new Table();
            startButton.add(priceTable);
            Label priceLabel = new Label(" " + game.game.billing.getFomGameModePrice() + " ", skin, "bold-medium");

            Stack stack9 = new Stack();
            stack9.add(priceLabel);
            priceTable.add(stack9).padRight(gapTiny);

            game.stage.draw();

            Table underlineTable = new Table();
            underlineTable.setFillParent(true);

            Container<Label> underlineContainer = new Container<Label>();
            underlineContainer.setBackground(skin.getDrawable("yellow"));
            underlineTable.add(underlineContainer).height(screenWidth * 0.005f).growX();
            stack9.add(underlineTable);

            Label percentLabel = new Label(game.game.billing.getDiscFomGameModePrice(), skin, "bold-medium");
            priceTable.add(percentLabel);
            priceTable.row();
            priceTable.add(new Label(game.uiContext.bundle.get("discount_until") + " " + game.game.billing.getDiscFomGameModeEndDate(), skin, "sticker-medium")).colspan(2);

            listener = new ChangeListener()
            {
                @Override
                public void changed(ChangeEvent event, Actor actor)
                {
                    game.uiContext.sounds.applyVolume(game.uiContext.sounds.switchSound);
                    if (game.saveData.vibrationEnabled) Gdx.input.vibrate(75);
                    game.showDateDialog("disc_fom_game_mode");
                }
            };
        }
        else if (game.game.billing.getDiscFomGameModeDiscount() != 0)
        {
            // Empty expanding cells on both sides centre the icon and the price; the sticker below
            // spans all four columns.
            startButton.add().expandX();
            Label starLabel = new Label("\u0428", skin, "icons-soft");
            startButton.add(starLabel).padRight(gapMedium);
            Label priceLabel = new Label(game.game.billing.getFomGameModePrice(), skin, "bold-medium");

            startButton.add(priceLabel);
            startButton.add().expandX();
            startButton.row();

            // For a 30 percent discount this builds discount_get_1 + " 30% " + discount_get_2.
            String text = game.uiContext.bundle.get("discount_get_1") + " " +
            game.game.billing.getDiscFomGameModeDiscount() + "% " +
            game.uiContext.bundle.get("discount_get_2");

            Label discountLabel = new Label(text, skin, "sticker-medium");
            discountLabel.setWrap(true);
            discountLabel.setAlignment(Align.center);

            startButton.add(discountLabel).growX().colspan(4);

            listener = new ChangeListener()
            {
                @Override
                public void changed(ChangeEvent event, Actor actor)
                {
                    game.uiContext.sounds.applyVolume(game.uiContext.sounds.switchSound);
                    if (game.saveData.vibrationEnabled) Gdx.input.vibrate(75);
                    // The key without a discount, fom_game_mode, is used here and in the
                    // plain-price case.
                    game.showDateDialog("fom_game_mode");
                }
            };
        }
        else
        {
            // Fallback when no billing state or discount case matched: only the icon and the
            // regular price.
            Label starLabel = new Label("\u0428", skin, "icons-soft");
            startButton.add(starLabel).padRight(gapMedium);
            Label priceLabel = new Label(game.game.billing.getFomGameModePrice(), skin, "bold-medium");

            startButton.add(priceLabel);

            listener = new ChangeListener()
            {
                @Override
                public void changed(ChangeEvent event, Actor actor)
                {
                    game.uiContext.sounds.applyVolume(game.uiContext.sounds.switchSound);
                    if (game.saveData.vibrationEnabled) Gdx.input.vibrate(75);
                    game.showDateDialog("fom_game_mode");
                }
            };
        }

        // Each branch of the chain above assigns listener, so exactly one listener is attached.
        startButton.addListener(listener);

        // Height is one twelfth of the current screen height, read from Gdx.graphics rather than
        // from screenHeight.
        mainTable.add(startButton).height(Gdx.graphics.getHeight() / 12).fill().pad(padOuter).colspan(2);

        mainTable.row();

        // The completed-games row spans both columns, with outer padding on three sides.
        Table gamesTable = new Table();
        mainTable.add(gamesTable).padRight(padOuter).padLeft(padOuter).padBottom(padOuter).expandX().fill().colspan(2);

        addCompletedGames(gamesTable);

        mainTable.row();

        Table topTable = new Table();
        // At a width of 1080 the high-score panel gets (1080 − 90 − 96) × 0.55 ≈ 491 pixels; the
        // overlay stack grows into the remaining width.
        mainTable.add(topTable).padLeft(padOuter).padBottom(padOuter).spaceRight(padOuter).width((screenWidth - gapMedium * 2 - padOuter * 3) * 0.55f).expandY().fill();

        addHighScorePanel(topTable);

        Stack infoStack = new Stack();
        mainTable.add(infoStack).padRight(padOuter).padBottom(padOuter).grow();

        addOverlays(infoStack);

        Gdx.graphics.requestRendering();
    }

    /**
     * Draws six continent icons around the centre of the table and one icon at the centre. Each
     * outer icon takes its colour when its continent's complete flag is set, and slate grey
     * otherwise.
     */
    public void addRegionIcons(Table table)
    {
        // Draws once so the table just added to contentStack has its final width and height for
        // the positions below.
        game.stage.draw();

        table.center();
        table.add().expandY();
        table.row();

        // The icons sit at 60% of mapRadius from the centre, which is 129.6 pixels at a width of
        // 1080.
        radius = mapRadius * 0.6f;

        // 0.6283… is π/5 radians (36°). The first point lies r·sin36° right of and r·cos36° above
        // the centre. The others mirror it across the axes or lie on the horizontal axis, where
        // the 0.51 and 0.49 factors push the right and left points out by 1% of the width.
        mapPointAf = new Vector2(radius * (float)Math.sin(0.62831853071795864769252867665590 *1) + (table.getWidth() / 2f), radius * (float)Math.cos(0.62831853071795864769252867665590 *1) + (table.getHeight() / 2f));
        mapPointAs = new Vector2(radius + (table.getWidth() * 0.51f), table.getHeight() / 2f);
        mapPointAu = new Vector2( mapPointAf.x, -radius * (float)Math.cos(0.62831853071795864769252867665590 *1) + (table.getHeight() / 2f));
        mapPointEu = new Vector2( (table.getWidth() * 0.5f) - radius * (float)Math.sin(0.62831853071795864769252867665590 *1), mapPointAu.y);
        mapPointNa = new Vector2( (table.getWidth() * 0.49f) -radius, mapPointAs.y);
        mapPointSa = new Vector2( mapPointEu.x, mapPointAf.y);

        Label iconLabel = new Label("E", skin, "icons");

        // Only the first flag can set hasData and each later flag can only clear it, so it ends
        // true exactly when all six flags are true, which turns the centre icon gold.
        boolean hasData = false;

        if (afComplete)
        {
            iconLabel.setColor(UiConstants.paleYellow);
            hasData = true;
        }
        else iconLabel.setColor(UiConstants.slateGray);

        table.addActor(iconLabel);
        iconLabel.setPosition(mapPointAf.x, mapPointAf.y, Align.center);

        iconLabel = new Label("F", skin, "icons");

        if (asComplete) iconLabel.setColor(UiConstants.violetBlue);
        else
        {
            iconLabel.setColor(UiConstants.slateGray);
            hasData = false;
        }

        table.addActor(iconLabel);
        iconLabel.setPosition(mapPointAs.x, mapPointAs.y, Align.center);

        iconLabel = new Label("G", skin, "icons");

        if (auComplete) iconLabel.setColor(UiConstants.mint);
        else
        {
            iconLabel.setColor(UiConstants.slateGray);
            hasData = false;
        }

        table.addActor(iconLabel);
        iconLabel.setPosition(mapPointEu.x, mapPointEu.y, Align.center);

        iconLabel = new Label("H", skin, "icons");

        if (euComplete) iconLabel.setColor(UiConstants.azure);
        else
        {
            iconLabel.setColor(UiConstants.slateGray);
            hasData = false;
        }

        table.addActor(iconLabel);
        iconLabel.setPosition(mapPointSa.x, mapPointSa.y, Align.center);

        iconLabel = new Label("I", skin, "icons");

        if (naComplete) iconLabel.setColor(UiConstants.coral);
        else
        {
            iconLabel.setColor(UiConstants.slateGray);
            hasData = false;
        }

        table.addActor(iconLabel);
        iconLabel.setPosition(mapPointNa.x, mapPointNa.y, Align.center);

        iconLabel = new Label("J", skin, "icons");

        if (saComplete) iconLabel.setColor(UiConstants.orangeBright);
        else
        {
            iconLabel.setColor(UiConstants.slateGray);
            hasData = false;
        }

        table.addActor(iconLabel);
        iconLabel.setPosition(mapPointAu.x, mapPointAu.y, Align.center);

        iconLabel = new Label("D", skin, "icons");

        if (hasData) iconLabel.setColor(UiConstants.gold);
        else iconLabel.setColor(UiConstants.slateGray);

        table.addActor(iconLabel);
        iconLabel.setPosition(table.getWidth() / 2f, table.getHeight() / 2f, Align.center);
    }

    /**
     * Builds the stats column: a header with a game icon, the fails count and, when there are
     * fails, a toggle button, with contentStack below it. contentStack holds the hidden fails list
     * when failingGames > 0. It also holds exactly one of two layers: the region icons while
     * firstGame is set and notStarted is false, or else the continent counts with the map.
     */
    public void addStatsHeader(Table table)
    {
        table.top();
        table.left();

        Table headerTable = new Table();
        table.add(headerTable).height(rowHeight * 1.3f).padTop(gapSmall * 2).padLeft(padOuter).padRight(padOuter).expandX().fill();

        Label gameLabel = new Label("y", skin, "icons");
        gameLabel.setAlignment(Align.center);
        gameLabel.setColor(UiConstants.nearBlack);

        Container<Label> gameIconDark = new Container<Label>(gameLabel);
        gameIconDark.setBackground(skin.getDrawable("more-lighter"));
        headerTable.add(gameIconDark).width((int)(screenWidth * 0.08f)).height(rowHeight * 1.3f).fill();

        // The background colour follows the count: green for 0, yellow for 1 to 9, red for 10 or
        // more.
        Label failsLabel = new Label("" + failingGames, skin, "small-dark");

        Container<Label> failsContainer = new Container<Label>(failsLabel);

        if(failingGames == 0) failsContainer.setBackground(skin.getDrawable("green-tinted"));
        else if(failingGames > 9) failsContainer.setBackground(skin.getDrawable("red-tinted"));
        else failsContainer.setBackground(skin.getDrawable("yellow-tinted"));

        headerTable.add(failsContainer).width((int)(screenWidth * 0.08f)).height(rowHeight * 1.3f).fill();

        // The button and failsTable are created under the same condition, which lets showFails and
        // showStats, reached only from this button, use failsTable without a null check.
        if (failingGames > 0)
        {
            final TextButton fomFailsButton = new TextButton(game.uiContext.bundle.get("SHOW_FAILS"), skin, "fom-show-fails");

            fomFailsButton.addListener(new ChangeListener()
            {
                @Override
                public void changed(ChangeEvent event, Actor actor)
                {
                    game.uiContext.sounds.applyVolume(game.uiContext.sounds.switchSound);
                    if (game.saveData.vibrationEnabled) Gdx.input.vibrate(75);

                    // A TextButton toggles its checked state on each tap before this listener
                    // runs. The new checked state picks which view to show, and the text then
                    // names the opposite action.
                    if (fomFailsButton.isChecked())
                    {
                        showFails();
                        fomFailsButton.setText(game.uiContext.bundle.get("HIDE_FAILS"));
                    }
                    else
                    {
                        showStats();
                        fomFailsButton.setText(game.uiContext.bundle.get("SHOW_FAILS"));
                    }
                }
            }
            );

            headerTable.add(fomFailsButton).height(rowHeight * 1.3f).expandX().fill();
        }

        table.row();

        contentStack = new Stack();
        table.add(contentStack).expand().fill();

        if (failingGames > 0)
        {
            failsTable = new Table();
            failsTable.setFillParent(true);
            contentStack.add(failsTable);

            addFailsList(failsTable);
        }

        // The region-icon layer shows no map, so countryMap's dirty flag is cleared.
        if (firstGame && !notStarted)
        {
            countryMap.clearDirty();
            breakTable = new Table();
            breakTable.setFillParent(true);
            contentStack.add(breakTable);

            addRegionIcons(breakTable);
        }

        // The stats layer hands countryMap to game.musicPlayer, so showBreakDialog saves, clears
        // and restores this renderer's dirty flag.
        if (!firstGame || notStarted)
        {
            game.musicPlayer = countryMap;
            statsTable = new Table();
            statsTable.setFillParent(true);
            contentStack.add(statsTable);

            addContinentCounts(statsTable);

            countryMap.markDirty();
        }
    }

    /**
     * Builds the score box: the total score with grouping separators, the seconds-per-country
     * figure, a caption, and a BREAK button only once play has begun. Empty expanding cells above
     * and below centre the figures vertically.
     */
    public void addScoreBox(Table table)
    {
        table.top();

        table.add().expand();
        table.row();

        Table pointsTable = new Table();
        table.add(pointsTable).height(rowHeight).padBottom(gapTiny * 3);
        Label pointsLabel = new Label("c", skin, "icons");

        pointsLabel.setColor(UiConstants.gold);
        pointsTable.add(pointsLabel).padRight(gapSmall);

        Label pointsNumLabel = new Label("", skin, "caps-soft");
        // Grouped by the default locale; for example, 1234567 becomes "1,234,567" in an English
        // locale.
        pointsNumLabel.setText( String.format("%,d", scorePoints) );
        pointsTable.add(pointsNumLabel);

        table.row();

        Table vbTable = new Table();
        table.add(vbTable).expandX().padBottom(gapSmall * 3).height(screenWidth / 13);
        Label vbLabel = new Label("S", skin, "icons");
        vbLabel.setColor(UiConstants.midGray);
        vbTable.add(vbLabel).padRight(gapSmall);

        // Formatted first, then replaced with "--" when secondsPerCity is still the -1 that
        // loadStats leaves when no country was solved.
        Label vbNumLabel = new Label( String.format("%.1f", secondsPerCity), skin, "huge-soft");
        if(secondsPerCity < 0) vbNumLabel.setText( "--");
        vbNumLabel.setColor(UiConstants.violetBlue);
        vbNumLabel.setAlignment(Align.center);
        vbTable.add(vbNumLabel);
        table.row();
        Label timeForCitiesLabel = new Label(game.uiContext.bundle.get("SEC_PER_COUNTRY"), skin, "small");
        timeForCitiesLabel.setAlignment(Align.center);
        timeForCitiesLabel.setColor(UiConstants.midGray);

        table.add(timeForCitiesLabel).height(rowHeight);

        table.row();
        table.add().expand();

        // Same condition as the Continue text: firstGame cleared and notStarted false.
        if (!firstGame && !notStarted)
        {
            table.row();
            // A tap plays the fail sound with a 300 ms vibration and opens the break confirmation.
            Button breakButton = new TextButton(game.uiContext.bundle.get("BREAK"), skin, "break-fom-game");
            breakButton.addListener(new ChangeListener()
            {
                @Override
                public void changed(ChangeEvent event, Actor actor)
                {
                    game.uiContext.sounds.applyVolume(game.uiContext.sounds.failSound);
                    if (game.saveData.vibrationEnabled) Gdx.input.vibrate(300);
                    showBreakDialog();
                }
            }
            );
            table.add(breakButton).fill().height(rowHeight * 1.2f).padLeft(gapSmall * 2).padRight(gapSmall * 2).padBottom(gapTiny).expandX();
        }
    }

    /**
     * Builds the two-page high-score panel: a toggle row, a purple divider, and a stack holding
     * highScoreTable and averagesScroll, with only one of them visible. highScoreTable rotates
     * three centred groups (the high score, the seconds per country and the total fails) through
     * looping fade actions.
     */
    public void addHighScorePanel(Table table)
    {
        table.setBackground(skin.getDrawable("light"));
        // The panel is laid out first so TABLE_WIDTH holds its real width; each toggle gets half
        // of it.
        game.stage.draw();
        final float TABLE_WIDTH = table.getWidth();

        Table chooseTable = new Table();
        table.add(chooseTable).height(rowHeight * 1.2f).growX();

        avgButton = new TextButton(game.uiContext.bundle.get("highScore"), skin, "fom-hs-avg");
        avgButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                game.uiContext.sounds.applyVolume(game.uiContext.sounds.switchSound);
                if (game.saveData.vibrationEnabled) Gdx.input.vibrate(75);
                showHighScore();
            }
        }
        );

        // highScoreTable starts visible, so its toggle starts checked.
        avgButton.setChecked(true);
        chooseTable.add(avgButton).width(TABLE_WIDTH * 0.5f).expandY().fill();

        allButton = new TextButton(game.uiContext.bundle.get("avg"), skin, "fom-hs-avg");
        allButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                game.uiContext.sounds.applyVolume(game.uiContext.sounds.switchSound);
                if (game.saveData.vibrationEnabled) Gdx.input.vibrate(75);
                showAverages();
            }
        }
        );

        chooseTable.add(allButton).width(TABLE_WIDTH * 0.5f).expandY().fill();

        table.row();

        Container<Label> lineContainer = new Container<Label>();
        lineContainer.setBackground(skin.getDrawable("purple"));
        table.add(lineContainer).height(dividerHeight).growX();

        table.row();

        Stack stack5 = new Stack();
        table.add(stack5).grow();

        highScoreTable = new Table();
        highScoreTable.setFillParent(true);
        stack5.addActor(highScoreTable);

        // The three groups are added as free actors rather than cells, and are positioned by hand
        // once the stage has been drawn again.
        Table scoreTable = new Table();
        highScoreTable.addActor(scoreTable);

        Label pointsLabel = new Label("C", skin, "icons");
        pointsLabel.setColor(UiConstants.gold);
        scoreTable.add(pointsLabel).padRight(gapSmall * 2);

        Label pointsNumLabel = new Label("", skin, "huge-soft");
        pointsNumLabel.setColor(UiConstants.paleRose);
        if(highScorePoints < 0) pointsNumLabel.setText( "--");
        else pointsNumLabel.setText( String.format("%,d", highScorePoints) );

        scoreTable.add(pointsNumLabel).height( game.uiContext.fonts.bigCapsFont.getLineHeight() );

        Table statTable2 = new Table();
        highScoreTable.addActor(statTable2);
        // Starts transparent, as statTable3 does below, so only the score is visible at first.
        statTable2.addAction(Actions.fadeOut(0.0f));

        Label vbLabel = new Label("S", skin, "icons");
        vbLabel.setColor(UiConstants.lightGray);
        statTable2.add(vbLabel).spaceRight(gapSmall);

        String  vbNumString;
        if(avgTime > 0)  vbNumString = (String)String.format("%.1f", avgTime);
        else  vbNumString = "--";
        Label vbNumLabel = new Label(vbNumString, skin, "huge-soft");
        vbNumLabel.setColor(UiConstants.violetBlue);

        statTable2.add(vbNumLabel);

        statTable2.row();

        statTable2.add(new Label(game.uiContext.bundle.get("SEC_PER_COUNTRY"), skin, "small-semi-shine")).colspan(2);

        Table statTable3 = new Table();
        highScoreTable.addActor(statTable3);
        statTable3.addAction(Actions.fadeOut(0.0f));

        Label hspLabel = new Label("y", skin, "icons");
        hspLabel.setColor(UiConstants.lightGray);
        statTable3.add(hspLabel).padRight(gapSmall * 2);

        Label fomFailsLabel = new Label("", skin, "fails");
        // Zero fails shows "0"; only a negative value shows "--".
        if(totalFails >= 0) fomFailsLabel.setText( String.format("%,d", totalFails) );
        else   fomFailsLabel.setText("--");
        statTable3.add(fomFailsLabel).height(game.uiContext.fonts.bigCapsFont.getLineHeight());

        // Second draw, so highScoreTable has its final size before the groups are centred in it.
        game.stage.draw();

        scoreTable.setPosition( highScoreTable.getWidth()/2, highScoreTable.getHeight()/2, Align.center);

        statTable2.setPosition(highScoreTable.getWidth()/2, highScoreTable.getHeight()/2, Align.center);
        statTable3.setPosition(highScoreTable.getWidth()/2, highScoreTable.getHeight()/2, Align.center);

        // All three loops last 13 s. With statTable2 advanced by 4 s, the score shows from 0 to 4
        // s. statTable2 fades in at 4 s and out at 8.5 s, statTable3 fades in at 8 s and out at
        // 12.5 s, and the score fades back in at 12.5 s.
        scoreTable.addAction(Actions.forever(Actions.sequence(
        Actions.delay(4.0f),
        Actions.fadeOut(0.5f),
        Actions.delay(8.0f),
        Actions.fadeIn(0.5f)
        )));

        statTable2.addAction(Actions.forever(Actions.sequence(
        Actions.delay(8.0f),
        Actions.fadeIn(0.5f),
        Actions.delay(4.0f),
        Actions.fadeOut(0.5f)
        )));

        // Skips the first 4 s of statTable2's loop, so it fades in as the score fades out instead
        // of at the same time as statTable3.
        statTable2.act(4f);

        statTable3.addAction(Actions.forever(Actions.sequence(
        Actions.delay(8.0f),
        Actions.fadeIn(0.5f),
        Actions.delay(4.0f),
        Actions.fadeOut(0.5f)
        )));

        Table statsList = new Table();
        statsList.top();
        // Scrolls vertically only, allows vertical overscroll, and keeps the scroll bars visible.
        averagesScroll = new ScrollPane(statsList, skin, "fom-avg-list");
        averagesScroll.setFadeScrollBars(false);
        averagesScroll.setOverscroll(false, true);
        averagesScroll.setScrollingDisabled(true, false);
        averagesScroll.setSmoothScrolling(true);
        averagesScroll.setFillParent(true);
        stack5.addActor(averagesScroll);

        // Rows alternate the avg-tac and avg-tic styles. Each value is right-aligned and ends with
        // a space that keeps it off the edge.
        statsList.add(new Label(" " + game.uiContext.bundle.get("avg_perc_time"), skin, "avg-tac")).height(rowHeight).expandX().left().fill();
        // Shown with two decimals only when above zero; for example, 1.234 becomes "1.23 ".
        Label timeLabel = new Label(avgPercTime > 0 ? (String)String.format("%.2f", avgPercTime) + " " : "-- ", skin, "avg-tac-value");
        timeLabel.setAlignment(Align.right);
        statsList.add( timeLabel).expandX().height(rowHeight).fill().right();
        statsList.row();
        statsList.add(new Label(" " + game.uiContext.bundle.get("fails_per_game"), skin, "avg-tic")).height(rowHeight).expandX().fill().left();
        Label failsLabel = new Label( failsPerGame < 0 ? "-- " : String.format("%.2f", failsPerGame) + " " , skin, "avg-tic-value");
        failsLabel.setAlignment(Align.right);
        statsList.add( failsLabel).expandX().height(rowHeight).fill().right();
        statsList.row();
        statsList.add(new Label(" " + game.uiContext.bundle.get("af_Fails"), skin, "avg-tac")).height(rowHeight).expandX().fill().left();
        // For the six continent rows, the -1 from loadStats reaches formatDecimal unchanged when
        // no country of that continent was rated.
        Label nameLabel = new Label(UiConstants.formatDecimal(afAvgFails) + " ", skin, "avg-tac-value");
        nameLabel.setAlignment(Align.right);
        statsList.add( nameLabel).expandX().height(rowHeight).fill().right();
        statsList.row();
        statsList.add(new Label(" " + game.uiContext.bundle.get("as_Fails"), skin, "avg-tic")).height(rowHeight).expandX().fill().left();
        nameLabel = new Label(UiConstants.formatDecimal(asAvgFails) + " ", skin, "avg-tic-value");
        nameLabel.setAlignment(Align.right);
        statsList.add( nameLabel).expandX().height(rowHeight).fill().right();
        statsList.row();
        statsList.add(new Label(" " + game.uiContext.bundle.get("au_Fails"), skin, "avg-tac")).height(rowHeight).expandX().fill().left();
        nameLabel = new Label(UiConstants.formatDecimal(auAvgFails) + " ", skin, "avg-tac-value");
        nameLabel.setAlignment(Align.right);
        statsList.add( nameLabel).expandX().height(rowHeight).fill().right();
        statsList.row();
        statsList.add(new Label(" " + game.uiContext.bundle.get("eu_Fails"), skin, "avg-tic")).height(rowHeight).expandX().fill().left();
        nameLabel = new Label(UiConstants.formatDecimal(euAvgFails) + " ", skin, "avg-tic-value");
        nameLabel.setAlignment(Align.right);
        statsList.add( nameLabel).expandX().height(rowHeight).fill().right();
        statsList.row();
        statsList.add(new Label(" " + game.uiContext.bundle.get("na_Fails"), skin, "avg-tac")).height(rowHeight).expandX().fill().left();
        nameLabel = new Label(UiConstants.formatDecimal(naAvgFails) + " ", skin, "avg-tac-value");
        nameLabel.setAlignment(Align.right);
        statsList.add( nameLabel).expandX().height(rowHeight).fill().right();
        statsList.row();
        statsList.add(new Label(" " + game.uiContext.bundle.get("sa_Fails"), skin, "avg-tic")).height(rowHeight).expandX().fill().left();
        nameLabel = new Label(UiConstants.formatDecimal(saAvgFails) + " ", skin, "avg-tic-value");
        nameLabel.setAlignment(Align.right);
        statsList.add( nameLabel).expandX().height(rowHeight).fill().right();
        statsList.row();

        // Hidden until showAverages.
        averagesScroll.setVisible(false);
    }

    /**
     * Stacks the knowledge-level chart and the improve list in one cell and cross-fades them. Each
     * stays visible for about 6 s with 0.5 s fades, in a 13 s loop.
     */
    public void addOverlays(Stack stack)
    {
        addKnowledgeLevel(stack);

        addImproveList(stack);

        knowledgeTable.addAction(Actions.forever(Actions.sequence(
        Actions.delay(6f),
        Actions.fadeOut(0.5f),
        Actions.delay(6f),
        Actions.fadeIn(0.5f)
        )));

        // Makes improveTable transparent at once, so only the chart shows at first and the two
        // loops stay in opposite phase.
        improveTable.addAction(Actions.fadeOut(0.0f));

        improveTable.addAction(Actions.forever(Actions.sequence(
        Actions.delay(6f),
        Actions.fadeIn(0.5f),
        Actions.delay(6f),
        Actions.fadeOut(0.5f)
        )));
    }

    /**
     * A single row: the completed-game count as text, then an icon and the perfect-game count.
     */
    public void addCompletedGames(Table table)
    {
        table.setBackground(skin.getDrawable("light"));

        Label completedGamesNumLabel1 = new Label(game.uiContext.bundle.get("COMPLETED_GAMES") + "  :  " + completedGames, skin, "small-semi-shine");

        table.add(completedGamesNumLabel1).height(rowHeight * 2).spaceRight(gapMedium);

        Label completedGamesNumLabel2 = new Label("d", skin, "icons");

        completedGamesNumLabel2.setColor(UiConstants.gold);
        table.add(completedGamesNumLabel2).height(rowHeight * 2).spaceRight(gapSmall);

        completedGamesNumLabel2 = new Label("" + perfectGames, skin, "small-soft");
        table.add(completedGamesNumLabel2).height(rowHeight * 2);
    }

    /**
     * Builds the scrollable list of countries with at least one fail, most fails first, and leaves
     * the table hidden until showFails. Each name comes from the countries column that the bundle
     * names under localField, so the list's language follows the bundle.
     */
    public void addFailsList(Table table)
    {
        table.top();
        
        // Rows are counted from 1, so odd rows use small-lighter and even rows small-lighter-back.
        int rowColor = 0;
        
        Table statsList = new Table();
        statsList.top();
        statsList.padLeft(2f).padRight(2f);

        // The per-player table name, already quoted for SQL.
        String userTableName = userTable();

        // The result goes into game.queryResult, the shared cursor that later queries overwrite.
        game.queryResult = game.database.query("SELECT countries." + game.uiContext.bundle.get("localField") + ", " + userTableName + ".fom_fails " +
                "FROM countries, " + userTableName + " " +
                "WHERE " + userTableName + "._id = countries._id " +
                "AND " + userTableName + ".fom_fails > 0 " +
                "ORDER BY " + userTableName + ".fom_fails DESC");

        while(game.queryResult.moveToNext())
        {
            rowColor++;

            String columnStyle =  rowColor % 2 > 0 ?  "small-lighter" : "small-lighter-back";
            
            String name = game.queryResult.getString(0);
            
            // Names longer than 20 characters keep 19 characters plus "...", and a leading space
            // is added in both cases. A 25-character name thus becomes 1 + 19 + 3 = 23 characters.
            if(name.length() > 20) name = " " + name.substring(0, 19) + "...";
            else name = " " + name;
            
            statsList.add(new Label(name, skin, columnStyle)).height(rowHeight).left().expandX().fill();

            // A single fail shows no count; two or more show "x" and the number, such as "x3 ".
            String failsNum = game.queryResult.getInt(1) > 1 ? "x" + game.queryResult.getInt(1) + " " : "";

            Label failsNumLabel = new Label(failsNum, skin, columnStyle);
            failsNumLabel.setAlignment(Align.right);

            // The count's cell has zero width, so the name cell spans the row and the
            // right-aligned count text is drawn leftwards over the right end of the name.
            statsList.add(failsNumLabel).height(rowHeight).width(0).fill();

            statsList.row();
        }

        ScrollPane statsScroll = new ScrollPane(statsList, skin, "fom-fails-list");
        statsScroll.setFadeScrollBars(false);
        statsScroll.setOverscroll(false, true);
        statsScroll.setScrollingDisabled(true, false);
        statsScroll.setSmoothScrolling(true);
        table.add(statsScroll).expand().fill().padRight(padOuter).padLeft(padOuter).padBottom(gapSmall * 2);

        // Starts hidden; showFails makes it visible.
        table.setVisible(false);
    }

    /**
     * Builds the knowledge-level chart: a title, a divider, and six vertical bars, one per
     * continent, each filled from the bottom in proportion to its ratio field. The bars are
     * fixed-width tables separated by expanding empty cells, with fixed gaps at both ends.
     */
    public final void addKnowledgeLevel(Stack stack)
    {
        knowledgeTable = new Table();
        knowledgeTable.setFillParent(true);
        stack.addActor(knowledgeTable);
        knowledgeTable.setBackground(skin.getDrawable("light"));

        knowledgeTable.top();

        Label knowledgeLabel = new Label(game.uiContext.bundle.get("knowledge_level"), skin, "small-soft");
        knowledgeLabel.setAlignment(Align.center);

        Container<Label> knowledgeContainer = new Container<Label>(knowledgeLabel);
        knowledgeContainer.setBackground(skin.getDrawable("lighter"));
        knowledgeTable.add(knowledgeContainer).height(rowHeight * 1.2f).expandX().fill();

        knowledgeTable.row();

        Container<Label> lineContainer = new Container<Label>();
        lineContainer.setBackground(skin.getDrawable("purple"));
        knowledgeTable.add(lineContainer).height(dividerHeight).growX();

        knowledgeTable.row();

        // extra vertical padding on tall screens
        Table smallTable = new Table();
        // The padding factor is clamp((height/width − 1.6) × 10, 0, 3), in gapTiny units. It is 0
        // at a 1.6 ratio and 1 at 1.7, and it reaches the cap of 3 from 1.9 on; a 2.0 ratio gives
        // 3 × gapTiny above and below.
        knowledgeTable.add(smallTable).padTop(MathUtils.clamp(((screenHeight * 1f / screenWidth) - 1.6f) * 10, 0f, 3f) * gapTiny).padBottom(MathUtils.clamp(((screenHeight * 1f / screenWidth) - 1.6f) * 10, 0f, 3f) * gapTiny).grow();

        // At a width of 1080 the bars are 38 pixels wide ((int)(22 × 1.75)) and the end gaps are
        // 36 pixels.
        int barWidth = (int)(gapTiny * 1.75f);
        int gapWidth = gapSmall * 4;

        smallTable.add().width(gapWidth).expandY();

        Table windLevelTableAf = new Table();
        smallTable.add(windLevelTableAf).width(barWidth).growY();
        smallTable.add().expand();

        Table windLevelTableAs = new Table();
        smallTable.add(windLevelTableAs).width(barWidth).growY();
        smallTable.add().expand();

        Table windLevelTableAu = new Table();
        smallTable.add(windLevelTableAu).width(barWidth).growY();
        smallTable.add().expand();

        Table windLevelTableEu = new Table();
        smallTable.add(windLevelTableEu).width(barWidth).growY();
        smallTable.add().expand();

        Table windLevelTableNa = new Table();
        smallTable.add(windLevelTableNa).width(barWidth).growY();
        smallTable.add().expand();

        Table windLevelTableSa = new Table();
        smallTable.add(windLevelTableSa).width(barWidth).growY();

        smallTable.add().width(gapWidth).expandY();
        // Lays the bar tables out so their height is known before the bars are sized.
        game.stage.draw();

        // The bar area is the laid-out height of the AF column minus one row height and two
        // gapTiny. The same value is used for all six columns.
        float maxHeight = (int) windLevelTableAf.getHeight() - rowHeight - gapTiny * 2;

        Container<Table> windBarAf = new Container<Table>();
        windBarAf.setBackground(skin.getDrawable("more-lighter-ceiling"));

        Container<Table> windBarAs = new Container<Table>();
        windBarAs.setBackground(skin.getDrawable("more-lighter-ceiling"));

        Container<Table> windBarAu = new Container<Table>();
        windBarAu.setBackground(skin.getDrawable("more-lighter-ceiling"));

        Container<Table> windBarEu = new Container<Table>();
        windBarEu.setBackground(skin.getDrawable("more-lighter-ceiling"));

        Container<Table> windBarNa = new Container<Table>();
        windBarNa.setBackground(skin.getDrawable("more-lighter-ceiling"));

        Container<Table> windBarSa = new Container<Table>();
        windBarSa.setBackground(skin.getDrawable("more-lighter-ceiling"));

        // The filled part is ratio × maxHeight, truncated, plus 1, so a zero ratio still shows 1
        // pixel; the ceiling part takes the rest. With maxHeight 200 and a ratio of 0.5 this gives
        // 101 filled and 99 empty.
        int columnHeight = (int)(afRatio * maxHeight) + 1;

        windLevelTableAf.bottom();
        windLevelTableAf.columnDefaults(0).width(barWidth);
        // Each column is bottom-aligned and stacks an empty ceiling, the coloured fill, the
        // continent label and a gap; the other five columns repeat this with their own ratio and
        // colour.
        windLevelTableAf.add(windBarAf).height(maxHeight - columnHeight);
        windLevelTableAf.row();

        Container<Table> currentWindBar = new Container<Table>();
        currentWindBar.setBackground(skin.getDrawable("yellow"));
        windLevelTableAf.add(currentWindBar).height(columnHeight).expandX().fill();
        windLevelTableAf.row();

        Label fomButtonAf = new Label("AF", skin, "small-semi-shine");
        fomButtonAf.setAlignment(Align.center);

        windLevelTableAf.add(fomButtonAf).height(rowHeight).growX();

        windLevelTableAf.row();
        windLevelTableAf.add().height(gapTiny);

        columnHeight = (int)(asRatio * maxHeight) + 1;

        windLevelTableAs.bottom();
        windLevelTableAs.columnDefaults(0).width(barWidth);
        windLevelTableAs.add(windBarAs).height(maxHeight - columnHeight);
        windLevelTableAs.row();

        currentWindBar = new Container<Table>();
        currentWindBar.setBackground(skin.getDrawable("purple"));
        windLevelTableAs.add(currentWindBar).height(columnHeight).expandX().fill();
        windLevelTableAs.row();

        Label normButtonAs = new Label("AS", skin, "small-semi-shine");
        normButtonAs.setAlignment(Align.center);

        windLevelTableAs.add(normButtonAs).height(rowHeight).growX();

        windLevelTableAs.row();
        windLevelTableAs.add().height(gapTiny);

        columnHeight = (int)(auRatio * maxHeight) + 1;

        windLevelTableAu.bottom();
        windLevelTableAu.columnDefaults(0).width(barWidth);
        windLevelTableAu.add(windBarAu).height(maxHeight - columnHeight);
        windLevelTableAu.row();

        currentWindBar = new Container<Table>();
        currentWindBar.setBackground(skin.getDrawable("green"));
        windLevelTableAu.add(currentWindBar).height(columnHeight).expandX().fill();
        windLevelTableAu.row();

        Label practiceButtonAu = new Label("OC", skin, "small-semi-shine");
        practiceButtonAu.setAlignment(Align.center);

        windLevelTableAu.add(practiceButtonAu).height(rowHeight).growX();

        windLevelTableAu.row();
        windLevelTableAu.add().height(gapTiny);

        columnHeight = (int)(euRatio * maxHeight) + 1;

        windLevelTableEu.bottom();
        windLevelTableEu.columnDefaults(0).width(barWidth);
        windLevelTableEu.add(windBarEu).height(maxHeight - columnHeight);
        windLevelTableEu.row();

        currentWindBar = new Container<Table>();
        currentWindBar.setBackground(skin.getDrawable("cyan"));
        windLevelTableEu.add(currentWindBar).height(columnHeight).expandX().fill();
        windLevelTableEu.row();

        Label championButtonAb = new Label("EU", skin, "small-semi-shine");
        championButtonAb.setAlignment(Align.center);

        windLevelTableEu.add(championButtonAb).height(rowHeight).growX();

        windLevelTableEu.row();
        windLevelTableEu.add().height(gapTiny);

        columnHeight = (int)(naRatio * maxHeight) + 1;

        windLevelTableNa.bottom();
        windLevelTableNa.columnDefaults(0).width(barWidth);
        windLevelTableNa.add(windBarNa).height(maxHeight - columnHeight);
        windLevelTableNa.row();

        currentWindBar = new Container<Table>();
        currentWindBar.setBackground(skin.getDrawable("red"));
        windLevelTableNa.add(currentWindBar).height(columnHeight).expandX().fill();
        windLevelTableNa.row();

        Label championButtonBb = new Label("NA", skin, "small-semi-shine");
        championButtonBb.setAlignment(Align.center);

        windLevelTableNa.add(championButtonBb).height(rowHeight).growX();

        windLevelTableNa.row();
        windLevelTableNa.add().height(gapTiny);

        columnHeight = (int)(saRatio * maxHeight) + 1;

        windLevelTableSa.bottom();
        windLevelTableSa.columnDefaults(0).width(barWidth);
        windLevelTableSa.add(windBarSa).height(maxHeight - columnHeight);
        windLevelTableSa.row();

        currentWindBar = new Container<Table>();
        currentWindBar.setBackground(skin.getDrawable("orange"));
        windLevelTableSa.add(currentWindBar).height(columnHeight).expandX().fill();
        windLevelTableSa.row();

        Label championButtonCb = new Label("SA", skin, "small-semi-shine");
        championButtonCb.setAlignment(Align.center);
        windLevelTableSa.add(championButtonCb).height(rowHeight).growX();

        windLevelTableSa.row();
        windLevelTableSa.add().height(gapTiny);
    }

    /**
     * Places six continent labels around the map and a fraction at the centre, then passes the map
     * geometry and completion shares to countryMap. Each continent has a title and a solved/total
     * count on the same spot, and the two swap by fading every 3.5 s in a 7 s loop.
     */
    public void addContinentCounts(Table table)
    {
        // Draws once so the table has its size and position for the calculations below.
        game.stage.draw();

        Label afTitle = new Label("AF", skin, "small");
        Color regionColor = UiConstants.khaki;
        afTitle.setColor(regionColor);
        afTitle.addAction(Actions.forever(Actions.sequence(Actions.delay(3f), Actions.fadeOut(0.5f), Actions.delay(3f), Actions.fadeIn(0.5f))));
        table.addActor(afTitle);

        Label afCount = new Label(afSolvedCount + "/" + afTotal, skin, "small");
        afCount.setColor(regionColor);
        // The counts start transparent and fade in as the titles fade out.
        afCount.addAction(Actions.fadeOut(0.0f));
        afCount.addAction(Actions.forever(Actions.sequence(Actions.delay(3f), Actions.fadeIn(0.5f), Actions.delay(3f), Actions.fadeOut(0.5f))));
        table.addActor(afCount);

        Label asTitle = new Label("AS", skin, "small");
        regionColor = UiConstants.indigo;
        asTitle.setColor(regionColor);
        asTitle.addAction(Actions.forever(Actions.sequence(Actions.delay(3f), Actions.fadeOut(0.5f), Actions.delay(3f), Actions.fadeIn(0.5f))));
        table.addActor(asTitle);

        Label asCount = new Label(asSolvedCount + "/" + asTotal, skin, "small");
        asCount.setColor(regionColor);
        asCount.addAction(Actions.fadeOut(0.0f));
        asCount.addAction(Actions.forever(Actions.sequence(Actions.delay(3f), Actions.fadeIn(0.5f), Actions.delay(3f), Actions.fadeOut(0.5f))));
        table.addActor(asCount);

        Label saTitle = new Label("SA", skin, "small");
        regionColor = UiConstants.brown;
        saTitle.setColor(regionColor);
        saTitle.addAction(Actions.forever(Actions.sequence(Actions.delay(3f), Actions.fadeOut(0.5f), Actions.delay(3f), Actions.fadeIn(0.5f))));
        table.addActor(saTitle);

        Label saCount = new Label(saSolvedCount + "/" + saTotal, skin, "small");
        saCount.setColor(regionColor);
        saCount.addAction(Actions.fadeOut(0.0f));
        saCount.addAction(Actions.forever(Actions.sequence(Actions.delay(3f), Actions.fadeIn(0.5f), Actions.delay(3f), Actions.fadeOut(0.5f))));
        table.addActor(saCount);

        Label ocTitle = new Label("OC", skin, "small");
        regionColor = UiConstants.jade;
        ocTitle.setColor(regionColor);
        ocTitle.addAction(Actions.forever(Actions.sequence(Actions.delay(3f), Actions.fadeOut(0.5f), Actions.delay(3f), Actions.fadeIn(0.5f))));
        table.addActor(ocTitle);

        Label ocCount = new Label(auSolvedCount + "/" + auTotal, skin, "small");
        ocCount.setColor(regionColor);
        ocCount.addAction(Actions.fadeOut(0.0f));
        ocCount.addAction(Actions.forever(Actions.sequence(Actions.delay(3f), Actions.fadeIn(0.5f), Actions.delay(3f), Actions.fadeOut(0.5f))));
        table.addActor(ocCount);

        Label naTitle = new Label("NA", skin, "small");
        regionColor = UiConstants.maroon;
        naTitle.setColor(regionColor);
        naTitle.addAction(Actions.forever(Actions.sequence(Actions.delay(3f), Actions.fadeOut(0.5f), Actions.delay(3f), Actions.fadeIn(0.5f))));
        table.addActor(naTitle);

        Label naCount = new Label(naSolvedCount + "/" + naTotal, skin, "small");
        naCount.setColor(regionColor);
        naCount.addAction(Actions.fadeOut(0.0f));
        naCount.addAction(Actions.forever(Actions.sequence(Actions.delay(3f), Actions.fadeIn(0.5f), Actions.delay(3f), Actions.fadeOut(0.5f))));
        table.addActor(naCount);

        Label euTitle = new Label("EU", skin, "small");
        regionColor = UiConstants.ocean;
        euTitle.setColor(regionColor);
        euTitle.addAction(Actions.forever(Actions.sequence(Actions.delay(3f), Actions.fadeOut(0.5f), Actions.delay(3f), Actions.fadeIn(0.5f))));
        table.addActor(euTitle);

        Label euCount = new Label(euSolvedCount + "/" + euTotal, skin, "small");
        euCount.setColor(regionColor);
        euCount.addAction(Actions.fadeOut(0.0f));
        euCount.addAction(Actions.forever(Actions.sequence(Actions.delay(3f), Actions.fadeIn(0.5f), Actions.delay(3f), Actions.fadeOut(0.5f))));
        table.addActor(euCount);

        // The centre fraction shows solved countries above a thin line and all countries (solved
        // plus unsolved) below it; the line is screenWidth/360 high, 3 pixels at a width of 1080.
        Table vTable = new Table();
        vTable.add(new Label(" " + gameCount + " ", skin, "small-more-lighter"));
        vTable.row();

        Container<Label> lineContainer = new Container<Label>();
        lineContainer.setBackground(skin.getDrawable("more-lighter"));
        vTable.add(lineContainer).height(screenWidth / 360).growX();

        vTable.row();
        vTable.add(new Label(" " + (gameCount + unfinishedGames) + " " , skin, "small-more-lighter"));

        table.addActor(vTable);
        // labelWidth takes the cap height, which widens the label ring radius below.
        labelWidth = game.uiContext.fonts.smallFont.getCapHeight();
        labelHeight = game.uiContext.fonts.smallFont.getLineHeight();
        // Map centre in stage coordinates: the table centre, offset by game.sideMargin on both
        // axes, with the Y positions of the table and the bottom panel added.
        centerPoint = new Vector2(table.getWidth() * 0.5f + game.sideMargin, table.getY() + bottomPanel.getY() + game.sideMargin  + table.getHeight() * 0.5f);
        vTable.setPosition(table.getWidth() / 2f, table.getHeight() / 2f, Align.center);

        // At a width of 1080 with a 20-pixel cap height, this is 108 + 40 = 148 pixels from the
        // centre.
        radius = mapRadius * 0.5f + labelWidth * 2;

        // Uses the same 36° layout as addRegionIcons, but the upper and lower points are moved 20%
        // of a line height further from the centre.
        mapPointAf = new Vector2(radius * (float)Math.sin(0.62831853071795864769252867665590 *1) + (table.getWidth() / 2f), radius * (float)Math.cos(0.62831853071795864769252867665590 *1) + (table.getHeight() / 2f) + labelHeight * 0.2f);
        afTitle.setPosition(mapPointAf.x, mapPointAf.y, Align.left);
        afCount.setPosition(mapPointAf.x, mapPointAf.y, Align.left);

        mapPointAs = new Vector2(radius + (table.getWidth() * 0.5f), table.getHeight() / 2f);
        asTitle.setPosition(mapPointAs.x, mapPointAs.y, Align.left);
        asCount.setPosition(mapPointAs.x, mapPointAs.y, Align.left);

        mapPointAu = new Vector2( mapPointAf.x, -radius * (float)Math.cos(0.62831853071795864769252867665590 *1) + (table.getHeight() / 2f)  - labelHeight * 0.2f);
        saTitle.setPosition(mapPointAu.x, mapPointAu.y, Align.left);
        saCount.setPosition(mapPointAu.x, mapPointAu.y, Align.left);

        mapPointEu = new Vector2( (table.getWidth() * 0.5f) - radius * (float)Math.sin(0.62831853071795864769252867665590 *1), mapPointAu.y);
        // Labels left of the centre are right-aligned to their points and those on the right are
        // left-aligned, so all text extends away from the centre.
        ocTitle.setPosition(mapPointEu.x, mapPointEu.y, Align.right);
        ocCount.setPosition(mapPointEu.x, mapPointEu.y, Align.right);

        mapPointNa = new Vector2( (table.getWidth() * 0.5f) -radius, mapPointAs.y);
        naTitle.setPosition(mapPointNa.x, mapPointNa.y, Align.right);
        naCount.setPosition(mapPointNa.x, mapPointNa.y, Align.right);

        mapPointSa = new Vector2( mapPointEu.x, mapPointAf.y);
        euTitle.setPosition(mapPointSa.x, mapPointSa.y, Align.right);
        euCount.setPosition(mapPointSa.x, mapPointSa.y, Align.right);

        // Sends the renderer the radius, the centre and the six completion shares in af, as, au,
        // eu, na, sa order.
        countryMap.markDirty();
        countryMap.updateUniforms(mapRadius, centerPoint, afCompletion, asCompletion, auCompletion, euCompletion, naCompletion, saCompletion);
    }

    /**
     * Fills improveTable with as many names from queryResult as its height allows, or with a
     * three-line message when the list is empty. When not all names fit, the last line becomes
     * "AND n MORE". Expanding empty rows above and below centre the content.
     */
    public final void addImproveList(Stack stack)
    {
        // Each row is 1.5 line heights of the small font.
        final int TABLE_HEIGHT = (int)(game.uiContext.fonts.smallFont.getLineHeight() * 1.5f);
        // this table lists the countries to improve
        improveTable = new Table();
        improveTable.setFillParent(true);
        stack.addActor(improveTable);

        // Lays the stack out so improveTable.getHeight() is set before the number of rows is
        // computed.
        game.stage.draw();

        improveTable.setBackground(skin.getDrawable("light"));

        improveTable.top();

        Label labelLabel = new Label(game.uiContext.bundle.get("to_improve"), skin, "small-soft");
        labelLabel.setAlignment(Align.center);

        Container<Label> labelContainer = new Container<Label>(labelLabel);
        labelContainer.setBackground(skin.getDrawable("lighter"));
        improveTable.add(labelContainer).height(rowHeight * 1.2f).expandX().fill();

        improveTable.row();

        Container<Label> lineContainer = new Container<Label>();
        lineContainer.setBackground(skin.getDrawable("purple"));
        improveTable.add(lineContainer).height(dividerHeight).growX();

        improveTable.row();

        String labelString;

        if(queryResult.size != 0)
        {
            improveTable.add().expandY();
            improveTable.row();

            // The number of rows that fit, minus two for the title and the divider; a result of 2
            // is raised to 3.
            int toFill = (int)improveTable.getHeight()/TABLE_HEIGHT - 2;
            if(toFill == 2) toFill =  toFill + 1;
            // With toFill at 4: 3 names are all shown here; with 4 names, 3 are shown here and the
            // fourth below; with 7 names, 3 are shown followed by "AND 4 MORE". Every name is thus
            // either shown or counted.
            int maxFill = queryResult.size < toFill ? queryResult.size : toFill - 1;

            for (int i = 0; i < maxFill; i++)
            {
                labelString = (String)queryResult.get(i);

                // Names longer than 21 characters keep 20 characters plus "...".
                if(labelString.length() > 21) labelString = labelString.substring(0, 20) + "...";

                improveTable.add(new Label(labelString, skin, "small-semi-shine")).height(TABLE_HEIGHT);
                improveTable.row();
            }

            if(queryResult.size == toFill)
            {
                labelString = (String)queryResult.get(queryResult.size - 1);

                if(labelString.length() > 21) labelString = labelString.substring(0, 20) + "...";

                improveTable.add(new Label(labelString, skin, "small-semi-shine")).height(TABLE_HEIGHT);
            }
            else if(queryResult.size > toFill)
            {
                Table tooltipTable = new Table();
                tooltipTable.add(new Label(game.uiContext.bundle.get("AND") + " ", skin, "small-semi-shine"));
                // Counts the names not shown, size − toFill + 1, since the loop showed toFill − 1
                // names.
                tooltipTable.add(new Label("" + (queryResult.size - toFill + 1), skin, "small-shine"));
                tooltipTable.add(new Label(" " + game.uiContext.bundle.get("MORE"), skin, "small-semi-shine"));

                improveTable.add(tooltipTable).height(TABLE_HEIGHT);
            }
        }
        else
        {
            improveTable.add().expandY();

            improveTable.row();

            // With an empty list, a player with a completed game sees the NO_LIMITS, FOR and
            // PERFECT lines; any other player sees COMPLETE, AT_LEAST and ONE_GAME.
            if(completedGames > 0)
            {
                improveTable.add(new Label(game.uiContext.bundle.get("NO_LIMITS"), skin, "small-gold")).height(TABLE_HEIGHT);
                improveTable.row();
                improveTable.add(new Label(game.uiContext.bundle.get("FOR"), skin, "small-gold")).height(TABLE_HEIGHT);
                improveTable.row();
                improveTable.add(new Label(game.uiContext.bundle.get("PERFECT"), skin, "small-gold")).height(TABLE_HEIGHT);
            }
            else
            {
                improveTable.add(new Label(game.uiContext.bundle.get("COMPLETE"), skin, "small-semi-shine")).height(TABLE_HEIGHT);
                improveTable.row();
                improveTable.add(new Label(game.uiContext.bundle.get("AT_LEAST"), skin, "small-semi-shine")).height(TABLE_HEIGHT);
                improveTable.row();
                improveTable.add(new Label(game.uiContext.bundle.get("ONE_GAME"), skin, "small-semi-shine")).height(TABLE_HEIGHT);
            }
        }

        improveTable.row();
        improveTable.add().expandY();
    }

    /**
     * Hides the fails list and shows whichever stats layer was built. Only statsTable carries the
     * map, so the map's dirty flag is set again only in that case.
     */
    public void showStats()
    {
        failsTable.setVisible(false);

        if (breakTable != null) breakTable.setVisible(true);

        if (statsTable != null)
        {
            statsTable.setVisible(true);
            countryMap.markDirty();
        }
    }

    /**
     * Reads the player's progress in four steps. First the per-country rows of the player's table
     * joined with countries, then the player's users row, then one average-fails query per
     * continent, and last the names of countries to improve. The twelve per-continent solved and
     * unsolved counts are zeroed first.
     */
    public void loadStats()
    {
        afSolvedCount = 0;
        asSolvedCount = 0;
        auSolvedCount = 0;
        euSolvedCount = 0;
        naSolvedCount = 0;
        saSolvedCount = 0;
        afUnsolvedCount = 0;
        asUnsolvedCount = 0;
        auUnsolvedCount = 0;
        euUnsolvedCount = 0;
        naUnsolvedCount = 0;
        saUnsolvedCount = 0;

        String userTableName = userTable();

        // Selects fom_time, the continent id and fom_fails, one row for each country of the
        // player.
        game.queryResult = game.database.query("SELECT " + userTableName + ".fom_time, countries.continent_id, " + userTableName + ".fom_fails " + "FROM " + userTableName + ", countries " + "WHERE " + userTableName + "._id = countries._id;");

        // a negative fom_time marks a country not yet finished
        while(game.queryResult.moveToNext())
        {
            if(game.queryResult.getInt(0) < 0)
            {
                // A continent id other than the six cases is still counted here but matches no
                // case, so no continent field changes.
                unfinishedGames++;

                switch(game.queryResult.getString(1))
                {
                    case "af":
                        afUnsolvedCount++;

                        // Any fom_fails above zero counts the country into failingGames and clears
                        // its continent's complete flag; the solved branch below does the same.
                        if(game.queryResult.getInt(2) > 0)
                        {
                            failingGames++;
                            afComplete = false;
                        }

                        break;
                    case "as":
                        asUnsolvedCount++;

                        if(game.queryResult.getInt(2) > 0)
                        {
                            failingGames++;
                            asComplete = false;
                        }

                        break;
                    case "au":
                        auUnsolvedCount++;

                        if(game.queryResult.getInt(2) > 0)
                        {
                            failingGames++;
                            auComplete = false;
                        }

                        break;
                    case "eu":
                        euUnsolvedCount++;

                        if(game.queryResult.getInt(2) > 0)
                        {
                            failingGames++;
                            euComplete = false;
                        }

                        break;
                    case "na":
                        naUnsolvedCount++;

                        if(game.queryResult.getInt(2) > 0)
                        {
                            failingGames++;
                            naComplete = false;
                        }

                        break;
                    case "sa":
                        saUnsolvedCount++;

                        if(game.queryResult.getInt(2) > 0)
                        {
                            failingGames++;
                            saComplete = false;
                        }

                        break;
                }
            }
            else
            {
                gameCount++;

                switch(game.queryResult.getString(1))
                {
                    case "af":
                        afSolvedCount++;

                        if(game.queryResult.getInt(2) > 0)
                        {
                            failingGames++;
                            afComplete = false;
                        }

                        break;
                    case "as":
                        asSolvedCount++;

                        if(game.queryResult.getInt(2) > 0)
                        {
                            failingGames++;
                            asComplete = false;
                        }

                        break;
                    case "au":
                        auSolvedCount++;

                        if(game.queryResult.getInt(2) > 0)
                        {
                            failingGames++;
                            auComplete = false;
                        }

                        break;
                    case "eu":
                        euSolvedCount++;

                        if(game.queryResult.getInt(2) > 0)
                        {
                            failingGames++;
                            euComplete = false;
                        }

                        break;
                    case "na":
                        naSolvedCount++;

                        if(game.queryResult.getInt(2) > 0)
                        {
                            failingGames++;
                            naComplete = false;
                        }

                        break;
                    case "sa":
                        saSolvedCount++;

                        if(game.queryResult.getInt(2) > 0)
                        {
                            failingGames++;
                            saComplete = false;
                        }

                        break;
                }
            }
        }

        // A continent with no solved country is never complete, even without any fails.
        if(afSolvedCount < 1) afComplete = false;
        if(asSolvedCount < 1) asComplete = false;
        if(auSolvedCount < 1) auComplete = false;
        if(euSolvedCount < 1) euComplete = false;
        if(naSolvedCount < 1) naComplete = false;
        if(saSolvedCount < 1) saComplete = false;

        afTotal = afSolvedCount + afUnsolvedCount;
        asTotal = asSolvedCount + asUnsolvedCount;
        auTotal = auSolvedCount + auUnsolvedCount;
        euTotal = euSolvedCount + euUnsolvedCount;
        naTotal = naSolvedCount + naUnsolvedCount;
        saTotal = saSolvedCount + saUnsolvedCount;

        // Float division; for example, 12 solved of 48 gives 0.25.
        afCompletion = afSolvedCount / (float) afTotal;
        asCompletion = asSolvedCount / (float) asTotal;
        auCompletion = auSolvedCount / (float) auTotal;
        euCompletion = euSolvedCount / (float) euTotal;
        naCompletion = naSolvedCount / (float) naTotal;
        saCompletion = saSolvedCount / (float) saTotal;

        // Single quotes in the player name are doubled, which is how SQL writes a quote inside a
        // string literal.
        game.queryResult = game.database.query("SELECT fom_time, fom_completed, fom_hscore_perc_time, fom_avg_perc_time, fom_points, fom_unfailing, fom_hscore_points, fom_avg_fails, fom_over, fom_hscore_fails FROM users WHERE name = '" + game.playerName.replace("'", "''") + "'");

        if(game.queryResult.moveToNext())
        {
            totalTime = game.queryResult.getInt(0);
            completedGames = game.queryResult.getInt(1);
            avgTime = game.queryResult.getFloat(2);
            avgPercTime = game.queryResult.getFloat(3);
            scorePoints = game.queryResult.getInt(4);
            perfectGames = game.queryResult.getInt(5);
            highScorePoints = game.queryResult.getInt(6);
            failsPerGame = game.queryResult.getFloat(7);
            // firstGame stays true unless fom_over is below 1.
            if(game.queryResult.getInt(8) < 1) firstGame = false;
            totalFails = game.queryResult.getInt(9);

            // Average seconds per solved country, truncated to one decimal. For example, 125 s
            // over 4 countries gives 31.25; times 10 is 312.5, (int) gives 312, and times 0.1
            // gives 31.2.
            if(gameCount > 0) secondsPerCity = (int)( (totalTime * 1f / gameCount) * 10 ) * 0.1f;

            if( firstGame && ( completedGames < 1) ) notStarted = true;
            if( !firstGame && ( totalTime == 0) ) notStarted = true;
        }
        else
        {
            // Without a users row the stats fields keep their defaults, the intro is shown, and
            // the remaining queries are skipped.
            game.mainTable.setVisible(false);
            game.showIntro();

            return;
        }

        // Count and mean of fom_avg_fails over the player's countries of one continent that have a
        // value ≥ 0. The count check avoids using the average of an empty set, which SQL returns
        // as NULL.
        game.queryResult = game.database.query("SELECT COUNT (*), AVG (fom_avg_fails) FROM " + userTableName + " WHERE continent_id = 'af' AND fom_avg_fails >= 0");

        if(game.queryResult.moveToNext() && game.queryResult.getFloat(0) > 0)
        {
            afAvgFails = game.queryResult.getFloat(1);
            // The ratio is clamp(1 − avgFails, 0, 1) × rated / total. An average of 0.2 over 10
            // rated countries out of 40 gives 0.8 × 10 / 40 = 0.2, and an average of 1 or more
            // gives 0.
            afRatio = MathUtils.clamp(1f - afAvgFails, 0f, 1f) * game.queryResult.getInt(0) / (float) afTotal;
        }

        game.queryResult = game.database.query("SELECT COUNT (*), AVG (fom_avg_fails) FROM " + userTableName + " WHERE continent_id = 'as' AND fom_avg_fails >= 0");

        if(game.queryResult.moveToNext() && game.queryResult.getFloat(0) > 0)
        {
            asAvgFails = game.queryResult.getFloat(1);
            asRatio = MathUtils.clamp(1f - asAvgFails, 0f, 1f) * game.queryResult.getInt(0) / (float) asTotal;
        }

        game.queryResult = game.database.query("SELECT COUNT (*), AVG (fom_avg_fails) FROM " + userTableName + " WHERE continent_id = 'au' AND fom_avg_fails >= 0");

        if(game.queryResult.moveToNext() && game.queryResult.getFloat(0) > 0)
        {
            auAvgFails = game.queryResult.getFloat(1);
            auRatio = MathUtils.clamp(1f - auAvgFails, 0f, 1f) * game.queryResult.getInt(0) / (float) auTotal;
        }

        game.queryResult = game.database.query("SELECT COUNT (*), AVG (fom_avg_fails) FROM " + userTableName + " WHERE continent_id = 'eu' AND fom_avg_fails >= 0");

        if(game.queryResult.moveToNext() && game.queryResult.getFloat(0) > 0)
        {
            euAvgFails = game.queryResult.getFloat(1);
            euRatio = MathUtils.clamp(1f - euAvgFails, 0f, 1f) * game.queryResult.getInt(0) / (float) euTotal;
        }

        game.queryResult = game.database.query("SELECT COUNT (*), AVG (fom_avg_fails) FROM " + userTableName + " WHERE continent_id = 'na' AND fom_avg_fails >= 0");

        if(game.queryResult.moveToNext() && game.queryResult.getFloat(0) > 0)
        {
            naAvgFails = game.queryResult.getFloat(1);
            naRatio = MathUtils.clamp(1f - naAvgFails, 0f, 1f) * game.queryResult.getInt(0) / (float) naTotal;
        }

        game.queryResult = game.database.query("SELECT COUNT (*), AVG (fom_avg_fails) FROM " + userTableName + " WHERE continent_id = 'sa' AND fom_avg_fails >= 0");

        if(game.queryResult.moveToNext() && game.queryResult.getFloat(0) > 0)
        {
            saAvgFails = game.queryResult.getFloat(1);
            saRatio = MathUtils.clamp(1f - saAvgFails, 0f, 1f) * game.queryResult.getInt(0) / (float) saTotal;
        }

        // Cleared so the list holds only the names from this load.
        queryResult.clear();

        // Selects countries whose fom_avg_fails is above 0.45, worst first; the float is
        // concatenated as the text 0.45. Only the localized name column is kept.
        game.queryResult = game.database.query("SELECT " + userTableName + "._id, countries." + game.uiContext.bundle.get("localField") + " FROM " + userTableName + ", countries " +
        "WHERE " + userTableName + ".fom_avg_fails > " + 0.45f + " " +
        "AND " + userTableName + "._id = countries._id " +
        "ORDER BY " + userTableName + ".fom_avg_fails DESC");

        while (game.queryResult.moveToNext()) queryResult.add( (String)game.queryResult.getString(1) );
    }

    /**
     * Switches the high-score stack to the averages list, checking allButton and unchecking
     * avgButton.
     */
    public void showAverages()
    {
        avgButton.setChecked(false);
        allButton.setChecked(true);
        highScoreTable.setVisible(false);
        averagesScroll.setVisible(true);
    }

    /**
     * Opens a modal confirmation over the screen. Cancel restores input and the saved flag. OK
     * hides the buttons, shows the progress bar and resets the stored progress on a new thread,
     * then posts the UI follow-up to the render thread, where scene2d actors are updated.
     */
    public void showBreakDialog()
    {
        // Stops the running actions on rootGroup before the popup is replaced.
        game.rootGroup.clearActions();

        // An existing popup is removed first. When currentScreen is null, the flag saved by that
        // popup is put back, so the save below reads the original value.
        if(game.popupTable != null)
        {
            game.rootGroup.removeActor(game.popupTable);
            if(game.game.currentScreen == null) if(game.musicPlayer != null) game.musicPlayer.setDirty( game.wasMusicPlaying );
        }

        // Blocks input to the main table while the popup is open; Cancel and a successful reset
        // turn it back on.
        game.mainTable.setTouchable(Touchable.disabled);

        // game.musicPlayer holds countryMap while the stats layer is shown; its dirty flag is
        // saved in wasMusicPlaying and cleared while the popup is open.
        if(game.musicPlayer != null)
        {
            game.wasMusicPlaying = game.musicPlayer.isDirty();
            game.musicPlayer.clearDirty();
        }

        game.popupTable = new Table();
        game.popupTable.setBackground(skin.getDrawable("shadow"));
        game.popupTable.setFillParent(true);
        game.rootGroup.addActor(game.popupTable);

        final Table tempTable = new Table();
        tempTable.setBackground(skin.getDrawable("medium"));
        tempTable.pad(gapMedium);
        game.popupTable.add(tempTable);

        final Label messageLabel = new Label(game.uiContext.bundle.get("break_game"), skin, "default-semi-shine");
        messageLabel.setWrap(true);

        tempTable.add(messageLabel).expandX().fill().padBottom(gapTiny).colspan(2);

        // A fill 1 pixel wide and width/60 high (18 pixels at a width of 1080), which the bar
        // stretches as its knobBefore drawable.
        Pixmap pixmap = new Pixmap(1, screenWidth / 60, Pixmap.Format.RGBA8888);
        pixmap.setColor(UiConstants.violetBlue);
        pixmap.fill();
        // The previous texture is released before a new one replaces it.
        if (barTexture != null) barTexture.dispose();
        barTexture = new Texture(pixmap);
        TextureRegion textureRegion = new TextureRegion(barTexture);
        TextureRegionDrawable textureDrawable = new TextureRegionDrawable(textureRegion);
        // The pixmap can be disposed once the Texture has been built from it.
        pixmap.dispose();

        ProgressBar.ProgressBarStyle style = new ProgressBar.ProgressBarStyle();
        style.knobBefore = textureDrawable;
        // The range is 0 to 100 in steps of 0.01, with no animation, so values set during the
        // reset show at once.
        progressBar = new ProgressBar(0, 100, 0.01f, false, style);
        progressBar.setAnimateDuration(0);
        progressBar.setVisible(false);

        tempTable.row();

        tempTable.add(progressBar).height(screenWidth / 60).expandX().fill().padBottom(gapMedium).colspan(2);

        final TextButton cancelButton = new TextButton(game.uiContext.bundle.get("Cancel"), skin, "more-lighter-small");

        cancelButton.addListener(new ChangeListener()
        {
            @Override
            public void changed(ChangeEvent event, Actor actor)
            {
                game.uiContext.sounds.applyVolume(game.uiContext.sounds.clickSound);
                if (game.saveData.vibrationEnabled) Gdx.input.vibrate(75);
                // Cancel undoes the opening steps: input back on, dirty flag restored, popup
                // removed, and the bar texture released.
                game.mainTable.setTouchable(Touchable.enabled);
                if(game.musicPlayer != null) game.musicPlayer.setDirty(game.wasMusicPlaying);
                game.rootGroup.removeActor(game.popupTable);
                game.popupTable = null;
                if (barTexture != null) barTexture.dispose();
                barTexture = null;
            }
        }
        );

        final TextButton okButton = new TextButton(game.uiContext.bundle.get("OK"), skin, "purple-small");

        okButton.addListener(new ChangeListener()
        {
            @Override
            public void changed(ChangeEvent event, Actor actor)
            {
                // Stays set for the whole reset; both posted runnables clear it.
                game.dialogLocked = true;

                tempTable.setTouchable(Touchable.disabled);
                okButton.setVisible(false);
                cancelButton.setVisible(false);
                progressBar.setVisible(true);
                messageLabel.setText(game.uiContext.bundle.get("wait"));

                game.uiContext.sounds.applyVolume(game.uiContext.sounds.clickSound);
                if (game.saveData.vibrationEnabled) Gdx.input.vibrate(75);

                Thread thread = new Thread(new Runnable()
                {
                    public void run()
                    {
                        // Runs off the render thread and receives the progress bar. A true result
                        // closes the dialog; a false one only clears dialogLocked.
                        if (game.database.resetFomWithBar(game.playerName, progressBar))
                        {
                            Gdx.app.postRunnable(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    game.mainTable.setTouchable(Touchable.enabled);

                                    if(game.popupTable != null)
                                    {
                                        game.rootGroup.removeActor(game.popupTable);
                                        game.popupTable = null;
                                    }

                                    if (barTexture != null) barTexture.dispose();
                                    barTexture = null;
                                    // Refreshes the points, then selects the current mode again so
                                    // it is built from the reset data.
                                    game.refreshPoints();
                                    game.selectMode(game.currentMode);
                                    game.dialogLocked = false;
                                }
                            }
                            );
                        }
                        else
                        {
                            Gdx.app.postRunnable(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    game.dialogLocked = false;
                                }
                            }
                            );
                        }
                    }
                });

                thread.start();
            }
        }
        );

        tempTable.row();

        // Each button is (width − 4 × gapMedium − gapSmall) / 2 wide, which is (1080 − 180 − 9) /
        // 2 = 445 pixels at a width of 1080.
        tempTable.add(okButton).height(rowHeight * 2).width((screenWidth - gapMedium * 4 - gapSmall) / 2).padRight(gapSmall).fill();
        tempTable.add(cancelButton).height(rowHeight * 2).width((screenWidth - gapMedium * 4 - gapSmall) / 2).fill();
    }

    /**
     * Hides whichever stats layer exists, clears the map's dirty flag when the map layer is
     * hidden, and shows the fails list.
     */
    public void showFails()
    {
        if (breakTable != null) breakTable.setVisible(false);
        if (statsTable != null)
        {
            statsTable.setVisible(false);
            countryMap.clearDirty();
        }

        failsTable.setVisible(true);
    }

    /**
     * The reverse of showAverages: checks avgButton, unchecks allButton and shows highScoreTable.
     */
    public void showHighScore()
    {
        allButton.setChecked(false);
        avgButton.setChecked(true);
        averagesScroll.setVisible(false);
        highScoreTable.setVisible(true);
    }

    /**
     * The FomPanel is created on first use and kept; buildView runs on every call.
     */
    public void openEuScreen()
    {
        if (euScreen == null) euScreen = new FomPanel(game);
        euScreen.buildView();
    }

    /**
     * Wraps the player's table name in double quotes and doubles any double quote in the name,
     * which is SQL's form for a quoted identifier. The name a"b gives "user_a""b".
     */
    private String userTable()
    {
        return "\"user_" + game.playerName.replace("\"", "\"\"") + "\"";
    }
}
