/*
 * Runs a timed country-naming race on a 3D globe and then its results screen. A country is chosen
 * by tapping it (pick) or through the dice corner or auto mode (selectNext). selectCountry stores
 * it, fillChoices gathers four names, showChoices slides the buttons in, and checkAnswer scores a
 * tap, updates the per-continent counters and the user's rows, and schedules the next round on
 * Timer. When no country is left, saveResults stores the aggregates and showResults plays a timed
 * panel sequence. show must run before render, with gameScreen, collisionWorld, records, rayPicker
 * and the continent counters already set.
 */
package unnamed;

import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import unnamed.Animation;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.collision.btBroadphaseInterface;
import com.badlogic.gdx.physics.bullet.collision.btCollisionConfiguration;
import com.badlogic.gdx.physics.bullet.collision.btCollisionObject;
import com.badlogic.gdx.physics.bullet.collision.btCollisionWorld;
import com.badlogic.gdx.physics.bullet.collision.btDispatcher;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Scaling;

import java.math.BigDecimal;
import com.badlogic.gdx.input.GestureDetector.GestureListener;

/**
 * Holds all race state in public fields that the input listener, OrbitCameraController and
 * AuraRenderer8 read and write through the back reference they receive in show and the
 * constructor.
 */
public class RaceScreen2 implements MenuController {
    /**
     * Geometry of the rotating space background. createBackground sets these fields and render
     * reads them on every frame to draw backgroundRegion.
     */
    public static int backgroundSize;
    public static int backgroundX;
    public static int backgroundY;
    public static int backgroundOriginX;
    public static int backgroundOriginY;
    public static int regionX;
    public static int regionY;
    public static int regionWidth;
    public static int regionHeight;
    /**
     * Pulse factor in [0, 1], recomputed in render while a country pulses or failed countries
     * blink. It is used to lerp the highlight colour.
     */
    public float pulseValue;
    /**
     * Height-to-width ratio of the "speed" region. show sets it before calling buildHud, which
     * uses it to place emptyLabel below the speedometer.
     */
    public float speedometerAspect;
    /**
     * The user's best score as read by saveResults before it is overwritten. showResults uses it
     * for the gold shadow width and to choose the record message.
     */
    public int previousHighScore;
    public RayPicker rayPicker;
    public btBroadphaseInterface broadphase;
    public btCollisionConfiguration collisionConfig;
    /**
     * Last object hit by pick's ray test, or null when the ray hit nothing.
     */
    public btCollisionObject pickedObject;
    public btCollisionWorld collisionWorld;
    public btDispatcher dispatcher;
    public Container resultFrame;
    public Label pointsLabel;
    public ProgressBar progressBar;
    public TextButton discoverButton;
    public FrameBuffer frameBuffer;
    public Animation diceAnimation;
    public OrbitCameraController orbitController;
    public HitArea diceHitArea;
    public PerspectiveCamera worldCamera;
    public TextureRegion backgroundRegion;
    public ColorAttribute highlightAttribute;
    /**
     * Reused holder for the latest database query, read only immediately after next() returns
     * true.
     */
    public QueryResult queryResult;
    public GameScreen6 gameScreen;
    public Settings preferences;
    public OrthographicCamera hudCamera;
    public InputRouter inputRouter;
    public Sprite currentArrow;
    public GameScreenInputListener gestureListener;
    public SpriteBatch batchOutput;
    public CountryBody selectedCountry;
    public ModelBatch modelBatch;
    public Label solvedCountLabel;
    public TextButton returnButton;
    public Animation focusAnimation;
    public HitArea panelHitArea;
    /**
     * Continent that selectNext tries first. show picks one at random, and selectCountry replaces
     * it with the chosen country's continent, so automatic selection stays on one continent until
     * it is exhausted.
     */
    public String currentContinent;
    public ColorAttribute boundaryAttribute;
    public Sprite walkmanArrow;
    public SpriteBatch backgroundBatch;
    public float infoTextX;
    public Label emptyLabel;
    public TextButton returnMenuButton;
    public String timeText;
    public Sprite carArrow;
    public float infoTextY;
    public Container bonusContainer;
    public Label lastLabel;
    public TextButton showResultButton;
    public String resultText;
    public Sprite planeArrow;
    public Label hintLabel;
    public Table summaryRow;
    /**
     * Name of selectedCountry. checkAnswer compares button text against it, so each choice button
     * must show names exactly as stored on CountryBody.
     */
    public String correctAnswer;
    public Sprite rocketArrow;
    public Label timeLabel;
    public Table speedPanel;
    public String correctContinent;
    public Sprite speedArrow;
    public Label pointsValueLabel;
    public Table continentsPanel;
    /**
     * Scratch slot for the name last drawn from a pool in fillChoices. It is read nowhere else.
     */
    public String pickedName;
    public Label titleLabel;
    public Table resultTable;
    public Label controlLabel;
    public Label bigIcon;
    /**
     * Animated points value shown in pointsLabel. render moves it up toward displayedPoints at 80
     * per second.
     */
    public float shownPoints;
    public Label bonusLabel;
    public Label autoSelectLabel;
    /**
     * Animated clock value in seconds. render moves it toward totalTime at 30 seconds per second,
     * so a penalty visibly fast-forwards the clock.
     */
    public float shownTime;
    public Table leftBorder;
    /**
     * One regular-font line height. render lifts each flag billboard by this amount above the
     * country name.
     */
    public int labelOffset;
    public Table rightBorder;
    public int points;
    public Table tintTable;
    public Table bonusTable;
    public int seconds;
    public int minutes;
    public int hours;
    /**
     * Maximum camera-to-country distance at which render draws names and flags. setSpeed derives
     * it.
     */
    public float proximityRadius;
    /**
     * Screen size captured at construction. resize refreshes these two fields, but the layout
     * sizes below stay as first computed.
     */
    public int screenWidth = Gdx.graphics.getWidth();
    public int screenHeight = Gdx.graphics.getHeight();
    public int halfScreenWidth = screenWidth / 2;
    public int halfScreenHeight = screenHeight / 2;
    /**
     * Holds the full width and height; screenCenterPoint holds the halves.
     */
    public Vector2 screenCenter = new Vector2(screenWidth, screenHeight);
    public Vector2 screenCenterPoint = new Vector2(halfScreenWidth, halfScreenHeight);
    /**
     * Layout units as fractions of the width. At 1080 px wide: rowHeight 56, smallPad 32, smallGap
     * 9, gap 45, padding 22, buttonSize 108 and buttonHeight 135.
     */
    public final int rowHeight = screenWidth / 19;
    public final int smallPad = (int) (screenWidth * 0.03F);
    public final int smallGap = screenWidth / 120;
    public final int gap = screenWidth / 24;
    public final int padding = screenWidth / 48;
    public final int buttonSize = screenWidth / 10;
    public int titleHeight = screenWidth / 10;
    /**
     * Width of the results column, which leaves two gaps on each side. At 1080 px this is 1080 -
     * 180 = 900. It is also the reason showResults parks panels at x = gap * 2.
     */
    public int contentWidth = screenWidth - gap * 4;
    /**
     * Height of the off-screen speedometer picture. contentHeight serves as its width, so at 1080
     * px the buffer is 900 by 302.
     */
    public int mapHeight = (int) (screenWidth * 0.28F);
    public int contentHeight = contentWidth;
    public final int buttonHeight = screenWidth / 8;
    /**
     * Resources created at run time, such as the progress knob texture. disposeResources disposes
     * each of them.
     */
    public Array<Disposable> disposables = new Array<>();
    /**
     * Global animation clock that drives the pulse, the background angle (0.8 degrees per second)
     * and the dice frames. Starting at 15 means the background begins 12 degrees turned.
     */
    public float elapsedTime = 15.0F;
    /**
     * Time since the current country was selected while the timer runs. It drives the one-shot
     * focus animation.
     */
    public float hoverTime = 0.0F;
    /**
     * Set once the race is over. isBusy reports it, and render then stops the timers and the
     * speedometer.
     */
    public boolean finished = false;
    /**
     * True while the result panels are on screen. False during the failed-country view, where
     * render blinks failed countries instead of orbiting the camera.
     */
    public boolean resultShown = false;
    /**
     * Gates roundTime and totalTime in render. checkAnswer clears it on a correct answer, and the
     * scheduled follow-up task sets it again.
     */
    public boolean timerRunning = true;
    /**
     * True from selectCountry until the round ends. While it holds, the dice is hidden and the
     * dice corner does nothing.
     */
    public boolean inSelection = false;
    public boolean newRecord = false;
    /**
     * True from showResults until its final buttons are unlocked. isFinishing and isVisible report
     * it.
     */
    public boolean finishing = false;
    public GeoDatabase database = GeoDatabase.INSTANCE;
    /**
     * Every country body on the globe. Countries count as remaining while their collisionObject is
     * non-null.
     */
    public Array<CountryBody> records = new Array<>();
    /**
     * Solved countries, in solving order. render labels these when the camera is close.
     */
    public Array<CountryBody> activeRecords = new Array<>();
    public Array<CountryActor> boundsList = new Array<>();
    public Array<CountryActor> boundsActors = new Array<>();
    public Array<AuraActor> effectList = new Array<>();
    /**
     * Target score for the HUD count-up and the result progress bar. It lags points:
     * perfect-continent bonuses reach it only when their label appears, and speed and bonus points
     * only during the result animation.
     */
    public int displayedPoints = 0;
    public Table statsTable = new Table();
    /**
     * Time spent on the current country, including the 20-second penalties. checkAnswer resets it
     * and stores it per country.
     */
    public float roundTime = 0.0F;
    public float totalTime = 0.0F;
    /**
     * Solved countries per minute. render recomputes it live, and the end of the race clamps it to
     * [0, 30] with one decimal.
     */
    public float speed = 0.0F;
    // mistakes per continent
    public int africaFails = 0;
    public int asiaFails = 0;
    public int australiaFails = 0;
    public int europeFails = 0;
    public int northAmericaFails = 0;
    public int southAmericaFails = 0;
    public int solvedCount = 0;
    public int extraCount = 0;
    /**
     * Total shown under the solved count in the bottom panel. It is read when buildHud creates the
     * label.
     */
    public int totalCountries = 0;
    // solved countries per continent
    public int africaSolved = 0;
    public int asiaSolved = 0;
    public int australiaSolved = 0;
    public int europeSolved = 0;
    public int northAmericaSolved = 0;
    public int southAmericaSolved = 0;
    // countries left per continent
    public int africaLeft = 0;
    public int asiaLeft = 0;
    public int australiaLeft = 0;
    public int europeLeft = 0;
    public int northAmericaLeft = 0;
    public int southAmericaLeft = 0;
    /**
     * Solved fraction per continent, solved / (solved + left), recomputed on each correct answer.
     */
    public float africaProgress = 0.0F;
    public float asiaProgress = 0.0F;
    public float australiaProgress = 0.0F;
    public float europeProgress = 0.0F;
    public float northAmericaProgress = 0.0F;
    public float southAmericaProgress = 0.0F;
    /**
     * Set by saveResults when a race has no mistakes and every continent has at least one solved
     * country. It is worth 2000 points and changes the result timeline.
     */
    public boolean hasBonus = false;
    // continent completed without mistakes
    public boolean africaPerfect = false;
    public boolean asiaPerfect = false;
    public boolean australiaPerfect = false;
    public boolean europePerfect = false;
    public boolean northAmericaPerfect = false;
    public boolean southAmericaPerfect = false;
    /**
     * Scratch vector for distance tests and screen projection in render. Its contents are
     * overwritten on every use.
     */
    public Vector3 tmpVector = new Vector3();
    public Vector3 boundsCenter = new Vector3();
    public final Table hudTable = new Table();
    public Table bottomPanel = new Table();
    public Table answerTable = new Table();
    public final float delayShort = 2.0F;
    public final float delayMedium = 4.5F;
    public final float delayLong = 6.0F;
    /**
     * The four answer buttons. Even indexes slide in and out on the left, odd indexes on the
     * right.
     */
    public Array<TextButton> choiceButtons = new Array<>(4);
    public float animDuration = 0.3F;
    public int choiceSpacing = 4;
    /**
     * Buttons and panels move by one full screen width to leave or enter. panelStartX, used as the
     * vertical part of each moveBy, keeps those moves horizontal.
     */
    public float slideDistance = screenWidth;
    public float panelStartX = 0.0F;
    /**
     * Fraction of animDuration added per button index as entry delay. With 0.3 s the buttons start
     * 0, 0.06, 0.12 and 0.18 s apart.
     */
    public float slideStagger = 0.2F;
    /**
     * Candidate wrong answers sorted by fillChoices: unsolved and solved names on the correct
     * continent, and unsolved and solved names on the selected country's neighbourContinent.
     */
    public Array<String> sameContinentNames = new Array<>();
    public Array<String> sameContinentSolvedNames = new Array<>();
    public Array<String> neighbourNames = new Array<>();
    public Array<String> neighbourSolvedNames = new Array<>();
    public Array<String> choiceNames = new Array<>();
    /**
     * While true, render animates highlightAttribute (the selected country's diffuse colour)
     * between the pulse colour and the selected colour.
     */
    public boolean pulsing = false;
    public float pulseSpeed = 3.0F;
    public CountryActor selectedBoundary = null;
    /**
     * Sine amplitude for the pulse. With 2.0, clamp(2 * sin + 0.5) stays saturated whenever |sin|
     * exceeds 0.25, giving a hard blink rather than a smooth fade.
     */
    public float pulseAmplitude = 2.0F;
    /**
     * The four vehicle arrows. show sizes all of them, and currentArrow is the one drawn for the
     * current speed.
     */
    public final Array<Sprite> arrowList = new Array<>(4);
    public final Vector3 cameraOffset = new Vector3();
    public final Table overlayTable = new Table();
    public final Table iconTable = new Table();
    public final int iconHeight = screenWidth / 19;
    public Table timerTable = new Table();
    public Table clockTable = new Table();
    /**
     * Value last sent to progressBar. render updates the points text only while the bar's animated
     * value has not passed it.
     */
    public int displayedProgress = 0;
    public final Container scoreContainer = new Container<>();
    public final Table progressTable = new Table();
    public final Container goldContainer = new Container<>();
    public final Table goldTable = new Table();
    /**
     * Wrong answers since the last correct one. It is reset only by a correct answer, and the
     * choice-button listener auto-answers once it exceeds 2.
     */
    public int penaltyCount = 0;
    /**
     * Set by a correct answer so that further taps are ignored while the buttons slide out.
     * showChoices clears it.
     */
    public boolean buttonsLocked = false;
    /**
     * When set, each finished round goes straight on to selectNext instead of returning to free
     * browsing.
     */
    public boolean autoSelect = false;
    public ScreenManager screenManager;
    public String userName;
    public Stage stage;
    public Stack rootStack;
    /**
     * Corner panel geometry in y-up screen pixels. The top-left panel holds the timer and the
     * top-right panel holds the dice and solved counter.
     */
    public float bottomHeight;
    public float panelSize;
    public Vector2 panelCenter;
    public float sideWidth;
    public Vector2 hitPanelCenter;
    public float arrowX;
    public float arrowY;
    public float arrowSize;
    /**
     * Draws auras, highlights, overlay and the timer ring, and receives delay, intensity and
     * solved events.
     */
    public AuraRenderer8 auraRenderer;

    /**
     * Only builds the stage and geometry; assets, cameras, batches and the HUD are created later
     * in show.
     */
    public RaceScreen2(ScreenManager screenManager, String userName) {
        this.screenManager = screenManager;
        this.userName = userName;
        stage = new Stage(new xl(screenWidth, screenHeight));
        rootStack = new Stack();
        hudTable.setFillParent(true);
        rootStack.addActor(hudTable);
        stage.addActor(rootStack);
        rootStack.setFillParent(true);
        stage.draw();
        // Worked numbers at 1080 by 1920: panelSize 270, panelCenter (145.8, 1774.2) and
        // hitPanelCenter (934.2, 1774.2).
        bottomHeight = screenWidth * 0.18F;
        panelSize = screenWidth * 0.25F;
        // info panel position (from top left)
        panelCenter = new Vector2(panelSize * 0.5F + screenWidth * 0.01F, screenHeight - panelSize * 0.5F - screenWidth * 0.01F);
        sideWidth = screenWidth * 0.12F;
        // dice panel position (from top right)
        hitPanelCenter = new Vector2(screenWidth - panelSize * 0.5F - screenWidth * 0.01F,
                screenHeight - panelSize * 0.5F - screenWidth * 0.01F);
        // The dice square is 0.6 panel wide and starts 0.3 panel left of and below hitPanelCenter,
        // so it is centred there. At 1080 px it spans 853.2 to 1015.2 horizontally.
        arrowX = hitPanelCenter.x - panelSize * 0.3F;
        arrowY = hitPanelCenter.y - panelSize * 0.3F;
        arrowSize = panelSize * 0.6F;
        auraRenderer = new AuraRenderer8(this, hudCamera);
    }

    @Override
    public void setSpeed(float delay) {
        proximityRadius = delay - 25.0F;
    }

    @Override
    public boolean isBusy() {
        return finished;
    }

    @Override
    public void setDelay(float delay) {
        auraRenderer.setDelay(delay);
    }

    @Override
    public void reset() {
        orbitController.autoRotate = false;
    }

    /**
     * Builds the overlay used after the results: a menu button at the top and a show-results
     * button at the bottom, with an expanding empty row between them. Both start untouchable;
     * showResults moves them off screen and showFails slides them back and enables them.
     */
    public void buildFinishButtons() {
        rootStack.addActor(overlayTable);
        overlayTable.setWidth(screenWidth);
        overlayTable.setHeight(screenHeight);
        (returnMenuButton = new TextButton(gameScreen.bundle.get("RETURN_MENU"), gameScreen.skin, "red-caps"))
                .addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        if (preferences.vibrationEnabled) {
                            Gdx.input.vibrate(75);
                        }
                        gameScreen.screenEvents.onLeave();
                        returnToMenu();
                    }
                });
        returnMenuButton.setTouchable(Touchable.disabled);
        overlayTable.add(returnMenuButton).height(screenHeight / 12).fill().padRight(padding).padLeft(padding).padTop(padding);
        overlayTable.row();
        overlayTable.add().expand();
        overlayTable.row();
        (showResultButton = new TextButton(gameScreen.bundle.get("SHOW_RESULT"), gameScreen.skin, "cyan-caps"))
                .addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        // Slides the menu button up by its height plus padding, just out of view,
                        // and the other button down by the same amount. This is the reverse of
                        // showFails, after which hideResults brings the panels back.
                        returnMenuButton.addAction(Actions.sequence(Actions.delay(0.2F), Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                GameScreen6.Sounds sounds = gameScreen.sounds;
                                sounds.play(sounds.click);
                                if (preferences.vibrationEnabled) {
                                    Gdx.input.vibrate(75);
                                }
                                GameScreen6.Sounds sounds2 = gameScreen.sounds;
                                sounds2.play(sounds2.swipe);
                            }
                        }), Actions.moveBy(0.0F, screenHeight / 12 + padding, animDuration, Interpolation.pow2Out)));
                        showResultButton.addAction(Actions.sequence(Actions.delay(0.2F),
                                Actions.moveBy(0.0F, -screenHeight / 12 - padding, animDuration, Interpolation.pow2Out)));
                        hideResults();
                    }
                });
        showResultButton.setTouchable(Touchable.disabled);
        overlayTable.add(showResultButton).height(screenHeight / 12).fill().padRight(padding).padLeft(padding).padBottom(padding);
        stage.draw();
    }

    /**
     * Builds the race HUD: the timer and clock in the top-left panel, the solved counter in the
     * top-right, continent icons, score, auto-select toggle, floating messages, an optional
     * first-game tutorial and four hidden answer buttons. show calls it after preferences,
     * speedometerAspect and the counters are ready.
     */
    public final void buildHud() {
        Table choiceTable = new Table();
        rootStack.addActor(choiceTable);
        hudTable.addActor(timerTable);
        timerTable.setBounds(screenWidth * 0.01F, screenHeight - panelSize - screenWidth * 0.01F, panelSize, panelSize);
        timeLabel = new Label("", gameScreen.skin, "time");
        // Splits the clock into hours, minutes and seconds. Below one hour the format uses
        // positional indexes 2 and 3 and skips hours, so 125 s shows "02:05" and 3725 s shows
        // "1:02:05".
        int time = (int) shownTime;
        seconds = time;
        minutes = time / 60 % 60;
        hours = time / 3600;
        seconds = time % 60;
        if (hours == 0) {
            timeText = String.format("%2$02d:%3$02d", hours, minutes, seconds);
        } else {
            timeText = String.format("%1$d:%2$02d:%3$02d", hours, minutes, seconds);
        }
        timeLabel.setText(timeText);
        timerTable.add(timeLabel);
        hudTable.addActor(clockTable);
        // Places clockTable inside the timer panel: an offset of 0.34 plus half of the 0.32 size
        // puts its centre at 0.5 panel, the panel's centre. The two filled cells around an empty
        // one form the clock picture that startTimerBlink alternates with the time.
        clockTable.setBounds(0.34F * panelSize + screenWidth * 0.01F, screenHeight - 0.66F * panelSize - screenWidth * 0.01F,
                panelSize * 0.32F, panelSize * 0.32F);
        Container leftHand = new Container<>();
        leftHand.setBackground(gameScreen.skin.getDrawable("soft_transparent"));
        Container rightHand = new Container<>();
        rightHand.setBackground(gameScreen.skin.getDrawable("soft_transparent"));
        clockTable.add(leftHand).grow();
        clockTable.add().grow();
        clockTable.add(rightHand).grow();
        startTimerBlink();
        hudTable.addActor(bottomPanel);
        // Align value 1 centres the panel on the dice position. The panel stays hidden except
        // between a correct answer and the next round.
        bottomPanel.setPosition(hitPanelCenter.x, hitPanelCenter.y, 1);
        solvedCountLabel = new Label("" + solvedCount, gameScreen.skin, "small-soft-transparent");
        bottomPanel.add(solvedCountLabel);
        bottomPanel.row();
        Container divider = new Container<>();
        divider.setBackground(gameScreen.skin.getDrawable("soft_transparent"));
        bottomPanel.add(divider).height(screenWidth / 360).growX();
        bottomPanel.row();
        bottomPanel.add(new Label(" " + totalCountries + " ", gameScreen.skin, "small-soft-transparent"));
        bottomPanel.setVisible(false);
        hudTable.top();
        hudTable.add(iconTable).height(iconHeight).padTop(padding);
        iconTable.defaults().space(smallGap);
        // icons of continents that are already finished
        if (africaLeft == 0) {
            Label icon = new Label("E", gameScreen.skin, "icons");
            iconTable.add(icon).height(iconHeight);
            icon.setColor(africaPerfect ? Palette.africaColor : Palette.lockedColor);
        }
        if (asiaLeft == 0) {
            Label icon = new Label("F", gameScreen.skin, "icons");
            iconTable.add(icon).height(iconHeight);
            icon.setColor(asiaPerfect ? Palette.asiaIconColor : Palette.lockedColor);
        }
        if (australiaLeft == 0) {
            Label icon = new Label("G", gameScreen.skin, "icons");
            iconTable.add(icon).height(iconHeight);
            icon.setColor(australiaPerfect ? Palette.australiaColor : Palette.lockedColor);
        }
        if (europeLeft == 0) {
            Label icon = new Label("H", gameScreen.skin, "icons");
            iconTable.add(icon).height(iconHeight);
            icon.setColor(europePerfect ? Color.CYAN : Palette.lockedColor);
        }
        if (northAmericaLeft == 0) {
            Label icon = new Label("I", gameScreen.skin, "icons");
            iconTable.add(icon).height(iconHeight);
            icon.setColor(northAmericaPerfect ? Palette.northAmericaIconColor : Palette.lockedColor);
        }
        if (southAmericaLeft == 0) {
            Label icon = new Label("J", gameScreen.skin, "icons");
            iconTable.add(icon).height(iconHeight);
            icon.setColor(southAmericaPerfect ? Palette.southAmericaIconColor : Palette.lockedColor);
        }
        hudTable.row();
        hudTable.add(statsTable).height(gameScreen.fonts.rowHeight + smallGap).padTop(smallGap);
        Label coinIcon = new Label("C", gameScreen.skin, "icons");
        Color gold = Palette.goldColor;
        coinIcon.setColor(gold);
        statsTable.add(coinIcon).padRight(smallGap);
        pointsLabel = new Label("" + points, gameScreen.skin, "time");
        statsTable.add(pointsLabel);
        hudTable.row();
        // Empty row that pushes answerTable below the top panels: panel height minus the padding,
        // icon row and stats row above it.
        hudTable.add().height(panelSize - padding - iconHeight - gameScreen.fonts.rowHeight);
        hudTable.row();
        hudTable.add(answerTable).height(gameScreen.fonts.iconRowHeight).expandX().right();
        Color accent = Palette.accentColor;
        Label.LabelStyle autoStyle = new Label.LabelStyle(gameScreen.fonts.regular, accent);
        autoSelectLabel = new Label(gameScreen.bundle.get("auto_select"), autoStyle);
        answerTable.add(autoSelectLabel).left().padRight(padding);
        autoSelectLabel.addAction(BlinkEffects.create(BlinkEffects.Type.DISAPPEAR_SLOW_BLINK));
        TextButton.TextButtonStyle toggleStyle = new TextButton.TextButtonStyle(gameScreen.skin.getDrawable("clear"),
                gameScreen.skin.getDrawable("clear"), gameScreen.skin.getDrawable("clear"), gameScreen.fonts.icons);
        toggleStyle.fontColor = Palette.toggleColor;
        final TextButton autoButton = new TextButton("\u042d", toggleStyle);
        // The first tap removes the blinking hint for good. Turning auto mode on also starts a
        // round at once if none is being answered, after stopping the idle spin.
        autoButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                autoSelectLabel.clearActions();
                autoSelectLabel.setVisible(false);
                if (autoButton.isChecked()) {
                    autoButton.setText("\u042e");
                    autoSelect = true;
                    if (!inSelection) {
                        reset();
                        selectNext();
                    }
                } else {
                    autoButton.setText("\u042d");
                    autoSelect = false;
                }
            }
        });
        answerTable.add(autoButton).left().padRight(padding);
        Color white = Color.WHITE;
        (emptyLabel = new Label("EMPTY", new Label.LabelStyle(gameScreen.fonts.large, white))).setColor(accent);
        emptyLabel.setAlignment(1);
        emptyLabel.setWidth(screenWidth);
        hudTable.addActor(emptyLabel);
        // Placed below the speedometer, which is why speedometerAspect must be known before this
        // runs.
        emptyLabel.setPosition(screenWidth / 2,
                screenHeight - smallGap * 5 - iconHeight - rowHeight * 4 - screenWidth * 0.3F * speedometerAspect, 1);
        emptyLabel.setVisible(false);
        hintLabel = new Label(gameScreen.bundle.get("TAP_A_COUNTRY"), new Label.LabelStyle(gameScreen.fonts.large, white));
        Color hintColor = Palette.africaColor;
        hintLabel.setColor(hintColor);
        hintLabel.setAlignment(1);
        hintLabel.setWidth(screenWidth);
        hudTable.addActor(hintLabel);
        // Sits just above the button stack: four button heights, four spacings and two gaps from
        // the bottom. That is 646 px at 1080 px wide.
        hintLabel.setPosition(screenWidth / 2, buttonHeight * 4 + choiceSpacing * 4 + gap * 2, 1);
        hintLabel.setVisible(true);
        // A zero-length fade followed by act applies alpha 0 immediately, so the hint does not
        // flash during the 2-second delay before its endless fade starts.
        hintLabel.addAction(Actions.fadeOut(0.0F));
        hintLabel.addAction(Actions.sequence(Actions.delay(2.0F), BlinkEffects.create(BlinkEffects.Type.FOREVER_SOFT_FADE_OUT)));
        hintLabel.act(0.01F);
        (lastLabel = new Label("", new Label.LabelStyle(gameScreen.fonts.large, white))).setColor(hintColor);
        lastLabel.setAlignment(1);
        lastLabel.setWidth(screenWidth);
        hudTable.addActor(lastLabel);
        lastLabel.setPosition(screenWidth / 2, buttonHeight * 4 + choiceSpacing * 4 + gap * 3 + smallGap * 2, 1);
        lastLabel.setVisible(false);
        bonusTable = new Table();
        Label bonusIcon = new Label("C", gameScreen.skin, "icons");
        bonusIcon.setColor(gold);
        bonusTable.add(bonusIcon).padRight(smallGap);
        bonusTable.add(new Label("+200", gameScreen.skin, "time"));
        hudTable.addActor(bonusTable);
        // Perfect-continent bonus badge, one gap above the button stack. paintContinent shows it
        // briefly.
        bonusTable.setPosition(screenWidth / 2, buttonHeight * 4 + choiceSpacing * 4 + gap * 1 + smallGap * 3, 1);
        bonusTable.setVisible(false);
        // first game: explain the controls
        if (!preferences.tutorialShown) {
            hintLabel.setVisible(false);
            Table tutorialTable = new Table();
            tutorialTable.setFillParent(true);
            hudTable.addActor(tutorialTable);
            (leftBorder = new Table()).setBackground(gameScreen.skin.getDrawable("yellow-fat-border"));
            (rightBorder = new Table()).setBackground(gameScreen.skin.getDrawable("yellow-fat-border"));
            rightBorder.setVisible(false);
            tutorialTable.top();
            tutorialTable.pad(screenWidth * 0.01F);
            tutorialTable.add(leftBorder).height(panelSize).width(panelSize);
            tutorialTable.add().expandX();
            tutorialTable.add(rightBorder).height(panelSize).width(panelSize);
            tutorialTable.row();
            (tintTable = new Table()).setVisible(false);
            tintTable.setBackground(gameScreen.skin.getDrawable("tint"));
            tutorialTable.add(tintTable).colspan(3).fill();
            (controlLabel = new Label(gameScreen.bundle.get("in_game_control_label_1"), gameScreen.skin, "small-yellow"))
                    .setAlignment(8);
            controlLabel.setWrap(true);
            tintTable.add(controlLabel).grow().pad(padding);
        }
        // All four buttons share one listener. Taps are ignored while buttonsLocked is set.
        for (int i = 0; i < 4; i++) {
            // The text is replaced by fillChoices before showChoices makes the buttons visible.
            // Each button gets its own style because checkAnswer and showChoices recolour buttons
            // one by one.
            TextButton choiceButton = new TextButton("Viva Ukraine", createChoiceStyle());
            choiceButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    if (!buttonsLocked) {
                        checkAnswer((TextButton) actor);
                        // after three mistakes in a row the remaining answer is picked automatically
                        if (penaltyCount > 2) {
                            for (TextButton button : choiceButtons) {
                                if (button.isTouchable()) {
                                    checkAnswer(button);
                                    return;
                                }
                            }
                        }
                    }
                }
            });
            // Long country names wrap inside the fixed button height and are clipped instead of
            // overflowing.
            choiceButton.setClip(true);
            choiceButton.getLabel().setWrap(true);
            choiceButton.setTouchable(Touchable.disabled);
            choiceButton.setVisible(false);
            choiceButtons.add(choiceButton);
        }
        choiceTable.pad(padding);
        choiceTable.bottom();
        // The table is bottom-aligned with one button per row, so the stack grows up from the
        // screen bottom.
        for (TextButton choiceButton : choiceButtons) {
            choiceTable.row();
            choiceTable.add(choiceButton).height(buttonHeight).expandX().fill().space(choiceSpacing);
        }
        stage.draw();
    }

    /**
     * Scores the given button against correctAnswer. A match banks the country, removes it from
     * picking and plans what follows; a miss adds a 20-second penalty and a failure record. The
     * button is disabled first in both cases, so the same choice cannot count twice.
     */
    public void checkAnswer(TextButton button) {
        button.setTouchable(Touchable.disabled);
        if (button.getText().toString().equals(correctAnswer)) {
            penaltyCount = 0;
            buttonsLocked = true;
            GameScreen6.Sounds sounds = gameScreen.sounds;
            sounds.play(sounds.correct);
            if (preferences.vibrationEnabled) {
                Gdx.input.vibrate(75);
            }
            // Five points per country, applied to both the score and the count-up target.
            displayedPoints = points += 5;
            CountryBody country = selectedCountry;
            country.solved = true;
            // Adding the country here lets render draw its name and flag from now on.
            activeRecords.add(country);
            button.getStyle().fontColor = Palette.australiaColor;
            button.getStyle().up = gameScreen.correctUp;
            button.getStyle().checked = gameScreen.correctUp;
            int index = 0;
            for (TextButton other : choiceButtons) {
                other.clearActions();
                if (button != other) {
                    other.getStyle().fontColor = Color.GRAY;
                    other.getStyle().up = gameScreen.choiceDown;
                    // The wrong buttons leave at once toward their own side (even left, odd
                    // right). The right one waits two animation lengths and leaves with a swing,
                    // so it stays readable a little longer.
                    other.addAction(index % 2 == 0 ? Actions.moveBy(-slideDistance, panelStartX, animDuration, Interpolation.pow2In)
                            : Actions.moveBy(slideDistance, panelStartX, animDuration, Interpolation.pow2In));
                } else {
                    other.addAction(index % 2 == 0
                            ? Actions.sequence(Actions.delay(animDuration * 2.0F),
                                    Actions.moveBy(-slideDistance, panelStartX, animDuration * 2.0F, Interpolation.swingOut))
                            : Actions.sequence(Actions.delay(animDuration * 2.0F),
                                    Actions.moveBy(slideDistance, panelStartX, animDuration * 2.0F, Interpolation.swingOut)));
                }
                index++;
            }
            // Stops the pulse and paints the country and its boundary in their solved colours.
            // With selectedBoundary null, render no longer draws the overlay pass.
            pulsing = false;
            highlightAttribute.color.set(Palette.paintedColor);
            boundaryAttribute.color.set(Palette.boundaryColor);
            selectedBoundary = null;
            // The body leaves the collision world before disposal, and a null collisionObject is
            // what selectNext and render's picking rely on to treat the country as solved.
            collisionWorld.removeCollisionObject(selectedCountry.collisionObject);
            selectedCountry.collisionObject.dispose();
            selectedCountry.collisionObject = null;
            // A negative average means no earlier result, so this round's failure count is stored
            // as-is. Otherwise the new average is the mean of the old average and the count,
            // rounded half up to two places. An old average of 0.5 with 0 fails gives 0.25, which
            // is below 0.45 and is stored as 0.
            if ((queryResult = database.query("SELECT  sbs_fails, sbs_avg_fails FROM \"user_" + userName.replace("\"", "\"\"")
                    + "\" WHERE _id = '" + selectedCountry.id + "'")).next()) {
                int fails = queryResult.getInt(0);
                float averageFails = queryResult.getFloat(1);
                float newAverage;
                if (averageFails < 0.0F) {
                    newAverage = fails;
                } else {
                    newAverage = new BigDecimal((averageFails + fails) * 0.5F).setScale(2, 4).floatValue();
                    if (newAverage < 0.45F) {
                        newAverage = 0.0F;
                    }
                }
                database.execute("UPDATE \"user_" + userName.replace("\"", "\"\"") + "\" SET sbs_time = " + (int) roundTime
                        + ", sbs_avg_fails = " + newAverage + " WHERE _id = '" + selectedCountry.id + "'");
            }
            // Below one hour, minutes are not zero-padded: 75 s reads "name: 1:15".
            int time = (int) roundTime;
            int mins = time / 60 % 60;
            int hrs = time / 3600;
            int secs = time % 60;
            StringBuilder builder = new StringBuilder();
            builder.append(correctAnswer);
            builder.append(": ");
            String formatted;
            if (hrs == 0) {
                formatted = String.format("%2$d:%3$02d", Integer.valueOf(hrs), Integer.valueOf(mins), Integer.valueOf(secs));
            } else {
                formatted = String.format("%1$d:%2$02d:%3$02d", Integer.valueOf(hrs), Integer.valueOf(mins), Integer.valueOf(secs));
            }
            resultText = builder.append(formatted).toString();
            emptyLabel.clearActions();
            emptyLabel.setText(resultText);
            Color timeColor;
            // Colours the round time by speed: under 10 s, under 30 s, or red beyond that.
            if (roundTime < 10.0F) {
                timeColor = Palette.australiaColor;
            } else if (roundTime < 30.0F) {
                timeColor = Palette.africaColor;
            } else {
                timeColor = Color.RED;
            }
            emptyLabel.setColor(timeColor);
            emptyLabel.addAction(Actions.sequence(Actions.fadeOut(0.0F), Actions.show(), Actions.fadeIn(0.25F),
                    Actions.delay(0.75F), Actions.fadeOut(1.0F), Actions.hide()));
            // Stops the clock for the pause between rounds. The scheduled tasks below restart it.
            roundTime = 0.0F;
            solvedCount++;
            timerRunning = false;
            solvedCountLabel.setText("" + solvedCount);
            bottomPanel.setVisible(true);
            float nextDelay;
            // For the country's continent: solved goes up, left goes down, and progress is solved
            // / (solved + left). For example, 52 solved with 1 left becomes 53 / 53 = 1.0, which
            // completes the continent. The continent is perfect only if it never had a failure.
            // Its painting lasts 4.5 s, so the next round waits 5.5 s instead of 1 s.
            switch (selectedCountry.continent) {
                case "af":
                    africaSolved++;
                    if ((africaProgress = (float) africaSolved / (africaSolved + --africaLeft)) > 0.999) {
                        if (africaFails == 0) {
                            africaPerfect = true;
                        }
                        paintContinent("af", 4.5F, africaPerfect);
                        nextDelay = 5.5F;
                        break;
                    }
                    nextDelay = 1.0F;
                    break;
                case "as":
                    asiaSolved++;
                    if ((asiaProgress = (float) asiaSolved / (asiaSolved + --asiaLeft)) > 0.999) {
                        if (asiaFails == 0) {
                            asiaPerfect = true;
                        }
                        paintContinent("as", 4.5F, asiaPerfect);
                        nextDelay = 5.5F;
                        break;
                    }
                    nextDelay = 1.0F;
                    break;
                case "au":
                    australiaSolved++;
                    if ((australiaProgress = (float) australiaSolved / (australiaSolved + --australiaLeft)) > 0.999) {
                        if (australiaFails == 0) {
                            australiaPerfect = true;
                        }
                        paintContinent("au", 4.5F, australiaPerfect);
                        nextDelay = 5.5F;
                        break;
                    }
                    nextDelay = 1.0F;
                    break;
                case "eu":
                    europeSolved++;
                    if ((europeProgress = (float) europeSolved / (europeSolved + --europeLeft)) > 0.999) {
                        if (europeFails == 0) {
                            europePerfect = true;
                        }
                        paintContinent("eu", 4.5F, europePerfect);
                        nextDelay = 5.5F;
                        break;
                    }
                    nextDelay = 1.0F;
                    break;
                case "na":
                    northAmericaSolved++;
                    if ((northAmericaProgress = (float) northAmericaSolved / (northAmericaSolved + --northAmericaLeft)) > 0.999) {
                        if (northAmericaFails == 0) {
                            northAmericaPerfect = true;
                        }
                        paintContinent("na", 4.5F, northAmericaPerfect);
                        nextDelay = 5.5F;
                        break;
                    }
                    nextDelay = 1.0F;
                    break;
                case "sa":
                    southAmericaSolved++;
                    if ((southAmericaProgress = (float) southAmericaSolved / (southAmericaSolved + --southAmericaLeft)) > 0.999) {
                        if (southAmericaFails == 0) {
                            southAmericaPerfect = true;
                        }
                        paintContinent("sa", 4.5F, southAmericaPerfect);
                        nextDelay = 5.5F;
                        break;
                    }
                    nextDelay = 1.0F;
                    break;
                default:
                    nextDelay = 1.0F;
                    break;
            }
            auraRenderer.onSolved();
            // The sum of all remaining counts decides the follow-up: results, the last country, or
            // a normal next round.
            int remaining = africaLeft + asiaLeft + australiaLeft + europeLeft + northAmericaLeft + southAmericaLeft;
            if (remaining == 0) {
                GameScreen6.Sounds endSounds = gameScreen.sounds;
                endSounds.stop(endSounds.lastCountry);
                inputRouter.detach(orbitController);
                resetTimerDisplay();
                // Total time is cut to whole seconds before speed is derived. For example, 50
                // countries in 600 s gives 5.0 per minute, which is in the car band (5 up to 10).
                float total = totalTime = (int) totalTime;
                speed = MathUtils.clamp(solvedCount * 60.0F / total, 0.0F, 30.0F);
                float roundedSpeed = new BigDecimal(speed).setScale(1, 4).floatValue();
                speed = roundedSpeed;
                currentArrow = roundedSpeed < 5.0F ? walkmanArrow
                        : roundedSpeed < 10.0F ? carArrow : roundedSpeed < 15.0F ? planeArrow : rocketArrow;
                // Results are stored immediately, while the result screen itself appears 6.5 s
                // later so that the last painting can finish.
                saveResults();
                Timer.instance().scheduleTask(new Timer.Task() {
                    @Override
                    public void run() {
                        autoSelectLabel.clearActions();
                        answerTable.setVisible(false);
                        finished = true;
                        showResults();
                    }
                }, 6.5F);
                selectedBoundary = null;
                selectedCountry = null;
            } else if (remaining == 1) {
                // One country is left: after the pause, the game selects it regardless of auto
                // mode, loops the last-country sound and shows the LAST message.
                Timer.instance().scheduleTask(new Timer.Task() {
                    @Override
                    public void run() {
                        GameScreen6.Sounds lastSounds = gameScreen.sounds;
                        lastSounds.loop(lastSounds.lastCountry);
                        timerRunning = true;
                        bottomPanel.setVisible(false);
                        selectNext();
                        hideLastLabel();
                        lastLabel.setVisible(true);
                        lastLabel.setText(gameScreen.bundle.get("LAST"));
                        lastLabel.addAction(BlinkEffects.create(BlinkEffects.Type.DISAPPEAR_GENTLY_BLINK));
                    }
                }, nextDelay);
            } else {
                Timer.instance().scheduleTask(new Timer.Task() {
                    @Override
                    public void run() {
                        timerRunning = true;
                        bottomPanel.setVisible(false);
                        if (autoSelect) {
                            selectNext();
                        } else {
                            // Without auto mode the player goes back to browsing: the dice returns
                            // because inSelection is false, and panning is allowed again.
                            inSelection = false;
                            selectedCountry = null;
                            orbitController.allowPan = true;
                        }
                    }
                }, nextDelay);
            }
        } else {
            GameScreen6.Sounds sounds = gameScreen.sounds;
            sounds.play(sounds.error);
            if (preferences.vibrationEnabled) {
                Gdx.input.vibrate(300);
            }
            // Counts toward the auto-answer after three misses. The failed flag later makes this
            // country blink in the failed-country view.
            penaltyCount++;
            selectedCountry.failed = true;
            resultText = gameScreen.bundle.get("PENALTY") + ": + 0:20";
            emptyLabel.clearActions();
            emptyLabel.setText(resultText);
            emptyLabel.setColor(Color.RED);
            emptyLabel.setVisible(true);
            emptyLabel.addAction(Actions.sequence(Actions.delay(1.0F), Actions.fadeOut(1.0F), Actions.hide()));
            // The timer blink cycle is cleared so that the danger blink can run alone.
            // startTimerBlink then restores the normal cycle.
            resetTimerDisplay();
            timerTable.addAction(Actions.sequence(BlinkEffects.create(BlinkEffects.Type.DISAPPEAR_DANGER_BLINK),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            startTimerBlink();
                        }
                    })));
            button.getStyle().up = gameScreen.wrongUp;
            button.getStyle().checked = gameScreen.wrongUp;
            button.getStyle().fontColor = Palette.northAmericaColor;
            // The penalty goes into both the round time (stored per country) and the total time
            // (which sets the race speed).
            roundTime += 20.0F;
            totalTime += 20.0F;
            switch (selectedCountry.continent) {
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
            database.execute("UPDATE \"user_" + userName.replace("\"", "\"\"") + "\" SET sbs_fails = sbs_fails + 1 WHERE _id = '"
                    + selectedCountry.id + "'");
        }
    }

    /**
     * Cancels the timer/clock alternation and shows the time. stage.act(0) applies the zero-length
     * fades at once instead of on the next frame.
     */
    public void resetTimerDisplay() {
        timerTable.clearActions();
        clockTable.clearActions();
        timerTable.addAction(Actions.fadeIn(0.0F));
        clockTable.addAction(Actions.fadeOut(0.0F));
        stage.act(0.0F);
    }

    /**
     * Renders the dial and the current vehicle arrow into a new off-screen buffer for the result
     * screen. The caller owns the buffer; showResults keeps it in frameBuffer for disposal. This
     * resizes speedArrow, which render no longer draws once the race has finished.
     */
    public FrameBuffer renderSpeedometer() {
        int size = (int) (screenWidth * 0.5F);
        speedArrow.setAlpha(1.0F);
        Vector2 center = new Vector2(contentHeight * 0.5F, mapHeight * 0.4F);
        float sizeF = size;
        speedArrow.setSize(sizeF, speedometerAspect * sizeF);
        speedArrow.setCenter(center.x, center.y);
        // The arrow's pivot is moved 1.51 dial widths below its centre, and the arrow is placed
        // 0.23 widths above the dial centre, so it turns around a point 1.28 widths below the dial
        // centre. With a 540 px dial, that point is about 691 px down.
        float outerOffset = speedArrow.getWidth() * 1.28F;
        float innerOffset = speedArrow.getWidth() * 1.51F;
        float aspect = currentArrow.getHeight() / currentArrow.getWidth();
        currentArrow.setSize(screenWidth * 0.075F, screenWidth * 0.075F * aspect);
        currentArrow.setOriginCenter();
        float originY = currentArrow.getOriginY() - innerOffset;
        currentArrow.setOrigin(currentArrow.getOriginX(), originY);
        currentArrow.setCenter(center.x, center.y - (outerOffset - innerOffset));
        // The angle is 20 minus twice the clamped speed: 0 gives 20 degrees, 10 gives 0, and 20.5
        // or more gives -21.
        currentArrow.setRotation(20.0F - MathUtils.clamp(speed, 0.0F, 20.5F) * 2.0F);
        SpriteBatch batch = new SpriteBatch();
        OrthographicCamera camera = new OrthographicCamera();
        // The y-down projection flips the picture vertically inside the buffer.
        camera.setToOrtho(true, contentHeight, mapHeight);
        camera.update();
        batch.setProjectionMatrix(camera.combined);
        FrameBuffer buffer = new FrameBuffer(Pixmap.Format.RGBA8888, contentHeight, mapHeight, false);
        buffer.begin();
        Gdx.gl.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
        Gdx.gl.glClear(16384);
        // The dial and the arrow are drawn in separate batch passes with different blend
        // functions, with the arrow drawn over the dial.
        batch.setBlendFunction(1, 0);
        batch.begin();
        speedArrow.draw(batch);
        batch.end();
        batch.setBlendFunction(770, 771);
        batch.begin();
        currentArrow.draw(batch);
        batch.end();
        buffer.end();
        batch.dispose();
        return buffer;
    }

    /**
     * Switches from the result panels to the failed-country view. Every panel slides out the
     * opposite way it came in, the finish buttons slide into view, and the globe controller is
     * attached again for inspection. Clearing resultShown makes render blink the failed countries.
     */
    public void showFails() {
        discoverButton.setTouchable(Touchable.disabled);
        returnButton.setTouchable(Touchable.disabled);
        resultShown = false;
        summaryRow.addAction(Actions.sequence(Actions.delay(0.2F), Actions.run(new Runnable() {
            @Override
            public void run() {
                GameScreen6.Sounds sounds = gameScreen.sounds;
                sounds.play(sounds.swipe);
            }
        }), Actions.moveBy(-slideDistance, panelStartX, animDuration, Interpolation.pow2Out)));
        speedPanel.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(slideDistance, panelStartX, animDuration, Interpolation.pow2Out)));
        continentsPanel.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-slideDistance, panelStartX, animDuration, Interpolation.pow2Out)));
        discoverButton.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(slideDistance, panelStartX, animDuration, Interpolation.pow2Out)));
        returnButton.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-slideDistance, panelStartX, animDuration, Interpolation.pow2Out)));
        scoreContainer.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(slideDistance, panelStartX, animDuration, Interpolation.pow2Out)));
        progressTable.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(slideDistance, panelStartX, animDuration, Interpolation.pow2Out)));
        goldContainer.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(slideDistance, panelStartX, animDuration, Interpolation.pow2Out)));
        goldTable.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(slideDistance, panelStartX, animDuration, Interpolation.pow2Out)));
        returnMenuButton.addAction(Actions.sequence(Actions.delay(animDuration + 0.2F),
                Actions.moveBy(0.0F, -screenHeight / 12 - padding, animDuration, Interpolation.pow2Out)));
        showResultButton.addAction(Actions.sequence(Actions.delay(animDuration + 0.2F),
                Actions.moveBy(0.0F, screenHeight / 12 + padding, animDuration, Interpolation.pow2Out)));
        // Enables the finish buttons only after both slides are done: 2 × 0.3 + 0.2 = 0.8 s.
        SequenceAction unlock = Actions.sequence();
        unlock.addAction(Actions.delay(animDuration * 2.0F + 0.2F));
        unlock.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                returnMenuButton.setTouchable(Touchable.enabled);
                showResultButton.setTouchable(Touchable.enabled);
            }
        }));
        stage.addAction(unlock);
        inputRouter.attach(orbitController);
    }

    /**
     * Shared by hide and dispose. gameScreen is disposed and cleared first, so nothing that reads
     * it, such as render, may run afterwards. The collision world goes before the country bodies
     * it holds.
     */
    public void disposeResources() {
        gameScreen.dispose();
        gameScreen = null;
        collisionWorld.dispose();
        for (CountryBody country : records) {
            country.dispose();
        }
        records.clear();
        for (Disposable disposable : disposables) {
            disposable.dispose();
        }
        stage.dispose();
        if (frameBuffer != null) {
            frameBuffer.dispose();
        }
        auraRenderer.shader.dispose();
        batchOutput.dispose();
        backgroundBatch.dispose();
        modelBatch.dispose();
    }

    /**
     * Idle orbit on the result screen. If the static camera distance is inside the globe radius,
     * the camera backs off along its view direction by 4 units per second and is re-limited. It
     * then turns around the world Y axis by 3 degrees per second.
     */
    public void rotateCamera(float delta) {
        if (OrbitCameraController.cameraDistance < orbitController.globeRadius) {
            cameraOffset.set(worldCamera.direction).scl(-4.0F * delta);
            worldCamera.translate(cameraOffset);
            orbitController.applyLimits();
            orbitController.updateCamera();
        }
        worldCamera.rotateAround(Vector3.Zero, Vector3.Y, delta * -3.0F);
        worldCamera.update();
    }

    /**
     * Builds a new style for each call so that per-button colour and background changes stay on
     * that button.
     */
    public TextButton.TextButtonStyle createChoiceStyle() {
        return new TextButton.TextButtonStyle(gameScreen.choiceUp, gameScreen.choiceDown, gameScreen.choiceUp,
                gameScreen.fonts.button);
    }

    /**
     * Makes the country owning the hit body the round's target. The body's userData must be its
     * CountryBody. Its own diffuse attribute becomes the pulsing highlight, and its boundary is
     * found by the tag "bound_" + id; if several match, the last one wins. fillChoices must follow
     * to fill the buttons.
     */
    public final void selectCountry(btCollisionObject object) {
        hintLabel.setVisible(false);
        for (TextButton button : choiceButtons) {
            button.setVisible(false);
            button.clearActions();
        }
        CountryBody country = (CountryBody) object.userData;
        selectedCountry = country;
        currentContinent = country.continent;
        inSelection = true;
        hoverTime = 0.0F;
        highlightAttribute = (ColorAttribute) country.materials.get(0).get(ColorAttribute.Diffuse);
        pulsing = true;
        for (CountryActor actor : boundsActors) {
            if (actor.tag.equals("bound_" + selectedCountry.id)) {
                selectedBoundary = actor;
                (boundaryAttribute = (ColorAttribute) actor.materials.get(0).get(ColorAttribute.Diffuse)).color.set(Palette.selectedColor);
            }
        }
        // Resets every pool and starts the choices with the correct name, so fillChoices only adds
        // distractors.
        choiceNames.clear();
        sameContinentNames.clear();
        sameContinentSolvedNames.clear();
        neighbourNames.clear();
        neighbourSolvedNames.clear();
        String name = correctAnswer = selectedCountry.name;
        correctContinent = selectedCountry.continent;
        choiceNames.add(name);
    }

    /**
     * Picks three distractors for the selected country and deals all four names to the buttons in
     * random order. Only selectable countries count. Unsolved ones on the same continent are
     * preferred, then solved ones there, then names from the neighbourContinent.
     */
    public final void fillChoices() {
        for (CountryBody country : records) {
            if (!country.selectable) {
                continue;
            }
            Array<String> target;
            if (!country.solved) {
                if (country.continent.equals(correctContinent)) {
                    if (country.name.equals(correctAnswer)) {
                        continue;
                    }
                    target = sameContinentNames;
                } else {
                    if (!country.continent.equals(selectedCountry.neighbourContinent)) {
                        continue;
                    }
                    target = neighbourNames;
                }
            } else if (country.continent.equals(correctContinent)) {
                target = sameContinentSolvedNames;
            } else {
                if (!country.continent.equals(selectedCountry.neighbourContinent)) {
                    continue;
                }
                target = neighbourSolvedNames;
            }
            target.add(country.name);
        }
        // keep one slot for a neighbouring continent when there is one
        int limit = 3;
        // The neighbour slot exists only when the neighbour pools are non-empty; otherwise all
        // four names may come from the same continent. For example, a country with 10 unsolved
        // neighbours on its continent and some on the neighbour continent gets 2 same-continent
        // names and 1 neighbour name.
        if (neighbourNames.size + neighbourSolvedNames.size < 1) {
            limit = 4;
        }
        if (sameContinentNames.size > 0) {
            while (sameContinentNames.size > 0 && choiceNames.size < limit) {
                String name = pickedName = sameContinentNames.random();
                // Removing by identity works because the name is the very object just taken from
                // this pool, and it prevents the same name from being offered twice.
                sameContinentNames.removeValue(name, true);
                choiceNames.add(pickedName);
            }
        }
        while (choiceNames.size < limit) {
            if (sameContinentSolvedNames.size <= 0) {
                break;
            }
            String name = pickedName = sameContinentSolvedNames.random();
            sameContinentSolvedNames.removeValue(name, true);
            choiceNames.add(pickedName);
        }
        while (choiceNames.size < 4) {
            Array<String> source;
            if (neighbourNames.size > 0) {
                choiceNames.add(pickedName = neighbourNames.random());
                source = neighbourNames;
            } else {
                choiceNames.add(pickedName = neighbourSolvedNames.random());
                source = neighbourSolvedNames;
            }
            source.removeValue(pickedName, true);
        }
        // Each button takes a random remaining name, so the correct answer lands on a random
        // button.
        for (TextButton button : choiceButtons) {
            button.setText(pickedName = choiceNames.random());
            choiceNames.removeValue(pickedName, true);
        }
        stage.draw();
        showChoices();
    }

    @Override
    public void waitForAssets() {
        while (!gameScreen.assets.update()) {}
    }

    /**
     * Returns from the failed-country view to the panels: each panel slides back in, the shared
     * fail highlight is reset to the painted colour (stopping its blink because resultShown is set
     * again), and globe control is detached. The panel buttons unlock after 0.5 s.
     */
    public void hideResults() {
        highlightAttribute.color.set(Palette.paintedColor);
        inputRouter.detach(orbitController);
        resultShown = true;
        summaryRow.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(slideDistance, panelStartX, animDuration, Interpolation.pow2Out)));
        speedPanel.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-slideDistance, panelStartX, animDuration, Interpolation.pow2Out)));
        continentsPanel.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(slideDistance, panelStartX, animDuration, Interpolation.pow2Out)));
        discoverButton.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-slideDistance, panelStartX, animDuration, Interpolation.pow2Out)));
        returnButton.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(slideDistance, panelStartX, animDuration, Interpolation.pow2Out)));
        scoreContainer.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-slideDistance, panelStartX, animDuration, Interpolation.pow2Out)));
        progressTable.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-slideDistance, panelStartX, animDuration, Interpolation.pow2Out)));
        goldContainer.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-slideDistance, panelStartX, animDuration, Interpolation.pow2Out)));
        goldTable.addAction(Actions.sequence(Actions.delay(0.2F), Actions.moveBy(-slideDistance, panelStartX, animDuration, Interpolation.pow2Out)));
        SequenceAction unlock = Actions.sequence();
        unlock.addAction(Actions.delay(animDuration + 0.2F));
        unlock.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                discoverButton.setTouchable(Touchable.enabled);
                returnButton.setTouchable(Touchable.enabled);
            }
        }));
        stage.addAction(unlock);
    }

    @Override
    public void pause() {}

    /**
     * Adds the speed score and the perfect-race bonus to points, clamps the score at 7200, and
     * folds the race into the user's stored statistics.
     */
    public void saveResults() {
        // round(speed × 10) × 100 × 0.1 equals speed × 100: for example, 7.3 countries per minute
        // gives 730 points.
        int total = points + (int) (MathUtils.round(speed * 10.0F) * 100 * 0.1F);
        points = total;
        int fails = africaFails + asiaFails + australiaFails + europeFails + northAmericaFails + southAmericaFails;
        if (fails == 0 && africaSolved > 0 && asiaSolved > 0 && australiaSolved > 0 && europeSolved > 0
                && northAmericaSolved > 0 && southAmericaSolved > 0) {
            hasBonus = true;
            total += 2000;
            points = total;
        }
        points = MathUtils.clamp(points, 0, 7200);
        // Negative stored averages mean the user has no earlier race, so this race's value is used
        // directly. Otherwise each average is the mean of the old average and this race's value,
        // rounded half up; for example, 600 and 400 seconds give 500.0. A new high score also
        // records this race's speed and failure count.
        if ((queryResult = database.query("SELECT sbs_hscore_speed, sbs_avg_time, sbs_avg_speed, sbs_hscore_points, sbs_avg_fails, sbs_hscore_fails FROM users WHERE name = '"
                + userName.replace("'", "''") + "'")).next()) {
            float bestSpeed = queryResult.getFloat(0);
            float averageTime = queryResult.getFloat(1);
            float averageSpeed = queryResult.getFloat(2);
            int bestPoints = queryResult.getInt(3);
            float averageFails = queryResult.getFloat(4);
            int bestFails = queryResult.getInt(5);
            previousHighScore = bestPoints;
            int current = points;
            if (current > bestPoints) {
                bestSpeed = speed;
                newRecord = true;
                int partialFails = africaFails + asiaFails + australiaFails + europeFails + northAmericaFails;
                bestFails = southAmericaFails + partialFails;
                bestPoints = current;
            }
            float newAverageTime = averageTime < 0.0F ? (int) totalTime
                    : new BigDecimal((averageTime + totalTime) * 0.5F).setScale(1, 4).floatValue();
            float newAverageSpeed = averageSpeed < 0.0F ? speed
                    : new BigDecimal((averageSpeed + speed) * 0.5F).setScale(2, 4).floatValue();
            float newAverageFails = averageFails < 0.0F
                    ? africaFails + asiaFails + australiaFails + europeFails + northAmericaFails + southAmericaFails
                    : new BigDecimal((averageFails + africaFails + asiaFails + australiaFails + europeFails + northAmericaFails
                            + southAmericaFails) * 0.5F).setScale(2, 4).floatValue();
            // A medal is counted by speed band: gold from 15, silver from 10 to below 15, bronze
            // from 5 to below 10. The race's points are also added to the user's overall total.
            database.execute("UPDATE users SET sbs_over = 1, sbs_completed = sbs_completed + 1, sbs_hscore_points = "
                    + bestPoints + ", sbs_hscore_speed = " + bestSpeed + ", sbs_avg_time = " + newAverageTime
                    + ", sbs_avg_speed = " + newAverageSpeed + ", sbs_gold = sbs_gold + " + (speed >= 15.0F ? 1 : 0)
                    + ", sbs_silver = sbs_silver + " + (speed >= 10.0F && speed < 15.0F ? 1 : 0)
                    + ", sbs_bronze = sbs_bronze + " + (speed >= 5.0F && speed < 10.0F ? 1 : 0)
                    + ", sbs_unfailing = sbs_unfailing + " + (hasBonus ? 1 : 0) + ", sbs_points = " + points
                    + ", sbs_avg_fails = " + newAverageFails + ", points = points + " + points + ", sbs_hscore_fails = "
                    + bestFails + " WHERE name = '" + userName.replace("'", "''") + "'");
        }
    }

    @Override
    public void resize(int width, int height) {
        // Updates the screen size and both camera viewports. The layout fields computed at
        // construction are not recalculated. The background is rebuilt only once the skin is
        // loaded, because createBackground reads a region from it.
        screenWidth = Gdx.graphics.getWidth();
        screenHeight = Gdx.graphics.getHeight();
        float viewportWidth = worldCamera.viewportWidth = width;
        float viewportHeight = worldCamera.viewportHeight = height;
        worldCamera.update();
        hudCamera.viewportWidth = viewportWidth;
        hudCamera.viewportHeight = viewportHeight;
        hudCamera.update();
        if (gameScreen.assets.isLoaded("skins/sbs/sbs-skin.json")) {
            createBackground(width, height);
        }
        stage.getViewport().update(width, height, true);
    }

    /**
     * Restores full opacity with a zero-length fade applied by act, then drops any running blink
     * and hides the label. This way the next message starts fully opaque.
     */
    public void hideLastLabel() {
        lastLabel.addAction(Actions.fadeIn(0.0F));
        lastLabel.act(0.01F);
        lastLabel.clearActions();
        lastLabel.setVisible(false);
    }

    @Override
    public void show() {
        // Prepares everything render needs and then decides how the race starts: straight to
        // results, on the last country, or browsing with the globe spinning.
        labelOffset = (int) gameScreen.fonts.regular.getLineHeight();
        infoTextX = panelCenter.x;
        infoTextY = panelCenter.y + gameScreen.fonts.large.getLineHeight() * 0.5F;
        Array<String> continents = new Array<>(6);
        continents.add("eu");
        continents.add("as");
        continents.add("af");
        continents.add("na");
        continents.add("sa");
        continents.add("au");
        currentContinent = continents.random();
        (preferences = Settings.instance).load();
        (hudCamera = new OrthographicCamera(screenWidth, screenHeight)).position.set(0.0F, 0.0F, 0.0F);
        hudCamera.setToOrtho(true);
        hudCamera.update();
        batchOutput = new SpriteBatch();
        (backgroundBatch = new SpriteBatch()).disableBlending();
        TextureAtlas atlas = gameScreen.skin.getAtlas();
        Array<TextureAtlas.AtlasRegion> diceFrames = atlas.findRegions("dice");
        // 30 frames per second, looping.
        diceAnimation = new Animation<>(0.033333335F, diceFrames, Animation.PlayMode.LOOP);
        Array<TextureAtlas.AtlasRegion> focusFrames = atlas.findRegions("focus-on");
        TextureAtlas.AtlasRegion lastFrame = focusFrames.get(focusFrames.size - 1);
        // hold the last frame of the focus animation
        for (int i = 0; i < 30; i++) {
            focusFrames.add(lastFrame);
        }
        for (TextureRegion frame : focusFrames) {
            frame.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
        focusAnimation = new Animation<>(0.033333335F, focusFrames, Animation.PlayMode.LOOP);
        (speedArrow = new Sprite(gameScreen.skin.getRegion("speed"))).setAlpha(0.8F);
        speedometerAspect = speedArrow.getHeight() / speedArrow.getWidth();
        // The HUD dial is 0.3 screen widths wide and sits below the icon row, two text rows and
        // one dial height. The pivot rules match renderSpeedometer, with smaller 0.04-width
        // arrows.
        Vector2 center = new Vector2(screenWidth * 0.5F,
                screenHeight - smallGap * 5 - iconHeight - rowHeight * 2 - screenWidth * 0.3F * speedometerAspect);
        speedArrow.setSize(screenWidth * 0.3F, screenWidth * 0.3F * speedometerAspect);
        speedArrow.setCenter(center.x, center.y);
        walkmanArrow = new Sprite(gameScreen.skin.getRegion("walkman-arrow"));
        carArrow = new Sprite(gameScreen.skin.getRegion("car-arrow"));
        planeArrow = new Sprite(gameScreen.skin.getRegion("plane-arrow"));
        rocketArrow = new Sprite(gameScreen.skin.getRegion("rocket-arrow"));
        currentArrow = speed < 5.0F ? walkmanArrow : speed < 10.0F ? carArrow : speed < 15.0F ? planeArrow : rocketArrow;
        arrowList.add(walkmanArrow);
        arrowList.add(carArrow);
        arrowList.add(planeArrow);
        arrowList.add(rocketArrow);
        float outerOffset = speedArrow.getWidth() * 1.28F;
        float innerOffset = speedArrow.getWidth() * 1.51F;
        for (Sprite arrow : arrowList) {
            float aspect = arrow.getHeight() / arrow.getWidth();
            arrow.setSize(screenWidth * 0.04F, screenWidth * 0.04F * aspect);
            arrow.setOriginCenter();
            float originY = arrow.getOriginY() - innerOffset;
            arrow.setOrigin(arrow.getOriginX(), originY);
            arrow.setCenter(center.x, center.y - (outerOffset - innerOffset));
            // A new race starts at speed 0, so every arrow starts at 20 degrees.
            arrow.setRotation(20.0F - MathUtils.clamp(speed, 0.0F, 20.5F) * 2.0F);
        }
        // Must follow the speedometerAspect computation above, and precede the tutorial checks
        // below that rely on leftBorder.
        buildHud();
        modelBatch = new ModelBatch();
        gameScreen.fonts.regular.setColor(Palette.labelColor);
        (worldCamera = new PerspectiveCamera(67.0F, screenWidth, screenHeight)).position.set(33.0F, 53.0F, -53.0F);
        worldCamera.lookAt(0.0F, 0.0F, 0.0F);
        worldCamera.near = 0.1F;
        worldCamera.update();
        orbitController = new OrbitCameraController(this, worldCamera);
        GameScreenInputListener listener = gestureListener = new RaceInputListener(this);
        InputRouter router = inputRouter = new InputRouter(stage, listener, orbitController);
        Gdx.input.setInputProcessor(router);
        // Keeps the starting view direction but moves the camera to twice the globe radius, then
        // sets a zoom target of 0.75 radius.
        worldCamera.position.nor().scl(orbitController.globeRadius * 2.0F);
        worldCamera.update();
        orbitController.updateCamera();
        orbitController.setZoomTarget(orbitController.globeRadius * 0.75F);
        // Round hit areas around the dice (radius 0.4 panel) and the timer panel (radius 0.3
        // panel), in y-up pixels.
        diceHitArea = new HitArea(hitPanelCenter, panelSize * 0.4F);
        panelHitArea = new HitArea(panelCenter, panelSize * 0.3F);
        Gdx.gl.glEnable(32823);
        Gdx.gl.glPolygonOffset(1.0F, 1.0F);
        Gdx.gl.glViewport(0, 0, screenWidth, screenHeight);
        Gdx.gl.glEnable(34370);
        Gdx.gl.glLineWidth(1.0F);
        // An empty collision world means every country was already solved when the screen opened,
        // so the race goes straight to saving and results.
        if (collisionWorld.getCollisionObjectArray().size() == 0) {
            resetTimerDisplay();
            saveResults();
            inputRouter.detach(orbitController);
            autoSelectLabel.clearActions();
            answerTable.setVisible(false);
            finished = true;
            showResults();
        } else if (africaLeft + asiaLeft + australiaLeft + europeLeft + northAmericaLeft + southAmericaLeft == 1) {
            GameScreen6.Sounds sounds = gameScreen.sounds;
            sounds.loop(sounds.lastCountry);
            lastLabel.setText(gameScreen.bundle.get("LAST"));
            lastLabel.addAction(Actions.sequence(Actions.fadeIn(0.0F), Actions.show(), Actions.delay(2.25F),
                    Actions.fadeOut(2.25F), Actions.hide()));
            selectNext();
        } else {
            orbitController.autoRotate = true;
        }
        // Tutorial timeline: the left border blinks and the tint fades in; after about 7 s the
        // text switches to the second hint, aligned right, and the right border blinks; the tint
        // fades out 7 s after that. At 15 s the tutorial is stored as seen and the normal hints
        // return.
        if (leftBorder != null) {
            autoSelectLabel.clearActions();
            autoSelectLabel.addAction(Actions.fadeOut(0.0F));
            leftBorder.addAction(BlinkEffects.create(BlinkEffects.Type.DISAPPEAR_SOFT_BLINK));
            tintTable.addAction(Actions.sequence(Actions.fadeOut(0.0F), Actions.run(new Runnable() {
                @Override
                public void run() {
                    tintTable.setVisible(true);
                }
            }), Actions.fadeIn(1.0F)));
            controlLabel.addAction(Actions.sequence(Actions.delay(6.0F), Actions.fadeOut(1.0F), Actions.run(new Runnable() {
                @Override
                public void run() {
                    controlLabel.setText(gameScreen.bundle.get("in_game_control_label_2"));
                    controlLabel.setAlignment(16);
                    controlLabel.addAction(Actions.sequence(Actions.fadeIn(1.0F), Actions.delay(6.0F)));
                    tintTable.addAction(Actions.sequence(Actions.delay(7.0F), Actions.fadeOut(1.0F)));
                    rightBorder.setVisible(true);
                    rightBorder.addAction(BlinkEffects.create(BlinkEffects.Type.DISAPPEAR_SOFT_BLINK));
                }
            })));
            hintLabel.addAction(Actions.sequence(Actions.delay(15.0F), Actions.run(new Runnable() {
                @Override
                public void run() {
                    Settings prefs = preferences;
                    prefs.tutorialShown = true;
                    prefs.save();
                    hintLabel.setVisible(true);
                    autoSelectLabel.addAction(BlinkEffects.create(BlinkEffects.Type.DISAPPEAR_SLOW_BLINK));
                }
            })));
        }
    }

    /**
     * The time and the clock picture swap every 5 s with 0.5 s fades. The two endless loops are
     * opposite, so one fades out while the other fades in, with an 11 s period.
     */
    public void startTimerBlink() {
        timerTable.addAction(Actions.fadeIn(0.0F));
        clockTable.addAction(Actions.fadeOut(0.0F));
        timerTable.addAction(Actions.forever(Actions.sequence(Actions.delay(5.0F), Actions.fadeOut(0.5F), Actions.delay(5.0F), Actions.fadeIn(0.5F))));
        clockTable.addAction(Actions.forever(Actions.sequence(Actions.delay(5.0F), Actions.fadeIn(0.5F), Actions.delay(5.0F), Actions.fadeOut(0.5F))));
    }

    /**
     * The background square is as wide as the screen diagonal, so it covers the screen at any
     * rotation angle. At 1080 by 1920 the size is 2202, the origin is (1101, 1101) and the
     * position is (-561, -141). When the skin region is larger, a centred crop of that size is
     * used; otherwise the whole region is stretched.
     */
    public void createBackground(int width, int height) {
        // the background is rotated, so it has to cover the screen diagonal
        int diagonal = (int) Math.floor(Math.sqrt(width * width + height * height));
        backgroundSize = diagonal;
        backgroundOriginX = diagonal / 2;
        backgroundOriginY = diagonal / 2;
        backgroundX = (int) (0.0F - (diagonal - width) / 2.0F);
        backgroundY = (int) (0.0F - (diagonal - height) / 2.0F);
        int regionSize = gameScreen.skin.getRegion("space_square").getRegionWidth();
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
        backgroundRegion = new TextureRegion(gameScreen.skin.getRegion("space_square"), regionX, regionY, regionWidth, regionHeight);
    }

    @Override
    public void selectNext() {
        GameScreen6.Sounds sounds = gameScreen.sounds;
        sounds.play(sounds.select);
        orbitController.allowPan = false;
        CountryBody next = null;
        for (CountryBody country : records) {
            if (country.collisionObject != null && country.continent.equals(currentContinent)) {
                next = country;
                break;
            }
        }
        if (next == null) {
            for (CountryBody country : records) {
                if (country.collisionObject != null) {
                    next = country;
                    break;
                }
            }
        }
        if (next != null) {
            selectCountry(next.collisionObject);
            focusSelected();
            fillChoices();
        }
    }

    /**
     * Resets every button's style and slides it in from its side, staggered by index. Each button
     * starts one screen width plus padding beyond its final x (padding) and then moves back by
     * that width.
     */
    public final void showChoices() {
        int index = 0;
        buttonsLocked = false;
        for (TextButton button : choiceButtons) {
            button.clearActions();
            int side = index % 2;
            float startX = slideDistance;
            if (side == 0) {
                startX = -startX;
            }
            button.setPosition(startX + padding, button.getY());
            button.getStyle().up = gameScreen.choiceUp;
            button.getStyle().checked = gameScreen.choiceUp;
            button.setVisible(true);
            button.getStyle().fontColor = Color.WHITE;
            float moveX = side == 0 ? slideDistance : -slideDistance;
            button.addAction(Actions.sequence(Actions.delay(slideStagger * index * animDuration),
                    Actions.moveBy(moveX, panelStartX, animDuration, Interpolation.pow2Out)));
            index++;
        }
        SequenceAction unlock = Actions.sequence();
        // Enables taps when the last button arrives: 0.3 + 3 × 0.2 × 0.3 = 0.48 s.
        unlock.addAction(Actions.delay(animDuration + slideStagger * 3.0F * animDuration));
        unlock.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                for (TextButton button : choiceButtons) {
                    button.setTouchable(Touchable.enabled);
                }
            }
        }));
        stage.addAction(unlock);
    }

    /**
     * Builds the result screen and schedules its whole timeline on stage actions: title and
     * fireworks, an optional award for a perfect race, sliding panels with point count-ups, a
     * record message, and finally the two buttons. Everything is keyed to panelDelay, which is
     * 10.5 s with the bonus and 5 s without it.
     */
    public void showResults() {
        resultShown = true;
        finishing = true;
        (resultFrame = new Container<>()).setFillParent(true);
        rootStack.addActor(resultFrame);
        resultFrame.setVisible(false);
        (resultTable = new Table()).columnDefaults(0).width(contentWidth);
        resultTable.setFillParent(true);
        rootStack.addActor(resultTable);
        (titleLabel = new Label(gameScreen.bundle.get("PAINTED"), gameScreen.skin, "huge")).setAlignment(1);
        resultTable.add(titleLabel).height(titleHeight).padTop(padding + smallGap * 2).padBottom(gap).expandX().fill();
        resultTable.row();
        (summaryRow = new Table()).setBackground(gameScreen.skin.getDrawable("tint-125"));
        resultTable.add(summaryRow).padBottom(gap).fillX();
        int time = (int) totalTime;
        seconds = time;
        minutes = time / 60 % 60;
        hours = time / 3600;
        seconds = time % 60;
        String timeString;
        if (hours == 0) {
            timeString = String.format("%2$02d:%3$02d", hours, minutes, seconds);
        } else {
            timeString = String.format("%1$d:%2$02d:%3$02d", hours, minutes, seconds);
        }
        // The bundle message receives the last digit of the count; for example, 23 countries pass
        // 3.
        int lastDigit = solvedCount % 10;
        summaryRow.add(new Label(solvedCount + "   ", gameScreen.skin, "caps-soft")).height(rowHeight).padTop(padding).right().expandX();
        summaryRow.add(new Label(gameScreen.bundle.format("COUNTRIES_IN", Integer.valueOf(lastDigit)), gameScreen.skin, "caps-shine"))
                .height(rowHeight).padTop(padding);
        summaryRow.add(new Label("   " + timeString, gameScreen.skin, "caps-soft")).height(rowHeight).padTop(padding).left().expandX();
        summaryRow.row();
        Container summaryLine = new Container<>();
        summaryLine.setBackground(gameScreen.skin.getDrawable("cyan"));
        summaryRow.add(summaryLine).height(smallGap).colspan(3).expandX().fill().padTop(padding);
        resultTable.row();
        (speedPanel = new Table()).setBackground(gameScreen.skin.getDrawable("tint-125"));
        resultTable.add(speedPanel).padBottom(gap).expandY().fill();
        speedPanel.add().expandY();
        speedPanel.row();
        // The dial picture is rendered once and kept in frameBuffer for disposal.
        FrameBuffer buffer = frameBuffer = renderSpeedometer();
        Image speedometer = new Image(buffer.getColorBufferTexture());
        speedometer.setScaling(Scaling.fit);
        speedPanel.add(speedometer).colspan(3).width(contentHeight).height(mapHeight);
        speedPanel.row();
        Table averageTable = new Table();
        speedPanel.add(averageTable).expandX().right();
        averageTable.add(new Label(gameScreen.bundle.get("AVERAGE"), gameScreen.skin, "small-shine")).height(rowHeight).right();
        averageTable.row();
        averageTable.add(new Label(gameScreen.bundle.get("RACE_SPEED"), gameScreen.skin, "small-shine")).height(rowHeight).right();
        Label speedLabel = new Label(String.format("%.1f", Float.valueOf(speed)), gameScreen.skin, "huge");
        speedLabel.setColor(Palette.accentColor);
        speedPanel.add(speedLabel).height(screenHeight / 16).right().spaceRight(padding).spaceLeft(padding);
        Table unitTable = new Table();
        speedPanel.add(unitTable).expandX().left();
        unitTable.add(new Label(gameScreen.bundle.get("COUNTRIES"), gameScreen.skin, "small-shine")).height(rowHeight).left();
        unitTable.row();
        unitTable.add(new Label(gameScreen.bundle.get("PER_MINUTE"), gameScreen.skin, "small-shine")).height(rowHeight).left();
        speedPanel.row();
        speedPanel.add().expandY();
        speedPanel.row();
        Container speedLine = new Container<>();
        speedLine.setBackground(gameScreen.skin.getDrawable("cyan"));
        speedPanel.add(speedLine).height(smallGap).colspan(3).expandX().fill();
        speedPanel.row();
        resultTable.row();
        (continentsPanel = new Table()).setBackground(gameScreen.skin.getDrawable("tint-125"));
        resultTable.add(continentsPanel).height(screenHeight / 10).fill();
        continentsPanel.add().colspan(9).expandY();
        continentsPanel.row().space(screenWidth * 0.02F);
        continentsPanel.add().height(screenHeight / 15).expandX();
        float iconSize = screenHeight / 24;
        Label africaIcon = new Label("E", gameScreen.skin, "icons");
        africaIcon.setColor(africaPerfect ? Palette.africaColor : Palette.dimColor);
        continentsPanel.add(africaIcon).height(iconSize).pad(smallGap);
        Label asiaIcon = new Label("F", gameScreen.skin, "icons");
        asiaIcon.setColor(asiaPerfect ? Palette.asiaColor : Palette.dimColor);
        continentsPanel.add(asiaIcon).height(iconSize).pad(smallGap);
        Label australiaIcon = new Label("G", gameScreen.skin, "icons");
        australiaIcon.setColor(australiaPerfect ? Palette.australiaColor : Palette.dimColor);
        continentsPanel.add(australiaIcon).height(iconSize).pad(smallGap);
        Container container = bonusContainer = new Container<>();
        continentsPanel.add(container).height(screenHeight / 15).width(screenHeight / 15).padRight(gap).padLeft(gap);
        (bigIcon = new Label("d", gameScreen.skin, "big-icons")).setColor(hasBonus ? Palette.goldColor : Palette.dimColor);
        bonusContainer.setActor(bigIcon);
        Label europeIcon = new Label("H", gameScreen.skin, "icons");
        europeIcon.setColor(europePerfect ? Palette.europeIconColor : Palette.dimColor);
        continentsPanel.add(europeIcon).height(iconSize).pad(smallGap);
        Label northAmericaIcon = new Label("I", gameScreen.skin, "icons");
        northAmericaIcon.setColor(northAmericaPerfect ? Palette.northAmericaColor : Palette.dimColor);
        continentsPanel.add(northAmericaIcon).height(iconSize).pad(smallGap);
        Label southAmericaIcon = new Label("J", gameScreen.skin, "icons");
        southAmericaIcon.setColor(southAmericaPerfect ? Palette.southAmericaColor : Palette.dimColor);
        continentsPanel.add(southAmericaIcon).height(iconSize).pad(smallGap);
        continentsPanel.add().height(screenHeight / 15).expandX();
        continentsPanel.row();
        continentsPanel.add().colspan(9).expandY();
        continentsPanel.row();
        Container continentsLine = new Container<>();
        continentsLine.setBackground(gameScreen.skin.getDrawable("cyan"));
        continentsPanel.add(continentsLine).height(smallGap).colspan(9).expandX().fill();
        continentsPanel.row();
        resultTable.row();
        String discoverKey;
        if (africaFails + asiaFails + australiaFails + europeFails + northAmericaFails + southAmericaFails == 0) {
            discoverKey = "DISCOVER";
        } else {
            discoverKey = "SEE_FAILS";
        }
        String discoverText = gameScreen.bundle.get(discoverKey);
        (discoverButton = new TextButton(discoverText, gameScreen.skin, "cyan-caps")).addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                GameScreen6.Sounds sounds = gameScreen.sounds;
                sounds.play(sounds.click);
                if (preferences.vibrationEnabled) {
                    Gdx.input.vibrate(75);
                }
                showFails();
            }
        });
        resultTable.add(discoverButton).height(screenHeight / 12).fillX().padTop(gap);
        resultTable.row();
        (returnButton = new TextButton(gameScreen.bundle.get("RETURN_MENU"), gameScreen.skin, "red-caps")).addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (preferences.vibrationEnabled) {
                    Gdx.input.vibrate(75);
                }
                gameScreen.screenEvents.onLeave();
                returnToMenu();
            }
        });
        resultTable.add(returnButton).height(screenHeight / 12).fillX().padTop(gap);
        resultTable.row();
        scoreContainer.setBackground(gameScreen.skin.getDrawable("gold-border"));
        resultTable.add(scoreContainer).height(screenHeight / 12).expandX().fill().padTop(gap).padBottom(gap);
        // Two draws lay out the table so that scoreContainer has real coordinates; the overlays
        // below copy its bounds.
        stage.draw();
        stage.draw();
        stage.addActor(progressTable);
        progressTable.setBounds(scoreContainer.getX(), scoreContainer.getY(), scoreContainer.getWidth(), scoreContainer.getHeight());
        // The knob texture is one pixel wide and as tall as the score box, so the filled part of
        // the bar is a solid band. It is kept in disposables.
        Pixmap pixmap = new Pixmap(1, (int) scoreContainer.getHeight(), Pixmap.Format.RGBA8888);
        Color gold = Palette.goldColor;
        pixmap.setColor(gold);
        pixmap.fill();
        Texture knobTexture = new Texture(pixmap);
        disposables.add(knobTexture);
        TextureRegionDrawable knob = new TextureRegionDrawable(new TextureRegion(knobTexture));
        pixmap.dispose();
        ProgressBar.ProgressBarStyle barStyle = new ProgressBar.ProgressBarStyle();
        barStyle.knobBefore = knob;
        ProgressBar bar = progressBar = new ProgressBar(0.0F, 7200.0F, 1.0F, false, barStyle);
        progressTable.add(bar).expandX().fill();
        // The bar starts at displayedPoints, which does not yet include speed points or the race
        // bonus. The count-ups below add those with a 2 s animation.
        progressBar.setValue(MathUtils.clamp(displayedPoints, 0, 7200));
        displayedProgress = MathUtils.clamp(displayedPoints, 0, 7200);
        goldContainer.setBackground(gameScreen.skin.getDrawable("gold"));
        goldContainer.addAction(Actions.alpha(0.5F));
        resultTable.addActor(goldContainer);
        // previous high score as a shadow behind the progress bar
        goldContainer.setBounds(scoreContainer.getX(), scoreContainer.getY(),
                scoreContainer.getWidth() * previousHighScore / 7200.0F, scoreContainer.getHeight());
        goldContainer.toBack();
        stage.addActor(goldTable);
        goldTable.setBounds(scoreContainer.getX(), scoreContainer.getY(), scoreContainer.getWidth(), scoreContainer.getHeight());
        goldTable.toFront();
        goldTable.add().expandX();
        Stack coinStack = new Stack();
        Label coinBack = new Label("B", gameScreen.skin, "big-icons");
        coinBack.setColor(gold);
        coinBack.setAlignment(1);
        coinStack.add(coinBack);
        Label coinSymbol = new Label("$", gameScreen.skin, "big-icons");
        coinSymbol.setColor(Palette.coinSymbolColor);
        coinSymbol.setAlignment(1);
        coinSymbol.toFront();
        coinStack.add(coinSymbol);
        goldTable.add(coinStack).height(screenHeight / 16).width(screenHeight / 16).padRight(screenWidth / 50);
        Label pointsText = pointsValueLabel = new Label("" + points, gameScreen.skin, "caps");
        goldTable.add(pointsText);
        goldTable.add().expandX();
        Table bonusRow = new Table();
        stage.addActor(bonusRow);
        bonusRow.setBounds(scoreContainer.getX(), scoreContainer.getY(), scoreContainer.getWidth(), scoreContainer.getHeight());
        bonusRow.toFront();
        bonusLabel = new Label("+200", gameScreen.skin, "caps");
        bonusRow.right();
        bonusRow.add(bonusLabel).padRight(gap);
        bonusLabel.setVisible(false);
        buildFinishButtons();
        resultFrame.setBackground(gameScreen.skin.getDrawable("green-fat-border"));
        Color green = Palette.australiaColor;
        titleLabel.setColor(green);
        if (speed >= 15.0F) {
            speedLabel.setColor(green);
        } else {
            speedLabel.setColor(speed >= 10.0F ? Palette.africaColor : speed >= 5.0F ? Palette.southAmericaColor : Palette.northAmericaColor);
        }
        stage.draw();
        discoverButton.setTouchable(Touchable.disabled);
        returnButton.setTouchable(Touchable.disabled);
        // panels start outside the screen and slide in
        summaryRow.setPosition(slideDistance + gap * 2, summaryRow.getY());
        speedPanel.setPosition(-slideDistance + gap * 2, speedPanel.getY());
        continentsPanel.setPosition(slideDistance + gap * 2, continentsPanel.getY());
        discoverButton.setPosition(-slideDistance + gap * 2, discoverButton.getY());
        returnButton.setPosition(slideDistance + gap * 2, returnButton.getY());
        scoreContainer.setPosition(-slideDistance + gap * 2, scoreContainer.getY());
        progressTable.setPosition(-slideDistance + gap * 2, scoreContainer.getY());
        goldContainer.setPosition(-slideDistance + gap * 2, scoreContainer.getY());
        goldTable.setPosition(-slideDistance + gap * 2, scoreContainer.getY());
        returnMenuButton.setPosition(returnMenuButton.getX(), returnMenuButton.getY() + screenHeight / 12 + padding);
        showResultButton.setPosition(showResultButton.getX(), showResultButton.getY() - screenHeight / 12 - padding);
        float iconTargetY = screenHeight * 0.75F;
        // Half the distance from the icon row's centre to 75% of screen height.
        float iconShift = (iconTargetY - iconTable.getY() - iconTable.getHeight() * 0.5F) * 0.5F;
        resultTable.addAction(Actions.fadeOut(0.0F));
        stage.draw();
        resetTimerDisplay();
        timerTable.addAction(Actions.sequence(Actions.delay(-0.5F), Actions.fadeOut(0.5F), Actions.hide()));
        bottomPanel.addAction(Actions.sequence(Actions.delay(-0.5F), Actions.fadeOut(0.5F), Actions.hide()));
        statsTable.addAction(Actions.sequence(Actions.delay(-0.5F), Actions.fadeOut(0.5F), Actions.hide()));
        if (hasBonus) {
            iconTable.addAction(Actions.sequence(Actions.delay(-1.0F), Actions.moveBy(0.0F, iconShift, 1.0F)));
        } else {
            iconTable.addAction(Actions.sequence(Actions.delay(-1.0F), Actions.moveBy(0.0F, iconShift, 1.0F), Actions.delay(3.5F),
                    Actions.fadeOut(1.0F), Actions.hide()));
        }
        resultTable.addAction(Actions.sequence(Actions.delay(0.0F), Actions.run(new Runnable() {
            @Override
            public void run() {
                resultFrame.setVisible(true);
                GameScreen6.Sounds sounds = gameScreen.sounds;
                sounds.play(sounds.fanfare);
            }
        }), Actions.fadeIn(1.0F), Actions.run(new Runnable() {
            @Override
            public void run() {
                // fireworks in the continent colours
                float[] colors0 = ((ParticleEmitter) gameScreen.fireworks.getEmitters().get(0)).getTint().getColors();
                Color africa = Palette.africaColor;
                colors0[0] = MathUtils.clamp(africa.r + 0.1F, 0.0F, 1.0F);
                colors0[1] = MathUtils.clamp(africa.g + 0.1F, 0.0F, 1.0F);
                colors0[2] = MathUtils.clamp(africa.b + 0.1F, 0.0F, 1.0F);
                float[] colors1 = ((ParticleEmitter) gameScreen.fireworks.getEmitters().get(1)).getTint().getColors();
                Color asia = Palette.asiaColor;
                colors1[0] = MathUtils.clamp(asia.r + 0.1F, 0.0F, 1.0F);
                colors1[1] = MathUtils.clamp(asia.g + 0.1F, 0.0F, 1.0F);
                colors1[2] = MathUtils.clamp(asia.b + 0.1F, 0.0F, 1.0F);
                float[] colors2 = ((ParticleEmitter) gameScreen.fireworks.getEmitters().get(2)).getTint().getColors();
                Color australia = Palette.australiaColor;
                colors2[0] = MathUtils.clamp(australia.r + 0.1F, 0.0F, 1.0F);
                colors2[1] = MathUtils.clamp(australia.g + 0.1F, 0.0F, 1.0F);
                colors2[2] = MathUtils.clamp(australia.b + 0.1F, 0.0F, 1.0F);
                float[] colors3 = ((ParticleEmitter) gameScreen.fireworks.getEmitters().get(3)).getTint().getColors();
                Color europe = Color.CYAN;
                colors3[0] = MathUtils.clamp(europe.r + 0.1F, 0.0F, 1.0F);
                colors3[1] = MathUtils.clamp(europe.g + 0.1F, 0.0F, 1.0F);
                colors3[2] = MathUtils.clamp(europe.b + 0.1F, 0.0F, 1.0F);
                float[] colors4 = ((ParticleEmitter) gameScreen.fireworks.getEmitters().get(4)).getTint().getColors();
                Color northAmerica = Palette.northAmericaColor;
                colors4[0] = MathUtils.clamp(northAmerica.r + 0.1F, 0.0F, 1.0F);
                colors4[1] = MathUtils.clamp(northAmerica.g + 0.1F, 0.0F, 1.0F);
                colors4[2] = MathUtils.clamp(northAmerica.b + 0.1F, 0.0F, 1.0F);
                float[] colors5 = ((ParticleEmitter) gameScreen.fireworks.getEmitters().get(5)).getTint().getColors();
                Color southAmerica = Palette.southAmericaColor;
                colors5[0] = MathUtils.clamp(southAmerica.r + 0.1F, 0.0F, 1.0F);
                colors5[1] = MathUtils.clamp(southAmerica.g + 0.1F, 0.0F, 1.0F);
                colors5[2] = MathUtils.clamp(southAmerica.b + 0.1F, 0.0F, 1.0F);
                gameScreen.fireworks.start();
            }
        }), Actions.delay(3.5F), Actions.run(new Runnable() {
            @Override
            public void run() {
                gameScreen.screenEvents.onResults();
            }
        })));
        if (hasBonus) {
            // The icons are copied first so that actions can be added without iterating the
            // table's live child list. Each icon converges on the screen centre, rises and hides,
            // and at 5.7 s the award appears and grows to 2.5 times its size.
            Array<Actor> icons = new Array<>(12);
            for (Actor child : iconTable.getChildren()) {
                icons.add(child);
            }
            for (Actor icon : icons) {
                icon.addAction(Actions.sequence(Actions.delay(4.5F),
                        Actions.moveBy(screenWidth / 2 - iconTable.getX() - icon.getX(1), iconShift, 1.2F, Interpolation.pow2In),
                        Actions.hide()));
            }
            TextureRegion region = gameScreen.skin.getRegion("graduate_award");
            float aspect = region.getRegionWidth() * 1.0F / region.getRegionHeight();
            float awardHeight = screenHeight / 24;
            Image award = new Image(gameScreen.skin, "graduate_award");
            award.setColor(Palette.goldColor);
            award.setHeight(awardHeight);
            award.setWidth(awardHeight * aspect);
            award.setOrigin(1);
            award.setVisible(false);
            hudTable.addActor(award);
            award.setPosition(screenWidth / 2, iconTargetY, 1);
            Action[] awardSteps = new Action[8];
            awardSteps[0] = Actions.delay(5.7F);
            awardSteps[1] = Actions.run(new Runnable() {
                @Override
                public void run() {
                    GameScreen6.Sounds sounds = gameScreen.sounds;
                    sounds.play(sounds.fanfare);
                }
            });
            awardSteps[2] = Actions.show();
            float centerX = screenWidth * 0.5F;
            float centerY = screenHeight * 0.5F;
            awardSteps[3] = Actions.parallel(Actions.moveToAligned(centerX, centerY, 1, 1.2F, Interpolation.pow5Out),
                    Actions.scaleTo(2.5F, 2.5F, 1.2F, Interpolation.pow5Out));
            awardSteps[4] = Actions.run(new Runnable() {
                @Override
                public void run() {
                    gameScreen.awardEffect.start();
                }
            });
            awardSteps[5] = Actions.delay(2.1F);
            awardSteps[6] = Actions.fadeOut(1.5F);
            awardSteps[7] = Actions.hide();
            award.addAction(Actions.sequence(awardSteps));
        }
        float panelDelay = 4.5F + (hasBonus ? 6.0F : 0.5F);
        summaryRow.addAction(Actions.sequence(Actions.delay(panelDelay), Actions.run(new Runnable() {
            @Override
            public void run() {
                GameScreen6.Sounds sounds = gameScreen.sounds;
                sounds.play(sounds.swipe);
            }
        }), Actions.moveBy(-slideDistance, panelStartX, animDuration, Interpolation.pow2Out)));
        scoreContainer.addAction(Actions.sequence(Actions.delay(panelDelay), Actions.moveBy(slideDistance, panelStartX, animDuration, Interpolation.pow2Out)));
        progressTable.addAction(Actions.sequence(Actions.delay(panelDelay), Actions.moveBy(slideDistance, panelStartX, animDuration, Interpolation.pow2Out)));
        goldContainer.addAction(Actions.sequence(Actions.delay(panelDelay), Actions.moveBy(slideDistance, panelStartX, animDuration, Interpolation.pow2Out)));
        goldTable.addAction(Actions.sequence(Actions.delay(panelDelay), Actions.moveBy(slideDistance, panelStartX, animDuration, Interpolation.pow2Out)));
        // Two seconds after the first panels, the speed panel enters and the speed points (speed ×
        // 100) are counted onto the bar over 2 s.
        speedPanel.addAction(Actions.sequence(Actions.delay(panelDelay + 2.0F), Actions.run(new Runnable() {
            @Override
            public void run() {
                GameScreen6.Sounds sounds = gameScreen.sounds;
                sounds.play(sounds.swipe);
            }
        }), Actions.moveBy(slideDistance, panelStartX, animDuration, Interpolation.pow2Out), Actions.run(new Runnable() {
            @Override
            public void run() {
                GameScreen6.Sounds sounds = gameScreen.sounds;
                sounds.loop(sounds.counting);
                displayedPoints = MathUtils.clamp(displayedPoints + (int) (MathUtils.round(speed * 10.0F) * 100 * 0.1F), 0, 7200);
                bonusLabel.setText("+" + (int) (MathUtils.round(speed * 10.0F) * 100 * 0.1F));
                bonusLabel.addAction(Actions.sequence(Actions.fadeOut(0.0F), Actions.show(), Actions.fadeIn(0.5F)));
                progressBar.setAnimateDuration(2.0F);
                progressBar.setValue(displayedPoints);
                displayedProgress = displayedPoints;
            }
        }), Actions.delay(2.0F), Actions.run(new Runnable() {
            @Override
            public void run() {
                GameScreen6.Sounds sounds = gameScreen.sounds;
                sounds.stop(sounds.counting);
                bonusLabel.addAction(Actions.sequence(Actions.fadeOut(0.5F), Actions.hide()));
            }
        })));
        if (hasBonus) {
            // At panelDelay + 6 the continents panel enters. With the bonus, the badge then blinks
            // in and 2000 points are counted on; the total stays capped at 7200.
            continentsPanel.addAction(Actions.sequence(Actions.delay(panelDelay + 6.0F), Actions.run(new Runnable() {
                @Override
                public void run() {
                    GameScreen6.Sounds sounds = gameScreen.sounds;
                    sounds.play(sounds.swipe);
                }
            }), Actions.moveBy(-slideDistance, panelStartX, animDuration, Interpolation.pow2Out), Actions.run(new Runnable() {
                @Override
                public void run() {
                    GameScreen6.Sounds sounds = gameScreen.sounds;
                    sounds.play(sounds.award);
                    bigIcon.addAction(BlinkEffects.create(BlinkEffects.Type.APPEAR_FAST_BLINK));
                }
            }), Actions.delay(0.2F), Actions.run(new Runnable() {
                @Override
                public void run() {
                    GameScreen6.Sounds sounds = gameScreen.sounds;
                    sounds.loop(sounds.counting);
                    displayedPoints = MathUtils.clamp(displayedPoints + 2000, 0, 7200);
                    bonusLabel.setText("+2000");
                    bonusLabel.addAction(Actions.sequence(Actions.fadeOut(0.0F), Actions.show(), Actions.fadeIn(0.5F)));
                    progressBar.setAnimateDuration(2.0F);
                    progressBar.setValue(displayedPoints);
                    displayedProgress = displayedPoints;
                }
            }), Actions.delay(2.0F), Actions.run(new Runnable() {
                @Override
                public void run() {
                    GameScreen6.Sounds sounds = gameScreen.sounds;
                    sounds.stop(sounds.counting);
                    bonusLabel.addAction(Actions.sequence(Actions.fadeOut(0.5F), Actions.hide()));
                }
            })));
        } else {
            continentsPanel.addAction(Actions.sequence(Actions.delay(panelDelay + 6.0F), Actions.run(new Runnable() {
                @Override
                public void run() {
                    GameScreen6.Sounds sounds = gameScreen.sounds;
                    sounds.play(sounds.swipe);
                }
            }), Actions.moveBy(-slideDistance, panelStartX, animDuration, Interpolation.pow2Out)));
        }
        int finalPoints = points;
        // Once the count-ups are done (panelDelay + 8.3 s), the title is replaced: by the
        // maximum-points message at 7200, by a repeat message when the score equals the previous
        // best, and by a new-record message when it is higher.
        if (finalPoints >= 7200) {
            titleLabel.addAction(Actions.sequence(Actions.delay(6.0F + panelDelay + animDuration + 2.0F), Actions.fadeOut(0.25F),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            Timer.instance().scheduleTask(new Timer.Task() {
                                @Override
                                public void run() {
                                    GameScreen6.Sounds sounds = gameScreen.sounds;
                                    sounds.play(sounds.highscore);
                                }
                            }, 0.2F);
                            Label recordLabel = new Label(gameScreen.bundle.get("MAX_POINTS"), gameScreen.skin, "huge");
                            recordLabel.setColor(titleLabel.getColor());
                            recordLabel.setAlignment(1);
                            hudTable.clear();
                            hudTable.top();
                            Cell cell = hudTable.add(recordLabel).height(titleHeight);
                            cell.padTop(padding + smallGap * 2).padBottom(gap).expandX().fill();
                            recordLabel.addAction(Actions.fadeOut(0.0F));
                            recordLabel.addAction(BlinkEffects.create(BlinkEffects.Type.FOREVER_BLINK));
                        }
                    })));
        } else {
            int highScore = previousHighScore;
            if (finalPoints == highScore) {
                titleLabel.addAction(Actions.sequence(Actions.delay(6.0F + panelDelay + animDuration + 2.0F), Actions.fadeOut(0.25F),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                Timer.instance().scheduleTask(new Timer.Task() {
                                    @Override
                                    public void run() {
                                        GameScreen6.Sounds sounds = gameScreen.sounds;
                                        sounds.play(sounds.highscore);
                                    }
                                }, 0.2F);
                                Label recordLabel = new Label(gameScreen.bundle.get("REPEAT_OF_HIGHSCORE"), gameScreen.skin, "huge");
                                recordLabel.setColor(titleLabel.getColor());
                                recordLabel.setAlignment(1);
                                hudTable.clear();
                                hudTable.top();
                                Cell cell = hudTable.add(recordLabel).height(titleHeight);
                                cell.padTop(padding + smallGap * 2).padBottom(gap).expandX().fill();
                                recordLabel.addAction(Actions.fadeOut(0.0F));
                                recordLabel.addAction(BlinkEffects.create(BlinkEffects.Type.FOREVER_BLINK));
                            }
                        })));
            } else if (finalPoints > highScore) {
                titleLabel.addAction(Actions.sequence(Actions.delay(6.0F + panelDelay + animDuration + 2.0F), Actions.fadeOut(0.25F),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                Timer.instance().scheduleTask(new Timer.Task() {
                                    @Override
                                    public void run() {
                                        GameScreen6.Sounds sounds = gameScreen.sounds;
                                        sounds.play(sounds.highscore);
                                    }
                                }, 0.2F);
                                Label recordLabel = new Label(gameScreen.bundle.get("NEW_HIGHSCORE"), gameScreen.skin, "huge");
                                recordLabel.setColor(titleLabel.getColor());
                                recordLabel.setAlignment(1);
                                hudTable.clear();
                                hudTable.top();
                                Cell cell = hudTable.add(recordLabel).height(titleHeight);
                                cell.padTop(padding + smallGap * 2).padBottom(gap).expandX().fill();
                                recordLabel.addAction(Actions.fadeOut(0.0F));
                                recordLabel.addAction(BlinkEffects.create(BlinkEffects.Type.FOREVER_BLINK));
                            }
                        })));
            }
        }
        // The buttons enter at panelDelay + 9 and unlock 0.3 s later, which also ends finishing.
        float buttonsDelay = 9.0F + panelDelay;
        discoverButton.addAction(Actions.sequence(Actions.delay(buttonsDelay), Actions.run(new Runnable() {
            @Override
            public void run() {
                GameScreen6.Sounds sounds = gameScreen.sounds;
                sounds.play(sounds.swipe);
                // failed countries get their own highlight attribute
                highlightAttribute = new ColorAttribute(ColorAttribute.Diffuse);
                for (CountryBody country : records) {
                    if (country.failed) {
                        country.materials.get(0).set(highlightAttribute);
                        highlightAttribute.color.set(Palette.paintedColor);
                    }
                }
            }
        }), Actions.moveBy(slideDistance, panelStartX, animDuration, Interpolation.pow2Out)));
        returnButton.addAction(Actions.sequence(Actions.delay(buttonsDelay), Actions.moveBy(-slideDistance, panelStartX, animDuration, Interpolation.pow2Out)));
        SequenceAction unlock = Actions.sequence();
        unlock.addAction(Actions.delay(animDuration + 9.0F + panelDelay));
        unlock.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                discoverButton.setTouchable(Touchable.enabled);
                returnButton.setTouchable(Touchable.enabled);
                finishing = false;
            }
        }));
        stage.addAction(unlock);
    }

    @Override
    public void hide() {
        // Stores the time and points before the resources go away.
        database.execute("UPDATE users SET sbs_time = " + (int) totalTime + ", sbs_points = " + points + " WHERE name = '"
                + userName.replace("'", "''") + "'");
        disposeResources();
    }

    /**
     * Celebrates a completed continent. It sets the message, tints the paint effect, and flies the
     * continent icon from the screen centre into the icon row. Perfect completion also adds 200
     * points. Unknown codes return without any effect.
     */
    public void paintContinent(String continent, float duration, boolean perfect) {
        Color color;
        int icon;
        String key;
        switch (continent) {
            case "af":
                color = Palette.africaColor;
                // Char codes 69 to 74 are 'E' to 'J', the same icon glyphs that buildHud uses for
                // these continents.
                icon = 69;
                key = perfect ? "AF_PAINTED_WF" : "AF_PAINTED";
                break;
            case "as":
                color = Palette.asiaColor;
                icon = 70;
                key = perfect ? "AS_PAINTED_WF" : "AS_PAINTED";
                break;
            case "au":
                color = Palette.australiaColor;
                icon = 71;
                key = perfect ? "AU_PAINTED_WF" : "AU_PAINTED";
                break;
            case "eu":
                color = Color.CYAN;
                icon = 72;
                key = perfect ? "EU_PAINTED_WF" : "EU_PAINTED";
                break;
            case "na":
                color = Palette.northAmericaColor;
                icon = 73;
                key = perfect ? "NA_PAINTED_WF" : "NA_PAINTED";
                break;
            case "sa":
                color = Palette.southAmericaColor;
                icon = 74;
                key = perfect ? "SA_PAINTED_WF" : "SA_PAINTED";
                break;
            default:
                return;
        }
        lastLabel.setText(gameScreen.bundle.get(key));
        gameScreen.tintPaintEffect(color);
        // A clear placeholder reserves the icon's slot. Drawing once lays it out, so its final
        // position can be read for the flight.
        Label iconLabel = new Label(String.valueOf((char) icon), gameScreen.skin, "icons-clear");
        iconTable.add(iconLabel).height(iconHeight);
        stage.draw();
        float iconX = iconLabel.getX();
        float iconY = iconLabel.getY();
        Image glyph = new Image(Palette.glyphDrawable(gameScreen.fonts.icons, (char) icon));
        glyph.setColor(!perfect ? Palette.lockedColor : color);
        iconTable.addActor(glyph);
        glyph.setOrigin(1);
        glyph.setVisible(false);
        // the icon pops up in the middle of the screen and flies into the icon row
        Action[] glyphSteps = new Action[9];
        glyphSteps[0] = Actions.moveToAligned(-iconTable.getX() + screenWidth / 2, -iconTable.getY() + screenHeight * 0.5F, 1, 0.0F);
        glyphSteps[1] = Actions.scaleTo(0.1F, 0.1F, 0.0F);
        // With duration 4.5: quarter 1.125, wait 0.875, eighth 0.5625 and half 2.25. The icon
        // appears at 0.875 s, grows by 1.44 s, holds for 2.25 s, and lands at about 4.81 s. The
        // message fades out by 5.375 s, within the 5.5 s wait in checkAnswer.
        float quarter = 0.25F * duration;
        float wait = 2.0F - quarter;
        glyphSteps[2] = Actions.delay(wait);
        glyphSteps[3] = Actions.show();
        glyphSteps[4] = Actions.run(new Runnable() {
            @Override
            public void run() {
                GameScreen6.Sounds sounds = gameScreen.sounds;
                sounds.play(sounds.fanfare);
            }
        });
        float eighth = 0.125F * duration;
        glyphSteps[5] = Actions.scaleTo(1.5F, 1.5F, eighth, Interpolation.pow2Out);
        glyphSteps[6] = Actions.run(new Runnable() {
            @Override
            public void run() {
                gameScreen.paintEffect.start();
            }
        });
        float half = duration * 0.5F;
        glyphSteps[7] = Actions.delay(half);
        glyphSteps[8] = Actions.parallel(Actions.scaleTo(1.0F, 1.0F, quarter, Interpolation.pow2Out),
                Actions.moveToAligned(iconX, iconY + iconTable.getHeight() * 0.5F, 8, quarter, Interpolation.pow2Out));
        glyph.addAction(Actions.sequence(glyphSteps));
        hideLastLabel();
        Action[] labelSteps = new Action[7];
        labelSteps[0] = Actions.fadeOut(0.0F);
        labelSteps[1] = Actions.delay(wait);
        labelSteps[2] = Actions.show();
        labelSteps[3] = Actions.fadeIn(eighth);
        labelSteps[4] = Actions.delay(half);
        float threeEighths = 0.375F * duration;
        labelSteps[5] = Actions.fadeOut(threeEighths);
        labelSteps[6] = Actions.hide();
        lastLabel.addAction(Actions.sequence(labelSteps));
        // The score rises now, but displayedPoints rises only when the badge is visible. render
        // then counts the 200 up at 80 per second, which takes 2.5 s.
        if (perfect) {
            points += 200;
            bonusTable.addAction(Actions.sequence(Actions.fadeOut(0.0F), Actions.delay(wait), Actions.show(), Actions.fadeIn(eighth),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            displayedPoints += 200;
                        }
                    }), Actions.delay(half), Actions.fadeOut(threeEighths), Actions.hide()));
        }
    }

    @Override
    public void render(float delta) {
        // The step is capped at 1/30 s, so a long frame slows the race clock rather than jumping
        // it.
        float step = Math.min(0.033333335F, delta);
        elapsedTime += step;
        orbitController.update(step);
        if (pulsing) {
            pulseValue = (float) MathUtils.clamp(pulseAmplitude * Math.sin(elapsedTime * pulseSpeed) + 0.5, 0.0, 1.0);
            highlightAttribute.color.set(Palette.pulseColor.cpy().lerp(Palette.selectedColor, pulseValue));
        }
        Gdx.gl.glClear(16640);
        backgroundBatch.begin();
        backgroundBatch.draw(backgroundRegion, backgroundX, backgroundY, backgroundOriginX, backgroundOriginY, backgroundSize,
                backgroundSize, 1.0F, 1.0F, 0.8F * elapsedTime);
        backgroundBatch.end();
        Gdx.gl.glEnable(3042);
        auraRenderer.renderBase();
        modelBatch.begin(worldCamera);
        for (CountryActor actor : boundsList) {
            // Boundary, country and selected-boundary actors are frustum-culled by their bounds.
            // Aura actors are drawn without culling.
            if (worldCamera.frustum.boundsInFrustum(actor.bounds)) {
                modelBatch.render(actor);
            }
        }
        for (CountryBody country : records) {
            if (worldCamera.frustum.boundsInFrustum(country.bounds)) {
                modelBatch.render(country);
            }
        }
        for (CountryActor actor : boundsActors) {
            if (!worldCamera.frustum.boundsInFrustum(actor.bounds)) {
                continue;
            }
            modelBatch.render(actor);
        }
        for (AuraActor aura : effectList) {
            modelBatch.render(aura);
        }
        modelBatch.end();
        Gdx.gl.glEnable(3042);
        auraRenderer.renderAura();
        auraRenderer.renderHighlights();
        // The selected country and its boundary are drawn a second time, after a glClear and with
        // 2-pixel lines, so the selection appears over the aura passes.
        if (selectedBoundary != null) {
            Gdx.gl.glClear(256);
            Gdx.gl.glLineWidth(2.0F);
            modelBatch.begin(worldCamera);
            modelBatch.render(selectedCountry);
            modelBatch.render(selectedBoundary);
            modelBatch.end();
            Gdx.gl.glLineWidth(1.0F);
            Gdx.gl.glEnable(3042);
        }
        auraRenderer.renderOverlay();
        batchOutput.begin();
        // Labels appear only when the camera is closer than 70, within proximityRadius of the
        // country centre, and inside that country's own annotation distance.
        if (OrbitCameraController.cameraDistance < 70.0F) {
            // names and flags of solved countries near the camera
            for (CountryBody country : activeRecords) {
                tmpVector.set(worldCamera.position);
                if (tmpVector.sub(country.center).len() < proximityRadius && OrbitCameraController.cameraDistance < country.distToAnnotate) {
                    tmpVector.set(country.center);
                    worldCamera.project(tmpVector);
                    gameScreen.fonts.regular.draw(batchOutput, country.name.toUpperCase(), tmpVector.x, tmpVector.y, 0.0F, 1, false);
                    country.billboard.setCenter(tmpVector.x, tmpVector.y + labelOffset);
                    country.billboard.draw(batchOutput);
                }
            }
            tmpVector.set(worldCamera.position);
            // A fixed globe point that gets a bundle message when the camera comes near it.
            Vector3 marker = new Vector3(3.934F, 26.414F, -13.668F);
            if (tmpVector.sub(marker).len() < proximityRadius) {
                tmpVector.set(marker);
                worldCamera.project(tmpVector);
                gameScreen.fonts.regular.draw(batchOutput, gameScreen.bundle.get("no_civilized_states_here"), tmpVector.x,
                        tmpVector.y, 0.0F, 1, false);
            }
        }
        gameScreen.paintEffect.draw(batchOutput, step);
        gameScreen.awardEffect.draw(batchOutput, step);
        gameScreen.fireworks.draw(batchOutput, step);
        batchOutput.end();
        if (!finished) {
            if (timerRunning) {
                roundTime += step;
                totalTime += step;
            }
            Gdx.gl.glEnable(3042);
            // Aura intensity steps up every 5 s of round time and stops at one minute: 0 at
            // exactly 0 s, 1 up to 5 s, 2 just after 5 s, and 12 at 60 s.
            auraRenderer.setIntensity((int) (Math.min(roundTime, 60.0F) * 0.2F + 0.999F));
            auraRenderer.renderTimer();
            batchOutput.begin();
            float currentSpeed = speed;
            if (africaLeft + asiaLeft + australiaLeft + europeLeft + northAmericaLeft + southAmericaLeft != 0) {
                // Live speed is solved countries per minute of total time; for example, 12 in 180
                // s gives 4.0, which is the walking band.
                currentSpeed = solvedCount * 60.0F / totalTime;
                speed = currentSpeed;
                currentArrow = currentSpeed < 5.0F ? walkmanArrow
                        : currentSpeed < 10.0F ? carArrow : currentSpeed < 15.0F ? planeArrow : rocketArrow;
            }
            currentArrow.setRotation(20.0F - MathUtils.clamp(currentSpeed, 0.0F, 20.5F) * 2.0F);
            speedArrow.draw(batchOutput);
            currentArrow.draw(batchOutput);
            // Outside a round the dice animates in the corner; during a running round the focus
            // animation plays there at 40% opacity.
            if (!inSelection) {
                batchOutput.draw((TextureRegion) diceAnimation.getKeyFrame(elapsedTime, true), arrowX, arrowY, arrowSize, arrowSize);
            } else if (timerRunning) {
                hoverTime += step;
                batchOutput.setColor(1.0F, 1.0F, 1.0F, 0.4F);
                batchOutput.draw((TextureRegion) focusAnimation.getKeyFrame(hoverTime, false), arrowX, arrowY, arrowSize, arrowSize);
                batchOutput.setColor(1.0F, 1.0F, 1.0F, 1.0F);
            }
            batchOutput.end();
        } else if (!resultShown) {
            pulseValue = (float) MathUtils.clamp(pulseAmplitude * Math.sin(elapsedTime * pulseSpeed) + 0.5, 0.0, 1.0);
            highlightAttribute.color.set(Palette.paintedColor.cpy().lerp(Palette.failPulseColor, pulseValue));
        } else {
            rotateCamera(step);
            // The points text follows the bar's animated value until it passes the latest target.
            if (progressBar.getVisualValue() <= displayedProgress) {
                pointsValueLabel.setText("" + (int) progressBar.getVisualValue());
            }
        }
        float shown = shownTime;
        float total = totalTime;
        // the clock catches up with the real time
        if ((int) shown < (int) total) {
            // The clock catches up at 30 seconds per second; after a 20 s penalty it takes about
            // 0.67 s.
            int time = (int) (shownTime = Math.min(total, shown + 30.0F * step));
            seconds = time;
            minutes = time / 60 % 60;
            hours = time / 3600;
            seconds = time % 60;
            if (hours == 0) {
                timeText = String.format("%2$02d:%3$02d", hours, minutes, seconds);
            } else {
                timeText = String.format("%1$d:%2$02d:%3$02d", hours, minutes, seconds);
            }
            timeLabel.setText(timeText);
        }
        int targetPoints = displayedPoints;
        float currentPoints = shownPoints;
        if (targetPoints > (int) currentPoints) {
            shownPoints = Math.min(targetPoints, currentPoints + 80.0F * step);
            pointsLabel.setText("" + (int) shownPoints);
        }
        stage.act(step);
        stage.draw();
    }

    @Override
    public void returnToMenu() {
        Gdx.input.setInputProcessor(null);
        Timer.instance().clear();
        GameScreen6.Sounds sounds = gameScreen.sounds;
        sounds.stop(sounds.lastCountry);
        sounds.stop(sounds.counting);
        sounds.play(sounds.click);
        if (preferences.vibrationEnabled) {
            Gdx.input.vibrate(75);
        }
        screenManager.setScreen(new MenuScreen(screenManager, userName));
    }

    @Override
    public boolean pick(int x, int y) {
        Ray ray = worldCamera.getPickRay(x, y);
        if ((pickedObject = rayPicker.pick(collisionWorld, ray)) != null) {
            GameScreen6.Sounds sounds = gameScreen.sounds;
            sounds.play(sounds.click);
            if (preferences.vibrationEnabled) {
                Gdx.input.vibrate(75);
            }
            orbitController.allowPan = false;
            selectCountry(pickedObject);
            fillChoices();
            return true;
        }
        return false;
    }

    @Override
    public boolean isFinishing() {
        return finishing;
    }

    @Override
    public boolean isSelecting() {
        return inSelection;
    }

    @Override
    public void focusSelected() {
        GameScreen6.Sounds sounds = gameScreen.sounds;
        sounds.play(sounds.click);
        if (preferences.vibrationEnabled) {
            Gdx.input.vibrate(75);
        }
        CountryBody country = selectedCountry;
        if (country == null) {
            return;
        }
        // camera distance that fits the country on the screen
        float distance = MathUtils.clamp(Math.max(Math.max(country.bounds.getWidth(), selectedCountry.bounds.getHeight()), selectedCountry.bounds.getDepth())
                * 8.0F * worldCamera.viewportHeight
                / (float) (Math.tan(Math.toRadians(33.5)) * worldCamera.viewportWidth * 2.0) + 30.0F, 34.0F, 65.0F);
        selectedCountry.bounds.getCenter(boundsCenter);
        Vector3 center = selectedCountry.center;
        // The pitch is the angle between the centre and the +Y axis, and the yaw comes from
        // atan2(x, z). The camera velocities are zeroed so that leftover momentum does not bend
        // the flight.
        float pitch = (float) Math.toDegrees(Math.acos(center.y / center.len()));
        Vector3 center2 = selectedCountry.center;
        float yaw = (float) Math.toDegrees(MathUtils.atan2(center2.x, center2.z));
        OrbitCameraController.rollVelocity = 0.0F;
        OrbitCameraController.pitchVelocity = 0.0F;
        OrbitCameraController.panVelocity = 0.0F;
        orbitController.flyTo(yaw, pitch, distance);
    }

    @Override
    public boolean isOverPanel(float x, float y) {
        // Input y runs down from the top, while the hit areas use y-up pixels, so y is flipped.
        return panelHitArea.contains(x, screenHeight - y);
    }

    @Override
    public void skipTime(float seconds) {
        // Advances only the stage actions, one second per step; the race clocks in render and the
        // Timer tasks are untouched. A fractional value rounds the step count up: 2.5 runs three
        // steps.
        for (int i = 0; i < seconds; i++) {
            stage.act(1.0F);
        }
    }

    @Override
    public boolean isOverDice(float x, float y) {
        return diceHitArea.contains(x, screenHeight - y);
    }

    // The MenuController / Screen members under RaceScreen2's own names (docs/names.tsv: RaceScreen2 methods).
    @Override
    public void resume() {
        // Blocks until loading is complete.
        waitForAssets();
    }

    @Override
    public void nextCity() {
        selectNext();
    }

    @Override
    public boolean isInside(int x, int y) {
        // Returns whether the ray pick hit and selected a country.
        return pick(x, y);
    }

    @Override
    public boolean isVisible() {
        // Reports the finishing flag, which stays true until the result buttons unlock.
        return isFinishing();
    }

    @Override
    public boolean isExpanded() {
        return isSelecting();
    }

    @Override
    public void collapse() {
        focusSelected();
    }

    @Override
    public boolean isOnCloseButton(float x, float y) {
        // Tests the timer panel area, with y flipped.
        return isOverPanel(x, y);
    }

    @Override
    public void setProgress(float progress) {
        // Fast-forwards stage actions by the given number of seconds.
        skipTime(progress);
    }

    @Override
    public boolean isOnMenuArea(float x, float y) {
        // Tests the dice area, with y flipped.
        return isOverDice(x, y);
    }

    @Override
    public void dispose() {
        disposeResources();
    }

    /**
     * The race's input: the back key and the corners as GameScreenInputListener's, whose top-right
     * corner only refocuses a selected country. While nothing is selected that corner draws the
     * dice (render), and the dice picks the next country (selectNext).
     */
    public static class RaceInputListener extends GameScreenInputListener {
        /**
         * Kept next to the base class's copy so that the typed screen's race methods can be called
         * directly.
         */
        public final RaceScreen2 screen;

        public RaceInputListener(RaceScreen2 screen) {
            super(screen);
            this.screen = screen;
        }

        @Override
        public boolean touchDown(int screenX, int screenY, int pointer, int button) {
            // The dice corner works only while the race runs and no country is being answered. Any
            // other touch goes to the base listener.
            if (!screen.isBusy() && !screen.isSelecting() && screen.isOverDice(screenX, screenY)) {
                screen.selectNext();
                return true;
            }
            return super.touchDown(screenX, screenY, pointer, button);
        }
    }
}
