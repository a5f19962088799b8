/*
 * Runs a timed geography quiz on a 3D globe, from the first round to the results screen. Each
 * round takes the head of roundQueue and slides in that city's photo panel, which starts a
 * countdown. During the countdown the player taps a country on the globe, and pick passes the tap
 * to onCityTapped. When the countdown reaches its floor, timeUp slides in four country choices,
 * and a choice goes to onGuess and then finishRound. Both paths score the answer, update the
 * per-continent counters and the user's database rows, and schedule nextRound until the queue is
 * empty, when saveGameResult and showGameOver run. show must run before render, because it builds
 * the HUD, cameras and input; render then advances the clocks and animated counters each frame,
 * and the listeners and timer tasks share state through the public fields.
 */
package unnamed;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Timer;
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
import java.util.Iterator;

/**
 * Implements MenuController in two ways: directly through members such as pick, timeUp and
 * nextRound, and through thin forwarding members near the end such as collapse, isExpanded and
 * setProgress.
 */
public class GameScreen8 implements MenuController
{
	/**
	 * Background layout shared as statics. tileSizeMax is the screen diagonal in pixels, set by
	 * layoutBackground and read by render, which draws the background as a square of this side
	 * rotated about its center.
	 */
	public static int tileSizeMax;
	/**
	 * Negative offsets that center the diagonal-sized background square on the screen. For a
	 * 1080×1920 screen they come out as -561 and -141.
	 */
	public static int offsetX;
	public static int offsetY;
	/**
	 * Rotation origin of the background square, which is half the diagonal on each axis.
	 */
	public static int halfTileSize;
	public static int halfTileSizeY;
	/**
	 * Crop rectangle inside the space_square region. It is centered when the region is larger than
	 * the diagonal and covers the whole region otherwise.
	 */
	public static int textureOffsetX;
	public static int textureOffsetY;
	public static int textureWidth;
	public static int textureHeight;
	/**
	 * Extra seconds added to the 2.5-second pause before the next round. Each answer resets it to
	 * zero, and each continent completed by that answer raises it by 4.5.
	 */
	public float bonusDelay;
	/**
	 * Previous best points, read from the users table by saveGameResult. showGameOver compares the
	 * final total with it to choose the headline, and uses it to size the old-best strip behind
	 * the progress bar.
	 */
	public int highScore;
	/**
	 * Line height of countryFont, used in render to lift each country billboard above its name.
	 */
	public int fontSize;
	public RayPicker picker;
	public Texture backgroundTexture;
	public btBroadphaseInterface interpolation;
	public btCollisionConfiguration collisionConfig;
	/**
	 * Last collision object hit by a pick ray.
	 */
	public btCollisionObject hitObject;
	/**
	 * Collision world searched by picker in pick and disposed in disposeResources.
	 */
	public btCollisionWorld rayHitWorld;
	public btDispatcher dispatcher;
	public Button photoButton;
	public Container gameOverPanel;
	public Label resultLabel;
	public ProgressBar progressBar;
	public TextButton discoverButton;
	public FrameAnimation diceAnimation;
	public OrbitCameraController globeController;
	public HitArea returnRegion;
	/**
	 * Quiz entry of the round in progress, taken from the head of roundQueue by nextRound.
	 */
	public CityData currentCity;
	/**
	 * Perspective camera that orbits the globe. It is created in show and moved by
	 * globeController.
	 */
	public WorldCamera camera;
	public ImageRegion backgroundRegion;
	public QueryResult queryResult;
	public Settings settings;
	public GameInput inputHandler;
	public Camera3 cameraStatic;
	public InputController2 sceneManager;
	public CityButton rightChoiceButton;
	public GameAssets4 app;
	public SpriteRenderer spriteBatch;
	/**
	 * Globe body currently highlighted. Whenever highlightedBorder is set, render draws this body
	 * a second time with thicker lines.
	 */
	public CountryBody selectedCity;
	public ModelRenderer modelBatch;
	public Button tintButton;
	public Label lastCityLabel;
	public TextButton returnButton;
	public HitArea tapRegion;
	/**
	 * Formatted total time shown in timeLabel, rebuilt whenever displayedTime moves.
	 */
	public String timeText;
	public CityButton leftLowerChoiceButton;
	public SpriteRenderer frameBuffer;
	/**
	 * Globe body whose country matches currentCity, found in nextRound. Its bounds set the zoom
	 * distance after an answer.
	 */
	public CountryBody nextCity;
	public Label pointsRunningLabel;
	public TextButton returnMenuButton;
	/**
	 * Text of resultLabel: the city name followed by elapsedSeconds as m:ss, or as h:mm:ss when
	 * there is a full hour.
	 */
	public String resultText;
	public CityButton rightLowerChoiceButton;
	public Container unfailingIconContainer;
	public Label distanceLabel;
	public Table infoPanel;
	public TextButton showResultButton;
	public CityButton leftChoiceButton;
	public Label regionIcon;
	public Label regionName;
	public Table leftPanel;
	public Label timeLabel;
	public Table rightPanel;
	public Label pointsLabel;
	public Table bottomPanel;
	public Label scoreLabel;
	public Table resultsTable;
	/**
	 * Countdown of the points still available for the current city. While roundOver is true it
	 * falls from at most 60 to a floor of 5, and reaching the floor calls timeUp. A correct tap
	 * banks the countdown rounded up.
	 */
	public float displayedTotalTime;
	public Label completeLabel;
	/**
	 * Value the countdown label shows. render lowers it toward displayedTotalTime at 80 per
	 * second, so drops are animated rather than jumping.
	 */
	public float displayedDistance;
	public Label populationLabel;
	/**
	 * Seconds spent on the current city, penalties included. It feeds resultText and is stored as
	 * bc_timer in dispose.
	 */
	public float elapsedSeconds;
	public Label bigIconLabel;
	/**
	 * Starting value for elapsedSeconds, applied when the info panel finishes sliding in. Both
	 * answer paths set it back to zero.
	 */
	public float timeLeft;
	public Label plusLabel;
	/**
	 * Seconds for the whole game, penalties included. render increases it while the countdown
	 * runs, and saveGameResult truncates it and stores it.
	 */
	public float totalTime;
	/**
	 * Animated copy of totalTime shown in timeLabel. render moves it up toward totalTime at 50
	 * seconds per second.
	 */
	public float displayedTime;
	/**
	 * Scratch parts of the last formatted duration, shared by buildHud, render and showGameOver.
	 */
	public int displaySeconds;
	public Table bonusTable;
	public int displayMinutes;
	public int displayHours;
	/**
	 * Largest camera-to-point distance at which render draws country and city labels. setSpeed
	 * sets it to the passed value minus 25.
	 */
	public float labelDistance;
	/**
	 * Read once in the field initializer so the constructor can derive every layout size from it.
	 * resize reads it again.
	 */
	public int screenWidth = GameHolder.settings.getWidth();
	public int screenHeight;
	public int halfWidth;
	public int halfHeight;
	public Point2 screenSize;
	public Point2 halfCenter;
	/**
	 * Layout sizes fixed in the constructor as fractions of screenWidth, so the same layout scales
	 * with any screen width.
	 */
	public final int iconSize;
	public final int gap;
	public final int smallPadding;
	public final int padding;
	public final int tinyPadding;
	public final int buttonSpace;
	public int titleHeight;
	public int panelWidth;
	public final int choiceHeight;
	/**
	 * The 16:9 ratio, which is also written as a literal when mapHeight is computed.
	 */
	public final float aspectRatio;
	public final int mapHeight;
	/**
	 * GPU resources created at run time, such as the progress-bar knob texture, released together
	 * in disposeResources.
	 */
	public ObjectList<Disposable> disposables;
	/**
	 * Animation clock in seconds. It rotates the background in render and selects the dice frames.
	 * It starts at 15, so the first frame is already rotated.
	 */
	public float time;
	/**
	 * Set when the last round's game-over task runs. render then stops the countdown, and pick
	 * switches from answering to exploring.
	 */
	public boolean gameFinished;
	/**
	 * True while the results panels are on screen; render then orbits the camera and tracks the
	 * score bar. False after the game means free exploration of the globe.
	 */
	public boolean resultShown;
	/**
	 * True while the countdown runs. showCityInfo sets it when the info panel arrives. A tap and a
	 * choice clear it, and after a wrong tap the 1.25-second task sets it again.
	 */
	public boolean roundOver;
	/**
	 * Set by timeUp so that it acts once per round, because render keeps calling timeUp while the
	 * countdown rests at its floor. finishRound clears it 2.2 seconds after a choice.
	 */
	public boolean timeUpFlag;
	public boolean newHighScore;
	/**
	 * True from the start of showGameOver until its buttons become touchable; isResultAnimating
	 * reports it.
	 */
	public boolean gameCompleted;
	public GeoDatabase database;
	/**
	 * Globe bodies that render draws and disposeResources releases.
	 */
	public ObjectList<CountryBody> cityObjects;
	/**
	 * Globe bodies searched by nextRound for the current country and labelled in render.
	 */
	public ObjectList<CountryBody> cityList;
	/**
	 * Cities still to be asked. The head is the current round, and answered cities are removed by
	 * identity.
	 */
	public ObjectList<CityData> roundQueue;
	public ObjectList<CityData> targetCityList;
	/**
	 * Cities of the country chosen in exploration mode, whose labels render draws.
	 */
	public ObjectList<CityData> markedCities;
	/**
	 * Terrain models drawn before cities and borders. Each frame skips those outside the camera
	 * frustum.
	 */
	public ObjectList<CountryActor> terrainObjects;
	/**
	 * Border models whose ids are "bound_" followed by a country code. Highlighting finds a
	 * country's border by building that id.
	 */
	public ObjectList<CountryActor> borderObjects;
	/**
	 * Border currently recolored. It is reset to borderDefault and cleared when the highlight
	 * ends.
	 */
	public CountryActor highlightedBorder;
	public ObjectList<ModelInstance> markers;
	/**
	 * Points of this game. It is stored as a float but truncated to an int wherever it is saved or
	 * compared.
	 */
	public float totalPoints;
	public float displayedPoints;
	/**
	 * Average seconds per city cut to one decimal by saveGameResult. It is -1 while no city has
	 * been answered.
	 */
	public float bestTimePerCity;
	// mistakes per continent
	public int africaFails;
	public int asiaFails;
	public int australiaFails;
	public int europeFails;
	public int northAmericaFails;
	public int southAmericaFails;
	/**
	 * Cities answered in this game. It is shown in pointsLabel and divides totalTime for the
	 * average.
	 */
	public int cityCount;
	public int totalCities;
	// solved cities per continent
	public int africaSolved;
	public int asiaSolved;
	public int australiaSolved;
	public int europeSolved;
	public int northAmericaSolved;
	public int southAmericaSolved;
	// cities still to solve per continent
	public int africaRemaining;
	public int asiaRemaining;
	public int australiaRemaining;
	public int europeRemaining;
	public int northAmericaRemaining;
	public int southAmericaRemaining;
	/**
	 * Share of each continent's cities already solved: solved / (solved + remaining). It is passed
	 * to effects.setProgress after every answer.
	 */
	public float africaRatio;
	public float asiaRatio;
	public float australiaRatio;
	public float europeRatio;
	public float northAmericaRatio;
	public float southAmericaRatio;
	/**
	 * Set by saveGameResult when no continent has a fail and each continent has at least one
	 * solved city. It is worth 20000 extra points.
	 */
	public boolean unfailing;
	/**
	 * Set when a continent is completed with no fails on it. It colors the continent icon and
	 * selects the _WF message and the 2000-point bonus in completeContinent.
	 */
	public boolean africaFlawless;
	public boolean asiaFlawless;
	public boolean australiaFlawless;
	public boolean europeFlawless;
	public boolean northAmericaFlawless;
	public boolean southAmericaFlawless;
	public Vector3 tmpVector;
	public Vector3 tmpVector2;
	/**
	 * Root HUD table filled by buildHud. showGameOver may clear it to show the high-score
	 * headline.
	 */
	public final Table hudTable;
	/**
	 * Small square centered inside timeRow, which alternates with timeRow through startBlink.
	 */
	public Table timeBar;
	public Table pointsRow;
	public final float lightX;
	public final float lightY;
	public final float lightZ;
	public float animDuration;
	public int buttonSpacing;
	/**
	 * Horizontal distance that panels and buttons slide. It equals the screen width, so they start
	 * and end fully off screen.
	 */
	public final float slideDistance;
	public final float cameraOrigin;
	/**
	 * The four answer buttons. pickChoices shuffles this list, while the four named button fields
	 * keep pointing at the same objects and screen slots.
	 */
	public final ObjectList<CityButton> choiceButtons;
	public final Table spareTable;
	/**
	 * Seconds a choice button takes to slide in; sliding out takes twice as long.
	 */
	public float slideSpeed;
	/**
	 * Stagger between choice buttons: each starts slideOffset × slideSpeed later than the one
	 * before, which is 0.06 seconds with the defaults.
	 */
	public float slideOffset;
	public float maxDelay;
	/**
	 * Diffuse attribute of the body being colored, kept so later callbacks can reset it to
	 * markerDefault.
	 */
	public ColorAttribute cityMarker;
	public float outlineWidth;
	/**
	 * Scratch vector for backing the camera away in orbitCamera.
	 */
	public final Vector3 rotationVector;
	public final Table buttonRow;
	/**
	 * Row of continent icons at the top of the HUD. Completed continents add their icons here.
	 */
	public final Table continentIcons;
	/**
	 * Height of each continent icon cell, screenWidth / 19.
	 */
	public final int cityCellHeight;
	/**
	 * Top-left square holding the coin and the countdown number.
	 */
	public Table timeRow;
	/**
	 * Answered count over the total, centered on mapPosition. It is hidden while the countdown
	 * runs and shown while an answer is handled.
	 */
	public Table progressTable;
	/**
	 * Upper limit for scoreLabel. render copies the bar's animated value into scoreLabel until
	 * that value passes this limit.
	 */
	public int displayedScore;
	/**
	 * Gold frame cell in the results table. barTable, barContainer and barOverlay are laid over
	 * its bounds and slide with it.
	 */
	public final Container barFrame;
	public final Table barTable;
	public final Container barContainer;
	public final Table barOverlay;
	/**
	 * Points the running counter moves toward. Answers raise it at once, and continent bonuses
	 * raise it after a delay.
	 */
	public int targetScore;
	/**
	 * Path of the city photo held by the asset manager. showCityInfo unloads it before loading the
	 * next photo.
	 */
	public FileRef photoPath;
	/**
	 * Speed in points per second at which the running points label counts toward targetScore: 80
	 * normally and 700 while a continent bonus is added.
	 */
	public int pointsPerSecond;
	/**
	 * Makes the choice buttons take only the first tap of a round as a guess; nextRound clears it.
	 */
	public boolean cityPicked;
	public ScreenManager mainGame;
	public String userName;
	public GameStage stage;
	public Stack rootStack;
	public float rightPanelWidth;
	/**
	 * Side of the two top-corner squares, a quarter of the screen width.
	 */
	public int panelSize;
	/**
	 * Center of the top-left square with the countdown. tapRegion around it answers touchesTimer.
	 */
	public Point2 sidePanelPosition;
	public float iconSpacing;
	/**
	 * Center of the top-right square with the progress count. returnRegion around it answers
	 * touchesProgress.
	 */
	public Point2 mapPosition;
	/**
	 * Lower-left corner of the dice animation. With a side of sideOffset (0.6 × panelSize), the
	 * animation is centered on mapPosition.
	 */
	public float photoX;
	public float photoY;
	public float sideOffset;
	public GlobeEffects effects;

	/**
	 * Derives every layout value from the screen size and builds the stage root; heavier set-up
	 * waits for show. With a width of 1080: iconSize 56, padding 45, tinyPadding 22, panelWidth
	 * 900, choiceHeight 135, and mapHeight (1080 - 90) / 1.7777778 = 556.
	 */
	public GameScreen8 (ScreenManager mainGame, String userName) {
		int height = screenHeight = GameHolder.settings.getHeight();
		halfWidth = screenWidth / 2;
		halfHeight = height / 2;
		screenSize = new Point2(screenWidth, screenHeight);
		halfCenter = new Point2(halfWidth, halfHeight);
		int width = screenWidth;
		iconSize = width / 19;
		gap = (int) (width * 0.03f);
		smallPadding = width / 120;
		padding = width / 24;
		tinyPadding = width / 48;
		buttonSpace = width / 10;
		titleHeight = width / 10;
		// Leaves two paddings on each side, which is where the results panels come to rest after
		// sliding in.
		panelWidth = width - padding * 4;
		choiceHeight = width / 8;
		aspectRatio = 1.7777778f;
		mapHeight = (int) ((width - padding * 2) / 1.7777778f);
		disposables = new ObjectList<>();
		time = 15.0f;
		gameFinished = false;
		resultShown = false;
		roundOver = false;
		timeUpFlag = false;
		newHighScore = false;
		gameCompleted = false;
		database = GeoDatabase.INSTANCE;
		cityObjects = new ObjectList<>();
		cityList = new ObjectList<>();
		roundQueue = new ObjectList<>();
		targetCityList = new ObjectList<>();
		markedCities = new ObjectList<>();
		terrainObjects = new ObjectList<>();
		borderObjects = new ObjectList<>();
		highlightedBorder = null;
		markers = new ObjectList<>();
		totalPoints = 0.0f;
		displayedPoints = 0.0f;
		// -1 means there is no average yet. saveGameResult replaces it only when at least one city
		// was answered.
		bestTimePerCity = -1.0f;
		africaFails = 0;
		asiaFails = 0;
		australiaFails = 0;
		europeFails = 0;
		northAmericaFails = 0;
		southAmericaFails = 0;
		cityCount = 0;
		totalCities = 0;
		africaSolved = 0;
		asiaSolved = 0;
		australiaSolved = 0;
		europeSolved = 0;
		northAmericaSolved = 0;
		southAmericaSolved = 0;
		africaRemaining = 0;
		asiaRemaining = 0;
		australiaRemaining = 0;
		europeRemaining = 0;
		northAmericaRemaining = 0;
		southAmericaRemaining = 0;
		africaRatio = 0.0f;
		asiaRatio = 0.0f;
		australiaRatio = 0.0f;
		europeRatio = 0.0f;
		northAmericaRatio = 0.0f;
		southAmericaRatio = 0.0f;
		unfailing = false;
		africaFlawless = false;
		asiaFlawless = false;
		australiaFlawless = false;
		europeFlawless = false;
		northAmericaFlawless = false;
		southAmericaFlawless = false;
		tmpVector = new Vector3();
		tmpVector2 = new Vector3();
		hudTable = new Table();
		timeBar = new Table();
		pointsRow = new Table();
		lightX = 2.0f;
		lightY = 4.5f;
		lightZ = 6.0f;
		animDuration = 0.3f;
		buttonSpacing = 4;
		slideDistance = screenWidth;
		cameraOrigin = 0.0f;
		// Capacity for the four answer buttons that buildHud creates.
		choiceButtons = new ObjectList<>(4);
		spareTable = new Table();
		slideSpeed = 0.3f;
		slideOffset = 0.2f;
		maxDelay = 3.0f;
		cityMarker = new ColorUtil(ColorUtil.DIFFUSE);
		outlineWidth = 2.0f;
		rotationVector = new Vector3();
		buttonRow = new Table();
		continentIcons = new Table();
		// Same fraction as iconSize, so continent icons match the other icons in height.
		cityCellHeight = screenWidth / 19;
		timeRow = new Table();
		progressTable = new Table();
		displayedScore = 0;
		barFrame = new Container<>();
		barTable = new Table();
		barContainer = new Container<>();
		barOverlay = new Table();
		targetScore = 0;
		photoPath = new FileRef("");
		pointsPerSecond = 80;
		cityPicked = false;
		this.mainGame = mainGame;
		this.userName = userName;
		// The viewport matches the screen in pixels, so the pixel sizes above map directly to
		// stage units.
		stage = new GameStage(new GameViewport(screenWidth, screenHeight));
		rootStack = new Stack();
		hudTable.setFillParent(true);
		rootStack.addActor(hudTable);
		// The HUD is added to rootStack first, so the choice table, bottom bar and result layers
		// added later stack above it.
		stage.addActor(rootStack);
		rootStack.setFillParent(true);
		// Drawing lays out the tables once before any widget is placed by position.
		stage.draw();

		rightPanelWidth = screenWidth * 0.18f;
		panelSize = (int) (screenWidth * 0.25f);
		// Center of the top-left square: half a panel plus a 1% margin in from the left and top
		// edges. With a width of 1080, panelSize is 270, so the center is at x 145.8 and y
		// screenHeight - 145.8.
		sidePanelPosition = new Point2(panelSize * 0.5f + screenWidth * 0.01f, screenHeight - panelSize * 0.5f - screenWidth * 0.01f);
		iconSpacing = screenWidth * 0.12f;
		// Mirror of sidePanelPosition at the top-right corner.
		mapPosition = new Point2(screenWidth - panelSize * 0.5f - screenWidth * 0.01f, screenHeight - panelSize * 0.5f - screenWidth * 0.01f);

		photoX = mapPosition.x - panelSize * 0.3f;
		photoY = mapPosition.y - panelSize * 0.3f;
		// Side of the dice square, 0.6 of the corner panel.
		sideOffset = panelSize * 0.6f;
		effects = new GlobeEffects(cameraStatic, panelSize, sidePanelPosition, mapPosition);
	}

	/**
	 * Static accessors let the anonymous listeners, actions and timer tasks reach fields through
	 * the outer instance they are given.
	 */
	public static Label getTimeLabel (GameScreen8 cities) {
		return cities.timeLabel;
	}

	public static Table getCityInfoTable (GameScreen8 cities) {
		return cities.progressTable;
	}

	public static ObjectList getChoiceButtons (GameScreen8 cities) {
		return cities.choiceButtons;
	}

	public static Container getGameOverPanel (GameScreen8 cities) {
		return cities.gameOverPanel;
	}

	public static Label getBigIconLabel (GameScreen8 cities) {
		return cities.bigIconLabel;
	}

	public static Label getPlusLabel (GameScreen8 cities) {
		return cities.plusLabel;
	}

	public static ProgressBar getProgressBar (GameScreen8 cities) {
		return cities.progressBar;
	}

	/**
	 * Returns the stored value so the call can be used inline.
	 */
	public static int setDisplayedScore (GameScreen8 cities, int displayedScore) {
		cities.displayedScore = displayedScore;
		return displayedScore;
	}

	public static boolean isCityPicked (GameScreen8 cities) {
		return cities.cityPicked;
	}

	/**
	 * Returns the stored flag so the call can be used inline.
	 */
	public static boolean setCityPicked (GameScreen8 cities, boolean cityPicked) {
		cities.cityPicked = cityPicked;
		return cityPicked;
	}

	/**
	 * Sends a choice button's country id to onGuess.
	 */
	public static void guess (GameScreen8 cities, String id) {
		cities.onGuess(id);
	}

	public static Label getCompleteLabel (GameScreen8 cities) {
		return cities.completeLabel;
	}

	public static Table getHudTable (GameScreen8 cities) {
		return cities.hudTable;
	}

	public static TextButton getDiscoverButton (GameScreen8 cities) {
		return cities.discoverButton;
	}

	public static TextButton getReturnButton (GameScreen8 cities) {
		return cities.returnButton;
	}

	public static TextButton getReturnMenuButton (GameScreen8 cities) {
		return cities.returnMenuButton;
	}

	public static TextButton getShowResultButton (GameScreen8 cities) {
		return cities.showResultButton;
	}

	public static InputController2 getSceneManager (GameScreen8 cities) {
		return cities.sceneManager;
	}

	/**
	 * Sets pointsPerSecond, the speed of the running points counter, and returns it.
	 * completeContinent raises it to 700 while a bonus is counted in, and every answer puts it
	 * back to 80.
	 */
	public static int setRound (GameScreen8 cities, int n) {
		cities.pointsPerSecond = n;
		return n;
	}

	@Override
	public void setSpeed(float speed) {
		// Labels are drawn only within the passed value minus 25 of the camera.
		labelDistance = speed - 25.0f;
	}

	@Override
	public boolean isBusy() {
		// Busy once the final round has handed over to showGameOver.
		return gameFinished;
	}

	@Override
	public void setDelay(float seconds) {
		// Forwards the seconds to effects.setTime.
		effects.setTime(seconds);
	}

	@Override
	public void reset () {
		// Stops the globe's automatic spin; showChoices calls this before the answers slide in.
		globeController.autoRotate = false;
	}

	/**
	 * Changes visibility only. showChoices and showCityInfo switch touchability separately.
	 */
	public final void setControlsVisible(boolean visible) {
		leftChoiceButton.setVisible(visible);
		rightChoiceButton.setVisible(visible);
		leftLowerChoiceButton.setVisible(visible);
		rightLowerChoiceButton.setVisible(visible);
	}

	/**
	 * Builds the two buttons of exploration mode on a full-screen table: return-to-menu at the top
	 * and show-result at the bottom, with an expanding row between them. Both start untouchable.
	 * showGameOver moves them off screen right after calling this, and discover slides them back
	 * in and enables them.
	 */
	public void buildBottomBar() {
		rootStack.addActor(buttonRow);
		buttonRow.setWidth(screenWidth);
		buttonRow.setHeight(screenHeight);

		returnMenuButton = new TextButton(app.bundle.get("RETURN_MENU"), app.skin, "red-caps");
		returnMenuButton.addListener(new ChangeHandler() {
			@Override
			public void changed (ChangeHandler.ChangeEvent event, Actor actor) {
				if (settings.vibrationEnabled) GameHolder.audio.vibrate(75);
				// Notifies app.extras before returnToMenu switches screens.
				app.extras.onLeave();
				returnToMenu();
			}
		});
		// Stays untouchable until discover enables it after its slide.
		returnMenuButton.setTouchable(TouchMode.disabled);
		buttonRow.add(returnMenuButton).height(screenHeight / 12).fill().padRight(tinyPadding).padLeft(tinyPadding).padTop(tinyPadding);

		buttonRow.row();
		buttonRow.add().expand();
		buttonRow.row();

		showResultButton = new TextButton(app.bundle.get("SHOW_RESULT"), app.skin, "cyan-caps");
		showResultButton.addListener(new ChangeHandler() {
			@Override
			public void changed (ChangeHandler.ChangeEvent event, Actor actor) {
				// Disables itself first, so a second tap cannot start the slide twice.
				getShowResultButton(GameScreen8.this).setTouchable(TouchMode.disabled);
				// Clears the exploration highlight and the marked-city labels so the results view
				// shows no selection.
				if (cityMarker != null) cityMarker.color.set(UiConstants.markerDefault);
				if (highlightedBorder != null) ((ColorAttribute) highlightedBorder.materials.get(0).get(ColorUtil.DIFFUSE)).color.set(UiConstants.borderDefault);
				highlightedBorder = null;
				selectedCity = null;
				markedCities.clear();
				// After 0.2 seconds, the menu button moves up and the result button moves down by
				// one button height plus padding, reversing the moves in discover.
				getReturnMenuButton(GameScreen8.this).addAction(UiActions.sequence3(UiActions.delay(0.2f), UiActions.run(new Runnable() {
					@Override
					public void run () {
						app.soundHolder.setSoundVolume(app.soundHolder.clickSound);
						if (settings.vibrationEnabled) GameHolder.audio.vibrate(75);
						app.soundHolder.setSoundVolume(app.soundHolder.slideSound);
					}
				}), UiActions.moveByEased(0.0f, screenHeight / 12 + tinyPadding, animDuration, Interpolations.smooth)));
				getShowResultButton(GameScreen8.this).addAction(UiActions.sequence2(UiActions.delay(0.2f), UiActions.moveByEased(0.0f, -screenHeight / 12 - tinyPadding, animDuration, Interpolations.smooth)));
				// Slides the results panels back and re-enables their buttons.
				showGameComplete();
			}
		});
		// Enabled by discover once the slide-in is over.
		showResultButton.setTouchable(TouchMode.disabled);
		buttonRow.add(showResultButton).height(screenHeight / 12).fill().padRight(tinyPadding).padLeft(tinyPadding).padBottom(tinyPadding);
		stage.draw();
	}

	/**
	 * Builds the in-round HUD: the countdown square, progress count, continent icons, total time,
	 * running points, message labels, and the choice and info panels at the bottom. It needs app,
	 * settings and the layout fields; show calls it before creating the cameras and input. The
	 * choice buttons and infoPanel end up hidden and placed off screen until a round slides them
	 * in.
	 */
	public final void buildHud() {
		// countdown of points for the current city
		hudTable.addActor(timeRow);
		timeRow.setBounds(screenWidth * 0.01f, screenHeight - panelSize - screenWidth * 0.01f, panelSize, panelSize);
		Label icon = new Label("C", app.skin, "icons");
		Color gold = UiConstants.gold;
		icon.setColor(gold);
		timeRow.add(icon).padRight(smallPadding);
		// Shows the countdown as an integer; render keeps it in step with displayedDistance.
		distanceLabel = new Label("" + (int) displayedDistance, app.skin, "time");
		timeRow.add(distanceLabel);

		hudTable.addActor(timeBar);
		// Placed at 0.34 of the panel with a side of 0.32, so it sits centered inside timeRow.
		timeBar.setBounds(panelSize * 0.34f + screenWidth * 0.01f, screenHeight - panelSize * 0.66f - screenWidth * 0.01f, panelSize * 0.32f, panelSize * 0.32f);
		Container setContainer = new Container<>();
		setContainer.setBackground(app.skin.getDrawable("soft_transparent"));
		Container setContainer1 = new Container<>();
		setContainer1.setBackground(app.skin.getDrawable("soft_transparent"));
		timeBar.add(setContainer).grow();
		timeBar.add().grow();
		timeBar.add(setContainer1).grow();
		// Starts the endless alternation between timeRow and timeBar.
		startBlink();

		hudTable.addActor(progressTable);
		progressTable.setPosition(mapPosition.x, mapPosition.y, 1);
		pointsLabel = new Label("" + cityCount, app.skin, "small-soft-transparent");
		progressTable.add(pointsLabel);
		progressTable.row();
		Container container = new Container<>();
		container.setBackground(app.skin.getDrawable("soft_transparent"));
		progressTable.add(container).height(screenWidth / 360).growX();
		progressTable.row();
		// Fixed text built from totalCities at the time the HUD is built.
		progressTable.add(new Label(" " + totalCities + " ", app.skin, "small-soft-transparent"));
		// Hidden while a countdown runs; pick, onGuess and timeUp show it.
		progressTable.setVisible(false);
		hudTable.top();
		// Side pads of one corner square plus its margin keep the icon row between the two top
		// corners.
		hudTable.add(continentIcons).padTop(tinyPadding).padBottom(tinyPadding).padRight(panelSize + screenWidth * 0.01f).padLeft(panelSize + screenWidth * 0.01f).height(cityCellHeight);
		continentIcons.defaults().space(smallPadding);
		// An icon is added here only for continents with no cities left to solve. It is colored
		// brightly when the continent was completed flawless and shown as locked otherwise.
		// Continents completed later add their icons in completeContinent.
		if (africaRemaining == 0) {
			Label symbol = new Label("E", app.skin, "icons");
			continentIcons.add(symbol).height(cityCellHeight);
			symbol.setColor(africaFlawless ? UiConstants.accentColor : UiConstants.lockedColor);
		}
		if (asiaRemaining == 0) {
			Label e = new Label("F", app.skin, "icons");
			continentIcons.add(e).height(cityCellHeight);
			e.setColor(asiaFlawless ? UiConstants.asiaColor : UiConstants.lockedColor);
		}
		if (australiaRemaining == 0) {
			Label e = new Label("G", app.skin, "icons");
			continentIcons.add(e).height(cityCellHeight);
			e.setColor(australiaFlawless ? UiConstants.successColor : UiConstants.lockedColor);
		}
		if (europeRemaining == 0) {
			Label e = new Label("H", app.skin, "icons");
			continentIcons.add(e).height(cityCellHeight);
			e.setColor(europeFlawless ? Color.CYAN : UiConstants.lockedColor);
		}
		if (northAmericaRemaining == 0) {
			Label e = new Label("I", app.skin, "icons");
			continentIcons.add(e).height(cityCellHeight);
			e.setColor(northAmericaFlawless ? UiConstants.northAmericaColor : UiConstants.lockedColor);
		}
		if (southAmericaRemaining == 0) {
			Label e = new Label("J", app.skin, "icons");
			continentIcons.add(e).height(cityCellHeight);
			e.setColor(southAmericaFlawless ? UiConstants.southAmericaColor : UiConstants.lockedColor);
		}
		hudTable.row();
		timeLabel = new Label("", app.skin, "small");
		Color timeColor = UiConstants.timeColor;
		timeLabel.setColor(timeColor);
		// Formats displayedTime, dropping the hour field while hours are zero. For example, 125
		// seconds gives "02:05" and 3725 seconds gives "1:02:05".
		int seconds = (int) displayedTime;
		displaySeconds = seconds;
		displayMinutes = seconds / 60 % 60;
		displayHours = seconds / 3600;
		displaySeconds = seconds % 60;
		timeText = displayHours == 0
				? String.format("%2$02d:%3$02d", displayHours, displayMinutes, displaySeconds)
				: String.format("%1$d:%2$02d:%3$02d", displayHours, displayMinutes, displaySeconds);
		timeLabel.setText(timeText);
		hudTable.add(timeLabel);
		hudTable.row();
		hudTable.add(pointsRow).padTop(smallPadding);
		Label iconL = new Label("C", app.skin, "icons");
		iconL.setColor(gold);
		pointsRow.add(iconL).padRight(smallPadding);
		pointsRunningLabel = new Label("" + (int) displayedPoints, app.skin, "time");
		pointsRow.add(pointsRunningLabel);
		hudTable.row();
		Color white = Color.WHITE;
		// Starts hidden; each answer sets its text and color before fading it in.
		resultLabel = new Label("EMPTY", new Label.LabelStyle(app.fonts.largeFont, white));
		Color textColor = UiConstants.textColor;
		resultLabel.setColor(textColor);
		hudTable.add(resultLabel);
		resultLabel.setVisible(false);
		lastCityLabel = new Label("", new Label.LabelStyle(app.fonts.largeFont, white));
		lastCityLabel.setColor(UiConstants.accentColor);
		lastCityLabel.setAlignment(1);
		lastCityLabel.setWidth(screenWidth);
		hudTable.addActor(lastCityLabel);
		// Centered horizontally, four paddings above the map height. bonusTable sits two paddings
		// above the map height, just below this label.
		lastCityLabel.setPosition(screenWidth / 2, mapHeight + padding * 4, 1);
		lastCityLabel.setVisible(false);

		bonusTable = new Table();
		Label icon2 = new Label("C", app.skin, "icons");
		icon2.setColor(gold);
		bonusTable.add(icon2).padRight(smallPadding);
		// Fixed text matching the 2000 points that a flawless continent adds in completeContinent.
		bonusTable.add(new Label("+2000", app.skin, "time"));
		hudTable.addActor(bonusTable);
		bonusTable.setPosition(screenWidth / 2, mapHeight + padding * 2, 1);
		bonusTable.setVisible(false);

		Table choicesTable = new Table();
		rootStack.addActor(choicesTable);
		infoPanel = new Table();
		infoPanel.setVisible(false);
		Table infoTitleTable = new Table();
		infoTitleTable.setBackground(app.skin.getDrawable("tint-125"));
		regionIcon = new Label("", app.skin, "icons");
		regionIcon.setColor(gold);
		infoTitleTable.add(regionIcon).right().padRight(tinyPadding);
		regionName = new Label("", new Label.LabelStyle(app.fonts.mediumFont, white));
		regionName.setColor(timeColor);
		infoTitleTable.add(regionName).left();
		// Spans the three columns of the button row below.
		infoPanel.add(infoTitleTable).height(iconSize * 1.3f).expandX().fill().colspan(3);
		infoPanel.row();
		tintButton = new Button(app.skin, "tint");
		tintButton.addListener(new ChangeHandler() {
			@Override
			public void changed (ChangeHandler.ChangeEvent event, Actor actor) {
				app.soundHolder.setSoundVolume(app.soundHolder.clickSound);
				if (settings.vibrationEnabled) GameHolder.audio.vibrate(75);
				// Builds a Wikipedia address from the part of the localField bundle value after
				// its first six characters, followed by ".wikipedia.org" and the city name, and
				// opens it.
				GameHolder.net.openURI(UiConstants.WikiUrlBuilder.build(app.bundle.get("localField").substring(6) + ".wikipedia.org", currentCity.name));
			}
		});
		tintButton.add(new Label(">", app.skin, "icons"));
		infoPanel.add(tintButton).width(iconSize * 1.4f).height(iconSize * 1.4f).pad(tinyPadding);
		infoPanel.add().expandX();
		photoButton = new Button(app.skin, "tint");
		photoButton.add(new Label("q", app.skin, "icons-green"));
		infoPanel.add(photoButton).width(iconSize * 1.4f).height(iconSize * 1.4f).pad(tinyPadding);
		photoButton.addListener(new ChangeHandler() {
			@Override
			public void changed (ChangeHandler.ChangeEvent event, Actor actor) {
				app.soundHolder.setSoundVolume(app.soundHolder.clickSound);
				if (settings.vibrationEnabled) GameHolder.audio.vibrate(75);
				ResultListener platform = mainGame.platform;
				// Opens country photos only when a platform handler exists; otherwise the tap just
				// plays the sound.
				if (platform != null) platform.openCountryPhotos(currentCity.countryId);
			}
		});
		// Both link buttons stay hidden until an answer has been given for the shown city.
		photoButton.setVisible(false);
		tintButton.setVisible(false);
		infoPanel.row();
		infoPanel.add().expandY();
		infoPanel.row();
		Table infoChoicesFooterTable = new Table();
		infoChoicesFooterTable.setBackground(app.skin.getDrawable("tint-125"));
		Label populationIcon = new Label("K", app.skin, "icons");
		populationIcon.setColor(UiConstants.populationColor);
		infoChoicesFooterTable.add(populationIcon).right().padRight(tinyPadding);
		populationLabel = new Label("0", app.skin, "small");
		populationLabel.setColor(textColor);
		infoChoicesFooterTable.add(populationLabel).left();
		infoPanel.add(infoChoicesFooterTable).height(iconSize * 1.2f).expandX().fill().colspan(3);
		// Each of the four buttons gets its own style from createButtonStyle, so recoloring one
		// button leaves the others unchanged.
		choiceButtons.clear();
		for (int i = 0; i < 4; i++) {
			CityButton button1 = new CityButton("", createButtonStyle());
			button1.addListener(new ChangeHandler() {
				@Override
				public void changed (ChangeHandler.ChangeEvent changeEvent, Actor actor) {
					// cityPicked makes only the first tap of a round count; nextRound clears it.
					if (!isCityPicked(GameScreen8.this)) {
						guess(GameScreen8.this, button1.cityId);
						setCityPicked(GameScreen8.this, true);
					}
				}
			});
			// Clipping and wrapped text keep long country names inside the fixed button height.
			button1.setClip(true);
			button1.getLabel().setWrap(true);
			// Buttons start hidden and untouchable. showChoices makes them visible and touchable
			// after they slide in.
			button1.setTouchable(TouchMode.disabled);
			button1.setVisible(false);
			choiceButtons.add(button1);
		}
		// These four fields keep pointing at the same button objects, and so the same screen
		// slots, after pickChoices shuffles the list.
		leftChoiceButton = choiceButtons.get(0);
		rightChoiceButton = choiceButtons.get(1);
		leftLowerChoiceButton = choiceButtons.get(2);
		rightLowerChoiceButton = choiceButtons.get(3);
		choicesTable.pad(padding);
		choicesTable.bottom();

		// Adds the buttons in list order and then the info panel, so the info panel is the bottom
		// row of the table.
		for (TextButton button1 : choiceButtons) {
			choicesTable.add(button1).height(choiceHeight).expandX().fill().space(buttonSpacing);
			choicesTable.row();
		}
		choicesTable.add(infoPanel).padTop(tinyPadding).height(mapHeight).expandX().fill();
		// Lays out the table so each actor has its final Y before being moved off screen
		// horizontally.
		stage.draw();
		// Left-side widgets go one screen width to the left and right-side widgets one screen
		// width to the right. Sliding by ±slideDistance later brings each of them to x = padding.
		leftChoiceButton.setPosition(-slideDistance + padding, leftChoiceButton.getY());
		rightChoiceButton.setPosition(slideDistance + padding, rightChoiceButton.getY());
		leftLowerChoiceButton.setPosition(-slideDistance + padding, leftLowerChoiceButton.getY());
		rightLowerChoiceButton.setPosition(slideDistance + padding, rightLowerChoiceButton.getY());
		infoPanel.setPosition(-slideDistance + padding, infoPanel.getY());
	}

	/**
	 * Handles a globe tap during a round. A tap on the current city's country banks the countdown
	 * as points, updates the stats, turns the globe to the city and schedules the next step. A tap
	 * on any other country costs 10 seconds on the clocks and 10 from the countdown, marks the
	 * city failed, and resumes the countdown after 1.25 seconds. The hit object must carry a
	 * CountryBody as its userData.
	 */
	public final void onCityTapped (btCollisionObject object) {
		CountryBody tapped = selectedCity = (CountryBody) object.userData;
		// Reset so that only continents completed by this answer lengthen the pause before the
		// next round.
		bonusDelay = 0.0f;
		if (tapped.countryCode.equals(currentCity.countryId)) {
			cityPicked = true;
			app.soundHolder.setSoundVolume(app.soundHolder.rightSound);
			app.setTapEffectColor(UiConstants.successColor);
			app.tapEffect.start();
			photoButton.setVisible(true);
			tintButton.setVisible(true);
			// The next city's elapsed time starts from zero when its info panel arrives.
			timeLeft = 0.0f;
			// The zoom distance grows with the body's largest extent, scaled by the viewport
			// aspect and the tangent of 33.5 degrees, plus 30, then clamped to 34..65. For an
			// extent of 10 on a 1080×1920 viewport: 16 × 1920 / (0.662 × 2160) + 30 ≈ 51.5.
			final float zoomDistance = MathHelper.clamp(Math.max(Math.max(nextCity.bounds.getWidth(), nextCity.bounds.getHeight()), nextCity.bounds.getDepth()) * 1.6f * camera.viewportHeight
					/ (float) (Math.tan(Math.toRadians(33.5)) * camera.viewportWidth * 2.0) + 30.0f, 34.0f, 65.0f);
			Vector3 rotation = currentCity.location;
			// Polar angle of the city from the +Y axis, in degrees.
			final float tilt = (float) Math.toDegrees(Math.acos(rotation.y / rotation.len()));
			// Heading around Y, from atan2 of the x and z components, in degrees.
			final float xAngle = (float) Math.toDegrees(MathHelper.atan2(rotation.x, rotation.z));
			// Zeroes the controller's shared velocities before the scripted rotation starts.
			OrbitCameraController.rollVelocity = 0.0f;
			OrbitCameraController.pitchVelocity = 0.0f;
			OrbitCameraController.panVelocity = 0.0f;
			// Keeps the diffuse attribute so the delayed callbacks can restore its color.
			cityMarker = (ColorAttribute) selectedCity.materials.get(0).get(ColorUtil.DIFFUSE);
			cityMarker.color.set(UiConstants.selectedColor);
			// The loop does not stop at the first match, so if several borders share the id, the
			// last one becomes highlightedBorder.
			for (CountryActor actor : borderObjects) {
				if (actor.id.equals("bound_" + currentCity.countryId)) {
					highlightedBorder = actor;
					((ColorAttribute) actor.materials.get(0).get(ColorUtil.DIFFUSE)).color.set(UiConstants.successColor);
				}
			}

			currentCity.solved = true;
			// Removes the city by identity; the queue size left afterwards decides the scheduling
			// below.
			roundQueue.removeValue(currentCity, true);

			// City stats live in a per-user table whose quoted name embeds userName, with any
			// double quotes doubled.
			queryResult = database.query("SELECT fails, avg_fails FROM \"user_" + userName.replace("\"", "\"\"") + "_cities\" WHERE _id = '" + currentCity.id + "'");
			if (queryResult.next()) {
				int fails = queryResult.getInt(0);
				float avgFails = queryResult.getFloat(1);
				float result;
				// A negative avg_fails means there is no average yet, so the first value is fails
				// / 10. After that, the new value is the mean of the old average and fails / 10,
				// rounded half up to two decimals, and values under 0.05 become 0. Example: an old
				// average of 0.4 with 2 fails gives (0.4 + 0.2) / 2 = 0.3.
				if (avgFails < 0.0f) {
					result = fails * 0.1f;
				} else {
					result = new BigDecimal((avgFails + fails * 0.1f) * 0.5f).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
					if (result < 0.05f) result = 0.0f;
				}
				database.execute("UPDATE \"user_" + userName.replace("\"", "\"\"") + "_cities\" SET solved = 1 , avg_fails = " + result + " WHERE _id = '" + currentCity.id + "'");
			}

			// Minutes are not zero-padded here, so 125 seconds shows as "2:05", unlike the HUD
			// clock's "02:05".
			int seconds = (int) elapsedSeconds;
			int minutes = seconds / 60 % 60;
			int hours = seconds / 3600;
			seconds = seconds % 60;
			resultText = hours == 0
					? currentCity.name + ": " + String.format("%2$d:%3$02d", hours, minutes, seconds)
					: currentCity.name + ": " + String.format("%1$d:%2$02d:%3$02d", hours, minutes, seconds);
			resultLabel.setText(resultText);
			Color color;
			// Color by time taken: under 40 seconds is success, under 80 is accent, anything
			// slower is warning.
			if (elapsedSeconds < 40.0f) color = UiConstants.successColor;
			else if (elapsedSeconds < 80.0f) color = UiConstants.accentColor;
			else color = UiConstants.warningColor;
			resultLabel.setColor(color);
			resultLabel.clearActions();
			// The globe rotation runs inside this sequence, after the label has faded in.
			// clearActions first ends any earlier fade.
			resultLabel.addAction(UiActions.sequence(UiActions.fadeOut(0.0f), UiActions.show(),
					UiActions.fadeIn(0.25f), UiActions.run(new Runnable() {
						@Override
						public void run () {
							globeController.rotateTo(xAngle, tilt, zoomDistance);
						}
					}), UiActions.delay(0.75f), UiActions.fadeOut(1.0f), UiActions.hide()));
			cityCount++;

			// The countdown is rounded up and banked as points, so 37.2 seconds left earns 38.
			int dis = (int) Math.ceil(displayedTotalTime);
			float earned = dis;
			totalPoints = totalPoints + earned;
			pointsPerSecond = 80;
			targetScore = (int) totalPoints;
			// Setting the shown value directly stops the countdown animation at the banked number.
			displayedDistance = earned;
			distanceLabel.setText("" + dis);
			resetTimeBar();
			timeRow.addAction(BlinkActions.create(BlinkActions.BlinkType.APPEAR_FAST_BLINK));

			// May complete a continent and add to bonusDelay, so it must run before the timer
			// below is scheduled.
			addContinentPoints(currentCity.continent);
			pointsLabel.setText("" + cityCount);
			progressTable.setVisible(true);
			// After 2.2 seconds, restores the marker and border colors, drops the selection, and
			// slides the info panel out to the right before hiding it.
			hudTable.addAction(UiActions.sequence2(UiActions.delay(2.5f - animDuration), UiActions.run(new Runnable () {
				@Override
				public void run () {
					cityMarker.color.set(UiConstants.markerDefault);
					if (highlightedBorder != null) {
						((ColorAttribute) highlightedBorder.materials.get(0).get(ColorUtil.DIFFUSE)).color.set(UiConstants.borderDefault);
					}
					highlightedBorder = null;
					selectedCity = null;
					infoPanel.addAction(UiActions.sequence2(UiActions.moveByEased(slideDistance, 0.0f, animDuration, Interpolations.smooth), UiActions.hide()));
				}
			})));
			// The queue size after removal picks the follow-up: 0 ends the game, 1 announces the
			// last city, and more just start the next round. Each follow-up waits bonusDelay + 2.5
			// seconds.
			int remaining = roundQueue.size;
			Timer timer;
			TaskTimer.Task task;
			if (remaining == 0) {
				app.soundHolder.stop(app.soundHolder.heartbeatSound);
				sceneManager.detach(globeController);
				// Drops the fractional second before saving.
				totalTime = (int) totalTime;
				saveGameResult();
				timer = TaskTimer.instance();
				task = new TaskTimer.Task() {
					@Override
					public void run () {
						gameFinished = true;
						showGameOver();
					}
				};
			} else if (remaining == 1) {
				timer = TaskTimer.instance();
				task = new TaskTimer.Task() {
					@Override
					public void run () {
						app.soundHolder.loop(app.soundHolder.heartbeatSound);
						hideLastCityLabel();
						startBlink();
						nextRound();
						lastCityLabel.setVisible(true);
						lastCityLabel.setText(app.bundle.get("LAST_CITY"));
						lastCityLabel.addAction(BlinkActions.create(BlinkActions.BlinkType.DISAPPEAR_GENTLY_BLINK));
					}
				};
			} else {
				timer = TaskTimer.instance();
				task = new TaskTimer.Task() {
					@Override
					public void run () {
						startBlink();
						nextRound();
					}
				};
			}
			timer.schedule(task, bonusDelay + 2.5f);
		} else {
			app.soundHolder.setSoundVolume(app.soundHolder.failSound);
			app.setTapEffectColor(UiConstants.northAmericaColor);
			app.tapEffect.start();
			if (settings.vibrationEnabled) GameHolder.audio.vibrate(300);
			currentCity.failed = true;
			// A wrong tap adds 10 seconds to both clocks and takes 10 from the countdown, never
			// going below its floor of 5. For example, 23 becomes 13 and 12 becomes 5.
			elapsedSeconds += 10.0f;
			totalTime += 10.0f;
			displayedTotalTime = Math.max(5.0f, displayedTotalTime - 10.0f);
			// Flashes the time label red with the danger blink, then restores timeColor.
			timeLabel.clearActions();
			timeLabel.setColor(Color.RED);
			BlinkActions.BlinkType danger = BlinkActions.BlinkType.DISAPPEAR_DANGER_BLINK;
			timeLabel.addAction(UiActions.sequence3(BlinkActions.create(danger), UiActions.fadeIn(0.0f), UiActions.run(new Runnable () {
				@Override
				public void run () {
					getTimeLabel(GameScreen8.this).setColor(UiConstants.timeColor);
				}
			})));
			resetTimeBar();
			timeRow.addAction(UiActions.sequence2(BlinkActions.create(danger), UiActions.run(new Runnable () {
				@Override
				public void run () {
					startBlink();
				}
			})));
			// Colors the wrongly tapped country and its border with wrongColor.
			cityMarker = (ColorAttribute) selectedCity.materials.get(0).get(ColorUtil.DIFFUSE);
			cityMarker.color.set(UiConstants.wrongColor);
			for (CountryActor actor : borderObjects) {
				if (actor.id.equals("bound_" + selectedCity.countryCode)) {
					highlightedBorder = actor;
					((ColorAttribute) actor.materials.get(0).get(ColorUtil.DIFFUSE)).color.set(UiConstants.wrongColor);
				}
			}
			// After 1.25 seconds, restores the colors and resumes the round: panning is allowed,
			// roundOver is true again so the countdown continues, and the progress count hides.
			TaskTimer.instance().schedule(new TaskTimer.Task() {
				@Override
				public void run () {
					cityMarker.color.set(UiConstants.markerDefault);
					if (highlightedBorder != null) {
						((ColorAttribute) highlightedBorder.materials.get(0).get(ColorUtil.DIFFUSE)).color.set(UiConstants.borderDefault);
					}
					highlightedBorder = null;
					selectedCity = null;
					globeController.allowPan = true;
					roundOver = true;
					getCityInfoTable(GameScreen8.this).setVisible(false);
				}
			}, 1.25f);
			// The fail counts against currentCity's continent, not against the continent of the
			// tapped country.
			switch (currentCity.continent) {
				case "af":
					africaFails++;
					break;
				case "as":
					asiaFails++;
					break;
				case "au":
					australiaFails++;
					break;
				case "eu":
					europeFails++;
					break;
				case "na":
					northAmericaFails++;
					break;
				case "sa":
					southAmericaFails++;
					break;
				default:
					break;
			}
			// Adds one fail to the user's city row; avg_fails is left for the answer that solves
			// the city.
			database.execute("UPDATE \"user_" + userName.replace("\"", "\"\"") + "_cities\" SET fails = fails + 1 WHERE _id = '" + currentCity.id + "'");
		}
	}

	/**
	 * Scores an answer picked from the four choice buttons after timeUp. A correct choice earns a
	 * flat 5 points. A wrong one adds 120 seconds, zeroes the countdown, and counts 11 fails for
	 * the continent and for the user's city row. In both cases the city is marked solved and
	 * removed, the buttons slide out, and finishRound schedules what comes next.
	 */
	public final void onGuess (String guess) {
		roundOver = false;
		progressTable.setVisible(true);
		photoButton.setVisible(true);
		tintButton.setVisible(true);
		bonusDelay = 0.0f;
		// guess is the cityId of the tapped button, which pickChoices filled with a country id.
		if (currentCity.countryId.equals(guess)) {
			app.soundHolder.setSoundVolume(app.soundHolder.rightSound);
			if (settings.vibrationEnabled) GameHolder.audio.vibrate(75);
			// Locks all four buttons and styles the chosen one as correct. Styles are per button,
			// so the other buttons keep theirs.
			for (CityButton button : choiceButtons) {
				button.setTouchable(TouchMode.disabled);
				button.clearActions();
				if (button.cityId.equals(guess)) {
					button.getStyle().fontColor = UiConstants.successColor;
					button.getStyle().up = app.correctButton;
					button.getStyle().checked = app.correctButton;
				}
			}
			totalPoints += 5.0f;
			pointsPerSecond = 80;
			targetScore = (int) totalPoints;
			resetTimeBar();
			timeRow.addAction(BlinkActions.create(BlinkActions.BlinkType.APPEAR_FAST_BLINK));

			// Same average as for a correct tap, plus a 0.5 term for needing the choices. With no
			// average yet and 3 fails: 0.3 + 0.5 = 0.8. With an old average of 0.4: (0.4 + 0.5 +
			// 0.3) / 2 = 0.6.
			queryResult = database.query("SELECT fails, avg_fails FROM \"user_" + userName.replace("\"", "\"\"") + "_cities\" WHERE _id = '" + currentCity.id + "'");
			if (queryResult.next()) {
				int fails = queryResult.getInt(0);
				float avgFails = queryResult.getFloat(1);
				float result;
				if (avgFails < 0.0f) {
					result = fails * 0.1f + 0.5f;
				} else {
					result = new BigDecimal((avgFails + 0.5f + fails * 0.1f) * 0.5f).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
					if (result < 0.05f) result = 0.0f;
				}
				database.execute("UPDATE \"user_" + userName.replace("\"", "\"\"") + "_cities\" SET solved = 1 , avg_fails = " + result + " WHERE _id = '" + currentCity.id + "'");
			}
			cityMarker.color.set(UiConstants.markerDefault);
			if (highlightedBorder != null) ((ColorAttribute) highlightedBorder.materials.get(0).get(ColorUtil.DIFFUSE)).color.set(UiConstants.borderDefault);
			highlightedBorder = null;
			// Highlights the right country's body and border during the pause.
			selectedCity = nextCity;
			cityMarker = (ColorAttribute) selectedCity.materials.get(0).get(ColorUtil.DIFFUSE);
			cityMarker.color.set(UiConstants.selectedColor);
			for (CountryActor actor : borderObjects) {
				if (actor.id.equals("bound_" + nextCity.countryCode)) {
					highlightedBorder = actor;
					((ColorAttribute) actor.materials.get(0).get(ColorUtil.DIFFUSE)).color.set(UiConstants.successColor);
				}
			}
		} else {
			app.soundHolder.setSoundVolume(app.soundHolder.failSound);
			if (settings.vibrationEnabled) GameHolder.audio.vibrate(300);
			currentCity.failed = true;
			// Marks the picked button red and the correct button green, so the player sees the
			// answer.
			for (CityButton button : choiceButtons) {
				button.clearActions();
				button.setTouchable(TouchMode.disabled);
				if (button.cityId.equals(guess)) {
					button.getStyle().up = app.wrongButton;
					button.getStyle().checked = app.wrongButton;
					button.getStyle().fontColor = UiConstants.errorColor;
				} else if (currentCity.countryId.equals(button.cityId)) {
					button.getStyle().fontColor = UiConstants.successColor;
					button.getStyle().up = app.correctButton;
					button.getStyle().checked = app.correctButton;
				}
			}
			// Only totalTime takes the 120-second penalty; elapsedSeconds is unchanged.
			totalTime += 120.0f;
			// The countdown and its shown value both drop to zero at once, so nothing is banked
			// and render has no drop to animate.
			displayedTotalTime = 0.0f;
			displayedDistance = 0.0f;
			resetTimeBar();
			distanceLabel.setText("0");
			timeRow.addAction(BlinkActions.create(BlinkActions.BlinkType.APPEAR_FAST_BLINK));
			// A wrong choice weighs as 11 fails, which also rules out a flawless completion of
			// this continent.
			switch (currentCity.continent) {
				case "af":
					africaFails += 11;
					break;
				case "as":
					asiaFails += 11;
					break;
				case "au":
					australiaFails += 11;
					break;
				case "eu":
					europeFails += 11;
					break;
				case "na":
					northAmericaFails += 11;
					break;
				case "sa":
					southAmericaFails += 11;
					break;
				default:
					break;
			}

			queryResult = database.query("SELECT fails, avg_fails FROM \"user_" + userName.replace("\"", "\"\"") + "_cities\" WHERE _id = '" + currentCity.id + "'");
			if (queryResult.next()) {
				int fails = queryResult.getInt(0);
				float avgFails = queryResult.getFloat(1);
				// A wrong answer pulls the average toward 1: the first value is 1, and after that
				// it is the mean of the old value and 1, to two decimals. An old average of 0.4
				// becomes 0.7. The stored fail count rises by 11, matching the continent counter.
				float result = avgFails < 0.0f ? 1.0f : new BigDecimal((avgFails + 1.0f) * 0.5f).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
				fails += 11;
				database.execute("UPDATE \"user_" + userName.replace("\"", "\"\"") + "_cities\" SET solved = 1 , fails = " + fails + ", avg_fails = " + result + " WHERE _id = '" + currentCity.id + "'");
			}

			cityMarker.color.set(UiConstants.markerDefault);
			if (highlightedBorder != null) ((ColorAttribute) highlightedBorder.materials.get(0).get(ColorUtil.DIFFUSE)).color.set(UiConstants.borderDefault);
			highlightedBorder = null;
			selectedCity = nextCity;
			cityMarker = (ColorAttribute) selectedCity.materials.get(0).get(ColorUtil.DIFFUSE);
			cityMarker.color.set(UiConstants.wrongColor);
			for (CountryActor actor : borderObjects) {
				if (actor.id.equals("bound_" + nextCity.countryCode)) {
					highlightedBorder = actor;
					((ColorAttribute) actor.materials.get(0).get(ColorUtil.DIFFUSE)).color.set(UiConstants.wrongColor);
				}
			}
		}
		// Builds the result text for both outcomes; it is shown in red either way.
		int seconds = (int) elapsedSeconds;
		int minutes = seconds / 60 % 60;
		int hours = seconds / 3600;
		seconds = seconds % 60;
		resultText = hours == 0
				? currentCity.name + ": " + String.format("%2$d:%3$02d", hours, minutes, seconds)
				: currentCity.name + ": " + String.format("%1$d:%2$02d:%3$02d", hours, minutes, seconds);
		resultLabel.setText(resultText);
		resultLabel.setColor(Color.RED);
		resultLabel.clearActions();
		resultLabel.addAction(UiActions.sequence(UiActions.fadeOut(0.0f), UiActions.show(),
				UiActions.fadeIn(0.25f), UiActions.delay(0.75f), UiActions.fadeOut(1.0f), UiActions.hide()));
		cityCount++;
		addContinentPoints(currentCity.continent);
		pointsLabel.setText("" + cityCount);
		progressTable.setVisible(true);
		// Same bookkeeping as a correct tap: the next city's elapsed time starts at zero, and this
		// city is marked solved and removed from the queue.
		timeLeft = 0.0f;
		currentCity.solved = true;
		roundQueue.removeValue(currentCity, true);
		// the correct answer stays a little longer before sliding out
		float hit0 = currentCity.countryId.equals(leftChoiceButton.cityId) ? 2.0f : 0.0f;
		// The delay is 2 × slideSpeed = 0.6 seconds for the correct slot and 0 for the others.
		// Each button slides out over 0.6 seconds, left buttons to the left and right buttons to
		// the right.
		leftChoiceButton.addAction(UiActions.sequence2(UiActions.delay(hit0 * slideSpeed), UiActions.moveByEased(-slideDistance, 0.0f, slideSpeed * 2.0f, Interpolations.swingIn)));
		float hit1 = currentCity.countryId.equals(rightChoiceButton.cityId) ? 2.0f : 0.0f;
		rightChoiceButton.addAction(UiActions.sequence2(UiActions.delay(hit1 * slideSpeed), UiActions.moveByEased(slideDistance, 0.0f, slideSpeed * 2.0f, Interpolations.swingIn)));
		float hit2 = currentCity.countryId.equals(leftLowerChoiceButton.cityId) ? 2.0f : 0.0f;
		leftLowerChoiceButton.addAction(UiActions.sequence2(UiActions.delay(hit2 * slideSpeed), UiActions.moveByEased(-slideDistance, 0.0f, slideSpeed * 2.0f, Interpolations.swingIn)));
		float hit3 = currentCity.countryId.equals(rightLowerChoiceButton.cityId) ? 2.0f : 0.0f;
		rightLowerChoiceButton.addAction(UiActions.sequence2(UiActions.delay(hit3 * slideSpeed), UiActions.moveByEased(slideDistance, 0.0f, slideSpeed * 2.0f, Interpolations.swingIn)));
		// finishRound turns the camera, clears the highlight and schedules the next step.
		finishRound();
	}

	/**
	 * Stops the blink cycle, showing timeRow at full opacity with timeBar hidden. stage.act(0)
	 * applies the zero-length fades at once, so this state holds before any new blink action is
	 * added.
	 */
	public void resetTimeBar () {
		timeRow.clearActions();
		timeBar.clearActions();
		timeRow.addAction(UiActions.fadeIn(0.0f));
		timeBar.addAction(UiActions.fadeOut(0.0f));
		stage.act(0.0f);
	}

	/**
	 * Leaves the results view to explore the globe. resultShown becomes false, so render draws the
	 * labels of marked cities. The results panels slide out in the opposite directions to
	 * showGameComplete. The menu and result buttons slide in afterwards and become touchable after
	 * 2 × animDuration + 0.2 = 0.8 seconds, and the globe controller is reattached to input.
	 */
	public void discover() {
		globeController.allowPan = true;
		discoverButton.setTouchable(TouchMode.disabled);
		returnButton.setTouchable(TouchMode.disabled);
		resultShown = false;
		leftPanel.addAction(UiActions.sequence3(UiActions.delay(0.2f), UiActions.run(new Runnable() {
			@Override
			public void run() {
				app.soundHolder.setSoundVolume(app.soundHolder.slideSound);
			}
		}), UiActions.moveByEased(-slideDistance, 0.0f, animDuration, Interpolations.smooth)));
		rightPanel.addAction(UiActions.sequence2(UiActions.delay(0.2f), UiActions.moveByEased(slideDistance, 0.0f, animDuration, Interpolations.smooth)));
		bottomPanel.addAction(UiActions.sequence2(UiActions.delay(0.2f), UiActions.moveByEased(-slideDistance, 0.0f, animDuration, Interpolations.smooth)));
		discoverButton.addAction(UiActions.sequence2(UiActions.delay(0.2f), UiActions.moveByEased(slideDistance, 0.0f, animDuration, Interpolations.smooth)));
		returnButton.addAction(UiActions.sequence2(UiActions.delay(0.2f), UiActions.moveByEased(-slideDistance, 0.0f, animDuration, Interpolations.smooth)));
		barFrame.addAction(UiActions.sequence2(UiActions.delay(0.2f), UiActions.moveByEased(slideDistance, 0.0f, animDuration, Interpolations.smooth)));
		barTable.addAction(UiActions.sequence2(UiActions.delay(0.2f), UiActions.moveByEased(slideDistance, 0.0f, animDuration, Interpolations.smooth)));
		barContainer.addAction(UiActions.sequence2(UiActions.delay(0.2f), UiActions.moveByEased(slideDistance, 0.0f, animDuration, Interpolations.smooth)));
		barOverlay.addAction(UiActions.sequence2(UiActions.delay(0.2f), UiActions.moveByEased(slideDistance, 0.0f, animDuration, Interpolations.smooth)));
		returnMenuButton.addAction(UiActions.sequence2(UiActions.delay(animDuration + 0.2f), UiActions.moveByEased(0.0f, -screenHeight / 12 - tinyPadding, animDuration, Interpolations.smooth)));
		showResultButton.addAction(UiActions.sequence2(UiActions.delay(animDuration + 0.2f), UiActions.moveByEased(0.0f, screenHeight / 12 + tinyPadding, animDuration, Interpolations.smooth)));
		SequenceAction actionTable = UiActions.newSequence();
		actionTable.addAction(UiActions.delay(animDuration * 2.0f + 0.2f));
		actionTable.addAction(UiActions.run(new Runnable() {
			@Override
			public void run () {
				getReturnMenuButton(GameScreen8.this).setTouchable(TouchMode.enabled);
				getShowResultButton(GameScreen8.this).setTouchable(TouchMode.enabled);
			}
		}));
		stage.addAction(actionTable);
		sceneManager.attach(globeController);
	}

	/**
	 * Releases app first, then the collision world, every globe body, the run-time disposables,
	 * the stage, the batches and the shader. app is set to null, so no code that uses app may run
	 * afterwards.
	 */
	public void disposeResources() {
		app.dispose();
		app = null;
		rayHitWorld.dispose();

		for (CountryBody body : cityObjects) {
			body.dispose();
		}
		cityObjects.clear();
		for (Disposable d : disposables) d.dispose();
		stage.dispose();
		spriteBatch.dispose();
		frameBuffer.dispose();
		modelBatch.dispose();
		effects.shader.dispose();
	}

	/**
	 * Finishes a round answered with the choices. It turns the globe to the current city and
	 * schedules the next step the same way onCityTapped does, but also reattaches the globe
	 * controller that timeUp detached. It returns at once when nextCity is null.
	 */
	public final void finishRound() {
		if (nextCity == null) return;
		float zoomDistance = MathHelper.clamp(Math.max(Math.max(nextCity.bounds.getWidth(), nextCity.bounds.getHeight()), nextCity.bounds.getDepth()) * 1.6f * camera.viewportHeight
				/ (float) (Math.tan(Math.toRadians(33.5)) * camera.viewportWidth * 2.0) + 30.0f, 34.0f, 65.0f);
		// The angles come from currentCity.location, while the zoom distance comes from nextCity's
		// bounds.
		Vector3 rotation = currentCity.location;
		float tilt = (float) Math.toDegrees(Math.acos(rotation.y / rotation.len()));
		float xAngle = (float) Math.toDegrees(MathHelper.atan2(rotation.x, rotation.z));
		OrbitCameraController.rollVelocity = 0.0f;
		OrbitCameraController.pitchVelocity = 0.0f;
		OrbitCameraController.panVelocity = 0.0f;
		globeController.rotateTo(xAngle, tilt, zoomDistance);
		// After 2.2 seconds, clears the highlight, slides the info panel out, and clears
		// timeUpFlag so the next countdown can trigger timeUp again.
		hudTable.addAction(UiActions.sequence2(UiActions.delay(2.5f - animDuration), UiActions.run(new Runnable () {
			@Override
			public void run () {
				cityMarker.color.set(UiConstants.markerDefault);
				if (highlightedBorder != null) ((ColorAttribute) highlightedBorder.materials.get(0).get(ColorUtil.DIFFUSE)).color.set(UiConstants.borderDefault);
				highlightedBorder = null;
				selectedCity = null;
				infoPanel.addAction(UiActions.sequence2(UiActions.moveByEased(slideDistance, 0.0f, animDuration, Interpolations.smooth), UiActions.hide()));
				timeUpFlag = false;
			}
		})));
		// 0 remaining ends the game, 1 shows the last-city message, and more start the next round;
		// each waits bonusDelay + 2.5 seconds.
		int remaining = roundQueue.size;
		Timer timer;
		TaskTimer.Task task;
		if (remaining == 0) {
			app.soundHolder.stop(app.soundHolder.heartbeatSound);
			sceneManager.detach(globeController);
			totalTime = (int) totalTime;
			saveGameResult();
			timer = TaskTimer.instance();
			task = new TaskTimer.Task() {
				@Override
				public void run () {
					gameFinished = true;
					showGameOver();
				}
			};
		} else if (remaining == 1) {
			timer = TaskTimer.instance();
			task = new TaskTimer.Task() {
				@Override
				public void run () {
					app.soundHolder.loop(app.soundHolder.heartbeatSound);
					hideLastCityLabel();
					getSceneManager(GameScreen8.this).attach(globeController);
					startBlink();
					nextRound();
					lastCityLabel.setVisible(true);
					lastCityLabel.setText(app.bundle.get("LAST_CITY"));
					lastCityLabel.addAction(BlinkActions.create(BlinkActions.BlinkType.DISAPPEAR_GENTLY_BLINK));
				}
			};
		} else {
			timer = TaskTimer.instance();
			task = new TaskTimer.Task() {
				@Override
				public void run () {
					getSceneManager(GameScreen8.this).attach(globeController);
					startBlink();
					nextRound();
				}
			};
		}
		timer.schedule(task, bonusDelay + 2.5f);
	}

	/**
	 * Slow automatic orbit for the results view. While the camera is closer than the controller
	 * radius, it backs away along its view direction by 4 units per second. On every call it also
	 * turns -3 degrees per second around the Y axis through the origin.
	 */
	public void orbitCamera (float delta) {
		if (OrbitCameraController.cameraDistance < globeController.radius) {
			// The negative scale points the step backward from the view direction.
			rotationVector.set(camera.direction).scl(-4.0f * delta);
			camera.translate(rotationVector);
			globeController.applyPosition();
			globeController.updateCamera();
		}
		camera.rotateAround(Vector3.Zero, Vector3.Y, delta * -3.0f);
		camera.update();
	}

	/**
	 * Returns a new style on each call. onGuess and showCityInfo change up, checked and fontColor
	 * on each button's own style, and a shared style would change all four buttons together.
	 */
	public TextButton.TextButtonStyle createButtonStyle() {
		return new TextButton.TextButtonStyle(app.buttonUp, app.buttonDown, app.buttonUp, app.fonts.mediumFont);
	}

	/**
	 * Fills the four answer buttons. After the shuffle, the button at index 0 gets the correct
	 * country, so the right answer lands in a random slot. The other buttons get random countries
	 * from the same sight_group, then from the same continent, always excluding the answer and a
	 * fixed list of ids.
	 */
	public void pickChoices() {
		StringBuilder query = new StringBuilder("SELECT _id, " + app.bundle.get("localField") + " FROM countries WHERE sight_group = '" + currentCity.sightGroup + "' AND NOT _id = '" + currentCity.countryId + "' AND NOT _id = 'wsh' AND NOT _id = 'kos' AND NOT _id = 'tpe' AND NOT _id = 'vat' AND NOT _id = 'mon' AND NOT _id = 'sin' AND NOT _id = 'and' AND NOT _id = 'rus' AND NOT _id = 'smr'");
		query.append(" ORDER BY RANDOM() LIMIT 2");
		queryResult = database.query(query.toString());
		choiceButtons.shuffle();
		choiceButtons.get(0).cityId = currentCity.countryId;
		choiceButtons.get(0).setText(currentCity.countryName);
		int index = 1;
		while (queryResult.next()) {
			choiceButtons.get(index).cityId = queryResult.getString(0);
			choiceButtons.get(index).setText(queryResult.getString(1));
			index++;
		}
		// The first query returns at most two rows, so index is at most 3 here and this fill-up
		// runs every time, asking for 4 - index more. Example: two group rows leave index at 3,
		// and the second query asks for one country.
		if (index < 4) {
			// not enough countries in the same group: fill up from the same continent
			query.delete(0, query.length());
			query.append("SELECT _id, " + app.bundle.get("localField") + " FROM countries WHERE continent_id = '" + currentCity.continent + "' AND NOT _id = '" + currentCity.countryId + "' AND NOT _id = 'wsh' AND NOT _id = 'kos' AND NOT _id = 'tpe' AND NOT _id = 'vat' AND NOT _id = 'mon' AND NOT _id = 'sin' AND NOT _id = 'and' AND NOT _id = 'rus' AND NOT _id = 'smr'");
			int i = index;
			// Also excludes the choices already filled in, walking back from index - 1 down to 1.
			while (i > 1) {
				query.append(" AND NOT _id = '" + choiceButtons.get(--i).cityId + "'");
			}
			query.append(" ORDER BY RANDOM() LIMIT " + (4 - index));
			queryResult = database.query(query.toString());
			while (queryResult.next()) {
				choiceButtons.get(index).cityId = queryResult.getString(0);
				choiceButtons.get(index).setText(queryResult.getString(1));
				index++;
			}
		}
	}

	/**
	 * Records one answered city for a continent code: solved goes up by one, remaining goes down
	 * by one, and ratio becomes solved / (solved + remaining). When the ratio passes 0.999 the
	 * continent is done: it is flawless if it had no fails, its completion animation starts, and
	 * 4.5 seconds are added to bonusDelay. Example: 4 solved and 1 remaining before the call give
	 * 5 / (5 + 0) = 1.0. Unknown codes change no counter, but the progress is still passed to
	 * effects.
	 */
	public void addContinentPoints (String continent) {
		switch (continent) {
			case "af": {
				int solved = africaSolved + 1;
				africaSolved = solved;
				if ((africaRatio = (float) solved / (solved + --africaRemaining)) > 0.999) {
					if (africaFails == 0) {
						africaFlawless = true;
					}
					completeContinent("af", 4.5f, africaFlawless);
					bonusDelay += 4.5f;
				}
				break;
			}
			case "as": {
				int solved = asiaSolved + 1;
				asiaSolved = solved;
				if ((asiaRatio = (float) solved / (solved + --asiaRemaining)) > 0.999) {
					if (asiaFails == 0) {
						asiaFlawless = true;
					}
					completeContinent("as", 4.5f, asiaFlawless);
					bonusDelay += 4.5f;
				}
				break;
			}
			case "au": {
				int solved = australiaSolved + 1;
				australiaSolved = solved;
				if ((australiaRatio = (float) solved / (solved + --australiaRemaining)) > 0.999) {
					if (australiaFails == 0) {
						australiaFlawless = true;
					}
					completeContinent("au", 4.5f, australiaFlawless);
					bonusDelay += 4.5f;
				}
				break;
			}
			case "eu": {
				int solved = europeSolved + 1;
				europeSolved = solved;
				if ((europeRatio = (float) solved / (solved + --europeRemaining)) > 0.999) {
					if (europeFails == 0) {
						europeFlawless = true;
					}
					completeContinent("eu", 4.5f, europeFlawless);
					bonusDelay += 4.5f;
				}
				break;
			}
			case "na": {
				int solved = northAmericaSolved + 1;
				northAmericaSolved = solved;
				if ((northAmericaRatio = (float) solved / (solved + --northAmericaRemaining)) > 0.999) {
					if (northAmericaFails == 0) {
						northAmericaFlawless = true;
					}
					completeContinent("na", 4.5f, northAmericaFlawless);
					bonusDelay += 4.5f;
				}
				break;
			}
			case "sa": {
				int solved = southAmericaSolved + 1;
				southAmericaSolved = solved;
				if ((southAmericaRatio = (float) solved / (solved + --southAmericaRemaining)) > 0.999) {
					if (southAmericaFails == 0) {
						southAmericaFlawless = true;
					}
					completeContinent("sa", 4.5f, southAmericaFlawless);
					bonusDelay += 4.5f;
				}
				break;
			}
			default:
				break;
		}
		// Called after every answer, so the globe effect always shows the latest shares.
		effects.setProgress(africaRatio, asiaRatio, australiaRatio, europeRatio, northAmericaRatio, southAmericaRatio);
	}

	/**
	 * Brings the results view back from exploration. It detaches the globe controller, resets the
	 * marker color, and sets resultShown so render orbits the camera again. The panels slide in
	 * the opposite directions to discover, and the two buttons become touchable after animDuration
	 * + 0.2 = 0.5 seconds.
	 */
	public void showGameComplete () {
		sceneManager.detach(globeController);
		cityMarker.color.set(UiConstants.markerDefault);
		resultShown = true;
		leftPanel.addAction(UiActions.sequence2(UiActions.delay(0.2f), UiActions.moveByEased(slideDistance, 0.0f, animDuration, Interpolations.smooth)));
		rightPanel.addAction(UiActions.sequence2(UiActions.delay(0.2f), UiActions.moveByEased(-slideDistance, 0.0f, animDuration, Interpolations.smooth)));
		bottomPanel.addAction(UiActions.sequence2(UiActions.delay(0.2f), UiActions.moveByEased(slideDistance, 0.0f, animDuration, Interpolations.smooth)));
		discoverButton.addAction(UiActions.sequence2(UiActions.delay(0.2f), UiActions.moveByEased(-slideDistance, 0.0f, animDuration, Interpolations.smooth)));
		returnButton.addAction(UiActions.sequence2(UiActions.delay(0.2f), UiActions.moveByEased(slideDistance, 0.0f, animDuration, Interpolations.smooth)));

		barFrame.addAction(UiActions.sequence2(UiActions.delay(0.2f), UiActions.moveByEased(-slideDistance, 0.0f, animDuration, Interpolations.smooth)));
		barTable.addAction(UiActions.sequence2(UiActions.delay(0.2f), UiActions.moveByEased(-slideDistance, 0.0f, animDuration, Interpolations.smooth)));
		barContainer.addAction(UiActions.sequence2(UiActions.delay(0.2f), UiActions.moveByEased(-slideDistance, 0.0f, animDuration, Interpolations.smooth)));
		barOverlay.addAction(UiActions.sequence2(UiActions.delay(0.2f), UiActions.moveByEased(-slideDistance, 0.0f, animDuration, Interpolations.smooth)));
		SequenceAction actionTable = UiActions.newSequence();
		actionTable.addAction(UiActions.delay(animDuration + 0.2f));
		actionTable.addAction(UiActions.run(new Runnable() {
			@Override
			public void run () {
				getDiscoverButton(GameScreen8.this).setTouchable(TouchMode.enabled);
				getReturnButton(GameScreen8.this).setTouchable(TouchMode.enabled);
			}
		}));
		stage.addAction(actionTable);
	}

	@Override
	public void finishLoading() {
		// Blocks the calling thread, polling the asset manager until every queued asset is loaded.
		while (!app.assetManager.update()) {
		}
	}

	/**
	 * Closes the game in the user's row. It computes the average time per city, adds the unfailing
	 * bonus, clamps the points, updates bests and running averages, and adds the points to the
	 * user's total. Every call increments bc_completed and adds the points again, so it runs once
	 * per game: from the last answer, or from show when nothing is left in the queue.
	 */
	public void saveGameResult()
	{
		int cities = cityCount;
		// Average seconds per city, cut rather than rounded to one decimal. For example, 1234
		// seconds over 30 cities gives 411.33 → 411 → 41.1.
		if (cities > 0) bestTimePerCity = (int) (totalTime * 1.0f / cities * 10.0f) * 0.1f;
		if (africaFails + asiaFails + australiaFails + europeFails + northAmericaFails + southAmericaFails == 0 && africaSolved > 0 && asiaSolved > 0 && australiaSolved > 0 && europeSolved > 0 && northAmericaSolved > 0 && southAmericaSolved > 0) {
			unfailing = true;
			totalPoints += 20000.0f;
		}
		// Clamped to 0..maxPoints and truncated before it is stored and compared.
		totalPoints = (int) MathHelper.clamp(totalPoints, 0.0f, UiConstants.maxPoints);
		queryResult = database.query("SELECT bc_hscore_perc_time, bc_avg_perc_time, bc_hscore_points, bc_avg_fails, bc_hscore_fails FROM users WHERE name = '" + userName.replace("'", "''") + "'");
		if (queryResult.next()) {
			float bestPercTime = queryResult.getFloat(0);
			float avgPercTime = queryResult.getFloat(1);
			int bestPoints = queryResult.getInt(2);
			float avgFails = queryResult.getFloat(3);
			int bestFails = queryResult.getInt(4);
			// Keeps the previous best so showGameOver can tell a new, repeated or lower score
			// apart.
			highScore = bestPoints;
			// A new best replaces points, time per city and fails together, so the best fields of
			// the row describe one game.
			if ((int) totalPoints > bestPoints) {
				bestPoints = (int) totalPoints;
				bestPercTime = bestTimePerCity;
				newHighScore = true;
				bestFails = africaFails + asiaFails + australiaFails + europeFails + northAmericaFails + southAmericaFails;
			}
			// Running averages are the mean of the old and new value, and a negative old value
			// means there is none yet. Time is rounded half up to one decimal and fails to two.
			// Example: an old 50.0 and a new 41.1 give 45.55, which is stored as 45.6.
			float newAvgPercTime = avgPercTime < 0.0f ? bestTimePerCity : new BigDecimal((avgPercTime + bestTimePerCity) * 0.5f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
			float newAvgFails = avgFails < 0.0f ? africaFails + asiaFails + australiaFails + europeFails + northAmericaFails + southAmericaFails
					: new BigDecimal((avgFails + africaFails + asiaFails + australiaFails + europeFails + northAmericaFails + southAmericaFails) * 0.5f).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
			// bc_timer is reset to 0 and bc_over set, while bc_time keeps the whole-second total.
			database.execute("UPDATE users SET bc_over = 1, bc_time = " + (int) totalTime
					+ ", bc_timer = 0, bc_completed = bc_completed + 1, bc_hscore_points = " + bestPoints
					+ ", bc_hscore_perc_time = " + bestPercTime + ", bc_avg_perc_time = " + newAvgPercTime
					+ ", bc_unfailing = bc_unfailing + " + (unfailing ? 1 : 0) + ", bc_points = " + (int) totalPoints
					+ ", bc_avg_fails = " + newAvgFails + ", points = points + " + (int) totalPoints + ", bc_hscore_fails = " + bestFails
					+ " WHERE name = '" + userName.replace("'", "''") + "'");
		}
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	/**
	 * Ends any running fade on lastCityLabel. A zero-length fadeIn, acted for one second, restores
	 * full opacity; then the remaining actions are cleared and the label is hidden, so the next
	 * message starts from a clean label.
	 */
	public void hideLastCityLabel () {
		lastCityLabel.addAction(UiActions.fadeIn(0.0f));
		lastCityLabel.act(1.0f);
		lastCityLabel.clearActions();
		lastCityLabel.setVisible(false);
	}

	@Override
	public void resize(int width, int height) {
		// The screen size comes from settings again, while the cameras and the viewport use the
		// passed size.
		screenWidth = GameHolder.settings.getWidth();
		screenHeight = GameHolder.settings.getHeight();
		camera.viewportWidth = width;
		camera.viewportHeight = height;
		camera.update();
		cameraStatic.viewportWidth = width;
		cameraStatic.viewportHeight = height;
		cameraStatic.update();
		// The background layout needs the space_square region from this skin, so it is only redone
		// once the skin is loaded.
		if (app.assetManager.isLoaded("skins/sbs/sbs-skin.json")) {
			layoutBackground(width, height);
		}
		stage.getViewport().update(width, height, true);
	}

	/**
	 * Adds an endless 11-second cycle: 5 seconds of waiting, a 0.5-second cross-fade, 5 more
	 * seconds, and a 0.5-second fade back. It does not clear actions already running; resetTimeBar
	 * does that.
	 */
	public void startBlink () {
		timeRow.addAction(UiActions.fadeIn(0.0f));
		timeBar.addAction(UiActions.fadeOut(0.0f));
		timeRow.addAction(UiActions.forever(UiActions.sequence4(UiActions.delay(5.0f),
				UiActions.fadeOut(0.5f),
				UiActions.delay(5.0f),
				UiActions.fadeIn(0.5f))));
		timeBar.addAction(UiActions.forever(UiActions.sequence4(UiActions.delay(5.0f),
				UiActions.fadeIn(0.5f),
				UiActions.delay(5.0f),
				UiActions.fadeOut(0.5f))));
	}

	/**
	 * Finishes setting up the screen, then starts play. It loads the settings, creates the
	 * batches, cameras, globe controller and input chain, and builds the HUD. A queue left empty
	 * from an earlier session goes straight to saving and the results screen; a single city left
	 * starts the heartbeat and the last-city message. Otherwise, or after that message, nextRound
	 * begins.
	 */
	@Override
	public void show() {
		// Used in render to place each country billboard one line above its name.
		fontSize = (int) app.fonts.countryFont.getLineHeight();
		settings = Settings.INSTANCE;
		settings.load();
		cameraStatic = new Camera3(screenWidth, screenHeight);
		cameraStatic.position.set(0.0f, 0.0f, 0.0f);
		cameraStatic.setToOrtho(true);
		cameraStatic.update();
		spriteBatch = new SpriteRenderer();
		frameBuffer = new SpriteRenderer();
		// The rotated background covers the whole screen, so this batch draws it without blending.
		frameBuffer.disableBlending();
		TextureAtlas atlas = app.skin.getAtlas();
		for (Object texture : atlas.getTextures()) {
			Texture atlasTexture = (Texture) texture;
			atlasTexture.setFilter(GameTexture.Filter.Linear, GameTexture.Filter.Linear);
		}
		Array regions = atlas.findRegions("dice");
		// 1/30 of a second per frame, looping; render picks frames with time.
		diceAnimation = new FrameAnimation<>(0.033333335f, regions, FrameAnimation.PlayMode.LOOP);
		buildHud();
		modelBatch = new ModelRenderer();
		camera = new WorldCamera(67.0f, screenWidth, screenHeight);
		camera.position.set(33.0f, 53.0f, -53.0f);
		camera.lookAt(0.0f, 0.0f, 0.0f);
		camera.near = 0.1f;
		camera.update();
		globeController = new OrbitCameraController(this, camera);
		inputHandler = new GameInput(this);
		sceneManager = new InputController2(stage, inputHandler, globeController);
		GameHolder.audio.setInputProcessor(sceneManager);
		// Keeps the starting direction toward (33, 53, -53) but places the camera at twice the
		// controller radius, then zooms in to 0.75 of the radius.
		camera.position.nor().scl(globeController.radius * 2.0f);
		camera.update();
		globeController.updateCamera();
		globeController.zoomTo(globeController.radius * 0.75f);
		globeController.autoRotate = true;
		// Hit circles around the two corner squares: radius 0.4 × panelSize at the top right and
		// 0.3 × panelSize at the top left.
		returnRegion = new HitArea(mapPosition, panelSize * 0.4f);
		tapRegion = new HitArea(sidePanelPosition, panelSize * 0.3f);
		app.fonts.cityFont.setColor(UiConstants.accentColor);
		effects.setProgress(africaRatio, asiaRatio, australiaRatio, europeRatio, northAmericaRatio, southAmericaRatio);
		GameHolder.gl.glEnable(32823);
		GameHolder.gl.glPolygonOffset(1.0f, 1.0f);
		GameHolder.gl.glViewport(0, 0, screenWidth, screenHeight);
		GameHolder.gl.glEnable(34370);
		GameHolder.gl.glLineWidth(1.0f);

		// Resumed games may come with zero or one city left in the queue.
		int remaining = roundQueue.size;
		if (remaining == 0) {
			totalTime = (int) totalTime;
			saveGameResult();
			sceneManager.detach(globeController);
			gameFinished = true;
			showGameOver();
			return;
		}
		if (remaining == 1) {
			app.soundHolder.loop(app.soundHolder.heartbeatSound);
			lastCityLabel.setText(app.bundle.get("LAST_CITY"));
			lastCityLabel.addAction(UiActions.sequence5(UiActions.fadeIn(0.0f), UiActions.show(),
					UiActions.delay(2.25f), UiActions.fadeOut(2.25f), UiActions.hide()));
		}
		nextRound();
	}

	/**
	 * Sizes the rotating background square. Its side is the screen diagonal, so the square covers
	 * the screen at any angle. For 1080×1920: the diagonal is 2202, the offsets are -561 and -141,
	 * and the rotation origin is 1101.
	 */
	public void layoutBackground(int width, int height) {
		// the rotating background must cover the screen diagonal
		int diagonal = (int) Math.floor(Math.sqrt(width * width + height * height));
		tileSizeMax = diagonal;
		halfTileSize = diagonal / 2;
		halfTileSizeY = diagonal / 2;
		offsetX = (int) (0.0f - (diagonal - width) / 2.0f);
		offsetY = (int) (0.0f - (diagonal - height) / 2.0f);
		int textureSize = app.skin.getRegion("space_square").getRegionWidth();
		int size = tileSizeMax;
		// A large enough texture is cropped to a centered diagonal-sized square; a smaller one is
		// used whole and stretched by the draw call in render.
		if (textureSize >= size) {
			textureWidth = size;
			textureHeight = size;
			textureOffsetX = (textureSize - size) / 2;
			textureOffsetY = (textureSize - size) / 2;
		} else {
			textureWidth = textureSize;
			textureHeight = textureSize;
			textureOffsetX = 0;
			textureOffsetY = 0;
		}
		backgroundRegion = new ImageRegion(app.skin.getRegion("space_square"), textureOffsetX, textureOffsetY, textureWidth, textureHeight);
	}

	/**
	 * Slides the four choice buttons in, staggered: left buttons move right, right buttons move
	 * left. The delays are 0, 0.06, 0.12 and 0.18 seconds, and each slide takes 0.3 seconds. Touch
	 * is enabled after 0.3 + 0.18 = 0.48 seconds, when the last button has arrived.
	 */
	public final void showChoices() {
		reset();
		leftChoiceButton.setPosition(-slideDistance + padding, leftChoiceButton.getY());
		rightChoiceButton.setPosition(slideDistance + padding, rightChoiceButton.getY());
		leftLowerChoiceButton.setPosition(-slideDistance + padding, leftLowerChoiceButton.getY());
		rightLowerChoiceButton.setPosition(slideDistance + padding, rightLowerChoiceButton.getY());
		setControlsVisible(true);
		leftChoiceButton.addAction(UiActions.sequence2(UiActions.delay(slideOffset * 0.0f * slideSpeed), UiActions.moveByEased(slideDistance, 0.0f, slideSpeed, Interpolations.smooth)));
		rightChoiceButton.addAction(UiActions.sequence2(UiActions.delay(slideOffset * 1.0f * slideSpeed), UiActions.moveByEased(-slideDistance, 0.0f, slideSpeed, Interpolations.smooth)));
		leftLowerChoiceButton.addAction(UiActions.sequence2(UiActions.delay(slideOffset * 2.0f * slideSpeed), UiActions.moveByEased(slideDistance, 0.0f, slideSpeed, Interpolations.smooth)));
		rightLowerChoiceButton.addAction(UiActions.sequence2(UiActions.delay(slideOffset * 3.0f * slideSpeed), UiActions.moveByEased(-slideDistance, 0.0f, slideSpeed, Interpolations.smooth)));
		SequenceAction tableActions = UiActions.newSequence();
		tableActions.addAction(UiActions.delay(slideSpeed + slideOffset * 3.0f * slideSpeed));
		tableActions.addAction(UiActions.run(new Runnable() {
			@Override
			public void run() {
				for (Object btn : getChoiceButtons(GameScreen8.this)) {
					((CityButton) btn).setTouchable(TouchMode.enabled);
				}
			}
		}));
		stage.addAction(tableActions);
	}

	/**
	 * Starts the round for the head of roundQueue; every caller first checks that the queue is not
	 * empty. If no body in cityList matches the country, nextCity keeps its previous body. The
	 * method hides the buttons, picks the answers, zooms out to 0.75 of the radius, and slides in
	 * the photo panel, whose arrival starts the countdown.
	 */
	@Override
	public void nextRound() {
		cityPicked = false;
		currentCity = roundQueue.get(0);
		for (CountryBody body : cityList) {
			if (body.countryCode.equals(currentCity.countryId)) {
				nextCity = body;
				break;
			}
		}
		setControlsVisible(false);
		pickChoices();
		globeController.zoomTo(globeController.radius * 0.75f);
		showCityInfo();
	}

	/**
	 * Handles a tap in exploration mode. It restores the previous highlight, turns the camera to
	 * the tapped body with a zoom factor of 1.2 instead of 1.6, and highlights the body and its
	 * border. For an extent of 10 on 1080×1920, the zoom is about 46.1, so distToAnnotate becomes
	 * 48 and labels appear only once the camera is closer than that.
	 */
	public final void onSelectCity(btCollisionObject object) {
		if (cityMarker != null) cityMarker.color.set(UiConstants.markerDefault);
		if (highlightedBorder != null) ((ColorAttribute) highlightedBorder.materials.get(0).get(ColorUtil.DIFFUSE)).color.set(UiConstants.borderDefault);
		selectedCity = (CountryBody) object.userData;
		app.soundHolder.setSoundVolume(app.soundHolder.rightSound);
		float zoomDistance = MathHelper.clamp(Math.max(Math.max(selectedCity.bounds.getWidth(), selectedCity.bounds.getHeight()), selectedCity.bounds.getDepth()) * 1.2f
				* camera.viewportHeight / (float) (Math.tan(Math.toRadians(33.5)) * camera.viewportWidth * 2.0) + 30.0f, 34.0f, 65.0f);
		selectedCity.distToAnnotate = (int) zoomDistance + 2;
		Vector3 rotation = selectedCity.center;
		float tilt = (float) Math.toDegrees(Math.acos(rotation.y / rotation.len()));
		float xAngle = (float) Math.toDegrees(MathHelper.atan2(rotation.x, rotation.z));
		OrbitCameraController.rollVelocity = 0.0f;
		OrbitCameraController.pitchVelocity = 0.0f;
		OrbitCameraController.panVelocity = 0.0f;
		globeController.rotateTo(xAngle, tilt, zoomDistance);
		cityMarker = (ColorAttribute) selectedCity.materials.get(0).get(ColorUtil.DIFFUSE);
		cityMarker.color.set(UiConstants.selectedColor);
		for (CountryActor actor : borderObjects) {
			if (actor.id.equals("bound_" + selectedCity.countryCode)) {
				highlightedBorder = actor;
				((ColorAttribute) actor.materials.get(0).get(ColorUtil.DIFFUSE)).color.set(UiConstants.successColor);
			}
		}
		// Collects the quiz cities of that country; render labels them, in red for the failed
		// ones.
		markedCities.clear();
		for (CityData city : targetCityList) {
			if (city.countryId.equals(selectedCity.countryCode)) {
				markedCities.add(city);
			}
		}
	}

	/**
	 * Loads the current city's photo into the info panel synchronously and fills its name, capital
	 * icon and population. It resets the four button styles changed by the last answer and moves
	 * the buttons off screen. The panel then slides in, and its arrival starts the countdown.
	 */
	public final void showCityInfo () {
		photoButton.setVisible(false);
		tintButton.setVisible(false);
		// Unloads the previous photo first, so only one city photo stays in the asset manager.
		if (app.assetManager.isLoaded(photoPath.path())) {
			app.assetManager.unload(photoPath.path());
			app.assetManager.finishLoading();
		}
		// The photo is cities/<id>.jpg inside pack1. When the file is missing, a prompt drawable
		// for downloading the pack is shown instead.
		String string = mainGame.packs.resolve("pack1", "cities" + File.separator + currentCity.id + ".jpg");
		if (string != null && GameHolder.files.absolute(string).exists()) {
			photoPath = new FileRef(string);
			try {
				app.assetManager.load(photoPath.path(), Texture.class);
				app.assetManager.finishLoading();
				backgroundTexture = (Texture) app.assetManager.get(photoPath.path());
				backgroundTexture.setFilter(GameTexture.Filter.Linear, GameTexture.Filter.Linear);
				infoPanel.setBackground(new TextureDrawable(new ImageRegion(backgroundTexture)));
			} catch (Exception e) {
				e.printStackTrace();
				infoPanel.setBackground(app.skin.getDrawable("crash_photo"));
			}
		} else {
			infoPanel.setBackground(app.skin.getDrawable("download_cities_pack"));
		}
		regionName.setText(currentCity.name);
		regionIcon.setText(currentCity.capital ? "3" : "");
		// Grouped digits: 1234567 shows as "1,234,567" in an English locale.
		populationLabel.setText(String.format("%,d", Integer.valueOf(currentCity.population)));
		stage.draw();
		for (CityButton button : choiceButtons) {
			button.clearActions();
			button.getStyle().up = app.buttonUp;
			button.getStyle().checked = app.buttonUp;
			button.setTouchable(TouchMode.disabled);
			button.getStyle().fontColor = Color.WHITE;
		}
		leftChoiceButton.setPosition(-slideDistance + padding, leftChoiceButton.getY());
		rightChoiceButton.setPosition(slideDistance + padding, rightChoiceButton.getY());
		leftLowerChoiceButton.setPosition(-slideDistance + padding, leftLowerChoiceButton.getY());
		rightLowerChoiceButton.setPosition(slideDistance + padding, rightLowerChoiceButton.getY());

		app.soundHolder.setSoundVolume(app.soundHolder.slideSound);
		infoPanel.clearActions();
		infoPanel.setPosition(-slideDistance + padding, infoPanel.getY());
		infoPanel.setVisible(true);
		infoPanel.addAction(UiActions.sequence2(UiActions.moveByEased(slideDistance, 0.0f, animDuration, Interpolations.smooth),
				UiActions.run(new Runnable() {
					@Override
					public void run() {
						globeController.allowPan = true;
						roundOver = true;
						getCityInfoTable(GameScreen8.this).setVisible(false);
						// The countdown starts at 60 minus timeLeft, with a floor of 5, and
						// elapsedSeconds takes timeLeft. So timeLeft 0 gives 60, 20 gives 40, and
						// 58 gives 5, which calls timeUp on a following frame.
						displayedTotalTime = Math.max(5.0f, 60.0f - (elapsedSeconds = timeLeft));
						displayedDistance = displayedTotalTime;
					}
				})));
	}

	@Override
	public void dispose() {
		// Once the current city is solved, its time is not carried into a resumed session.
		if (currentCity != null && currentCity.solved) elapsedSeconds = 0.0f;
		// Saves the running totals before disposeResources releases app and the other resources.
		database.execute("UPDATE users SET bc_time = " + (int) totalTime + ", bc_timer = " + (int) elapsedSeconds + ", bc_points = " + (int) totalPoints + " WHERE name = '" + userName.replace("'", "''") + "'");
		disposeResources();
	}

	/**
	 * Builds the results screen and schedules its timed sequence: the HUD fades, fireworks play,
	 * an optional unfailing award appears, panels slide in at resultsDelay, resultsDelay + 2 and
	 * resultsDelay + 4, then the headline shows and the buttons arrive at resultsDelay + 6. It
	 * reads highScore, the clamped totalPoints and bestTimePerCity, so saveGameResult must run
	 * first.
	 */
	public void showGameOver () {
		resultShown = true;
		gameCompleted = true;
		gameOverPanel = new Container<>();
		gameOverPanel.setFillParent(true);
		rootStack.addActor(gameOverPanel);
		resultsTable = new Table();
		resultsTable.columnDefaults(0).width(panelWidth);
		resultsTable.setFillParent(true);
		rootStack.addActor(resultsTable);
		completeLabel = new Label(app.bundle.get("GAME_COMPLETED"), app.skin, "huge");
		completeLabel.setAlignment(1);
		resultsTable.add(completeLabel).height(titleHeight).padTop(tinyPadding + smallPadding * 2).padBottom(padding).expandX().fill();
		resultsTable.row();
		leftPanel = new Table();
		leftPanel.setBackground(app.skin.getDrawable("tint-125"));
		resultsTable.add(leftPanel).padBottom(padding).fillX();
		int seconds = (int) totalTime;
		displaySeconds = seconds;
		displayMinutes = seconds / 60 % 60;
		displayHours = seconds / 3600;
		displaySeconds = seconds % 60;
		String totalTimeText = displayHours == 0
				? String.format("%2$02d:%3$02d", displayHours, displayMinutes, displaySeconds)
				: String.format("%1$d:%2$02d:%3$02d", displayHours, displayMinutes, displaySeconds);
		// Only the last decimal digit of the city count is passed to the CITIES_IN message.
		int lastDigit = cityCount % 10;
		leftPanel.add(new Label(cityCount + "   ", app.skin, "caps-soft")).height(iconSize).padTop(tinyPadding).right().expandX();
		leftPanel.add(new Label(app.bundle.format("CITIES_IN", Integer.valueOf(lastDigit)), app.skin, "caps-shine")).height(iconSize).padTop(tinyPadding);
		leftPanel.add(new Label("   " + totalTimeText, app.skin, "caps-soft")).height(iconSize).padTop(tinyPadding).left().expandX();
		leftPanel.row();
		Container container = new Container<>();
		container.setBackground(app.skin.getDrawable("cyan"));
		leftPanel.add(container).height(smallPadding).colspan(3).expandX().fill().padTop(tinyPadding);
		resultsTable.row();
		rightPanel = new Table();
		rightPanel.setBackground(app.skin.getDrawable("tint-125"));
		resultsTable.add(rightPanel).padBottom(padding).expandY().fill();
		rightPanel.add().expandY();
		rightPanel.row();
		Table iconTable = new Table();
		rightPanel.add(iconTable).expandX().right();
		iconTable.add(new Label("S", app.skin, "big-icons-shine")).right();
		Label averageLabel = new Label(String.format("%.1f", Float.valueOf(bestTimePerCity)), app.skin, "huge");
		averageLabel.setColor(UiConstants.textColor);
		rightPanel.add(averageLabel).height(screenHeight / 16).right().spaceRight(tinyPadding).spaceLeft(tinyPadding);
		Table unitTable = new Table();
		rightPanel.add(unitTable).expandX().left();
		unitTable.add(new Label(app.bundle.get("SECONDS_PER"), app.skin, "small-shine")).height(iconSize).left();
		unitTable.row();
		unitTable.add(new Label(app.bundle.get("CITY"), app.skin, "small-shine")).height(iconSize).left();
		rightPanel.row();
		rightPanel.add().expandY();
		rightPanel.row();
		Container container1 = new Container<>();
		container1.setBackground(app.skin.getDrawable("cyan"));
		rightPanel.add(container1).height(smallPadding).colspan(3).expandX().fill();
		rightPanel.row();
		resultsTable.row();
		bottomPanel = new Table();
		bottomPanel.setBackground(app.skin.getDrawable("tint-125"));
		resultsTable.add(bottomPanel).height(screenHeight / 10).fill();
		// Nine columns: a spacer, three continent icons, the unfailing icon, three more icons, and
		// a spacer.
		bottomPanel.add().colspan(9).expandY();
		bottomPanel.row().space(screenWidth * 0.02f);
		bottomPanel.add().height(screenHeight / 15).expandX();
		float iconHeight = screenHeight / 24;
		Label africaIcon = new Label("E", app.skin, "icons");
		africaIcon.setColor(africaFlawless ? UiConstants.accentColor : UiConstants.dimColor);
		bottomPanel.add(africaIcon).height(iconHeight).pad(smallPadding);
		Label asiaIcon = new Label("F", app.skin, "icons");
		asiaIcon.setColor(asiaFlawless ? UiConstants.asiaColor : UiConstants.dimColor);
		bottomPanel.add(asiaIcon).height(iconHeight).pad(smallPadding);
		Label australiaIcon = new Label("G", app.skin, "icons");
		australiaIcon.setColor(australiaFlawless ? UiConstants.successColor : UiConstants.dimColor);
		bottomPanel.add(australiaIcon).height(iconHeight).pad(smallPadding);
		Container iconContainer = unfailingIconContainer = new Container<>();
		bottomPanel.add(iconContainer).height(screenHeight / 15).width(screenHeight / 15).padRight(padding).padLeft(padding);
		bigIconLabel = new Label("d", app.skin, "big-icons");
		bigIconLabel.setColor(unfailing ? UiConstants.gold : UiConstants.dimColor);
		unfailingIconContainer.setActor(bigIconLabel);
		Label europeIcon = new Label("H", app.skin, "icons");
		europeIcon.setColor(europeFlawless ? UiConstants.europeColor : UiConstants.dimColor);
		bottomPanel.add(europeIcon).height(iconHeight).pad(smallPadding);
		Label northAmericaIcon = new Label("I", app.skin, "icons");
		northAmericaIcon.setColor(northAmericaFlawless ? UiConstants.errorColor : UiConstants.dimColor);
		bottomPanel.add(northAmericaIcon).height(iconHeight).pad(smallPadding);
		Label southAmericaIcon = new Label("J", app.skin, "icons");
		southAmericaIcon.setColor(southAmericaFlawless ? UiConstants.warningColor : UiConstants.dimColor);
		bottomPanel.add(southAmericaIcon).height(iconHeight).pad(smallPadding);
		bottomPanel.add().height(screenHeight / 15).expandX();
		bottomPanel.row();
		bottomPanel.add().colspan(9).expandY();
		bottomPanel.row();
		Container container3 = new Container<>();
		container3.setBackground(app.skin.getDrawable("cyan"));
		bottomPanel.add(container3).height(smallPadding).colspan(9).expandX().fill();
		bottomPanel.row();
		resultsTable.row();
		String discoverText = app.bundle.get("DISCOVER");
		discoverButton = new TextButton(discoverText, app.skin, "cyan-caps");
		discoverButton.addListener(new ChangeHandler() {
			@Override
			public void changed (ChangeHandler.ChangeEvent event, Actor actor) {
				app.soundHolder.setSoundVolume(app.soundHolder.clickSound);
				if (settings.vibrationEnabled) GameHolder.audio.vibrate(75);
				discover();
			}
		});
		resultsTable.add(discoverButton).height(screenHeight / 12).fillX().padTop(padding);
		resultsTable.row();
		returnButton = new TextButton(app.bundle.get("RETURN_MENU"), app.skin, "red-caps");
		returnButton.addListener(new ChangeHandler() {
			@Override
			public void changed (ChangeHandler.ChangeEvent event, Actor actor) {
				if (settings.vibrationEnabled) GameHolder.audio.vibrate(75);
				app.extras.onLeave();
				returnToMenu();
			}
		});
		resultsTable.add(returnButton).height(screenHeight / 12).fillX().padTop(padding);
		resultsTable.row();
		discoverButton.setTouchable(TouchMode.disabled);
		returnButton.setTouchable(TouchMode.disabled);
		barFrame.setBackground(app.skin.getDrawable("gold-border"));
		resultsTable.add(barFrame).height(screenHeight / 12).expandX().fill().padTop(padding).padBottom(padding);
		// Drawing lays out barFrame, so its bounds can be copied to the layers placed over it.
		stage.draw();
		stage.addActor(barTable);
		barTable.setBounds(barFrame.getX(), barFrame.getY(), barFrame.getWidth(), barFrame.getHeight());
		// one pixel wide gold strip used as the progress bar fill
		PixelMap pixels = new PixelMap(1, (int) barFrame.getHeight(), PixelMap.Format.RGBA8888);
		Color gold = UiConstants.gold;
		pixels.setColor(gold);
		pixels.fill();
		GameTexture knobTexture = new GameTexture(pixels);
		disposables.add(knobTexture);
		TextureDrawable knob = new TextureDrawable(new ImageRegion(knobTexture));
		// The pixel map can be disposed once the texture is made; the texture itself is released
		// through disposables.
		pixels.dispose();
		ProgressBar.ProgressBarStyle style = new ProgressBar.ProgressBarStyle();
		style.knobBefore = knob;
		ProgressBar bar = progressBar = new ProgressBar(0.0f, UiConstants.maxPoints, 1.0f, false, style);
		barTable.add(bar).expandX().fill();
		// The bar starts at targetScore, the running points without the unfailing 20000. The
		// unfailing sequence later animates it up to totalPoints.
		progressBar.setValue(MathHelper.clampInt(targetScore, 0, UiConstants.maxPoints));
		displayedScore = MathHelper.clampInt(targetScore, 0, UiConstants.maxPoints);
		barContainer.setBackground(app.skin.getDrawable("gold"));
		barContainer.addAction(UiActions.alpha(0.5f));
		resultsTable.addActor(barContainer);
		// The strip shows the old best as a share of the frame width: it fills half the frame when
		// highScore is half of maxPoints.
		barContainer.setBounds(barFrame.getX(), barFrame.getY(), barFrame.getWidth() * highScore / UiConstants.maxPoints, barFrame.getHeight());
		barContainer.toBack();
		stage.addActor(barOverlay);
		barOverlay.setBounds(barFrame.getX(), barFrame.getY(), barFrame.getWidth(), barFrame.getHeight());
		barOverlay.toFront();
		barOverlay.add().expandX();
		Stack coinStack = new Stack();
		Label coinBack = new Label("B", app.skin, "big-icons");
		coinBack.setColor(gold);
		coinBack.setAlignment(1);
		coinStack.add(coinBack);
		Label coinFront = new Label("$", app.skin, "big-icons");
		coinFront.setColor(UiConstants.coinColor);
		coinFront.setAlignment(1);
		coinFront.toFront();
		coinStack.add(coinFront);
		barOverlay.add(coinStack).height(screenHeight / 16).width(screenHeight / 16).padRight(screenWidth / 50);
		scoreLabel = new Label("0", app.skin, "caps");
		barOverlay.add(scoreLabel);
		barOverlay.add().expandX();
		Table plusTable = new Table();
		stage.addActor(plusTable);
		plusTable.setBounds(barFrame.getX(), barFrame.getY(), barFrame.getWidth(), barFrame.getHeight());
		plusTable.toFront();
		plusLabel = new Label("+200", app.skin, "caps");
		plusTable.right();
		plusTable.add(plusLabel).padRight(padding);
		plusLabel.setVisible(false);
		buildBottomBar();
		// The menu button moves up and the result button moves down by one button height plus
		// padding, out of view until discover.
		returnMenuButton.setPosition(returnMenuButton.getX(), returnMenuButton.getY() + screenHeight / 12 + tinyPadding);
		showResultButton.setPosition(showResultButton.getX(), showResultButton.getY() - screenHeight / 12 - tinyPadding);
		// Panels start one screen width plus two paddings off screen. Sliding by slideDistance
		// brings each to x = 2 × padding, the margin that panelWidth leaves.
		leftPanel.setPosition(slideDistance + padding * 2, leftPanel.getY());
		rightPanel.setPosition(-slideDistance + padding * 2, rightPanel.getY());
		bottomPanel.setPosition(slideDistance + padding * 2, bottomPanel.getY());
		discoverButton.setPosition(-slideDistance + padding * 2, discoverButton.getY());
		returnButton.setPosition(slideDistance + padding * 2, returnButton.getY());
		barFrame.setPosition(-slideDistance + padding * 2, barFrame.getY());
		barTable.setPosition(-slideDistance + padding * 2, barFrame.getY());
		barContainer.setPosition(-slideDistance + padding * 2, barFrame.getY());
		barOverlay.setPosition(-slideDistance + padding * 2, barFrame.getY());
		gameOverPanel.setBackground(app.skin.getDrawable("green-fat-border"));
		Color success = UiConstants.successColor;
		completeLabel.setColor(success);
		float average = bestTimePerCity;
		// The average is colored success up to 40 seconds, accent up to 80, warning up to 120, and
		// error above that.
		if (average <= 40.0f) {
			averageLabel.setColor(success);
		} else {
			averageLabel.setColor(average <= 80.0f ? UiConstants.accentColor : average <= 120.0f ? UiConstants.warningColor : UiConstants.errorColor);
		}
		stage.unfocusAll();
		stage.draw();
		float awardY = screenHeight * 0.75f;
		// awardY is three quarters of the screen height. The icon row moves up half the distance
		// between its center and that height.
		float iconsShift = (awardY - continentIcons.getY() - continentIcons.getHeight() * 0.5f) * 0.5f;
		resultsTable.addAction(UiActions.fadeOut(0.0f));
		stage.unfocusAll();
		resetTimeBar();
		pointsRow.addAction(UiActions.sequence3(UiActions.delay(-0.5f), UiActions.fadeOut(0.5f), UiActions.hide()));
		progressTable.addAction(UiActions.sequence3(UiActions.delay(-0.5f), UiActions.fadeOut(0.5f), UiActions.hide()));
		timeLabel.addAction(UiActions.sequence3(UiActions.delay(-0.5f), UiActions.fadeOut(0.5f), UiActions.hide()));
		timeRow.addAction(UiActions.sequence3(UiActions.delay(-0.5f), UiActions.fadeOut(0.5f), UiActions.hide()));
		// In an unfailing game the icons stay, because they later fly to the center for the award.
		// Otherwise they fade out 3.5 seconds after moving.
		if (unfailing) {
			continentIcons.addAction(UiActions.sequence2(UiActions.delay(-1.0f), UiActions.moveBy(0.0f, iconsShift, 1.0f)));
		} else {
			continentIcons.addAction(UiActions.sequence5(UiActions.delay(-1.0f), UiActions.moveBy(0.0f, iconsShift, 1.0f), UiActions.delay(3.5f), UiActions.fadeOut(1.0f), UiActions.hide()));
		}
		// Shows the panel, fades the results in over one second, tints and starts the fireworks,
		// and calls app.extras.onGameCompleted 3.5 seconds later.
		resultsTable.addAction(UiActions.sequence(UiActions.delay(0.0f), UiActions.run(new Runnable() {
			@Override
			public void run() {
				getGameOverPanel(GameScreen8.this).setVisible(true);
				app.soundHolder.setSoundVolume(app.soundHolder.awardSound);
			}
		}), UiActions.fadeIn(1.0f), UiActions.run(new Runnable() {
			@Override
			public void run() {
				// tint the six firework emitters slightly brighter than the continent colors
				float[] colors = ((ParticleEmitter) app.fireworksEffect.getEmitters().get(0)).getTint().getColors();
				Color accent = UiConstants.accentColor;
				// Each channel is raised by 0.1 and clamped to 1.
				colors[0] = MathHelper.clamp(accent.r + 0.1f, 0.0f, 1.0f);
				colors[1] = MathHelper.clamp(accent.g + 0.1f, 0.0f, 1.0f);
				colors[2] = MathHelper.clamp(accent.b + 0.1f, 0.0f, 1.0f);
				float[] colors1 = ((ParticleEmitter) app.fireworksEffect.getEmitters().get(1)).getTint().getColors();
				Color spark = UiConstants.sparkColor;
				colors1[0] = MathHelper.clamp(spark.r + 0.1f, 0.0f, 1.0f);
				colors1[1] = MathHelper.clamp(spark.g + 0.1f, 0.0f, 1.0f);
				colors1[2] = MathHelper.clamp(spark.b + 0.1f, 0.0f, 1.0f);
				float[] colors2 = ((ParticleEmitter) app.fireworksEffect.getEmitters().get(2)).getTint().getColors();
				Color successColor = UiConstants.successColor;
				colors2[0] = MathHelper.clamp(successColor.r + 0.1f, 0.0f, 1.0f);
				colors2[1] = MathHelper.clamp(successColor.g + 0.1f, 0.0f, 1.0f);
				colors2[2] = MathHelper.clamp(successColor.b + 0.1f, 0.0f, 1.0f);
				float[] colors3 = ((ParticleEmitter) app.fireworksEffect.getEmitters().get(3)).getTint().getColors();
				Color europe = Color.CYAN;
				colors3[0] = MathHelper.clamp(europe.r + 0.1f, 0.0f, 1.0f);
				colors3[1] = MathHelper.clamp(europe.g + 0.1f, 0.0f, 1.0f);
				colors3[2] = MathHelper.clamp(europe.b + 0.1f, 0.0f, 1.0f);
				float[] colors4 = ((ParticleEmitter) app.fireworksEffect.getEmitters().get(4)).getTint().getColors();
				Color error = UiConstants.errorColor;
				colors4[0] = MathHelper.clamp(error.r + 0.1f, 0.0f, 1.0f);
				colors4[1] = MathHelper.clamp(error.g + 0.1f, 0.0f, 1.0f);
				colors4[2] = MathHelper.clamp(error.b + 0.1f, 0.0f, 1.0f);
				float[] colors5 = ((ParticleEmitter) app.fireworksEffect.getEmitters().get(5)).getTint().getColors();
				Color warning = UiConstants.warningColor;
				colors5[0] = MathHelper.clamp(warning.r + 0.1f, 0.0f, 1.0f);
				colors5[1] = MathHelper.clamp(warning.g + 0.1f, 0.0f, 1.0f);
				colors5[2] = MathHelper.clamp(warning.b + 0.1f, 0.0f, 1.0f);
				app.fireworksEffect.start();
			}
		}), UiActions.delay(3.5f), UiActions.run(new Runnable() {
			@Override
			public void run() {
				app.extras.onGameCompleted();
			}
		})));
		// Unfailing award: the icons gather at the center, then the award image bounces in, scales
		// up, and fades out.
		if (unfailing) {
			ObjectList icons = new ObjectList<>(12);
			Iterator iterator = continentIcons.getChildren().iterator();
			while (iterator.hasNext()) {
				icons.add((Actor) iterator.next());
			}
			for (Object child : icons) {
				Actor icon = (Actor) child;
				// Moves each icon so its center reaches the horizontal screen center and rises by
				// iconsShift, over 1.2 seconds after a 4.5-second wait.
				icon.addAction(UiActions.sequence3(UiActions.delay(4.5f), UiActions.moveByEased(screenWidth / 2 - continentIcons.getX() - icon.getX(1), iconsShift, 1.2f, Interpolations.fade), UiActions.hide()));
			}
			TextureRegion region = app.skin.getRegion("graduate_award");
			float ratio = region.getRegionWidth() * 1.0f / region.getRegionHeight();
			float awardHeight = screenHeight / 24;
			Image award = new Image(app.skin, "graduate_award");
			award.setColor(UiConstants.gold);
			award.setHeight(awardHeight);
			// The width follows the region's aspect ratio at a height of one 24th of the screen.
			award.setWidth(awardHeight * ratio);
			award.setOrigin(1);
			award.setVisible(false);
			hudTable.addActor(award);
			award.setPosition(screenWidth / 2, awardY, 1);
			Action[] steps = new Action[8];
			steps[0] = UiActions.delay(5.7f);
			steps[1] = UiActions.run(new Runnable() {
				@Override
				public void run() {
					app.soundHolder.setSoundVolume(app.soundHolder.awardSound);
				}
			});
			steps[2] = UiActions.show();
			float centerX = screenWidth * 0.5f;
			float centerY = screenHeight * 0.5f;
			// After 5.7 seconds, the image bounces to the screen center while scaling up by 2.5
			// over 1.2 seconds.
			steps[3] = UiActions.parallel(UiActions.moveToAlignedEased(centerX, centerY, 1, 1.2f, Interpolations.bounce), UiActions.scaleByEased(2.5f, 2.5f, 1.2f, Interpolations.bounce));
			steps[4] = UiActions.run(new Runnable() {
				@Override
				public void run() {
					app.awardEffect.start();
				}
			});
			steps[5] = UiActions.delay(2.1f);
			steps[6] = UiActions.fadeOut(1.5f);
			steps[7] = UiActions.hide();
			award.addAction(UiActions.sequence(steps));
		}
		// resultsDelay is 10.5 seconds when the award plays and 5.0 seconds otherwise.
		float resultsDelay = 4.5f + (unfailing ? 6.0f : 0.5f);
		leftPanel.addAction(UiActions.sequence3(UiActions.delay(resultsDelay), UiActions.run(new Runnable() {
			@Override
			public void run() {
				app.soundHolder.setSoundVolume(app.soundHolder.slideSound);
			}
		}), UiActions.moveByEased(-slideDistance, 0.0f, animDuration, Interpolations.smooth)));
		barFrame.addAction(UiActions.sequence2(UiActions.delay(resultsDelay), UiActions.moveByEased(slideDistance, 0.0f, animDuration, Interpolations.smooth)));
		barTable.addAction(UiActions.sequence2(UiActions.delay(resultsDelay), UiActions.moveByEased(slideDistance, 0.0f, animDuration, Interpolations.smooth)));
		barContainer.addAction(UiActions.sequence2(UiActions.delay(resultsDelay), UiActions.moveByEased(slideDistance, 0.0f, animDuration, Interpolations.smooth)));
		barOverlay.addAction(UiActions.sequence2(UiActions.delay(resultsDelay), UiActions.moveByEased(slideDistance, 0.0f, animDuration, Interpolations.smooth)));
		rightPanel.addAction(UiActions.sequence3(UiActions.delay(resultsDelay + 2.0f), UiActions.run(new Runnable() {
			@Override
			public void run() {
				app.soundHolder.setSoundVolume(app.soundHolder.slideSound);
			}
		}), UiActions.moveByEased(slideDistance, 0.0f, animDuration, Interpolations.smooth)));
		if (unfailing) {
			// In an unfailing game, once the bottom panel is in, the big icon blinks, "+20000"
			// appears, and the bar animates to totalPoints over 2 seconds with the progress sound.
			bottomPanel.addAction(UiActions.sequence(UiActions.delay(resultsDelay + 4.0f), UiActions.run(new Runnable() {
				@Override
				public void run() {
					app.soundHolder.setSoundVolume(app.soundHolder.slideSound);
				}
			}), UiActions.moveByEased(-slideDistance, 0.0f, animDuration, Interpolations.smooth), UiActions.run(new Runnable() {
				@Override
				public void run() {
					app.soundHolder.setSoundVolume(app.soundHolder.bonusSound);
					getBigIconLabel(GameScreen8.this).addAction(BlinkActions.create(BlinkActions.BlinkType.APPEAR_FAST_BLINK));
					getPlusLabel(GameScreen8.this).setText("+20000");
					getPlusLabel(GameScreen8.this).addAction(UiActions.sequence3(UiActions.fadeOut(0.0f), UiActions.show(), UiActions.fadeIn(0.5f)));
				}
			}), UiActions.delay(0.2f), UiActions.run(new Runnable() {
				@Override
				public void run() {
					app.soundHolder.loop(app.soundHolder.progressSound);
					getProgressBar(GameScreen8.this).setAnimateDuration(2.0f);
					getProgressBar(GameScreen8.this).setValue((int) totalPoints);
					setDisplayedScore(GameScreen8.this, (int) totalPoints);
				}
			}), UiActions.delay(2.0f), UiActions.run(new Runnable() {
				@Override
				public void run() {
					app.soundHolder.stop(app.soundHolder.progressSound);
					getPlusLabel(GameScreen8.this).addAction(UiActions.sequence2(UiActions.fadeOut(0.5f), UiActions.hide()));
				}
			})));
		} else {
			bottomPanel.addAction(UiActions.sequence3(UiActions.delay(resultsDelay + 4.0f), UiActions.run(new Runnable() {
				@Override
				public void run() {
					app.soundHolder.setSoundVolume(app.soundHolder.slideSound);
				}
			}), UiActions.moveByEased(-slideDistance, 0.0f, animDuration, Interpolations.smooth)));
		}
		float points = totalPoints;
		// Headline choice: reaching maxPoints wins, then equalling the old best, then beating it.
		// Lower totals keep the GAME_COMPLETED title.
		if ((int) points >= UiConstants.maxPoints) {
			completeLabel.addAction(UiActions.sequence3(UiActions.delay(4.0f + resultsDelay + animDuration + 2.0f), UiActions.fadeOut(0.25f), UiActions.run(new Runnable() {
				@Override
				public void run() {
					TaskTimer.instance().schedule(new TaskTimer.Task() {
						@Override
						public void run() {
							app.soundHolder.setSoundVolume(app.soundHolder.highscoreSound);
						}
					}, 0.2f);
					Label headline = new Label(app.bundle.get("MAX_POINTS"), app.skin, "huge");
					headline.setColor(getCompleteLabel(GameScreen8.this).getColor());
					headline.setAlignment(1);
					// Clearing hudTable removes the HUD rows, leaving only the new headline at the
					// top.
					getHudTable(GameScreen8.this).clear();
					getHudTable(GameScreen8.this).top();
					Cell cell = getHudTable(GameScreen8.this).add(headline).height(titleHeight);
					cell.padTop(tinyPadding + smallPadding * 2).padBottom(padding).expandX().fill();
					headline.addAction(UiActions.fadeOut(0.0f));
					headline.addAction(BlinkActions.create(BlinkActions.BlinkType.FOREVER_BLINK));
				}
			})));
		} else if ((int) points == highScore) {
			completeLabel.addAction(UiActions.sequence3(UiActions.delay(4.0f + resultsDelay + animDuration + 2.0f), UiActions.fadeOut(0.25f), UiActions.run(new Runnable() {
				@Override
				public void run() {
					TaskTimer.instance().schedule(new TaskTimer.Task() {
						@Override
						public void run() {
							app.soundHolder.setSoundVolume(app.soundHolder.highscoreSound);
						}
					}, 0.2f);
					Label headline = new Label(app.bundle.get("REPEAT_OF_HIGHSCORE"), app.skin, "huge");
					headline.setColor(getCompleteLabel(GameScreen8.this).getColor());
					headline.setAlignment(1);
					getHudTable(GameScreen8.this).clear();
					getHudTable(GameScreen8.this).top();
					Cell cell = getHudTable(GameScreen8.this).add(headline).height(titleHeight);
					cell.padTop(tinyPadding + smallPadding * 2).padBottom(padding).expandX().fill();
					headline.addAction(UiActions.fadeOut(0.0f));
					headline.addAction(BlinkActions.create(BlinkActions.BlinkType.FOREVER_BLINK));
				}
			})));
		} else if ((int) points > highScore) {
			completeLabel.addAction(UiActions.sequence3(UiActions.delay(4.0f + resultsDelay + animDuration + 2.0f), UiActions.fadeOut(0.25f), UiActions.run(new Runnable() {
				@Override
				public void run() {
					TaskTimer.instance().schedule(new TaskTimer.Task() {
						@Override
						public void run() {
							app.soundHolder.setSoundVolume(app.soundHolder.highscoreSound);
						}
					}, 0.2f);
					Label headline = new Label(app.bundle.get("NEW_HIGHSCORE"), app.skin, "huge");
					headline.setColor(getCompleteLabel(GameScreen8.this).getColor());
					headline.setAlignment(1);
					getHudTable(GameScreen8.this).clear();
					getHudTable(GameScreen8.this).top();
					Cell cell = getHudTable(GameScreen8.this).add(headline).height(titleHeight);
					cell.padTop(tinyPadding + smallPadding * 2).padBottom(padding).expandX().fill();
					headline.addAction(UiActions.fadeOut(0.0f));
					headline.addAction(BlinkActions.create(BlinkActions.BlinkType.FOREVER_BLINK));
				}
			})));
		}
		// The discover and return buttons arrive six seconds after the first panel.
		float buttonsDelay = resultsDelay + 6.0f;
		discoverButton.addAction(UiActions.sequence3(UiActions.delay(buttonsDelay), UiActions.run(new Runnable() {
			@Override
			public void run() {
				app.soundHolder.setSoundVolume(app.soundHolder.slideSound);
				// One new attribute is shared by all solved bodies, so a color set on it applies
				// to every one of them at once.
				cityMarker = new ColorUtil(ColorUtil.DIFFUSE);
				for (CountryBody body : cityObjects) {
					if (body.solved) {
						body.materials.get(0).set(cityMarker);
						cityMarker.color.set(UiConstants.markerDefault);
					}
				}
			}
		}), UiActions.moveByEased(slideDistance, 0.0f, animDuration, Interpolations.smooth)));
		returnButton.addAction(UiActions.sequence2(UiActions.delay(buttonsDelay), UiActions.moveByEased(-slideDistance, 0.0f, animDuration, Interpolations.smooth)));
		SequenceAction actionTable = UiActions.newSequence();
		// The buttons become touchable once their slide is over, and gameCompleted is cleared at
		// the same moment.
		actionTable.addAction(UiActions.delay(animDuration + 6.0f + resultsDelay));
		actionTable.addAction(UiActions.run(new Runnable() {
			@Override
			public void run() {
				getDiscoverButton(GameScreen8.this).setTouchable(TouchMode.enabled);
				getReturnButton(GameScreen8.this).setTouchable(TouchMode.enabled);
				gameCompleted = false;
			}
		}));
		stage.addAction(actionTable);
		stage.unfocusAll();
	}

	/**
	 * Draws one frame: the rotating background, the globe models with frustum culling, the
	 * effects, the labels and the particles. It then advances the game state for the current mode
	 * and moves the animated time, points and countdown counters toward their targets before
	 * acting and drawing the stage.
	 */
	@Override
	public void render(float delta) {
		// The step is capped at 1/30 of a second, so a long frame moves timers and animations no
		// further than that: a delta of 0.1 becomes 0.0333.
		float step = Math.min(0.033333335f, delta);
		time += step;
		globeController.update(step);
		GameHolder.gl.glClear(16640);
		frameBuffer.begin();
		// The background rotates by 0.8 degrees per second of animation time about its center.
		frameBuffer.draw(backgroundRegion, offsetX, offsetY, halfTileSize, halfTileSizeY, tileSizeMax, tileSizeMax, 1.0f, 1.0f, time * 0.8f);
		frameBuffer.end();
		GameHolder.gl.glEnable(3042);
		effects.drawBackground();
		modelBatch.begin(camera);
		for (CountryActor terrain : terrainObjects) {
			if (camera.frustum.boundsInFrustum(terrain.boundingBox)) {
				modelBatch.render(terrain);
			}
		}
		for (CountryBody city : cityObjects) {
			if (camera.frustum.boundsInFrustum(city.bounds)) {
				modelBatch.render(city);
			}
		}
		for (CountryActor border : borderObjects) {
			if (!camera.frustum.boundsInFrustum(border.boundingBox)) {
				continue;
			}
			modelBatch.render(border);
		}
		// Markers are drawn without a frustum test.
		for (ModelInstance marker : markers) {
			modelBatch.render(marker);
		}
		modelBatch.end();
		GameHolder.gl.glEnable(3042);
		effects.drawGlow();
		effects.drawAtmosphere();
		// Draws the selected body and its border again with line width 2, so the highlight stands
		// out over the globe.
		if (highlightedBorder != null) {
			// draw the selection again on top with thicker lines
			GameHolder.gl.glClear(256);
			GameHolder.gl.glLineWidth(2.0f);
			modelBatch.begin(camera);
			modelBatch.render(selectedCity);
			modelBatch.render(highlightedBorder);
			modelBatch.end();
			GameHolder.gl.glLineWidth(1.0f);
			GameHolder.gl.glEnable(3042);
		}
		effects.drawOverlay();
		spriteBatch.begin();
		// Country names are drawn only when the camera is closer than 70. Each name also needs its
		// body within labelDistance and the camera closer than that body's distToAnnotate.
		if (OrbitCameraController.cameraDistance < 70.0f) {
			for (CountryBody city : cityList) {
				tmpVector.set(camera.position);
				if (tmpVector.sub(city.center).len() < labelDistance && OrbitCameraController.cameraDistance < city.distToAnnotate) {
					tmpVector.set(city.center);
					camera.project(tmpVector);
					app.fonts.countryFont.draw(spriteBatch, city.name.toUpperCase(), tmpVector.x, tmpVector.y, 0.0f, 1, false);
					city.billboard.setCenter(tmpVector.x, tmpVector.y + fontSize);
					city.billboard.draw(spriteBatch);
				}
			}
			tmpVector.set(camera.position);
			// Fixed point on the globe that gets its own label from the bundle.
			Vector3 emptyRegion = new Vector3(3.934f, 26.414f, -13.668f);
			if (tmpVector.sub(emptyRegion).len() < labelDistance) {
				tmpVector.set(emptyRegion);
				camera.project(tmpVector);
				app.fonts.countryFont.draw(spriteBatch, app.bundle.get("no_civilized_states_here"), tmpVector.x, tmpVector.y, 0.0f, 1, false);
			}
		}
		app.tapEffect.draw(spriteBatch, step);
		app.continentEffect.draw(spriteBatch, step);
		app.awardEffect.draw(spriteBatch, step);
		app.fireworksEffect.draw(spriteBatch, step);
		spriteBatch.end();

		// Three modes: the game is running, the results are showing, or the player is exploring
		// after the game.
		if (!gameFinished) {
			if (roundOver) {
				elapsedSeconds += step;
				totalTime += step;
				// The countdown is clamped to exactly 5, so the equality test fires. timeUpFlag
				// keeps timeUp from acting again on the following frames.
				float remaining = displayedTotalTime;
				if (remaining == 5.0f) timeUp();
				else displayedTotalTime = Math.max(5.0f, remaining - step);
			}
			GameHolder.gl.glEnable(3042);
			float shown = displayedDistance;
			// The timer effect is drawn only while the shown countdown is above zero.
			if (shown > 0.0f) effects.drawTimer(shown);
			effects.drawHud();
			spriteBatch.begin();
			// While the countdown runs the dice animate over the progress square. After the
			// answer, the solved city's label is drawn next to its location, on the side given by
			// labelRight.
			if (roundOver && !timeUpFlag) {
				spriteBatch.draw((TextureRegion) diceAnimation.getKeyFrame(time, true), photoX, photoY, sideOffset, sideOffset);
			} else if (currentCity.solved) {
				tmpVector.set(camera.position);
				if (tmpVector.sub(currentCity.location).len() < labelDistance) {
					tmpVector.set(currentCity.location);
					camera.project(tmpVector);
					CityData city = currentCity;
					if (!city.labelRight) {
						app.fonts.cityFont.draw(spriteBatch, city.mapLabel, tmpVector.x, tmpVector.y, 0.0f, 8, false);
					} else {
						app.fonts.cityFont.draw(spriteBatch, city.mapLabel, tmpVector.x, tmpVector.y, 0.0f, 16, false);
					}
				}
			}
			spriteBatch.end();
		} else if (resultShown) {
			orbitCamera(step);
			// scoreLabel follows the bar's animation up to displayedScore.
			if (progressBar.getVisualValue() <= displayedScore) {
				scoreLabel.setText("" + (int) progressBar.getVisualValue());
			}
		} else {
			spriteBatch.begin();
			for (CityData city : markedCities) {
				tmpVector.set(camera.position);
				if (tmpVector.sub(city.location).len() < labelDistance && OrbitCameraController.cameraDistance < selectedCity.distToAnnotate) {
					tmpVector.set(city.location);
					camera.project(tmpVector);
					if (city.failed) {
						app.fonts.cityFont.setColor(UiConstants.errorColor);
					} else {
						app.fonts.cityFont.setColor(UiConstants.accentColor);
					}
					if (!city.labelRight) {
						app.fonts.cityFont.draw(spriteBatch, city.mapLabel, tmpVector.x, tmpVector.y, 0.0f, 8, false);
					} else {
						app.fonts.cityFont.draw(spriteBatch, city.mapLabel, tmpVector.x, tmpVector.y, 0.0f, 16, false);
					}
				}
			}
			spriteBatch.end();
		}

		// Total time counts up at 50 seconds per second, so a 120-second penalty takes 2.4 seconds
		// to show.
		float shownTime = displayedTime;
		float total = totalTime;
		if ((int) shownTime < (int) total) {
			int seconds = (int) (displayedTime = Math.min(total, shownTime + 50.0f * step));
			displaySeconds = seconds;
			displayMinutes = seconds / 60 % 60;
			displayHours = seconds / 3600;
			displaySeconds = seconds % 60;
			timeText = displayHours == 0
					? String.format("%2$02d:%3$02d", displayHours, displayMinutes, displaySeconds)
					: String.format("%1$d:%2$02d:%3$02d", displayHours, displayMinutes, displaySeconds);
			timeLabel.setText(timeText);
		}
		// Points count up at pointsPerSecond. A 38-point answer takes about half a second at 80,
		// and a 2000-point bonus about 2.9 seconds at 700.
		int target = targetScore;
		float shownPoints = displayedPoints;
		if (target > (int) shownPoints) {
			displayedPoints = Math.min(target, shownPoints + pointsPerSecond * step);
			pointsRunningLabel.setText("" + (int) displayedPoints);
		}
		// The shown countdown falls toward the real one at 80 per second and is displayed rounded
		// up.
		float countdown = displayedTotalTime;
		float shownCountdown = displayedDistance;
		if (countdown < shownCountdown) {
			float value = displayedDistance = Math.max(countdown, shownCountdown - 80.0f * step);
			distanceLabel.setText(String.format("%.0f", Double.valueOf(Math.ceil(value))));
		}
		// The stage acts with the capped step, like the rest of the frame.
		stage.act(step);
		stage.draw();
	}

	/**
	 * Plays the completion sequence for a continent; the gameComplete parameter carries the
	 * continent's flawless flag. It adds the continent's icon to the row and pops a large copy of
	 * it at the screen center, which flies into the icon's slot while lastCityLabel shows the
	 * message. With delay 4.5, wait is 0.875, grow 0.5625, hold 2.25, settle 1.125 and the label
	 * fade 1.6875 seconds.
	 */
	public void completeContinent (String continent, float delay, boolean gameComplete) {
		Color color;
		int symbol;
		String key;
		switch (continent) {
			case "af":
				color = UiConstants.accentColor;
				symbol = 69;
				key = gameComplete ? "AF_COMPLETED_WF" : "AF_COMPLETED";
				break;
			case "as":
				color = UiConstants.asiaColor;
				symbol = 70;
				key = gameComplete ? "AS_COMPLETED_WF" : "AS_COMPLETED";
				break;
			case "au":
				color = UiConstants.successColor;
				symbol = 71;
				key = gameComplete ? "AU_COMPLETED_WF" : "AU_COMPLETED";
				break;
			case "eu":
				color = Color.CYAN;
				symbol = 72;
				key = gameComplete ? "EU_COMPLETED_WF" : "EU_COMPLETED";
				break;
			case "na":
				color = UiConstants.northAmericaColor;
				symbol = 73;
				key = gameComplete ? "NA_COMPLETED_WF" : "NA_COMPLETED";
				break;
			case "sa":
				color = UiConstants.southAmericaColor;
				symbol = 74;
				key = gameComplete ? "SA_COMPLETED_WF" : "SA_COMPLETED";
				break;
			default:
				return;
		}
		// The message key gets the _WF suffix for a flawless completion.
		lastCityLabel.setText(app.bundle.get(key));
		app.setContinentEffectColor(color);
		Label continentIcon = new Label(String.valueOf((char) symbol), app.skin, "icons-clear");
		continentIcons.add(continentIcon).height(cityCellHeight);
		// Drawing lays out the new icon so its slot position can be read.
		stage.draw();
		float targetX = continentIcon.getX();
		float targetY = continentIcon.getY();
		// a big copy of the icon pops up in the screen center and flies into its slot
		Image continentImage = new Image(UiConstants.glyphDrawable(app.fonts.iconFont, (char) symbol));
		// The image is colored locked when the continent was not completed flawless.
		continentImage.setColor(!gameComplete ? UiConstants.lockedColor : color);
		continentIcons.addActor(continentImage);
		continentImage.setOrigin(1);
		continentImage.setVisible(false);
		Action[] steps = new Action[9];
		// The image is a child of continentIcons, so the row's position is subtracted to reach the
		// screen center.
		steps[0] = UiActions.moveToAligned(-continentIcons.getX() + screenWidth / 2, -continentIcons.getY() + screenHeight * 0.5f, 1, 0.0f);
		steps[1] = UiActions.scaleTo(0.1f, 0.1f, 0.0f);
		float settle = 0.25f * delay;
		float wait = 2.0f - settle;
		steps[2] = UiActions.delay(wait);
		steps[3] = UiActions.show();
		steps[4] = UiActions.run(new Runnable() {
			@Override
			public void run () {
				app.soundHolder.setSoundVolume(app.soundHolder.awardSound);
			}
		});
		float grow = 0.125f * delay;
		steps[5] = UiActions.scaleToEased(1.5f, 1.5f, grow, Interpolations.smooth);
		steps[6] = UiActions.run(new Runnable() {
			@Override
			public void run () {
				app.continentEffect.start();
			}
		});
		float hold = delay * 0.5f;
		steps[7] = UiActions.delay(hold);
		steps[8] = UiActions.parallel(UiActions.scaleToEased(1.0f, 1.0f, settle, Interpolations.smooth),
				UiActions.moveToAlignedEased(targetX, targetY + continentIcons.getHeight() * 0.5f, 8, settle, Interpolations.smooth));
		continentImage.addAction(UiActions.sequence(steps));
		// Clears any running message before the completion text starts its own fade.
		hideLastCityLabel();
		Action[] labelSteps = new Action[7];
		labelSteps[0] = UiActions.fadeOut(0.0f);
		labelSteps[1] = UiActions.delay(wait);
		labelSteps[2] = UiActions.show();
		labelSteps[3] = UiActions.fadeIn(grow);
		labelSteps[4] = UiActions.delay(hold);
		float fade = 0.375f * delay;
		labelSteps[5] = UiActions.fadeOut(fade);
		labelSteps[6] = UiActions.hide();
		lastCityLabel.addAction(UiActions.sequence(labelSteps));
		// For a flawless continent, 2000 points go into totalPoints at once, but targetScore rises
		// only when the bonus label fades in, and the counter then runs at 700 points per second.
		if (gameComplete) {
			totalPoints += 2000.0f;
			bonusTable.addAction(UiActions.sequence(UiActions.fadeOut(0.0f), UiActions.delay(wait), UiActions.show(), UiActions.fadeIn(grow), UiActions.run(new Runnable() {
				@Override
				public void run () {
					setRound(GameScreen8.this, 700);
					targetScore += 2000;
				}
			}), UiActions.delay(hold), UiActions.fadeOut(fade), UiActions.hide()));
		}
	}

	@Override
	public void returnToMenu() {
		// Detaching input first keeps touches from reaching this screen while it is replaced.
		GameHolder.audio.setInputProcessor(null);
		// Clearing TaskTimer stops pending round and game-over tasks from running after the
		// switch.
		TaskTimer.instance().clear();
		app.soundHolder.stop(app.soundHolder.heartbeatSound);
		app.soundHolder.stop(app.soundHolder.progressSound);
		app.soundHolder.setSoundVolume(app.soundHolder.clickSound);
		if (settings.vibrationEnabled) GameHolder.audio.vibrate(75);
		ScreenManager mainGame = this.mainGame;
		mainGame.setScreen(new AuraScreen3(mainGame, userName));
	}

	/**
	 * Casts a ray from the touch point into the collision world. During a round, a hit pauses the
	 * countdown and is scored by onCityTapped; after the game it selects a country to explore.
	 * Returns whether anything was hit.
	 */
	@Override
	public boolean pick(int screenX, int screenY) {
		Camera pickCamera = camera;
		float x = screenX;
		Ray pickRay = pickCamera.getPickRay(x, screenY);
		if ((hitObject = picker.pick(rayHitWorld, pickRay)) != null) {
			// The tap effect uses a bottom-left origin, so the touch Y is flipped.
			app.tapEffect.setPosition(x, screenHeight - screenY);
			app.soundHolder.setSoundVolume(app.soundHolder.clickSound);
			if (settings.vibrationEnabled) GameHolder.audio.vibrate(75);
			if (!gameFinished) {
				// During a round the countdown pauses until the outcome of the tap restarts it or
				// the round ends.
				globeController.allowPan = false;
				roundOver = false;
				progressTable.setVisible(true);
				onCityTapped(hitObject);
			} else {
				onSelectCity(hitObject);
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean isResultAnimating() {
		return gameCompleted;
	}

	@Override
	public boolean isRoundActive() {
		return roundOver;
	}

	/**
	 * Ends the tapping phase of a round when the countdown reaches its floor. The first call per
	 * round pads the elapsed time, detaches globe input so the answer must come from the choice
	 * buttons, and slides the buttons in; later calls return early until finishRound clears
	 * timeUpFlag.
	 */
	@Override
	public void timeUp() {
		if (timeUpFlag) return;
		app.soundHolder.setSoundVolume(app.soundHolder.clickSound);
		if (settings.vibrationEnabled) GameHolder.audio.vibrate(75);
		OrbitCameraController controller = globeController;
		controller.allowPan = false;
		sceneManager.detach(controller);
		timeUpFlag = true;
		pointsLabel.setText("" + cityCount);
		progressTable.setVisible(true);
		// Both clocks are padded up to at least 55 seconds: 40 elapsed adds 15 to reach 55, while
		// 70 is left unchanged.
		totalTime += Math.max(0.0f, 55.0f - elapsedSeconds);
		float elapsed = elapsedSeconds;
		elapsedSeconds = elapsed + Math.max(0.0f, 55.0f - elapsed);
		// The countdown is parked at its floor of 5 while the choices are shown.
		displayedTotalTime = 5.0f;
		resetTimeBar();
		timeRow.addAction(UiActions.sequence2(BlinkActions.create(BlinkActions.BlinkType.DISAPPEAR_DANGER_BLINK), UiActions.run(new Runnable () {
			@Override
			public void run () {
				startBlink();
			}
		})));
		showChoices();
	}

	@Override
	public boolean touchesTimer(float x, float y) {
		// Converts the touch Y to a bottom-left origin before testing the top-left circle.
		return tapRegion.contains(x, screenHeight - y);
	}

	@Override
	public void skipFrames(float frames) {
		// Runs whole one-second stage steps against a float bound, so 2.5 gives three steps.
		for (int i = 0; i < frames; i++) {
			stage.act(1.0f);
		}
	}

	@Override
	public boolean touchesProgress(float x, float y) {
		// Converts the touch Y to a bottom-left origin before testing the top-right circle.
		return returnRegion.contains(x, screenHeight - y);
	}

	// Screen.hide: the screen manager hides this screen when it shows the next one; dispose saves the
	// running totals and releases the resources.
	@Override
	public void hide() {
		dispose();
	}

	// MenuController's members, by the order GameInputHandler / GameScreenInputListener call them.
	@Override
	public void nextCity() {
		nextRound();
	}

	@Override
	public boolean isInside(int x, int y) {
		return pick(x, y);
	}

	@Override
	public boolean isVisible() {
		return isResultAnimating();
	}

	@Override
	public boolean isExpanded() {
		return isRoundActive();
	}

	@Override
	public void collapse() {
		timeUp();
	}

	@Override
	public boolean isOnCloseButton(float x, float y) {
		return touchesTimer(x, y);
	}

	@Override
	public void setProgress(float progress) {
		// The progress value is used as a count of one-second stage steps.
		skipFrames(progress);
	}

	@Override
	public boolean isOnMenuArea(float x, float y) {
		return touchesProgress(x, y);
	}

	/**
	 * Text button that also carries the id of the country it stands for; onGuess compares that id
	 * with the current city's country.
	 */
	public class CityButton extends TextButton {
		public String cityId;

		public CityButton(String text, TextButton.TextButtonStyle style) {
			super(text, style);
		}
	}
}
