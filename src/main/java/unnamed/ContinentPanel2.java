/*
 * Builds and runs one continent's race statistics panel on a libGDX scene2d screen. The
 * constructor works out layout sizes from the screen width and picks colors and neighbouring
 * screen indices from the continent code. buildLayout calls loadStats first, which fills the
 * fields from the database, and then nests the header, the fails/speed section, the start button,
 * the medal row, the score tabs and the rotating overlays inside one table added to
 * game.bottomStack. Flags set by loadStats (failCount, gameOver, notStarted) decide which
 * sub-views exist, and the show* methods only toggle visibility of views built earlier.
 * showBreakDialog opens a modal confirmation whose reset runs on a background thread and posts its
 * UI updates back through Engine.preferences.postRunnable.
 */
package unnamed;

import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.Gdx;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.repeat;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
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
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.math.Vector2;

public class ContinentPanel2 {
    public final GameScreen2 game;
    public final String continentCode;
    public Skin skin;
    /**
     * RGB of the continent color as a Vector3, handed to progressEffect.drawProgress in
     * buildCountLabels.
     */
    public Vector3 colorVector;
    /**
     * Mode indices passed to game.selectMode: primaryScreen by the left header button and
     * secondaryScreen by the right one. Only the constructor switch sets them.
     */
    public int primaryScreen, secondaryScreen;
    public Color fontColor, altFontColor;
    /**
     * completedCount counts this continent's rows in the player's table whose sbs_cont_time is not
     * negative, and rowCount counts all of them. loadStats zeroes both before scanning.
     */
    public int completedCount = 0, rowCount = 0;
    /**
     * Starts true, and loadStats only ever sets it to false, when any row has sbs_cont_fails above
     * zero. It picks gold or dimSlate for the finished-race status icon.
     */
    public boolean perfect = true;
    /**
     * knowledgeLevel is a 0..1 fraction shown times 100 as a percent. failRate and avgFails start
     * at -1, and a negative avgFails is shown as "--". successPercent is completed rows over all
     * rows times 100.
     */
    public float knowledgeLevel = 0, failRate = -1, successPercent = 0, avgFails = -1;
    /**
     * Localized country names ordered by sbs_avg_fails, highest first. loadStats clears and
     * refills it, and buildToImprove reads it.
     */
    public Array<String> failedCountries = new Array<>();
    /**
     * gameOver starts true and loadStats clears it when sbs_over is below 1; notStarted is raised
     * for a finished race with no completed games or an unfinished race with zero time. Together
     * they choose the status text, the start button label, whether the break button exists, and
     * which view fills the fails cell.
     */
    public boolean notStarted = false, gameOver = true;
    /**
     * Point computed in buildCountLabels from laid-out table positions plus game.sideMargin, where
     * progressEffect draws.
     */
    public Vector2 anchorPosition;
    /**
     * Kept as fields so the show* methods can toggle them. failsTable exists only when failCount >
     * 0, continueTable only for a finished and started race, and freshTable in every other case.
     */
    public Table mainTable, statsTable, knowledgeTable, toImproveTable, failsTable, continueTable, freshTable, countsTable;
    public Stack contentStack;
    public TextButton highScoreButton, avgButton;
    public ScrollPane avgScrollPane;
    /**
     * Sum of sbs_cont_fails over this continent's rows. It sets the badge color and decides
     * whether the fails toggle and list exist.
     */
    public int failCount;
    public ProgressBar progressBar;
    /**
     * Created once in the constructor, then started or reset as the counts view is shown or
     * hidden. buildFailsHeader also makes it game.musicPlayer for an unfinished race.
     */
    public ProgressRenderer progressEffect;
    /**
     * Skin drawable name used for the thin separator bars and the completed-games box. The default
     * branch reuses the cyan style.
     */
    public String tintStyle;
    public int screenWidth, screenHeight, indentWidth;
    /**
     * Both are width fractions; panelHeight (43% of width) fixes the height of the stats section.
     */
    public final int panelInset, panelHeight;
    // layout
    public final int padUnit, padLarge, padMedium, rowHeight, cellHeight;
    public final int lineHeight, padSmall;
    /**
     * Race time read as an int from sbs_time. It is shown through UiConstants.formatTime and
     * divides completedCount in the speed formula.
     */
    public float gameTime;
    /**
     * Copied from the player's row in users_<continent> by loadStats. The medal row shows these
     * counts, and completedGames also decides notStarted and the to-improve message.
     */
    public int completedGames, bronzeCount, goldCount, silverCount, points;
    public int unfailingCount, highScorePoints, highScoreFails;
    /**
     * Derived in loadStats from completedCount and gameTime, truncated to one decimal and clamped
     * to 0..30.
     */
    public float countriesPerMinute;
    /**
     * Best speed from the player's row; zero or below shows "-,-" in the speed view.
     */
    public float highScoreSpeed;
    public float avgTime;
    public float avgSpeed;

    /**
     * Only sizes, colors and the progress renderer are prepared here; no actors exist until
     * buildLayout runs. Almost every size is a fraction of screen width, and screen height only
     * feeds the aspect-ratio check and the start button height.
     */
    public ContinentPanel2(GameScreen2 game, String continentCode) {
        screenWidth = Engine.settings.getWidth();
        screenHeight = Engine.settings.getHeight();
        panelInset = (int) (0.1f * screenWidth);
        panelHeight = (int) (0.43f * screenWidth);
        indentWidth = (int) (0.2f * screenWidth);
        // At a width of 1080 these give padUnit 9, padLarge 45, padMedium 22, rowHeight 54,
        // cellHeight 83, lineHeight 5 and padSmall 32, after integer division or truncation.
        padUnit = screenWidth / 120;
        padLarge = screenWidth / 24;
        padMedium = screenWidth / 48;
        rowHeight = screenWidth / 20;
        cellHeight = screenWidth / 13;
        lineHeight = screenWidth / 200;
        padSmall = (int) (0.03f * screenWidth);

        this.game = game;
        this.continentCode = continentCode;
        // The skin is shared from game.uiContext, so every style name used below must exist there
        // or the lookup fails.
        skin = game.uiContext.skin;

        // Set continent-specific colors
        switch (continentCode) {
            // Each continent code sets the same six fields: progress color, the two neighbouring
            // screens, two font colors and a tint style. Any unknown code falls to default, with
            // gold, screen 1 for both buttons and white text.
            case "na":
                colorVector = new Vector3(UiConstants.red.r, UiConstants.red.g, UiConstants.red.b);
                primaryScreen = 14;
                secondaryScreen = 16;
                fontColor = Color.CYAN;
                altFontColor = UiConstants.orangeBright;
                tintStyle = "red-tinted";
                break;
            case "sa":
                colorVector = new Vector3(UiConstants.orangeBright.r, UiConstants.orangeBright.g, UiConstants.orangeBright.b);
                primaryScreen = 15;
                secondaryScreen = 1;
                fontColor = UiConstants.red;
                altFontColor = UiConstants.white;
                tintStyle = "orange-tinted";
                break;
            case "eu":
                colorVector = new Vector3(Color.CYAN.r, Color.CYAN.g, Color.CYAN.b);
                primaryScreen = 13;
                secondaryScreen = 15;
                fontColor = UiConstants.green;
                altFontColor = altFontColor = UiConstants.red;
                tintStyle = "cyan-tinted";
                break;
            case "af":
                colorVector = new Vector3(UiConstants.lightYellow.r, UiConstants.lightYellow.g, UiConstants.lightYellow.b);
                primaryScreen = 1;
                secondaryScreen = 12;
                fontColor = UiConstants.white;
                altFontColor = UiConstants.purple;
                tintStyle = "yellow-tinted";
                break;
            case "au":
                colorVector = new Vector3(UiConstants.green.r, UiConstants.green.g, UiConstants.green.b);
                primaryScreen = 12;
                secondaryScreen = 14;
                fontColor = UiConstants.purple;
                altFontColor = Color.CYAN;
                tintStyle = "green-tinted";
                break;
            case "as":
                colorVector = new Vector3(UiConstants.purple.r, UiConstants.purple.g, UiConstants.purple.b);
                primaryScreen = 11;
                secondaryScreen = 13;
                fontColor = UiConstants.lightYellow;
                altFontColor = UiConstants.green;
                tintStyle = "purple-tinted";
                break;
            default:
                colorVector = new Vector3(UiConstants.gold.r, UiConstants.gold.g, UiConstants.gold.b);
                primaryScreen = 1;
                secondaryScreen = 1;
                fontColor = altFontColor = UiConstants.white;
                tintStyle = "cyan-tinted";
                break;
        }

        // Built with the game's camera but not started; buildFailsHeader and buildCountLabels
        // start it only when the counts view is made.
        progressEffect = new ProgressRenderer(game, game.camera);
    }

    /**
     * loadStats must run first, because every build step below reads the fields it fills. The
     * table becomes game.placeholderTable as well as a child of game.bottomStack.
     */
    public void buildLayout() {
        loadStats();

        // ========== 1. Main Table ==========
        mainTable = new Table(skin);
        game.bottomStack.addActor(mainTable);
        game.placeholderTable = mainTable;
        mainTable.setBackground("medium");
        mainTable.top();

        // ========== 2. Header ==========
        Table headerTable = new Table();
        // The header spans two columns because the lower rows of mainTable hold two cells side by
        // side: the score tabs and the overlay stack.
        mainTable.add(headerTable).growX().colspan(2);
        mainTable.row();

        // Both styles use the clear drawable for every state, so only the glyph shows. The left
        // button takes fontColor, the right one altFontColor, and both turn gold when checked and
        // pressed.
        TextButton.TextButtonStyle tbs = new TextButton.TextButtonStyle(skin.getDrawable("clear"), skin.getDrawable("clear"), skin.getDrawable("clear"), game.uiContext.fonts.capsFont);
        tbs.fontColor = fontColor;
        tbs.checkedDownFontColor = UiConstants.gold;

        TextButton.TextButtonStyle tbs2 = new TextButton.TextButtonStyle(skin.getDrawable("clear"), skin.getDrawable("clear"), skin.getDrawable("clear"), game.uiContext.fonts.capsFont);
        tbs2.fontColor = altFontColor;
        tbs2.checkedDownFontColor = UiConstants.gold;

        // Button to the next screen
        TextButton flagButton = new TextButton("Ъ", tbs2);
        // Plays the flip sound, vibrates 75 ms if the player enabled it, and switches to
        // secondaryScreen.
        flagButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                game.uiContext.sounds.applyVolume(game.uiContext.sounds.flipSound);
                if (game.saveData.vibrationEnabled) Engine.audio.vibrate(75);
                game.selectMode(secondaryScreen);
            }
        });

        // Button to the previous screen
        TextButton switchButton = new TextButton("Щ", tbs);
        // Same feedback as the other header button, but it switches to primaryScreen.
        switchButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                game.uiContext.sounds.applyVolume(game.uiContext.sounds.flipSound);
                if (game.saveData.vibrationEnabled) Engine.audio.vibrate(75);
                game.selectMode(primaryScreen);
            }
        });

        // Each blink cycle lasts 0.5 + 0.1 + 0.5 + 1.1 = 2.2 s, repeated three times. The left
        // button starts 1.1 s later, so it fades from 1.1 to 2.2 s while the right one is fully
        // visible again, and the two alternate.
        flagButton.addAction(repeat(3, sequence(fadeOut(.5f), delay(.1f), fadeIn(.5f), delay(1.1f))));
        switchButton.addAction(sequence(delay(1.1f), repeat(3, sequence(fadeOut(.5f), delay(.1f), fadeIn(.5f), delay(1.1f)))));

        // Three header cells: the left button, a growing center column for the title and status,
        // and the right button.
        headerTable.add(switchButton).grow();

        Table centerHeader = new Table();
        headerTable.add(centerHeader).growX();

        headerTable.add(flagButton).grow();

        // Title
        Label title;
        // For the two American codes the title appends the "am" bundle entry to the continent
        // name; other codes show the name alone.
        if (continentCode.equals("na") || continentCode.equals("sa")) {
            title = new Label(game.uiContext.bundle.get(continentCode) + " " + game.uiContext.bundle.get("am"), skin, "bold-soft");
        } else {
            title = new Label(game.uiContext.bundle.get(continentCode), skin, "bold-soft");
        }
        centerHeader.add(title).padTop(padUnit * 2).padBottom(padUnit);
        centerHeader.row();

        // Status label
        String inGame = game.uiContext.bundle.get("in_progress") + "  " + UiConstants.formatTime(gameTime);
        String completedIn = game.uiContext.bundle.get("completed_in") + "  " + UiConstants.formatTime(gameTime);
        // Both time strings are built, and one is chosen. notStarted wins over gameOver, so a
        // finished race with no completed games reads as ready to start.
        String completedLabel = notStarted ? game.uiContext.bundle.get("ready_to_start") : (gameOver ? completedIn : inGame);
        Label statusLabel = new Label(completedLabel, skin, "small-semi-shine");
        centerHeader.add(statusLabel).height(rowHeight).padBottom(padUnit);
        statusLabel.setAlignment(Align.center);

        // ========== 3. Stats Section (fails / speed) ==========
        statsTable = new Table(skin);
        // Fixed at panelHeight tall across both columns; the fails cell sits on the left and the
        // speed cell takes the rest.
        statsTable.setBackground("dark");
        mainTable.add(statsTable).height(panelHeight).colspan(2).fillX();

        Table failsCell = new Table();
        statsTable.left();
        // The fails cell gets 60% of the width inside the outer padding; at a width of 1080 that
        // is (1080 - 90) * 0.6 = 594.
        statsTable.add(failsCell).width((screenWidth - 2 * padLarge) * 0.6f).expandY().fill();
        // Must follow the statsTable cell above, because buildCountLabels reads statsTable.getY()
        // when it places the progress anchor.
        buildFailsHeader(failsCell);

        Table speedCell = new Table();
        statsTable.add(speedCell).expand().fill();
        buildSpeedPanel(speedCell);

        mainTable.row();

        // ========== 4. Start/Continue Button ==========
        String buttonLabel = gameOver || notStarted ? game.uiContext.bundle.get("Start_new_Race") : game.uiContext.bundle.get("Continue");
        // Reads Start new Race when the race is finished or never started, and Continue otherwise.
        TextButton startButton = new TextButton(buttonLabel, skin, "sbs-start");
        startButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                game.uiContext.sounds.applyVolume(game.uiContext.sounds.switchSound);
                if (game.saveData.vibrationEnabled) Engine.audio.vibrate(75);
                // Only a finished race wipes the continent's rows before the race screen opens; an
                // unfinished one opens AuraScreen4 over the existing data and so continues.
                if (gameOver) {
                    game.database.resetSbsContinent(game.playerName, continentCode);
                }
                game.game.setScreen(new AuraScreen4(game.game, game.playerName, game.countryCode, continentCode));
            }
        });
        // The button is one twelfth of the screen height tall, with padSmall on every side.
        mainTable.add(startButton).height(Engine.settings.getHeight() / 12).fill().pad(padSmall).colspan(2);
        mainTable.row();

        // ========== 5. Bottom Panel (MedalRow / ScoreTabs / Overlays) ==========
        Table medalRow = new Table();
        // The medal row spans both columns, like the header and the stats section.
        mainTable.add(medalRow).padRight(padSmall).padLeft(padSmall).padBottom(padSmall).expandX().fill().colspan(2);
        buildMedalRow(medalRow);
        mainTable.row();

        Table scoreTabs = new Table();
        // The score tabs take 55% of the width left after the outer and inner paddings, and the
        // overlay stack grows into the rest. At 1080 that is (1080 - 90 - 96) * 0.55, about 492.
        mainTable.add(scoreTabs).padLeft(padSmall).padBottom(padSmall).spaceRight(padSmall).width((screenWidth - 2 * padLarge - 3 * padSmall) * 0.55f).expandY().fill();
        buildScoreTabs(scoreTabs);

        Stack overlayStack = new Stack();
        mainTable.add(overlayStack).padRight(padSmall).padBottom(padSmall).grow();
        buildOverlays(overlayStack);

        // Asks libGDX for a frame, so the new layout appears even when continuous rendering is
        // off.
        Gdx.graphics.requestRendering();
    }

    /**
     * Drawing the stage first forces a layout pass, so the parent has real width and height. The
     * icon is added as a free actor rather than a cell and then centered by hand.
     */
    public void addStatusIcon(Table parent) {
        game.stage.draw();
        parent.center();
        parent.add().expandY();
        parent.row();
        Label statusIcon = new Label("D", skin, "icons");
        // Gold when no country in this continent recorded a fail, dim slate otherwise.
        statusIcon.setColor(perfect ? UiConstants.gold : UiConstants.dimSlate);
        parent.addActor(statusIcon);
        statusIcon.setPosition(parent.getWidth() * 0.5f, parent.getHeight() * 0.5f, Align.center);
    }

    /**
     * Builds a header row with a trophy icon, a fail-count badge and an optional toggle. A stack
     * below it layers the fails list over a finished-race icon view or a counts view.
     */
    public void buildFailsHeader(Table parent) {
        parent.top();
        parent.left();
        Table headerRow = new Table();
        parent.add(headerRow).height(rowHeight * 1.3f).padTop(padUnit * 2).padLeft(padSmall).padRight(padSmall).expandX().fill();

        // Fails header icon
        Label trophyIcon = new Label("y", skin, "icons");
        trophyIcon.setAlignment(Align.center);
        trophyIcon.setColor(UiConstants.gold);
        Container<Label> trophyBox = new Container<>(trophyIcon);
        trophyBox.setBackground(skin.getDrawable("more-lighter"));
        headerRow.add(trophyBox).width((int) (screenWidth * 0.08f)).height(rowHeight * 1.3f).fill();

        // Fail count badge
        Label failLabel = new Label(failCount + "", skin, "small-dark");
        Container<Label> failBox = new Container<>(failLabel);
        // Badge color by failCount: 0 is green, 1 to 9 is yellow, and 10 or more is red, so 12
        // fails gives a red badge.
        failBox.setBackground(failCount == 0 ? skin.getDrawable("green-tinted") : (failCount > 9 ? skin.getDrawable("red-tinted") : skin.getDrawable("yellow-tinted")));
        headerRow.add(failBox).width((int) (screenWidth * 0.08f)).height(rowHeight * 1.3f).fill();

        // Show/Hide Fails button
        if (failCount > 0) {
            TextButton toggleButton = new TextButton(game.uiContext.bundle.get("SHOW_FAILS"), skin, "show-fails");
            toggleButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    game.uiContext.sounds.applyVolume(game.uiContext.sounds.switchSound);
                    if (game.saveData.vibrationEnabled) Engine.audio.vibrate(75);
                    // Each click flips the button's checked state. Checked shows the fails list
                    // and relabels the button to hide; unchecked returns to the main view.
                    if (toggleButton.isChecked()) {
                        showFailsView();
                        toggleButton.setText(game.uiContext.bundle.get("HIDE_FAILS"));
                    } else {
                        showMainView();
                        toggleButton.setText(game.uiContext.bundle.get("SHOW_FAILS"));
                    }
                }
            });
            headerRow.add(toggleButton).height(rowHeight * 1.3f).expandX().fill();
        }

        parent.row();
        // Stored in the field, so its layers can be toggled later; buildScoreTabs uses a local
        // stack with the same name.
        contentStack = new Stack();
        parent.add(contentStack).expand().fill();

        // Build fails table
        if (failCount > 0) {
            // buildFailsList hides this table, so the list starts invisible under the other layer.
            failsTable = new Table();
            failsTable.setFillParent(true);
            contentStack.add(failsTable);
            buildFailsList(failsTable);
        }

        // Status view for a finished race
        if (gameOver && !notStarted) {
            progressEffect.reset();
            continueTable = new Table();
            continueTable.setFillParent(true);
            contentStack.add(continueTable);
            addStatusIcon(continueTable);
        }

        // Counts view with progress effect for a race not yet finished
        if (!gameOver || notStarted) {
            // From here game.musicPlayer refers to progressEffect, so the isDirty, clearDirty and
            // setDirty calls in showBreakDialog act on it.
            game.musicPlayer = progressEffect;
            freshTable = new Table();
            freshTable.setFillParent(true);
            contentStack.add(freshTable);
            buildCountLabels(freshTable);
            progressEffect.start();
        }
    }

    /**
     * The column stacks, top to bottom: a spacer, the points row, the speed row, the per-minute
     * caption, a spacer, and a break button only during an unfinished race.
     */
    public void buildSpeedPanel(Table parent) {
        parent.top();
        parent.add().expand();
        parent.row();

        Table statsRow = new Table();
        parent.add(statsRow).height(rowHeight).padBottom(padMedium * 3);
        Label pointsIcon = new Label("c", skin, "icons");
        pointsIcon.setColor(UiConstants.gold);
        statsRow.add(pointsIcon).padRight(padUnit);
        Label pointsLabel = new Label("", skin, "caps-soft");
        // The %,d format adds locale grouping; in an English locale 12345 shows as 12,345.
        pointsLabel.setText(String.format("%,d", points));
        statsRow.add(pointsLabel);
        parent.row();

        Table speedRow = new Table();
        parent.add(speedRow).expandX().height(screenWidth / 13).padBottom(padUnit * 3);

        // Speed rank icon
        Label rankIcon;
        // Speed bands: above 15 is green, above 10 is yellow, above 5 is orange, and anything else
        // is red. Exactly 15.0 falls in the yellow band because the tests are strict.
        if (countriesPerMinute > 15) {
            rankIcon = new Label("R", skin, "icons");
            rankIcon.setColor(UiConstants.green);
        } else if (countriesPerMinute > 10) {
            rankIcon = new Label("P", skin, "icons");
            rankIcon.setColor(UiConstants.lightYellow);
        } else if (countriesPerMinute > 5) {
            rankIcon = new Label("A", skin, "icons");
            rankIcon.setColor(UiConstants.orangeBright);
        } else {
            rankIcon = new Label("W", skin, "icons");
            rankIcon.setColor(UiConstants.red);
        }
        speedRow.add(rankIcon).padRight(padUnit * 2).right().expandX();

        // Speed value
        Label speedLabel = new Label(String.format("%.1f", countriesPerMinute), skin, "huge");
        speedLabel.setColor(Color.CYAN);
        speedLabel.setAlignment(Align.center);
        speedRow.add(speedLabel).left().expandX();

        parent.row();
        Label perMinuteLabel = new Label(game.uiContext.bundle.get("COUNTRIES_PER_MINUTE"), skin, "small-more-lighter");
        perMinuteLabel.setAlignment(Align.center);
        parent.add(perMinuteLabel).height(rowHeight).colspan(2);
        parent.row();
        parent.add().expand();

        // Break Button
        if (!gameOver && !notStarted) {
            parent.row();
            TextButton breakButton = new TextButton(game.uiContext.bundle.get("BREAK"), skin, "break-sbs-game");
            breakButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    game.uiContext.sounds.applyVolume(game.uiContext.sounds.failSound);
                    // A longer 300 ms vibration than the other buttons, paired with the fail
                    // sound.
                    if (game.saveData.vibrationEnabled) Engine.audio.vibrate(300);
                    showBreakDialog();
                }
            });
            parent.add(breakButton).fill().height(rowHeight * 1.2f).padLeft(padUnit * 2).padRight(padUnit * 2).padBottom(padMedium).expandX();
        }
    }

    /**
     * Draws the stage first so the parent's width is known; each tab button then takes half of it.
     */
    public void buildScoreTabs(Table parent) {
        parent.setBackground(skin.getDrawable("light"));
        game.stage.draw();
        float width = parent.getWidth();

        // Tab buttons
        Table tabRow = new Table();
        parent.add(tabRow).height(rowHeight * 1.2f).growX();
        // The style name is the continent code plus "-hs-avg", so the skin needs one such style
        // for every code this panel is built with.
        highScoreButton = new TextButton(game.uiContext.bundle.get("highScore"), skin, continentCode + "-hs-avg");
        highScoreButton.addListener(new ClickHandler() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.uiContext.sounds.applyVolume(game.uiContext.sounds.switchSound);
                if (game.saveData.vibrationEnabled) Engine.audio.vibrate(75);
                showHighScoreTab();
            }
        });
        // The high-score tab starts selected, matching countsTable visible and the average pane
        // hidden.
        highScoreButton.setChecked(true);
        tabRow.add(highScoreButton).width(width * 0.5f).expandY().fill();

        avgButton = new TextButton(game.uiContext.bundle.get("avg"), skin, continentCode + "-hs-avg");
        avgButton.addListener(new ClickHandler() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.uiContext.sounds.applyVolume(game.uiContext.sounds.switchSound);
                if (game.saveData.vibrationEnabled) Engine.audio.vibrate(75);
                showAverageTab();
            }
        });
        tabRow.add(avgButton).width(width * 0.5f).expandY().fill();
        parent.row();

        Container<Actor> colorBox = new Container<>();
        colorBox.setBackground(skin.getDrawable(tintStyle));
        parent.add(colorBox).height(lineHeight).growX();
        parent.row();

        // Content area
        Stack contentStack = new Stack();
        parent.add(contentStack).grow();

        // High Score (Counts) View
        countsTable = new Table();
        countsTable.setFillParent(true);
        contentStack.addActor(countsTable);

        Table scoreRow = new Table();
        countsTable.addActor(scoreRow);
        Label scoreIcon = new Label("C", skin, "icons");
        scoreIcon.setColor(UiConstants.gold);
        scoreRow.add(scoreIcon).padRight(padUnit * 2);

        Label scoreValue = new Label("", skin, "huge-soft");
        // A negative best score is shown as "--".
        if (highScorePoints < 0) scoreValue.setText("--");
        else scoreValue.setText(String.format("%,d", highScorePoints));
        scoreRow.add(scoreValue).height(game.uiContext.fonts.smallFont.getLineHeight());

        // Speed view
        Table speedCountView = new Table();
        countsTable.addActor(speedCountView);
        // A zero-length fade makes the speed view start fully transparent, so only the score shows
        // at first.
        speedCountView.addAction(fadeOut(0));

        Table speedIconCell = new Table();
        speedCountView.add(speedIconCell);
        speedCountView.row();

        Label speedIcon = new Label("s", skin, "icons");
        Color defaultColor = UiConstants.silverGray;
        speedIcon.setColor(defaultColor);
        float aspectRatio = (float) screenHeight / screenWidth;
        // The icon is added only on screens taller than 1.78 times their width; 1080x2340 (2.17)
        // shows it, while 1080x1920 (1.777) does not.
        if (aspectRatio > 1.78) {
            speedIconCell.add(speedIcon).height(rowHeight);
        }
        speedIconCell.row();
        Label speedLabel = new Label(game.uiContext.bundle.get("COUNTRIES_PER_MINUTE"), skin, "small");
        speedLabel.setColor(defaultColor);
        speedLabel.setAlignment(Align.bottom);
        speedIconCell.add(speedLabel).height(rowHeight).bottom();

        Table speedValueCell = new Table();
        speedCountView.add(speedValueCell);

        Label speedRankIcon;
        // Same speed bands as the live panel, applied to the best recorded speed.
        if (highScoreSpeed > 15) {
            speedRankIcon = new Label("R", skin, "icons");
            speedRankIcon.setColor(UiConstants.green);
        } else if (highScoreSpeed > 10) {
            speedRankIcon = new Label("P", skin, "icons");
            speedRankIcon.setColor(UiConstants.lightYellow);
        } else if (highScoreSpeed > 5) {
            speedRankIcon = new Label("A", skin, "icons");
            speedRankIcon.setColor(UiConstants.orangeBright);
        } else {
            speedRankIcon = new Label("W", skin, "icons");
            speedRankIcon.setColor(UiConstants.red);
        }
        speedValueCell.add(speedRankIcon).spaceRight(padUnit * 2);

        // Zero or negative best speed is shown as "-,-".
        String speedStr = this.highScoreSpeed > 0 ? String.format("%.1f", highScoreSpeed) : "-,-";
        Label speedValue = new Label(speedStr, skin, "huge");
        speedValue.setColor(Color.CYAN);
        speedValue.setAlignment(Align.center);
        speedValueCell.add(speedValue);

        // Fails view
        Table failsCountView = new Table();
        countsTable.addActor(failsCountView);
        failsCountView.addAction(fadeOut(0));

        Label failsIcon = new Label("y", skin, "icons");
        failsIcon.setColor(defaultColor);
        failsCountView.add(failsIcon).padRight(padUnit * 2);

        Label failsValue = new Label("", skin, "fails");
        // Zero fails shows 0, and only a negative value shows "--".
        if (highScoreFails >= 0) failsValue.setText(String.format("%,d", highScoreFails));
        else failsValue.setText("--");
        failsCountView.add(failsValue).height(game.uiContext.fonts.smallFont.getLineHeight());

        // Positioning
        game.stage.draw();
        scoreRow.setPosition(countsTable.getWidth() * 0.5f, countsTable.getHeight() * 0.5f, Align.center);
        speedCountView.setPosition(countsTable.getWidth() * 0.5f, countsTable.getHeight() * 0.5f, Align.center);
        failsCountView.setPosition(countsTable.getWidth() * 0.5f, countsTable.getHeight() * 0.5f, Align.center);

        // Animations: the three views take turns
        scoreRow.addAction(forever(sequence(delay(4f), fadeOut(.5f), delay(8f), fadeIn(.5f))));
        speedCountView.addAction(forever(sequence(delay(8f), fadeIn(.5f), delay(4f), fadeOut(.5f))));
        speedCountView.act(4f);
        failsCountView.addAction(forever(sequence(delay(8f), fadeIn(.5f), delay(4f), fadeOut(.5f))));

        // Average View
        Table avgTable = new Table();
        avgTable.top();
        // Scrolls vertically only, with scroll bars always visible and overscroll only along y.
        avgScrollPane = new ScrollPane(avgTable, skin, "avg-list");
        avgScrollPane.setFadeScrollBars(false);
        avgScrollPane.setOverscroll(false, true);
        avgScrollPane.setScrollingDisabled(true, false);
        avgScrollPane.setSmoothScrolling(true);
        avgScrollPane.setFillParent(true);
        contentStack.addActor(avgScrollPane);

        Label speedAvgLabel = new Label(" " + game.uiContext.bundle.get("COUNTRIES_PER_MINUTE"), skin, "avg-tic");
        avgTable.add(speedAvgLabel).height(rowHeight).expandX().left().fill();

        // Shown with two decimals, or "--" when zero or below; the trailing space keeps the
        // right-aligned text off the edge.
        String spText = avgSpeed > 0 ? String.format("%.2f", avgSpeed) + " " : "-- ";
        Label speedAvgValue = new Label(spText, skin, "avg-tic-value");
        speedAvgValue.setAlignment(Align.right);
        avgTable.add(speedAvgValue).expandX().height(rowHeight).fill().right();
        avgTable.row();

        Label timeAvgLabel = new Label(" " + game.uiContext.bundle.get("game_time"), skin, "avg-tac");
        avgTable.add(timeAvgLabel).height(rowHeight).expandX().fill().left();

        String timeStr = UiConstants.formatTime(avgTime) + " ";
        Label timeAvgValue = new Label(timeStr, skin, "avg-tac-value");
        timeAvgValue.setAlignment(Align.right);
        avgTable.add(timeAvgValue).expandX().height(rowHeight).fill().right();
        avgTable.row();

        Label failsAvgLabel = new Label(" " + game.uiContext.bundle.get("fails_per_game"), skin, "avg-tic");
        avgTable.add(failsAvgLabel).height(rowHeight).expandX().fill().left();

        // Only a negative average, the initial -1, shows "--"; zero prints as 0.00.
        String ftText = avgFails < 0 ? "-- " : String.format("%.2f", avgFails) + " ";
        Label failsAvgValue = new Label(ftText, skin, "avg-tic-value");
        failsAvgValue.setAlignment(Align.right);
        avgTable.add(failsAvgValue).expandX().height(rowHeight).fill().right();
        avgTable.row();

        // Hidden until showAverageTab makes it visible and hides countsTable.
        avgScrollPane.setVisible(false);
    }

    /**
     * The to-improve table is added second, so it sits on top. Each loop lasts 13 s: the knowledge
     * panel shows from 0 to 6 s and the to-improve list, which starts transparent, fades in from 6
     * to 6.5 s and out from 12.5 to 13 s.
     */
    public void buildOverlays(Stack parent) {
        buildKnowledgePanel(parent);
        buildToImprove(parent);
        knowledgeTable.addAction(forever(sequence(delay(6), fadeOut(.5f), delay(6), fadeIn(.5f))));
        toImproveTable.addAction(fadeOut(0));
        toImproveTable.addAction(forever(sequence(delay(6), fadeIn(.5f), delay(6), fadeOut(.5f))));
    }

    /**
     * The row uses 16 columns: one leading spacer plus five items of icon, label and spacer. The
     * full-width rows therefore use colspan 16.
     */
    public void buildMedalRow(Table parent) {
        parent.setBackground(skin.getDrawable("light"));

        // Completed games count
        Label completedLabel = new Label(game.uiContext.bundle.get("COMPLETED_GAMES") + "  :  " + completedGames, skin, "small-soft");
        completedLabel.setAlignment(Align.center);
        Container<Label> completedBox = new Container<>(completedLabel);
        completedBox.setBackground(skin.getDrawable(tintStyle));
        parent.add(completedBox).height(rowHeight * 1.2f).colspan(16).expandX().fill();
        parent.row();

        parent.add().height(padUnit * 3).expandX().colspan(16);
        parent.row();

        // Unfailing Icon
        Label unfailingIcon = new Label("d", skin, "icons");
        unfailingIcon.setColor(UiConstants.gold);
        parent.add().expandX();
        parent.add(unfailingIcon).height(rowHeight).spaceRight(padUnit).right();
        parent.add(new Label(unfailingCount + "", skin, "small-soft")).height(rowHeight).left();
        parent.add().expandX();

        // Gold Icon
        Label goldIcon = new Label("r", skin, "icons");
        goldIcon.setColor(UiConstants.green);
        goldIcon.setAlignment(Align.center);
        parent.add(goldIcon).height(rowHeight).spaceRight(padUnit).right();
        Label goldLabel = new Label(goldCount + "", skin, "small-soft");
        goldLabel.setAlignment(Align.center);
        parent.add(goldLabel).height(rowHeight).left();
        parent.add().expandX();

        // Silver Icon
        Label silverIcon = new Label("p", skin, "icons");
        silverIcon.setColor(UiConstants.lightYellow);
        silverIcon.setAlignment(Align.center);
        parent.add(silverIcon).height(rowHeight).spaceRight(padUnit).right();
        Label silverLabel = new Label(silverCount + "", skin, "small-soft");
        silverLabel.setAlignment(Align.center);
        parent.add(silverLabel).height(rowHeight).left();
        parent.add().expandX();

        // Bronze Icon
        Label bronzeIcon = new Label("a", skin, "icons");
        bronzeIcon.setColor(UiConstants.orangeBright);
        bronzeIcon.setAlignment(Align.center);
        parent.add(bronzeIcon).height(rowHeight).spaceRight(padUnit).right();
        Label bronzeLabel = new Label(bronzeCount + "", skin, "small-soft");
        bronzeLabel.setAlignment(Align.center);
        parent.add(bronzeLabel).height(rowHeight).left();
        parent.add().expandX();

        // Remaining Icon
        Label remainingIcon = new Label("w", skin, "icons");
        remainingIcon.setColor(UiConstants.red);
        remainingIcon.setAlignment(Align.center);
        parent.add(remainingIcon).height(rowHeight).spaceRight(padUnit).right();
        // Remaining is completed games minus gold, silver and bronze; 10 games with 2, 3 and 1
        // medals leaves 4.
        Label remainingLabel = new Label((completedGames - goldCount - silverCount - bronzeCount) + "", skin, "small-soft");
        remainingLabel.setAlignment(Align.center);
        parent.add(remainingLabel).height(rowHeight).left();
        parent.add().expandX();

        parent.row();
        parent.add().height(padUnit * 3).expandX().colspan(16);
    }

    /**
     * One list row per country of this continent with sbs_cont_fails above zero. Row styles
     * alternate, so odd rows use small-lighter and even rows the -back variant.
     */
    public void buildFailsList(Table parent) {
        parent.top();
        Table failsList = new Table();
        failsList.top();
        failsList.padLeft(2).padRight(2);

        // Query fails
        String userTable = userTable();
        // Joins countries to the player's table on _id and takes the localized name column named
        // by the "localField" bundle entry. The result replaces game.queryResult, which every
        // query in this class shares.
        game.queryResult = game.database.rawQuery("SELECT countries." + game.uiContext.bundle.get("localField") + ", " + userTable + ".sbs_cont_fails FROM countries, " + userTable + " WHERE " + userTable + "._id = countries._id AND " + userTable + ".continent_id = '" + continentCode + "' AND " + userTable + ".sbs_cont_fails > 0;");

        int row = 0;
        while (game.queryResult.next()) {
            row++;
            String style = (row % 2 > 0) ? "small-lighter" : "small-lighter-back";
            String name = game.queryResult.getString(0);
            // Names longer than 20 characters keep their first 19 plus "...". Every name gets a
            // leading space, so a 25-character name becomes 23 characters.
            if (name.length() > 20) {
                name = " " + name.substring(0, 19) + "...";
            } else {
                name = " " + name;
            }

            failsList.add(new Label(name, skin, style)).height(rowHeight).left().expandX().fill();
            // The count appears only above one, as "x3 " for three fails; a single fail leaves the
            // cell empty.
            String countText = game.queryResult.getInt(1) > 1 ? "x" + game.queryResult.getInt(1) + " " : "";
            Label countLabel = new Label(countText, skin, style);
            countLabel.setAlignment(Align.right);
            failsList.add(countLabel).height(rowHeight).right().width(0).fill();
            failsList.row();
        }

        ScrollPane scrollPane = new ScrollPane(failsList, skin, "fails-list");
        scrollPane.setFadeScrollBars(false);
        scrollPane.setOverscroll(false, true);
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setSmoothScrolling(true);
        parent.add(scrollPane).expand().fill().padRight(padSmall).padLeft(padSmall).padBottom(padUnit * 2);
        // Hides the table that holds the list, so the fails view starts hidden until
        // showFailsView.
        parent.setVisible(false);
    }

    /**
     * Shows a header, a tinted bar and knowledgeLevel as a percent with one decimal; 0.8734 shows
     * as "87.3 %".
     */
    public final void buildKnowledgePanel(Stack parent) {
        knowledgeTable = new Table();
        knowledgeTable.setFillParent(true);
        parent.addActor(knowledgeTable);
        knowledgeTable.setBackground(skin.getDrawable("light"));
        knowledgeTable.top();

        Label knowledgeLabel = new Label(game.uiContext.bundle.get("knowledge_level"), skin, "small-soft");
        knowledgeLabel.setAlignment(Align.center);
        Container<Label> labelBox = new Container<>(knowledgeLabel);
        labelBox.setBackground(skin.getDrawable("lighter"));
        knowledgeTable.add(labelBox).height(rowHeight * 1.2f).expandX().fill();
        knowledgeTable.row();

        Container<Actor> colorBox = new Container<>();
        colorBox.setBackground(skin.getDrawable(tintStyle));
        knowledgeTable.add(colorBox).height(lineHeight).growX();
        knowledgeTable.row();

        Table valueCell = new Table();
        knowledgeTable.add(valueCell).grow();
        valueCell.center();

        String knowledgeStr = String.format("%.1f", knowledgeLevel * 100) + " %";
        valueCell.add(new Label(knowledgeStr, skin, "huge-soft"));
    }

    /**
     * Draws the stage first, so the parent and statsTable have positions and sizes. It then shows
     * completedCount over rowCount, split by a thin separator (3 px at a width of 1080).
     */
    public void buildCountLabels(Table parent) {
        game.stage.draw();
        Table countsTable = new Table();

        Label completedCountLabel = new Label(" " + completedCount + " ", skin, "small-more-lighter");
        countsTable.add(completedCountLabel);
        countsTable.row();

        Container<Actor> separator = new Container<>();
        separator.setBackground(skin.getDrawable("more-lighter"));
        countsTable.add(separator).height(screenWidth / 360).growX();
        countsTable.row();

        Label countsLabel = new Label(" " + rowCount + " ", skin, "small-more-lighter");
        countsTable.add(countsLabel);

        parent.addActor(countsTable);
        // The anchor x is the parent's center plus game.sideMargin; y sums the parent's y,
        // statsTable's y, the side margin and half the parent's height.
        anchorPosition = new Vector2(parent.getWidth() * 0.5f + game.sideMargin, parent.getY() + statsTable.getY() + game.sideMargin + parent.getHeight() * 0.5f);
        countsTable.setPosition(parent.getWidth() * 0.5f, parent.getHeight() * 0.5f, Align.center);

        progressEffect.start();
        // Passes indentWidth, the anchor, successPercent and the continent color to the renderer
        // after starting it.
        progressEffect.drawProgress(indentWidth, anchorPosition, successPercent, colorVector);
    }

    /**
     * scoreHeight is 1.5 times the default font's line height. The stage is drawn after adding the
     * table, so its height is known when deciding how many names fit.
     */
    public final void buildToImprove(Stack parent) {
        int scoreHeight = (int) (game.uiContext.fonts.defaultFont.getLineHeight() * 1.5f);
        toImproveTable = new Table();
        toImproveTable.setFillParent(true);
        parent.addActor(toImproveTable);
        game.stage.draw();

        toImproveTable.setBackground(skin.getDrawable("light"));
        toImproveTable.top();

        Label headerLabel = new Label(game.uiContext.bundle.get("to_improve"), skin, "small-soft");
        headerLabel.setAlignment(Align.center);
        Container<Label> headerBox = new Container<>(headerLabel);
        headerBox.setBackground(skin.getDrawable("lighter"));
        toImproveTable.add(headerBox).height(rowHeight * 1.2f).expandX().fill();
        toImproveTable.row();

        Container<Actor> separator = new Container<>();
        separator.setBackground(skin.getDrawable(tintStyle));
        toImproveTable.add(separator).height(lineHeight).growX();
        toImproveTable.row();

        // With no failed countries the message depends on whether any game was completed. The
        // leading and trailing expandY cells center the text vertically.
        if (failedCountries.size == 0) {
            toImproveTable.add().expandY();
            toImproveTable.row();

            if (completedGames > 0) {
                toImproveTable.add(new Label(game.uiContext.bundle.get("NO_LIMITS"), skin, "small-gold")).height(scoreHeight);
                toImproveTable.row();
                toImproveTable.add(new Label(game.uiContext.bundle.get("FOR"), skin, "small-gold")).height(scoreHeight);
                toImproveTable.row();
                toImproveTable.add(new Label(game.uiContext.bundle.get("PERFECT"), skin, "small-gold")).height(scoreHeight);
            } else {
                toImproveTable.add(new Label(game.uiContext.bundle.get("COMPLETE"), skin, "small-semi-shine")).height(scoreHeight);
                toImproveTable.row();
                toImproveTable.add(new Label(game.uiContext.bundle.get("AT_LEAST"), skin, "small-semi-shine")).height(scoreHeight);
                toImproveTable.row();
                toImproveTable.add(new Label(game.uiContext.bundle.get("ONE_GAME"), skin, "small-semi-shine")).height(scoreHeight);
            }
        } else {
            toImproveTable.add().expandY();
            toImproveTable.row();

            // The number of name slots is the table height divided by scoreHeight, less 2. A
            // result of exactly 2 is bumped to 3.
            int maxDisplayed = (int) toImproveTable.getHeight() / scoreHeight - 2;
            if (maxDisplayed == 2) maxDisplayed++;

            // All names are listed when they fit; otherwise maxDisplayed - 1 are listed and the
            // last slot is filled below.
            for (int i = 0; i < (failedCountries.size < maxDisplayed ? failedCountries.size : maxDisplayed - 1); i++) {
                String name = failedCountries.get(i);
                // Names longer than 21 characters keep their first 20 plus "...".
                if (name.length() > 21) name = name.substring(0, 20) + "...";
                toImproveTable.add(new Label(name, skin, "small-semi-shine")).height(scoreHeight);
                toImproveTable.row();
            }

            // When the count equals maxDisplayed, the last name fills the final slot. With 8 slots
            // and 12 names, 7 names show followed by "and 5 more", since 12 - 8 + 1 = 5.
            if (failedCountries.size == maxDisplayed) {
                String lastName = failedCountries.get(failedCountries.size - 1);
                if (lastName.length() > 21) lastName = lastName.substring(0, 20) + "...";
                toImproveTable.add(new Label(lastName, skin, "small-semi-shine")).height(scoreHeight);
            } else if (failedCountries.size > maxDisplayed) {
                Table andMoreTable = new Table();
                andMoreTable.add(new Label(game.uiContext.bundle.get("AND") + " ", skin, "small-semi-shine"));
                andMoreTable.add(new Label((failedCountries.size - maxDisplayed + 1) + "", skin, "small-shine"));
                andMoreTable.add(new Label(" " + game.uiContext.bundle.get("MORE"), skin, "small-semi-shine"));
                toImproveTable.add(andMoreTable).height(scoreHeight);
            }
        }

        // This trailing growing cell balances the leading one, so the list sits centered
        // vertically.
        toImproveTable.row();
        toImproveTable.add().expandY();
    }

    /**
     * Undoes showFailsView: it hides failsTable, shows whichever status view exists, and restarts
     * progressEffect when the counts view is back.
     */
    public void showMainView() {
        failsTable.setVisible(false);
        if (continueTable != null) continueTable.setVisible(true);
        if (freshTable != null) {
            freshTable.setVisible(true);
            progressEffect.start();
        }
    }

    /**
     * Runs four queries in order: continent rows, the player's race row, the knowledge average and
     * the failed countries. Each one overwrites game.queryResult.
     */
    public void loadStats() {
        // Continent-specific stats
        rowCount = 0;
        completedCount = 0;
        failCount = 0;
        String userTable = userTable();
        game.queryResult = game.database.rawQuery("SELECT sbs_cont_time, sbs_cont_fails FROM " + userTable + " WHERE continent_id = '" + continentCode + "';");

        while (game.queryResult.next()) {
            rowCount++;
            // A negative sbs_cont_time is not counted as completed; zero and above are.
            if (game.queryResult.getInt(0) >= 0) completedCount++;
            if (game.queryResult.getInt(1) > 0) {
                perfect = false;
                failCount += game.queryResult.getInt(1);
            }
        }
        // 30 completed rows out of 40 gives 75.0. With no rows successPercent keeps its earlier
        // value.
        if (rowCount > 0) successPercent = (float) (completedCount * 100) / rowCount;

        // Player's race stats for this continent
        game.queryResult = game.database.rawQuery("SELECT sbs_time, sbs_completed, sbs_hscore_speed, sbs_avg_time, sbs_avg_speed, sbs_gold, sbs_silver, sbs_bronze, sbs_points, sbs_unfailing, sbs_hscore_points, sbs_avg_fails, sbs_over, sbs_hscore_fails FROM users_" + continentCode + " WHERE name = '" + game.playerName.replace("'", "''") + "'");

        // With no row for the player, the game's main table is hidden and the intro shown. The
        // method returns early, leaving the remaining fields at their defaults.
        if (!game.queryResult.next()) {
            game.mainTable.setVisible(false);
            game.showIntro();
            return;
        }

        gameTime = game.queryResult.getInt(0);
        // 600 * completed / time is truncated to an int, then scaled by 0.1 and clamped to 0..30;
        // 45 completed in 300 gives 90, so 9.0. A zero gameTime gives infinity, clamped to 30, or
        // 0 when nothing is completed, since NaN casts to 0.
        countriesPerMinute = MathUtils.clamp(((int) (600f * (completedCount) / gameTime)) * 0.1f, 0, 30);
        completedGames = game.queryResult.getInt(1);
        highScoreSpeed = game.queryResult.getFloat(2);
        avgTime = game.queryResult.getInt(3);
        avgSpeed = game.queryResult.getFloat(4);
        goldCount = game.queryResult.getInt(5);
        silverCount = game.queryResult.getInt(6);
        bronzeCount = game.queryResult.getInt(7);
        points = game.queryResult.getInt(8);
        unfailingCount = game.queryResult.getInt(9);
        highScorePoints = game.queryResult.getInt(10);
        avgFails = game.queryResult.getFloat(11);
        // gameOver stays true unless sbs_over is below 1.
        if (game.queryResult.getInt(12) < 1) gameOver = false;
        highScoreFails = game.queryResult.getInt(13);

        // A finished race with no completed games, or an unfinished race with zero time, counts as
        // not started.
        if (gameOver && completedGames < 1) notStarted = true;
        if (!gameOver && gameTime == 0) notStarted = true;

        // Knowledge
        game.queryResult = game.database.rawQuery("SELECT COUNT (*), AVG (sbs_avg_fails) FROM " + userTable + " WHERE continent_id = '" + continentCode + "' AND sbs_avg_fails >= 0");
        // knowledgeLevel is clamp(1 - average fails, 0, 1) times the share of rows that have an
        // average; 0.2 average over 30 of 40 rows gives 0.8 * 30 / 40 = 0.6. The count being above
        // zero means rowCount is also above zero.
        if (game.queryResult.next() && game.queryResult.getInt(0) > 0) {
            failRate = game.queryResult.getFloat(1);
            knowledgeLevel = MathUtils.clamp(1 - failRate, 0, 1) * game.queryResult.getInt(0) / rowCount;
        }

        // Fail Countries
        failedCountries.clear();
        // Only countries with a positive average fail count are listed, worst first, giving the
        // order buildToImprove shows.
        game.queryResult = game.database.rawQuery("SELECT " + userTable + "._id, countries." + game.uiContext.bundle.get("localField") + " FROM " + userTable + ", countries WHERE " + userTable + ".sbs_avg_fails > 0 AND " + userTable + ".continent_id = '" + continentCode + "' AND " + userTable + "._id = countries._id ORDER BY " + userTable + ".sbs_avg_fails DESC");

        while (game.queryResult.next()) {
            failedCountries.add(game.queryResult.getString(1));
        }
    }

    /**
     * Wraps "user_" plus the player name in double quotes and doubles any quote inside it; the
     * name a"b gives "user_a""b".
     */
    private String userTable() {
        return "\"user_" + game.playerName.replace("\"", "\"\"") + "\"";
    }

    /**
     * Marks the average tab as selected and shows its scroll pane in place of the rotating counts.
     */
    public void showAverageTab() {
        highScoreButton.setChecked(false);
        avgButton.setChecked(true);
        countsTable.setVisible(false);
        avgScrollPane.setVisible(true);
    }

    /**
     * Any earlier popup is removed, and the saved music state is restored when no other screen is
     * active. The main table then stops taking touches while the new dialog is open.
     */
    public void showBreakDialog() {
        game.rootGroup.clearActions();
        if (game.popupTable != null) {
            game.rootGroup.removeActor(game.popupTable);
            if (game.game.currentScreen == null && game.musicPlayer != null)
                game.musicPlayer.setDirty(game.wasMusicPlaying);
        }
        game.mainTable.setTouchable(Touchable.disabled);
        // The current dirty state of game.musicPlayer is saved in game.wasMusicPlaying and then
        // cleared; Cancel restores it.
        if (game.musicPlayer != null) {
            game.wasMusicPlaying = game.musicPlayer.isDirty();
            game.musicPlayer.clearDirty();
        }
        game.popupTable = new Table();
        game.popupTable.setBackground(skin.getDrawable("shadow"));
        game.popupTable.setFillParent(true);
        game.rootGroup.addActor(game.popupTable);
        final Table dialogTable = new Table();
        dialogTable.setBackground(skin.getDrawable("medium"));
        dialogTable.pad(padLarge);
        game.popupTable.add(dialogTable);

        Label unselectLabel = new Label(game.uiContext.bundle.get("break_game"), skin, "default-semi-shine");
        unselectLabel.setWrap(true);
        dialogTable.add(unselectLabel).expandX().fill().padBottom(padMedium).colspan(2);

        // Progress Bar
        Pixmap colorPixmap = new Pixmap(1, screenWidth / 60, Pixmap.Format.RGBA8888);
        colorPixmap.setColor(Color.CYAN);
        colorPixmap.fill();
        final Texture progressTexture = new Texture(colorPixmap);
        TextureRegionDrawable progressKnob = new TextureRegionDrawable(new TextureRegion(progressTexture));
        colorPixmap.dispose();

        ProgressBar.ProgressBarStyle progressBarStyle = new ProgressBar.ProgressBarStyle();
        progressBarStyle.knobBefore = progressKnob;
        // Range 0..100 with 0.01 steps and no animation. The bar stays hidden until OK is pressed.
        progressBar = new ProgressBar(0f, 100f, 0.01f, false, progressBarStyle);
        progressBar.setAnimateDuration(0f);
        progressBar.setVisible(false);

        dialogTable.row();
        dialogTable.add(progressBar).height(screenWidth / 60).expandX().fill().padBottom(padLarge).colspan(2);

        // Re-enables the main table, restores the saved music state, removes the popup and
        // disposes the fill texture.
        final TextButton cancelButton = new TextButton(game.uiContext.bundle.get("Cancel"), skin, "more-lighter-small");
        cancelButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                game.uiContext.sounds.applyVolume(game.uiContext.sounds.clickSound);
                if (game.saveData.vibrationEnabled) Engine.audio.vibrate(75);
                game.mainTable.setTouchable(Touchable.enabled);
                if (game.game.currentScreen == null && game.musicPlayer != null)
                    game.musicPlayer.setDirty(game.wasMusicPlaying);
                game.rootGroup.removeActor(game.popupTable);
                game.popupTable = null;
                progressTexture.dispose();
            }
        });

        final TextButton okButton = new TextButton(game.uiContext.bundle.get("OK"), skin, "cyan-small");
        // Locks the dialog, hides both buttons, shows the bar and swaps in the wait text, then
        // runs the reset on a new thread so rendering continues.
        okButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                game.dialogLocked = true;
                dialogTable.setTouchable(Touchable.disabled);
                okButton.setVisible(false);
                cancelButton.setVisible(false);
                progressBar.setVisible(true);
                unselectLabel.setText(game.uiContext.bundle.get("wait"));
                game.uiContext.sounds.applyVolume(game.uiContext.sounds.clickSound);
                if (game.saveData.vibrationEnabled) Engine.audio.vibrate(75);
                new Thread(new Runnable() {
                    public void run() {
                        // The reset receives the progress bar. On success the posted runnable
                        // closes the popup, disposes the texture, refreshes points and reselects
                        // the current mode; on failure it only clears game.dialogLocked.
                        if (game.database.resetSbsContinentWithBar(game.playerName, progressBar, continentCode)) {
                            Engine.preferences.postRunnable(new Runnable() {
                                public void run() {
                                    game.mainTable.setTouchable(Touchable.enabled);
                                    if (game.popupTable != null) {
                                        game.rootGroup.removeActor(game.popupTable);
                                        game.popupTable = null;
                                    }
                                    progressTexture.dispose();
                                    game.refreshPoints();
                                    game.selectMode(game.currentMode);
                                    game.dialogLocked = false;
                                }
                            });
                        } else {
                            Engine.preferences.postRunnable(new Runnable() {
                                public void run() {
                                    game.dialogLocked = false;
                                }
                            });
                        }
                    }
                }).start();
            }
        });

        dialogTable.row();
        // Each button takes half the width left after four padLarge and one padUnit; at 1080 that
        // is (1080 - 180 - 9) / 2 = 445.
        dialogTable.add(okButton).height(rowHeight * 2).width((screenWidth - padLarge * 4 - padUnit) / 2).padRight(padUnit).fill();
        dialogTable.add(cancelButton).height(rowHeight * 2).width((screenWidth - padLarge * 4 - padUnit) / 2).fill();
    }

    /**
     * Reverses showAverageTab: it selects the high-score tab, hides the scroll pane and shows the
     * rotating counts.
     */
    public void showHighScoreTab() {
        avgButton.setChecked(false);
        highScoreButton.setChecked(true);
        avgScrollPane.setVisible(false);
        countsTable.setVisible(true);
    }

    /**
     * Reached only through the fails toggle, which exists only when failsTable was built. Hiding
     * the counts view also resets progressEffect.
     */
    public void showFailsView() {
        if (continueTable != null) continueTable.setVisible(false);
        if (freshTable != null) {
            freshTable.setVisible(false);
            progressEffect.reset();
        }
        failsTable.setVisible(true);
    }
}
