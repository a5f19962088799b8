/*
 * Builds a per-continent statistics and launch panel from database counters. The constructor picks
 * a colour scheme and tab targets from the continent code, then loadData fills the public counter
 * fields, high scores, averages and the failingCountries list. build reads those fields to lay out
 * a scene2d table tree inside host.bottomStack: header tabs, a progress column with a drawn chart,
 * a stats column, an action button chosen by billing state, and rotating high-score and
 * knowledge/improve boxes. The panel shares state with the host by replacing
 * host.placeholderTable, host.popupTable, host.musicPlayer and host.queryResult. build must follow
 * construction, and the show/hide methods act only on tables that build created.
 */
package unnamed;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class ContinentPanel3  {

    /**
     * Localized names of countries whose fom_avg_fails is above 0.45, filled by loadData highest
     * first and read by addImproveList; cleared before each refill.
     */
    public ObjectList<String> failingCountries = new ObjectList<>();
    /**
     * Overlay in chartStack that holds the spinner; created only when hasOpenGames is true and
     * readyToStart is false, otherwise null, which showFails and hideFails check.
     */
    public com.badlogic.gdx.scenes.scene2d.ui.Table inProgressTable;
    /**
     * Overlay holding the scrolling fails list; created only when failCount is above zero, the
     * same condition that creates the show-fails button that reaches showFails and hideFails.
     */
    public com.badlogic.gdx.scenes.scene2d.ui.Table failsTable;
    public com.badlogic.gdx.scenes.scene2d.ui.Table hsTable;
    public com.badlogic.gdx.scenes.scene2d.ui.Table knowledgeTable;
    public com.badlogic.gdx.scenes.scene2d.ui.Table improveTable;
    /**
     * Left-column stack that layers the fails list over either the spinner table or the chart
     * label table, so toggling visibility switches views without relayout.
     */
    public com.badlogic.gdx.scenes.scene2d.ui.Stack chartStack;
    public com.badlogic.gdx.scenes.scene2d.ui.ScrollPane avgScrollPane;
    public com.badlogic.gdx.scenes.scene2d.ui.TextButton highScoreButton;
    public com.badlogic.gdx.scenes.scene2d.ui.TextButton avgButton;
    public com.badlogic.gdx.scenes.scene2d.ui.Table bottomTable;
    public com.badlogic.gdx.scenes.scene2d.ui.Button actionButton;
    public com.badlogic.gdx.scenes.scene2d.ui.Table overlayTable;
    /**
     * RGB of the continent colour, handed to mapChart.drawProgress as the chart tint.
     */
    public Vector3 tintVector;
    public ProgressRenderer mapChart;
    public final String continentCode;
    /**
     * Mode id passed to host.selectMode by the left header tab.
     */
    public int upTab;
    /**
     * Mode id passed to host.selectMode by the right header tab.
     */
    public int downTab;
    public String buyLabel;
    /**
     * Skin drawable name used for the thin coloured separator lines under panel headers.
     */
    public String tintName;
    /**
     * Number of country rows for this continent whose fom_cont_time is zero or more.
     */
    public int playedCount;
    /**
     * fom_time from the users row, shown formatted in the header status line and divided by
     * playedCount for secPerCountry.
     */
    public int timeSpent;
    public int completedGames;
    public int completedPoints;
    public int unfailingCount;
    /**
     * Negative until loadData computes it from at least one played country; a negative value is
     * shown as "--".
     */
    public float secPerCountry = -1.0f;
    public float hsSecPerCountry;
    public float avgPercTime;
    /**
     * Stays -1 when no users row exists, and -1 or any negative value is displayed as "--".
     */
    public float avgFails = -1;
    /**
     * Cleared by loadData as soon as one country has fom_cont_fails above zero; only used to
     * colour the spinner.
     */
    public boolean neverPlayed = true;
    public int hsPoints;
    public int hsFails;
    /**
     * Fraction from 0 to 1, shown as a percentage by addKnowledgePanel.
     */
    public float knowledgeRatio = 0;
    public int failCount;
    /**
     * Stays -1 unless the averaging query in loadData finds at least one row.
     */
    public float avgFailRate = -1;
    /**
     * Share of played rows in percent, from 0 to 100, drawn by mapChart.
     */
    public float percentComplete;
    public Color accentColor;
    public Color tintColor;
    public Skin skin;
    public final GameScreen2 host;
    public Table mainTable;
    /**
     * Set by loadData; together with hasOpenGames it decides which status text, action label,
     * chart overlay and break button appear.
     */
    public boolean readyToStart = false;
    /**
     * Starts true and is set false only when the users row has fom_over below 1.
     */
    public boolean hasOpenGames = true;
    public FomPanel expedition;


    public String pendingLabel;

    /**
     * Country rows whose fom_cont_time is negative; added to playedCount to form totalCount.
     */
    public int noTimeCount;
    public int totalCount;
    /**
     * Chart position computed in addChartLabels from table offsets plus host.screenWidth, then
     * passed to mapChart.drawProgress.
     */
    public Vector2 anchorPoint;
    /**
     * Screen size is captured once at construction; the layout metrics below depend on it, and
     * field initializers run in declaration order, so these two must stay above them.
     */
    public int screenWidth = Gdx.graphics.getWidth();
    public int screenHeight = Gdx.graphics.getHeight();
    /**
     * Layout metrics derived from screen width, e.g. width 1080 gives smallPad 108, tallRowHeight
     * 464, gapSize 216, pad 9, pad2 45, pad3 22, rowHeight 54, barHeight 83, lineHeight 5 and
     * margin 32 after integer truncation.
     */
    public final int smallPad = (int) (screenWidth * 0.1f);
    public final int tallRowHeight = (int) (screenWidth * 0.43f);
    public int gapSize = (int) (screenWidth * 0.2f);
    public final int pad = screenWidth / 120;
    public final int pad2 = screenWidth / 24;
    public final int pad3 = screenWidth / 48;
    public final int rowHeight = screenWidth / 20;
    public final int barHeight = screenWidth / 13;
    public final int lineHeight = screenWidth / 200;
    public final int margin = (int) (screenWidth * 0.03f);

    /**
     * Chooses the continent palette, creates the chart renderer, looks up the localized purchase
     * labels and loads data. loadData runs last because it reads continentCode and host; when the
     * player has no users row it hides host.mainTable and calls host.showIntro, leaving the
     * counters at their defaults.
     */
    public ContinentPanel3(GameScreen2 host, String continentCode) {
        this.host = host;
        this.continentCode = continentCode;
        skin = host.uiContext.skin;
        // Each case sets the chart tint, the two tab mode ids, the left tab font colour, the right
        // tab accent colour and the separator drawable; any code not listed falls to the default
        // palette with mode 3 on both tabs.
        switch (continentCode) {
            case "au":
                tintVector = new Vector3(UiConstants.mint.r, UiConstants.mint.g, UiConstants.mint.b);
                upTab = 32;
                downTab = 34;
                tintColor = UiConstants.violetBlue;
                accentColor = Color.CYAN;
                tintName = "green-tinted";
                break;
            case "as":
                tintVector = new Vector3(UiConstants.violetBlue.r, UiConstants.violetBlue.g, UiConstants.violetBlue.b);
                upTab = 31;
                downTab = 33;
                tintColor = UiConstants.paleYellow;
                accentColor = UiConstants.mint;
                tintName = "purple-tinted";
                break;
            case "af":
                tintVector = new Vector3(UiConstants.paleYellow.r, UiConstants.paleYellow.g, UiConstants.paleYellow.b);
                upTab = 38;
                downTab = 32;
                tintColor = UiConstants.purple;
                accentColor = UiConstants.violetBlue;
                tintName = "yellow-tinted";
                break;
            case "eu":
                tintVector = new Vector3(Color.CYAN.r, Color.CYAN.g, Color.CYAN.b);
                upTab = 33;
                downTab = 35;
                tintColor = UiConstants.mint;
                accentColor = UiConstants.coral;
                tintName = "cyan-tinted";
                break;
            case "na":
                tintVector = new Vector3(UiConstants.coral.r, UiConstants.coral.g, UiConstants.coral.b);
                upTab = 34;
                downTab = 36;
                tintColor = Color.CYAN;
                accentColor = UiConstants.orangeBright;
                tintName = "red-tinted";
                break;
            case "sa":
                tintVector = new Vector3(UiConstants.orangeBright.r, UiConstants.orangeBright.g, UiConstants.orangeBright.b);
                upTab = 35;
                downTab = 3;
                tintColor = UiConstants.coral;
                accentColor = UiConstants.midGray;
                tintName = "orange-tinted";
                break;
            default:
                tintVector = new Vector3(UiConstants.gold.r, UiConstants.gold.g, UiConstants.gold.b);
                upTab = 3;
                downTab = 3;
                tintColor = UiConstants.midGray;
                accentColor = UiConstants.midGray;
                tintName = "cyan-tinted";
        }

        // One renderer per panel, drawn with the host camera; addProgressRow either clears it or
        // starts it and makes it the host's musicPlayer.
        mapChart = new ProgressRenderer(host, host.camera);

        buyLabel = host.uiContext.bundle.get("Buy");
        pendingLabel = host.uiContext.bundle.get("pending_purchase");

        // Must run after continentCode is assigned, since every query filters on it.
        loadData();
    }

    /**
     * Rows are added top to bottom: header tabs and title, the dark bottomTable with progress and
     * stats columns, the action button, the completed-games row, then the high-score box beside
     * the overlay stack. The last row has two cells, so every earlier full-width row uses colspan
     * 2.
     */
    public void build() {
        overlayTable = new com.badlogic.gdx.scenes.scene2d.ui.Table(skin);
        // The new overlay becomes host.placeholderTable, so host code that works on the
        // placeholder acts on this panel.
        host.bottomStack.addActor(overlayTable);
        host.placeholderTable = overlayTable;
        host.placeholderTable.setBackground("medium");
        overlayTable.top();

        com.badlogic.gdx.scenes.scene2d.ui.Table holdTable = new com.badlogic.gdx.scenes.scene2d.ui.Table();
        overlayTable.add(holdTable).growX().colspan(2);
        overlayTable.row();

        // All button states use the "clear" drawable so only the glyph shows; the left tab uses
        // tintColor, the right tab accentColor, and both turn gold when checked and pressed.
        TextButton.TextButtonStyle tabStyle = new TextButton.TextButtonStyle(skin.getDrawable("clear"),
                skin.getDrawable("clear"), skin.getDrawable("clear"), host.uiContext.fonts.capsFont);
        tabStyle.fontColor = tintColor;
        // Chained assignment sets the checked-down colour and keeps it in a local for the second
        // style.
        Color pressedColor = tabStyle.checkedDownFontColor = UiConstants.gold;
        TextButton.TextButtonStyle rightTabStyle = new TextButton.TextButtonStyle(skin.getDrawable("clear"),
                skin.getDrawable("clear"), skin.getDrawable("clear"), host.uiContext.fonts.capsFont);
        rightTabStyle.fontColor = accentColor;
        rightTabStyle.checkedDownFontColor = pressedColor;
        TextButton rightTab = new TextButton("\u042a", rightTabStyle);
        rightTab.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                GameAssets2.SoundBank sounds = host.uiContext.sounds;
                sounds.applyVolume(sounds.flipSound);
                // As in every handler here, vibration follows the vibration setting.
                if (host.saveData.vibrationEnabled) Gdx.input.vibrate(75);
                host.selectMode(downTab);
            }
        });
        TextButton leftTab = new TextButton("\u0429", tabStyle);
        leftTab.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                GameAssets2.SoundBank sounds = host.uiContext.sounds;
                sounds.applyVolume(sounds.flipSound);
                if (host.saveData.vibrationEnabled) Gdx.input.vibrate(75);
                host.selectMode(upTab);
            }
        });
        // Each blink cycle lasts 0.5 + 0.1 + 0.5 + 1.1 = 2.2 s and repeats three times; the left
        // tab waits 1.1 s first, so the right tab dims during 0 to 1.1 s and the left during 1.1
        // to 2.2 s, alternating.
        rightTab.addAction(Actions.repeat(3, Actions.sequence(Actions.fadeOut(0.5f),
                Actions.delay(0.1f), Actions.fadeIn(0.5f), Actions.delay(1.1f))));
        leftTab.addAction(Actions.sequence(Actions.delay(1.1f), Actions.repeat(3, Actions.sequence(Actions.fadeOut(0.5f),
                Actions.delay(0.1f), Actions.fadeIn(0.5f), Actions.delay(1.1f)))));
        holdTable.add(leftTab).grow();
        // Transparent title button between the tabs; a tap plays the switch sound and opens the
        // expedition panel.
        com.badlogic.gdx.scenes.scene2d.ui.Button button = new com.badlogic.gdx.scenes.scene2d.ui.Button(new com.badlogic.gdx.scenes.scene2d.ui.Button.ButtonStyle(skin.getDrawable("clear"),
            skin.getDrawable("clear"), skin.getDrawable("clear")));
        button.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                GameAssets2.SoundBank sounds = host.uiContext.sounds;
                sounds.applyVolume(sounds.switchSound);
                if (host.saveData.vibrationEnabled) Gdx.input.vibrate(75);
                openExpedition();
            }
        });
        holdTable.add(button).grow();
        holdTable.add(rightTab).grow();
        Label target;
        // North and South America append the localized "am" string to the continent name.
        if (continentCode.equals("na") || continentCode.equals("sa"))
            target = new com.badlogic.gdx.scenes.scene2d.ui.Label(host.uiContext.bundle.get(continentCode) + " " + host.uiContext.bundle.get("am"), skin, "bold-soft");
        else target = new com.badlogic.gdx.scenes.scene2d.ui.Label(host.uiContext.bundle.get(continentCode), skin, "bold-soft");

        button.add(target).padTop(pad * 2).padBottom(pad);
        button.row();

        // Status line under the title: a billing state other than 1 shows a forever-blinking icon
        // with the "information" text; otherwise readyToStart, then hasOpenGames, picks among
        // three texts, two of which include the formatted timeSpent.
        com.badlogic.gdx.scenes.scene2d.ui.Table table3 = new com.badlogic.gdx.scenes.scene2d.ui.Table();
        if (host.game.billing.getFomGameModeState() != 1) {
            Actor label3 = new com.badlogic.gdx.scenes.scene2d.ui.Label("\u0406", skin, "icons-soft");
            table3.add(label3).height(rowHeight).padRight(pad3);
            target = new com.badlogic.gdx.scenes.scene2d.ui.Label(host.uiContext.bundle.get("information"), skin, "default-gold");
            label3.addAction(BlinkActions.blink(BlinkActions.BlinkType.FOREVER_FAST_BLINK));
        } else if (readyToStart) {
            target = new com.badlogic.gdx.scenes.scene2d.ui.Label(host.uiContext.bundle.get("ready_to_start"), skin, "small-semi-shine");
        } else if (hasOpenGames) {
            target = new com.badlogic.gdx.scenes.scene2d.ui.Label(host.uiContext.bundle.get("completed_in") + " " + UiConstants.formatTime(timeSpent), skin, "small-semi-shine");
        } else target = new com.badlogic.gdx.scenes.scene2d.ui.Label(host.uiContext.bundle.get("in_progress") + " " + UiConstants.formatTime(timeSpent), skin, "small-semi-shine");
        table3.add(target).height(rowHeight);
        target.setAlignment(Align.center);
        button.add(table3).height(rowHeight).padBottom(pad);

        bottomTable = new com.badlogic.gdx.scenes.scene2d.ui.Table(skin);
        bottomTable.setBackground("dark");
        overlayTable.add(bottomTable).height(tallRowHeight).colspan(2).fillX();

        com.badlogic.gdx.scenes.scene2d.ui.Table table5 = new com.badlogic.gdx.scenes.scene2d.ui.Table();

        bottomTable.left();
        // Progress column takes 60% of the width left after two pad2 margins, e.g. (1080 - 90) ×
        // 0.6 = 594 px; the stats column expands into the rest.
        bottomTable.add(table5).width((screenWidth - pad2 * 2) * 0.6f).expandY().fill();
        addProgressRow(table5);
        // The local is reused for the right-hand stats column.
        table5 = new com.badlogic.gdx.scenes.scene2d.ui.Table();
        bottomTable.add(table5).expand().fill();
        addStatsRow(table5);

        overlayTable.row();
        ChangeListener listener;
        // Billing state 1 gives a start or continue button that opens AuraScreen2, state 2 a
        // pending-purchase button that opens the store page, and any other value a mode button
        // that selects mode 3.
        switch (host.game.billing.getFomGameModeState()) {

            case 1:
                actionButton = new com.badlogic.gdx.scenes.scene2d.ui.Button(skin, "fom-start");
                String labelString;
                // "Start_new_Game" when hasOpenGames or readyToStart is true, otherwise
                // "Continue".
                if (hasOpenGames || readyToStart) labelString = host.uiContext.bundle.get("Start_new_Game");
                else labelString = host.uiContext.bundle.get("Continue");
                com.badlogic.gdx.scenes.scene2d.ui.Label label2 = new com.badlogic.gdx.scenes.scene2d.ui.Label(labelString, skin, "bold-soft");
                actionButton.add(label2);
                listener = new ChangeListener() {
                    @Override
                    public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                        GameAssets2.SoundBank sounds = host.uiContext.sounds;
                        sounds.applyVolume(sounds.switchSound);
                        if (host.saveData.vibrationEnabled) Gdx.input.vibrate(75);
                        // currentScreen is cleared before switching screens; showBreakDialog tests
                        // it for null before restoring the music flag.
                        host.game.currentScreen = null;
                        // When hasOpenGames is true the continent's stored progress is reset
                        // before the new screen starts.
                        if (hasOpenGames) host.database.resetFomContinent(host.playerName, continentCode);
                        host.game.setScreen(new AuraScreen2(host.game, host.playerName, continentCode, host.countryCode));
                    }
                };
                break;
            case 2:
                button = new com.badlogic.gdx.scenes.scene2d.ui.Button(new com.badlogic.gdx.scenes.scene2d.ui.Button.ButtonStyle(skin.getDrawable("more-lighter"),
                        skin.getDrawable("gold"), skin.getDrawable("more-lighter")));
                actionButton = button;
                label2 = new com.badlogic.gdx.scenes.scene2d.ui.Label(pendingLabel,
                        skin, "bold-soft");
                actionButton.add(label2).padRight(pad2);
                listener = new ChangeListener() {
                    @Override
                    public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                        GameAssets2.SoundBank sounds = host.uiContext.sounds;
                        sounds.applyVolume(sounds.switchSound);
                        if (host.saveData.vibrationEnabled) Gdx.input.vibrate(75);
                        host.game.resultListener.openStorePage();
                    }
                };
                break;
            default:
                button = new com.badlogic.gdx.scenes.scene2d.ui.Button(new com.badlogic.gdx.scenes.scene2d.ui.Button.ButtonStyle(skin.getDrawable("more-lighter"),
                        skin.getDrawable("gold"), skin.getDrawable("more-lighter")));
                actionButton = button;
                com.badlogic.gdx.scenes.scene2d.ui.Label label = new com.badlogic.gdx.scenes.scene2d.ui.Label("\u0422",
                        skin, "icons-medium");
                actionButton.add(label).padRight(pad2);
                label2 = new com.badlogic.gdx.scenes.scene2d.ui.Label(host.uiContext.bundle.get("fom_mode"),
                        skin, "bold-soft");
                actionButton.add(label2).padRight(pad2);
                listener = new ChangeListener() {
                    @Override
                    public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                        GameAssets2.SoundBank sounds = host.uiContext.sounds;
                        sounds.applyVolume(sounds.switchSound);
                        if (host.saveData.vibrationEnabled) Gdx.input.vibrate(75);
                        host.selectMode(3);
                    }
                };
                break;
        }

        // Each switch branch assigns listener, so it is always definitely assigned here.
        actionButton.addListener(listener);
        // Height is a twelfth of the current screen height, e.g. 2340 px gives 195 px.
        overlayTable.add(actionButton).height(Gdx.graphics.getHeight() / 12).fill().pad(margin).colspan(2);

        overlayTable.row();
        table3 = new com.badlogic.gdx.scenes.scene2d.ui.Table();
        overlayTable.add(table3).padRight(margin).padLeft(margin).padBottom(margin).expandX().fill().colspan(2);
        addCompletedRow(table3);

        overlayTable.row();
        table3 = new com.badlogic.gdx.scenes.scene2d.ui.Table();
        // High-score box width is 55% of what remains after paddings, e.g. (1080 - 90 - 96) × 0.55
        // ≈ 491 px; the overlay stack grows into the rest of the row.
        overlayTable.add(table3).padLeft(margin).padBottom(margin).spaceRight(margin).width((screenWidth - pad2 * 2 - margin * 3) * 0.55f).expandY().fill();
        addHighScoreTabs(table3);

        com.badlogic.gdx.scenes.scene2d.ui.Stack stack = new com.badlogic.gdx.scenes.scene2d.ui.Stack();

        overlayTable.add(stack).padRight(margin).padBottom(margin).grow();
        addOverlays(stack);

        // Asks for a frame so the new layout shows when rendering is not continuous.
        Gdx.graphics.requestRendering();
    }

    /**
     * Drawing the stage makes scene2d lay out the tables, so the target table has its real size
     * before the icon is centred. The icon is added with addActor rather than a cell, so it sits
     * at an absolute position; gold when never played, slate gray otherwise.
     */
    public void addSpinner (com.badlogic.gdx.scenes.scene2d.ui.Table table) {
        host.stage.draw();
        table.center();
        table.add().expandY();
        table.row();
        Actor spinnerLabel = new com.badlogic.gdx.scenes.scene2d.ui.Label("D", skin, "icons");
        spinnerLabel.setColor(neverPlayed ? UiConstants.gold : UiConstants.slateGray);
        table.addActor(spinnerLabel);
        spinnerLabel.setPosition(table.getWidth() * 0.5f, table.getHeight() * 0.5f, Align.center);
    }

    /**
     * Top row shows the fail icon, failCount on a coloured tile and, when there are fails, a
     * show/hide toggle; below it chartStack receives the fails list and either the spinner or the
     * chart labels.
     */
    public void addProgressRow(com.badlogic.gdx.scenes.scene2d.ui.Table table) {
        com.badlogic.gdx.scenes.scene2d.ui.Stack stack;
        table.top();
        table.left();
        com.badlogic.gdx.scenes.scene2d.ui.Table table3 = new com.badlogic.gdx.scenes.scene2d.ui.Table();
        table.add(table3).height(rowHeight * 1.3f).padTop(pad * 2).padLeft(margin).padRight(margin).expandX().fill();
        com.badlogic.gdx.scenes.scene2d.ui.Container<com.badlogic.gdx.scenes.scene2d.ui.Label> container2;
        com.badlogic.gdx.scenes.scene2d.ui.Label label;
        label = new com.badlogic.gdx.scenes.scene2d.ui.Label("y", skin, "icons");
        label.setAlignment(Align.center);
        label.setColor(UiConstants.nearBlack);
        container2 = new com.badlogic.gdx.scenes.scene2d.ui.Container<com.badlogic.gdx.scenes.scene2d.ui.Label>(label);
        container2.setBackground(skin.getDrawable("more-lighter"));
        table3.add(container2).width((int) (screenWidth * 0.08f)).height(rowHeight * 1.3f).fill();
        label = new com.badlogic.gdx.scenes.scene2d.ui.Label("" + failCount, skin, "small-dark");
        container2 = new com.badlogic.gdx.scenes.scene2d.ui.Container<com.badlogic.gdx.scenes.scene2d.ui.Label>(label);
        // Colour thresholds: 0 fails is green, 1 to 9 yellow, 10 or more red.
        if (failCount == 0) container2.setBackground(skin.getDrawable("green-tinted"));
        else if (failCount > 9) container2.setBackground(skin.getDrawable("red-tinted"));
        else container2.setBackground(skin.getDrawable("yellow-tinted"));
        table3.add(container2).width((int) (screenWidth * 0.08f)).height(rowHeight * 1.3f).fill();
        if (failCount > 0) {
            final com.badlogic.gdx.scenes.scene2d.ui.TextButton showFailsButton = new com.badlogic.gdx.scenes.scene2d.ui.TextButton(host.uiContext.bundle.get("SHOW_FAILS"), skin, "fom-show-fails");
            showFailsButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                    GameAssets2.SoundBank sounds = host.uiContext.sounds;
                    sounds.applyVolume(sounds.switchSound);
                    if (host.saveData.vibrationEnabled) Gdx.input.vibrate(75);
                    // The button toggles its checked state on each click, so checked means the
                    // fails list should now be shown and the text switches to the hide label.
                    if (showFailsButton.isChecked()) {
                        showFails();
                        showFailsButton.setText(host.uiContext.bundle.get("HIDE_FAILS"));
                    } else {
                        hideFails();
                        showFailsButton.setText(host.uiContext.bundle.get("SHOW_FAILS"));
                    }
                }
            });
            table3.add(showFailsButton).height(rowHeight * 1.3f).expandX().fill();
        }

        table.row();
        stack = new com.badlogic.gdx.scenes.scene2d.ui.Stack();
        chartStack = stack;
        table.add(stack).expand().fill();
        // The fails overlay is built hidden and sits under the later overlays in the stack.
        if (failCount > 0) {
            failsTable = new com.badlogic.gdx.scenes.scene2d.ui.Table();
            failsTable.setFillParent(true);
            chartStack.add(failsTable);
            addFailsList(failsTable);
        }

        // This condition and the next are exact complements, so chartStack gets exactly one of the
        // spinner or the chart labels.
        if (hasOpenGames && !readyToStart) {

            // The chart is cleared rather than started while only the spinner shows.
            mapChart.clearDirty();

            inProgressTable = new com.badlogic.gdx.scenes.scene2d.ui.Table();
            inProgressTable.setFillParent(true);
            chartStack.add(inProgressTable);
            addSpinner(inProgressTable);
        }

        if (!hasOpenGames || readyToStart) {

            // The chart becomes host.musicPlayer, so showBreakDialog saves, clears and restores
            // its dirty flag around the dialog.
            host.musicPlayer = mapChart;

            mainTable = new com.badlogic.gdx.scenes.scene2d.ui.Table();
            mainTable.setFillParent(true);
            chartStack.add(mainTable);
            addChartLabels(mainTable);

            // Started here before addChartLabels draws into it; addChartLabels calls start again
            // before drawing.
            mapChart.start();
        }

    }

    /**
     * Stats column: total points, seconds per country with its caption, and, when hasOpenGames and
     * readyToStart are both false, a break button. Empty expanding cells above and below centre
     * the block vertically.
     */
    public void addStatsRow(com.badlogic.gdx.scenes.scene2d.ui.Table table) {
        table.top();

        table.add().expand();
        table.row();
        com.badlogic.gdx.scenes.scene2d.ui.Table table1 = new com.badlogic.gdx.scenes.scene2d.ui.Table();
        table.add(table1).height(rowHeight).padBottom(pad3 * 3);
        Actor target = new com.badlogic.gdx.scenes.scene2d.ui.Label("c", skin, "icons");
        target.setColor(UiConstants.gold);
        table1.add(target).padRight(pad);
        target = new com.badlogic.gdx.scenes.scene2d.ui.Label("", skin, "caps-soft");
        ((com.badlogic.gdx.scenes.scene2d.ui.Label) target).setText(String.format("%,d", completedPoints));
        table1.add(target);
        table.row();
        table1 = new com.badlogic.gdx.scenes.scene2d.ui.Table();
        table.add(table1).expandX().padBottom(pad * 3).height(screenWidth / 13);
        target = new com.badlogic.gdx.scenes.scene2d.ui.Label("S", skin, "icons");
        target.setColor(UiConstants.midGray);
        table1.add(target).padRight(pad);
        // Formatted first and replaced with "--" when the value is negative.
        target = new com.badlogic.gdx.scenes.scene2d.ui.Label(String.format("%.1f", secPerCountry), skin, "huge-soft");
        if (secPerCountry < 0) {
            ((com.badlogic.gdx.scenes.scene2d.ui.Label) target).setText("--");
        }
        target.setColor(UiConstants.violetBlue);
        ((com.badlogic.gdx.scenes.scene2d.ui.Label) target).setAlignment(Align.center);
        table1.add(target);
        table.row();
        target = new com.badlogic.gdx.scenes.scene2d.ui.Label(host.uiContext.bundle.get("SEC_PER_COUNTRY"), skin, "small");
        ((com.badlogic.gdx.scenes.scene2d.ui.Label) target).setAlignment(Align.center);
        target.setColor(UiConstants.midGray);
        table.add(target).height(rowHeight);
        table.row();
        table.add().expand();
        // The break button uses the slide sound and a 300 ms vibration instead of 75 ms, then
        // opens the confirmation dialog.
        if (!hasOpenGames && !readyToStart) {
            table.row();
            com.badlogic.gdx.scenes.scene2d.ui.TextButton breakButton = new com.badlogic.gdx.scenes.scene2d.ui.TextButton(host.uiContext.bundle.get("BREAK"), skin, "break-fom-game");
            breakButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                    GameAssets2.SoundBank sounds = host.uiContext.sounds;
                    sounds.applyVolume(sounds.slideSound);
                    if (host.saveData.vibrationEnabled) Gdx.input.vibrate(300);
                    showBreakDialog();
                }
            });
            table.add(breakButton).fill().height(rowHeight * 1.2f).padLeft(pad * 2).padRight(pad * 2).padBottom(pad3).expandX();
        }
    }

    /**
     * Drawing the stage lays out the table so its width is known; each tab button then gets half
     * of it.
     */
    public void addHighScoreTabs(com.badlogic.gdx.scenes.scene2d.ui.Table table) {
        table.setBackground(skin.getDrawable("light"));
        host.stage.draw();
        float tab = table.getWidth();

        com.badlogic.gdx.scenes.scene2d.ui.Table tableSwitch = new com.badlogic.gdx.scenes.scene2d.ui.Table();
        table.add(tableSwitch).height(rowHeight * 1.2f).growX();

        // The button style name is built from the continent code, so the skin needs a
        // "<code>-hs-avg" style for every code in use.
        highScoreButton = new com.badlogic.gdx.scenes.scene2d.ui.TextButton(host.uiContext.bundle.get("highScore"), skin, continentCode + "-hs-avg");

        highScoreButton.addListener(new ClickHandler() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameAssets2.SoundBank sounds = host.uiContext.sounds;
                sounds.applyVolume(sounds.switchSound);
                if (host.saveData.vibrationEnabled) Gdx.input.vibrate(75);
                showHighScore();
            }
        });
        // High score is the starting view; the average pane is hidden at the end of this method.
        highScoreButton.setChecked(true);
        Cell cell = tableSwitch.add(highScoreButton);
        cell.width(tab * 0.5f).expandY().fill();

        avgButton = new com.badlogic.gdx.scenes.scene2d.ui.TextButton(host.uiContext.bundle.get("avg"), skin, continentCode + "-hs-avg");
        avgButton.addListener(new ClickHandler() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameAssets2.SoundBank sounds = host.uiContext.sounds;
                sounds.applyVolume(sounds.switchSound);
                if (host.saveData.vibrationEnabled) Gdx.input.vibrate(75);
                showAverage();
            }
        });
        tableSwitch.add(avgButton).width(tab * 0.5f).expandY().fill();
        table.row();
        com.badlogic.gdx.scenes.scene2d.ui.Container<com.badlogic.gdx.scenes.scene2d.ui.Label> line = new com.badlogic.gdx.scenes.scene2d.ui.Container<com.badlogic.gdx.scenes.scene2d.ui.Label>();
        line.setBackground(skin.getDrawable(tintName));
        table.add(line).height(lineHeight).growX();

        table.row();
        com.badlogic.gdx.scenes.scene2d.ui.Stack stack = new com.badlogic.gdx.scenes.scene2d.ui.Stack();
        table.add(stack).grow();

        //INNER TABLE WITH TIME, POINTS AND FAILS
        hsTable = new com.badlogic.gdx.scenes.scene2d.ui.Table();
        hsTable.setFillParent(true);
        stack.addActor(hsTable);

        //HIGH SCORE FOR POINTS
        com.badlogic.gdx.scenes.scene2d.ui.Table pointsTable = new com.badlogic.gdx.scenes.scene2d.ui.Table();
        // The three score tables are added with addActor, not cells, so they overlap at one centre
        // point and can cross-fade.
        hsTable.addActor(pointsTable);

        Actor target = new com.badlogic.gdx.scenes.scene2d.ui.Label("C", skin, "icons");
        target.setColor(UiConstants.gold);
        pointsTable.add(target).padRight(pad*2);
        target = new com.badlogic.gdx.scenes.scene2d.ui.Label("", skin, "huge-soft");
        target.setColor(UiConstants.paleRose);
        // Only a negative hsPoints shows "--"; zero is shown as "0".
        if (hsPoints < 0)
            ((com.badlogic.gdx.scenes.scene2d.ui.Label) target).setText("--");
        else
            ((com.badlogic.gdx.scenes.scene2d.ui.Label) target).setText(String.format("%,d", hsPoints));

        pointsTable.add(target).height(host.uiContext.fonts.bigCapsFont.getLineHeight());

        //HIGH SCORE FOR TIME
        com.badlogic.gdx.scenes.scene2d.ui.Table timeTable = new com.badlogic.gdx.scenes.scene2d.ui.Table();
        hsTable.addActor(timeTable);
        // fadeOut(0) makes this table transparent at once so it starts hidden.
        timeTable.addAction(Actions.fadeOut(0));

        target = new com.badlogic.gdx.scenes.scene2d.ui.Label("S", skin, "icons");
        target.setColor(UiConstants.lightGray);
        timeTable.add(target).spaceRight(pad);

        String hToShow;
        // Zero and negative values both show "--" here, unlike the points and fails figures.
        if (hsSecPerCountry > 0) hToShow = String.format("%.1f", hsSecPerCountry);
        else hToShow = "--";

        target = new com.badlogic.gdx.scenes.scene2d.ui.Label(hToShow, skin, "huge-soft");
        target.setColor(UiConstants.violetBlue);
        timeTable.add(target);

        timeTable.row();
        timeTable.add(new com.badlogic.gdx.scenes.scene2d.ui.Label(host.uiContext.bundle.get("SEC_PER_COUNTRY"), skin, "small-semi-shine")).colspan(2);

        //HIGH SCORE FOR FAILS
        com.badlogic.gdx.scenes.scene2d.ui.Table failsHsTable = new com.badlogic.gdx.scenes.scene2d.ui.Table();
        hsTable.addActor(failsHsTable);
        failsHsTable.addAction(Actions.fadeOut(0));

        target = new com.badlogic.gdx.scenes.scene2d.ui.Label("y", skin, "icons");
        target.setColor(UiConstants.lightGray);
        failsHsTable.add(target).padRight(pad*2);
        target = new com.badlogic.gdx.scenes.scene2d.ui.Label("", skin, "fails");
        // A negative hsFails shows "--"; zero shows "0".
        if (hsFails < 0)
            ((com.badlogic.gdx.scenes.scene2d.ui.Label) target).setText("--");
        else ((com.badlogic.gdx.scenes.scene2d.ui.Label) target).setText(String.format("%,d", hsFails));
        failsHsTable.add(target).height(host.uiContext.fonts.bigCapsFont.getLineHeight());

        // Second draw so hsTable has its size before the three tables are centred on it.
        host.stage.draw();

        //POSITION AND ANIMATE TABLES
        //the points table is initially visible, the other two start hidden
        float x = hsTable.getWidth() * 0.5f, y = hsTable.getHeight() * 0.5f;
        pointsTable.setPosition(x, y, Align.center);
        timeTable.setPosition(x, y, Align.center);
        failsHsTable.setPosition(x, y, Align.center);
        // Each loop lasts 13 s. The points table shows 0 to 4 s and returns at 12.5 to 13 s.
        // act(4) moves the time table 4 s ahead, so it fades in at 4 to 4.5 s and out at 8.5 to 9
        // s, while the fails table fades in at 8 to 8.5 s and out at 12.5 to 13 s, giving points,
        // time, fails in turn.
        pointsTable.addAction(Actions.forever(Actions.sequence(Actions.delay(4), Actions.fadeOut(0.5f),
                Actions.delay(8), Actions.fadeIn(0.5f))));

        timeTable.addAction(Actions.forever(Actions.sequence(Actions.delay(8), Actions.fadeIn(0.5f),
                Actions.delay(4), Actions.fadeOut(0.5f))));
        timeTable.act(4);

        failsHsTable.addAction(Actions.forever(Actions.sequence(Actions.delay(8), Actions.fadeIn(0.5f),
                Actions.delay(4), Actions.fadeOut(0.5f))));

        //THE AVERAGE TABLE
        com.badlogic.gdx.scenes.scene2d.ui.Table avgTable = new com.badlogic.gdx.scenes.scene2d.ui.Table();
        avgTable.top();
        // Scrolls vertically only, with vertical overscroll and scroll bars that stay visible.
        avgScrollPane = new com.badlogic.gdx.scenes.scene2d.ui.ScrollPane(avgTable, skin, "avg-list");
        avgScrollPane.setFadeScrollBars(false);
        avgScrollPane.setOverscroll(false, true);
        avgScrollPane.setScrollingDisabled(true, false);
        avgScrollPane.setSmoothScrolling(true);
        avgScrollPane.setFillParent(true);
        stack.addActor(avgScrollPane);
        avgTable.add(new com.badlogic.gdx.scenes.scene2d.ui.Label(" " + host.uiContext.bundle.get("avg_perc_time"), skin, "avg-tac")).height(rowHeight).expandX().left().fill();
        String toShow;
        // Only values above zero are formatted to two decimals; zero or negative shows "--".
        if (avgPercTime > 0) toShow = String.format("%.2f", avgPercTime) + " ";
        else {
            toShow = "-- ";
        }
        com.badlogic.gdx.scenes.scene2d.ui.Label label = new com.badlogic.gdx.scenes.scene2d.ui.Label(toShow, skin, "avg-tac-value");
        label.setAlignment(Align.right);
        avgTable.add(label).expandX().height(rowHeight).fill().right();
        avgTable.row();
        avgTable.add(new com.badlogic.gdx.scenes.scene2d.ui.Label(" " + host.uiContext.bundle.get("fails_per_game"), skin, "avg-tic")).height(rowHeight).expandX().fill().left();
        // Only negative averages show "--", so an average of zero shows "0.00".
        if (avgFails < 0) toShow = "-- ";
        else toShow = String.format("%.2f", avgFails) + " ";
        label = new com.badlogic.gdx.scenes.scene2d.ui.Label(toShow, skin, "avg-tic-value");
        label.setAlignment(Align.right);
        avgTable.add(label).expandX().height(rowHeight).fill().right();
        avgTable.row();
        avgScrollPane.setVisible(false);

    }

    /**
     * The knowledge panel shows first and the improve list is stacked above it. Both loops last 13
     * s: knowledge fades out at 6 to 6.5 s while improve fades in, and they swap back at 12.5 to
     * 13 s.
     */
    public void addOverlays (com.badlogic.gdx.scenes.scene2d.ui.Stack stack) {

        addKnowledgePanel(stack);
        addImproveList(stack);

        com.badlogic.gdx.scenes.scene2d.ui.Table progressTable = knowledgeTable;
        progressTable.addAction(Actions.forever(Actions.sequence(Actions.delay(6), Actions.fadeOut(0.5f),
                Actions.delay(6), Actions.fadeIn(0.5f))));
        improveTable.addAction(Actions.fadeOut(0));
        improveTable.addAction(Actions.forever(Actions.sequence(Actions.delay(6), Actions.fadeIn(0.5f),
                Actions.delay(6), Actions.fadeOut(0.5f))));
    }

    /**
     * Completed games count, a gold icon, then unfailingCount in one background strip.
     */
    public void addCompletedRow (com.badlogic.gdx.scenes.scene2d.ui.Table table) {
        table.setBackground(skin.getDrawable("light"));
        Actor listLabel = new com.badlogic.gdx.scenes.scene2d.ui.Label(host.uiContext.bundle.get("COMPLETED_GAMES") + "  :  " + completedGames, skin, "small-semi-shine");
        table.add(listLabel).height(rowHeight * 2).spaceRight(pad2);
        listLabel = new com.badlogic.gdx.scenes.scene2d.ui.Label("d", skin, "icons");
        listLabel.setColor(UiConstants.gold);
        table.add(listLabel).height(rowHeight*2).spaceRight(pad);
        com.badlogic.gdx.scenes.scene2d.ui.Label starsLabel = new com.badlogic.gdx.scenes.scene2d.ui.Label(""+ unfailingCount,
            skin, "small-soft");

        table.add(starsLabel).height(rowHeight * 2);
    }

    /**
     * Lists this continent's countries with fom_cont_fails above zero, highest count first, each
     * with a localized name from the column named by the "localField" bundle entry. The list is
     * put in a scroll pane, and the whole overlay stays hidden until showFails.
     */
    public void addFailsList (com.badlogic.gdx.scenes.scene2d.ui.Table table) {
        table.top();
        com.badlogic.gdx.scenes.scene2d.ui.Table tableF = new com.badlogic.gdx.scenes.scene2d.ui.Table();
        tableF.top();
        tableF.padLeft(2).padRight(2);
        // the player name is part of a quoted table name, so its double quotes are doubled
        String userName = host.playerName.replace("\"", "\"\"");
        // The result goes into the shared host.queryResult field, which loadData also overwrites;
        // column 0 is the name and column 1 the fail count.
        host.queryResult = host.database.query("SELECT countries." + host.uiContext.bundle.get("localField")
            + ", \"user_" + userName + "\".fom_cont_fails"
            + " FROM countries, \"user_" + userName + "\""
            + " WHERE \"user_" + userName + "\".continent_id = '" + continentCode + "'"
            + " AND \"user_" + userName + "\"._id = countries._id"
            + " AND \"user_" + userName + "\".fom_cont_fails > 0"
            + " ORDER BY \"user_" + userName + "\".fom_cont_fails DESC");
        int counter = 0;
        String name, bkgr;
        String deco = "";

        while (host.queryResult.next()) {
            counter++;
            // Odd rows use "small-lighter" and even rows "small-lighter-back" to stripe the list.
            if (counter % 2 > 0 ) bkgr = "small-lighter";
            else bkgr = "small-lighter-back";
            name = host.queryResult.getString(0);
            deco = "";
            // Names over 20 characters are cut to 19 plus "...", e.g. a 25-character name shows as
            // 19 characters and an ellipsis.
            if (name.length() > 20) {
                name = name.substring(0, 19);
                deco = "...";
            }
            name = " " + name + deco;
            com.badlogic.gdx.scenes.scene2d.ui.Label label = new com.badlogic.gdx.scenes.scene2d.ui.Label(name, skin, bkgr);
            tableF.add(label).height(rowHeight).left().expandX().fill();
            deco = "";
            // A count is shown as "xN" only when it is above 1; a single fail leaves the cell
            // empty.
            if (host.queryResult.getInt(1) > 1) deco = "x" + host.queryResult.getInt(1) + " ";
            label = new com.badlogic.gdx.scenes.scene2d.ui.Label(deco, skin, bkgr);
            label.setAlignment(Align.right);
            tableF.add(label).height(rowHeight).width(0).fill();
            tableF.row();
        }
        com.badlogic.gdx.scenes.scene2d.ui.ScrollPane fails = new com.badlogic.gdx.scenes.scene2d.ui.ScrollPane(tableF, skin, "fom-fails-list");
        fails.setFadeScrollBars(false);
        fails.setOverscroll(false, true);
        fails.setScrollingDisabled(true, false);
        fails.setSmoothScrolling(true);
        table.add(fails).expand().fill().padRight(margin).padLeft(margin).padBottom(pad * 2);
        table.setVisible(false);
    }

    /**
     * Header label on a lighter strip, tinted separator, then knowledgeRatio as a percentage
     * centred below.
     */
    public final void addKnowledgePanel (com.badlogic.gdx.scenes.scene2d.ui.Stack stack) {
        knowledgeTable = new com.badlogic.gdx.scenes.scene2d.ui.Table();
        knowledgeTable.setFillParent(true);
        stack.addActor(knowledgeTable);

        knowledgeTable.setBackground(skin.getDrawable("light"));
        knowledgeTable.top();

        com.badlogic.gdx.scenes.scene2d.ui.Label label = new com.badlogic.gdx.scenes.scene2d.ui.Label(host.uiContext.bundle.get("knowledge_level"), skin, "small-soft");
        label.setAlignment(Align.center);
        com.badlogic.gdx.scenes.scene2d.ui.Container<com.badlogic.gdx.scenes.scene2d.ui.Label> label2 = new com.badlogic.gdx.scenes.scene2d.ui.Container<com.badlogic.gdx.scenes.scene2d.ui.Label>(label);
        label2.setBackground(skin.getDrawable("lighter"));
        knowledgeTable.add(label2).height(rowHeight * 1.2f).expandX().fill();
        knowledgeTable.row();

        com.badlogic.gdx.scenes.scene2d.ui.Container<com.badlogic.gdx.scenes.scene2d.ui.Label> line = new com.badlogic.gdx.scenes.scene2d.ui.Container<com.badlogic.gdx.scenes.scene2d.ui.Label>();
        line.setBackground(skin.getDrawable(tintName));
        knowledgeTable.add(line).height(lineHeight).growX();

        knowledgeTable.row();
        com.badlogic.gdx.scenes.scene2d.ui.Table table3 = new com.badlogic.gdx.scenes.scene2d.ui.Table();
        knowledgeTable.add(table3).grow();
        table3.center();

        // One decimal place, e.g. a ratio of 0.4567 shows "45.7 %".
        table3.add(new com.badlogic.gdx.scenes.scene2d.ui.Label(String.format("%.1f", knowledgeRatio * 100) + " %", skin, "huge-soft"));
    }

    /**
     * Draws the stage so the table has a size, centres a small table showing playedCount over a
     * thin line over totalCount, then draws the chart around it. The line is screenWidth / 360
     * high, e.g. 3 px at 1080.
     */
    public void addChartLabels (com.badlogic.gdx.scenes.scene2d.ui.Table table) {
        host.stage.draw();

        com.badlogic.gdx.scenes.scene2d.ui.Table holdTable = new com.badlogic.gdx.scenes.scene2d.ui.Table();
        holdTable.add(new com.badlogic.gdx.scenes.scene2d.ui.Label(" " + playedCount + " ", skin, "small-more-lighter"));
        holdTable.row();
        com.badlogic.gdx.scenes.scene2d.ui.Container<com.badlogic.gdx.scenes.scene2d.ui.Label> line = new com.badlogic.gdx.scenes.scene2d.ui.Container<com.badlogic.gdx.scenes.scene2d.ui.Label>();
        line.setBackground(skin.getDrawable("more-lighter"));
        holdTable.add(line).height(screenWidth / 360).growX();
        holdTable.row();
        holdTable.add(new com.badlogic.gdx.scenes.scene2d.ui.Label(" " + totalCount + " ", skin, "small-more-lighter"));
        table.addActor(holdTable);

        // Position is half the table width plus host.screenWidth horizontally, and table Y plus
        // bottomTable Y plus host.screenWidth plus half the table height vertically.
        anchorPoint = new Vector2(table.getWidth() * 0.5f + host.screenWidth, table.getY() + bottomTable.getY() + host.screenWidth + table.getHeight() * 0.5f);
        holdTable.setPosition(table.getWidth() * 0.5f, table.getHeight() * 0.5f, Align.center);

        mapChart.start();
        // Draws with gap gapSize, the anchor above, percentComplete from 0 to 100 and the
        // continent tint.
        mapChart.drawProgress(gapSize, anchorPoint, percentComplete, tintVector);
    }

    /**
     * Fills the improve overlay with as many failingCountries names as fit, or with a message when
     * the list is empty. The table is sized by a stage draw first, since the line count comes from
     * its height.
     */
    public final void addImproveList(com.badlogic.gdx.scenes.scene2d.ui.Stack stack) {

        // Row height is 1.5 small-font lines, e.g. a 30 px line gives 45 px.
        int spaceBetween = (int) (host.uiContext.fonts.smallFont.getLineHeight() * 1.5f);

        improveTable = new com.badlogic.gdx.scenes.scene2d.ui.Table();
        improveTable.setFillParent(true);
        stack.addActor(improveTable);
        host.stage.draw();
        improveTable.setBackground(skin.getDrawable("light"));
        improveTable.top();

        com.badlogic.gdx.scenes.scene2d.ui.Label label = new com.badlogic.gdx.scenes.scene2d.ui.Label(host.uiContext.bundle.get("to_improve"), skin, "small-soft");
        label.setAlignment(Align.center);
        com.badlogic.gdx.scenes.scene2d.ui.Container<com.badlogic.gdx.scenes.scene2d.ui.Label> label2 = new com.badlogic.gdx.scenes.scene2d.ui.Container<com.badlogic.gdx.scenes.scene2d.ui.Label>(label);
        label2.setBackground(skin.getDrawable("lighter"));
        improveTable.add(label2).height(rowHeight * 1.2f).expandX().fill();
        improveTable.row();

        com.badlogic.gdx.scenes.scene2d.ui.Container<com.badlogic.gdx.scenes.scene2d.ui.Label> line = new com.badlogic.gdx.scenes.scene2d.ui.Container<com.badlogic.gdx.scenes.scene2d.ui.Label>();
        line.setBackground(skin.getDrawable(tintName));
        improveTable.add(line).height(lineHeight).growX();
        improveTable.row();
        int i = 0;
        String name;
        int listCount = failingCountries.size;

        if (listCount != 0) {
            improveTable.add().expandY();
            improveTable.row();
            // Integer division, e.g. height 500 and spacing 45 give 500 / 45 - 2 = 9 lines; a
            // result of exactly 2 is raised to 3.
            int maxLines = (int) improveTable.getHeight() /  spaceBetween - 2;
            if (maxLines == 2) maxLines++;
            // When the list has at least maxLines entries the loop stops at maxLines - 1 rows,
            // leaving the last slot for one more name or the "and N more" line.
            while (i < (listCount >= maxLines ? maxLines - 1 : listCount)) {
                name = failingCountries.get(i);
                if (name.length() > 21) name = name.substring(0, 20) + "...";
                improveTable.add(new com.badlogic.gdx.scenes.scene2d.ui.Label(name, skin, "small-semi-shine")).height(spaceBetween);
                improveTable.row();
                i++;
            }

            // When the count equals maxLines the last name fills the reserved slot, so all names
            // show.
            if (listCount == maxLines) {
                String country = failingCountries.get(listCount - 1);
                if (country.length() > 21) country = country.substring(0, 20) + "...";
                improveTable.add(new com.badlogic.gdx.scenes.scene2d.ui.Label(country, skin, "small-semi-shine")).height(spaceBetween);
            } else if (listCount > maxLines) {
                com.badlogic.gdx.scenes.scene2d.ui.Table table5 = new com.badlogic.gdx.scenes.scene2d.ui.Table();
                table5.add(new com.badlogic.gdx.scenes.scene2d.ui.Label(host.uiContext.bundle.get("AND") + " ", skin, "small-semi-shine"));
                table5.add(new com.badlogic.gdx.scenes.scene2d.ui.Label("" + (failingCountries.size - maxLines + 1), skin, "small-shine"));
                table5.add(new com.badlogic.gdx.scenes.scene2d.ui.Label(" " + host.uiContext.bundle.get("MORE"), skin, "small-semi-shine"));
                improveTable.add(table5).height(spaceBetween);
            }

        } else {
            // With no failing countries, three gold lines appear if at least one game is
            // completed, otherwise three prompt lines.
            improveTable.add().expandY();
            improveTable.row();

            if (completedGames > 0) {
                improveTable.add(new com.badlogic.gdx.scenes.scene2d.ui.Label(host.uiContext.bundle.get("NO_LIMITS"), skin, "small-gold")).height(spaceBetween);
                improveTable.row();
                improveTable.add(new com.badlogic.gdx.scenes.scene2d.ui.Label(host.uiContext.bundle.get("FOR"), skin, "small-gold")).height(spaceBetween);
                improveTable.row();
                improveTable.add(new com.badlogic.gdx.scenes.scene2d.ui.Label(host.uiContext.bundle.get("PERFECT"), skin, "small-gold")).height(spaceBetween);
            } else {
                improveTable.add(new com.badlogic.gdx.scenes.scene2d.ui.Label(host.uiContext.bundle.get("COMPLETE"), skin, "small-semi-shine")).height(spaceBetween);
                improveTable.row();
                improveTable.add(new com.badlogic.gdx.scenes.scene2d.ui.Label(host.uiContext.bundle.get("AT_LEAST"), skin, "small-semi-shine")).height(spaceBetween);
                improveTable.row();
                improveTable.add(new com.badlogic.gdx.scenes.scene2d.ui.Label(host.uiContext.bundle.get("ONE_GAME"), skin, "small-semi-shine")).height(spaceBetween);
            }
        }

        // Trailing expanding cell balances the leading one so the content sits centred vertically.
        improveTable.row();
        improveTable.add().expandY();
    }

    /**
     * Reverses showFails: hides the fails list and re-shows whichever of the spinner or chart
     * table exists, restarting the chart when it is shown.
     */
    public void hideFails() {

        failsTable.setVisible(false);

        if (inProgressTable != null) {

            inProgressTable.setVisible(true);
        }

        if (mainTable != null) {

            mainTable.setVisible(true);
            mapChart.start();
        }
    }

    /**
     * Reads per-country rows for counts and the users_<code> summary row for totals, high scores
     * and averages. It then derives secPerCountry, readyToStart, knowledgeRatio and
     * failingCountries, and each query replaces host.queryResult. failCount restarts at zero, but
     * the other counters accumulate.
     */
    public void loadData() {
        failCount = 0;
        // the player name is part of a quoted table name, so its double quotes are doubled
        String userName = host.playerName.replace("\"", "\"\"");

        host.queryResult = host.database.query("SELECT fom_cont_time, fom_cont_fails FROM \"user_" + userName + "\""
                + " WHERE continent_id = '" + continentCode + "';");

        // A row with fom_cont_fails above zero counts as a fail and clears neverPlayed; a negative
        // fom_cont_time counts as unplayed, any other value as played.
        while (host.queryResult.next()) {
            if (host.queryResult.getInt(1) > 0) {
                neverPlayed = false;
                failCount++;
            }
            if (host.queryResult.getInt(0) < 0) noTimeCount++;
            else playedCount++;
        }
        totalCount = noTimeCount + playedCount;

        // Percentage of played rows, e.g. 18 played of 54 gives 33.33.
        percentComplete = playedCount * 100f / totalCount;

        host.queryResult = host.database.query("SELECT fom_time, fom_completed, fom_hscore_perc_time, fom_avg_perc_time, fom_points, fom_unfailing, fom_hscore_points, fom_avg_fails, fom_over, fom_hscore_fails FROM users_"
                + continentCode + " WHERE name = '" + host.playerName.replace("'", "''") +"'");
        if (host.queryResult.next()) {

            timeSpent = host.queryResult.getInt(0);
            completedGames = host.queryResult.getInt(1);
            hsSecPerCountry = host.queryResult.getFloat(2);
            avgPercTime = host.queryResult.getFloat(3);
            completedPoints = host.queryResult.getInt(4);
            unfailingCount = host.queryResult.getInt(5);
            hsPoints = host.queryResult.getInt(6);
            avgFails = host.queryResult.getFloat(7);
            // fom_over below 1 sets hasOpenGames to false; it otherwise keeps its initial true.
            if (host.queryResult.getInt(8) < 1) hasOpenGames = false;
            hsFails = host.queryResult.getInt(9);
            // Truncated, not rounded, to one decimal, e.g. 1000 s over 18 countries is 55.55 and
            // becomes 55.5.
            if (playedCount > 0)
                secPerCountry = (int) ((timeSpent * 1f / playedCount) * 10) * 0.1f;
            // readyToStart becomes true when open games exist but none are completed, or when
            // there are none and no time is recorded.
            if (hasOpenGames && completedGames < 1) readyToStart = true;
            if (!hasOpenGames && timeSpent == 0) readyToStart = true;

            // Counts and averages fom_avg_fails over rows where it is zero or more; only those
            // rows add to the knowledge ratio.
            host.queryResult = host.database.query("SELECT COUNT (*), AVG (fom_avg_fails) FROM \"user_" + userName + "\""
                + " WHERE continent_id = '" + continentCode + "'"
                + " AND fom_avg_fails >= 0");
            if (host.queryResult.next()) {
                // With zero matching rows avgFailRate stays -1 and knowledgeRatio stays 0.
                if (host.queryResult.getFloat(0) > 0) {
                    avgFailRate = host.queryResult.getFloat(1);
                    // For example an average of 0.2 over 27 of 54 countries gives clamp(0.8) × 27
                    // / 54 = 0.4; averages above 1 clamp to 0.
                    knowledgeRatio =
                            MathUtils.clamp(1f - avgFailRate, 0f , 1f) * host.queryResult.getInt(0) / totalCount;
                }
            }

            // Cleared first so a repeated loadData does not append duplicates.
            failingCountries.clear();
            // The float 0.45 is written into the SQL text as "0.45"; matches are ordered by
            // fom_avg_fails, highest first.
            host.queryResult = host.database.query("SELECT \"user_" + userName + "\"._id, countries." + host.uiContext.bundle.get("localField")
                    + " FROM \"user_" + userName + "\", countries"
                    + " WHERE \"user_" + userName + "\".fom_avg_fails > " + 0.45f
                    + " AND \"user_" + userName + "\".continent_id = '" + continentCode + "'"
                    + " AND \"user_" + userName + "\"._id = countries._id"
                    + " ORDER BY \"user_" + userName + "\".fom_avg_fails DESC");
            while (host.queryResult.next()) {
                failingCountries.add(host.queryResult.getString(1));
            }
        } else {
            // No summary row for this player: the host's main table is hidden and the intro is
            // shown instead.
            host.mainTable.setVisible(false);
            host.showIntro();
        }
    }

    /**
     * Progress bar handed to the database reset routine on the worker thread; created anew each
     * time the break dialog opens.
     */
    public ProgressBar breakProgress;

    /**
     * Texture owned by this panel for the break bar; the previous one is disposed before each
     * replacement.
     */
    private Texture breakBarTexture;

    /**
     * Switches the high-score box to the averages list, keeping the two tab buttons' checked
     * states exclusive.
     */
    public void showAverage() {
        highScoreButton.setChecked(false);
        avgButton.setChecked(true);
        hsTable.setVisible(false);
        avgScrollPane.setVisible(true);
    }

    /**
     * Opens a modal break confirmation over host.rootGroup. Any existing popup is removed first,
     * and the music player's dirty flag is restored if no screen is current. Main-table input is
     * disabled and the player's current flag is saved in host.wasMusicPlaying and then cleared, so
     * Cancel or a finished reset can restore it.
     */
    public void showBreakDialog() {
        host.rootGroup.clearActions();
        if (host.popupTable != null) {
            host.rootGroup.removeActor(host.popupTable);
            if (host.game.currentScreen == null && host.musicPlayer != null) host.musicPlayer.setDirty(host.wasMusicPlaying);
        }
        host.mainTable.setTouchable(Touchable.disabled);
        if (host.musicPlayer != null) {
            host.wasMusicPlaying = host.musicPlayer.isDirty();
            host.musicPlayer.clearDirty();
        }
        host.popupTable = new com.badlogic.gdx.scenes.scene2d.ui.Table();
        host.popupTable.setBackground(skin.getDrawable("shadow"));
        host.popupTable.setFillParent(true);
        host.rootGroup.addActor(host.popupTable);

        final com.badlogic.gdx.scenes.scene2d.ui.Table holdTable = new com.badlogic.gdx.scenes.scene2d.ui.Table();
        holdTable.setBackground(skin.getDrawable("medium"));
        holdTable.pad(pad2);
        host.popupTable.add(holdTable);

        final com.badlogic.gdx.scenes.scene2d.ui.Label message = new com.badlogic.gdx.scenes.scene2d.ui.Label(host.uiContext.bundle.get("break_game"), skin, "default-semi-shine");
        message.setWrap(true);
        holdTable.add(message).expandX().fill().padBottom(pad3).colspan(2);

        // A 1 px wide strip as tall as screenWidth / 60 is filled with violetBlue and used as
        // knobBefore, so the bar fills from the left as the value rises. The pixmap is disposed
        // once the texture exists; the texture is kept in breakBarTexture.
        Pixmap pixmap = new Pixmap(1, screenWidth / 60, Pixmap.Format.RGBA8888);
        pixmap.setColor(UiConstants.violetBlue);
        pixmap.fill();
        if (breakBarTexture != null) breakBarTexture.dispose();
        breakBarTexture = new Texture(pixmap);
        TextureRegionDrawable bar = new TextureRegionDrawable(new TextureRegion(breakBarTexture));
        pixmap.dispose();
        com.badlogic.gdx.scenes.scene2d.ui.ProgressBar.ProgressBarStyle barStyle = new com.badlogic.gdx.scenes.scene2d.ui.ProgressBar.ProgressBarStyle();
        barStyle.knobBefore = bar;

        // Range 0 to 100 in 0.01 steps with no animation, so each value set appears at once;
        // hidden until OK is pressed.
        breakProgress = new com.badlogic.gdx.scenes.scene2d.ui.ProgressBar(0, 100, 0.01f, false, barStyle);
        breakProgress.setAnimateDuration(0);
        breakProgress.setVisible(false);
        holdTable.row();
        holdTable.add(breakProgress).height(screenWidth / 60).expandX().fill().padBottom(pad2).colspan(2);

        final com.badlogic.gdx.scenes.scene2d.ui.TextButton cancelButton = new com.badlogic.gdx.scenes.scene2d.ui.TextButton(host.uiContext.bundle.get("Cancel"), skin, "more-lighter-small");
        // Cancel re-enables the main table, restores the saved music flag and removes the popup.
        cancelButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                GameAssets2.SoundBank sounds = host.uiContext.sounds;
                sounds.applyVolume(sounds.clickSound);
                if (host.saveData.vibrationEnabled) Gdx.input.vibrate(75);
                host.mainTable.setTouchable(Touchable.enabled);
                if (host.musicPlayer != null) host.musicPlayer.setDirty(host.wasMusicPlaying);
                host.rootGroup.removeActor(host.popupTable);
                host.popupTable = null;
            }
        });
        final com.badlogic.gdx.scenes.scene2d.ui.TextButton okButton = new com.badlogic.gdx.scenes.scene2d.ui.TextButton(host.uiContext.bundle.get("OK"), skin,
                "purple-small");
        // OK sets host.dialogLocked, hides both buttons, shows the bar and the wait text, then
        // runs the reset on a new thread so frames keep drawing. The outcome is queued with
        // postRunnable rather than changing actors on the worker thread. On success the popup is
        // removed, points are refreshed and the current mode is selected again. On failure only
        // dialogLocked is cleared.
        okButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                host.dialogLocked = true;
                holdTable.setTouchable(Touchable.disabled);
                okButton.setVisible(false);
                cancelButton.setVisible(false);
                breakProgress.setVisible(true);
                message.setText(host.uiContext.bundle.get("wait"));
                GameAssets2.SoundBank sounds = host.uiContext.sounds;
                sounds.applyVolume(sounds.clickSound);
                if (host.saveData.vibrationEnabled) Gdx.input.vibrate(75);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (host.database.resetFomContinentWithBar(host.playerName, breakProgress, continentCode)) {
                            GameHolder.preferences.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    host.mainTable.setTouchable(Touchable.enabled);
                                    if (host.popupTable != null) {
                                        host.rootGroup.removeActor(host.popupTable);
                                        host.popupTable = null;
                                    }
                                    host.refreshPoints();
                                    host.selectMode(host.currentMode);
                                    host.dialogLocked = false;
                                }
                            });
                        } else {
                            GameHolder.preferences.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    host.dialogLocked = false;
                                }
                            });
                        }
                    }
                }).start();
            }
        });

        holdTable.row();
        // Each button gets half the width left after four pad2 and one pad, e.g. (1080 - 180 - 9)
        // / 2 = 445 px in integer division.
        holdTable.add(okButton).height(rowHeight*2).width((screenWidth - pad2*4 - pad)/2).padRight(pad).fill();
        holdTable.add(cancelButton).height(rowHeight*2).width((screenWidth - pad2*4 - pad)/2).fill();
    }

    /**
     * Hides the spinner or chart table, whichever exists, clears the chart when it was shown, then
     * shows the fails list.
     */
    public void showFails() {

        if (inProgressTable != null) {
            inProgressTable.setVisible(false);
        }

        if (mainTable != null) {
            mainTable.setVisible(false);
            mapChart.clearDirty();
        }

        failsTable.setVisible(true);
    }

    /**
     * Switches back to the rotating high-score tables and marks the high-score tab as the checked
     * one.
     */
    public void showHighScore() {
        avgButton.setChecked(false);
        highScoreButton.setChecked(true);
        avgScrollPane.setVisible(false);
        hsTable.setVisible(true);
    }

    /**
     * Creates the expedition panel on first use and reuses it, rebuilding its view on every tap.
     */
    public void openExpedition() {
        if (expedition == null) expedition = new FomPanel(host);
        expedition.buildView();
    }
}
