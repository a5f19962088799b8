/*
 * Runs one round of a globe quiz: a fact panel names a country, the player taps it on a 3D globe,
 * and each correct or skipped country is painted until none remain, after which an animated
 * results screen appears. show() builds the HUD, cameras and input routing and calls
 * nextCountry(), which picks the first unsolved country and slides in showFact(); tap() ray-picks
 * a Bullet collision object and passes it to onCountryPicked(), while skipCountry() reveals the
 * answer at a penalty. Both paths call onCountryPainted(), which recomputes countriesLeft, and
 * then schedule either the next country or saveResults() plus buildResultScreen() on the shared
 * Timer. render() advances the per-country and total clocks, eases the displayed numbers toward
 * the real ones and draws background, globe, labels and HUD. Scores and per-country statistics go
 * to user tables through GeoDatabase, and hide() stores progress before freeing resources.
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
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GLTexture;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.Camera;

public class RoundScreen implements MenuController {
    // Size, origin and crop of the rotating space background
    public static int diagonal;
    /**
     * These layout values are static, so they are shared by every RoundScreen instance;
     * setupBackground writes them on resize and render reads them each frame, so they always hold
     * the figures from the most recent setupBackground call.
     */
    public static int offsetX;
    public static int offsetY;
    public static int halfWidth;
    public static int halfHeight;
    public static int cropX;
    public static int cropY;
    public static int cropWidth;
    public static int cropHeight;
    /**
     * Blend factor between the painted and wrong colors, recomputed by render once the round is
     * over and the result panels are hidden; clamped to the range 0 to 1.
     */
    public float pulse;
    /**
     * Seconds added to the pause before the next country; reset to 0 at the start of each pick or
     * skip, then raised by 4.5 for each continent that onCountryPainted finds completed.
     */
    public float extraDelay;
    /**
     * The user's previous best points as read by saveResults before it writes a new best;
     * buildResultScreen uses it to size the dimmed bar fill and to choose the title message.
     */
    public int highScore;
    public RayPicker rayPicker;
    public Texture armsTexture;
    public btBroadphaseInterface broadphase;
    public btCollisionConfiguration collisionConfig;
    public btCollisionObject pickedObject;
    public btCollisionWorld collisionWorld;
    public btDispatcher dispatcher;
    public Container resultBorder;
    public Image armsImage;
    public Label.LabelStyle factStyle;
    public Label timeLimitLabel;
    public ProgressBar pointsBar;
    public TextButton failsButton;
    public Animation focusAnimation;
    public GlobeController cameraController;
    public CircleArea counterArea;
    public WorldCamera camera;
    public TextureRegion spaceRegion;
    public QueryResult queryResult;
    public Settings settings;
    public GestureHandler gestureHandler;
    public HudCamera hudCamera;
    public InputRouter inputRouter;
    public Assets assets;
    public SpriteBatch batch;
    /**
     * The country the player must find; nextCountry sets it to the first unsolved entry of
     * countries, and the pick, skip and fact code all read it.
     */
    public CountryBody currentCountry;
    public ModelBatch modelBatch;
    public Label resultLabel;
    public TextButton menuButton;
    public CircleArea timerArea;
    public String continent;
    public SpriteBatch backgroundBatch;
    /**
     * The country last tapped (right or wrong) or revealed by a skip; while highlightedBorder is
     * non-null render draws it in a second pass, and the delayed callbacks clear both back to
     * null.
     */
    public CountryBody selectedCountry;
    public Label messageLabel;
    public Table bonusTable;
    public TextButton returnButton;
    public String timeText;
    public Container unfailingContainer;
    public Label bonusLabel;
    public TextButton showResultButton;
    public String resultText;
    public Label pointsLabel;
    public Table factPanel;
    public Label countryNameLabel;
    public Table summaryTable;
    public Label totalTimeLabel;
    public Table averageTable;
    public Label countLabel;
    public Table continentsTable;
    public Label barPointsLabel;
    public Table resultTable;
    /**
     * Float mirror of targetPoints that render raises at 100 points per second, so the points
     * label counts up instead of jumping.
     */
    public float displayedPoints;
    public Label titleLabel;
    public Label populationLabel;
    public Label unfailingIcon;
    /**
     * Seconds spent on the whole round; render adds frame time while guessing, a wrong tap adds 10
     * and a skip adds 60, and it is truncated to whole seconds before saving.
     */
    public float totalTime;
    /**
     * Shown value of totalTime; render moves it up at 80 seconds per real second, so a 60-second
     * skip penalty takes 0.75 s to count in.
     */
    public float displayedTime;
    public int lineHeight;
    public Table factTextTable;
    public int seconds;
    public int minutes;
    public int hours;
    /**
     * Maximum camera-to-label distance at which render draws a painted country's name; set through
     * setLabelDistance, which subtracts 25 from its argument.
     */
    public float labelDistance;
    /**
     * Initialized in the field initializer, which runs before the constructor body, so the
     * constructor can derive every size from it.
     */
    public int screenWidth = GameHolder.settings.getWidth();
    public int screenHeight;
    public int halfScreenWidth;
    public int halfScreenHeight;
    public Vector2 screenSize;
    public Vector2 screenCenter;
    /**
     * Sizes are fractions of screen width, truncated to int; for a 1080-wide screen fontSize is
     * 56, smallPad 32, tinyPad 9, bigPad 45, pad 22, buttonSize 108 and panelHeight 648.
     */
    public final int fontSize;
    public final int smallPad;
    public final int tinyPad;
    public final int bigPad;
    public final int pad;
    public final int buttonSize;
    public int titleHeight;
    public int columnWidth;
    public int iconWidth;
    public int contentWidth;
    public final int panelHeight;
    /**
     * Disposables that disposeResources frees at the end; buildResultScreen adds the generated
     * progress-bar texture here.
     */
    public Array<Disposable> models;
    /**
     * Running clock for the background rotation, the focus animation and the end-of-round pulse;
     * it starts at 15 and grows by the clamped frame step.
     */
    public float stateTime;
    /**
     * roundOver, showingResults and guessing together select the branch render takes: timers run
     * only before roundOver, the pulse only after it while showingResults is false, and the camera
     * spin while both are true.
     */
    public boolean roundOver;
    public boolean showingResults;
    /**
     * True while the per-country clock runs and the focus animation shows; showFact's slide-in
     * callback and the wrong-tap timer set it, tap and skipCountry clear it.
     */
    public boolean guessing;
    public boolean newHighscore;
    public boolean summaryAnimating;
    public GeoDatabase database;
    public ObjectList<CountryBody> countries;
    public ObjectList<CountryBody> doneCountries;
    public ObjectList<OutlineInstance> outlines;
    public ObjectList<OutlineInstance> borderOutlines;
    public OutlineInstance highlightedBorder;
    public ObjectList<ModelInstance> decorations;
    /**
     * Round score: each correct tap adds ceil(timeLimit), each perfectly completed continent adds
     * 200 and a round with no fails adds 5000; saveResults clamps it to 0 to 17200.
     */
    public float points;
    public float countryTime;
    /**
     * Seconds left before timeLimit starts dropping; showFact sets 10, and render counts it down
     * to 0 before touching timeLimit.
     */
    public float graceTime;
    /**
     * Points a correct tap would earn now; starts each country at 60, falls one per second after
     * the grace period and never below 10 in render or the wrong-tap branch, while a skip sets it
     * to 0.
     */
    public float timeLimit;
    public float displayedTimeLimit;
    /**
     * Average seconds per country to one decimal, computed by saveResults; it stays at -1 when no
     * country was done.
     */
    public float secondsPerCountry;
    /**
     * Fail counts per continent code, counted against the target country's continent; a wrong tap
     * adds 1 and a skip adds 5, and any nonzero count stops that continent being perfect.
     */
    public int afFails;
    public int asFails;
    public int auFails;
    public int euFails;
    public int naFails;
    public int saFails;
    /**
     * countriesLeft is not counted down directly: onCountryPainted recomputes it as the sum of the
     * six per-continent left counts, and the pick and skip paths read it right after that call.
     */
    public int countriesDone;
    public int countriesLeft;
    public int countriesTotal;
    public int afDone;
    public int asDone;
    public int auDone;
    public int euDone;
    public int naDone;
    public int saDone;
    /**
     * Countries still to paint per continent; onCountryPainted decrements them, and buildHud adds
     * an icon up front for each continent whose count is already 0.
     */
    public int afLeft;
    public int asLeft;
    public int auLeft;
    public int euLeft;
    public int naLeft;
    public int saLeft;
    /**
     * done / (done + left) per continent, between 0 and 1, passed to hud.setShares after every
     * paint and once in show.
     */
    public float afShare;
    public float asShare;
    public float auShare;
    public float euShare;
    public float naShare;
    public float saShare;
    /**
     * Set by saveResults when all six fail counts are 0 and every continent has at least one done
     * country; it adds 5000 points and switches buildResultScreen to its longer award sequence.
     */
    public boolean unfailing;
    /**
     * A continent is perfect when it is completed with its fail count still 0; the flag colors its
     * icons and earns 200 bonus points in showContinentPainted.
     */
    public boolean afPerfect;
    public boolean asPerfect;
    public boolean auPerfect;
    public boolean euPerfect;
    public boolean naPerfect;
    public boolean saPerfect;
    public Vector3 tmpVector;
    public Vector3 countryCenter;
    public final Table rootTable;
    public final Table timerTable;
    public Table pointsTable;
    public final float delayShort;
    public final float delayMedium;
    public final float delayLong;
    /**
     * Seconds for each panel slide; the hide, show and reveal sequences add multiples of it to
     * their delays so buttons only become touchable after the slide ends.
     */
    public float animDuration;
    public int cellSpace;
    /**
     * Panels are parked one screen width off to the side and brought in or out with
     * moveBy(±slideX, slideY); slideY stays 0, so all slides are horizontal.
     */
    public float slideX;
    public float slideY;
    /**
     * render computes pulse = clamp(pulseAmount * sin(stateTime * pulseSpeed) + 0.5, 0, 1), so
     * with 2 and 3 the color sits at either end for part of each 2π/3-second cycle.
     */
    public float pulseSpeed;
    /**
     * Reference to a Diffuse attribute inside a country's material, not a copy; setting its color
     * recolors that country on the next render, which is how picks, skips and the pulse tint
     * countries.
     */
    public ColorAttribute highlightColor;
    public float pulseAmount;
    public final Vector3 moveVector;
    public final Table buttonsTable;
    public final Table continentIcons;
    public final int iconSize;
    public Table timerBarsTable;
    public Table counterTable;
    /**
     * Bar value the points label follows; render updates the label only while the bar's animated
     * value is at or below it.
     */
    public int barValue;
    public final Container barFrame;
    public final Table barTable;
    public final Container highscoreFill;
    public final Table barOverlay;
    /**
     * Points the HUD label counts toward; raised by each correct tap and by 200 when a
     * perfect-continent bonus appears, and used as the starting value of the results bar.
     */
    public int targetPoints;
    /**
     * Handle of the coat image currently in the asset manager; showFact unloads its path before
     * loading the next country's image.
     */
    public FileHandle armsFile;
    public ScreenManager navigator;
    public String userName;
    public Stage stage;
    public Stack rootStack;
    public float circleRadius;
    public int circleSize;
    public Vector2 timerCenter;
    public float smallCircleSize;
    public Vector2 counterCenter;
    /**
     * Lower-left corner and side of the square where render draws the focus animation, placed
     * inside the counter circle.
     */
    public float focusX;
    public float focusY;
    public float focusSize;
    public HudRenderer hud;

    /**
     * Derives all layout sizes from the screen size, fills counters and flags with their start
     * values, and creates the stage with its root stack and table; assets, database-backed lists
     * and cameras are set later by other code and by show().
     */
    public RoundScreen(ScreenManager navigator, String userName) {
        // screenHeight must be set before the half sizes and vectors below are computed from it.
        int height = screenHeight = GameHolder.settings.getHeight();
        halfScreenWidth = this.screenWidth / 2;
        halfScreenHeight = height / 2;
        screenSize = new Vector2(this.screenWidth, screenHeight);
        screenCenter = new Vector2(halfScreenWidth, halfScreenHeight);
        int width = this.screenWidth;
        fontSize = width / 19;
        smallPad = (int) (width * 0.03F);
        tinyPad = width / 120;
        bigPad = width / 24;
        pad = width / 48;
        buttonSize = width / 10;
        titleHeight = width / 10;
        // columnWidth leaves two bigPad margins on each side, e.g. 1080 - 45 * 4 = 900 on a
        // 1080-wide screen.
        int column = columnWidth = width - bigPad * 4;
        iconWidth = (int) (width * 0.28F);
        contentWidth = column;
        panelHeight = (int) (width * 0.6F);
        models = new ObjectList<>();
        stateTime = 15.0F;
        roundOver = false;
        showingResults = false;
        guessing = false;
        newHighscore = false;
        summaryAnimating = false;
        database = GeoDatabase.instance;
        countries = new ObjectList<>();
        doneCountries = new ObjectList<>();
        outlines = new ObjectList<>();
        borderOutlines = new ObjectList<>();
        highlightedBorder = null;
        decorations = new ObjectList<>();
        points = 0.0F;
        countryTime = 0.0F;
        graceTime = 0.0F;
        timeLimit = 60.0F;
        displayedTimeLimit = 60.0F;
        secondsPerCountry = -1.0F;
        afFails = 0;
        asFails = 0;
        auFails = 0;
        euFails = 0;
        naFails = 0;
        saFails = 0;
        countriesDone = 0;
        countriesLeft = 0;
        countriesTotal = 0;
        afDone = 0;
        asDone = 0;
        auDone = 0;
        euDone = 0;
        naDone = 0;
        saDone = 0;
        afLeft = 0;
        asLeft = 0;
        auLeft = 0;
        euLeft = 0;
        naLeft = 0;
        saLeft = 0;
        afShare = 0.0F;
        asShare = 0.0F;
        auShare = 0.0F;
        euShare = 0.0F;
        naShare = 0.0F;
        saShare = 0.0F;
        unfailing = false;
        afPerfect = false;
        asPerfect = false;
        auPerfect = false;
        euPerfect = false;
        naPerfect = false;
        saPerfect = false;
        tmpVector = new Vector3();
        countryCenter = new Vector3();
        rootTable = new Table();
        timerTable = new Table();
        pointsTable = new Table();
        delayShort = 2.0F;
        delayMedium = 4.5F;
        delayLong = 6.0F;
        animDuration = 0.3F;
        cellSpace = 4;
        slideX = this.screenWidth;
        slideY = 0.0F;
        pulseSpeed = 3.0F;
        highlightColor = new ColorAttribute(ColorAttribute.Diffuse);
        pulseAmount = 2.0F;
        moveVector = new Vector3();
        buttonsTable = new Table();
        continentIcons = new Table();
        iconSize = this.screenWidth / 19;
        timerBarsTable = new Table();
        counterTable = new Table();
        barValue = 0;
        barFrame = new Container<>();
        barTable = new Table();
        highscoreFill = new Container<>();
        barOverlay = new Table();
        targetPoints = 0;
        // Gives showFact a handle whose path() it can query before any coat image has been loaded.
        armsFile = new FileHandle("");
        this.navigator = navigator;
        this.userName = userName;
        // The ScaledViewport is built at screen size; resize later updates it with the new width
        // and height.
        stage = new Stage(new ScaledViewport(this.screenWidth, screenHeight));
        rootStack = new Stack();
        rootTable.setFillParent(true);
        rootStack.addActor(rootTable);
        stage.addActor(rootStack);
        rootStack.setFillParent(true);
        // Drawing once here lays out the empty root so later code that reads actor positions
        // starts from computed bounds.
        stage.draw();
        int width1 = this.screenWidth;
        // Both HUD circles are a quarter of the screen width and inset by 1% of it; for 1080 x
        // 1920 circleSize is 270 and timerCenter is (145.8, 1774.2).
        circleRadius = width1 * 0.18F;
        this.circleSize = (int) (width1 * 0.25F);
        int size;
        int width2;
        timerCenter = new Vector2((size = this.circleSize) * 0.5F + (width2 = this.screenWidth) * 0.01F,
                screenHeight - size * 0.5F - width2 * 0.01F);
        smallCircleSize = this.screenWidth * 0.12F;
        int width3;
        int size1;
        // The counter circle mirrors the timer circle at the top-right corner; for 1080 x 1920 its
        // centre is (934.2, 1774.2).
        Vector2 center = new Vector2((width3 = this.screenWidth) - (size1 = this.circleSize) * 0.5F - width3 * 0.01F,
                screenHeight - size1 * 0.5F - width3 * 0.01F);
        counterCenter = center;
        float centerX = center.x;
        int size2 = this.circleSize;
        // The focus square is 60% of the circle and centred on the counter centre: its corner is
        // 30% of circleSize left of and below that centre.
        focusX = centerX - size2 * 0.3F;
        focusY = center.y - size2 * 0.3F;
        focusSize = size2 * 0.6F;
        // The HUD renderer receives the two circle centres and circleSize, so it draws at the same
        // spots the hit areas in show() test.
        hud = new HudRenderer(hudCamera, size2, timerCenter, center);
    }

    @Override
    public void setLabelDistance(float distance) {
        // Stores the threshold 25 units shorter than given, e.g. 95 becomes 70.
        labelDistance = distance - 25.0F;
    }

    @Override
    public boolean isRoundOver() {
        return roundOver;
    }

    @Override
    public void updateHud(float value) {
        hud.update(value);
    }

    @Override
    public void releaseCamera() {
        // Stops any drag in progress in the globe controller.
        cameraController.dragging = false;
    }

    /**
     * Adds a full-screen table with the return-to-menu button at the top and the show-result
     * button at the bottom; both start untouchable, buildResultScreen then moves them off screen,
     * hideResultPanels slides them in and enables them, and the show-result listener slides them
     * out again.
     */
    public void buildEndButtons() {
        rootStack.addActor(buttonsTable);
        buttonsTable.setWidth(screenWidth);
        buttonsTable.setHeight(screenHeight);
        (this.returnButton = new TextButton(assets.strings.get("RETURN_MENU"), assets.skin, "red-caps")).addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                if (RoundScreen.this.settings.vibrationEnabled) {
                    GameHolder.input.vibrate(75);
                }
                RoundScreen.this.assets.music.stop();
                RoundScreen.this.returnToMenu();
            }
        });
        // Disabled until hideResultPanels has finished sliding the buttons into view, so they
        // cannot be pressed while off screen or moving.
        Actor button = this.returnButton;
        Touchable disabled = Touchable.disabled;
        button.setTouchable(disabled);
        buttonsTable.add(this.returnButton).height(screenHeight / 12).fill().padRight(pad).padLeft(pad).padTop(pad);
        buttonsTable.row();
        // The expanding empty cell between the two rows pushes the show-result button to the
        // bottom edge.
        buttonsTable.add().expand();
        buttonsTable.row();
        (showResultButton = new TextButton(assets.strings.get("SHOW_RESULT"), assets.skin, "cyan-caps")).addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                // Slides the return button up by one button height plus pad and the show-result
                // button down by the same amount, after 0.2 s, while showResultPanels brings the
                // result panels back.
                Actor returnActor = RoundScreen.this.returnButton;
                RoundScreen screen = RoundScreen.this;
                returnActor.addAction(Actions.sequence(Actions.delay(0.2F), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        Assets.Sounds sounds = RoundScreen.this.assets.sounds;
                        sounds.play(sounds.click);
                        if (RoundScreen.this.settings.vibrationEnabled) {
                            GameHolder.input.vibrate(75);
                        }
                        Assets.Sounds sounds1 = RoundScreen.this.assets.sounds;
                        sounds1.play(sounds1.slide);
                    }
                }), Actions.moveBy(0.0F, screen.screenHeight / 12 + screen.pad, screen.animDuration, Interpolation.pow2Out)));
                Actor showActor = RoundScreen.this.showResultButton;
                RoundScreen screen1 = RoundScreen.this;
                showActor.addAction(Actions.sequence(Actions.delay(0.2F),
                        Actions.moveBy(0.0F, -screen1.screenHeight / 12 - screen1.pad, screen1.animDuration, Interpolation.pow2Out)));
                RoundScreen.this.showResultPanels();
            }
        });
        showResultButton.setTouchable(disabled);
        buttonsTable.add(showResultButton).height(screenHeight / 12).fill().padRight(pad).padLeft(pad).padBottom(pad);
        stage.draw();
    }

    /**
     * Builds the play HUD: timer and bars in the top-left circle, a done/total counter in the
     * top-right circle, a centred row of continent icons, total time, points, the result, message
     * and bonus labels, and the bottom fact panel that showFact fills; it needs assets and the
     * continent counts set before it runs.
     */
    public final void buildHud() {
        rootTable.addActor(this.timerTable);
        Actor timer = this.timerTable;
        int width = this.screenWidth;
        int height = this.screenHeight;
        int size = this.circleSize;
        // The timer table fills the top-left circle square: x and top edge are inset by 1% of
        // width and its side is circleSize.
        timer.setBounds(width * 0.01F, height - size - width * 0.01F, size, size);
        Actor clockIcon = new Label("C", assets.skin, "icons");
        Color gold = Palette.GOLD;
        clockIcon.setColor(gold);
        this.timerTable.add(clockIcon).padRight(tinyPad);
        Label limitLabel = timeLimitLabel = new Label("" + (int) displayedTimeLimit, assets.skin, "time");
        this.timerTable.add(limitLabel);
        rootTable.addActor(this.timerBarsTable);
        Actor bars = this.timerBarsTable;
        int size1 = this.circleSize;
        int width1 = this.screenWidth;
        // The bars table covers the middle third of the timer square, 34% to 66% of circleSize on
        // both axes, so it sits centred where the timer text is.
        bars.setBounds(size1 * 0.34F + width1 * 0.01F, this.screenHeight - size1 * 0.66F - width1 * 0.01F, size1 * 0.32F, size1 * 0.32F);
        Container leftBar = new Container<>();
        leftBar.setBackground(assets.skin.getDrawable("soft_transparent"));
        Container rightBar = new Container<>();
        rightBar.setBackground(assets.skin.getDrawable("soft_transparent"));
        this.timerBarsTable.add(leftBar).grow();
        this.timerBarsTable.add().grow();
        this.timerBarsTable.add(rightBar).grow();
        // Starts the alternation between the time-limit text and the bars, which resetTimerFade
        // and the pick and skip paths later cancel and restart.
        startTimerBlink();
        rootTable.addActor(this.counterTable);
        Actor counter = this.counterTable;
        Vector2 center = this.counterCenter;
        // The counter is positioned by its centre on counterCenter.
        counter.setPosition(center.x, center.y, 1);
        Label doneLabel = countLabel = new Label("" + countriesDone, assets.skin, "small-soft-transparent");
        this.counterTable.add(doneLabel);
        this.counterTable.row();
        Container divider = new Container<>();
        divider.setBackground(assets.skin.getDrawable("soft_transparent"));
        this.counterTable.add(divider).height(this.screenWidth / 360).growX();
        this.counterTable.row();
        this.counterTable.add(new Label(" " + countriesTotal + " ", assets.skin, "small-soft-transparent"));
        // Stays hidden during guessing; tap and skipCountry show it, and the wrong-tap timer hides
        // it again.
        this.counterTable.setVisible(false);
        continentIcons.defaults().space(tinyPad);
        // Only continents with nothing left get an icon here; showContinentPainted adds the others
        // as they are completed, so the row grows during the round.
        if (afLeft == 0) {
            Actor icon = new Label("E", assets.skin, "icons");
            continentIcons.add(icon).height(iconSize);
            icon.setColor(afPerfect ? Palette.AFRICA : Palette.DISABLED);
        }
        if (asLeft == 0) {
            Actor icon = new Label("F", assets.skin, "icons");
            continentIcons.add(icon).height(iconSize);
            icon.setColor(asPerfect ? Palette.ASIA : Palette.DISABLED);
        }
        if (auLeft == 0) {
            Actor icon = new Label("G", assets.skin, "icons");
            continentIcons.add(icon).height(iconSize);
            icon.setColor(auPerfect ? Palette.AUSTRALIA : Palette.DISABLED);
        }
        if (euLeft == 0) {
            Actor icon = new Label("H", assets.skin, "icons");
            continentIcons.add(icon).height(iconSize);
            icon.setColor(euPerfect ? Color.CYAN : Palette.DISABLED);
        }
        if (naLeft == 0) {
            Actor icon = new Label("I", assets.skin, "icons");
            continentIcons.add(icon).height(iconSize);
            icon.setColor(naPerfect ? Palette.NORTH_AMERICA : Palette.DISABLED);
        }
        if (saLeft == 0) {
            Actor icon = new Label("J", assets.skin, "icons");
            continentIcons.add(icon).height(iconSize);
            icon.setColor(saPerfect ? Palette.SOUTH_AMERICA : Palette.DISABLED);
        }
        rootTable.top();
        rootTable.add(continentIcons).height(iconSize).padTop(pad).padBottom(pad);
        rootTable.row();
        Table timeRow = new Table();
        rootTable.add(timeRow);
        (totalTimeLabel = new Label("", assets.skin, "small")).setColor(Palette.TIME_TEXT);
        // Splits whole seconds into h:mm:ss or mm:ss; e.g. 125 gives "02:05" and 3725 gives
        // "1:02:05", since the format skips the hours argument when it is 0.
        int time = (int) displayedTime;
        seconds = time;
        minutes = time / 60 % 60;
        int hrs = time / 3600;
        hours = hrs;
        seconds = time % 60;
        Object[] args = new Object[3];
        String formatted;
        if (hrs == 0) {
            args[0] = hrs;
            args[1] = minutes;
            args[2] = seconds;
            formatted = String.format("%2$02d:%3$02d", args);
        } else {
            args[0] = hrs;
            args[1] = minutes;
            args[2] = seconds;
            formatted = String.format("%1$d:%2$02d:%3$02d", args);
        }
        timeText = formatted;
        totalTimeLabel.setText(timeText);
        timeRow.add(totalTimeLabel).center();
        rootTable.row();
        rootTable.add(pointsTable).padTop(pad);
        Actor pointsIcon = new Label("C", assets.skin, "icons");
        pointsIcon.setColor(gold);
        pointsTable.add(pointsIcon).padRight(tinyPad);
        Label pointsValue = pointsLabel = new Label("" + (int) displayedPoints, assets.skin, "time");
        pointsTable.add(pointsValue);
        rootTable.row();
        Color fontColor;
        // Shows "name: time" after each pick or skip; hidden here and faded in and out by those
        // paths.
        Label emptyLabel = resultLabel = new Label("EMPTY", new Label.LabelStyle(assets.fonts.large, fontColor = Color.WHITE));
        Color highlight = Palette.HIGHLIGHT;
        emptyLabel.setColor(highlight);
        rootTable.add(resultLabel);
        resultLabel.setVisible(false);
        (messageLabel = new Label("", new Label.LabelStyle(assets.fonts.large, fontColor))).setColor(Palette.AFRICA);
        messageLabel.setAlignment(1);
        messageLabel.setWidth(this.screenWidth);
        rootTable.addActor(messageLabel);
        // The message label sits 3 bigPad above the screen centre and the bonus table 5 bigPad
        // above it, so the two do not overlap.
        messageLabel.setPosition(this.screenWidth / 2, this.screenHeight / 2 + bigPad * 3, 1);
        messageLabel.setVisible(false);
        bonusTable = new Table();
        Actor bonusIcon = new Label("C", assets.skin, "icons");
        bonusIcon.setColor(gold);
        bonusTable.add(bonusIcon).padRight(tinyPad);
        bonusTable.add(new Label("+200", assets.skin, "time"));
        rootTable.addActor(bonusTable);
        bonusTable.setPosition(this.screenWidth / 2, this.screenHeight / 2 + bigPad * 5, 1);
        bonusTable.setVisible(false);
        Table bottomTable = new Table();
        rootStack.addActor(bottomTable);
        (factPanel = new Table()).setVisible(false);
        // The panel is added to a separate bottom-aligned table in rootStack so it is laid out
        // apart from the top-aligned HUD.
        factPanel.setBackground(assets.skin.getDrawable("tint"));
        bottomTable.pad(pad);
        bottomTable.bottom();
        bottomTable.add(factPanel).expandX().fill().space(cellSpace);
        // Drawing lays out the new tables so the panel gets its size before its children are
        // added.
        stage.draw();
        Table headerTable = new Table();
        headerTable.pad(pad);
        // The header takes 40% of panelHeight; the image and info table inside are that height
        // less the header padding.
        factPanel.add(headerTable).height(panelHeight * 0.4F).expandX().fill();
        factPanel.row();
        (factTextTable = new Table()).padLeft(pad).padRight(pad).padBottom(pad);
        factPanel.add(factTextTable).grow();
        (armsImage = new Image(assets.skin.getRegion("clear"))).setScaling(Scaling.fillY);
        headerTable.add(armsImage).height(panelHeight * 0.4F - pad * 2).padRight(pad);
        Table infoTable = new Table();
        headerTable.add(infoTable).height(panelHeight * 0.4F - pad * 2);
        infoTable.add(countryNameLabel = new Label("", new Label.LabelStyle(assets.fonts.title, fontColor))).height(fontSize).colspan(2).padBottom(pad);
        infoTable.row();
        Actor populationIcon = new Label("k", assets.skin, "icons");
        populationIcon.setColor(Palette.POPULATION_ICON);
        infoTable.add(populationIcon).height(fontSize).right().padRight(pad);
        infoTable.add(populationLabel = new Label("0", new Label.LabelStyle(assets.fonts.text, highlight))).height(fontSize).left();
        // Style reused by showFact for every fact label it creates.
        Label.LabelStyle style = new Label.LabelStyle();
        factStyle = style;
        style.font = assets.fonts.text;
        style.fontColor = Palette.FACT_TEXT;
    }

    /**
     * Handles a tapped country: if it is the target, it is painted, removed from picking, scored
     * and followed by the next country or the results; otherwise time and fail penalties apply and
     * the tapped country flashes before guessing resumes.
     */
    public final void onCountryPicked(btCollisionObject object) {
        // The collision object's userData carries its CountryBody, so the identity check below
        // compares against currentCountry directly.
        this.selectedCountry = (CountryBody) object.userData;
        hideMessage();
        // Cleared before onCountryPainted, which may add 4.5 s per finished continent to the delay
        // scheduled at the end.
        extraDelay = 0.0F;
        if (this.selectedCountry == currentCountry) {
            Assets.Sounds sounds = assets.sounds;
            sounds.play(sounds.correct);
            assets.setTouchColor(Palette.AUSTRALIA);
            // highlightColor then points at the tapped country's own Diffuse attribute, so the
            // callback 1.7 s later can turn that same country to the painted color.
            assets.touchEffect.start();
            (highlightColor = (ColorAttribute) this.selectedCountry.materials.get(0).get(ColorAttribute.Diffuse)).color.set(Palette.CORRECT_COUNTRY);
            Iterator iterator = borderOutlines.iterator();
            while (iterator.hasNext()) {
                OutlineInstance outline = (OutlineInstance) iterator.next();
                // Each country's border outline is named after the country id
                if (outline.name.equals("bound_" + currentCountry.id)) {
                    highlightedBorder = outline;
                    ((ColorAttribute) outline.materials.get(0).get(ColorAttribute.Diffuse)).color.set(Palette.AUSTRALIA);
                }
            }
            // Marking the country solved makes nextCountry pass over it, and adding it to
            // doneCountries lets render label it.
            CountryBody selected = this.selectedCountry;
            selected.solved = true;
            doneCountries.add(selected);
            CountryBody selected1 = this.selectedCountry;
            continent = selected1.continent;
            // Removing the object from the collision world before disposing it keeps the ray
            // picker from hitting a freed object; nulling the field marks it gone.
            collisionWorld.removeCollisionObject(selected1.collisionObject);
            this.selectedCountry.collisionObject.dispose();
            this.selectedCountry.collisionObject = null;
            // The per-user table name is built by doubling any double quote in userName and
            // wrapping it in double quotes.
            if ((queryResult = database.query("SELECT fom_fails, fom_avg_fails FROM \"user_" + userName.replace("\"", "\"\"")
                    + "\" WHERE _id = '" + this.selectedCountry.id + "'")).next()) {
                int fails = queryResult.getInt(0);
                float averageFails = queryResult.getFloat(1);
                float newAverage;
                // A negative stored average means none exists yet, so this round's fails become
                // it; otherwise old and new are averaged and rounded half-up to two places, e.g.
                // 1.0 and 0 give 0.5, while 0.5 and 0 give 0.25, which drops to 0 below 0.45.
                if (averageFails < 0.0F) {
                    newAverage = fails;
                } else {
                    newAverage = new BigDecimal((averageFails + fails) * 0.5F).setScale(2, 4).floatValue();
                    if (newAverage < 0.45F) {
                        newAverage = 0.0F;
                    }
                }
                database.execute("UPDATE \"user_" + userName.replace("\"", "\"\"") + "\" SET fom_time = " + (int) this.countryTime
                        + ", fom_avg_fails = " + newAverage + " WHERE _id = '" + this.selectedCountry.id + "'");
            }
            // countryTime becomes "Name: m:ss" below one hour, e.g. 95 s gives "1:35", and
            // "h:mm:ss" above it.
            int time = (int) this.countryTime;
            int mins = time / 60 % 60;
            int hrs = time / 3600;
            int secs = time % 60;
            StringBuilder builder;
            String formatted;
            if (hrs == 0) {
                builder = new StringBuilder();
                builder.append(currentCountry.name);
                builder.append(": ");
                formatted = String.format("%2$d:%3$02d", Integer.valueOf(hrs), Integer.valueOf(mins), Integer.valueOf(secs));
            } else {
                builder = new StringBuilder();
                builder.append(currentCountry.name);
                builder.append(": ");
                formatted = String.format("%1$d:%2$02d:%3$02d", Integer.valueOf(hrs), Integer.valueOf(mins), Integer.valueOf(secs));
            }
            this.resultText = builder.append(formatted).toString();
            this.resultLabel.clearActions();
            this.resultLabel.setText(this.resultText);
            float usedTime = this.countryTime;
            Actor label;
            Color timeColor;
            // The result color falls in three bands of countryTime: under 40 s, under 80 s, and 80
            // s or more.
            if (usedTime < 40.0F) {
                label = this.resultLabel;
                timeColor = Palette.AUSTRALIA;
            } else if (usedTime < 80.0F) {
                label = this.resultLabel;
                timeColor = Palette.AFRICA;
            } else {
                label = this.resultLabel;
                timeColor = Palette.SLOW;
            }
            label.setColor(timeColor);
            this.resultLabel.addAction(Actions.sequence(Actions.fadeOut(0.0F), Actions.show(), Actions.fadeIn(0.25F),
                    Actions.delay(0.75F), Actions.fadeOut(1.0F), Actions.hide()));
            countriesDone++;
            // The award is ceil(timeLimit); e.g. 37.2 earns 38 points, which goes to both points
            // and targetPoints so the HUD counts up to it.
            int limit = (int) Math.ceil(timeLimit);
            float earned = this.points;
            float limitValue = limit;
            targetPoints = (int) (this.points = earned + limitValue);
            // Setting the displayed limit to the awarded value stops render counting it down, so
            // the timer shows the points earned.
            displayedTimeLimit = limitValue;
            timeLimitLabel.setText("" + limit);
            // Clears the blinking so the fast-blink highlight below starts from a visible timer.
            resetTimerFade();
            timerTable.addAction(BlinkActions.create(BlinkActions.Type.APPEAR_FAST_BLINK));
            // Must run before countriesLeft is read below, since it recomputes that count.
            onCountryPainted(this.selectedCountry.continent);
            countLabel.setText("" + countriesDone);
            // After 2 s minus one slide time (1.7 s) the country and border take their final
            // colors and the fact panel slides right off screen, finishing at the 2 s mark.
            rootTable.addAction(Actions.sequence(Actions.delay(2.0F - animDuration), Actions.run(new Runnable() {
                @Override
                public void run() {
                    RoundScreen.this.highlightColor.color.set(Palette.PAINTED_COUNTRY);
                    ModelInstance border = RoundScreen.this.highlightedBorder;
                    if (border != null) {
                        ((ColorAttribute) border.materials.get(0).get(ColorAttribute.Diffuse)).color.set(Palette.BORDER);
                    }
                    RoundScreen screen = RoundScreen.this;
                    screen.highlightedBorder = null;
                    screen.selectedCountry = null;
                    screen.factPanel.addAction(Actions.sequence(Actions.moveBy(screen.slideX, screen.slideY, screen.animDuration, Interpolation.pow2Out), Actions.hide()));
                }
            })));
            // With 0 left the round ends: countdown sound stops, globe input is removed and the
            // results are saved now, while roundOver and the result screen wait for the timer;
            // with 1 left the next country gets the "LAST" message and countdown loop.
            int left = countriesLeft;
            Timer timer;
            Timer.Task task;
            if (left == 0) {
                Assets.Sounds sounds1 = assets.sounds;
                sounds1.stop(sounds1.countdown);
                inputRouter.remove(cameraController);
                // Truncating first makes the saved time and the time shown on the result screen
                // the same whole number.
                totalTime = (int) totalTime;
                saveResults();
                timer = Timer.instance();
                task = new Timer.Task() {
                    @Override
                    public void run() {
                        RoundScreen screen = RoundScreen.this;
                        screen.roundOver = true;
                        screen.buildResultScreen();
                    }
                };
            } else if (left == 1) {
                timer = Timer.instance();
                task = new Timer.Task() {
                    @Override
                    public void run() {
                        Assets.Sounds sounds = RoundScreen.this.assets.sounds;
                        sounds.loop(sounds.countdown);
                        RoundScreen.this.hideMessage();
                        RoundScreen.this.startTimerBlink();
                        RoundScreen.this.nextCountry();
                        RoundScreen.this.messageLabel.setVisible(true);
                        RoundScreen screen = RoundScreen.this;
                        screen.messageLabel.setText(screen.assets.strings.get("LAST"));
                        RoundScreen.this.messageLabel.addAction(BlinkActions.create(BlinkActions.Type.DISAPPEAR_GENTLY_BLINK));
                    }
                };
            } else {
                timer = Timer.instance();
                task = new Timer.Task() {
                    @Override
                    public void run() {
                        RoundScreen.this.startTimerBlink();
                        RoundScreen.this.nextCountry();
                    }
                };
            }
            // The wait is 2 s plus any continent celebrations; e.g. one completed continent makes
            // it 6.5 s.
            timer.scheduleTask(task, extraDelay + 2.0F);
        } else {
            // Wrong tap: the target country is marked failed, 10 s are added to both clocks, the
            // limit drops 10 and a fail is counted for the target's continent.
            Assets.Sounds sounds = assets.sounds;
            sounds.play(sounds.wrong);
            assets.setTouchColor(Palette.NORTH_AMERICA);
            assets.touchEffect.start();
            if (settings.vibrationEnabled) {
                GameHolder.input.vibrate(300);
            }
            currentCountry.failed = true;
            // The penalty also lengthens countryTime, so the stored time and the result-label band
            // include it.
            this.countryTime += 10.0F;
            totalTime += 10.0F;
            // Floored at 10, e.g. 45 becomes 35 and 15 becomes 10.
            timeLimit = Math.max(10.0F, timeLimit - 10.0F);
            totalTimeLabel.clearActions();
            totalTimeLabel.setColor(Color.RED);
            Actor timeLabel = totalTimeLabel;
            BlinkActions.Type dangerBlink = BlinkActions.Type.DISAPPEAR_DANGER_BLINK;
            timeLabel.addAction(Actions.sequence(BlinkActions.create(dangerBlink), Actions.fadeIn(0.0F), Actions.run(new Runnable() {
                @Override
                public void run() {
                    RoundScreen.this.totalTimeLabel.setColor(Palette.TIME_TEXT);
                }
            })));
            resetTimerFade();
            // The timer blinks as a warning and then resumes the regular time-limit/bars
            // alternation.
            timerTable.addAction(Actions.sequence(BlinkActions.create(dangerBlink), Actions.run(new Runnable() {
                @Override
                public void run() {
                    RoundScreen.this.startTimerBlink();
                }
            })));
            (highlightColor = (ColorAttribute) this.selectedCountry.materials.get(0).get(ColorAttribute.Diffuse)).color.set(Palette.WRONG_COUNTRY);
            // Here the border looked up is the tapped country's, not the target's, so the wrong
            // country is what flashes.
            Iterator iterator = borderOutlines.iterator();
            while (iterator.hasNext()) {
                OutlineInstance outline = (OutlineInstance) iterator.next();
                if (outline.name.equals("bound_" + this.selectedCountry.id)) {
                    highlightedBorder = outline;
                    ((ColorAttribute) outline.materials.get(0).get(ColorAttribute.Diffuse)).color.set(Palette.WRONG_COUNTRY);
                }
            }
            // After 1 s the tapped country takes the failed color, its border is restored and
            // guessing resumes with panning allowed and the counter hidden.
            Timer.instance().scheduleTask(new Timer.Task() {
                @Override
                public void run() {
                    RoundScreen.this.highlightColor.color.set(Palette.FAILED_COUNTRY);
                    ModelInstance border = RoundScreen.this.highlightedBorder;
                    if (border != null) {
                        ((ColorAttribute) border.materials.get(0).get(ColorAttribute.Diffuse)).color.set(Palette.BORDER);
                    }
                    RoundScreen screen = RoundScreen.this;
                    screen.highlightedBorder = null;
                    screen.selectedCountry = null;
                    screen.guessing = true;
                    screen.counterTable.setVisible(false);
                    RoundScreen.this.cameraController.allowPan = true;
                }
            }, 1.0F);
            // Fails count against the target country's continent, not the tapped one; an unknown
            // code changes nothing.
            switch (currentCountry.continent) {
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
            // Raises the stored fail count of the target country in the per-user table.
            database.execute("UPDATE \"user_" + userName.replace("\"", "\"\"") + "\" SET fom_fails = fom_fails + 1 WHERE _id = '"
                    + currentCountry.id + "'");
        }
    }

    /**
     * Cancels both blink loops and forces the timer fully visible and the bars transparent;
     * stage.act(0) applies the instant fades now instead of on the next frame.
     */
    public void resetTimerFade() {
        timerTable.clearActions();
        timerBarsTable.clearActions();
        timerTable.addAction(Actions.fadeIn(0.0F));
        timerBarsTable.addAction(Actions.fadeOut(0.0F));
        stage.act(0.0F);
    }

    /**
     * Reverses showResultPanels so the globe can be viewed: panels slide out the way they came,
     * the end buttons slide in after one more slide time, and globe input is restored.
     */
    public void hideResultPanels() {
        Actor fails = this.failsButton;
        Touchable disabled = Touchable.disabled;
        fails.setTouchable(disabled);
        menuButton.setTouchable(disabled);
        showingResults = false;
        Actor summary = this.summaryTable;
        // Only the summary sequence plays the slide sound, so the sound plays once for all panels.
        summary.addAction(Actions.sequence(Actions.delay(0.2F), Actions.run(new Runnable() {
            @Override
            public void run() {
                Assets.Sounds sounds = RoundScreen.this.assets.sounds;
                sounds.play(sounds.slide);
            }
        }), Actions.moveBy(-slideX, slideY, animDuration, Interpolation.pow2Out)));
        averageTable.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(slideX, slideY, this.animDuration, Interpolation.pow2Out)));
        continentsTable.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-slideX, slideY, this.animDuration, Interpolation.pow2Out)));
        this.failsButton.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(slideX, slideY, this.animDuration, Interpolation.pow2Out)));
        menuButton.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-slideX, slideY, this.animDuration, Interpolation.pow2Out)));
        barFrame.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(slideX, slideY, this.animDuration, Interpolation.pow2Out)));
        barTable.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(slideX, slideY, this.animDuration, Interpolation.pow2Out)));
        highscoreFill.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(slideX, slideY, this.animDuration, Interpolation.pow2Out)));
        barOverlay.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(slideX, slideY, this.animDuration, Interpolation.pow2Out)));
        // Buttons start moving 0.2 s plus one slide after the panels, once the panels have left.
        returnButton.addAction(Actions.sequence(Actions.delay(this.animDuration + 0.2F),
                Actions.moveBy(0.0F, -screenHeight / 12 - pad, this.animDuration, Interpolation.pow2Out)));
        showResultButton.addAction(Actions.sequence(Actions.delay(this.animDuration + 0.2F),
                Actions.moveBy(0.0F, screenHeight / 12 + pad, this.animDuration, Interpolation.pow2Out)));
        // Touch is enabled 0.8 s in (0.2 + 2 × 0.3), when the buttons have finished moving.
        SequenceAction sequence = Actions.sequence();
        sequence.addAction(Actions.delay(this.animDuration * 2.0F + 0.2F));
        sequence.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                Actor returnActor = RoundScreen.this.returnButton;
                Touchable enabled = Touchable.enabled;
                returnActor.setTouchable(enabled);
                RoundScreen.this.showResultButton.setTouchable(enabled);
            }
        }));
        stage.addAction(sequence);
        // Camera input returns immediately, so the globe can be turned while the panels are still
        // leaving.
        inputRouter.add(cameraController);
    }

    /**
     * Frees the GPU and native objects this screen owns; assets is nulled, so no later call may
     * use it.
     */
    public void disposeResources() {
        assets.dispose();
        assets = null;
        collisionWorld.dispose();
        Iterator iterator = countries.iterator();
        while (iterator.hasNext()) {
            ((CountryBody) iterator.next()).dispose();
        }
        countries.clear();
        Iterator iterator1 = models.iterator();
        while (iterator1.hasNext()) {
            ((Disposable) iterator1.next()).dispose();
        }
        stage.dispose();
        hud.shapes.dispose();
        batch.dispose();
        backgroundBatch.dispose();
        modelBatch.dispose();
    }

    /**
     * Spins the globe on the result screen: if the camera is closer than the default distance it
     * backs away along its view direction at 4 units per second, syncing the controller, and it
     * always orbits the Y axis at 3 degrees per second.
     */
    public void rotateCamera(float delta) {
        GlobeController controller = this.cameraController;
        if (OrbitCameraController.cameraDistance < controller.defaultDistance) {
            moveVector.set(camera.direction).scl(-4.0F * delta);
            camera.translate(moveVector);
            this.cameraController.syncDistance();
            this.cameraController.applyTransform();
        }
        // rotateAround takes degrees, so a 1/30 s step turns the camera 0.1 degree.
        camera.rotateAround(Vector3.Zero, Vector3.Y, delta * -3.0F);
        camera.update();
    }

    /**
     * Counts one painted country for the given continent code; when its left count reaches 0 it
     * flags perfect if that continent had no fails, starts the continent celebration and adds 4.5
     * s to extraDelay, then recomputes countriesLeft and updates the HUD shares.
     */
    public void onCountryPainted(String code) {
        switch (code) {
            case "af":
                {
                    int done = afDone + 1;
                    afDone = done;
                    // left is decremented before the division, e.g. with 3 done and 2 left the
                    // share becomes 4 / (4 + 1) = 0.8; the 0.999 test is met only when left
                    // reaches 0 and the share is 1.
                    if ((afShare = (float) done / (done + --afLeft)) > 0.999) {
                        if (afFails == 0) {
                            afPerfect = true;
                        }
                        showContinentPainted("af", 4.5F, afPerfect);
                        extraDelay += 4.5F;
                    }
                    break;
                }
            case "as":
                {
                    int done = asDone + 1;
                    asDone = done;
                    if ((asShare = (float) done / (done + --asLeft)) > 0.999) {
                        if (asFails == 0) {
                            asPerfect = true;
                        }
                        showContinentPainted("as", 4.5F, asPerfect);
                        extraDelay += 4.5F;
                    }
                    break;
                }
            case "au":
                {
                    int done = auDone + 1;
                    auDone = done;
                    if ((auShare = (float) done / (done + --auLeft)) > 0.999) {
                        if (auFails == 0) {
                            auPerfect = true;
                        }
                        showContinentPainted("au", 4.5F, auPerfect);
                        extraDelay += 4.5F;
                    }
                    break;
                }
            case "eu":
                {
                    int done = euDone + 1;
                    euDone = done;
                    if ((euShare = (float) done / (done + --euLeft)) > 0.999) {
                        if (euFails == 0) {
                            euPerfect = true;
                        }
                        showContinentPainted("eu", 4.5F, euPerfect);
                        extraDelay += 4.5F;
                    }
                    break;
                }
            case "na":
                {
                    int done = naDone + 1;
                    naDone = done;
                    if ((naShare = (float) done / (done + --naLeft)) > 0.999) {
                        if (naFails == 0) {
                            naPerfect = true;
                        }
                        showContinentPainted("na", 4.5F, naPerfect);
                        extraDelay += 4.5F;
                    }
                    break;
                }
            case "sa":
                {
                    int done = saDone + 1;
                    saDone = done;
                    if ((saShare = (float) done / (done + --saLeft)) > 0.999) {
                        if (saFails == 0) {
                            saPerfect = true;
                        }
                        showContinentPainted("sa", 4.5F, saPerfect);
                        extraDelay += 4.5F;
                    }
                    break;
                }
            default:
                break;
        }
        // An unknown code skips every case but still recomputes the total and the shares.
        countriesLeft = afLeft + asLeft + auLeft + euLeft + naLeft + saLeft;
        hud.setShares(afShare, asShare, auShare, euShare, naShare, saShare);
    }

    /**
     * Slides the four result panels and the bar parts back into view after 0.2 s and enables the
     * fails and menu buttons once the slide ends.
     */
    public void showResultPanels() {
        // Resets the shared attribute the end-of-round pulse tints, so the failed countries stop
        // pulsing while panels cover the globe.
        highlightColor.color.set(Palette.PAINTED_COUNTRY);
        // Removing the controller leaves only stage input, so drags no longer turn the globe
        // behind the panels.
        inputRouter.remove(cameraController);
        showingResults = true;
        Actor summary = this.summaryTable;
        summary.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(slideX, slideY, animDuration, Interpolation.pow2Out)));
        averageTable.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-slideX, slideY, this.animDuration, Interpolation.pow2Out)));
        continentsTable.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(slideX, slideY, this.animDuration, Interpolation.pow2Out)));
        failsButton.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-slideX, slideY, this.animDuration, Interpolation.pow2Out)));
        menuButton.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(slideX, slideY, this.animDuration, Interpolation.pow2Out)));
        barFrame.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-slideX, slideY, this.animDuration, Interpolation.pow2Out)));
        barTable.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-slideX, slideY, this.animDuration, Interpolation.pow2Out)));
        highscoreFill.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-slideX, slideY, this.animDuration, Interpolation.pow2Out)));
        barOverlay.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-slideX, slideY, this.animDuration, Interpolation.pow2Out)));
        // Touch is enabled at 0.2 s plus one slide time, after the panels arrive.
        SequenceAction sequence = Actions.sequence();
        sequence.addAction(Actions.delay(this.animDuration + 0.2F));
        sequence.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                Actor fails = RoundScreen.this.failsButton;
                Touchable enabled = Touchable.enabled;
                fails.setTouchable(enabled);
                RoundScreen.this.menuButton.setTouchable(enabled);
            }
        }));
        stage.addAction(sequence);
    }

    /**
     * Computes the round's averages and bonus, reads the user's stored bests and averages, and
     * writes the updated row; it must run before buildResultScreen, which reads highScore,
     * secondsPerCountry, unfailing and points from it.
     */
    public void saveResults() {
        int done = countriesDone;
        if (done > 0) {
            // Truncates to one decimal: e.g. 437 s over 12 countries is 36.416…, ×10 → 364, ×0.1 →
            // 36.4.
            secondsPerCountry = (int) (totalTime * 1.0F / done * 10.0F) * 0.1F;
        }
        // The 5000 bonus needs zero fails in total and at least one done country in each of the
        // six continents.
        if (afFails + asFails + auFails + euFails + naFails + saFails == 0 && afDone > 0 && asDone > 0 && auDone > 0
                && euDone > 0 && naDone > 0 && saDone > 0) {
            unfailing = true;
            this.points += 5000.0F;
        }
        // 17200 is also the bar maximum in buildResultScreen, so a clamped score fills the bar
        // exactly.
        this.points = MathUtils.clamp(this.points, 0.0F, 17200.0F);
        // The users table is matched by name, with single quotes in userName doubled inside the
        // SQL string literal.
        if ((queryResult = database.query("SELECT fom_hscore_perc_time, fom_avg_perc_time, fom_hscore_points, fom_avg_fails, fom_hscore_fails FROM users WHERE name = '"
                + userName.replace("'", "''") + "'")).next()) {
            float bestSecondsPer = queryResult.getFloat(0);
            float averageSecondsPer = queryResult.getFloat(1);
            int bestPoints = queryResult.getInt(2);
            float averageFails = queryResult.getFloat(3);
            int bestFails = queryResult.getInt(4);
            // Keeps the old best before it may be replaced, so the result screen can compare
            // against it.
            highScore = bestPoints;
            float earned = this.points;
            // A higher score replaces the best points and stores this round's seconds-per-country
            // and fail total as the best-round values with it.
            if ((int) earned > bestPoints) {
                bestPoints = (int) earned;
                bestSecondsPer = secondsPerCountry;
                newHighscore = true;
                bestFails = afFails + asFails + auFails + euFails + naFails + saFails;
            }
            // Each running average is replaced by the mean of the old value and this round's,
            // rounded half-up; a negative stored value means none yet, so the round's value is
            // used as is.
            float newAverageSecondsPer = averageSecondsPer < 0.0F ? secondsPerCountry
                    : new BigDecimal((averageSecondsPer + secondsPerCountry) * 0.5F).setScale(1, 4).floatValue();
            float newAverageFails = averageFails < 0.0F ? afFails + asFails + auFails + euFails + naFails + saFails
                    : new BigDecimal((averageFails + afFails + asFails + auFails + euFails + naFails + saFails) * 0.5F).setScale(2, 4).floatValue();
            // Increments the completed and unfailing counters in SQL and adds this round's points
            // to the user's overall points.
            database.execute("UPDATE users SET fom_over = 1, fom_time = " + (int) totalTime
                    + ", fom_timer = 0, fom_completed = fom_completed + 1, fom_hscore_points = " + bestPoints
                    + ", fom_hscore_perc_time = " + bestSecondsPer + ", fom_avg_perc_time = " + newAverageSecondsPer
                    + ", fom_unfailing = fom_unfailing + " + (unfailing ? 1 : 0) + ", fom_points = " + (int) this.points
                    + ", fom_avg_fails = " + newAverageFails + ", points = points + " + (int) this.points + ", fom_hscore_fails = " + bestFails
                    + " WHERE name = '" + userName.replace("'", "''") + "'");
        }
    }

    /**
     * Running fadeIn(0) through act restores full alpha before the actions are cleared, so the
     * next time the label is shown it is opaque and no leftover sequence shows it again.
     */
    public void hideMessage() {
        messageLabel.addAction(Actions.fadeIn(0.0F));
        messageLabel.act(1.0F);
        messageLabel.clearActions();
        messageLabel.setVisible(false);
    }

    /**
     * The two tables run in opposite phase on an 11 s loop: the limit text shows for 5 s and fades
     * out over 0.5 s while the bars fade in, then they swap back.
     */
    public void startTimerBlink() {
        timerTable.addAction(Actions.fadeIn(0.0F));
        timerBarsTable.addAction(Actions.fadeOut(0.0F));
        timerTable.addAction(Actions.forever(Actions.sequence(Actions.delay(5.0F), Actions.fadeOut(0.5F), Actions.delay(5.0F), Actions.fadeIn(0.5F))));
        timerBarsTable.addAction(Actions.forever(Actions.sequence(Actions.delay(5.0F), Actions.fadeIn(0.5F), Actions.delay(5.0F), Actions.fadeOut(0.5F))));
    }

    /**
     * Sizes a square equal to the screen diagonal so the background can rotate around the screen
     * centre and still cover every corner, and crops the source texture to match.
     */
    public void setupBackground(int width, int height) {
        int diag = (int) Math.floor(Math.sqrt(width * width + height * height));
        diagonal = diag;
        halfWidth = diag / 2;
        halfHeight = diag / 2;
        // Negative offsets centre the square on the screen; e.g. 1080 × 1920 gives diagonal 2202,
        // offsetX -561 and offsetY -141.
        offsetX = (int) (0.0F - (diag - width) / 2.0F);
        offsetY = (int) (0.0F - (diag - height) / 2.0F);
        int regionWidth = assets.skin.getRegion("space_square").getRegionWidth();
        int size = diagonal;
        // A large enough region gets a centred diagonal-sized crop; a smaller one is used whole
        // and stretched to the diagonal when render draws it.
        if (regionWidth >= size) {
            cropWidth = size;
            cropHeight = size;
            cropX = (regionWidth - size) / 2;
            cropY = (regionWidth - size) / 2;
        } else {
            cropWidth = regionWidth;
            cropHeight = regionWidth;
            cropX = 0;
            cropY = 0;
        }
        spaceRegion = new TextureRegion(assets.skin.getRegion("space_square"), cropX, cropY, cropWidth, cropHeight);
    }

    /**
     * Fills and slides in the fact panel for currentCountry, then starts that country's clock:
     * guessing begins with limit 60, countryTime 0 and a 10 s grace period once the slide ends,
     * and 2 s later the fact is marked shown.
     */
    public final void showFact() {
        Assets.Sounds sounds = assets.sounds;
        sounds.play(sounds.slide);
        // Unloading the previous image first keeps only one coat texture in the asset manager at a
        // time.
        if (assets.assetManager.isLoaded(armsFile.path())) {
            assets.assetManager.unload(armsFile.path());
            assets.assetManager.finishLoading();
        }
        String separator = File.separator;
        String path = "images" + separator + "arms" + separator + currentCountry.id + ".png";
        // The labeled break skips the fallback after a successful load; a missing file or a load
        // exception both end with the clear drawable.
        loadArms: {
            if (GameHolder.files.internal(path).exists()) {
                FileHandle file = armsFile = new FileHandle(path);
                try {
                    assets.assetManager.load(file.path(), Texture.class);
                    assets.assetManager.finishLoading();
                    Texture texture = armsTexture = (Texture) assets.assetManager.get(armsFile.path());
                    Texture.TextureFilter linear = Texture.TextureFilter.Linear;
                    texture.setFilter(linear, linear);
                    armsImage.setDrawable(new TextureRegionDrawable(new TextureRegion(armsTexture)));
                    break loadArms;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            armsImage.setDrawable(assets.skin.getDrawable("clear"));
        }
        stage.draw();
        countryNameLabel.setText(currentCountry.name);
        // %,d groups digits with the default locale's separator, e.g. 1234567 as 1,234,567 in an
        // English locale.
        populationLabel.setText(String.format("%,d", Integer.valueOf(currentCountry.population)));
        // Clearing removes the previous country's fact label before the new one is added.
        factTextTable.clear();
        Label factLabel = new Label(currentCountry.fact, factStyle);
        factLabel.setAlignment(1);
        factLabel.setWrap(true);
        factTextTable.add(factLabel).grow();
        stage.draw();
        this.factPanel.clearActions();
        Actor panel = this.factPanel;
        // The panel starts one screen width to the left (plus pad) and the slide moves it right by
        // slideX into place.
        panel.setPosition(-slideX + pad, panel.getY());
        this.factPanel.setVisible(true);
        // The clock reset runs in the slide's callback, so the time spent sliding in is not
        // charged to the country.
        this.factPanel.addAction(Actions.sequence(Actions.moveBy(slideX, slideY, animDuration, Interpolation.pow2Out), Actions.run(new Runnable() {
            @Override
            public void run() {
                RoundScreen screen = RoundScreen.this;
                screen.cameraController.allowPan = true;
                screen.guessing = true;
                screen.counterTable.setVisible(false);
                RoundScreen screen1 = RoundScreen.this;
                // Setting both the real and shown limit to 60 avoids a count-down animation from
                // the previous value.
                screen1.timeLimit = 60.0F;
                screen1.displayedTimeLimit = 60.0F;
                screen1.countryTime = 0.0F;
                screen1.graceTime = 10.0F;
            }
        }), Actions.delay(2.0F), Actions.run(new Runnable() {
            @Override
            public void run() {
                // The database write runs on a new thread so it does not hold up the render
                // thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        RoundScreen.this.database.execute("UPDATE facts SET shown = 1 WHERE rowid = " + RoundScreen.this.currentCountry.factId);
                    }
                }).start();
            }
        })));
    }

    /**
     * Builds the results layer and schedules its timeline: the HUD fades, the title fades in with
     * fireworks, an award sequence runs when unfailing, then summary and bar, average, continents
     * and buttons slide in 0, 2, 4 and 6 s after panelDelay, with a score title message after
     * that.
     */
    public void buildResultScreen() {
        showingResults = true;
        summaryAnimating = true;
        (resultBorder = new Container<>()).setFillParent(true);
        // The border container and result table both fill the root stack, over the HUD.
        rootStack.addActor(resultBorder);
        (resultTable = new Table()).columnDefaults(0).width(columnWidth);
        // Column 0 has a fixed width of columnWidth, so every panel and button in it shares one
        // width.
        resultTable.setFillParent(true);
        rootStack.addActor(resultTable);
        (this.titleLabel = new Label(assets.strings.get("PAINTED"), assets.skin, "huge")).setAlignment(1);
        resultTable.add(this.titleLabel).height(titleHeight).padTop(pad + tinyPad * 2).padBottom(bigPad).expandX().fill();
        resultTable.row();
        (this.summaryTable = new Table()).setBackground(assets.skin.getDrawable("tint-125"));
        resultTable.add(this.summaryTable).padBottom(bigPad).fillX();
        // Formats totalTime the same way as the HUD clock, e.g. 754 s gives "12:34".
        int time = (int) totalTime;
        seconds = time;
        minutes = time / 60 % 60;
        int hrs = time / 3600;
        hours = hrs;
        seconds = time % 60;
        Object[] args = new Object[3];
        String formatted;
        if (hrs == 0) {
            args[0] = hrs;
            args[1] = minutes;
            args[2] = seconds;
            formatted = String.format("%2$02d:%3$02d", args);
        } else {
            args[0] = hrs;
            args[1] = minutes;
            args[2] = seconds;
            formatted = String.format("%1$d:%2$02d:%3$02d", args);
        }
        // Only the last digit of the count is passed to the COUNTRIES_IN message, e.g. 23 passes
        // 3.
        int countForm = countriesDone % 10;
        this.summaryTable.add(new Label(countriesDone + "   ", assets.skin, "caps-soft")).height(fontSize).padTop(pad).right().expandX();
        this.summaryTable.add(new Label(assets.strings.format("COUNTRIES_IN", Integer.valueOf(countForm)), assets.skin, "caps-shine")).height(fontSize)
                .padTop(pad);
        this.summaryTable.add(new Label("   " + formatted, assets.skin, "caps-soft")).height(fontSize).padTop(pad).left().expandX();
        this.summaryTable.row();
        Container summaryLine = new Container<>();
        summaryLine.setBackground(assets.skin.getDrawable("cyan"));
        this.summaryTable.add(summaryLine).height(tinyPad).colspan(3).expandX().fill().padTop(pad);
        resultTable.row();
        (this.averageTable = new Table()).setBackground(assets.skin.getDrawable("tint-125"));
        resultTable.add(this.averageTable).padBottom(bigPad).expandY().fill();
        this.averageTable.add().expandY();
        this.averageTable.row();
        Table averageIconTable = new Table();
        this.averageTable.add(averageIconTable).expandX().right();
        averageIconTable.add(new Label("S", assets.skin, "big-icons-shine")).right();
        // One decimal, matching how saveResults truncates the average; -1 shows when no country
        // was done.
        Actor averageLabel = new Label(String.format("%.1f", Float.valueOf(this.secondsPerCountry)), assets.skin, "huge");
        averageLabel.setColor(Palette.HIGHLIGHT);
        this.averageTable.add(averageLabel).height(screenHeight / 16).right().spaceRight(pad).spaceLeft(pad);
        Table unitTable = new Table();
        this.averageTable.add(unitTable).expandX().left();
        unitTable.add(new Label(assets.strings.get("SECONDS_PER"), assets.skin, "small-shine")).height(fontSize).left();
        unitTable.row();
        unitTable.add(new Label(assets.strings.get("COUNTRY"), assets.skin, "small-shine")).height(fontSize).left();
        this.averageTable.row();
        this.averageTable.add().expandY();
        this.averageTable.row();
        Container averageLine = new Container<>();
        averageLine.setBackground(assets.skin.getDrawable("cyan"));
        this.averageTable.add(averageLine).height(tinyPad).colspan(3).expandX().fill();
        this.averageTable.row();
        resultTable.row();
        (this.continentsTable = new Table()).setBackground(assets.skin.getDrawable("tint-125"));
        resultTable.add(this.continentsTable).height(screenHeight / 10).fill();
        // Nine columns: an expanding spacer, three continent icons, the unfailing award slot,
        // three more icons and a closing spacer.
        this.continentsTable.add().colspan(9).expandY();
        this.continentsTable.row().space(screenWidth * 0.02F);
        this.continentsTable.add().height(screenHeight / 15).expandX();
        float iconHeight = screenHeight / 24;
        Actor afIcon = new Label("E", assets.skin, "icons");
        afIcon.setColor(afPerfect ? Palette.AFRICA : Palette.INACTIVE);
        this.continentsTable.add(afIcon).height(iconHeight).pad(tinyPad);
        Actor asIcon = new Label("F", assets.skin, "icons");
        asIcon.setColor(asPerfect ? Palette.ASIA : Palette.INACTIVE);
        this.continentsTable.add(asIcon).height(iconHeight).pad(tinyPad);
        Actor auIcon = new Label("G", assets.skin, "icons");
        auIcon.setColor(auPerfect ? Palette.AUSTRALIA : Palette.INACTIVE);
        this.continentsTable.add(auIcon).height(iconHeight).pad(tinyPad);
        Container iconContainer = unfailingContainer = new Container<>();
        this.continentsTable.add(iconContainer).height(screenHeight / 15).width(screenHeight / 15).padRight(bigPad).padLeft(bigPad);
        (unfailingIcon = new Label("d", assets.skin, "big-icons")).setColor(unfailing ? Palette.GOLD : Palette.INACTIVE);
        unfailingContainer.setActor(unfailingIcon);
        Actor euIcon = new Label("H", assets.skin, "icons");
        euIcon.setColor(euPerfect ? Color.CYAN : Palette.INACTIVE);
        this.continentsTable.add(euIcon).height(iconHeight).pad(tinyPad);
        Actor naIcon = new Label("I", assets.skin, "icons");
        naIcon.setColor(naPerfect ? Palette.NORTH_AMERICA : Palette.INACTIVE);
        this.continentsTable.add(naIcon).height(iconHeight).pad(tinyPad);
        Actor saIcon = new Label("J", assets.skin, "icons");
        saIcon.setColor(this.saPerfect ? Palette.SOUTH_AMERICA : Palette.INACTIVE);
        this.continentsTable.add(saIcon).height(iconHeight).pad(tinyPad);
        this.continentsTable.add().height(screenHeight / 15).expandX();
        this.continentsTable.row();
        this.continentsTable.add().colspan(9).expandY();
        this.continentsTable.row();
        Container continentsLine = new Container<>();
        continentsLine.setBackground(assets.skin.getDrawable("cyan"));
        this.continentsTable.add(continentsLine).height(tinyPad).colspan(9).expandX().fill();
        this.continentsTable.row();
        resultTable.row();
        I18NBundle strings;
        String key;
        // The button text depends on whether any fail was counted in the round.
        if (afFails + asFails + auFails + euFails + naFails + saFails == 0) {
            strings = assets.strings;
            key = "DISCOVER";
        } else {
            strings = assets.strings;
            key = "SEE_FAILS";
        }
        String buttonText = strings.get(key);
        (this.failsButton = new TextButton(buttonText, assets.skin, "cyan-caps")).addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                Assets.Sounds sounds = RoundScreen.this.assets.sounds;
                sounds.play(sounds.click);
                if (RoundScreen.this.settings.vibrationEnabled) {
                    GameHolder.input.vibrate(75);
                }
                RoundScreen.this.hideResultPanels();
            }
        });
        resultTable.add(this.failsButton).height(screenHeight / 12).fillX().padTop(bigPad);
        resultTable.row();
        (this.menuButton = new TextButton(assets.strings.get("RETURN_MENU"), assets.skin, "red-caps")).addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                if (RoundScreen.this.settings.vibrationEnabled) {
                    GameHolder.input.vibrate(75);
                }
                RoundScreen.this.assets.music.stop();
                RoundScreen.this.returnToMenu();
            }
        });
        resultTable.add(this.menuButton).height(screenHeight / 12).fillX().padTop(bigPad);
        resultTable.row();
        this.barFrame.setBackground(assets.skin.getDrawable("gold-border"));
        resultTable.add(this.barFrame).height(screenHeight / 12).expandX().fill().padTop(bigPad).padBottom(bigPad);
        // Drawing runs the layout so barFrame has its real bounds before the bar, dimmed fill and
        // overlay copy them.
        stage.draw();
        stage.draw();
        stage.addActor(barTable);
        barTable.setBounds(this.barFrame.getX(), this.barFrame.getY(), this.barFrame.getWidth(), this.barFrame.getHeight());
        // A 1-pixel-wide texture of bar height; the progress bar stretches it as the fill before
        // the knob.
        Pixmap pixmap = new Pixmap(1, (int) this.barFrame.getHeight(), Pixmap.Format.RGBA8888);
        Color gold = Palette.GOLD;
        pixmap.setColor(gold);
        pixmap.fill();
        Texture barTexture = new Texture(pixmap);
        // Added to models so disposeResources frees the texture.
        models.add(barTexture);
        TextureRegionDrawable barFill = new TextureRegionDrawable(new TextureRegion(barTexture));
        pixmap.dispose();
        ProgressBar.ProgressBarStyle style = new ProgressBar.ProgressBarStyle();
        style.knobBefore = barFill;
        // Range 0 to 17200 in steps of 1, the same cap saveResults applies to points.
        ProgressBar bar = pointsBar = new ProgressBar(0.0F, 17200.0F, 1.0F, false, style);
        barTable.add(bar).expandX().fill();
        // The bar starts at the score shown in the HUD, which excludes the 5000 bonus; the
        // unfailing sequence later animates it up to points.
        pointsBar.setValue(MathUtils.clamp(targetPoints, 0, 17200));
        barValue = MathUtils.clamp(targetPoints, 0, 17200);
        highscoreFill.setBackground(assets.skin.getDrawable("gold"));
        highscoreFill.addAction(Actions.alpha(0.5F));
        resultTable.addActor(highscoreFill);
        // Width of the dimmed fill marks the previous high score
        highscoreFill.setBounds(this.barFrame.getX(), this.barFrame.getY(), this.barFrame.getWidth() * highScore / 17200.0F, this.barFrame.getHeight());
        // Sent behind the other result actors so the bar and its label draw over the dimmed fill.
        highscoreFill.toBack();
        // Bar, dimmed fill, overlay and bonus row sit at barFrame's bounds but are separate stage
        // actors, so each is moved on its own in every slide.
        stage.addActor(barOverlay);
        barOverlay.setBounds(this.barFrame.getX(), this.barFrame.getY(), this.barFrame.getWidth(), this.barFrame.getHeight());
        barOverlay.toFront();
        barOverlay.add().expandX();
        Stack coinStack = new Stack();
        Label coinLabel = new Label("B", assets.skin, "big-icons");
        coinLabel.setColor(gold);
        coinLabel.setAlignment(1);
        coinStack.add(coinLabel);
        Label coinSymbol = new Label("$", assets.skin, "big-icons");
        coinSymbol.setColor(Palette.COIN_SYMBOL);
        coinSymbol.setAlignment(1);
        coinSymbol.toFront();
        coinStack.add(coinSymbol);
        barOverlay.add(coinStack).height(screenHeight / 16).width(screenHeight / 16).padRight(screenWidth / 50);
        Label barLabel = barPointsLabel = new Label("0", assets.skin, "caps");
        barOverlay.add(barLabel);
        barOverlay.add().expandX();
        Table bonusRow = new Table();
        stage.addActor(bonusRow);
        bonusRow.setBounds(this.barFrame.getX(), this.barFrame.getY(), this.barFrame.getWidth(), this.barFrame.getHeight());
        bonusRow.toFront();
        // Hidden until the unfailing sequence sets it to "+5000" and fades it in.
        bonusLabel = new Label("+200", assets.skin, "caps");
        bonusRow.right();
        bonusRow.add(bonusLabel).padRight(bigPad);
        bonusLabel.setVisible(false);
        // The end buttons are built now and moved off screen below, so hideResultPanels has them
        // ready.
        buildEndButtons();
        Actor fails = this.failsButton;
        Touchable disabled = Touchable.disabled;
        fails.setTouchable(disabled);
        this.menuButton.setTouchable(disabled);
        Actor summary = this.summaryTable;
        // Each panel is parked one screen width off to the right or left, alternating, and slides
        // back by the same amount later.
        summary.setPosition(slideX + bigPad * 2, summary.getY());
        Actor average = this.averageTable;
        average.setPosition(-slideX + bigPad * 2, average.getY());
        Actor continents = this.continentsTable;
        continents.setPosition(slideX + bigPad * 2, continents.getY());
        Actor fails1 = this.failsButton;
        fails1.setPosition(-slideX + bigPad * 2, fails1.getY());
        Actor menu = this.menuButton;
        menu.setPosition(slideX + bigPad * 2, menu.getY());
        Actor frame = this.barFrame;
        frame.setPosition(-slideX + bigPad * 2, frame.getY());
        barTable.setPosition(-slideX + bigPad * 2, this.barFrame.getY());
        highscoreFill.setPosition(-slideX + bigPad * 2, this.barFrame.getY());
        barOverlay.setPosition(-slideX + bigPad * 2, this.barFrame.getY());
        resultBorder.setBackground(assets.skin.getDrawable("green-fat-border"));
        Actor title = this.titleLabel;
        Color green = Palette.AUSTRALIA;
        title.setColor(green);
        Actor returnActor = this.returnButton;
        // Moves the return button above the top edge and the show-result button below the bottom
        // edge by one button height plus pad.
        returnActor.setPosition(returnActor.getX(), this.returnButton.getY() + screenHeight / 12 + pad);
        Actor showActor = this.showResultButton;
        showActor.setPosition(showActor.getX(), this.showResultButton.getY() - screenHeight / 12 - pad);
        // Four bands of the average: up to 40, up to 80, up to 120 and above.
        float average1 = this.secondsPerCountry;
        if (average1 <= 40.0F) {
            averageLabel.setColor(green);
        } else {
            averageLabel.setColor(average1 <= 80.0F ? Palette.AFRICA : average1 <= 120.0F ? Palette.SLOW : Palette.VERY_SLOW);
        }
        if (!afPerfect && !asPerfect && !auPerfect && !euPerfect && !naPerfect) {
            boolean saPerfect = this.saPerfect;
        }
        float iconTargetY = screenHeight * 0.75F;
        // Half the vertical distance from the icon row's centre to 75% of the screen height; the
        // row moves that far up here, and the unfailing flight moves each icon the same amount
        // again.
        float iconMoveY = (iconTargetY - continentIcons.getY() - continentIcons.getHeight() * 0.5F) * 0.5F;
        // Acting once applies the zero-length fade now, so the table is transparent on its first
        // frame.
        resultTable.addAction(Actions.fadeOut(0.0F));
        stage.act();
        // Cancels the timer blink so the HUD fade-out below starts from a steady state.
        resetTimerFade();
        pointsTable.addAction(Actions.sequence(Actions.delay(-0.5F), Actions.fadeOut(0.5F), Actions.hide()));
        counterTable.addAction(Actions.sequence(Actions.delay(-0.5F), Actions.fadeOut(0.5F), Actions.hide()));
        totalTimeLabel.addAction(Actions.sequence(Actions.delay(-0.5F), Actions.fadeOut(0.5F), Actions.hide()));
        timerTable.addAction(Actions.sequence(Actions.delay(-0.5F), Actions.fadeOut(0.5F), Actions.hide()));
        // With unfailing the icons stay for their flight to the award; otherwise they fade out 3.5
        // s after moving up.
        if (unfailing) {
            continentIcons.addAction(Actions.sequence(Actions.delay(-1.0F), Actions.moveBy(0.0F, iconMoveY, 1.0F)));
        } else {
            continentIcons.addAction(Actions.sequence(Actions.delay(-1.0F), Actions.moveBy(0.0F, iconMoveY, 1.0F), Actions.delay(3.5F), Actions.fadeOut(1.0F), Actions.hide()));
        }
        // Shows the border with a sound, fades the result table in over 1 s, tints and starts the
        // fireworks, and starts the music 3.5 s later.
        resultTable.addAction(Actions.sequence(Actions.delay(0.0F), Actions.run(new Runnable() {
            @Override
            public void run() {
                RoundScreen.this.resultBorder.setVisible(true);
                Assets.Sounds sounds = RoundScreen.this.assets.sounds;
                sounds.play(sounds.reveal);
            }
        }), Actions.fadeIn(1.0F), Actions.run(new Runnable() {
            @Override
            public void run() {
                // Tint each firework emitter with a brightened continent color
                float[] colors = ((ParticleEmitter) RoundScreen.this.assets.fireworks.getEmitters().get(0)).getTint().getColors();
                // Each RGB channel gains 0.1 and is clamped to 1, e.g. 0.95 becomes 1.0; emitters
                // 0 to 5 each get their own color.
                Color africa = Palette.AFRICA;
                colors[0] = MathUtils.clamp(africa.r + 0.1F, 0.0F, 1.0F);
                colors[1] = MathUtils.clamp(africa.g + 0.1F, 0.0F, 1.0F);
                colors[2] = MathUtils.clamp(africa.b + 0.1F, 0.0F, 1.0F);
                float[] colors1 = ((ParticleEmitter) RoundScreen.this.assets.fireworks.getEmitters().get(1)).getTint().getColors();
                Color accent = Palette.ACCENT;
                colors1[0] = MathUtils.clamp(accent.r + 0.1F, 0.0F, 1.0F);
                colors1[1] = MathUtils.clamp(accent.g + 0.1F, 0.0F, 1.0F);
                colors1[2] = MathUtils.clamp(accent.b + 0.1F, 0.0F, 1.0F);
                float[] colors2 = ((ParticleEmitter) RoundScreen.this.assets.fireworks.getEmitters().get(2)).getTint().getColors();
                Color australia = Palette.AUSTRALIA;
                colors2[0] = MathUtils.clamp(australia.r + 0.1F, 0.0F, 1.0F);
                colors2[1] = MathUtils.clamp(australia.g + 0.1F, 0.0F, 1.0F);
                colors2[2] = MathUtils.clamp(australia.b + 0.1F, 0.0F, 1.0F);
                float[] colors3 = ((ParticleEmitter) RoundScreen.this.assets.fireworks.getEmitters().get(3)).getTint().getColors();
                Color europe = Color.CYAN;
                colors3[0] = MathUtils.clamp(europe.r + 0.1F, 0.0F, 1.0F);
                colors3[1] = MathUtils.clamp(europe.g + 0.1F, 0.0F, 1.0F);
                colors3[2] = MathUtils.clamp(europe.b + 0.1F, 0.0F, 1.0F);
                float[] colors4 = ((ParticleEmitter) RoundScreen.this.assets.fireworks.getEmitters().get(4)).getTint().getColors();
                Color verySlow = Palette.VERY_SLOW;
                colors4[0] = MathUtils.clamp(verySlow.r + 0.1F, 0.0F, 1.0F);
                colors4[1] = MathUtils.clamp(verySlow.g + 0.1F, 0.0F, 1.0F);
                colors4[2] = MathUtils.clamp(verySlow.b + 0.1F, 0.0F, 1.0F);
                float[] colors5 = ((ParticleEmitter) RoundScreen.this.assets.fireworks.getEmitters().get(5)).getTint().getColors();
                Color slow = Palette.SLOW;
                colors5[0] = MathUtils.clamp(slow.r + 0.1F, 0.0F, 1.0F);
                colors5[1] = MathUtils.clamp(slow.g + 0.1F, 0.0F, 1.0F);
                colors5[2] = MathUtils.clamp(slow.b + 0.1F, 0.0F, 1.0F);
                RoundScreen.this.assets.fireworks.start();
            }
        }), Actions.delay(3.5F), Actions.run(new Runnable() {
            @Override
            public void run() {
                RoundScreen.this.assets.music.play();
            }
        })));
        // The children are copied into a list before actions are attached.
        if (unfailing) {
            ObjectList icons = new ObjectList<>(12);
            Iterator iterator = continentIcons.getChildren().iterator();
            while (iterator.hasNext()) {
                icons.add((Actor) iterator.next());
            }
            Iterator iterator1 = icons.iterator();
            while (iterator1.hasNext()) {
                Actor icon = (Actor) iterator1.next();
                // At 4.5 s each icon flies to the horizontal screen centre, offset by its own
                // centre, and up by iconMoveY, easing in, then hides.
                icon.addAction(Actions.sequence(Actions.delay(4.5F), Actions.moveBy(screenWidth / 2 - continentIcons.getX() - icon.getX(1), iconMoveY, 1.2F, Interpolation.pow2In), Actions.hide()));
            }
            TextureRegion region = assets.skin.getRegion("graduate_award");
            // Width follows the region's aspect ratio at a height of one 24th of the screen.
            float aspect = region.getRegionWidth() * 1.0F / region.getRegionHeight();
            float awardHeight = screenHeight / 24;
            Actor award = new Image(assets.skin, "graduate_award");
            award.setColor(Palette.GOLD);
            award.setHeight(awardHeight);
            award.setWidth(awardHeight * aspect);
            award.setOrigin(1);
            award.setVisible(false);
            rootTable.addActor(award);
            award.setPosition(screenWidth / 2, iconTargetY, 1);
            Action[] actions = new Action[8];
            actions[0] = Actions.delay(5.7F);
            actions[1] = Actions.run(new Runnable() {
                @Override
                public void run() {
                    Assets.Sounds sounds = RoundScreen.this.assets.sounds;
                    sounds.play(sounds.reveal);
                }
            });
            actions[2] = Actions.show();
            float centerX = screenWidth * 0.5F;
            float centerY = screenHeight * 0.5F;
            Interpolation.PowOut easing = Interpolation.pow5Out;
            // The award moves to the screen centre while scaleBy adds 2.5, ending at 3.5 times its
            // size, both over 1.2 s.
            actions[3] = Actions.parallel(Actions.moveToAligned(centerX, centerY, 1, 1.2F, easing), Actions.scaleBy(2.5F, 2.5F, 1.2F, easing));
            actions[4] = Actions.run(new Runnable() {
                @Override
                public void run() {
                    RoundScreen.this.assets.awardEffect.start();
                }
            });
            actions[5] = Actions.delay(2.1F);
            actions[6] = Actions.fadeOut(1.5F);
            actions[7] = Actions.hide();
            award.addAction(Actions.sequence(actions));
        }
        // Panels wait 10.5 s after an unfailing round, leaving room for the award, and 5 s
        // otherwise.
        float panelDelay = 4.5F + (unfailing ? 6.0F : 0.5F);
        Actor summary1 = this.summaryTable;
        summary1.addAction(Actions.sequence(Actions.delay(panelDelay), Actions.run(new Runnable() {
            @Override
            public void run() {
                Assets.Sounds sounds = RoundScreen.this.assets.sounds;
                sounds.play(sounds.slide);
            }
        }), Actions.moveBy(-slideX, slideY, animDuration, Interpolation.pow2Out)));
        this.barFrame.addAction(Actions.sequence(Actions.delay(panelDelay), Actions.moveBy(slideX, slideY, this.animDuration, Interpolation.pow2Out)));
        barTable.addAction(Actions.sequence(Actions.delay(panelDelay), Actions.moveBy(slideX, slideY, this.animDuration, Interpolation.pow2Out)));
        highscoreFill.addAction(Actions.sequence(Actions.delay(panelDelay), Actions.moveBy(slideX, slideY, this.animDuration, Interpolation.pow2Out)));
        barOverlay.addAction(Actions.sequence(Actions.delay(panelDelay), Actions.moveBy(slideX, slideY, this.animDuration, Interpolation.pow2Out)));
        this.averageTable.addAction(Actions.sequence(Actions.delay(panelDelay + 2.0F), Actions.run(new Runnable() {
            @Override
            public void run() {
                Assets.Sounds sounds = RoundScreen.this.assets.sounds;
                sounds.play(sounds.slide);
            }
        }), Actions.moveBy(slideX, slideY, this.animDuration, Interpolation.pow2Out)));
        // Unfailing rounds add a bonus step after the continents slide in: the award icon blinks,
        // "+5000" appears, and 0.2 s later the bar animates over 2 s to the final points while the
        // counting sound loops.
        if (unfailing) {
            this.continentsTable.addAction(Actions.sequence(Actions.delay(panelDelay + 4.0F), Actions.run(new Runnable() {
                @Override
                public void run() {
                    Assets.Sounds sounds = RoundScreen.this.assets.sounds;
                    sounds.play(sounds.slide);
                }
            }), Actions.moveBy(-slideX, slideY, this.animDuration, Interpolation.pow2Out), Actions.run(new Runnable() {
                @Override
                public void run() {
                    Assets.Sounds sounds = RoundScreen.this.assets.sounds;
                    sounds.play(sounds.bonus);
                    RoundScreen.this.unfailingIcon.addAction(BlinkActions.create(BlinkActions.Type.APPEAR_FAST_BLINK));
                    RoundScreen.this.bonusLabel.setText("+5000");
                    RoundScreen.this.bonusLabel.addAction(Actions.sequence(Actions.fadeOut(0.0F), Actions.show(), Actions.fadeIn(0.5F)));
                }
            }), Actions.delay(0.2F), Actions.run(new Runnable() {
                @Override
                public void run() {
                    Assets.Sounds sounds = RoundScreen.this.assets.sounds;
                    sounds.loop(sounds.counting);
                    // barValue is raised with the bar so render keeps updating the label as the
                    // bar's value rises.
                    RoundScreen.this.pointsBar.setAnimateDuration(2.0F);
                    RoundScreen.this.pointsBar.setValue((int) RoundScreen.this.points);
                    RoundScreen screen = RoundScreen.this;
                    screen.barValue = (int) screen.points;
                }
            }), Actions.delay(2.0F), Actions.run(new Runnable() {
                @Override
                public void run() {
                    Assets.Sounds sounds = RoundScreen.this.assets.sounds;
                    sounds.stop(sounds.counting);
                    RoundScreen.this.bonusLabel.addAction(Actions.sequence(Actions.fadeOut(0.5F), Actions.hide()));
                }
            })));
        } else {
            this.continentsTable.addAction(Actions.sequence(Actions.delay(panelDelay + 4.0F), Actions.run(new Runnable() {
                @Override
                public void run() {
                    Assets.Sounds sounds = RoundScreen.this.assets.sounds;
                    sounds.play(sounds.slide);
                }
            }), Actions.moveBy(-slideX, slideY, this.animDuration, Interpolation.pow2Out)));
        }
        float earned = this.points;
        // The title is replaced at panelDelay + 6.3 s: by the maximum-points message at 17200 or
        // more, by the repeat message when equal to the previous best, or by the new-high-score
        // message when above it; below the best it stays.
        if ((int) earned >= 17200) {
            this.titleLabel.addAction(Actions.sequence(Actions.delay(4.0F + panelDelay + this.animDuration + 2.0F), Actions.fadeOut(0.25F), Actions.run(new Runnable() {
                @Override
                public void run() {
                    Timer.instance().scheduleTask(new Timer.Task() {
                        @Override
                        public void run() {
                            Assets.Sounds sounds = RoundScreen.this.assets.sounds;
                            sounds.play(sounds.highscore);
                        }
                    }, 0.2F);
                    Label maxLabel = new Label(RoundScreen.this.assets.strings.get("MAX_POINTS"), RoundScreen.this.assets.skin, "huge");
                    maxLabel.setColor(RoundScreen.this.titleLabel.getColor());
                    maxLabel.setAlignment(1);
                    // Clearing the root table removes the play HUD from it before the message is
                    // placed at the top.
                    RoundScreen.this.rootTable.clear();
                    RoundScreen.this.rootTable.top();
                    Cell titleCell = RoundScreen.this.rootTable.add(maxLabel).height(RoundScreen.this.titleHeight);
                    RoundScreen screen = RoundScreen.this;
                    titleCell.padTop(screen.pad + screen.tinyPad * 2).padBottom(RoundScreen.this.bigPad).expandX().fill();
                    maxLabel.addAction(Actions.fadeOut(0.0F));
                    maxLabel.addAction(BlinkActions.create(BlinkActions.Type.FOREVER_BLINK));
                }
            })));
        } else {
            int best = highScore;
            // highScore holds the best from before this round, so equality means the old best was
            // matched.
            if ((int) earned == best) {
                this.titleLabel.addAction(Actions.sequence(Actions.delay(4.0F + panelDelay + this.animDuration + 2.0F), Actions.fadeOut(0.25F), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        Timer.instance().scheduleTask(new Timer.Task() {
                            @Override
                            public void run() {
                                Assets.Sounds sounds = RoundScreen.this.assets.sounds;
                                sounds.play(sounds.highscore);
                            }
                        }, 0.2F);
                        Label repeatLabel = new Label(RoundScreen.this.assets.strings.get("REPEAT_OF_HIGHSCORE"), RoundScreen.this.assets.skin, "huge");
                        repeatLabel.setColor(RoundScreen.this.titleLabel.getColor());
                        repeatLabel.setAlignment(1);
                        RoundScreen.this.rootTable.clear();
                        RoundScreen.this.rootTable.top();
                        Cell titleCell = RoundScreen.this.rootTable.add(repeatLabel).height(RoundScreen.this.titleHeight);
                        RoundScreen screen = RoundScreen.this;
                        titleCell.padTop(screen.pad + screen.tinyPad * 2).padBottom(RoundScreen.this.bigPad).expandX().fill();
                        repeatLabel.addAction(Actions.fadeOut(0.0F));
                        repeatLabel.addAction(BlinkActions.create(BlinkActions.Type.FOREVER_BLINK));
                    }
                })));
            } else if ((int) earned > best) {
                this.titleLabel.addAction(Actions.sequence(Actions.delay(4.0F + panelDelay + this.animDuration + 2.0F), Actions.fadeOut(0.25F), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        Timer.instance().scheduleTask(new Timer.Task() {
                            @Override
                            public void run() {
                                Assets.Sounds sounds = RoundScreen.this.assets.sounds;
                                sounds.play(sounds.highscore);
                            }
                        }, 0.2F);
                        Label highscoreLabel = new Label(RoundScreen.this.assets.strings.get("NEW_HIGHSCORE"), RoundScreen.this.assets.skin, "huge");
                        highscoreLabel.setColor(RoundScreen.this.titleLabel.getColor());
                        highscoreLabel.setAlignment(1);
                        RoundScreen.this.rootTable.clear();
                        RoundScreen.this.rootTable.top();
                        Cell titleCell = RoundScreen.this.rootTable.add(highscoreLabel).height(RoundScreen.this.titleHeight);
                        RoundScreen screen = RoundScreen.this;
                        titleCell.padTop(screen.pad + screen.tinyPad * 2).padBottom(RoundScreen.this.bigPad).expandX().fill();
                        highscoreLabel.addAction(Actions.fadeOut(0.0F));
                        highscoreLabel.addAction(BlinkActions.create(BlinkActions.Type.FOREVER_BLINK));
                    }
                })));
            }
        }
        Actor fails2 = this.failsButton;
        // At panelDelay + 6 s the fails and menu buttons slide in; the fails button's callback
        // also collects every failed country under one new attribute.
        float buttonDelay = 6.0F + panelDelay;
        fails2.addAction(Actions.sequence(Actions.delay(buttonDelay), Actions.run(new Runnable() {
            @Override
            public void run() {
                Assets.Sounds sounds = RoundScreen.this.assets.sounds;
                sounds.play(sounds.slide);
                // Each failed country's material gets this same instance, so when the panels are
                // hidden the render pulse tints all of them together.
                RoundScreen.this.highlightColor = new ColorAttribute(ColorAttribute.Diffuse);
                Iterator iterator = RoundScreen.this.countries.iterator();
                while (iterator.hasNext()) {
                    CountryBody country = (CountryBody) iterator.next();
                    if (country.failed) {
                        // set replaces the country's Diffuse attribute with the shared instance,
                        // then the shared color is set to the painted color.
                        country.materials.get(0).set(RoundScreen.this.highlightColor);
                        RoundScreen.this.highlightColor.color.set(Palette.PAINTED_COUNTRY);
                    }
                }
            }
        }), Actions.moveBy(slideX, slideY, this.animDuration, Interpolation.pow2Out)));
        this.menuButton.addAction(Actions.sequence(Actions.delay(buttonDelay), Actions.moveBy(-slideX, slideY, this.animDuration, Interpolation.pow2Out)));
        // The buttons become touchable and summaryAnimating clears one slide time after they start
        // moving.
        SequenceAction sequence = Actions.sequence();
        sequence.addAction(Actions.delay(this.animDuration + 6.0F + panelDelay));
        sequence.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                Actor fails = RoundScreen.this.failsButton;
                Touchable enabled = Touchable.enabled;
                fails.setTouchable(enabled);
                RoundScreen.this.menuButton.setTouchable(enabled);
                RoundScreen.this.summaryAnimating = false;
            }
        }));
        stage.addAction(sequence);
    }

    /**
     * Celebrates a completed continent: an icon grows at the screen centre and then flies to a
     * reserved slot in the icon row while the message fades in and out and, for a perfect
     * continent, a +200 bonus shows; timings are fractions of duration.
     */
    public void showContinentPainted(String code, float duration, boolean perfect) {
        Color color;
        int glyph;
        Label label;
        I18NBundle strings;
        String key;
        switch (code) {
            case "af":
                color = Palette.AFRICA;
                glyph = 69;
                label = this.messageLabel;
                strings = assets.strings;
                key = perfect ? "AF_PAINTED_WF" : "AF_PAINTED";
                break;
            case "as":
                color = Palette.ASIA;
                glyph = 70;
                label = this.messageLabel;
                strings = assets.strings;
                key = perfect ? "AS_PAINTED_WF" : "AS_PAINTED";
                break;
            case "au":
                color = Palette.AUSTRALIA;
                glyph = 71;
                label = this.messageLabel;
                strings = assets.strings;
                key = perfect ? "AU_PAINTED_WF" : "AU_PAINTED";
                break;
            case "eu":
                color = Color.CYAN;
                glyph = 72;
                label = this.messageLabel;
                strings = assets.strings;
                key = perfect ? "EU_PAINTED_WF" : "EU_PAINTED";
                break;
            case "na":
                color = Palette.NORTH_AMERICA;
                glyph = 73;
                label = this.messageLabel;
                strings = assets.strings;
                key = perfect ? "NA_PAINTED_WF" : "NA_PAINTED";
                break;
            case "sa":
                color = Palette.SOUTH_AMERICA;
                glyph = 74;
                label = this.messageLabel;
                strings = assets.strings;
                key = perfect ? "SA_PAINTED_WF" : "SA_PAINTED";
                break;
            default:
                return;
        }
        label.setText(strings.get(key));
        assets.setContinentColor(color);
        // Invisible placeholder reserves the icon's final slot in the row
        Actor placeholder = new Label(String.valueOf((char) glyph), assets.skin, "icons-clear");
        continentIcons.add(placeholder).height(iconSize);
        // Drawing lays out the row so the placeholder's position can be read as the icon's target.
        stage.draw();
        float targetX = placeholder.getX();
        float targetY = placeholder.getY();
        // The image is made from the same character the placeholder label uses, taken from the
        // icon font.
        Actor icon = new Image(Palette.glyph(assets.fonts.icons, (char) glyph));
        icon.setColor(!perfect ? Palette.DISABLED : color);
        continentIcons.addActor(icon);
        icon.setOrigin(1);
        icon.setVisible(false);
        Action[] actions = new Action[9];
        // The icon is a child of the row, so subtracting the row's position places it at the
        // screen centre.
        actions[0] = Actions.moveToAligned(-continentIcons.getX() + screenWidth / 2, -continentIcons.getY() + screenHeight * 0.5F, 1, 0.0F);
        actions[1] = Actions.scaleTo(0.1F, 0.1F, 0.0F);
        // With duration 4.5 the icon waits 0.875 s, grows for 0.5625 s, holds 2.25 s and settles
        // for 1.125 s, about 4.8 s in all.
        float settleTime = 0.25F * duration;
        float appearDelay = 2.0F - settleTime;
        actions[2] = Actions.delay(appearDelay);
        actions[3] = Actions.show();
        actions[4] = Actions.run(new Runnable() {
            @Override
            public void run() {
                Assets.Sounds sounds = RoundScreen.this.assets.sounds;
                sounds.play(sounds.reveal);
            }
        });
        float growTime = 0.125F * duration;
        actions[5] = Actions.scaleTo(1.5F, 1.5F, growTime, Interpolation.pow2Out);
        actions[6] = Actions.run(new Runnable() {
            @Override
            public void run() {
                RoundScreen.this.assets.continentEffect.start();
            }
        });
        float holdTime = duration * 0.5F;
        actions[7] = Actions.delay(holdTime);
        // Scale returns to 1 while the icon moves to the placeholder, its y raised by half the row
        // height.
        actions[8] = Actions.parallel(Actions.scaleTo(1.0F, 1.0F, settleTime, Interpolation.pow2Out),
                Actions.moveToAligned(targetX, targetY + continentIcons.getHeight() * 0.5F, 8, settleTime, Interpolation.pow2Out));
        icon.addAction(Actions.sequence(actions));
        // Resets the message label first so its new sequence starts from a known, hidden state.
        hideMessage();
        Actor message = this.messageLabel;
        Action[] messageActions = new Action[7];
        messageActions[0] = Actions.fadeOut(0.0F);
        messageActions[1] = Actions.delay(appearDelay);
        messageActions[2] = Actions.show();
        messageActions[3] = Actions.fadeIn(growTime);
        messageActions[4] = Actions.delay(holdTime);
        float fadeTime = 0.375F * duration;
        messageActions[5] = Actions.fadeOut(fadeTime);
        messageActions[6] = Actions.hide();
        message.addAction(Actions.sequence(messageActions));
        // points rise at once so saveResults counts the bonus; targetPoints follow only when the
        // bonus table fades in.
        if (perfect) {
            points += 200.0F;
            bonusTable.addAction(Actions.sequence(Actions.fadeOut(0.0F), Actions.delay(appearDelay), Actions.show(), Actions.fadeIn(growTime), Actions.run(new Runnable() {
                @Override
                public void run() {
                    RoundScreen.this.targetPoints += 200;
                }
            }), Actions.delay(holdTime), Actions.fadeOut(fadeTime), Actions.hide()));
        }
    }

    @Override
    public void finishLoading() {
        // Blocks, calling update until the asset manager reports every queued asset loaded.
        while (!assets.assetManager.update()) {}
    }

    @Override
    public void pause() {}

    /**
     * Screen sizes are re-read from settings while both cameras take the given width and height;
     * the background is rebuilt only once the skin it reads is loaded.
     */
    @Override
    public void resize(int width, int height) {
        screenWidth = GameHolder.settings.getWidth();
        screenHeight = GameHolder.settings.getHeight();
        WorldCamera camera = this.camera;
        float viewportWidth = camera.viewportWidth = width;
        float viewportHeight = camera.viewportHeight = height;
        camera.update();
        HudCamera hudCamera = this.hudCamera;
        hudCamera.viewportWidth = viewportWidth;
        hudCamera.viewportHeight = viewportHeight;
        hudCamera.update();
        // setupBackground reads the "space_square" region from the skin, so it needs this asset in
        // place.
        if (assets.assetManager.isLoaded("skins/sbs/sbs-skin.json")) {
            setupBackground(width, height);
        }
        stage.getViewport().update(width, height, true);
    }

    /**
     * Sets everything up in order: random continent, settings, HUD camera and batches, focus
     * animation, buildHud, the 3D camera with its controller and input router, hit areas and GL
     * state; an empty collision world goes straight to the results, otherwise play starts with
     * nextCountry.
     */
    @Override
    public void show() {
        lineHeight = (int) assets.fonts.globe.getLineHeight();
        ObjectList continents = new ObjectList<>(6);
        continents.add("eu");
        continents.add("as");
        continents.add("af");
        continents.add("na");
        continents.add("sa");
        continents.add("au");
        // One of the six codes, chosen at random; each pick or skip later overwrites it with the
        // painted country's continent.
        continent = (String) continents.random();
        (settings = Settings.instance).load();
        (hudCamera = new HudCamera(screenWidth, screenHeight)).position.set(0.0F, 0.0F, 0.0F);
        // setToOrtho(true) makes y grow downward for this camera.
        hudCamera.setToOrtho(true);
        hudCamera.update();
        batch = new SpriteBatch();
        (backgroundBatch = new SpriteBatch()).disableBlending();
        // Adds 30 copies of the last frame, so at 1/30 s per frame the animation holds still for 1
        // s before looping.
        Array frames = assets.skin.getAtlas().findRegions("focus-on");
        TextureAtlas.AtlasRegion lastFrame = (TextureAtlas.AtlasRegion) frames.get(frames.size - 1);
        // Hold the last frame so the animation pauses before looping
        for (int i = 0; i < 30; i++) {
            frames.add(lastFrame);
        }
        Iterator iterator = frames.iterator();
        while (iterator.hasNext()) {
            GLTexture texture = ((TextureRegion) iterator.next()).getTexture();
            Texture.TextureFilter linear = Texture.TextureFilter.Linear;
            texture.setFilter(linear, linear);
        }
        // A loop of N frames plus the 30 held ones lasts (N + 30) / 30 seconds.
        focusAnimation = new Animation<>(0.033333335F, frames, Animation.PlayMode.LOOP);
        buildHud();
        modelBatch = new ModelBatch();
        (this.camera = new WorldCamera(67.0F, screenWidth, screenHeight)).position.set(33.0F, 53.0F, -53.0F);
        this.camera.lookAt(0.0F, 0.0F, 0.0F);
        WorldCamera camera = this.camera;
        camera.near = 0.1F;
        camera.update();
        this.cameraController = new GlobeController(this, this.camera);
        GestureHandler handler = gestureHandler = new GestureHandler(this);
        InputRouter router = inputRouter = new InputRouter(stage, handler, this.cameraController);
        GameHolder.input.setInputProcessor(router);
        // The camera starts at twice the default distance and the zoom below brings it in to 0.75
        // of the default.
        this.camera.position.nor().scl(this.cameraController.defaultDistance * 2.0F);
        this.camera.update();
        this.cameraController.applyTransform();
        GlobeController controller = this.cameraController;
        controller.zoomTo(controller.defaultDistance * 0.75F);
        // Hit circles: 40% of circleSize around the counter and 30% around the timer, smaller than
        // the drawn circles.
        counterArea = new CircleArea(counterCenter, circleSize * 0.4F);
        timerArea = new CircleArea(timerCenter, circleSize * 0.3F);
        hud.setShares(afShare, asShare, auShare, euShare, naShare, saShare);
        // GL state set once here is relied on by every later render call.
        GameHolder.gl.glEnable(32823);
        GameHolder.gl.glPolygonOffset(1.0F, 1.0F);
        GameHolder.gl.glViewport(0, 0, screenWidth, screenHeight);
        GameHolder.gl.glEnable(34370);
        GameHolder.gl.glLineWidth(1.0F);
        // No collision objects left means every country is already painted, so the round ends at
        // once.
        if (collisionWorld.getCollisionObjectArray().size() == 0) {
            resetTimerFade();
            totalTime = (int) totalTime;
            saveResults();
            inputRouter.remove(this.cameraController);
            roundOver = true;
            buildResultScreen();
        } else {
            // With exactly one country left the countdown loops and the "LAST" message shows for
            // about 4.5 s.
            if (afLeft + asLeft + auLeft + euLeft + naLeft + saLeft == 1) {
                Assets.Sounds sounds = assets.sounds;
                sounds.loop(sounds.countdown);
                messageLabel.setText(assets.strings.get("LAST"));
                messageLabel.addAction(Actions.sequence(Actions.fadeIn(0.0F), Actions.show(), Actions.delay(2.25F), Actions.fadeOut(2.25F), Actions.hide()));
            }
            nextCountry();
        }
    }

    /**
     * Picks the first unsolved country in list order and opens its fact panel; if none is
     * unsolved, currentCountry keeps its previous value.
     */
    @Override
    public void nextCountry() {
        Iterator iterator = countries.iterator();
        while (iterator.hasNext()) {
            CountryBody country = (CountryBody) iterator.next();
            if (!country.solved) {
                currentCountry = country;
                break;
            }
        }
        GlobeController controller = this.cameraController;
        controller.zoomTo(controller.defaultDistance * 0.75F);
        // Shows 60 now, the value showFact sets when its slide ends.
        timeLimitLabel.setText(60);
        showFact();
    }

    /**
     * Saves the running time, current country time and points to the user's row, then frees
     * resources; saving comes first because disposeResources nulls assets.
     */
    @Override
    public void hide() {
        database.execute("UPDATE users SET fom_time = " + (int) totalTime + ", fom_timer = " + (int) countryTime + ", fom_points = " + (int) points
                + " WHERE name = '" + userName.replace("'", "''") + "'");
        disposeResources();
    }

    /**
     * Per frame: advance clocks, draw the rotating background, the culled globe models, an
     * emphasized selected country, name labels and effects, then branch on round state for timers,
     * pulse or result spin, ease the displayed numbers and run the stage.
     */
    @Override
    public void render(float delta) {
        // Capping the step at 1/30 s means a 0.1 s hitch advances timers and animations by only
        // 0.0333 s.
        float step = Math.min(0.033333335F, delta);
        stateTime += step;
        cameraController.update(step);
        GameHolder.gl.glClear(16640);
        this.backgroundBatch.begin();
        SpriteBatch background = this.backgroundBatch;
        TextureRegion region = this.spaceRegion;
        float x = offsetX;
        float y = offsetY;
        float originX = halfWidth;
        float originY = halfHeight;
        int size = diagonal;
        // Rotation in degrees is stateTime × 0.8 about the square's centre, which the negative
        // offsets place at the screen centre.
        background.draw(region, x, y, originX, originY, size, size, 1.0F, 1.0F, stateTime * 0.8F);
        this.backgroundBatch.end();
        GameHolder.gl.glEnable(3042);
        hud.drawBackground();
        modelBatch.begin(camera);
        // Outlines, countries and borders are drawn only when their bounds are in the view
        // frustum; decorations are always drawn.
        Iterator iterator = outlines.iterator();
        while (iterator.hasNext()) {
            OutlineInstance outline = (OutlineInstance) iterator.next();
            if (camera.frustum.boundsInFrustum(outline.bounds)) {
                modelBatch.render(outline);
            }
        }
        Iterator iterator1 = countries.iterator();
        while (iterator1.hasNext()) {
            CountryBody country = (CountryBody) iterator1.next();
            if (camera.frustum.boundsInFrustum(country.bounds)) {
                modelBatch.render(country);
            }
        }
        Iterator iterator2 = borderOutlines.iterator();
        while (iterator2.hasNext()) {
            OutlineInstance outline = (OutlineInstance) iterator2.next();
            if (!camera.frustum.boundsInFrustum(outline.bounds)) {
                continue;
            }
            modelBatch.render(outline);
        }
        Iterator iterator3 = decorations.iterator();
        while (iterator3.hasNext()) {
            ModelInstance decoration = (ModelInstance) iterator3.next();
            modelBatch.render(decoration);
        }
        modelBatch.end();
        GameHolder.gl.glEnable(3042);
        hud.drawRings();
        hud.drawShares();
        // While a country is highlighted it is drawn again with its border at line width 2 after a
        // clear, so it shows on top of the globe pass.
        if (highlightedBorder != null) {
            GameHolder.gl.glClear(256);
            GameHolder.gl.glLineWidth(2.0F);
            modelBatch.begin(camera);
            modelBatch.render(selectedCountry);
            modelBatch.render(highlightedBorder);
            modelBatch.end();
            GameHolder.gl.glLineWidth(1.0F);
            GameHolder.gl.glEnable(3042);
        }
        hud.drawOverlay();
        this.batch.begin();
        // Labels are drawn only within 70 units; each done country also needs to be within
        // labelDistance and closer than its own distToAnnotate.
        if (OrbitCameraController.cameraDistance < 70.0F) {
            Iterator iterator4 = doneCountries.iterator();
            while (iterator4.hasNext()) {
                CountryBody country = (CountryBody) iterator4.next();
                this.tmpVector.set(camera.position);
                // tmpVector is reused: first the camera-to-label distance, then the projected
                // screen position for the name and the billboard one line higher.
                if (this.tmpVector.sub(country.labelPosition).len() < labelDistance && OrbitCameraController.cameraDistance < country.distToAnnotate) {
                    this.tmpVector.set(country.labelPosition);
                    camera.project(this.tmpVector);
                    BitmapFont font = this.assets.fonts.globe;
                    SpriteBatch labelBatch = this.batch;
                    String name = country.name.toUpperCase();
                    Vector3 screenPos = this.tmpVector;
                    font.draw(labelBatch, name, screenPos.x, screenPos.y, 0.0F, 1, false);
                    Sprite marker = country.billboard;
                    Vector3 screenPos1 = this.tmpVector;
                    marker.setPosition(screenPos1.x, screenPos1.y + lineHeight);
                    country.billboard.draw(this.batch);
                }
            }
            this.tmpVector.set(camera.position);
            // A fixed point on the globe gets the localized "no_civilized_states_here" text under
            // the same distance rule.
            Vector3 emptyLabelPosition = new Vector3(3.934F, 26.414F, -13.668F);
            if (this.tmpVector.sub(emptyLabelPosition).len() < labelDistance) {
                this.tmpVector.set(emptyLabelPosition);
                camera.project(this.tmpVector);
                Assets assets = this.assets;
                BitmapFont font = assets.fonts.globe;
                SpriteBatch labelBatch = this.batch;
                String text = assets.strings.get("no_civilized_states_here");
                Vector3 screenPos = this.tmpVector;
                font.draw(labelBatch, text, screenPos.x, screenPos.y, 0.0F, 1, false);
            }
        }
        // Effects draw after the labels in the same batch, so they appear over them.
        this.assets.touchEffect.draw(this.batch, step);
        this.assets.continentEffect.draw(this.batch, step);
        this.assets.awardEffect.draw(this.batch, step);
        this.assets.fireworks.draw(this.batch, step);
        this.batch.end();
        // During play the clocks run only while guessing: grace counts down first, then the limit
        // falls one per second, e.g. after 10 s grace it reaches the floor of 10 another 50 s
        // later.
        if (!roundOver) {
            if (guessing) {
                countryTime += step;
                totalTime += step;
                float grace = this.graceTime;
                if (grace == 0.0F) {
                    this.timeLimit = Math.max(10.0F, this.timeLimit - step);
                } else {
                    this.graceTime = Math.max(0.0F, grace - step);
                }
            }
            GameHolder.gl.glEnable(3042);
            float shownLimit = this.displayedTimeLimit;
            // The time-left ring is skipped at 0, the value a skip sets.
            if (shownLimit > 0.0F) {
                hud.drawTimeLeft(shownLimit);
            }
            hud.drawTimer();
            this.batch.begin();
            // The focus animation shows at 40% alpha only while guessing; the batch color is
            // restored after drawing.
            if (guessing) {
                this.batch.setColor(1.0F, 1.0F, 1.0F, 0.4F);
                SpriteBatch focusBatch = this.batch;
                TextureRegion frame = (TextureRegion) focusAnimation.getKeyFrame(stateTime, true);
                float frameX = this.focusX;
                float frameY = this.focusY;
                float frameWidth;
                float frameHeight = frameWidth = this.focusSize;
                focusBatch.draw(frame, frameX, frameY, frameWidth, frameHeight);
                this.batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
            }
            this.batch.end();
        } else if (!showingResults) {
            pulse = (float) MathUtils.clamp(pulseAmount * Math.sin(stateTime * pulseSpeed) + 0.5, 0.0, 1.0);
            highlightColor.color.set(Palette.PAINTED_COUNTRY.cpy().lerp(Palette.WRONG_COUNTRY, pulse));
        } else {
            // With panels shown the globe spins, and the bar label follows the bar's animated
            // value until it passes barValue.
            rotateCamera(step);
            if (pointsBar.getVisualValue() <= barValue) {
                barPointsLabel.setText("" + (int) pointsBar.getVisualValue());
            }
        }
        float shownTime = displayedTime;
        float actualTime = totalTime;
        // The clock only counts up; the integer comparison stops updates once the whole seconds
        // match.
        if ((int) shownTime < (int) actualTime) {
            int time = (int) (displayedTime = Math.min(actualTime, shownTime + step * 80.0F));
            seconds = time;
            minutes = time / 60 % 60;
            int hrs = time / 3600;
            hours = hrs;
            seconds = time % 60;
            Object[] args = new Object[3];
            String formatted;
            if (hrs == 0) {
                args[0] = hrs;
                args[1] = minutes;
                args[2] = seconds;
                formatted = String.format("%2$02d:%3$02d", args);
            } else {
                args[0] = hrs;
                args[1] = minutes;
                args[2] = seconds;
                formatted = String.format("%1$d:%2$02d:%3$02d", args);
            }
            timeText = formatted;
            totalTimeLabel.setText(timeText);
        }
        int target = targetPoints;
        float shownPoints = displayedPoints;
        // At 100 points per second, a 38-point award takes 0.38 s to count in.
        if (target > (int) shownPoints) {
            displayedPoints = Math.min(target, shownPoints + 100.0F * step);
            pointsLabel.setText("" + (int) displayedPoints);
        }
        float limit = this.timeLimit;
        float shownLimit = this.displayedTimeLimit;
        // The limit display only moves down, at 80 per second, e.g. a 10-point drop takes 0.125 s;
        // resets to 60 set both values directly.
        if (limit < shownLimit) {
            float value = this.displayedTimeLimit = Math.max(limit, shownLimit - 80.0F * step);
            timeLimitLabel.setText(String.format("%.0f", Double.valueOf(Math.ceil(value))));
        }
        stage.act(step);
        stage.draw();
    }

    /**
     * Leaves the round for the menu: input is detached, every task on the shared Timer is
     * cancelled so no next-country or result task fires later, and looping sounds are stopped
     * before the screen changes.
     */
    @Override
    public void returnToMenu() {
        GameHolder.input.setInputProcessor(null);
        // Clears every task scheduled on Timer.instance(), including ones this screen did not
        // schedule.
        Timer.instance().clear();
        Assets.Sounds sounds = assets.sounds;
        sounds.stop(sounds.countdown);
        Assets.Sounds sounds1 = assets.sounds;
        sounds1.stop(sounds1.counting);
        Assets.Sounds sounds2 = assets.sounds;
        sounds2.play(sounds2.click);
        if (settings.vibrationEnabled) {
            GameHolder.input.vibrate(75);
        }
        ScreenManager navigator = this.navigator;
        navigator.setScreen(new MenuScreen(navigator, userName));
    }

    /**
     * Casts a pick ray from the tap through the 3D camera; on a hit it plays feedback, freezes
     * panning and the clock, shows the counter and hands the object to onCountryPicked, returning
     * true to consume the tap.
     */
    @Override
    public boolean tap(int screenX, int screenY) {
        Camera pickCamera = this.camera;
        float x = screenX;
        Ray ray = pickCamera.getPickRay(x, screenY);
        if ((pickedObject = rayPicker.pick(collisionWorld, ray)) != null) {
            // The effect is drawn with y growing upward, so the screen y is flipped.
            assets.touchEffect.setPosition(x, screenHeight - screenY);
            Assets.Sounds sounds = assets.sounds;
            sounds.play(sounds.click);
            if (settings.vibrationEnabled) {
                GameHolder.input.vibrate(75);
            }
            cameraController.allowPan = false;
            guessing = false;
            counterTable.setVisible(true);
            onCountryPicked(pickedObject);
            return true;
        }
        return false;
    }

    @Override
    public boolean isSummaryAnimating() {
        return summaryAnimating;
    }

    @Override
    public boolean isGuessing() {
        return guessing;
    }

    /**
     * Reveals the target country: the camera turns to face it, it is painted in the skipped color
     * and treated as done, with 60 s added, no points, 5 fails counted and the same next-country
     * or result scheduling as a correct pick.
     */
    @Override
    public void skipCountry() {
        extraDelay = 0.0F;
        Assets.Sounds sounds = assets.sounds;
        sounds.play(sounds.click);
        if (settings.vibrationEnabled) {
            GameHolder.input.vibrate(75);
        }
        // Returns after the click feedback when no country has been chosen yet.
        if (this.currentCountry == null) {
            return;
        }
        hideMessage();
        GlobeController controller = this.cameraController;
        controller.allowPan = false;
        guessing = false;
        // Zoom distance grows with the country's largest extent
        float distance = MathUtils.clamp(Math.max(Math.max(this.currentCountry.bounds.getWidth(), this.currentCountry.bounds.getHeight()), this.currentCountry.bounds.getDepth()) * 8.0F
                * camera.viewportHeight / (float) (Math.tan(Math.toRadians(33.5)) * camera.viewportWidth * 2.0) + 30.0F, 34.0F, 65.0F);
        // Distance grows with the largest box extent and the view's aspect; e.g. extent 2 on 1080
        // × 1920 gives 2 × 8 × 1920 / (0.662 × 2160) + 30 ≈ 51.5, clamped to 34 to 65.
        this.currentCountry.bounds.getCenter(countryCenter);
        Vector3 position = this.currentCountry.labelPosition;
        // Polar angle from the +Y axis and azimuth from atan2(x, z) of the label position orient
        // the camera over the country.
        float polar = (float) Math.toDegrees(Math.acos(position.y / position.len()));
        Vector3 position1 = this.currentCountry.labelPosition;
        float azimuth = (float) Math.toDegrees(MathUtils.atan2(position1.x, position1.z));
        GlobeController controller1 = this.cameraController;
        // The velocities are static and shared, so they are zeroed to keep leftover drag momentum
        // from disturbing rotateTo.
        OrbitCameraController.rollVelocity = 0.0F;
        OrbitCameraController.pitchVelocity = 0.0F;
        OrbitCameraController.panVelocity = 0.0F;
        controller1.rotateTo(azimuth, polar, distance);
        (highlightColor = (ColorAttribute) (selectedCountry = this.currentCountry).materials.get(0).get(ColorAttribute.Diffuse)).color.set(Palette.SKIPPED_COUNTRY);
        Iterator iterator = borderOutlines.iterator();
        while (iterator.hasNext()) {
            OutlineInstance outline = (OutlineInstance) iterator.next();
            if (outline.name.equals("bound_" + this.currentCountry.id)) {
                highlightedBorder = outline;
                ((ColorAttribute) outline.materials.get(0).get(ColorAttribute.Diffuse)).color.set(Palette.SKIPPED_COUNTRY);
            }
        }
        // Same painting steps as a correct pick: marked solved, listed as done and removed from
        // the collision world.
        CountryBody skipped = this.currentCountry;
        skipped.solved = true;
        doneCountries.add(skipped);
        CountryBody skipped1 = this.currentCountry;
        continent = skipped1.continent;
        collisionWorld.removeCollisionObject(skipped1.collisionObject);
        this.currentCountry.collisionObject.dispose();
        this.currentCountry.collisionObject = null;
        if ((queryResult = database.query("SELECT fom_fails, fom_avg_fails FROM \"user_" + userName.replace("\"", "\"\"") + "\" WHERE _id = '"
                + this.currentCountry.id + "'")).next()) {
            int fails = queryResult.getInt(0);
            float averageFails = queryResult.getFloat(1);
            // The skip counts as 5 fails in the stored average, e.g. old average 1.0 with 0 prior
            // fails gives (1 + 5 + 0) / 2 = 3.0.
            float newAverage = averageFails < 0.0F ? fails + 5 : new BigDecimal((averageFails + 5.0F + fails) * 0.5F).setScale(2, 4).floatValue();
            database.execute("UPDATE \"user_" + userName.replace("\"", "\"\"") + "\" SET fom_time = " + ((int) countryTime + 60) + ", fom_fails = " + (fails + 5)
                    + ", fom_avg_fails = " + newAverage + " WHERE _id = '" + this.currentCountry.id + "'");
        }
        // The 60 s penalty is added after the stored time already included it.
        countryTime += 60.0F;
        totalTime += 60.0F;
        // Zeroing both values stops the ring and label counting down and shows 0 at once.
        timeLimit = 0.0F;
        displayedTimeLimit = 0.0F;
        timeLimitLabel.setText("0");
        resetTimerFade();
        timerTable.addAction(BlinkActions.create(BlinkActions.Type.APPEAR_FAST_BLINK));
        int time = (int) countryTime;
        int mins = time / 60 % 60;
        int hrs = time / 3600;
        int secs = time % 60;
        StringBuilder builder;
        String formatted;
        if (hrs == 0) {
            builder = new StringBuilder();
            builder.append(this.currentCountry.name);
            builder.append(": ");
            formatted = String.format("%2$d:%3$02d", Integer.valueOf(hrs), Integer.valueOf(mins), Integer.valueOf(secs));
        } else {
            builder = new StringBuilder();
            builder.append(this.currentCountry.name);
            builder.append(": ");
            formatted = String.format("%1$d:%2$02d:%3$02d", Integer.valueOf(hrs), Integer.valueOf(mins), Integer.valueOf(secs));
        }
        this.resultText = builder.append(formatted).toString();
        this.resultLabel.clearActions();
        this.resultLabel.setText(this.resultText);
        Actor label = this.resultLabel;
        Color danger = Color.RED;
        label.setColor(danger);
        this.resultLabel.addAction(Actions.sequence(Actions.fadeOut(0.0F), Actions.show(), Actions.fadeIn(0.25F), Actions.delay(0.75F), Actions.fadeOut(1.0F), Actions.hide()));
        totalTimeLabel.clearActions();
        totalTimeLabel.setColor(danger);
        totalTimeLabel.addAction(Actions.sequence(BlinkActions.create(BlinkActions.Type.DISAPPEAR_DANGER_BLINK), Actions.fadeIn(0.0F), Actions.run(new Runnable() {
            @Override
            public void run() {
                RoundScreen.this.totalTimeLabel.setColor(Palette.TIME_TEXT);
            }
        })));
        CountryBody failed = this.currentCountry;
        failed.failed = true;
        // Adding 5 fails makes that continent's perfect flag impossible and rules out the
        // unfailing bonus.
        switch (failed.continent) {
            case "af":
                afFails += 5;
                break;
            case "as":
                asFails += 5;
                break;
            case "au":
                auFails += 5;
                break;
            case "eu":
                euFails += 5;
                break;
            case "na":
                naFails += 5;
                break;
            case "sa":
                saFails += 5;
                break;
            default:
                break;
        }
        // Counted as done like a correct pick, so the round still ends when every country is
        // painted or skipped.
        countriesDone++;
        onCountryPainted(this.currentCountry.continent);
        countLabel.setText("" + countriesDone);
        counterTable.setVisible(true);
        rootTable.addAction(Actions.sequence(Actions.delay(2.0F - animDuration), Actions.run(new Runnable() {
            @Override
            public void run() {
                RoundScreen.this.highlightColor.color.set(Palette.PAINTED_COUNTRY);
                ModelInstance border = RoundScreen.this.highlightedBorder;
                if (border != null) {
                    ((ColorAttribute) border.materials.get(0).get(ColorAttribute.Diffuse)).color.set(Palette.BORDER);
                }
                RoundScreen screen = RoundScreen.this;
                screen.highlightedBorder = null;
                screen.selectedCountry = null;
                screen.factPanel.addAction(Actions.sequence(Actions.moveBy(screen.slideX, screen.slideY, screen.animDuration, Interpolation.pow2Out), Actions.hide()));
            }
        })));
        // countriesLeft was just recomputed by onCountryPainted and selects finish, last country
        // or next country.
        int left = countriesLeft;
        Timer timer;
        Timer.Task task;
        if (left == 0) {
            Assets.Sounds sounds1 = assets.sounds;
            sounds1.stop(sounds1.countdown);
            inputRouter.remove(this.cameraController);
            totalTime = (int) totalTime;
            saveResults();
            timer = Timer.instance();
            task = new Timer.Task() {
                @Override
                public void run() {
                    RoundScreen screen = RoundScreen.this;
                    screen.roundOver = true;
                    screen.buildResultScreen();
                }
            };
        } else if (left == 1) {
            timer = Timer.instance();
            task = new Timer.Task() {
                @Override
                public void run() {
                    Assets.Sounds sounds = RoundScreen.this.assets.sounds;
                    sounds.loop(sounds.countdown);
                    RoundScreen.this.hideMessage();
                    RoundScreen.this.startTimerBlink();
                    RoundScreen.this.nextCountry();
                    RoundScreen.this.messageLabel.setVisible(true);
                    RoundScreen screen = RoundScreen.this;
                    screen.messageLabel.setText(screen.assets.strings.get("LAST"));
                    RoundScreen.this.messageLabel.addAction(BlinkActions.create(BlinkActions.Type.DISAPPEAR_GENTLY_BLINK));
                }
            };
        } else {
            timer = Timer.instance();
            task = new Timer.Task() {
                @Override
                public void run() {
                    RoundScreen.this.startTimerBlink();
                    RoundScreen.this.nextCountry();
                }
            };
        }
        timer.scheduleTask(task, extraDelay + 2.0F);
    }

    /**
     * Hit areas use y-up coordinates, so the touch y is flipped against screen height.
     */
    @Override
    public boolean isOnTimerArea(float x, float y) {
        return timerArea.contains(x, screenHeight - y);
    }

    /**
     * Runs one one-second stage step per whole unit, rounding up, e.g. 2.5 runs three steps.
     */
    @Override
    public void fastForward(float steps) {
        for (int i = 0; i < steps; i++) {
            stage.act(1.0F);
        }
    }

    @Override
    public boolean isOnCounterArea(float x, float y) {
        return counterArea.contains(x, screenHeight - y);
    }

    // The MenuController and Screen members under their interface names; each calls this screen's own one.
    @Override
    public void setSpeed(float speed) {
        setLabelDistance(speed);
    }

    @Override
    public boolean isBusy() {
        return isRoundOver();
    }

    @Override
    public void setDelay(float delay) {
        updateHud(delay);
    }

    @Override
    public void reset() {
        releaseCamera();
    }

    @Override
    public void nextCity() {
        nextCountry();
    }

    @Override
    public boolean isInside(int x, int y) {
        return tap(x, y);
    }

    @Override
    public boolean isVisible() {
        return isSummaryAnimating();
    }

    @Override
    public boolean isExpanded() {
        return isGuessing();
    }

    @Override
    public void collapse() {
        skipCountry();
    }

    @Override
    public boolean isOnCloseButton(float x, float y) {
        return isOnTimerArea(x, y);
    }

    @Override
    public void setProgress(float progress) {
        // The progress value is used as a count of one-second stage steps.
        fastForward(progress);
    }

    @Override
    public boolean isOnMenuArea(float x, float y) {
        return isOnCounterArea(x, y);
    }

    @Override
    public void resume() {
        // Blocks until queued assets finish loading.
        finishLoading();
    }

    /** hide() saves and frees the resources; nothing is left to free here. */
    @Override
    public void dispose() {
    }
}
