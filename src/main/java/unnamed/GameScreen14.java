package unnamed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.InputMultiplexer;
import unnamed.BlinkActions.BlinkType;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.collision.btBroadphaseInterface;
import com.badlogic.gdx.physics.bullet.collision.btCollisionConfiguration;
import com.badlogic.gdx.physics.bullet.collision.btCollisionObject;
import com.badlogic.gdx.physics.bullet.collision.btCollisionWorld;
import com.badlogic.gdx.physics.bullet.collision.btDispatcher;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.filechooser.FileSystemView;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.scenes.scene2d.Touchable;

/**
 * The screen also implements MenuController; the small overrides near the end map the controller's
 * questions (visible, expanded, collapse, close button, menu area) onto the results animation
 * flag, the running timer, onTimeUp and the two circular touch areas.
 */
public class GameScreen14 implements MenuController {
    // Rotating space background: diagonal size, offsets, origin and the region cut from the skin
    public static int spaceSize;
    public static int spaceX;
    public static int spaceY;
    public static int spaceOriginX;
    public static int spaceOriginY;
    public static int spaceRegionX;
    public static int spaceRegionY;
    public static int spaceRegionWidth;
    public static int spaceRegionHeight;
    /**
     * Best points stored for the user before this round. saveResults reads it from
     * ss_hscore_points before it writes a new best, so showResults sizes the gold fill of the
     * progress bar and picks the replacement title against the old value.
     */
    public int highScore;
    /**
     * Extra seconds added to the 2.5 s wait before the next step of the round. handleSightHit and
     * checkAnswer reset it to 0, and checkCategoryCompleted adds 4.5 when a star is earned, so the
     * next sight does not open while the star animation is still playing.
     */
    public float delay;
    /**
     * Value to alter the height of the pin in respect of the country label
     */
    public int labelOffsetY;
    /**
     * Half the icon font size, set in buildHudTables; it is the cell height of every star in
     * starsRow and the vertical nudge a flying star gets when it lands in awardStar.
     */
    public float iconHeight;
    /**
     * Casts the touch ray into collisionWorld in isInside; a non-null result is the country object
     * that was hit and is kept in hitObject.
     */
    public RayPicker picker;
    public GameAssets assets;
    public Texture photoTexture;
    public btBroadphaseInterface broadphase;
    public btCollisionConfiguration collisionConfig;
    public btCollisionObject hitObject;
    public btCollisionWorld collisionWorld;
    public btDispatcher dispatcher;
    public Button infoButton;
    public Container overlay;
    public Label bonusLabel;
    public ProgressBar scoreBar;
    public TextButton discoverButton;
    public Animation<TextureRegion> diceAnimation;
    public OrbitCameraController controller;
    public HitArea sceneTouchArea;
    public WorldCamera camera;
    public TextureRegion spaceRegion;
    /**
     * Shared result cursor: every rawQuery in this class stores its result here, so a result has
     * to be read completely before the next query is issued.
     */
    public QueryResult cursor;
    public Settings settings;
    public HudCamera hudCamera;
    /**
     * The sight on the card. nextCity takes it from the head of sightQueue; after an answer it
     * stays here, with pending set, until the next nextCity replaces it, and render still draws
     * its pin in that time.
     */
    public SightRecord currentSight;
    public InputController2 inputController;
    public Billboard globeLabel;
    /**
     * Sprite batch to draw images, labels, etc.
     */
    public SpriteRenderer spriteBatch;
    public GameInputHandler sightListener;
    public ModelRenderer modelBatch;
    public CountryButton optionTopRight;
    public Button photoButton;
    public Label pointsLabel;
    public TextButton returnButton;
    public HitArea secondaryTouchArea;
    public SpriteRenderer uiBatch;
    public CountryButton optionBottomLeft;
    public Label countdownLabel;
    public TextButton returnMenuButton;
    /**
     * Last formatted total time: mm:ss below one hour, h:mm:ss from one hour on.
     */
    public String timeText;
    public CountryButton optionBottomRight;
    public Label timerLabel;
    public TextButton showResultButton;
    /**
     * The sight's wikiUrl, copied in loadSight and opened by the info button on the card.
     */
    public String currentSightName;
    public CountryButton optionTopLeft;
    public Label solvedCountLabel;
    /**
     * Country offered as the correct option; loadOptions picks it at random among
     * currentSight.countryIds, so a sight shared by several countries can show a different one on
     * each visit.
     */
    public String countryCode;
    public Label scoreCountLabel;
    public Table plusHundredTable;
    public Label completedLabel;
    public Label dateLabel;
    public Table cardTable;
    public Label titleLabel;
    public Table sightsPanel;
    public Label bonusIconLabel;
    public Table secondsPanel;
    /**
     * Seconds used on the current sight, including 10 s for every wrong globe tap. onTimeUp raises
     * it to at least 55 and saveProgress stores it as ss_timer.
     */
    public float elapsedTime;
    public Table starsPanel;
    /**
     * Seconds already used on a sight when it is opened: loadSight copies it into elapsedTime and
     * starts the countdown at 60 minus it. Every answer sets it back to 0, so the following sights
     * start at 60.
     */
    public float savedTimer;
    public Table completedPanel;
    /**
     * Seconds left on the current sight, held at 5 or more. render stops it at 5 and calls
     * onTimeUp when it is exactly 5, so a fresh sight gives 55 seconds before the options appear.
     */
    public float countdown;
    /**
     * Value shown by countdownLabel and given to effects.drawPulse; render lowers it towards
     * countdown at 80 per second, so jumps appear as a quick count.
     */
    public float displayedCountdown;
    /**
     * Seconds for the whole round, penalties included (10 per wrong tap, 120 per wrong option);
     * saved as ss_time and turned into the seconds-per-sight figure by saveResults.
     */
    public float totalTime;
    /**
     * Time shown by timerLabel; render raises it towards totalTime at 50 per second, so a 120 s
     * penalty counts up over 2.4 s.
     */
    public float displayedTotalTime;
    public int seconds;
    /**
     * Largest camera-to-point distance at which render draws country names, the fixed world label
     * and the sight pin; setSpeed derives it.
     */
    public float sightRange;
    public int minutesPart;
    public Table cardInner;
    public int hoursPart;
    public Table photoFrame;
    public Table stampTable;
    /**
     * Read in the field initializer, so it is already set when the constructor body runs; all
     * layout sizes below are derived from it once, and resize does not recompute them.
     */
    public int screenWidth = GameHolder.settings.getWidth();
    public int screenHeight;
    public int halfScreenWidth;
    public int halfScreenHeight;
    public ScreenPoint screenSize;
    public ScreenPoint screenCenter;
    public final int iconSize;
    public final int sideMargin;
    public final int tinySpacing;
    public final int paddingMedium;
    public final int paddingSmall;
    public final int headerHeight;
    public int titleHeight;
    public int panelWidth;
    public final int rowHeight;
    public int cardWidth;
    public int cardHeight;
    public int innerCardWidth;
    public final int cellSize;
    /**
     * Disposables released by disposeResources; showResults adds the progress bar texture here so
     * it is freed with the screen.
     */
    public Array<Disposable> models;
    /**
     * Frame time summed from an initial 15; it drives the background rotation angle (stateTime ×
     * 0.8, starting at 12) and the dice animation frame.
     */
    public float stateTime;
    /**
     * Set when the round is over; it switches render from the play branch to the results branches
     * and isInside from answering to selectTarget.
     */
    public boolean gameFinished;
    /**
     * True while the result panels are on screen. render only moves the camera with updateCamera
     * and counts the score label in that state; discover clears it and showResultPanels sets it
     * again.
     */
    public boolean showingResults;
    /**
     * True while the countdown runs. loadSight sets it once the card has slid in, and isInside and
     * checkAnswer clear it; render only advances elapsedTime, totalTime and countdown while it is
     * set.
     */
    public boolean timerRunning;
    /**
     * Guards onTimeUp so it acts once per sight even though render keeps calling it while
     * countdown is 5; checkAnswer clears it 2.2 s after an option is chosen.
     */
    public boolean timeUp;
    public boolean newHighScore;
    /**
     * True from showResults until the discover and return buttons become touchable; reported
     * through isResultsAnimating and isVisible.
     */
    public boolean resultsAnimating;
    public GeoDatabase database;
    /**
     * Country bodies of the globe: rendered with frustum culling, labelled, searched for the
     * sight's countries when highlighting, and disposed by disposeResources.
     */
    public Array<CountryBody> targets;
    /**
     * Sights still to play. nextCity reads index 0, and each answer removes the current sight by
     * identity, so the size after that removal decides between the next sight (2 or more), the
     * last-sight banner (1) and the end of the round (0).
     */
    public Array<SightRecord> sightQueue;
    /**
     * Sights of the round: checkCategoryCompleted looks for unsolved or failed ones in the current
     * category, selectTarget counts them per country, and saveResults takes their number as the
     * total.
     */
    public Array<SightRecord> playedSights;
    public Array<CountryActor> decorations;
    /**
     * Border models, matched to a country when boundId equals "bound_" followed by its countryId.
     */
    public Array<CountryActor> boundObjects;
    /**
     * Borders currently tinted. render draws them and hitTargets again in a second pass while this
     * list is non-empty, and every restore step sets them back to boundColor and empties it.
     */
    public Array<CountryActor> highlightedBounds;
    public Array<AuraActor> effectList;
    /**
     * Real points of the round; the points label shows displayedScore counting up to targetScore
     * instead.
     */
    public float score;
    /**
     * Per-continent shares (0..1) that AuraRenderer11.updateRangeUniforms draws as the six sectors
     * of the range chart. Nothing in this screen sets them yet, so the sectors stay empty.
     */
    public float afRatio, asRatio, auRatio, euRatio, naRatio, saRatio;
    public float displayedScore;
    /** The points the loader restores (ss_points), kept as loaded; the labels count displayedScore. */
    public float displayedScore2;
    /**
     * Seconds per answered sight truncated to one decimal; it stays -1 when saveResults finds
     * sightsFound at 0.
     */
    public float averageSightTime;
    /**
     * Answered sights as a share of answered plus still queued, truncated to one decimal;
     * recomputed in checkCategoryCompleted before effects.updateStats.
     */
    public float correctPercent;
    /**
     * Sights answered this round, right or wrong; shown in the solved counter and used as the
     * divisor for the seconds-per-sight figure.
     */
    public int sightsFound;
    public int extraCount;
    public int wrongCount;
    /**
     * Set by saveResults when no sight row has more than 0.5 fails, which also adds 5000 points;
     * it selects the award part of showResults and the longer panel delay.
     */
    public boolean bonusEarned;
    /**
     * Categories finished without a fail; each one adds a star to starsRow and 100 points through
     * awardStar.
     */
    public int starCount;
    public Vector3 scratchVector;
    public Vector3 scratchVector2;
    public final Table hudTable;
    public Table timeBarTable;
    public final Table hintTable;
    public final Table flagsTable;
    public final Table categoryTable;
    public Table pointsRowTable;
    public final float shortDelay;
    public final float mediumDelay;
    public final float longDelay;
    /**
     * Length of every panel and card slide (0.3 s). Several delays are built from it, for example
     * the restore step at 2.5 − 0.3 = 2.2 s, so changing it shifts those timings as well.
     */
    public float panelAnimDuration;
    public int optionSpacing;
    /**
     * Distance that panels, cards and option buttons move to leave or enter the screen; equal to
     * the screen width at construction.
     */
    public final float slideDistance;
    public final float baseY;
    /**
     * Country bodies tinted as the answer, or the country picked after the round; restore steps
     * set them back to countryColor and empty the list.
     */
    public Array<CountryBody> hitTargets;
    public float zoomLevel;
    public float rotationSpeed;
    /**
     * Scratch vector reused by updateCamera to hold the backwards step along the view direction.
     */
    public final Vector3 cameraOffset;
    public final Table menuTable;
    public final Table starsRow;
    public final int hudPadding;
    public Table timerTable;
    public Table solvedTable;
    /**
     * Score the results label follows: render copies the progress bar's animated value into
     * scoreCountLabel while that value is at most this target.
     */
    public int barTarget;
    public final Container progressBorder;
    public final Table progressFrame;
    public final Container progressFill;
    public final Table progressStats;
    /**
     * Integer score the points label counts towards; awardStar raises it by 100 only when the +100
     * marker appears, so the counter rises in step with the animation.
     */
    public int targetScore;
    public FileHandle photoFile;
    public String countryName;
    public String continentId;
    public String sightGroup;
    /**
     * The four answer buttons. loadOptions shuffles this array, while optionTopLeft and the other
     * three fields keep referring to the same button objects and their fixed rows.
     */
    public final Array<CountryButton> options;
    public final Table optionsTable;
    public float animationSpacing;
    public float animationDelayFactor;
    /**
     * Set when the current sight has been answered so further option clicks are ignored;
     * loadOptions clears it for the next sight.
     */
    public boolean sightSolved;
    public ScreenManager game;
    public String userName;
    /**
     * Name of the per-user sights table; SQL below inserts it through quotedSightsTable.
     */
    public String userSightsTable;
    public UiStage stage;
    public Stack rootStack;
    public float touchSize;
    /**
     * A quarter of the screen width (270 for 1080): the side of the top corner squares holding the
     * timer, the solved counter and the dice animation.
     */
    public float secondaryX;
    public ScreenPoint secondaryTouchCenter;
    public float labelSize;
    /**
     * Centre of the top-right corner square; the solved counter, the dice square and
     * sceneTouchArea are placed around it.
     */
    public ScreenPoint photoCenter;
    /**
     * mapX, mapY and mapSize give the lower-left corner and side of the dice square: 0.6 ×
     * secondaryX centred on photoCenter.
     */
    public float mapX;
    public float mapY;
    public float mapSize;
    public EffectsRenderer effects;

    /**
     * Derives all layout sizes from the screen width, for example with 1080 × 1920: iconSize 56,
     * tinySpacing 9, paddingSmall 22, paddingMedium 45, rowHeight 135, panelWidth 900, a card of
     * 864 × 576 with an inner width of 820, and cellSize 89. It creates the empty tables and the
     * stage; nothing here touches assets, so every widget that needs the skin is built later from
     * create().
     */
    public GameScreen14(ScreenManager game, String userName) {
        // screenWidth already holds the width from its initializer; the height is read here and
        // stored in both the local and the field.
        int height = screenHeight = GameHolder.settings.getHeight();
        halfScreenWidth = screenWidth / 2;
        halfScreenHeight = height / 2;
        screenSize = new ScreenPoint(screenWidth, screenHeight);
        screenCenter = new ScreenPoint(halfScreenWidth, halfScreenHeight);
        iconSize = screenWidth / 19;
        sideMargin = (int) (screenWidth * 0.03F);
        tinySpacing = screenWidth / 120;
        paddingMedium = screenWidth / 24;
        paddingSmall = screenWidth / 48;
        headerHeight = screenWidth / 10;
        titleHeight = screenWidth / 10;
        panelWidth = screenWidth - paddingMedium * 4;
        rowHeight = screenWidth / 8;
        int width = (int) (screenWidth * 0.8F);
        cardWidth = width;
        // Card height is width / 1.5, a 3:2 card: 864 / 1.5 = 576.
        cardHeight = (int) (width / 1.5F);
        innerCardWidth = width - paddingSmall * 2;
        cellSize = (int) (iconSize * 1.6F);
        models = new Array<>();
        stateTime = 15.0F;
        gameFinished = false;
        showingResults = false;
        timerRunning = false;
        timeUp = false;
        newHighScore = false;
        resultsAnimating = false;
        database = GeoDatabase.instance;
        targets = new Array<>();
        sightQueue = new Array<>();
        playedSights = new Array<>();
        decorations = new Array<>();
        boundObjects = new Array<>();
        highlightedBounds = new Array<>(10);
        effectList = new Array<>();
        score = 0.0F;
        displayedScore = 0.0F;
        averageSightTime = -1.0F;
        correctPercent = 0.0F;
        sightsFound = 0;
        extraCount = 0;
        wrongCount = 0;
        bonusEarned = false;
        starCount = 0;
        scratchVector = new Vector3();
        scratchVector2 = new Vector3();
        hudTable = new Table();
        timeBarTable = new Table();
        hintTable = new Table();
        flagsTable = new Table();
        categoryTable = new Table();
        pointsRowTable = new Table();
        shortDelay = 2.0F;
        mediumDelay = 4.5F;
        longDelay = 6.0F;
        panelAnimDuration = 0.3F;
        optionSpacing = 4;
        slideDistance = screenWidth;
        baseY = 0.0F;
        hitTargets = new Array<>(10);
        zoomLevel = 3.0F;
        rotationSpeed = 2.0F;
        cameraOffset = new Vector3();
        menuTable = new Table();
        starsRow = new Table();
        hudPadding = screenWidth / 20;
        timerTable = new Table();
        solvedTable = new Table();
        barTarget = 0;
        progressBorder = new Container<>();
        progressFrame = new Table();
        progressFill = new Container<>();
        progressStats = new Table();
        targetScore = 0;
        photoFile = new FileHandle("");
        countryName = "Ukraine";
        continentId = "eu";
        sightGroup = "UKR";
        options = new Array<>(4);
        optionsTable = new Table();
        animationSpacing = 0.3F;
        animationDelayFactor = 0.2F;
        sightSolved = false;
        this.game = game;
        this.userName = userName;
        // The table name embeds the user name, for example "ann" gives user_ann_sights.
        userSightsTable = "user_" + userName + "_sights";
        stage = new UiStage(new GameViewport(screenWidth, screenHeight));
        rootStack = new Stack();
        hudTable.setFillParent(true);
        hintTable.setFillParent(true);
        // hudTable and hintTable both fill rootStack; the hint table is added later, so it is
        // drawn over the HUD.
        rootStack.addActor(hudTable);
        rootStack.addActor(hintTable);
        stage.addActor(rootStack);
        rootStack.setFillParent(true);
        stage.draw();
        touchSize = screenWidth * 0.18F;
        secondaryX = screenWidth * 0.25F;
        // Centre of the top-left corner square: half a square plus a 1% margin in from the left
        // and top edges, with y measured from the bottom, e.g. (145.8, 1774.2) on 1080 × 1920.
        secondaryTouchCenter = new ScreenPoint(secondaryX * 0.5F + screenWidth * 0.01F,
                screenHeight - secondaryX * 0.5F - screenWidth * 0.01F);
        labelSize = screenWidth * 0.12F;
        // Mirror of the point above in the top-right corner, e.g. (934.2, 1774.2) on 1080 × 1920.
        ScreenPoint center = new ScreenPoint(screenWidth - secondaryX * 0.5F - screenWidth * 0.01F,
                screenHeight - secondaryX * 0.5F - screenWidth * 0.01F);
        photoCenter = center;
        // For a 1080-wide screen the dice square starts 81 px left of and below photoCenter and is
        // 162 px wide.
        mapX = center.x - secondaryX * 0.3F;
        mapY = center.y - 0.3F * secondaryX;
        mapSize = secondaryX * 0.6F;
        effects = new EffectsRenderer(this, hudCamera);
    }

    /**
     * Static accessors through which the anonymous listeners, actions and timer tasks below read
     * and write fields of GameScreen14.this; each setter returns the value it stored.
     */
    public static TextButton getReturnMenuButton(GameScreen14 screen) {
        return screen.returnMenuButton;
    }

    public static TextButton getShowResultButton(GameScreen14 screen) {
        return screen.showResultButton;
    }

    public static void submitAnswer(GameScreen14 screen, String countryCode) {
        screen.checkAnswer(countryCode);
    }

    public static InputController2 getInputController(GameScreen14 screen) {
        return screen.inputController;
    }

    public static Table getFlagsTable(GameScreen14 screen) {
        return screen.flagsTable;
    }

    public static Table getCategoryTable(GameScreen14 screen) {
        return screen.categoryTable;
    }

    public static Label getTimerLabel(GameScreen14 screen) {
        return screen.timerLabel;
    }

    public static Array getOptions(GameScreen14 screen) {
        return screen.options;
    }

    public static Table getSolvedTable(GameScreen14 screen) {
        return screen.solvedTable;
    }

    public static Container getOverlay(GameScreen14 screen) {
        return screen.overlay;
    }

    public static Label getBonusIconLabel(GameScreen14 screen) {
        return screen.bonusIconLabel;
    }

    public static String getCurrentSightName(GameScreen14 screen) {
        return screen.currentSightName;
    }

    public static boolean isSightSolved(GameScreen14 screen) {
        return screen.sightSolved;
    }

    public static Label getBonusLabel(GameScreen14 screen) {
        return screen.bonusLabel;
    }

    public static boolean setSightSolved(GameScreen14 screen, boolean sightSolved) {
        screen.sightSolved = sightSolved;
        return sightSolved;
    }

    public static ProgressBar getScoreBar(GameScreen14 screen) {
        return screen.scoreBar;
    }

    public static int setBarTarget(GameScreen14 screen, int barTarget) {
        screen.barTarget = barTarget;
        return barTarget;
    }

    public static Label getCompletedLabel(GameScreen14 screen) {
        return screen.completedLabel;
    }

    public static Table getHudTable(GameScreen14 screen) {
        return screen.hudTable;
    }

    public static TextButton getDiscoverButton(GameScreen14 screen) {
        return screen.discoverButton;
    }

    public static TextButton getReturnButton(GameScreen14 screen) {
        return screen.returnButton;
    }

    public static Table getHintTable(GameScreen14 screen) {
        return screen.hintTable;
    }

    @Override
    public void setSpeed(float value) {
        // Example: a value of 95 gives a sightRange of 70.
        sightRange = value - 25.0F;
    }

    @Override
    public boolean isBusy() {
        // The screen reports itself busy once the round has finished.
        return gameFinished;
    }

    @Override
    public void setDelay(float delta) {
        // Frame updates for the effects renderer arrive through this MenuController method.
        effects.update(delta);
    }

    @Override
    public void reset() {
        // Stops the automatic globe spin that create() switches on; showOptions calls it so the
        // globe stands still while the buttons are shown.
        controller.autoRotate = false;
    }

    public final void setOptionsVisible(boolean visible) {
        optionTopLeft.setVisible(visible);
        optionTopRight.setVisible(visible);
        optionBottomLeft.setVisible(visible);
        optionBottomRight.setVisible(visible);
    }

    /**
     * Builds the results-view menu on rootStack: the return button at the top, an expanding
     * spacer, and the show-result button at the bottom. Both start untouchable; showResults parks
     * them off screen, discover slides them in and enables them, and the show-result button slides
     * them back out and calls showResultPanels.
     */
    public void addMenuButtons() {
        rootStack.addActor(menuTable);
        menuTable.setWidth(screenWidth);
        menuTable.setHeight(screenHeight);

        returnMenuButton = new TextButton(assets.bundle.get("RETURN_MENU"), assets.skin, "red-caps");
        returnMenuButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                if (settings.vibrationEnabled) {
                    GameHolder.input.vibrate(75);
                }
                // The win sound started by showResults is stopped before the switch to the menu.
                assets.winSound.stop();
                returnToMenu();
            }
        });
        returnMenuButton.setTouchable(Touchable.disabled);
        // screenHeight / 12 is integer division, e.g. 1920 gives a 160 px button.
        menuTable.add(returnMenuButton).height(screenHeight / 12).fill().padRight(paddingSmall).padLeft(paddingSmall).padTop(paddingSmall);
        menuTable.row();
        menuTable.add().expand();
        menuTable.row();

        showResultButton = new TextButton(assets.bundle.get("SHOW_RESULT"), assets.skin, "cyan-caps");
        showResultButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                // Restores the tints set by selectTarget and clears its hint, so the result panels
                // return over an unmarked globe.
                for (CountryBody target : hitTargets) {
                    ((ColorAttribute) target.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.countryColor);
                }
                for (CountryActor bound : highlightedBounds) {
                    ((ColorAttribute) bound.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.boundColor);
                }
                highlightedBounds.clear();
                hitTargets.clear();
                getHintTable(GameScreen14.this).clear();

                // Moves the return button up by one button height plus padding, back to where
                // showResults parked it above the top edge, after a click sound and vibration.
                getReturnMenuButton(GameScreen14.this).addAction(UiActions.sequence(
                    UiActions.delay(0.2F),
                    UiActions.run(new Runnable() {
                        @Override
                        public void run() {
                            assets.soundEffects.playSound(assets.soundEffects.clickSound);
                            if (settings.vibrationEnabled) {
                                GameHolder.input.vibrate(75);
                            }
                            assets.soundEffects.playSound(assets.soundEffects.slideSound);
                        }
                    }),
                    UiActions.moveBy(0.0F, screenHeight / 12 + paddingSmall, panelAnimDuration, Interpolations.smooth)
                ));

                // Moves the show-result button down by the same amount, back below the bottom
                // edge.
                getShowResultButton(GameScreen14.this).addAction(UiActions.sequence(
                    UiActions.delay(0.2F),
                    UiActions.moveBy(0.0F, -screenHeight / 12 - paddingSmall, panelAnimDuration, Interpolations.smooth)
                ));

                showResultPanels();
            }
        });
        showResultButton.setTouchable(Touchable.disabled);
        menuTable.add(showResultButton).height(screenHeight / 12).fill().padRight(paddingSmall).padLeft(paddingSmall).padBottom(paddingSmall);
        stage.draw();
    }

    /**
     * Builds every play-time widget once, before the first nextCity: the corner timer and its
     * alternating bar, the solved counter, the total-time label, the star row, the points row, the
     * flag row, the four option buttons with the photo card below them, the category banner and
     * the +100 marker. The options and the card are laid out and then moved a screen width to the
     * side so loadSight and showOptions can slide them in.
     */
    public final void buildHudTables() {
        hudTable.addActor(timerTable);
        // Top-left corner square of side secondaryX, 1% of the width in from the left and top
        // edges.
        timerTable.setBounds(
            screenWidth * 0.01F,
            screenHeight - secondaryX - screenWidth * 0.01F,
            secondaryX,
            secondaryX
        );

        // Add time icon
        Label timeIcon = new Label("C", assets.skin, "icons");
        timeIcon.setColor(UiConstants.accentColor);
        timerTable.add(timeIcon).padRight(tinySpacing);

        // Starts from displayedCountdown truncated to a whole number; render rewrites it as the
        // countdown runs.
        countdownLabel = new Label("" + (int) displayedCountdown, assets.skin, "time");
        timerTable.add(countdownLabel);

        hudTable.addActor(timeBarTable);
        // A smaller square, 0.32 × secondaryX, near the centre of the timer square; it is shown
        // whenever timerTable fades out.
        timeBarTable.setBounds(
            0.34F * secondaryX + screenWidth * 0.01F,
            screenHeight - 0.66F * secondaryX - screenWidth * 0.01F,
            secondaryX * 0.32F,
            secondaryX * 0.32F
        );

        Container leftDecorationContainer = new Container<>();
        leftDecorationContainer.setBackground(assets.skin.getDrawable("soft_transparent"));

        Container rightDecorationContainer = new Container<>();
        rightDecorationContainer.setBackground(assets.skin.getDrawable("soft_transparent"));

        // Three equal cells: two decorated bars with an empty cell between them.
        timeBarTable.add(leftDecorationContainer).grow();
        timeBarTable.add().grow();
        timeBarTable.add(rightDecorationContainer).grow();

        // Starts the 11-second cycle in which the timer and the bar take turns being visible.
        startTimerBlink();

        // ======= Solved table =======
        hudTable.addActor(solvedTable);
        // Alignment 1 (Align.center) centres the counter on photoCenter.
        solvedTable.setPosition(photoCenter.x, photoCenter.y, 1);

        // Shows sightsFound above a thin line and wrongCount below it; hidden until the first
        // answer.
        solvedCountLabel = new Label("" + sightsFound, assets.skin, "small-soft-transparent");
        solvedTable.add(solvedCountLabel);
        solvedTable.row();
        Container solvedCountBottomContainer = new Container<>();
        solvedCountBottomContainer.setBackground(assets.skin.getDrawable("soft_transparent"));
        // The dividing line is width / 360 px high, 3 px on a 1080-wide screen.
        solvedTable.add(solvedCountBottomContainer).height(screenWidth / 360).growX();
        solvedTable.row();
        solvedTable.add(new Label(" " + wrongCount + " ", assets.skin, "small-soft-transparent"));
        solvedTable.setVisible(false);
        hudTable.top();

        // Add time table to top center
        Table timeTable = new Table();
        hudTable.add(timeTable).padBottom(tinySpacing);
        timerLabel = new Label("", assets.skin, "small");
        timerLabel.setColor(UiConstants.timerColor);
        int totalSeconds = (int) displayedTotalTime;
        seconds = totalSeconds;
        minutesPart = totalSeconds / 60 % 60;
        int hours = totalSeconds / 3600;
        hoursPart = hours;
        seconds = totalSeconds % 60;
        String formatted;
        // "%2$02d:%3$02d" prints only the second and third arguments, so below one hour the hours
        // are passed but not printed: 125 s gives 02:05, while 3725 s takes the other branch and
        // gives 1:02:05.
        if (hours == 0) {
            formatted = String.format("%2$02d:%3$02d", hours, minutesPart, seconds);
        } else {
            formatted = String.format("%1$d:%2$02d:%3$02d", hours, minutesPart, seconds);
        }
        timeText = formatted;
        timerLabel.setText(timeText);
        timeTable.add(timerLabel);
        hudTable.row();

        // The star row sits between the two corner squares, padded by one square plus margin on
        // each side.
        hudTable.add(starsRow).padRight(secondaryX + screenWidth * 0.01F).padLeft(secondaryX + screenWidth * 0.01F);
        iconHeight = assets.fonts.iconFontSize / 2;
        // Rebuilds the stars already earned, breaking the row after every 14th; awardStar applies
        // the same rule to new stars.
        for (int i = 1; i <= starCount; i++) {
            starsRow.add(new Label("3", assets.skin, "icons-gold")).height(iconHeight);
            if (i % 14 == 0) {
                starsRow.row();
            }
        }

        // Points row
        hudTable.row();
        hudTable.add(pointsRowTable);
        Label pointIcon = new Label("C", assets.skin, "icons");
        pointIcon.setColor(UiConstants.accentColor);
        pointsRowTable.add(pointIcon).padRight(tinySpacing);
        pointsLabel = new Label("" + (int) displayedScore, assets.skin, "time");
        pointsRowTable.add(pointsLabel);
        hudTable.row();

        // =========== Flags table ==================
        hudTable.add(flagsTable).padTop(paddingSmall).colspan(3).center();
        flagsTable.setVisible(false);

        // The options table is anchored to the bottom of the root stack, so the buttons and the
        // card stack up from the bottom edge.
        optionsTable.bottom();
        rootStack.addActor(optionsTable);

        cardTable = new Table();
        cardTable.setVisible(false);
        cardInner = new Table();
        cardInner.setBackground(assets.skin.getDrawable("card"));
        cardTable.add(cardInner).
            width(cardWidth).
            height(cardHeight).
            padBottom(paddingSmall).
            fill();

        // Photo of the sight with its buttons
        photoFrame = new Table();
        photoFrame.setBackground(assets.skin.getDrawable("taking_photo"));
        // Top row of the photo: an empty cell the size of the photo button keeps the expanding
        // middle cell centred, with the photo button on the right.
        photoFrame.add().width(iconSize * 1.4F).height(iconSize * 1.4F).pad(paddingSmall);
        photoFrame.add().expandX();
        photoButton = new Button(assets.skin, "tint");
        photoButton.add(new Label("q", assets.skin, "icons-shine"));
        photoFrame.add(photoButton).width(iconSize * 1.4F).height(iconSize * 1.4F).pad(paddingSmall);
        photoButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                assets.soundEffects.playSound(assets.soundEffects.clickSound);
                if (settings.vibrationEnabled) {
                    GameHolder.input.vibrate(75);
                }
                // Passes the first country of the current sight to the game's result listener;
                // with no listener set the click only plays the sound and vibration.
                ResultListener resultListener = game.resultListener;
                if (resultListener != null) {
                    resultListener.onSightSelected(currentSight.countryIds.get(0));
                }
            }
        });
        photoButton.setVisible(false);

        photoFrame.row();
        photoFrame.add().expandY();
        photoFrame.row();

        // Info button
        infoButton = new Button(assets.skin, "tint");
        infoButton.add(new Label(">", assets.skin, "icons-shine"));
        photoFrame.add(infoButton).width(iconSize * 1.4F).height(iconSize * 1.4F).pad(paddingSmall);
        infoButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                assets.soundEffects.playSound(assets.soundEffects.clickSound);
                if (settings.vibrationEnabled) {
                    GameHolder.input.vibrate(75);
                }
                // Opens the wiki URL that loadSight stored for the current sight.
                GameHolder.gameData.openURI(getCurrentSightName(GameScreen14.this));
            }
        });
        infoButton.setVisible(false);

        // Stamp with the date over the photo
        stampTable = new Table();
        stampTable.setBackground(assets.skin.getDrawable("stamp"));
        stampTable.setColor(UiConstants.wrongColor);
        stampTable.setTransform(true);
        stampTable.setWidth(innerCardWidth / 3);
        stampTable.setHeight(innerCardWidth * 0.18F);
        photoFrame.addActor(stampTable);
        // With an inner width of 820 the stamp is 273 × 147.6 and centred at (410, 49.2) inside
        // photoFrame; the 74 px empty row pushes the date towards its lower half.
        stampTable.setPosition(innerCardWidth / 2, innerCardWidth * 0.06F, 1);
        stampTable.setOrigin(1);
        stampTable.setRotation(5.0F);
        stampTable.add().height(innerCardWidth / 11);
        stampTable.row();
        // Timestamp.toString() begins with yyyy-mm-dd, so the first 10 characters are the date;
        // loadSight replaces it with the sight's visit date.
        dateLabel = new Label(new Timestamp(new Date().getTime()).toString().substring(0, 10), assets.skin, "small-red");
        stampTable.add(dateLabel);
        stampTable.setVisible(false);

        cardInner.add(photoFrame).padLeft(paddingSmall).padRight(paddingSmall).padTop(paddingSmall).grow();
        cardInner.row();

        // Placeholder text; loadSight sets the sight's title before the card is shown.
        titleLabel = new Label("xxxxxxx", assets.skin, "small-royal");
        cardInner.add(titleLabel).height(paddingMedium * 2);

        options.clear();

        // The bottom 4 buttons
        for (int i = 0; i < 4; i++) {
            // A new style object per button, so the colour and background changes checkAnswer
            // makes to one button do not show on the other three.
            CountryButton button = new CountryButton("", createOptionStyle());
            button.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                    // Only the first click after loadOptions counts; sightSolved blocks further
                    // clicks until the next sight.
                    if (!isSightSolved(GameScreen14.this)) {
                        submitAnswer(GameScreen14.this, button.countryCode);
                        setSightSolved(GameScreen14.this, true);
                    }
                }
            });

            // Long country names wrap inside the button and are clipped to its bounds instead of
            // widening the row.
            button.setClip(true);
            button.getLabel().setWrap(true);
            button.setTouchable(Touchable.disabled);
            button.setVisible(false);
            options.add(button);
        }

        // The named fields are bound to the buttons in creation order; shuffling the array later
        // does not change which object each field refers to.
        optionTopLeft = options.get(0);
        optionTopRight = options.get(1);
        optionBottomLeft = options.get(2);
        optionBottomRight = options.get(3);

        optionsTable.pad(paddingSmall);
        optionsTable.bottom();
        // Each option takes a full-width row of height rowHeight, stacked above the card, which
        // fills the last row.
        for (TextButton option : options) {
            optionsTable.add(option).height(rowHeight).expandX().fill().space(optionSpacing);
            optionsTable.row();
        }

        optionsTable.add(cardTable).padTop(paddingSmall).expandX().fill();
        // Drawing the stage lays the table out, so the getY() values read next are the laid-out
        // row positions.
        stage.draw();

        // Move the options and the card out of the screen
        optionTopLeft.setPosition(-slideDistance + paddingSmall, optionTopLeft.getY());
        optionTopRight.setPosition(slideDistance + paddingSmall, optionTopRight.getY());
        optionBottomLeft.setPosition(-slideDistance + paddingSmall, optionBottomLeft.getY());
        optionBottomRight.setPosition(slideDistance + paddingSmall, optionBottomRight.getY());
        cardTable.setPosition(-slideDistance, cardTable.getY());

        hudTable.addActor(categoryTable);
        // Alignment 4 (Align.bottom) puts the banner's bottom edge at the card height plus four
        // medium paddings, 576 + 180 = 756 on a 1080-wide screen.
        categoryTable.setPosition(screenWidth / 2, cardHeight + paddingMedium * 4, 4);
        categoryTable.setVisible(false);

        plusHundredTable = new Table();
        Label plusHundredMiniIcon = new Label("C", assets.skin, "icons");
        plusHundredMiniIcon.setColor(UiConstants.accentColor);
        plusHundredTable.add(plusHundredMiniIcon).padRight(tinySpacing);
        plusHundredTable.add(new Label("+100", assets.skin, "time"));
        hudTable.addActor(plusHundredTable);
        // The +100 marker is centred just above the card; awardStar fades it in and out.
        plusHundredTable.setPosition(screenWidth / 2, cardHeight + paddingSmall, 1);
        plusHundredTable.setVisible(false);
    }

    /**
     * Answers the current sight from a tap on the globe. isInside calls it with the picked object
     * after pausing the timer and the pan, and the object's userData must be a CountryBody. A
     * country of the sight ends the sight and schedules the next step; any other costs 10 seconds
     * and gives play back after 1.25 s.
     */
    public final void handleSightHit(btCollisionObject object) {
        CountryBody body = (CountryBody) object.userData;
        // Reset so only a star earned by this answer can lengthen the wait before the next step.
        delay = 0.0F;

        // Check if the country of the touched model belongs to the current sight
        if (currentSight.countryIds.contains(body.countryId, false)) {
            sightSolved = true;
            assets.soundEffects.playSound(assets.soundEffects.rightSound);
            assets.tintSplash(UiConstants.correctColor);
            assets.splashEmitter.start();
            savedTimer = 0.0F;
            infoButton.setVisible(true);
            photoButton.setVisible(true);
            flagsTable.setVisible(true);

            // Bounds of all the sight's countries are summed per axis, so a sight spread over
            // several countries is framed as a whole.
            float width = 0.0F;
            float height = 0.0F;
            float depth = 0.0F;
            for (CountryBody target : targets) {
                if (currentSight.countryIds.contains(target.countryId, false)) {
                    hitTargets.add(target);
                    ((ColorAttribute) target.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.countryCorrectColor);
                    width += target.bounds.getWidth();
                    height += target.bounds.getHeight();
                    depth += target.bounds.getDepth();
                }
            }

            // Every border whose boundId is "bound_" plus a highlighted country's id is tinted and
            // recorded, so the restore step can set it back.
            for (CountryBody target : hitTargets) {
                for (CountryActor bound : boundObjects) {
                    if (bound.boundId.equals("bound_" + target.countryId)) {
                        highlightedBounds.add(bound);
                        ((ColorAttribute) bound.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.correctColor);
                    }
                }
            }

            // Camera distance from the largest summed size, scaled by the viewport aspect and half
            // of the 67 passed to WorldCamera in create, plus 30 and clamped to 34..65. Example:
            // size 5 on 1080 × 1920 gives 5 × 4 × 1920 / (0.662 × 1080 × 2) ≈ 26.9, so about 56.9.
            float distance = MathUtils.clamp(Math.max(Math.max(height, width), depth) * 4.0F * camera.viewportHeight
                    / (float) (Math.tan(Math.toRadians(33.5)) * camera.viewportWidth * 2.0) + 30.0F, 34.0F, 65.0F);
            // Elevation is the angle between the sight position and the +Y axis, e.g. (0, 10, 10)
            // gives acos(0.707) = 45 degrees; azimuth is atan2(x, z), 0 for that point and 90 for
            // (10, 0, 0).
            float elevation = (float) Math.toDegrees(Math.acos(currentSight.position.y / currentSight.position.len()));
            float azimuth = (float) Math.toDegrees(MathUtils.atan2(currentSight.position.x, currentSight.position.z));

            // Stop the camera before turning it to the sight
            OrbitCameraController.rollVelocity = 0.0F;
            OrbitCameraController.pitchVelocity = 0.0F;
            OrbitCameraController.panVelocity = 0.0F;
            // The turn to the sight is applied 0.3 s later through a Timer task, whereas
            // highlightCorrect applies it at once.
            Timer.instance().scheduleTask(new Timer.Task() {
                @Override
                public void run() {
                    controller.updateAngles(azimuth, elevation, distance);
                }
            }, 0.3F);

            // Marks the sight answered and drops it from the queue by identity; the queue size
            // checked further down already counts this removal.
            currentSight.pending = true;
            sightQueue.removeValue(currentSight, true);

            // Single quotes in the localized title are doubled so it stays one SQL string literal.
            String title = game.sightRepository.localizedTitle(currentSight.title, currentSight.type).replace("'", "''");
            if ((cursor = database.rawQuery("SELECT fails, avg_fails, rowid FROM " + quotedSightsTable() + " WHERE pck = "
                    + currentSight.type + " AND title_en = '" + title + "';")).moveToNext()) {
                int rowId = cursor.getInt(2);
                int fails = cursor.getInt(0);
                float avgFails = cursor.getFloat(1);
                float newAverage;
                // A negative stored average means none yet: the average becomes fails × 0.1.
                // Otherwise old and new are averaged and rounded half-up to two decimals, e.g. 0.4
                // with 2 fails gives (0.4 + 0.2) / 2 = 0.3; results below 0.05 become 0.
                if (avgFails < 0.0F) {
                    newAverage = fails * 0.1F;
                } else {
                    newAverage = new BigDecimal((avgFails + fails * 0.1F) * 0.5F).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                    if (newAverage < 0.05F) {
                        newAverage = 0.0F;
                    }
                }
                database.execute("UPDATE " + quotedSightsTable() + " SET solved = 1 , avg_fails = " + newAverage + " WHERE rowid = " + rowId);
            }

            // ===== Update labels =====
            showFlags();
            sightsFound++;
            // Points for a globe answer are the seconds left rounded up: a countdown of 37.2 adds
            // 38. displayedCountdown is set to the same number so the label and pulse jump to it.
            int newCount = (int) Math.ceil(countdown);
            float count = newCount;
            targetScore = (int) (score = score + count);
            displayedCountdown = count;
            countdownLabel.setText("" + newCount);
            showTimer();
            timerTable.addAction(BlinkActions.create(BlinkType.APPEAR_FAST_BLINK));
            // Runs before the next step is scheduled, because a finished category adds 4.5 s to
            // delay here.
            checkCategoryCompleted();
            solvedCountLabel.setText("" + sightsFound);
            solvedTable.setVisible(true);

            // Animate panels
            hudTable.addAction(UiActions.sequence(
                UiActions.delay(2.5F - panelAnimDuration),
                UiActions.run(new Runnable() {
                    @Override
                    public void run() {
                        for (CountryBody target : hitTargets) {
                            ((ColorAttribute) target.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.countryColor);
                        }
                        for (CountryActor bound : highlightedBounds) {
                            ((ColorAttribute) bound.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.boundColor);
                        }
                        highlightedBounds.clear();
                        hitTargets.clear();
                        assets.soundEffects.playSound(assets.soundEffects.slideSound);
                        getFlagsTable(GameScreen14.this).setVisible(false);
                        cardTable.addAction(UiActions.sequence(
                            UiActions.moveBy(slideDistance, 0.0F, panelAnimDuration, Interpolations.smooth),
                            UiActions.hide()
                        ));
                    }
                })
            ));

            // Next sight and next actions
            int remaining = sightQueue.size;
            Timer.Task task;
            if (remaining == 0) { // No more sights -> end game
                // Stops the completed sound that the last-sight step set looping.
                assets.soundEffects.stopSound(assets.soundEffects.completedSound);
                // The camera controller stops receiving input; discover adds it back when the
                // player chooses to explore the globe.
                inputController.removeProcessor(controller);
                // totalTime is cut to whole seconds before saveResults stores it and derives the
                // seconds per sight from it.
                totalTime = (int) totalTime;
                saveResults();
                task = new Timer.Task() {
                    @Override
                    public void run() {
                        getCategoryTable(GameScreen14.this).setVisible(false);
                        gameFinished = true;
                        showResults();
                    }
                };
            } else if (remaining == 1) { // Only the last sight is left -> show a message
                task = new Timer.Task() {
                    @Override
                    public void run() {
                        assets.soundEffects.loopSound(assets.soundEffects.completedSound);
                        startTimerBlink();
                        nextCity();
                        getCategoryTable(GameScreen14.this).clear();
                        getCategoryTable(GameScreen14.this).add(new Label(assets.bundle.get("LAST_SIGHT"),
                            new Label.LabelStyle(assets.fonts.bebasCyrillicFont, UiConstants.highlightColor)));
                        getCategoryTable(GameScreen14.this).setVisible(true);
                        getCategoryTable(GameScreen14.this).addAction(BlinkActions.create(BlinkType.DISAPPEAR_GENTLY_BLINK));
                    }
                };
            } else { // Game continues with the next sight
                task = new Timer.Task() {
                    @Override
                    public void run() {
                        getCategoryTable(GameScreen14.this).setVisible(false);
                        startTimerBlink();
                        nextCity();
                    }
                };
            }
            // The step runs 2.5 s after the answer, or 7.0 s when checkCategoryCompleted added 4.5
            // s for a star.
            Timer.instance().scheduleTask(task, delay + 2.5F);
        } else {
            // When the user selects the wrong country
            assets.soundEffects.playSound(assets.soundEffects.failSound);
            assets.tintSplash(UiConstants.failColor);
            assets.splashEmitter.start();
            if (settings.vibrationEnabled) {
                GameHolder.input.vibrate(300);
            }
            // The failed flag keeps this sight's category from earning a star and is counted by
            // selectTarget after the round.
            currentSight.failed = true;

            String title = game.sightRepository.localizedTitle(currentSight.title, currentSight.type).replace("'", "''");
            // Each wrong tap raises the fail counter of the sight's row by one, matched by package
            // type and escaped title.
            database.execute("UPDATE " + quotedSightsTable() + " SET fails = fails + 1 WHERE pck = " + currentSight.type
                    + " AND title_en = '" + title + "'");

            // Ten seconds penalty: elapsedTime and totalTime grow by 10 and the countdown drops by
            // 10 but not below 5, e.g. 42 becomes 32 and 12 becomes 5, which triggers onTimeUp on
            // the next running frame.
            elapsedTime += 10.0F;
            totalTime += 10.0F;
            countdown = Math.max(5.0F, countdown - 10.0F);

            // The total-time label flashes red and gets its usual colour back once the blink ends.
            timerLabel.clearActions();
            timerLabel.setColor(Color.RED);
            timerLabel.addAction(UiActions.sequence(
                BlinkActions.create(BlinkType.DISAPPEAR_DANGER_BLINK),
                UiActions.fadeIn(0.0F),
                UiActions.run(new Runnable() {
                    @Override
                    public void run() {
                        getTimerLabel(GameScreen14.this).setColor(UiConstants.timerColor);
                    }
                })));
            showTimer();
            timerTable.addAction(UiActions.sequence(
                BlinkActions.create(BlinkType.DISAPPEAR_DANGER_BLINK),
                UiActions.run(new Runnable() {
                    @Override
                    public void run() {
                        startTimerBlink();
                    }
                })));

            // Tint the selected country and its bounds
            ((ColorAttribute) body.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.countryWrongColor);
            for (CountryActor bound : boundObjects) {
                if (bound.boundId.equals("bound_" + body.countryId)) {
                    highlightedBounds.add(bound);
                    ((ColorAttribute) bound.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.countryWrongColor);
                }
            }

            // And restore
            Timer.instance().scheduleTask(new Timer.Task() {
                @Override
                public void run() {
                    ((ColorAttribute) body.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.countryColor);
                    for (CountryActor bound : highlightedBounds) {
                        ((ColorAttribute) bound.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.boundColor);
                    }
                    highlightedBounds.clear();
                    hitTargets.clear();
                    controller.allowPan = true;
                    timerRunning = true;
                }
            }, 1.25F);
        }
    }

    /**
     * Answers the current sight from one of the four option buttons, which appear after onTimeUp.
     * Both outcomes mark the sight answered, remove it from the queue, slide the options out and
     * schedule the next step as handleSightHit does; they differ in score, time penalty and how
     * the sights table row is updated.
     */
    public final void checkAnswer(String answer) {
        timerRunning = false;
        delay = 0.0F;

        // Check if the selected country is part of the current sight
        if (currentSight.countryIds.contains(answer, false)) {
            // ===== When answered correctly =====
            assets.soundEffects.playSound(assets.soundEffects.rightSound);
            if (settings.vibrationEnabled) {
                GameHolder.input.vibrate(75);
            }

            // Every button becomes untouchable and loses any running slide-in so the slide-out
            // below starts from where it is; the chosen one turns green.
            for (CountryButton option : options) {
                option.setTouchable(Touchable.disabled);
                option.clearActions();
                if (option.countryCode.equals(answer)) {
                    option.getStyle().fontColor = UiConstants.correctColor;
                    option.getStyle().up = assets.answersButtonGreen;
                    option.getStyle().checked = assets.answersButtonGreen;
                }
            }

            // Update score and time display
            targetScore = (int) (score += 5.0F);
            showTimer();
            timerTable.addAction(BlinkActions.create(BlinkType.APPEAR_FAST_BLINK));

            // Update user progress in database
            String title = game.sightRepository.localizedTitle(currentSight.title, currentSight.type).replace("'", "''");
            if ((cursor = database.rawQuery("SELECT fails, avg_fails, rowid FROM " + quotedSightsTable() + " WHERE pck = "
                    + currentSight.type + " AND title_en = '" + title + "'")).moveToNext()) {
                int rowId = cursor.getInt(2);
                int fails = cursor.getInt(0);
                float avgFails = cursor.getFloat(1);
                float newAverage;
                // Like the globe answer but with 0.5 added to the new value: no average gives
                // fails × 0.1 + 0.5, and an old average of 0.4 with 2 fails gives (0.4 + 0.5 +
                // 0.2) / 2 = 0.55.
                if (avgFails < 0.0F) {
                    newAverage = fails * 0.1F + 0.5F;
                } else {
                    newAverage = new BigDecimal((avgFails + 0.5F + fails * 0.1F) * 0.5F).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                    if (newAverage < 0.05F) {
                        newAverage = 0.0F;
                    }
                }
                database.execute("UPDATE " + quotedSightsTable() + " SET solved = 1 , avg_fails = " + newAverage + " WHERE rowid = " + rowId);
            }

            highlightCorrect();
        } else {
            // ===== When answered incorrectly =====
            assets.soundEffects.playSound(assets.soundEffects.failSound);
            if (settings.vibrationEnabled) {
                GameHolder.input.vibrate(300);
            }
            currentSight.failed = true;

            for (CountryButton option : options) {
                option.clearActions();
                option.setTouchable(Touchable.disabled);
                if (option.countryCode.equals(answer)) {
                    // Mark the selected option as wrong
                    option.getStyle().up = assets.answersButtonRed;
                    option.getStyle().checked = assets.answersButtonRed;
                    option.getStyle().fontColor = UiConstants.wrongColor;
                    // The chosen wrong button is coloured red and skips the check below; the
                    // buttons holding a country of the sight are turned green.
                    continue;
                }
                if (currentSight.countryIds.contains(option.countryCode, false)) {
                    // Highlight the correct answer
                    option.getStyle().fontColor = UiConstants.correctColor;
                    option.getStyle().up = assets.answersButtonGreen;
                    option.getStyle().checked = assets.answersButtonGreen;
                }
            }

            // Apply penalty to timer
            totalTime += 120.0F;
            countdown = 0.0F;
            displayedCountdown = 0.0F;
            showTimer();
            countdownLabel.setText("0");
            timerTable.addAction(BlinkActions.create(BlinkType.APPEAR_FAST_BLINK));

            String title = game.sightRepository.localizedTitle(currentSight.title, currentSight.type).replace("'", "''");
            if ((cursor = database.rawQuery("SELECT fails, avg_fails, rowid FROM " + quotedSightsTable() + " WHERE pck = "
                    + currentSight.type + " AND title_en = '" + title + "'")).moveToNext()) {
                int rowId = cursor.getInt(2);
                int fails = cursor.getInt(0);
                // The rounded value is 1.00, so avg_fails becomes 1.0, and the fail counter grows
                // by 11, e.g. 2 becomes 13.
                float rounded = new BigDecimal(1.0F).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                float newAverage = rounded < 0.05F ? 0.0F : rounded;
                fails += 11;
                database.execute("UPDATE " + quotedSightsTable() + " SET solved = 1 , fails = " + fails + ", avg_fails = " + newAverage
                        + " WHERE rowid = " + rowId);
            }

            // The sight's own countries are tinted with the wrong colour and the camera turns to
            // them, showing where the sight was.
            highlightWrong();
        }

        // ===== Common processing for both correct and incorrect answers =====
        infoButton.setVisible(true);
        photoButton.setVisible(true);
        showFlags();
        flagsTable.setVisible(true);
        sightsFound++;
        currentSight.pending = true;
        sightQueue.removeValue(currentSight, true);
        // Runs before the next step is scheduled so a star can extend delay.
        checkCategoryCompleted();
        solvedCountLabel.setText("" + sightsFound);
        solvedTable.setVisible(true);
        savedTimer = 0.0F;

        // Slide the options out, the correct ones a bit later
        float topLeftDelay = currentSight.countryIds.contains(optionTopLeft.countryCode, false) ? 2.0F : 0.0F;
        optionTopLeft.addAction(UiActions.sequence(
            UiActions.delay(topLeftDelay * animationSpacing),
            UiActions.moveBy(-slideDistance, 0.0F, animationSpacing * 2.0F, Interpolations.accel)
        ));

        float topRightDelay = currentSight.countryIds.contains(optionTopRight.countryCode, false) ? 2.0F : 0.0F;
        optionTopRight.addAction(UiActions.sequence(
            UiActions.delay(topRightDelay * animationSpacing),
            UiActions.moveBy(slideDistance, 0.0F, animationSpacing * 2.0F, Interpolations.accel)
        ));

        float bottomLeftDelay = currentSight.countryIds.contains(optionBottomLeft.countryCode, false) ? 2.0F : 0.0F;
        optionBottomLeft.addAction(UiActions.sequence(
            UiActions.delay(bottomLeftDelay * animationSpacing),
            UiActions.moveBy(-slideDistance, 0.0F, animationSpacing * 2.0F, Interpolations.accel)
        ));

        float bottomRightDelay = currentSight.countryIds.contains(optionBottomRight.countryCode, false) ? 2.0F : 0.0F;
        optionBottomRight.addAction(UiActions.sequence(
            UiActions.delay(bottomRightDelay * animationSpacing),
            UiActions.moveBy(slideDistance, 0.0F, animationSpacing * 2.0F, Interpolations.accel)
        ));

        // Same 2.2 s restore as after a globe answer, which also clears timeUp so onTimeUp can act
        // on the next sight.
        hudTable.addAction(UiActions.sequence(
            UiActions.delay(2.5F - panelAnimDuration),
            UiActions.run(new Runnable() {
                @Override
                public void run() {
                    for (CountryBody target : hitTargets) {
                        ((ColorAttribute) target.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.countryColor);
                    }
                    for (CountryActor bound : highlightedBounds) {
                        ((ColorAttribute) bound.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.boundColor);
                    }
                    highlightedBounds.clear();
                    hitTargets.clear();
                    getFlagsTable(GameScreen14.this).setVisible(false);
                    cardTable.addAction(UiActions.sequence(
                        UiActions.moveBy(slideDistance, 0.0F, panelAnimDuration, Interpolations.smooth),
                        UiActions.hide()
                    ));
                    timeUp = false;
                }
            })
        ));

        int remaining = sightQueue.size;
        Timer.Task task;
        // On the last answer the controller is not added back; input stays with the stage until
        // discover.
        if (remaining == 0) {
            // ===== Last sight - game finished =====
            assets.soundEffects.stopSound(assets.soundEffects.completedSound);
            inputController.removeProcessor(controller);
            totalTime = (int) totalTime;
            saveResults();
            task = new Timer.Task() {
                @Override
                public void run() {
                    gameFinished = true;
                    showResults();
                }
            };
        } else if (remaining == 1) {
            // ===== Only the last sight is left =====
            task = new Timer.Task() {
                @Override
                public void run() {
                    // onTimeUp removed the camera controller before the options were shown, so it
                    // is added back before the next sight opens.
                    getInputController(GameScreen14.this).addProcessor(controller);
                    startTimerBlink();
                    nextCity();
                    assets.soundEffects.loopSound(assets.soundEffects.completedSound);
                    getCategoryTable(GameScreen14.this).clear();
                    getCategoryTable(GameScreen14.this)
                        .add(new Label(assets.bundle.get("LAST_SIGHT"),
                            new Label.LabelStyle(assets.fonts.bebasCyrillicFont, Color.YELLOW)));
                    getCategoryTable(GameScreen14.this).setVisible(true);
                    getCategoryTable(GameScreen14.this).addAction(BlinkActions.create(BlinkType.DISAPPEAR_GENTLY_BLINK));
                }
            };
        } else {
            // ===== More sights remaining =====
            task = new Timer.Task() {
                @Override
                public void run() {
                    getInputController(GameScreen14.this).addProcessor(controller);
                    startTimerBlink();
                    nextCity();
                }
            };
        }
        Timer.instance().scheduleTask(task, delay + 2.5F);
    }

    /**
     * Shows the number timer and hides the bar immediately: clearing actions stops the blink cycle
     * and any fade, and stage.act(0) applies the zero-length fades at once instead of on the next
     * frame.
     */
    public void showTimer() {
        timerTable.clearActions();
        timeBarTable.clearActions();
        timerTable.addAction(UiActions.fadeIn(0.0F));
        timeBarTable.addAction(UiActions.fadeOut(0.0F));
        stage.act(0.0F);
    }

    /**
     * Leaves the results for free globe viewing: every result panel slides off, the two menu
     * buttons slide in 0.2 s after that, the camera controller takes input again and render
     * switches to the branch that draws the last sight's pin.
     */
    public void discover() {
        controller.allowPan = true;
        discoverButton.setTouchable(Touchable.disabled);
        returnButton.setTouchable(Touchable.disabled);
        showingResults = false;
        sightsPanel.addAction(UiActions.sequence(
            UiActions.delay(0.2F),
            UiActions.run(new Runnable() {
                @Override
                public void run() {
                    assets.soundEffects.playSound(assets.soundEffects.slideSound);
                }
            }),
            UiActions.moveBy(-slideDistance, 0.0F, panelAnimDuration, Interpolations.smooth)
        ));
        secondsPanel.addAction(UiActions.sequence(UiActions.delay(0.2F), UiActions.moveBy(slideDistance, 0.0F, panelAnimDuration, Interpolations.smooth)));
        starsPanel.addAction(UiActions.sequence(UiActions.delay(0.2F), UiActions.moveBy(-slideDistance, 0.0F, panelAnimDuration, Interpolations.smooth)));
        discoverButton.addAction(UiActions.sequence(UiActions.delay(0.2F), UiActions.moveBy(slideDistance, 0.0F, panelAnimDuration, Interpolations.smooth)));
        returnButton.addAction(UiActions.sequence(UiActions.delay(0.2F), UiActions.moveBy(-slideDistance, 0.0F, panelAnimDuration, Interpolations.smooth)));
        progressBorder.addAction(UiActions.sequence(UiActions.delay(0.2F), UiActions.moveBy(slideDistance, 0.0F, panelAnimDuration, Interpolations.smooth)));
        progressFrame.addAction(UiActions.sequence(UiActions.delay(0.2F), UiActions.moveBy(slideDistance, 0.0F, panelAnimDuration, Interpolations.smooth)));
        progressFill.addAction(UiActions.sequence(UiActions.delay(0.2F), UiActions.moveBy(slideDistance, 0.0F, panelAnimDuration, Interpolations.smooth)));
        progressStats.addAction(UiActions.sequence(UiActions.delay(0.2F), UiActions.moveBy(slideDistance, 0.0F, panelAnimDuration, Interpolations.smooth)));
        returnMenuButton.addAction(UiActions.sequence(
            UiActions.delay(panelAnimDuration + 0.2F),
            UiActions.moveBy(0.0F, -screenHeight / 12 - paddingSmall, panelAnimDuration, Interpolations.smooth)
        ));
        showResultButton.addAction(UiActions.sequence(
            UiActions.delay(panelAnimDuration + 0.2F),
            UiActions.moveBy(0.0F, screenHeight / 12 + paddingSmall, panelAnimDuration, Interpolations.smooth)
        ));

        // The enabling step is added after a delay of 2 × 0.3 + 0.2 = 0.8 s, the moment the menu
        // buttons finish sliding in (they start at 0.5 s and take 0.3 s).
        ParallelAction parallelAction = UiActions.sequence();
        parallelAction.addAction(UiActions.delay(panelAnimDuration * 2.0F + 0.2F));
        parallelAction.addAction(UiActions.run(new Runnable() {
            @Override
            public void run() {
                getReturnMenuButton(GameScreen14.this).setTouchable(Touchable.enabled);
                getShowResultButton(GameScreen14.this).setTouchable(Touchable.enabled);
            }
        }));
        stage.addAction(parallelAction);
        inputController.addProcessor(controller);
    }

    /**
     * Frees the assets, the collision world, the country bodies, the extra disposables, the stage
     * and the effects resources. assets is set to null, so no method that uses assets can run
     * afterwards; returnToMenu clears the Timer tasks that would.
     */
    public void disposeResources() {
        assets.dispose();
        assets = null;
        collisionWorld.dispose();
        for (CountryBody target : targets) {
            target.dispose();
        }
        targets.clear();
        for (Disposable model : models) {
            model.dispose();
        }
        stage.dispose();
        effects.resources.dispose();
    }

    /**
     * One flag image per country of the sight, looked up in the flags atlas by country id and
     * scaled to fit a cell of cellSize × 1.2cellSize; rows break after the 7th and 14th flag, so 9
     * countries give rows of 7 and 2.
     */
    public final void showFlags() {
        flagsTable.clear();
        for (int i = 0; i < currentSight.countryIds.size; i++) {
            Image flagImage = new Image(assets.flagsAtlas.findRegion(currentSight.countryIds.get(i)));
            flagImage.setScaling(Scaling.fit);
            flagsTable.add(flagImage).height(cellSize).width(cellSize * 1.2F).spaceRight(paddingSmall);
            if (i == 6 || i == 13) {
                flagsTable.row();
            }
        }
    }

    /**
     * Shows the answer after a right option: the previous tints are reset, the sight's countries
     * and borders are tinted as correct, and the camera turns at once to the sight with the same
     * framing rule as handleSightHit.
     */
    public final void highlightCorrect() {
        if (currentSight == null) {
            return;
        }
        for (CountryBody target : hitTargets) {
            ((ColorAttribute) target.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.countryColor);
        }
        for (CountryActor bound : highlightedBounds) {
            ((ColorAttribute) bound.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.boundColor);
        }
        highlightedBounds.clear();
        hitTargets.clear();

        float width = 0.0F;
        float height = 0.0F;
        float depth = 0.0F;
        for (CountryBody target : targets) {
            if (currentSight.countryIds.contains(target.countryId, false)) {
                hitTargets.add(target);
                ((ColorAttribute) target.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.countryCorrectColor);
                width += target.bounds.getWidth();
                height += target.bounds.getHeight();
                depth += target.bounds.getDepth();
            }
        }

        for (CountryBody target : hitTargets) {
            for (CountryActor bound : boundObjects) {
                if (bound.boundId.equals("bound_" + target.countryId)) {
                    highlightedBounds.add(bound);
                    ((ColorAttribute) bound.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.correctColor);
                }
            }
        }

        // When no body of the sight was found all three sums stay 0, and the camera is left where
        // it is.
        if (width == 0.0F && height == 0.0F && depth == 0.0F) {
            return;
        }

        float distance = MathUtils.clamp(Math.max(Math.max(height, width), depth) * 4.0F * camera.viewportHeight
                / (float) (Math.tan(Math.toRadians(33.5)) * camera.viewportWidth * 2.0) + 30.0F, 34.0F, 65.0F);
        float elevation = (float) Math.toDegrees(Math.acos(currentSight.position.y / currentSight.position.len()));
        float azimuth = (float) Math.toDegrees(MathUtils.atan2(currentSight.position.x, currentSight.position.z));
        OrbitCameraController.rollVelocity = 0.0F;
        OrbitCameraController.pitchVelocity = 0.0F;
        OrbitCameraController.panVelocity = 0.0F;
        controller.updateAngles(azimuth, elevation, distance);
    }

    /**
     * Same steps as highlightCorrect, but the sight's countries and borders get the wrong colour
     * after a wrong option.
     */
    public final void highlightWrong() {
        if (currentSight == null) {
            return;
        }
        for (CountryBody target : hitTargets) {
            ((ColorAttribute) target.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.countryColor);
        }
        for (CountryActor bound : highlightedBounds) {
            ((ColorAttribute) bound.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.boundColor);
        }
        highlightedBounds.clear();
        hitTargets.clear();

        float width = 0.0F;
        float height = 0.0F;
        float depth = 0.0F;
        for (CountryBody target : targets) {
            if (currentSight.countryIds.contains(target.countryId, false)) {
                hitTargets.add(target);
                ((ColorAttribute) target.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.countryWrongColor);
                width += target.bounds.getWidth();
                height += target.bounds.getHeight();
                depth += target.bounds.getDepth();
            }
        }

        for (CountryBody target : hitTargets) {
            for (CountryActor bound : boundObjects) {
                if (bound.boundId.equals("bound_" + target.countryId)) {
                    highlightedBounds.add(bound);
                    ((ColorAttribute) bound.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.countryWrongColor);
                }
            }
        }

        if (width == 0.0F && height == 0.0F && depth == 0.0F) {
            return;
        }

        float distance = MathUtils.clamp(Math.max(Math.max(height, width), depth) * 4.0F * camera.viewportHeight
                / (float) (Math.tan(Math.toRadians(33.5)) * camera.viewportWidth * 2.0) + 30.0F, 34.0F, 65.0F);
        float elevation = (float) Math.toDegrees(Math.acos(currentSight.position.y / currentSight.position.len()));
        float azimuth = (float) Math.toDegrees(MathUtils.atan2(currentSight.position.x, currentSight.position.z));
        OrbitCameraController.rollVelocity = 0.0F;
        OrbitCameraController.pitchVelocity = 0.0F;
        OrbitCameraController.panVelocity = 0.0F;
        controller.updateAngles(azimuth, elevation, distance);
    }

    @Override
    public void finishLoading() {
        // Blocks the calling thread until the asset manager has loaded every queued asset.
        while (!assets.assetManager.update()) {}
    }

    /**
     * Used while the results are shown: the camera backs away along its view direction by 4 ×
     * delta per frame until the controller's distance reaches baseDistance, and it always circles
     * the Y axis by −3 × delta, e.g. −0.1 per frame at 30 frames per second.
     */
    public void updateCamera(float delta) {
        if (OrbitCameraController.cameraDistance < controller.baseDistance) {
            cameraOffset.set(camera.direction).scl(-4.0F * delta);
            camera.translate(cameraOffset);
            controller.update();
            controller.updateRotationSpeed();
        }

        // Rotate camera
        camera.rotateAround(Vector3.Zero, Vector3.Y, delta * -3.0F);
        camera.update();
    }

    @Override
    public void pause() {}

    /**
     * Builds a fresh style with the default answer backgrounds and the regular font; loadSight
     * later writes these same backgrounds back into each button's style.
     */
    public TextButton.TextButtonStyle createOptionStyle() {
        return new TextButton.TextButtonStyle(
            assets.answersButton, assets.answersButtonDown, assets.answersButton,
            assets.fonts.playRegularFont
        );
    }

    /**
     * Both cameras get the new viewport size and the stage viewport is updated with its camera
     * centred; the background crop depends on the size too.
     */
    @Override
    public void resize(int width, int height) {
        screenWidth = GameHolder.settings.getWidth();
        screenHeight = GameHolder.settings.getHeight();
        camera.viewportWidth = width;
        camera.viewportHeight = height;
        camera.update();

        hudCamera.viewportWidth = width;
        hudCamera.viewportHeight = height;
        hudCamera.update();

        // updateSpaceRegion reads a region from the skin, so it runs only once the skin file has
        // been loaded.
        if (assets.assetManager.isLoaded("skins/sbs/sbs-skin.json")) {
            updateSpaceRegion(width, height);
        }

        stage.getViewport().update(width, height, true);
    }

    /**
     * Looks for the sight's photo in four places, in order, and stores where it was found in
     * sight.photo and in the database: 3 for a storage root, 2 for local storage, 1 for the path
     * resolver's pack2, and 0 for none. Sights of type 8 are looked up by their lower-cased title
     * and recorded with setCreatedSightPhoto; all others use sourceId and setDefaultSightPhoto.
     */
    public final FileHandle resolveSightPhoto(SightRecord sight) {
        // Storage roots that may contain the downloaded sights pack
        ArrayList<String> pathList = new ArrayList<>();
        switch (GameHolder.app.getType()) {
            case Android:
                try {
                    for (String dir : game.storage.roots()) {
                        // Android roots containing "emulated" are skipped unless they also contain
                        // "sdcard", compared in lower case; each kept root gets a trailing slash.
                        if (dir.toLowerCase().contains("emulated") && !dir.toLowerCase().contains("sdcard")) {
                            continue;
                        }
                        pathList.add(dir + "/");
                    }
                    break;
                } catch (Throwable e) {
                    throw new StorageException("Error getting StorageHelper: AndroidStorageHelper", e);
                }
            case Desktop:
                {
                    FileSystemView.getFileSystemView();
                    for (File file : File.listRoots()) {
                        // Desktop roots whose absolute path contains a capital C are left out; the
                        // others are used as returned, e.g. D:\ gives D:\GeoAssets/sights/...
                        if (!file.getAbsolutePath().contains("C")) {
                            pathList.add(file.getAbsolutePath());
                        }
                    }
                    break;
                }
            default:
                break;
        }

        FileHandle result = null;
        for (String dir : pathList) {
            if (sight.type != 8) {
                if (!GameHolder.files.absolute(dir + "GeoAssets/sights/" + sight.sourceId + ".jpg").exists()) {
                    continue;
                }
                result = GameHolder.files.absolute(dir + "GeoAssets/sights/" + sight.sourceId + ".jpg");
                sight.photo = 3;
                database.setDefaultSightPhoto(sight.sourceId, 3);
            } else {
                if (!GameHolder.files.absolute(dir + "GeoAssets/sights/" + sight.title.toLowerCase() + ".jpg").exists()) {
                    continue;
                }
                result = GameHolder.files.absolute(dir + "GeoAssets/sights/" + sight.title.toLowerCase() + ".jpg");
                sight.photo = 3;
                database.setCreatedSightPhoto(sight.title, 3);
            }
            // The first root that holds the file wins.
            break;
        }

        if (result == null) {
            if (sight.type != 8) {
                if (GameHolder.files.local("GeoAssets/sights/" + sight.sourceId + ".jpg").exists()) {
                    // The file is checked through a local handle but returned as an absolute
                    // handle built on the local storage path.
                    result = GameHolder.files.absolute(GameHolder.files.getLocalStoragePath() + "GeoAssets/sights/" + sight.sourceId + ".jpg");
                    sight.photo = 2;
                    database.setDefaultSightPhoto(sight.sourceId, 2);
                }
            } else if (GameHolder.files.local("GeoAssets/sights/" + sight.title.toLowerCase() + ".jpg").exists()) {
                result = GameHolder.files.absolute(GameHolder.files.getLocalStoragePath() + "GeoAssets/sights/" + sight.title.toLowerCase() + ".jpg");
                sight.photo = 2;
                database.setCreatedSightPhoto(sight.title, 2);
            }
        }

        if (result == null) {
            if (sight.type != 8) {
                // The path resolver may return null, which is treated as not found.
                String path = game.pathResolver.resolve("pack2", "sights" + File.separator + sight.sourceId + ".jpg");
                if (path != null && GameHolder.files.absolute(path).exists()) {
                    result = new FileHandle(path);
                    sight.photo = 1;
                    database.setDefaultSightPhoto(sight.sourceId, 1);
                }
            } else {
                String path = game.pathResolver.resolve("pack2", "sights" + File.separator + sight.title.toLowerCase() + ".jpg");
                if (path != null && GameHolder.files.absolute(path).exists()) {
                    result = new FileHandle(path);
                    sight.photo = 1;
                    database.setCreatedSightPhoto(sight.title, 1);
                }
            }
        }

        // No photo available
        if (result == null) {
            // No photo anywhere: the code 0 is stored and null returned; loadSight then shows a
            // placeholder.
            sight.photo = 0;
            if (sight.type != 8) {
                database.setDefaultSightPhoto(sight.sourceId, 0);
            } else {
                database.setCreatedSightPhoto(sight.title, 0);
            }
        }
        return result;
    }

    /**
     * Sets up one round: fonts, settings, the y-down HUD camera, the two sprite batches, the pin
     * billboard, the dice animation, the HUD widgets, the perspective camera with its orbit
     * controller and the input chain. It then either goes straight to the results when no sight is
     * left or opens the first sight with nextCity.
     */
    @Override
    public void create() {
        // Pins over country names are raised by one line height of the label font.
        labelOffsetY = (int) assets.fonts.bebas2Font.getLineHeight();
        (settings = Settings.instance).load();
        (hudCamera = new HudCamera(screenWidth, screenHeight)).position.set(0.0F, 0.0F, 0.0F);
        // setToOrtho(true) makes the HUD camera's y axis point down.
        hudCamera.setToOrtho(true);
        hudCamera.update();
        spriteBatch = new SpriteRenderer();
        TextureRegion pinRegion = assets.skin.getRegion("location");
        float ratio = pinRegion.getRegionWidth() * 1.0F / pinRegion.getRegionHeight();
        globeLabel = new Billboard(pinRegion);
        int smallSize = assets.fonts.smallSize;
        // The pin is 0.6 × the small font size wide and keeps the region's aspect: with a size of
        // 30 and a 3:4 region it is 18 × 24.
        globeLabel.setSize(smallSize * 0.6F, smallSize * 0.6F / ratio);
        (uiBatch = new SpriteRenderer()).disableBlending();

        // Change the filter of the textures
        TextureAtlas atlas = assets.skin.getAtlas();
        for (Texture texture : atlas.getTextures()) {
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
        Array<TextureAtlas.AtlasRegion> spriteFrames = atlas.findRegions("dice");
        // Every dice frame lasts 0.033333335 s, one thirtieth of a second, and the animation
        // loops.
        diceAnimation = new Animation<>(0.033333335F, spriteFrames, Animation.PlayMode.LOOP);

        // Must run before nextCity below, which fills the buttons and the photo card built here.
        buildHudTables();

        modelBatch = new ModelRenderer();
        (camera = new WorldCamera(67.0F, screenWidth, screenHeight)).position.set(33.0F, 53.0F, -53.0F);
        camera.lookAt(0.0F, 0.0F, 0.0F);
        camera.near = 0.1F;
        camera.update();
        controller = new OrbitCameraController(this, camera);
        sightListener = new GameInputHandler(this);
        // The input chain routes touches to the stage, the sight listener and the camera
        // controller; several methods later remove and re-add the controller in it.
        inputController = new InputController2(stage, sightListener, controller);
        GameHolder.input.setInputProcessor(inputController);
        // The camera is put at twice baseDistance along its current line through the origin before
        // the controller is given a distance of 0.75 × baseDistance.
        camera.position.nor().scl(controller.baseDistance * 2.0F);
        camera.update();
        controller.updateCamera();
        controller.updateDistance(controller.baseDistance * 0.75F);
        controller.autoRotate = true;
        // Circular touch areas of radius 0.4 × secondaryX (108 px) around the top-right square and
        // 0.3 × secondaryX (81 px) around the top-left one.
        sceneTouchArea = new HitArea(photoCenter, secondaryX * 0.4F);
        secondaryTouchArea = new HitArea(secondaryTouchCenter, secondaryX * 0.3F);
        GameHolder.gl.glEnable(32823);
        GameHolder.gl.glPolygonOffset(1.0F, 1.0F);
        GameHolder.gl.glViewport(0, 0, screenWidth, screenHeight);
        GameHolder.gl.glEnable(34370);
        GameHolder.gl.glLineWidth(1.0F);

        // A restored round with no sights left is saved and shown as finished right away.
        int remaining = sightQueue.size;
        if (remaining == 0) { // Nothing left to play, show the results
            totalTime = (int) totalTime;
            saveResults();
            inputController.removeProcessor(controller);
            gameFinished = true;
            showResults();
            return;
        }
        // With one sight left the last-sight banner shows for 2.25 s, fades for 2.25 s and is
        // hidden.
        if (remaining == 1) {
            assets.soundEffects.loopSound(assets.soundEffects.completedSound);
            categoryTable.clear();
            categoryTable.add(new Label(assets.bundle.get("LAST_SIGHT"),
                new Label.LabelStyle(assets.fonts.bebasCyrillicFont, Color.YELLOW)));
            categoryTable.addAction(UiActions.sequence(UiActions.fadeIn(0.0F), UiActions.show(),
                UiActions.delay(2.25F), UiActions.fadeOut(2.25F), UiActions.hide()));
        }
        nextCity();
    }

    /**
     * Fills the four options for currentSight: one correct country and up to three others from the
     * countries table, first from the same sight group and then from the same continent. It also
     * clears sightSolved so option clicks count again.
     */
    public void loadOptions() {
        sightSolved = false;
        // The correct answer is one of the sight's countries chosen at random.
        countryCode = currentSight.countryIds.random();
        // The column named by the bundle's localField key holds the country name in the current
        // language; when no row matches, continentId, sightGroup and countryName keep the previous
        // sight's values or their initial ones.
        if ((cursor = database.rawQuery("SELECT continent_id, sight_group, " + assets.bundle.get("localField")
                + " FROM countries WHERE _id = '" + countryCode + "'")).moveToNext()) {
            continentId = cursor.getString(0);
            sightGroup = cursor.getString(1);
            countryName = cursor.getString(2);
        }

        // Two wrong answers from the same sight group
        StringBuilder builder = new StringBuilder("SELECT _id, " + assets.bundle.get("localField")
                + " FROM countries WHERE sight_group = '" + sightGroup + "' AND NOT _id = '" + currentSight.countryIds.get(0)
                + "' AND NOT _id = 'wsh' AND NOT _id = 'kos' AND NOT _id = 'tpe' AND NOT _id = 'rus'");
        if (currentSight.countryIds.size > 1) {
            for (int i = 1; i < currentSight.countryIds.size; i++) {
                builder.append(" AND NOT _id = '" + currentSight.countryIds.get(i) + "'");
            }
        }
        builder.append(" ORDER BY RANDOM() LIMIT 2");
        cursor = database.rawQuery(builder.toString());
        // Shuffling before index 0 receives the correct answer puts it on a random one of the four
        // rows.
        options.shuffle();
        options.get(0).countryCode = countryCode;
        options.get(0).setText(countryName);
        int index = 1;
        while (cursor.moveToNext()) {
            options.get(index).countryCode = cursor.getString(0);
            options.get(index).setText(cursor.getString(1));
            index++;
        }

        // Fill the remaining options from the same continent
        if (index < 4) {
            builder.delete(0, builder.length());
            builder.append("SELECT _id, " + assets.bundle.get("localField") + " FROM countries WHERE continent_id = '" + continentId
                    + "' AND NOT _id = '" + currentSight.countryIds.get(0)
                    + "' AND NOT _id = 'wsh' AND NOT _id = 'kos' AND NOT _id = 'tpe' AND NOT _id = 'rus'");
            if (currentSight.countryIds.size > 1) {
                for (int i = 1; i < currentSight.countryIds.size; i++) {
                    builder.append(" AND NOT _id = '" + currentSight.countryIds.get(i) + "'");
                }
            }
            // Walks from index − 1 down to 1, adding every wrong answer placed so far to the
            // exclusions.
            int previous = index;
            while (previous > 1) {
                previous--;
                builder.append(" AND NOT _id = '" + options.get(previous).countryCode + "'");
            }
            StringBuilder query = builder.append(" ORDER BY RANDOM() LIMIT " + (4 - index));
            cursor = database.rawQuery(query.toString());
            while (cursor.moveToNext()) {
                options.get(index).countryCode = cursor.getString(0);
                options.get(index).setText(cursor.getString(1));
                index++;
            }
        }
    }

    /**
     * Recomputes the answered share, e.g. 7 answered with 5 queued gives 7000 / 12 = 583.33,
     * truncated to 583 and then 58.3, and then checks whether the current sight's category is
     * finished without a fail.
     */
    public void checkCategoryCompleted() {
        int found = this.sightsFound;
        correctPercent = (int) (found * 1000.0F / (found + sightQueue.size)) / 10.0F;
        effects.updateStats();
        // A star is earned when every sight of the category is solved without a fail
        boolean completed = true;
        for (SightRecord sight : playedSights) {
            if (sight.typeId == currentSight.typeId && (!sight.pending || sight.failed)) {
                completed = false;
            }
        }
        // A star adds 4.5 s to delay and starts awardStar with a duration of 4.5 after 1.5 s; the
        // banner ends at 6.875 s, just before the next sight opens at 7.0 s.
        if (completed) {
            starCount++;
            delay += 4.5F;
            Timer.instance().scheduleTask(new Timer.Task() {
                @Override
                public void run() {
                    awardStar(4.5F);
                }
            }, 1.5F);
        }
    }

    /**
     * Opens the sight at the head of sightQueue, which must not be empty: hides the options, fills
     * them, zooms the camera to 0.75 × baseDistance and loads the photo card.
     */
    @Override
    public void nextCity() {
        currentSight = sightQueue.get(0);
        setOptionsVisible(false);
        loadOptions();
        controller.updateDistance(controller.baseDistance * 0.75F);
        loadSight();
    }

    /**
     * Brings the result panels back after the show-result button: the camera controller is
     * removed, each panel slides in from the side it left, and discover and return become
     * touchable after 0.5 s when the slides end.
     */
    public void showResultPanels() {
        inputController.removeProcessor(controller);
        showingResults = true;
        sightsPanel.addAction(UiActions.sequence(UiActions.delay(0.2F), UiActions.moveBy(slideDistance, 0.0F, panelAnimDuration, Interpolations.smooth)));
        secondsPanel.addAction(UiActions.sequence(UiActions.delay(0.2F), UiActions.moveBy(-slideDistance, 0.0F, panelAnimDuration, Interpolations.smooth)));
        starsPanel.addAction(UiActions.sequence(UiActions.delay(0.2F), UiActions.moveBy(slideDistance, 0.0F, panelAnimDuration, Interpolations.smooth)));
        discoverButton.addAction(UiActions.sequence(UiActions.delay(0.2F), UiActions.moveBy(-slideDistance, 0.0F, panelAnimDuration, Interpolations.smooth)));
        returnButton.addAction(UiActions.sequence(UiActions.delay(0.2F), UiActions.moveBy(slideDistance, 0.0F, panelAnimDuration, Interpolations.smooth)));
        progressBorder.addAction(UiActions.sequence(UiActions.delay(0.2F), UiActions.moveBy(-slideDistance, 0.0F, panelAnimDuration, Interpolations.smooth)));
        progressFrame.addAction(UiActions.sequence(UiActions.delay(0.2F), UiActions.moveBy(-slideDistance, 0.0F, panelAnimDuration, Interpolations.smooth)));
        progressFill.addAction(UiActions.sequence(UiActions.delay(0.2F), UiActions.moveBy(-slideDistance, 0.0F, panelAnimDuration, Interpolations.smooth)));
        progressStats.addAction(UiActions.sequence(UiActions.delay(0.2F), UiActions.moveBy(-slideDistance, 0.0F, panelAnimDuration, Interpolations.smooth)));

        ParallelAction parallelAction = UiActions.sequence();
        parallelAction.addAction(UiActions.delay(panelAnimDuration + 0.2F));
        parallelAction.addAction(UiActions.run(new Runnable() {
            @Override
            public void run() {
                getDiscoverButton(GameScreen14.this).setTouchable(Touchable.enabled);
                getReturnButton(GameScreen14.this).setTouchable(Touchable.enabled);
            }
        }));
        stage.addAction(parallelAction);
    }

    /**
     * Wraps the per-user table name in double quotes and doubles any double quote inside it, so
     * the name reads as one SQL identifier.
     */
    private String quotedSightsTable() {
        return "\"" + userSightsTable.replace("\"", "\"\"") + "\"";
    }

    /**
     * Finishes the round in the database: computes seconds per sight, the no-fail bonus and the
     * clamped score, then updates the user's best values, running averages, totals and completion
     * count. It also sets highScore, newHighScore and bonusEarned, which showResults reads.
     */
    public void saveResults() {
        int totalSights = playedSights.size;
        int found = this.sightsFound;
        if (found > 0) {
            // Seconds per sight truncated to one decimal, e.g. 745 s over 12 sights gives 62.08,
            // then 620, then 62.0.
            averageSightTime = (int) (totalTime * 1.0F / found * 10.0F) * 0.1F;
        }

        // Sights that were failed at least once
        int failedSights;
        // Counts the user's sight rows with at least one fail; those are taken off the total, and
        // a count of 0 earns the 5000-point bonus.
        if ((cursor = database.rawQuery("SELECT COUNT (*) FROM " + quotedSightsTable() + " WHERE fails > 0.5")).moveToNext()) {
            failedSights = cursor.getInt(0);
            totalSights -= failedSights;
            if (failedSights == 0) {
                bonusEarned = true;
                score += 5000.0F;
            }
        } else {
            // When the count query returns no row, the bonus is granted as if there were no fails.
            bonusEarned = true;
            score += 5000.0F;
            failedSights = 0;
        }
        // The score is clamped to 0..maxPoints after the bonus.
        score = MathUtils.clamp(score, 0.0F, UiConstants.maxPoints);

        // Read the user high score
        if ((cursor = database.rawQuery("SELECT ss_hscore_sight_time, ss_avg_sight_time, ss_hscore_points, ss_avg_fails, ss_hscore_sights, ss_avg_sights FROM users WHERE name = '"
                + userName.replace("'", "''") + "'")).moveToNext()) {
            float bestSightTime = cursor.getFloat(0);
            float avgSightTime = cursor.getFloat(1);
            int highPoints = cursor.getInt(2);
            float avgFails = cursor.getFloat(3);
            int bestSights = cursor.getInt(4);
            float avgSights = cursor.getFloat(5);
            // The stored best is kept in highScore before it is compared, so later code compares
            // against the old value.
            highScore = highPoints;
            float points = score;
            // A new best also replaces the best seconds per sight and the best sight count with
            // this round's values.
            if ((int) points > highPoints) {
                highPoints = (int) points;
                bestSightTime = averageSightTime;
                newHighScore = true;
                bestSights = totalSights;
            }
            // A negative stored average means none yet and is replaced by this round's value;
            // otherwise old and new are averaged and rounded half-up, e.g. 50.0 s and 62.0 s give
            // 56.0 s.
            float newAvgSightTime = avgSightTime < 0.0F ? averageSightTime
                    : new BigDecimal((avgSightTime + averageSightTime) * 0.5F).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            float newAvgFails = avgFails < 0.0F ? failedSights
                    : new BigDecimal((avgFails + failedSights) * 0.5F).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
            float newAvgSights = avgSights < 0.0F ? totalSights
                    : new BigDecimal((avgSights + totalSights) * 0.5F).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
            // Marks the round over with ss_over = 1 and ss_timer = 0, stores time and points,
            // counts one more completed round and adds the points to the user's overall total.
            database.execute("UPDATE users SET ss_over = 1, ss_time = " + (int) totalTime
                    + ", ss_timer = 0, ss_completed = ss_completed + 1, ss_hscore_points = " + highPoints
                    + ", ss_hscore_sight_time = " + bestSightTime + ", ss_hscore_sights = " + bestSights + ", ss_avg_sight_time = " + newAvgSightTime
                    + ", ss_avg_sights = " + newAvgSights + ", ss_points = " + (int) score + ", ss_avg_fails = " + newAvgFails
                    + ", points = points + " + (int) score + " WHERE name = '" + userName.replace("'", "''") + "'");
        }
    }

    /**
     * Stores the running round so it can be continued: time, time on the current sight, stars and
     * points. When the current sight is already answered, the stored time for the sight is 0.
     * Resources are freed afterwards, so nothing may use the screen after this call.
     */
    @Override
    public void saveProgress() {
        if (currentSight != null && currentSight.pending) {
            elapsedTime = 0.0F;
        }
        database.execute("UPDATE users SET ss_time = " + (int) totalTime + ", ss_timer = " + (int) elapsedTime + ", ss_stars = " + starCount
                + ", ss_points = " + (int) score + " WHERE name = '" + userName.replace("'", "''") + "'");
        disposeResources();
    }

    /**
     * Shows the number timer and hides the bar, then starts two endless cycles in opposite phase:
     * every 5 s one fades out over 0.5 s while the other fades in, an 11 s round trip.
     */
    public void startTimerBlink() {
        timerTable.addAction(UiActions.fadeIn(0.0F));
        timeBarTable.addAction(UiActions.fadeOut(0.0F));
        timerTable.addAction(UiActions.forever(
            UiActions.sequence(
                UiActions.delay(5.0F),
                UiActions.fadeOut(0.5F),
                UiActions.delay(5.0F),
                UiActions.fadeIn(0.5F)
            ))
        );
        timeBarTable.addAction(UiActions.forever(
            UiActions.sequence(
                UiActions.delay(5.0F),
                UiActions.fadeIn(0.5F),
                UiActions.delay(5.0F),
                UiActions.fadeOut(0.5F)
            ))
        );
    }

    /**
     * Draws one frame: background, effects, the globe models, the highlighted countries again,
     * labels and particles, then the play or results overlay, the counting labels and the stage.
     * The timer also advances here while a sight is being played.
     */
    @Override
    public void render(float delta) {
        // Frame time is capped at one thirtieth of a second, so a 0.1 s stall advances timers and
        // animations by 0.033 s only.
        float frameDelta = Math.min(0.033333335F, delta);
        stateTime += frameDelta;
        controller.update(frameDelta);
        GameHolder.gl.glClear(16640);

        // Rotating space background
        uiBatch.begin();
        // The square background is drawn around its centre and turned by stateTime × 0.8, so it
        // covers the screen at every angle.
        uiBatch.draw(spaceRegion, spaceX, spaceY, spaceOriginX, spaceOriginY, spaceSize, spaceSize, 1.0F, 1.0F, stateTime * 0.8F);
        uiBatch.end();

        GameHolder.gl.glEnable(3042);
        effects.render();

        modelBatch.begin(camera);
        for (CountryActor decoration : decorations) {
            // Decorations and borders are culled by their bounding boxes, countries by their
            // bounds; the aura effects are drawn without culling.
            if (camera.frustum.boundsInFrustum(decoration.boundCenter)) {
                modelBatch.render(decoration);
            }
        }
        for (CountryBody target : targets) {
            if (camera.frustum.boundsInFrustum(target.bounds)) {
                modelBatch.render(target);
            }
        }
        for (CountryActor bound : boundObjects) {
            if (!camera.frustum.boundsInFrustum(bound.boundCenter)) {
                continue;
            }
            modelBatch.render(bound);
        }
        for (AuraActor effect : effectList) {
            modelBatch.render(effect);
        }
        modelBatch.end();

        GameHolder.gl.glEnable(3042);
        effects.drawBack();
        effects.drawFront();

        // Draw highlighted countries and their bounds on top
        if (highlightedBounds.size > 0) {
            GameHolder.gl.glClear(256);
            // Highlighted countries and borders are redrawn with 2 px lines, and the width goes
            // back to 1 afterwards.
            GameHolder.gl.glLineWidth(2.0F);
            modelBatch.begin(camera);
            for (CountryBody target : hitTargets) {
                modelBatch.render(target);
            }
            for (CountryActor bound : highlightedBounds) {
                modelBatch.render(bound);
            }
            modelBatch.end();
            GameHolder.gl.glLineWidth(1.0F);
            GameHolder.gl.glEnable(3042);
        }

        effects.drawMid();

        // Country names and pins
        spriteBatch.begin();
        // Names appear only when the camera is closer than 70; each country also needs to be
        // within sightRange of the camera and the camera closer than that country's
        // distToAnnotate.
        if (OrbitCameraController.cameraDistance < 70.0F) {
            for (CountryBody target : targets) {
                scratchVector.set(camera.position);
                if (scratchVector.sub(target.position).len() < sightRange && OrbitCameraController.cameraDistance < target.distToAnnotate) {
                    scratchVector.set(target.position);
                    camera.project(scratchVector);
                    // Alignment 1 centres the name on the projected point; the pin is drawn
                    // labelOffsetY above it.
                    assets.fonts.bebas2Font.draw(spriteBatch, target.displayName.toUpperCase(), scratchVector.x, scratchVector.y, 0.0F, 1, false);
                    target.billboard.setPosition(scratchVector.x, scratchVector.y + labelOffsetY);
                    target.billboard.draw(spriteBatch);
                }
            }
            scratchVector.set(camera.position);
            // A fixed world point gets the bundle text under the same sightRange test as the
            // country names.
            Vector3 emptyAreaPoint = new Vector3(3.934F, 26.414F, -13.668F);
            if (scratchVector.sub(emptyAreaPoint).len() < sightRange) {
                scratchVector.set(emptyAreaPoint);
                camera.project(scratchVector);
                assets.fonts.bebas2Font.draw(spriteBatch, assets.bundle.get("no_civilized_states_here"), scratchVector.x, scratchVector.y, 0.0F, 1, false);
            }
        }
        assets.splashEmitter.draw(spriteBatch, frameDelta);
        assets.starEmitter2.draw(spriteBatch, frameDelta);
        assets.starEmitter3.draw(spriteBatch, frameDelta);
        assets.starEmitter6.draw(spriteBatch, frameDelta);
        spriteBatch.end();

        if (!gameFinished) {
            // Update time while a sight is shown
            if (timerRunning) {
                elapsedTime += frameDelta;
                totalTime += frameDelta;
                float left = countdown;
                // The countdown is held at 5 by the max below, so this equality is how the end of
                // play is detected; onTimeUp then ignores every later call through timeUp.
                if (left == 5.0F) {
                    onTimeUp();
                } else {
                    countdown = Math.max(5.0F, left - frameDelta);
                }
            }
            GameHolder.gl.glEnable(3042);
            // The pulse effect is drawn while the shown countdown is above 0; a wrong option sets
            // it to 0.
            if (displayedCountdown > 0.0F) {
                effects.drawPulse(displayedCountdown);
            }
            effects.drawAura();
            spriteBatch.begin();
            // While a sight is playing, the dice animation fills the dice square; after an answer,
            // while the flags show, the sight's pin and city name are drawn instead.
            if (timerRunning && !timeUp) {
                // Draw dice animation
                spriteBatch.draw(diceAnimation.getKeyFrame(stateTime, true), mapX, mapY, mapSize, mapSize);
            } else if (currentSight.pending && flagsTable.isVisible()) {
                scratchVector.set(camera.position);
                if (scratchVector.sub(currentSight.position).len() < sightRange) {
                    scratchVector.set(currentSight.position);
                    camera.project(scratchVector);
                    globeLabel.setY(scratchVector.y);
                    globeLabel.setX(scratchVector.x);
                    globeLabel.draw(spriteBatch);
                    if (currentSight.city_ != null) {
                        assets.fonts.playBoldFont.setColor(Color.YELLOW);
                        // Alignment 8 (left) starts the city name half a small-font size to the
                        // right of the pin, raised by the font's cap height.
                        assets.fonts.playBoldFont.draw(spriteBatch, currentSight.city_,
                            scratchVector.x + assets.fonts.smallSize * 0.5F,
                            scratchVector.y + assets.fonts.playBoldFont.getCapHeight(), 0.0F, 8, false);
                        assets.fonts.playBoldFont.setColor(Color.WHITE);
                    }
                }
            }
            spriteBatch.end();
        } else if (showingResults) {
            updateCamera(frameDelta);
            // Once the bar's visual value passes barTarget the label stops updating.
            if (scoreBar.getVisualValue() <= barTarget) {
                scoreCountLabel.setText("" + (int) scoreBar.getVisualValue());
            }
        } else if (currentSight != null) {
            scratchVector.set(camera.position);
            if (scratchVector.sub(currentSight.position).len() < sightRange) {
                scratchVector.set(currentSight.position);
                camera.project(scratchVector);
                globeLabel.setY(scratchVector.y);
                globeLabel.setX(scratchVector.x);
                spriteBatch.begin();
                globeLabel.draw(spriteBatch);
                if (currentSight.city_ != null) {
                    assets.fonts.playBoldFont.setColor(Color.YELLOW);
                    assets.fonts.playBoldFont.draw(spriteBatch, currentSight.city_,
                        scratchVector.x + assets.fonts.smallSize * 0.5F,
                        scratchVector.y + assets.fonts.playBoldFont.getCapHeight(), 0.0F, 8, false);
                    assets.fonts.playBoldFont.setColor(Color.WHITE);
                }
                spriteBatch.end();
            }
        }

        // Count the shown total time up to the real one
        float shownTime = displayedTotalTime;
        float total = totalTime;
        if ((int) shownTime < (int) total) {
            // The shown time rises by 50 per second of frames without passing totalTime; the label
            // is only rebuilt while the whole seconds differ.
            int shownSeconds = (int) (displayedTotalTime = Math.min(total, shownTime + 50.0F * frameDelta));
            seconds = shownSeconds;
            minutesPart = shownSeconds / 60 % 60;
            int hours = shownSeconds / 3600;
            hoursPart = hours;
            seconds = shownSeconds % 60;
            String formatted;
            if (hours == 0) {
                formatted = String.format("%2$02d:%3$02d", hours, minutesPart, seconds);
            } else {
                formatted = String.format("%1$d:%2$02d:%3$02d", hours, minutesPart, seconds);
            }
            timeText = formatted;
            timerLabel.setText(timeText);
        }

        int target = targetScore;
        // The points label counts up at 80 per second, e.g. 38 points take about half a second.
        if (target > (int) displayedScore) {
            displayedScore = Math.min(target, displayedScore + frameDelta * 80.0F);
            pointsLabel.setText("" + (int) displayedScore);
        }

        // The shown countdown drops towards countdown at 80 per second and is printed rounded up.
        if (countdown < displayedCountdown) {
            float shownCountdown = displayedCountdown = Math.max(countdown, displayedCountdown - 80.0F * frameDelta);
            countdownLabel.setText(String.format("%.0f", Double.valueOf(Math.ceil(shownCountdown))));
        }

        // The stage acts and draws last, so the UI lies over the globe and labels.
        stage.act(frameDelta);
        stage.draw();
    }

    /**
     * Sizes the background square to the screen diagonal so it covers the screen while rotating:
     * 1080 × 1920 gives 2202, drawn at (−561, −141) with its origin at 1101. The crop is then
     * taken from the skin region, using the region's width for both sides.
     */
    public void updateSpaceRegion(int width, int height) {
        // The background is a square covering the diagonal so it can rotate freely
        int size = (int) Math.floor(Math.sqrt(width * width + height * height));
        spaceSize = size;
        spaceOriginX = size / 2;
        spaceOriginY = size / 2;
        spaceX = (int) (0.0F - (size - width) / 2.0F);
        spaceY = (int) (0.0F - (size - height) / 2.0F);
        int regionWidth = assets.skin.getRegion("space_square").getRegionWidth();
        int diagonal = spaceSize;
        // A region of at least the diagonal is cut to a centred square of that size, e.g. 2400
        // gives an offset of 99; a smaller region is used whole and stretched by the draw.
        if (regionWidth >= diagonal) {
            spaceRegionWidth = diagonal;
            spaceRegionHeight = diagonal;
            spaceRegionX = (regionWidth - diagonal) / 2;
            spaceRegionY = (regionWidth - diagonal) / 2;
        } else {
            spaceRegionWidth = regionWidth;
            spaceRegionHeight = regionWidth;
            spaceRegionX = 0;
            spaceRegionY = 0;
        }
        spaceRegion = new TextureRegion(assets.skin.getRegion("space_square"), spaceRegionX, spaceRegionY, spaceRegionWidth, spaceRegionHeight);
    }

    /**
     * Leaves the round for the menu. Input is detached first and every pending Timer task is
     * cleared, because those tasks use assets, which are freed when the screen is left; the looped
     * sounds are stopped before the menu screen is set.
     */
    @Override
    public void returnToMenu() {
        GameHolder.input.setInputProcessor(null);
        Timer.instance().clear();
        assets.soundEffects.stopSound(assets.soundEffects.completedSound);
        assets.soundEffects.stopSound(assets.soundEffects.countSound);
        assets.soundEffects.playSound(assets.soundEffects.clickSound);
        if (settings.vibrationEnabled) {
            GameHolder.input.vibrate(75);
        }
        game.setScreen(new MenuScreen(game, userName));
    }

    /**
     * Slides the four options in after the time is up: the globe spin stops, the buttons are put
     * back a screen width to the side and moved in one after another with delays of 0, 0.06, 0.12
     * and 0.18 s, each taking 0.3 s.
     */
    public final void showOptions() {
        reset();
        optionTopLeft.setPosition(-slideDistance + paddingSmall, optionTopLeft.getY());
        optionTopRight.setPosition(slideDistance + paddingSmall, optionTopRight.getY());
        optionBottomLeft.setPosition(-slideDistance + paddingSmall, optionBottomLeft.getY());
        optionBottomRight.setPosition(slideDistance + paddingSmall, optionBottomRight.getY());
        setOptionsVisible(true);
        optionTopLeft.addAction(UiActions.sequence(
            UiActions.delay(animationDelayFactor * 0.0F * animationSpacing),
            UiActions.moveBy(slideDistance, 0.0F, animationSpacing, Interpolations.smooth)));
        optionTopRight.addAction(UiActions.sequence(
            UiActions.delay(animationDelayFactor * 1.0F * animationSpacing),
            UiActions.moveBy(-slideDistance, 0.0F, animationSpacing, Interpolations.smooth)));
        optionBottomLeft.addAction(UiActions.sequence(
            UiActions.delay(animationDelayFactor * 2.0F * animationSpacing),
            UiActions.moveBy(slideDistance, 0.0F, animationSpacing, Interpolations.smooth)));
        optionBottomRight.addAction(UiActions.sequence(
            UiActions.delay(animationDelayFactor * 3.0F * animationSpacing),
            UiActions.moveBy(-slideDistance, 0.0F, animationSpacing, Interpolations.smooth)));

        ParallelAction parallelAction = UiActions.sequence();
        // Buttons become touchable after 0.3 + 0.18 = 0.48 s, when the last one has arrived.
        parallelAction.addAction(UiActions.delay(animationSpacing + animationDelayFactor * 3.0F * animationSpacing));
        parallelAction.addAction(UiActions.run(new Runnable() {
            @Override
            public void run() {
                for (Object option : getOptions(GameScreen14.this)) {
                    ((CountryButton) option).setTouchable(Touchable.enabled);
                }
            }
        }));
        stage.addAction(parallelAction);
    }

    /**
     * Handles a touch on the globe. screenY is measured from the top; on a hit the splash effect
     * moves to the touch, a click plays, and the hit is either answered or, after the round,
     * selected.
     */
    @Override
    public boolean isInside(int screenX, int screenY) {
        // While playing, touches on the card and the options are not for the globe
        if (!gameFinished && screenY > screenHeight - cardHeight - paddingSmall) {
            return false;
        }
        float x = screenX;
        Ray ray = camera.getPickRay(x, screenY);
        if ((hitObject = picker.pick(collisionWorld, ray)) != null) {
            // The particle splash uses y from the bottom, so the touch y is flipped.
            assets.splashEmitter.setPosition(x, screenHeight - screenY);
            assets.soundEffects.playSound(assets.soundEffects.clickSound);
            if (settings.vibrationEnabled) {
                GameHolder.input.vibrate(75);
            }
            if (!gameFinished) {
                controller.allowPan = false;
                timerRunning = false;
                handleSightHit(hitObject);
            } else {
                selectTarget(hitObject);
            }
            return true;
        }
        return false;
    }

    /**
     * Builds and plays the end-of-round screen. The title, a sights and time panel, a
     * seconds-per-sight panel, a stars panel, two buttons and a score bar are created, parked off
     * screen and slid in on a timeline. Without the bonus the panels start at 5.0 s; with it the
     * stars fly to an award first and the panels start at 10.5 s. The score bar, the replacement
     * title and finally the buttons follow, and the buttons are enabled at the end.
     */
    public void showResults() {
        showingResults = true;
        resultsAnimating = true;
        (overlay = new Container<>()).setFillParent(true);
        rootStack.addActor(overlay);
        (completedPanel = new Table()).columnDefaults(0).width(panelWidth);
        completedPanel.setFillParent(true);
        rootStack.addActor(completedPanel);
        (completedLabel = new Label(assets.bundle.get("GAME_COMPLETED"), assets.skin, "huge")).setAlignment(1);
        completedPanel.add(completedLabel).height(titleHeight).padTop(paddingSmall + tinySpacing * 2).padBottom(paddingMedium).expandX().fill();
        completedPanel.row();

        // Sights and total time
        (sightsPanel = new Table()).setBackground(assets.skin.getDrawable("tint-125"));
        completedPanel.add(sightsPanel).padBottom(paddingMedium).fillX();
        int totalSeconds = (int) totalTime;
        seconds = totalSeconds;
        minutesPart = totalSeconds / 60 % 60;
        int hours = totalSeconds / 3600;
        hoursPart = hours;
        seconds = totalSeconds % 60;
        String timeString;
        if (hours == 0) {
            timeString = String.format("%2$02d:%3$02d", hours, minutesPart, seconds);
        } else {
            timeString = String.format("%1$d:%2$02d:%3$02d", hours, minutesPart, seconds);
        }
        // The bundle text is formatted with the last digit of the count, e.g. 23 sights pass 3.
        int lastDigit = sightsFound % 10;
        sightsPanel.add(new Label(sightsFound + " ", assets.skin, "caps-soft")).height(iconSize).padTop(paddingSmall).right().expandX();
        sightsPanel.add(new Label(assets.bundle.format("SIGHTS_IN", Integer.valueOf(lastDigit)), assets.skin, "caps-shine"))
                .height(iconSize).padTop(paddingSmall);
        sightsPanel.add(new Label(" " + timeString, assets.skin, "caps-soft")).height(iconSize).padTop(paddingSmall).left().expandX();
        sightsPanel.row();
        Container sightsDivider = new Container<>();
        sightsDivider.setBackground(assets.skin.getDrawable("cyan"));
        sightsPanel.add(sightsDivider).height(tinySpacing).colspan(3).expandX().fill().padTop(paddingSmall);
        completedPanel.row();

        // Seconds per sight
        (secondsPanel = new Table()).setBackground(assets.skin.getDrawable("tint-125"));
        completedPanel.add(secondsPanel).padBottom(paddingMedium).expandY().fill();
        secondsPanel.add().expandY();
        secondsPanel.row();
        Table iconTable = new Table();
        secondsPanel.add(iconTable).expandX().right();
        iconTable.add(new Label("S", assets.skin, "big-icons-shine")).right();
        // Seconds per sight with one decimal, e.g. 62.0; it is −1.0 when no sight was answered.
        Label secondsLabel = new Label(String.format("%.1f", Float.valueOf(averageSightTime)), assets.skin, "huge");
        secondsLabel.setColor(UiConstants.scoreColor);
        secondsPanel.add(secondsLabel).height(screenHeight / 16).right().spaceRight(paddingSmall).spaceLeft(paddingSmall);
        Table textTable = new Table();
        secondsPanel.add(textTable).expandX().left();
        textTable.add(new Label(assets.bundle.get("SECONDS_PER"), assets.skin, "small-shine")).height(iconSize).left();
        textTable.row();
        textTable.add(new Label(assets.bundle.get("SIGHT"), assets.skin, "small-shine")).height(iconSize).left();
        secondsPanel.row();
        secondsPanel.add().expandY();
        secondsPanel.row();
        Container secondsDivider = new Container<>();
        secondsDivider.setBackground(assets.skin.getDrawable("cyan"));
        secondsPanel.add(secondsDivider).height(tinySpacing).colspan(3).expandX().fill();
        secondsPanel.row();
        completedPanel.row();

        // Stars
        (starsPanel = new Table()).setBackground(assets.skin.getDrawable("tint-125"));
        completedPanel.add(starsPanel).height(screenHeight / 10).fill();
        starsPanel.add().expandY();
        starsPanel.row();
        Table starsTable = new Table();
        starsPanel.add(starsTable);
        starsTable.add(new Label("3", assets.skin, "icons-gold")).space(tinySpacing);
        starsTable.add(new Label("" + starCount, assets.skin, "small-soft")).space(tinySpacing);
        // The bonus icon is created in every case but added to the stars row only when the bonus
        // was earned.
        Label bonusIcon = bonusIconLabel = new Label("d", assets.skin, "big-icons");
        Color accent = UiConstants.accentColor;
        bonusIcon.setColor(accent);
        if (bonusEarned) {
            starsTable.add(bonusIconLabel).padLeft(paddingMedium);
        }
        starsPanel.row();
        starsPanel.add().expandY();
        starsPanel.row();
        Container starsDivider = new Container<>();
        starsDivider.setBackground(assets.skin.getDrawable("cyan"));
        starsPanel.add(starsDivider).height(tinySpacing).expandX().fill();
        completedPanel.row();

        String discoverText = assets.bundle.get("DISCOVER");
        discoverButton = new TextButton(discoverText, assets.skin, "cyan-caps");
        discoverButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                assets.soundEffects.playSound(assets.soundEffects.clickSound);
                if (settings.vibrationEnabled) {
                    GameHolder.input.vibrate(75);
                }
                discover();
            }
        });
        completedPanel.add(discoverButton).height(screenHeight / 12).fillX().padTop(paddingMedium);
        completedPanel.row();
        returnButton = new TextButton(assets.bundle.get("RETURN_MENU"), assets.skin, "red-caps");
        returnButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                if (settings.vibrationEnabled) {
                    GameHolder.input.vibrate(75);
                }
                assets.winSound.stop();
                returnToMenu();
            }
        });
        completedPanel.add(returnButton).height(screenHeight / 12).fillX().padTop(paddingMedium);
        completedPanel.row();
        discoverButton.setTouchable(Touchable.disabled);
        returnButton.setTouchable(Touchable.disabled);

        // Score progress bar
        progressBorder.setBackground(assets.skin.getDrawable("gold-border"));
        // The border cell sizes the score bar; the bar and its overlays are placed on the stage
        // afterwards by copying its bounds.
        completedPanel.add(progressBorder).height(screenHeight / 12).expandX().fill().padTop(paddingMedium).padBottom(paddingMedium);
        // Drawing the stage lays out completedPanel, so progressBorder's position and size are
        // final when they are copied below.
        stage.draw();
        stage.addActor(progressFrame);
        progressFrame.setBounds(progressBorder.getX(), progressBorder.getY(), progressBorder.getWidth(), progressBorder.getHeight());
        // A one-pixel-wide texture as tall as the border, filled with the accent colour, serves as
        // the bar's fill; it is kept in models for disposal and the pixmap is freed once the
        // texture exists.
        Pixmap pixmap = new Pixmap(1, (int) progressBorder.getHeight(), Pixmap.Format.RGBA8888);
        pixmap.setColor(accent);
        pixmap.fill();
        Texture barTexture = new Texture(pixmap);
        models.add(barTexture);
        TextureRegionDrawable barFill = new TextureRegionDrawable(new TextureRegion(barTexture));
        pixmap.dispose();
        ProgressBar.ProgressBarStyle style = new ProgressBar.ProgressBarStyle();
        style.knobBefore = barFill;
        // The bar runs from 0 to maxPoints in steps of 1 and starts at the round's score before
        // the bonus.
        ProgressBar bar = scoreBar = new ProgressBar(0.0F, UiConstants.maxPoints, 1.0F, false, style);
        progressFrame.add(bar).expandX().fill();
        scoreBar.setValue(MathUtils.clamp(targetScore, 0, UiConstants.maxPoints));
        barTarget = MathUtils.clamp(targetScore, 0, UiConstants.maxPoints);
        progressFill.setBackground(assets.skin.getDrawable("gold"));
        float half = 0.5F;
        // The high-score fill is drawn at half alpha so the score bar shows through it.
        progressFill.addAction(UiActions.alpha(0.5F));
        completedPanel.addActor(progressFill);
        // The filled part shows the previous high score
        progressFill.setBounds(progressBorder.getX(), progressBorder.getY(), progressBorder.getWidth() * highScore / UiConstants.maxPoints,
                progressBorder.getHeight());
        // toBack keeps the high-score fill behind the other children of completedPanel.
        progressFill.toBack();
        stage.addActor(progressStats);
        progressStats.setBounds(progressBorder.getX(), progressBorder.getY(), progressBorder.getWidth(), progressBorder.getHeight());
        progressStats.toFront();
        progressStats.add().expandX();
        Stack iconStack = new Stack();
        Label iconBack = new Label("B", assets.skin, "big-icons");
        iconBack.setColor(accent);
        iconBack.setAlignment(1);
        iconStack.add(iconBack);
        Label iconFront = new Label("$", assets.skin, "big-icons");
        iconFront.setColor(UiConstants.iconOverlayColor);
        iconFront.setAlignment(1);
        iconFront.toFront();
        iconStack.add(iconFront);
        progressStats.add(iconStack).height(screenHeight / 16).width(screenHeight / 16).padRight(screenWidth / 50);
        Label scoreLabel = scoreCountLabel = new Label("0", assets.skin, "caps");
        progressStats.add(scoreLabel);
        progressStats.add().expandX();
        Table bonusTable = new Table();
        stage.addActor(bonusTable);
        bonusTable.setBounds(progressBorder.getX(), progressBorder.getY(), progressBorder.getWidth(), progressBorder.getHeight());
        bonusTable.toFront();
        // Hidden until the bonus step shows it with the text +5000.
        bonusLabel = new Label("+200", assets.skin, "caps");
        bonusTable.right();
        bonusTable.add(bonusLabel).padRight(paddingMedium);
        bonusLabel.setVisible(false);

        addMenuButtons();

        // Move everything out of the screen before sliding it in
        returnMenuButton.setPosition(returnMenuButton.getX(), returnMenuButton.getY() + screenHeight / 12 + paddingSmall);
        showResultButton.setPosition(showResultButton.getX(), showResultButton.getY() - screenHeight / 12 - paddingSmall);
        sightsPanel.setPosition(slideDistance + paddingMedium * 2, sightsPanel.getY());
        secondsPanel.setPosition(-slideDistance + paddingMedium * 2, secondsPanel.getY());
        starsPanel.setPosition(slideDistance + paddingMedium * 2, starsPanel.getY());
        discoverButton.setPosition(-slideDistance + paddingMedium * 2, discoverButton.getY());
        returnButton.setPosition(slideDistance + paddingMedium * 2, returnButton.getY());
        progressBorder.setPosition(-slideDistance + paddingMedium * 2, progressBorder.getY());
        progressFrame.setPosition(-slideDistance + paddingMedium * 2, progressBorder.getY());
        progressFill.setPosition(-slideDistance + paddingMedium * 2, progressBorder.getY());
        progressStats.setPosition(-slideDistance + paddingMedium * 2, progressBorder.getY());
        overlay.setBackground(assets.skin.getDrawable("green-fat-border"));
        Color correct = UiConstants.correctColor;
        completedLabel.setColor(correct);
        float averageTime = averageSightTime;
        // Seconds per sight up to 40 is shown in the correct colour, up to 80 highlighted, up to
        // 120 as a warning, above that as wrong; e.g. 62.0 is highlighted.
        if (averageTime <= 40.0F) {
            secondsLabel.setColor(correct);
        } else {
            secondsLabel.setColor(averageTime <= 80.0F ? UiConstants.highlightColor : averageTime <= 120.0F ? UiConstants.warningColor : UiConstants.wrongColor);
        }
        stage.unfocusAll();
        stage.draw();
        // The stars row moves half the way from its centre to three quarters of the screen height,
        // e.g. from 1500 to 1440 moves it by −30.
        float awardY = screenHeight * 0.75F;
        float starsShift = (awardY - starsRow.getY() - starsRow.getHeight() * 0.5F) * 0.5F;
        completedPanel.addAction(UiActions.fadeOut(0.0F));
        stage.unfocusAll();
        showTimer();
        pointsRowTable.addAction(UiActions.sequence(UiActions.delay(-0.5F), UiActions.fadeOut(0.5F), UiActions.hide()));
        solvedTable.addAction(UiActions.sequence(UiActions.delay(-0.5F), UiActions.fadeOut(0.5F), UiActions.hide()));
        timerLabel.addAction(UiActions.sequence(UiActions.delay(-0.5F), UiActions.fadeOut(0.5F), UiActions.hide()));
        timerTable.addAction(UiActions.sequence(UiActions.delay(-0.5F), UiActions.fadeOut(0.5F), UiActions.hide()));
        // With the bonus the stars stay for their flight to the award; without it the row fades
        // out after 4.5 s.
        if (bonusEarned) {
            starsRow.addAction(UiActions.sequence(UiActions.delay(-1.0F), UiActions.moveBy(0.0F, starsShift, 1.0F)));
        } else {
            starsRow.addAction(UiActions.sequence(UiActions.delay(-1.0F), UiActions.moveBy(0.0F, starsShift, 1.0F),
                UiActions.delay(3.5F), UiActions.fadeOut(1.0F), UiActions.hide()));
        }
        // Timeline: the overlay shows with a star sound, the panel fades in over 1 s, the
        // fireworks start, and 3.5 s later the win sound plays.
        completedPanel.addAction(UiActions.sequence(UiActions.delay(0.0F), UiActions.run(new Runnable() {
            @Override
            public void run() {
                getOverlay(GameScreen14.this).setVisible(true);
                assets.soundEffects.playSound(assets.soundEffects.starSound);
            }
        }), UiActions.fadeIn(1.0F), UiActions.run(new Runnable() {
            @Override
            public void run() {
                // Fireworks tinted with the game colors
                float[] colors = ((ParticleEmitter) assets.starEmitter6.getEmitters().get(0)).getTint().getColors();
                Color first = UiConstants.highlightColor;
                // Each tint is the colour lightened by 0.1 per channel and capped at 1, e.g. a red
                // of 0.95 becomes 1.0; emitters 0 to 5 each get their own colour.
                colors[0] = MathUtils.clamp(first.r + 0.1F, 0.0F, 1.0F);
                colors[1] = MathUtils.clamp(first.g + 0.1F, 0.0F, 1.0F);
                colors[2] = MathUtils.clamp(first.b + 0.1F, 0.0F, 1.0F);
                float[] colors1 = ((ParticleEmitter) assets.starEmitter6.getEmitters().get(1)).getTint().getColors();
                Color second = UiConstants.secondaryColor;
                colors1[0] = MathUtils.clamp(second.r + 0.1F, 0.0F, 1.0F);
                colors1[1] = MathUtils.clamp(second.g + 0.1F, 0.0F, 1.0F);
                colors1[2] = MathUtils.clamp(second.b + 0.1F, 0.0F, 1.0F);
                float[] colors2 = ((ParticleEmitter) assets.starEmitter6.getEmitters().get(2)).getTint().getColors();
                Color third = UiConstants.correctColor;
                colors2[0] = MathUtils.clamp(third.r + 0.1F, 0.0F, 1.0F);
                colors2[1] = MathUtils.clamp(third.g + 0.1F, 0.0F, 1.0F);
                colors2[2] = MathUtils.clamp(third.b + 0.1F, 0.0F, 1.0F);
                float[] colors3 = ((ParticleEmitter) assets.starEmitter6.getEmitters().get(3)).getTint().getColors();
                Color fourth = Color.CYAN;
                colors3[0] = MathUtils.clamp(fourth.r + 0.1F, 0.0F, 1.0F);
                colors3[1] = MathUtils.clamp(fourth.g + 0.1F, 0.0F, 1.0F);
                colors3[2] = MathUtils.clamp(fourth.b + 0.1F, 0.0F, 1.0F);
                float[] colors4 = ((ParticleEmitter) assets.starEmitter6.getEmitters().get(4)).getTint().getColors();
                Color fifth = UiConstants.wrongColor;
                colors4[0] = MathUtils.clamp(fifth.r + 0.1F, 0.0F, 1.0F);
                colors4[1] = MathUtils.clamp(fifth.g + 0.1F, 0.0F, 1.0F);
                colors4[2] = MathUtils.clamp(fifth.b + 0.1F, 0.0F, 1.0F);
                float[] colors5 = ((ParticleEmitter) assets.starEmitter6.getEmitters().get(5)).getTint().getColors();
                Color sixth = UiConstants.warningColor;
                colors5[0] = MathUtils.clamp(sixth.r + 0.1F, 0.0F, 1.0F);
                colors5[1] = MathUtils.clamp(sixth.g + 0.1F, 0.0F, 1.0F);
                colors5[2] = MathUtils.clamp(sixth.b + 0.1F, 0.0F, 1.0F);
                assets.starEmitter6.start();
            }
        }), UiActions.delay(3.5F), UiActions.run(new Runnable() {
            @Override
            public void run() {
                assets.winSound.play();
            }
        })));

        // Bonus only: every star flies to the award point at 4.5 s, then the award appears at 5.7
        // s, moves to the screen centre while growing over 1.2 s, starts the star emitter, holds
        // 2.1 s and fades over 1.5 s, ending at 10.5 s.
        if (bonusEarned) {
            // The stars fly to the award
            Array<Actor> stars = new Array<>(68);
            for (Actor star : starsRow.getChildren()) {
                stars.add(star);
            }
            for (Actor star : stars) {
                // moveToAligned works in starsRow's coordinates, so the row's position is
                // subtracted from the screen point.
                star.addAction(UiActions.sequence(UiActions.delay(4.5F),
                    UiActions.moveToAligned(screenWidth / 2 - starsRow.getX(), awardY - starsShift - starsRow.getY(), 1, 1.2F, Interpolations.easeOut),
                    UiActions.hide()));
            }
            TextureRegion awardRegion = assets.skin.getRegion("graduate_award");
            float awardRatio = awardRegion.getRegionWidth() * 1.0F / awardRegion.getRegionHeight();
            float awardHeight = screenHeight / 24;
            Image award = new Image(assets.skin, "graduate_award");
            award.setColor(UiConstants.accentColor);
            award.setHeight(awardHeight);
            award.setWidth(awardHeight * awardRatio);
            award.setOrigin(1);
            award.setVisible(false);
            hudTable.addActor(award);
            award.setPosition(screenWidth / 2, awardY, 1);
            Action[] awardSteps = new Action[8];
            awardSteps[0] = UiActions.delay(5.7F);
            awardSteps[1] = UiActions.run(new Runnable() {
                @Override
                public void run() {
                    assets.soundEffects.playSound(assets.soundEffects.starSound);
                }
            });
            awardSteps[2] = UiActions.show();
            float centerX = screenWidth * 0.5F;
            float centerY = screenHeight * 0.5F;
            awardSteps[3] = UiActions.parallel(UiActions.moveToAligned(centerX, centerY, 1, 1.2F, Interpolations.easeInOut),
                UiActions.scaleBy(2.5F, 2.5F, 1.2F, Interpolations.easeInOut));
            awardSteps[4] = UiActions.run(new Runnable() {
                @Override
                public void run() {
                    assets.starEmitter3.start();
                }
            });
            awardSteps[5] = UiActions.delay(2.1F);
            awardSteps[6] = UiActions.fadeOut(1.5F);
            awardSteps[7] = UiActions.hide();
            award.addAction(UiActions.sequence(awardSteps));
        }

        // Panels start at 4.5 s plus 6 with the bonus (10.5 s) or plus 0.5 without it (5.0 s).
        float panelDelay = 4.5F + (bonusEarned ? 6.0F : half);
        sightsPanel.addAction(UiActions.sequence(UiActions.delay(panelDelay), UiActions.run(new Runnable() {
            @Override
            public void run() {
                assets.soundEffects.playSound(assets.soundEffects.slideSound);
            }
        }), UiActions.moveBy(-slideDistance, 0.0F, panelAnimDuration, Interpolations.smooth)));
        progressBorder.addAction(UiActions.sequence(UiActions.delay(panelDelay), UiActions.moveBy(slideDistance, 0.0F, panelAnimDuration, Interpolations.smooth)));
        progressFrame.addAction(UiActions.sequence(UiActions.delay(panelDelay), UiActions.moveBy(slideDistance, 0.0F, panelAnimDuration, Interpolations.smooth)));
        progressFill.addAction(UiActions.sequence(UiActions.delay(panelDelay), UiActions.moveBy(slideDistance, 0.0F, panelAnimDuration, Interpolations.smooth)));
        progressStats.addAction(UiActions.sequence(UiActions.delay(panelDelay), UiActions.moveBy(slideDistance, 0.0F, panelAnimDuration, Interpolations.smooth)));
        // The seconds panel follows 2 s after the sights panel, and the stars panel 4 s after it.
        secondsPanel.addAction(UiActions.sequence(UiActions.delay(panelDelay + 2.0F), UiActions.run(new Runnable() {
            @Override
            public void run() {
                assets.soundEffects.playSound(assets.soundEffects.slideSound);
            }
        }), UiActions.moveBy(slideDistance, 0.0F, panelAnimDuration, Interpolations.smooth)));
        if (bonusEarned) {
            starsPanel.addAction(UiActions.sequence(UiActions.delay(panelDelay + 4.0F), UiActions.run(new Runnable() {
                @Override
                public void run() {
                    assets.soundEffects.playSound(assets.soundEffects.slideSound);
                }
            }), UiActions.moveBy(-slideDistance, 0.0F, panelAnimDuration, Interpolations.smooth), UiActions.run(new Runnable() {
                @Override
                public void run() {
                    assets.soundEffects.playSound(assets.soundEffects.bonusSound);
                    getBonusIconLabel(GameScreen14.this).addAction(BlinkActions.create(BlinkType.APPEAR_FAST_BLINK));
                    getBonusLabel(GameScreen14.this).setText("+5000");
                    getBonusLabel(GameScreen14.this).addAction(UiActions.sequence(UiActions.fadeOut(0.0F), UiActions.show(), UiActions.fadeIn(0.5F)));
                }
            }), UiActions.delay(0.2F), UiActions.run(new Runnable() {
                @Override
                public void run() {
                    // 0.2 s after the bonus label appears, the bar animates over 2 s from the
                    // pre-bonus score to the final one, with the count sound looping meanwhile;
                    // barTarget rises with it so the label keeps following.
                    assets.soundEffects.loopSound(assets.soundEffects.countSound);
                    getScoreBar(GameScreen14.this).setAnimateDuration(2.0F);
                    getScoreBar(GameScreen14.this).setValue((int) score);
                    setBarTarget(GameScreen14.this, (int) score);
                }
            }), UiActions.delay(2.0F), UiActions.run(new Runnable() {
                @Override
                public void run() {
                    assets.soundEffects.stopSound(assets.soundEffects.countSound);
                    getBonusLabel(GameScreen14.this).addAction(UiActions.sequence(UiActions.fadeOut(0.5F), UiActions.hide()));
                }
            })));
        } else {
            starsPanel.addAction(UiActions.sequence(UiActions.delay(panelDelay + 4.0F), UiActions.run(new Runnable() {
                @Override
                public void run() {
                    assets.soundEffects.playSound(assets.soundEffects.slideSound);
                }
            }), UiActions.moveBy(-slideDistance, 0.0F, panelAnimDuration, Interpolations.smooth)));
        }

        // Replace the title when the high score is reached
        float finalScore = score;
        // The title is swapped 6.3 s after the panels start: reaching maxPoints, matching the old
        // best or beating it each get their own blinking title; a lower score keeps
        // GAME_COMPLETED.
        if ((int) finalScore >= UiConstants.maxPoints) {
            completedLabel.addAction(UiActions.sequence(UiActions.delay(4.0F + panelDelay + panelAnimDuration + 2.0F), UiActions.fadeOut(0.25F),
                UiActions.run(new Runnable() {
                    @Override
                    public void run() {
                        Timer.instance().scheduleTask(new Timer.Task() {
                            @Override
                            public void run() {
                                assets.soundEffects.playSound(assets.soundEffects.highscoreSound);
                            }
                        }, 0.2F);
                        Label title = new Label(assets.bundle.get("MAX_POINTS"), assets.skin, "huge");
                        title.setColor(getCompletedLabel(GameScreen14.this).getColor());
                        title.setAlignment(1);
                        // Clearing hudTable removes every HUD actor it holds and leaves the new
                        // title alone at the top, padded like completedLabel.
                        getHudTable(GameScreen14.this).clear();
                        getHudTable(GameScreen14.this).top();
                        Cell cell = getHudTable(GameScreen14.this).add(title).height(titleHeight);
                        cell.padTop(paddingSmall + tinySpacing * 2).padBottom(paddingMedium).expandX().fill();
                        title.addAction(UiActions.fadeOut(0.0F));
                        title.addAction(BlinkActions.create(BlinkType.FOREVER_BLINK));
                    }
                })));
        } else {
            int best = highScore;
            if ((int) finalScore == best) {
                completedLabel.addAction(UiActions.sequence(UiActions.delay(4.0F + panelDelay + panelAnimDuration + 2.0F), UiActions.fadeOut(0.25F),
                    UiActions.run(new Runnable() {
                        @Override
                        public void run() {
                            Timer.instance().scheduleTask(new Timer.Task() {
                                @Override
                                public void run() {
                                    assets.soundEffects.playSound(assets.soundEffects.highscoreSound);
                                }
                            }, 0.2F);
                            Label title = new Label(assets.bundle.get("REPEAT_OF_HIGHSCORE"), assets.skin, "huge");
                            title.setColor(getCompletedLabel(GameScreen14.this).getColor());
                            title.setAlignment(1);
                            getHudTable(GameScreen14.this).clear();
                            getHudTable(GameScreen14.this).top();
                            Cell cell = getHudTable(GameScreen14.this).add(title).height(titleHeight);
                            cell.padTop(paddingSmall + tinySpacing * 2).padBottom(paddingMedium).expandX().fill();
                            title.addAction(UiActions.fadeOut(0.0F));
                            title.addAction(BlinkActions.create(BlinkType.FOREVER_BLINK));
                        }
                    })));
            } else if ((int) finalScore > best) {
                completedLabel.addAction(UiActions.sequence(UiActions.delay(4.0F + panelDelay + panelAnimDuration + 2.0F), UiActions.fadeOut(0.25F),
                    UiActions.run(new Runnable() {
                        @Override
                        public void run() {
                            Timer.instance().scheduleTask(new Timer.Task() {
                                @Override
                                public void run() {
                                    assets.soundEffects.playSound(assets.soundEffects.highscoreSound);
                                }
                            }, 0.2F);
                            Label title = new Label(assets.bundle.get("NEW_HIGHSCORE"), assets.skin, "huge");
                            title.setColor(getCompletedLabel(GameScreen14.this).getColor());
                            title.setAlignment(1);
                            getHudTable(GameScreen14.this).clear();
                            getHudTable(GameScreen14.this).top();
                            Cell cell = getHudTable(GameScreen14.this).add(title).height(titleHeight);
                            cell.padTop(paddingSmall + tinySpacing * 2).padBottom(paddingMedium).expandX().fill();
                            title.addAction(UiActions.fadeOut(0.0F));
                            title.addAction(BlinkActions.create(BlinkType.FOREVER_BLINK));
                        }
                    })));
            }
        }

        // Discover and return slide in 6 s after the panels start, e.g. at 11.0 s without the
        // bonus.
        float buttonDelay = panelDelay + 6.0F;
        discoverButton.addAction(UiActions.sequence(UiActions.delay(buttonDelay), UiActions.run(new Runnable() {
            @Override
            public void run() {
                assets.soundEffects.playSound(assets.soundEffects.slideSound);
            }
        }), UiActions.moveBy(slideDistance, 0.0F, panelAnimDuration, Interpolations.smooth)));
        returnButton.addAction(UiActions.sequence(UiActions.delay(buttonDelay), UiActions.moveBy(-slideDistance, 0.0F, panelAnimDuration, Interpolations.smooth)));

        ParallelAction parallelAction = UiActions.sequence();
        // The buttons are enabled and resultsAnimating is cleared 0.3 s later, when their slide
        // has finished.
        parallelAction.addAction(UiActions.delay(panelAnimDuration + 6.0F + panelDelay));
        parallelAction.addAction(UiActions.run(new Runnable() {
            @Override
            public void run() {
                getDiscoverButton(GameScreen14.this).setTouchable(Touchable.enabled);
                getReturnButton(GameScreen14.this).setTouchable(Touchable.enabled);
                resultsAnimating = false;
            }
        }));
        stage.addAction(parallelAction);
    }

    /**
     * Prepares the card for currentSight: swaps the photo, sets the visit stamp and title, resets
     * the four options off screen, slides the card in and starts the countdown once it has
     * arrived.
     */
    public final void loadSight() {
        // Unload the previous photo
        if (assets.assetManager.isLoaded(photoFile.path())) {
            assets.assetManager.unload(photoFile.path());
            assets.assetManager.finishLoading();
        }
        FileHandle file = resolveSightPhoto(currentSight);
        if (file != null) {
            // Set only for a found photo, as in the twins, so the next loadSight always has one to test.
            photoFile = file;
            try {
                // The photo loads synchronously through the asset manager; a failure leaves the
                // crash placeholder as background.
                assets.assetManager.load(file.path(), Texture.class);
                assets.assetManager.finishLoading();
                Texture texture = photoTexture = (Texture) assets.assetManager.get(photoFile.path());
                texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                photoFrame.setBackground(new TextureRegionDrawable(new TextureRegion(photoTexture)));
            } catch (Exception e) {
                e.printStackTrace();
                photoFrame.setBackground(assets.skin.getDrawable("crash_photo"));
            }
        } else if (currentSight.type != 8) {
            photoFrame.setBackground(assets.skin.getDrawable("download_sights_pack"));
        } else {
            photoFrame.setBackground(assets.skin.getDrawable("taking_photo"));
        }

        currentSightName = currentSight.wikiUrl;
        infoButton.setVisible(false);
        photoButton.setVisible(false);
        if (currentSight.visited) {
            stampTable.setVisible(true);
            // visitTime is in seconds and multiplied by 1000 for the Timestamp; the first 10
            // characters are the date.
            dateLabel.setText(new Timestamp(currentSight.visitTime * 1000L).toString().substring(0, 10));
        } else {
            stampTable.setVisible(false);
        }
        String name = currentSight.wikiTitle;
        // Titles over 38 characters are cut to 36 plus "...", e.g. a 40-character title becomes
        // 39.
        String title = name.length() > 38 ? name.substring(0, 36) + "..." : name;
        titleLabel.setText(title);
        stage.draw();

        // Each option gets the default background and white text back, is visible but untouchable,
        // and is parked a screen width to the side until onTimeUp calls showOptions.
        for (CountryButton option : options) {
            option.clearActions();
            option.getStyle().up = assets.answersButton;
            option.getStyle().checked = assets.answersButton;
            option.setVisible(true);
            option.setTouchable(Touchable.disabled);
            option.getStyle().fontColor = Color.WHITE;
        }
        optionTopLeft.setPosition(-slideDistance + paddingSmall, optionTopLeft.getY());
        optionTopRight.setPosition(slideDistance + paddingSmall, optionTopRight.getY());
        optionBottomLeft.setPosition(-slideDistance + paddingSmall, optionBottomLeft.getY());
        optionBottomRight.setPosition(slideDistance + paddingSmall, optionBottomRight.getY());

        // Slide the card in and start the timer
        assets.soundEffects.playSound(assets.soundEffects.slideSound);
        cardTable.clearActions();
        cardTable.setPosition(-slideDistance, cardTable.getY());
        cardTable.setVisible(true);
        // The card slides from −slideDistance by slideDistance + paddingSmall, landing at
        // paddingSmall, and only then are the pan and timer started.
        cardTable.addAction(UiActions.sequence(UiActions.moveBy(slideDistance + paddingSmall, 0.0F, panelAnimDuration, Interpolations.smooth),
            UiActions.run(new Runnable() {
                @Override
                public void run() {
                    controller.allowPan = true;
                    timerRunning = true;
                    getSolvedTable(GameScreen14.this).setVisible(false);
                    // The countdown resumes from savedTimer, e.g. 20 s already used gives 40, and
                    // never starts below 5.
                    countdown = Math.max(5.0F, 60.0F - (elapsedTime = savedTimer));
                    displayedCountdown = countdown;
                }
            })));
    }

    /**
     * After the round, tapping a country tints it with the accent colour, turns the camera to it
     * and shows how many played sights belong to it and how many of those failed.
     */
    public final void selectTarget(btCollisionObject object) {
        assets.soundEffects.playSound(assets.soundEffects.rightSound);
        CountryBody body = (CountryBody) object.userData;
        for (CountryBody target : hitTargets) {
            ((ColorAttribute) target.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.countryColor);
        }
        int total = 0;
        hitTargets.clear();
        hitTargets.add(body);
        ((ColorAttribute) body.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.accentColor);

        // The distance is just inside the country's distToAnnotate, so render draws its name, and
        // it is kept within 34..65.
        float distance = MathUtils.clamp(body.distToAnnotate - 0.1F, 34.0F, 65.0F);
        float elevation = (float) Math.toDegrees(Math.acos(body.position.y / body.position.len()));
        float azimuth = (float) Math.toDegrees(MathUtils.atan2(body.position.x, body.position.z));
        OrbitCameraController.rollVelocity = 0.0F;
        OrbitCameraController.pitchVelocity = 0.0F;
        OrbitCameraController.panVelocity = 0.0F;
        controller.updateAngles(azimuth, elevation, distance);

        // Count the played sights of this country and the failed ones
        int fails = 0;
        for (SightRecord sight : playedSights) {
            for (String code : sight.countryIds) {
                if (code.equals(body.countryId)) {
                    total++;
                    if (sight.failed) {
                        fails++;
                    }
                    break;
                }
            }
        }

        // The hint sits above the bottom edge by five medium paddings: an icon and the total, then
        // either a single icon when none failed or another icon with the fail count; a total of 0
        // shows only the count.
        hintTable.clear();
        hintTable.bottom().padBottom(paddingMedium * 5);
        hintTable.add(new Label("[", assets.skin, "big-icons-orange")).padRight(paddingSmall);
        hintTable.add(new Label("" + total, assets.skin, "caps-soft"));
        if (total > 0) {
            if (fails == 0) {
                hintTable.add(new Label("|", assets.skin, "big-icons-green")).padLeft(paddingMedium * 2);
            } else {
                hintTable.add(new Label("y", assets.skin, "big-icons-red")).padLeft(paddingMedium * 2).padRight(paddingSmall);
                hintTable.add(new Label("" + fails, assets.skin, "caps-soft"));
            }
        }
    }

    @Override
    public boolean isResultsAnimating() {
        return resultsAnimating;
    }

    /**
     * Plays the star award for a finished category over about duration seconds: the new star is
     * added to the row, a big copy appears at the screen centre, grows, waits and flies to its
     * place, while the category banner and the +100 marker fade in and out. The score grows by 100
     * at once and the displayed target when the marker shows.
     */
    public void awardStar(float duration) {
        Color accent = UiConstants.accentColor;
        assets.tintStarEmitter(accent);
        Label star = new Label("3", assets.skin, "icons-clear");
        starsRow.add(star).height(iconHeight);
        // starCount was already raised by checkCategoryCompleted, so the row breaks after every
        // 14th star, as in buildHudTables.
        if (starCount % 14 == 0) {
            starsRow.row();
        }
        // Drawing lays out the row so the new star's x and y are valid for the flight target.
        stage.draw();
        float starX = star.getX();
        float starY = star.getY();

        // A big star flies from the screen center to its place in the row
        Image flyingStar = new Image(UiConstants.glyphRegion(assets.fonts.glyphFont, '3'));
        flyingStar.setColor(accent);
        starsRow.addActor(flyingStar);
        flyingStar.setOrigin(1);
        flyingStar.setVisible(false);
        Action[] starSteps = new Action[9];
        // The start point is the screen centre expressed in starsRow's coordinates.
        starSteps[0] = UiActions.moveToAligned(-starsRow.getX() + screenWidth / 2, -starsRow.getY() + screenHeight * 0.5F, 1, 0.0F);
        starSteps[1] = UiActions.scaleTo(0.2F, 0.2F, 0.0F);
        // For a duration of 4.5: flight 1.125 s, wait 0.875 s, growth 0.5625 s, hold 2.25 s and
        // banner fade 1.6875 s; the big star finishes after 4.8125 s.
        float flyTime = 0.25F * duration;
        float waitTime = 2.0F - flyTime;
        starSteps[2] = UiActions.delay(waitTime);
        starSteps[3] = UiActions.show();
        starSteps[4] = UiActions.run(new Runnable() {
            @Override
            public void run() {
                assets.soundEffects.playSound(assets.soundEffects.starSound);
            }
        });
        float growTime = 0.125F * duration;
        starSteps[5] = UiActions.scaleTo(2.5F, 2.5F, growTime, Interpolations.smooth);
        starSteps[6] = UiActions.run(new Runnable() {
            @Override
            public void run() {
                assets.starEmitter2.start();
            }
        });
        float holdTime = duration * 0.5F;
        starSteps[7] = UiActions.delay(holdTime);
        starSteps[8] = UiActions.parallel(UiActions.scaleTo(1.0F, 1.0F, flyTime, Interpolations.smooth),
            UiActions.moveToAligned(starX, starY + iconHeight * 0.5F, 8, flyTime, Interpolations.smooth));
        flyingStar.addAction(UiActions.sequence(starSteps));

        // The banner shows the category name in quotes and the no-fail text, on the same wait,
        // growth and hold timings as the big star.
        categoryTable.clear();
        Color highlight = UiConstants.highlightColor;
        categoryTable.add(new Label("\"" + currentSight.typeName + "\"", new Label.LabelStyle(assets.fonts.bebasCyrillicFont, highlight)));
        categoryTable.row();
        categoryTable.add(new Label(assets.bundle.get("CATEGORY_NO_FAIL"), new Label.LabelStyle(assets.fonts.bebasCyrillicFont, highlight)));
        Action[] categorySteps = new Action[7];
        categorySteps[0] = UiActions.fadeOut(0.0F);
        categorySteps[1] = UiActions.delay(waitTime);
        categorySteps[2] = UiActions.show();
        categorySteps[3] = UiActions.fadeIn(growTime);
        categorySteps[4] = UiActions.delay(holdTime);
        float fadeTime = 0.375F * duration;
        categorySteps[5] = UiActions.fadeOut(fadeTime);
        categorySteps[6] = UiActions.hide();
        categoryTable.addAction(UiActions.sequence(categorySteps));

        // score includes the 100 immediately so saveResults counts it, while targetScore follows
        // only when the marker appears.
        score += 100.0F;
        plusHundredTable.addAction(UiActions.sequence(UiActions.fadeOut(0.0F), UiActions.delay(waitTime), UiActions.show(),
            UiActions.fadeIn(growTime), UiActions.run(new Runnable() {
                @Override
                public void run() {
                    targetScore += 100;
                }
            }), UiActions.delay(holdTime), UiActions.fadeOut(fadeTime), UiActions.hide()));
    }

    @Override
    public boolean isTimerRunning() {
        return timerRunning;
    }

    /**
     * Ends the time for the current sight: the camera controller and pan are switched off, the
     * solved counter is shown, the time is topped up and the options slide in for a choice.
     */
    @Override
    public void onTimeUp() {
        if (timeUp) {
            return;
        }
        assets.soundEffects.playSound(assets.soundEffects.clickSound);
        if (settings.vibrationEnabled) {
            GameHolder.input.vibrate(75);
        }
        controller.allowPan = false;
        inputController.removeProcessor(controller);
        timeUp = true;
        solvedCountLabel.setText("" + sightsFound);
        solvedTable.setVisible(true);
        // elapsedTime is raised to 55 if it is lower, and totalTime grows by the same amount, e.g.
        // 54.98 adds 0.02; after a late wrong tap it can already be above 55 and nothing is added.
        totalTime += Math.max(0.0F, 55.0F - elapsedTime);
        float elapsed = elapsedTime;
        elapsedTime = elapsed + Math.max(0.0F, 55.0F - elapsed);
        countdown = 5.0F;
        showTimer();
        timerTable.addAction(UiActions.sequence(BlinkActions.create(BlinkType.DISAPPEAR_DANGER_BLINK), UiActions.run(new Runnable() {
            @Override
            public void run() {
                startTimerBlink();
            }
        })));
        showOptions();
    }

    @Override
    public boolean isOnSecondaryArea(float screenX, float screenY) {
        return secondaryTouchArea.contains(screenX, screenHeight - screenY);
    }

    @Override
    public void setProgress(float steps) {
        for (int i = 0; i < steps; i++) {
            stage.act(1.0F);
        }
    }

    @Override
    public boolean isOnMenuArea(float screenX, float screenY) {
        return sceneTouchArea.contains(screenX, screenHeight - screenY);
    }

    /** Screen.show: the set-up of create(), which opens the first sight. */
    @Override
    public void show() {
        create();
    }

    /** Screen.hide (the switch to the menu): the running game is stored and the resources freed. */
    @Override
    public void hide() {
        saveProgress();
    }

    /** hide() has freed the resources already. */
    @Override
    public void dispose() {
    }

    @Override
    public void resume() {
    }

    @Override
    public boolean isVisible() {
        // Reported visible while the results animation is running.
        return isResultsAnimating();
    }

    @Override
    public boolean isExpanded() {
        // Reported expanded while the sight countdown runs.
        return isTimerRunning();
    }

    @Override
    public void collapse() {
        // Collapsing ends the current sight's time and brings up the options.
        onTimeUp();
    }

    @Override
    public boolean isOnCloseButton(float screenX, float screenY) {
        // The close button is the circle around the top-left square.
        return isOnSecondaryArea(screenX, screenY);
    }

    /**
     * TextButton that also carries the country code of its answer; loadOptions sets the code and
     * text, and checkAnswer compares the code with the chosen answer and the sight's countries.
     */
    public class CountryButton extends TextButton {
        public String countryCode;

        public CountryButton(String text, TextButton.TextButtonStyle style) {
            super(text, style);
        }
    }
}
