package unnamed;

import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Gdx;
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
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import java.io.File;
import java.math.BigDecimal;
import java.util.Iterator;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GLTexture;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.scenes.scene2d.Touchable;

/**
 * Implements MenuController, so besides the screen lifecycle it answers tap and corner hit tests;
 * show() hands this screen to the camera controller, the gesture listener and the background
 * renderer. The public asset, city, body and collision fields are read here but never filled here,
 * so they must hold values before show() runs.
 */
public class CityQuizScreen implements MenuController
{
    /**
     * Side of the square background quad in pixels, set by buildSpaceRegion() to the floor of the
     * screen diagonal so the square covers the screen at any rotation; for 1080x1920 it is
     * floor(sqrt(1166400 + 3686400)) = 2202.
     */
    public static int diagonal;
    /**
     * Horizontal draw offset of the background square, negative so the square is centred on the
     * screen; for width 1080 and diagonal 2202 it is -(2202 - 1080) / 2 = -561.
     */
    public static int offsetX;
    /**
     * Vertical draw offset of the background square; for height 1920 and diagonal 2202 it is
     * -(2202 - 1920) / 2 = -141.
     */
    public static int offsetY;
    /**
     * Rotation origin of the background square, half the diagonal, so render() spins it about its
     * own centre, which sits on the screen centre.
     */
    public static int halfDiagonalX;
    public static int halfDiagonalY;
    /**
     * Left edge of the crop taken from the "space_square" skin region; nonzero only when that
     * region is larger than the diagonal.
     */
    public static int regionX;
    public static int regionY;
    /**
     * Width of the crop from "space_square", the diagonal when the region is big enough, otherwise
     * the whole region width.
     */
    public static int regionWidth;
    public static int regionHeight;
    /**
     * Line height of the default font, set in show(); render() lifts each country billboard this
     * far above the projected country name.
     */
    public int labelOffset;
    /**
     * Extra seconds added to the 2.5 s wait before the next city is scheduled; handlePick() and
     * checkAnswer() both set it to zero before that wait is built.
     */
    public float penaltyDelay;
    /**
     * Ray picker used by tap() to find the collision object under a touch in collisionWorld.
     */
    public RayPicker collisionPicker;
    public Texture photoTexture;
    public btBroadphaseInterface broadphase;
    public btCollisionConfiguration collisionConfig;
    /**
     * Last object returned by the ray pick in tap(); its userData is cast to CountryBody by
     * handlePick() and inspectCountry().
     */
    public btCollisionObject hitObject;
    public btCollisionWorld collisionWorld;
    public btDispatcher dispatcher;
    public Button infoButton;
    /**
     * Full-screen container added in showResults(); it gets the "green-fat-border" drawable and is
     * shown when the results fade starts.
     */
    public Container fadeOverlay;
    /**
     * Label that flashes "city name: time" after a pick, faded in, held and faded out by an action
     * sequence; hidden when idle.
     */
    public Label cityInfoLabel;
    /**
     * Gold bar on the results screen that animates from the pre-bonus score up to the final score;
     * render() copies its visual value into pointsLabel.
     */
    public ProgressBar progressBar;
    public TextButton discoverButton;
    /**
     * Looping "dice" frame animation drawn in the right-hand spot while the timer runs and time is
     * not up.
     */
    public Animation diceAnimation;
    /**
     * Orbit controller for the globe camera; it is an input processor that this class removes and
     * re-adds to freeze or free camera dragging.
     */
    public OrbitCameraController cameraController;
    /**
     * Touch target around rightAnchor, built in show() with a size of 0.4 anchorSize;
     * hitsRightButton() tests it.
     */
    public HitArea rightHitArea;
    public CityButton secondAnswerButton;
    /**
     * City being asked; nextCity() takes it from the head of remainingCities, and most of the
     * round's code reads its country code, id, name and position.
     */
    public CityData currentCity;
    /**
     * Globe camera, created in show() with a 67 degree field of view; tap() builds pick rays from
     * it and render() culls and projects labels with it.
     */
    public PerspectiveCamera camera;
    public TextureRegion spaceRegion;
    /**
     * Holds the most recent database query; each query in this class overwrites it and is read
     * straight after with next().
     */
    public QueryResult queryResult;
    /**
     * Shared settings object loaded in show(); only its vibrationEnabled flag is read here, before
     * each vibrate call.
     */
    public Settings preferences;
    public ScreenGestureListener gestureListener;
    /**
     * Y-down orthographic camera for 2D overlays, created in show() and resized in resize().
     */
    public OrthographicCamera overlayCamera;
    /**
     * Input chain built in show() as stage, then gesture listener, then camera controller, so UI
     * widgets get touches first.
     */
    public InputMultiplexer input;
    /**
     * Assets bundle: skin, fonts, sounds, particle effects, texts and the AssetManager;
     * disposeAll() disposes it and sets the field to null.
     */
    public GameAssets4 assets;
    /**
     * Sprite batch for labels, billboards, particle effects and the dice over the 3D scene.
     */
    public SpriteBatch batch;
    /**
     * Country body currently highlighted; while selectedBoundary is non-null render() draws this
     * body again over the scene.
     */
    public CountryBody selectedBody;
    public ModelBatch modelBatch;
    /**
     * Button on the city card that opens the city's Wikipedia article; hidden until the city has
     * been answered.
     */
    public Button wikiButton;
    /**
     * Label that shows the "LAST_CITY" text when one city is left.
     */
    public Label lastCityLabel;
    public TextButton endMenuButton;
    public HitArea leftHitArea;
    /**
     * The four CityButton fields point at answerButtons slots 0 to 3 as built; loadAnswers()
     * shuffles the array but not these fields, so which field holds the right answer changes each
     * round.
     */
    public CityButton thirdAnswerButton;
    /**
     * Last formatted total time string, rebuilt whenever the displayed total changes.
     */
    public String timeText;
    /**
     * Sprite batch with blending disabled, used only for the opaque rotating space background.
     */
    public SpriteBatch worldBatch;
    /**
     * Country body whose id matches the current city's country code; nextCity() finds it, and
     * camera distance, highlighting and focusTargetCountry() use it.
     */
    public CountryBody targetBody;
    public Label scoreLabel;
    public TextButton menuButton;
    public CityButton fourthAnswerButton;
    /**
     * Last "city name: time" text shown by cityInfoLabel.
     */
    public String cityInfoText;
    /**
     * Cell on the results screen that holds the unfailing icon, gold when the run had no fails.
     */
    public Container unfailingFrame;
    public Label secondsLabel;
    /**
     * Card with the city photo as background, a header with name and icon, Wikipedia and info
     * buttons and a population footer; it slides in from the left and out to the right.
     */
    public Table cityCard;
    public TextButton showResultButton;
    public CityButton firstAnswerButton;
    public Label cityIconLabel;
    public Label cityNameLabel;
    /**
     * Results row with the solved count and total time, created in showResults().
     */
    public Table resultTable;
    public Label timeLabel;
    /**
     * Results row with the seconds per city figure.
     */
    public Table statsTable;
    public Label solvedLabel;
    /**
     * Results row with the unfailing badge.
     */
    public Table bonusTable;
    public Label pointsLabel;
    /**
     * Root table of the results screen, added to rootStack over the HUD.
     */
    public Table resultsLayout;
    /**
     * Seconds left for the current city, never below 5; showCityCard() starts it at max(5, 60 -
     * startSeconds), render() lowers it, and render() calls timeOut() once it equals 5.
     */
    public float countdown;
    public Label titleLabel;
    /**
     * Value the countdown widget shows; render() lowers it toward countdown by at most 80 per
     * second, so a jump such as 20 to 5 rolls down over about 0.19 s.
     */
    public float countdownDisplay;
    public Label populationLabel;
    /**
     * Seconds spent on the current city, including the 10 s penalty for a wrong tap; its rounded
     * value colours the info label and is stored by hide().
     */
    public float elapsedSeconds;
    public Label unfailingIcon;
    /**
     * Elapsed seconds a city starts from; showCityCard() copies it into elapsedSeconds, and it is
     * reset to 0 once a city is answered.
     */
    public float startSeconds;
    public Label bonusLabel;
    /**
     * Total run time in seconds across all cities, including penalties: +10 per wrong tap, +120
     * per wrong button answer and the top-up to 55 s in timeOut().
     */
    public float totalTime;
    /**
     * Total time the HUD shows; render() moves it toward totalTime at 50 s per second so penalties
     * visibly count up.
     */
    public float displayedTotalTime;
    /**
     * Scratch fields for the h:mm:ss breakdown used by the time formatting code.
     */
    public int seconds;
    public Table bonusPopup;
    public int minutes;
    public int hours;
    /**
     * Largest camera-to-point distance at which render() draws country and city labels;
     * setLabelRange() stores the passed range minus 25.
     */
    public float labelRange;
    /**
     * Number of cities in the run, shown under the solved counter in the HUD.
     */
    public int totalCities;
    /**
     * Best points read from users_as by saveResults() before it may replace them; showResults()
     * compares the final score with it.
     */
    public int bestScore;
    /**
     * Copy of the spaceTint red, green and blue channels as a vector.
     */
    public Vector3 backgroundColor;
    /**
     * Screen size in pixels, read in the constructor and refreshed in resize(); the final layout
     * sizes below are derived from the constructor-time width only.
     */
    public int screenWidth;
    public int screenHeight;
    public int halfWidth;
    public int halfHeight;
    /**
     * Screen size and centre as points, fixed at construction.
     */
    public ScreenPoint screenSize;
    public ScreenPoint screenCenter;
    /**
     * Icon size, width / 19; 56 px on a 1080-wide screen.
     */
    public final int iconSize;
    public final int margin;
    /**
     * Padding scale: tinyPadding width/120, padding width/24, halfPadding width/48; on 1080 px
     * these are 9, 45 and 22.
     */
    public final int tinyPadding;
    public final int padding;
    public final int halfPadding;
    public final int tenthWidth;
    /**
     * Height of the results title, width / 10.
     */
    public int titleHeight;
    /**
     * Width of the results column, width minus four paddings; 1080 - 180 = 900 on a 1080-wide
     * screen.
     */
    public int contentWidth;
    /**
     * Height of each answer button, width / 8; 135 px on 1080.
     */
    public final int answerHeight;
    /**
     * 16:9 aspect ratio used for the photo card.
     */
    public final float aspectRatio;
    /**
     * Card height for a 16:9 photo over the width minus two paddings; on 1080 px, (1080 - 90) /
     * 1.7777778 truncates to 556.
     */
    public final int cardHeight;
    /**
     * GPU resources created here that disposeAll() must also release, such as the progress bar
     * texture built in showResults().
     */
    public Array<Disposable> disposables;
    /**
     * Run clock in seconds, capped per frame; it drives the background rotation and the dice frame
     * and starts at 15, so the background begins turned by 15 * 0.8 = 12 degrees.
     */
    public float elapsedTime;
    /**
     * Set once no cities remain; from then render() skips the quiz timer and tap() inspects
     * countries instead of answering.
     */
    public boolean finished;
    /**
     * True while the result panels are on screen; render() then orbits the camera and updates the
     * points counter.
     */
    public boolean resultsShown;
    /**
     * True while the current city's countdown runs; cleared on every pick and set again when the
     * card arrives or after a wrong tap's pause.
     */
    public boolean timerRunning;
    /**
     * Guard that lets timeOut() run once per city; cleared by the delayed action in
     * focusTargetCountry().
     */
    public boolean timeUp;
    /**
     * Set by saveResults() when the run beats the stored best score.
     */
    public boolean newHighscore;
    /**
     * True from the start of showResults() until its end buttons become touchable; isAnimating()
     * reports it.
     */
    public boolean resultsAnimating;
    public GeoDatabase database;
    /**
     * Country bodies drawn every frame and disposed in disposeAll(); countryBodies below is
     * searched for targets and labels.
     */
    public Array<CountryBody> bodies;
    public Array<CountryBody> countryBodies;
    /**
     * Cities not yet answered; the head is always the next city asked, and answered cities are
     * removed by identity.
     */
    public Array<CityData> remainingCities;
    /**
     * Every city of the run; inspectCountry() filters it by country code.
     */
    public Array<CityData> cities;
    /**
     * Cities of the inspected country whose labels render() draws in exploration mode.
     */
    public Array<CityData> visibleCities;
    public Array<CountryActor> landmarks;
    /**
     * Country outline actors, matched to a country by a tag of "bound_" plus its id.
     */
    public Array<CountryActor> boundaries;
    /**
     * Outline currently recoloured; render() draws it and selectedBody again on top while it is
     * non-null.
     */
    public CountryActor selectedBoundary;
    /**
     * Aura actors rendered every frame without a frustum test.
     */
    public Array<AuraActor> effects;
    /**
     * Points scored so far; displayedScore is what the HUD counter currently shows.
     */
    public float score;
    public float displayedScore;
    /**
     * Average seconds per solved city with one decimal, computed by saveResults(); -1 until then
     * or when nothing was solved.
     */
    public float secondsPerCity;
    /**
     * Fraction of cities done, solved / (solved + remaining), pushed to the background renderer.
     */
    public float progress;
    /**
     * Fail tally: +1 per wrong globe tap and +11 per wrong button answer; zero at the end earns
     * the 2000 point unfailing bonus.
     */
    public int failCount;
    /**
     * Cities answered so far, counted on a correct tap and on every button answer, right or wrong.
     */
    public int solvedCount;
    public int remainingCount;
    /**
     * Set by saveResults() when failCount is zero; selects the bonus sequence and gold icon in
     * showResults().
     */
    public boolean unfailing;
    /**
     * Scratch vectors for distance checks and screen projection in render().
     */
    public Vector3 tmpVector;
    public Vector3 tmpVector2;
    /**
     * Root HUD table filling the screen; on a top result the results code clears it and puts the
     * blinking message in it.
     */
    public final Table mainTable;
    /**
     * Two-bar icon that alternates with the countdown in the top-left corner.
     */
    public Table pauseIcon;
    /**
     * HUD row with the coin icon and running score.
     */
    public Table scoreTable;
    public final float statsDelay;
    public final float revealDelay;
    public final float buttonsDelay;
    /**
     * Duration in seconds of most slide moves; also trims the 2.5 s hold so the card leaves before
     * the next city arrives.
     */
    public float animationSpeed;
    /**
     * Vertical spacing between answer buttons, in pixels.
     */
    public int rowSpacing;
    /**
     * Distance of one full slide, the constructor-time screen width; moving by it takes an actor
     * fully off or onto the screen.
     */
    public final float slideDistance;
    public final float slideOffset;
    /**
     * The four answer buttons; loadAnswers() shuffles this array so slot 0, which always gets the
     * right country, lands on a random button.
     */
    public final Array<CityButton> answerButtons;
    public final Table spareTable;
    /**
     * Slide-in time of one answer button; with answerStagger 0.2 the buttons start 0, 0.06, 0.12
     * and 0.18 s apart.
     */
    public float answerSlideTime;
    public float answerStagger;
    /**
     * Hint time of 3 s.
     */
    public float hintTime;
    /**
     * Diffuse colour attribute of the highlighted body's first material; its colour object is
     * changed in place to highlight and reset the country.
     */
    public ColorAttribute selectedMarker;
    public float cameraSpeed;
    /**
     * Scratch vector for the backward camera step in orbitCamera().
     */
    public final Vector3 cameraStep;
    /**
     * Layout holding the end screen's menu button at the top and the show-result button at the
     * bottom.
     */
    public final Table buttonsLayout;
    /**
     * Row height, width / 19.
     */
    public final int rowHeight;
    /**
     * HUD widget with the countdown icon and seconds, placed in the top-left anchor square.
     */
    public Table timerTable;
    /**
     * HUD widget in the top-right corner showing solved over total, shown while a pick is being
     * resolved.
     */
    public Table cityTable;
    /**
     * Highest value the points label may copy from the progress bar's visual value in render().
     */
    public int highscoreDisplayed;
    /**
     * Gold-bordered frame on the results screen; progressTable, bestScoreBar and pointsTable are
     * laid exactly over it.
     */
    public final Container highscoreFrame;
    public final Table progressTable;
    public final Container bestScoreBar;
    public final Table pointsTable;
    /**
     * Score the HUD counter runs toward; render() raises displayedScore by counterSpeed points per
     * second until it reaches this.
     */
    public int targetScore;
    /**
     * File of the photo now loaded in the AssetManager; starts with an empty path so
     * showCityCard() has a path to check on its first call.
     */
    public FileHandle photoFile;
    /**
     * Points per second the HUD score counter climbs, 80.
     */
    public int counterSpeed;
    /**
     * Blocks the answer buttons after the first answer of a round; nextCity() clears it and a
     * correct globe tap also sets it.
     */
    public boolean answered;
    /**
     * Owner of screens and packs; used to find city photos, open the country viewer and switch to
     * the menu screen.
     */
    public ScreenManager screenManager;
    /**
     * Player name used in every database statement; single quotes are doubled for string literals
     * and double quotes for the per-user table name.
     */
    public String userName;
    public Stage stage;
    public Stack rootStack;
    /**
     * Size of the square corner areas, a quarter of the width; 270 px on a 1080-wide screen.
     */
    public float anchorSize;
    /**
     * Centre of the top-left corner area, half an anchor plus 1% of the width in from the
     * top-left; on 1080x1920 that is (145.8, 1774.2).
     */
    public ScreenPoint leftAnchor;
    /**
     * Badge size, 12% of the width.
     */
    public float badgeSize;
    public ScreenPoint rightAnchor;
    /**
     * Lower-left corner and size of the dice square, centred on rightAnchor with a side of 0.6
     * anchorSize; on 1080 px the side is 162.
     */
    public float spotX;
    public float spotY;
    public float spotSize;
    /**
     * Draws the background effects, rings, glow, overlay, countdown and timer around the 3D scene;
     * receives this screen and overlayCamera.
     */
    public AuraRenderer4 backgroundRenderer;

    /**
     * Sets up metrics, empty collections, the stage with its root stack and the two corner
     * anchors; GPU batches, cameras and the HUD are created later in show().
     */
    public CityQuizScreen(ScreenManager screenManager, String userName)
    {
        Color spaceTint;
        // Copies the tint into a vector once, reading the shared colour through a local.
        backgroundColor = new Vector3((spaceTint = UiConstants.spaceTint).r, spaceTint.g, spaceTint.b);
        this.screenWidth = Gdx.graphics.getWidth();
        int height = screenHeight = Gdx.graphics.getHeight();
        halfWidth = this.screenWidth / 2;
        halfHeight = height / 2;
        screenSize = new ScreenPoint(this.screenWidth, screenHeight);
        screenCenter = new ScreenPoint(halfWidth, halfHeight);
        int width = this.screenWidth;
        // Every size below scales with the constructor-time screen width, so the layout keeps its
        // proportions on any device.
        iconSize = width / 19;
        margin = (int) (width * 0.03F);
        tinyPadding = width / 120;
        padding = width / 24;
        halfPadding = width / 48;
        tenthWidth = width / 10;
        titleHeight = width / 10;
        contentWidth = width - padding * 4;
        answerHeight = width / 8;
        aspectRatio = 1.7777778F;
        // Photo card height for a 16:9 image across the width minus two paddings; example worked
        // on the cardHeight field.
        cardHeight = (int) ((width - padding * 2) / 1.7777778F);
        disposables = new Array<>();
        // Flags start cleared: no pick, no timer, no results until show() and the card animation
        // run.
        elapsedTime = 15.0F;
        finished = false;
        resultsShown = false;
        timerRunning = false;
        timeUp = false;
        newHighscore = false;
        resultsAnimating = false;
        database = GeoDatabase.instance;
        bodies = new Array<>();
        countryBodies = new Array<>();
        remainingCities = new Array<>();
        cities = new Array<>();
        visibleCities = new Array<>();
        landmarks = new Array<>();
        boundaries = new Array<>();
        selectedBoundary = null;
        effects = new Array<>();
        score = 0.0F;
        displayedScore = 0.0F;
        // -1 marks "not computed"; saveResults() replaces it only when at least one city was
        // solved.
        secondsPerCity = -1.0F;
        progress = 0.0F;
        failCount = 0;
        solvedCount = 0;
        remainingCount = 0;
        unfailing = false;
        tmpVector = new Vector3();
        tmpVector2 = new Vector3();
        mainTable = new Table();
        pauseIcon = new Table();
        scoreTable = new Table();
        statsDelay = 2.0F;
        revealDelay = 4.5F;
        buttonsDelay = 6.0F;
        animationSpeed = 0.3F;
        rowSpacing = 4;
        slideDistance = this.screenWidth;
        slideOffset = 0.0F;
        // Capacity 4, one per answer option.
        answerButtons = new Array<>(4);
        spareTable = new Table();
        answerSlideTime = 0.3F;
        answerStagger = 0.2F;
        hintTime = 3.0F;
        // Placeholder attribute so code that resets the marker colour has an object before any
        // country is selected.
        selectedMarker = new ColorAttribute(ColorAttribute.Diffuse);
        cameraSpeed = 2.0F;
        cameraStep = new Vector3();
        buttonsLayout = new Table();
        rowHeight = this.screenWidth / 19;
        timerTable = new Table();
        cityTable = new Table();
        highscoreDisplayed = 0;
        highscoreFrame = new Container<>();
        progressTable = new Table();
        bestScoreBar = new Container<>();
        pointsTable = new Table();
        targetScore = 0;
        // Empty-path handle so showCityCard() can ask the AssetManager about photoFile on its
        // first call.
        photoFile = new FileHandle("");
        counterSpeed = 80;
        answered = false;
        this.screenManager = screenManager;
        this.userName = userName;
        // The stage uses a GameViewport of the current screen size; resize() updates it.
        stage = new Stage(new GameViewport(this.screenWidth, screenHeight));
        rootStack = new Stack();
        // The main table fills the root stack, which itself fills the stage, so HUD tables lay out
        // over the full screen.
        mainTable.setFillParent(true);
        rootStack.addActor(mainTable);
        stage.addActor(rootStack);
        rootStack.setFillParent(true);
        // One draw runs layout validation so actor positions exist before later code reads them.
        stage.draw();
        this.anchorSize = this.screenWidth * 0.25F;
        float anchor;
        int fullWidth;
        // Left anchor centre: x = anchorSize/2 + 1% width, y = height minus the same; 270/2 + 10.8
        // = 145.8 on 1080 px.
        leftAnchor = new ScreenPoint((anchor = this.anchorSize) * 0.5F + (fullWidth = this.screenWidth) * 0.01F,
                screenHeight - anchor * 0.5F - fullWidth * 0.01F);
        badgeSize = this.screenWidth * 0.12F;
        int fullWidth2;
        float anchor2;
        // Right anchor mirrors the left one: x = width - anchorSize/2 - 1% width, 1080 - 135 -
        // 10.8 = 934.2.
        ScreenPoint point = new ScreenPoint((fullWidth2 = this.screenWidth) - (anchor2 = this.anchorSize) * 0.5F - fullWidth2 * 0.01F,
                screenHeight - anchor2 * 0.5F - fullWidth2 * 0.01F);
        rightAnchor = point;
        float pointX = point.x;
        float size = this.anchorSize;
        // The dice square's corner sits 0.3 anchorSize left of and below the right anchor, giving
        // a 0.6 anchorSize square centred on it; 934.2 - 81 = 853.2.
        spotX = pointX - size * 0.3F;
        spotY = point.y - 0.3F * size;
        spotSize = size * 0.6F;
        // The background renderer gets overlayCamera as it stands at this point; show() creates
        // that camera afterwards.
        backgroundRenderer = new AuraRenderer4(this, overlayCamera);
    }

    /**
     * Stores the label draw distance 25 units short of the given range; a range of 100 gives
     * labels within 75 units.
     */
    @Override
    public void setLabelRange(float range)
    {
        labelRange = range - 25.0F;
    }

    @Override
    public boolean isFinished()
    {
        return finished;
    }

    /**
     * Forwards the value to the background renderer.
     */
    @Override
    public void updateBackground(float value)
    {
        backgroundRenderer.update(value);
    }

    /**
     * Turns off the orbit controller's automatic rotation; showAnswerButtons() calls it so the
     * globe stands still while buttons are on screen.
     */
    @Override
    public void stopCameraMotion()
    {
        cameraController.autoRotate = false;
    }

    // MenuController's members under their names here (the bc names above are this game's own).
    @Override
    public void setSpeed(float speed) { setLabelRange(speed); }
    /**
     * Busy while the quiz is finished, which MenuController callers read through isBusy().
     */
    @Override
    public boolean isBusy() { return isFinished(); }
    @Override
    public void setDelay(float delay) { updateBackground(delay); }
    @Override
    public void reset() { stopCameraMotion(); }
    /**
     * Resuming blocks until every queued asset has loaded.
     */
    @Override
    public void resume() { finishLoading(); }
    /**
     * A hit test through isInside also acts on the hit, because tap() runs the whole pick or
     * inspect logic.
     */
    @Override
    public boolean isInside(int x, int y) { return tap(x, y); }
    @Override
    public boolean isVisible() { return isAnimating(); }
    @Override
    public boolean isExpanded() { return isTimerRunning(); }
    /**
     * Collapsing ends the current city's time exactly as the countdown running out does.
     */
    @Override
    public void collapse() { timeOut(); }
    @Override
    public boolean isOnCloseButton(float x, float y) { return hitsLeftButton(x, y); }
    /**
     * Steps the stage one simulated second per whole unit of progress; see skipFrames().
     */
    @Override
    public void setProgress(float progress) { skipFrames(progress); }
    @Override
    public boolean isOnMenuArea(float x, float y) { return hitsRightButton(x, y); }
    /** Screen.dispose: the same release as hide() does after saving (as the twin GameScreen). */
    @Override
    public void dispose() { disposeAll(); }

    /**
     * Shows or hides all four answer buttons together; nextCity() hides them and
     * showAnswerButtons() reveals them.
     */
    public final void setAnswersVisible(boolean visible)
    {
        firstAnswerButton.setVisible(visible);
        secondAnswerButton.setVisible(visible);
        thirdAnswerButton.setVisible(visible);
        fourthAnswerButton.setVisible(visible);
    }

    /**
     * Builds the end-screen layout: the return-to-menu button at the top, an expanding gap, and
     * the show-result button at the bottom. Both start untouchable; showResults() then pushes them
     * past the screen edges, discover() slides them in and enables them, and the show-result
     * button reverses that.
     */
    public void buildEndButtons()
    {
        // Added to the root stack rather than mainTable, so these buttons sit over the results
        // layout.
        rootStack.addActor(buttonsLayout);
        buttonsLayout.setWidth(screenWidth);
        buttonsLayout.setHeight(screenHeight);
        (this.menuButton = new TextButton(assets.texts.get("RETURN_MENU"), assets.skin, "red-caps")).addListener(new ChangeListener()
        {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor)
            {
                // Vibration is 75 ms when enabled in settings.
                if (CityQuizScreen.this.preferences.vibrationEnabled)
                {
                    Gdx.input.vibrate(75);
                }
                // Notifies the extras hook before leaving for the menu.
                CityQuizScreen.this.assets.extras.onReturnToMenu();
                CityQuizScreen.this.returnToMenu();
            }
        });
        Actor menuButton = this.menuButton;
        Touchable disabled = Touchable.disabled;
        // Untouchable until discover() slides it in, so taps on it while off screen or moving have
        // no effect.
        menuButton.setTouchable(disabled);
        // Height is a twelfth of the screen; the slide distance used elsewhere is this height plus
        // halfPadding, enough to take it past the edge.
        buttonsLayout.add(this.menuButton).height(screenHeight / 12).fill().padRight(halfPadding).padLeft(halfPadding).padTop(halfPadding);
        buttonsLayout.row();
        // An expanding empty cell pushes the first button to the top and the next one to the
        // bottom.
        buttonsLayout.add().expand();
        buttonsLayout.row();
        (showResultButton = new TextButton(assets.texts.get("SHOW_RESULT"), assets.skin, "cyan-caps")).addListener(new ChangeListener()
        {
            // Pressing show-result clears the country highlight and city labels, slides the two
            // end buttons out, and brings the result panels back through returnToResults().
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor)
            {
                // Resets the marker and outline colours before dropping the references, since
                // render() stops drawing the top layer only once selectedBoundary is null.
                ColorAttribute marker = CityQuizScreen.this.selectedMarker;
                if (marker != null)
                {
                    marker.color.set(UiConstants.navy);
                }
                CountryActor boundary = CityQuizScreen.this.selectedBoundary;
                if (boundary != null)
                {
                    ((ColorAttribute) boundary.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.white);
                }
                CityQuizScreen screen = CityQuizScreen.this;
                screen.selectedBoundary = null;
                screen.selectedBody = null;
                // Clearing the list stops render() from drawing the inspected country's city
                // labels.
                screen.visibleCities.clear();
                Actor button = CityQuizScreen.this.menuButton;
                DelayAction delay = Actions.delay(0.2F);
                RunnableAction sound = Actions.run(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        GameAssets4.SoundHolder sounds = CityQuizScreen.this.assets.sounds;
                        sounds.playSound(sounds.clickSound);
                        if (CityQuizScreen.this.preferences.vibrationEnabled)
                        {
                            Gdx.input.vibrate(75);
                        }
                        GameAssets4.SoundHolder slideSounds = CityQuizScreen.this.assets.sounds;
                        slideSounds.playSound(slideSounds.slideSound);
                    }
                });
                CityQuizScreen screen2 = CityQuizScreen.this;
                // Slide distance is the button height plus its padding; on a 1920-high screen 160
                // + 22 = 182 px.
                float distance = screen2.screenHeight / 12 + screen2.halfPadding;
                float speed = screen2.animationSpeed;
                Interpolation.PowOut interpolation = Interpolation.pow2Out;
                // Waits 0.2 s, plays the click and slide sounds, then moves the menu button up and
                // out over animationSpeed.
                button.addAction(Actions.sequence(delay, sound, Actions.moveBy(0.0F, distance, speed, interpolation)));
                Actor resultButton = CityQuizScreen.this.showResultButton;
                DelayAction delay2 = Actions.delay(0.2F);
                CityQuizScreen screen3 = CityQuizScreen.this;
                // The result button moves down by the same amount in the same time, so both leave
                // together.
                resultButton.addAction(Actions.sequence(delay2,
                        Actions.moveBy(0.0F, -screen3.screenHeight / 12 - screen3.halfPadding, screen3.animationSpeed, interpolation)));
                // The panels come back on the same 0.2 s delay as the buttons leave.
                CityQuizScreen.this.returnToResults();
            }
        });
        // Disabled for the same reason as the menu button.
        showResultButton.setTouchable(disabled);
        buttonsLayout.add(showResultButton).height(screenHeight / 12).fill().padRight(halfPadding).padLeft(halfPadding).padBottom(halfPadding);
        // Draw once to lay out the new buttons so showResults() can read their positions.
        stage.draw();
    }

    /**
     * Builds the in-game HUD: timer and pause icon in the top-left square, solved counter at the
     * top right, time, score and info label down the middle, floating last-city and bonus labels,
     * and the bottom stack of four answer buttons above the city card. Every answer button and the
     * card start hidden and untouchable; nextCity() and showCityCard() fill and animate them.
     */
    public final void buildHud()
    {
        // Added with addActor, not as a cell, so it is placed by absolute bounds instead of the
        // table layout.
        mainTable.addActor(this.timerTable);
        Actor timerTable = this.timerTable;
        int width = this.screenWidth;
        float height = screenHeight;
        float anchor = this.anchorSize;
        // Square of anchorSize whose top-left corner is 1% of the width in from the screen's
        // top-left corner.
        timerTable.setBounds(width * 0.01F, height - anchor - width * 0.01F, anchor, anchor);
        // Icon glyph label in the skin's "icons" font, tinted gold.
        Actor timerIcon = new Label("C", assets.skin, "icons");
        Color gold = UiConstants.gold;
        timerIcon.setColor(gold);
        this.timerTable.add(timerIcon).padRight(tinyPadding);
        // Starts from the shown countdown value truncated to whole seconds.
        Label countdownLabel = secondsLabel = new Label("" + (int) countdownDisplay, assets.skin, "time");
        this.timerTable.add(countdownLabel);
        mainTable.addActor(this.pauseIcon);
        Actor pauseIcon = this.pauseIcon;
        float anchor2 = this.anchorSize;
        int width2 = this.screenWidth;
        // Pause icon: a square of 0.32 anchorSize inset 0.34 anchorSize, roughly the middle of the
        // timer square; for 270 it is 86.4 px at x = 91.8 + 10.8.
        pauseIcon.setBounds(0.34F * anchor2 + width2 * 0.01F, screenHeight - 0.66F * anchor2 - width2 * 0.01F, anchor2 * 0.32F,
                anchor2 * 0.32F);
        Container leftBar = new Container<>();
        leftBar.setBackground(assets.skin.getDrawable("soft_transparent"));
        Container rightBar = new Container<>();
        rightBar.setBackground(assets.skin.getDrawable("soft_transparent"));
        // Bar, gap, bar: three growing cells make the two vertical pause bars.
        this.pauseIcon.add(leftBar).grow();
        this.pauseIcon.add().grow();
        this.pauseIcon.add(rightBar).grow();
        // Starts the timer and pause icon alternating at once.
        startIndicatorBlink();
        mainTable.addActor(this.cityTable);
        Actor cityTable = this.cityTable;
        ScreenPoint anchorPoint = this.rightAnchor;
        // Placed at the right anchor point by absolute position.
        cityTable.setPosition(anchorPoint.x, anchorPoint.y, 1);
        Label solved = solvedLabel = new Label("" + solvedCount, assets.skin, "small-soft-transparent");
        this.cityTable.add(solved);
        this.cityTable.row();
        Container divider = new Container<>();
        divider.setBackground(assets.skin.getDrawable("soft_transparent"));
        // A divider line width/360 thick (3 px on 1080) between solved and total.
        this.cityTable.add(divider).height(this.screenWidth / 360).growX();
        this.cityTable.row();
        this.cityTable.add(new Label(" " + totalCities + " ", assets.skin, "small-soft-transparent"));
        // Hidden until a pick is being resolved.
        this.cityTable.setVisible(false);
        Label time = timeLabel = new Label("", assets.skin, "small");
        Color paleYellow2 = UiConstants.paleYellow2;
        time.setColor(paleYellow2);
        // Splits whole seconds into hours, minutes and seconds; 3725 gives 1:02:05 and 125 gives
        // 02:05, since the short form skips hours.
        int totalSeconds = (int) displayedTotalTime;
        seconds = totalSeconds;
        minutes = totalSeconds / 60 % 60;
        int totalHours = totalSeconds / 3600;
        hours = totalHours;
        seconds = totalSeconds % 60;
        Object[] args = new Object[3];
        String text;
        // Hours are dropped from the text when zero.
        if (totalHours == 0)
        {
            args[0] = totalHours;
            args[1] = minutes;
            args[2] = seconds;
            text = String.format("%2$02d:%3$02d", args);
        }
        else
        {
            args[0] = totalHours;
            args[1] = minutes;
            args[2] = seconds;
            text = String.format("%1$d:%2$02d:%3$02d", args);
        }
        timeText = text;
        timeLabel.setText(timeText);
        // Cells added from here stack from the top of the screen down.
        mainTable.top();
        mainTable.add(timeLabel).padTop(padding);
        mainTable.row();
        mainTable.add(scoreTable).padTop(tinyPadding);
        Actor coinIcon = new Label("C", assets.skin, "icons");
        coinIcon.setColor(gold);
        scoreTable.add(coinIcon).padRight(tinyPadding);
        Label scoreText = scoreLabel = new Label("" + (int) displayedScore, assets.skin, "time");
        scoreTable.add(scoreText);
        mainTable.row();
        Color white;
        // "EMPTY" is placeholder text; both pick paths set the real text before showing the label.
        Label info = cityInfoLabel = new Label("EMPTY", new Label.LabelStyle(assets.fonts.messageFont, white = Color.WHITE));
        Color paleRose = UiConstants.paleRose;
        info.setColor(paleRose);
        mainTable.add(cityInfoLabel);
        cityInfoLabel.setVisible(false);
        (lastCityLabel = new Label("", new Label.LabelStyle(assets.fonts.messageFont, white))).setColor(UiConstants.paleYellow);
        lastCityLabel.setAlignment(1);
        lastCityLabel.setWidth(this.screenWidth);
        mainTable.addActor(lastCityLabel);
        // Floats above the card at cardHeight + 4 padding from the bottom.
        lastCityLabel.setPosition(this.screenWidth / 2, cardHeight + padding * 4, 1);
        lastCityLabel.setVisible(false);
        // A "+2000" popup with a coin icon, built hidden.
        bonusPopup = new Table();
        Actor bonusIcon = new Label("C", assets.skin, "icons");
        bonusIcon.setColor(gold);
        bonusPopup.add(bonusIcon).padRight(tinyPadding);
        bonusPopup.add(new Label("+2000", assets.skin, "time"));
        mainTable.addActor(bonusPopup);
        bonusPopup.setPosition(this.screenWidth / 2, cardHeight + padding * 2, 1);
        bonusPopup.setVisible(false);
        // Answer buttons and card stack from the bottom with the card last, so the card sits under
        // the buttons.
        Table answersLayout = new Table();
        rootStack.addActor(answersLayout);
        (this.cityCard = new Table()).setVisible(false);
        // Card header: city icon right-aligned, name left-aligned, spanning all three columns of
        // the card.
        Table header = new Table();
        header.setBackground(assets.skin.getDrawable("tint-125"));
        (cityIconLabel = new Label("", assets.skin, "icons")).setColor(gold);
        header.add(cityIconLabel).right().padRight(halfPadding);
        (cityNameLabel = new Label("", new Label.LabelStyle(assets.fonts.captionFont, white))).setColor(paleYellow2);
        header.add(cityNameLabel).left();
        // colspan 3 matches the middle row: Wikipedia button, a growing gap and the info button.
        this.cityCard.add(header).height(iconSize * 1.3F).expandX().fill().colspan(3);
        this.cityCard.row();
        (wikiButton = new Button(assets.skin, "tint")).addListener(new ChangeListener()
        {
            // Opens the Wikipedia article of the current city after the click sound and vibration.
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor)
            {
                GameAssets4.SoundHolder sounds = CityQuizScreen.this.assets.sounds;
                sounds.playSound(sounds.clickSound);
                if (CityQuizScreen.this.preferences.vibrationEnabled)
                {
                    Gdx.input.vibrate(75);
                }
                // The host is the localField text from its seventh character on plus
                // ".wikipedia.org"; articleUrl.build combines it with the city name and the result
                // is opened with the platform's URI handler.
                Gdx.net.openURI(UiConstants.articleUrl.build(CityQuizScreen.this.assets.texts.get("localField").substring(6) + ".wikipedia.org",
                        CityQuizScreen.this.currentCity.name));
            }
        });
        // Icon glyph label on the button.
        wikiButton.add(new Label(">", assets.skin, "icons"));
        this.cityCard.add(wikiButton).width(iconSize * 1.4F).height(iconSize * 1.4F).pad(halfPadding);
        this.cityCard.add().expandX();
        (infoButton = new Button(assets.skin, "tint")).add(new Label("q", assets.skin, "icons-green"));
        // Square buttons of 1.4 icon sizes with half padding around them.
        this.cityCard.add(infoButton).width(iconSize * 1.4F).height(iconSize * 1.4F).pad(halfPadding);
        // Opens the country viewer for the current city's country, if the screen manager has one.
        infoButton.addListener(new ChangeListener()
        {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor)
            {
                GameAssets4.SoundHolder sounds = CityQuizScreen.this.assets.sounds;
                sounds.playSound(sounds.clickSound);
                if (CityQuizScreen.this.preferences.vibrationEnabled)
                {
                    Gdx.input.vibrate(75);
                }
                CityQuizScreen screen = CityQuizScreen.this;
                ResultListener countryViewer = screen.screenManager.countryViewer;
                // The viewer is optional; with none set the press gives only sound and vibration.
                if (countryViewer != null)
                {
                    countryViewer.show(screen.currentCity.countryCode);
                }
            }
        });
        // Both card buttons stay hidden until the city has been answered.
        infoButton.setVisible(false);
        wikiButton.setVisible(false);
        this.cityCard.row();
        this.cityCard.add().expandY();
        this.cityCard.row();
        Table footer = new Table();
        footer.setBackground(assets.skin.getDrawable("tint-125"));
        Actor populationIcon = new Label("K", assets.skin, "icons");
        populationIcon.setColor(UiConstants.populationIcon);
        footer.add(populationIcon).right().padRight(halfPadding);
        (populationLabel = new Label("0", assets.skin, "small")).setColor(paleRose);
        footer.add(populationLabel).left();
        this.cityCard.add(footer).height(iconSize * 1.2F).expandX().fill().colspan(3);
        // Rebuilding the HUD must not append to old buttons, so the array is emptied first.
        answerButtons.clear();
        // Four answer buttons share one style factory; each listener reads its own button's cityId
        // at click time, as set by loadAnswers().
        for (int index = 0; index < 4; index++)
        {
            CityButton button = new CityButton("", createAnswerStyle());
            button.addListener(new ChangeListener()
            {
                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor)
                {
                    // Only the first click of a round counts; the flag is set after checkAnswer()
                    // and cleared by nextCity().
                    if (!CityQuizScreen.this.answered)
                    {
                        CityQuizScreen.this.checkAnswer(button.cityId);
                        CityQuizScreen.this.answered = true;
                    }
                }
            });
            // Clipping and wrapping keep long country names inside the fixed button height.
            button.setClip(true);
            button.getLabel().setWrap(true);
            // Untouchable and hidden until showAnswerButtons() slides them in.
            button.setTouchable(Touchable.disabled);
            button.setVisible(false);
            answerButtons.add(button);
        }
        // Named fields keep the original order; shuffling answerButtons later does not change
        // them.
        this.firstAnswerButton = answerButtons.get(0);
        this.secondAnswerButton = answerButtons.get(1);
        this.thirdAnswerButton = answerButtons.get(2);
        this.fourthAnswerButton = answerButtons.get(3);
        // The buttons stack upward from the bottom with rowSpacing between them.
        answersLayout.pad(padding);
        answersLayout.bottom();
        Iterator iterator = answerButtons.iterator();
        while (iterator.hasNext())
        {
            answersLayout.add((TextButton) iterator.next()).height(answerHeight).expandX().fill().space(rowSpacing);
            answersLayout.row();
        }
        // Card height keeps the 16:9 photo shape.
        answersLayout.add(this.cityCard).padTop(halfPadding).height(cardHeight).expandX().fill();
        // Drawing once lays out the table so each button's y position is known before x is moved
        // off screen.
        stage.draw();
        // The answer buttons and the city card start off screen, alternately left and right.
        Actor first = this.firstAnswerButton;
        first.setPosition(-slideDistance + padding, first.getY());
        Actor second = this.secondAnswerButton;
        second.setPosition(slideDistance + padding, second.getY());
        Actor third = this.thirdAnswerButton;
        third.setPosition(-slideDistance + padding, third.getY());
        Actor fourth = this.fourthAnswerButton;
        fourth.setPosition(slideDistance + padding, fourth.getY());
        Actor card = this.cityCard;
        card.setPosition(-slideDistance + padding, card.getY());
    }

    /**
     * Resolves a globe tap during the quiz. A tap on the current city's country scores the
     * remaining whole seconds, highlights it in mint, flies the camera to the city, records the
     * solve and schedules the next city or the results; a tap on another country costs 10 s,
     * flashes that country in salmon, and resumes the timer after 1.25 s.
     */
    public final void handlePick(btCollisionObject object)
    {
        // Every pickable object carries its CountryBody in userData.
        CountryBody body = selectedBody = (CountryBody) object.userData;
        // The next-city wait is built from this value further down.
        penaltyDelay = 0.0F;
        if (body.id.equals(this.currentCity.countryCode))
        {
            // Blocks the answer buttons for this round, though they are still hidden.
            answered = true;
            GameAssets4.SoundHolder sounds = assets.sounds;
            sounds.playSound(sounds.correctSound);
            // The tap effect, already placed at the touch point by tap(), is tinted mint and
            // started.
            assets.tintTapEffect(UiConstants.mint);
            assets.tapEffect.start();
            infoButton.setVisible(true);
            wikiButton.setVisible(true);
            // Answered, so any later start of this city begins from zero.
            startSeconds = 0.0F;
            // Fly-to distance: largest bounds extent x 1.6 x viewportHeight / (tan 33.5 deg x
            // viewportWidth x 2) + 30, clamped to 34..65. An extent of 10 on 1080x1920 gives 10 x
            // 1.6 x 1920 / 1429.7 + 30 = 51.5.
            float distance = MathUtils.clamp(Math.max(Math.max(targetBody.bounds.getWidth(), targetBody.bounds.getHeight()), targetBody.bounds.getDepth()) * 1.6F
                    * camera.viewportHeight / (float) (Math.tan(Math.toRadians(33.5)) * camera.viewportWidth * 2.0) + 30.0F, 34.0F, 65.0F);
            Vector3 position = this.currentCity.position;
            // Polar angle of the city from the +Y axis in degrees: a city straight up gives 0, one
            // on the equator gives 90.
            float latitude = (float) Math.toDegrees(Math.acos(position.y / position.len()));
            Vector3 position2 = this.currentCity.position;
            // Longitude as the angle of x against z; a city on +x gives 90.
            float longitude = (float) Math.toDegrees(MathUtils.atan2(position2.x, position2.z));
            // Zeroing the controller's shared velocities stops any fling so it does not fight the
            // flight to the city.
            OrbitCameraController.rollVelocity = 0.0F;
            OrbitCameraController.pitchVelocity = 0.0F;
            OrbitCameraController.panVelocity = 0.0F;
            (selectedMarker = (ColorAttribute) selectedBody.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.markerHighlight);
            // Finds the outline tagged for the right country and colours it mint; the last match
            // wins if tags repeat.
            Iterator iterator = boundaries.iterator();
            while (iterator.hasNext())
            {
                CountryActor boundary = (CountryActor) iterator.next();
                if (boundary.tag.equals("bound_" + this.currentCity.countryCode))
                {
                    selectedBoundary = boundary;
                    ((ColorAttribute) boundary.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.mint);
                }
            }
            // Marks the city solved and takes it out of remainingCities by identity, so the next
            // head is a new city.
            CityData city = this.currentCity;
            city.solved = true;
            remainingCities.removeValue(city, true);
            // Reads the city's fail count and running average from this player's city table, whose
            // name wraps the user name in double quotes with inner quotes doubled.
            if ((queryResult = database.query("SELECT cont_fails, avg_fails FROM \"user_" + userName.replace("\"", "\"\"")
                    + "_cities\" WHERE _id = '" + this.currentCity.id + "'")).next())
            {
                int fails = queryResult.getInt(0);
                float averageFails = queryResult.getFloat(1);
                float newAverage;
                // A negative average marks a city with no history, so the new average is the fails
                // scaled by 0.1; 3 fails gives 0.3.
                if (averageFails < 0.0F)
                {
                    newAverage = fails * 0.1F;
                }
                else
                {
                    // Otherwise the old average and the scaled fails are averaged and rounded to
                    // two decimals; 0.4 and 3 fails give (0.4 + 0.3) / 2 = 0.35, and results under
                    // 0.05 become 0.
                    newAverage = new BigDecimal((averageFails + fails * 0.1F) * 0.5F).setScale(2, 4).floatValue();
                    if (newAverage < 0.05F)
                    {
                        newAverage = 0.0F;
                    }
                }
                database.execute("UPDATE \"user_" + userName.replace("\"", "\"\"") + "_cities\" SET cont_solved = 1 , avg_fails = "
                        + newAverage + " WHERE _id = '" + this.currentCity.id + "'");
            }
            // Time spent on this city split into h, m, s; the short form leaves minutes unpadded,
            // so 75 s reads "1:15".
            int cityTime = (int) elapsedSeconds;
            int cityMinutes = cityTime / 60 % 60;
            int cityHours = cityTime / 3600;
            int citySeconds = cityTime % 60;
            StringBuilder builder;
            String time;
            if (cityHours == 0)
            {
                builder = new StringBuilder();
                builder.append(this.currentCity.name);
                builder.append(": ");
                time = String.format("%2$d:%3$02d", Integer.valueOf(cityHours), Integer.valueOf(cityMinutes), Integer.valueOf(citySeconds));
            }
            else
            {
                builder = new StringBuilder();
                builder.append(this.currentCity.name);
                builder.append(": ");
                time = String.format("%1$d:%2$02d:%3$02d", Integer.valueOf(cityHours), Integer.valueOf(cityMinutes),
                        Integer.valueOf(citySeconds));
            }
            cityInfoText = builder.append(time).toString();
            this.cityInfoLabel.setText(cityInfoText);
            float cityElapsed = elapsedSeconds;
            Actor infoLabel;
            Color color;
            // Under 40 s the info text is mint, under 80 s pale yellow, otherwise bright orange.
            if (cityElapsed < 40.0F)
            {
                infoLabel = this.cityInfoLabel;
                color = UiConstants.mint;
            }
            else if (cityElapsed < 80.0F)
            {
                infoLabel = this.cityInfoLabel;
                color = UiConstants.paleYellow;
            }
            else
            {
                infoLabel = this.cityInfoLabel;
                color = UiConstants.orangeBright;
            }
            infoLabel.setColor(color);
            this.cityInfoLabel.clearActions();
            // Snaps the label transparent, shows it, fades in over 0.25 s, starts the camera
            // flight, holds 0.75 s, fades out over 1 s and hides; clearing first stops a previous
            // run.
            this.cityInfoLabel.addAction(Actions.sequence(Actions.fadeOut(0.0F), Actions.show(), Actions.fadeIn(0.25F), Actions.run(new Runnable()
            {
                @Override
                public void run()
                {
                    CityQuizScreen.this.cameraController.flyTo(longitude, latitude, distance);
                }
            }), Actions.delay(0.75F), Actions.fadeOut(1.0F), Actions.hide()));
            // Solved and remaining move together, which keeps the progress fraction right.
            solvedCount++;
            remainingCount--;
            // Points are the remaining seconds rounded up: a countdown of 37.2 adds 38.
            int remaining = (int) Math.ceil(countdown);
            float oldScore = this.score;
            float bonus = remaining;
            // The HUD counter climbs toward the new total at counterSpeed points per second.
            float newScore = this.score = oldScore + bonus;
            counterSpeed = 80;
            targetScore = (int) newScore;
            // The countdown widget shows the awarded seconds; render() then lets it settle on the
            // real countdown.
            countdownDisplay = bonus;
            secondsLabel.setText("" + remaining);
            // Stops the blink cycle and shows the timer solid before the quick appear blink.
            resetIndicators();
            timerTable.addAction(BlinkActions.blink(BlinkActions.BlinkType.APPEAR_FAST_BLINK));
            // Refreshes the progress fraction from the counters just changed.
            updateProgress();
            solvedLabel.setText(" " + solvedCount + " ");
            cityTable.setVisible(true);
            // After 2.5 s minus the slide time (2.2 s by default) the highlight is cleared and the
            // card slides out right and hides, ending just as the next city's card comes in at 2.5
            // s.
            mainTable.addAction(Actions.sequence(Actions.delay(2.5F - animationSpeed), Actions.run(new Runnable()
            {
                @Override
                public void run()
                {
                    CityQuizScreen.this.selectedMarker.color.set(UiConstants.navy);
                    CountryActor boundary = CityQuizScreen.this.selectedBoundary;
                    if (boundary != null)
                    {
                        ((ColorAttribute) boundary.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.white);
                    }
                    CityQuizScreen screen = CityQuizScreen.this;
                    screen.selectedBoundary = null;
                    screen.selectedBody = null;
                    screen.cityCard.addAction(Actions.sequence(Actions.moveBy(screen.slideDistance, 0.0F, screen.animationSpeed, Interpolation.pow2Out),
                            Actions.hide()));
                }
            })));
            // The branch depends on how many cities remain after this one was removed.
            int remainingSize = remainingCities.size;
            Timer timer;
            Timer.Task task;
            // None left: stop the looping timer sound, lock the camera, save, and show results
            // when the wait ends.
            if (remainingSize == 0)
            {
                GameAssets4.SoundHolder timerSounds = assets.sounds;
                timerSounds.stopSound(timerSounds.timerSound);
                input.removeProcessor(cameraController);
                // Drops the fraction of a second so the saved and shown totals match.
                totalTime = (int) totalTime;
                // Results are written now, before the results screen appears.
                saveResults();
                timer = Timer.instance();
                task = new Timer.Task()
                {
                    @Override
                    public void run()
                    {
                        CityQuizScreen screen = CityQuizScreen.this;
                        screen.finished = true;
                        screen.showResults();
                    }
                };
            }
            else if (remainingSize == 1)
            {
                // One city left: the last round loops the timer sound and flashes the "LAST_CITY"
                // text.
                timer = Timer.instance();
                task = new Timer.Task()
                {
                    @Override
                    public void run()
                    {
                        GameAssets4.SoundHolder loopSounds = CityQuizScreen.this.assets.sounds;
                        loopSounds.loopSound(loopSounds.timerSound);
                        // Clears any leftover fade on the label before the new blink.
                        CityQuizScreen.this.hideLastCityLabel();
                        CityQuizScreen.this.startIndicatorBlink();
                        CityQuizScreen.this.nextCity();
                        CityQuizScreen.this.lastCityLabel.setVisible(true);
                        CityQuizScreen screen = CityQuizScreen.this;
                        screen.lastCityLabel.setText(screen.assets.texts.get("LAST_CITY"));
                        CityQuizScreen.this.lastCityLabel.addAction(BlinkActions.blink(BlinkActions.BlinkType.DISAPPEAR_GENTLY_BLINK));
                    }
                };
            }
            else
            {
                // More than one left: just restart the indicators and ask the next city.
                timer = Timer.instance();
                task = new Timer.Task()
                {
                    @Override
                    public void run()
                    {
                        CityQuizScreen.this.startIndicatorBlink();
                        CityQuizScreen.this.nextCity();
                    }
                };
            }
            // Every branch waits penaltyDelay + 2.5 s, long enough for the info label and card
            // exit above.
            timer.schedule(task, penaltyDelay + 2.5F);
        }
        else
        {
            // Wrong country: error sound, tinted tap effect, a 300 ms vibration and a 10 s time
            // penalty.
            GameAssets4.SoundHolder sounds = assets.sounds;
            sounds.playSound(sounds.wrongSound);
            assets.tintTapEffect(UiConstants.wrongEffect);
            assets.tapEffect.start();
            if (preferences.vibrationEnabled)
            {
                Gdx.input.vibrate(300);
            }
            // Marks the city so its label is drawn in the error colour later.
            this.currentCity.failed = true;
            // The penalty counts toward this city's time and the run total alike.
            elapsedSeconds += 10.0F;
            totalTime += 10.0F;
            // The countdown loses 10 s but stops at 5; from 12 it drops to 5, and once the timer
            // resumes render() sees exactly 5 and calls timeOut().
            countdown = Math.max(5.0F, countdown - 10.0F);
            // The time label turns red, plays the danger blink, then is restored to full alpha and
            // its normal colour.
            timeLabel.clearActions();
            timeLabel.setColor(Color.RED);
            Actor time = timeLabel;
            BlinkActions.BlinkType danger = BlinkActions.BlinkType.DISAPPEAR_DANGER_BLINK;
            time.addAction(Actions.sequence(BlinkActions.blink(danger), Actions.fadeIn(0.0F), Actions.run(new Runnable()
            {
                @Override
                public void run()
                {
                    CityQuizScreen.this.timeLabel.setColor(UiConstants.paleYellow2);
                }
            })));
            // The timer indicator plays the same danger blink, then returns to the regular
            // alternation.
            resetIndicators();
            timerTable.addAction(Actions.sequence(BlinkActions.blink(danger), Actions.run(new Runnable()
            {
                @Override
                public void run()
                {
                    CityQuizScreen.this.startIndicatorBlink();
                }
            })));
            (selectedMarker = (ColorAttribute) selectedBody.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.salmon);
            // Colours the tapped country's outline salmon and keeps it as selectedBoundary so
            // render() draws it on top.
            Iterator iterator = boundaries.iterator();
            while (iterator.hasNext())
            {
                CountryActor boundary = (CountryActor) iterator.next();
                if (boundary.tag.equals("bound_" + selectedBody.id))
                {
                    selectedBoundary = boundary;
                    ((ColorAttribute) boundary.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.salmon);
                }
            }
            // After 1.25 s the salmon highlight is undone and the timer and camera panning resume
            // for the same city.
            Timer.instance().schedule(new Timer.Task()
            {
                @Override
                public void run()
                {
                    CityQuizScreen.this.selectedMarker.color.set(UiConstants.navy);
                    ((ColorAttribute) CityQuizScreen.this.selectedBoundary.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.white);
                    CityQuizScreen screen = CityQuizScreen.this;
                    screen.selectedBoundary = null;
                    screen.selectedBody = null;
                    // tap() disabled panning and the timer; this puts both back.
                    screen.cameraController.allowPan = true;
                    screen.timerRunning = true;
                    screen.cityTable.setVisible(false);
                }
            }, 1.25F);
            // One fail per wrong tap, mirrored by raising cont_fails by one in this player's city
            // row.
            failCount++;
            database.execute("UPDATE \"user_" + userName.replace("\"", "\"\"") + "_cities\" SET cont_fails = cont_fails + 1 WHERE _id = '"
                    + this.currentCity.id + "'");
        }
    }

    /**
     * Resolves a press on one of the four answer buttons after time ran out. A right answer earns
     * 5 points and marks its button mint; a wrong one adds 120 s to the run, 11 fails and marks
     * the chosen button wrong and the right one mint. Either way the city counts as solved, the
     * target country is highlighted (mint or salmon), the buttons slide out with the right one
     * last, and focusTargetCountry() flies there and schedules what comes next.
     */
    public final void checkAnswer(String answerId)
    {
        // The countdown stops and the solved counter shows while the answer is revealed.
        timerRunning = false;
        cityTable.setVisible(true);
        infoButton.setVisible(true);
        wikiButton.setVisible(true);
        penaltyDelay = 0.0F;
        // answerId is the cityId of the pressed button, which holds a country id.
        if (this.currentCity.countryCode.equals(answerId))
        {
            GameAssets4.SoundHolder sounds = assets.sounds;
            sounds.playSound(sounds.correctSound);
            if (preferences.vibrationEnabled)
            {
                Gdx.input.vibrate(75);
            }
            // Every button is frozen and its running actions dropped; only the pressed one is
            // restyled.
            Iterator iterator = answerButtons.iterator();
            while (iterator.hasNext())
            {
                CityButton button = (CityButton) iterator.next();
                button.setTouchable(Touchable.disabled);
                button.clearActions();
                if (button.cityId.equals(answerId))
                {
                    button.getStyle().fontColor = UiConstants.mint;
                    button.getStyle().up = assets.correctAnswer;
                    button.getStyle().checked = assets.correctAnswer;
                }
            }
            // A right answer after timeout earns a flat 5 points.
            float newScore = score += 5.0F;
            counterSpeed = 80;
            targetScore = (int) newScore;
            resetIndicators();
            timerTable.addAction(BlinkActions.blink(BlinkActions.BlinkType.APPEAR_FAST_BLINK));
            // Same fail-average update as on the globe, with 0.5 added for needing the buttons.
            if ((queryResult = this.database.query("SELECT cont_fails, avg_fails FROM \"user_" + this.userName.replace("\"", "\"\"")
                    + "_cities\" WHERE _id = '" + this.currentCity.id + "'")).next())
            {
                int fails = queryResult.getInt(0);
                float averageFails = queryResult.getFloat(1);
                float newAverage;
                if (averageFails < 0.0F)
                {
                    // With no history the average is 0.1 per fail plus 0.5; 2 fails give 0.7.
                    newAverage = fails * 0.1F + 0.5F;
                }
                else
                {
                    // Otherwise (old + 0.5 + 0.1 x fails) / 2 to two decimals; an old 0.3 with 2
                    // fails gives (0.3 + 0.5 + 0.2) / 2 = 0.5.
                    newAverage = new BigDecimal((averageFails + 0.5F + fails * 0.1F) * 0.5F).setScale(2, 4).floatValue();
                    if (newAverage < 0.05F)
                    {
                        newAverage = 0.0F;
                    }
                }
                this.database.execute("UPDATE \"user_" + this.userName.replace("\"", "\"\"") + "_cities\" SET cont_solved = 1 , avg_fails = "
                        + newAverage + " WHERE _id = '" + this.currentCity.id + "'");
            }
            // Clears any previous highlight before the target country is selected.
            selectedMarker.color.set(UiConstants.navy);
            CountryActor boundary = this.selectedBoundary;
            if (boundary != null)
            {
                ((ColorAttribute) boundary.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.white);
            }
            // The target body becomes the selection and is marked with the highlight colour.
            this.selectedBoundary = null;
            (selectedMarker = (ColorAttribute) (selectedBody = targetBody).materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.markerHighlight);
            // Outlines tagged for the target country turn mint.
            Iterator iterator1 = boundaries.iterator();
            while (iterator1.hasNext())
            {
                CountryActor countryBoundary = (CountryActor) iterator1.next();
                if (countryBoundary.tag.equals("bound_" + targetBody.id))
                {
                    this.selectedBoundary = countryBoundary;
                    ((ColorAttribute) countryBoundary.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.mint);
                }
            }
        }
        else
        {
            // Wrong answer: error sound and a 300 ms vibration.
            GameAssets4.SoundHolder sounds = assets.sounds;
            sounds.playSound(sounds.wrongSound);
            if (preferences.vibrationEnabled)
            {
                Gdx.input.vibrate(300);
            }
            // The city is flagged failed so its label later draws in the error colour.
            this.currentCity.failed = true;
            // The pressed button gets the wrong style and colour; the continue skips the
            // right-answer check for it, and the right answer's button is marked mint.
            Iterator iterator = answerButtons.iterator();
            while (iterator.hasNext())
            {
                CityButton button = (CityButton) iterator.next();
                button.clearActions();
                button.setTouchable(Touchable.disabled);
                if (button.cityId.equals(answerId))
                {
                    button.getStyle().up = assets.wrongAnswer;
                    button.getStyle().checked = assets.wrongAnswer;
                    button.getStyle().fontColor = UiConstants.wrongColor;
                    continue;
                }
                if (this.currentCity.countryCode.equals(button.cityId))
                {
                    button.getStyle().fontColor = UiConstants.mint;
                    button.getStyle().up = assets.correctAnswer;
                    button.getStyle().checked = assets.correctAnswer;
                }
            }
            // A wrong answer costs 120 s of run time and zeroes the countdown widget.
            totalTime += 120.0F;
            countdown = 0.0F;
            countdownDisplay = 0.0F;
            resetIndicators();
            secondsLabel.setText("0");
            timerTable.addAction(BlinkActions.blink(BlinkActions.BlinkType.APPEAR_FAST_BLINK));
            // A wrong answer counts as 11 fails, and the database gets the same +11.
            failCount += 11;
            if ((queryResult = this.database.query("SELECT cont_fails, avg_fails FROM \"user_" + this.userName.replace("\"", "\"\"")
                    + "_cities\" WHERE _id = '" + this.currentCity.id + "'")).next())
            {
                int fails = queryResult.getInt(0);
                float averageFails = queryResult.getFloat(1);
                // With no history the average becomes 1; otherwise (old + 1) / 2 to two decimals,
                // so 0.4 becomes 0.7.
                float newAverage = averageFails < 0.0F ? 1.0F : new BigDecimal((averageFails + 1.0F) * 0.5F).setScale(2, 4).floatValue();
                GeoDatabase db = this.database;
                String name = this.userName;
                // The stored fail count is raised by 11 and written together with the new average.
                fails += 11;
                db.execute("UPDATE \"user_" + name.replace("\"", "\"\"") + "_cities\" SET cont_solved = 1 , cont_fails = " + fails
                        + ", avg_fails = " + newAverage + " WHERE _id = '" + this.currentCity.id + "'");
            }
            // Clears the previous highlight, then marks the target country salmon.
            selectedMarker.color.set(UiConstants.navy);
            CountryActor boundary = this.selectedBoundary;
            if (boundary != null)
            {
                ((ColorAttribute) boundary.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.white);
            }
            this.selectedBoundary = null;
            (selectedMarker = (ColorAttribute) (selectedBody = targetBody).materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.salmon);
            // Outlines tagged for the target country turn salmon too.
            Iterator iterator1 = boundaries.iterator();
            while (iterator1.hasNext())
            {
                CountryActor countryBoundary = (CountryActor) iterator1.next();
                if (countryBoundary.tag.equals("bound_" + targetBody.id))
                {
                    this.selectedBoundary = countryBoundary;
                    ((ColorAttribute) countryBoundary.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.salmon);
                }
            }
        }
        // Builds the same "city: time" text as the globe path from elapsedSeconds.
        int cityTime = (int) elapsedSeconds;
        int cityMinutes = cityTime / 60 % 60;
        int cityHours = cityTime / 3600;
        int citySeconds = cityTime % 60;
        StringBuilder builder;
        String time;
        if (cityHours == 0)
        {
            builder = new StringBuilder();
            builder.append(this.currentCity.name);
            builder.append(": ");
            time = String.format("%2$d:%3$02d", Integer.valueOf(cityHours), Integer.valueOf(cityMinutes), Integer.valueOf(citySeconds));
        }
        else
        {
            builder = new StringBuilder();
            builder.append(this.currentCity.name);
            builder.append(": ");
            time = String.format("%1$d:%2$02d:%3$02d", Integer.valueOf(cityHours), Integer.valueOf(cityMinutes), Integer.valueOf(citySeconds));
        }
        cityInfoText = builder.append(time).toString();
        cityInfoLabel.setText(cityInfoText);
        // The info text is always red here, since this city needed the buttons.
        cityInfoLabel.setColor(Color.RED);
        cityInfoLabel.clearActions();
        // Fades in over 0.25 s, holds 0.75 s, fades out over 1 s and hides.
        cityInfoLabel.addAction(Actions.sequence(Actions.fadeOut(0.0F), Actions.show(), Actions.fadeIn(0.25F), Actions.delay(0.75F),
                Actions.fadeOut(1.0F), Actions.hide()));
        // Counts the city as done whether the answer was right or wrong.
        solvedCount++;
        remainingCount--;
        updateProgress();
        // Unlike the globe path, the count is written without surrounding spaces.
        solvedLabel.setText("" + solvedCount);
        cityTable.setVisible(true);
        // The next city starts from zero.
        startSeconds = 0.0F;
        CityData city = this.currentCity;
        city.solved = true;
        // Removed by identity so remainingCities.get(0) becomes the next city.
        remainingCities.removeValue(city, true);
        // The button with the right answer leaves last.
        float firstDelay = this.currentCity.countryCode.equals(this.firstAnswerButton.cityId) ? 2.0F : 0.0F;
        Actor first = this.firstAnswerButton;
        // The right button waits 2 slide times (0.6 s by default); the rest leave at once.
        DelayAction delay = Actions.delay(firstDelay * answerSlideTime);
        float left = -slideDistance;
        // Exit moves take twice the slide-in time with a swing-out curve, each button leaving
        // toward the side it came from.
        float duration = answerSlideTime * 2.0F;
        Interpolation.SwingOut interpolation = Interpolation.swingOut;
        first.addAction(Actions.sequence(delay, Actions.moveBy(left, 0.0F, duration, interpolation)));
        float secondDelay = this.currentCity.countryCode.equals(secondAnswerButton.cityId) ? 2.0F : 0.0F;
        secondAnswerButton.addAction(Actions.sequence(Actions.delay(secondDelay * answerSlideTime),
                Actions.moveBy(slideDistance, 0.0F, answerSlideTime * 2.0F, interpolation)));
        float thirdDelay = this.currentCity.countryCode.equals(thirdAnswerButton.cityId) ? 2.0F : 0.0F;
        thirdAnswerButton.addAction(Actions.sequence(Actions.delay(thirdDelay * answerSlideTime),
                Actions.moveBy(-slideDistance, 0.0F, answerSlideTime * 2.0F, interpolation)));
        float fourthDelay = this.currentCity.countryCode.equals(fourthAnswerButton.cityId) ? 2.0F : 0.0F;
        fourthAnswerButton.addAction(Actions.sequence(Actions.delay(fourthDelay * answerSlideTime),
                Actions.moveBy(slideDistance, 0.0F, answerSlideTime * 2.0F, interpolation)));
        // Camera flight and scheduling continue in focusTargetCountry().
        focusTargetCountry();
    }

    /**
     * Stops the timer/pause alternation and fixes the timer fully visible and the pause icon
     * invisible.
     */
    public void resetIndicators()
    {
        // Clearing both first keeps old forever-loops from fighting the new state.
        timerTable.clearActions();
        pauseIcon.clearActions();
        // Zero-length fades set alpha on the next act.
        timerTable.addAction(Actions.fadeIn(0.0F));
        pauseIcon.addAction(Actions.fadeOut(0.0F));
        // Acting with zero time applies those fades now, before the caller adds its own actions.
        stage.act(0.0F);
    }

    /**
     * Leaves the results for free globe exploration: the result panels slide off, the menu and
     * show-result buttons slide in and become touchable after 0.8 s, and the camera controller is
     * plugged back into input.
     */
    public void discover()
    {
        // Panning is allowed again in exploration mode.
        cameraController.allowPan = true;
        Actor discover = this.discoverButton;
        Touchable disabled = Touchable.disabled;
        discover.setTouchable(disabled);
        endMenuButton.setTouchable(disabled);
        // render() leaves the results branch and draws labels of inspected countries.
        resultsShown = false;
        Actor results = this.resultTable;
        DelayAction delay = Actions.delay(0.2F);
        RunnableAction sound = Actions.run(new Runnable()
        {
            @Override
            public void run()
            {
                GameAssets4.SoundHolder sounds = CityQuizScreen.this.assets.sounds;
                sounds.playSound(sounds.slideSound);
            }
        });
        float left = -slideDistance;
        float speed = animationSpeed;
        Interpolation.PowOut interpolation = Interpolation.pow2Out;
        // After 0.2 s a slide sound plays and the result row moves off to the left over
        // animationSpeed.
        results.addAction(Actions.sequence(delay, sound, Actions.moveBy(left, 0.0F, speed, interpolation)));
        statsTable.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(slideDistance, 0.0F, animationSpeed, interpolation)));
        bonusTable.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-slideDistance, 0.0F, animationSpeed, interpolation)));
        this.discoverButton.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(slideDistance, 0.0F, animationSpeed, interpolation)));
        endMenuButton.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-slideDistance, 0.0F, animationSpeed, interpolation)));
        highscoreFrame.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(slideDistance, 0.0F, animationSpeed, interpolation)));
        progressTable.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(slideDistance, 0.0F, animationSpeed, interpolation)));
        bestScoreBar.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(slideDistance, 0.0F, animationSpeed, interpolation)));
        pointsTable.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(slideDistance, 0.0F, animationSpeed, interpolation)));
        // The two end buttons start once the panels have left, at animationSpeed + 0.2 s, and move
        // toward the screen edges back into view.
        menuButton.addAction(Actions.sequence(Actions.delay(animationSpeed + 0.2F),
                Actions.moveBy(0.0F, -screenHeight / 12 - halfPadding, animationSpeed, interpolation)));
        showResultButton.addAction(Actions.sequence(Actions.delay(animationSpeed + 0.2F),
                Actions.moveBy(0.0F, screenHeight / 12 + halfPadding, animationSpeed, interpolation)));
        // Enables the buttons only after both slides end, at 2 x 0.3 + 0.2 = 0.8 s by default.
        SequenceAction sequence = Actions.sequence();
        sequence.addAction(Actions.delay(animationSpeed * 2.0F + 0.2F));
        sequence.addAction(Actions.run(new Runnable()
        {
            @Override
            public void run()
            {
                Actor menu = CityQuizScreen.this.menuButton;
                Touchable enabled = Touchable.enabled;
                menu.setTouchable(enabled);
                CityQuizScreen.this.showResultButton.setTouchable(enabled);
            }
        }));
        stage.addAction(sequence);
        // The camera controller rejoins input so the globe can be dragged.
        input.addProcessor(cameraController);
    }

    /**
     * Releases assets, the collision world, bodies, extra textures, the stage and all batches;
     * assets is nulled after disposing.
     */
    public void disposeAll()
    {
        assets.dispose();
        assets = null;
        // Bodies are disposed one by one, then the list is cleared.
        collisionWorld.dispose();
        Iterator iterator = bodies.iterator();
        while (iterator.hasNext())
        {
            ((CountryBody) iterator.next()).dispose();
        }
        bodies.clear();
        // Textures created at runtime, such as the progress bar fill.
        Iterator iterator1 = disposables.iterator();
        while (iterator1.hasNext())
        {
            ((Disposable) iterator1.next()).dispose();
        }
        // Stage first, then the three sprite batches and the model batch.
        stage.dispose();
        backgroundRenderer.batch.dispose();
        batch.dispose();
        worldBatch.dispose();
        modelBatch.dispose();
    }

    /**
     * Flies the camera to the current city after a button answer and schedules the next step like
     * handlePick(). It differs in that it clears timeUp when the card leaves and adds the camera
     * controller back to input, since timeOut() took it out.
     */
    public final void focusTargetCountry()
    {
        CountryBody target = this.targetBody;
        // With no target body nothing is scheduled, and the round does not advance.
        if (target == null)
        {
            return;
        }
        // Same fly-to distance as a correct tap: largest extent x 1.6 scaled by the viewport, plus
        // 30, clamped to 34..65.
        float distance = MathUtils.clamp(Math.max(Math.max(target.bounds.getWidth(), this.targetBody.bounds.getHeight()), this.targetBody.bounds.getDepth()) * 1.6F
                * camera.viewportHeight / (float) (Math.tan(Math.toRadians(33.5)) * camera.viewportWidth * 2.0) + 30.0F, 34.0F, 65.0F);
        Vector3 position = currentCity.position;
        float latitude = (float) Math.toDegrees(Math.acos(position.y / position.len()));
        Vector3 position2 = currentCity.position;
        float longitude = (float) Math.toDegrees(MathUtils.atan2(position2.x, position2.z));
        // Stops any fling before flying to the city's latitude and longitude.
        OrbitCameraController controller = this.cameraController;
        OrbitCameraController.rollVelocity = 0.0F;
        OrbitCameraController.pitchVelocity = 0.0F;
        OrbitCameraController.panVelocity = 0.0F;
        controller.flyTo(longitude, latitude, distance);
        // After 2.2 s the highlight is cleared, the card slides out and hides, and timeUp is
        // cleared so the next city can time out again.
        mainTable.addAction(Actions.sequence(Actions.delay(2.5F - animationSpeed), Actions.run(new Runnable()
        {
            @Override
            public void run()
            {
                CityQuizScreen.this.selectedMarker.color.set(UiConstants.navy);
                CountryActor boundary = CityQuizScreen.this.selectedBoundary;
                if (boundary != null)
                {
                    ((ColorAttribute) boundary.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.white);
                }
                CityQuizScreen screen = CityQuizScreen.this;
                screen.selectedBoundary = null;
                screen.selectedBody = null;
                screen.cityCard.addAction(Actions.sequence(Actions.moveBy(screen.slideDistance, 0.0F, screen.animationSpeed, Interpolation.pow2Out),
                        Actions.hide()));
                CityQuizScreen.this.timeUp = false;
            }
        })));
        // Branches on the remaining count as handlePick() does.
        int remainingSize = remainingCities.size;
        Timer timer;
        Timer.Task task;
        if (remainingSize == 0)
        {
            GameAssets4.SoundHolder sounds = assets.sounds;
            sounds.stopSound(sounds.timerSound);
            // Nothing left: camera input stays off for the results.
            input.removeProcessor(this.cameraController);
            totalTime = (int) totalTime;
            saveResults();
            timer = Timer.instance();
            task = new Timer.Task()
            {
                @Override
                public void run()
                {
                    CityQuizScreen screen = CityQuizScreen.this;
                    screen.finished = true;
                    screen.showResults();
                }
            };
        }
        else if (remainingSize == 1)
        {
            timer = Timer.instance();
            task = new Timer.Task()
            {
                @Override
                public void run()
                {
                    GameAssets4.SoundHolder sounds = CityQuizScreen.this.assets.sounds;
                    sounds.loopSound(sounds.timerSound);
                    CityQuizScreen.this.hideLastCityLabel();
                    // Camera input returns for the final city.
                    CityQuizScreen.this.input.addProcessor(CityQuizScreen.this.cameraController);
                    CityQuizScreen.this.startIndicatorBlink();
                    CityQuizScreen.this.nextCity();
                    CityQuizScreen.this.lastCityLabel.setVisible(true);
                    CityQuizScreen screen = CityQuizScreen.this;
                    screen.lastCityLabel.setText(screen.assets.texts.get("LAST_CITY"));
                    CityQuizScreen.this.lastCityLabel.addAction(BlinkActions.blink(BlinkActions.BlinkType.DISAPPEAR_GENTLY_BLINK));
                }
            };
        }
        else
        {
            timer = Timer.instance();
            task = new Timer.Task()
            {
                @Override
                public void run()
                {
                    // Camera input returns before the next city's card slides in.
                    CityQuizScreen.this.input.addProcessor(CityQuizScreen.this.cameraController);
                    CityQuizScreen.this.startIndicatorBlink();
                    CityQuizScreen.this.nextCity();
                }
            };
        }
        // Waits penaltyDelay + 2.5 s before running the chosen task.
        timer.schedule(task, penaltyDelay + 2.5F);
    }

    /**
     * Idle camera motion on the results screen: if the camera is closer than the controller's base
     * distance it steps back along its view direction at 4 units per second, and it always turns
     * about the world Y axis at 3 degrees per second. At 60 fps that is about 0.067 units and 0.05
     * degrees per frame.
     */
    public void orbitCamera(float delta)
    {
        OrbitCameraController controller = this.cameraController;
        // Compares the controller's shared distance with its base distance.
        if (OrbitCameraController.cameraDistance < controller.baseDistance)
        {
            // Moving against the view direction pulls the camera away from the globe.
            cameraStep.set(camera.direction).scl(-4.0F * delta);
            camera.translate(cameraStep);
            this.cameraController.syncDistance();
            this.cameraController.applyTransform();
        }
        // The negative angle turns the camera one way around the globe.
        camera.rotateAround(Vector3.Zero, Vector3.Y, delta * -3.0F);
        camera.update();
    }

    /**
     * Builds a fresh style per button so restyling one button, as the answer code does, leaves the
     * others alone.
     */
    public TextButton.TextButtonStyle createAnswerStyle()
    {
        GameAssets4 gameAssets;
        Drawable up;
        // Up and checked share the answerUp drawable, down uses answerDown, and the caption font
        // draws the text.
        return new TextButton.TextButtonStyle(up = (gameAssets = this.assets).answerUp, gameAssets.answerDown, up, gameAssets.fonts.captionFont);
    }

    /**
     * Fills the answer buttons: slot 0 gets the right country, then up to two countries from the
     * same sight group in continent "as" minus some fixed ids, in random order. If that leaves
     * fewer than four, a second query takes random countries from the city's continent, excluding
     * the right one, those already chosen and "sin". The localField text names the column read for
     * display names.
     */
    public void loadAnswers()
    {
        // First pick: at most two similar countries that differ from the right answer.
        queryResult = database.query("SELECT _id, " + assets.texts.get("localField") + " FROM countries WHERE sight_group = '"
                + currentCity.sightGroup + "' AND NOT _id = '" + currentCity.countryCode
                + "' AND continent_id = 'as' AND NOT _id = 'tpe' AND NOT _id = 'sin' AND NOT _id = 'rus' ORDER BY RANDOM() LIMIT 2");
        // The buttons are shuffled first, so the right answer in slot 0 lands on a random button.
        answerButtons.shuffle();
        // After the shuffle, slot 0 is a random button, and it always gets the right answer.
        answerButtons.get(0).cityId = currentCity.countryCode;
        answerButtons.get(0).setText(currentCity.countryName);
        // index counts filled slots, starting at 1 after the right answer.
        int index = 1;
        while (queryResult.next())
        {
            answerButtons.get(index).cityId = queryResult.getString(0);
            answerButtons.get(index).setText(queryResult.getString(1));
            index++;
        }
        // Fewer than four filled: top up from the continent.
        if (index < 4)
        {
            // The second query always leaves out the right country and "sin".
            StringBuilder builder = new StringBuilder("SELECT _id, " + assets.texts.get("localField")
                    + " FROM countries WHERE continent_id = '" + currentCity.continentId + "' AND NOT _id = '" + currentCity.countryCode
                    + "' AND NOT _id = 'sin'");
            int previous = index;
            // Also excludes every distractor already placed, slots index-1 down to 1.
            while (previous > 1)
            {
                previous--;
                builder.append(" AND NOT _id = '" + answerButtons.get(previous).cityId + "'");
            }
            // Asks for exactly the missing count: 4 - index, so 3 when the first query returned
            // two and 1 when it returned none is wrong; none returned means index 1 and 3 are
            // requested.
            StringBuilder query = builder.append(" ORDER BY RANDOM() LIMIT " + (4 - index));
            queryResult = database.query(query.toString());
            while (queryResult.next())
            {
                answerButtons.get(index).cityId = queryResult.getString(0);
                answerButtons.get(index).setText(queryResult.getString(1));
                index++;
            }
        }
    }

    /**
     * Sets the fraction of cities done and tells the background renderer; with 3 solved and 7
     * remaining it is 3 / 10 = 0.3.
     */
    public void updateProgress()
    {
        int solved = solvedCount;
        // The float cast makes this a real division, not integer division.
        progress = (float) solved / (solved + remainingCount);
        backgroundRenderer.updateProgress();
    }

    /**
     * Brings the result panels back from exploration: camera input is removed, the highlight
     * reset, every panel slides back in over animationSpeed after 0.2 s, and the discover and menu
     * buttons become touchable after animationSpeed + 0.2 s.
     */
    public void returnToResults()
    {
        input.removeProcessor(cameraController);
        // Only the marker colour is reset here; the show-result listener already cleared the
        // outline and selection.
        selectedMarker.color.set(UiConstants.navy);
        resultsShown = true;
        Actor results = this.resultTable;
        DelayAction delay = Actions.delay(0.2F);
        float distance = slideDistance;
        float speed = animationSpeed;
        Interpolation.PowOut interpolation = Interpolation.pow2Out;
        // Each panel moves the opposite way from discover(), so they return to where they were.
        results.addAction(Actions.sequence(delay, Actions.moveBy(distance, 0.0F, speed, interpolation)));
        statsTable.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-slideDistance, 0.0F, animationSpeed, interpolation)));
        bonusTable.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(slideDistance, 0.0F, animationSpeed, interpolation)));
        discoverButton.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-slideDistance, 0.0F, animationSpeed, interpolation)));
        endMenuButton.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(slideDistance, 0.0F, animationSpeed, interpolation)));
        highscoreFrame.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-slideDistance, 0.0F, animationSpeed, interpolation)));
        progressTable.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-slideDistance, 0.0F, animationSpeed, interpolation)));
        bestScoreBar.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-slideDistance, 0.0F, animationSpeed, interpolation)));
        pointsTable.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-slideDistance, 0.0F, animationSpeed, interpolation)));
        // Enables the result buttons once the slides have had animationSpeed + 0.2 s.
        SequenceAction sequence = Actions.sequence();
        sequence.addAction(Actions.delay(animationSpeed + 0.2F));
        sequence.addAction(Actions.run(new Runnable()
        {
            @Override
            public void run()
            {
                Actor discover = CityQuizScreen.this.discoverButton;
                Touchable enabled = Touchable.enabled;
                discover.setTouchable(enabled);
                CityQuizScreen.this.endMenuButton.setTouchable(enabled);
            }
        }));
        stage.addAction(sequence);
    }

    /**
     * Finalises the run and writes it to the database. It computes seconds per city to one
     * decimal, adds the 2000 point unfailing bonus when there were no fails, clamps the score to
     * 0..maxPoints, then updates best score, averages and counters in users_as and adds the points
     * to the users total. bestScore keeps the previous best for the results screen.
     */
    public void saveResults()
    {
        int solved = solvedCount;
        // With no solved cities the average is left at -1 rather than dividing by zero.
        if (solved > 0)
        {
            // Truncates to one decimal: 437.8 s over 12 cities is 36.48, times 10 is 364.8, cut to
            // 364, times 0.1 is 36.4.
            secondsPerCity = (int) (totalTime * 1.0F / solved * 10.0F) * 0.1F;
        }
        // No fails in the whole run earns the unfailing flag and 2000 bonus points.
        if (failCount == 0)
        {
            unfailing = true;
            this.score += 2000.0F;
        }
        // The score is clamped and cut to whole points, so the bonus can never exceed maxPoints.
        this.score = (int) MathUtils.clamp(this.score, 0.0F, UiConstants.maxPoints);
        // Reads this player's stored best, its time and fails, and the running averages; nothing
        // is written if no row matches.
        if ((queryResult = database.query("SELECT bc_hscore_perc_time, bc_avg_perc_time, bc_hscore_points, bc_avg_fails, bc_hscore_fails FROM users_as WHERE name = '"
                + userName.replace("'", "''") + "'")).next())
        {
            float bestTime = queryResult.getFloat(0);
            float averageTime = queryResult.getFloat(1);
            int bestPoints = queryResult.getInt(2);
            float averageFails = queryResult.getFloat(3);
            int bestFails = queryResult.getInt(4);
            // Kept before it may change so showResults() compares against the old best.
            bestScore = bestPoints;
            float finalScore = this.score;
            // Only a strictly higher score replaces the best, and then this run's time and fails
            // are stored with it.
            if ((int) finalScore > bestPoints)
            {
                bestPoints = (int) finalScore;
                bestTime = secondsPerCity;
                newHighscore = true;
                bestFails = failCount;
            }
            // Averages use -1 as "no history": the first run stores the value as is; later ones
            // average old and new, so 40.0 and 36.4 give 38.2.
            float newAverageTime = averageTime < 0.0F ? secondsPerCity
                    : new BigDecimal((averageTime + secondsPerCity) * 0.5F).setScale(1, 4).floatValue();
            // The fail average works the same way, rounded to two decimals.
            float newAverageFails = averageFails < 0.0F ? failCount
                    : new BigDecimal((averageFails + failCount) * 0.5F).setScale(2, 4).floatValue();
            // Marks the run over, clears the saved timer, counts the completion, writes best and
            // averages and adds one unfailing run when earned.
            database.execute("UPDATE users_as SET bc_over = 1, bc_time = " + (int) totalTime
                    + ", bc_timer = 0, bc_completed = bc_completed + 1, bc_hscore_points = " + bestPoints
                    + ", bc_hscore_perc_time = " + bestTime + ", bc_avg_perc_time = " + newAverageTime
                    + ", bc_unfailing = bc_unfailing + " + (unfailing ? 1 : 0) + ", bc_points = " + (int) this.score
                    + ", bc_avg_fails = " + newAverageFails + ", bc_hscore_fails = " + bestFails + " WHERE name = '"
                    + userName.replace("'", "''") + "'");
            // The run's points are also added to the player's overall total.
            database.execute("UPDATE users SET points = points + " + (int) this.score + " WHERE name = '" + userName.replace("'", "''")
                    + "'");
        }
    }

    /**
     * Blocks until every queued asset has finished loading.
     */
    @Override
    public void finishLoading()
    {
        // update() returns true once the queue is empty, so this spins until then.
        while (!assets.assetManager.update()) {}
    }

    /**
     * Hides the last-city label and undoes any fade it was left in.
     */
    public void hideLastCityLabel()
    {
        // A zero-length fade-in queued and acted for one second restores full alpha at once.
        lastCityLabel.addAction(Actions.fadeIn(0.0F));
        // Acting here applies that alpha before the actions are cleared.
        lastCityLabel.act(1.0F);
        lastCityLabel.clearActions();
        // Hidden, with alpha back at 1, so the next show starts opaque.
        lastCityLabel.setVisible(false);
    }

    /**
     * Nothing to do when the app is paused.
     */
    @Override
    public void pause()
    {

    }

    /**
     * Starts an endless 11 s cycle where the timer and pause icon swap: timer visible 5 s, fades
     * out 0.5 s, hidden 5 s, fades back in 0.5 s, with the pause icon doing the reverse. Callers
     * use resetIndicators() first so the loops do not stack.
     */
    public void startIndicatorBlink()
    {
        // Sets the starting state: timer visible, pause icon hidden.
        timerTable.addAction(Actions.fadeIn(0.0F));
        pauseIcon.addAction(Actions.fadeOut(0.0F));
        // Timer: wait 5, fade out 0.5, wait 5, fade in 0.5, repeated.
        timerTable.addAction(Actions.forever(Actions.sequence(Actions.delay(5.0F), Actions.fadeOut(0.5F), Actions.delay(5.0F), Actions.fadeIn(0.5F))));
        // Pause icon: the mirror phase, so exactly one of the two shows outside the fades.
        pauseIcon.addAction(Actions.forever(Actions.sequence(Actions.delay(5.0F), Actions.fadeIn(0.5F), Actions.delay(5.0F), Actions.fadeOut(0.5F))));
    }

    /**
     * Keeps both cameras and the stage matched to the new size and rebuilds the background crop
     * when the skin is loaded.
     */
    @Override
    public void resize(int width, int height)
    {
        // Stored sizes follow the new screen, though layout sizes built in the constructor keep
        // their values.
        screenWidth = Gdx.graphics.getWidth();
        screenHeight = Gdx.graphics.getHeight();
        PerspectiveCamera perspectiveCamera = this.camera;
        // Both cameras get the new width and height.
        float viewportWidth = perspectiveCamera.viewportWidth = width;
        float viewportHeight = perspectiveCamera.viewportHeight = height;
        perspectiveCamera.update();
        OrthographicCamera orthographicCamera = this.overlayCamera;
        orthographicCamera.viewportWidth = viewportWidth;
        orthographicCamera.viewportHeight = viewportHeight;
        orthographicCamera.update();
        // The crop needs the "space_square" region from the skin, so it waits until the skin has
        // loaded.
        if (assets.assetManager.isLoaded("skins/sbs/sbs-skin.json"))
        {
            buildSpaceRegion(width, height);
        }
        // true recentres the stage camera on the new viewport.
        stage.getViewport().update(width, height, true);
    }

    // Crops the space texture to the screen diagonal so it can rotate without showing its edges.
    public void buildSpaceRegion(int width, int height)
    {
        // Diagonal in whole pixels; 1080x1920 gives 2202.
        int size = (int) Math.floor(Math.sqrt(width * width + height * height));
        diagonal = size;
        halfDiagonalX = size / 2;
        halfDiagonalY = size / 2;
        // Offsets centre the diagonal square on the screen: -561 and -141 for 1080x1920.
        offsetX = (int) (0.0F - (size - width) / 2.0F);
        offsetY = (int) (0.0F - (size - height) / 2.0F);
        // Reads the size of the square space region from the skin.
        int regionSize = assets.skin.getRegion("space_square").getRegionWidth();
        int fullSize = diagonal;
        // A region at least as large as the diagonal is cropped centrally to the diagonal; a 2400
        // region gives a 2202 crop starting at (99, 99).
        if (regionSize >= fullSize)
        {
            regionWidth = fullSize;
            regionHeight = fullSize;
            regionX = (regionSize - fullSize) / 2;
            regionY = (regionSize - fullSize) / 2;
        }
        else
        {
            // A smaller region is used whole, and render() stretches it to the diagonal; 2048
            // stays 2048.
            regionWidth = regionSize;
            regionHeight = regionSize;
            regionX = 0;
            regionY = 0;
        }
        // The crop is taken relative to the skin region, not the whole atlas page.
        spaceRegion = new TextureRegion(assets.skin.getRegion("space_square"), regionX, regionY, regionWidth, regionHeight);
    }

    /**
     * Creates everything that needs the GL context and assets: fonts, settings, cameras, batches,
     * linear atlas filters, the dice animation, the HUD, the camera controller and the input
     * chain. The camera starts at twice the base distance and is told to settle at 0.75 of it, so
     * the globe zooms in. GL state is set, then the run resumes: straight to results if nothing
     * remains, a last-city warning if one remains, otherwise the first card.
     */
    @Override
    public void show()
    {
        // Labels above countries are lifted by one line of the default font.
        labelOffset = (int) assets.fonts.defaultFont.getLineHeight();
        (preferences = Settings.instance).load();
        (overlayCamera = new OrthographicCamera(screenWidth, screenHeight)).position.set(0.0F, 0.0F, 0.0F);
        // y-down orthographic projection for overlay drawing.
        overlayCamera.setToOrtho(true);
        overlayCamera.update();
        // Separate batches: one for overlays, one without blending for the opaque background.
        batch = new SpriteBatch();
        (worldBatch = new SpriteBatch()).disableBlending();
        // Linear filtering on every atlas page smooths scaled UI and icons.
        TextureAtlas atlas = assets.skin.getAtlas();
        Iterator iterator = atlas.getTextures().iterator();
        while (iterator.hasNext())
        {
            GLTexture texture = (Texture) iterator.next();
            Texture.TextureFilter linear = Texture.TextureFilter.Linear;
            texture.setFilter(linear, linear);
        }
        // The dice frames come from the atlas regions named "dice".
        Array frames = atlas.findRegions("dice");
        // Each frame lasts 1/30 s and the animation loops.
        diceAnimation = new Animation<>(0.033333335F, frames, Animation.PlayMode.LOOP);
        // The HUD needs assets and fonts, so it is built before the cameras and input.
        buildHud();
        modelBatch = new ModelBatch();
        (this.camera = new PerspectiveCamera(67.0F, screenWidth, screenHeight)).position.set(0.0F, 36.0F, -75.0F);
        // Looks at the globe's centre at the origin from (0, 36, -75).
        this.camera.lookAt(0.0F, 0.0F, 0.0F);
        PerspectiveCamera perspectiveCamera = this.camera;
        perspectiveCamera.near = 0.1F;
        perspectiveCamera.update();
        // The controller gets this screen and the camera.
        this.cameraController = new OrbitCameraController(this, this.camera);
        ScreenGestureListener listener = gestureListener = new ScreenGestureListener(this);
        // Stage first so buttons take touches before the gesture listener and camera controller.
        InputMultiplexer gameInput = input = new InputMultiplexer(stage, listener, this.cameraController);
        Gdx.input.setInputProcessor(gameInput);
        // Keeps the direction but puts the camera at twice the base distance from the origin.
        this.camera.position.nor().scl(this.cameraController.baseDistance * 2.0F);
        this.camera.update();
        this.cameraController.applyTransform();
        OrbitCameraController controller = this.cameraController;
        // Target 0.75 base distance: the camera then zooms in toward the globe.
        controller.setTargetDistance(controller.baseDistance * 0.75F);
        // Corner touch areas: right 0.4 and left 0.3 of anchorSize around their anchors.
        rightHitArea = new HitArea(rightAnchor, anchorSize * 0.4F);
        leftHitArea = new HitArea(leftAnchor, anchorSize * 0.3F);
        // The glyph font used for city labels starts pale yellow.
        assets.fonts.glyphFont.setColor(UiConstants.paleYellow);
        // Enables polygon offset with factor and units 1 and sets viewport and line width for the
        // 3D pass.
        Gdx.gl.glEnable(32823);
        Gdx.gl.glPolygonOffset(1.0F, 1.0F);
        Gdx.gl.glViewport(0, 0, screenWidth, screenHeight);
        Gdx.gl.glEnable(34370);
        Gdx.gl.glLineWidth(1.0F);
        // Continues a run from whatever is left in remainingCities.
        int remaining = remainingCities.size;
        // Nothing left: the run is already complete, so results are saved and shown at once.
        if (remaining == 0)
        {
            totalTime = (int) totalTime;
            saveResults();
            input.removeProcessor(this.cameraController);
            finished = true;
            showResults();
            return;
        }
        // One city left: loop the timer sound and show the last-city text for 2.25 s, then fade it
        // out over 2.25 s.
        if (remaining == 1)
        {
            GameAssets4.SoundHolder sounds = assets.sounds;
            sounds.loopSound(sounds.timerSound);
            lastCityLabel.setText(assets.texts.get("LAST_CITY"));
            lastCityLabel.addAction(Actions.sequence(Actions.fadeIn(0.0F), Actions.show(), Actions.delay(2.25F), Actions.fadeOut(2.25F), Actions.hide()));
        }
        // Starts the first round.
        nextCity();
    }

    /**
     * Brings in the four answer buttons after a timeout: the globe's auto-rotation stops, buttons
     * are placed off screen alternately left and right, slide in one after another, and become
     * touchable once the last one arrives.
     */
    public final void showAnswerButtons()
    {
        // Stops automatic rotation so the globe stays still while answers are chosen.
        stopCameraMotion();
        // Reset to off screen, since earlier exits left them at various positions.
        Actor first = this.firstAnswerButton;
        first.setPosition(-slideDistance + padding, first.getY());
        Actor second = this.secondAnswerButton;
        second.setPosition(slideDistance + padding, second.getY());
        Actor third = this.thirdAnswerButton;
        third.setPosition(-slideDistance + padding, third.getY());
        Actor fourth = this.fourthAnswerButton;
        fourth.setPosition(slideDistance + padding, fourth.getY());
        // Visible only after being moved off screen, so no frame shows them in place.
        setAnswersVisible(true);
        Actor firstButton = this.firstAnswerButton;
        // Button i waits answerStagger x i x answerSlideTime; slot 0 waits 0, then 0.06, 0.12 and
        // 0.18 s by default.
        DelayAction delay = Actions.delay(answerStagger * 0.0F * answerSlideTime);
        float distance = slideDistance;
        float duration = answerSlideTime;
        Interpolation.PowOut interpolation = Interpolation.pow2Out;
        firstButton.addAction(Actions.sequence(delay, Actions.moveBy(distance, 0.0F, duration, interpolation)));
        this.secondAnswerButton.addAction(Actions.sequence(Actions.delay(answerStagger * 1.0F * answerSlideTime),
                Actions.moveBy(-slideDistance, 0.0F, answerSlideTime, interpolation)));
        this.thirdAnswerButton.addAction(Actions.sequence(Actions.delay(answerStagger * 2.0F * answerSlideTime),
                Actions.moveBy(slideDistance, 0.0F, answerSlideTime, interpolation)));
        this.fourthAnswerButton.addAction(Actions.sequence(Actions.delay(answerStagger * 3.0F * answerSlideTime),
                Actions.moveBy(-slideDistance, 0.0F, answerSlideTime, interpolation)));
        // Enables touch after the last button lands: 0.3 + 0.2 x 3 x 0.3 = 0.48 s by default.
        SequenceAction sequence = Actions.sequence();
        float slideTime = answerSlideTime;
        // The wait covers the last button's stagger plus its slide time.
        sequence.addAction(Actions.delay(slideTime + answerStagger * 3.0F * slideTime));
        sequence.addAction(Actions.run(new Runnable()
        {
            @Override
            public void run()
            {
                Iterator iterator = CityQuizScreen.this.answerButtons.iterator();
                while (iterator.hasNext())
                {
                    ((CityButton) iterator.next()).setTouchable(Touchable.enabled);
                }
            }
        }));
        stage.addAction(sequence);
    }

    /**
     * Inspects a tapped country after the run: clears the previous highlight, flies the camera
     * closer than in the quiz, highlights the country mint and collects its cities so render()
     * labels them. The country's distToAnnotate is set just beyond the fly-to distance, so its
     * city labels show once the camera arrives.
     */
    public final void inspectCountry(btCollisionObject object)
    {
        // Any earlier highlight is undone before switching selection.
        ColorAttribute marker = this.selectedMarker;
        if (marker != null)
        {
            marker.color.set(UiConstants.navy);
        }
        CountryActor boundary = this.selectedBoundary;
        if (boundary != null)
        {
            ((ColorAttribute) boundary.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.white);
        }
        // Every pickable object carries its CountryBody in userData.
        this.selectedBody = (CountryBody) object.userData;
        GameAssets4.SoundHolder sounds = assets.sounds;
        sounds.playSound(sounds.correctSound);
        // Same distance formula as the quiz but with 1.2 instead of 1.6, so inspection flies
        // closer; still clamped to 34..65.
        float distance = MathUtils.clamp(Math.max(Math.max(this.selectedBody.bounds.getWidth(), this.selectedBody.bounds.getHeight()), this.selectedBody.bounds.getDepth())
                * 1.2F * camera.viewportHeight / (float) (Math.tan(Math.toRadians(33.5)) * camera.viewportWidth * 2.0) + 30.0F, 34.0F, 65.0F);
        CountryBody body = this.selectedBody;
        // Labels for this country draw only while the camera is nearer than the flight distance +
        // 2; a flight to 51.5 gives 53.
        body.distToAnnotate = (int) distance + 2;
        Vector3 position = body.position;
        // Angles come from the country body's own position rather than a city.
        float latitude = (float) Math.toDegrees(Math.acos(position.y / position.len()));
        Vector3 position2 = this.selectedBody.position;
        float longitude = (float) Math.toDegrees(MathUtils.atan2(position2.x, position2.z));
        OrbitCameraController controller = this.cameraController;
        OrbitCameraController.rollVelocity = 0.0F;
        OrbitCameraController.pitchVelocity = 0.0F;
        OrbitCameraController.panVelocity = 0.0F;
        // Stops any fling, then starts the flight.
        controller.flyTo(longitude, latitude, distance);
        (this.selectedMarker = (ColorAttribute) this.selectedBody.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.markerHighlight);
        Iterator iterator = boundaries.iterator();
        while (iterator.hasNext())
        {
            CountryActor countryBoundary = (CountryActor) iterator.next();
            if (countryBoundary.tag.equals("bound_" + this.selectedBody.id))
            {
                this.selectedBoundary = countryBoundary;
                ((ColorAttribute) countryBoundary.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.mint);
            }
        }
        // Collects every city whose country code matches the inspected country.
        visibleCities.clear();
        Iterator iterator1 = cities.iterator();
        while (iterator1.hasNext())
        {
            CityData city = (CityData) iterator1.next();
            if (city.countryCode.equals(this.selectedBody.id))
            {
                visibleCities.add(city);
            }
        }
    }

    /**
     * Starts a round with the city at the head of remainingCities, which must not be empty. It
     * clears the answered flag, finds the matching country body as targetBody, hides and refills
     * the answer buttons, sets the camera to settle at 0.75 base distance and brings in the city
     * card.
     */
    @Override
    public void nextCity()
    {
        // New round, so the buttons take a click again.
        answered = false;
        currentCity = remainingCities.get(0);
        // First body whose id matches the city's country code becomes the target.
        Iterator iterator = countryBodies.iterator();
        while (iterator.hasNext())
        {
            CountryBody body = (CountryBody) iterator.next();
            if (body.id.equals(currentCity.countryCode))
            {
                targetBody = body;
                break;
            }
        }
        // Buttons stay hidden until time runs out.
        setAnswersVisible(false);
        // Texts and ids are filled now so the buttons are ready when shown.
        loadAnswers();
        OrbitCameraController controller = this.cameraController;
        // Camera settles at 0.75 of the base distance for the new round.
        controller.setTargetDistance(controller.baseDistance * 0.75F);
        showCityCard();
    }

    /**
     * Loads the current city's photo into the card and slides the card in from the left. The
     * previous photo is unloaded first; the new one comes from "pack1" under "cities/<id>.jpg" and
     * loads synchronously. If the file is missing the card shows "download_cities_pack", and if
     * loading throws it shows "crash_photo". When the card finishes moving, the timer and panning
     * start and the countdown is set.
     */
    public final void showCityCard()
    {
        // The article and country buttons appear only after the city is answered.
        infoButton.setVisible(false);
        wikiButton.setVisible(false);
        // Frees the last photo before loading the next, and waits for the unload to finish.
        if (assets.assetManager.isLoaded(photoFile.path()))
        {
            assets.assetManager.unload(photoFile.path());
            assets.assetManager.finishLoading();
        }
        // Asks the pack manager for the city's photo path inside "pack1".
        String path = screenManager.packs.findFile("pack1", "cities" + File.separator + currentCity.id + ".jpg");
        // Breaking out of the labelled block skips the fallback background once the photo is set.
        photo:
        {
            Table card;
            Skin skin;
            String drawable;
            // The photo is used only if a path was found and the file exists on disk.
            if (path != null && Gdx.files.absolute(path).exists())
            {
                FileHandle file = photoFile = new FileHandle(path);
                try
                {
                    // Loaded and awaited at once so the texture can be used on the next line.
                    assets.assetManager.load(file.path(), Texture.class);
                    assets.assetManager.finishLoading();
                    // Linear filtering smooths the photo when scaled to the card.
                    Texture texture = this.photoTexture = (Texture) assets.assetManager.get(photoFile.path());
                    Texture.TextureFilter linear = Texture.TextureFilter.Linear;
                    texture.setFilter(linear, linear);
                    // The photo fills the card as its background.
                    this.cityCard.setBackground(new TextureRegionDrawable(new TextureRegion(this.photoTexture)));
                    break photo;
                }
                catch (Exception e)
                {
                    // The error is printed and the card falls back to the "crash_photo" drawable.
                    e.printStackTrace();
                    card = this.cityCard;
                    skin = assets.skin;
                    drawable = "crash_photo";
                }
            }
            else
            {
                // No photo available: the card asks for the cities pack.
                card = this.cityCard;
                skin = assets.skin;
                drawable = "download_cities_pack";
            }
            // Applies whichever fallback drawable was chosen.
            card.setBackground(skin.getDrawable(drawable));
        }
        cityNameLabel.setText(currentCity.name);
        Label iconLabel;
        String icon;
        // The header icon shows only for cities flagged showIcon.
        if (currentCity.showIcon)
        {
            iconLabel = cityIconLabel;
            icon = "3";
        }
        else
        {
            iconLabel = cityIconLabel;
            icon = "";
        }
        iconLabel.setText(icon);
        // Population with digit grouping; the separator depends on the default locale, so 1234567
        // may read "1,234,567".
        populationLabel.setText(String.format("%,d", Integer.valueOf(currentCity.population)));
        // One draw lays out the new texts before the buttons are moved.
        stage.draw();
        // Resets every answer button to the neutral style, white text, no actions and no touch,
        // undoing the last round's markings.
        Iterator iterator = answerButtons.iterator();
        while (iterator.hasNext())
        {
            CityButton button = (CityButton) iterator.next();
            button.clearActions();
            button.getStyle().up = assets.answerUp;
            button.getStyle().checked = assets.answerUp;
            button.setTouchable(Touchable.disabled);
            button.getStyle().fontColor = Color.WHITE;
        }
        // Buttons go back off screen at alternate sides, ready for a later timeout.
        Actor first = this.firstAnswerButton;
        first.setPosition(-slideDistance + padding, first.getY());
        Actor second = this.secondAnswerButton;
        second.setPosition(slideDistance + padding, second.getY());
        Actor third = this.thirdAnswerButton;
        third.setPosition(-slideDistance + padding, third.getY());
        Actor fourth = this.fourthAnswerButton;
        fourth.setPosition(slideDistance + padding, fourth.getY());
        // Slide sound as the card starts moving.
        GameAssets4.SoundHolder sounds = assets.sounds;
        sounds.playSound(sounds.slideSound);
        // Clearing stops a still-running exit slide from a previous round.
        this.cityCard.clearActions();
        Actor card = this.cityCard;
        // Starts one full slide to the left and moves right by slideDistance to reach its layout
        // place.
        card.setPosition(-slideDistance + padding, card.getY());
        this.cityCard.setVisible(true);
        // After the animationSpeed slide the timer starts, panning is allowed, the solved counter
        // hides and the countdown is set.
        this.cityCard.addAction(Actions.sequence(Actions.moveBy(slideDistance, 0.0F, animationSpeed, Interpolation.pow2Out), Actions.run(new Runnable()
        {
            @Override
            public void run()
            {
                CityQuizScreen screen = CityQuizScreen.this;
                screen.cameraController.allowPan = true;
                screen.timerRunning = true;
                screen.cityTable.setVisible(false);
                CityQuizScreen screen2 = CityQuizScreen.this;
                // elapsedSeconds takes startSeconds, and the countdown is 60 minus that, never
                // below 5: 0 gives 60, 58 gives 5.
                screen2.countdown = Math.max(5.0F, 60.0F - (screen2.elapsedSeconds = screen2.startSeconds));
                CityQuizScreen screen3 = CityQuizScreen.this;
                screen3.countdownDisplay = screen3.countdown;
            }
        })));
    }

    /**
     * Builds and plays the results screen. It lays out the title, a row with solved cities and
     * total time, a seconds-per-city row, an unfailing badge row, discover and menu buttons, and a
     * gold score bar with the old best behind it and a coin counter over it. All rows start off
     * screen; the layout fades in over 1 s with confetti, the score row slides in at 4.5 s, stats
     * at 6.5 s, the bonus row at 8.5 s, the buttons at 10.5 s, and both become touchable at 10.8
     * s.
     */
    public void showResults()
    {
        // render() enters its results branch from here.
        resultsShown = true;
        resultsAnimating = true;
        (fadeOverlay = new Container<>()).setFillParent(true);
        // The overlay sits under the results layout in the same root stack.
        rootStack.addActor(fadeOverlay);
        (resultsLayout = new Table()).columnDefaults(0).width(contentWidth);
        // The first column of the results layout is fixed at contentWidth.
        resultsLayout.setFillParent(true);
        rootStack.addActor(resultsLayout);
        (this.titleLabel = new Label(assets.texts.get("GAME_COMPLETED"), assets.skin, "huge")).setAlignment(1);
        // Title padding: half padding plus two tiny paddings on top, a full padding below.
        resultsLayout.add(this.titleLabel).height(titleHeight).padTop(halfPadding + tinyPadding * 2).padBottom(padding).expandX().fill();
        resultsLayout.row();
        (this.resultTable = new Table()).setBackground(assets.skin.getDrawable("tint-125"));
        resultsLayout.add(this.resultTable).padBottom(padding).fillX();
        // Total time split the same way as in the HUD; hours appear only when nonzero.
        int total = (int) totalTime;
        seconds = total;
        minutes = total / 60 % 60;
        int totalHours = total / 3600;
        hours = totalHours;
        seconds = total % 60;
        Object[] args = new Object[3];
        String time;
        if (totalHours == 0)
        {
            args[0] = totalHours;
            args[1] = minutes;
            args[2] = seconds;
            time = String.format("%2$02d:%3$02d", args);
        }
        else
        {
            args[0] = totalHours;
            args[1] = minutes;
            args[2] = seconds;
            time = String.format("%1$d:%2$02d:%3$02d", args);
        }
        // Only the last digit of the solved count is passed to the "CITIES_IN" text, while the
        // full count is shown in its own label.
        int lastDigit = solvedCount % 10;
        this.resultTable.add(new Label(solvedCount + "   ", assets.skin, "caps-soft")).height(iconSize).padTop(halfPadding).right().expandX();
        // Three cells: count on the right, the text in the middle, time on the left.
        this.resultTable.add(new Label(assets.texts.format("CITIES_IN", Integer.valueOf(lastDigit)), assets.skin, "caps-shine")).height(iconSize)
                .padTop(halfPadding);
        this.resultTable.add(new Label("   " + time, assets.skin, "caps-soft")).height(iconSize).padTop(halfPadding).left().expandX();
        this.resultTable.row();
        Container line = new Container<>();
        line.setBackground(assets.skin.getDrawable("cyan"));
        // A cyan rule under the row, tinyPadding thick, across all three columns.
        this.resultTable.add(line).height(tinyPadding).colspan(3).expandX().fill().padTop(halfPadding);
        resultsLayout.row();
        (this.statsTable = new Table()).setBackground(assets.skin.getDrawable("tint-125"));
        // The stats row takes the spare vertical space of the layout.
        resultsLayout.add(this.statsTable).padBottom(padding).expandY().fill();
        this.statsTable.add().expandY();
        this.statsTable.row();
        Table iconTable = new Table();
        this.statsTable.add(iconTable).expandX().right();
        iconTable.add(new Label("S", assets.skin, "big-icons-shine")).right();
        // The seconds-per-city value with one decimal; its colour is chosen further down.
        Actor secondsPerCityLabel = new Label(String.format("%.1f", Float.valueOf(this.secondsPerCity)), assets.skin, "huge");
        secondsPerCityLabel.setColor(UiConstants.paleRose);
        this.statsTable.add(secondsPerCityLabel).height(screenHeight / 16).right().spaceRight(halfPadding).spaceLeft(halfPadding);
        Table captionTable = new Table();
        this.statsTable.add(captionTable).expandX().left();
        captionTable.add(new Label(assets.texts.get("SECONDS_PER"), assets.skin, "small-shine")).height(iconSize).left();
        captionTable.row();
        captionTable.add(new Label(assets.texts.get("CITY"), assets.skin, "small-shine")).height(iconSize).left();
        this.statsTable.row();
        this.statsTable.add().expandY();
        this.statsTable.row();
        Container line2 = new Container<>();
        line2.setBackground(assets.skin.getDrawable("cyan"));
        this.statsTable.add(line2).height(tinyPadding).colspan(3).expandX().fill();
        this.statsTable.row();
        resultsLayout.row();
        (this.bonusTable = new Table()).setBackground(assets.skin.getDrawable("tint-125"));
        // The bonus row is a tenth of the screen high, with the badge in a square cell of a
        // fifteenth.
        resultsLayout.add(this.bonusTable).height(screenHeight / 10).fill();
        this.bonusTable.add().colspan(3).expandY();
        this.bonusTable.row();
        this.bonusTable.add().height(screenHeight / 15).expandX();
        // Empty growing cells on both sides centre the badge.
        Container frame = unfailingFrame = new Container<>();
        this.bonusTable.add(frame).height(screenHeight / 15).width(screenHeight / 15).padRight(padding).padLeft(padding);
        (unfailingIcon = new Label("d", assets.skin, "big-icons")).setColor(unfailing ? UiConstants.gold : UiConstants.dimmed);
        // The badge is gold when the run was unfailing, dimmed otherwise.
        unfailingFrame.setActor(unfailingIcon);
        this.bonusTable.add().height(screenHeight / 15).expandX();
        this.bonusTable.row();
        this.bonusTable.add().colspan(3).expandY();
        this.bonusTable.row();
        Container line3 = new Container<>();
        line3.setBackground(assets.skin.getDrawable("cyan"));
        this.bonusTable.add(line3).height(tinyPadding).colspan(3).expandX().fill();
        this.bonusTable.row();
        resultsLayout.row();
        // Discover leads to free exploration; see discover().
        String discoverText = assets.texts.get("DISCOVER");
        (this.discoverButton = new TextButton(discoverText, assets.skin, "cyan-caps")).addListener(new ChangeListener()
        {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor)
            {
                GameAssets4.SoundHolder sounds = CityQuizScreen.this.assets.sounds;
                sounds.playSound(sounds.clickSound);
                if (CityQuizScreen.this.preferences.vibrationEnabled)
                {
                    Gdx.input.vibrate(75);
                }
                CityQuizScreen.this.discover();
            }
        });
        // Full-width buttons a twelfth of the screen high.
        resultsLayout.add(this.discoverButton).height(screenHeight / 12).fillX().padTop(padding);
        resultsLayout.row();
        (this.endMenuButton = new TextButton(assets.texts.get("RETURN_MENU"), assets.skin, "red-caps")).addListener(new ChangeListener()
        {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor)
            {
                if (CityQuizScreen.this.preferences.vibrationEnabled)
                {
                    Gdx.input.vibrate(75);
                }
                CityQuizScreen.this.assets.extras.onReturnToMenu();
                CityQuizScreen.this.returnToMenu();
            }
        });
        resultsLayout.add(this.endMenuButton).height(screenHeight / 12).fillX().padTop(padding);
        resultsLayout.row();
        // Both stay untouchable until the slide-in timeline ends.
        Actor discover = this.discoverButton;
        Touchable disabled = Touchable.disabled;
        discover.setTouchable(disabled);
        this.endMenuButton.setTouchable(disabled);
        // Gold-bordered frame that marks where the score bar goes.
        this.highscoreFrame.setBackground(assets.skin.getDrawable("gold-border"));
        resultsLayout.add(this.highscoreFrame).height(screenHeight / 12).expandX().fill().padTop(padding).padBottom(padding);
        // One draw lays out the frame so its position and size can be copied below.
        stage.draw();
        // The bar, best-score bar and counter are stage actors laid over the frame, not cells of
        // it.
        stage.addActor(progressTable);
        progressTable.setBounds(this.highscoreFrame.getX(), this.highscoreFrame.getY(), this.highscoreFrame.getWidth(), this.highscoreFrame.getHeight());
        // A 1-pixel-wide gold pixmap as tall as the frame makes the bar fill texture.
        Pixmap pixmap = new Pixmap(1, (int) this.highscoreFrame.getHeight(), Pixmap.Format.RGBA8888);
        Color gold = UiConstants.gold;
        pixmap.setColor(gold);
        pixmap.fill();
        Texture barTexture = new Texture(pixmap);
        // The texture is kept for disposal; the pixmap can go once the texture exists.
        disposables.add(barTexture);
        TextureRegionDrawable barDrawable = new TextureRegionDrawable(new TextureRegion(barTexture));
        pixmap.dispose();
        // Only knobBefore is set, so the bar draws just the filled part.
        ProgressBar.ProgressBarStyle style = new ProgressBar.ProgressBarStyle();
        style.knobBefore = barDrawable;
        // Range 0..maxPoints in steps of 1.
        ProgressBar bar = progressBar = new ProgressBar(0.0F, UiConstants.maxPoints, 1.0F, false, style);
        progressTable.add(bar).expandX().fill();
        // Starts at the pre-bonus target score; the bonus animation later raises it to the final
        // score.
        progressBar.setValue(MathUtils.clamp(targetScore, 0, UiConstants.maxPoints));
        // The points label may follow the bar only up to this value.
        highscoreDisplayed = MathUtils.clamp(targetScore, 0, UiConstants.maxPoints);
        bestScoreBar.setBackground(assets.skin.getDrawable("gold"));
        // Half-transparent gold bar showing the old best.
        bestScoreBar.addAction(Actions.alpha(0.5F));
        resultsLayout.addActor(bestScoreBar);
        // Width is the frame width scaled by bestScore / maxPoints, so a best of a quarter of
        // maxPoints on a 900-wide frame draws 225.
        bestScoreBar.setBounds(this.highscoreFrame.getX(), this.highscoreFrame.getY(), this.highscoreFrame.getWidth() * bestScore / UiConstants.maxPoints,
                this.highscoreFrame.getHeight());
        // Sent behind so the frame border and bar draw over it.
        bestScoreBar.toBack();
        // Coin icon and points counter centred over the bar.
        stage.addActor(pointsTable);
        pointsTable.setBounds(this.highscoreFrame.getX(), this.highscoreFrame.getY(), this.highscoreFrame.getWidth(), this.highscoreFrame.getHeight());
        pointsTable.toFront();
        pointsTable.add().expandX();
        // Two stacked glyphs, a coin and a symbol, make the coin icon.
        Stack coinStack = new Stack();
        Label coin = new Label("B", assets.skin, "big-icons");
        coin.setColor(gold);
        coin.setAlignment(1);
        coinStack.add(coin);
        Label coinSymbol = new Label("$", assets.skin, "big-icons");
        coinSymbol.setColor(UiConstants.coinSymbol);
        coinSymbol.setAlignment(1);
        coinSymbol.toFront();
        coinStack.add(coinSymbol);
        pointsTable.add(coinStack).height(screenHeight / 16).width(screenHeight / 16).padRight(screenWidth / 50);
        Label points = pointsLabel = new Label("0", assets.skin, "caps");
        pointsTable.add(points);
        pointsTable.add().expandX();
        // Right-aligned bonus text over the bar, hidden until the bonus animation.
        Table bonusRow = new Table();
        stage.addActor(bonusRow);
        bonusRow.setBounds(this.highscoreFrame.getX(), this.highscoreFrame.getY(), this.highscoreFrame.getWidth(), this.highscoreFrame.getHeight());
        bonusRow.toFront();
        bonusLabel = new Label("+200", assets.skin, "caps");
        bonusRow.right();
        bonusRow.add(bonusLabel).padRight(padding);
        bonusLabel.setVisible(false);
        // The end-screen buttons are built now and moved off screen below.
        buildEndButtons();
        // Menu button goes up past the top edge by its height plus half padding.
        Actor menu = this.menuButton;
        menu.setPosition(menu.getX(), this.menuButton.getY() + screenHeight / 12 + halfPadding);
        // Show-result button goes down past the bottom edge by the same amount.
        Actor result = this.showResultButton;
        result.setPosition(result.getX(), this.showResultButton.getY() - screenHeight / 12 - halfPadding);
        // Every results row starts off screen and slides in later.
        Actor results = this.resultTable;
        // Rows alternate sides; the extra two paddings line up with the column's inset, so a slide
        // of slideDistance brings them back into place.
        results.setPosition(slideDistance + padding * 2, results.getY());
        Actor stats = this.statsTable;
        stats.setPosition(-slideDistance + padding * 2, stats.getY());
        Actor bonus = this.bonusTable;
        bonus.setPosition(slideDistance + padding * 2, bonus.getY());
        Actor discover2 = this.discoverButton;
        discover2.setPosition(-slideDistance + padding * 2, discover2.getY());
        Actor endMenu = this.endMenuButton;
        endMenu.setPosition(slideDistance + padding * 2, endMenu.getY());
        Actor highscore = this.highscoreFrame;
        highscore.setPosition(-slideDistance + padding * 2, highscore.getY());
        // The overlay actors follow the frame off screen at its height.
        progressTable.setPosition(-slideDistance + padding * 2, this.highscoreFrame.getY());
        bestScoreBar.setPosition(-slideDistance + padding * 2, this.highscoreFrame.getY());
        pointsTable.setPosition(-slideDistance + padding * 2, this.highscoreFrame.getY());
        // The overlay shows the "green-fat-border" drawable.
        fadeOverlay.setBackground(assets.skin.getDrawable("green-fat-border"));
        Actor title = this.titleLabel;
        Color mint = UiConstants.mint;
        title.setColor(mint);
        // Seconds per city colours: up to 40 mint, up to 80 pale yellow, up to 120 bright orange,
        // above that the error colour.
        float perCity = this.secondsPerCity;
        if (perCity <= 40.0F)
        {
            secondsPerCityLabel.setColor(mint);
        }
        else
        {
            secondsPerCityLabel.setColor(perCity <= 80.0F ? UiConstants.paleYellow : perCity <= 120.0F ? UiConstants.orangeBright : UiConstants.wrongColor);
        }
        // Act and draw once with the off-screen positions before hiding the layout.
        stage.act();
        stage.draw();
        // The layout is snapped transparent, then faded in by the timeline below.
        resultsLayout.addAction(Actions.fadeOut(0.0F));
        stage.act();
        // Stops the timer blink before the HUD fades.
        resetIndicators();
        // HUD score, counter, time and timer fade out over 0.5 s and hide.
        scoreTable.addAction(Actions.sequence(Actions.delay(-0.5F), Actions.fadeOut(0.5F), Actions.hide()));
        cityTable.addAction(Actions.sequence(Actions.delay(-0.5F), Actions.fadeOut(0.5F), Actions.hide()));
        timeLabel.addAction(Actions.sequence(Actions.delay(-0.5F), Actions.fadeOut(0.5F), Actions.hide()));
        timerTable.addAction(Actions.sequence(Actions.delay(-0.5F), Actions.fadeOut(0.5F), Actions.hide()));
        // The timeline: show overlay and play the completed sound, fade in over 1 s, tint and
        // start confetti, wait 3.5 s, then call the game-completed hook.
        resultsLayout.addAction(Actions.sequence(Actions.delay(0.0F), Actions.run(new Runnable()
        {
            @Override
            public void run()
            {
                CityQuizScreen.this.fadeOverlay.setVisible(true);
                GameAssets4.SoundHolder sounds = CityQuizScreen.this.assets.sounds;
                sounds.playSound(sounds.completedSound);
            }
        }), Actions.fadeIn(1.0F), Actions.run(new Runnable()
        {
            @Override
            public void run()
            {
                // Tint the confetti emitters with the result colors.
                float[] colors = ((ParticleEmitter) CityQuizScreen.this.assets.confettiEffect.getEmitters().get(0)).getTint().getColors();
                // Each of emitters 0 to 5 gets its first tint colour set to a result colour
                // lightened by 0.1 per channel and clamped to 1; the effect needs at least six
                // emitters.
                Color paleYellow = UiConstants.paleYellow;
                colors[0] = MathUtils.clamp(paleYellow.r + 0.1F, 0.0F, 1.0F);
                colors[1] = MathUtils.clamp(paleYellow.g + 0.1F, 0.0F, 1.0F);
                colors[2] = MathUtils.clamp(paleYellow.b + 0.1F, 0.0F, 1.0F);
                float[] colors1 = ((ParticleEmitter) CityQuizScreen.this.assets.confettiEffect.getEmitters().get(1)).getTint().getColors();
                Color spaceTint = UiConstants.spaceTint;
                colors1[0] = MathUtils.clamp(spaceTint.r + 0.1F, 0.0F, 1.0F);
                colors1[1] = MathUtils.clamp(spaceTint.g + 0.1F, 0.0F, 1.0F);
                colors1[2] = MathUtils.clamp(spaceTint.b + 0.1F, 0.0F, 1.0F);
                float[] colors2 = ((ParticleEmitter) CityQuizScreen.this.assets.confettiEffect.getEmitters().get(2)).getTint().getColors();
                Color mintColor = UiConstants.mint;
                colors2[0] = MathUtils.clamp(mintColor.r + 0.1F, 0.0F, 1.0F);
                colors2[1] = MathUtils.clamp(mintColor.g + 0.1F, 0.0F, 1.0F);
                colors2[2] = MathUtils.clamp(mintColor.b + 0.1F, 0.0F, 1.0F);
                float[] colors3 = ((ParticleEmitter) CityQuizScreen.this.assets.confettiEffect.getEmitters().get(3)).getTint().getColors();
                Color fourthColor = Color.CYAN;
                colors3[0] = MathUtils.clamp(fourthColor.r + 0.1F, 0.0F, 1.0F);
                colors3[1] = MathUtils.clamp(fourthColor.g + 0.1F, 0.0F, 1.0F);
                colors3[2] = MathUtils.clamp(fourthColor.b + 0.1F, 0.0F, 1.0F);
                float[] colors4 = ((ParticleEmitter) CityQuizScreen.this.assets.confettiEffect.getEmitters().get(4)).getTint().getColors();
                Color wrongColor = UiConstants.wrongColor;
                colors4[0] = MathUtils.clamp(wrongColor.r + 0.1F, 0.0F, 1.0F);
                colors4[1] = MathUtils.clamp(wrongColor.g + 0.1F, 0.0F, 1.0F);
                colors4[2] = MathUtils.clamp(wrongColor.b + 0.1F, 0.0F, 1.0F);
                float[] colors5 = ((ParticleEmitter) CityQuizScreen.this.assets.confettiEffect.getEmitters().get(5)).getTint().getColors();
                Color orangeBright = UiConstants.orangeBright;
                colors5[0] = MathUtils.clamp(orangeBright.r + 0.1F, 0.0F, 1.0F);
                colors5[1] = MathUtils.clamp(orangeBright.g + 0.1F, 0.0F, 1.0F);
                colors5[2] = MathUtils.clamp(orangeBright.b + 0.1F, 0.0F, 1.0F);
                // Starts the confetti after tinting so the first particles already have the new
                // colours.
                CityQuizScreen.this.assets.confettiEffect.start();
            }
        }), Actions.delay(3.5F), Actions.run(new Runnable()
        {
            @Override
            public void run()
            {
                // Extras hook for the completed run.
                CityQuizScreen.this.assets.extras.onGameCompleted();
            }
        })));
        // At 4.5 s the result row slides in with a sound, together with the score frame, bar, best
        // bar and counter.
        Actor resultRow = this.resultTable;
        DelayAction delay = Actions.delay(4.5F);
        RunnableAction slideSound = Actions.run(new Runnable()
        {
            @Override
            public void run()
            {
                GameAssets4.SoundHolder sounds = CityQuizScreen.this.assets.sounds;
                sounds.playSound(sounds.slideSound);
            }
        });
        float left = -slideDistance;
        float speed = animationSpeed;
        Interpolation.PowOut interpolation = Interpolation.pow2Out;
        // Every results slide uses the pow2Out curve over animationSpeed.
        resultRow.addAction(Actions.sequence(delay, slideSound, Actions.moveBy(left, 0.0F, speed, interpolation)));
        this.highscoreFrame.addAction(Actions.sequence(Actions.delay(4.5F), Actions.moveBy(slideDistance, 0.0F, animationSpeed, interpolation)));
        progressTable.addAction(Actions.sequence(Actions.delay(4.5F), Actions.moveBy(slideDistance, 0.0F, animationSpeed, interpolation)));
        bestScoreBar.addAction(Actions.sequence(Actions.delay(4.5F), Actions.moveBy(slideDistance, 0.0F, animationSpeed, interpolation)));
        pointsTable.addAction(Actions.sequence(Actions.delay(4.5F), Actions.moveBy(slideDistance, 0.0F, animationSpeed, interpolation)));
        // The stats row follows at 6.5 s.
        this.statsTable.addAction(Actions.sequence(Actions.delay(6.5F), Actions.run(new Runnable()
        {
            @Override
            public void run()
            {
                GameAssets4.SoundHolder sounds = CityQuizScreen.this.assets.sounds;
                sounds.playSound(sounds.slideSound);
            }
        }), Actions.moveBy(slideDistance, 0.0F, animationSpeed, interpolation)));
        // An unfailing run plays the bonus: badge blink, "+2000" text, and the bar filling to the
        // final score over 2 s with a looping counter sound.
        if (unfailing)
        {
            // At 8.5 s the bonus row slides in; the bonus effects follow when it arrives.
            this.bonusTable.addAction(Actions.sequence(Actions.delay(8.5F), Actions.run(new Runnable()
            {
                @Override
                public void run()
                {
                    GameAssets4.SoundHolder sounds = CityQuizScreen.this.assets.sounds;
                    sounds.playSound(sounds.slideSound);
                }
            }), Actions.moveBy(-slideDistance, 0.0F, animationSpeed, interpolation), Actions.run(new Runnable()
            {
                @Override
                public void run()
                {
                    GameAssets4.SoundHolder sounds = CityQuizScreen.this.assets.sounds;
                    sounds.playSound(sounds.bonusSound);
                    CityQuizScreen.this.unfailingIcon.addAction(BlinkActions.blink(BlinkActions.BlinkType.APPEAR_FAST_BLINK));
                    CityQuizScreen.this.bonusLabel.setText("+2000");
                    CityQuizScreen.this.bonusLabel.addAction(Actions.sequence(Actions.fadeOut(0.0F), Actions.show(), Actions.fadeIn(0.5F)));
                }
            }), Actions.delay(0.2F), Actions.run(new Runnable()
            {
                @Override
                public void run()
                {
                    GameAssets4.SoundHolder sounds = CityQuizScreen.this.assets.sounds;
                    // The counter sound loops while the bar animates and stops 2 s later.
                    sounds.loopSound(sounds.counterSound);
                    // With an animate duration set, setValue fills the bar over 2 s; render()
                    // copies its visual value into the points label.
                    CityQuizScreen.this.progressBar.setAnimateDuration(2.0F);
                    CityQuizScreen.this.progressBar.setValue((int) CityQuizScreen.this.score);
                    CityQuizScreen screen = CityQuizScreen.this;
                    // The label may now follow the bar up to the final score.
                    screen.highscoreDisplayed = (int) screen.score;
                }
            }), Actions.delay(2.0F), Actions.run(new Runnable()
            {
                @Override
                public void run()
                {
                    GameAssets4.SoundHolder sounds = CityQuizScreen.this.assets.sounds;
                    sounds.stopSound(sounds.counterSound);
                    // The "+2000" fades out once the bar has filled.
                    CityQuizScreen.this.bonusLabel.addAction(Actions.sequence(Actions.fadeOut(0.5F), Actions.hide()));
                }
            })));
        }
        else
        {
            // Without the bonus, the row just slides in at 8.5 s and the bar stays at the
            // pre-bonus value.
            this.bonusTable.addAction(Actions.sequence(Actions.delay(8.5F), Actions.run(new Runnable()
            {
                @Override
                public void run()
                {
                    GameAssets4.SoundHolder sounds = CityQuizScreen.this.assets.sounds;
                    sounds.playSound(sounds.slideSound);
                }
            }), Actions.moveBy(-slideDistance, 0.0F, animationSpeed, interpolation)));
        }
        // Title choice after the slides: maxPoints reached, best equalled, best beaten, or
        // otherwise the title stays as it is.
        float finalScore = this.score;
        Actor titleActor;
        DelayAction titleDelay;
        AlphaAction fade;
        Runnable runnable;
        // All three special titles wait 8.5 + animationSpeed + 2 = 10.8 s, fade the title out over
        // 0.25 s, play the highscore sound after 0.2 s and show a blinking message.
        if ((int) finalScore >= UiConstants.maxPoints)
        {
            titleActor = this.titleLabel;
            // The delay puts the message after the bonus bar has finished filling.
            titleDelay = Actions.delay(8.5F + animationSpeed + 2.0F);
            fade = Actions.fadeOut(0.25F);
            runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    Timer.instance().schedule(new Timer.Task()
                    {
                        @Override
                        public void run()
                        {
                            GameAssets4.SoundHolder sounds = CityQuizScreen.this.assets.sounds;
                            sounds.playSound(sounds.highscoreSound);
                        }
                    }, 0.2F);
                    // The message replaces everything in mainTable, placed at the top with the
                    // same padding as the title.
                    Label message = new Label(CityQuizScreen.this.assets.texts.get("MAX_POINTS"), CityQuizScreen.this.assets.skin, "huge");
                    message.setColor(CityQuizScreen.this.titleLabel.getColor());
                    message.setAlignment(1);
                    // Clearing mainTable removes the HUD tables it still holds.
                    CityQuizScreen.this.mainTable.clear();
                    CityQuizScreen.this.mainTable.top();
                    Cell cell = CityQuizScreen.this.mainTable.add(message).height(CityQuizScreen.this.titleHeight);
                    CityQuizScreen screen = CityQuizScreen.this;
                    cell.padTop(screen.halfPadding + screen.tinyPadding * 2).padBottom(CityQuizScreen.this.padding).expandX().fill();
                    message.addAction(Actions.fadeOut(0.0F));
                    message.addAction(BlinkActions.blink(BlinkActions.BlinkType.FOREVER_BLINK));
                }
            };
            titleActor.addAction(Actions.sequence(titleDelay, fade, Actions.run(runnable)));
        }
        else
        {
            // bestScore holds the best read before this run was saved, so equality means a
            // repeated highscore.
            int best = bestScore;
            // Same score as the old best gets the repeat message.
            if ((int) finalScore == best)
            {
                titleActor = this.titleLabel;
                titleDelay = Actions.delay(8.5F + animationSpeed + 2.0F);
                fade = Actions.fadeOut(0.25F);
                runnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Timer.instance().schedule(new Timer.Task()
                        {
                            @Override
                            public void run()
                            {
                                GameAssets4.SoundHolder sounds = CityQuizScreen.this.assets.sounds;
                                sounds.playSound(sounds.highscoreSound);
                            }
                        }, 0.2F);
                        Label message = new Label(CityQuizScreen.this.assets.texts.get("REPEAT_OF_HIGHSCORE"), CityQuizScreen.this.assets.skin, "huge");
                        message.setColor(CityQuizScreen.this.titleLabel.getColor());
                        message.setAlignment(1);
                        CityQuizScreen.this.mainTable.clear();
                        CityQuizScreen.this.mainTable.top();
                        Cell cell = CityQuizScreen.this.mainTable.add(message).height(CityQuizScreen.this.titleHeight);
                        CityQuizScreen screen = CityQuizScreen.this;
                        cell.padTop(screen.halfPadding + screen.tinyPadding * 2).padBottom(CityQuizScreen.this.padding).expandX().fill();
                        message.addAction(Actions.fadeOut(0.0F));
                        message.addAction(BlinkActions.blink(BlinkActions.BlinkType.FOREVER_BLINK));
                    }
                };
                titleActor.addAction(Actions.sequence(titleDelay, fade, Actions.run(runnable)));
            }
            else if ((int) finalScore > best)
            {
                titleActor = this.titleLabel;
                titleDelay = Actions.delay(8.5F + animationSpeed + 2.0F);
                fade = Actions.fadeOut(0.25F);
                runnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Timer.instance().schedule(new Timer.Task()
                        {
                            @Override
                            public void run()
                            {
                                GameAssets4.SoundHolder sounds = CityQuizScreen.this.assets.sounds;
                                sounds.playSound(sounds.highscoreSound);
                            }
                        }, 0.2F);
                        Label message = new Label(CityQuizScreen.this.assets.texts.get("NEW_HIGHSCORE"), CityQuizScreen.this.assets.skin, "huge");
                        message.setColor(CityQuizScreen.this.titleLabel.getColor());
                        message.setAlignment(1);
                        CityQuizScreen.this.mainTable.clear();
                        CityQuizScreen.this.mainTable.top();
                        Cell cell = CityQuizScreen.this.mainTable.add(message).height(CityQuizScreen.this.titleHeight);
                        CityQuizScreen screen = CityQuizScreen.this;
                        cell.padTop(screen.halfPadding + screen.tinyPadding * 2).padBottom(CityQuizScreen.this.padding).expandX().fill();
                        message.addAction(Actions.fadeOut(0.0F));
                        message.addAction(BlinkActions.blink(BlinkActions.BlinkType.FOREVER_BLINK));
                    }
                };
                titleActor.addAction(Actions.sequence(titleDelay, fade, Actions.run(runnable)));
            }
        }
        // At 10.5 s the discover and menu buttons slide in from opposite sides, with a sound on
        // discover.
        this.discoverButton.addAction(Actions.sequence(Actions.delay(10.5F), Actions.run(new Runnable()
        {
            @Override
            public void run()
            {
                GameAssets4.SoundHolder sounds = CityQuizScreen.this.assets.sounds;
                sounds.playSound(sounds.slideSound);
            }
        }), Actions.moveBy(slideDistance, 0.0F, animationSpeed, interpolation)));
        this.endMenuButton.addAction(Actions.sequence(Actions.delay(10.5F), Actions.moveBy(-slideDistance, 0.0F, animationSpeed, interpolation)));
        // At animationSpeed + 10.5 s, 10.8 by default, both buttons become touchable and the
        // results animation flag is cleared.
        SequenceAction sequence = Actions.sequence();
        sequence.addAction(Actions.delay(animationSpeed + 6.0F + 4.5F));
        sequence.addAction(Actions.run(new Runnable()
        {
            @Override
            public void run()
            {
                Actor discoverActor = CityQuizScreen.this.discoverButton;
                Touchable enabled = Touchable.enabled;
                discoverActor.setTouchable(enabled);
                CityQuizScreen.this.endMenuButton.setTouchable(enabled);
                // isAnimating() now reports the results as settled.
                CityQuizScreen.this.resultsAnimating = false;
            }
        }));
        stage.addAction(sequence);
        // One act starts the queued actions right away.
        stage.act();
    }

    /**
     * Stores the run state so it can resume: total time, seconds on the current city and points,
     * then releases everything.
     */
    @Override
    public void hide()
    {
        // A solved current city saves a timer of zero, so a resumed run starts the next city
        // fresh.
        CityData city = this.currentCity;
        if (city != null && city.solved)
        {
            elapsedSeconds = 0.0F;
        }
        // The user name's single quotes are doubled for the string literal.
        database.execute("UPDATE users_as SET bc_time = " + (int) totalTime + ", bc_timer = " + (int) elapsedSeconds + ", bc_points = " + (int) score
                + " WHERE name = '" + userName.replace("'", "''") + "'");
        // The same release as dispose().
        disposeAll();
    }

    /**
     * One frame: a capped time step, camera update, the rotating background, the 3D pass with
     * frustum culling, the selected country redrawn on top, country labels and particle effects,
     * then mode-dependent overlays. While the quiz runs it advances the timers and may call
     * timeOut(); on results it orbits the camera; in exploration it labels the inspected country's
     * cities. Finally the HUD time, score and countdown counters catch up and the stage acts and
     * draws.
     */
    @Override
    public void render(float delta)
    {
        // Caps the step at 1/30 s, so a 0.1 s hitch counts as 0.033 s for timers and animations.
        float step = Math.min(0.033333335F, delta);
        // Drives the background rotation and the dice frame.
        elapsedTime += step;
        // The camera controller advances before anything is drawn.
        cameraController.update(step);
        Gdx.gl.glClear(16640);
        // The background square is drawn at the offsets from buildSpaceRegion() and rotated about
        // its centre.
        this.worldBatch.begin();
        SpriteBatch backgroundBatch = this.worldBatch;
        TextureRegion region = this.spaceRegion;
        float x = offsetX;
        float y = offsetY;
        float originX = halfDiagonalX;
        float originY = halfDiagonalY;
        int size = diagonal;
        // Rotation in degrees grows 0.8 per second of elapsedTime.
        backgroundBatch.draw(region, x, y, originX, originY, size, size, 1.0F, 1.0F, elapsedTime * 0.8F);
        this.worldBatch.end();
        Gdx.gl.glEnable(3042);
        // Background effects draw between the space image and the globe.
        backgroundRenderer.drawBackground();
        // Landmarks, bodies and outlines are drawn only if their bounds are in the camera frustum.
        modelBatch.begin(camera);
        Iterator iterator = landmarks.iterator();
        while (iterator.hasNext())
        {
            CountryActor landmark = (CountryActor) iterator.next();
            if (camera.frustum.boundsInFrustum(landmark.bounds))
            {
                modelBatch.render(landmark);
            }
        }
        Iterator iterator1 = bodies.iterator();
        while (iterator1.hasNext())
        {
            CountryBody body = (CountryBody) iterator1.next();
            if (camera.frustum.boundsInFrustum(body.bounds))
            {
                modelBatch.render(body);
            }
        }
        Iterator iterator2 = boundaries.iterator();
        while (iterator2.hasNext())
        {
            CountryActor boundary = (CountryActor) iterator2.next();
            if (!camera.frustum.boundsInFrustum(boundary.bounds))
            {
                continue;
            }
            modelBatch.render(boundary);
        }
        // Aura effects are drawn without a frustum check.
        Iterator iterator3 = effects.iterator();
        while (iterator3.hasNext())
        {
            AuraActor effect = (AuraActor) iterator3.next();
            modelBatch.render(effect);
        }
        modelBatch.end();
        Gdx.gl.glEnable(3042);
        // Rings and glow draw over the globe.
        backgroundRenderer.drawRings();
        backgroundRenderer.drawGlow();
        // While a country is selected, its body and outline are drawn again after a clear, with
        // outlines 2 px wide, then the width returns to 1.
        if (selectedBoundary != null)
        {
            // Draw the selected country and its outline again on top.
            Gdx.gl.glClear(256);
            Gdx.gl.glLineWidth(2.0F);
            modelBatch.begin(camera);
            modelBatch.render(selectedBody);
            modelBatch.render(selectedBoundary);
            modelBatch.end();
            Gdx.gl.glLineWidth(1.0F);
            Gdx.gl.glEnable(3042);
        }
        // The overlay draws before the 2D labels.
        backgroundRenderer.drawOverlay();
        this.batch.begin();
        // Country names appear only once the camera is closer than 70.
        if (OrbitCameraController.cameraDistance < 70.0F)
        {
            Iterator iterator4 = countryBodies.iterator();
            while (iterator4.hasNext())
            {
                CountryBody body = (CountryBody) iterator4.next();
                // Only countries of continent "as" are labelled.
                if (!body.continentId.equals("as"))
                {
                    continue;
                }
                this.tmpVector.set(camera.position);
                // A label needs the country within labelRange of the camera and the camera nearer
                // than the country's distToAnnotate.
                if (this.tmpVector.sub(body.position).len() < labelRange && OrbitCameraController.cameraDistance < body.distToAnnotate)
                {
                    this.tmpVector.set(body.position);
                    // Projects the 3D position to screen coordinates for the text.
                    camera.project(this.tmpVector);
                    BitmapFont font = assets.fonts.defaultFont;
                    SpriteBatch spriteBatch = this.batch;
                    String name = body.name.toUpperCase();
                    Vector3 projected = this.tmpVector;
                    font.draw(spriteBatch, name, projected.x, projected.y, 0.0F, 1, false);
                    Sprite billboard = body.billboard;
                    Vector3 projected2 = this.tmpVector;
                    // The billboard sits one font line above the name.
                    billboard.setPosition(projected2.x, projected2.y + labelOffset);
                    body.billboard.draw(this.batch);
                }
            }
        }
        // Particle effects advance by the capped step as they draw.
        assets.tapEffect.draw(this.batch, step);
        assets.secondaryEffect.draw(this.batch, step);
        assets.tertiaryEffect.draw(this.batch, step);
        assets.confettiEffect.draw(this.batch, step);
        this.batch.end();
        // Quiz mode while the run is not finished.
        if (!finished)
        {
            // The countdown only falls while the timer runs; elapsed and total time grow with it.
            if (timerRunning)
            {
                elapsedSeconds += step;
                totalTime += step;
                float remaining = countdown;
                // max(5, ...) lands on exactly 5.0, so this check fires: from 5.01 with a 0.0167
                // step the next value is 5, and the frame after calls timeOut().
                if (remaining == 5.0F)
                {
                    timeOut();
                }
                else
                {
                    countdown = Math.max(5.0F, remaining - step);
                }
            }
            Gdx.gl.glEnable(3042);
            // The countdown ring is drawn only while its shown value is above zero.
            float shownCountdown = countdownDisplay;
            if (shownCountdown > 0.0F)
            {
                backgroundRenderer.drawCountdown(shownCountdown);
            }
            // The timer graphic draws every quiz frame.
            backgroundRenderer.drawTimer();
            this.batch.begin();
            // The dice spins in its spot while the clock runs; once the city is solved the city
            // label is drawn instead.
            if (timerRunning && !timeUp)
            {
                SpriteBatch spriteBatch = this.batch;
                // true loops the animation over elapsedTime.
                TextureRegion frame = (TextureRegion) diceAnimation.getKeyFrame(elapsedTime, true);
                float diceX = this.spotX;
                float diceY = this.spotY;
                float diceWidth;
                float diceHeight = diceWidth = this.spotSize;
                spriteBatch.draw(frame, diceX, diceY, diceWidth, diceHeight);
            }
            else if (this.currentCity.solved)
            {
                // A solved city's label shows when it is within labelRange of the camera.
                this.tmpVector.set(camera.position);
                if (this.tmpVector.sub(this.currentCity.position).len() < labelRange)
                {
                    this.tmpVector.set(this.currentCity.position);
                    camera.project(this.tmpVector);
                    CityData city = this.currentCity;
                    BitmapFont font;
                    SpriteBatch spriteBatch;
                    String label;
                    float labelX;
                    float labelY;
                    int align;
                    // bigLabel only changes the alignment flag passed to the font's draw call.
                    if (!city.bigLabel)
                    {
                        font = assets.fonts.glyphFont;
                        spriteBatch = this.batch;
                        label = city.label;
                        Vector3 projected = this.tmpVector;
                        labelX = projected.x;
                        labelY = projected.y;
                        align = 8;
                    }
                    else
                    {
                        font = assets.fonts.glyphFont;
                        spriteBatch = this.batch;
                        label = city.label;
                        Vector3 projected = this.tmpVector;
                        labelX = projected.x;
                        labelY = projected.y;
                        align = 16;
                    }
                    font.draw(spriteBatch, label, labelX, labelY, 0.0F, align, false);
                }
            }
            this.batch.end();
        }
        else if (resultsShown)
        {
            orbitCamera(step);
            // Results mode: the camera orbits and the points label follows the bar's visual value
            // up to highscoreDisplayed.
            if (progressBar.getVisualValue() <= highscoreDisplayed)
            {
                pointsLabel.setText("" + (int) progressBar.getVisualValue());
            }
        }
        else
        {
            this.batch.begin();
            // Exploration mode: labels for each city of the inspected country.
            Iterator iterator4 = visibleCities.iterator();
            while (iterator4.hasNext())
            {
                CityData city = (CityData) iterator4.next();
                this.tmpVector.set(camera.position);
                // Labels need the city within labelRange and the camera nearer than the selected
                // country's distToAnnotate.
                if (this.tmpVector.sub(city.position).len() < labelRange && OrbitCameraController.cameraDistance < selectedBody.distToAnnotate)
                {
                    this.tmpVector.set(city.position);
                    camera.project(this.tmpVector);
                    BitmapFont colorFont;
                    Color color;
                    // Failed cities draw in the error colour, others pale yellow; the glyph font
                    // keeps that colour after this frame.
                    if (city.failed)
                    {
                        colorFont = assets.fonts.glyphFont;
                        color = UiConstants.wrongColor;
                    }
                    else
                    {
                        colorFont = assets.fonts.glyphFont;
                        color = UiConstants.paleYellow;
                    }
                    colorFont.setColor(color);
                    BitmapFont font;
                    SpriteBatch spriteBatch;
                    String label;
                    float labelX;
                    float labelY;
                    int align;
                    if (!city.bigLabel)
                    {
                        font = assets.fonts.glyphFont;
                        spriteBatch = this.batch;
                        label = city.label;
                        Vector3 projected = this.tmpVector;
                        labelX = projected.x;
                        labelY = projected.y;
                        align = 8;
                    }
                    else
                    {
                        font = assets.fonts.glyphFont;
                        spriteBatch = this.batch;
                        label = city.label;
                        Vector3 projected = this.tmpVector;
                        labelX = projected.x;
                        labelY = projected.y;
                        align = 16;
                    }
                    font.draw(spriteBatch, label, labelX, labelY, 0.0F, align, false);
                }
            }
            this.batch.end();
        }
        // The shown total time climbs at 50 s per second, so a 120 s penalty counts up in about
        // 2.4 s.
        float shownTotal = displayedTotalTime;
        float total = totalTime;
        if ((int) shownTotal < (int) total)
        {
            // The new shown value is capped at the real total before it is formatted.
            int totalSeconds = (int) (displayedTotalTime = Math.min(total, shownTotal + 50.0F * step));
            seconds = totalSeconds;
            minutes = totalSeconds / 60 % 60;
            int totalHours = totalSeconds / 3600;
            hours = totalHours;
            seconds = totalSeconds % 60;
            Object[] args = new Object[3];
            String text;
            if (totalHours == 0)
            {
                args[0] = totalHours;
                args[1] = minutes;
                args[2] = seconds;
                text = String.format("%2$02d:%3$02d", args);
            }
            else
            {
                args[0] = totalHours;
                args[1] = minutes;
                args[2] = seconds;
                text = String.format("%1$d:%2$02d:%3$02d", args);
            }
            timeText = text;
            timeLabel.setText(timeText);
        }
        // The shown score climbs at counterSpeed points per second, so +38 at 80 takes about 0.48
        // s.
        int target = this.targetScore;
        float shownScore = this.displayedScore;
        if (target > (int) shownScore)
        {
            this.displayedScore = Math.min(target, shownScore + counterSpeed * step);
            scoreLabel.setText("" + (int) this.displayedScore);
        }
        // The shown countdown drops toward the real one at 80 per second.
        float currentCountdown = countdown;
        float currentDisplay = countdownDisplay;
        if (currentCountdown < currentDisplay)
        {
            float value = countdownDisplay = Math.max(currentCountdown, currentDisplay - 80.0F * step);
            // Rounded up, so 5.2 reads 6.
            secondsLabel.setText(String.format("%.0f", Double.valueOf(Math.ceil(value))));
        }
        // The stage acts with the same capped step as the rest of the frame.
        stage.act(step);
        stage.draw();
    }

    /**
     * Leaves for the menu screen: input is detached, pending timer tasks are cancelled, looping
     * sounds are stopped, and a new AuraScreen3 for the same user is set.
     */
    @Override
    public void returnToMenu()
    {
        // No input reaches this screen during the switch.
        Gdx.input.setInputProcessor(null);
        // Cancels scheduled next-city or results tasks so they cannot run after the screen is
        // gone.
        Timer.instance().clear();
        GameAssets4.SoundHolder sounds = assets.sounds;
        // Timer and counter sounds loop, so they must be stopped explicitly.
        sounds.stopSound(sounds.timerSound);
        GameAssets4.SoundHolder sounds1 = assets.sounds;
        sounds1.stopSound(sounds1.counterSound);
        GameAssets4.SoundHolder sounds2 = assets.sounds;
        sounds2.playSound(sounds2.clickSound);
        if (preferences.vibrationEnabled)
        {
            Gdx.input.vibrate(75);
        }
        ScreenManager manager = this.screenManager;
        // The new screen gets the same manager and user name.
        manager.setScreen(new AuraScreen3(manager, userName));
    }

    /**
     * Picks the country under a touch. On a hit it places the tap effect, plays a click and
     * vibrates, then either resolves the quiz pick or inspects the country; it returns true only
     * on a hit.
     */
    @Override
    public boolean tap(int screenX, int screenY)
    {
        Camera pickCamera = this.camera;
        float x = screenX;
        // Turns the touch point into a ray from the globe camera.
        Ray ray = pickCamera.getPickRay(x, screenY);
        // The pick searches the collision world for the first object the ray hits.
        if ((hitObject = collisionPicker.pick(collisionWorld, ray)) != null)
        {
            // The effect uses bottom-left screen coordinates, so y is flipped from the touch
            // coordinates.
            assets.tapEffect.setPosition(x, screenHeight - screenY);
            GameAssets4.SoundHolder sounds = assets.sounds;
            sounds.playSound(sounds.clickSound);
            if (preferences.vibrationEnabled)
            {
                Gdx.input.vibrate(75);
            }
            // During the quiz the timer stops and panning is locked until the pick is resolved.
            if (!finished)
            {
                cameraController.allowPan = false;
                timerRunning = false;
                cityTable.setVisible(true);
                handlePick(hitObject);
            }
            else
            {
                // After the run a tap just inspects that country.
                inspectCountry(hitObject);
            }
            // Returning true marks the touch as handled.
            return true;
        }
        return false;
    }

    /**
     * Results are still sliding in while this is true.
     */
    @Override
    public boolean isAnimating()
    {
        return resultsAnimating;
    }

    /**
     * Reports whether the current city's countdown is running.
     */
    @Override
    public boolean isTimerRunning()
    {
        return timerRunning;
    }

    // Time is up: add the remaining seconds and reveal the answer buttons.
    @Override
    public void timeOut()
    {
        // timeUp lets this run only once per city, however many frames still see a countdown of 5.
        if (timeUp)
        {
            return;
        }
        GameAssets4.SoundHolder sounds = assets.sounds;
        sounds.playSound(sounds.clickSound);
        if (preferences.vibrationEnabled)
        {
            Gdx.input.vibrate(75);
        }
        OrbitCameraController controller = this.cameraController;
        controller.allowPan = false;
        // Camera input is removed until the answer is resolved.
        input.removeProcessor(controller);
        timeUp = true;
        // The solved counter shows while answers are on screen.
        solvedLabel.setText("" + solvedCount);
        cityTable.setVisible(true);
        // Elapsed time is topped up to 55 s: from 40 it adds 15 to both total and elapsed; past 55
        // nothing is added.
        totalTime += Math.max(0.0F, 55.0F - elapsedSeconds);
        float elapsed = elapsedSeconds;
        elapsedSeconds = elapsed + Math.max(0.0F, 55.0F - elapsed);
        // The countdown is pinned at its floor of 5.
        countdown = 5.0F;
        resetIndicators();
        // Danger blink on the timer, then the regular alternation resumes.
        timerTable.addAction(Actions.sequence(BlinkActions.blink(BlinkActions.BlinkType.DISAPPEAR_DANGER_BLINK), Actions.run(new Runnable()
        {
            @Override
            public void run()
            {
                CityQuizScreen.this.startIndicatorBlink();
            }
        })));
        // Answer buttons slide in; the round continues in checkAnswer().
        showAnswerButtons();
    }

    /**
     * True when the touch falls in the top-left corner area.
     */
    @Override
    public boolean hitsLeftButton(float x, float y)
    {
        // Touch y counts from the top, so it is flipped before the area test.
        return leftHitArea.contains(x, screenHeight - y);
    }

    /**
     * Advances the stage by one second per loop while index is below frames; 2.5 runs three loops,
     * 0 runs none.
     */
    @Override
    public void skipFrames(float frames)
    {
        // Whole-second steps finish short actions in one go.
        for (int index = 0; index < frames; index++)
        {
            stage.act(1.0F);
        }
    }

    /**
     * True when the touch falls in the top-right corner area, with y flipped as in
     * hitsLeftButton().
     */
    @Override
    public boolean hitsRightButton(float x, float y)
    {
        return rightHitArea.contains(x, screenHeight - y);
    }

    /**
     * An answer button that remembers which country it stands for.
     */
    public class CityButton extends TextButton
    {
        /**
         * Country id for this button, set by loadAnswers() and compared with the current city's
         * country code in checkAnswer().
         */
        public String cityId;

        public CityButton(String text, TextButton.TextButtonStyle style)
        {
            super(text, style);
        }
    }
}
