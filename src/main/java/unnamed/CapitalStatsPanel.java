/*
 * Builds the statistics panel for the capitals mode out of scene2d tables, and keeps the figures
 * it shows in public fields. The constructor sizes everything from the screen width and then calls
 * loadStats. loadStats reads the player's capital rows and users row from the database into
 * counters, rates, averages, bar heights and the list of capitals to improve. buildMainPanel has
 * to run after that, because each of its builders reads those fields. It lays out the title row, a
 * middle area with the fails list and a ring of continent icons or labels, the start or buy
 * button, and the stacked high score, average and knowledge views. Button listeners switch modes,
 * load the world screen, toggle overlays or open the break dialog, whose reset runs on a worker
 * thread and reports back through the render thread.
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
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;

/**
 * Every widget, string, sound and query goes through the GameScreen2 passed in: its skin, bundle,
 * sound bank, database and the shared screen.queryResult slot, which each query here overwrites.
 */
public class CapitalStatsPanel {

    /**
     * Capital counts summed by loadStats over the six continent codes. solvedCities counts rows
     * with cap_solved above zero, totalCities adds the unsolved ones, and failedCities counts rows
     * whose cap_fails is above zero.
     */
    public int solvedCities = 0;
    public int totalCities = 0;
    public int failedCities;
    /**
     * A continent keeps its perfect flag only while none of its capital rows has cap_fails above
     * zero and at least one of them is solved. loadStats only ever clears these flags.
     */
    public boolean afPerfect = true;
    public boolean asPerfect = true;
    public boolean auPerfect = true;
    public boolean euPerfect = true;
    public boolean naPerfect = true;
    public boolean saPerfect = true;

    /**
     * Knowledge bar fractions, set in loadStats from the scaled average fails and the share of
     * capitals that have a recorded average. Zero draws an empty bar apart from the one pixel that
     * buildContinentBars always adds.
     */
    public float afBar = 0;
    public float asBar = 0;
    public float auBar = 0;
    public float euBar = 0;
    public float naBar = 0;
    public float saBar = 0;
    /**
     * Per-continent mean of avg_fails multiplied by ten. The value -1 remains when no capital row
     * of that continent has avg_fails >= 0, and the average list passes it as it is to
     * UiConstants.formatDecimal.
     */
    public float afAvgFails = -1;
    public float asAvgFails = -1;
    public float auAvgFails = -1;
    public float euAvgFails = -1;
    public float naAvgFails = -1;
    public float saAvgFails = -1;

    /**
     * Solved capitals per continent code, counted from zero on each loadStats call and shown as
     * solved/total in buildFailLabels.
     */
    public int afSolved;
    public int asSolved;
    public int auSolved;
    public int euSolved;
    public int naSolved;
    public int saSolved;

    /**
     * Values from the player's users row. capTime is cap_time, gamesCompleted is cap_completed,
     * highScoreTime is cap_hscore_perc_time, avgPercTime is cap_avg_perc_time, unfailingGames is
     * cap_unfailing, highScorePoints is cap_hscore_points, points is cap_points and avgFails is
     * cap_avg_fails. secPerCity is derived from capTime.
     */
    public int gamesCompleted;
    public float secPerCity;
    public int capTime;
    public float highScoreTime;
    public float avgPercTime;
    public float avgFails = -1;
    public int unfailingGames;
    public int highScorePoints;
    public int points;

    /**
     * Parallel lists filled in the same loop, so index i of cityNames and index i of cityCodes
     * belong to the same capital. Both are ordered by avg_fails from highest down and are cleared
     * before each reload.
     */
    public Array<String> cityNames = new Array<String>();
    public Array<String> cityCodes = new Array<String>();
    /**
     * fails holds cap_hscore_fails. The per-continent Failed counters count capital rows whose
     * cap_solved is not above zero.
     */
    public int fails;
    public int afFailed;
    public int asFailed;
    public int auFailed;
    public int euFailed;
    public int naFailed;
    public int saFailed;

    /**
     * Capital rows per continent code, solved plus unsolved. A total below one makes the panel
     * show the x glyph in the hex ring or "--" in the label ring for that continent.
     */
    public int afTotal;
    public int asTotal;
    public int auTotal;
    public int euTotal;
    public int naTotal;
    public int saTotal;

    /**
     * Solved share per continent in the range 0 to 1, or 0 when the continent has no rows. These
     * are passed to cityRing.updateUniforms. Example: 12 solved of 16 gives 0.75.
     */
    public float afRate;
    public float asRate;
    public float auRate;
    public float euRate;
    public float naRate;
    public float saRate;

    /**
     * timed and readyToStart together decide what the panel shows. loadStats clears timed when
     * cap_over is below one, and sets readyToStart for a timed state with no completed game or an
     * untimed state with zero cap_time. Only an untimed state that is not ready gets Continue and
     * the BREAK button.
     */
    public boolean readyToStart = false;
    public boolean timed = true;

    /**
     * Localized labels fetched once in the constructor from the screen's bundle.
     */
    public String buyLabel;
    public String pendingPurchaseLabel;

    public Table rootTable;
    public int screenWidth;
    public int screenHeight;
    /**
     * Layout sizes, each a fixed fraction of the screen width, so the panel scales with the device
     * width. The constructor shows the factors.
     */
    public final int gapTiny;
    public final int halfPanel;
    public int hexRadius;
    public final int unitSmall;
    public final int padLarge;
    public final int padMedium;
    public final int rowHeight;
    public final int headerHeight;
    public final int lineHeight;
    public final int padSmall;
    public final GameScreen2 screen;
    public Skin skin;
    /**
     * Widgets kept as fields because listeners and the show/hide methods reach them after
     * buildMainPanel returns. failsTable, circleTable and gameTable stay null when buildHeader
     * skips their branch.
     */
    public Stack failsStack;
    public Table failsTable;
    public Table knowledgeTable;
    public Table middleTable;
    public TextButton avgToggle;
    public TextButton highScoreButton;
    public Button mainButton;
    public Table scoreTable;
    /**
     * Created once in the constructor. buildHeader and the fails toggles mark it dirty or clear
     * it, and buildFailLabels passes it the ring centre, hexRadius and the six rates.
     */
    public ShaderRenderer2 cityRing;
    public float labelWidth;
    public float labelHeight;
    /**
     * Ring points shared by buildHexIcons and buildFailLabels, so whichever method ran last owns
     * the values. Go by the coordinates, not the names: bottomRightPoint, for example, lies left
     * of the centre at the same height as rightPoint.
     */
    public Vector2 anchorPoint;
    public Vector2 topPoint;
    public Vector2 rightPoint;
    public Vector2 bottomLeftPoint;
    public Vector2 leftPoint;
    public Vector2 bottomRightPoint;
    public Vector2 topLeftPoint;
    public Table improveTable;
    public Table circleTable;
    public ScrollPane avgScroll;
    /**
     * Created on the first openHelper call and reused after that.
     */
    public BcDescriptionPanel statsHelper;
    public ProgressBar breakProgress;
    public Table gameTable;
    /**
     * Distance from the ring centre to the side points. buildHexIcons and buildFailLabels each
     * overwrite it with their own value.
     */
    public float radius;

    /**
     * Takes its sizes from the global settings and its assets from the screen, then loads the
     * statistics at once, so every field is filled before buildMainPanel reads it.
     */
    public CapitalStatsPanel(GameScreen2 screen) {
        screenWidth = GameHolder.settings.getWidth();
        screenHeight = GameHolder.settings.getHeight();
        // Each size is truncated to an int. For a 1080 px wide screen: gapTiny 108, halfPanel 464,
        // hexRadius 216, unitSmall 9, padLarge 45, padMedium 22, rowHeight 54, headerHeight 83,
        // lineHeight 5 and padSmall 32.
        gapTiny = (int) (screenWidth * 0.1F);
        halfPanel = (int) (screenWidth * 0.43F);
        hexRadius = (int) (screenWidth * 0.2F);
        unitSmall = screenWidth / 120;
        padLarge = screenWidth / 24;
        padMedium = screenWidth / 48;
        rowHeight = screenWidth / 20;
        headerHeight = screenWidth / 13;
        lineHeight = screenWidth / 200;
        padSmall = (int) (screenWidth * 0.03F);
        this.screen = screen;
        this.skin = screen.uiContext.skin;
        this.cityRing = new ShaderRenderer2(screen, screen.camera);
        buyLabel = screen.uiContext.bundle.get("Buy");
        pendingPurchaseLabel = screen.uiContext.bundle.get("pending_purchase");
        // This is the last step because it reaches the database and bundle through screen, so
        // screen must be assigned first. When the user row is missing it hides screen.mainTable
        // and calls showIntro.
        loadStats();
    }

    /**
     * Builds the whole panel into screen.bottomStack from the fields loadStats filled. The rows
     * are: a title row with the title button between two mode buttons; the middle area; the main
     * action button; the completed-games strip; and a bottom row of averages beside the stack that
     * switches between knowledge bars and the improve list.
     */
    public void buildMainPanel() {

        rootTable = new Table(skin);
        screen.bottomStack.addActor(rootTable);
        screen.placeholderTable = rootTable;
        rootTable.setBackground("medium");
        rootTable.top();
        Table iconTile = new Table();
        // The title row spans two columns because the bottom row below holds two cells, the
        // averages box and the overlay stack.
        rootTable.add(iconTile).growX().colspan(2);
        rootTable.row();

        // Both mode-button styles use clear drawables so only the glyph is visible. They differ
        // only in their resting font colour, and both turn gold while checked and pressed.
        TextButton.TextButtonStyle trTextBtnStyle = new TextButton.TextButtonStyle(skin.getDrawable("clear"), skin.getDrawable("clear"),
                skin.getDrawable("clear"), screen.uiContext.fonts.defaultFont);
        trTextBtnStyle.fontColor = UiConstants.midGray;
        trTextBtnStyle.checkedDownFontColor = UiConstants.gold;

        TextButton.TextButtonStyle bcTextBtnStyle = new TextButton.TextButtonStyle(skin.getDrawable("clear"), skin.getDrawable("clear"),
                skin.getDrawable("clear"), screen.uiContext.fonts.defaultFont);
        bcTextBtnStyle.fontColor = UiConstants.paleYellow;
        bcTextBtnStyle.checkedDownFontColor = UiConstants.gold;

        Actor mode41Button = new TextButton("\u042A", bcTextBtnStyle);
        mode41Button.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {

                // Each listener in this class applies a sound through SoundBank.applyVolume and,
                // when saveData.vibrationEnabled is set, vibrates for 75 ms (300 ms for BREAK)
                // before doing its own work. This one then calls selectMode(41).
                GameAssets2.SoundBank sounds = screen.uiContext.sounds;
                sounds.applyVolume(sounds.flipSound);
                if (screen.saveData.vibrationEnabled) {
                    GameHolder.audio.vibrate(75);
                }
                screen.selectMode(41);
            }
        });

        Actor mode4Button = new TextButton("\u0429", trTextBtnStyle);
        mode4Button.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {

                GameAssets2.SoundBank sounds = screen.uiContext.sounds;
                sounds.applyVolume(sounds.flipSound);
                if (screen.saveData.vibrationEnabled) {
                    GameHolder.audio.vibrate(75);
                }
                screen.selectMode(4);
            }
        });

        // Blink timing: each cycle is a 0.5 s fade out, a 0.1 s pause, a 0.5 s fade in and a 1.1 s
        // pause, 2.2 s in all, repeated three times for 6.6 s. The second button first waits 1.1
        // s, exactly half a cycle, so the two buttons alternate.
        int sleep = 3;
        float fr3 = 0.5F;
        float fr4 = 0.1F;
        float sc2 = 0.5F;
        float waitt = 1.1F;

        // both mode buttons blink three times, the second one after a short delay
        mode41Button.addAction(Actions.repeat(sleep, Actions.sequence(Actions.fadeOut(fr3), Actions.delay(fr4), Actions.fadeIn(sc2),
                Actions.delay(waitt))));

        mode4Button.addAction(Actions
                .sequence(Actions.delay(waitt), Actions.repeat(sleep, Actions.sequence(Actions.fadeOut(fr3), Actions.delay(fr4), Actions.fadeIn(sc2),
                        Actions.delay(waitt)))));

        // Cells fill from left to right: mode 4 on the left, the title in the middle and mode 41
        // on the right.
        iconTile.add(mode4Button).grow();

        Button.ButtonStyle titleStyle = new Button.ButtonStyle(skin.getDrawable("clear"), skin.getDrawable("clear"),
                skin.getDrawable("clear"));

        // The title area is itself a clear button, so a tap on the heading or on the notification
        // under it plays the switch sound and opens the description panel.
        Button bcTitleBtn = new Button(titleStyle);

        bcTitleBtn.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {

                GameAssets2.SoundBank sounds = screen.uiContext.sounds;
                sounds.applyVolume(sounds.switchSound);
                if (screen.saveData.vibrationEnabled) {
                    GameHolder.audio.vibrate(75);
                }
                openHelper();

            }
        });

        iconTile.add(bcTitleBtn).grow();
        iconTile.add(mode41Button).grow();

        Label bcTitleLabel = new Label(screen.uiContext.bundle.get("cap_mode"), skin, "bold-soft");
        // Alignment 1 is libGDX Align.center.
        bcTitleLabel.setAlignment(1);
        bcTitleBtn.add(bcTitleLabel).padTop(unitSmall * 2).padBottom(unitSmall);
        bcTitleBtn.row();
        Table titleTile = new Table();
        Label notification;

        // The billing state decides the line under the title. Any state other than 1 shows a
        // forever-blinking info icon with the information text, and state 1 shows the game
        // progress.
        if (screen.game.billing.getBcGameModeState() != 1) {
            Actor infoIco = new Label("\u0406", skin, "icons-soft");
            titleTile.add(infoIco).height(rowHeight).padRight(padMedium);
            infoIco.addAction(BlinkActions.blink(BlinkActions.BlinkType.FOREVER_FAST_BLINK));
            notification = new Label(screen.uiContext.bundle.get("information"), skin, "default-gold");
            titleTile.add(notification).height(rowHeight);
        } else {
            // str is built in advance but used only in the untimed, not-ready branch, where it
            // reads in_progress followed by the formatted cap_time.
            String str = screen.uiContext.bundle.get("in_progress") + " " + UiConstants.formatTime(capTime);
            String text;
            // Text choice: ready_to_start whenever readyToStart is set; otherwise completed_in
            // plus the time for a timed state, and in_progress plus the time for an untimed one.
            if (timed) {
                if (readyToStart) {
                    text = screen.uiContext.bundle.get("ready_to_start");
                } else {
                    text = screen.uiContext.bundle.get("completed_in") + " " + UiConstants.formatTime(capTime);
                }
            } else {
                if (readyToStart) {
                    text = screen.uiContext.bundle.get("ready_to_start");
                } else {
                    text = str;

                }
            }

            notification = new Label(text, skin, "small-semi-shine");
            titleTile.add(notification).height(rowHeight);
        }

        notification.setAlignment(1);
        bcTitleBtn.add(titleTile).height(rowHeight).padBottom(unitSmall);

        rootTable.row();

        middleTable = new Table(skin);
        middleTable.setBackground("dark");
        // middleTable has a fixed height of halfPanel, 43 % of the screen width (464 px at 1080),
        // and spans both columns.
        rootTable.add(middleTable).height(halfPanel).colspan(2).fillX();

        Table left = new Table();
        middleTable.left();
        // The left column takes 60 % of the width left after two padLarge margins. At 1080 px that
        // is (1080 - 90) * 0.6 = 594 px, and the stats column on the right expands into the rest.
        middleTable.add(left).width((screenWidth - padLarge * 2) * 0.6F).expandY().fill();
        buildHeader(left);

        Table right = new Table();
        middleTable.add(right).expand().fill();
        buildStatsColumn(right);

        rootTable.row();
        String mainButtonText;

        // Continue is offered only for an untimed state that is not ready to start, the
        // in-progress case. Every other combination of the two flags offers a new game.
        if (!timed && !readyToStart) {
            mainButtonText = screen.uiContext.bundle.get("Continue");
        } else {
            mainButtonText = screen.uiContext.bundle.get("Start_new_Game");
        }
        Label mainButtonLabel;
        ChangeListener startListener;
        // Billing state 1 gets the real start button. State 2 gets a pending-purchase button that
        // opens the store page, and any other state gets a mode button that switches to mode 4.
        if (screen.game.billing.getBcGameModeState() == 1) {

            Button.ButtonStyle capStyle = new Button.ButtonStyle(skin.getDrawable("red-cap"), skin.getDrawable("more-lighter"),
                    skin.getDrawable("red-cap"));
            mainButton = new Button(capStyle);
            mainButtonLabel = new Label(mainButtonText, skin, "bold-soft");
            mainButton.add(mainButtonLabel);

            startListener = new ChangeListener() {
                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {

                    GameAssets2.SoundBank sounds = screen.uiContext.sounds;
                    sounds.applyVolume(sounds.switchSound);
                    if (screen.saveData.vibrationEnabled) {
                        GameHolder.audio.vibrate(75);
                    }
                    // A non-null pack path for pack1 lets the world load straight away. Otherwise
                    // showPlayWithoutPhoto is called with pack1, the capitals mode and the timed
                    // flag.
                    if (screen.game.assetPacks.getPackPath("pack1", "") != null) {
                        // currentScreen is nulled before setScreen; it is the same field that the
                        // break dialog checks before restoring musicPlayer.
                        screen.game.currentScreen = null;
                        // Only a finished game's capitals progress is reset before a new world load. An
                        // in-progress game keeps its rows, so Continue resumes it.
                        if (timed) {
                            screen.database.resetCapitalsProgress(screen.playerName);
                        }
                        screen.game.setScreen(new WorldLoadScreen(screen.game, screen.playerName, screen.countryCode));

                    } else {
                        screen.showPlayWithoutPhoto("pack1", "capitals", timed);
                    }
                }
            };
        } else if (screen.game.billing.getBcGameModeState() == 2) {
            Button.ButtonStyle buyStyle = new Button.ButtonStyle(skin.getDrawable("more-lighter"), skin.getDrawable("gold"),
                    skin.getDrawable("more-lighter"));
            mainButton = new Button(buyStyle);
            mainButtonLabel = new Label(pendingPurchaseLabel, skin, "bold-soft");
            mainButton.add(mainButtonLabel).padRight(padLarge);
            startListener = new ChangeListener() {

                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {

                    GameAssets2.SoundBank sounds = screen.uiContext.sounds;
                    sounds.applyVolume(sounds.switchSound);
                    if (screen.saveData.vibrationEnabled) {
                        GameHolder.audio.vibrate(75);
                    }
                    // State 2 only opens the store page through resultListener and never starts a
                    // game.
                    screen.game.resultListener.openStorePage();
                }
            };

        } else {

            Button.ButtonStyle bcStyle = new Button.ButtonStyle(skin.getDrawable("more-lighter"), skin.getDrawable("gold"),
                    skin.getDrawable("more-lighter"));
            mainButton = new Button(bcStyle);
            // This button gets two labels, an icon glyph and then the bc_mode text;
            // mainButtonLabel is simply reused for the second one.
            mainButtonLabel = new Label("\u0422", skin, "icons-medium");
            mainButton.add(mainButtonLabel).padRight(padLarge);
            mainButtonLabel = new Label(screen.uiContext.bundle.get("bc_mode"), skin, "bold-soft");
            mainButton.add(mainButtonLabel).padRight(padLarge);
            startListener = new ChangeListener() {

                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {

                    GameAssets2.SoundBank sounds = screen.uiContext.sounds;
                    sounds.applyVolume(sounds.switchSound);
                    if (screen.saveData.vibrationEnabled) {
                        GameHolder.audio.vibrate(75);
                    }
                    screen.selectMode(4);
                }
            };
        }
        mainButton.addListener(startListener);

        // The button height is a twelfth of the screen height, read from settings again instead of
        // from screenHeight. The button spans both columns with padSmall on all sides.
        rootTable.add(mainButton).height(GameHolder.settings.getHeight() / 12).fill().pad(padSmall).colspan(2);

        rootTable.row();

        Table leftColumn1 = new Table();
        rootTable.add(leftColumn1).padRight(padSmall).padLeft(padSmall).padBottom(padSmall).expandX().fill().colspan(2);

        buildCompletedBar(leftColumn1);

        rootTable.row();

        Table leftColumn2 = new Table();
        // Averages box width is 55 % of the screen width minus two padLarge and three padSmall: at
        // 1080 px, (1080 - 90 - 96) * 0.55 = 491.7 px. The stack beside it grows into the
        // remaining space.
        rootTable.add(leftColumn2).padLeft(padSmall).padBottom(padSmall).spaceRight(padSmall)
                .width((screenWidth - padLarge * 2 - padSmall * 3) * 0.55F).expandY().fill();

        buildAverages(leftColumn2);

        // A Stack lets the knowledge table and the improve table occupy the same cell and
        // cross-fade.
        Stack bottomTile = new Stack();

        rootTable.add(bottomTile).padRight(padSmall).padBottom(padSmall).grow();

        buildOverlays(bottomTile);

        // Asks the backend for a new frame so the panel appears even when continuous rendering is
        // switched off.
        Gdx.graphics.requestRendering();
    }

    /**
     * Places seven icon labels at fixed points inside table: one for each continent code around
     * the centre, plus a centre icon. A continent with no rows gets the x glyph, and it keeps its
     * own colour only when its perfect flag is set, slate gray otherwise.
     */
    public void buildHexIcons(Table table) {
        // Drawing the stage lays out the tables, so table.getWidth and getHeight below return real
        // sizes. Without this draw every point would be computed from a zero size.
        screen.stage.draw();

        table.center();
        table.add().expandY();
        table.row();
        // The radius is 60 % of hexRadius: at 1080 px width, 216 * 0.6 = 129.6.
        radius = hexRadius * 0.6F;

        // The top point lies 36 degrees from vertical, offset (r sin 36°, r cos 36°) from the
        // table centre. For r = 129.6 that is (76.2, 104.9).
        topPoint = new Vector2(radius * (float) Math.sin(Math.PI / 5.0D) + table.getWidth() * 0.5F,
                radius * (float) Math.cos(Math.PI / 5.0D) + table.getHeight() * 0.5F);
        // rightPoint uses 0.51 of the width and bottomRightPoint 0.49 instead of the exact centre,
        // which pushes those two side icons one percent further outward.
        rightPoint = new Vector2(radius + table.getWidth() * 0.51F, table.getHeight() * 0.5F);
        // The other points mirror topPoint. bottomLeftPoint is straight below it, leftPoint is
        // mirrored to the left at that lower height, bottomRightPoint is on the left at
        // rightPoint's height, and topLeftPoint is above leftPoint.
        bottomLeftPoint = new Vector2(topPoint.x, -radius * (float) Math.cos(Math.PI / 5.0D) + table.getHeight() * 0.5F);

        leftPoint = new Vector2(table.getWidth() * 0.5F - radius * (float) Math.sin(Math.PI / 5.0D), bottomLeftPoint.y);
        bottomRightPoint = new Vector2(table.getWidth() * 0.49F - radius, rightPoint.y);
        topLeftPoint = new Vector2(leftPoint.x, topPoint.y);

        Actor hexIcon;

        // the centre icon turns gold only when every continent is perfect
        boolean allPerfect;
        // allPerfect is assigned from afPerfect and after that only cleared, so any one of the six
        // continents that is not perfect turns the centre icon slate gray.
        if (afTotal > 0) {
            hexIcon = new Label("E", skin, "icons");
        } else {
            hexIcon = new Label("x", skin, "icons");
        }
        if (afPerfect) {
            hexIcon.setColor(UiConstants.paleYellow);
            allPerfect = true;
        } else {
            hexIcon.setColor(UiConstants.slateGray);
            allPerfect = false;
        }
        table.addActor(hexIcon);
        // Align.center puts each label's centre on its point.
        hexIcon.setPosition(topPoint.x, topPoint.y, 1);

        // The other codes follow the same pattern. as goes to the right point, au to the lower
        // left, eu to the upper left, na to the left and sa to the lower right.
        if (asTotal > 0) {
            hexIcon = new Label("F", skin, "icons");
        } else {
            hexIcon = new Label("x", skin, "icons");
        }
        if (asPerfect) {
            hexIcon.setColor(UiConstants.violetBlue);
        } else {
            hexIcon.setColor(UiConstants.slateGray);
            allPerfect = false;
        }
        table.addActor(hexIcon);
        hexIcon.setPosition(rightPoint.x, rightPoint.y, 1);

        if (auTotal > 0) {
            hexIcon = new Label("G", skin, "icons");
        } else {
            hexIcon = new Label("x", skin, "icons");
        }
        if (auPerfect) {
            hexIcon.setColor(UiConstants.mint);
        } else {
            hexIcon.setColor(UiConstants.slateGray);
            allPerfect = false;
        }
        table.addActor(hexIcon);
        hexIcon.setPosition(leftPoint.x, leftPoint.y, 1);

        if (euTotal > 0) {
            hexIcon = new Label("H", skin, "icons");
        } else {
            hexIcon = new Label("x", skin, "icons");
        }
        if (euPerfect) {
            hexIcon.setColor(UiConstants.azure);
        } else {
            hexIcon.setColor(UiConstants.slateGray);
            allPerfect = false;
        }
        table.addActor(hexIcon);
        hexIcon.setPosition(topLeftPoint.x, topLeftPoint.y, 1);

        if (naTotal > 0) {
            hexIcon = new Label("I", skin, "icons");
        } else {
            hexIcon = new Label("x", skin, "icons");
        }
        if (naPerfect) {
            hexIcon.setColor(UiConstants.coral);
        } else {
            hexIcon.setColor(UiConstants.slateGray);
            allPerfect = false;
        }
        table.addActor(hexIcon);
        hexIcon.setPosition(bottomRightPoint.x, bottomRightPoint.y, 1);

        if (saTotal > 0) {
            hexIcon = new Label("J", skin, "icons");
        } else {
            hexIcon = new Label("x", skin, "icons");
        }
        if (saPerfect) {
            hexIcon.setColor(UiConstants.orangeBright);
        } else {
            hexIcon.setColor(UiConstants.slateGray);
            allPerfect = false;
        }
        table.addActor(hexIcon);
        hexIcon.setPosition(bottomLeftPoint.x, bottomLeftPoint.y, 1);
        // The centre icon is placed at the exact table centre, without the one-percent nudge of
        // the side icons.
        hexIcon = new Label("D", skin, "icons");

        hexIcon.setColor(allPerfect ? UiConstants.gold : UiConstants.slateGray);
        table.addActor(hexIcon);
        hexIcon.setPosition(table.getWidth() * 0.5F, table.getHeight() * 0.5F, 1);

    }

    /**
     * Fills the left part of the middle area. The first row holds the fails icon, the
     * failed-capitals count and, when any capital failed, a show/hide toggle. Under it is a stack
     * holding the hidden fails list and either the hex icons or the label ring.
     */
    public void buildHeader(Table table) {
        table.top();
        table.left();
        Table failsRow = new Table();
        table.add(failsRow).height(rowHeight * 1.3F).padTop(unitSmall * 2).padLeft(padSmall).padRight(padSmall).expandX().fill();
        Label i = new Label("y", skin, "icons");
        i.setAlignment(1);
        i.setColor(UiConstants.nearBlack);
        Container iBack = new Container(i);
        iBack.setBackground(skin.getDrawable("more-lighter"));
        failsRow.add(iBack).width((int) (screenWidth * 0.08F)).height(rowHeight * 1.3F).fill();
        i = new Label(failedCities + "", skin, "small-dark");
        iBack = new Container(i);
        // The count colour has three bands: below 20 green-tinted, above 60 red, and 20 through 60
        // yellow-tinted. Example: 45 failed capitals gives yellow.
        if (failedCities < 20) {
            iBack.setBackground(skin.getDrawable("green-tinted"));
        } else if (failedCities > 60) {
            iBack.setBackground(skin.getDrawable("red"));
        } else {
            iBack.setBackground(skin.getDrawable("yellow-tinted"));
        }
        failsRow.add(iBack).width((int) (screenWidth * 0.08F)).height(rowHeight * 1.3F).fill();
        // The toggle exists only when something failed. That same condition builds failsTable
        // below, so showFailsList and hideFailsList always find it.
        if (failedCities > 0) {

            TextButton showFails = new TextButton(screen.uiContext.bundle.get("SHOW_FAILS"), skin, "cap-show-fails");
            // Copied into a final local so the listener can change the count's background.
            final Container finalIBack = iBack;
            showFails.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {

                    GameAssets2.SoundBank sounds = screen.uiContext.sounds;
                    sounds.applyVolume(sounds.switchSound);
                    if (screen.saveData.vibrationEnabled) {
                        GameHolder.audio.vibrate(75);
                    }
                    // The checked state flips on each tap. Checked shows the list and HIDE_FAILS,
                    // and unchecked brings back the ring and SHOW_FAILS. Only the red band changes
                    // background, to red-tinted while the list is open.
                    if (showFails.isChecked()) {
                        showFailsList();
                        if (failedCities > 60) {
                            finalIBack.setBackground(skin.getDrawable("red-tinted"));
                        }
                        showFails.setText(screen.uiContext.bundle.get("HIDE_FAILS"));
                    } else {
                        hideFailsList();
                        if (failedCities > 60) {
                            finalIBack.setBackground(skin.getDrawable("red"));
                        }
                        showFails.setText(screen.uiContext.bundle.get("SHOW_FAILS"));
                    }
                }
            });

            failsRow.add(showFails).height(rowHeight * 1.3F).expandX().fill();
        }
        table.row();
        failsStack = new Stack();
        table.add(failsStack).expand().fill();
        // failsTable is added first, so it is the bottom layer of the stack. It starts hidden
        // because buildFailsList ends by hiding it.
        if (failedCities > 0) {
            failsTable = new Table();
            failsTable.setFillParent(true);
            failsStack.add(failsTable);
            buildFailsList(failsTable);
        }
        // This condition and the next are exact opposites, so exactly one of circleTable and
        // gameTable is built. Timed and not ready gets the hex icons, with cityRing cleared. The
        // other case gets the label ring, with cityRing marked dirty and also stored as
        // screen.musicPlayer.
        if (timed && !readyToStart) {

            cityRing.clearDirty();

            circleTable = new Table();
            circleTable.setFillParent(true);
            failsStack.add(circleTable);
            buildHexIcons(circleTable);
        }
        if (!timed || readyToStart) {
            screen.musicPlayer = cityRing;
            // gameTable joins the stack before buildFailLabels runs, because that method draws the
            // stage and needs the table attached to get a size.
            gameTable = new Table();
            gameTable.setFillParent(true);
            failsStack.add(gameTable);
            buildFailLabels(gameTable);
            cityRing.markDirty();
        }
    }

    /**
     * Right column of the middle area: total points with digit grouping, seconds per city in large
     * type, and its caption. For an untimed game in progress a BREAK button is added at the
     * bottom. The empty expanding cells around the figures centre them vertically.
     */
    public void buildStatsColumn(Table table) {
        table.top();
        table.add().expand();
        table.row();
        Table c = new Table();
        table.add(c).height(rowHeight).padBottom(padMedium * 3);
        Actor icon = new Label("c", skin, "icons");
        icon.setColor(UiConstants.gold);
        c.add(icon).padRight(unitSmall);
        Label points = new Label("", skin, "caps-soft");
        // %,d groups digits by the default locale; 1234567 prints as 1,234,567 in an English
        // locale.
        points.setText(String.format("%,d", this.points));
        c.add(points);
        table.row();
        c = new Table();
        table.add(c).expandX().padBottom(unitSmall * 3).height(screenWidth / 13);
        icon = new Label("S", skin, "icons");
        icon.setColor(UiConstants.midGray);
        c.add(icon).padRight(unitSmall);
        // One decimal place. loadStats has already truncated secPerCity to tenths, so 12.2 prints
        // as 12.2, and a negative value is replaced by --.
        points = new Label(String.format("%.1f", secPerCity), skin, "huge-soft");

        if (secPerCity < 0) {
            points.setText("--");
        }

        points.setColor(UiConstants.pink);
        points.setAlignment(1);
        c.add(points);
        table.row();
        Label text = new Label(screen.uiContext.bundle.get("SEC_PER_CITY"), skin, "small");
        text.setAlignment(1);
        text.setColor(UiConstants.midGray);
        table.add(text).height(rowHeight);
        table.row();
        table.add().expand();

        // BREAK appears only for an untimed game in progress, the same case that gets Continue. It
        // uses the fail sound and a longer 300 ms vibration before opening showBreakDialog.
        if (!timed && !readyToStart) {
            table.row();
            Actor break2 = new TextButton(screen.uiContext.bundle.get("BREAK"), skin, "break-cap-game");
            break2.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {

                    GameAssets2.SoundBank sounds = screen.uiContext.sounds;
                    sounds.applyVolume(sounds.failSound);
                    if (screen.saveData.vibrationEnabled) {
                        GameHolder.audio.vibrate(300);
                    }
                    showBreakDialog();
                }
            });
            table.add(break2).fill().height(rowHeight * 1.2F).padLeft(unitSmall * 2).padRight(unitSmall * 2).padBottom(padMedium).expandX();
        }
    }

    /**
     * Builds the box with two tab buttons over a stack. scoreTable cycles through high-score
     * points, time and fails, and avgScroll lists the averages. The high-score tab starts checked
     * with the list hidden, and the tab listeners swap the two views.
     */
    public void buildAverages(Table table) {

        table.setBackground(skin.getDrawable("light"));
        // The stage is drawn so table.getWidth returns the laid-out width, which the two tab
        // buttons split in half.
        screen.stage.draw();
        float width = table.getWidth();
        Table header = new Table();
        table.add(header).height(rowHeight * 1.2F).growX();

        highScoreButton = new TextButton(screen.uiContext.bundle.get("highScore"), skin, "cap-hs-avg");
        // Each tab's handler sets the checked state of both tabs through showHighScoreView or
        // showAverageView, so the pair behaves like a radio group.
        highScoreButton.addListener(new ClickHandler() {
            @Override
            public void clicked(InputEvent inputEvent, float x, float y) {

                GameAssets2.SoundBank sounds = screen.uiContext.sounds;
                sounds.applyVolume(sounds.switchSound);
                if (screen.saveData.vibrationEnabled) {
                    GameHolder.audio.vibrate(75);
                }
                showHighScoreView();
            }
        });
        highScoreButton.setChecked(true);
        header.add(highScoreButton).width(width * 0.5F).expandY().fill();

        avgToggle = new TextButton(screen.uiContext.bundle.get("avg"), skin, "cap-hs-avg");
        avgToggle.addListener(new ClickHandler() {
            @Override
            public void clicked(InputEvent inputEvent, float x, float y) {

                GameAssets2.SoundBank sounds = screen.uiContext.sounds;
                sounds.applyVolume(sounds.switchSound);
                if (screen.saveData.vibrationEnabled) {
                    GameHolder.audio.vibrate(75);
                }
                showAverageView();

            }
        });
        header.add(avgToggle).width(width * 0.5F).expandY().fill();

        table.row();

        Container highScoreUnderline = new Container();
        highScoreUnderline.setBackground(skin.getDrawable("red-cap"));
        table.add(highScoreUnderline).height(lineHeight).growX();

        table.row();

        Stack m = new Stack();
        table.add(m).grow();

        scoreTable = new Table();
        scoreTable.setFillParent(true);
        m.addActor(scoreTable);

        Table cPoints = new Table();
        // The three score views are added with addActor instead of add. They are therefore
        // positioned freely and later centred by hand on top of each other.
        scoreTable.addActor(cPoints);

        Actor cIco = new Label("C", skin, "icons");
        cIco.setColor(UiConstants.gold);
        cPoints.add(cIco).padRight(unitSmall * 2);
        Label hs = new Label("", skin, "huge-soft");
        hs.setColor(UiConstants.paleRose);
        // Only a negative highScorePoints shows --; zero prints 0.
        if (highScorePoints < 0) {
            hs.setText("--");
        } else {
            hs.setText(String.format("%,d", highScorePoints));
        }
        cPoints.add(hs).height(screen.uiContext.fonts.bigCapsFont.getLineHeight());

        Table sPoints = new Table();
        scoreTable.addActor(sPoints);
        // An instant fade makes this view start invisible, so only the points view shows at first.
        sPoints.addAction(Actions.fadeOut(0.0F));
        Actor s = new Label("S", skin, "icons");
        s.setColor(UiConstants.lightGray);
        sPoints.add(s).spaceRight(unitSmall);
        String score;
        // Only a positive time is printed, with one decimal; zero or less shows --.
        if (highScoreTime > 0) {
            score = String.format("%.1f", highScoreTime);
        } else {
            score = "--";
        }
        hs = new Label(score, skin, "huge-soft");

        hs.setColor(UiConstants.paleRose);
        sPoints.add(hs);
        sPoints.row();
        sPoints.add(new Label(screen.uiContext.bundle.get("SEC_PER_CITY"), skin, "small-semi-shine")).colspan(2);
        Table fails = new Table();
        scoreTable.addActor(fails);
        fails.addAction(Actions.fadeOut(0.0F));
        Actor failed = new Label("y", skin, "icons");
        failed.setColor(UiConstants.lightGray);
        fails.add(failed).padRight(unitSmall * 2);
        hs = new Label("", skin, "fails");

        // Zero high-score fails still prints 0; only a negative value shows --.
        if (this.fails >= 0) {
            hs.setText(String.format("%,d", this.fails));
        } else {
            hs.setText("--");
        }
        fails.add(hs).height(screen.uiContext.fonts.bigCapsFont.getLineHeight());

        // A second draw gives scoreTable its size before the three views are centred on it with
        // Align.center.
        screen.stage.draw();
        cPoints.setPosition(scoreTable.getWidth() * 0.5F, scoreTable.getHeight() * 0.5F, 1);
        sPoints.setPosition(scoreTable.getWidth() * 0.5F, scoreTable.getHeight() * 0.5F, 1);
        fails.setPosition(scoreTable.getWidth() * 0.5F, scoreTable.getHeight() * 0.5F, 1);

        // the three high score views take turns fading in and out
        cPoints.addAction(Actions
                .forever(Actions.sequence(Actions.delay(4.0F), Actions.fadeOut(0.5F), Actions.delay(8.0F), Actions.fadeIn(0.5F))));

        // Each view runs a 13 s cycle (4 + 0.5 + 8 + 0.5). cPoints shows from 0 to 4 s. sPoints
        // fades in at 4 s and out at 8.5 s. fails fades in at 8 s and out at 12.5 s, just as
        // cPoints fades back in.
        sPoints.addAction(Actions.forever(
                Actions.sequence(Actions.delay(8.0F), Actions.fadeIn(0.5F), Actions.delay(4.0F), Actions.fadeOut(0.5F))));
        // act(4) skips the first four seconds of sPoints' delay. Without it sPoints would run
        // exactly in step with fails, which has the same sequence.
        sPoints.act(4.0F);
        fails.addAction(Actions
                .forever(Actions.sequence(Actions.delay(8.0F), Actions.fadeIn(0.5F), Actions.delay(4.0F), Actions.fadeOut(0.5F))));

        Table avgTable = new Table();
        avgTable.top();
        // The averages list scrolls only vertically, keeps its scroll bars visible and allows
        // overscroll on the y axis.
        avgScroll = new ScrollPane(avgTable, skin, "cap-avg-list");
        avgScroll.setFadeScrollBars(false);
        avgScroll.setOverscroll(false, true);
        avgScroll.setScrollingDisabled(true, false);
        avgScroll.setSmoothScrolling(true);
        avgScroll.setFillParent(true);
        m.addActor(avgScroll);
        // A local copy of the field, used as every row height in the list.
        int rowHeight = this.rowHeight;
        avgTable.add(new Label(" " + screen.uiContext.bundle.get("SEC_PER_CITY"), skin, "avg-tac")).height(rowHeight).expandX().left().fill();
        // avgPercTime is printed with two decimals only when positive. avgFails is printed only
        // when non-negative, so its default of -1 shows --.
        String time = avgPercTime > 0 ? String.format("%.2f", avgPercTime) + " " : "-- ";
        Label avgValue = new Label(time, skin, "avg-tac-value");
        // Align 16 is right alignment, keeping the numbers flush with the right edge. Row label
        // styles alternate between avg-tac and avg-tic.
        avgValue.setAlignment(16);
        avgTable.add(avgValue).expandX().height(rowHeight).fill().right();
        avgTable.row();

        avgTable.add(new Label(" " + screen.uiContext.bundle.get("fails_per_game"), skin, "avg-tic")).height(rowHeight).expandX().fill().left();

        String fails2 = avgFails < 0 ? "-- " : String.format("%.2f", avgFails) + " ";
        avgValue = new Label(fails2, skin, "avg-tic-value");
        avgValue.setAlignment(16);
        avgTable.add(avgValue).expandX().height(rowHeight).fill().right();
        avgTable.row();

        avgTable.add(new Label(" " + screen.uiContext.bundle.get("af_Fails"), skin, "avg-tac")).height(rowHeight).expandX().fill().left();
        avgValue = new Label(UiConstants.formatDecimal(afAvgFails) + " ", skin, "avg-tac-value");
        avgValue.setAlignment(16);
        avgTable.add(avgValue).expandX().height(rowHeight).fill().right();
        avgTable.row();

        avgTable.add(new Label(" " + screen.uiContext.bundle.get("as_Fails"), skin, "avg-tic")).height(rowHeight).expandX().fill().left();
        avgValue = new Label(UiConstants.formatDecimal(asAvgFails) + " ", skin, "avg-tic-value");
        avgValue.setAlignment(16);
        avgTable.add(avgValue).expandX().height(rowHeight).fill().right();
        avgTable.row();

        avgTable.add(new Label(" " + screen.uiContext.bundle.get("au_Fails"), skin, "avg-tac")).height(rowHeight).expandX().fill().left();
        avgValue = new Label(UiConstants.formatDecimal(auAvgFails) + " ", skin, "avg-tac-value");
        avgValue.setAlignment(16);
        avgTable.add(avgValue).expandX().height(rowHeight).fill().right();
        avgTable.row();

        avgTable.add(new Label(" " + screen.uiContext.bundle.get("eu_Fails"), skin, "avg-tic")).height(rowHeight).expandX().fill().left();
        avgValue = new Label(UiConstants.formatDecimal(euAvgFails) + " ", skin, "avg-tic-value");
        avgValue.setAlignment(16);
        avgTable.add(avgValue).expandX().height(rowHeight).fill().right();
        avgTable.row();

        avgTable.add(new Label(" " + screen.uiContext.bundle.get("na_Fails"), skin, "avg-tac")).height(rowHeight).expandX().fill().left();
        avgValue = new Label(UiConstants.formatDecimal(naAvgFails) + " ", skin, "avg-tac-value");
        avgValue.setAlignment(16);
        avgTable.add(avgValue).expandX().height(rowHeight).fill().right();
        avgTable.row();

        avgTable.add(new Label(" " + screen.uiContext.bundle.get("sa_Fails"), skin, "avg-tic")).height(rowHeight).expandX().fill().left();
        avgValue = new Label(UiConstants.formatDecimal(saAvgFails) + " ", skin, "avg-tic-value");
        avgValue.setAlignment(16);
        avgTable.add(avgValue).expandX().height(rowHeight).fill().right();
        avgTable.row();
        // Hidden at first; showAverageView makes it visible and hides scoreTable.
        avgScroll.setVisible(false);
    }

    /**
     * Stacks the knowledge bars and the improve list in one cell and makes them cross-fade.
     */
    public void buildOverlays(Stack bottomTile) {

        // Both builders must run before the actions below, because they create knowledgeTable and
        // improveTable. The improve table is added second, so it lies on top.
        buildContinentBars(bottomTile);
        buildImproveTable(bottomTile);

        // knowledge bars and the improve list alternate every six seconds
        knowledgeTable.addAction(Actions.forever(
                Actions.sequence(Actions.delay(6.0F), Actions.fadeOut(0.5F), Actions.delay(6.0F), Actions.fadeIn(0.5F))));

        // The improve list starts transparent so the bars show first. In each 13 s cycle the bars
        // show from 0 to 6 s, the two tables cross-fade from 6 to 6.5 s, the list shows until 12.5
        // s, and they cross-fade back by 13 s.
        improveTable.addAction(Actions.fadeOut(0.0F));
        improveTable.addAction(Actions.forever(
                Actions.sequence(Actions.delay(6.0F), Actions.fadeIn(0.5F), Actions.delay(6.0F), Actions.fadeOut(0.5F))));
    }

    /**
     * A single strip showing the completed-games count, then a gold icon and the count of
     * unfailing games; each cell is two rows tall.
     */
    public void buildCompletedBar(Table leftColumn1) {

        leftColumn1.setBackground(skin.getDrawable("light"));
        Actor a = new Label(screen.uiContext.bundle.get("COMPLETED_GAMES") + "  :  " + gamesCompleted, skin, "small-semi-shine");
        leftColumn1.add(a).height(rowHeight * 2.0F).spaceRight(padLarge);
        a = new Label("d", skin, "icons");
        a.setColor(UiConstants.gold);
        leftColumn1.add(a).height(rowHeight * 2.0F).spaceRight(unitSmall);

        a = new Label(unfailingGames + "", skin, "small-soft");
        leftColumn1.add(a).height(rowHeight * 2.0F);

    }

    /**
     * Lists every capital with cap_fails above zero, worst first. Each row has a flag, the
     * localized name and the fail count, on alternating dark and medium rows inside a vertically
     * scrolling pane.
     */
    public void buildFailsList(Table failsTable) {
        failsTable.top();
        Table fails = new Table();
        fails.top();
        fails.padLeft(2).padRight(2);
        // The per-player table name is wrapped in double quotes with any embedded quote doubled,
        // so a quote in the player name stays part of the identifier.
        String userTable = "\"user_" + screen.playerName.replace("\"", "\"\"") + "_cities\"";
        // The bundle's localField value is used as the column of cities to read, which gives the
        // name in the current language. Result columns are 0 for the name, 1 for cap_fails and 2
        // for country_id.
        screen.queryResult = screen.database
                .query("SELECT cities." + screen.uiContext.bundle.get("localField") + ", " + userTable + ".cap_fails, "
                        + userTable
                        + ".country_id FROM cities, " + userTable + " WHERE " + userTable
                        + "._id = cities._id AND " + userTable + ".cap_fails > 0 AND "
                        + userTable + ".capital = 1 ORDER BY "
                        + userTable + ".cap_fails DESC");
        // Row counter for striping: odd rows are dark with small-lighter text, and even rows are
        // medium with small-lighter-back.
        int even = 0;
        while (screen.queryResult.next()) {
            ++even;
            Container cBack = new Container();
            String label;
            if (even % 2 > 0) {
                cBack.setBackground(screen.uiContext.skin.getDrawable("dark"));
                label = "small-lighter";
            } else {
                cBack.setBackground(screen.uiContext.skin.getDrawable("medium"));
                label = "small-lighter-back";
            }
            // country_id doubles as the region name in the tiny flags atlas.
            Image image = new Image(screen.uiContext.tinyFlagsAtlas.findRegion(screen.queryResult.getString(2)));
            image.setScaling(Scaling.fillY);
            cBack.setActor(image);
            fails.add(cBack).height(rowHeight).width(rowHeight * 1.24F).fill();
            // Names longer than 17 characters are cut to 16 characters plus an ellipsis, so an
            // 18-character name becomes its first 16 characters followed by "...".
            String city = screen.game.sightRepository.decode(screen.queryResult.getString(0), 4);
            if (city.length() > 17) {
                city = city.substring(0, 16) + "...";
            }
            fails.add(new Label(city, skin, label)).height(rowHeight).left().expandX().fill();
            String failString = " " + screen.queryResult.getInt(1);
            // Eleven or more fails are shown as X instead of the number.
            if (screen.queryResult.getInt(1) >= 11) {
                failString = " X";
            }
            Label failsLabel = new Label(failString, skin, label);
            failsLabel.setAlignment(16);
            fails.add(failsLabel).height(rowHeight).right().width(0).fill();
            fails.row();
        }

        ScrollPane failList = new ScrollPane(fails, skin, "cap-fails-list");
        failList.setFadeScrollBars(false);
        failList.setOverscroll(false, true);
        failList.setScrollingDisabled(true, false);
        failList.setSmoothScrolling(true);
        failsTable.add(failList).expand().fill().padRight(padSmall).padLeft(padSmall).padBottom(unitSmall * 2);
        // Starts hidden; showFailsList reveals it in place of the ring.
        failsTable.setVisible(false);
    }

    /**
     * Builds six vertical bars, one per continent code, in the fixed order AF, AS, OC, EU, NA, SA.
     * Each bar is a coloured fill under a light backfill, with its code label beneath. Fill
     * heights come from the per-continent bar fields.
     */
    public final void buildContinentBars(Stack bottomTile) {
        knowledgeTable = new Table();
        knowledgeTable.setFillParent(true);
        bottomTile.addActor(knowledgeTable);
        knowledgeTable.setBackground(skin.getDrawable("light"));
        knowledgeTable.top();

        Label title = new Label(screen.uiContext.bundle.get("knowledge_level"), skin, "small-soft");
        title.setAlignment(1);
        Container cBack = new Container(title);
        cBack.setBackground(skin.getDrawable("lighter"));
        knowledgeTable.add(cBack).height(rowHeight * 1.2F).expandX().fill();
        knowledgeTable.row();
        Container underline = new Container();
        underline.setBackground(skin.getDrawable("red-cap"));
        knowledgeTable.add(underline).height(lineHeight).growX();
        knowledgeTable.row();
        // The padding factor is (height / width - 1.6) * 10, clamped to 0..3 and multiplied by
        // padMedium. A 1080x1920 screen gives 1.78, about 39 px with padMedium 22. A 1080x2340
        // screen hits the cap of 3, which is 66 px. Screens at 16:10 or wider get no padding.
        Table table = new Table();
        // taller screens get extra vertical padding around the bars
        knowledgeTable.add(table).padTop(MathUtils.clamp((screenHeight * 1F / screenWidth - 1.6F) * 10.0F, 0.0F, 3.0F) * padMedium)
                .padBottom(MathUtils.clamp((screenHeight * 1F / screenWidth - 1.6F) * 10.0F, 0.0F, 3.0F) * padMedium).grow();
        // Each bar is 1.75 padMedium wide (38 px at 1080 px). Expanding empty cells between the
        // bars and a fixed gap of four unitSmall at each end spread them evenly.
        int barWidth = (int) (padMedium * 1.75F);
        int gap = unitSmall * 4;
        table.add().width(gap).expandY();
        Table a = new Table();
        table.add(a).width(barWidth).growY();
        table.add().expand();
        Table b = new Table();
        table.add(b).width(barWidth).growY();
        table.add().expand();
        Table c = new Table();
        table.add(c).width(barWidth).growY();
        table.add().expand();
        Table d = new Table();
        table.add(d).width(barWidth).growY();
        table.add().expand();
        Table e = new Table();
        table.add(e).width(barWidth).growY();
        table.add().expand();
        Table f = new Table();
        table.add(f).width(barWidth).growY();
        table.add().width(gap).expandY();
        // Drawn so the bar tables have their grown height before barHeight is derived from it.
        screen.stage.draw();
        // Usable bar height is the column height minus the label row and twice padMedium; one
        // padMedium of that is the spacer cell at the bottom.
        int barHeight = (int) a.getHeight() - rowHeight - padMedium * 2;
        Container backFill = new Container();
        backFill.setBackground(skin.getDrawable("more-lighter-ceiling"));
        Container backFill2 = new Container();
        backFill2.setBackground(skin.getDrawable("more-lighter-ceiling"));
        Container backFill3 = new Container();
        backFill3.setBackground(skin.getDrawable("more-lighter-ceiling"));
        Container backFill4 = new Container();
        backFill4.setBackground(skin.getDrawable("more-lighter-ceiling"));
        Container backFill5 = new Container();
        backFill5.setBackground(skin.getDrawable("more-lighter-ceiling"));
        Container backFill6 = new Container();
        backFill6.setBackground(skin.getDrawable("more-lighter-ceiling"));
        // Fill height is the bar fraction of barHeight plus one pixel, so even an empty bar shows
        // a line; the backfill takes the rest. Example: afBar 0.56 with barHeight 200 gives a 113
        // px fill under an 87 px backfill.
        int height = (int) (afBar * barHeight) + 1;
        // bottom() anchors the cells to the base, so the filled part sits under the backfill and
        // grows upward.
        a.bottom();
        a.columnDefaults(0).width(barWidth);
        a.add(backFill).height(barHeight - height);
        a.row();
        Container front1 = new Container();
        front1.setBackground(skin.getDrawable("yellow"));
        a.add(front1).height(height).expandX().fill();
        a.row();
        Label afLabel = new Label("AF", skin, "small-semi-shine");
        afLabel.setAlignment(1);
        a.add(afLabel).height(rowHeight).growX();
        a.row();
        a.add().height(padMedium);

        height = (int) (asBar * barHeight) + 1;
        b.bottom();
        b.columnDefaults(0).width(barWidth);
        b.add(backFill2).height(barHeight - height);
        b.row();
        Container front2 = new Container();
        front2.setBackground(skin.getDrawable("purple"));
        b.add(front2).height(height).expandX().fill();
        b.row();
        afLabel = new Label("AS", skin, "small-semi-shine");
        afLabel.setAlignment(1);
        b.add(afLabel).height(rowHeight).growX();
        b.row();
        b.add().height(padMedium);
        height = (int) (auBar * barHeight) + 1;
        c.bottom();
        c.columnDefaults(0).width(barWidth);
        c.add(backFill3).height(barHeight - height);
        c.row();
        Container front3 = new Container();
        front3.setBackground(skin.getDrawable("green"));
        c.add(front3).height(height).expandX().fill();
        c.row();
        // The au bar carries the label OC, and the au values also feed the OC entries in
        // buildFailLabels.
        afLabel = new Label("OC", skin, "small-semi-shine");
        afLabel.setAlignment(1);
        c.add(afLabel).height(rowHeight).growX();
        c.row();
        c.add().height(padMedium);
        height = (int) (euBar * barHeight) + 1;
        d.bottom();
        d.columnDefaults(0).width(barWidth);
        d.add(backFill4).height(barHeight - height);
        d.row();
        Container front4 = new Container();
        front4.setBackground(skin.getDrawable("cyan"));
        d.add(front4).height(height).expandX().fill();
        d.row();
        afLabel = new Label("EU", skin, "small-semi-shine");
        afLabel.setAlignment(1);
        d.add(afLabel).height(rowHeight).growX();
        d.row();
        d.add().height(padMedium);
        height = (int) (naBar * barHeight) + 1;
        e.bottom();
        e.columnDefaults(0).width(barWidth);
        e.add(backFill5).height(barHeight - height);
        e.row();
        Container front5 = new Container();
        front5.setBackground(skin.getDrawable("red"));
        e.add(front5).height(height).expandX().fill();
        e.row();
        afLabel = new Label("NA", skin, "small-semi-shine");
        afLabel.setAlignment(1);
        e.add(afLabel).height(rowHeight).growX();
        e.row();
        e.add().height(padMedium);
        height = (int) (barHeight * saBar) + 1;
        f.bottom();
        f.columnDefaults(0).width(barWidth);
        f.add(backFill6).height(barHeight - height);
        f.row();
        Container front6 = new Container();
        front6.setBackground(skin.getDrawable("orange"));
        f.add(front6).height(height).expandX().fill();
        f.row();
        afLabel = new Label("SA", skin, "small-semi-shine");
        afLabel.setAlignment(1);
        f.add(afLabel).height(rowHeight).growX();
        f.row();
        f.add().height(padMedium);
    }

    /**
     * Builds the label ring. Each continent code gets a name label and a solved/total label placed
     * on the same point, and the two swap in turn. A fraction of solved over total capitals sits
     * at the centre. The ring centre, hexRadius and the six rates are then passed to cityRing.
     */
    public void buildFailLabels(Table listBig) {

        // Drawn first so listBig's size and position are laid out before any point is computed
        // from them.
        screen.stage.draw();

        Label afText = new Label("AF", skin, "small");
        Color colAF = UiConstants.khaki;
        afText.setColor(colAF);
        // Name and score are a pair with mirrored 7 s cycles. The name shows for 3 s and fades out
        // as the score fades in; the score then shows for 3 s and fades back. Example: 12 of 16
        // solved shows AF, then 12/16.
        afText.addAction(Actions.forever(
                Actions.sequence(Actions.delay(3.0F), Actions.fadeOut(0.5F), Actions.delay(3.0F), Actions.fadeIn(0.5F))));
        listBig.addActor(afText);
        Label afScore = new Label(afSolved + "/" + afTotal, skin, "small");
        // A continent with no rows shows -- instead of 0/0.
        if (afTotal < 1) {
            afScore.setText("--");
        }
        afScore.setColor(colAF);
        afScore.addAction(Actions.fadeOut(0.0F));
        afScore.addAction(Actions.forever(
                Actions.sequence(Actions.delay(3.0F), Actions.fadeIn(0.5F), Actions.delay(3.0F), Actions.fadeOut(0.5F))));
        listBig.addActor(afScore);

        Label asText = new Label("AS", skin, "small");
        Color colAS = UiConstants.indigo;
        asText.setColor(colAS);

        asText.addAction(Actions.forever(
                Actions.sequence(Actions.delay(3.0F), Actions.fadeOut(0.5F), Actions.delay(3.0F), Actions.fadeIn(0.5F))));
        listBig.addActor(asText);
        Label asScore = new Label(asSolved + "/" + asTotal, skin, "small");
        if (asTotal < 1) {
            asScore.setText("--");
        }
        asScore.setColor(colAS);
        asScore.addAction(Actions.fadeOut(0.0F));
        asScore.addAction(Actions.forever(
                Actions.sequence(Actions.delay(3.0F), Actions.fadeIn(0.5F), Actions.delay(3.0F), Actions.fadeOut(0.5F))));
        listBig.addActor(asScore);

        Label saText = new Label("SA", skin, "small");
        Color colSA = UiConstants.brown;
        saText.setColor(colSA);
        saText.addAction(Actions.forever(
                Actions.sequence(Actions.delay(3.0F), Actions.fadeOut(0.5F), Actions.delay(3.0F), Actions.fadeIn(0.5F))));
        listBig.addActor(saText);
        Label saScore = new Label(saSolved + "/" + saTotal, skin, "small");
        if (saTotal < 1) {
            saScore.setText("--");
        }
        saScore.setColor(colSA);
        saScore.addAction(Actions.fadeOut(0.0F));
        saScore.addAction(Actions.forever(
                Actions.sequence(Actions.delay(3.0F), Actions.fadeIn(0.5F), Actions.delay(3.0F), Actions.fadeOut(0.5F))));
        listBig.addActor(saScore);
        Label ocText = new Label("OC", skin, "small");
        Color colOC = UiConstants.jade;
        ocText.setColor(colOC);
        ocText.addAction(Actions.forever(
                Actions.sequence(Actions.delay(3.0F), Actions.fadeOut(0.5F), Actions.delay(3.0F), Actions.fadeIn(0.5F))));
        listBig.addActor(ocText);
        Label ocScore = new Label(auSolved + "/" + auTotal, skin, "small");
        // The score labels of the left-side continents are right-aligned so their text ends at the
        // point; the right-side ones keep the default alignment.
        ocScore.setAlignment(16);
        if (auTotal < 1) {
            ocScore.setText("--");
        }
        ocScore.setColor(colOC);
        ocScore.addAction(Actions.fadeOut(0.0F));
        ocScore.addAction(Actions.forever(
                Actions.sequence(Actions.delay(3.0F), Actions.fadeIn(0.5F), Actions.delay(3.0F), Actions.fadeOut(0.5F))));
        listBig.addActor(ocScore);
        Label naText = new Label("NA", skin, "small");
        Color colNA = UiConstants.maroon;
        naText.setColor(colNA);
        naText.addAction(Actions.forever(
                Actions.sequence(Actions.delay(3.0F), Actions.fadeOut(0.5F), Actions.delay(3.0F), Actions.fadeIn(0.5F))));
        listBig.addActor(naText);
        Label naScore = new Label(naSolved + "/" + naTotal, skin, "small");
        naScore.setAlignment(16);
        if (naTotal < 1) {
            naScore.setText("--");
        }
        naScore.setColor(colNA);
        naScore.addAction(Actions.fadeOut(0.0F));
        naScore.addAction(Actions.forever(
                Actions.sequence(Actions.delay(3.0F), Actions.fadeIn(0.5F), Actions.delay(3.0F), Actions.fadeOut(0.5F))));
        listBig.addActor(naScore);
        Label euText = new Label("EU", skin, "small");
        Color colEU = UiConstants.ocean;
        euText.setColor(colEU);
        euText.addAction(Actions.forever(
                Actions.sequence(Actions.delay(3.0F), Actions.fadeOut(0.5F), Actions.delay(3.0F), Actions.fadeIn(0.5F))));
        listBig.addActor(euText);
        Label euScore = new Label(euSolved + "/" + euTotal, skin, "small");
        euScore.setAlignment(16);
        if (euTotal < 1) {
            euScore.setText("--");
        }
        euScore.setColor(colEU);
        euScore.addAction(Actions.fadeOut(0.0F));
        euScore.addAction(Actions.forever(
                Actions.sequence(Actions.delay(3.0F), Actions.fadeIn(0.5F), Actions.delay(3.0F), Actions.fadeOut(0.5F))));
        listBig.addActor(euScore);
        // Centre fraction: solved capitals over total capitals, separated by a line screenWidth /
        // 360 tall (3 px at 1080).
        Table middleLabel = new Table();
        middleLabel.add(new Label(" " + solvedCities + " ", skin, "small-more-lighter"));
        middleLabel.row();

        Container line = new Container();
        line.setBackground(skin.getDrawable("more-lighter"));
        middleLabel.add(line).height(screenWidth / 360).growX();
        middleLabel.row();
        middleLabel.add(new Label(" " + totalCities + " ", skin, "small-more-lighter"));
        listBig.addActor(middleLabel);
        // labelWidth takes the small font's cap height and labelHeight its line height. Both serve
        // only to shift the ring geometry below.
        labelWidth = screen.uiContext.fonts.smallFont.getCapHeight();
        labelHeight = screen.uiContext.fonts.smallFont.getLineHeight();

        // anchorPoint adds screen.sideMargin and the y offsets of listBig and middleTable to
        // listBig's centre, and is then passed to cityRing.updateUniforms.
        anchorPoint = new Vector2(listBig.getWidth() * 0.5F + screen.sideMargin,
                listBig.getY() + middleTable.getY() + screen.sideMargin + listBig.getHeight() * 0.5F);
        middleLabel.setPosition(listBig.getWidth() * 0.5F, listBig.getHeight() * 0.5F, 1);
        // The ring radius is half of hexRadius plus two cap heights: with hexRadius 216 and a 20
        // px cap height, 108 + 40 = 148.
        radius = hexRadius * 0.5F + labelWidth * 2.0F;

        // Same angles as in buildHexIcons, but the top points are raised and the bottom points
        // lowered by a fifth of a line height.
        topPoint = new Vector2(radius * (float) Math.sin(Math.PI / 5.0D) + listBig.getWidth() * 0.5F,
                radius * (float) Math.cos(Math.PI / 5.0D) + listBig.getHeight() * 0.5F + labelHeight * 0.2F);
        // Labels right of the centre are anchored by their left edge (Align 8), and those left of
        // it by their right edge (Align 16), so text grows away from the centre.
        afText.setPosition(topPoint.x, topPoint.y, 8);
        afScore.setPosition(topPoint.x, topPoint.y, 8);
        rightPoint = new Vector2(radius + listBig.getWidth() * 0.5F, listBig.getHeight() * 0.5F);
        asText.setPosition(rightPoint.x, rightPoint.y, 8);
        asScore.setPosition(rightPoint.x, rightPoint.y, 8);
        bottomLeftPoint = new Vector2(topPoint.x, -radius * (float) Math.cos(Math.PI / 5.0D) + listBig.getHeight() * 0.5F - labelHeight * 0.2F);
        saText.setPosition(bottomLeftPoint.x, bottomLeftPoint.y, 8);
        saScore.setPosition(bottomLeftPoint.x, bottomLeftPoint.y, 8);

        leftPoint = new Vector2(listBig.getWidth() * 0.5F - radius * (float) Math.sin(Math.PI / 5.0D), bottomLeftPoint.y);
        ocText.setPosition(leftPoint.x, leftPoint.y, 16);
        ocScore.setPosition(leftPoint.x, leftPoint.y, 16);
        bottomRightPoint = new Vector2(listBig.getWidth() * 0.5F - radius, rightPoint.y);
        naText.setPosition(bottomRightPoint.x, bottomRightPoint.y, 16);
        naScore.setPosition(bottomRightPoint.x, bottomRightPoint.y, 16);
        topLeftPoint = new Vector2(leftPoint.x, topPoint.y);
        euText.setPosition(topLeftPoint.x, topLeftPoint.y, 16);
        euScore.setPosition(topLeftPoint.x, topLeftPoint.y, 16);

        // cityRing is marked dirty and receives the geometry and the six solved rates in the fixed
        // order af, as, au, eu, na, sa.
        cityRing.markDirty();
        cityRing.updateUniforms(hexRadius, anchorPoint, afRate, asRate, auRate, euRate, naRate, saRate);
    }

    /**
     * Lists the capitals with the highest average fails, as many as fit the space, followed by an
     * AND n MORE line when some are left out. When the list is empty it shows a three-line message
     * chosen by whether any game was completed.
     */
    public final void buildImproveTable(Stack bottomTile) {

        // Each city row is one and a half small-font lines tall.
        int lineRowHeight = (int) (screen.uiContext.fonts.smallFont.getLineHeight() * 1.5F);

        improveTable = new Table();
        improveTable.setFillParent(true);
        bottomTile.addActor(improveTable);
        improveTable.setBackground(skin.getDrawable("light"));
        improveTable.top();
        // Drawn after attaching improveTable and again before reading improveList's height, so the
        // row count below uses a laid-out size.
        screen.stage.draw();

        Label text = new Label(screen.uiContext.bundle.get("to_improve"), skin, "small-soft");
        text.setAlignment(1);
        Container cBack = new Container(text);
        cBack.setBackground(skin.getDrawable("lighter"));
        improveTable.add(cBack).height(rowHeight * 1.2F).expandX().fill();
        improveTable.row();
        Container toImproveUnderline = new Container();
        toImproveUnderline.setBackground(skin.getDrawable("red-cap"));
        improveTable.add(toImproveUnderline).height(lineHeight).growX();
        improveTable.row();
        Table improveList = new Table();
        improveTable.add(improveList).grow();
        int count;
        int pixelHeight;
        screen.stage.draw();
        if (cityNames.size != 0) {
            improveList.add().expandY();

            improveList.row();
            // Rows that fit are the laid-out height divided by the row height, less one row kept
            // for the last city or the summary line.
            pixelHeight = (int) improveList.getHeight();
            // Example: a 300 px list with 36 px rows gives 300 / 36 = 8, so count is 7.
            count = pixelHeight / lineRowHeight - 1;
            // A count of 2 is raised to 3, so such a list shows two cities plus either the last
            // city or the summary line.
            if (count == 2) {
                ++count;
            }

            int i;
            // The loop shows every city when there are fewer than count, otherwise count - 1 of
            // them. With count 7: 5 cities show all 5, 7 cities show 6 here plus the last below,
            // and 10 cities show 6 here plus the summary.
            for (i = 0; i < (cityNames.size < count ? cityNames.size : count - 1); ++i) {
                Table cityRow = new Table();

                improveList.add(cityRow);
                improveList.row();
                Image image = new Image(screen.uiContext.tinyFlagsAtlas.findRegion(cityCodes.get(i)));
                image.setScaling(Scaling.fillY);
                cityRow.add(image).height(lineRowHeight).width(lineRowHeight * 1.2F);
                String city = cityNames.get(i);

                // Names longer than 15 characters are cut to 14 characters plus an ellipsis.
                if (city.length() > 15) {
                    city = city.substring(0, 14) + "...";
                }
                cityRow.add(new Label(city, skin, "small-semi-shine")).height(lineRowHeight).left();
            }
            // When there are exactly count cities, the last one fills the reserved row instead of
            // a summary line.
            if (cityNames.size == count) {

                Table cityRow = new Table();
                improveList.add(cityRow);
                Image image = new Image(screen.uiContext.tinyFlagsAtlas.findRegion(cityCodes.get(cityNames.size - 1)));
                image.setScaling(Scaling.fillY);
                cityRow.add(image).height(lineRowHeight).width(lineRowHeight * 1.2F);
                String city = cityNames.get(cityNames.size - 1);
                if (city.length() > 15) {
                    city = city.substring(0, 14) + "...";
                }
                cityRow.add(new Label(city, skin, "small-semi-shine")).height(lineRowHeight).left();

            } else if (cityNames.size > count) {
                Table dotRow = new Table();

                dotRow.add(new Label(screen.uiContext.bundle.get("AND") + " ", skin, "small-semi-shine"));

                // The hidden count is cityNames.size - (count - 1): 10 cities with count 7 shows
                // AND 4 MORE after 6 rows.
                dotRow.add(new Label("" + (cityNames.size - count + 1), skin, "small-shine"));
                dotRow.add(new Label(" " + screen.uiContext.bundle.get("MORE"), skin, "small-semi-shine"));

                improveList.add(dotRow).height(lineRowHeight);
            }
        } else {
            improveList.add().expandY();

            improveList.row();
            // With nothing to improve, players with at least one completed game get the gold
            // NO_LIMITS / FOR / PERFECT lines, and everyone else gets COMPLETE / AT_LEAST /
            // ONE_GAME.
            if (gamesCompleted > 0) {
                improveList.add(new Label(screen.uiContext.bundle.get("NO_LIMITS"), skin, "small-gold")).height(lineRowHeight);
                improveList.row();
                improveList.add(new Label(screen.uiContext.bundle.get("FOR"), skin, "small-gold")).height(lineRowHeight);
                improveList.row();
                improveList.add(new Label(screen.uiContext.bundle.get("PERFECT"), skin, "small-gold")).height(lineRowHeight);
            } else {
                improveList.add(new Label(screen.uiContext.bundle.get("COMPLETE"), skin, "small-semi-shine")).height(lineRowHeight);
                improveList.row();
                improveList.add(new Label(screen.uiContext.bundle.get("AT_LEAST"), skin, "small-semi-shine")).height(lineRowHeight);
                improveList.row();
                improveList.add(new Label(screen.uiContext.bundle.get("ONE_GAME"), skin, "small-semi-shine")).height(lineRowHeight);
            }
        }

        // A trailing expanding cell matches the leading one, so the list sits vertically centred.
        improveList.row();
        improveList.add().expandY();
    }

    /**
     * Hides the fails list and shows whichever ring buildHeader built. Only the label ring marks
     * cityRing dirty again, mirroring showFailsList, which clears it.
     */
    public void hideFailsList() {
        failsTable.setVisible(false);
        if (circleTable != null) {
            circleTable.setVisible(true);
        }
        if (gameTable != null) {
            gameTable.setVisible(true);
            cityRing.markDirty();
        }
    }

    /**
     * Fills every statistic from the database in four steps. First it takes per-continent counts
     * and perfect flags from the player's capital rows, then computes totals and rates. Next it
     * reads times, points and the timed and ready flags from the users row. Last come
     * per-continent average fails with bar heights and the list of capitals to improve. With no
     * users row it returns before the last step.
     */
    public void loadStats() {
        // Counters are reset so that a second call does not add to the first call's counts.
        solvedCities = 0;
        totalCities = 0;
        afSolved = 0;
        asSolved = 0;
        auSolved = 0;
        euSolved = 0;
        naSolved = 0;
        saSolved = 0;
        afFailed = 0;
        asFailed = 0;
        auFailed = 0;
        euFailed = 0;
        naFailed = 0;
        saFailed = 0;
        // The raw table name goes to countContinentCapitals below. capitalIdent, with double
        // quotes doubled, is for embedding inside quoted identifiers in SQL.
        String capitalTable = "user_" + screen.playerName + "_cities";
        String capitalIdent = capitalTable.replace("\"", "\"\"");
        screen.queryResult = screen.database.query("SELECT continent_id, cap_solved, cap_fails FROM \"" + capitalIdent + "\" WHERE capital = 1");
        while (screen.queryResult.next()) {
            String continent = screen.queryResult.getString(0);
            // cap_solved above zero counts as solved and anything else as unsolved. Separately,
            // cap_fails above zero makes the continent not perfect and adds one failed city, even
            // when the capital was solved.
            boolean solved = screen.queryResult.getInt(1) > 0;
            int serverFails = screen.queryResult.getInt(2);
            // Rows with any other continent_id match no case and count toward nothing.
            switch (continent) {
                case "af":
                    if (solved) {
                        ++afSolved;
                    } else {
                        ++afFailed;
                    }
                    if (serverFails > 0) {
                        afPerfect = false;
                        ++failedCities;
                    }
                    break;
                case "as":
                    if (solved) {
                        ++asSolved;
                    } else {
                        ++asFailed;
                    }
                    if (serverFails > 0) {
                        asPerfect = false;
                        ++failedCities;
                    }
                    break;
                case "au":
                    if (solved) {
                        ++auSolved;
                    } else {
                        ++auFailed;
                    }
                    if (serverFails > 0) {
                        auPerfect = false;
                        ++failedCities;
                    }
                    break;
                case "eu":
                    if (solved) {
                        ++euSolved;
                    } else {
                        ++euFailed;
                    }
                    if (serverFails > 0) {
                        euPerfect = false;
                        ++failedCities;
                    }
                    break;
                case "na":
                    if (solved) {
                        ++naSolved;
                    } else {
                        ++naFailed;
                    }
                    if (serverFails > 0) {
                        naPerfect = false;
                        ++failedCities;
                    }
                    break;
                case "sa":
                    if (solved) {
                        ++saSolved;
                    } else {
                        ++saFailed;
                    }
                    if (serverFails > 0) {
                        saPerfect = false;
                        ++failedCities;
                    }
                    break;
            }
        }
        // A continent with no solved capital cannot be perfect, which also covers a continent with
        // no rows at all.
        if (afSolved < 1) {
            afPerfect = false;
        }
        if (asSolved < 1) {
            asPerfect = false;
        }
        if (auSolved < 1) {
            auPerfect = false;
        }
        if (euSolved < 1) {
            euPerfect = false;
        }
        if (naSolved < 1) {
            naPerfect = false;
        }
        if (saSolved < 1) {
            saPerfect = false;
        }
        afTotal = afSolved + afFailed;
        asTotal = asSolved + asFailed;
        auTotal = auSolved + auFailed;
        euTotal = euSolved + euFailed;
        naTotal = naSolved + naFailed;
        saTotal = saSolved + saFailed;
        // The guard keeps an empty continent at 0; 0f / 0f would give NaN.
        afRate = afTotal > 0 ? (float) afSolved / (float) afTotal : 0.0F;
        asRate = asTotal > 0 ? (float) asSolved / (float) asTotal : 0.0F;
        auRate = auTotal > 0 ? (float) auSolved / (float) auTotal : 0.0F;
        euRate = euTotal > 0 ? (float) euSolved / (float) euTotal : 0.0F;
        naRate = naTotal > 0 ? (float) naSolved / (float) naTotal : 0.0F;
        saRate = saTotal > 0 ? (float) saSolved / (float) saTotal : 0.0F;
        solvedCities = afSolved + asSolved + auSolved + euSolved + naSolved + saSolved;
        // totalCities counts only rows whose continent matched one of the six codes.
        totalCities = solvedCities + afFailed + asFailed + auFailed + euFailed + naFailed + saFailed;
        // The player name goes into a single-quoted literal with embedded single quotes doubled.
        screen.queryResult = screen.database
                .query("SELECT cap_time, cap_completed, cap_hscore_perc_time, cap_avg_perc_time, cap_points, cap_unfailing, cap_hscore_points,"
                        + " cap_avg_fails, cap_over, cap_hscore_fails FROM users WHERE name = '" + screen.playerName.replace("'", "''") + "'");
        // Without a users row the main table is hidden and the intro shown. Every field read from
        // here on keeps its previous value.
        if (!screen.queryResult.next()) {

            screen.mainTable.setVisible(false);
            screen.showIntro();
            return;
        }
        capTime = screen.queryResult.getInt(0);
        gamesCompleted = screen.queryResult.getInt(1);
        highScoreTime = screen.queryResult.getFloat(2);
        avgPercTime = screen.queryResult.getFloat(3);
        points = screen.queryResult.getInt(4);
        unfailingGames = screen.queryResult.getInt(5);
        highScorePoints = screen.queryResult.getInt(6);
        avgFails = screen.queryResult.getFloat(7);
        int over = screen.queryResult.getInt(8);

        // cap_over below one clears timed and marks an untimed game state, which Continue, BREAK
        // and the label ring depend on.
        if (over < 1) {
            timed = false;
        }
        fails = screen.queryResult.getInt(9);

        // secPerCity is truncated to tenths: 245 s over 20 capitals gives 12.25, times 10 is
        // 122.5, truncated to 122, times 0.1 is 12.2. With no solved capital it keeps its previous
        // value, 0 on first load.
        if (solvedCities > 0) {
            secPerCity = (int) ((float) capTime / (float) solvedCities * 10.0F) * 0.1F;
        }
        // Ready to start means a timed state that has never completed a game, or an untimed state
        // with zero cap_time.
        if (timed && gamesCompleted < 1) {
            readyToStart = true;
        }
        if (!timed && capTime == 0) {
            readyToStart = true;
        }

        // Capital counts per continent, looked up by the raw table name and used as the
        // denominators of the bar heights.
        int matchi = screen.database.countContinentCapitals(capitalTable, "af");
        int matchii = screen.database.countContinentCapitals(capitalTable, "as");
        int matchiii = screen.database.countContinentCapitals(capitalTable, "au");
        int matchiv = screen.database.countContinentCapitals(capitalTable, "eu");
        int matchv = screen.database.countContinentCapitals(capitalTable, "na");
        int matchvi = screen.database.countContinentCapitals(capitalTable, "sa");
        // For each continent code this reads the number of capitals with a recorded average
        // (avg_fails >= 0) and the mean of those averages. Only a positive count sets the average
        // and the bar; otherwise both keep their previous values, -1 and 0 on first load.
        screen.queryResult = screen.database
                .query("SELECT COUNT (*), AVG (avg_fails) FROM \"" + capitalIdent + "\" WHERE continent_id = 'af' AND capital = 1 AND avg_fails >= 0");
        if (screen.queryResult.next() && screen.queryResult.getInt(0) > 0) {
            // The average is the mean times ten, and the bar is one minus that, clamped to 0..1
            // and scaled by the share of capitals with an average. Example: a mean of 0.03 gives
            // 0.3 and so 0.7; with 40 of 50 capitals recorded the bar is 0.7 * 0.8 = 0.56. A mean
            // of 0.1 or more empties the bar.
            afAvgFails = screen.queryResult.getFloat(1) * 10.0F;

            afBar = MathUtils.clamp(1.0F - afAvgFails, 0.0F, 1.0F) * (float) screen.queryResult.getInt(0) / (float) matchi;
        }
        screen.queryResult = screen.database
                .query("SELECT COUNT (*), AVG (avg_fails) FROM \"" + capitalIdent + "\" WHERE continent_id = 'as' AND capital = 1 AND avg_fails >= 0");
        if (screen.queryResult.next() && screen.queryResult.getInt(0) > 0) {
            asAvgFails = screen.queryResult.getFloat(1) * 10.0F;
            asBar = MathUtils.clamp(1.0F - asAvgFails, 0.0F, 1.0F) * (float) screen.queryResult.getInt(0) / (float) matchii;
        }
        screen.queryResult = screen.database
                .query("SELECT COUNT (*), AVG (avg_fails) FROM \"" + capitalIdent + "\" WHERE continent_id = 'au' AND capital = 1 AND avg_fails >= 0");
        if (screen.queryResult.next() && screen.queryResult.getInt(0) > 0) {
            auAvgFails = screen.queryResult.getFloat(1) * 10.0F;
            auBar = MathUtils.clamp(1.0F - auAvgFails, 0.0F, 1.0F) * (float) screen.queryResult.getInt(0) / (float) matchiii;
        }
        screen.queryResult = screen.database
                .query("SELECT COUNT (*), AVG (avg_fails) FROM \"" + capitalIdent + "\" WHERE continent_id = 'eu' AND capital = 1 AND avg_fails >= 0");
        if (screen.queryResult.next() && screen.queryResult.getInt(0) > 0) {
            euAvgFails = screen.queryResult.getFloat(1) * 10.0F;
            euBar = MathUtils.clamp(1.0F - euAvgFails, 0.0F, 1.0F) * (float) screen.queryResult.getInt(0) / (float) matchiv;
        }
        screen.queryResult = screen.database
                .query("SELECT COUNT (*), AVG (avg_fails) FROM \"" + capitalIdent + "\" WHERE continent_id = 'na' AND capital = 1 AND avg_fails >= 0");
        if (screen.queryResult.next() && screen.queryResult.getInt(0) > 0) {
            naAvgFails = screen.queryResult.getFloat(1) * 10.0F;
            naBar = MathUtils.clamp(1.0F - naAvgFails, 0.0F, 1.0F) * (float) screen.queryResult.getInt(0) / (float) matchv;
        }
        screen.queryResult = screen.database
                .query("SELECT COUNT (*), AVG (avg_fails) FROM \"" + capitalIdent + "\" WHERE continent_id = 'sa' AND capital = 1 AND avg_fails >= 0");
        if (screen.queryResult.next() && screen.queryResult.getInt(0) > 0) {
            saAvgFails = screen.queryResult.getFloat(1) * 10.0F;
            saBar = MathUtils.clamp(1.0F - saAvgFails, 0.0F, 1.0F) * (float) screen.queryResult.getInt(0) / (float) matchvi;
        }
        cityNames.clear();
        cityCodes.clear();
        // Only capitals with avg_fails of at least 0.05 enter the improve list, highest first; the
        // limit is concatenated into the SQL text.
        float avgLimit = 0.05F;
        screen.queryResult = screen.database
                .query("SELECT \"" + capitalIdent + "\"._id, " + "\"" + capitalIdent + "\".avg_fails," + "\"" + capitalIdent + "\".country_id, "
                        + " cities." + screen.uiContext.bundle.get("localField") + " FROM \"" + capitalIdent + "\", cities WHERE \""
                        + capitalIdent + "\".avg_fails >= " + avgLimit + " AND \"" + capitalIdent + "\"._id = cities._id AND \"" + capitalIdent
                        + "\".capital = 1 ORDER BY \"" + capitalIdent + "\".avg_fails DESC");
        while (screen.queryResult.next()) {

            // Column 3 is the localized name, decoded by sightRepository with argument 4 as in
            // buildFailsList. Column 2 is the country id, later used as the flag region.
            cityNames.add(screen.game.sightRepository.decode(screen.queryResult.getString(3), 4));

            cityCodes.add(screen.queryResult.getString(2));
        }
    }

    /**
     * Checks the average tab, unchecks the high-score tab and swaps which stacked view is visible;
     * showHighScoreView does the reverse.
     */
    public void showAverageView() {
        highScoreButton.setChecked(false);
        avgToggle.setChecked(true);
        scoreTable.setVisible(false);
        avgScroll.setVisible(true);
    }

    /**
     * Shows a modal confirmation over the screen for breaking the current game. Cancel closes it.
     * OK hides the buttons, shows a progress bar, resets the capitals on a new thread, and then
     * refreshes the screen on the render thread.
     */
    public void showBreakDialog() {

        // An earlier popup is removed first. When no screen switch is pending (currentScreen is
        // null), musicPlayer gets back the dirty flag saved in wasMusicPlaying.
        screen.rootGroup.clearActions();

        if (screen.popupTable != null) {

            screen.rootGroup.removeActor(screen.popupTable);

            if (screen.game.currentScreen == null) {
                if (screen.musicPlayer != null) {
                    screen.musicPlayer.setDirty(screen.wasMusicPlaying);
                }
            }
        }
        // Input to the main table stays disabled until Cancel or a successful reset enables it
        // again.
        screen.mainTable.setTouchable(Touchable.disabled);

        // The current dirty flag of musicPlayer is saved and then cleared, so closing the dialog
        // can restore it.
        if (screen.musicPlayer != null) {
            screen.wasMusicPlaying = screen.musicPlayer.isDirty();
            screen.musicPlayer.clearDirty();
        }

        screen.popupTable = new Table();

        screen.popupTable.setBackground(skin.getDrawable("shadow"));
        screen.popupTable.setFillParent(true);
        screen.rootGroup.addActor(screen.popupTable);
        Table a = new Table();
        a.setBackground(skin.getDrawable("medium"));
        a.pad(padLarge);
        screen.popupTable.add(a);
        Label stats = new Label(screen.uiContext.bundle.get("break_game"), skin, "default-semi-shine");
        stats.setWrap(true);
        a.add(stats).expandX().fill().padBottom(padMedium).colspan(2);
        // one pixel wide solid strip used as the progress bar fill
        Pixmap pixmap = new Pixmap(1, screenWidth / 60, Pixmap.Format.RGBA8888);
        pixmap.setColor(UiConstants.coral);
        pixmap.fill();

        // The pixmap is needed only to create the texture and is disposed right after. The texture
        // itself is disposed by Cancel or by a successful reset.
        final Texture barTexture = new Texture(pixmap);
        TextureRegionDrawable drawable = new TextureRegionDrawable(new TextureRegion(barTexture));

        pixmap.dispose();

        ProgressBar.ProgressBarStyle progressBarStyle = new ProgressBar.ProgressBarStyle();
        progressBarStyle.knobBefore = drawable;
        // Range 0 to 100 in steps of 0.01, with animation off so each new value shows at once. The
        // bar stays hidden until OK is pressed.
        breakProgress = new ProgressBar(0F, 100F, 0.01F, false, progressBarStyle);
        breakProgress.setAnimateDuration(0);
        breakProgress.setVisible(false);

        a.row();
        a.add(breakProgress).height(screenWidth / 60).expandX().fill().padBottom(padLarge).colspan(2);

        TextButton cancel = new TextButton(screen.uiContext.bundle.get("Cancel"), skin, "more-lighter-small");
        // Cancel re-enables the main table, restores the saved musicPlayer flag when no screen
        // switch is pending, removes the popup and disposes the bar texture.
        cancel.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {

                GameAssets2.SoundBank sounds = screen.uiContext.sounds;
                sounds.applyVolume(sounds.clickSound);
                if (screen.saveData.vibrationEnabled) {
                    GameHolder.audio.vibrate(75);
                }
                screen.mainTable.setTouchable(Touchable.enabled);
                if (screen.game.currentScreen == null) {
                    if (screen.musicPlayer != null) {
                        screen.musicPlayer.setDirty(screen.wasMusicPlaying);
                    }
                }
                screen.rootGroup.removeActor(screen.popupTable);
                screen.popupTable = null;
                barTexture.dispose();
            }
        });
        TextButton resume = new TextButton(screen.uiContext.bundle.get("OK"), skin, "red-small");

        resume.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                // dialogLocked is set before the reset starts, and a runnable on the render thread
                // clears it in both outcomes. The panel is made untouchable and both buttons
                // hidden while the reset runs.
                screen.dialogLocked = true;
                a.setTouchable(Touchable.disabled);
                resume.setVisible(false);
                cancel.setVisible(false);

                breakProgress.setVisible(true);
                stats.setText(screen.uiContext.bundle.get("wait"));

                GameAssets2.SoundBank sounds = screen.uiContext.sounds;
                sounds.applyVolume(sounds.clickSound);
                if (screen.saveData.vibrationEnabled) {
                    GameHolder.audio.vibrate(75);
                }
                // The reset runs on its own thread, with the progress bar passed in. Later widget
                // changes are posted with Gdx.app.postRunnable so they run on the render thread,
                // where scene2d expects them.
                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        final boolean success = screen.database.resetCapitalsWithBar(screen.playerName, breakProgress);

                        if (success) {
                            Gdx.app.postRunnable(new Runnable() {

                                @Override
                                public void run() {
                                    screen.mainTable.setTouchable(Touchable.enabled);
                                    if (screen.popupTable != null) {

                                        screen.rootGroup.removeActor(screen.popupTable);

                                        screen.popupTable = null;

                                    }
                                    // After the popup closes, the screen refreshes its points and
                                    // reselects the current mode. The texture is disposed here
                                    // because the hidden Cancel button can no longer do it.
                                    screen.refreshPoints();
                                    screen.selectMode(screen.currentMode);
                                    barTexture.dispose();

                                    screen.dialogLocked = false;
                                }
                            });
                        } else {
                            // On failure the render thread clears dialogLocked and changes nothing
                            // else.
                            Gdx.app.postRunnable(new Runnable() {

                                @Override
                                public void run() {
                                    screen.dialogLocked = false;
                                }
                            });
                        }
                    }
                }).start();
            }
        });
        a.row();
        // The two buttons share the width left after four padLarge and one unitSmall gap: (1080 -
        // 180 - 9) / 2 = 445 px each at 1080 px.
        a.add(resume).height(rowHeight * 2).width((screenWidth - padLarge * 4 - unitSmall) / 2).padRight(unitSmall).fill();
        a.add(cancel).height(rowHeight * 2).width((screenWidth - padLarge * 4 - unitSmall) / 2).fill();
    }

    /**
     * Hides whichever ring exists and shows the fails list. Hiding the label ring also clears
     * cityRing's dirty flag; hideFailsList sets it again.
     */
    public void showFailsList() {
        if (circleTable != null) {
            circleTable.setVisible(false);
        }
        if (gameTable != null) {
            gameTable.setVisible(false);
            cityRing.clearDirty();
        }
        failsTable.setVisible(true);
    }

    public void showHighScoreView() {
        avgToggle.setChecked(false);
        highScoreButton.setChecked(true);
        avgScroll.setVisible(false);
        scoreTable.setVisible(true);
    }

    /**
     * The description panel is created on first use and kept in statsHelper, and build() runs on
     * every call.
     */
    public void openHelper() {
        if (statsHelper == null) {
            statsHelper = new BcDescriptionPanel(screen);
        }
        statsHelper.build();
    }
}
