/*
 * Builds and runs a scrollable form for naming a sight. The form has one required identifier field
 * and twenty-two optional translated-title fields, each shown in a bordered frame next to a flag
 * image. Every typed character goes through handleFieldEdit, which checks the edited text against
 * character-class patterns, recolours the frame and status label, plays a sound and, for title
 * fields, reruns validateForm; validateForm is what normally decides whether the advance button is
 * enabled. Touching a field fills the empty row under its frame with tool buttons, and
 * focusedField is the shared state those buttons act on. On advance the cleaned titles are packed
 * into a SightRecord on the SightHolder, and a TitleConfirmScreen replaces this table on the
 * shared Stack.
 */
package unnamed;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.I18NBundle;

import ua.com.dortavan.vladimir.geography.accessories.TextFieldMod;
import unnamed.GameAssets2.SoundBank;

/**
 * Serves both as the scene2d Table that holds the form and as the AppScreen that the game drives.
 * The interface members at the end forward to the on* methods and to refreshLayout and
 * resetBottomSpacer.
 */
public class SightTitleEditor extends Table implements AppScreen {
    /**
     * Screen size is read once, when the editor is constructed, and the final gap sizes below are
     * derived from screenWidth at that moment. Later size changes do not alter these values.
     */
    public int screenWidth = GameHolder.settings.getWidth();
    public int screenHeight = GameHolder.settings.getHeight();
    public GameScreen2 appContext;
    /**
     * Holds the twenty-two title fields in the order buildUi adds them to languageList. idField is
     * kept out of this list, so validateForm and refreshFieldBorders apply the title rules to
     * these fields and never to the identifier.
     */
    public Array2<TextFieldMod>        languageFields = new Array2<>();
    public Skin                        skin;
    /**
     * Lowercased names of each row returned by the query in buildUi, filled once at construction.
     * The identifier is compared against them by exact equality after it has also been lowercased,
     * so the duplicate check ignores case.
     */
    public Array2<String>              existingIds = new Array2<>();

    public Label statusLabel;
    public ScrollPane scrollPane;

    public SightHolder screenManager;
    public Stack screenStack;
    public I18NBundle localizer;

    /**
     * Each language frame is the bordered Table around one flag and one field, and its background
     * drawable is swapped to show that field's validation state. bottomSpacer is the row whose
     * height changes when the on-screen keyboard appears and disappears.
     */
    public Table bottomSpacer, ukFrame, ruFrame, deFrame, esFrame, frFrame, itFrame;
    public Table plFrame, ptFrame, trFrame, srFrame, hrFrame, beFrame, fiFrame, daFrame;
    public Table roFrame, nlFrame, huFrame, csFrame, bgFrame, skFrame, noFrame, svFrame;
    public Table idContainer, idFrame, languageList;
    public TextFieldMod idField, ukField, ruField, deField, esField, frField, itField, ptField;
    public TextFieldMod plField, beField, trField, srField, hrField, roField, nlField, huField;
    /**
     * focusedField is the field whose tool row is currently open. TitleFieldTouchListener sets it,
     * the tool buttons and refreshLayout read it, and the OK tool button resets it to null.
     */
    public TextFieldMod csField, bgField, skField, noField, daField, fiField, svField, focusedField;
    /**
     * The only way forward from this form. It starts disabled and is switched by validateForm,
     * refreshFieldBorders and the mark/show helpers.
     */
    public TextButton advanceButton;

    /**
     * On a 1080-pixel-wide screen these integer divisions give tinyGap 9, sideGap 45, rowGap 22
     * (1080 / 48 = 22.5, truncated), iconSize 54 and flagSize 86 (1.6 × 54 = 86.4, cut by the
     * cast). Field initialisers run in declaration order, so screenWidth is already set when these
     * are computed.
     */
    public final int tinyGap = screenWidth / 120;
    public final int sideGap = screenWidth / 24;
    public final int rowGap = screenWidth / 48;
    public final int iconSize = screenWidth / 20;
    public final int flagSize = (int) (1.6f * iconSize);

    /**
     * Takes the context, skin and bundle from the holder before calling buildUi, because buildUi
     * reads all three. The stack passed in is the one this table later adds itself to in onShow
     * and removes itself from in closeScreen or on advance.
     */
    public SightTitleEditor(SightHolder sightHolder, Stack theScreenStack) {
        super();
        appContext = sightHolder.gameContext;
        skin = appContext.uiContext.skin;
        screenManager = sightHolder;
        screenStack = theScreenStack;
        localizer = appContext.uiContext.bundle;

        buildUi();
    }

    /**
     * Builds the whole form in one pass, top to bottom: a cache of taken names, the header, the
     * identifier block, a caption, the scrolling list of language frames, a flexible spacer and
     * the button row. The tool-row logic in TitleFieldTouchListener turns a row number into a cell
     * index, so every row of idContainer and languageList must hold exactly one cell.
     */
    public final void buildUi() {
        // 1. Existing IDs cache
        QueryResult resultSet = appContext.database.query(
            "SELECT title_en, sight_author, pck " +
                "FROM sights_default " +
                "UNION " +
                "SELECT title_en, sight_author, pck " +
                "FROM sights_created"
        );
        // Column 1 of each row decides where the name comes from. When it is null, the name is
        // resolved through repository.getTitle with column 0 and the pack read from column 2;
        // otherwise column 0 is used directly. Either way the name is lowercased before caching,
        // to match the lowercased identifier in validateForm and handleFieldEdit.
        while (resultSet.next()) {
            if (resultSet.getString(1) == null) {
                existingIds.add(appContext.game.repository.getTitle(resultSet.getString(0), resultSet.getPack(2)).toLowerCase());
            } else {
                existingIds.add(resultSet.getString(0).toLowerCase());
            }
        }
        // The whole editor sits on the skin's medium drawable, and the identifier block and frames
        // draw on top of it.
        setBackground(skin.getDrawable("medium"));

        // Header
        Label headerLabel = new Label(localizer.get("name_creator_header"), skin, "caps");
        headerLabel.setColor(UiConstants.orangeBright);
        // The header is the first row of the outer table. Each add/row pair below starts a new
        // row, so their order is the on-screen order.
        add(headerLabel);
        row();

        // Restricted names enter field

        idContainer = new Table();
        idContainer.setBackground(skin.getDrawable("light"));
        // growX with sideGap on both sides makes the identifier block span the table width minus
        // 45 pixels per side at 1080 width. padBottom and padTop separate it from the caption and
        // the header.
        add(idContainer).growX().padLeft(sideGap).padRight(sideGap).padBottom(sideGap).padTop(rowGap);
        row();

        // The status label starts with a prompt in the warning colour. The four show*Id rejection
        // methods and showAllowedId later replace its text and colour on each identifier edit.
        statusLabel = new Label(localizer.get("this_id"), skin, "default");
        statusLabel.setColor(UiConstants.coral);
        idContainer.add(statusLabel).pad(2 * tinyGap);
        idContainer.row();

        idFrame = new Table();
        // The identifier frame starts with a red border because an empty identifier fails
        // isValidIdFormat. The border only turns green after showAllowedId runs.
        idFrame.setBackground(skin.getDrawable("red-border"));
        idFrame.pad(2);
        idContainer.add(idFrame).expandX().padLeft(sideGap).padRight(sideGap).fill();
        // The flag cell has the fixed height flagSize and a width of 1.2 × flagSize, so 86 by
        // 103.2 pixels at 1080 width. Scaling.fillY fits the image to that height.
        Image flagGb = new Image(appContext.uiContext.tinyFlagsAtlas.findRegion("gbr"));
        flagGb.setScaling(Scaling.fillY);
        idFrame.add(flagGb).height(flagSize).width(1.2f * flagSize);
        // The left inset of the style's background is set to 2 × tinyGap, which is 18 pixels at
        // 1080 width, so typed text begins that far in from the frame edge.
        idField = new TextFieldMod("", skin, "sight-title");
        idField.getStyle().background.setLeftWidth(2 * tinyGap);
        idFrame.add(idField).height(flagSize).expandX().fill();
        // idField is the only field given EnterKeyListener, which hides the keyboard on one more
        // key than the anonymous listeners of the title fields. Its touch listener opens the tool
        // row inside idContainer instead of languageList.
        idField.setKeyListener(new EnterKeyListener(idField));
        idField.addListener(new TitleFieldTouchListener(idField));

        idContainer.row();

        // infoTable stays empty at build time. It is the row directly after idFrame, so
        // TitleFieldTouchListener fills it with tool buttons when idField is touched and clears it
        // when focus moves elsewhere.
        Table infoTable = new Table();
        idContainer.add(infoTable).growX().padBottom(sideGap).padRight(sideGap);

        row();

        // Translated names header

        Label transCaption = new Label(localizer.get("other_languages_id"), skin, "default");
        // The caption is added to the outer table without side padding, so it is centred in its
        // row.
        transCaption.setColor(UiConstants.midGray);
        add(transCaption).padBottom(2 * tinyGap);

        row();

        // Scroll frame

        languageList = new Table();

        // languageList is wrapped so the twenty-two frames scroll inside the space left over.
        // Horizontal scrolling is disabled, overscroll is allowed only vertically, and the scroll
        // bars stay visible instead of fading.
        scrollPane = new ScrollPane(languageList, skin, "sights-titles");
        scrollPane.setFadeScrollBars(false);
        scrollPane.setOverscroll(false, true);
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setSmoothScrolling(true);
        // grow lets the scroll pane fill its outer cell in both directions. The side padding
        // matches the identifier block, so both line up.
        add(scrollPane).padLeft(sideGap).padRight(sideGap).padBottom(sideGap).grow();

        // UKRAINIAN TITLE

        ukFrame = new Table();
        ukFrame.setBackground(skin.getDrawable("lighter-border"));
        ukFrame.pad(2);
        // ukFrame sits in languageList row 0, so its tool row is row 1. It is the only frame with
        // padTop, which leaves a gap above the first entry of the list.
        languageList.add(ukFrame).expandX().padLeft(sideGap).padRight(sideGap).padTop(rowGap).fill();
        Image flagUkr = new Image(appContext.uiContext.tinyFlagsAtlas.findRegion("ukr"));
        flagUkr.setScaling(Scaling.fillY);
        ukFrame.add(flagUkr).height(flagSize).width(1.2f * flagSize);
        ukField = new TextFieldMod("", skin, "sight-title");
        // ukField becomes element 0 of languageFields. The order of these adds sets the iteration
        // order in validateForm and refreshFieldBorders, which is also the order in which borders
        // are painted.
        languageFields.add(ukField);
        ukField.getStyle().background.setLeftWidth(2 * tinyGap);
        // The disabled background gets the same inset as the normal one, so the text starts at the
        // same offset whichever drawable the field is shown with.
        ukField.getStyle().disabledBackground.setLeftWidth(2 * tinyGap);
        ukFrame.add(ukField).height(flagSize).expandX().fill();
        // Each typed character rechecks this field. A newline or carriage return also hides the
        // on-screen keyboard, and this happens after the check, so the text the user finishes with
        // has already been validated.
        ukField.setKeyListener(new TextFieldMod.CharListener() {
            @Override
            public void onChar(TextFieldMod node, char key) {
                handleFieldEdit(ukField);
                if (key == '\n' || key == '\r')
                    GameHolder.audio.setOnscreenKeyboardVisible(false);
            }
        });
        ukField.addListener(new TitleFieldTouchListener(ukField));

        languageList.row();
        // An empty Table fills the row after each frame. It is the tool row that
        // TitleFieldTouchListener fills and clears, and its padBottom(rowGap) separates this frame
        // from the next one.
        languageList.add(new Table()).growX().padBottom(rowGap).padRight(sideGap);
        languageList.row();

        // GERMAN TITLE

        deFrame = new Table();
        deFrame.setBackground(skin.getDrawable("lighter-border"));
        deFrame.pad(2);
        // deFrame is languageList row 2, with its tool row at 3; deField is element 1 of
        // languageFields. Apart from the flag region key, the block repeats the Ukrainian one.
        languageList.add(deFrame).expandX().padLeft(sideGap).padRight(sideGap).fill();
        Image flagDe = new Image(appContext.uiContext.tinyFlagsAtlas.findRegion("ger"));
        flagDe.setScaling(Scaling.fillY);
        deFrame.add(flagDe).height(flagSize).width(1.2f * flagSize);
        deField = new TextFieldMod("", skin, "sight-title");
        languageFields.add(deField);
        deField.getStyle().background.setLeftWidth(2 * tinyGap);
        deField.getStyle().disabledBackground.setLeftWidth(2 * tinyGap);
        deFrame.add(deField).height(flagSize).expandX().fill();
        deField.setKeyListener(new TextFieldMod.CharListener() {
            @Override
            public void onChar(TextFieldMod node, char key) {
                handleFieldEdit(deField);
                if (key == '\n' || key == '\r')
                    GameHolder.audio.setOnscreenKeyboardVisible(false);
            }
        });
        deField.addListener(new TitleFieldTouchListener(deField));

        languageList.row();
        languageList.add(new Table()).growX().padBottom(rowGap).padRight(sideGap);
        languageList.row();

        // FRENCH TITLE

        frFrame = new Table();
        frFrame.setBackground(skin.getDrawable("lighter-border"));
        frFrame.pad(2);
        // frFrame is row 4 with its tool row at 5, and frField is element 2 of languageFields.
        // Each block must keep both add calls and their row() calls, or every later row number
        // shifts.
        languageList.add(frFrame).expandX().padLeft(sideGap).padRight(sideGap).fill();
        Image flagFra = new Image(appContext.uiContext.tinyFlagsAtlas.findRegion("fra"));
        flagFra.setScaling(Scaling.fillY);
        frFrame.add(flagFra).height(flagSize).width(1.2f * flagSize);
        frField = new TextFieldMod("", skin, "sight-title");
        languageFields.add(frField);
        frField.getStyle().background.setLeftWidth(2 * tinyGap);
        frField.getStyle().disabledBackground.setLeftWidth(2 * tinyGap);
        frFrame.add(frField).height(flagSize).expandX().fill();
        frField.setKeyListener(new TextFieldMod.CharListener() {
            @Override
            public void onChar(TextFieldMod node, char key) {
                handleFieldEdit(frField);
                if (key == '\n' || key == '\r')
                    GameHolder.audio.setOnscreenKeyboardVisible(false);
            }
        });
        frField.addListener(new TitleFieldTouchListener(frField));

        languageList.row();
        languageList.add(new Table()).growX().padBottom(rowGap).padRight(sideGap);
        languageList.row();

        // SPANISH TITLE

        esFrame = new Table();
        esFrame.setBackground(skin.getDrawable("lighter-border"));
        esFrame.pad(2);
        // esFrame is row 6 with its tool row at 7; esField is element 3 of languageFields.
        languageList.add(esFrame).expandX().padLeft(sideGap).padRight(sideGap).fill();
        Image flagEs = new Image(appContext.uiContext.tinyFlagsAtlas.findRegion("esp"));
        flagEs.setScaling(Scaling.fillY);
        esFrame.add(flagEs).height(flagSize).width(1.2f * flagSize);
        esField = new TextFieldMod("", skin, "sight-title");
        languageFields.add(esField);
        esField.getStyle().background.setLeftWidth(2 * tinyGap);
        esField.getStyle().disabledBackground.setLeftWidth(2 * tinyGap);
        esFrame.add(esField).height(flagSize).expandX().fill();
        esField.setKeyListener(new TextFieldMod.CharListener() {
            @Override
            public void onChar(TextFieldMod node, char key) {
                handleFieldEdit(esField);
                if (key == '\n' || key == '\r')
                    GameHolder.audio.setOnscreenKeyboardVisible(false);
            }
        });
        esField.addListener(new TitleFieldTouchListener(esField));

        languageList.row();
        languageList.add(new Table()).growX().padBottom(rowGap).padRight(sideGap);
        languageList.row();

        // ITALIAN TITLE

        itFrame = new Table();
        itFrame.setBackground(skin.getDrawable("lighter-border"));
        itFrame.pad(2);
        // itFrame is row 8 with its tool row at 9; itField is element 4 of languageFields.
        languageList.add(itFrame).expandX().padLeft(sideGap).padRight(sideGap).fill();
        Image flagIta = new Image(appContext.uiContext.tinyFlagsAtlas.findRegion("ita"));
        flagIta.setScaling(Scaling.fillY);
        itFrame.add(flagIta).height(flagSize).width(1.2f * flagSize);
        itField = new TextFieldMod("", skin, "sight-title");
        languageFields.add(itField);
        itField.getStyle().background.setLeftWidth(2 * tinyGap);
        itField.getStyle().disabledBackground.setLeftWidth(2 * tinyGap);
        itFrame.add(itField).height(flagSize).expandX().fill();
        itField.setKeyListener(new TextFieldMod.CharListener() {
            @Override
            public void onChar(TextFieldMod node, char key) {
                handleFieldEdit(itField);
                if (key == '\n' || key == '\r')
                    GameHolder.audio.setOnscreenKeyboardVisible(false);
            }
        });
        itField.addListener(new TitleFieldTouchListener(itField));

        languageList.row();
        languageList.add(new Table()).growX().padBottom(rowGap).padRight(sideGap);
        languageList.row();

        // PORTUGUESE TITLE

        ptFrame = new Table();
        ptFrame.setBackground(skin.getDrawable("lighter-border"));
        ptFrame.pad(2);
        // ptFrame is row 10 with its tool row at 11; ptField is element 5 of languageFields.
        languageList.add(ptFrame).expandX().padLeft(sideGap).padRight(sideGap).fill();
        Image flagPor = new Image(appContext.uiContext.tinyFlagsAtlas.findRegion("por"));
        flagPor.setScaling(Scaling.fillY);
        ptFrame.add(flagPor).height(flagSize).width(1.2f * flagSize);
        ptField = new TextFieldMod("", skin, "sight-title");
        languageFields.add(ptField);
        ptField.getStyle().background.setLeftWidth(2 * tinyGap);
        ptField.getStyle().disabledBackground.setLeftWidth(2 * tinyGap);
        ptFrame.add(ptField).height(flagSize).expandX().fill();
        ptField.setKeyListener(new TextFieldMod.CharListener() {
            @Override
            public void onChar(TextFieldMod node, char key) {
                handleFieldEdit(ptField);
                if (key == '\n' || key == '\r')
                    GameHolder.audio.setOnscreenKeyboardVisible(false);
            }
        });
        ptField.addListener(new TitleFieldTouchListener(ptField));

        languageList.row();
        languageList.add(new Table()).growX().padBottom(rowGap).padRight(sideGap);
        languageList.row();

        // RUSSIAN TITLE

        ruFrame = new Table();
        ruFrame.setBackground(skin.getDrawable("lighter-border"));
        ruFrame.pad(2);
        // ruFrame is row 12 with its tool row at 13; ruField is element 6. It appears after the
        // Portuguese entry here, but is declared and read second in the advance handler.
        languageList.add(ruFrame).expandX().padLeft(sideGap).padRight(sideGap).fill();
        Image flagRus = new Image(appContext.uiContext.tinyFlagsAtlas.findRegion("rus"));
        flagRus.setScaling(Scaling.fillY);
        ruFrame.add(flagRus).height(flagSize).width(1.2f * flagSize);
        ruField = new TextFieldMod("", skin, "sight-title");
        languageFields.add(ruField);
        ruField.getStyle().background.setLeftWidth(2 * tinyGap);
        ruField.getStyle().disabledBackground.setLeftWidth(2 * tinyGap);
        ruFrame.add(ruField).height(flagSize).expandX().fill();
        ruField.setKeyListener(new TextFieldMod.CharListener() {
            @Override
            public void onChar(TextFieldMod node, char key) {
                handleFieldEdit(ruField);
                if (key == '\n' || key == '\r')
                    GameHolder.audio.setOnscreenKeyboardVisible(false);
            }
        });
        ruField.addListener(new TitleFieldTouchListener(ruField));

        languageList.row();
        languageList.add(new Table()).growX().padBottom(rowGap).padRight(sideGap);
        languageList.row();

        // BELARUS TITLE

        beFrame = new Table();
        beFrame.setBackground(skin.getDrawable("lighter-border"));
        beFrame.pad(2);
        // beFrame is row 14 with its tool row at 15; beField is element 7 of languageFields.
        languageList.add(beFrame).expandX().padLeft(sideGap).padRight(sideGap).fill();
        Image flagBel = new Image(appContext.uiContext.tinyFlagsAtlas.findRegion("blr"));
        flagBel.setScaling(Scaling.fillY);
        beFrame.add(flagBel).height(flagSize).width(1.2f * flagSize);
        beField = new TextFieldMod("", skin, "sight-title");
        languageFields.add(beField);
        beField.getStyle().background.setLeftWidth(2 * tinyGap);
        beField.getStyle().disabledBackground.setLeftWidth(2 * tinyGap);
        beFrame.add(beField).height(flagSize).expandX().fill();
        beField.setKeyListener(new TextFieldMod.CharListener() {
            @Override
            public void onChar(TextFieldMod node, char key) {
                handleFieldEdit(beField);
                if (key == '\n' || key == '\r')
                    GameHolder.audio.setOnscreenKeyboardVisible(false);
            }
        });
        beField.addListener(new TitleFieldTouchListener(beField));

        languageList.row();
        languageList.add(new Table()).growX().padBottom(rowGap).padRight(sideGap);
        languageList.row();

        // TURKISH TITLE

        trFrame = new Table();
        trFrame.setBackground(skin.getDrawable("lighter-border"));
        trFrame.pad(2);
        // trFrame is row 16 with its tool row at 17; trField is element 8 of languageFields.
        languageList.add(trFrame).expandX().padLeft(sideGap).padRight(sideGap).fill();
        Image flagTur = new Image(appContext.uiContext.tinyFlagsAtlas.findRegion("tur"));
        flagTur.setScaling(Scaling.fillY);
        trFrame.add(flagTur).height(flagSize).width(1.2f * flagSize);
        trField = new TextFieldMod("", skin, "sight-title");
        languageFields.add(trField);
        trField.getStyle().background.setLeftWidth(2 * tinyGap);
        trField.getStyle().disabledBackground.setLeftWidth(2 * tinyGap);
        trFrame.add(trField).height(flagSize).expandX().fill();
        trField.setKeyListener(new TextFieldMod.CharListener() {
            @Override
            public void onChar(TextFieldMod node, char key) {
                handleFieldEdit(trField);
                if (key == '\n' || key == '\r')
                    GameHolder.audio.setOnscreenKeyboardVisible(false);
            }
        });
        trField.addListener(new TitleFieldTouchListener(trField));

        languageList.row();
        languageList.add(new Table()).growX().padBottom(rowGap).padRight(sideGap);
        languageList.row();

        // POLISH TITLE

        plFrame = new Table();
        plFrame.setBackground(skin.getDrawable("lighter-border"));
        plFrame.pad(2);
        // plFrame is row 18 with its tool row at 19; plField is element 9 of languageFields.
        languageList.add(plFrame).expandX().padLeft(sideGap).padRight(sideGap).fill();
        Image flagPll = new Image(appContext.uiContext.tinyFlagsAtlas.findRegion("pol"));
        flagPll.setScaling(Scaling.fillY);
        plFrame.add(flagPll).height(flagSize).width(1.2f * flagSize);
        plField = new TextFieldMod("", skin, "sight-title");
        languageFields.add(plField);
        plField.getStyle().background.setLeftWidth(2 * tinyGap);
        plField.getStyle().disabledBackground.setLeftWidth(2 * tinyGap);
        plFrame.add(plField).height(flagSize).expandX().fill();
        plField.setKeyListener(new TextFieldMod.CharListener() {
            @Override
            public void onChar(TextFieldMod node, char key) {
                handleFieldEdit(plField);
                if (key == '\n' || key == '\r')
                    GameHolder.audio.setOnscreenKeyboardVisible(false);
            }
        });
        plField.addListener(new TitleFieldTouchListener(plField));

        languageList.row();
        languageList.add(new Table()).growX().padBottom(rowGap).padRight(sideGap);
        languageList.row();

        // ROMANIAN TITLE

        roFrame = new Table();
        roFrame.setBackground(skin.getDrawable("lighter-border"));
        roFrame.pad(2);
        // roFrame is row 20 with its tool row at 21; roField is element 10 of languageFields.
        languageList.add(roFrame).expandX().padLeft(sideGap).padRight(sideGap).fill();
        Image flagRou = new Image(appContext.uiContext.tinyFlagsAtlas.findRegion("rou"));
        flagRou.setScaling(Scaling.fillY);
        roFrame.add(flagRou).height(flagSize).width(1.2f * flagSize);
        roField = new TextFieldMod("", skin, "sight-title");
        languageFields.add(roField);
        roField.getStyle().background.setLeftWidth(2 * tinyGap);
        roField.getStyle().disabledBackground.setLeftWidth(2 * tinyGap);
        roFrame.add(roField).height(flagSize).expandX().fill();
        roField.setKeyListener(new TextFieldMod.CharListener() {
            @Override
            public void onChar(TextFieldMod node, char key) {
                handleFieldEdit(roField);
                if (key == '\n' || key == '\r')
                    GameHolder.audio.setOnscreenKeyboardVisible(false);
            }
        });
        roField.addListener(new TitleFieldTouchListener(roField));

        languageList.row();
        languageList.add(new Table()).growX().padBottom(rowGap).padRight(sideGap);
        languageList.row();

        // SERBIAN TITLE

        srFrame = new Table();
        srFrame.setBackground(skin.getDrawable("lighter-border"));
        srFrame.pad(2);
        // srFrame is row 22 with its tool row at 23; srField is element 11 of languageFields.
        languageList.add(srFrame).expandX().padLeft(sideGap).padRight(sideGap).fill();
        Image flagSrb = new Image(appContext.uiContext.tinyFlagsAtlas.findRegion("srb"));
        flagSrb.setScaling(Scaling.fillY);
        srFrame.add(flagSrb).height(flagSize).width(1.2f * flagSize);
        srField = new TextFieldMod("", skin, "sight-title");
        languageFields.add(srField);
        srField.getStyle().background.setLeftWidth(2 * tinyGap);
        srField.getStyle().disabledBackground.setLeftWidth(2 * tinyGap);
        srFrame.add(srField).height(flagSize).expandX().fill();
        srField.setKeyListener(new TextFieldMod.CharListener() {
            @Override
            public void onChar(TextFieldMod node, char key) {
                handleFieldEdit(srField);
                if (key == '\n' || key == '\r')
                    GameHolder.audio.setOnscreenKeyboardVisible(false);
            }
        });
        srField.addListener(new TitleFieldTouchListener(srField));

        languageList.row();
        languageList.add(new Table()).growX().padBottom(rowGap).padRight(sideGap);
        languageList.row();

        // CROATIAN TITLE

        hrFrame = new Table();
        hrFrame.setBackground(skin.getDrawable("lighter-border"));
        hrFrame.pad(2);
        // hrFrame is row 24 with its tool row at 25; hrField is element 12 of languageFields.
        languageList.add(hrFrame).expandX().padLeft(sideGap).padRight(sideGap).fill();
        Image flagHrv = new Image(appContext.uiContext.tinyFlagsAtlas.findRegion("cro"));
        flagHrv.setScaling(Scaling.fillY);
        hrFrame.add(flagHrv).height(flagSize).width(1.2f * flagSize);
        hrField = new TextFieldMod("", skin, "sight-title");
        languageFields.add(hrField);
        hrField.getStyle().background.setLeftWidth(2 * tinyGap);
        hrField.getStyle().disabledBackground.setLeftWidth(2 * tinyGap);
        hrFrame.add(hrField).height(flagSize).expandX().fill();
        hrField.setKeyListener(new TextFieldMod.CharListener() {
            @Override
            public void onChar(TextFieldMod node, char key) {
                handleFieldEdit(hrField);
                if (key == '\n' || key == '\r')
                    GameHolder.audio.setOnscreenKeyboardVisible(false);
            }
        });
        hrField.addListener(new TitleFieldTouchListener(hrField));

        languageList.row();
        languageList.add(new Table()).growX().padBottom(rowGap).padRight(sideGap);
        languageList.row();

        // DUTCH TITLE

        nlFrame = new Table();
        nlFrame.setBackground(skin.getDrawable("lighter-border"));
        nlFrame.pad(2);
        // nlFrame is row 26 with its tool row at 27; nlField is element 13 of languageFields.
        languageList.add(nlFrame).expandX().padLeft(sideGap).padRight(sideGap).fill();
        Image flagNld = new Image(appContext.uiContext.tinyFlagsAtlas.findRegion("ned"));
        flagNld.setScaling(Scaling.fillY);
        nlFrame.add(flagNld).height(flagSize).width(1.2f * flagSize);
        nlField = new TextFieldMod("", skin, "sight-title");
        languageFields.add(nlField);
        nlField.getStyle().background.setLeftWidth(2 * tinyGap);
        nlField.getStyle().disabledBackground.setLeftWidth(2 * tinyGap);
        nlFrame.add(nlField).height(flagSize).expandX().fill();
        nlField.setKeyListener(new TextFieldMod.CharListener() {
            @Override
            public void onChar(TextFieldMod node, char key) {
                handleFieldEdit(nlField);
                if (key == '\n' || key == '\r')
                    GameHolder.audio.setOnscreenKeyboardVisible(false);
            }
        });
        nlField.addListener(new TitleFieldTouchListener(nlField));

        languageList.row();
        languageList.add(new Table()).growX().padBottom(rowGap).padRight(sideGap);
        languageList.row();

        // HUNGARIAN TITLE

        huFrame = new Table();
        huFrame.setBackground(skin.getDrawable("lighter-border"));
        huFrame.pad(2);
        // huFrame is row 28 with its tool row at 29; huField is element 14 of languageFields.
        languageList.add(huFrame).expandX().padLeft(sideGap).padRight(sideGap).fill();
        Image flagHun = new Image(appContext.uiContext.tinyFlagsAtlas.findRegion("hun"));
        flagHun.setScaling(Scaling.fillY);
        huFrame.add(flagHun).height(flagSize).width(1.2f * flagSize);
        huField = new TextFieldMod("", skin, "sight-title");
        languageFields.add(huField);
        huField.getStyle().background.setLeftWidth(2 * tinyGap);
        huField.getStyle().disabledBackground.setLeftWidth(2 * tinyGap);
        huFrame.add(huField).height(flagSize).expandX().fill();
        huField.setKeyListener(new TextFieldMod.CharListener() {
            @Override
            public void onChar(TextFieldMod node, char key) {
                handleFieldEdit(huField);
                if (key == '\n' || key == '\r')
                    GameHolder.audio.setOnscreenKeyboardVisible(false);
            }
        });
        huField.addListener(new TitleFieldTouchListener(huField));

        languageList.row();
        languageList.add(new Table()).growX().padBottom(rowGap).padRight(sideGap);
        languageList.row();

        // CZECH TITLE

        csFrame = new Table();
        csFrame.setBackground(skin.getDrawable("lighter-border"));
        csFrame.pad(2);
        // csFrame is row 30 with its tool row at 31; csField is element 15 of languageFields.
        languageList.add(csFrame).expandX().padLeft(sideGap).padRight(sideGap).fill();
        Image flagCze = new Image(appContext.uiContext.tinyFlagsAtlas.findRegion("cze"));
        flagCze.setScaling(Scaling.fillY);
        csFrame.add(flagCze).height(flagSize).width(1.2f * flagSize);
        csField = new TextFieldMod("", skin, "sight-title");
        languageFields.add(csField);
        csField.getStyle().background.setLeftWidth(2 * tinyGap);
        csField.getStyle().disabledBackground.setLeftWidth(2 * tinyGap);
        csFrame.add(csField).height(flagSize).expandX().fill();
        csField.setKeyListener(new TextFieldMod.CharListener() {
            @Override
            public void onChar(TextFieldMod node, char key) {
                handleFieldEdit(csField);
                if (key == '\n' || key == '\r')
                    GameHolder.audio.setOnscreenKeyboardVisible(false);
            }
        });
        csField.addListener(new TitleFieldTouchListener(csField));

        languageList.row();
        languageList.add(new Table()).growX().padBottom(rowGap).padRight(sideGap);
        languageList.row();

        // BULGARIAN TITLE

        bgFrame = new Table();
        bgFrame.setBackground(skin.getDrawable("lighter-border"));
        bgFrame.pad(2);
        // bgFrame is row 32 with its tool row at 33; bgField is element 16 of languageFields.
        languageList.add(bgFrame).expandX().padLeft(sideGap).padRight(sideGap).fill();
        Image flagBgr = new Image(appContext.uiContext.tinyFlagsAtlas.findRegion("bul"));
        flagBgr.setScaling(Scaling.fillY);
        bgFrame.add(flagBgr).height(flagSize).width(1.2f * flagSize);
        bgField = new TextFieldMod("", skin, "sight-title");
        languageFields.add(bgField);
        bgField.getStyle().background.setLeftWidth(2 * tinyGap);
        bgField.getStyle().disabledBackground.setLeftWidth(2 * tinyGap);
        bgFrame.add(bgField).height(flagSize).expandX().fill();
        bgField.setKeyListener(new TextFieldMod.CharListener() {
            @Override
            public void onChar(TextFieldMod node, char key) {
                handleFieldEdit(bgField);
                if (key == '\n' || key == '\r')
                    GameHolder.audio.setOnscreenKeyboardVisible(false);
            }
        });
        bgField.addListener(new TitleFieldTouchListener(bgField));

        languageList.row();
        languageList.add(new Table()).growX().padBottom(rowGap).padRight(sideGap);
        languageList.row();

        // SLOVAK TITLE

        skFrame = new Table();
        skFrame.setBackground(skin.getDrawable("lighter-border"));
        skFrame.pad(2);
        // skFrame is row 34 with its tool row at 35; skField is element 17 of languageFields.
        languageList.add(skFrame).expandX().padLeft(sideGap).padRight(sideGap).fill();
        Image flagSvk = new Image(appContext.uiContext.tinyFlagsAtlas.findRegion("svk"));
        flagSvk.setScaling(Scaling.fillY);
        skFrame.add(flagSvk).height(flagSize).width(1.2f * flagSize);
        skField = new TextFieldMod("", skin, "sight-title");
        languageFields.add(skField);
        skField.getStyle().background.setLeftWidth(2 * tinyGap);
        skField.getStyle().disabledBackground.setLeftWidth(2 * tinyGap);
        skFrame.add(skField).height(flagSize).expandX().fill();
        skField.setKeyListener(new TextFieldMod.CharListener() {
            @Override
            public void onChar(TextFieldMod node, char key) {
                handleFieldEdit(skField);
                if (key == '\n' || key == '\r')
                    GameHolder.audio.setOnscreenKeyboardVisible(false);
            }
        });
        skField.addListener(new TitleFieldTouchListener(skField));

        languageList.row();
        languageList.add(new Table()).growX().padBottom(rowGap).padRight(sideGap);
        languageList.row();

        // NORWEGIAN TITLE

        noFrame = new Table();
        noFrame.setBackground(skin.getDrawable("lighter-border"));
        noFrame.pad(2);
        // noFrame is row 36 with its tool row at 37; noField is element 18 of languageFields.
        languageList.add(noFrame).expandX().padLeft(sideGap).padRight(sideGap).fill();
        Image flagNor = new Image(appContext.uiContext.tinyFlagsAtlas.findRegion("nor"));
        flagNor.setScaling(Scaling.fillY);
        noFrame.add(flagNor).height(flagSize).width(1.2f * flagSize);
        noField = new TextFieldMod("", skin, "sight-title");
        languageFields.add(noField);
        noField.getStyle().background.setLeftWidth(2 * tinyGap);
        noField.getStyle().disabledBackground.setLeftWidth(2 * tinyGap);
        noFrame.add(noField).height(flagSize).expandX().fill();
        noField.setKeyListener(new TextFieldMod.CharListener() {
            @Override
            public void onChar(TextFieldMod node, char key) {
                handleFieldEdit(noField);
                if (key == '\n' || key == '\r')
                    GameHolder.audio.setOnscreenKeyboardVisible(false);
            }
        });
        noField.addListener(new TitleFieldTouchListener(noField));

        languageList.row();
        languageList.add(new Table()).growX().padBottom(rowGap).padRight(sideGap);
        languageList.row();

        // DANISH TITLE

        daFrame = new Table();
        daFrame.setBackground(skin.getDrawable("lighter-border"));
        daFrame.pad(2);
        // daFrame is row 38 with its tool row at 39; daField is element 19 of languageFields.
        languageList.add(daFrame).expandX().padLeft(sideGap).padRight(sideGap).fill();
        Image flagDen = new Image(appContext.uiContext.tinyFlagsAtlas.findRegion("den"));
        flagDen.setScaling(Scaling.fillY);
        daFrame.add(flagDen).height(flagSize).width(1.2f * flagSize);
        daField = new TextFieldMod("", skin, "sight-title");
        languageFields.add(daField);
        daField.getStyle().background.setLeftWidth(2 * tinyGap);
        daField.getStyle().disabledBackground.setLeftWidth(2 * tinyGap);
        daFrame.add(daField).height(flagSize).expandX().fill();
        daField.setKeyListener(new TextFieldMod.CharListener() {
            @Override
            public void onChar(TextFieldMod node, char key) {
                handleFieldEdit(daField);
                if (key == '\n' || key == '\r')
                    GameHolder.audio.setOnscreenKeyboardVisible(false);
            }
        });
        daField.addListener(new TitleFieldTouchListener(daField));

        languageList.row();
        languageList.add(new Table()).growX().padBottom(rowGap).padRight(sideGap);
        languageList.row();

        // FINNISH TITLE

        fiFrame = new Table();
        fiFrame.setBackground(skin.getDrawable("lighter-border"));
        fiFrame.pad(2);
        // fiFrame is row 40 with its tool row at 41; fiField is element 20 of languageFields.
        languageList.add(fiFrame).expandX().padLeft(sideGap).padRight(sideGap).fill();
        Image flagFin = new Image(appContext.uiContext.tinyFlagsAtlas.findRegion("fin"));
        flagFin.setScaling(Scaling.fillY);
        fiFrame.add(flagFin).height(flagSize).width(1.2f * flagSize);
        fiField = new TextFieldMod("", skin, "sight-title");
        languageFields.add(fiField);
        fiField.getStyle().background.setLeftWidth(2 * tinyGap);
        fiField.getStyle().disabledBackground.setLeftWidth(2 * tinyGap);
        fiFrame.add(fiField).height(flagSize).expandX().fill();
        fiField.setKeyListener(new TextFieldMod.CharListener() {
            @Override
            public void onChar(TextFieldMod node, char key) {
                handleFieldEdit(fiField);
                if (key == '\n' || key == '\r')
                    GameHolder.audio.setOnscreenKeyboardVisible(false);
            }
        });
        fiField.addListener(new TitleFieldTouchListener(fiField));

        languageList.row();
        languageList.add(new Table()).growX().padBottom(rowGap).padRight(sideGap);
        languageList.row();

        // SWEDISH TITLE

        svFrame = new Table();
        svFrame.setBackground(skin.getDrawable("lighter-border"));
        svFrame.pad(2);
        // svFrame is the last entry, row 42, with its tool row at 43; svField is element 21, the
        // last of the twenty-two title fields.
        languageList.add(svFrame).expandX().padLeft(sideGap).padRight(sideGap).fill();
        Image flagSwe = new Image(appContext.uiContext.tinyFlagsAtlas.findRegion("swe"));
        flagSwe.setScaling(Scaling.fillY);
        svFrame.add(flagSwe).height(flagSize).width(1.2f * flagSize);
        svField = new TextFieldMod("", skin, "sight-title");
        languageFields.add(svField);
        svField.getStyle().background.setLeftWidth(2 * tinyGap);
        svField.getStyle().disabledBackground.setLeftWidth(2 * tinyGap);
        svFrame.add(svField).height(flagSize).expandX().fill();
        svField.setKeyListener(new TextFieldMod.CharListener() {
            @Override
            public void onChar(TextFieldMod node, char key) {
                handleFieldEdit(svField);
                if (key == '\n' || key == '\r')
                    GameHolder.audio.setOnscreenKeyboardVisible(false);
            }
        });
        svField.addListener(new TitleFieldTouchListener(svField));

        languageList.row();
        languageList.add(new Table()).growX().padBottom(rowGap).padRight(sideGap);
        languageList.row();

        // BOTTOM BUTTONS

        row();
        // bottomSpacer starts as a single empty cell that expands vertically. refreshLayout swaps
        // that cell for a fixed 0.3 × screenHeight one while the keyboard is up, and
        // resetBottomSpacer restores the expanding form.
        bottomSpacer = new Table();
        bottomSpacer.add().expandY();
        add(bottomSpacer);

        row();

        Table buttonRow = new Table();
        // The button row expands horizontally and is padded by rowGap on every side, so both
        // buttons sit inside that margin.
        add(buttonRow).expandX();
        buttonRow.pad(rowGap);

        // Cancel plays the click sound, vibrates when the saved setting allows it, and then calls
        // closeScreen, which removes this table from the stack and pops the holder.
        final Button cancelButton = new TextButton(localizer.get("Cancel"), skin, "lighter-caps");
        cancelButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                SoundBank sounds = appContext.uiContext.sounds;
                sounds.applyVolume(sounds.clickSound);
                if (appContext.saveData.vibrationEnabled)
                    GameHolder.audio.vibrate(75);

                closeScreen();
            }
        });
        // Each button is screenWidth / 2 − 1.5 × rowGap wide and 2 × iconSize high. At 1080 width
        // that is 540 − 33 = 507 by 108 pixels.
        buttonRow.add(cancelButton).height(iconSize * 2).width(screenWidth / 2 - 1.5f * rowGap).fill().space(rowGap);
        advanceButton = new TextButton(localizer.get("Advance"), skin, "orange-tinted-caps");
        advanceButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // validateForm runs again on every press instead of relying on the button's
                // enabled state. As a side effect it repaints every frame and resets the button
                // before the outcome is used.
                if (validateForm()) {
                    SoundBank sounds = appContext.uiContext.sounds;
                    sounds.applyVolume(sounds.clickSound);
                    if (appContext.saveData.vibrationEnabled)
                        GameHolder.audio.vibrate(75);
                    // The bundle entry under localField names the title key for the interface
                    // language. It is matched against the cases of the switch below and is also
                    // passed to SightRecord.
                    String nameItem = localizer.get("localField");
                    // The identifier is cleaned as in validateForm but keeps its case. It is
                    // trimmed, each run of two or more whitespace characters collapses to one
                    // space, characters outside the listed class are dropped, and it is trimmed
                    // again in case removal exposed edge spaces. Example: "  Old   Mill! " becomes
                    // "Old   Mill!", then "Old Mill!", then "Old Mill".
                    String titleEn = idField.getText().trim().replaceAll("[\\s]{2,}", " ")
                        .replaceAll("[^\\sa-zA-Z\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430-\u044f\u0410-\u042f\u0451\u0401\u040e\u045e\u0406\u0456\u0454\u0404\u0457\u0407\u0491\u0490I\u0131\u011f\u015f\u011e\u015e\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u04580-9'.,():\"-]", "").trim();
                    // A title that is blank after trimming and collapsing becomes null, so
                    // untranslated languages are stored as null rather than as empty text.
                    // Non-blank text is collapsed and filtered but not trimmed afterwards, so
                    // "Mill !" is stored as "Mill ". The twenty-one assignments that follow repeat
                    // this shape for their own fields.
                    String titleUk = ukField.getText().trim().replaceAll("[\\s]{2,}", " ").equals("") ? null :
                        ukField.getText().trim().replaceAll("[\\s]{2,}", " ")
                        .replaceAll("[^\\sa-zA-Z\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430-\u044f\u0410-\u042f\u0451\u0401\u040e\u045e\u0406\u0456\u0454\u0404\u0457\u0407\u0491\u0490I\u0131\u011f\u015f\u011e\u015e\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u04580-9'.,():\"-]", "");
                    String titleRu = ruField.getText().trim().replaceAll("[\\s]{2,}", " ").equals("") ? null :
                        ruField.getText().trim().replaceAll("[\\s]{2,}", " ")
                        .replaceAll("[^\\sa-zA-Z\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430-\u044f\u0410-\u042f\u0451\u0401\u040e\u045e\u0406\u0456\u0454\u0404\u0457\u0407\u0491\u0490I\u0131\u011f\u015f\u011e\u015e\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u04580-9'.,():\"-]", "");
                    String titleDe = deField.getText().trim().replaceAll("[\\s]{2,}", " ").equals("") ? null :
                        deField.getText().trim().replaceAll("[\\s]{2,}", " ")
                        .replaceAll("[^\\sa-zA-Z\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430-\u044f\u0410-\u042f\u0451\u0401\u040e\u045e\u0406\u0456\u0454\u0404\u0457\u0407\u0491\u0490I\u0131\u011f\u015f\u011e\u015e\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u04580-9'.,():\"-]", "");
                    String titleFr = frField.getText().trim().replaceAll("[\\s]{2,}", " ").equals("") ? null :
                        frField.getText().trim().replaceAll("[\\s]{2,}", " ")
                        .replaceAll("[^\\sa-zA-Z\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430-\u044f\u0410-\u042f\u0451\u0401\u040e\u045e\u0406\u0456\u0454\u0404\u0457\u0407\u0491\u0490I\u0131\u011f\u015f\u011e\u015e\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u04580-9'.,():\"-]", "");
                    String titleEs = esField.getText().trim().replaceAll("[\\s]{2,}", " ").equals("") ? null :
                        esField.getText().trim().replaceAll("[\\s]{2,}", " ")
                        .replaceAll("[^\\sa-zA-Z\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430-\u044f\u0410-\u042f\u0451\u0401\u040e\u045e\u0406\u0456\u0454\u0404\u0457\u0407\u0491\u0490I\u0131\u011f\u015f\u011e\u015e\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u04580-9'.,():\"-]", "");
                    String titleIt = itField.getText().trim().replaceAll("[\\s]{2,}", " ").equals("") ? null :
                        itField.getText().trim().replaceAll("[\\s]{2,}", " ")
                        .replaceAll("[^\\sa-zA-Z\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430-\u044f\u0410-\u042f\u0451\u0401\u040e\u045e\u0406\u0456\u0454\u0404\u0457\u0407\u0491\u0490I\u0131\u011f\u015f\u011e\u015e\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u04580-9'.,():\"-]", "");
                    String titlePt = ptField.getText().trim().replaceAll("[\\s]{2,}", " ").equals("") ? null :
                        ptField.getText().trim().replaceAll("[\\s]{2,}", " ")
                        .replaceAll("[^\\sa-zA-Z\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430-\u044f\u0410-\u042f\u0451\u0401\u040e\u045e\u0406\u0456\u0454\u0404\u0457\u0407\u0491\u0490I\u0131\u011f\u015f\u011e\u015e\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u04580-9'.,():\"-]", "");
                    String titleBe = beField.getText().trim().replaceAll("[\\s]{2,}", " ").equals("") ? null :
                        beField.getText().trim().replaceAll("[\\s]{2,}", " ")
                        .replaceAll("[^\\sa-zA-Z\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430-\u044f\u0410-\u042f\u0451\u0401\u040e\u045e\u0406\u0456\u0454\u0404\u0457\u0407\u0491\u0490I\u0131\u011f\u015f\u011e\u015e\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u04580-9'.,():\"-]", "");
                    String titleTr = trField.getText().trim().replaceAll("[\\s]{2,}", " ").equals("") ? null :
                        trField.getText().trim().replaceAll("[\\s]{2,}", " ")
                        .replaceAll("[^\\sa-zA-Z\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430-\u044f\u0410-\u042f\u0451\u0401\u040e\u045e\u0406\u0456\u0454\u0404\u0457\u0407\u0491\u0490I\u0131\u011f\u015f\u011e\u015e\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u04580-9'.,():\"-]", "");
                    String titlePl = plField.getText().trim().replaceAll("[\\s]{2,}", " ").equals("") ? null :
                        plField.getText().trim().replaceAll("[\\s]{2,}", " ")
                        .replaceAll("[^\\sa-zA-Z\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430-\u044f\u0410-\u042f\u0451\u0401\u040e\u045e\u0406\u0456\u0454\u0404\u0457\u0407\u0491\u0490I\u0131\u011f\u015f\u011e\u015e\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u04580-9'.,():\"-]", "");
                    String titleRo = roField.getText().trim().replaceAll("[\\s]{2,}", " ").equals("") ? null :
                        roField.getText().trim().replaceAll("[\\s]{2,}", " ")
                        .replaceAll("[^\\sa-zA-Z\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430-\u044f\u0410-\u042f\u0451\u0401\u040e\u045e\u0406\u0456\u0454\u0404\u0457\u0407\u0491\u0490I\u0131\u011f\u015f\u011e\u015e\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u04580-9'.,():\"-]", "");
                    String titleSr = srField.getText().trim().replaceAll("[\\s]{2,}", " ").equals("") ? null :
                        srField.getText().trim().replaceAll("[\\s]{2,}", " ")
                        .replaceAll("[^\\sa-zA-Z\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430-\u044f\u0410-\u042f\u0451\u0401\u040e\u045e\u0406\u0456\u0454\u0404\u0457\u0407\u0491\u0490I\u0131\u011f\u015f\u011e\u015e\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u04580-9'.,():\"-]", "");
                    String titleHr = hrField.getText().trim().replaceAll("[\\s]{2,}", " ").equals("") ? null :
                        hrField.getText().trim().replaceAll("[\\s]{2,}", " ")
                        .replaceAll("[^\\sa-zA-Z\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430-\u044f\u0410-\u042f\u0451\u0401\u040e\u045e\u0406\u0456\u0454\u0404\u0457\u0407\u0491\u0490I\u0131\u011f\u015f\u011e\u015e\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u04580-9'.,():\"-]", "");
                    String titleNl = nlField.getText().trim().replaceAll("[\\s]{2,}", " ").equals("") ? null :
                        nlField.getText().trim().replaceAll("[\\s]{2,}", " ")
                        .replaceAll("[^\\sa-zA-Z\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430-\u044f\u0410-\u042f\u0451\u0401\u040e\u045e\u0406\u0456\u0454\u0404\u0457\u0407\u0491\u0490I\u0131\u011f\u015f\u011e\u015e\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u04580-9'.,():\"-]", "");
                    String titleHu = huField.getText().trim().replaceAll("[\\s]{2,}", " ").equals("") ? null :
                        huField.getText().trim().replaceAll("[\\s]{2,}", " ")
                        .replaceAll("[^\\sa-zA-Z\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430-\u044f\u0410-\u042f\u0451\u0401\u040e\u045e\u0406\u0456\u0454\u0404\u0457\u0407\u0491\u0490I\u0131\u011f\u015f\u011e\u015e\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u04580-9'.,():\"-]", "");
                    String titleCs = csField.getText().trim().replaceAll("[\\s]{2,}", " ").equals("") ? null :
                        csField.getText().trim().replaceAll("[\\s]{2,}", " ")
                        .replaceAll("[^\\sa-zA-Z\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430-\u044f\u0410-\u042f\u0451\u0401\u040e\u045e\u0406\u0456\u0454\u0404\u0457\u0407\u0491\u0490I\u0131\u011f\u015f\u011e\u015e\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u04580-9'.,():\"-]", "");
                    String titleBg = bgField.getText().trim().replaceAll("[\\s]{2,}", " ").equals("") ? null :
                        bgField.getText().trim().replaceAll("[\\s]{2,}", " ")
                        .replaceAll("[^\\sa-zA-Z\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430-\u044f\u0410-\u042f\u0451\u0401\u040e\u045e\u0406\u0456\u0454\u0404\u0457\u0407\u0491\u0490I\u0131\u011f\u015f\u011e\u015e\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u04580-9'.,():\"-]", "");
                    String titleSk = skField.getText().trim().replaceAll("[\\s]{2,}", " ").equals("") ? null :
                        skField.getText().trim().replaceAll("[\\s]{2,}", " ")
                        .replaceAll("[^\\sa-zA-Z\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430-\u044f\u0410-\u042f\u0451\u0401\u040e\u045e\u0406\u0456\u0454\u0404\u0457\u0407\u0491\u0490I\u0131\u011f\u015f\u011e\u015e\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u04580-9'.,():\"-]", "");
                    String titleNo = noField.getText().trim().replaceAll("[\\s]{2,}", " ").equals("") ? null :
                        noField.getText().trim().replaceAll("[\\s]{2,}", " ")
                        .replaceAll("[^\\sa-zA-Z\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430-\u044f\u0410-\u042f\u0451\u0401\u040e\u045e\u0406\u0456\u0454\u0404\u0457\u0407\u0491\u0490I\u0131\u011f\u015f\u011e\u015e\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u04580-9'.,():\"-]", "");
                    String titleDa = daField.getText().trim().replaceAll("[\\s]{2,}", " ").equals("") ? null :
                        daField.getText().trim().replaceAll("[\\s]{2,}", " ")
                        .replaceAll("[^\\sa-zA-Z\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430-\u044f\u0410-\u042f\u0451\u0401\u040e\u045e\u0406\u0456\u0454\u0404\u0457\u0407\u0491\u0490I\u0131\u011f\u015f\u011e\u015e\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u04580-9'.,():\"-]", "");
                    String titleFi = fiField.getText().trim().replaceAll("[\\s]{2,}", " ").equals("") ? null :
                        fiField.getText().trim().replaceAll("[\\s]{2,}", " ")
                        .replaceAll("[^\\sa-zA-Z\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430-\u044f\u0410-\u042f\u0451\u0401\u040e\u045e\u0406\u0456\u0454\u0404\u0457\u0407\u0491\u0490I\u0131\u011f\u015f\u011e\u015e\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u04580-9'.,():\"-]", "");
                    String titleSv = svField.getText().trim().replaceAll("[\\s]{2,}", " ").equals("") ? null :
                        svField.getText().trim().replaceAll("[\\s]{2,}", " ")
                        .replaceAll("[^\\sa-zA-Z\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430-\u044f\u0410-\u042f\u0451\u0401\u040e\u045e\u0406\u0456\u0454\u0404\u0457\u0407\u0491\u0490I\u0131\u011f\u015f\u011e\u015e\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u04580-9'.,():\"-]", "");


                    // local holds the title in the interface language, and nameItem selects which
                    // one. If nameItem matches no case, the English identifier is used. If the
                    // matching field was left blank, local is null, because that title was set to
                    // null above.
                    String local;

                    // Title in the interface language, English otherwise
                    switch (nameItem) {
                    case "title_uk": local = titleUk; break;
                    case "title_ru": local = titleRu; break;
                    case "title_de": local = titleDe; break;
                    case "title_fr": local = titleFr; break;
                    case "title_es": local = titleEs; break;
                    case "title_it": local = titleIt; break;
                    case "title_pt": local = titlePt; break;
                    case "title_be": local = titleBe; break;
                    case "title_tr": local = titleTr; break;
                    case "title_pl": local = titlePl; break;
                    case "title_ro": local = titleRo; break;
                    case "title_sr": local = titleSr; break;
                    case "title_hr": local = titleHr; break;
                    case "title_nl": local = titleNl; break;
                    case "title_hu": local = titleHu; break;
                    case "title_cs": local = titleCs; break;
                    case "title_bg": local = titleBg; break;
                    case "title_sk": local = titleSk; break;
                    case "title_no": local = titleNo; break;
                    case "title_da": local = titleDa; break;
                    case "title_fi": local = titleFi; break;
                    case "title_sv": local = titleSv; break;
                    default: local = titleEn; break;
                    }

                    // The record is built from the English identifier, the bundle key, the local
                    // title and the repository. It replaces whatever activeResult the holder had
                    // before.
                    screenManager.activeResult = new SightRecord(
                        titleEn, nameItem, local, appContext.game.repository, 8
                    );

                    // Every translation, null ones included, is copied onto the new record, so the
                    // record on the holder carries all twenty-two title slots.
                    screenManager.activeResult.titleUk = titleUk;
                    screenManager.activeResult.titleRu = titleRu;
                    screenManager.activeResult.titleDe = titleDe;
                    screenManager.activeResult.titleFr = titleFr;
                    screenManager.activeResult.titleEs = titleEs;
                    screenManager.activeResult.titleIt = titleIt;
                    screenManager.activeResult.titlePt = titlePt;
                    screenManager.activeResult.titleBe = titleBe;
                    screenManager.activeResult.titleTr = titleTr;
                    screenManager.activeResult.titlePl = titlePl;
                    screenManager.activeResult.titleRo = titleRo;
                    screenManager.activeResult.titleSr = titleSr;
                    screenManager.activeResult.titleHr = titleHr;
                    screenManager.activeResult.titleNl = titleNl;
                    screenManager.activeResult.titleHu = titleHu;
                    screenManager.activeResult.titleCs = titleCs;
                    screenManager.activeResult.titleBg = titleBg;
                    screenManager.activeResult.titleSk = titleSk;
                    screenManager.activeResult.titleNo = titleNo;
                    screenManager.activeResult.titleDa = titleDa;
                    screenManager.activeResult.titleFi = titleFi;
                    screenManager.activeResult.titleSv = titleSv;
                    // This table is taken off the stack before the confirm screen is added.
                    // closeScreen is not used here because it would also pop the holder.
                    screenStack.removeActor(SightTitleEditor.this);

                    // The confirm screen receives this editor and the same stack. It is added to
                    // the stack and becomes the game's current screen in place of this one.
                    TitleConfirmScreen confirmDialog = new TitleConfirmScreen(SightTitleEditor.this, screenStack);
                    screenStack.addActor(confirmDialog);
                    appContext.game.currentScreen = confirmDialog;

                } else {
                    // This branch runs when the fresh validateForm call fails. It plays the fail
                    // sound, vibrates with a larger value than a click uses, and disables the
                    // button; validateForm has already painted the reasons onto the frames and the
                    // label.
                    SoundBank sounds = appContext.uiContext.sounds;
                    sounds.applyVolume(sounds.failSound);
                    if (appContext.saveData.vibrationEnabled)
                        GameHolder.audio.vibrate(300);
                    advanceButton.setDisabled(true);
                }
            }
        });
        buttonRow.add(advanceButton).height(iconSize * 2).width(screenWidth / 2 - 1.5f * rowGap).fill().space(rowGap);
        // The button starts disabled because the empty identifier cannot pass. A later
        // validateForm or refreshFieldBorders call is needed to enable it.
        advanceButton.setDisabled(true);
    }

    /**
     * Rechecks the identifier and every title field from scratch, repaints their frames and the
     * status label, and sets advanceButton to match. It returns true only when the identifier is
     * well formed and not already taken, and no title field holds invalid non-blank text. Blank
     * title fields never cause a failure.
     */
    public final boolean validateForm() {
        // The identifier is cleaned as on advance and also lowercased, matching the cached names.
        // "Old Mill" and "OLD  MILL" both reduce to "old mill".
        String condition1 = idField
            .getText().trim().replaceAll("[\\s]{2,}", " ").toLowerCase()
            .replaceAll("[^\\sa-zA-Z\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430-\u044f\u0410-\u042f\u0451\u0401\u040e\u045e\u0406\u0456\u0454\u0404\u0457\u0407\u0491\u0490I\u0131\u011f\u015f\u011e\u015e\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u04580-9'.,():\"-]", "").trim();
        boolean negativeSearch = false;
        // A well-formed name is compared with every cached name. The loop does not stop at a
        // match, so showDuplicateId can run more than once, but the resulting state is the same.
        if (isValidIdFormat(condition1)) {
            for (String paste : existingIds) {
                if (paste.equals(condition1)) {
                    showDuplicateId();
                    negativeSearch = true;
                }
            }
            if (!negativeSearch) {
                showAllowedId();
            }
        } else {
            // A format failure is classified by length first: more than 36 characters is too long,
            // fewer than 3 is too short, and anything in between failed on its characters or on
            // being all digits. Example: "12345" fits the length but is all digits, so it is
            // forbidden. "Old \"Mill\"" keeps its quotes through the filter but fails the
            // identifier class, so it is forbidden too.
            if (condition1.length() > 36) {
                showTooLongId();
                negativeSearch = true;
            } else if (condition1.length() < 3) {
                showTooShortId();
                negativeSearch = true;
            } else {
                showForbiddenId();
                negativeSearch = true;
            }
        }
        // Title fields use the title pattern. An empty field is painted neutral rather than red
        // and does not set the failure flag, which keeps every translation optional.
        for (TextFieldMod translateField : languageFields) {
            // Lowercasing here only affects the check. The text stored on advance keeps its
            // original case, and because this text is not trimmed after filtering, an edge space
            // left by removed characters still counts toward the length.
            String condition2 = translateField.getText().trim().replaceAll("[\\s]{2,}", " ").toLowerCase()
                .replaceAll("[^\\sa-zA-Z\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430-\u044f\u0410-\u042f\u0451\u0401\u040e\u045e\u0406\u0456\u0454\u0404\u0457\u0407\u0491\u0490I\u0131\u011f\u015f\u011e\u015e\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u04580-9'.,():\"-]", "");
            if (isValidTitleFormat(condition2)) {
                markFieldValid(translateField);
            } else {
                if (isFieldEmpty(translateField)) {
                    markFieldNeutral(translateField);
                } else {
                    markFieldInvalid(translateField);
                    negativeSearch = true;
                }
            }
        }

        // The button ends enabled exactly when no step above set the failure flag, overriding
        // whatever state the mark/show helpers left it in.
        if (negativeSearch) {
            advanceButton.setDisabled(true);
        } else {
            advanceButton.setDisabled(false);
        }

        return ! negativeSearch;

    }

    /**
     * Runs on every typed character and when the OK tool button is pressed. For the identifier it
     * updates the identifier frame and status label, and, when the name is free, the title borders
     * via refreshFieldBorders; it does not call validateForm. For a title field it paints that
     * frame and, unless the text is invalid, reruns validateForm over the whole form. The sound
     * passed to applyVolume marks the outcome: the typing sound for accepted, empty or still-short
     * input, and the beep for rejected input.
     */
    public final void handleFieldEdit(TextFieldMod field){
        // Cleaned and lowercased in the same way as in validateForm, so this method and
        // validateForm reach the same verdict on the same text.
        String condition = field.getText().trim().replaceAll("[\\s]{2,}", " ").toLowerCase()
            .replaceAll("[^\\sa-zA-Z\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430-\u044f\u0410-\u042f\u0451\u0401\u040e\u045e\u0406\u0456\u0454\u0404\u0457\u0407\u0491\u0490I\u0131\u011f\u015f\u011e\u015e\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u04580-9'.,():\"-]", "").trim();
        if (field == idField) {
            // A free name does not enable the button directly. showAllowedId leaves it alone, and
            // refreshFieldBorders then enables it unless some title field holds invalid text.
            if (isValidIdFormat(condition)) {
                // Refreshing outline and emitting clicking sound
                SoundBank sounds = appContext.uiContext.sounds;
                sounds.applyVolume(sounds.typeSound);
                // Returning on a match skips showAllowedId and refreshFieldBorders, so the red
                // border and duplicate message from showDuplicateId stay in place.
                for (String paste : existingIds) {
                    if (paste.equals(condition)) {
                        showDuplicateId();
                        return;
                    }
                }
                showAllowedId();
                refreshFieldBorders();
            }
            else {
                // Too short plays the typing sound rather than the beep, so the first one or two
                // characters of any name are typed without a warning tone. Too long and forbidden
                // text both beep.
                if (condition.length() > 36) {
                    SoundBank sounds = appContext.uiContext.sounds;
                    sounds.applyVolume(sounds.beepSound);
                    showTooLongId();
                } else if (condition.length() < 3) {
                    SoundBank sounds = appContext.uiContext.sounds;
                    sounds.applyVolume(sounds.typeSound);
                    showTooShortId();
                } else {
                    SoundBank sounds = appContext.uiContext.sounds;
                    sounds.applyVolume(sounds.beepSound);
                    showForbiddenId();
                }
            }
        } else {
            // Valid title text turns its frame green. The full recheck by validateForm then
            // decides the button state.
            if(isValidTitleFormat(condition)) {
                SoundBank sounds = appContext.uiContext.sounds;
                sounds.applyVolume(sounds.typeSound);
                markFieldValid(field);
            } else {
                // An emptied field goes back to the neutral border and still reaches validateForm,
                // so clearing the only invalid field can re-enable the button.
                if (isFieldEmpty(field)) {
                    SoundBank sounds = appContext.uiContext.sounds;
                    sounds.applyVolume(sounds.typeSound);
                    markFieldNeutral(field);
                } else {
                    // Invalid title text returns before validateForm, so markFieldInvalid's
                    // disabled button stays as it is and the other frames are not repainted on
                    // this keystroke.
                    SoundBank sounds = appContext.uiContext.sounds;
                    sounds.applyVolume(sounds.beepSound);
                    markFieldInvalid(field);
                    return;
                }
            }
            // The whole form is rechecked here, which also repaints the identifier frame and
            // status label from the identifier's current text.
            validateForm();
        }
    }

    /**
     * Repaints every title frame from its current text and sets the advance button; it is called
     * after the identifier has just been found free. Once a field is invalid, nonNull stays false,
     * so later valid fields cannot re-enable the button. Example: with fields valid, invalid,
     * valid, the button is enabled after the first, disabled at the second and stays disabled, so
     * the end state is enabled exactly when no title holds invalid non-blank text.
     */
    public final void refreshFieldBorders() {
        boolean nonNull = true;
        for (TextFieldMod translateField : languageFields) {
            // This text is collapsed but neither lowercased nor filtered, unlike the text that
            // validateForm and handleFieldEdit check.
            String condition2 = translateField.getText().trim().replaceAll("[\\s]{2,}", " ");
            if(isValidTitleFormat(condition2)) {
                ((Table) translateField.getParent()).setBackground(skin.getDrawable("green-border"));
            } else {
                if (isFieldEmpty(translateField)) {
                    ((Table) translateField.getParent()).setBackground(skin.getDrawable("lighter-border"));
                } else {
                    ((Table) translateField.getParent()).setBackground(skin.getDrawable("red-border"));
                    advanceButton.setDisabled(true);
                    nonNull = false;
                }
            }
            // Because this check sits inside the loop, the button may be enabled for a moment
            // before a later invalid field disables it again.
            if (nonNull) {
                advanceButton.setDisabled(false);
            }
        }
    }

    /**
     * A field's frame is its direct parent, so these casts depend on every field sitting in its
     * own bordered Table as buildUi creates them.
     */
    public final void markFieldValid(TextFieldMod field) {
        ((Table) field.getParent()).setBackground(skin.getDrawable("green-border"));
    }

    /**
     * Disables the button at once. Only validateForm or refreshFieldBorders can enable it again.
     */
    public final void markFieldInvalid(TextFieldMod field) {
        ((Table) field.getParent()).setBackground(skin.getDrawable("red-border"));
        advanceButton.setDisabled(true);
    }

    /**
     * The neutral border marks a blank, optional field, neither accepted nor rejected.
     */
    public final void markFieldNeutral(TextFieldMod field) {
        ((Table) field.getParent()).setBackground(skin.getDrawable("lighter-border"));
    }

    /**
     * The four rejection messages share one shape: a red identifier border, a bundle message in
     * the warning colour, and a disabled button. They differ only in the bundle key they show.
     */
    public final void showTooShortId() {
        idFrame.setBackground(skin.getDrawable("red-border"));
        statusLabel.setText(localizer.get("short_id"));
        statusLabel.setColor(UiConstants.coral);
        advanceButton.setDisabled(true);
    }

    public final void showTooLongId() {
        idFrame.setBackground(skin.getDrawable("red-border"));
        statusLabel.setText(localizer.get("long_id"));
        statusLabel.setColor(UiConstants.coral);
        advanceButton.setDisabled(true);
    }

    public final void showForbiddenId() {
        idFrame.setBackground(skin.getDrawable("red-border"));
        statusLabel.setText(localizer.get("forbidden_id"));
        statusLabel.setColor(UiConstants.coral);
        advanceButton.setDisabled(true);
    }

    public final void showDuplicateId() {
        idFrame.setBackground(skin.getDrawable("red-border"));
        statusLabel.setText(localizer.get("duplicate_id"));
        statusLabel.setColor(UiConstants.coral);
        advanceButton.setDisabled(true);
    }

    /**
     * Unlike the rejection messages, this one leaves the button as it is. Enabling is left to the
     * caller, through refreshFieldBorders or validateForm.
     */
    public final void showAllowedId() {
        idFrame.setBackground(skin.getDrawable("green-border"));
        statusLabel.setText(localizer.get("allowed_id"));
        statusLabel.setColor(UiConstants.mint);
    }

    /**
     * True for empty text and for text made only of whitespace, since trim removes such
     * characters. The collapse step cannot change the outcome.
     */
    public boolean isFieldEmpty(TextFieldMod field) {
        return  field.getText().trim().replaceAll("[\\s]{2,}", " ").equals("");
    }

    /**
     * The whole text must be 3 to 36 characters from the listed class and must not consist only of
     * ASCII digits. The class has no double quote, and any character that survives the cleaning
     * filter but is missing from this class makes the name forbidden. The non-short-circuit &
     * evaluates both matches, which does not change the result.
     */
    public boolean isValidIdFormat(String text) {
        return text.matches("^[\\sa-zA-Z0-9\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5I\u0131\u011e\u011f\u015e\u015f\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u0458\u0120\u0121\u0113\u0112\u0100\u0101\u0162\u0163'.,():-]{3,36}$") & !text.matches("[0-9]+");
    }

    /**
     * Uses the same length bounds and all-digit rule as the identifier pattern, but with its own
     * character class. Text outside 3 to 36 characters fails here and is then judged by
     * isFieldEmpty.
     */
    public boolean isValidTitleFormat(String text) {
        return text.matches("^[\\sa-zA-Z0-9\u0430\u0431\u0432\u0433\u0491\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u0457\u0456\u044a\u044c\u0454\u044b\u044d\u044e\u044f\u0410\u0411\u0412\u0413\u0490\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u0407\u0406\u042a\u042c\u042b\u0404\u042d\u042e\u042f\u040e\u045e\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5I\u0131\u011e\u011f\u015e\u015f\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u0458\u0120\u0121\u0113\u0112\u0100\u0101\u0162\u0163'.,():-]{3,36}$") & !text.matches("[0-9]+");
    }

    /**
     * Runs when the on-screen keyboard appears. It replaces the flexible spacer cell with a fixed
     * one of 0.3 × screenHeight, which is 576 pixels on a 1920-high screen, and for title fields
     * queues a scroll that brings the focused frame into view.
     */
    @Override
    public void refreshLayout() {
        // Clearing first drops the expanding cell, so the spacer holds only the fixed-height cell.
        bottomSpacer.clear();
        bottomSpacer.add().height(0.3f * screenHeight);
        // idField sits outside the scroll pane, so only title fields need scrolling. The queued
        // code reads focusedField as set by the touch listener.
        if (focusedField != idField) {
            // The scroll is queued to run later. The stage is drawn before reading the frame's
            // position, so the layout, including the new spacer height, is applied first.
            GameHolder.preferences.postRunnable(new Runnable() {
                @Override
                public void run() {
                    Table loan = (Table) focusedField.getParent();
                    appContext.stage.draw();
                    // The target rectangle is the frame's bounds extended downward by screenHeight
                    // / 20, which is 96 pixels at 1920 high, so scrollTo also brings that margin
                    // below the frame into view.
                    scrollPane.scrollTo(loan.getX(),loan.getY() - screenHeight / 20,
                        loan.getWidth(), loan.getHeight() + screenHeight / 20);
                }
            });
        }
    }

    /**
     * Puts this table on the shared stack, makes it the game's current screen and requests a
     * render so it appears.
     */
    @Override
    public void onShow() {
        screenStack.addActor(this);
        appContext.game.currentScreen = this;
        GameHolder.settings.requestRendering();
    }

    @Override
    public void render(float delta) {
        // Each frame clears the screen, advances the shared stage by delta, and draws it,
        // including this table.
        GameHolder.gl.glClear(16384);
        appContext.stage.act(delta);
        appContext.stage.draw();
    }

    /**
     * Pause, resume, dispose and title hints do nothing on this screen; the interface methods at
     * the end forward to them.
     */
    @Override
    public void onPause() { }

    @Override
    public void onResume() { }

    @Override
    public void dispose() { }

    @Override
    public void onTitleHint(String s) { }

    /**
     * Leaves without saving anything. The table is removed from the stack and the holder pops,
     * unlike the advance path, which removes the table but keeps the holder.
     */
    @Override
    public void closeScreen() {
        screenStack.removeActor(this);
        screenManager.pop();
    }

    /**
     * Restores the single expanding cell that refreshLayout replaced, giving the space back to the
     * rest of the form.
     */
    @Override
    public void resetBottomSpacer() {
        bottomSpacer.clear();
        bottomSpacer.add().expandY();
    }

    /**
     * Character listener used for idField. It keeps the field it was built with, so it rechecks
     * that field no matter which node reports the character.
     */
    public class EnterKeyListener implements TextFieldMod.CharListener {
        public TextFieldMod field;

        public EnterKeyListener(TextFieldMod field) {
            this.field = field;
        }

        @Override
        public void onChar(TextFieldMod node, char character) {
            handleFieldEdit(field);
            // Besides newline and carriage return, a third key code closes the keyboard here. The
            // anonymous title listeners react only to the first two.
            if (character == '\n' || character == '\r' || character == '\u001B')
                GameHolder.audio.setOnscreenKeyboardVisible(false);

        }
    }

    /**
     * Opens the tool row under a field when it is touched. nextRow is the table that holds the
     * field's frame: idContainer for idField and languageList for every title field.
     */
    public class TitleFieldTouchListener extends ClickHandler {
        public TextFieldMod field;
        public Table nextRow;

        public TitleFieldTouchListener(TextFieldMod field) {
            this.field = field;
            // This identity test compares against idField as it is when the listener is built.
            // buildUi assigns idField before creating its listener, so the identifier gets
            // idContainer.
            nextRow = field == idField ? idContainer : languageList;
        }

        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

            // Remove the tool row of the previously focused field
            if (focusedField != null) {
                // The previous field's tool row is closed first, so at most one tool row is filled
                // at a time. The field's grandparent is its frame's container, and the cell after
                // the frame's row is the tool row; for deField the frame is in row 2, so cell 3 is
                // cleared.
                Table tempCell = (Table) focusedField.getParent().getParent();
                int frameIndex = tempCell.getCell((Table) focusedField.getParent()).getRow() + 1;
                ((Table) tempCell.getCells().get(frameIndex).getActor()).clear();
            }

            // focusedField now points at the touched field. Every tool button below acts on
            // whatever focusedField is when it is pressed.
            focusedField = field;
            Table frameTable = (Table) field.getParent();
            // Row number plus one is used as a cell index, which works only because each row of
            // these tables holds one cell. For idField the frame is row 1, so cell 2, infoTable,
            // is filled; for ukField it is cell 1.
            int frameIndex = nextRow.getCell(frameTable).getRow() + 1;
            frameTable = (Table) nextRow.getCells().get(frameIndex).getActor();
            frameTable.clear();

            Table toolTipTable;

            // The empty expanding cell pushes the buttons to the right edge of the tool row.
            frameTable.add().expandX();
            // The first tool button opens a lookup of this field's text on a host chosen for the
            // field.
            toolTipTable = new WikiLinkButton(skin, "more-lighter-gold", field);
            toolTipTable.add(new Label(">", skin, "icons-cyan"));
            // Tool buttons are flagSize square, 86 pixels at 1080 width, with tinyGap / 2 = 4
            // pixels of top padding and spacing from integer division.
            frameTable.add(toolTipTable).width(flagSize).height(flagSize).fill().padTop(tinyGap/2).space(tinyGap/2);

            // Despite its name, this button copies. The one after it pastes.
            Button pastePushButton = new Button(skin, "more-lighter-gold");
            pastePushButton.add(new Label("\u0410", skin, "icons-semi-shine"));
            frameTable.add(pastePushButton).width(flagSize).height(flagSize).fill().padTop(tinyGap/2).
                space(tinyGap/2);
            pastePushButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    SoundBank sounds = appContext.uiContext.sounds;
                    sounds.applyVolume(sounds.clickSound);
                    if (appContext.saveData.vibrationEnabled)
                        GameHolder.audio.vibrate(75);

                    // Copies the selection if there is one, otherwise the whole text, after
                    // dropping characters outside the cleaning class. Keyboard focus then returns
                    // to the field.
                    String copyToClipboard = focusedField.getSelection().length() > 0 ?
                        focusedField.getSelection() : focusedField.getText();
                    copyToClipboard = copyToClipboard.replaceAll("[^\\sa-zA-Z\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430-\u044f\u0410-\u042f\u0451\u0401\u040e\u045e\u0406\u0456\u0454\u0404\u0457\u0407\u0491\u0490I\u0131\u011f\u015f\u011e\u015e\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u04580-9'.,():\"-]", "");
                    GameHolder.preferences.getClipboard().setContents(copyToClipboard);
                    appContext.stage.setKeyboardFocus(focusedField);
                }
            });

            // This button pastes the clipboard into the focused field.
            Button pushSelectButton = new Button(skin, "more-lighter-gold");
            pushSelectButton.add(new Label("\u0412", skin, "icons-orange"));
            frameTable.add(pushSelectButton).width(flagSize).height(flagSize).fill().padTop(tinyGap/2).space(tinyGap/2);
            pushSelectButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    SoundBank sounds = appContext.uiContext.sounds;
                    sounds.applyVolume(sounds.clickSound);
                    if (appContext.saveData.vibrationEnabled)
                        GameHolder.audio.vibrate(75);

                    int position;
                    String pasteText;
                    // Replaces the selection, or inserts at the cursor, with the clipboard
                    // contents, and puts the cursor after the pasted text. The selection start and
                    // cursor can lie on either side, so min and max order them. Example: with "Old
                    // Mill", cursor 4 and clipboard "Red ", the result is "Old Red Mill" with
                    // cursor 8; with "Mill" selected (4 to 8) it is "Old Red " with cursor 8.
                    if (focusedField.getSelection().length() > 0) {
                        position = Math.min(focusedField.getSelectionStart(), focusedField.getCursorPosition()) +
                            GameHolder.preferences.getClipboard().getContents().length();
                        pasteText = focusedField.getText()
                            .substring(0, Math.min(focusedField.getSelectionStart(), focusedField.getCursorPosition()))
                            + GameHolder.preferences.getClipboard().getContents()
                            + focusedField.getText()
                            .substring(Math.max(focusedField.getSelectionStart(), focusedField.getCursorPosition()));
                    } else {
                        position = focusedField.getCursorPosition() +
                            GameHolder.preferences.getClipboard().getContents().length();
                        pasteText = focusedField.getText()
                            .substring(0, focusedField.getCursorPosition())
                            + GameHolder.preferences.getClipboard().getContents()
                            + focusedField.getText()
                            .substring(focusedField.getCursorPosition());
                    }

                    // The cursor is placed only after focus is restored, because setText replaces
                    // the whole text.
                    focusedField.setText(pasteText);
                    appContext.stage.setKeyboardFocus(focusedField);
                    focusedField.setCursorPosition(position);
                }
            });


            // Empties the focused field. The field is not rechecked until the next character or
            // the OK button.
            Button cleanButton = new Button(skin, "more-lighter-gold");
            cleanButton.add(new Label("\u0413", skin, "icons-semi-shine"));
            frameTable.add(cleanButton).width(flagSize).height(flagSize).fill().padTop(tinyGap/2).
                space(tinyGap/2);
            cleanButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    SoundBank sounds = appContext.uiContext.sounds;
                    sounds.applyVolume(sounds.clickSound);
                    if (appContext.saveData.vibrationEnabled)
                        GameHolder.audio.vibrate(75);

                    focusedField.setText("");
                }

            });


            // OK is twice as wide as the other tool buttons, 172 pixels at 1080 width, to fit its
            // bundle label.
            Button okButton = new Button(skin, "more-lighter-gold");
            okButton.add(new Label(localizer.get("OK"), skin, "small-green"));
            frameTable.add(okButton).width(2 * flagSize).height(flagSize).fill().padTop(tinyGap/2).
                space(tinyGap/2);
            okButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    SoundBank sounds = appContext.uiContext.sounds;
                    sounds.applyVolume(sounds.clickSound);
                    if (appContext.saveData.vibrationEnabled)
                        GameHolder.audio.vibrate(75);

                    // Rechecks the field one last time, hides the keyboard through both the audio
                    // helper and the stage, and restores the flexible spacer.
                    handleFieldEdit(focusedField);
                    GameHolder.audio.setOnscreenKeyboardVisible(false);
                    resetBottomSpacer();
                    appContext.stage.hideKeyboard();
                    // This closes the tool row the same way touchDown does. Setting focusedField
                    // to null afterwards means the next touch finds no row to close.
                    Table tempCell = (Table) focusedField.getParent().getParent();
                    int frameIndex = tempCell.getCell((Table) focusedField.getParent()).getRow() + 1;
                    ((Table) tempCell.getCells().get(frameIndex).getActor()).clear();
                    focusedField = null;
                }
            });

            // The stage is drawn immediately, so the newly filled tool row shows without waiting
            // for the next render.
            appContext.stage.draw();
            return true;
        }
    }

    /**
     * A tool button that opens a lookup of a field's cleaned text. The host is chosen by comparing
     * the field's identity; any field not matched falls back to the same host used for idField.
     */
    public class WikiLinkButton extends Button {
        public String wikiHost;

        public WikiLinkButton(Skin skin, String menu, TextFieldMod field) {
            super(skin, menu);

            // The comparisons test field identity, not text, so the host is fixed when the button
            // is built. A new tool row built for another field creates another button with its own
            // host.
            if (field == idField) {
                wikiHost = "en.wikipedia.org";
            } else if (field == ukField) {
                wikiHost = "uk.wikipedia.org";
            } else if (field == ruField) {
                wikiHost = "ru.wikipedia.org";
            } else if (field == deField) {
                wikiHost = "de.wikipedia.org";
            } else if (field == frField) {
                wikiHost = "fr.wikipedia.org";
            } else if (field == esField) {
                wikiHost = "es.wikipedia.org";
            } else if (field == itField) {
                wikiHost = "it.wikipedia.org";
            } else if (field == ptField) {
                wikiHost = "pt.wikipedia.org";
            } else if (field == beField) {
                wikiHost = "be.wikipedia.org";
            } else if (field == trField) {
                wikiHost = "tr.wikipedia.org";
            } else if (field == plField) {
                wikiHost = "pl.wikipedia.org";
            } else if (field == roField) {
                wikiHost = "ro.wikipedia.org";
            } else if (field == srField) {
                wikiHost = "sr.wikipedia.org";
            } else if (field == hrField) {
                wikiHost = "hr.wikipedia.org";
            } else if (field == nlField) {
                wikiHost = "nl.wikipedia.org";
            } else if (field == huField) {
                wikiHost = "hu.wikipedia.org";
            } else if (field == csField) {
                wikiHost = "cs.wikipedia.org";
            } else if (field == bgField) {
                wikiHost = "bg.wikipedia.org";
            } else if (field == skField) {
                wikiHost = "sk.wikipedia.org";
            } else if (field == noField) {
                wikiHost = "no.wikipedia.org";
            } else if (field == daField) {
                wikiHost = "da.wikipedia.org";
            } else if (field == fiField) {
                wikiHost = "fi.wikipedia.org";
            } else if (field == svField) {
                wikiHost = "sv.wikipedia.org";
            } else {
                wikiHost = "en.wikipedia.org";
            }

            // Pressing plays the click sound and vibrates when allowed, then builds the lookup
            // from the field's current text.
            addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    SoundBank sounds = appContext.uiContext.sounds;
                    sounds.applyVolume(sounds.clickSound);
                    if (appContext.saveData.vibrationEnabled)
                        GameHolder.audio.vibrate(75);

                    // The text is cleaned like the titles on advance, without lowercasing, so the
                    // lookup uses the same characters that would be stored.
                    String localizedName = field.getText()
                        .trim()
                        .replaceAll("[\\s]{2,}", " ")
                        .replaceAll("[^\\sa-zA-Z\u00c4\u00e4\u00d6\u00f6\u1e9e\u00df\u00dc\u00fc\u00c2\u00e2\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00c8\u00e8\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u00db\u00fb\u00d9\u00f9\u0178\u00ff\u00c6\u00e6\u0152\u0153\u00d1\u00f1\u00c1\u00e1\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00d2\u00f2\u00cc\u00ec\u00c3\u00e3\u00d5\u00f5\u0430-\u044f\u0410-\u042f\u0451\u0401\u040e\u045e\u0406\u0456\u0454\u0404\u0457\u0407\u0491\u0490I\u0131\u011f\u015f\u011e\u015e\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0102\u0103\u0218\u0219\u021a\u021b\u0160\u0161\u010c\u010d\u040f\u045f\u040b\u045b\u040a\u045a\u0409\u0459\u0402\u0452\u017d\u017e\u0110\u0111\u0150\u0151\u0170\u0171\u010e\u010f\u011a\u011b\u0147\u0148\u0158\u0159\u0164\u0165\u016e\u016f\u00dd\u00fd\u0139\u013a\u013d\u013e\u0154\u0155\u00d8\u00f8\u00c5\u00e5\u0130\u016c\u016d\u0408\u04580-9'.,():\"-]", "");
                    // buildUrl combines the host and the cleaned name into the request, and
                    // openURI passes the result on.
                    String browserRequest = UiConstants.defaultBatch.buildUrl(
                        wikiHost,
                        localizedName
                    );
                    GameHolder.gameData.openURI(browserRequest);
                }
            });
        }
    }

    // Screen's members under this editor's names (above).
    @Override
    public void show() {
        // show goes through onShow, so any screen switch via the interface also adds this table to
        // the stack and makes it current.
        onShow();
    }

    @Override
    public void goBack() {
        closeScreen();
    }

    @Override
    public void showMessage(String message) {
        onTitleHint(message);
    }

    @Override
    public void pause() {
        onPause();
    }

    @Override
    public void resume() {
        onResume();
    }

    @Override
    public void onKeyboardShown() {
        // Keyboard shown and hidden map to refreshLayout and resetBottomSpacer, which set and
        // restore the bottomSpacer height.
        refreshLayout();
    }

    @Override
    public void onKeyboardHidden() {
        resetBottomSpacer();
    }
}
