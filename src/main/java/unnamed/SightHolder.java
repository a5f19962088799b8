package unnamed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import unnamed.BlinkActions.BlinkType;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

/**
 * Builds the sights game panel inside gameContext.bottomStack and holds the player stats that
 * loadStats reads from the database. update rebuilds the whole panel from those fields.
 */
public class SightHolder {
    public TextButton highScoreButton;

    public ShaderRenderer4 sightList;

    public Skin skin;

    public Table mainTable;
    public Table scoreTable;
    public Table statsPanel;
    public Table improveTable;
    public Stack contentStack;
    public SightsInfoPanel packUpdateTask;
    public Table sightsTable;
    public Table overlayTable;

    public TextButton averageButton;
    public ScrollPane averagesPane;
    public SightRecord activeResult;
    public Button startButton;
    public Table statsTable;

    public ProgressBar progressBar;

    private Texture breakBarTexture;

    public Label bracketLabel;
    public Label iconLabel;

    public String buyLabel;

    public String pendingPurchaseLabel;
    public SightRecord resultSet;

    /**
     * Parallel to failedSightIcons: entry i of each list describes the same sight.
     */
    public ObjectList<String> failedSightNames = new ObjectList<>();
    public ObjectList<String> failedSightIcons = new ObjectList<>();

    public Vector2 scrollOffset;

    public float averageSights;
    public float averageSightTime;

    public int totalPoints;
    public int bestScore;

    public int unsolvedCount;
    public int solvedCount;
    public int failedCount;

    public int completedGames;

    public int totalTime;

    public float averageTime;

    public int failedSights;

    /**
     * -1 means no value has been loaded yet. The averages panel shows "--" for any negative value.
     */
    public float solvedPerGame = -1.0f;
    public float failsPerGame = -1.0f;

    public float solvedPercent;

    public boolean neverPlayed = false;
    public boolean gameCompleted = true;

    /**
     * Read once when the object is built. Later size changes do not update these two fields, or
     * the sizes derived from them.
     */
    public int screenWidth = GameHolder.settings.getWidth();
    public int screenHeight = GameHolder.settings.getHeight();

    public final GameScreen2 gameContext;

    public final int padding;
    public final int smallPad;
    public final int mediumPad;
    public final int panelHeight;
    public final int cellPad;
    public final int rowHeight;
    public final int bigRowHeight;
    public final int gapTenth;
    public final int lineHeight;
    public final int buttonHeight;

    public int headerHeight;

    /**
     * Sizes scale with screenWidth. For 1080: gapTenth 108, panelHeight 464, headerHeight 216,
     * smallPad 9, mediumPad 45, padding 22, rowHeight 54, bigRowHeight 83, lineHeight 5, cellPad
     * 32, buttonHeight 86.
     */
    public SightHolder(GameScreen2 gameScreen) {

        this.gapTenth = (int) (screenWidth * 0.1f);
        this.panelHeight = (int) (screenWidth * 0.43f);
        this.headerHeight = (int) (screenWidth * 0.2f);
        this.smallPad = screenWidth / 120;
        this.mediumPad = screenWidth / 24;
        this.padding = screenWidth / 48;
        this.rowHeight = screenWidth / 20;
        this.bigRowHeight = screenWidth / 13;
        this.lineHeight = screenWidth / 200;
        this.cellPad = (int) (screenWidth * 0.03f);
        // Derived from rowHeight, so it must come after that assignment.
        this.buttonHeight = (int) (rowHeight * 1.6f);

        this.gameContext = gameScreen;
        this.skin = gameContext.uiContext.skin;

        this.buyLabel = gameContext.uiContext.bundle.get("Buy");
        this.pendingPurchaseLabel = gameContext.uiContext.bundle.get("pending_purchase");

        // loadStats runs after gameContext is assigned. It queries gameContext.database and may
        // hide gameContext.mainTable and show the intro.
        loadStats();
        gameScreen.refreshLayout();
    }

    public void update() {

        if (mainTable != null) {
            // The previous table is taken out first, so repeated calls do not pile copies into
            // bottomStack.
            gameContext.bottomStack.removeActor(mainTable);
        }

        // A fresh renderer is made before the layout is built. buildSightsColumn assigns it to
        // gameContext.musicPlayer and refreshes it.
        sightList = new ShaderRenderer4(gameContext, this, gameContext.camera);

        mainTable = new Table(skin);
        gameContext.bottomStack.addActor(mainTable);
        gameContext.placeholderTable = mainTable;
        mainTable.setBackground("medium");
        mainTable.top();

        Table tabsTable = new Table();
        mainTable.add(tabsTable).growX().colspan(2);
        mainTable.row();

        TextButton.TextButtonStyle transparentButtonStyle = new TextButton.TextButtonStyle(skin.getDrawable("clear"),
                skin.getDrawable("clear"),
                skin.getDrawable("clear"), gameContext.uiContext.fonts.buttonFont);
        transparentButtonStyle.fontColor = UiConstants.white;
        Color checkedColor = UiConstants.gold;
        transparentButtonStyle.checkedDownFontColor = checkedColor;
        TextButton.TextButtonStyle paleButtonStyle = new TextButton.TextButtonStyle(skin.getDrawable("clear"),
                skin.getDrawable("clear"),
                skin.getDrawable("clear"), gameContext.uiContext.fonts.buttonFont);
        paleButtonStyle.fontColor = UiConstants.paleYellow;
        paleButtonStyle.checkedDownFontColor = checkedColor;


        TextButton paleBtn = new TextButton("", paleButtonStyle);
        // The two empty-text buttons on either side share the tab row with tabBtn and carry no
        // listener.
        tabsTable.add(new TextButton("", transparentButtonStyle)).grow();
        Button.ButtonStyle clearButtonStyle = new Button.ButtonStyle(skin.getDrawable("clear"),
                skin.getDrawable("clear"),
                skin.getDrawable("clear"));
        Button tabBtn = new Button(clearButtonStyle);
        tabBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.switchSound);
                if (gameContext.saveData.vibrationEnabled) { GameHolder.audio.vibrate(75); }
                showInfo();
            }
        });
        tabsTable.add(tabBtn).grow();
        tabsTable.add(paleBtn).grow();

        Label mode = new Label(gameContext.uiContext.bundle.get("ss_mode"), skin, "bold-soft");
        mode.setAlignment(Align.center);
        tabBtn.add(mode).padTop(smallPad * 2).padBottom(smallPad);
        tabBtn.row();

        Table modeName = new Table();

        Label statusBox;

        // Outside mode 1 the tab shows a blinking icon with "information" instead of game status.
        if (gameContext.game.profile.getMode() != 1) {
            Label iconLabel1 = new Label("\u0406", skin, "icons-soft");
            modeName.add(iconLabel1).height(rowHeight).padRight(padding);
            iconLabel1.addAction(BlinkActions.blink(BlinkActions.BlinkType.FOREVER_FAST_BLINK));
            statusBox = new Label(gameContext.uiContext.bundle.get("information"), skin, "default-gold");
            modeName.add(statusBox).height(rowHeight);
        } else {
            // Status precedence: neverPlayed gives "ready to start", otherwise a completed game
            // gives "completed in" plus the time, otherwise "in progress" plus the time.
            String statusText = gameContext.uiContext.bundle.get("in_progress") + " " + UiConstants.formatTime(totalTime);
            String statusA = (gameCompleted) ? gameContext.uiContext.bundle.get("completed_in") + " " + UiConstants.formatTime(totalTime) : statusText;
            String statusB = (neverPlayed) ? gameContext.uiContext.bundle.get("ready_to_start") : statusA;

            statusBox = new Label(statusB, skin, "small-semi-shine");
            modeName.add(statusBox).height(rowHeight);
        }

        statusBox.setAlignment(Align.center);

        tabBtn.add(modeName).height(rowHeight).padBottom(smallPad);

        mainTable.row();

        // statsTable must exist before buildSightsColumn. buildProgressCounter reads
        // statsTable.getY().
        statsTable = new Table(skin);
        statsTable.setBackground("dark");
        mainTable.add(statsTable).height(panelHeight).colspan(2).fillX();

        Table aside = new Table();
        statsTable.left();
        // The sights column takes 60% of the width inside the two mediumPad margins. Example:
        // (1080 - 90) * 0.6 = 594.
        statsTable.add(aside).width((screenWidth - mediumPad * 2) * 0.6f).expandY().fill();
        buildSightsColumn(aside);
        Table column = new Table();
        statsTable.add(column).expand().fill();
        buildInfoColumn(column);

        mainTable.row();

        startButton = new Button(skin, "ss-start");

        // "Continue" is shown only for a started, unfinished game. Otherwise the button reads
        // "Start new Game".
        String startText = (!gameCompleted && !neverPlayed) ? gameContext.uiContext.bundle.get("Continue") : gameContext.uiContext.bundle.get("Start_new_Game");

        // Mode 1 starts or continues a game. Mode 2 shows the pending purchase and opens the
        // store. Every other mode shows a discount offer and opens a date dialog.
        if (gameContext.game.profile.getMode() == 1) {
            Label startLabel = new Label(startText, skin, "bold-soft");
            startButton.add(startLabel);
            startButton.addListener(new ChangeListener() {
                public void changed(ChangeEvent event, Actor actor) {
                    gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.switchSound);
                    if (gameContext.saveData.vibrationEnabled) { GameHolder.audio.vibrate(75); }
                    // Starting needs a "pack2" purchase. Without one, showPlayWithoutPhoto is
                    // shown instead.
                    if (gameContext.game.shop.getPurchase("pack2", "") != null) {
                        gameContext.game.currentScreen = null;
                        if (gameCompleted) {
                            // Sights are cleared only when the last game was completed, so an
                            // unfinished game continues with its progress.
                            gameContext.database.clearSights(gameContext.playerName);
                        }
                        gameContext.game.push(new SightsScreen(gameContext.game, gameContext.playerName, gameContext.countryCode));
                    } else {
                        gameContext.showPlayWithoutPhoto("pack2", "empty", gameCompleted);
                    }
                }
            });

        } else if (gameContext.game.profile.getMode() == 2) {
            Label startLabel = new Label(pendingPurchaseLabel, skin, "bold-soft");
            startButton.add(startLabel).padRight(mediumPad);
            startButton.addListener(new ChangeListener() {
                public void changed(ChangeEvent event, Actor actor) {
                    gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.switchSound);
                    if (gameContext.saveData.vibrationEnabled) { GameHolder.audio.vibrate(75); }
                    gameContext.game.purchaser.openStore();
                }
            });

        } else if (!gameContext.game.profile.getWorldDiscount().equals("") && gameContext.sbsFailRate > 0.998f &&
                (gameContext.extSuccessRate + gameContext.extFailRate + gameContext.extCompleteRate) / 3f > 0.949f &&
                (gameContext.fomRate + gameContext.flagRate + gameContext.armRate) / 3f > 0.748f &&
                (gameContext.citiesRate + gameContext.capitalRate) * 0.5f > 0.7499f) {

            Label iconLabel1 = new Label("\u0428", skin, "icons-soft");
            startButton.add(iconLabel1).padRight(mediumPad);
            Table secondHead1 = new Table();
            startButton.add(secondHead1);

            Label textLabel1 = new Label(" " + gameContext.game.profile.getDiscountName() + " ", skin, "bold-medium");
            Stack RTL1 = new Stack();

            RTL1.add(textLabel1);
            secondHead1.add(RTL1).padRight(padding);

            // The underline lives in a fill-parent table stacked over the name label, so it takes
            // the Stack's size, which follows the name.
            gameContext.stage.flushLayout();

            Table sub11 = new Table();
            sub11.setFillParent(true);
            Container bottomLine1 = new Container();
            bottomLine1.setBackground(skin.getDrawable("green"));
            sub11.add(bottomLine1).height(screenWidth * 0.005f).growX();
            RTL1.add(sub11);

            secondHead1.add(new Label(gameContext.game.profile.getWorldDiscount(), skin, "bold-medium"));
            secondHead1.row();
            secondHead1.add(new Label(gameContext.uiContext.bundle.get("discount_activated"), skin, "sticker-medium")).colspan(2);

            startButton.addListener(new ChangeListener() {
                public void changed(ChangeEvent event, Actor actor) {
                    gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.switchSound);
                    if (gameContext.saveData.vibrationEnabled) { GameHolder.audio.vibrate(75); }
                    gameContext.showDateDialog("disc_ss_game_mode");
                }
            });
        } else if (gameContext.game.profile.getDiscountTime() > 0 && !gameContext.game.profile.getWorldDiscount().equals("")) {
            Label iconLabel1 = new Label("\u0428", skin, "icons-soft");
            startButton.add(iconLabel1).padRight(mediumPad);
            Table secondHead1 = new Table();
            startButton.add(secondHead1);

            Label textLabel1 = new Label(" " + gameContext.game.profile.getDiscountName() + " ", skin, "bold-medium");
            Stack RTL1 = new Stack();

            RTL1.add(textLabel1);
            secondHead1.add(RTL1).padRight(padding);

            gameContext.stage.flushLayout();

            Table sub11 = new Table();
            sub11.setFillParent(true);
            Container bottomLine1 = new Container();
            bottomLine1.setBackground(skin.getDrawable("green"));
            sub11.add(bottomLine1).height(screenWidth * 0.005f).growX();
            RTL1.add(sub11);

            secondHead1.add(new Label(gameContext.game.profile.getWorldDiscount(), skin, "bold-medium"));
            secondHead1.row();
            secondHead1.add(new Label(gameContext.uiContext.bundle.get("discount_until") + " " + gameContext.game.profile.getDiscountEnd(), skin, "sticker-medium")).colspan(2);

            startButton.addListener(new ChangeListener() {
                public void changed(ChangeEvent event, Actor actor) {
                    gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.switchSound);
                    if (gameContext.saveData.vibrationEnabled) { GameHolder.audio.vibrate(75); }
                    gameContext.showDateDialog("disc_ss_game_mode");
                }
            });
        } else if (gameContext.game.profile.getDiscountPercent() == 0) {
            Label iconLabel1 = new Label("\u0428", skin, "icons-soft");
            startButton.add(iconLabel1).padRight(mediumPad);
            Label textLabel1 = new Label(gameContext.game.profile.getDiscountName(), skin, "bold-medium");
            startButton.add(textLabel1);
            startButton.addListener(new ChangeListener() {
                public void changed(ChangeEvent event, Actor actor) {
                    gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.switchSound);
                    if (gameContext.saveData.vibrationEnabled) { GameHolder.audio.vibrate(75); }
                    gameContext.showDateDialog("ss_game_mode");
                }
            });
        } else {
            // The empty expandX cells on both sides centre the icon and name. colspan(4) below
            // lets the notice span those four cells.
            startButton.add().expandX();
            Label iconLabel1 = new Label("\u0428", skin, "icons-soft");
            startButton.add(iconLabel1).padRight(mediumPad);
            Label textLabel1 = new Label(gameContext.game.profile.getDiscountName(), skin, "bold-medium");
            startButton.add(textLabel1);
            startButton.add().expandX();
            startButton.row();
            Label discountWarns = new Label(gameContext.uiContext.bundle.get("discount_get_1") + " " + gameContext.game.profile.getDiscountPercent() + "% " +
                    gameContext.uiContext.bundle.get("discount_get_2"),
                    skin, "sticker-medium");
            discountWarns.setWrap(true);
            discountWarns.setAlignment(Align.center);
            startButton.add(discountWarns).growX().colspan(4);

            startButton.addListener(new ChangeListener() {
                public void changed(ChangeEvent event, Actor actor) {
                    gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.switchSound);
                    if (gameContext.saveData.vibrationEnabled) { GameHolder.audio.vibrate(75); }
                    gameContext.showDateDialog("ss_game_mode");
                }
            });
        }

        // Height uses the live settings height, not the screenHeight field. Example: 1920 / 12 =
        // 160.
        mainTable.add(startButton).height(GameHolder.settings.getHeight() / 12).fill().pad(cellPad).colspan(2);

        mainTable.row();
        Table hints = new Table();
        mainTable.add(hints).padRight(cellPad).padLeft(cellPad).padBottom(cellPad).expandX().fill().colspan(2);
        buildActionButtons(hints);

        mainTable.row();
        Table improve = new Table();
        // Example: screenWidth 1080 gives (1080 - 90 - 96) * 0.55 = 491.7 for the records column.
        // The stats stack takes the rest.
        mainTable.add(improve).padLeft(cellPad).padBottom(cellPad).spaceRight(cellPad).width((screenWidth - mediumPad * 2 - cellPad * 3) * 0.55f).expandY().fill();
        buildRecordsPanel(improve);
        Stack sights = new Stack();
        mainTable.add(sights).padRight(cellPad).padBottom(cellPad).grow();
        buildStatsStack(sights);
        gameContext.updateAnimation(false);
        GameHolder.settings.requestRendering();
    }


    /**
     * Draws attention to the start button when an action is locked outside mode 1.
     */
    public final void blinkStartButton() {
        startButton.addAction(BlinkActions.blink(BlinkActions.BlinkType.APPEAR_FAST_BLINK));
    }

    public final void openCreateEditor() {
        if (gameContext.musicPlayer != null) {
            // wasPlaying is stored before pausing so closeEditor can restore the same playing
            // state.
            gameContext.wasMusicPlaying = gameContext.musicPlayer.isPlaying();
            gameContext.musicPlayer.pause();
        }
        gameContext.mainTable.setVisible(false);
        SightTitleEditor sightTitleEditor = new SightTitleEditor(this, gameContext.rootGroup);
        sightTitleEditor.show();
    }

    public final void openEditMenu() {
        if (gameContext.musicPlayer != null) {
            gameContext.wasMusicPlaying = gameContext.musicPlayer.isPlaying();
            gameContext.musicPlayer.pause();
        }
        gameContext.mainTable.setVisible(false);
        SightSelectionMenu sightEditor = new SightSelectionMenu(gameContext, this, gameContext.rootGroup);
        sightEditor.show();
    }

    public void buildSightsColumn(Table failedSightsTable) {
        failedSightsTable.top();
        failedSightsTable.left();

        Table titleRow = new Table();
        failedSightsTable.add(titleRow).height(rowHeight * 1.3f).padTop(smallPad * 2).padLeft(cellPad).padRight(cellPad).expandX().fill();
        Label iconLabel = new Label("y", skin, "icons");
        iconLabel.setAlignment(Align.center);
        iconLabel.setColor(UiConstants.nearBlack);
        Container userNumber = new Container(iconLabel);
        userNumber.setBackground(skin.getDrawable("more-lighter"));
        titleRow.add(userNumber).width((int) (screenWidth * 0.08f)).height(rowHeight * 1.3f).fill();
        Label numLabel = new Label("" + failedCount, skin, "small-dark");
        Container pointsCell = new Container(numLabel);
        // Badge colour: 0 fails is green, 1 to 9 yellow, 10 or more red.
        pointsCell.setBackground(failedCount == 0 ? skin.getDrawable("green-tinted") : failedCount > 9 ? skin.getDrawable("red-tinted") : skin.getDrawable("yellow-tinted"));
        titleRow.add(pointsCell).width((int) (screenWidth * 0.08f)).height(rowHeight * 1.3f).fill();

        // The toggle exists only when something failed, as does overlayTable below. showFails and
        // hideFails dereference overlayTable, and this button is their only caller here.
        if (failedCount > 0) {
            TextButton showButton = new TextButton(gameContext.uiContext.bundle.get("SHOW_FAILS"), skin, "ss-show-fails");
            showButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.switchSound);
                    if (gameContext.saveData.vibrationEnabled) { GameHolder.audio.vibrate(75); }

                    // isChecked already holds the new state when the change event arrives, so
                    // checked means the list is now being shown.
                    if (showButton.isChecked()) {
                        showFails();
                        showButton.setText(gameContext.uiContext.bundle.get("HIDE_FAILS"));
                    } else {
                        hideFails();
                        showButton.setText(gameContext.uiContext.bundle.get("SHOW_FAILS"));
                    }
                }
            });
            titleRow.add(showButton).height(rowHeight * 1.3f).expandX().fill();
        }

        failedSightsTable.row();
        contentStack = new Stack();
        failedSightsTable.add(contentStack).expand().fill();

        // overlayTable goes into the stack before sightsTable, so sightsTable draws on top.
        // showFails hides it to reveal the list.
        if (failedCount > 0) {
            overlayTable = new Table();
            overlayTable.setFillParent(true);
            contentStack.add(overlayTable);
            buildFailsList(overlayTable);
        }

        // Set before buildProgressCounter, which refreshes and starts this same renderer.
        gameContext.musicPlayer = sightList;
        sightsTable = new Table();
        sightsTable.setFillParent(true);
        contentStack.add(sightsTable);

        buildProgressCounter(sightsTable);
        sightList.refresh();
    }

    public void buildInfoColumn(Table basicInfo) {
        basicInfo.top();

        basicInfo.add().expand();
        basicInfo.row();

        Table scoreCub = new Table();
        basicInfo.add(scoreCub).height(rowHeight).padBottom(padding * 3);

        Label iconLabel4 = new Label("c", skin, "icons");
        iconLabel4.setColor(UiConstants.gold);
        scoreCub.add(iconLabel4).padRight(smallPad);
        Label scoreLabel = new Label("", skin, "caps-soft");
        // "%,d" groups digits by the default locale, for example 12345 becomes "12,345" in
        // English.
        scoreLabel.setText(String.format("%,d", totalPoints));
        scoreCub.add(scoreLabel);

        basicInfo.row();
        Table avgTimeCub = new Table();
        basicInfo.add(avgTimeCub).expandX().padBottom(smallPad * 3).height(screenWidth / 13);

        Label iconLabel3 = new Label("S", skin, "icons");
        iconLabel3.setColor(UiConstants.midGray);
        avgTimeCub.add(iconLabel3).padRight(smallPad);
        Label avgLabel = new Label(String.format("%.1f", averageTime), skin, "huge-soft");

        if (averageTime < 0) {
            avgLabel.setText("--");
        }

        avgLabel.setColor(UiConstants.white);
        avgLabel.setAlignment(Align.center);
        avgTimeCub.add(avgLabel);
        basicInfo.row();
        Label timeFooterLabel = new Label(gameContext.uiContext.bundle.get("SEC_PER_SIGHT"), skin, "small");
        timeFooterLabel.setAlignment(Align.center);
        timeFooterLabel.setColor(UiConstants.midGray);

        basicInfo.add(timeFooterLabel).height(rowHeight);
        basicInfo.row();
        basicInfo.add().expand();

        // The break button appears only during a started, unfinished game.
        if (!gameCompleted && !neverPlayed) {
            basicInfo.row();
            TextButton breakButton = new TextButton(gameContext.uiContext.bundle.get("BREAK"), skin, "break-ss-game");
            breakButton.addListener(new ChangeListener() {
                public void changed(ChangeEvent event, Actor actor) {
                    gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.failSound);
                    if (gameContext.saveData.vibrationEnabled) { GameHolder.audio.vibrate(300); }
                    showBreakDialog();
                }
            });
            basicInfo.add(breakButton).fill().height(rowHeight * 1.2f).padLeft(smallPad * 2).padRight(smallPad * 2).padBottom(padding).expandX();
        }
    }

    public void buildRecordsPanel(Table increaseTable) {
        increaseTable.setBackground(skin.getDrawable("light"));
        // The flush gives increaseTable, already placed in mainTable, a real width, so each tab
        // button can take exactly half.
        gameContext.stage.flushLayout();
        float tableWidth = increaseTable.getWidth();

        Table leadBoardButtons = new Table();
        increaseTable.add(leadBoardButtons).height(rowHeight * 1.2f).growX();
        highScoreButton = new TextButton(gameContext.uiContext.bundle.get("highScore"), skin, "ss-hs-avg");
        highScoreButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.switchSound);
                if (gameContext.saveData.vibrationEnabled) { GameHolder.audio.vibrate(75); }
                showHighScores();
            }
        });
        // The high-score view starts selected, matching averagesPane being hidden at the end of
        // this method.
        highScoreButton.setChecked(true);
        leadBoardButtons.add(highScoreButton).width(tableWidth * 0.5f).expandY().fill();

        averageButton = new TextButton(gameContext.uiContext.bundle.get("avg"), skin, "ss-hs-avg");
        averageButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.switchSound);
                if (gameContext.saveData.vibrationEnabled) { GameHolder.audio.vibrate(75); }
                showAverages();
            }
        });
        leadBoardButtons.add(averageButton).width(tableWidth * 0.5f).expandY().fill();

        increaseTable.row();
        Container lineTC = new Container();
        lineTC.setBackground(skin.getDrawable("orange"));

        increaseTable.add(lineTC).height(lineHeight).growX();
        increaseTable.row();
        Stack achievementsStack = new Stack();
        increaseTable.add(achievementsStack).grow();

        scoreTable = new Table();
        scoreTable.setFillParent(true);
        achievementsStack.addActor(scoreTable);

        Table scoreCub = new Table();
        // These three groups are added with addActor, not as cells, so the table does not lay them
        // out. They are positioned by hand below.
        scoreTable.addActor(scoreCub);

        Label iconLabel = new Label("C", skin, "icons");
        iconLabel.setColor(UiConstants.gold);
        scoreCub.add(iconLabel).padRight(smallPad * 2);
        Label scoreLabel = new Label("", skin, "huge-soft");
        scoreLabel.setColor(UiConstants.paleRose);

        // Negative scores show "--". failedSights below shows "--" only when negative, while
        // averageSightTime shows "--" at zero as well.
        if (bestScore < 0) {
            scoreLabel.setText("--");
        } else {
            scoreLabel.setText(String.format("%,d", bestScore));
        }
        scoreCub.add(scoreLabel).height(gameContext.uiContext.fonts.headerFont.getLineHeight());

        Table avgTimeCub = new Table();
        scoreTable.addActor(avgTimeCub);
        avgTimeCub.addAction(d0.g(0f));
        Label iconLabel3 = new Label("S", skin, "icons");
        iconLabel3.setColor(UiConstants.lightGray);
        avgTimeCub.add(iconLabel3).spaceRight(smallPad);
        String avgString = (averageSightTime > 0) ? String.format("%.1f", averageSightTime) : "--";
        Label avgLabel = new Label(avgString, skin, "huge-soft");
        avgLabel.setColor(UiConstants.white);
        avgTimeCub.add(avgLabel);

        avgTimeCub.row();
        Label timeFooterLabel = new Label(gameContext.uiContext.bundle.get("SEC_PER_SIGHT"), skin, "small-semi-shine");
        avgTimeCub.add(timeFooterLabel).colspan(2);

        Table failCub = new Table();
        scoreTable.addActor(failCub);
        failCub.addAction(d0.g(0f));
        Table failCub2 = new Table();
        failCub.add(failCub2);
        Label iconLabel2 = new Label("|", skin, "icons");
        iconLabel2.setColor(UiConstants.white);
        failCub2.add(iconLabel2).padRight(padding).padLeft(padding);
        Label failLabel = new Label("", skin, "caps-soft");
        if (failedSights >= 0) {
            failLabel.setText(String.format("%,d", failedSights));
        } else {
            failLabel.setText("--");
        }

        failCub2.add(failLabel).height(rowHeight * 2).padRight(padding);

        // Flushed so that scoreTable has its size before the three groups are centred on it.
        // Align.center is 1, so all three sit on the same midpoint and overlap.
        gameContext.stage.flushLayout();
        scoreCub.setPosition(scoreTable.getWidth() * 0.5f, scoreTable.getHeight() * 0.5f, 1);
        avgTimeCub.setPosition(scoreTable.getWidth() * 0.5f, scoreTable.getHeight() * 0.5f, 1);
        failCub.setPosition(scoreTable.getWidth() * 0.5f, scoreTable.getHeight() * 0.5f, 1);

        // the three records take turns fading in and out
        scoreCub.addAction(d0.i(d0.C(
                d0.d(4f), d0.g(0.5f), d0.d(8f), d0.e(0.5f))));
        avgTimeCub.addAction(d0.i(d0.C(
                d0.d(8f), d0.e(0.5f), d0.d(4f), d0.g(0.5f))));
        // Only avgTimeCub is advanced by 4 seconds. failCub gets the same sequence without that
        // head start, so the two stay offset.
        avgTimeCub.act(4f);

        failCub.addAction(d0.i(d0.C(
                d0.d(8f), d0.e(0.5f), d0.d(4f), d0.g(0.5f))));

        Table averagesTable = new Table();

        averagesTable.top();
        averagesPane = new ScrollPane(averagesTable, skin, "ss-avg-list");
        averagesPane.setFadeScrollBars(false);
        averagesPane.setOverscroll(false, true);
        averagesPane.setScrollingDisabled(true, false);
        averagesPane.setSmoothScrolling(true);
        averagesPane.setFillParent(true);
        achievementsStack.addActor(averagesPane);

        Label avgSightLabel = new Label(" " + gameContext.uiContext.bundle.get("SEC_PER_SIGHT"), skin, "avg-tac");
        averagesTable.add(avgSightLabel).height(rowHeight).expandX().left().fill();

        String avgSightInfo = (averageSights > 0) ? String.format("%.2f", averageSights) + " " : "-- ";
        Label avgSightInfoLabel = new Label(avgSightInfo, skin, "avg-tac-value");
        avgSightInfoLabel.setAlignment(Align.right);
        averagesTable.add(avgSightInfoLabel).expandX().height(rowHeight).fill().right();

        averagesTable.row();
        Label solvedPerGameLabel = new Label(" " + gameContext.uiContext.bundle.get("solved_per_game"), skin, "avg-tic");
        averagesTable.add(solvedPerGameLabel).height(rowHeight).expandX().fill().left();

        String avgSolvedInfo = (solvedPerGame < 0) ? "-- " : String.format("%.1f", solvedPerGame) + " ";
        Label avgSolvedInfoLabel = new Label(avgSolvedInfo, skin, "avg-tic-value");
        avgSolvedInfoLabel.setAlignment(Align.right);
        averagesTable.add(avgSolvedInfoLabel).expandX().height(rowHeight).fill().right();

        averagesTable.row();
        Label avgFailSightLabel = new Label(" " + gameContext.uiContext.bundle.get("fails_per_game"), skin, "avg-tac");
        averagesTable.add(avgFailSightLabel).height(rowHeight).expandX().left().fill();

        String avgFailInfo = (failsPerGame < 0) ? "-- " : String.format("%.1f", failsPerGame) + " ";
        Label avgFailInfoLabel = new Label(avgFailInfo, skin, "avg-tac-value");
        avgFailInfoLabel.setAlignment(Align.right);
        averagesTable.add(avgFailInfoLabel).expandX().height(rowHeight).fill().right();

        averagesTable.row();
        averagesPane.setVisible(false);
    }

    /**
     * Stats and improve panels share one stack cell, built stats first.
     */
    public void buildStatsStack(Stack panelStack) {
        buildStatsPanel(panelStack);
        buildImprovePanel(panelStack);

        statsPanel.addAction(d0.i(d0.C(d0.d(6), d0.g(0.5f),
                d0.d(6), d0.e(0.5f))));

        improveTable.addAction(d0.g(0f));
        improveTable.addAction(d0.i(d0.C(d0.d(6), d0.e(0.5f),
                d0.d(6), d0.g(0.5f))));
    }

    public void buildActionButtons(Table hintContainer) {
        gameContext.animatedButton = new Button(skin, "clear-cyan");

        Table editContainer = new Table();
        editContainer.setBackground(skin.getDrawable("cyan-tinted"));
        hintContainer.add(editContainer).height(rowHeight * 2).width(rowHeight * 4).fill().spaceRight(cellPad);
        editContainer.add(gameContext.animatedButton).height(rowHeight * 2).width(rowHeight * 4).fill();
        // Mode 1 and above get the soft icon style, but only mode 1 gets the packs dialog. Mode 2
        // falls through to the blinking start button.
        String style = (gameContext.game.profile.getMode() >= 1) ? "icons-soft" : "icons-medium";
        iconLabel = new Label("\u041d", skin, style);
        bracketLabel = new Label("[", skin, style);
        gameContext.animatedButton.add(iconLabel).padRight(padding);
        gameContext.animatedButton.add(bracketLabel);
        if (gameContext.game.profile.getMode() == 1) {
            gameContext.animatedButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.clickSound);
                    if (gameContext.saveData.vibrationEnabled) { GameHolder.audio.vibrate(75); }
                    showPacksDialog();
                }
            });
        } else {
            // Outside mode 1 this, edit and create play the fail sound with a 300 ms vibration and
            // blink the start button instead of acting.
            gameContext.animatedButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.failSound);
                    if (gameContext.saveData.vibrationEnabled) { GameHolder.audio.vibrate(300); }
                    blinkStartButton();
                }
            });
        }

        Button titleButton = new Button(skin, "lighter-orange");
        hintContainer.add(titleButton).height(rowHeight * 2).expandX().fill().spaceRight(cellPad);
        if (gameContext.game.profile.getMode() == 1) {
            titleButton.add(new Label(gameContext.uiContext.bundle.get("edit"), skin, "small-soft")).space(padding);
            titleButton.add(new Label("[", skin, "icons-orange"));
            titleButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.flipSound);
                    if (gameContext.saveData.vibrationEnabled) { GameHolder.audio.vibrate(75); }
                    openEditMenu();
                }
            });
        } else {
            titleButton.add(new Label(gameContext.uiContext.bundle.get("edit"), skin, "small-medium")).space(padding);
            titleButton.add(new Label("[", skin, "icons-medium"));
            titleButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.failSound);
                    if (gameContext.saveData.vibrationEnabled) { GameHolder.audio.vibrate(300); }
                    blinkStartButton();
                }
            });
        }

        Button sightsButton = new Button(skin, "lighter-orange");
        hintContainer.add(sightsButton).height(rowHeight * 2).expandX().fill();

        if (gameContext.game.profile.getMode() == 1) {
            sightsButton.add(new Label(gameContext.uiContext.bundle.get("create"), skin, "small-soft")).space(padding);
            sightsButton.add(new Label("[", skin, "icons-orange"));
            sightsButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.flipSound);
                    if (gameContext.saveData.vibrationEnabled) { GameHolder.audio.vibrate(75); }
                    openCreateEditor();
                }
            });
        } else {
            sightsButton.add(new Label(gameContext.uiContext.bundle.get("create"), skin, "small-medium")).space(padding);
            sightsButton.add(new Label("[", skin, "icons-medium"));
            sightsButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.failSound);
                    if (gameContext.saveData.vibrationEnabled) { GameHolder.audio.vibrate(300); }
                    blinkStartButton();
                }
            });
        }
    }

    /**
     * Fills the hidden fails list for the sights column.
     */
    public void buildFailsList(Table fails) {
        fails.top();
        Table userStatsTable = new Table();

        userStatsTable.top();
        userStatsTable.padLeft(2).padRight(2);

        String userTable = userSightsTable();
        // Columns: 0 is the local name, 1 title_en, 2 fails, 3 country_ids, 4 sight_author, 5 pck.
        // Both halves of the UNION keep only sights this player has failed at least once.
        gameContext.queryResult = gameContext.database.query("SELECT sights_default." + gameContext.uiContext.bundle.get("localField") + ", sights_default.title_en, " + userTable + ".fails, sights_default.country_ids, sights_default.sight_author, sights_default.pck FROM sights_default, " + userTable + " WHERE " + userTable + ".title_en = sights_default.title_en AND " + userTable + ".fails > 0 UNION SELECT sights_created." + gameContext.uiContext.bundle.get("localField") + ", sights_created.title_en, " + userTable + ".fails, sights_created.country_ids, sights_created.sight_author, sights_created.pck FROM sights_created, " + userTable + " WHERE " + userTable + ".title_en = sights_created.title_en AND " + userTable + ".fails > 0");
        int row = 0;
        while (gameContext.queryResult.next()) {
            row++;
            // Odd rows (1, 3, 5…) have no background. Even rows get the "medium" drawable and the
            // matching "-back" label style.
            int numInRow = (row % 2 > 0) ? 1 : 0;
            Container sightIconContainer = new Container();
            String labelStyle;

            if (numInRow == 1) {
                labelStyle = "small-lighter";
            } else {
                sightIconContainer.setBackground(gameContext.uiContext.skin.getDrawable("medium"));
                labelStyle = "small-lighter-back";
            }

            // Only the first country id picks the flag.
            String flagId = gameContext.queryResult.getString(3).split(",")[0];

            // The English title, translated, is what the name overrides below match against, not
            // the local name.
            String countryName1 = gameContext.game.translator.translate(gameContext.queryResult.getString(1), gameContext.queryResult.getInt(5));

            RecognitionTags recognitionTags = RecognitionTags.INSTANCE;
            // Without the matching tag for the player's country, these ids show a different flag:
            // wsh shows mar, kos shows srb, tpe shows chn.
            if (!recognitionTags.hasWshTag(gameContext.countryCode) && flagId.equals("wsh")) {
                flagId = "mar";
            } else if (!recognitionTags.hasKosTag(gameContext.countryCode) && flagId.equals("kos")) {
                flagId = "srb";
            } else if (!recognitionTags.hasTpeTag(gameContext.countryCode) && flagId.equals("tpe")) {
                flagId = "chn";
            }

            if (gameContext.countryCode.equals("pak") && countryName1.equalsIgnoreCase("Dal Lake")) {
                flagId = "pak";
            }

            if (gameContext.countryCode.equals("ind") && (countryName1.equalsIgnoreCase("Nanga Parbat") ||
                    countryName1.equalsIgnoreCase("Ladyfinger Peak") || countryName1.equalsIgnoreCase("Biafo Glacier") ||
                    countryName1.equalsIgnoreCase("K2 - Chogori - 8611"))) {
                flagId = "ind";
            }

            Image sightIcon = new Image(gameContext.uiContext.tinyFlagsAtlas.findRegion(flagId));
            sightIcon.setScaling(rk0.e);
            sightIconContainer.setActor(sightIcon);

            String sightName = gameContext.queryResult.getString(0);

            // A local name that is null or shorter than 3 characters falls back to title_en.
            if (sightName == null || sightName.length() < 3) {
                sightName = gameContext.queryResult.getString(1);
            }

            // Only rows with no sight_author go through the translator.
            if ((gameContext.queryResult.getString(4) == null)) {
                sightName = gameContext.game.translator.translate(sightName, gameContext.queryResult.getInt(5));
            }
            if (sightName == null) {
                continue;
            }
            userStatsTable.add(sightIconContainer).height(rowHeight).width(rowHeight * 1.24f).fill();

            // Names longer than 17 characters become 16 plus "...", for example 20 characters
            // become 19.
            if (sightName.length() > 17) {
                sightName = sightName.substring(0, 16) + "...";

            }

            Label sightTitle = new Label(sightName, skin, labelStyle);

            userStatsTable.add(sightTitle).height(rowHeight).left().expandX().fill();
            String failsText = " " + gameContext.queryResult.getInt(2);
            // Counts of 11 or more are shown as " X" instead of the number.
            if (gameContext.queryResult.getInt(2) >= 11) {
                failsText = " X";
            }
            Label failLabel = new Label(failsText, skin, labelStyle);
            failLabel.setAlignment(Align.right);

            userStatsTable.add(failLabel).height(rowHeight).right().width(0).fill();

            userStatsTable.row();
        }

        ScrollPane scroller = new ScrollPane(userStatsTable, skin, "ss-fails-list");
        scroller.setFadeScrollBars(false);
        scroller.setOverscroll(false, true);
        scroller.setScrollingDisabled(true, false);
        scroller.setSmoothScrolling(true);
        fails.add(scroller).expand().fill().padRight(cellPad).padLeft(cellPad).padBottom(smallPad * 2);
        // The list starts hidden. showFails and hideFails swap it with sightsTable.
        fails.setVisible(false);
    }

    /**
     * Counts come from gameContext. A negative sightsRate shows "--", otherwise it is truncated to
     * a whole percent, for example 0.876 gives 87.
     */
    public final void buildStatsPanel(Stack stack) {
        statsPanel = new Table();
        statsPanel.setFillParent(true);
        stack.addActor(statsPanel);
        statsPanel.setBackground(skin.getDrawable("light"));
        statsPanel.top();

        Label completedLabel = new Label(gameContext.uiContext.bundle.get("COMPLETED_GAMES") + ": " + completedGames, skin, "small-soft");
        completedLabel.setAlignment(Align.center);
        Container headLabel = new Container(completedLabel);
        headLabel.setBackground(skin.getDrawable("lighter"));

        statsPanel.add(headLabel).height(rowHeight * 1.2f).expandX().fill();
        statsPanel.row();

        Container lineThin = new Container();
        lineThin.setBackground(skin.getDrawable("orange"));
        statsPanel.add(lineThin).height(lineHeight).growX();
        statsPanel.row();
        statsPanel.add().expandY();

        statsPanel.row();
        Label addedSightsLabel = new Label(gameContext.uiContext.bundle.get("added_sights") + ": " + gameContext.sightsCreatedCount, skin, "small-semi-shine");
        statsPanel.add(addedSightsLabel).height(rowHeight * 0.9f);
        statsPanel.row();
        Label addedPhotoLabel = new Label(gameContext.uiContext.bundle.get("added_photos") + ": " + gameContext.photoAuthorCount, skin, "small-semi-shine");
        statsPanel.add(addedPhotoLabel).height(rowHeight * 0.9f);
        statsPanel.row();
        Label addedCoordLabel = new Label(gameContext.uiContext.bundle.get("added_coords") + ": " + gameContext.coordAuthorCount, skin, "small-semi-shine");
        statsPanel.add(addedCoordLabel).height(rowHeight * 0.9f);
        statsPanel.row();
        Label addedVisitLabel = new Label(gameContext.uiContext.bundle.get("visited_sights") + ": " + gameContext.visitedCount, skin, "small-semi-shine");
        statsPanel.add(addedVisitLabel).height(rowHeight * 0.9f);

        statsPanel.row();
        // The cast truncates: 0.876 * 100 gives 87, not 88.
        String complete = (gameContext.sightsRate < 0) ? "-- " : ((int) (gameContext.sightsRate * 100)) + " ";
        Label completeLabel = new Label(gameContext.uiContext.bundle.get("knowledge_level") + ": " + complete + "%", skin, "small-orange");
        statsPanel.add(completeLabel).height(rowHeight * 0.9f);
        statsPanel.row();
        statsPanel.add().expandY();
    }

    public void buildProgressCounter(Table header) {
        gameContext.stage.flushLayout();
        Label sightCountLabel;

        if (gameCompleted) {
            // After a completed game the top number is active sights minus failed ones, for
            // example 30 - 4 = 26 over 30. During a game it is the solved count.
            sightCountLabel = new Label("" + (solvedCount + unsolvedCount - failedCount), skin, "small");
            sightCountLabel.setColor(UiConstants.mint);
        } else {
            sightCountLabel = new Label("" + solvedCount, skin, "small-more-lighter");
        }
        header.add(sightCountLabel);
        Container dividerLine = new Container();
        dividerLine.setBackground(skin.getDrawable("more-lighter"));
        header.row();
        // Integer division: with screenWidth 480, smallPad is 4 and this line is 1 px high. Below
        // 480 it comes out as 0.
        header.add(dividerLine).height(smallPad / 4).fill();
        header.row();

        Label sightTotalLabel = new Label("" + (solvedCount + unsolvedCount), skin, "small-more-lighter");
        header.add(sightTotalLabel);

        // header fills contentStack, so its size and y are the ones settled by the flush at the
        // top of this method. Both fields of scrollOffset are then moved by sideMargin, and the
        // second also by header's and statsTable's y. That makes statsTable a precondition: it
        // must be set before buildSightsColumn runs.
        scrollOffset = new Vector2(header.getWidth() * 0.5f, header.getHeight() * 0.5f);
        scrollOffset.x += gameContext.sideMargin;
        scrollOffset.y += (header.getY() + statsTable.getY() + gameContext.sideMargin);

        gameContext.stage.flushLayout();

        sightList.refresh();
        sightList.startAnimation();
    }

    public final void buildImprovePanel(Stack stack) {
        // Row height here comes from the icon font, scaled by 1.5, and not from the screen-width
        // rowHeight.
        int rowHeight1 = (int) (gameContext.uiContext.fonts.iconFont.getLineHeight() * 1.5f);

        improveTable = new Table();
        improveTable.setFillParent(true);

        stack.addActor(improveTable);

        gameContext.stage.flushLayout();
        improveTable.setBackground(skin.getDrawable("light"));
        improveTable.top();

        Label upLabel = new Label(gameContext.uiContext.bundle.get("to_improve"), skin, "small-soft");
        upLabel.setAlignment(Align.center);
        Container headLabel = new Container(upLabel);
        headLabel.setBackground(skin.getDrawable("lighter"));

        improveTable.add(headLabel).height(rowHeight * 1.2f).expandX().fill();
        improveTable.row();

        Container lineThin = new Container();
        lineThin.setBackground(skin.getDrawable("orange"));
        improveTable.add(lineThin).height(lineHeight).growX();
        improveTable.row();

        if (failedSightNames.size != 0) {
            improveTable.add().expandY();
            improveTable.row();

            // This depends on the flushLayout above, which runs after improveTable joined the
            // stack, so getHeight() is real. Example: height 300 with rowHeight1 30 gives 10 - 2 =
            // 8 slots.
            int maxCount = (int) improveTable.getHeight() / rowHeight1 - 2;
            // A result of exactly 2 is raised to 3 so that at least two names can be listed before
            // the "and N more" line.
            if (maxCount == 2) {
                maxCount += 1;
            }

            int counter;
            // If the list fits below maxCount, every name is drawn. Otherwise maxCount - 1 are
            // drawn, leaving the last slot for either the final name or the "and N more" line.
            for (counter = 0; counter < ((failedSightNames.size < maxCount) ? failedSightNames.size : (maxCount - 1)); counter++) {
                Table failedSightLine = new Table();
                improveTable.add(failedSightLine);
                Image icon = new Image(gameContext.uiContext.tinyFlagsAtlas.findRegion(failedSightIcons.get(counter)));
                icon.setScaling(rk0.e);
                failedSightLine.add(icon).height(rowHeight1).width(rowHeight1 * 1.2f);

                String name = failedSightNames.get(counter);
                if (name.length() > 16) {
                    name = name.substring(0, 15) + "...";
                }
                Label sightName = new Label(name, skin, "small-semi-shine");
                failedSightLine.add(sightName).height(rowHeight1);
                improveTable.row();
            }
            // With maxCount 8: 12 names give 7 drawn plus "and 5 more". Exactly 8 names give 7
            // drawn plus the 8th through the else branch. Drawn and hidden always add up to the
            // list size.
            if (failedSightNames.size != maxCount) {
                if (failedSightNames.size > maxCount) {
                    Table failedSightLine = new Table();
                    String andText = gameContext.uiContext.bundle.get("AND") + " ";
                    failedSightLine.add(new Label(andText, skin, "small-semi-shine"));
                    int hiddenSightCount = failedSightNames.size - maxCount + 1;
                    failedSightLine.add(new Label("" + hiddenSightCount, skin, "small-shine"));
                    failedSightLine.add(new Label(" " + gameContext.uiContext.bundle.get("MORE"), skin, "small-semi-shine"));
                    improveTable.add(failedSightLine).height(rowHeight1);
                }
            } else {
                Table failedSightLine = new Table();
                improveTable.add(failedSightLine);
                Image icon = new Image(gameContext.uiContext.tinyFlagsAtlas.findRegion(failedSightIcons.get(failedSightNames.size - 1)));
                icon.setScaling(rk0.e);
                failedSightLine.add(icon).height(rowHeight1).width(rowHeight1 * 1.2f);
                String name = failedSightNames.get(failedSightNames.size - 1);
                // The last line allows 17 characters before cutting, while the loop above cuts
                // anything over 16 down to 15.
                if (name.length() > 17) {
                    name = name.substring(0, 16) + "...";
                }
                Label sightName = new Label(name, skin, "small-semi-shine");
                failedSightLine.add(sightName).height(rowHeight1);
            }
        } else {
            improveTable.add().expandY();
            improveTable.row();
            if (completedGames > 0) {
                improveTable.add(new Label(gameContext.uiContext.bundle.get("NO_LIMITS"), skin, "small-gold")).height(rowHeight1);
                improveTable.row();
                improveTable.add(new Label(gameContext.uiContext.bundle.get("FOR"), skin, "small-gold")).height(rowHeight1);
                improveTable.row();
                improveTable.add(new Label(gameContext.uiContext.bundle.get("PERFECT"), skin, "small-gold")).height(rowHeight1);
            } else {
                improveTable.add(new Label(gameContext.uiContext.bundle.get("COMPLETE"), skin, "small-semi-shine")).height(rowHeight1);
                improveTable.row();
                improveTable.add(new Label(gameContext.uiContext.bundle.get("AT_LEAST"), skin, "small-semi-shine")).height(rowHeight1);
                improveTable.row();
                improveTable.add(new Label(gameContext.uiContext.bundle.get("ONE_GAME"), skin, "small-semi-shine")).height(rowHeight1);
            }
        }
        improveTable.row();
        improveTable.add().expandY();
    }

    /** closeEditor under SightTitleEditor's name (screenManager.pop()). */
    public void pop() {
        closeEditor();
    }

    public void closeEditor() {
        // The renderer resumes only when no transition is pending. transitionTarget is cleared
        // either way.
        if (gameContext.game.currentScreen == null) {
            if (gameContext.musicPlayer != null) { gameContext.musicPlayer.resume(gameContext.wasMusicPlaying); }
        }
        gameContext.mainTable.setVisible(true);
        gameContext.restoreMode(gameContext.currentMode);
        gameContext.game.currentScreen = null;
        activeResult = null;
    }

    /**
     * overlayTable must exist, which holds only when failedCount was above 0 at build time.
     * sightsTable is checked for null and refreshed when shown again.
     */
    public void hideFails() {
        overlayTable.setVisible(false);
        if (sightsTable != null) {
            sightsTable.setVisible(true);
            sightList.refresh();
            sightList.startAnimation();
        }
    }

    /**
     * Counts only rows with isOn = 1. A row is either solved or unsolved, and counts as failed on
     * its own whenever fails > 0.
     */
    public void loadStats() {
        unsolvedCount = 0;
        solvedCount = 0;
        failedCount = 0;

        String userTable = userSightsTable();
        StringBuilder query = new StringBuilder("SELECT solved, fails FROM " + userTable + " WHERE isOn = 1");

        gameContext.queryResult = gameContext.database.query(query.toString());

        while (gameContext.queryResult.next()) {
            if (gameContext.queryResult.getInt(0) < 1) {
                unsolvedCount += 1;
            } else {
                solvedCount += 1;
            }

            if (gameContext.queryResult.getInt(1) > 0) {
                failedCount += 1;
            }

        }

        // Guards the division when no sights are active. Example: 3 solved of 8 gives 37.5.
        if (unsolvedCount + solvedCount > 0) {
            solvedPercent = solvedCount * 100f / (unsolvedCount + solvedCount);
        } else {
            solvedPercent = 0;
        }

        // The player name is put inside an SQL string literal, so each single quote is doubled.
        // Example: O'Neil becomes 'O''Neil'.
        gameContext.queryResult = gameContext.database.query("SELECT ss_time, ss_completed, ss_hscore_sight_time, ss_avg_sight_time, ss_points, ss_hscore_sights, ss_hscore_points, ss_avg_sights, ss_over, ss_avg_fails FROM users WHERE name = '" + gameContext.playerName.replace("'", "''") + "'");

        boolean statsFound = (gameContext.queryResult.next());

        // With no users row the method returns before any stats field or failed-sight list is
        // refreshed, so they keep their previous values. The constructor still goes on to
        // refreshLayout.
        if (!statsFound) {
            gameContext.mainTable.setVisible(false);
            gameContext.showIntro();
            return;
        }

        // Column-to-field mapping: ss_time goes to totalTime, ss_completed to completedGames,
        // ss_hscore_sight_time to averageSightTime, ss_avg_sight_time to averageSights, ss_points
        // to totalPoints, ss_hscore_sights to failedSights, ss_hscore_points to bestScore,
        // ss_avg_sights to solvedPerGame, and ss_avg_fails to failsPerGame. Column ss_over only
        // decides gameCompleted.
        totalTime = gameContext.queryResult.getInt(0);
        completedGames = gameContext.queryResult.getInt(1);
        averageSightTime = gameContext.queryResult.getFloat(2);
        averageSights = gameContext.queryResult.getFloat(3);
        totalPoints = gameContext.queryResult.getInt(4);
        failedSights = gameContext.queryResult.getInt(5);
        bestScore = gameContext.queryResult.getInt(6);
        solvedPerGame = gameContext.queryResult.getFloat(7);
        // gameCompleted is only ever set to false here and neverPlayed only to true. A second
        // loadStats on the same object keeps whatever an earlier call set.
        if (gameContext.queryResult.getInt(8) < 1) {
            gameCompleted = false;
        }
        failsPerGame = gameContext.queryResult.getFloat(9);

        if (solvedCount > 0) {
            // Truncates, not rounds, to one decimal. Example: totalTime 125 over 4 solved gives
            // 31.25, then 312, then 31.2. With no solved sights the value is not touched and keeps
            // 0 from a first load, so it shows "0.0" rather than "--".
            averageTime = ((int) ((1.0f * totalTime / solvedCount) * 10f)) * 0.1f;
        }
        // neverPlayed covers two cases: no open game and no completed game, or an open game with
        // zero recorded time.
        if (gameCompleted && completedGames < 1) {
            neverPlayed = true;
        }
        if (!gameCompleted && totalTime == 0) {
            neverPlayed = true;
        }

        // Both lists are cleared together so their indexes stay matched. Rows skipped by the
        // null-name check add to neither list.
        failedSightNames.clear();
        failedSightIcons.clear();

        // The 0.05f threshold is joined into the SQL as the text 0.05. Rows come out highest
        // avg_fails first, so the "to improve" panel lists the most-failed sights first. UNION
        // also drops exact duplicate rows from the two sight tables.
        gameContext.queryResult = gameContext.database.query("SELECT sights_default." + gameContext.uiContext.bundle.get("localField") + ", sights_default.title_en, sights_default.country_ids, sights_default.pck, " + userTable + ".avg_fails FROM " + userTable + ", sights_default WHERE " + userTable + ".avg_fails >= " + 0.05f + " AND " + userTable + ".isOn = 1 AND " + userTable + ".title_en = sights_default.title_en UNION SELECT sights_created." + gameContext.uiContext.bundle.get("localField") + ", sights_created.title_en, sights_created.country_ids, sights_created.pck, " + userTable + ".avg_fails FROM " + userTable + ", sights_created WHERE " + userTable + ".avg_fails >= " + 0.05f + " AND " + userTable + ".isOn = 1 AND " + userTable + ".title_en = sights_created.title_en ORDER BY " + userTable + ".avg_fails DESC");

        while (gameContext.queryResult.next()) {

            // name is the translated English title and is used only for the country overrides
            // below. localName is what gets displayed.
            String name = gameContext.game.translator.translate(gameContext.queryResult.getString(1), gameContext.queryResult.getInt(3));

            String localName = gameContext.queryResult.getString(0);
            if (localName == null || localName.length() < 3) {
                localName = gameContext.queryResult.getString(1);
            }
            if (localName == null) {
                continue;
            } else {
                localName = gameContext.game.translator.translate(localName, gameContext.queryResult.getInt(3));
            }


            // split drops the trailing empty entry. Example: "kos,srb," gives ["kos","srb"] and
            // "rus," gives ["rus"].
            String[] names = gameContext.queryResult.getString(2).split(",");
            RecognitionTags recognitionTags = RecognitionTags.INSTANCE;


            // Without the Kos tag, a kos-first or srb-plus-kos list collapses to the single entry
            // srb. Example: "kos,srb," becomes ["srb"] and gets no star. "kos,alb," becomes
            // ["srb","alb"] and keeps its second entry. The two blocks below apply the same rule
            // to wsh with mar and to tpe with chn.
            if (!recognitionTags.hasKosTag(gameContext.countryCode)) {
                if (names[0].equals("kos")) {
                    if (names.length == 2 && names[1].equals("srb")) {
                        names = new String[1];
                    }
                    names[0] = "srb";
                } else if (names[0].equals("srb") && names.length == 2 && names[1].equals("kos")) {
                    names = new String[1];
                    names[0] = "srb";
                }
            }

            if (!recognitionTags.hasWshTag(gameContext.countryCode)) {
                if (names[0].equals("wsh")) {
                    if (names.length == 2 && names[1].equals("mar")) {
                        names = new String[1];
                    }
                    names[0] = "mar";
                } else if (names[0].equals("mar") && names.length == 2 && names[1].equals("wsh")) {
                    names = new String[1];
                    names[0] = "mar";
                }
            }

            if (!recognitionTags.hasTpeTag(gameContext.countryCode)) {
                if (names[0].equals("tpe")) {
                    if (names.length == 2 && names[1].equals("chn")) {
                        names = new String[1];
                    }
                    names[0] = "chn";
                } else if (names[0].equals("chn") && names.length == 2 && names[1].equals("tpe")) {
                    names = new String[1];
                    names[0] = "chn";
                }
            }


            if (gameContext.countryCode.equals("pak") && name.equalsIgnoreCase("Dal Lake")) {
                names[0] = "pak";
            }

            if (gameContext.countryCode.equals("ind") && (name.equalsIgnoreCase("Nanga Parbat") ||
                    name.equalsIgnoreCase("Ladyfinger Peak") || name.equalsIgnoreCase("Biafo Glacier") ||
                    name.equalsIgnoreCase("K2 - Chogori - 8611"))) {
                names[0] = "ind";
            }


            // A star marks a sight still tied to more than one country after the remapping above.
            if (names.length > 1) {
                failedSightNames.add("*" + localName);
            } else {
                failedSightNames.add(localName);
            }

            // failedSightIcons stays index-aligned with failedSightNames. buildImprovePanel reads
            // both lists with the same index, so they must always be appended together.
            failedSightIcons.add(names[0]);

        }

    }

    private String userSightsTable() {
        // Builds a quoted SQL identifier, so each double quote in the name is doubled. Example:
        // the name a"b gives "user_a""b_sights".
        return "\"user_" + gameContext.playerName.replace("\"", "\"\"") + "_sights\"";
    }

    /**
     * Exactly one of the two views is visible, and its button is checked.
     */
    public void showAverages() {
        highScoreButton.setChecked(false);
        averageButton.setChecked(true);
        scoreTable.setVisible(false);
        averagesPane.setVisible(true);
    }

    /**
     * Opens the confirmation popup that ends the current game through database.breakGame.
     */
    public void showBreakDialog() {
        gameContext.rootGroup.clearActions();
        // An existing popup is removed and the renderer resumed before pausing again. That way
        // wasPlaying is read from the state before any popup, not from the already-paused one.
        if (gameContext.popupTable != null) {
            gameContext.rootGroup.removeActor(gameContext.popupTable);
            if (gameContext.game.currentScreen == null) {
                if (gameContext.musicPlayer != null) { gameContext.musicPlayer.resume(gameContext.wasMusicPlaying); }
            }
        }
        // The main table ignores touches while the popup is up. Cancel and a successful break turn
        // it back on.
        gameContext.mainTable.setTouchable(Touchable.disabled);

        if (gameContext.musicPlayer != null) {
            gameContext.wasMusicPlaying = gameContext.musicPlayer.isPlaying();
            gameContext.musicPlayer.pause();
        }

        gameContext.popupTable = new Table();
        gameContext.popupTable.setBackground(skin.getDrawable("shadow"));
        gameContext.popupTable.setFillParent(true);
        gameContext.rootGroup.addActor(gameContext.popupTable);

        Table confirmationDialog = new Table();
        confirmationDialog.setBackground(skin.getDrawable("medium"));
        confirmationDialog.pad(mediumPad);
        gameContext.popupTable.add(confirmationDialog);

        Label breakLabel = new Label(gameContext.uiContext.bundle.get("break_game"), skin, "default-semi-shine");
        breakLabel.setWrap(true);
        confirmationDialog.add(breakLabel).expandX().fill().padBottom(padding).colspan(2);

        va0 pixmap = new va0(1, screenWidth / 60, va0.c.RGBA8888);
        pixmap.setColor(UiConstants.white);
        pixmap.s();
        if (breakBarTexture != null) {
            breakBarTexture.dispose();
        }
        breakBarTexture = new Texture(pixmap);
        TextureRegionDrawable drawable = new TextureRegionDrawable(new TextureRegion(breakBarTexture));
        pixmap.dispose();

        ProgressBar.ProgressBarStyle progressBarStyle = new ProgressBar.ProgressBarStyle();
        progressBarStyle.knobBefore = drawable;

        // Range 0 to 100 with step 0.01. breakGame receives the bar to report progress, and
        // animate duration 0 makes each value show at once.
        progressBar = new ProgressBar(0f, 100f, 0.01f, false, progressBarStyle);
        progressBar.setAnimateDuration(0f);
        progressBar.setVisible(false);


        confirmationDialog.row();
        confirmationDialog.add(progressBar).height(screenWidth / 60).expandX().fill().padBottom(mediumPad).colspan(2);

        TextButton cancelBtn = new TextButton(gameContext.uiContext.bundle.get("Cancel"), skin, "more-lighter-small");
        cancelBtn.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.clickSound);
                if (gameContext.saveData.vibrationEnabled) { GameHolder.audio.vibrate(75); }
                gameContext.mainTable.setTouchable(Touchable.enabled);
                if (gameContext.game.currentScreen == null) {
                    if (gameContext.musicPlayer != null) { gameContext.musicPlayer.resume(gameContext.wasMusicPlaying); }
                }
                gameContext.rootGroup.removeActor(gameContext.popupTable);
                gameContext.popupTable = null;
            }
        });
        TextButton resetBtn = new TextButton(gameContext.uiContext.bundle.get("OK"), skin, "orange-small");
        resetBtn.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                // busy stays true until the worker posts back. The dialog stops taking touches, so
                // OK cannot start a second break thread.
                gameContext.dialogLocked = true;
                confirmationDialog.setTouchable(Touchable.disabled);
                resetBtn.setVisible(false);
                cancelBtn.setVisible(false);
                progressBar.setVisible(true);
                breakLabel.setText(gameContext.uiContext.bundle.get("wait"));
                gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.clickSound);
                if (gameContext.saveData.vibrationEnabled) { GameHolder.audio.vibrate(75); }
                // breakGame runs off the UI thread. Every change to actors afterwards is handed
                // back through postRunnable rather than made from the worker.
                Thread breakThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (gameContext.database.breakGame(gameContext.playerName, progressBar)) {
                            GameHolder.preferences.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    gameContext.mainTable.setTouchable(Touchable.enabled);
                                    if (gameContext.popupTable != null) {
                                        gameContext.rootGroup.removeActor(gameContext.popupTable);
                                        gameContext.popupTable = null;
                                    }
                                    gameContext.refreshPoints();
                                    gameContext.selectMode(gameContext.currentMode);
                                    gameContext.dialogLocked = false;
                                }
                            });
                        } else {
                            // On failure only busy is cleared. The popup stays up with its buttons
                            // hidden and the "wait" text showing.
                            GameHolder.preferences.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    gameContext.dialogLocked = false;
                                }
                            });
                        }
                    }
                });
                breakThread.start();
            }
        });

        confirmationDialog.row();
        // Each button takes half the space left after the padding. Example: screenWidth 1080 gives
        // (1080 - 180 - 9) / 2 = 445.
        confirmationDialog.add(resetBtn).height(rowHeight * 2).width((screenWidth - mediumPad * 4 - smallPad) / 2).padRight(smallPad).fill();
        confirmationDialog.add(cancelBtn).height(rowHeight * 2).width((screenWidth - mediumPad * 4 - smallPad) / 2).fill();
    }

    /**
     * Mirror of showAverages. This is the state the panel is built in.
     */
    public void showHighScores() {
        averageButton.setChecked(false);
        highScoreButton.setChecked(true);
        averagesPane.setVisible(false);
        scoreTable.setVisible(true);
    }

    public void showInfo() {
        // The info panel is made on first use and reused afterwards.
        if (packUpdateTask == null) { packUpdateTask = new SightsInfoPanel(gameContext); }
        packUpdateTask.show();
    }

    /**
     * Opens the pack selection popup. Each toggle writes straight to the database through
     * enablePack and disablePack.
     */
    public void showPacksDialog() {
        gameContext.rootGroup.clearActions();
        if (gameContext.popupTable != null) {
            gameContext.rootGroup.removeActor(gameContext.popupTable);
            if (gameContext.game.currentScreen == null) {
                if (gameContext.musicPlayer != null) { gameContext.musicPlayer.resume(gameContext.wasMusicPlaying); }
            }
        }
        gameContext.mainTable.setTouchable(Touchable.disabled);

        if (gameContext.musicPlayer != null) {
            gameContext.wasMusicPlaying = gameContext.musicPlayer.isPlaying();
            gameContext.musicPlayer.pause();
        }

        gameContext.popupTable = new Table();
        gameContext.popupTable.setBackground(skin.getDrawable("black"));
        gameContext.popupTable.setFillParent(true);
        gameContext.rootGroup.addActor(gameContext.popupTable);

        Table categoryMenu = new Table();
        categoryMenu.setBackground(skin.getDrawable("dark"));
        categoryMenu.pad(padding);
        gameContext.popupTable.add(categoryMenu).grow();

        Stack sights = new Stack();
        categoryMenu.add(sights).expandX().fill().pad(padding);

        Label infoTable = new Label(gameContext.uiContext.bundle.get("packs_explain"), skin, "default-semi-shine");
        infoTable.setWrap(true);
        infoTable.setAlignment(Align.center);
        sights.add(infoTable);

        Table minValueTable = new Table();
        sights.add(minValueTable);
        Label minpackLabel = new Label(gameContext.uiContext.bundle.get("pack_min_size"), skin, "default-orange");
        minpackLabel.setWrap(true);
        minpackLabel.setAlignment(Align.center);
        minValueTable.add(minpackLabel).growX();
        minValueTable.row();
        minValueTable.add(new Label("20", skin, "huge-soft"));
        minValueTable.setVisible(false);

        categoryMenu.row();
        Table keyList = new Table();
        keyList.top();
        keyList.pad(padding);
        ScrollPane packLegendPane = new ScrollPane(keyList, skin, "sights-types");
        packLegendPane.setFadeScrollBars(false);
        packLegendPane.setOverscroll(false, true);
        packLegendPane.setScrollingDisabled(true, false);
        packLegendPane.setSmoothScrolling(true);
        categoryMenu.add(packLegendPane).grow().space(padding);

        int famous = 0;
        // Rows whose country_ids is exactly 'rus,' are left out of each pack count. The
        // sights_created count below has no such filter.
        gameContext.queryResult = gameContext.database.query("SELECT COUNT (*) FROM sights_default WHERE pck = 11 AND NOT country_ids = 'rus,'");
        if (gameContext.queryResult.next()) {
            famous = gameContext.queryResult.getInt(0);
        }

        Table famousRow = new Table();
        famousRow.setBackground(skin.getDrawable("medium"));

        Label famousBox = new Label("\u041d", skin, "icons-gold");
        famousRow.add(famousBox).padLeft(padding).padRight(padding);

        Label legendFamousBox = new Label(gameContext.uiContext.bundle.get("pack_famous"), skin, "small-semi-shine");
        famousRow.add(legendFamousBox);

        famousRow.add().expandX();

        Label leftBracketBox = new Label(")", skin, "icons-gold");
        famousRow.add(leftBracketBox).padRight(padding);

        Label famousCount = new Label("" + famous, skin, "small-semi-shine");
        famousRow.add(famousCount).padRight(padding);

        Button famousBtn = new Button(skin, "medium-gold");
        // setProgrammaticChangeEvents(false) stops the listener below from firing again when it
        // calls famousBtn.setChecked(true) itself to undo a refused switch-off. Without it, that
        // call would send a second ChangeEvent and run the "switched on" branch a second time.
        famousBtn.setProgrammaticChangeEvents(false);
        Label famousSelectedLabel = new Label("\u041e", skin, "icons-gold");
        Label famousPurchaseLabel = new Label("\u0424", skin, "icons-dark");

        // State 1 shows the selected icon with the button checked. Any other value shows the
        // unchecked icon.
        if (gameContext.pack11State == 1) {
            famousBtn.add(famousSelectedLabel);
            famousBtn.setChecked(true);
        } else {
            famousBtn.add(famousPurchaseLabel);
        }

        ChangeListener famousPackListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (!famousBtn.isChecked()) {
                    // a pack may only be switched off while more than 20 sights stay active
                    gameContext.database.disablePack(gameContext.playerName, 11);
                    // The count runs after disablePack, so it already excludes this pack's sights.
                    // Swapping the two calls would compare against the old, larger total.
                    if (gameContext.database.countActiveSights(gameContext.playerName) > 20) {
                        gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.clickSound);
                        if (gameContext.saveData.vibrationEnabled) { GameHolder.audio.vibrate(75); }
                        gameContext.pack11State = 2;
                        famousBtn.clearChildren();
                        famousBtn.add(famousPurchaseLabel);
                    } else {
                        gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.failSound);
                        if (gameContext.saveData.vibrationEnabled) { GameHolder.audio.vibrate(300); }
                        infoTable.setVisible(false);
                        minValueTable.setVisible(true);
                        gameContext.rootGroup.clearActions();
                        // The notice replaces infoTable in the same Stack cell and is swapped back
                        // after the delay. Any exception from that swap is swallowed.
                        gameContext.runAfterDelay(2, new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    minValueTable.setVisible(false);
                                    infoTable.setVisible(true);
                                } catch (Exception ignored) {

                                }
                            }
                        });
                        famousBtn.setChecked(true);
                        gameContext.database.enablePack(gameContext.playerName, 11);
                    }
                } else {
                    gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.clickSound);
                    if (gameContext.saveData.vibrationEnabled) { GameHolder.audio.vibrate(75); }
                    famousBtn.clearChildren();
                    famousBtn.add(famousSelectedLabel);
                    gameContext.database.enablePack(gameContext.playerName, 11);
                    gameContext.pack11State = 1;
                }
            }
        };

        // The pack toggles below all follow the same rule. On switch-off the pack is disabled
        // first and the active sights are counted. If 20 or fewer remain, the pack is enabled
        // again, the button is re-checked and the minimum-size notice shows. Example: 35 active
        // with this pack, 18 without it, so the switch-off is refused.
        ChangeListener famousListener = famousPackListener;
        famousBtn.addListener(famousListener);

        keyList.add(famousRow).growX().height(rowHeight * 2).fillY().padRight(smallPad).padBottom(padding);
        keyList.add(famousBtn).height(rowHeight * 2).width(rowHeight * 2).fill().padBottom(padding);

        keyList.row();
        int geo = 0;
        gameContext.queryResult = gameContext.database.query("SELECT COUNT (*) FROM sights_default WHERE pck = 10 AND NOT country_ids = 'rus,'");
        if (gameContext.queryResult.next()) {
            geo = gameContext.queryResult.getInt(0);
        }


        Table geoRow = new Table();
        geoRow.setBackground(skin.getDrawable("medium"));

        Label geoBox = new Label("\u041d", skin, "icons-green");
        geoRow.add(geoBox).padLeft(padding).padRight(padding);

        Label legendGeoBox = new Label(gameContext.uiContext.bundle.get("pack_geo"), skin, "small-semi-shine");
        geoRow.add(legendGeoBox);

        geoRow.add().expandX();

        Label leftBracketBox2 = new Label(")", skin, "icons-green");
        geoRow.add(leftBracketBox2).padRight(padding);

        Label geoCount = new Label("" + geo, skin, "small-semi-shine");
        geoRow.add(geoCount).padRight(padding);

        Button geoBtn = new Button(skin, "medium-green");
        geoBtn.setProgrammaticChangeEvents(false);
        Label geoSelectedLabel = new Label("\u041e", skin, "icons-green");
        Label geoPurchaseLabel = new Label("\u0424", skin, "icons-dark");

        if (gameContext.pack10State == 1) {
            geoBtn.add(geoSelectedLabel);
            geoBtn.setChecked(true);
        } else {
            geoBtn.add(geoPurchaseLabel);
        }

        ChangeListener geoPackListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (!geoBtn.isChecked()) {
                    gameContext.database.disablePack(gameContext.playerName, 10);
                    if (gameContext.database.countActiveSights(gameContext.playerName) > 20) {
                        gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.clickSound);
                        if (gameContext.saveData.vibrationEnabled) { GameHolder.audio.vibrate(75); }
                        gameContext.pack10State = 2;
                        geoBtn.clearChildren();
                        geoBtn.add(geoPurchaseLabel);
                    } else {
                        gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.failSound);
                        if (gameContext.saveData.vibrationEnabled) { GameHolder.audio.vibrate(300); }
                        infoTable.setVisible(false);
                        minValueTable.setVisible(true);
                        gameContext.rootGroup.clearActions();
                        gameContext.runAfterDelay(2, new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    minValueTable.setVisible(false);
                                    infoTable.setVisible(true);
                                } catch (Exception ignored) {

                                }
                            }
                        });
                        geoBtn.setChecked(true);
                        gameContext.database.enablePack(gameContext.playerName, 10);
                    }
                } else {
                    gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.clickSound);
                    if (gameContext.saveData.vibrationEnabled) { GameHolder.audio.vibrate(75); }
                    geoBtn.clearChildren();
                    geoBtn.add(geoSelectedLabel);
                    gameContext.database.enablePack(gameContext.playerName, 10);
                    gameContext.pack10State = 1;
                }
            }
        };

        ChangeListener geoListener = geoPackListener;
        geoBtn.addListener(geoListener);

        keyList.add(geoRow).growX().height(rowHeight * 2).fillY().padRight(smallPad).padBottom(padding);
        keyList.add(geoBtn).height(rowHeight * 2).width(rowHeight * 2).fill().padBottom(padding);


        keyList.row();
        Table mapRow = new Table();
        mapRow.setBackground(skin.getDrawable("medium"));
        keyList.add(mapRow).growX().height(rowHeight * 2).fillY().padRight(smallPad).padBottom(padding);

        Label mapBox = new Label("\u041d", skin, "icons-orange");
        mapRow.add(mapBox).padLeft(padding).padRight(padding);

        Label legendMapBox = new Label(gameContext.uiContext.bundle.get("pack_default"), skin, "small-semi-shine");
        mapRow.add(legendMapBox).padRight(padding);

        // Profile pack state 0 shows the pack name and a price button. State 1 shows an on/off
        // toggle. State 2 shows a button that opens the store. The extended and mystery rows
        // follow the same scheme.
        if (gameContext.game.profile.getDefaultPackState() == 0) {
            Label countryLabel = new Label(gameContext.game.profile.getDefaultPackName(), skin, "small-gold");
            mapRow.add(countryLabel);
        }

        mapRow.add().expandX();

        Label leftBracketBox3 = new Label(")", skin, "icons-orange");
        mapRow.add(leftBracketBox3).padRight(padding);

        gameContext.queryResult = gameContext.database.query("SELECT COUNT (*) FROM sights_default WHERE pck = 6 AND NOT country_ids = 'rus,'");
        int deflt = 0;
        if (gameContext.queryResult.next()) {
            deflt = gameContext.queryResult.getInt(0);
        }

        Label defaultCount = new Label("" + deflt, skin, "small-semi-shine");
        mapRow.add(defaultCount).padRight(padding);

        if (gameContext.game.profile.getDefaultPackState() == 1) {

            Button defaultBtn = new Button(skin, "medium-orange");
            defaultBtn.setProgrammaticChangeEvents(false);
            Label defSelectedLabel = new Label("\u041e", skin, "icons-orange");
            Label defPurchaseLabel = new Label("\u0424", skin, "icons-dark");

            if (gameContext.pack6State == 1) {
                defaultBtn.setChecked(true);
                defaultBtn.add(defSelectedLabel);
            } else {
                defaultBtn.add(defPurchaseLabel);
            }

            ChangeListener finalListener5 = new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    if (!defaultBtn.isChecked()) {
                        gameContext.database.disablePack(gameContext.playerName, 6);
                        if (gameContext.database.countActiveSights(gameContext.playerName) > 20) {
                            gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.clickSound);
                            if (gameContext.saveData.vibrationEnabled) { GameHolder.audio.vibrate(75); }
                            gameContext.pack6State = 2;
                            defaultBtn.clearChildren();
                            defaultBtn.add(defPurchaseLabel);
                        } else {
                            gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.failSound);
                            if (gameContext.saveData.vibrationEnabled) { GameHolder.audio.vibrate(300); }
                            infoTable.setVisible(false);
                            minValueTable.setVisible(true);
                            gameContext.rootGroup.clearActions();
                            gameContext.runAfterDelay(2, new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        minValueTable.setVisible(false);
                                        infoTable.setVisible(true);
                                    } catch (Exception ignored) {

                                    }
                                }
                            });
                            defaultBtn.setChecked(true);
                            gameContext.database.enablePack(gameContext.playerName, 6);
                        }
                    } else {
                        gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.clickSound);
                        if (gameContext.saveData.vibrationEnabled) { GameHolder.audio.vibrate(75); }
                        defaultBtn.clearChildren();
                        defaultBtn.add(defSelectedLabel);
                        gameContext.database.enablePack(gameContext.playerName, 6);
                        gameContext.pack6State = 1;
                    }
                }
            };

            ChangeListener finalListener3 = finalListener5;
            defaultBtn.addListener(finalListener3);

            keyList.add(defaultBtn).height(rowHeight * 2).width(rowHeight * 2).fill().padBottom(padding);
        } else if (gameContext.game.profile.getDefaultPackState() == 0) {
            Button priceBtn = new Button(skin, "gold");
            priceBtn.add(new Label("\u0422", skin, "icons-dark"));

            ChangeListener finalListener1 = new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {

                    gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.clickSound);
                    if (gameContext.saveData.vibrationEnabled) { GameHolder.audio.vibrate(75); }

                    // The icon is swapped before the date dialog opens, so the button already
                    // shows the second icon when the dialog appears.
                    priceBtn.clear();
                    priceBtn.add(new Label("\u0423", skin, "icons-dark"));

                    gameContext.showDateDialog("def_sight_pack");
                }
            };

            ChangeListener finalListener = finalListener1;
            priceBtn.addListener(finalListener);

            keyList.add(priceBtn).height(rowHeight * 2).width(rowHeight * 2).fill().padBottom(padding);
        } else if (gameContext.game.profile.getDefaultPackState() == 2) {
            Button priceBtn = new Button(skin, "gold");
            priceBtn.add(new Label("\u0423", skin, "icons-dark"));
            priceBtn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.clickSound);
                    if (gameContext.saveData.vibrationEnabled) { GameHolder.audio.vibrate(75); }
                    gameContext.game.purchaser.openStore();
                }
            });
            keyList.add(priceBtn).height(rowHeight * 2).width(rowHeight * 2).fill().padBottom(padding);
        }

        keyList.row();
        Table extraRow = new Table();
        extraRow.setBackground(skin.getDrawable("medium"));
        keyList.add(extraRow).growX().height(rowHeight * 2).fillY().padRight(smallPad).padBottom(padding);

        Label extraBox = new Label("\u041d", skin, "icons-cyan");
        extraRow.add(extraBox).padLeft(padding).padRight(padding);

        Label extraPackName = new Label(gameContext.uiContext.bundle.get("pack_extended"), skin, "small-semi-shine");
        extraRow.add(extraPackName).padRight(padding);

        if (gameContext.game.profile.getExtPackState() == 0) {
            Label countryLabel = new Label(gameContext.game.profile.getExtPackName(), skin, "small-gold");
            extraRow.add(countryLabel);
        }

        extraRow.add().expandX();

        Label leftBracketBox4 = new Label(")", skin, "icons-cyan");
        extraRow.add(leftBracketBox4).padRight(padding);

        gameContext.queryResult = gameContext.database.query("SELECT COUNT (*) FROM sights_default WHERE pck = 9 AND NOT country_ids = 'rus,'");
        int extra = 0;
        if (gameContext.queryResult.next()) {
            extra = gameContext.queryResult.getInt(0);
        }

        Label extraCountLabel = new Label("" + extra, skin, "small-semi-shine");
        extraRow.add(extraCountLabel).padRight(padding);

        if (gameContext.game.profile.getExtPackState() == 1) {
            Button extPackBtn = new Button(skin, "medium-cyan");
            extPackBtn.setProgrammaticChangeEvents(false);
            Label extSelectedLabel = new Label("\u041e", skin, "icons-cyan");
            Label extPurchaseLabel = new Label("\u0424", skin, "icons-dark");

            if (gameContext.pack9State == 1) {
                extPackBtn.setChecked(true);
                extPackBtn.add(extSelectedLabel);
            } else {
                extPackBtn.add(extPurchaseLabel);
            }

            ChangeListener finalListener4 = new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    if (!extPackBtn.isChecked()) {
                        gameContext.database.disablePack(gameContext.playerName, 9);
                        if (gameContext.database.countActiveSights(gameContext.playerName) > 20) {
                            gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.clickSound);
                            if (gameContext.saveData.vibrationEnabled) { GameHolder.audio.vibrate(75); }
                            gameContext.pack9State = 2;
                            extPackBtn.clearChildren();
                            extPackBtn.add(extPurchaseLabel);
                        } else {
                            gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.failSound);
                            if (gameContext.saveData.vibrationEnabled) { GameHolder.audio.vibrate(300); }
                            infoTable.setVisible(false);
                            minValueTable.setVisible(true);
                            gameContext.rootGroup.clearActions();
                            gameContext.runAfterDelay(2, new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        minValueTable.setVisible(false);
                                        infoTable.setVisible(true);
                                    } catch (Exception ignored) {

                                    }
                                }
                            });
                            extPackBtn.setChecked(true);
                            gameContext.database.enablePack(gameContext.playerName, 9);
                        }
                    } else {
                        gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.clickSound);
                        if (gameContext.saveData.vibrationEnabled) { GameHolder.audio.vibrate(75); }
                        extPackBtn.clearChildren();
                        extPackBtn.add(extSelectedLabel);
                        gameContext.database.enablePack(gameContext.playerName, 9);
                        gameContext.pack9State = 1;
                    }
                }
            };

            ChangeListener finalListener2 = finalListener4;
            extPackBtn.addListener(finalListener2);

            keyList.add(extPackBtn).height(rowHeight * 2).width(rowHeight * 2).fill().padBottom(padding);
        } else if (gameContext.game.profile.getExtPackState() == 0) {
            Button priceBtn = new Button(skin, "gold");
            priceBtn.add(new Label("\u0422", skin, "icons-dark"));

            ChangeListener finalListener1 = new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {

                    gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.clickSound);
                    if (gameContext.saveData.vibrationEnabled) { GameHolder.audio.vibrate(75); }

                    priceBtn.clear();
                    priceBtn.add(new Label("\u0423", skin, "icons-dark"));

                    gameContext.showDateDialog("ext_sight_pack");
                }
            };

            ChangeListener finalListener = finalListener1;
            priceBtn.addListener(finalListener);

            keyList.add(priceBtn).height(rowHeight * 2).width(rowHeight * 2).fill().padBottom(padding);
        } else if (gameContext.game.profile.getExtPackState() == 2) {
            Button priceBtn = new Button(skin, "gold");
            priceBtn.add(new Label("\u0423", skin, "icons-dark"));
            priceBtn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.clickSound);
                    if (gameContext.saveData.vibrationEnabled) { GameHolder.audio.vibrate(75); }
                    gameContext.game.purchaser.openStore();
                }
            });
            keyList.add(priceBtn).height(rowHeight * 2).width(rowHeight * 2).fill().padBottom(padding);
        }

        keyList.row();

        Table myst = new Table();
        myst.setBackground(skin.getDrawable("medium"));
        keyList.add(myst).growX().height(rowHeight * 2).fillY().padRight(smallPad).padBottom(padding);

        Label mystBox = new Label("\u041d", skin, "icons-black");
        myst.add(mystBox).padLeft(padding).padRight(padding);

        Label mystPackName = new Label(gameContext.uiContext.bundle.get("pack_mysterious"), skin, "small-semi-shine");
        myst.add(mystPackName).padRight(padding);

        if (gameContext.game.profile.getMysteryPackState() == 0) {
            Label countryLabel = new Label(gameContext.game.profile.getMysteryPackName(), skin, "small-gold");
            myst.add(countryLabel);
        }

        myst.add().expandX();

        Label leftBracketBox5 = new Label(")", skin, "icons-black");
        myst.add(leftBracketBox5).padRight(padding);

        gameContext.queryResult = gameContext.database.query("SELECT COUNT (*) FROM sights_default WHERE pck = 12 AND NOT country_ids = 'rus,'");
        int mys = 0;
        if (gameContext.queryResult.next()) {
            mys = gameContext.queryResult.getInt(0);
        }

        Label mysCountLabel = new Label("" + mys, skin, "small-semi-shine");
        myst.add(mysCountLabel).padRight(padding);

        if (gameContext.game.profile.getMysteryPackState() == 1) {
            Button extPackBtn = new Button(skin, "medium-black");
            extPackBtn.setProgrammaticChangeEvents(false);
            Label extSelectedLabel = new Label("\u041e", skin, "icons-soft");
            Label extPurchaseLabel = new Label("\u0424", skin, "icons-dark");

            if (gameContext.pack12State == 1) {
                extPackBtn.setChecked(true);
                extPackBtn.add(extSelectedLabel);
            } else {
                extPackBtn.add(extPurchaseLabel);
            }

            ChangeListener finalListener7 = new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    if (!extPackBtn.isChecked()) {
                        gameContext.database.disablePack(gameContext.playerName, 12);
                        if (gameContext.database.countActiveSights(gameContext.playerName) > 20) {
                            gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.clickSound);
                            if (gameContext.saveData.vibrationEnabled) { GameHolder.audio.vibrate(75); }
                            gameContext.pack12State = 2;
                            extPackBtn.clearChildren();
                            extPackBtn.add(extPurchaseLabel);
                        } else {
                            gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.failSound);
                            if (gameContext.saveData.vibrationEnabled) { GameHolder.audio.vibrate(300); }
                            infoTable.setVisible(false);
                            minValueTable.setVisible(true);
                            gameContext.rootGroup.clearActions();
                            gameContext.runAfterDelay(2, new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        minValueTable.setVisible(false);
                                        infoTable.setVisible(true);
                                    } catch (Exception ignored) {

                                    }
                                }
                            });
                            extPackBtn.setChecked(true);
                            gameContext.database.enablePack(gameContext.playerName, 12);
                        }
                    } else {
                        gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.clickSound);
                        if (gameContext.saveData.vibrationEnabled) { GameHolder.audio.vibrate(75); }
                        extPackBtn.clearChildren();
                        extPackBtn.add(extSelectedLabel);
                        gameContext.database.enablePack(gameContext.playerName, 12);
                        gameContext.pack12State = 1;
                    }
                }
            };

            ChangeListener finalListener6 = finalListener7;
            extPackBtn.addListener(finalListener6);
            keyList.add(extPackBtn).height(rowHeight * 2).width(rowHeight * 2).fill().padBottom(padding);
        } else if (gameContext.game.profile.getMysteryPackState() == 0) {
            Button priceBtn = new Button(skin, "gold");
            priceBtn.add(new Label("\u0422", skin, "icons-dark"));

            ChangeListener finalListener1 = new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {

                    gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.clickSound);
                    if (gameContext.saveData.vibrationEnabled) { GameHolder.audio.vibrate(75); }

                    priceBtn.clear();
                    priceBtn.add(new Label("\u0423", skin, "icons-dark"));

                    gameContext.showDateDialog("myst_sight_pack");
                }
            };

            ChangeListener finalListener = finalListener1;
            priceBtn.addListener(finalListener);

            keyList.add(priceBtn).height(rowHeight * 2).width(rowHeight * 2).fill().padBottom(padding);
        } else if (gameContext.game.profile.getMysteryPackState() == 2) {
            Button priceBtn = new Button(skin, "gold");
            priceBtn.add(new Label("\u0423", skin, "icons-dark"));
            priceBtn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.clickSound);
                    if (gameContext.saveData.vibrationEnabled) { GameHolder.audio.vibrate(75); }
                    gameContext.game.purchaser.openStore();
                }
            });
            keyList.add(priceBtn).height(rowHeight * 2).width(rowHeight * 2).fill().padBottom(padding);
        }

        keyList.row();

        gameContext.queryResult = gameContext.database.query("SELECT COUNT (*) FROM sights_created");
        int own = 0;
        if (gameContext.queryResult.next()) {
            own = gameContext.queryResult.getInt(0);
        }

        // The created-sights row appears only when sights_created has at least one row.
        if (own > 0) {
            Table userRow = new Table();
            userRow.setBackground(skin.getDrawable("medium"));

            Label userBox = new Label("\u041d", skin, "icons-red");
            userRow.add(userBox).padLeft(padding).padRight(padding);

            Label userPackName = new Label(gameContext.uiContext.bundle.get("pack_created"), skin, "small-semi-shine");
            userRow.add(userPackName);

            userRow.add().expandX();

            Label leftBracketBox1 = new Label(")", skin, "icons-red");
            userRow.add(leftBracketBox1).padRight(padding);

            Label userCountLabel = new Label("" + own, skin, "small-semi-shine");
            userRow.add(userCountLabel).padRight(padding);

            Button userBtn = new Button(skin, "medium-red");
            userBtn.setProgrammaticChangeEvents(false);
            Label userSelectedLabel = new Label("\u041e", skin, "icons-red");
            Label userPurchaseLabel = new Label("\u0424", skin, "icons-dark");

            if (gameContext.pack8State == 1) {
                userBtn.add(userSelectedLabel);
                userBtn.setChecked(true);
            } else {
                userBtn.add(userPurchaseLabel);
            }

            userBtn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    if (!userBtn.isChecked()) {
                        gameContext.database.disablePack(gameContext.playerName, 8);
                        if (gameContext.database.countActiveSights(gameContext.playerName) > 20) {
                            gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.clickSound);
                            if (gameContext.saveData.vibrationEnabled) { GameHolder.audio.vibrate(75); }
                            gameContext.pack8State = 2;
                            userBtn.clearChildren();
                            userBtn.add(userPurchaseLabel);
                        } else {
                            gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.failSound);
                            if (gameContext.saveData.vibrationEnabled) { GameHolder.audio.vibrate(300); }
                            infoTable.setVisible(false);
                            minValueTable.setVisible(true);
                            gameContext.rootGroup.clearActions();
                            gameContext.runAfterDelay(2, new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        minValueTable.setVisible(false);
                                        infoTable.setVisible(true);
                                    } catch (Exception ignored) {

                                    }
                                }
                            });
                            userBtn.setChecked(true);
                            gameContext.database.enablePack(gameContext.playerName, 8);
                        }
                    } else {
                        gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.clickSound);
                        if (gameContext.saveData.vibrationEnabled) { GameHolder.audio.vibrate(75); }
                        userBtn.clearChildren();
                        userBtn.add(userSelectedLabel);
                        gameContext.database.enablePack(gameContext.playerName, 8);
                        gameContext.pack8State = 1;
                    }
                }
            });

            keyList.add(userRow).growX().height(rowHeight * 2).fillY().padRight(smallPad).padBottom(padding);
            keyList.add(userBtn).height(rowHeight * 2).width(rowHeight * 2).fill().padBottom(padding);
        }
        keyList.row();
        TextButton backBtn = new TextButton(gameContext.uiContext.bundle.get("Back"), skin, "orange-tinted-small");
        backBtn.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                gameContext.uiContext.sounds.applyVolume(gameContext.uiContext.sounds.clickSound);
                if (gameContext.saveData.vibrationEnabled) { GameHolder.audio.vibrate(75); }
                gameContext.closeDialog();
            }
        });

        categoryMenu.row();
        categoryMenu.add(backBtn).height(rowHeight * 2).expandX().fill();
    }

    /**
     * The renderer is paused while the fails list covers it. hideFails refreshes it and starts it
     * again.
     */
    public void showFails() {
        if (sightsTable != null) {
            sightsTable.setVisible(false);
            sightList.pause();
        }
        overlayTable.setVisible(true);
    }
}
