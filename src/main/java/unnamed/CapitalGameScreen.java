/*
 * Runs one capital-city quiz round after another on a 3D globe, then an animated end-of-game
 * summary. show builds the HUD and cameras and calls nextCity, which takes the head of
 * remainingCities, fills four answer buttons from the database and slides in the city photo panel.
 * When that slide ends the round clock starts, and render advances roundTime, totalTime and
 * availablePoints every frame. A globe tap goes through pickAt to onCityHit; running out of points
 * goes through onTimeUp and showChoices to onChoiceSelected. Both paths update the score, the
 * per-continent counters and the player's statistics rows, then schedule the next city or, when
 * none remain, saveResults and showCompletion, after which taps explore the globe through
 * onCountryTouched.
 */
package unnamed;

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
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import java.io.File;
import java.math.BigDecimal;
import java.util.Iterator;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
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
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.viewport.StretchViewport;

/**
 * Most fields are public, and many are read by anonymous listeners, Actions runnables and Timer
 * tasks created in this class. Those read a field when they run, often seconds after they were
 * created, so a field reassigned in between (selectedTint, selectedBound, currentCity) is seen
 * with its new value. Several of those inner classes go through the static accessors below rather
 * than the fields.
 */
public class CapitalGameScreen implements MenuController {
    /**
     * Side in pixels of the square background, the floored screen diagonal computed by
     * setupBackground. It is static, so every instance shares it and the most recent resize
     * decides it.
     */
    public static int diagonal;
    /**
     * Screen position where the background square is drawn; negative so the square overhangs the
     * screen equally on each side.
     */
    public static int bgOffsetX;
    public static int bgOffsetY;
    /**
     * Half of diagonal, used by render as the rotation origin so the background turns about its
     * own centre.
     */
    public static int bgHalfWidth;
    public static int bgHalfHeight;
    /**
     * Pixel rectangle cut from the space_square skin region by setupBackground: a centred
     * diagonal-sized square when the region is large enough, else the whole region.
     */
    public static int regionOffsetX;
    public static int regionOffsetY;
    public static int regionWidth;
    public static int regionHeight;
    /**
     * Extra seconds added to the fixed 2.5 s wait before the next city. Each answer resets it to
     * 0, and updateContinentProgress adds 4.5 for a continent finished by that answer, so the
     * continent animation has time to play before the next city slides in.
     */
    public float roundScore;
    /**
     * The stored high score that saveResults reads before replacing it; showCompletion compares
     * the final points against it and scales the gold marker by it.
     */
    public int previousHighScore;
    /**
     * Line height of the city font, which render uses as the vertical gap between a country's name
     * and its billboard sprite.
     */
    public int labelLineOffset;
    public RayPicker collisionPicker;
    public Texture cityPhoto;
    public btBroadphaseInterface broadphase;
    public btCollisionConfiguration collisionConfig;
    public btCollisionObject hitObject;
    public btCollisionWorld collisionWorld;
    public btDispatcher dispatcher;
    public Button countryInfoButton;
    public Container dimOverlay;
    public Label resultLabel;
    public ProgressBar scoreBar;
    public TextButton discoverButton;
    public Animation diceAnimation;
    public OrbitCameraController cameraController;
    public HitArea rightHitArea;
    public CityData currentCity;
    public PerspectiveCamera camera;
    public TextureRegion backgroundRegion;
    public QueryResult resultSet;
    public Settings settings;
    public GameInput gameInput;
    public OrthographicCamera uiCamera;
    public InputController2 inputController;
    public CountryButton choiceB;
    public GameAssets4 assets;
    public SpriteBatch spriteBatch;
    public CountryBody selectedCountry;
    public ModelBatch modelBatch;
    public Button wikiButton;
    public Label messageLabel;
    public TextButton returnButton;
    public HitArea leftHitArea;
    public String timeText;
    public CountryButton choiceC;
    public SpriteBatch backgroundBatch;
    public CountryBody currentCountry;
    public Label pointsLabel;
    public TextButton returnMenuButton;
    public String statusText;
    public CountryButton choiceD;
    public Container perfectIconContainer;
    public Label roundPointsLabel;
    public Table cityPanel;
    public TextButton showResultButton;
    public CountryButton choiceA;
    public Label capitalIconLabel;
    public Label cityNameLabel;
    public Table summaryTable;
    public Label timeLabel;
    public Table averageTable;
    public Label citiesCountLabel;
    public Table continentsTable;
    public Label pointsCounterLabel;
    public Table completionTable;
    /**
     * Points a correct globe tap still earns this round. showCityPanel sets it to 60 minus the
     * starting round time, render lowers it by one per second, a wrong tap lowers it by 10, and it
     * never drops below 5. Because roundTime rises by the same amounts, it stays 60 - roundTime
     * until the floor, which is reached at 55 s and makes render call onTimeUp.
     */
    public float availablePoints;
    public Label gameCompletedLabel;
    /**
     * Round points shown in the corner. render walks it down toward availablePoints at 80 per
     * second, so it can lag behind the real value.
     */
    public float displayedRoundPoints;
    public Label populationLabel;
    /**
     * Seconds spent on the current city, penalties included. render adds frame time while
     * roundActive, and its whole-second value is what the result text shows.
     */
    public float roundTime;
    public Label perfectIcon;
    /**
     * Round time the next city starts from. showCityPanel copies it into roundTime, and every
     * answer sets it back to 0.
     */
    public float roundTimeStart;
    public Label bonusLabel;
    /**
     * Total game seconds including penalties. It is written to the users table and divided by the
     * answer count in saveResults.
     */
    public float totalTime;
    /**
     * Total time shown by timeLabel; render counts it up toward totalTime at 50 seconds per real
     * second.
     */
    public float displayedTotalTime;
    public int seconds;
    public Table bonusTable;
    public int minutes;
    public int hours;
    /**
     * Largest camera-to-position distance at which render draws map labels; setSpeed sets it to
     * its argument minus 25.
     */
    public float labelDistance;
    /**
     * Read by the field initializer, which runs before the constructor body, so every size
     * computed in the constructor can rely on it.
     */
    public int screenWidth = Gdx.graphics.getWidth();
    public int screenHeight;
    public int centerX;
    public int centerY;
    public ScreenPoint screenSize;
    public ScreenPoint screenCenter;
    /**
     * Layout sizes fixed in the constructor from the width at that moment; resize updates
     * screenWidth and screenHeight but does not recompute these.
     */
    public final int labelSize;
    public final int largeLabelSize;
    public final int charPickOffsetY;
    public final int mainHorizontalPadding;
    public final int mainPadding;
    public final int btnHeight;
    public int headerBtnHeight;
    public int btnWidth;
    public final int spaceBetweenButtons;
    /**
     * The 16:9 ratio; the constructor divides by the same literal to get navButtonsWidth.
     */
    public final float aspectRatio;
    public final int navButtonsWidth;
    /**
     * Textures created at runtime (the score bar knob) that releaseResources disposes together
     * with everything else.
     */
    public Array<Disposable> disposables;
    public float elapsedTime;
    /**
     * Set when the last city's completion task runs, or at once in show when no cities remain.
     * From then on pickAt sends taps to onCountryTouched and render no longer runs the round
     * clock.
     */
    public boolean gameFinished;
    /**
     * True while the completion summary is on screen; render then turns the globe and updates the
     * points counter instead of drawing discover labels.
     */
    public boolean globeRotating;
    /**
     * True only while the current city can be answered. render advances roundTime, totalTime and
     * availablePoints only then, and draws the dice only then.
     */
    public boolean roundActive;
    /**
     * Set by onTimeUp so it acts once per city; cleared by the delayed runnable in
     * focusCurrentCity after a button answer.
     */
    public boolean timeUp;
    public boolean newHighScore;
    /**
     * True from the start of showCompletion until its buttons become touchable; returned by
     * isCompletionAnimating.
     */
    public boolean completionAnimating;
    public GeoDatabase database;
    /**
     * Every pickable country body; render draws those inside the frustum and releaseResources
     * disposes them.
     */
    public Array<CountryBody> countryBodies;
    /**
     * Country bodies that carry name labels; nextCity searches it for the current city's country
     * and render draws their names.
     */
    public Array<CountryBody> labeledCountries;
    /**
     * Unanswered cities. The head is always the next city; each answer removes the current one by
     * identity, and the size left afterwards picks the follow-up task.
     */
    public Array<CityData> remainingCities;
    /**
     * Every city of the game; onCountryTouched searches it for the cities of the touched country.
     */
    public Array<CityData> allCities;
    /**
     * Cities of the country last touched while exploring. render labels them, and the show-result
     * button empties it.
     */
    public Array<CityData> visibleCities;
    /**
     * Boundary actors; the one named bound_ followed by a country code is highlighted together
     * with that country.
     */
    public Array<CountryActor> countryActors;
    public Array<CountryActor> boundActors;
    /**
     * The highlighted boundary, if any. While it is non-null, render draws it and selectedCountry
     * a second time over everything else.
     */
    public CountryActor selectedBound;
    /**
     * Model instances that render always draws, without a frustum test.
     */
    public Array<ModelInstance> auraActors;
    /**
     * Game score. Answers and perfect-continent bonuses add to it at once; saveResults adds the
     * 5000-point perfect-run bonus and clamps the total to 0..maxPoints.
     */
    public float totalPoints;
    /**
     * Score shown by pointsLabel, counted up by render toward pointsTarget at pointsCountSpeed
     * points per second.
     */
    public float displayedPoints;
    /**
     * Average seconds per answered city, truncated to one decimal by saveResults; it stays -1 when
     * no city was answered.
     */
    public float secondsPerCity;
    /**
     * Per-continent fail counts: one per wrong globe tap and eleven per wrong answer button. A
     * continent with any fail cannot get its perfect flag.
     */
    public int afFails;
    public int asFails;
    public int auFails;
    public int euFails;
    public int naFails;
    public int saFails;
    /**
     * Cities answered this game, shown as the top number of the corner counter.
     */
    public int citiesAnswered;
    public int totalCities;
    /**
     * Cities answered per continent, right or wrong; together with the matching Left count it
     * gives that continent's progress.
     */
    public int afCorrect;
    public int asCorrect;
    public int auCorrect;
    public int euCorrect;
    public int naCorrect;
    public int saCorrect;
    /**
     * Unanswered cities per continent. A value of 0 when buildInfoPanel runs means the continent
     * was already finished, and its icon is drawn at once.
     */
    public int afLeft;
    public int asLeft;
    public int auLeft;
    public int euLeft;
    public int naLeft;
    public int saLeft;
    /**
     * Answered fraction per continent, 0 to 1, passed to globeRenderer.setProgress after each
     * answer and in show.
     */
    public float afProgress;
    public float asProgress;
    public float auProgress;
    public float euProgress;
    public float naProgress;
    public float saProgress;
    /**
     * Set by saveResults when the game had no fails at all and at least one answered city in each
     * of the six continents.
     */
    public boolean perfectRun;
    /**
     * Set when a continent completes with zero fails for it; selects the coloured icon and the _WF
     * message key.
     */
    public boolean afPerfect;
    public boolean asPerfect;
    public boolean auPerfect;
    public boolean euPerfect;
    public boolean naPerfect;
    public boolean saPerfect;
    /**
     * Scratch vectors reused by render to measure distances and project positions without
     * allocating every frame.
     */
    public Vector3 tmpVector;
    public Vector3 tmpVector2;
    public final Table mainTable;
    public Table timerBlinkTable;
    public Table pointsTable;
    public final float shortDelay;
    public final float mediumDelay;
    public final float longDelay;
    public float slideDuration;
    public int buttonSpacing;
    /**
     * Equal to the screen width, so every slide moves an actor fully off or fully back onto the
     * screen.
     */
    public final float slideDistance;
    public final float slideOffset;
    /**
     * The four answer buttons. loadChoices shuffles this array so the right answer lands in a
     * random slot, while choiceA to choiceD and the table rows keep the order in which the buttons
     * were created.
     */
    public final Array<CountryButton> choiceButtons;
    public final Table extraTable;
    /**
     * Answer-button slide timing: each slide lasts 0.3 s and button i starts i * 0.2 * 0.3 = 0.06
     * s later than the one before.
     */
    public float choiceSlideDuration;
    public float choiceStagger;
    public float choiceDelay;
    /**
     * Colour attribute of the country tinted last, kept so the next highlight or reset can return
     * it to the default colour.
     */
    public ColorAttribute selectedTint;
    public float zoomFactor;
    /**
     * Scratch step that rotateGlobe uses to back the camera away from the globe.
     */
    public final Vector3 cameraStep;
    public final Table buttonBar;
    public final Table continentIconTable;
    public final int iconSize;
    public Table roundPointsTable;
    public Table cityCounterTable;
    /**
     * Value up to which render copies the score bar's animated value into pointsCounterLabel.
     */
    public int displayedScoreTarget;
    public final Container scoreBarFrame;
    public final Table scoreBarTable;
    public final Container highScoreMarker;
    public final Table scoreIconTable;
    /**
     * Whole-point target of the displayed score. Each correct answer sets it from totalPoints, and
     * a perfect-continent bonus raises it by 200 when the bonus appears on screen.
     */
    public int pointsTarget;
    /**
     * City photo currently held by the asset manager; showCityPanel unloads it before loading the
     * next one.
     */
    public FileHandle cityImageFile;
    /**
     * Points per second for the displayed score counter: 80 normally, 700 after a
     * perfect-continent bonus until the next correct answer sets 80 again.
     */
    public int pointsCountSpeed;
    /**
     * Set once a round's answer is taken so further answer-button taps are ignored; nextCity
     * clears it.
     */
    public boolean choicePicked;
    public ScreenManager parentScreen;
    public String playerName;
    public Stage stage;
    public Stack rootStack;
    public float hudSize;
    public int cornerSize;
    /**
     * Centres of the top-left and top-right corner squares, each cornerSize wide and inset from
     * the edges by 1% of the width.
     */
    public ScreenPoint leftCorner;
    public float cornerScale;
    public ScreenPoint rightCorner;
    /**
     * Lower-left corner and side of the dice square, which is centred on rightCorner.
     */
    public float diceX;
    public float diceY;
    public float diceSize;
    public GlobeRenderer globeRenderer;

    /**
     * Derives every layout size from the pixel width at construction, so the interface scales with
     * width alone. On a 1080-pixel-wide screen: labelSize 56, largeLabelSize 32, charPickOffsetY
     * 9, mainHorizontalPadding 45, mainPadding 22, btnHeight 108, btnWidth 1080 - 180 = 900,
     * spaceBetweenButtons 135.
     */
    public CapitalGameScreen(ScreenManager parentScreen, String playerName) {
        int height = screenHeight = Gdx.graphics.getHeight();
        centerX = this.screenWidth / 2;
        centerY = height / 2;
        screenSize = new ScreenPoint(this.screenWidth, screenHeight);
        screenCenter = new ScreenPoint(centerX, centerY);
        int screenWidth = this.screenWidth;
        labelSize = screenWidth / 19;
        largeLabelSize = (int) (screenWidth * 0.03F);
        charPickOffsetY = screenWidth / 120;
        mainHorizontalPadding = screenWidth / 24;
        mainPadding = screenWidth / 48;
        btnHeight = screenWidth / 10;
        headerBtnHeight = screenWidth / 10;
        btnWidth = screenWidth - mainHorizontalPadding * 4;
        spaceBetweenButtons = screenWidth / 8;
        aspectRatio = 1.7777778F;
        // Padded width divided by 16:9; e.g. (1080 - 90) / 1.7777778 gives 556. It becomes the
        // city panel's height, so the photo panel keeps a 16:9 shape, and it anchors the message
        // and bonus overlays above that panel.
        navButtonsWidth = (int) ((screenWidth - mainHorizontalPadding * 2) / 1.7777778F);
        disposables = new Array<>();
        elapsedTime = 15.0F;
        gameFinished = false;
        globeRotating = false;
        roundActive = false;
        timeUp = false;
        newHighScore = false;
        completionAnimating = false;
        database = GeoDatabase.INSTANCE;
        countryBodies = new Array<>();
        labeledCountries = new Array<>();
        remainingCities = new Array<>();
        allCities = new Array<>();
        visibleCities = new Array<>();
        countryActors = new Array<>();
        boundActors = new Array<>();
        selectedBound = null;
        auraActors = new Array<>();
        totalPoints = 0.0F;
        displayedPoints = 0.0F;
        // -1 marks that no average has been computed; saveResults replaces it only when at least
        // one city was answered.
        secondsPerCity = -1.0F;
        afFails = 0;
        asFails = 0;
        auFails = 0;
        euFails = 0;
        naFails = 0;
        saFails = 0;
        citiesAnswered = 0;
        totalCities = 0;
        afCorrect = 0;
        asCorrect = 0;
        auCorrect = 0;
        euCorrect = 0;
        naCorrect = 0;
        saCorrect = 0;
        afLeft = 0;
        asLeft = 0;
        auLeft = 0;
        euLeft = 0;
        naLeft = 0;
        saLeft = 0;
        afProgress = 0.0F;
        asProgress = 0.0F;
        auProgress = 0.0F;
        euProgress = 0.0F;
        naProgress = 0.0F;
        saProgress = 0.0F;
        perfectRun = false;
        afPerfect = false;
        asPerfect = false;
        auPerfect = false;
        euPerfect = false;
        naPerfect = false;
        saPerfect = false;
        tmpVector = new Vector3();
        tmpVector2 = new Vector3();
        mainTable = new Table();
        timerBlinkTable = new Table();
        pointsTable = new Table();
        shortDelay = 2.0F;
        mediumDelay = 4.5F;
        longDelay = 6.0F;
        slideDuration = 0.3F;
        buttonSpacing = 4;
        slideDistance = this.screenWidth;
        slideOffset = 0.0F;
        // Capacity for the four answer buttons that buildInfoPanel creates.
        choiceButtons = new Array<>(4);
        extraTable = new Table();
        choiceSlideDuration = 0.3F;
        choiceStagger = 0.2F;
        choiceDelay = 3.0F;
        // A fresh attribute attached to no material, so any reset of selectedTint before the first
        // highlight changes nothing visible.
        selectedTint = new ColorUtil(ColorUtil.TYPE);
        zoomFactor = 2.0F;
        cameraStep = new Vector3();
        buttonBar = new Table();
        continentIconTable = new Table();
        iconSize = this.screenWidth / 19;
        roundPointsTable = new Table();
        cityCounterTable = new Table();
        displayedScoreTarget = 0;
        scoreBarFrame = new Container<>();
        scoreBarTable = new Table();
        highScoreMarker = new Container<>();
        scoreIconTable = new Table();
        pointsTarget = 0;
        cityImageFile = new FileHandle("");
        pointsCountSpeed = 80;
        choicePicked = false;
        this.parentScreen = parentScreen;
        this.playerName = playerName;
        stage = new Stage(new xl(this.screenWidth, screenHeight));
        rootStack = new Stack();
        // mainTable fills the stack, and the stack fills the stage, so the HUD tables lay out over
        // the whole screen.
        mainTable.setFillParent(true);
        rootStack.addActor(mainTable);
        stage.addActor(rootStack);
        rootStack.setFillParent(true);
        stage.draw();
        int width = this.screenWidth;
        // With cornerSize at a quarter of the width, each corner square is 270 pixels on a
        // 1080-pixel-wide screen.
        hudSize = width * 0.18F;
        this.cornerSize = (int) (width * 0.25F);
        int corner;
        int fullWidth;
        // Centre of a cornerSize square inset 1% from the top-left; on a 1080-pixel-wide screen x
        // = 135 + 10.8 = 145.8 and y = screenHeight - 145.8.
        leftCorner = new ScreenPoint((corner = this.cornerSize) * 0.5F + (fullWidth = this.screenWidth) * 0.01F,
                screenHeight - corner * 0.5F - fullWidth * 0.01F);
        cornerScale = this.screenWidth * 0.12F;
        int rightWidth;
        int rightCornerSize;
        // Mirror of leftCorner at the top-right; on a 1080-pixel-wide screen x = 1080 - 135 - 10.8
        // = 934.2.
        ScreenPoint point = new ScreenPoint((rightWidth = this.screenWidth) - (rightCornerSize = this.cornerSize) * 0.5F - rightWidth * 0.01F,
                screenHeight - rightCornerSize * 0.5F - rightWidth * 0.01F);
        rightCorner = point;
        float pointX = point.x;
        int diceCorner = this.cornerSize;
        // Dice square of 0.6 cornerSize centred on rightCorner; with cornerSize 270: x = 934.2 -
        // 81 = 853.2 and side 162.
        diceX = pointX - diceCorner * 0.3F;
        diceY = point.y - diceCorner * 0.3F;
        diceSize = diceCorner * 0.6F;
        // The renderer receives the corner size and both corner centres, the same geometry the HUD
        // tables and hit areas use.
        globeRenderer = new GlobeRenderer(uiCamera, diceCorner, leftCorner, point);
    }

    /**
     * Returns timeLabel; the wrong-tap blink in onCityHit uses it to put the timer label back to
     * colorTimer.
     */
    public static Label getCityLabel(CapitalGameScreen capitalGameScreen) {
        return capitalGameScreen.timeLabel;
    }

    /**
     * Returns cityCounterTable; the round-start runnable in showCityPanel and the wrong-tap timer
     * task hide it through this.
     */
    public static Table getDiceTable(CapitalGameScreen capitalGameScreen) {
        return capitalGameScreen.cityCounterTable;
    }

    /**
     * Returns the raw array of answer buttons; the runnable in showChoices enables touch on each
     * of them through it.
     */
    public static Array getCountryButtons(CapitalGameScreen capitalGameScreen) {
        return capitalGameScreen.choiceButtons;
    }

    /**
     * Returns the dim overlay, made visible as the completion table begins to fade in.
     */
    public static Container getDimOverlay(CapitalGameScreen capitalGameScreen) {
        return capitalGameScreen.dimOverlay;
    }

    /**
     * Returns perfectIcon, the large perfect-run label in continentsTable, which the perfect-run
     * sequence makes blink.
     */
    public static Label getLabelL(CapitalGameScreen capitalGameScreen) {
        return capitalGameScreen.perfectIcon;
    }

    /**
     * Returns bonusLabel, which the perfect-run sequence sets to +5000, fades in and later fades
     * out.
     */
    public static Label getBonusLabel(CapitalGameScreen capitalGameScreen) {
        return capitalGameScreen.bonusLabel;
    }

    public static ProgressBar getScoreBar(CapitalGameScreen capitalGameScreen) {
        return capitalGameScreen.scoreBar;
    }

    /**
     * Sets displayedScoreTarget, the ceiling up to which render copies the score bar's animated
     * value into pointsCounterLabel, and returns the value set.
     */
    public static int setDisplayedScore(CapitalGameScreen capitalGameScreen, int score) {
        capitalGameScreen.displayedScoreTarget = score;
        return score;
    }

    /**
     * Read by the answer-button listener so only the first tap of a round is taken.
     */
    public static boolean isCityPicked(CapitalGameScreen capitalGameScreen) {
        return capitalGameScreen.choicePicked;
    }

    public static boolean setCityPicked(CapitalGameScreen capitalGameScreen, boolean picked) {
        capitalGameScreen.choicePicked = picked;
        return picked;
    }

    /**
     * Forwards an answer-button tap, carrying that button's country code, to onChoiceSelected.
     */
    public static void selectCountryByName(CapitalGameScreen capitalGameScreen, String countryCode) {
        capitalGameScreen.onChoiceSelected(countryCode);
    }

    /**
     * Returns gameCompletedLabel; the headline runnables in showCompletion copy its colour for the
     * label that replaces it.
     */
    public static Label getTimeLabelStyle(CapitalGameScreen capitalGameScreen) {
        return capitalGameScreen.gameCompletedLabel;
    }

    public static Table getMainTable(CapitalGameScreen capitalGameScreen) {
        return capitalGameScreen.mainTable;
    }

    public static TextButton getDiscoverButton(CapitalGameScreen capitalGameScreen) {
        return capitalGameScreen.discoverButton;
    }

    public static TextButton getReturnButton(CapitalGameScreen capitalGameScreen) {
        return capitalGameScreen.returnButton;
    }

    public static TextButton getReturnMenuButton(CapitalGameScreen capitalGameScreen) {
        return capitalGameScreen.returnMenuButton;
    }

    public static TextButton getShowResultButton(CapitalGameScreen capitalGameScreen) {
        return capitalGameScreen.showResultButton;
    }

    /**
     * Returns the input controller; the next-city tasks in focusCurrentCity pop the camera
     * controller from it.
     */
    public static InputController2 getInputHandler(CapitalGameScreen capitalGameScreen) {
        return capitalGameScreen.inputController;
    }

    /**
     * Sets pointsCountSpeed, the points per second render uses to count displayedPoints up to
     * pointsTarget, and returns it; the perfect-continent bonus sets 700 so the 200 points count
     * up quickly.
     */
    public static int setRankScore(CapitalGameScreen capitalGameScreen, int speed) {
        capitalGameScreen.pointsCountSpeed = speed;
        return speed;
    }

    @Override
    public void setSpeed(float value) {
        // E.g. a value of 95 lets render draw labels only within 70 units of the camera.
        labelDistance = value - 25.0F;
    }

    @Override
    public boolean isGameOver() {
        return gameFinished;
    }

    @Override
    public void setDelay(float value) {
        // Passes the value straight to the globe renderer's setTime.
        globeRenderer.setTime(value);
    }

    @Override
    public void reset() {
        // reset only turns off cameraController.autoRotate. showChoices calls it so the globe
        // stops turning by itself while the answers are on screen.
        cameraController.autoRotate = false;
    }

    // Table name of the per-player city statistics, quoted as an SQL identifier
    private String citiesTable() {
        // E.g. player1 gives "user_player1_cities" including the double quotes; any double quote
        // inside the name is doubled so it remains part of the identifier.
        return "\"user_" + playerName.replace("\"", "\"\"") + "_cities\"";
    }

    /**
     * Shows or hides only the four answer buttons, not the city panel.
     */
    public final void setNavButtonsVisible(boolean visible) {
        choiceA.setVisible(visible);
        choiceB.setVisible(visible);
        choiceC.setVisible(visible);
        choiceD.setVisible(visible);
    }

    /**
     * Builds the bar used after completion: the menu button in the top row, an expanding empty
     * row, and the show-result button at the bottom. Both buttons start untouchable.
     * showCompletion then moves each off the screen edge it sits against, and startDiscover slides
     * them back in.
     */
    public void buildButtonBar() {
        rootStack.addActor(buttonBar);
        buttonBar.setWidth(screenWidth);
        buttonBar.setHeight(screenHeight);
        (this.returnMenuButton = new TextButton(assets.bundle.get("RETURN_MENU"), assets.skin, "red-caps")).addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                if (settings.vibrationEnabled) {
                    Gdx.input.vibrate(75);
                }
                // Stops the win sound before leaving so it does not carry over into the menu.
                assets.winSound.stopWin();
                returnToMenu();
            }
        });
        // Stays untouchable until the delayed runnable in startDiscover enables it after both
        // buttons have slid in.
        Actor returnMenu = this.returnMenuButton;
        Touchable disabled = Touchable.disabled;
        returnMenu.setTouchable(disabled);
        // Height screenHeight / 12 plus mainPadding around it; every slide of these two buttons
        // moves them by exactly screenHeight / 12 + mainPadding, one cell height plus its outer
        // padding.
        buttonBar.add(this.returnMenuButton).height(screenHeight / 12).fill().padRight(mainPadding).padLeft(mainPadding).padTop(mainPadding);
        buttonBar.row();
        buttonBar.add().expand();
        buttonBar.row();
        (showResultButton = new TextButton(assets.bundle.get("SHOW_RESULT"), assets.skin, "cyan-caps")).addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                // Undoes the country highlight left from exploring: the tinted country and its
                // boundary go back to default colours, and both selections are cleared so render
                // stops drawing them on top.
                ColorAttribute tint = selectedTint;
                if (tint != null) {
                    tint.color.set(UiConstants.countryTintDefault);
                }
                CountryActor bound = selectedBound;
                if (bound != null) {
                    ((ColorAttribute) bound.materials.get(0).get(ColorUtil.TYPE)).color.set(UiConstants.boundTintDefault);
                }
                selectedBound = null;
                selectedCountry = null;
                // Emptying the list stops render from drawing the explored country's city labels
                // once the summary returns.
                visibleCities.clear();
                Actor menuButton = getReturnMenuButton(CapitalGameScreen.this);
                DelayAction delay = Actions.delay(0.2F);
                RunnableAction sound = Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        CityBuilder.SoundHolder soundHolder = assets.soundHolder;
                        soundHolder.setSoundVolume(soundHolder.clickSound);
                        if (settings.vibrationEnabled) {
                            Gdx.input.vibrate(75);
                        }
                        CityBuilder.SoundHolder slideHolder = assets.soundHolder;
                        slideHolder.setSoundVolume(slideHolder.slideSound);
                    }
                });
                // E.g. 1920 pixels high with mainPadding 22: the menu button moves 160 + 22 = 182
                // pixels up and the result button 182 down, the reverse of startDiscover, so both
                // leave the screen.
                float offset = screenHeight / 12 + mainPadding;
                float duration = slideDuration;
                Interpolation.PowOut slideInterpolation = Interpolation.pow2Out;
                menuButton.addAction(Actions.sequence(delay, sound, Actions.moveBy(0.0F, offset, duration, slideInterpolation)));
                Actor resultButton = getShowResultButton(CapitalGameScreen.this);
                DelayAction resultDelay = Actions.delay(0.2F);
                resultButton.addAction(Actions.sequence(resultDelay, Actions.moveBy(0.0F, -screenHeight / 12 - mainPadding, slideDuration, slideInterpolation)));
                // The summary panels slide back at the same 0.2 s delay as the buttons leave.
                showSummary();
            }
        });
        // Enabled later together with the menu button, so neither can be tapped while it is still
        // off screen.
        showResultButton.setTouchable(disabled);
        buttonBar.add(showResultButton).height(screenHeight / 12).fill().padRight(mainPadding).padLeft(mainPadding).padBottom(mainPadding);
        stage.draw();
    }

    /**
     * Builds the in-game HUD: round points and blinking bars in the top-left corner, the
     * answered-cities counter in the top-right, the row of finished-continent icons, the
     * total-time and total-points labels, hidden result, message and bonus overlays, and at the
     * bottom the four answer buttons above the city photo panel. It reads counters such as afLeft,
     * afPerfect and citiesAnswered, so those must be set before show calls it.
     */
    public final void buildInfoPanel() {
        mainTable.addActor(this.roundPointsTable);
        Actor pointsPanel = this.roundPointsTable;
        int width = this.screenWidth;
        int height = this.screenHeight;
        int corner = this.cornerSize;
        // Fills the top-left corner square; on a 1080 x 1920 screen: x 10.8, y 1920 - 270 - 10.8 =
        // 1639.2, size 270.
        pointsPanel.setBounds(width * 0.01F, height - corner - width * 0.01F, corner, corner);
        Actor coinIcon = new Label("C", assets.skin, "icons");
        Color pointsColor = UiConstants.colorPoints;
        coinIcon.setColor(pointsColor);
        this.roundPointsTable.add(coinIcon).padRight(charPickOffsetY);
        // Starts from the truncated displayedRoundPoints.
        Label roundPoints = roundPointsLabel = new Label("" + (int) displayedRoundPoints, assets.skin, "time");
        this.roundPointsTable.add(roundPoints);
        mainTable.addActor(this.timerBlinkTable);
        Actor blinkTable = this.timerBlinkTable;
        int blinkCorner = this.cornerSize;
        int blinkWidth = this.screenWidth;
        // A 0.32 cornerSize square whose left edge sits at 0.34 cornerSize + 1% of the width, so
        // its centre equals leftCorner.x; with cornerSize 270 it is about 86 pixels wide.
        blinkTable.setBounds(blinkCorner * 0.34F + blinkWidth * 0.01F, this.screenHeight - blinkCorner * 0.66F - blinkWidth * 0.01F, blinkCorner * 0.32F,
                blinkCorner * 0.32F);
        Container leftBar = new Container<>();
        leftBar.setBackground(assets.skin.getDrawable("soft_transparent"));
        Container rightBar = new Container<>();
        rightBar.setBackground(assets.skin.getDrawable("soft_transparent"));
        // Two bars around an empty grown cell; startPointsBlink fades this table in while the
        // round points fade out, so the two alternate in the same corner.
        this.timerBlinkTable.add(leftBar).grow();
        this.timerBlinkTable.add().grow();
        this.timerBlinkTable.add(rightBar).grow();
        startPointsBlink();
        mainTable.addActor(this.cityCounterTable);
        Actor counterTable = this.cityCounterTable;
        ScreenPoint corner2 = this.rightCorner;
        // Align 1 centres the counter on rightCorner.
        counterTable.setPosition(corner2.x, corner2.y, 1);
        Label answeredLabel = citiesCountLabel = new Label("" + citiesAnswered, assets.skin, "small-soft-transparent");
        this.cityCounterTable.add(answeredLabel);
        this.cityCounterTable.row();
        Container separator = new Container<>();
        separator.setBackground(assets.skin.getDrawable("soft_transparent"));
        // A thin divider of width / 360 pixels, 3 on a 1080-pixel-wide screen, between answered
        // and total.
        this.cityCounterTable.add(separator).height(this.screenWidth / 360).growX();
        this.cityCounterTable.row();
        this.cityCounterTable.add(new Label(" " + totalCities + " ", assets.skin, "small-soft-transparent"));
        // Hidden until the first answer of a round; onCityHit, onChoiceSelected and onTimeUp show
        // it and the round-start runnable hides it again.
        this.cityCounterTable.setVisible(false);
        mainTable.top();
        // Padding of cornerSize plus 1% of the width on each side keeps the icon row between the
        // two corner squares.
        mainTable.add(continentIconTable).padTop(mainPadding).padBottom(mainPadding).padRight(this.cornerSize + this.screenWidth * 0.01F)
                .padLeft(this.cornerSize + this.screenWidth * 0.01F).height(iconSize);
        continentIconTable.defaults().space(charPickOffsetY);
        // Only continents with nothing left when the HUD is built get an icon here, coloured if
        // finished without fails and in the locked colour otherwise; continents finished during
        // this game are appended by showContinentCompleted.
        if (afLeft == 0) {
            Actor icon = new Label("E", assets.skin, "icons");
            continentIconTable.add(icon).height(iconSize);
            icon.setColor(afPerfect ? UiConstants.colorAccent : UiConstants.colorLocked);
        }
        if (asLeft == 0) {
            Actor icon = new Label("F", assets.skin, "icons");
            continentIconTable.add(icon).height(iconSize);
            icon.setColor(asPerfect ? UiConstants.colorAsia : UiConstants.colorLocked);
        }
        if (auLeft == 0) {
            Actor icon = new Label("G", assets.skin, "icons");
            continentIconTable.add(icon).height(iconSize);
            icon.setColor(auPerfect ? UiConstants.colorRight : UiConstants.colorLocked);
        }
        if (euLeft == 0) {
            Actor icon = new Label("H", assets.skin, "icons");
            continentIconTable.add(icon).height(iconSize);
            icon.setColor(euPerfect ? Color.CYAN : UiConstants.colorLocked);
        }
        if (naLeft == 0) {
            Actor icon = new Label("I", assets.skin, "icons");
            continentIconTable.add(icon).height(iconSize);
            icon.setColor(naPerfect ? UiConstants.colorNorthAmerica : UiConstants.colorLocked);
        }
        if (saLeft == 0) {
            Actor icon = new Label("J", assets.skin, "icons");
            continentIconTable.add(icon).height(iconSize);
            icon.setColor(saPerfect ? UiConstants.colorSouthAmerica : UiConstants.colorLocked);
        }
        mainTable.row();
        Label clockLabel = timeLabel = new Label("", assets.skin, "small");
        Color timerColor = UiConstants.colorTimer;
        clockLabel.setColor(timerColor);
        // Splits the shown total into hours, minutes and seconds: without hours the text is mm:ss,
        // e.g. 125 s gives 02:05, and with hours it is h:mm:ss, e.g. 3725 s gives 1:02:05. render
        // repeats the same formatting as the shown time counts up.
        int total = (int) displayedTotalTime;
        seconds = total;
        minutes = total / 60 % 60;
        int hoursValue = total / 3600;
        hours = hoursValue;
        seconds = total % 60;
        Object[] args = new Object[3];
        String formatted;
        if (hoursValue == 0) {
            args[0] = hoursValue;
            args[1] = minutes;
            args[2] = seconds;
            formatted = String.format("%2$02d:%3$02d", args);
        } else {
            args[0] = hoursValue;
            args[1] = minutes;
            args[2] = seconds;
            formatted = String.format("%1$d:%2$02d:%3$02d", args);
        }
        timeText = formatted;
        timeLabel.setText(timeText);
        mainTable.add(timeLabel);
        mainTable.row();
        mainTable.add(pointsTable).padTop(charPickOffsetY);
        Actor pointsIcon = new Label("C", assets.skin, "icons");
        pointsIcon.setColor(pointsColor);
        pointsTable.add(pointsIcon).padRight(charPickOffsetY);
        Label points = pointsLabel = new Label("" + (int) displayedPoints, assets.skin, "time");
        pointsTable.add(points);
        mainTable.row();
        Color fontColor;
        // Starts hidden; onCityHit and onChoiceSelected set its text and colour before fading it
        // in. The white font colour chosen here is reused by the message and city-name styles.
        Label result = resultLabel = new Label("EMPTY", new Label.LabelStyle(assets.fonts.bigFont, fontColor = Color.WHITE));
        Color highlightColor = UiConstants.colorHighlight;
        result.setColor(highlightColor);
        mainTable.add(resultLabel);
        resultLabel.setVisible(false);
        (messageLabel = new Label("", new Label.LabelStyle(assets.fonts.bigFont, fontColor))).setColor(UiConstants.colorAccent);
        messageLabel.setAlignment(1);
        messageLabel.setWidth(this.screenWidth);
        mainTable.addActor(messageLabel);
        // Centred above the city panel at navButtonsWidth + 4 paddings, e.g. 556 + 180 = 736; the
        // bonus table sits two paddings lower, at 646.
        messageLabel.setPosition(this.screenWidth / 2, navButtonsWidth + mainHorizontalPadding * 4, 1);
        messageLabel.setVisible(false);
        bonusTable = new Table();
        Actor bonusIcon = new Label("C", assets.skin, "icons");
        bonusIcon.setColor(pointsColor);
        bonusTable.add(bonusIcon).padRight(charPickOffsetY);
        // The +200 text matches the points showContinentCompleted adds for a perfect continent.
        bonusTable.add(new Label("+200", assets.skin, "time"));
        mainTable.addActor(bonusTable);
        bonusTable.setPosition(this.screenWidth / 2, navButtonsWidth + mainHorizontalPadding * 2, 1);
        bonusTable.setVisible(false);
        Table choicesTable = new Table();
        rootStack.addActor(choicesTable);
        (this.cityPanel = new Table()).setVisible(false);
        // The panel stays hidden until showCityPanel fills it and slides it in.
        Table headerTable = new Table();
        headerTable.setBackground(assets.skin.getDrawable("tint-125"));
        (capitalIconLabel = new Label("", assets.skin, "icons")).setColor(pointsColor);
        headerTable.add(capitalIconLabel).right().padRight(mainPadding);
        (cityNameLabel = new Label("", new Label.LabelStyle(assets.fonts.smallFont, fontColor))).setColor(timerColor);
        headerTable.add(cityNameLabel).left();
        // The header spans all three columns of the button row below it.
        this.cityPanel.add(headerTable).height(labelSize * 1.3F).expandX().fill().colspan(3);
        this.cityPanel.row();
        (wikiButton = new Button(assets.skin, "tint")).addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                CityBuilder.SoundHolder soundHolder = assets.soundHolder;
                soundHolder.setSoundVolume(soundHolder.clickSound);
                if (settings.vibrationEnabled) {
                    Gdx.input.vibrate(75);
                }
                // Opens a link built by UiConstants.wikiUrls from the localField bundle entry
                // minus its first six characters, used as the host prefix, and the current city's
                // name.
                Gdx.net.openURI(UiConstants.wikiUrls.build(assets.bundle.get("localField").substring(6) + ".wikipedia.org", currentCity.name));
            }
        });
        wikiButton.add(new Label(">", assets.skin, "icons"));
        this.cityPanel.add(wikiButton).width(labelSize * 1.4F).height(labelSize * 1.4F).pad(mainPadding);
        this.cityPanel.add().expandX();
        (countryInfoButton = new Button(assets.skin, "tint")).add(new Label("q", assets.skin, "icons-green"));
        // Both corner buttons of the panel are the same square, 1.4 labelSize wide.
        this.cityPanel.add(countryInfoButton).width(labelSize * 1.4F).height(labelSize * 1.4F).pad(mainPadding);
        countryInfoButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                CityBuilder.SoundHolder soundHolder = assets.soundHolder;
                soundHolder.setSoundVolume(soundHolder.clickSound);
                if (settings.vibrationEnabled) {
                    Gdx.input.vibrate(75);
                }
                ResultListener countryScreen = parentScreen.countryScreen;
                // With no country screen set, the tap only plays the click and vibration.
                if (countryScreen != null) {
                    countryScreen.showCountry(currentCity.countryCode);
                }
            }
        });
        // Both stay hidden during a round; an answer shows them and showCityPanel hides them again
        // for the next city.
        countryInfoButton.setVisible(false);
        wikiButton.setVisible(false);
        this.cityPanel.row();
        this.cityPanel.add().expandY();
        this.cityPanel.row();
        Table populationTable = new Table();
        populationTable.setBackground(assets.skin.getDrawable("tint-125"));
        Actor populationIcon = new Label("K", assets.skin, "icons");
        populationIcon.setColor(UiConstants.colorPopulation);
        populationTable.add(populationIcon).right().padRight(mainPadding);
        (populationLabel = new Label("0", assets.skin, "small")).setColor(highlightColor);
        populationTable.add(populationLabel).left();
        this.cityPanel.add(populationTable).height(labelSize * 1.2F).expandX().fill().colspan(3);
        // Emptied first so building the HUD again does not append a second set of buttons.
        choiceButtons.clear();
        for (int i = 0; i < 4; i++) {
            // createChoiceStyle returns a new style for each button; onChoiceSelected recolours a
            // button by changing its style, so a shared style would recolour all four.
            CountryButton button = new CountryButton("", createChoiceStyle());
            button.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                    // Only the first tap of a round reaches onChoiceSelected; nextCity clears the
                    // flag for the next city.
                    if (!isCityPicked(CapitalGameScreen.this)) {
                        selectCountryByName(CapitalGameScreen.this, button.countryCode);
                        setCityPicked(CapitalGameScreen.this, true);
                    }
                }
            });
            // Clipping and wrapping keep long country names inside the fixed-height button.
            button.setClip(true);
            button.getLabel().setWrap(true);
            button.setTouchable(Touchable.disabled);
            button.setVisible(false);
            choiceButtons.add(button);
        }
        // These keep the creation order, so choiceA is always the top row, even after loadChoices
        // shuffles choiceButtons.
        this.choiceA = choiceButtons.get(0);
        this.choiceB = choiceButtons.get(1);
        this.choiceC = choiceButtons.get(2);
        this.choiceD = choiceButtons.get(3);
        choicesTable.pad(mainHorizontalPadding);
        choicesTable.bottom();
        Iterator iterator = choiceButtons.iterator();
        while (iterator.hasNext()) {
            // Rows are added in creation order, fixing the top-to-bottom layout before any
            // shuffle.
            choicesTable.add((TextButton) iterator.next()).height(spaceBetweenButtons).expandX().fill().space(buttonSpacing);
            choicesTable.row();
        }
        choicesTable.add(this.cityPanel).padTop(mainPadding).height(navButtonsWidth).expandX().fill();
        // Drawing lays out the table so each button's final Y is known before it is moved
        // sideways.
        stage.draw();
        // Buttons A and C wait one screen width to the left and B and D to the right, so they
        // slide in from alternating sides; the panel waits on the left.
        Actor first = this.choiceA;
        first.setPosition(-slideDistance + mainHorizontalPadding, first.getY());
        Actor second = this.choiceB;
        second.setPosition(slideDistance + mainHorizontalPadding, second.getY());
        Actor third = this.choiceC;
        third.setPosition(-slideDistance + mainHorizontalPadding, third.getY());
        Actor fourth = this.choiceD;
        fourth.setPosition(slideDistance + mainHorizontalPadding, fourth.getY());
        Actor panel = this.cityPanel;
        panel.setPosition(-slideDistance + mainHorizontalPadding, panel.getY());
    }

    /**
     * Scores a globe tap made during a round, after pickAt has stopped the clock and panning. A
     * country whose code matches the city's ends the round. Any other country costs 10 seconds and
     * 10 points and lets the round go on after 1.25 s.
     */
    public final void onCityHit(btCollisionObject object) {
        // The collision object's userData must be a CountryBody.
        CountryBody hitCountry = selectedCountry = (CountryBody) object.userData;
        // Reset before updateContinentProgress, which may add 4.5 s for a finished continent to
        // the wait before the next city.
        roundScore = 0.0F;
        if (hitCountry.countryCode.equals(this.currentCity.countryCode)) {
            // Marks the answer as taken so a late answer-button tap is ignored.
            choicePicked = true;
            CityBuilder.SoundHolder soundHolder = assets.soundHolder;
            soundHolder.setSoundVolume(soundHolder.rightSound);
            assets.setSplashColor(UiConstants.colorRight);
            assets.splashEffect.start();
            countryInfoButton.setVisible(true);
            wikiButton.setVisible(true);
            roundTimeStart = 0.0F;
            // Distance from the largest bounding-box side, corrected for screen shape: side * 1.6
            // * height / (tan(33.5°) * width * 2) + 30, clamped to 34..65; 33.5° is half the
            // camera's 67° field of view. E.g. side 10 on 1080 x 1920: 30720 / (0.662 * 2160) ≈
            // 21.5, plus 30 gives about 51.5.
            float distance = MathUtils.clamp(Math.max(Math.max(currentCountry.dimensions.getWidth(), currentCountry.dimensions.getHeight()), currentCountry.dimensions.getDepth()) * 1.6F * camera.viewportHeight
                    / (float) (Math.tan(Math.toRadians(33.5)) * camera.viewportWidth * 2.0) + 30.0F, 34.0F, 65.0F);
            Vector3 position = this.currentCity.position;
            // Pitch is the angle down from the +Y axis and yaw the heading around Y, both in
            // degrees, which flyTo takes to face the city.
            float pitch = (float) Math.toDegrees(Math.acos(position.y / position.len()));
            Vector3 position2 = this.currentCity.position;
            float yaw = (float) Math.toDegrees(MathUtils.atan2(position2.x, position2.z));
            // Zeroing the static velocities stops leftover drag momentum from working against the
            // camera flight.
            OrbitCameraController.rollVelocity = 0.0F;
            OrbitCameraController.pitchVelocity = 0.0F;
            OrbitCameraController.panVelocity = 0.0F;
            (selectedTint = (ColorAttribute) selectedCountry.materials.get(0).get(ColorUtil.TYPE)).color.set(UiConstants.countryTintRight);
            // The tapped country takes the right tint and its attribute is kept in selectedTint
            // for the later reset; the boundary named bound_ plus the city's country code is
            // highlighted too.
            Iterator iterator = boundActors.iterator();
            while (iterator.hasNext()) {
                CountryActor bound = (CountryActor) iterator.next();
                if (bound.boundName.equals("bound_" + this.currentCity.countryCode)) {
                    selectedBound = bound;
                    ((ColorAttribute) bound.materials.get(0).get(ColorUtil.TYPE)).color.set(UiConstants.colorRight);
                }
            }
            CityData city = this.currentCity;
            city.solved = true;
            // Removal by identity; the size that remains decides below whether the game ends, the
            // last city starts or a normal next city follows.
            remainingCities.removeValue(city, true);
            // Updates the running fail average in the player's table: with no earlier average
            // (negative) it becomes fails * 0.1; otherwise the mean of the old value and fails *
            // 0.1, rounded half-up to two decimals, with values under 0.05 set to 0. E.g. old 0.30
            // and 2 fails: (0.30 + 0.20) / 2 = 0.25.
            if ((resultSet = database.rawQuery("SELECT cap_fails, avg_fails FROM " + citiesTable() + " WHERE _id = '"
                    + this.currentCity.id + "'")).moveNext()) {
                int fails = resultSet.getInt(0);
                float avgFails = resultSet.getFloat(1);
                float newAvgFails;
                if (avgFails < 0.0F) {
                    newAvgFails = fails * 0.1F;
                } else {
                    newAvgFails = new BigDecimal((avgFails + fails * 0.1F) * 0.5F).setScale(2, 4).floatValue();
                    if (newAvgFails < 0.05F) {
                        newAvgFails = 0.0F;
                    }
                }
                database.execute("UPDATE " + citiesTable() + " SET cap_solved = 1 , avg_fails = " + newAvgFails + " WHERE _id = '"
                        + this.currentCity.id + "'");
            }
            // Builds the result text from the whole seconds of roundTime; without hours it is m:ss
            // with unpadded minutes, e.g. 75 s gives the city name followed by ": 1:15".
            int time = (int) roundTime;
            int mins = time / 60 % 60;
            int hrs = time / 3600;
            int secs = time % 60;
            StringBuilder builder;
            String formatted;
            if (hrs == 0) {
                builder = new StringBuilder();
                builder.append(this.currentCity.name);
                builder.append(": ");
                formatted = String.format("%2$d:%3$02d", Integer.valueOf(hrs), Integer.valueOf(mins), Integer.valueOf(secs));
            } else {
                builder = new StringBuilder();
                builder.append(this.currentCity.name);
                builder.append(": ");
                formatted = String.format("%1$d:%2$02d:%3$02d", Integer.valueOf(hrs), Integer.valueOf(mins), Integer.valueOf(secs));
            }
            statusText = builder.append(formatted).toString();
            this.resultLabel.setText(statusText);
            float elapsed = roundTime;
            Actor result;
            Color resultColor;
            // Colour by speed: under 40 s the right colour, under 80 s the accent colour, else the
            // danger colour.
            if (elapsed < 40.0F) {
                result = this.resultLabel;
                resultColor = UiConstants.colorRight;
            } else if (elapsed < 80.0F) {
                result = this.resultLabel;
                resultColor = UiConstants.colorAccent;
            } else {
                result = this.resultLabel;
                resultColor = UiConstants.colorDanger;
            }
            result.setColor(resultColor);
            this.resultLabel.clearActions();
            // The label is made transparent, shown and faded in over 0.25 s; only then does the
            // camera start flying to the city, and after 0.75 s more the label fades out over 1 s
            // and hides.
            this.resultLabel.addAction(Actions.sequence(Actions.fadeOut(0.0F), Actions.show(), Actions.fadeIn(0.25F), Actions.run(new Runnable() {
                @Override
                public void run() {
                    cameraController.flyTo(yaw, pitch, distance);
                }
            }), Actions.delay(0.75F), Actions.fadeOut(1.0F), Actions.hide()));
            citiesAnswered++;
            // Rounds the remaining points up, e.g. 23.4 earns 24.
            int earned = (int) Math.ceil(availablePoints);
            float points = this.totalPoints;
            float earnedPoints = earned;
            float newTotal = this.totalPoints = points + earnedPoints;
            // A correct answer puts the counting speed back to 80 after any 700-per-second bonus.
            pointsCountSpeed = 80;
            pointsTarget = (int) newTotal;
            displayedRoundPoints = earnedPoints;
            roundPointsLabel.setText("" + earned);
            // Stops the corner blink so the earned points stay visible while they flash in.
            clearRoundActions();
            roundPointsTable.addAction(BlinkActions.blink(BlinkActions.BlinkType.APPEAR_FAST_BLINK));
            // Runs before the next-city delay is scheduled, so roundScore already holds any
            // continent bonus time.
            updateContinentProgress(this.currentCity.continent);
            citiesCountLabel.setText("" + citiesAnswered);
            cityCounterTable.setVisible(true);
            // After 2.2 s the highlight is cleared and the panel slides right, finishing at 2.5 s,
            // the moment the next city is scheduled when no continent was finished.
            mainTable.addAction(Actions.sequence(Actions.delay(2.5F - slideDuration), Actions.run(new Runnable() {
                @Override
                public void run() {
                    selectedTint.color.set(UiConstants.countryTintDefault);
                    CountryActor bound = selectedBound;
                    if (bound != null) {
                        ((ColorAttribute) bound.materials.get(0).get(ColorUtil.TYPE)).color.set(UiConstants.boundTintDefault);
                    }
                    selectedBound = null;
                    selectedCountry = null;
                    cityPanel.addAction(Actions.sequence(Actions.moveBy(slideDistance, 0.0F, slideDuration, Interpolation.pow2Out), Actions.hide()));
                }
            })));
            int remaining = remainingCities.size;
            Timer timer;
            Timer.Task task;
            // With no cities left the heartbeat stops, the camera controller is pushed onto the
            // input controller, results are saved now and the completion screen follows after the
            // delay.
            if (remaining == 0) {
                CityBuilder.SoundHolder heartbeatHolder = assets.soundHolder;
                heartbeatHolder.stopSound(heartbeatHolder.heartbeatSound);
                inputController.push(cameraController);
                // Drops the fraction so saveResults divides whole seconds.
                totalTime = (int) totalTime;
                saveResults();
                timer = Timer.instance();
                task = new Timer.Task() {
                    @Override
                    public void run() {
                        gameFinished = true;
                        showCompletion();
                    }
                };
            } else if (remaining == 1) {
                // With one city left the next round starts with the heartbeat sound and a blinking
                // last-city message.
                timer = Timer.instance();
                task = new Timer.Task() {
                    @Override
                    public void run() {
                        CityBuilder.SoundHolder heartbeatHolder = assets.soundHolder;
                        heartbeatHolder.startSound(heartbeatHolder.heartbeatSound);
                        hideMessage();
                        startPointsBlink();
                        nextCity();
                        messageLabel.setVisible(true);
                        messageLabel.setText(assets.bundle.get("LAST_CITY"));
                        messageLabel.addAction(BlinkActions.blink(BlinkActions.BlinkType.DISAPPEAR_GENTLY_BLINK));
                    }
                };
            } else {
                timer = Timer.instance();
                task = new Timer.Task() {
                    @Override
                    public void run() {
                        startPointsBlink();
                        nextCity();
                    }
                };
            }
            // E.g. no continent finished: 2.5 s; one continent finished: 4.5 + 2.5 = 7.0 s.
            timer.schedule(task, roundScore + 2.5F);
        } else {
            CityBuilder.SoundHolder soundHolder = assets.soundHolder;
            soundHolder.setSoundVolume(soundHolder.failSound);
            assets.setSplashColor(UiConstants.colorNorthAmerica);
            assets.splashEffect.start();
            if (settings.vibrationEnabled) {
                Gdx.input.vibrate(300);
            }
            // Marks the city so its label is drawn in the wrong colour when exploring after the
            // game.
            this.currentCity.failed = true;
            // Penalty of 10 s and 10 points keeps availablePoints equal to 60 - roundTime; e.g. at
            // 20 s with 40 points the round jumps to 30 s and 30 points, and never below 5 points.
            roundTime += 10.0F;
            totalTime += 10.0F;
            availablePoints = Math.max(5.0F, availablePoints - 10.0F);
            timeLabel.clearActions();
            timeLabel.setColor(Color.RED);
            Actor clock = timeLabel;
            BlinkActions.BlinkType dangerBlink = BlinkActions.BlinkType.DISAPPEAR_DANGER_BLINK;
            // The timer label flashes red, is faded fully back in, and returns to its normal
            // colour.
            clock.addAction(Actions.sequence(BlinkActions.blink(dangerBlink), Actions.fadeIn(0.0F), Actions.run(new Runnable() {
                @Override
                public void run() {
                    getCityLabel(CapitalGameScreen.this).setColor(UiConstants.colorTimer);
                }
            })));
            clearRoundActions();
            // The corner flashes the penalty, then the normal points and bars alternation
            // restarts.
            roundPointsTable.addAction(Actions.sequence(BlinkActions.blink(dangerBlink), Actions.run(new Runnable() {
                @Override
                public void run() {
                    startPointsBlink();
                }
            })));
            (selectedTint = (ColorAttribute) selectedCountry.materials.get(0).get(ColorUtil.TYPE)).color.set(UiConstants.countryTintWrong);
            // The wrongly tapped country and its boundary take the wrong tint.
            Iterator iterator = boundActors.iterator();
            while (iterator.hasNext()) {
                CountryActor bound = (CountryActor) iterator.next();
                if (bound.boundName.equals("bound_" + selectedCountry.countryCode)) {
                    selectedBound = bound;
                    ((ColorAttribute) bound.materials.get(0).get(ColorUtil.TYPE)).color.set(UiConstants.countryTintWrong);
                }
            }
            // After 1.25 s the highlight is cleared, panning is allowed again and the round
            // resumes with the counter hidden.
            Timer.instance().schedule(new Timer.Task() {
                @Override
                public void run() {
                    selectedTint.color.set(UiConstants.countryTintDefault);
                    ((ColorAttribute) selectedBound.materials.get(0).get(ColorUtil.TYPE)).color.set(UiConstants.boundTintDefault);
                    selectedBound = null;
                    selectedCountry = null;
                    cameraController.allowPan = true;
                    roundActive = true;
                    getDiceTable(CapitalGameScreen.this).setVisible(false);
                }
            }, 1.25F);
            // One fail for the city's continent; an unknown continent code changes nothing.
            String continent = this.currentCity.continent;
            switch (continent) {
                case "af":
                    afFails++;
                    break;
                case "as":
                    asFails++;
                    break;
                case "au":
                    auFails++;
                    break;
                case "eu":
                    euFails++;
                    break;
                case "na":
                    naFails++;
                    break;
                case "sa":
                    saFails++;
                    break;
                default:
                    break;
            }
            // Counts the miss in the city's row; the answer that ends the round later folds this
            // count into avg_fails.
            database.execute("UPDATE " + citiesTable() + " SET cap_fails = cap_fails + 1 WHERE _id = '" + this.currentCity.id + "'");
        }
    }

    /**
     * Scores the answer picked from the four buttons shown after the points ran out. The right
     * answer gives a flat 5 points; a wrong one gives none, adds 120 s to totalTime and 11 fails
     * to the continent. Either way the city counts as answered and solved, the buttons slide away,
     * and focusCurrentCity flies to the right country and schedules what follows.
     */
    public final void onChoiceSelected(String countryCode) {
        // Stops render's clock, which kept running while the buttons were shown.
        roundActive = false;
        cityCounterTable.setVisible(true);
        countryInfoButton.setVisible(true);
        wikiButton.setVisible(true);
        roundScore = 0.0F;
        if (this.currentCity.countryCode.equals(countryCode)) {
            CityBuilder.SoundHolder soundHolder = assets.soundHolder;
            soundHolder.setSoundVolume(soundHolder.rightSound);
            if (settings.vibrationEnabled) {
                Gdx.input.vibrate(75);
            }
            Iterator iterator = choiceButtons.iterator();
            while (iterator.hasNext()) {
                CountryButton button = (CountryButton) iterator.next();
                // Every button becomes untouchable so no second answer can be given.
                button.setTouchable(Touchable.disabled);
                button.clearActions();
                if (button.countryCode.equals(countryCode)) {
                    button.getStyle().fontColor = UiConstants.colorRight;
                    button.getStyle().up = assets.rightAnswerDrawable;
                    button.getStyle().checked = assets.rightAnswerDrawable;
                }
            }
            // Adds 5 points and makes the displayed score count up to the new total.
            float points = totalPoints += 5.0F;
            pointsCountSpeed = 80;
            pointsTarget = (int) points;
            clearRoundActions();
            roundPointsTable.addAction(BlinkActions.blink(BlinkActions.BlinkType.APPEAR_FAST_BLINK));
            // Same running fail average as a correct globe tap, plus a 0.5 charge for needing the
            // buttons: fails * 0.1 + 0.5 without an earlier average, else the rounded mean with
            // the old value. E.g. old 0.2 with 3 fails: (0.2 + 0.5 + 0.3) / 2 = 0.5.
            if ((resultSet = this.database.rawQuery("SELECT cap_fails, avg_fails FROM " + citiesTable() + " WHERE _id = '"
                    + this.currentCity.id + "'")).moveNext()) {
                int fails = resultSet.getInt(0);
                float avgFails = resultSet.getFloat(1);
                float newAvgFails;
                if (avgFails < 0.0F) {
                    newAvgFails = fails * 0.1F + 0.5F;
                } else {
                    newAvgFails = new BigDecimal((avgFails + 0.5F + fails * 0.1F) * 0.5F).setScale(2, 4).floatValue();
                    if (newAvgFails < 0.05F) {
                        newAvgFails = 0.0F;
                    }
                }
                this.database.execute("UPDATE " + citiesTable() + " SET cap_solved = 1 , avg_fails = " + newAvgFails
                        + " WHERE _id = '" + this.currentCity.id + "'");
            }
            // Clears whatever was tinted before (possibly the attribute attached to nothing) so
            // only one country stays highlighted.
            selectedTint.color.set(UiConstants.countryTintDefault);
            CountryActor bound = this.selectedBound;
            if (bound != null) {
                ((ColorAttribute) bound.materials.get(0).get(ColorUtil.TYPE)).color.set(UiConstants.boundTintDefault);
            }
            this.selectedBound = null;
            (selectedTint = (ColorAttribute) (selectedCountry = currentCountry).materials.get(0).get(ColorUtil.TYPE)).color.set(UiConstants.countryTintRight);
            // The city's country and its boundary take the right tint, even though the answer came
            // from a button.
            Iterator boundIterator = boundActors.iterator();
            while (boundIterator.hasNext()) {
                CountryActor actor = (CountryActor) boundIterator.next();
                if (actor.boundName.equals("bound_" + currentCountry.countryCode)) {
                    this.selectedBound = actor;
                    ((ColorAttribute) actor.materials.get(0).get(ColorUtil.TYPE)).color.set(UiConstants.colorRight);
                }
            }
        } else {
            CityBuilder.SoundHolder soundHolder = assets.soundHolder;
            soundHolder.setSoundVolume(soundHolder.failSound);
            if (settings.vibrationEnabled) {
                Gdx.input.vibrate(300);
            }
            this.currentCity.failed = true;
            Iterator iterator = choiceButtons.iterator();
            while (iterator.hasNext()) {
                CountryButton button = (CountryButton) iterator.next();
                button.clearActions();
                button.setTouchable(Touchable.disabled);
                // The picked button turns to the wrong style, the button with the right country
                // turns to the right style, and the others keep the default.
                if (button.countryCode.equals(countryCode)) {
                    button.getStyle().up = assets.wrongAnswerDrawable;
                    button.getStyle().checked = assets.wrongAnswerDrawable;
                    button.getStyle().fontColor = UiConstants.colorWrong;
                    continue;
                }
                if (this.currentCity.countryCode.equals(button.countryCode)) {
                    button.getStyle().fontColor = UiConstants.colorRight;
                    button.getStyle().up = assets.rightAnswerDrawable;
                    button.getStyle().checked = assets.rightAnswerDrawable;
                }
            }
            // A wrong button answer costs 120 s of total time; render counts the shown time up by
            // it over about 2.4 s.
            totalTime += 120.0F;
            // Both values go to 0, so the corner shows 0 and render's countdown finds nothing to
            // lower.
            availablePoints = 0.0F;
            displayedRoundPoints = 0.0F;
            clearRoundActions();
            roundPointsLabel.setText("0");
            roundPointsTable.addAction(BlinkActions.blink(BlinkActions.BlinkType.APPEAR_FAST_BLINK));
            String continent = this.currentCity.continent;
            // A wrong button answer counts as 11 fails for the continent.
            switch (continent) {
                case "af":
                    afFails += 11;
                    break;
                case "as":
                    asFails += 11;
                    break;
                case "au":
                    auFails += 11;
                    break;
                case "eu":
                    euFails += 11;
                    break;
                case "na":
                    naFails += 11;
                    break;
                case "sa":
                    saFails += 11;
                    break;
                default:
                    break;
            }
            if ((resultSet = this.database.rawQuery("SELECT cap_fails, avg_fails FROM " + citiesTable() + " WHERE _id = '"
                    + this.currentCity.id + "'")).moveNext()) {
                int fails = resultSet.getInt(0);
                float avgFails = resultSet.getFloat(1);
                // The fail average moves halfway toward 1 (or becomes 1 without an earlier value),
                // e.g. 0.4 becomes 0.7; cap_fails is written as the read value plus 11.
                float newAvgFails = avgFails < 0.0F ? 1.0F : new BigDecimal((avgFails + 1.0F) * 0.5F).setScale(2, 4).floatValue();
                GeoDatabase database = this.database;
                String table = citiesTable();
                fails += 11;
                database.execute("UPDATE " + table + " SET cap_solved = 1 , cap_fails = " + fails + ", avg_fails = "
                        + newAvgFails + " WHERE _id = '" + this.currentCity.id + "'");
            }
            selectedTint.color.set(UiConstants.countryTintDefault);
            CountryActor bound = this.selectedBound;
            if (bound != null) {
                ((ColorAttribute) bound.materials.get(0).get(ColorUtil.TYPE)).color.set(UiConstants.boundTintDefault);
            }
            this.selectedBound = null;
            (selectedTint = (ColorAttribute) (selectedCountry = currentCountry).materials.get(0).get(ColorUtil.TYPE)).color.set(UiConstants.countryTintWrong);
            // The correct country and its boundary are highlighted in the wrong tint.
            Iterator boundIterator = boundActors.iterator();
            while (boundIterator.hasNext()) {
                CountryActor actor = (CountryActor) boundIterator.next();
                if (actor.boundName.equals("bound_" + currentCountry.countryCode)) {
                    this.selectedBound = actor;
                    ((ColorAttribute) actor.materials.get(0).get(ColorUtil.TYPE)).color.set(UiConstants.countryTintWrong);
                }
            }
        }
        int time = (int) roundTime;
        int mins = time / 60 % 60;
        int hrs = time / 3600;
        int secs = time % 60;
        StringBuilder builder;
        String formatted;
        if (hrs == 0) {
            builder = new StringBuilder();
            builder.append(this.currentCity.name);
            builder.append(": ");
            formatted = String.format("%2$d:%3$02d", Integer.valueOf(hrs), Integer.valueOf(mins), Integer.valueOf(secs));
        } else {
            builder = new StringBuilder();
            builder.append(this.currentCity.name);
            builder.append(": ");
            formatted = String.format("%1$d:%2$02d:%3$02d", Integer.valueOf(hrs), Integer.valueOf(mins), Integer.valueOf(secs));
        }
        statusText = builder.append(formatted).toString();
        // Same result text as onCityHit, always in red here.
        resultLabel.setText(statusText);
        resultLabel.setColor(Color.RED);
        resultLabel.clearActions();
        resultLabel.addAction(Actions.sequence(Actions.fadeOut(0.0F), Actions.show(), Actions.fadeIn(0.25F), Actions.delay(0.75F), Actions.fadeOut(1.0F), Actions.hide()));
        citiesAnswered++;
        // Runs before focusCurrentCity schedules the next step, so roundScore includes any
        // continent time.
        updateContinentProgress(this.currentCity.continent);
        citiesCountLabel.setText("" + citiesAnswered);
        cityCounterTable.setVisible(true);
        // The next city starts its round from 0 s.
        roundTimeStart = 0.0F;
        CityData city = this.currentCity;
        city.solved = true;
        remainingCities.removeValue(city, true);
        // Every button slides back off the side it came from over 0.6 s; the button with the right
        // country waits 2 * 0.3 = 0.6 s first, so it stays visible longest.
        float firstDelay = this.currentCity.countryCode.equals(this.choiceA.countryCode) ? 2.0F : 0.0F;
        Actor first = this.choiceA;
        DelayAction delay = Actions.delay(firstDelay * choiceSlideDuration);
        float distance = -slideDistance;
        float duration = choiceSlideDuration * 2.0F;
        Interpolation.SwingOut exitInterpolation = Interpolation.swingOut;
        first.addAction(Actions.sequence(delay, Actions.moveBy(distance, 0.0F, duration, exitInterpolation)));
        float secondDelay = this.currentCity.countryCode.equals(choiceB.countryCode) ? 2.0F : 0.0F;
        choiceB.addAction(Actions.sequence(Actions.delay(secondDelay * choiceSlideDuration), Actions.moveBy(slideDistance, 0.0F, choiceSlideDuration * 2.0F, exitInterpolation)));
        float thirdDelay = this.currentCity.countryCode.equals(choiceC.countryCode) ? 2.0F : 0.0F;
        choiceC.addAction(Actions.sequence(Actions.delay(thirdDelay * choiceSlideDuration), Actions.moveBy(-slideDistance, 0.0F, choiceSlideDuration * 2.0F, exitInterpolation)));
        float fourthDelay = this.currentCity.countryCode.equals(choiceD.countryCode) ? 2.0F : 0.0F;
        choiceD.addAction(Actions.sequence(Actions.delay(fourthDelay * choiceSlideDuration), Actions.moveBy(slideDistance, 0.0F, choiceSlideDuration * 2.0F, exitInterpolation)));
        focusCurrentCity();
    }

    /**
     * Stops the alternation started by startPointsBlink and forces the round points fully shown
     * and the bars hidden. stage.act(0) applies these instant fades now instead of on the next
     * frame, so an action added right afterwards starts from that state.
     */
    public void clearRoundActions() {
        roundPointsTable.clearActions();
        timerBlinkTable.clearActions();
        roundPointsTable.addAction(Actions.fadeIn(0.0F));
        timerBlinkTable.addAction(Actions.fadeOut(0.0F));
        stage.act(0.0F);
    }

    /**
     * Leaves the summary to explore the globe: the panels and score bar slide off, each opposite
     * to the way it came in, and after one more slide time the menu and result buttons slide on.
     * Those two become touchable at slideDuration * 2 + 0.2 = 0.8 s, after both slides. Globe
     * rotation stops and the camera controller is popped from the input controller.
     */
    public void startDiscover() {
        cameraController.allowPan = true;
        Actor discover = this.discoverButton;
        Touchable disabled = Touchable.disabled;
        // The summary buttons become untouchable so they cannot be tapped while sliding away.
        discover.setTouchable(disabled);
        returnButton.setTouchable(disabled);
        globeRotating = false;
        Actor summary = this.summaryTable;
        DelayAction delay = Actions.delay(0.2F);
        RunnableAction sound = Actions.run(new Runnable() {
            @Override
            public void run() {
                CityBuilder.SoundHolder soundHolder = assets.soundHolder;
                soundHolder.setSoundVolume(soundHolder.slideSound);
            }
        });
        float distance = -slideDistance;
        float duration = slideDuration;
        Interpolation.PowOut slideInterpolation = Interpolation.pow2Out;
        summary.addAction(Actions.sequence(delay, sound, Actions.moveBy(distance, 0.0F, duration, slideInterpolation)));
        averageTable.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(slideDistance, 0.0F, slideDuration, slideInterpolation)));
        continentsTable.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-slideDistance, 0.0F, slideDuration, slideInterpolation)));
        this.discoverButton.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(slideDistance, 0.0F, slideDuration, slideInterpolation)));
        returnButton.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-slideDistance, 0.0F, slideDuration, slideInterpolation)));
        scoreBarFrame.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(slideDistance, 0.0F, slideDuration, slideInterpolation)));
        scoreBarTable.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(slideDistance, 0.0F, slideDuration, slideInterpolation)));
        highScoreMarker.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(slideDistance, 0.0F, slideDuration, slideInterpolation)));
        scoreIconTable.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(slideDistance, 0.0F, slideDuration, slideInterpolation)));
        returnMenuButton.addAction(Actions.sequence(Actions.delay(slideDuration + 0.2F), Actions.moveBy(0.0F, -screenHeight / 12 - mainPadding, slideDuration, slideInterpolation)));
        showResultButton.addAction(Actions.sequence(Actions.delay(slideDuration + 0.2F), Actions.moveBy(0.0F, screenHeight / 12 + mainPadding, slideDuration, slideInterpolation)));
        SequenceAction sequence = Actions.sequence();
        sequence.addAction(Actions.delay(slideDuration * 2.0F + 0.2F));
        sequence.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                Actor menuButton = getReturnMenuButton(CapitalGameScreen.this);
                Touchable enabled = Touchable.enabled;
                menuButton.setTouchable(enabled);
                getShowResultButton(CapitalGameScreen.this).setTouchable(enabled);
            }
        }));
        stage.addAction(sequence);
        inputController.pop(cameraController);
    }

    public void releaseResources() {
        // Disposes the assets first and drops the reference, then the collision world, each
        // country body, the runtime textures, the stage, the renderer's shape renderer and the
        // three batches.
        assets.dispose();
        assets = null;
        collisionWorld.dispose();
        Iterator iterator = countryBodies.iterator();
        while (iterator.hasNext()) {
            ((CountryBody) iterator.next()).dispose();
        }
        countryBodies.clear();
        Iterator resourceIterator = disposables.iterator();
        while (resourceIterator.hasNext()) {
            ((Disposable) resourceIterator.next()).dispose();
        }
        stage.dispose();
        globeRenderer.shapeRenderer.dispose();
        spriteBatch.dispose();
        backgroundBatch.dispose();
        modelBatch.dispose();
    }

    /**
     * Follows a button answer: flies to currentCountry, clears the highlight and the panel after
     * 2.2 s, and schedules the next step the way onCityHit's correct path does. When
     * currentCountry is null nothing happens and nothing is scheduled.
     */
    public final void focusCurrentCity() {
        CountryBody country = this.currentCountry;
        if (country == null) {
            return;
        }
        // Same framing distance as onCityHit, from the largest side of the country's bounding box.
        float distance = MathUtils.clamp(Math.max(Math.max(country.dimensions.getWidth(), this.currentCountry.dimensions.getHeight()), this.currentCountry.dimensions.getDepth()) * 1.6F * camera.viewportHeight
                / (float) (Math.tan(Math.toRadians(33.5)) * camera.viewportWidth * 2.0) + 30.0F, 34.0F, 65.0F);
        Vector3 position = currentCity.position;
        float pitch = (float) Math.toDegrees(Math.acos(position.y / position.len()));
        Vector3 position2 = currentCity.position;
        float yaw = (float) Math.toDegrees(MathUtils.atan2(position2.x, position2.z));
        OrbitCameraController controller = this.cameraController;
        OrbitCameraController.rollVelocity = 0.0F;
        OrbitCameraController.pitchVelocity = 0.0F;
        OrbitCameraController.panVelocity = 0.0F;
        controller.flyTo(yaw, pitch, distance);
        mainTable.addAction(Actions.sequence(Actions.delay(2.5F - slideDuration), Actions.run(new Runnable() {
            @Override
            public void run() {
                selectedTint.color.set(UiConstants.countryTintDefault);
                CountryActor bound = selectedBound;
                if (bound != null) {
                    ((ColorAttribute) bound.materials.get(0).get(ColorUtil.TYPE)).color.set(UiConstants.boundTintDefault);
                }
                selectedBound = null;
                selectedCountry = null;
                cityPanel.addAction(Actions.sequence(Actions.moveBy(slideDistance, 0.0F, slideDuration, Interpolation.pow2Out), Actions.hide()));
                // Cleared here so the next round can draw the dice and reach onTimeUp again.
                timeUp = false;
            }
        })));
        int remaining = remainingCities.size;
        Timer timer;
        Timer.Task task;
        if (remaining == 0) {
            CityBuilder.SoundHolder soundHolder = assets.soundHolder;
            soundHolder.stopSound(soundHolder.heartbeatSound);
            inputController.push(this.cameraController);
            totalTime = (int) totalTime;
            saveResults();
            timer = Timer.instance();
            task = new Timer.Task() {
                @Override
                public void run() {
                    gameFinished = true;
                    showCompletion();
                }
            };
        } else if (remaining == 1) {
            timer = Timer.instance();
            task = new Timer.Task() {
                @Override
                public void run() {
                    CityBuilder.SoundHolder soundHolder = assets.soundHolder;
                    soundHolder.startSound(soundHolder.heartbeatSound);
                    hideMessage();
                    // Pops the camera controller pushed by onTimeUp before the next city starts.
                    getInputHandler(CapitalGameScreen.this).pop(cameraController);
                    startPointsBlink();
                    nextCity();
                    messageLabel.setVisible(true);
                    messageLabel.setText(assets.bundle.get("LAST_CITY"));
                    messageLabel.addAction(BlinkActions.blink(BlinkActions.BlinkType.DISAPPEAR_GENTLY_BLINK));
                }
            };
        } else {
            timer = Timer.instance();
            task = new Timer.Task() {
                @Override
                public void run() {
                    getInputHandler(CapitalGameScreen.this).pop(cameraController);
                    startPointsBlink();
                    nextCity();
                }
            };
        }
        // Waits 2.5 s plus any continent time, e.g. 7.0 s after finishing a continent.
        timer.schedule(task, roundScore + 2.5F);
    }

    /**
     * Turns the camera around the globe's Y axis at 3 degrees per second; when it is closer than
     * the controller's minimum distance it also backs away 4 units per second.
     */
    public void rotateGlobe(float delta) {
        OrbitCameraController controller = this.cameraController;
        if (OrbitCameraController.cameraDistance < controller.minDistance) {
            cameraStep.set(camera.direction).scl(-4.0F * delta);
            camera.translate(cameraStep);
            this.cameraController.updateRotationSpeed();
            this.cameraController.updateCamera();
        }
        camera.rotateAround(Vector3.Zero, Vector3.Y, delta * -3.0F);
        camera.update();
    }

    public TextButton.TextButtonStyle createChoiceStyle() {
        GameAssets4 builder;
        Drawable up;
        // Builds a new style for each call; up and checked share the normal drawable and down uses
        // the pressed one.
        return new TextButton.TextButtonStyle(up = (builder = this.assets).answerButtonUp, builder.answersButtonDown, up, builder.fonts.smallFont);
    }

    /**
     * Fills the four answer buttons: the right country plus up to two random countries from the
     * same sight group, then as many random countries from the same continent as are still needed.
     */
    public void loadChoices() {
        // Other countries of the city's sight group, leaving out the city's own country and a
        // fixed list of ids.
        StringBuilder builder = new StringBuilder("SELECT _id, " + assets.bundle.get("localField")
                + " FROM countries WHERE sight_group = '" + currentCity.sightGroup + "' AND NOT _id = '" + currentCity.countryCode
                + "' AND NOT _id = 'wsh' AND NOT _id = 'kos' AND NOT _id = 'tpe' AND NOT _id = 'vat' AND NOT _id = 'mon' AND NOT _id = 'sin' AND NOT _id = 'and' AND NOT _id = 'rus' AND NOT _id = 'smr'");
        builder.append(" ORDER BY RANDOM() LIMIT 2");
        resultSet = database.rawQuery(builder.toString());
        // Shuffling puts the right answer's button in a random row; slot 0 of the shuffled array
        // gets it.
        choiceButtons.shuffle();
        choiceButtons.get(0).countryCode = currentCity.countryCode;
        choiceButtons.get(0).setText(currentCity.countryName);
        int filled = 1;
        // Slots 1 and 2 at most, because of the 2-row limit.
        while (resultSet.moveNext()) {
            choiceButtons.get(filled).countryCode = resultSet.getString(0);
            choiceButtons.get(filled).setText(resultSet.getString(1));
            filled++;
        }
        // Not enough countries in the sight group: fill up from the same continent
        if (filled < 4) {
            // filled is at most 3 here, so this second query always runs; the builder is cleared
            // and reused.
            builder.delete(0, builder.length());
            builder.append("SELECT _id, " + assets.bundle.get("localField") + " FROM countries WHERE continent_id = '" + currentCity.continent
                    + "' AND NOT _id = '" + currentCity.countryCode
                    + "' AND NOT _id = 'wsh' AND NOT _id = 'kos' AND NOT _id = 'tpe' AND NOT _id = 'vat' AND NOT _id = 'mon' AND NOT _id = 'sin' AND NOT _id = 'and' AND NOT _id = 'rus' AND NOT _id = 'smr'");
            // Excludes the countries already placed in slots 1 to filled - 1; e.g. filled 3
            // excludes slots 2 and 1 and then asks for 1 more row.
            int index = filled;
            while (index > 1) {
                index--;
                builder.append(" AND NOT _id = '" + choiceButtons.get(index).countryCode + "'");
            }
            StringBuilder query = builder.append(" ORDER BY RANDOM() LIMIT " + (4 - filled));
            resultSet = database.rawQuery(query.toString());
            // If fewer rows come back, the remaining buttons keep the country code and text they
            // had before.
            while (resultSet.moveNext()) {
                choiceButtons.get(filled).countryCode = resultSet.getString(0);
                choiceButtons.get(filled).setText(resultSet.getString(1));
                filled++;
            }
        }
    }

    /**
     * Counts one answered city for the continent code, recomputes its progress and, when nothing
     * is left, plays the continent celebration, adding 4.5 s to roundScore. Unknown codes change
     * no counter, but the progress values are still passed to the renderer.
     */
    public void updateContinentProgress(String continent) {
        int index = -1;
        switch (continent) {
            case "af":
                index = 0;
                break;
            case "as":
                index = 1;
                break;
            case "au":
                index = 2;
                break;
            case "eu":
                index = 3;
                break;
            case "na":
                index = 4;
                break;
            case "sa":
                index = 5;
                break;
            default:
                break;
        }
        switch (index) {
            case 0:
                {
                    int correct = afCorrect + 1;
                    afCorrect = correct;
                    // Progress is answered / (answered + left) after both updates; e.g. 2 answered
                    // and 3 left becomes 3 / (3 + 2) = 0.6, and 2 answered with 1 left becomes 3 /
                    // 3 = 1.0, which finishes the continent.
                    if ((afProgress = (float) correct / (correct + --afLeft)) > 0.999) {
                        if (afFails == 0) {
                            afPerfect = true;
                        }
                        showContinentCompleted("af", 4.5F, afPerfect);
                        // The 4.5 s matches the celebration length passed just above.
                        roundScore += 4.5F;
                    }
                    break;
                }
            case 1:
                {
                    int correct = asCorrect + 1;
                    asCorrect = correct;
                    if ((asProgress = (float) correct / (correct + --asLeft)) > 0.999) {
                        if (asFails == 0) {
                            asPerfect = true;
                        }
                        showContinentCompleted("as", 4.5F, asPerfect);
                        roundScore += 4.5F;
                    }
                    break;
                }
            case 2:
                {
                    int correct = auCorrect + 1;
                    auCorrect = correct;
                    if ((auProgress = (float) correct / (correct + --auLeft)) > 0.999) {
                        if (auFails == 0) {
                            auPerfect = true;
                        }
                        showContinentCompleted("au", 4.5F, auPerfect);
                        roundScore += 4.5F;
                    }
                    break;
                }
            case 3:
                {
                    int correct = euCorrect + 1;
                    euCorrect = correct;
                    if ((euProgress = (float) correct / (correct + --euLeft)) > 0.999) {
                        if (euFails == 0) {
                            euPerfect = true;
                        }
                        showContinentCompleted("eu", 4.5F, euPerfect);
                        roundScore += 4.5F;
                    }
                    break;
                }
            case 4:
                {
                    int correct = naCorrect + 1;
                    naCorrect = correct;
                    if ((naProgress = (float) correct / (correct + --naLeft)) > 0.999) {
                        if (naFails == 0) {
                            naPerfect = true;
                        }
                        showContinentCompleted("na", 4.5F, naPerfect);
                        roundScore += 4.5F;
                    }
                    break;
                }
            case 5:
                {
                    int correct = saCorrect + 1;
                    saCorrect = correct;
                    if ((saProgress = (float) correct / (correct + --saLeft)) > 0.999) {
                        if (saFails == 0) {
                            saPerfect = true;
                        }
                        showContinentCompleted("sa", 4.5F, saPerfect);
                        roundScore += 4.5F;
                    }
                    break;
                }
            default:
                break;
        }
        // All six values are passed each time, not only the one that changed.
        globeRenderer.setProgress(afProgress, asProgress, auProgress, euProgress, naProgress, saProgress);
    }

    /**
     * Returns from exploring to the summary: pushes the camera controller, clears the last tint,
     * resumes globe rotation and slides the panels and score bar back in. The discover and return
     * buttons become touchable after 0.2 + slideDuration = 0.5 s.
     */
    public void showSummary() {
        inputController.push(cameraController);
        selectedTint.color.set(UiConstants.countryTintDefault);
        globeRotating = true;
        Actor summary = this.summaryTable;
        DelayAction delay = Actions.delay(0.2F);
        float distance = slideDistance;
        float duration = slideDuration;
        Interpolation.PowOut slideInterpolation = Interpolation.pow2Out;
        summary.addAction(Actions.sequence(delay, Actions.moveBy(distance, 0.0F, duration, slideInterpolation)));
        averageTable.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-slideDistance, 0.0F, slideDuration, slideInterpolation)));
        continentsTable.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(slideDistance, 0.0F, slideDuration, slideInterpolation)));
        discoverButton.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-slideDistance, 0.0F, slideDuration, slideInterpolation)));
        returnButton.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(slideDistance, 0.0F, slideDuration, slideInterpolation)));
        scoreBarFrame.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-slideDistance, 0.0F, slideDuration, slideInterpolation)));
        scoreBarTable.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-slideDistance, 0.0F, slideDuration, slideInterpolation)));
        highScoreMarker.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-slideDistance, 0.0F, slideDuration, slideInterpolation)));
        scoreIconTable.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-slideDistance, 0.0F, slideDuration, slideInterpolation)));
        SequenceAction sequence = Actions.sequence();
        sequence.addAction(Actions.delay(slideDuration + 0.2F));
        sequence.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                Actor discover = getDiscoverButton(CapitalGameScreen.this);
                Touchable enabled = Touchable.enabled;
                discover.setTouchable(enabled);
                getReturnButton(CapitalGameScreen.this).setTouchable(enabled);
            }
        }));
        stage.addAction(sequence);
    }

    @Override
    public void finishLoading() {
        // Blocks the calling thread until every queued asset has loaded.
        while (!assets.assetManager.update()) {}
    }

    /**
     * Computes the final statistics and writes them to the users row: the per-city average, the
     * perfect-run bonus, the clamped score, high-score fields and running averages.
     * previousHighScore is set here from the old stored value, which showCompletion relies on.
     */
    public void saveResults() {
        int answered = citiesAnswered;
        if (answered > 0) {
            // Truncated to one decimal, e.g. 1000 s over 7 cities: 142.857 gives 1428, times 0.1
            // gives 142.8.
            secondsPerCity = (int) (totalTime * 1.0F / answered * 10.0F) * 0.1F;
        }
        // A perfect run needs no fails in any continent and at least one answered city in each of
        // the six.
        if (afFails + asFails + auFails + euFails + naFails + saFails == 0 && afCorrect > 0 && asCorrect > 0 && auCorrect > 0 && euCorrect > 0 && naCorrect > 0 && saCorrect > 0) {
            perfectRun = true;
            this.totalPoints += 5000.0F;
        }
        // Clamped to 0..maxPoints and truncated to whole points before being saved.
        this.totalPoints = (int) MathUtils.clamp(this.totalPoints, 0.0F, UiConstants.maxPoints);
        if ((resultSet = database.rawQuery("SELECT cap_hscore_perc_time, cap_avg_perc_time, cap_hscore_points, cap_avg_fails, cap_hscore_fails FROM users WHERE name = '"
                + playerName.replace("'", "''") + "'")).moveNext()) {
            float highScorePercentageTime = resultSet.getFloat(0);
            float averagePercentageTime = resultSet.getFloat(1);
            int highScore = resultSet.getInt(2);
            float averageFails = resultSet.getFloat(3);
            int highScoreFails = resultSet.getInt(4);
            previousHighScore = highScore;
            float points = this.totalPoints;
            // Only a strictly higher score replaces the high score, its per-city time and its fail
            // count; an equal score keeps the old ones.
            if ((int) points > highScore) {
                highScore = (int) points;
                highScorePercentageTime = secondsPerCity;
                newHighScore = true;
                highScoreFails = afFails + asFails + auFails + euFails + naFails + saFails;
            }
            // Running averages move halfway toward this game's value: e.g. a stored 60 seconds per
            // city and 40 this game give 50.0 (one decimal); fails use two decimals. A negative
            // stored value takes this game's value as is.
            float newAveragePercentageTime = averagePercentageTime < 0.0F ? secondsPerCity : new BigDecimal((averagePercentageTime + secondsPerCity) * 0.5F).setScale(1, 4).floatValue();
            float newAverageFails = averageFails < 0.0F ? afFails + asFails + auFails + euFails + naFails + saFails
                    : new BigDecimal((averageFails + afFails + asFails + auFails + euFails + naFails + saFails) * 0.5F).setScale(2, 4).floatValue();
            // Marks the game finished, stores the whole-second time and resets the round timer,
            // adds one completion, adds the perfect-run count and adds the points to the player's
            // overall points.
            database.execute("UPDATE users SET cap_over = 1, cap_time = " + (int) totalTime
                    + ", cap_timer = 0, cap_completed = cap_completed + 1, cap_hscore_points = " + highScore
                    + ", cap_hscore_perc_time = " + highScorePercentageTime + ", cap_avg_perc_time = " + newAveragePercentageTime
                    + ", cap_unfailing = cap_unfailing + " + (perfectRun ? 1 : 0) + ", cap_points = " + (int) this.totalPoints
                    + ", cap_avg_fails = " + newAverageFails + ", points = points + " + (int) this.totalPoints + ", cap_hscore_fails = " + highScoreFails
                    + " WHERE name = '" + playerName.replace("'", "''") + "'");
        }
    }

    @Override
    public void pause() {}

    public void hideMessage() {
        // The instant fade-in runs during act(1.0) so the label is fully opaque before its actions
        // are cleared; a label cut off mid fade-out would otherwise keep its partial transparency.
        // Any other pending action on it advances by one second too.
        messageLabel.addAction(Actions.fadeIn(0.0F));
        messageLabel.act(1.0F);
        messageLabel.clearActions();
        messageLabel.setVisible(false);
    }

    @Override
    public void resize(int width, int height) {
        // Only the stored width and height change; the final layout sizes from the constructor
        // stay as they were.
        screenWidth = Gdx.graphics.getWidth();
        screenHeight = Gdx.graphics.getHeight();
        PerspectiveCamera worldCamera = this.camera;
        float viewportWidth = worldCamera.viewportWidth = width;
        float viewportHeight = worldCamera.viewportHeight = height;
        worldCamera.update();
        OrthographicCamera overlayCamera = this.uiCamera;
        overlayCamera.viewportWidth = viewportWidth;
        overlayCamera.viewportHeight = viewportHeight;
        overlayCamera.update();
        // setupBackground reads a skin region, so it only runs once the skin is loaded.
        if (assets.assetManager.isLoaded("skins/sbs/sbs-skin.json")) {
            setupBackground(width, height);
        }
        // true centres the stage camera on the new viewport.
        stage.getViewport().update(width, height, true);
    }

    /**
     * Starts an 11-second cycle: round points shown 5 s, fade out 0.5 s, hidden 5 s, fade in 0.5
     * s, with the bars in the opposite phase, so the corner alternates between the two.
     */
    public void startPointsBlink() {
        roundPointsTable.addAction(Actions.fadeIn(0.0F));
        timerBlinkTable.addAction(Actions.fadeOut(0.0F));
        roundPointsTable.addAction(Actions.forever(Actions.sequence(Actions.delay(5.0F), Actions.fadeOut(0.5F), Actions.delay(5.0F), Actions.fadeIn(0.5F))));
        timerBlinkTable.addAction(Actions.forever(Actions.sequence(Actions.delay(5.0F), Actions.fadeIn(0.5F), Actions.delay(5.0F), Actions.fadeOut(0.5F))));
    }

    /**
     * Builds everything that needs a GL context and loaded assets: cameras, batches, the dice
     * animation, the HUD, the globe camera and the input chain. It then resumes the game state:
     * with no cities left it goes straight to the saved completion, with one left it plays the
     * last-city warning, and otherwise it starts the next city.
     */
    @Override
    public void show() {
        // Read before buildInfoPanel, from the font the labels are drawn with.
        labelLineOffset = (int) assets.fonts.cityFont.getLineHeight();
        (settings = Settings.INSTANCE).load();
        (uiCamera = new OrthographicCamera(screenWidth, screenHeight)).position.set(0.0F, 0.0F, 0.0F);
        // setToOrtho(true) makes this camera's Y axis point down.
        uiCamera.setToOrtho(true);
        uiCamera.update();
        spriteBatch = new SpriteBatch();
        (backgroundBatch = new SpriteBatch()).disableBlending();
        // Blending is disabled on the background batch because the background is drawn opaque
        // under everything else; every atlas page gets linear filtering for smooth scaling.
        TextureAtlas atlas = assets.skin.getAtlas();
        Iterator iterator = atlas.getTextures().iterator();
        while (iterator.hasNext()) {
            GLTexture texture = (Texture) iterator.next();
            Texture.TextureFilter filter = Texture.TextureFilter.Linear;
            texture.setFilter(filter, filter);
        }
        Array regions = atlas.findRegions("dice");
        // One dice frame every 1/30 s, looped.
        diceAnimation = new Animation<>(0.033333335F, regions, Animation.PlayMode.LOOP);
        buildInfoPanel();
        modelBatch = new ModelBatch();
        (this.camera = new PerspectiveCamera(67.0F, screenWidth, screenHeight)).position.set(33.0F, 53.0F, -53.0F);
        // Only the direction of the start position counts, since the camera is rescaled to twice
        // the minimum distance just below; the 67° field of view is what the framing formulas
        // halve to 33.5°.
        this.camera.lookAt(0.0F, 0.0F, 0.0F);
        PerspectiveCamera worldCamera = this.camera;
        worldCamera.near = 0.1F;
        worldCamera.update();
        this.cameraController = new OrbitCameraController(this, this.camera);
        GameInput input = gameInput = new GameInput(this);
        // Stage first, then the game input, then the camera controller; the controller is pushed
        // and popped on this chain as rounds end and resume.
        InputController2 controller = inputController = new InputController2(stage, input, this.cameraController);
        Gdx.input.setInputProcessor(controller);
        this.camera.position.nor().scl(this.cameraController.minDistance * 2.0F);
        this.camera.update();
        this.cameraController.updateCamera();
        OrbitCameraController orbitController = this.cameraController;
        // Starts at twice the minimum distance and zooms in toward 0.75 of it, with auto-rotation
        // on until showChoices turns it off.
        orbitController.setZoomTarget(orbitController.minDistance * 0.75F);
        this.cameraController.autoRotate = true;
        // Touch circles on the two corners, 0.4 and 0.3 of the corner size in radius.
        rightHitArea = new HitArea(rightCorner, cornerSize * 0.4F);
        leftHitArea = new HitArea(leftCorner, cornerSize * 0.3F);
        assets.fonts.mapFont.setColor(UiConstants.colorAccent);
        globeRenderer.setProgress(afProgress, asProgress, auProgress, euProgress, naProgress, saProgress);
        Gdx.gl.glEnable(32823);
        Gdx.gl.glPolygonOffset(1.0F, 1.0F);
        Gdx.gl.glViewport(0, 0, screenWidth, screenHeight);
        Gdx.gl.glEnable(34370);
        Gdx.gl.glLineWidth(1.0F);
        // Resumes from the list of unanswered cities: 0 means the game was already played through.
        int remaining = remainingCities.size;
        if (remaining == 0) {
            totalTime = (int) totalTime;
            saveResults();
            inputController.push(this.cameraController);
            gameFinished = true;
            showCompletion();
            return;
        }
        if (remaining == 1) {
            CityBuilder.SoundHolder soundHolder = assets.soundHolder;
            soundHolder.startSound(soundHolder.heartbeatSound);
            messageLabel.setText(assets.bundle.get("LAST_CITY"));
            // The warning is shown, held 2.25 s and faded out over 2.25 s.
            messageLabel.addAction(Actions.sequence(Actions.fadeIn(0.0F), Actions.show(), Actions.delay(2.25F), Actions.fadeOut(2.25F), Actions.hide()));
        }
        nextCity();
    }

    /**
     * Sizes a square as large as the screen diagonal so the rotating background covers the screen
     * at every angle. E.g. 1080 x 1920: floor(sqrt(1166400 + 3686400)) = 2202, half 1101, offsets
     * -(2202 - 1080) / 2 = -561 and -(2202 - 1920) / 2 = -141.
     */
    public void setupBackground(int width, int height) {
        int side = (int) Math.floor(Math.sqrt(width * width + height * height));
        diagonal = side;
        bgHalfWidth = side / 2;
        bgHalfHeight = side / 2;
        bgOffsetX = (int) (0.0F - (side - width) / 2.0F);
        bgOffsetY = (int) (0.0F - (side - height) / 2.0F);
        // Side of the source region, assumed square.
        int regionSize = assets.skin.getRegion("space_square").getRegionWidth();
        int size = diagonal;
        // Crop a centered square of the screen diagonal out of a larger texture
        if (regionSize >= size) {
            regionWidth = size;
            regionHeight = size;
            regionOffsetX = (regionSize - size) / 2;
            regionOffsetY = (regionSize - size) / 2;
        } else {
            // A region smaller than the diagonal is used whole, and render stretches it to the
            // diagonal square.
            regionWidth = regionSize;
            regionHeight = regionSize;
            regionOffsetX = 0;
            regionOffsetY = 0;
        }
        backgroundRegion = new TextureRegion(assets.skin.getRegion("space_square"), regionOffsetX, regionOffsetY, regionWidth, regionHeight);
    }

    /**
     * Shown when the round's points run out: stops auto-rotation, puts the four buttons off screen
     * on alternating sides, and slides them in one after another. They become touchable only when
     * the last one has landed.
     */
    public final void showChoices() {
        reset();
        Actor first = this.choiceA;
        first.setPosition(-slideDistance + mainHorizontalPadding, first.getY());
        Actor second = this.choiceB;
        second.setPosition(slideDistance + mainHorizontalPadding, second.getY());
        Actor third = this.choiceC;
        third.setPosition(-slideDistance + mainHorizontalPadding, third.getY());
        Actor fourth = this.choiceD;
        fourth.setPosition(slideDistance + mainHorizontalPadding, fourth.getY());
        setNavButtonsVisible(true);
        Actor firstButton = this.choiceA;
        // Button i waits i * 0.2 * 0.3 = 0.06 s more than the previous one; choiceA starts at
        // once.
        DelayAction delay = Actions.delay(choiceStagger * 0.0F * choiceSlideDuration);
        float distance = slideDistance;
        float duration = choiceSlideDuration;
        Interpolation.PowOut slideInterpolation = Interpolation.pow2Out;
        firstButton.addAction(Actions.sequence(delay, Actions.moveBy(distance, 0.0F, duration, slideInterpolation)));
        this.choiceB.addAction(Actions.sequence(Actions.delay(choiceStagger * 1.0F * choiceSlideDuration), Actions.moveBy(-slideDistance, 0.0F, choiceSlideDuration, slideInterpolation)));
        this.choiceC.addAction(Actions.sequence(Actions.delay(choiceStagger * 2.0F * choiceSlideDuration), Actions.moveBy(slideDistance, 0.0F, choiceSlideDuration, slideInterpolation)));
        this.choiceD.addAction(Actions.sequence(Actions.delay(choiceStagger * 3.0F * choiceSlideDuration), Actions.moveBy(-slideDistance, 0.0F, choiceSlideDuration, slideInterpolation)));
        SequenceAction sequence = Actions.sequence();
        float slide = choiceSlideDuration;
        // 0.3 + 3 * 0.06 = 0.48 s, when choiceD finishes sliding.
        sequence.addAction(Actions.delay(slide + choiceStagger * 3.0F * slide));
        sequence.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                Iterator iterator = getCountryButtons(CapitalGameScreen.this).iterator();
                while (iterator.hasNext()) {
                    ((CountryButton) iterator.next()).setTouchable(Touchable.enabled);
                }
            }
        }));
        stage.addAction(sequence);
    }

    /**
     * Starts the next city: takes the head of remainingCities (callers check it is not empty),
     * finds its country among the labelled bodies, hides the buttons, loads the choices, zooms the
     * camera and slides in the city panel.
     */
    @Override
    public void nextCity() {
        choicePicked = false;
        currentCity = remainingCities.get(0);
        // Without a matching labelled country, currentCountry keeps its previous value.
        Iterator iterator = labeledCountries.iterator();
        while (iterator.hasNext()) {
            CountryBody country = (CountryBody) iterator.next();
            if (country.countryCode.equals(currentCity.countryCode)) {
                currentCountry = country;
                break;
            }
        }
        setNavButtonsVisible(false);
        loadChoices();
        OrbitCameraController controller = this.cameraController;
        // Same zoom target show uses, 0.75 of the minimum distance.
        controller.setZoomTarget(controller.minDistance * 0.75F);
        showCityPanel();
    }

    /**
     * Handles a tap after the game: highlights the touched country and its boundary, flies to it
     * and lists its cities for render to label. Earlier highlights are reset first.
     */
    public final void onCountryTouched(btCollisionObject object) {
        ColorAttribute tint = this.selectedTint;
        if (tint != null) {
            tint.color.set(UiConstants.countryTintDefault);
        }
        CountryActor bound = this.selectedBound;
        if (bound != null) {
            ((ColorAttribute) bound.materials.get(0).get(ColorUtil.TYPE)).color.set(UiConstants.boundTintDefault);
        }
        this.selectedCountry = (CountryBody) object.userData;
        CityBuilder.SoundHolder soundHolder = assets.soundHolder;
        soundHolder.setSoundVolume(soundHolder.rightSound);
        // Frames closer than the round formulas (factor 1.2 instead of 1.6), with the same 34..65
        // clamp.
        float distance = MathUtils.clamp(Math.max(Math.max(this.selectedCountry.dimensions.getWidth(), this.selectedCountry.dimensions.getHeight()), this.selectedCountry.dimensions.getDepth()) * 1.2F
                * camera.viewportHeight / (float) (Math.tan(Math.toRadians(33.5)) * camera.viewportWidth * 2.0) + 30.0F, 34.0F, 65.0F);
        CountryBody country = this.selectedCountry;
        // Two units of slack past the flight distance, so render labels the country's cities once
        // the camera has arrived.
        country.distToAnnotate = (int) distance + 2;
        Vector3 position = country.position;
        float pitch = (float) Math.toDegrees(Math.acos(position.y / position.len()));
        Vector3 position2 = this.selectedCountry.position;
        float yaw = (float) Math.toDegrees(MathUtils.atan2(position2.x, position2.z));
        OrbitCameraController controller = this.cameraController;
        OrbitCameraController.rollVelocity = 0.0F;
        OrbitCameraController.pitchVelocity = 0.0F;
        OrbitCameraController.panVelocity = 0.0F;
        controller.flyTo(yaw, pitch, distance);
        (this.selectedTint = (ColorAttribute) this.selectedCountry.materials.get(0).get(ColorUtil.TYPE)).color.set(UiConstants.countryTintRight);
        // The boundary named after the touched country is highlighted with it.
        Iterator iterator = boundActors.iterator();
        while (iterator.hasNext()) {
            CountryActor actor = (CountryActor) iterator.next();
            if (actor.boundName.equals("bound_" + this.selectedCountry.countryCode)) {
                this.selectedBound = actor;
                ((ColorAttribute) actor.materials.get(0).get(ColorUtil.TYPE)).color.set(UiConstants.colorRight);
            }
        }
        // Collects every city whose country code matches the touched country.
        visibleCities.clear();
        Iterator cityIterator = allCities.iterator();
        while (cityIterator.hasNext()) {
            CityData city = (CityData) cityIterator.next();
            if (city.countryCode.equals(this.selectedCountry.countryCode)) {
                visibleCities.add(city);
            }
        }
    }

    /**
     * Fills the city panel for currentCity and slides it in from the left, resetting the answer
     * buttons to their default look. The photo comes from the cities pack file; a failed load
     * shows crash_photo and a missing file shows download_cities_pack.
     */
    public final void showCityPanel() {
        countryInfoButton.setVisible(false);
        wikiButton.setVisible(false);
        // Unloads the previous photo first so only one city texture is held at a time.
        if (assets.assetManager.isLoaded(cityImageFile.path())) {
            assets.assetManager.unload(cityImageFile.path());
            assets.assetManager.finishLoading();
        }
        String path = parentScreen.packManager.getPackFilePath("pack1", "cities" + File.separator + currentCity.id + ".jpg");
        // The labelled block lets a successful load skip the fallback background set at its end.
        photo: {
            Table panel;
            Skin skin;
            String drawableName;
            if (path != null && Gdx.files.absolute(path).exists()) {
                FileHandle file = cityImageFile = new FileHandle(path);
                try {
                    assets.assetManager.load(file.path(), Texture.class);
                    // finishLoading makes the load synchronous, so the texture can be read at
                    // once.
                    assets.assetManager.finishLoading();
                    Texture texture = this.cityPhoto = (Texture) assets.assetManager.get(cityImageFile.path());
                    Texture.TextureFilter filter = Texture.TextureFilter.Linear;
                    texture.setFilter(filter, filter);
                    this.cityPanel.setBackground(new TextureRegionDrawable(new TextureRegion(this.cityPhoto)));
                    break photo;
                } catch (Exception exception) {
                    exception.printStackTrace();
                    panel = this.cityPanel;
                    skin = assets.skin;
                    drawableName = "crash_photo";
                }
            } else {
                panel = this.cityPanel;
                skin = assets.skin;
                drawableName = "download_cities_pack";
            }
            panel.setBackground(skin.getDrawable(drawableName));
        }
        cityNameLabel.setText(currentCity.name);
        Label iconLabel;
        String iconText;
        if (currentCity.isCapital) {
            iconLabel = capitalIconLabel;
            iconText = "3";
        } else {
            iconLabel = capitalIconLabel;
            iconText = "";
        }
        iconLabel.setText(iconText);
        // Population with grouping separators for the default locale, e.g. 1234567 as 1,234,567.
        populationLabel.setText(String.format("%,d", Integer.valueOf(currentCity.population)));
        // Draws once so the panel is laid out before it is moved off screen.
        stage.draw();
        // Undoes the right and wrong styles the last answer set on these buttons, and keeps them
        // untouchable until showChoices.
        Iterator iterator = choiceButtons.iterator();
        while (iterator.hasNext()) {
            CountryButton button = (CountryButton) iterator.next();
            button.clearActions();
            button.getStyle().up = assets.answerButtonUp;
            button.getStyle().checked = assets.answerButtonUp;
            button.setTouchable(Touchable.disabled);
            button.getStyle().fontColor = Color.WHITE;
        }
        Actor first = this.choiceA;
        first.setPosition(-slideDistance + mainHorizontalPadding, first.getY());
        Actor second = this.choiceB;
        second.setPosition(slideDistance + mainHorizontalPadding, second.getY());
        Actor third = this.choiceC;
        third.setPosition(-slideDistance + mainHorizontalPadding, third.getY());
        Actor fourth = this.choiceD;
        fourth.setPosition(slideDistance + mainHorizontalPadding, fourth.getY());
        CityBuilder.SoundHolder soundHolder = assets.soundHolder;
        soundHolder.setSoundVolume(soundHolder.slideSound);
        this.cityPanel.clearActions();
        Actor panel = this.cityPanel;
        // Put one screen width to the left so the move below brings it exactly back into place.
        panel.setPosition(-slideDistance + mainHorizontalPadding, panel.getY());
        this.cityPanel.setVisible(true);
        // The round only starts once the panel has finished moving in. That step re-enables
        // panning, sets roundActive and hides the city counter.
        this.cityPanel.addAction(Actions.sequence(Actions.moveBy(slideDistance, 0.0F, slideDuration, Interpolation.pow2Out), Actions.run(new Runnable() {
            @Override
            public void run() {
                cameraController.allowPan = true;
                roundActive = true;
                getDiceTable(CapitalGameScreen.this).setVisible(false);
                // E.g. roundTimeStart 0 gives 60 points, 20 gives 40, and 58 gives the floor of 5,
                // which ends the round on the next frame.
                availablePoints = Math.max(5.0F, 60.0F - (roundTime = roundTimeStart));
                displayedRoundPoints = availablePoints;
            }
        })));
    }

    @Override
    public void dispose() {
        // Saves the running state before releasing resources: total time, points, and the elapsed
        // time of the current city.
        CityData city = this.currentCity;
        // A solved current city stores 0 as cap_timer, so only an unanswered city's elapsed time
        // is written.
        if (city != null && city.solved) {
            roundTime = 0.0F;
        }
        database.execute("UPDATE users SET cap_time = " + (int) totalTime + ", cap_timer = " + (int) roundTime + ", cap_points = " + (int) totalPoints
                + " WHERE name = '" + playerName.replace("'", "''") + "'");
        releaseResources();
    }

    /**
     * Builds and plays the end-of-game screen. Panels are built in completionTable, placed off
     * screen, and slid in on a timeline: panelsDelay is 5.0 s, or 10.5 s for a perfect run. The
     * summary and score bar arrive at panelsDelay, the averages 2 s later, the continents 4 s
     * later and the buttons 6 s later. A perfect run first gathers the continent icons into a
     * graduate award and animates the 5000 bonus onto the score bar.
     */
    public void showCompletion() {
        globeRotating = true;
        completionAnimating = true;
        (dimOverlay = new Container<>()).setFillParent(true);
        rootStack.addActor(dimOverlay);
        (completionTable = new Table()).columnDefaults(0).width(btnWidth);
        // The single column is btnWidth wide and centred, so each panel's final x is 2 *
        // mainHorizontalPadding.
        completionTable.setFillParent(true);
        rootStack.addActor(completionTable);
        (this.gameCompletedLabel = new Label(assets.bundle.get("GAME_COMPLETED"), assets.skin, "huge")).setAlignment(1);
        completionTable.add(this.gameCompletedLabel).height(headerBtnHeight).padTop(mainPadding + charPickOffsetY * 2).padBottom(mainHorizontalPadding).expandX().fill();
        completionTable.row();
        (this.summaryTable = new Table()).setBackground(assets.skin.getDrawable("tint-125"));
        // Shows cities answered, the localized caption and the total time formatted as in the HUD.
        completionTable.add(this.summaryTable).padBottom(mainHorizontalPadding).fillX();
        int total = (int) totalTime;
        seconds = total;
        minutes = total / 60 % 60;
        int hoursValue = total / 3600;
        hours = hoursValue;
        seconds = total % 60;
        Object[] args = new Object[3];
        String formatted;
        if (hoursValue == 0) {
            args[0] = hoursValue;
            args[1] = minutes;
            args[2] = seconds;
            formatted = String.format("%2$02d:%3$02d", args);
        } else {
            args[0] = hoursValue;
            args[1] = minutes;
            args[2] = seconds;
            formatted = String.format("%1$d:%2$02d:%3$02d", args);
        }
        // Only the last digit of the count is passed to the bundle format, e.g. 23 cities passes
        // 3.
        int lastDigit = citiesAnswered % 10;
        this.summaryTable.add(new Label(citiesAnswered + "   ", assets.skin, "caps-soft")).height(this.labelSize).padTop(mainPadding).right().expandX();
        this.summaryTable.add(new Label(assets.bundle.format("CITIES_IN", Integer.valueOf(lastDigit)), assets.skin, "caps-shine")).height(this.labelSize)
                .padTop(mainPadding);
        this.summaryTable.add(new Label("   " + formatted, assets.skin, "caps-soft")).height(this.labelSize).padTop(mainPadding).left().expandX();
        this.summaryTable.row();
        Container separator = new Container<>();
        separator.setBackground(assets.skin.getDrawable("cyan"));
        this.summaryTable.add(separator).height(charPickOffsetY).colspan(3).expandX().fill().padTop(mainPadding);
        completionTable.row();
        (this.averageTable = new Table()).setBackground(assets.skin.getDrawable("tint-125"));
        // The averages panel takes the free height between the summary and the continents.
        completionTable.add(this.averageTable).padBottom(mainHorizontalPadding).expandY().fill();
        this.averageTable.add().expandY();
        this.averageTable.row();
        Table iconCell = new Table();
        this.averageTable.add(iconCell).expandX().right();
        iconCell.add(new Label("S", assets.skin, "big-icons-shine")).right();
        // Seconds per city to one decimal, coloured below by thresholds.
        Actor averageLabel = new Label(String.format("%.1f", Float.valueOf(this.secondsPerCity)), assets.skin, "huge");
        averageLabel.setColor(UiConstants.colorHighlight);
        this.averageTable.add(averageLabel).height(screenHeight / 16).right().spaceRight(mainPadding).spaceLeft(mainPadding);
        Table captionCell = new Table();
        this.averageTable.add(captionCell).expandX().left();
        captionCell.add(new Label(assets.bundle.get("SECONDS_PER"), assets.skin, "small-shine")).height(this.labelSize).left();
        captionCell.row();
        captionCell.add(new Label(assets.bundle.get("CITY"), assets.skin, "small-shine")).height(this.labelSize).left();
        this.averageTable.row();
        this.averageTable.add().expandY();
        this.averageTable.row();
        Container averageSeparator = new Container<>();
        averageSeparator.setBackground(assets.skin.getDrawable("cyan"));
        this.averageTable.add(averageSeparator).height(charPickOffsetY).colspan(3).expandX().fill();
        this.averageTable.row();
        completionTable.row();
        (this.continentsTable = new Table()).setBackground(assets.skin.getDrawable("tint-125"));
        // Nine columns: an expanding spacer, three continent icons, the perfect-run icon, three
        // more icons and another spacer.
        completionTable.add(this.continentsTable).height(screenHeight / 10).fill();
        this.continentsTable.add().colspan(9).expandY();
        this.continentsTable.row().space(screenWidth * 0.02F);
        this.continentsTable.add().height(screenHeight / 15).expandX();
        float iconHeight = screenHeight / 24;
        Actor africaIcon = new Label("E", assets.skin, "icons");
        africaIcon.setColor(afPerfect ? UiConstants.colorAccent : UiConstants.colorDisabled);
        this.continentsTable.add(africaIcon).height(iconHeight).pad(charPickOffsetY);
        Actor asiaIcon = new Label("F", assets.skin, "icons");
        asiaIcon.setColor(asPerfect ? UiConstants.colorAsia : UiConstants.colorDisabled);
        this.continentsTable.add(asiaIcon).height(iconHeight).pad(charPickOffsetY);
        Actor australiaIcon = new Label("G", assets.skin, "icons");
        australiaIcon.setColor(auPerfect ? UiConstants.colorRight : UiConstants.colorDisabled);
        this.continentsTable.add(australiaIcon).height(iconHeight).pad(charPickOffsetY);
        Container perfectContainer = perfectIconContainer = new Container<>();
        this.continentsTable.add(perfectContainer).height(screenHeight / 15).width(screenHeight / 15).padRight(mainHorizontalPadding).padLeft(mainHorizontalPadding);
        (perfectIcon = new Label("d", assets.skin, "big-icons")).setColor(perfectRun ? UiConstants.colorPoints : UiConstants.colorDisabled);
        // Coloured only when saveResults marked a perfect run.
        perfectIconContainer.setActor(perfectIcon);
        Actor europeIcon = new Label("H", assets.skin, "icons");
        europeIcon.setColor(euPerfect ? UiConstants.colorEurope : UiConstants.colorDisabled);
        this.continentsTable.add(europeIcon).height(iconHeight).pad(charPickOffsetY);
        Actor northAmericaIcon = new Label("I", assets.skin, "icons");
        northAmericaIcon.setColor(naPerfect ? UiConstants.colorWrong : UiConstants.colorDisabled);
        this.continentsTable.add(northAmericaIcon).height(iconHeight).pad(charPickOffsetY);
        Actor southAmericaIcon = new Label("J", assets.skin, "icons");
        southAmericaIcon.setColor(saPerfect ? UiConstants.colorDanger : UiConstants.colorDisabled);
        this.continentsTable.add(southAmericaIcon).height(iconHeight).pad(charPickOffsetY);
        this.continentsTable.add().height(screenHeight / 15).expandX();
        this.continentsTable.row();
        this.continentsTable.add().colspan(9).expandY();
        this.continentsTable.row();
        Container continentsSeparator = new Container<>();
        continentsSeparator.setBackground(assets.skin.getDrawable("cyan"));
        this.continentsTable.add(continentsSeparator).height(charPickOffsetY).colspan(9).expandX().fill();
        this.continentsTable.row();
        completionTable.row();
        // Both completion buttons start untouchable and are enabled at the end of the timeline.
        String discoverText = assets.bundle.get("DISCOVER");
        (this.discoverButton = new TextButton(discoverText, assets.skin, "cyan-caps")).addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                CityBuilder.SoundHolder soundHolder = assets.soundHolder;
                soundHolder.setSoundVolume(soundHolder.clickSound);
                if (settings.vibrationEnabled) {
                    Gdx.input.vibrate(75);
                }
                startDiscover();
            }
        });
        completionTable.add(this.discoverButton).height(screenHeight / 12).fillX().padTop(mainHorizontalPadding);
        completionTable.row();
        (this.returnButton = new TextButton(assets.bundle.get("RETURN_MENU"), assets.skin, "red-caps")).addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                if (settings.vibrationEnabled) {
                    Gdx.input.vibrate(75);
                }
                assets.winSound.stopWin();
                returnToMenu();
            }
        });
        completionTable.add(this.returnButton).height(screenHeight / 12).fillX().padTop(mainHorizontalPadding);
        completionTable.row();
        Actor discover = this.discoverButton;
        Touchable disabled = Touchable.disabled;
        discover.setTouchable(disabled);
        this.returnButton.setTouchable(disabled);
        this.scoreBarFrame.setBackground(assets.skin.getDrawable("gold-border"));
        completionTable.add(this.scoreBarFrame).height(screenHeight / 12).expandX().fill().padTop(mainHorizontalPadding).padBottom(mainHorizontalPadding);
        // Drawing lays out completionTable so the frame's position and size are final before the
        // overlays copy them.
        stage.draw();
        stage.addActor(scoreBarTable);
        scoreBarTable.setBounds(this.scoreBarFrame.getX(), this.scoreBarFrame.getY(), this.scoreBarFrame.getWidth(), this.scoreBarFrame.getHeight());
        // A one-pixel-wide texture as tall as the bar, in the points colour, drawn as the filled
        // part; the texture goes into disposables and the pixmap is freed once the texture exists.
        Pixmap pixmap = new Pixmap(1, (int) this.scoreBarFrame.getHeight(), Pixmap.Format.RGBA8888);
        Color pointsColor = UiConstants.colorPoints;
        pixmap.setColor(pointsColor);
        pixmap.fill();
        Texture knobTexture = new Texture(pixmap);
        disposables.add(knobTexture);
        TextureRegionDrawable knob = new TextureRegionDrawable(new TextureRegion(knobTexture));
        pixmap.dispose();
        ProgressBar.ProgressBarStyle style = new ProgressBar.ProgressBarStyle();
        style.knobBefore = knob;
        ProgressBar bar = scoreBar = new ProgressBar(0.0F, UiConstants.maxPoints, 1.0F, false, style);
        scoreBarTable.add(bar).expandX().fill();
        // Starts at the score shown during play, clamped; in a perfect run this excludes the 5000
        // bonus, which the continents sequence later animates onto the bar.
        scoreBar.setValue(MathUtils.clamp(pointsTarget, 0, UiConstants.maxPoints));
        displayedScoreTarget = MathUtils.clamp(pointsTarget, 0, UiConstants.maxPoints);
        highScoreMarker.setBackground(assets.skin.getDrawable("gold"));
        highScoreMarker.addAction(Actions.alpha(0.5F));
        completionTable.addActor(highScoreMarker);
        // Width scales with the old high score, e.g. a 900-pixel frame and a previous high score
        // of a third of maxPoints gives a 300-pixel marker, sent behind the bar.
        highScoreMarker.setBounds(this.scoreBarFrame.getX(), this.scoreBarFrame.getY(), this.scoreBarFrame.getWidth() * previousHighScore / UiConstants.maxPoints, this.scoreBarFrame.getHeight());
        highScoreMarker.toBack();
        stage.addActor(scoreIconTable);
        scoreIconTable.setBounds(this.scoreBarFrame.getX(), this.scoreBarFrame.getY(), this.scoreBarFrame.getWidth(), this.scoreBarFrame.getHeight());
        scoreIconTable.toFront();
        scoreIconTable.add().expandX();
        Stack iconStack = new Stack();
        Label coinBack = new Label("B", assets.skin, "big-icons");
        coinBack.setColor(pointsColor);
        coinBack.setAlignment(1);
        iconStack.add(coinBack);
        Label coinFront = new Label("$", assets.skin, "big-icons");
        coinFront.setColor(UiConstants.colorCoin);
        coinFront.setAlignment(1);
        coinFront.toFront();
        iconStack.add(coinFront);
        scoreIconTable.add(iconStack).height(screenHeight / 16).width(screenHeight / 16).padRight(screenWidth / 50);
        Label counterLabel = pointsCounterLabel = new Label("0", assets.skin, "caps");
        scoreIconTable.add(counterLabel);
        scoreIconTable.add().expandX();
        Table bonusOverlay = new Table();
        stage.addActor(bonusOverlay);
        bonusOverlay.setBounds(this.scoreBarFrame.getX(), this.scoreBarFrame.getY(), this.scoreBarFrame.getWidth(), this.scoreBarFrame.getHeight());
        bonusOverlay.toFront();
        bonusLabel = new Label("+200", assets.skin, "caps");
        bonusOverlay.right();
        bonusOverlay.add(bonusLabel).padRight(mainHorizontalPadding);
        bonusLabel.setVisible(false);
        // Builds the menu and result buttons, then moves them just off the top and bottom edges.
        buildButtonBar();
        Actor menuButton = this.returnMenuButton;
        menuButton.setPosition(menuButton.getX(), this.returnMenuButton.getY() + screenHeight / 12 + mainPadding);
        Actor resultButton = this.showResultButton;
        resultButton.setPosition(resultButton.getX(), this.showResultButton.getY() - screenHeight / 12 - mainPadding);
        Actor summary = this.summaryTable;
        // Panels start one screen width to one side (summary, continents and return button right;
        // averages, discover and score bar left), so a later move of the same width lands each at
        // 2 * mainHorizontalPadding.
        summary.setPosition(slideDistance + mainHorizontalPadding * 2, summary.getY());
        Actor average = this.averageTable;
        average.setPosition(-slideDistance + mainHorizontalPadding * 2, average.getY());
        Actor continents = this.continentsTable;
        continents.setPosition(slideDistance + mainHorizontalPadding * 2, continents.getY());
        Actor discoverActor = this.discoverButton;
        discoverActor.setPosition(-slideDistance + mainHorizontalPadding * 2, discoverActor.getY());
        Actor returnActor = this.returnButton;
        returnActor.setPosition(slideDistance + mainHorizontalPadding * 2, returnActor.getY());
        Actor frame = this.scoreBarFrame;
        frame.setPosition(-slideDistance + mainHorizontalPadding * 2, frame.getY());
        scoreBarTable.setPosition(-slideDistance + mainHorizontalPadding * 2, this.scoreBarFrame.getY());
        highScoreMarker.setPosition(-slideDistance + mainHorizontalPadding * 2, this.scoreBarFrame.getY());
        scoreIconTable.setPosition(-slideDistance + mainHorizontalPadding * 2, this.scoreBarFrame.getY());
        dimOverlay.setBackground(assets.skin.getDrawable("green-fat-border"));
        Actor completedLabel = this.gameCompletedLabel;
        Color rightColor = UiConstants.colorRight;
        completedLabel.setColor(rightColor);
        float perCity = this.secondsPerCity;
        // Colour by seconds per city: up to 40 right, up to 80 accent, up to 120 danger, otherwise
        // wrong.
        if (perCity <= 40.0F) {
            averageLabel.setColor(rightColor);
        } else {
            averageLabel.setColor(perCity <= 80.0F ? UiConstants.colorAccent : perCity <= 120.0F ? UiConstants.colorDanger : UiConstants.colorWrong);
        }
        // Acting and drawing applies the off-screen positions before the table is made
        // transparent.
        stage.act();
        stage.draw();
        float targetY = screenHeight * 0.75F;
        // Half the distance from the icon row's centre to three quarters of the screen height; the
        // row rises by it, and in a perfect run each icon rises by it again, reaching the award's
        // position.
        float iconsOffset = (targetY - continentIconTable.getY() - continentIconTable.getHeight() * 0.5F) * 0.5F;
        // The table starts fully transparent and fades in over 1 s in the sequence below.
        completionTable.addAction(Actions.fadeOut(0.0F));
        stage.act();
        clearRoundActions();
        pointsTable.addAction(Actions.sequence(Actions.delay(-0.5F), Actions.fadeOut(0.5F), Actions.hide()));
        cityCounterTable.addAction(Actions.sequence(Actions.delay(-0.5F), Actions.fadeOut(0.5F), Actions.hide()));
        timeLabel.addAction(Actions.sequence(Actions.delay(-0.5F), Actions.fadeOut(0.5F), Actions.hide()));
        roundPointsTable.addAction(Actions.sequence(Actions.delay(-0.5F), Actions.fadeOut(0.5F), Actions.hide()));
        // In a perfect run the icon row stays; otherwise it fades out 3.5 s after rising.
        if (perfectRun) {
            continentIconTable.addAction(Actions.sequence(Actions.delay(-1.0F), Actions.moveBy(0.0F, iconsOffset, 1.0F)));
        } else {
            continentIconTable.addAction(Actions.sequence(Actions.delay(-1.0F), Actions.moveBy(0.0F, iconsOffset, 1.0F), Actions.delay(3.5F), Actions.fadeOut(1.0F), Actions.hide()));
        }
        // Shows the dim overlay with the fireworks sound, fades the table in over 1 s, then tints
        // and starts the star effect, and 3.5 s later loads the win sound.
        completionTable.addAction(Actions.sequence(Actions.delay(0.0F), Actions.run(new Runnable() {
            @Override
            public void run() {
                getDimOverlay(CapitalGameScreen.this).setVisible(true);
                CityBuilder.SoundHolder soundHolder = assets.soundHolder;
                soundHolder.setSoundVolume(soundHolder.fireworksSound);
            }
        }), Actions.fadeIn(1.0F), Actions.run(new Runnable() {
            @Override
            public void run() {
                // Each of the first six emitters takes a colour lightened by 0.1 per channel and
                // clamped to 1, e.g. a 0.95 channel becomes 1.0.
                float[] colors = ((ParticleEmitter) assets.starEmitter6.getEmitters().get(0)).getTint().getColors();
                Color accent = UiConstants.colorAccent;
                colors[0] = MathUtils.clamp(accent.r + 0.1F, 0.0F, 1.0F);
                colors[1] = MathUtils.clamp(accent.g + 0.1F, 0.0F, 1.0F);
                colors[2] = MathUtils.clamp(accent.b + 0.1F, 0.0F, 1.0F);
                float[] colors1 = ((ParticleEmitter) assets.starEmitter6.getEmitters().get(1)).getTint().getColors();
                Color secondary = UiConstants.colorSecondary;
                colors1[0] = MathUtils.clamp(secondary.r + 0.1F, 0.0F, 1.0F);
                colors1[1] = MathUtils.clamp(secondary.g + 0.1F, 0.0F, 1.0F);
                colors1[2] = MathUtils.clamp(secondary.b + 0.1F, 0.0F, 1.0F);
                float[] colors2 = ((ParticleEmitter) assets.starEmitter6.getEmitters().get(2)).getTint().getColors();
                Color right = UiConstants.colorRight;
                colors2[0] = MathUtils.clamp(right.r + 0.1F, 0.0F, 1.0F);
                colors2[1] = MathUtils.clamp(right.g + 0.1F, 0.0F, 1.0F);
                colors2[2] = MathUtils.clamp(right.b + 0.1F, 0.0F, 1.0F);
                float[] colors3 = ((ParticleEmitter) assets.starEmitter6.getEmitters().get(3)).getTint().getColors();
                Color europe = Color.CYAN;
                colors3[0] = MathUtils.clamp(europe.r + 0.1F, 0.0F, 1.0F);
                colors3[1] = MathUtils.clamp(europe.g + 0.1F, 0.0F, 1.0F);
                colors3[2] = MathUtils.clamp(europe.b + 0.1F, 0.0F, 1.0F);
                float[] colors4 = ((ParticleEmitter) assets.starEmitter6.getEmitters().get(4)).getTint().getColors();
                Color wrong = UiConstants.colorWrong;
                colors4[0] = MathUtils.clamp(wrong.r + 0.1F, 0.0F, 1.0F);
                colors4[1] = MathUtils.clamp(wrong.g + 0.1F, 0.0F, 1.0F);
                colors4[2] = MathUtils.clamp(wrong.b + 0.1F, 0.0F, 1.0F);
                float[] colors5 = ((ParticleEmitter) assets.starEmitter6.getEmitters().get(5)).getTint().getColors();
                Color danger = UiConstants.colorDanger;
                colors5[0] = MathUtils.clamp(danger.r + 0.1F, 0.0F, 1.0F);
                colors5[1] = MathUtils.clamp(danger.g + 0.1F, 0.0F, 1.0F);
                colors5[2] = MathUtils.clamp(danger.b + 0.1F, 0.0F, 1.0F);
                assets.starEmitter6.start();
            }
        }), Actions.delay(3.5F), Actions.run(new Runnable() {
            @Override
            public void run() {
                assets.winSound.load();
            }
        })));
        // Perfect run: after 4.5 s every continent icon flies to the screen's centre line over 1.2
        // s and hides, and at 5.7 s, as they arrive, the award appears there and moves to the
        // screen centre.
        if (perfectRun) {
            Array icons = new Array<>(12);
            Iterator iterator = continentIconTable.getChildren().iterator();
            while (iterator.hasNext()) {
                icons.add((Actor) iterator.next());
            }
            Iterator iconIterator = icons.iterator();
            while (iconIterator.hasNext()) {
                Actor icon = (Actor) iconIterator.next();
                // The horizontal move brings the icon's centre to the middle of the screen, in the
                // table's coordinates.
                icon.addAction(Actions.sequence(Actions.delay(4.5F), Actions.moveBy(screenWidth / 2 - continentIconTable.getX() - icon.getX(1), iconsOffset, 1.2F, Interpolation.pow2In), Actions.hide()));
            }
            TextureRegion region = assets.skin.getRegion("graduate_award");
            // Width follows the region's aspect ratio at 1/24 of the screen height.
            float aspect = region.getRegionWidth() * 1.0F / region.getRegionHeight();
            float awardHeight = screenHeight / 24;
            Actor award = new Image(assets.skin, "graduate_award");
            award.setColor(UiConstants.colorPoints);
            award.setHeight(awardHeight);
            award.setWidth(awardHeight * aspect);
            award.setOrigin(1);
            award.setVisible(false);
            mainTable.addActor(award);
            award.setPosition(screenWidth / 2, targetY, 1);
            Action[] awardActions = new Action[8];
            awardActions[0] = Actions.delay(5.7F);
            awardActions[1] = Actions.run(new Runnable() {
                @Override
                public void run() {
                    CityBuilder.SoundHolder soundHolder = assets.soundHolder;
                    soundHolder.setSoundVolume(soundHolder.fireworksSound);
                }
            });
            awardActions[2] = Actions.show();
            float centerXPosition = screenWidth * 0.5F;
            float centerYPosition = screenHeight * 0.5F;
            Interpolation.PowOut awardInterpolation = Interpolation.pow5Out;
            // Moves to the centre while scaling by 2.5, ending at 3.5 times its size, then the
            // star effect starts, and 2.1 s later it fades out over 1.5 s.
            awardActions[3] = Actions.parallel(Actions.moveToAligned(centerXPosition, centerYPosition, 1, 1.2F, awardInterpolation), Actions.scaleBy(2.5F, 2.5F, 1.2F, awardInterpolation));
            awardActions[4] = Actions.run(new Runnable() {
                @Override
                public void run() {
                    assets.starEmitter3.start();
                }
            });
            awardActions[5] = Actions.delay(2.1F);
            awardActions[6] = Actions.fadeOut(1.5F);
            awardActions[7] = Actions.hide();
            award.addAction(Actions.sequence(awardActions));
        }
        // 5.0 s normally and 10.5 s after a perfect run, leaving room for the award.
        float panelsDelay = 4.5F + (perfectRun ? 6.0F : 0.5F);
        Actor summaryPanel = this.summaryTable;
        DelayAction summaryDelay = Actions.delay(panelsDelay);
        RunnableAction slideSound = Actions.run(new Runnable() {
            @Override
            public void run() {
                CityBuilder.SoundHolder soundHolder = assets.soundHolder;
                soundHolder.setSoundVolume(soundHolder.slideSound);
            }
        });
        float distance = -slideDistance;
        float duration = slideDuration;
        Interpolation.PowOut slideInterpolation = Interpolation.pow2Out;
        summaryPanel.addAction(Actions.sequence(summaryDelay, slideSound, Actions.moveBy(distance, 0.0F, duration, slideInterpolation)));
        this.scoreBarFrame.addAction(Actions.sequence(Actions.delay(panelsDelay), Actions.moveBy(slideDistance, 0.0F, slideDuration, slideInterpolation)));
        scoreBarTable.addAction(Actions.sequence(Actions.delay(panelsDelay), Actions.moveBy(slideDistance, 0.0F, slideDuration, slideInterpolation)));
        highScoreMarker.addAction(Actions.sequence(Actions.delay(panelsDelay), Actions.moveBy(slideDistance, 0.0F, slideDuration, slideInterpolation)));
        scoreIconTable.addAction(Actions.sequence(Actions.delay(panelsDelay), Actions.moveBy(slideDistance, 0.0F, slideDuration, slideInterpolation)));
        this.averageTable.addAction(Actions.sequence(Actions.delay(panelsDelay + 2.0F), Actions.run(new Runnable() {
            @Override
            public void run() {
                CityBuilder.SoundHolder soundHolder = assets.soundHolder;
                soundHolder.setSoundVolume(soundHolder.slideSound);
            }
        }), Actions.moveBy(slideDistance, 0.0F, slideDuration, slideInterpolation)));
        // In a perfect run the continents panel brings the bonus: completed sound, blinking
        // perfect icon, +5000 fading in, then the score bar animates to the final points over 2 s
        // with the counter sound.
        if (perfectRun) {
            this.continentsTable.addAction(Actions.sequence(Actions.delay(panelsDelay + 4.0F), Actions.run(new Runnable() {
                @Override
                public void run() {
                    CityBuilder.SoundHolder soundHolder = assets.soundHolder;
                    soundHolder.setSoundVolume(soundHolder.slideSound);
                }
            }), Actions.moveBy(-slideDistance, 0.0F, slideDuration, slideInterpolation), Actions.run(new Runnable() {
                @Override
                public void run() {
                    CityBuilder.SoundHolder soundHolder = assets.soundHolder;
                    soundHolder.setSoundVolume(soundHolder.completedSound);
                    getLabelL(CapitalGameScreen.this).addAction(BlinkActions.blink(BlinkActions.BlinkType.APPEAR_FAST_BLINK));
                    getBonusLabel(CapitalGameScreen.this).setText("+5000");
                    getBonusLabel(CapitalGameScreen.this).addAction(Actions.sequence(Actions.fadeOut(0.0F), Actions.show(), Actions.fadeIn(0.5F)));
                }
            }), Actions.delay(0.2F), Actions.run(new Runnable() {
                @Override
                public void run() {
                    CityBuilder.SoundHolder soundHolder = assets.soundHolder;
                    soundHolder.startSound(soundHolder.counterSound);
                    getScoreBar(CapitalGameScreen.this).setAnimateDuration(2.0F);
                    // The bar animates from the in-game score up to totalPoints over 2 s, and
                    // render copies its visual value into the counter label.
                    getScoreBar(CapitalGameScreen.this).setValue((int) totalPoints);
                    setDisplayedScore(CapitalGameScreen.this, (int) totalPoints);
                }
            }), Actions.delay(2.0F), Actions.run(new Runnable() {
                @Override
                public void run() {
                    CityBuilder.SoundHolder soundHolder = assets.soundHolder;
                    soundHolder.stopSound(soundHolder.counterSound);
                    getBonusLabel(CapitalGameScreen.this).addAction(Actions.sequence(Actions.fadeOut(0.5F), Actions.hide()));
                }
            })));
        } else {
            this.continentsTable.addAction(Actions.sequence(Actions.delay(panelsDelay + 4.0F), Actions.run(new Runnable() {
                @Override
                public void run() {
                    CityBuilder.SoundHolder soundHolder = assets.soundHolder;
                    soundHolder.setSoundVolume(soundHolder.slideSound);
                }
            }), Actions.moveBy(-slideDistance, 0.0F, slideDuration, slideInterpolation)));
        }
        // Picks the headline that replaces GAME_COMPLETED: max points, a repeat of the old high
        // score or a new high score; a lower score keeps the original headline.
        float points = this.totalPoints;
        Actor headline;
        DelayAction headlineDelay;
        AlphaAction headlineFade;
        Runnable runnable;
        if ((int) points >= UiConstants.maxPoints) {
            headline = this.gameCompletedLabel;
            // E.g. without a perfect run 4 + 5.0 + 0.3 + 2 = 11.3 s, the same moment the buttons
            // become touchable.
            headlineDelay = Actions.delay(4.0F + panelsDelay + slideDuration + 2.0F);
            headlineFade = Actions.fadeOut(0.25F);
            runnable = new Runnable() {
                @Override
                public void run() {
                    Timer.instance().schedule(new Timer.Task() {
                        @Override
                        public void run() {
                            CityBuilder.SoundHolder soundHolder = assets.soundHolder;
                            soundHolder.setSoundVolume(soundHolder.dingDingSound);
                        }
                    }, 0.2F);
                    Label maxPointsLabel = new Label(assets.bundle.get("MAX_POINTS"), assets.skin, "huge");
                    maxPointsLabel.setColor(getTimeLabelStyle(CapitalGameScreen.this).getColor());
                    maxPointsLabel.setAlignment(1);
                    // Clearing mainTable removes the HUD cells it holds before adding the blinking
                    // headline.
                    getMainTable(CapitalGameScreen.this).clear();
                    getMainTable(CapitalGameScreen.this).top();
                    Cell cell = getMainTable(CapitalGameScreen.this).add(maxPointsLabel).height(headerBtnHeight);
                    cell.padTop(mainPadding + charPickOffsetY * 2).padBottom(mainHorizontalPadding).expandX().fill();
                    maxPointsLabel.addAction(Actions.fadeOut(0.0F));
                    maxPointsLabel.addAction(BlinkActions.blink(BlinkActions.BlinkType.FOREVER_BLINK));
                }
            };
            headline.addAction(Actions.sequence(headlineDelay, headlineFade, Actions.run(runnable)));
        } else {
            int highScore = previousHighScore;
            if ((int) points == highScore) {
                headline = this.gameCompletedLabel;
                headlineDelay = Actions.delay(4.0F + panelsDelay + slideDuration + 2.0F);
                headlineFade = Actions.fadeOut(0.25F);
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        Timer.instance().schedule(new Timer.Task() {
                            @Override
                            public void run() {
                                CityBuilder.SoundHolder soundHolder = assets.soundHolder;
                                soundHolder.setSoundVolume(soundHolder.dingDingSound);
                            }
                        }, 0.2F);
                        Label repeatLabel = new Label(assets.bundle.get("REPEAT_OF_HIGHSCORE"), assets.skin, "huge");
                        repeatLabel.setColor(getTimeLabelStyle(CapitalGameScreen.this).getColor());
                        repeatLabel.setAlignment(1);
                        getMainTable(CapitalGameScreen.this).clear();
                        getMainTable(CapitalGameScreen.this).top();
                        Cell cell = getMainTable(CapitalGameScreen.this).add(repeatLabel).height(headerBtnHeight);
                        cell.padTop(mainPadding + charPickOffsetY * 2).padBottom(mainHorizontalPadding).expandX().fill();
                        repeatLabel.addAction(Actions.fadeOut(0.0F));
                        repeatLabel.addAction(BlinkActions.blink(BlinkActions.BlinkType.FOREVER_BLINK));
                    }
                };
                headline.addAction(Actions.sequence(headlineDelay, headlineFade, Actions.run(runnable)));
            } else if ((int) points > highScore) {
                headline = this.gameCompletedLabel;
                headlineDelay = Actions.delay(4.0F + panelsDelay + slideDuration + 2.0F);
                headlineFade = Actions.fadeOut(0.25F);
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        Timer.instance().schedule(new Timer.Task() {
                            @Override
                            public void run() {
                                CityBuilder.SoundHolder soundHolder = assets.soundHolder;
                                soundHolder.setSoundVolume(soundHolder.dingDingSound);
                            }
                        }, 0.2F);
                        Label newHighscoreLabel = new Label(assets.bundle.get("NEW_HIGHSCORE"), assets.skin, "huge");
                        newHighscoreLabel.setColor(getTimeLabelStyle(CapitalGameScreen.this).getColor());
                        newHighscoreLabel.setAlignment(1);
                        getMainTable(CapitalGameScreen.this).clear();
                        getMainTable(CapitalGameScreen.this).top();
                        Cell cell = getMainTable(CapitalGameScreen.this).add(newHighscoreLabel).height(headerBtnHeight);
                        cell.padTop(mainPadding + charPickOffsetY * 2).padBottom(mainHorizontalPadding).expandX().fill();
                        newHighscoreLabel.addAction(Actions.fadeOut(0.0F));
                        newHighscoreLabel.addAction(BlinkActions.blink(BlinkActions.BlinkType.FOREVER_BLINK));
                    }
                };
                headline.addAction(Actions.sequence(headlineDelay, headlineFade, Actions.run(runnable)));
            }
        }
        Actor discoverSlide = this.discoverButton;
        // The buttons slide in 6 s after the panels.
        float buttonsDelay = panelsDelay + 6.0F;
        discoverSlide.addAction(Actions.sequence(Actions.delay(buttonsDelay), Actions.run(new Runnable() {
            @Override
            public void run() {
                CityBuilder.SoundHolder soundHolder = assets.soundHolder;
                soundHolder.setSoundVolume(soundHolder.slideSound);
                // One new attribute is set on every solved country, so a later colour change
                // through selectedTint shows on all of them at once.
                selectedTint = new ColorUtil(ColorUtil.TYPE);
                Iterator iterator = countryBodies.iterator();
                while (iterator.hasNext()) {
                    CountryBody country = (CountryBody) iterator.next();
                    if (country.solved) {
                        country.materials.get(0).set(selectedTint);
                        selectedTint.color.set(UiConstants.countryTintDefault);
                    }
                }
            }
        }), Actions.moveBy(slideDistance, 0.0F, slideDuration, slideInterpolation)));
        this.returnButton.addAction(Actions.sequence(Actions.delay(buttonsDelay), Actions.moveBy(-slideDistance, 0.0F, slideDuration, slideInterpolation)));
        SequenceAction sequence = Actions.sequence();
        // E.g. 0.3 + 6 + 5.0 = 11.3 s without a perfect run, 16.8 s with one; completionAnimating
        // ends then too.
        sequence.addAction(Actions.delay(slideDuration + 6.0F + panelsDelay));
        sequence.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                Actor discoverActor = getDiscoverButton(CapitalGameScreen.this);
                Touchable enabled = Touchable.enabled;
                discoverActor.setTouchable(enabled);
                getReturnButton(CapitalGameScreen.this).setTouchable(enabled);
                completionAnimating = false;
            }
        }));
        stage.addAction(sequence);
        stage.act();
    }

    /**
     * Draws one frame: rotating background, globe layers, country and city labels, particle
     * effects, then the mode-specific part (round clock and dice, summary counter, or explore
     * labels), the catch-up counters and the stage.
     */
    @Override
    public void render(float delta) {
        // Frame time is capped at 1/30 s, so a 0.1 s hitch advances clocks and animations by only
        // 0.033 s.
        float min = Math.min(0.033333335F, delta);
        elapsedTime += min;
        cameraController.update(min);
        Gdx.gl.glClear(16640);
        this.backgroundBatch.begin();
        SpriteBatch batch = this.backgroundBatch;
        TextureRegion region = this.backgroundRegion;
        float offsetX = bgOffsetX;
        float offsetY = bgOffsetY;
        float originX = bgHalfWidth;
        float originY = bgHalfHeight;
        int side = diagonal;
        // The background square rotates 0.8 degrees per second of elapsedTime about its centre.
        batch.draw(region, offsetX, offsetY, originX, originY, side, side, 1.0F, 1.0F, elapsedTime * 0.8F);
        this.backgroundBatch.end();
        Gdx.gl.glEnable(3042);
        globeRenderer.drawBackground();
        modelBatch.begin(camera);
        // Countries, bodies and boundaries are drawn only when their bounds are in the camera
        // frustum.
        Iterator iterator = countryActors.iterator();
        while (iterator.hasNext()) {
            CountryActor actor = (CountryActor) iterator.next();
            if (camera.frustum.boundsInFrustum(actor.bounds)) {
                modelBatch.render(actor);
            }
        }
        Iterator bodyIterator = countryBodies.iterator();
        while (bodyIterator.hasNext()) {
            CountryBody body = (CountryBody) bodyIterator.next();
            if (camera.frustum.boundsInFrustum(body.dimensions)) {
                modelBatch.render(body);
            }
        }
        Iterator boundIterator = boundActors.iterator();
        while (boundIterator.hasNext()) {
            CountryActor bound = (CountryActor) boundIterator.next();
            if (!camera.frustum.boundsInFrustum(bound.bounds)) {
                continue;
            }
            modelBatch.render(bound);
        }
        Iterator auraIterator = auraActors.iterator();
        while (auraIterator.hasNext()) {
            ModelInstance aura = (ModelInstance) auraIterator.next();
            modelBatch.render(aura);
        }
        modelBatch.end();
        Gdx.gl.glEnable(3042);
        globeRenderer.drawAtmosphere();
        globeRenderer.drawGlow();
        // The highlighted country and boundary are drawn again after clearing depth, so they show
        // over everything else with thicker lines.
        if (selectedBound != null) {
            Gdx.gl.glClear(256);
            Gdx.gl.glLineWidth(2.0F);
            modelBatch.begin(camera);
            modelBatch.render(selectedCountry);
            modelBatch.render(selectedBound);
            modelBatch.end();
            Gdx.gl.glLineWidth(1.0F);
            Gdx.gl.glEnable(3042);
        }
        globeRenderer.drawForeground();
        this.spriteBatch.begin();
        // Country names appear only when the camera is closer than 70 units.
        if (OrbitCameraController.cameraDistance < 70.0F) {
            Iterator labelIterator = labeledCountries.iterator();
            while (labelIterator.hasNext()) {
                CountryBody country = (CountryBody) labelIterator.next();
                this.tmpVector.set(camera.position);
                // A country is labelled when it is within labelDistance of the camera and the
                // camera is closer than its own annotation distance.
                if (this.tmpVector.sub(country.position).len() < labelDistance && OrbitCameraController.cameraDistance < country.distToAnnotate) {
                    this.tmpVector.set(country.position);
                    camera.project(this.tmpVector);
                    BitmapFont cityFont = this.assets.fonts.cityFont;
                    SpriteBatch labelBatch = this.spriteBatch;
                    String name = country.name.toUpperCase();
                    Vector3 projected = this.tmpVector;
                    cityFont.draw(labelBatch, name, projected.x, projected.y, 0.0F, 1, false);
                    Sprite billboard = country.billboard;
                    Vector3 billboardPosition = this.tmpVector;
                    billboard.setCenter(billboardPosition.x, billboardPosition.y + labelLineOffset);
                    country.billboard.draw(this.spriteBatch);
                }
            }
            this.tmpVector.set(camera.position);
            // Draws the bundle text no_civilized_states_here at one fixed globe position when the
            // camera is within labelDistance of it.
            Vector3 emptyRegionPosition = new Vector3(3.934F, 26.414F, -13.668F);
            if (this.tmpVector.sub(emptyRegionPosition).len() < labelDistance) {
                this.tmpVector.set(emptyRegionPosition);
                camera.project(this.tmpVector);
                GameAssets4 builder = this.assets;
                BitmapFont cityFont = builder.fonts.cityFont;
                SpriteBatch labelBatch = this.spriteBatch;
                String text = builder.bundle.get("no_civilized_states_here");
                Vector3 projected = this.tmpVector;
                cityFont.draw(labelBatch, text, projected.x, projected.y, 0.0F, 1, false);
            }
        }
        this.assets.splashEffect.draw(this.spriteBatch, min);
        this.assets.starEmitter2.draw(this.spriteBatch, min);
        this.assets.starEmitter3.draw(this.spriteBatch, min);
        this.assets.starEmitter6.draw(this.spriteBatch, min);
        this.spriteBatch.end();
        if (!gameFinished) {
            // The clock runs from the round start until an answer; it keeps running while the
            // answer buttons are shown.
            if (roundActive) {
                roundTime += min;
                totalTime += min;
                float points = availablePoints;
                // Math.max makes the floor exactly 5, so this equality is reached; onTimeUp then
                // runs every frame but returns early after the first.
                if (points == 5.0F) {
                    onTimeUp();
                } else {
                    availablePoints = Math.max(5.0F, points - min);
                }
            }
            Gdx.gl.glEnable(3042);
            float shownPoints = displayedRoundPoints;
            // The round-points display is drawn only while something is left to show.
            if (shownPoints > 0.0F) {
                globeRenderer.drawPoints(shownPoints);
            }
            globeRenderer.drawTimer();
            this.spriteBatch.begin();
            // After an answer, while the dice is gone, the solved city's label is drawn,
            // left-aligned (8) for small cities and right-aligned (16) for big ones.
            if (roundActive && !timeUp) {
                SpriteBatch diceBatch = this.spriteBatch;
                TextureRegion frame = (TextureRegion) diceAnimation.getKeyFrame(elapsedTime, true);
                float x = this.diceX;
                float y = this.diceY;
                float width;
                float height = width = this.diceSize;
                diceBatch.draw(frame, x, y, width, height);
            } else if (this.currentCity.solved) {
                this.tmpVector.set(camera.position);
                if (this.tmpVector.sub(this.currentCity.position).len() < labelDistance) {
                    this.tmpVector.set(this.currentCity.position);
                    camera.project(this.tmpVector);
                    CityData city = this.currentCity;
                    BitmapFont mapFont;
                    SpriteBatch labelBatch;
                    String label;
                    float labelX;
                    float labelY;
                    int align;
                    if (!city.isBig) {
                        mapFont = this.assets.fonts.mapFont;
                        labelBatch = this.spriteBatch;
                        label = city.label;
                        Vector3 projected = this.tmpVector;
                        labelX = projected.x;
                        labelY = projected.y;
                        align = 8;
                    } else {
                        mapFont = this.assets.fonts.mapFont;
                        labelBatch = this.spriteBatch;
                        label = city.label;
                        Vector3 projected = this.tmpVector;
                        labelX = projected.x;
                        labelY = projected.y;
                        align = 16;
                    }
                    mapFont.draw(labelBatch, label, labelX, labelY, 0.0F, align, false);
                }
            }
            this.spriteBatch.end();
        } else if (globeRotating) {
            rotateGlobe(min);
            // Copies the bar's animated value into the counter until it passes
            // displayedScoreTarget.
            if (scoreBar.getVisualValue() <= displayedScoreTarget) {
                pointsCounterLabel.setText("" + (int) scoreBar.getVisualValue());
            }
        } else {
            this.spriteBatch.begin();
            Iterator cityIterator = visibleCities.iterator();
            while (cityIterator.hasNext()) {
                CityData city = (CityData) cityIterator.next();
                this.tmpVector.set(camera.position);
                if (this.tmpVector.sub(city.position).len() < labelDistance && OrbitCameraController.cameraDistance < selectedCountry.distToAnnotate) {
                    this.tmpVector.set(city.position);
                    camera.project(this.tmpVector);
                    BitmapFont colorFont;
                    Color labelColor;
                    if (city.failed) {
                        colorFont = this.assets.fonts.mapFont;
                        labelColor = UiConstants.colorWrong;
                    } else {
                        colorFont = this.assets.fonts.mapFont;
                        labelColor = UiConstants.colorAccent;
                    }
                    colorFont.setColor(labelColor);
                    BitmapFont mapFont;
                    SpriteBatch labelBatch;
                    String label;
                    float labelX;
                    float labelY;
                    int align;
                    if (!city.isBig) {
                        mapFont = this.assets.fonts.mapFont;
                        labelBatch = this.spriteBatch;
                        label = city.label;
                        Vector3 projected = this.tmpVector;
                        labelX = projected.x;
                        labelY = projected.y;
                        align = 8;
                    } else {
                        mapFont = this.assets.fonts.mapFont;
                        labelBatch = this.spriteBatch;
                        label = city.label;
                        Vector3 projected = this.tmpVector;
                        labelX = projected.x;
                        labelY = projected.y;
                        align = 16;
                    }
                    mapFont.draw(labelBatch, label, labelX, labelY, 0.0F, align, false);
                }
            }
            this.spriteBatch.end();
        }
        float shownTime = displayedTotalTime;
        float time = totalTime;
        // The shown time counts up at 50 seconds per second, e.g. a 120 s penalty takes about 2.4
        // s, and the label is reformatted only while it changes.
        if ((int) shownTime < (int) time) {
            int total = (int) (displayedTotalTime = Math.min(time, shownTime + 50.0F * min));
            seconds = total;
            minutes = total / 60 % 60;
            int hoursValue = total / 3600;
            hours = hoursValue;
            seconds = total % 60;
            Object[] args = new Object[3];
            String formatted;
            if (hoursValue == 0) {
                args[0] = hoursValue;
                args[1] = minutes;
                args[2] = seconds;
                formatted = String.format("%2$02d:%3$02d", args);
            } else {
                args[0] = hoursValue;
                args[1] = minutes;
                args[2] = seconds;
                formatted = String.format("%1$d:%2$02d:%3$02d", args);
            }
            timeText = formatted;
            timeLabel.setText(timeText);
        }
        int target = pointsTarget;
        float shownPoints = this.displayedPoints;
        if (target > (int) shownPoints) {
            // The shown score counts up at pointsCountSpeed, e.g. 200 bonus points at 700 per
            // second take about 0.3 s.
            this.displayedPoints = Math.min(target, shownPoints + pointsCountSpeed * min);
            pointsLabel.setText("" + (int) this.displayedPoints);
        }
        float available = availablePoints;
        float shownRoundPoints = displayedRoundPoints;
        if (available < shownRoundPoints) {
            float newShown = displayedRoundPoints = Math.max(available, shownRoundPoints - 80.0F * min);
            // The shown round points fall at 80 per second toward the real value and display
            // rounded up.
            roundPointsLabel.setText(String.format("%.0f", Double.valueOf(Math.ceil(newShown))));
        }
        stage.act(min);
        stage.draw();
    }

    /**
     * Plays the continent-finished celebration: sets the message text and effect colour, reserves
     * a slot for the icon, then animates a copy of the icon from the screen centre into that slot
     * while the message fades in and out. A perfect continent also adds 200 points. With duration
     * 4.5 the sequence appears at 0.875 s and settles by about 4.8 s, inside the 7.0 s before the
     * next city.
     */
    public void showContinentCompleted(String continent, float duration, boolean perfect) {
        Color color;
        int icon;
        Label message;
        I18NBundle bundle;
        String key;
        // Each continent code picks its colour, icon character and message key, the _WF key when
        // perfect; an unknown code returns without doing anything.
        switch (continent) {
            case "af":
                color = UiConstants.colorAccent;
                icon = 69;
                message = this.messageLabel;
                bundle = assets.bundle;
                key = perfect ? "AF_COMPLETED_WF" : "AF_COMPLETED";
                break;
            case "as":
                color = UiConstants.colorAsia;
                icon = 70;
                message = this.messageLabel;
                bundle = assets.bundle;
                key = perfect ? "AS_COMPLETED_WF" : "AS_COMPLETED";
                break;
            case "au":
                color = UiConstants.colorRight;
                icon = 71;
                message = this.messageLabel;
                bundle = assets.bundle;
                key = perfect ? "AU_COMPLETED_WF" : "AU_COMPLETED";
                break;
            case "eu":
                color = Color.CYAN;
                icon = 72;
                message = this.messageLabel;
                bundle = assets.bundle;
                key = perfect ? "EU_COMPLETED_WF" : "EU_COMPLETED";
                break;
            case "na":
                color = UiConstants.colorNorthAmerica;
                icon = 73;
                message = this.messageLabel;
                bundle = assets.bundle;
                key = perfect ? "NA_COMPLETED_WF" : "NA_COMPLETED";
                break;
            case "sa":
                color = UiConstants.colorSouthAmerica;
                icon = 74;
                message = this.messageLabel;
                bundle = assets.bundle;
                key = perfect ? "SA_COMPLETED_WF" : "SA_COMPLETED";
                break;
            default:
                return;
        }
        message.setText(bundle.get(key));
        assets.setEmitterColor(color);
        // This label fills the icon's slot in the row; after stage.draw lays it out, its position
        // is where the animated copy lands.
        Actor iconLabel = new Label(String.valueOf((char) icon), assets.skin, "icons-clear");
        continentIconTable.add(iconLabel).height(iconSize);
        stage.draw();
        float iconX = iconLabel.getX();
        float iconY = iconLabel.getY();
        Actor iconImage = new Image(UiConstants.createGlyphLayout(assets.fonts.iconFont, (char) icon));
        iconImage.setColor(!perfect ? UiConstants.colorLocked : color);
        continentIconTable.addActor(iconImage);
        iconImage.setOrigin(1);
        iconImage.setVisible(false);
        Action[] iconActions = new Action[9];
        // Moves to the screen centre (converted into the table's coordinates) and shrinks to 0.1,
        // both instantly.
        iconActions[0] = Actions.moveToAligned(-continentIconTable.getX() + screenWidth / 2, -continentIconTable.getY() + screenHeight * 0.5F, 1, 0.0F);
        iconActions[1] = Actions.scaleTo(0.1F, 0.1F, 0.0F);
        // With duration 4.5: wait 2 - 1.125 = 0.875 s, grow to 1.5 over 0.5625 s, hold 2.25 s,
        // then settle over 1.125 s.
        float quarter = 0.25F * duration;
        float appearDelay = 2.0F - quarter;
        iconActions[2] = Actions.delay(appearDelay);
        iconActions[3] = Actions.show();
        iconActions[4] = Actions.run(new Runnable() {
            @Override
            public void run() {
                CityBuilder.SoundHolder soundHolder = assets.soundHolder;
                soundHolder.setSoundVolume(soundHolder.fireworksSound);
            }
        });
        float eighth = 0.125F * duration;
        Interpolation.PowOut slideInterpolation = Interpolation.pow2Out;
        iconActions[5] = Actions.scaleTo(1.5F, 1.5F, eighth, slideInterpolation);
        iconActions[6] = Actions.run(new Runnable() {
            @Override
            public void run() {
                assets.starEmitter2.start();
            }
        });
        float half = duration * 0.5F;
        iconActions[7] = Actions.delay(half);
        // Returns to scale 1 with its left edge (align 8) at the slot's x, vertically at the
        // middle of the row.
        iconActions[8] = Actions.parallel(Actions.scaleTo(1.0F, 1.0F, quarter, slideInterpolation), Actions.moveToAligned(iconX, iconY + continentIconTable.getHeight() * 0.5F, 8, quarter, slideInterpolation));
        iconImage.addAction(Actions.sequence(iconActions));
        // Resets the message's alpha and actions before the new sequence.
        hideMessage();
        Actor messageActor = this.messageLabel;
        Action[] messageActions = new Action[7];
        messageActions[0] = Actions.fadeOut(0.0F);
        messageActions[1] = Actions.delay(appearDelay);
        messageActions[2] = Actions.show();
        messageActions[3] = Actions.fadeIn(eighth);
        messageActions[4] = Actions.delay(half);
        float fadeDuration = 0.375F * duration;
        // The message fades out over 0.375 * 4.5 = 1.69 s.
        messageActions[5] = Actions.fadeOut(fadeDuration);
        messageActions[6] = Actions.hide();
        messageActor.addAction(Actions.sequence(messageActions));
        if (perfect) {
            // The points are added at once, but the displayed target rises by 200 only when the
            // bonus label appears, counting up at 700 per second.
            totalPoints += 200.0F;
            bonusTable.addAction(Actions.sequence(Actions.fadeOut(0.0F), Actions.delay(appearDelay), Actions.show(), Actions.fadeIn(eighth), Actions.run(new Runnable() {
                @Override
                public void run() {
                    setRankScore(CapitalGameScreen.this, 700);
                    pointsTarget += 200;
                }
            }), Actions.delay(half), Actions.fadeOut(fadeDuration), Actions.hide()));
        }
    }

    @Override
    public void returnToMenu() {
        // Detaches input first so no further tap reaches this screen during the switch.
        Gdx.input.setInputProcessor(null);
        // Cancels every pending Timer task (next city, completion, wrong-tap reset) so none runs
        // after leaving.
        Timer.instance().clear();
        CityBuilder.SoundHolder heartbeatHolder = assets.soundHolder;
        heartbeatHolder.stopSound(heartbeatHolder.heartbeatSound);
        CityBuilder.SoundHolder counterHolder = assets.soundHolder;
        counterHolder.stopSound(counterHolder.counterSound);
        CityBuilder.SoundHolder clickHolder = assets.soundHolder;
        clickHolder.setSoundVolume(clickHolder.clickSound);
        if (settings.vibrationEnabled) {
            Gdx.input.vibrate(75);
        }
        ScreenManager manager = this.parentScreen;
        manager.setScreen(new AuraScreen3(manager, playerName));
    }

    /**
     * Casts a ray from the tapped screen point into the collision world. During the game a hit
     * stops the clock and panning and scores the country; after the game it selects the country
     * for exploring. Returns whether anything was hit.
     */
    @Override
    public boolean pickAt(int screenX, int screenY) {
        Camera pickCamera = this.camera;
        float x = screenX;
        Ray ray = pickCamera.getPickRay(x, screenY);
        if ((hitObject = collisionPicker.pick(collisionWorld, ray)) != null) {
            // Touch Y counts from the top, while the splash effect is drawn in bottom-up
            // coordinates, hence the flip.
            assets.splashEffect.setPosition(x, screenHeight - screenY);
            CityBuilder.SoundHolder soundHolder = assets.soundHolder;
            soundHolder.setSoundVolume(soundHolder.clickSound);
            if (settings.vibrationEnabled) {
                Gdx.input.vibrate(75);
            }
            if (!gameFinished) {
                cameraController.allowPan = false;
                roundActive = false;
                cityCounterTable.setVisible(true);
                onCityHit(hitObject);
            } else {
                onCountryTouched(hitObject);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean isCompletionAnimating() {
        return completionAnimating;
    }

    @Override
    public boolean isRoundActive() {
        return roundActive;
    }

    /**
     * Ends free play for the city and shows the answer buttons; the timeUp flag makes repeated
     * calls from render do nothing. roundTime is raised to at least 55 s and totalTime by the same
     * amount, e.g. at 50 s both gain 5 s, while at 60 s nothing is added.
     */
    @Override
    public void onTimeUp() {
        if (timeUp) {
            return;
        }
        CityBuilder.SoundHolder soundHolder = assets.soundHolder;
        soundHolder.setSoundVolume(soundHolder.clickSound);
        if (settings.vibrationEnabled) {
            Gdx.input.vibrate(75);
        }
        OrbitCameraController controller = this.cameraController;
        controller.allowPan = false;
        // The controller pushed here is popped by the next-city tasks of focusCurrentCity.
        inputController.push(controller);
        timeUp = true;
        citiesCountLabel.setText("" + citiesAnswered);
        cityCounterTable.setVisible(true);
        totalTime += Math.max(0.0F, 55.0F - roundTime);
        float time = roundTime;
        roundTime = time + Math.max(0.0F, 55.0F - time);
        // Points stay at the floor while the buttons are shown.
        availablePoints = 5.0F;
        clearRoundActions();
        roundPointsTable.addAction(Actions.sequence(BlinkActions.blink(BlinkActions.BlinkType.DISAPPEAR_DANGER_BLINK), Actions.run(new Runnable() {
            @Override
            public void run() {
                startPointsBlink();
            }
        })));
        showChoices();
    }

    @Override
    public boolean isLeftCornerTouched(float x, float y) {
        // Touch Y is flipped into bottom-up coordinates to match the corner centres.
        return leftHitArea.contains(x, screenHeight - y);
    }

    /**
     * Runs stage.act with one second per step; the float bound rounds up, e.g. 2.5 steps act three
     * times.
     */
    @Override
    public void fastForward(float steps) {
        for (int i = 0; i < steps; i++) {
            stage.act(1.0F);
        }
    }

    @Override
    public boolean isRightCornerTouched(float x, float y) {
        return rightHitArea.contains(x, screenHeight - y);
    }

    // Screen.hide: the screen manager hides this screen when it shows the next one; dispose saves the
    // running totals and releases the resources.
    @Override
    public void hide() {
        dispose();
    }

    @Override
    public void resume() {
        // Any assets queued before the pause are loaded before the game continues.
        finishLoading();
    }

    // MenuController's members, by the order GameInputHandler / GameScreenInputListener call them.
    @Override
    public boolean isBusy() {
        // Busy once the game is over.
        return isGameOver();
    }

    @Override
    public boolean isInside(int x, int y) {
        // A tap counts as inside when it hits something on the globe.
        return pickAt(x, y);
    }

    @Override
    public boolean isVisible() {
        return isCompletionAnimating();
    }

    @Override
    public boolean isExpanded() {
        return isRoundActive();
    }

    @Override
    public void collapse() {
        // Collapsing ends the round's free play the same way as the points running out.
        onTimeUp();
    }

    @Override
    public boolean isOnCloseButton(float x, float y) {
        return isLeftCornerTouched(x, y);
    }

    @Override
    public void setProgress(float progress) {
        // The progress value is used as the number of one-second stage steps.
        fastForward(progress);
    }

    @Override
    public boolean isOnMenuArea(float x, float y) {
        return isRightCornerTouched(x, y);
    }

    /**
     * Answer button that carries the country code loadChoices assigns; onChoiceSelected compares
     * it with the current city's code.
     */
    public class CountryButton extends TextButton {
        public String countryCode;

        public CountryButton(String text, TextButton.TextButtonStyle style) {
            super(text, style);
        }
    }
}
