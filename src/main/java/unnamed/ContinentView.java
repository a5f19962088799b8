/*
 * Builds and drives a libGDX scene2d statistics screen for one continent, selected by a two-letter
 * code. The constructor derives every size from the screen width, picks colours and two neighbour
 * screen ids for the code, then calls loadContinentData, which runs SQL queries against the
 * player's tables and fills the public counters and fail-name lists. buildMainUi, called
 * afterwards, reads those fields and assembles nested tables, stacks and buttons. The show and
 * hide methods then switch which layer of each stack is visible and start or pause the chart
 * renderer. The break dialog hands a database reset to a worker thread that posts its results back
 * to the render thread.
 */
package unnamed;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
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
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/**
 * State lives in public mutable fields: loadContinentData writes the figures and the build methods
 * copy them into labels, so a field changed after buildMainUi only appears once the UI is built
 * again. The class also writes shared GameScreen2 fields such as popupTable, musicPlayer,
 * placeholderTable, dialogLocked and queryResult.
 */
public class ContinentView {
    public final GameScreen2 game;
    public Button capitalsFailsButton;
    public Button flagsFailsButton;
    /**
     * Read from the ext_time column of the users_<code> row; it is shown through
     * UiConstants.formatTime in the status line and is the numerator of secPerCountry.
     */
    public int completedCount;
    /**
     * Sums of the per-country fail columns over this continent's rows of the player's table,
     * zeroed at the start of loadContinentData; a value below 1 makes the matching toggle button
     * untouchable.
     */
    public int statesFails;
    public int flagFails;
    public int capitalFails;
    /**
     * High-score fail counts read from the summary row; a negative value is shown as "-" instead
     * of a number.
     */
    public int highScoreStateFails;
    public int highScoreFlagFails;
    public int highScoreCapitalFails;
    /**
     * Read from ext_completed; above zero it switches an empty improve panel from the COMPLETE /
     * AT_LEAST / ONE_GAME lines to the NO_LIMITS / FOR / PERFECT lines, and below 1 on a finished
     * run it marks the run as not started.
     */
    public int completedGames;
    public int pointsCount;
    public int highScore;
    public int unfailingCount;
    /**
     * playedCount counts rows whose ext_cont_time is zero or more, while gamesCount counts every
     * row for this continent; playedPct and the fraction in the chart panel come from this pair.
     */
    public int playedCount = 0;
    public int gamesCount = 0;
    public int statesUnfailing;
    public int flagsUnfailing;
    public int capitalsUnfailing;
    public float highScorePercTime;
    public int width;
    public int height;
    /**
     * Stay at -1 when no summary row is found; any negative value, from here or from the database,
     * is shown as "--" in the averages tab.
     */
    public float avgStateFails = -1F;
    public float avgFlagFails = -1F;
    public float avgCapitalFails = -1F;
    public float avgPercTime;
    /**
     * Taken from game.uiContext in the constructor; every drawable and label style name below is
     * looked up in it.
     */
    public Skin skin;
    public final String continentCode;
    public Table mainTable;
    public TextButton highScoreButton;
    public TextButton avgButton;
    public Button statesFailsButton;
    /**
     * detailTable is the dark row holding the fail toggles and time stats; its y position is also
     * used to place the chart centre.
     */
    public Table detailTable;
    public Table statsTable;
    public Table statesTable = new Table();
    public Table flagsTable = new Table();
    public Table capitalsTable = new Table();
    /**
     * Holds the three fail-list tables plus one overlay; only one child is meant to be visible at
     * a time.
     */
    public Stack contentStack;
    /**
     * completedTable holds the legend and restrictedTable holds the chart; buildFailButtons
     * creates exactly one of them, so the show and hide methods null-check both.
     */
    public Table completedTable;
    public Table restrictedTable;
    /**
     * The four rotating panels of the right-hand stack, faded in turn by buildStatsStack.
     */
    public Table improveStatesTable;
    public Table improveFlagsTable;
    public Table improveCapitalsTable;
    public Table knowledgeTable;
    /**
     * Averages tab of the high-score card, hidden until showAvgView runs.
     */
    public ScrollPane avgScrollPane;
    public Button actionButton;
    /**
     * Created on the first startLoader call and reused afterwards.
     */
    public ExtModePanel continentLoader;
    /**
     * Start true and are only ever set false by loadContinentData, when the summed fails of that
     * kind are above zero; buildLegend colours each glyph from one of them.
     */
    public boolean noFails = true;
    public boolean statesClean = true;
    public boolean flagsClean = true;
    public boolean capitalsClean = true;
    /**
     * Created anew by each showBreakDialog and passed by the worker thread to
     * resetExtremesContinentWithBar.
     */
    public ProgressBar progressBar;
    /**
     * RGB of the continent colour, passed to chartView.drawProgress.
     */
    public Vector3 tint;
    public final int gap;
    public final int detailHeight;
    /**
     * Stays -1 unless a summary row exists and playedCount is above zero; buildTimeStats shows
     * "--" for any negative value.
     */
    public float secPerCountry = -1.0f;
    public final int halfPad;
    /**
     * Fractions from 0 to 1 rather than percents; buildKnowledgePanel multiplies by 100 when
     * formatting them.
     */
    public float statesPct = 0F;
    public float flagsPct = 0F;
    public float capitalsPct = 0F;
    /**
     * Built in the constructor for every view, but only started once the chart panel is built or
     * shown again.
     */
    public ProgressRenderer chartView;
    /**
     * Averages of the per-country average fail columns over the rated rows, the inputs to the
     * three percentages above.
     */
    public float sAvgRate = 0F;
    public float fAvgRate = 0F;
    public float cAvgRate = 0F;

    /**
     * Targets for game.selectMode from the two arrow buttons in the top row; for "af" screenIdA is
     * 22 and screenIdB is 2.
     */
    public int screenIdA;
    public int screenIdB;
    /**
     * Chart centre computed in buildChartPanel from the parent table's size and the detail table's
     * position.
     */
    public Vector2 anchorPoint;
    /**
     * Percentage from 0 to 100 of played rows among all rows, e.g. 12 played of 48 gives 25.
     */
    public float playedPct = 0F;
    /**
     * Font colours of the two arrow styles built in buildMainUi, chosen per continent.
     */
    public Color accent;
    public Color accentAlt;
    public int mediumSize;
    public final int smallPad;
    public final int pad;
    public final int rowHeight;
    public final int lineHeight;
    public final int margin;
    /**
     * Skin drawable name used for the thin separators and the summary title background.
     */
    public String styleName;
    /**
     * Filled by loadContinentData with names whose average fails exceed 0.45, highest first. Each
     * Keys list holds the matching _id at the same index as its Names list, and that key is the
     * region name in the tiny-flag atlas.
     */
    public Array<String> statesFailNames = new Array<>();
    public Array<String> flagFailNames = new Array<>();
    public Array<String> flagFailKeys = new Array<>();
    public Array<String> capitalFailNames = new Array<>();
    public Array<String> capitalFailKeys = new Array<>();
    /**
     * One and a half small-font line heights; the improve panels divide their height by it to
     * decide how many names fit.
     */
    public int labelRowHeight;
    public String pendingPurchaseText;
    /**
     * notStarted starts false and completed starts true; loadContinentData clears completed when
     * ext_over is below 1 and sets notStarted for a finished run with no completed games or an
     * unfinished run with zero time.
     */
    public boolean notStarted = false;
    public boolean completed = true;
    /**
     * Created by the first showBreakDialog and reused by later ones, so the bar fill is uploaded
     * only once.
     */
    private Texture breakBarTexture;

    /**
     * Sizes and colours are set before loadContinentData runs; labelRowHeight is set last and is
     * not read during loading.
     */
    public ContinentView(GameScreen2 game, String continentCode) {
        width = GameHolder.settings.getWidth();
        height = GameHolder.settings.getHeight();
        // Worked example for a width of 1080: gap 108, detailHeight 464, mediumSize 216, smallPad
        // 9, pad 45, halfPad 22, rowHeight 54, lineHeight 5 and margin 32, because each cast or
        // integer division drops the fraction.
        gap = (int) (width * 0.1f);
        detailHeight = (int) (width * 0.43f);
        mediumSize = (int) (width * 0.2f);
        smallPad = (width / 120);
        pad = width / 24;
        halfPad = (width / 48);
        rowHeight = width / 20;
        lineHeight = (width / 200);
        margin = (int) (width * 0.03f);

        this.game = game;
        this.continentCode = continentCode;
        skin = game.uiContext.skin;
        // Each known code fixes the tint, both neighbour screen ids, the two accent colours and
        // the skin style; for example "sa" sends the arrows to 2 and 25. Any other code falls to
        // the default branch, where both ids are 2, both accents are mid gray and the style is
        // cyan.
        switch (continentCode) {
            case "af":
                tint = new Vector3(UiConstants.paleYellow.r, UiConstants.paleYellow.g, UiConstants.paleYellow.b);
                screenIdB = 2;
                screenIdA = 22;
                accent = UiConstants.midGray;
                accentAlt = UiConstants.violetBlue;
                styleName = "yellow-tinted";
                break;
            case "as":
                screenIdB = 21;
                screenIdA = 23;
                tint = new Vector3(UiConstants.violetBlue.r, UiConstants.violetBlue.g, UiConstants.violetBlue.b);
                accent = UiConstants.paleYellow;
                accentAlt = UiConstants.mint;
                styleName = "purple-tinted";
                break;
            case "au":
                screenIdB = 22;
                screenIdA = 24;
                tint = new Vector3(UiConstants.mint.r, UiConstants.mint.g, UiConstants.mint.b);
                accent = UiConstants.violetBlue;
                accentAlt = UiConstants.azure;
                styleName = "green-tinted";
                break;
            case "eu":
                screenIdB = 23;
                screenIdA = 25;
                tint = new Vector3(Color.CYAN.r, Color.CYAN.g, Color.CYAN.b);
                accent = UiConstants.mint;
                accentAlt = UiConstants.coral;
                styleName = "cyan-tinted";
                break;
            case "na":
                screenIdB = 24;
                screenIdA = 26;
                tint = new Vector3(UiConstants.coral.r, UiConstants.coral.g, UiConstants.coral.b);
                accent = UiConstants.azure;
                accentAlt = UiConstants.orangeBright;
                styleName = "red-tinted";
                break;
            case "sa":
                screenIdB = 25;
                screenIdA = 2;
                tint = new Vector3(UiConstants.orangeBright.r, UiConstants.orangeBright.g, UiConstants.orangeBright.b);
                accent = UiConstants.coral;
                accentAlt = UiConstants.midGray;
                styleName = "orange-tinted";
                break;
            default:
                screenIdA = screenIdB = 2;
                tint = new Vector3(UiConstants.gold.r, UiConstants.gold.g, UiConstants.gold.b);
                accent = UiConstants.midGray;
                accentAlt = UiConstants.midGray;
                styleName = "cyan-tinted";
                break;
        }

        chartView = new ProgressRenderer(game, game.camera);
        pendingPurchaseText = game.uiContext.bundle.get("pending_purchase");
        // Must run before buildMainUi, whose builders read the fields it fills; when no summary
        // row exists it hides game.mainTable and calls game.showIntro instead.
        loadContinentData();
        labelRowHeight = (int) (game.uiContext.fonts.smallFont.getLineHeight() * 1.5f);
    }

    /**
     * Static accessors used by the toggle listeners to reach the other two buttons through
     * ContinentView.this.
     */
    public static Button getStatesFailsButton(ContinentView view) {
        return view.statesFailsButton;
    }

    public static Button getFlagsFailsButton(ContinentView view) {
        return view.flagsFailsButton;
    }

    public static Button getCapitalsFailsButton(ContinentView view) {
        return view.capitalsFailsButton;
    }

    /**
     * Opens a modal confirmation over the root group. It replaces any existing popup, blocks input
     * to game.mainTable and saves the music state so Cancel can restore it; OK swaps the buttons
     * for a progress bar and starts BreakGameThread, which closes the dialog on success.
     */
    public void showBreakDialog() {
        Table dialog;
        // Stops any running actions on the root group before the popup is swapped.
        game.rootGroup.clearActions();
        // A previous popup is removed first; when no screen is current, its saved music state is
        // handed back before being saved again below.
        if (game.popupTable != null) {
            game.rootGroup.removeActor(game.popupTable);
            if (game.game.currentScreen == null && game.musicPlayer != null) {
                game.musicPlayer.setDirty(game.wasMusicPlaying);
            }
        }
        game.mainTable.setTouchable(Touchable.disabled);

        // The current dirty state is kept in wasMusicPlaying and cleared while the dialog is up;
        // buildFailButtons may have made chartView the musicPlayer, so this also acts on the
        // chart.
        if (game.musicPlayer != null) {
            game.wasMusicPlaying = game.musicPlayer.isDirty();
            game.musicPlayer.clearDirty();
        }
        // The popup fills its parent with a shadow background and centres one two-column dialog
        // table.
        game.popupTable = new Table();
        game.popupTable.setBackground(skin.getDrawable("shadow"));
        game.popupTable.setFillParent(true);
        game.rootGroup.addActor(game.popupTable);
        dialog = new Table();
        dialog.setBackground(skin.getDrawable("medium"));
        dialog.pad(pad);
        game.popupTable.add(dialog);
        Label breakMsgLabel = new Label(game.uiContext.bundle.get("break_game"), skin, "default-semi-shine");
        breakMsgLabel.setWrap(true);

        dialog.add(breakMsgLabel).expandX().fill().padBottom(halfPad).colspan(2);
        // A strip 1 px wide and width/60 tall, filled mint, becomes the bar fill; the texture is
        // made only on the first call, and the pixmap is disposed once it is no longer needed for
        // that.
        Pixmap pixmap = new Pixmap(1, width / 60, Pixmap.Format.RGBA8888);
        pixmap.setColor(UiConstants.mint);
        pixmap.fill();
        if (breakBarTexture == null) breakBarTexture = new Texture(pixmap);
        TextureRegionDrawable tex5 = new TextureRegionDrawable(new TextureRegion(breakBarTexture));
        pixmap.dispose();
        ProgressBar.ProgressBarStyle progressBarStyle = new ProgressBar.ProgressBarStyle();
        progressBarStyle.knobBefore = tex5;
        // Range 0 to 100 with step 0.01 and no animation, so each set value shows at once; it
        // stays hidden until OK is pressed.
        progressBar = new ProgressBar(0, 100, 0.01f, false, progressBarStyle);
        progressBar.setAnimateDuration(0);
        progressBar.setVisible(false);
        dialog.row();
        dialog.add(progressBar).height(width / 60).expandX().fill().padBottom(pad).colspan(2);

        // Cancel gives input back to the main table, restores the saved music state and removes
        // the popup, leaving game.popupTable null for the next dialog.
        final TextButton cancelButton = new TextButton(game.uiContext.bundle.get("Cancel"), skin, "more-lighter-small");
        cancelButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                game.uiContext.sounds.applyVolume(game.uiContext.sounds.clickSound);
                if (game.saveData.vibrationEnabled) {
                    GameHolder.audio.vibrate(75);
                }
                game.mainTable.setTouchable(Touchable.enabled);
                if (game.musicPlayer != null) {
                    game.musicPlayer.setDirty(game.wasMusicPlaying);
                }
                game.rootGroup.removeActor(game.popupTable);
                game.popupTable = null;
            }
        });
        // OK sets game.dialogLocked, freezes the dialog, hides both buttons, shows the bar and the
        // wait text, then starts the worker; the database work runs off the render thread so
        // frames keep being drawn meanwhile.
        final TextButton okButton = new TextButton(game.uiContext.bundle.get("OK"), skin, "green-small");
        okButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                game.dialogLocked = true;
                dialog.setTouchable(Touchable.disabled);
                okButton.setVisible(false);
                cancelButton.setVisible(false);
                progressBar.setVisible(true);
                breakMsgLabel.setText(game.uiContext.bundle.get("wait"));
                game.uiContext.sounds.applyVolume(game.uiContext.sounds.clickSound);
                if (game.saveData.vibrationEnabled) {
                    GameHolder.audio.vibrate(75);
                }
                BreakGameThread thread = new BreakGameThread();
                thread.start();
            }
        });
        dialog.row();
        // Both buttons share the width left after four pads and one small pad; with width 1080
        // each gets (1080 - 180 - 9) / 2 = 445 by integer division.
        dialog.add(okButton).height(rowHeight * 2).width((width - pad * 4 - smallPad) / 2).padRight(smallPad).fill();
        dialog.add(cancelButton).height(rowHeight * 2).width((width - pad * 4 - smallPad) / 2).fill();
    }

    /**
     * Switches the card to the high-score tab; the buttons and panes are only assigned in
     * buildHighScorePanel, so this must run after buildMainUi.
     */
    public void showHighScoreView() {
        avgButton.setChecked(false);
        highScoreButton.setChecked(true);
        avgScrollPane.setVisible(false);
        statsTable.setVisible(true);
    }

    /**
     * Creates the ExtModePanel once and calls buildPanel on it every time.
     */
    public void startLoader() {
        if (continentLoader == null) {
            continentLoader = new ExtModePanel(game);
        }
        continentLoader.buildPanel();
    }

    /**
     * Hides whichever overlay exists and shows only the states list; chartView.clearDirty is the
     * counterpart of the start call made by hideStatesShowChart.
     */
    public void showStatesView() {
        if (completedTable != null) completedTable.setVisible(false);
        if (restrictedTable != null) {
            restrictedTable.setVisible(false);
            chartView.clearDirty();
        }
        statesTable.setVisible(true);
        flagsTable.setVisible(false);
        capitalsTable.setVisible(false);
    }

    /**
     * Builds the whole screen into a new mainTable placed in game.bottomStack: a top navigation
     * row, the detail row with fail toggles and time stats, the action button, the summary bar,
     * and a bottom row with the high-score card and the rotating panels. Each part is built by its
     * own builder into its own table or stack.
     */
    public void buildMainUi() {
        mainTable = new Table(skin);
        game.bottomStack.addActor(mainTable);
        // The same table is also kept as game.placeholderTable.
        game.placeholderTable = mainTable;
        mainTable.setBackground("medium");
        mainTable.top();
        Table topNays = new Table();
        mainTable.add(topNays).growX().colspan(2);
        mainTable.row();

        // Both arrow styles use the transparent clear drawable and differ only in font colour; the
        // checked-down colour is gold for both.
        TextButton.TextButtonStyle nextNavStyle = new TextButton.TextButtonStyle(skin.getDrawable("clear"), skin.getDrawable("clear"),
                skin.getDrawable("clear"), game.uiContext.fonts.defaultFont);
        nextNavStyle.fontColor = accent;
        nextNavStyle.checkedDownFontColor = UiConstants.gold;
        TextButton.TextButtonStyle prevNavStyle = new TextButton.TextButtonStyle(skin.getDrawable("clear"), skin.getDrawable("clear"),
                skin.getDrawable("clear"), game.uiContext.fonts.defaultFont);
        prevNavStyle.fontColor = accentAlt;
        prevNavStyle.checkedDownFontColor = UiConstants.gold;

        // This right-hand arrow uses the accentAlt style and goes to screenIdA; the left-hand one
        // below uses accent and goes to screenIdB.
        final Actor nextNavButton = new TextButton("Ъ", prevNavStyle);
        nextNavButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                game.uiContext.sounds.applyVolume(game.uiContext.sounds.flipSound);
                if (game.saveData.vibrationEnabled) {
                    GameHolder.audio.vibrate(75);
                }

                game.selectMode(screenIdA);
            }
        });
        final Actor nextRegionButton = new TextButton("Щ", nextNavStyle);
        nextRegionButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                game.uiContext.sounds.applyVolume(game.uiContext.sounds.flipSound);
                if (game.saveData.vibrationEnabled) {
                    GameHolder.audio.vibrate(75);
                }
                game.selectMode(screenIdB);
            }
        });
        // Each arrow blinks three times on a 2.2 s cycle (0.5 fade out, 0.1 pause, 0.5 fade in,
        // 1.1 pause) and then stays visible; the second waits 1.1 s first, so the two alternate.
        nextNavButton.addAction(Actions.repeat(3, Actions.sequence(Actions.fadeOut(0.5f), Actions.delay(0.1f), Actions.fadeIn(0.5f),
                Actions.delay(1.1f))));
        nextRegionButton.addAction(Actions.sequence(Actions.delay(1.1f),
                Actions.repeat(3, Actions.sequence(Actions.fadeOut(0.5f), Actions.delay(0.1f), Actions.fadeIn(0.5f),
                        Actions.delay(1.1f)))));

        // Cell order in the row is left arrow, title button, right arrow, each growing to share
        // the width.
        topNays.add(nextRegionButton).grow();

        Button.ButtonStyle topButtonsStyle = new Button.ButtonStyle(skin.getDrawable("clear"),
                skin.getDrawable("clear"), skin.getDrawable("clear"));

        // The middle button carries the continent title and the status line and opens the loader
        // panel when pressed.
        Button prevNavButton = new Button(topButtonsStyle);
        prevNavButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                game.uiContext.sounds.applyVolume(game.uiContext.sounds.switchSound);
                if (game.saveData.vibrationEnabled) {
                    GameHolder.audio.vibrate(75);
                }
                startLoader();
            }
        });
        topNays.add(prevNavButton).grow();
        topNays.add(nextNavButton).grow();

        Label myLabel;
        // For "na" and "sa" the bundle text for "am" is appended after the continent name.
        if (continentCode.equals("na") || continentCode.equals("sa")) {
            myLabel = new Label(game.uiContext.bundle.get(continentCode) + " " + game.uiContext.bundle.get("am"), skin, "bold-soft");
        } else {
            myLabel = new Label(game.uiContext.bundle.get(continentCode), skin, "bold-soft");
        }
        prevNavButton.add(myLabel).padTop(smallPad * 2).padBottom(smallPad);
        prevNavButton.row();
        Label statusLabel;
        Table statusCont = new Table();
        // When the billing state is not 1, a forever-blinking icon and the information text form
        // the status; otherwise the text is picked with notStarted first, then completed, then in
        // progress, the last two followed by the formatted completedCount.
        if (game.game.billing.getExtGameModeState() != 1) {
            Label infoIconLabel = new Label("І", skin, "icons-soft");
            statusCont.add(infoIconLabel).height(rowHeight).padRight(halfPad);
            infoIconLabel.addAction(BlinkActions.blink(BlinkActions.BlinkType.FOREVER_FAST_BLINK));
            statusLabel = new Label(game.uiContext.bundle.get("information"), skin, "default-gold");
        } else {
            String labelText = game.uiContext.bundle.get("in_progress") + " " + UiConstants.formatTime(completedCount);
            if (completed) {
                labelText = game.uiContext.bundle.get("completed_in") + " " + UiConstants.formatTime(completedCount);
            }
            if (notStarted) {
                labelText = game.uiContext.bundle.get("ready_to_start");
            }
            statusLabel = new Label(labelText, skin, "small-semi-shine");
        }
        statusCont.add(statusLabel).height(rowHeight);
        statusLabel.setAlignment(Align.center);

        prevNavButton.add(statusCont).height(rowHeight).padBottom(smallPad);

        // The detail row is detailHeight tall; its left column takes 60 % of the width inside two
        // pads and holds the fail toggles, the rest holds the time stats.
        detailTable = new Table(skin);
        detailTable.setBackground("dark");
        mainTable.add(detailTable).height(detailHeight).colspan(2).fillX();
        Table actions = new Table();
        detailTable.left();
        detailTable.add(actions).width((width - pad * 2) * 0.6f).expandY().fill();
        buildFailButtons(actions);

        Table statsBox = new Table();
        detailTable.add(statsBox).expand().fill();
        buildTimeStats(statsBox);

        mainTable.row();
        // The action button depends on the billing state: 1 starts or continues a game, 2 shows
        // the pending-purchase text and opens the store page, and any other value shows the mode
        // entry and selects screen 2.
        if (game.game.billing.getExtGameModeState() == 1) {
            actionButton = new Button(skin, "ext-start");
            String tx = game.uiContext.bundle.get("Continue");
            // Continue is offered only for a run that is neither completed nor unstarted.
            if (completed || notStarted) {
                tx = game.uiContext.bundle.get("Start_new_Game");
            }
            Label label = new Label(tx, skin, "bold-soft");
            actionButton.add(label);
            actionButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor2) {
                    game.uiContext.sounds.applyVolume(game.uiContext.sounds.switchSound);
                    if (game.saveData.vibrationEnabled) {
                        GameHolder.audio.vibrate(75);
                    }
                    // currentScreen is cleared before switching, and a completed run has its
                    // continent data reset through resetExtremesContinent before the new
                    // WorldScreen is set.
                    game.game.currentScreen = null;
                    if (completed) {
                        game.database.resetExtremesContinent(game.playerName, continentCode);
                    }

                    game.game.setScreen(new WorldScreen(game.game, game.playerName, continentCode, game.countryCode));
                }
            });
        } else if (game.game.billing.getExtGameModeState() == 2) {
            Button.ButtonStyle actionButtonStyle = new Button.ButtonStyle(skin.getDrawable("more-lighter"),
                    skin.getDrawable("gold"), skin.getDrawable("more-lighter"));
            actionButton = new Button(actionButtonStyle);
            Label label = new Label(pendingPurchaseText, skin, "bold-soft");
            actionButton.add(label).padRight(pad);
            actionButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor2) {
                    game.uiContext.sounds.applyVolume(game.uiContext.sounds.switchSound);
                    if (game.saveData.vibrationEnabled) {
                        GameHolder.audio.vibrate(75);
                    }

                    game.game.resultListener.openStorePage();
                }
            });
        } else {
            Button.ButtonStyle actionButtonStyle = new Button.ButtonStyle(skin.getDrawable("more-lighter"),
                    skin.getDrawable("gold"), skin.getDrawable("more-lighter"));
            actionButton = new Button(actionButtonStyle);
            Label label = new Label("Т", skin, "icons-medium");
            actionButton.add(label).padRight(pad);
            label = new Label(game.uiContext.bundle.get("ext_mode"), skin, "bold-soft");
            actionButton.add(label).padRight(pad);
            actionButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor2) {
                    game.uiContext.sounds.applyVolume(game.uiContext.sounds.switchSound);
                    if (game.saveData.vibrationEnabled) {
                        GameHolder.audio.vibrate(75);
                    }

                    game.selectMode(2);
                }
            });
        }

        // One twelfth of the screen height, with margin on every side.
        mainTable.add(actionButton).height(GameHolder.settings.getHeight() / 12).fill().pad(margin).colspan(2);

        mainTable.row();

        Table summaryBar = new Table();
        mainTable.add(summaryBar).padRight(margin).padLeft(margin).padBottom(margin).expandX().fill().colspan(2);
        buildSummary(summaryBar);

        mainTable.row();
        Table leftPanel = new Table();
        // The left card takes 55 % of the width left after two pads and three margins; with width
        // 1080 that is (1080 - 90 - 96) * 0.55 = 491.7.
        mainTable.add(leftPanel).padLeft(margin).padBottom(margin).spaceRight(margin).width((width - pad * 2 - margin * 3) * 0.55f).expandY().
                fill();
        buildHighScorePanel(leftPanel);

        Stack rightPanel = new Stack();
        mainTable.add(rightPanel).padRight(margin).padBottom(margin).grow();
        buildStatsStack(rightPanel);

        // Asks for a frame so the new tables show even when continuous rendering is off.
        Gdx.graphics.requestRendering();
    }

    /**
     * Draws a centred row of four glyphs between two expanding spacers; each glyph gets its colour
     * while its flag is still true and slate gray otherwise, so with no fails at all every glyph
     * is coloured.
     */
    public void buildLegend(Table table) {
        game.stage.draw();
        table.center();
        table.add().expandY();
        table.row();
        Table legend = new Table();
        Label label = new Label("D", skin, "icons");
        label.setColor(noFails ? UiConstants.gold : UiConstants.slateGray);
        legend.add(label).padRight(halfPad);
        label = new Label("4", skin, "icons");
        label.setColor(statesClean ? UiConstants.mint : UiConstants.slateGray);
        legend.add(label).padRight(halfPad);
        label = new Label("5", skin, "icons");
        label.setColor(flagsClean ? UiConstants.teal : UiConstants.slateGray);
        legend.add(label).padRight(halfPad);
        label = new Label("6", skin, "icons");
        label.setColor(capitalsClean ? UiConstants.green : UiConstants.slateGray);
        legend.add(label);
        table.add(legend);
        table.row();
        table.add().expandY();
    }

    /**
     * Builds a header of one icon and three toggle buttons, each 14 % of the width, then a stack
     * holding the three fail lists and one overlay. A button whose count is below 1 is made
     * untouchable, and its listener also ignores changes while the count is 0.
     */
    public void buildFailButtons(Table table) {
        table.top();
        table.left();
        Table failsTab = new Table();
        table.add(failsTab).height(rowHeight * 1.3f).padTop(smallPad * 2).padLeft(margin).padRight(margin).expandX().fill();
        Label failsLabel = new Label("y", skin, "icons");
        failsLabel.setAlignment(Align.center);
        failsLabel.setColor(UiConstants.nearBlack);
        Container failsCont = new Container<>(failsLabel);
        failsCont.setBackground(skin.getDrawable("more-lighter"));
        failsTab.add(failsCont).height(rowHeight * 1.3f).expandX().fill();
        statesFailsButton = new Button(skin, "fails-states");
        // Touch is disabled rather than the button hidden, so the zero count still shows.
        if (statesFails < 1) statesFailsButton.setTouchable(Touchable.disabled);
        statesFailsButton.add(new Label("1", skin, "fails-icons")).padRight(smallPad);
        statesFailsButton.add(new Label("" + statesFails, skin, "small-dark"));
        statesFailsButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor2) {
                if (statesFails > 0) {
                    game.uiContext.sounds.applyVolume(game.uiContext.sounds.switchSound);
                    if (game.saveData.vibrationEnabled) {
                        GameHolder.audio.vibrate(75);
                    }
                    // Unchecking the other two first matters: libGDX buttons fire a ChangeEvent on
                    // programmatic setChecked by default, so an open list's own listener hides it
                    // and shows the overlay, and showStatesView then hides the overlay again.
                    if (statesFailsButton.isChecked()) {
                        getFlagsFailsButton(ContinentView.this).setChecked(false);
                        getCapitalsFailsButton(ContinentView.this).setChecked(false);
                        showStatesView();
                    } else {
                        // Unchecking the active button closes its list and brings the legend or
                        // chart back.
                        hideStatesShowChart();
                    }
                }
            }
        });
        failsTab.add(statesFailsButton).width((int) (width * 0.14f)).height(rowHeight * 1.3f).fill();
        flagsFailsButton = new Button(skin, "fails-flags");
        if (flagFails < 1) flagsFailsButton.setTouchable(Touchable.disabled);
        flagsFailsButton.add(new Label("2", skin, "fails-icons")).padRight(smallPad);
        flagsFailsButton.add(new Label("" + flagFails, skin, "small-dark"));
        flagsFailsButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor2) {
                if (flagFails > 0) {
                    game.uiContext.sounds.applyVolume(game.uiContext.sounds.switchSound);
                    if (game.saveData.vibrationEnabled) {
                        GameHolder.audio.vibrate(75);
                    }
                    // Same exclusive toggle as the states button: the other two are unchecked
                    // before this list is shown.
                    if (flagsFailsButton.isChecked()) {
                        getStatesFailsButton(ContinentView.this).setChecked(false);
                        getCapitalsFailsButton(ContinentView.this).setChecked(false);
                        showFlagsView();
                    } else {
                        hideFlagsShowChart();
                    }
                }
            }
        });
        failsTab.add(flagsFailsButton).width((int) (width * 0.14f)).height(rowHeight * 1.3f).fill();
        capitalsFailsButton = new Button(skin, "fails-capitals");
        if (capitalFails < 1) capitalsFailsButton.setTouchable(Touchable.disabled);
        capitalsFailsButton.add(new Label("3", skin, "fails-icons")).padRight(smallPad);
        capitalsFailsButton.add(new Label("" + capitalFails, skin, "small-dark"));
        capitalsFailsButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor2) {
                if (capitalFails > 0) {
                    game.uiContext.sounds.applyVolume(game.uiContext.sounds.switchSound);
                    if (game.saveData.vibrationEnabled) {
                        GameHolder.audio.vibrate(75);
                    }
                    // Same exclusive toggle for the capitals list.
                    if (capitalsFailsButton.isChecked()) {
                        getFlagsFailsButton(ContinentView.this).setChecked(false);
                        getStatesFailsButton(ContinentView.this).setChecked(false);
                        showCapitalsView();
                    } else {
                        hideCapitalsShowChart();
                    }
                }
            }
        });
        failsTab.add(capitalsFailsButton).width((int) (width * 0.14f)).height(rowHeight * 1.3f).fill();
        table.row();
        // The three lists are added first and each builder hides its table; the overlay added last
        // sits on top in the stack.
        contentStack = new Stack();
        table.add(contentStack).expand().fill();
        statesTable.setFillParent(true);
        contentStack.add(statesTable);
        buildStatesFailList(statesTable);
        flagsTable.setFillParent(true);
        contentStack.add(flagsTable);
        buildFlagsFailList(flagsTable);
        capitalsTable.setFillParent(true);
        contentStack.add(capitalsTable);
        buildCapitalsFailList(capitalsTable);

        // The two conditions are exact complements, so exactly one overlay is built: the legend
        // for a finished run with at least one game, the chart for a run in progress or not yet
        // started.
        if (completed && !notStarted) {
            chartView.clearDirty();
            completedTable = new Table();
            completedTable.setFillParent(true);
            contentStack.add(completedTable);
            buildLegend(completedTable);
        }

        if (!completed || notStarted) {
            // The chart renderer becomes game.musicPlayer, so the setDirty and clearDirty calls in
            // showBreakDialog act on it.
            game.musicPlayer = chartView;
            restrictedTable = new Table();
            restrictedTable.setFillParent(true);
            contentStack.add(restrictedTable);
            buildChartPanel(restrictedTable);
            chartView.start();
        }
    }

    /**
     * Stacks points, seconds per country and its caption between expanding spacers, with a break
     * button at the bottom for a run in progress.
     */
    public void buildTimeStats(Table table) {
        table.top();
        table.add().expand();
        table.row();
        Table timeStats0 = new Table();
        table.add(timeStats0).height(rowHeight).padBottom(halfPad * 3);
        Label label = new Label("c", skin, "icons");
        label.setColor(UiConstants.gold);
        timeStats0.add(label).padRight(smallPad);
        label = new Label("", skin, "caps-soft");
        // Grouping separators come from the default locale, e.g. 12345 becomes "12,345" in an
        // English locale.
        label.setText(String.format("%,d", pointsCount));
        timeStats0.add(label);

        table.row();
        Table timeStats1 = new Table();
        table.add(timeStats1).expandX().padBottom(smallPad * 3).height(width / 13);
        label = new Label("S", skin, "icons");
        label.setColor(UiConstants.midGray);
        timeStats1.add(label).padRight(smallPad);
        label = new Label(String.format("%.1f", secPerCountry), skin, "huge-soft");
        // The label is first formatted, then replaced by "--" for the -1 default.
        if (secPerCountry < 0) label.setText("--");
        label.setColor(UiConstants.mint);
        label.setAlignment(Align.center);
        timeStats1.add(label);

        table.row();
        label = new Label(game.uiContext.bundle.get("SEC_PER_COUNTRY"), skin, "small");
        label.setAlignment(Align.center);
        label.setColor(UiConstants.midGray);
        table.add(label).height(rowHeight);
        table.row();
        table.add().expand();
        // The break button appears only for a run in progress and uses a longer 300 ms vibration
        // than the other buttons.
        if (!completed && !notStarted) {
            table.row();
            TextButton breakButton = new TextButton(game.uiContext.bundle.get("BREAK"), skin, "break-ext-game");
            breakButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor2) {
                    game.uiContext.sounds.applyVolume(game.uiContext.sounds.failSound);
                    if (game.saveData.vibrationEnabled) {
                        GameHolder.audio.vibrate(300);
                    }
                    showBreakDialog();
                }
            });
            table.add(breakButton).fill().height(rowHeight * 1.2f).padLeft(smallPad * 2).padRight(smallPad * 2).padBottom(halfPad).expandX();
        }
    }

    /**
     * Fills the given table with two tabs over a stack: a card where three stat blocks take turns
     * in one spot, and a hidden scroll pane of averages.
     */
    public void buildHighScorePanel(final Table table) {
        table.setBackground(skin.getDrawable("light"));
        // Drawing the stage first lays out the table, so getWidth below returns the laid-out width
        // that the tabs split in half.
        game.stage.draw();
        float tabWidth = table.getWidth();
        Table content = table;
        Table buttons = new Table();
        content.add(buttons).height(rowHeight * 1.2f).growX();
        // The tab style name is built from the code, e.g. "eu-hs-avg".
        highScoreButton = new TextButton(game.uiContext.bundle.get("highScore"), skin, continentCode + "-hs-avg");
        highScoreButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.uiContext.sounds.applyVolume(game.uiContext.sounds.switchSound);
                if (game.saveData.vibrationEnabled) {
                    GameHolder.audio.vibrate(75);
                }
                showHighScoreView();
            }
        });
        highScoreButton.setChecked(true);
        buttons.add(highScoreButton).width(tabWidth * 0.5f).expandY().fill();
        avgButton = new TextButton(game.uiContext.bundle.get("avg"), skin, continentCode + "-hs-avg");
        avgButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.uiContext.sounds.applyVolume(game.uiContext.sounds.switchSound);
                if (game.saveData.vibrationEnabled) {
                    GameHolder.audio.vibrate(75);
                }
                showAvgView();
            }
        });
        buttons.add(avgButton).width(tabWidth * 0.5f).expandY().fill();

        content.row();

        Container separator = new Container();
        separator.setBackground(skin.getDrawable(styleName));
        content.add(separator).height(lineHeight).growX();
        content.row();
        Stack statsStack = new Stack();
        content.add(statsStack).grow();
        statsTable = new Table();

        statsTable.setFillParent(true);
        statsStack.addActor(statsTable);
        Table highestTable = new Table();
        statsTable.addActor(highestTable);
        Label label = new Label("C", skin, "icons");
        label.setColor(UiConstants.gold);
        highestTable.add(label).padRight(smallPad * 2);
        label = new Label("", skin, "huge-soft");
        label.setColor(UiConstants.paleRose);
        // A negative high score shows "--", while 0 still shows "0".
        if (highScore < 0) {
            label.setText("--");
        } else {
            label.setText(String.format("%,d", highScore));
        }
        highestTable.add(label).height(game.uiContext.fonts.smallFont.getLineHeight());

        // Starts fully faded and shows highScorePercTime to one decimal, or "--" when it is 0 or
        // below.
        Table timeStatsftable = new Table();
        statsTable.addActor(timeStatsftable);
        timeStatsftable.addAction(Actions.fadeOut(0));
        label = new Label("S", skin, "icons");
        label.setColor(UiConstants.lightGray);
        timeStatsftable.add(label).spaceRight(smallPad);
        String txtStr = "--";
        if (highScorePercTime > 0) {
            txtStr = String.format("%.1f", highScorePercTime);
        }
        label = new Label(txtStr, skin, "huge-soft");
        label.setColor(UiConstants.mint);
        timeStatsftable.add(label).height(game.uiContext.fonts.smallFont.getLineHeight() * 1.4f);
        timeStatsftable.row();
        timeStatsftable.add(new Label(game.uiContext.bundle.get("SEC_PER_COUNTRY"), skin, "small-semi-shine")).colspan(2);

        // Three fail figures with their icons, each shown as "-" when negative.
        Table failsCountTable = new Table();
        statsTable.addActor(failsCountTable);
        failsCountTable.addAction(Actions.fadeOut(0));
        label = new Label("y", skin, "icons");
        label.setColor(UiConstants.lightGray);
        failsCountTable.add(label).colspan(2).padRight(smallPad * 2);
        label = new Label("1", skin, "icons");
        label.setColor(UiConstants.mint);
        failsCountTable.add(label).padRight(smallPad);
        label = new Label("", skin, "small-soft");
        if (highScoreStateFails >= 0) {
            label.setText(String.format("%,d", highScoreStateFails));
        } else {
            label.setText("-");
        }
        failsCountTable.add(label);
        failsCountTable.row();
        label = new Label("2", skin, "icons");
        label.setColor(UiConstants.teal);
        failsCountTable.add(label).padRight(smallPad);
        label = new Label("", skin, "small-soft");
        if (highScoreFlagFails >= 0) {
            label.setText(String.format("%,d", highScoreFlagFails));
        } else {
            label.setText("-");
        }
        failsCountTable.add(label).padRight(smallPad * 2);
        label = new Label("3", skin, "icons");
        label.setColor(UiConstants.green);
        failsCountTable.add(label).padRight(smallPad);
        label = new Label("", skin, "small-soft");
        if (highScoreCapitalFails >= 0) {
            label.setText(String.format("%,d", highScoreCapitalFails));
        } else {
            label.setText("-");
        }
        failsCountTable.add(label);

        // A second draw lays out statsTable so the three blocks can be centred on its middle; they
        // are added with addActor, not as cells, so they overlap.
        game.stage.draw();
        highestTable.setPosition(statsTable.getWidth() * 0.5f, statsTable.getHeight() * 0.5f, Align.center);
        timeStatsftable.setPosition(statsTable.getWidth() * 0.5f, statsTable.getHeight() * 0.5f, Align.center);
        failsCountTable.setPosition(statsTable.getWidth() * 0.5f, statsTable.getHeight() * 0.5f, Align.center);

        // the three stat blocks share one spot and take turns being visible
        highestTable.addAction(Actions.forever(Actions.sequence(Actions.delay(4), Actions.fadeOut(0.5f), Actions.delay(8),
                Actions.fadeIn(0.5f))));
        timeStatsftable.addAction(Actions.forever(Actions.sequence(Actions.delay(8), Actions.fadeIn(0.5f), Actions.delay(4),
                Actions.fadeOut(0.5f))));
        // Each block runs a 13 s cycle. Advancing this one by 4 s moves its fade-in to 4 s, just
        // as the high score fades out, and it stays until 8.5 s; the fails block, not advanced,
        // fades in at 8 s and out at 12.5 s while the high score fades back in from 12.5 to 13 s.
        timeStatsftable.act(4);
        failsCountTable.addAction(Actions.forever(Actions.sequence(Actions.delay(8), Actions.fadeIn(0.5f), Actions.delay(4),
                Actions.fadeOut(0.5f))));

        // Avg tab
        Table avgTable = new Table();
        // Rows alternate the avg-tac and avg-tic styles; the time row shows one decimal when above
        // 0 and the fail rows two decimals unless negative, each value right-aligned with a
        // trailing space.
        avgTable.top();
        avgScrollPane = new ScrollPane(avgTable, skin, "avg-list");
        // Vertical scrolling only, with the scroll bar always shown and overscroll only on the
        // vertical axis.
        avgScrollPane.setFadeScrollBars(false);
        avgScrollPane.setOverscroll(false, true);
        avgScrollPane.setScrollingDisabled(true, false);
        avgScrollPane.setSmoothScrolling(true);
        avgScrollPane.setFillParent(true);
        statsStack.addActor(avgScrollPane);
        float lineH = rowHeight;
        avgTable.add(new Label(" " + game.uiContext.bundle.get("avg_perc_time"), skin, "avg-tac")).height(lineH).expandX().left().fill();
        label = new Label(avgPercTime > 0 ? String.format("%.1f", avgPercTime) + " " : "-- ", skin, "avg-tac-value");
        label.setAlignment(Align.right);
        avgTable.add(label).expandX().height(lineH).fill().right();
        avgTable.row();
        avgTable.add(new Label(" " + game.uiContext.bundle.get("st_fails_per_game"), skin, "avg-tic")).height(lineH).expandX().fill().left();
        label = new Label(avgStateFails < 0 ? "-- " : String.format("%.2f", avgStateFails) + " ", skin, "avg-tic-value");
        label.setAlignment(Align.right);
        avgTable.add(label).expandX().height(lineH).fill().right();
        avgTable.row();
        avgTable.add(new Label(" " + game.uiContext.bundle.get("fl_fails_per_game"), skin, "avg-tac")).height(lineH).expandX().fill().left();
        label = new Label(avgFlagFails < 0 ? "-- " : String.format("%.2f", avgFlagFails) + " ", skin, "avg-tac-value");
        label.setAlignment(Align.right);
        avgTable.add(label).expandX().height(lineH).fill().right();
        avgTable.row();
        avgTable.add(new Label(" " + game.uiContext.bundle.get("cp_fails_per_game"), skin, "avg-tic")).height(lineH).expandX().fill().left();
        label = new Label(avgCapitalFails < 0 ? "-- " : String.format("%.2f", avgCapitalFails) + " ", skin, "avg-tic-value");
        label.setAlignment(Align.right);
        avgTable.add(label).expandX().height(lineH).fill().right();
        avgTable.row();
        avgScrollPane.setVisible(false);
    }

    /**
     * Adds the four panels to the stack in this order, then schedules them on one 19 s cycle so
     * that normally one is showing at a time.
     */
    public void buildStatsStack(Stack rightPanel) {
        buildKnowledgePanel(rightPanel);
        buildStatesPanel(rightPanel);
        buildCapitalsPanel(rightPanel);
        buildFlagsPanel(rightPanel);
        // the four panels fade in and out one after another
        knowledgeTable.addAction(Actions.forever(Actions.sequence(Actions.delay(6), Actions.fadeOut(0.5f), Actions.delay(12),
                Actions.fadeIn(0.5f))));
        improveStatesTable.addAction(Actions.fadeOut(0));
        improveStatesTable.addAction(Actions.forever(Actions.sequence(Actions.delay(14), Actions.fadeIn(0.5f), Actions.delay(4),
                Actions.fadeOut(0.5f))));
        // Knowledge shows from 0 to 6 s. Advancing states by 8 s moves its fade-in to 6 s, visible
        // until 10.5 s; flags, advanced by 4 s, fade in at 10 s until 14.5 s; capitals, not
        // advanced, fade in at 14 s until 18.5 s; knowledge fades back in from 18.5 to 19 s.
        improveStatesTable.act(8);
        improveFlagsTable.addAction(Actions.fadeOut(0));
        improveFlagsTable.addAction(Actions.forever(Actions.sequence(Actions.delay(14), Actions.fadeIn(0.5f), Actions.delay(4),
                Actions.fadeOut(0.5f))));
        improveFlagsTable.act(4);
        improveCapitalsTable.addAction(Actions.fadeOut(0));
        improveCapitalsTable.addAction(Actions.forever(Actions.sequence(Actions.delay(14), Actions.fadeIn(0.5f), Actions.delay(4),
                Actions.fadeOut(0.5f))));
    }

    /**
     * A title row with the completed-games count, then one row of four icon-and-number pairs split
     * by expanding empty cells so the pairs spread evenly; the full-width rows span 16 columns.
     */
    public void buildSummary(Table table) {
        table.setBackground(skin.getDrawable("light"));
        Label titlelabel = new Label(game.uiContext.bundle.get("COMPLETED_GAMES") + "  :  " + completedGames, skin, "small-soft");
        titlelabel.setAlignment(Align.center);
        Container container = new Container<>(titlelabel);
        container.setBackground(skin.getDrawable(styleName));

        table.add(container).height(rowHeight * 1.2f).colspan(16).expandX().fill();
        table.row();
        table.add().height(smallPad * 3).expandX().colspan(16);
        table.row();
        Label label = new Label("d", skin, "icons");
        label.setColor(UiConstants.gold);
        table.add().expandX();
        table.add(label).height(rowHeight).spaceRight(smallPad).right();
        table.add(new Label(unfailingCount + "", skin, "small-soft")).height(rowHeight).left();
        table.add().expandX();
        label = new Label("7", skin, "icons");
        label.setColor(UiConstants.mint);
        label.setAlignment(Align.center);
        table.add(label).height(rowHeight).spaceRight(smallPad).right();
        label = new Label(statesUnfailing + "", skin, "small-soft");
        label.setAlignment(Align.center);
        table.add(label).height(rowHeight).left();
        table.add().expandX();
        label = new Label("8", skin, "icons");
        label.setColor(UiConstants.teal);
        label.setAlignment(Align.center);
        table.add(label).height(rowHeight).spaceRight(smallPad).right();
        label = new Label(flagsUnfailing + "", skin, "small-soft");
        label.setAlignment(Align.center);
        table.add(label).height(rowHeight).left();
        table.add().expandX();
        label = new Label("9", skin, "icons");
        label.setColor(UiConstants.green);
        label.setAlignment(Align.center);
        table.add(label).height(rowHeight).spaceRight(smallPad).right();
        label = new Label(capitalsUnfailing + "", skin, "small-soft");
        label.setAlignment(Align.center);
        table.add(label).height(rowHeight).left();
        table.add().expandX();
        table.row();
        table.add().height(smallPad * 3).expandX().colspan(16);
    }

    /**
     * Lays out a header and then either a hint or the flag fail list; the stage is drawn first so
     * getHeight gives the panel's laid-out height for the row count.
     */
    public final void buildFlagsPanel(Stack rightPanel) {
        improveFlagsTable = new Table();
        improveFlagsTable.setFillParent(true);
        rightPanel.addActor(improveFlagsTable);

        game.stage.draw();
        improveFlagsTable.setBackground(skin.getDrawable("light"));
        improveFlagsTable.top();

        Table headerTable = new Table();
        headerTable.setBackground(skin.getDrawable("lighter"));
        improveFlagsTable.add(headerTable).height(rowHeight * 1.2f).expandX().fill();
        improveFlagsTable.row();
        Label headerLabel = new Label("2", skin, "icons");
        headerLabel.setColor(UiConstants.teal);
        headerTable.add(headerLabel).padRight(smallPad);
        headerTable.add(new Label(game.uiContext.bundle.get("to_improve"), skin, "small-soft"));
        Container separator = new Container();
        separator.setBackground(skin.getDrawable(styleName));
        improveFlagsTable.add(separator).height(lineHeight).growX();

        improveFlagsTable.row();
        // With no entries the text depends on completedGames: a perfect message once a game is
        // done, otherwise a prompt to complete one.
        if (flagFailNames.size == 0) {
            improveFlagsTable.add().expandY();
            improveFlagsTable.row();
            if (completedGames > 0) {
                improveFlagsTable.add(new Label(game.uiContext.bundle.get("NO_LIMITS"), skin, "small-gold")).height(labelRowHeight);
                improveFlagsTable.row();
                improveFlagsTable.add(new Label(game.uiContext.bundle.get("FOR"), skin, "small-gold")).height(labelRowHeight);
                improveFlagsTable.row();
                improveFlagsTable.add(new Label(game.uiContext.bundle.get("PERFECT"), skin, "small-gold")).height(labelRowHeight);
            } else {
                improveFlagsTable.add(new Label(game.uiContext.bundle.get("COMPLETE"), skin, "small-semi-shine")).height(labelRowHeight);
                improveFlagsTable.row();
                improveFlagsTable.add(new Label(game.uiContext.bundle.get("AT_LEAST"), skin, "small-semi-shine")).height(labelRowHeight);
                improveFlagsTable.row();
                improveFlagsTable.add(new Label(game.uiContext.bundle.get("ONE_GAME"), skin, "small-semi-shine")).height(labelRowHeight);
            }
        } else {
            improveFlagsTable.add().expandY();
            improveFlagsTable.row();
            // Rows that fit: the height cast to int, divided by labelRowHeight with integer
            // division, minus 2, and a result of 2 is raised to 3. E.g. height 400 and
            // labelRowHeight 40 give 8.
            int maxEntries = (int) improveFlagsTable.getHeight() / labelRowHeight - 2;
            if (maxEntries == 2) maxEntries++;
            // Lists every name when there are fewer than maxEntries, else maxEntries - 1, leaving
            // the last row for the final name on an exact fit or an AND n MORE line with n = size
            // - maxEntries + 1; 12 names with 8 rows show 7 names and AND 5 MORE.
            for (int i = 0; i < (flagFailNames.size < maxEntries ? flagFailNames.size : (maxEntries - 1)); i++) {
                Table itemTable = new Table();
                improveFlagsTable.add(itemTable);
                improveFlagsTable.row();
                Image countryFlagImage = new Image(game.uiContext.tinyFlagsAtlas.findRegion(flagFailKeys.get(i)));
                countryFlagImage.setScaling(Scaling.fillY);
                itemTable.add(countryFlagImage).height(labelRowHeight).width(labelRowHeight * 1.2f);
                String countryName = flagFailNames.get(i);
                // Names over 15 characters keep 14 and gain "...".
                if (countryName.length() > 15) {
                    countryName = countryName.substring(0, 14) + "...";
                }
                itemTable.add(new Label(countryName, skin, "small-semi-shine")).height(labelRowHeight).left();
            }
            // An exact fit shows the last name, so no entry is dropped and no count line is
            // needed.
            if (flagFailNames.size == maxEntries) {
                Table itemTable = new Table();
                improveFlagsTable.add(itemTable);
                improveFlagsTable.row();
                Image countryFlagImage = new Image(game.uiContext.tinyFlagsAtlas.findRegion(flagFailKeys.get(flagFailNames.size - 1)));
                countryFlagImage.setScaling(Scaling.fillY);
                itemTable.add(countryFlagImage).height(labelRowHeight).width(labelRowHeight * 1.2f);

                String countryName = flagFailNames.get(flagFailNames.size - 1);
                if (countryName.length() > 15) {
                    countryName = countryName.substring(0, 14) + "...";
                }
                itemTable.add(new Label(countryName, skin, "small-semi-shine")).height(labelRowHeight).left();
            } else if (flagFailNames.size > maxEntries) {
                Table andTable = new Table();
                andTable.add(new Label(game.uiContext.bundle.get("AND") + " ", skin, "small-semi-shine"));
                andTable.add(new Label((flagFailNames.size - maxEntries + 1) + "", skin, "small-shine"));
                andTable.add(new Label(" " + game.uiContext.bundle.get("MORE"), skin, "small-semi-shine"));
                improveFlagsTable.add(andTable).height(labelRowHeight);
            }
        }
        improveFlagsTable.row();
        improveFlagsTable.add().expandY();
    }

    /**
     * Same layout and row-count rule as the flags panel, but text only, with names over 21
     * characters cut to 20 plus "...".
     */
    public final void buildStatesPanel(Stack rightPanel) {
        improveStatesTable = new Table();
        improveStatesTable.setFillParent(true);
        rightPanel.addActor(improveStatesTable);
        game.stage.draw();
        improveStatesTable.setBackground(skin.getDrawable("light"));
        improveStatesTable.top();

        Table headerTable = new Table();
        headerTable.setBackground(skin.getDrawable("lighter"));
        improveStatesTable.add(headerTable).height(rowHeight * 1.2f).expandX().fill();
        improveStatesTable.row();
        Label headerLabel = new Label("1", skin, "icons");
        headerLabel.setColor(UiConstants.mint);
        headerTable.add(headerLabel).padRight(smallPad);
        headerTable.add(new Label(game.uiContext.bundle.get("to_improve"), skin, "small-soft"));
        Container separator = new Container();
        separator.setBackground(skin.getDrawable(styleName));
        improveStatesTable.add(separator).height(lineHeight).growX();

        improveStatesTable.row();
        // Empty-list hint chosen by completedGames, as in the flags panel.
        if (statesFailNames.size == 0) {
            improveStatesTable.add().expandY();
            improveStatesTable.row();
            if (completedGames > 0) {
                improveStatesTable.add(new Label(game.uiContext.bundle.get("NO_LIMITS"), skin, "small-gold")).height(labelRowHeight);
                improveStatesTable.row();
                improveStatesTable.add(new Label(game.uiContext.bundle.get("FOR"), skin, "small-gold")).height(labelRowHeight);
                improveStatesTable.row();
                improveStatesTable.add(new Label(game.uiContext.bundle.get("PERFECT"), skin, "small-gold")).height(labelRowHeight);
            } else {
                improveStatesTable.add(new Label(game.uiContext.bundle.get("COMPLETE"), skin, "small-semi-shine")).height(labelRowHeight);
                improveStatesTable.row();
                improveStatesTable.add(new Label(game.uiContext.bundle.get("AT_LEAST"), skin, "small-semi-shine")).height(labelRowHeight);
                improveStatesTable.row();
                improveStatesTable.add(new Label(game.uiContext.bundle.get("ONE_GAME"), skin, "small-semi-shine")).height(labelRowHeight);
            }
        } else {
            improveStatesTable.add().expandY();
            improveStatesTable.row();
            int maxEntries = (int) improveStatesTable.getHeight() / labelRowHeight - 2;
            if (maxEntries == 2) maxEntries++;
            for (int i = 0; i < (statesFailNames.size < maxEntries ? statesFailNames.size : (maxEntries - 1)); i++) {
                String stateName = statesFailNames.get(i);
                if (stateName.length() > 21) {
                    stateName = stateName.substring(0, 20) + "...";
                }
                improveStatesTable.add(new Label(stateName, skin, "small-semi-shine")).height(labelRowHeight);
                improveStatesTable.row();
            }
            if (statesFailNames.size == maxEntries) {
                String stateName = statesFailNames.get(statesFailNames.size - 1);
                if (stateName.length() > 21) {
                    stateName = stateName.substring(0, 20) + "...";
                }
                improveStatesTable.add(new Label(stateName, skin, "small-semi-shine")).height(labelRowHeight);
            } else if (statesFailNames.size > maxEntries) {
                Table andTable = new Table();
                andTable.add(new Label(game.uiContext.bundle.get("AND") + " ", skin, "small-semi-shine"));
                andTable.add(new Label((statesFailNames.size - maxEntries + 1) + "", skin, "small-shine"));
                andTable.add(new Label(" " + game.uiContext.bundle.get("MORE"), skin, "small-semi-shine"));
                improveStatesTable.add(andTable).height(labelRowHeight);
            }
        }
        improveStatesTable.row();
        improveStatesTable.add().expandY();
    }

    /**
     * Same layout and row-count rule as the flags panel, filled from the capital lists with their
     * country flags.
     */
    public final void buildCapitalsPanel(Stack rightPanel) {
        improveCapitalsTable = new Table();
        improveCapitalsTable.setFillParent(true);
        rightPanel.addActor(improveCapitalsTable);

        game.stage.draw();
        improveCapitalsTable.setBackground(skin.getDrawable("light"));
        improveCapitalsTable.top();

        Table headerTable = new Table();
        headerTable.setBackground(skin.getDrawable("lighter"));
        improveCapitalsTable.add(headerTable).height(rowHeight * 1.2f).expandX().fill();
        improveCapitalsTable.row();
        Label headerLabel = new Label("3", skin, "icons");
        headerLabel.setColor(UiConstants.green);
        headerTable.add(headerLabel).padRight(smallPad);
        headerTable.add(new Label(game.uiContext.bundle.get("to_improve"), skin, "small-soft"));
        Container separator = new Container();
        separator.setBackground(skin.getDrawable(styleName));
        improveCapitalsTable.add(separator).height(lineHeight).growX();

        improveCapitalsTable.row();
        if (capitalFailNames.size == 0) {
            improveCapitalsTable.add().expandY();
            improveCapitalsTable.row();
            if (completedGames > 0) {
                improveCapitalsTable.add(new Label(game.uiContext.bundle.get("NO_LIMITS"), skin, "small-gold")).height(labelRowHeight);
                improveCapitalsTable.row();
                improveCapitalsTable.add(new Label(game.uiContext.bundle.get("FOR"), skin, "small-gold")).height(labelRowHeight);
                improveCapitalsTable.row();
                improveCapitalsTable.add(new Label(game.uiContext.bundle.get("PERFECT"), skin, "small-gold")).height(labelRowHeight);
            } else {
                improveCapitalsTable.add(new Label(game.uiContext.bundle.get("COMPLETE"), skin, "small-semi-shine")).height(labelRowHeight);
                improveCapitalsTable.row();
                improveCapitalsTable.add(new Label(game.uiContext.bundle.get("AT_LEAST"), skin, "small-semi-shine")).height(labelRowHeight);
                improveCapitalsTable.row();
                improveCapitalsTable.add(new Label(game.uiContext.bundle.get("ONE_GAME"), skin, "small-semi-shine")).height(labelRowHeight);
            }
        } else {
            improveCapitalsTable.add().expandY();
            improveCapitalsTable.row();
            int maxEntries = (int) improveCapitalsTable.getHeight() / labelRowHeight - 2;
            if (maxEntries == 2) maxEntries++;
            for (int i = 0; i < (capitalFailNames.size < maxEntries ? capitalFailNames.size : (maxEntries - 1)); i++) {
                Table itemTable = new Table();
                improveCapitalsTable.add(itemTable);
                improveCapitalsTable.row();
                Image countryFlagImage = new Image(game.uiContext.tinyFlagsAtlas.findRegion(capitalFailKeys.get(i)));
                countryFlagImage.setScaling(Scaling.fillY);
                itemTable.add(countryFlagImage).height(labelRowHeight).width(labelRowHeight * 1.2f);
                String countryName = capitalFailNames.get(i);
                if (countryName.length() > 15) {
                    countryName = countryName.substring(0, 14) + "...";
                }
                itemTable.add(new Label(countryName, skin, "small-semi-shine")).height(labelRowHeight).left();
            }
            if (capitalFailNames.size == maxEntries) {
                Table itemTable = new Table();
                improveCapitalsTable.add(itemTable);
                Image countryFlagImage = new Image(game.uiContext.tinyFlagsAtlas.findRegion(capitalFailKeys.get(capitalFailNames.size - 1)));
                countryFlagImage.setScaling(Scaling.fillY);
                itemTable.add(countryFlagImage).height(labelRowHeight).width(labelRowHeight * 1.2f);

                String countryName = capitalFailNames.get(capitalFailNames.size - 1);
                if (countryName.length() > 15) {
                    countryName = countryName.substring(0, 14) + "...";
                }
                itemTable.add(new Label(countryName, skin, "small-semi-shine")).height(labelRowHeight).left();
            } else if (capitalFailNames.size > maxEntries) {
                Table andTable = new Table();
                andTable.add(new Label(game.uiContext.bundle.get("AND") + " ", skin, "small-semi-shine"));
                andTable.add(new Label((capitalFailNames.size - maxEntries + 1) + "", skin, "small-shine"));
                andTable.add(new Label(" " + game.uiContext.bundle.get("MORE"), skin, "small-semi-shine"));
                improveCapitalsTable.add(andTable).height(labelRowHeight);
            }
        }
        improveCapitalsTable.row();
        improveCapitalsTable.add().expandY();
    }

    /**
     * Shows three percentages, each the stored fraction times 100 to one decimal; statesPct 0.4567
     * becomes "45.7 %".
     */
    public final void buildKnowledgePanel(Stack rightPanel) {
        knowledgeTable = new Table();
        knowledgeTable.setFillParent(true);
        rightPanel.addActor(knowledgeTable);
        knowledgeTable.setBackground(skin.getDrawable("light"));
        knowledgeTable.top();

        Label titlelabel = new Label(game.uiContext.bundle.get("knowledge_level"), skin, "small-soft");
        titlelabel.setAlignment(Align.center);
        Container container = new Container<>(titlelabel);
        container.setBackground(skin.getDrawable("lighter"));
        knowledgeTable.add(container).height(rowHeight * 1.2f).expandX().fill();
        knowledgeTable.row();
        Container separator = new Container();
        separator.setBackground(skin.getDrawable(styleName));
        knowledgeTable.add(separator).height(lineHeight).growX();
        knowledgeTable.row();

        Table statesRateTable = new Table();
        knowledgeTable.add(statesRateTable).grow();
        statesRateTable.center();
        statesRateTable.add(new Label("1", new Label.LabelStyle(game.uiContext.fonts.defaultFont, UiConstants.mint))).padRight(pad).height(rowHeight);

        statesRateTable.add(new Label(String.format("%.1f", statesPct * 100f) + " %", skin, "small-soft")).height(rowHeight);
        statesRateTable.row();
        statesRateTable.add(new Label("2", new Label.LabelStyle(game.uiContext.fonts.defaultFont, UiConstants.teal))).padRight(pad).height(rowHeight);

        statesRateTable.add(new Label(String.format("%.1f", flagsPct * 100f) + " %", skin, "small-soft")).height(rowHeight);
        statesRateTable.row();
        statesRateTable.add(new Label("3", new Label.LabelStyle(game.uiContext.fonts.defaultFont, UiConstants.green))).padRight(pad).height(rowHeight);

        statesRateTable.add(new Label(String.format("%.1f", capitalsPct * 100f) + " %", skin, "small-soft")).height(rowHeight);
    }

    /**
     * Centres played over total as a small fraction in the parent and starts the chart at the same
     * centre.
     */
    public void buildChartPanel(Table parentTable) {
        // Drawing the stage first gives the parent and detail tables their laid-out sizes and
        // positions, which the anchor below reads.
        game.stage.draw();

        Table ratesTable = new Table();
        ratesTable.add(new Label(" " + playedCount + " ", skin, "small-more-lighter"));
        ratesTable.row();
        Container separator = new Container();
        separator.setBackground(skin.getDrawable("more-lighter"));
        // A rule width/360 tall between the two numbers makes them read as a fraction.
        ratesTable.add(separator).height(width / 360).growX();
        ratesTable.row();
        ratesTable.add(new Label(" " + gamesCount + " ", skin, "small-more-lighter"));
        parentTable.addActor(ratesTable);

        // Centre in stage space: half the parent width plus sideMargin across, and the parent's y
        // plus the detail table's y plus sideMargin plus half the parent height up.
        anchorPoint = new Vector2(parentTable.getWidth() * 0.5f + game.sideMargin, parentTable.getY() + detailTable.getY() + game.sideMargin
                + parentTable.getHeight() * 0.5f);
        ratesTable.setPosition(parentTable.getWidth() * 0.5f, parentTable.getHeight() * 0.5f, Align.center);
        chartView.start();
        // Drawn at mediumSize with playedPct on its 0 to 100 scale, in the continent tint.
        chartView.drawProgress(mediumSize, anchorPoint, playedPct, tint);
    }

    /**
     * Builds the player's table name as a double-quoted SQL identifier, doubling each embedded
     * double quote: a player named ab"c gives "user_ab""c".
     */
    private String quotedUserTable() {
        return "\"user_" + game.playerName.replace("\"", "\"\"") + "\"";
    }

    /**
     * Builds the continent code as a single-quoted SQL string literal with embedded quotes
     * doubled, e.g. 'eu'.
     */
    private String quotedContinentCode() {
        return "'" + continentCode.replace("'", "''") + "'";
    }

    /**
     * Lists this continent's countries with a positive state fail count, highest first, in a
     * vertical scroll pane; the localized name column is named by the bundle key localField. The
     * table is hidden at the end until its toggle shows it.
     */
    public void buildStatesFailList(Table table) {
        table.top();
        Table failsListTable = new Table();
        failsListTable.top();
        failsListTable.padLeft(2).padRight(2);
        String userTable = quotedUserTable();
        game.queryResult = game.database.rawQuery("SELECT countries." + game.uiContext.bundle.get("localField") + ", " +
                userTable + ".ext_cont_s_fails FROM countries, " + userTable + " WHERE " + userTable
                + "._id = countries._id AND " + userTable + ".ext_cont_s_fails > 0 AND " + userTable +
                ".continent_id = " + quotedContinentCode() + " ORDER BY " + userTable + ".ext_cont_s_fails DESC");
        int count = 0;
        while (game.queryResult.moveToNext()) {
            count++;
            String labelStyle = "small-lighter";
            // Odd rows take the -back style, giving alternating stripes.
            if (count % 2 > 0) {
                labelStyle = "small-lighter-back";
            }
            String stateName = game.queryResult.getString(0);
            // Names over 17 characters keep 16 plus "..."; every name gets a leading space.
            if (stateName.length() > 17) stateName = " " + stateName.substring(0, 16) + "...";
            else stateName = " " + stateName;
            failsListTable.add(new Label(stateName, skin, labelStyle)).height(rowHeight).left().expandX().fill();
            // A count is shown as x3 only when above 1; a single fail shows no number.
            String times = game.queryResult.getInt(1) > 1 ? "x" + game.queryResult.getInt(1) + " " : "";
            Label fc2Label = new Label(times, skin, labelStyle);
            fc2Label.setAlignment(Align.right);
            // The count cell has width 0, so the name cell takes the whole row width.
            failsListTable.add(fc2Label).height(rowHeight).right().width(0).fill();
            failsListTable.row();
        }

        ScrollPane failsScrollPane = new ScrollPane(failsListTable, skin, "st-fails-list");
        failsScrollPane.setFadeScrollBars(false);
        failsScrollPane.setOverscroll(false, true);
        failsScrollPane.setScrollingDisabled(true, false);
        failsScrollPane.setSmoothScrolling(true);
        table.add(failsScrollPane).grow().padRight(margin).padLeft(margin).padBottom(smallPad * 2);

        table.setVisible(false);
    }

    /**
     * Same query shape for flag fails, also selecting _id, which names the tiny flag region; the
     * stripes run in the opposite order to the states list, with odd rows plain and a dark backing
     * behind their flag.
     */
    public void buildFlagsFailList(Table table) {
        table.top();
        Table failsListTable = new Table();
        failsListTable.top();
        failsListTable.padLeft(2).padRight(2);
        String userTable = quotedUserTable();
        game.queryResult = game.database.rawQuery("SELECT countries." + game.uiContext.bundle.get("localField") + ", " +
                userTable + ".ext_cont_f_fails , " + userTable + "._id  FROM countries, " + userTable
                + " WHERE " + userTable + "._id = countries._id AND " + userTable +
                ".ext_cont_f_fails > 0" + " AND " + userTable + ".continent_id = " + quotedContinentCode() +
                " ORDER BY " + userTable + ".ext_cont_f_fails DESC");
        int count = 0;
        while (game.queryResult.moveToNext()) {
            count++;
            String labelStyle = "small-lighter-back";
            if (count % 2 > 0) {
                labelStyle = "small-lighter";
            }
            Container countryFlagImageContainer = new Container();
            if (count % 2 > 0) {
                countryFlagImageContainer.setBackground(game.uiContext.skin.getDrawable("dark"));
            } else {
                countryFlagImageContainer.setBackground(game.uiContext.skin.getDrawable("medium"));
            }
            Image countryFlagImage = new Image(game.uiContext.tinyFlagsAtlas.findRegion(game.queryResult.getString(2)));
            countryFlagImage.setScaling(Scaling.fillY);
            countryFlagImageContainer.setActor(countryFlagImage);
            failsListTable.add(countryFlagImageContainer).height(rowHeight).width(rowHeight * 1.24f).fill();
            String countryName = game.queryResult.getString(0);
            if (countryName.length() > 17) countryName = countryName.substring(0, 16) + "...";
            failsListTable.add(new Label(countryName, skin, labelStyle)).height(rowHeight).left().expandX().fill();
            String times = game.queryResult.getInt(1) > 1 ? " x" + game.queryResult.getInt(1) + " " : "";
            Label fc2Label = new Label(times, skin, labelStyle);
            fc2Label.setAlignment(Align.right);
            failsListTable.add(fc2Label).height(rowHeight).right().width(0).fill();

            failsListTable.row();
        }

        ScrollPane failsScrollPane = new ScrollPane(failsListTable, skin, "fl-fails-list");
        failsScrollPane.setFadeScrollBars(false);
        failsScrollPane.setOverscroll(false, true);
        failsScrollPane.setScrollingDisabled(true, false);
        failsScrollPane.setSmoothScrolling(true);
        table.add(failsScrollPane).grow().padRight(margin).padLeft(margin).padBottom(smallPad * 2);

        table.setVisible(false);
    }

    /**
     * Joins cities with capital = 1 to the player's table by country_id, so each row is a capital
     * whose country has positive capital fails; country_id names the flag region.
     */
    public void buildCapitalsFailList(Table table) {
        table.top();
        Table failsListTable = new Table();
        failsListTable.top();
        failsListTable.padLeft(2).padRight(2);
        String userTable = quotedUserTable();
        game.queryResult = game.database.rawQuery("SELECT cities." + game.uiContext.bundle.get("localField") +
                ", " + userTable + ".ext_cont_c_fails, cities.country_id FROM cities, " + userTable
                + " WHERE " + userTable + "._id = cities.country_id AND cities.capital = 1 AND " +
                userTable + ".ext_cont_c_fails > 0 " + " AND " + userTable + ".continent_id = " +
                quotedContinentCode() + " ORDER BY " + userTable + ".ext_cont_c_fails DESC");
        int count = 0;
        while (game.queryResult.moveToNext()) {
            count++;
            Container countryFlagImageContainer = new Container();
            String labelStyle = "small-lighter-back";
            if (count % 2 > 0) {
                labelStyle = "small-lighter";
                countryFlagImageContainer.setBackground(game.uiContext.skin.getDrawable("dark"));
            } else {
                countryFlagImageContainer.setBackground(game.uiContext.skin.getDrawable("medium"));
            }
            Image countryFlagImage = new Image(game.uiContext.tinyFlagsAtlas.findRegion(game.queryResult.getString(2)));
            countryFlagImage.setScaling(Scaling.fillY);
            countryFlagImageContainer.setActor(countryFlagImage);
            failsListTable.add(countryFlagImageContainer).height(rowHeight).width(rowHeight * 1.24f).fill();
            String capName = game.queryResult.getString(0);
            // The stored name is passed through sightRepository.decode with 21 before it is
            // shortened.
            if (capName != null) capName = game.game.sightRepository.decode(capName, 21);
            if (capName.length() > 17) capName = capName.substring(0, 16) + "...";
            failsListTable.add(new Label(capName, skin, labelStyle)).height(rowHeight).left().expandX().fill();
            String times = game.queryResult.getInt(1) > 1 ? " x" + game.queryResult.getInt(1) + " " : "";
            Label fc2Label = new Label(times, skin, labelStyle);
            fc2Label.setAlignment(Align.right);
            failsListTable.add(fc2Label).height(rowHeight).right().width(0).fill();

            failsListTable.row();
        }

        ScrollPane failsScrollPane = new ScrollPane(failsListTable, skin, "cp-fails-list");
        failsScrollPane.setFadeScrollBars(false);
        failsScrollPane.setOverscroll(false, true);
        failsScrollPane.setScrollingDisabled(true, false);
        failsScrollPane.setSmoothScrolling(true);
        table.add(failsScrollPane).grow().padRight(margin).padLeft(margin).padBottom(smallPad * 2);

        table.setVisible(false);
    }

    /**
     * Closes the capitals list and shows whichever overlay exists, starting the chart again when
     * it is the chart panel.
     */
    public void hideCapitalsShowChart() {
        capitalsTable.setVisible(false);
        if (completedTable != null) completedTable.setVisible(true);
        if (restrictedTable != null) {
            restrictedTable.setVisible(true);
            chartView.start();
        }
    }

    /**
     * Same as hideCapitalsShowChart for the flags list.
     */
    public void hideFlagsShowChart() {
        flagsTable.setVisible(false);
        if (completedTable != null) completedTable.setVisible(true);
        if (restrictedTable != null) {
            restrictedTable.setVisible(true);
            chartView.start();
        }
    }

    /**
     * Same as hideCapitalsShowChart for the states list.
     */
    public void hideStatesShowChart() {
        statesTable.setVisible(false);
        if (completedTable != null) completedTable.setVisible(true);
        if (restrictedTable != null) {
            restrictedTable.setVisible(true);
            chartView.start();
        }
    }

    /**
     * Fills the figures from up to five queries: per-country sums from the player's table, the
     * summary row from users_<code>, averaged fail rates, and three lists of weak entries. The
     * five counters below are zeroed at the start.
     */
    public void loadContinentData() {
        playedCount = 0;
        gamesCount = 0;
        statesFails = 0;
        flagFails = 0;
        capitalFails = 0;
        String userTable = quotedUserTable();
        String continentLiteral = quotedContinentCode();
        String query1 = "SELECT ext_cont_time, ext_cont_s_fails, ext_cont_f_fails, ext_cont_c_fails FROM " + userTable +
                " WHERE continent_id = " + continentLiteral + ";";
        game.queryResult = game.database.query(query1);
        // Every row counts toward gamesCount and a non-negative ext_cont_time also counts as
        // played. Fails are added only when at least one of the three is positive, and then all
        // three values are added as they are. E.g. rows (30,1,0,2), (-1,0,0,0), (12,0,0,0) give
        // gamesCount 3, playedCount 2, statesFails 1 and capitalFails 2.
        while (game.queryResult.moveToNext()) {
            gamesCount++;
            if (game.queryResult.getInt(0) < 0) {
                if (game.queryResult.getInt(1) <= 0 && game.queryResult.getInt(2) <= 0 && game.queryResult.getInt(3) <= 0) {
                    continue;
                }
            } else {
                playedCount++;
                if (game.queryResult.getInt(1) <= 0 && game.queryResult.getInt(2) <= 0 && game.queryResult.getInt(3) <= 0) {
                    continue;
                }
            }
            statesFails += game.queryResult.getInt(1);
            flagFails += game.queryResult.getInt(2);
            capitalFails += game.queryResult.getInt(3);
        }
        if (statesFails > 0) {
            noFails = false;
            statesClean = false;
        }
        if (flagFails > 0) {
            noFails = false;
            flagsClean = false;
        }
        if (capitalFails > 0) {
            noFails = false;
            capitalsClean = false;
        }
        // Guards the division; with no rows playedPct keeps its earlier value.
        if (gamesCount > 0) {
            playedPct = playedCount * 100f / gamesCount;
        }

        // Summary row from the continent's users_<code> table, matched on the player name with
        // single quotes doubled.
        String query = "SELECT ext_over, ext_time, ext_completed, ext_points, ext_hscore_points, ext_unfailing, ext_avg_perc_time, " +
                "ext_avg_s_fails, ext_avg_f_fails, ext_avg_c_fails, ext_s_unfailing, ext_f_unfailing, ext_c_unfailing, ext_hscore_s_fails, " +
                "ext_hscore_f_fails, ext_hscore_c_fails, ext_hscore_perc_time FROM users_" + continentCode + " WHERE name = '" +
                game.playerName.replace("'", "''") + "'";
        game.queryResult = game.database.query(query);
        if (game.queryResult.moveToNext()) {
            // ext_over below 1 marks the run unfinished.
            if (game.queryResult.getInt(0) < 1) completed = false;
            completedCount = game.queryResult.getInt(1);
            completedGames = game.queryResult.getInt(2);
            pointsCount = game.queryResult.getInt(3);
            highScore = game.queryResult.getInt(4);
            unfailingCount = game.queryResult.getInt(5);
            avgPercTime = game.queryResult.getFloat(6);
            avgStateFails = game.queryResult.getFloat(7);
            avgFlagFails = game.queryResult.getFloat(8);
            avgCapitalFails = game.queryResult.getFloat(9);
            statesUnfailing = game.queryResult.getInt(10);
            flagsUnfailing = game.queryResult.getInt(11);
            capitalsUnfailing = game.queryResult.getInt(12);
            highScoreStateFails = game.queryResult.getInt(13);
            highScoreFlagFails = game.queryResult.getInt(14);
            highScoreCapitalFails = game.queryResult.getInt(15);
            highScorePercTime = game.queryResult.getFloat(16);

            // Seconds per country truncated to one decimal: completedCount 257 over 12 played is
            // 21.41, times 10 is 214 after the cast, so 21.4.
            if (playedCount > 0) {
                float secPerCount = (float) completedCount / playedCount;
                secPerCountry = ((int) (secPerCount * 10)) * 0.1f;
            }
            // notStarted is set for a finished run with no completed games, or for an unfinished
            // run with zero time.
            if (completed && completedGames < 1) notStarted = true;
            if (!completed && completedCount == 0) notStarted = true;
        } else {
            // Without a summary row the main table is hidden, the intro shown, and the remaining
            // queries skipped.
            game.mainTable.setVisible(false);
            game.showIntro();
            return;
        }

        // Counts rows where all three average fail values are non-negative and averages each of
        // them over those rows.
        String query2 = "SELECT COUNT (*), AVG (ext_avg_s_fails), AVG (ext_avg_f_fails), AVG (ext_avg_c_fails)" +
                " FROM " + userTable + " WHERE continent_id = " + continentLiteral + " AND ext_avg_c_fails >= 0 AND " +
                "ext_avg_s_fails >= 0 AND ext_avg_f_fails >= 0";
        game.queryResult = game.database.query(query2);
        if (game.queryResult.moveToNext()) {
            float rated = game.queryResult.getFloat(0);
            // ratedPct is the share of rated rows; each percentage is that share times 1 minus the
            // average fail rate clamped to 0..1. E.g. 30 rated of 48 gives 0.625, and sAvgRate 0.2
            // gives statesPct 0.625 * 0.8 = 0.5.
            if (rated > 0) {
                float ratedPct = 0;
                if (gamesCount > 0) {
                    ratedPct = game.queryResult.getInt(0) * 1f / gamesCount;
                }

                sAvgRate = game.queryResult.getFloat(1);
                fAvgRate = game.queryResult.getFloat(2);
                cAvgRate = game.queryResult.getFloat(3);
                statesPct = ratedPct * MathUtils.clamp(1f - sAvgRate, 0f, 1f);
                flagsPct = ratedPct * MathUtils.clamp(1f - fAvgRate, 0f, 1f);
                capitalsPct = ratedPct * MathUtils.clamp(1f - cAvgRate, 0f, 1f);

            }
        }
        // Entries whose average fails exceed this value go into the improve lists; the float is
        // concatenated into the SQL text as 0.45.
        float avgThreshold = 0.45f;
        // Only the name lists are cleared here; query4 and query5 append their keys in step with
        // the names.
        statesFailNames.clear();
        flagFailNames.clear();
        capitalFailNames.clear();
        String query3 = "SELECT " + userTable + "._id, countries." + game.uiContext.bundle.get("localField") +
                " FROM " + userTable + ", countries WHERE " + userTable +
                ".ext_avg_s_fails > " + avgThreshold + " AND " + userTable + "._id = countries._id AND " +
                userTable + ".continent_id = " + continentLiteral + " ORDER BY " + userTable +
                ".ext_avg_s_fails DESC";
        game.queryResult = game.database.query(query3);
        while (game.queryResult.moveToNext()) {
            statesFailNames.add(game.queryResult.getString(1));
        }
        String query4 = "SELECT " + userTable + "._id, countries." + game.uiContext.bundle.get("localField") +
                " FROM " + userTable + ", countries WHERE " + userTable +
                ".ext_avg_f_fails > " + avgThreshold + " AND " + userTable + "._id = countries._id AND " +
                userTable + ".continent_id = " + continentLiteral + " ORDER BY " + userTable +
                ".ext_avg_f_fails DESC";
        game.queryResult = game.database.query(query4);
        while (game.queryResult.moveToNext()) {
            flagFailNames.add(game.queryResult.getString(1));
            flagFailKeys.add(game.queryResult.getString(0));
        }
        String query5 = "SELECT " + userTable + "._id, cities." + game.uiContext.bundle.get("localField") +
                " FROM " + userTable + ", cities WHERE " + userTable
                + ".ext_avg_c_fails > " + avgThreshold + " AND " + userTable + "._id = cities.country_id AND " +
                userTable + ".continent_id = " + continentLiteral + " AND cities.capital = 1 " +
                "ORDER BY " + userTable + ".ext_avg_c_fails DESC";
        game.queryResult = game.database.query(query5);
        while (game.queryResult.moveToNext()) {
            // Capital names are decoded with the same call as in buildCapitalsFailList before
            // storing; the key is the player-table _id.
            capitalFailNames.add(game.game.sightRepository.decode(game.queryResult.getString(1), 21));
            capitalFailKeys.add(game.queryResult.getString(0));
        }
    }

    /**
     * Mirror of showHighScoreView for the averages tab.
     */
    public void showAvgView() {
        highScoreButton.setChecked(false);
        avgButton.setChecked(true);
        statsTable.setVisible(false);
        avgScrollPane.setVisible(true);
    }

    /**
     * Same switch as showStatesView, for the capitals list.
     */
    public void showCapitalsView() {
        if (completedTable != null) completedTable.setVisible(false);
        if (restrictedTable != null) {
            restrictedTable.setVisible(false);
            chartView.clearDirty();
        }
        capitalsTable.setVisible(true);
        flagsTable.setVisible(false);
        statesTable.setVisible(false);
    }

    /**
     * Same switch as showStatesView, for the flags list.
     */
    public void showFlagsView() {
        if (completedTable != null) completedTable.setVisible(false);
        if (restrictedTable != null) {
            restrictedTable.setVisible(false);
            chartView.clearDirty();
        }
        flagsTable.setVisible(true);
        statesTable.setVisible(false);
        capitalsTable.setVisible(false);
    }

    /**
     * Runs the continent reset on its own thread with the dialog's progress bar; every scene2d
     * change is posted back through Gdx.app.postRunnable so it runs on the render thread.
     */
    private class BreakGameThread extends Thread {
        @Override
        public void run() {
            if (game.database.resetExtremesContinentWithBar(game.playerName, continentCode, progressBar)) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // On success the main table regains input, the popup is removed, points
                        // are refreshed and the current mode is selected again; dialogLocked is
                        // cleared last.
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
                    @Override
                    public void run() {
                        // When the reset returns false, only dialogLocked is cleared.
                        game.dialogLocked = false;
                    }
                });
            }
        }
    }
}
