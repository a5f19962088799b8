/*
 * Runs a timed quiz about European cities on a 3D globe. For each city at the head of
 * pendingCities it shows a photo panel and a countdown. The player answers either by tapping a
 * country (a ray is picked against a Bullet collision world) or, once the countdown reaches its
 * 5-second floor, by choosing among four buttons. Each answer updates the score, the times and
 * per-city statistics in the database, and Timer tasks then chain back to nextCity(). When no
 * cities remain, saveRunScore() stores the run and showGameOver() plays a timed reveal, after
 * which the player can fly to countries freely. render() drives the timers and the three drawing
 * modes from the shared flags finished, orbiting, timerRunning and choicesShown. Fields the
 * constructor leaves null, such as assets, picker and collisionWorld, must be assigned before
 * show(), which uses assets on its first line.
 */
package unnamed;

import com.badlogic.gdx.utils.Disposable;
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
import com.badlogic.gdx.utils.Array;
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
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.scenes.scene2d.Touchable;

public class CitiesGameScreen implements MenuController {
    // Rotating space background, sized to the screen diagonal so rotation never shows the corners
    public static int spaceSize;
    /**
     * Static values that computeSpaceRegion() fills and render() reads: a square of side
     * spaceSize, drawn at (spaceX, spaceY) and rotated about (spaceOriginX, spaceOriginY), plus
     * the crop rectangle taken from the skin's space_square region. Because they are static, every
     * instance shares them.
     */
    public static int spaceX;
    public static int spaceY;
    public static int spaceOriginX;
    public static int spaceOriginY;
    public static int spaceRegionX;
    public static int spaceRegionY;
    public static int spaceRegionWidth;
    public static int spaceRegionHeight;
    public int labelOffset;
    /**
     * Extra seconds added to the 2.5-second wait before the next city is scheduled; both answer
     * paths reset it to 0 before scheduling.
     */
    public float pendingDelay;
    public RayPicker picker;
    public Texture cityPhoto;
    public btBroadphaseInterface broadphase;
    public btCollisionConfiguration collisionConfig;
    public btCollisionObject hitObject;
    public btCollisionWorld collisionWorld;
    public btDispatcher dispatcher;
    public Button countryButton;
    public Container overlay;
    public Label cityResultLabel;
    public ProgressBar scoreBar;
    public TextButton discoverButton;
    /**
     * Looping dice frames that show() builds from the atlas; render() draws them in the top-right
     * corner while the timer runs and the choices are still hidden.
     */
    public Animation diceAnimation;
    public OrbitCameraController cameraController;
    public CircleArea diceArea;
    public City currentCity;
    public PerspectiveCamera camera;
    public TextureRegion spaceRegion;
    public CityButton secondChoice;
    public QueryResult queryResult;
    public Settings settings;
    public GameGestureHandler gestureHandler;
    public OrthographicCamera hudCamera;
    public InputMultiplexer inputHandler;
    public GameAssets4 assets;
    public SpriteBatch batch;
    public CountryInstance selectedCountry;
    public ModelBatch modelBatch;
    public Button wikiButton;
    public Label lastCityLabel;
    public TextButton menuButton;
    public CircleArea countdownArea;
    public String timeText;
    public CityButton thirdChoice;
    public SpriteBatch backgroundBatch;
    public CountryInstance currentCountry;
    public Label scoreLabel;
    public TextButton returnButton;
    public String cityResultText;
    public CityButton fourthChoice;
    public Container perfectIconContainer;
    public Label countdownLabel;
    public Table cityPanel;
    public TextButton showResultButton;
    public CityButton firstChoice;
    public Label capitalIcon;
    public Label cityNameLabel;
    public Table resultsPanel;
    public Label timerLabel;
    public Table statsPanel;
    public Label solvedLabel;
    public Table perfectPanel;
    public Label coinLabel;
    public Table gameOverTable;
    /**
     * Seconds left on the countdown for the current city. It never drops below 5 while counting
     * down, and a correct globe tap turns its ceiling into points.
     */
    public float countdown;
    public Label titleLabel;
    /**
     * The value the countdown label shows. render() lowers it toward countdown at 80 per second,
     * so drops are animated rather than instant.
     */
    public float displayedCountdown;
    public Label populationLabel;
    /**
     * Seconds spent on the current city, penalties included. showCityPanel() starts it at
     * carriedTime.
     */
    public float cityTime;
    public Label perfectIcon;
    /**
     * Time carried into the next city's cityTime and countdown. Both answer paths set it to 0, so
     * a new city after an answer starts from a 60-second countdown.
     */
    public float carriedTime;
    public Label perfectBonusLabel;
    /**
     * Whole-run time in seconds, including penalties. It is truncated to whole seconds before it
     * is saved.
     */
    public float totalTime;
    public float displayedTotalTime;
    public int displaySeconds;
    public Table bonusBadge;
    public int displayMinutes;
    public int displayHours;
    /**
     * Largest camera-to-point distance at which render() draws country and city labels;
     * setLabelDistance() keeps it 25 below the value passed in.
     */
    public float labelDistance;
    public int totalCities;
    /**
     * The user's stored highscore as read by saveRunScore() before this run's update;
     * showGameOver() compares the final points against it.
     */
    public int highscorePoints;
    public Vector3 ambientColor;
    public int screenWidth;
    public int screenHeight;
    public int halfWidth;
    public int halfHeight;
    public Point screenSize;
    public Point screenCenter;
    public final int rowHeight;
    public final int margin;
    public final int tinySpacing;
    public final int spacing;
    public final int smallSpacing;
    public final int buttonSize;
    public int titleHeight;
    public int tableWidth;
    public final int choiceHeight;
    public final float aspectRatio;
    public final int panelHeight;
    public Array<Disposable> models;
    public float animTime;
    /**
     * Set once the last city is answered, or at once by show() when nothing is pending. render()
     * then stops the play timers and pick() switches from answering to selecting countries.
     */
    public boolean finished;
    /**
     * True while the game-over panels are on screen. render() then spins the camera and mirrors
     * the score bar into the coin label instead of drawing city labels.
     */
    public boolean orbiting;
    public boolean timerRunning;
    /**
     * Set when the four choice buttons are revealed. It keeps revealChoices() from running twice
     * for one city, and showNextCity() clears it when the panel leaves.
     */
    public boolean choicesShown;
    public boolean newHighscore;
    public boolean gameOverAnimating;
    public GeoDatabase database;
    public Array<CountryInstance> countryModels;
    public Array<CountryInstance> countries;
    /**
     * Cities still to be asked. nextCity() always takes index 0, and a city is removed by identity
     * when it is answered.
     */
    public Array<City> pendingCities;
    public Array<City> allCities;
    /**
     * Cities of the country picked in discovery mode; render() labels them when the camera is
     * close enough.
     */
    public Array<City> visibleCities;
    public Array<NamedModelInstance> regionInstances;
    public Array<NamedModelInstance> boundaries;
    /**
     * Outline instance currently recolored for the selection. While it is non-null, render() draws
     * it and selectedCountry again in a second pass with thicker lines.
     */
    public NamedModelInstance selectedBoundary;
    public Array<ModelInstance> globeInstances;
    public float points;
    public float displayedPoints;
    public float secondsPerCity;
    public float progress;
    /**
     * Mistakes in this run: 1 per wrong globe tap and 11 per wrong choice. Zero at the end earns
     * the perfect-run bonus.
     */
    public int failCount;
    public int solvedCount;
    public int remainingCount;
    public boolean perfectRun;
    public Vector3 tmpPosition;
    public Vector3 tmpVector;
    public final Table hudTable;
    public Table hintTable;
    public Table pointsTable;
    public final float shortDelay;
    public final float mediumDelay;
    public final float longDelay;
    public float slideDuration;
    public int choiceSpacing;
    /**
     * Equal to the screen width, so moving an actor by this amount takes it fully off or back on
     * screen.
     */
    public final float slideDistance;
    public final float slideOffset;
    public final Array<CityButton> choices;
    public final Table spareTable;
    public float choiceSlideDuration;
    public float choiceStagger;
    public float resultDelay;
    /**
     * Diffuse color attribute of the highlighted country. Keeping the reference lets later code
     * reset that country's color without searching for it again.
     */
    public ColorAttribute selectedColor;
    public float outlineWidth;
    public final Vector3 cameraDelta;
    public final Table bottomTable;
    public final int iconSize;
    public Table countdownTable;
    public Table progressTable;
    /**
     * Value the score bar is heading to; render() copies the bar's animated value into the coin
     * label only while that value has not passed it.
     */
    public int targetBarValue;
    public final Container goldBorder;
    public final Table scoreBarTable;
    public final Container goldFill;
    public final Table coinsTable;
    /**
     * Points total the HUD score label rolls up to at pointsSpeed points per second.
     */
    public int targetPoints;
    public FileHandle photoFile;
    public int pointsSpeed;
    /**
     * Blocks a second button answer for the same city; nextCity() clears it and both answer paths
     * set it.
     */
    public boolean answerLocked;
    public ScreenManager screenManager;
    public String userName;
    public Stage stage;
    public Stack rootStack;
    public float cornerSize;
    public Point countdownCenter;
    public float iconRadius;
    public Point diceCenter;
    public float diceX;
    public float diceY;
    public float diceSize;
    public OverlayRenderer hudRenderer;

    public CitiesGameScreen(ScreenManager screenManager, String userName) {
        // The space tint is copied into a Vector3 of its red, green and blue channels.
        Color color = UiConstants.spaceTint;
        ambientColor = new Vector3(color.r, color.g, color.b);
        this.screenWidth = Gdx.graphics.getWidth();
        int height = screenHeight = Gdx.graphics.getHeight();
        halfWidth = this.screenWidth / 2;
        halfHeight = height / 2;
        screenSize = new Point(this.screenWidth, screenHeight);
        screenCenter = new Point(halfWidth, halfHeight);
        // Layout sizes scale with screen width. For a 1080-pixel width: rowHeight 56, margin 32,
        // tinySpacing 9, spacing 45, smallSpacing 22, buttonSize and titleHeight 108, tableWidth
        // 900 and choiceHeight 135.
        int width = this.screenWidth;
        rowHeight = width / 19;
        margin = (int) (width * 0.03F);
        tinySpacing = width / 120;
        spacing = width / 24;
        smallSpacing = width / 48;
        buttonSize = width / 10;
        titleHeight = width / 10;
        tableWidth = width - spacing * 4;
        choiceHeight = width / 8;
        aspectRatio = 1.7777778F;
        // Height of a 16:9 panel as wide as the screen minus two spacings: at 1080 px, (1080 - 90)
        // / 1.7777778 = 556.9, stored as 556.
        panelHeight = (int) ((width - spacing * 2) / 1.7777778F);
        models = new Array<>();
        animTime = 15.0F;
        finished = false;
        orbiting = false;
        timerRunning = false;
        choicesShown = false;
        newHighscore = false;
        gameOverAnimating = false;
        database = GeoDatabase.INSTANCE;
        countryModels = new Array<>();
        countries = new Array<>();
        pendingCities = new Array<>();
        allCities = new Array<>();
        visibleCities = new Array<>();
        regionInstances = new Array<>();
        boundaries = new Array<>();
        selectedBoundary = null;
        globeInstances = new Array<>();
        points = 0.0F;
        displayedPoints = 0.0F;
        // A value of -1 marks "no time per city yet". saveRunScore() overwrites it only when at
        // least one city was solved, so a run with none keeps -1.
        secondsPerCity = -1.0F;
        progress = 0.0F;
        failCount = 0;
        solvedCount = 0;
        remainingCount = 0;
        perfectRun = false;
        tmpPosition = new Vector3();
        tmpVector = new Vector3();
        hudTable = new Table();
        hintTable = new Table();
        pointsTable = new Table();
        shortDelay = 2.0F;
        mediumDelay = 4.5F;
        longDelay = 6.0F;
        slideDuration = 0.3F;
        choiceSpacing = 4;
        slideDistance = this.screenWidth;
        slideOffset = 0.0F;
        choices = new Array<>(4);
        spareTable = new Table();
        choiceSlideDuration = 0.3F;
        choiceStagger = 0.2F;
        resultDelay = 3.0F;
        selectedColor = new ColorAttribute(ColorAttribute.Diffuse);
        outlineWidth = 2.0F;
        cameraDelta = new Vector3();
        bottomTable = new Table();
        iconSize = this.screenWidth / 19;
        countdownTable = new Table();
        progressTable = new Table();
        targetBarValue = 0;
        goldBorder = new Container<>();
        scoreBarTable = new Table();
        goldFill = new Container<>();
        coinsTable = new Table();
        targetPoints = 0;
        photoFile = new FileHandle("");
        pointsSpeed = 80;
        answerLocked = false;
        this.screenManager = screenManager;
        this.userName = userName;
        // The stage works in screen pixels, matching the integer sizes computed above.
        stage = new Stage(new FixedSizeViewport(this.screenWidth, screenHeight));
        rootStack = new Stack();
        hudTable.setFillParent(true);
        rootStack.addActor(hudTable);
        stage.addActor(rootStack);
        rootStack.setFillParent(true);
        // Drawing once makes the tables lay out, so actor positions and sizes read later in setup
        // are current.
        stage.draw();
        // The countdown sits in the top-left corner square and the dice in the top-right one, each
        // inset by 1% of the width. At 1080x1920 cornerSize is 270 and the centres are (145.8,
        // 1774.2) and (934.2, 1774.2); the dice is then drawn 162 px wide from (853.2, 1693.2).
        this.cornerSize = this.screenWidth * 0.25F;
        countdownCenter = new Point(cornerSize * 0.5F + this.screenWidth * 0.01F,
                screenHeight - cornerSize * 0.5F - this.screenWidth * 0.01F);
        iconRadius = this.screenWidth * 0.12F;
        Point center = new Point(this.screenWidth - cornerSize * 0.5F - this.screenWidth * 0.01F,
                screenHeight - cornerSize * 0.5F - this.screenWidth * 0.01F);
        diceCenter = center;
        diceX = center.x - cornerSize * 0.3F;
        diceY = center.y - 0.3F * cornerSize;
        diceSize = cornerSize * 0.6F;
        hudRenderer = new OverlayRenderer(this, hudCamera);
    }

    @Override
    public void setLabelDistance(float distance) {
        // Labels must be at least 25 units closer than the distance given; for example, a value of
        // 60 makes 35 the cut-off used in render().
        labelDistance = distance - 25.0F;
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public void onZoom(float value) {
        // Zoom changes are forwarded to the overlay renderer unchanged.
        hudRenderer.onZoom(value);
    }

    @Override
    public void stopCameraMotion() {
        // Turning off the controller's automatic rotation leaves the camera where it is.
        cameraController.autoRotate = false;
    }

    // MenuController's members under their names here (the bc names above are this game's own).
    @Override
    public void setSpeed(float speed) { setLabelDistance(speed); }
    @Override
    public boolean isBusy() { return isFinished(); }
    @Override
    public void setDelay(float delay) { onZoom(delay); }
    @Override
    public void reset() { stopCameraMotion(); }
    @Override
    public void resume() { finishLoading(); }
    /**
     * This goes through pick(), so a hit also plays feedback and counts as an answer or a
     * selection; it is not a pure hit test.
     */
    @Override
    public boolean isInside(int x, int y) { return pick(x, y); }
    @Override
    public boolean isVisible() { return isGameOverAnimating(); }
    @Override
    public boolean isExpanded() { return isTimerRunning(); }
    @Override
    public void collapse() { revealChoices(); }
    @Override
    public boolean isOnCloseButton(float x, float y) { return isCountdownHit(x, y); }
    /**
     * Advances the stage by whole one-second steps; see fastForward() for how fractions are
     * rounded.
     */
    @Override
    public void setProgress(float progress) { fastForward(progress); }
    @Override
    public boolean isOnMenuArea(float x, float y) { return isDiceHit(x, y); }
    /** Screen.dispose: the same release as hide() does after saving (as the twin GameScreen). */
    @Override
    public void dispose() { disposeResources(); }

    /**
     * The four buttons always switch visibility together; their positions and touchability are set
     * elsewhere.
     */
    public final void setChoicesVisible(boolean visible) {
        firstChoice.setVisible(visible);
        secondChoice.setVisible(visible);
        thirdChoice.setVisible(visible);
        fourthChoice.setVisible(visible);
    }

    /**
     * Builds the discovery-mode buttons: "return to menu" at the top of a full-screen table and
     * "show result" at the bottom, with an expanding empty row between them. showGameOver() pushes
     * both off screen, startDiscovery() slides them in, and the show-result listener slides them
     * back out and brings the result panels back.
     */
    public void buildBottomButtons() {
        rootStack.addActor(bottomTable);
        bottomTable.setWidth(screenWidth);
        bottomTable.setHeight(screenHeight);
        returnButton = new TextButton(assets.bundle.get("RETURN_MENU"), assets.skin, "red-caps");
        returnButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                if (settings.vibrationEnabled) {
                    Gdx.input.vibrate(75);
                }
                assets.music.stop();
                returnToMenu();
            }
        });
        // Both buttons start untouchable; startDiscovery() enables them only after they have slid
        // into view.
        Touchable disabled = Touchable.disabled;
        returnButton.setTouchable(disabled);
        bottomTable.add(returnButton).height(screenHeight / 12).fill().padRight(smallSpacing).padLeft(smallSpacing).padTop(smallSpacing);
        bottomTable.row();
        bottomTable.add().expand();
        bottomTable.row();
        showResultButton = new TextButton(assets.bundle.get("SHOW_RESULT"), assets.skin, "cyan-caps");
        showResultButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                // Colors are restored before the references are dropped; otherwise the last
                // highlighted country and outline would keep their highlight.
                if (selectedColor != null) {
                    selectedColor.color.set(UiConstants.countryColor);
                }
                if (selectedBoundary != null) {
                    ((ColorAttribute) selectedBoundary.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.boundaryColor);
                }
                selectedBoundary = null;
                selectedCountry = null;
                // Emptying the list stops render() from labelling the previously selected
                // country's cities.
                visibleCities.clear();
                returnButton.addAction(Actions.sequence(Actions.delay(0.2F), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        assets.sounds.play(assets.sounds.click);
                        if (settings.vibrationEnabled) {
                            Gdx.input.vibrate(75);
                        }
                        assets.sounds.play(assets.sounds.swoosh);
                    }
                }), Actions.moveBy(0.0F, screenHeight / 12 + smallSpacing, slideDuration, Interpolation.pow2Out)));
                showResultButton.addAction(Actions.sequence(Actions.delay(0.2F),
                        Actions.moveBy(0.0F, -screenHeight / 12 - smallSpacing, slideDuration, Interpolation.pow2Out)));
                showResults();
            }
        });
        showResultButton.setTouchable(disabled);
        bottomTable.add(showResultButton).height(screenHeight / 12).fill().padRight(smallSpacing).padLeft(smallSpacing).padBottom(smallSpacing);
        stage.draw();
    }

    /**
     * Builds the in-game HUD: countdown and hint in the top-left corner, solved/total counter over
     * the dice, run timer and points at the top centre, the result and "last city" labels, the
     * hidden bonus badge, and, at the bottom, the four choice buttons above the city photo panel.
     * Both the buttons and the panel end up off screen.
     */
    public final void buildHud() {
        hudTable.addActor(countdownTable);
        // Fills the top-left corner square, inset by 1% of the width, so it shares its centre with
        // countdownArea.
        countdownTable.setBounds(screenWidth * 0.01F, screenHeight - cornerSize - screenWidth * 0.01F, cornerSize, cornerSize);
        Label countdownIcon = new Label("C", assets.skin, "icons");
        Color gold = UiConstants.gold;
        countdownIcon.setColor(gold);
        countdownTable.add(countdownIcon).padRight(tinySpacing);
        countdownLabel = new Label("" + (int) displayedCountdown, assets.skin, "time");
        countdownTable.add(countdownLabel);
        hudTable.addActor(hintTable);
        // Sits in the middle of the same corner square: the offset 0.34 and size 0.32 of
        // cornerSize give x = 102.6 and a side of 86.4 when cornerSize is 270.
        hintTable.setBounds(0.34F * cornerSize + screenWidth * 0.01F, screenHeight - 0.66F * cornerSize - screenWidth * 0.01F,
                cornerSize * 0.32F, cornerSize * 0.32F);
        Container leftBar = new Container<>();
        leftBar.setBackground(assets.skin.getDrawable("soft_transparent"));
        Container rightBar = new Container<>();
        rightBar.setBackground(assets.skin.getDrawable("soft_transparent"));
        hintTable.add(leftBar).grow();
        hintTable.add().grow();
        hintTable.add(rightBar).grow();
        // Starts the 11-second loop in which the countdown and the hint take turns being visible.
        resetTimerAnimation();
        hudTable.addActor(progressTable);
        // Centred on the dice; it is shown in place of the dice whenever the timer is stopped.
        progressTable.setPosition(diceCenter.x, diceCenter.y, 1);
        solvedLabel = new Label("" + solvedCount, assets.skin, "small-soft-transparent");
        progressTable.add(solvedLabel);
        progressTable.row();
        Container divider = new Container<>();
        divider.setBackground(assets.skin.getDrawable("soft_transparent"));
        // A hairline divider between the solved count and the total: 3 px at a width of 1080.
        progressTable.add(divider).height(screenWidth / 360).growX();
        progressTable.row();
        progressTable.add(new Label(" " + totalCities + " ", assets.skin, "small-soft-transparent"));
        progressTable.setVisible(false);
        timerLabel = new Label("", assets.skin, "small");
        Color timerColor = UiConstants.timerText;
        timerLabel.setColor(timerColor);
        // Seconds become h:mm:ss, or mm:ss when under an hour. 3725 gives "1:02:05" and 125 gives
        // "02:05". The positional format indexes let the hour argument be skipped when it is zero.
        int seconds = (int) displayedTotalTime;
        displaySeconds = seconds;
        displayMinutes = seconds / 60 % 60;
        int hours = seconds / 3600;
        displayHours = hours;
        displaySeconds = seconds % 60;
        String text;
        if (hours == 0) {
            text = String.format("%2$02d:%3$02d", hours, displayMinutes, displaySeconds);
        } else {
            text = String.format("%1$d:%2$02d:%3$02d", hours, displayMinutes, displaySeconds);
        }
        timeText = text;
        timerLabel.setText(timeText);
        hudTable.top();
        hudTable.add(timerLabel).padTop(spacing);
        hudTable.row();
        hudTable.add(pointsTable).padTop(tinySpacing);
        Label pointsIcon = new Label("C", assets.skin, "icons");
        pointsIcon.setColor(gold);
        pointsTable.add(pointsIcon).padRight(tinySpacing);
        scoreLabel = new Label("" + (int) displayedPoints, assets.skin, "time");
        pointsTable.add(scoreLabel);
        hudTable.row();
        Color labelColor = Color.WHITE;
        // The placeholder text is never shown, because the label stays hidden until an answer sets
        // its text and fades it in.
        cityResultLabel = new Label("EMPTY", new Label.LabelStyle(assets.fonts.titleFont, labelColor));
        cityResultLabel.setColor(UiConstants.accent);
        hudTable.add(cityResultLabel);
        cityResultLabel.setVisible(false);
        lastCityLabel = new Label("", new Label.LabelStyle(assets.fonts.titleFont, labelColor));
        lastCityLabel.setColor(UiConstants.yellow);
        lastCityLabel.setAlignment(1);
        lastCityLabel.setWidth(screenWidth);
        hudTable.addActor(lastCityLabel);
        // Centred horizontally, above the photo panel, which is panelHeight tall and sits near the
        // bottom.
        lastCityLabel.setPosition(screenWidth / 2, panelHeight + spacing * 4, 1);
        lastCityLabel.setVisible(false);
        bonusBadge = new Table();
        Label bonusIcon = new Label("C", assets.skin, "icons");
        bonusIcon.setColor(gold);
        bonusBadge.add(bonusIcon).padRight(tinySpacing);
        bonusBadge.add(new Label("+2000", assets.skin, "time"));
        hudTable.addActor(bonusBadge);
        bonusBadge.setPosition(screenWidth / 2, panelHeight + spacing * 2, 1);
        bonusBadge.setVisible(false);
        Table choicesTable = new Table();
        rootStack.addActor(choicesTable);
        cityPanel = new Table();
        cityPanel.setVisible(false);
        Table header = new Table();
        header.setBackground(assets.skin.getDrawable("tint-125"));
        capitalIcon = new Label("", assets.skin, "icons");
        capitalIcon.setColor(gold);
        header.add(capitalIcon).right().padRight(smallSpacing);
        cityNameLabel = new Label("", new Label.LabelStyle(assets.fonts.buttonFont, labelColor));
        cityNameLabel.setColor(timerColor);
        header.add(cityNameLabel).left();
        // The header spans all three columns of the row below: wiki button, expanding gap and
        // country button.
        cityPanel.add(header).height(rowHeight * 1.3F).expandX().fill().colspan(3);
        cityPanel.row();
        wikiButton = new Button(assets.skin, "tint");
        wikiButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                assets.sounds.play(assets.sounds.click);
                if (settings.vibrationEnabled) {
                    Gdx.input.vibrate(75);
                }
                // The article address is built from a bundle entry with its first six characters
                // dropped, followed by the current city's name.
                Gdx.net.openURI(UiConstants.wikiUrls.build(assets.bundle.get("localField").substring(6) + ".wikipedia.org", currentCity.name));
            }
        });
        wikiButton.add(new Label(">", assets.skin, "icons"));
        cityPanel.add(wikiButton).width(rowHeight * 1.4F).height(rowHeight * 1.4F).pad(smallSpacing);
        cityPanel.add().expandX();
        countryButton = new Button(assets.skin, "tint");
        countryButton.add(new Label("q", assets.skin, "icons-green"));
        cityPanel.add(countryButton).width(rowHeight * 1.4F).height(rowHeight * 1.4F).pad(smallSpacing);
        countryButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                assets.sounds.play(assets.sounds.click);
                if (settings.vibrationEnabled) {
                    Gdx.input.vibrate(75);
                }
                // When no discovery listener is registered, the tap only gives click feedback.
                ResultListener listener = screenManager.discoveryListener;
                if (listener != null) {
                    listener.showCountry(currentCity.countryId);
                }
            }
        });
        countryButton.setVisible(false);
        wikiButton.setVisible(false);
        cityPanel.row();
        cityPanel.add().expandY();
        cityPanel.row();
        Table footer = new Table();
        footer.setBackground(assets.skin.getDrawable("tint-125"));
        Label populationIcon = new Label("K", assets.skin, "icons");
        populationIcon.setColor(UiConstants.lavender);
        footer.add(populationIcon).right().padRight(smallSpacing);
        populationLabel = new Label("0", assets.skin, "small");
        populationLabel.setColor(UiConstants.accent);
        footer.add(populationLabel).left();
        cityPanel.add(footer).height(rowHeight * 1.2F).expandX().fill().colspan(3);
        choices.clear();
        // Exactly four buttons are built. Their listener submits only the first tap per city,
        // because answerLocked stays set until nextCity().
        for (int i = 0; i < 4; i++) {
            final CityButton button = new CityButton("", createChoiceStyle());
            button.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                    if (!answerLocked) {
                        submitAnswer(button.countryId);
                        answerLocked = true;
                    }
                }
            });
            // Clipping and wrapping keep long country names inside the fixed button height.
            button.setClip(true);
            button.getLabel().setWrap(true);
            button.setTouchable(Touchable.disabled);
            button.setVisible(false);
            choices.add(button);
        }
        firstChoice = choices.get(0);
        secondChoice = choices.get(1);
        thirdChoice = choices.get(2);
        fourthChoice = choices.get(3);
        choicesTable.pad(spacing);
        choicesTable.bottom();
        // Each button gets its own full-width row, stacked above the photo panel at the bottom of
        // the screen.
        Iterator iterator = choices.iterator();
        while (iterator.hasNext()) {
            choicesTable.add((TextButton) iterator.next()).height(choiceHeight).expandX().fill().space(choiceSpacing);
            choicesTable.row();
        }
        choicesTable.add(cityPanel).padTop(smallSpacing).height(panelHeight).expandX().fill();
        // The stage is drawn so the rows have real Y values. Then the first and third buttons are
        // parked one screen to the left and the second and fourth one screen to the right;
        // slideInChoices() moves each back by slideDistance.
        stage.draw();
        firstChoice.setPosition(-slideDistance + spacing, firstChoice.getY());
        secondChoice.setPosition(slideDistance + spacing, secondChoice.getY());
        thirdChoice.setPosition(-slideDistance + spacing, thirdChoice.getY());
        fourthChoice.setPosition(slideDistance + spacing, fourthChoice.getY());
        cityPanel.setPosition(-slideDistance + spacing, cityPanel.getY());
    }

    public final void handleCountryHit(btCollisionObject object) {
        // The collision object's userData is expected to hold the CountryInstance it was built
        // for; the cast fails for anything else.
        CountryInstance country = selectedCountry = (CountryInstance) object.userData;
        pendingDelay = 0.0F;
        // Correct tap: highlight the country, fly to the city, store statistics, award the
        // remaining countdown as points and schedule what comes next.
        if (country.countryId.equals(currentCity.countryId)) {
            answerLocked = true;
            assets.sounds.play(assets.sounds.correct);
            assets.setTapEffectColor(UiConstants.green);
            assets.tapEffect.start();
            countryButton.setVisible(true);
            wikiButton.setVisible(true);
            // Setting carriedTime to 0 makes the next city's countdown start from the full 60
            // seconds in showCityPanel().
            carriedTime = 0.0F;
            // Zoom distance that fits the whole country on screen
            final float distance = MathUtils.clamp(Math.max(Math.max(currentCountry.bounds.getWidth(), currentCountry.bounds.getHeight()), currentCountry.bounds.getDepth()) * 1.6F * camera.viewportHeight
                    / (float) (Math.tan(Math.toRadians(33.5)) * camera.viewportWidth * 2.0) + 30.0F, 34.0F, 65.0F);
            // The zoom distance above uses 33.5°, half of the camera's 67° field of view. A
            // largest extent of 10 on a 1080x1920 view gives 10·1.6·1920 / (0.662·2160) + 30 ≈
            // 51.5, inside the 34..65 clamp. Pitch is the angle from +Y and yaw is atan2(x, z): a
            // city at (10, 0, 0) gives pitch 90 and yaw 90.
            Vector3 position = currentCity.position;
            final float pitch = (float) Math.toDegrees(Math.acos(position.y / position.len()));
            Vector3 cityPosition = currentCity.position;
            final float yaw = (float) Math.toDegrees(MathUtils.atan2(cityPosition.x, cityPosition.z));
            // Any leftover fling velocity is zeroed so it does not carry the camera away from the
            // scheduled flight.
            OrbitCameraController.rollVelocity = 0.0F;
            OrbitCameraController.pitchVelocity = 0.0F;
            OrbitCameraController.panVelocity = 0.0F;
            (selectedColor = (ColorAttribute) selectedCountry.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.selectedHighlight);
            // Outlines are matched by the name "bound_" plus the country id. Each match turns
            // green, and the last one stays selected.
            Iterator iterator = boundaries.iterator();
            while (iterator.hasNext()) {
                NamedModelInstance boundary = (NamedModelInstance) iterator.next();
                if (boundary.name.equals("bound_" + currentCity.countryId)) {
                    selectedBoundary = boundary;
                    ((ColorAttribute) boundary.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.green);
                }
            }
            // The city is marked solved and removed by identity, so pendingCities.size below
            // already excludes it.
            City city = currentCity;
            city.solved = true;
            pendingCities.removeValue(city, true);
            // Reads the city's stored failure statistics. If the user's table has no row for the
            // city, nothing is written.
            if ((queryResult = database.query("SELECT cont_fails, avg_fails FROM \"user_" + userName.replace("\"", "\"\"") + "_cities\" WHERE _id = '"
                    + currentCity.id + "'")).next()) {
                int fails = queryResult.getInt(0);
                float averageFails = queryResult.getFloat(1);
                float newAverage;
                // A negative stored average means none exists yet. With 3 failures and no average
                // the result is 0.3; with an average of 0.4 it is (0.4 + 0.3) / 2 = 0.35, rounded
                // half-up to two decimals. Results under 0.05 are stored as 0.
                if (averageFails < 0.0F) {
                    newAverage = fails * 0.1F;
                } else {
                    newAverage = new BigDecimal((averageFails + fails * 0.1F) * 0.5F).setScale(2, 4).floatValue();
                    if (newAverage < 0.05F) {
                        newAverage = 0.0F;
                    }
                }
                database.execute("UPDATE \"user_" + userName.replace("\"", "\"\"") + "_cities\" SET cont_solved = 1 , avg_fails = " + newAverage + " WHERE _id = '"
                        + currentCity.id + "'");
            }
            // Unlike the HUD timer, minutes are not zero-padded here: 75 seconds gives "1:15".
            int seconds = (int) cityTime;
            int minutes = seconds / 60 % 60;
            int hours = seconds / 3600;
            int remainder = seconds % 60;
            String time;
            if (hours == 0) {
                time = String.format("%2$d:%3$02d", hours, minutes, remainder);
            } else {
                time = String.format("%1$d:%2$02d:%3$02d", hours, minutes, remainder);
            }
            cityResultText = currentCity.name + ": " + time;
            cityResultLabel.setText(cityResultText);
            float elapsed = cityTime;
            // Under 40 seconds is green, under 80 yellow, anything longer orange.
            if (elapsed < 40.0F) {
                cityResultLabel.setColor(UiConstants.green);
            } else if (elapsed < 80.0F) {
                cityResultLabel.setColor(UiConstants.yellow);
            } else {
                cityResultLabel.setColor(UiConstants.orange);
            }
            cityResultLabel.clearActions();
            // The label fades in over 0.25 s, the camera flight starts, and after 0.75 s the label
            // fades out over 1 s and hides.
            cityResultLabel.addAction(Actions.sequence(Actions.fadeOut(0.0F), Actions.show(), Actions.fadeIn(0.25F), Actions.run(new Runnable() {
                @Override
                public void run() {
                    cameraController.flyTo(yaw, pitch, distance);
                }
            }), Actions.delay(0.75F), Actions.fadeOut(1.0F), Actions.hide()));
            solvedCount++;
            remainingCount--;
            // The remaining countdown, rounded up, becomes the award: 37.2 seconds left earns 38
            // points.
            int earned = (int) Math.ceil(countdown);
            float earnedPoints = earned;
            float newPoints = points = points + earnedPoints;
            pointsSpeed = 80;
            targetPoints = (int) newPoints;
            displayedCountdown = earnedPoints;
            countdownLabel.setText("" + earned);
            resetTimers();
            countdownTable.addAction(BlinkActions.blink(BlinkActions.BlinkType.APPEAR_FAST_BLINK));
            updateProgress();
            solvedLabel.setText(" " + solvedCount + " ");
            progressTable.setVisible(true);
            // The highlight stays for 2.5 seconds minus one slide, so the photo panel finishes
            // sliding out to the right at about 2.5 s.
            hudTable.addAction(Actions.sequence(Actions.delay(2.5F - slideDuration), Actions.run(new Runnable() {
                @Override
                public void run() {
                    selectedColor.color.set(UiConstants.countryColor);
                    if (selectedBoundary != null) {
                        ((ColorAttribute) selectedBoundary.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.boundaryColor);
                    }
                    selectedBoundary = null;
                    selectedCountry = null;
                    cityPanel.addAction(Actions.sequence(Actions.moveBy(slideDistance, 0.0F, slideDuration, Interpolation.pow2Out), Actions.hide()));
                }
            })));
            // What follows depends on how many cities are left. With none, input to the camera
            // stops, the run is saved, and game over starts after the delay. With one, the
            // last-city loop sound and label begin with it. Otherwise the next city simply
            // follows.
            int remaining = pendingCities.size;
            Timer timer;
            Timer.Task task;
            if (remaining == 0) {
                assets.sounds.stop(assets.sounds.lastCity);
                inputHandler.removeProcessor(cameraController);
                // Truncating to whole seconds makes the stored time match what the timer shows.
                totalTime = (int) totalTime;
                saveRunScore();
                timer = Timer.instance();
                task = new Timer.Task() {
                    @Override
                    public void run() {
                        finished = true;
                        showGameOver();
                    }
                };
            } else if (remaining == 1) {
                timer = Timer.instance();
                task = new Timer.Task() {
                    @Override
                    public void run() {
                        assets.sounds.loop(assets.sounds.lastCity);
                        hideLastCityLabel();
                        resetTimerAnimation();
                        nextCity();
                        lastCityLabel.setVisible(true);
                        lastCityLabel.setText(assets.bundle.get("LAST_CITY"));
                        lastCityLabel.addAction(BlinkActions.blink(BlinkActions.BlinkType.DISAPPEAR_GENTLY_BLINK));
                    }
                };
            } else {
                timer = Timer.instance();
                task = new Timer.Task() {
                    @Override
                    public void run() {
                        resetTimerAnimation();
                        nextCity();
                    }
                };
            }
            timer.scheduleTask(task, pendingDelay + 2.5F);
        } else {
            // Wrong tap: penalize, flash the timer and countdown, tint the tapped country, and
            // resume play after 1.25 seconds.
            assets.sounds.play(assets.sounds.wrong);
            assets.setTapEffectColor(UiConstants.errorRed);
            assets.tapEffect.start();
            if (settings.vibrationEnabled) {
                Gdx.input.vibrate(300);
            }
            currentCity.failed = true;
            // Each wrong tap costs 10 seconds of city and run time, and takes 10 from the
            // countdown without going below 5: 30 becomes 20, 12 becomes 5.
            cityTime += 10.0F;
            totalTime += 10.0F;
            countdown = Math.max(5.0F, countdown - 10.0F);
            timerLabel.clearActions();
            timerLabel.setColor(Color.RED);
            BlinkActions.BlinkType dangerBlink = BlinkActions.BlinkType.DISAPPEAR_DANGER_BLINK;
            timerLabel.addAction(Actions.sequence(BlinkActions.blink(dangerBlink), Actions.fadeIn(0.0F), Actions.run(new Runnable() {
                @Override
                public void run() {
                    timerLabel.setColor(UiConstants.timerText);
                }
            })));
            // The looping fades are stopped so the danger blink starts from a fully shown
            // countdown; its closing action restarts the loop.
            resetTimers();
            countdownTable.addAction(Actions.sequence(BlinkActions.blink(dangerBlink), Actions.run(new Runnable() {
                @Override
                public void run() {
                    resetTimerAnimation();
                }
            })));
            (selectedColor = (ColorAttribute) selectedCountry.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.wrongHighlight);
            Iterator iterator = boundaries.iterator();
            while (iterator.hasNext()) {
                NamedModelInstance boundary = (NamedModelInstance) iterator.next();
                if (boundary.name.equals("bound_" + selectedCountry.countryId)) {
                    selectedBoundary = boundary;
                    ((ColorAttribute) boundary.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.wrongHighlight);
                }
            }
            // After 1.25 s the tint is removed and panning and the timer resume, undoing what
            // pick() switched off before this call.
            Timer.instance().scheduleTask(new Timer.Task() {
                @Override
                public void run() {
                    selectedColor.color.set(UiConstants.countryColor);
                    ((ColorAttribute) selectedBoundary.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.boundaryColor);
                    selectedBoundary = null;
                    selectedCountry = null;
                    cameraController.allowPan = true;
                    timerRunning = true;
                    progressTable.setVisible(false);
                }
            }, 1.25F);
            // The run's failure count and the city's stored failure count both go up by one.
            failCount++;
            database.execute("UPDATE \"user_" + userName.replace("\"", "\"\"") + "_cities\" SET cont_fails = cont_fails + 1 WHERE _id = '" + currentCity.id
                    + "'");
        }
    }

    /**
     * Handles a tap on one of the four choice buttons. Both outcomes stop the timer, color the
     * buttons, update statistics, highlight the true country, slide the buttons away and, through
     * showNextCity(), fly there and schedule the next city.
     */
    public final void submitAnswer(String countryId) {
        timerRunning = false;
        progressTable.setVisible(true);
        countryButton.setVisible(true);
        wikiButton.setVisible(true);
        pendingDelay = 0.0F;
        if (currentCity.countryId.equals(countryId)) {
            assets.sounds.play(assets.sounds.correct);
            if (settings.vibrationEnabled) {
                Gdx.input.vibrate(75);
            }
            // Every button is made untouchable. Each button received its own style from
            // createChoiceStyle(), so recoloring one style changes only that button;
            // showCityPanel() resets them all.
            Iterator iterator = choices.iterator();
            while (iterator.hasNext()) {
                CityButton button = (CityButton) iterator.next();
                button.setTouchable(Touchable.disabled);
                button.clearActions();
                if (button.countryId.equals(countryId)) {
                    button.getStyle().fontColor = UiConstants.green;
                    button.getStyle().up = assets.correctBackground;
                    button.getStyle().checked = assets.correctBackground;
                }
            }
            // A correct choice earns only a fixed 5 points, compared with the remaining countdown
            // for a correct globe tap.
            float newPoints = points += 5.0F;
            pointsSpeed = 80;
            targetPoints = (int) newPoints;
            resetTimers();
            countdownTable.addAction(BlinkActions.blink(BlinkActions.BlinkType.APPEAR_FAST_BLINK));
            if ((queryResult = database.query("SELECT cont_fails, avg_fails FROM \"user_" + userName.replace("\"", "\"\"") + "_cities\" WHERE _id = '"
                    + currentCity.id + "'")).next()) {
                int fails = queryResult.getInt(0);
                float averageFails = queryResult.getFloat(1);
                float newAverage;
                // Guessing from choices adds 0.5 to the failure measure. With 2 stored failures
                // and no average this gives 0.7; with an average of 0.3 it gives (0.3 + 0.5 + 0.2)
                // / 2 = 0.5.
                if (averageFails < 0.0F) {
                    newAverage = fails * 0.1F + 0.5F;
                } else {
                    newAverage = new BigDecimal((averageFails + 0.5F + fails * 0.1F) * 0.5F).setScale(2, 4).floatValue();
                    if (newAverage < 0.05F) {
                        newAverage = 0.0F;
                    }
                }
                database.execute("UPDATE \"user_" + userName.replace("\"", "\"\"") + "_cities\" SET cont_solved = 1 , avg_fails = " + newAverage
                        + " WHERE _id = '" + currentCity.id + "'");
            }
            // The previous highlight is reset first, then the city's own country is highlighted in
            // green, whichever country the buttons showed.
            selectedColor.color.set(UiConstants.countryColor);
            if (selectedBoundary != null) {
                ((ColorAttribute) selectedBoundary.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.boundaryColor);
            }
            selectedBoundary = null;
            (selectedColor = (ColorAttribute) (selectedCountry = currentCountry).materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.selectedHighlight);
            Iterator boundaryIterator = boundaries.iterator();
            while (boundaryIterator.hasNext()) {
                NamedModelInstance boundary = (NamedModelInstance) boundaryIterator.next();
                if (boundary.name.equals("bound_" + currentCountry.countryId)) {
                    selectedBoundary = boundary;
                    ((ColorAttribute) boundary.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.green);
                }
            }
        } else {
            // Wrong choice: the chosen button turns red and the right one green.
            assets.sounds.play(assets.sounds.wrong);
            if (settings.vibrationEnabled) {
                Gdx.input.vibrate(300);
            }
            currentCity.failed = true;
            Iterator iterator = choices.iterator();
            while (iterator.hasNext()) {
                CityButton button = (CityButton) iterator.next();
                button.clearActions();
                button.setTouchable(Touchable.disabled);
                if (button.countryId.equals(countryId)) {
                    button.getStyle().up = assets.wrongBackground;
                    button.getStyle().checked = assets.wrongBackground;
                    button.getStyle().fontColor = UiConstants.red;
                    continue;
                }
                if (currentCity.countryId.equals(button.countryId)) {
                    button.getStyle().fontColor = UiConstants.green;
                    button.getStyle().up = assets.correctBackground;
                    button.getStyle().checked = assets.correctBackground;
                }
            }
            // A wrong choice costs 120 run seconds, sets the countdown to 0 so no points are
            // earned, and adds 11 failures.
            totalTime += 120.0F;
            countdown = 0.0F;
            displayedCountdown = 0.0F;
            resetTimers();
            countdownLabel.setText("0");
            countdownTable.addAction(BlinkActions.blink(BlinkActions.BlinkType.APPEAR_FAST_BLINK));
            failCount += 11;
            if ((queryResult = database.query("SELECT cont_fails, avg_fails FROM \"user_" + userName.replace("\"", "\"\"") + "_cities\" WHERE _id = '"
                    + currentCity.id + "'")).next()) {
                int fails = queryResult.getInt(0);
                float averageFails = queryResult.getFloat(1);
                // The stored average moves halfway toward 1.0, or becomes 1.0 when none exists.
                // For example, 0.4 becomes 0.7, and the city's failure count also rises by 11.
                float newAverage = averageFails < 0.0F ? 1.0F : new BigDecimal((averageFails + 1.0F) * 0.5F).setScale(2, 4).floatValue();
                fails += 11;
                database.execute("UPDATE \"user_" + userName.replace("\"", "\"\"") + "_cities\" SET cont_solved = 1 , cont_fails = " + fails + ", avg_fails = "
                        + newAverage + " WHERE _id = '" + currentCity.id + "'");
            }
            selectedColor.color.set(UiConstants.countryColor);
            if (selectedBoundary != null) {
                ((ColorAttribute) selectedBoundary.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.boundaryColor);
            }
            selectedBoundary = null;
            (selectedColor = (ColorAttribute) (selectedCountry = currentCountry).materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.wrongHighlight);
            Iterator boundaryIterator = boundaries.iterator();
            while (boundaryIterator.hasNext()) {
                NamedModelInstance boundary = (NamedModelInstance) boundaryIterator.next();
                if (boundary.name.equals("bound_" + currentCountry.countryId)) {
                    selectedBoundary = boundary;
                    ((ColorAttribute) boundary.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.wrongHighlight);
                }
            }
        }
        // Shared ending for both outcomes: show the city time, count the city as answered, and
        // remove it from the queue.
        int seconds = (int) cityTime;
        int minutes = seconds / 60 % 60;
        int hours = seconds / 3600;
        int remainder = seconds % 60;
        String time;
        if (hours == 0) {
            time = String.format("%2$d:%3$02d", hours, minutes, remainder);
        } else {
            time = String.format("%1$d:%2$02d:%3$02d", hours, minutes, remainder);
        }
        cityResultText = currentCity.name + ": " + time;
        cityResultLabel.setText(cityResultText);
        cityResultLabel.setColor(Color.RED);
        cityResultLabel.clearActions();
        cityResultLabel.addAction(Actions.sequence(Actions.fadeOut(0.0F), Actions.show(), Actions.fadeIn(0.25F), Actions.delay(0.75F), Actions.fadeOut(1.0F), Actions.hide()));
        // Wrong choices also count toward solvedCount, so progress and time per city include them.
        solvedCount++;
        remainingCount--;
        updateProgress();
        solvedLabel.setText("" + solvedCount);
        progressTable.setVisible(true);
        carriedTime = 0.0F;
        City city = currentCity;
        city.solved = true;
        pendingCities.removeValue(city, true);
        // The correct choice leaves last
        float firstDelay = currentCity.countryId.equals(firstChoice.countryId) ? 2.0F : 0.0F;
        // Other buttons leave at once, while the correct one waits 2 × 0.3 = 0.6 s. Each exits
        // toward the side it came in from (first and third left, second and fourth right) over 0.6
        // s.
        firstChoice.addAction(Actions.sequence(Actions.delay(firstDelay * choiceSlideDuration),
                Actions.moveBy(-slideDistance, 0.0F, choiceSlideDuration * 2.0F, Interpolation.swingOut)));
        float secondDelay = currentCity.countryId.equals(secondChoice.countryId) ? 2.0F : 0.0F;
        secondChoice.addAction(Actions.sequence(Actions.delay(secondDelay * choiceSlideDuration),
                Actions.moveBy(slideDistance, 0.0F, choiceSlideDuration * 2.0F, Interpolation.swingOut)));
        float thirdDelay = currentCity.countryId.equals(thirdChoice.countryId) ? 2.0F : 0.0F;
        thirdChoice.addAction(Actions.sequence(Actions.delay(thirdDelay * choiceSlideDuration),
                Actions.moveBy(-slideDistance, 0.0F, choiceSlideDuration * 2.0F, Interpolation.swingOut)));
        float fourthDelay = currentCity.countryId.equals(fourthChoice.countryId) ? 2.0F : 0.0F;
        fourthChoice.addAction(Actions.sequence(Actions.delay(fourthDelay * choiceSlideDuration),
                Actions.moveBy(slideDistance, 0.0F, choiceSlideDuration * 2.0F, Interpolation.swingOut)));
        // showNextCity() reuses currentCity and currentCountry, which are still the answered ones
        // at this point.
        showNextCity();
    }

    /**
     * Stops the looping countdown/hint fades and pins the countdown visible and the hint hidden.
     * stage.act(0) applies those zero-length fades immediately instead of on the next frame.
     */
    public void resetTimers() {
        countdownTable.clearActions();
        hintTable.clearActions();
        countdownTable.addAction(Actions.fadeIn(0.0F));
        hintTable.addAction(Actions.fadeOut(0.0F));
        stage.act(0.0F);
    }

    /**
     * Leaves the results view for free exploration. All game-over panels slide off in the opposite
     * direction to how they came in; after that the two bottom buttons slide in and become
     * touchable at 2 × slide + 0.2 s. The camera controller gets input again.
     */
    public void startDiscovery() {
        cameraController.allowPan = true;
        Touchable disabled = Touchable.disabled;
        discoverButton.setTouchable(disabled);
        menuButton.setTouchable(disabled);
        orbiting = false;
        resultsPanel.addAction(Actions.sequence(Actions.delay(0.2F), Actions.run(new Runnable() {
            @Override
            public void run() {
                assets.sounds.play(assets.sounds.swoosh);
            }
        }), Actions.moveBy(-slideDistance, 0.0F, slideDuration, Interpolation.pow2Out)));
        statsPanel.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(slideDistance, 0.0F, slideDuration, Interpolation.pow2Out)));
        perfectPanel.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-slideDistance, 0.0F, slideDuration, Interpolation.pow2Out)));
        discoverButton.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(slideDistance, 0.0F, slideDuration, Interpolation.pow2Out)));
        menuButton.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-slideDistance, 0.0F, slideDuration, Interpolation.pow2Out)));
        goldBorder.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(slideDistance, 0.0F, slideDuration, Interpolation.pow2Out)));
        scoreBarTable.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(slideDistance, 0.0F, slideDuration, Interpolation.pow2Out)));
        goldFill.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(slideDistance, 0.0F, slideDuration, Interpolation.pow2Out)));
        coinsTable.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(slideDistance, 0.0F, slideDuration, Interpolation.pow2Out)));
        returnButton.addAction(Actions.sequence(Actions.delay(slideDuration + 0.2F),
                Actions.moveBy(0.0F, -screenHeight / 12 - smallSpacing, slideDuration, Interpolation.pow2Out)));
        showResultButton.addAction(Actions.sequence(Actions.delay(slideDuration + 0.2F),
                Actions.moveBy(0.0F, screenHeight / 12 + smallSpacing, slideDuration, Interpolation.pow2Out)));
        SequenceAction sequence = Actions.sequence();
        sequence.addAction(Actions.delay(slideDuration * 2.0F + 0.2F));
        sequence.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                Touchable enabled = Touchable.enabled;
                returnButton.setTouchable(enabled);
                showResultButton.setTouchable(enabled);
            }
        }));
        // The enabling step runs on the stage, so it is timed by the same stage clock as the
        // slides.
        stage.addAction(sequence);
        inputHandler.addProcessor(cameraController);
    }

    /**
     * Releases everything the screen created: assets, collision world, country models, other
     * models, stage, renderers and batches. Afterwards assets is null, so no callback that uses it
     * may run.
     */
    public void disposeResources() {
        assets.dispose();
        assets = null;
        collisionWorld.dispose();
        Iterator iterator = countryModels.iterator();
        while (iterator.hasNext()) {
            ((CountryInstance) iterator.next()).dispose();
        }
        countryModels.clear();
        Iterator modelIterator = models.iterator();
        while (modelIterator.hasNext()) {
            ((Disposable) modelIterator.next()).dispose();
        }
        stage.dispose();
        hudRenderer.dispose();
        batch.dispose();
        backgroundBatch.dispose();
        modelBatch.dispose();
        // The score bar's fill texture was made from a pixmap in showGameOver() and belongs to no
        // skin, so it is released here; scoreBar exists only after game over started.
        if (scoreBar != null) {
            ((TextureRegionDrawable) scoreBar.getStyle().knobBefore).getRegion().getTexture().dispose();
        }
    }

    /**
     * Flies the camera to the answered city, schedules the panel to slide out, and schedules the
     * next step. It does nothing when no country has been matched yet.
     */
    public final void showNextCity() {
        CountryInstance country = currentCountry;
        if (country == null) {
            return;
        }
        float distance = MathUtils.clamp(Math.max(Math.max(country.bounds.getWidth(), currentCountry.bounds.getHeight()), currentCountry.bounds.getDepth()) * 1.6F * camera.viewportHeight
                / (float) (Math.tan(Math.toRadians(33.5)) * camera.viewportWidth * 2.0) + 30.0F, 34.0F, 65.0F);
        Vector3 position = currentCity.position;
        float pitch = (float) Math.toDegrees(Math.acos(position.y / position.len()));
        Vector3 cityPosition = currentCity.position;
        float yaw = (float) Math.toDegrees(MathUtils.atan2(cityPosition.x, cityPosition.z));
        OrbitCameraController.rollVelocity = 0.0F;
        OrbitCameraController.pitchVelocity = 0.0F;
        OrbitCameraController.panVelocity = 0.0F;
        cameraController.flyTo(yaw, pitch, distance);
        hudTable.addAction(Actions.sequence(Actions.delay(2.5F - slideDuration), Actions.run(new Runnable() {
            @Override
            public void run() {
                selectedColor.color.set(UiConstants.countryColor);
                if (selectedBoundary != null) {
                    ((ColorAttribute) selectedBoundary.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.boundaryColor);
                }
                selectedBoundary = null;
                selectedCountry = null;
                cityPanel.addAction(Actions.sequence(Actions.moveBy(slideDistance, 0.0F, slideDuration, Interpolation.pow2Out), Actions.hide()));
                choicesShown = false;
            }
        })));
        // Same branching as after a correct globe tap. Here the scheduled tasks also add the
        // camera controller back, because revealChoices() removed it.
        int remaining = pendingCities.size;
        Timer timer;
        Timer.Task task;
        if (remaining == 0) {
            assets.sounds.stop(assets.sounds.lastCity);
            inputHandler.removeProcessor(cameraController);
            totalTime = (int) totalTime;
            saveRunScore();
            timer = Timer.instance();
            task = new Timer.Task() {
                @Override
                public void run() {
                    finished = true;
                    showGameOver();
                }
            };
        } else if (remaining == 1) {
            timer = Timer.instance();
            task = new Timer.Task() {
                @Override
                public void run() {
                    assets.sounds.loop(assets.sounds.lastCity);
                    hideLastCityLabel();
                    inputHandler.addProcessor(cameraController);
                    resetTimerAnimation();
                    nextCity();
                    lastCityLabel.setVisible(true);
                    lastCityLabel.setText(assets.bundle.get("LAST_CITY"));
                    lastCityLabel.addAction(BlinkActions.blink(BlinkActions.BlinkType.DISAPPEAR_GENTLY_BLINK));
                }
            };
        } else {
            timer = Timer.instance();
            task = new Timer.Task() {
                @Override
                public void run() {
                    inputHandler.addProcessor(cameraController);
                    resetTimerAnimation();
                    nextCity();
                }
            };
        }
        timer.scheduleTask(task, pendingDelay + 2.5F);
    }

    /**
     * Spins the camera on the results screen. While it is inside the maximum distance it also
     * backs away 4 units per second along its view direction. At 30 fps that is about 0.13 units
     * and 0.1 degrees per frame.
     */
    public void orbitCamera(float delta) {
        if (OrbitCameraController.cameraDistance < cameraController.maxDistance) {
            cameraDelta.set(camera.direction).scl(-4.0F * delta);
            camera.translate(cameraDelta);
            cameraController.clampDistance();
            cameraController.applyToCamera();
        }
        camera.rotateAround(Vector3.Zero, Vector3.Y, delta * -3.0F);
        camera.update();
    }

    /**
     * A new style object per call, so each button can be recolored on its own.
     */
    public TextButton.TextButtonStyle createChoiceStyle() {
        return new TextButton.TextButtonStyle(assets.buttonUp, assets.buttonDown, assets.buttonUp, assets.fonts.buttonFont);
    }

    /**
     * Shuffles the four buttons and gives index 0 the correct country, which puts the answer on a
     * random row. Up to two others come from the city's sight group in Europe, excluding a fixed
     * set of ids. Any still missing come from the city's continent, excluding ids already used.
     */
    public void loadChoices() {
        queryResult = database.query("SELECT _id, " + assets.bundle.get("localField") + " FROM countries WHERE sight_group = '" + currentCity.sightGroup
                + "' AND NOT _id = '" + currentCity.countryId
                + "' AND continent_id = 'eu' AND NOT _id = 'kos' AND NOT _id = 'vat' AND NOT _id = 'mon' AND NOT _id = 'and' AND NOT _id = 'rus' AND NOT _id = 'smr' ORDER BY RANDOM() LIMIT 2");
        choices.shuffle();
        choices.get(0).countryId = currentCity.countryId;
        choices.get(0).setText(currentCity.countryName);
        int index = 1;
        while (queryResult.next()) {
            choices.get(index).countryId = queryResult.getString(0);
            choices.get(index).setText(queryResult.getString(1));
            index++;
        }
        // Fill the remaining choices from the same continent
        if (index < 4) {
            StringBuilder builder = new StringBuilder("SELECT _id, " + assets.bundle.get("localField")
                    + " FROM countries WHERE continent_id = '" + currentCity.continentId + "' AND NOT _id = '" + currentCity.countryId
                    + "' AND NOT _id = 'kos' AND NOT _id = 'vat' AND NOT _id = 'mon' AND NOT _id = 'and' AND NOT _id = 'rus' AND NOT _id = 'smr'");
            int excluded = index;
            // With index 3 this excludes the countries on buttons 2 and 1; with index 1 it adds no
            // extra exclusion.
            while (excluded > 1) {
                excluded--;
                builder.append(" AND NOT _id = '" + choices.get(excluded).countryId + "'");
            }
            // Only the missing number of rows is asked for: index 2 means LIMIT 2. If fewer rows
            // come back, the remaining buttons keep the id and text from the previous city.
            builder.append(" ORDER BY RANDOM() LIMIT " + (4 - index));
            queryResult = database.query(builder.toString());
            while (queryResult.next()) {
                choices.get(index).countryId = queryResult.getString(0);
                choices.get(index).setText(queryResult.getString(1));
                index++;
            }
        }
    }

    /**
     * Fraction of cities answered: 3 solved with 7 remaining gives 0.3. The overlay renderer reads
     * this value.
     */
    public void updateProgress() {
        int solved = solvedCount;
        progress = (float) solved / (solved + remainingCount);
        hudRenderer.updateProgress();
    }

    /**
     * Returns from exploration to the result panels: camera input is removed, the highlight is
     * cleared, orbiting resumes, and the panels slide back. Discover and menu become touchable 0.2
     * s plus one slide later.
     */
    public void showResults() {
        inputHandler.removeProcessor(cameraController);
        selectedColor.color.set(UiConstants.countryColor);
        orbiting = true;
        resultsPanel.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(slideDistance, 0.0F, slideDuration, Interpolation.pow2Out)));
        statsPanel.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-slideDistance, 0.0F, slideDuration, Interpolation.pow2Out)));
        perfectPanel.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(slideDistance, 0.0F, slideDuration, Interpolation.pow2Out)));
        discoverButton.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-slideDistance, 0.0F, slideDuration, Interpolation.pow2Out)));
        menuButton.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(slideDistance, 0.0F, slideDuration, Interpolation.pow2Out)));
        goldBorder.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-slideDistance, 0.0F, slideDuration, Interpolation.pow2Out)));
        scoreBarTable.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-slideDistance, 0.0F, slideDuration, Interpolation.pow2Out)));
        goldFill.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-slideDistance, 0.0F, slideDuration, Interpolation.pow2Out)));
        coinsTable.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-slideDistance, 0.0F, slideDuration, Interpolation.pow2Out)));
        SequenceAction sequence = Actions.sequence();
        sequence.addAction(Actions.delay(slideDuration + 0.2F));
        sequence.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                Touchable enabled = Touchable.enabled;
                discoverButton.setTouchable(enabled);
                menuButton.setTouchable(enabled);
            }
        }));
        stage.addAction(sequence);
    }

    /**
     * Stores the finished run. Time per city is truncated to one decimal, and a flawless run gets
     * +2000. Points are clamped to the maximum, and the highscore, averages and completion
     * counters in the user's row are updated. The run's points are also added to the user's
     * overall total.
     */
    public void saveRunScore() {
        int solved = solvedCount;
        if (solved > 0) {
            // For example, 745 seconds over 12 cities: 62.083 × 10 = 620.8, truncated to 620, then
            // × 0.1 gives 62.0.
            secondsPerCity = (int) (totalTime * 1.0F / solved * 10.0F) * 0.1F;
        }
        // A run without mistakes earns a bonus
        if (failCount == 0) {
            perfectRun = true;
            points += 2000.0F;
        }
        // The bonus is added before clamping, so it cannot push the total past maxPoints.
        points = (int) MathUtils.clamp(points, 0.0F, UiConstants.maxPoints);
        if ((queryResult = database.query("SELECT bc_hscore_perc_time, bc_avg_perc_time, bc_hscore_points, bc_avg_fails, bc_hscore_fails FROM users_eu WHERE name = '"
                + userName.replace("'", "''") + "'")).next()) {
            float bestTimePerCity = queryResult.getFloat(0);
            float averageTimePerCity = queryResult.getFloat(1);
            int highscore = queryResult.getInt(2);
            float averageFails = queryResult.getFloat(3);
            int highscoreFails = queryResult.getInt(4);
            highscorePoints = highscore;
            float runPoints = points;
            // A strictly higher score replaces the highscore and records this run's time per city
            // and failures with it; an equal score does not.
            if ((int) runPoints > highscore) {
                highscore = (int) runPoints;
                bestTimePerCity = secondsPerCity;
                newHighscore = true;
                highscoreFails = failCount;
            }
            // Averages move halfway to this run's value: 50.0 and 62.0 give 56.0. A negative
            // stored value means no average yet, so this run's value is taken as is.
            float newAverageTime = averageTimePerCity < 0.0F ? secondsPerCity : new BigDecimal((averageTimePerCity + secondsPerCity) * 0.5F).setScale(1, 4).floatValue();
            float newAverageFails = averageFails < 0.0F ? failCount : new BigDecimal((averageFails + failCount) * 0.5F).setScale(2, 4).floatValue();
            database.execute("UPDATE users_eu SET bc_over = 1, bc_time = " + (int) totalTime
                    + ", bc_timer = 0, bc_completed = bc_completed + 1, bc_hscore_points = " + highscore
                    + ", bc_hscore_perc_time = " + bestTimePerCity + ", bc_avg_perc_time = " + newAverageTime
                    + ", bc_unfailing = bc_unfailing + " + (perfectRun ? 1 : 0) + ", bc_points = " + (int) points
                    + ", bc_avg_fails = " + newAverageFails + ", bc_hscore_fails = " + highscoreFails + " WHERE name = '"
                    + userName.replace("'", "''") + "'");
            database.execute("UPDATE users SET points = points + " + (int) points + " WHERE name = '" + userName.replace("'", "''")
                    + "'");
        }
    }

    @Override
    public void finishLoading() {
        // Blocks until the asset manager reports everything queued is loaded.
        while (!assets.assetManager.update()) {}
    }

    /**
     * Forces the label back to full opacity, since a blink may have left it faded, then drops its
     * actions and hides it so the next blink starts clean.
     */
    public void hideLastCityLabel() {
        lastCityLabel.addAction(Actions.fadeIn(0.0F));
        lastCityLabel.act(1.0F);
        lastCityLabel.clearActions();
        lastCityLabel.setVisible(false);
    }

    @Override
    public void pause() {}

    /**
     * Adds endless 11-second loops: the countdown shows for 5 s, fades out over 0.5 s, stays
     * hidden 5 s and fades back in, while the hint does the opposite. Callers clear old loops with
     * resetTimers() first if they must not stack.
     */
    public void resetTimerAnimation() {
        countdownTable.addAction(Actions.fadeIn(0.0F));
        hintTable.addAction(Actions.fadeOut(0.0F));
        countdownTable.addAction(Actions.forever(Actions.sequence(Actions.delay(5.0F), Actions.fadeOut(0.5F), Actions.delay(5.0F), Actions.fadeIn(0.5F))));
        hintTable.addAction(Actions.forever(Actions.sequence(Actions.delay(5.0F), Actions.fadeIn(0.5F), Actions.delay(5.0F), Actions.fadeOut(0.5F))));
    }

    @Override
    public void resize(int width, int height) {
        screenWidth = Gdx.graphics.getWidth();
        screenHeight = Gdx.graphics.getHeight();
        // Both cameras take the new size. The background is recomputed only once the skin's asset
        // is loaded, because computeSpaceRegion() reads a region from that skin.
        float viewportWidth = camera.viewportWidth = width;
        float viewportHeight = camera.viewportHeight = height;
        camera.update();
        hudCamera.viewportWidth = viewportWidth;
        hudCamera.viewportHeight = viewportHeight;
        hudCamera.update();
        if (assets.assetManager.isLoaded("skins/sbs/sbs-skin.json")) {
            computeSpaceRegion(width, height);
        }
        stage.getViewport().update(width, height, true);
    }

    /**
     * Sizes the rotating background to the screen diagonal. At 1080x1920 the diagonal is 2202,
     * drawn from (-561, -141), and its origin (1101, 1101) lies on the screen centre.
     */
    public void computeSpaceRegion(int width, int height) {
        int diagonal = (int) Math.floor(Math.sqrt(width * width + height * height));
        spaceSize = diagonal;
        spaceOriginX = diagonal / 2;
        spaceOriginY = diagonal / 2;
        spaceX = (int) (0.0F - (diagonal - width) / 2.0F);
        spaceY = (int) (0.0F - (diagonal - height) / 2.0F);
        int regionSize = assets.skin.getRegion("space_square").getRegionWidth();
        int size = spaceSize;
        // The first branch crops the region's centre. regionSize caps the side, and drawing at
        // spaceSize stretches a smaller region.
        if (regionSize >= size) {
            spaceRegionWidth = size;
            spaceRegionHeight = size;
            // With a 4096-pixel region and a 2202 side, the crop starts at (947, 947); with a
            // 2048-pixel region the whole region is used and stretched.
            spaceRegionX = (regionSize - size) / 2;
            spaceRegionY = (regionSize - size) / 2;
        } else {
            spaceRegionWidth = regionSize;
            spaceRegionHeight = regionSize;
            spaceRegionX = 0;
            spaceRegionY = 0;
        }
        spaceRegion = new TextureRegion(assets.skin.getRegion("space_square"), spaceRegionX, spaceRegionY, spaceRegionWidth, spaceRegionHeight);
    }

    /**
     * Creates the rendering objects, builds the HUD, places the 3D camera and input chain, and
     * starts the first city. If pendingCities is already empty, it goes straight to the saved
     * game-over state instead.
     */
    @Override
    public void show() {
        labelOffset = (int) assets.fonts.countryFont.getLineHeight();
        (settings = Settings.instance).load();
        (hudCamera = new OrthographicCamera(screenWidth, screenHeight)).position.set(0.0F, 0.0F, 0.0F);
        // The HUD camera's Y axis points down.
        hudCamera.setToOrtho(true);
        hudCamera.update();
        batch = new SpriteBatch();
        (backgroundBatch = new SpriteBatch()).disableBlending();
        TextureAtlas atlas = assets.skin.getAtlas();
        Iterator iterator = atlas.getTextures().iterator();
        while (iterator.hasNext()) {
            Texture texture = (Texture) iterator.next();
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
        Array regions = atlas.findRegions("dice");
        // The dice frames advance every 1/30 s and loop.
        diceAnimation = new Animation<>(0.033333335F, regions, Animation.PlayMode.LOOP);
        buildHud();
        modelBatch = new ModelBatch();
        (camera = new PerspectiveCamera(67.0F, screenWidth, screenHeight)).position.set(42.0F, 45.0F, -10.0F);
        camera.lookAt(0.0F, 0.0F, 0.0F);
        camera.near = 0.1F;
        camera.update();
        cameraController = new OrbitCameraController(this, camera);
        GameGestureHandler handler = gestureHandler = new GameGestureHandler(this);
        // The stage comes first in the multiplexer, so UI widgets receive touches before the
        // gesture handler and the camera controller.
        InputMultiplexer input = inputHandler = new InputMultiplexer(stage, handler, cameraController);
        Gdx.input.setInputProcessor(input);
        // The camera starts at twice the controller's maximum distance in its initial direction,
        // then zooms to 75% of that maximum.
        camera.position.nor().scl(cameraController.maxDistance * 2.0F);
        camera.update();
        cameraController.applyToCamera();
        cameraController.zoomTo(cameraController.maxDistance * 0.75F);
        // Touch areas for the corners: the dice circle has radius 0.4 × cornerSize and the
        // countdown circle 0.3 × cornerSize.
        diceArea = new CircleArea(diceCenter, cornerSize * 0.4F);
        countdownArea = new CircleArea(countdownCenter, cornerSize * 0.3F);
        assets.fonts.cityFont.setColor(UiConstants.yellow);
        Gdx.gl.glEnable(32823);
        Gdx.gl.glPolygonOffset(1.0F, 1.0F);
        Gdx.gl.glViewport(0, 0, screenWidth, screenHeight);
        Gdx.gl.glEnable(34370);
        Gdx.gl.glLineWidth(1.0F);
        int remaining = pendingCities.size;
        if (remaining == 0) {
            totalTime = (int) totalTime;
            saveRunScore();
            inputHandler.removeProcessor(cameraController);
            finished = true;
            showGameOver();
            return;
        }
        // With a single city left, the last-city sound loops and the label fades out over 4.5 s.
        if (remaining == 1) {
            assets.sounds.loop(assets.sounds.lastCity);
            lastCityLabel.setText(assets.bundle.get("LAST_CITY"));
            lastCityLabel.addAction(Actions.sequence(Actions.fadeIn(0.0F), Actions.show(), Actions.delay(2.25F), Actions.fadeOut(2.25F), Actions.hide()));
        }
        nextCity();
    }

    /**
     * Brings the four choice buttons in from alternate sides. Starts are staggered by 0.2 × 0.3 s:
     * 0, 0.06, 0.12 and 0.18 s. All buttons become touchable together at 0.3 + 0.18 = 0.48 s, once
     * the last has arrived.
     */
    public final void slideInChoices() {
        stopCameraMotion();
        firstChoice.setPosition(-slideDistance + spacing, firstChoice.getY());
        secondChoice.setPosition(slideDistance + spacing, secondChoice.getY());
        thirdChoice.setPosition(-slideDistance + spacing, thirdChoice.getY());
        fourthChoice.setPosition(slideDistance + spacing, fourthChoice.getY());
        setChoicesVisible(true);
        firstChoice.addAction(Actions.sequence(Actions.delay(choiceStagger * 0.0F * choiceSlideDuration),
                Actions.moveBy(slideDistance, 0.0F, choiceSlideDuration, Interpolation.pow2Out)));
        secondChoice.addAction(Actions.sequence(Actions.delay(choiceStagger * 1.0F * choiceSlideDuration),
                Actions.moveBy(-slideDistance, 0.0F, choiceSlideDuration, Interpolation.pow2Out)));
        thirdChoice.addAction(Actions.sequence(Actions.delay(choiceStagger * 2.0F * choiceSlideDuration),
                Actions.moveBy(slideDistance, 0.0F, choiceSlideDuration, Interpolation.pow2Out)));
        fourthChoice.addAction(Actions.sequence(Actions.delay(choiceStagger * 3.0F * choiceSlideDuration),
                Actions.moveBy(-slideDistance, 0.0F, choiceSlideDuration, Interpolation.pow2Out)));
        SequenceAction sequence = Actions.sequence();
        float duration = choiceSlideDuration;
        sequence.addAction(Actions.delay(duration + choiceStagger * 3.0F * duration));
        sequence.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                Iterator iterator = choices.iterator();
                while (iterator.hasNext()) {
                    ((CityButton) iterator.next()).setTouchable(Touchable.enabled);
                }
            }
        }));
        stage.addAction(sequence);
    }

    /**
     * Discovery-mode selection: resets the previous highlight, flies to the tapped country's
     * centre, highlights it, and collects its cities for labelling.
     */
    public final void selectCountry(btCollisionObject object) {
        ColorAttribute color = selectedColor;
        if (color != null) {
            color.color.set(UiConstants.countryColor);
        }
        NamedModelInstance boundary = selectedBoundary;
        if (boundary != null) {
            ((ColorAttribute) boundary.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.boundaryColor);
        }
        selectedCountry = (CountryInstance) object.userData;
        assets.sounds.play(assets.sounds.correct);
        // Same fit as for answers but with factor 1.2, so the camera comes closer.
        float distance = MathUtils.clamp(Math.max(Math.max(selectedCountry.bounds.getWidth(), selectedCountry.bounds.getHeight()), selectedCountry.bounds.getDepth()) * 1.2F
                * camera.viewportHeight / (float) (Math.tan(Math.toRadians(33.5)) * camera.viewportWidth * 2.0) + 30.0F, 34.0F, 65.0F);
        CountryInstance country = selectedCountry;
        // Adding 2 to the flight distance (45.6 gives 47) means the camera, once there, is close
        // enough for render() to label this country's cities.
        country.distToAnnotate = (int) distance + 2;
        Vector3 center = country.center;
        float pitch = (float) Math.toDegrees(Math.acos(center.y / center.len()));
        Vector3 countryCenter = selectedCountry.center;
        float yaw = (float) Math.toDegrees(MathUtils.atan2(countryCenter.x, countryCenter.z));
        OrbitCameraController.rollVelocity = 0.0F;
        OrbitCameraController.pitchVelocity = 0.0F;
        OrbitCameraController.panVelocity = 0.0F;
        cameraController.flyTo(yaw, pitch, distance);
        (selectedColor = (ColorAttribute) selectedCountry.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.selectedHighlight);
        Iterator iterator = boundaries.iterator();
        while (iterator.hasNext()) {
            NamedModelInstance instance = (NamedModelInstance) iterator.next();
            if (instance.name.equals("bound_" + selectedCountry.countryId)) {
                selectedBoundary = instance;
                ((ColorAttribute) instance.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.green);
            }
        }
        visibleCities.clear();
        Iterator cityIterator = allCities.iterator();
        while (cityIterator.hasNext()) {
            City city = (City) cityIterator.next();
            if (city.countryId.equals(selectedCountry.countryId)) {
                visibleCities.add(city);
            }
        }
    }

    @Override
    public void nextCity() {
        answerLocked = false;
        currentCity = pendingCities.get(0);
        Iterator iterator = countries.iterator();
        while (iterator.hasNext()) {
            CountryInstance country = (CountryInstance) iterator.next();
            if (country.countryId.equals(currentCity.countryId)) {
                currentCountry = country;
                break;
            }
        }
        setChoicesVisible(false);
        loadChoices();
        cameraController.zoomTo(cameraController.maxDistance * 0.75F);
        showCityPanel();
    }

    /**
     * Loads the city's photo, fills the panel's text, resets and parks the choice buttons, and
     * slides the panel in. Only when the slide finishes does the countdown start.
     */
    public final void showCityPanel() {
        countryButton.setVisible(false);
        wikiButton.setVisible(false);
        // The previous city's photo is unloaded before the next is loaded, so only one photo
        // texture is held at a time.
        if (assets.assetManager.isLoaded(photoFile.path())) {
            assets.assetManager.unload(photoFile.path());
            assets.assetManager.finishLoading();
        }
        String photoPath = screenManager.packManager.resolvePath("pack1", "cities" + File.separator + currentCity.id + ".jpg");
        // There are three outcomes: the photo from the pack, a placeholder if loading throws, or a
        // second placeholder if the pack has no file for this city.
        if (photoPath != null && Gdx.files.absolute(photoPath).exists()) {
            FileHandle file = photoFile = new FileHandle(photoPath);
            try {
                assets.assetManager.load(file.path(), Texture.class);
                assets.assetManager.finishLoading();
                Texture photo = cityPhoto = (Texture) assets.assetManager.get(photoFile.path());
                photo.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                cityPanel.setBackground(new TextureRegionDrawable(new TextureRegion(cityPhoto)));
            } catch (Exception e) {
                e.printStackTrace();
                cityPanel.setBackground(assets.skin.getDrawable("crash_photo"));
            }
        } else {
            cityPanel.setBackground(assets.skin.getDrawable("download_cities_pack"));
        }
        cityNameLabel.setText(currentCity.name);
        if (currentCity.capital) {
            capitalIcon.setText("3");
        } else {
            capitalIcon.setText("");
        }
        // Population is printed with grouping separators from the default locale: 1234567 becomes
        // "1,234,567" in an English locale.
        populationLabel.setText(String.format("%,d", currentCity.population));
        stage.draw();
        Iterator iterator = choices.iterator();
        while (iterator.hasNext()) {
            CityButton button = (CityButton) iterator.next();
            button.clearActions();
            button.getStyle().up = assets.buttonUp;
            button.getStyle().checked = assets.buttonUp;
            button.setTouchable(Touchable.disabled);
            button.getStyle().fontColor = Color.WHITE;
        }
        firstChoice.setPosition(-slideDistance + spacing, firstChoice.getY());
        secondChoice.setPosition(slideDistance + spacing, secondChoice.getY());
        thirdChoice.setPosition(-slideDistance + spacing, thirdChoice.getY());
        fourthChoice.setPosition(slideDistance + spacing, fourthChoice.getY());
        assets.sounds.play(assets.sounds.swoosh);
        cityPanel.clearActions();
        cityPanel.setPosition(-slideDistance + spacing, cityPanel.getY());
        cityPanel.setVisible(true);
        cityPanel.addAction(Actions.sequence(Actions.moveBy(slideDistance, 0.0F, slideDuration, Interpolation.pow2Out), Actions.run(new Runnable() {
            @Override
            public void run() {
                cameraController.allowPan = true;
                timerRunning = true;
                progressTable.setVisible(false);
                // The countdown starts at 60 minus any carried time, but never below 5: a carry of
                // 20 gives 40, and 58 gives 5.
                countdown = Math.max(5.0F, 60.0F - (cityTime = carriedTime));
                displayedCountdown = countdown;
            }
        })));
    }

    /**
     * Builds the results screen: title, cities and time, time per city, perfect-run icon, discover
     * and menu buttons, and a gold score bar over a translucent highscore marker. It then times a
     * reveal in which panels slide in between 4.5 and 10.5 s, a possible bonus count-up runs, the
     * title may be replaced by a highscore message, and the buttons unlock at 10.8 s.
     */
    public void showGameOver() {
        orbiting = true;
        gameOverAnimating = true;
        (overlay = new Container<>()).setFillParent(true);
        rootStack.addActor(overlay);
        (gameOverTable = new Table()).columnDefaults(0).width(tableWidth);
        gameOverTable.setFillParent(true);
        rootStack.addActor(gameOverTable);
        (titleLabel = new Label(assets.bundle.get("GAME_COMPLETED"), assets.skin, "huge")).setAlignment(1);
        gameOverTable.add(titleLabel).height(titleHeight).padTop(smallSpacing + tinySpacing * 2).padBottom(spacing).expandX().fill();
        gameOverTable.row();
        (resultsPanel = new Table()).setBackground(assets.skin.getDrawable("tint-125"));
        gameOverTable.add(resultsPanel).padBottom(spacing).fillX();
        int seconds = (int) totalTime;
        displaySeconds = seconds;
        displayMinutes = seconds / 60 % 60;
        int hours = seconds / 3600;
        displayHours = hours;
        displaySeconds = seconds % 60;
        String time;
        if (hours == 0) {
            time = String.format("%2$02d:%3$02d", hours, displayMinutes, displaySeconds);
        } else {
            time = String.format("%1$d:%2$02d:%3$02d", hours, displayMinutes, displaySeconds);
        }
        int lastDigit = solvedCount % 10;
        resultsPanel.add(new Label(solvedCount + "   ", assets.skin, "caps-soft")).height(rowHeight).padTop(smallSpacing).right().expandX();
        resultsPanel.add(new Label(assets.bundle.format("CITIES_IN", Integer.valueOf(lastDigit)), assets.skin, "caps-shine")).height(rowHeight)
                .padTop(smallSpacing);
        resultsPanel.add(new Label("   " + time, assets.skin, "caps-soft")).height(rowHeight).padTop(smallSpacing).left().expandX();
        resultsPanel.row();
        Container resultsLine = new Container<>();
        resultsLine.setBackground(assets.skin.getDrawable("cyan"));
        resultsPanel.add(resultsLine).height(tinySpacing).colspan(3).expandX().fill().padTop(smallSpacing);
        gameOverTable.row();
        (statsPanel = new Table()).setBackground(assets.skin.getDrawable("tint-125"));
        gameOverTable.add(statsPanel).padBottom(spacing).expandY().fill();
        statsPanel.add().expandY();
        statsPanel.row();
        Table iconTable = new Table();
        statsPanel.add(iconTable).expandX().right();
        iconTable.add(new Label("S", assets.skin, "big-icons-shine")).right();
        Label secondsLabel = new Label(String.format("%.1f", Float.valueOf(secondsPerCity)), assets.skin, "huge");
        secondsLabel.setColor(UiConstants.accent);
        statsPanel.add(secondsLabel).height(screenHeight / 16).right().spaceRight(smallSpacing).spaceLeft(smallSpacing);
        Table unitTable = new Table();
        statsPanel.add(unitTable).expandX().left();
        unitTable.add(new Label(assets.bundle.get("SECONDS_PER"), assets.skin, "small-shine")).height(rowHeight).left();
        unitTable.row();
        unitTable.add(new Label(assets.bundle.get("CITY"), assets.skin, "small-shine")).height(rowHeight).left();
        statsPanel.row();
        statsPanel.add().expandY();
        statsPanel.row();
        Container statsLine = new Container<>();
        statsLine.setBackground(assets.skin.getDrawable("cyan"));
        statsPanel.add(statsLine).height(tinySpacing).colspan(3).expandX().fill();
        statsPanel.row();
        gameOverTable.row();
        (perfectPanel = new Table()).setBackground(assets.skin.getDrawable("tint-125"));
        gameOverTable.add(perfectPanel).height(screenHeight / 10).fill();
        perfectPanel.add().colspan(3).expandY();
        perfectPanel.row();
        perfectPanel.add().height(screenHeight / 15).expandX();
        Container iconContainer = perfectIconContainer = new Container<>();
        perfectPanel.add(iconContainer).height(screenHeight / 15).width(screenHeight / 15).padRight(spacing).padLeft(spacing);
        (perfectIcon = new Label("d", assets.skin, "big-icons")).setColor(perfectRun ? UiConstants.gold : UiConstants.grey);
        perfectIconContainer.setActor(perfectIcon);
        perfectPanel.add().height(screenHeight / 15).expandX();
        perfectPanel.row();
        perfectPanel.add().colspan(3).expandY();
        perfectPanel.row();
        Container perfectLine = new Container<>();
        perfectLine.setBackground(assets.skin.getDrawable("cyan"));
        perfectPanel.add(perfectLine).height(tinySpacing).colspan(3).expandX().fill();
        perfectPanel.row();
        gameOverTable.row();
        String discoverText = assets.bundle.get("DISCOVER");
        (discoverButton = new TextButton(discoverText, assets.skin, "cyan-caps")).addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                assets.sounds.play(assets.sounds.click);
                if (settings.vibrationEnabled) {
                    Gdx.input.vibrate(75);
                }
                startDiscovery();
            }
        });
        gameOverTable.add(discoverButton).height(screenHeight / 12).fillX().padTop(spacing);
        gameOverTable.row();
        (menuButton = new TextButton(assets.bundle.get("RETURN_MENU"), assets.skin, "red-caps")).addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                if (settings.vibrationEnabled) {
                    Gdx.input.vibrate(75);
                }
                assets.music.stop();
                returnToMenu();
            }
        });
        gameOverTable.add(menuButton).height(screenHeight / 12).fillX().padTop(spacing);
        gameOverTable.row();
        Touchable disabled = Touchable.disabled;
        discoverButton.setTouchable(disabled);
        menuButton.setTouchable(disabled);
        goldBorder.setBackground(assets.skin.getDrawable("gold-border"));
        gameOverTable.add(goldBorder).height(screenHeight / 12).expandX().fill().padTop(spacing).padBottom(spacing);
        // Drawing lays out the table, so goldBorder has real bounds for the score bar, marker,
        // coins and bonus tables placed over it.
        stage.draw();
        stage.addActor(scoreBarTable);
        scoreBarTable.setBounds(goldBorder.getX(), goldBorder.getY(), goldBorder.getWidth(), goldBorder.getHeight());
        // A one-pixel-wide gold column as tall as the border serves as the bar's stretched fill.
        Pixmap pixmap = new Pixmap(1, (int) goldBorder.getHeight(), Pixmap.Format.RGBA8888);
        Color gold = UiConstants.gold;
        pixmap.setColor(gold);
        pixmap.fill();
        TextureRegionDrawable barDrawable = new TextureRegionDrawable(new TextureRegion(new Texture(pixmap)));
        pixmap.dispose();
        ProgressBar.ProgressBarStyle style = new ProgressBar.ProgressBarStyle();
        style.knobBefore = barDrawable;
        // The bar starts at targetPoints, the total before saveRunScore() added any bonus; a
        // perfect run later animates it to the final points.
        ProgressBar bar = scoreBar = new ProgressBar(0.0F, UiConstants.maxPoints, 1.0F, false, style);
        scoreBarTable.add(bar).expandX().fill();
        scoreBar.setValue(MathUtils.clamp(targetPoints, 0, UiConstants.maxPoints));
        targetBarValue = MathUtils.clamp(targetPoints, 0, UiConstants.maxPoints);
        goldFill.setBackground(assets.skin.getDrawable("gold"));
        goldFill.addAction(Actions.alpha(0.5F));
        gameOverTable.addActor(goldFill);
        // The translucent fill marks the previous highscore
        goldFill.setBounds(goldBorder.getX(), goldBorder.getY(), goldBorder.getWidth() * highscorePoints / UiConstants.maxPoints, goldBorder.getHeight());
        goldFill.toBack();
        stage.addActor(coinsTable);
        coinsTable.setBounds(goldBorder.getX(), goldBorder.getY(), goldBorder.getWidth(), goldBorder.getHeight());
        coinsTable.toFront();
        coinsTable.add().expandX();
        Stack coinStack = new Stack();
        Label coin = new Label("B", assets.skin, "big-icons");
        coin.setColor(gold);
        coin.setAlignment(1);
        coinStack.add(coin);
        Label dollar = new Label("$", assets.skin, "big-icons");
        dollar.setColor(UiConstants.blue);
        dollar.setAlignment(1);
        dollar.toFront();
        coinStack.add(dollar);
        coinsTable.add(coinStack).height(screenHeight / 16).width(screenHeight / 16).padRight(screenWidth / 50);
        Label coins = coinLabel = new Label("0", assets.skin, "caps");
        coinsTable.add(coins);
        coinsTable.add().expandX();
        Table bonusTable = new Table();
        stage.addActor(bonusTable);
        bonusTable.setBounds(goldBorder.getX(), goldBorder.getY(), goldBorder.getWidth(), goldBorder.getHeight());
        bonusTable.toFront();
        perfectBonusLabel = new Label("+200", assets.skin, "caps");
        bonusTable.right();
        bonusTable.add(perfectBonusLabel).padRight(spacing);
        perfectBonusLabel.setVisible(false);
        // The bottom buttons are created now, then pushed off the top and bottom edges by one
        // button height plus padding.
        buildBottomButtons();
        returnButton.setPosition(returnButton.getX(), returnButton.getY() + screenHeight / 12 + smallSpacing);
        showResultButton.setPosition(showResultButton.getX(), showResultButton.getY() - screenHeight / 12 - smallSpacing);
        // Everything starts one screen to the side, alternating left and right, at the 2 × spacing
        // margin that centres the tableWidth column.
        resultsPanel.setPosition(slideDistance + spacing * 2, resultsPanel.getY());
        statsPanel.setPosition(-slideDistance + spacing * 2, statsPanel.getY());
        perfectPanel.setPosition(slideDistance + spacing * 2, perfectPanel.getY());
        discoverButton.setPosition(-slideDistance + spacing * 2, discoverButton.getY());
        menuButton.setPosition(slideDistance + spacing * 2, menuButton.getY());
        goldBorder.setPosition(-slideDistance + spacing * 2, goldBorder.getY());
        scoreBarTable.setPosition(-slideDistance + spacing * 2, goldBorder.getY());
        goldFill.setPosition(-slideDistance + spacing * 2, goldBorder.getY());
        coinsTable.setPosition(-slideDistance + spacing * 2, goldBorder.getY());
        overlay.setBackground(assets.skin.getDrawable("green-fat-border"));
        Color green = UiConstants.green;
        titleLabel.setColor(green);
        float timePerCity = secondsPerCity;
        // Time-per-city bands: up to 40 s green, up to 80 yellow, up to 120 orange, above that
        // red.
        if (timePerCity <= 40.0F) {
            secondsLabel.setColor(green);
        } else {
            secondsLabel.setColor(timePerCity <= 80.0F ? UiConstants.yellow : timePerCity <= 120.0F ? UiConstants.orange : UiConstants.red);
        }
        // The table is laid out at full alpha first, then set to alpha 0 and acted once so the
        // fade-in below starts from invisible.
        stage.act();
        stage.draw();
        gameOverTable.addAction(Actions.fadeOut(0.0F));
        stage.act();
        resetTimers();
        pointsTable.addAction(Actions.sequence(Actions.delay(-0.5F), Actions.fadeOut(0.5F), Actions.hide()));
        progressTable.addAction(Actions.sequence(Actions.delay(-0.5F), Actions.fadeOut(0.5F), Actions.hide()));
        timerLabel.addAction(Actions.sequence(Actions.delay(-0.5F), Actions.fadeOut(0.5F), Actions.hide()));
        countdownTable.addAction(Actions.sequence(Actions.delay(-0.5F), Actions.fadeOut(0.5F), Actions.hide()));
        // The overlay and completion sound come first, then a one-second fade-in, then the
        // fireworks start, and the music begins 3.5 s later.
        gameOverTable.addAction(Actions.sequence(Actions.delay(0.0F), Actions.run(new Runnable() {
            @Override
            public void run() {
                overlay.setVisible(true);
                assets.sounds.play(assets.sounds.gameComplete);
            }
        }), Actions.fadeIn(1.0F), Actions.run(new Runnable() {
            @Override
            public void run() {
                // Tint each fireworks emitter with a slightly lightened palette color
                float[] firstColors = ((ParticleEmitter) assets.fireworksEffect.getEmitters().get(0)).getTint().getColors();
                Color yellow = UiConstants.yellow;
                firstColors[0] = MathUtils.clamp(yellow.r + 0.1F, 0.0F, 1.0F);
                firstColors[1] = MathUtils.clamp(yellow.g + 0.1F, 0.0F, 1.0F);
                firstColors[2] = MathUtils.clamp(yellow.b + 0.1F, 0.0F, 1.0F);
                float[] secondColors = ((ParticleEmitter) assets.fireworksEffect.getEmitters().get(1)).getTint().getColors();
                Color cyan = UiConstants.cyan;
                secondColors[0] = MathUtils.clamp(cyan.r + 0.1F, 0.0F, 1.0F);
                secondColors[1] = MathUtils.clamp(cyan.g + 0.1F, 0.0F, 1.0F);
                secondColors[2] = MathUtils.clamp(cyan.b + 0.1F, 0.0F, 1.0F);
                float[] thirdColors = ((ParticleEmitter) assets.fireworksEffect.getEmitters().get(2)).getTint().getColors();
                Color green = UiConstants.green;
                thirdColors[0] = MathUtils.clamp(green.r + 0.1F, 0.0F, 1.0F);
                thirdColors[1] = MathUtils.clamp(green.g + 0.1F, 0.0F, 1.0F);
                thirdColors[2] = MathUtils.clamp(green.b + 0.1F, 0.0F, 1.0F);
                float[] fourthColors = ((ParticleEmitter) assets.fireworksEffect.getEmitters().get(3)).getTint().getColors();
                Color libraryColor = Color.CYAN;
                fourthColors[0] = MathUtils.clamp(libraryColor.r + 0.1F, 0.0F, 1.0F);
                fourthColors[1] = MathUtils.clamp(libraryColor.g + 0.1F, 0.0F, 1.0F);
                fourthColors[2] = MathUtils.clamp(libraryColor.b + 0.1F, 0.0F, 1.0F);
                float[] fifthColors = ((ParticleEmitter) assets.fireworksEffect.getEmitters().get(4)).getTint().getColors();
                Color red = UiConstants.red;
                fifthColors[0] = MathUtils.clamp(red.r + 0.1F, 0.0F, 1.0F);
                fifthColors[1] = MathUtils.clamp(red.g + 0.1F, 0.0F, 1.0F);
                fifthColors[2] = MathUtils.clamp(red.b + 0.1F, 0.0F, 1.0F);
                float[] sixthColors = ((ParticleEmitter) assets.fireworksEffect.getEmitters().get(5)).getTint().getColors();
                Color orange = UiConstants.orange;
                sixthColors[0] = MathUtils.clamp(orange.r + 0.1F, 0.0F, 1.0F);
                sixthColors[1] = MathUtils.clamp(orange.g + 0.1F, 0.0F, 1.0F);
                sixthColors[2] = MathUtils.clamp(orange.b + 0.1F, 0.0F, 1.0F);
                assets.fireworksEffect.start();
            }
        }), Actions.delay(3.5F), Actions.run(new Runnable() {
            @Override
            public void run() {
                assets.music.play();
            }
        })));
        // Reveal timing: the results panel and score bar slide in at 4.5 s, stats at 6.5 s and the
        // perfect panel at 8.5 s, each with a swoosh.
        resultsPanel.addAction(Actions.sequence(Actions.delay(4.5F), Actions.run(new Runnable() {
            @Override
            public void run() {
                assets.sounds.play(assets.sounds.swoosh);
            }
        }), Actions.moveBy(-slideDistance, 0.0F, slideDuration, Interpolation.pow2Out)));
        goldBorder.addAction(Actions.sequence(Actions.delay(4.5F), Actions.moveBy(slideDistance, 0.0F, slideDuration, Interpolation.pow2Out)));
        scoreBarTable.addAction(Actions.sequence(Actions.delay(4.5F), Actions.moveBy(slideDistance, 0.0F, slideDuration, Interpolation.pow2Out)));
        goldFill.addAction(Actions.sequence(Actions.delay(4.5F), Actions.moveBy(slideDistance, 0.0F, slideDuration, Interpolation.pow2Out)));
        coinsTable.addAction(Actions.sequence(Actions.delay(4.5F), Actions.moveBy(slideDistance, 0.0F, slideDuration, Interpolation.pow2Out)));
        statsPanel.addAction(Actions.sequence(Actions.delay(6.5F), Actions.run(new Runnable() {
            @Override
            public void run() {
                assets.sounds.play(assets.sounds.swoosh);
            }
        }), Actions.moveBy(slideDistance, 0.0F, slideDuration, Interpolation.pow2Out)));
        // For a perfect run, the bonus label appears, and 0.2 s later the bar animates over 2 s to
        // the final points while the counting sound loops; render() copies the bar's value into
        // the coin label.
        if (perfectRun) {
            perfectPanel.addAction(Actions.sequence(Actions.delay(8.5F), Actions.run(new Runnable() {
                @Override
                public void run() {
                    assets.sounds.play(assets.sounds.swoosh);
                }
            }), Actions.moveBy(-slideDistance, 0.0F, slideDuration, Interpolation.pow2Out), Actions.run(new Runnable() {
                @Override
                public void run() {
                    assets.sounds.play(assets.sounds.bonus);
                    perfectIcon.addAction(BlinkActions.blink(BlinkActions.BlinkType.APPEAR_FAST_BLINK));
                    perfectBonusLabel.setText("+2000");
                    perfectBonusLabel.addAction(Actions.sequence(Actions.fadeOut(0.0F), Actions.show(), Actions.fadeIn(0.5F)));
                }
            }), Actions.delay(0.2F), Actions.run(new Runnable() {
                @Override
                public void run() {
                    assets.sounds.loop(assets.sounds.counting);
                    scoreBar.setAnimateDuration(2.0F);
                    scoreBar.setValue((int) points);
                    targetBarValue = (int) points;
                }
            }), Actions.delay(2.0F), Actions.run(new Runnable() {
                @Override
                public void run() {
                    assets.sounds.stop(assets.sounds.counting);
                    perfectBonusLabel.addAction(Actions.sequence(Actions.fadeOut(0.5F), Actions.hide()));
                }
            })));
        } else {
            perfectPanel.addAction(Actions.sequence(Actions.delay(8.5F), Actions.run(new Runnable() {
                @Override
                public void run() {
                    assets.sounds.play(assets.sounds.swoosh);
                }
            }), Actions.moveBy(-slideDistance, 0.0F, slideDuration, Interpolation.pow2Out)));
        }
        // After 8.5 + slide + 2 = 10.8 s the title fades, and one of three messages replaces the
        // HUD: reaching the maximum points, equalling the highscore read before the run, or
        // beating it. Otherwise the title stays.
        float finalPoints = points;
        if ((int) finalPoints >= UiConstants.maxPoints) {
            titleLabel.addAction(Actions.sequence(Actions.delay(8.5F + slideDuration + 2.0F), Actions.fadeOut(0.25F), Actions.run(new Runnable() {
                @Override
                public void run() {
                    Timer.instance().scheduleTask(new Timer.Task() {
                        @Override
                        public void run() {
                            assets.sounds.play(assets.sounds.highscore);
                        }
                    }, 0.2F);
                    Label messageLabel = new Label(assets.bundle.get("MAX_POINTS"), assets.skin, "huge");
                    messageLabel.setColor(titleLabel.getColor());
                    messageLabel.setAlignment(1);
                    hudTable.clear();
                    hudTable.top();
                    hudTable.add(messageLabel).height(titleHeight).padTop(smallSpacing + tinySpacing * 2).padBottom(spacing).expandX().fill();
                    messageLabel.addAction(Actions.fadeOut(0.0F));
                    messageLabel.addAction(BlinkActions.blink(BlinkActions.BlinkType.FOREVER_BLINK));
                }
            })));
        } else {
            int highscore = highscorePoints;
            if ((int) finalPoints == highscore) {
                titleLabel.addAction(Actions.sequence(Actions.delay(8.5F + slideDuration + 2.0F), Actions.fadeOut(0.25F), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        Timer.instance().scheduleTask(new Timer.Task() {
                            @Override
                            public void run() {
                                assets.sounds.play(assets.sounds.highscore);
                            }
                        }, 0.2F);
                        Label messageLabel = new Label(assets.bundle.get("REPEAT_OF_HIGHSCORE"), assets.skin, "huge");
                        messageLabel.setColor(titleLabel.getColor());
                        messageLabel.setAlignment(1);
                        hudTable.clear();
                        hudTable.top();
                        hudTable.add(messageLabel).height(titleHeight).padTop(smallSpacing + tinySpacing * 2).padBottom(spacing).expandX().fill();
                        messageLabel.addAction(Actions.fadeOut(0.0F));
                        messageLabel.addAction(BlinkActions.blink(BlinkActions.BlinkType.FOREVER_BLINK));
                    }
                })));
            } else if ((int) finalPoints > highscore) {
                titleLabel.addAction(Actions.sequence(Actions.delay(8.5F + slideDuration + 2.0F), Actions.fadeOut(0.25F), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        Timer.instance().scheduleTask(new Timer.Task() {
                            @Override
                            public void run() {
                                assets.sounds.play(assets.sounds.highscore);
                            }
                        }, 0.2F);
                        Label messageLabel = new Label(assets.bundle.get("NEW_HIGHSCORE"), assets.skin, "huge");
                        messageLabel.setColor(titleLabel.getColor());
                        messageLabel.setAlignment(1);
                        hudTable.clear();
                        hudTable.top();
                        hudTable.add(messageLabel).height(titleHeight).padTop(smallSpacing + tinySpacing * 2).padBottom(spacing).expandX().fill();
                        messageLabel.addAction(Actions.fadeOut(0.0F));
                        messageLabel.addAction(BlinkActions.blink(BlinkActions.BlinkType.FOREVER_BLINK));
                    }
                })));
            }
        }
        // The buttons slide in at 10.5 s. The stage sequence makes them touchable and ends
        // gameOverAnimating at 10.8 s, after their slide.
        discoverButton.addAction(Actions.sequence(Actions.delay(10.5F), Actions.run(new Runnable() {
            @Override
            public void run() {
                assets.sounds.play(assets.sounds.swoosh);
            }
        }), Actions.moveBy(slideDistance, 0.0F, slideDuration, Interpolation.pow2Out)));
        menuButton.addAction(Actions.sequence(Actions.delay(10.5F), Actions.moveBy(-slideDistance, 0.0F, slideDuration, Interpolation.pow2Out)));
        SequenceAction sequence = Actions.sequence();
        sequence.addAction(Actions.delay(slideDuration + 6.0F + 4.5F));
        sequence.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                Touchable enabled = Touchable.enabled;
                discoverButton.setTouchable(enabled);
                menuButton.setTouchable(enabled);
                gameOverAnimating = false;
            }
        }));
        stage.addAction(sequence);
        stage.act();
    }

    /**
     * Stores the run in progress so it can be resumed: total time, points, and the city timer,
     * which is reset to 0 if the current city was already answered. Then everything is released.
     */
    @Override
    public void hide() {
        City city = currentCity;
        if (city != null && city.solved) {
            cityTime = 0.0F;
        }
        database.execute("UPDATE users_eu SET bc_time = " + (int) totalTime + ", bc_timer = " + (int) cityTime + ", bc_points = " + (int) points
                + " WHERE name = '" + userName.replace("'", "''") + "'");
        disposeResources();
    }

    @Override
    public void render(float delta) {
        // Frame time is capped at 1/30 s, so a long stall advances timers and animations by at
        // most one step.
        float step = Math.min(0.033333335F, delta);
        animTime += step;
        cameraController.update(step);
        Gdx.gl.glClear(16640);
        backgroundBatch.begin();
        // The background rotates 0.8 degrees per second of animTime; since animTime starts at 15,
        // the first frame is at 12 degrees.
        backgroundBatch.draw(spaceRegion, spaceX, spaceY, spaceOriginX, spaceOriginY, spaceSize, spaceSize, 1.0F, 1.0F, animTime * 0.8F);
        backgroundBatch.end();
        Gdx.gl.glEnable(3042);
        hudRenderer.renderBackground();
        modelBatch.begin(camera);
        // Regions, countries and outlines are culled against the view frustum; globe instances are
        // always drawn.
        Iterator regionIterator = regionInstances.iterator();
        while (regionIterator.hasNext()) {
            NamedModelInstance region = (NamedModelInstance) regionIterator.next();
            if (camera.frustum.boundsInFrustum(region.bounds)) {
                modelBatch.render(region);
            }
        }
        Iterator countryIterator = countryModels.iterator();
        while (countryIterator.hasNext()) {
            CountryInstance country = (CountryInstance) countryIterator.next();
            if (camera.frustum.boundsInFrustum(country.bounds)) {
                modelBatch.render(country);
            }
        }
        Iterator boundaryIterator = boundaries.iterator();
        while (boundaryIterator.hasNext()) {
            NamedModelInstance boundary = (NamedModelInstance) boundaryIterator.next();
            if (!camera.frustum.boundsInFrustum(boundary.bounds)) {
                continue;
            }
            modelBatch.render(boundary);
        }
        Iterator globeIterator = globeInstances.iterator();
        while (globeIterator.hasNext()) {
            ModelInstance instance = (ModelInstance) globeIterator.next();
            modelBatch.render(instance);
        }
        modelBatch.end();
        Gdx.gl.glEnable(3042);
        hudRenderer.renderMarkers();
        hudRenderer.renderBorders();
        // Redraw the selection on top with thicker outlines
        if (selectedBoundary != null) {
            Gdx.gl.glClear(256);
            Gdx.gl.glLineWidth(2.0F);
            modelBatch.begin(camera);
            modelBatch.render(selectedCountry);
            modelBatch.render(selectedBoundary);
            modelBatch.end();
            Gdx.gl.glLineWidth(1.0F);
            Gdx.gl.glEnable(3042);
        }
        hudRenderer.renderSelection();
        batch.begin();
        // Country names appear only when the camera is within 70 units and closer than the
        // country's distToAnnotate. Only European countries are labelled, and only within
        // labelDistance of their centre. The billboard goes one font line height above the name.
        if (OrbitCameraController.cameraDistance < 70.0F) {
            Iterator labelIterator = countries.iterator();
            while (labelIterator.hasNext()) {
                CountryInstance country = (CountryInstance) labelIterator.next();
                if (!country.continentId.equals("eu")) {
                    continue;
                }
                tmpPosition.set(camera.position);
                if (tmpPosition.sub(country.center).len() < labelDistance && OrbitCameraController.cameraDistance < country.distToAnnotate) {
                    tmpPosition.set(country.center);
                    camera.project(tmpPosition);
                    assets.fonts.countryFont.draw(batch, country.name.toUpperCase(), tmpPosition.x, tmpPosition.y, 0.0F, 1, false);
                    country.billboard.setCenter(tmpPosition.x, tmpPosition.y + labelOffset);
                    country.billboard.draw(batch);
                }
            }
        }
        assets.tapEffect.draw(batch, step);
        assets.backgroundEffect.draw(batch, step);
        assets.overlayEffect.draw(batch, step);
        assets.fireworksEffect.draw(batch, step);
        batch.end();
        // Three modes: playing (timers and dice), game-over orbit (spin and coin count), and
        // exploration (labels for the selected country's cities).
        if (!finished) {
            if (timerRunning) {
                cityTime += step;
                totalTime += step;
                float remainingCountdown = countdown;
                // The countdown is clamped with max(5, …), so it lands exactly on 5.0 and this
                // equality reveals the choices. revealChoices() returns at once when they are
                // already shown.
                if (remainingCountdown == 5.0F) {
                    revealChoices();
                } else {
                    countdown = Math.max(5.0F, remainingCountdown - step);
                }
            }
            Gdx.gl.glEnable(3042);
            float shownCountdown = displayedCountdown;
            if (shownCountdown > 0.0F) {
                hudRenderer.renderCountdown(shownCountdown);
            }
            hudRenderer.renderHud();
            batch.begin();
            // The dice shows while the timer runs and the choices are hidden. Otherwise, once the
            // city is answered, its label is drawn at its projected position if the camera is
            // within labelDistance.
            if (timerRunning && !choicesShown) {
                batch.draw((TextureRegion) diceAnimation.getKeyFrame(animTime, true), diceX, diceY, diceSize, diceSize);
            } else if (currentCity.solved) {
                tmpPosition.set(camera.position);
                if (tmpPosition.sub(currentCity.position).len() < labelDistance) {
                    tmpPosition.set(currentCity.position);
                    camera.project(tmpPosition);
                    int align = !currentCity.alignRight ? 8 : 16;
                    assets.fonts.cityFont.draw(batch, currentCity.label, tmpPosition.x, tmpPosition.y, 0.0F, align, false);
                }
            }
            batch.end();
        } else if (orbiting) {
            orbitCamera(step);
            // The coin label follows the bar's animated value and stops once that value passes
            // targetBarValue.
            if (scoreBar.getVisualValue() <= targetBarValue) {
                coinLabel.setText("" + (int) scoreBar.getVisualValue());
            }
        } else {
            batch.begin();
            Iterator cityIterator = visibleCities.iterator();
            while (cityIterator.hasNext()) {
                City city = (City) cityIterator.next();
                tmpPosition.set(camera.position);
                if (tmpPosition.sub(city.position).len() < labelDistance && OrbitCameraController.cameraDistance < selectedCountry.distToAnnotate) {
                    tmpPosition.set(city.position);
                    camera.project(tmpPosition);
                    if (city.failed) {
                        assets.fonts.cityFont.setColor(UiConstants.red);
                    } else {
                        assets.fonts.cityFont.setColor(UiConstants.yellow);
                    }
                    int align = !city.alignRight ? 8 : 16;
                    assets.fonts.cityFont.draw(batch, city.label, tmpPosition.x, tmpPosition.y, 0.0F, align, false);
                }
            }
            batch.end();
        }
        float shownTime = displayedTotalTime;
        float total = totalTime;
        // The shown run time catches up at 50 seconds per second, so a 120-second penalty rolls in
        // over 2.4 s.
        if ((int) shownTime < (int) total) {
            int seconds = (int) (displayedTotalTime = Math.min(total, shownTime + 50.0F * step));
            displaySeconds = seconds;
            displayMinutes = seconds / 60 % 60;
            int hours = seconds / 3600;
            displayHours = hours;
            displaySeconds = seconds % 60;
            String text;
            if (hours == 0) {
                text = String.format("%2$02d:%3$02d", hours, displayMinutes, displaySeconds);
            } else {
                text = String.format("%1$d:%2$02d:%3$02d", hours, displayMinutes, displaySeconds);
            }
            timeText = text;
            timerLabel.setText(timeText);
        }
        int target = targetPoints;
        float shownPoints = displayedPoints;
        // The score rolls up at pointsSpeed per second: a 38-point award takes about 0.475 s at
        // 80.
        if (target > (int) shownPoints) {
            displayedPoints = Math.min(target, shownPoints + pointsSpeed * step);
            scoreLabel.setText("" + (int) displayedPoints);
        }
        float currentCountdown = countdown;
        float visibleCountdown = displayedCountdown;
        // The countdown display rolls down at 80 per second and shows its ceiling, so 37.2 reads
        // as 38.
        if (currentCountdown < visibleCountdown) {
            float value = displayedCountdown = Math.max(currentCountdown, visibleCountdown - 80.0F * step);
            countdownLabel.setText(String.format("%.0f", Double.valueOf(Math.ceil(value))));
        }
        // The stage is drawn last, so the UI sits over the globe and the effects.
        stage.act(step);
        stage.draw();
    }

    @Override
    public void returnToMenu() {
        // Input is cleared and every scheduled Timer task is cancelled first, so no pending
        // next-city or game-over task runs after leaving this screen.
        Gdx.input.setInputProcessor(null);
        Timer.instance().clear();
        assets.sounds.stop(assets.sounds.lastCity);
        assets.sounds.stop(assets.sounds.counting);
        assets.sounds.play(assets.sounds.click);
        if (settings.vibrationEnabled) {
            Gdx.input.vibrate(75);
        }
        ScreenManager manager = screenManager;
        manager.setScreen(new MenuScreen(manager, userName));
    }

    @Override
    public boolean pick(int screenX, int screenY) {
        float x = screenX;
        // Casts a ray from the touch point into the collision world. The tap effect needs Y
        // measured from the bottom, hence screenHeight - screenY.
        if ((hitObject = picker.pick(collisionWorld, camera.getPickRay(x, screenY))) != null) {
            assets.tapEffect.setPosition(x, screenHeight - screenY);
            assets.sounds.play(assets.sounds.click);
            if (settings.vibrationEnabled) {
                Gdx.input.vibrate(75);
            }
            // During play a hit pauses the timer and panning before it is judged as an answer;
            // after the run it only selects a country.
            if (!finished) {
                cameraController.allowPan = false;
                timerRunning = false;
                progressTable.setVisible(true);
                handleCountryHit(hitObject);
            } else {
                selectCountry(hitObject);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean isGameOverAnimating() {
        return gameOverAnimating;
    }

    @Override
    public boolean isTimerRunning() {
        return timerRunning;
    }

    /**
     * Shows the four choices when asked, by a dice tap or when the countdown reaches 5. Camera
     * input is removed until the next city, and the countdown is fixed at 5.
     */
    @Override
    public void revealChoices() {
        if (choicesShown) {
            return;
        }
        assets.sounds.play(assets.sounds.click);
        if (settings.vibrationEnabled) {
            Gdx.input.vibrate(75);
        }
        OrbitCameraController controller = cameraController;
        controller.allowPan = false;
        inputHandler.removeProcessor(controller);
        choicesShown = true;
        solvedLabel.setText("" + solvedCount);
        progressTable.setVisible(true);
        // Asking for choices counts as at least 55 seconds on this city
        totalTime += Math.max(0.0F, 55.0F - cityTime);
        float time = cityTime;
        cityTime = time + Math.max(0.0F, 55.0F - time);
        countdown = 5.0F;
        resetTimers();
        countdownTable.addAction(Actions.sequence(BlinkActions.blink(BlinkActions.BlinkType.DISAPPEAR_DANGER_BLINK), Actions.run(new Runnable() {
            @Override
            public void run() {
                resetTimerAnimation();
            }
        })));
        slideInChoices();
    }

    @Override
    public boolean isCountdownHit(float x, float y) {
        // Touch Y counts from the top, while the circle centres are in bottom-up coordinates, so Y
        // is flipped.
        return countdownArea.contains(x, screenHeight - y);
    }

    @Override
    public void fastForward(float steps) {
        // Runs once for each whole step, rounding fractions up: 2.5 gives three one-second acts.
        for (int i = 0; i < steps; i++) {
            stage.act(1.0F);
        }
    }

    @Override
    public boolean isDiceHit(float x, float y) {
        return diceArea.contains(x, screenHeight - y);
    }

    /**
     * A text button that also carries the country id loadChoices() assigned to it, which the click
     * listener passes to submitAnswer().
     */
    public class CityButton extends TextButton {
        public String countryId;

        public CityButton(String text, TextButton.TextButtonStyle style) {
            super(text, style);
        }
    }
}
