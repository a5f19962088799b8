/*
 * Runs one round of a flag quiz on a 3D globe. Each question shows a flag, and the player either
 * taps a country on the globe, found by a ray test against a Bullet collision world, or picks from
 * four name buttons once the countdown falls to five seconds. show sets up cameras, HUD and input,
 * then calls nextCity. Each answer goes through onCountryPicked or onAnswerSelected, which score
 * it, write per-country statistics to the user's table, remove the country's collision object and
 * schedule the next question, so the world's object count is the number of countries left. When it
 * hits zero, saveResults stores the run and showGameCompleted plays a timed results sequence.
 * assets, collisionWorld, collisionPicker and the filled countries, bounds and boundMarkers lists
 * must be in place before show, since neither the constructor nor show creates them.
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

import java.math.BigDecimal;
import java.util.Iterator;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;

public class GameScreen3 implements MenuController {
    /**
     * setupBackground writes the bg fields on each resize once the skin is loaded, and render
     * reads them to draw the rotating background square; being static, they are shared by every
     * instance of this class.
     */
    public static int bgSize;
    public static int bgOffsetX;
    public static int bgOffsetY;
    public static int bgHalfW;
    public static int bgHalfH;
    public static int bgRegionX;
    public static int bgRegionY;
    public static int bgRegionWidth;
    public static int bgRegionHeight;
    /**
     * Blend factor clamped to [0,1] that render derives from a sine of animTime while the game is
     * over and the results menu is closed; it mixes grayBlue toward salmon in highlightMaterial.
     */
    public float pulse;
    /**
     * Seconds added to the 2.5 s wait before the next question or the completion screen. Each
     * answer resets it to zero, and each region badge raised by updateRegionProgress adds 4.5 so
     * the badge animation can finish first.
     */
    public float extraDelay;
    /**
     * Best points read from the users row by saveResults before this run is compared against it;
     * showGameCompleted uses it for the headline choice and for the faded bar behind the score.
     */
    public int highScore;
    public int lineHeight;
    public RayPicker collisionPicker;
    public GameScreenInputListener inputHandler;
    public btBroadphaseInterface broadphase;
    public btCollisionConfiguration collisionConfig;
    /**
     * Collision object last hit by the pick ray in isInside; its userData is cast to CountryBody
     * in onCountryPicked.
     */
    public btCollisionObject pickedObject;
    public btCollisionWorld collisionWorld;
    public btDispatcher dispatcher;
    public Container gameOverPanel;
    public Image flagImage;
    public Label emptyLabel;
    public ProgressBar progressBar;
    public TextButton answerButton1;
    public GameScreen4 assets;
    public Animation diceAnimation;
    public OrbitCameraController globe;
    public HitArea returnHit;
    public PerspectiveCamera worldCamera;
    public TextureRegion backgroundRegion;
    public QueryResult queryResult;
    public Settings settings;
    public OrthographicCamera sceneEnv;
    public InputMultiplexer uiFlow;
    public SpriteBatch batch;
    public CountryBody pickedCountry;
    public ModelBatch modelRenderer;
    public Label feedbackLabel;
    public TextButton answerButton2;
    public HitArea menuHit;
    public String timeText;
    public SpriteBatch backBatch;
    public CountryBody targetCountry;
    public Label displayedPointsLabel;
    public TextButton answerButton3;
    public String resultText;
    public Container badgeContainer;
    public Label countdownLabel;
    public Table answerPanel;
    public TextButton answerButton0;
    /**
     * Scratch slot for the value pickAnswerChoices last drew from a pool; it holds country names,
     * not ids.
     */
    public String lastCode;
    public Label resultLabel;
    public TextButton discoverButton;
    public Label timeLabel;
    public Table resultsPanel;
    public TextButton returnButton;
    public Label solvedLabel;
    public Table scorePanel;
    public TextButton menuButton;
    public Label scoreValueLabel;
    public Table bonusPanel;
    public TextButton showResultButton;
    public Label gameOverLabel;
    public Table gameOverTable;
    /**
     * Seconds left on the question countdown. render lowers it but never below 5, and reaching
     * exactly 5 triggers collapse. A correct globe pick earns its ceiling as points.
     */
    public float countdown;
    public Label bonusIcon;
    /**
     * Value shown on the countdown label and overlay ring; render lets it fall toward countdown at
     * 80 per second instead of jumping.
     */
    public float countdownDisplay;
    public Label bonusLabel;
    /**
     * Seconds spent on the current question, penalties included. showQuestion sets it from
     * startElapsed, and hide saves it as flag_timer unless the current target is already solved.
     */
    public float elapsedTime;
    /**
     * Seconds the current question resumes from; showQuestion copies it into elapsedTime, and
     * every answer resets it to zero.
     */
    public float startElapsed;
    /**
     * Seconds for the whole run: render adds frame time, a wrong globe pick adds 10, a wrong
     * button answer adds 120, and collapse tops the question up to 55 s.
     */
    public float totalTime;
    /**
     * Time shown on timeLabel; render lets it catch up with totalTime at 50 seconds per second, so
     * a 10 s penalty rolls up over 0.2 s.
     */
    public float displayedTime;
    public int displaySeconds;
    public Table plusBonusTable;
    public int displayMinutes;
    public int displayHours;
    /**
     * Greatest camera-to-country distance at which render draws a solved country's name, set by
     * setSpeed.
     */
    public float hoverRange;
    public int width = Engine.graphics.getWidth();
    public int height;
    public int halfWidth;
    public int halfHeight;
    public Vector2 dimension;
    public Vector2 center;
    public final int unitSize;
    public final int margin;
    public final int tinyGap;
    public final int padding;
    public final int gap;
    public final int cellHeight;
    public int sectionHeader;
    public int tableWidth;
    public final int answerHeight;
    public final float aspectRatio;
    public final int flagHeight;
    public Array<Disposable> disposables;
    public float animTime;
    public boolean gameOver;
    public boolean menuOpen;
    public boolean timerRunning;
    public boolean timedOut;
    public boolean newBest;
    public boolean finished;
    public GeoDatabase database;
    public ObjectList<CountryBody> countries;
    public ObjectList<CountryBody> answeredCountries;
    public Array<CountryActor> bounds;
    public Array<CountryActor> boundMarkers;
    public CountryActor highlightBound;
    public Array<ModelInstance> cities;
    /**
     * Run score: the countdown's ceiling per correct globe pick, 5 per correct button answer, 200
     * per perfect region badge and 5000 for a run with no fails. saveResults clamps and truncates
     * it.
     */
    public float points;
    /**
     * Points shown in the HUD, counted toward targetScore in render at countSpeed per second.
     */
    public float displayedPoints;
    /**
     * Stays -1 unless saveResults has at least one solved country; it is then totalTime per
     * country, truncated to one decimal.
     */
    public float avgSecondsPerCountry;
    /**
     * Fail counters per continent code of the target country: +1 per wrong globe pick, +11 per
     * wrong button answer. A zero count when a region completes makes that region perfect.
     */
    public int failsAF;
    public int failsAS;
    public int failsAU;
    public int failsEU;
    public int failsNA;
    public int failsSA;
    public int countryCount;
    public int countryTotal;
    public int afCount;
    public int asCount;
    public int auCount;
    public int euCount;
    public int naCount;
    public int saCount;
    /**
     * Countries still to answer per continent code; updateRegionProgress decrements it, and the
     * region counts as complete when it reaches zero. buildHud only shows icons for regions
     * already at zero.
     */
    public int afMissing;
    public int asMissing;
    public int auMissing;
    public int euMissing;
    public int naMissing;
    public int saMissing;
    /**
     * Fraction answered per region, recomputed by updateRegionProgress and passed to the overlay's
     * uniforms.
     */
    public float afProgress;
    public float asProgress;
    public float auProgress;
    public float euProgress;
    public float naProgress;
    public float saProgress;
    /**
     * Set by saveResults when all six fail counters are zero and every region has at least one
     * answered country; it earns the 5000 bonus and the award animation.
     */
    public boolean noFailsRun;
    /**
     * Perfect flags per region, set when the region completes with a zero fail count; they choose
     * the bright or dim icon colour and the 200-point bonus.
     */
    public boolean afPerfect;
    public boolean asPerfect;
    public boolean auPerfect;
    public boolean euPerfect;
    public boolean naPerfect;
    public boolean saPerfect;
    /**
     * Scratch vectors reused by render to measure distances and project label positions without
     * allocating each frame.
     */
    public Vector3 tmpVec;
    public Vector3 tmpVec2;
    public final Table rootTable;
    public Table timeRow;
    public Table pointsRow;
    public final float minMultiplier;
    public final float stepDuration;
    public final float finalDelay;
    /**
     * Seconds for most slide animations. The answer panel's delayed exit starts at 2.5 minus this,
     * so it finishes 2.5 s after the answer.
     */
    public float slideDuration;
    public int buttonSpacing;
    /**
     * Horizontal slide distance equal to the screen width, so an actor moved by it leaves or
     * enters the screen completely.
     */
    public final float slideDistance;
    public final float baseOffset;
    /**
     * Candidate pools for wrong answer choices, refilled by pickAnswerChoices. They hold names of
     * unsolved and solved countries of the target's continent, then unsolved and solved countries
     * of its neighbourContinent.
     */
    public ObjectList<String> pendingSameRegion;
    public ObjectList<String> pendingDoneRegion;
    public ObjectList<String> pendingOtherA;
    public ObjectList<String> pendingOtherB;
    /**
     * The four names chosen for the buttons; the target is added first and the list is emptied
     * again when the names are dealt out.
     */
    public ObjectList<String> answerCodes;
    public final ObjectList<TextButton> answerButtons;
    public final Table spareTable;
    /**
     * slideStagger is the entry time of each answer button and half its exit time; slideStep
     * scales the per-button start delay.
     */
    public float slideStagger;
    public float slideStep;
    public float waveSpeed;
    /**
     * Shared diffuse attribute. After the game, the discover step installs a fresh one on every
     * failed country, so render's pulse recolours all of them together.
     */
    public ColorAttribute highlightMaterial;
    /**
     * Diffuse attribute of the country currently tinted as answered, or null; each new answer
     * first sets it back to grayBlue and drops the reference.
     */
    public ColorAttribute selectedMaterial;
    /**
     * Diffuse attribute of the country wrongly picked on the globe, or null; a timer 1.25 s later
     * restores it to grayBlue.
     */
    public ColorAttribute wrongMaterial;
    public float waveAmplitude;
    public final Vector3 cameraDelta;
    public final Table headerTable;
    public final Table iconRow;
    public final int iconSize;
    /**
     * Top-left badge holding the coin icon and countdown label; it alternates visibility with
     * timeRow through startHudAlternation.
     */
    public Table comboBar;
    public Table feedbackTable;
    /**
     * Highest progress-bar value the score label may follow: render copies the bar's animated
     * value into the label only while it has not passed this.
     */
    public int lastProgress;
    public final Container scoreBox;
    public final Table progressTable;
    public final Container progressFill;
    public final Table scoreTable;
    /**
     * Points the HUD counter runs toward; countSpeed is its rate per second, 80 normally and 700
     * while a region bonus is being added.
     */
    public int targetScore;
    public int countSpeed;
    /**
     * Blocks a second answer. It is set after the first button press or on a correct globe pick,
     * and nextCity clears it.
     */
    public boolean answerLocked;
    public ScreenManager screenManager;
    public String userName;
    public InputStage stage;
    public Stack rootStack;
    public float topOffset;
    public int flagSize;
    public Vector2 menuAnchor;
    public float menuRadius;
    public Vector2 returnAnchor;
    public float anchorX;
    public float anchorY;
    public float anchorRadius;
    /**
     * Draws the aura, glow, light, countdown ring and region progress quad that render layers
     * around the globe.
     */
    public AuraRenderer overlay;

    /**
     * Only computes layout constants and builds the empty stage; nothing here touches assets,
     * which is not yet set. On a 1080-pixel-wide screen the sizes are unitSize 56, margin 32,
     * tinyGap 9, padding 45, gap 22, cellHeight 108, answerHeight 135 and tableWidth 900.
     */
    public GameScreen3(ScreenManager screenManager, String userName) {
        int screenHeight = this.height = Engine.graphics.getHeight();
        this.halfWidth = this.width / 2;
        this.halfHeight = screenHeight / 2;
        this.dimension = new Vector2(this.width, this.height);
        this.center = new Vector2(this.halfWidth, this.halfHeight);
        int width = this.width;
        this.unitSize = width / 19;
        this.margin = (int) (width * 0.03F);
        this.tinyGap = width / 120;
        this.padding = width / 24;
        this.gap = width / 48;
        this.cellHeight = width / 10;
        this.sectionHeader = width / 10;
        this.tableWidth = width - this.padding * 4;
        this.answerHeight = width / 8;
        this.aspectRatio = 1.7777778F;
        // Height of a 16:9 box spanning the width less two paddings; with width 1080 it is (1080 -
        // 90) / 1.7777778 = 556.875, truncated to 556.
        this.flagHeight = (int) ((width - this.padding * 2) / 1.7777778F);
        this.disposables = new ObjectList<>();
        this.animTime = 15.0F;
        this.gameOver = false;
        this.menuOpen = false;
        this.timerRunning = false;
        this.timedOut = false;
        this.newBest = false;
        this.finished = false;
        this.database = GeoDatabase.INSTANCE;
        this.countries = new ObjectList<>();
        this.answeredCountries = new ObjectList<>();
        this.bounds = new ObjectList<>();
        this.boundMarkers = new ObjectList<>();
        this.highlightBound = null;
        this.cities = new ObjectList<>();
        this.points = 0.0F;
        this.displayedPoints = 0.0F;
        this.avgSecondsPerCountry = -1.0F;
        this.failsAF = 0;
        this.failsAS = 0;
        this.failsAU = 0;
        this.failsEU = 0;
        this.failsNA = 0;
        this.failsSA = 0;
        this.countryCount = 0;
        this.countryTotal = 0;
        this.afCount = 0;
        this.asCount = 0;
        this.auCount = 0;
        this.euCount = 0;
        this.naCount = 0;
        this.saCount = 0;
        this.afMissing = 0;
        this.asMissing = 0;
        this.auMissing = 0;
        this.euMissing = 0;
        this.naMissing = 0;
        this.saMissing = 0;
        this.afProgress = 0.0F;
        this.asProgress = 0.0F;
        this.auProgress = 0.0F;
        this.euProgress = 0.0F;
        this.naProgress = 0.0F;
        this.saProgress = 0.0F;
        this.noFailsRun = false;
        this.afPerfect = false;
        this.asPerfect = false;
        this.auPerfect = false;
        this.euPerfect = false;
        this.naPerfect = false;
        this.saPerfect = false;
        this.tmpVec = new Vector3();
        this.tmpVec2 = new Vector3();
        this.rootTable = new Table();
        this.timeRow = new Table();
        this.pointsRow = new Table();
        this.minMultiplier = 2.0F;
        this.stepDuration = 4.5F;
        this.finalDelay = 6.0F;
        this.slideDuration = 0.3F;
        this.buttonSpacing = 4;
        this.slideDistance = this.width;
        this.baseOffset = 0.0F;
        this.pendingSameRegion = new ObjectList<>();
        this.pendingDoneRegion = new ObjectList<>();
        this.pendingOtherA = new ObjectList<>();
        this.pendingOtherB = new ObjectList<>();
        this.answerCodes = new ObjectList<>();
        this.answerButtons = new ObjectList<>(4);
        this.spareTable = new Table();
        this.slideStagger = 0.3F;
        this.slideStep = 0.2F;
        this.waveSpeed = 3.0F;
        long diffuse = ColorAttribute.Diffuse;
        this.highlightMaterial = new ColorAttribute(diffuse);
        this.selectedMaterial = new ColorAttribute(diffuse);
        this.wrongMaterial = new ColorAttribute(diffuse);
        this.waveAmplitude = 2.0F;
        this.cameraDelta = new Vector3();
        this.headerTable = new Table();
        this.iconRow = new Table();
        this.iconSize = this.width / 19;
        this.comboBar = new Table();
        this.feedbackTable = new Table();
        this.lastProgress = 0;
        this.scoreBox = new Container<>();
        this.progressTable = new Table();
        this.progressFill = new Container<>();
        this.scoreTable = new Table();
        this.targetScore = 0;
        this.countSpeed = 80;
        this.answerLocked = false;
        this.screenManager = screenManager;
        this.userName = userName;
        // A StretchViewport of the screen size makes one stage unit one pixel at start, so the
        // pixel-based layout values can be used directly.
        this.stage = new InputStage(new StretchViewport(this.width, this.height));
        this.rootStack = new Stack();
        this.rootTable.setFillParent(true);
        this.rootStack.addActor(this.rootTable);
        this.stage.addActor(this.rootStack);
        this.rootStack.setFillParent(true);
        // Drawing once lays out the root stack, so actor positions read later are already
        // resolved.
        this.stage.draw();
        this.topOffset = this.width * 0.18F;
        this.flagSize = (int) (this.width * 0.25F);
        // Centre of the top-left corner square, one flagSize wide and inset 1% of the width. With
        // width 1080 the square is 270 wide and its centre is at x 145.8, 145.8 pixels below the
        // top.
        this.menuAnchor = new Vector2(this.flagSize * 0.5F + this.width * 0.01F,
                this.height - this.flagSize * 0.5F - this.width * 0.01F);
        this.menuRadius = this.width * 0.12F;
        // Mirror of menuAnchor at the top-right corner. It becomes returnAnchor, where
        // feedbackTable and the dice animation sit.
        Vector2 anchor = new Vector2(this.width - this.flagSize * 0.5F - this.width * 0.01F,
                this.height - this.flagSize * 0.5F - this.width * 0.01F);
        this.returnAnchor = anchor;
        // Lower-left corner and side of the square in which render draws the dice frames: 0.6
        // flagSize wide and centred on returnAnchor. With flagSize 270 the side is 162 and the
        // corner is 81 pixels left of and below the anchor.
        this.anchorX = anchor.x - this.flagSize * 0.3F;
        this.anchorY = anchor.y - this.flagSize * 0.3F;
        this.anchorRadius = this.flagSize * 0.6F;
        this.overlay = new AuraRenderer(this.sceneEnv, this.flagSize, this.menuAnchor, anchor);
    }

    /**
     * Sets hoverRange to the given value minus 25, so a value of 95 lets names show within 70
     * units of the camera.
     */
    @Override
    public void setSpeed(float value) {
        this.hoverRange = value - 25.0F;
    }

    /**
     * Reports true once the completion sequence has begun.
     */
    @Override
    public boolean isBusy() {
        return this.gameOver;
    }

    /**
     * Passes the value straight to the overlay as its aura alpha.
     */
    @Override
    public void setDelay(float value) {
        this.overlay.setAuraAlpha(value);
    }

    /**
     * Turns off the globe auto-rotation that show switches on; showAnswerButtons calls this so the
     * globe holds still while the choices are shown.
     */
    @Override
    public void reset() {
        this.globe.autoRotate = false;
    }

    /**
     * Shows or hides the four answer buttons together; nextCity hides them until collapse brings
     * them in.
     */
    public final void setAnswerButtonsVisible(boolean visible) {
        this.answerButton0.setVisible(visible);
        this.answerButton1.setVisible(visible);
        this.answerButton2.setVisible(visible);
        this.answerButton3.setVisible(visible);
    }

    /**
     * Builds the header overlay from top to bottom: the return-to-menu button, an expanding spacer
     * and the show-result button. Both buttons start untouchable. showGameCompleted pushes them
     * off the top and bottom edges, and hideResults slides them back and enables them.
     */
    public void showGameOver() {
        this.rootStack.addActor(this.headerTable);
        this.headerTable.setWidth(this.width);
        this.headerTable.setHeight(this.height);
        (this.menuButton = new TextButton(this.assets.bundle.get("RETURN_MENU"), this.assets.skin, "red-caps"))
                .addListener(new ChangeHandler() {
                    @Override
                    public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                        // Vibrates only when enabled, stops the win jingle, then leaves;
                        // returnToMenu clears timers and stops the looping sounds.
                        if (GameScreen3.this.settings.vibrationEnabled) {
                            Engine.input.vibrate(75);
                        }
                        GameScreen3.this.assets.winSound.stopWin();
                        GameScreen3.this.returnToMenu();
                    }
                });
        this.menuButton.setTouchable(Touchable.disabled);
        this.headerTable.add(this.menuButton).height(this.height / 12).fill().padRight(this.gap).padLeft(this.gap)
                .padTop(this.gap);
        this.headerTable.row();
        this.headerTable.add().expand();
        this.headerTable.row();
        (this.showResultButton = new TextButton(this.assets.bundle.get("SHOW_RESULT"), this.assets.skin, "cyan-caps"))
                .addListener(new ChangeHandler() {
                    @Override
                    public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                        // Disabling the button first stops repeated taps from stacking the slide
                        // actions.
                        GameScreen3.this.showResultButton.setTouchable(Touchable.disabled);
                        // After 0.2 s, while click and slide sounds play, the menu button rises
                        // and the show-result button drops by one button height plus gap. This
                        // undoes hideResults' slide exactly, and showResults brings the panels
                        // back at the same time.
                        GameScreen3.this.menuButton.addAction(SceneActions.sequence(SceneActions.delay(0.2F),
                                SceneActions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        GameScreen4.SoundEffects sounds = GameScreen3.this.assets.sounds;
                                        sounds.playSound(sounds.clickSound);
                                        if (GameScreen3.this.settings.vibrationEnabled) {
                                            Engine.input.vibrate(75);
                                        }
                                        GameScreen4.SoundEffects sounds1 = GameScreen3.this.assets.sounds;
                                        sounds1.playSound(sounds1.slideSound);
                                    }
                                }), SceneActions.moveBy(0.0F, GameScreen3.this.height / 12 + GameScreen3.this.gap,
                                        GameScreen3.this.slideDuration, Interpolations.smooth)));
                        GameScreen3.this.showResultButton.addAction(SceneActions.sequence(SceneActions.delay(0.2F),
                                SceneActions.moveBy(0.0F, -GameScreen3.this.height / 12 - GameScreen3.this.gap,
                                        GameScreen3.this.slideDuration, Interpolations.smooth)));
                        GameScreen3.this.showResults();
                    }
                });
        this.showResultButton.setTouchable(Touchable.disabled);
        this.headerTable.add(this.showResultButton).height(this.height / 12).fill().padRight(this.gap)
                .padLeft(this.gap).padBottom(this.gap);
        this.stage.draw();
    }

    /**
     * Builds the in-game HUD on rootTable and rootStack: the countdown badge and time row in the
     * top-left square, the solved/total fraction at the top-right, the completed-region icons, the
     * time and points rows, the floating result and message labels, and the bottom answer stack.
     * show calls it before the globe camera exists. It reads countryCount, countryTotal, the
     * missing counts and displayedTime, so those must be restored beforehand to show a resumed
     * run.
     */
    public final void buildHud() {
        this.rootTable.addActor(this.comboBar);
        // Placed at absolute bounds rather than in a cell: the top-left flagSize square, inset 1%
        // of the width from the top and left edges.
        this.comboBar.setBounds(this.width * 0.01F, this.height - this.flagSize - this.width * 0.01F, this.flagSize,
                this.flagSize);
        Label coinIcon = new Label("C", this.assets.skin, "icons");
        Color gold = UiConstants.gold;
        coinIcon.setColor(gold);
        this.comboBar.add(coinIcon).padRight(this.tinyGap);
        this.countdownLabel = new Label("" + (int) this.countdownDisplay, this.assets.skin, "time");
        this.comboBar.add(this.countdownLabel);
        this.rootTable.addActor(this.timeRow);
        // An inner square, 0.32 flagSize wide, inside the top-left area, holding two translucent
        // boxes with an empty growing cell between them.
        this.timeRow.setBounds(this.flagSize * 0.34F + this.width * 0.01F,
                this.height - this.flagSize * 0.66F - this.width * 0.01F, this.flagSize * 0.32F,
                this.flagSize * 0.32F);
        Container leftBox = new Container<>();
        leftBox.setBackground(this.assets.skin.getDrawable("soft_transparent"));
        Container rightBox = new Container<>();
        rightBox.setBackground(this.assets.skin.getDrawable("soft_transparent"));
        this.timeRow.add(leftBox).grow();
        this.timeRow.add().grow();
        this.timeRow.add(rightBox).grow();
        // Starts the countdown badge and time row swapping visibility.
        this.startHudAlternation();
        this.rootTable.addActor(this.feedbackTable);
        // Centred on returnAnchor. It shows the solved count over the total, split by a thin
        // divider, and stays hidden until an answer is being evaluated.
        this.feedbackTable.setPosition(this.returnAnchor.x, this.returnAnchor.y, 1);
        this.solvedLabel = new Label("" + this.countryCount, this.assets.skin, "small-soft-transparent");
        this.feedbackTable.add(this.solvedLabel);
        this.feedbackTable.row();
        Container divider = new Container<>();
        divider.setBackground(this.assets.skin.getDrawable("soft_transparent"));
        // The divider is width/360 high, 3 pixels on a 1080-wide screen.
        this.feedbackTable.add(divider).height(this.width / 360).growX();
        this.feedbackTable.row();
        this.feedbackTable.add(new Label(" " + this.countryTotal + " ", this.assets.skin, "small-soft-transparent"));
        this.feedbackTable.setVisible(false);
        this.rootTable.top();
        // Left and right padding of flagSize plus the 1% inset keeps the icon row clear of both
        // corner squares, so it sits centred between them.
        this.rootTable.add(this.iconRow).padTop(this.gap).padBottom(this.gap)
                .padRight(this.flagSize + this.width * 0.01F).padLeft(this.flagSize + this.width * 0.01F)
                .height(this.iconSize);
        this.iconRow.defaults().space(this.tinyGap);
        // Icons are only added here for regions whose missing count is already zero, so a resumed
        // run shows the regions completed earlier. Perfect regions get their colour, the others
        // dimSlate; createBadge adds icons for regions completed later.
        if (this.afMissing == 0) {
            Label icon = new Label("E", this.assets.skin, "icons");
            this.iconRow.add(icon).height(this.iconSize);
            icon.setColor(this.afPerfect ? UiConstants.amber : UiConstants.dimSlate);
        }
        if (this.asMissing == 0) {
            Label icon = new Label("F", this.assets.skin, "icons");
            this.iconRow.add(icon).height(this.iconSize);
            icon.setColor(this.asPerfect ? UiConstants.coral : UiConstants.dimSlate);
        }
        if (this.auMissing == 0) {
            Label icon = new Label("G", this.assets.skin, "icons");
            this.iconRow.add(icon).height(this.iconSize);
            icon.setColor(this.auPerfect ? UiConstants.green : UiConstants.dimSlate);
        }
        if (this.euMissing == 0) {
            Label icon = new Label("H", this.assets.skin, "icons");
            this.iconRow.add(icon).height(this.iconSize);
            icon.setColor(this.euPerfect ? Color.CYAN : UiConstants.dimSlate);
        }
        if (this.naMissing == 0) {
            Label icon = new Label("I", this.assets.skin, "icons");
            this.iconRow.add(icon).height(this.iconSize);
            icon.setColor(this.naPerfect ? UiConstants.red : UiConstants.dimSlate);
        }
        if (this.saMissing == 0) {
            Label icon = new Label("J", this.assets.skin, "icons");
            this.iconRow.add(icon).height(this.iconSize);
            icon.setColor(this.saPerfect ? UiConstants.lavender : UiConstants.dimSlate);
        }
        this.rootTable.row();
        this.timeLabel = new Label("", this.assets.skin, "small");
        Color timeColor = UiConstants.white;
        this.timeLabel.setColor(timeColor);
        // Splits whole seconds into hours, minutes and seconds. For 3725.6 s this gives 1 hour, 62
        // % 60 = 2 minutes and 5 seconds.
        int seconds = (int) this.displayedTime;
        this.displaySeconds = seconds;
        this.displayMinutes = seconds / 60 % 60;
        int hours = seconds / 3600;
        this.displayHours = hours;
        this.displaySeconds = seconds % 60;
        String formatted;
        if (hours == 0) {
            // Positional format indexes skip the hours when zero: 125 s prints as 02:05, and with
            // hours it prints as 1:02:05.
            formatted = String.format("%2$02d:%3$02d", hours, this.displayMinutes, this.displaySeconds);
        } else {
            formatted = String.format("%1$d:%2$02d:%3$02d", hours, this.displayMinutes, this.displaySeconds);
        }
        this.timeText = formatted;
        this.timeLabel.setText(this.timeText);
        this.rootTable.add(this.timeLabel);
        this.rootTable.row();
        this.rootTable.add(this.pointsRow).padTop(this.tinyGap);
        Label pointsIcon = new Label("C", this.assets.skin, "icons");
        pointsIcon.setColor(gold);
        this.pointsRow.add(pointsIcon).padRight(this.tinyGap);
        this.displayedPointsLabel = new Label("" + (int) this.displayedPoints, this.assets.skin, "time");
        this.pointsRow.add(this.displayedPointsLabel);
        this.rootTable.row();
        Color baseColor = Color.WHITE;
        (this.emptyLabel = new Label("EMPTY", new Label.LabelStyle(this.assets.fonts.hugeFont, baseColor)))
                .setColor(UiConstants.orangeAccent);
        // Hidden label in the root column that shows the country name and time after each answer;
        // the answer methods fade it in and out.
        this.rootTable.add(this.emptyLabel);
        this.emptyLabel.setVisible(false);
        (this.feedbackLabel = new Label("", new Label.LabelStyle(this.assets.fonts.hugeFont, baseColor)))
                .setColor(UiConstants.amber);
        this.feedbackLabel.setAlignment(1);
        this.feedbackLabel.setWidth(this.width);
        // Added as a free actor spanning the width, centred three paddings above screen centre; it
        // carries the last-country and region messages.
        this.rootTable.addActor(this.feedbackLabel);
        this.feedbackLabel.setPosition(this.width / 2, this.height / 2 + this.padding * 3, 1);
        this.feedbackLabel.setVisible(false);
        this.plusBonusTable = new Table();
        Label bonusCoin = new Label("C", this.assets.skin, "icons");
        bonusCoin.setColor(gold);
        this.plusBonusTable.add(bonusCoin).padRight(this.tinyGap);
        this.plusBonusTable.add(new Label("+200", this.assets.skin, "time"));
        this.rootTable.addActor(this.plusBonusTable);
        // The +200 bonus tag floats two paddings above feedbackLabel and is only shown by
        // createBadge for perfect regions.
        this.plusBonusTable.setPosition(this.width / 2, this.height / 2 + this.padding * 5, 1);
        this.plusBonusTable.setVisible(false);
        Table answersTable = new Table();
        // The answer stack is a separate stack layer, bottom-aligned, so it overlays the HUD
        // column without changing its layout.
        this.rootStack.addActor(answersTable);
        (this.answerPanel = new Table()).setVisible(false);
        this.answerPanel.setBackground(this.assets.skin.getDrawable("tint-125"));
        Table regionBox = new Table();
        regionBox.setBackground(this.assets.skin.getDrawable("tint-125"));
        (this.resultLabel = new Label("? ? ?", new Label.LabelStyle(this.assets.fonts.regularFont, baseColor)))
                .setColor(timeColor);
        regionBox.add(this.resultLabel);
        // The header box shows "? ? ?" or a region hint above the flag; both answer paths replace
        // it with the country name.
        this.answerPanel.add(regionBox).height(this.unitSize * 1.7F).expandX().fill();
        this.answerPanel.row();
        this.answerPanel.add().expandY();
        this.answerPanel.row();
        (this.flagImage = new Image(this.assets.worldFlagsAtlas.findRegion("ukr"))).setScaling(Scaling.fit);
        this.answerPanel.add(this.flagImage).height(this.flagHeight * 0.7F);
        this.answerPanel.row();
        this.answerPanel.add().expandY();
        this.answerButtons.clear();
        // Each button gets its own style from createAnswerStyle, because the answer methods
        // recolour a button by changing its style in place.
        for (int i = 0; i < 4; i++) {
            final TextButton button = new TextButton("", this.createAnswerStyle());
            button.addListener(new ChangeHandler() {
                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                    // The lock is set after the call, so one press is handled and every later
                    // press is ignored until nextCity clears it.
                    if (!GameScreen3.this.answerLocked) {
                        // The button text is the country name, which onAnswerSelected compares
                        // with targetCountry.name.
                        GameScreen3.this.onAnswerSelected(button.getText().toString());
                        GameScreen3.this.answerLocked = true;
                    }
                }
            });
            // Clipping and wrapping keep long country names inside the fixed button height.
            button.setClip(true);
            button.getLabel().setWrap(true);
            button.setTouchable(Touchable.disabled);
            button.setVisible(false);
            this.answerButtons.add(button);
        }
        this.answerButton0 = this.answerButtons.get(0);
        this.answerButton1 = this.answerButtons.get(1);
        this.answerButton2 = this.answerButtons.get(2);
        this.answerButton3 = this.answerButtons.get(3);
        // Four buttons stacked above the answer panel, all pushed to the bottom; the panel is
        // flagHeight tall and the buttons answerHeight each.
        answersTable.pad(this.padding);
        answersTable.bottom();
        for (TextButton button : this.answerButtons) {
            answersTable.add(button).height(this.answerHeight).expandX().fill().space(this.buttonSpacing);
            answersTable.row();
        }
        answersTable.add(this.answerPanel).padTop(this.gap).height(this.flagHeight).expandX().fill();
        // Layout must run before the off-screen positions below, because each setPosition keeps
        // the y the table has just computed.
        this.stage.draw();
        // Buttons 0 and 2 wait one screen width to the left and 1 and 3 one width to the right,
        // each ending padding from the left edge; they slide in from alternating sides.
        this.answerButton0.setPosition(-this.slideDistance + this.padding, this.answerButton0.getY());
        this.answerButton1.setPosition(this.slideDistance + this.padding, this.answerButton1.getY());
        this.answerButton2.setPosition(-this.slideDistance + this.padding, this.answerButton2.getY());
        this.answerButton3.setPosition(this.slideDistance + this.padding, this.answerButton3.getY());
        this.answerPanel.setPosition(-this.slideDistance + this.padding, this.answerPanel.getY());
    }

    /**
     * Handles a tap that hit a country's collision object. It first clears any earlier highlight.
     * On the target, it scores the remaining countdown, records the solve in the user's table,
     * removes the country from the collision world and schedules the next question or the end of
     * the game. On any other country, it adds time penalties, counts a fail for the target's
     * region and briefly tints the wrong country before the timer resumes. isInside has already
     * stopped the timer and panning.
     */
    public final void onCountryPicked(btCollisionObject object) {
        this.pickedCountry = (CountryBody) object.userData;
        this.hideLastCityLabel();
        this.extraDelay = 0.0F;
        if (this.selectedMaterial != null) {
            this.selectedMaterial.color.set(UiConstants.grayBlue);
            this.selectedMaterial = null;
        }
        if (this.wrongMaterial != null) {
            this.wrongMaterial.color.set(UiConstants.grayBlue);
            this.wrongMaterial = null;
        }
        // Restores the previously highlighted boundary to its idle colour so only one boundary
        // stands out.
        if (this.highlightBound != null) {
            ((ColorAttribute) this.highlightBound.materials.get(0).get(ColorAttribute.Diffuse)).color
                    .set(UiConstants.lightSlate);
            this.highlightBound = null;
        }
        if (this.pickedCountry == this.targetCountry) {
            // Locking here also blocks the answer buttons, in case they are shown when the correct
            // country is tapped.
            this.answerLocked = true;
            this.assets.sounds.playSound(this.assets.sounds.rightSound);
            this.assets.tintSplash(UiConstants.green);
            this.assets.splashEffect.start();
            this.resultLabel.setText(this.targetCountry.name);
            this.startElapsed = 0.0F;
            // Zoom distance grows with the country's largest extent and the viewport's
            // height-to-width ratio, and is clamped to 34..65. An extent of 5 on a 1080×1920
            // viewport gives 5 × 1.6 × 1920 / (tan 33.5° × 1080 × 2) ≈ 10.7, so the distance is
            // about 40.7.
            final float distance = MathUtils.clamp(Math.max(Math.max(this.targetCountry.bounds.getWidth(),
                    this.targetCountry.bounds.getHeight()), this.targetCountry.bounds.getDepth()) * 1.6F
                    * this.worldCamera.viewportHeight
                    / (float) (Math.tan(Math.toRadians(33.5)) * this.worldCamera.viewportWidth * 2.0) + 30.0F,
                    34.0F, 65.0F);
            Vector3 center = this.targetCountry.center;
            // Angles that put the camera over the country's centre. Elevation is measured from the
            // +Y axis, so a centre at (0,10,0) gives 0° and one on the equator 90°; azimuth from
            // atan2(x, z) is 90° for a centre at (10,0,0).
            final float elevation = (float) Math.toDegrees(Math.acos(center.y / center.len()));
            final float azimuth = (float) Math
                    .toDegrees(MathUtils.atan2(this.targetCountry.center.x, this.targetCountry.center.z));
            // Clears the orbit controller's static roll, pitch and pan velocities before the
            // camera is sent to the country.
            OrbitCameraController.rollVelocity = 0.0F;
            OrbitCameraController.pitchVelocity = 0.0F;
            OrbitCameraController.panVelocity = 0.0F;
            (this.selectedMaterial = (ColorAttribute) this.pickedCountry.materials.get(0)
                    .get(ColorAttribute.Diffuse)).color.set(UiConstants.mint);
            for (CountryActor marker : this.boundMarkers) {
                // Boundary markers are matched by the id "bound_" plus the country id; the
                // matching one becomes highlightBound, which render draws again with thicker
                // lines.
                if (marker.id.equals("bound_" + this.targetCountry.id)) {
                    this.highlightBound = marker;
                    ((ColorAttribute) marker.materials.get(0).get(ColorAttribute.Diffuse)).color
                            .set(UiConstants.green);
                }
            }
            this.pickedCountry.solved = true;
            this.answeredCountries.add(this.pickedCountry);
            // Removing the object stops further picks of this country and lowers the world's
            // object count, which the branch below reads as the number of countries left. The
            // object is disposed and nulled because its body no longer owns it.
            this.collisionWorld.removeCollisionObject(this.pickedCountry.collisionObject);
            this.pickedCountry.collisionObject.dispose();
            this.pickedCountry.collisionObject = null;
            // Reads the country's stored fail count and average from the per-user table named
            // after userName; the update is skipped when no row matches.
            if ((this.queryResult = this.database.query("SELECT flag_fails, flag_avg_fails FROM \"user_"
                    + this.userName.replace("\"", "\"\"") + "\" WHERE _id = '" + this.pickedCountry.id + "'"))
                    .next()) {
                int fails = this.queryResult.getInt(0);
                float avgFails = this.queryResult.getFloat(1);
                float newAvgFails;
                // A negative stored average means none yet, so the first value is a tenth of the
                // fails. Later values average the old one with fails × 0.1, rounded half-up to two
                // decimals. For example, average 0.30 with 2 fails gives (0.30 + 0.20) / 2 ≈ 0.25,
                // and anything under 0.05 is stored as 0.
                if (avgFails < 0.0F) {
                    newAvgFails = fails * 0.1F;
                } else {
                    newAvgFails = new BigDecimal((avgFails + fails * 0.1F) * 0.5F).setScale(2, 4).floatValue();
                    if (newAvgFails < 0.05F) {
                        newAvgFails = 0.0F;
                    }
                }
                this.database.execute("UPDATE \"user_" + this.userName.replace("\"", "\"\"")
                        + "\" SET flag_solved = 1, flag_avg_fails = " + newAvgFails + " WHERE _id = '"
                        + this.pickedCountry.id + "'");
            }
            // Formats the question's elapsed time without zero-padding minutes when under an hour,
            // so 65 s becomes 1:05 in "Name: 1:05".
            int elapsed = (int) this.elapsedTime;
            int minutes = elapsed / 60 % 60;
            int hours = elapsed / 3600;
            int seconds = elapsed % 60;
            String formatted;
            if (hours == 0) {
                formatted = String.format("%2$d:%3$02d", hours, minutes, seconds);
            } else {
                formatted = String.format("%1$d:%2$02d:%3$02d", hours, minutes, seconds);
            }
            this.resultText = this.targetCountry.name + ": " + formatted;
            this.emptyLabel.setText(this.resultText);
            float elapsedSeconds = this.elapsedTime;
            Color resultColor;
            // Colours the result by speed: under 40 s green, under 80 s amber, otherwise
            // lightYellow; 52 s therefore shows amber.
            if (elapsedSeconds < 40.0F) {
                resultColor = UiConstants.green;
            } else if (elapsedSeconds < 80.0F) {
                resultColor = UiConstants.amber;
            } else {
                resultColor = UiConstants.lightYellow;
            }
            this.emptyLabel.setColor(resultColor);
            this.emptyLabel.clearActions();
            // Fades the result label in over 0.25 s, starts the camera move at that point, holds
            // 0.75 s and fades out over 1 s, taking 2 s in all. clearActions first drops any fade
            // still running from the previous answer.
            this.emptyLabel.addAction(SceneActions.sequence(SceneActions.fadeOut(0.0F), SceneActions.show(),
                    SceneActions.fadeIn(0.25F), SceneActions.run(new Runnable() {
                        @Override
                        public void run() {
                            GameScreen3.this.globe.updateAngles(azimuth, elevation, distance);
                        }
                    }), SceneActions.delay(0.75F), SceneActions.fadeOut(1.0F), SceneActions.hide()));
            this.countryCount++;
            // The award is the remaining countdown rounded up, so 37.2 s left earns 38 points. The
            // countdown badge shows the award at once, while the points counter runs toward the
            // new total at 80 per second.
            int earned = (int) Math.ceil(this.countdown);
            float earnedPoints = earned;
            float newPoints = this.points = this.points + earnedPoints;
            this.countSpeed = 80;
            this.targetScore = (int) newPoints;
            this.countdownDisplay = earnedPoints;
            this.countdownLabel.setText("" + earned);
            // Stops the badge and time row from alternating and pins the badge visible so the
            // award can blink in.
            this.resetComboBar();
            this.comboBar.addAction(BlinkActions.blink(BlinkActions.BlinkType.APPEAR_FAST_BLINK));
            // May raise a region badge and add 4.5 s to extraDelay, which postpones the scheduled
            // next step below.
            this.updateRegionProgress(this.pickedCountry.continent);
            this.solvedLabel.setText("" + this.countryCount);
            this.feedbackTable.setVisible(true);
            // After 2.2 s the highlights reset and the answer panel spends slideDuration sliding
            // right and then hides, finishing 2.5 s after the answer.
            this.rootTable.addAction(SceneActions.sequence(SceneActions.delay(2.5F - this.slideDuration),
                    SceneActions.run(new Runnable() {
                        @Override
                        public void run() {
                            if (GameScreen3.this.selectedMaterial != null) {
                                GameScreen3.this.selectedMaterial.color.set(UiConstants.grayBlue);
                                GameScreen3.this.selectedMaterial = null;
                            }
                            if (GameScreen3.this.highlightBound != null) {
                                ((ColorAttribute) GameScreen3.this.highlightBound.materials.get(0)
                                        .get(ColorAttribute.Diffuse)).color.set(UiConstants.lightSlate);
                            }
                            GameScreen3.this.highlightBound = null;
                            GameScreen3.this.pickedCountry = null;
                            GameScreen3.this.answerPanel.addAction(SceneActions.sequence(
                                    SceneActions.moveBy(GameScreen3.this.slideDistance, 0.0F,
                                            GameScreen3.this.slideDuration, Interpolations.smooth),
                                    SceneActions.hide()));
                        }
                    })));
            // With no objects left the run is over: the heartbeat stops, globe input is removed,
            // totalTime is truncated to whole seconds and saved, and the completion screen waits
            // for the badge and result animations. With one left, the heartbeat loops and the next
            // question carries the "LAST" message; otherwise the next question simply follows.
            if (this.collisionWorld.getCollisionObjectArray().size() == 0) {
                this.assets.sounds.stopSound(this.assets.sounds.heartbeatSound);
                this.uiFlow.removeProcessor(this.globe);
                this.totalTime = (int) this.totalTime;
                this.saveResults();
                Timer.instance().schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        GameScreen3.this.gameOver = true;
                        GameScreen3.this.showGameCompleted();
                    }
                }, this.extraDelay + 2.5F);
            } else if (this.collisionWorld.getCollisionObjectArray().size() == 1) {
                Timer.instance().schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        GameScreen4.SoundEffects sounds = GameScreen3.this.assets.sounds;
                        sounds.loopSound(sounds.heartbeatSound);
                        GameScreen3.this.hideLastCityLabel();
                        GameScreen3.this.startHudAlternation();
                        GameScreen3.this.nextCity();
                        GameScreen3.this.feedbackLabel.setVisible(true);
                        GameScreen3.this.feedbackLabel.setText(GameScreen3.this.assets.bundle.get("LAST"));
                        GameScreen3.this.feedbackLabel
                                .addAction(BlinkActions.blink(BlinkActions.BlinkType.DISAPPEAR_GENTLY_BLINK));
                    }
                }, this.extraDelay + 2.5F);
            } else {
                Timer.instance().schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        GameScreen3.this.startHudAlternation();
                        GameScreen3.this.nextCity();
                    }
                }, this.extraDelay + 2.5F);
            }
        } else {
            // Wrong country: red splash, longer vibration, and the tapped country is marked failed
            // for the post-game review.
            this.assets.sounds.playSound(this.assets.sounds.failSound);
            this.assets.tintSplash(UiConstants.red);
            this.assets.splashEffect.start();
            if (this.settings.vibrationEnabled) {
                Engine.input.vibrate(300);
            }
            this.pickedCountry.failed = true;
            // A wrong pick costs 10 s on both clocks and 10 s of countdown, floored at 5. With 12
            // s left the countdown drops to 5, and render then calls collapse once the timer
            // resumes.
            this.elapsedTime += 10.0F;
            this.totalTime += 10.0F;
            this.countdown = Math.max(5.0F, this.countdown - 10.0F);
            // The time label flashes red and returns to white after the blink.
            this.timeLabel.clearActions();
            this.timeLabel.setColor(Color.RED);
            this.timeLabel.addAction(SceneActions.sequence(
                    BlinkActions.blink(BlinkActions.BlinkType.DISAPPEAR_DANGER_BLINK), SceneActions.fadeIn(0.0F),
                    SceneActions.run(new Runnable() {
                        @Override
                        public void run() {
                            GameScreen3.this.timeLabel.setColor(UiConstants.white);
                        }
                    })));
            this.resetComboBar();
            this.comboBar.addAction(SceneActions.sequence(
                    BlinkActions.blink(BlinkActions.BlinkType.DISAPPEAR_DANGER_BLINK),
                    SceneActions.run(new Runnable() {
                        @Override
                        public void run() {
                            GameScreen3.this.startHudAlternation();
                        }
                    })));
            (this.wrongMaterial = (ColorAttribute) this.pickedCountry.materials.get(0)
                    .get(ColorAttribute.Diffuse)).color.set(UiConstants.salmon);
            for (CountryActor marker : this.boundMarkers) {
                if (marker.id.equals("bound_" + this.pickedCountry.id)) {
                    this.highlightBound = marker;
                    ((ColorAttribute) marker.materials.get(0).get(ColorAttribute.Diffuse)).color
                            .set(UiConstants.salmon);
                }
            }
            // After 1.25 s the tint is cleared and the timer and panning resume. The task sets
            // highlightBound back to lightSlate and assumes a marker was found for the tapped
            // country.
            Timer.instance().schedule(new Timer.Task() {
                @Override
                public void run() {
                    if (GameScreen3.this.wrongMaterial != null) {
                        GameScreen3.this.wrongMaterial.color.set(UiConstants.grayBlue);
                        GameScreen3.this.wrongMaterial = null;
                    }
                    ((ColorAttribute) GameScreen3.this.highlightBound.materials.get(0)
                            .get(ColorAttribute.Diffuse)).color.set(UiConstants.lightSlate);
                    GameScreen3.this.highlightBound = null;
                    GameScreen3.this.pickedCountry = null;
                    GameScreen3.this.globe.allowPan = true;
                    GameScreen3.this.timerRunning = true;
                    GameScreen3.this.feedbackTable.setVisible(false);
                }
            }, 1.25F);
            // The fail is counted against the target's region, not the tapped country's, because
            // the question is what was missed.
            switch (this.targetCountry.continent) {
                case "af":
                    this.failsAF++;
                    break;
                case "as":
                    this.failsAS++;
                    break;
                case "au":
                    this.failsAU++;
                    break;
                case "eu":
                    this.failsEU++;
                    break;
                case "na":
                    this.failsNA++;
                    break;
                case "sa":
                    this.failsSA++;
                    break;
                default:
                    break;
            }
            // Raises the target's stored fail count by one.
            this.database.execute("UPDATE \"user_" + this.userName.replace("\"", "\"\"")
                    + "\" SET flag_fails = flag_fails + 1 WHERE _id = '" + this.targetCountry.id + "'");
        }
    }

    /**
     * Scores a press on one of the four name buttons, reached only after collapse has shown them.
     * It compares the text with the target's name, recolours the buttons, updates the per-country
     * statistics and marks the target solved either way. It then removes the target from the
     * collision world, slides the buttons out and hands over to finishAnswer for the camera move
     * and the next question.
     */
    public final void onAnswerSelected(String answer) {
        this.timerRunning = false;
        // Stopping the timer here freezes countdown and elapsedTime at their values while the
        // result is shown.
        this.feedbackTable.setVisible(true);
        this.extraDelay = 0.0F;
        if (this.selectedMaterial != null) {
            this.selectedMaterial.color.set(UiConstants.grayBlue);
            this.selectedMaterial = null;
        }
        if (this.wrongMaterial != null) {
            this.wrongMaterial.color.set(UiConstants.grayBlue);
            this.wrongMaterial = null;
        }
        if (this.highlightBound != null) {
            ((ColorAttribute) this.highlightBound.materials.get(0).get(ColorAttribute.Diffuse)).color
                    .set(UiConstants.lightSlate);
            this.highlightBound = null;
        }
        if (this.targetCountry.name.equals(answer)) {
            this.assets.sounds.playSound(this.assets.sounds.rightSound);
            if (this.settings.vibrationEnabled) {
                Engine.input.vibrate(75);
            }
            this.resultLabel.setText(this.targetCountry.name);
            // Every button is disabled and its motion stopped; only the chosen one turns green.
            for (TextButton button : this.answerButtons) {
                button.setTouchable(Touchable.disabled);
                button.clearActions();
                if (button.getText().toString().equals(answer)) {
                    button.getStyle().fontColor = UiConstants.green;
                    button.getStyle().up = this.assets.answersButtonGreen;
                    button.getStyle().checked = this.assets.answersButtonGreen;
                }
            }
            // A correct button answer adds a flat 5 points, far less than a globe pick, which
            // earns the remaining seconds.
            float newPoints = this.points += 5.0F;
            this.countSpeed = 80;
            this.targetScore = (int) newPoints;
            this.resetComboBar();
            this.comboBar.addAction(BlinkActions.blink(BlinkActions.BlinkType.APPEAR_FAST_BLINK));
            if ((this.queryResult = this.database.query("SELECT flag_fails, flag_avg_fails FROM \"user_"
                    + this.userName.replace("\"", "\"\"") + "\" WHERE _id = '" + this.targetCountry.id + "'"))
                    .next()) {
                int fails = this.queryResult.getInt(0);
                float avgFails = this.queryResult.getFloat(1);
                float newAvgFails;
                // Needing the buttons counts as half a fail in the stored average. The first value
                // is fails × 0.1 + 0.5; later ones average the old value with that. For example,
                // average 0.2 with 1 fail gives (0.2 + 0.5 + 0.1) / 2 = 0.4.
                if (avgFails < 0.0F) {
                    newAvgFails = fails * 0.1F + 0.5F;
                } else {
                    newAvgFails = new BigDecimal((avgFails + 0.5F + fails * 0.1F) * 0.5F).setScale(2, 4)
                            .floatValue();
                    if (newAvgFails < 0.05F) {
                        newAvgFails = 0.0F;
                    }
                }
                this.database.execute("UPDATE \"user_" + this.userName.replace("\"", "\"\"")
                        + "\" SET flag_solved = 1 , flag_avg_fails = " + newAvgFails + " WHERE _id = '"
                        + this.targetCountry.id + "'");
            }
            (this.selectedMaterial = (ColorAttribute) this.targetCountry.materials.get(0)
                    .get(ColorAttribute.Diffuse)).color.set(UiConstants.mint);
            for (CountryActor marker : this.boundMarkers) {
                if (marker.id.equals("bound_" + this.targetCountry.id)) {
                    this.highlightBound = marker;
                    ((ColorAttribute) marker.materials.get(0).get(ColorAttribute.Diffuse)).color
                            .set(UiConstants.green);
                }
            }
        } else {
            this.assets.sounds.playSound(this.assets.sounds.failSound);
            if (this.settings.vibrationEnabled) {
                Engine.input.vibrate(300);
            }
            this.targetCountry.failed = true;
            this.resultLabel.setText(this.targetCountry.name);
            // On a wrong answer the chosen button turns red and the one carrying the target's name
            // turns green, so the player sees the right answer.
            for (TextButton button : this.answerButtons) {
                button.clearActions();
                button.setTouchable(Touchable.disabled);
                if (button.getText().toString().equals(answer)) {
                    button.getStyle().up = this.assets.answersButtonRed;
                    button.getStyle().checked = this.assets.answersButtonRed;
                    button.getStyle().fontColor = UiConstants.red;
                    continue;
                }
                if (button.getText().toString().equals(this.targetCountry.name)) {
                    button.getStyle().fontColor = UiConstants.green;
                    button.getStyle().up = this.assets.answersButtonGreen;
                    button.getStyle().checked = this.assets.answersButtonGreen;
                }
            }
            // Penalties: 120 s on the run time, and the countdown and its display drop straight to
            // zero, so the overlay ring disappears.
            this.totalTime += 120.0F;
            this.countdown = 0.0F;
            this.countdownDisplay = 0.0F;
            this.resetComboBar();
            this.countdownLabel.setText("0");
            this.comboBar.addAction(BlinkActions.blink(BlinkActions.BlinkType.APPEAR_FAST_BLINK));
            // A wrong button answer counts as 11 fails for the target's region, so that region
            // cannot finish perfect.
            switch (this.targetCountry.continent) {
                case "af":
                    this.failsAF += 11;
                    break;
                case "as":
                    this.failsAS += 11;
                    break;
                case "au":
                    this.failsAU += 11;
                    break;
                case "eu":
                    this.failsEU += 11;
                    break;
                case "na":
                    this.failsNA += 11;
                    break;
                case "sa":
                    this.failsSA += 11;
                    break;
                default:
                    break;
            }
            if ((this.queryResult = this.database.query("SELECT flag_fails, flag_avg_fails FROM \"user_"
                    + this.userName.replace("\"", "\"\"") + "\" WHERE _id = '" + this.targetCountry.id + "'"))
                    .next()) {
                int fails = this.queryResult.getInt(0);
                float avgFails = this.queryResult.getFloat(1);
                // The stored average moves halfway toward 1 (first value exactly 1), and 11 is
                // added to the stored fails. For example, average 0.5 with 3 fails is written as
                // 0.75 and 14.
                float newAvgFails = avgFails < 0.0F ? 1.0F
                        : new BigDecimal((avgFails + 1.0F) * 0.5F).setScale(2, 4).floatValue();
                fails += 11;
                this.database.execute("UPDATE \"user_" + this.userName.replace("\"", "\"\"")
                        + "\" SET flag_solved = 1 , flag_fails = " + fails + ", flag_avg_fails = " + newAvgFails
                        + " WHERE _id = '" + this.targetCountry.id + "'");
            }
            (this.selectedMaterial = (ColorAttribute) this.targetCountry.materials.get(0)
                    .get(ColorAttribute.Diffuse)).color.set(UiConstants.salmon);
            for (CountryActor marker : this.boundMarkers) {
                if (marker.id.equals("bound_" + this.targetCountry.id)) {
                    this.highlightBound = marker;
                    ((ColorAttribute) marker.materials.get(0).get(ColorAttribute.Diffuse)).color
                            .set(UiConstants.salmon);
                }
            }
        }
        // Same result text as a globe pick, but here the label is always red and there is no
        // camera move in its sequence; finishAnswer moves the camera directly.
        int elapsed = (int) this.elapsedTime;
        int minutes = elapsed / 60 % 60;
        int hours = elapsed / 3600;
        int seconds = elapsed % 60;
        String formatted;
        if (hours == 0) {
            formatted = String.format("%2$d:%3$02d", hours, minutes, seconds);
        } else {
            formatted = String.format("%1$d:%2$02d:%3$02d", hours, minutes, seconds);
        }
        this.resultText = this.targetCountry.name + ": " + formatted;
        this.emptyLabel.setText(this.resultText);
        this.emptyLabel.setColor(Color.RED);
        this.emptyLabel.clearActions();
        this.emptyLabel.addAction(SceneActions.sequence(SceneActions.fadeOut(0.0F), SceneActions.show(),
                SceneActions.fadeIn(0.25F), SceneActions.delay(0.75F), SceneActions.fadeOut(1.0F),
                SceneActions.hide()));
        // The count rises whether the answer was right or wrong, because the country leaves play
        // either way.
        this.countryCount++;
        this.updateRegionProgress(this.targetCountry.continent);
        this.solvedLabel.setText("" + this.countryCount);
        this.feedbackTable.setVisible(true);
        this.startElapsed = 0.0F;
        this.targetCountry.solved = true;
        this.answeredCountries.add(this.targetCountry);
        // Removing the collision object lowers the count finishAnswer branches on; it must happen
        // before finishAnswer runs.
        this.collisionWorld.removeCollisionObject(this.targetCountry.collisionObject);
        this.targetCountry.collisionObject.dispose();
        this.targetCountry.collisionObject = null;
        // the correct answer stays on screen a little longer than the others
        float stagger0 = this.targetCountry.name.equals(this.answerButton0.getText().toString()) ? 2.0F : 0.0F;
        // With slideStagger 0.3 the correct button waits 0.6 s, and every button takes 0.6 s to
        // accelerate off the side it entered from: buttons 0 and 2 leave left, 1 and 3 right.
        this.answerButton0.addAction(SceneActions.sequence(SceneActions.delay(stagger0 * this.slideStagger),
                SceneActions.moveBy(-this.slideDistance, 0.0F, this.slideStagger * 2.0F, Interpolations.accel)));
        float stagger1 = this.targetCountry.name.equals(this.answerButton1.getText().toString()) ? 2.0F : 0.0F;
        this.answerButton1.addAction(SceneActions.sequence(SceneActions.delay(stagger1 * this.slideStagger),
                SceneActions.moveBy(this.slideDistance, 0.0F, this.slideStagger * 2.0F, Interpolations.accel)));
        float stagger2 = this.targetCountry.name.equals(this.answerButton2.getText().toString()) ? 2.0F : 0.0F;
        this.answerButton2.addAction(SceneActions.sequence(SceneActions.delay(stagger2 * this.slideStagger),
                SceneActions.moveBy(-this.slideDistance, 0.0F, this.slideStagger * 2.0F, Interpolations.accel)));
        float stagger3 = this.targetCountry.name.equals(this.answerButton3.getText().toString()) ? 2.0F : 0.0F;
        this.answerButton3.addAction(SceneActions.sequence(SceneActions.delay(stagger3 * this.slideStagger),
                SceneActions.moveBy(this.slideDistance, 0.0F, this.slideStagger * 2.0F, Interpolations.accel)));
        this.finishAnswer();
    }

    /**
     * Clears the badge's and time row's actions, shows the badge at full alpha and hides the time
     * row. stage.act(0) applies these zero-length fades at once, before any new action is added.
     */
    public void resetComboBar() {
        this.comboBar.clearActions();
        this.timeRow.clearActions();
        this.comboBar.addAction(SceneActions.fadeIn(0.0F));
        this.timeRow.addAction(SceneActions.fadeOut(0.0F));
        this.stage.act(0.0F);
    }

    /**
     * Slides the results panels, buttons and score bar off the screen, opposite to the way
     * showResults brings them in. 0.2 s after they start leaving, the header buttons slide back
     * in. The header becomes touchable after 2 × 0.3 + 0.2 = 0.8 s, and globe input is restored so
     * the player can spin the globe over the pulsing failed countries.
     */
    public void hideResults() {
        // Disabling the results buttons first stops a second tap from doubling the slide offsets.
        this.discoverButton.setTouchable(Touchable.disabled);
        this.returnButton.setTouchable(Touchable.disabled);
        this.menuOpen = false;
        this.resultsPanel.addAction(SceneActions.sequence(SceneActions.delay(0.2F), SceneActions.run(new Runnable() {
            @Override
            public void run() {
                GameScreen4.SoundEffects sounds = GameScreen3.this.assets.sounds;
                sounds.playSound(sounds.slideSound);
            }
        }), SceneActions.moveBy(-this.slideDistance, 0.0F, this.slideDuration, Interpolations.smooth)));
        this.scorePanel.addAction(SceneActions.sequence(SceneActions.delay(0.2F),
                SceneActions.moveBy(this.slideDistance, 0.0F, this.slideDuration, Interpolations.smooth)));
        this.bonusPanel.addAction(SceneActions.sequence(SceneActions.delay(0.2F),
                SceneActions.moveBy(-this.slideDistance, 0.0F, this.slideDuration, Interpolations.smooth)));
        this.discoverButton.addAction(SceneActions.sequence(SceneActions.delay(0.2F),
                SceneActions.moveBy(this.slideDistance, 0.0F, this.slideDuration, Interpolations.smooth)));
        this.returnButton.addAction(SceneActions.sequence(SceneActions.delay(0.2F),
                SceneActions.moveBy(-this.slideDistance, 0.0F, this.slideDuration, Interpolations.smooth)));
        this.scoreBox.addAction(SceneActions.sequence(SceneActions.delay(0.2F),
                SceneActions.moveBy(this.slideDistance, 0.0F, this.slideDuration, Interpolations.smooth)));
        this.progressTable.addAction(SceneActions.sequence(SceneActions.delay(0.2F),
                SceneActions.moveBy(this.slideDistance, 0.0F, this.slideDuration, Interpolations.smooth)));
        this.progressFill.addAction(SceneActions.sequence(SceneActions.delay(0.2F),
                SceneActions.moveBy(this.slideDistance, 0.0F, this.slideDuration, Interpolations.smooth)));
        this.scoreTable.addAction(SceneActions.sequence(SceneActions.delay(0.2F),
                SceneActions.moveBy(this.slideDistance, 0.0F, this.slideDuration, Interpolations.smooth)));
        // Header buttons start only after the panels have finished moving: 0.2 s plus one
        // slideDuration.
        this.menuButton.addAction(SceneActions.sequence(SceneActions.delay(this.slideDuration + 0.2F),
                SceneActions.moveBy(0.0F, -this.height / 12 - this.gap, this.slideDuration, Interpolations.smooth)));
        this.showResultButton.addAction(SceneActions.sequence(SceneActions.delay(this.slideDuration + 0.2F),
                SceneActions.moveBy(0.0F, this.height / 12 + this.gap, this.slideDuration, Interpolations.smooth)));
        SequenceAction steps = Actions.sequence();
        steps.addAction(SceneActions.delay(this.slideDuration * 2.0F + 0.2F));
        steps.addAction(SceneActions.run(new Runnable() {
            @Override
            public void run() {
                GameScreen3.this.menuButton.setTouchable(Touchable.enabled);
                GameScreen3.this.showResultButton.setTouchable(Touchable.enabled);
            }
        }));
        this.stage.addAction(steps);
        this.uiFlow.addProcessor(this.globe);
    }

    /**
     * Disposes the asset holder first and clears the reference. Then it disposes the collision
     * world, every country body, the registered batches and textures, the stage and the overlay's
     * mesh. hide calls this after saving, so the screen cannot be shown again.
     */
    public void dispose() {
        this.assets.dispose();
        this.assets = null;
        this.collisionWorld.dispose();
        for (CountryBody body : this.countries) {
            body.dispose();
        }
        this.countries.clear();
        for (Disposable item : this.disposables) {
            item.dispose();
        }
        this.stage.dispose();
        this.overlay.quadMesh.dispose();
    }

    /**
     * Second half of a button answer: it turns the camera to the target and, after 2.2 s, clears
     * the highlight, slides the answer panel out and clears timedOut. It then schedules the
     * completion screen, a last question or a normal next question. globe input is added back
     * before the next question because collapse removed it.
     */
    public final void finishAnswer() {
        if (this.targetCountry == null) {
            return;
        }
        // Same zoom distance and angles as a correct globe pick, but the camera moves immediately
        // instead of waiting for the result label to fade in.
        float distance = MathUtils.clamp(Math.max(Math.max(this.targetCountry.bounds.getWidth(),
                this.targetCountry.bounds.getHeight()), this.targetCountry.bounds.getDepth()) * 1.6F
                * this.worldCamera.viewportHeight
                / (float) (Math.tan(Math.toRadians(33.5)) * this.worldCamera.viewportWidth * 2.0) + 30.0F, 34.0F,
                65.0F);
        Vector3 center = this.targetCountry.center;
        float elevation = (float) Math.toDegrees(Math.acos(center.y / center.len()));
        float azimuth = (float) Math
                .toDegrees(MathUtils.atan2(this.targetCountry.center.x, this.targetCountry.center.z));
        OrbitCameraController.rollVelocity = 0.0F;
        OrbitCameraController.pitchVelocity = 0.0F;
        OrbitCameraController.panVelocity = 0.0F;
        this.globe.updateAngles(azimuth, elevation, distance);
        this.rootTable.addAction(SceneActions.sequence(SceneActions.delay(2.5F - this.slideDuration),
                SceneActions.run(new Runnable() {
                    @Override
                    public void run() {
                        if (GameScreen3.this.selectedMaterial != null) {
                            GameScreen3.this.selectedMaterial.color.set(UiConstants.grayBlue);
                            GameScreen3.this.selectedMaterial = null;
                        }
                        if (GameScreen3.this.highlightBound != null) {
                            ((ColorAttribute) GameScreen3.this.highlightBound.materials.get(0)
                                    .get(ColorAttribute.Diffuse)).color.set(UiConstants.lightSlate);
                            GameScreen3.this.highlightBound = null;
                        }
                        GameScreen3.this.answerPanel.addAction(SceneActions.sequence(
                                SceneActions.moveBy(GameScreen3.this.slideDistance, 0.0F,
                                        GameScreen3.this.slideDuration, Interpolations.smooth),
                                SceneActions.hide()));
                        // Clearing timedOut here re-arms collapse and the dice animation for the
                        // next question.
                        GameScreen3.this.timedOut = false;
                    }
                })));
        // The branch reads the object count after onAnswerSelected removed the target: zero ends
        // the run, one announces the last country, and more simply continue.
        if (this.collisionWorld.getCollisionObjectArray().size() == 0) {
            this.assets.sounds.stopSound(this.assets.sounds.heartbeatSound);
            this.uiFlow.removeProcessor(this.globe);
            this.totalTime = (int) this.totalTime;
            this.saveResults();
            Timer.instance().schedule(new Timer.Task() {
                @Override
                public void run() {
                    GameScreen3.this.gameOver = true;
                    GameScreen3.this.showGameCompleted();
                }
            }, this.extraDelay + 2.5F);
        } else if (this.collisionWorld.getCollisionObjectArray().size() == 1) {
            Timer.instance().schedule(new Timer.Task() {
                @Override
                public void run() {
                    GameScreen4.SoundEffects sounds = GameScreen3.this.assets.sounds;
                    sounds.loopSound(sounds.heartbeatSound);
                    GameScreen3.this.hideLastCityLabel();
                    GameScreen3.this.uiFlow.addProcessor(GameScreen3.this.globe);
                    GameScreen3.this.startHudAlternation();
                    GameScreen3.this.nextCity();
                    GameScreen3.this.feedbackLabel.setVisible(true);
                    GameScreen3.this.feedbackLabel.setText(GameScreen3.this.assets.bundle.get("LAST_CITY"));
                    GameScreen3.this.feedbackLabel
                            .addAction(BlinkActions.blink(BlinkActions.BlinkType.DISAPPEAR_GENTLY_BLINK));
                }
            }, this.extraDelay + 2.5F);
        } else {
            Timer.instance().schedule(new Timer.Task() {
                @Override
                public void run() {
                    GameScreen3.this.uiFlow.addProcessor(GameScreen3.this.globe);
                    GameScreen3.this.startHudAlternation();
                    GameScreen3.this.nextCity();
                }
            }, this.extraDelay + 2.5F);
        }
    }

    /**
     * Used on the results screen. While the camera is nearer than the controller's maximum
     * distance, it moves 4 × delta units backward along its view direction and the controller
     * updates. Every call also rotates the camera around the world Y axis by -3 × delta degrees,
     * so at 30 frames per second it backs off about 0.13 units and turns 0.1° per frame.
     */
    public void rotateCamera(float delta) {
        if (OrbitCameraController.cameraDistance < this.globe.maxDistance) {
            this.cameraDelta.set(this.worldCamera.direction).scl(-4.0F * delta);
            this.worldCamera.translate(this.cameraDelta);
            this.globe.snapToHorizon();
            this.globe.updateCamera();
        }
        this.worldCamera.rotateAround(Vector3.Zero, Vector3.Y, delta * -3.0F);
        this.worldCamera.update();
    }

    /**
     * Builds a new style for each call, because the answer methods assign up, checked and
     * fontColor on a button's own style. A shared style would recolour all four buttons at once.
     */
    public TextButton.TextButtonStyle createAnswerStyle() {
        return new TextButton.TextButtonStyle(this.assets.answersButton, this.assets.answersButtonDown,
                this.assets.answersButton, this.assets.fonts.regularFont);
    }

    /**
     * Fills the four buttons with the target's name and three other names in random order.
     * Same-continent countries come first, unsolved before solved. Countries of the target's
     * neighbourContinent fill the rest, unsolved before solved. Non-selectable countries and
     * countries of any other continent are never used.
     */
    public void pickAnswerChoices() {
        this.answerCodes.clear();
        this.pendingSameRegion.clear();
        this.pendingDoneRegion.clear();
        this.pendingOtherA.clear();
        this.pendingOtherB.clear();
        this.answerCodes.add(this.targetCountry.name);
        // sort the other countries into candidate pools by region and solved state
        for (CountryBody body : this.countries) {
            // Countries not marked selectable never appear as choices.
            if (!body.selectable) {
                continue;
            }
            ObjectList<String> target;
            if (!body.solved) {
                if (body.continent.equals(this.targetCountry.continent)) {
                    // Skips the target itself by name so it is not offered twice.
                    if (body.name.equals(this.targetCountry.name)) {
                        continue;
                    }
                    target = this.pendingSameRegion;
                } else {
                    if (!body.continent.equals(this.targetCountry.neighbourContinent)) {
                        continue;
                    }
                    target = this.pendingOtherA;
                }
            } else if (body.continent.equals(this.targetCountry.continent)) {
                target = this.pendingDoneRegion;
            } else {
                if (!body.continent.equals(this.targetCountry.neighbourContinent)) {
                    continue;
                }
                target = this.pendingOtherB;
            }
            target.add(body.name);
        }
        // Normally the target plus two same-continent names are taken and one slot is left for the
        // neighbour continent. When the neighbour continent has no candidates, all four may come
        // from the target's continent. For example, with 5 unsolved same-continent countries and
        // some neighbours, the list holds the target, 2 random same-continent names and 1
        // neighbour.
        int requiredCandidates = 3;
        if (this.pendingOtherA.size + this.pendingOtherB.size < 1) {
            requiredCandidates = 4;
        }
        while (this.pendingSameRegion.size > 0 && this.answerCodes.size < requiredCandidates) {
            this.lastCode = this.pendingSameRegion.random();
            this.pendingSameRegion.removeValue(this.lastCode, true);
            this.answerCodes.add(this.lastCode);
        }
        // Solved same-continent countries only top up when the unsolved ones ran out before the
        // required count.
        while (this.answerCodes.size < requiredCandidates) {
            if (this.pendingDoneRegion.size <= 0) {
                break;
            }
            this.lastCode = this.pendingDoneRegion.random();
            this.pendingDoneRegion.removeValue(this.lastCode, true);
            this.answerCodes.add(this.lastCode);
        }
        // Fills the remaining slots from the neighbour continent, unsolved first; each drawn name
        // is removed from its pool so it cannot repeat.
        while (this.answerCodes.size < 4) {
            ObjectList<String> source;
            if (this.pendingOtherA.size > 0) {
                this.lastCode = this.pendingOtherA.random();
                this.answerCodes.add(this.lastCode);
                source = this.pendingOtherA;
            } else {
                this.lastCode = this.pendingOtherB.random();
                this.answerCodes.add(this.lastCode);
                source = this.pendingOtherB;
            }
            source.removeValue(this.lastCode, true);
        }
        // shuffle the candidates onto the buttons
        for (TextButton button : this.answerButtons) {
            // Each button draws a random remaining name and removes it, which shuffles the four
            // names. The target was added first, so without this step it would always land on
            // button 0.
            button.setText(this.lastCode = this.answerCodes.random());
            this.answerCodes.removeValue(this.lastCode, true);
        }
    }

    /**
     * Counts one more answered country for the given continent code and recomputes that region's
     * fraction from the count and the decremented missing count. For example, 2 answered with 3
     * missing becomes 3 / (3 + 2) = 0.6. When missing reaches zero the fraction is 1 and passes
     * the 0.999 test: the region becomes perfect if its fail counter is zero, a badge is created
     * and extraDelay grows by 4.5 s. Unknown codes change nothing, but the overlay is refreshed
     * either way.
     */
    public void updateRegionProgress(String regionCode) {
        switch (regionCode) {
            case "af": {
                int found = this.afCount + 1;
                this.afCount = found;
                if ((this.afProgress = (float) found / (found + --this.afMissing)) > 0.999) {
                    if (this.failsAF == 0) {
                        this.afPerfect = true;
                    }
                    this.createBadge("af", 4.5F, this.afPerfect);
                    this.extraDelay += 4.5F;
                }
                break;
            }
            case "as": {
                int found = this.asCount + 1;
                this.asCount = found;
                if ((this.asProgress = (float) found / (found + --this.asMissing)) > 0.999) {
                    if (this.failsAS == 0) {
                        this.asPerfect = true;
                    }
                    this.createBadge("as", 4.5F, this.asPerfect);
                    this.extraDelay += 4.5F;
                }
                break;
            }
            case "au": {
                int found = this.auCount + 1;
                this.auCount = found;
                if ((this.auProgress = (float) found / (found + --this.auMissing)) > 0.999) {
                    if (this.failsAU == 0) {
                        this.auPerfect = true;
                    }
                    this.createBadge("au", 4.5F, this.auPerfect);
                    this.extraDelay += 4.5F;
                }
                break;
            }
            case "eu": {
                int found = this.euCount + 1;
                this.euCount = found;
                if ((this.euProgress = (float) found / (found + --this.euMissing)) > 0.999) {
                    if (this.failsEU == 0) {
                        this.euPerfect = true;
                    }
                    this.createBadge("eu", 4.5F, this.euPerfect);
                    this.extraDelay += 4.5F;
                }
                break;
            }
            case "na": {
                int found = this.naCount + 1;
                this.naCount = found;
                if ((this.naProgress = (float) found / (found + --this.naMissing)) > 0.999) {
                    if (this.failsNA == 0) {
                        this.naPerfect = true;
                    }
                    this.createBadge("na", 4.5F, this.naPerfect);
                    this.extraDelay += 4.5F;
                }
                break;
            }
            case "sa": {
                int found = this.saCount + 1;
                this.saCount = found;
                if ((this.saProgress = (float) found / (found + --this.saMissing)) > 0.999) {
                    if (this.failsSA == 0) {
                        this.saPerfect = true;
                    }
                    this.createBadge("sa", 4.5F, this.saPerfect);
                    this.extraDelay += 4.5F;
                }
                break;
            }
            default:
                break;
        }
        this.overlay.updateMainUniforms(this.afProgress, this.asProgress, this.auProgress, this.euProgress,
                this.naProgress, this.saProgress);
    }

    /**
     * Reopens the results view after hideResults. Failed countries go back to grayBlue, globe
     * input is removed, menuOpen switches render to the slow camera rotation, and every panel
     * slides back by one screen width after 0.2 s. The results buttons become touchable once the
     * slide ends, 0.5 s later.
     */
    public void showResults() {
        this.highlightMaterial.color.set(UiConstants.grayBlue);
        this.uiFlow.removeProcessor(this.globe);
        this.menuOpen = true;
        this.resultsPanel.addAction(SceneActions.sequence(SceneActions.delay(0.2F),
                SceneActions.moveBy(this.slideDistance, 0.0F, this.slideDuration, Interpolations.smooth)));
        this.scorePanel.addAction(SceneActions.sequence(SceneActions.delay(0.2F),
                SceneActions.moveBy(-this.slideDistance, 0.0F, this.slideDuration, Interpolations.smooth)));
        this.bonusPanel.addAction(SceneActions.sequence(SceneActions.delay(0.2F),
                SceneActions.moveBy(this.slideDistance, 0.0F, this.slideDuration, Interpolations.smooth)));
        this.discoverButton.addAction(SceneActions.sequence(SceneActions.delay(0.2F),
                SceneActions.moveBy(-this.slideDistance, 0.0F, this.slideDuration, Interpolations.smooth)));
        this.returnButton.addAction(SceneActions.sequence(SceneActions.delay(0.2F),
                SceneActions.moveBy(this.slideDistance, 0.0F, this.slideDuration, Interpolations.smooth)));
        this.scoreBox.addAction(SceneActions.sequence(SceneActions.delay(0.2F),
                SceneActions.moveBy(-this.slideDistance, 0.0F, this.slideDuration, Interpolations.smooth)));
        this.progressTable.addAction(SceneActions.sequence(SceneActions.delay(0.2F),
                SceneActions.moveBy(-this.slideDistance, 0.0F, this.slideDuration, Interpolations.smooth)));
        this.progressFill.addAction(SceneActions.sequence(SceneActions.delay(0.2F),
                SceneActions.moveBy(-this.slideDistance, 0.0F, this.slideDuration, Interpolations.smooth)));
        this.scoreTable.addAction(SceneActions.sequence(SceneActions.delay(0.2F),
                SceneActions.moveBy(-this.slideDistance, 0.0F, this.slideDuration, Interpolations.smooth)));
        SequenceAction steps = Actions.sequence();
        steps.addAction(SceneActions.delay(this.slideDuration + 0.2F));
        steps.addAction(SceneActions.run(new Runnable() {
            @Override
            public void run() {
                GameScreen3.this.discoverButton.setTouchable(Touchable.enabled);
                GameScreen3.this.returnButton.setTouchable(Touchable.enabled);
            }
        }));
        this.stage.addAction(steps);
    }

    @Override
    public void resume() {
        // Blocks until the asset manager has finished loading everything queued.
        while (!this.assets.assetManager.update()) {
        }
    }

    /**
     * Finishes the run's numbers and writes them to the users row. It computes seconds per
     * country, adds the 5000 no-fail bonus when earned, and clamps points to [0,
     * UiConstants.timerLimitB], truncating them. It reads the previous bests into highScore,
     * replaces the best points, time and fails when this run beats the best points, and averages
     * time and fails with the stored values. Every completion path calls it once, before
     * showGameCompleted.
     */
    public void saveResults() {
        int solvedCount = this.countryCount;
        if (solvedCount > 0) {
            // Truncates to one decimal: 125 s over 4 countries is 31.25, times 10 is 312.5,
            // truncated to 312, so 31.2.
            this.avgSecondsPerCountry = (int) (this.totalTime * 1.0F / solvedCount * 10.0F) * 0.1F;
        }
        // The 5000 bonus needs zero fails in all six regions and at least one answered country in
        // each region.
        if (this.failsAF + this.failsAS + this.failsAU + this.failsEU + this.failsNA + this.failsSA == 0
                && this.afCount > 0 && this.asCount > 0 && this.auCount > 0 && this.euCount > 0 && this.naCount > 0
                && this.saCount > 0) {
            this.noFailsRun = true;
            this.points += 5000.0F;
        }
        this.points = (int) MathUtils.clamp(this.points, 0.0F, UiConstants.timerLimitB);
        if ((this.queryResult = this.database.query(
                "SELECT flag_hscore_perc_time, flag_avg_perc_time, flag_hscore_points, flag_avg_fails, flag_hscore_fails FROM users WHERE name = '"
                        + this.userName.replace("'", "''") + "'")).next()) {
            float bestPercTime = this.queryResult.getFloat(0);
            float avgPercTime = this.queryResult.getFloat(1);
            int bestPoints = this.queryResult.getInt(2);
            float avgFails = this.queryResult.getFloat(3);
            int bestFails = this.queryResult.getInt(4);
            this.highScore = bestPoints;
            float currentPoints = this.points;
            // A better score replaces the stored best points and records this run's time per
            // country and fail total with it; newBest tells the rest of the screen a record was
            // set.
            if ((int) currentPoints > bestPoints) {
                bestPoints = (int) currentPoints;
                bestPercTime = this.avgSecondsPerCountry;
                this.newBest = true;
                bestFails = this.failsAF + this.failsAS + this.failsAU + this.failsEU + this.failsNA + this.failsSA;
            }
            // A negative stored average means none yet, so this run's value is taken as it is.
            // Otherwise the old and new values are averaged, rounded half-up to one decimal for
            // time and two for fails; for example, 40.0 and 31.2 average to 35.6.
            float newAvgPercTime = avgPercTime < 0.0F ? this.avgSecondsPerCountry
                    : new BigDecimal((avgPercTime + this.avgSecondsPerCountry) * 0.5F).setScale(1, 4).floatValue();
            float newAvgFails = avgFails < 0.0F
                    ? this.failsAF + this.failsAS + this.failsAU + this.failsEU + this.failsNA + this.failsSA
                    : new BigDecimal((avgFails + this.failsAF + this.failsAS + this.failsAU + this.failsEU
                            + this.failsNA + this.failsSA) * 0.5F).setScale(2, 4).floatValue();
            // flag_completed and flag_unfailing are counters incremented here, flag_timer is reset
            // to 0, and the run's points are also added to the user's overall points.
            this.database.execute("UPDATE users SET flag_over = 1, flag_time = " + (int) this.totalTime
                    + ", flag_timer = 0, flag_completed = flag_completed + 1, flag_hscore_points = " + bestPoints
                    + ", flag_hscore_perc_time = " + bestPercTime + ", flag_avg_perc_time = " + newAvgPercTime
                    + ", flag_unfailing = flag_unfailing + " + (this.noFailsRun ? 1 : 0) + ", flag_points = "
                    + (int) this.points + ", flag_avg_fails = " + newAvgFails + ", points = points + "
                    + (int) this.points + ", flag_hscore_fails = " + bestFails + " WHERE name = '"
                    + this.userName.replace("'", "''") + "'");
        }
    }

    @Override
    public void pause() {
    }

    /**
     * Ends any blink on the message label at full opacity and then hides it. The zero-length
     * fade-in is applied by acting once before clearing, so a label caught mid-fade does not come
     * back transparent next time.
     */
    public void hideLastCityLabel() {
        this.feedbackLabel.addAction(SceneActions.fadeIn(0.0F));
        this.feedbackLabel.act(1.0F);
        this.feedbackLabel.clearActions();
        this.feedbackLabel.setVisible(false);
    }

    /**
     * Re-reads the screen size into width and height, resizes both cameras' viewports and the
     * stage viewport, and rebuilds the background region. The background step runs only once the
     * skin is loaded, because it reads the space_square region from the skin.
     */
    @Override
    public void resize(int screenWidth, int screenHeight) {
        this.width = Engine.graphics.getWidth();
        this.height = Engine.graphics.getHeight();
        float viewportWidth = this.worldCamera.viewportWidth = screenWidth;
        float viewportHeight = this.worldCamera.viewportHeight = screenHeight;
        this.worldCamera.update();
        this.sceneEnv.viewportWidth = viewportWidth;
        this.sceneEnv.viewportHeight = viewportHeight;
        this.sceneEnv.update();
        if (this.assets.assetManager.isLoaded("skins/sbs/sbs-skin.json")) {
            this.setupBackground(screenWidth, screenHeight);
        }
        this.stage.getViewport().update(screenWidth, screenHeight, true);
    }

    /**
     * Adds two endless, opposite loops: the badge fades out while the time row fades in, and the
     * other way round, each half of the cycle lasting 5.5 s. It does not clear earlier loops, so
     * resetComboBar is what stops them; calling this twice without it would run two loops on each
     * actor.
     */
    public void startHudAlternation() {
        this.comboBar.addAction(SceneActions.fadeIn(0.0F));
        this.timeRow.addAction(SceneActions.fadeOut(0.0F));
        // the countdown and the time row take turns every five seconds
        this.comboBar.addAction(SceneActions.forever(SceneActions.sequence(SceneActions.delay(5.0F),
                SceneActions.fadeOut(0.5F), SceneActions.delay(5.0F), SceneActions.fadeIn(0.5F))));
        this.timeRow.addAction(SceneActions.forever(SceneActions.sequence(SceneActions.delay(5.0F),
                SceneActions.fadeIn(0.5F), SceneActions.delay(5.0F), SceneActions.fadeOut(0.5F))));
    }

    /**
     * Prepares the screen when shown. It loads settings, creates the 2D camera and batches and
     * registers them for disposal, sets linear filtering on the skin's textures, builds the dice
     * animation and the HUD, then sets up the globe camera, orbit controller and input chain.
     * Depending on how many collision objects remain, it either goes straight to the completion
     * screen or starts a question.
     */
    @Override
    public void show() {
        // Line height of the 3D label font; render draws each country's billboard one line above
        // its projected name.
        this.lineHeight = (int) this.assets.fonts.text3dFont.getLineHeight();
        (this.settings = Settings.instance).load();
        (this.sceneEnv = new OrthographicCamera(this.width, this.height)).position.set(0.0F, 0.0F, 0.0F);
        this.sceneEnv.setToOrtho(true);
        this.sceneEnv.update();
        // Both batches and the model batch go into disposables, so dispose releases them.
        this.batch = new SpriteBatch();
        (this.backBatch = new SpriteBatch()).disableBlending();
        this.disposables.add(this.batch);
        this.disposables.add(this.backBatch);
        TextureAtlas atlas = this.assets.skin.getAtlas();
        // Linear filtering on every skin texture keeps icons smooth when they are scaled.
        Iterator iterator = atlas.getTextures().iterator();
        while (iterator.hasNext()) {
            Texture texture = (Texture) iterator.next();
            Texture.TextureFilter linear = Texture.TextureFilter.Linear;
            texture.setFilter(linear, linear);
        }
        Array diceFrames = atlas.findRegions("dice");
        // Dice frames advance every 1/30 s and loop; render draws them in the top-right square
        // while the countdown runs.
        this.diceAnimation = new Animation<>(0.033333335F, diceFrames, Animation.PlayMode.LOOP);
        // The HUD is built before the globe camera and controller exist; it only needs assets and
        // the stage.
        this.buildHud();
        this.modelRenderer = new ModelBatch();
        this.disposables.add(this.modelRenderer);
        (this.worldCamera = new PerspectiveCamera(67.0F, this.width, this.height)).position.set(33.0F, 53.0F, -53.0F);
        this.worldCamera.lookAt(0.0F, 0.0F, 0.0F);
        this.worldCamera.near = 0.1F;
        this.worldCamera.update();
        this.globe = new OrbitCameraController(this, this.worldCamera);
        this.inputHandler = new GameScreenInputListener(this);
        // Input order is stage, then the screen's listener, then the globe controller, so buttons
        // take touches first and the globe only gets what the others leave.
        this.uiFlow = new InputMultiplexer(this.stage, this.inputHandler, this.globe);
        Engine.input.setInputProcessor(this.uiFlow);
        // The camera starts at twice the controller's maximum distance and is told to zoom to 0.75
        // of it, which produces a zoom-in as the screen opens; auto-rotation stays on until reset
        // is called.
        this.worldCamera.position.nor().scl(this.globe.maxDistance * 2.0F);
        this.worldCamera.update();
        this.globe.updateCamera();
        this.globe.setZoomTarget(this.globe.maxDistance * 0.75F);
        this.globe.autoRotate = true;
        // Tap circles for the two corner squares: 0.4 flagSize around returnAnchor and 0.3
        // flagSize around menuAnchor. The hit tests flip y because these anchors are measured from
        // the bottom.
        this.returnHit = new HitArea(this.returnAnchor, this.flagSize * 0.4F);
        this.menuHit = new HitArea(this.menuAnchor, this.flagSize * 0.3F);
        this.assets.fonts.capitalsFont.setColor(UiConstants.amber);
        this.overlay.updateMainUniforms(this.afProgress, this.asProgress, this.auProgress, this.euProgress,
                this.naProgress, this.saProgress);
        Engine.gl.glEnable(32823);
        Engine.gl.glPolygonOffset(1.0F, 1.0F);
        Engine.gl.glViewport(0, 0, this.width, this.height);
        Engine.gl.glEnable(34370);
        Engine.gl.glLineWidth(1.0F);
        // A run restored with every country solved skips play and goes straight to saving and the
        // completion screen.
        if (this.collisionWorld.getCollisionObjectArray().size() == 0) {
            this.totalTime = (int) this.totalTime;
            this.saveResults();
            this.uiFlow.removeProcessor(this.globe);
            this.gameOver = true;
            this.showGameCompleted();
            return;
        }
        // One country left: loop the heartbeat and show the "LAST" message for 2.25 s, then fade
        // it out over 2.25 s.
        if (this.collisionWorld.getCollisionObjectArray().size() == 1) {
            this.assets.sounds.loopSound(this.assets.sounds.heartbeatSound);
            this.feedbackLabel.setText(this.assets.bundle.get("LAST"));
            this.feedbackLabel.addAction(SceneActions.sequence(SceneActions.fadeIn(0.0F), SceneActions.show(),
                    SceneActions.delay(2.25F), SceneActions.fadeOut(2.25F), SceneActions.hide()));
        }
        this.nextCity();
    }

    /**
     * Fits the background region to a square as large as the screen diagonal, so it covers the
     * screen at any rotation. For 1080×1920 the diagonal is about 2202.9, giving size 2202 placed
     * at offset (-561, -141). A region at least that wide supplies a centred 2202 crop; a smaller
     * region is used whole and stretched to the square.
     */
    public void setupBackground(int screenWidth, int screenHeight) {
        // the background is a square covering the screen diagonal so it can rotate freely
        int size = (int) Math.floor(Math.sqrt(screenWidth * screenWidth + screenHeight * screenHeight));
        bgSize = size;
        bgHalfW = size / 2;
        bgHalfH = size / 2;
        bgOffsetX = (int) (0.0F - (size - screenWidth) / 2.0F);
        bgOffsetY = (int) (0.0F - (size - screenHeight) / 2.0F);
        int regionWidth = this.assets.skin.getRegion("space_square").getRegionWidth();
        int diagonal = bgSize;
        if (regionWidth >= diagonal) {
            bgRegionWidth = diagonal;
            bgRegionHeight = diagonal;
            bgRegionX = (regionWidth - diagonal) / 2;
            bgRegionY = (regionWidth - diagonal) / 2;
        } else {
            bgRegionWidth = regionWidth;
            bgRegionHeight = regionWidth;
            bgRegionX = 0;
            bgRegionY = 0;
        }
        this.backgroundRegion = new TextureRegion(this.assets.skin.getRegion("space_square"), bgRegionX, bgRegionY,
                bgRegionWidth, bgRegionHeight);
    }

    /**
     * Brings in the multiple-choice buttons after a timeout. It stops globe auto-rotation, puts
     * the buttons back off-screen on alternating sides and slides them in one after another. Start
     * delays are slideStep × i × slideStagger, so 0, 0.06, 0.12 and 0.18 s, and each slide takes
     * 0.3 s.
     */
    public final void showAnswerButtons() {
        this.reset();
        this.answerButton0.setPosition(-this.slideDistance + this.padding, this.answerButton0.getY());
        this.answerButton1.setPosition(this.slideDistance + this.padding, this.answerButton1.getY());
        this.answerButton2.setPosition(-this.slideDistance + this.padding, this.answerButton2.getY());
        this.answerButton3.setPosition(this.slideDistance + this.padding, this.answerButton3.getY());
        this.setAnswerButtonsVisible(true);
        this.answerButton0.addAction(SceneActions.sequence(SceneActions.delay(this.slideStep * 0.0F * this.slideStagger),
                SceneActions.moveBy(this.slideDistance, 0.0F, this.slideStagger, Interpolations.smooth)));
        this.answerButton1.addAction(SceneActions.sequence(SceneActions.delay(this.slideStep * 1.0F * this.slideStagger),
                SceneActions.moveBy(-this.slideDistance, 0.0F, this.slideStagger, Interpolations.smooth)));
        this.answerButton2.addAction(SceneActions.sequence(SceneActions.delay(this.slideStep * 2.0F * this.slideStagger),
                SceneActions.moveBy(this.slideDistance, 0.0F, this.slideStagger, Interpolations.smooth)));
        this.answerButton3.addAction(SceneActions.sequence(SceneActions.delay(this.slideStep * 3.0F * this.slideStagger),
                SceneActions.moveBy(-this.slideDistance, 0.0F, this.slideStagger, Interpolations.smooth)));
        // Touch is enabled only after the last button has arrived: 0.3 + 0.18 = 0.48 s, so a tap
        // cannot land on a moving button.
        SequenceAction steps = Actions.sequence();
        float stagger = this.slideStagger;
        steps.addAction(SceneActions.delay(stagger + this.slideStep * 3.0F * stagger));
        steps.addAction(SceneActions.run(new Runnable() {
            @Override
            public void run() {
                for (TextButton button : GameScreen3.this.answerButtons) {
                    button.setTouchable(Touchable.enabled);
                }
            }
        }));
        this.stage.addAction(steps);
    }

    /**
     * Picks the first unsolved country in countries' order as the target, refills the answer
     * choices, resets the zoom target and shows the question. The buttons stay hidden until
     * collapse. When no country is unsolved, the previous target stays, which is why callers only
     * come here while collision objects remain.
     */
    @Override
    public void nextCity() {
        this.answerLocked = false;
        for (CountryBody body : this.countries) {
            if (!body.solved) {
                this.targetCountry = body;
                break;
            }
        }
        this.setAnswerButtonsVisible(false);
        this.pickAnswerChoices();
        this.globe.setZoomTarget(this.globe.maxDistance * 0.75F);
        // The badge shows the full 60 until the countdown starts and render lowers
        // countdownDisplay.
        this.countdownLabel.setText(60);
        this.showQuestion();
    }

    /**
     * Shows the current target: a region hint or "? ? ?" above its flag. It resets the answer
     * buttons' looks and puts them off-screen, then slides the answer panel in from the left. The
     * question timer only starts when that slide ends, so the slide time is not counted.
     */
    public final void showQuestion() {
        // Only the listed ids get a region name in parentheses instead of "? ? ?".
        switch (this.targetCountry.id) {
            case "cha":
                this.resultLabel.setText("(" + this.assets.bundle.get("af") + ")");
                break;
            case "idn":
                this.resultLabel.setText("(" + this.assets.bundle.get("as") + ")");
                break;
            case "mon":
            case "rou":
                this.resultLabel.setText("(" + this.assets.bundle.get("eu") + ")");
                break;
            default:
                this.resultLabel.setText("? ? ?");
                break;
        }
        // Flags are looked up in the flags atlas by country id.
        this.flagImage.setDrawable(new TextureRegionDrawable(this.assets.worldFlagsAtlas.findRegion(this.targetCountry.id)));
        // Drawing validates the layout, so the button and panel y positions read below are
        // current.
        this.stage.draw();
        // Undoes the previous answer's recolouring and stops leftover exit slides; buttons stay
        // untouchable until showAnswerButtons enables them.
        for (TextButton button : this.answerButtons) {
            button.clearActions();
            button.getStyle().up = this.assets.answersButton;
            button.getStyle().checked = this.assets.answersButton;
            button.setTouchable(Touchable.disabled);
            button.getStyle().fontColor = Color.WHITE;
        }
        this.answerButton0.setPosition(-this.slideDistance + this.padding, this.answerButton0.getY());
        this.answerButton1.setPosition(this.slideDistance + this.padding, this.answerButton1.getY());
        this.answerButton2.setPosition(-this.slideDistance + this.padding, this.answerButton2.getY());
        this.answerButton3.setPosition(this.slideDistance + this.padding, this.answerButton3.getY());
        this.assets.sounds.playSound(this.assets.sounds.slideSound);
        this.answerPanel.clearActions();
        this.answerPanel.setPosition(-this.slideDistance + this.padding, this.answerPanel.getY());
        this.answerPanel.setVisible(true);
        this.answerPanel.addAction(SceneActions.sequence(
                SceneActions.moveBy(this.slideDistance, 0.0F, this.slideDuration, Interpolations.smooth),
                SceneActions.run(new Runnable() {
                    @Override
                    public void run() {
                        GameScreen3.this.globe.allowPan = true;
                        GameScreen3.this.timerRunning = true;
                        GameScreen3.this.feedbackTable.setVisible(false);
                        // The countdown resumes from startElapsed: 60 minus the seconds already
                        // spent, never below 5. With startElapsed 20 it starts at 40; after an
                        // answer startElapsed is 0, so it starts at 60.
                        GameScreen3.this.countdown = Math.max(5.0F,
                                60.0F - (GameScreen3.this.elapsedTime = GameScreen3.this.startElapsed));
                        GameScreen3.this.countdownDisplay = GameScreen3.this.countdown;
                    }
                })));
    }

    /**
     * Builds and plays the end-of-run sequence. It builds the results table, showing count, time,
     * seconds per country and region icons, plus a gold score bar with the previous best behind it
     * and the header buttons. Everything starts off-screen or transparent, and delayed actions
     * bring it in. The no-fail award adds 6 s to panelDelay: the results panel and score bar
     * arrive at panelDelay, the speed panel at +2 s, the icon panel at +4 s and the buttons at +6
     * s. finished stays true until the buttons become touchable.
     */
    public void showGameCompleted() {
        this.menuOpen = true;
        this.finished = true;
        (this.gameOverPanel = new Container<>()).setFillParent(true);
        this.rootStack.addActor(this.gameOverPanel);
        (this.gameOverTable = new Table()).columnDefaults(0).width(this.tableWidth);
        this.gameOverTable.setFillParent(true);
        this.rootStack.addActor(this.gameOverTable);
        (this.gameOverLabel = new Label(this.assets.bundle.get("GAME_COMPLETED"), this.assets.skin, "huge"))
                .setAlignment(1);
        this.gameOverTable.add(this.gameOverLabel).height(this.sectionHeader).padTop(this.gap + this.tinyGap * 2)
                .padBottom(this.padding).expandX().fill();
        this.gameOverTable.row();
        (this.resultsPanel = new Table()).setBackground(this.assets.skin.getDrawable("tint-125"));
        this.gameOverTable.add(this.resultsPanel).padBottom(this.padding).fillX();
        // Same hours/minutes/seconds split as the HUD; 125 s prints as 02:05.
        int seconds = (int) this.totalTime;
        this.displaySeconds = seconds;
        this.displayMinutes = seconds / 60 % 60;
        int hours = seconds / 3600;
        this.displayHours = hours;
        this.displaySeconds = seconds % 60;
        String formattedTime;
        if (hours == 0) {
            formattedTime = String.format("%2$02d:%3$02d", hours, this.displayMinutes, this.displaySeconds);
        } else {
            formattedTime = String.format("%1$d:%2$02d:%3$02d", hours, this.displayMinutes, this.displaySeconds);
        }
        int countryUnits = this.countryCount % 10;
        this.resultsPanel.add(new Label(this.countryCount + "   ", this.assets.skin, "caps-soft")).height(this.unitSize)
                .padTop(this.gap).right().expandX();
        this.resultsPanel.add(new Label(this.assets.bundle.format("COUNTRIES_IN", Integer.valueOf(countryUnits)),
                this.assets.skin, "caps-shine")).height(this.unitSize).padTop(this.gap);
        this.resultsPanel.add(new Label("   " + formattedTime, this.assets.skin, "caps-soft")).height(this.unitSize)
                .padTop(this.gap).left().expandX();
        this.resultsPanel.row();
        Container line = new Container<>();
        line.setBackground(this.assets.skin.getDrawable("cyan"));
        this.resultsPanel.add(line).height(this.tinyGap).colspan(3).expandX().fill().padTop(this.gap);
        this.gameOverTable.row();
        (this.scorePanel = new Table()).setBackground(this.assets.skin.getDrawable("tint-125"));
        this.gameOverTable.add(this.scorePanel).padBottom(this.padding).expandY().fill();
        // The speed panel centres its row between two expanding empty rows.
        this.scorePanel.add().expandY();
        this.scorePanel.row();
        Table iconTable = new Table();
        this.scorePanel.add(iconTable).expandX().right();
        iconTable.add(new Label("S", this.assets.skin, "big-icons-shine")).right();
        Label speedLabel = new Label(String.format("%.1f", Float.valueOf(this.avgSecondsPerCountry)), this.assets.skin,
                "huge");
        speedLabel.setColor(UiConstants.orangeAccent);
        this.scorePanel.add(speedLabel).height(this.height / 16).right().spaceRight(this.gap).spaceLeft(this.gap);
        Table captionTable = new Table();
        this.scorePanel.add(captionTable).expandX().left();
        captionTable.add(new Label(this.assets.bundle.get("SECONDS_PER"), this.assets.skin, "small-shine"))
                .height(this.unitSize).left();
        captionTable.row();
        captionTable.add(new Label(this.assets.bundle.get("COUNTRY"), this.assets.skin, "small-shine"))
                .height(this.unitSize).left();
        this.scorePanel.row();
        this.scorePanel.add().expandY();
        this.scorePanel.row();
        Container scoreLine = new Container<>();
        scoreLine.setBackground(this.assets.skin.getDrawable("cyan"));
        this.scorePanel.add(scoreLine).height(this.tinyGap).colspan(3).expandX().fill();
        this.scorePanel.row();
        this.gameOverTable.row();
        (this.bonusPanel = new Table()).setBackground(this.assets.skin.getDrawable("tint-125"));
        this.gameOverTable.add(this.bonusPanel).height(this.height / 10).fill();
        // The icon row spans nine columns: a spacer, three icons, the no-fail badge, three icons
        // and a spacer; the rows above and below use colspan 9 to match.
        this.bonusPanel.add().colspan(9).expandY();
        this.bonusPanel.row().space(this.width * 0.02F);
        this.bonusPanel.add().height(this.height / 15).expandX();
        float iconHeight = this.height / 24;
        Label afIcon = new Label("E", this.assets.skin, "icons");
        afIcon.setColor(this.afPerfect ? UiConstants.amber : UiConstants.dimSlate);
        this.bonusPanel.add(afIcon).height(iconHeight).pad(this.tinyGap);
        Label asIcon = new Label("F", this.assets.skin, "icons");
        asIcon.setColor(this.asPerfect ? UiConstants.coral : UiConstants.dimSlate);
        this.bonusPanel.add(asIcon).height(iconHeight).pad(this.tinyGap);
        Label auIcon = new Label("G", this.assets.skin, "icons");
        auIcon.setColor(this.auPerfect ? UiConstants.green : UiConstants.dimSlate);
        this.bonusPanel.add(auIcon).height(iconHeight).pad(this.tinyGap);
        this.badgeContainer = new Container<>();
        this.bonusPanel.add(this.badgeContainer).height(this.height / 15).width(this.height / 15)
                .padRight(this.padding).padLeft(this.padding);
        (this.bonusIcon = new Label("d", this.assets.skin, "big-icons"))
                .setColor(this.noFailsRun ? UiConstants.gold : UiConstants.dimSlate);
        this.badgeContainer.setActor(this.bonusIcon);
        Label euIcon = new Label("H", this.assets.skin, "icons");
        euIcon.setColor(this.euPerfect ? Color.CYAN : UiConstants.dimSlate);
        this.bonusPanel.add(euIcon).height(iconHeight).pad(this.tinyGap);
        Label naIcon = new Label("I", this.assets.skin, "icons");
        naIcon.setColor(this.naPerfect ? UiConstants.red : UiConstants.dimSlate);
        this.bonusPanel.add(naIcon).height(iconHeight).pad(this.tinyGap);
        Label saIcon = new Label("J", this.assets.skin, "icons");
        saIcon.setColor(this.saPerfect ? UiConstants.lavender : UiConstants.dimSlate);
        this.bonusPanel.add(saIcon).height(iconHeight).pad(this.tinyGap);
        this.bonusPanel.add().height(this.height / 15).expandX();
        this.bonusPanel.row();
        this.bonusPanel.add().colspan(9).expandY();
        this.bonusPanel.row();
        Container bonusLine = new Container<>();
        bonusLine.setBackground(this.assets.skin.getDrawable("cyan"));
        this.bonusPanel.add(bonusLine).height(this.tinyGap).colspan(9).expandX().fill();
        this.bonusPanel.row();
        this.gameOverTable.row();
        String buttonKey;
        // The first results button reads DISCOVER after a run without fails and SEE_FAILS
        // otherwise; either way it calls hideResults.
        if (this.failsAF + this.failsAS + this.failsAU + this.failsEU + this.failsNA + this.failsSA == 0) {
            buttonKey = "DISCOVER";
        } else {
            buttonKey = "SEE_FAILS";
        }
        String buttonText = this.assets.bundle.get(buttonKey);
        (this.discoverButton = new TextButton(buttonText, this.assets.skin, "cyan-caps"))
                .addListener(new ChangeHandler() {
                    @Override
                    public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                        GameScreen4.SoundEffects sounds = GameScreen3.this.assets.sounds;
                        sounds.playSound(sounds.clickSound);
                        if (GameScreen3.this.settings.vibrationEnabled) {
                            Engine.input.vibrate(75);
                        }
                        GameScreen3.this.hideResults();
                    }
                });
        this.gameOverTable.add(this.discoverButton).height(this.height / 12).fillX().padTop(this.padding);
        this.gameOverTable.row();
        (this.returnButton = new TextButton(this.assets.bundle.get("RETURN_MENU"), this.assets.skin, "red-caps"))
                .addListener(new ChangeHandler() {
                    @Override
                    public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                        if (GameScreen3.this.settings.vibrationEnabled) {
                            Engine.input.vibrate(75);
                        }
                        GameScreen3.this.assets.winSound.stopWin();
                        GameScreen3.this.returnToMenu();
                    }
                });
        this.gameOverTable.add(this.returnButton).height(this.height / 12).fillX().padTop(this.padding);
        this.gameOverTable.row();
        this.scoreBox.setBackground(this.assets.skin.getDrawable("gold-border"));
        this.gameOverTable.add(this.scoreBox).height(this.height / 12).expandX().fill().padTop(this.padding)
                .padBottom(this.padding);
        // Layout must be resolved before the score bar, fill and label tables copy scoreBox's
        // bounds.
        this.stage.draw();
        this.stage.draw();
        this.stage.addActor(this.progressTable);
        this.progressTable.setBounds(this.scoreBox.getX(), this.scoreBox.getY(), this.scoreBox.getWidth(),
                this.scoreBox.getHeight());
        // A one-pixel-wide gold strip as tall as the score box serves as the progress bar's filled
        // part; the texture is registered for disposal, and the pixmap is freed once uploaded.
        Pixmap barPixels = new Pixmap(1, (int) this.scoreBox.getHeight(), Pixmap.Format.RGBA8888);
        Color gold = UiConstants.gold;
        barPixels.setColor(gold);
        barPixels.fill();
        Texture barTexture = new Texture(barPixels);
        this.disposables.add(barTexture);
        TextureRegionDrawable barDrawable = new TextureRegionDrawable(new TextureRegion(barTexture));
        barPixels.dispose();
        ProgressBar.ProgressBarStyle progressStyle = new ProgressBar.ProgressBarStyle();
        progressStyle.knobBefore = barDrawable;
        this.progressBar = new ProgressBar(0.0F, Palette.timerLimitB, 1.0F, false, progressStyle);
        this.progressTable.add(this.progressBar).expandX().fill();
        // The bar starts at the score counted so far, clamped to its range; lastProgress lets the
        // label follow the bar up to that value.
        this.progressBar.setValue(MathUtils.clamp(this.targetScore, 0, UiConstants.timerLimitB));
        this.lastProgress = MathUtils.clamp(this.targetScore, 0, UiConstants.timerLimitB);
        this.progressFill.setBackground(this.assets.skin.getDrawable("gold"));
        this.progressFill.addAction(SceneActions.alpha(0.5F));
        this.gameOverTable.addActor(this.progressFill);
        // The faded gold fill marks the previous best as a share of the box width: a best of a
        // quarter of timerLimitB covers a quarter of the box. toBack keeps it behind the bar.
        this.progressFill.setBounds(this.scoreBox.getX(), this.scoreBox.getY(),
                this.scoreBox.getWidth() * this.highScore / Palette.timerLimitB, this.scoreBox.getHeight());
        this.progressFill.toBack();
        this.stage.addActor(this.scoreTable);
        this.scoreTable.setBounds(this.scoreBox.getX(), this.scoreBox.getY(), this.scoreBox.getWidth(),
                this.scoreBox.getHeight());
        this.scoreTable.toFront();
        this.scoreTable.add().expandX();
        Stack coinStack = new Stack();
        Label coinBack = new Label("B", this.assets.skin, "big-icons");
        coinBack.setColor(gold);
        coinBack.setAlignment(1);
        coinStack.add(coinBack);
        Label coinFront = new Label("$", this.assets.skin, "big-icons");
        coinFront.setColor(UiConstants.gold);
        coinFront.setAlignment(1);
        coinFront.toFront();
        coinStack.add(coinFront);
        // The score shows a coin glyph built from two stacked icon labels, then the counted value.
        this.scoreTable.add(coinStack).height(this.height / 16).width(this.height / 16).padRight(this.width / 50);
        this.scoreValueLabel = new Label("0", this.assets.skin, "caps");
        this.scoreTable.add(this.scoreValueLabel);
        this.scoreTable.add().expandX();
        Table bonusTable = new Table();
        this.stage.addActor(bonusTable);
        bonusTable.setBounds(this.scoreBox.getX(), this.scoreBox.getY(), this.scoreBox.getWidth(),
                this.scoreBox.getHeight());
        bonusTable.toFront();
        // The bonus label sits at the right end of the score box, hidden until the no-fail bonus
        // is shown.
        this.bonusLabel = new Label("+200", this.assets.skin, "caps");
        bonusTable.right();
        bonusTable.add(this.bonusLabel).padRight(this.padding);
        this.bonusLabel.setVisible(false);
        this.showGameOver();
        this.discoverButton.setTouchable(Touchable.disabled);
        this.returnButton.setTouchable(Touchable.disabled);
        // Panels start one screen width off alternate sides at an x of two paddings and later
        // slide in by exactly slideDistance. The score bar pieces share scoreBox's y so they line
        // up.
        this.resultsPanel.setPosition(this.slideDistance + this.padding * 2, this.resultsPanel.getY());
        this.scorePanel.setPosition(-this.slideDistance + this.padding * 2, this.scorePanel.getY());
        this.bonusPanel.setPosition(this.slideDistance + this.padding * 2, this.bonusPanel.getY());
        this.discoverButton.setPosition(-this.slideDistance + this.padding * 2, this.discoverButton.getY());
        this.returnButton.setPosition(this.slideDistance + this.padding * 2, this.returnButton.getY());
        this.scoreBox.setPosition(-this.slideDistance + this.padding * 2, this.scoreBox.getY());
        this.progressTable.setPosition(-this.slideDistance + this.padding * 2, this.scoreBox.getY());
        this.progressFill.setPosition(-this.slideDistance + this.padding * 2, this.scoreBox.getY());
        this.scoreTable.setPosition(-this.slideDistance + this.padding * 2, this.scoreBox.getY());
        this.gameOverPanel.setBackground(this.assets.skin.getDrawable("green-fat-border"));
        Color successColor = UiConstants.green;
        this.gameOverLabel.setColor(successColor);
        // Moves the return-to-menu button up and the show-result button down by a button height
        // plus gap, off the top and bottom edges; hideResults slides them back by the same amount.
        this.menuButton.setPosition(this.menuButton.getX(), this.menuButton.getY() + this.height / 12 + this.gap);
        this.showResultButton.setPosition(this.showResultButton.getX(),
                this.showResultButton.getY() - this.height / 12 - this.gap);
        // Colours seconds per country: up to 40 green, up to 80 amber, up to 120 lightYellow and
        // red above that; 95.0 shows lightYellow.
        float speed = this.avgSecondsPerCountry;
        if (speed <= 40.0F) {
            speedLabel.setColor(successColor);
        } else {
            speedLabel.setColor(speed <= 80.0F ? UiConstants.amber : speed <= 120.0F ? UiConstants.lightYellow : UiConstants.red);
        }
        if (!this.afPerfect && !this.asPerfect && !this.auPerfect && !this.euPerfect && !this.naPerfect
                && !this.saPerfect) {
        }
        float awardY = this.height * 0.75F;
        // Half the vertical distance from the icon row's centre to 75% of the screen height. With
        // height 1920, row y 1700 and row height 56, it is (1440 - 1700 - 28) / 2 = -144, so the
        // row moves 144 pixels down.
        float iconRowShift = (awardY - this.iconRow.getY() - this.iconRow.getHeight() * 0.5F) * 0.5F;
        // The results table starts fully transparent, and the sequence below fades it in.
        this.gameOverTable.addAction(SceneActions.fadeOut(0.0F));
        this.stage.cancelTouchFocus();
        this.resetComboBar();
        this.pointsRow.addAction(
                SceneActions.sequence(SceneActions.delay(-0.5F), SceneActions.fadeOut(0.5F), SceneActions.hide()));
        this.feedbackTable.addAction(
                SceneActions.sequence(SceneActions.delay(-0.5F), SceneActions.fadeOut(0.5F), SceneActions.hide()));
        this.timeLabel.addAction(
                SceneActions.sequence(SceneActions.delay(-0.5F), SceneActions.fadeOut(0.5F), SceneActions.hide()));
        this.comboBar.addAction(
                SceneActions.sequence(SceneActions.delay(-0.5F), SceneActions.fadeOut(0.5F), SceneActions.hide()));
        // After a no-fail run the icon row stays for the award animation; otherwise it fades out
        // after 3.5 s.
        if (this.noFailsRun) {
            this.iconRow.addAction(SceneActions.sequence(SceneActions.delay(-1.0F),
                    SceneActions.moveBy(0.0F, iconRowShift, 1.0F)));
        } else {
            this.iconRow.addAction(SceneActions.sequence(SceneActions.delay(-1.0F),
                    SceneActions.moveBy(0.0F, iconRowShift, 1.0F), SceneActions.delay(3.5F),
                    SceneActions.fadeOut(1.0F), SceneActions.hide()));
        }
        // Shows the green border and plays fireworks, fades the table in over 1 s, tints and
        // starts the star burst, then plays the win jingle 3.5 s later.
        this.gameOverTable.addAction(SceneActions.sequence(SceneActions.delay(0.0F), SceneActions.run(new Runnable() {
            @Override
            public void run() {
                GameScreen3.this.gameOverPanel.setVisible(true);
                GameScreen4.SoundEffects sounds = GameScreen3.this.assets.sounds;
                sounds.playSound(sounds.fireworksSound);
            }
        }), SceneActions.fadeIn(1.0F), SceneActions.run(new Runnable() {
            @Override
            public void run() {
                // Each of the six emitters is tinted with a colour brightened by 0.1 per channel
                // and clamped, so a channel of 0.95 becomes 1.0; the emitter list must have at
                // least six entries.
                float[] colors0 = ((ParticleEmitter) GameScreen3.this.assets.starEmitter6.getEmitters().get(0)).getTint()
                        .getColors();
                Color color0 = UiConstants.amber;
                colors0[0] = MathUtils.clamp(color0.r + 0.1F, 0.0F, 1.0F);
                colors0[1] = MathUtils.clamp(color0.g + 0.1F, 0.0F, 1.0F);
                colors0[2] = MathUtils.clamp(color0.b + 0.1F, 0.0F, 1.0F);
                float[] colors1 = ((ParticleEmitter) GameScreen3.this.assets.starEmitter6.getEmitters().get(1)).getTint()
                        .getColors();
                Color color1 = UiConstants.pinkMagenta;
                colors1[0] = MathUtils.clamp(color1.r + 0.1F, 0.0F, 1.0F);
                colors1[1] = MathUtils.clamp(color1.g + 0.1F, 0.0F, 1.0F);
                colors1[2] = MathUtils.clamp(color1.b + 0.1F, 0.0F, 1.0F);
                float[] colors2 = ((ParticleEmitter) GameScreen3.this.assets.starEmitter6.getEmitters().get(2)).getTint()
                        .getColors();
                Color color2 = UiConstants.green;
                colors2[0] = MathUtils.clamp(color2.r + 0.1F, 0.0F, 1.0F);
                colors2[1] = MathUtils.clamp(color2.g + 0.1F, 0.0F, 1.0F);
                colors2[2] = MathUtils.clamp(color2.b + 0.1F, 0.0F, 1.0F);
                float[] colors3 = ((ParticleEmitter) GameScreen3.this.assets.starEmitter6.getEmitters().get(3)).getTint()
                        .getColors();
                Color color3 = Color.CYAN;
                colors3[0] = MathUtils.clamp(color3.r + 0.1F, 0.0F, 1.0F);
                colors3[1] = MathUtils.clamp(color3.g + 0.1F, 0.0F, 1.0F);
                colors3[2] = MathUtils.clamp(color3.b + 0.1F, 0.0F, 1.0F);
                float[] colors4 = ((ParticleEmitter) GameScreen3.this.assets.starEmitter6.getEmitters().get(4)).getTint()
                        .getColors();
                Color color4 = UiConstants.red;
                colors4[0] = MathUtils.clamp(color4.r + 0.1F, 0.0F, 1.0F);
                colors4[1] = MathUtils.clamp(color4.g + 0.1F, 0.0F, 1.0F);
                colors4[2] = MathUtils.clamp(color4.b + 0.1F, 0.0F, 1.0F);
                float[] colors5 = ((ParticleEmitter) GameScreen3.this.assets.starEmitter6.getEmitters().get(5)).getTint()
                        .getColors();
                Color color5 = UiConstants.lightYellow;
                colors5[0] = MathUtils.clamp(color5.r + 0.1F, 0.0F, 1.0F);
                colors5[1] = MathUtils.clamp(color5.g + 0.1F, 0.0F, 1.0F);
                colors5[2] = MathUtils.clamp(color5.b + 0.1F, 0.0F, 1.0F);
                GameScreen3.this.assets.starEmitter6.start();
            }
        }), SceneActions.delay(3.5F), SceneActions.run(new Runnable() {
            @Override
            public void run() {
                GameScreen3.this.assets.winSound.playWin();
            }
        })));
        if (this.noFailsRun) {
            // the region icons fly together and make room for the award
            Array<Actor> icons = new Array<>(12);
            // The children are copied first; each icon hides itself in the row when its
            // action ends.
            Iterator iterator = this.iconRow.getChildren().iterator();
            while (iterator.hasNext()) {
                icons.add((Actor) iterator.next());
            }
            // After 4.5 s each icon moves so that its centre reaches the horizontal middle of the
            // screen, converting from row-local to screen coordinates with the row's x. It also
            // drops by iconRowShift with an overshoot and then hides.
            for (Actor icon : icons) {
                icon.addAction(SceneActions.sequence(SceneActions.delay(4.5F),
                        SceneActions.moveBy(this.width / 2 - this.iconRow.getX() - icon.getX(1), iconRowShift, 1.2F,
                                Interpolations.overshoot),
                        SceneActions.hide()));
            }
            // The award keeps its source proportions at a height of height/24 and is centred at
            // 75% of the screen height.
            TextureRegion awardRegion = this.assets.skin.getRegion("graduate_award");
            float awardRatio = awardRegion.getRegionWidth() * 1.0F / awardRegion.getRegionHeight();
            float awardHeight = this.height / 24;
            Image award = new Image(this.assets.skin, "graduate_award");
            award.setColor(UiConstants.gold);
            award.setHeight(awardHeight);
            award.setWidth(awardHeight * awardRatio);
            award.setOrigin(1);
            award.setVisible(false);
            this.rootTable.addActor(award);
            award.setPosition(this.width / 2, awardY, 1);
            // At 5.7 s, after the icons have gathered, the award appears with fireworks. Over 1.2
            // s it moves to screen centre while scaleBy adds 2.5 to its scale, making it 3.5 times
            // larger. It then fires a star burst, holds 2.1 s and fades out over 1.5 s.
            award.addAction(SceneActions.sequence(SceneActions.delay(5.7F), SceneActions.run(new Runnable() {
                @Override
                public void run() {
                    GameScreen4.SoundEffects sounds = GameScreen3.this.assets.sounds;
                    sounds.playSound(sounds.fireworksSound);
                }
            }), SceneActions.show(),
                    SceneActions.parallel(
                            SceneActions.moveToAligned(this.width * 0.5F, this.height * 0.5F, 1, 1.2F,
                                    Interpolations.easeOut),
                            SceneActions.scaleBy(2.5F, 2.5F, 1.2F, Interpolations.easeOut)),
                    SceneActions.run(new Runnable() {
                        @Override
                        public void run() {
                            GameScreen3.this.assets.starEmitter3.start();
                        }
                    }), SceneActions.delay(2.1F), SceneActions.fadeOut(1.5F), SceneActions.hide()));
        }
        // panelDelay is 10.5 s after the award and 5 s otherwise; every later step is timed from
        // it.
        float panelDelay = 4.5F + (this.noFailsRun ? 6.0F : 0.5F);
        this.resultsPanel.addAction(SceneActions.sequence(SceneActions.delay(panelDelay), SceneActions.run(new Runnable() {
            @Override
            public void run() {
                GameScreen4.SoundEffects sounds = GameScreen3.this.assets.sounds;
                sounds.playSound(sounds.slideSound);
            }
        }), SceneActions.moveBy(-this.slideDistance, 0.0F, this.slideDuration, Interpolations.smooth)));
        this.scoreBox.addAction(SceneActions.sequence(SceneActions.delay(panelDelay),
                SceneActions.moveBy(this.slideDistance, 0.0F, this.slideDuration, Interpolations.smooth)));
        this.progressTable.addAction(SceneActions.sequence(SceneActions.delay(panelDelay),
                SceneActions.moveBy(this.slideDistance, 0.0F, this.slideDuration, Interpolations.smooth)));
        this.progressFill.addAction(SceneActions.sequence(SceneActions.delay(panelDelay),
                SceneActions.moveBy(this.slideDistance, 0.0F, this.slideDuration, Interpolations.smooth)));
        this.scoreTable.addAction(SceneActions.sequence(SceneActions.delay(panelDelay),
                SceneActions.moveBy(this.slideDistance, 0.0F, this.slideDuration, Interpolations.smooth)));
        this.scorePanel.addAction(SceneActions.sequence(SceneActions.delay(panelDelay + 2.0F),
                SceneActions.run(new Runnable() {
                    @Override
                    public void run() {
                        GameScreen4.SoundEffects sounds = GameScreen3.this.assets.sounds;
                        sounds.playSound(sounds.slideSound);
                    }
                }), SceneActions.moveBy(this.slideDistance, 0.0F, this.slideDuration, Interpolations.smooth)));
        // After a no-fail run the icon panel arrival also plays the completed sound, blinks the
        // gold badge and shows "+5000". It then runs the bar up to the final points over 2 s with
        // the counter sound looping; lastProgress rises so the label follows the bar.
        if (this.noFailsRun) {
            this.bonusPanel.addAction(SceneActions.sequence(SceneActions.delay(panelDelay + 4.0F),
                    SceneActions.run(new Runnable() {
                        @Override
                        public void run() {
                            GameScreen4.SoundEffects sounds = GameScreen3.this.assets.sounds;
                            sounds.playSound(sounds.slideSound);
                        }
                    }), SceneActions.moveBy(-this.slideDistance, 0.0F, this.slideDuration, Interpolations.smooth),
                    SceneActions.run(new Runnable() {
                        @Override
                        public void run() {
                            GameScreen4.SoundEffects sounds = GameScreen3.this.assets.sounds;
                            sounds.playSound(sounds.completedSound);
                            GameScreen3.this.bonusIcon
                                    .addAction(BlinkActions.blink(BlinkActions.BlinkType.APPEAR_FAST_BLINK));
                            GameScreen3.this.bonusLabel.setText("+5000");
                            GameScreen3.this.bonusLabel.addAction(SceneActions.sequence(SceneActions.fadeOut(0.0F),
                                    SceneActions.show(), SceneActions.fadeIn(0.5F)));
                        }
                    }), SceneActions.delay(0.2F), SceneActions.run(new Runnable() {
                        @Override
                        public void run() {
                            GameScreen4.SoundEffects sounds = GameScreen3.this.assets.sounds;
                            sounds.loopSound(sounds.counterSound);
                            GameScreen3.this.progressBar.setAnimateDuration(2.0F);
                            GameScreen3.this.progressBar.setValue((int) GameScreen3.this.points);
                            GameScreen3.this.lastProgress = (int) GameScreen3.this.points;
                        }
                    }), SceneActions.delay(2.0F), SceneActions.run(new Runnable() {
                        @Override
                        public void run() {
                            GameScreen4.SoundEffects sounds = GameScreen3.this.assets.sounds;
                            sounds.stopSound(sounds.counterSound);
                            GameScreen3.this.bonusLabel.addAction(
                                    SceneActions.sequence(SceneActions.fadeOut(0.5F), SceneActions.hide()));
                        }
                    })));
        } else {
            this.bonusPanel.addAction(SceneActions.sequence(SceneActions.delay(panelDelay + 4.0F),
                    SceneActions.run(new Runnable() {
                        @Override
                        public void run() {
                            GameScreen4.SoundEffects sounds = GameScreen3.this.assets.sounds;
                            sounds.playSound(sounds.slideSound);
                        }
                    }), SceneActions.moveBy(-this.slideDistance, 0.0F, this.slideDuration, Interpolations.smooth)));
        }
        // A single headline replaces the title once the panels have settled, at panelDelay + 6.3
        // s. Reaching the points cap gives MAX_POINTS, matching the previous best gives
        // REPEAT_OF_HIGHSCORE, and beating it gives NEW_HIGHSCORE; a lower score keeps the title.
        float finalPoints = this.points;
        if ((int) finalPoints >= Palette.timerLimitB) {
            this.gameOverLabel.addAction(SceneActions.sequence(
                    SceneActions.delay(4.0F + panelDelay + this.slideDuration + 2.0F), SceneActions.fadeOut(0.25F),
                    SceneActions.run(new Runnable() {
                        @Override
                        public void run() {
                            Timer.instance().schedule(new Timer.Task() {
                                @Override
                                public void run() {
                                    GameScreen4.SoundEffects sounds = GameScreen3.this.assets.sounds;
                                    sounds.playSound(sounds.dingDingSound);
                                }
                            }, 0.2F);
                            Label headline = new Label(GameScreen3.this.assets.bundle.get("MAX_POINTS"),
                                    GameScreen3.this.assets.skin, "huge");
                            headline.setColor(GameScreen3.this.gameOverLabel.getColor());
                            headline.setAlignment(1);
                            // The headline replaces everything in rootTable, which also clears the
                            // remaining HUD actors.
                            GameScreen3.this.rootTable.clear();
                            GameScreen3.this.rootTable.top();
                            Cell cell = GameScreen3.this.rootTable.add(headline).height(GameScreen3.this.sectionHeader);
                            cell.padTop(GameScreen3.this.gap + GameScreen3.this.tinyGap * 2)
                                    .padBottom(GameScreen3.this.padding).expandX().fill();
                            headline.addAction(SceneActions.fadeOut(0.0F));
                            headline.addAction(BlinkActions.blink(BlinkActions.BlinkType.FOREVER_BLINK));
                        }
                    })));
        } else {
            int previousBest = this.highScore;
            if ((int) finalPoints == previousBest) {
                this.gameOverLabel.addAction(SceneActions.sequence(
                        SceneActions.delay(4.0F + panelDelay + this.slideDuration + 2.0F), SceneActions.fadeOut(0.25F),
                        SceneActions.run(new Runnable() {
                            @Override
                            public void run() {
                                Timer.instance().schedule(new Timer.Task() {
                                    @Override
                                    public void run() {
                                        GameScreen4.SoundEffects sounds = GameScreen3.this.assets.sounds;
                                        sounds.playSound(sounds.dingDingSound);
                                    }
                                }, 0.2F);
                                Label headline = new Label(GameScreen3.this.assets.bundle.get("REPEAT_OF_HIGHSCORE"),
                                        GameScreen3.this.assets.skin, "huge");
                                headline.setColor(GameScreen3.this.gameOverLabel.getColor());
                                headline.setAlignment(1);
                                GameScreen3.this.rootTable.clear();
                                GameScreen3.this.rootTable.top();
                                Cell cell = GameScreen3.this.rootTable.add(headline)
                                        .height(GameScreen3.this.sectionHeader);
                                cell.padTop(GameScreen3.this.gap + GameScreen3.this.tinyGap * 2)
                                        .padBottom(GameScreen3.this.padding).expandX().fill();
                                headline.addAction(SceneActions.fadeOut(0.0F));
                                headline.addAction(BlinkActions.blink(BlinkActions.BlinkType.FOREVER_BLINK));
                            }
                        })));
            } else if ((int) finalPoints > previousBest) {
                this.gameOverLabel.addAction(SceneActions.sequence(
                        SceneActions.delay(4.0F + panelDelay + this.slideDuration + 2.0F), SceneActions.fadeOut(0.25F),
                        SceneActions.run(new Runnable() {
                            @Override
                            public void run() {
                                Timer.instance().schedule(new Timer.Task() {
                                    @Override
                                    public void run() {
                                        GameScreen4.SoundEffects sounds = GameScreen3.this.assets.sounds;
                                        sounds.playSound(sounds.dingDingSound);
                                    }
                                }, 0.2F);
                                Label headline = new Label(GameScreen3.this.assets.bundle.get("NEW_HIGHSCORE"),
                                        GameScreen3.this.assets.skin, "huge");
                                headline.setColor(GameScreen3.this.gameOverLabel.getColor());
                                headline.setAlignment(1);
                                GameScreen3.this.rootTable.clear();
                                GameScreen3.this.rootTable.top();
                                Cell cell = GameScreen3.this.rootTable.add(headline)
                                        .height(GameScreen3.this.sectionHeader);
                                cell.padTop(GameScreen3.this.gap + GameScreen3.this.tinyGap * 2)
                                        .padBottom(GameScreen3.this.padding).expandX().fill();
                                headline.addAction(SceneActions.fadeOut(0.0F));
                                headline.addAction(BlinkActions.blink(BlinkActions.BlinkType.FOREVER_BLINK));
                            }
                        })));
            }
        }
        // The results buttons arrive at panelDelay + 6 s. The discover step also puts one fresh
        // highlight attribute on every failed country, so render's pulse colours them all.
        float buttonsDelay = panelDelay + 6.0F;
        this.discoverButton.addAction(SceneActions.sequence(SceneActions.delay(buttonsDelay),
                SceneActions.run(new Runnable() {
                    @Override
                    public void run() {
                        GameScreen4.SoundEffects sounds = GameScreen3.this.assets.sounds;
                        sounds.playSound(sounds.slideSound);
                        GameScreen3.this.highlightMaterial = new ColorAttribute(ColorAttribute.Diffuse);
                        for (CountryBody body : GameScreen3.this.countries) {
                            if (body.failed) {
                                body.materials.get(0).set(GameScreen3.this.highlightMaterial);
                                GameScreen3.this.highlightMaterial.color.set(UiConstants.grayBlue);
                            }
                        }
                    }
                }), SceneActions.moveBy(this.slideDistance, 0.0F, this.slideDuration, Interpolations.smooth)));
        this.returnButton.addAction(SceneActions.sequence(SceneActions.delay(buttonsDelay),
                SceneActions.moveBy(-this.slideDistance, 0.0F, this.slideDuration, Interpolations.smooth)));
        // Touch is enabled only when the buttons have stopped, and clearing finished then marks
        // the sequence as done.
        SequenceAction steps = Actions.sequence();
        steps.addAction(SceneActions.delay(this.slideDuration + 6.0F + panelDelay));
        steps.addAction(SceneActions.run(new Runnable() {
            @Override
            public void run() {
                GameScreen3.this.discoverButton.setTouchable(Touchable.enabled);
                GameScreen3.this.returnButton.setTouchable(Touchable.enabled);
                GameScreen3.this.finished = false;
            }
        }));
        this.stage.addAction(steps);
    }

    /**
     * Saves the run's time, the current question's timer and the points to the users row so a
     * later session can resume, then disposes the screen. When the current target is already
     * solved, the saved timer is 0, so no time carries over to the next question.
     */
    @Override
    public void hide() {
        if (this.targetCountry != null && this.targetCountry.solved) {
            this.elapsedTime = 0.0F;
        }
        this.database.execute("UPDATE users SET flag_time = " + (int) this.totalTime + ", flag_timer = "
                + (int) this.elapsedTime + ", flag_points = " + (int) this.points + " WHERE name = '"
                + this.userName.replace("'", "''") + "'");
        this.dispose();
    }

    /**
     * Plays the completion badge for the given continent code. It adds a placeholder to the icon
     * row to reserve the badge's final spot, then grows the badge at screen centre and flies it
     * into that spot. It shows the region message, and for a perfect region it adds 200 points.
     * Codes other than the six handled return without any change.
     */
    public void createBadge(String regionCode, float duration, boolean perfect) {
        Color regionColor;
        int glyph;
        String messageKey;
        switch (regionCode) {
            case "af":
                regionColor = UiConstants.amber;
                glyph = 69;
                messageKey = perfect ? "AF_COMPLETED_WF" : "AF_COMPLETED";
                break;
            case "as":
                regionColor = UiConstants.coral;
                glyph = 70;
                messageKey = perfect ? "AS_COMPLETED_WF" : "AS_COMPLETED";
                break;
            case "au":
                regionColor = UiConstants.green;
                glyph = 71;
                messageKey = perfect ? "AU_COMPLETED_WF" : "AU_COMPLETED";
                break;
            case "eu":
                regionColor = Color.CYAN;
                glyph = 72;
                messageKey = perfect ? "EU_COMPLETED_WF" : "EU_COMPLETED";
                break;
            case "na":
                regionColor = UiConstants.red;
                glyph = 73;
                messageKey = perfect ? "NA_COMPLETED_WF" : "NA_COMPLETED";
                break;
            case "sa":
                regionColor = UiConstants.lavender;
                glyph = 74;
                messageKey = perfect ? "SA_COMPLETED_WF" : "SA_COMPLETED";
                break;
            default:
                return;
        }
        this.feedbackLabel.setText(this.assets.bundle.get(messageKey));
        this.assets.tintStarEmitter2(regionColor);
        // a placeholder in the icon row marks where the badge lands
        Label placeholder = new Label(String.valueOf((char) glyph), this.assets.skin, "icons-clear");
        this.iconRow.add(placeholder).height(this.iconSize);
        this.stage.draw();
        float targetX = placeholder.getX();
        float targetY = placeholder.getY();
        Image badge = new Image(UiConstants.createGlyphLayout(this.assets.fonts.iconsFont, (char) glyph));
        badge.setColor(!perfect ? UiConstants.dimSlate : regionColor);
        this.iconRow.addActor(badge);
        badge.setOrigin(1);
        badge.setVisible(false);
        // With a duration of 4.5 the phases are: wait 0.875 s, grow 0.5625 s, hold 2.25 s, then
        // shrink and move 1.125 s, about 4.8 s in all, close to the 4.5 s added to extraDelay.
        float shrinkTime = 0.25F * duration;
        float waitTime = 2.0F - shrinkTime;
        float growTime = 0.125F * duration;
        float holdTime = duration * 0.5F;
        // The start point subtracts the row's position because the badge is the row's child; this
        // makes it begin at screen centre at a tenth of its size.
        badge.addAction(SceneActions.sequence(
                SceneActions.moveToAligned(-this.iconRow.getX() + this.width / 2,
                        -this.iconRow.getY() + this.height * 0.5F, 1, 0.0F),
                SceneActions.scaleTo(0.1F, 0.1F, 0.0F), SceneActions.delay(waitTime), SceneActions.show(),
                SceneActions.run(new Runnable() {
                    @Override
                    public void run() {
                        GameScreen4.SoundEffects sounds = GameScreen3.this.assets.sounds;
                        sounds.playSound(sounds.fireworksSound);
                    }
                }), SceneActions.scaleTo(1.5F, 1.5F, growTime, Interpolations.smooth),
                SceneActions.run(new Runnable() {
                    @Override
                    public void run() {
                        GameScreen3.this.assets.starEmitter2.start();
                    }
                }), SceneActions.delay(holdTime),
                SceneActions.parallel(SceneActions.scaleTo(1.0F, 1.0F, shrinkTime, Interpolations.smooth),
                        SceneActions.moveToAligned(targetX, targetY + this.iconRow.getHeight() * 0.5F, 8, shrinkTime,
                                Interpolations.smooth))));
        this.hideLastCityLabel();
        float fadeTime = 0.375F * duration;
        this.feedbackLabel.addAction(SceneActions.sequence(SceneActions.fadeOut(0.0F), SceneActions.delay(waitTime),
                SceneActions.show(), SceneActions.fadeIn(growTime), SceneActions.delay(holdTime),
                SceneActions.fadeOut(fadeTime), SceneActions.hide()));
        // The 200 points are added to the score at once, but the HUD counter only gets them when
        // the tag appears. It then counts at 700 per second, taking about 0.29 s.
        if (perfect) {
            this.points += 200.0F;
            this.plusBonusTable.addAction(SceneActions.sequence(SceneActions.fadeOut(0.0F),
                    SceneActions.delay(waitTime), SceneActions.show(), SceneActions.fadeIn(growTime),
                    SceneActions.run(new Runnable() {
                        @Override
                        public void run() {
                            GameScreen3.this.countSpeed = 700;
                            GameScreen3.this.targetScore += 200;
                        }
                    }), SceneActions.delay(holdTime), SceneActions.fadeOut(fadeTime), SceneActions.hide()));
        }
    }

    /**
     * Draws one frame and advances the game clocks. Drawing order: background, aura,
     * frustum-culled boundaries, countries and markers, then cities, glow and light, the
     * highlighted boundary drawn again, rim light, then names and particles. The HUD and stage
     * come last. Before the game ends the question timer runs; after it, depending on menuOpen,
     * the failed countries pulse or the camera slowly turns. The displayed time, points and
     * countdown then catch up with their targets.
     */
    @Override
    public void render(float rawDelta) {
        // Delta is capped at 1/30 s, so a stall does not make the countdown or animations jump.
        float delta = Math.min(0.033333335F, rawDelta);
        this.animTime += delta;
        this.globe.update(delta);
        Engine.gl.glClear(16640);
        this.backBatch.begin();
        // The background rotates about its centre at 0.8 degrees per second of animTime; backBatch
        // has blending off, as the square covers the whole screen.
        this.backBatch.draw(this.backgroundRegion, bgOffsetX, bgOffsetY, bgHalfW, bgHalfH, bgSize, bgSize, 1.0F,
                1.0F, this.animTime * 0.8F);
        this.backBatch.end();
        Engine.gl.glEnable(3042);
        this.overlay.renderAura();
        this.modelRenderer.begin(this.worldCamera);
        for (CountryActor boundary : this.bounds) {
            if (this.worldCamera.frustum.boundsInFrustum(boundary.bounds)) {
                this.modelRenderer.render(boundary);
            }
        }
        for (CountryBody body : this.countries) {
            if (this.worldCamera.frustum.boundsInFrustum(body.bounds)) {
                this.modelRenderer.render(body);
            }
        }
        for (CountryActor marker : this.boundMarkers) {
            if (!this.worldCamera.frustum.boundsInFrustum(marker.bounds)) {
                continue;
            }
            this.modelRenderer.render(marker);
        }
        // Cities are drawn without frustum checks.
        for (ModelInstance city : this.cities) {
            this.modelRenderer.render(city);
        }
        this.modelRenderer.end();
        Engine.gl.glEnable(3042);
        this.overlay.renderGlow();
        this.overlay.renderLight();
        // The highlighted boundary is drawn a second time, after clearing a buffer and with
        // thicker lines; line width is set back to 1 afterwards.
        if (this.highlightBound != null) {
            Engine.gl.glClear(256);
            Engine.gl.glLineWidth(2.0F);
            this.modelRenderer.begin(this.worldCamera);
            this.modelRenderer.render(this.highlightBound);
            this.modelRenderer.end();
            Engine.gl.glLineWidth(1.0F);
            Engine.gl.glEnable(3042);
        }
        this.overlay.renderLightRim();
        this.batch.begin();
        // Labels appear only when the camera is nearer than 70. A solved country is named when it
        // is within hoverRange of the camera and the camera is closer than that country's
        // distToAnnotate; the projected point anchors the name and the billboard one line above
        // it.
        if (OrbitCameraController.cameraDistance < 70.0F) {
            // names of solved countries near the camera
            for (CountryBody body : this.answeredCountries) {
                this.tmpVec.set(this.worldCamera.position);
                if (this.tmpVec.sub(body.center).len() < this.hoverRange
                        && OrbitCameraController.cameraDistance < body.distToAnnotate) {
                    this.tmpVec.set(body.center);
                    this.worldCamera.project(this.tmpVec);
                    this.assets.fonts.text3dFont.draw(this.batch, body.name.toUpperCase(), this.tmpVec.x, this.tmpVec.y,
                            0.0F, 1, false);
                    body.billboard.setPosition(this.tmpVec.x, this.tmpVec.y + this.lineHeight);
                    body.billboard.draw(this.batch);
                }
            }
            this.tmpVec.set(this.worldCamera.position);
            // A fixed world position gets a text from the bundle under the same distance rule.
            Vector3 notePosition = new Vector3(3.934F, 26.414F, -13.668F);
            if (this.tmpVec.sub(notePosition).len() < this.hoverRange) {
                this.tmpVec.set(notePosition);
                this.worldCamera.project(this.tmpVec);
                this.assets.fonts.text3dFont.draw(this.batch, this.assets.bundle.get("no_civilized_states_here"),
                        this.tmpVec.x, this.tmpVec.y, 0.0F, 1, false);
            }
        }
        this.assets.splashEffect.draw(this.batch, delta);
        this.assets.starEmitter2.draw(this.batch, delta);
        this.assets.starEmitter3.draw(this.batch, delta);
        this.assets.starEmitter6.draw(this.batch, delta);
        this.batch.end();
        if (!this.gameOver) {
            // While the timer runs both clocks grow. The countdown falls but never below 5, and
            // the frame on which it sits exactly at 5 calls collapse; collapse returns at once
            // while timedOut is set, so repeat calls do nothing.
            if (this.timerRunning) {
                this.elapsedTime += delta;
                this.totalTime += delta;
                float remaining = this.countdown;
                if (remaining == 5.0F) {
                    this.collapse();
                } else {
                    this.countdown = Math.max(5.0F, remaining - delta);
                }
            }
            Engine.gl.glEnable(3042);
            float shownCountdown = this.countdownDisplay;
            // The countdown ring is drawn only while the displayed countdown is above zero; a
            // wrong button answer sets it to zero.
            if (shownCountdown > 0.0F) {
                this.overlay.renderFiveMin(shownCountdown);
            }
            this.overlay.renderMainQuad();
            this.batch.begin();
            // The dice spin in the corner only while the timer runs and the question has not timed
            // out.
            if (this.timerRunning && !this.timedOut) {
                TextureRegion frame = (TextureRegion) this.diceAnimation.getKeyFrame(this.animTime, true);
                this.batch.draw(frame, this.anchorX, this.anchorY, this.anchorRadius, this.anchorRadius);
            }
            this.batch.end();
        } else if (!this.menuOpen) {
            // Pulse = clamp(2 × sin(3 × animTime) + 0.5, 0, 1), so it sits at 0 or 1 most of the
            // time and moves between them quickly. At sin 0 it is 0.5, a half-way blend of
            // grayBlue and salmon.
            this.pulse = (float) MathUtils.clamp(this.waveAmplitude * Math.sin(this.animTime * this.waveSpeed) + 0.5,
                    0.0, 1.0);
            this.highlightMaterial.color.set(UiConstants.grayBlue.cpy().lerp(UiConstants.salmon, this.pulse));
        } else {
            this.rotateCamera(delta);
            // The label follows the bar's animated value only up to lastProgress.
            if (this.progressBar.getVisualValue() <= this.lastProgress) {
                this.scoreValueLabel.setText("" + (int) this.progressBar.getVisualValue());
            }
        }
        float shownTime = this.displayedTime;
        float total = this.totalTime;
        // Displayed time climbs 50 seconds per second toward totalTime and stops there; the label
        // is only reformatted while whole seconds differ.
        if ((int) shownTime < (int) total) {
            int seconds = (int) (this.displayedTime = Math.min(total, shownTime + 50.0F * delta));
            this.displaySeconds = seconds;
            this.displayMinutes = seconds / 60 % 60;
            int hours = seconds / 3600;
            this.displayHours = hours;
            this.displaySeconds = seconds % 60;
            String formatted;
            if (hours == 0) {
                formatted = String.format("%2$02d:%3$02d", hours, this.displayMinutes, this.displaySeconds);
            } else {
                formatted = String.format("%1$d:%2$02d:%3$02d", hours, this.displayMinutes, this.displaySeconds);
            }
            this.timeText = formatted;
            this.timeLabel.setText(this.timeText);
        }
        int scoreTarget = this.targetScore;
        float shownPoints = this.displayedPoints;
        // Displayed points rise at countSpeed per second toward targetScore: 38 points at 80 per
        // second take about 0.5 s.
        if (scoreTarget > (int) shownPoints) {
            this.displayedPoints = Math.min(scoreTarget, shownPoints + this.countSpeed * delta);
            this.displayedPointsLabel.setText("" + (int) this.displayedPoints);
        }
        float remainingTime = this.countdown;
        float displayedCountdown = this.countdownDisplay;
        // Displayed countdown falls at 80 per second toward the real one and shows the value
        // rounded up; it never rises here, so higher values must be set directly.
        if (remainingTime < displayedCountdown) {
            float value = this.countdownDisplay = Math.max(remainingTime, displayedCountdown - 80.0F * delta);
            this.countdownLabel.setText(String.format("%.0f", Double.valueOf(Math.ceil(value))));
        }
        this.stage.act(delta);
        this.stage.draw();
    }

    /**
     * Leaves for the menu screen. It first detaches input and clears every task on the shared
     * Timer, so scheduled questions or completion steps cannot fire after this screen is replaced.
     * It then stops the looping heartbeat and counter sounds.
     */
    @Override
    public void returnToMenu() {
        Engine.input.setInputProcessor(null);
        Timer.instance().clear();
        this.assets.sounds.stopSound(this.assets.sounds.heartbeatSound);
        this.assets.sounds.stopSound(this.assets.sounds.counterSound);
        this.assets.sounds.playSound(this.assets.sounds.clickSound);
        if (this.settings.vibrationEnabled) {
            Engine.input.vibrate(75);
        }
        this.screenManager.setScreen(new AuraScreen3(this.screenManager, this.userName));
    }

    /**
     * Casts a ray through the touched screen point and handles it if it hits a remaining country;
     * solved countries have no collision object, so they cannot be hit. The splash is placed with
     * y flipped, because screen y runs downward. After the game ends a hit still plays feedback
     * and returns true, but it is not scored.
     */
    @Override
    public boolean isInside(int screenX, int screenY) {
        float x = screenX;
        Ray ray = this.worldCamera.getPickRay(x, screenY);
        if ((this.pickedObject = this.collisionPicker.pick(this.collisionWorld, ray)) != null) {
            this.assets.splashEffect.setPosition(x, this.height - screenY);
            this.assets.sounds.playSound(this.assets.sounds.clickSound);
            if (this.settings.vibrationEnabled) {
                Engine.input.vibrate(75);
            }
            if (!this.gameOver) {
                // Stops panning and the timer before evaluating the pick; a wrong pick's 1.25 s
                // timer or the next question turns them back on.
                this.globe.allowPan = false;
                this.timerRunning = false;
                this.feedbackTable.setVisible(true);
                this.onCountryPicked(this.pickedObject);
            }
            return true;
        }
        return false;
    }

    /**
     * Reports whether the completion sequence is still playing: true from its start until the
     * results buttons become touchable.
     */
    @Override
    public boolean isVisible() {
        return this.finished;
    }

    /**
     * Reports whether the question timer is running.
     */
    @Override
    public boolean isExpanded() {
        return this.timerRunning;
    }

    /**
     * Ends the timed part of a question once the countdown reaches its floor of 5. It removes
     * globe input, tops both clocks up to at least 55 s for the question, and slides in the four
     * answer buttons. With elapsedTime 52.3 both clocks gain 2.7 s; at 55 or more nothing is
     * added. timedOut blocks a second call until finishAnswer clears it.
     */
    @Override
    public void collapse() {
        if (this.timedOut) {
            return;
        }
        this.assets.sounds.playSound(this.assets.sounds.clickSound);
        if (this.settings.vibrationEnabled) {
            Engine.input.vibrate(75);
        }
        this.globe.allowPan = false;
        this.uiFlow.removeProcessor(this.globe);
        this.timedOut = true;
        this.solvedLabel.setText("" + this.countryCount);
        this.feedbackTable.setVisible(true);
        this.totalTime += Math.max(0.0F, 55.0F - this.elapsedTime);
        float elapsed = this.elapsedTime;
        this.elapsedTime = elapsed + Math.max(0.0F, 55.0F - elapsed);
        this.countdown = 5.0F;
        this.resetComboBar();
        this.comboBar.addAction(SceneActions.sequence(
                BlinkActions.blink(BlinkActions.BlinkType.DISAPPEAR_DANGER_BLINK), SceneActions.run(new Runnable() {
                    @Override
                    public void run() {
                        GameScreen3.this.startHudAlternation();
                    }
                })));
        this.showAnswerButtons();
    }

    @Override
    public boolean isOnCloseButton(float x, float y) {
        // Tests the point, y flipped to bottom-up, against the circle around menuAnchor, the
        // top-left square.
        return this.menuHit.contains(x, this.height - y);
    }

    /**
     * Advances the stage by one second for every step, rounding up, so 2.5 runs three one-second
     * steps and finishes any shorter actions at once.
     */
    @Override
    public void setProgress(float steps) {
        for (int i = 0; i < steps; i++) {
            this.stage.act(1.0F);
        }
    }

    @Override
    public boolean isOnMenuArea(float x, float y) {
        // Tests the point, y flipped, against the circle around returnAnchor, the top-right
        // square.
        return this.returnHit.contains(x, this.height - y);
    }
}
