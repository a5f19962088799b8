/*
 * Builds one continent's country list from the database as flag-and-name buttons in a scroll pane,
 * with a Back button below, all at construction. show() puts the table on the shared stack and
 * makes it the current screen. A pick removes the table and opens the profile card with this
 * screen as its parent, while Back removes it and shows the opener; render acts and draws the
 * shared stage, and the other callbacks do nothing.
 */
package unnamed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

/**
 * The second step of a new profile: after RegionSelectionTable's continent, the player picks the
 * home country from that continent's countries. The pick opens NewUserPanel with the country id,
 * which becomes the profile's state_id and flag.
 */
public class RegionTestScreen extends Table implements Screen {
    public String playerName;
    public String continentId;
    public GameScreen2 game;
    public Stack stack;
    public Screen parentScreen;
    public Skin skin;

    /**
     * Read once when the table is made; with integer division a 1080-pixel-wide screen gives
     * padding 45, smallPad 22 and rowHeight 63.
     */
    public int screenWidth = Gdx.graphics.getWidth();
    public final int padding = screenWidth / 24;
    public final int smallPad = screenWidth / 48;
    public final int rowHeight = screenWidth / 17;

    public RegionTestScreen(String playerName, String continentId, GameScreen2 game, Stack stack, Screen parentScreen) {
        this.playerName = playerName;
        this.continentId = continentId;
        this.game = game;
        this.stack = stack;
        this.parentScreen = parentScreen;
        this.skin = game.uiContext.skin;

        // build() runs last because it reads skin and the other fields set above.
        build();
    }

    public void build() {
        setBackground(skin.getDrawable("medium"));

        add(new Label(game.uiContext.bundle.get("select_country"), skin, "caps-more-lighter")).padTop(smallPad);
        row();

        Table countryList = new Table();
        ScrollPane scrollPane = new ScrollPane(countryList, skin, "country-select");
        scrollPane.setFadeScrollBars(false);
        scrollPane.setOverscroll(false, true);
        scrollPane.setScrollingDisabled(true, false);
        add(scrollPane).grow().padRight(padding).padLeft(padding);
        row();

        // The continent is compared here rather than put into the SQL text. Like the other country
        // lists, the row with id rus is left out.
        String localField = game.uiContext.bundle.get("localField");
        // The bundle's localField text names the column read for the shown country name; every row
        // comes back and the loop filters them.
        QueryResult result = game.database.rawQuery("SELECT " + localField + ", _id, continent_id FROM countries");

        while (result.next()) {
            // Final so each button's listener keeps its own row's id.
            final String countryId = result.getString(1);
            // continentId must be non-null, as it is the receiver of equals; a row whose
            // continent_id is null is simply skipped.
            if (!continentId.equals(result.getString(2)) || countryId.equals("rus")) continue;

            Button countryButton = new Button(skin, "light-cyan");
            countryButton.left();
            TextureRegion flag = game.uiContext.tinyFlagsAtlas.findRegion(countryId);
            if (flag != null) {
                // Keeps the flag's proportions at row height: a 24×16 region gives ratio 1.5, so
                // width 1.5 × rowHeight. A country with no tiny flag still gets a name-only row.
                float ratio = flag.getRegionWidth() * 1f / flag.getRegionHeight();
                countryButton.add(new Image(flag)).height(rowHeight).width(rowHeight * ratio).padLeft(smallPad);
            }
            countryButton.add(new Label(result.getString(0), skin)).padLeft(smallPad).height(rowHeight);
            countryButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    pickCountry(countryId);
                }
            });

            // Each button is 1.4 rows tall, 88 pixels at rowHeight 63, and fills the list's width.
            countryList.add(countryButton).expandX().height((int) (rowHeight * 1.4f)).fill().space(2);
            countryList.row();
        }

        TextButton back = new TextButton(game.uiContext.bundle.get("Back"), skin, "cancel-new");
        back.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                game.uiContext.sounds.applyVolume(game.uiContext.sounds.clickSound);
                // A 75 ms buzz only when the saved setting allows it, as in pickCountry.
                if (game.saveData.vibrationEnabled) Gdx.input.vibrate(75);
                goBack();
            }
        });
        add(back).height(rowHeight * 2.2f).expandX().fill().pad(padding);
    }

    /**
     * Leaves the list for the profile card; the card comes back here with its Back button.
     */
    public void pickCountry(String countryId) {
        game.uiContext.sounds.applyVolume(game.uiContext.sounds.clickSound);
        if (game.saveData.vibrationEnabled) Gdx.input.vibrate(75);
        // Removed before the card shows so the two are not stacked together; show() puts this
        // table back.
        stack.removeActor(this);
        new NewUserPanel(playerName, countryId, game, stack, this).show();
    }

    @Override
    public void show() {
        stack.addActor(this);
        game.game.currentScreen = this;
        // Requested so the changed stack appears even when continuous rendering is off.
        Gdx.graphics.requestRendering();
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClear(16384);
        game.stage.act(delta);
        game.stage.draw();
    }

    @Override
    public void goBack() {
        stack.removeActor(this);
        parentScreen.show();
    }

    @Override
    public void showMessage(String message) {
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
    public void onKeyboardShown() {
    }

    @Override
    public void onKeyboardHidden() {
    }
}
