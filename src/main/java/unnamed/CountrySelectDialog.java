/*
 * Shows a scrollable list of the countries on one continent that have an enabled sight for the
 * current player, each as a flag-and-name button placed in parentStack. The constructor builds
 * everything through buildLayout, and d() attaches the dialog and makes it
 * game.game.currentScreen. A tap on a row maps its label back to a country id and opens a
 * SightPickerTable with onCountrySelected. Back runs b0(), which removes the dialog and calls d()
 * on parentScreen. The named screen methods at the end forward to the short-named ones.
 */
package unnamed;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import java.util.Iterator;

public class CountrySelectDialog extends Table implements hf{
    public Skin skin;
    public GameScreen2 game;

    public hf parentScreen;
    public Stack parentStack;
    public Table countryList;
    public String continentId;
    public String selectedCountry;

    public SightHolder onCountrySelected;


    public int screenWidth = GameHolder.settings.getWidth();
    public int screenHeight = GameHolder.settings.getHeight();

    /**
     * Sizes come from the width read once above, using integer division: a 1200-pixel width gives
     * tinyPad 10, smallPad 50, padding 25 and rowHeight 70.
     */
    public final int tinyPad = screenWidth / 120;
    public final int smallPad = screenWidth / 24;
    public final int padding = screenWidth / 48;
    public final int rowHeight = screenWidth / 17;
    public final int borderWidth = (int)(screenWidth*.03f);
    public final int iconSize = (int)(screenWidth * .3f);

    public CountrySelectDialog(String continentId, GameScreen2 game, Stack parentStack, hf parentScreen, SightHolder onCountrySelected){
        this.game = game;

        this.parentStack = parentStack;
        this.parentScreen = parentScreen;

        skin = game.uiContext.skin;
        this.continentId = continentId;

        this.onCountrySelected = onCountrySelected;


        // buildLayout reads skin, game and continentId, so it must run after they are assigned.
        buildLayout();
    }

    @Override
    public void d()  {
        // The tap handler sets at0.disabled on the list and puts at0.enabled back only when no
        // country is chosen, so setting it here makes the rows respond whenever the dialog is
        // shown again.
        countryList.setTouchable(at0.enabled);
        parentStack.addActor(this);
        game.game.currentScreen = this;
        GameHolder.settings.requestRendering();
    }

    @Override
    public void i (float delta) {
        // clear the color buffer
        GameHolder.gl.glClear(16384);
        game.stage.act(delta);
        game.stage.draw();
    }

    @Override
    public void dispose() {

    }

    @Override
    public void H(String screen) {

    }

    @Override
    public void N() {

    }

    @Override
    public void a() {

    }

    @Override
    public void b() {

    }

    @Override
    public void b0() {

        // Back and goBack both end here: the dialog leaves the stack, then d() is called on
        // parentScreen.
        parentStack.removeActor(this);

        parentScreen.d();


    }

    @Override
    public void s() {

    }

    /*   Confirms the selected country and opens the sight picker for it.
     */
    public final void confirmSelection(){
        parentStack.removeActor(this);
        // selectedCountry must already be set; the tap handler assigns it right before calling
        // this.
        new SightPickerTable(selectedCountry, game, onCountrySelected, game.rootGroup).show();
    }

    public void buildLayout(){
        setBackground(skin.getDrawable("medium"));

        //Menu label
        add(new Label(game.uiContext.bundle.get("select_country"), skin, "caps-more-lighter")).padTop(padding);
        row();

        //Country list(s)
        countryList = new Table();
        ScrollPane scrollPane = new ScrollPane(countryList, skin, "country-select");
        scrollPane.setFadeScrollBars(false);
        scrollPane.setOverscroll(false, true);
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setSmoothScrolling(true);

        add(scrollPane).grow().padRight(smallPad).padLeft(smallPad);
        row();


        //Build set of available countries.
        String sightsTable = "\"user_" + game.playerName.replace("\"", "\"\"") + "_sights\"";
        // Keeps the country_ids of default sights whose title_en matches a row in the player's
        // table with isOn = 1; when pack8State is 1, the ids in sights_created are added too.
        StringBuilder query = new StringBuilder(
                "SELECT DISTINCT sights_default.country_ids "
                        + " FROM sights_default, " + sightsTable
                        + " WHERE sights_default.title_en = " + sightsTable + ".title_en"
                        + " AND " + sightsTable + ".isOn = 1"
        );
        if(game.pack8State == 1) {
            query.append(" UNION SELECT DISTINCT country_ids FROM sights_created");
        }
        game.queryResult = game.database
                .query(query.toString());
        ObjectList<String> countries = new ObjectList<String>();
        while(game.queryResult.next()) {
            // Each value is a comma-separated id list, merged into countries without duplicates
            // and with "rus" in any letter case left out: rows "fra,ita" and "ita,esp" give fra,
            // ita, esp.
            String[] ids = game.queryResult.getString(0).split(",");
            for(String id : ids){
                if(!countries.contains(id, false) && !id.equalsIgnoreCase("rus")) {
                    countries.add(id);
                }
            }
        }

        final ObjectList<Button> buttons = new ObjectList<Button>();
        // For this continent, reads the name from the column given by the localField bundle entry,
        // plus _id, with single quotes in continentId doubled; only ids found by the first query
        // get a button.
        game.queryResult = game.database
                .query(
                        "SELECT "+game.uiContext.bundle.get("localField")+", _id"
                                + " FROM countries"
                                + " WHERE continent_id = '" + continentId.replace("'", "''") + "'"
                );
        while (game.queryResult.next()) {
            if(countries.contains(game.queryResult.getString(1), false)) {
                Button selectCountryButton = new Button(skin, "light-cyan");
                buttons.add(selectCountryButton);
                selectCountryButton.left();
                //width-to-height ratio of the flag
                TextureAtlas.AtlasRegion flag = game.uiContext.tinyFlagsAtlas.findRegion(game.queryResult.getString(1));
                // Flags keep their aspect ratio: a 32 by 20 region gives imgScale 1.6, so at
                // rowHeight 70 the flag is 112 wide. A region named after each listed id must
                // exist in tinyFlagsAtlas.
                float imgScale = (float) flag.getRegionWidth() / flag.getRegionHeight();


                // The flag must stay in cell 0 and the name label in cell 1, because the tap
                // handler reads the name from cell 1.
                selectCountryButton.add(new Image(game.uiContext.tinyFlagsAtlas.findRegion(game.queryResult.getString(1))))
                        .height(rowHeight)
                        .width(rowHeight * imgScale)
                        .padLeft(padding);
                selectCountryButton.add(new Label(game.queryResult.getString(0), skin))
                        .padLeft(padding)
                        .height(rowHeight);
                countryList.add(selectCountryButton).expandX().height((int)(rowHeight * 1.4f)).fill().space(2);
                countryList.row();
            }
        }
        // One listener serves all rows: the tap point is tested against each button's x, y, width
        // and height, which are positions inside countryList.
        countryList.addListener(new PanZoomListener() {
            public hg0 rect = new hg0();

            public void tap(InputEvent event,
                            float x, float y, int count, int mouseButton)
            {
                game.uiContext.sounds.applyVolume(game.uiContext.sounds.clickSound);
                if(game.saveData.vibrationEnabled) {
                    GameHolder.audio.vibrate(75);
                }
                countryList.setTouchable(at0.disabled);
                Iterator<Button> iterator = buttons.iterator();
                while (iterator.hasNext())
                {
                    Button countryButton = (Button)iterator.next();
                    rect.set(
                            countryButton.getX(), countryButton.getY(),
                            countryButton.getWidth(), countryButton.getHeight()
                    );
                    if (!rect.contains(x, y)) {
                        continue;
                    }
                    // The id is found again from the displayed name through the localField column,
                    // with single quotes doubled; if several countries share that name, the first
                    // row returned wins.
                    String countryName = ((Label)((Cell)countryButton.getCells().get(1)).getActor()).getText().toString();
                    QueryResult qr = game.database.query("SELECT _id " +
                            "FROM countries " +
                            "WHERE "+game.uiContext.bundle.get("localField")+" = '"+countryName.replace("'", "''")+"'");

                    // On a match the dialog closes, the sight picker opens and the method returns
                    // with the list left at at0.disabled until d() runs again.
                    if(qr.next()){
                        selectedCountry = qr.getString(0);
                        countryButton.setChecked(false);
                        parentStack.removeActor(CountrySelectDialog.this);

                        //user has selected a country => he needs to select a site
                        confirmSelection();
                        return;
                    }
                    // Only the first button containing the tap is used; if its name finds no row,
                    // the loop ends and the list is re-enabled.
                    break;
                }
                countryList.setTouchable(at0.enabled);
            }
        });

        //Back button
        Actor back = new TextButton(game.uiContext.bundle.get("Back"), skin, "cancel-new");
        back.addListener(new ChangeEvents() {
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                game.uiContext.sounds.applyVolume(game.uiContext.sounds.clickSound);
                if(game.saveData.vibrationEnabled) {
                    GameHolder.audio.vibrate(75);
                }
                CountrySelectDialog.this.b0();
            }
        });
        add(back).height(rowHeight * 2.2f).expandX().fill().pad(smallPad);
    }

    // Screen's members under this dialog's names (hf, above).
    @Override
    public void show() {
        d();
    }

    @Override
    public void render(float delta) {
        i(delta);
    }

    @Override
    public void showMessage(String message) {
        H(message);
    }

    @Override
    public void goBack() {
        b0();
    }

    @Override
    public void pause() {
        N();
    }

    @Override
    public void resume() {
        a();
    }

    @Override
    public void onKeyboardShown() {
        b();
    }

    @Override
    public void onKeyboardHidden() {
        s();
    }
}
