/*
 * Runs one timed quiz game on a 3D globe: for each city at the head of cityList it slides in a
 * photo, counts down from up to 60 seconds, and waits for the player to tap the right country. A
 * tap goes from isInside through a ray pick into onCountryPicked. If the countdown reaches its
 * floor of 5, collapse brings in four answer buttons, whose clicks go to onAnswer and then
 * flyToTargetCity. Both paths update points, time and per-city database stats, then schedule
 * nextCity on the shared Timer, or saveResults and buildResultScreen once the list is empty.
 * Afterwards, taps call onCountryExplored for free exploration. Fields such as targetCity,
 * timerRunning, currentCity and the highlight pair are shared by all these steps, and render reads
 * them every frame.
 */
package unnamed;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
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
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import java.io.File;
import java.math.BigDecimal;
import java.util.Iterator;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GLTexture;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.viewport.ScalingViewport;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.math.Vector2;

public class GameScreen implements MenuController {

    // Rotated space background
    public static int backgroundSize;
    /**
     * Draw position of the square background, negative when the square is larger than the screen
     * side, so the square stays centred on the screen while render rotates it about
     * backgroundOriginX/Y; static, so every instance shares the values last written by
     * updateBackground.
     */
    public static int backgroundX;
    public static int backgroundY;
    public static int backgroundOriginX;
    public static int backgroundOriginY;
    /**
     * Sub-rectangle of the "space_square" atlas region that updateBackground picks: a centred crop
     * when the region is larger than the needed square, otherwise the whole region.
     */
    public static int regionX;
    public static int regionY;
    public static int regionWidth;
    public static int regionHeight;

    /**
     * Line height of the small font, set in show(); render lifts each country billboard by this
     * many pixels above the projected country name.
     */
    public int labelOffsetY;
    /**
     * Added to the 2.5 second wait before the next city task runs; onCountryPicked and onAnswer
     * reset it to zero before scheduling.
     */
    public float extraDelay;
    public RayPicker collisionPicker;
    public Texture cityTexture;
    public CityButton cityButtonRight;
    public btBroadphaseInterface broadphase;
    public btCollisionConfiguration collisionConfig;
    /**
     * Last collision object hit by the ray in isInside; its userData is cast to CountryBody by
     * both pick handlers.
     */
    public btCollisionObject pickedObject;
    public btCollisionWorld collisionWorld;
    public btDispatcher dispatcher;
    public Button goButton;
    public Container overlay;
    public Label cityNameLabel;
    public ProgressBar pointsBar;
    public TextButton discoverButton;
    /**
     * Built in show() from the "dice" atlas regions at 30 frames per second; render draws it in
     * the right corner while the countdown runs.
     */
    public Animation diceAnimation;
    /**
     * Orbit camera controller that is also an input processor in inputController; removing it from
     * the multiplexer freezes globe input, and it is added back when play resumes.
     */
    public OrbitCameraController world;
    /**
     * Circles around the right and left corner centres, created in show(); isOnMenuArea and
     * isOnCloseButton test against them after flipping y.
     */
    public HitArea hitArea;
    /**
     * City currently asked; nextCity always takes it from the head of cityList, and it is removed
     * from that list once answered.
     */
    public CityData targetCity;
    public PerspectiveCamera camera;
    public TextureRegion backgroundRegion;
    /**
     * Single cursor reused by every query, so each method overwrites it and a result is only
     * usable until the next query runs.
     */
    public QueryResult queryResult;
    public Settings gameSettings;
    public GameScreenInputListener gameInput;
    public OrthographicCamera uiCamera;
    public InputMultiplexer inputController;
    public GameAssets4 skin;
    public SpriteBatch batch;
    /**
     * Country body currently highlighted (picked, explored, or the target after a button answer);
     * render redraws it on top while highlightedBorder is set, and it is set to null whenever the
     * highlight is cleared.
     */
    public CountryBody currentCity;
    public ModelBatch modelBatch;
    public CityButton cityButtonLeft;
    public Button wikiButton;
    public Label lastCityLabel;
    public TextButton endMenuButton;
    public HitArea countryHitArea;
    /**
     * Formatted total game time, mm:ss below one hour and h:mm:ss from one hour on.
     */
    public String timeText;
    public SpriteBatch backgroundBatch;
    /**
     * The CountryBody from candidateCountries whose id equals targetCity.countryId; if nextCity
     * finds no match it keeps the previous city's value.
     */
    public CountryBody targetCountry;
    public CityButton cityButtonBottom;
    public Label pointsLabel;
    public TextButton returnMenuButton;
    public String cityLabelText;
    public CityButton cityButtonTop;
    public Container bonusContainer;
    public Label timerLabel;
    public Table photoPanel;
    public TextButton showResultButton;
    public Label capitalLabel;
    public Label cityTitleLabel;
    public Table resultTable;
    public Label timeLabel;
    public Table scoreTable;
    public Label roundLabel;
    public Table unfailingTable;
    public Label pointsBarLabel;
    public Table endTable;
    /**
     * Countdown for the current city, never below 5; in render, reaching exactly 5 triggers
     * collapse, and a correct globe pick scores its ceiling as points.
     */
    public float cityTimeLeft;
    public Label titleLabel;
    /**
     * Value shown on the timer label; render lowers it toward cityTimeLeft at 80 per second, so it
     * only moves down, and setting both equal shows a number instantly.
     */
    public float cityTimeShown;
    public Label populationLabel;
    /**
     * Seconds spent on the current city, including penalties; hide() stores it as bc_timer so a
     * resumed game can continue the same city.
     */
    public float elapsedSeconds;
    public Label bonusLabel;
    /**
     * Seconds already spent on the current city when its photo arrives; showCityPhoto copies it
     * into elapsedSeconds and derives the countdown from it, and it is zeroed after each finished
     * city so the next one starts fresh.
     */
    public float cityElapsed;
    public Label bonusLabelPopup;
    /**
     * Whole-game time in seconds: the running timer adds to it, a wrong globe pick adds 10, a
     * wrong button adds 120, and collapse tops the city up to 55.
     */
    public float totalSeconds;
    /**
     * Value shown in the time label; render raises it toward totalSeconds at 50 per second.
     */
    public float displayedSeconds;
    /**
     * Scratch parts of a split time, overwritten by each formatter.
     */
    public int secondsPart;
    public Table bonusPointsTable;
    public int minutesPart;
    public int hoursPart;
    /**
     * Maximum distance from the camera at which labels are drawn; setSpeed sets it to the given
     * distance minus 25.
     */
    public float labelRadius;
    /**
     * Shown as the denominator under the round counter in the right corner.
     */
    public int totalCities;
    /**
     * Best points before this game, read by saveResults before the record is updated, so the
     * result screen compares against the old value.
     */
    public int highscore;
    public Vector3 paleYellowVector;

    // Device Screen sizes & Globals
    public int screenWidth;
    public int screenHeight;
    public int halfScreenWidth;
    public int halfScreenHeight;
    public Vector2 screenSize;
    public Vector2 screenCenterPoint;
    /**
     * Sizes derived from screen width in the constructor so the layout scales with the device; the
     * worked numbers are at the assignments.
     */
    public final int iconSize;
    public final int ppuSize;
    public final int tinyGap;
    public final int gap;
    public final int padding;
    public final int panelScale;
    public int titleHeight;
    public int contentWidth;
    public final int cellHeight;
    public final float aspectRatio;
    public final int contentHeight;
    /**
     * Extra objects released by disposeResources after the skin, collision world, country bodies
     * and stage.
     */
    public ObjectList<Disposable> disposables;
    /**
     * Starts at 15 and grows by the clamped frame step; it drives both the background rotation
     * angle and the dice frame.
     */
    public float hoverTime;
    /**
     * Set once every city is finished; render then switches to its result or exploration branch,
     * isInside sends taps to onCountryExplored, and isBusy reports it.
     */
    public boolean gameFinished;
    /**
     * True while the result panels are on screen; discover clears it so render draws the labels of
     * the explored country instead of orbiting.
     */
    public boolean resultShown;
    /**
     * True while the per-city countdown runs; isExpanded reports it, and both pick and answer
     * paths clear it.
     */
    public boolean timerRunning;
    /**
     * Set by collapse so it acts once per city; it also hides the dice, and flyToTargetCity's
     * delayed action clears it again.
     */
    public boolean timeUpReached;
    public boolean newHighscore;
    /**
     * True from buildResultScreen until its buttons become touchable; isVisible reports it.
     */
    public boolean inputLocked;
    public GeoDatabase database;
    /**
     * countries are rendered with frustum culling and disposed in disposeResources;
     * candidateCountries supply the target country and the name labels.
     */
    public ObjectList<CountryBody> countries;
    public ObjectList<CountryBody> candidateCountries;
    /**
     * Queue of unsolved cities: the head is always the next target, and its size after a removal
     * decides between next city, last city and game end.
     */
    public ObjectList<CityData> cityList;
    /**
     * visibleCities are filtered by country in onCountryExplored into selectedCities, whose labels
     * render draws during exploration.
     */
    public ObjectList<CityData> visibleCities;
    public ObjectList<CityData> selectedCities;
    /**
     * Rendered with frustum culling each frame; borderCountries are matched to countries by the id
     * "bound_" followed by the country id.
     */
    public ObjectList<CountryActor> countryActors;
    public ObjectList<CountryActor> borderCountries;
    /**
     * Border actor recoloured for the current highlight; every clear sets it back to white and
     * null, and while it is non-null render draws it and currentCity a second time.
     */
    public CountryActor highlightedBorder;
    /**
     * Rendered every frame without a frustum test.
     */
    public Array<ModelInstance> auraActors;
    /**
     * totalPoints holds the real score; displayedPoints is the HUD counter that chases
     * roundedPoints.
     */
    public float totalPoints;
    public float displayedPoints;
    /**
     * Stays -1 until saveResults computes seconds per solved city.
     */
    public float secondsPerCity;
    public float solveRatio;
    /**
     * Grows by 1 per wrong globe pick and by 11 per wrong button; zero at game end earns the 2000
     * point bonus and the unfailing flag.
     */
    public int failCount;
    /**
     * Counts every finished city, right or wrong, and remainingCount falls by one at the same
     * time; updateProgress divides one by their sum.
     */
    public int solvedCount;
    public int remainingCount;
    public boolean unfailing;
    /**
     * Scratch vector reused in render and camera code, first for camera-to-point distance and then
     * for screen projection.
     */
    public Vector3 cameraTarget;
    public Vector3 sightDirection;
    public final Table hudTable;
    public Table pauseTable;
    public Table pointsTable;
    public final float slideRatio;
    public final float slideRatio2;
    public final float slideTime;
    /**
     * Duration of every panel slide; several delays subtract or add it so slides end just as the
     * next step starts.
     */
    public float moveTime;
    public int columnSpace;
    /**
     * One screen width: panels and buttons are parked this far off-screen and moved back by
     * exactly this amount.
     */
    public final float panelOffset;
    public final float zeroOffset;
    /**
     * The four answer buttons; loadCityOptions shuffles the list each city, so list order differs
     * from the fixed top, right, left and bottom fields that keep pointing to the same objects.
     */
    public final ObjectList<CityButton> cityButtons;
    public final Table bonusPanelTable;
    /**
     * Stagger for the buttons sliding in: with 0.3 and 0.2 the delays are 0, 0.06, 0.12 and 0.18
     * seconds.
     */
    public float buttonMoveTime;
    public float buttonDelayRatio;
    public float extraFactor;
    /**
     * Diffuse ColorAttribute taken from the highlighted body's first material; setting its color
     * recolours that model directly, which is how highlights are applied and cleared.
     */
    public ColorAttribute highlightedMarker;
    public float lineWidth;
    /**
     * Scratch vector for the backward camera drift in updateCamera.
     */
    public final Vector3 cameraVelocity;
    public final Table topButtonTable;
    public final int iconSize2;
    public Table timerTable;
    public Table roundTable;
    /**
     * Final bar value; render only updates the points label while the bar's animated value has not
     * passed it.
     */
    public int pointsBarTarget;
    public final Container scoreContainer;
    public final Table pointsBarTable;
    public final Container highscoreBar;
    public final Table pointsRow;
    /**
     * Integer score that the HUD counter chases; set from totalPoints after each scoring answer.
     */
    public int roundedPoints;
    /**
     * Handle of the last photo loaded into the asset manager, kept so showCityPhoto can unload it
     * before loading the next one.
     */
    public FileHandle photoFile;
    /**
     * Points per second that the HUD counter rises in render.
     */
    public int progressRate;
    /**
     * Guards the button listener so only the first click per city counts; a correct globe pick
     * sets it too, and nextCity clears it.
     */
    public boolean answered;
    public ScreenManager game;
    public String playerName;
    public InputStage uiStage;
    public Stack rootStack;
    /**
     * A quarter of the screen width; the timer, pause bars, round counter and dice sit in squares
     * of this size in the top corners.
     */
    public float cornerSize;
    public Vector2 leftCornerCenter;
    public float smallPanelSize;
    public Vector2 rightCornerCenter;
    /**
     * Dice rectangle: 60 percent of the corner square, centred on rightCornerCenter by offsetting
     * 0.3 of the corner size each way.
     */
    public float diceX;
    public float diceY;
    public float diceSize;
    public AuraRenderer2 hudRenderer;

    /**
     * Derives every layout size from the current screen, sets starting game state and builds the
     * stage and root stack; cameras, batches, HUD and input are only created later in show().
     */
    public GameScreen(ScreenManager game, String playerName) {
        paleYellowVector = new Vector3(UiConstants.paleYellow.r, UiConstants.paleYellow.g, UiConstants.paleYellow.b);

        screenWidth = GameHolder.graphics.getWidth();
        screenHeight = GameHolder.graphics.getHeight();

        halfScreenWidth = screenWidth / 2;
        halfScreenHeight = screenHeight / 2;

        screenSize = new Vector2(screenWidth, screenHeight);
        screenCenterPoint = new Vector2(halfScreenWidth, halfScreenHeight);

        // Worked example for a width of 1080: iconSize 56, ppuSize 32, tinyGap 9, gap 45, padding
        // 22, panelScale and titleHeight 108, contentWidth 900, cellHeight 135.
        iconSize = screenWidth / 19;
        ppuSize = (int) (screenWidth * 0.03f);
        tinyGap = screenWidth / 120;
        gap = screenWidth / 24;
        padding = screenWidth / 48;
        panelScale = screenWidth / 10;
        titleHeight = screenWidth / 10;
        contentWidth = screenWidth - gap * 4;
        cellHeight = screenWidth / 8;
        aspectRatio = 1.7777778f;
        // Photo area height at 16:9 for the width inside two gaps: (1080 - 90) / 1.7777778 gives
        // 556 after truncation.
        contentHeight = (int) ((screenWidth - gap * 2) / 1.7777778f);

        disposables = new ObjectList<>();
        hoverTime = 15.0f;
        gameFinished = false;
        resultShown = false;
        timerRunning = false;
        timeUpReached = false;
        newHighscore = false;
        inputLocked = false;
        database = GeoDatabase.INSTANCE;
        countries = new ObjectList<>();
        candidateCountries = new ObjectList<>();
        cityList = new ObjectList<>();
        visibleCities = new ObjectList<>();
        selectedCities = new ObjectList<>();
        countryActors = new ObjectList<>();
        borderCountries = new ObjectList<>();
        highlightedBorder = null;
        auraActors = new ObjectList<>();
        totalPoints = 0.0f;
        displayedPoints = 0.0f;
        // Negative marks that no seconds-per-city value has been computed yet.
        secondsPerCity = -1.0f;
        solveRatio = 0.0f;
        failCount = 0;
        solvedCount = 0;
        remainingCount = 0;
        unfailing = false;
        cameraTarget = new Vector3();
        sightDirection = new Vector3();
        hudTable = new Table();
        pauseTable = new Table();
        pointsTable = new Table();
        slideRatio = 2.0f;
        slideRatio2 = 4.5f;
        slideTime = 6.0f;
        moveTime = 0.3f;
        columnSpace = 4;
        panelOffset = screenWidth;
        zeroOffset = 0.0f;
        cityButtons = new ObjectList<>(4);
        bonusPanelTable = new Table();
        buttonMoveTime = 0.3f;
        buttonDelayRatio = 0.2f;
        extraFactor = 3.0f;
        highlightedMarker = new ColorAttribute(ColorAttribute.Diffuse);
        lineWidth = 2.0f;
        cameraVelocity = new Vector3();
        topButtonTable = new Table();
        iconSize2 = screenWidth / 19;
        timerTable = new Table();
        roundTable = new Table();
        pointsBarTarget = 0;
        scoreContainer = new Container<>();
        pointsBarTable = new Table();
        highscoreBar = new Container<>();
        pointsRow = new Table();
        roundedPoints = 0;
        photoFile = new FileHandle("");
        progressRate = 80;
        answered = false;

        // Constructor arguments
        this.game = game;
        this.playerName = playerName;

        // The stage viewport is sized to the screen in pixels, so all UI sizes above are in screen
        // pixels.
        uiStage = new InputStage(new StretchViewport(screenWidth, screenHeight));
        rootStack = new Stack();

        hudTable.setFillParent(true);
        rootStack.addActor(hudTable);
        uiStage.addActor(rootStack);

        rootStack.setFillParent(true);

        // Drawing once makes scene2d lay out the actors, so later code reads valid sizes and
        // positions.
        uiStage.draw();

        cornerSize = screenWidth * 0.25f;

        // Centre of the top-left square inset by 1 percent of width; for 1080 by 1920 that is
        // (145.8, 1774.2).
        leftCornerCenter = new Vector2(cornerSize * 0.5f + screenWidth * 0.01f, screenHeight - cornerSize * 0.5f - screenWidth * 0.01f);

        smallPanelSize = screenWidth * 0.12f;

        // Mirror of the left centre in the top-right corner; the round counter, dice and menu hit
        // area use it.
        Vector2 corner = new Vector2(screenWidth - cornerSize * 0.5f - screenWidth * 0.01f, screenHeight - cornerSize * 0.5f - screenWidth * 0.01f);
        rightCornerCenter = corner;

        diceX = corner.x - cornerSize * 0.3f;
        diceY = corner.y - 0.3f * cornerSize;
        diceSize = cornerSize * 0.6f;

        hudRenderer = new AuraRenderer2(this, uiCamera);
    }

    /**
     * Sets the label radius to the given distance minus 25, so a distance of 90 draws labels up to
     * 65 units from the camera.
     */
    @Override
    public void setSpeed(float distance) {
        labelRadius = distance - 25.0f;
    }

    @Override
    public boolean isBusy() {
        return gameFinished;
    }

    /**
     * Forwards the frame delta to the HUD renderer's update.
     */
    @Override
    public void setDelay(float delta) {
        hudRenderer.update(delta);
    }

    /**
     * Turns off the controller's automatic rotation; showCityButtons calls it before the buttons
     * slide in.
     */
    @Override
    public void reset() {
        world.autoRotate = false;
    }

    /**
     * Shows or hides all four answer buttons by their fixed fields, whatever order the shuffled
     * list is in.
     */
    public final void setCityButtonsVisible(boolean visible) {
        cityButtonTop.setVisible(visible);
        cityButtonRight.setVisible(visible);
        cityButtonLeft.setVisible(visible);
        cityButtonBottom.setVisible(visible);
    }

    /**
     * Adds the result-screen top row: return-to-menu at the top, an expanding empty row, and
     * show-result at the bottom; buildResultScreen calls it and then pushes both buttons out of
     * view.
     */
    public void buildTopButtons() {
        rootStack.addActor(topButtonTable);
        topButtonTable.setWidth(screenWidth);
        topButtonTable.setHeight(screenHeight);

        returnMenuButton = new TextButton(skin.bundle.get("RETURN_MENU"), skin.skin, "red-caps");
        // Stops the win music before leaving; returnToMenu plays the click and switches screens.
        returnMenuButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                if (gameSettings.vibrationEnabled) {
                    GameHolder.input.vibrate(75);
                }
                skin.winMusicPlayer.stop();
                returnToMenu();
            }
        });
        // Both top buttons start untouchable; discover enables them once they have slid back in.
        Touchable disabled = Touchable.disabled;
        returnMenuButton.setTouchable(disabled);
        // Button height is screenHeight / 12 in integer division; the same amount plus padding is
        // used to slide them in and out.
        topButtonTable.add(returnMenuButton).height(screenHeight / 12).fill().padRight(padding).padLeft(padding).padTop(padding);
        topButtonTable.row();
        topButtonTable.add().expand();
        topButtonTable.row();

        showResultButton = new TextButton(skin.bundle.get("SHOW_RESULT"), skin.skin, "cyan-caps");
        // Leaves exploration for the result panels: it clears the highlight and the city labels,
        // slides both top buttons out of view and brings the panels back.
        showResultButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                showResultButton.setTouchable(disabled);
                ColorAttribute marker = highlightedMarker;
                if (marker != null) {
                    marker.color.set(UiConstants.navy);
                }
                ModelInstance border = highlightedBorder;
                if (border != null) {
                    ((ColorAttribute) border.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.white);
                }
                highlightedBorder = null;
                currentCity = null;
                selectedCities.clear();

                // Moves the menu button up by its height plus padding, the amount it was moved
                // down when it came into view.
                float distanceUp = screenHeight / 12 + padding;
                Interpolation.PowOut slide = Interpolation.pow2Out;
                returnMenuButton.addAction(Actions.sequence(
                        Actions.delay(0.2f),
                        Actions.run(() -> {
                            skin.sounds.play(skin.sounds.clickSound);
                            if (gameSettings.vibrationEnabled) {
                                GameHolder.input.vibrate(75);
                            }
                            skin.sounds.play(skin.sounds.slideSound);
                        }),
                        Actions.moveBy(0.0f, distanceUp, moveTime, slide)));

                showResultButton.addAction(Actions.sequence(
                        Actions.delay(0.2f),
                        Actions.moveBy(0.0f, -screenHeight / 12 - padding, moveTime, slide)));

                showResultPanels();
            }
        });
        showResultButton.setTouchable(disabled);
        topButtonTable.add(showResultButton).height(screenHeight / 12).fill().padRight(padding).padLeft(padding).padBottom(padding);

        uiStage.draw();
    }

    /**
     * Builds the in-game HUD: the timer square top-left, the pause bars that alternate with it,
     * the round counter top-right, total time and points at the top, transient city labels, and at
     * the bottom four answer buttons above the photo panel. It ends by drawing once for layout and
     * parking buttons and photo off-screen. It must run after skin and the counters it reads are
     * set.
     */
    public final void buildHud() {
        hudTable.addActor(timerTable);
        // Timer square in the top-left corner, inset 1 percent of width from the left and top
        // edges.
        timerTable.setBounds(screenWidth * 0.01f, screenHeight - cornerSize - screenWidth * 0.01f, cornerSize, cornerSize);

        Label coinIcon = new Label("C", skin.skin, "icons");
        Color gold = UiConstants.gold;
        coinIcon.setColor(gold);
        timerTable.add(coinIcon).padRight(tinyGap);
        timerLabel = new Label("" + (int) cityTimeShown, skin.skin, "time");
        timerTable.add(timerLabel);

        // Two bars shown in turn with the timer
        hudTable.addActor(pauseTable);
        // Middle third of the left corner square: with a corner of 270 on a width of 1080, x
        // starts at 91.8 + 10.8 = 102.6 and the box is 86.4 wide.
        pauseTable.setBounds(0.34f * cornerSize + screenWidth * 0.01f, screenHeight - 0.66f * cornerSize - screenWidth * 0.01f,
                cornerSize * 0.32f, cornerSize * 0.32f);
        Container leftBar = new Container<>();
        leftBar.setBackground(skin.skin.getDrawable("soft_transparent"));
        Container rightBar = new Container<>();
        rightBar.setBackground(skin.skin.getDrawable("soft_transparent"));
        pauseTable.add(leftBar).grow();
        pauseTable.add().grow();
        pauseTable.add(rightBar).grow();
        // Starts the 11 second alternation between the timer and the pause bars.
        blinkHud();

        hudTable.addActor(roundTable);
        roundTable.setPosition(rightCornerCenter.x, rightCornerCenter.y, 1);
        roundLabel = new Label("" + solvedCount, skin.skin, "small-soft-transparent");
        roundTable.add(roundLabel);
        roundTable.row();
        Container divider = new Container<>();
        divider.setBackground(skin.skin.getDrawable("soft_transparent"));
        roundTable.add(divider).height(screenWidth / 360).growX();
        roundTable.row();
        roundTable.add(new Label(" " + totalCities + " ", skin.skin, "small-soft-transparent"));
        // Stays hidden until a pick or an answer stops the timer.
        roundTable.setVisible(false);

        timeLabel = new Label("", skin.skin, "small");
        Color timeColor = UiConstants.paleYellow2;
        timeLabel.setColor(timeColor);

        // Worked split: 3725 seconds gives 1 hour, 2 minutes, 5 seconds shown as 1:02:05, while
        // 125 seconds gives 02:05.
        int seconds = (int) displayedSeconds;
        secondsPart = seconds;
        minutesPart = seconds / 60 % 60;
        hoursPart = seconds / 3600;
        secondsPart = seconds % 60;

        // Positional format arguments let both branches take the same three values, and the short
        // form simply skips the hours argument.
        if (hoursPart == 0) {
            timeText = String.format("%2$02d:%3$02d", hoursPart, minutesPart, secondsPart);
        } else {
            timeText = String.format("%1$d:%2$02d:%3$02d", hoursPart, minutesPart, secondsPart);
        }
        timeLabel.setText(timeText);

        hudTable.top();
        hudTable.add(timeLabel).padTop(gap);
        hudTable.row();
        hudTable.add(pointsTable).padTop(tinyGap);

        Label pointsIcon = new Label("C", skin.skin, "icons");
        pointsIcon.setColor(gold);
        pointsTable.add(pointsIcon).padRight(tinyGap);
        pointsLabel = new Label("" + (int) displayedPoints, skin.skin, "time");
        pointsTable.add(pointsLabel);
        hudTable.row();

        Color white = Color.WHITE;
        // Placeholder text only; the pick and answer paths set the real city name and time before
        // showing it.
        cityNameLabel = new Label("EMPTY", new Label.LabelStyle(skin.fonts.hugeFont, white));
        Color lightText = UiConstants.paleRose;
        cityNameLabel.setColor(lightText);
        hudTable.add(cityNameLabel);
        cityNameLabel.setVisible(false);

        lastCityLabel = new Label("", new Label.LabelStyle(skin.fonts.hugeFont, white));
        lastCityLabel.setColor(UiConstants.paleYellow);
        lastCityLabel.setAlignment(1);
        lastCityLabel.setWidth(screenWidth);
        hudTable.addActor(lastCityLabel);
        // Centred four gaps above the photo height, over the bottom panel.
        lastCityLabel.setPosition(screenWidth / 2, contentHeight + gap * 4, 1);
        lastCityLabel.setVisible(false);

        bonusPointsTable = new Table();
        Label bonusIcon = new Label("C", skin.skin, "icons");
        bonusIcon.setColor(gold);
        bonusPointsTable.add(bonusIcon).padRight(tinyGap);
        bonusPointsTable.add(new Label("+2000", skin.skin, "time"));
        hudTable.addActor(bonusPointsTable);
        bonusPointsTable.setPosition(screenWidth / 2, contentHeight + gap * 2, 1);
        bonusPointsTable.setVisible(false);

        // Bottom-aligned table holding the four answer buttons and the photo panel below them.
        Table buttonsTable = new Table();
        rootStack.addActor(buttonsTable);

        photoPanel = new Table();
        photoPanel.setVisible(false);

        Table titleRow = new Table();
        titleRow.setBackground(skin.skin.getDrawable("tint-125"));
        capitalLabel = new Label("", skin.skin, "icons");
        capitalLabel.setColor(gold);
        titleRow.add(capitalLabel).right().padRight(padding);
        cityTitleLabel = new Label("", new Label.LabelStyle(skin.fonts.regularFont, white));
        cityTitleLabel.setColor(timeColor);
        titleRow.add(cityTitleLabel).left();
        // The title row spans all three columns of the wiki, spacer and go row below it.
        photoPanel.add(titleRow).height(iconSize * 1.3f).expandX().fill().colspan(3);
        photoPanel.row();

        wikiButton = new Button(skin.skin, "tint");
        wikiButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                skin.sounds.play(skin.sounds.clickSound);
                if (gameSettings.vibrationEnabled) {
                    GameHolder.input.vibrate(75);
                }
                // The wiki host prefix is the localField bundle string from index 6 onward, and
                // the page is the target city's name.
                Gdx.net.openURI(UiConstants.WikiUrlBuilder.build(skin.bundle.get("localField").substring(6) + ".wikipedia.org", targetCity.cityName));
            }
        });
        wikiButton.add(new Label(">", skin.skin, "icons"));
        photoPanel.add(wikiButton).width(iconSize * 1.4f).height(iconSize * 1.4f).pad(padding);
        photoPanel.add().expandX();

        goButton = new Button(skin.skin, "tint");
        goButton.add(new Label("q", skin.skin, "icons-green"));
        photoPanel.add(goButton).width(iconSize * 1.4f).height(iconSize * 1.4f).pad(padding);
        goButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                skin.sounds.play(skin.sounds.clickSound);
                if (gameSettings.vibrationEnabled) {
                    GameHolder.input.vibrate(75);
                }
                // Without a platform listener the go button does nothing.
                ResultListener platform = game.platform;
                if (platform != null) {
                    platform.openCountry(targetCity.countryId);
                }
            }
        });
        goButton.setVisible(false);
        wikiButton.setVisible(false);
        photoPanel.row();
        // Empty expanding row that pushes the population row to the bottom of the photo.
        photoPanel.add().expandY();
        photoPanel.row();

        Table populationRow = new Table();
        populationRow.setBackground(skin.skin.getDrawable("tint-125"));
        Label populationIcon = new Label("K", skin.skin, "icons");
        populationIcon.setColor(UiConstants.lavender);
        populationRow.add(populationIcon).right().padRight(padding);
        populationLabel = new Label("0", skin.skin, "small");
        populationLabel.setColor(lightText);
        populationRow.add(populationLabel).left();
        photoPanel.add(populationRow).height(iconSize * 1.2f).expandX().fill().colspan(3);

        // Cleared first so calling buildHud again does not add a second set of buttons.
        cityButtons.clear();
        for (int i = 0; i < 4; i++) {
            CityButton button = new CityButton("", buildButtonStyle());
            // Each listener captures its own button and passes that button's current cityId, which
            // loadCityOptions rewrites each city.
            button.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                    if (!answered) {
                        onAnswer(button.cityId);
                        answered = true;
                    }
                }
            });
            // Clipping and wrapping keep long country names inside the fixed cell height.
            button.setClip(true);
            button.getLabel().setWrap(true);
            button.setTouchable(Touchable.disabled);
            button.setVisible(false);
            cityButtons.add(button);
        }

        // Fixed roles taken before any shuffle, so these fields keep the same objects while the
        // list order changes.
        cityButtonTop = cityButtons.get(0);
        cityButtonRight = cityButtons.get(1);
        cityButtonLeft = cityButtons.get(2);
        cityButtonBottom = cityButtons.get(3);

        buttonsTable.pad(gap);
        buttonsTable.bottom();

        for (CityButton button : cityButtons) {
            buttonsTable.add(button).height(cellHeight).expandX().fill().space(columnSpace);
            buttonsTable.row();
        }

        buttonsTable.add(photoPanel).padTop(padding).height(contentHeight).expandX().fill();

        uiStage.draw();

        // After layout, each button is parked one screen width away, top and left to the left,
        // right and bottom to the right, so each later slide by panelOffset lands it in place.
        cityButtonTop.setPosition(-panelOffset + gap, cityButtonTop.getY());
        cityButtonRight.setPosition(panelOffset + gap, cityButtonRight.getY());
        cityButtonLeft.setPosition(-panelOffset + gap, cityButtonLeft.getY());
        cityButtonBottom.setPosition(panelOffset + gap, cityButtonBottom.getY());
        photoPanel.setPosition(-panelOffset + gap, photoPanel.getY());
    }

    /**
     * Handles a tap on a country during play; isInside has already stopped the timer and panning.
     * A correct pick scores the remaining seconds, records stats, highlights the target green,
     * flies the camera and schedules the next step. A wrong pick costs 10 seconds, marks the city
     * failed, highlights the pick in salmon and resumes the timer after 1.25 seconds.
     */
    public final void onCountryPicked(btCollisionObject object) {
        // The picked body becomes currentCity at once, so render redraws it on top as soon as a
        // border is highlighted.
        CountryBody picked = currentCity = (CountryBody) object.userData;

        extraDelay = 0.0f;

        if (picked.id.equals(targetCity.countryId)) {

            answered = true;

            skin.sounds.play(skin.sounds.rightSound);
            skin.tintSplash(UiConstants.mint);
            skin.splashEffect.start();

            goButton.setVisible(true);
            wikiButton.setVisible(true);

            cityElapsed = 0.0f;

            // Camera distance from the largest extent of the country: extent times 1.6, scaled by
            // viewport height over width and by tan of 33.5 degrees (half the 67 degree field of
            // view), plus 30, clamped to 34 to 65. An extent of 10 on 1080 by 1920 gives 30720 /
            // 1429.7 + 30, about 51.5.
            float distance = MathUtils.clamp(Math.max(Math.max(targetCountry.bounds.getWidth(), targetCountry.bounds.getHeight()), targetCountry.bounds.getDepth()) * 1.6f * camera.viewportHeight
                    / (float) (Math.tan(Math.toRadians(33.5)) * camera.viewportWidth * 2.0) + 30.0f, 34.0f, 65.0f);

            Vector3 cityPosition = targetCity.position;
            // Polar angle from the +Y axis (0 at the top pole, 180 at the bottom) and longitude
            // from atan2 of x over z, the two angles the controller flies to.
            float latitudeAngle = (float) Math.toDegrees(Math.acos(cityPosition.y / cityPosition.len()));
            float longitudeAngle = (float) Math.toDegrees(MathUtils.atan2(targetCity.position.x, targetCity.position.z));

            // Zeroing the shared static velocities stops leftover spin from fighting the camera
            // flight.
            OrbitCameraController.rollVelocity = 0.0f;
            OrbitCameraController.pitchVelocity = 0.0f;
            OrbitCameraController.panVelocity = 0.0f;

            // The picked body is the correct country here, so it turns green and its border mint.
            highlightedMarker = (ColorAttribute) currentCity.materials.get(0).get(ColorAttribute.Diffuse);
            highlightedMarker.color.set(UiConstants.green);

            for (CountryActor border : borderCountries) {
                if (border.id.equals("bound_" + targetCity.countryId)) {
                    highlightedBorder = border;
                    ((ColorAttribute) border.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.mint);
                }
            }

            // Marks the city solved and removes it from the queue; the list size below then picks
            // the next step.
            CityData city = targetCity;
            city.solved = true;
            cityList.removeValue(city, true);

            // Per-city stats table named after the player, with double quotes doubled inside the
            // quoted name.
            queryResult = database.query("SELECT cont_fails, avg_fails FROM \"user_" + playerName.replace("\"", "\"\"") + "_cities\" WHERE _id = '"
                    + targetCity.id + "'");

            if (queryResult.next()) {

                int fails = queryResult.getInt(0);
                float avgFails = queryResult.getFloat(1);

                float newAvgFails;

                // A negative average means no history, so the first value is fails times 0.1;
                // otherwise it is the mean with the old average, rounded to 2 places, e.g. average
                // 0.4 with 2 fails gives (0.4 + 0.2) / 2 = 0.3, and results under 0.05 become 0.
                if (avgFails < 0.0f) {
                    newAvgFails = fails * 0.1f;
                } else {
                    newAvgFails = new BigDecimal((avgFails + fails * 0.1f) * 0.5f).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();

                    if (newAvgFails < 0.05f) {
                        newAvgFails = 0.0f;
                    }
                }

                database.execute("UPDATE \"user_" + playerName.replace("\"", "\"\"") + "_cities\" SET cont_solved = 1 , avg_fails = " + newAvgFails + " WHERE _id = '"
                        + targetCity.id + "'");
            }

            // Minutes are not zero-padded in the short form, so 125 seconds shows as "Name: 2:05".
            int seconds = (int) elapsedSeconds;
            int minutes = seconds / 60 % 60;
            int hours = seconds / 3600;
            int rest = seconds % 60;

            if (hours == 0)
                cityLabelText = targetCity.cityName + ": " + String.format("%2$d:%3$02d", hours, minutes, rest);
            else
                cityLabelText = targetCity.cityName + ": " + String.format("%1$d:%2$02d:%3$02d", hours, minutes, rest);

            cityNameLabel.setText(cityLabelText);

            // Colour by the time spent on this city: under 40 seconds mint, under 80 pale yellow,
            // otherwise orange.
            float cityTime = elapsedSeconds;
            if (cityTime < 40.0f) {
                cityNameLabel.setColor(UiConstants.mint);
            } else if (cityTime < 80.0f) {
                cityNameLabel.setColor(UiConstants.paleYellow);
            } else {
                cityNameLabel.setColor(UiConstants.orangeBright);
            }

            cityNameLabel.clearActions();
            // The camera flight starts from inside the label sequence, after a 0.25 second
            // fade-in, and the whole label cycle takes 2 seconds.
            cityNameLabel.addAction(Actions.sequence(
                    Actions.fadeOut(0.0f),
                    Actions.show(),
                    Actions.fadeIn(0.25f),
                    Actions.run(() -> world.updateAngles(longitudeAngle, latitudeAngle, distance)),
                    Actions.delay(0.75f),
                    Actions.fadeOut(1.0f),
                    Actions.hide()
            ));

            solvedCount++;
            remainingCount--;

            // The ceiling of the remaining countdown becomes the points, e.g. 37.2 gives 38, and
            // the floor of 5 means a correct pick earns at least 5.
            int points = (int) Math.ceil(cityTimeLeft);
            float cityPoints = points;
            float total = totalPoints += cityPoints;

            progressRate = 80;
            roundedPoints = (int) total;

            // Setting the shown time equal to the points stops render's downward chase and shows
            // the number at once.
            cityTimeShown = cityPoints;
            timerLabel.setText("" + points);

            resetTimerActions();

            timerTable.addAction(BlinkActions.blink(BlinkActions.BlinkType.APPEAR_FAST_BLINK));

            updateProgress();
            roundLabel.setText(" " + solvedCount + " ");
            roundTable.setVisible(true);

            // Clearing waits 2.5 seconds minus moveTime, so the photo finishes sliding off just as
            // the next-city task fires while extraDelay is zero.
            hudTable.addAction(Actions.sequence(
                    Actions.delay(2.5f - moveTime),
                    Actions.run(() -> {
                        highlightedMarker.color.set(UiConstants.navy);
                        ModelInstance border = highlightedBorder;
                        if (border != null) {
                            ((ColorAttribute) border.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.white);
                        }
                        highlightedBorder = null;
                        currentCity = null;
                        photoPanel.addAction(Actions.sequence(
                                Actions.moveBy(panelOffset, 0.0f, moveTime, Interpolations.panelSlide),
                                Actions.hide()
                        ));
                    })));

            // After the removal: empty ends the game, one left starts the last city with a
            // heartbeat and banner, otherwise the next city starts normally.
            int remaining = cityList.size;
            Timer timer;
            Timer.Task task;
            if (remaining == 0) {

                skin.sounds.stop(skin.sounds.heartbeatSound);
                inputController.removeProcessor(world);

                // Whole seconds only before saving, so the stored time matches the integer written
                // to the database.
                totalSeconds = (int) totalSeconds;

                saveResults();
                timer = Timer.instance();
                // gameFinished is set only when the task fires, 2.5 seconds later, so the camera
                // flight and photo slide finish first.
                task = new Timer.Task() {
                    @Override
                    public void run() {
                        gameFinished = true;
                        buildResultScreen();
                    }
                };

            } else if (remaining == 1) {

                timer = Timer.instance();
                task = new Timer.Task() {
                    @Override
                    public void run() {

                        skin.sounds.loop(skin.sounds.heartbeatSound);

                        hideLastCityLabel();

                        blinkHud();
                        nextCity();

                        lastCityLabel.setVisible(true);
                        lastCityLabel.setText(skin.bundle.get("LAST_CITY"));
                        lastCityLabel.addAction(BlinkActions.blink(BlinkActions.BlinkType.DISAPPEAR_GENTLY_BLINK));
                    }
                };

            } else {
                timer = Timer.instance();
                task = new Timer.Task() {
                    @Override
                    public void run() {
                        blinkHud();
                        nextCity();
                    }
                };
            }
            // One Timer task per outcome, all with the same delay.
            timer.schedule(task, extraDelay + 2.5f);

        } else {

            skin.sounds.play(skin.sounds.failSound);
            skin.tintSplash(UiConstants.coral);
            skin.splashEffect.start();

            if (gameSettings.vibrationEnabled)
                GameHolder.input.vibrate(300);

            targetCity.failed = true;

            // Wrong pick penalty: 10 seconds on both clocks and 10 off the countdown, floored at
            // 5; from 12 left it drops to 5, so collapse follows on the next timed frame.
            elapsedSeconds += 10.0f;
            totalSeconds += 10.0f;
            cityTimeLeft = Math.max(5.0f, cityTimeLeft - 10.0f);

            timeLabel.clearActions();
            timeLabel.setColor(Color.RED);
            BlinkActions.BlinkType dangerBlink = BlinkActions.BlinkType.DISAPPEAR_DANGER_BLINK;
            timeLabel.addAction(Actions.sequence(
                    BlinkActions.blink(dangerBlink),
                    Actions.fadeIn(0.0f),
                    Actions.run(() -> timeLabel.setColor(UiConstants.paleYellow2))
            ));

            resetTimerActions();

            // Danger blink on the timer square, then the normal alternation restarts.
            timerTable.addAction(Actions.sequence(
                    BlinkActions.blink(dangerBlink),
                    Actions.run(() -> blinkHud())
            ));

            // Here currentCity is the wrongly picked body, so the salmon highlight and the border
            // match use its id, not the target's.
            highlightedMarker = (ColorAttribute) currentCity.materials.get(0).get(ColorAttribute.Diffuse);
            highlightedMarker.color.set(UiConstants.salmon);

            for (CountryActor border : borderCountries) {
                if (border.id.equals("bound_" + currentCity.id)) {
                    highlightedBorder = border;
                    ((ColorAttribute) border.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.salmon);
                }
            }

            // After 1.25 seconds the highlight clears and panning and the countdown resume on the
            // same city.
            Timer.instance().schedule(new Timer.Task() {
                @Override
                public void run() {

                    highlightedMarker.color.set(UiConstants.navy);
                    ModelInstance border = highlightedBorder;
                    if (border != null) {
                        ((ColorAttribute) border.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.white);
                    }

                    highlightedBorder = null;
                    currentCity = null;

                    world.allowPan = true;
                    timerRunning = true;

                    roundTable.setVisible(false);
                }
            }, 1.25f);

            failCount++;

            // Adds one to the city's stored fail count for each wrong pick.
            database.execute("UPDATE \"user_" + playerName.replace("\"", "\"\"") + "_cities\" SET cont_fails = cont_fails + 1 WHERE _id = '" + targetCity.id + "'");
        }
    }

    /**
     * Handles a click on an answer button whose cityId holds a country id. A correct choice adds a
     * flat 5 points; a wrong one adds 120 seconds, zeroes the countdown and adds 11 fails. Both
     * mark the buttons, highlight the target country (green or salmon), show the name in red,
     * finish the city, slide the buttons out and hand over to flyToTargetCity.
     */
    public final void onAnswer(String cityId) {

        timerRunning = false;
        roundTable.setVisible(true);
        goButton.setVisible(true);
        wikiButton.setVisible(true);

        // Reset before flyToTargetCity adds it to its schedule delay.
        extraDelay = 0.0f;

        if (targetCity.countryId.equals(cityId)) {

            skin.sounds.play(skin.sounds.rightSound);

            if (gameSettings.vibrationEnabled)
                GameHolder.input.vibrate(75);

            // All buttons are disabled and their running slides cleared; only the chosen one turns
            // green.
            for (CityButton cityButton : cityButtons) {
                cityButton.setTouchable(Touchable.disabled);

                cityButton.clearActions();

                if (cityButton.cityId.equals(cityId)) {
                    cityButton.getStyle().fontColor = UiConstants.mint;
                    cityButton.getStyle().up = skin.answersButtonGreen;
                    cityButton.getStyle().checked = skin.answersButtonGreen;
                }
            }

            // A button answer scores a flat 5 points, whatever the countdown shows.
            float total = totalPoints += 5.0f;

            progressRate = 80;
            roundedPoints = (int) total;

            resetTimerActions();

            timerTable.addAction(BlinkActions.blink(BlinkActions.BlinkType.APPEAR_FAST_BLINK));

            // A correct button answer counts as an extra 0.5 in the fail average: average 0.3 with
            // 2 fails gives (0.3 + 0.5 + 0.2) / 2 = 0.5.
            queryResult = database.query("SELECT cont_fails, avg_fails FROM \"user_" + playerName.replace("\"", "\"\"") + "_cities\" WHERE _id = '" + targetCity.id + "'");

            if (queryResult.next()) {

                int fails = queryResult.getInt(0);
                float avgFails = queryResult.getFloat(1);

                float newAvgFails;

                if (avgFails < 0.0f) {
                    newAvgFails = fails * 0.1f + 0.5f;
                } else {
                    newAvgFails = new BigDecimal((avgFails + 0.5f + fails * 0.1f) * 0.5f).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();

                    if (newAvgFails < 0.05f) {
                        newAvgFails = 0.0f;
                    }
                }

                database.execute("UPDATE \"user_" + playerName.replace("\"", "\"\"") + "_cities\" SET cont_solved = 1 , avg_fails = " + newAvgFails + " WHERE _id = '" + targetCity.id + "'");
            }

            // Clears whatever highlight is active before moving it to the target country.
            highlightedMarker.color.set(UiConstants.navy);
            ModelInstance border = highlightedBorder;
            if (border != null) {
                ((ColorAttribute) border.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.white);
            }

            highlightedBorder = null;

            currentCity = targetCountry;

            highlightedMarker = (ColorAttribute) currentCity.materials.get(0).get(ColorAttribute.Diffuse);
            highlightedMarker.color.set(UiConstants.green);

            for (CountryActor borderCountry : borderCountries) {
                if (borderCountry.id.equals("bound_" + targetCountry.id)) {
                    highlightedBorder = borderCountry;
                    ((ColorAttribute) borderCountry.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.mint);
                }
            }

        } else {

            skin.sounds.play(skin.sounds.failSound);

            if (gameSettings.vibrationEnabled)
                GameHolder.input.vibrate(300);

            targetCity.failed = true;

            // The chosen button turns red and the correct one green; the other two keep the
            // default style.
            for (CityButton cityButton : cityButtons) {

                cityButton.clearActions();

                cityButton.setTouchable(Touchable.disabled);
                if (cityButton.cityId.equals(cityId)) {
                    cityButton.getStyle().up = skin.answersButtonRed;
                    cityButton.getStyle().checked = skin.answersButtonRed;
                    cityButton.getStyle().fontColor = UiConstants.red;
                    continue;
                }
                if (targetCity.countryId.equals(cityButton.cityId)) {
                    cityButton.getStyle().fontColor = UiConstants.mint;
                    cityButton.getStyle().up = skin.answersButtonGreen;
                    cityButton.getStyle().checked = skin.answersButtonGreen;
                }
            }

            // Wrong button penalty of two minutes on the game clock.
            totalSeconds += 120.0f;

            // Zero makes render stop drawing the countdown ring, and the label is set to 0 at
            // once.
            cityTimeLeft = 0.0f;
            cityTimeShown = 0.0f;

            resetTimerActions();

            timerLabel.setText("0");

            timerTable.addAction(BlinkActions.blink(BlinkActions.BlinkType.APPEAR_FAST_BLINK));

            failCount += 11;

            queryResult = database.query("SELECT cont_fails, avg_fails FROM \"user_" + playerName.replace("\"", "\"\"") + "_cities\" WHERE _id = '" + targetCity.id + "'");

            if (queryResult.next()) {
                int fails = queryResult.getInt(0);
                float avgFails = queryResult.getFloat(1);
                // With no history the average becomes 1, otherwise the mean with 1, e.g. 0.4 gives
                // 0.7; the stored fail count grows by 11 to match failCount.
                float newAvgFails = avgFails < 0.0f ? 1.0f : new BigDecimal((avgFails + 1.0f) * 0.5f).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                fails += 11;
                database.execute("UPDATE \"user_" + playerName.replace("\"", "\"\"") + "_cities\" SET cont_solved = 1 , cont_fails = " + fails + ", avg_fails = " + newAvgFails + " WHERE _id = '" + targetCity.id + "'");
            }

            highlightedMarker.color.set(UiConstants.navy);
            ModelInstance border = highlightedBorder;
            if (border != null) {
                ((ColorAttribute) border.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.white);
            }

            highlightedBorder = null;

            currentCity = targetCountry;

            highlightedMarker = (ColorAttribute) currentCity.materials.get(0).get(ColorAttribute.Diffuse);
            highlightedMarker.color.set(UiConstants.salmon);

            for (CountryActor borderCountry : borderCountries) {
                if (borderCountry.id.equals("bound_" + targetCountry.id)) {
                    highlightedBorder = borderCountry;
                    ((ColorAttribute) borderCountry.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.salmon);
                }
            }
        }

        int seconds = (int) elapsedSeconds;
        int minutes = seconds / 60 % 60;
        int hours = seconds / 3600;
        int rest = seconds % 60;

        if (hours == 0)
            cityLabelText = targetCity.cityName + ": " + String.format("%2$d:%3$02d", hours, minutes, rest);
        else
            cityLabelText = targetCity.cityName + ": " + String.format("%1$d:%2$02d:%3$02d", hours, minutes, rest);

        cityNameLabel.setText(cityLabelText);

        // The name label is red on this path whether the answer was right or wrong.
        cityNameLabel.setColor(Color.RED);
        cityNameLabel.clearActions();

        cityNameLabel.addAction(Actions.sequence(
                Actions.fadeOut(0.0f),
                Actions.show(),
                Actions.fadeIn(0.25f),
                Actions.delay(0.75f),
                Actions.fadeOut(1.0f),
                Actions.hide()
        ));

        solvedCount++;
        remainingCount--;

        updateProgress();
        roundLabel.setText("" + solvedCount);
        roundTable.setVisible(true);

        cityElapsed = 0.0f;

        CityData city = targetCity;
        city.solved = true;
        cityList.removeValue(city, true);

        // The correct button leaves last
        float topDelay = targetCity.countryId.equals(cityButtonTop.cityId) ? 2.0f : 0.0f;
        Interpolation.SwingOut buttonSlide = Interpolation.swingOut;
        // The correct button waits two button move times (0.6 seconds) so it leaves last; each
        // button goes back the way it came over 0.6 seconds.
        cityButtonTop.addAction(Actions.sequence(
                Actions.delay(topDelay * buttonMoveTime),
                Actions.moveBy(-panelOffset, 0.0f, buttonMoveTime * 2.0f, buttonSlide)
        ));

        float rightDelay = targetCity.countryId.equals(cityButtonRight.cityId) ? 2.0f : 0.0f;
        cityButtonRight.addAction(Actions.sequence(
                Actions.delay(rightDelay * buttonMoveTime),
                Actions.moveBy(panelOffset, 0.0f, buttonMoveTime * 2.0f, buttonSlide)
        ));

        float leftDelay = targetCity.countryId.equals(cityButtonLeft.cityId) ? 2.0f : 0.0f;
        cityButtonLeft.addAction(Actions.sequence(
                Actions.delay(leftDelay * buttonMoveTime),
                Actions.moveBy(-panelOffset, 0.0f, buttonMoveTime * 2.0f, buttonSlide)
        ));

        float bottomDelay = targetCity.countryId.equals(cityButtonBottom.cityId) ? 2.0f : 0.0f;
        cityButtonBottom.addAction(Actions.sequence(
                Actions.delay(bottomDelay * buttonMoveTime),
                Actions.moveBy(panelOffset, 0.0f, buttonMoveTime * 2.0f, buttonSlide)
        ));

        // Flies the camera and schedules the next step; collapse removed the globe input, and it
        // comes back in the scheduled task.
        flyToTargetCity();
    }

    /**
     * Stops the timer and pause-bar alternation and shows the timer fully; acting the stage with
     * zero delta applies the instant fades now, before the next draw.
     */
    public void resetTimerActions() {
        timerTable.clearActions();
        pauseTable.clearActions();

        timerTable.addAction(Actions.fadeIn(0.0f));
        pauseTable.addAction(Actions.fadeOut(0.0f));

        uiStage.act(0.0f);
    }

    /**
     * Switches from the result panels to free exploration: it enables panning, locks the result
     * buttons, slides every panel out opposite to showResultPanels, brings the top buttons back
     * after moveTime, and makes them touchable after 2 × moveTime + 0.2 seconds.
     */
    public void discover() {
        world.allowPan = true;

        Touchable disabled = Touchable.disabled;
        discoverButton.setTouchable(disabled);
        endMenuButton.setTouchable(disabled);

        resultShown = false;

        Interpolation.PowOut slide = Interpolation.pow2Out;

        resultTable.addAction(Actions.sequence(
                Actions.delay(0.2f),
                Actions.run(() -> skin.sounds.play(skin.sounds.slideSound)),
                Actions.moveBy(-panelOffset, 0.0f, moveTime, slide)
        ));

        scoreTable.addAction(Actions.sequence(Actions.delay(0.2f), Actions.moveBy(panelOffset, 0.0f, moveTime, slide)));
        unfailingTable.addAction(Actions.sequence(Actions.delay(0.2f), Actions.moveBy(-panelOffset, 0.0f, moveTime, slide)));
        discoverButton.addAction(Actions.sequence(Actions.delay(0.2f), Actions.moveBy(panelOffset, 0.0f, moveTime, slide)));
        endMenuButton.addAction(Actions.sequence(Actions.delay(0.2f), Actions.moveBy(-panelOffset, 0.0f, moveTime, slide)));
        scoreContainer.addAction(Actions.sequence(Actions.delay(0.2f), Actions.moveBy(panelOffset, 0.0f, moveTime, slide)));
        pointsBarTable.addAction(Actions.sequence(Actions.delay(0.2f), Actions.moveBy(panelOffset, 0.0f, moveTime, slide)));
        highscoreBar.addAction(Actions.sequence(Actions.delay(0.2f), Actions.moveBy(panelOffset, 0.0f, moveTime, slide)));
        pointsRow.addAction(Actions.sequence(Actions.delay(0.2f), Actions.moveBy(panelOffset, 0.0f, moveTime, slide)));

        returnMenuButton.addAction(Actions.sequence(Actions.delay(moveTime + 0.2f), Actions.moveBy(0.0f, -screenHeight / 12 - padding, moveTime, slide)));
        showResultButton.addAction(Actions.sequence(Actions.delay(moveTime + 0.2f), Actions.moveBy(0.0f, screenHeight / 12 + padding, moveTime, slide)));

        // A run action after a delay, added to the stage so it fires once both top buttons have
        // arrived.
        ParallelAction group = Actions.sequence();
        group.addAction(Actions.delay(moveTime * 2.0f + 0.2f));
        group.addAction(Actions.run(() -> {
            Touchable enabled = Touchable.enabled;
            returnMenuButton.setTouchable(enabled);
            showResultButton.setTouchable(enabled);
        }));
        uiStage.addAction(group);

        // The globe receives input again for exploration; showResultPanels removes it when the
        // panels return.
        inputController.addProcessor(world);
    }

    /** Screen.dispose: the same release as hide() does after saving. */
    @Override
    public void dispose() {
        disposeResources();
    }

    /**
     * Releases the skin first and then nulls it, then the collision world, each country body, the
     * disposables list, the stage and the renderer's quad; anything that uses skin afterwards
     * fails.
     */
    public void disposeResources() {

        skin.dispose();
        skin = null;

        collisionWorld.dispose();

        for (CountryBody country : countries) {
            country.dispose();
        }

        countries.clear();

        for (Disposable disposable : disposables) {
            disposable.dispose();
        }

        uiStage.dispose();

        hudRenderer.quad.dispose();
    }

    /**
     * Camera flight after a button answer: it uses the same distance rule as a correct pick, flies
     * to the target city, clears the highlight and slides the photo out after 2.5 seconds minus
     * moveTime, and schedules the next step. It returns at once without a target country, so
     * nothing is scheduled then.
     */
    public final void flyToTargetCity() {

        CountryBody country = targetCountry;
        if (country == null) {
            return;
        }

        float distance = MathUtils.clamp(Math.max(Math.max(country.bounds.getWidth(), targetCountry.bounds.getHeight()), targetCountry.bounds.getDepth()) * 1.6f * camera.viewportHeight
                / (float) (Math.tan(Math.toRadians(33.5)) * camera.viewportWidth * 2.0) + 30.0f, 34.0f, 65.0f);

        Vector3 cityPosition = targetCity.position;
        float latitudeAngle = (float) Math.toDegrees(Math.acos(cityPosition.y / cityPosition.len()));
        float longitudeAngle = (float) Math.toDegrees(MathUtils.atan2(targetCity.position.x, targetCity.position.z));

        OrbitCameraController controller = world;
        OrbitCameraController.rollVelocity = 0.0f;
        OrbitCameraController.pitchVelocity = 0.0f;
        OrbitCameraController.panVelocity = 0.0f;

        controller.flyTo(longitudeAngle, latitudeAngle, distance);

        hudTable.addAction(Actions.sequence(
                Actions.delay(2.5f - moveTime),
                Actions.run(() -> {
                    highlightedMarker.color.set(UiConstants.navy);
                    ModelInstance border = highlightedBorder;
                    if (border != null) {
                        ((ColorAttribute) border.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.white);
                    }
                    highlightedBorder = null;
                    currentCity = null;
                    photoPanel.addAction(Actions.sequence(
                            Actions.moveBy(panelOffset, 0.0f, moveTime, Interpolations.panelSlide),
                            Actions.hide()
                    ));
                    // Cleared here so collapse can run again for the next city.
                    timeUpReached = false;
                })));

        int remaining = cityList.size;
        Timer timer;
        Timer.Task task;
        if (remaining == 0) {

            skin.sounds.stop(skin.sounds.heartbeatSound);
            inputController.removeProcessor(world);

            totalSeconds = (int) totalSeconds;

            saveResults();
            timer = Timer.instance();
            task = new Timer.Task() {
                @Override
                public void run() {
                    gameFinished = true;
                    buildResultScreen();
                }
            };

        } else if (remaining == 1) {

            timer = Timer.instance();
            task = new Timer.Task() {
                @Override
                public void run() {

                    skin.sounds.loop(skin.sounds.heartbeatSound);

                    hideLastCityLabel();

                    // Collapse removed the controller from the multiplexer; it comes back only
                    // when the next city starts.
                    inputController.addProcessor(world);
                    blinkHud();
                    nextCity();

                    lastCityLabel.setVisible(true);
                    lastCityLabel.setText(skin.bundle.get("LAST_CITY"));
                    lastCityLabel.addAction(BlinkActions.blink(BlinkActions.BlinkType.DISAPPEAR_GENTLY_BLINK));
                }
            };

        } else {
            timer = Timer.instance();
            task = new Timer.Task() {
                @Override
                public void run() {
                    inputController.addProcessor(world);
                    blinkHud();
                    nextCity();
                }
            };
        }
        timer.schedule(task, extraDelay + 2.5f);
    }

    /**
     * Result-screen camera drift: while closer than the controller's maximum distance it backs
     * away along the view direction at 4 units per second and resyncs the controller, and it
     * always orbits the Y axis at 3 degrees per second.
     */
    public void updateCamera(float delta) {
        if (OrbitCameraController.cameraDistance < world.maxDistance) {
            cameraVelocity.set(camera.direction).scl(-4.0f * delta);
            camera.translate(cameraVelocity);
            world.updateRotationSpeed();
            world.updateCamera();
        }

        camera.rotateAround(Vector3.Zero, Vector3.Y, delta * -3.0f);

        camera.update();
    }

    /**
     * Fresh style per button, so recolouring one button in onAnswer does not affect the others.
     */
    public TextButton.TextButtonStyle buildButtonStyle() {
        return new TextButton.TextButtonStyle(skin.answersButton, skin.answersButtonDown, skin.answersButton, skin.fonts.regularFont);
    }

    /**
     * Fills the four buttons with the target country and three others. After a shuffle, index 0
     * gets the target, up to two wrong options come from the same sight group, and any slots still
     * empty take random countries of the city's continent, excluding the target and those already
     * chosen.
     */
    public void loadCityOptions() {

        // Wrong options come from the same sight group first
        queryResult = database.rawQuery("SELECT _id, " + skin.bundle.get("localField") + " FROM countries WHERE sight_group = '" + targetCity.sightGroup
                + "' AND NOT _id = '" + targetCity.countryId
                + "' AND continent_id = 'af' AND NOT _id = 'wsh' ORDER BY RANDOM() LIMIT 2");

        // Shuffling before writing index 0 puts the correct answer at a random top, right, left or
        // bottom position.
        cityButtons.shuffle();

        cityButtons.get(0).cityId = targetCity.countryId;
        cityButtons.get(0).setText(targetCity.countryName);

        int currentIndex = 1;

        while (queryResult.next()) {
            cityButtons.get(currentIndex).cityId = queryResult.getString(0);
            cityButtons.get(currentIndex).setText(queryResult.getString(1));
            currentIndex++;
        }

        // Fill the remaining buttons with other countries of the continent
        if (currentIndex < 4) {

            // Second query excludes the target country plus every wrong option already placed.
            StringBuilder builder = new StringBuilder("SELECT _id, " + skin.bundle.get("localField")
                    + " FROM countries WHERE continent_id = '" + targetCity.continentId + "' AND NOT _id = '" + targetCity.countryId + "'");

            // Walks back from the last filled index to 1: with two sight-group options,
            // currentIndex is 3, so it excludes the ids at indices 2 and 1 and asks for LIMIT 1.
            int excludedIndex = currentIndex;
            while (excludedIndex > 1) {
                excludedIndex--;
                builder.append(" AND NOT _id = '" + cityButtons.get(excludedIndex).cityId + "'");
            }

            builder.append(" ORDER BY RANDOM() LIMIT " + (4 - currentIndex));

            queryResult = database.query(builder.toString());

            while (queryResult.next()) {
                cityButtons.get(currentIndex).cityId = queryResult.getString(0);
                cityButtons.get(currentIndex).setText(queryResult.getString(1));
                currentIndex++;
            }
        }
    }

    /**
     * Fraction of cities finished so far, e.g. 3 solved and 7 remaining gives 0.3, then the HUD
     * renderer refreshes its progress display.
     */
    public void updateProgress() {
        int solved = solvedCount;
        solveRatio = (float) solved / (solved + remainingCount);
        hudRenderer.updateProgress();
    }

    /**
     * Brings the result panels back from exploration: it freezes globe input, resets the
     * highlighted colour, slides each panel in opposite to discover, and enables the two result
     * buttons after moveTime + 0.2 seconds.
     */
    public void showResultPanels() {

        inputController.removeProcessor(world);
        highlightedMarker.color.set(UiConstants.navy);

        resultShown = true;

        Interpolation.PowOut slide = Interpolation.pow2Out;

        resultTable.addAction(Actions.sequence(Actions.delay(0.2f), Actions.moveBy(panelOffset, 0.0f, moveTime, slide)));
        scoreTable.addAction(Actions.sequence(Actions.delay(0.2f), Actions.moveBy(-panelOffset, 0.0f, moveTime, slide)));
        unfailingTable.addAction(Actions.sequence(Actions.delay(0.2f), Actions.moveBy(panelOffset, 0.0f, moveTime, slide)));
        discoverButton.addAction(Actions.sequence(Actions.delay(0.2f), Actions.moveBy(-panelOffset, 0.0f, moveTime, slide)));
        endMenuButton.addAction(Actions.sequence(Actions.delay(0.2f), Actions.moveBy(panelOffset, 0.0f, moveTime, slide)));
        scoreContainer.addAction(Actions.sequence(Actions.delay(0.2f), Actions.moveBy(-panelOffset, 0.0f, moveTime, slide)));
        pointsBarTable.addAction(Actions.sequence(Actions.delay(0.2f), Actions.moveBy(-panelOffset, 0.0f, moveTime, slide)));
        highscoreBar.addAction(Actions.sequence(Actions.delay(0.2f), Actions.moveBy(-panelOffset, 0.0f, moveTime, slide)));
        pointsRow.addAction(Actions.sequence(Actions.delay(0.2f), Actions.moveBy(-panelOffset, 0.0f, moveTime, slide)));

        ParallelAction group = Actions.sequence();
        group.addAction(Actions.delay(moveTime + 0.2f));
        group.addAction(Actions.run(() -> {
            Touchable enabled = Touchable.enabled;
            discoverButton.setTouchable(enabled);
            endMenuButton.setTouchable(enabled);
        }));
        uiStage.addAction(group);
    }

    /**
     * Computes the final stats and writes them for the player. Seconds per city keep one decimal
     * by truncation: 430 seconds over 12 cities is 35.83, then 358 tenths, then 35.8. It adds a
     * 2000 point bonus with zero fails, clamps and truncates the points, and updates records,
     * averages and the player's point total.
     */
    public void saveResults() {

        int solved = solvedCount;
        if (solved > 0) {
            secondsPerCity = (int) (totalSeconds * 1.0f / solved * 10.0f) * 0.1f;
        }

        if (failCount == 0) {
            unfailing = true;
            totalPoints += 2000.0f;
        }

        // Clamped to the same maximum the result bar uses, then truncated to whole points.
        totalPoints = (int) MathUtils.clamp(totalPoints, 0.0f, UiConstants.timerSeedB);

        queryResult = database.query("SELECT bc_hscore_perc_time, bc_avg_perc_time, bc_hscore_points, bc_avg_fails, bc_hscore_fails FROM users_af WHERE name = '"
                + playerName.replace("'", "''") + "'");

        if (queryResult.next()) {

            float bestSecondsPerCity = queryResult.getFloat(0);
            float avgSecondsPerCity = queryResult.getFloat(1);
            int scoreRecord = queryResult.getInt(2);
            float avgFails = queryResult.getFloat(3);
            int failsRecord = queryResult.getInt(4);

            // Kept before the record changes, so the result screen can tell a repeat from a new
            // highscore.
            highscore = scoreRecord;

            // A new points record also replaces the best seconds per city and the fails record, so
            // the three stored values come from the same game.
            if ((int) totalPoints > scoreRecord) {
                scoreRecord = (int) totalPoints;
                bestSecondsPerCity = secondsPerCity;
                newHighscore = true;
                failsRecord = failCount;
            }

            // The first game takes the current values; later games average with the stored ones,
            // seconds rounded to 1 place and fails to 2 places.
            float newAvgSeconds = avgSecondsPerCity < 0.0f ? secondsPerCity : new BigDecimal((avgSecondsPerCity + secondsPerCity) * 0.5f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            float newAvgFails = avgFails < 0.0f ? failCount : new BigDecimal((avgFails + failCount) * 0.5f).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();

            database.execute("UPDATE users_af SET bc_over = 1, bc_time = " + (int) totalSeconds
                    + ", bc_timer = 0, bc_completed = bc_completed + 1, bc_hscore_points = " + scoreRecord
                    + ", bc_hscore_perc_time = " + bestSecondsPerCity + ", bc_avg_perc_time = " + newAvgSeconds
                    + ", bc_unfailing = bc_unfailing + " + (unfailing ? 1 : 0) + ", bc_points = " + (int) totalPoints
                    + ", bc_avg_fails = " + newAvgFails + ", bc_hscore_fails = " + failsRecord + " WHERE name = '"
                    + playerName.replace("'", "''") + "'");

            database.execute("UPDATE users SET points = points + " + (int) totalPoints + " WHERE name = '" + playerName.replace("'", "''")
                    + "'");
        }
    }

    /**
     * Spins until the asset manager reports every queued asset loaded.
     */
    @Override
    public void pause() {
        // Block until every queued asset is loaded
        while (!skin.assetManager.update()) {}
    }

    /**
     * Acting one second finishes the instant fade-in so the label ends fully opaque; clearing then
     * drops any running blink before it is hidden.
     */
    public void hideLastCityLabel() {
        lastCityLabel.addAction(Actions.fadeIn(0.0f));
        lastCityLabel.act(1.0f);
        lastCityLabel.clearActions();
        lastCityLabel.setVisible(false);
    }

    @Override
    public void resume() {}

    /**
     * 11 second cycle: the timer shows 5 seconds, then fades over 0.5 while the pause bars fade
     * in, the bars show 5 seconds and the timer returns. It adds actions without clearing, so
     * callers run resetTimerActions first to avoid stacked cycles.
     */
    public void blinkHud() {
        timerTable.addAction(Actions.fadeIn(0.0f));
        pauseTable.addAction(Actions.fadeOut(0.0f));
        timerTable.addAction(Actions.forever(Actions.sequence(Actions.delay(5.0f), Actions.fadeOut(0.5f), Actions.delay(5.0f), Actions.fadeIn(0.5f))));
        pauseTable.addAction(Actions.forever(Actions.sequence(Actions.delay(5.0f), Actions.fadeIn(0.5f), Actions.delay(5.0f), Actions.fadeOut(0.5f))));
    }

    /**
     * Updates both cameras to the new size and re-centres the stage viewport; the background is
     * only rebuilt once the skin file is loaded, because it needs the skin's region.
     */
    @Override
    public void resize(int width, int height) {

        screenWidth = GameHolder.graphics.getWidth();
        screenHeight = GameHolder.graphics.getHeight();

        PerspectiveCamera worldCamera = camera;
        float viewportWidth = worldCamera.viewportWidth = width;
        float viewportHeight = worldCamera.viewportHeight = height;
        worldCamera.update();

        OrthographicCamera camera3 = uiCamera;
        camera3.viewportWidth = viewportWidth;
        camera3.viewportHeight = viewportHeight;
        camera3.update();

        if (skin.assetManager.isLoaded("skins/sbs/sbs-skin.json")) {
            updateBackground(width, height);
        }

        uiStage.getViewport().update(width, height, true);
    }

    /**
     * Sizes the square background to the screen diagonal so it covers every corner while rotating.
     * For 1080 by 1920 the diagonal is 2202, the origin 1101, and the draw position (-561, -141).
     * A 4096 region is cropped from offset 947, while a 2048 region is used whole and stretched.
     */
    public void updateBackground(int width, int height) {
        // The background rotates, so it has to cover the screen diagonal
        int diagonal = (int) Math.floor(Math.sqrt(width * width + height * height));

        backgroundSize = diagonal;

        backgroundOriginX = diagonal / 2;
        backgroundOriginY = diagonal / 2;

        backgroundX = (int) (0.0f - (diagonal - width) / 2.0f);
        backgroundY = (int) (0.0f - (diagonal - height) / 2.0f);

        int regionSize = skin.skin.getRegion("space_square").getRegionWidth();
        int size = backgroundSize;

        if (regionSize >= size) {
            regionWidth = size;
            regionHeight = size;

            regionX = (regionSize - size) / 2;
            regionY = (regionSize - size) / 2;
        } else {
            regionWidth = regionSize;
            regionHeight = regionSize;

            regionX = 0;
            regionY = 0;
        }

        backgroundRegion = new TextureRegion(skin.skin.getRegion("space_square"), regionX, regionY, regionWidth, regionHeight);
    }

    /**
     * Sets up the screen in order: settings, the y-down UI camera, batches, linear filtering, the
     * dice animation, the HUD (which needs the skin), the 3D camera and controller, input, hit
     * areas and GL state. It then ends the game at once if no city remains, or starts the next
     * city.
     */
    @Override
    public void show() {

        labelOffsetY = (int) skin.fonts.smallFont.getLineHeight();

        gameSettings = Settings.instance;
        gameSettings.load();

        uiCamera = new OrthographicCamera(screenWidth, screenHeight);
        uiCamera.position.set(0.0f, 0.0f, 0.0f);
        uiCamera.setToOrtho(true);
        uiCamera.update();

        batch = new SpriteBatch();
        disposables.add(batch);

        backgroundBatch = new SpriteBatch();
        disposables.add(backgroundBatch);
        // The background is drawn first and fully covers the screen, so its batch skips blending.
        backgroundBatch.disableBlending();

        TextureAtlas atlas = skin.skin.getAtlas();

        Iterator iterator = atlas.getTextures().iterator();
        while (iterator.hasNext()) {
            GLTexture texture = (Texture) iterator.next();
            Texture.TextureFilter linear = Texture.TextureFilter.Linear;
            texture.setFilter(linear, linear);
        }

        Array frames = atlas.findRegions("dice");
        diceAnimation = new Animation<>(0.033333335f, frames, Animation.PlayMode.LOOP);

        buildHud();

        modelBatch = new ModelBatch();
        disposables.add(modelBatch);

        camera = new PerspectiveCamera(67.0f, screenWidth, screenHeight);
        camera.position.set(71.0f, -5.0f, -23.0f);
        camera.lookAt(0.0f, 0.0f, 0.0f);
        camera.near = 0.1f;
        camera.update();

        world = new OrbitCameraController(this, camera);

        gameInput = new GameScreenInputListener(this);

        // The stage comes first, so UI widgets get input before the screen listener and the globe
        // controller.
        inputController = new InputMultiplexer(uiStage, gameInput, world);
        GameHolder.input.setInputProcessor(inputController);

        // Starts the camera on its current direction at twice the maximum distance, then sets a
        // zoom target of 0.75 times that distance so it moves in.
        camera.position.nor().scl(world.maxDistance * 2.0f);
        camera.update();
        world.updateCamera();
        world.setZoomTarget(world.maxDistance * 0.75f);

        hitArea = new HitArea(rightCornerCenter, cornerSize * 0.4f);
        countryHitArea = new HitArea(leftCornerCenter, cornerSize * 0.3f);

        skin.fonts.capitalsFont.setColor(UiConstants.paleYellow);

        // GL state set once here, including line width 1, which render restores after its thicker
        // highlight pass.
        GameHolder.gl.glEnable(32823);
        GameHolder.gl.glPolygonOffset(1.0f, 1.0f);
        GameHolder.gl.glViewport(0, 0, screenWidth, screenHeight);
        GameHolder.gl.glEnable(34370);
        GameHolder.gl.glLineWidth(1.0f);

        // A game resumed with no cities left goes straight to saving and the result screen.
        int remaining = cityList.size;
        if (remaining == 0) {

            totalSeconds = (int) totalSeconds;

            saveResults();
            inputController.removeProcessor(world);

            gameFinished = true;
            buildResultScreen();
            return;
        }

        // Last city banner: shown at once, holds 2.25 seconds, then fades over 2.25 seconds.
        if (remaining == 1) {
            skin.sounds.loop(skin.sounds.heartbeatSound);
            lastCityLabel.setText(skin.bundle.get("LAST_CITY"));
            lastCityLabel.addAction(Actions.sequence(
                    Actions.fadeIn(0.0f),
                    Actions.show(),
                    Actions.delay(2.25f),
                    Actions.fadeOut(2.25f),
                    Actions.hide()
            ));
        }

        nextCity();
    }

    /**
     * Called by collapse when the countdown runs out: it parks the four buttons off-screen, shows
     * them and slides them in staggered by 0.06 seconds. All become touchable after 0.3 + 0.18 =
     * 0.48 seconds, when the last one arrives.
     */
    public final void showCityButtons() {
        reset();

        cityButtonTop.setPosition(-panelOffset + gap, cityButtonTop.getY());
        cityButtonRight.setPosition(panelOffset + gap, cityButtonRight.getY());
        cityButtonLeft.setPosition(-panelOffset + gap, cityButtonLeft.getY());
        cityButtonBottom.setPosition(panelOffset + gap, cityButtonBottom.getY());

        setCityButtonsVisible(true);

        Interpolation.PowOut slide = Interpolation.pow2Out;

        cityButtonTop.addAction(Actions.sequence(
                Actions.delay(buttonDelayRatio * 0.0f * buttonMoveTime),
                Actions.moveBy(panelOffset, 0.0f, buttonMoveTime, slide)
        ));

        cityButtonRight.addAction(Actions.sequence(
                Actions.delay(buttonDelayRatio * 1.0f * buttonMoveTime),
                Actions.moveBy(-panelOffset, 0.0f, buttonMoveTime, slide)
        ));

        cityButtonLeft.addAction(Actions.sequence(
                Actions.delay(buttonDelayRatio * 2.0f * buttonMoveTime),
                Actions.moveBy(panelOffset, 0.0f, buttonMoveTime, slide)
        ));

        cityButtonBottom.addAction(Actions.sequence(
                Actions.delay(buttonDelayRatio * 3.0f * buttonMoveTime),
                Actions.moveBy(-panelOffset, 0.0f, buttonMoveTime, slide)
        ));

        ParallelAction group = Actions.sequence();
        float moveDuration = buttonMoveTime;
        group.addAction(Actions.delay(moveDuration + buttonDelayRatio * 3.0f * moveDuration));
        group.addAction(Actions.run(() -> {
            for (CityButton cityButton : cityButtons) {
                cityButton.setTouchable(Touchable.enabled);
            }
        }));
        uiStage.addAction(group);
    }

    /**
     * Post-game exploration of a tapped country: it clears the old highlight, flies closer than in
     * play (factor 1.2 instead of 1.6) to the country's centre, and highlights it green with a
     * mint border. The country's cities are collected into selectedCities, whose labels render
     * then draws.
     */
    public final void onCountryExplored(btCollisionObject object) {

        ColorAttribute marker = highlightedMarker;
        if (marker != null) {
            marker.color.set(UiConstants.navy);
        }
        ModelInstance border = highlightedBorder;
        if (border != null) {
            ((ColorAttribute) border.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.white);
        }

        currentCity = (CountryBody) object.userData;

        skin.sounds.play(skin.sounds.rightSound);

        float distance = MathUtils.clamp(Math.max(Math.max(currentCity.bounds.getWidth(), currentCity.bounds.getHeight()), currentCity.bounds.getDepth()) * 1.2f
                * camera.viewportHeight / (float) (Math.tan(Math.toRadians(33.5)) * camera.viewportWidth * 2.0) + 30.0f, 34.0f, 65.0f);

        CountryBody country = currentCity;
        // Labels show only while the camera is nearer than this, e.g. a distance of 51.5 gives 53.
        country.distToAnnotate = (int) distance + 2;

        Vector3 center = country.center;
        float latitudeAngle = (float) Math.toDegrees(Math.acos(center.y / center.len()));
        float longitudeAngle = (float) Math.toDegrees(MathUtils.atan2(currentCity.center.x, currentCity.center.z));

        OrbitCameraController controller = world;
        OrbitCameraController.rollVelocity = 0.0f;
        OrbitCameraController.pitchVelocity = 0.0f;
        OrbitCameraController.panVelocity = 0.0f;

        controller.flyTo(longitudeAngle, latitudeAngle, distance);

        highlightedMarker = (ColorAttribute) currentCity.materials.get(0).get(ColorAttribute.Diffuse);
        highlightedMarker.color.set(UiConstants.green);

        for (CountryActor borderCountry : borderCountries) {
            if (borderCountry.id.equals("bound_" + currentCity.id)) {
                highlightedBorder = borderCountry;
                ((ColorAttribute) borderCountry.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.mint);
            }
        }

        selectedCities.clear();

        for (CityData city : visibleCities) {
            if (city.countryId.equals(currentCity.id)) {
                selectedCities.add(city);
            }
        }
    }

    /**
     * Starts the next city from the head of cityList, so the list must not be empty; callers check
     * its size first. It resets the answer guard, finds the target country, hides and refills the
     * buttons, resets the zoom target and slides in the photo.
     */
    @Override
    public void nextCity() {
        answered = false;

        targetCity = cityList.get(0);

        for (CountryBody country : candidateCountries) {
            if (country.id.equals(targetCity.countryId)) {
                targetCountry = country;
                break;
            }
        }

        setCityButtonsVisible(false);

        loadCityOptions();

        world.setZoomTarget(world.maxDistance * 0.75f);
        showCityPhoto();
    }

    /**
     * Loads and shows the target city's photo, resets the button styles and positions, then slides
     * the photo in; the countdown only starts when the slide ends.
     */
    public final void showCityPhoto() {
        goButton.setVisible(false);
        wikiButton.setVisible(false);

        if (skin.assetManager.isLoaded(photoFile.path())) {
            skin.assetManager.unload(photoFile.path());
            // Unloading the previous photo and loading the new one both block until done, so the
            // texture can be read right away.
            skin.assetManager.finishLoading();
        }

        String path = game.assetPacks.getPackPath("pack1", "cities" + File.separator + targetCity.id + ".jpg");

        // A missing pack path or file shows a download drawable, and a load failure shows the
        // crash drawable.
        if (path != null && GameHolder.files.absolute(path).exists()) {
            FileHandle file = photoFile = new FileHandle(path);
            try {

                skin.assetManager.load(file.path(), Texture.class);
                skin.assetManager.finishLoading();

                Texture texture = cityTexture = (Texture) skin.assetManager.get(photoFile.path());
                Texture.TextureFilter linear = Texture.TextureFilter.Linear;
                texture.setFilter(linear, linear);
                photoPanel.setBackground(new TextureRegionDrawable(new TextureRegion(cityTexture)));
            } catch (Exception e) {
                e.printStackTrace();
                photoPanel.setBackground(skin.skin.getDrawable("crash_photo"));
            }
        } else {
            photoPanel.setBackground(skin.skin.getDrawable("download_cities_pack"));
        }

        cityTitleLabel.setText(targetCity.cityName);
        // The "3" glyph in the icons font marks a capital; other cities get an empty label.
        capitalLabel.setText(targetCity.capital ? "3" : "");
        // Grouped thousands with the default locale separator, e.g. 1234567 as 1,234,567.
        populationLabel.setText(String.format("%,d", targetCity.population));

        uiStage.draw();

        for (CityButton cityButton : cityButtons) {
            cityButton.clearActions();

            cityButton.getStyle().up = skin.answersButton;
            cityButton.getStyle().checked = skin.answersButton;
            cityButton.setTouchable(Touchable.disabled);
            cityButton.getStyle().fontColor = Color.WHITE;
        }

        cityButtonTop.setPosition(-panelOffset + gap, cityButtonTop.getY());
        cityButtonRight.setPosition(panelOffset + gap, cityButtonRight.getY());
        cityButtonLeft.setPosition(-panelOffset + gap, cityButtonLeft.getY());
        cityButtonBottom.setPosition(panelOffset + gap, cityButtonBottom.getY());

        skin.sounds.play(skin.sounds.slideSound);
        photoPanel.clearActions();
        photoPanel.setPosition(-panelOffset + gap, photoPanel.getY());
        photoPanel.setVisible(true);
        photoPanel.addAction(Actions.sequence(
                Actions.moveBy(panelOffset, 0.0f, moveTime, Interpolations.panelSlide),
                Actions.run(() -> {
                    world.allowPan = true;
                    timerRunning = true;
                    roundTable.setVisible(false);

                    // Countdown is 60 minus the time already spent, never below 5: a fresh city
                    // gets 60, while a resumed 58 seconds gives 5 and collapse follows on the next
                    // timed frame.
                    cityTimeLeft = Math.max(5.0f, 60.0f - (elapsedSeconds = cityElapsed));
                    cityTimeShown = cityTimeLeft;
                })
        ));
    }

    /**
     * Builds the end screen off-screen and then plays it on a fixed timeline: at 0 seconds the
     * overlay and fireworks appear, with a 1 second fade-in and confetti; music starts 3.5 seconds
     * later. The result row and score bar slide in at 4.5, the score table at 6.5 and the bonus
     * row at 8.5. The title changes at 8.5 + moveTime + 2, and the buttons arrive at 10.5 and
     * unlock at 10.5 + moveTime.
     */
    public void buildResultScreen() {

        resultShown = true;
        inputLocked = true;

        overlay = new Container<>();
        overlay.setFillParent(true);
        rootStack.addActor(overlay);

        endTable = new Table();
        endTable.columnDefaults(0).width(contentWidth);
        endTable.setFillParent(true);
        rootStack.addActor(endTable);

        titleLabel = new Label(skin.bundle.get("GAME_COMPLETED"), skin.skin, "huge");
        titleLabel.setAlignment(1);
        endTable.add(titleLabel).height(titleHeight).padTop(padding + tinyGap * 2).padBottom(gap).expandX().fill();
        endTable.row();

        resultTable = new Table();
        resultTable.setBackground(skin.skin.getDrawable("tint-125"));
        endTable.add(resultTable).padBottom(gap).fillX();

        int seconds = (int) totalSeconds;
        secondsPart = seconds;
        minutesPart = seconds / 60 % 60;
        hoursPart = seconds / 3600;
        secondsPart = seconds % 60;

        String time;
        if (hoursPart == 0) {
            time = String.format("%2$02d:%3$02d", hoursPart, minutesPart, secondsPart);
        } else {
            time = String.format("%1$d:%2$02d:%3$02d", hoursPart, minutesPart, secondsPart);
        }

        // The last digit of the count goes to the bundle format, which chooses the wording for
        // that number.
        int lastDigit = solvedCount % 10;

        resultTable.add(new Label(solvedCount + "   ", skin.skin, "caps-soft")).height(iconSize).padTop(padding).right().expandX();
        resultTable.add(new Label(skin.bundle.format("CITIES_IN", lastDigit), skin.skin, "caps-shine")).height(iconSize).padTop(padding);
        resultTable.add(new Label("   " + time, skin.skin, "caps-soft")).height(iconSize).padTop(padding).left().expandX();
        resultTable.row();

        Container divider = new Container<>();
        divider.setBackground(skin.skin.getDrawable("cyan"));
        resultTable.add(divider).height(tinyGap).colspan(3).expandX().fill().padTop(padding);

        endTable.row();

        scoreTable = new Table();
        scoreTable.setBackground(skin.skin.getDrawable("tint-125"));
        endTable.add(scoreTable).padBottom(gap).expandY().fill();

        scoreTable.add().expandY();
        scoreTable.row();

        Table iconTable = new Table();
        scoreTable.add(iconTable).expandX().right();
        iconTable.add(new Label("S", skin.skin, "big-icons-shine")).right();

        // Seconds per city with one decimal, as computed by saveResults.
        Label secondsLabel = new Label(String.format("%.1f", secondsPerCity), skin.skin, "huge");
        secondsLabel.setColor(UiConstants.paleRose);
        scoreTable.add(secondsLabel).height(screenHeight / 16).right().spaceRight(padding).spaceLeft(padding);

        Table unitTable = new Table();
        scoreTable.add(unitTable).expandX().left();
        unitTable.add(new Label(skin.bundle.get("SECONDS_PER"), skin.skin, "small-shine")).height(iconSize).left();
        unitTable.row();
        unitTable.add(new Label(skin.bundle.get("CITY"), skin.skin, "small-shine")).height(iconSize).left();

        scoreTable.row();
        scoreTable.add().expandY();
        scoreTable.row();

        Container scoreDivider = new Container<>();
        scoreDivider.setBackground(skin.skin.getDrawable("cyan"));
        scoreTable.add(scoreDivider).height(tinyGap).colspan(3).expandX().fill();
        scoreTable.row();

        endTable.row();

        unfailingTable = new Table();
        unfailingTable.setBackground(skin.skin.getDrawable("tint-125"));
        endTable.add(unfailingTable).height(screenHeight / 10).fill();

        unfailingTable.add().colspan(3).expandY();
        unfailingTable.row();
        unfailingTable.add().height(screenHeight / 15).expandX();

        bonusContainer = new Container<>();
        unfailingTable.add(bonusContainer).height(screenHeight / 15).width(screenHeight / 15).padRight(gap).padLeft(gap);

        bonusLabel = new Label("d", skin.skin, "big-icons");
        // The badge is gold only for a game without fails.
        bonusLabel.setColor(unfailing ? UiConstants.gold : UiConstants.dimSlate);
        bonusContainer.setActor(bonusLabel);

        unfailingTable.add().height(screenHeight / 15).expandX();
        unfailingTable.row();
        unfailingTable.add().colspan(3).expandY();
        unfailingTable.row();

        Container unfailingDivider = new Container<>();
        unfailingDivider.setBackground(skin.skin.getDrawable("cyan"));
        unfailingTable.add(unfailingDivider).height(tinyGap).colspan(3).expandX().fill();
        unfailingTable.row();

        endTable.row();

        String text = skin.bundle.get("DISCOVER");

        discoverButton = new TextButton(text, skin.skin, "cyan-caps");
        discoverButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {

                skin.sounds.play(skin.sounds.clickSound);

                if (gameSettings.vibrationEnabled) {
                    GameHolder.input.vibrate(75);
                }

                discover();
            }
        });

        endTable.add(discoverButton).height(screenHeight / 12).fillX().padTop(gap);
        endTable.row();

        endMenuButton = new TextButton(skin.bundle.get("RETURN_MENU"), skin.skin, "red-caps");
        endMenuButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                if (gameSettings.vibrationEnabled) {
                    GameHolder.input.vibrate(75);
                }
                skin.winMusicPlayer.stop();
                returnToMenu();
            }
        });

        endTable.add(endMenuButton).height(screenHeight / 12).fillX().padTop(gap);
        endTable.row();

        Touchable disabled = Touchable.disabled;
        discoverButton.setTouchable(disabled);
        endMenuButton.setTouchable(disabled);

        scoreContainer.setBackground(skin.skin.getDrawable("gold-border"));

        endTable.add(scoreContainer).height(screenHeight / 12).expandX().fill().padTop(gap).padBottom(gap);
        // Drawing lays out the end table so the score container's position and size can be copied
        // onto the bar layers.
        uiStage.draw();

        uiStage.addActor(pointsBarTable);
        pointsBarTable.setBounds(scoreContainer.getX(), scoreContainer.getY(), scoreContainer.getWidth(), scoreContainer.getHeight());

        // A 1 pixel wide gold strip as tall as the bar, stretched as the filled part of the
        // progress bar.
        Pixmap pixmap = new Pixmap(1, (int) scoreContainer.getHeight(), Pixmap.Format.RGBA8888);
        Color gold = UiConstants.gold;
        pixmap.setColor(gold);
        pixmap.fill();

        Texture barTexture = new Texture(pixmap);
        disposables.add(barTexture);
        TextureRegionDrawable barDrawable = new TextureRegionDrawable(new TextureRegion(barTexture));

        pixmap.dispose();

        ProgressBar.ProgressBarStyle style = new ProgressBar.ProgressBarStyle();
        style.knobBefore = barDrawable;

        pointsBar = new ProgressBar(0.0f, UiConstants.timerSeedB, 1.0f, false, style);

        pointsBarTable.add(pointsBar).expandX().fill();
        // Starts at the score before the no-fail bonus, because roundedPoints is not updated by
        // saveResults; the bonus animation then raises the bar to totalPoints.
        pointsBar.setValue(MathUtils.clamp(roundedPoints, 0, UiConstants.timerSeedB));
        pointsBarTarget = MathUtils.clamp(roundedPoints, 0, UiConstants.timerSeedB);

        // Marks the previous highscore on the bar
        highscoreBar.setBackground(skin.skin.getDrawable("gold"));
        highscoreBar.addAction(Actions.alpha(0.5f));
        endTable.addActor(highscoreBar);
        // Width proportional to the old highscore, e.g. a highscore of half the maximum marks half
        // the bar.
        highscoreBar.setBounds(scoreContainer.getX(), scoreContainer.getY(), scoreContainer.getWidth() * highscore / UiConstants.timerSeedB, scoreContainer.getHeight());
        highscoreBar.toBack();

        uiStage.addActor(pointsRow);
        pointsRow.setBounds(scoreContainer.getX(), scoreContainer.getY(), scoreContainer.getWidth(), scoreContainer.getHeight());
        pointsRow.toFront();

        pointsRow.add().expandX();

        Stack stack = new Stack();

        Label circle = new Label("B", skin.skin, "big-icons");
        circle.setColor(gold);
        circle.setAlignment(1);
        stack.add(circle);

        Label coinSymbol = new Label("$", skin.skin, "big-icons");
        coinSymbol.setColor(UiConstants.gold);
        coinSymbol.setAlignment(1);
        coinSymbol.toFront();
        stack.add(coinSymbol);

        pointsRow.add(stack).height(screenHeight / 16).width(screenHeight / 16).padRight(screenWidth / 50);

        pointsBarLabel = new Label("0", skin.skin, "caps");
        pointsRow.add(pointsBarLabel);

        pointsRow.add().expandX();

        Table bonusRow = new Table();
        uiStage.addActor(bonusRow);
        bonusRow.setBounds(scoreContainer.getX(), scoreContainer.getY(), scoreContainer.getWidth(), scoreContainer.getHeight());
        bonusRow.toFront();

        bonusLabelPopup = new Label("+200", skin.skin, "caps");
        bonusRow.right();
        bonusRow.add(bonusLabelPopup).padRight(gap);

        bonusLabelPopup.setVisible(false);

        buildTopButtons();

        // Pushes the two top buttons one button height plus padding out of view; showResultButton
        // and discover move them back by the same amount.
        returnMenuButton.setPosition(returnMenuButton.getX(), returnMenuButton.getY() + screenHeight / 12 + padding);
        showResultButton.setPosition(showResultButton.getX(), showResultButton.getY() - screenHeight / 12 - padding);

        // Panels are parked one screen width away, alternating sides, so every later slide by
        // panelOffset lands them two gaps from the left edge.
        resultTable.setPosition(panelOffset + gap * 2, resultTable.getY());
        scoreTable.setPosition(-panelOffset + gap * 2, scoreTable.getY());
        unfailingTable.setPosition(panelOffset + gap * 2, unfailingTable.getY());

        discoverButton.setPosition(-panelOffset + gap * 2, discoverButton.getY());
        endMenuButton.setPosition(panelOffset + gap * 2, endMenuButton.getY());

        scoreContainer.setPosition(-panelOffset + gap * 2, scoreContainer.getY());
        pointsBarTable.setPosition(-panelOffset + gap * 2, scoreContainer.getY());
        highscoreBar.setPosition(-panelOffset + gap * 2, scoreContainer.getY());
        pointsRow.setPosition(-panelOffset + gap * 2, scoreContainer.getY());

        overlay.setBackground(skin.skin.getDrawable("green-fat-border"));

        Color correctColor = UiConstants.mint;
        titleLabel.setColor(correctColor);

        float averageSeconds = secondsPerCity;
        // Colour by average seconds per city: up to 40 mint, up to 80 pale yellow, up to 120
        // orange, above that red.
        if (averageSeconds <= 40.0f) {
            secondsLabel.setColor(correctColor);
        } else {
            secondsLabel.setColor(averageSeconds <= 80.0f ? UiConstants.paleYellow : averageSeconds <= 120.0f ? UiConstants.orangeBright : UiConstants.red);
        }

        // Acting and drawing applies the new positions and layout before the timeline actions are
        // added.
        uiStage.act();
        uiStage.draw();

        // The end table starts transparent and fades in after the overlay appears.
        endTable.addAction(Actions.fadeOut(0.0f));

        uiStage.act();

        resetTimerActions();

        // In-game HUD parts fade out and are hidden for the end screen.
        pointsTable.addAction(Actions.sequence(Actions.delay(-0.5f), Actions.fadeOut(0.5f), Actions.hide()));
        roundTable.addAction(Actions.sequence(Actions.delay(-0.5f), Actions.fadeOut(0.5f), Actions.hide()));
        timeLabel.addAction(Actions.sequence(Actions.delay(-0.5f), Actions.fadeOut(0.5f), Actions.hide()));
        timerTable.addAction(Actions.sequence(Actions.delay(-0.5f), Actions.fadeOut(0.5f), Actions.hide()));

        endTable.addAction(Actions.sequence(
                Actions.delay(0.0f),
                Actions.run(() -> {
                    overlay.setVisible(true);
                    skin.sounds.play(skin.sounds.fireworksSound);
                }),
                Actions.fadeIn(1.0f),
                Actions.run(() -> {
                    // Confetti colours, slightly brightened
                    float[] firstColors = ((ParticleEmitter) skin.starEmitter6.getEmitters().get(0)).getTint().getColors();
                    Color paleYellow = UiConstants.paleYellow;
                    firstColors[0] = MathUtils.clamp(paleYellow.r + 0.1f, 0.0f, 1.0f);
                    firstColors[1] = MathUtils.clamp(paleYellow.g + 0.1f, 0.0f, 1.0f);
                    firstColors[2] = MathUtils.clamp(paleYellow.b + 0.1f, 0.0f, 1.0f);

                    float[] secondColors = ((ParticleEmitter) skin.starEmitter6.getEmitters().get(1)).getTint().getColors();
                    Color confetti = UiConstants.mint;
                    secondColors[0] = MathUtils.clamp(confetti.r + 0.1f, 0.0f, 1.0f);
                    secondColors[1] = MathUtils.clamp(confetti.g + 0.1f, 0.0f, 1.0f);
                    secondColors[2] = MathUtils.clamp(confetti.b + 0.1f, 0.0f, 1.0f);

                    float[] thirdColors = ((ParticleEmitter) skin.starEmitter6.getEmitters().get(2)).getTint().getColors();
                    Color correct = UiConstants.mint;
                    thirdColors[0] = MathUtils.clamp(correct.r + 0.1f, 0.0f, 1.0f);
                    thirdColors[1] = MathUtils.clamp(correct.g + 0.1f, 0.0f, 1.0f);
                    thirdColors[2] = MathUtils.clamp(correct.b + 0.1f, 0.0f, 1.0f);

                    float[] fourthColors = ((ParticleEmitter) skin.starEmitter6.getEmitters().get(3)).getTint().getColors();
                    Color fourth = Color.CYAN;
                    fourthColors[0] = MathUtils.clamp(fourth.r + 0.1f, 0.0f, 1.0f);
                    fourthColors[1] = MathUtils.clamp(fourth.g + 0.1f, 0.0f, 1.0f);
                    fourthColors[2] = MathUtils.clamp(fourth.b + 0.1f, 0.0f, 1.0f);

                    float[] fifthColors = ((ParticleEmitter) skin.starEmitter6.getEmitters().get(4)).getTint().getColors();
                    Color wrong = UiConstants.red;
                    fifthColors[0] = MathUtils.clamp(wrong.r + 0.1f, 0.0f, 1.0f);
                    fifthColors[1] = MathUtils.clamp(wrong.g + 0.1f, 0.0f, 1.0f);
                    fifthColors[2] = MathUtils.clamp(wrong.b + 0.1f, 0.0f, 1.0f);

                    float[] sixthColors = ((ParticleEmitter) skin.starEmitter6.getEmitters().get(5)).getTint().getColors();
                    Color slow = UiConstants.orangeBright;
                    sixthColors[0] = MathUtils.clamp(slow.r + 0.1f, 0.0f, 1.0f);
                    sixthColors[1] = MathUtils.clamp(slow.g + 0.1f, 0.0f, 1.0f);
                    sixthColors[2] = MathUtils.clamp(slow.b + 0.1f, 0.0f, 1.0f);

                    // Starts the confetti after its six emitter tints are set, each a base colour
                    // brightened by 0.1 per channel and capped at 1.
                    skin.starEmitter6.start();
                }),
                Actions.delay(3.5f),
                Actions.run(() -> skin.winMusicPlayer.play())
        ));

        Interpolation.PowOut slide = Interpolation.pow2Out;

        resultTable.addAction(Actions.sequence(
                Actions.delay(4.5f),
                Actions.run(() -> skin.sounds.play(skin.sounds.slideSound)),
                Actions.moveBy(-panelOffset, 0.0f, moveTime, slide)
        ));

        scoreContainer.addAction(Actions.sequence(Actions.delay(4.5f), Actions.moveBy(panelOffset, 0.0f, moveTime, slide)));
        pointsBarTable.addAction(Actions.sequence(Actions.delay(4.5f), Actions.moveBy(panelOffset, 0.0f, moveTime, slide)));
        highscoreBar.addAction(Actions.sequence(Actions.delay(4.5f), Actions.moveBy(panelOffset, 0.0f, moveTime, slide)));
        pointsRow.addAction(Actions.sequence(Actions.delay(4.5f), Actions.moveBy(panelOffset, 0.0f, moveTime, slide)));

        scoreTable.addAction(Actions.sequence(
                Actions.delay(6.5f),
                Actions.run(() -> skin.sounds.play(skin.sounds.slideSound)),
                Actions.moveBy(panelOffset, 0.0f, moveTime, slide)
        ));

        // With no fails, after the bonus row lands it plays a sound, blinks the badge and shows
        // "+2000". 0.2 seconds later the bar animates over 2 seconds to the final points while the
        // counter sound loops, and both stop together.
        if (unfailing) {
            unfailingTable.addAction(Actions.sequence(
                    Actions.delay(8.5f),
                    Actions.run(() -> skin.sounds.play(skin.sounds.slideSound)),
                    Actions.moveBy(-panelOffset, 0.0f, moveTime, slide),
                    Actions.run(() -> {
                        skin.sounds.play(skin.sounds.completedSound);
                        bonusLabel.addAction(BlinkActions.blink(BlinkActions.BlinkType.APPEAR_FAST_BLINK));
                        bonusLabelPopup.setText("+2000");
                        bonusLabelPopup.addAction(Actions.sequence(Actions.fadeOut(0.0f), Actions.show(), Actions.fadeIn(0.5f)));
                    }),
                    Actions.delay(0.2f),
                    Actions.run(() -> {
                        skin.sounds.loop(skin.sounds.counterSound);
                        pointsBar.setAnimateDuration(2.0f);
                        pointsBar.setValue((int) totalPoints);
                        pointsBarTarget = (int) totalPoints;
                    }),
                    Actions.delay(2.0f),
                    Actions.run(() -> {
                        skin.sounds.stop(skin.sounds.counterSound);
                        bonusLabelPopup.addAction(Actions.sequence(Actions.fadeOut(0.5f), Actions.hide()));
                    })
            ));
        } else {
            unfailingTable.addAction(Actions.sequence(
                    Actions.delay(8.5f),
                    Actions.run(() -> skin.sounds.play(skin.sounds.slideSound)),
                    Actions.moveBy(-panelOffset, 0.0f, moveTime, slide)
            ));
        }

        // The title is replaced by a blinking header for maximum points, an equal old highscore,
        // or a new highscore, in that order; below the old highscore the title stays.
        float points = totalPoints;
        if ((int) points >= UiConstants.timerSeedB) {
            titleLabel.addAction(Actions.sequence(
                    Actions.delay(8.5f + moveTime + 2.0f),
                    Actions.fadeOut(0.25f),
                    Actions.run(() -> {
                        Timer.instance().schedule(new Timer.Task() {
                            @Override
                            public void run() {
                                skin.sounds.play(skin.sounds.dingDingSound);
                            }
                        }, 0.2f);
                        Label header = new Label(skin.bundle.get("MAX_POINTS"), skin.skin, "huge");
                        header.setColor(titleLabel.getColor());
                        header.setAlignment(1);
                        // hudTable is emptied and reused to hold the header at the top.
                        hudTable.clear();
                        hudTable.top();
                        Cell cell = hudTable.add(header).height(titleHeight);
                        cell.padTop(padding + tinyGap * 2).padBottom(gap).expandX().fill();
                        header.addAction(Actions.fadeOut(0.0f));
                        header.addAction(BlinkActions.blink(BlinkActions.BlinkType.FOREVER_BLINK));
                    })
            ));
        } else if ((int) points == highscore) {
            titleLabel.addAction(Actions.sequence(
                    Actions.delay(8.5f + moveTime + 2.0f),
                    Actions.fadeOut(0.25f),
                    Actions.run(() -> {
                        Timer.instance().schedule(new Timer.Task() {
                            @Override
                            public void run() {
                                skin.sounds.play(skin.sounds.dingDingSound);
                            }
                        }, 0.2f);
                        Label header = new Label(skin.bundle.get("REPEAT_OF_HIGHSCORE"), skin.skin, "huge");
                        header.setColor(titleLabel.getColor());
                        header.setAlignment(1);
                        hudTable.clear();
                        hudTable.top();
                        Cell cell = hudTable.add(header).height(titleHeight);
                        cell.padTop(padding + tinyGap * 2).padBottom(gap).expandX().fill();
                        header.addAction(Actions.fadeOut(0.0f));
                        header.addAction(BlinkActions.blink(BlinkActions.BlinkType.FOREVER_BLINK));
                    })
            ));
        } else if ((int) points > highscore) {
            titleLabel.addAction(Actions.sequence(
                    Actions.delay(8.5f + moveTime + 2.0f),
                    Actions.fadeOut(0.25f),
                    Actions.run(() -> {
                        Timer.instance().schedule(new Timer.Task() {
                            @Override
                            public void run() {
                                skin.sounds.play(skin.sounds.dingDingSound);
                            }
                        }, 0.2f);
                        Label header = new Label(skin.bundle.get("NEW_HIGHSCORE"), skin.skin, "huge");
                        header.setColor(titleLabel.getColor());
                        header.setAlignment(1);
                        hudTable.clear();
                        hudTable.top();
                        Cell cell = hudTable.add(header).height(titleHeight);
                        cell.padTop(padding + tinyGap * 2).padBottom(gap).expandX().fill();
                        header.addAction(Actions.fadeOut(0.0f));
                        header.addAction(BlinkActions.blink(BlinkActions.BlinkType.FOREVER_BLINK));
                    })
            ));
        }

        discoverButton.addAction(Actions.sequence(
                Actions.delay(10.5f),
                Actions.run(() -> skin.sounds.play(skin.sounds.slideSound)),
                Actions.moveBy(panelOffset, 0.0f, moveTime, slide)
        ));

        endMenuButton.addAction(Actions.sequence(
                Actions.delay(10.5f),
                Actions.moveBy(-panelOffset, 0.0f, moveTime, slide)
        ));

        // Unlocks the result buttons and clears inputLocked once both buttons have slid in.
        ParallelAction group = Actions.sequence();
        group.addAction(Actions.delay(moveTime + 6.0f + 4.5f));
        group.addAction(Actions.run(() -> {
            Touchable enabled = Touchable.enabled;
            discoverButton.setTouchable(enabled);
            endMenuButton.setTouchable(enabled);
            inputLocked = false;
        }));

        uiStage.addAction(group);

        uiStage.act();
    }

    /**
     * Saves progress when leaving: if the current city is already solved its time is zeroed so a
     * resumed game starts fresh. It stores total time, current-city time and points, then releases
     * all resources.
     */
    @Override
    public void hide() {
        CityData city = targetCity;
        if (city != null && city.solved) {
            elapsedSeconds = 0.0f;
        }
        database.execute("UPDATE users_af SET bc_time = " + (int) totalSeconds + ", bc_timer = " + (int) elapsedSeconds + ", bc_points = " + (int) totalPoints
                + " WHERE name = '" + playerName.replace("'", "''") + "'");
        disposeResources();
    }

    /**
     * Draws one frame and advances game time. It draws the rotating background, the culled globe
     * models, the highlighted country again on top, and country labels when close. It then runs
     * the countdown and HUD while playing, the camera drift and points counter on the result
     * screen, or city labels while exploring. The counters chase their targets, and the stage acts
     * and draws last.
     */
    @Override
    public void render(float delta) {

        // Clamps the step to 1/30 second so a long frame does not jump timers or animations; a 0.5
        // second hitch advances only 0.033.
        float step = Math.min(0.033333335f, delta);

        hoverTime += step;

        world.update(step);

        GameHolder.gl.glClear(16640);

        backgroundBatch.begin();
        // Rotates the square about its centre by 0.8 degrees per second of hoverTime.
        backgroundBatch.draw(backgroundRegion, backgroundX, backgroundY, backgroundOriginX, backgroundOriginY, backgroundSize, backgroundSize, 1.0f, 1.0f, hoverTime * 0.8f);
        backgroundBatch.end();

        GameHolder.gl.glEnable(3042);

        hudRenderer.drawAura();

        modelBatch.begin(camera);

        // Countries, bodies and borders are skipped when their bounds are outside the camera
        // frustum.
        for (CountryActor actor : countryActors) {
            if (camera.frustum.boundsInFrustum(actor.bounds)) {
                modelBatch.render(actor);
            }
        }

        for (CountryBody country : countries) {
            if (camera.frustum.boundsInFrustum(country.bounds)) {
                modelBatch.render(country);
            }
        }

        for (CountryActor border : borderCountries) {
            if (!camera.frustum.boundsInFrustum(border.bounds)) {
                continue;
            }
            modelBatch.render(border);
        }

        for (ModelInstance instance : auraActors) {
            modelBatch.render(instance);
        }

        modelBatch.end();

        GameHolder.gl.glEnable(3042);

        hudRenderer.drawGlow();
        hudRenderer.drawLight();

        // Draw the highlighted country and its border again on top
        if (highlightedBorder != null) {
            GameHolder.gl.glClear(256);

            GameHolder.gl.glLineWidth(2.0f);
            modelBatch.begin(camera);
            modelBatch.render(currentCity);
            modelBatch.render(highlightedBorder);
            modelBatch.end();

            GameHolder.gl.glLineWidth(1.0f);
            GameHolder.gl.glEnable(3042);
        }

        hudRenderer.drawDark();

        batch.begin();

        // Country names appear only within 70 units of camera distance, for candidates of
        // continent "af" that lie within labelRadius and whose distToAnnotate exceeds the camera
        // distance.
        if (OrbitCameraController.cameraDistance < 70.0f) {
            for (CountryBody country : candidateCountries) {
                if (!country.continent.equals("af")) {
                    continue;
                }
                cameraTarget.set(camera.position);
                if (cameraTarget.sub(country.center).len() < labelRadius && OrbitCameraController.cameraDistance < country.distToAnnotate) {
                    cameraTarget.set(country.center);
                    camera.project(cameraTarget);
                    // After project, cameraTarget holds screen coordinates, and the name is drawn
                    // centred there with the billboard just above it.
                    skin.fonts.smallFont.draw(batch, country.name.toUpperCase(), cameraTarget.x, cameraTarget.y, 0.0f, 1, false);
                    country.billboard.setCenter(cameraTarget.x, cameraTarget.y + labelOffsetY);
                    country.billboard.draw(batch);
                }
            }
        }

        skin.splashEffect.draw(batch, step);
        skin.starEmitter3.draw(batch, step);
        skin.starEmitter2.draw(batch, step);
        skin.starEmitter6.draw(batch, step);

        batch.end();

        // Three modes: playing, result panels shown, or exploring after the game.
        if (!gameFinished) {

            if (timerRunning) {
                elapsedSeconds += step;
                totalSeconds += step;

                // The 5 second floor makes an exact match reachable: 5.02 minus 0.033 becomes
                // max(5, 4.987) = 5, and the next timed frame calls collapse.
                float timeLeft = cityTimeLeft;
                if (timeLeft == 5.0f) {
                    collapse();
                } else {
                    cityTimeLeft = Math.max(5.0f, timeLeft - step);
                }
            }

            GameHolder.gl.glEnable(3042);

            float timeShown = cityTimeShown;
            // The countdown ring is drawn only while the shown time is positive; a wrong button
            // answer sets it to 0.
            if (timeShown > 0.0f) {
                hudRenderer.drawFiveMin(timeShown);
            }

            hudRenderer.drawProgress();

            batch.begin();

            // While the countdown runs the dice spins; once the target is solved, its label is
            // drawn instead if it lies within labelRadius.
            if (timerRunning && !timeUpReached) {
                batch.draw((TextureRegion) diceAnimation.getKeyFrame(hoverTime, true), diceX, diceY, diceSize, diceSize);
            } else if (targetCity.solved) {
                cameraTarget.set(camera.position);
                if (cameraTarget.sub(targetCity.position).len() < labelRadius) {
                    cameraTarget.set(targetCity.position);
                    camera.project(cameraTarget);

                    if (!targetCity.alignRight)
                        skin.fonts.capitalsFont.draw(batch, targetCity.label, cameraTarget.x, cameraTarget.y, 0.0f, 8, false);
                    else
                        skin.fonts.capitalsFont.draw(batch, targetCity.label, cameraTarget.x, cameraTarget.y, 0.0f, 16, false);
                }
            }

            batch.end();

        } else if (resultShown) {
            // The result screen orbits the camera, and the points label follows the animated bar
            // value until it passes the target.
            updateCamera(step);

            if (pointsBar.getVisualValue() <= pointsBarTarget) {
                pointsBarLabel.setText("" + (int) pointsBar.getVisualValue());
            }
        } else {

            batch.begin();

            // Exploration labels for cities of the chosen country, red for cities failed during
            // the game; each also needs the camera nearer than the country's distToAnnotate.
            for (CityData city : selectedCities) {
                cameraTarget.set(camera.position);
                if (cameraTarget.sub(city.position).len() < labelRadius && OrbitCameraController.cameraDistance < currentCity.distToAnnotate) {
                    cameraTarget.set(city.position);
                    camera.project(cameraTarget);

                    skin.fonts.capitalsFont.setColor(city.failed ? UiConstants.red : UiConstants.paleYellow);

                    if (!city.alignRight)
                        skin.fonts.capitalsFont.draw(batch, city.label, cameraTarget.x, cameraTarget.y, 0.0f, 8, false);
                    else
                        skin.fonts.capitalsFont.draw(batch, city.label, cameraTarget.x, cameraTarget.y, 0.0f, 16, false);
                }
            }

            batch.end();
        }

        float shownSeconds = displayedSeconds;
        float total = totalSeconds;
        // The time label catches up at 50 game seconds per real second, so a 120 second penalty
        // takes 2.4 seconds to roll in.
        if ((int) shownSeconds < (int) total) {
            int seconds = (int) (displayedSeconds = Math.min(total, shownSeconds + 50.0f * step));

            secondsPart = seconds;
            minutesPart = seconds / 60 % 60;
            hoursPart = seconds / 3600;
            secondsPart = seconds % 60;

            if (hoursPart == 0) {
                timeText = String.format("%2$02d:%3$02d", hoursPart, minutesPart, secondsPart);
            } else {
                timeText = String.format("%1$d:%2$02d:%3$02d", hoursPart, minutesPart, secondsPart);
            }

            timeLabel.setText(timeText);
        }

        int points = roundedPoints;
        float shownPoints = displayedPoints;
        // The points counter rises at progressRate per second, e.g. 38 new points take about 0.48
        // seconds at 80.
        if (points > (int) shownPoints) {
            displayedPoints = Math.min(points, shownPoints + progressRate * step);
            pointsLabel.setText("" + (int) displayedPoints);
        }

        float timeLeft = cityTimeLeft;
        float timeShown = cityTimeShown;
        // The timer label falls toward the countdown at up to 80 per second and never below it.
        if (timeLeft < timeShown) {
            float shownTime = cityTimeShown = Math.max(timeLeft, timeShown - 80.0f * step);
            timerLabel.setText(String.format("%.0f", Math.ceil(shownTime)));
        }

        uiStage.act(step);
        uiStage.draw();
    }

    /**
     * Leaves the game for the next screen. Input is detached and every task on the shared Timer
     * instance is cleared first, so no scheduled next-city or result task runs after the switch.
     * Looping sounds are then stopped.
     */
    @Override
    public void returnToMenu() {
        GameHolder.input.setInputProcessor(null);
        Timer.instance().clear();

        skin.sounds.stop(skin.sounds.heartbeatSound);
        skin.sounds.stop(skin.sounds.counterSound);
        skin.sounds.play(skin.sounds.clickSound);

        if (gameSettings.vibrationEnabled) {
            GameHolder.input.vibrate(75);
        }

        ScreenManager screenManager = game;
        screenManager.setScreen(new AuraScreen3(screenManager, playerName));
    }

    /**
     * Casts a pick ray from the screen point and returns true only on a hit. On a hit it places
     * the splash effect at the flipped y, plays feedback and either stops the timer and panning
     * for onCountryPicked during play, or calls onCountryExplored after the game.
     */
    @Override
    public boolean isInside(int screenX, int screenY) {
        Camera pickCamera = camera;
        float x = screenX;
        Ray ray = pickCamera.getPickRay(x, screenY);

        if ((pickedObject = collisionPicker.pick(collisionWorld, ray)) != null) {

            skin.splashEffect.setPosition(x, screenHeight - screenY);

            skin.sounds.play(skin.sounds.clickSound);

            if (gameSettings.vibrationEnabled) {
                GameHolder.input.vibrate(75);
            }

            if (!gameFinished) {
                world.allowPan = false;
                timerRunning = false;

                roundTable.setVisible(true);
                onCountryPicked(pickedObject);
            } else {
                onCountryExplored(pickedObject);
            }

            return true;
        }
        return false;
    }

    /**
     * Reports inputLocked, which is true while the result screen builds up.
     */
    @Override
    public boolean isVisible() {
        return inputLocked;
    }

    @Override
    public boolean isExpanded() {
        return timerRunning;
    }

    /**
     * Ends the countdown for the current city and offers the answer buttons. It runs once per city
     * because of timeUpReached, removes globe input and charges at least 55 seconds for the city.
     */
    @Override
    public void collapse() {
        if (timeUpReached) {
            return;
        }

        skin.sounds.play(skin.sounds.clickSound);

        if (gameSettings.vibrationEnabled) {
            GameHolder.input.vibrate(75);
        }

        OrbitCameraController controller = world;
        controller.allowPan = false;
        inputController.removeProcessor(controller);

        timeUpReached = true;

        roundLabel.setText("" + solvedCount);
        roundTable.setVisible(true);

        // A skipped city counts as at least 55 seconds
        totalSeconds += Math.max(0.0f, 55.0f - elapsedSeconds);
        // Top-up example: 30 seconds elapsed adds 25 to both clocks and makes it 55, while 70
        // elapsed adds nothing.
        float elapsed = elapsedSeconds;
        elapsedSeconds = elapsed + Math.max(0.0f, 55.0f - elapsed);

        // Holding the countdown at its floor keeps render's equality check true until an answer
        // moves on.
        cityTimeLeft = 5.0f;

        resetTimerActions();

        timerTable.addAction(Actions.sequence(
                BlinkActions.blink(BlinkActions.BlinkType.DISAPPEAR_DANGER_BLINK),
                Actions.run(() -> blinkHud())
        ));

        showCityButtons();
    }

    /**
     * Input y counts from the top, so it is flipped before testing the left corner circle.
     */
    @Override
    public boolean isOnCloseButton(float x, float y) {
        return countryHitArea.contains(x, screenHeight - y);
    }

    /**
     * Acts the stage once per started second with a one second delta, so 2.5 gives three steps.
     */
    @Override
    public void setProgress(float seconds) {
        for (int i = 0; i < seconds; i++) {
            uiStage.act(1.0f);
        }
    }

    @Override
    public boolean isOnMenuArea(float x, float y) {
        return hitArea.contains(x, screenHeight - y);
    }

    /**
     * Answer button whose cityId holds the country id written by loadCityOptions; onAnswer
     * compares it with targetCity.countryId.
     */
    public class CityButton extends TextButton {
        public String cityId;

        public CityButton(String title, TextButton.TextButtonStyle style) {
            super(title, style);
        }
    }
}
