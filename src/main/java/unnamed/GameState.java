package unnamed;

import com.badlogic.gdx.utils.Disposable;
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
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import java.io.File;
import java.math.BigDecimal;
import java.util.Iterator;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.collision.Ray;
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
import com.badlogic.gdx.math.Vector2;

public class GameState implements MenuController {
    /**
     * Layout of the rotating background, written by buildBackground and read by render: sceneSize
     * is the side of the square drawn, offsetX and offsetY put that square's center on the screen
     * center, and halfWidth and halfHeight are the rotation origin inside it.
     */
    public static int sceneSize;
    public static int offsetX;
    public static int offsetY;
    public static int halfWidth;
    public static int halfHeight;
    /**
     * Square window into the skin's space_square region that backgroundRegion covers, chosen in
     * buildBackground.
     */
    public static int cropX;
    public static int cropY;
    public static int cropWidth;
    public static int cropHeight;
    /**
     * Previous highscore read from users_au in finalizeScore before the run's score is compared
     * with it; the end screen sizes goldContainer from it and picks its headline by comparing the
     * final score against it.
     */
    public int bestPoints;
    /**
     * Extra seconds added to the 2.5 s wait before the next city starts; reset to 0 on every
     * answer and raised by 4.5 for each continent that updateCountryCounters finds completed, so
     * the completion animation can finish first.
     */
    public float pendingDelay;
    /**
     * Vertical distance in pixels between a country's name and its billboard sprite, taken from
     * the label font's line height in show.
     */
    public int labelOffset;
    /**
     * Ray caster used by onTap to find the collision object under a touch.
     */
    public RayPicker rayPicker;
    public Texture cityPhoto;
    public btBroadphaseInterface broadphase;
    public btCollisionConfiguration collisionConfig;
    /**
     * Last object returned by the ray pick in onTap; its userData must be a CountryBody.
     */
    public btCollisionObject hitObject;
    public btCollisionWorld collisionWorld;
    public btDispatcher dispatcher;
    public Button photoButton;
    public Container winContainer;
    public Label cityLabel;
    public ProgressBar scoreBar;
    public TextButton discoverButton;
    /**
     * Frames of the dice shown in the top-right corner while a round runs, looped by stateTime in
     * render.
     */
    public Animation diceAnimation;
    public CityButton choiceB;
    /**
     * Orbit camera controller around the globe; attached to and detached from inputHandler to
     * enable or block globe dragging during the different phases.
     */
    public OrbitCameraController globeController;
    /**
     * Circular touch zones around the two top corners, built in show and tested by hitsRightButton
     * and hitsLeftButton.
     */
    public HitArea rightHitArea;
    /**
     * City being asked; set by nextCity and read by every answer path and by render for the
     * solved-city label.
     */
    public CityData currentCity;
    public PerspectiveCamera camera;
    public TextureRegion backgroundRegion;
    public QueryResult queryResult;
    public Settings settings;
    public GameInput gameInput;
    public OrthographicCamera hudCamera;
    public InputRouter inputHandler;
    public GameAssets4 assets;
    public SpriteBatch spriteBatch;
    /**
     * Country currently highlighted, either the tapped one or, after a button answer, the correct
     * one; cleared when the highlight is reset.
     */
    public CountryBody selectedBody;
    public ModelBatch modelBatch;
    public Button wikiButton;
    public Label lastCityLabel;
    public TextButton returnButton;
    public CityButton choiceC;
    public HitArea leftHitArea;
    public String timeString;
    public SpriteBatch backgroundBatch;
    /**
     * Country body of currentCity, found by nextCity in countryBodies; showRoundResult and
     * answerCity highlight it and fly the camera to it.
     */
    public CountryBody countryBody;
    public Label pointsLabel;
    public TextButton returnMenuButton;
    public CityButton choiceD;
    public String cityInfoText;
    public Container badgeContainer;
    public Label timeLabel;
    public Table infoPanel;
    public TextButton showResultButton;
    public CityButton choiceA;
    public Label primaryLabel;
    public Label distanceLabel;
    public Table statsPanel;
    public Label elapsedLabel;
    public Table scorePanel;
    public Label cityCountLabel;
    public Table badgesPanel;
    public Label totalLabel;
    public Table endTable;
    public Label gameCompletedLabel;
    /**
     * Points still on offer for the current city: loadCityPhoto starts it at max(5, 60 -
     * cityTimeStart), render lowers it by one per second, never below 5, and a correct tap scores
     * its ceiling.
     */
    public float countdownValue;
    public Label populationLabel;
    /**
     * Value shown in timeLabel; render moves it down toward countdownValue at 80 per second, so a
     * sudden drop such as the 10-point penalty animates instead of jumping.
     */
    public float displayedCountdown;
    public Label perfectIcon;
    /**
     * Seconds spent on the current city, including penalties; it starts from cityTimeStart when
     * the photo panel has slid in and is saved as bc_timer by dispose.
     */
    public float cityTime;
    public Label bonusLabel;
    public float cityTimeStart;
    /**
     * Seconds for the whole run, including penalties of 10 per wrong tap, 120 per wrong button and
     * the top-up to 55 in onTimeUp.
     */
    public float totalTime;
    public int seconds;
    /**
     * Elapsed time shown in elapsedLabel; render raises it toward totalTime at 50 seconds per
     * second.
     */
    public float displayedTime;
    public int minutes;
    public Table bonusPanel;
    public int hours;
    /**
     * Largest camera-to-point distance at which country and city labels are drawn; setLabelRange
     * stores the given value minus 25.
     */
    public float labelRange;
    /**
     * Read from Gdx.graphics as a field initializer, which runs before the constructor body, so
     * every size derived from it there already sees the screen width.
     */
    public int screenWidth = Gdx.graphics.getWidth();
    public int screenHeight;
    public int halfScreenWidth;
    public int halfScreenHeight;
    public Vector2 screenSize;
    public Vector2 screenCenterPoint;
    /**
     * Layout measures fixed in the constructor as fractions of screen width, so the HUD scales
     * with the device.
     */
    public final int iconSize;
    public final int buttonSize;
    public final int smallPadding;
    public final int gap;
    public final int padding;
    public final int titleSize;
    public int titleHeight;
    public int tableWidth;
    public final int rowHeight;
    public final float aspectRatio;
    public final int panelHeight;
    /**
     * Extra resources released in disposeResources, one dispose call each.
     */
    public Array<Disposable> disposables;
    /**
     * Accumulated clamped frame time; starts at 15 and drives both the background rotation angle
     * and the dice animation frame.
     */
    public float stateTime;
    /**
     * Set once the last city has been answered, either by a Timer task or directly in show when no
     * cities remain; render then stops the countdown and switches to result or browsing drawing.
     */
    public boolean gameOver;
    /**
     * True while the end-screen panels are in view (showGameOverScreen, showPanels) and false
     * after hidePanels, when render draws labels of the browsed country's cities instead.
     */
    public boolean resultsShown;
    /**
     * True only while a city's countdown runs: set when the photo panel finishes sliding in or
     * when a wrong tap's highlight clears, and cleared by a tap or a button answer.
     */
    public boolean roundRunning;
    /**
     * Makes onTimeUp run once per city even though render keeps calling it while the countdown
     * sits at 5; showRoundResult clears it for the next city. Render also hides the dice while it
     * is set.
     */
    public boolean timeUpHandled;
    public boolean newHighscore;
    /**
     * True from the start of showGameOverScreen until its final action makes the end buttons
     * touchable.
     */
    public boolean endScreenAnimating;
    public GeoDatabase database;
    /**
     * Bodies that render draws and disposeResources disposes; countryBodies is the list nextCity
     * searches for the current city's country and render labels by name.
     */
    public Array<CountryBody> bodies;
    public Array<CountryBody> countryBodies;
    /**
     * Cities still to be asked in this run; index 0 is the current one, answered cities are
     * removed by identity, and its size after removal decides between next city, last city and
     * game over.
     */
    public Array<CityData> roundCities;
    public Array<CityData> allCities;
    /**
     * Cities of the country selected while browsing after the game; render labels each one in
     * yellow, or red if it was failed.
     */
    public Array<CityData> nearbyCities;
    /**
     * Border models drawn every frame; boundaryList is searched by the tag "bound_" plus a country
     * id to find the outline to recolor alongside a highlighted country.
     */
    public Array<CountryActor> boundaries;
    public Array<CountryActor> boundaryList;
    /**
     * Outline recolored with the current highlight; while it is non-null render draws it and
     * selectedBody a second time at double line width.
     */
    public CountryActor selectedBoundary;
    public Array<ModelInstance> markers;
    /**
     * Run score as a float; pendingPoints holds the integer the HUD counter is moving toward.
     */
    public float totalScore;
    public float displayedPoints;
    public float avgTimePerCity;
    /**
     * Failures per continent: a wrong tap adds 1 and a wrong button answer adds 11. A continent
     * badge is only earned with 0, and all three at 0 make a perfect run.
     */
    public int auFails;
    public int naFails;
    public int saFails;
    public int cityCount;
    public int totalCities;
    /**
     * Per continent, answered cities, cities still left and the ratio answered / (answered +
     * left); a ratio above 0.999 means the continent has just been completed.
     */
    public int auCount;
    public int naCount;
    public int saCount;
    public int auLeft;
    public int naLeft;
    public int saLeft;
    public float auRatio;
    public float naRatio;
    public float saRatio;
    /**
     * Set by finalizeScore when no continent has any failure; adds 10000 points and drives the
     * award sequence on the end screen.
     */
    public boolean perfectRun;
    /**
     * Badge flags: a continent was completed while its failure counter was still 0.
     */
    public boolean hasAustralia;
    public boolean hasNorthAmerica;
    public boolean hasSouthAmerica;
    /**
     * Scratch vector reused by render for distance tests and screen projection; each use sets it
     * first, so its earlier value never matters.
     */
    public Vector3 tempVector;
    public Vector3 cameraTarget;
    public final Table mainTable;
    public Table diceTable;
    public Table pointsTable;
    public final float smallOffset;
    public final float roundDelay;
    public final float bonusDelay;
    public float animDuration;
    public int rowSpace;
    /**
     * Equal to the screen width: panels and buttons are parked one screen width to the side and
     * moved by this amount to slide in or out.
     */
    public final float slideDistance;
    public final float idleOffset;
    /**
     * The four answer buttons; loadChoices shuffles this array and puts the right answer at index
     * 0, so the right answer lands on a random one of choiceA to choiceD.
     */
    public final Array<CityButton> choiceButtons;
    public final Table overlayTable;
    /**
     * Duration of one answer-button slide and the fraction of it used as the stagger between
     * buttons in showChoices.
     */
    public float slideDuration;
    public float slideStagger;
    public float idleDelay;
    /**
     * Live diffuse attribute of the highlighted country's material, so setting its color recolors
     * the model; each path resets it to COUNTRY before highlighting another country.
     */
    public ColorAttribute highlightMaterial;
    public float panSpeed;
    public final Vector3 cameraVelocity;
    public final Table buttonBar;
    public final Table iconTable;
    public final int smallIconSize;
    public Table timerRow;
    public Table cityCountTable;
    /**
     * Target value for the end-screen score bar; render copies the bar's animated value into
     * totalLabel while that value has not passed this target.
     */
    public int displayedScore;
    public final Container scoreContainer;
    public final Table scoreBarTable;
    public final Container goldContainer;
    public final Table scoreRow;
    /**
     * Integer the HUD points label counts up to at countRate per second; set from totalScore after
     * each correct answer and raised by 2000 during a continent bonus.
     */
    public int pendingPoints;
    /**
     * Handle of the last city photo requested from the asset manager; loadCityPhoto unloads it
     * before loading the next one.
     */
    public FileHandle photoFile;
    /**
     * Points per second for the HUD counter: 80 normally and 700 while a continent bonus is
     * counted in.
     */
    public int countRate;
    /**
     * Keeps the choice buttons to one answer per city; set on the first press or on a correct tap
     * and cleared by nextCity.
     */
    public boolean inputLocked;
    public ScreenManager screenManager;
    public String playerName;
    public Stage stage;
    public Stack rootStack;
    /**
     * Corner layout: cornerSize squares sit 1% of screen width inside the top-left and top-right
     * corners, topLeftPoint and topRightPoint are their centers, and the dice is drawn in the
     * right one.
     */
    public float panelWidth;
    public float cornerSize;
    public Vector2 topLeftPoint;
    public float cornerIconSize;
    public Vector2 topRightPoint;
    public float diceX;
    public float diceY;
    public float diceSize;
    public AuraRenderer3 auraRenderer;

    /**
     * Fixes layout sizes from the screen width and creates the stage with its root stack; assets,
     * cameras and HUD actors are built later in show. Example for 1080 wide: iconSize 56, gap 45,
     * padding 22, rowHeight 135, tableWidth 900.
     */
    public GameState(ScreenManager screenManager, String playerName) {
        // The height goes into both a local and the field in one assignment.
        int height = screenHeight = Gdx.graphics.getHeight();
        halfScreenWidth = this.screenWidth / 2;
        halfScreenHeight = height / 2;
        screenSize = new Vector2(this.screenWidth, screenHeight);
        screenCenterPoint = new Vector2(halfScreenWidth, halfScreenHeight);
        int width = this.screenWidth;
        iconSize = width / 19;
        buttonSize = (int) (width * 0.03F);
        smallPadding = width / 120;
        gap = width / 24;
        padding = width / 48;
        titleSize = width / 10;
        titleHeight = width / 10;
        tableWidth = width - gap * 4;
        rowHeight = width / 8;
        aspectRatio = 1.7777778F;
        // Width less two gaps divided by 1.7777778; for 1080 wide this is 990 / 1.7777778 = 556
        // after truncation.
        panelHeight = (int) ((width - gap * 2) / 1.7777778F);
        disposables = new Array<>();
        stateTime = 15.0F;
        gameOver = false;
        resultsShown = false;
        roundRunning = false;
        timeUpHandled = false;
        newHighscore = false;
        endScreenAnimating = false;
        database = GeoDatabase.INSTANCE;
        bodies = new Array<>();
        countryBodies = new Array<>();
        roundCities = new Array<>();
        allCities = new Array<>();
        nearbyCities = new Array<>();
        boundaries = new Array<>();
        boundaryList = new Array<>();
        selectedBoundary = null;
        markers = new Array<>();
        totalScore = 0.0F;
        displayedPoints = 0.0F;
        // Negative means not yet computed; finalizeScore only sets it when at least one city was
        // answered.
        avgTimePerCity = -1.0F;
        auFails = 0;
        naFails = 0;
        saFails = 0;
        cityCount = 0;
        totalCities = 0;
        auCount = 0;
        naCount = 0;
        saCount = 0;
        auLeft = 0;
        naLeft = 0;
        saLeft = 0;
        auRatio = 0.0F;
        naRatio = 0.0F;
        saRatio = 0.0F;
        perfectRun = false;
        hasAustralia = false;
        hasNorthAmerica = false;
        hasSouthAmerica = false;
        tempVector = new Vector3();
        cameraTarget = new Vector3();
        mainTable = new Table();
        diceTable = new Table();
        pointsTable = new Table();
        smallOffset = 2.0F;
        roundDelay = 4.5F;
        bonusDelay = 6.0F;
        animDuration = 0.3F;
        rowSpace = 4;
        slideDistance = this.screenWidth;
        idleOffset = 0.0F;
        // Initial capacity only; buildHud adds the four buttons.
        choiceButtons = new Array<>(4);
        overlayTable = new Table();
        slideDuration = 0.3F;
        slideStagger = 0.2F;
        idleDelay = 3.0F;
        highlightMaterial = new ColorAttribute(ColorAttribute.Diffuse);
        panSpeed = 2.0F;
        cameraVelocity = new Vector3();
        buttonBar = new Table();
        iconTable = new Table();
        smallIconSize = this.screenWidth / 19;
        timerRow = new Table();
        cityCountTable = new Table();
        displayedScore = 0;
        scoreContainer = new Container<>();
        scoreBarTable = new Table();
        goldContainer = new Container<>();
        scoreRow = new Table();
        pendingPoints = 0;
        photoFile = new FileHandle("");
        countRate = 80;
        inputLocked = false;
        this.screenManager = screenManager;
        this.playerName = playerName;
        // The stage exists before any actor is built, so buildHud, buildResultButtons and
        // showGameOverScreen can add to rootStack.
        stage = new Stage(new xl(this.screenWidth, screenHeight));
        rootStack = new Stack();
        mainTable.setFillParent(true);
        rootStack.addActor(mainTable);
        stage.addActor(rootStack);
        rootStack.setFillParent(true);
        // Drawing the stage runs table layout, so positions read afterwards are up to date; the
        // same draw-then-read pattern recurs in buildHud, loadCityPhoto and showGameOverScreen.
        stage.draw();
        panelWidth = this.screenWidth * 0.18F;
        cornerSize = this.screenWidth * 0.25F;
        // Center of the top-left corner square; for 1080x1920, cornerSize is 270 and the center is
        // (145.8, 1774.2).
        topLeftPoint = new Vector2(cornerSize * 0.5F + this.screenWidth * 0.01F,
                screenHeight - cornerSize * 0.5F - this.screenWidth * 0.01F);
        cornerIconSize = this.screenWidth * 0.12F;
        topRightPoint = new Vector2(this.screenWidth - cornerSize * 0.5F - this.screenWidth * 0.01F,
                screenHeight - cornerSize * 0.5F - this.screenWidth * 0.01F);
        // Lower-left corner of a square 60% of cornerSize centered on topRightPoint, where render
        // draws the dice frames.
        diceX = topRightPoint.x - cornerSize * 0.3F;
        diceY = topRightPoint.y - 0.3F * cornerSize;
        diceSize = cornerSize * 0.6F;
        auraRenderer = new AuraRenderer3(this, hudCamera);
    }

    @Override
    public void setLabelRange(float range) {
        // A range of 100 gives labels out to 75 units from the camera.
        labelRange = range - 25.0F;
    }

    @Override
    public boolean isGameOver() {
        return gameOver;
    }

    @Override
    public void updateOverlay(float value) {
        // Passes the value straight to the aura renderer.
        auraRenderer.update(value);
    }

    @Override
    public void releaseCamera() {
        // Stops the controller's automatic spin; showChoices calls this so the globe stands still
        // while buttons are shown.
        globeController.autoRotate = false;
    }

    // MenuController's members under their names here (the bc names above are this game's own).
    @Override
    public void setSpeed(float speed) { setLabelRange(speed); }
    @Override
    public boolean isBusy() { return isGameOver(); }
    @Override
    public void setDelay(float delay) { updateOverlay(delay); }
    @Override
    public void reset() { releaseCamera(); }
    /**
     * Blocks until the asset manager has finished every queued load.
     */
    @Override
    public void resume() { finishLoading(); }
    @Override
    public boolean isInside(int x, int y) { return onTap(x, y); }
    @Override
    public boolean isVisible() { return isEndScreenAnimating(); }
    @Override
    public boolean isExpanded() { return isRoundRunning(); }
    @Override
    public void collapse() { onTimeUp(); }
    @Override
    public boolean isOnCloseButton(float x, float y) { return hitsLeftButton(x, y); }
    @Override
    public void setProgress(float progress) { fastForward(progress); }
    @Override
    public boolean isOnMenuArea(float x, float y) { return hitsRightButton(x, y); }
    /** Screen.hide (setScreen calls it on leaving): saves the round and releases, as dispose does here. */
    @Override
    public void hide() { dispose(); }

    /**
     * The four fields stay bound to the same buttons even after loadChoices shuffles
     * choiceButtons.
     */
    public final void setChoicesVisible(boolean visible) {
        choiceA.setVisible(visible);
        choiceB.setVisible(visible);
        choiceC.setVisible(visible);
        choiceD.setVisible(visible);
    }

    /**
     * Builds the two buttons used while browsing the globe after the game: return-to-menu at the
     * top and show-result at the bottom, split by an expanding empty row. showGameOverScreen calls
     * this and then moves them off screen vertically; showPanels and hidePanels slide them by
     * screenHeight / 12 plus padding, the same as their height and outer padding.
     */
    public void buildResultButtons() {
        rootStack.addActor(buttonBar);
        buttonBar.setWidth(screenWidth);
        buttonBar.setHeight(screenHeight);
        (this.returnMenuButton = new TextButton(assets.bundle.get("RETURN_MENU"), assets.skin, "red-caps")).addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                if (GameState.this.settings.vibrationEnabled) {
                    Gdx.input.vibrate(75);
                }
                // Stops the win jingle before the menu screen takes over.
                GameState.this.assets.winSound.stop();
                GameState.this.returnToMenu();
            }
        });
        // Both buttons start untouchable; hidePanels enables them only after they have slid back
        // into view.
        returnMenuButton.setTouchable(Touchable.disabled);
        buttonBar.add(returnMenuButton).height(screenHeight / 12).fill().padRight(padding).padLeft(padding).padTop(padding);
        buttonBar.row();
        buttonBar.add().expand();
        buttonBar.row();
        (showResultButton = new TextButton(assets.bundle.get("SHOW_RESULT"), assets.skin, "cyan-caps")).addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                // Disabled at once so a second tap cannot start the slide twice; hidePanels
                // re-enables it.
                GameState.this.showResultButton.setTouchable(Touchable.disabled);
                // Drops any highlight left from browsing and empties nearbyCities, so the panels
                // reappear over an unmarked globe without city labels.
                ColorAttribute highlight = GameState.this.highlightMaterial;
                if (highlight != null) {
                    highlight.color.set(UiConstants.COUNTRY);
                }
                ModelInstance boundary = GameState.this.selectedBoundary;
                if (boundary != null) {
                    ((ColorAttribute) boundary.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.BORDER);
                }
                GameState state = GameState.this;
                state.selectedBoundary = null;
                state.selectedBody = null;
                state.nearbyCities.clear();
                // After 0.2 s the return button plays click and slide sounds and slides up off
                // screen while show-result slides down off screen.
                GameState.this.returnMenuButton.addAction(Actions.sequence(Actions.delay(0.2F), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        GameAssets4.SoundHolder sounds = GameState.this.assets.soundHolder;
                        sounds.play(sounds.clickSound);
                        if (GameState.this.settings.vibrationEnabled) {
                            Gdx.input.vibrate(75);
                        }
                        GameAssets4.SoundHolder sounds1 = GameState.this.assets.soundHolder;
                        sounds1.play(sounds1.slideSound);
                    }
                }), Actions.moveBy(0.0F, state.screenHeight / 12 + state.padding, state.animDuration, Interpolation.pow2Out)));
                GameState.this.showResultButton.addAction(Actions.sequence(Actions.delay(0.2F),
                        Actions.moveBy(0.0F, -state.screenHeight / 12 - state.padding, state.animDuration, Interpolation.pow2Out)));
                // Slides the result panels back in and detaches the globe controller.
                GameState.this.showPanels();
            }
        });
        showResultButton.setTouchable(Touchable.disabled);
        buttonBar.add(showResultButton).height(screenHeight / 12).fill().padRight(padding).padLeft(padding).padBottom(padding);
        stage.draw();
    }

    /**
     * Builds the in-game HUD once from show: top-left timer row with the points on offer, a dice
     * box taking its turns with it, top-right city counter, continent icons, elapsed time, total
     * points, result and message labels, and at the bottom the four answer buttons above the photo
     * panel. Every animated piece ends up parked off screen or hidden until a round needs it.
     */
    public final void buildHud() {
        mainTable.addActor(timerRow);
        // The timer row fills the whole top-left corner square.
        timerRow.setBounds(screenWidth * 0.01F, screenHeight - cornerSize - screenWidth * 0.01F, cornerSize, cornerSize);
        Actor coinIcon = new Label("C", assets.skin, "icons");
        Color gold = UiConstants.GOLD;
        coinIcon.setColor(gold);
        timerRow.add(coinIcon).padRight(smallPadding);
        // Shows the points on offer for the city, truncated.
        timeLabel = new Label("" + (int) displayedCountdown, assets.skin, "time");
        timerRow.add(timeLabel);
        mainTable.addActor(diceTable);
        // A square of 0.32 cornerSize from 0.34 to 0.66 of the corner square, so it sits centered
        // in the same corner as the timer row.
        diceTable.setBounds(0.34F * cornerSize + screenWidth * 0.01F, screenHeight - 0.66F * cornerSize - screenWidth * 0.01F,
                cornerSize * 0.32F, cornerSize * 0.32F);
        Container leftCorner = new Container<>();
        leftCorner.setBackground(assets.skin.getDrawable("soft_transparent"));
        Container rightCorner = new Container<>();
        rightCorner.setBackground(assets.skin.getDrawable("soft_transparent"));
        diceTable.add(leftCorner).grow();
        diceTable.add().grow();
        diceTable.add(rightCorner).grow();
        // Starts the endless swap between the timer row and the dice box.
        animateHudIn();
        mainTable.addActor(cityCountTable);
        // Centered on the top-right corner point.
        cityCountTable.setPosition(topRightPoint.x, topRightPoint.y, 1);
        cityCountLabel = new Label("" + cityCount, assets.skin, "small-soft-transparent");
        cityCountTable.add(cityCountLabel);
        cityCountTable.row();
        Container divider = new Container<>();
        divider.setBackground(assets.skin.getDrawable("soft_transparent"));
        // A thin bar between the two numbers, making the counter read as answered over total.
        cityCountTable.add(divider).height(screenWidth / 360).growX();
        cityCountTable.row();
        // totalCities is read only here, so the lower number keeps the value it had when the HUD
        // was built.
        cityCountTable.add(new Label(" " + totalCities + " ", assets.skin, "small-soft-transparent"));
        // Shown only after an answer, and hidden again when the next round starts.
        cityCountTable.setVisible(false);
        mainTable.top();
        // The icon row is padded inward by a corner square plus margin on both sides, so it sits
        // between the two corners.
        mainTable.add(iconTable).padTop(padding).padBottom(padding).padRight(cornerSize + screenWidth * 0.01F)
                .padLeft(cornerSize + screenWidth * 0.01F).height(smallIconSize);
        iconTable.defaults().space(smallPadding);
        // Continents with no cities left at build time get their icon now, green or
        // continent-colored if the badge was earned and LOCKED otherwise; continents completed
        // during play are added later by showCompletedRegion.
        if (auLeft == 0) {
            Actor icon = new Label("G", assets.skin, "icons");
            iconTable.add(icon).height(smallIconSize);
            icon.setColor(hasAustralia ? UiConstants.GREEN : UiConstants.LOCKED);
        }
        if (naLeft == 0) {
            Actor icon = new Label("I", assets.skin, "icons");
            iconTable.add(icon).height(smallIconSize);
            icon.setColor(hasNorthAmerica ? UiConstants.NA_COLOR : UiConstants.LOCKED);
        }
        if (saLeft == 0) {
            Actor icon = new Label("J", assets.skin, "icons");
            iconTable.add(icon).height(smallIconSize);
            icon.setColor(hasSouthAmerica ? UiConstants.SA_COLOR : UiConstants.LOCKED);
        }
        mainTable.row();
        elapsedLabel = new Label("", assets.skin, "small");
        Color textColor = UiConstants.TEXT;
        elapsedLabel.setColor(textColor);
        // Formats displayedTime as mm:ss, or h:mm:ss from one hour up; 125 s gives "02:05" and
        // 3725 s gives "1:02:05".
        int elapsed = (int) displayedTime;
        seconds = elapsed;
        minutes = elapsed / 60 % 60;
        int hoursValue = elapsed / 3600;
        hours = hoursValue;
        seconds = elapsed % 60;
        Object[] args = new Object[3];
        String text;
        if (hoursValue == 0) {
            args[0] = hoursValue;
            args[1] = minutes;
            args[2] = seconds;
            text = String.format("%2$02d:%3$02d", args);
        } else {
            args[0] = hoursValue;
            args[1] = minutes;
            args[2] = seconds;
            text = String.format("%1$d:%2$02d:%3$02d", args);
        }
        timeString = text;
        elapsedLabel.setText(timeString);
        mainTable.add(elapsedLabel);
        mainTable.row();
        mainTable.add(pointsTable).padTop(smallPadding);
        Actor pointsIcon = new Label("C", assets.skin, "icons");
        pointsIcon.setColor(gold);
        pointsTable.add(pointsIcon).padRight(smallPadding);
        pointsLabel = new Label("" + (int) displayedPoints, assets.skin, "time");
        pointsTable.add(pointsLabel);
        mainTable.row();
        Color white = Color.WHITE;
        // Shows "name: time" after each answer; starts hidden.
        cityLabel = new Label("EMPTY", new Label.LabelStyle(assets.fonts.titleFont, white));
        Color accent = UiConstants.ACCENT;
        cityLabel.setColor(accent);
        mainTable.add(cityLabel);
        cityLabel.setVisible(false);
        (lastCityLabel = new Label("", new Label.LabelStyle(assets.fonts.titleFont, white))).setColor(UiConstants.YELLOW);
        lastCityLabel.setAlignment(1);
        lastCityLabel.setWidth(screenWidth);
        mainTable.addActor(lastCityLabel);
        lastCityLabel.setPosition(screenWidth / 2, panelHeight + gap * 4, 1);
        lastCityLabel.setVisible(false);
        // "+2000" notice shown during a continent bonus by showCompletedRegion.
        bonusPanel = new Table();
        Actor bonusIcon = new Label("C", assets.skin, "icons");
        bonusIcon.setColor(gold);
        bonusPanel.add(bonusIcon).padRight(smallPadding);
        bonusPanel.add(new Label("+2000", assets.skin, "time"));
        mainTable.addActor(bonusPanel);
        bonusPanel.setPosition(screenWidth / 2, panelHeight + gap * 2, 1);
        bonusPanel.setVisible(false);
        // Bottom-aligned table on the root stack holding the answer buttons and, under them, the
        // photo panel.
        Table choicesTable = new Table();
        rootStack.addActor(choicesTable);
        (this.infoPanel = new Table()).setVisible(false);
        // Top strip of the photo panel: a capital-city icon and the city name.
        Table titleRow = new Table();
        titleRow.setBackground(assets.skin.getDrawable("tint-125"));
        (primaryLabel = new Label("", assets.skin, "icons")).setColor(gold);
        // loadCityPhoto puts the capital glyph here for capitals and an empty string otherwise.
        titleRow.add(primaryLabel).right().padRight(padding);
        (distanceLabel = new Label("", new Label.LabelStyle(assets.fonts.buttonFont, white))).setColor(textColor);
        titleRow.add(distanceLabel).left();
        infoPanel.add(titleRow).height(iconSize * 1.3F).expandX().fill().colspan(3);
        infoPanel.row();
        (wikiButton = new Button(assets.skin, "tint")).addListener(new ChangeListener() {
            // Opens the Wikipedia article on the current city; the language subdomain is the
            // bundle's localField column name without its first six characters.
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                GameAssets4.SoundHolder sounds = GameState.this.assets.soundHolder;
                sounds.play(sounds.clickSound);
                if (GameState.this.settings.vibrationEnabled) {
                    Gdx.input.vibrate(75);
                }
                Gdx.net.openURI(UiConstants.links.articleUrl(GameState.this.assets.bundle.get("localField").substring(6) + ".wikipedia.org",
                        GameState.this.currentCity.name));
            }
        });
        wikiButton.add(new Label(">", assets.skin, "icons"));
        infoPanel.add(wikiButton).width(iconSize * 1.4F).height(iconSize * 1.4F).pad(padding);
        infoPanel.add().expandX();
        (photoButton = new Button(assets.skin, "tint")).add(new Label("q", assets.skin, "icons-green"));
        infoPanel.add(photoButton).width(iconSize * 1.4F).height(iconSize * 1.4F).pad(padding);
        photoButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                GameAssets4.SoundHolder sounds = GameState.this.assets.soundHolder;
                sounds.play(sounds.clickSound);
                if (GameState.this.settings.vibrationEnabled) {
                    Gdx.input.vibrate(75);
                }
                GameState state = GameState.this;
                // The photo listener may be absent, in which case the button only plays its click.
                ResultListener listener = state.screenManager.photoListener;
                if (listener != null) {
                    listener.showPhotos(state.currentCity.countryId);
                }
            }
        });
        // Both info buttons stay hidden until the city has been answered.
        photoButton.setVisible(false);
        wikiButton.setVisible(false);
        infoPanel.row();
        infoPanel.add().expandY();
        infoPanel.row();
        Table populationRow = new Table();
        populationRow.setBackground(assets.skin.getDrawable("tint-125"));
        Actor populationIcon = new Label("K", assets.skin, "icons");
        populationIcon.setColor(UiConstants.POPULATION_ICON);
        populationRow.add(populationIcon).right().padRight(padding);
        (populationLabel = new Label("0", assets.skin, "small")).setColor(accent);
        populationRow.add(populationLabel).left();
        infoPanel.add(populationRow).height(iconSize * 1.2F).expandX().fill().colspan(3);
        // Each button answers at most once per city through inputLocked, and starts hidden and
        // untouchable until showChoices slides it in.
        choiceButtons.clear();
        for (int index = 0; index < 4; index++) {
            // Each button gets its own style object, so the per-button recoloring in answerCity
            // does not spill onto the other buttons.
            CityButton button = new CityButton("", createChoiceStyle());
            button.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                    if (!GameState.this.inputLocked) {
                        GameState.this.answerCity(button.cityId);
                        GameState.this.inputLocked = true;
                    }
                }
            });
            button.setClip(true);
            button.getLabel().setWrap(true);
            button.setTouchable(Touchable.disabled);
            button.setVisible(false);
            choiceButtons.add(button);
        }
        // Bound once here; A and C enter from the left and B and D from the right.
        this.choiceA = choiceButtons.get(0);
        this.choiceB = choiceButtons.get(1);
        this.choiceC = choiceButtons.get(2);
        this.choiceD = choiceButtons.get(3);
        choicesTable.pad(gap);
        choicesTable.bottom();
        Iterator iterator = choiceButtons.iterator();
        while (iterator.hasNext()) {
            choicesTable.add((TextButton) iterator.next()).height(rowHeight).expandX().fill().space(rowSpace);
            choicesTable.row();
        }
        // The photo panel has a fixed height from panelHeight and fills the width below the
        // buttons.
        choicesTable.add(infoPanel).padTop(padding).height(panelHeight).expandX().fill();
        // Layout must run before reading getY; each button and the panel are then parked exactly
        // one screen width to the left or right of their laid-out x, which is gap because
        // choicesTable is padded by gap.
        stage.draw();
        choiceA.setPosition(-slideDistance + gap, choiceA.getY());
        choiceB.setPosition(slideDistance + gap, choiceB.getY());
        choiceC.setPosition(-slideDistance + gap, choiceC.getY());
        choiceD.setPosition(slideDistance + gap, choiceD.getY());
        infoPanel.setPosition(-slideDistance + gap, infoPanel.getY());
    }

    /**
     * Handles a globe tap during a round, called by onTap; the tapped object's userData must be a
     * CountryBody. A right country scores the countdown, writes stats, flies the camera there and
     * schedules the next city or the end; a wrong one costs 10 s and 10 points and resumes the
     * round after 1.25 s.
     */
    public final void onTargetTapped(btCollisionObject object) {
        CountryBody body = selectedBody = (CountryBody) object.userData;
        pendingDelay = 0.0F;
        boolean correct = body.countryId.equals(this.currentCity.countryId);
        // Defaults to the slot for "sa" so that case only needs to break; unknown continents set
        // -1 and count nothing.
        int continentIndex = 2;
        if (correct) {
            // Also keeps the choice buttons from answering this city.
            inputLocked = true;
            GameAssets4.SoundHolder sounds = assets.soundHolder;
            sounds.play(sounds.rightSound);
            assets.setSplashColor(UiConstants.GREEN);
            assets.splashEffect.start();
            photoButton.setVisible(true);
            wikiButton.setVisible(true);
            // The next city's countdown then starts from the full 60.
            cityTimeStart = 0.0F;
            // zoom distance follows the size of the country's bounding box
            float distance = MathUtils.clamp(Math.max(Math.max(countryBody.bounds.getWidth(), countryBody.bounds.getHeight()), countryBody.bounds.getDepth()) * 1.6F * camera.viewportHeight
                    / (float) (Math.tan(Math.toRadians(33.5)) * camera.viewportWidth * 2.0) + 30.0F, 34.0F, 65.0F);
            // Latitude is the angle from the +Y axis (0 at the top, 90 on the equator) and
            // longitude is atan2(x, z) in degrees; (10, 0, 0) gives 90 and 90. The distance above
            // uses 33.5, half the 67-degree field of view set in show; for a largest extent of 10
            // on a 1080x1920 viewport it gives about 51.5, inside the 34 to 65 clamp.
            Vector3 position = this.currentCity.position;
            float latitude = (float) Math.toDegrees(Math.acos(position.y / position.len()));
            Vector3 position1 = this.currentCity.position;
            float longitude = (float) Math.toDegrees(MathUtils.atan2(position1.x, position1.z));
            // Zeroes the controller's shared velocities so leftover spin does not fight the
            // flight.
            OrbitCameraController.rollVelocity = 0.0F;
            OrbitCameraController.pitchVelocity = 0.0F;
            OrbitCameraController.panVelocity = 0.0F;
            (highlightMaterial = (ColorAttribute) selectedBody.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.COUNTRY_SELECTED);
            // Finds the outline by its tag; if more than one matches, the last one stays selected.
            Iterator iterator = boundaryList.iterator();
            while (iterator.hasNext()) {
                CountryActor boundary = (CountryActor) iterator.next();
                if (boundary.tag.equals("bound_" + this.currentCity.countryId)) {
                    selectedBoundary = boundary;
                    ((ColorAttribute) boundary.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.GREEN);
                }
            }
            CityData city = this.currentCity;
            // Marking it solved makes render draw its label, and removal by identity shrinks
            // roundCities before the scheduling below reads its size.
            city.solved = true;
            roundCities.removeValue(city, true);
            // avg_fails becomes fails * 0.1 if no average exists yet (negative), otherwise the
            // mean of the old average and fails * 0.1, rounded half-up to two decimals and snapped
            // to 0 below 0.05; old 0.3 with 2 fails gives 0.25.
            if ((queryResult = database.query("SELECT cont_fails, avg_fails FROM \"user_" + playerName.replace("\"", "\"\"")
                    + "_cities\" WHERE _id = '" + this.currentCity.id + "'")).next()) {
                int fails = queryResult.getInt(0);
                float avgFails = queryResult.getFloat(1);
                float newAvg;
                if (avgFails < 0.0F) {
                    newAvg = fails * 0.1F;
                } else {
                    newAvg = new BigDecimal((avgFails + fails * 0.1F) * 0.5F).setScale(2, 4).floatValue();
                    if (newAvg < 0.05F) {
                        newAvg = 0.0F;
                    }
                }
                database.execute("UPDATE \"user_" + playerName.replace("\"", "\"\"") + "_cities\" SET cont_solved = 1 , avg_fails = "
                        + newAvg + " WHERE _id = '" + this.currentCity.id + "'");
            }
            // Unlike the HUD clock, minutes are not zero-padded: 75 s reads "1:15".
            int elapsed = (int) cityTime;
            int mins = elapsed / 60 % 60;
            int hrs = elapsed / 3600;
            int secs = elapsed % 60;
            String time;
            if (hrs == 0) {
                time = String.format("%2$d:%3$02d", hrs, mins, secs);
            } else {
                time = String.format("%1$d:%2$02d:%3$02d", hrs, mins, secs);
            }
            cityInfoText = this.currentCity.name + ": " + time;
            this.cityLabel.setText(cityInfoText);
            float spent = cityTime;
            Color resultColor;
            // Under 40 s green, under 80 s yellow, otherwise orange.
            if (spent < 40.0F) {
                resultColor = UiConstants.GREEN;
            } else if (spent < 80.0F) {
                resultColor = UiConstants.YELLOW;
            } else {
                resultColor = UiConstants.ORANGE;
            }
            cityLabel.setColor(resultColor);
            this.cityLabel.clearActions();
            // The label fades in over 0.25 s, then starts the camera flight, waits 0.75 s and
            // fades out over 1 s.
            this.cityLabel.addAction(Actions.sequence(Actions.fadeOut(0.0F), Actions.show(), Actions.fadeIn(0.25F), Actions.run(new Runnable() {
                @Override
                public void run() {
                    GameState.this.globeController.flyTo(longitude, latitude, distance);
                }
            }), Actions.delay(0.75F), Actions.fadeOut(1.0F), Actions.hide()));
            cityCount++;
            // Scores the countdown rounded up; 37.2 on offer scores 38.
            int points = (int) Math.ceil(countdownValue);
            float pointsValue = points;
            float total = this.totalScore = this.totalScore + pointsValue;
            countRate = 80;
            pendingPoints = (int) total;
            // The timer label freezes on the scored value instead of counting down further.
            displayedCountdown = pointsValue;
            timeLabel.setText("" + points);
            hideCountdownPanels();
            timerRow.addAction(DoAction.create(DoAction.Blink.APPEAR_FAST_BLINK));
            // May mark a continent complete, which adds 2000 points and 4.5 s to pendingDelay
            // before the Timer task below is scheduled.
            updateCountryCounters(this.currentCity.continentId);
            cityCountLabel.setText("" + cityCount);
            cityCountTable.setVisible(true);
            // After 2.5 s less the slide time the highlight is cleared and the photo panel slides
            // off to the right, so it is gone when the next city starts at 2.5 s.
            mainTable.addAction(Actions.sequence(Actions.delay(2.5F - animDuration), Actions.run(new Runnable() {
                @Override
                public void run() {
                    GameState.this.highlightMaterial.color.set(UiConstants.COUNTRY);
                    ModelInstance boundary = GameState.this.selectedBoundary;
                    if (boundary != null) {
                        ((ColorAttribute) boundary.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.BORDER);
                    }
                    GameState state = GameState.this;
                    state.selectedBoundary = null;
                    state.selectedBody = null;
                    state.infoPanel.addAction(Actions.sequence(Actions.moveBy(state.slideDistance, 0.0F, state.animDuration, Interpolation.pow2Out), Actions.hide()));
                }
            })));
            // The count left after removal picks the follow-up: none ends the run, one starts the
            // final city with heartbeat sound and a last-city notice, more start the next city
            // normally. All wait pendingDelay + 2.5 s.
            int remaining = roundCities.size;
            Timer timer;
            Timer.Task task;
            if (remaining == 0) {
                GameAssets4.SoundHolder sounds1 = assets.soundHolder;
                sounds1.stop(sounds1.heartbeatSound);
                inputHandler.detach(globeController);
                // totalTime is cut to whole seconds before finalizeScore stores it.
                totalTime = (int) totalTime;
                finalizeScore();
                timer = Timer.instance();
                task = new Timer.Task() {
                    @Override
                    public void run() {
                        GameState state = GameState.this;
                        state.gameOver = true;
                        state.showGameOverScreen();
                    }
                };
            } else if (remaining == 1) {
                timer = Timer.instance();
                task = new Timer.Task() {
                    @Override
                    public void run() {
                        GameAssets4.SoundHolder sounds = GameState.this.assets.soundHolder;
                        sounds.loop(sounds.heartbeatSound);
                        GameState.this.hideLastCity();
                        GameState.this.animateHudIn();
                        GameState.this.nextCity();
                        GameState.this.lastCityLabel.setVisible(true);
                        GameState state = GameState.this;
                        state.lastCityLabel.setText(state.assets.bundle.get("LAST_CITY"));
                        GameState.this.lastCityLabel.addAction(DoAction.create(DoAction.Blink.DISAPPEAR_GENTLY_BLINK));
                    }
                };
            } else {
                timer = Timer.instance();
                task = new Timer.Task() {
                    @Override
                    public void run() {
                        GameState.this.animateHudIn();
                        GameState.this.nextCity();
                    }
                };
            }
            timer.scheduleTask(task, pendingDelay + 2.5F);
        } else {
            // A wrong tap costs 10 seconds of city and total time and 10 points of countdown, with
            // the floor of 5: 32 becomes 22 and 12 becomes 5.
            GameAssets4.SoundHolder sounds = assets.soundHolder;
            sounds.play(sounds.failSound);
            assets.setSplashColor(UiConstants.NA_COLOR);
            assets.splashEffect.start();
            if (settings.vibrationEnabled) {
                Gdx.input.vibrate(300);
            }
            this.currentCity.failed = true;
            cityTime += 10.0F;
            totalTime += 10.0F;
            countdownValue = Math.max(5.0F, countdownValue - 10.0F);
            // The elapsed clock blinks red for the penalty and turns back to the text color
            // afterwards.
            elapsedLabel.clearActions();
            elapsedLabel.setColor(Color.RED);
            DoAction.Blink blink = DoAction.Blink.DISAPPEAR_DANGER_BLINK;
            elapsedLabel.addAction(Actions.sequence(DoAction.create(blink), Actions.fadeIn(0.0F), Actions.run(new Runnable() {
                @Override
                public void run() {
                    GameState.this.elapsedLabel.setColor(UiConstants.TEXT);
                }
            })));
            hideCountdownPanels();
            // After the blink the timer row and dice box start taking turns again, since
            // hideCountdownPanels stopped that.
            timerRow.addAction(Actions.sequence(DoAction.create(blink), Actions.run(new Runnable() {
                @Override
                public void run() {
                    GameState.this.animateHudIn();
                }
            })));
            (highlightMaterial = (ColorAttribute) selectedBody.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.COUNTRY_FAILED);
            // The wrongly tapped country and its outline are tinted with the failure color.
            Iterator iterator = boundaryList.iterator();
            while (iterator.hasNext()) {
                CountryActor boundary = (CountryActor) iterator.next();
                if (boundary.tag.equals("bound_" + selectedBody.countryId)) {
                    selectedBoundary = boundary;
                    ((ColorAttribute) boundary.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.COUNTRY_FAILED);
                }
            }
            // After 1.25 s the failure tint is removed and the round resumes with panning allowed
            // and the counter hidden.
            Timer.instance().scheduleTask(new Timer.Task() {
                @Override
                public void run() {
                    GameState.this.highlightMaterial.color.set(UiConstants.COUNTRY);
                    ((ColorAttribute) GameState.this.selectedBoundary.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.BORDER);
                    GameState state = GameState.this;
                    state.selectedBoundary = null;
                    state.selectedBody = null;
                    state.globeController.allowPan = true;
                    state.roundRunning = true;
                    state.cityCountTable.setVisible(false);
                }
            }, 1.25F);
            // Maps the continent to its counter slot.
            String continent = this.currentCity.continentId;
            switch (continent) {
                case "au":
                    continentIndex = 0;
                    break;
                case "na":
                    continentIndex = 1;
                    break;
                case "sa":
                    break;
                default:
                    continentIndex = -1;
                    break;
            }
            switch (continentIndex) {
                case 0:
                    auFails++;
                    break;
                case 1:
                    naFails++;
                    break;
                case 2:
                    saFails++;
                    break;
                default:
                    break;
            }
            // Increments the city's stored failure count for this wrong tap.
            database.execute("UPDATE \"user_" + playerName.replace("\"", "\"\"") + "_cities\" SET cont_fails = cont_fails + 1 WHERE _id = '"
                    + this.currentCity.id + "'");
        }
    }

    /**
     * Handles an answer button after time ran out; cityId is the pressed button's country id.
     * Right: +5 points, button turns green and the stats treat the answer as half a failure.
     * Wrong: pressed button red, right one green, +120 s, countdown zeroed, continent failures
     * +11. Both paths record the result, slide the buttons out and call showRoundResult for the
     * camera flight and scheduling.
     */
    public final void answerCity(String cityId) {
        roundRunning = false;
        cityCountTable.setVisible(true);
        photoButton.setVisible(true);
        wikiButton.setVisible(true);
        pendingDelay = 0.0F;
        if (this.currentCity.countryId.equals(cityId)) {
            GameAssets4.SoundHolder sounds = assets.soundHolder;
            sounds.play(sounds.rightSound);
            if (settings.vibrationEnabled) {
                Gdx.input.vibrate(75);
            }
            Iterator iterator = choiceButtons.iterator();
            while (iterator.hasNext()) {
                CityButton button = (CityButton) iterator.next();
                button.setTouchable(Touchable.disabled);
                // Cancels any slide still running on the button before recoloring it.
                button.clearActions();
                if (button.cityId.equals(cityId)) {
                    button.getStyle().fontColor = UiConstants.GREEN;
                    button.getStyle().up = assets.answersButtonGreen;
                    button.getStyle().checked = assets.answersButtonGreen;
                }
            }
            // Button answers score a flat 5 regardless of the countdown.
            float total = totalScore += 5.0F;
            countRate = 80;
            pendingPoints = (int) total;
            hideCountdownPanels();
            timerRow.addAction(DoAction.create(DoAction.Blink.APPEAR_FAST_BLINK));
            // avg_fails uses 0.5 as the answer's weight: 0.5 + fails * 0.1 if none is stored,
            // otherwise the mean with the old value; old 0.2 with 1 fail gives 0.4.
            if ((queryResult = this.database.query("SELECT cont_fails, avg_fails FROM \"user_" + this.playerName.replace("\"", "\"\"")
                    + "_cities\" WHERE _id = '" + this.currentCity.id + "'")).next()) {
                int fails = queryResult.getInt(0);
                float avgFails = queryResult.getFloat(1);
                float newAvg;
                if (avgFails < 0.0F) {
                    newAvg = fails * 0.1F + 0.5F;
                } else {
                    newAvg = new BigDecimal((avgFails + 0.5F + fails * 0.1F) * 0.5F).setScale(2, 4).floatValue();
                    if (newAvg < 0.05F) {
                        newAvg = 0.0F;
                    }
                }
                this.database.execute("UPDATE \"user_" + this.playerName.replace("\"", "\"\"") + "_cities\" SET cont_solved = 1 , avg_fails = "
                        + newAvg + " WHERE _id = '" + this.currentCity.id + "'");
            }
            // Clears any earlier highlight, then highlights the answer country from nextCity with
            // a green outline.
            highlightMaterial.color.set(UiConstants.COUNTRY);
            ModelInstance boundary = this.selectedBoundary;
            if (boundary != null) {
                ((ColorAttribute) boundary.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.BORDER);
            }
            this.selectedBoundary = null;
            (highlightMaterial = (ColorAttribute) (selectedBody = countryBody).materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.COUNTRY_SELECTED);
            Iterator iterator1 = boundaryList.iterator();
            while (iterator1.hasNext()) {
                CountryActor actor = (CountryActor) iterator1.next();
                if (actor.tag.equals("bound_" + countryBody.countryId)) {
                    this.selectedBoundary = actor;
                    ((ColorAttribute) actor.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.GREEN);
                }
            }
        } else {
            GameAssets4.SoundHolder sounds = assets.soundHolder;
            sounds.play(sounds.failSound);
            if (settings.vibrationEnabled) {
                Gdx.input.vibrate(300);
            }
            this.currentCity.failed = true;
            Iterator iterator = choiceButtons.iterator();
            while (iterator.hasNext()) {
                CityButton button = (CityButton) iterator.next();
                button.clearActions();
                button.setTouchable(Touchable.disabled);
                if (button.cityId.equals(cityId)) {
                    button.getStyle().up = assets.answersButtonRed;
                    button.getStyle().checked = assets.answersButtonRed;
                    button.getStyle().fontColor = UiConstants.RED;
                    continue;
                }
                if (this.currentCity.countryId.equals(button.cityId)) {
                    button.getStyle().fontColor = UiConstants.GREEN;
                    button.getStyle().up = assets.answersButtonGreen;
                    button.getStyle().checked = assets.answersButtonGreen;
                }
            }
            // The penalty goes only to total time; the countdown drops to 0, and render draws the
            // countdown display only while displayedCountdown is above 0.
            totalTime += 120.0F;
            countdownValue = 0.0F;
            displayedCountdown = 0.0F;
            hideCountdownPanels();
            timeLabel.setText("0");
            timerRow.addAction(DoAction.create(DoAction.Blink.APPEAR_FAST_BLINK));
            // Adding 11 at once makes this continent's badge unreachable, since it requires 0
            // failures.
            String continent = this.currentCity.continentId;
            switch (continent) {
                case "au":
                    auFails += 11;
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
            if ((queryResult = this.database.query("SELECT cont_fails, avg_fails FROM \"user_" + this.playerName.replace("\"", "\"\"")
                    + "_cities\" WHERE _id = '" + this.currentCity.id + "'")).next()) {
                int fails = queryResult.getInt(0);
                float avgFails = queryResult.getFloat(1);
                // A wrong answer counts as a full failure: avg_fails becomes 1 if none is stored,
                // else the mean with 1, and cont_fails grows by 11; old 0.4 gives 0.7.
                float newAvg = avgFails < 0.0F ? 1.0F : new BigDecimal((avgFails + 1.0F) * 0.5F).setScale(2, 4).floatValue();
                fails += 11;
                this.database.execute("UPDATE \"user_" + this.playerName.replace("\"", "\"\"") + "_cities\" SET cont_solved = 1 , cont_fails = "
                        + fails + ", avg_fails = " + newAvg + " WHERE _id = '" + this.currentCity.id + "'");
            }
            highlightMaterial.color.set(UiConstants.COUNTRY);
            ModelInstance boundary = this.selectedBoundary;
            if (boundary != null) {
                ((ColorAttribute) boundary.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.BORDER);
            }
            this.selectedBoundary = null;
            (highlightMaterial = (ColorAttribute) (selectedBody = countryBody).materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.COUNTRY_FAILED);
            // The correct country and its outline get the failure tint, marking what should have
            // been picked.
            Iterator iterator1 = boundaryList.iterator();
            while (iterator1.hasNext()) {
                CountryActor actor = (CountryActor) iterator1.next();
                if (actor.tag.equals("bound_" + countryBody.countryId)) {
                    this.selectedBoundary = actor;
                    ((ColorAttribute) actor.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.COUNTRY_FAILED);
                }
            }
        }
        // Same m:ss or h:mm:ss format as after a tap.
        int elapsed = (int) cityTime;
        int mins = elapsed / 60 % 60;
        int hrs = elapsed / 3600;
        int secs = elapsed % 60;
        String time;
        if (hrs == 0) {
            time = String.format("%2$d:%3$02d", hrs, mins, secs);
        } else {
            time = String.format("%1$d:%2$02d:%3$02d", hrs, mins, secs);
        }
        cityInfoText = this.currentCity.name + ": " + time;
        cityLabel.setText(cityInfoText);
        // On this path the label is red whether or not the answer was right.
        cityLabel.setColor(Color.RED);
        cityLabel.clearActions();
        // No camera flight in this label sequence; showRoundResult starts it.
        cityLabel.addAction(Actions.sequence(Actions.fadeOut(0.0F), Actions.show(), Actions.fadeIn(0.25F), Actions.delay(0.75F), Actions.fadeOut(1.0F), Actions.hide()));
        cityCount++;
        updateCountryCounters(this.currentCity.continentId);
        cityCountLabel.setText("" + cityCount);
        cityCountTable.setVisible(true);
        // The next city's countdown starts from the full 60.
        cityTimeStart = 0.0F;
        CityData city = this.currentCity;
        city.solved = true;
        // Removal must happen before showRoundResult reads roundCities.size.
        roundCities.removeValue(city, true);
        // the correct answer stays on screen a little longer before sliding out
        float delayA = this.currentCity.countryId.equals(choiceA.cityId) ? 2.0F : 0.0F;
        // Each button leaves toward the side it came from over 0.6 s, with the right one 0.6 s
        // later.
        choiceA.addAction(Actions.sequence(Actions.delay(delayA * slideDuration), Actions.moveBy(-slideDistance, 0.0F, slideDuration * 2.0F, Interpolation.swingOut)));
        float delayB = this.currentCity.countryId.equals(choiceB.cityId) ? 2.0F : 0.0F;
        choiceB.addAction(Actions.sequence(Actions.delay(delayB * slideDuration), Actions.moveBy(slideDistance, 0.0F, slideDuration * 2.0F, Interpolation.swingOut)));
        float delayC = this.currentCity.countryId.equals(choiceC.cityId) ? 2.0F : 0.0F;
        choiceC.addAction(Actions.sequence(Actions.delay(delayC * slideDuration), Actions.moveBy(-slideDistance, 0.0F, slideDuration * 2.0F, Interpolation.swingOut)));
        float delayD = this.currentCity.countryId.equals(choiceD.cityId) ? 2.0F : 0.0F;
        choiceD.addAction(Actions.sequence(Actions.delay(delayD * slideDuration), Actions.moveBy(slideDistance, 0.0F, slideDuration * 2.0F, Interpolation.swingOut)));
        showRoundResult();
    }

    /**
     * Stops the timer-dice swap and makes the timer fully visible and the dice box invisible;
     * acting the stage with zero time applies the instant fades now rather than on the next frame.
     */
    public void hideCountdownPanels() {
        timerRow.clearActions();
        diceTable.clearActions();
        timerRow.addAction(Actions.fadeIn(0.0F));
        diceTable.addAction(Actions.fadeOut(0.0F));
        stage.act(0.0F);
    }

    /**
     * Reverses showPanels to return to globe browsing: the result panels slide off in the opposite
     * directions, the top and bottom browse buttons slide back in once the panels are gone, both
     * become touchable after 2 slide times plus 0.2 s, and the globe controller is reattached.
     */
    public void hidePanels() {
        globeController.allowPan = true;
        discoverButton.setTouchable(Touchable.disabled);
        returnButton.setTouchable(Touchable.disabled);
        resultsShown = false;
        statsPanel.addAction(Actions.sequence(Actions.delay(0.2F), Actions.run(new Runnable() {
            @Override
            public void run() {
                GameAssets4.SoundHolder sounds = GameState.this.assets.soundHolder;
                sounds.play(sounds.slideSound);
            }
        }), Actions.moveBy(-slideDistance, 0.0F, animDuration, Interpolation.pow2Out)));
        scorePanel.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(slideDistance, 0.0F, animDuration, Interpolation.pow2Out)));
        badgesPanel.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-slideDistance, 0.0F, animDuration, Interpolation.pow2Out)));
        discoverButton.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(slideDistance, 0.0F, animDuration, Interpolation.pow2Out)));
        returnButton.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-slideDistance, 0.0F, animDuration, Interpolation.pow2Out)));
        scoreContainer.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(slideDistance, 0.0F, animDuration, Interpolation.pow2Out)));
        scoreBarTable.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(slideDistance, 0.0F, animDuration, Interpolation.pow2Out)));
        goldContainer.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(slideDistance, 0.0F, animDuration, Interpolation.pow2Out)));
        scoreRow.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(slideDistance, 0.0F, animDuration, Interpolation.pow2Out)));
        returnMenuButton.addAction(Actions.sequence(Actions.delay(animDuration + 0.2F), Actions.moveBy(0.0F, -screenHeight / 12 - padding, animDuration, Interpolation.pow2Out)));
        showResultButton.addAction(Actions.sequence(Actions.delay(animDuration + 0.2F), Actions.moveBy(0.0F, screenHeight / 12 + padding, animDuration, Interpolation.pow2Out)));
        SequenceAction sequence = Actions.sequence();
        sequence.addAction(Actions.delay(animDuration * 2.0F + 0.2F));
        sequence.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                GameState.this.returnMenuButton.setTouchable(Touchable.enabled);
                GameState.this.showResultButton.setTouchable(Touchable.enabled);
            }
        }));
        stage.addAction(sequence);
        inputHandler.attach(globeController);
    }

    /**
     * Releases assets, the collision world, all bodies, the extra disposables, the stage and the
     * batches; assets is nulled, so nothing may touch assets after this.
     */
    public void disposeResources() {
        assets.dispose();
        assets = null;
        collisionWorld.dispose();
        Iterator iterator = bodies.iterator();
        while (iterator.hasNext()) {
            ((CountryBody) iterator.next()).dispose();
        }
        bodies.clear();
        Iterator iterator1 = disposables.iterator();
        while (iterator1.hasNext()) {
            ((Disposable) iterator1.next()).dispose();
        }
        stage.dispose();
        spriteBatch.dispose();
        backgroundBatch.dispose();
        modelBatch.dispose();
        auraRenderer.batch.dispose();
    }

    /**
     * Follow-up to answerCity: flies to the answer country, clears the highlight and slides the
     * photo panel out after 2.2 s, then schedules the next city or the end as onTargetTapped does,
     * here also reattaching the globe controller that onTimeUp detached. Without a country body
     * nothing is scheduled.
     */
    public final void showRoundResult() {
        CountryBody body = this.countryBody;
        if (body == null) {
            return;
        }
        // Same zoom formula and 1.6 factor as the tap path, clamped to 34 to 65.
        float distance = MathUtils.clamp(Math.max(Math.max(body.bounds.getWidth(), this.countryBody.bounds.getHeight()), this.countryBody.bounds.getDepth()) * 1.6F * camera.viewportHeight
                / (float) (Math.tan(Math.toRadians(33.5)) * camera.viewportWidth * 2.0) + 30.0F, 34.0F, 65.0F);
        Vector3 position = currentCity.position;
        float latitude = (float) Math.toDegrees(Math.acos(position.y / position.len()));
        Vector3 position1 = currentCity.position;
        float longitude = (float) Math.toDegrees(MathUtils.atan2(position1.x, position1.z));
        OrbitCameraController controller = this.globeController;
        OrbitCameraController.rollVelocity = 0.0F;
        OrbitCameraController.pitchVelocity = 0.0F;
        OrbitCameraController.panVelocity = 0.0F;
        controller.flyTo(longitude, latitude, distance);
        mainTable.addAction(Actions.sequence(Actions.delay(2.5F - animDuration), Actions.run(new Runnable() {
            @Override
            public void run() {
                GameState.this.highlightMaterial.color.set(UiConstants.COUNTRY);
                ModelInstance boundary = GameState.this.selectedBoundary;
                if (boundary != null) {
                    ((ColorAttribute) boundary.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.BORDER);
                }
                GameState state = GameState.this;
                state.selectedBoundary = null;
                state.selectedBody = null;
                state.infoPanel.addAction(Actions.sequence(Actions.moveBy(state.slideDistance, 0.0F, state.animDuration, Interpolation.pow2Out), Actions.hide()));
                // Lets onTimeUp fire again for the next city.
                GameState.this.timeUpHandled = false;
            }
        })));
        int remaining = roundCities.size;
        Timer timer;
        Timer.Task task;
        if (remaining == 0) {
            GameAssets4.SoundHolder sounds = assets.soundHolder;
            sounds.stop(sounds.heartbeatSound);
            inputHandler.detach(this.globeController);
            totalTime = (int) totalTime;
            finalizeScore();
            timer = Timer.instance();
            task = new Timer.Task() {
                @Override
                public void run() {
                    GameState state = GameState.this;
                    state.gameOver = true;
                    state.showGameOverScreen();
                }
            };
        } else if (remaining == 1) {
            timer = Timer.instance();
            task = new Timer.Task() {
                @Override
                public void run() {
                    GameAssets4.SoundHolder sounds = GameState.this.assets.soundHolder;
                    sounds.loop(sounds.heartbeatSound);
                    GameState.this.hideLastCity();
                    // Gives globe dragging back, since onTimeUp detached it.
                    GameState.this.inputHandler.attach(GameState.this.globeController);
                    GameState.this.animateHudIn();
                    GameState.this.nextCity();
                    GameState.this.lastCityLabel.setVisible(true);
                    GameState state = GameState.this;
                    state.lastCityLabel.setText(state.assets.bundle.get("LAST_CITY"));
                    GameState.this.lastCityLabel.addAction(DoAction.create(DoAction.Blink.DISAPPEAR_GENTLY_BLINK));
                }
            };
        } else {
            timer = Timer.instance();
            task = new Timer.Task() {
                @Override
                public void run() {
                    GameState.this.inputHandler.attach(GameState.this.globeController);
                    GameState.this.animateHudIn();
                    GameState.this.nextCity();
                }
            };
        }
        timer.scheduleTask(task, pendingDelay + 2.5F);
    }

    /**
     * End-screen camera drift: when closer than the controller's radius it backs away along its
     * view direction at 4 units per second, clamped by the controller, and it always orbits the Y
     * axis at 3 degrees per second.
     */
    public void updateCameraFly(float delta) {
        OrbitCameraController controller = this.globeController;
        if (OrbitCameraController.cameraDistance < controller.radius) {
            cameraVelocity.set(camera.direction).scl(-4.0F * delta);
            camera.translate(cameraVelocity);
            this.globeController.clampPosition();
            this.globeController.updateCamera();
        }
        camera.rotateAround(Vector3.Zero, Vector3.Y, delta * -3.0F);
        camera.update();
    }

    /**
     * A fresh style per call, so each button can be recolored alone.
     */
    public TextButton.TextButtonStyle createChoiceStyle() {
        GameAssets4 gameAssets = this.assets;
        return new TextButton.TextButtonStyle(gameAssets.answersButton, gameAssets.answersButtonDown, gameAssets.answersButton,
                gameAssets.fonts.buttonFont);
    }

    /**
     * Fills the four buttons for the current city: the shuffled slot 0 gets the right country, up
     * to two random countries of the same sight group from the three playable continents follow,
     * and the rest come from the city's own continent. Names come from the bundle's localField
     * column.
     */
    public void loadChoices() {
        queryResult = database.query("SELECT _id, " + assets.bundle.get("localField") + " FROM countries WHERE sight_group = '"
                + currentCity.sightGroup + "' AND NOT _id = '" + currentCity.countryId
                + "' AND (continent_id = 'au' OR continent_id = 'na' OR continent_id = 'sa') ORDER BY RANDOM() LIMIT 2");
        // Shuffling before filling index 0 is what randomizes which of choiceA to choiceD holds
        // the right answer.
        choiceButtons.shuffle();
        choiceButtons.get(0).cityId = currentCity.countryId;
        choiceButtons.get(0).setText(currentCity.countryName);
        int index = 1;
        while (queryResult.next()) {
            choiceButtons.get(index).cityId = queryResult.getString(0);
            choiceButtons.get(index).setText(queryResult.getString(1));
            index++;
        }
        if (index < 4) {
            // fill the remaining choices with countries of the same continent
            StringBuilder builder = new StringBuilder("SELECT _id, " + assets.bundle.get("localField")
                    + " FROM countries WHERE continent_id = '" + currentCity.continentId + "' AND NOT _id = '" + currentCity.countryId + "'");
            // The first query returns at most two rows, so index is at most 3 and this fallback
            // always runs; its exclusions cover the right country and every button from index 1 up
            // to index - 1. With one sight-group row, index is 2, button 1 is excluded and the
            // limit is 2.
            int excluded = index;
            while (excluded > 1) {
                excluded--;
                builder.append(" AND NOT _id = '" + choiceButtons.get(excluded).cityId + "'");
            }
            StringBuilder query = builder.append(" ORDER BY RANDOM() LIMIT " + (4 - index));
            queryResult = database.query(query.toString());
            while (queryResult.next()) {
                choiceButtons.get(index).cityId = queryResult.getString(0);
                choiceButtons.get(index).setText(queryResult.getString(1));
                index++;
            }
        }
    }

    /**
     * Records an answered city for its continent: answered +1 and left -1, then if the ratio shows
     * none left, awards the badge when that continent has no failures, plays the completion
     * sequence and lengthens the wait before the next city. Called after right and wrong answers
     * alike.
     */
    public void updateCountryCounters(String continentId) {
        int index = -1;
        switch (continentId) {
            case "au":
                index = 0;
                break;
            case "na":
                index = 1;
                break;
            case "sa":
                index = 2;
                break;
            default:
                break;
        }
        switch (index) {
            case 0:
                {
                    int count = auCount + 1;
                    auCount = count;
                    // With 4 answered and 1 left, the next answer gives 5 / (5 + 0) = 1, above
                    // 0.999, so the continent counts as complete.
                    if ((auRatio = (float) count / (count + --auLeft)) > 0.999) {
                        if (auFails == 0) {
                            hasAustralia = true;
                        }
                        showCompletedRegion("au", 4.5F, hasAustralia);
                        pendingDelay += 4.5F;
                    }
                    break;
                }
            case 1:
                {
                    int count = naCount + 1;
                    naCount = count;
                    if ((naRatio = (float) count / (count + --naLeft)) > 0.999) {
                        if (naFails == 0) {
                            hasNorthAmerica = true;
                        }
                        showCompletedRegion("na", 4.5F, hasNorthAmerica);
                        pendingDelay += 4.5F;
                    }
                    break;
                }
            case 2:
                {
                    int count = saCount + 1;
                    saCount = count;
                    if ((saRatio = (float) count / (count + --saLeft)) > 0.999) {
                        if (saFails == 0) {
                            hasSouthAmerica = true;
                        }
                        showCompletedRegion("sa", 4.5F, hasSouthAmerica);
                        pendingDelay += 4.5F;
                    }
                    break;
                }
            default:
                break;
        }
        // Lets the aura renderer pick up the new counters.
        auraRenderer.refresh();
    }

    /**
     * Slides the result panels back in, opposite to their exit in hidePanels; the globe controller
     * is detached first so drags do not spin the globe behind them, and the two end buttons become
     * touchable after the 0.2 s delay plus one slide.
     */
    public void showPanels() {
        inputHandler.detach(globeController);
        highlightMaterial.color.set(UiConstants.COUNTRY);
        resultsShown = true;
        statsPanel.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(slideDistance, 0.0F, animDuration, Interpolation.pow2Out)));
        scorePanel.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-slideDistance, 0.0F, animDuration, Interpolation.pow2Out)));
        badgesPanel.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(slideDistance, 0.0F, animDuration, Interpolation.pow2Out)));
        discoverButton.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-slideDistance, 0.0F, animDuration, Interpolation.pow2Out)));
        returnButton.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(slideDistance, 0.0F, animDuration, Interpolation.pow2Out)));
        scoreContainer.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-slideDistance, 0.0F, animDuration, Interpolation.pow2Out)));
        scoreBarTable.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-slideDistance, 0.0F, animDuration, Interpolation.pow2Out)));
        goldContainer.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-slideDistance, 0.0F, animDuration, Interpolation.pow2Out)));
        scoreRow.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-slideDistance, 0.0F, animDuration, Interpolation.pow2Out)));
        SequenceAction sequence = Actions.sequence();
        sequence.addAction(Actions.delay(animDuration + 0.2F));
        sequence.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                GameState.this.discoverButton.setTouchable(Touchable.enabled);
                GameState.this.returnButton.setTouchable(Touchable.enabled);
            }
        }));
        stage.addAction(sequence);
    }

    @Override
    public void finishLoading() {
        // Busy-waits until every queued asset is loaded.
        while (!assets.assetManager.update()) {}
    }

    /**
     * Closes the run's score and statistics: average seconds per city truncated to one decimal,
     * the perfect-run bonus, clamping, then the user's row in users_au. A new highscore replaces
     * the stored best with its time and failures, and running averages take the mean of old and
     * new. Nothing is written if no user row is found.
     */
    public void finalizeScore() {
        int count = this.cityCount;
        if (count > 0) {
            // 125 s over 3 cities gives 41.67, times 10 truncated to 416, times 0.1 gives 41.6.
            avgTimePerCity = (int) (totalTime * 1.0F / count * 10.0F) * 0.1F;
        }
        // a run without any failed answer earns a bonus
        if (auFails + naFails + saFails == 0) {
            // Set before the clamp, so the bonus can push the score up to MAX_POINTS.
            perfectRun = true;
            this.totalScore += 10000.0F;
        }
        this.totalScore = (int) MathUtils.clamp(this.totalScore, 0.0F, UiConstants.MAX_POINTS);
        if ((queryResult = database.query("SELECT bc_hscore_perc_time, bc_avg_perc_time, bc_hscore_points, bc_avg_fails, bc_hscore_fails FROM users_au WHERE name = '"
                + playerName.replace("'", "''") + "'")).next()) {
            float bestTime = queryResult.getFloat(0);
            float avgTime = queryResult.getFloat(1);
            int bestScore = queryResult.getInt(2);
            float avgFails = queryResult.getFloat(3);
            int bestFails = queryResult.getInt(4);
            // Keeps the old best before comparison; the end screen compares the final score
            // against it.
            bestPoints = bestScore;
            float score = this.totalScore;
            if ((int) score > bestScore) {
                bestScore = (int) score;
                bestTime = avgTimePerCity;
                newHighscore = true;
                bestFails = auFails + naFails + saFails;
            }
            // Mean with the stored average rounded half-up to one decimal, or the new value alone
            // if none is stored: 50 and 41.6 give 45.8.
            float newAvgTime = avgTime < 0.0F ? avgTimePerCity : new BigDecimal((avgTime + avgTimePerCity) * 0.5F).setScale(1, 4).floatValue();
            float newAvgFails = avgFails < 0.0F ? auFails + naFails + saFails
                    : new BigDecimal((avgFails + auFails + naFails + saFails) * 0.5F).setScale(2, 4).floatValue();
            // Marks the run over, zeroes the resume timer, counts one more completed game and adds
            // 1 to the unfailing count only on a perfect run.
            database.execute("UPDATE users_au SET bc_over = 1, bc_time = " + (int) totalTime
                    + ", bc_timer = 0, bc_completed = bc_completed + 1, bc_hscore_points = " + bestScore
                    + ", bc_hscore_perc_time = " + bestTime + ", bc_avg_perc_time = " + newAvgTime
                    + ", bc_unfailing = bc_unfailing + " + (perfectRun ? 1 : 0) + ", bc_points = " + (int) this.totalScore
                    + ", bc_avg_fails = " + newAvgFails + ", bc_hscore_fails = " + bestFails + " WHERE name = '"
                    + playerName.replace("'", "''") + "'");
            // The run's score is also added to the user's overall points.
            database.execute("UPDATE users SET points = points + " + (int) this.totalScore + " WHERE name = '" + playerName.replace("'", "''")
                    + "'");
        }
    }

    @Override
    public void pause() {}

    /**
     * Finishes a fade-in by acting a full second, then clears actions and hides, so the label is
     * fully opaque for its next message even if it was hidden mid-fade.
     */
    public void hideLastCity() {
        lastCityLabel.addAction(Actions.fadeIn(0.0F));
        lastCityLabel.act(1.0F);
        lastCityLabel.clearActions();
        lastCityLabel.setVisible(false);
    }

    /**
     * Resizes both cameras to the new size; the background region is rebuilt only once the skin
     * file has loaded, since buildBackground reads from it.
     */
    @Override
    public void resize(int width, int height) {
        screenWidth = Gdx.graphics.getWidth();
        screenHeight = Gdx.graphics.getHeight();
        PerspectiveCamera worldCamera = this.camera;
        float viewportWidth = worldCamera.viewportWidth = width;
        float viewportHeight = worldCamera.viewportHeight = height;
        worldCamera.update();
        OrthographicCamera hud = this.hudCamera;
        hud.viewportWidth = viewportWidth;
        hud.viewportHeight = viewportHeight;
        hud.update();
        if (assets.assetManager.isLoaded("skins/sbs/sbs-skin.json")) {
            buildBackground(width, height);
        }
        stage.getViewport().update(width, height, true);
    }

    /**
     * Shows the timer and hides the dice box, then loops forever: 5 s wait, 0.5 s cross-fade, 5 s
     * wait, 0.5 s back, with the two actors in opposite phase. hideCountdownPanels clears these
     * loops.
     */
    public void animateHudIn() {
        timerRow.addAction(Actions.fadeIn(0.0F));
        diceTable.addAction(Actions.fadeOut(0.0F));
        timerRow.addAction(Actions.forever(Actions.sequence(Actions.delay(5.0F), Actions.fadeOut(0.5F), Actions.delay(5.0F), Actions.fadeIn(0.5F))));
        diceTable.addAction(Actions.forever(Actions.sequence(Actions.delay(5.0F), Actions.fadeIn(0.5F), Actions.delay(5.0F), Actions.fadeOut(0.5F))));
    }

    @Override
    public void show() {
        // Sets up the session once assets are available: settings, a y-down HUD camera, batches,
        // linear filtering on the skin atlas, the dice animation, the HUD, the globe camera with
        // its controller and input routing, and the corner touch zones. It then ends the run at
        // once if no cities remain, flags the last city if one remains, and starts the first city.
        labelOffset = (int) assets.fonts.labelFont.getLineHeight();
        (settings = Settings.INSTANCE).load();
        (hudCamera = new OrthographicCamera(screenWidth, screenHeight)).position.set(0.0F, 0.0F, 0.0F);
        // Flips the HUD camera so y grows downward.
        hudCamera.setToOrtho(true);
        hudCamera.update();
        spriteBatch = new SpriteBatch();
        (backgroundBatch = new SpriteBatch()).disableBlending();
        TextureAtlas atlas = assets.skin.getAtlas();
        Iterator iterator = atlas.getTextures().iterator();
        while (iterator.hasNext()) {
            Texture texture = (Texture) iterator.next();
            Texture.TextureFilter filter = Texture.TextureFilter.Linear;
            texture.setFilter(filter, filter);
        }
        Array regions = atlas.findRegions("dice");
        // Frames advance every 0.033 s and loop; render reads them by stateTime.
        diceAnimation = new Animation<>(0.033333335F, regions, Animation.PlayMode.LOOP);
        // The HUD needs assets and must exist before nextCity fills its labels.
        buildHud();
        modelBatch = new ModelBatch();
        (this.camera = new PerspectiveCamera(67.0F, screenWidth, screenHeight)).position.set(41.0F, -21.0F, 77.0F);
        // Looks at the globe center; the field of view of 67 is what the zoom formulas halve to
        // 33.5.
        this.camera.lookAt(0.0F, 0.0F, 0.0F);
        PerspectiveCamera worldCamera = this.camera;
        worldCamera.near = 0.1F;
        worldCamera.update();
        this.globeController = new OrbitCameraController(this, this.camera);
        GameInput input = gameInput = new GameInput(this);
        // The router takes the stage, game input and globe controller; the controller is later
        // detached and reattached here by phase.
        InputRouter router = inputHandler = new InputRouter(stage, input, this.globeController);
        Gdx.input.setInputProcessor(router);
        // Keeps the direction of the starting position and puts the camera at twice the globe
        // controller's radius.
        this.camera.position.nor().scl(this.globeController.radius * 2.0F);
        this.camera.update();
        this.globeController.updateCamera();
        OrbitCameraController controller = this.globeController;
        // The camera eases in to 0.85 of the radius while auto-rotating.
        controller.setTargetDistance(controller.radius * 0.85F);
        this.globeController.autoRotate = true;
        // The right zone is 0.4 of a corner square wide around its center and the left one 0.3.
        rightHitArea = new HitArea(topRightPoint, cornerSize * 0.4F);
        leftHitArea = new HitArea(topLeftPoint, cornerSize * 0.3F);
        assets.fonts.cityFont.setColor(UiConstants.YELLOW);
        // GL state set once for the session; render returns the line width to the 1 set here after
        // drawing a highlighted outline.
        Gdx.gl.glEnable(32823);
        Gdx.gl.glPolygonOffset(1.0F, 1.0F);
        Gdx.gl.glViewport(0, 0, screenWidth, screenHeight);
        Gdx.gl.glEnable(34370);
        Gdx.gl.glLineWidth(1.0F);
        // A resumed run may have no cities left, and then goes straight to scoring and the end
        // screen.
        int remaining = roundCities.size;
        if (remaining == 0) {
            totalTime = (int) totalTime;
            finalizeScore();
            inputHandler.detach(this.globeController);
            gameOver = true;
            showGameOverScreen();
            return;
        }
        if (remaining == 1) {
            GameAssets4.SoundHolder sounds = assets.soundHolder;
            sounds.loop(sounds.heartbeatSound);
            lastCityLabel.setText(assets.bundle.get("LAST_CITY"));
            // The last-city notice shows at once for 2.25 s and fades over 2.25 s.
            lastCityLabel.addAction(Actions.sequence(Actions.fadeIn(0.0F), Actions.show(), Actions.delay(2.25F), Actions.fadeOut(2.25F), Actions.hide()));
        }
        nextCity();
    }

    public void buildBackground(int width, int height) {
        // square region covering the screen diagonal so it can rotate freely
        int diagonal = (int) Math.floor(Math.sqrt(width * width + height * height));
        // For 1080x1920 the diagonal is 2202, offsetX is -561 and offsetY is -141, so the square
        // covers the screen at any rotation angle.
        sceneSize = diagonal;
        halfWidth = diagonal / 2;
        halfHeight = diagonal / 2;
        offsetX = (int) (0.0F - (diagonal - width) / 2.0F);
        offsetY = (int) (0.0F - (diagonal - height) / 2.0F);
        int regionSize = assets.skin.getRegion("space_square").getRegionWidth();
        int size = sceneSize;
        // A region larger than the scene is cropped to a centered square of the scene size; a
        // smaller one is used whole and stretched to sceneSize when drawn.
        if (regionSize >= size) {
            cropWidth = size;
            cropHeight = size;
            cropX = (regionSize - size) / 2;
            cropY = (regionSize - size) / 2;
        } else {
            cropWidth = regionSize;
            cropHeight = regionSize;
            cropX = 0;
            cropY = 0;
        }
        backgroundRegion = new TextureRegion(assets.skin.getRegion("space_square"), cropX, cropY, cropWidth, cropHeight);
    }

    /**
     * Shown by onTimeUp: stops the globe spin, parks the four buttons off screen and slides them
     * in one after another 0.06 s apart (0.2 x 0.3 s), each over 0.3 s. They become touchable
     * after 0.3 + 0.18 = 0.48 s, once the last one has arrived.
     */
    public final void showChoices() {
        releaseCamera();
        choiceA.setPosition(-this.slideDistance + gap, choiceA.getY());
        choiceB.setPosition(this.slideDistance + gap, choiceB.getY());
        choiceC.setPosition(-this.slideDistance + gap, choiceC.getY());
        choiceD.setPosition(this.slideDistance + gap, choiceD.getY());
        setChoicesVisible(true);
        choiceA.addAction(Actions.sequence(Actions.delay(slideStagger * 0.0F * slideDuration), Actions.moveBy(slideDistance, 0.0F, slideDuration, Interpolation.pow2Out)));
        choiceB.addAction(Actions.sequence(Actions.delay(slideStagger * 1.0F * slideDuration), Actions.moveBy(-slideDistance, 0.0F, slideDuration, Interpolation.pow2Out)));
        choiceC.addAction(Actions.sequence(Actions.delay(slideStagger * 2.0F * slideDuration), Actions.moveBy(slideDistance, 0.0F, slideDuration, Interpolation.pow2Out)));
        choiceD.addAction(Actions.sequence(Actions.delay(slideStagger * 3.0F * slideDuration), Actions.moveBy(-slideDistance, 0.0F, slideDuration, Interpolation.pow2Out)));
        SequenceAction sequence = Actions.sequence();
        float duration = slideDuration;
        sequence.addAction(Actions.delay(duration + slideStagger * 3.0F * duration));
        sequence.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                Iterator iterator = GameState.this.choiceButtons.iterator();
                while (iterator.hasNext()) {
                    ((CityButton) iterator.next()).setTouchable(Touchable.enabled);
                }
            }
        }));
        stage.addAction(sequence);
    }

    /**
     * Starts the city at the head of roundCities, which must not be empty: unlocks the buttons,
     * finds the city's country body, loads choices and the photo panel, and moves the camera
     * target to 0.75 of the radius.
     */
    @Override
    public void nextCity() {
        inputLocked = false;
        currentCity = roundCities.get(0);
        Iterator iterator = countryBodies.iterator();
        while (iterator.hasNext()) {
            CountryBody body = (CountryBody) iterator.next();
            if (body.countryId.equals(currentCity.countryId)) {
                countryBody = body;
                break;
            }
        }
        setChoicesVisible(false);
        loadChoices();
        OrbitCameraController controller = this.globeController;
        controller.setTargetDistance(controller.radius * 0.75F);
        loadCityPhoto();
    }

    /**
     * Browsing after the game: highlights the tapped country, flies to its center at the closer
     * 1.2 factor and collects its cities into nearbyCities for render to label.
     */
    public final void selectTarget(btCollisionObject object) {
        ColorAttribute highlight = this.highlightMaterial;
        if (highlight != null) {
            highlight.color.set(UiConstants.COUNTRY);
        }
        ModelInstance boundary = this.selectedBoundary;
        if (boundary != null) {
            ((ColorAttribute) boundary.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.BORDER);
        }
        this.selectedBody = (CountryBody) object.userData;
        GameAssets4.SoundHolder sounds = assets.soundHolder;
        sounds.play(sounds.rightSound);
        float distance = MathUtils.clamp(Math.max(Math.max(this.selectedBody.bounds.getWidth(), this.selectedBody.bounds.getHeight()), this.selectedBody.bounds.getDepth()) * 1.2F
                * camera.viewportHeight / (float) (Math.tan(Math.toRadians(33.5)) * camera.viewportWidth * 2.0) + 30.0F, 34.0F, 65.0F);
        CountryBody body = this.selectedBody;
        // Render labels this country's cities only while the camera is closer than this, 2 beyond
        // the flight distance.
        body.distToAnnotate = (int) distance + 2;
        Vector3 center = body.center;
        float latitude = (float) Math.toDegrees(Math.acos(center.y / center.len()));
        Vector3 center1 = this.selectedBody.center;
        float longitude = (float) Math.toDegrees(MathUtils.atan2(center1.x, center1.z));
        OrbitCameraController controller = this.globeController;
        OrbitCameraController.rollVelocity = 0.0F;
        OrbitCameraController.pitchVelocity = 0.0F;
        OrbitCameraController.panVelocity = 0.0F;
        controller.flyTo(longitude, latitude, distance);
        (this.highlightMaterial = (ColorAttribute) this.selectedBody.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.COUNTRY_SELECTED);
        Iterator iterator = boundaryList.iterator();
        while (iterator.hasNext()) {
            CountryActor actor = (CountryActor) iterator.next();
            if (actor.tag.equals("bound_" + this.selectedBody.countryId)) {
                this.selectedBoundary = actor;
                ((ColorAttribute) actor.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.GREEN);
            }
        }
        nearbyCities.clear();
        Iterator iterator1 = allCities.iterator();
        while (iterator1.hasNext()) {
            CityData city = (CityData) iterator1.next();
            if (city.countryId.equals(this.selectedBody.countryId)) {
                nearbyCities.add(city);
            }
        }
    }

    /**
     * Prepares the photo panel for currentCity and slides it in from the left; the slide's final
     * action starts the countdown. A missing photo file shows the download-pack drawable, and a
     * failed load shows the crash drawable.
     */
    public final void loadCityPhoto() {
        photoButton.setVisible(false);
        wikiButton.setVisible(false);
        // Unloads the previous city's photo before loading a new one.
        if (assets.assetManager.isLoaded(photoFile.path())) {
            assets.assetManager.unload(photoFile.path());
            assets.assetManager.finishLoading();
        }
        String path = screenManager.packs.findFile("pack1", "cities" + File.separator + currentCity.id + ".jpg");
        if (path == null || !Gdx.files.absolute(path).exists()) {
            this.infoPanel.setBackground(assets.skin.getDrawable("download_cities_pack"));
        } else {
            FileHandle file = photoFile = new FileHandle(path);
            try {
                // Loads synchronously, so the texture is ready when the panel background is set.
                assets.assetManager.load(file.path(), Texture.class);
                assets.assetManager.finishLoading();
                Texture photo = this.cityPhoto = assets.assetManager.get(photoFile.path(), Texture.class);
                Texture.TextureFilter filter = Texture.TextureFilter.Linear;
                photo.setFilter(filter, filter);
                this.infoPanel.setBackground(new TextureRegionDrawable(new TextureRegion(this.cityPhoto)));
            } catch (Exception e) {
                e.printStackTrace();
                this.infoPanel.setBackground(assets.skin.getDrawable("crash_photo"));
            }
        }
        distanceLabel.setText(currentCity.name);
        primaryLabel.setText(currentCity.capital ? "3" : "");
        // Grouped thousands, so 1234567 reads 1,234,567 with the default locale's separator.
        populationLabel.setText(String.format("%,d", currentCity.population));
        // Lays out the panel with its new content before its position is read.
        stage.draw();
        // Resets each button to the neutral look, untouchable, since answerCity may have recolored
        // one green or red.
        Iterator iterator = choiceButtons.iterator();
        while (iterator.hasNext()) {
            CityButton button = (CityButton) iterator.next();
            button.clearActions();
            button.getStyle().up = assets.answersButton;
            button.getStyle().checked = assets.answersButton;
            button.setTouchable(Touchable.disabled);
            button.getStyle().fontColor = Color.WHITE;
        }
        choiceA.setPosition(-slideDistance + gap, choiceA.getY());
        choiceB.setPosition(slideDistance + gap, choiceB.getY());
        choiceC.setPosition(-slideDistance + gap, choiceC.getY());
        choiceD.setPosition(slideDistance + gap, choiceD.getY());
        GameAssets4.SoundHolder sounds = assets.soundHolder;
        sounds.play(sounds.slideSound);
        this.infoPanel.clearActions();
        this.infoPanel.setPosition(-slideDistance + gap, this.infoPanel.getY());
        this.infoPanel.setVisible(true);
        this.infoPanel.addAction(Actions.sequence(Actions.moveBy(slideDistance, 0.0F, animDuration, Interpolation.pow2Out), Actions.run(new Runnable() {
            @Override
            public void run() {
                GameState state = GameState.this;
                state.globeController.allowPan = true;
                state.roundRunning = true;
                state.cityCountTable.setVisible(false);
                // The countdown starts at 60 less cityTimeStart, floored at 5, and cityTime starts
                // from cityTimeStart; with 20 already spent the city offers 40.
                state.countdownValue = Math.max(5.0F, 60.0F - (state.cityTime = state.cityTimeStart));
                state.displayedCountdown = state.countdownValue;
            }
        })));
    }

    /**
     * Saves the run so it can continue: total time, time on the current city and score. If the
     * current city was already solved, its timer is saved as 0 so that time is not carried into
     * the next city.
     */
    @Override
    public void dispose() {
        CityData city = this.currentCity;
        if (city != null && city.solved) {
            cityTime = 0.0F;
        }
        database.execute("UPDATE users_au SET bc_time = " + (int) totalTime + ", bc_timer = " + (int) cityTime + ", bc_points = " + (int) totalScore
                + " WHERE name = '" + playerName.replace("'", "''") + "'");
        disposeResources();
    }

    /**
     * Builds the end screen and plays its timeline: fireworks and title, stats and score bar at
     * panelDelay (10.5 s on a perfect run, else 5), the average panel 2 s later, badges after 4 s
     * with the perfect bonus counting into the bar, a headline swap for max points or highscore,
     * then the two buttons at panelDelay + 6, touchable 0.3 s later.
     */
    public void showGameOverScreen() {
        resultsShown = true;
        endScreenAnimating = true;
        (winContainer = new Container<>()).setFillParent(true);
        // The win border covers the whole screen behind the end table.
        rootStack.addActor(winContainer);
        (endTable = new Table()).columnDefaults(0).width(tableWidth);
        // Every row of column 0 is tableWidth wide, the screen width less four gaps.
        endTable.setFillParent(true);
        rootStack.addActor(endTable);
        (gameCompletedLabel = new Label(assets.bundle.get("GAME_COMPLETED"), assets.skin, "huge")).setAlignment(1);
        endTable.add(gameCompletedLabel).height(titleHeight).padTop(padding + smallPadding * 2).padBottom(gap).expandX().fill();
        endTable.row();
        (this.statsPanel = new Table()).setBackground(assets.skin.getDrawable("tint-125"));
        endTable.add(this.statsPanel).padBottom(gap).fillX();
        // Same mm:ss or h:mm:ss format as the HUD clock, for the whole run.
        int total = (int) totalTime;
        seconds = total;
        minutes = total / 60 % 60;
        int hoursValue = total / 3600;
        hours = hoursValue;
        seconds = total % 60;
        Object[] args = new Object[3];
        String time;
        if (hoursValue == 0) {
            args[0] = hoursValue;
            args[1] = minutes;
            args[2] = seconds;
            time = String.format("%2$02d:%3$02d", args);
        } else {
            args[0] = hoursValue;
            args[1] = minutes;
            args[2] = seconds;
            time = String.format("%1$d:%2$02d:%3$02d", args);
        }
        // The CITIES_IN message receives the last digit of cityCount, not the count: 23 cities
        // pass 3.
        int lastDigit = cityCount % 10;
        this.statsPanel.add(new Label(cityCount + "   ", assets.skin, "caps-soft")).height(this.iconSize).padTop(padding).right().expandX();
        this.statsPanel.add(new Label(assets.bundle.format("CITIES_IN", Integer.valueOf(lastDigit)), assets.skin, "caps-shine")).height(this.iconSize)
                .padTop(padding);
        this.statsPanel.add(new Label("   " + time, assets.skin, "caps-soft")).height(this.iconSize).padTop(padding).left().expandX();
        this.statsPanel.row();
        Container statsDivider = new Container<>();
        statsDivider.setBackground(assets.skin.getDrawable("cyan"));
        this.statsPanel.add(statsDivider).height(smallPadding).colspan(3).expandX().fill().padTop(padding);
        endTable.row();
        (this.scorePanel = new Table()).setBackground(assets.skin.getDrawable("tint-125"));
        endTable.add(this.scorePanel).padBottom(gap).expandY().fill();
        this.scorePanel.add().expandY();
        this.scorePanel.row();
        Table iconCell = new Table();
        this.scorePanel.add(iconCell).expandX().right();
        iconCell.add(new Label("S", assets.skin, "big-icons-shine")).right();
        // Average seconds per city with one decimal, colored further down by how high it is.
        Actor averageLabel = new Label(String.format("%.1f", Float.valueOf(this.avgTimePerCity)), assets.skin, "huge");
        averageLabel.setColor(UiConstants.ACCENT);
        this.scorePanel.add(averageLabel).height(screenHeight / 16).right().spaceRight(padding).spaceLeft(padding);
        Table unitCell = new Table();
        this.scorePanel.add(unitCell).expandX().left();
        unitCell.add(new Label(assets.bundle.get("SECONDS_PER"), assets.skin, "small-shine")).height(this.iconSize).left();
        unitCell.row();
        unitCell.add(new Label(assets.bundle.get("CITY"), assets.skin, "small-shine")).height(this.iconSize).left();
        this.scorePanel.row();
        this.scorePanel.add().expandY();
        this.scorePanel.row();
        Container scoreDivider = new Container<>();
        scoreDivider.setBackground(assets.skin.getDrawable("cyan"));
        this.scorePanel.add(scoreDivider).height(smallPadding).colspan(3).expandX().fill();
        this.scorePanel.row();
        endTable.row();
        (this.badgesPanel = new Table()).setBackground(assets.skin.getDrawable("tint-125"));
        endTable.add(this.badgesPanel).height(screenHeight / 10).fill();
        // Spacer rows above and below spanning 9 columns keep the badge row vertically centered.
        this.badgesPanel.add().colspan(9).expandY();
        this.badgesPanel.row().space(screenWidth * 0.02F);
        this.badgesPanel.add().height(screenHeight / 15).expandX();
        float badgeHeight = screenHeight / 24;
        Actor auBadge = new Label("G", assets.skin, "icons");
        // End-screen badge colors: Australia green, North America red, South America orange, grey
        // when not earned.
        auBadge.setColor(hasAustralia ? UiConstants.GREEN : UiConstants.INACTIVE);
        this.badgesPanel.add(auBadge).height(badgeHeight).pad(padding);
        Actor naBadge = new Label("I", assets.skin, "icons");
        naBadge.setColor(hasNorthAmerica ? UiConstants.RED : UiConstants.INACTIVE);
        this.badgesPanel.add(naBadge).height(badgeHeight).pad(padding);
        Actor saBadge = new Label("J", assets.skin, "icons");
        saBadge.setColor(hasSouthAmerica ? UiConstants.ORANGE : UiConstants.INACTIVE);
        this.badgesPanel.add(saBadge).height(badgeHeight).pad(padding);
        Container container = badgeContainer = new Container<>();
        this.badgesPanel.add(container).height(screenHeight / 15).width(screenHeight / 15).padLeft(gap);
        (perfectIcon = new Label("d", assets.skin, "big-icons")).setColor(perfectRun ? UiConstants.GOLD : UiConstants.INACTIVE);
        badgeContainer.setActor(perfectIcon);
        this.badgesPanel.add().height(screenHeight / 15).expandX();
        this.badgesPanel.row();
        this.badgesPanel.add().colspan(9).expandY();
        this.badgesPanel.row();
        Container badgesDivider = new Container<>();
        badgesDivider.setBackground(assets.skin.getDrawable("cyan"));
        this.badgesPanel.add(badgesDivider).height(smallPadding).colspan(9).expandX().fill();
        this.badgesPanel.row();
        endTable.row();
        String discoverText = assets.bundle.get("DISCOVER");
        (this.discoverButton = new TextButton(discoverText, assets.skin, "cyan-caps")).addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                GameAssets4.SoundHolder sounds = GameState.this.assets.soundHolder;
                sounds.play(sounds.clickSound);
                if (GameState.this.settings.vibrationEnabled) {
                    Gdx.input.vibrate(75);
                }
                GameState.this.hidePanels();
            }
        });
        endTable.add(this.discoverButton).height(screenHeight / 12).fillX().padTop(gap);
        endTable.row();
        (this.returnButton = new TextButton(assets.bundle.get("RETURN_MENU"), assets.skin, "red-caps")).addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                if (GameState.this.settings.vibrationEnabled) {
                    Gdx.input.vibrate(75);
                }
                GameState.this.assets.winSound.stop();
                GameState.this.returnToMenu();
            }
        });
        endTable.add(this.returnButton).height(screenHeight / 12).fillX().padTop(gap);
        endTable.row();
        this.discoverButton.setTouchable(Touchable.disabled);
        this.returnButton.setTouchable(Touchable.disabled);
        this.scoreContainer.setBackground(assets.skin.getDrawable("gold-border"));
        endTable.add(this.scoreContainer).height(screenHeight / 12).expandX().fill().padTop(gap).padBottom(gap);
        // Lays out the end table so scoreContainer's bounds are valid; the bar, highscore marker
        // and score row are added to the stage on top at exactly those bounds.
        stage.draw();
        stage.addActor(scoreBarTable);
        scoreBarTable.setBounds(this.scoreContainer.getX(), this.scoreContainer.getY(), this.scoreContainer.getWidth(), this.scoreContainer.getHeight());
        // A gold strip 1 pixel wide and as high as the container serves as the bar's fill; the
        // pixmap is disposed once the texture holds it.
        Pixmap pixmap = new Pixmap(1, (int) this.scoreContainer.getHeight(), Pixmap.Format.RGBA8888);
        Color gold = UiConstants.GOLD;
        pixmap.setColor(gold);
        pixmap.fill();
        TextureRegionDrawable barFill = new TextureRegionDrawable(new TextureRegion(new Texture(pixmap)));
        pixmap.dispose();
        ProgressBar.ProgressBarStyle style = new ProgressBar.ProgressBarStyle();
        style.knobBefore = barFill;
        ProgressBar bar = scoreBar = new ProgressBar(0.0F, UiConstants.MAX_POINTS, 1.0F, false, style);
        scoreBarTable.add(bar).expandX().fill();
        // The bar starts at the HUD score, pendingPoints, which does not include the perfect-run
        // bonus, so on a perfect run it later animates up to totalScore.
        scoreBar.setValue(MathUtils.clamp(pendingPoints, 0, UiConstants.MAX_POINTS));
        displayedScore = MathUtils.clamp(pendingPoints, 0, UiConstants.MAX_POINTS);
        goldContainer.setBackground(assets.skin.getDrawable("gold"));
        goldContainer.addAction(Actions.alpha(0.5F));
        endTable.addActor(goldContainer);
        // The translucent gold strip is as wide as bestPoints / HIGHSCORE_SCALE of the container,
        // marking the old highscore behind the bar.
        goldContainer.setBounds(this.scoreContainer.getX(), this.scoreContainer.getY(),
                this.scoreContainer.getWidth() * bestPoints / UiConstants.HIGHSCORE_SCALE, this.scoreContainer.getHeight());
        goldContainer.toBack();
        stage.addActor(scoreRow);
        scoreRow.setBounds(this.scoreContainer.getX(), this.scoreContainer.getY(), this.scoreContainer.getWidth(), this.scoreContainer.getHeight());
        scoreRow.toFront();
        scoreRow.add().expandX();
        Stack coinStack = new Stack();
        // A coin glyph with a symbol glyph stacked on it.
        Label coin = new Label("B", assets.skin, "big-icons");
        coin.setColor(gold);
        coin.setAlignment(1);
        coinStack.add(coin);
        Label coinSymbol = new Label("$", assets.skin, "big-icons");
        coinSymbol.setColor(UiConstants.COIN_SYMBOL);
        coinSymbol.setAlignment(1);
        coinSymbol.toFront();
        coinStack.add(coinSymbol);
        scoreRow.add(coinStack).height(screenHeight / 16).width(screenHeight / 16).padRight(screenWidth / 50);
        totalLabel = new Label("0", assets.skin, "caps");
        scoreRow.add(totalLabel);
        scoreRow.add().expandX();
        Table bonusRow = new Table();
        stage.addActor(bonusRow);
        bonusRow.setBounds(this.scoreContainer.getX(), this.scoreContainer.getY(), this.scoreContainer.getWidth(), this.scoreContainer.getHeight());
        bonusRow.toFront();
        bonusLabel = new Label("+200", assets.skin, "caps");
        bonusRow.right();
        bonusRow.add(bonusLabel).padRight(gap);
        bonusLabel.setVisible(false);
        // The browse buttons are built now and moved out at once: the return button above the top
        // edge, show-result below the bottom.
        buildResultButtons();
        this.returnMenuButton.setPosition(this.returnMenuButton.getX(), this.returnMenuButton.getY() + screenHeight / 12 + padding);
        this.showResultButton.setPosition(this.showResultButton.getX(), this.showResultButton.getY() - screenHeight / 12 - padding);
        // Parks each end element a screen width to one side, alternating sides; the 2-gap offset
        // matches the end table's inset column.
        this.statsPanel.setPosition(slideDistance + gap * 2, this.statsPanel.getY());
        this.scorePanel.setPosition(-slideDistance + gap * 2, this.scorePanel.getY());
        this.badgesPanel.setPosition(slideDistance + gap * 2, this.badgesPanel.getY());
        this.discoverButton.setPosition(-slideDistance + gap * 2, this.discoverButton.getY());
        this.returnButton.setPosition(slideDistance + gap * 2, this.returnButton.getY());
        this.scoreContainer.setPosition(-slideDistance + gap * 2, this.scoreContainer.getY());
        scoreBarTable.setPosition(-slideDistance + gap * 2, this.scoreContainer.getY());
        goldContainer.setPosition(-slideDistance + gap * 2, this.scoreContainer.getY());
        scoreRow.setPosition(-slideDistance + gap * 2, this.scoreContainer.getY());
        winContainer.setBackground(assets.skin.getDrawable("green-fat-border"));
        Color green = UiConstants.GREEN;
        gameCompletedLabel.setColor(green);
        // Average up to 40 s green, up to 80 yellow, up to 120 orange, otherwise red.
        float average = this.avgTimePerCity;
        if (average <= 40.0F) {
            averageLabel.setColor(green);
        } else {
            averageLabel.setColor(average <= 80.0F ? UiConstants.YELLOW : average <= 120.0F ? UiConstants.ORANGE : UiConstants.RED);
        }
        // Act and draw so iconTable's laid-out position is current; iconRise is half the way from
        // the icon row's center up to 75% of screen height.
        stage.act();
        stage.draw();
        float awardY = screenHeight * 0.75F;
        float iconRise = (awardY - iconTable.getY() - iconTable.getHeight() * 0.5F) * 0.5F;
        // The end table starts invisible and fades in once the timeline starts.
        endTable.addAction(Actions.fadeOut(0.0F));
        stage.act();
        hideCountdownPanels();
        // The in-game HUD pieces fade out over 0.5 s and are hidden.
        pointsTable.addAction(Actions.sequence(Actions.delay(-0.5F), Actions.fadeOut(0.5F), Actions.hide()));
        cityCountTable.addAction(Actions.sequence(Actions.delay(-0.5F), Actions.fadeOut(0.5F), Actions.hide()));
        elapsedLabel.addAction(Actions.sequence(Actions.delay(-0.5F), Actions.fadeOut(0.5F), Actions.hide()));
        timerRow.addAction(Actions.sequence(Actions.delay(-0.5F), Actions.fadeOut(0.5F), Actions.hide()));
        // The icon row rises; without a perfect run it then fades out after 3.5 s, while on a
        // perfect run the icons fly off and hide on their own.
        if (perfectRun) {
            iconTable.addAction(Actions.sequence(Actions.delay(-1.0F), Actions.moveBy(0.0F, iconRise, 1.0F)));
        } else {
            iconTable.addAction(Actions.sequence(Actions.delay(-1.0F), Actions.moveBy(0.0F, iconRise, 1.0F), Actions.delay(3.5F), Actions.fadeOut(1.0F), Actions.hide()));
        }
        // Shows the win border with a fireworks sound, fades the end table in over 1 s, tints the
        // first six firework emitters with brightened palette colors (each channel +0.1, capped at
        // 1), starts the fireworks and plays the win jingle 3.5 s later.
        endTable.addAction(Actions.sequence(Actions.delay(0.0F), Actions.run(new Runnable() {
            @Override
            public void run() {
                GameState.this.winContainer.setVisible(true);
                GameAssets4.SoundHolder sounds = GameState.this.assets.soundHolder;
                sounds.play(sounds.fireworksSound);
            }
        }), Actions.fadeIn(1.0F), Actions.run(new Runnable() {
            @Override
            public void run() {
                float[] colors = ((ParticleEmitter) GameState.this.assets.fireworksEffect.getEmitters().get(0)).getTint().getColors();
                Color yellow = UiConstants.YELLOW;
                colors[0] = MathUtils.clamp(yellow.r + 0.1F, 0.0F, 1.0F);
                colors[1] = MathUtils.clamp(yellow.g + 0.1F, 0.0F, 1.0F);
                colors[2] = MathUtils.clamp(yellow.b + 0.1F, 0.0F, 1.0F);
                float[] colors1 = ((ParticleEmitter) GameState.this.assets.fireworksEffect.getEmitters().get(1)).getTint().getColors();
                Color firework = UiConstants.FIREWORK;
                colors1[0] = MathUtils.clamp(firework.r + 0.1F, 0.0F, 1.0F);
                colors1[1] = MathUtils.clamp(firework.g + 0.1F, 0.0F, 1.0F);
                colors1[2] = MathUtils.clamp(firework.b + 0.1F, 0.0F, 1.0F);
                float[] colors2 = ((ParticleEmitter) GameState.this.assets.fireworksEffect.getEmitters().get(2)).getTint().getColors();
                Color green = UiConstants.GREEN;
                colors2[0] = MathUtils.clamp(green.r + 0.1F, 0.0F, 1.0F);
                colors2[1] = MathUtils.clamp(green.g + 0.1F, 0.0F, 1.0F);
                colors2[2] = MathUtils.clamp(green.b + 0.1F, 0.0F, 1.0F);
                float[] colors3 = ((ParticleEmitter) GameState.this.assets.fireworksEffect.getEmitters().get(3)).getTint().getColors();
                Color europe = Color.CYAN;
                colors3[0] = MathUtils.clamp(europe.r + 0.1F, 0.0F, 1.0F);
                colors3[1] = MathUtils.clamp(europe.g + 0.1F, 0.0F, 1.0F);
                colors3[2] = MathUtils.clamp(europe.b + 0.1F, 0.0F, 1.0F);
                float[] colors4 = ((ParticleEmitter) GameState.this.assets.fireworksEffect.getEmitters().get(4)).getTint().getColors();
                Color red = UiConstants.RED;
                colors4[0] = MathUtils.clamp(red.r + 0.1F, 0.0F, 1.0F);
                colors4[1] = MathUtils.clamp(red.g + 0.1F, 0.0F, 1.0F);
                colors4[2] = MathUtils.clamp(red.b + 0.1F, 0.0F, 1.0F);
                float[] colors5 = ((ParticleEmitter) GameState.this.assets.fireworksEffect.getEmitters().get(5)).getTint().getColors();
                Color orange = UiConstants.ORANGE;
                colors5[0] = MathUtils.clamp(orange.r + 0.1F, 0.0F, 1.0F);
                colors5[1] = MathUtils.clamp(orange.g + 0.1F, 0.0F, 1.0F);
                colors5[2] = MathUtils.clamp(orange.b + 0.1F, 0.0F, 1.0F);
                GameState.this.assets.fireworksEffect.start();
            }
        }), Actions.delay(3.5F), Actions.run(new Runnable() {
            @Override
            public void run() {
                GameState.this.assets.winSound.play();
            }
        })));
        // Perfect run: after 4.5 s each continent icon flies to the screen center and hides; at
        // 5.7 s an award image appears at 75% height and moves to the center while growing to 3.5
        // times its size, then starts its particle effect, holds 2.1 s and fades out.
        if (perfectRun) {
            Array actors = new Array<>(12);
            Iterator iterator = iconTable.getChildren().iterator();
            while (iterator.hasNext()) {
                actors.add((Actor) iterator.next());
            }
            Iterator iterator1 = actors.iterator();
            while (iterator1.hasNext()) {
                Actor icon = (Actor) iterator1.next();
                icon.addAction(Actions.sequence(Actions.delay(4.5F), Actions.moveBy(screenWidth / 2 - iconTable.getX() - icon.getX(1), iconRise, 1.2F, Interpolation.pow2In),
                        Actions.hide()));
            }
            TextureRegion region = assets.skin.getRegion("graduate_award");
            // Width follows the image's own aspect ratio at a height of 1/24 of the screen.
            float aspect = region.getRegionWidth() * 1.0F / region.getRegionHeight();
            float awardHeight = screenHeight / 24;
            Actor award = new Image(assets.skin, "graduate_award");
            award.setColor(UiConstants.GOLD);
            award.setHeight(awardHeight);
            award.setWidth(awardHeight * aspect);
            award.setOrigin(1);
            award.setVisible(false);
            mainTable.addActor(award);
            award.setPosition(screenWidth / 2, awardY, 1);
            Action[] steps = new Action[8];
            steps[0] = Actions.delay(5.7F);
            steps[1] = Actions.run(new Runnable() {
                @Override
                public void run() {
                    GameAssets4.SoundHolder sounds = GameState.this.assets.soundHolder;
                    sounds.play(sounds.fireworksSound);
                }
            });
            steps[2] = Actions.show();
            float centerX = screenWidth * 0.5F;
            float centerY = screenHeight * 0.5F;
            steps[3] = Actions.parallel(Actions.moveToAligned(centerX, centerY, 1, 1.2F, Interpolation.pow5Out), Actions.scaleBy(2.5F, 2.5F, 1.2F, Interpolation.pow5Out));
            steps[4] = Actions.run(new Runnable() {
                @Override
                public void run() {
                    GameState.this.assets.awardEffect.start();
                }
            });
            steps[5] = Actions.delay(2.1F);
            steps[6] = Actions.fadeOut(1.5F);
            steps[7] = Actions.hide();
            award.addAction(Actions.sequence(steps));
        }
        // A perfect run leaves 6 s for the award sequence before the panels, otherwise 0.5 s.
        float panelDelay = 4.5F + (perfectRun ? 6.0F : 0.5F);
        this.statsPanel.addAction(Actions.sequence(Actions.delay(panelDelay), Actions.run(new Runnable() {
            @Override
            public void run() {
                GameAssets4.SoundHolder sounds = GameState.this.assets.soundHolder;
                sounds.play(sounds.slideSound);
            }
        }), Actions.moveBy(-slideDistance, 0.0F, animDuration, Interpolation.pow2Out)));
        this.scoreContainer.addAction(Actions.sequence(Actions.delay(panelDelay), Actions.moveBy(slideDistance, 0.0F, animDuration, Interpolation.pow2Out)));
        scoreBarTable.addAction(Actions.sequence(Actions.delay(panelDelay), Actions.moveBy(slideDistance, 0.0F, animDuration, Interpolation.pow2Out)));
        goldContainer.addAction(Actions.sequence(Actions.delay(panelDelay), Actions.moveBy(slideDistance, 0.0F, animDuration, Interpolation.pow2Out)));
        scoreRow.addAction(Actions.sequence(Actions.delay(panelDelay), Actions.moveBy(slideDistance, 0.0F, animDuration, Interpolation.pow2Out)));
        // The average panel follows 2 s after the stats and score bar group.
        this.scorePanel.addAction(Actions.sequence(Actions.delay(panelDelay + 2.0F), Actions.run(new Runnable() {
            @Override
            public void run() {
                GameAssets4.SoundHolder sounds = GameState.this.assets.soundHolder;
                sounds.play(sounds.slideSound);
            }
        }), Actions.moveBy(slideDistance, 0.0F, animDuration, Interpolation.pow2Out)));
        if (perfectRun) {
            // With a perfect run, the badges sliding in also blink the perfect icon, show
            // "+10000", and 0.2 s later animate the bar over 2 s to totalScore with a looping
            // count sound that stops 2 s later; raising displayedScore lets render's label follow
            // the bar.
            this.badgesPanel.addAction(Actions.sequence(Actions.delay(panelDelay + 4.0F), Actions.run(new Runnable() {
                @Override
                public void run() {
                    GameAssets4.SoundHolder sounds = GameState.this.assets.soundHolder;
                    sounds.play(sounds.slideSound);
                }
            }), Actions.moveBy(-slideDistance, 0.0F, animDuration, Interpolation.pow2Out), Actions.run(new Runnable() {
                @Override
                public void run() {
                    GameAssets4.SoundHolder sounds = GameState.this.assets.soundHolder;
                    sounds.play(sounds.bonusSound);
                    GameState.this.perfectIcon.addAction(DoAction.create(DoAction.Blink.APPEAR_FAST_BLINK));
                    GameState.this.bonusLabel.setText("+10000");
                    GameState.this.bonusLabel.addAction(Actions.sequence(Actions.fadeOut(0.0F), Actions.show(), Actions.fadeIn(0.5F)));
                }
            }), Actions.delay(0.2F), Actions.run(new Runnable() {
                @Override
                public void run() {
                    GameAssets4.SoundHolder sounds = GameState.this.assets.soundHolder;
                    sounds.loop(sounds.countSound);
                    GameState.this.scoreBar.setAnimateDuration(2.0F);
                    GameState.this.scoreBar.setValue((int) GameState.this.totalScore);
                    GameState state = GameState.this;
                    state.displayedScore = (int) state.totalScore;
                }
            }), Actions.delay(2.0F), Actions.run(new Runnable() {
                @Override
                public void run() {
                    GameAssets4.SoundHolder sounds = GameState.this.assets.soundHolder;
                    sounds.stop(sounds.countSound);
                    GameState.this.bonusLabel.addAction(Actions.sequence(Actions.fadeOut(0.5F), Actions.hide()));
                }
            })));
        } else {
            this.badgesPanel.addAction(Actions.sequence(Actions.delay(panelDelay + 4.0F), Actions.run(new Runnable() {
                @Override
                public void run() {
                    GameAssets4.SoundHolder sounds = GameState.this.assets.soundHolder;
                    sounds.play(sounds.slideSound);
                }
            }), Actions.moveBy(-slideDistance, 0.0F, animDuration, Interpolation.pow2Out)));
        }
        // Headline choice after the panels: at MAX_POINTS or more a max-points title, equal to the
        // old best a repeat title, above it a new-highscore title, below it no change. Each swap
        // fades the title, clears mainTable of HUD rows and adds a blinking title in the same
        // color.
        float score = this.totalScore;
        if ((int) score >= UiConstants.MAX_POINTS) {
            gameCompletedLabel.addAction(Actions.sequence(Actions.delay(4.0F + panelDelay + animDuration + 2.0F), Actions.fadeOut(0.25F), Actions.run(new Runnable() {
                @Override
                public void run() {
                    Timer.instance().scheduleTask(new Timer.Task() {
                        @Override
                        public void run() {
                            GameAssets4.SoundHolder sounds = GameState.this.assets.soundHolder;
                            sounds.play(sounds.highscoreSound);
                        }
                    }, 0.2F);
                    Label title = new Label(GameState.this.assets.bundle.get("MAX_POINTS"), GameState.this.assets.skin, "huge");
                    title.setColor(GameState.this.gameCompletedLabel.getColor());
                    title.setAlignment(1);
                    GameState.this.mainTable.clear();
                    GameState.this.mainTable.top();
                    Cell cell = GameState.this.mainTable.add(title).height(GameState.this.titleHeight);
                    GameState state = GameState.this;
                    cell.padTop(state.padding + state.smallPadding * 2).padBottom(GameState.this.gap).expandX().fill();
                    title.addAction(Actions.fadeOut(0.0F));
                    title.addAction(DoAction.create(DoAction.Blink.FOREVER_BLINK));
                }
            })));
        } else {
            int best = bestPoints;
            if ((int) score == best) {
                gameCompletedLabel.addAction(Actions.sequence(Actions.delay(4.0F + panelDelay + animDuration + 2.0F), Actions.fadeOut(0.25F), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        Timer.instance().scheduleTask(new Timer.Task() {
                            @Override
                            public void run() {
                                GameAssets4.SoundHolder sounds = GameState.this.assets.soundHolder;
                                sounds.play(sounds.highscoreSound);
                            }
                        }, 0.2F);
                        Label title = new Label(GameState.this.assets.bundle.get("REPEAT_OF_HIGHSCORE"), GameState.this.assets.skin, "huge");
                        title.setColor(GameState.this.gameCompletedLabel.getColor());
                        title.setAlignment(1);
                        GameState.this.mainTable.clear();
                        GameState.this.mainTable.top();
                        Cell cell = GameState.this.mainTable.add(title).height(GameState.this.titleHeight);
                        GameState state = GameState.this;
                        cell.padTop(state.padding + state.smallPadding * 2).padBottom(GameState.this.gap).expandX().fill();
                        title.addAction(Actions.fadeOut(0.0F));
                        title.addAction(DoAction.create(DoAction.Blink.FOREVER_BLINK));
                    }
                })));
            } else if ((int) score > best) {
                gameCompletedLabel.addAction(Actions.sequence(Actions.delay(4.0F + panelDelay + animDuration + 2.0F), Actions.fadeOut(0.25F), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        Timer.instance().scheduleTask(new Timer.Task() {
                            @Override
                            public void run() {
                                GameAssets4.SoundHolder sounds = GameState.this.assets.soundHolder;
                                sounds.play(sounds.highscoreSound);
                            }
                        }, 0.2F);
                        Label title = new Label(GameState.this.assets.bundle.get("NEW_HIGHSCORE"), GameState.this.assets.skin, "huge");
                        title.setColor(GameState.this.gameCompletedLabel.getColor());
                        title.setAlignment(1);
                        GameState.this.mainTable.clear();
                        GameState.this.mainTable.top();
                        Cell cell = GameState.this.mainTable.add(title).height(GameState.this.titleHeight);
                        GameState state = GameState.this;
                        cell.padTop(state.padding + state.smallPadding * 2).padBottom(GameState.this.gap).expandX().fill();
                        title.addAction(Actions.fadeOut(0.0F));
                        title.addAction(DoAction.create(DoAction.Blink.FOREVER_BLINK));
                    }
                })));
            }
        }
        // The end buttons slide in 6 s after the panels start, roughly when the headline swap
        // begins.
        float buttonsDelay = panelDelay + 6.0F;
        this.discoverButton.addAction(Actions.sequence(Actions.delay(buttonsDelay), Actions.run(new Runnable() {
            @Override
            public void run() {
                GameAssets4.SoundHolder sounds = GameState.this.assets.soundHolder;
                sounds.play(sounds.slideSound);
            }
        }), Actions.moveBy(slideDistance, 0.0F, animDuration, Interpolation.pow2Out)));
        this.returnButton.addAction(Actions.sequence(Actions.delay(buttonsDelay), Actions.moveBy(-slideDistance, 0.0F, animDuration, Interpolation.pow2Out)));
        // Touch is enabled only once the buttons have arrived, and this also ends
        // endScreenAnimating.
        SequenceAction sequence = Actions.sequence();
        sequence.addAction(Actions.delay(animDuration + 6.0F + panelDelay));
        sequence.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                GameState.this.discoverButton.setTouchable(Touchable.enabled);
                GameState.this.returnButton.setTouchable(Touchable.enabled);
                GameState.this.endScreenAnimating = false;
            }
        }));
        stage.addAction(sequence);
        stage.act();
    }

    @Override
    public void render(float frameTime) {
        // Caps the step at 1/30 s, so a 0.5 s hitch advances timers and animations by only 0.033
        // s.
        float delta = Math.min(0.033333335F, frameTime);
        stateTime += delta;
        globeController.update(delta);
        Gdx.gl.glClear(16640);
        this.backgroundBatch.begin();
        int size = sceneSize;
        // The background turns by stateTime x 0.8 degrees around its own center.
        this.backgroundBatch.draw(this.backgroundRegion, offsetX, offsetY, halfWidth, halfHeight, size, size, 1.0F, 1.0F, stateTime * 0.8F);
        this.backgroundBatch.end();
        Gdx.gl.glEnable(3042);
        auraRenderer.drawBackground();
        modelBatch.begin(camera);
        // Draws borders, bodies and outlines whose bounds are in the camera frustum, then all
        // markers without a frustum test.
        Iterator iterator = boundaries.iterator();
        while (iterator.hasNext()) {
            CountryActor model = (CountryActor) iterator.next();
            if (camera.frustum.boundsInFrustum(model.bounds)) {
                modelBatch.render(model);
            }
        }
        Iterator iterator1 = bodies.iterator();
        while (iterator1.hasNext()) {
            CountryBody body = (CountryBody) iterator1.next();
            if (camera.frustum.boundsInFrustum(body.bounds)) {
                modelBatch.render(body);
            }
        }
        Iterator iterator2 = boundaryList.iterator();
        while (iterator2.hasNext()) {
            CountryActor boundary = (CountryActor) iterator2.next();
            if (!camera.frustum.boundsInFrustum(boundary.bounds)) {
                continue;
            }
            modelBatch.render(boundary);
        }
        Iterator iterator3 = markers.iterator();
        while (iterator3.hasNext()) {
            ModelInstance marker = (ModelInstance) iterator3.next();
            modelBatch.render(marker);
        }
        modelBatch.end();
        Gdx.gl.glEnable(3042);
        auraRenderer.drawAuras();
        auraRenderer.drawHalos();
        // The highlighted country and its outline are drawn a second time at line width 2 so they
        // stand out; selectedBody must be set whenever selectedBoundary is.
        if (selectedBoundary != null) {
            Gdx.gl.glClear(256);
            Gdx.gl.glLineWidth(2.0F);
            modelBatch.begin(camera);
            modelBatch.render(selectedBody);
            modelBatch.render(selectedBoundary);
            modelBatch.end();
            Gdx.gl.glLineWidth(1.0F);
            Gdx.gl.glEnable(3042);
        }
        auraRenderer.drawForeground();
        this.spriteBatch.begin();
        // Country names appear only once the camera is closer than 70.
        if (OrbitCameraController.cameraDistance < 70.0F) {
            // country names are only drawn for the three playable continents
            Iterator iterator4 = countryBodies.iterator();
            // Countries outside the three playable continents are skipped.
            while (iterator4.hasNext()) {
                CountryBody body = (CountryBody) iterator4.next();
                if (!body.continentId.equals("au") && !body.continentId.equals("na") && !body.continentId.equals("sa")) {
                    continue;
                }
                this.tempVector.set(camera.position);
                // A name is drawn only if the country's center is within labelRange of the camera
                // and the camera is closer than that country's distToAnnotate; the billboard is
                // centered labelOffset above the projected point.
                if (this.tempVector.sub(body.center).len() < labelRange && OrbitCameraController.cameraDistance < body.distToAnnotate) {
                    this.tempVector.set(body.center);
                    camera.project(this.tempVector);
                    BitmapFont font = assets.fonts.labelFont;
                    String name = body.name.toUpperCase();
                    font.draw(this.spriteBatch, name, this.tempVector.x, this.tempVector.y, 0.0F, 1, false);
                    Sprite nameSprite = body.billboard;
                    nameSprite.setCenter(this.tempVector.x, this.tempVector.y + labelOffset);
                    body.billboard.draw(this.spriteBatch);
                }
            }
        }
        assets.splashEffect.draw(this.spriteBatch, delta);
        assets.starEmitter2.draw(this.spriteBatch, delta);
        assets.awardEffect.draw(this.spriteBatch, delta);
        assets.fireworksEffect.draw(this.spriteBatch, delta);
        this.spriteBatch.end();
        // Three modes: the game still running, the end panels shown, or browsing the globe after
        // hiding them.
        if (!gameOver) {
            // The exact comparison with 5 works because the max below settles the countdown on
            // exactly 5.0: 5.02 minus a 0.033 step becomes 5.0 and onTimeUp fires on the next
            // frame. Time keeps accruing while roundRunning stays true, and the guard in onTimeUp
            // makes repeated calls do nothing.
            if (roundRunning) {
                cityTime += delta;
                totalTime += delta;
                float remaining = countdownValue;
                if (remaining == 5.0F) {
                    onTimeUp();
                } else {
                    countdownValue = Math.max(5.0F, remaining - delta);
                }
            }
            Gdx.gl.glEnable(3042);
            float shown = displayedCountdown;
            if (shown > 0.0F) {
                auraRenderer.drawCountdown(shown);
            }
            auraRenderer.drawHud();
            this.spriteBatch.begin();
            // The dice shows while the countdown runs; once the city is solved, its label is drawn
            // at its projected position instead, left- or right-aligned by alignRight.
            if (roundRunning && !timeUpHandled) {
                TextureRegion frame = (TextureRegion) diceAnimation.getKeyFrame(stateTime, true);
                float side = this.diceSize;
                this.spriteBatch.draw(frame, this.diceX, this.diceY, side, side);
            } else if (this.currentCity.solved) {
                this.tempVector.set(camera.position);
                if (this.tempVector.sub(this.currentCity.position).len() < labelRange) {
                    this.tempVector.set(this.currentCity.position);
                    camera.project(this.tempVector);
                    CityData city = this.currentCity;
                    int align = !city.alignRight ? 8 : 16;
                    assets.fonts.cityFont.draw(this.spriteBatch, city.label, this.tempVector.x, this.tempVector.y, 0.0F, align, false);
                }
            }
            this.spriteBatch.end();
        } else if (resultsShown) {
            // Render here only drifts the camera and mirrors the bar's animated value in
            // totalLabel.
            updateCameraFly(delta);
            if (scoreBar.getVisualValue() <= displayedScore) {
                totalLabel.setText("" + (int) scoreBar.getVisualValue());
            }
        } else {
            // Browsing: labels each city of the selected country that is within range, red if it
            // was failed in this run.
            this.spriteBatch.begin();
            Iterator iterator4 = nearbyCities.iterator();
            while (iterator4.hasNext()) {
                CityData city = (CityData) iterator4.next();
                this.tempVector.set(camera.position);
                if (this.tempVector.sub(city.position).len() < labelRange && OrbitCameraController.cameraDistance < selectedBody.distToAnnotate) {
                    this.tempVector.set(city.position);
                    camera.project(this.tempVector);
                    assets.fonts.cityFont.setColor(city.failed ? UiConstants.RED : UiConstants.YELLOW);
                    int align = !city.alignRight ? 8 : 16;
                    assets.fonts.cityFont.draw(this.spriteBatch, city.label, this.tempVector.x, this.tempVector.y, 0.0F, align, false);
                }
            }
            this.spriteBatch.end();
        }
        // The clock counts up at 50 seconds per second, so a 120 s penalty takes 2.4 s to show.
        float shownTime = displayedTime;
        float total = totalTime;
        if ((int) shownTime < (int) total) {
            int elapsed = (int) (displayedTime = Math.min(total, shownTime + 50.0F * delta));
            seconds = elapsed;
            minutes = elapsed / 60 % 60;
            int hoursValue = elapsed / 3600;
            hours = hoursValue;
            seconds = elapsed % 60;
            Object[] args = new Object[3];
            String text;
            if (hoursValue == 0) {
                args[0] = hoursValue;
                args[1] = minutes;
                args[2] = seconds;
                text = String.format("%2$02d:%3$02d", args);
            } else {
                args[0] = hoursValue;
                args[1] = minutes;
                args[2] = seconds;
                text = String.format("%1$d:%2$02d:%3$02d", args);
            }
            timeString = text;
            elapsedLabel.setText(timeString);
        }
        // The points label counts up at countRate; 2000 bonus points at 700 per second take about
        // 2.9 s.
        int target = pendingPoints;
        float shownPoints = this.displayedPoints;
        if (target > (int) shownPoints) {
            this.displayedPoints = Math.min(target, shownPoints + countRate * delta);
            pointsLabel.setText("" + (int) this.displayedPoints);
        }
        // The timer label counts down at 80 per second and shows the value rounded up; a 10-point
        // drop takes 0.125 s.
        float remaining = countdownValue;
        float shownCountdown = displayedCountdown;
        if (remaining < shownCountdown) {
            float value = displayedCountdown = Math.max(remaining, shownCountdown - 80.0F * delta);
            timeLabel.setText(String.format("%.0f", Double.valueOf(Math.ceil(value))));
        }
        // The stage is acted and drawn last, so the UI lies over the globe and effects.
        stage.act(delta);
        stage.draw();
    }

    /**
     * Plays the continent-completed sequence: a message on lastCityLabel, an icon that appears big
     * at the screen center and then shrinks into a new slot in the icon row, and with completed
     * the +2000 bonus. Unknown codes return before anything changes. With duration 4.5 the icon
     * waits 0.875 s, grows in 0.5625 s, holds 2.25 s and shrinks in 1.125 s.
     */
    public void showCompletedRegion(final String code, final float duration, boolean completed) {
        int gapBefore = -1;
        switch (code) {
            case "af":
                gapBefore = 0;
                break;
            case "as":
                gapBefore = 1;
                break;
            case "au":
                gapBefore = 2;
                break;
            case "eu":
                gapBefore = 3;
                break;
            case "na":
                gapBefore = 4;
                break;
            case "sa":
                gapBefore = 5;
                break;
            default:
                break;
        }
        Color regionColor;
        char regionGlyph;
        boolean gapAfter;
        switch (gapBefore) {
            case 0:
                regionColor = UiConstants.YELLOW;
                regionGlyph = 'E';
                gapAfter = false;
                break;
            case 1:
                regionColor = UiConstants.AS_COLOR;
                regionGlyph = 'F';
                gapAfter = false;
                break;
            case 2:
                regionColor = UiConstants.GREEN;
                regionGlyph = 'G';
                gapAfter = false;
                break;
            case 3:
                regionColor = Color.CYAN;
                regionGlyph = 'H';
                gapAfter = false;
                break;
            case 4:
                regionColor = UiConstants.NA_COLOR;
                regionGlyph = 'I';
                gapAfter = true;
                break;
            case 5:
                regionColor = UiConstants.SA_COLOR;
                regionGlyph = 'J';
                gapAfter = true;
                break;
            default:
                return;
        }
        // For na and sa the bundle word "am" goes between the continent name and COMPLETED.
        if (gapAfter) {
            this.lastCityLabel.setText(assets.bundle.get(code) + " " + assets.bundle.get("am") + " " + assets.bundle.get("COMPLETED"));
        } else {
            this.lastCityLabel.setText(assets.bundle.get(code) + " " + assets.bundle.get("COMPLETED"));
        }
        assets.setEmitterColor(regionColor);
        // An invisible glyph reserves the icon's final slot; drawing the stage lays it out so its
        // position can be read as the animation's end point.
        Actor placeholder = new Label(String.valueOf(regionGlyph), assets.skin, "icons-clear");
        iconTable.add(placeholder).height(smallIconSize);
        stage.draw();
        float startX = placeholder.getX();
        float startY = placeholder.getY();
        // The visible icon is a separate image over the slot, grey when the badge was not earned.
        Actor tmpIcon = new Image(UiConstants.createGlyphLayout(assets.fonts.iconFont, regionGlyph));
        tmpIcon.setColor(!completed ? UiConstants.LOCKED : regionColor);
        iconTable.addActor(tmpIcon);
        tmpIcon.setOrigin(1);
        tmpIcon.setVisible(false);
        Action[] steps = new Action[9];
        // tmpIcon is a child of iconTable, so the screen center is converted to its local
        // coordinates by subtracting the table's position.
        steps[0] = Actions.moveToAligned(-iconTable.getX() + screenWidth / 2, -iconTable.getY() + screenHeight * 0.5F, 1, 0.0F);
        steps[1] = Actions.scaleTo(0.1F, 0.1F, 0.0F);
        float shrinkTime = 0.25F * duration;
        float waitTime = 2.0F - shrinkTime;
        steps[2] = Actions.delay(waitTime);
        steps[3] = Actions.show();
        steps[4] = Actions.run(new Runnable() {
            @Override
            public void run() {
                GameAssets4.SoundHolder sounds = GameState.this.assets.soundHolder;
                sounds.play(sounds.fireworksSound);
            }
        });
        float growTime = 0.125F * duration;
        steps[5] = Actions.scaleTo(1.5F, 1.5F, growTime, Interpolation.pow2Out);
        steps[6] = Actions.run(new Runnable() {
            @Override
            public void run() {
                GameState.this.assets.starEmitter2.start();
            }
        });
        float holdTime = duration * 0.5F;
        steps[7] = Actions.delay(holdTime);
        steps[8] = Actions.parallel(Actions.scaleTo(1.0F, 1.0F, shrinkTime, Interpolation.pow2Out),
                Actions.moveToAligned(startX, startY + iconTable.getHeight() * 0.5F, 8, shrinkTime, Interpolation.pow2Out));
        tmpIcon.addAction(Actions.sequence(steps));
        // Resets the label to full opacity and hidden before its new message sequence, which runs
        // on the same timing as the icon.
        hideLastCity();
        Action[] labelSteps = new Action[7];
        labelSteps[0] = Actions.fadeOut(0.0F);
        labelSteps[1] = Actions.delay(waitTime);
        labelSteps[2] = Actions.show();
        labelSteps[3] = Actions.fadeIn(growTime);
        labelSteps[4] = Actions.delay(holdTime);
        float fadeTime = 0.375F * duration;
        labelSteps[5] = Actions.fadeOut(fadeTime);
        labelSteps[6] = Actions.hide();
        this.lastCityLabel.addAction(Actions.sequence(labelSteps));
        // The score rises at once, but the HUD counter only gets the 2000 when the bonus notice
        // has faded in, then counts it at the faster rate.
        if (completed) {
            totalScore += 2000.0F;
            bonusPanel.addAction(Actions.sequence(Actions.fadeOut(0.0F), Actions.delay(waitTime), Actions.show(), Actions.fadeIn(growTime), Actions.run(new Runnable() {
                @Override
                public void run() {
                    GameState.this.countRate = 700;
                    GameState.this.pendingPoints += 2000;
                }
            }), Actions.delay(holdTime), Actions.fadeOut(fadeTime), Actions.hide()));
        }
    }

    /**
     * Leaves for the menu: input is cut first so no tap lands mid-switch, and scheduled tasks such
     * as the next city or the end screen are cancelled before this screen is released. Looping
     * sounds are stopped, since the new screen does not stop them.
     */
    @Override
    public void returnToMenu() {
        Gdx.input.setInputProcessor(null);
        Timer.instance().clear();
        GameAssets4.SoundHolder sounds = assets.soundHolder;
        sounds.stop(sounds.heartbeatSound);
        GameAssets4.SoundHolder sounds1 = assets.soundHolder;
        sounds1.stop(sounds1.countSound);
        GameAssets4.SoundHolder sounds2 = assets.soundHolder;
        sounds2.play(sounds2.clickSound);
        if (settings.vibrationEnabled) {
            Gdx.input.vibrate(75);
        }
        ScreenManager manager = this.screenManager;
        manager.setScreen(new MenuScreen(manager, playerName));
    }

    @Override
    public boolean onTap(int screenX, int screenY) {
        Camera worldCamera = this.camera;
        float x = screenX;
        Ray ray = worldCamera.getPickRay(x, screenY);
        if ((hitObject = rayPicker.pick(collisionWorld, ray)) != null) {
            assets.splashEffect.setPosition(x, screenHeight - screenY);
            GameAssets4.SoundHolder sounds = assets.soundHolder;
            sounds.play(sounds.clickSound);
            if (settings.vibrationEnabled) {
                Gdx.input.vibrate(75);
            }
            if (!gameOver) {
                // Stops the countdown and dragging before onTargetTapped decides right or wrong.
                globeController.allowPan = false;
                roundRunning = false;
                cityCountTable.setVisible(true);
                onTargetTapped(hitObject);
            } else {
                selectTarget(hitObject);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean isEndScreenAnimating() {
        return endScreenAnimating;
    }

    @Override
    public boolean isRoundRunning() {
        return roundRunning;
    }

    @Override
    public void onTimeUp() {
        if (timeUpHandled) {
            return;
        }
        GameAssets4.SoundHolder sounds = assets.soundHolder;
        sounds.play(sounds.clickSound);
        if (settings.vibrationEnabled) {
            Gdx.input.vibrate(75);
        }
        OrbitCameraController controller = this.globeController;
        controller.allowPan = false;
        inputHandler.detach(controller);
        timeUpHandled = true;
        cityCountLabel.setText("" + cityCount);
        cityCountTable.setVisible(true);
        totalTime += Math.max(0.0F, 55.0F - cityTime);
        float spent = cityTime;
        cityTime = spent + Math.max(0.0F, 55.0F - spent);
        countdownValue = 5.0F;
        hideCountdownPanels();
        timerRow.addAction(Actions.sequence(DoAction.create(DoAction.Blink.DISAPPEAR_DANGER_BLINK), Actions.run(new Runnable() {
            @Override
            public void run() {
                GameState.this.animateHudIn();
            }
        })));
        showChoices();
    }

    @Override
    public boolean hitsLeftButton(float x, float y) {
        // Zones are stored with y up, so the touch y is flipped against the screen height.
        return leftHitArea.contains(x, screenHeight - y);
    }

    @Override
    public void fastForward(float steps) {
        // Acts the stage one second per step; a fractional count rounds up, so 2.5 runs 3 steps.
        for (int index = 0; index < steps; index++) {
            stage.act(1.0F);
        }
    }

    @Override
    public boolean hitsRightButton(float x, float y) {
        return rightHitArea.contains(x, screenHeight - y);
    }

    /**
     * Answer button that carries the country id of its choice, set by loadChoices and compared by
     * answerCity.
     */
    public class CityButton extends TextButton {
        public String cityId;

        public CityButton(String text, TextButton.TextButtonStyle style) {
            super(text, style);
        }
    }
}
