/*
 * Runs one timed quiz round after another over a 3D globe and, when the run ends, shows the result
 * screen and writes the statistics to the database. Each round starts with nextCity, which picks a
 * target still in the collision world and passes it to selectTarget. selectTarget highlights the
 * target and turns the camera to it, populateAnswers fills four answer buttons with country codes,
 * and animateButtonsIn slides them in. update draws every frame and runs the countdown, and
 * onAnswerChosen scores the choice and either schedules the next round or calls endGame. The
 * mutable fields pausesLeft, lives, countdown, timerRunning and gameFinished tie these steps
 * together, so they must be changed in the same order the existing methods use.
 */
package unnamed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.InputMultiplexer;
import unnamed.BlinkActions.BlinkType;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.collision.btBroadphaseInterface;
import com.badlogic.gdx.physics.bullet.collision.btCollisionConfiguration;
import com.badlogic.gdx.physics.bullet.collision.btCollisionObject;
import com.badlogic.gdx.physics.bullet.collision.btCollisionWorld;
import com.badlogic.gdx.physics.bullet.collision.btDispatcher;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import java.math.BigDecimal;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.math.Vector2;

public class HackScreen implements MenuController {

    /**
     * Distance from the camera within which update draws the code labels of solved countries and
     * the fixed message label. setSpeed sets it to its argument minus 25.
     */
    public static float proximityRange;

    public btBroadphaseInterface broadphase;
    public btCollisionConfiguration collisionConfig;
    public btCollisionWorld collisionWorld;
    public btDispatcher dispatcher;

    public Container resultContainer;
    public Label lastRoundLabel;
    public TextButton returnButton;
    public GameResources assets;
    public Animation focusAnimation;
    public OrbitCameraController playerUnit;
    public HitArea topHitArea;
    public WorldCamera camera;
    public ColorAttribute targetModel;
    public QueryResult queryResult;
    public Settings settings;
    public Camera3 hudCamera;
    public InputController2 renderList;
    public SpriteBatch batch;
    public CountryBody currentTarget;
    public ModelBatch modelBatch;
    public TouchHandler touchHandler;
    public Label timeLabel;
    public Table medalTable;
    public HitArea bottomHitArea;
    public String currentRegion;
    public ColorAttribute boundModel;
    public SpriteBatch overlayBatch;
    public float labelX;
    public Label percentLabel;
    public Table endScreenTable;
    public String currentCode;
    public float labelY;
    public Label resultTitle;
    public String currentOwner;
    public String lastPicked;
    public Table pauseOverlay;
    public float elapsedTime;
    public float animTime;
    public float countdown;
    public int displayedSeconds;
    public float pulseValue;
    public float headerHeight;

    /**
     * Pauses left in this run. usePause and the timeout branch of update take one each. usePause
     * drives it to -1 when none are left, and refresh and endGame then end the run with the
     * "MANY_PAUSES" title and skip the second save.
     */
    public int pausesLeft = 3;
    public float highScore = 0f;
    /**
     * A negative value means there is no earlier score, so saveStats stores this run's score as
     * the average without blending it.
     */
    public float lastScore = -1f;

    public int screenWidth = GameHolder.settings.getWidth();
    public int screenHeight;
    public int halfWidth, halfHeight;
    public Vector2 screenSize;
    public Vector2 halfScreenSize;

    public final int unitSize;
    public final int gap;
    public final int tinyGap;
    public final int padding;
    public final int spacing;
    public final int largeSpacing;
    public int labelSpacing;
    public int innerWidth;
    public int topMargin;
    public final int buttonHeight;

    public ObjectList<Disposable> disposables = new ObjectList<>();

    public boolean warningShown = false;
    public boolean gameFinished = false;
    public boolean timerRunning = false;
    public boolean suppressed = false;
    public boolean inputBlocked = false;

    public GeoDatabase database = GeoDatabase.INSTANCE;

    public ObjectList<CountryBody> targets = new ObjectList<>();
    public ObjectList<CountryBody> capturedTargets = new ObjectList<>();
    public ObjectList<CountryActor> staticObjects = new ObjectList<>();
    public ObjectList<CountryActor> boundObjects = new ObjectList<>();
    public ObjectList<AuraActor> effects = new ObjectList<>();

    public int solvedCount = 0;
    /**
     * Rounds still to play: a correct answer takes one off, and reaching 0 is the victory case in
     * onAnswerChosen, endGame and saveStats. The score is solvedCount / (solvedCount + lives).
     */
    public int lives = 0;
    public float scorePercent = 0f;

    public Vector3 tempPosition = new Vector3();
    public Vector3 targetCenter = new Vector3();
    public final Table rootTable = new Table();
    public final float scale = 2f;
    public ObjectList<TextButton> answerButtons = new ObjectList<>(4);
    public float animSpeed = 0.3f;
    public int buttonSpacing = 4;
    /**
     * Field initializers run in declaration order, so this copies screenWidth from above. The
     * buttons therefore start and end their slides a full screen width away.
     */
    public float slideDistance = screenWidth;
    public float slideOffset = 0f;
    public float stepDelay = 0.2f;

    /**
     * Candidate codes for populateAnswers: unsolved or solved countries in the target's own
     * region, and unsolved or solved ones in the target's otherRegion. selectTarget clears all
     * four lists each round.
     */
    public ObjectList<String> ownPending = new ObjectList<>();
    public ObjectList<String> ownOther = new ObjectList<>();
    public ObjectList<String> foreignPending = new ObjectList<>();
    public ObjectList<String> foreignOther = new ObjectList<>();
    /**
     * Starts each round holding only the correct code and grows to four options. populateAnswers
     * then takes them back out one per button, so it is empty again at the end of the round.
     */
    public ObjectList<String> chosenOptions = new ObjectList<>();

    public boolean targetLocked = false;
    public float pulseSpeed = 3f;
    public CountryActor boundTarget = null;
    public float pulseAmplitude = 2f;
    public int pointsPenalty = 0;
    public final Vector3 tmpDirection = new Vector3();
    public final Table pauseIconsTable = new Table();
    public Table timerTable = new Table();
    public Table percentTable = new Table();
    public Timer scheduler = new Timer();
    /**
     * Set by the first button tap of a round so later taps are ignored until nextCity clears it.
     */
    public boolean selectionPending = false;

    public ScreenManager navigator;
    public String playerName;
    public Stage uiStage;
    public Stack rootStack;

    public float baseSize;
    public Vector2 topTouchPoint;
    public float hudX;
    public float hudY;
    public float hudSize;
    public float hudOffset;
    public float sideSize;
    public Vector2 bottomTouchPoint;
    public float labelSize;

    public Backdrop backdrop;

    /**
     * Derives all layout metrics from the screen width so the HUD scales with the device. For a
     * width of 1080 this gives unitSize 56, padding 45, spacing 22, buttonHeight 135 and
     * innerWidth 900. It also builds the stage and the root stack and table that buildHud later
     * fills.
     */
    public HackScreen(ScreenManager manager, String playerNameFromDb) {
        screenHeight = GameHolder.settings.getHeight();
        halfWidth = screenWidth / 2;
        halfHeight = screenHeight / 2;
        screenSize = new Vector2(screenWidth, screenHeight);
        halfScreenSize = new Vector2(halfWidth, halfHeight);
        unitSize = screenWidth / 19;
        gap = (int) (screenWidth * 0.03f);
        tinyGap = screenWidth / 120;
        padding = screenWidth / 24;
        spacing = screenWidth / 48;
        largeSpacing = screenWidth / 10;
        labelSpacing = screenWidth / 10;
        innerWidth = screenWidth - padding * 4;
        topMargin = (int) (screenWidth * 0.28f);
        buttonHeight = screenWidth / 8;

        this.navigator = manager;
        playerName = playerNameFromDb;
        uiStage = new Stage(new xl(screenWidth, screenHeight));

        rootStack = new Stack();

        rootTable.setFillParent(true);
        rootStack.addActor(rootTable);
        uiStage.addActor(rootStack);

        rootStack.setFillParent(true);
        uiStage.draw();

        baseSize = screenWidth * 0.25f;
        // Centre of the square top-right HUD spot, inset by 1% of the width. For width 1080,
        // baseSize is 270 and x = 1080 - 135 - 10.8 = 934.2. The focus animation is drawn at
        // hudX/hudY and topHitArea is centred here.
        topTouchPoint = new Vector2(
            screenWidth - baseSize * 0.5f - screenWidth * 0.01f,
            screenHeight - baseSize * 0.5f - screenWidth * 0.01f
        );

        hudX = topTouchPoint.x - baseSize * 0.3f;
        hudY = topTouchPoint.y - 0.3f * baseSize;
        hudSize = baseSize * 0.6f;
        hudOffset = screenWidth * 0.18f;

        sideSize = screenWidth * 0.25f;

        // Centre of the matching top-left square where the timer sits. It is the basis for the
        // label position and for bottomHitArea.
        bottomTouchPoint = new Vector2(
            sideSize * 0.5f + screenWidth * 0.01f,
            screenHeight - sideSize * 0.5f - screenWidth * 0.01f
        );

        labelSize = screenWidth * 0.12f;

        backdrop = new Backdrop(this, hudCamera);
    }

    /**
     * Turns the given value into the annotation range used in update; for example, 95 gives a
     * range of 70.
     */
    @Override
    public void setSpeed(float v) {
        proximityRange = v - 25;
    }

    @Override
    public boolean isBusy() {
        return gameFinished;
    }

    /**
     * Hands the value straight to the backdrop's advance.
     */
    @Override
    public void setDelay(float v) {
        backdrop.advance(v);
    }

    @Override
    public void resetViewMode() {
        playerUnit.autoRotate = false;
    }

    /**
     * Runs every frame once the game is finished. If the camera is closer than the controller's
     * base distance, it first backs the camera away along its view direction by 4 units per
     * second. It then turns the camera about the world Y axis by 3 degrees per second; with the
     * 1/30 s frame clamp that is at most 0.1 degrees per frame.
     */
    public void orbitCamera(float ps) {
        if (OrbitCameraController.cameraDistance < playerUnit.baseDistance) {
            tmpDirection.set(camera.direction).scl(-4f * ps);
            camera.translate(tmpDirection);

            playerUnit.updateRotationSpeed();
            playerUnit.updateCamera();
        }

        camera.rotateAround(Vector3.Zero, Vector3.Y, ps * -3f);
        camera.update();
    }

    /**
     * Builds a new style object on each call, so when onAnswerChosen or animateButtonsIn changes
     * one button's drawables or font colour, the other buttons are not affected.
     */
    public TextButton.TextButtonStyle createButtonStyle() {
        TextButton.TextButtonStyle normalStyle = new TextButton.TextButtonStyle(
            assets.upDrawable, assets.downDrawable,
            assets.upDrawable,
            assets.fonts.buttonFont
        );
        return normalStyle;
    }

    /**
     * Reverses showPauseDialog: it takes the camera controller and touch handler back out of the
     * input multiplexer, removes the dim overlay and lets the answer buttons be tapped again.
     */
    public void restoreControls() {
        renderList.removeProcessor(playerUnit);
        renderList.removeProcessor(touchHandler);

        rootTable.removeActor(pauseOverlay);
        for (Button b : answerButtons) {
            b.setTouchable(Touchable.enabled);
        }
    }

    /**
     * First half of starting a round, and it must be followed by populateAnswers, which reads
     * currentCode, currentOwner, currentTarget and chosenOptions as set here. It hides the old
     * buttons, resets the focus animation clock, turns the camera to the target, and seeds
     * chosenOptions with the correct code.
     */
    public final void selectTarget(btCollisionObject obj2) {
        for (TextButton btn : answerButtons) {
            btn.setVisible(false);
            btn.clearActions();
        }

        // The collision object carries its CountryBody in userData, which is how a hit object maps
        // back to a country.
        currentTarget = (CountryBody) obj2.userData;

        currentRegion = currentTarget.region;

        timerRunning = true;
        percentLabel.setVisible(false);

        animTime = 0f;

        collapse();

        // Keeps the target's first colour attribute so update can pulse it between grey-blue and
        // gold while targetLocked is true.
        targetModel = (ColorAttribute) currentTarget.components.get(0).get(ColorUtil.TYPE);

        targetLocked = true;

        // The border actor is matched by the name "bound_" plus the target id. If none matches,
        // boundTarget keeps its previous value.
        for (CountryActor obj : boundObjects) {
            if (obj.name.equals("bound_" + currentTarget.id)) {
                boundTarget = obj;
                boundModel = (ColorAttribute) obj.components.get(0).get(ColorUtil.TYPE);
                boundModel.color.set(UiConstants.goldAlias2);
            }
        }
        chosenOptions.clear();
        ownPending.clear();
        ownOther.clear();
        foreignPending.clear();
        foreignOther.clear();

        currentCode = currentTarget.code;
        currentOwner = currentTarget.region;

        chosenOptions.add(currentCode);
    }

    /**
     * Sorts every selectable country into the four candidate lists, then fills the options.
     * Own-region unsolved codes come first and own-region solved codes second, each up to
     * optionCount. Neighbouring-region codes then fill up to four. For example, with one unsolved
     * and five solved own-region countries and some foreign ones: the correct code, plus one
     * unsolved, plus one solved, gives 3, and one foreign code makes 4.
     */
    public final void populateAnswers() {
        // Solved countries in the target's own region go to ownOther, and solved ones in its
        // otherRegion go to foreignOther. Unsolved countries in otherRegion go to foreignPending.
        // Unsolved own-region countries go to ownPending, except the correct code, which is
        // already in chosenOptions. Countries in any other region are skipped.
        for (CountryBody country : targets) {
            if (!country.selectable) continue;
            if (country.solved) {
                if (country.region.equals(currentOwner)) {
                    ownOther.add(country.code);
                } else if (country.region.equals(currentTarget.otherRegion)) {
                    foreignOther.add(country.code);
                }
            } else if (!country.region.equals(currentOwner)) {
                if (country.region.equals(currentTarget.otherRegion)) {
                    foreignPending.add(country.code);
                }
            } else {
                if (!country.code.equals(currentCode)) {
                    ownPending.add(country.code);
                }
            }
        }

        int optionCount = 3;

        // without neighbouring-region candidates all four options come from the own region
        if (foreignPending.size + foreignOther.size < 1) {
            optionCount = 4;
        }

        // Each pick is removed from its list so no code appears twice among the options.
        while (ownPending.size > 0 && chosenOptions.size < optionCount) {
            lastPicked = ownPending.random();
            ownPending.removeValue(lastPicked, true);
            chosenOptions.add(lastPicked);
        }

        while (chosenOptions.size < optionCount && ownOther.size > 0) {
            lastPicked = ownOther.random();
            ownOther.removeValue(lastPicked, true);
            chosenOptions.add(lastPicked);
        }

        // Always fills to four from the neighbouring-region lists, taking unsolved codes before
        // solved ones. With optionCount 4 this loop has nothing left to add.
        while (chosenOptions.size < 4) {
            if (foreignPending.size > 0) {
                lastPicked = foreignPending.random();
                chosenOptions.add(lastPicked);
                foreignPending.removeValue(lastPicked, true);
            } else {
                lastPicked = foreignOther.random();
                chosenOptions.add(lastPicked);
                foreignOther.removeValue(lastPicked, true);
            }
        }

        // Codes are handed out at random from chosenOptions, one per button, which empties the
        // list for the next round.
        for (TextButton btn : answerButtons) {
            btn.setVisible(false);
            lastPicked = chosenOptions.random();
            btn.setText(lastPicked);
            chosenOptions.removeValue(lastPicked, true);
        }

        // Draws the stage once before the slide-in so the buttons' layout positions are current
        // when animateButtonsIn reads their Y.
        uiStage.draw();
        animateButtonsIn();
    }

    /**
     * Writes the run result into the users row of this player. A run with no rounds left counts as
     * completed and adds 25000 points; any other run adds 0. The high score is the larger of this
     * run and highScore. Quotes in the name are doubled for the string literal.
     */
    public void saveStats() {
        int completed = 0;
        int sharedPenalty = (lives < 1) ? 25000 : 0;
        pointsPenalty = sharedPenalty;
        if (lives < 1) {
            completed = 1;
        }

        float higherScore = (scorePercent > highScore) ? scorePercent : highScore;

        // BigDecimal rounding mode 4 is ROUND_HALF_UP, so the stored average keeps one decimal.
        // For example, this run 75 and last run 60 give 67.5.
        float currentAverage = !(lastScore < 0f)
            ? new BigDecimal((scorePercent + lastScore) * 0.5f).setScale(1, 4).floatValue()
            : scorePercent;

        String sql = "UPDATE users SET " +
            "hc_attempts = hc_attempts + 1" +
            ", hc_status = " + completed +
            ", hc_completed = hc_completed + " + completed +
            ", hc_hscore = " + higherScore +
            ", hc_avg_score = " + currentAverage +
            ", points = points + " + pointsPenalty +
            " WHERE name = '" + playerName.replace("'", "''") + "'";

        database.execute(sql);
    }

    /**
     * Even-indexed buttons start one slideDistance to the left and odd ones to the right, and each
     * moves back by the same distance. Each button waits stepDelay * index * animSpeed; with the
     * defaults 0.2 and 0.3 the waits are 0, 0.06, 0.12 and 0.18 s, and each slide takes 0.3 s. The
     * style is also reset here because onAnswerChosen recoloured it in the previous round.
     */
    public final void animateButtonsIn() {
        int index = 0;
        for (TextButton btn : answerButtons) {
            btn.clearActions();

            boolean fromLeft = index % 2 == 0;
            float startX = fromLeft ? -slideDistance : slideDistance;

            // The spacing offset matches the column padding set in buildHud, so the button ends at
            // its laid-out X.
            btn.setPosition(startX + spacing, btn.getY());

            btn.getStyle().up = assets.upDrawable;
            btn.getStyle().checked = assets.upDrawable;
            btn.setVisible(true);
            btn.getStyle().fontColor = Color.WHITE;

            if (fromLeft) {
                btn.addAction(
                    Actions.sequence(
                        Actions.delay(stepDelay * index * animSpeed),
                        Actions.moveBy(slideDistance, slideOffset, animSpeed, Interpolations.smoother)
                    )
                );
            } else {
                btn.addAction(
                    Actions.sequence(
                        Actions.delay(stepDelay * index * animSpeed),
                        Actions.moveBy(-slideDistance, slideOffset, animSpeed, Interpolations.smoother)
                    )
                );
            }
            index++;
        }

        SequenceAction controlsEnable = Actions.sequence();
        // Waits animSpeed + 3 * stepDelay * animSpeed = 0.3 + 0.18 = 0.48 s, which is when the
        // last button's slide ends. Only then does it make the buttons tappable.
        controlsEnable.addAction(Actions.delay(animSpeed + stepDelay * 3f * animSpeed));
        controlsEnable.addAction(
            Actions.run(new Runnable() {
                @Override
                public void run() {
                    for (Button btn : answerButtons) btn.setTouchable(Touchable.enabled);
                }
            })
        );

        uiStage.addAction(controlsEnable);
    }

    /**
     * Advances the stage in whole one-second steps; the loop runs once for each integer below off,
     * so 2.5 gives three steps.
     */
    @Override
    public void setProgress(float off) {
        for (int i = 0; i < off; i++) {
            uiStage.act(1f);
        }
    }

    /**
     * Input Y grows downward, so it is flipped to the bottom-left origin the hit area is placed
     * in.
     */
    @Override
    public boolean isOnMenuArea(float x, float y) {
        return topHitArea.contains(x, screenHeight - y);
    }

    /**
     * Frees the assets, the collision world, every target and the registered disposables, then the
     * stage, the three batches and the backdrop renderer. hide calls it, and dispose is left empty
     * because of this.
     */
    public void dispose2() {
        assets.dispose();
        assets = null;

        collisionWorld.dispose();

        for (CountryBody country : targets) {
            country.dispose();
        }
        targets.clear();

        for (Disposable disposable : disposables) {
            disposable.dispose();
        }

        uiStage.dispose();

        batch.dispose();
        overlayBatch.dispose();
        modelBatch.dispose();

        backdrop.renderer.dispose();
    }

    /**
     * Dims the screen and asks whether to give up the run. The camera controller and touch handler
     * are added to the input multiplexer, and the answer buttons are disabled until Cancel calls
     * restoreControls. OK always leaves to AuraScreen3.
     */
    public void showPauseDialog() {
        renderList.addProcessor(touchHandler);
        renderList.addProcessor(playerUnit);

        // The overlay is reused between openings, so its old dialog is cleared before a new one is
        // added.
        pauseOverlay.clear();
        rootTable.addActor(pauseOverlay);
        pauseOverlay.toFront();
        for (Button btn : answerButtons) btn.setTouchable(Touchable.disabled);

        Table dialogTable = new Table();
        dialogTable.setBackground(assets.skin.getDrawable("medium"));
        dialogTable.pad(padding);

        pauseOverlay.add(dialogTable);

        // With no pauses left, leaving costs the run, so the dialog shows the point loss instead
        // of the pause icons.
        if (pausesLeft < 1) {
            Label title = new Label(assets.bundle.get("avoid_game_over"), assets.skin, "small-semi-shine");
            Label subtitle = new Label(assets.bundle.get("and_points_loss"), assets.skin, "small-semi-shine");

            Label penaltyAmount = new Label(String.format("%,d", 2500) + " ", assets.skin, "caps");
            penaltyAmount.setColor(UiConstants.paleRose);

            Label coinIcon = new Label("C", assets.skin, "icons");
            coinIcon.setColor(UiConstants.gold);

            Table penaltyTable = new Table();
            penaltyTable.add(penaltyAmount);
            penaltyTable.add(coinIcon);

            dialogTable.add(title).colspan(2).padBottom(spacing);
            dialogTable.row();
            dialogTable.add(subtitle).colspan(2).padBottom(spacing);
            dialogTable.row();
            dialogTable.add(penaltyTable).colspan(2).padBottom(padding * 2);

        } else {
            dialogTable.add(new Label(assets.bundle.get("avoid_pause_loss"), assets.skin, "small-semi-shine")).colspan(2);

            dialogTable.row();

            Table pauseIconsTable = new Table();
            dialogTable.add(pauseIconsTable).padTop(spacing).padBottom(padding * 2).expandX().fillX().colspan(2);
            pauseIconsTable.center();

            // Draws pausesLeft - 1 steady circles plus the blinking one below. With 3 pauses left
            // this gives two steady circles and one fading out, which is the count left after
            // leaving.
            for (int i = 0; i < pausesLeft - 1; i++) {
                Label circle = new Label("O", assets.skin, "big-icons");
                circle.setColor(UiConstants.paleRose);
                pauseIconsTable.add(circle).padRight(spacing);
            }

            // the pause that would be spent blinks out
            Label fadingCircle = new Label("O", assets.skin, "big-icons");
            fadingCircle.setColor(UiConstants.paleRose);
            pauseIconsTable.add(fadingCircle).padRight(spacing);

            fadingCircle.addAction(BlinkActions.blink(BlinkActions.BlinkType.DISAPPEAR_FAST_BLINK));
        }

        // Cancel only plays feedback and hands back control through restoreControls. The countdown
        // keeps running underneath.
        TextButton cancelButton = new TextButton(assets.bundle.get("Cancel"), assets.skin, "more-lighter-small");
        cancelButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                assets.sounds.applyVolume(assets.sounds.buttonSound);
                if (settings.vibrationEnabled) GameHolder.audio.vibrate(75);
                restoreControls();
            }
        });

        // Confirming clears input and both timers so no scheduled round or warning fires on the
        // next screen. If a pause is left it is spent and stored; otherwise the run is marked
        // finished and its stats are saved.
        TextButton okButton = new TextButton(assets.bundle.get("OK"), assets.skin, "hc-ok");
        okButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                assets.sounds.applyVolume(assets.sounds.buttonSound);
                if (settings.vibrationEnabled) GameHolder.audio.vibrate(75);
                renderList.clear();

                Timer.instance().clear();
                scheduler.clear();

                if (pausesLeft > 0) {
                    pausesLeft--;
                    database.execute("UPDATE users SET hc_pauses = " + pausesLeft + " WHERE name = '" + playerName.replace("'", "''") + "'");
                } else {
                    gameFinished = true;
                    saveStats();
                }
                navigator.setScreen(new AuraScreen3(navigator, playerName));
            }
        });
        dialogTable.row();
        // The two buttons split the inner width minus the small gap. For width 1080 that is (1080
        // - 180 - 9) / 2 = 445 px each, using integer division.
        dialogTable.add(okButton).height(unitSize * 2).width((screenWidth - padding * 4 - tinyGap) / 2).padRight(tinyGap).fill();
        dialogTable.add(cancelButton).height(unitSize * 2).width((screenWidth - padding * 4 - tinyGap) / 2).fill();
    }

    /**
     * Sends all four buttons off toward the side they came in from and disables them. Wrong
     * answers leave at once with an overshoot over animSpeed. The correct one waits 2 * animSpeed
     * (0.6 s) and then bounces out over 0.6 s.
     */
    public final void slideButtons() {
        int idx2 = 0;
        for (TextButton btn : answerButtons) {
            btn.clearActions();
            btn.setTouchable(Touchable.disabled);

            if (!btn.getText().toString().equals(currentCode)) {
                Action slideOut = Actions.moveBy(
                    (idx2 % 2 == 0) ? -slideDistance : slideDistance,
                    slideOffset,
                    animSpeed,
                    Interpolations.overshoot
                );
                btn.addAction(slideOut);
            } else {
                // the correct answer stays a little longer before leaving
                Action bounceOut = Actions.sequence(
                    Actions.delay(animSpeed * 2f),
                    Actions.moveBy(
                        (idx2 % 2 == 0) ? -slideDistance : slideDistance,
                        slideOffset,
                        animSpeed * 2f,
                        Interpolations.bounce
                    )
                );
                btn.addAction(bounceOut);
            }

            idx2++;
        }
    }

    /**
     * Started by update once fewer than five seconds remain. It uses libGDX Timer with a repeat
     * count of 4, so the time-up sound and vibration run five times, one second apart, starting at
     * once.
     */
    public void showLastWarning() {
        scheduler.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                if (settings.vibrationEnabled) {
                    GameHolder.audio.vibrate(75);
                }
                assets.sounds.applyVolume(assets.sounds.timeUpSound);
            }
        }, 0.0f, 1.0f, 4);
    }

    /**
     * Clearing the private scheduler stops the warning beeps. The flag reset lets update start
     * them again in the next round.
     */
    public void cancelWarning() {
        warningShown = false;
        scheduler.clear();
    }

    /**
     * Rebuilds the row of pause circles, one per remaining pause; callers clear the table first.
     * When pauses have been used the row blinks in to draw attention, and at zero the "no_pauses"
     * text is added. Tapping the row acts like the back key.
     */
    public final void refreshPauseIcons() {
        if (pausesLeft < 3) {
            pauseIconsTable.addAction(
                BlinkActions.blink(BlinkActions.BlinkType.APPEAR_FAST_BLINK)
            );
        }
        pauseIconsTable.add().width(spacing);
        for (int i = 0; i < pausesLeft; i++) {
            Label circle = new Label("O", assets.skin, "big-icons");
            circle.setColor(UiConstants.paleRose);
            pauseIconsTable.add(circle).padRight(spacing);
        }
        if (pausesLeft < 1) {
            pauseIconsTable.add(new Label(assets.bundle.get("no_pauses"), assets.skin, "small-red"));
        }

        pauseIconsTable.addListener(new ClickHandler() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                handleBack();
            }
        });
    }

    /**
     * Runs when the app resumes. It blocks until the asset loader reports completion, then
     * rebuilds the pause row. If usePause pushed pausesLeft below zero while the app was away, the
     * run ends here.
     */
    @Override
    public void refresh() {
        // wait until the asset loader has finished
        while (!assets.loader.update()) {
        }
        pauseIconsTable.clearActions();
        pauseIconsTable.clear();

        if (pausesLeft < 0) {
            endGame();
            slideButtons();
        }
        refreshPauseIcons();
    }

    /**
     * Runs when the app is paused, and does nothing once the run is over. With pauses left, one is
     * spent and stored. With none, the stats are saved and pausesLeft goes to -1, which refresh
     * and endGame read as the over-used pauses case.
     */
    @Override
    public void usePause() {
        if (!gameFinished) {
            if (pausesLeft > 0) {
                pausesLeft--;
                database.execute("UPDATE users SET hc_pauses = " + pausesLeft + " WHERE name = '" + playerName.replace("'", "''") + "'");
            } else {
                saveStats();
                pausesLeft--;
            }
        }
    }

    /**
     * Updates both cameras and the stage viewport to the new size. The final layout metrics from
     * the constructor keep their first values.
     */
    @Override
    public void onResize(int width, int height) {
        screenWidth = GameHolder.settings.getWidth();
        screenHeight = GameHolder.settings.getHeight();
        camera.viewportWidth = width;
        camera.viewportHeight = height;
        camera.update();

        hudCamera.viewportWidth = width;
        hudCamera.viewportHeight = height;
        hudCamera.update();

        uiStage.getViewport().update(width, height, true);
    }

    /**
     * Sets up the world camera, input, rendering state and HUD, then either ends the run at once
     * when no targets remain or starts the first round. buildHud must run after assets is usable
     * and before any round starts, because selectTarget and populateAnswers use the labels and
     * buttons it creates.
     */
    @Override
    public void onShow() {
        // The backdrop takes a 0 to 1 level, so a score of 75 becomes 0.75.
        backdrop.setLevel(scorePercent / 100f);
        labelX = bottomTouchPoint.x;
        labelY = bottomTouchPoint.y + assets.fonts.labelFont.getLineHeight() * 0.5f;

        ObjectList<String> zones = new ObjectList<>(6);
        zones.add("eu");
        zones.add("as");
        zones.add("af");
        zones.add("na");
        zones.add("sa");
        zones.add("au");

        // Takes a random zone; selectTarget later replaces it with the picked target's
        // region.
        currentRegion = zones.random();

        settings = Settings.DEFAULT;
        settings.load();

        // HUD camera with Y pointing down and its origin at the top-left, separate from the 3D
        // world camera.
        hudCamera = new Camera3(screenWidth, screenHeight);
        hudCamera.position.set(0, 0, 0);

        hudCamera.setYDown(true);
        hudCamera.update();

        batch = new SpriteBatch();

        overlayBatch = new SpriteBatch();
        // The overlay batch draws without blending.
        overlayBatch.disableBlending();

        Array frames = assets.skin.getAtlas().findRegions("focus-on");

        // The 30 copies of the last frame play at 1/30 s each, so the animation stays on its final
        // image for about one second.
        final int extraFrames = 30;

        // the last frame is repeated so the animation holds on it
        final int lastFrameIndex = frames.size - 1;
        TextureAtlas.AtlasRegion lastFrame = (TextureAtlas.AtlasRegion) frames.get(lastFrameIndex);

        for (int i = 0; i < extraFrames; i++) {
            frames.add(lastFrame);
        }

        // Linear filtering keeps the scaled focus frames smooth.
        for (Object frame : frames) {
            Texture.TextureFilter filter = Texture.TextureFilter.Linear;
            ((TextureRegion) frame).getTexture().setFilter(filter, filter);
        }

        final float frameDuration = 1f / 30f;

        focusAnimation = new Animation<TextureRegion>(frameDuration, frames, Animation.PlayMode.LOOP);

        buildHud();

        modelBatch = new ModelBatch();

        // A field of view of 67 degrees; collapse uses half of it, 33.5, to work out how far away
        // the camera must be.
        camera = new WorldCamera(67f, screenWidth, screenHeight);
        camera.position.set(33, 53, -53f);

        camera.setTarget(0, 0, 0);
        camera.near = 0.1f;

        camera.update();
        // The camera controller and touch handler both receive input through the multiplexer,
        // which also feeds the stage.
        playerUnit = new OrbitCameraController(this, camera);
        playerUnit.allowPan = false;
        touchHandler = new TouchHandler(this);
        renderList = new InputController2(uiStage, touchHandler, playerUnit);

        GameHolder.audio.setInputProcessor(renderList);

        // Keeps the direction of the start position but moves the camera to exactly the
        // controller's base distance from the origin.
        camera.position.nor()
            .scl(playerUnit.baseDistance);
        camera.update();
        playerUnit.updateCamera();

        // Circular tap zones; topHitArea uses 40% of baseSize and bottomHitArea uses 30% of
        // sideSize as radius. isOnMenuArea and isOnCloseButton test against them.
        topHitArea = new HitArea(topTouchPoint, baseSize * 0.4f);
        bottomHitArea = new HitArea(bottomTouchPoint, sideSize * 0.3f);

        // GL_POLYGON_OFFSET_FILL
        GameHolder.gl.glEnable(32823);
        GameHolder.gl.glPolygonOffset(1f, 1f);

        GameHolder.gl.glViewport(0, 0, screenWidth, screenHeight);
        GameHolder.gl.glEnable(34370);
        GameHolder.gl.glLineWidth(1f);
        GameHolder.gl.glClearColor(0.05f, 0.05f, 0.07f, 1f);

        // An empty collision world means every target has been solved and removed, so the run goes
        // straight to the result screen.
        if (collisionWorld.getCollisionObjectArray()
            .size() == 0) {

            endGame();

        } else {
            // With one round left, the tick sound starts and "LAST" is shown for 1.2 s, then fades
            // out over 0.6 s.
            if (lives == 1) {
                assets.sounds.play(assets.sounds.tickSound);
                lastRoundLabel.setText(assets.bundle.get("LAST"));
                lastRoundLabel.addAction(
                    Actions.sequence(
                        Actions.fadeIn(0f),
                        Actions.show(),
                        Actions.delay(animSpeed * 4f),
                        Actions.fadeOut(animSpeed * 2f),
                        Actions.hide()
                    )
                );
            }
            countdown = 10f;
            nextCity();
        }
    }

    /**
     * Picks the first target still present in the collision world, preferring one outside
     * currentRegion. Because selectTarget then sets currentRegion to the chosen target's region,
     * rounds switch regions when they can. Solved targets have a null collision object and are
     * never picked. If none remain, nothing happens.
     */
    @Override
    public void nextCity() {
        selectionPending = false;

        CountryBody firstPick = null;

        // prefer a target outside the current region
        for (CountryBody country : targets) {
            if (country.collisionObject != null && !country.region.equals(currentRegion)) {
                firstPick = country;
                break;
            }
        }

        if (firstPick == null) {
            for (CountryBody country : targets) {
                if (country.collisionObject != null) {
                    firstPick = country;
                    break;
                }
            }
        }

        if (firstPick != null) {
            selectTarget(firstPick.collisionObject);
            populateAnswers();
        }
    }

    @Override
    public void hide() {
        dispose2();
    }

    /**
     * Draws one frame: the globe, the highlighted target on top, annotations, particle effects and
     * the HUD. It also runs the countdown, the timeout and the warnings. The frame time is capped
     * at 1/30 s, so a long stall advances the timer by at most one frame's worth.
     */
    @Override
    public void update(float delta) {
        final float frameDelta = Math.min(0.033333335f, delta);

        elapsedTime += frameDelta;

        playerUnit.update(frameDelta);

        if (targetLocked) {
            // sin(t * 3) has a period of about 2.09 s. The amplitude of 2 drives the value past 0
            // or 1 for most of the cycle, so the colour mostly sits at one end. For example, sin =
            // 0.1 gives 2 * 0.1 + 0.5 = 0.7 toward gold.
            pulseValue = (float) MathUtils.clamp(pulseAmplitude * Math.sin(elapsedTime * pulseSpeed) + 0.5, 0.0, 1.0);
            targetModel.color.set(UiConstants.grayBlue.cpy().lerp(UiConstants.goldAlias2, pulseValue));
        }

        // color and depth buffer bits
        GameHolder.gl.glClear(16640);
        // GL_BLEND
        GameHolder.gl.glEnable(3042);
        backdrop.drawBack();

        // Static countries, targets and borders are skipped when their bounds are outside the view
        // frustum. Targets are tested with their hitArea box, and effects are always drawn.
        modelBatch.begin(camera);
        for (CountryActor ca : staticObjects) {
            if (camera.frustum.boundsInFrustum(ca.bounds)) {
                modelBatch.render(ca);
            }
        }

        for (CountryBody target : targets) {
            if (camera.frustum.boundsInFrustum(target.hitArea)) {
                modelBatch.render(target);
            }
        }

        for (CountryActor b : boundObjects) {
            if (camera.frustum.boundsInFrustum(b.bounds)) {
                modelBatch.render(b);
            }
        }
        for (AuraActor auraActor : effects) {
            modelBatch.render(auraActor);
        }

        modelBatch.end();

        GameHolder.gl.glEnable(3042);

        backdrop.drawFront();
        backdrop.drawSweep();

        // redraw the selected country and its border on top of everything
        if (boundTarget != null) {
            // depth buffer bit
            GameHolder.gl.glClear(256);
            // Only the depth buffer was cleared, so the selected country and its border are drawn
            // over everything drawn before them. The border lines are drawn twice as wide.
            GameHolder.gl.glLineWidth(2f);
            modelBatch.begin(camera);
            modelBatch.render(currentTarget);
            modelBatch.render(boundTarget);
            modelBatch.end();
            GameHolder.gl.glLineWidth(1f);
            GameHolder.gl.glEnable(3042);
        }

        backdrop.drawOverlay();

        batch.begin();
        // Labels appear only when the camera is within 70 units. A solved country is labelled when
        // it is inside proximityRange and the camera is closer than that country's own
        // distToAnnotate. Each position is projected to screen space and the uppercase code is
        // centred on it.
        if (OrbitCameraController.cameraDistance < 70f) {
            for (CountryBody target : capturedTargets) {

                tempPosition.set(camera.position);

                if (tempPosition.sub(target.position).len() < proximityRange
                    && OrbitCameraController.cameraDistance < target.distToAnnotate) {
                    tempPosition.set(target.position);

                    camera.project(tempPosition);
                    assets.fonts.bodyFont.draw(batch, target.code.toUpperCase(), tempPosition.x, tempPosition.y, 0f, 1, false);
                }
            }

            tempPosition.set(camera.position);
            // A fixed point on the globe where the "no_civilized_states_here" text appears when
            // the camera is within proximityRange of it.
            Vector3 uninhabited = new Vector3(3.934f, 26.414f, -13.668f);

            if (tempPosition.sub(uninhabited).len() < proximityRange) {
                tempPosition.set(uninhabited);

                camera.project(tempPosition);
                assets.fonts.bodyFont.draw(batch, assets.bundle.get("no_civilized_states_here"), tempPosition.x, tempPosition.y, 0f, 1, false);
            }
        }

        // Both particle effects are drawn every frame; they only show output after endGame starts
        // them.
        assets.skullEffect.draw(batch, frameDelta);
        assets.fireworks.draw(batch, frameDelta);
        batch.end();

        if (!gameFinished) {
            // The clock runs only between selectTarget and a correct answer, so the pause between
            // rounds does not use up time.
            if (timerRunning) {
                countdown -= frameDelta;
            }

            // When time runs out with no pauses left, the run ends. The return skips the rest of
            // this frame's HUD and stage drawing.
            if (countdown < 0) {
                if (pausesLeft < 1) {
                    slideButtons();
                    endGame();
                    return;
                }
                // Otherwise a pause is used up to buy another 11.8 s (animSpeed * 6 + 10), and the
                // pause row is rebuilt to show one fewer circle.
                pausesLeft--;
                countdown = animSpeed * 6f + 10f;
                cancelWarning();
                restoreControls();
                pauseIconsTable.clearActions();
                pauseIconsTable.clear();
                refreshPauseIcons();
            }
            if (!warningShown && countdown < 5f) {
                warningShown = true;
                showLastWarning();
            }

            GameHolder.gl.glEnable(3042);
            backdrop.drawLeft(countdown);
            backdrop.drawRight();
            batch.begin();

            // The focus animation plays in the top-right spot at 40% opacity while the clock runs.
            // The batch colour is then reset so later draws are not faded.
            if (timerRunning) {
                animTime += frameDelta;

                batch.setColor(1f, 1f, 1f, 0.4f);
                batch.draw((TextureRegion) focusAnimation.getKeyFrame(animTime, false), hudX, hudY, hudSize, hudSize);

                batch.setColor(1f, 1f, 1f, 1f);
            }

            batch.end();
        } else {
            // After the run ends, the globe slowly turns and only the right-hand backdrop part is
            // still drawn.
            orbitCamera(frameDelta);
            GameHolder.gl.glEnable(3042);
            backdrop.drawRight();
        }

        // Rounded up so the label shows 5 while 4.2 s remain and reaches 0 only when time has run
        // out.
        displayedSeconds = (int) Math.ceil(countdown);
        timeLabel.setText("" + displayedSeconds);

        uiStage.act(frameDelta);
        uiStage.draw();
    }

    /**
     * During play, back opens the pause dialog. After the run ends, it stops input, timers and the
     * tick sound and leaves to AuraScreen3.
     */
    @Override
    public void handleBack() {
        if (!gameFinished) {
            showPauseDialog();
        } else {
            GameHolder.audio.setInputProcessor(null);
            Timer.instance().clear();
            assets.sounds.stopSound(assets.sounds.tickSound);
            assets.sounds.applyVolume(assets.sounds.buttonSound);
            if (settings.vibrationEnabled) GameHolder.audio.vibrate(75);
            navigator.setScreen(new AuraScreen3(navigator, playerName));
        }
    }

    @Override
    public boolean isInside(int x, int y) {
        return false;
    }

    /**
     * True from the start of the result screen until its return button becomes tappable.
     */
    @Override
    public boolean isVisible() {
        return inputBlocked;
    }

    /**
     * True only while a round's countdown is running.
     */
    @Override
    public boolean isExpanded() {
        return timerRunning;
    }

    /**
     * Turns the camera to face the current target from a distance that fits it in view. The
     * controller's static velocities are zeroed so no leftover spin moves the camera away.
     */
    @Override
    public void collapse() {
        assets.sounds.applyVolume(assets.sounds.buttonSound);

        if (currentTarget == null) {
            return;
        }

        // distance at which the whole country fits into the view
        float zoom = Math.max(Math.max(currentTarget.hitArea.getWidth(), currentTarget.hitArea.getHeight()), currentTarget.hitArea.getDepth()) * 8f;
        // zoom is eight times the target's largest box side. It is divided by twice the tangent of
        // half the field of view, scaled by the aspect ratio, and 30 is added. Example: a side of
        // 1 and a 1080 x 1920 view give 8 * 1920 / (0.6619 * 1080 * 2) + 30, about 40.7. A side of
        // 5 gives about 83.7, which is then clamped to 65.
        float requiredDist = zoom * camera.viewportHeight
            / (float) (Math.tan(Math.toRadians(33.5)) * camera.viewportWidth * 2.0) + 30f;

        float targetDistance = MathUtils.clamp(requiredDist, 34f, 65f);

        currentTarget.hitArea.getCenter(targetCenter);

        // Pitch is the angle from the +Y axis to the target: a target straight up gives 0 degrees
        // and one on the Y = 0 plane gives 90.
        float pitchDeg = (float) Math.toDegrees(Math.acos(currentTarget.position.y / currentTarget.position.len()));

        // Yaw is measured around Y from +Z toward +X, so a target at (1, 0, 0) gives 90 degrees.
        float yawDeg = (float) Math.toDegrees(MathUtils.atan2(currentTarget.position.x, currentTarget.position.z));

        OrbitCameraController.rollVelocity = 0f;
        OrbitCameraController.pitchVelocity = 0f;
        OrbitCameraController.panVelocity = 0f;

        playerUnit.updateAngles(yawDeg, pitchDeg, targetDistance);
    }

    /**
     * Same Y flip as isOnMenuArea, tested against the top-left circle.
     */
    @Override
    public boolean isOnCloseButton(float screenX, float screenY) {
        return bottomHitArea.contains(screenX, screenHeight - screenY);
    }

    // The libGDX Screen and MenuController members, under which this screen's own methods run.
    /** Screen.show: the set-up of onShow(), which opens the first target. */
    @Override
    public void show() {
        onShow();
    }

    /**
     * The libGDX Screen callbacks below only forward to this screen's own methods.
     */
    @Override
    public void render(float delta) {
        update(delta);
    }

    @Override
    public void resize(int width, int height) {
        onResize(width, height);
    }

    /**
     * App pause spends a game pause through usePause, and resume rebuilds the pause row through
     * refresh.
     */
    @Override
    public void pause() {
        usePause();
    }

    @Override
    public void resume() {
        refresh();
    }

    /** hide() has freed the resources already. */
    @Override
    public void dispose() {
    }

    @Override
    public void reset() {
        resetViewMode();
    }

    @Override
    public void returnToMenu() {
        handleBack();
    }

    /**
     * Builds the HUD that the rounds use. The timer square sits top-left, the score square
     * top-right, and the pause row along the top. The "LAST" label sits above the answers, the
     * four answer buttons are stacked at the bottom, and a pause overlay is kept aside. Timer and
     * score use absolute bounds inside rootTable; the pause row is a table cell.
     */
    public final void buildHud() {

        Table backRoot = new Table();
        rootStack.addActor(backRoot);

        // rootTable is moved in front of backRoot, which holds the buttons, so the timer, score
        // and pause row draw above them.
        rootTable.toFront();

        rootTable.addActor(timerTable);
        timerTable.setBounds(screenWidth * 0.01f, screenHeight - sideSize - screenWidth * 0.01f, sideSize, sideSize);
        timeLabel = new Label("00:00", assets.skin, "time");
        timerTable.add(timeLabel);

        rootTable.top();

        headerHeight = assets.fonts.titleHeight;

        // The row is as tall as the title font, and refreshPauseIcons fills it before the first
        // round.
        rootTable.add(pauseIconsTable).height(headerHeight);

        refreshPauseIcons();

        rootTable.addActor(percentTable);
        percentTable.setBounds(screenWidth - sideSize - screenWidth * 0.01f, screenHeight - sideSize - screenWidth * 0.01f, sideSize, sideSize);
        percentLabel = new Label(scorePercent + "%", assets.skin, "time");
        percentLabel.setVisible(false);
        percentTable.add(percentLabel);

        lastRoundLabel = new Label("", new Label.LabelStyle(assets.fonts.labelFont, Color.WHITE));
        lastRoundLabel.setColor(UiConstants.paleYellow);
        lastRoundLabel.setAlignment(1);
        lastRoundLabel.setWidth(screenWidth);
        rootTable.addActor(lastRoundLabel);

        // Alignment 1 is centre, and the Y leaves room for four buttons with their spacing and the
        // padding, so the label sits just above the button column.
        lastRoundLabel.setPosition(screenWidth / 2, buttonHeight * 4 + buttonSpacing * 4 + padding * 2, 1);
        lastRoundLabel.setVisible(false);

        // Exactly four buttons are made; populateAnswers and animateButtonsIn both rely on there
        // being four options and four buttons. They start hidden and untouchable until
        // animateButtonsIn brings them in.
        for (int i = 0; i < 4; i++) {
            TextButton button = new TextButton("Viva Ukraine", createButtonStyle());
            button.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                    // Only the first tap in a round counts; nextCity clears the flag for the next
                    // round.
                    if (!selectionPending) {
                        onAnswerChosen((TextButton) actor);
                        selectionPending = true;
                    }
                }
            });
            button.setClip(true);
            button.getLabel().setWrap(true);
            button.setTouchable(Touchable.disabled);
            button.setVisible(false);
            answerButtons.add(button);
        }

        Table buttonsColumn = backRoot;
        buttonsColumn.pad(spacing);
        buttonsColumn.bottom();

        for (TextButton btn : answerButtons) {
            buttonsColumn.row();
            buttonsColumn.add(btn).height(buttonHeight).expandX().fill().space(buttonSpacing);
        }

        uiStage.draw();

        // The overlay is created here but only added to rootTable by showPauseDialog.
        pauseOverlay = new Table();
        pauseOverlay.setBackground(assets.skin.getDrawable("shadow"));
        pauseOverlay.setFillParent(true);
    }

    /**
     * Scores the tapped button against currentCode. Either way every button is disabled and the
     * correct one turns green, so the right answer is always shown.
     */
    public void onAnswerChosen(TextButton selected) {

        for (TextButton btn : answerButtons) {
            btn.clearActions();
            btn.setTouchable(Touchable.disabled);

            if (btn.getText()
                .toString()
                .equals(currentCode)) {
                btn.getStyle().fontColor = UiConstants.darkGray;
                btn.getStyle().up = assets.correctDrawable;
                btn.getStyle().checked = assets.correctDrawable;
            }
        }

        boolean correct = selected.getText()
            .toString()
            .equals(currentCode);

        if (correct) {
            assets.sounds.applyVolume(assets.sounds.correctSound);
            if (settings.vibrationEnabled) GameHolder.audio.vibrate(75);

            if (warningShown) {
                cancelWarning();
            }
            // Marking the target solved and removing its collision object keeps nextCity from
            // choosing it again. It also moves the target into the solved lists of later
            // populateAnswers calls and onto the label list in update.
            currentTarget.solved = true;

            capturedTargets.add(currentTarget);

            slideButtons();

            targetLocked = false;
            targetModel.color.set(UiConstants.slateDark);

            boundModel.color.set(UiConstants.lightSlate);
            boundTarget = null;

            collisionWorld.removeCollisionObject(currentTarget.collisionObject);
            currentTarget.collisionObject.dispose();
            currentTarget.collisionObject = null;

            // Per-user table names are double-quoted identifiers, so double quotes in the name are
            // doubled.
            String userTable = playerName.replace("\"", "\"\"");
            queryResult = database.rawQuery("SELECT hc_avg_fails FROM \"user_" + userTable + "\" WHERE _id = '" + currentTarget.id + "'");
            if (queryResult.next()) {
                float avgFails = queryResult.getFloat(0);
                // A correct answer halves the stored fail average, cut to one decimal: 1.0 becomes
                // (int) 5 / 10 = 0.5. A negative value is treated as 0.
                float newAvg = !(avgFails < 0f) ? ((int) (avgFails * 5f)) / 10f : 0f;
                database.execute("UPDATE \"user_" + userTable + "\" SET hc_avg_fails = " + newAvg + ", hc_solved = 1 WHERE _id = '" + currentTarget.id + "';");
            }

            // The next round gets 11.8 s, and the clock stays stopped until selectTarget starts
            // it.
            countdown = animSpeed * 6f + 10f;
            ++solvedCount;
            --lives;
            // The score is a percentage with one decimal. For example, 3 solved and 1 left gives
            // (int) (1000 * 3 / 4) / 10 = 75.0.
            scorePercent = (int) (1000 * (float) solvedCount / (solvedCount + lives)) / 10f;
            backdrop.setLevel(scorePercent / 100);
            percentLabel.setText(scorePercent + "%");

            timerRunning = false;
            percentLabel.setVisible(true);

            // No rounds left is victory. The target references are cleared so update no longer
            // redraws the last target on top.
            if (lives == 0) {
                assets.sounds.stopSound(assets.sounds.tickSound);

                endGame();
                boundTarget = null;
                currentTarget = null;
                return;
            }
            // The next round starts 1.2 s later so the buttons can slide away. Before the final
            // round it also blinks "LAST".
            if (lives == 1) {
                assets.sounds.play(assets.sounds.tickSound);
                Timer.instance().scheduleTask(new Timer.Task() {
                    @Override
                    public void run() {
                        nextCity();
                        lastRoundLabel.setVisible(true);
                        lastRoundLabel.setText(assets.bundle.get("LAST"));
                        lastRoundLabel.addAction(BlinkActions.blink(BlinkActions.BlinkType.DISAPPEAR_GENTLY_BLINK));
                    }
                }, animSpeed * 4f);
            } else {
                Timer.instance().scheduleTask(new Timer.Task() {
                    @Override
                    public void run() {
                        nextCity();
                    }
                }, animSpeed * 4f);
            }

        } else {
            // A wrong answer ends the run at once. The red marking stays visible for 3.5 s before
            // the buttons slide out.
            if (settings.vibrationEnabled) GameHolder.audio.vibrate(300);
            if (lives == 1) {
                assets.sounds.stopSound(assets.sounds.tickSound);
            }
            selected.getStyle().up = assets.skin.getDrawable("red");
            selected.getStyle().checked = assets.skin.getDrawable("red");
            selected.getStyle().fontColor = UiConstants.darkGray;

            Timer.instance().scheduleTask(new Timer.Task() {
                @Override
                public void run() {
                    slideButtons();
                }
            }, 3.5f);

            endGame();
            String userTable = playerName.replace("\"", "\"\"");
            queryResult = database.rawQuery("SELECT hc_avg_fails FROM \"user_" + userTable + "\" WHERE _id = '" + currentTarget.id + "'");
            if (queryResult.next()) {
                float avgFails = queryResult.getFloat(0);
                // A miss moves the stored fail average halfway toward 1: 0.4 becomes 0.7, and a
                // negative value becomes 1.
                float newAvg = !(avgFails < 0f) ? 0.5f * (avgFails + 1f) : 1f;
                database.execute("UPDATE \"user_" + userTable + "\" SET hc_avg_fails = " + newAvg + " WHERE _id = '" + currentTarget.id + "';");
            }
        }
    }

    /**
     * Stops play and builds the animated result screen in front of everything. A victory, with
     * lives at 0, gets the smile medal, fireworks and music. Any other ending gets the skull and
     * the defeat sounds. The parts appear on a fixed timeline ending with the return button after
     * 5 s.
     */
    public void endGame() {

        // The camera controller gets input again so the player can turn the finished globe.
        renderList.addProcessor(playerUnit);
        if (warningShown) {
            cancelWarning();
        }

        rootTable.removeActor(pauseOverlay);
        if (settings.vibrationEnabled) GameHolder.audio.vibrate(300);

        pauseIconsTable.setVisible(false);
        pauseIconsTable.setTouchable(Touchable.disabled);

        gameFinished = true;
        rootTable.removeActor(timerTable);

        // A pausesLeft below zero means usePause has already saved the stats for this run.
        if (pausesLeft >= 0) {
            saveStats();
        }

        // Both the empty container and the result table fill the whole stack and sit in front of
        // the HUD.
        resultContainer = new Container<>();
        resultContainer.setFillParent(true);
        rootStack.addActor(resultContainer);

        endScreenTable = new Table();
        endScreenTable.setFillParent(true);
        rootStack.addActor(endScreenTable);

        endScreenTable.add().height(baseSize + padding);
        endScreenTable.row();

        Label newHighscoreTitle = new Label(assets.bundle.get("NEW_HIGHSCORE"), assets.skin, "huge");
        newHighscoreTitle.setColor(UiConstants.paleYellow);
        // Hidden at first; it blinks in later only when this run beat the previous best.
        newHighscoreTitle.addAction(Actions.fadeOut(0f));

        endScreenTable.add(newHighscoreTitle).height(headerHeight);
        endScreenTable.row();
        endScreenTable.add().expandY();

        endScreenTable.row();
        medalTable = new Table();
        final float medalHeight = halfHeight * 0.5f;
        endScreenTable.add(medalTable)
            .height(medalHeight)
            .growX();

        // The medal starts small, 1/24 of the screen height, and scaleBy(4) later grows it to five
        // times that size.
        float texSize = screenHeight / 24;

        Image medal;
        Action medalAction;

        if (lives == 0) {

            TextureRegion tr = assets.skin.getRegion("smile_outlined");

            // Keeps the smile image's aspect ratio when setting its height.
            float buttonRatio = tr.getRegionWidth() * 1f / tr.getRegionHeight();
            medal = new Image(assets.skin.getRegion("smile_outlined"));
            medal.setHeight(texSize);
            medal.setWidth(texSize * buttonRatio);
            medal.setOrigin(1);
            medal.setVisible(false);
            medalTable.addActor(medal);
            medal.setPosition(screenWidth / 2, medalHeight * 0.5f, 1);

            // After 0.5 s the fanfare plays and the fireworks start at the medal's position. Their
            // six emitters are first tinted with theme colours brightened by 0.15 per channel and
            // clamped to 1. The medal then appears and grows with an elastic ease over 1.2 s.
            medalAction = Actions.sequence(
                Actions.delay(0.5f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        assets.sounds.applyVolume(assets.sounds.fanfareSound);

                        // brightened copies of the theme colors for the fireworks
                        float[] col0 = ((ParticleEmitter) assets.fireworks.getEmitters().get(0)).getTint().getColors();
                        Color paleYellow = UiConstants.paleYellow;
                        col0[0] = MathUtils.clamp(paleYellow.r + 0.15f, 0f, 1f);
                        col0[1] = MathUtils.clamp(paleYellow.g + 0.15f, 0f, 1f);
                        col0[2] = MathUtils.clamp(paleYellow.b + 0.15f, 0f, 1f);

                        float[] col1 = ((ParticleEmitter) assets.fireworks.getEmitters().get(1)).getTint().getColors();
                        Color violetBlue = UiConstants.violetBlue;
                        col1[0] = MathUtils.clamp(violetBlue.r + 0.15f, 0f, 1f);
                        col1[1] = MathUtils.clamp(violetBlue.g + 0.15f, 0f, 1f);
                        col1[2] = MathUtils.clamp(violetBlue.b + 0.15f, 0f, 1f);

                        float[] col2 = ((ParticleEmitter) assets.fireworks.getEmitters().get(2)).getTint().getColors();
                        Color mint = UiConstants.mint;
                        col2[0] = MathUtils.clamp(mint.r + 0.15f, 0f, 1f);
                        col2[1] = MathUtils.clamp(mint.g + 0.15f, 0f, 1f);
                        col2[2] = MathUtils.clamp(mint.b + 0.15f, 0f, 1f);

                        float[] col3 = ((ParticleEmitter) assets.fireworks.getEmitters().get(3)).getTint().getColors();
                        Color third = Color.CYAN;
                        col3[0] = MathUtils.clamp(third.r + 0.15f, 0f, 1f);
                        col3[1] = MathUtils.clamp(third.g + 0.15f, 0f, 1f);
                        col3[2] = MathUtils.clamp(third.b + 0.15f, 0f, 1f);

                        float[] col4 = ((ParticleEmitter) assets.fireworks.getEmitters().get(4)).getTint().getColors();
                        Color coral = UiConstants.coral;
                        col4[0] = MathUtils.clamp(coral.r + 0.15f, 0f, 1f);
                        col4[1] = MathUtils.clamp(coral.g + 0.15f, 0f, 1f);
                        col4[2] = MathUtils.clamp(coral.b + 0.15f, 0f, 1f);

                        float[] col5 = ((ParticleEmitter) assets.fireworks.getEmitters().get(5)).getTint().getColors();
                        Color orangeBright = UiConstants.orangeBright;
                        col5[0] = MathUtils.clamp(orangeBright.r + 0.15f, 0f, 1f);
                        col5[1] = MathUtils.clamp(orangeBright.g + 0.15f, 0f, 1f);
                        col5[2] = MathUtils.clamp(orangeBright.b + 0.15f, 0f, 1f);

                        assets.fireworks.setPosition(screenWidth / 2, medalHeight * 0.5f + medalTable.getY());
                        assets.fireworks.start();
                    }
                }),
                Actions.show(),
                Actions.scaleBy(4f, 4f, 1.2f, Interpolations.elastic)
            );

        } else {
            // On defeat the final score is shown as well.
            percentLabel.setVisible(true);
            uiStage.draw();

            medal = new Image(assets.skin.getRegion("skull_bones"));
            medal.setHeight(texSize);
            medal.setWidth(texSize);
            medal.setOrigin(1);
            medal.setVisible(false);
            medalTable.addActor(medal);
            medal.setPosition(screenWidth / 2, medalHeight * 0.5f, 1);

            // The skull appears after 0.5 s, the skull particles start at its position, and it
            // grows over 1.5 s.
            medalAction = Actions.sequence(
                Actions.delay(0.5f),
                Actions.show(),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        assets.sounds.applyVolume(assets.sounds.fanfareSound);

                        assets.skullEffect.setPosition(screenWidth / 2, medalHeight * 0.5f + medalTable.getY());
                        assets.skullEffect.start();
                    }
                }),
                Actions.scaleBy(4f, 4f, 1.5f)
            );
        }

        medal.addAction(medalAction);

        endScreenTable.row();
        resultTitle = new Label(assets.bundle.get("DEFEAT"), assets.skin, "huge");
        resultTitle.setWrap(true);
        resultTitle.setAlignment(1);

        resultTitle.setColor(Color.RED);

        // The over-used pauses title replaces "DEFEAT", and a victory overrides both with a green
        // "VICTORY".
        if (pausesLeft < 0) {
            resultTitle.setText(assets.bundle.get("MANY_PAUSES"));
        }
        if (lives == 0) {
            resultTitle.setText(assets.bundle.get("VICTORY"));
            resultTitle.setColor(Color.GREEN);
        }
        resultTitle.addAction(BlinkActions.blink(BlinkActions.BlinkType.APPEAR_DANGER_BLINK));

        uiStage.draw();
        endScreenTable.add(resultTitle)
            .expandX()
            .fill()
            .padLeft(spacing)
            .padRight(spacing);
        endScreenTable.row();
        endScreenTable.add().expandY();
        endScreenTable.row();

        // Holds the earned or wasted points and stays invisible until it blinks in after 4.5 s.
        Table reward = new Table();
        reward.addAction(Actions.fadeOut(0f));
        uiStage.draw();
        endScreenTable.add(reward);
        endScreenTable.add().expandY();
        endScreenTable.row();

        Label rewardEarn = new Label(assets.bundle.get("you_earn"), assets.skin, "caps-semi-shine");
        if (lives > 0) {
            rewardEarn.setText(assets.bundle.get("you_wasted"));
        }
        reward.add(rewardEarn);
        reward.row();
        Table pointsTable = new Table();
        reward.add(pointsTable);
        Label coinCircle = new Label("C", assets.skin, "big-icons");
        coinCircle.setColor(UiConstants.gold);

        pointsTable.add(coinCircle).padRight(padding);

        Label points = new Label("", assets.skin, "huge");
        // Shown with digit grouping for the current locale, for example 25,000 after a victory and
        // 2,500 otherwise.
        points.setText(lives == 0 ? String.format("%,d", 25000) : String.format("%,d", 2500));
        pointsTable.add(points);

        returnButton = new TextButton(assets.bundle.get("RETURN_MENU"), assets.skin, "hc-return");
        returnButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                if (settings.vibrationEnabled) GameHolder.audio.vibrate(75);
                assets.music.stopMusic();
                handleBack();
            }
        });

        // Disabled and invisible at first; it fades in and becomes tappable after 5 s.
        returnButton.setTouchable(Touchable.disabled);
        returnButton.addAction(Actions.fadeOut(0f));

        uiStage.draw();
        endScreenTable.row();
        endScreenTable.add().expandY();
        endScreenTable.row();

        endScreenTable.add(returnButton)
            .height(screenHeight / 12)
            .fillY()
            .growX()
            .pad(padding);
        uiStage.draw();
        endScreenTable.addAction(Actions.fadeOut(0f));

        uiStage.draw();

        // Defeat plays one sound at once and a second after 1 s. Victory plays another and starts
        // the music after 2 s.
        if (lives > 0) {
            assets.sounds.applyVolume(assets.sounds.wastedSound);
            Timer.instance().scheduleTask(new Timer.Task() {
                @Override
                public void run() {
                    assets.sounds.applyVolume(assets.sounds.defeatSound);
                }
            }, 1f);
        } else {
            assets.sounds.applyVolume(assets.sounds.earnSound);
            Timer.instance().scheduleTask(new Timer.Task() {
                @Override
                public void run() {
                    assets.music.playMusic();
                }
            }, 2f);
        }

        endScreenTable.addAction(
            Actions.sequence(
                Actions.delay(0f),
                Actions.fadeIn(0f)
            )
        );
        resultTitle.addAction(
            Actions.sequence(
                Actions.delay(0f),
                Actions.fadeIn(0.8f)
            )
        );

        uiStage.draw();
        // highScore still holds the earlier best, because saveStats writes the higher value only
        // to the database. This test therefore sees whether this run beat it.
        if (scorePercent > highScore) {
            newHighscoreTitle.addAction(
                Actions.sequence(
                    Actions.delay(1f),
                    BlinkActions.blink(BlinkActions.BlinkType.FOREVER_BLINK)
                )
            );
        }
        reward.addAction(Actions.sequence(
            Actions.delay(4.5f),
            Actions.run(new Runnable() {
                @Override
                public void run() {
                    assets.sounds.applyVolume(lives > 0 ? assets.sounds.pointsLostSound : assets.sounds.pointsWonSound);
                }
            }),
            BlinkActions.blink(BlinkActions.BlinkType.APPEAR_FAST_BLINK)
        ));
        // Fades the return button in over 0.5 s after a 5 s wait, then enables it and clears
        // inputBlocked.
        returnButton.addAction(Actions.sequence(Actions.delay(5f), Actions.fadeIn(0.5f), Actions.run(new Runnable() {
            @Override
            public void run() {
                returnButton.setTouchable(Touchable.enabled);
                inputBlocked = false;
            }
        })));
        // Set last so isVisible reports true for the whole time the result screen builds up.
        inputBlocked = true;
    }
}
