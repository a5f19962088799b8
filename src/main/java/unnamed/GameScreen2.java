/*
 * Drives the main menu screen of a libGDX game. On show it builds a scene2d stage with a header
 * row, seven mode buttons and a content area, reads the player's statistics from the database, and
 * lets each selected mode build its panel into the shared tables. Popups share one slot,
 * popupTable, on rootGroup: each dialog removes the previous one, disables touch beneath it and
 * saves the music player's dirty flag in wasMusicPlaying so that closing can restore it. Timed
 * popups are chained as actions on rootGroup through runWhenIdle and runAfterDelay, so they appear
 * one after another, and rootGroup.clearActions() in the modal dialogs cancels any still queued.
 * As a StoreListener it turns billing and asset-pack callbacks into notices and pack-state
 * changes. While game.currentScreen is set, render, pause, resume and, when no popup is open, back
 * navigation go to that nested screen.
 */
package unnamed;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Align;

import java.util.Calendar;
import java.util.Iterator;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GLTexture;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class GameScreen2 implements Screen, StoreListener {
    /**
     * These are read when the instance is created. Every layout size below is derived from
     * screenWidth, and Java runs field initializers in textual order, so these two fields must
     * stay above the final size fields or those fields would be computed from 0.
     */
    public int screenWidth = Engine.settings.getWidth();
    public int screenHeight = Engine.settings.getHeight();
    public Vector2 frameBuffer = new Vector2(screenWidth, screenHeight);

    /**
     * A one-vertex mesh with a single three-float position attribute. The constructor fills its
     * one vertex and index, and dispose releases it.
     */
    public Mesh mesh = new Mesh(true, 1, 1, new VertexAttribute(1, 3, "a_position"));
    /**
     * Created in show as an orthographic camera of the screen size with y growing downward.
     */
    public OrthographicCamera camera;
    public SpriteBatch spriteBatch;

    /**
     * Holds the billing, asset-pack and store-listener hooks and the optional nested screen. When
     * currentScreen is non-null, render, pause, resume, dispose and closeDialog defer to it.
     */
    public ScreenManager game;
    public InputMultiplexer inputHandler;
    public InputStage stage;

    /**
     * Must be set before show runs, because show queries it at once for the player's tables.
     * Almost every method reads or writes through it.
     */
    public GeoDatabase database;
    /**
     * Settings.instance, loaded in show. selectMode, the daily bonus, the rate and offer logic and
     * the unlock flags all write to it and call save().
     */
    public Settings saveData;

    /**
     * render draws it only while its dirty flag is set. Dialogs clear that flag and later restore
     * it from wasMusicPlaying. selectMode sets this field to null, and every use checks for null.
     */
    public PanelController musicPlayer;
    /**
     * Holds the dirty flag saved when a popup opened. Every restoring path passes it back to
     * setDirty only when no nested screen is active.
     */
    public boolean wasMusicPlaying;

    /**
     * Fills the stage and holds mainTable and the current popup. Its action list is also the queue
     * used by runWhenIdle and runAfterDelay.
     */
    public RootGroup rootGroup;
    /**
     * mainTable is the page layout under any popup, and its touchable state is turned off while a
     * dialog is up. popupTable is the single popup slot and is null when no popup is shown.
     */
    public Table mainTable, popupTable;
    /**
     * Holds innerStack and, once buildModeButtons has run, gameModesTable layered on top of it.
     */
    public Stack contentStack;

    /**
     * bottomStack is the area under the mode row where mode panels place their content. innerStack
     * is the layer ProfileMenu is built into.
     */
    public Stack bottomStack, innerStack;
    /**
     * A thin strip under the mode row whose background selectMode swaps to the colour of the
     * chosen mode.
     */
    public Container shineContainer;
    /**
     * buildModeButtons creates the seven mode icons and selectMode recolours them. progressLabel
     * belongs to the download popup and is updated by onDownloadProgress. scoreLabel shows the
     * player's points.
     */
    public Label sumIcon, fomIcon, sbsIcon, extIcon, bcIcon, ssIcon, hcIcon, progressLabel, titleLabel, scoreLabel, menuIcon;
    public Image flagImage;
    /**
     * onDownloadStarted creates it with a range of 0..100, and onDownloadProgress writes the
     * percentage into it.
     */
    public ProgressBar downloadProgress;
    /**
     * The texture behind the progress bar fill. Each onDownloadStarted replaces it after disposing
     * the old one, and dispose releases it.
     */
    private Texture rampTexture;

    public Table headerTable;
    public Table gameModesTable;

    /**
     * Layout units as fractions of screenWidth, using integer division. For a width of 1080:
     * rowHeight 77, smallPad 9, gap 45, padSmall 22.
     */
    public final int rowHeight = screenWidth / 14, smallPad = screenWidth / 120, gap = screenWidth / 24, padSmall = screenWidth / 48;
    /**
     * iconSpacing is 1.5 smallPads, truncated. modeButtonSize fits seven square buttons and six
     * gaps after taking out four smallPads of margin. For 1080: iconSpacing is 13 and
     * modeButtonSize is (1080 - 36 - 78) / 7 = 138.
     */
    public final int iconSpacing = (int) (smallPad * 1.5f), modeButtonSize = (screenWidth - smallPad * 4 - iconSpacing * 6) / 7;
    /**
     * Half of the width the mode row leaves over. For 1080: (1080 - 966 - 78) / 2 = 18.
     */
    public final int sideMargin = (screenWidth - modeButtonSize * 7 - iconSpacing * 6) / 2;
    /** sideMargin under GameStatsPanel's name. */
    public final int panelOffset = sideMargin;
    /**
     * Takes whatever remains on the right, so an odd leftover pixel lands here. With 37 spare
     * pixels, sideMargin is 18 and rightMargin is 19. For 1080 both are 18.
     */
    public final int rightMargin = screenWidth - modeButtonSize * 7 - iconSpacing * 6 - sideMargin;
    /**
     * Height unit for dialog buttons, 54 at a width of 1080.
     */
    public final int buttonUnit = screenWidth / 20;

    /**
     * Per-mode success rates. loadStatistics fills them, except sightsRate, which loadSightsRate
     * fills. Each is normally in 0..1, and the eleven are averaged into score.
     */
    public float sbsFailRate = 0.0f, flagRate = 0.0f, armRate = 0.0f, fomRate = 0.0f, extSuccessRate = 0.0f, extFailRate = 0.0f, extCompleteRate = 0.0f,
            citiesRate = 0.0f, capitalRate = 0.0f, sightsRate = 0.0f, hcScoreRate = 0.0f;
    /**
     * Overall progress from 0 to 99, computed at the end of loadStatistics.
     */
    public int score = 0;
    public String playerName;
    public GameAssets2 uiContext;
    /** = uiContext (set in show(), once AuraScreen3 has given uiContext), under ContinentSelectPanel's name. */
    public GameAssets2 appContext;
    /**
     * points mirrors the users.points column after loadPlayer or refreshPoints. currentMode is the
     * last index passed to selectMode and is also saved as saveData.currentMode.
     */
    public int points, currentMode;
    /**
     * loadSightsRate fills sightCount, and loadStatistics fills the created, author and visited
     * counts.
     */
    public int sightCount, sightsCreatedCount, photoAuthorCount, coordAuthorCount, visitedCount;
    /**
     * A shared scratch cursor. Each query overwrites it, so its contents are valid only right
     * after the call that filled it.
     */
    public QueryResult queryResult;
    /** The ext panel's own scratch cursor (GameStatsPanel queries into it and reads it at once). */
    public QueryResult cursor;
    /** mainTable / rootGroup under GameStatsPanel's names (each assigned with its field, in buildLayout / show). */
    public Table rootTable;
    public RootGroup popupLayer;

    public Button fomButton, bcButton;
    /**
     * The animation clock, advanced by render only while no nested screen is active. It starts
     * half a second in rather than at zero.
     */
    public float elapsedTime = 0.5f;
    /**
     * Built in show from the atlas "wave" regions, looping at 24 frames per second.
     */
    public Animation waveAnimation;
    /**
     * render replaces this button's up drawable with the current wave frame while animatingButton
     * is true. updateAnimation sets the flag; closeDialog, selectMode and updateAnimation(true)
     * clear it.
     */
    public Button animatedButton = null;
    public boolean animatingButton = false;

    /**
     * buildModeButtons fills it in index order 0..6, the same index selectMode receives, so
     * get(index) finds the button to check.
     */
    public ObjectList<Button> modeButtons = new ObjectList<>(6);
    /**
     * Removed from bottomStack at the start of each selectMode.
     */
    public Table placeholderTable = new Table();
    /**
     * Seven underline cells under the mode buttons, in the same index order. clearModeBackgrounds
     * blanks them all, and selectMode colours one.
     */
    public final ObjectList<Container> modeBackgrounds = new ObjectList<>(7);

    /**
     * loadPlayer sets it from users.state_id. It names the flag file and is passed to the game
     * screens started from showPlayWithoutPhoto.
     */
    public String countryCode = "";
    /**
     * While true, closeDialog leaves the current popup in place and the queued step in
     * onPricesUpdated will not remove it. onDownloadStarted resets it to false.
     */
    public boolean dialogLocked = false;
    /**
     * Set to true by onDownloadStarted and cleared by a Cancel, by hideDialog or by the other
     * popups. While true, closeDialog returns at once, onDownloadStarted ignores repeats and
     * onPackFailed leaves the progress popup up.
     */
    public boolean downloading = false;

    /**
     * These constants match the isOn values that loadSights reads (1 and 2). syncPackProgress
     * moves a pack only from NONE to ON and from ON to FULL, so it never moves a pack out of FULL.
     */
    public final int STATE_NONE = 0;
    public final int STATE_ON = 1;
    public final int STATE_FULL = 2;

    /**
     * Holds the state of each pack number. loadSights sets these fields from the database and
     * syncPackProgress sets them from billing; in this class packs 8, 10 and 11 change only in
     * loadSights.
     */
    public int pack8State = STATE_NONE;
    public int pack6State = STATE_NONE;
    public int pack9State = STATE_NONE;
    public int pack10State = STATE_NONE;
    public int pack11State = STATE_NONE;
    public int pack12State = STATE_NONE;
    /**
     * Zero means no request is pending. While it is non-zero, show skips queryPurchases and
     * showPlayWithoutPhoto leaves out its play button. The download-related Cancel buttons and
     * onPackCompleted reset it to 0.
     */
    public int pendingRequest = 0;

    /**
     * The nested screen, if any, is resumed first; game.storeListener is set back to this screen even
     * while a nested one is active.
     */
    @Override
    public void resume() {
        if (game.currentScreen != null)
            game.currentScreen.resume();

        game.storeListener = this;
        game.billing.queryPurchases();
    }

    /**
     * Brings packs 9, 12 and 6 in line with the ext, myst and def billing states. A pack whose
     * state is 1 and that is still NONE gets enablePackSights and becomes ON. A pack that is ON
     * while billing no longer reports 1 gets disablePackSights and becomes FULL. FULL packs are
     * left alone either way, and the sights rate is recomputed at the end because the enabled
     * sights may have changed.
     */
    public void syncPackProgress() {
        boolean extPackUnlocked = game.billing.getExtSightPackState() == 1;
        boolean mysteryPackUnlocked = game.billing.getMystSightPackState() == 1;
        boolean defPackUnlocked = game.billing.getDefSightPackState() == 1;

        // Example: pack 9 is NONE and the ext state is 1, so enablePackSights runs for 9 and the
        // pack becomes ON. A later call with state 0 runs disablePackSights and sets FULL. A third
        // call with state 1 finds FULL and does nothing.
        if (extPackUnlocked) {
            if (pack9State == STATE_NONE) {
                database.enablePackSights(playerName, 9);
                pack9State = STATE_ON;
            }
        } else if (pack9State == STATE_ON) {
            database.disablePackSights(playerName, 9);
            pack9State = STATE_FULL;
        }

        if (mysteryPackUnlocked) {
            if (pack12State == STATE_NONE) {
                database.enablePackSights(playerName, 12);
                pack12State = STATE_ON;
            }
        } else if (pack12State == STATE_ON) {
            database.disablePackSights(playerName, 12);
            pack12State = STATE_FULL;
        }

        if (defPackUnlocked) {
            if (pack6State == STATE_NONE) {
                database.enablePackSights(playerName, 6);
                pack6State = STATE_ON;
            }
        } else if (pack6State == STATE_ON) {
            database.disablePackSights(playerName, 6);
            pack6State = STATE_FULL;
        }

        loadSightsRate();
    }

    /**
     * Rebuilds the pack states from the player's sights table. Every pack with any row where isOn
     * = 1 becomes ON; then every pack with any row where isOn = 2 becomes FULL, so a pack with
     * rows of both kinds ends up FULL. Packs with neither keep their current state, and pack
     * numbers other than 6 and 8–12 are ignored. The table name is built from playerName inside
     * double quotes.
     */
    public void loadSights(String playerName) {
        final QueryResult activePacks = database.rawQuery("SELECT DISTINCT pck FROM \"user_" + playerName + "_sights\" WHERE isOn = 1");

        while (activePacks.next()) {
            switch (activePacks.getInt(0)) {

                case 8:
                    pack8State = STATE_ON;
                    break;
                case 9:
                    pack9State = STATE_ON;
                    break;
                case 10:
                    pack10State = STATE_ON;
                    break;
                case 11:
                    pack11State = STATE_ON;
                    break;
                case 12:
                    pack12State = STATE_ON;
                    break;
                case 6:
                    pack6State = STATE_ON;
                    break;
            }
        }

        final QueryResult fullPacks = database.rawQuery("SELECT DISTINCT pck FROM \"user_" + playerName + "_sights\" WHERE isOn = 2");

        while (fullPacks.next()) {
            switch (fullPacks.getInt(0)) {

                case 8:
                    pack8State = STATE_FULL;
                    break;
                case 9:
                    pack9State = STATE_FULL;
                    break;
                case 10:
                    pack10State = STATE_FULL;
                    break;
                case 11:
                    pack11State = STATE_FULL;
                    break;
                case 12:
                    pack12State = STATE_FULL;
                    break;
                case 6:
                    pack6State = STATE_FULL;
                    break;
            }
        }
    }

    /**
     * sightsRate is the share of active sights (isOn = 1) that have avg_fails = 0: 30 such rows
     * out of a sightCount of 120 give 0.25. With no active sights the rate is 0 and pack 11 is
     * enabled. sightCount is not read again after that, so the new sights count only on the next
     * call.
     */
    public void loadSightsRate() {
        sightCount = database.countActiveSights(playerName);

        if (sightCount > 0) {
            queryResult = database.rawQuery("SELECT COUNT (*) FROM \"user_" + playerName + "_sights\" WHERE isOn = 1 AND avg_fails = 0");
            // The cast happens before the division, so this is float division. An empty result
            // counts as 0.
            sightsRate = (float) (queryResult.next() ? queryResult.getInt(0) : 0) / sightCount;
        } else {
            sightsRate = 0;

            database.enablePackSights(playerName, 11);
        }
    }

    /**
     * Runs target once every action already queued on rootGroup has finished. The first action on
     * rootGroup is taken to be the running SequenceAction and the new step is appended to it. A
     * SequenceAction runs its children one after another, so steps queued this way run in call
     * order. If nothing is queued, a new sequence starts and runs on the next stage.act in render.
     */
    public void runWhenIdle(Runnable target) {
        final RunnableAction run = new RunnableAction();

        run.setRunnable(target);

        final SequenceAction action = new SequenceAction(run);

        // queue behind the running action chain, if any
        if (rootGroup.getActions().size > 0)
            try {
                ((SequenceAction) rootGroup.getActions().get(0)).addAction(action);
            } catch (Exception e) {
            }
        else
            rootGroup.addAction(action);
    }

    /**
     * Queues the same way as runWhenIdle, but the step first waits the given seconds, and the
     * delay starts only when the step is reached. Example: runWhenIdle(show) then runAfterDelay(3,
     * hide) shows at once and hides three seconds after show ran. A second such pair queued right
     * away shows only after the first hide.
     */
    public void runAfterDelay(float seconds, Runnable target) {
        final RunnableAction run = new RunnableAction();

        run.setRunnable(target);

        final SequenceAction action = new SequenceAction(Actions.delay(seconds), run);

        if (rootGroup.getActions().size > 0)
            try {
                ((SequenceAction) rootGroup.getActions().get(0)).addAction(action);
            } catch (Exception e) {
            }
        else
            rootGroup.addAction(action);
    }

    /**
     * Only stores the manager and player name and fills the one-vertex mesh. All stage, layout and
     * database work waits for show.
     */
    public GameScreen2(ScreenManager game, String playerName) {
        this.game = game;
        this.playerName = playerName;

        mesh.setVertices(new float[]{0, 0, 0});

        final short[] indicies = new short[1];
        indicies[0] = 0;
        mesh.setIndices(indicies);
    }

    /**
     * Rebuilds the page from scratch. rootGroup.clear() removes its children, actions and
     * listeners, which drops any popup and queued step. A header row with coin icon, points, flag,
     * player name and menu icon is then built above contentStack, with innerStack inside. It ends
     * with loadPlayer, which fills the header widgets created here, so that call must stay last.
     * It needs rootGroup and uiContext from show.
     */
    public void buildLayout() {
        rootGroup.clear();

        mainTable = new Table();
        rootTable = mainTable;
        mainTable.setFillParent(true);
        rootGroup.addActor(mainTable);

        headerTable = new Table();
        headerTable.row().height(rowHeight);

        mainTable.add(headerTable).expandX().fillX();
        mainTable.row();

        final Label coinIcon = new Label("c", uiContext.skin, "icons");
        headerTable.add(coinIcon).pad(smallPad, padSmall, smallPad, smallPad);
        coinIcon.setColor(Theme.gold);

        // Shows 0 until loadPlayer writes the real points.
        scoreLabel = new Label(String.format("%,d", 0), uiContext.skin, "small");
        scoreLabel.setAlignment(Align.left);
        headerTable.add(scoreLabel).left().expandX().pad(smallPad, 0, smallPad, 0).fill();

        // Starts with the skin's "clear" drawable. loadFlag swaps in the flag texture when one
        // exists for countryCode.
        flagImage = new Image(uiContext.skin.getDrawable("clear"), Scaling.fit);
        headerTable.add(flagImage).height(rowHeight * 0.7f).width(rowHeight * 0.7f).padRight(smallPad);

        titleLabel = new Label(playerName, uiContext.skin, "header");
        titleLabel.setAlignment(Align.right);
        headerTable.add(titleLabel).pad(smallPad, smallPad, smallPad, smallPad);

        menuIcon = new Label("m", uiContext.skin, "icons-soft");

        // With no nested screen, the menu icon stops the music player drawing, hides the mode row
        // and opens ProfileMenu, switching its own glyph from "m" to "b"; loadPlayer sets it back
        // to "m". With a nested screen, the tap goes to that screen's goBack.
        menuIcon.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                uiContext.sounds.applyVolume(uiContext.sounds.flipSound);

                if (saveData.vibrationEnabled) Engine.audio.vibrate(75);

                if (game.currentScreen == null) {
                    if (musicPlayer != null) musicPlayer.clearDirty();

                    hideModes();
                    refreshStatus();

                    menuIcon.setText("b");
                } else game.currentScreen.goBack();
            }
        });

        menuIcon.setAlignment(Align.center);
        headerTable.add(menuIcon).width(rowHeight).pad(smallPad);

        contentStack = new Stack();
        mainTable.add(contentStack).expand().fill().space(0);

        innerStack = new Stack();

        contentStack.addActor(innerStack);

        loadPlayer();
    }

    /** showIntro / loadStatistics under GameStatsPanel's names (docs/names.tsv: GameScreen2 methods in the mode panels). */
    public void returnToMenu() {
        showIntro();
    }

    public void reloadData() {
        loadStatistics();
    }

    /**
     * Hands rootGroup to UserSelectScreen and lists the users. show also comes here when
     * playerName is null or no longer in the database.
     */
    public void showIntro() {
        final UserSelectScreen userSelector = new UserSelectScreen(this, rootGroup, null);
        userSelector.loadUsers();
    }

    /**
     * Builds ProfileMenu into innerStack, under the mode row's layer.
     */
    public void refreshStatus() {
        final ProfileMenu profileMenu = new ProfileMenu(this, innerStack);

        profileMenu.show();
    }

    /**
     * Creates the seven mode buttons in index order 0..6. Each button's click calls applyVolume on
     * the flip sound, vibrates when vibration is enabled and calls selectMode with its index. A
     * second row of seven thin cells (modeBackgrounds) underlines the chosen button, followed by
     * the shine strip and bottomStack, which grows to fill the rest. It must run after
     * buildLayout, which creates contentStack, and before any selectMode, which reads the icon
     * labels and modeBackgrounds.
     */
    public void buildModeButtons() {
        gameModesTable = new Table();
        contentStack.addActor(gameModesTable);

        final Table modeButtonsTable = new Table();

        final Button sumButton = new Button(uiContext.skin, "sum");

        sumButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                uiContext.sounds.applyVolume(uiContext.sounds.flipSound);

                if (saveData.vibrationEnabled) Engine.audio.vibrate(75);

                selectMode(0);
            }
        });

        sumButton.add(sumIcon = new Label("\u0421", uiContext.skin, "icons"));
        modeButtons.add(sumButton);

        final Button sbsButton = new Button(uiContext.skin, "sbs");

        sbsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                uiContext.sounds.applyVolume(uiContext.sounds.flipSound);

                if (saveData.vibrationEnabled) Engine.audio.vibrate(75);

                selectMode(1);
            }
        });

        sbsButton.add(sbsIcon = new Label("\u0416", uiContext.skin, "icons"));
        modeButtons.add(sbsButton);

        final Button extButton = new Button(uiContext.skin, "ext");

        extButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                uiContext.sounds.applyVolume(uiContext.sounds.flipSound);

                if (saveData.vibrationEnabled) Engine.audio.vibrate(75);

                selectMode(2);
            }
        });

        extButton.add(extIcon = new Label("\u0418", uiContext.skin, "icons"));
        modeButtons.add(extButton);

        fomButton = new Button(uiContext.skin, "fom");

        fomButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                uiContext.sounds.applyVolume(uiContext.sounds.flipSound);

                if (saveData.vibrationEnabled) Engine.audio.vibrate(75);

                selectMode(3);
            }
        });

        fomButton.add(fomIcon = new Label("\u0417", uiContext.skin, "icons"));
        modeButtons.add(fomButton);

        bcButton = new Button(uiContext.skin, "bc");

        bcButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                uiContext.sounds.applyVolume(uiContext.sounds.flipSound);

                if (saveData.vibrationEnabled) Engine.audio.vibrate(75);

                selectMode(4);
            }
        });

        bcButton.add(bcIcon = new Label("\u0419", uiContext.skin, "icons"));
        modeButtons.add(bcButton);

        final Button ssButton = new Button(uiContext.skin, "ss");

        ssButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                uiContext.sounds.applyVolume(uiContext.sounds.flipSound);

                if (saveData.vibrationEnabled) Engine.audio.vibrate(75);

                selectMode(5);
            }
        });

        ssButton.add(ssIcon = new Label("\u041c", uiContext.skin, "icons"));
        modeButtons.add(ssButton);

        final Button hcButton = new Button(uiContext.skin, "hc");

        hcButton.add(hcIcon = new Label("Z", uiContext.skin, "icons"));

        hcButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                uiContext.sounds.applyVolume(uiContext.sounds.flipSound);

                if (saveData.vibrationEnabled) Engine.audio.vibrate(75);

                selectMode(6);
            }
        });

        modeButtons.add(hcButton);

        // Square cells of modeButtonSize with iconSpacing between them. The last cell has no right
        // pad, so the row is 7 × size + 6 × spacing wide, the width that sideMargin and
        // rightMargin were computed from.
        modeButtonsTable.add(sumButton)
                .height(modeButtonSize).width(modeButtonSize).padRight(iconSpacing);
        modeButtonsTable.add(sbsButton)
                .height(modeButtonSize).width(modeButtonSize).padRight(iconSpacing);
        modeButtonsTable.add(extButton)
                .height(modeButtonSize).width(modeButtonSize).padRight(iconSpacing);
        modeButtonsTable.add(fomButton)
                .height(modeButtonSize).width(modeButtonSize).padRight(iconSpacing);
        modeButtonsTable.add(bcButton)
                .height(modeButtonSize).width(modeButtonSize).padRight(iconSpacing);
        modeButtonsTable.add(ssButton)
                .height(modeButtonSize).width(modeButtonSize).padRight(iconSpacing);
        modeButtonsTable.add(hcButton)
                .height(modeButtonSize).width(modeButtonSize);

        modeButtonsTable.row();

        // One underline cell per button, iconSpacing high, kept under its button by using the same
        // width and spacing.
        for (int i = 0; i < 7; i++) {
            final Container modeContainer = new Container<>();
            modeBackgrounds.add(modeContainer);

            modeButtonsTable.add(modeContainer).height(iconSpacing).width(modeButtonSize).spaceRight(iconSpacing).fill();
        }

        // The left and right padding centre the row using the margins computed with the fields;
        // the bottom padding reuses sideMargin.
        gameModesTable.padLeft(sideMargin);
        gameModesTable.padRight(rightMargin);
        gameModesTable.padBottom(sideMargin);
        gameModesTable.padTop(0);

        gameModesTable.add(modeButtonsTable);
        gameModesTable.row();

        shineContainer = new Container<>();
        shineContainer.setBackground(uiContext.skin.getDrawable("shine"));
        gameModesTable.add(shineContainer).height(padSmall).expandX().fill();

        gameModesTable.row();
        bottomStack = new Stack();
        gameModesTable.add(bottomStack).expand().fill();
    }

    /**
     * When the internal file images/flag_icons/<state>.png exists, loads it synchronously through
     * the asset manager and shows it in flagImage; otherwise flagImage keeps its current drawable.
     * It installs avatarLoader as the asset manager's Texture loader, which remains set for later
     * Texture loads.
     */
    public void loadFlag(String state) {
        if (Gdx.files.internal("images/flag_icons/" + state + ".png").exists()) {
            uiContext.assetManager.setLoader(Texture.class, uiContext.avatarLoader);
            uiContext.assetManager.load("images/flag_icons/" + state + ".png", Texture.class);
            // finishLoading blocks until the queue is empty, so the get below returns the loaded
            // texture.
            uiContext.assetManager.finishLoading();

            final Texture icon = uiContext.assetManager.get("images/flag_icons/" + state + ".png", Texture.class);
            icon.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

            flagImage.setDrawable(new TextureRegionDrawable(new TextureRegion(icon)));
        }
    }

    /**
     * Releases the nested screen, the stage, uiContext, the mesh, the sprite batch and the
     * progress bar texture. hide calls it as well, so hiding this screen frees all of these.
     */
    @Override
    public void dispose() {
        if (game.currentScreen != null) game.currentScreen.dispose();

        if (stage != null) stage.dispose();

        uiContext.dispose();

        mesh.dispose();

        if (spriteBatch != null) spriteBatch.dispose();

        if (rampTexture != null) {
            rampTexture.dispose();
            rampTexture = null;
        }
    }

    /**
     * Removes the current popup without the checks closeDialog makes. It ignores dialogLocked and
     * clears downloading. It restores the music flag only when it actually removed a popup and no
     * nested screen runs, and it always re-enables touch on mainTable. The timed notices call it
     * before they show and when they hide.
     */
    public void hideDialog() {
        if (popupTable != null) {
            rootGroup.removeActor(popupTable);
            popupTable = null;
            downloading = false;

            if (musicPlayer != null && game.currentScreen == null) musicPlayer.setDirty(wasMusicPlaying);
        }

        if (mainTable != null) mainTable.setTouchable(Touchable.enabled);
    }

    public void hideModes() {
        gameModesTable.setVisible(false);
    }

    /**
     * removeActor does nothing when placeholderTable is not a child of bottomStack, so this is
     * called on every mode switch.
     */
    public void clearPlaceholder() {
        bottomStack.removeActor(placeholderTable);
    }

    /**
     * The back key and most Cancel buttons end here. It first resets stage.pendingReset, the dim
     * and the button animation. While downloading it returns at once. With a popup it returns if
     * dialogLocked; otherwise it removes the popup, re-enables every visible child of rootGroup,
     * restores the music flag and rebuilds the current mode. Without a popup it sends goBack to a
     * nested screen or, if there is none, opens the exit dialog, so a back press on the bare menu
     * asks to exit.
     */
    public void closeDialog() {
        // Pairs with showDateDialog, which sets pendingReset to false while its text fields are in
        // use.
        stage.pendingReset = true;
        rootGroup.dimmed = false;
        animatingButton = false;

        if (downloading) return;

        if (popupTable != null) {
            if (dialogLocked) return;

            rootGroup.removeActor(popupTable);
            popupTable = null;

            final Iterator children = rootGroup.getChildren().iterator();
            while (children.hasNext()) {
                final Actor child = (Actor) children.next();
                if (child.isVisible()) child.setTouchable(Touchable.enabled);
            }

            if (musicPlayer != null && game.currentScreen == null) musicPlayer.setDirty(wasMusicPlaying);

            // selectMode rebuilds the mode panel and replays pending unlock notices. It is skipped
            // while a nested screen owns the display.
            if (mainTable != null && game.currentScreen == null) selectMode(currentMode);
        } else if (game.currentScreen != null) game.currentScreen.goBack();
        else showExitDialog();
    }

    /**
     * Adds to users.points for this player, then reads the total back into scoreLabel and blinks
     * it. The amount is concatenated into the SQL as an int, and the name is passed as the
     * argument for the ? placeholder.
     */
    public void addPoints(int addPoints) {
        database.execute("UPDATE users SET points = points + " + addPoints + " WHERE name = ?;", playerName);

        uiContext.sounds.applyVolume(uiContext.sounds.clickSound);

        refreshPoints();
        scoreLabel.addAction(BlinkActions.blink(BlinkActions.BlinkType.APPEAR_FAST_BLINK));
    }

    /**
     * Reads points and state_id for playerName into points and countryCode and refreshes the
     * header. Single quotes in the name are doubled to keep the SQL literal intact, so ab'c
     * becomes 'ab''c'. With no matching row, points stay 0 and countryCode keeps its previous
     * value.
     */
    public void loadPlayer() {
        points = 0;

        queryResult = database.rawQuery("SELECT points, state_id FROM users WHERE name = '" + playerName.replace("\'", "\'\'") + "'");
        if (queryResult.next()) {
            points = queryResult.getInt(0);
            countryCode = queryResult.getString(1);
        }

        headerTable.setVisible(true);

        scoreLabel.setText(Theme.formatCount(points));
        loadFlag(countryCode);
        titleLabel.setText(playerName);
        menuIcon.setText("m");
    }

    /**
     * Saves the music player's dirty flag in wasMusicPlaying and clears it, so render stops
     * drawing the player. The closing paths later pass the saved value back to setDirty.
     */
    public void pauseMusic() {
        if (musicPlayer != null) {
            wasMusicPlaying = musicPlayer.isDirty();

            musicPlayer.clearDirty();
        }
    }

    /**
     * Builds a banner for streak day bonusDay (1, 2 or 3) and queues it. Day 3 is worth 2,500
     * points and any other day 1,000. The filled stars match the day: one green and two medium on
     * day 1, two green and one medium on day 2, three green on day 3. The banner and the points
     * arrive when the queued step runs, and the banner is removed three seconds later.
     */
    public void showDailyBonus(int bonusDay) {
        final Table popupTable = new Table();
        popupTable.setFillParent(true);
        popupTable.top();

        final Table bonusTable = new Table();
        bonusTable.setBackground(uiContext.skin.getDrawable("shadow2"));
        popupTable.add(bonusTable).expandX().fillX().pad(rowHeight + gap);

        final Container topLine = new Container<>();
        topLine.setBackground(uiContext.skin.getDrawable("gold"));

        bonusTable.add(topLine).height(2).expandX().fill().padBottom(padSmall);
        bonusTable.row();

        Label dayLabel;

        int bonusPoints;
        String formatPoints;

        if (bonusDay == 3) {
            bonusPoints = 2_500;

            dayLabel = new Label(uiContext.bundle.get("three_day_bonus"), uiContext.skin, "small-lighter");
            formatPoints = String.format("%,d", bonusPoints);
        } else {
            bonusPoints = 1_000;

            dayLabel = new Label(uiContext.bundle.get("game_day_bonus"), uiContext.skin, "small-lighter");
            formatPoints = String.format("%,d", bonusPoints);
        }

        bonusTable.add(dayLabel).padBottom(padSmall);
        bonusTable.row();

        final Table bonusReward = new Table();
        bonusTable.add(bonusReward);

        final Label rewardIcon = new Label("c", uiContext.skin, "icons");
        bonusReward.add(rewardIcon).padRight(smallPad);

        rewardIcon.setColor(Theme.gold);

        final Label rewardLabel = new Label(formatPoints, uiContext.skin, "small");
        bonusReward.add(rewardLabel);

        bonusTable.row();

        final Table starsTable = new Table();
        bonusTable.add(starsTable);

        final Label star1Label = new Label("g", uiContext.skin, "icons-green-tinted");
        starsTable.add(star1Label).padRight(padSmall);

        Label star2Label;

        if (bonusDay > 1) {
            star2Label = new Label("g", uiContext.skin, "icons-green-tinted");
            starsTable.add(star2Label).padRight(padSmall);

            final Label star3Label;

            if (bonusDay > 2)
                star3Label = new Label("g", uiContext.skin, "icons-green-tinted");
            else
                star3Label = new Label("g", uiContext.skin, "icons-medium");

            starsTable.add(star3Label).padRight(padSmall);
        } else {
            star2Label = new Label("g", uiContext.skin, "icons-medium");
            starsTable.add(star2Label).padRight(padSmall);

            final Label star3Label = new Label("g", uiContext.skin, "icons-medium");
            starsTable.add(star3Label).padRight(padSmall);
        }

        bonusTable.row();

        final Container bottomLine = new Container<>();
        bottomLine.setBackground(uiContext.skin.getDrawable("gold"));
        bonusTable.add(bottomLine).height(2).expandX().fill().padTop(padSmall);

        final Runnable slidePopup = new Runnable() {
            @Override
            public void run() {
                // The local popupTable shadows the field: GameScreen2.this.popupTable is the
                // field, and the bare name is the banner built above. Any earlier popup is taken
                // off first.
                if (GameScreen2.this.popupTable != null) {
                    rootGroup.removeActor(GameScreen2.this.popupTable);

                    if (musicPlayer != null && game.currentScreen == null) musicPlayer.setDirty(wasMusicPlaying);

                    downloading = false;
                }

                mainTable.setTouchable(Touchable.disabled);

                // Only records the music flag; unlike the modal dialogs it does not clear it, so
                // the music player keeps drawing under the banner.
                if (musicPlayer != null) wasMusicPlaying = musicPlayer.isDirty();

                GameScreen2.this.popupTable = popupTable;
                rootGroup.addActor(GameScreen2.this.popupTable);

                // The points are written when the banner appears, using the same 2,500 / 1,000
                // rule as the label.
                addPoints((bonusDay == 3) ? 2_500 : 1_000);
            }
        };

        final Runnable hidePopup = new Runnable() {
            @Override
            public void run() {
                if (musicPlayer != null && game.currentScreen == null) musicPlayer.setDirty(wasMusicPlaying);

                if (GameScreen2.this.popupTable != null) {
                    rootGroup.removeActor(GameScreen2.this.popupTable);
                    GameScreen2.this.popupTable = null;
                }

                if (mainTable != null) mainTable.setTouchable(Touchable.enabled);
            }
        };

        runWhenIdle(slidePopup);
        runAfterDelay(3.0f, hidePopup);
    }

    /**
     * Opens a modal prompt to download packName. It first cancels queued popups and clears
     * downloading. If a popup was already up, its music flag was saved then; otherwise the flag is
     * saved and cleared here. Download asks game.assetPacks for the pack, relabels the button to
     * Retry and disables it for five seconds. Cancel clears pendingRequest and goes through
     * closeDialog.
     */
    public void showDownloadPrompt(final String packName) {
        rootGroup.clearActions();
        downloading = false;

        if (popupTable != null) rootGroup.removeActor(popupTable);
        else if (musicPlayer != null) {
            wasMusicPlaying = musicPlayer.isDirty();
            musicPlayer.clearDirty();
        }

        mainTable.setTouchable(Touchable.disabled);

        popupTable = new Table();
        popupTable.pad(gap);
        popupTable.setBackground(uiContext.skin.getDrawable("shadow"));
        popupTable.setFillParent(true);
        rootGroup.addActor(popupTable);

        final Table popupBody = new Table();
        popupBody.setBackground(uiContext.skin.getDrawable("medium"));
        popupBody.pad(padSmall);
        // The body is half the screen width high, 540 at a width of 1080.
        popupTable.add(popupBody).pad(padSmall).growX().height(screenWidth / 2);

        final Label infoLabel = new Label(uiContext.bundle.get("Download_prompt"), uiContext.skin, "small-semi-shine");
        infoLabel.setAlignment(Align.center);
        infoLabel.setWrap(true);
        popupBody.add(infoLabel).colspan(2).grow();

        final TextButton downloadButton = new TextButton(uiContext.bundle.get("Download"), uiContext.skin, "gold-caps-medium");

        downloadButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                uiContext.sounds.applyVolume(uiContext.sounds.clickSound);

                if (saveData.vibrationEnabled) Engine.audio.vibrate(75);

                game.assetPacks.requestPack(packName);

                infoLabel.setText(uiContext.bundle.get("Download_request_sent"));

                downloadButton.setText(uiContext.bundle.get("Retry"));
                downloadButton.setDisabled(true);

                downloadButton.addAction(Actions.sequence(Actions.delay(5), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        downloadButton.setDisabled(false);
                    }
                })));
            }
        });

        final TextButton closeButton = new TextButton(uiContext.bundle.get("Cancel"), uiContext.skin, "more-lighter-caps-medium");

        closeButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                uiContext.sounds.applyVolume(uiContext.sounds.clickSound);

                if (saveData.vibrationEnabled) Engine.audio.vibrate(75);

                pendingRequest = 0;
                closeDialog();
            }
        });

        popupBody.row();
        // Two buttons side by side, each (screenWidth - 4 × gap) / 2 wide: 450 at a width of 1080
        // with gap 45.
        popupBody.add(downloadButton).height(uiContext.fonts.defaultFont.getLineHeight() * 1.5f)
                .width((screenWidth - (gap * 4)) / 2).padRight(smallPad).fill();
        popupBody.add(closeButton).height(uiContext.fonts.defaultFont.getLineHeight() * 1.5f)
                .width((screenWidth - (gap * 4)) / 2).fill();
    }

    /**
     * Opens the same download prompt plus a button that starts the level without photos after a
     * five-second countdown. For packName "pack1" the screen is picked by levelCode; any other
     * pack goes to SightsScreen. When isFirstTime is true, the matching progress is reset first.
     * The play button is added only while pendingRequest is 0, and pressing Download hides it and
     * stops its countdown.
     */
    public void showPlayWithoutPhoto(final String packName, final String levelCode, final boolean isFirstTime) {
        rootGroup.clearActions();
        downloading = false;

        if (popupTable != null) rootGroup.removeActor(popupTable);
        else if (musicPlayer != null) {
            wasMusicPlaying = musicPlayer.isDirty();
            musicPlayer.clearDirty();
        }

        mainTable.setTouchable(Touchable.disabled);

        popupTable = new Table();
        popupTable.pad(gap);
        popupTable.setBackground(uiContext.skin.getDrawable("shadow"));
        popupTable.setFillParent(true);
        rootGroup.addActor(popupTable);

        final Table popupBody = new Table();
        popupBody.setBackground(uiContext.skin.getDrawable("medium"));
        popupBody.pad(padSmall);
        popupTable.add(popupBody).pad(padSmall).growX().height(screenWidth / 2);

        final Label infoLabel = new Label(uiContext.bundle.get("Download_prompt"), uiContext.skin, "small-semi-shine");
        infoLabel.setAlignment(Align.center);
        infoLabel.setWrap(true);
        popupBody.add(infoLabel).colspan(2).grow();

        // "pack2" gets the orange button style and every other pack the red one.
        String styleName = "red-small-2";

        switch (packName) {
            case "pack2":
                styleName = "orange-small-2";
                break;
        }

        final TextButton playButton = new TextButton(uiContext.bundle.get("Play_without_photo") + "  (5)", uiContext.skin, styleName);

        playButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                uiContext.sounds.applyVolume(uiContext.sounds.clickSound);

                if (saveData.vibrationEnabled) Engine.audio.vibrate(75);

                // Queued popups are dropped and storeListener is cleared before the switch, so
                // store callbacks stop reaching this screen until resume or show sets the listener
                // again.
                rootGroup.clearActions();
                game.storeListener = null;

                Screen nextScreen;

                // The levelCode values "capitals", "af", "as", "eu" and "amoc" each have their own
                // screen and reset call. Any other code falls to the cities reset and GameScreen7.
                if (packName.equals("pack1")) {
                    switch (levelCode) {
                        case "capitals":
                            if (isFirstTime)
                                database.resetCapitalsProgress(playerName);

                            nextScreen = new WorldLoadScreen(game, playerName, countryCode);
                            break;
                        case "af":
                            if (isFirstTime)
                                database.resetBorderChallengeContinent(playerName, levelCode);

                            nextScreen = new GameMapScreen(game, playerName, countryCode);
                            break;
                        case "as":
                            if (isFirstTime)
                                database.resetBorderChallengeContinent(playerName, levelCode);

                            nextScreen = new WorldMapScreen(game, playerName, countryCode);
                            break;
                        case "eu":
                            if (isFirstTime)
                                database.resetBorderChallengeContinent(playerName, levelCode);

                            nextScreen = new MapScreen(game, playerName, countryCode);
                            break;
                        case "amoc":
                            if (isFirstTime)
                                database.resetBorderChallengeAmericas(playerName);

                            nextScreen = new GlobeScreen(game, playerName, countryCode);
                            break;
                        default:
                            if (isFirstTime)
                                database.resetBorderChallengeCities(playerName);

                            nextScreen = new GameScreen7(game, playerName, countryCode);
                            break;
                    }

                } else {
                    if (isFirstTime)
                        database.resetSightsStars(playerName);

                    nextScreen = new SightsScreen(game, playerName, countryCode);
                }

                game.setScreen(nextScreen);
            }
        });

        // The button starts disabled. The action below relabels it each second (4, 3, 2, 1) and
        // enables it after the fifth, so it becomes usable five seconds after the prompt opens.
        playButton.setDisabled(true);

        // five-second countdown before the button becomes usable
        playButton.addAction(
                Actions.sequence(
                        Actions.delay(1),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                playButton.setText(uiContext.bundle.get("Play_without_photo") + "  (4)");
                            }
                        }),
                        Actions.delay(1),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                playButton.setText(uiContext.bundle.get("Play_without_photo") + "  (3)");
                            }
                        }),
                        Actions.delay(1),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                playButton.setText(uiContext.bundle.get("Play_without_photo") + "  (2)");
                            }
                        }),
                        Actions.delay(1),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                playButton.setText(uiContext.bundle.get("Play_without_photo") + "  (1)");
                            }
                        }),
                        Actions.delay(1),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                playButton.setText(uiContext.bundle.get("Play_without_photo"));
                                playButton.setDisabled(false);
                            }
                        })
                )
        );

        final TextButton downloadButton = new TextButton(uiContext.bundle.get("Download"), uiContext.skin, "gold-caps-medium");

        downloadButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                uiContext.sounds.applyVolume(uiContext.sounds.clickSound);

                if (saveData.vibrationEnabled) Engine.audio.vibrate(75);

                game.assetPacks.requestPack(packName);

                infoLabel.setText(uiContext.bundle.get("Download_request_sent"));

                downloadButton.setText(uiContext.bundle.get("Retry"));
                // A download request hides the play path entirely. clearActions stops the
                // countdown, which would otherwise re-enable the hidden button.
                playButton.setDisabled(true);
                playButton.clearActions();
                playButton.setVisible(false);
                downloadButton.setDisabled(true);

                downloadButton.addAction(Actions.sequence(Actions.delay(5), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        downloadButton.setDisabled(false);
                    }
                })));
            }
        });

        final TextButton closeButton = new TextButton(uiContext.bundle.get("Cancel"), uiContext.skin, "more-lighter-caps-medium");

        closeButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                uiContext.sounds.applyVolume(uiContext.sounds.clickSound);

                if (saveData.vibrationEnabled) Engine.audio.vibrate(75);

                pendingRequest = 0;
                closeDialog();
            }
        });

        popupBody.row();
        popupBody.add(downloadButton).height(uiContext.fonts.defaultFont.getLineHeight() * 1.5f)
                .width((screenWidth - (gap * 4)) / 2).padRight(smallPad).fill();
        popupBody.add(closeButton).height(uiContext.fonts.defaultFont.getLineHeight() * 1.5f)
                .width((screenWidth - (gap * 4)) / 2).fill();

        if (pendingRequest == 0) {
            popupBody.row();
            // Spans both columns: two half widths plus the smallPad gap between them, 450 + 9 +
            // 450 = 909 at a width of 1080.
            popupBody.add(playButton).height(uiContext.fonts.defaultFont.getLineHeight() * 1.5f).width((screenWidth - (gap * 4)) + smallPad).colspan(2).padTop(padSmall).fill();
        }
    }

    /**
     * Asks before leaving the app. Rather than disabling only mainTable, it turns off touch on
     * every visible child of rootGroup. Cancel re-enables every visible child, restores the music
     * flag and removes the popup; Exit calls Gdx.app.exit.
     */
    public void showExitDialog() {
        rootGroup.clearActions();
        // The music flag is saved only when no nested screen is running, matching the restore in
        // the Cancel handler.
        if (game.currentScreen == null && musicPlayer != null) {
            wasMusicPlaying = musicPlayer.isDirty();
            musicPlayer.clearDirty();
        }

        // Disables each visible child, mainTable included. The popup is added after this loop, so
        // it stays touchable.
        final Iterator children = rootGroup.getChildren().iterator();
        while (children.hasNext()) {
            final Actor child = (Actor) children.next();
            if (child.isVisible()) child.setTouchable(Touchable.disabled);
        }

        popupTable = new Table();
        popupTable.setBackground(uiContext.skin.getDrawable("shadow"));
        popupTable.setFillParent(true);
        rootGroup.addActor(popupTable);

        final Table popupBody = new Table();
        popupTable.add(popupBody);
        popupBody.setBackground(uiContext.skin.getDrawable("medium"));
        popupBody.pad(gap);

        final Label bigIcon = new Label("V", uiContext.skin, "icons-gold");
        popupBody.add(bigIcon).colspan(2).padBottom(padSmall).padTop(gap * 2);
        popupBody.row();

        final Label infoLabel = new Label(uiContext.bundle.get("Exit_app") + "?", uiContext.skin, "bold-soft");
        popupBody.add(infoLabel).colspan(2).padBottom(gap * 2);

        popupBody.row();

        final TextButton exitButton = new TextButton(uiContext.bundle.get("Exit"), uiContext.skin, "cyan-caps-medium");

        exitButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                uiContext.sounds.applyVolume(uiContext.sounds.clickSound);

                if (saveData.vibrationEnabled) Engine.audio.vibrate(75);

                Gdx.app.exit();
            }
        });

        final TextButton closeButton = new TextButton(uiContext.bundle.get("Cancel"), uiContext.skin, "more-lighter-caps-medium");

        closeButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                uiContext.sounds.applyVolume(uiContext.sounds.clickSound);

                if (saveData.vibrationEnabled) Engine.audio.vibrate(75);

                if (game.currentScreen == null && musicPlayer != null) musicPlayer.setDirty(wasMusicPlaying);

                if (popupTable != null) {
                    rootGroup.removeActor(popupTable);
                    popupTable = null;
                }

                final Iterator children = rootGroup.getChildren().iterator();
                while (children.hasNext()) {
                    final Actor child = (Actor) children.next();
                    if (child.isVisible()) child.setTouchable(Touchable.enabled);
                }
            }
        });

        popupBody.row();
        popupBody.add(exitButton).height(uiContext.fonts.defaultFont.getLineHeight() * 2f)
                .width((screenWidth - (gap * 4)) / 2).padRight(smallPad).fill();
        popupBody.add(closeButton).height(uiContext.fonts.defaultFont.getLineHeight() * 2f)
                .width((screenWidth - (gap * 4)) / 2).fill();
    }

    /**
     * Shows mode index. 0–6 are the seven buttons. Two-digit codes are sub-views of button index /
     * 10: 11–16 and 21–26 per continent, 31–36 per continent plus 37 and 38, and 41–44 plus 47. It
     * saves the choice, unchecks all buttons and checks the family button, recolours the icons,
     * lets a panel class build into the shared tables, then re-enables mainTable and replays
     * pending unlock notices. Any other index skips the panel and returns with mainTable still
     * untouchable.
     */
    public void selectMode(final int index) {
        animatingButton = false;
        mainTable.setTouchable(Touchable.disabled);
        currentMode = index;
        saveData.currentMode = index;
        saveData.save();
        // Cleared on every switch, so the music restore paths see null until something sets it
        // again.
        musicPlayer = null;

        // After all buttons are unchecked, the next line checks modeButtons.get(index) for 0–9 and
        // get(index / 10) otherwise: 23 checks button 2 and 47 checks button 4.
        for (final Button button : modeButtons)
            button.setChecked(false);

        ((index < 10) ? modeButtons.get(index) : modeButtons.get(index / 10)).setChecked(true);

        clearModeBackgrounds();

        // Every icon goes back to its own colour first; the chosen case then paints only its own
        // icon black.
        sumIcon.setColor(Theme.lightGray);
        sbsIcon.setColor(Theme.azure);
        extIcon.setColor(Theme.mint);
        fomIcon.setColor(Theme.violetBlue);
        bcIcon.setColor(Theme.coral);
        ssIcon.setColor(Theme.orangeBright);
        hcIcon.setColor(Theme.paleYellow);

        clearPlaceholder();

        switch (index) {
            case 0:
                shineContainer.setBackground(uiContext.skin.getDrawable("semi-shine"));
                modeBackgrounds.get(0).setBackground(uiContext.skin.getDrawable("semi-shine"));

                sumIcon.setColor(Color.BLACK);
                (new CertificateDialog(this)).build();

                break;
            case 1:
                shineContainer.setBackground(uiContext.skin.getDrawable("cyan"));
                modeBackgrounds.get(1).setBackground(uiContext.skin.getDrawable("cyan"));

                sbsIcon.setColor(Color.BLACK);
                (new StatsScreen(this)).buildLayout();

                break;
            case 2:
                shineContainer.setBackground(uiContext.skin.getDrawable("green"));
                modeBackgrounds.get(2).setBackground(uiContext.skin.getDrawable("green"));

                extIcon.setColor(Color.BLACK);
                (new GameStatsPanel(this)).buildMainLayout();

                break;
            case 3:
                // getStyle returns the live style object, so without this line a checked drawable
                // left by case 37 or 38 would stay. Every case of the fom and bc families
                // therefore sets the drawable again.
                fomButton.getStyle().checked = uiContext.skin.getDrawable("purple");
                shineContainer.setBackground(uiContext.skin.getDrawable("purple"));
                modeBackgrounds.get(3).setBackground(uiContext.skin.getDrawable("purple"));

                // Restores the glyph that cases 37 and 38 replace.
                fomIcon.setText("\u0417");
                fomIcon.setColor(Color.BLACK);
                (new FomModePanel(this)).buildLayout();

                break;
            case 4:
                bcButton.getStyle().checked = uiContext.skin.getDrawable("red");
                shineContainer.setBackground(uiContext.skin.getDrawable("red"));
                modeBackgrounds.get(4).setBackground(uiContext.skin.getDrawable("red"));

                bcIcon.setColor(Color.BLACK);
                (new ChallengeScreen(this)).buildMainPanel();

                break;
            case 5:
                shineContainer.setBackground(uiContext.skin.getDrawable("orange"));
                modeBackgrounds.get(5).setBackground(uiContext.skin.getDrawable("orange"));

                ssIcon.setColor(Color.BLACK);
                (new SightHolder(this)).update();

                break;
            case 6:
                shineContainer.setBackground(uiContext.skin.getDrawable("yellow"));
                modeBackgrounds.get(6).setBackground(uiContext.skin.getDrawable("yellow"));

                hcIcon.setColor(Color.BLACK);
                (new HardcoreModePanel(this)).rebuild();

                break;
            // Codes 37, 38 and 47 give their family button its own checked drawable; 37 and 38
            // also change the fom glyph.
            case 37:
                fomButton.getStyle().checked = uiContext.skin.getDrawable("purple-flag");
                shineContainer.setBackground(uiContext.skin.getDrawable("purple-flag"));
                modeBackgrounds.get(3).setBackground(uiContext.skin.getDrawable("purple-flag"));

                fomIcon.setColor(Color.BLACK);
                fomIcon.setText("\u043a");
                (new FlagStatsPanel(this)).buildMainPanel();

                break;
            case 47:
                bcButton.getStyle().checked = uiContext.skin.getDrawable("red-cap");
                shineContainer.setBackground(uiContext.skin.getDrawable("red-cap"));
                modeBackgrounds.get(4).setBackground(uiContext.skin.getDrawable("red-cap"));

                bcIcon.setColor(Color.BLACK);
                (new CapitalStatsPanel(this)).buildMainPanel();

                break;
            case 38:
                fomButton.getStyle().checked = uiContext.skin.getDrawable("purple-arm");
                shineContainer.setBackground(uiContext.skin.getDrawable("purple-arm"));
                modeBackgrounds.get(3).setBackground(uiContext.skin.getDrawable("purple-arm"));

                fomIcon.setColor(Color.BLACK);
                fomIcon.setText("\u043b");
                (new ArmScreen(this)).buildLayout();

                break;
            case 41:
                bcButton.getStyle().checked = uiContext.skin.getDrawable("red");
                shineContainer.setBackground(uiContext.skin.getDrawable("red"));
                modeBackgrounds.get(4).setBackground(uiContext.skin.getDrawable("red"));

                bcIcon.setColor(Color.BLACK);
                (new ContinentPanel(this)).build();

                break;
            case 42:
                bcButton.getStyle().checked = uiContext.skin.getDrawable("red");
                shineContainer.setBackground(uiContext.skin.getDrawable("red"));
                modeBackgrounds.get(4).setBackground(uiContext.skin.getDrawable("red"));

                bcIcon.setColor(Color.BLACK);
                (new ContinentStatsPanel(this)).build();

                break;
            case 43:
                bcButton.getStyle().checked = uiContext.skin.getDrawable("red");
                shineContainer.setBackground(uiContext.skin.getDrawable("red"));
                modeBackgrounds.get(4).setBackground(uiContext.skin.getDrawable("red"));

                bcIcon.setColor(Color.BLACK);
                (new ContinentStatsScreen(this)).buildLayout();

                break;
            case 44:
                bcButton.getStyle().checked = uiContext.skin.getDrawable("red");
                shineContainer.setBackground(uiContext.skin.getDrawable("red"));
                modeBackgrounds.get(4).setBackground(uiContext.skin.getDrawable("red"));

                bcIcon.setColor(Color.BLACK);
                (new CityStatsPanel(this)).build();

                break;
            case 11:
                shineContainer.setBackground(uiContext.skin.getDrawable("cyan"));
                modeBackgrounds.get(1).setBackground(uiContext.skin.getDrawable("cyan"));

                sbsIcon.setColor(Color.BLACK);
                (new ContinentPanel2(this, "af")).buildLayout();
                break;
            case 12:
                shineContainer.setBackground(uiContext.skin.getDrawable("cyan"));
                modeBackgrounds.get(1).setBackground(uiContext.skin.getDrawable("cyan"));

                sbsIcon.setColor(Color.BLACK);
                (new ContinentPanel2(this, "as")).buildLayout();
                break;
            case 13:
                shineContainer.setBackground(uiContext.skin.getDrawable("cyan"));
                modeBackgrounds.get(1).setBackground(uiContext.skin.getDrawable("cyan"));

                sbsIcon.setColor(Color.BLACK);
                (new ContinentPanel2(this, "au")).buildLayout();
                break;
            case 14:
                shineContainer.setBackground(uiContext.skin.getDrawable("cyan"));
                modeBackgrounds.get(1).setBackground(uiContext.skin.getDrawable("cyan"));

                sbsIcon.setColor(Color.BLACK);
                (new ContinentPanel2(this, "eu")).buildLayout();
                break;
            case 15:
                shineContainer.setBackground(uiContext.skin.getDrawable("cyan"));
                modeBackgrounds.get(1).setBackground(uiContext.skin.getDrawable("cyan"));

                sbsIcon.setColor(Color.BLACK);
                (new ContinentPanel2(this, "na")).buildLayout();
                break;
            case 16:
                shineContainer.setBackground(uiContext.skin.getDrawable("cyan"));
                modeBackgrounds.get(1).setBackground(uiContext.skin.getDrawable("cyan"));

                sbsIcon.setColor(Color.BLACK);
                (new ContinentPanel2(this, "sa")).buildLayout();
                break;
            case 21:
                shineContainer.setBackground(uiContext.skin.getDrawable("green"));
                modeBackgrounds.get(2).setBackground(uiContext.skin.getDrawable("green"));

                extIcon.setColor(Color.BLACK);
                (new ContinentView(this, "af")).buildMainUi();
                break;
            case 22:
                shineContainer.setBackground(uiContext.skin.getDrawable("green"));
                modeBackgrounds.get(2).setBackground(uiContext.skin.getDrawable("green"));

                extIcon.setColor(Color.BLACK);
                (new ContinentView(this, "as")).buildMainUi();
                break;
            case 23:
                shineContainer.setBackground(uiContext.skin.getDrawable("green"));
                modeBackgrounds.get(2).setBackground(uiContext.skin.getDrawable("green"));

                extIcon.setColor(Color.BLACK);
                (new ContinentView(this, "au")).buildMainUi();
                break;
            case 24:
                shineContainer.setBackground(uiContext.skin.getDrawable("green"));
                modeBackgrounds.get(2).setBackground(uiContext.skin.getDrawable("green"));

                extIcon.setColor(Color.BLACK);
                (new ContinentView(this, "eu")).buildMainUi();
                break;
            case 25:
                shineContainer.setBackground(uiContext.skin.getDrawable("green"));
                modeBackgrounds.get(2).setBackground(uiContext.skin.getDrawable("green"));

                extIcon.setColor(Color.BLACK);
                (new ContinentView(this, "na")).buildMainUi();
                break;
            case 26:
                shineContainer.setBackground(uiContext.skin.getDrawable("green"));
                modeBackgrounds.get(2).setBackground(uiContext.skin.getDrawable("green"));

                extIcon.setColor(Color.BLACK);
                (new ContinentView(this, "sa")).buildMainUi();
                break;
            case 31:
                fomButton.getStyle().checked = uiContext.skin.getDrawable("purple");
                shineContainer.setBackground(uiContext.skin.getDrawable("purple"));
                modeBackgrounds.get(3).setBackground(uiContext.skin.getDrawable("purple"));

                fomIcon.setText("\u0417");
                fomIcon.setColor(Color.BLACK);
                (new ContinentPanel3(this, "af")).build();
                break;
            case 32:
                fomButton.getStyle().checked = uiContext.skin.getDrawable("purple");
                shineContainer.setBackground(uiContext.skin.getDrawable("purple"));
                modeBackgrounds.get(3).setBackground(uiContext.skin.getDrawable("purple"));

                fomIcon.setText("\u0417");
                fomIcon.setColor(Color.BLACK);
                (new ContinentPanel3(this, "as")).build();
                break;
            case 33:
                fomButton.getStyle().checked = uiContext.skin.getDrawable("purple");
                shineContainer.setBackground(uiContext.skin.getDrawable("purple"));
                modeBackgrounds.get(3).setBackground(uiContext.skin.getDrawable("purple"));

                fomIcon.setText("\u0417");
                fomIcon.setColor(Color.BLACK);
                (new ContinentPanel3(this, "au")).build();
                break;
            case 34:
                fomButton.getStyle().checked = uiContext.skin.getDrawable("purple");
                shineContainer.setBackground(uiContext.skin.getDrawable("purple"));
                modeBackgrounds.get(3).setBackground(uiContext.skin.getDrawable("purple"));

                fomIcon.setText("\u0417");
                fomIcon.setColor(Color.BLACK);
                (new ContinentPanel3(this, "eu")).build();
                break;
            case 35:
                fomButton.getStyle().checked = uiContext.skin.getDrawable("purple");
                shineContainer.setBackground(uiContext.skin.getDrawable("purple"));
                modeBackgrounds.get(3).setBackground(uiContext.skin.getDrawable("purple"));

                fomIcon.setText("\u0417");
                fomIcon.setColor(Color.BLACK);
                (new ContinentPanel3(this, "na")).build();
                break;
            case 36:
                fomButton.getStyle().checked = uiContext.skin.getDrawable("purple");
                shineContainer.setBackground(uiContext.skin.getDrawable("purple"));
                modeBackgrounds.get(3).setBackground(uiContext.skin.getDrawable("purple"));

                fomIcon.setText("\u0417");
                fomIcon.setColor(Color.BLACK);
                (new ContinentPanel3(this, "sa")).build();
                break;
            // Unknown codes only replay unlock notices, and mainTable stays disabled from the top
            // of the method.
            default:
                showUnlockedModes();
                return;
        }

        mainTable.setTouchable(Touchable.enabled);

        showUnlockedModes();
    }

    /**
     * Makes the mode row visible again, since hideModes may have turned it off, and then selects
     * the mode.
     */
    public void showModeAndSelect(final int mode) {
        gameModesTable.setVisible(true);

        selectMode(mode);
    }

    /**
     * Opens a full-screen scrolling text popup. Its five paragraphs alternate between two label
     * styles built here in the azure and creamYellow theme colours, and a Back button below the
     * scroll pane calls closeDialog.
     */
    public void showNoWarDialog() {
        final Label.LabelStyle warStyle = new Label.LabelStyle();
        warStyle.font = uiContext.fonts.defaultFont;
        warStyle.fontColor = Theme.creamYellow;

        final Label.LabelStyle peaceStyle = new Label.LabelStyle();
        peaceStyle.font = uiContext.fonts.defaultFont;
        peaceStyle.fontColor = Theme.azure;

        rootGroup.clearActions();

        if (popupTable != null) {
            rootGroup.removeActor(popupTable);

            if (musicPlayer != null && game.currentScreen == null) musicPlayer.setDirty(wasMusicPlaying);
        }

        mainTable.setTouchable(Touchable.disabled);

        if (musicPlayer != null) {
            wasMusicPlaying = musicPlayer.isDirty();
            musicPlayer.clearDirty();
        }

        popupTable = new Table();
        popupTable.setFillParent(true);
        rootGroup.addActor(popupTable);

        final Table popupBody = new Table();
        popupBody.setBackground(uiContext.skin.getDrawable("dark"));

        final ScrollPane infoScroll = new ScrollPane(popupBody, uiContext.skin, "nowar");
        // Turns off overscroll bounce on both axes.
        infoScroll.setOverscroll(false, false);
        popupTable.add(infoScroll).grow();

        popupBody.top();

        // Empty expanding rows above and below centre the text vertically when it is shorter than
        // the pane.
        popupBody.add().expandY();

        popupBody.row();

        final Label bigTitle = new Label(uiContext.bundle.get("no_war_title"), uiContext.skin, "small");
        bigTitle.setColor(Theme.coral);
        popupBody.add(bigTitle).padBottom(padSmall).padTop(padSmall);
        popupBody.row();

        final Label infoTitle1 = new Label(uiContext.bundle.get("no_war_text_01"), peaceStyle);
        infoTitle1.setAlignment(Align.center);
        infoTitle1.setWrap(true);
        popupBody.add(infoTitle1).growX().padBottom(padSmall).padRight(padSmall).padLeft(padSmall);
        popupBody.row();

        final Label infoText2 = new Label(uiContext.bundle.get("no_war_text_02"), warStyle);
        infoText2.setAlignment(Align.center);
        infoText2.setWrap(true);
        popupBody.add(infoText2).growX().padBottom(padSmall).padRight(padSmall).padLeft(padSmall);
        popupBody.row();

        final Label infoText3 = new Label(uiContext.bundle.get("no_war_text_03"), peaceStyle);
        infoText3.setAlignment(Align.center);
        infoText3.setWrap(true);
        popupBody.add(infoText3).growX().padBottom(padSmall).padRight(padSmall).padLeft(padSmall);
        popupBody.row();

        final Label infoText4 = new Label(uiContext.bundle.get("no_war_text_04"), warStyle);
        infoText4.setAlignment(Align.center);
        infoText4.setWrap(true);
        popupBody.add(infoText4).growX().padBottom(padSmall).padRight(padSmall).padLeft(padSmall);
        popupBody.row();

        final Label infoText5 = new Label(uiContext.bundle.get("no_war_text_05"), peaceStyle);
        infoText5.setAlignment(Align.center);
        infoText5.setWrap(true);
        popupBody.add(infoText5).growX().padRight(padSmall).padLeft(padSmall).padBottom(padSmall);
        popupBody.row();

        popupBody.add().expandY();

        final Button backButton = new Button(uiContext.skin, "light-gold");
        backButton.add(new Label(uiContext.bundle.get("Back"), uiContext.skin, "small-black"));

        backButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                uiContext.sounds.applyVolume(uiContext.sounds.clickSound);

                if (saveData.vibrationEnabled) Engine.audio.vibrate(75);

                closeDialog();
            }
        });

        popupTable.row();
        popupTable.add(backButton).height(gap * 2).fill().growX();
    }

    /**
     * Only a nested screen has anything to pause.
     */
    @Override
    public void pause() {
        if (game.currentScreen != null) game.currentScreen.pause();
    }

    /**
     * Builds a one-time discount offer for the ext mode and queues it half a second out. Showing
     * it counts as a rejection in advance: rejectCount rises and lastRejectCount takes the value
     * of playDays, which the offer check in show uses to wait for a later play day and to stop
     * after two showings. On the first showing, when rejectCount is still 0 at build time, an
     * explanation is added under a differently worded reject button.
     */
    public void showOfferDialog() {
        final Table popupTable = new Table();
        popupTable.setBackground(uiContext.skin.getDrawable("shadow"));
        popupTable.setFillParent(true);

        final Table popupBody = new Table();
        popupBody.setBackground(uiContext.skin.getDrawable("medium"));
        popupBody.pad(padSmall);
        popupTable.add(popupBody).top().padTop(rowHeight + modeButtonSize + gap).padBottom(rowHeight + modeButtonSize + gap).padRight(padSmall).padLeft(padSmall).grow();

        popupBody.add().growY();
        popupBody.row();

        final Label titleLabel = new Label(uiContext.bundle.get("ONE_TIME_OFFER"), uiContext.skin, "huge");
        titleLabel.setColor(Theme.gold);
        popupBody.add(titleLabel);
        popupBody.row();

        popupBody.add().growY();
        popupBody.row();

        final Table extTitleTable = new Table();
        popupBody.add(extTitleTable).padBottom(gap);

        final Label extIcon = new Label("\u0418", uiContext.skin, "icons-green");
        extTitleTable.add(extIcon).padRight(gap);

        final Label extLabel = new Label(uiContext.bundle.get("ext_mode"), uiContext.skin, "bold-soft");
        extTitleTable.add(extLabel);

        popupBody.row();

        final Table discountTable = new Table();
        popupBody.add(discountTable);

        final Label prefixLabel = new Label(uiContext.bundle.get("discount") + " :   ", uiContext.skin, "caps");
        prefixLabel.setColor(Theme.midGray);
        // The discount percentage from billing, so 40 renders as " - 40%".
        final Label discountLabel = new Label(" - " + game.billing.getOfferExtGameModeDiscount() + "%", uiContext.skin, "huge");
        discountLabel.setColor(Theme.mint);
        discountTable.add(prefixLabel);
        discountTable.add(discountLabel);

        popupBody.row();
        popupBody.add().growY();
        popupBody.row();

        final Button buyButton = new Button(uiContext.skin, "ext-start");
        buyButton.add(new Label("\u0428", uiContext.skin, "icons-soft")).padRight(gap);

        final Table priceTable = new Table();
        buyButton.add(priceTable);

        // The price under the strike line comes from getExtGameModePrice; the unstruck label
        // placed after it comes from getOfferExtGameModePrice.
        final Label offerPrice = new Label(" " + game.billing.getExtGameModePrice() + " ", uiContext.skin, "bold-medium");

        final Stack priceStack = new Stack();
        priceStack.add(offerPrice);

        priceTable.add(priceStack).padRight(padSmall);

        stage.draw();

        final Table strikeTable = new Table();
        strikeTable.setFillParent(true);

        // The strike line is a red bar 0.5 % of screenWidth high (5.4 px at 1080). It is centred
        // in a fill-parent table stacked over the price label.
        final Container strike = new Container<>();
        strike.setBackground(uiContext.skin.getDrawable("red"));
        strikeTable.add(strike).height(screenWidth * 0.005f).growX();

        priceStack.add(strikeTable);

        final Label listPrice = new Label(game.billing.getOfferExtGameModePrice(), uiContext.skin, "bold-medium");
        priceTable.add(listPrice);

        buyButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                uiContext.sounds.applyVolume(uiContext.sounds.switchSound);

                if (saveData.vibrationEnabled) Engine.audio.vibrate(75);

                // Buying goes through the age check first, where "offer_ext_game_mode" maps to
                // buyOfferExtGameMode.
                showDateDialog("offer_ext_game_mode");
            }
        });

        popupBody.add(buyButton).height(buttonUnit * 2.8f).expandX().padBottom(padSmall).fill();
        popupBody.row();

        popupBody.add().growY();
        popupBody.row();

        // The style is built here rather than taken from the skin: more-lighter for up and
        // checked, gold for down, and capsFont.
        final TextButton.TextButtonStyle rejectStyle = new TextButton.TextButtonStyle(
                uiContext.skin.getDrawable("more-lighter"),
                uiContext.skin.getDrawable("gold"),
                uiContext.skin.getDrawable("more-lighter"),
                uiContext.fonts.capsFont
        );

        rejectStyle.fontColor = Theme.indigo;
        String rejectText = uiContext.bundle.get("Reject_permanently");

        if (saveData.rejectCount < 1) rejectText = uiContext.bundle.get("Reject_first");

        final TextButton closeButton = new TextButton(rejectText, rejectStyle);

        closeButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                uiContext.sounds.applyVolume(uiContext.sounds.clickSound);

                if (saveData.vibrationEnabled) Engine.audio.vibrate(75);

                closeDialog();
            }
        });

        popupBody.add(closeButton).height(buttonUnit * 2.4f).expandX().fill();

        if (saveData.rejectCount < 1) {
            popupBody.row();

            final Label reasonLabel = new Label(uiContext.bundle.get("Reject_explain"), uiContext.skin, "default-semi-shine");
            reasonLabel.setAlignment(Align.center);
            reasonLabel.setWrap(true);
            popupBody.add(reasonLabel).growX().padTop(gap);
        }

        popupBody.row();
        popupBody.add().height(gap * 2);

        final Runnable showPopup = new Runnable() {
            @Override
            public void run() {
                uiContext.sounds.applyVolume(uiContext.sounds.clickSound);

                // dimmed stays on until closeDialog turns it off.
                rootGroup.dimmed = true;

                if (GameScreen2.this.popupTable != null) {
                    rootGroup.removeActor(GameScreen2.this.popupTable);

                    if (musicPlayer != null && game.currentScreen == null) musicPlayer.setDirty(wasMusicPlaying);
                }

                mainTable.setTouchable(Touchable.disabled);

                if (musicPlayer != null) {
                    wasMusicPlaying = musicPlayer.isDirty();
                    musicPlayer.clearDirty();
                }

                GameScreen2.this.popupTable = popupTable;
                rootGroup.addActor(GameScreen2.this.popupTable);

                // Counted when the offer is shown, not when it is rejected, so closing it in any
                // way leaves these values as set here.
                saveData.rejectCount++;
                saveData.lastRejectCount = saveData.playDays;
                saveData.save();

                stage.draw();
            }
        };

        // Waits 0.5 s after whatever is already queued on rootGroup.
        runAfterDelay(0.5f, showPopup);
    }

    /**
     * Empty, so the StretchViewport and the sizes fixed at construction are not recomputed on
     * resize.
     */
    @Override
    public void resize(int width, int height) {
    }

    /**
     * Shows an age check before any purchase: a modal with day, month and year fields. OK
     * validates the date, computes the age and refuses ages under 13, then closes the dialog and
     * starts the billing flow named by purchaseId. Every rejection only rewrites infoLabel and
     * leaves the dialog open. Cancel goes through closeDialog.
     */
    public void showDateDialog(final String purchaseId) {
        rootGroup.clearActions();
        downloading = false;

        if (popupTable != null) rootGroup.removeActor(popupTable);
        else if (musicPlayer != null) {
            wasMusicPlaying = musicPlayer.isDirty();
            musicPlayer.clearDirty();
        }

        mainTable.setTouchable(Touchable.disabled);
        // The date fields keep the keyboard focus a tap gives them until the dialog closes.
        stage.pendingReset = false;

        popupTable = new Table();
        popupTable.pad(gap);
        popupTable.setBackground(uiContext.skin.getDrawable("shadow"));
        popupTable.setFillParent(true);
        rootGroup.addActor(popupTable);

        final Table dateDialog = new Table();
        dateDialog.setBackground(uiContext.skin.getDrawable("medium"));
        dateDialog.pad(gap);
        // One growing spacer above the dialog and three below share the spare height, placing the
        // dialog in the upper quarter of the screen.
        popupTable.add().growY();
        popupTable.row();
        popupTable.add(dateDialog).pad(gap).growX();
        popupTable.row();
        popupTable.add().growY();
        popupTable.row();
        popupTable.add().growY();
        popupTable.row();
        popupTable.add().growY();

        final Label attentionLabel = new Label(uiContext.bundle.get("ATTENTION"), uiContext.skin, "caps-gold");
        attentionLabel.setAlignment(Align.center);
        dateDialog.add(attentionLabel).colspan(2).grow().padBottom(padSmall);
        dateDialog.row();

        final Label infoLabel = new Label(uiContext.bundle.get("purchase_alert"), uiContext.skin, "default-semi-shine");
        infoLabel.setAlignment(Align.center);
        infoLabel.setWrap(true);
        dateDialog.add(infoLabel).colspan(2).grow();
        dateDialog.row();

        final Table dateFieldsTable = new Table();
        dateDialog.add(dateFieldsTable).colspan(2).pad(gap);

        final Label dayCaptionLabel = new Label(uiContext.bundle.get("DAY"), uiContext.skin, "small-gold");
        dateFieldsTable.add(dayCaptionLabel).padLeft(padSmall).padRight(padSmall).center();

        final Label monthCaptionLabel = new Label(uiContext.bundle.get("MONTH"), uiContext.skin, "small-gold");
        dateFieldsTable.add(monthCaptionLabel).padLeft(padSmall).padRight(padSmall).center();

        final Label yearCaptionLabel = new Label(uiContext.bundle.get("YEAR"), uiContext.skin, "small-gold");
        dateFieldsTable.add(yearCaptionLabel).padLeft(padSmall).padRight(padSmall).center();

        dateFieldsTable.row();

        // The hints 00, 00 and 0000 show while a field is empty. The key listeners at the end cap
        // each field's length and move focus along.
        final TextField dayTextField = new TextField("", uiContext.skin, "default");
        dayTextField.setMessageText("00");
        dayTextField.setAlignment(Align.center);
        dateFieldsTable.add(dayTextField).height(gap * 2.4f).width(screenWidth * 0.1f).pad(padSmall).center();

        final TextField monthTextField = new TextField("", uiContext.skin, "default");
        monthTextField.setMessageText("00");
        monthTextField.setAlignment(Align.center);
        dateFieldsTable.add(monthTextField).height(gap * 2.4f).width(screenWidth * 0.1f).pad(padSmall).center();

        final TextField yearTextField = new TextField("", uiContext.skin, "default");
        yearTextField.setMessageText("0000");
        yearTextField.setAlignment(Align.center);
        dateFieldsTable.add(yearTextField).height(gap * 2.4f).width(screenWidth * 0.2f).pad(padSmall).center();

        final TextButton purchaseButton = new TextButton(uiContext.bundle.get("OK"), uiContext.skin, "gold-caps-medium");

        purchaseButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                uiContext.sounds.applyVolume(uiContext.sounds.clickSound);

                if (saveData.vibrationEnabled) Engine.audio.vibrate(75);

                final Calendar currentCal = Calendar.getInstance();
                final Calendar birthDate = Calendar.getInstance();

                try {
                    // Each field must be all digits; [0-9]+ also rejects an empty field.
                    if (!dayTextField.getText().matches("[0-9]+")) {
                        infoLabel.setText(uiContext.bundle.get("wrong_input"));

                        return;
                    }

                    // Digits that overflow int make parseInt throw, and the catch at the end turns
                    // that into wrong_input.
                    int nDay = Integer.parseInt(dayTextField.getText());

                    if (nDay < 1 || nDay > 31) {
                        infoLabel.setText(uiContext.bundle.get("wrong_input"));

                        return;
                    }

                    if (!monthTextField.getText().matches("[0-9]+")) {
                        infoLabel.setText(uiContext.bundle.get("wrong_input"));

                        return;
                    }

                    int nMonth = Integer.parseInt(monthTextField.getText());

                    if (nMonth < 1 || nMonth > 12) {
                        infoLabel.setText(uiContext.bundle.get("wrong_input"));

                        return;
                    }

                    // Month-length checks: February over 29, or day 31 in months 4, 6, 9 and 11,
                    // is rejected. 29 February is checked against the year further down.
                    if (nMonth == 2 && nDay > 29) {
                        infoLabel.setText(uiContext.bundle.get("wrong_input"));

                        return;
                    }

                    if (nDay > 30)
                        if (nMonth == 4 || nMonth == 6 || nMonth == 9 || nMonth == 11) {
                            infoLabel.setText(uiContext.bundle.get("wrong_input"));

                            return;
                        }

                    if (!yearTextField.getText().matches("[0-9]+")) {
                        infoLabel.setText(uiContext.bundle.get("wrong_input"));

                        return;
                    }

                    int nYear = Integer.parseInt(yearTextField.getText());

                    // Years from 1900 up to the current year pass.
                    if (nYear < 1900 || nYear > currentCal.get(Calendar.YEAR)) {
                        infoLabel.setText(uiContext.bundle.get("wrong_input"));

                        return;
                    }

                    // 29 February passes only in years divisible by 4.
                    if (nYear % 4 != 0 && nMonth == 2 && nDay > 28) {
                        infoLabel.setText(uiContext.bundle.get("wrong_input"));

                        return;
                    }

                    // Calendar months are zero-based
                    birthDate.set(nYear, nMonth - 1, nDay);
                    // The age is the year difference, minus one if this year's birthday is still
                    // ahead. Example: born on day 20 of month 6 and checked 30 years later on day
                    // 10 of month 5, the difference is 30, and because month index 5 > 4 the age
                    // is 29. A birthday later in the current year gives -1, which is rejected.
                    int age = currentCal.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR);

                    if (birthDate.get(Calendar.MONTH) > currentCal.get(Calendar.MONTH) ||
                            (birthDate.get(Calendar.MONTH) == currentCal.get(Calendar.MONTH) && birthDate.get(Calendar.DATE) > currentCal.get(Calendar.DATE))) {
                        age--;
                    }

                    // An age over 125 is treated as bad input; ages 0–12 get the under_13 message.
                    if (age < 0 || age > 125) {
                        infoLabel.setText(uiContext.bundle.get("wrong_input"));

                        return;
                    } else if (age < 13) {
                        infoLabel.setText(uiContext.bundle.get("under_13"));

                        return;
                    }

                    // Closes the dialog before the billing call, which restores touch and rebuilds
                    // the current mode as closeDialog always does.
                    if (GameScreen2.this.popupTable != null) closeDialog();

                    int code;

                    // Goes from purchaseId to a code and from the code to a billing call. Each
                    // listed id ends in exactly one buy method; an unknown id gives -1 and nothing
                    // is bought.
                    switch (purchaseId) {
                        case "offer_ext_game_mode":
                            code = 6;
                            break;
                        case "myst_sight_pack":
                            code = 17;
                            break;
                        case "hc_game_mode":
                            code = 4;
                            break;
                        case "fom_game_mode":
                            code = 1;
                            break;
                        case "disc_bc_game_mode":
                            code = 8;
                            break;
                        case "disc_ext_game_mode":
                            code = 5;
                            break;
                        case "disc_hc_game_mode":
                            code = 10;
                            break;
                        case "ext_game_mode":
                            code = 0;
                            break;
                        case "ss_game_mode":
                            code = 3;
                            break;
                        case "points_200k":
                            code = 13;
                            break;
                        case "def_sight_pack":
                            code = 16;
                            break;
                        case "ext_sight_pack":
                            code = 15;
                            break;
                        case "points_25k":
                            code = 12;
                            break;
                        case "points_5000k":
                            code = 14;
                            break;
                        case "points_5k":
                            code = 11;
                            break;
                        case "bc_game_mode":
                            code = 2;
                            break;
                        case "disc_fom_game_mode":
                            code = 7;
                            break;
                        case "disc_ss_game_mode":
                            code = 9;
                            break;
                        default:
                            code = -1;
                            break;
                    }

                    switch (code) {
                        case 0:
                            game.billing.buyExtGameMode();
                            return;
                        case 1:
                            game.billing.buyFomGameMode();
                            return;
                        case 2:
                            game.billing.buyBcGameMode();
                            return;
                        case 3:
                            game.billing.buySsGameMode();
                            return;
                        case 4:
                            game.billing.buyHcGameMode();
                            return;
                        case 5:
                            game.billing.buyDiscExtGameMode();
                            return;
                        case 6:
                            game.billing.buyOfferExtGameMode();
                            return;
                        case 7:
                            game.billing.buyDiscFomGameMode();
                            return;
                        case 8:
                            game.billing.buyDiscBcGameMode();
                            return;
                        case 9:
                            game.billing.buyDiscSsGameMode();
                            return;
                        case 10:
                            game.billing.buyDiscHcGameMode();
                            return;
                        case 11:
                            game.billing.buyPoints5k();
                            return;
                        case 12:
                            game.billing.buyPoints25k();
                            return;
                        case 13:
                            game.billing.buyPoints200k();
                            return;
                        case 14:
                            game.billing.buyPoints5000k();
                            return;
                        case 15:
                            game.billing.buyExtSightPack();
                            return;
                        case 16:
                            game.billing.buyDefSightPack();
                            return;
                        case 17:
                            game.billing.buyMystSightPack();
                            return;
                        default:
                            return;
                    }
                } catch (final Exception e) {
                    infoLabel.setText(uiContext.bundle.get("wrong_input"));
                }
            }
        });

        final TextButton cancelButton = new TextButton(uiContext.bundle.get("Cancel"), uiContext.skin, "more-lighter-caps-medium");

        cancelButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                uiContext.sounds.applyVolume(uiContext.sounds.clickSound);

                if (saveData.vibrationEnabled) Engine.audio.vibrate(75);

                closeDialog();
            }
        });

        dateDialog.row();
        dateDialog.add(purchaseButton).height(uiContext.fonts.defaultFont.getLineHeight() * 1.5f).width((screenWidth - (gap * 4)) / 2).padRight(smallPad).fill();
        dateDialog.add(cancelButton).height(uiContext.fonts.defaultFont.getLineHeight() * 1.5f).width((screenWidth - (gap * 4)) / 2).fill();

        // Typing a second day digit, or more, keeps the first two and moves focus and the
        // on-screen keyboard to the month field. The month field hands on to the year field the
        // same way.
        dayTextField.setTextFieldListener(new TextField.TextFieldListener() {
            @Override
            public void keyTyped(TextField textField, char key) {
                if (textField.getText().length() > 1) {
                    textField.setText(textField.getText().substring(0, 2));

                    stage.setKeyboardFocus(monthTextField);
                    monthTextField.getOnscreenKeyboard().show(true);
                }

                uiContext.sounds.applyVolume(uiContext.sounds.typeSound);

                if (saveData.vibrationEnabled) Engine.audio.vibrate(75);
            }
        });

        monthTextField.setTextFieldListener(new TextField.TextFieldListener() {
            @Override
            public void keyTyped(TextField textField, char key) {
                if (textField.getText().length() > 1) {
                    textField.setText(textField.getText().substring(0, 2));

                    stage.setKeyboardFocus(yearTextField);
                    yearTextField.getOnscreenKeyboard().show(true);
                }

                uiContext.sounds.applyVolume(uiContext.sounds.typeSound);

                if (saveData.vibrationEnabled) Engine.audio.vibrate(75);
            }
        });

        yearTextField.setTextFieldListener(new TextField.TextFieldListener() {
            @Override
            public void keyTyped(TextField textField, char key) {
                // Up to four characters play the type sound. A fifth character is cut off, the
                // cursor is moved to the end and the completed sound plays instead.
                if (textField.getText().length() < 5) {
                    uiContext.sounds.applyVolume(uiContext.sounds.typeSound);

                    if (saveData.vibrationEnabled) Engine.audio.vibrate(75);
                } else {
                    uiContext.sounds.applyVolume(uiContext.sounds.completedSound);

                    if (saveData.vibrationEnabled) Engine.audio.vibrate(75);

                    textField.setText(textField.getText().substring(0, 4));

                    textField.setCursorPosition(textField.getText().length());
                }
            }
        });

    }

    /**
     * Computes eleven progress rates from the player's tables and averages them into score. Most
     * rates are either rows passing a success test divided by a row count, or (1 − clamped average
     * fails) × played rows / all rows. A rate is rewritten only when its divisor is positive, so
     * with an empty table it keeps its previous value. The sights counters at the end are read
     * only when the users row exists.
     */
    public void loadStatistics() {
        queryResult = database.rawQuery("SELECT COUNT (*) FROM \"user_" + playerName + "\"");
        // userCount is the row count of the player's main table; 200 is used only if COUNT returns
        // no row.
        int userCount = queryResult.next() ? queryResult.getInt(0) : 200;

        queryResult = database.rawQuery("SELECT COUNT (*), AVG (sbs_avg_fails) FROM \"user_" + playerName + "\" WHERE sbs_avg_fails >= 0");
        int gameCount = 0;
        float rate = 1f;

        if (queryResult.next()) {
            gameCount = queryResult.getInt(0);
            rate = MathUtils.clamp(queryResult.getFloat(1), 0, 1);
        }

        // Example: 200 rows, of which 50 have sbs_avg_fails ≥ 0 averaging 0.4, give (1 − 0.4) × 50
        // / 200 = 0.15. The clamp keeps 1 − rate within 0..1.
        if (userCount > 0) sbsFailRate = (1 - rate) * gameCount / (float) userCount;

        // Only rows with all three ext averages non-negative count, and the three rates share
        // gameRatio. Example: 80 of 200 rows give 0.4, and an average of 0.25 then gives 0.75 ×
        // 0.4 = 0.3.
        queryResult = database.rawQuery("SELECT COUNT (*), AVG (ext_avg_s_fails), AVG (ext_avg_f_fails), AVG (ext_avg_c_fails) FROM \"user_" + playerName + "\" WHERE ext_avg_c_fails >= 0 AND ext_avg_s_fails >= 0 AND ext_avg_f_fails >= 0");
        gameCount = 0;
        float avgSFailsRate = 1f, avgFFailsRate = 1f, avgCFailsRate = 1f;

        if (queryResult.next()) {
            gameCount = queryResult.getInt(0);

            avgSFailsRate = MathUtils.clamp(queryResult.getFloat(1), 0, 1);
            avgFFailsRate = MathUtils.clamp(queryResult.getFloat(2), 0, 1);
            avgCFailsRate = MathUtils.clamp(queryResult.getFloat(3), 0, 1);
        }

        float gameRatio = 0f;
        if (userCount > 0) gameRatio = gameCount * 1f / userCount;

        extSuccessRate = (1 - avgSFailsRate) * gameRatio;
        extFailRate = (1 - avgFFailsRate) * gameRatio;
        extCompleteRate = (1 - avgCFailsRate) * gameRatio;

        // flagRate and armRate are simply the share of rows with a zero fail average.
        queryResult = database.rawQuery("SELECT COUNT (*) FROM \"user_" + playerName + "\" WHERE flag_avg_fails = 0");
        int successCount = queryResult.next() ? queryResult.getInt(0) : 0;

        if (userCount > 0) flagRate = successCount * 1f / userCount;

        queryResult = database.rawQuery("SELECT COUNT (*) FROM \"user_" + playerName + "\" WHERE arm_avg_fails = 0");
        successCount = queryResult.next() ? queryResult.getInt(0) : 0;

        if (userCount > 0) armRate = successCount * 1f / userCount;

        // The row with _id 'rus' is left out of the fom average and count, but the divisor is
        // still the full userCount.
        queryResult = database.rawQuery("SELECT COUNT (*), AVG (fom_avg_fails) FROM \"user_" + playerName + "\" WHERE fom_avg_fails >= 0 AND NOT _id = 'rus'");
        gameCount = 0;
        rate = 1f;

        if (queryResult.next()) {
            gameCount = queryResult.getInt(0);
            rate = MathUtils.clamp(queryResult.getFloat(1), 0, 1);
        }

        if (userCount > 0) fomRate = (1 - rate) * gameCount / (float) userCount;

        // userCount is reused for the city tables from here on, first for the capital cities
        // behind capitalRate.
        queryResult = database.rawQuery("SELECT COUNT (*) FROM \"user_" + playerName + "_cities\" WHERE capital = 1");
        userCount = queryResult.next() ? queryResult.getInt(0) : 0;

        queryResult = database.rawQuery("SELECT COUNT (*) FROM \"user_" + playerName + "_cities\" WHERE avg_fails = 0 AND capital = 1");
        successCount = queryResult.next() ? queryResult.getInt(0) : 0;

        if (userCount > 0) capitalRate = successCount * 1f / userCount;

        // countTableRows gives the value used when the COUNT query below returns no row; otherwise
        // the query result replaces it.
        userCount = database.countTableRows("user_" + playerName + "_cities");

        queryResult = database.rawQuery("SELECT COUNT (*) FROM \"user_" + playerName + "_cities\"");
        if (queryResult.next()) userCount = queryResult.getInt(0);

        queryResult = database.rawQuery("SELECT COUNT (*) FROM \"user_" + playerName + "_cities\" WHERE avg_fails = 0");
        successCount = queryResult.next() ? queryResult.getInt(0) : 0;

        if (userCount > 0) citiesRate = successCount * 1f / userCount;

        loadSightsRate();

        queryResult = database.rawQuery(
                "SELECT hc_avg_score, " +
                        " sbs_completed, " +
                        " ext_completed, " +
                        " fom_completed, " +
                        " bc_completed, " +
                        " ss_completed " +
                        " FROM users WHERE name = '" + playerName.replace("\'", "\'\'") + "'");

        if (queryResult.next()) {
            // A negative hc_avg_score counts as 0; any other value is read as a percentage, so 73
            // becomes 0.73.
            hcScoreRate = (queryResult.getFloat(0) < 0) ? 0 : queryResult.getFloat(0) / 100f;

            queryResult.getFloat(0);

            // score averages the eleven rates as a percentage, truncated and capped at 99. All
            // rates at 0.5 give 50, and all at 1.0 give 100, which is capped to 99.
            score = (int) MathUtils.clamp(((sbsFailRate + extSuccessRate + extFailRate + extCompleteRate + fomRate + citiesRate + hcScoreRate + sightsRate + capitalRate + flagRate + armRate) * 100f) / 11f, 0, 99);

            queryResult = database.rawQuery("SELECT COUNT (*) FROM sights_created");
            if (queryResult.next()) sightsCreatedCount = queryResult.getInt(0);

            photoAuthorCount = 0;

            // photoAuthorCount is reset to 0 and then receives the sum of both sights tables'
            // photo_author rows. visitedCount likewise sums both tables, while sightsCreatedCount
            // and coordAuthorCount read sights_created only.
            queryResult = database.rawQuery("SELECT (SELECT COUNT (*) FROM sights_created WHERE photo_author NOT NULL) + (SELECT COUNT (*) FROM sights_default WHERE photo_author NOT NULL)");
            if (queryResult.next()) photoAuthorCount += queryResult.getInt(0);

            queryResult = database.rawQuery("SELECT COUNT (*) FROM sights_created WHERE coord_author NOT NULL");
            if (queryResult.next()) coordAuthorCount = queryResult.getInt(0);

            queryResult = database.rawQuery("SELECT (SELECT COUNT (*) FROM sights_created WHERE visited > 0) + (SELECT COUNT (*) FROM sights_default WHERE visited > 0)");
            if (queryResult.next()) visitedCount = queryResult.getInt(0);
        }
    }

    /**
     * Called when the screen should render itself.
     *
     * @param delta The time in seconds since the last render.
     */
    @Override
    public void render(float delta) {
        // Caps the step at 1/30 s, so after a stall the animations advance by at most that much in
        // one frame.
        delta = Math.min(0.033333335f, delta);

        // A nested screen takes over drawing completely; only the particle effect below is drawn
        // on top of it.
        if (game.currentScreen != null)
            game.currentScreen.render(delta);
        else {
            elapsedTime += delta;

            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

            stage.act(delta);
            stage.draw();

            Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);
            Gdx.gl.glEnable(GL20.GL_BLEND);

            // The music player is drawn after the stage, over it, and only while its dirty flag is
            // set, the flag that the dialogs clear and restore.
            if (musicPlayer != null)
                if (musicPlayer.isDirty())
                    musicPlayer.draw();

            // A new TextureRegionDrawable is made every frame from the looping wave frame at
            // elapsedTime.
            if (animatingButton)
                animatedButton.getStyle().up = new TextureRegionDrawable((TextureRegion) waveAnimation.getKeyFrame(elapsedTime, true));
        }

        // The particle effect is drawn every frame, with or without a nested screen, using the
        // clamped delta.
        spriteBatch.begin();
        uiContext.particleEffect.draw(spriteBatch, delta);
        spriteBatch.end();
    }

    /**
     * Sets everything up: settings, camera, sprite batch, stage, the wave animation, input and
     * rootGroup. For a known player it then loads the pack states, layout, mode row, purchase
     * query, statistics and first mode, followed by the rate, daily-bonus and offer checks. A null
     * or unknown player goes to the user selector instead. uiContext and database must be set
     * before this runs.
     */
    @Override
    public void show() {
        appContext = uiContext;
        // Settings.instance is loaded again on every show, and currentMode is restored from it.
        saveData = Settings.instance;
        saveData.load();

        currentMode = saveData.currentMode;

        camera = new OrthographicCamera(screenWidth, screenHeight);
        camera.position.set(0, 0, 0);
        camera.setToOrtho(true);
        camera.update();

        spriteBatch = new SpriteBatch();

        stage = new InputStage(new StretchViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()));

        // 50 copies of the first frame are appended to the wave regions. At 24 fps with n wave
        // frames, each loop lasts (n + 50) / 24 s, about 2.1 s of it resting on the first frame.
        final Array frames = uiContext.skin.getAtlas().findRegions("wave");

        final TextureAtlas.AtlasRegion first = (TextureAtlas.AtlasRegion) frames.get(0);
        final int limit = 50;

        for (int i = 0; i < limit; i++)
            frames.add(first);

        // Sets linear filtering on the texture behind every frame, including the appended copies.
        final Iterator frameIterator = frames.iterator();
        while (frameIterator.hasNext()) {
            final GLTexture texture = ((TextureRegion) frameIterator.next()).getTexture();
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }

        waveAnimation = new Animation<>(1f / 24f, frames, Animation.PlayMode.LOOP);

        // Placed after the stage in the multiplexer, so it receives only input the stage did not
        // consume. It turns back and escape into closeDialog and tracks horizontal drag distance
        // for swipes.
        final InputAdapter touchListener = new InputAdapter() {
            public float dragTotal = 0f, lastX = 0f;

            @Override
            public boolean keyUp(int keycode) {
                if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
                    uiContext.sounds.applyVolume(uiContext.sounds.clickSound);

                    if (saveData.vibrationEnabled) Engine.audio.vibrate(75);

                    closeDialog();
                }

                // Every key release is reported as handled.
                return true;
            }

            @Override
            public boolean touchDown(int x, int y, int pointer, int button) {

                // Each touch starts a fresh drag total, measured from its first x.
                dragTotal = 0f;
                lastX = x;

                return false;
            }

            @Override
            public boolean touchDragged(int x, int y, int pointer) {
                dragTotal += (x - lastX);
                lastX = x;

                return false;
            }

            // a horizontal swipe of a quarter screen switches to the neighbouring mode
            @Override
            public boolean touchUp(int x, int y, int pointer, int button) {
                // Swipes switch modes only while the mode row is shown, mainTable is touchable and
                // visible, and no popup is up.
                if (gameModesTable != null) {
                    if (gameModesTable.isVisible() && mainTable.isTouchable() && mainTable.isVisible()) {
                        if (popupTable == null) {
                            // The threshold is a quarter of the width, 270 px at 1080. A rightward
                            // drag goes to the next mode: a sub-view code such as 23 first
                            // collapses to 2, then (2 + 1) % 7 gives 3. From 6 it wraps to 0.
                            if (dragTotal > screenWidth * 0.25f) {
                                uiContext.sounds.applyVolume(uiContext.sounds.flipSound);

                                if (saveData.vibrationEnabled) Engine.audio.vibrate(75);

                                if (currentMode > 10) currentMode = currentMode / 10;

                                selectMode((currentMode + 1) % 7);
                            }

                            // A leftward drag goes to the previous mode after the same collapse,
                            // wrapping from 0 to 6.
                            if (dragTotal < screenWidth * -0.25f) {
                                if (currentMode > 10) currentMode = currentMode / 10;

                                if (currentMode > 0) {
                                    uiContext.sounds.applyVolume(uiContext.sounds.flipSound);

                                    if (saveData.vibrationEnabled) Engine.audio.vibrate(75);

                                    selectMode(currentMode - 1);
                                } else {
                                    uiContext.sounds.applyVolume(uiContext.sounds.flipSound);

                                    if (saveData.vibrationEnabled) Engine.audio.vibrate(75);

                                    selectMode(6);
                                }
                            }
                        }
                    }
                }

                return false;
            }

        };

        // The stage comes first, then the swipe and back listener; the multiplexer is handed to
        // Engine.audio.setInputProcessor.
        inputHandler = new InputMultiplexer(stage, touchListener);
        Engine.audio.setInputProcessor(inputHandler);
        Engine.audio.setCatchKey(Input.Keys.BACK, true);

        // popupLayer aliases rootGroup for other panels. It fills the stage, and every page widget
        // and popup goes into it.
        rootGroup = new RootGroup();
        popupLayer = rootGroup;
        rootGroup.setFillParent(true);
        stage.addActor(rootGroup);

        if (playerName != null)
            if (database.userExists(playerName)) {
                // The per-user tables are ensured before loadSights and the statistics queries
                // read them. countryCode still holds its earlier value here, because loadPlayer
                // runs later inside buildLayout.
                database.ensureUserTables(playerName, countryCode);
                loadSights(playerName);

                buildLayout();
                buildModeButtons();

                // The listener is registered before queryPurchases, and the query is skipped while
                // a pack request is pending.
                game.storeListener = this;
                if (pendingRequest == 0) game.billing.queryPurchases();

                // Statistics are loaded before selectMode and before the offer check, which reads
                // sbsFailRate.
                loadStatistics();
                showModeAndSelect(currentMode);

                final Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(saveData.lastDate);

                // rate prompt after three days
                if (saveData.lastModeId == 103)
                    if (saveData.rateTime > 0 && saveData.rateCounter > 4) {
                        // Requires rateTime > 0 and rateCounter > 4. The prompt's buttons set
                        // rateTime to -1 or 0 to stop asking, or to the current time with
                        // rateCounter 0 to start over. 259200000 ms is 3 × 86,400,000.
                        if (Calendar.getInstance().getTime().getTime() - saveData.rateTime > 259200000L) showRatePrompt();
                    }

                // A new calendar day since lastDate, judged by year or by day of year, grants a
                // bonus and moves lastDate to now.
                if (Calendar.getInstance().get(Calendar.YEAR) > cal.get(Calendar.YEAR) || Calendar.getInstance().get(Calendar.DAY_OF_YEAR) > cal.get(Calendar.DAY_OF_YEAR)) {
                    saveData.lastDate = Calendar.getInstance().getTime().getTime();
                    final Calendar nextDay = (Calendar) cal.clone();
                    nextDay.add(Calendar.DAY_OF_YEAR, 1);
                    // 1 when today is exactly the day after lastDate, else 0.
                    int deltaDays = (nextDay.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR) && nextDay.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) ? 1 : 0;

                    if (deltaDays == 1) {
                        // The streak cycles 1, 2, 3: from 0 it goes to 1 (day 1, 1,000), then to 2
                        // (day 2, 1,000), then from 2 it resets to 0 and pays day 3 (2,500). A
                        // missed day restarts the streak at 1.
                        if (saveData.bonusStreak == 2) {
                            saveData.bonusStreak = 0;

                            showDailyBonus(3);
                        } else {
                            saveData.bonusStreak++;

                            showDailyBonus(saveData.bonusStreak);
                        }
                    } else {
                        saveData.bonusStreak = 1;

                        showDailyBonus(1);
                    }

                    // The streak and lastDate are saved together once the bonus is queued.
                    saveData.save();
                }

                // offer at most once a week
                if (saveData.rejectCount < 2 && saveData.playDays > saveData.lastRejectCount && game.billing.getOfferExtGameModeDiscount() > 0 && saveData.playDays > 5 && Calendar.getInstance().getTime().getTime() - saveData.lastOfferTime > 604800000L)
                    if (game.billing.getExtGameModeState() + game.billing.getFomGameModeState() + game.billing.getBcGameModeState() + game.billing.getSsGameModeState() + game.billing.getHcGameModeState() < 1)
                        if (sbsFailRate > 0.05f) showOfferDialog();
            } else {
                // A stored name that is no longer in the database is dropped before the user
                // selector opens.
                playerName = null;

                showIntro();
            }
        else
            showIntro();

        // GL state is set after the layout: the viewport uses the screen size fixed at
        // construction, and the clear colour is black.
        Gdx.gl.glViewport(0, 0, screenWidth, screenHeight);
        Gdx.gl.glEnable(34370);
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glDepthMask(true);
        Gdx.gl.glFlush();

    }

    /**
     * Replays the purchase notice for each product whose unlocked flag is still set in saveData.
     * onProductUnlocked clears the flag when its notice hides, so each unlock is announced once
     * even though selectMode calls this on every switch.
     */
    public void showUnlockedModes() {
        if (saveData.extGameModeUnlocked) onProductUnlocked("ext_game_mode");
        if (saveData.fomGameModeUnlocked) onProductUnlocked("fom_game_mode");
        if (saveData.bcGameModeUnlocked) onProductUnlocked("bc_game_mode");
        if (saveData.ssGameModeUnlocked) onProductUnlocked("ss_game_mode");
        if (saveData.hcGameModeUnlocked) onProductUnlocked("hc_game_mode");

        if (saveData.extSightPackUnlocked) onProductUnlocked("ext_sight_pack");
        if (saveData.defSightPackUnlocked) onProductUnlocked("def_sight_pack");
        if (saveData.mystSightPackUnlocked) onProductUnlocked("myst_sight_pack");
    }

    /**
     * Queues a network-error notice for two seconds. It waits behind queued popups and replaces
     * whatever popup is showing when its turn comes.
     */
    @Override
    public void onBillingError() {
        final Table errorTable = new Table();
        errorTable.pad(gap);
        errorTable.setBackground(uiContext.skin.getDrawable("shadow"));
        errorTable.setFillParent(true);

        final Table popupBody = new Table();
        popupBody.setBackground(uiContext.skin.getDrawable("medium"));
        popupBody.pad(gap);
        errorTable.add(popupBody).growX();
        popupBody.row();

        final Label errorLabel = new Label(uiContext.bundle.get("Network_error"), uiContext.skin, "small-semi-shine");
        errorLabel.setWrap(true);
        errorLabel.setAlignment(Align.center);
        popupBody.add(errorLabel).growX();

        final Runnable showError = new Runnable() {
            @Override
            public void run() {
                // hideDialog runs before pauseMusic, so the old popup's music state is restored
                // before the new notice saves and clears it again.
                hideDialog();
                pauseMusic();

                GameScreen2.this.popupTable = errorTable;
                rootGroup.addActor(GameScreen2.this.popupTable);
            }
        };

        final Runnable hideError = new Runnable() {
            @Override
            public void run() {
                // Unlike closeDialog, this neither rebuilds the mode nor re-enables the other
                // children; only mainTable gets touch back.
                if (musicPlayer != null && game.currentScreen == null) musicPlayer.setDirty(wasMusicPlaying);

                if (popupTable != null) {
                    rootGroup.removeActor(popupTable);
                    popupTable = null;
                }

                if (mainTable != null) mainTable.setTouchable(Touchable.enabled);
            }
        };

        runWhenIdle(showError);
        runAfterDelay(2.0f, hideError);
    }

    /**
     * Shows a rate prompt with four choices, queued 0.5 s out. Rate opens the store page and sets
     * rateTime to -1; Already sets -1; Never sets 0; Later stores the current time and zeroes
     * rateCounter. Only a positive rateTime lets show offer the prompt again.
     */
    public void showRatePrompt() {
        final Table errorTable = new Table();
        errorTable.pad(gap);
        errorTable.setBackground(uiContext.skin.getDrawable("shadow"));
        errorTable.setFillParent(true);

        final Table popupBody = new Table();
        popupBody.setBackground(uiContext.skin.getDrawable("medium"));
        popupBody.pad(gap);
        errorTable.add(popupBody).pad(gap).growX();

        final Label errorLabel = new Label(uiContext.bundle.get("rate_prompt_1"), uiContext.skin, "small-gold");
        errorLabel.setAlignment(Align.center);
        errorLabel.setWrap(true);
        popupBody.add(errorLabel).padBottom(padSmall).grow();

        popupBody.row();
        final Label errorLabel2 = new Label(uiContext.bundle.get("rate_prompt_2"), uiContext.skin, "small-gold");
        errorLabel2.setAlignment(Align.center);
        errorLabel2.setWrap(true);
        popupBody.add(errorLabel2).padBottom(gap).grow();

        popupBody.row();
        final TextButton rateButton = new TextButton(uiContext.bundle.get("rate_app"), uiContext.skin, "cyan-small");

        rateButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                uiContext.sounds.applyVolume(uiContext.sounds.clickSound);

                if (saveData.vibrationEnabled) Engine.audio.vibrate(75);

                game.resultListener.openStorePage();

                saveData.rateTime = -1L;
                saveData.save();

                closeDialog();
            }
        });

        final TextButton rateYesButton = new TextButton(uiContext.bundle.get("rate_already"), uiContext.skin, "more-lighter-small");

        rateYesButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                uiContext.sounds.applyVolume(uiContext.sounds.clickSound);

                if (saveData.vibrationEnabled) Engine.audio.vibrate(75);

                saveData.rateTime = -1L;
                saveData.save();

                closeDialog();
            }
        });

        final TextButton rateLaterButton = new TextButton(uiContext.bundle.get("rate_later"), uiContext.skin, "more-lighter-small");

        rateLaterButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                uiContext.sounds.applyVolume(uiContext.sounds.clickSound);

                if (saveData.vibrationEnabled) Engine.audio.vibrate(75);

                saveData.rateTime = Calendar.getInstance().getTime().getTime();
                saveData.rateCounter = 0;
                saveData.save();

                closeDialog();
            }
        });

        final TextButton rateNoButton = new TextButton(uiContext.bundle.get("rate_never"), uiContext.skin, "more-lighter-small");

        rateNoButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                uiContext.sounds.applyVolume(uiContext.sounds.clickSound);

                if (saveData.vibrationEnabled) Engine.audio.vibrate(75);

                saveData.rateTime = 0L;
                saveData.save();

                closeDialog();
            }
        });

        popupBody.add(rateButton).height(buttonUnit * 1.8f).expandX().padBottom(smallPad).fill();
        popupBody.row();
        popupBody.add(rateYesButton).height(buttonUnit * 1.8f).padBottom(smallPad).expandX().fill();
        popupBody.row();
        popupBody.add(rateNoButton).height(buttonUnit * 1.8f).padBottom(smallPad).expandX().fill();
        popupBody.row();
        popupBody.add(rateLaterButton).height(buttonUnit * 1.8f).padBottom(smallPad).expandX().fill();

        final Runnable showPopup = new Runnable() {
            @Override
            public void run() {
                rootGroup.dimmed = true;

                if (GameScreen2.this.popupTable != null) {
                    rootGroup.removeActor(GameScreen2.this.popupTable);

                    if (musicPlayer != null && game.currentScreen == null) musicPlayer.setDirty(wasMusicPlaying);
                }

                mainTable.setTouchable(Touchable.disabled);

                if (musicPlayer != null) {
                    wasMusicPlaying = musicPlayer.isDirty();
                    musicPlayer.clearDirty();
                }

                GameScreen2.this.popupTable = errorTable;
                rootGroup.addActor(GameScreen2.this.popupTable);
            }
        };

        runAfterDelay(0.5f, showPopup);
    }

    /**
     * Opens a modal points shop with the app icon, two point packs and Back. A pack button whose
     * billing state is 0 shows Buy and a price; tapping it shows "wait" and opens the age-check
     * dialog, which replaces this popup. Any other state shows a pending label, and tapping opens
     * the store page instead.
     */
    public void showShop() {
        rootGroup.clearActions();

        if (popupTable != null) {
            rootGroup.removeActor(popupTable);

            if (musicPlayer != null && game.currentScreen == null) musicPlayer.setDirty(wasMusicPlaying);
        }

        mainTable.setTouchable(Touchable.disabled);

        if (musicPlayer != null) {
            wasMusicPlaying = musicPlayer.isDirty();
            musicPlayer.clearDirty();
        }

        popupTable = new Table();
        popupTable.setFillParent(true);
        rootGroup.addActor(popupTable);

        final Table popupBody = new Table();
        popupBody.setBackground(uiContext.skin.getDrawable("dark"));
        popupTable.add(popupBody).grow();

        popupBody.top();
        popupBody.add().expandY();
        popupBody.row();

        // image

        final Table logoTable = new Table();
        popupBody.add(logoTable).expandX().fill();

        // Loads the icon synchronously with avatarLoader as the Texture loader, as loadFlag does.
        uiContext.assetManager.setLoader(Texture.class, uiContext.avatarLoader);
        uiContext.assetManager.load("images/app_icon.png", Texture.class);
        uiContext.assetManager.finishLoading();
        final Texture logoTexture = uiContext.assetManager.get("images/app_icon.png", Texture.class);
        logoTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        final Image logoImage = new Image(logoTexture);
        logoImage.setScaling(Scaling.fit);

        logoTable.add(logoImage).width(screenWidth * 0.3f).height(screenWidth * 0.3f).padBottom(gap);

        popupBody.row();

        final Label infoLabel1 = new Label(uiContext.bundle.get("0_app_name_1"), uiContext.skin, "small-cyan-cyan");
        popupBody.add(infoLabel1);
        popupBody.row();

        final Label infoLabel2 = new Label(uiContext.bundle.get("0_app_name_2"), uiContext.skin, "small-gold");
        popupBody.add(infoLabel2).padBottom(gap);
        popupBody.row();

        final Label infoLabel = new Label(uiContext.bundle.get("support_explain"), uiContext.skin, "default-semi-shine");
        infoLabel.setAlignment(Align.center);
        infoLabel.setWrap(true);
        popupBody.add(infoLabel).growX().padBottom(gap * 2).padRight(gap).padLeft(gap);
        popupBody.row();

        // buy buttons

        final Button buyButton1 = new Button(uiContext.skin, "light-gold");

        popupBody.add(buyButton1).growX().height(buttonUnit * 2).fill().padBottom(smallPad).padRight(gap * 2).padLeft(gap * 2);

        if (game.billing.getPoints5kState() == 0) {
            buyButton1.add(new Label(uiContext.bundle.get("Buy"), uiContext.skin, "small-semi-shine")).padRight(gap);

            final Label coinLabel1 = new Label("c", uiContext.skin, "icons-gold");
            buyButton1.add(coinLabel1).padRight(padSmall);

            final Label coin5kLabel = new Label(String.format("%,d", 5_000), uiContext.skin, "small-soft");
            buyButton1.add(coin5kLabel);
            buyButton1.add(new Label(game.billing.getPoints5kPrice(), uiContext.skin, "small-yellow")).padLeft(gap * 2);

            buyButton1.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                    buyButton1.clear();

                    buyButton1.add(new Label(uiContext.bundle.get("wait"), uiContext.skin, "small-semi-shine")).padRight(gap);

                    showDateDialog("points_5k");
                }
            });
        } else {
            final Label coinLabel2 = new Label("c", uiContext.skin, "icons-gold");
            buyButton1.add(coinLabel2).padRight(padSmall);

            final Label coin5kLabel2 = new Label(String.format("%,d", 5_000), uiContext.skin, "small-soft");
            buyButton1.add(coin5kLabel2).padRight(gap);

            buyButton1.add(new Label(uiContext.bundle.get("pending_purchase"), uiContext.skin, "small-semi-shine")).padRight(gap);

            buyButton1.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                    game.resultListener.openStorePage();
                }
            });
        }

        popupBody.row();

        final Button buyButton2 = new Button(uiContext.skin, "light-gold");

        popupBody.add(buyButton2).growX().height(buttonUnit * 2).fill().padBottom(smallPad).padRight(gap * 2).padLeft(gap * 2);

        if (game.billing.getPoints25kState() == 0) {
            buyButton2.add(new Label(uiContext.bundle.get("Buy"), uiContext.skin, "small-semi-shine")).padRight(gap);

            final Label coinLabel1 = new Label("c", uiContext.skin, "icons-gold");
            buyButton2.add(coinLabel1).padRight(padSmall);

            final Label coin25kLabel = new Label(String.format("%,d", 25_000), uiContext.skin, "small-soft");
            buyButton2.add(coin25kLabel);
            buyButton2.add(new Label(game.billing.getPoints25kPrice(), uiContext.skin, "small-yellow")).padLeft(gap * 2);

            buyButton2.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                    buyButton2.clear();

                    buyButton2.add(new Label(uiContext.bundle.get("wait"), uiContext.skin, "small-semi-shine")).padRight(gap);

                    showDateDialog("points_25k");
                }
            });
        } else {
            final Label coinLabel2 = new Label("c", uiContext.skin, "icons-gold");
            buyButton2.add(coinLabel2).padRight(padSmall);

            final Label coin25kLabel2 = new Label(String.format("%,d", 25_000), uiContext.skin, "small-soft");
            buyButton2.add(coin25kLabel2).padRight(gap);

            buyButton2.add(new Label(uiContext.bundle.get("pending_purchase"), uiContext.skin, "small-semi-shine")).padRight(gap);

            buyButton2.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {

                    game.resultListener.openStorePage();
                }
            });
        }

        popupBody.row();
        popupBody.add().expandY();
        popupBody.row();

        final Button backButton = new Button(uiContext.skin, "light-gold");
        backButton.add(new Label(uiContext.bundle.get("Back"), uiContext.skin, "caps-black"));

        backButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                uiContext.sounds.applyVolume(uiContext.sounds.clickSound);

                if (saveData.vibrationEnabled) Engine.audio.vibrate(75);

                closeDialog();
            }
        });

        popupBody.add(backButton).height(buttonUnit * 2).fill().growX();
    }

    /**
     * Runs after a billing refresh. Pack states are synced first, which also recomputes
     * sightsRate. Then, when the menu itself is showing, two steps are queued behind any notices:
     * the first removes a leftover popup unless a download runs or the dialog is locked, and the
     * second rebuilds the current mode if no popup remains. Because they are queued in this order,
     * the second step sees the first one's result.
     */
    @Override
    public void onPricesUpdated() {
        syncPackProgress();

        if (game.currentScreen == null) {
            if (mainTable != null) {
                if (popupTable != null)
                    runWhenIdle(new Runnable() {
                        @Override
                        public void run() {
                            // These checks run when the step runs, not when it is queued, since a
                            // download may start in between.
                            if (!downloading)
                                if (!dialogLocked)
                                    if (popupTable != null) {
                                        rootGroup.removeActor(popupTable);
                                        popupTable = null;

                                        final Iterator children = rootGroup.getChildren().iterator();
                                        while (children.hasNext()) {
                                            final Actor child = (Actor) children.next();
                                            if (child.isVisible()) child.setTouchable(Touchable.enabled);
                                        }

                                        if (musicPlayer != null && game.currentScreen == null) musicPlayer.setDirty(wasMusicPlaying);
                                    }
                        }
                    });

                runWhenIdle(new Runnable() {
                    @Override
                    public void run() {
                        if (!downloading)
                            if (!dialogLocked)
                                if (popupTable == null)
                                    selectMode(currentMode);
                    }
                });
            }
        }
    }

    /**
     * Credits purchased points to the database at once, then queues a three-second notice.
     * scoreLabel is refreshed and blinked only when the notice hides.
     */
    @Override
    public void onPointsAdded(final int value) {
        database.execute("UPDATE users SET points = points + " + value + " WHERE name = ?;", playerName);

        final Table purchaseTable = new Table();
        purchaseTable.pad(gap);
        purchaseTable.setBackground(uiContext.skin.getDrawable("shadow"));
        purchaseTable.setFillParent(true);

        final Table popupBody = new Table();
        popupBody.center();
        popupBody.setBackground(uiContext.skin.getDrawable("medium"));
        popupBody.pad(gap);
        purchaseTable.add(popupBody).growX();

        final Label infoLabel = new Label(uiContext.bundle.get("purchase_completed"), uiContext.skin, "caps-soft");
        infoLabel.setAlignment(Align.center);
        infoLabel.setWrap(true);
        popupBody.add(infoLabel).padBottom(padSmall).growX();

        popupBody.row();

        final Table rewardTable = new Table();

        final Label coinLabel = new Label("C", uiContext.skin, "icons-gold");
        rewardTable.add(coinLabel).padRight(padSmall);

        // Shows the raw number without grouping, unlike the %,d used for the bonus.
        final Label amountLabel = new Label("" + value, uiContext.skin, "huge-soft");
        rewardTable.add(amountLabel);

        popupBody.add(rewardTable);

        final Runnable showConfirm = new Runnable() {
            @Override
            public void run() {
                hideDialog();

                pauseMusic();

                popupTable = purchaseTable;
                rootGroup.addActor(popupTable);
            }
        };

        final Runnable hideConfirm = new Runnable() {
            @Override
            public void run() {
                hideDialog();

                uiContext.sounds.applyVolume(uiContext.sounds.fireworksSound);

                refreshPoints();
                scoreLabel.addAction(BlinkActions.blink(BlinkActions.BlinkType.APPEAR_FAST_BLINK));
            }
        };

        runWhenIdle(showConfirm);
        runAfterDelay(3.0f, hideConfirm);
    }

    /**
     * Shows a three-second purchase notice for a mode or sight pack. Each id is checked against
     * its unlocked flag when called and again just before the notice shows. Hiding the notice
     * clears the flag and saves, so duplicates queued by repeated calls find the flag cleared and
     * show nothing. The plain, "disc_" and offer ids of a mode share one flag. An id outside these
     * cases shows with an empty name and the default style.
     */
    @Override
    public void onProductUnlocked(String contentId) {
        String modeName = "";
        String labelStyle = "bold-more-lighter";
        boolean isPack = false;

        switch (contentId) {
            case "ext_game_mode":
            case "offer_ext_game_mode":
            case "disc_ext_game_mode":
                if (!saveData.extGameModeUnlocked) return;

                modeName = uiContext.bundle.get("ext_mode");
                labelStyle = "bold-green";
                break;
            case "fom_game_mode":
            case "disc_fom_game_mode":
                if (!saveData.fomGameModeUnlocked) return;

                modeName = uiContext.bundle.get("fom_mode");
                labelStyle = "bold-purple";
                break;
            case "bc_game_mode":
            case "disc_bc_game_mode":
                if (!saveData.bcGameModeUnlocked) return;

                modeName = uiContext.bundle.get("bc_mode");
                labelStyle = "bold-red";
                break;
            case "ss_game_mode":
            case "disc_ss_game_mode":
                if (!saveData.ssGameModeUnlocked) return;

                modeName = uiContext.bundle.get("ss_mode");
                labelStyle = "bold-orange";
                break;
            case "hc_game_mode":
            case "disc_hc_game_mode":
                if (!saveData.hcGameModeUnlocked) return;

                modeName = uiContext.bundle.get("hc_mode");
                labelStyle = "bold-yellow";
                break;
            case "ext_sight_pack":
                if (!saveData.extSightPackUnlocked) return;

                modeName = uiContext.bundle.get("pack_extended");
                labelStyle = "icons-cyan";
                isPack = true;
                break;
            case "def_sight_pack":
                if (!saveData.defSightPackUnlocked) return;

                modeName = uiContext.bundle.get("pack_default");
                labelStyle = "icons-orange";
                isPack = true;
                break;
            case "myst_sight_pack":
                if (!saveData.mystSightPackUnlocked) return;

                modeName = uiContext.bundle.get("pack_mysterious");
                labelStyle = "icons-black";
                isPack = true;
                break;
        }

        final String finalContentId = contentId, finalModeName = modeName, finalLabelStyle = labelStyle;
        final boolean finalIsPack = isPack;

        final Table purchaseTable = new Table();
        purchaseTable.pad(gap);
        purchaseTable.setBackground(uiContext.skin.getDrawable("shadow"));
        purchaseTable.setFillParent(true);

        final Table popupBody = new Table();
        popupBody.center();
        popupBody.setBackground(uiContext.skin.getDrawable("medium"));
        popupBody.pad(gap);
        purchaseTable.add(popupBody).growX();

        final Label infoLabel = new Label(uiContext.bundle.get("purchase_completed"), uiContext.skin, "caps-soft");
        infoLabel.setAlignment(Align.center);
        infoLabel.setWrap(true);
        popupBody.add(infoLabel).padBottom(padSmall).growX();

        popupBody.row();

        // Sight packs show the pack glyph, tinted by the chosen style, beside the name; modes show
        // the name alone in the mode's colour style.
        if (finalIsPack) {
            final Table packTable = new Table();

            final Label packIcon = new Label("\u041d", uiContext.skin, finalLabelStyle);
            packTable.add(packIcon).padRight(padSmall);

            final Label packLabel = new Label(finalModeName, uiContext.skin, "small-semi-shine");
            packTable.add(packLabel);

            popupBody.add(packTable);
        } else {
            final Label infoLabel2 = new Label(finalModeName, uiContext.skin, finalLabelStyle);
            infoLabel2.setAlignment(Align.center);
            infoLabel2.setWrap(true);
            popupBody.add(infoLabel2).growX();
        }

        popupBody.row();

        final Runnable showConfirm = new Runnable() {
            @Override
            public void run() {
                switch (finalContentId) {
                    case "ext_game_mode":
                    case "offer_ext_game_mode":
                    case "disc_ext_game_mode":
                        if (!saveData.extGameModeUnlocked) return;
                        break;
                    case "fom_game_mode":
                    case "disc_fom_game_mode":
                        if (!saveData.fomGameModeUnlocked) return;
                        break;
                    case "bc_game_mode":
                    case "disc_bc_game_mode":
                        if (!saveData.bcGameModeUnlocked) return;
                        break;
                    case "ss_game_mode":
                    case "disc_ss_game_mode":
                        if (!saveData.ssGameModeUnlocked) return;
                        break;
                    case "hc_game_mode":
                    case "disc_hc_game_mode":
                        if (!saveData.hcGameModeUnlocked) return;
                        break;
                    case "ext_sight_pack":
                        if (!saveData.extSightPackUnlocked) return;
                        break;
                    case "def_sight_pack":
                        if (!saveData.defSightPackUnlocked) return;
                        break;
                    case "myst_sight_pack":
                        if (!saveData.mystSightPackUnlocked) return;
                        break;
                }

                hideDialog();

                pauseMusic();

                popupTable = purchaseTable;
                rootGroup.addActor(popupTable);

                uiContext.sounds.applyVolume(uiContext.sounds.fireworksSound);
                // Vibrates 300 here, against 75 for ordinary taps.
                if (saveData.vibrationEnabled) Engine.audio.vibrate(300);
            }
        };

        final Runnable hideConfirm = new Runnable() {
            @Override
            public void run() {
                hideDialog();

                switch (finalContentId) {
                    case "ext_game_mode":
                    case "offer_ext_game_mode":
                    case "disc_ext_game_mode":
                        saveData.extGameModeUnlocked = false;
                        break;
                    case "fom_game_mode":
                    case "disc_fom_game_mode":
                        saveData.fomGameModeUnlocked = false;
                        break;
                    case "bc_game_mode":
                    case "disc_bc_game_mode":
                        saveData.bcGameModeUnlocked = false;
                        break;
                    case "ss_game_mode":
                    case "disc_ss_game_mode":
                        saveData.ssGameModeUnlocked = false;
                        break;
                    case "hc_game_mode":
                    case "disc_hc_game_mode":
                        saveData.hcGameModeUnlocked = false;
                        break;
                    case "ext_sight_pack":
                        saveData.extSightPackUnlocked = false;
                        break;
                    case "def_sight_pack":
                        saveData.defSightPackUnlocked = false;
                        break;
                    case "myst_sight_pack":
                        saveData.mystSightPackUnlocked = false;
                        break;
                }

                saveData.save();
            }
        };

        runWhenIdle(showConfirm);
        runAfterDelay(3.0f, hideConfirm);
    }

    @Override
    public void hide() {
        dispose();
    }

    /**
     * Drops queued popups, replaces any popup with a cancel notice and hides it through hideDialog
     * after two seconds.
     */
    @Override
    public void onPackCanceled() {
        rootGroup.clearActions();
        downloading = false;

        if (popupTable != null) rootGroup.removeActor(popupTable);
        else if (musicPlayer != null) {
            wasMusicPlaying = musicPlayer.isDirty();
            musicPlayer.clearDirty();
        }

        mainTable.setTouchable(Touchable.disabled);

        popupTable = new Table();
        popupTable.pad(gap);
        popupTable.setBackground(uiContext.skin.getDrawable("shadow"));
        popupTable.setFillParent(true);
        rootGroup.addActor(popupTable);

        final Table popupBody = new Table();
        popupBody.setBackground(uiContext.skin.getDrawable("medium"));
        popupBody.pad(gap);
        popupTable.add(popupBody).growX().height(screenWidth / 2);

        final Label infoLabel = new Label(uiContext.bundle.get("Download_canceled"), uiContext.skin, "caps-red");
        popupBody.add(infoLabel);

        final Runnable hideNotice = new Runnable() {
            @Override
            public void run() {
                hideDialog();
            }
        };

        runAfterDelay(2.0f, hideNotice);
    }

    /**
     * Clears pendingRequest and shows a completion notice; after two seconds it hides the notice
     * and rebuilds the current mode.
     */
    @Override
    public void onPackCompleted() {
        rootGroup.clearActions();
        downloading = false;
        pendingRequest = 0;

        if (popupTable != null) rootGroup.removeActor(popupTable);
        else if (musicPlayer != null) {
            wasMusicPlaying = musicPlayer.isDirty();
            musicPlayer.clearDirty();
        }

        mainTable.setTouchable(Touchable.disabled);

        popupTable = new Table();
        popupTable.pad(gap);
        popupTable.setBackground(uiContext.skin.getDrawable("shadow"));
        popupTable.setFillParent(true);
        rootGroup.addActor(popupTable);

        final Table popupBody = new Table();
        popupBody.setBackground(uiContext.skin.getDrawable("medium"));
        popupBody.pad(gap);
        popupTable.add(popupBody).growX().height(screenWidth / 2);

        final Label infoLabel = new Label(uiContext.bundle.get("Download_completed"), uiContext.skin, "caps-gold");
        popupBody.add(infoLabel);

        final Runnable hideNotice = new Runnable() {
            @Override
            public void run() {
                hideDialog();
                selectMode(currentMode);
            }
        };

        runAfterDelay(2.0f, hideNotice);
    }

    /**
     * Shows a saving notice with advice text and a help link but no button. It stays until another
     * popup replaces it, or until closeDialog removes it when dialogLocked is false, since
     * downloading is cleared here.
     */
    @Override
    public void onPackTransferring() {
        rootGroup.clearActions();
        downloading = false;

        if (popupTable != null) rootGroup.removeActor(popupTable);
        else if (musicPlayer != null) {
            wasMusicPlaying = musicPlayer.isDirty();
            musicPlayer.clearDirty();
        }

        mainTable.setTouchable(Touchable.disabled);

        popupTable = new Table();
        popupTable.pad(gap);
        popupTable.setBackground(uiContext.skin.getDrawable("shadow"));
        popupTable.setFillParent(true);
        rootGroup.addActor(popupTable);

        final Table popupBody = new Table();
        popupBody.setBackground(uiContext.skin.getDrawable("medium"));
        popupBody.pad(gap);
        popupTable.add(popupBody).growX();

        final Label infoLabel = new Label(uiContext.bundle.get("Saving") + "...", uiContext.skin, "caps-gold");
        popupBody.add(infoLabel).padTop(gap).padBottom(gap);
        popupBody.row();
        final Label helpLabel = new Label(uiContext.bundle.get("Download_advice"), uiContext.skin, "default-more-lighter");
        helpLabel.setAlignment(Align.center);
        helpLabel.setWrap(true);
        popupBody.add(helpLabel).padTop(padSmall).grow();

        popupBody.row();
        final Label helpLink = new Label("https://support.google.com/...", uiContext.skin, "default");
        final Container helpContainer = new Container<>(helpLink);
        helpLink.setColor(Theme.azure);
        helpContainer.setColor(Theme.azure);
        helpContainer.setBackground(uiContext.skin.getDrawable("white-underline"));

        // The link opens an external help page and turns indigo once tapped.
        helpContainer.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://support.google.com/googleplay/answer/9037938");
                helpLink.setColor(UiConstants.indigo);
                helpContainer.setColor(UiConstants.indigo);
            }
        });

        popupBody.add(helpContainer).padBottom(gap);
    }

    /**
     * Opens the download progress popup once per download. Repeats are ignored while downloading
     * is true, which also makes closeDialog and the back key leave the popup up. For "pack2" the
     * default photos are enabled when the download starts and disabled again if the user cancels.
     * Cancel tells game.assetPacks to cancel, clears downloading and pendingRequest and closes
     * through closeDialog.
     */
    @Override
    public void onDownloadStarted(final String level) {
        if (downloading) return;

        rootGroup.clearActions();
        downloading = true;
        dialogLocked = false;

        if (level.equalsIgnoreCase("pack2")) database.enableAllDefaultPhotos();

        if (popupTable != null) rootGroup.removeActor(popupTable);
        else if (musicPlayer != null) {
            wasMusicPlaying = musicPlayer.isDirty();
            musicPlayer.clearDirty();
        }

        mainTable.setTouchable(Touchable.disabled);

        popupTable = new Table();
        popupTable.pad(gap);
        popupTable.setBackground(uiContext.skin.getDrawable("shadow"));
        popupTable.setFillParent(true);
        rootGroup.addActor(popupTable);

        final Table popupBody = new Table();
        popupBody.setBackground(uiContext.skin.getDrawable("medium"));
        popupBody.pad(padSmall);
        popupTable.add(popupBody).pad(padSmall).growX();

        progressLabel = new Label("0 / ?", uiContext.skin, "caps-semi-shine");
        progressLabel.setAlignment(Align.center);
        popupBody.add(progressLabel).padTop(gap).padBottom(gap);
        popupBody.row();

        // A gold strip one pixel wide and 2 % of screenWidth high (21 px at 1080) becomes the
        // bar's fill drawable. The pixmap is freed once uploaded, and the texture is kept in
        // rampTexture.
        final Pixmap ramp = new Pixmap(1, (int) (screenWidth * 0.02f), Pixmap.Format.RGBA8888);

        ramp.setColor(Theme.gold);
        ramp.fill();

        if (rampTexture != null) rampTexture.dispose();
        rampTexture = new Texture(ramp);
        final TextureRegion rampRegion = new TextureRegion(rampTexture);
        final TextureRegionDrawable rampDrawable = new TextureRegionDrawable(rampRegion);

        ramp.dispose();

        final ProgressBar.ProgressBarStyle barStyle = new ProgressBar.ProgressBarStyle();
        barStyle.knobBefore = rampDrawable;

        // Range 0–100 in steps of 0.01 with no animation, so each progress callback shows at once.
        downloadProgress = new ProgressBar(0.0f, 100.0f, 0.01f, false, barStyle);
        downloadProgress.setAnimateDuration(0.0f);
        popupBody.add(downloadProgress).height(screenWidth * 0.02f).expandX().fill().padBottom(gap);
        popupBody.row();

        final Label helpLabel = new Label(uiContext.bundle.get("Download_advice"), uiContext.skin, "default-more-lighter");
        helpLabel.setAlignment(Align.center);
        helpLabel.setWrap(true);
        popupBody.add(helpLabel).padTop(padSmall).grow();

        popupBody.row();
        final Label helpLink = new Label("https://support.google.com/...", uiContext.skin, "default");
        final Container helpContainer = new Container<>(helpLink);
        helpLink.setColor(Theme.azure);
        helpContainer.setColor(Theme.azure);
        helpContainer.setBackground(uiContext.skin.getDrawable("white-underline"));

        helpContainer.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://support.google.com/googleplay/answer/9037938");
                helpLink.setColor(UiConstants.indigo);
                helpContainer.setColor(UiConstants.indigo);
            }
        });

        popupBody.add(helpContainer).padBottom(padSmall);

        final TextButton closeButton = new TextButton(uiContext.bundle.get("Cancel"), uiContext.skin, "more-lighter-caps-medium");

        closeButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                uiContext.sounds.applyVolume(uiContext.sounds.clickSound);

                if (saveData.vibrationEnabled) Engine.audio.vibrate(75);

                game.assetPacks.cancelPack(level);
                // downloading is cleared before closeDialog, which would otherwise return without
                // closing.
                downloading = false;

                if (level.equalsIgnoreCase("pack2")) database.disableAllDefaultPhotos();

                pendingRequest = 0;
                closeDialog();
            }
        });

        popupBody.row();
        popupBody.add(closeButton).height(uiContext.fonts.defaultFont.getLineHeight() * 1.5f).width((screenWidth - (gap * 4)) / 2).fill().padBottom(gap).padTop(gap);
    }

    /**
     * Maps the listed billing codes to "BILLING_ERROR_<code>" bundle keys with a translated ERROR
     * title; any other code keeps the untranslated fallback text. The notice is queued behind
     * other popups and stays until Close, which restores the music flag, removes it and re-enables
     * mainTable.
     */
    @Override
    public void onPurchaseError(final int code) {
        String title = "UNEXPECTED_ERROR", msg = "Unexpected Error";
        String messageKey = null;

        switch (code) {
            case -1500:
                messageKey = "BILLING_ERROR_-1500";
                break;
            case -3:
                messageKey = "BILLING_ERROR_-3";
                break;
            case -2:
                messageKey = "BILLING_ERROR_-2";
                break;
            case -1:
                messageKey = "BILLING_ERROR_-1";
                break;
            case 1:
                messageKey = "BILLING_ERROR_1";
                break;
            case 2:
                messageKey = "BILLING_ERROR_2";
                break;
            case 3:
                messageKey = "BILLING_ERROR_3";
                break;
            case 4:
                messageKey = "BILLING_ERROR_4";
                break;
            case 5:
                messageKey = "BILLING_ERROR_5";
                break;
            case 6:
                messageKey = "BILLING_ERROR_6";
                break;
            case 7:
                messageKey = "BILLING_ERROR_7";
                break;
            case 8:
                messageKey = "BILLING_ERROR_8";
                break;
            default:
                break;
        }

        if (messageKey != null) {
            title = uiContext.bundle.get("ERROR");
            msg = uiContext.bundle.get(messageKey);
        }

        final Table errorTable = new Table();
        errorTable.pad(gap);
        errorTable.setBackground(uiContext.skin.getDrawable("shadow"));
        errorTable.setFillParent(true);

        final Table popupBody = new Table();
        popupBody.setBackground(uiContext.skin.getDrawable("medium"));
        popupBody.pad(gap);
        errorTable.add(popupBody).growX();
        popupBody.row();

        final Label titleLabel = new Label(title, uiContext.skin, "small-red");
        titleLabel.setWrap(true);
        titleLabel.setAlignment(Align.center);
        popupBody.add(titleLabel).growX();
        popupBody.row();

        final Label msgLabel = new Label(msg, uiContext.skin, "default-semi-shine");
        msgLabel.setWrap(true);
        msgLabel.setAlignment(Align.center);
        popupBody.add(msgLabel).growX().padTop(gap);
        popupBody.row();

        final TextButton closeButton = new TextButton(uiContext.bundle.get("CLOSE"), uiContext.skin, "gold-caps-medium");

        closeButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                uiContext.sounds.applyVolume(uiContext.sounds.clickSound);

                if (saveData.vibrationEnabled) Engine.audio.vibrate(75);

                if (musicPlayer != null && game.currentScreen == null) musicPlayer.setDirty(wasMusicPlaying);

                if (popupTable != null) {
                    rootGroup.removeActor(popupTable);
                    popupTable = null;
                }

                if (mainTable != null) mainTable.setTouchable(Touchable.enabled);
            }
        });

        popupBody.add(closeButton).padTop(gap).width(screenWidth * 0.5f);

        final Runnable showError = new Runnable() {
            @Override
            public void run() {
                hideDialog();
                pauseMusic();

                // showError disables mainTable itself, because hideDialog has just re-enabled it.
                if (mainTable != null) mainTable.setTouchable(Touchable.disabled);

                popupTable = errorTable;
                rootGroup.addActor(popupTable);
            }
        };

        runWhenIdle(showError);
    }

    /**
     * forceStop turns the wave animation off. Otherwise it is turned on only when animatedButton
     * exists, the ss mode state is 1 and at least one of the three sight packs has a state below
     * 1. When those conditions fail it is not turned off here.
     */
    public void updateAnimation(final boolean forceStop) {
        if (forceStop) animatingButton = false;
        else
            if (animatedButton != null)
                if (game.billing.getSsGameModeState() == 1)
                    if (game.billing.getMystSightPackState() < 1 || game.billing.getDefSightPackState() < 1 || game.billing.getExtSightPackState() < 1)
                        animatingButton = true;
    }

    public void clearModeBackgrounds() {
        for (final Container container : modeBackgrounds)
            container.setBackground(null);
    }

    /**
     * Reads points again with the same quote doubling as loadPlayer. If the row is missing, both
     * points and the label keep their old values.
     */
    public void refreshPoints() {
        queryResult = database.rawQuery("SELECT points FROM users WHERE name = '" + playerName.replace("\'", "\'\'") + "'");
        if (queryResult.next()) {
            points = queryResult.getInt(0);

            scoreLabel.setText(Theme.formatCount(points));
        }
    }

    /**
     * Shows whole megabytes by integer division: 15,728,640 of 62,914,560 bytes reads "15 Mb / 60
     * Mb" and sets the bar to 25. A zero or negative total leaves the bar alone, avoiding division
     * by zero.
     */
    @Override
    public void onDownloadProgress(final long downloaded, final long total) {
        if (progressLabel != null) progressLabel.setText((downloaded / (1024 * 1024)) + " Mb / " + (total / (1024 * 1024)) + " Mb");

        if (downloadProgress != null && total > 0) downloadProgress.setValue((downloaded * 100f) / total);
    }

    /**
     * Clears queued popups first. If a download popup is up (downloading is true), it stops there
     * and leaves that popup. Otherwise it shows the error with its status, the advice text, the
     * help link, Retry (fetchPack for downloadId, then disabled for five seconds) and Cancel.
     */
    @Override
    public void onPackFailed(final int status, final String downloadId) {
        rootGroup.clearActions();
        if (downloading) return;

        if (popupTable != null) rootGroup.removeActor(popupTable);
        else if (musicPlayer != null) {
            wasMusicPlaying = musicPlayer.isDirty();
            musicPlayer.clearDirty();
        }

        mainTable.setTouchable(Touchable.disabled);

        popupTable = new Table();
        popupTable.pad(gap);
        popupTable.setBackground(uiContext.skin.getDrawable("shadow"));
        popupTable.setFillParent(true);
        rootGroup.addActor(popupTable);

        final Table popupBody = new Table();
        popupBody.setBackground(uiContext.skin.getDrawable("medium"));
        popupBody.pad(gap);
        popupTable.add(popupBody).growX();

        final Label infoLabel = new Label(uiContext.bundle.get("Download_error") + ": " + status, uiContext.skin, "small-red");

        // Status 2222 gets the network message in place of the numbered error.
        if (status == 2222) infoLabel.setText(uiContext.bundle.get("Network_error"));

        infoLabel.setAlignment(Align.center);
        infoLabel.setWrap(true);
        popupBody.add(infoLabel).colspan(2).grow().padTop(gap).padBottom(gap);

        popupBody.row();
        final Label helpLabel = new Label(uiContext.bundle.get("Download_advice"), uiContext.skin, "default-more-lighter");
        helpLabel.setAlignment(Align.center);
        helpLabel.setWrap(true);
        popupBody.add(helpLabel).colspan(2).grow();

        popupBody.row();
        final Label helpLink = new Label("https://support.google.com/...", uiContext.skin, "default");
        final Container helpContainer = new Container<>(helpLink);
        helpLink.setColor(Theme.azure);
        helpContainer.setColor(Theme.azure);
        helpContainer.setBackground(uiContext.skin.getDrawable("white-underline"));

        helpContainer.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://support.google.com/googleplay/answer/9037938");
                helpLink.setColor(UiConstants.indigo);
                helpContainer.setColor(UiConstants.indigo);
            }
        });

        popupBody.add(helpContainer).colspan(2).padBottom(gap);

        final TextButton retryButton = new TextButton(uiContext.bundle.get("Retry"), uiContext.skin, "gold-caps-medium");

        retryButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                uiContext.sounds.applyVolume(uiContext.sounds.clickSound);

                if (saveData.vibrationEnabled) Engine.audio.vibrate(75);

                game.assetPacks.fetchPack(downloadId);

                retryButton.setDisabled(true);

                retryButton.addAction(Actions.sequence(Actions.delay(5), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        retryButton.setDisabled(false);
                    }
                })));
            }
        });

        final TextButton closeButton = new TextButton(uiContext.bundle.get("Cancel"), uiContext.skin, "more-lighter-caps-medium");

        closeButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                uiContext.sounds.applyVolume(uiContext.sounds.clickSound);

                if (saveData.vibrationEnabled) Engine.audio.vibrate(75);

                pendingRequest = 0;
                closeDialog();
            }
        });

        popupBody.row();
        popupBody.add(retryButton).height(uiContext.fonts.defaultFont.getLineHeight() * 1.5f).width((screenWidth - (gap * 4)) / 2).padRight(smallPad).fill().padBottom(gap).padTop(gap);
        popupBody.add(closeButton).height(uiContext.fonts.defaultFont.getLineHeight() * 1.5f).width((screenWidth - (gap * 4)) / 2).fill().padBottom(gap).padTop(gap);
    }

    // SightHolder's names: restoreMode = selectMode; refreshLayout draws the stage once (as the
    // other mode panels do after building).
    public void restoreMode(int index) {
        selectMode(index);
    }

    public void refreshLayout() {
        stage.draw();
    }
}
