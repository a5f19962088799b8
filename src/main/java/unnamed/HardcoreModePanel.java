/*
 * Builds and refreshes a panel inside the game screen's bottom stack: a tab bar, a board area
 * showing the last result, a start or purchase button chosen from the billing state, an
 * attempts/completed bar, an average-score column and a list of countries with high failure
 * averages. The constructor derives every spacing value from the screen width and then calls
 * loadStats, which reads the player's database rows into the counters, status, texts and country
 * list. rebuild and its two column builders render those fields, so rebuild must run after
 * loadStats, and each rebuild call replaces the previous main table. The start button and the
 * overlay from showStartOverlay lead to a new GameScreen11, the overlay itself, the store page or
 * a date dialog keyed by product; the overlay deducts 2500 points before switching screens.
 */
package unnamed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.math.Vector2;

/**
 * Holds layout sizes fixed at construction plus stats loaded from the database; every widget it
 * builds is attached to tables or stacks owned by the game screen.
 */
public class HardcoreModePanel {
    public final int largeGap;
    /**
     * Read from hc_completed by loadStats and shown in the stats bar.
     */
    public int completedCount;
    public final GameScreen2 game;
    /**
     * Read from hc_attempts; besides the stats bar it picks which message buildFearColumn shows
     * when the country list is empty.
     */
    public int attempts;
    public BoardView boardView;
    /**
     * Starts at 20% of the screen width, then rebuild overwrites it with 74% of the laid-out board
     * height.
     */
    public int textOffset;
    public Label avgResultLabel;
    /**
     * Percentage of rows in the player's table with hc_solved of at least 1, truncated to one
     * decimal by loadStats; 0 when that table has no rows.
     */
    public float winRate;
    /**
     * Read from hc_pauses; rebuild draws one marker per pause, but only when status is negative.
     */
    public int pausesLeft;
    /**
     * Stage coordinates of the board's horizontal center, set by rebuild after layout, at 58% of
     * the board height when status is negative and 50% otherwise.
     */
    public Vector2 stagePos;
    public Table fearTable;
    public Table boardTable;
    public float highScore;
    public int solvedCount;
    /**
     * Created on the first showInfo call and reused afterwards.
     */
    public ScreenHcInfo infoPopup;
    /**
     * Read from hc_status; loadStats maps -1, 0, 1 and any other value to different texts, and
     * rebuild chooses the board contents and start action from it.
     */
    public int status;
    public Skin skin;
    public int failedCount;
    public final int mediumGap;
    public final int rowHeight;
    public int screenHeight;
    public final int framePad;
    /**
     * Localized names of countries whose hc_avg_fails exceeds 0.2, highest average first; cleared
     * and refilled by loadStats.
     */
    public Array<String> countryNames = new Array<>();
    public final int barHeight;
    public int screenWidth;
    public String startText;
    public Button startButton;
    /**
     * Read from hc_avg_score; a negative value is shown as "--" by buildAvgColumn.
     */
    public float avgScore;
    public Table mainTable;
    public String buyText;
    public String pendingText;
    public final int smallGap;
    /**
     * Text chosen in loadStats from status; shown in the info tab when the billing state is 1.
     */
    public String resultMessage;
    public final int tinyGap;
    public final int boardHeight;
    public final int topPad;

    public HardcoreModePanel(GameScreen2 game) {
        screenWidth = GameHolder.ScreenInfo.getWidth();
        screenHeight = GameHolder.ScreenInfo.getHeight();

        // All sizes scale with the screen width; at 1080 px wide this gives topPad 108,
        // boardHeight 464, smallGap 9, mediumGap 45, tinyGap 22, rowHeight 54, largeGap 83,
        // barHeight 5 and framePad 32, each truncated by the int cast or integer division.
        topPad = (int)(screenWidth * 0.1f);
        boardHeight = (int)(screenWidth * 0.43f);
        textOffset = (int)(screenWidth * 0.2f);
        smallGap = screenWidth / 120;
        mediumGap = screenWidth / 24;
        tinyGap = screenWidth / 48;
        rowHeight = screenWidth / 20;
        largeGap = screenWidth / 13;
        barHeight = screenWidth / 200;
        framePad = (int)(screenWidth * 0.03f);

        // Both counters start at zero and loadStats only increments them, so they hold the totals
        // of this one call.
        solvedCount = 0;
        failedCount = 0;
        this.game = game;
        skin = game.uiContext.skin;
        // Created before loadStats runs; rebuild later installs it as the game's music player and
        // resets and starts it.
        boardView = new BoardView(game, this, game.camera);
        buyText = game.uiContext.bundle.get("Buy");
        pendingText = game.uiContext.bundle.get("pending_purchase");
        // Runs last because it reads game, its bundle and database, and fills the fields that
        // rebuild renders.
        loadStats();
    }

    /**
     * Static entry used by the start button's listener when status is not negative; it only
     * forwards to showStartOverlay.
     */
    public static void openOverlay(HardcoreModePanel panel) {
        panel.showStartOverlay();
    }

    /**
     * Recreates the whole panel from the current fields, so any change to stats or billing state
     * appears only after another call.
     */
    public void rebuild() {
        // Removes the table from the previous call so repeated rebuilds do not stack copies in
        // bottomStack.
        if (mainTable != null) {
            game.bottomStack.removeActor(mainTable);
        }
        mainTable = new Table(skin);
        game.bottomStack.addActor(mainTable);
        // Published on the game screen so other code there can reach the current panel table.
        game.placeholderTable = mainTable;
        mainTable.setBackground("medium");
        mainTable.top();
        Table tabBar = new Table();
        mainTable.add(tabBar).growX().colspan(2);
        mainTable.row();
        // Both tab styles use the transparent "clear" drawable for every button state and differ
        // only in their normal font color.
        TextButton.TextButtonStyle tabStyle = new TextButton.TextButtonStyle(
            skin.getDrawable("clear"),
            skin.getDrawable("clear"),
            skin.getDrawable("clear"),
            game.uiContext.fonts.defaultFont
        );
        tabStyle.fontColor = UiConstants.orangeBright;
        tabStyle.checkedDownFontColor = UiConstants.gold;
        TextButton.TextButtonStyle activeTabStyle = new TextButton.TextButtonStyle(
            skin.getDrawable("clear"),
            skin.getDrawable("clear"),
            skin.getDrawable("clear"),
            game.uiContext.fonts.defaultFont
        );
        activeTabStyle.fontColor = UiConstants.paleYellow;
        activeTabStyle.checkedDownFontColor = UiConstants.gold;
        // Both text tabs have empty captions; only the middle info tab carries content.
        TextButton tab1 = new TextButton("", activeTabStyle);
        // The tab bar ends up with three cells in this order: the plain tab, the info tab, then
        // tab1, each growing to share the width.
        tabBar.add(new TextButton("", tabStyle)).grow();
        Button.ButtonStyle infoTabStyle = new Button.ButtonStyle(
            skin.getDrawable("clear"),
            skin.getDrawable("clear"),
            skin.getDrawable("clear")
        );
        Button infoTab = new Button(infoTabStyle);
        // Plays the switch sound, vibrates for 75 ms when vibration is enabled, then opens the
        // info popup.
        infoTab.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                GameAssets2.SoundBank sb = game.uiContext.sounds;
                sb.applyVolume(sb.switchSound);
                if (game.saveData.vibrationEnabled) {
                    Gdx.input.vibrate(75);
                }

                HardcoreModePanel.this.showInfo();
            }
        });
        tabBar.add(infoTab).grow();
        tabBar.add(tab1).grow();
        Label infoLabel = new Label(game.uiContext.bundle.get("hc_mode"), skin, "bold-soft");
        infoLabel.setAlignment(1);
        infoTab.add(infoLabel).padTop(smallGap * 2).padBottom(smallGap);
        infoTab.row();
        Table infoRow = new Table();
        Label infoText;
        // Any billing state other than 1 shows a blinking icon with the generic "information"
        // text; state 1 shows the result message chosen from status.
        if (game.game.billing.getHcGameModeState() != 1) {
            Actor infoIcon = new Label("\u0406", skin, "icons-soft");
            infoRow.add(infoIcon)
                .height(rowHeight)
                .padRight(tinyGap);
            // The blink action is set to repeat for as long as the label exists.
            infoIcon.addAction(BlinkActions.blink(BlinkActions.BlinkType.FOREVER_FAST_BLINK));
            infoText = new Label(game.uiContext.bundle.get("information"), skin, "default-gold");
        } else {
            infoText = new Label(resultMessage, skin, "small-semi-shine");
        }
        infoRow.add(infoText).height(rowHeight);
        infoText.setAlignment(1);
        infoTab.add(infoRow).height(rowHeight).padBottom(smallGap);
        mainTable.row();
        boardTable = new Table(skin);
        boardTable.setBackground("dark");
        mainTable.add(boardTable).height(boardHeight).fillX().colspan(2);
        // Drawing the stage lays out the tables, so boardTable has a real width and height before
        // they are read below.
        game.stage.draw();
        // A negative status leaves room at the bottom of the board for the pauses row, so the
        // reference point moves up to 58% of the height.
        if (status < 0) {
            stagePos = boardTable.localToStageCoordinates(new Vector2(
                boardTable.getWidth() * 0.5f,
                boardTable.getHeight() * 0.58f
            ));
        } else {
            stagePos = boardTable.localToStageCoordinates(new Vector2(
                boardTable.getWidth() * 0.5f,
                boardTable.getHeight() * 0.5f
            ));
        }
        // Needs the board height from the forced layout above; a board 464 px tall gives 343.
        textOffset = (int)(boardTable.getHeight() * 0.74f);
        // The board view becomes the object whose dirty flag showStartOverlay saves and clears.
        game.musicPlayer = boardView;
        boardView.reset();
        boardView.start();
        // Status 0 gets a centered icon; because the next check tests only for 1, the else branch
        // there also adds the percent label for status 0.
        if (status == 0) {
            Actor icon = new Label("\u0427", skin, "icons-black");
            boardTable.addActor(icon);
            icon.setPosition(boardTable.getWidth() * 0.5f, boardTable.getHeight() * 0.5f, 1);
        }
        if (status == 1) {
            Actor icon = new Label("\u0420", skin, "icons-yellow");
            boardTable.addActor(icon);
            icon.setPosition(boardTable.getWidth() * 0.5f, boardTable.getHeight() * 0.5f, 1);
        } else {
            // With winRate 66.6 this shows "66.6%", drawn in white at 20% alpha as a faint
            // backdrop centered like stagePos.
            String percent = String.format("%.1f", winRate) + "%";
            Actor percentLabel = new Label(percent, skin, "huge");
            percentLabel.setColor(1.0F, 1.0F, 1.0F, 0.2F);
            boardTable.addActor(percentLabel);
            if (status < 0) {
                percentLabel.setPosition(
                    boardTable.getWidth() * 0.5f,
                    boardTable.getHeight() * 0.58f, 1
                );
            } else {
                percentLabel.setPosition(
                    boardTable.getWidth() * 0.5f,
                    boardTable.getHeight() * 0.5f, 1
                );
            }
        }
        // The expanding empty cell pushes the pauses row to the bottom of the board.
        if (status < 0) {
            boardTable.add().expand();
            boardTable.row();
            Table pausesRow = new Table();
            boardTable.add(pausesRow).height(rowHeight * 2);
            pausesRow.add(new Label(game.uiContext.bundle.get("pauses_left") + ":", skin, "small-more-lighter")).padRight(mediumGap);
            // One marker per remaining pause; with pausesLeft 0 only the caption is shown.
            for (int j = 0; j < pausesLeft; j++) {
                pausesRow.add(new Label("O", skin, "icons-semi-shine")).padRight(smallGap * 2);
            }
        }
        mainTable.row();
        // Exactly one of the branches below fills this button and attaches one listener, checked
        // in order: billing state 1, state 2, the performance discount, the timed discount, the
        // offered discount percent, and finally the plain price.
        startButton = new Button(skin, "hc-start");
        if (game.game.billing.getHcGameModeState() == 1) {
            Label startLabel = new Label(startText, skin, "bold-medium");
            startButton.add(startLabel);
            // A negative status switches straight to GameScreen11 with no cost; other statuses
            // open the overlay, which charges points first.
            if (status < 0) {
                startButton.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        GameAssets2.SoundBank sb = game.uiContext.sounds;
                        sb.applyVolume(sb.switchSound);
                        if (game.saveData.vibrationEnabled) {
                            Gdx.input.vibrate(75);
                        }

                        // Cleared before the new screen is set; showStartOverlay checks this field
                        // for null before restoring the music flag.
                        game.game.currentScreen = null;
                        ScreenManager manager = game.game;
                        GameScreen2 screen = game;
                        manager.setScreen(new GameScreen11(manager,
                            screen.playerName, screen.countryCode));
                    }
                });
            } else {
                startButton.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        GameAssets2.SoundBank sb = game.uiContext.sounds;
                        sb.applyVolume(sb.switchSound);
                        if (game.saveData.vibrationEnabled) {
                            Gdx.input.vibrate(75);
                        }

                        HardcoreModePanel.openOverlay(HardcoreModePanel.this);
                    }
                });
            }
        } else if (game.game.billing.getHcGameModeState() == 2) {
            Label startLabel = new Label(pendingText, skin, "bold-medium");
            startButton.add(startLabel).padRight(mediumGap);
            startButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    GameAssets2.SoundBank sb = game.uiContext.sounds;
                    sb.applyVolume(sb.switchSound);
                    if (game.saveData.vibrationEnabled) {
                        Gdx.input.vibrate(75);
                    }

                    game.game.resultListener.openStorePage();
                }
            });
        } else if (!game.game.billing.getDiscHcGameModePrice().equals("")
            && game.sbsFailRate > 0.998f
            && (game.extSuccessRate + game.extFailRate + game.extCompleteRate) / 3.0F > 0.949f
            && (game.fomRate + game.flagRate + game.armRate) / 3.0F > 0.748f
            && (game.citiesRate + game.capitalRate) * 0.5F > 0.7499f
            && game.sightsRate > 0.89989996f) {
            Label icon = new Label("\u0428", skin, "icons-medium");
            startButton.add(icon).padRight(mediumGap);
            Table discountTable = new Table();
            startButton.add(discountTable);
            Label percentLabel = new Label(" " + game.game.billing.getHcGameModePrice() + " ", skin, "bold-medium");
            Stack stack = new Stack();
            stack.add(percentLabel);
            discountTable.add(stack).padRight(tinyGap);
            // Lays out the button so the stack has a size before the bar table is layered over the
            // price.
            game.stage.draw();
            // red bar laid over the old price
            Table topLine = new Table();
            // Filling the stack lets the thin bar table cover the whole width of the regular price
            // label beneath it.
            topLine.setFillParent(true);
            Container topLineContainer = new Container();
            topLineContainer.setBackground(skin.getDrawable("red"));
            // Bar thickness is 0.5% of the screen width, 5.4 px at 1080 px.
            topLine.add(topLineContainer).height((float)screenWidth * 0.005F).growX();
            stack.add(topLine);
            Label discountName = new Label(game.game.billing.getDiscHcGameModePrice(), skin, "bold-medium");
            discountTable.add(discountName);
            discountTable.row();
            Label hint = new Label(game.uiContext.bundle.get("discount_activated"), skin, "sticker-medium");
            discountTable.add(hint).colspan(2);
            // Both discount branches open the date dialog with the discounted product key.
            startButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    GameAssets2.SoundBank sb = game.uiContext.sounds;
                    sb.applyVolume(sb.switchSound);
                    if (game.saveData.vibrationEnabled) {
                        Gdx.input.vibrate(75);
                    }

                    game.showDateDialog("disc_hc_game_mode");
                }
            });
        } else if (game.game.billing.getDiscHcGameModeEnd() > 0L && !game.game.billing.getDiscHcGameModePrice().equals("")) {
            Label icon = new Label("\u0428", skin, "icons-medium");
            startButton.add(icon).padRight(mediumGap);
            Table discountTable = new Table();
            startButton.add(discountTable);
            Label percentLabel = new Label(" " + game.game.billing.getHcGameModePrice() + " ", skin, "bold-medium");
            Stack stack = new Stack();
            stack.add(percentLabel);
            discountTable.add(stack).padRight(tinyGap);
            game.stage.draw();
            // red bar laid over the old price
            Table topLine = new Table();
            topLine.setFillParent(true);
            Container topLineContainer = new Container();
            topLineContainer.setBackground(skin.getDrawable("red"));
            topLine.add(topLineContainer).height((float)screenWidth * 0.005F).growX();
            stack.add(topLine);
            Label discountName = new Label(game.game.billing.getDiscHcGameModePrice(), skin, "bold-medium");
            discountTable.add(discountName);
            discountTable.row();
            Label hint = new Label(game.uiContext.bundle.get("discount_until") + " " + game.game.billing.getDiscHcGameModeEndDate(), skin, "sticker-medium");
            discountTable.add(hint).colspan(2);
            startButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    GameAssets2.SoundBank sb = game.uiContext.sounds;
                    sb.applyVolume(sb.switchSound);
                    if (game.saveData.vibrationEnabled) {
                        Gdx.input.vibrate(75);
                    }

                    game.showDateDialog("disc_hc_game_mode");
                }
            });
        } else if (game.game.billing.getDiscHcGameModeDiscount() != 0) {
            // The empty expanding cells on both sides center the icon and price in the first row.
            startButton.add().expandX();
            Label icon = new Label("\u0428", skin, "icons-medium");
            startButton.add(icon).padRight(mediumGap);
            Label discountPercent = new Label(game.game.billing.getHcGameModePrice(), skin, "bold-medium");
            startButton.add(discountPercent);
            startButton.add().expandX();
            startButton.row();
            Label discountHint = new Label(
                game.uiContext.bundle.get("discount_get_1") + " "
                + game.game.billing.getDiscHcGameModeDiscount() + "% "
                + game.uiContext.bundle.get("discount_get_2"), skin, "sticker-medium");
            discountHint.setWrap(true);
            discountHint.setAlignment(1);
            // The first row has four cells (spacer, icon, price, spacer), so colspan 4 lets the
            // wrapped hint span the full width.
            startButton.add(discountHint).growX().colspan(4);
            startButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    GameAssets2.SoundBank sb = game.uiContext.sounds;
                    sb.applyVolume(sb.switchSound);
                    if (game.saveData.vibrationEnabled) {
                        Gdx.input.vibrate(75);
                    }

                    game.showDateDialog("hc_game_mode");
                }
            });
        } else {
            Label icon = new Label("\u0428", skin, "icons-medium");
            startButton.add(icon).padRight(mediumGap);
            Label pctLabel = new Label(game.game.billing.getHcGameModePrice(), skin, "bold-medium");
            startButton.add(pctLabel);
            startButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    GameAssets2.SoundBank sb = game.uiContext.sounds;
                    sb.applyVolume(sb.switchSound);
                    if (game.saveData.vibrationEnabled) {
                        Gdx.input.vibrate(75);
                    }

                    game.showDateDialog("hc_game_mode");
                }
            });
        }
        // The button height is one twelfth of the screen height, and it spans both columns.
        mainTable.add(startButton).height(GameHolder.ScreenInfo.getHeight() / 12).fill().pad(framePad).colspan(2);
        mainTable.row();
        Table statsBar = new Table();
        mainTable.add(statsBar).padRight(framePad).padLeft(framePad).padBottom(framePad).expandX().fill().colspan(2);
        statsBar.setBackground(skin.getDrawable("light"));
        // Two caption/value pairs in one row; the values are the attempts and completedCount
        // fields as loaded.
        Label attemptsLabel = new Label(game.uiContext.bundle.get("ATTEMPTS") + "  :  ", skin, "small-more-lighter");
        Label attemptsValue = new Label("" + attempts, skin, "small-semi-shine");
        Label completedLabel = new Label(game.uiContext.bundle.get("COMPLETED") + "  :  ", skin, "small-more-lighter");
        Label completedValue = new Label("" + completedCount, skin, "small-semi-shine");
        statsBar.add(attemptsLabel).padTop(smallGap * 3).padBottom(smallGap * 3);
        statsBar.add(attemptsValue).padTop(smallGap * 3).padBottom(smallGap * 3).padRight(mediumGap);
        statsBar.add(completedLabel).padTop(smallGap * 3).padBottom(smallGap * 3);
        statsBar.add(completedValue).padTop(smallGap * 3).padBottom(smallGap * 3);
        mainTable.row();
        Table avgCell = new Table();
        Cell cellAvg = mainTable.add(avgCell);
        // The average column takes 55% of the width left after the outer gaps; at 1080 px that is
        // (1080 - 90 - 96) * 0.55, about 492 px, and the fear column grows into the rest.
        cellAvg.padLeft(framePad)
            .padBottom(framePad)
            .spaceRight(framePad)
            .width((float)(screenWidth - mediumGap * 2 - framePad * 3) * 0.55F)
            .expandY()
            .fill();
        // Built after its cell is added to mainTable so the column sits inside the laid-out table.
        buildAvgColumn(avgCell);
        Stack fearCell = new Stack();
        Cell cellFear = mainTable.add(fearCell);
        cellFear.padRight(framePad).padBottom(framePad).grow();
        // The fear column reads its own height after a forced draw, so it also has to be built
        // after its cell is attached.
        buildFearColumn(fearCell);
        // Requests a new frame so the rebuilt panel is drawn.
        GameHolder.ScreenInfo.requestRendering();
    }

    /**
     * Fills the given table with a header, a thin accent bar and the average score in a large
     * label that takes the remaining height.
     */
    public void buildAvgColumn(Table cell) {
        cell.setBackground(skin.getDrawable("light"));
        // Forces a layout pass before the header and value rows are added.
        game.stage.draw();
        cell.getWidth();
        Table header = new Table();
        header.setBackground(skin.getDrawable("lighter"));
        cell.add(header).height((float)rowHeight * 1.2F).growX();
        Label avgLabel = new Label(game.uiContext.bundle.get("avg_result"), skin, "small-yellow-tinted");
        // Kept in a field so the header label can be reached after the build.
        avgResultLabel = avgLabel;
        header.add(avgLabel);
        cell.row();
        Container accentBar = new Container();
        accentBar.setBackground(skin.getDrawable("yellow-tinted"));
        cell.add(accentBar).height((float)barHeight).growX();
        cell.row();
        // A negative average shows "--"; otherwise one decimal and a percent sign, so 0 shows
        // "0.0%" and 73.25 shows "73.3%".
        String avgText = avgScore < 0.0F ? "--" : String.format("%.1f", avgScore) + "%";
        cell.add(new Label(avgText, skin, "huge-semi-shine")).growY();
    }

    /**
     * Fills the given stack with a table listing the countries in countryNames, limited to as many
     * lines as fit, or shows a fixed message when the list is empty.
     */
    public void buildFearColumn(Stack cell) {
        // Each list line is 1.5 times the small font's line height.
        int lineHeight = (int)(game.uiContext.fonts.smallFont.getLineHeight() * 1.5F);
        fearTable = new Table();
        fearTable.setFillParent(true);
        cell.addActor(fearTable);
        // Drawing here lays out the fill-parent table so its height is known when maxLines is
        // computed.
        game.stage.draw();
        fearTable.setBackground(skin.getDrawable("light"));
        fearTable.top();
        Label title = new Label(game.uiContext.bundle.get("your_fear"), skin, "small-yellow-tinted");
        title.setAlignment(1);
        Container titleContainer = new Container(title);
        titleContainer.setBackground(skin.getDrawable("lighter"));
        fearTable.add(titleContainer).height((float)rowHeight * 1.2F).expandX().fill();
        fearTable.row();
        Container accentBar = new Container();
        accentBar.setBackground(skin.getDrawable("yellow-tinted"));
        fearTable.add(accentBar).height((float)barHeight).growX();
        fearTable.row();
        Label bodyLabel;
        if (countryNames.size != 0) {
            fearTable.add().expandY();
            fearTable.row();
            // Lines that fit, minus two; a 300 px table with 30 px lines gives maxLines 8.
            int maxLines = (int)fearTable.getHeight() / lineHeight - 2;
            // A result of exactly 2 is raised to 3, so that size of table shows one more line.
            if (maxLines == 2) {
                maxLines++;
            }
            // when the list overflows, the last line is used for the "and N more" note
            int linesToShow = countryNames.size < maxLines ? countryNames.size : maxLines - 1;
            // Names longer than 21 characters are cut to 20 plus "..."; a name of exactly 21 is
            // kept whole.
            for (int i = 0; i < linesToShow; i++) {
                String name = (String)countryNames.get(i);
                if (name.length() > 21) {
                    name = name.substring(0, 20) + "...";
                }
                Label nameLabel = new Label(name, skin, "small-semi-shine");
                fearTable.add(nameLabel).height(lineHeight);
                fearTable.row();
            }
            // When the list fills every line exactly, the last name takes the line that would
            // otherwise hold the overflow note, with a tighter cut: over 20 characters becomes 19
            // plus "...".
            if (countryNames.size == maxLines) {
                String last = (String)countryNames.get(countryNames.size - 1);
                if (last.length() > 20) {
                    last = last.substring(0, 19) + "...";
                }
                Label lastLabel = new Label(last, skin, "small-semi-shine");
                fearTable.add(lastLabel).height(lineHeight);
            } else if (countryNames.size > maxLines) {
                Table moreTable = new Table();
                Label andLabel = new Label(game.uiContext.bundle.get("AND") + " ", skin, "small-more-lighter");
                moreTable.add(andLabel);
                Label countLabel = new Label("" + (countryNames.size - maxLines + 1), skin, "small-semi-shine");
                moreTable.add(countLabel);
                Label moreLabel = new Label(" " + game.uiContext.bundle.get("MORE"), skin, "small-more-lighter");
                moreTable.add(moreLabel);
                fearTable.add(moreTable).height(lineHeight);
            }
        } else {
            // No country passed the 0.2 threshold, so a message replaces the list.
            fearTable.add().expandY();
            fearTable.row();
            Cell row;
            // A player with attempts and no high-failure countries gets a two-line message; a
            // player with no attempts gets a three-line prompt.
            if (attempts > 0) {
                bodyLabel = new Label(game.uiContext.bundle.get("ARE_YOU"), skin, "small-yellow");
                fearTable.add(bodyLabel).height(lineHeight);
                fearTable.row();
                Label cheaterLabel = new Label(game.uiContext.bundle.get("CHEATER?"), skin, "small-yellow");
                row = fearTable.add(cheaterLabel);
            } else {
                bodyLabel = new Label(game.uiContext.bundle.get("COMPLETE"), skin, "small-semi-shine");
                fearTable.add(bodyLabel).height(lineHeight);
                fearTable.row();
                Label atLeastLabel = new Label(game.uiContext.bundle.get("AT_LEAST"), skin, "small-semi-shine");
                fearTable.add(atLeastLabel).height(lineHeight);
                fearTable.row();
                Label oneGameLabel = new Label(game.uiContext.bundle.get("ONE_GAME"), skin, "small-semi-shine");
                row = fearTable.add(oneGameLabel);
            }
            // Applies the line height to whichever last label the branch above added.
            row.height(lineHeight);
        }
        fearTable.row();
        // This spacer matches the one above the content, keeping the list or message vertically
        // centered below the header.
        fearTable.add().expandY();
    }

    /**
     * Runs three queries in order: per-country rows from the player's own table for the win rate,
     * the player's row in users for the counters and status, then a join of the player's table
     * with countries for the names. The player name is quoted by doubling embedded quote
     * characters, double quotes for the table name and single quotes for the string literal.
     */
    public void loadStats() {
        game.queryResult = game.database.query("SELECT hc_solved FROM \"user_" + game.playerName.replace("\"", "\"\"") + "\";");
        while (game.queryResult.next()) {
            int solved = game.queryResult.getInt(0);
            // Any hc_solved value below 1, including 0 and negatives, counts as a failure.
            if (solved < 1) {
                failedCount++;
            } else {
                solvedCount++;
            }
        }
        // Truncates to one decimal: 2 solved and 1 failed gives 2000 / 3 = 666.67, cast to 666,
        // times 0.1 is about 66.6. With no rows 0 / 0 is NaN, which the int cast turns into 0.
        winRate = (float)((int)((float)solvedCount * 1000.0F / (float)(failedCount + solvedCount))) * 0.1F;
        game.queryResult = game.database.query("SELECT hc_pauses, hc_attempts, hc_completed, hc_hscore, hc_status, hc_avg_score FROM users WHERE name = '" + game.playerName.replace("'", "''") + "'");
        // When the player has no users row, the main table is hidden and the intro is shown; the
        // counters, status and texts then keep their defaults and the country list is not
        // reloaded.
        if (!game.queryResult.next()) {
            game.mainTable.setVisible(false);
            game.showIntro();
        } else {
            pausesLeft = game.queryResult.getInt(0);
            attempts = game.queryResult.getInt(1);
            completedCount = game.queryResult.getInt(2);
            highScore = game.queryResult.getFloat(3);
            status = game.queryResult.getInt(4);
            avgScore = game.queryResult.getFloat(5);
            // Status -1 gets its own start text; 0, 1 and any other value share the same start
            // text and differ only in the result message.
            switch(status) {
                case -1:
                    resultMessage = game.uiContext.bundle.get("give_up");
                    startText = game.uiContext.bundle.get("not_give_up");
                    break;
                case 0:
                    resultMessage = game.uiContext.bundle.get("inglorious_loss");
                    startText = game.uiContext.bundle.get("dive_into_danger");
                    break;
                case 1:
                    resultMessage = game.uiContext.bundle.get("incredible_win");
                    startText = game.uiContext.bundle.get("dive_into_danger");
                    break;
                default:
                    resultMessage = game.uiContext.bundle.get("get_out");
                    startText = game.uiContext.bundle.get("dive_into_danger");
            }

            // Cleared before refilling, so repeated calls do not duplicate names.
            countryNames.clear();
            String userTable = game.playerName.replace("\"", "\"\"");
            // The country name column comes from the bundle's "localField" entry, so the localized
            // column is read; rows are joined on _id and sorted by hc_avg_fails descending, which
            // is the order buildFearColumn lists them in.
            game.queryResult = game.database.query("SELECT \"user_" + userTable + "\"._id, countries."
                + game.uiContext.bundle.get("localField") + " FROM \"user_"
                + userTable + "\", countries WHERE \"user_" + userTable + "\".hc_avg_fails > "
                + (0.2F) + " AND \"user_" + userTable + "\"._id = countries._id "
                + "ORDER BY \"user_" + userTable + "\".hc_avg_fails DESC");
            while (game.queryResult.next()) {
                countryNames.add(game.queryResult.getString(1));
            }
        }

    }

    /**
     * The popup is created once and built again on every call.
     */
    public void showInfo() {
        if (infoPopup == null) {
            infoPopup = new ScreenHcInfo(game);
        }
        infoPopup.build();
    }

    /**
     * Replaces any open popup with a full-screen overlay that shows the reward, the 2500-point
     * entry cost, two point-purchase buttons and a close button, and disables touch on the game's
     * main table while it is shown.
     */
    public final void showStartOverlay() {
        // Stops any running actions on the root group so an earlier animation cannot act on the
        // new overlay.
        game.rootGroup.clearActions();
        if (game.popupTable != null) {
            game.rootGroup.removeActor(game.popupTable);
            // When an old popup is replaced and no screen change is pending, the music player's
            // flag saved earlier is put back before it is saved again below.
            if (game.game.currentScreen == null && game.musicPlayer != null) {
                game.musicPlayer.setDirty(game.wasMusicPlaying);
            }
        }
        game.mainTable.setTouchable(Touchable.disabled);
        // Saves the player's dirty flag in wasMusicPlaying, then clears it for as long as the
        // overlay is shown.
        if (game.musicPlayer != null) {
            game.wasMusicPlaying = game.musicPlayer.isDirty();
            game.musicPlayer.clearDirty();
        }
        game.popupTable = new Table();
        game.popupTable.pad(mediumGap);
        game.popupTable.padTop(topPad);
        game.popupTable.setBackground(skin.getDrawable("shadow"));
        // The overlay fills the root group, and its shadow background covers the panel behind it.
        game.popupTable.setFillParent(true);
        game.rootGroup.addActor(game.popupTable);
        Table content = new Table();
        content.setBackground(skin.getDrawable("dark"));
        game.popupTable.add(content).grow();
        content.top();
        Label titleLabel = new Label(game.uiContext.bundle.get("hc_mode"), skin, "caps");
        titleLabel.setColor(UiConstants.paleYellow);
        content.add(titleLabel);
        content.row();
        Table awardRow = new Table();
        content.add(awardRow);
        content.row();
        awardRow.add(new Label(game.uiContext.bundle.get("hc_award"), skin, "default-semi-shine")).padRight(mediumGap);
        awardRow.add(new Label("c", game.uiContext.skin, "icons-gold")).padRight(tinyGap);
        // Formatted with the default locale's grouping, for example "25,000".
        awardRow.add(new Label(String.format("%,d", 25000), game.uiContext.skin, "small-soft"));
        content.add(
            new Label(game.uiContext.bundle.get("hc_unlikely"), skin, "default-semi-shine")
        );
        content.row();
        content.add().expandY();
        content.row();
        content.add(
            new Label(game.uiContext.bundle.get("hc_cost"), skin, "bold-semi-shine")
        );
        content.row();
        Table costRow = new Table();
        costRow.add(new Label("C", game.uiContext.skin, "icons-gold")).padRight(mediumGap);
        costRow.add(new Label(String.format("%,d", 2500), game.uiContext.skin, "huge-soft"));
        content.add(costRow).padBottom(mediumGap);
        content.row();
        Button newGameButton = new Button(skin, "hc-start");
        // A balance of exactly 2500 is enough; anything less gets the inactive button.
        if (game.points >= 2500) {
            newGameButton.add(new Label(game.uiContext.bundle.get("Start_new_Game"), skin, "bold-medium"));
            newGameButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    GameAssets2.SoundBank sb = game.uiContext.sounds;
                    sb.applyVolume(sb.switchSound);
                    if (game.saveData.vibrationEnabled) {
                        Gdx.input.vibrate(75);
                    }

                    // Subtracts the cost in the database before the player's hardcore progress is
                    // reset and the game screen replaces this one.
                    game.database.execute(
                        "UPDATE users SET points = points - 2500 WHERE name = '"
                            + game.playerName.replace("'", "''") + "'");
                    game.database.resetHcProgress(game.playerName);
                    game.game.currentScreen = null;
                    ScreenManager manager = game.game;
                    GameScreen2 screen = game;
                    manager.setScreen(new GameScreen11(manager,
                        screen.playerName, screen.countryCode));
                }
            });
        } else {
            newGameButton.add(new Label(game.uiContext.bundle.get("hc_not_enough"), skin, "bold-medium"));
            // With too few points a tap only plays the fail sound and a longer 300 ms vibration;
            // nothing else changes.
            newGameButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    GameAssets2.SoundBank sb = game.uiContext.sounds;
                    sb.applyVolume(sb.failSound);
                    if (game.saveData.vibrationEnabled) {
                        Gdx.input.vibrate(300);
                    }

                }
            });
        }
        content.add(newGameButton)
            .height(GameHolder.ScreenInfo.getHeight() / 12)
            .fill()
            .expandX()
            .padBottom(mediumGap * 2)
            .padRight(mediumGap)
            .padLeft(mediumGap);
        content.row();
        Label hintLabel = new Label(game.uiContext.bundle.get("hc_how_earn"), skin, "default-semi-shine");
        hintLabel.setAlignment(1);
        hintLabel.setWrap(true);
        content.add(hintLabel)
            .growX()
            .padBottom(mediumGap)
            .padRight(mediumGap)
            .padLeft(mediumGap);
        content.row();
        Button buy5kButton = new Button(skin, "light-gold");
        content.add(buy5kButton)
            .growX()
            .height(rowHeight * 2)
            .fill()
            .padBottom(smallGap)
            .padRight(mediumGap)
            .padLeft(mediumGap);
        // State 0 shows the amount and store price; a tap swaps the content for a "wait" label and
        // opens the date dialog for the points_5k product. Any other state shows a pending label,
        // and a tap opens the store page.
        if (game.game.billing.getPoints5kState() == 0) {
            buy5kButton.add(new Label(game.uiContext.bundle.get("Buy"), skin, "small-semi-shine")).padRight(mediumGap);
            buy5kButton.add(new Label("c", skin, "icons-gold")).padRight(tinyGap);
            buy5kButton.add(new Label(String.format("%,d", 5000), skin, "small-soft"));
            buy5kButton.add(new Label(game.game.billing.getPoints5kPrice(), skin, "small-yellow")).padLeft(mediumGap * 2);
            buy5kButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // Clearing first removes the price labels, so only the wait label stays
                    // visible.
                    buy5kButton.clear();
                    buy5kButton.add(new Label(game.uiContext.bundle.get("wait"), skin, "small-semi-shine")).padRight(mediumGap);
                    game.showDateDialog("points_5k");
                }
            });
        } else {
            buy5kButton.add(new Label("c", skin, "icons-gold")).padRight(tinyGap);
            buy5kButton.add(new Label(String.format("%,d", 5000), skin, "small-soft")).padRight(mediumGap);
            buy5kButton.add(new Label(game.uiContext.bundle.get("pending_purchase"), skin, "small-semi-shine")).padRight(mediumGap);
            buy5kButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    game.game.resultListener.openStorePage();
                }
            });
        }

        content.row();
        Button buy25kButton = new Button(skin, "light-gold");
        content.add(buy25kButton)
            .growX()
            .height(rowHeight * 2)
            .fill()
            .padBottom(smallGap)
            .padRight(mediumGap)
            .padLeft(mediumGap);
        // Same two cases as the 5000-point button, for the 25000-point product.
        if (game.game.billing.getPoints25kState() == 0) {
            buy25kButton.add(new Label(game.uiContext.bundle.get("Buy"), skin, "small-semi-shine")).padRight(mediumGap);
            buy25kButton.add(new Label("c", skin, "icons-gold")).padRight(tinyGap);
            buy25kButton.add(new Label(String.format("%,d", 25000), skin, "small-soft"));
            buy25kButton.add(new Label(game.game.billing.getPoints25kPrice(), skin, "small-yellow")).padLeft(mediumGap * 2);
            buy25kButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    buy25kButton.clear();
                    buy25kButton.add(new Label(game.uiContext.bundle.get("wait"), skin, "small-semi-shine")).padRight(mediumGap);
                    game.showDateDialog("points_25k");
                }
            });
        } else {
            buy25kButton.add(new Label("c", skin, "icons-gold")).padRight(tinyGap);
            buy25kButton.add(new Label(String.format("%,d", 25000), skin, "small-soft")).padRight(mediumGap);
            buy25kButton.add(new Label(game.uiContext.bundle.get("pending_purchase"), skin, "small-semi-shine")).padRight(mediumGap);
            buy25kButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    game.game.resultListener.openStorePage();
                }
            });
        }

        content.row();
        // The expanding spacer pushes the close button to the bottom of the content table.
        content.add().expandY();
        content.row();
        Button closeButton = new Button(skin, "light-gold");
        closeButton.add(new Label(game.uiContext.bundle.get("run_away"), skin, "caps-yellow"));
        closeButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                GameAssets2.SoundBank sb = game.uiContext.sounds;
                sb.applyVolume(sb.clickSound);
                if (game.saveData.vibrationEnabled) {
                    Gdx.input.vibrate(75);
                }

                // Plays the click sound and vibrates like the other buttons, then leaves closing
                // the overlay to the game screen.
                game.closeDialog();
            }
        });
        content.add(closeButton)
            .height(GameHolder.ScreenInfo.getHeight() / 12)
            .fill()
            .growX();
    }
}
