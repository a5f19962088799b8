/*
 * Edits the English title of a user-created sight, which serves as its identifier, together with
 * 22 translated titles, and saves them to the sights_created table. The constructor copies the
 * record's title members into snapshot fields. buildUi then lays out an ID panel, a scrolling
 * column of flag-and-field boxes and Cancel/Apply buttons, and loads the other sights' English
 * titles for the duplicate check. Keystrokes run through validateField, which recolours borders
 * and the ID message and, with validateAll and refreshFieldBorders, keeps Apply disabled while any
 * check fails. Touching a field opens a tool row in the empty table beneath it, tracked through
 * activeField. Apply rewrites the record and its database row, renames stored data when the
 * English title changed, and returns to the owning SightEditor2.
 */
package unnamed;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.I18NBundle;

import ua.com.dortavan.vladimir.geography.accessories.TextFieldMod;

/**
 * The editor is itself a Table: show() puts this widget on the shared overlay Stack and makes it
 * the game's current screen, so AppScreen and Refreshable calls arrive here until closeEditor or
 * cancelEdit removes it.
 */
public class SightTitleEditor2 extends Table implements AppScreen, Refreshable {
    /**
     * Read during field initialisation, which runs before the constructor body, so the constructor
     * can derive every gap and size from these values.
     */
    public int screenWidth = GameHolder.settings.getWidth();
    public int screenHeight = GameHolder.settings.getHeight();
    public final int tinyGap;
    public final int sideGap;
    public final int gap;
    public final int rowHeight;
    public final int iconSize;
    /**
     * Taken from the owning screen; the skin, the string bundle, the database, the stage and the
     * save data all come through this object.
     */
    public GameScreen2 context;
    public Stack overlay;
    public Skin skin;
    public I18NBundle strings;
    public SightEditor2 screen;
    public SightImageManager fetcher;
    /**
     * The English title is validated as an identifier with isValidId and is never added to fields,
     * so the loops over fields skip it.
     */
    public TextFieldMod englishField;
    public TextFieldMod ukField;
    public TextFieldMod ruField;
    public TextFieldMod deField;
    public TextFieldMod frField;
    public TextFieldMod esField;
    public TextFieldMod itField;
    public TextFieldMod ptField;
    public TextFieldMod beField;
    public TextFieldMod trField;
    public TextFieldMod plField;
    public TextFieldMod roField;
    public TextFieldMod srField;
    public TextFieldMod hrField;
    public TextFieldMod nlField;
    public TextFieldMod huField;
    public TextFieldMod csField;
    public TextFieldMod bgField;
    public TextFieldMod skField;
    public TextFieldMod noField;
    public TextFieldMod daField;
    public TextFieldMod fiField;
    public TextFieldMod svField;
    /**
     * The field whose tool row is open. FieldFocusListener sets it on touch and the OK button
     * resets it to null; the copy, paste and clear buttons act on whatever field it holds when
     * they are pressed.
     */
    public TextFieldMod activeField;
    /**
     * The English title as loaded. It is never reassigned, so it stays the key for the UPDATE's
     * WHERE clause, for the duplicate-list exclusion and for the rename check, even after Apply
     * has changed record.title.
     */
    public String originalTitle;
    /**
     * These snapshots are read only by buildUi to fill the fields. Apply works on record members
     * and on local variables that share these names, so these fields keep their constructor
     * values.
     */
    public String ukTitle;
    public String ruTitle;
    public String deTitle;
    public String frTitle;
    public String esTitle;
    public String itTitle;
    public String ptTitle;
    public String beTitle;
    public String trTitle;
    public String plTitle;
    public String roTitle;
    public String srTitle;
    public String hrTitle;
    public String nlTitle;
    public String huTitle;
    public String csTitle;
    public String bgTitle;
    public String skTitle;
    public String noTitle;
    public String daTitle;
    public String fiTitle;
    public String svTitle;
    /**
     * The 22 language fields in on-screen order, from Ukrainian first to Swedish last. validateAll
     * and refreshFieldBorders walk this list, so a field missing from it is never validated or
     * recoloured.
     */
    public ObjectList<TextFieldMod> fields;
    /**
     * Lower-cased English titles of every other created sight. Both validators compare the
     * lower-cased English input against this list by equals.
     */
    public ObjectList<String> existingTitles;
    public SightRecord record;
    public ScrollPane languageScroll;
    public Table languageList;
    /**
     * Holds the ID message, the English box and the English tool-row slot, one cell per row.
     * FieldFocusListener depends on that layout to find the slot.
     */
    public Table idPanel;
    public Table idBox;
    public Label idMessage;
    public TextButton applyButton;
    /**
     * A filler row beneath the scroll pane. It is a single expanding cell normally and a fixed 30
     * percent of screen height while the keyboard is up; resetSpacer and scrollToActive swap
     * between the two.
     */
    public Table spacer;
    /**
     * Each box holds a flag and its field. field.getParent() returns the box, and the border
     * methods recolour it through that link.
     */
    public Table ukBox;
    public Table ruBox;
    public Table deBox;
    public Table frBox;
    public Table esBox;
    public Table itBox;
    public Table ptBox;
    public Table beBox;
    public Table trBox;
    public Table plBox;
    public Table roBox;
    public Table srBox;
    public Table hrBox;
    public Table nlBox;
    public Table huBox;
    public Table csBox;
    public Table bgBox;
    public Table skBox;
    public Table noBox;
    public Table daBox;
    public Table fiBox;
    public Table svBox;

    /**
     * Sizes scale with screen width using integer division, except iconSize. For a 1080 px wide
     * screen: tinyGap 9, sideGap 45, gap 22 (from 22.5), rowHeight 54, and iconSize (int)(54 ×
     * 1.6) = 86.
     */
    public SightTitleEditor2(SightEditor2 screenContext, Stack overlayStack, SightRecord sightRecord) {
        this.tinyGap = screenWidth / 120;
        this.sideGap = screenWidth / 24;
        this.gap = screenWidth / 48;
        this.rowHeight = screenWidth / 20;
        this.iconSize = (int) (rowHeight * 1.6F);
        // Both lists must exist before buildUi runs: buildUi fills existingTitles from the
        // database and adds every language field to fields.
        fields = new ObjectList<>();
        existingTitles = new ObjectList<>();
        screen = screenContext;
        overlay = overlayStack;
        record = sightRecord;
        context = screenContext.context;
        skin = context.uiContext.skin;
        strings = context.uiContext.bundle;

        // Each snapshot is later written into the field for the same language. From trTitle onward
        // the sources are record members with other names (coordAuthor, date, typeName, titleTr
        // and so on). Apply writes each field back to the same member it was read from here.
        originalTitle = sightRecord.title;
        ukTitle = sightRecord.titleUk;
        ruTitle = sightRecord.titleRu;
        deTitle = sightRecord.titleDe;
        frTitle = sightRecord.titleFr;
        esTitle = sightRecord.titleEs;
        itTitle = sightRecord.titleIt;
        ptTitle = sightRecord.titlePt;
        beTitle = sightRecord.titleBe;
        // trField is seeded from record.coordAuthor, plField from date and roField from typeName.
        // Apply saves them back to those same members, and the SQL sends them to the title_tr,
        // title_pl and title_ro columns.
        trTitle = sightRecord.coordAuthor;
        plTitle = sightRecord.date;
        roTitle = sightRecord.typeName;
        srTitle = sightRecord.titleTr;
        hrTitle = sightRecord.titlePl;
        nlTitle = sightRecord.titleRo;
        huTitle = sightRecord.titleSr;
        csTitle = sightRecord.titleHr;
        bgTitle = sightRecord.titleNl;
        skTitle = sightRecord.titleHu;
        noTitle = sightRecord.titleCs;
        daTitle = sightRecord.titleBg;
        fiTitle = sightRecord.titleSk;
        svTitle = sightRecord.titleNo;

        // Runs last because it reads originalTitle and the snapshots assigned above.
        buildUi();
    }

    @Override
    public void show() {
        // The editor is stacked on the overlay, so the screen underneath stays in the stage tree
        // until cancelEdit or closeEditor removes this actor.
        overlay.addActor(this);
        context.game.currentScreen = this;
        // Asks the settings object for a frame, so the newly added actor gets drawn.
        GameHolder.settings.requestRendering();
    }

    @Override
    public void render(float delta) {
        // Clears only the colour buffer, then steps and draws the shared stage, which contains the
        // overlay this editor sits on.
        GameHolder.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        context.stage.act(delta);
        context.stage.draw();
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void dispose() {

    }

    @Override
    public void onMessage(String title) {

    }

    /** Restores the bottom spacer so it fills the remaining height again. */
    @Override
    public void resetSpacer() {
        // Clearing first drops the fixed-height cell left by scrollToActive; the new expandY cell
        // takes whatever height the outer table has left over.
        spacer.clear();
        spacer.add().expandY();
    }

    /** Shrinks the bottom spacer and scrolls the focused language field into view. */
    @Override
    public void scrollToActive() {
        spacer.clear();
        // For a 1920 px tall screen the spacer becomes 576 px. This pushes the bottom bar down and
        // shrinks the area the scroll pane can grow into while the keyboard covers the screen.
        spacer.add().height(screenHeight * .3F);
        // The English box lives in idPanel, outside the scroll pane, so there is nothing to scroll
        // for it. The check relies on activeField having been set by FieldFocusListener before the
        // keyboard appears.
        if (activeField != englishField) {
            // The scroll is deferred through postRunnable so it runs after the spacer change above
            // has been queued for layout.
            GameHolder.preferences.postRunnable(new Runnable() {
                @Override
                public void run() {
                    Table activeTable = (Table) activeField.getParent();
                    // Drawing the stage validates the pending layout, so the box's position and
                    // size below are read after the spacer has been resized.
                    context.stage.draw();
                    // The target rectangle starts screenHeight/20 below the box and is that much
                    // taller. On a 1920 px screen that is 96 px, enough to bring the tool row
                    // drawn beneath the box into view as well.
                    languageScroll.scrollTo(activeTable.getX(),
                            activeTable.getY() - screenHeight / 20,
                            activeTable.getWidth(),
                            activeTable.getHeight() + screenHeight / 20);
                }
            });
        }
    }

    public final void buildUi() {
        // Only column 0, the English title, is read from each row.
        QueryResult sights = context.database.rawQuery("SELECT title_en, sight_author FROM sights_created");
        while (sights.moveToNext()) {
            String title = sights.getString(0);
            // The sight being edited is skipped case-insensitively, so keeping its own title, or
            // changing only its case, is not reported as a duplicate.
            if (!title.equalsIgnoreCase(originalTitle)) {
                existingTitles.add(title.toLowerCase());
            }
        }

        setBackground(skin.getDrawable("medium"));

        Label title = new Label(strings.get("name_editor_header"), skin, "caps");
        title.setColor(AppColors.orangeBright);
        add(title);
        row();

        // The light panel groups the ID message, the English box and its tool-row slot. It spans
        // the width with side padding and a sideGap bottom margin.
        idPanel = new Table();
        idPanel.setBackground(skin.getDrawable("light"));
        add(idPanel).growX().padLeft(sideGap).padRight(sideGap).padBottom(sideGap).padTop(gap);
        row();

        idMessage = new Label(strings.get("this_id"), skin, "default");
        idMessage.setColor(AppColors.mint);
        // This label is the ID status line; showIdAllowed and the other show methods later replace
        // its text and colour.
        idPanel.add(idMessage).pad(tinyGap * 2);
        idPanel.row();

        // The English box starts with a green border, and only the show methods change it. It is
        // padded by 2 px so the border stays visible around the flag and field.
        idBox = new Table();
        idBox.setBackground(skin.getDrawable("green-border"));
        idBox.pad(2f);
        idPanel.add(idBox).expandX().padLeft(sideGap).padRight(sideGap).fill();

        Image englishFlag = new Image(context.uiContext.tinyFlagsAtlas.findRegion("gbr"));
        englishFlag.setScaling(Scaling.fillY);
        // The flag cell is 1.2 × iconSize wide, about 103 px when iconSize is 86. Scaling.fillY
        // fits the image to the cell height.
        idBox.add(englishFlag).height(iconSize).width(iconSize * 1.2F);

        englishField = new TextFieldMod("", skin, "sight-title");
        englishField.setText(originalTitle);
        // Widens the left inset of the field background to tinyGap × 2, for example 18 px, so text
        // does not touch the flag.
        englishField.getStyle().background.setLeftWidth(tinyGap * 2);
        idBox.add(englishField).height(iconSize).expandX().fill();

        // The English field gets the named FieldCommitListener, which also hides the keyboard on
        // Escape (27). The language fields below use anonymous listeners that react only to 10 and
        // 13.
        englishField.setKeyListener(new FieldCommitListener(englishField));
        englishField.addListener(new FieldFocusListener(englishField));
        idPanel.row();

        // An empty table in the row after the English box. FieldFocusListener fills it with the
        // tool buttons and clears it again.
        Table paddingTable = new Table();
        idPanel.add(paddingTable).growX().padBottom(sideGap).padRight(sideGap);
        row();

        Label otherLang = new Label(strings.get("other_languages_id"), skin, "default");
        otherLang.setColor(AppColors.midGray);
        add(otherLang).padBottom(tinyGap * 2);
        row();

        languageList = new Table();

        // Configures vertical-only scrolling: horizontal scrolling is disabled, overscroll is
        // allowed only on the y axis, scrollbars always show and scrolling is smoothed.
        languageScroll = new ScrollPane(languageList, skin, "sights-titles");
        languageScroll.setFadeScrollBars(false);
        languageScroll.setOverscroll(false, true);
        languageScroll.setScrollingDisabled(true, false);
        languageScroll.setSmoothScrolling(true);
        // grow() lets the scroll pane take the free height of the outer table, which it shares
        // with the spacer row.
        add(languageScroll).padLeft(sideGap).padRight(sideGap).padBottom(sideGap).grow();

        ukBox = new Table();
        ukBox.setBackground(skin.getDrawable("lighter-border"));
        ukBox.pad(2);
        // Only this first box gets padTop(gap); every later box is spaced by the gap bottom
        // padding of the tool-row slot above it.
        languageList.add(ukBox).expandX().padLeft(sideGap).padRight(sideGap).padTop(gap).fill();

        Image ukFlag = new Image(context.uiContext.tinyFlagsAtlas.findRegion("ukr"));
        ukFlag.setScaling(Scaling.fillY);
        ukBox.add(ukFlag).height(iconSize).width(iconSize * 1.2F);

        ukField = new TextFieldMod("", skin, "sight-title");
        ukField.setText(ukTitle);
        // Order of add() calls defines the iteration order of fields, which matches the on-screen
        // order.
        fields.add(ukField);
        ukField.getStyle().background.setLeftWidth(tinyGap * 2);
        // Also widens the disabled background's inset, so text keeps the same offset if the field
        // is disabled.
        ukField.getStyle().disabledBackground.setLeftWidth(tinyGap * 2);
        ukBox.add(ukField).height(iconSize).expandX().fill();

        // Each keystroke optionally vibrates for 75 ms and re-validates this field; Line Feed (10)
        // or Carriage Return (13) hides the on-screen keyboard. The same listener shape is
        // repeated for every language field.
        ukField.setKeyListener(new TextFieldMod.TextFieldListener() {
            @Override
            public void keyTyped(TextFieldMod swypeField, char character) {
                if (context.saveData.vibrationEnabled) GameHolder.audio.vibrate(75);
                validateField(ukField);
                if (character == 10 || character == 13) GameHolder.audio.setOnscreenKeyboardVisible(false);
            }
        });

        // FieldFocusListener for this field searches languageList, because the box is added there
        // rather than to idPanel.
        ukField.addListener(new FieldFocusListener(ukField));
        languageList.row();

        // The tool-row slot under the Ukrainian box. Every box in languageList is followed by one
        // of these, so the box's row index plus one is its slot's cell index.
        Table paddingTable1 = new Table();
        languageList.add(paddingTable1).growX().padBottom(gap).padRight(sideGap);
        languageList.row();

        // Same pattern as the Ukrainian block (bordered box, flag, field, key and focus listeners,
        // tool-row slot) but without top padding, and repeated for each remaining language.
        deBox = new Table();
        deBox.setBackground(skin.getDrawable("lighter-border"));
        deBox.pad(2);
        languageList.add(deBox).expandX().padLeft(sideGap).padRight(sideGap).fill();

        Image deFlag = new Image(context.uiContext.tinyFlagsAtlas.findRegion("ger"));
        deFlag.setScaling(Scaling.fillY);
        deBox.add(deFlag).height(iconSize).width(iconSize * 1.2F);

        deField = new TextFieldMod("", skin, "sight-title");
        deField.setText(deTitle);
        fields.add(deField);
        deField.getStyle().background.setLeftWidth(tinyGap * 2);
        deField.getStyle().disabledBackground.setLeftWidth(tinyGap * 2);
        deBox.add(deField).height(iconSize).expandX().fill();

        deField.setKeyListener(new TextFieldMod.TextFieldListener() {
            @Override
            public void keyTyped(TextFieldMod swypeField, char character) {
                if (context.saveData.vibrationEnabled) GameHolder.audio.vibrate(75);
                validateField(deField);
                if (character == 10 || character == 13) GameHolder.audio.setOnscreenKeyboardVisible(false);
            }
        });

        deField.addListener(new FieldFocusListener(deField));
        languageList.row();

        Table paddingTable2 = new Table();
        languageList.add(paddingTable2).growX().padBottom(gap).padRight(sideGap);
        languageList.row();

        frBox = new Table();
        frBox.setBackground(skin.getDrawable("lighter-border"));
        frBox.pad(2);
        languageList.add(frBox).expandX().padLeft(sideGap).padRight(sideGap).fill();

        Image frFlag = new Image(context.uiContext.tinyFlagsAtlas.findRegion("fra"));
        frFlag.setScaling(Scaling.fillY);
        frBox.add(frFlag).height(iconSize).width(iconSize * 1.2F);

        frField = new TextFieldMod("", skin, "sight-title");
        frField.setText(frTitle);
        fields.add(frField);
        frField.getStyle().background.setLeftWidth(tinyGap * 2);
        frField.getStyle().disabledBackground.setLeftWidth(tinyGap * 2);
        frBox.add(frField).height(iconSize).expandX().fill();

        frField.setKeyListener(new TextFieldMod.TextFieldListener() {
            @Override
            public void keyTyped(TextFieldMod swypeField, char character) {
                if (context.saveData.vibrationEnabled) GameHolder.audio.vibrate(75);
                validateField(frField);
                if (character == 10 || character == 13) GameHolder.audio.setOnscreenKeyboardVisible(false);
            }
        });

        frField.addListener(new FieldFocusListener(frField));
        languageList.row();

        Table paddingTable3 = new Table();
        languageList.add(paddingTable3).growX().padBottom(gap).padRight(sideGap);
        languageList.row();

        esBox = new Table();
        esBox.setBackground(skin.getDrawable("lighter-border"));
        esBox.pad(2);
        languageList.add(esBox).expandX().padLeft(sideGap).padRight(sideGap).fill();

        Image esFlag = new Image(context.uiContext.tinyFlagsAtlas.findRegion("esp"));
        esFlag.setScaling(Scaling.fillY);
        esBox.add(esFlag).height(iconSize).width(iconSize * 1.2F);

        esField = new TextFieldMod("", skin, "sight-title");
        esField.setText(esTitle);
        fields.add(esField);
        esField.getStyle().background.setLeftWidth(tinyGap * 2);
        esField.getStyle().disabledBackground.setLeftWidth(tinyGap * 2);
        esBox.add(esField).height(iconSize).expandX().fill();

        esField.setKeyListener(new TextFieldMod.TextFieldListener() {
            @Override
            public void keyTyped(TextFieldMod swypeField, char character) {
                if (context.saveData.vibrationEnabled) GameHolder.audio.vibrate(75);
                validateField(esField);
                if (character == 10 || character == 13) GameHolder.audio.setOnscreenKeyboardVisible(false);
            }
        });

        esField.addListener(new FieldFocusListener(esField));
        languageList.row();

        Table paddingTable4 = new Table();
        languageList.add(paddingTable4).growX().padBottom(gap).padRight(sideGap);
        languageList.row();

        itBox = new Table();
        itBox.setBackground(skin.getDrawable("lighter-border"));
        itBox.pad(2);
        languageList.add(itBox).expandX().padLeft(sideGap).padRight(sideGap).fill();

        Image itFlag = new Image(context.uiContext.tinyFlagsAtlas.findRegion("ita"));
        itFlag.setScaling(Scaling.fillY);
        itBox.add(itFlag).height(iconSize).width(iconSize * 1.2F);

        itField = new TextFieldMod("", skin, "sight-title");
        itField.setText(itTitle);
        fields.add(itField);
        itField.getStyle().background.setLeftWidth(tinyGap * 2);
        itField.getStyle().disabledBackground.setLeftWidth(tinyGap * 2);
        itBox.add(itField).height(iconSize).expandX().fill();

        itField.setKeyListener(new TextFieldMod.TextFieldListener() {
            @Override
            public void keyTyped(TextFieldMod swypeField, char character) {
                if (context.saveData.vibrationEnabled) GameHolder.audio.vibrate(75);
                validateField(itField);
                if (character == 10 || character == 13) GameHolder.audio.setOnscreenKeyboardVisible(false);
            }
        });

        itField.addListener(new FieldFocusListener(itField));
        languageList.row();

        Table paddingTable5 = new Table();
        languageList.add(paddingTable5).growX().padBottom(gap).padRight(sideGap);
        languageList.row();

        ptBox = new Table();
        ptBox.setBackground(skin.getDrawable("lighter-border"));
        ptBox.pad(2);
        languageList.add(ptBox).expandX().padLeft(sideGap).padRight(sideGap).fill();

        Image ptFlag = new Image(context.uiContext.tinyFlagsAtlas.findRegion("por"));
        ptFlag.setScaling(Scaling.fillY);
        ptBox.add(ptFlag).height(iconSize).width(iconSize * 1.2F);

        ptField = new TextFieldMod("", skin, "sight-title");
        ptField.setText(ptTitle);
        fields.add(ptField);
        ptField.getStyle().background.setLeftWidth(tinyGap * 2);
        ptField.getStyle().disabledBackground.setLeftWidth(tinyGap * 2);
        ptBox.add(ptField).height(iconSize).expandX().fill();

        ptField.setKeyListener(new TextFieldMod.TextFieldListener() {
            @Override
            public void keyTyped(TextFieldMod swypeField, char character) {
                if (context.saveData.vibrationEnabled) GameHolder.audio.vibrate(75);
                validateField(ptField);
                if (character == 10 || character == 13) GameHolder.audio.setOnscreenKeyboardVisible(false);
            }
        });

        ptField.addListener(new FieldFocusListener(ptField));
        languageList.row();

        Table paddingTable6 = new Table();
        languageList.add(paddingTable6).growX().padBottom(gap).padRight(sideGap);
        languageList.row();

        // The Russian box appears after the Portuguese one even though ruField is declared second,
        // so on-screen and fields order follow these add() calls, not the declarations.
        ruBox = new Table();
        ruBox.setBackground(skin.getDrawable("lighter-border"));
        ruBox.pad(2);
        languageList.add(ruBox).expandX().padLeft(sideGap).padRight(sideGap).fill();

        Image ruFlag = new Image(context.uiContext.tinyFlagsAtlas.findRegion("rus"));
        ruFlag.setScaling(Scaling.fillY);
        ruBox.add(ruFlag).height(iconSize).width(iconSize * 1.2F);

        ruField = new TextFieldMod("", skin, "sight-title");
        ruField.setText(ruTitle);
        fields.add(ruField);
        ruField.getStyle().background.setLeftWidth(tinyGap * 2);
        ruField.getStyle().disabledBackground.setLeftWidth(tinyGap * 2);
        ruBox.add(ruField).height(iconSize).expandX().fill();

        ruField.setKeyListener(new TextFieldMod.TextFieldListener() {
            @Override
            public void keyTyped(TextFieldMod swypeField, char character) {
                if (context.saveData.vibrationEnabled) GameHolder.audio.vibrate(75);
                validateField(ruField);
                if (character == 10 || character == 13) GameHolder.audio.setOnscreenKeyboardVisible(false);
            }
        });

        ruField.addListener(new FieldFocusListener(ruField));
        languageList.row();

        Table paddingTable7 = new Table();
        languageList.add(paddingTable7).growX().padBottom(gap).padRight(sideGap);
        languageList.row();

        beBox = new Table();
        beBox.setBackground(skin.getDrawable("lighter-border"));
        beBox.pad(2);
        languageList.add(beBox).expandX().padLeft(sideGap).padRight(sideGap).fill();

        Image beFlag = new Image(context.uiContext.tinyFlagsAtlas.findRegion("blr"));
        beFlag.setScaling(Scaling.fillY);
        beBox.add(beFlag).height(iconSize).width(iconSize * 1.2F);

        beField = new TextFieldMod("", skin, "sight-title");
        beField.setText(beTitle);
        fields.add(beField);
        beField.getStyle().background.setLeftWidth(tinyGap * 2);
        beField.getStyle().disabledBackground.setLeftWidth(tinyGap * 2);
        beBox.add(beField).height(iconSize).expandX().fill();

        beField.setKeyListener(new TextFieldMod.TextFieldListener() {
            @Override
            public void keyTyped(TextFieldMod swypeField, char character) {
                if (context.saveData.vibrationEnabled) GameHolder.audio.vibrate(75);
                validateField(beField);
                if (character == 10 || character == 13) GameHolder.audio.setOnscreenKeyboardVisible(false);
            }
        });

        beField.addListener(new FieldFocusListener(beField));
        languageList.row();

        Table paddingTable8 = new Table();
        languageList.add(paddingTable8).growX().padBottom(gap).padRight(sideGap);
        languageList.row();

        // The Turkish field takes its text from coordAuthor via trTitle, and Apply stores it back
        // into record.coordAuthor before it goes to the title_tr column.
        trBox = new Table();
        trBox.setBackground(skin.getDrawable("lighter-border"));
        trBox.pad(2);
        languageList.add(trBox).expandX().padLeft(sideGap).padRight(sideGap).fill();

        Image trFlag = new Image(context.uiContext.tinyFlagsAtlas.findRegion("tur"));
        trFlag.setScaling(Scaling.fillY);
        trBox.add(trFlag).height(iconSize).width(iconSize * 1.2F);

        trField = new TextFieldMod("", skin, "sight-title");
        trField.setText(trTitle);
        fields.add(trField);
        trField.getStyle().background.setLeftWidth(tinyGap * 2);
        trField.getStyle().disabledBackground.setLeftWidth(tinyGap * 2);
        trBox.add(trField).height(iconSize).expandX().fill();

        trField.setKeyListener(new TextFieldMod.TextFieldListener() {
            @Override
            public void keyTyped(TextFieldMod swypeField, char character) {
                if (context.saveData.vibrationEnabled) GameHolder.audio.vibrate(75);
                validateField(trField);
                if (character == 10 || character == 13) GameHolder.audio.setOnscreenKeyboardVisible(false);
            }
        });

        trField.addListener(new FieldFocusListener(trField));
        languageList.row();

        Table paddingTable9 = new Table();
        languageList.add(paddingTable9).growX().padBottom(gap).padRight(sideGap);
        languageList.row();

        // The Polish field reads from record.date. The following fields likewise use record
        // members named for other languages, as set up in the constructor.
        plBox = new Table();
        plBox.setBackground(skin.getDrawable("lighter-border"));
        plBox.pad(2);
        languageList.add(plBox).expandX().padLeft(sideGap).padRight(sideGap).fill();

        Image plFlag = new Image(context.uiContext.tinyFlagsAtlas.findRegion("pol"));
        plFlag.setScaling(Scaling.fillY);
        plBox.add(plFlag).height(iconSize).width(iconSize * 1.2F);

        plField = new TextFieldMod("", skin, "sight-title");
        plField.setText(plTitle);
        fields.add(plField);
        plField.getStyle().background.setLeftWidth(tinyGap * 2);
        plField.getStyle().disabledBackground.setLeftWidth(tinyGap * 2);
        plBox.add(plField).height(iconSize).expandX().fill();

        plField.setKeyListener(new TextFieldMod.TextFieldListener() {
            @Override
            public void keyTyped(TextFieldMod swypeField, char character) {
                if (context.saveData.vibrationEnabled) GameHolder.audio.vibrate(75);
                validateField(plField);
                if (character == 10 || character == 13) GameHolder.audio.setOnscreenKeyboardVisible(false);
            }
        });

        plField.addListener(new FieldFocusListener(plField));
        languageList.row();

        Table paddingTable10 = new Table();
        languageList.add(paddingTable10).growX().padBottom(gap).padRight(sideGap);
        languageList.row();

        roBox = new Table();
        roBox.setBackground(skin.getDrawable("lighter-border"));
        roBox.pad(2);
        languageList.add(roBox).expandX().padLeft(sideGap).padRight(sideGap).fill();

        Image roFlag = new Image(context.uiContext.tinyFlagsAtlas.findRegion("rou"));
        roFlag.setScaling(Scaling.fillY);
        roBox.add(roFlag).height(iconSize).width(iconSize * 1.2F);

        roField = new TextFieldMod("", skin, "sight-title");
        roField.setText(roTitle);
        fields.add(roField);
        roField.getStyle().background.setLeftWidth(tinyGap * 2);
        roField.getStyle().disabledBackground.setLeftWidth(tinyGap * 2);
        roBox.add(roField).height(iconSize).expandX().fill();

        roField.setKeyListener(new TextFieldMod.TextFieldListener() {
            @Override
            public void keyTyped(TextFieldMod swypeField, char character) {
                if (context.saveData.vibrationEnabled) GameHolder.audio.vibrate(75);
                validateField(roField);
                if (character == 10 || character == 13) GameHolder.audio.setOnscreenKeyboardVisible(false);
            }
        });

        roField.addListener(new FieldFocusListener(roField));
        languageList.row();

        Table paddingTable11 = new Table();
        languageList.add(paddingTable11).growX().padBottom(gap).padRight(sideGap);
        languageList.row();

        srBox = new Table();
        srBox.setBackground(skin.getDrawable("lighter-border"));
        srBox.pad(2);
        languageList.add(srBox).expandX().padLeft(sideGap).padRight(sideGap).fill();

        Image srFlag = new Image(context.uiContext.tinyFlagsAtlas.findRegion("srb"));
        srFlag.setScaling(Scaling.fillY);
        srBox.add(srFlag).height(iconSize).width(iconSize * 1.2F);

        srField = new TextFieldMod("", skin, "sight-title");
        srField.setText(srTitle);
        fields.add(srField);
        srField.getStyle().background.setLeftWidth(tinyGap * 2);
        srField.getStyle().disabledBackground.setLeftWidth(tinyGap * 2);
        srBox.add(srField).height(iconSize).expandX().fill();

        srField.setKeyListener(new TextFieldMod.TextFieldListener() {
            @Override
            public void keyTyped(TextFieldMod swypeField, char character) {
                if (context.saveData.vibrationEnabled) GameHolder.audio.vibrate(75);
                validateField(srField);
                if (character == 10 || character == 13) GameHolder.audio.setOnscreenKeyboardVisible(false);
            }
        });

        srField.addListener(new FieldFocusListener(srField));
        languageList.row();

        Table paddingTable12 = new Table();
        languageList.add(paddingTable12).growX().padBottom(gap).padRight(sideGap);
        languageList.row();

        hrBox = new Table();
        hrBox.setBackground(skin.getDrawable("lighter-border"));
        hrBox.pad(2);
        languageList.add(hrBox).expandX().padLeft(sideGap).padRight(sideGap).fill();

        Image hrFlag = new Image(context.uiContext.tinyFlagsAtlas.findRegion("cro"));
        hrFlag.setScaling(Scaling.fillY);
        hrBox.add(hrFlag).height(iconSize).width(iconSize * 1.2F);

        hrField = new TextFieldMod("", skin, "sight-title");
        hrField.setText(hrTitle);
        fields.add(hrField);
        hrField.getStyle().background.setLeftWidth(tinyGap * 2);
        hrField.getStyle().disabledBackground.setLeftWidth(tinyGap * 2);
        hrBox.add(hrField).height(iconSize).expandX().fill();

        hrField.setKeyListener(new TextFieldMod.TextFieldListener() {
            @Override
            public void keyTyped(TextFieldMod swypeField, char character) {
                if (context.saveData.vibrationEnabled) GameHolder.audio.vibrate(75);
                validateField(hrField);
                if (character == 10 || character == 13) GameHolder.audio.setOnscreenKeyboardVisible(false);
            }
        });

        hrField.addListener(new FieldFocusListener(hrField));
        languageList.row();

        Table paddingTable13 = new Table();
        languageList.add(paddingTable13).growX().padBottom(gap).padRight(sideGap);
        languageList.row();

        nlBox = new Table();
        nlBox.setBackground(skin.getDrawable("lighter-border"));
        nlBox.pad(2);
        languageList.add(nlBox).expandX().padLeft(sideGap).padRight(sideGap).fill();

        Image nlFlag = new Image(context.uiContext.tinyFlagsAtlas.findRegion("ned"));
        nlFlag.setScaling(Scaling.fillY);
        nlBox.add(nlFlag).height(iconSize).width(iconSize * 1.2F);

        nlField = new TextFieldMod("", skin, "sight-title");
        nlField.setText(nlTitle);
        fields.add(nlField);
        nlField.getStyle().background.setLeftWidth(tinyGap * 2);
        nlField.getStyle().disabledBackground.setLeftWidth(tinyGap * 2);
        nlBox.add(nlField).height(iconSize).expandX().fill();

        nlField.setKeyListener(new TextFieldMod.TextFieldListener() {
            @Override
            public void keyTyped(TextFieldMod swypeField, char character) {
                if (context.saveData.vibrationEnabled) GameHolder.audio.vibrate(75);
                validateField(nlField);
                if (character == 10 || character == 13) GameHolder.audio.setOnscreenKeyboardVisible(false);
            }
        });

        nlField.addListener(new FieldFocusListener(nlField));
        languageList.row();

        Table paddingTable14 = new Table();
        languageList.add(paddingTable14).growX().padBottom(gap).padRight(sideGap);
        languageList.row();

        huBox = new Table();
        huBox.setBackground(skin.getDrawable("lighter-border"));
        huBox.pad(2);
        languageList.add(huBox).expandX().padLeft(sideGap).padRight(sideGap).fill();

        Image huFlag = new Image(context.uiContext.tinyFlagsAtlas.findRegion("hun"));
        huFlag.setScaling(Scaling.fillY);
        huBox.add(huFlag).height(iconSize).width(iconSize * 1.2F);

        huField = new TextFieldMod("", skin, "sight-title");
        huField.setText(huTitle);
        fields.add(huField);
        huField.getStyle().background.setLeftWidth(tinyGap * 2);
        huField.getStyle().disabledBackground.setLeftWidth(tinyGap * 2);
        huBox.add(huField).height(iconSize).expandX().fill();

        huField.setKeyListener(new TextFieldMod.TextFieldListener() {
            @Override
            public void keyTyped(TextFieldMod swypeField, char character) {
                if (context.saveData.vibrationEnabled) GameHolder.audio.vibrate(75);
                validateField(huField);
                if (character == 10 || character == 13) GameHolder.audio.setOnscreenKeyboardVisible(false);
            }
        });

        huField.addListener(new FieldFocusListener(huField));
        languageList.row();

        Table paddingTable15 = new Table();
        languageList.add(paddingTable15).growX().padBottom(gap).padRight(sideGap);
        languageList.row();

        csBox = new Table();
        csBox.setBackground(skin.getDrawable("lighter-border"));
        csBox.pad(2);
        languageList.add(csBox).expandX().padLeft(sideGap).padRight(sideGap).fill();

        Image csFlag = new Image(context.uiContext.tinyFlagsAtlas.findRegion("cze"));
        csFlag.setScaling(Scaling.fillY);
        csBox.add(csFlag).height(iconSize).width(iconSize * 1.2F);

        csField = new TextFieldMod("", skin, "sight-title");
        csField.setText(csTitle);
        fields.add(csField);
        csField.getStyle().background.setLeftWidth(tinyGap * 2);
        csField.getStyle().disabledBackground.setLeftWidth(tinyGap * 2);
        csBox.add(csField).height(iconSize).expandX().fill();

        csField.setKeyListener(new TextFieldMod.TextFieldListener() {
            @Override
            public void keyTyped(TextFieldMod swypeField, char character) {
                if (context.saveData.vibrationEnabled) GameHolder.audio.vibrate(75);
                validateField(csField);
                if (character == 10 || character == 13) GameHolder.audio.setOnscreenKeyboardVisible(false);
            }
        });

        csField.addListener(new FieldFocusListener(csField));
        languageList.row();

        Table paddingTable16 = new Table();
        languageList.add(paddingTable16).growX().padBottom(gap).padRight(sideGap);
        languageList.row();

        bgBox = new Table();
        bgBox.setBackground(skin.getDrawable("lighter-border"));
        bgBox.pad(2);
        languageList.add(bgBox).expandX().padLeft(sideGap).padRight(sideGap).fill();

        Image bgFlag = new Image(context.uiContext.tinyFlagsAtlas.findRegion("bul"));
        bgFlag.setScaling(Scaling.fillY);
        bgBox.add(bgFlag).height(iconSize).width(iconSize * 1.2F);

        bgField = new TextFieldMod("", skin, "sight-title");
        bgField.setText(bgTitle);
        fields.add(bgField);
        bgField.getStyle().background.setLeftWidth(tinyGap * 2);
        bgField.getStyle().disabledBackground.setLeftWidth(tinyGap * 2);
        bgBox.add(bgField).height(iconSize).expandX().fill();

        bgField.setKeyListener(new TextFieldMod.TextFieldListener() {
            @Override
            public void keyTyped(TextFieldMod swypeField, char character) {
                if (context.saveData.vibrationEnabled) GameHolder.audio.vibrate(75);
                validateField(bgField);
                if (character == 10 || character == 13) GameHolder.audio.setOnscreenKeyboardVisible(false);
            }
        });

        bgField.addListener(new FieldFocusListener(bgField));
        languageList.row();

        Table paddingTable17 = new Table();
        languageList.add(paddingTable17).growX().padBottom(gap).padRight(sideGap);
        languageList.row();

        skBox = new Table();
        skBox.setBackground(skin.getDrawable("lighter-border"));
        skBox.pad(2);
        languageList.add(skBox).expandX().padLeft(sideGap).padRight(sideGap).fill();

        Image skFlag = new Image(context.uiContext.tinyFlagsAtlas.findRegion("svk"));
        skFlag.setScaling(Scaling.fillY);
        skBox.add(skFlag).height(iconSize).width(iconSize * 1.2F);

        skField = new TextFieldMod("", skin, "sight-title");
        skField.setText(skTitle);
        fields.add(skField);
        skField.getStyle().background.setLeftWidth(tinyGap * 2);
        skField.getStyle().disabledBackground.setLeftWidth(tinyGap * 2);
        skBox.add(skField).height(iconSize).expandX().fill();

        skField.setKeyListener(new TextFieldMod.TextFieldListener() {
            @Override
            public void keyTyped(TextFieldMod swypeField, char character) {
                if (context.saveData.vibrationEnabled) GameHolder.audio.vibrate(75);
                validateField(skField);
                if (character == 10 || character == 13) GameHolder.audio.setOnscreenKeyboardVisible(false);
            }
        });

        skField.addListener(new FieldFocusListener(skField));
        languageList.row();

        Table paddingTable18 = new Table();
        languageList.add(paddingTable18).growX().padBottom(gap).padRight(sideGap);
        languageList.row();

        noBox = new Table();
        noBox.setBackground(skin.getDrawable("lighter-border"));
        noBox.pad(2);
        languageList.add(noBox).expandX().padLeft(sideGap).padRight(sideGap).fill();

        Image noFlag = new Image(context.uiContext.tinyFlagsAtlas.findRegion("nor"));
        noFlag.setScaling(Scaling.fillY);
        noBox.add(noFlag).height(iconSize).width(iconSize * 1.2F);

        noField = new TextFieldMod("", skin, "sight-title");
        noField.setText(noTitle);
        fields.add(noField);
        noField.getStyle().background.setLeftWidth(tinyGap * 2);
        noField.getStyle().disabledBackground.setLeftWidth(tinyGap * 2);
        noBox.add(noField).height(iconSize).expandX().fill();

        noField.setKeyListener(new TextFieldMod.TextFieldListener() {
            @Override
            public void keyTyped(TextFieldMod swypeField, char character) {
                if (context.saveData.vibrationEnabled) GameHolder.audio.vibrate(75);
                validateField(noField);
                if (character == 10 || character == 13) GameHolder.audio.setOnscreenKeyboardVisible(false);
            }
        });

        noField.addListener(new FieldFocusListener(noField));
        languageList.row();

        Table paddingTable19 = new Table();
        languageList.add(paddingTable19).growX().padBottom(gap).padRight(sideGap);
        languageList.row();

        daBox = new Table();
        daBox.setBackground(skin.getDrawable("lighter-border"));
        daBox.pad(2);
        languageList.add(daBox).expandX().padLeft(sideGap).padRight(sideGap).fill();

        Image daFlag = new Image(context.uiContext.tinyFlagsAtlas.findRegion("den"));
        daFlag.setScaling(Scaling.fillY);
        daBox.add(daFlag).height(iconSize).width(iconSize * 1.2F);

        daField = new TextFieldMod("", skin, "sight-title");
        daField.setText(daTitle);
        fields.add(daField);
        daField.getStyle().background.setLeftWidth(tinyGap * 2);
        daField.getStyle().disabledBackground.setLeftWidth(tinyGap * 2);
        daBox.add(daField).height(iconSize).expandX().fill();

        daField.setKeyListener(new TextFieldMod.TextFieldListener() {
            @Override
            public void keyTyped(TextFieldMod swypeField, char character) {
                if (context.saveData.vibrationEnabled) GameHolder.audio.vibrate(75);
                validateField(daField);
                if (character == 10 || character == 13) GameHolder.audio.setOnscreenKeyboardVisible(false);
            }
        });

        daField.addListener(new FieldFocusListener(daField));
        languageList.row();

        Table paddingTable20 = new Table();
        languageList.add(paddingTable20).growX().padBottom(gap).padRight(sideGap);
        languageList.row();

        fiBox = new Table();
        fiBox.setBackground(skin.getDrawable("lighter-border"));
        fiBox.pad(2);
        languageList.add(fiBox).expandX().padLeft(sideGap).padRight(sideGap).fill();

        Image fiFlag = new Image(context.uiContext.tinyFlagsAtlas.findRegion("fin"));
        fiFlag.setScaling(Scaling.fillY);
        fiBox.add(fiFlag).height(iconSize).width(iconSize * 1.2F);

        fiField = new TextFieldMod("", skin, "sight-title");
        fiField.setText(fiTitle);
        fields.add(fiField);
        fiField.getStyle().background.setLeftWidth(tinyGap * 2);
        fiField.getStyle().disabledBackground.setLeftWidth(tinyGap * 2);
        fiBox.add(fiField).height(iconSize).expandX().fill();

        fiField.setKeyListener(new TextFieldMod.TextFieldListener() {
            @Override
            public void keyTyped(TextFieldMod swypeField, char character) {
                if (context.saveData.vibrationEnabled) GameHolder.audio.vibrate(75);
                validateField(fiField);
                if (character == 10 || character == 13) GameHolder.audio.setOnscreenKeyboardVisible(false);
            }
        });

        fiField.addListener(new FieldFocusListener(fiField));
        languageList.row();

        Table paddingTable21 = new Table();
        languageList.add(paddingTable21).growX().padBottom(gap).padRight(sideGap);
        languageList.row();

        // The last language block; its tool-row slot closes the list.
        svBox = new Table();
        svBox.setBackground(skin.getDrawable("lighter-border"));
        svBox.pad(2);
        languageList.add(svBox).expandX().padLeft(sideGap).padRight(sideGap).fill();

        Image svFlag = new Image(context.uiContext.tinyFlagsAtlas.findRegion("swe"));
        svFlag.setScaling(Scaling.fillY);
        svBox.add(svFlag).height(iconSize).width(iconSize * 1.2F);

        svField = new TextFieldMod("", skin, "sight-title");
        svField.setText(svTitle);
        fields.add(svField);
        svField.getStyle().background.setLeftWidth(tinyGap * 2);
        svField.getStyle().disabledBackground.setLeftWidth(tinyGap * 2);
        svBox.add(svField).height(iconSize).expandX().fill();

        svField.setKeyListener(new TextFieldMod.TextFieldListener() {
            @Override
            public void keyTyped(TextFieldMod swypeField, char character) {
                if (context.saveData.vibrationEnabled) GameHolder.audio.vibrate(75);
                validateField(svField);
                if (character == 10 || character == 13) GameHolder.audio.setOnscreenKeyboardVisible(false);
            }
        });

        svField.addListener(new FieldFocusListener(svField));
        languageList.row();

        // The final tool-row slot. Without it the Swedish box's row index plus one would point
        // past the last cell, and the lookups in FieldFocusListener would fail.
        Table paddingTable22 = new Table();
        languageList.add(paddingTable22).growX().padBottom(gap).padRight(sideGap);
        languageList.row();
        // Ends the outer table's scroll-pane row, so the spacer and the bottom bar below start new
        // rows.
        row();

        // Starts as an expanding filler, the same state resetSpacer restores.
        spacer = new Table();
        spacer.add().expandY();
        add(spacer);
        row();

        Table bottomBar = new Table();
        add(bottomBar).expandX();
        bottomBar.pad(gap);

        // Cancel plays the click sound, optionally vibrates and calls cancelEdit. Nothing is
        // written to the record or the database.
        TextButton cancelButton = new TextButton(strings.get("Cancel"), skin, "lighter-caps");
        cancelButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent p1, Actor p2) {
                context.uiContext.sounds.applyVolume(context.uiContext.sounds.clickSound);
                if (context.saveData.vibrationEnabled) GameHolder.audio.vibrate(75);
                cancelEdit();
            }
        });

        // Each button is half the screen width minus 1.5 gaps: on a 1080 px screen 540 − 33 = 507
        // px wide and 2 × rowHeight = 108 px tall.
        bottomBar.add(cancelButton).height(rowHeight * 2).width(screenWidth / 2 - gap * 1.5F).fill().space(gap);

        applyButton = new TextButton(strings.get("Apply"), skin, "orange-tinted-caps");
        applyButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent p1, Actor p2) {
                // validateAll re-checks every field and sets the button state before anything is
                // saved; on failure the else branch only signals the error.
                if (validateAll()) {
                    context.uiContext.sounds.applyVolume(context.uiContext.sounds.clickSound);
                    if (context.saveData.vibrationEnabled) GameHolder.audio.vibrate(75);
                    // Disables touch on the whole editor, so no second Apply or field edit can
                    // start while the save and rename below run.
                    setTouchable(Touchable.disabled);

                    // The bundle value for this key is matched against column names in the switch
                    // below to pick which language's title becomes wikiTitle.
                    String prefs = strings.get("localField");
                    // Trims the text, collapses runs of whitespace to one space, then removes
                    // every character outside the allowed letter, digit and punctuation set. For
                    // example, "  Old   Town!  " becomes "Old Town". Only the English title is
                    // trimmed again after the stripping.
                    record.title = englishField.getText().trim().replaceAll("[\\s]{2,}", " ").replaceAll("[^\\sa-zA-ZÄäÖöẞßÜüÂâÀàÇçÉéÊêÈèËëÎîÏïÔôÛûÙùŸÿÆæŒœÑñÁáÍíÓóÚúÒòÌìÃãÕõа-яА-ЯёЁЎўІіЄєЇїҐґIığşĞŞąćęłńśźżĄĆĘŁŃŚŹŻĂăȘșȚțŠšČčЏџЋћЊњЉљЂђŽžĐđŐőŰűĎďĚěŇňŘřŤťŮůÝýĹĺĽľŔŕØøÅåİŬŭЈј0-9'.,():\"-]", "").trim();
                    // The language titles get no final trim. "Town !" becomes "Town " with the
                    // trailing space kept, because the stripping runs after the trim.
                    record.titleUk = ukField.getText().trim().replaceAll("[\\s]{2,}", " ").replaceAll("[^\\sa-zA-ZÄäÖöẞßÜüÂâÀàÇçÉéÊêÈèËëÎîÏïÔôÛûÙùŸÿÆæŒœÑñÁáÍíÓóÚúÒòÌìÃãÕõа-яА-ЯёЁЎўІіЄєЇїҐґIığşĞŞąćęłńśźżĄĆĘŁŃŚŹŻĂăȘșȚțŠšČčЏџЋћЊњЉљЂђŽžĐđŐőŰűĎďĚěŇňŘřŤťŮůÝýĹĺĽľŔŕØøÅåİŬŭЈј0-9'.,():\"-]", "");
                    record.titleRu = ruField.getText().trim().replaceAll("[\\s]{2,}", " ").replaceAll("[^\\sa-zA-ZÄäÖöẞßÜüÂâÀàÇçÉéÊêÈèËëÎîÏïÔôÛûÙùŸÿÆæŒœÑñÁáÍíÓóÚúÒòÌìÃãÕõа-яА-ЯёЁЎўІіЄєЇїҐґIığşĞŞąćęłńśźżĄĆĘŁŃŚŹŻĂăȘșȚțŠšČčЏџЋћЊњЉљЂђŽžĐđŐőŰűĎďĚěŇňŘřŤťŮůÝýĹĺĽľŔŕØøÅåİŬŭЈј0-9'.,():\"-]", "");
                    record.titleDe = deField.getText().trim().replaceAll("[\\s]{2,}", " ").replaceAll("[^\\sa-zA-ZÄäÖöẞßÜüÂâÀàÇçÉéÊêÈèËëÎîÏïÔôÛûÙùŸÿÆæŒœÑñÁáÍíÓóÚúÒòÌìÃãÕõа-яА-ЯёЁЎўІіЄєЇїҐґIığşĞŞąćęłńśźżĄĆĘŁŃŚŹŻĂăȘșȚțŠšČčЏџЋћЊњЉљЂђŽžĐđŐőŰűĎďĚěŇňŘřŤťŮůÝýĹĺĽľŔŕØøÅåİŬŭЈј0-9'.,():\"-]", "");
                    record.titleFr = frField.getText().trim().replaceAll("[\\s]{2,}", " ").replaceAll("[^\\sa-zA-ZÄäÖöẞßÜüÂâÀàÇçÉéÊêÈèËëÎîÏïÔôÛûÙùŸÿÆæŒœÑñÁáÍíÓóÚúÒòÌìÃãÕõа-яА-ЯёЁЎўІіЄєЇїҐґIığşĞŞąćęłńśźżĄĆĘŁŃŚŹŻĂăȘșȚțŠšČčЏџЋћЊњЉљЂђŽžĐđŐőŰűĎďĚěŇňŘřŤťŮůÝýĹĺĽľŔŕØøÅåİŬŭЈј0-9'.,():\"-]", "");
                    record.titleEs = esField.getText().trim().replaceAll("[\\s]{2,}", " ").replaceAll("[^\\sa-zA-ZÄäÖöẞßÜüÂâÀàÇçÉéÊêÈèËëÎîÏïÔôÛûÙùŸÿÆæŒœÑñÁáÍíÓóÚúÒòÌìÃãÕõа-яА-ЯёЁЎўІіЄєЇїҐґIığşĞŞąćęłńśźżĄĆĘŁŃŚŹŻĂăȘșȚțŠšČčЏџЋћЊњЉљЂђŽžĐđŐőŰűĎďĚěŇňŘřŤťŮůÝýĹĺĽľŔŕØøÅåİŬŭЈј0-9'.,():\"-]", "");
                    record.titleIt = itField.getText().trim().replaceAll("[\\s]{2,}", " ").replaceAll("[^\\sa-zA-ZÄäÖöẞßÜüÂâÀàÇçÉéÊêÈèËëÎîÏïÔôÛûÙùŸÿÆæŒœÑñÁáÍíÓóÚúÒòÌìÃãÕõа-яА-ЯёЁЎўІіЄєЇїҐґIığşĞŞąćęłńśźżĄĆĘŁŃŚŹŻĂăȘșȚțŠšČčЏџЋћЊњЉљЂђŽžĐđŐőŰűĎďĚěŇňŘřŤťŮůÝýĹĺĽľŔŕØøÅåİŬŭЈј0-9'.,():\"-]", "");
                    record.titlePt = ptField.getText().trim().replaceAll("[\\s]{2,}", " ").replaceAll("[^\\sa-zA-ZÄäÖöẞßÜüÂâÀàÇçÉéÊêÈèËëÎîÏïÔôÛûÙùŸÿÆæŒœÑñÁáÍíÓóÚúÒòÌìÃãÕõа-яА-ЯёЁЎўІіЄєЇїҐґIığşĞŞąćęłńśźżĄĆĘŁŃŚŹŻĂăȘșȚțŠšČčЏџЋћЊњЉљЂђŽžĐđŐőŰűĎďĚěŇňŘřŤťŮůÝýĹĺĽľŔŕØøÅåİŬŭЈј0-9'.,():\"-]", "");
                    record.titleBe = beField.getText().trim().replaceAll("[\\s]{2,}", " ").replaceAll("[^\\sa-zA-ZÄäÖöẞßÜüÂâÀàÇçÉéÊêÈèËëÎîÏïÔôÛûÙùŸÿÆæŒœÑñÁáÍíÓóÚúÒòÌìÃãÕõа-яА-ЯёЁЎўІіЄєЇїҐґIığşĞŞąćęłńśźżĄĆĘŁŃŚŹŻĂăȘșȚțŠšČčЏџЋћЊњЉљЂђŽžĐđŐőŰűĎďĚěŇňŘřŤťŮůÝýĹĺĽľŔŕØøÅåİŬŭЈј0-9'.,():\"-]", "");
                    // The saving side of the constructor's pairing: each of these fields returns
                    // its text to the same record member that seeded it.
                    record.coordAuthor = trField.getText().trim().replaceAll("[\\s]{2,}", " ").replaceAll("[^\\sa-zA-ZÄäÖöẞßÜüÂâÀàÇçÉéÊêÈèËëÎîÏïÔôÛûÙùŸÿÆæŒœÑñÁáÍíÓóÚúÒòÌìÃãÕõа-яА-ЯёЁЎўІіЄєЇїҐґIığşĞŞąćęłńśźżĄĆĘŁŃŚŹŻĂăȘșȚțŠšČčЏџЋћЊњЉљЂђŽžĐđŐőŰűĎďĚěŇňŘřŤťŮůÝýĹĺĽľŔŕØøÅåİŬŭЈј0-9'.,():\"-]", "");
                    record.date = plField.getText().trim().replaceAll("[\\s]{2,}", " ").replaceAll("[^\\sa-zA-ZÄäÖöẞßÜüÂâÀàÇçÉéÊêÈèËëÎîÏïÔôÛûÙùŸÿÆæŒœÑñÁáÍíÓóÚúÒòÌìÃãÕõа-яА-ЯёЁЎўІіЄєЇїҐґIığşĞŞąćęłńśźżĄĆĘŁŃŚŹŻĂăȘșȚțŠšČčЏџЋћЊњЉљЂђŽžĐđŐőŰűĎďĚěŇňŘřŤťŮůÝýĹĺĽľŔŕØøÅåİŬŭЈј0-9'.,():\"-]", "");
                    record.typeName = roField.getText().trim().replaceAll("[\\s]{2,}", " ").replaceAll("[^\\sa-zA-ZÄäÖöẞßÜüÂâÀàÇçÉéÊêÈèËëÎîÏïÔôÛûÙùŸÿÆæŒœÑñÁáÍíÓóÚúÒòÌìÃãÕõа-яА-ЯёЁЎўІіЄєЇїҐґIığşĞŞąćęłńśźżĄĆĘŁŃŚŹŻĂăȘșȚțŠšČčЏџЋћЊњЉљЂђŽžĐđŐőŰűĎďĚěŇňŘřŤťŮůÝýĹĺĽľŔŕØøÅåİŬŭЈј0-9'.,():\"-]", "");
                    record.titleTr = srField.getText().trim().replaceAll("[\\s]{2,}", " ").replaceAll("[^\\sa-zA-ZÄäÖöẞßÜüÂâÀàÇçÉéÊêÈèËëÎîÏïÔôÛûÙùŸÿÆæŒœÑñÁáÍíÓóÚúÒòÌìÃãÕõа-яА-ЯёЁЎўІіЄєЇїҐґIığşĞŞąćęłńśźżĄĆĘŁŃŚŹŻĂăȘșȚțŠšČčЏџЋћЊњЉљЂђŽžĐđŐőŰűĎďĚěŇňŘřŤťŮůÝýĹĺĽľŔŕØøÅåİŬŭЈј0-9'.,():\"-]", "");
                    record.titlePl = hrField.getText().trim().replaceAll("[\\s]{2,}", " ").replaceAll("[^\\sa-zA-ZÄäÖöẞßÜüÂâÀàÇçÉéÊêÈèËëÎîÏïÔôÛûÙùŸÿÆæŒœÑñÁáÍíÓóÚúÒòÌìÃãÕõа-яА-ЯёЁЎўІіЄєЇїҐґIığşĞŞąćęłńśźżĄĆĘŁŃŚŹŻĂăȘșȚțŠšČčЏџЋћЊњЉљЂђŽžĐđŐőŰűĎďĚěŇňŘřŤťŮůÝýĹĺĽľŔŕØøÅåİŬŭЈј0-9'.,():\"-]", "");
                    record.titleRo = nlField.getText().trim().replaceAll("[\\s]{2,}", " ").replaceAll("[^\\sa-zA-ZÄäÖöẞßÜüÂâÀàÇçÉéÊêÈèËëÎîÏïÔôÛûÙùŸÿÆæŒœÑñÁáÍíÓóÚúÒòÌìÃãÕõа-яА-ЯёЁЎўІіЄєЇїҐґIığşĞŞąćęłńśźżĄĆĘŁŃŚŹŻĂăȘșȚțŠšČčЏџЋћЊњЉљЂђŽžĐđŐőŰűĎďĚěŇňŘřŤťŮůÝýĹĺĽľŔŕØøÅåİŬŭЈј0-9'.,():\"-]", "");
                    record.titleSr = huField.getText().trim().replaceAll("[\\s]{2,}", " ").replaceAll("[^\\sa-zA-ZÄäÖöẞßÜüÂâÀàÇçÉéÊêÈèËëÎîÏïÔôÛûÙùŸÿÆæŒœÑñÁáÍíÓóÚúÒòÌìÃãÕõа-яА-ЯёЁЎўІіЄєЇїҐґIığşĞŞąćęłńśźżĄĆĘŁŃŚŹŻĂăȘșȚțŠšČčЏџЋћЊњЉљЂђŽžĐđŐőŰűĎďĚěŇňŘřŤťŮůÝýĹĺĽľŔŕØøÅåİŬŭЈј0-9'.,():\"-]", "");
                    record.titleHr = csField.getText().trim().replaceAll("[\\s]{2,}", " ").replaceAll("[^\\sa-zA-ZÄäÖöẞßÜüÂâÀàÇçÉéÊêÈèËëÎîÏïÔôÛûÙùŸÿÆæŒœÑñÁáÍíÓóÚúÒòÌìÃãÕõа-яА-ЯёЁЎўІіЄєЇїҐґIığşĞŞąćęłńśźżĄĆĘŁŃŚŹŻĂăȘșȚțŠšČčЏџЋћЊњЉљЂђŽžĐđŐőŰűĎďĚěŇňŘřŤťŮůÝýĹĺĽľŔŕØøÅåİŬŭЈј0-9'.,():\"-]", "");
                    record.titleNl = bgField.getText().trim().replaceAll("[\\s]{2,}", " ").replaceAll("[^\\sa-zA-ZÄäÖöẞßÜüÂâÀàÇçÉéÊêÈèËëÎîÏïÔôÛûÙùŸÿÆæŒœÑñÁáÍíÓóÚúÒòÌìÃãÕõа-яА-ЯёЁЎўІіЄєЇїҐґIığşĞŞąćęłńśźżĄĆĘŁŃŚŹŻĂăȘșȚțŠšČčЏџЋћЊњЉљЂђŽžĐđŐőŰűĎďĚěŇňŘřŤťŮůÝýĹĺĽľŔŕØøÅåİŬŭЈј0-9'.,():\"-]", "");
                    record.titleHu = skField.getText().trim().replaceAll("[\\s]{2,}", " ").replaceAll("[^\\sa-zA-ZÄäÖöẞßÜüÂâÀàÇçÉéÊêÈèËëÎîÏïÔôÛûÙùŸÿÆæŒœÑñÁáÍíÓóÚúÒòÌìÃãÕõа-яА-ЯёЁЎўІіЄєЇїҐґIığşĞŞąćęłńśźżĄĆĘŁŃŚŹŻĂăȘșȚțŠšČčЏџЋћЊњЉљЂђŽžĐđŐőŰűĎďĚěŇňŘřŤťŮůÝýĹĺĽľŔŕØøÅåİŬŭЈј0-9'.,():\"-]", "");
                    record.titleCs = noField.getText().trim().replaceAll("[\\s]{2,}", " ").replaceAll("[^\\sa-zA-ZÄäÖöẞßÜüÂâÀàÇçÉéÊêÈèËëÎîÏïÔôÛûÙùŸÿÆæŒœÑñÁáÍíÓóÚúÒòÌìÃãÕõа-яА-ЯёЁЎўІіЄєЇїҐґIığşĞŞąćęłńśźżĄĆĘŁŃŚŹŻĂăȘșȚțŠšČčЏџЋћЊњЉљЂђŽžĐđŐőŰűĎďĚěŇňŘřŤťŮůÝýĹĺĽľŔŕØøÅåİŬŭЈј0-9'.,():\"-]", "");
                    record.titleBg = daField.getText().trim().replaceAll("[\\s]{2,}", " ").replaceAll("[^\\sa-zA-ZÄäÖöẞßÜüÂâÀàÇçÉéÊêÈèËëÎîÏïÔôÛûÙùŸÿÆæŒœÑñÁáÍíÓóÚúÒòÌìÃãÕõа-яА-ЯёЁЎўІіЄєЇїҐґIığşĞŞąćęłńśźżĄĆĘŁŃŚŹŻĂăȘșȚțŠšČčЏџЋћЊњЉљЂђŽžĐđŐőŰűĎďĚěŇňŘřŤťŮůÝýĹĺĽľŔŕØøÅåİŬŭЈј0-9'.,():\"-]", "");
                    record.titleSk = fiField.getText().trim().replaceAll("[\\s]{2,}", " ").replaceAll("[^\\sa-zA-ZÄäÖöẞßÜüÂâÀàÇçÉéÊêÈèËëÎîÏïÔôÛûÙùŸÿÆæŒœÑñÁáÍíÓóÚúÒòÌìÃãÕõа-яА-ЯёЁЎўІіЄєЇїҐґIığşĞŞąćęłńśźżĄĆĘŁŃŚŹŻĂăȘșȚțŠšČčЏџЋћЊњЉљЂђŽžĐđŐőŰűĎďĚěŇňŘřŤťŮůÝýĹĺĽľŔŕØøÅåİŬŭЈј0-9'.,():\"-]", "");
                    record.titleNo = svField.getText().trim().replaceAll("[\\s]{2,}", " ").replaceAll("[^\\sa-zA-ZÄäÖöẞßÜüÂâÀàÇçÉéÊêÈèËëÎîÏïÔôÛûÙùŸÿÆæŒœÑñÁáÍíÓóÚúÒòÌìÃãÕõа-яА-ЯёЁЎўІіЄєЇїҐґIığşĞŞąćęłńśźżĄĆĘŁŃŚŹŻĂăȘșȚțŠšČčЏџЋћЊњЉљЂђŽžĐđŐőŰűĎďĚěŇňŘřŤťŮůÝýĹĺĽľŔŕØøÅåİŬŭЈј0-9'.,():\"-]", "");

                    // Wraps the value in single quotes and doubles any quote inside it, so O'Neil
                    // becomes 'O''Neil' in the SQL text. The English title is always quoted and
                    // never NULL.
                    String title = "'" + record.title.replace("'", "''") + "'";
                    // These locals shadow the editor's fields of the same names. An empty
                    // translation is written as the SQL keyword NULL, and any other text as a
                    // quoted literal.
                    String ukTitle = record.titleUk.equals("") ? "NULL" : "'" + record.titleUk.replace("'", "''") + "'";
                    String ruTitle = record.titleRu.equals("") ? "NULL" : "'" + record.titleRu.replace("'", "''") + "'";
                    String deTitle = record.titleDe.equals("") ? "NULL" : "'" + record.titleDe.replace("'", "''") + "'";
                    String frTitle = record.titleFr.equals("") ? "NULL" : "'" + record.titleFr.replace("'", "''") + "'";
                    String esTitle = record.titleEs.equals("") ? "NULL" : "'" + record.titleEs.replace("'", "''") + "'";
                    String itTitle = record.titleIt.equals("") ? "NULL" : "'" + record.titleIt.replace("'", "''") + "'";
                    String ptTitle = record.titlePt.equals("") ? "NULL" : "'" + record.titlePt.replace("'", "''") + "'";
                    String beTitle = record.titleBe.equals("") ? "NULL" : "'" + record.titleBe.replace("'", "''") + "'";
                    // The remaining columns default to NULL and are switched to a quoted literal
                    // below only when the record member is non-empty, the same rule as the
                    // ternaries above.
                    String trTitle = "NULL";
                    String plTitle = "NULL";
                    String roTitle = "NULL";
                    String srTitle = "NULL";
                    String hrTitle = "NULL";
                    String nlTitle = "NULL";
                    String huTitle = "NULL";
                    String csTitle = "NULL";
                    String bgTitle = "NULL";
                    String skTitle = "NULL";
                    String noTitle = "NULL";
                    String daTitle = "NULL";
                    String fiTitle = "NULL";
                    String svTitle = "NULL";

                    if (!record.coordAuthor.equals("")) trTitle = "'" + record.coordAuthor.replace("'", "''") + "'";
                    if (!record.date.equals("")) plTitle = "'" + record.date.replace("'", "''") + "'";
                    if (!record.typeName.equals("")) roTitle = "'" + record.typeName.replace("'", "''") + "'";
                    if (!record.titleTr.equals("")) srTitle = "'" + record.titleTr.replace("'", "''") + "'";
                    if (!record.titlePl.equals("")) hrTitle = "'" + record.titlePl.replace("'", "''") + "'";
                    if (!record.titleRo.equals("")) nlTitle = "'" + record.titleRo.replace("'", "''") + "'";
                    if (!record.titleSr.equals("")) huTitle = "'" + record.titleSr.replace("'", "''") + "'";
                    if (!record.titleHr.equals("")) csTitle = "'" + record.titleHr.replace("'", "''") + "'";
                    if (!record.titleNl.equals("")) bgTitle = "'" + record.titleNl.replace("'", "''") + "'";
                    if (!record.titleHu.equals("")) skTitle = "'" + record.titleHu.replace("'", "''") + "'";
                    if (!record.titleCs.equals("")) noTitle = "'" + record.titleCs.replace("'", "''") + "'";
                    if (!record.titleBg.equals("")) daTitle = "'" + record.titleBg.replace("'", "''") + "'";
                    if (!record.titleSk.equals("")) fiTitle = "'" + record.titleSk.replace("'", "''") + "'";
                    if (!record.titleNo.equals("")) svTitle = "'" + record.titleNo.replace("'", "''") + "'";

                    String wikiTitle;
                    // Selects the title in the language named by the bundle value. Any value not
                    // listed, including title_en, falls through to the English title.
                    switch (prefs) {
                        case "title_uk":
                            wikiTitle = record.titleUk;
                            break;
                        case "title_ru":
                            wikiTitle = record.titleRu;
                            break;
                        case "title_de":
                            wikiTitle = record.titleDe;
                            break;
                        case "title_fr":
                            wikiTitle = record.titleFr;
                            break;
                        case "title_es":
                            wikiTitle = record.titleEs;
                            break;
                        case "title_it":
                            wikiTitle = record.titleIt;
                            break;
                        case "title_pt":
                            wikiTitle = record.titlePt;
                            break;
                        case "title_be":
                            wikiTitle = record.titleBe;
                            break;
                        case "title_tr":
                            wikiTitle = record.coordAuthor;
                            break;
                        case "title_pl":
                            wikiTitle = record.date;
                            break;
                        case "title_ro":
                            wikiTitle = record.typeName;
                            break;
                        case "title_sr":
                            wikiTitle = record.titleTr;
                            break;
                        case "title_hr":
                            wikiTitle = record.titlePl;
                            break;
                        case "title_nl":
                            wikiTitle = record.titleRo;
                            break;
                        case "title_hu":
                            wikiTitle = record.titleSr;
                            break;
                        case "title_cs":
                            wikiTitle = record.titleHr;
                            break;
                        case "title_bg":
                            wikiTitle = record.titleNl;
                            break;
                        case "title_sk":
                            wikiTitle = record.titleHu;
                            break;
                        case "title_no":
                            wikiTitle = record.titleCs;
                            break;
                        case "title_da":
                            wikiTitle = record.titleBg;
                            break;
                        case "title_fi":
                            wikiTitle = record.titleSk;
                            break;
                        case "title_sv":
                            wikiTitle = record.titleNo;
                            break;
                        case "title_en":
                        default:
                            wikiTitle = record.title;
                            break;
                    }

                    // An empty translation falls back to the English title. For example, with a
                    // bundle value of title_de and an empty German field, wikiTitle becomes
                    // record.title.
                    if (wikiTitle.equals("")) wikiTitle = record.title;
                    record.wikiTitle = wikiTitle;

                    // Rewrites all 23 title columns of the row whose title_en still equals
                    // originalTitle; the WHERE value is quoted with the same quote doubling.
                    context.database.execute("UPDATE sights_created "
                            + "SET "
                            + "title_en = " + title
                            + ", title_uk = " + ukTitle
                            + ", title_ru = " + ruTitle
                            + ", title_de = " + deTitle
                            + ", title_fr = " + frTitle
                            + ", title_es = " + esTitle
                            + ", title_it = " + itTitle
                            + ", title_pt = " + ptTitle
                            + ", title_be = " + beTitle
                            + ", title_tr = " + trTitle
                            + ", title_pl = " + plTitle
                            + ", title_ro = " + roTitle
                            + ", title_sr = " + srTitle
                            + ", title_hr = " + hrTitle
                            + ", title_nl = " + nlTitle
                            + ", title_hu = " + huTitle
                            + ", title_cs = " + csTitle
                            + ", title_bg = " + bgTitle
                            + ", title_sk = " + skTitle
                            + ", title_no = " + noTitle
                            + ", title_da = " + daTitle
                            + ", title_fi = " + fiTitle
                            + ", title_sv = " + svTitle
                            + " WHERE title_en = '"
                            + originalTitle.replace("'", "''") + "';");

                    // The comparison is case-sensitive: changing "Old town" to "Old Town" calls
                    // updateTitle, but the lower-cased check below then skips the image rename and
                    // closes the editor.
                    if (!record.title.equals(originalTitle)) {
                        context.database.updateTitle(originalTitle, record.title);
                        // The image rename runs only for records with photo > 0 whose title
                        // changed beyond letter case.
                        if (record.photo > 0
                                && !originalTitle.toLowerCase().equals(record.title.toLowerCase())) {
                            // Created on first use and kept in the field, so a repeated Apply
                            // reuses the same manager.
                            if (fetcher == null) {
                                fetcher = new SightImageManager(context, overlay, SightTitleEditor2.this, null);
                            }

                            // This branch does not call closeEditor, so the editor stays on the
                            // overlay with touch disabled when the handler returns.
                            fetcher.renameSight(originalTitle.toLowerCase(), record, record.photo);
                        } else {
                            closeEditor();
                        }
                    } else {
                        closeEditor();
                    }
                } else {
                    // Failure plays the fail sound and uses a longer 300 ms vibration; validateAll
                    // has already disabled the button and marked the offending borders.
                    context.uiContext.sounds.applyVolume(context.uiContext.sounds.failSound);
                    if (context.saveData.vibrationEnabled) GameHolder.audio.vibrate(300);
                    applyButton.setDisabled(true);
                }
            }
        });

        bottomBar.add(applyButton).height(rowHeight * 2).width(screenWidth / 2 - gap * 1.5F).fill().space(gap);
        // Apply starts disabled and is enabled only by validateAll or refreshFieldBorders after a
        // successful check.
        applyButton.setDisabled(true);
    }

    /**
     * Recomputes the whole form: checks the English identifier first, then each language field,
     * and returns true only if no check set messageRequired. Apply's enabled state is set to
     * match.
     */
    public final boolean validateAll() {
        boolean messageRequired = false;
        // Normalised like Apply's cleaning, then lower-cased, so it compares directly with the
        // lower-cased entries of existingTitles.
        String enTitle = englishField.getText().trim()
                .replaceAll("[\\s]{2,}", " ")
                .replaceAll("[^\\sa-zA-ZÄäÖöẞßÜüÂâÀàÇçÉéÊêÈèËëÎîÏïÔôÛûÙùŸÿÆæŒœÑñÁáÍíÓóÚúÒòÌìÃãÕõа-яА-ЯёЁЎўІіЄєЇїҐґIığşĞŞąćęłńśźżĄĆĘŁŃŚŹŻĂăȘșȚțŠšČčЏџЋћЊњЉљЂђŽžĐđŐőŰűĎďĚěŇňŘřŤťŮůÝýĹĺĽľŔŕØøÅåİŬŭЈј0-9'.,():\"-]",
                        "").trim().toLowerCase();
        if (isValidId(enTitle)) {
            // The loop does not stop at the first match; each equal entry calls showDuplicateId
            // again with the same result.
            for (String title : existingTitles) {
                if (title.equals(enTitle)) {
                    showDuplicateId();
                    messageRequired = true;
                }
            }

            if (!messageRequired) showIdAllowed();
        } else {
            messageRequired = true;
            // Classification uses the stripped length. "Ab" is too short; 37 characters is too
            // long; a 3–36 character title that still fails, such as all digits "12345" or
            // Cyrillic letters, which isValidId excludes, gets the forbidden message.
            if (enTitle.length() > 36) showLongId();
            else if (enTitle.length() < 3) showShortId();
            else showForbiddenId();
        }

        // Unlike the English check, this normalisation has no final trim, so isValidTitle sees the
        // text as cleaned.
        for (TextFieldMod field : fields) {
            String title = field.getText().trim()
                    .replaceAll("[\\s]{2,}", " ")
                    .replaceAll("[^\\sa-zA-ZÄäÖöẞßÜüÂâÀàÇçÉéÊêÈèËëÎîÏïÔôÛûÙùŸÿÆæŒœÑñÁáÍíÓóÚúÒòÌìÃãÕõа-яА-ЯёЁЎўІіЄєЇїҐґIığşĞŞąćęłńśźżĄĆĘŁŃŚŹŻĂăȘșȚțŠšČčЏџЋћЊњЉљЂђŽžĐđŐőŰűĎďĚěŇňŘřŤťŮůÝýĹĺĽľŔŕØøÅåİŬŭЈј0-9'.,():\"-]",
                            "").toLowerCase();
            // Each field ends in one of three states: valid (green), empty (neutral, allowed) or
            // non-empty invalid (red, blocks Apply).
            if (isValidTitle(title)) {
                markFieldValid(field);
            } else if (!isEmpty(field)) {
                markFieldInvalid(field);
                messageRequired = true;
            } else {
                markFieldEmpty(field);
            }
        }

        // Sets the button directly from the combined result, undoing any enable or disable made by
        // the individual mark and show calls above.
        if (messageRequired) applyButton.setDisabled(true);
        else applyButton.setDisabled(false);
        return !messageRequired;
    }

    /**
     * Per-keystroke check that gives sound feedback. An English edit updates only the ID status,
     * while a language edit updates its own border and then re-runs validateAll.
     */
    public final void validateField(TextFieldMod field) {
        boolean messageRequired = false;
        String text = field.getText().trim()
                .replaceAll("[\\s]{2,}", " ")
                .replaceAll("[^\\sa-zA-ZÄäÖöẞßÜüÂâÀàÇçÉéÊêÈèËëÎîÏïÔôÛûÙùŸÿÆæŒœÑñÁáÍíÓóÚúÒòÌìÃãÕõа-яА-ЯёЁЎўІіЄєЇїҐґIığşĞŞąćęłńśźżĄĆĘŁŃŚŹŻĂăȘșȚțŠšČčЏџЋћЊњЉљЂђŽžĐđŐőŰűĎďĚěŇňŘřŤťŮůÝýĹĺĽľŔŕØøÅåİŬŭЈј0-9'.,():\"-]",
                        "").trim().toLowerCase();
        // The English branch never calls validateAll, so Apply is re-enabled here only through
        // refreshFieldBorders on an allowed ID.
        if (field == englishField) {
            if (isValidId(text)) {
                // The type sound plays on each acceptable keystroke and the beep on a rejected
                // one. A too-short ID also uses the type sound, since short text is the normal
                // state while typing.
                context.uiContext.sounds.applyVolume(context.uiContext.sounds.typeSound);
                for (String title : existingTitles) {
                    if (title.equals(text)) {
                        messageRequired = true;
                        showDuplicateId();
                    }
                }

                if (!messageRequired) {
                    showIdAllowed();
                    // Reached only when the ID is allowed and unique, so refreshFieldBorders can
                    // decide Apply's state from the language fields alone.
                    refreshFieldBorders();
                }
            } else {
                if (text.length() > 36) {
                    context.uiContext.sounds.applyVolume(context.uiContext.sounds.beepSound);
                    showLongId();
                } else if (text.length() < 3) {
                    context.uiContext.sounds.applyVolume(context.uiContext.sounds.typeSound);
                    showShortId();
                } else {
                    context.uiContext.sounds.applyVolume(context.uiContext.sounds.beepSound);
                    showForbiddenId();
                }
            }
        } else {
            if (isValidTitle(text)) {
                context.uiContext.sounds.applyVolume(context.uiContext.sounds.typeSound);
                markFieldValid(field);
            } else if (!isEmpty(field)) {
                context.uiContext.sounds.applyVolume(context.uiContext.sounds.beepSound);
                markFieldInvalid(field);
                // Returning early leaves Apply disabled by markFieldInvalid without re-running the
                // full validation.
                return;
            } else {
                context.uiContext.sounds.applyVolume(context.uiContext.sounds.typeSound);
                markFieldEmpty(field);
            }

            // Re-checks every field, including the English ID, so a valid language field does not
            // enable Apply while the ID is rejected.
            validateAll();
        }
    }

    /**
     * Recolours every language box and sets Apply's state from the language fields only; the
     * English ID is not checked here.
     */
    public final void refreshFieldBorders() {
        boolean messageRequired = false;
        Table parent;
        for (TextFieldMod field : fields) {
            // Uses the trimmed, whitespace-collapsed text without the character filter or
            // lower-casing applied in validateAll. Text such as "Town!" therefore gets a red
            // border here, while validateAll checks its filtered form "town".
            String title = field.getText().trim().replaceAll("[\\s]{2,}", " ");
            if (isValidTitle(title)) {
                parent = (Table) field.getParent();
                parent.setBackground(skin.getDrawable("green-border"));
            } else if (!isEmpty(field)) {
                parent = (Table) field.getParent();
                parent.setBackground(skin.getDrawable("red-border"));
                applyButton.setDisabled(true);
                messageRequired = true;
            } else {
                parent = (Table) field.getParent();
                parent.setBackground(skin.getDrawable("lighter-border"));
            }

            // Runs on each pass but stops enabling once an invalid field is seen. For example,
            // with valid, invalid, valid fields the button is enabled, then disabled and left
            // disabled, so the final state is disabled exactly when some non-empty field failed.
            if (!messageRequired) applyButton.setDisabled(false);
        }
    }

    /**
     * Whitespace-only text counts as empty, so a field holding just spaces is treated as untouched
     * rather than invalid.
     */
    public boolean isEmpty(TextFieldMod field) {
        return field.getText().trim().replaceAll("[\\s]{2,}", " ").equals("");
    }

    /**
     * Requires 3 to 36 characters, all from a Latin-based set of letters, digits, whitespace and '
     * . , ( ) : -, with no Cyrillic letters and no double quote. "Lviv Opera" passes.
     */
    public boolean isValidId(String enTitle) {
        boolean valid = enTitle
                .matches("^[\\sa-zA-Z0-9ÄäÖöẞßÜüÂâÀàÇçÉéÊêÈèËëÎîÏïÔôÛûÙùŸÿÆæŒœÑñÁáÍíÓóÚúÒòÌìÃãÕõI" +
                                "ıĞğŞşąćęłńśźżĄĆĘŁŃŚŹŻĂăȘșȚțŠšČčЏџЋћЊњЉљЂђŽžĐđŐőŰűĎďĚěŇňŘřŤťŮůÝýĹĺĽľŔŕØøÅåİŬŭЈјĠġĒēĀāŢţ'.,():-]{3,36}$");
        // A title made only of digits is rejected even if it fits the pattern.
        return valid && !enTitle.matches("[0-9]+");
    }

    /**
     * Same length and all-digit rules as isValidId, but the allowed set also includes Cyrillic
     * letters, so translations in Cyrillic scripts pass.
     */
    public boolean isValidTitle(String title) {
        boolean valid = title
                .matches("^[\\sa-zA-Z0-9абвгґдеёжзийклмнопрстуфхцчшщїіъьєыэюяАБВГҐДЕЁЖЗИЙКЛМНОПРС" +
                        "ТУФХЦЧШЩЇІЪЬЄЫЭЮЯЎўÄäÖöẞßÜüÂâÀàÇçÉéÊêÈèËëÎîÏïÔôÛûÙùŸÿÆæŒœÑñÁáÍíÓóÚúÒòÌìÃãÕõI" +
                        "ıĞğŞşąćęłńśźżĄĆĘŁŃŚŹŻĂăȘșȚțŠšČčЏџЋћЊњЉљЂђŽžĐđŐőŰűĎďĚěŇňŘřŤťŮůÝýĹĺĽľŔŕØøÅåİŬŭЈјĠġĒēĀāŢţ'.,():-]{3,36}$");
        return valid && !title.matches("[0-9]+");
    }

    /**
     * Sets only the green border and message; it does not enable Apply, which is left to
     * validateAll or refreshFieldBorders.
     */
    public final void showIdAllowed() {
        idBox.setBackground(skin.getDrawable("green-border"));
        idMessage.setText(strings.get("allowed_id"));
        idMessage.setColor(AppColors.mint);
    }

    public final void markFieldValid(TextFieldMod option) {
        Table parent = (Table) option.getParent();
        parent.setBackground(skin.getDrawable("green-border"));
    }

    /**
     * Every rejected-ID message (duplicate, forbidden, long, short) uses a red border, coral text
     * and a disabled Apply.
     */
    public final void showDuplicateId() {
        idBox.setBackground(skin.getDrawable("red-border"));
        idMessage.setText(strings.get("duplicate_id"));
        idMessage.setColor(AppColors.coral);
        applyButton.setDisabled(true);
    }

    /**
     * An empty field gets the neutral border and does not change Apply, since translations are
     * optional.
     */
    public final void markFieldEmpty(TextFieldMod option) {
        Table parent = (Table) option.getParent();
        parent.setBackground(skin.getDrawable("lighter-border"));
    }

    public final void showForbiddenId() {
        idBox.setBackground(skin.getDrawable("red-border"));
        idMessage.setText(strings.get("forbidden_id"));
        idMessage.setColor(AppColors.coral);
        applyButton.setDisabled(true);
    }

    @Override
    public void closeEditor() {
        overlay.removeActor(this);
        screen.refreshList();
        screen.show();
    }

    /**
     * Disables Apply immediately; only a later validateAll or refreshFieldBorders pass with no
     * invalid field enables it again.
     */
    public final void markFieldInvalid(TextFieldMod option) {
        Table parent = (Table) option.getParent();
        parent.setBackground(skin.getDrawable("red-border"));
        applyButton.setDisabled(true);
    }

    @Override
    public void cancelEdit() {
        overlay.removeActor(this);
        screen.show();
    }

    public final void showLongId() {
        idBox.setBackground(skin.getDrawable("red-border"));
        idMessage.setText(strings.get("long_id"));
        idMessage.setColor(AppColors.coral);
        applyButton.setDisabled(true);
    }

    public final void showShortId() {
        idBox.setBackground(skin.getDrawable("red-border"));
        idMessage.setText(strings.get("short_id"));
        idMessage.setColor(AppColors.coral);
        applyButton.setDisabled(true);
    }

    /** Opens the Wikipedia edition matching the language of the given field. */
    public class WikiButton extends Button {
        /**
         * Holds just the host name of the chosen language edition; the page part is added when the
         * button is pressed.
         */
        public String url;

        public WikiButton(Skin skin, String tag, final TextFieldMod field) {
            super(skin, tag);
            // Fields are matched by identity; a field that matches none of them gets the English
            // host.
            if (field == englishField) {
                url = "en.wikipedia.org";
            } else if (field == ukField) {
                url = "uk.wikipedia.org";
            } else if (field == ruField) {
                url = "ru.wikipedia.org";
            } else if (field == deField) {
                url = "de.wikipedia.org";
            } else if (field == frField) {
                url = "fr.wikipedia.org";
            } else if (field == esField) {
                url = "es.wikipedia.org";
            } else if (field == itField) {
                url = "it.wikipedia.org";
            } else if (field == ptField) {
                url = "pt.wikipedia.org";
            } else if (field == beField) {
                url = "be.wikipedia.org";
            } else if (field == trField) {
                url = "tr.wikipedia.org";
            } else if (field == plField) {
                url = "pl.wikipedia.org";
            } else if (field == roField) {
                url = "ro.wikipedia.org";
            } else if (field == srField) {
                url = "sr.wikipedia.org";
            } else if (field == hrField) {
                url = "hr.wikipedia.org";
            } else if (field == nlField) {
                url = "nl.wikipedia.org";
            } else if (field == huField) {
                url = "hu.wikipedia.org";
            } else if (field == csField) {
                url = "cs.wikipedia.org";
            } else if (field == bgField) {
                url = "bg.wikipedia.org";
            } else if (field == skField) {
                url = "sk.wikipedia.org";
            } else if (field == noField) {
                url = "no.wikipedia.org";
            } else if (field == daField) {
                url = "da.wikipedia.org";
            } else if (field == fiField) {
                url = "fi.wikipedia.org";
            } else if (field == svField) {
                url = "sv.wikipedia.org";
            } else url = "en.wikipedia.org";

            addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent p1, Actor p2) {
                    context.uiContext.sounds.applyVolume(context.uiContext.sounds.clickSound);
                    if (context.saveData.vibrationEnabled) GameHolder.audio.vibrate(75);

                    // Uses the same cleaning as Apply but keeps the original case. It is read when
                    // the button is pressed, so unsaved edits are looked up as typed.
                    String page = field.getText().trim().replaceAll("[\\s]{2,}", " ").replaceAll("[^\\sa-zA-ZÄäÖöẞßÜüÂâÀàÇçÉéÊêÈèËëÎîÏïÔôÛûÙùŸÿÆæŒœÑñÁáÍíÓóÚúÒòÌìÃãÕõа-яА-ЯёЁЎўІіЄєЇїҐґIığşĞŞąćęłńśźżĄĆĘŁŃŚŹŻĂăȘșȚțŠšČčЏџЋћЊњЉљЂђŽžĐđŐőŰűĎďĚěŇňŘřŤťŮůÝýĹĺĽľŔŕØøÅåİŬŭЈј0-9'.,():\"-]", "");
                    // The host and cleaned page text are combined by AppColors.defaultBatch.build,
                    // and the result is handed to openURI.
                    String query = AppColors.defaultBatch.build(url, page);
                    GameHolder.gameData.openURI(query);
                }
            });
        }
    }

    /** Shows the tool row (wiki, copy, paste, clear, OK) below the touched field. */
    public class FieldFocusListener extends ClickHandler {
        /**
         * The field this listener belongs to, set once at construction.
         */
        public TextFieldMod targetField;
        public Table targetTable;

        public FieldFocusListener(final TextFieldMod field) {
            targetField = field;
            // The English box sits in idPanel and every other box in languageList; this is the
            // table searched for the tool-row slot.
            targetTable = field == englishField ? idPanel : languageList;
        }

        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            if (activeField != null) {
                // The active field's parent is its box and the box's parent is idPanel or
                // languageList, which is why the slot is found two levels up.
                Table activeTable = (Table) activeField.getParent().getParent();
                int activeRow = activeTable.getCell((Table) activeField.getParent()).getRow();
                // Each row of idPanel and languageList holds exactly one cell, so cell index
                // equals row index and the cell after a box's row is its tool-row slot.
                Table lastRow = (Table) activeTable.getCells().get(activeRow + 1).getActor();
                lastRow.clear();
            }

            activeField = targetField;
            Table parentField = (Table) targetField.getParent();
            int activeRow = targetTable.getCell(parentField).getRow();
            Table lastRow = (Table) targetTable.getCells().get(activeRow + 1).getActor();
            lastRow.clear();
            // An expanding empty cell on the left pushes the tool buttons to the right edge.
            lastRow.add().expandX();

            WikiButton wiki = new WikiButton(skin, "more-lighter-gold", targetField);
            wiki.add(new Label(">", skin, "icons-cyan"));
            // Tool buttons are iconSize square with a tinyGap/2 top margin and spacing; with
            // tinyGap 9 that is 4 px after integer division.
            lastRow.add(wiki).width(iconSize).height(iconSize).fill().padTop(tinyGap / 2).space(tinyGap / 2);

            Button copy = new Button(skin, "more-lighter-gold");
            // Icon labels use icon-font styles of the skin, so the character only selects the
            // glyph drawn.
            copy.add(new Label("\u0410", skin, "icons-semi-shine"));
            lastRow.add(copy).width(iconSize).height(iconSize).fill().padTop(tinyGap / 2).space(tinyGap / 2);
            copy.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent p1, Actor p2) {
                    context.uiContext.sounds.applyVolume(context.uiContext.sounds.clickSound);
                    if (context.saveData.vibrationEnabled) GameHolder.audio.vibrate(75);

                    // Copies the selection if there is one, otherwise the whole text, with
                    // characters outside the allowed set removed. Unlike Apply's cleaning, no
                    // trimming or whitespace collapse is done.
                    String title = (activeField.getSelection().length() > 0
                            ? activeField.getSelection() : activeField.getText())
                            .replaceAll("[^\\sa-zA-ZÄäÖöẞßÜüÂâÀàÇçÉéÊêÈèËëÎîÏïÔôÛûÙùŸÿÆæŒœÑñÁáÍíÓóÚúÒòÌìÃãÕõа-яА-ЯёЁЎўІіЄєЇїҐґIığşĞŞąćęłńśźżĄĆĘŁŃŚŹŻĂăȘșȚțŠšČčЏџЋћЊњЉљЂђŽžĐđŐőŰűĎďĚěŇňŘřŤťŮůÝýĹĺĽľŔŕØøÅåİŬŭЈј0-9'.,():\"-]", "");
                    GameHolder.preferences.getClipboard().setContents(title);
                    // Asks the stage to keep the active field visible after the button press.
                    context.stage.keepInView(activeField);
                }
            });

            Button paste = new Button(skin, "more-lighter-gold");
            paste.add(new Label("\u0412", skin, "icons-orange"));
            lastRow.add(paste).width(iconSize).height(iconSize).fill().padTop(tinyGap / 2).space(tinyGap / 2);
            paste.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent p1, Actor p2) {
                    context.uiContext.sounds.applyVolume(context.uiContext.sounds.clickSound);
                    if (context.saveData.vibrationEnabled) GameHolder.audio.vibrate(75);

                    // Replaces the span between selection start and cursor, whichever comes first,
                    // with the clipboard text and places the cursor after it. For "Old Town" with
                    // 4–8 selected and clipboard "Gate", the result is "Old Gate" with the cursor
                    // at 8.
                    int cursorPos = 0;
                    String newText = "";
                    if (activeField.getSelection().length() > 0) {
                        cursorPos = Math.min(activeField.getSelectionStart(), activeField.getCursorPosition()) + GameHolder.preferences.getClipboard().getContents().length();
                        newText = activeField.getText().substring(0, Math.min(activeField.getSelectionStart(), activeField.getCursorPosition())) + GameHolder.preferences.getClipboard().getContents() + activeField.getText().substring(Math.max(activeField.getSelectionStart(), activeField.getCursorPosition()));
                    } else {
                        cursorPos = activeField.getCursorPosition() + GameHolder.preferences.getClipboard().getContents().length();
                        newText = activeField.getText().substring(0, activeField.getCursorPosition()) + GameHolder.preferences.getClipboard().getContents() + activeField.getText().substring(activeField.getCursorPosition());
                    }

                    // This handler calls no validator, so borders and Apply stay as they were
                    // until the next keystroke or the OK button.
                    activeField.setText(newText);
                    context.stage.keepInView(activeField);
                    activeField.setCursorPosition(cursorPos);
                }
            });

            Button clear = new Button(skin, "more-lighter-gold");
            clear.add(new Label("\u0413", skin, "icons-semi-shine"));
            lastRow.add(clear).width(iconSize).height(iconSize).fill().padTop(tinyGap / 2).space(tinyGap / 2);
            clear.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent p1, Actor p2) {
                    context.uiContext.sounds.applyVolume(context.uiContext.sounds.clickSound);
                    if (context.saveData.vibrationEnabled) GameHolder.audio.vibrate(75);

                    // Clearing also skips validation; the field's border keeps its previous colour
                    // until it is validated again.
                    activeField.setText("");
                }
            });

            Button ok = new Button(skin, "more-lighter-gold");
            ok.add(new Label(strings.get("OK"), skin, "small-green"));
            // OK is twice as wide as the other tool buttons, 172 px when iconSize is 86.
            lastRow.add(ok).width(iconSize * 2).height(iconSize).fill().padTop(tinyGap / 2).space(tinyGap / 2);
            ok.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent p1, Actor p2) {
                    context.uiContext.sounds.applyVolume(context.uiContext.sounds.clickSound);
                    if (context.saveData.vibrationEnabled) GameHolder.audio.vibrate(75);

                    // OK validates the field, hides the keyboard in both the audio helper and the
                    // stage, restores the spacer and removes the tool row.
                    validateField(activeField);
                    GameHolder.audio.setOnscreenKeyboardVisible(false);
                    resetSpacer();
                    context.stage.hideKeyboard();

                    Table activeTable = (Table) activeField.getParent().getParent();
                    int activeRow = activeTable.getCell((Table) activeField.getParent()).getRow();
                    Table lastRow = (Table) activeTable.getCells().get(activeRow + 1).getActor();
                    lastRow.clear();
                    // With no active field, the next touch has no previous tool row to clear.
                    activeField = null;
                }
            });

            // Draws once so the new tool row is laid out and visible at once.
            context.stage.draw();
            // Returning true in scene2d's input listener contract marks the touch as handled by
            // this listener.
            return true;
        }
    }

    /**
     * Key listener used for the English field. It matches the anonymous language listeners but
     * also treats Escape as a request to hide the keyboard.
     */
    public class FieldCommitListener implements TextFieldMod.TextFieldListener {
        public TextFieldMod mod;

        public FieldCommitListener(TextFieldMod mod) {
            this.mod = mod;
        }

        @Override
        public void keyTyped(TextFieldMod swypeField, char character) {
            if (context.saveData.vibrationEnabled) GameHolder.audio.vibrate(75);
            validateField(mod);
            // Line Feed (10), Carriage Return (13) or Escape (27) hides the on-screen keyboard.
            if (character == 10 || character == 13 || character == 27)
                GameHolder.audio.setOnscreenKeyboardVisible(false);
        }
    }

    // Screen's and Refreshable's members under this editor's names (above).
    @Override
    public void goBack() {
        // Back navigation behaves like Cancel: nothing is saved.
        cancelEdit();
    }

    @Override
    public void showMessage(String message) {
        // Messages are forwarded to onMessage, whose body is empty, so they have no visible effect
        // here.
        onMessage(message);
    }

    @Override
    public void onKeyboardShown() {
        // When the keyboard appears, the spacer shrinks and the active language box is scrolled
        // into view.
        scrollToActive();
    }

    @Override
    public void onKeyboardHidden() {
        // When the keyboard hides, the spacer goes back to filling the leftover height.
        resetSpacer();
    }

    @Override
    public void refresh() {
        // A refresh request closes the editor, which also refreshes and shows the owning screen's
        // list.
        closeEditor();
    }
}
