package unnamed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.physics.bullet.collision.btBroadphaseInterface;
import com.badlogic.gdx.physics.bullet.collision.btCollisionConfiguration;
import com.badlogic.gdx.physics.bullet.collision.btCollisionObject;
import com.badlogic.gdx.physics.bullet.collision.btCollisionWorld;
import com.badlogic.gdx.physics.bullet.collision.btDispatcher;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * The ext mode's game, built and filled by {@link LoadingScreen} for the world (and, through
 * {@link ExtContinentScreen}, by WorldScreen for one continent). Every country of the game
 * comes in turn with three rounds: find it on the globe (the "s" round), pick its flag among four
 * (the "f" round), pick its capital among four (the "c" round; skipped for a country without a
 * capital). A country has 60 seconds: every second spent and every wrong answer (10 seconds) comes
 * off them, and the seconds left when the last round is answered are the country's points. Each
 * wrong answer counts as a fail of its round, for the country and its continent.
 *
 * Progress is stored as the game goes (user_<name>: ext_time, ext_s_fails, ext_f_fails,
 * ext_c_fails, ext_avg_*_fails; users: ext_over, ext_time, ext_timer, ext_points; a continent game
 * uses ext_cont_time, ext_cont_*_fails and users_<continent>), so a game left
 * half way goes on where it was left. When every country is solved the game is over: a game with
 * no fail at all earns 5000 more points, and the results go to the statistics the ext panels show
 * (ext_completed, the high score row, the averages and the unfailing counts).
 */
public class GameScreen13 implements MenuController {
    /** The round being asked for the current country. */
    public static final int ROUND_STATE = 0, ROUND_FLAG = 1, ROUND_CAPITAL = 2, GAME_OVER = 3;
    /** Seconds a country has, and what a wrong answer costs. */
    public static final float COUNTRY_SECONDS = 60f, WRONG_PENALTY = 10f;
    /** The bonus of a game finished without a single fail. */
    public static final int UNFAILING_BONUS = 5000;

    public ScreenManager game;
    public String userName;
    /** The continent of a continent game (its countries only; users_<continent>, ext_cont_* columns), null for the world. */
    public String continent;
    public GeoDatabase database = GeoDatabase.INSTANCE;
    public Settings settings;
    public QueryResult queryResult;

    // Set by LoadingScreen.
    public GameAssets assets;
    public RayPicker resourceCache;
    public btCollisionConfiguration collisionConfig;
    public btDispatcher dispatcher;
    public btBroadphaseInterface broadphase;
    public btCollisionWorld collisionWorld;
    public Array<Disposable> disposables = new Array<>();
    /** Every country with its database row (solved or not). */
    public Array<CountryBody> countries = new Array<>();
    /** The countries solved, in the order they were solved. */
    public Array<CountryBody> activeCountries = new Array<>();
    /** Land that is not a country of the game ("rus", regions, the arctic). */
    public Array<CountryActor> modelsA = new Array<>();
    /** The border outlines ("bound_" nodes). */
    public Array<CountryActor> modelsB = new Array<>();
    /** Whole-model decorations (the meridians). */
    public Array<ModelInstance> extraModels = new Array<>();

    /** Seconds played in this game so far (users.ext_time), and its value on the clock. */
    public float elapsedTime, timeDisplayValue;
    /** Seconds spent on the current country (users.ext_timer). */
    public float roundTime;
    /** Seconds the current country has left, and its value on the display. */
    public float penaltyTime = COUNTRY_SECONDS, penaltyTimeDisplay = COUNTRY_SECONDS;
    /** Points of this game: the counter's target, the whole points and the counter's value. */
    public float scoreDisplay, displayedScoreValue;
    public int totalScore;

    public int afSolved, asSolved, auSolved, euSolved, naSolved, saSolved;
    public int afRoundsLeft, asRoundsLeft, auRoundsLeft, euRoundsLeft, naRoundsLeft, saRoundsLeft;
    public int afRound1Misses, afRound2Misses, afRound3Misses, asRound1Misses, asRound2Misses, asRound3Misses,
            auRound1Misses, auRound2Misses, auRound3Misses, euRound1Misses, euRound2Misses, euRound3Misses,
            naRound1Misses, naRound2Misses, naRound3Misses, saRound1Misses, saRound2Misses, saRound3Misses;
    public float afRatio, asRatio, auRatio, euRatio, naRatio, saRatio;
    /** Per continent, once all its countries are solved: no fail in round 1, 2, 3. */
    public boolean afBadge1, afBadge2, afBadge3, asBadge1, asBadge2, asBadge3, auBadge1, auBadge2, auBadge3,
            euBadge1, euBadge2, euBadge3, naBadge1, naBadge2, naBadge3, saBadge1, saBadge2, saBadge3;
    /** Countries solved, and all countries of the game. */
    public int countryTally, unusedCounter;

    public int screenWidth = Gdx.graphics.getWidth(), screenHeight = Gdx.graphics.getHeight();

    public PerspectiveCamera camera;
    public OrbitCameraController cameraController;
    public ModelBatch modelBatch;
    public Stage stage;
    public Texture whiteTexture;
    public Label questionLabel, nameLabel, timeLabel, pointsLabel, limitLabel, messageLabel;
    public Table optionsTable;
    public TextButton.TextButtonStyle buttonStyle;
    public Label.LabelStyle labelStyle;

    public CountryBody currentCountry;
    public int round = ROUND_STATE;
    public int sFails, fFails, cFails;
    public boolean gameOver, newHighScore, unfailing;
    public float secondsPerCountry;

    public GameScreen13(ScreenManager game, String userName) {
        this.game = game;
        this.userName = userName;
    }

    /** The user's own table, quoted as an SQL identifier. */
    public String userTable() {
        return "\"user_" + userName.replace("\"", "\"\"") + "\"";
    }

    /** The table of the user's game rows: users, or users_<continent> for a continent game. */
    public String scoresTable() {
        return continent == null ? "users" : "users_" + continent;
    }

    /** A per-country column of this game: ext_time, ext_s_fails ... or ext_cont_time, ext_cont_s_fails ... */
    public String column(String name) {
        return continent == null ? "ext_" + name : "ext_cont_" + name;
    }

    @Override
    public void show() {
        settings = Settings.instance;
        camera = new PerspectiveCamera(67f, screenWidth, screenHeight);
        camera.position.set(33f, 53f, -53f);
        camera.lookAt(0f, 0f, 0f);
        camera.near = 0.1f;
        camera.update();
        cameraController = new OrbitCameraController(this, camera);
        modelBatch = new ModelBatch();
        buildHud();
        InputMultiplexer input = new InputMultiplexer(stage, new InputAdapter() {
            @Override
            public boolean keyUp(int keycode) {
                if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
                    returnToMenu();
                    return true;
                }
                return false;
            }
        }, cameraController);
        Gdx.input.setInputProcessor(input);
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        for (CountryBody country : countries) {
            // A continent game shows the other continents' countries as foreign land.
            if (continent != null && !continent.equals(country.continent)) {
                paint(country, UiConstants.slateDeep);
            } else {
                paint(country, country.solved ? UiConstants.slateDark : UiConstants.grayBlue);
            }
        }
        for (CountryActor border : modelsB) {
            paint(border, UiConstants.lightSlate);
        }
        Gdx.gl.glViewport(0, 0, screenWidth, screenHeight);
        Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
        // With every country solved before, nextCity ends the game at once.
        nextCity();
    }

    /** Sets the diffuse colour of every material of an instance. */
    public void paint(ModelInstance instance, Color color) {
        for (int i = 0; i < instance.materials.size; i++) {
            instance.materials.get(i).set(ColorAttribute.createDiffuse(color));
        }
    }

    public void buildHud() {
        stage = new Stage(new ScreenViewport());
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.WHITE);
        pixmap.fill();
        whiteTexture = new Texture(pixmap);
        pixmap.dispose();
        BitmapFont font = assets.fonts.playRegularFont;
        labelStyle = new Label.LabelStyle(font, UiConstants.paleRose);
        Drawable up = new TextureRegionDrawable(new TextureRegion(whiteTexture)).tint(UiConstants.slateDark);
        Drawable down = new TextureRegionDrawable(new TextureRegion(whiteTexture)).tint(UiConstants.grayBlue);
        buttonStyle = new TextButton.TextButtonStyle(up, down, null, font);
        buttonStyle.fontColor = UiConstants.paleRose;
        int pad = screenWidth / 48;

        Table top = new Table();
        top.setFillParent(true);
        top.top().pad(pad);
        TextButton backButton = new TextButton(assets.bundle.get("Back"), buttonStyle);
        backButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                returnToMenu();
            }
        });
        top.add(backButton).left().height(screenWidth / 10f).padRight(pad);
        timeLabel = new Label("", labelStyle);
        top.add(timeLabel).expandX();
        limitLabel = new Label("", labelStyle);
        top.add(limitLabel).expandX();
        pointsLabel = new Label("", labelStyle);
        top.add(pointsLabel).expandX().right();
        top.row();
        questionLabel = new Label("", labelStyle);
        top.add(questionLabel).colspan(4).padTop(pad);
        top.row();
        nameLabel = new Label("", labelStyle);
        nameLabel.setColor(UiConstants.gold);
        top.add(nameLabel).colspan(4);
        top.row();
        messageLabel = new Label("", labelStyle);
        top.add(messageLabel).colspan(4).padTop(pad);
        stage.addActor(top);

        optionsTable = new Table();
        optionsTable.setFillParent(true);
        optionsTable.bottom().pad(pad);
        stage.addActor(optionsTable);
        updateHud(0f);
    }

    /** Asks the next unsolved country, chosen at random; ends the game when none is left. */
    @Override
    public void nextCity() {
        Array<CountryBody> left = new Array<>();
        for (CountryBody country : countries) {
            if (!country.solved && (continent == null || continent.equals(country.continent))) left.add(country);
        }
        if (left.size == 0) {
            finishGame();
            return;
        }
        // The seconds a country left half way had used (users.ext_timer) go on with the next one.
        if (currentCountry == null || currentCountry.solved) {
            currentCountry = left.random();
        }
        sFails = fFails = cFails = 0;
        if ((queryResult = database.rawQuery("SELECT " + column("s_fails") + ", " + column("f_fails") + ", " + column("c_fails") + " FROM " + userTable()
                + " WHERE _id = ?", currentCountry.id)) != null && queryResult.next()) {
            sFails = queryResult.getInt(0);
            fFails = queryResult.getInt(1);
            cFails = queryResult.getInt(2);
        }
        penaltyTime = Math.max(0f, COUNTRY_SECONDS - roundTime);
        askRound(ROUND_STATE);
    }

    /** Shows the question of a round of the current country. */
    public void askRound(int newRound) {
        round = newRound;
        optionsTable.clearChildren();
        nameLabel.setText(currentCountry.name);
        if (round == ROUND_STATE) {
            questionLabel.setText(assets.bundle.get("ext_find"));
            cameraController.allowPan = true;
        } else if (round == ROUND_FLAG) {
            questionLabel.setText(assets.bundle.get("ext_flag"));
            Array<CountryBody> options = options(false);
            for (final CountryBody option : options) {
                TextureRegion flag = assets.flagsAtlas.findRegion(option.id);
                ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle(buttonStyle.up, buttonStyle.down, null,
                        flag == null ? null : new TextureRegionDrawable(flag), null, null);
                ImageButton button = new ImageButton(style);
                button.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        answer(option);
                    }
                });
                optionsTable.add(button).width(screenWidth * 0.22f).height(screenWidth * 0.15f).pad(screenWidth / 96f);
            }
        } else if (round == ROUND_CAPITAL) {
            questionLabel.setText(assets.bundle.get("ext_capital"));
            Array<CountryBody> options = options(true);
            for (final CountryBody option : options) {
                TextButton button = new TextButton(option.capitalName, buttonStyle);
                button.getLabel().setWrap(true);
                button.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        answer(option);
                    }
                });
                optionsTable.add(button).width(screenWidth * 0.45f).height(screenWidth * 0.14f).pad(screenWidth / 96f);
                if (optionsTable.getCells().size % 2 == 0) optionsTable.row();
            }
        }
    }

    /**
     * The current country and three others in random order. For the capital round the others are
     * countries with a capital whose name may be offered as a wrong answer (name_as_fake), and
     * none of them has the same capital name.
     */
    public Array<CountryBody> options(boolean capitals) {
        Array<CountryBody> pool = new Array<>();
        for (CountryBody country : countries) {
            if (country == currentCountry) continue;
            if (capitals && (country.capitalName == null || !country.selectable
                    || country.capitalName.equals(currentCountry.capitalName))) continue;
            pool.add(country);
        }
        pool.shuffle();
        Array<CountryBody> options = new Array<>(4);
        options.add(currentCountry);
        for (int i = 0; i < pool.size && options.size < 4; i++) options.add(pool.get(i));
        options.shuffle();
        return options;
    }

    /** Judges an answer of the current round (the country tapped or the option picked). */
    public void answer(CountryBody picked) {
        if (gameOver || currentCountry == null) return;
        if (picked == currentCountry) {
            assets.soundEffects.playSound(assets.soundEffects.rightSound);
            messageLabel.setText("");
            int next = round + 1;
            if (next == ROUND_CAPITAL && currentCountry.capitalName == null) next = GAME_OVER;
            if (next == GAME_OVER) {
                solveCurrent();
            } else {
                askRound(next);
            }
        } else {
            assets.soundEffects.playSound(assets.soundEffects.failSound);
            if (settings.vibrationEnabled) Gdx.input.vibrate(300);
            roundTime += WRONG_PENALTY;
            elapsedTime += WRONG_PENALTY;
            penaltyTime = Math.max(0f, COUNTRY_SECONDS - roundTime);
            String column;
            if (round == ROUND_STATE) {
                sFails++;
                column = column("s_fails");
            } else if (round == ROUND_FLAG) {
                fFails++;
                column = column("f_fails");
            } else {
                cFails++;
                column = column("c_fails");
            }
            addMiss(currentCountry.continent, round);
            messageLabel.setText(picked.name);
            messageLabel.setColor(UiConstants.red);
            database.execute("UPDATE " + userTable() + " SET " + column + " = " + column + " + 1 WHERE _id = ?", currentCountry.id);
        }
    }

    /** Counts a fail of a round (0 s, 1 f, 2 c) for a continent. */
    public void addMiss(String continent, int missedRound) {
        if (continent == null) return;
        switch (continent) {
            case "af": if (missedRound == 0) afRound1Misses++; else if (missedRound == 1) afRound2Misses++; else afRound3Misses++; break;
            case "as": if (missedRound == 0) asRound1Misses++; else if (missedRound == 1) asRound2Misses++; else asRound3Misses++; break;
            case "au": if (missedRound == 0) auRound1Misses++; else if (missedRound == 1) auRound2Misses++; else auRound3Misses++; break;
            case "eu": if (missedRound == 0) euRound1Misses++; else if (missedRound == 1) euRound2Misses++; else euRound3Misses++; break;
            case "na": if (missedRound == 0) naRound1Misses++; else if (missedRound == 1) naRound2Misses++; else naRound3Misses++; break;
            case "sa": if (missedRound == 0) saRound1Misses++; else if (missedRound == 1) saRound2Misses++; else saRound3Misses++; break;
        }
    }

    /**
     * The current country is solved: its points are the seconds it has left, rounded up. Its time
     * and fails are stored with the new per-country averages (the first game's fails as they are,
     * later the mean of the old average and this game's fails, kept to two places, under 0.45 counted
     * as 0), and it leaves the collision world.
     */
    public void solveCurrent() {
        CountryBody country = currentCountry;
        int earned = (int) Math.ceil(penaltyTime);
        totalScore += earned;
        scoreDisplay = totalScore;
        country.solved = true;
        country.hasSuccessFails = sFails > 0;
        country.hasFailFails = fFails > 0;
        country.hasCapitalFails = cFails > 0;
        paint(country, UiConstants.slateDark);
        if (country.collisionObject != null) {
            collisionWorld.removeCollisionObject(country.collisionObject);
        }
        activeCountries.add(country);
        countryTally++;
        addSolved(country.continent);
        float avgS = -1f, avgF = -1f, avgC = -1f;
        if ((queryResult = database.rawQuery("SELECT ext_avg_s_fails, ext_avg_f_fails, ext_avg_c_fails FROM " + userTable()
                + " WHERE _id = ?", country.id)) != null && queryResult.next()) {
            avgS = queryResult.getFloat(0);
            avgF = queryResult.getFloat(1);
            avgC = queryResult.getFloat(2);
        }
        database.execute("UPDATE " + userTable() + " SET " + column("time") + " = ?, " + column("s_fails") + " = ?, " + column("f_fails") + " = ?, "
                + column("c_fails") + " = ?, ext_avg_s_fails = ?, ext_avg_f_fails = ?, ext_avg_c_fails = ? WHERE _id = ?",
                (int) roundTime, sFails, fFails, cFails, average(avgS, sFails), average(avgF, fFails), average(avgC, cFails), country.id);
        messageLabel.setText("+" + earned);
        messageLabel.setColor(UiConstants.gold);
        roundTime = 0f;
        penaltyTime = COUNTRY_SECONDS;
        saveProgress();
        nextCity();
    }

    /** The new average of a per-country fail count (a negative old average means none yet). */
    public static float average(float oldAverage, int fails) {
        float value = mean(oldAverage, fails, 2);
        return oldAverage >= 0f && value < 0.45f ? 0f : value;
    }

    /** Moves a solved country from its continent's left count to its solved count. */
    public void addSolved(String continent) {
        if (continent == null) return;
        switch (continent) {
            case "af": afSolved++; afRoundsLeft--; break;
            case "as": asSolved++; asRoundsLeft--; break;
            case "au": auSolved++; auRoundsLeft--; break;
            case "eu": euSolved++; euRoundsLeft--; break;
            case "na": naSolved++; naRoundsLeft--; break;
            case "sa": saSolved++; saRoundsLeft--; break;
        }
        afRatio = afSolved == 0 ? 0 : afSolved / (float) (afSolved + afRoundsLeft);
        asRatio = asSolved == 0 ? 0 : asSolved / (float) (asSolved + asRoundsLeft);
        auRatio = auSolved == 0 ? 0 : auSolved / (float) (auSolved + auRoundsLeft);
        euRatio = euSolved == 0 ? 0 : euSolved / (float) (euSolved + euRoundsLeft);
        naRatio = naSolved == 0 ? 0 : naSolved / (float) (naSolved + naRoundsLeft);
        saRatio = saSolved == 0 ? 0 : saSolved / (float) (saSolved + saRoundsLeft);
        if (afSolved > 0 && afRoundsLeft == 0) { afBadge1 = afRound1Misses == 0; afBadge2 = afRound2Misses == 0; afBadge3 = afRound3Misses == 0; }
        if (asSolved > 0 && asRoundsLeft == 0) { asBadge1 = asRound1Misses == 0; asBadge2 = asRound2Misses == 0; asBadge3 = asRound3Misses == 0; }
        if (auSolved > 0 && auRoundsLeft == 0) { auBadge1 = auRound1Misses == 0; auBadge2 = auRound2Misses == 0; auBadge3 = auRound3Misses == 0; }
        if (euSolved > 0 && euRoundsLeft == 0) { euBadge1 = euRound1Misses == 0; euBadge2 = euRound2Misses == 0; euBadge3 = euRound3Misses == 0; }
        if (naSolved > 0 && naRoundsLeft == 0) { naBadge1 = naRound1Misses == 0; naBadge2 = naRound2Misses == 0; naBadge3 = naRound3Misses == 0; }
        if (saSolved > 0 && saRoundsLeft == 0) { saBadge1 = saRound1Misses == 0; saBadge2 = saRound2Misses == 0; saBadge3 = saRound3Misses == 0; }
    }

    /** Stores the running game: its time, the current country's time and the points so far. */
    public void saveProgress() {
        database.execute("UPDATE " + scoresTable() + " SET ext_over = 0, ext_time = ?, ext_timer = ?, ext_points = ? WHERE name = ?",
                (int) elapsedTime, (int) roundTime, totalScore, userName);
    }

    public int sFailsTotal() {
        return afRound1Misses + asRound1Misses + auRound1Misses + euRound1Misses + naRound1Misses + saRound1Misses;
    }

    public int fFailsTotal() {
        return afRound2Misses + asRound2Misses + auRound2Misses + euRound2Misses + naRound2Misses + saRound2Misses;
    }

    public int cFailsTotal() {
        return afRound3Misses + asRound3Misses + auRound3Misses + euRound3Misses + naRound3Misses + saRound3Misses;
    }

    /**
     * Every country is solved: the game's results go to the users row. The high score (with its
     * seconds per country and fails) is replaced only when beaten; the averages are the mean of
     * the old value and this game's (the first game's as they are); the unfailing counts grow for
     * a game, and for each round kind, without a fail. The game's points also go to the user's
     * points.
     */
    public void finishGame() {
        if (gameOver) return;
        gameOver = true;
        round = GAME_OVER;
        optionsTable.clearChildren();
        int sTotal = sFailsTotal(), fTotal = fFailsTotal(), cTotal = cFailsTotal();
        if (countryTally > 0) {
            secondsPerCountry = (int) (elapsedTime / countryTally * 10f) * 0.1f;
        }
        unfailing = countryTally > 0 && sTotal + fTotal + cTotal == 0;
        if (unfailing) totalScore += UNFAILING_BONUS;
        scoreDisplay = totalScore;
        if ((queryResult = database.rawQuery("SELECT ext_hscore_points, ext_hscore_perc_time, ext_avg_perc_time, ext_avg_s_fails, ext_avg_f_fails, "
                + "ext_avg_c_fails, ext_hscore_s_fails, ext_hscore_f_fails, ext_hscore_c_fails FROM " + scoresTable() + " WHERE name = ?", userName)) != null
                && queryResult.next()) {
            int bestPoints = queryResult.getInt(0);
            float bestPerc = queryResult.getFloat(1);
            float avgPerc = queryResult.getFloat(2);
            float avgS = queryResult.getFloat(3), avgF = queryResult.getFloat(4), avgC = queryResult.getFloat(5);
            int bestS = queryResult.getInt(6), bestF = queryResult.getInt(7), bestC = queryResult.getInt(8);
            if (totalScore > bestPoints) {
                newHighScore = true;
                bestPoints = totalScore;
                bestPerc = secondsPerCountry;
                bestS = sTotal;
                bestF = fTotal;
                bestC = cTotal;
            }
            database.execute("UPDATE " + scoresTable() + " SET ext_over = 1, ext_time = ?, ext_timer = 0, ext_completed = ext_completed + 1"
                    + ", ext_points = ?, ext_hscore_points = ?, ext_hscore_perc_time = ?, ext_avg_perc_time = ?"
                    + ", ext_avg_s_fails = ?, ext_avg_f_fails = ?, ext_avg_c_fails = ?"
                    + ", ext_hscore_s_fails = ?, ext_hscore_f_fails = ?, ext_hscore_c_fails = ?"
                    + ", ext_unfailing = ext_unfailing + ?, ext_s_unfailing = ext_s_unfailing + ?"
                    + ", ext_f_unfailing = ext_f_unfailing + ?, ext_c_unfailing = ext_c_unfailing + ? WHERE name = ?",
                    (int) elapsedTime, totalScore, bestPoints, bestPerc, mean(avgPerc, secondsPerCountry, 1),
                    mean(avgS, sTotal, 2), mean(avgF, fTotal, 2), mean(avgC, cTotal, 2), bestS, bestF, bestC,
                    unfailing ? 1 : 0, countryTally > 0 && sTotal == 0 ? 1 : 0, countryTally > 0 && fTotal == 0 ? 1 : 0,
                    countryTally > 0 && cTotal == 0 ? 1 : 0, userName);
            database.execute("UPDATE users SET points = points + ? WHERE name = ?", totalScore, userName);
        }
        questionLabel.setText(assets.bundle.get("completed"));
        nameLabel.setText(totalScore + (newHighScore ? " *" : ""));
        messageLabel.setText(sTotal + " / " + fTotal + " / " + cTotal);
        messageLabel.setColor(UiConstants.paleRose);
    }

    /** The mean of an old average and a new value (a negative old average means none yet). */
    public static float mean(float oldAverage, float value, int places) {
        if (oldAverage < 0f) return value;
        return new BigDecimal((oldAverage + value) * 0.5f).setScale(places, RoundingMode.HALF_UP).floatValue();
    }

    public void updateHud(float step) {
        // The clock and the counters catch up with their values instead of jumping.
        if (timeDisplayValue < elapsedTime) timeDisplayValue = Math.min(elapsedTime, timeDisplayValue + Math.max(step, step * 80f));
        if (penaltyTimeDisplay > penaltyTime) penaltyTimeDisplay = Math.max(penaltyTime, penaltyTimeDisplay - step * 80f);
        else penaltyTimeDisplay = penaltyTime;
        if (displayedScoreValue < scoreDisplay) displayedScoreValue = Math.min(scoreDisplay, displayedScoreValue + 100f * step);
        timeLabel.setText(UiConstants.formatTime(timeDisplayValue));
        limitLabel.setText(String.valueOf((int) Math.ceil(penaltyTimeDisplay)));
        pointsLabel.setText(String.valueOf((int) displayedScoreValue));
    }

    @Override
    public void render(float delta) {
        float step = Math.min(1f / 30f, delta);
        cameraController.update(step);
        if (!gameOver && currentCountry != null) {
            roundTime += step;
            elapsedTime += step;
            penaltyTime = Math.max(0f, COUNTRY_SECONDS - roundTime);
        }
        Gdx.gl.glClearColor(0f, 0.016f, 0.078f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
        modelBatch.begin(camera);
        for (CountryActor actor : modelsA) {
            if (camera.frustum.boundsInFrustum(actor.bounds)) modelBatch.render(actor);
        }
        for (CountryBody country : countries) {
            if (camera.frustum.boundsInFrustum(country.bounds)) modelBatch.render(country);
        }
        for (CountryActor border : modelsB) {
            if (camera.frustum.boundsInFrustum(border.bounds)) modelBatch.render(border);
        }
        for (ModelInstance decoration : extraModels) {
            modelBatch.render(decoration);
        }
        modelBatch.end();
        updateHud(step);
        stage.act(step);
        stage.draw();
    }

    /** A tap on the globe (from the camera controller): in the find round, judges the country hit. */
    @Override
    public boolean isInside(int x, int y) {
        if (gameOver || round != ROUND_STATE || collisionWorld == null) return false;
        Ray ray = camera.getPickRay(x, y);
        btCollisionObject hit = resourceCache.pick(collisionWorld, ray);
        if (hit == null || !(hit.userData instanceof CountryBody)) return false;
        answer((CountryBody) hit.userData);
        return true;
    }

    @Override
    public void returnToMenu() {
        Gdx.input.setInputProcessor(null);
        if (settings != null && settings.vibrationEnabled) Gdx.input.vibrate(75);
        game.setScreen(new AuraScreen3(game, userName));
    }

    /** Leaving the screen stores the running game and frees its resources. */
    @Override
    public void hide() {
        if (!gameOver) saveProgress();
        dispose();
    }

    @Override
    public void dispose() {
        if (stage != null) {
            stage.dispose();
            stage = null;
        }
        if (modelBatch != null) {
            modelBatch.dispose();
            modelBatch = null;
        }
        if (whiteTexture != null) {
            whiteTexture.dispose();
            whiteTexture = null;
        }
        for (CountryBody country : countries) country.dispose();
        countries.clear();
        if (collisionWorld != null) {
            collisionWorld.dispose();
            collisionWorld = null;
        }
        for (Disposable d : disposables) d.dispose();
        disposables.clear();
        if (assets != null) {
            assets.dispose();
            assets = null;
        }
    }

    @Override
    public void resize(int width, int height) {
        if (stage != null) stage.getViewport().update(width, height, true);
    }

    @Override
    public void pause() {
        if (!gameOver) saveProgress();
    }

    @Override
    public void resume() {
    }

    /** The camera controller reports its distance to the globe centre; this game does not use it. */
    @Override
    public void setSpeed(float speed) {
    }

    @Override
    public boolean isBusy() {
        return gameOver;
    }

    /** The camera controller reports the screen speed of the globe's horizon; this game does not use it. */
    @Override
    public void setDelay(float delay) {
    }

    @Override
    public void reset() {
        messageLabel.setText("");
    }

    @Override
    public boolean isVisible() {
        return !gameOver;
    }

    @Override
    public boolean isExpanded() {
        return false;
    }

    @Override
    public void collapse() {
    }

    @Override
    public boolean isOnCloseButton(float x, float y) {
        return false;
    }

    @Override
    public void setProgress(float progress) {
    }

    @Override
    public boolean isOnMenuArea(float x, float y) {
        return false;
    }
}
