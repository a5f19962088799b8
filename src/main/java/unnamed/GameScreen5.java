/*
 * Runs one timed round of a continent quiz on a 3D globe: the player is shown a country's card and
 * must tap that country, or give up and have it revealed. The constructor picks the region's
 * colour, camera position and point cap from the continent code. show() builds the cameras,
 * batches, HUD and input chain, then starts the first country through pickNextCountry and
 * showNextFact. render draws the backdrop, the culled globe models, the aura layers, labels and
 * particles, and runs the shared timers timeLimit, countdownValue, totalElapsed and totalTime.
 * pickAt hands a ray hit to onCountryPicked, and collapse handles a give-up; both update score,
 * progress and the database, then schedule the next country, or saveFinalScore and
 * showGameComplete after the last.
 */
package unnamed;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.collision.btBroadphaseInterface;
import com.badlogic.gdx.physics.bullet.collision.btCollisionConfiguration;
import com.badlogic.gdx.physics.bullet.collision.btCollisionObject;
import com.badlogic.gdx.physics.bullet.collision.btCollisionWorld;
import com.badlogic.gdx.physics.bullet.collision.btDispatcher;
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
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.utils.Disposable;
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
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.StretchViewport;

/**
 * Screen for one continent round that also implements MenuController; the members at the end of
 * the class forward that interface's names to the methods here. Most state lives in public fields
 * that the anonymous actions and timer tasks read and change later, so those callbacks see
 * whatever the methods left in them when they fire.
 */
public class GameScreen5 implements MenuController {
    /**
     * Side in pixels of the square space backdrop. resizeSpace sets it to the floored screen
     * diagonal so the square still covers the screen while render rotates it; the next static
     * fields hold its draw offset, rotation origin and crop rectangle.
     */
    public static int barHeight;
    /**
     * Draw x of the backdrop square: minus half of how far the square overhangs the screen width,
     * which centres it horizontally.
     */
    public static int europeWins;
    /**
     * Draw y of the backdrop square, centred the same way against the screen height.
     */
    public static int asiaWins;
    /**
     * Rotation origin x, half of barHeight; northAmericaWins holds the matching y origin, so the
     * square turns about its own centre.
     */
    public static int speedAspect;
    public static int northAmericaWins;
    /**
     * Crop x offset into the skin's space region; southAfricaWins is the matching y offset. Both
     * are zero when the region is smaller than barHeight.
     */
    public static int southAmericaWins;
    public static int southAfricaWins;
    /**
     * Crop width in the skin region; asiaLeft is the crop height. Both equal barHeight, or the
     * region width if that is smaller.
     */
    public static int europeLeft;
    public static int asiaLeft;
    /**
     * Player's stored high score in points, read by saveFinalScore before the row is updated;
     * showGameComplete compares the final total against it and uses it for the width of the gold
     * marker under the progress bar.
     */
    public int rs;
    /**
     * Set to zero before each next-country task is scheduled, so that task fires 2 seconds after
     * the pick or give-up.
     */
    public float elapsedTime;
    public RayPicker picker;
    public Texture armTexture;
    public btBroadphaseInterface broadphase;
    public btCollisionConfiguration collisionConfig;
    public btCollisionObject pickedObject;
    public btCollisionWorld collisionWorld;
    public btDispatcher dispatcher;
    public Container overlay;
    public Image armImage;
    public Label.LabelStyle labelStyle;
    public Label timeLabel;
    public ProgressBar progressBar;
    public TextButton discoverButton;
    public Animation focusAnimation;
    public OrbitCameraController cameraController;
    public HitArea mapHitArea;
    public PerspectiveCamera perspectiveCamera;
    public TextureRegion spaceRegion;
    public QueryResult queryResult;
    public Settings settings;
    public GameScreenInputListener inputHandler;
    public OrthographicCamera hudCamera;
    public InputController2 inputMultiplexer;
    public GameScreen9 assets;
    public SpriteBatch hudBatch;
    /**
     * Country the player must find. pickNextCountry sets it to the first unsolved entry in
     * countries order.
     */
    public CountryBody currentCountry;
    public ModelBatch modelBatch;
    public Label countryTimeLabel;
    public TextButton returnMenuButton;
    public HitArea topLeftHitArea;
    public SpriteBatch spaceBatch;
    /**
     * Country whose highlight is on show, either the tapped one or, after a give-up, the target.
     * While boundaryModel is set, render draws it a second time on top of the globe.
     */
    public CountryBody pickedCountry;
    public Label maxPointsLabel;
    public Table plusBonusTable;
    public TextButton returnButton;
    public String timeString;
    public Container medalContainer;
    public Label bonusLabel;
    public TextButton showButton;
    public String countryTimeText;
    public Label pointsLabel;
    public Table factPanel;
    public Label countryNameLabel;
    public Table countriesPanel;
    public Label elapsedLabel;
    public Table statsPanel;
    public Label roundLabel;
    public Table medalPanel;
    public Label goldLabel;
    public Table completionTable;
    public Label completedLabel;
    /**
     * Points value on the HUD label; render raises it toward shownPoints at 100 points per second.
     */
    public float animatedPoints;
    public Label populationLabel;
    public Label medalLabel;
    public float totalTime;
    /**
     * Time value on the elapsed label; render moves it toward totalTime at 80 seconds per second,
     * so penalties appear to spin up quickly.
     */
    public float elapsedSeconds;
    public Table factTable;
    public int lineHeight;
    public float labelRadius;
    public int seconds;
    public int minutes;
    public int hours;
    public float pulseAlpha;
    /**
     * Read from the graphics system when the object is built; resize reads it again.
     */
    public int screenWidth = Gdx.graphics.getWidth();
    public int screenHeight;
    public int halfScreenWidth;
    public int halfScreenHeight;
    /**
     * Holds the full screen width and height; secondaryPoint holds half of each.
     */
    public Vector2 centerPoint;
    public Vector2 secondaryPoint;
    /**
     * Layout sizes taken from the screen width. For a 1080-pixel width: iconSize 56, fontSize 32,
     * smallPad 9, mediumPad 45, largePad 22, bigPad 108.
     */
    public final int iconSize;
    public final int fontSize;
    public final int smallPad;
    public final int mediumPad;
    public final int largePad;
    public final int bigPad;
    public int titleHeight;
    public int tableWidth;
    public int sidePanelWidth;
    public int contentGap;
    public final int cardHeight;
    /**
     * Textures made on the fly, such as the progress bar fill, which disposeAll frees.
     */
    public Array<Disposable> disposables;
    /**
     * Seconds of animation time. Starting at 15 only offsets the backdrop angle and the first
     * focus frame; render adds the capped delta each frame.
     */
    public float stateTime;
    /**
     * True once the last country is done; render then stops the round timers and shows the end
     * phases.
     */
    public boolean gameFinished;
    /**
     * True while the result panels are on screen. Together with gameFinished it selects render's
     * pulse phase (false) or its orbiting camera phase (true).
     */
    public boolean resultShown;
    /**
     * True while the player may search and tap; only then do the timers advance and the focus
     * animation draw.
     */
    public boolean roundActive;
    public boolean newHighscore;
    /**
     * True from the start of showGameComplete until its buttons become touchable.
     */
    public boolean completed;
    public GeoDatabase database;
    public Array<CountryBody> countries;
    /**
     * Solved or revealed countries; render labels only these.
     */
    public Array<CountryBody> visitedCountries;
    public Array<CountryActor> mapBoundaries;
    /**
     * Boundary outlines looked up by the name "bound_" plus a country code to recolour them with
     * the country's highlight.
     */
    public Array<CountryActor> boundaryActors;
    /**
     * Boundary outline currently recoloured, or null. A non-null value also makes render draw the
     * highlighted pair a second time.
     */
    public CountryActor boundaryModel;
    public Array<ModelInstance> decorations;
    /**
     * Points earned so far. Each correct pick adds the ceiling of timeLimit, a run with no
     * failures adds 200 at the end, and saveFinalScore clamps the total to maxPoints.
     */
    public float totalPoints;
    /**
     * Seconds spent on the current country. It is reset when the fact card arrives, grows during
     * the round, and wrong picks add 10 and a give-up adds 60.
     */
    public float totalElapsed;
    /**
     * Grace seconds before timeLimit starts to fall. showNextFact sets it to 10 and render counts
     * it down to exactly zero.
     */
    public float delayTimer;
    /**
     * Points still available for the current country. It starts at 60, falls one per second after
     * the grace period, each wrong pick takes 10, and it never drops below 10 except when a
     * give-up sets it to zero.
     */
    public float timeLimit;
    /**
     * Countdown value on the HUD. render lowers it toward timeLimit at 80 per second, and the aura
     * draws it while it is above zero.
     */
    public float countdownValue;
    /**
     * Mean seconds per country to one decimal, computed in saveFinalScore. It stays -1 if no
     * country was counted.
     */
    public float bestTime;
    public float progress;
    /**
     * Wrong taps add 1 and each give-up adds 5; zero at the end earns the bonus and the medal.
     */
    public int failCount;
    /**
     * Countries finished so far; remainingCount falls by one on each finish, and zero there ends
     * the game.
     */
    public int countryCount;
    public int remainingCount;
    public int playerRank;
    public boolean noFailures;
    public Vector3 tempVector;
    public Vector3 tempTarget;
    public final Table hudTable;
    public final Table timerTable;
    public Table pointsTable;
    public final float padSmall;
    public final float pad;
    public final float padLarge;
    public float animDuration;
    public int spacing;
    /**
     * Panels slide by one full screen width, so an offset of slideDistance puts a panel just
     * outside the screen.
     */
    public float slideDistance;
    public float slideY;
    /**
     * render's pulse alpha is clamp(2 * sin(stateTime * 3) + 0.5, 0, 1), so it rests at 0 or 1
     * much of the time and crosses quickly in between.
     */
    public float pulseSpeed;
    public ColorAttribute highlightModel;
    public float pulseAmplitude;
    public final Vector3 cameraVelocity;
    public final Table actionButtons;
    public final Table mapTable;
    public final int mapRowHeight;
    public Table indicatorTable;
    public Table hudPanel;
    /**
     * Bar value the gold label counts toward in render; setShownPoints updates it.
     */
    public int displayedPoints;
    public final Container progressFrame;
    public final Table progressRow;
    public final Container progressFill;
    public final Table progressLabels;
    /**
     * Integer total after the latest correct pick; the HUD points label counts up to it.
     */
    public int shownPoints;
    /**
     * Path of the arms texture loaded last, which showNextFact unloads before loading the next
     * one.
     */
    public FileHandle textureName;
    public ScreenManager screenManager;
    public String playerName;
    /**
     * Continent code. It picks the region settings, names the per-continent users table, and
     * limits map labels to countries of this continent.
     */
    public String countryCode;
    /**
     * RGB channels of the region colour, packed into a vector and handed to the aura renderer.
     */
    public Vector3 startPosition;
    /**
     * First camera position; show later rescales it to twice the default zoom distance along the
     * same direction.
     */
    public Vector3 targetPosition;
    /**
     * Point cap for the region. It is the clamp for totalPoints and the range of the result
     * progress bar.
     */
    public int maxPoints;
    public Stage stage;
    public Stack rootStack;
    public float smallGap;
    /**
     * Side of the square HUD corner areas, a quarter of the screen width.
     */
    public float cornerSize;
    public Vector2 topLeftPoint;
    public float labelOffset;
    public Vector2 topRightPoint;
    /**
     * Lower-left corner of a square of side 0.6 × cornerSize centred on topRightPoint, where
     * render draws the focus animation.
     */
    public float triangleMinX;
    public float triangleMinY;
    public float triangleSize;
    public AuraRenderer6 rightAuraRenderer;

    /**
     * Works out all layout sizes from the screen, picks the region settings from the continent
     * code, and builds the stage and the aura renderer. Cameras, batches, HUD actors and input
     * come later in show().
     */
    public GameScreen5(ScreenManager screenManager, String playerName, String countryCode) {
        int height = screenHeight = Gdx.graphics.getHeight();
        int width = this.screenWidth;
        // Stays 2 for "au", which is the only case that leaves it unchanged.
        int regionIndex = 2;
        halfScreenWidth = width / 2;
        halfScreenHeight = height / 2;
        centerPoint = new Vector2(this.screenWidth, screenHeight);
        secondaryPoint = new Vector2(halfScreenWidth, halfScreenHeight);
        iconSize = screenWidth / 19;
        fontSize = (int) ((float) screenWidth * 0.03F);
        smallPad = screenWidth / 120;
        mediumPad = screenWidth / 24;
        largePad = screenWidth / 48;
        bigPad = screenWidth / 10;
        titleHeight = screenWidth / 10;
        // Width of the completion table's column. For width 1080 it is 1080 − 4 × 45 = 900, so a
        // table placed at x = 2 × mediumPad sits centred.
        int contentWidth = tableWidth = screenWidth - mediumPad * 4;
        sidePanelWidth = (int) ((float) screenWidth * 0.28F);
        contentGap = contentWidth;
        cardHeight = (int) ((float) screenWidth * 0.6F);
        disposables = new Array<>();
        stateTime = 15.0F;
        gameFinished = false;
        resultShown = false;
        roundActive = false;
        newHighscore = false;
        completed = false;
        database = GeoDatabase.instance;
        countries = new Array<>();
        visitedCountries = new Array<>();
        mapBoundaries = new Array<>();
        boundaryActors = new Array<>();
        boundaryModel = null;
        decorations = new Array<>();
        totalPoints = 0.0F;
        totalElapsed = 0.0F;
        delayTimer = 0.0F;
        timeLimit = 60.0F;
        countdownValue = 60.0F;
        bestTime = -1.0F;
        progress = 0.0F;
        failCount = 0;
        countryCount = 0;
        remainingCount = 0;
        playerRank = 0;
        noFailures = false;
        tempVector = new Vector3();
        tempTarget = new Vector3();
        hudTable = new Table();
        timerTable = new Table();
        pointsTable = new Table();
        padSmall = 2.0F;
        pad = 4.5F;
        padLarge = 6.0F;
        animDuration = 0.3F;
        spacing = 4;
        slideDistance = this.screenWidth;
        slideY = 0.0F;
        pulseSpeed = 3.0F;
        highlightModel = new ColorAttribute(ColorAttribute.Diffuse);
        pulseAmplitude = 2.0F;
        cameraVelocity = new Vector3();
        actionButtons = new Table();
        mapTable = new Table();
        mapRowHeight = this.screenWidth / 19;
        indicatorTable = new Table();
        hudPanel = new Table();
        displayedPoints = 0;
        progressFrame = new Container<>();
        progressRow = new Table();
        progressFill = new Container<>();
        progressLabels = new Table();
        shownPoints = 0;
        textureName = new FileHandle("");

        this.screenManager = screenManager;
        this.playerName = playerName;
        this.countryCode = countryCode;
        // Codes not listed map to -1, which falls to the gold default branch below.
        switch (countryCode) {
            case "af":
                regionIndex = 0;
                break;
            case "as":
                regionIndex = 1;
                break;
            case "au":
                break;
            case "eu":
                regionIndex = 3;
                break;
            case "na":
                regionIndex = 4;
                break;
            case "sa":
                regionIndex = 5;
                break;
            default:
                regionIndex = -1;
                break;
        }
        // Cases 5 and default do not assign a cap and keep this 860.
        int regionMaxPoints = 860;
        Color color;
        switch (regionIndex) {
            case 0:
                color = UiConstants.paleYellow;
                this.startPosition = new Vector3(color.r, color.g, color.b);
                this.targetPosition = new Vector3(71.0F, -5.0F, -23.0F);
                regionMaxPoints = 3225;
                break;
            case 1:
                color = UiConstants.violetBlue;
                this.startPosition = new Vector3(color.r, color.g, color.b);
                this.targetPosition = new Vector3(0.0F, 36.0F, -75.0F);
                regionMaxPoints = 2895;
                break;
            case 2:
                color = UiConstants.mint;
                this.startPosition = new Vector3(color.r, color.g, color.b);
                this.targetPosition = new Vector3(-61.0F, -30.0F, -31.0F);
                regionMaxPoints = 970;
                break;
            case 3:
                color = Color.CYAN;
                this.startPosition = new Vector3(color.r, color.g, color.b);
                this.targetPosition = new Vector3(42.0F, 45.0F, -10.0F);
                regionMaxPoints = 2675;
                break;
            case 4:
                color = UiConstants.coral;
                this.startPosition = new Vector3(color.r, color.g, color.b);
                this.targetPosition = new Vector3(3.0F, 31.0F, 57.0F);
                regionMaxPoints = 1575;
                break;
            case 5:
                color = UiConstants.orangeBright;
                this.startPosition = new Vector3(color.r, color.g, color.b);
                this.targetPosition = new Vector3(41.0F, -21.0F, 77.0F);
                break;
            default:
                color = UiConstants.gold;
                this.startPosition = new Vector3(color.r, color.g, color.b);
                this.targetPosition = new Vector3(0.0F, 36.0F, -75.0F);
                break;
        }
        this.maxPoints = regionMaxPoints;

        // The stretch viewport keeps stage units equal to the startup screen pixels that all the
        // sizes above were computed from.
        stage = new Stage(new StretchViewport(this.screenWidth, screenHeight));
        rootStack = new Stack();
        hudTable.setFillParent(true);
        rootStack.addActor(hudTable);
        stage.addActor(rootStack);
        rootStack.setFillParent(true);
        // Drawing once makes the tables run their layout.
        stage.draw();

        smallGap = screenWidth * 0.18F;
        cornerSize = screenWidth * 0.25F;

        // Centre of the top-left corner square, inset by 1% of the width from both edges. With
        // width 1080 and height 1920 it is (145.8, 1774.2).
        topLeftPoint = new Vector2(cornerSize * 0.5F + screenWidth * 0.01F, screenHeight - cornerSize * 0.5F - screenWidth * 0.01F);

        labelOffset = screenWidth * 0.12F;

        // Centre of the top-right corner square, mirrored from topLeftPoint with the same inset.
        Vector2 rightPoint = new Vector2(screenWidth - cornerSize * 0.5F - screenWidth * 0.01F,
                screenHeight - cornerSize * 0.5F - screenWidth * 0.01F);
        topRightPoint = rightPoint;
        triangleMinX = rightPoint.x - cornerSize * 0.3F;
        triangleMinY = rightPoint.y - 0.3F * cornerSize;
        triangleSize = 0.6F * cornerSize;

        // The renderer takes both corner centres, the corner size and the region colour vector.
        rightAuraRenderer = new AuraRenderer6(hudCamera, topLeftPoint, rightPoint, cornerSize, startPosition);
    }

    /**
     * Static accessors used by the anonymous callbacks. Some return a field with a different name:
     * this one returns hudTable, not timerTable.
     */
    public static Table getTimerTable(GameScreen5 screen) {
        return screen.hudTable;
    }

    public static TextButton getDiscoverButton(GameScreen5 screen) {
        return screen.discoverButton;
    }

    public static Label getElapsedLabel(GameScreen5 screen) {
        return screen.elapsedLabel;
    }

    /**
     * Returns hudPanel, the small round-counter panel at the top right.
     */
    public static Table getHudTable(GameScreen5 screen) {
        return screen.hudPanel;
    }

    /**
     * Returns returnMenuButton from the completion table.
     */
    public static TextButton getReturnButton(GameScreen5 screen) {
        return screen.returnMenuButton;
    }

    /**
     * Returns returnButton, the top button built in buildResultPanel.
     */
    public static TextButton getShowResultButton(GameScreen5 screen) {
        return screen.returnButton;
    }

    public static TextButton getShowButton(GameScreen5 screen) {
        return screen.showButton;
    }

    public static Container getOverlay(GameScreen5 screen) {
        return screen.overlay;
    }

    public static Label getMedalLabel(GameScreen5 screen) {
        return screen.medalLabel;
    }

    /**
     * Returns bonusLabel, the "+200" text beside the progress bar.
     */
    public static Label getFactLabel(GameScreen5 screen) {
        return screen.bonusLabel;
    }

    public static ProgressBar getProgressBar(GameScreen5 screen) {
        return screen.progressBar;
    }

    /**
     * Sets displayedPoints, the gold label's target; it does not change shownPoints.
     */
    public static int setShownPoints(GameScreen5 screen, int points) {
        screen.displayedPoints = points;
        return points;
    }

    /**
     * Returns completedLabel, the completion title.
     */
    public static Label getPointsLabel(GameScreen5 screen) {
        return screen.completedLabel;
    }

    /**
     * Resizes both cameras to the new size. The backdrop square is rebuilt only once the skin is
     * loaded, because resizeSpace reads a region from it; the stage viewport is re-centred last.
     */
    @Override
    public void resize(int width, int height) {
        screenWidth = Gdx.graphics.getWidth();
        screenHeight = Gdx.graphics.getHeight();
        PerspectiveCamera camera = perspectiveCamera;
        float viewportWidth = camera.viewportWidth = (float) width;
        float viewportHeight = camera.viewportHeight = (float) height;
        camera.update();
        OrthographicCamera orthoCamera = hudCamera;
        orthoCamera.viewportWidth = viewportWidth;
        orthoCamera.viewportHeight = viewportHeight;
        orthoCamera.update();
        if (assets.assets.isLoaded("skins/sbs/sbs-skin.json")) {
            resizeSpace(width, height);
        }

        stage.getViewport().update(width, height, true);
    }

    /**
     * Builds the whole play HUD: the corner timer and indicator, the round panel, the map row,
     * elapsed time, points, pop-up labels and the bottom fact card. show() calls it after the
     * assets are ready and before pickNextCountry, which fills these actors.
     */
    public final void hudHint() {
        hudTable.addActor(this.timerTable);
        // timerTable fills the top-left corner square.
        this.timerTable.setBounds(screenWidth * 0.01F, (float) screenHeight - cornerSize - screenWidth * 0.01F, cornerSize, cornerSize);

        Actor coinIcon = new Label("C", assets.skin, "icons");
        Color gold = UiConstants.gold;
        coinIcon.setColor(gold);
        timerTable.add(coinIcon).padRight(smallPad);

        this.timeLabel = new Label("" + (int) countdownValue, this.assets.skin, "time");
        this.timerTable.add(this.timeLabel);

        hudTable.addActor(this.indicatorTable);

        // The indicator is a square 0.32 × cornerSize wide with its lower-left corner 0.34 ×
        // cornerSize into the corner square, which puts it at the square's centre.
        this.indicatorTable.setBounds(0.34F * cornerSize + screenWidth * 0.01F, screenHeight - 0.66F * cornerSize - screenWidth * 0.01F,
                cornerSize * 0.32F, cornerSize * 0.32F);

        Container leftBar = new Container<>();
        leftBar.setBackground(assets.skin.getDrawable("soft_transparent"));

        Container rightBar = new Container<>();
        rightBar.setBackground(assets.skin.getDrawable("soft_transparent"));

        // Two translucent bars with an empty growing cell between them split the indicator into
        // three equal columns.
        this.indicatorTable.add(leftBar).grow();
        this.indicatorTable.add().grow();
        this.indicatorTable.add(rightBar).grow();

        blinkHud();
        hudTable.addActor(this.hudPanel);
        // Alignment 1 centres the panel on the top-right corner point. It stays hidden until a
        // pick or a give-up shows it.
        this.hudPanel.setPosition(topRightPoint.x, topRightPoint.y, 1);

        roundLabel = new Label("" + this.countryCount, this.assets.skin, "small-soft-transparent");
        hudPanel.add(roundLabel);

        this.hudPanel.row();
        Container separator = new Container<>();
        separator.setBackground(assets.skin.getDrawable("soft_transparent"));
        hudPanel.add(separator).height(screenWidth / 360).growX();
        this.hudPanel.row();
        // The rank is read once here and never refreshed.
        hudPanel.add(new Label(" " + playerRank + " ", assets.skin, "small-soft-transparent"));

        hudPanel.setVisible(false);

        hudTable.top();
        hudTable.add(this.mapTable).height(this.mapRowHeight).padTop(this.largePad).padBottom(this.largePad);
        hudTable.row();
        Table table = new Table();
        hudTable.add(table);

        (this.elapsedLabel = new Label("", this.assets.skin, "small")).setColor(UiConstants.paleYellow2);
        // Splits the shown seconds into hours, minutes and seconds. Without hours the format skips
        // argument 1: 125 seconds shows "02:05", and 3725 shows "1:02:05".
        this.seconds = (int) this.elapsedSeconds;
        this.minutes = this.seconds / 60 % 60;
        this.hours = this.seconds / 3600;
        this.seconds %= 60;
        this.timeString = this.hours == 0 ? String.format("%2$02d:%3$02d",
                this.hours, this.minutes, this.seconds) : String.format("%1$d:%2$02d:%3$02d", this.hours, this.minutes, this.seconds);
        this.elapsedLabel.setText(this.timeString);
        table.add(this.elapsedLabel).center();
        hudTable.row();

        hudTable.add(pointsTable).padTop(largePad);

        Actor pointsIcon = new Label("C", assets.skin, "icons");
        pointsIcon.setColor(gold);
        pointsTable.add(pointsIcon).padRight(smallPad);
        pointsLabel = new Label("" + (int) animatedPoints, this.assets.skin, "time");
        pointsTable.add(this.pointsLabel);

        hudTable.row();

        Color white = Color.WHITE;
        // Per-country result line. It stays hidden until onCountryPicked or collapse fades it in.
        countryTimeLabel = new Label("EMPTY", new Label.LabelStyle(assets.fonts.labelFont, white));
        Color paleRose = UiConstants.paleRose;
        countryTimeLabel.setColor(paleRose);
        hudTable.add(countryTimeLabel);
        countryTimeLabel.setVisible(false);

        (maxPointsLabel = new Label("", new Label.LabelStyle(assets.fonts.labelFont, white))).setColor(UiConstants.paleYellow);
        maxPointsLabel.setAlignment(1);
        maxPointsLabel.setWidth(screenWidth);
        hudTable.addActor(maxPointsLabel);
        maxPointsLabel.setPosition(screenWidth / 2, screenHeight / 2 + mediumPad * 3, 1);
        maxPointsLabel.setVisible(false);

        plusBonusTable = new Table();
        Actor bonusIcon = new Label("C", assets.skin, "icons");
        bonusIcon.setColor(gold);
        plusBonusTable.add(bonusIcon).padRight(smallPad);
        plusBonusTable.add(new Label("+200", assets.skin, "time"));
        hudTable.addActor(plusBonusTable);
        plusBonusTable.setPosition(screenWidth / 2, screenHeight / 2 + mediumPad * 5, 1);
        plusBonusTable.setVisible(false);

        // A bottom-aligned wrapper in the root stack keeps the fact card at the screen bottom,
        // above the HUD table.
        Table panelWrapper = new Table();
        rootStack.addActor(panelWrapper);
        (factPanel = new Table()).setVisible(false);
        factPanel.setBackground(assets.skin.getDrawable("tint"));

        panelWrapper.pad(largePad);

        panelWrapper.bottom();

        panelWrapper.add(factPanel)
                .expandX()
                .fill()
                .space(spacing);

        // внутренняя вёрстка: картинка + тексты
        this.stage.draw();
        Table detailsRow = new Table();
        detailsRow.pad(this.largePad);
        // The top 40% of cardHeight holds the arms image and name/population; the fact text goes
        // in the row below.
        factPanel.add(detailsRow).height(this.cardHeight * 0.4F).expandX().fill();
        factPanel.row();
        (this.factTable = new Table()).padLeft(largePad).padRight(largePad).padBottom(largePad);
        this.factPanel.add(this.factTable).grow();

        (armImage = new Image(assets.skin.getRegion("clear"))).setScaling(Scaling.fillY);
        detailsRow.add(armImage).height(this.cardHeight * 0.4F - (this.largePad * 2)).padRight(largePad);

        Table infoTable = new Table();
        detailsRow.add(infoTable).height(this.cardHeight * 0.4F - (this.largePad * 2));
        infoTable.add(countryNameLabel = new Label("", new Label.LabelStyle(assets.fonts.titleFont, white))).height(iconSize).colspan(2).padBottom(largePad);
        infoTable.row();
        Actor popIcon = new Label("k", assets.skin, "icons");
        popIcon.setColor(UiConstants.skyBlue);
        infoTable.add(popIcon).height(iconSize).right().padRight(largePad);
        infoTable.add(populationLabel = new Label("0", new Label.LabelStyle(assets.fonts.countFont, paleRose))).height(iconSize).left();
        // Style for the fact text labels that showNextFact creates for each country.
        Label.LabelStyle style = new Label.LabelStyle();
        labelStyle = style;
        style.font = assets.fonts.countFont;
        style.fontColor = UiConstants.factTextColor;
    }

    /**
     * Starts an endless 11-second cycle: the timer is shown and the indicator hidden, then after 5
     * seconds each fades to the other over 0.5 seconds, and back. Earlier actions are kept, so
     * callers use hideCountdown first when they need a single cycle.
     */
    public void blinkHud() {
        timerTable.addAction(Actions.fadeIn(0.0F));
        indicatorTable.addAction(Actions.fadeOut(0.0F));
        timerTable.addAction(Actions.forever(Actions.sequence(Actions.delay(5.0F), Actions.fadeOut(0.5F), Actions.delay(5.0F), Actions.fadeIn(0.5F))));
        indicatorTable.addAction(Actions.forever(Actions.sequence(Actions.delay(5.0F), Actions.fadeIn(0.5F), Actions.delay(5.0F), Actions.fadeOut(0.5F))));
    }

    /**
     * Handles a tapped country. A correct tap scores the ceiling of timeLimit, removes the country
     * from picking, stores its stats and schedules the next step. A wrong tap adds 10 seconds,
     * cuts the available points, counts a failure and resumes the round after 1 second.
     */
    public final void onCountryPicked(btCollisionObject gameObject) {
        // Each collision object carries its CountryBody as user data.
        pickedCountry = (CountryBody) gameObject.userData;
        hideLastLabel();

        // Keeps the next-country delay below at exactly 2 seconds.
        this.elapsedTime = 0.0F;
        // Identity check against the target; the wrong branch below highlights the tapped country
        // instead.
        if (pickedCountry == currentCountry) {
            GameScreen9.SoundPlayer sounds = this.assets.sounds;
            sounds.playSound(sounds.rightSound);
            this.assets.tintSplashEmitter(UiConstants.mint);
            this.assets.splashEmitter.start();
            (highlightModel = (ColorAttribute) pickedCountry.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.rightHighlight);

            // If several boundaries match, the last one wins as boundaryModel.
            Iterator iterator = boundaryActors.iterator();
            while (iterator.hasNext()) {
                CountryActor actor = (CountryActor) iterator.next();
                if (actor.name.equals("bound_" + currentCountry.code)) {
                    boundaryModel = actor;
                    ((ColorAttribute) actor.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.mint);
                }
            }

            // Solving removes the collision object and frees it, so a second tap cannot hit this
            // country.
            CountryBody picked = pickedCountry;
            picked.solved = true;
            visitedCountries.add(picked);
            collisionWorld.removeCollisionObject(pickedCountry.collisionObject);
            pickedCountry.collisionObject.dispose();
            pickedCountry.collisionObject = null;

            // Reads this country's fail count and its running average from the player's table.
            if ((queryResult = database.rawQuery("SELECT fom_cont_fails, fom_avg_fails FROM " + userTable()
                    + " WHERE _id = '" + pickedCountry.code + "'")).next()) {
                int cnt = queryResult.getInt(0);
                float prevAvg = queryResult.getFloat(1);

                float newAvg;
                // Если prevAvg < 0, считаем только текущую попытку
                if (prevAvg < 0.0F) {
                    newAvg = cnt;
                } else {
                    newAvg = new BigDecimal((prevAvg + cnt) * 0.5F)
                            .setScale(2, BigDecimal.ROUND_HALF_UP)
                            .floatValue();
                    if (newAvg < 0.45F) {
                        newAvg = 0.0F;
                    }
                }

                final String updateSql =
                        "UPDATE " + userTable() + " " +
                                "SET fom_cont_time = " + (int) totalElapsed +
                                ", fom_avg_fails = " + newAvg +
                                " WHERE _id = '" + pickedCountry.code + "'";

                database.execute(updateSql);
            }

            // This format has no leading zero on the minutes: 75 seconds shows "1:15".
            int timeSeconds = (int) totalElapsed;
            int minutes = (timeSeconds / 60) % 60;
            int hours = timeSeconds / 3600;
            int seconds = timeSeconds % 60;

            String formattedTime = hours == 0
                    ? String.format("%2$d:%3$02d", hours, minutes, seconds)
                    : String.format("%1$d:%2$02d:%3$02d", hours, minutes, seconds);
            countryTimeText = currentCountry.name + ": " + formattedTime;

            countryTimeLabel.clearActions();
            countryTimeLabel.setText(countryTimeText);
            Color color;
            // Colour by time spent: under 40 s mint, under 80 s pale yellow, otherwise orange.
            if (totalElapsed < 40.0F) {
                color = UiConstants.mint;
            } else if (totalElapsed < 80.0F) {
                color = UiConstants.paleYellow;
            } else {
                color = UiConstants.orangeBright;
            }
            countryTimeLabel.setColor(color);
            // The label shows for 2 seconds in all: 0.25 s fade-in, 0.75 s hold, 1 s fade-out.
            this.countryTimeLabel.addAction(Actions.sequence(Actions.fadeOut(0.0F), Actions.show(), Actions.fadeIn(0.25F), Actions.delay(0.75F), Actions.fadeOut(1.0F), Actions.hide()));

            countryCount++;
            remainingCount--;

            // The reward is the ceiling of the remaining points. With timeLimit 42.3 the player
            // gets 43, and the countdown snaps to 43 so render does not animate it down.
            int addedPoints = (int) Math.ceil(timeLimit);
            float added = addedPoints;
            shownPoints = (int) (totalPoints += added);
            countdownValue = added;
            timeLabel.setText("" + addedPoints);

            // Resets the corner blink so the fast blink below starts from a shown timer.
            hideCountdown();

            timerTable.addAction(BlinkActions.blink(BlinkActions.BlinkType.APPEAR_FAST_BLINK));
            this.updateProgress();
            this.roundLabel.setText("" + this.countryCount);

            // After 1.7 seconds the highlight goes back to navy, the boundary goes back to white,
            // and the fact card slides off to the right and hides.
            hudTable.addAction(Actions.sequence(Actions.delay(2.0F - this.animDuration), Actions.run(new Runnable() {
                @Override
                public void run() {
                    GameScreen5.this.highlightModel.color.set(UiConstants.navy);
                    ModelInstance boundary = GameScreen5.this.boundaryModel;
                    if (boundary != null) {
                        ((ColorAttribute) boundary.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.white);
                    }
                    GameScreen5.this.boundaryModel = null;
                    GameScreen5.this.pickedCountry = null;
                    GameScreen5.this.factPanel.addAction(Actions.sequence(Actions.moveBy(GameScreen5.this.slideDistance, GameScreen5.this.slideY, GameScreen5.this.animDuration, Interpolation.pow2Out), Actions.hide()));
                }
            })));
            Timer timer;
            Timer.Task task;
            // Picks the follow-up by what remains: 0 saves and shows the completion screen, 1
            // starts the heartbeat and the "LAST" notice, and more just moves to the next country.
            if (remainingCount == 0) {
                GameScreen9.SoundPlayer soundPlayer = assets.sounds;
                soundPlayer.stopSound(soundPlayer.heartbeatSound);
                inputMultiplexer.removeProcessor(cameraController);
                // Drops the fractional seconds before they are stored and shown.
                totalTime = (int) totalTime;
                saveFinalScore();
                timer = Timer.instance();
                task = new Timer.Task() {
                    @Override
                    public void run() {
                        GameScreen5.this.gameFinished = true;
                        GameScreen5.this.showGameComplete();
                    }
                };
            } else if (remainingCount == 1) {
                // Последний
                timer = Timer.instance();
                task = new Timer.Task() {
                    @Override
                    public void run() {
                        GameScreen9.SoundPlayer soundPlayer = assets.sounds;
                        soundPlayer.loopSound(soundPlayer.heartbeatSound);
                        hideLastLabel();
                        blinkHud();
                        pickNextCountry();
                        maxPointsLabel.setVisible(true);
                        maxPointsLabel.setText(assets.assetsBundle.get("LAST"));
                        maxPointsLabel.addAction(BlinkActions.blink(BlinkActions.BlinkType.DISAPPEAR_GENTLY_BLINK));
                    }
                };
            } else {
                timer = Timer.instance();
                task = new Timer.Task() {
                    @Override
                    public void run() {
                        blinkHud();
                        pickNextCountry();
                    }
                };
            }
            timer.scheduleTask(task, this.elapsedTime + 2.0F);
        } else {
            // Wrong tap.
            GameScreen9.SoundPlayer sounds = assets.sounds;
            sounds.playSound(sounds.failSound);
            this.assets.tintSplashEmitter(UiConstants.red);
            this.assets.splashEmitter.start();

            if (this.settings.vibrationEnabled) {
                Gdx.input.vibrate(300);
            }

            // Marks the target as failed, not the tapped country; the completion screen later
            // recolours failed targets.
            currentCountry.failed = true;

            // Penalty: 10 seconds on both clocks and 10 points off, with a floor of 10. For
            // example, 35 becomes 25, and 15 becomes 10.
            this.totalElapsed += 10.0F;
            totalTime += 10.0F;
            this.timeLimit = Math.max(10.0F, this.timeLimit - 10.0F);

            // The elapsed time flashes red and then returns to its normal colour.
            elapsedLabel.clearActions();
            elapsedLabel.setColor(Color.RED);
            BlinkActions.BlinkType dangerBlink = BlinkActions.BlinkType.DISAPPEAR_DANGER_BLINK;
            this.elapsedLabel.addAction(Actions.sequence(BlinkActions.blink(dangerBlink), Actions.fadeIn(0.0F), Actions.run(new Runnable() {
                @Override
                public void run() {
                    GameScreen5.getElapsedLabel(GameScreen5.this).setColor(UiConstants.paleYellow2);
                }
            })));

            hideCountdown();
            this.timerTable.addAction(Actions.sequence(BlinkActions.blink(dangerBlink), Actions.run(new Runnable() {
                @Override
                public void run() {
                    blinkHud();
                }
            })));

            (highlightModel = (ColorAttribute) pickedCountry.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.raspberry);
            Iterator iterator = boundaryActors.iterator();
            while (iterator.hasNext()) {
                CountryActor actor = (CountryActor) iterator.next();
                if (actor.name.equals("bound_" + pickedCountry.code)) {
                    boundaryModel = actor;
                    ((ColorAttribute) actor.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.raspberry);
                }
            }
            // After 1 second the tapped country turns teal, the boundary goes back to white, and
            // the round resumes with panning on, undoing what pickAt switched off.
            Timer.instance().scheduleTask(new Timer.Task() {
                @Override
                public void run() {
                    GameScreen5.this.highlightModel.color.set(UiConstants.teal);
                    ModelInstance boundary = GameScreen5.this.boundaryModel;
                    if (boundary != null) {
                        ((ColorAttribute) boundary.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.white);
                    }
                    GameScreen5.this.boundaryModel = null;
                    GameScreen5.this.pickedCountry = null;
                    GameScreen5.this.roundActive = true;
                    getHudTable(GameScreen5.this).setVisible(false);
                    GameScreen5.this.cameraController.allowPan = true;
                }
            }, 1.0F);
            ++this.failCount;

            // Adds one stored failure to the target country.
            this.database.execute("UPDATE " + userTable() + " SET fom_cont_fails = fom_cont_fails + 1 WHERE _id = '" + currentCountry.code + "'");
        }
    }

    /**
     * Stops both corner cycles and snaps to timer shown, indicator hidden. act(0) applies the
     * zero-length fades at once rather than on the next frame.
     */
    public void hideCountdown() {
        timerTable.clearActions();
        indicatorTable.clearActions();

        timerTable.addAction(Actions.fadeIn(0.0F));
        indicatorTable.addAction(Actions.fadeOut(0.0F));

        this.stage.act(0.0F);
    }

    /**
     * Brings the result panels back after hideResultButtons moved them out: each moves by
     * slideDistance in the opposite direction. Globe dragging is removed from input, and the two
     * buttons become touchable after 0.5 seconds, once the slides finish.
     */
    public void showResultButtons() {
        this.highlightModel.color.set(UiConstants.navy);

        this.inputMultiplexer.removeProcessor(this.cameraController);
        this.resultShown = true;

        this.countriesPanel.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(this.slideDistance, this.slideY, this.animDuration, Interpolation.pow2Out)));
        this.statsPanel.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-this.slideDistance, this.slideY, this.animDuration, Interpolation.pow2Out)));
        this.medalPanel.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(this.slideDistance, this.slideY, this.animDuration, Interpolation.pow2Out)));
        this.discoverButton.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-this.slideDistance, this.slideY, this.animDuration, Interpolation.pow2Out)));
        this.returnMenuButton.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(this.slideDistance, this.slideY, this.animDuration, Interpolation.pow2Out)));
        this.progressFrame.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-this.slideDistance, this.slideY, this.animDuration, Interpolation.pow2Out)));
        this.progressRow.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-this.slideDistance, this.slideY, this.animDuration, Interpolation.pow2Out)));
        this.progressFill.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-this.slideDistance, this.slideY, this.animDuration, Interpolation.pow2Out)));
        this.progressLabels.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-this.slideDistance, this.slideY, this.animDuration, Interpolation.pow2Out)));
        SequenceAction sequence = Actions.sequence();
        sequence.addAction(Actions.delay(this.animDuration + 0.2F));
        sequence.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                Touchable enabled = Touchable.enabled;
                GameScreen5.getDiscoverButton(GameScreen5.this).setTouchable(enabled);
                GameScreen5.getReturnButton(GameScreen5.this).setTouchable(enabled);
            }
        }));
        this.stage.addAction(sequence);
    }

    /**
     * Slides every result panel a screen width off to its side so the globe can be inspected. It
     * then brings the return and show buttons into view, enables them after 0.8 seconds, and gives
     * camera dragging back to the input chain.
     */
    public void hideResultButtons() {
        Touchable disabled = Touchable.disabled;
        this.discoverButton.setTouchable(disabled);
        this.returnMenuButton.setTouchable(disabled);
        this.resultShown = false;
        this.countriesPanel.addAction(Actions.sequence(Actions.delay(0.2F), Actions.run(new Runnable() {
            @Override
            public void run() {
                GameScreen9.SoundPlayer sounds = GameScreen5.this.assets.sounds;
                sounds.playSound(sounds.slideSound);
            }
        }), Actions.moveBy(-this.slideDistance, this.slideY, this.animDuration, Interpolation.pow2Out)));
        this.statsPanel.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(this.slideDistance, this.slideY, this.animDuration, Interpolation.pow2Out)));
        this.medalPanel.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-this.slideDistance, this.slideY, this.animDuration, Interpolation.pow2Out)));
        this.discoverButton.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(this.slideDistance, this.slideY, this.animDuration, Interpolation.pow2Out)));
        this.returnMenuButton.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-this.slideDistance, this.slideY, this.animDuration, Interpolation.pow2Out)));
        this.progressFrame.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(this.slideDistance, this.slideY, this.animDuration, Interpolation.pow2Out)));
        this.progressRow.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(this.slideDistance, this.slideY, this.animDuration, Interpolation.pow2Out)));
        this.progressFill.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(this.slideDistance, this.slideY, this.animDuration, Interpolation.pow2Out)));
        this.progressLabels.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(this.slideDistance, this.slideY, this.animDuration, Interpolation.pow2Out)));
        // These moves undo the offsets showGameComplete gave the two buttons, bringing them back
        // into their rows.
        this.returnButton.addAction(Actions.sequence(Actions.delay(this.animDuration + 0.2F), Actions.moveBy(0.0F, -screenHeight / 12 - largePad, this.animDuration, Interpolation.pow2Out)));
        this.showButton.addAction(Actions.sequence(Actions.delay(this.animDuration + 0.2F), Actions.moveBy(0.0F, screenHeight / 12 + largePad, this.animDuration, Interpolation.pow2Out)));
        SequenceAction sequence = Actions.sequence();
        sequence.addAction(Actions.delay(this.animDuration * 2.0F + 0.2F));
        sequence.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                Touchable enabled = Touchable.enabled;
                GameScreen5.getShowResultButton(GameScreen5.this).setTouchable(enabled);
                GameScreen5.getShowButton(GameScreen5.this).setTouchable(enabled);
            }
        }));
        this.stage.addAction(sequence);
        this.inputMultiplexer.addProcessor(this.cameraController);
    }

    /**
     * Builds a full-screen overlay with a return button at the top, an empty expanding row, and a
     * show-results button at the bottom. Both start untouchable and out of view until
     * hideResultButtons brings them in.
     */
    public void buildResultPanel() {
        this.rootStack.addActor(this.actionButtons);
        this.actionButtons.setWidth(screenWidth);
        this.actionButtons.setHeight(screenHeight);

        (this.returnButton = new TextButton(this.assets.assetsBundle.get("RETURN_MENU"), this.assets.skin, "red-caps")).addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                if (GameScreen5.this.settings.vibrationEnabled) {
                    Gdx.input.vibrate(75);
                }

                GameScreen5.this.assets.winSound.b();
                GameScreen5.this.returnToMenu();
            }
        });
        Touchable disabled = Touchable.disabled;
        this.returnButton.setTouchable(disabled);
        this.actionButtons.add(this.returnButton).height(screenHeight / 12).fill().padRight(largePad).padLeft(largePad).padTop(largePad);
        this.actionButtons.row();
        this.actionButtons.add().expand();
        this.actionButtons.row();
        (this.showButton = new TextButton(this.assets.assetsBundle.get("SHOW_RESULT"), this.assets.skin, "cyan-caps")).addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                GameScreen5.getShowResultButton(GameScreen5.this).addAction(Actions.sequence(Actions.delay(0.2F), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        GameScreen9.SoundPlayer sounds = GameScreen5.this.assets.sounds;
                        sounds.playSound(sounds.clickSound);
                        if (GameScreen5.this.settings.vibrationEnabled) {
                            Gdx.input.vibrate(75);
                        }

                        GameScreen9.SoundPlayer soundPlayer = GameScreen5.this.assets.sounds;
                        soundPlayer.playSound(soundPlayer.slideSound);
                    }
                }), Actions.moveBy(0.0F, (float) (GameScreen5.this.screenHeight / 12 + GameScreen5.this.largePad), GameScreen5.this.animDuration, Interpolation.pow2Out)));
                GameScreen5.getShowButton(GameScreen5.this).addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(0.0F, (float) (-GameScreen5.this.screenHeight / 12 - GameScreen5.this.largePad), GameScreen5.this.animDuration, Interpolation.pow2Out)));
                GameScreen5.this.showResultButtons();
            }
        });
        this.showButton.setTouchable(disabled);
        this.actionButtons.add(this.showButton).height(screenHeight / 12).fill().padRight(largePad).padLeft(largePad).padBottom(largePad);
        this.stage.draw();
    }

    /**
     * Frees everything the screen owns: the assets (after which the field is null), the collision
     * world, each country, the made textures, the stage and the batches. hide() calls it, so
     * nothing may touch assets afterwards.
     */
    public void disposeAll() {
        this.assets.dispose();
        this.assets = null;
        this.collisionWorld.dispose();
        Iterator iterator = this.countries.iterator();

        while (iterator.hasNext()) {
            CountryBody country = (CountryBody) iterator.next();
            country.dispose();
        }
        this.countries.clear();

        Iterator disposableIterator = this.disposables.iterator();

        while (disposableIterator.hasNext()) {
            Disposable disposable = (Disposable) disposableIterator.next();
            disposable.dispose();
        }

        this.stage.dispose();
        hudBatch.dispose();
        spaceBatch.dispose();
        modelBatch.dispose();
        rightAuraRenderer.dispose();
    }

    /**
     * Result-view camera motion. While the orbit distance is below the default zoom, the camera
     * backs off along its view direction at 4 units per second; then it always orbits the Y axis
     * at 3 degrees per second.
     */
    public void updateCamera(float delta) {
        OrbitCameraController controller = this.cameraController;
        if (OrbitCameraController.cameraDistance < controller.defaultZoom) {
            cameraVelocity.set(perspectiveCamera.direction).scl(-4.0F * delta);

            perspectiveCamera.translate(cameraVelocity);
            this.cameraController.updateRotationSpeed();
            this.cameraController.updateCamera();
        }

        // Вращаем вокруг центра
        perspectiveCamera.rotateAround(Vector3.Zero, Vector3.Y, delta * -3.0F);

        perspectiveCamera.update();
    }

    /**
     * Fraction of countries finished. For example, 3 done and 7 left gives 0.3. The callers call
     * it after incrementing countryCount, so the denominator is at least 1.
     */
    public void updateProgress() {
        int count = this.countryCount;
        float value = progress = (float) count / (count + this.remainingCount);

        rightAuraRenderer.updateProgress(value);
    }

    /**
     * Computes the final figures and stores them once, when the last country is finished.
     */
    public void saveFinalScore() {
        int count = countryCount;
        // Mean seconds per country, truncated to one decimal. For example, 100 seconds over 3
        // countries gives 33.333, then 333, then 33.3.
        if (count > 0) {
            bestTime = (int) (totalTime * 1.0F / count * 10.0F) * 0.1F;
        }
        // A run with no failures earns 200 extra points before the cap is applied.
        if (failCount == 0) {
            noFailures = true;
            this.totalPoints += 200.0F;
        }
        this.totalPoints = MathUtils.clamp(this.totalPoints, 0.0F, maxPoints);
        // Single quotes in the player name are doubled so it stays inside the SQL string literal.
        if ((queryResult = database.rawQuery("SELECT fom_hscore_perc_time, fom_avg_perc_time, fom_hscore_points, fom_avg_fails, fom_hscore_fails FROM users_"
                + countryCode + " WHERE name = '" + playerName.replace("'", "''") + "'")).next()) {
            float highscoreTime = queryResult.getFloat(0);
            float avgTime = queryResult.getFloat(1);
            int highscorePoints = queryResult.getInt(2);
            float avgFails = queryResult.getFloat(3);
            int highscoreFails = queryResult.getInt(4);
            // Keeps the old high score before it may be replaced; showGameComplete uses it for the
            // title and the marker.
            rs = highscorePoints;
            float points = this.totalPoints;
            if ((int) points > highscorePoints) {
                highscorePoints = (int) points;
                highscoreTime = bestTime;
                newHighscore = true;
                highscoreFails = failCount;
            }
            // Running averages use the same rule as the per-country stats: take the mean with the
            // old value, or the new value alone if the stored one is negative. Time is rounded to
            // 1 decimal and failures to 2.
            float newAvgTime = avgTime < 0.0F ? bestTime : new BigDecimal((avgTime + bestTime) * 0.5F).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            float newAvgFails = avgFails < 0.0F ? failCount : new BigDecimal((avgFails + failCount) * 0.5F).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
            database.execute("UPDATE users_" + countryCode + " SET fom_over = 1, fom_time = " + (int) totalTime
                    + ", fom_timer = 0, fom_completed = fom_completed + 1, fom_hscore_points = " + highscorePoints
                    + ", fom_hscore_perc_time = " + highscoreTime + ", fom_avg_perc_time = " + newAvgTime
                    + ", fom_unfailing = fom_unfailing + " + (noFailures ? 1 : 0) + ", fom_points = " + (int) this.totalPoints
                    + ", fom_avg_fails = " + newAvgFails + ", fom_hscore_fails = " + highscoreFails + " WHERE name = '"
                    + playerName.replace("'", "''") + "'");
            // The capped total also goes into the player's overall points.
            database.execute("UPDATE users SET points = points + " + (int) this.totalPoints + " WHERE name = '" + playerName.replace("'", "''")
                    + "'");
        }
    }

    /**
     * Builds the completion screen and starts its timeline. At 0 s the overlay, sound and fade-in
     * start, then fireworks; the countries panel and progress bar slide in at 5 s and the stats at
     * 7 s. The medal (with the bonus count-up when there are no failures) comes at 9 s, the
     * buttons at 11 s, the title swap at 11.3 s, and the buttons turn touchable at 11.3 s.
     */
    public void showGameComplete() {
        this.resultShown = true;
        this.completed = true;

        (this.overlay = new Container<>()).setFillParent(true);
        this.rootStack.addActor(this.overlay);

        (this.completionTable = new Table()).columnDefaults(0).width(tableWidth);
        this.completionTable.setFillParent(true);
        this.rootStack.addActor(this.completionTable);

        (this.completedLabel = new Label(assets.assetsBundle.get("GAME_COMPLETED"), assets.skin, "huge")).setAlignment(1);
        this.completionTable.add(this.completedLabel).height(titleHeight).padTop(largePad + smallPad * 2).padBottom(mediumPad).expandX().fill();
        this.completionTable.row();

        (this.countriesPanel = new Table()).setBackground(assets.skin.getDrawable("tint-125"));
        this.completionTable.add(this.countriesPanel).padBottom(mediumPad).fillX();
        // Same split as the HUD clock: zero-padded minutes when under an hour.
        this.seconds = (int) totalTime;
        this.minutes = this.seconds / 60 % 60;
        this.hours = this.seconds / 3600;
        this.seconds %= 60;
        String timeText = this.hours == 0 ? String.format("%2$02d:%3$02d", this.hours, this.minutes, this.seconds)
                : String.format("%1$d:%2$02d:%3$02d", this.hours, this.minutes, this.seconds);
        // Only the last digit of the count goes to the COUNTRIES_IN message.
        int unit = this.countryCount % 10;

        this.countriesPanel.add(new Label(countryCount + "   ", assets.skin, "caps-soft")).height(iconSize).padTop(largePad).right().expandX();
        this.countriesPanel.add(new Label(assets.assetsBundle.format("COUNTRIES_IN", Integer.valueOf(unit)), assets.skin, "caps-shine")).height(iconSize)
                .padTop(largePad);
        this.countriesPanel.add(new Label("   " + timeText, assets.skin, "caps-soft")).height(iconSize).padTop(largePad).left().expandX();
        this.countriesPanel.row();
        Container line5 = new Container<>();
        line5.setBackground(assets.skin.getDrawable("cyan"));
        this.countriesPanel.add(line5).height(smallPad).colspan(3).expandX().fill().padTop(largePad);

        this.completionTable.row();
        (this.statsPanel = new Table()).setBackground(assets.skin.getDrawable("tint-125"));
        this.completionTable.add(this.statsPanel).padBottom(mediumPad).expandY().fill();
        this.statsPanel.add().expandY();
        this.statsPanel.row();

        Table table = new Table();
        this.statsPanel.add(table).expandX().right();
        table.add(new Label("S", assets.skin, "big-icons-shine")).right();

        Actor timeLabel = new Label(String.format("%.1f", Float.valueOf(this.bestTime)), assets.skin, "huge");
        timeLabel.setColor(UiConstants.paleRose);
        this.statsPanel.add(timeLabel).height(screenHeight / 16).right().spaceRight(largePad).spaceLeft(largePad);
        Table perCountryTable = new Table();
        this.statsPanel.add(perCountryTable).expandX().left();
        perCountryTable.add(new Label(this.assets.assetsBundle.get("SECONDS_PER"), this.assets.skin, "small-shine")).height(iconSize).left();
        perCountryTable.row();
        perCountryTable.add(new Label(this.assets.assetsBundle.get("COUNTRY"), this.assets.skin, "small-shine")).height(iconSize).left();
        this.statsPanel.row();
        this.statsPanel.add().expandY();
        this.statsPanel.row();

        Container line6 = new Container<>();
        line6.setBackground(assets.skin.getDrawable("cyan"));
        this.statsPanel.add(line6).height(smallPad).colspan(3).expandX().fill();
        this.statsPanel.row();

        this.completionTable.row();

        (this.medalPanel = new Table()).setBackground(assets.skin.getDrawable("tint-125"));
        this.completionTable.add(this.medalPanel).height(screenHeight / 10).fill();
        this.medalPanel.add().colspan(3).expandY();
        this.medalPanel.row().space(screenWidth * 0.02F);
        this.medalPanel.add().height(screenHeight / 15).expandX();

        int medalTextSize = screenHeight / 24;
        Container medalBox = this.medalContainer = new Container<>();
        this.medalPanel.add(medalBox).height(screenHeight / 15).width(screenHeight / 15).padRight(mediumPad).padLeft(mediumPad);
        (this.medalLabel = new Label("d", this.assets.skin, "big-icons")).setColor(noFailures ? UiConstants.gold : UiConstants.whiteQuarter);
        this.medalContainer.setActor(medalLabel);
        this.medalPanel.add().height(screenHeight / 15).expandX();
        this.medalPanel.row();
        this.medalPanel.add().colspan(3).expandY();
        this.medalPanel.row();
        Container line9 = new Container<>();
        line9.setBackground(assets.skin.getDrawable("cyan"));
        this.medalPanel.add(line9).height(smallPad).colspan(3).expandX().fill();
        this.medalPanel.row();

        this.completionTable.row();

        String discoveryLabel;
        if (this.failCount == 0) {
            discoveryLabel = this.assets.assetsBundle.get("DISCOVER");
        } else {
            discoveryLabel = this.assets.assetsBundle.get("SEE_FAILS");
        }

        (this.discoverButton = new TextButton(discoveryLabel, this.assets.skin, "cyan-caps")).addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                GameScreen9.SoundPlayer sounds = assets.sounds;
                sounds.playSound(sounds.clickSound);
                if (settings.vibrationEnabled) {
                    Gdx.input.vibrate(75);
                }

                hideResultButtons();
            }
        });
        this.completionTable.add(this.discoverButton).height(screenHeight / 12).fillX().padTop(mediumPad);
        this.completionTable.row();
        (this.returnMenuButton = new TextButton(this.assets.assetsBundle.get("RETURN_MENU"), this.assets.skin, "red-caps")).addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                if (settings.vibrationEnabled) {
                    Gdx.input.vibrate(75);
                }

                assets.winSound.b();
                returnToMenu();
            }
        });

        this.completionTable.add(this.returnMenuButton).height(screenHeight / 12).fillX().padTop(mediumPad);
        this.completionTable.row();

        this.progressFrame.setBackground(this.assets.skin.getDrawable("gold-border"));
        this.completionTable.add(this.progressFrame).height(screenHeight / 12).expandX().fill().padTop(mediumPad).padBottom(mediumPad);

        // Two draws let the nested tables lay out, so progressFrame has a real position and size
        // before the overlays below copy its bounds.
        this.stage.draw();
        this.stage.draw();
        this.stage.addActor(this.progressRow);
        this.progressRow.setBounds(progressFrame.getX(), progressFrame.getY(), progressFrame.getWidth(), progressFrame.getHeight());

        // A one-pixel-wide gold texture as tall as the frame is stretched as the bar's filled
        // part. The texture goes into disposables, and the pixmap is freed once the texture holds
        // the data.
        Pixmap pix = new Pixmap(1, (int) progressFrame.getHeight(), Pixmap.Format.RGBA8888);
        Color gold = UiConstants.gold;
        pix.setColor(gold);
        pix.fill();
        Texture barTexture = new Texture(pix);
        disposables.add(barTexture);
        TextureRegionDrawable drawable = new TextureRegionDrawable(new TextureRegion(barTexture));
        pix.dispose();

        ProgressBar.ProgressBarStyle style = new ProgressBar.ProgressBarStyle();
        style.knobBefore = drawable;
        // Range 0 to maxPoints in steps of 1. It starts at the points before the bonus and may
        // later animate to totalPoints.
        ProgressBar bar = progressBar = new ProgressBar(0.0F, maxPoints, 1.0F, false, style);

        this.progressRow.add(bar).expandX().fill();

        progressBar.setValue(MathUtils.clamp(shownPoints, 0, maxPoints));
        displayedPoints = MathUtils.clamp(shownPoints, 0, maxPoints);

        progressFill.setBackground(assets.skin.getDrawable("gold"));
        progressFill.addAction(Actions.alpha(0.5F));
        completionTable.addActor(progressFill);
        // Gold marker as wide as the old high score's share of the bar. For example, frame width
        // 900, rs 1200 and maxPoints 2675 give about 403.7 pixels.
        progressFill.setBounds(progressFrame.getX(), progressFrame.getY(),
                progressFrame.getWidth() * rs / maxPoints, progressFrame.getHeight());

        progressFill.toBack();

        stage.addActor(this.progressLabels);
        this.progressLabels.setBounds(progressFrame.getX(), progressFrame.getY(),
                progressFrame.getWidth(), progressFrame.getHeight());
        this.progressLabels.toFront();

        progressLabels.add().expandX();
        Stack blingBling = new Stack();
        Label crown = new Label("B", this.assets.skin, "big-icons");
        crown.setColor(gold);
        crown.setAlignment(1);
        blingBling.add(crown);
        Label dollar = new Label("$", this.assets.skin, "big-icons");
        dollar.setColor(UiConstants.darkBlue);
        dollar.setAlignment(1);
        dollar.toFront();
        blingBling.add(dollar);
        progressLabels.add(blingBling).height(screenHeight / 16).width(screenHeight / 16).padRight(screenWidth / 50);
        Label goldValue = this.goldLabel = new Label("0", this.assets.skin, "caps");
        progressLabels.add(goldValue);
        progressLabels.add().expandX();

        // Hidden "+200" label at the bar's right end, revealed during the bonus animation.
        Table bonusTable = new Table();
        stage.addActor(bonusTable);
        bonusTable.setBounds(progressFrame.getX(), progressFrame.getY(), progressFrame.getWidth(), progressFrame.getHeight());
        bonusTable.toFront();
        this.bonusLabel = new Label("+200", this.assets.skin, "caps");
        bonusTable.right();
        bonusTable.add(this.bonusLabel).padRight(mediumPad);
        bonusLabel.setVisible(false);

        this.buildResultPanel();

        Touchable disabled = Touchable.disabled;
        this.discoverButton.setTouchable(disabled);
        this.returnMenuButton.setTouchable(disabled);
        // Every panel starts one screen width off to the left or right, plus 2 × mediumPad, so the
        // later slide by slideDistance lands it at x = 2 × mediumPad, centred.
        this.countriesPanel.setPosition(this.slideDistance + mediumPad * 2, this.countriesPanel.getY());
        this.statsPanel.setPosition(-this.slideDistance + mediumPad * 2, this.statsPanel.getY());
        this.medalPanel.setPosition(this.slideDistance + mediumPad * 2, this.medalPanel.getY());
        this.discoverButton.setPosition(-this.slideDistance + mediumPad * 2, this.discoverButton.getY());
        this.returnMenuButton.setPosition(this.slideDistance + mediumPad * 2, this.returnMenuButton.getY());
        this.progressFrame.setPosition(-this.slideDistance + mediumPad * 2, this.progressFrame.getY());
        this.progressRow.setPosition(-this.slideDistance + mediumPad * 2, this.progressFrame.getY());
        this.progressFill.setPosition(-this.slideDistance + mediumPad * 2, this.progressFrame.getY());
        this.progressLabels.setPosition(-this.slideDistance + mediumPad * 2, this.progressFrame.getY());

        this.overlay.setBackground(this.assets.skin.getDrawable("green-fat-border"));

        Color mint = UiConstants.mint;
        this.completedLabel.setColor(mint);
        // The top button starts above its row and the bottom one below, hidden until
        // hideResultButtons moves them in.
        returnButton.setPosition(returnButton.getX(), returnButton.getY() + screenHeight / 12 + largePad);
        showButton.setPosition(showButton.getX(), showButton.getY() - screenHeight / 12 - largePad);

        // The mean time colour uses steps at 40, 80 and 120 seconds.
        if (bestTime <= 40.0F) {
            timeLabel.setColor(mint);
        } else {
            timeLabel.setColor(bestTime <= 80.0F ? UiConstants.paleYellow : bestTime <= 120.0F ? UiConstants.orangeBright : UiConstants.coral);
        }

        // Half the distance from the map row's centre up to three quarters of the screen height,
        // used to move the map row upward.
        float offset = (screenHeight * 0.75F - mapTable.getY() - mapTable.getHeight() * 0.5F) * 0.5F;

        // The table starts transparent and fades in within the sequence below.
        this.completionTable.addAction(Actions.fadeOut(0.0F));

        this.stage.act();
        hideCountdown();

        // The play HUD parts fade out over half a second and hide.
        this.pointsTable.addAction(Actions.sequence(Actions.delay(-0.5F), Actions.fadeOut(0.5F), Actions.hide()));
        this.hudPanel.addAction(Actions.sequence(Actions.delay(-0.5F), Actions.fadeOut(0.5F), Actions.hide()));
        this.elapsedLabel.addAction(Actions.sequence(Actions.delay(-0.5F), Actions.fadeOut(0.5F), Actions.hide()));
        this.timerTable.addAction(Actions.sequence(Actions.delay(-0.5F), Actions.fadeOut(0.5F), Actions.hide()));

        // With failures, the map row also fades away after rising.
        if (noFailures) {
            this.mapTable.addAction(Actions.sequence(Actions.delay(-1.0F),
                    Actions.moveBy(0.0F, offset, 1.0F)));
        } else {
            this.mapTable.addAction(Actions.sequence(Actions.delay(-1.0F),
                    Actions.moveBy(0.0F, offset, 1.0F),
                    Actions.delay(3.5F), Actions.fadeOut(1.0F), Actions.hide()));
        }

        this.completionTable.addAction(Actions.sequence(Actions.delay(0.0F), Actions.run(new Runnable() {
            @Override
            public void run() {
                GameScreen5.getOverlay(GameScreen5.this).setVisible(true);
                GameScreen9.SoundPlayer sounds = assets.sounds;
                sounds.playSound(sounds.completedSound);
            }
        }), Actions.fadeIn(1.0F), Actions.run(new Runnable() {
            @Override
            public void run() {
                // Подкрашиваем эмиттеры салюта цветами материков
                float[] uA = ((ParticleEmitter) assets.starEmitter6.getEmitters().get(0)).getTint().getColors();
                Color paleYellow = UiConstants.paleYellow;
                uA[0] = MathUtils.clamp(paleYellow.r + 0.1F, 0.0F, 1.0F);
                uA[1] = MathUtils.clamp(paleYellow.g + 0.1F, 0.0F, 1.0F);
                uA[2] = MathUtils.clamp(paleYellow.b + 0.1F, 0.0F, 1.0F);

                float[] vA = ((ParticleEmitter) assets.starEmitter6.getEmitters().get(1)).getTint().getColors();
                Color violetBlue = UiConstants.violetBlue;
                vA[0] = MathUtils.clamp(violetBlue.r + 0.1F, 0.0F, 1.0F);
                vA[1] = MathUtils.clamp(violetBlue.g + 0.1F, 0.0F, 1.0F);
                vA[2] = MathUtils.clamp(violetBlue.b + 0.1F, 0.0F, 1.0F);

                float[] wA = ((ParticleEmitter) assets.starEmitter6.getEmitters().get(2)).getTint().getColors();
                Color mintColor = UiConstants.mint;
                wA[0] = MathUtils.clamp(mintColor.r + 0.1F, 0.0F, 1.0F);
                wA[1] = MathUtils.clamp(mintColor.g + 0.1F, 0.0F, 1.0F);
                wA[2] = MathUtils.clamp(mintColor.b + 0.1F, 0.0F, 1.0F);

                float[] xA = ((ParticleEmitter) assets.starEmitter6.getEmitters().get(3)).getTint().getColors();
                Color europeColor = Color.CYAN;
                xA[0] = MathUtils.clamp(europeColor.r + 0.1F, 0.0F, 1.0F);
                xA[1] = MathUtils.clamp(europeColor.g + 0.1F, 0.0F, 1.0F);
                xA[2] = MathUtils.clamp(europeColor.b + 0.1F, 0.0F, 1.0F);

                float[] yA = ((ParticleEmitter) assets.starEmitter6.getEmitters().get(4)).getTint().getColors();
                Color coral = UiConstants.coral;
                yA[0] = MathUtils.clamp(coral.r + 0.1F, 0.0F, 1.0F);
                yA[1] = MathUtils.clamp(coral.g + 0.1F, 0.0F, 1.0F);
                yA[2] = MathUtils.clamp(coral.b + 0.1F, 0.0F, 1.0F);

                float[] zA = ((ParticleEmitter) assets.starEmitter6.getEmitters().get(5)).getTint().getColors();
                Color orangeBright = UiConstants.orangeBright;
                zA[0] = MathUtils.clamp(orangeBright.r + 0.1F, 0.0F, 1.0F);
                zA[1] = MathUtils.clamp(orangeBright.g + 0.1F, 0.0F, 1.0F);
                zA[2] = MathUtils.clamp(orangeBright.b + 0.1F, 0.0F, 1.0F);

                assets.starEmitter6.start();
            }
        }), Actions.delay(3.5F), Actions.run(new Runnable() {
            @Override
            public void run() {
                assets.winSound.a();
            }
        })));

        this.countriesPanel.addAction(Actions.sequence(Actions.delay(5.0F), Actions.run(new Runnable() {
            @Override
            public void run() {
                GameScreen9.SoundPlayer sounds = assets.sounds;
                sounds.playSound(sounds.slideSound);
            }
        }), Actions.moveBy(-this.slideDistance, this.slideY, this.animDuration, Interpolation.pow2Out)));
        this.progressFrame.addAction(Actions.sequence(Actions.delay(5.0F), Actions.moveBy(this.slideDistance, this.slideY, this.animDuration, Interpolation.pow2Out)));
        this.progressRow.addAction(Actions.sequence(Actions.delay(5.0F), Actions.moveBy(this.slideDistance, this.slideY, this.animDuration, Interpolation.pow2Out)));
        this.progressFill.addAction(Actions.sequence(Actions.delay(5.0F), Actions.moveBy(this.slideDistance, this.slideY, this.animDuration, Interpolation.pow2Out)));
        this.progressLabels.addAction(Actions.sequence(Actions.delay(5.0F), Actions.moveBy(this.slideDistance, this.slideY, this.animDuration, Interpolation.pow2Out)));
        this.statsPanel.addAction(Actions.sequence(Actions.delay(7.0F), Actions.run(new Runnable() {
            @Override
            public void run() {
                GameScreen9.SoundPlayer sounds = assets.sounds;
                sounds.playSound(sounds.slideSound);
            }
        }), Actions.moveBy(this.slideDistance, this.slideY, this.animDuration, Interpolation.pow2Out)));
        // Only a game without failures runs the medal blink, the "+200" label, the counter sound
        // and the 2 s bar animation to totalPoints. Otherwise the medal panel just slides in.
        if (noFailures) {
            this.medalPanel.addAction(Actions.sequence(Actions.delay(9.0F), Actions.run(new Runnable() {
                @Override
                public void run() {
                    GameScreen9.SoundPlayer sounds = assets.sounds;
                    sounds.playSound(sounds.slideSound);
                }
            }), Actions.moveBy(-this.slideDistance, this.slideY, this.animDuration, Interpolation.pow2Out), Actions.run(new Runnable() {
                @Override
                public void run() {
                    GameScreen9.SoundPlayer sounds = assets.sounds;
                    sounds.playSound(sounds.dingSound);
                    getMedalLabel(GameScreen5.this).addAction(BlinkActions.blink(BlinkActions.BlinkType.APPEAR_FAST_BLINK));
                    getFactLabel(GameScreen5.this).setText("+200");
                    getFactLabel(GameScreen5.this).addAction(Actions.sequence(Actions.fadeOut(0.0F), Actions.show(), Actions.fadeIn(0.5F)));
                }
            }), Actions.delay(0.2F), Actions.run(new Runnable() {
                @Override
                public void run() {
                    GameScreen9.SoundPlayer sounds = assets.sounds;
                    sounds.loopSound(sounds.counterSound);
                    getProgressBar(GameScreen5.this).setAnimateDuration(2.0F);
                    getProgressBar(GameScreen5.this).setValue((int) totalPoints);
                    setShownPoints(GameScreen5.this, (int) totalPoints);
                }
            }), Actions.delay(2.0F), Actions.run(new Runnable() {
                @Override
                public void run() {
                    GameScreen9.SoundPlayer sounds = assets.sounds;
                    sounds.stopSound(sounds.counterSound);
                    getFactLabel(GameScreen5.this).addAction(Actions.sequence(Actions.fadeOut(0.5F), Actions.hide()));
                }
            })));
        } else {
            this.medalPanel.addAction(Actions.sequence(Actions.delay(9.0F), Actions.run(new Runnable() {
                @Override
                public void run() {
                    GameScreen9.SoundPlayer sounds = assets.sounds;
                    sounds.playSound(sounds.slideSound);
                }
            }), Actions.moveBy(-this.slideDistance, this.slideY, this.animDuration, Interpolation.pow2Out)));
        }

        // Title choice: reaching the cap shows MAX_POINTS, equalling the old high score shows
        // REPEAT_OF_HIGHSCORE, and beating it shows NEW_HIGHSCORE. A lower score keeps the
        // completion title.
        float finalPoints = totalPoints;
        if ((int) finalPoints >= maxPoints) {
            completedLabel.addAction(Actions.sequence(Actions.delay(9.0F + animDuration + 2.0F), Actions.fadeOut(0.25F), Actions.run(new Runnable() {
                @Override
                public void run() {
                    showResultTitle("MAX_POINTS");
                }
            })));
        } else {
            int previousHighscore = rs;
            if ((int) finalPoints == previousHighscore) {
                completedLabel.addAction(Actions.sequence(Actions.delay(9.0F + animDuration + 2.0F), Actions.fadeOut(0.25F), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        showResultTitle("REPEAT_OF_HIGHSCORE");
                    }
                })));
            } else if ((int) finalPoints > previousHighscore) {
                completedLabel.addAction(Actions.sequence(Actions.delay(9.0F + animDuration + 2.0F), Actions.fadeOut(0.25F), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        showResultTitle("NEW_HIGHSCORE");
                    }
                })));
            }
        }

        this.discoverButton.addAction(Actions.sequence(Actions.delay(11.0F), Actions.run(new Runnable() {
            @Override
            public void run() {
                GameScreen9.SoundPlayer sounds = assets.sounds;
                sounds.playSound(sounds.slideSound);
                // One new attribute is shared by every failed country's material. While the panels
                // are hidden, render pulses it, so all failed countries blink together.
                GameScreen5.this.highlightModel = new ColorAttribute(ColorAttribute.Diffuse);
                Iterator iterator = GameScreen5.this.countries.iterator();
                while (iterator.hasNext()) {
                    CountryBody country = (CountryBody) iterator.next();
                    if (country.failed) {
                        country.materials.get(0).set(GameScreen5.this.highlightModel);
                        GameScreen5.this.highlightModel.color.set(UiConstants.navy);
                    }
                }
            }
        }), Actions.moveBy(this.slideDistance, this.slideY, this.animDuration, Interpolation.pow2Out)));
        this.returnMenuButton.addAction(Actions.sequence(Actions.delay(11.0F), Actions.moveBy(-this.slideDistance, this.slideY, this.animDuration, Interpolation.pow2Out)));

        // Buttons turn touchable at 11.3 seconds, and completed is cleared at the same moment.
        SequenceAction sequence = Actions.sequence();
        sequence.addAction(Actions.delay(this.animDuration + 6.0F + 5.0F));
        sequence.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                Touchable enabled = Touchable.enabled;
                GameScreen5.getDiscoverButton(GameScreen5.this).setTouchable(enabled);
                GameScreen5.getReturnButton(GameScreen5.this).setTouchable(enabled);
                GameScreen5.this.completed = false;
            }
        }));
        this.stage.addAction(sequence);
    }

    // Заменяет заголовок результата мигающей надписью с заданным ключом
    private void showResultTitle(String key) {
        // The ding plays 0.2 seconds after the title is swapped in.
        Timer.instance().scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                GameScreen9.SoundPlayer sounds = GameScreen5.this.assets.sounds;
                sounds.playSound(sounds.dingDingSound);
            }
        }, 0.2F);
        Label title = new Label(GameScreen5.this.assets.assetsBundle.get(key), GameScreen5.this.assets.skin, "huge");
        title.setColor(GameScreen5.getPointsLabel(GameScreen5.this).getColor());
        title.setAlignment(1);
        // Clears hudTable and puts the title at its top. Its colour is copied from completedLabel,
        // and it blinks forever from transparent.
        GameScreen5.getTimerTable(GameScreen5.this).clear();
        GameScreen5.getTimerTable(GameScreen5.this).top();
        Cell cell = GameScreen5.getTimerTable(GameScreen5.this).add(title).height(GameScreen5.this.titleHeight);
        cell.padTop(largePad + smallPad * 2).padBottom(GameScreen5.this.mediumPad).expandX().fill();
        title.addAction(Actions.fadeOut(0.0F));
        title.addAction(BlinkActions.blink(BlinkActions.BlinkType.FOREVER_BLINK));
    }

    /**
     * Makes the first unsolved country in list order the target, zooms to 75% of the default
     * distance, resets the corner number to 60 and brings in the fact card. If no country is
     * unsolved, the previous target stays; the callers only call it with countries left.
     */
    @Override
    public void pickNextCountry() {
        Iterator iterator = this.countries.iterator();

        while (iterator.hasNext()) {
            CountryBody country = (CountryBody) iterator.next();
            if (!country.solved) {
                this.currentCountry = country;
                break;
            }
        }

        OrbitCameraController controller = this.cameraController;
        controller.setZoom(controller.defaultZoom * 0.75F);

        this.timeLabel.setText(60);

        this.showNextFact();
    }

    /**
     * Reports true once the game is finished.
     */
    @Override
    public boolean isBusy() {
        return this.gameFinished;
    }

    /**
     * Blocks, pumping the asset manager until it reports that everything queued is loaded.
     */
    @Override
    public void finishLoading() {
        while (!assets.assets.update()) {}
    }

    /**
     * Detaches input and clears every pending timer task so no next-country or finish task fires
     * after leaving. It also stops the looped heartbeat and counter sounds before switching to the
     * menu screen.
     */
    @Override
    public void returnToMenu() {
        Gdx.input.setInputProcessor(null);
        Timer.instance().clear();
        GameScreen9.SoundPlayer sounds = assets.sounds;
        sounds.stopSound(sounds.heartbeatSound);
        GameScreen9.SoundPlayer counterSounds = assets.sounds;
        counterSounds.stopSound(counterSounds.counterSound);
        GameScreen9.SoundPlayer clickSounds = assets.sounds;
        clickSounds.playSound(clickSounds.clickSound);
        if (settings.vibrationEnabled) {
            Gdx.input.vibrate(75);
        }

        ScreenManager manager = this.screenManager;
        manager.setScreen(new AuraScreen3(manager, this.playerName));
    }

    @Override
    public void pause() {
    }

    /**
     * Input y counts from the top, while the hit area uses bottom-up coordinates, so y is flipped.
     */
    @Override
    public boolean isTopLeftHit(float screenX, float screenY) {
        return this.topLeftHitArea.contains(screenX, screenHeight - screenY);
    }

    /**
     * Gives up the current country. The camera flies to it and highlights it, it counts as
     * finished with 5 failures and 60 extra seconds, it earns no points, and the same follow-up
     * scheduling as a correct tap applies. The click sound plays even when there is no target.
     */
    @Override
    public void collapse() {
        this.elapsedTime = 0.0F;
        GameScreen9.SoundPlayer sounds = assets.sounds;
        sounds.playSound(sounds.clickSound);
        if (this.settings.vibrationEnabled) {
            Gdx.input.vibrate(75);
        }
        if (currentCountry == null) {
            return;
        }
        hideLastLabel();

        this.cameraController.allowPan = false;
        roundActive = false;

        // Zoom fits the country's largest extent using half of the 67° field of view. For example,
        // size 0.5 on a 1080×1920 screen gives 7680 / 1429.7 + 30 ≈ 35.4; size 5 gives about 83.7,
        // which is clamped to 65.
        float objectSize = Math.max(Math.max(currentCountry.bounds.getWidth(), currentCountry.bounds.getHeight()), currentCountry.bounds.getDepth());
        float roundZoom = MathUtils.clamp(objectSize * 8.0F * perspectiveCamera.viewportHeight
                / (float) (Math.tan(Math.toRadians(33.5)) * perspectiveCamera.viewportWidth * 2.0) + 30.0F, 34.0F, 65.0F);

        currentCountry.bounds.getCenter(tempTarget);

        // Вычисляем угол от оси Y (сферические координаты)
        Vector3 position = currentCountry.position;
        // Angle from the +Y axis: a country at (0, 10, 0) gives pitch 0, and one on the equator
        // gives 90.
        float pitch = (float) Math.toDegrees(Math.acos(position.y / position.len()));
        // Угол в плоскости XZ (азимут)
        Vector3 flatPosition = currentCountry.position;
        float yaw = (float) Math.toDegrees(MathUtils.atan2(flatPosition.x, flatPosition.z));

        OrbitCameraController controller = this.cameraController;
        // Leftover fling velocities are cleared so they do not pull the camera off the focus
        // target.
        OrbitCameraController.rollVelocity = 0.0F;
        OrbitCameraController.pitchVelocity = 0.0F;
        OrbitCameraController.panVelocity = 0.0F;
        controller.focusOn(yaw, pitch, roundZoom);

        (highlightModel = (ColorAttribute) (pickedCountry = currentCountry).materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.salmon);
        Iterator iterator = boundaryActors.iterator();
        while (iterator.hasNext()) {
            CountryActor actor = (CountryActor) iterator.next();
            if (actor.name.equals("bound_" + currentCountry.code)) {
                boundaryModel = actor;
                ((ColorAttribute) actor.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.salmon);
            }
        }

        // Like a correct tap, the country leaves the collision world for good.
        CountryBody country = currentCountry;
        country.solved = true;
        visitedCountries.add(country);
        collisionWorld.removeCollisionObject(currentCountry.collisionObject);
        currentCountry.collisionObject.dispose();
        currentCountry.collisionObject = null;

        // The give-up is stored as 5 failures. For example, a stored average of 1 and count 2 give
        // (1 + 5 + 2) / 2 = 4.0, or 7 with no history.
        if ((queryResult = database.rawQuery("SELECT fom_cont_fails, fom_avg_fails FROM " + userTable()
                + " WHERE _id = '" + currentCountry.code + "'")).next()) {
            int cnt = queryResult.getInt(0);
            float prevAvg = queryResult.getFloat(1);

            // Если prevAvg < 0, считаем только текущую попытку
            float newAvg = prevAvg < 0.0F ? cnt + 5
                    : new BigDecimal((prevAvg + 5.0F + cnt) * 0.5F).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();

            final String updateSql =
                    "UPDATE " + userTable() + " " +
                            "SET fom_cont_time = " + ((int) totalElapsed + 60) +
                            ", fom_cont_fails = " + (cnt + 5) +
                            ", fom_avg_fails = " + newAvg +
                            " WHERE _id = '" + currentCountry.code + "'";

            database.execute(updateSql);
        }

        // Points available drop to zero and the countdown snaps there, so nothing is added to
        // totalPoints for this country.
        totalElapsed += 60.0F;
        totalTime += 60.0F;
        timeLimit = 0.0F;
        countdownValue = 0.0F;
        timeLabel.setText("0");
        hideCountdown();
        timerTable.addAction(BlinkActions.blink(BlinkActions.BlinkType.APPEAR_FAST_BLINK));

        int timeSeconds = (int) totalElapsed;
        int minutes = (timeSeconds / 60) % 60;
        int hours = timeSeconds / 3600;
        int seconds = timeSeconds % 60;

        String formattedTime = hours == 0
                ? String.format("%2$d:%3$02d", hours, minutes, seconds)
                : String.format("%1$d:%2$02d:%3$02d", hours, minutes, seconds);

        countryTimeText = currentCountry.name + ": " + formattedTime;

        countryTimeLabel.clearActions();
        countryTimeLabel.setText(countryTimeText);
        Color red = Color.RED;
        this.countryTimeLabel.setColor(red);

        this.countryTimeLabel.addAction(Actions.sequence(
                Actions.fadeOut(0.0F),
                Actions.show(),
                Actions.fadeIn(0.25F),
                Actions.delay(0.75F),
                Actions.fadeOut(1.0F),
                Actions.hide()
        ));

        elapsedLabel.clearActions();
        elapsedLabel.setColor(red);
        elapsedLabel.addAction(Actions.sequence(
                BlinkActions.blink(BlinkActions.BlinkType.DISAPPEAR_DANGER_BLINK),
                Actions.fadeIn(0.0F),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        getElapsedLabel(GameScreen5.this).setColor(UiConstants.paleYellow2);
                    }
                })
        ));

        currentCountry.failed = true;

        this.failCount += 5;
        this.countryCount++;
        this.remainingCount--;

        this.updateProgress();
        this.roundLabel.setText("" + this.countryCount);

        // Shows the round panel with the new count; showNextFact hides it again when the next
        // round starts.
        hudPanel.setVisible(true);
        this.hudTable.addAction(Actions.sequence(Actions.delay(2.0F - this.animDuration), Actions.run(new Runnable() {
            @Override
            public void run() {
                GameScreen5.this.highlightModel.color.set(UiConstants.navy);
                ModelInstance boundary = GameScreen5.this.boundaryModel;
                if (boundary != null) {
                    ((ColorAttribute) boundary.materials.get(0).get(ColorAttribute.Diffuse)).color.set(UiConstants.white);
                }
                GameScreen5.this.boundaryModel = null;
                GameScreen5.this.pickedCountry = null;
                GameScreen5.this.factPanel.addAction(Actions.sequence(Actions.moveBy(GameScreen5.this.slideDistance, GameScreen5.this.slideY, GameScreen5.this.animDuration, Interpolation.pow2Out), Actions.hide()));
            }
        })));
        // Same follow-up as a correct tap, 2 seconds after the give-up.
        Timer timer;
        Timer.Task task;
        if (remainingCount == 0) {
            GameScreen9.SoundPlayer soundPlayer = assets.sounds;
            soundPlayer.stopSound(soundPlayer.heartbeatSound);
            this.inputMultiplexer.removeProcessor(this.cameraController);
            totalTime = (int) totalTime;
            saveFinalScore();
            timer = Timer.instance();
            task = new Timer.Task() {
                @Override
                public void run() {
                    GameScreen5.this.gameFinished = true;
                    GameScreen5.this.showGameComplete();
                }
            };
        } else if (remainingCount == 1) {
            // Последний
            timer = Timer.instance();
            task = new Timer.Task() {
                @Override
                public void run() {
                    GameScreen9.SoundPlayer soundPlayer = assets.sounds;
                    soundPlayer.loopSound(soundPlayer.heartbeatSound);
                    hideLastLabel();
                    blinkHud();
                    pickNextCountry();
                    maxPointsLabel.setVisible(true);
                    maxPointsLabel.setText(assets.assetsBundle.get("LAST"));
                    maxPointsLabel.addAction(BlinkActions.blink(BlinkActions.BlinkType.DISAPPEAR_GENTLY_BLINK));
                }
            };
        } else {
            timer = Timer.instance();
            task = new Timer.Task() {
                @Override
                public void run() {
                    blinkHud();
                    pickNextCountry();
                }
            };
        }
        timer.scheduleTask(task, this.elapsedTime + 2.0F);
    }

    /**
     * Jumps the label to full opacity, drops its actions and hides it, so the next time it is
     * shown it starts opaque without a leftover fade.
     */
    public void hideLastLabel() {
        maxPointsLabel.addAction(Actions.fadeIn(0.0F));
        maxPointsLabel.act(1.0F);
        maxPointsLabel.clearActions();
        maxPointsLabel.setVisible(false);
    }

    // Имя таблицы игрока в виде квотированного идентификатора SQL
    private String userTable() {
        // For example, a player named a"b gives the identifier "user_a""b".
        return "\"user_" + playerName.replace("\"", "\"\"") + "\"";
    }

    /**
     * Sizes the backdrop square to the screen diagonal and centres it. For 1080×1920 the diagonal
     * is 2202, the draw offset is (−561, −141) and the origin is 1101. A fresh region then takes
     * the crop rectangle.
     */
    public void resizeSpace(int width, int height) {
        int size = (int) Math.floor(Math.sqrt(width * width + height * height));
        barHeight = size;
        speedAspect = size / 2;
        northAmericaWins = size / 2;
        europeWins = (int) (0.0F - (float) (size - width) / 2.0F);
        asiaWins = (int) (0.0F - (float) (size - height) / 2.0F);
        int regionWidth = this.assets.skin.getRegion("space_square").getRegionWidth();
        int current = barHeight;
        // A region at least as large as the square is cropped to size × size from its centre. A smaller
        // one is used whole, regionWidth on both sides.
        if (regionWidth >= current) {
            europeLeft = current;
            asiaLeft = current;
            southAmericaWins = (regionWidth - current) / 2;
            southAfricaWins = (regionWidth - current) / 2;
        } else {
            europeLeft = regionWidth;
            asiaLeft = regionWidth;
            southAmericaWins = 0;
            southAfricaWins = 0;
        }

        // Crop coordinates are relative to the skin region.
        this.spaceRegion = new TextureRegion(this.assets.skin.getRegion("space_square"), southAmericaWins, southAfricaWins, europeLeft, asiaLeft);
    }

    /**
     * Stores the current time, round timer and points in the player's row, then frees everything
     * through disposeAll.
     */
    @Override
    public void hide() {
        this.database.execute("UPDATE users_" + this.countryCode + " SET fom_time = " + (int) totalTime + ", fom_timer = " + (int) this.totalElapsed + ", fom_points = " + (int) this.totalPoints + " WHERE name = '" + this.playerName.replace("'", "''") + "'");
        this.disposeAll();
    }

    /**
     * Loads the target's arms image, fills the card with its name, population and fact, and slides
     * the card in from the left. The round starts when the slide ends, and the fact is marked
     * shown 2 seconds later on a separate thread.
     */
    public final void showNextFact() {
        GameScreen9.SoundPlayer sounds = assets.sounds;
        sounds.playSound(sounds.slideSound);

        // Unloads the previous arms texture so only one is held at a time.
        if (assets.assets.isLoaded(textureName.path())) {
            assets.assets.unload(textureName.path());
            assets.assets.finishLoading();
        }

        String separator = File.separator;
        String path = "images" + separator + "arms" + separator + currentCountry.code + ".png";

        // The labelled block skips the fallback only when the texture loads. A missing file or a
        // load error leaves the skin's "clear" drawable.
        canUse:
        {
            // Проверка существования файла
            if (Gdx.files.internal(path).exists()) {
                FileHandle file = textureName = new FileHandle(path);
                try {
                    // finishLoading makes the load synchronous, so get() right after it has the
                    // texture.
                    assets.assets.load(file.path(), Texture.class);
                    assets.assets.finishLoading();
                    Texture texture = armTexture = (Texture) assets.assets.get(textureName.path());
                    Texture.TextureFilter linear = Texture.TextureFilter.Linear;
                    texture.setFilter(linear, linear);
                    armImage.setDrawable(new TextureRegionDrawable(new TextureRegion(armTexture)));
                    break canUse;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            armImage.setDrawable(assets.skin.getDrawable("clear"));
        }

        this.stage.draw();
        this.countryNameLabel.setText(currentCountry.name);
        // Grouping follows the default locale; in English locales 1234567 shows as "1,234,567".
        populationLabel.setText(String.format("%,d", Integer.valueOf(currentCountry.population)));

        // The previous fact label is removed before the new one is added.
        factTable.clear();

        Label label = new Label(currentCountry.fact, labelStyle);
        label.setAlignment(1);
        label.setWrap(true);

        factTable.add(label).grow();

        this.stage.draw();

        this.factPanel.clearActions();
        // Puts the card one screen width to the left, so the slide lands it at largePad.
        this.factPanel.setPosition(-this.slideDistance + this.largePad, this.factPanel.getY());

        this.factPanel.setVisible(true);
        this.factPanel.addAction(Actions.sequence(
                Actions.moveBy(slideDistance, slideY, animDuration, Interpolation.pow2Out),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Round start: timers reset to 60 points and zero seconds with a 10-second
                        // grace, and the round panel is hidden.
                        cameraController.allowPan = true;
                        roundActive = true;
                        getHudTable(GameScreen5.this).setVisible(false);
                        timeLimit = 60.0F;
                        countdownValue = 60.0F;
                        totalElapsed = 0.0F;
                        delayTimer = 10.0F;
                    }
                }),
                Actions.delay(2.0F),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // The database update runs on its own thread; currentCountry is read when
                        // that thread runs.
                        new Thread(new Runnable() {
                            @Override
                            public void run() { // Помечаем факт как показанный
                                String updateSql = "UPDATE facts SET shown = 1 WHERE rowid = " + currentCountry.factId;
                                database.execute(updateSql);
                            }
                        }).start();
                    }
                })
        ));
    }

    /**
     * labelRadius is the camera-to-country distance under which render labels a visited country.
     */
    @Override
    public void setLabelDistance(float distance) {
        labelRadius = distance - 25.0F;
    }

    @Override
    public void updateAura(float value) {
        rightAuraRenderer.update(value);
    }

    /**
     * Ends any drag in progress on the orbit controller.
     */
    @Override
    public void releaseCamera() {
        cameraController.dragging = false;
    }

    /**
     * Sets up everything that needs loaded assets: settings, the HUD camera and batches, the focus
     * animation, the HUD, the 3D camera, the orbit controller and input, and the hit areas. It
     * then either goes straight to the completion screen if no countries remain, or starts the
     * next country.
     */
    @Override
    public void show() {
        lineHeight = (int) assets.fonts.mapFont.getLineHeight();
        rightAuraRenderer.updateProgress(progress);
        (settings = Settings.instance).load();
        (hudCamera = new OrthographicCamera(screenWidth, screenHeight)).position.set(0.0F, 0.0F, 0.0F);
        hudCamera.setToOrtho(true);
        hudCamera.update();
        hudBatch = new SpriteBatch();
        (spaceBatch = new SpriteBatch()).disableBlending();
        // The last frame is added 30 more times at 1/30 second each, so every loop holds the last
        // frame for one extra second. Ten frames, for example, become a 1.33-second loop.
        Array regions = assets.skin.getAtlas().findRegions("focus-on");
        TextureAtlas.AtlasRegion lastRegion = (TextureAtlas.AtlasRegion) regions.get(regions.size - 1);
        // Последний кадр повторяется, чтобы анимация задерживалась на нём
        for (int i = 0; i < 30; i++) {
            regions.add(lastRegion);
        }
        Iterator iterator = regions.iterator();
        while (iterator.hasNext()) {
            Texture texture = ((TextureRegion) iterator.next()).getTexture();
            Texture.TextureFilter linear = Texture.TextureFilter.Linear;
            texture.setFilter(linear, linear);
        }
        focusAnimation = new Animation<>(0.033333335F, regions, Animation.PlayMode.LOOP);
        hudHint();
        modelBatch = new ModelBatch();
        (this.perspectiveCamera = new PerspectiveCamera(67.0F, screenWidth, screenHeight)).position.set(targetPosition);
        this.perspectiveCamera.lookAt(0.0F, 0.0F, 0.0F);
        PerspectiveCamera camera = this.perspectiveCamera;
        camera.near = 0.1F;
        camera.update();
        this.cameraController = new OrbitCameraController(this, this.perspectiveCamera);
        GameScreenInputListener listener = inputHandler = new GameScreenInputListener(this);
        InputController2 multiplexer = inputMultiplexer = new InputController2(stage, listener, this.cameraController);
        Gdx.input.setInputProcessor(multiplexer);
        this.perspectiveCamera.position.nor().scl(this.cameraController.defaultZoom * 2.0F);
        this.perspectiveCamera.update();
        this.cameraController.updateCamera();
        OrbitCameraController controller = this.cameraController;
        controller.setZoom(controller.defaultZoom * 0.65F);
        // Corner hit areas: 0.4 × cornerSize around the top-right centre and 0.3 × cornerSize
        // around the top-left.
        mapHitArea = new HitArea(topRightPoint, cornerSize * 0.4F);
        topLeftHitArea = new HitArea(topLeftPoint, cornerSize * 0.3F);
        Gdx.gl.glEnable(32823);
        Gdx.gl.glPolygonOffset(1.0F, 1.0F);
        Gdx.gl.glViewport(0, 0, screenWidth, screenHeight);
        Gdx.gl.glEnable(34370);
        Gdx.gl.glLineWidth(1.0F);
        // Restores the round state: with nothing left it finishes at once; with one left it starts
        // the heartbeat and shows "LAST" for 2.25 seconds before a 2.25-second fade.
        int remaining = remainingCount;
        if (remaining == 0) {
            hideCountdown();
            totalTime = (int) totalTime;
            saveFinalScore();
            inputMultiplexer.removeProcessor(this.cameraController);
            gameFinished = true;
            showGameComplete();
        } else {
            if (remaining == 1) {
                GameScreen9.SoundPlayer sounds = assets.sounds;
                sounds.loopSound(sounds.heartbeatSound);
                maxPointsLabel.setText(assets.assetsBundle.get("LAST"));
                maxPointsLabel.addAction(Actions.sequence(Actions.fadeIn(0.0F), Actions.show(), Actions.delay(2.25F), Actions.fadeOut(2.25F), Actions.hide()));
            }
            pickNextCountry();
        }
    }

    /**
     * Draws one frame in layers: the rotating backdrop, aura background, globe models, aura
     * progress and ring, the highlighted pair on top, frame, labels and particles. It then runs
     * the phase-specific logic and counters, and draws the stage last.
     */
    @Override
    public void render(float frameDelta) {
        // Delta is capped at 1/30 second, so a 0.5-second stall advances the timers only 0.033
        // seconds.
        float delta = Math.min(0.033333335F, frameDelta);
        stateTime += delta;
        cameraController.update(delta);
        Gdx.gl.glClear(16640);
        this.spaceBatch.begin();
        SpriteBatch batch = this.spaceBatch;
        TextureRegion region = this.spaceRegion;
        float x = europeWins;
        float y = asiaWins;
        float originX = speedAspect;
        float originY = northAmericaWins;
        int size = barHeight;
        // The backdrop turns 0.8 degrees per second of stateTime around its centre.
        batch.draw(region, x, y, originX, originY, size, size, 1.0F, 1.0F, stateTime * 0.8F);
        this.spaceBatch.end();
        Gdx.gl.glEnable(3042);
        rightAuraRenderer.drawBackground();
        modelBatch.begin(perspectiveCamera);
        Iterator boundaryIterator = mapBoundaries.iterator();
        while (boundaryIterator.hasNext()) {
            CountryActor actor = (CountryActor) boundaryIterator.next();
            // Boundaries, countries and outlines are drawn only when their bounds touch the view
            // frustum; decorations are drawn unculled.
            if (perspectiveCamera.frustum.boundsInFrustum(actor.bounds)) {
                modelBatch.render(actor);
            }
        }
        Iterator countryIterator = countries.iterator();
        while (countryIterator.hasNext()) {
            CountryBody country = (CountryBody) countryIterator.next();
            if (perspectiveCamera.frustum.boundsInFrustum(country.bounds)) {
                modelBatch.render(country);
            }
        }
        Iterator actorIterator = boundaryActors.iterator();
        while (actorIterator.hasNext()) {
            CountryActor actor = (CountryActor) actorIterator.next();
            if (!perspectiveCamera.frustum.boundsInFrustum(actor.bounds)) {
                continue;
            }
            modelBatch.render(actor);
        }
        Iterator decorationIterator = decorations.iterator();
        while (decorationIterator.hasNext()) {
            ModelInstance instance = (ModelInstance) decorationIterator.next();
            modelBatch.render(instance);
        }
        modelBatch.end();
        Gdx.gl.glEnable(3042);
        rightAuraRenderer.drawProgress();
        rightAuraRenderer.drawRing();
        // While a highlight is active, the picked country and its boundary are drawn again in
        // their own batch after a clear, with 2-pixel lines, and the line width is then restored.
        if (boundaryModel != null) {
            Gdx.gl.glClear(256);
            Gdx.gl.glLineWidth(2.0F);
            modelBatch.begin(perspectiveCamera);
            modelBatch.render(pickedCountry);
            modelBatch.render(boundaryModel);
            modelBatch.end();
            Gdx.gl.glLineWidth(1.0F);
            Gdx.gl.glEnable(3042);
        }
        rightAuraRenderer.drawFrame();
        this.hudBatch.begin();
        // Названия открытых стран видны только при сильном приближении
        if (OrbitCameraController.cameraDistance < 70.0F) {
            Iterator visitedIterator = visitedCountries.iterator();
            while (visitedIterator.hasNext()) {
                CountryBody country = (CountryBody) visitedIterator.next();
                if (!country.continent.equals(countryCode)) {
                    continue;
                }
                this.tempVector.set(perspectiveCamera.position);
                // A visited country of this continent is labelled when the camera is within
                // labelRadius of it and the orbit distance is below that country's own threshold.
                // The name is centred at its projected point and its billboard one line above.
                if (this.tempVector.sub(country.position).len() < labelRadius && OrbitCameraController.cameraDistance < country.distToAnnotate) {
                    this.tempVector.set(country.position);
                    perspectiveCamera.project(this.tempVector);
                    BitmapFont font = this.assets.fonts.mapFont;
                    SpriteBatch labelBatch = this.hudBatch;
                    String name = country.name.toUpperCase();
                    Vector3 labelPosition = this.tempVector;
                    font.draw(labelBatch, name, labelPosition.x, labelPosition.y, 0.0F, 1, false);
                    Sprite marker = country.billboard;
                    Vector3 markerPosition = this.tempVector;
                    marker.setCenter(markerPosition.x, markerPosition.y + lineHeight);
                    country.billboard.draw(this.hudBatch);
                }
            }
            this.tempVector.set(perspectiveCamera.position);
            Vector3 emptyRegionPoint = new Vector3(3.934F, 26.414F, -13.668F);
            // A fixed globe point gets the bundle text under the same distance rule.
            if (this.tempVector.sub(emptyRegionPoint).len() < labelRadius) {
                this.tempVector.set(emptyRegionPoint);
                perspectiveCamera.project(this.tempVector);
                GameScreen9 resources = this.assets;
                BitmapFont font = resources.fonts.mapFont;
                SpriteBatch labelBatch = this.hudBatch;
                String text = resources.assetsBundle.get("no_civilized_states_here");
                Vector3 labelPosition = this.tempVector;
                font.draw(labelBatch, text, labelPosition.x, labelPosition.y, 0.0F, 1, false);
            }
        }
        this.assets.splashEmitter.draw(this.hudBatch, delta);
        this.assets.burstEmitter.draw(this.hudBatch, delta);
        this.assets.sparkEmitter.draw(this.hudBatch, delta);
        this.assets.starEmitter6.draw(this.hudBatch, delta);
        this.hudBatch.end();
        // Three phases: playing (timers and focus animation), finished with panels hidden (failed
        // countries pulse), and panels shown (the camera orbits and the gold label follows the
        // bar).
        if (!gameFinished) {
            if (roundActive) {
                totalElapsed += delta;
                totalTime += delta;
                float delay = this.delayTimer;
                // During the grace period only delayTimer falls, landing exactly on 0. For
                // example, with 10 seconds of grace, points start dropping one per second after 10
                // seconds and stop at 10.
                if (delay == 0.0F) {
                    this.timeLimit = Math.max(10.0F, this.timeLimit - delta);
                } else {
                    this.delayTimer = Math.max(0.0F, delay - delta);
                }
            }
            Gdx.gl.glEnable(3042);
            float countdown = this.countdownValue;
            if (countdown > 0.0F) {
                rightAuraRenderer.drawCountdown(countdown);
            }
            rightAuraRenderer.drawTimer();
            this.hudBatch.begin();
            if (roundActive) {
                // The focus animation draws at 40% opacity in the top-right square, and the batch
                // colour is reset afterwards.
                this.hudBatch.setColor(1.0F, 1.0F, 1.0F, 0.4F);
                SpriteBatch focusBatch = this.hudBatch;
                TextureRegion frame = (TextureRegion) focusAnimation.getKeyFrame(stateTime, true);
                float frameSize = this.triangleSize;
                focusBatch.draw(frame, this.triangleMinX, this.triangleMinY, frameSize, frameSize);
                this.hudBatch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
            }
            this.hudBatch.end();
        } else if (!resultShown) {
            pulseAlpha = (float) MathUtils.clamp(pulseAmplitude * Math.sin(stateTime * pulseSpeed) + 0.5, 0.0, 1.0);
            highlightModel.color.set(UiConstants.navy.cpy().lerp(UiConstants.raspberry, pulseAlpha));
        } else {
            updateCamera(delta);
            // The gold label follows the bar's animated value while that value is at or below the
            // target.
            if (progressBar.getVisualValue() <= displayedPoints) {
                goldLabel.setText("" + (int) progressBar.getVisualValue());
            }
        }
        float shownTime = elapsedSeconds;
        float total = totalTime;
        // The clock display catches up at 80 seconds per second: a 10-second penalty appears in
        // 0.125 seconds.
        if ((int) shownTime < (int) total) {
            int timeValue = (int) (elapsedSeconds = Math.min(total, shownTime + delta * 80.0F));
            seconds = timeValue;
            minutes = timeValue / 60 % 60;
            hours = timeValue / 3600;
            seconds = timeValue % 60;
            timeString = hours == 0 ? String.format("%2$02d:%3$02d", hours, minutes, seconds)
                    : String.format("%1$d:%2$02d:%3$02d", hours, minutes, seconds);
            elapsedLabel.setText(timeString);
        }
        int points = shownPoints;
        float animated = animatedPoints;
        // Points count up at 100 per second: a 43-point award takes 0.43 seconds.
        if (points > (int) animated) {
            animatedPoints = Math.min(points, animated + 100.0F * delta);
            pointsLabel.setText("" + (int) animatedPoints);
        }
        float limit = this.timeLimit;
        float countdownShown = this.countdownValue;
        // The countdown only falls toward timeLimit, at 80 per second, and shows its ceiling. A
        // 10-point penalty runs down in 0.125 seconds.
        if (limit < countdownShown) {
            float value = this.countdownValue = Math.max(limit, countdownShown - 80.0F * delta);
            timeLabel.setText(String.format("%.0f", Double.valueOf(Math.ceil(value))));
        }
        stage.act(delta);
        stage.draw();
    }

    /**
     * Casts a ray from the touch through the 3D camera into the collision world. A hit places the
     * splash (with y flipped), stops the round and panning, shows the round panel, and passes the
     * object to onCountryPicked.
     */
    @Override
    public boolean pickAt(int screenX, int screenY) {
        Camera camera = this.perspectiveCamera;
        float x = screenX;
        Ray ray = camera.getPickRay(x, screenY);
        if ((pickedObject = picker.pick(collisionWorld, ray)) != null) {
            assets.splashEmitter.setPosition(x, screenHeight - screenY);
            GameScreen9.SoundPlayer sounds = assets.sounds;
            sounds.playSound(sounds.clickSound);
            if (settings.vibrationEnabled) {
                Gdx.input.vibrate(75);
            }
            cameraController.allowPan = false;
            roundActive = false;
            hudPanel.setVisible(true);
            onCountryPicked(pickedObject);
            return true;
        }
        return false;
    }

    @Override
    public boolean isCompleted() {
        return completed;
    }

    @Override
    public boolean isRoundActive() {
        return roundActive;
    }

    /**
     * Advances the stage by one second per step. The loop compares i with the float, so 2.5 steps
     * run 3 times.
     */
    @Override
    public void skipTime(float steps) {
        for (int i = 0; i < steps; i++) {
            stage.act(1.0F);
        }
    }

    /**
     * Same y flip as isTopLeftHit, for the top-right corner area.
     */
    @Override
    public boolean isTopRightHit(float screenX, float screenY) {
        return mapHitArea.contains(screenX, screenHeight - screenY);
    }

    // The MenuController and Screen members under their interface names; each calls this screen's own one.
    @Override
    public void setSpeed(float speed) {
        setLabelDistance(speed);
    }

    @Override
    public void setDelay(float delay) {
        updateAura(delay);
    }

    @Override
    public void reset() {
        releaseCamera();
    }

    @Override
    public void nextCity() {
        pickNextCountry();
    }

    @Override
    public boolean isInside(int x, int y) {
        // Carries all of pickAt's side effects: a hit starts the full pick handling.
        return pickAt(x, y);
    }

    @Override
    public boolean isVisible() {
        return isCompleted();
    }

    @Override
    public boolean isExpanded() {
        return isRoundActive();
    }

    @Override
    public boolean isOnCloseButton(float x, float y) {
        return isTopLeftHit(x, y);
    }

    @Override
    public void setProgress(float progress) {
        // The value is used as a count of one-second stage steps.
        skipTime(progress);
    }

    @Override
    public boolean isOnMenuArea(float x, float y) {
        return isTopRightHit(x, y);
    }

    @Override
    public void resume() {
        finishLoading();
    }

    /** hide() saves and frees the resources; nothing is left to free here. */
    @Override
    public void dispose() {
    }
}
