/*
 * Plays one timed round of a quiz on a 3D globe for the given continent code. The player taps a
 * country, or nextCity picks one, and names it from four sliding option buttons; the time taken
 * drives a speed gauge and the score. show4 builds the cameras, sprites and HUD through buildHud,
 * and updateFrame then draws each frame and advances the clocks while running is true.
 * onCountrySelected, refreshOptions and showOptions prepare each question, and chooseOption scores
 * it and writes statistics to the database. When remaining reaches zero, updateScore and
 * showGameOver run; most state lives in public fields shared by these methods and listeners.
 */
package unnamed;

import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;
import static unnamed.ActionFactory.*;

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

import java.math.BigDecimal;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.graphics.g3d.particles.emitters.Emitter;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ScalingViewport;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;

/**
 * Implements ScreenInfo. show4 passes this screen to the camera controller and touch listener it
 * creates, so the ScreenInfo methods below must work at any time after show4 has installed the
 * input processor.
 */
public class RaceScreen implements ScreenInfo {

  // Background space texture placement, shared by all instances.
  public static int spaceSize;
  /**
   * Written by buildSpaceRegion and read by updateFrame, which draws the square of side spaceSize
   * at (spaceX, spaceY) and rotates it about (spaceOriginX, spaceOriginY).
   */
  public static int spaceX;
  public static int spaceY;
  public static int spaceOriginX;
  public static int spaceOriginY;
  public static int spaceRegionX;
  public static int spaceRegionY;
  public static int spaceRegionWidth;
  public static int spaceRegionHeight;

  /**
   * Best points stored for this user and continent before this round. updateScore reads it before
   * writing the new record, and showGameOver compares points against it and scales the translucent
   * gold band by it.
   */
  public int highScore;
  /**
   * Height over width of the "speed" dial region, set in show4 before buildHud runs, because
   * buildHud places statusLabel using it.
   */
  public float arrowAspect;
  /**
   * pickCountry casts its ray into collisionWorld through this picker; hitObject keeps the last
   * result.
   */
  public RayPicker collisionPicker;
  public btBroadphaseInterface broadphase;
  public btCollisionConfiguration collisionConfig;
  public btCollisionObject hitObject;
  /**
   * Holds one collision object for each country still to be answered. A correct answer removes and
   * disposes that country's object, which is why show4 treats an empty world as a finished round
   * and why nextCity skips countries whose collisionObject is null.
   */
  public btCollisionWorld collisionWorld;
  public btDispatcher dispatcher;
  public Container blackoutContainer;
  public Label scoreLabel;
  public ProgressBar pointsBar;
  public TextButton nextButton;
  public FrameBuffer resultFbo;
  public Animation diceAnim;
  public OrbitCameraController cameraController;
  public HitArea topHitArea;
  public WorldCamera camera3d;
  public TextureRegion spaceRegion;
  /**
   * Diffuse colour attribute of the current country's first material, which updateFrame pulses
   * while highlighting is true. After the round, the next button replaces it with one attribute
   * shared by every failed country of this continent, so a single colour change reaches all of
   * them.
   */
  public ColorAttribute highlightMark;
  public QueryResult queryResult;
  public GameScreen6 resources;
  public Settings settings;
  public Camera3 uiCamera;
  public InputController2 inputHandler;
  public Sprite currentArrow;
  public TouchListener touchListener;
  public SpriteBatch uiBatch;
  /**
   * The country being asked about, or null while none is selected; chooseOption and collapse read
   * it, and chooseOption clears it after the last answer.
   */
  public CountryBody currentCountry;
  public ModelBatch modelBatch;
  public Label pageCountLabel;
  public TextButton endMenuButton;
  public Animation selectedAnim;
  public HitArea pickArea;
  /**
   * Colour attribute of the outline model matched to the current country; it is set to the
   * highlight colour on selection and back to white after a correct answer.
   */
  public ColorAttribute selectedMark;
  public Sprite walkmanArrow;
  public SpriteBatch backgroundBatch;
  public float cursorX;
  public Label statusLabel;
  public TextButton menuButton;
  /**
   * Last clock text shown in elapsedLabel, rebuilt from elapsedTime in hours, minutes and seconds.
   */
  public String timeText;
  public Sprite carArrow;
  public float headerY;
  public Label lastLabel;
  public TextButton showResultButton;
  public String statusText;
  public Sprite planeArrow;
  public Label tapHintLabel;
  public Table resultTable;
  /**
   * Name of the correct answer; each option button's text is compared against it, in chooseOption
   * and in the listener that answers automatically.
   */
  public String currentCountryName;
  public Sprite rocketArrow;
  public Label elapsedLabel;
  public Table leftPanel;
  /**
   * Scratch for the name just drawn from a pool; removing it by identity takes out the exact
   * instance that random() returned.
   */
  public String lastPicked;
  public Sprite speedArrow;
  public Label tinyPadLabel;
  public Table rightPanel;
  public Label completedLabel;
  public Table gameOverTable;
  public Label controlLabel;
  public Label awardLabel;
  /**
   * Score shown in scoreLabel, counted up toward accumulatedPoints by updateFrame at 80 points per
   * second.
   */
  public float displayedScore;
  public Label bonusLabel;
  public Label autoSelectLabel;
  /**
   * Time shown by the clock label; updateFrame runs it toward totalTime at 30 seconds per real
   * second rather than jumping.
   */
  public float elapsedTime;
  public Table awardTable;
  public int fontLineHeight;
  public Table tutorialLeft;
  /**
   * Five per correct answer during play; updateScore then adds the speed bonus and the no-fail
   * bonus and clamps the total to targetPoints.
   */
  public int points;
  public Table tutorialRight;
  /**
   * Distance limit, set by setSpeed, between the camera and a country's centre within which
   * updateFrame draws that country's name.
   */
  public float touchRadius;
  public Table tintTable;
  public int seconds;
  public Table plusPanel;
  public int minutes;
  public int hours;
  /**
   * Last pulse value in 0..1, used to blend the highlight colours.
   */
  public float pulse;

  /**
   * Initialised before the constructor body runs, so every size derived from it there already sees
   * the real width.
   */
  public int screenWidth = Platform.graphics.getWidth();
  public int screenHeight;
  public int screenHalfWidth;
  public int screenHalfHeight;
  public final int smallPad;
  public final int tinyPad;
  public final int padding;
  public final int halfPad;
  public int titleHeight;
  public int panelWidth;
  public int mapHeight;
  public int mapWidth;
  public final int rowHeight;

  /**
   * Batches and textures released by disposeAll; show4 and showGameOver add to it.
   */
  public ObjectList<Disposable> disposables;
  /**
   * Animation clock fed to the pulse, the background rotation and the dice animation; it starts at
   * 15 so the background starts already turned by 12 degrees.
   */
  public float time;
  /**
   * Play time of the focus animation, restarted by onCountrySelected.
   */
  public float selectedTime;
  /**
   * Set once the last answer or an empty collision world ends play; updateFrame then stops the
   * clocks and the gauge, and isBusy reports it.
   */
  public boolean roundOver;
  /**
   * During results, true while the panels are shown and the camera drifts; false while failed
   * countries pulse and the player can rotate the globe.
   */
  public boolean resultShown;
  /**
   * Gates the clocks in updateFrame; chooseOption clears it on a correct answer and its scheduled
   * task sets it again.
   */
  public boolean running;
  /**
   * True from onCountrySelected until a later answer in manual mode clears it; it decides whether
   * the dice or the focus animation is drawn.
   */
  public boolean countrySelected;
  public boolean newRecord;
  /**
   * True from showGameOver until its final buttons become touchable; isVisible returns it.
   */
  public boolean finished;
  public GeoDatabase database;
  public ObjectList<CountryBody> countries;
  /**
   * Correctly answered countries; updateFrame labels those of this continent when the camera is
   * close.
   */
  public ObjectList<CountryBody> answeredCountries;
  public ObjectList<CountryActor> tiles;
  public ObjectList<CountryActor> boundModels;
  public ObjectList<AuraActor> extraObjects;
  /**
   * Score the bar and scoreLabel count toward. It follows points during play and receives the
   * speed bonus during the results sequence.
   */
  public int accumulatedPoints;
  public Table bottomTable;
  /**
   * Seconds spent on the current country, penalties included; it is stored per country and reset
   * after each correct answer.
   */
  public float elapsedSeconds;
  /**
   * Seconds for the whole round, penalties included; speed divides by it.
   */
  public float totalTime;
  /**
   * Correct answers per minute of totalTime; it picks the arrow sprite, its rotation and the
   * medal.
   */
  public float speed;
  public int failCount;
  public int correctCount;
  /**
   * Countries still unanswered. It is not set in this class, and progress and the last-country
   * branches depend on it.
   */
  public int remaining;
  public int missCount;
  public float progress;
  /**
   * True when the round ended with no wrong answer; it adds 200 points and lengthens the results
   * sequence.
   */
  public boolean awarded;
  /**
   * Scratch vector reused every frame for distances and screen projection.
   */
  public Vector3 tmpVector;
  public Vector3 boundsList;
  public final Table rootTable;
  public Table counterTable;
  public Table autoSelectTable;
  public final float spinRate1 = 2, spinRate2 = 3, spinRate3 = 6;
  public ObjectList<TextButton> optionButtons;
  /**
   * Duration of each slide; staggerDelay and the results schedule are measured in it.
   */
  public float slideTime;
  public int buttonSpacing;
  /**
   * One full screen width, so a slide moves an actor completely on or off the screen.
   */
  public float slideDistance;
  public float slideOffsetY;
  /**
   * Multiplied by slideTime and the button index: 0.2 × 0.3 s = 0.06 s between successive buttons.
   */
  public float staggerDelay;
  /**
   * Pools filled by refreshOptions: unsolved names of this continent, solved names of this
   * continent, names of the current country's neighbour continent, and the final four choices.
   */
  public ObjectList<String> sameContinentNames;
  public ObjectList<String> neutralNames;
  public ObjectList<String> otherNames;
  public ObjectList<String> choiceNames;
  /**
   * While true, updateFrame pulses highlightMark; a correct answer clears it.
   */
  public boolean highlighting;
  public float pulseSpeed;
  /**
   * Outline model redrawn over the scene in updateFrame while it is non-null.
   */
  public CountryActor selectedModel;
  public float pulseAmplitude;
  public final ObjectList<Sprite> arrows;
  public final Vector3 tmpVec;
  public final Table mainTable;
  public final int iconSize;
  public Table timerTable;
  public Table timerBarTable;
  /**
   * Value the points bar is animating toward; the bar readout in updateFrame only follows the bar
   * up to it.
   */
  public int barValue;
  public final Container goldBorder;
  public final Table progressTable;
  public final Container goldFill;
  public final Table scoreTable;
  /**
   * Consecutive wrong answers on the current country; the option listener answers automatically
   * once it passes two.
   */
  public int wrongStreak;
  /**
   * Set after a correct answer so further clicks on option buttons are ignored until showOptions
   * clears it.
   */
  public boolean answeredCorrectly;
  public boolean autoSelectOn;
  public ScreenManager screenManager;
  public String userName;
  public String continentCode;
  public Vector3 lightColor;
  public Vector3 cameraPosition;
  /**
   * Top of the points bar and cap for points, chosen per continent in the constructor.
   */
  public int targetPoints;
  public Stage stage;
  public Stack rootStack;
  public float panelSize;
  /**
   * Side of the corner boxes; the timer box, the dice, the hit areas and the label offsets all
   * scale from it.
   */
  public float arrowSize;
  /**
   * Centre of the top-left corner box, holding the timer. bottomPos is the top-right box, holding
   * the dice and the counter.
   */
  public Vector2 topPos;
  public float labelOffset;
  public Vector2 bottomPos;
  public float arrowX;
  public float arrowY;
  public float arrowSizeSmall;
  /**
   * Draws the background, glow, ring, overlay and timer levels around the globe, using the
   * progress and level values this screen sets.
   */
  public AuraEffect renderer;

  /**
   * Derives every layout size from the screen width, and chooses per continent the light colour,
   * the start camera position and targetPoints. Cameras, sprites and HUD are built later by show4.
   */
  public RaceScreen(ScreenManager game, String nickname, String continent) {
    screenHeight = Platform.graphics.getHeight();
    screenHalfWidth = screenWidth / 2;
    screenHalfHeight = screenHeight / 2;
    // For a 1080-pixel width: smallPad 56, tinyPad 9, padding 45, halfPad 22, titleHeight 108,
    // panelWidth 900, mapHeight 302, rowHeight 135 and iconSize 56.
    smallPad = screenWidth / 19;
    tinyPad = screenWidth / 120;
    padding = screenWidth / 24;
    halfPad = screenWidth / 48;
    titleHeight = screenWidth / 10;
    panelWidth = screenWidth - padding * 4;
    mapHeight = (int) (screenWidth * 0.28F);
    mapWidth = panelWidth;
    rowHeight = screenWidth / 8;
    disposables = new ObjectList<>();
    // Starting at 15 rather than 0 offsets the pulse phase and background angle.
    time = 15.0F;
    running = true;
    database = GeoDatabase.instance;
    countries = new ObjectList<>();
    answeredCountries = new ObjectList<>();
    tiles = new ObjectList<>();
    boundModels = new ObjectList<>();
    extraObjects = new ObjectList<>();
    bottomTable = new Table();
    tmpVector = new Vector3();
    boundsList = new Vector3();
    rootTable = new Table();
    counterTable = new Table();
    autoSelectTable = new Table();
    optionButtons = new ObjectList<>(4);
    slideTime = 0.3F;
    buttonSpacing = 4;
    slideDistance = screenWidth;
    slideOffsetY = 0.0F;
    staggerDelay = 0.2F;
    sameContinentNames = new ObjectList<>();
    neutralNames = new ObjectList<>();
    otherNames = new ObjectList<>();
    choiceNames = new ObjectList<>();
    pulseSpeed = 3.0F;
    pulseAmplitude = 2.0F;
    arrows = new ObjectList<>(4);
    tmpVec = new Vector3();
    mainTable = new Table();
    iconSize = screenWidth / 19;
    timerTable = new Table();
    timerBarTable = new Table();
    goldBorder = new Container<>();
    progressTable = new Table();
    goldFill = new Container<>();
    scoreTable = new Table();
    screenManager = game;
    userName = nickname;
    continentCode = continent;
    // Unknown codes fall through to the default case, with a gold light, the "as" camera position
    // and 3260 target points.
    switch (continentCode) {
      case "eu":
        lightColor = new Vector3(Color.CYAN.r, Color.CYAN.g, Color.CYAN.b);
        cameraPosition = new Vector3(42, 45, -10);
        targetPoints = 3425;
        break;
      case "af":
        lightColor = new Vector3(UiConstants.paleYellow.r, UiConstants.paleYellow.g, UiConstants.paleYellow.b);
        cameraPosition = new Vector3(71, -5, -23);
        targetPoints = 3475;
        break;
      case "as":
        lightColor = new Vector3(UiConstants.violetBlue.r, UiConstants.violetBlue.g, UiConstants.violetBlue.b);
        cameraPosition = new Vector3(0, 36, -75);
        targetPoints = 3445;
        break;
      case "na":
        lightColor = new Vector3(UiConstants.coral.r, UiConstants.coral.g, UiConstants.coral.b);
        cameraPosition = new Vector3(3, 31, 57);
        targetPoints = 3325;
        break;
      case "au":
        lightColor = new Vector3(UiConstants.mint.r, UiConstants.mint.g, UiConstants.mint.b);
        cameraPosition = new Vector3(-61, -30, -31);
        targetPoints = 3270;
        break;
      case "sa":
        lightColor = new Vector3(UiConstants.orangeBright.r, UiConstants.orangeBright.g, UiConstants.orangeBright.b);
        cameraPosition = new Vector3(41, -21, 77);
        targetPoints = 3260;
        break;
      default:
        lightColor = new Vector3(UiConstants.gold.r, UiConstants.gold.g, UiConstants.gold.b);
        cameraPosition = new Vector3(0, 36, -75);
        targetPoints = 3260;
    }
    // A stretch viewport sized to the screen, so stage coordinates equal pixel sizes computed
    // above.
    stage = new Stage(new StretchViewport(screenWidth, screenHeight));
    rootStack = new Stack();
    rootTable.setFillParent(true);
    rootStack.addActor(rootTable);
    stage.addActor(rootStack);
    rootStack.setFillParent(true);
    stage.draw();
    panelSize = screenWidth * 0.18F;
    arrowSize = screenWidth * 0.25F;

    // With width 1080 and arrowSize 270, topPos.x is 135 + 10.8 = 145.8, and bottomPos.x mirrors
    // it at 934.2; both sit 145.8 below the top edge.
    topPos = new Vector2(arrowSize * 0.5F + screenWidth * 0.01F, screenHeight - arrowSize * 0.5F - screenWidth * 0.01F);
    labelOffset = screenWidth * 0.12F;
    bottomPos = new Vector2(screenWidth - arrowSize * 0.5F - screenWidth * 0.01F, screenHeight - arrowSize * 0.5F - screenWidth * 0.01F);

    // The dice and focus images are 0.6 × arrowSize square and start 0.3 × arrowSize left of and
    // below bottomPos, so they are centred on it.
    arrowX = bottomPos.x - arrowSize * 0.3F;
    arrowY = bottomPos.y - 0.3F * arrowSize;
    arrowSizeSmall = 0.6F * arrowSize;

    renderer = new AuraEffect(uiCamera, topPos, bottomPos, arrowSize, lightColor);
  }

  @Override
  public void setSpeed(final float speedIn) {
    // Stores the value less 25 as the labelling distance; for example 95 gives a radius of 70.
    this.touchRadius = speedIn - 25.0F;
  }

  @Override
  public boolean isBusy() {
    // Busy once the round is over.
    return this.roundOver;
  }

  @Override
  public void setDelay(final float delayIn) {
    // Forwards the value as the aura radius of the renderer.
    this.renderer.setAuraRadius(delayIn);
  }

  @Override
  public void reset() {
    // Stops the camera's automatic rotation, for example before the auto-select toggle jumps to
    // the next country.
    this.cameraController.autoRotate = false;
  }

  /**
   * Adds the two result-screen buttons to a full-screen table on rootStack. Called from
   * showGameOver, which then moves them off screen; both start untouchable until animateToResults
   * enables them.
   */
  public void buildButtons() {
    rootStack.addActor(mainTable);
    mainTable.setWidth(screenWidth);
    mainTable.setHeight(screenHeight);

    // Plays haptics, stops the win sound and leaves for the menu screen.
    menuButton = new TextButton(resources.bundle.get("RETURN_MENU"), resources.skin, "red-caps");
    menuButton.addListener(new ChangeListener() {
      @Override
      public void changed(ChangeEvent event, Actor actor) {
        if (settings.vibrationEnabled) {
          Platform.input.vibrate(75);
        }
        resources.winSound.stop();
        RaceScreen.this.returnToMenu();
      }
    });
    menuButton.setTouchable(Touchable.disabled);

    // add button widget to first row in table
    mainTable.add(menuButton).height(screenHeight / 12).fill().padRight(halfPad).padLeft(halfPad).padTop(halfPad);
    mainTable.row();
    // add expander to absorb leftover space.
    mainTable.add().expand();
    mainTable.row();

    // Slides the menu button up and this button down out of view, each by one button height plus
    // halfPad, then slides the result panels back in through slideOutPanels.
    showResultButton = new TextButton(resources.bundle.get("SHOW_RESULT"), resources.skin, "cyan-caps");
    showResultButton.addListener(new ChangeListener() {
      @Override
      public void changed(ChangeEvent event, Actor actor) {
        menuButton.addAction(sequence(delay(0.2F), runTask(new Runnable() {
          @Override
          public void run() {
            resources.sounds.play(resources.sounds.clickSound);
            if (settings.vibrationEnabled) {
              Platform.input.vibrate(75);
            }
            resources.sounds.play(resources.sounds.slideSound);
          }
        }), moveBy(0.0F, screenHeight / 12 + halfPad, slideTime, Interpolations.slide)));
        showResultButton.addAction(sequence(delay(0.2F), moveBy(0.0F, -screenHeight / 12 - halfPad, slideTime, Interpolations.slide)));
        RaceScreen.this.slideOutPanels();
      }
    });
    // It stays disabled until animateToResults finishes sliding it into view.
    showResultButton.setTouchable(Touchable.disabled);
    mainTable.add(showResultButton).height(screenHeight / 12).fill().padRight(halfPad).padLeft(halfPad).padBottom(halfPad);

    // Drawing once lays out the table, so showGameOver reads settled positions when it offsets
    // these buttons.
    stage.draw();
  }

  /**
   * Builds the in-play HUD: clock and timer bar in the top-left box, counter in the top-right box,
   * score row, auto-select toggle, message labels, optional tutorial and the four option buttons.
   * It reads resources, settings and arrowAspect, so show4 sets those first.
   */
  public final void buildHud() {
    final Table table = new Table();
    rootStack.addActor(table);

    rootTable.addActor(timerTable);
    // An arrowSize square whose centre is topPos.
    timerTable.setBounds(screenWidth * 0.01F, screenHeight - arrowSize - screenWidth * 0.01F, arrowSize, arrowSize);

    elapsedLabel = new Label("", resources.skin, "time");

    // Splits the seconds into parts, for example 3725 gives 1:02:05; below one hour only minutes
    // and seconds show, so 125 gives 02:05.
    seconds = (int) elapsedTime;
    minutes = seconds / 60 % 60;
    hours = seconds / 3600;
    seconds %= 60;

    if (hours == 0) {
      timeText = String.format("%2$02d:%3$02d", hours, minutes, seconds);
    } else {
      timeText = String.format("%1$d:%2$02d:%3$02d", hours, minutes, seconds);
    }
    elapsedLabel.setText(timeText);
    timerTable.add(elapsedLabel);

    rootTable.addActor(timerBarTable);
    // A box one third of arrowSize wide, centred on topPos inside the clock box; startTimerBlink
    // alternates it with the clock.
    timerBarTable.setBounds(arrowSize * 0.34F + screenWidth * 0.01F, screenHeight - arrowSize * 0.66F - screenWidth * 0.01F, arrowSize * 0.32F, arrowSize * 0.32F);

    final Container dangerContainer = new Container<>();
    dangerContainer.setBackground(resources.skin.getDrawable("soft_transparent"));
    final Container cyanContainer = new Container<>();
    cyanContainer.setBackground(resources.skin.getDrawable("soft_transparent"));
    timerBarTable.add(dangerContainer).grow();
    timerBarTable.add().grow();
    timerBarTable.add(cyanContainer).grow();

    // Starts the alternating clock and bar blink at once.
    startTimerBlink();

    rootTable.addActor(counterTable);

    // The counter sits at bottomPos over the dice and stays hidden except for the pause after each
    // correct answer.
    counterTable.setPosition(bottomPos.x, bottomPos.y, 1);

    pageCountLabel = new Label("" + correctCount, resources.skin, "small-soft-transparent");
    counterTable.add(pageCountLabel);
    counterTable.row();

    final Container borderContainer = new Container<>();
    borderContainer.setBackground(resources.skin.getDrawable("soft_transparent"));

    counterTable.add(borderContainer).height(screenWidth / 360).growX();
    counterTable.row();

    counterTable.add(new Label(" " + missCount + " ", resources.skin, "small-soft-transparent"));
    counterTable.setVisible(false);

    rootTable.top();
    rootTable.row();

    // Score row under the corner boxes, sized to the score font plus tinyPad.
    rootTable.add(bottomTable).height(resources.fonts.scoreHeight + tinyPad).padTop(tinyPad);

    Label pointsIcon = new Label("C", resources.skin, "icons");
    pointsIcon.setColor(UiConstants.gold);
    bottomTable.add(pointsIcon).padRight(tinyPad);

    // Starts at the current points; updateFrame counts it up as accumulatedPoints grows.
    scoreLabel = new Label("" + points, resources.skin, "time");

    bottomTable.add(scoreLabel);

    rootTable.row();
    // A spacer that pushes the auto-select row below the corner boxes.
    rootTable.add().height(this.arrowSize - resources.fonts.scoreHeight);
    rootTable.row();
    rootTable.add(autoSelectTable).height(this.resources.fonts.lineHeight).expandX().right();

    Label.LabelStyle labelStyle = new Label.LabelStyle(this.resources.fonts.smallFont, UiConstants.accent);
    autoSelectLabel = new Label(resources.bundle.get("auto_select"), labelStyle);
    autoSelectTable.add(autoSelectLabel).left().padRight(halfPad);
    autoSelectLabel.addAction(BlinkActions.create(BlinkActions.BlinkType.DISAPPEAR_SLOW_BLINK));

    //create a Switch Button based on a TextButton
    final TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle(
        resources.skin.getDrawable("clear"),
        resources.skin.getDrawable("clear"),
        resources.skin.getDrawable("clear"),
        resources.fonts.iconFont);
    textButtonStyle.fontColor = UiConstants.whiteHalf;
    // A checkable button drawn with icon-font glyphs; its text swaps between two glyphs to show
    // the on and off state.
    final TextButton autoSelectButton = new TextButton("\u042d", textButtonStyle);
    autoSelectButton.addListener(new ChangeListener() {
      @Override
      public void changed(ChangeEvent event, Actor actor) {
        autoSelectLabel.clearActions();
        autoSelectLabel.setVisible(false);
        // Turning auto-select on with no country selected jumps straight to the next unanswered
        // country; turning it off only stops future jumps.
        if (autoSelectButton.isChecked()) {
          autoSelectButton.setText("\u042e");
          autoSelectOn = true;
          if (!countrySelected) {
            RaceScreen.this.reset();
            RaceScreen.this.nextCity();
          }
        } else {
          autoSelectButton.setText("\u042d");
          autoSelectOn = false;
        }
      }
    });
    autoSelectTable.add(autoSelectButton).left().padRight(halfPad);

    // Centred message below the speed dial, used for answer times and penalties; hidden until
    // chooseOption fills it.
    statusLabel = new Label("EMPTY", new Label.LabelStyle(this.resources.fonts.largeFont, Color.WHITE));
    statusLabel.setColor(UiConstants.accent);
    statusLabel.setAlignment(1);
    statusLabel.setWidth(screenWidth);
    rootTable.addActor(statusLabel);
    statusLabel.setPosition(screenWidth / 2, screenHeight - tinyPad * 5 - iconSize - smallPad * 4 - screenWidth * 0.3F * arrowAspect, 1);
    statusLabel.setVisible(false);

    tapHintLabel = new Label(resources.bundle.get("TAP_A_COUNTRY"), new Label.LabelStyle(this.resources.fonts.largeFont, Color.WHITE));
    tapHintLabel.setColor(UiConstants.paleYellow);
    tapHintLabel.setAlignment(1);
    tapHintLabel.setWidth(screenWidth);
    rootTable.addActor(tapHintLabel);
    // The hint is placed above the four option rows: four row heights plus spacing and two
    // paddings up from the bottom.
    tapHintLabel.setPosition(screenWidth / 2, rowHeight * 4 + buttonSpacing * 4 + padding * 2, 1);
    tapHintLabel.setVisible(true);
    // The instant fade is applied right away by act, so the hint starts transparent and only
    // begins blinking after two seconds.
    tapHintLabel.addAction(fadeOut(0.0F));
    tapHintLabel.addAction(sequence(delay(2.0F), BlinkActions.create(BlinkActions.BlinkType.FOREVER_SOFT_FADE_OUT)));
    tapHintLabel.act(0.01F);

    lastLabel = new Label("", new Label.LabelStyle(this.resources.fonts.largeFont, Color.WHITE));
    lastLabel.setColor(UiConstants.paleYellow);
    lastLabel.setAlignment(1);
    lastLabel.setWidth(screenWidth);
    rootTable.addActor(lastLabel);
    lastLabel.setPosition(screenWidth / 2, rowHeight * 4 + buttonSpacing * 4 + padding * 3 + tinyPad * 2, 1);
    lastLabel.setVisible(false);

    this.plusPanel = new Table();
    Label pointsIcon2 = new Label("C", resources.skin, "icons");
    pointsIcon2.setColor(UiConstants.gold);
    this.plusPanel.add(pointsIcon2).padRight(tinyPad);
    plusPanel.add(new Label("+200", resources.skin, "time"));
    rootTable.addActor(plusPanel);
    // A "+200" panel between the option rows and the hint, built hidden.
    plusPanel.setPosition(screenWidth / 2, rowHeight * 4 + buttonSpacing * 4 + padding * 1 + tinyPad * 3, 1);
    plusPanel.setVisible(false);

    // First run only: two yellow frames over the corner boxes and a tinted text box beneath them,
    // animated by show4. The hint stays hidden until that tutorial ends.
    if (!settings.tutorialShown) {
      tapHintLabel.setVisible(false);
      final Table tutorialTable = new Table();
      tutorialTable.setFillParent(true);
      rootTable.addActor(tutorialTable);

      tutorialLeft = new Table();
      tutorialLeft.setBackground(resources.skin.getDrawable("yellow-fat-border"));
      tutorialRight = new Table();
      tutorialRight.setBackground(resources.skin.getDrawable("yellow-fat-border"));
      tutorialRight.setVisible(false);
      tutorialTable.top();
      tutorialTable.pad(screenWidth * 0.01F);
      tutorialTable.add(tutorialLeft).height(this.arrowSize).width(this.arrowSize);
      tutorialTable.add().expandX();
      tutorialTable.add(tutorialRight).height(this.arrowSize).width(this.arrowSize);
      tutorialTable.row();

      tintTable = new Table();
      tintTable.setVisible(false);
      tintTable.setBackground(resources.skin.getDrawable("tint"));
      tutorialTable.add(tintTable).colspan(3).fill();

      controlLabel = new Label(resources.bundle.get("in_game_control_label_1"), this.resources.skin, "small-yellow");
      controlLabel.setAlignment(8);
      controlLabel.setWrap(true);
      tintTable.add(controlLabel).grow().pad(halfPad);
    }
    // The four answer buttons start hidden and disabled; refreshOptions sets their text and
    // showOptions slides them in.
    for (int k = 0; k < 4; k++) {
      final TextButton button = new TextButton("Viva Ukraine", createButtonStyle());
      button.addListener(new ChangeListener() {
        @Override
        public void changed(ChangeEvent event, Actor actor) {
          // Ignores clicks once this question has been answered correctly.
          if (!answeredCorrectly) {
            RaceScreen.this.chooseOption((TextButton) actor);
            // after three wrong answers in a row the right one is chosen automatically
            if (wrongStreak > 2) {
              for (TextButton b : optionButtons) {
                // Wrong buttons are disabled by chooseOption, so the touchable check skips those
                // already tried and finds the correct one.
                if (b.isTouchable() && b.getText().toString().equals(currentCountryName)) {
                  RaceScreen.this.chooseOption(b);
                  break;
                }
              }
            }
          }
        }
      });
      // Long country names wrap inside the button and are clipped to it.
      button.setClip(true);
      button.getLabel().setWrap(true);
      button.setTouchable(Touchable.disabled);
      button.setVisible(false);
      optionButtons.add(button);
    }

    table.pad(halfPad);
    table.bottom();
    // Stacks the buttons in rows at the bottom of the screen, one rowHeight each, separated by
    // buttonSpacing.
    for (TextButton button : optionButtons) {
      table.row();
      table.add(button).height(rowHeight).expandX().fill().space(buttonSpacing);
    }

    stage.draw();
  }

  /**
   * Scores one answer. The text must equal currentCountryName, and currentCountry must be set by
   * onCountrySelected. A right answer retires the country and schedules the next step; a wrong one
   * adds a 20-second penalty.
   */
  public void chooseOption(TextButton button) {
    // Disabled before anything else, so the same button cannot be scored twice.
    button.setTouchable(Touchable.disabled);
    if (button.getText().toString().equals(currentCountryName)) {
      wrongStreak = 0;
      answeredCorrectly = true;
      resources.sounds.play(resources.sounds.correctSound);
      if (settings.vibrationEnabled) {
        Platform.input.vibrate(75);
      }
      // Adds 5 to points and copies the result into accumulatedPoints, which the score label
      // counts toward.
      accumulatedPoints = points += 5;
      currentCountry.solved = true;
      answeredCountries.add(currentCountry);
      button.getStyle().fontColor = UiConstants.mint;
      button.getStyle().up = resources.correctDrawable;
      button.getStyle().checked = resources.correctDrawable;

      // The other buttons slide off at once, even indices left and odd right, matching the sides
      // they came in from; the chosen one waits two slide times and then leaves at half speed.
      int k = 0;
      for (TextButton b : optionButtons) {
        b.clearActions();
        if (button != b) {
          b.getStyle().fontColor = Color.GRAY;
          b.getStyle().up = resources.buttonDown;
          b.addAction(moveBy(k % 2 == 0 ? -slideDistance : slideDistance, slideOffsetY, slideTime, Interpolations.slideOut));
        } else {
          b.addAction(sequence(delay(slideTime * 2.0F), moveBy(k % 2 == 0 ? -slideDistance : slideDistance, slideOffsetY, slideTime * 2.0F, Interpolations.slideSlow)));
        }
        k++;
      }
      highlighting = false;
      highlightMark.color.set(UiConstants.navy);

      selectedMark.color.set(UiConstants.white);

      // Removing and disposing the collision object means the country can no longer be picked,
      // nextCity skips it, and an empty world marks the round as done.
      selectedModel = null;
      collisionWorld.removeCollisionObject(currentCountry.collisionObject);
      currentCountry.collisionObject.dispose();
      currentCountry.collisionObject = null;

      // Reads this country's consecutive fail count and stored average fails from the user's own
      // table; the user name is quoted with its double quotes doubled.
      queryResult = database.query("SELECT  sbs_cont_fails, sbs_avg_fails FROM \"user_" + userName.replace("\"", "\"\"") + "\"" + " WHERE _id = '" + currentCountry.id + "'");
      if (queryResult.next()) {
        int fr = queryResult.getInt(0);
        float af = queryResult.getFloat(1);
        // A negative stored average means none exists yet, so the fail count is stored as it is.
        if (af < 0) {
          af = fr;
        } else {
          // Otherwise the new average is the mean of the old one and this fail count, rounded to
          // two places; for example 0.8 and 0 give 0.4, which is below 0.45 and so stored as 0.
          final BigDecimal bd = new BigDecimal((af + fr) * 0.5F).setScale(2, BigDecimal.ROUND_HALF_UP);
          af = bd.floatValue();
          if (af < 0.45F) {
            af = 0;
          }
        }
        database.execute("UPDATE \"user_" + userName.replace("\"", "\"\"") + "\"" + " SET sbs_cont_time = " + (int) elapsedSeconds + ", sbs_avg_fails = " + af + " WHERE _id = '" + currentCountry.id + "'");
      }

      // Formats the per-country time without a leading zero on minutes, for example 125 seconds
      // gives "2:05".
      int seconds = (int) elapsedSeconds, minutes = seconds / 60 % 60, hours = seconds / 3600;
      seconds %= 60;
      if (hours == 0) {
        statusText = currentCountryName + ": " + String.format("%2$d:%3$02d", hours, minutes, seconds);
      } else {
        statusText = currentCountryName + ": " + String.format("%1$d:%2$02d:%3$02d", hours, minutes, seconds);
      }

      statusLabel.clearActions();
      statusLabel.setText(statusText);
      // Colours the time by speed: under 10 seconds mint, under 30 pale yellow, otherwise red.
      if (elapsedSeconds < 10) {
        statusLabel.setColor(UiConstants.mint);
      } else if (elapsedSeconds < 30) {
        statusLabel.setColor(UiConstants.paleYellow);
      } else {
        statusLabel.setColor(Color.RED);
      }
      statusLabel.addAction(sequence(fadeOut(0.0F), makeVisible(), fadeIn(0.25F), delay(0.75F), fadeOut(1.0F), makeHidden()));

      // Restarts the per-country clock only after it has been stored and shown.
      elapsedSeconds = 0;

      correctCount++;
      remaining--;
      // Fraction done, for example 3 correct and 7 remaining gives 0.3.
      progress = (float) correctCount / (correctCount + remaining);
      renderer.setProgress(progress);
      // Pauses both clocks until the scheduled task below sets running again.
      running = false;
      pageCountLabel.setText("" + correctCount);
      counterTable.setVisible(true);

      Timer timer = Timer.instance();
      // Last answer: stops looping the last-country sound, takes the camera controller off input
      // and finishes the round.
      if (remaining == 0) {
        resources.sounds.stop(resources.sounds.lastSound);
        this.inputHandler.removeProcessor(this.cameraController);
        selectedModel = null;
        currentCountry = null;

        stopTimer();

        // Drops the fraction so the final time and speed use whole seconds.
        totalTime = (int) totalTime;
        // Answers per minute capped at 30 and rounded to one decimal; for example 20 answers in
        // 100 seconds give 12.0, which selects the plane arrow.
        speed = MathUtils.clamp(correctCount * 60.0F / totalTime, 0.0F, 30.0F);
        BigDecimal bd = new BigDecimal(speed).setScale(1, BigDecimal.ROUND_HALF_UP);
        speed = bd.floatValue();

        currentArrow = speed < 5 ? walkmanArrow : speed < 10 ? carArrow : speed < 15 ? planeArrow : rocketArrow;

        // updateScore runs before showGameOver, because it sets points, highScore and awarded,
        // which the results screen reads.
        updateScore();
        timer.schedule(new Timer.Task() {
          @Override
          public void run() {
            autoSelectLabel.clearActions();
            autoSelectTable.setVisible(false);
            roundOver = true;
            RaceScreen.this.showGameOver();
          }
        }, 2.0F);
      } else if (remaining == 1) {
        timer.schedule(new Timer.Task() {
          @Override
          public void run() {
            resources.sounds.loop(resources.sounds.lastSound);
            running = true;
            counterTable.setVisible(false);
            RaceScreen.this.nextCity();
            RaceScreen.this.hideLastLabel();
            lastLabel.setVisible(true);
            lastLabel.setText(resources.bundle.get("LAST"));
            lastLabel.addAction(BlinkActions.create(BlinkActions.BlinkType.DISAPPEAR_GENTLY_BLINK));
          }
        }, 1.5F);
      } else {
        timer.schedule(new Timer.Task() {
          @Override
          public void run() {
            running = true;
            counterTable.setVisible(false);
            if (autoSelectOn) {
              RaceScreen.this.nextCity();
            } else {
              // Without auto-select, the screen clears the selection and resumes rotating until
              // the player taps a country.
              countrySelected = false;
              currentCountry = null;
              cameraController.autoRotate = true;
            }
          }
        }, 1.0F);
      }
    } else {
      // Wrong answer: the country is marked failed, a penalty message shows and 20 seconds go onto
      // both clocks.
      resources.sounds.play(resources.sounds.wrongSound);
      if (settings.vibrationEnabled) {
        Platform.input.vibrate(300);
      }
      wrongStreak++;
      currentCountry.failed = true;
      statusText = resources.bundle.get("PENALTY") + ": + 0:20";

      statusLabel.clearActions();
      statusLabel.setText(statusText);
      statusLabel.setColor(Color.RED);
      statusLabel.setVisible(true);
      statusLabel.addAction(sequence(delay(1.0F), fadeOut(1.0F), makeHidden()));

      // The clock is shown steadily while it blinks in danger style, and the normal alternating
      // blink restarts afterwards.
      stopTimer();
      timerTable.addAction(sequence(BlinkActions.create(BlinkActions.BlinkType.DISAPPEAR_DANGER_BLINK), runTask(new Runnable() {
        @Override
        public void run() {
          RaceScreen.this.startTimerBlink();
        }
      })));

      button.getStyle().up = resources.wrongDrawable;
      button.getStyle().checked = resources.wrongDrawable;
      button.getStyle().fontColor = UiConstants.coral;

      // The penalty also raises the level drawn by the renderer, since that level comes from
      // elapsedSeconds.
      elapsedSeconds += 20;
      totalTime += 20;

      failCount++;
      // Adds one to this country's consecutive fail count in the user's table.
      database.execute("UPDATE \"user_" + userName.replace("\"", "\"\"") + "\" SET sbs_cont_fails = sbs_cont_fails + 1 WHERE _id = '" + currentCountry.id + "'");
    }
  }

  /**
   * Forces the clock fully visible and the bar hidden. The instant fades are applied by acting the
   * stage once before all actions are cleared, which also ends the forever blink.
   */
  public void stopTimer() {
    timerTable.addAction(fadeIn(0.0F));
    timerBarTable.addAction(fadeOut(0.0F));
    stage.act(0.0F);
    timerTable.clearActions();
    timerBarTable.clearActions();
  }

  /**
   * Draws the speed dial with the current arrow into a new off-screen buffer of map size and
   * returns it. The caller owns the buffer; showGameOver keeps it in resultFbo for disposeAll.
   */
  public FrameBuffer renderMapTexture() {
    int length = (int) (screenWidth * 0.5F);
    // This sets the shared dial sprite to full opacity and resizes both sprites. updateFrame draws
    // them only while roundOver is false, and this runs after roundOver is set.
    speedArrow.setAlpha(1.0F);

    // The dial is half the screen width and sits at 40 percent of the map height.
    Vector2 center = new Vector2(mapWidth * 0.5F, mapHeight * 0.4F);
    float size = length;
    speedArrow.setSize(size, arrowAspect * size);
    speedArrow.setCenter(center.x, center.y);

    // The same pivot rule as show4: the arrow is centred 0.23 dial widths above the dial centre
    // and pivots 1.51 widths below its own centre.
    float arrowOffset = speedArrow.getWidth() * 1.28F;
    float pivotOffset = speedArrow.getWidth() * 1.51F;
    float aspect = currentArrow.getHeight() / currentArrow.getWidth();
    currentArrow.setSize(screenWidth * 0.075F, screenWidth * 0.075F * aspect);
    currentArrow.setOriginCenter();
    currentArrow.setOrigin(currentArrow.getOriginX(), currentArrow.getOriginY() - pivotOffset);
    currentArrow.setCenter(center.x, center.y - (arrowOffset - pivotOffset));

    // Rotation is 20 − 2 × speed, with speed clamped to 0..20.5; for example speed 12 turns the
    // arrow to −4 degrees and speed 0 to 20.
    currentArrow.setRotation(20.0F - MathUtils.clamp(speed, 0.0F, 20.5F) * 2.0F);

    SpriteBatch arrowBatch = new SpriteBatch();
    Camera3 camera3 = new Camera3();
    // A y-down orthographic camera over the map rectangle, used only for this batch.
    camera3.setToOrtho(true, mapWidth, mapHeight);
    camera3.update();
    arrowBatch.setProjectionMatrix(camera3.combined);

    FrameBuffer frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, mapWidth, mapHeight, false);
    frameBuffer.begin();
    // Cleared to fully transparent so the image shows only the dial and the arrow.
    Platform.gl.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
    Platform.gl.glClear(16384);

    // The dial and the arrow are drawn in separate begin/end passes with different blend
    // functions.
    arrowBatch.setBlendFunction(1, 0);
    arrowBatch.begin();
    speedArrow.draw(arrowBatch);
    arrowBatch.end();

    arrowBatch.setBlendFunction(770, 771);
    arrowBatch.begin();
    currentArrow.draw(arrowBatch);
    arrowBatch.end();

    frameBuffer.end();
    // The temporary batch is disposed here, while the returned buffer lives on.
    arrowBatch.dispose();

    return frameBuffer;
  }

  /**
   * Slides the result panels off screen, each in the direction opposite to the one it entered
   * from, and brings the menu and show-result buttons into view. Those two buttons are enabled
   * after both slides, and the camera controller returns to input so the globe can be explored.
   */
  public void animateToResults() {
    nextButton.setTouchable(Touchable.disabled);
    endMenuButton.setTouchable(Touchable.disabled);
    // With resultShown false, updateFrame pulses the failed countries and stops the camera drift.
    resultShown = false;

    resultTable.addAction(sequence(delay(0.2F), runTask(new Runnable() {
      @Override
      public void run() {
        resources.sounds.play(resources.sounds.slideSound);
      }
    }), moveBy(-slideDistance, slideOffsetY, slideTime, Interpolations.slide)));
    leftPanel.addAction(sequence(delay(0.2F), moveBy(slideDistance, slideOffsetY, slideTime, Interpolations.slide)));
    rightPanel.addAction(sequence(delay(0.2F), moveBy(-slideDistance, slideOffsetY, slideTime, Interpolations.slide)));
    nextButton.addAction(sequence(delay(0.2F), moveBy(slideDistance, slideOffsetY, slideTime, Interpolations.slide)));
    endMenuButton.addAction(sequence(delay(0.2F), moveBy(-slideDistance, slideOffsetY, slideTime, Interpolations.slide)));
    goldBorder.addAction(sequence(delay(0.2F), moveBy(slideDistance, slideOffsetY, slideTime, Interpolations.slide)));
    progressTable.addAction(sequence(delay(0.2F), moveBy(slideDistance, slideOffsetY, slideTime, Interpolations.slide)));
    goldFill.addAction(sequence(delay(0.2F), moveBy(slideDistance, slideOffsetY, slideTime, Interpolations.slide)));
    scoreTable.addAction(sequence(delay(0.2F), moveBy(slideDistance, slideOffsetY, slideTime, Interpolations.slide)));
    // These start after the panels have finished leaving, one slideTime plus the 0.2-second delay.
    menuButton.addAction(sequence(delay(slideTime + 0.2F), moveBy(0.0F, -screenHeight / 12 - halfPad, slideTime, Interpolations.slide)));

    showResultButton.addAction(sequence(delay(slideTime + 0.2F), moveBy(0.0F, screenHeight / 12 + halfPad, slideTime, Interpolations.slide)));

    // Enables the two buttons after 2 × slideTime + 0.2 seconds, once both slides are over.
    final ActorGroup actorGroup = group();
    actorGroup.addChild(delay(slideTime * 2.0F + 0.2F));
    actorGroup.addChild(runTask(new Runnable() {
      @Override
      public void run() {
        menuButton.setTouchable(Touchable.enabled);
        showResultButton.setTouchable(Touchable.enabled);
      }
    }));
    stage.addAction(actorGroup);

    inputHandler.addProcessor(cameraController);
  }

  /**
   * Releases everything this screen owns. resources is disposed and set to null first, so no
   * method that reads resources may run afterwards.
   */
  public void disposeAll() {
    this.resources.dispose();
    this.resources = null;
    collisionWorld.dispose();
    for (CountryBody body : countries) {
      body.dispose();
    }
    countries.clear();
    for (Disposable disposable : disposables) {
      disposable.dispose();
    }
    stage.dispose();
    if (resultFbo != null) {
      resultFbo.dispose();
    }
    // The renderer's quad mesh is disposed here rather than through disposables.
    renderer.quadMesh.dispose();
  }

  /**
   * Backs the camera away from the globe at 4 units per second until the controller's maxDistance
   * is reached, and keeps orbiting it about the Y axis at 3 degrees per second.
   */
  public void updateFlight(final float delta) {
    if (OrbitCameraController.cameraDistance < cameraController.maxDistance) {
      tmpVec.set(camera3d.direction).scl(-4.0F * delta);
      camera3d.translate(tmpVec);
      cameraController.updateRotationSpeed();
      cameraController.updateCamera();
    }
    camera3d.rotateAround(Vector3.Zero, Vector3.Y, delta * -3.0F);
    camera3d.update();
  }

  /**
   * Returns a new style on each call, because chooseOption and showOptions change a button's own
   * style, and a shared style would recolour all four buttons.
   */
  public TextButton.TextButtonStyle createButtonStyle() {
    return new TextButton.TextButtonStyle(resources.buttonUp, resources.buttonDown, resources.buttonUp, resources.fonts.buttonFont);
  }

  /**
   * Makes the country owning the hit collision object the current question: hides the buttons,
   * starts the highlight pulse and the focus animation, and clears the name pools, seeding them
   * with the correct name that refreshOptions expects.
   */
  public final void onCountrySelected(btCollisionObject o) {
    tapHintLabel.setVisible(false);
    for (TextButton b : optionButtons) {
      b.setVisible(false);
      b.clearActions();
    }
    // Every collision object in the world must carry its CountryBody as userData.
    currentCountry = (CountryBody) o.userData;
    countrySelected = true;
    selectedTime = 0.0F;
    highlightMark = (ColorAttribute) currentCountry.materials.get(0).get(ColorUtil.diffuse);
    highlighting = true;

    // The outline model is found by the id "bound_" plus the country id. If none matches,
    // selectedModel and selectedMark keep their previous values.
    for (CountryActor actor : boundModels) {
      if (actor.id.equals("bound_" + currentCountry.id)) {
        selectedModel = actor;
        selectedMark = (ColorAttribute) actor.materials.get(0).get(ColorUtil.diffuse);
        selectedMark.color.set(UiConstants.highlight);
      }
    }

    choiceNames.clear();
    sameContinentNames.clear();
    neutralNames.clear();
    otherNames.clear();

    currentCountryName = currentCountry.name;
    choiceNames.add(currentCountryName);
  }

  /**
   * Builds the four answer names. The correct name, seeded by onCountrySelected, is joined by
   * names from this continent (unsolved first, then solved) and by names from the current
   * country's neighbour continent; the names are dealt to the buttons in random order and the
   * buttons are slid in.
   */
  public final void refreshOptions() {
    // Only selectable countries count; names of other continents are used only when they belong to
    // the neighbour continent.
    for (CountryBody body : countries) {
      if (!body.selectable) {
        continue;
      }
      if (body.continent.equals(continentCode)) {
        if (!body.solved) {
          if (!body.name.equals(currentCountryName)) {
            sameContinentNames.add(body.name);
          }
        } else {
          neutralNames.add(body.name);
        }
      } else if (body.continent.equals(currentCountry.neighbourContinent)) {
        otherNames.add(body.name);
      }
    }

    // With any neighbour names available, only three names come from this continent; for example
    // correct + 2 unsolved + 1 neighbour. Without neighbours all four come from this continent.
    int numberOfChoices = otherNames.size < 1 ? 4 : 3;
    while (sameContinentNames.size > 0 && choiceNames.size < numberOfChoices) {
      lastPicked = sameContinentNames.random();
      sameContinentNames.removeValue(lastPicked, true);
      choiceNames.add(lastPicked);
    }
    while (choiceNames.size < numberOfChoices && neutralNames.size > 0) {
      lastPicked = neutralNames.random();
      neutralNames.removeValue(lastPicked, true);
      choiceNames.add(lastPicked);
    }
    // Fills the remaining slots, preferring neighbour names and then whatever same-continent names
    // are left. The loop relies on the pools holding at least four names in total.
    while (choiceNames.size < 4) {
      if (otherNames.size > 0) {
        lastPicked = otherNames.random();
        choiceNames.add(lastPicked);
        otherNames.removeValue(lastPicked, true);
      } else if (sameContinentNames.size > 0) {
        lastPicked = sameContinentNames.random();
        choiceNames.add(lastPicked);
        sameContinentNames.removeValue(lastPicked, true);
      } else if (neutralNames.size > 0) {
        lastPicked = neutralNames.random();
        choiceNames.add(lastPicked);
        neutralNames.removeValue(lastPicked, true);
      }
    }

    // Drawing each button's text at random from the four names shuffles the position of the
    // correct answer.
    for (TextButton button : optionButtons) {
      lastPicked = choiceNames.random();
      button.setText(lastPicked);
      choiceNames.removeValue(lastPicked, true);
    }
    // Draws once before showOptions so the buttons have their laid-out positions when it moves
    // them off screen.
    stage.draw();
    showOptions();
  }

  @Override
  public void waitForLoad() {
    // Blocks the calling thread, letting the asset manager load step by step, until all queued
    // assets are done.
    while (!resources.assetManager.update()) {
    }
  }

  /**
   * Brings the result panels back on screen, each in the direction opposite to animateToResults,
   * and returns failed countries to navy. It takes the camera controller off input and sets
   * resultShown, so updateFrame starts the drift again; the two result buttons are enabled after
   * one slide.
   */
  public void slideOutPanels() {
    highlightMark.color.set(UiConstants.navy);
    inputHandler.removeProcessor(cameraController);
    resultShown = true;

    resultTable.addAction(sequence(delay(0.2F), moveBy(slideDistance, slideOffsetY, slideTime, Interpolations.slide)));
    leftPanel.addAction(sequence(delay(0.2F), moveBy(-slideDistance, slideOffsetY, slideTime, Interpolations.slide)));
    rightPanel.addAction(sequence(delay(0.2F), moveBy(slideDistance, slideOffsetY, slideTime, Interpolations.slide)));
    nextButton.addAction(sequence(delay(0.2F), moveBy(-slideDistance, slideOffsetY, slideTime, Interpolations.slide)));
    endMenuButton.addAction(sequence(delay(0.2F), moveBy(slideDistance, slideOffsetY, slideTime, Interpolations.slide)));
    goldBorder.addAction(sequence(delay(0.2F), moveBy(-slideDistance, slideOffsetY, slideTime, Interpolations.slide)));
    progressTable.addAction(sequence(delay(0.2F), moveBy(-slideDistance, slideOffsetY, slideTime, Interpolations.slide)));
    goldFill.addAction(sequence(delay(0.2F), moveBy(-slideDistance, slideOffsetY, slideTime, Interpolations.slide)));
    scoreTable.addAction(sequence(delay(0.2F), moveBy(-slideDistance, slideOffsetY, slideTime, Interpolations.slide)));

    final ActorGroup actorGroup2 = group();
    actorGroup2.addChild(delay(slideTime + 0.2F));
    actorGroup2.addChild(runTask(new Runnable() {
      @Override
      public void run() {
        nextButton.setTouchable(Touchable.enabled);
        endMenuButton.setTouchable(Touchable.enabled);
      }
    }));
    stage.addAction(actorGroup2);
  }

  @Override
  public void resume() {
  }

  /**
   * Adds the speed bonus, and the 200-point bonus when nothing failed, to points and caps it at
   * targetPoints. It then merges the round into the user's continent row and adds points to the
   * user's overall total. Example: 100 points at speed 12.3 gives 100 + 123 × 10 = 1330, or 1530
   * with no fails.
   */
  public void updateScore() {
    int total = points + (int) (MathUtils.round(this.speed * 10.0F) * 100 * 0.1F);
    points = total;
    if (failCount == 0) {
      awarded = true;
      total += 200;
      points = total;
    }
    points = MathUtils.clamp(points, 0, targetPoints);
    // One row per user name in the continent's users table; the name is quoted with its single
    // quotes doubled.
    queryResult = database.query("SELECT sbs_hscore_speed, sbs_avg_time, sbs_avg_speed, sbs_hscore_points, sbs_avg_fails, sbs_hscore_fails FROM " + "users_" + continentCode + " WHERE name = '" + userName.replace("'", "''") + "'");
    if (queryResult.next()) {
      float maxSpeed = queryResult.getFloat(0);
      float avgTime = queryResult.getFloat(1);
      float avgSpeed = queryResult.getFloat(2);
      int maxPoints = queryResult.getInt(3);
      float avgFails = queryResult.getFloat(4);
      int maxFails = queryResult.getInt(5);
      // highScore keeps the old best even when a new record replaces maxPoints below.
      highScore = maxPoints;
      // A new best replaces the record speed and fail count together with the points.
      if (points > maxPoints) {
        maxSpeed = speed;
        newRecord = true;
        maxFails = failCount;
        maxPoints = points;
      }
      // For each average, a negative stored value means there is none yet; otherwise the old
      // average and this round's value are meaned and rounded.
      if (avgTime < 0) {
        avgTime = (int) totalTime;
      } else {
        final BigDecimal bd = new BigDecimal((avgTime + totalTime) * 0.5F).setScale(1, BigDecimal.ROUND_HALF_UP);
        avgTime = bd.floatValue();
      }
      if (avgSpeed < 0) {
        avgSpeed = speed;
      } else {
        final BigDecimal bd = new BigDecimal((avgSpeed + speed) * 0.5F).setScale(2, BigDecimal.ROUND_HALF_UP);
        avgSpeed = bd.floatValue();
      }
      if (avgFails < 0) {
        avgFails = failCount;
      } else {
        final BigDecimal bd = new BigDecimal((avgFails + failCount) * 0.5F).setScale(2, BigDecimal.ROUND_HALF_UP);
        avgFails = bd.floatValue();
      }

      // Medals come from the speed: 15 or more adds gold, 10 to under 15 silver, 5 to under 10
      // bronze; an error-free round adds one to sbs_unfailing.
      database.execute("UPDATE " + "users_" + continentCode
          + " SET sbs_over = 1" + ", sbs_completed = sbs_completed + 1"
          + ", sbs_hscore_points = " + maxPoints + ", sbs_hscore_speed = " + maxSpeed
          + ", sbs_avg_time = " + avgTime + ", sbs_avg_speed = " + avgSpeed
          + ", sbs_gold = sbs_gold + " + (speed >= 15 ? 1 : 0)
          + ", sbs_silver = sbs_silver + " + (speed >= 10 && speed < 15 ? 1 : 0)
          + ", sbs_bronze = sbs_bronze + " + (speed >= 5 && speed < 10 ? 1 : 0)
          + ", sbs_unfailing = sbs_unfailing + " + (awarded ? 1 : 0)
          + ", sbs_points = " + points
          + ", sbs_avg_fails = " + avgFails
          + ", sbs_hscore_fails = " + maxFails
          + " WHERE name = '" + userName.replace("'", "''") + "'"
      );
      database.execute("UPDATE users SET points = points + " + points + " WHERE name = '" + userName.replace("'", "''") + "'");
    }
  }

  /**
   * Refreshes the stored screen size and both camera viewports, and rebuilds the background square
   * for the new diagonal.
   */
  @Override
  public void resize(int width, int height) {
    screenWidth = Platform.graphics.getWidth();
    screenHeight = Platform.graphics.getHeight();
    this.camera3d.viewportWidth = width;
    this.camera3d.viewportHeight = height;
    this.camera3d.update();
    this.uiCamera.viewportWidth = width;
    this.uiCamera.viewportHeight = height;
    this.uiCamera.update();
    // The background needs the "space_square" region from the skin, so it is rebuilt only once
    // that skin has loaded.
    if (resources.assetManager.isLoaded("skins/sbs/sbs-skin.json")) {
      buildSpaceRegion(width, height);
    }
    this.stage.getViewport().update(width, height, true);
  }

  /**
   * Restores full opacity at once by acting an instant fade, then clears actions and hides the
   * label, so the next blink starts from opaque.
   */
  public void hideLastLabel() {
    lastLabel.addAction(fadeIn(0.0F));
    lastLabel.act(0.01F);
    lastLabel.clearActions();
    lastLabel.setVisible(false);
  }

  /**
   * Builds the runtime parts: settings, cameras, batches, animations and gauge sprites, then the
   * HUD, the 3D camera and the input chain. resources, collisionWorld and the country lists are
   * not assigned in this class and must be set before it runs. It ends by handling an already
   * finished or last-country round and by starting the first-run tutorial.
   */
  @Override
  public void show4() {
    fontLineHeight = (int) resources.fonts.smallFont.getLineHeight();

    renderer.setProgress(progress);
    cursorX = topPos.x;
    headerY = topPos.y + resources.fonts.largeFont.getLineHeight() * 0.5F;
    // Settings must load before buildHud, which checks tutorialShown.
    settings = Settings.instance;
    settings.load();
    uiCamera = new Camera3(screenWidth, screenHeight);
    uiCamera.position.set(0.0F, 0.0F, 0.0F);
    uiCamera.setToOrtho(true);
    uiCamera.update();

    // Both batches go into disposables; the background batch draws without blending, as an opaque
    // layer.
    uiBatch = new SpriteBatch();
    backgroundBatch = new SpriteBatch();
    disposables.add(uiBatch);
    disposables.add(backgroundBatch);
    backgroundBatch.disableBlending();

    TextureAtlas atlas = resources.skin.getAtlas();
    Array<TextureAtlas.AtlasRegion> frames = atlas.findRegions("dice");
    // 0.033333335 is one thirtieth of a second per frame.
    diceAnim = new Animation<>(0.033333335F, frames, Animation.PlayMode.LOOP);

    Array<TextureAtlas.AtlasRegion> frames2 = atlas.findRegions("focus-on");
    // Repeating the last frame 30 times holds it for one extra second at this frame rate before
    // the animation ends or loops.
    TextureAtlas.AtlasRegion lastFrame = frames2.get(frames2.size - 1);
    for (int k = 0; k < 30; k++) {
      frames2.add(lastFrame);
    }
    for (TextureAtlas.AtlasRegion t : frames2) {
      t.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    }
    selectedAnim = new Animation<>(0.033333335F, frames2, Animation.PlayMode.LOOP);

    speedArrow = new Sprite(resources.skin.getRegion("speed"));
    speedArrow.setAlpha(0.8F);
    arrowAspect = speedArrow.getHeight() / speedArrow.getWidth();

    // The dial centre sits below the top boxes: tinyPad × 5, one icon, two smallPads and the dial
    // height down from the top.
    Vector2 center = new Vector2(screenWidth * 0.5F, screenHeight - tinyPad * 5 - iconSize - smallPad * 2 - screenWidth * 0.3F * arrowAspect);
    speedArrow.setSize(screenWidth * 0.3F, screenWidth * 0.3F * arrowAspect);
    speedArrow.setCenter(center.x, center.y);

    walkmanArrow = new Sprite(resources.skin.getRegion("walkman-arrow"));
    carArrow = new Sprite(resources.skin.getRegion("car-arrow"));
    planeArrow = new Sprite(resources.skin.getRegion("plane-arrow"));
    rocketArrow = new Sprite(resources.skin.getRegion("rocket-arrow"));

    currentArrow = speed < 5 ? walkmanArrow : speed < 10 ? carArrow : speed < 15 ? planeArrow : rocketArrow;

    arrows.add(walkmanArrow);
    arrows.add(carArrow);
    arrows.add(planeArrow);
    arrows.add(rocketArrow);

    // With a dial 324 pixels wide, arrowOffset is 414.7 and pivotOffset 489.2, so each arrow's
    // centre sits 74.5 above the dial centre and its pivot lies 414.7 below it; rotation swings
    // the arrow like a needle.
    float arrowOffset = speedArrow.getWidth() * 1.28F;
    float pivotOffset = speedArrow.getWidth() * 1.51F;
    for (Sprite arrow : arrows) {
      float aspect = arrow.getHeight() / arrow.getWidth();
      arrow.setSize(screenWidth * 0.04F, screenWidth * 0.04F * aspect);
      arrow.setOriginCenter();
      arrow.setOrigin(arrow.getOriginX(), arrow.getOriginY() - pivotOffset);
      arrow.setCenter(center.x, center.y - (arrowOffset - pivotOffset));
      arrow.setRotation(20.0F - MathUtils.clamp(speed, 0.0F, 20.5F) * 2.0F);
    }

    // Needs arrowAspect and settings, both set above.
    buildHud();

    modelBatch = new ModelBatch();
    disposables.add(modelBatch);
    resources.fonts.smallFont.setColor(UiConstants.fontColor);
    // 67-degree field of view; collapse uses half of it, 33.5 degrees, to fit a country into view.
    camera3d = new WorldCamera(67.0F, screenWidth, screenHeight);
    camera3d.position.set(cameraPosition);
    camera3d.lookAt(0.0F, 0.0F, 0.0F);
    camera3d.near = 0.1F;
    camera3d.update();
    cameraController = new OrbitCameraController(this, camera3d);
    touchListener = new TouchListener(this);
    // The stage, the touch listener and the camera controller are combined into one processor;
    // chooseOption and the results code later remove and re-add the controller.
    inputHandler = new InputController2(this.stage, touchListener, cameraController);

    Platform.input.setInputProcessor(inputHandler);

    // Places the camera at twice maxDistance along its current direction from the origin, then
    // asks the controller for 0.65 of maxDistance.
    camera3d.position.nor().scl(cameraController.maxDistance * 2.0F);
    camera3d.update();
    cameraController.updateCamera();
    cameraController.setDistance(cameraController.maxDistance * 0.65F);

    // isOnMenuArea tests the circle around bottomPos and isOnCloseButton the one around topPos,
    // with radii of 0.4 and 0.3 arrowSize.
    topHitArea = new HitArea(bottomPos, arrowSize * 0.4F);
    pickArea = new HitArea(topPos, arrowSize * 0.3F);

    Platform.gl.glEnable(32823);
    Platform.gl.glPolygonOffset(1.0F, 1.0F);
    Platform.gl.glViewport(0, 0, screenWidth, screenHeight);
    Platform.gl.glEnable(34370);
    Platform.gl.glLineWidth(1.0F);

    // An empty collision world means every country was already answered, so the round ends here
    // with the same steps as the last-answer branch of chooseOption.
    if (collisionWorld.getCollisionObjectArray().size() == 0) {
      inputHandler.removeProcessor(cameraController);
      stopTimer();
      totalTime = (int) totalTime;
      currentArrow = speed < 5 ? walkmanArrow : speed < 10 ? carArrow : speed < 15 ? planeArrow : rocketArrow;
      updateScore();
      autoSelectLabel.clearActions();
      autoSelectTable.setVisible(false);
      roundOver = true;
      showGameOver();
    } else if (remaining == 1) {
      resources.sounds.loop(resources.sounds.lastSound);
      lastLabel.setText(resources.bundle.get("LAST"));
      lastLabel.addAction(sequence(fadeIn(0.0F), makeVisible(), delay(1.5F), fadeOut(1.5F), makeHidden()));
      nextCity();
    }
    // First-run tutorial: the left frame blinks and the tinted text fades in. After six seconds
    // the text changes and the right frame blinks, and after 15 seconds the tutorial is marked
    // shown and saved.
    if (tutorialLeft != null) {
      autoSelectLabel.clearActions();
      // Hides the auto-select prompt during the tutorial; it restarts when the tutorial ends.
      autoSelectLabel.addAction(fadeOut(0.0F));

      tutorialLeft.addAction(BlinkActions.create(BlinkActions.BlinkType.DISAPPEAR_SOFT_BLINK));

      tintTable.addAction(sequence(fadeOut(0.0F),
          runTask(new Runnable() {
            @Override
            public void run() {
              tintTable.setVisible(true);
            }
          }),
          fadeIn(1.0F)));
      controlLabel.addAction(sequence(delay(6.0F), fadeOut(1.0F), runTask(new Runnable() {
                @Override
                public void run() {
                  controlLabel.setText(resources.bundle.get("in_game_control_label_2"));
                  controlLabel.setAlignment(16);
                  controlLabel.addAction(sequence(fadeIn(1.0F), delay(6.0F)));
                  tintTable.addAction(sequence(delay(7.0F), fadeOut(1.0F)));

                  tutorialRight.setVisible(true);
                  tutorialRight.addAction(BlinkActions.create(BlinkActions.BlinkType.DISAPPEAR_SOFT_BLINK));
                }
              })
          )
      );
      tapHintLabel.addAction(sequence(delay(15.0F), runTask(new Runnable() {
        @Override
        public void run() {
          settings.tutorialShown = true;
          settings.save();
          tapHintLabel.setVisible(true);
          autoSelectLabel.addAction(BlinkActions.create(BlinkActions.BlinkType.DISAPPEAR_SLOW_BLINK));
        }
      })));
    }
  }

  /**
   * Alternates the clock and the bar in opposite phase: each stays five seconds and then crosses
   * over in 0.5 seconds, an 11-second cycle that repeats until stopTimer clears it.
   */
  public void startTimerBlink() {
    timerTable.addAction(fadeIn(0.0F));
    timerBarTable.addAction(fadeOut(0.0F));

    timerTable.addAction(forever(sequence(delay(5.0F),
        fadeOut(0.5F),
        delay(5.0F),
        fadeIn(0.5F)
    )));
    timerBarTable.addAction(forever(sequence(delay(5.0F),
        fadeIn(0.5F),
        delay(5.0F),
        fadeOut(0.5F)
    )));
  }

  /**
   * Sizes the background square to the screen diagonal, so it still covers the screen when rotated
   * to any angle. For 1080 × 1920 the diagonal is 2202, placed at (−561, −141) and rotated about
   * its centre (1101, 1101).
   */
  public void buildSpaceRegion(int width, int height) {
    int diagonal = (int) Math.floor(Math.sqrt(width * width + height * height));
    spaceSize = diagonal;
    spaceOriginX = diagonal / 2;
    spaceOriginY = diagonal / 2;
    spaceX = (int) (0.0F - (diagonal - width) / 2.0F);
    spaceY = (int) (0.0F - (diagonal - height) / 2.0F);
    // The texture is taken as square, using only its region width.
    int regionSize = resources.skin.getRegion("space_square").getRegionWidth();
    int size = spaceSize;
    // A large enough texture is cropped to the diagonal from its centre, a smaller one is used
    // whole and stretched.
    if (regionSize >= size) {
      spaceRegionWidth = size;
      spaceRegionHeight = size;
      spaceRegionX = (regionSize - size) / 2;
      spaceRegionY = (regionSize - size) / 2;
    } else {
      spaceRegionWidth = regionSize;
      spaceRegionHeight = regionSize;
      spaceRegionX = 0;
      spaceRegionY = 0;
    }
    spaceRegion = new TextureRegion(resources.skin.getRegion("space_square"), spaceRegionX, spaceRegionY, spaceRegionWidth, spaceRegionHeight);
  }

  /**
   * Selects the first country in list order that still has a collision object and asks about it,
   * flying the camera there. When every country is answered, it only plays the sound and stops
   * rotation.
   */
  @Override
  public void nextCity() {
    resources.sounds.play(resources.sounds.selectSound);

    cameraController.autoRotate = false;
    CountryBody nextCountry = null;
    for (CountryBody body : countries) {
      if (body.collisionObject != null) {
        nextCountry = body;
        break;
      }
    }

    if (nextCountry != null) {
      onCountrySelected(nextCountry.collisionObject);
      collapse();
      refreshOptions();
    }
  }

  /**
   * Resets each button to its normal look, places it one screen width off its side (even indices
   * left, odd right) and slides it in. It clears answeredCorrectly and enables the buttons once
   * the last one has arrived.
   */
  public final void showOptions() {
    int k = 0;

    answeredCorrectly = false;

    for (TextButton button : optionButtons) {
      button.clearActions();
      // After the slide, x ends at halfPad, the table's own padding; y stays the row position.
      button.setPosition((k % 2 == 0 ? -slideDistance : slideDistance) + halfPad, button.getY());
      button.getStyle().up = resources.buttonUp;
      button.getStyle().checked = resources.buttonUp;
      button.setVisible(true);
      button.getStyle().fontColor = Color.WHITE;

      // Delays are 0, 0.06, 0.12 and 0.18 seconds for the four buttons.
      button.addAction(sequence(delay(staggerDelay * k * slideTime), moveBy(k % 2 == 0 ? slideDistance : -slideDistance, slideOffsetY, slideTime, Interpolations.slide)));
      k++;
    }

    final ActorGroup actorGroup2 = group();
    // 0.3 + 0.2 × 3 × 0.3 = 0.48 seconds, when the fourth button finishes.
    actorGroup2.addChild(delay(slideTime + staggerDelay * 3.0F * slideTime));
    actorGroup2.addChild(runTask(new Runnable() {
      @Override
      public void run() {
        for (TextButton b : optionButtons) {
          b.setTouchable(Touchable.enabled);
        }
      }
    }));
    stage.addAction(actorGroup2);
  }

  /**
   * Builds the end-of-round screen over the globe and schedules its show. The title fades in with
   * fanfare and fireworks; the time panel and points bar slide in, then the speed panel with the
   * bonus count, then the award panel. A record message may follow, and finally the two buttons
   * arrive and become touchable.
   */
  public void showGameOver() {
    resultShown = true;
    finished = true;

    blackoutContainer = new Container<>();
    blackoutContainer.setFillParent(true);
    rootStack.addActor(blackoutContainer);
    blackoutContainer.setVisible(false);

    gameOverTable = new Table();
    // Every row of the results table is panelWidth wide.
    gameOverTable.columnDefaults(0).width(panelWidth);
    gameOverTable.setFillParent(true);
    rootStack.addActor(gameOverTable);

    completedLabel = new Label(resources.bundle.get("GAME_COMPLETED"), resources.skin, "huge");
    completedLabel.setAlignment(1);
    gameOverTable.add(completedLabel).height(titleHeight).padTop(halfPad + tinyPad * 2).padBottom(padding).expandX().fill();
    gameOverTable.row();

    resultTable = new Table();
    resultTable.setBackground(resources.skin.getDrawable("tint-125"));
    gameOverTable.add(resultTable).padBottom(padding).fillX();

    // Total time with a leading zero on minutes, for example 125 seconds gives 02:05.
    seconds = (int) totalTime;
    minutes = seconds / 60 % 60;
    hours = seconds / 3600;
    seconds %= 60;
    String timeString;
    if (hours == 0) {
      timeString = String.format("%2$02d:%3$02d", hours, minutes, seconds);
    } else {
      timeString = String.format("%1$d:%2$02d:%3$02d", hours, minutes, seconds);
    }
    // Only the last digit of the count is passed to the "COUNTRIES_IN" text.
    int countryTail = correctCount % 10;
    resultTable.add(new Label(correctCount + "   ", resources.skin, "caps-soft")).height(smallPad).padTop(halfPad).right().expandX();
    resultTable.add(new Label(resources.bundle.format("COUNTRIES_IN", Integer.valueOf(countryTail)), resources.skin, "caps-shine")).height(smallPad).padTop(halfPad);
    resultTable.add(new Label("   " + timeString, resources.skin, "caps-soft")).height(smallPad).padTop(halfPad).left().expandX();
    resultTable.row();
    final Container blackBar = new Container<>();
    blackBar.setBackground(resources.skin.getDrawable("cyan"));

    resultTable.add(blackBar).height(tinyPad).colspan(3).expandX().fill().padTop(halfPad);
    gameOverTable.row();

    leftPanel = new Table();
    leftPanel.setBackground(resources.skin.getDrawable("tint-125"));
    gameOverTable.add(leftPanel).padBottom(padding).expandY().fill();
    leftPanel.add().expandY();
    leftPanel.row();

    // The speed gauge image comes from renderMapTexture and stays alive until disposeAll.
    resultFbo = renderMapTexture();
    Image modelImage = new Image(resultFbo.getColorBufferTexture());
    modelImage.setScaling(Scaling.fit);
    leftPanel.add(modelImage).colspan(3).width(mapWidth).height(mapHeight);
    leftPanel.row();

    Table speedTable = new Table();
    leftPanel.add(speedTable).expandX().right();
    speedTable.add(new Label(resources.bundle.get("AVERAGE"), resources.skin, "small-shine")).height(smallPad).right();
    speedTable.row();

    speedTable.add(new Label(resources.bundle.get("RACE_SPEED"), resources.skin, "small-shine")).height(smallPad).right();

    Label speedLabel = new Label(String.format("%.1f", Float.valueOf(speed)), resources.skin, "huge");
    speedLabel.setColor(UiConstants.accent);
    leftPanel.add(speedLabel).height(this.screenHeight / 16).right().spaceRight(halfPad).spaceLeft(halfPad);

    Table avgSpeedTable = new Table();
    leftPanel.add(avgSpeedTable).expandX().left();
    avgSpeedTable.add(new Label(resources.bundle.get("COUNTRIES"), resources.skin, "small-shine")).height(smallPad).left();
    avgSpeedTable.row();

    avgSpeedTable.add(new Label(resources.bundle.get("PER_MINUTE"), resources.skin, "small-shine")).height(smallPad).left();
    leftPanel.row();
    leftPanel.add().expandY();
    leftPanel.row();

    final Container blackBar2 = new Container<>();
    blackBar2.setBackground(resources.skin.getDrawable("cyan"));
    leftPanel.add(blackBar2).height(tinyPad).colspan(3).expandX().fill();
    leftPanel.row();

    gameOverTable.row();

    rightPanel = new Table();
    rightPanel.setBackground(resources.skin.getDrawable("tint-125"));
    gameOverTable.add(rightPanel).height(this.screenHeight / 10).fill();
    rightPanel.center();
    rightPanel.add().expandY();
    rightPanel.row();

    awardTable = new Table();
    rightPanel.add(awardTable);

    // A clean round shows the gold icon, blinked in later; otherwise an icon and the fail count
    // are shown.
    if (awarded) {
      awardLabel = new Label("d", resources.skin, "big-icons");
      awardLabel.setColor(UiConstants.gold);
      awardTable.add(awardLabel);
    } else {
      awardTable.add(new Label("y", resources.skin, "big-icons-shine")).padRight(padding);
      awardTable.add(new Label("" + failCount, resources.skin, "caps-soft"));
    }
    rightPanel.row();
    rightPanel.add().expandY();
    rightPanel.row();

    final Container blackBar3 = new Container<>();
    blackBar3.setBackground(resources.skin.getDrawable("cyan"));
    rightPanel.add(blackBar3).height(tinyPad).expandX().fill();
    gameOverTable.row();

    // The label of the next button depends on whether any answer failed.
    String nextButtonText;
    if (failCount == 0) {
      nextButtonText = resources.bundle.get("DISCOVER");
    } else {
      nextButtonText = resources.bundle.get("SEE_FAILS");
    }
    nextButton = new TextButton(nextButtonText, resources.skin, "cyan-caps");
    nextButton.addListener(new ChangeListener() {
      @Override
      public void changed(ChangeEvent event, Actor actor) {
        resources.sounds.play(resources.sounds.clickSound);
        if (settings.vibrationEnabled) {
          Platform.input.vibrate(75);
        }
        RaceScreen.this.animateToResults();
      }
    });
    gameOverTable.add(nextButton).height(this.screenHeight / 12).fillX().padTop(padding);
    gameOverTable.row();

    endMenuButton = new TextButton(resources.bundle.get("RETURN_MENU"), resources.skin, "red-caps");
    endMenuButton.addListener(new ChangeListener() {
      @Override
      public void changed(ChangeEvent event, Actor actor) {
        if (settings.vibrationEnabled) {
          Platform.input.vibrate(75);
        }
        resources.winSound.stop();
        RaceScreen.this.returnToMenu();
      }
    });
    gameOverTable.add(endMenuButton).height(this.screenHeight / 12).fillX().padTop(padding);
    gameOverTable.row();
    nextButton.setTouchable(Touchable.disabled);
    endMenuButton.setTouchable(Touchable.disabled);

    goldBorder.setBackground(resources.skin.getDrawable("gold-border"));
    gameOverTable.add(goldBorder).height(this.screenHeight / 12).expandX().fill().padTop(padding).padBottom(padding);
    // Drawing lays out the table, so goldBorder has its final position and size for the overlays
    // copied from it below.
    stage.draw();
    stage.draw();
    stage.addActor(progressTable);
    progressTable.setBounds(goldBorder.getX(), goldBorder.getY(), goldBorder.getWidth(), goldBorder.getHeight());

    // A one-pixel-wide gold strip as tall as the bar, used as the filled part of the progress bar.
    Pixmap pixmap = new Pixmap(1, (int) goldBorder.getHeight(), Pixmap.Format.RGBA8888);
    pixmap.setColor(UiConstants.gold);
    pixmap.fill();
    Texture barTexture = new Texture(pixmap);
    disposables.add(barTexture);
    TextureDrawable textureDrawable = new TextureDrawable(new TextureRegion(barTexture));
    pixmap.dispose();
    ProgressBar.ProgressBarStyle progressBarStyle = new ProgressBar.ProgressBarStyle();
    progressBarStyle.knobBefore = textureDrawable;
    // The bar spans 0..targetPoints in steps of 1 and starts at the points earned from answers
    // alone.
    pointsBar = new ProgressBar(0.0F, targetPoints, 1.0F, false, progressBarStyle);
    progressTable.add(pointsBar).expandX().fill();
    pointsBar.setValue(MathUtils.clamp(accumulatedPoints, 0, targetPoints));
    barValue = MathUtils.clamp(accumulatedPoints, 0, targetPoints);

    goldFill.setBackground(resources.skin.getDrawable("gold"));
    goldFill.addAction(alpha(0.5F));
    gameOverTable.addActor(goldFill);
    // A half-transparent band behind the bar whose width is the old best's share of targetPoints;
    // for example 1600 of 3200 covers half the border.
    goldFill.setBounds(goldBorder.getX(), goldBorder.getY(), goldBorder.getWidth() * highScore / targetPoints, goldBorder.getHeight());
    goldFill.toBack();

    stage.addActor(scoreTable);

    scoreTable.setBounds(goldBorder.getX(), goldBorder.getY(), goldBorder.getWidth(), goldBorder.getHeight());

    scoreTable.toFront();
    scoreTable.add().expandX();
    final Stack starStack = new Stack();
    final Label starLabel = new Label("B", resources.skin, "big-icons");
    starLabel.setColor(UiConstants.gold);
    starLabel.setAlignment(1);
    starStack.add(starLabel);
    final Label dollarLabel = new Label("$", resources.skin, "big-icons");
    dollarLabel.setColor(UiConstants.iconShadow);
    dollarLabel.setAlignment(1);
    dollarLabel.toFront();
    starStack.add(dollarLabel);

    scoreTable.add(starStack).height(screenHeight / 16).width(screenHeight / 16).padRight(screenWidth / 50);

    // Shows points; updateFrame later replaces it with the bar's animated value.
    tinyPadLabel = new Label("" + points, resources.skin, "caps");
    scoreTable.add(tinyPadLabel);
    scoreTable.add().expandX();
    final Table bonusTable = new Table();
    stage.addActor(bonusTable);
    bonusTable.setBounds(goldBorder.getX(), goldBorder.getY(), goldBorder.getWidth(), goldBorder.getHeight());
    bonusTable.toFront();
    bonusLabel = new Label("+200", resources.skin, "caps");
    bonusTable.right();
    bonusTable.add(bonusLabel).padRight(padding);
    bonusLabel.setVisible(false);

    // The menu button moves up and the show-result button down by one button height plus halfPad,
    // out of view until animateToResults.
    buildButtons();
    menuButton.setPosition(menuButton.getX(), menuButton.getY() + this.screenHeight / 12 + halfPad);
    showResultButton.setPosition(showResultButton.getX(), showResultButton.getY() - this.screenHeight / 12 - halfPad);

    blackoutContainer.setBackground(resources.skin.getDrawable("green-fat-border"));
    completedLabel.setColor(UiConstants.mint);
    // Speed colour bands match the medal thresholds in updateScore.
    if (speed >= 15) {
      speedLabel.setColor(UiConstants.mint);
    } else if (speed >= 10) {
      speedLabel.setColor(UiConstants.paleYellow);
    } else if (speed >= 5) {
      speedLabel.setColor(UiConstants.orangeBright);
    } else {
      speedLabel.setColor(UiConstants.coral);
    }

    // After one more layout pass, each panel is moved one screen width to a side, right for the
    // time panel, award panel and menu button, left for the others, so the scheduled moves slide
    // them into place.
    stage.draw();
    resultTable.setPosition(slideDistance + padding * 2, resultTable.getY());
    leftPanel.setPosition(-slideDistance + padding * 2, leftPanel.getY());
    rightPanel.setPosition(slideDistance + padding * 2, rightPanel.getY());
    nextButton.setPosition(-slideDistance + padding * 2, nextButton.getY());
    endMenuButton.setPosition(slideDistance + padding * 2, endMenuButton.getY());
    goldBorder.setPosition(-slideDistance + padding * 2, goldBorder.getY());
    progressTable.setPosition(-slideDistance + padding * 2, goldBorder.getY());
    goldFill.setPosition(-slideDistance + padding * 2, goldBorder.getY());
    scoreTable.setPosition(-slideDistance + padding * 2, goldBorder.getY());

    // The table starts transparent, and the sequence below reveals the frame, plays the fanfare
    // and fades it in over one second.
    gameOverTable.addAction(fadeOut(0.0F));
    stopTimer();
    timerTable.addAction(sequence(delay(-0.5F), fadeOut(0.5F), makeHidden()));
    counterTable.addAction(sequence(delay(-0.5F), fadeOut(0.5F), makeHidden()));
    bottomTable.addAction(sequence(delay(-0.5F), fadeOut(0.5F), makeHidden()));
    gameOverTable.addAction(sequence(runTask(new Runnable() {
      @Override
      public void run() {
        blackoutContainer.setVisible(true);
        resources.sounds.play(resources.sounds.fanfareSound);
      }
    }), fadeIn(1.0F), runTask(new Runnable() {
      @Override
      public void run() {
        // Tints the first colour of each of the first six firework emitters with a UI colour
        // lightened by 0.1 and clamped, so the effect needs at least six emitters.
        float[] colors = ((ParticleEmitter) resources.fireworksEffect.getEmitters().get(0)).getTint().getColors();
        colors[0] = MathUtils.clamp(UiConstants.paleYellow.r + 0.1F, 0.0F, 1.0F);
        colors[1] = MathUtils.clamp(UiConstants.paleYellow.g + 0.1F, 0.0F, 1.0F);
        colors[2] = MathUtils.clamp(UiConstants.paleYellow.b + 0.1F, 0.0F, 1.0F);

        float[] colors2 = ((ParticleEmitter) resources.fireworksEffect.getEmitters().get(1)).getTint().getColors();
        colors2[0] = MathUtils.clamp(UiConstants.violetBlue.r + 0.1F, 0.0F, 1.0F);
        colors2[1] = MathUtils.clamp(UiConstants.violetBlue.g + 0.1F, 0.0F, 1.0F);
        colors2[2] = MathUtils.clamp(UiConstants.violetBlue.b + 0.1F, 0.0F, 1.0F);

        float[] colors3 = ((ParticleEmitter) resources.fireworksEffect.getEmitters().get(2)).getTint().getColors();
        colors3[0] = MathUtils.clamp(UiConstants.mint.r + 0.1F, 0.0F, 1.0F);
        colors3[1] = MathUtils.clamp(UiConstants.mint.g + 0.1F, 0.0F, 1.0F);
        colors3[2] = MathUtils.clamp(UiConstants.mint.b + 0.1F, 0.0F, 1.0F);

        float[] colors4 = ((ParticleEmitter) resources.fireworksEffect.getEmitters().get(3)).getTint().getColors();
        colors4[0] = MathUtils.clamp(Color.CYAN.r + 0.1F, 0.0F, 1.0F);
        colors4[1] = MathUtils.clamp(Color.CYAN.g + 0.1F, 0.0F, 1.0F);
        colors4[2] = MathUtils.clamp(Color.CYAN.b + 0.1F, 0.0F, 1.0F);

        float[] colors5 = ((ParticleEmitter) resources.fireworksEffect.getEmitters().get(4)).getTint().getColors();
        colors5[0] = MathUtils.clamp(UiConstants.coral.r + 0.1F, 0.0F, 1.0F);
        colors5[1] = MathUtils.clamp(UiConstants.coral.g + 0.1F, 0.0F, 1.0F);
        colors5[2] = MathUtils.clamp(UiConstants.coral.b + 0.1F, 0.0F, 1.0F);

        float[] colors6 = ((ParticleEmitter) resources.fireworksEffect.getEmitters().get(5)).getTint().getColors();
        colors6[0] = MathUtils.clamp(UiConstants.orangeBright.r + 0.1F, 0.0F, 1.0F);
        colors6[1] = MathUtils.clamp(UiConstants.orangeBright.g + 0.1F, 0.0F, 1.0F);
        colors6[2] = MathUtils.clamp(UiConstants.orangeBright.b + 0.1F, 0.0F, 1.0F);

        resources.fireworksEffect.start();
      }
    }), delay(2.0F), runTask(new Runnable() {
      @Override
      public void run() {
        resources.winSound.play();
      }
    })));
    // With the award, a gold icon appears after 4.2 seconds, zooms to the screen centre at 2.5
    // times its size, starts the award effect and fades out.
    if (awarded) {
      TextureRegion awardRegion = resources.skin.getRegion("graduate_award");
      float aspectRatio = awardRegion.getRegionWidth() * 1.0F / awardRegion.getRegionHeight();
      int size = screenHeight / 24;
      final Image image2 = new Image(resources.skin, "graduate_award");
      image2.setColor(UiConstants.gold);
      float iconHeight = size;
      image2.setHeight(iconHeight);
      image2.setWidth(iconHeight * aspectRatio);
      image2.setOrigin(1);
      image2.setVisible(false);
      rootTable.addActor(image2);
      image2.setPosition(screenWidth / 2, screenHeight * 0.75F, 1);
      image2.addAction(sequence(
          delay(4.2F),
          runTask(new Runnable() {
            @Override
            public void run() {
              resources.sounds.play(resources.sounds.fanfareSound);
            }
          }),
          makeVisible(),
          parallel(
              moveToAligned(screenWidth * 0.5F, screenHeight * 0.5F, 1, 1.2F, Interpolations.zoom),
              scaleTo(2.5F, 2.5F, 1.2F, Interpolations.zoom)),
          runTask(new Runnable() {
            @Override
            public void run() {
              resources.awardEffect.start();
            }
          }),
          delay(2.1F),
          fadeOut(1.5F),
          makeHidden()));
    }

    // The schedule's base delay is 9 seconds with the award and 3.5 without.
    final float timing = 3.0F + (awarded ? 6.0F : 0.5F);
    resultTable.addAction(sequence(delay(timing), runTask(new Runnable() {
      @Override
      public void run() {
        resources.sounds.play(resources.sounds.slideSound);
      }
    }), moveBy(-slideDistance, slideOffsetY, slideTime, Interpolations.slide)));
    goldBorder.addAction(sequence(delay(timing), moveBy(slideDistance, slideOffsetY, slideTime, Interpolations.slide)));
    progressTable.addAction(sequence(delay(timing), moveBy(slideDistance, slideOffsetY, slideTime, Interpolations.slide)));
    goldFill.addAction(sequence(delay(timing), moveBy(slideDistance, slideOffsetY, slideTime, Interpolations.slide)));
    scoreTable.addAction(sequence(delay(timing), moveBy(slideDistance, slideOffsetY, slideTime, Interpolations.slide)));
    // The speed panel arrives two seconds later and counts the speed bonus into the bar over two
    // seconds; for example speed 12.3 shows "+1230".
    leftPanel.addAction(sequence(delay(timing + 2.0F), runTask(new Runnable() {
      @Override
      public void run() {
        resources.sounds.play(resources.sounds.slideSound);
      }
    }), moveBy(slideDistance, slideOffsetY, slideTime, Interpolations.slide),
        runTask(new Runnable() {
          @Override
          public void run() {
            resources.sounds.loop(resources.sounds.countSound);
            bonusLabel.setText("+" + (int) (MathUtils.round(speed * 10.0F) * 100 * 0.1F));
            accumulatedPoints += (int) (MathUtils.round(speed * 10.0F) * 100 * 0.1F);
            bonusLabel.addAction(sequence(fadeOut(0.0F), makeVisible(), fadeIn(0.5F)));
            pointsBar.setAnimateDuration(2.0F);
            pointsBar.setValue(accumulatedPoints);
            barValue = accumulatedPoints;
          }
        }),
        delay(2.0F),
        runTask(new Runnable() {
          @Override
          public void run() {
            resources.sounds.stop(resources.sounds.countSound);
            bonusLabel.addAction(sequence(fadeOut(0.5F), makeHidden()));
          }
        })
    ));

    // Six seconds after the base delay the award panel arrives. With the award, the bar then
    // animates to the final points, which include the 200 bonus; without it, only a sound plays.
    if (awarded) {
      rightPanel.addAction(sequence(delay(timing + 6.0F), runTask(new Runnable() {
        @Override
        public void run() {
          resources.sounds.play(resources.sounds.slideSound);
        }
      }), moveBy(-slideDistance, slideOffsetY, slideTime, Interpolations.slide), runTask(new Runnable() {
        @Override
        public void run() {
          resources.sounds.play(resources.sounds.awardSound);
          if (awardLabel != null) {
            awardLabel.addAction(BlinkActions.create(BlinkActions.BlinkType.APPEAR_FAST_BLINK));
          }
        }
      }),
          delay(0.2F),
          runTask(new Runnable() {
            @Override
            public void run() {
              resources.sounds.loop(resources.sounds.countSound);
              bonusLabel.setText("+200");
              bonusLabel.addAction(sequence(fadeOut(0.0F), makeVisible(), fadeIn(0.5F)));
              pointsBar.setAnimateDuration(2.0F);
              pointsBar.setValue(points);
              barValue = points;
            }
          }),
          delay(2.0F),
          runTask(new Runnable() {
            @Override
            public void run() {
              resources.sounds.stop(resources.sounds.countSound);
              bonusLabel.addAction(sequence(fadeOut(0.5F), makeHidden()));
            }
          })));
    } else {
      rightPanel.addAction(sequence(delay(timing + 6.0F), runTask(new Runnable() {
        @Override
        public void run() {
          resources.sounds.play(resources.sounds.slideSound);
        }
      }), moveBy(-slideDistance, slideOffsetY, slideTime, Interpolations.slide), runTask(new Runnable() {
        @Override
        public void run() {
          resources.sounds.play(resources.sounds.wrongSound);
        }
      })
      ));
    }

    // After the counts, the title is replaced by a blinking message: maximum points reached, a tie
    // with the old best, or a new best. Below the old best, no message replaces it.
    if (points >= targetPoints) {
      completedLabel.addAction(sequence(delay(6.0F + timing + slideTime + 2.0F), fadeOut(0.25F), runTask(new Runnable() {
        @Override
        public void run() {
          Timer.instance().schedule(new Timer.Task() {
                @Override
                public void run() {
                  resources.sounds.play(resources.sounds.recordSound);
                }
              },
              0.2F);
          final Label congratsLabel = new Label(resources.bundle.get("MAX_POINTS"), resources.skin, "huge");
          congratsLabel.setColor(completedLabel.getColor());
          congratsLabel.setAlignment(1);

          rootTable.clear();
          rootTable.top();
          rootTable.add(congratsLabel).height(titleHeight).padTop(halfPad + tinyPad * 2).padBottom(padding).expandX().fill();
          congratsLabel.addAction(fadeOut(0.0F));
          congratsLabel.addAction(BlinkActions.create(BlinkActions.BlinkType.FOREVER_BLINK));
        }
      })));
    } else if (points == highScore) {
      completedLabel.addAction(sequence(delay(6.0F + timing + slideTime + 2.0F), fadeOut(0.25F), runTask(new Runnable() {
        @Override
        public void run() {
          Timer.instance().schedule(new Timer.Task() {
                @Override
                public void run() {
                  resources.sounds.play(resources.sounds.recordSound);
                }
              },
              0.2F);
          final Label jokeLabel = new Label(resources.bundle.get("REPEAT_OF_HIGHSCORE"), resources.skin, "huge");
          jokeLabel.setColor(completedLabel.getColor());
          jokeLabel.setAlignment(1);

          rootTable.clear();
          rootTable.top();
          rootTable.add(jokeLabel).height(titleHeight).padTop(halfPad + tinyPad * 2).padBottom(padding).expandX().fill();
          jokeLabel.addAction(fadeOut(0.0F));
          jokeLabel.addAction(BlinkActions.create(BlinkActions.BlinkType.FOREVER_BLINK));
        }
      })));
    } else if (points > highScore) {
      completedLabel.addAction(sequence(delay(6.0F + timing + slideTime + 2.0F), fadeOut(0.25F), runTask(new Runnable() {
        @Override
        public void run() {
          Timer.instance().schedule(new Timer.Task() {
                @Override
                public void run() {
                  resources.sounds.play(resources.sounds.recordSound);
                }
              },
              0.2F);
          final Label recordLabel = new Label(resources.bundle.get("NEW_HIGHSCORE"), resources.skin, "huge");
          recordLabel.setColor(completedLabel.getColor());
          recordLabel.setAlignment(1);

          rootTable.clear();
          rootTable.top();
          rootTable.add(recordLabel).height(titleHeight).padTop(halfPad + tinyPad * 2).padBottom(padding).expandX().fill();
          recordLabel.addAction(fadeOut(0.0F));
          recordLabel.addAction(BlinkActions.create(BlinkActions.BlinkType.FOREVER_BLINK));
        }
      })));
    }

    // When the buttons arrive, every failed country of this continent receives one shared new
    // colour attribute, which updateFrame pulses after animateToResults.
    nextButton.addAction(sequence(delay(9.0F + timing), runTask(new Runnable() {
      @Override
      public void run() {
        resources.sounds.play(resources.sounds.slideSound);
        highlightMark = new ColorUtil(ColorUtil.diffuse);
        for (CountryBody next : countries) {
          if (next.failed && next.continent.equals(continentCode)) {
            next.materials.get(0).set(highlightMark);
            highlightMark.color.set(UiConstants.navy);
          }
        }
      }
    }), moveBy(slideDistance, slideOffsetY, slideTime, Interpolations.slide)));

    endMenuButton.addAction(sequence(delay(9.0F + timing), moveBy(-slideDistance, slideOffsetY, slideTime, Interpolations.slide)));

    // Enables the buttons and clears finished once the slide ends: 9.3 + base delay seconds, for
    // example 18.3 with the award.
    final ActorGroup actorGroup2 = group();
    actorGroup2.addChild(delay(slideTime + 9.0F + timing));
    actorGroup2.addChild(runTask(new Runnable() {
      @Override
      public void run() {
        nextButton.setTouchable(Touchable.enabled);
        endMenuButton.setTouchable(Touchable.enabled);
        finished = false;
      }
    }));
    stage.addAction(actorGroup2);
  }

  /**
   * Stores the running time and points in the user's continent row, then releases every resource
   * this screen holds.
   */
  @Override
  public void onPause() {
    database.execute("UPDATE users_" + continentCode + " SET sbs_time = " + (int) totalTime + ", sbs_points = " + points + " WHERE name = '" + userName.replace("'", "''") + "'");
    disposeAll();
  }

  /**
   * Draws one frame in a fixed order: rotating background, renderer background, visible models,
   * glow and ring, the selected country redrawn on top, overlay and labels, and effects. It then
   * draws the gauge during play, or the result pulse or drift afterwards, advances the counting
   * labels and acts and draws the stage.
   */
  @Override
  public void updateFrame(final float delta) {
    // Caps the step at 1/30 second, so a long stall cannot jump the clocks or animations.
    float safeDelta = Math.min(0.033333335F, delta);
    time += safeDelta;

    cameraController.update(safeDelta);
    if (highlighting) {
      // 2 × sin(3t) + 0.5 clamped to 0..1, so the colour sits at its ends for much of each cycle
      // of about 2.1 seconds; sin 0 gives 0.5.
      pulse = (float) MathUtils.clamp(pulseAmplitude * Math.sin(time * pulseSpeed) + 0.5, 0.0, 1.0);
      highlightMark.color.set(UiConstants.selectBase.cpy().lerp(UiConstants.highlight, pulse));
    }
    Platform.gl.glClear(16640);
    backgroundBatch.begin();
    // The square turns at 0.8 degrees per second of time.
    backgroundBatch.draw(spaceRegion, spaceX, spaceY, spaceOriginX, spaceOriginY, spaceSize, spaceSize, 1.0F, 1.0F, 0.8F * time);
    backgroundBatch.end();

    Platform.gl.glEnable(3042);
    renderer.drawBackground();

    modelBatch.begin(camera3d);
    // Tiles, countries and outline models are drawn only when their bounds are in the view
    // frustum; extra objects are always drawn.
    for (CountryActor body : tiles) {
      if (camera3d.frustum.boundsInFrustum(body.bounds)) {
        modelBatch.render(body);
      }
    }
    for (CountryBody body : countries) {
      if (camera3d.frustum.boundsInFrustum(body.bounds)) {
        modelBatch.render(body);
      }
    }
    for (CountryActor body : boundModels) {
      if (!camera3d.frustum.boundsInFrustum(body.bounds)) {
        continue;
      }
      modelBatch.render(body);
    }
    for (AuraActor body : extraObjects) {
      modelBatch.render(body);
    }
    modelBatch.end();

    Platform.gl.glEnable(3042);
    renderer.drawGlow();
    renderer.drawRing();

    // The selected country and its outline are drawn a second time after a clear, with thicker
    // lines, so they show over the rest of the scene.
    if (selectedModel != null) {
      Platform.gl.glClear(256);
      Platform.gl.glLineWidth(2.0F);
      modelBatch.begin(camera3d);
      modelBatch.render(currentCountry);
      modelBatch.render(selectedModel);
      modelBatch.end();
      Platform.gl.glLineWidth(1.0F);
      Platform.gl.glEnable(3042);
    }

    renderer.drawOverlay();

    uiBatch.begin();

    // Names appear only when the camera is nearer than 70. Each answered country of this continent
    // also needs its centre within touchRadius of the camera and the camera nearer than the
    // country's own annotation distance.
    if (OrbitCameraController.cameraDistance < 70.0F) {
      for (CountryBody body : answeredCountries) {
        if (!body.continent.equals(continentCode)) {
          continue;
        }
        tmpVector.set(camera3d.position);
        if (tmpVector.sub(body.center).len() < touchRadius &&
            OrbitCameraController.cameraDistance < body.distToAnnotate) {
          tmpVector.set(body.center);
          camera3d.project(tmpVector);
          resources.fonts.smallFont.draw(uiBatch, body.name.toUpperCase(), tmpVector.x,
              tmpVector.y, 0.0F, 1, false);
          // The country's billboard sits one small-font line above its projected name.
          body.billboard.setCenter(tmpVector.x, tmpVector.y + fontLineHeight);
          body.billboard.draw(uiBatch);
        }
      }
      tmpVector.set(camera3d.position);
      // One fixed point on the globe gets its own text when the camera comes within touchRadius of
      // it.
      Vector3 pos = new Vector3(3.934F, 26.414F, -13.668F);
      if (tmpVector.sub(pos).len() < touchRadius) {
        tmpVector.set(pos);
        camera3d.project(tmpVector);
        resources.fonts.smallFont.draw(uiBatch, resources.bundle.get("no_civilized_states_here"), tmpVector.x,
            tmpVector.y,
            0.0F, 1, false);
      }
    }
    resources.awardEffect.draw(uiBatch, safeDelta);
    resources.fireworksEffect.draw(uiBatch, safeDelta);

    uiBatch.end();

    // While play lasts, the clocks run if running, the timer level and gauge are drawn, and the
    // dice or focus animation shows at bottomPos.
    if (!roundOver) {

      if (running) {
        elapsedSeconds += safeDelta;
        totalTime += safeDelta;
      }

      Platform.gl.glEnable(3042);
      // The level is the elapsed time, capped at 60, divided by five and rounded up: 0 gives 0,
      // 0.01 gives 1, 12 gives 3, 60 gives 12.
      renderer.setLevel((int) (Math.min(elapsedSeconds, 60.0F) * 0.2F + 0.999F));
      renderer.drawTimer();
      uiBatch.begin();
      // Speed is recomputed only while countries remain; after the last answer chooseOption has
      // already set the rounded final value.
      if (remaining > 0) {
        speed = correctCount * 60.0F / totalTime;
      }
      currentArrow = speed < 5 ? walkmanArrow : speed < 10 ? carArrow : speed < 15 ? planeArrow : rocketArrow;
      currentArrow.setRotation(20.0F - MathUtils.clamp(speed, 0.0F, 20.5F) * 2.0F);
      speedArrow.draw(uiBatch);

      currentArrow.draw(uiBatch);

      // Before a country is chosen the dice loops; afterwards the focus animation plays once at 40
      // percent opacity while running.
      if (!countrySelected) {
        uiBatch.draw((TextureRegion) diceAnim.getKeyFrame(time, true), arrowX, arrowY, arrowSizeSmall, arrowSizeSmall);
      } else {
        if (running) {
          selectedTime += safeDelta;
          uiBatch.setColor(1.0F, 1.0F, 1.0F, 0.4F);
          uiBatch.draw((TextureRegion) selectedAnim.getKeyFrame(selectedTime, false), arrowX, arrowY, arrowSizeSmall, arrowSizeSmall);
          uiBatch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        }
      }
      uiBatch.end();
    } else {
      // After play, the failed countries pulse between navy and the result colour while the panels
      // are away. While the panels are shown, the camera drifts and the score label follows the
      // bar.
      if (!resultShown) {
        pulse = (float) MathUtils.clamp(pulseAmplitude * Math.sin(time * pulseSpeed) + 0.5, 0.0, 1.0);

        highlightMark.color.set(UiConstants.navy.cpy().lerp(UiConstants.resultPulse, pulse));
      } else {
        updateFlight(safeDelta);
        if (pointsBar.getVisualValue() <= barValue) {
          tinyPadLabel.setText("" + (int) pointsBar.getVisualValue());
        }
      }
    }
    // Runs the clock label toward totalTime at 30 seconds per second; a 20-second penalty is
    // reached in about 0.67 seconds.
    if ((int) elapsedTime < (int) totalTime) {
      elapsedTime = Math.min(totalTime, elapsedTime + 30.0F * safeDelta);
      seconds = (int) elapsedTime;
      minutes = seconds / 60 % 60;
      hours = seconds / 3600;
      seconds %= 60;
      if (hours == 0) {
        timeText = String.format("%2$02d:%3$02d", hours, minutes, seconds);
      } else {
        timeText = String.format("%1$d:%2$02d:%3$02d", hours, minutes, seconds);
      }
      elapsedLabel.setText(timeText);
    }
    // Counts the score label up at 80 points per second, so a +5 shows in about 0.06 seconds.
    if (accumulatedPoints > (int) displayedScore) {
      displayedScore = Math.min(accumulatedPoints, displayedScore + 80.0F * safeDelta);
      scoreLabel.setText("" + (int) displayedScore);
    }
    stage.act(safeDelta);
    stage.draw();
  }

  /**
   * Leaves for the menu screen. Input is detached and every pending Timer task, such as a
   * scheduled next country, is cleared, so none runs after the switch.
   */
  @Override
  public void returnToMenu() {
    Platform.input.setInputProcessor(null);
    Timer.instance().clear();
    resources.sounds.stop(resources.sounds.lastSound);
    resources.sounds.stop(resources.sounds.countSound);
    resources.sounds.play(resources.sounds.clickSound);
    if (settings.vibrationEnabled) {
      Platform.input.vibrate(75);
    }
    screenManager.setScreen(new AuraScreen3(screenManager, userName));
  }

  /**
   * Casts a pick ray through the screen point into collisionWorld; a hit selects that country and
   * deals its options, and the return value tells the caller whether anything was hit.
   */
  @Override
  public boolean pickCountry(final int screenX, final int screenY) {
    final Ray ray = camera3d.getPickRay(screenX, screenY);
    hitObject = collisionPicker.pick(collisionWorld, ray);
    if (hitObject != null) {
      resources.sounds.play(resources.sounds.clickSound);
      if (settings.vibrationEnabled) {
        Platform.input.vibrate(75);
      }
      cameraController.autoRotate = false;
      onCountrySelected(hitObject);
      refreshOptions();
      return true;
    }
    return false;
  }

  /**
   * Reports finished, which stays true from showGameOver until its final buttons become touchable.
   */
  @Override
  public boolean isVisible() {
    return finished;
  }

  /**
   * True while a country is selected.
   */
  @Override
  public boolean isExpanded() {
    return this.countrySelected;
  }

  /**
   * Flies the camera to face the current country, after playing the click and haptics even when no
   * country is selected.
   */
  @Override
  public void collapse() {
    resources.sounds.play(resources.sounds.clickSound);
    if (settings.vibrationEnabled) {
      Platform.input.vibrate(75);
    }
    // With a country set, the fly distance is its largest bounds extent × 8 × viewport height /
    // (tan 33.5° × viewport width × 2) + 30, clamped to 34..65; for example extent 2 on a square
    // viewport gives 16 / 1.32 + 30 ≈ 42.1.
    if (currentCountry == null) {
      return;
    }
    // distance that fits the country's largest extent into the view
    float resetZoom = MathUtils.clamp(Math.max(Math.max(currentCountry.bounds.getWidth(), currentCountry.bounds.getHeight()), currentCountry.bounds.getDepth()) * 8.0F * camera3d.viewportHeight / (float) (Math.tan(Math.toRadians(33.5)) * camera3d.viewportWidth * 2.0) + 30.0F, 34.0F, 65.0F);
    currentCountry.bounds.getDimensions(boundsList);
    // lon2 is the angle between the country centre and the +Y axis, and lat2 its angle around Y
    // measured from +Z, both in degrees.
    final float lon2 = (float) Math.toDegrees(Math.acos(currentCountry.center.y / currentCountry.center.len()));
    final float lat2 = (float) Math.toDegrees(MathUtils.atan2(currentCountry.center.x, currentCountry.center.z));
    // Zeroing the controller's shared velocities stops any leftover spin before the flight starts.
    OrbitCameraController.rollVelocity = 0.0F;
    OrbitCameraController.pitchVelocity = 0.0F;
    OrbitCameraController.panVelocity = 0.0F;
    cameraController.flyTo(lat2, lon2, resetZoom);
  }

  @Override
  public boolean isOnCloseButton(final float x, final float y) {
    // Screen y counts from the top, so it is flipped to match the hit area built around topPos.
    return pickArea.contains(x, screenHeight - y);
  }

  @Override
  public void setProgress(final float progress) {
    // Acts the stage one second per step, rounding up: progress 2.5 runs three steps, finishing
    // three seconds of actions at once.
    for (int k = 0; k < progress; k++) {
      this.stage.act(1.0F);
    }
  }

  @Override
  public boolean isOnMenuArea(final float x, final float y) {
    // Flips y like isOnCloseButton and tests the hit area built around bottomPos.
    return topHitArea.contains(x, screenHeight - y);
  }
}
