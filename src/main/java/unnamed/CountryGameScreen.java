package unnamed;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.collision.btBroadphaseInterface;
import com.badlogic.gdx.physics.bullet.collision.btCollisionConfiguration;
import com.badlogic.gdx.physics.bullet.collision.btCollisionObject;
import com.badlogic.gdx.physics.bullet.collision.btCollisionWorld;
import com.badlogic.gdx.physics.bullet.collision.btDispatcher;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import java.io.File;
import java.math.BigDecimal;
import java.util.Iterator;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Disposable;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class CountryGameScreen implements MenuController
{
    /**
     * Side in pixels of the square the starfield is drawn into, set by createStarfield to the
     * floor of the screen diagonal so the square covers the screen at any rotation; e.g. 1080×1920
     * gives floor(√4852800) = 2202. Static, so every instance shares the last value written.
     */
    public static int viewportSize;

    /**
     * Left edge of that square, negative so it is centred on the screen: (2202 − 1080) / 2 = 561
     * gives −561.
     */
    public static int viewportX;

    /**
     * Bottom edge of the square, centred the same way: (2202 − 1920) / 2 = 141 gives −141.
     */
    public static int viewportY;

    /**
     * X of the rotation origin passed to the starfield draw, half the square's side (1101 for
     * 2202), so the square spins about its own centre.
     */
    public static int halfViewport;

    /**
     * Y of that rotation origin, equal to halfViewport.
     */
    public static int halfViewport2;

    /**
     * X offset into the "space_square" region; when the region is larger than the square the crop
     * is centred, e.g. a 4096 region and a 2202 square give (4096 − 2202) / 2 = 947, otherwise it
     * is 0.
     */
    public static int textureOffsetX;

    /**
     * Y offset of that crop, computed like textureOffsetX.
     */
    public static int textureOffsetY;

    /**
     * Width of the cropped region: the square's side when the region is at least that big, else
     * the whole region, which the draw then stretches to the square.
     */
    public static int textureSize;

    /**
     * Height of the cropped region, set equal to textureSize in both cases.
     */
    public static int textureSize2;

    /**
     * Blend factor from navy toward salmon for failed countries, recomputed each frame in render
     * only while the game is over and the end panels are slid away.
     */
    public float pulseAlpha;

    /**
     * Extra seconds added to the 2.5 s wait before the next round; each pick or guess resets it to
     * 0 and onCountryVisited adds 4.5 per region completed, so a completion popup gets its time
     * before the next country appears.
     */
    public float delayTimer;

    /**
     * Stored best points read from the users row in saveResults before a new record replaces it;
     * showGameOver compares the final score with it and sizes the faded part of the points bar
     * from it.
     */
    public int bestScore;

    /**
     * Line height of the small font in whole pixels, used in render to place each country's
     * billboard one line above its name.
     */
    public int fontLineHeight;

    /**
     * Casts the tap ray against collisionWorld in isInside.
     */
    public RayPicker rayPicker;

    /**
     * Texture of the current country's picture, fetched from the asset manager in showCountryFlag;
     * the asset is unloaded through currentFile before the next picture loads.
     */
    public Texture flagTexture;

    /**
     * Second input processor in inputHandler, after the stage and before the globe.
     */
    public GameScreenInputListener gestureListener;

    public btBroadphaseInterface broadphase;

    public btCollisionConfiguration collisionConfig;

    /**
     * Collision object hit by the most recent tap ray, or null when the ray hit nothing.
     */
    public btCollisionObject pickedObject;

    /**
     * Holds one collision object per unanswered country; each answer removes and disposes that
     * country's object, so the world's size is the number of rounds left, which decides between
     * next round, last round and game over.
     */
    public btCollisionWorld collisionWorld;

    public btDispatcher dispatcher;

    /**
     * Full-screen frame put into the stack at game over and given the "green-fat-border" drawable.
     */
    public Container resultFrame;

    /**
     * Picture slot in resultPanel, fit-scaled; shows the current country's picture, or the "clear"
     * drawable when the file does not exist or loading throws.
     */
    public Image flagImage;

    /**
     * Large label that briefly shows "name: time" after each answer, fading in for 0.25 s, holding
     * 0.75 s and fading out over 1 s.
     */
    public Label resultLabel;

    /**
     * End-screen bar ranging from 0 to UiConstants.timerLimitB in steps of 1, filled with gold up
     * to the final points.
     */
    public ProgressBar progressBar;

    public TextButton answerButton2;

    /**
     * Looping "dice" frames at 1/30 s each, drawn over the top-right corner while a round's
     * countdown runs.
     */
    public Animation diceAnimation;

    /**
     * Orbit controller that moves the camera; it is also the last processor in inputHandler and is
     * removed and re-added to switch globe input off and on.
     */
    public OrbitCameraController globe;

    /**
     * Touch area built from topRightPoint and 0.4 × infoSize, tested by isOnMenuArea.
     */
    public HitArea rightTouchArea;

    /**
     * Perspective camera with a 67° field of view looking at the origin, created in show; its
     * viewport size also feeds the fitting distance in onCountryPicked and finishRound.
     */
    public PerspectiveCamera camera;

    /**
     * Region cut from "space_square" by createStarfield and drawn rotating behind everything in
     * render.
     */
    public TextureRegion starfield;

    /**
     * Cursor of the latest database query; each query overwrites it.
     */
    public QueryResult queryResult;

    /**
     * Loaded in show; vibrationEnabled decides whether taps, answers and buttons vibrate.
     */
    public Settings settings;

    /**
     * Orthographic camera set up in show with y pointing down.
     */
    public OrthographicCamera hudCamera;

    /**
     * Multiplexer of stage, gestureListener and globe, in that order, so UI widgets see touches
     * first; collapse, game end and showResults remove the globe, and finishRound and
     * enterReviewMode add it back.
     */
    public InputMultiplexer inputHandler;

    /**
     * Shared resources (skin, fonts, sounds, particle effects, text bundle, asset manager);
     * disposed and set to null in dispose.
     */
    public LoadingScreen2 assets;

    /**
     * Batch for country labels, particle effects and the dice animation.
     */
    public SpriteBatch uiBatch;

    /**
     * Country hit by the latest tap; delayed callbacks set it back to null once its tint is
     * cleared.
     */
    public CountryBody pickedCountry;

    public ModelBatch modelBatch;

    /**
     * Large centred label reused for the last-country notice and for region-completion text;
     * hideLastCityLabel resets it between uses.
     */
    public Label lastLabel;

    public TextButton answerButton3;

    public HitArea leftTouchArea;

    /**
     * Formatted total time shown in totalTimeLabel, mm:ss below an hour and h:mm:ss from an hour
     * on.
     */
    public String timeText;

    /**
     * Batch with blending disabled that draws only the starfield.
     */
    public SpriteBatch mapBatch;

    /**
     * Country asked in this round; nextCity sets it to the first unsolved entry of countries.
     */
    public CountryBody currentCountry;

    /**
     * Score value in the score row, showing displayedScore as it counts up.
     */
    public Label scoreValueLabel;

    public TextButton answerButton4;

    /**
     * Country name plus the round's elapsed time, shown in resultLabel after an answer.
     */
    public String countryLabelText;

    /**
     * Holds the medal glyph in the middle of the end-screen badge row.
     */
    public Container medalContainer;

    /**
     * Countdown number in the top-left corner, showing displayedTime rounded up.
     */
    public Label timerLabel;

    /**
     * Bottom panel with the title bar and picture; slides in from the left at each round start and
     * out to the right after each answer.
     */
    public Table resultPanel;

    public TextButton answerButton1;

    /**
     * Scratch holder for the name last drawn from a pool in refillOptions.
     */
    public String lastOption;

    /**
     * Title bar text: "? ? ?" while the round runs, the country's name once answered.
     */
    public Label primaryLabel;

    /**
     * End-screen button that slides the panels away to show the globe; its text depends on whether
     * any fails were made.
     */
    public TextButton discoverButton;

    /**
     * Running total time under the badge row, counting up toward totalTime and flashing red on a
     * tap penalty.
     */
    public Label totalTimeLabel;

    /**
     * End-screen row with the answered count, a bundle phrase and the total time.
     */
    public Table summaryTable;

    public TextButton returnButton;

    /**
     * Answered count shown in scorePanel above the divider.
     */
    public Label roundCounterLabel;

    /**
     * End-screen panel with the average seconds per country.
     */
    public Table speedTable;

    /**
     * Top button of the overlay built by buildResultButtons; parked above the screen at game over
     * and brought in by enterReviewMode.
     */
    public TextButton returnMenuButton;

    /**
     * Number on the points bar, following the bar's animated value.
     */
    public Label pointsLabel;

    /**
     * End-screen row with the six region badges around the medal.
     */
    public Table badgesTable;

    /**
     * Bottom button of that overlay; parked below the screen at game over; clicking it slides both
     * overlay buttons out and calls showResults.
     */
    public TextButton showResultButton;

    /**
     * End-screen title, later faded out and replaced by a record or max-points message when one
     * applies.
     */
    public Label completedLabel;

    /**
     * Full-screen end table whose single column is contentWidth wide.
     */
    public Table endTable;

    /**
     * Seconds left on the current round's countdown. Every countdown step and the tap penalty
     * floor it at exactly 5.0, and render calls collapse when it equals 5.0; a wrong button answer
     * sets it to 0.
     */
    public float remainingTime;

    /**
     * Medal glyph, gold for a perfect game and dim otherwise; blinks when the perfect bonus is
     * shown.
     */
    public Label medalLabel;

    /**
     * Countdown value on screen; render lowers it toward remainingTime at 80 per second, and while
     * positive it is passed to effects.renderFiveMin.
     */
    public float displayedTime;

    /**
     * Bonus text at the right end of the points bar, showing "+5000" during the perfect-game
     * count-up.
     */
    public Label bonusLabel;

    /**
     * Seconds spent on the current country, including penalties; formatted with the name after an
     * answer and saved as arm_timer in hide.
     */
    public float elapsedSeconds;

    /**
     * Starting value of elapsedSeconds when a round's countdown begins; each answer resets it to
     * 0.
     */
    public float roundStartTime;

    /**
     * Total seconds for the game, including penalties of 10 per wrong tap, 120 per wrong button
     * answer and the top-up to 55 in collapse; truncated to whole seconds before results are
     * saved.
     */
    public float totalTime;

    /**
     * Total time currently shown; render raises it toward totalTime at 50 seconds per second.
     */
    public float displayedElapsed;

    /**
     * Scratch values for splitting a second count into hours, minutes and seconds when formatting;
     * the next three fields serve the same purpose.
     */
    public int displaySeconds;

    public Table plusTable;

    public int displayMinutes;

    public int displayHours;

    /**
     * Greatest camera-to-country distance at which answered countries are labelled; setSpeed sets
     * it.
     */
    public float labelDistance;

    /**
     * Image last loaded into the asset manager, kept so showCountryFlag can unload it before
     * loading the next.
     */
    public FileHandle currentFile = new FileHandle("");

    /**
     * Screen width when the screen is built; every layout size below is derived from it, and
     * resize re-reads it without recomputing those sizes.
     */
    public int screenWidth = Engine.graphics.getWidth();

    public int screenHeight;

    public int halfWidth;

    public int halfHeight;

    public Vector2 screenSize;

    public Vector2 screenCenter;

    /**
     * One nineteenth of the width, used as label height; a 1080 px screen gives 56.
     */
    public final int unitSize;

    /**
     * 3% of width, 32 on a 1080 px screen.
     */
    public final int mediumGap;

    /**
     * One 120th of width, used for small gaps and rule heights; 1080 gives 9.
     */
    public final int smallGap;

    /**
     * One 24th of width, the main margin; 1080 gives 45.
     */
    public final int padding;

    /**
     * Half the main margin, one 48th of width; 1080 gives 22.
     */
    public final int innerPadding;

    /**
     * One tenth of width, 108 on a 1080 px screen.
     */
    public final int rowHeight;

    /**
     * Height of the end-screen title and of the messages that replace it, one tenth of width.
     */
    public int titleHeight;

    /**
     * End-table column width: the screen minus four margins, 1080 − 180 = 900.
     */
    public int contentWidth;

    /**
     * Answer button height, one eighth of width; 1080 gives 135.
     */
    public final int buttonHeight;

    /**
     * The 16:9 ratio used to size the picture panel.
     */
    public final float aspectRatio;

    /**
     * Picture panel height so a 16:9 image spans the width inside two margins: (1080 − 90) /
     * 1.7777778 = 556.9, truncated to 556.
     */
    public final int flagHeight;

    /**
     * Resources made at runtime, such as the points bar fill texture, disposed in dispose.
     */
    public ObjectList<Disposable> disposables;

    /**
     * Free-running clock in seconds, starting at 15, that drives starfield rotation, dice frames
     * and the failed-country pulse.
     */
    public float elapsedTime;

    /**
     * Set once the last country is answered; render then stops the round clock and switches to
     * end-game drawing, and isBusy reports it.
     */
    public boolean gameOver;

    /**
     * True while end panels are on screen, when render spins the globe and updates the points
     * label; false after enterReviewMode, when render pulses failed countries instead.
     */
    public boolean finalPhase;

    /**
     * True while the countdown runs; the picture panel's slide-in and the 1.25 s wrong-tap
     * callback set it, and a tap on a country or a button guess clears it. isExpanded reports it.
     */
    public boolean roundActive;

    /**
     * Set by collapse so it runs once per round, and the dice is hidden while it is set; cleared
     * 2.2 s into finishRound's wrap-up.
     */
    public boolean timeUp;

    /**
     * Set by saveResults when the score beats the stored best.
     */
    public boolean newHighscore;

    /**
     * True from the start of showGameOver until its end buttons accept touch; isVisible reports
     * it.
     */
    public boolean resultsAnimating;

    public GeoDatabase database;

    /**
     * Every country body, rendered each frame, searched in order for the next question and sorted
     * into answer candidates.
     */
    public ObjectList<CountryBody> countries;

    /**
     * Answered countries in answer order; render labels the near ones.
     */
    public ObjectList<CountryBody> solvedCountries;

    /**
     * Outline models drawn each frame when inside the view frustum.
     */
    public ObjectList<CountryActor> borders;

    /**
     * Second set of outlines whose id is "bound_" plus a country id, used to tint the asked or
     * tapped country's border.
     */
    public ObjectList<CountryActor> borderHighlights;

    /**
     * Border currently tinted; render redraws it on top of everything at 2 px line width, and
     * callbacks return it to white.
     */
    public CountryActor highlightedBorder;

    /**
     * Extra models drawn every frame without frustum culling.
     */
    public Array<ModelInstance> overlays;

    /**
     * Game score: the rounded-up seconds left on each correct tap, 5 per correct button answer,
     * 200 per flawless region and 5000 for a perfect game; saveResults clamps it to
     * 0…UiConstants.timerLimitB and truncates it.
     */
    public float totalPoints;

    /**
     * Score currently shown; render raises it toward targetScore at scoreCountSpeed per second.
     */
    public float displayedScore;

    /**
     * Mean seconds per answered country, truncated to one decimal by saveResults; −1 until then.
     */
    public float averageSeconds;

    /**
     * Fail count per continent: each wrong tap adds 1 to the asked country's continent and each
     * wrong button answer adds 11; any fail rules out that continent's flawless badge and the
     * perfect game. The five fields below work the same for their continents.
     */
    public int africaFails;

    public int asiaFails;

    public int ausFails;

    public int euFails;

    public int naFails;

    public int saFails;

    /**
     * Countries answered so far, right or wrong.
     */
    public int solvedCount;

    /**
     * Total shown under the answered count in scorePanel.
     */
    public int countryCount;

    /**
     * Answered count per continent; with the remaining count it gives the progress fraction. The
     * five fields below follow the same rule.
     */
    public int africaSolved;

    public int asiaSolved;

    public int ausSolved;

    public int euSolved;

    public int naSolved;

    public int saSolved;

    /**
     * Unanswered count per continent, lowered by onCountryVisited; buildHud shows a badge for each
     * continent already at 0. The five fields below follow the same rule.
     */
    public int africaRemaining;

    public int asiaRemaining;

    public int ausRemaining;

    public int euRemaining;

    public int naRemaining;

    public int saRemaining;

    /**
     * Fraction answered per continent, solved / (solved + remaining), passed to
     * effects.updateMainUniforms; above 0.999 counts as complete. The five fields below follow the
     * same rule.
     */
    public float africaProgress;

    public float asiaProgress;

    public float ausProgress;

    public float euProgress;

    public float naProgress;

    public float saProgress;

    /**
     * Set by saveResults when there are no fails at all and each of the six continents has at
     * least one answered country; worth 5000 points and the gold medal.
     */
    public boolean perfectGame;

    /**
     * Set when the continent is completed with no fails; gives the coloured badge and 200 points.
     * The five fields below follow the same rule.
     */
    public boolean africaFlawless;

    public boolean asiaFlawless;

    public boolean ausFlawless;

    public boolean euFlawless;

    public boolean naFlawless;

    public boolean saFlawless;

    /**
     * Scratch vector reused each frame for camera distances and screen projection.
     */
    public Vector3 tmpVector;

    public Vector3 tmpVector2;

    /**
     * Top-level HUD table filling the stage; also hosts freely positioned actors such as the
     * notice and bonus labels.
     */
    public final Table rootTable;

    /**
     * Small square inside the top-left corner that takes turns with countryInfo through
     * startCornerBlink.
     */
    public Table flagTable;

    /**
     * Score row under the total time.
     */
    public Table timeTable;

    public final float shortPause;

    public final float mediumPause;

    public final float longPause;

    /**
     * Seconds for panel and picture slides.
     */
    public float animDuration;

    public int buttonSpacing;

    /**
     * One screen width, the distance panels and buttons are parked off screen and slid back.
     */
    public final float screenShift;

    public final float zeroShift;

    /**
     * Candidate names, refilled per round: A holds unanswered countries of the asked continent, B
     * answered ones of that continent, C unanswered ones of its neighbour continent and D answered
     * ones there.
     */
    public ObjectList<String> answerPoolA;

    public ObjectList<String> answerPoolB;

    public ObjectList<String> answerPoolC;

    public ObjectList<String> answerPoolD;

    /**
     * The four chosen names, correct one first, later dealt to the buttons in random order.
     */
    public ObjectList<String> answerOptions;

    /**
     * The four answer buttons in layout order, top to bottom; the first and third slide from the
     * left, the second and fourth from the right.
     */
    public final ObjectList<TextButton> answerButtons;

    public final Table spareTable;

    /**
     * Slide time for answer buttons coming in; leaving ones take twice as long.
     */
    public float slideDuration;

    /**
     * Fraction of slideDuration between successive buttons sliding in: 0.2 × 0.3 = 0.06 s.
     */
    public float slideStagger;

    /**
     * Angular speed of the failed-country pulse: pulseAlpha = clamp(2·sin(3t) + 0.5, 0, 1), so the
     * tint rests at full navy or full salmon for part of each cycle.
     */
    public float pulseSpeed;

    /**
     * Diffuse attribute shared by every failed country once the discover button's callback runs,
     * so one colour change in render recolours them all.
     */
    public ColorAttribute failedHighlight;

    /**
     * Diffuse attribute of the country just answered, tinted pale yellow or salmon and later set
     * back to navy and dropped.
     */
    public ColorAttribute solvedHighlight;

    /**
     * Diffuse attribute of a wrongly tapped country, tinted salmon and set back to steel blue 1.25
     * s later or at the next answer.
     */
    public ColorAttribute wrongHighlight;

    public float pulseAmplitude;

    /**
     * Scratch vector for the camera step in spinGlobe.
     */
    public final Vector3 moveVector;

    /**
     * Full-screen overlay table holding the return and show-result buttons.
     */
    public final Table resultButtonsTable;

    /**
     * Top HUD row of completed-region badges.
     */
    public final Table regionBadges;

    /**
     * Badge height, one 19th of width.
     */
    public final int badgeSize;

    /**
     * Top-left square with the countdown, taking turns with flagTable.
     */
    public Table countryInfo;

    /**
     * Top-right panel showing answered count over total; visible between an answer and the next
     * countdown.
     */
    public Table scorePanel;

    /**
     * Highest bar value for which render copies the bar's visual value into pointsLabel.
     */
    public int progressTarget;

    /**
     * Gold-bordered cell in the end table; the other progress actors copy its bounds.
     */
    public final Container progressFrame;

    /**
     * Holds the points bar over the frame.
     */
    public final Table progressTable;

    /**
     * Half-transparent gold strip whose width shows the previous best.
     */
    public final Container progressFill;

    /**
     * Holds the coin icon and pointsLabel over the bar.
     */
    public final Table progressOverlay;

    /**
     * Score the HUD counter heads for; set from totalPoints after each answer and raised by 200
     * when a flawless region's bonus appears.
     */
    public int targetScore;

    /**
     * Points per second at which the HUD score counts up: 80 normally, 700 for a region bonus, so
     * +200 takes about 0.29 s.
     */
    public int scoreCountSpeed;

    /**
     * Blocks further button guesses once one counts, and is also set by a correct tap; nextCity
     * clears it.
     */
    public boolean answered;

    public ScreenManager navigator;

    /**
     * Player name, used to name the per-player table "user_<name>" with double quotes doubled, and
     * as a string value in the users table with single quotes doubled.
     */
    public String userName;

    public InputStage stage;

    public Stack stack;

    public float ringSize;

    /**
     * Side of the top corner squares, a quarter of width; 1080 gives 270.
     */
    public int infoSize;

    /**
     * Centre of the top-left square in y-up pixels, inset 1% of width: 135 + 10.8 = 145.8 from the
     * left on a 1080 px screen.
     */
    public Vector2 topLeftPoint;

    public float dialSize;

    /**
     * Centre of the top-right square, mirrored: 1080 − 145.8 = 934.2.
     */
    public Vector2 topRightPoint;

    /**
     * Left edge of the dice drawing, 0.3 × infoSize left of topRightPoint; with timerSize 0.6 ×
     * infoSize the dice is centred on that point, and timerY does the same vertically.
     */
    public float timerX;

    public float timerY;

    public float timerSize;

    /**
     * Draws aura, glow, light and HUD quads and receives the per-continent progress.
     */
    public AuraRenderer effects;

    /**
     * Derives layout sizes from the screen size, sets every counter to its start value and builds
     * the stage with a filling Stack over rootTable; cameras, batches, settings and the HUD come
     * later in show.
     */
    public CountryGameScreen(ScreenManager navigator, String userName)
    {
        screenHeight = Engine.graphics.getHeight();
        halfWidth = screenWidth / 2;
        halfHeight = screenHeight / 2;
        screenSize = new Vector2(screenWidth, screenHeight);
        screenCenter = new Vector2(halfWidth, halfHeight);
        // Layout sizes scale with screen width; the worked values in these comments assume a 1080
        // px wide screen.
        unitSize = screenWidth / 19;
        mediumGap = (int) (screenWidth * 0.03F);
        smallGap = screenWidth / 120;
        padding = screenWidth / 24;
        innerPadding = screenWidth / 48;
        rowHeight = screenWidth / 10;
        titleHeight = screenWidth / 10;
        contentWidth = screenWidth - padding * 4;
        buttonHeight = screenWidth / 8;
        aspectRatio = 1.7777778F;
        flagHeight = (int) ((screenWidth - padding * 2) / 1.7777778F);
        disposables = new ObjectList<>();
        elapsedTime = 15.0F;
        gameOver = false;
        finalPhase = false;
        roundActive = false;
        timeUp = false;
        newHighscore = false;
        resultsAnimating = false;
        database = GeoDatabase.INSTANCE;
        countries = new ObjectList<>();
        solvedCountries = new ObjectList<>();
        borders = new ObjectList<>();
        borderHighlights = new ObjectList<>();
        highlightedBorder = null;
        overlays = new ObjectList<>();
        totalPoints = 0.0F;
        displayedScore = 0.0F;
        averageSeconds = -1.0F;
        africaFails = 0;
        asiaFails = 0;
        ausFails = 0;
        euFails = 0;
        naFails = 0;
        saFails = 0;
        solvedCount = 0;
        countryCount = 0;
        africaSolved = 0;
        asiaSolved = 0;
        ausSolved = 0;
        euSolved = 0;
        naSolved = 0;
        saSolved = 0;
        africaRemaining = 0;
        asiaRemaining = 0;
        ausRemaining = 0;
        euRemaining = 0;
        naRemaining = 0;
        saRemaining = 0;
        africaProgress = 0.0F;
        asiaProgress = 0.0F;
        ausProgress = 0.0F;
        euProgress = 0.0F;
        naProgress = 0.0F;
        saProgress = 0.0F;
        perfectGame = false;
        africaFlawless = false;
        asiaFlawless = false;
        ausFlawless = false;
        euFlawless = false;
        naFlawless = false;
        saFlawless = false;
        tmpVector = new Vector3();
        tmpVector2 = new Vector3();
        rootTable = new Table();
        flagTable = new Table();
        timeTable = new Table();
        shortPause = 2.0F;
        mediumPause = 4.5F;
        longPause = 6.0F;
        animDuration = 0.3F;
        buttonSpacing = 4;
        screenShift = screenWidth;
        zeroShift = 0.0F;
        answerPoolA = new ObjectList<>();
        answerPoolB = new ObjectList<>();
        answerPoolC = new ObjectList<>();
        answerPoolD = new ObjectList<>();
        answerOptions = new ObjectList<>();
        answerButtons = new ObjectList<>(4);
        spareTable = new Table();
        slideDuration = 0.3F;
        slideStagger = 0.2F;
        pulseSpeed = 3.0F;
        long attributeType;
        // One Diffuse type is read once and used for all three attributes.
        failedHighlight = new ColorAttribute(attributeType = ColorAttribute.Diffuse);
        solvedHighlight = new ColorAttribute(attributeType);
        wrongHighlight = new ColorAttribute(attributeType);
        pulseAmplitude = 2.0F;
        moveVector = new Vector3();
        resultButtonsTable = new Table();
        regionBadges = new Table();
        badgeSize = screenWidth / 19;
        countryInfo = new Table();
        scorePanel = new Table();
        progressTarget = 0;
        progressFrame = new Container<>();
        progressTable = new Table();
        progressFill = new Container<>();
        progressOverlay = new Table();
        targetScore = 0;
        scoreCountSpeed = 80;
        answered = false;
        this.navigator = navigator;
        this.userName = userName;
        // The viewport's world size equals the screen, so stage units are pixels.
        stage = new InputStage(new StretchViewport(screenWidth, screenHeight));
        stack = new Stack();
        rootTable.setFillParent(true);
        stack.addActor(rootTable);
        stage.addActor(stack);
        stack.setFillParent(true);
        stage.draw();
        ringSize = screenWidth * 0.18F;
        infoSize = (int) (screenWidth * 0.25F);
        // Both corner centres sit half a square plus 1% of width in from their edges, with y
        // measured up from the bottom.
        topLeftPoint = new Vector2(infoSize * 0.5F + screenWidth * 0.01F, screenHeight - infoSize * 0.5F - screenWidth * 0.01F);
        dialSize = screenWidth * 0.12F;
        topRightPoint = new Vector2(screenWidth - infoSize * 0.5F - screenWidth * 0.01F, screenHeight - infoSize * 0.5F - screenWidth * 0.01F);
        timerX = topRightPoint.x - infoSize * 0.3F;
        timerY = topRightPoint.y - infoSize * 0.3F;
        timerSize = infoSize * 0.6F;
        effects = new AuraRenderer(hudCamera, infoSize, topLeftPoint, topRightPoint);
    }

    /**
     * Sets labelDistance to the given distance minus 25, e.g. 90 gives 65.
     */
    @Override
    public void setSpeed(float distance)
    {
        labelDistance = distance - 25.0F;
    }

    /**
     * Reports whether the game is over.
     */
    @Override
    public boolean isBusy()
    {
        return gameOver;
    }

    /**
     * Forwards the value as the aura's alpha.
     */
    @Override
    public void setDelay(float value)
    {
        effects.setAuraAlpha(value);
    }

    /**
     * Turns off the globe's automatic rotation, which show turned on.
     */
    @Override
    public void reset()
    {
        globe.autoRotate = false;
    }

    public final void setAnswerButtonsVisible(boolean visible)
    {
        answerButton1.setVisible(visible);
        answerButton2.setVisible(visible);
        answerButton3.setVisible(visible);
        answerButton4.setVisible(visible);
    }

    /**
     * Builds the full-screen overlay with the return button at the top and the show-result button
     * at the bottom, both touch-disabled; showGameOver then parks them off screen and
     * enterReviewMode brings them in and enables them.
     */
    public void buildResultButtons()
    {
        stack.addActor(resultButtonsTable);
        resultButtonsTable.setWidth(screenWidth);
        resultButtonsTable.setHeight(screenHeight);
        returnMenuButton = new TextButton(assets.bundle.get("RETURN_MENU"), assets.skin, "red-caps");
        returnMenuButton.addListener(new ChangeListener()
        {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor)
            {
                if (settings.vibrationEnabled)
                {
                    Engine.input.vibrate(75);
                }
                // Win music stops before the screen switches to the menu.
                assets.winMusicPlayer.stop();
                returnToMenu();
            }
        });
        returnMenuButton.setTouchable(Touchable.disabled);
        resultButtonsTable.add(returnMenuButton).height(screenHeight / 12).fill().padRight(innerPadding).padLeft(innerPadding).padTop(innerPadding);
        resultButtonsTable.row();
        resultButtonsTable.add().expand();
        resultButtonsTable.row();
        showResultButton = new TextButton(assets.bundle.get("SHOW_RESULT"), assets.skin, "cyan-caps");
        showResultButton.addListener(new ChangeListener()
        {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor)
            {
                // Both buttons leave after 0.2 s, return upward and show-result downward, each by
                // one button height plus the gap.
                returnMenuButton.addAction(Actions.sequence(Actions.delay(0.2F), Actions.run(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        assets.sounds.play(assets.sounds.clickSound);
                        if (settings.vibrationEnabled)
                        {
                            Engine.input.vibrate(75);
                        }
                        assets.sounds.play(assets.sounds.slideSound);
                    }
                }), Actions.moveBy(0.0F, screenHeight / 12 + innerPadding, animDuration, Interpolations.smooth)));
                showResultButton.addAction(Actions.sequence(Actions.delay(0.2F),
                        Actions.moveBy(0.0F, -screenHeight / 12 - innerPadding, animDuration, Interpolations.smooth)));
                // Brings the end panels back and turns globe input off.
                showResults();
            }
        });
        showResultButton.setTouchable(Touchable.disabled);
        resultButtonsTable.add(showResultButton).height(screenHeight / 12).fill().padRight(innerPadding).padLeft(innerPadding).padBottom(innerPadding);
        stage.draw();
    }

    /**
     * Builds the play HUD: top corners, completed-region badges, total time, score, result and
     * notice labels, the picture panel and four answer buttons. It needs assets and settings
     * already in place; show calls it before creating the 3D camera.
     */
    public final void buildHud()
    {
        rootTable.addActor(countryInfo);
        // Placed in the top-left corner, inset 1% of width.
        countryInfo.setBounds(screenWidth * 0.01F, screenHeight - infoSize - screenWidth * 0.01F, infoSize, infoSize);
        Label timerIcon = new Label("C", assets.skin, "icons");
        Color gold = UiConstants.gold;
        timerIcon.setColor(gold);
        countryInfo.add(timerIcon).padRight(smallGap);
        timerLabel = new Label("" + (int) displayedTime, assets.skin, "time");
        countryInfo.add(timerLabel);

        rootTable.addActor(flagTable);
        // 0.32 × infoSize wide and offset 0.34 × infoSize from the corner, so it is centred on
        // topLeftPoint.
        flagTable.setBounds(infoSize * 0.34F + screenWidth * 0.01F, screenHeight - infoSize * 0.66F - screenWidth * 0.01F, infoSize * 0.32F,
                infoSize * 0.32F);
        Container leftBar = new Container<>();
        leftBar.setBackground(assets.skin.getDrawable("soft_transparent"));
        Container rightBar = new Container<>();
        rightBar.setBackground(assets.skin.getDrawable("soft_transparent"));
        flagTable.add(leftBar).grow();
        flagTable.add().grow();
        flagTable.add(rightBar).grow();
        // Starts the two top-left squares taking turns every 5 s.
        startCornerBlink();

        rootTable.addActor(scorePanel);
        // Centred on topRightPoint.
        scorePanel.setPosition(topRightPoint.x, topRightPoint.y, 1);
        roundCounterLabel = new Label("" + solvedCount, assets.skin, "small-soft-transparent");
        scorePanel.add(roundCounterLabel);
        scorePanel.row();
        Container divider = new Container<>();
        divider.setBackground(assets.skin.getDrawable("soft_transparent"));
        scorePanel.add(divider).height(screenWidth / 360).growX();
        scorePanel.row();
        scorePanel.add(new Label(" " + countryCount + " ", assets.skin, "small-soft-transparent"));
        scorePanel.setVisible(false);

        rootTable.top();
        rootTable.add(regionBadges).padTop(innerPadding).padBottom(innerPadding).padRight(infoSize + screenWidth * 0.01F)
                .padLeft(infoSize + screenWidth * 0.01F).height(badgeSize);
        regionBadges.defaults().space(smallGap);
        // Badges for continents already finished before this screen opened; coloured when
        // flawless, dim white otherwise.
        if (africaRemaining == 0)
        {
            Label badge = new Label("E", assets.skin, "icons");
            regionBadges.add(badge).height(badgeSize);
            badge.setColor(africaFlawless ? UiConstants.red : UiConstants.whiteSeventy);
        }
        if (asiaRemaining == 0)
        {
            Label badge = new Label("F", assets.skin, "icons");
            regionBadges.add(badge).height(badgeSize);
            badge.setColor(asiaFlawless ? UiConstants.lavender : UiConstants.whiteSeventy);
        }
        if (ausRemaining == 0)
        {
            Label badge = new Label("G", assets.skin, "icons");
            regionBadges.add(badge).height(badgeSize);
            badge.setColor(ausFlawless ? UiConstants.mint : UiConstants.whiteSeventy);
        }
        if (euRemaining == 0)
        {
            Label badge = new Label("H", assets.skin, "icons");
            regionBadges.add(badge).height(badgeSize);
            badge.setColor(euFlawless ? Color.CYAN : UiConstants.whiteSeventy);
        }
        if (naRemaining == 0)
        {
            Label badge = new Label("I", assets.skin, "icons");
            regionBadges.add(badge).height(badgeSize);
            badge.setColor(naFlawless ? UiConstants.coral : UiConstants.whiteSeventy);
        }
        if (saRemaining == 0)
        {
            Label badge = new Label("J", assets.skin, "icons");
            regionBadges.add(badge).height(badgeSize);
            badge.setColor(saFlawless ? UiConstants.amber : UiConstants.whiteSeventy);
        }

        rootTable.row();
        totalTimeLabel = new Label("", assets.skin, "small");
        Color paleYellow = UiConstants.paleYellow2;
        totalTimeLabel.setColor(paleYellow);
        // Example: 3725 s gives 1 h, 2 min, 5 s, shown "1:02:05"; 125 s gives "02:05", the short
        // format skipping the hours argument by position.
        displaySeconds = (int) displayedElapsed;
        displayMinutes = displaySeconds / 60 % 60;
        displayHours = displaySeconds / 3600;
        displaySeconds = displaySeconds % 60;
        timeText = displayHours == 0 ? String.format("%2$02d:%3$02d", displayHours, displayMinutes, displaySeconds)
                : String.format("%1$d:%2$02d:%3$02d", displayHours, displayMinutes, displaySeconds);
        totalTimeLabel.setText(timeText);
        rootTable.add(totalTimeLabel);

        rootTable.row();
        rootTable.add(timeTable).padTop(smallGap);
        Label scoreIcon = new Label("C", assets.skin, "icons");
        scoreIcon.setColor(gold);
        timeTable.add(scoreIcon).padRight(smallGap);
        scoreValueLabel = new Label("" + (int) displayedScore, assets.skin, "time");
        timeTable.add(scoreValueLabel);

        rootTable.row();
        resultLabel = new Label("EMPTY", new Label.LabelStyle(assets.fonts.hugeFont, Color.WHITE));
        resultLabel.setColor(UiConstants.orangeAccent);
        rootTable.add(resultLabel);
        resultLabel.setVisible(false);

        lastLabel = new Label("", new Label.LabelStyle(assets.fonts.hugeFont, Color.WHITE));
        lastLabel.setColor(UiConstants.red);
        // Alignment 1 centres the text.
        lastLabel.setAlignment(1);
        lastLabel.setWidth(screenWidth);
        rootTable.addActor(lastLabel);
        lastLabel.setPosition(screenWidth / 2, screenHeight / 2 + padding * 3, 1);
        lastLabel.setVisible(false);

        plusTable = new Table();
        Label plusIcon = new Label("C", assets.skin, "icons");
        plusIcon.setColor(gold);
        plusTable.add(plusIcon).padRight(smallGap);
        plusTable.add(new Label("+200", assets.skin, "time"));
        rootTable.addActor(plusTable);
        plusTable.setPosition(screenWidth / 2, screenHeight / 2 + padding * 5, 1);
        plusTable.setVisible(false);

        Table bottomLayer = new Table();
        stack.addActor(bottomLayer);

        resultPanel = new Table();
        resultPanel.setVisible(false);
        resultPanel.setBackground(assets.skin.getDrawable("tint-125"));

        Table titleBar = new Table();
        titleBar.setBackground(assets.skin.getDrawable("tint-125"));
        primaryLabel = new Label("? ? ?", new Label.LabelStyle(assets.fonts.regularFont, Color.WHITE));
        primaryLabel.setColor(paleYellow);
        titleBar.add(primaryLabel);
        resultPanel.add(titleBar).height(unitSize * 1.7F).expandX().fill();
        resultPanel.row();
        resultPanel.add().expandY();
        resultPanel.row();
        // Empty until showCountryFlag sets a picture.
        flagImage = new Image(assets.skin.getRegion("clear"));
        flagImage.setScaling(Scaling.fit);
        resultPanel.add(flagImage).height(flagHeight * 0.7F);
        resultPanel.row();
        resultPanel.add().expandY();

        // Four buttons, each with its own style; a listener acts only on the first click of a
        // round, guarded by answered.
        answerButtons.clear();
        for (int i = 0; i < 4; i++)
        {
            final TextButton button = new TextButton("", createButtonStyle());
            button.addListener(new ChangeListener()
            {
                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor)
                {
                    if (!answered)
                    {
                        onGuess(button.getText().toString());
                        answered = true;
                    }
                }
            });
            // Long names wrap and stay inside the button.
            button.setClip(true);
            button.getLabel().setWrap(true);
            button.setTouchable(Touchable.disabled);
            button.setVisible(false);
            answerButtons.add(button);
        }
        answerButton1 = answerButtons.get(0);
        answerButton2 = answerButtons.get(1);
        answerButton3 = answerButtons.get(2);
        answerButton4 = answerButtons.get(3);

        bottomLayer.pad(padding);
        bottomLayer.bottom();
        for (TextButton button : answerButtons)
        {
            bottomLayer.add(button).height(buttonHeight).expandX().fill().space(buttonSpacing);
            bottomLayer.row();
        }
        bottomLayer.add(resultPanel).padTop(innerPadding).height(flagHeight).expandX().fill();
        // Drawing lays out the tables, so the buttons' and panel's y positions read below are
        // valid.
        stage.draw();

        // Laid-out x is padding; subtracting or adding one screen parks the first and third
        // buttons to the left and the second and fourth to the right, with the panel on the left.
        answerButton1.setPosition(-screenShift + padding, answerButton1.getY());
        answerButton2.setPosition(screenShift + padding, answerButton2.getY());
        answerButton3.setPosition(-screenShift + padding, answerButton3.getY());
        answerButton4.setPosition(screenShift + padding, answerButton4.getY());
        resultPanel.setPosition(-screenShift + padding, resultPanel.getY());
    }

    /**
     * Handles a tap on a country during play. A tap on the asked country scores the seconds left,
     * marks it solved, flies the camera to it and schedules the next round, the last round or game
     * over; any other country costs 10 seconds and gets a salmon tint for 1.25 s before the
     * countdown resumes.
     */
    public final void onCountryPicked(btCollisionObject object)
    {
        // Each country body is stored as its collision object's userData.
        pickedCountry = (CountryBody) object.userData;
        hideLastCityLabel();
        delayTimer = 0.0F;
        // Tints left by a previous answer are cleared before new ones are set.
        if (solvedHighlight != null)
        {
            solvedHighlight.color.set(UiConstants.navy);
            solvedHighlight = null;
        }
        if (wrongHighlight != null)
        {
            wrongHighlight.color.set(UiConstants.steelBlue);
            wrongHighlight = null;
        }
        if (highlightedBorder != null)
        {
            ((ColorAttribute) highlightedBorder.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.white);
            highlightedBorder = null;
        }

        if (pickedCountry == currentCountry)
        {
            answered = true;
            assets.sounds.play(assets.sounds.rightSound);
            assets.tintSplash(UiConstants.mint);
            assets.splashEffect.start();
            primaryLabel.setText(currentCountry.name);
            roundStartTime = 0.0F;
            // Camera distance that fits the country: the largest box side × 1.6 × viewport height
            // over (tan 33.5° × viewport width × 2), plus 30, clamped to 34…65; 33.5° is half the
            // camera's 67° field of view. Example: side 10 on a 1080×1920 screen gives 30720 /
            // 1429.7 ≈ 21.5, so 51.5.
            final float distance = MathUtils.clamp(Math.max(Math.max(currentCountry.bounds.getWidth(), currentCountry.bounds.getHeight()),
                    currentCountry.bounds.getDepth()) * 1.6F * camera.viewportHeight
                    / (float) (Math.tan(Math.toRadians(33.5)) * camera.viewportWidth * 2.0) + 30.0F, 34.0F, 65.0F);
            Vector3 labelPosition = currentCountry.center;
            // Polar angle from +Y and azimuth from +Z toward +X of the country's centre; e.g. (0,
            // 10, 10) gives polar 45° and azimuth 0°.
            final float polar = (float) Math.toDegrees(Math.acos(labelPosition.y / labelPosition.len()));
            final float azimuth = (float) Math.toDegrees(MathUtils.atan2(currentCountry.center.x, currentCountry.center.z));
            // Static controller velocities are zeroed before the camera is given new angles.
            OrbitCameraController.rollVelocity = 0.0F;
            OrbitCameraController.pitchVelocity = 0.0F;
            OrbitCameraController.panVelocity = 0.0F;
            (solvedHighlight = (ColorAttribute) pickedCountry.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.paleYellow);
            for (CountryActor border : borderHighlights)
            {
                if (border.id.equals("bound_" + currentCountry.id))
                {
                    highlightedBorder = border;
                    ((ColorAttribute) border.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.mint);
                }
            }
            // Removing and disposing the collision object stops further taps on this country and
            // lowers the world's count of rounds left.
            pickedCountry.solved = true;
            solvedCountries.add(pickedCountry);
            collisionWorld.removeCollisionObject(pickedCountry.collisionObject);
            pickedCountry.collisionObject.dispose();
            pickedCountry.collisionObject = null;

            // Updates this country's row in the player's table: arm_avg_fails becomes fails × 0.1
            // when unset (negative), else the mean of the old value and fails × 0.1 rounded half
            // up to two places, with results under 0.05 set to 0. Example: old 0.3 and 2 fails
            // give 0.25.
            if ((queryResult = database.query("SELECT arm_fails, arm_avg_fails FROM \"user_" + userName.replace("\"", "\"\"") + "\" WHERE _id = '"
                    + pickedCountry.id + "'")).next())
            {
                int fails = queryResult.getInt(0);
                float avgFails = queryResult.getFloat(1);
                float newAvgFails;
                if (avgFails < 0.0F)
                {
                    newAvgFails = fails * 0.1F;
                }
                else
                {
                    newAvgFails = new BigDecimal((avgFails + fails * 0.1F) * 0.5F).setScale(2, 4).floatValue();
                    if (newAvgFails < 0.05F)
                    {
                        newAvgFails = 0.0F;
                    }
                }
                database.execute("UPDATE \"user_" + userName.replace("\"", "\"\"") + "\" SET arm_solved = 1, arm_avg_fails = " + newAvgFails
                        + " WHERE _id = '" + pickedCountry.id + "'");
            }

            // This format has no zero padding on minutes: 125 s gives "name: 2:05".
            int seconds = (int) elapsedSeconds;
            int minutes = seconds / 60 % 60;
            int hours = seconds / 3600;
            seconds = seconds % 60;
            countryLabelText = currentCountry.name + ": "
                    + (hours == 0 ? String.format("%2$d:%3$02d", hours, minutes, seconds) : String.format("%1$d:%2$02d:%3$02d", hours, minutes, seconds));
            resultLabel.setText(countryLabelText);
            float elapsed = elapsedSeconds;
            // Colour by time spent: under 40 s mint, under 80 s red, otherwise bright orange.
            if (elapsed < 40.0F)
            {
                resultLabel.setColor(UiConstants.mint);
            }
            else if (elapsed < 80.0F)
            {
                resultLabel.setColor(UiConstants.red);
            }
            else
            {
                resultLabel.setColor(UiConstants.orangeBright);
            }
            resultLabel.clearActions();
            // The camera starts moving once the label has faded in, 0.25 s after the answer.
            resultLabel.addAction(Actions.sequence(Actions.fadeOut(0.0F), Actions.show(), Actions.fadeIn(0.25F), Actions.run(new Runnable()
            {
                @Override
                public void run()
                {
                    globe.updateAngles(azimuth, polar, distance);
                }
            }), Actions.delay(0.75F), Actions.fadeOut(1.0F), Actions.hide()));

            solvedCount++;
            // the seconds left on the clock are added as points
            int bonusSeconds = (int) Math.ceil(remainingTime);
            totalPoints += bonusSeconds;
            scoreCountSpeed = 80;
            targetScore = (int) totalPoints;
            // The countdown shows the awarded whole seconds while the round is stopped.
            displayedTime = bonusSeconds;
            timerLabel.setText("" + bonusSeconds);
            resetCornerAnimations();
            countryInfo.addAction(BlinkActions.blink(BlinkActions.BlinkType.APPEAR_FAST_BLINK));
            // Must run before the schedule below, since a completed region adds 4.5 s to
            // delayTimer.
            onCountryVisited(pickedCountry.continent);
            roundCounterLabel.setText("" + solvedCount);
            scorePanel.setVisible(true);
            // At 2.2 s the tints are cleared and the panel slides out for 0.3 s, finishing as the
            // 2.5 s next-round task fires when no region popup added delay.
            rootTable.addAction(Actions.sequence(Actions.delay(2.5F - animDuration), Actions.run(new Runnable()
            {
                @Override
                public void run()
                {
                    if (solvedHighlight != null)
                    {
                        solvedHighlight.color.set(UiConstants.navy);
                        solvedHighlight = null;
                    }
                    if (highlightedBorder != null)
                    {
                        ((ColorAttribute) highlightedBorder.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.white);
                    }
                    highlightedBorder = null;
                    pickedCountry = null;
                    resultPanel.addAction(Actions.sequence(Actions.moveBy(screenShift, 0.0F, animDuration, Interpolations.smooth), Actions.hide()));
                }
            })));

            Timer timer;
            Timer.Task task;
            // The world's size after removal picks the follow-up: none left ends the game, one
            // left starts the last round with a heartbeat and notice, otherwise the next round
            // starts.
            if (collisionWorld.getCollisionObjectArray().size() == 0)
            {
                // Last country answered: the heartbeat stops and globe input is removed before
                // results are saved.
                assets.sounds.stop(assets.sounds.heartbeatSound);
                inputHandler.removeProcessor(globe);
                // Whole seconds only before saving.
                totalTime = (int) totalTime;
                saveResults();
                timer = Timer.instance();
                task = new Timer.Task()
                {
                    @Override
                    public void run()
                    {
                        gameOver = true;
                        showGameOver();
                    }
                };
            }
            else if (collisionWorld.getCollisionObjectArray().size() == 1)
            {
                timer = Timer.instance();
                task = new Timer.Task()
                {
                    @Override
                    public void run()
                    {
                        // Last round: the heartbeat loops and the centred notice blinks.
                        assets.sounds.loop(assets.sounds.heartbeatSound);
                        hideLastCityLabel();
                        startCornerBlink();
                        nextCity();
                        lastLabel.setVisible(true);
                        lastLabel.setText(assets.bundle.get("LAST"));
                        lastLabel.addAction(BlinkActions.blink(BlinkActions.BlinkType.DISAPPEAR_GENTLY_BLINK));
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
                        startCornerBlink();
                        nextCity();
                    }
                };
            }
            // Fires 2.5 s later, plus 4.5 s for each region just completed.
            timer.schedule(task, delayTimer + 2.5F);
        }
        else
        {
            assets.sounds.play(assets.sounds.failSound);
            assets.tintSplash(UiConstants.coral);
            assets.splashEffect.start();
            if (settings.vibrationEnabled)
            {
                Engine.input.vibrate(300);
            }
            // Marks the tapped country so the end screen can pulse it.
            pickedCountry.failed = true;
            // a wrong pick costs ten seconds
            elapsedSeconds += 10.0F;
            totalTime += 10.0F;
            // Example: 12 s left becomes 5; once the round resumes, render sees exactly 5 and
            // calls collapse.
            remainingTime = Math.max(5.0F, remainingTime - 10.0F);
            totalTimeLabel.clearActions();
            totalTimeLabel.setColor(Color.RED);
            // The total time blinks red, then its colour returns to pale yellow.
            totalTimeLabel.addAction(Actions.sequence(BlinkActions.blink(BlinkActions.BlinkType.DISAPPEAR_DANGER_BLINK), Actions.fadeIn(0.0F),
                    Actions.run(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            totalTimeLabel.setColor(UiConstants.paleYellow2);
                        }
                    })));
            resetCornerAnimations();
            countryInfo.addAction(Actions.sequence(BlinkActions.blink(BlinkActions.BlinkType.DISAPPEAR_DANGER_BLINK), Actions.run(new Runnable()
            {
                @Override
                public void run()
                {
                    startCornerBlink();
                }
            })));
            (wrongHighlight = (ColorAttribute) pickedCountry.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.salmon);
            for (CountryActor border : borderHighlights)
            {
                if (border.id.equals("bound_" + pickedCountry.id))
                {
                    highlightedBorder = border;
                    ((ColorAttribute) border.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.salmon);
                }
            }
            // After 1.25 s the tint and border return to normal and the countdown resumes.
            Timer.instance().schedule(new Timer.Task()
            {
                @Override
                public void run()
                {
                    if (wrongHighlight != null)
                    {
                        wrongHighlight.color.set(UiConstants.steelBlue);
                        wrongHighlight = null;
                    }
                    if (highlightedBorder != null)
                    {
                        ((ColorAttribute) highlightedBorder.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.white);
                    }
                    highlightedBorder = null;
                    pickedCountry = null;
                    globe.allowPan = true;
                    roundActive = true;
                    scorePanel.setVisible(false);
                }
            }, 1.25F);
            // The fail counts against the asked country's continent, not the tapped one's.
            switch (currentCountry.continent)
            {
                case "af":
                    africaFails++;
                    break;
                case "as":
                    asiaFails++;
                    break;
                case "au":
                    ausFails++;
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
            // Adds one fail to the asked country's row.
            database.execute("UPDATE \"user_" + userName.replace("\"", "\"\"") + "\" SET arm_fails = arm_fails + 1 WHERE _id = '"
                    + currentCountry.id + "'");
        }
    }

    /**
     * Handles an answer-button choice. Either way the country counts as answered and is removed
     * from the collision world; a right answer scores 5 points, a wrong one adds 120 s and 11
     * fails, and the buttons are coloured to show the right name. finishRound then moves the
     * camera and schedules what comes next.
     */
    public final void onGuess(String guess)
    {
        // Stops the countdown while the answer is shown.
        roundActive = false;
        scorePanel.setVisible(true);
        delayTimer = 0.0F;
        if (solvedHighlight != null)
        {
            solvedHighlight.color.set(UiConstants.navy);
            solvedHighlight = null;
        }
        if (wrongHighlight != null)
        {
            wrongHighlight.color.set(UiConstants.steelBlue);
            wrongHighlight = null;
        }
        if (highlightedBorder != null)
        {
            ((ColorAttribute) highlightedBorder.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.white);
            highlightedBorder = null;
        }

        if (currentCountry.name.equals(guess))
        {
            assets.sounds.play(assets.sounds.rightSound);
            if (settings.vibrationEnabled)
            {
                Engine.input.vibrate(75);
            }
            primaryLabel.setText(currentCountry.name);
            // All buttons are disabled and the chosen one turns green.
            for (TextButton button : answerButtons)
            {
                button.setTouchable(Touchable.disabled);
                button.clearActions();
                if (button.getText().toString().equals(guess))
                {
                    button.getStyle().fontColor = UiConstants.mint;
                    button.getStyle().up = assets.answersButtonGreen;
                    button.getStyle().checked = assets.answersButtonGreen;
                }
            }
            totalPoints += 5.0F;
            scoreCountSpeed = 80;
            targetScore = (int) totalPoints;
            resetCornerAnimations();
            countryInfo.addAction(BlinkActions.blink(BlinkActions.BlinkType.APPEAR_FAST_BLINK));
            // Adds 0.5 to the fail measure for needing the buttons: fails × 0.1 + 0.5 when unset,
            // else the mean of the old value and that sum, half up to two places, under 0.05
            // becoming 0. Example: old 0.2 and 1 fail give (0.2 + 0.5 + 0.1) / 2 = 0.4.
            if ((queryResult = database.query("SELECT arm_fails, arm_avg_fails FROM \"user_" + userName.replace("\"", "\"\"") + "\" WHERE _id = '"
                    + currentCountry.id + "'")).next())
            {
                int fails = queryResult.getInt(0);
                float avgFails = queryResult.getFloat(1);
                float newAvgFails;
                if (avgFails < 0.0F)
                {
                    newAvgFails = fails * 0.1F + 0.5F;
                }
                else
                {
                    newAvgFails = new BigDecimal((avgFails + 0.5F + fails * 0.1F) * 0.5F).setScale(2, 4).floatValue();
                    if (newAvgFails < 0.05F)
                    {
                        newAvgFails = 0.0F;
                    }
                }
                database.execute("UPDATE \"user_" + userName.replace("\"", "\"\"") + "\" SET arm_solved = 1 , arm_avg_fails = " + newAvgFails
                        + " WHERE _id = '" + currentCountry.id + "'");
            }
            (solvedHighlight = (ColorAttribute) currentCountry.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.paleYellow);
            for (CountryActor border : borderHighlights)
            {
                if (border.id.equals("bound_" + currentCountry.id))
                {
                    highlightedBorder = border;
                    ((ColorAttribute) border.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.mint);
                }
            }
        }
        else
        {
            assets.sounds.play(assets.sounds.failSound);
            if (settings.vibrationEnabled)
            {
                Engine.input.vibrate(300);
            }
            currentCountry.failed = true;
            primaryLabel.setText(currentCountry.name);
            for (TextButton button : answerButtons)
            {
                button.clearActions();
                button.setTouchable(Touchable.disabled);
                // The chosen wrong button turns red and the button with the right name green.
                if (button.getText().toString().equals(guess))
                {
                    button.getStyle().up = assets.answersButtonRed;
                    button.getStyle().checked = assets.answersButtonRed;
                    button.getStyle().fontColor = UiConstants.red;
                    continue;
                }
                if (button.getText().toString().equals(currentCountry.name))
                {
                    button.getStyle().fontColor = UiConstants.mint;
                    button.getStyle().up = assets.answersButtonGreen;
                    button.getStyle().checked = assets.answersButtonGreen;
                }
            }
            // Wrong answer: 120 s penalty and the countdown emptied, so the counter shows 0.
            totalTime += 120.0F;
            remainingTime = 0.0F;
            displayedTime = 0.0F;
            resetCornerAnimations();
            timerLabel.setText("0");
            countryInfo.addAction(BlinkActions.blink(BlinkActions.BlinkType.APPEAR_FAST_BLINK));
            // Eleven fails for the continent.
            switch (currentCountry.continent)
            {
                case "af":
                    africaFails += 11;
                    break;
                case "as":
                    asiaFails += 11;
                    break;
                case "au":
                    ausFails += 11;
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
            // Stores fails + 11 and sets arm_avg_fails to 1 when unset, else the mean of the old
            // value and 1 rounded half up, e.g. 0.4 gives 0.7.
            if ((queryResult = database.query("SELECT arm_fails, arm_avg_fails FROM \"user_" + userName.replace("\"", "\"\"") + "\" WHERE _id = '"
                    + currentCountry.id + "'")).next())
            {
                int fails = queryResult.getInt(0);
                float avgFails = queryResult.getFloat(1);
                float newAvgFails = avgFails < 0.0F ? 1.0F : new BigDecimal((avgFails + 1.0F) * 0.5F).setScale(2, 4).floatValue();
                fails += 11;
                database.execute("UPDATE \"user_" + userName.replace("\"", "\"\"") + "\" SET arm_solved = 1 , arm_fails = " + fails
                        + ", arm_avg_fails = " + newAvgFails + " WHERE _id = '" + currentCountry.id + "'");
            }
            (solvedHighlight = (ColorAttribute) currentCountry.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.salmon);
            for (CountryActor border : borderHighlights)
            {
                if (border.id.equals("bound_" + currentCountry.id))
                {
                    highlightedBorder = border;
                    ((ColorAttribute) border.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.salmon);
                }
            }
        }

        int seconds = (int) elapsedSeconds;
        int minutes = seconds / 60 % 60;
        int hours = seconds / 3600;
        seconds = seconds % 60;
        countryLabelText = currentCountry.name + ": "
                + (hours == 0 ? String.format("%2$d:%3$02d", hours, minutes, seconds) : String.format("%1$d:%2$02d:%3$02d", hours, minutes, seconds));
        resultLabel.setText(countryLabelText);
        // Button answers show the time in red whatever the result, unlike taps.
        resultLabel.setColor(Color.RED);
        resultLabel.clearActions();
        resultLabel.addAction(Actions.sequence(Actions.fadeOut(0.0F), Actions.show(), Actions.fadeIn(0.25F), Actions.delay(0.75F),
                Actions.fadeOut(1.0F), Actions.hide()));
        solvedCount++;
        onCountryVisited(currentCountry.continent);
        roundCounterLabel.setText("" + solvedCount);
        scorePanel.setVisible(true);
        roundStartTime = 0.0F;
        // Same bookkeeping as a correct tap: counted as answered and its collision object removed.
        currentCountry.solved = true;
        solvedCountries.add(currentCountry);
        collisionWorld.removeCollisionObject(currentCountry.collisionObject);
        currentCountry.collisionObject.dispose();
        currentCountry.collisionObject = null;

        // the button with the right answer leaves last
        float delay = currentCountry.name.equals(answerButton1.getText().toString()) ? 2.0F : 0.0F;
        // Each button slides off its own side over 0.6 s; the one with the right name waits 0.6 s
        // first.
        answerButton1.addAction(Actions.sequence(Actions.delay(delay * slideDuration),
                Actions.moveBy(-screenShift, 0.0F, slideDuration * 2.0F, Interpolations.accel)));
        delay = currentCountry.name.equals(answerButton2.getText().toString()) ? 2.0F : 0.0F;
        answerButton2.addAction(Actions.sequence(Actions.delay(delay * slideDuration),
                Actions.moveBy(screenShift, 0.0F, slideDuration * 2.0F, Interpolations.accel)));
        delay = currentCountry.name.equals(answerButton3.getText().toString()) ? 2.0F : 0.0F;
        answerButton3.addAction(Actions.sequence(Actions.delay(delay * slideDuration),
                Actions.moveBy(-screenShift, 0.0F, slideDuration * 2.0F, Interpolations.accel)));
        delay = currentCountry.name.equals(answerButton4.getText().toString()) ? 2.0F : 0.0F;
        answerButton4.addAction(Actions.sequence(Actions.delay(delay * slideDuration),
                Actions.moveBy(screenShift, 0.0F, slideDuration * 2.0F, Interpolations.accel)));
        finishRound();
    }

    /**
     * Stops the corner cross-fade, instantly shows countryInfo and hides flagTable; stage.act(0)
     * applies those zero-length fades at once, so callers can add a blink right after.
     */
    public void resetCornerAnimations()
    {
        countryInfo.clearActions();
        flagTable.clearActions();
        countryInfo.addAction(Actions.fadeIn(0.0F));
        flagTable.addAction(Actions.fadeOut(0.0F));
        stage.act(0.0F);
    }

    /**
     * Slides the end panels off screen, opposite to how showGameOver brought them in, and after
     * another 0.3 s brings the two overlay buttons in. With finalPhase false, render pulses failed
     * countries; globe input returns so the player can look around.
     */
    public void enterReviewMode()
    {
        discoverButton.setTouchable(Touchable.disabled);
        returnButton.setTouchable(Touchable.disabled);
        finalPhase = false;
        summaryTable.addAction(Actions.sequence(Actions.delay(0.2F), Actions.run(new Runnable()
        {
            @Override
            public void run()
            {
                assets.sounds.play(assets.sounds.slideSound);
            }
        }), Actions.moveBy(-screenShift, 0.0F, animDuration, Interpolations.smooth)));
        speedTable.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(screenShift, 0.0F, animDuration, Interpolations.smooth)));
        badgesTable.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-screenShift, 0.0F, animDuration, Interpolations.smooth)));
        discoverButton.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(screenShift, 0.0F, animDuration, Interpolations.smooth)));
        returnButton.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-screenShift, 0.0F, animDuration, Interpolations.smooth)));
        progressFrame.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(screenShift, 0.0F, animDuration, Interpolations.smooth)));
        progressTable.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(screenShift, 0.0F, animDuration, Interpolations.smooth)));
        progressFill.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(screenShift, 0.0F, animDuration, Interpolations.smooth)));
        progressOverlay.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(screenShift, 0.0F, animDuration, Interpolations.smooth)));
        returnMenuButton.addAction(Actions.sequence(Actions.delay(animDuration + 0.2F),
                Actions.moveBy(0.0F, -screenHeight / 12 - innerPadding, animDuration, Interpolations.smooth)));
        showResultButton.addAction(Actions.sequence(Actions.delay(animDuration + 0.2F),
                Actions.moveBy(0.0F, screenHeight / 12 + innerPadding, animDuration, Interpolations.smooth)));
        // Overlay buttons accept touch after 2 × 0.3 + 0.2 = 0.8 s, when both slides are done.
        SequenceAction sequence = Actions.sequence();
        sequence.addAction(Actions.delay(animDuration * 2.0F + 0.2F));
        sequence.addAction(Actions.run(new Runnable()
        {
            @Override
            public void run()
            {
                returnMenuButton.setTouchable(Touchable.enabled);
                showResultButton.setTouchable(Touchable.enabled);
            }
        }));
        stage.addAction(sequence);
        inputHandler.addProcessor(globe);
    }

    /**
     * Frees assets, the collision world, every country body, runtime resources, the stage and the
     * GL batches and mesh; hide calls it after saving.
     */
    public void dispose()
    {
        assets.dispose();
        assets = null;
        collisionWorld.dispose();
        for (CountryBody country : countries)
        {
            country.dispose();
        }
        countries.clear();
        for (Disposable disposable : disposables)
        {
            disposable.dispose();
        }
        stage.dispose();
        effects.quadMesh.dispose();
        uiBatch.dispose();
        mapBatch.dispose();
        modelBatch.dispose();
    }

    /**
     * Wraps up a button answer: aims the camera at the asked country using the same distance and
     * angles as onCountryPicked, clears tints and slides the panel out after 2.2 s, then schedules
     * the next round, the last round or game over after delayTimer + 2.5 s. Returns at once when
     * no country is set.
     */
    public final void finishRound()
    {
        CountryBody country = currentCountry;
        if (country == null)
        {
            return;
        }
        float distance = MathUtils.clamp(Math.max(Math.max(country.bounds.getWidth(), currentCountry.bounds.getHeight()),
                currentCountry.bounds.getDepth()) * 1.6F * camera.viewportHeight
                / (float) (Math.tan(Math.toRadians(33.5)) * camera.viewportWidth * 2.0) + 30.0F, 34.0F, 65.0F);
        Vector3 labelPosition = currentCountry.center;
        float polar = (float) Math.toDegrees(Math.acos(labelPosition.y / labelPosition.len()));
        float azimuth = (float) Math.toDegrees(MathUtils.atan2(currentCountry.center.x, currentCountry.center.z));
        OrbitCameraController.rollVelocity = 0.0F;
        OrbitCameraController.pitchVelocity = 0.0F;
        OrbitCameraController.panVelocity = 0.0F;
        globe.updateAngles(azimuth, polar, distance);
        rootTable.addAction(Actions.sequence(Actions.delay(2.5F - animDuration), Actions.run(new Runnable()
        {
            @Override
            public void run()
            {
                if (solvedHighlight != null)
                {
                    solvedHighlight.color.set(UiConstants.navy);
                    solvedHighlight = null;
                }
                if (highlightedBorder != null)
                {
                    ((ColorAttribute) highlightedBorder.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.white);
                    highlightedBorder = null;
                }
                resultPanel.addAction(Actions.sequence(Actions.moveBy(screenShift, 0.0F, animDuration, Interpolations.smooth), Actions.hide()));
                // Lets collapse run again next round.
                timeUp = false;
            }
        })));

        Timer timer;
        Timer.Task task;
        if (collisionWorld.getCollisionObjectArray().size() == 0)
        {
            assets.sounds.stop(assets.sounds.heartbeatSound);
            inputHandler.removeProcessor(globe);
            totalTime = (int) totalTime;
            saveResults();
            timer = Timer.instance();
            task = new Timer.Task()
            {
                @Override
                public void run()
                {
                    gameOver = true;
                    showGameOver();
                }
            };
        }
        else if (collisionWorld.getCollisionObjectArray().size() == 1)
        {
            timer = Timer.instance();
            task = new Timer.Task()
            {
                @Override
                public void run()
                {
                    assets.sounds.loop(assets.sounds.heartbeatSound);
                    hideLastCityLabel();
                    // Globe input comes back for the next round, since collapse removed it.
                    inputHandler.addProcessor(globe);
                    startCornerBlink();
                    nextCity();
                    lastLabel.setVisible(true);
                    lastLabel.setText(assets.bundle.get("LAST_CITY"));
                    lastLabel.addAction(BlinkActions.blink(BlinkActions.BlinkType.DISAPPEAR_GENTLY_BLINK));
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
                    inputHandler.addProcessor(globe);
                    startCornerBlink();
                    nextCity();
                }
            };
        }
        timer.schedule(task, delayTimer + 2.5F);
    }

    /**
     * End-screen idle motion: while nearer than maxDistance the camera backs off along its view at
     * 4 units per second, and it orbits the Y axis at 3° per second on every call.
     */
    public void spinGlobe(float delta)
    {
        if (OrbitCameraController.cameraDistance < globe.maxDistance)
        {
            moveVector.set(camera.direction).scl(-4.0F * delta);
            camera.translate(moveVector);
            globe.updateRotationSpeed();
            globe.updateCamera();
        }
        camera.rotateAround(Vector3.Zero, Vector3.Y, delta * -3.0F);
        camera.update();
    }

    /**
     * Each call makes a new style, so the per-button colour changes in onGuess and showCountryFlag
     * touch only that button.
     */
    public TextButton.TextButtonStyle createButtonStyle()
    {
        Drawable up = assets.answersButton;
        return new TextButton.TextButtonStyle(up, assets.answersButtonDown, up, assets.fonts.regularFont);
    }

    /**
     * Builds the four options for the current country. Selectable countries are sorted into pools
     * A–D; up to two wrong names come from the same continent (three when the neighbour continent
     * offers none), unanswered first, and the rest from the neighbour continent, unanswered first.
     * Example: with 10 in A and 5 in C, the options are the right name, two from A and one from C.
     */
    public void refillOptions()
    {
        answerOptions.clear();
        answerPoolA.clear();
        answerPoolB.clear();
        answerPoolC.clear();
        answerPoolD.clear();
        // The right name goes in first and is skipped when filling pool A.
        answerOptions.add(currentCountry.name);

        for (CountryBody country : countries)
        {
            if (!country.selectable)
            {
                continue;
            }
            ObjectList<String> pool;
            if (!country.solved)
            {
                if (country.continent.equals(currentCountry.continent))
                {
                    if (country.name.equals(currentCountry.name))
                    {
                        continue;
                    }
                    pool = answerPoolA;
                }
                else
                {
                    if (!country.continent.equals(currentCountry.neighbourContinent))
                    {
                        continue;
                    }
                    pool = answerPoolC;
                }
            }
            else if (country.continent.equals(currentCountry.continent))
            {
                pool = answerPoolB;
            }
            else
            {
                if (!country.continent.equals(currentCountry.neighbourContinent))
                {
                    continue;
                }
                pool = answerPoolD;
            }
            pool.add(country.name);
        }

        // same-continent options first, one slot stays for a neighbouring continent if there is any
        int optionCount = 3;
        if (answerPoolC.size + answerPoolD.size < 1)
        {
            optionCount = 4;
        }
        if (answerPoolA.size > 0)
        {
            while (answerPoolA.size > 0 && answerOptions.size < optionCount)
            {
                lastOption = answerPoolA.random();
                answerPoolA.removeValue(lastOption, true);
                answerOptions.add(lastOption);
            }
        }
        // Answered same-continent names fill any slots A left.
        while (answerOptions.size < optionCount)
        {
            if (answerPoolB.size <= 0)
            {
                break;
            }
            lastOption = answerPoolB.random();
            answerPoolB.removeValue(lastOption, true);
            answerOptions.add(lastOption);
        }
        // Remaining slots up to four come from the neighbour continent, unanswered names first.
        while (answerOptions.size < 4)
        {
            ObjectList<String> pool;
            if (answerPoolC.size > 0)
            {
                lastOption = answerPoolC.random();
                answerOptions.add(lastOption);
                pool = answerPoolC;
            }
            else
            {
                lastOption = answerPoolD.random();
                answerOptions.add(lastOption);
                pool = answerPoolD;
            }
            pool.removeValue(lastOption, true);
        }
        // Deals the options to the buttons in random order, removing each so no name appears
        // twice.
        for (TextButton button : answerButtons)
        {
            button.setText(lastOption = answerOptions.random());
            answerOptions.removeValue(lastOption, true);
        }
    }

    /**
     * Counts an answered country for its continent. When the fraction answered passes 0.999 (10 of
     * 10, not 9 of 10), the continent is complete: flawless if it has no fails, a 4.5 s popup
     * plays and 4.5 s is added to the next-round delay. The new fractions go to the effects
     * renderer on every call.
     */
    public void onCountryVisited(String continentCode)
    {
        switch (continentCode)
        {
            case "af":
                africaSolved++;
                africaRemaining--;
                if ((africaProgress = (float) africaSolved / (africaSolved + africaRemaining)) > 0.999)
                {
                    if (africaFails == 0)
                    {
                        africaFlawless = true;
                    }
                    showRegionCompleted("af", 4.5F, africaFlawless);
                    delayTimer += 4.5F;
                }
                break;
            case "as":
                asiaSolved++;
                asiaRemaining--;
                if ((asiaProgress = (float) asiaSolved / (asiaSolved + asiaRemaining)) > 0.999)
                {
                    if (asiaFails == 0)
                    {
                        asiaFlawless = true;
                    }
                    showRegionCompleted("as", 4.5F, asiaFlawless);
                    delayTimer += 4.5F;
                }
                break;
            case "au":
                ausSolved++;
                ausRemaining--;
                if ((ausProgress = (float) ausSolved / (ausSolved + ausRemaining)) > 0.999)
                {
                    if (ausFails == 0)
                    {
                        ausFlawless = true;
                    }
                    showRegionCompleted("au", 4.5F, ausFlawless);
                    delayTimer += 4.5F;
                }
                break;
            case "eu":
                euSolved++;
                euRemaining--;
                if ((euProgress = (float) euSolved / (euSolved + euRemaining)) > 0.999)
                {
                    if (euFails == 0)
                    {
                        euFlawless = true;
                    }
                    showRegionCompleted("eu", 4.5F, euFlawless);
                    delayTimer += 4.5F;
                }
                break;
            case "na":
                naSolved++;
                naRemaining--;
                if ((naProgress = (float) naSolved / (naSolved + naRemaining)) > 0.999)
                {
                    if (naFails == 0)
                    {
                        naFlawless = true;
                    }
                    showRegionCompleted("na", 4.5F, naFlawless);
                    delayTimer += 4.5F;
                }
                break;
            case "sa":
                saSolved++;
                saRemaining--;
                if ((saProgress = (float) saSolved / (saSolved + saRemaining)) > 0.999)
                {
                    if (saFails == 0)
                    {
                        saFlawless = true;
                    }
                    showRegionCompleted("sa", 4.5F, saFlawless);
                    delayTimer += 4.5F;
                }
                break;
            default:
                break;
        }
        effects.updateMainUniforms(africaProgress, asiaProgress, ausProgress, euProgress, naProgress, saProgress);
    }

    /**
     * Slides the end panels back in, reversing enterReviewMode, and resets the shared failed tint
     * to navy since the pulse stops once finalPhase is set. The end buttons accept touch after 0.5
     * s.
     */
    public void showResults()
    {
        failedHighlight.color.set(UiConstants.navy);
        inputHandler.removeProcessor(globe);
        finalPhase = true;
        summaryTable.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(screenShift, 0.0F, animDuration, Interpolations.smooth)));
        speedTable.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-screenShift, 0.0F, animDuration, Interpolations.smooth)));
        badgesTable.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(screenShift, 0.0F, animDuration, Interpolations.smooth)));
        discoverButton.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-screenShift, 0.0F, animDuration, Interpolations.smooth)));
        returnButton.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(screenShift, 0.0F, animDuration, Interpolations.smooth)));
        progressFrame.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-screenShift, 0.0F, animDuration, Interpolations.smooth)));
        progressTable.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-screenShift, 0.0F, animDuration, Interpolations.smooth)));
        progressFill.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-screenShift, 0.0F, animDuration, Interpolations.smooth)));
        progressOverlay.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-screenShift, 0.0F, animDuration, Interpolations.smooth)));
        SequenceAction sequence = Actions.sequence();
        sequence.addAction(Actions.delay(animDuration + 0.2F));
        sequence.addAction(Actions.run(new Runnable()
        {
            @Override
            public void run()
            {
                discoverButton.setTouchable(Touchable.enabled);
                returnButton.setTouchable(Touchable.enabled);
            }
        }));
        stage.addAction(sequence);
    }

    @Override
    public void resume()
    {
        // blocks until every queued asset is loaded
        while (!assets.assetManager.update())
        {
        }
    }

    /**
     * Stores the finished game in the users row. The average is total seconds per answer truncated
     * to one decimal: 1234 s over 50 gives 24.68, stored as 24.6. A perfect game adds 5000 before
     * the score is clamped to 0…UiConstants.timerLimitB. A higher score replaces the best points,
     * its average and its fail count; average time and fails blend with the stored averages (mean,
     * half up, one and two places), or take this game's values when unset. Nothing is written if
     * no row is found.
     */
    public void saveResults()
    {
        int solved = solvedCount;
        if (solved > 0)
        {
            averageSeconds = (int) (totalTime * 1.0F / solved * 10.0F) * 0.1F;
        }
        if (africaFails + asiaFails + ausFails + euFails + naFails + saFails == 0 && africaSolved > 0 && asiaSolved > 0 && ausSolved > 0
                && euSolved > 0 && naSolved > 0 && saSolved > 0)
        {
            perfectGame = true;
            totalPoints += 5000.0F;
        }
        totalPoints = (int) MathUtils.clamp(totalPoints, 0.0F, UiConstants.timerLimitB);
        if ((queryResult = database.query(
                "SELECT arm_hscore_perc_time, arm_avg_perc_time, arm_hscore_points, arm_avg_fails, arm_hscore_fails FROM users WHERE name = '"
                        + userName.replace("'", "''") + "'")).moveToNext())
        {
            float bestSeconds = queryResult.getFloat(0);
            float avgSeconds = queryResult.getFloat(1);
            int bestPoints = queryResult.getInt(2);
            float avgFails = queryResult.getFloat(3);
            int bestFails = queryResult.getInt(4);
            // The previous best is kept for showGameOver's comparisons.
            bestScore = bestPoints;
            if ((int) totalPoints > bestPoints)
            {
                bestPoints = (int) totalPoints;
                bestSeconds = averageSeconds;
                newHighscore = true;
                bestFails = africaFails + asiaFails + ausFails + euFails + naFails + saFails;
            }
            float newAvgSeconds = avgSeconds < 0.0F ? averageSeconds : new BigDecimal((avgSeconds + averageSeconds) * 0.5F).setScale(1, 4).floatValue();
            float newAvgFails = avgFails < 0.0F ? africaFails + asiaFails + ausFails + euFails + naFails + saFails
                    : new BigDecimal((avgFails + africaFails + asiaFails + ausFails + euFails + naFails + saFails) * 0.5F).setScale(2, 4).floatValue();
            database.execute("UPDATE users SET arm_over = 1, arm_time = " + (int) totalTime
                    + ", arm_timer = 0, arm_completed = arm_completed + 1, arm_hscore_points = " + bestPoints
                    + ", arm_hscore_perc_time = " + bestSeconds + ", arm_avg_perc_time = " + newAvgSeconds
                    + ", arm_unfailing = arm_unfailing + " + (perfectGame ? 1 : 0) + ", arm_points = " + (int) totalPoints
                    + ", arm_avg_fails = " + newAvgFails + ", points = points + " + (int) totalPoints + ", arm_hscore_fails = " + bestFails
                    + " WHERE name = '" + userName.replace("'", "''") + "'");
        }
    }

    @Override
    public void pause()
    {
    }

    /**
     * Resets lastLabel for reuse: a zero-length fade-in, applied by act, brings alpha back to 1
     * after any earlier fade, then pending actions are dropped and the label is hidden.
     */
    public void hideLastCityLabel()
    {
        lastLabel.addAction(Actions.fadeIn(0.0F));
        lastLabel.act(1.0F);
        lastLabel.clearActions();
        lastLabel.setVisible(false);
    }

    /**
     * Updates both cameras and the stage viewport to the new size. The starfield is rebuilt only
     * once the skin is loaded, since it needs the "space_square" region; the derived layout sizes
     * stay as built.
     */
    @Override
    public void resize(int width, int height)
    {
        screenWidth = Engine.graphics.getWidth();
        screenHeight = Engine.graphics.getHeight();
        float viewportWidth = camera.viewportWidth = width;
        float viewportHeight = camera.viewportHeight = height;
        camera.update();
        hudCamera.viewportWidth = viewportWidth;
        hudCamera.viewportHeight = viewportHeight;
        hudCamera.update();
        if (assets.assetManager.isLoaded("skins/sbs/sbs-skin.json"))
        {
            createStarfield(width, height);
        }
        stage.getViewport().update(width, height, true);
    }

    /**
     * Cross-fades the two top-left squares: countryInfo shows for 5 s, swaps with flagTable over
     * 0.5 s, flagTable shows 5 s, then they swap back, an 11 s cycle repeated forever.
     */
    public void startCornerBlink()
    {
        countryInfo.addAction(Actions.fadeIn(0.0F));
        flagTable.addAction(Actions.fadeOut(0.0F));
        countryInfo.addAction(Actions.forever(Actions.sequence(Actions.delay(5.0F), Actions.fadeOut(0.5F), Actions.delay(5.0F), Actions.fadeIn(0.5F))));
        flagTable.addAction(Actions.forever(Actions.sequence(Actions.delay(5.0F), Actions.fadeIn(0.5F), Actions.delay(5.0F), Actions.fadeOut(0.5F))));
    }

    /**
     * Sets up per-show state in order: settings, HUD camera, batches, filtered skin textures and
     * dice animation, then buildHud, then the 3D camera, globe controller and input. The camera
     * starts at twice the globe's max distance and zooms to three quarters of it while
     * auto-rotating. With no countries left it goes straight to saving and game over; otherwise it
     * starts the next round, with the heartbeat and notice when only one is left.
     */
    @Override
    public void show()
    {
        fontLineHeight = (int) assets.fonts.smallFont.getLineHeight();
        (settings = Settings.instance).load();
        (hudCamera = new OrthographicCamera(screenWidth, screenHeight)).position.set(0.0F, 0.0F, 0.0F);
        hudCamera.setToOrtho(true);
        hudCamera.update();
        uiBatch = new SpriteBatch();
        (mapBatch = new SpriteBatch()).disableBlending();
        TextureAtlas atlas = assets.skin.getAtlas();
        // Linear filtering on every skin atlas page.
        Iterator iterator = atlas.getTextures().iterator();
        while (iterator.hasNext())
        {
            Texture texture = (Texture) iterator.next();
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
        Array diceFrames = atlas.findRegions("dice");
        diceAnimation = new Animation<>(0.033333335F, diceFrames, Animation.PlayMode.LOOP);
        buildHud();
        modelBatch = new ModelBatch();
        (camera = new PerspectiveCamera(67.0F, screenWidth, screenHeight)).position.set(33.0F, 53.0F, -53.0F);
        camera.lookAt(0.0F, 0.0F, 0.0F);
        camera.near = 0.1F;
        camera.update();
        globe = new OrbitCameraController(this, camera);
        gestureListener = new GameScreenInputListener(this);
        // Order matters: stage widgets see touches first, then gestures, then the globe.
        inputHandler = new InputMultiplexer(stage, gestureListener, globe);
        Engine.input.setInputProcessor(inputHandler);
        // Keeps the camera's direction from the origin but moves it out to twice the max distance.
        camera.position.nor().scl(globe.maxDistance * 2.0F);
        camera.update();
        globe.updateCamera();
        globe.setZoomTarget(globe.maxDistance * 0.75F);
        globe.autoRotate = true;
        // Touch areas around the two corner centres, tested by isOnMenuArea and isOnCloseButton.
        rightTouchArea = new HitArea(topRightPoint, infoSize * 0.4F);
        leftTouchArea = new HitArea(topLeftPoint, infoSize * 0.3F);
        assets.fonts.capitalsFont.setColor(UiConstants.red);
        effects.updateMainUniforms(africaProgress, asiaProgress, ausProgress, euProgress, naProgress, saProgress);
        // polygon offset fill, polygon offset, viewport, program point size, line width
        Engine.gl.glEnable(32823);
        Engine.gl.glPolygonOffset(1.0F, 1.0F);
        Engine.gl.glViewport(0, 0, screenWidth, screenHeight);
        Engine.gl.glEnable(34370);
        Engine.gl.glLineWidth(1.0F);
        // The collision world's size again decides whether the game is already over.
        if (collisionWorld.getCollisionObjectArray().size() == 0)
        {
            totalTime = (int) totalTime;
            saveResults();
            inputHandler.removeProcessor(globe);
            gameOver = true;
            showGameOver();
            return;
        }
        if (collisionWorld.getCollisionObjectArray().size() == 1)
        {
            assets.sounds.loop(assets.sounds.heartbeatSound);
            lastLabel.setText(assets.bundle.get("LAST"));
            lastLabel.addAction(Actions.sequence(Actions.fadeIn(0.0F), Actions.show(), Actions.delay(2.25F), Actions.fadeOut(2.25F), Actions.hide()));
        }
        nextCity();
    }

    /**
     * Computes the square that covers the screen at any rotation and cuts a matching region from
     * "space_square" for render, writing the results to the static viewport and texture fields.
     */
    public void createStarfield(int width, int height)
    {
        // the background is a square over the screen diagonal so it can rotate freely
        int diagonal = (int) Math.floor(Math.sqrt(width * width + height * height));
        viewportSize = diagonal;
        halfViewport = diagonal / 2;
        halfViewport2 = diagonal / 2;
        viewportX = (int) (0.0F - (diagonal - width) / 2.0F);
        viewportY = (int) (0.0F - (diagonal - height) / 2.0F);
        int regionWidth = assets.skin.getRegion("space_square").getRegionWidth();
        int size = viewportSize;
        // A large enough region is cropped centred to the square's size; a smaller one is used
        // whole and stretched when drawn. Example: region 4096 and square 2202 give offset 947;
        // region 2048 gives offset 0 and size 2048.
        if (regionWidth >= size)
        {
            textureSize = size;
            textureSize2 = size;
            textureOffsetX = (regionWidth - size) / 2;
            textureOffsetY = (regionWidth - size) / 2;
        }
        else
        {
            textureSize = regionWidth;
            textureSize2 = regionWidth;
            textureOffsetX = 0;
            textureOffsetY = 0;
        }
        starfield = new TextureRegion(assets.skin.getRegion("space_square"), textureOffsetX, textureOffsetY, textureSize, textureSize2);
    }

    /**
     * Brings in the answer buttons after the countdown ends: stops auto-rotation, parks the
     * buttons off their sides and slides them in 0.06 s apart (0, 0.06, 0.12, 0.18 s) over 0.3 s
     * each; they accept touch at 0.3 + 0.18 = 0.48 s.
     */
    public final void showAnswerButtons()
    {
        reset();
        answerButton1.setPosition(-screenShift + padding, answerButton1.getY());
        answerButton2.setPosition(screenShift + padding, answerButton2.getY());
        answerButton3.setPosition(-screenShift + padding, answerButton3.getY());
        answerButton4.setPosition(screenShift + padding, answerButton4.getY());
        setAnswerButtonsVisible(true);
        answerButton1.addAction(Actions.sequence(Actions.delay(slideStagger * 0.0F * slideDuration),
                Actions.moveBy(screenShift, 0.0F, slideDuration, Interpolations.smooth)));
        answerButton2.addAction(Actions.sequence(Actions.delay(slideStagger * 1.0F * slideDuration),
                Actions.moveBy(-screenShift, 0.0F, slideDuration, Interpolations.smooth)));
        answerButton3.addAction(Actions.sequence(Actions.delay(slideStagger * 2.0F * slideDuration),
                Actions.moveBy(screenShift, 0.0F, slideDuration, Interpolations.smooth)));
        answerButton4.addAction(Actions.sequence(Actions.delay(slideStagger * 3.0F * slideDuration),
                Actions.moveBy(-screenShift, 0.0F, slideDuration, Interpolations.smooth)));
        SequenceAction sequence = Actions.sequence();
        sequence.addAction(Actions.delay(slideDuration + slideStagger * 3.0F * slideDuration));
        sequence.addAction(Actions.run(new Runnable()
        {
            @Override
            public void run()
            {
                for (TextButton button : answerButtons)
                {
                    button.setTouchable(Touchable.enabled);
                }
            }
        }));
        stage.addAction(sequence);
    }

    /**
     * Starts a round: clears answered, picks the first unsolved country in list order, hides the
     * buttons, fills their options, zooms the globe to three quarters of max distance, shows 60 on
     * the countdown and loads the picture.
     */
    @Override
    public void nextCity()
    {
        answered = false;
        for (CountryBody country : countries)
        {
            if (!country.solved)
            {
                currentCountry = country;
                break;
            }
        }
        setAnswerButtonsVisible(false);
        refillOptions();
        globe.setZoomTarget(globe.maxDistance * 0.75F);
        timerLabel.setText(60);
        showCountryFlag();
    }

    /**
     * Loads the current country's picture and slides the panel in; the countdown starts only when
     * the 0.3 s slide ends. The previous picture is unloaded first, and finishLoading makes both
     * unload and load complete before use. Buttons get their neutral look back and are parked off
     * screen, disabled.
     */
    public final void showCountryFlag()
    {
        primaryLabel.setText("? ? ?");
        if (assets.assetManager.isLoaded(currentFile.path()))
        {
            assets.assetManager.unload(currentFile.path());
            assets.assetManager.finishLoading();
        }
        String separator = File.separator;
        String path = "images" + separator + "arms" + separator + currentCountry.id + ".png";
        // A successful load breaks out of the block; a file that does not exist or an exception
        // falls through to the empty drawable.
        loadFlag:
        {
            if (Engine.files.internal(path).exists())
            {
                FileHandle file = currentFile = new FileHandle(path);
                try
                {
                    assets.assetManager.load(file.path(), Texture.class);
                    assets.assetManager.finishLoading();
                    flagTexture = (Texture) assets.assetManager.get(currentFile.path());
                    flagTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                    flagImage.setDrawable(new TextureRegionDrawable(new TextureRegion(flagTexture)));
                    break loadFlag;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            flagImage.setDrawable(assets.skin.getDrawable("clear"));
        }
        // Lays out the panel before its position is used.
        stage.draw();
        for (TextButton button : answerButtons)
        {
            button.clearActions();
            // Undoes the red and green looks set by onGuess.
            button.getStyle().up = assets.answersButton;
            button.getStyle().checked = assets.answersButton;
            button.setTouchable(Touchable.disabled);
            button.getStyle().fontColor = Color.WHITE;
        }
        answerButton1.setPosition(-screenShift + padding, answerButton1.getY());
        answerButton2.setPosition(screenShift + padding, answerButton2.getY());
        answerButton3.setPosition(-screenShift + padding, answerButton3.getY());
        answerButton4.setPosition(screenShift + padding, answerButton4.getY());
        assets.sounds.play(assets.sounds.slideSound);
        resultPanel.clearActions();
        resultPanel.setPosition(-screenShift + padding, resultPanel.getY());
        resultPanel.setVisible(true);
        resultPanel.addAction(Actions.sequence(Actions.moveBy(screenShift, 0.0F, animDuration, Interpolations.smooth), Actions.run(new Runnable()
        {
            @Override
            public void run()
            {
                globe.allowPan = true;
                roundActive = true;
                scorePanel.setVisible(false);
                // The countdown starts at 60 minus any time already counted, floored at 5: 0 gives
                // 60, 58 gives 5, which render then hands to collapse.
                remainingTime = Math.max(5.0F, 60.0F - (elapsedSeconds = roundStartTime));
                displayedTime = remainingTime;
            }
        })));
    }

    /**
     * Builds and runs the end screen. Panels are built, laid out and parked off screen, then slid
     * in on a timeline set by panelDelay (10.5 s after a perfect game, 5 s otherwise): summary and
     * points bar at panelDelay, speed at +2, badges at +4, end buttons at +6 and usable at +6.3,
     * and a record or max-points message replaces the title from +6.3. Fireworks, music, badge
     * flights and the perfect-game award run alongside.
     */
    public void showGameOver()
    {
        finalPhase = true;
        resultsAnimating = true;
        (resultFrame = new Container<>()).setFillParent(true);
        stack.addActor(resultFrame);
        (endTable = new Table()).columnDefaults(0).width(contentWidth);
        endTable.setFillParent(true);
        stack.addActor(endTable);
        (completedLabel = new Label(assets.bundle.get("GAME_COMPLETED"), assets.skin, "huge")).setAlignment(1);
        endTable.add(completedLabel).height(titleHeight).padTop(innerPadding + smallGap * 2).padBottom(padding).expandX().fill();
        endTable.row();

        (summaryTable = new Table()).setBackground(assets.skin.getDrawable("tint-125"));
        endTable.add(summaryTable).padBottom(padding).fillX();
        displaySeconds = (int) totalTime;
        displayMinutes = displaySeconds / 60 % 60;
        displayHours = displaySeconds / 3600;
        displaySeconds = displaySeconds % 60;
        String totalText = displayHours == 0 ? String.format("%2$02d:%3$02d", displayHours, displayMinutes, displaySeconds)
                : String.format("%1$d:%2$02d:%3$02d", displayHours, displayMinutes, displaySeconds);
        // Only the last digit of the count goes to the text bundle, e.g. 23 gives 3.
        int countForm = solvedCount % 10;
        summaryTable.add(new Label(solvedCount + "   ", assets.skin, "caps-soft")).height(unitSize).padTop(innerPadding).right().expandX();
        summaryTable.add(new Label(assets.bundle.format("COUNTRIES_IN", Integer.valueOf(countForm)), assets.skin, "caps-shine")).height(unitSize)
                .padTop(innerPadding);
        summaryTable.add(new Label("   " + totalText, assets.skin, "caps-soft")).height(unitSize).padTop(innerPadding).left().expandX();
        summaryTable.row();
        Container summaryLine = new Container<>();
        summaryLine.setBackground(assets.skin.getDrawable("cyan"));
        summaryTable.add(summaryLine).height(smallGap).colspan(3).expandX().fill().padTop(innerPadding);
        endTable.row();

        (speedTable = new Table()).setBackground(assets.skin.getDrawable("tint-125"));
        endTable.add(speedTable).padBottom(padding).expandY().fill();
        speedTable.add().expandY();
        speedTable.row();
        Table iconTable = new Table();
        speedTable.add(iconTable).expandX().right();
        iconTable.add(new Label("S", assets.skin, "big-icons-shine")).right();
        Label averageLabel = new Label(String.format("%.1f", Float.valueOf(averageSeconds)), assets.skin, "huge");
        averageLabel.setColor(UiConstants.orangeAccent);
        speedTable.add(averageLabel).height(screenHeight / 16).right().spaceRight(innerPadding).spaceLeft(innerPadding);
        Table unitTable = new Table();
        speedTable.add(unitTable).expandX().left();
        unitTable.add(new Label(assets.bundle.get("SECONDS_PER"), assets.skin, "small-shine")).height(unitSize).left();
        unitTable.row();
        unitTable.add(new Label(assets.bundle.get("COUNTRY"), assets.skin, "small-shine")).height(unitSize).left();
        speedTable.row();
        speedTable.add().expandY();
        speedTable.row();
        Container speedLine = new Container<>();
        speedLine.setBackground(assets.skin.getDrawable("cyan"));
        speedTable.add(speedLine).height(smallGap).colspan(3).expandX().fill();
        speedTable.row();
        endTable.row();

        (badgesTable = new Table()).setBackground(assets.skin.getDrawable("tint-125"));
        endTable.add(badgesTable).height(screenHeight / 10).fill();
        badgesTable.add().colspan(9).expandY();
        badgesTable.row().space(screenWidth * 0.02F);
        badgesTable.add().height(screenHeight / 15).expandX();
        float badgeHeight = screenHeight / 24;
        Label africaBadge = new Label("E", assets.skin, "icons");
        africaBadge.setColor(africaFlawless ? UiConstants.red : UiConstants.dimSlate);
        badgesTable.add(africaBadge).height(badgeHeight).pad(smallGap);
        Label asiaBadge = new Label("F", assets.skin, "icons");
        asiaBadge.setColor(asiaFlawless ? UiConstants.lavender : UiConstants.dimSlate);
        badgesTable.add(asiaBadge).height(badgeHeight).pad(smallGap);
        Label ausBadge = new Label("G", assets.skin, "icons");
        ausBadge.setColor(ausFlawless ? UiConstants.mint : UiConstants.dimSlate);
        badgesTable.add(ausBadge).height(badgeHeight).pad(smallGap);
        medalContainer = new Container<>();
        badgesTable.add(medalContainer).height(screenHeight / 15).width(screenHeight / 15).padRight(padding).padLeft(padding);
        (medalLabel = new Label("d", assets.skin, "big-icons")).setColor(perfectGame ? UiConstants.gold : UiConstants.dimSlate);
        medalContainer.setActor(medalLabel);
        Label euBadge = new Label("H", assets.skin, "icons");
        euBadge.setColor(euFlawless ? Color.CYAN : UiConstants.dimSlate);
        badgesTable.add(euBadge).height(badgeHeight).pad(smallGap);
        Label naBadge = new Label("I", assets.skin, "icons");
        naBadge.setColor(naFlawless ? UiConstants.coral : UiConstants.dimSlate);
        badgesTable.add(naBadge).height(badgeHeight).pad(smallGap);
        Label saBadge = new Label("J", assets.skin, "icons");
        saBadge.setColor(saFlawless ? UiConstants.amber : UiConstants.dimSlate);
        badgesTable.add(saBadge).height(badgeHeight).pad(smallGap);
        badgesTable.add().height(screenHeight / 15).expandX();
        badgesTable.row();
        badgesTable.add().colspan(9).expandY();
        badgesTable.row();
        Container badgesLine = new Container<>();
        badgesLine.setBackground(assets.skin.getDrawable("cyan"));
        badgesTable.add(badgesLine).height(smallGap).colspan(9).expandX().fill();
        badgesTable.row();
        endTable.row();

        // Text depends on whether any fails were made.
        String discoverText = assets.bundle.get(africaFails + asiaFails + ausFails + euFails + naFails + saFails == 0 ? "DISCOVER" : "SEE_FAILS");
        (discoverButton = new TextButton(discoverText, assets.skin, "cyan-caps")).addListener(new ChangeListener()
        {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor)
            {
                assets.sounds.play(assets.sounds.clickSound);
                if (settings.vibrationEnabled)
                {
                    Engine.input.vibrate(75);
                }
                enterReviewMode();
            }
        });
        endTable.add(discoverButton).height(screenHeight / 12).fillX().padTop(padding);
        endTable.row();
        (returnButton = new TextButton(assets.bundle.get("RETURN_MENU"), assets.skin, "red-caps")).addListener(new ChangeListener()
        {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor)
            {
                if (settings.vibrationEnabled)
                {
                    Engine.input.vibrate(75);
                }
                assets.winMusicPlayer.stop();
                returnToMenu();
            }
        });
        endTable.add(returnButton).height(screenHeight / 12).fillX().padTop(padding);
        endTable.row();
        progressFrame.setBackground(assets.skin.getDrawable("gold-border"));
        endTable.add(progressFrame).height(screenHeight / 12).expandX().fill().padTop(padding).padBottom(padding);
        // Layout runs so progressFrame's bounds can be copied below.
        stage.draw();
        stage.draw();

        stage.addActor(progressTable);
        progressTable.setBounds(progressFrame.getX(), progressFrame.getY(), progressFrame.getWidth(), progressFrame.getHeight());
        // A one-pixel-wide gold column, stretched by the bar as its filled part; the texture goes
        // to disposables and the pixmap is freed once copied.
        Pixmap pixels = new Pixmap(1, (int) progressFrame.getHeight(), Pixmap.Format.RGBA8888);
        Color gold = UiConstants.gold;
        pixels.setColor(gold);
        pixels.fill();
        Texture fillTexture = new Texture(pixels);
        disposables.add(fillTexture);
        TextureRegionDrawable fillDrawable = new TextureRegionDrawable(new TextureRegion(fillTexture));
        pixels.dispose();
        ProgressBar.ProgressBarStyle style = new ProgressBar.ProgressBarStyle();
        style.knobBefore = fillDrawable;
        // Runs from 0 to the points limit in steps of 1.
        progressBar = new ProgressBar(0.0F, UiConstants.timerLimitB, 1.0F, false, style);
        progressTable.add(progressBar).expandX().fill();
        // Starts at the HUD's target score, which leaves out the perfect bonus.
        progressBar.setValue(MathUtils.clamp(targetScore, 0, UiConstants.timerLimitB));
        progressTarget = MathUtils.clamp(targetScore, 0, UiConstants.timerLimitB);
        progressFill.setBackground(assets.skin.getDrawable("gold"));
        progressFill.addAction(Actions.alpha(0.5F));
        endTable.addActor(progressFill);
        // Faded strip marking the previous best as a share of the frame width, e.g. a best of half
        // of timerLimitB fills half.
        progressFill.setBounds(progressFrame.getX(), progressFrame.getY(), progressFrame.getWidth() * bestScore / UiConstants.timerLimitB,
                progressFrame.getHeight());
        // Drawn behind the end table's other children.
        progressFill.toBack();
        stage.addActor(progressOverlay);
        progressOverlay.setBounds(progressFrame.getX(), progressFrame.getY(), progressFrame.getWidth(), progressFrame.getHeight());
        progressOverlay.toFront();
        progressOverlay.add().expandX();
        Stack coinStack = new Stack();
        Label coinBack = new Label("B", assets.skin, "big-icons");
        coinBack.setColor(gold);
        coinBack.setAlignment(1);
        coinStack.add(coinBack);
        Label coinFront = new Label("$", assets.skin, "big-icons");
        coinFront.setColor(UiConstants.gold);
        coinFront.setAlignment(1);
        coinFront.toFront();
        coinStack.add(coinFront);
        progressOverlay.add(coinStack).height(screenHeight / 16).width(screenHeight / 16).padRight(screenWidth / 50);
        pointsLabel = new Label("0", assets.skin, "caps");
        progressOverlay.add(pointsLabel);
        progressOverlay.add().expandX();
        Table bonusTable = new Table();
        stage.addActor(bonusTable);
        bonusTable.setBounds(progressFrame.getX(), progressFrame.getY(), progressFrame.getWidth(), progressFrame.getHeight());
        bonusTable.toFront();
        // Hidden until the perfect-game sequence shows it.
        bonusLabel = new Label("+200", assets.skin, "caps");
        bonusTable.right();
        bonusTable.add(bonusLabel).padRight(padding);
        bonusLabel.setVisible(false);
        buildResultButtons();

        discoverButton.setTouchable(Touchable.disabled);
        returnButton.setTouchable(Touchable.disabled);
        // Summary, badges and return button are parked one screen to the right, the rest one
        // screen to the left, ready to slide in.
        summaryTable.setPosition(screenShift + padding * 2, summaryTable.getY());
        speedTable.setPosition(-screenShift + padding * 2, speedTable.getY());
        badgesTable.setPosition(screenShift + padding * 2, badgesTable.getY());
        discoverButton.setPosition(-screenShift + padding * 2, discoverButton.getY());
        returnButton.setPosition(screenShift + padding * 2, returnButton.getY());
        progressFrame.setPosition(-screenShift + padding * 2, progressFrame.getY());
        progressTable.setPosition(-screenShift + padding * 2, progressFrame.getY());
        progressFill.setPosition(-screenShift + padding * 2, progressFrame.getY());
        progressOverlay.setPosition(-screenShift + padding * 2, progressFrame.getY());
        resultFrame.setBackground(assets.skin.getDrawable("green-fat-border"));
        Color mint = UiConstants.mint;
        completedLabel.setColor(mint);
        // The overlay buttons are parked above and below the screen.
        returnMenuButton.setPosition(returnMenuButton.getX(), returnMenuButton.getY() + screenHeight / 12 + innerPadding);
        showResultButton.setPosition(showResultButton.getX(), showResultButton.getY() - screenHeight / 12 - innerPadding);
        // Average seconds colour: up to 40 mint, up to 80 red, up to 120 bright orange, above that
        // red.
        float average = averageSeconds;
        if (average <= 40.0F)
        {
            averageLabel.setColor(mint);
        }
        else
        {
            averageLabel.setColor(average <= 80.0F ? UiConstants.red : average <= 120.0F ? UiConstants.orangeBright : UiConstants.red);
        }

        float awardY = screenHeight * 0.75F;
        // Half the vertical distance from the badge row's centre to 75% of the screen height.
        float badgeRise = (awardY - regionBadges.getY() - regionBadges.getHeight() * 0.5F) * 0.5F;
        // The end table starts transparent and fades in below.
        endTable.addAction(Actions.fadeOut(0.0F));
        stage.unfocusAll();
        resetCornerAnimations();
        // HUD parts fade out over 0.5 s and hide.
        timeTable.addAction(Actions.sequence(Actions.delay(-0.5F), Actions.fadeOut(0.5F), Actions.hide()));
        scorePanel.addAction(Actions.sequence(Actions.delay(-0.5F), Actions.fadeOut(0.5F), Actions.hide()));
        totalTimeLabel.addAction(Actions.sequence(Actions.delay(-0.5F), Actions.fadeOut(0.5F), Actions.hide()));
        countryInfo.addAction(Actions.sequence(Actions.delay(-0.5F), Actions.fadeOut(0.5F), Actions.hide()));
        // Without a perfect game the badge row fades out 3.5 s after rising.
        if (perfectGame)
        {
            regionBadges.addAction(Actions.sequence(Actions.delay(-1.0F), Actions.moveBy(0.0F, badgeRise, 1.0F)));
        }
        else
        {
            regionBadges.addAction(Actions.sequence(Actions.delay(-1.0F), Actions.moveBy(0.0F, badgeRise, 1.0F), Actions.delay(3.5F),
                    Actions.fadeOut(1.0F), Actions.hide()));
        }
        // The end table fades in over 1 s with fireworks, and music starts 3.5 s later.
        endTable.addAction(Actions.sequence(Actions.delay(0.0F), Actions.run(new Runnable()
        {
            @Override
            public void run()
            {
                resultFrame.setVisible(true);
                assets.sounds.play(assets.sounds.fireworksSound);
            }
        }), Actions.fadeIn(1.0F), Actions.run(new Runnable()
        {
            @Override
            public void run()
            {
                // fireworks take the region colours, slightly brightened
                float[] colors0 = ((ParticleEmitter) assets.starEmitter6.getEmitters().get(0)).getTint().getColors();
                Color red = UiConstants.red;
                colors0[0] = MathUtils.clamp(red.r + 0.1F, 0.0F, 1.0F);
                colors0[1] = MathUtils.clamp(red.g + 0.1F, 0.0F, 1.0F);
                colors0[2] = MathUtils.clamp(red.b + 0.1F, 0.0F, 1.0F);
                float[] colors1 = ((ParticleEmitter) assets.starEmitter6.getEmitters().get(1)).getTint().getColors();
                Color accent2 = UiConstants.violetBlue;
                colors1[0] = MathUtils.clamp(accent2.r + 0.1F, 0.0F, 1.0F);
                colors1[1] = MathUtils.clamp(accent2.g + 0.1F, 0.0F, 1.0F);
                colors1[2] = MathUtils.clamp(accent2.b + 0.1F, 0.0F, 1.0F);
                float[] colors2 = ((ParticleEmitter) assets.starEmitter6.getEmitters().get(2)).getTint().getColors();
                Color mintColor = UiConstants.mint;
                colors2[0] = MathUtils.clamp(mintColor.r + 0.1F, 0.0F, 1.0F);
                colors2[1] = MathUtils.clamp(mintColor.g + 0.1F, 0.0F, 1.0F);
                colors2[2] = MathUtils.clamp(mintColor.b + 0.1F, 0.0F, 1.0F);
                float[] colors3 = ((ParticleEmitter) assets.starEmitter6.getEmitters().get(3)).getTint().getColors();
                Color europe = Color.CYAN;
                colors3[0] = MathUtils.clamp(europe.r + 0.1F, 0.0F, 1.0F);
                colors3[1] = MathUtils.clamp(europe.g + 0.1F, 0.0F, 1.0F);
                colors3[2] = MathUtils.clamp(europe.b + 0.1F, 0.0F, 1.0F);
                float[] colors4 = ((ParticleEmitter) assets.starEmitter6.getEmitters().get(4)).getTint().getColors();
                Color error = UiConstants.red;
                colors4[0] = MathUtils.clamp(error.r + 0.1F, 0.0F, 1.0F);
                colors4[1] = MathUtils.clamp(error.g + 0.1F, 0.0F, 1.0F);
                colors4[2] = MathUtils.clamp(error.b + 0.1F, 0.0F, 1.0F);
                float[] colors5 = ((ParticleEmitter) assets.starEmitter6.getEmitters().get(5)).getTint().getColors();
                Color orange = UiConstants.orangeBright;
                colors5[0] = MathUtils.clamp(orange.r + 0.1F, 0.0F, 1.0F);
                colors5[1] = MathUtils.clamp(orange.g + 0.1F, 0.0F, 1.0F);
                colors5[2] = MathUtils.clamp(orange.b + 0.1F, 0.0F, 1.0F);
                assets.starEmitter6.start();
            }
        }), Actions.delay(3.5F), Actions.run(new Runnable()
        {
            @Override
            public void run()
            {
                assets.winMusicPlayer.play();
            }
        })));

        // Perfect game: after 4.5 s each badge flies to the screen centre and hides, then at 5.7 s
        // a gold award grows to 3.5 times its size while moving to the centre, starts stars, holds
        // 2.1 s and fades over 1.5 s.
        if (perfectGame)
        {
            ObjectList badges = new ObjectList<>(12);
            Iterator iterator = regionBadges.getChildren().iterator();
            while (iterator.hasNext())
            {
                badges.add((Actor) iterator.next());
            }
            Iterator badgeIterator = badges.iterator();
            while (badgeIterator.hasNext())
            {
                Actor badge = (Actor) badgeIterator.next();
                badge.addAction(Actions.sequence(Actions.delay(4.5F),
                        Actions.moveBy(screenWidth / 2 - regionBadges.getX() - badge.getX(1), badgeRise, 1.2F, Interpolations.iconFlight), Actions.hide()));
            }
            TextureRegion awardRegion = assets.skin.getRegion("graduate_award");
            float awardRatio = awardRegion.getRegionWidth() * 1.0F / awardRegion.getRegionHeight();
            float awardHeight = screenHeight / 24;
            Actor award = new Image(assets.skin, "graduate_award");
            award.setColor(UiConstants.gold);
            award.setHeight(awardHeight);
            award.setWidth(awardHeight * awardRatio);
            award.setOrigin(1);
            award.setVisible(false);
            rootTable.addActor(award);
            award.setPosition(screenWidth / 2, awardY, 1);
            Action[] awardActions = new Action[8];
            awardActions[0] = Actions.delay(5.7F);
            awardActions[1] = Actions.run(new Runnable()
            {
                @Override
                public void run()
                {
                    assets.sounds.play(assets.sounds.fireworksSound);
                }
            });
            awardActions[2] = Actions.show();
            awardActions[3] = Actions.parallel(Actions.moveToAligned(screenWidth * 0.5F, screenHeight * 0.5F, 1, 1.2F, Interpolations.awardZoom),
                    Actions.scaleBy(2.5F, 2.5F, 1.2F, Interpolations.awardZoom));
            awardActions[4] = Actions.run(new Runnable()
            {
                @Override
                public void run()
                {
                    assets.starEmitter3.start();
                }
            });
            awardActions[5] = Actions.delay(2.1F);
            awardActions[6] = Actions.fadeOut(1.5F);
            awardActions[7] = Actions.hide();
            award.addAction(Actions.sequence(awardActions));
        }

        float panelDelay = 4.5F + (perfectGame ? 6.0F : 0.5F);
        summaryTable.addAction(Actions.sequence(Actions.delay(panelDelay), Actions.run(new Runnable()
        {
            @Override
            public void run()
            {
                assets.sounds.play(assets.sounds.slideSound);
            }
        }), Actions.moveBy(-screenShift, 0.0F, animDuration, Interpolations.smooth)));
        progressFrame.addAction(Actions.sequence(Actions.delay(panelDelay), Actions.moveBy(screenShift, 0.0F, animDuration, Interpolations.smooth)));
        progressTable.addAction(Actions.sequence(Actions.delay(panelDelay), Actions.moveBy(screenShift, 0.0F, animDuration, Interpolations.smooth)));
        progressFill.addAction(Actions.sequence(Actions.delay(panelDelay), Actions.moveBy(screenShift, 0.0F, animDuration, Interpolations.smooth)));
        progressOverlay.addAction(Actions.sequence(Actions.delay(panelDelay), Actions.moveBy(screenShift, 0.0F, animDuration, Interpolations.smooth)));
        speedTable.addAction(Actions.sequence(Actions.delay(panelDelay + 2.0F), Actions.run(new Runnable()
        {
            @Override
            public void run()
            {
                assets.sounds.play(assets.sounds.slideSound);
            }
        }), Actions.moveBy(screenShift, 0.0F, animDuration, Interpolations.smooth)));
        // Perfect game: once badges are in, the medal blinks, "+5000" appears, and after 0.2 s the
        // bar animates over 2 s from the HUD score to the final points with a counter sound.
        if (perfectGame)
        {
            badgesTable.addAction(Actions.sequence(Actions.delay(panelDelay + 4.0F), Actions.run(new Runnable()
            {
                @Override
                public void run()
                {
                    assets.sounds.play(assets.sounds.slideSound);
                }
            }), Actions.moveBy(-screenShift, 0.0F, animDuration, Interpolations.smooth), Actions.run(new Runnable()
            {
                @Override
                public void run()
                {
                    assets.sounds.play(assets.sounds.completedSound);
                    medalLabel.addAction(BlinkActions.blink(BlinkActions.BlinkType.APPEAR_FAST_BLINK));
                    bonusLabel.setText("+5000");
                    bonusLabel.addAction(Actions.sequence(Actions.fadeOut(0.0F), Actions.show(), Actions.fadeIn(0.5F)));
                }
            }), Actions.delay(0.2F), Actions.run(new Runnable()
            {
                @Override
                public void run()
                {
                    assets.sounds.loop(assets.sounds.counterSound);
                    progressBar.setAnimateDuration(2.0F);
                    progressBar.setValue((int) totalPoints);
                    progressTarget = (int) totalPoints;
                }
            }), Actions.delay(2.0F), Actions.run(new Runnable()
            {
                @Override
                public void run()
                {
                    assets.sounds.stop(assets.sounds.counterSound);
                    bonusLabel.addAction(Actions.sequence(Actions.fadeOut(0.5F), Actions.hide()));
                }
            })));
        }
        else
        {
            badgesTable.addAction(Actions.sequence(Actions.delay(panelDelay + 4.0F), Actions.run(new Runnable()
            {
                @Override
                public void run()
                {
                    assets.sounds.play(assets.sounds.slideSound);
                }
            }), Actions.moveBy(-screenShift, 0.0F, animDuration, Interpolations.smooth)));
        }

        // Title message: at or above the limit, MAX_POINTS; equal to the previous best,
        // REPEAT_OF_HIGHSCORE; above it, NEW_HIGHSCORE; below it, none.
        float points = totalPoints;
        if ((int) points >= UiConstants.timerLimitB)
        {
            completedLabel.addAction(Actions.sequence(Actions.delay(4.0F + panelDelay + animDuration + 2.0F), Actions.fadeOut(0.25F),
                    Actions.run(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Timer.instance().schedule(new Timer.Task()
                            {
                                @Override
                                public void run()
                                {
                                    assets.sounds.play(assets.sounds.dingDingSound);
                                }
                            }, 0.2F);
                            Label messageLabel = new Label(assets.bundle.get("MAX_POINTS"), assets.skin, "huge");
                            messageLabel.setColor(completedLabel.getColor());
                            messageLabel.setAlignment(1);
                            // Clearing rootTable removes the whole play HUD, leaving only the
                            // blinking message in its top row.
                            rootTable.clear();
                            rootTable.top();
                            rootTable.add(messageLabel).height(titleHeight).padTop(innerPadding + smallGap * 2).padBottom(padding).expandX().fill();
                            messageLabel.addAction(Actions.fadeOut(0.0F));
                            messageLabel.addAction(BlinkActions.blink(BlinkActions.BlinkType.FOREVER_BLINK));
                        }
                    })));
        }
        else
        {
            int previousBest = bestScore;
            if ((int) points == previousBest)
            {
                completedLabel.addAction(Actions.sequence(Actions.delay(4.0F + panelDelay + animDuration + 2.0F), Actions.fadeOut(0.25F),
                        Actions.run(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Timer.instance().schedule(new Timer.Task()
                                {
                                    @Override
                                    public void run()
                                    {
                                        assets.sounds.play(assets.sounds.dingDingSound);
                                    }
                                }, 0.2F);
                                Label messageLabel = new Label(assets.bundle.get("REPEAT_OF_HIGHSCORE"), assets.skin, "huge");
                                messageLabel.setColor(completedLabel.getColor());
                                messageLabel.setAlignment(1);
                                rootTable.clear();
                                rootTable.top();
                                rootTable.add(messageLabel).height(titleHeight).padTop(innerPadding + smallGap * 2).padBottom(padding).expandX().fill();
                                messageLabel.addAction(Actions.fadeOut(0.0F));
                                messageLabel.addAction(BlinkActions.blink(BlinkActions.BlinkType.FOREVER_BLINK));
                            }
                        })));
            }
            else if ((int) points > previousBest)
            {
                completedLabel.addAction(Actions.sequence(Actions.delay(4.0F + panelDelay + animDuration + 2.0F), Actions.fadeOut(0.25F),
                        Actions.run(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Timer.instance().schedule(new Timer.Task()
                                {
                                    @Override
                                    public void run()
                                    {
                                        assets.sounds.play(assets.sounds.dingDingSound);
                                    }
                                }, 0.2F);
                                Label messageLabel = new Label(assets.bundle.get("NEW_HIGHSCORE"), assets.skin, "huge");
                                messageLabel.setColor(completedLabel.getColor());
                                messageLabel.setAlignment(1);
                                rootTable.clear();
                                rootTable.top();
                                rootTable.add(messageLabel).height(titleHeight).padTop(innerPadding + smallGap * 2).padBottom(padding).expandX().fill();
                                messageLabel.addAction(Actions.fadeOut(0.0F));
                                messageLabel.addAction(BlinkActions.blink(BlinkActions.BlinkType.FOREVER_BLINK));
                            }
                        })));
            }
        }

        // End buttons slide in 6 s after panelDelay; the discover callback gives every failed
        // country one shared attribute for the pulse.
        float buttonsDelay = panelDelay + 6.0F;
        discoverButton.addAction(Actions.sequence(Actions.delay(buttonsDelay), Actions.run(new Runnable()
        {
            @Override
            public void run()
            {
                assets.sounds.play(assets.sounds.slideSound);
                // failed countries share one attribute so they can pulse together
                failedHighlight = new ColorAttribute(ColorAttribute.Diffuse);
                for (CountryBody country : countries)
                {
                    if (country.failed)
                    {
                        // Each failed country's material receives the same attribute instance.
                        country.materials.get(0).set(failedHighlight);
                        failedHighlight.color.set(UiConstants.navy);
                    }
                }
            }
        }), Actions.moveBy(screenShift, 0.0F, animDuration, Interpolations.smooth)));
        returnButton.addAction(Actions.sequence(Actions.delay(buttonsDelay), Actions.moveBy(-screenShift, 0.0F, animDuration, Interpolations.smooth)));
        // Buttons accept touch and resultsAnimating ends 0.3 s after they start sliding.
        SequenceAction sequence = Actions.sequence();
        sequence.addAction(Actions.delay(animDuration + 6.0F + panelDelay));
        sequence.addAction(Actions.run(new Runnable()
        {
            @Override
            public void run()
            {
                discoverButton.setTouchable(Touchable.enabled);
                returnButton.setTouchable(Touchable.enabled);
                resultsAnimating = false;
            }
        }));
        stage.addAction(sequence);
    }

    /**
     * Saves progress when leaving: elapsedSeconds is stored as 0 if the current country is already
     * answered, alongside total time and points, and then everything is disposed.
     */
    @Override
    public void hide()
    {
        CountryBody country = currentCountry;
        if (country != null && country.solved)
        {
            elapsedSeconds = 0.0F;
        }
        // Stores total time, the round's elapsed seconds and points for the player as whole
        // numbers.
        database.execute("UPDATE users SET arm_time = " + (int) totalTime + ", arm_timer = " + (int) elapsedSeconds + ", arm_points = "
                + (int) totalPoints + " WHERE name = '" + userName.replace("'", "''") + "'");
        dispose();
    }

    /**
     * Plays the completion popup for a continent code; unknown codes do nothing. A clear
     * placeholder reserves the badge's slot, and the real badge appears at the screen centre and
     * flies into it. With duration 4.5: wait 0.875 s, grow to 1.5× in 0.5625 s, hold 2.25 s, then
     * shrink and fly in 1.125 s; the text fades in and out over the same span. A flawless region
     * adds 200 points.
     */
    public void showRegionCompleted(String region, float duration, boolean withoutFails)
    {
        Color color;
        int glyph;
        String key;
        switch (region)
        {
            case "af":
                color = UiConstants.red;
                glyph = 69;
                key = withoutFails ? "AF_COMPLETED_WF" : "AF_COMPLETED";
                break;
            case "as":
                color = UiConstants.lavender;
                glyph = 70;
                key = withoutFails ? "AS_COMPLETED_WF" : "AS_COMPLETED";
                break;
            case "au":
                color = UiConstants.mint;
                glyph = 71;
                key = withoutFails ? "AU_COMPLETED_WF" : "AU_COMPLETED";
                break;
            case "eu":
                color = Color.CYAN;
                glyph = 72;
                key = withoutFails ? "EU_COMPLETED_WF" : "EU_COMPLETED";
                break;
            case "na":
                color = UiConstants.coral;
                glyph = 73;
                key = withoutFails ? "NA_COMPLETED_WF" : "NA_COMPLETED";
                break;
            case "sa":
                color = UiConstants.amber;
                glyph = 74;
                key = withoutFails ? "SA_COMPLETED_WF" : "SA_COMPLETED";
                break;
            default:
                return;
        }
        lastLabel.setText(assets.bundle.get(key));
        assets.tintStars(color);
        // Clear-styled copy of the badge that only takes up space in the row.
        Label placeholder = new Label(String.valueOf((char) glyph), assets.skin, "icons-clear");
        regionBadges.add(placeholder).height(badgeSize);
        // Lays out the row so the placeholder's position can be read.
        stage.draw();
        float targetX = placeholder.getX();
        float targetY = placeholder.getY();
        Actor badge = new Image(UiConstants.createGlyphLayout(assets.fonts.iconsFont, (char) glyph));
        badge.setColor(!withoutFails ? UiConstants.whiteSeventy : color);
        regionBadges.addActor(badge);
        badge.setOrigin(1);
        badge.setVisible(false);

        // the badge pops up in the screen centre, then flies to its slot
        Action[] badgeActions = new Action[9];
        // Coordinates are in the row's space, so its position is subtracted to reach the screen
        // centre; alignment 1 is the centre.
        badgeActions[0] = Actions.moveToAligned(-regionBadges.getX() + screenWidth / 2, -regionBadges.getY() + screenHeight * 0.5F, 1, 0.0F);
        badgeActions[1] = Actions.scaleTo(0.1F, 0.1F, 0.0F);
        float flyTime = 0.25F * duration;
        float waitTime = 2.0F - flyTime;
        badgeActions[2] = Actions.delay(waitTime);
        badgeActions[3] = Actions.show();
        badgeActions[4] = Actions.run(new Runnable()
        {
            @Override
            public void run()
            {
                assets.sounds.play(assets.sounds.fireworksSound);
            }
        });
        float growTime = 0.125F * duration;
        badgeActions[5] = Actions.scaleTo(1.5F, 1.5F, growTime, Interpolations.smooth);
        badgeActions[6] = Actions.run(new Runnable()
        {
            @Override
            public void run()
            {
                assets.starEmitter2.start();
            }
        });
        float holdTime = duration * 0.5F;
        badgeActions[7] = Actions.delay(holdTime);
        // Alignment 8 puts the badge's left edge at the placeholder and its middle at half the
        // row's height.
        badgeActions[8] = Actions.parallel(Actions.scaleTo(1.0F, 1.0F, flyTime, Interpolations.smooth),
                Actions.moveToAligned(targetX, targetY + regionBadges.getHeight() * 0.5F, 8, flyTime, Interpolations.smooth));
        badge.addAction(Actions.sequence(badgeActions));
        hideLastCityLabel();

        Action[] labelActions = new Action[7];
        labelActions[0] = Actions.fadeOut(0.0F);
        labelActions[1] = Actions.delay(waitTime);
        labelActions[2] = Actions.show();
        labelActions[3] = Actions.fadeIn(growTime);
        labelActions[4] = Actions.delay(holdTime);
        float fadeTime = 0.375F * duration;
        labelActions[5] = Actions.fadeOut(fadeTime);
        labelActions[6] = Actions.hide();
        lastLabel.addAction(Actions.sequence(labelActions));
        // The bonus goes into totalPoints at once, while the HUD counter rises at 700 per second
        // when "+200" appears.
        if (withoutFails)
        {
            totalPoints += 200.0F;
            plusTable.addAction(Actions.sequence(Actions.fadeOut(0.0F), Actions.delay(waitTime), Actions.show(), Actions.fadeIn(growTime),
                    Actions.run(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            scoreCountSpeed = 700;
                            targetScore += 200;
                        }
                    }), Actions.delay(holdTime), Actions.fadeOut(fadeTime), Actions.hide()));
        }
    }

    /**
     * Draws one frame and advances state, with delta capped at 1/30 s. Drawing order: rotating
     * starfield, aura, frustum-culled borders, countries and highlights, other models, glow and
     * light, the highlighted border on top, rim, then labels and particles. During play the round
     * clock runs and the HUD is drawn; after game over it either pulses failed countries or spins
     * the globe. Shown time, score and countdown then ease toward their targets, and the stage
     * acts and draws.
     */
    @Override
    public void render(float deltaTime)
    {
        float delta = Math.min(0.033333335F, deltaTime);
        elapsedTime += delta;
        globe.update(delta);
        // color and depth buffer bits
        Engine.gl.glClear(16640);
        mapBatch.begin();
        // Rotation is 0.8° per second of elapsedTime about the square's centre.
        mapBatch.draw(starfield, viewportX, viewportY, halfViewport, halfViewport2, viewportSize, viewportSize, 1.0F, 1.0F, elapsedTime * 0.8F);
        mapBatch.end();
        // blending
        Engine.gl.glEnable(3042);
        effects.renderAura();
        modelBatch.begin(camera);
        for (CountryActor border : borders)
        {
            if (camera.frustum.boundsInFrustum(border.bounds))
            {
                modelBatch.render(border);
            }
        }
        for (CountryBody country : countries)
        {
            if (camera.frustum.boundsInFrustum(country.bounds))
            {
                modelBatch.render(country);
            }
        }
        for (CountryActor highlight : borderHighlights)
        {
            if (!camera.frustum.boundsInFrustum(highlight.bounds))
            {
                continue;
            }
            modelBatch.render(highlight);
        }
        for (ModelInstance overlay : overlays)
        {
            modelBatch.render(overlay);
        }
        modelBatch.end();
        Engine.gl.glEnable(3042);
        effects.renderGlow();
        effects.renderLight();
        if (highlightedBorder != null)
        {
            // depth buffer bit: the highlighted border is drawn on top
            Engine.gl.glClear(256);
            Engine.gl.glLineWidth(2.0F);
            modelBatch.begin(camera);
            modelBatch.render(highlightedBorder);
            modelBatch.end();
            Engine.gl.glLineWidth(1.0F);
            Engine.gl.glEnable(3042);
        }
        effects.renderLightRim();

        uiBatch.begin();
        // Labels appear only while the camera is within 70; each answered country also needs to be
        // within labelDistance and closer than its own distToAnnotate.
        if (OrbitCameraController.cameraDistance < 70.0F)
        {
            for (CountryBody country : solvedCountries)
            {
                tmpVector.set(camera.position);
                if (tmpVector.sub(country.center).len() < labelDistance && OrbitCameraController.cameraDistance < country.distToAnnotate)
                {
                    tmpVector.set(country.center);
                    camera.project(tmpVector);
                    // Name centred on the projected point, billboard one line above it.
                    assets.fonts.smallFont.draw(uiBatch, country.name.toUpperCase(), tmpVector.x, tmpVector.y, 0.0F, 1, false);
                    country.billboard.setPosition(tmpVector.x, tmpVector.y + fontLineHeight);
                    country.billboard.draw(uiBatch);
                }
            }
            tmpVector.set(camera.position);
            // A fixed point on the globe gets a bundle text when the camera is near it.
            Vector3 emptyLandPosition = new Vector3(3.934F, 26.414F, -13.668F);
            if (tmpVector.sub(emptyLandPosition).len() < labelDistance)
            {
                tmpVector.set(emptyLandPosition);
                camera.project(tmpVector);
                assets.fonts.smallFont.draw(uiBatch, assets.bundle.get("no_civilized_states_here"), tmpVector.x, tmpVector.y, 0.0F, 1, false);
            }
        }
        assets.splashEffect.draw(uiBatch, delta);
        assets.starEmitter2.draw(uiBatch, delta);
        assets.starEmitter3.draw(uiBatch, delta);
        assets.starEmitter6.draw(uiBatch, delta);
        uiBatch.end();

        if (!gameOver)
        {
            if (roundActive)
            {
                elapsedSeconds += delta;
                totalTime += delta;
                float remaining = remainingTime;
                // Exact comparison works because each countdown step floors at exactly 5.0.
                // Example: 5.02 minus a 0.033 step becomes 5.0, and the next frame calls collapse.
                if (remaining == 5.0F)
                {
                    collapse();
                }
                else
                {
                    remainingTime = Math.max(5.0F, remaining - delta);
                }
            }
            Engine.gl.glEnable(3042);
            float shownTime = displayedTime;
            if (shownTime > 0.0F)
            {
                effects.renderFiveMin(shownTime);
            }
            effects.renderMainQuad();
            uiBatch.begin();
            // The dice shows only while the countdown runs and has not run out.
            if (roundActive && !timeUp)
            {
                uiBatch.draw((TextureRegion) diceAnimation.getKeyFrame(elapsedTime, true), timerX, timerY, timerSize, timerSize);
            }
            uiBatch.end();
        }
        else if (!finalPhase)
        {
            pulseAlpha = (float) MathUtils.clamp(pulseAmplitude * Math.sin(elapsedTime * pulseSpeed) + 0.5, 0.0, 1.0);
            // Once the discover callback has run, every failed country shares failedHighlight, so
            // this one colour change pulses them together.
            failedHighlight.color.set(UiConstants.navy.cpy().lerp(UiConstants.salmon, pulseAlpha));
        }
        else
        {
            spinGlobe(delta);
            // pointsLabel follows the bar's animated value up to progressTarget.
            if (progressBar.getVisualValue() <= progressTarget)
            {
                pointsLabel.setText("" + (int) progressBar.getVisualValue());
            }
        }

        // Total time counts up at 50 s per second, so a 120 s penalty shows in 2.4 s.
        if ((int) displayedElapsed < (int) totalTime)
        {
            displaySeconds = (int) (displayedElapsed = Math.min(totalTime, displayedElapsed + 50.0F * delta));
            displayMinutes = displaySeconds / 60 % 60;
            displayHours = displaySeconds / 3600;
            displaySeconds = displaySeconds % 60;
            timeText = displayHours == 0 ? String.format("%2$02d:%3$02d", displayHours, displayMinutes, displaySeconds)
                    : String.format("%1$d:%2$02d:%3$02d", displayHours, displayMinutes, displaySeconds);
            totalTimeLabel.setText(timeText);
        }
        // Score counts up at scoreCountSpeed: 200 at 700 per second takes about 0.29 s.
        if (targetScore > (int) displayedScore)
        {
            displayedScore = Math.min(targetScore, displayedScore + scoreCountSpeed * delta);
            scoreValueLabel.setText("" + (int) displayedScore);
        }
        // Countdown counts down at 80 per second, showing whole seconds rounded up.
        if (remainingTime < displayedTime)
        {
            displayedTime = Math.max(remainingTime, displayedTime - 80.0F * delta);
            timerLabel.setText(String.format("%.0f", Double.valueOf(Math.ceil(displayedTime))));
        }
        stage.act(delta);
        stage.draw();
    }

    /**
     * Leaves for the menu: input is detached and every pending Timer task is cleared, so no
     * scheduled round runs against this screen, and looping sounds stop.
     */
    @Override
    public void returnToMenu()
    {
        Engine.input.setInputProcessor(null);
        Timer.instance().clear();
        assets.sounds.stop(assets.sounds.heartbeatSound);
        assets.sounds.stop(assets.sounds.counterSound);
        assets.sounds.play(assets.sounds.clickSound);
        if (settings.vibrationEnabled)
        {
            Engine.input.vibrate(75);
        }
        navigator.setScreen(new AuraScreen3(navigator, userName));
    }

    /**
     * Handles a tap at screen coordinates: casts the camera's pick ray into the collision world,
     * and on a hit plays feedback, places the splash with y flipped to y-up, and, during play,
     * stops the countdown and passes the object to onCountryPicked. Returns true on any hit, even
     * after game over.
     */
    @Override
    public boolean isInside(int screenX, int screenY)
    {
        float x = screenX;
        if ((pickedObject = rayPicker.pick(collisionWorld, camera.getPickRay(x, screenY))) != null)
        {
            assets.splashEffect.setPosition(x, screenHeight - screenY);
            assets.sounds.play(assets.sounds.clickSound);
            if (settings.vibrationEnabled)
            {
                Engine.input.vibrate(75);
            }
            if (!gameOver)
            {
                globe.allowPan = false;
                roundActive = false;
                scorePanel.setVisible(true);
                onCountryPicked(pickedObject);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean isVisible()
    {
        return resultsAnimating;
    }

    @Override
    public boolean isExpanded()
    {
        return roundActive;
    }

    /**
     * Render calls this when the countdown reaches 5 s: globe input is removed, elapsedSeconds and
     * totalTime are topped up so the round counts at least 55 s, and the answer buttons slide in.
     * timeUp makes it run once per round. Example: 20 s elapsed adds 35 to both; 70 s adds
     * nothing.
     */
    @Override
    public void collapse()
    {
        if (timeUp)
        {
            return;
        }
        assets.sounds.play(assets.sounds.clickSound);
        if (settings.vibrationEnabled)
        {
            Engine.input.vibrate(75);
        }
        globe.allowPan = false;
        inputHandler.removeProcessor(globe);
        timeUp = true;
        roundCounterLabel.setText("" + solvedCount);
        scorePanel.setVisible(true);
        totalTime += Math.max(0.0F, 55.0F - elapsedSeconds);
        float elapsed = elapsedSeconds;
        elapsedSeconds = elapsed + Math.max(0.0F, 55.0F - elapsed);
        remainingTime = 5.0F;
        resetCornerAnimations();
        countryInfo.addAction(Actions.sequence(BlinkActions.blink(BlinkActions.BlinkType.DISAPPEAR_DANGER_BLINK), Actions.run(new Runnable()
        {
            @Override
            public void run()
            {
                startCornerBlink();
            }
        })));
        showAnswerButtons();
    }

    /**
     * y is flipped because leftTouchArea was built from y-up stage coordinates.
     */
    @Override
    public boolean isOnCloseButton(float x, float y)
    {
        return leftTouchArea.contains(x, screenHeight - y);
    }

    /**
     * Advances the stage once per started second, each step acting 1 s: 2.5 gives three steps.
     */
    @Override
    public void setProgress(float seconds)
    {
        for (int i = 0; i < seconds; i++)
        {
            stage.act(1.0F);
        }
    }

    /**
     * Same y flip as isOnCloseButton, for the top-right area.
     */
    @Override
    public boolean isOnMenuArea(float x, float y)
    {
        return rightTouchArea.contains(x, screenHeight - y);
    }
}
