/*
 * Builds a scene2d panel that lists the countries of one continent from the database and reports
 * the chosen country's id to the game's result listener. Each row is a button holding a small flag
 * and the localized name. The constructor derives layout sizes from the screen width and then
 * calls build, which must run before show because show uses countryTable. show pushes the panel
 * onto the shared overlay stack and makes it the current screen. hide, which the Back button and
 * goBack also reach, removes it and shows the parent screen again.
 */
package unnamed;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;
import com.badlogic.gdx.graphics.GL20;

public class CountrySelectScreen extends Table implements Screen {
  public int screenUnit;
  public int screenUnitSmall;
  public final int bigUnit;
  public final int mediumUnit;
  public final int smallUnit;
  public final int marginSmall;
  public final int marginLarge;
  public final int rowHeight;

  public GameScreen2 context;
  public Stack overlay;
  public Screen parentScreen;

  public Skin skin;

  public String continentId;

  public Table countryTable;

  public CountrySelectScreen(String continentId, GameScreen2 context, Stack overlay, Screen parentScreen) {
    super();

    screenUnit = Engine.settings.getWidth();
    screenUnitSmall = Engine.settings.getHeight();

    // Sizes scale with the width: at 1080 pixels, bigUnit is 9, mediumUnit 45, smallUnit 22 and
    // rowHeight 63.
    bigUnit = screenUnit / 120;
    mediumUnit = screenUnit / 24;
    smallUnit = screenUnit / 48;

    rowHeight = screenUnit / 17;

    // The casts truncate, so 1080 * 0.03 = 32.4 gives 32, and 1080 * 0.3 gives 324.
    marginSmall = (int)(screenUnit * 0.03f);
    marginLarge = (int)(screenUnit * 0.3f);

    this.context = context;
    this.overlay = overlay;
    this.parentScreen = parentScreen;
    this.skin = context.uiContext.skin;
    this.continentId = continentId;

    build();
  }

  @Override
  public void refresh() {
  }

  @Override
  public void update() {

  }

  @Override
  public void playAnimation(String animation) {

  }

  @Override
  public void render(float delta) {
    // 16384 is the color buffer bit
    Engine.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

    // Runs the actions for this delta before drawing, so the frame shows their result.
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
  public void show() {
    countryTable.setTouchable(TouchMode.enabled);
    overlay.addActor(this);
    context.game.currentScreen = this;
    Engine.settings.requestRendering();
  }

  @Override
  public void hide() {
    overlay.removeActor(this);
    // The parent is shown again only after this panel has left the overlay.
    parentScreen.show();
  }

  @Override
  public void dispose() {

  }

  public void build() {
    setBackground(skin.getDrawable("medium"));

    add(new Label(context.uiContext.bundle.get("select_country"), skin, "caps-more-lighter"));
    row();

    countryTable = new Table();

    ScrollPane scrollPane = new ScrollPane(countryTable, skin, "country-select");
    scrollPane.setFadeScrollBars(false);
    scrollPane.setOverscroll(false, true);
    scrollPane.setScrollingDisabled(true, false);
    scrollPane.setSmoothScrolling(true);

    add(scrollPane).grow().padRight(mediumUnit).padLeft(mediumUnit);
    row();

    ObjectList<Button> buttons = new ObjectList<Button>();

    // localField names the column that holds the country name in the current language, so the same
    // query works for every locale.
    String localField = context.uiContext.bundle.get("localField");

    // Single quotes in the continent id are doubled so the value stays inside the SQL string
    // literal. Column 0 is the localized name and column 1 the _id, and the row with _id 'rus' is
    // excluded.
    QueryResult result = context.database.query("SELECT "
        + localField + ", _id FROM countries" +
        " WHERE continent_id = '"
        + String.valueOf(continentId).replace("'", "''") + "'" +
        " AND NOT _id = 'rus'");

    while (result.next()) {
      Button checkBox = new Button(skin, "light-cyan");

      buttons.add(checkBox);
      checkBox.left();

      // The _id doubles as the flag's region name in the tiny flags atlas.
      TextureAtlas.AtlasRegion tinyFlagsRegion = context.uiContext.tinyFlagsAtlas.findRegion(result.getString(1));
      // The width follows the flag's aspect ratio, so a 32 by 24 region at rowHeight 63 is drawn
      // 84 wide.
      float ratio = (float) tinyFlagsRegion.getRegionWidth() / tinyFlagsRegion.getRegionHeight();

      checkBox.add(new Image(context.uiContext.tinyFlagsAtlas.findRegion(result.getString(1)))).height(rowHeight).width(rowHeight * ratio).padLeft(smallUnit);
      checkBox.add(new Label(result.getString(0), skin)).padLeft(smallUnit).height(rowHeight);

      // Each row is 1.4 times rowHeight, truncated, so 63 gives 88 pixels, with 2 pixels between
      // rows.
      countryTable.add(checkBox).expandX().height((int)(rowHeight * 1.4f)).fill().space(2);
      countryTable.row();
    }

    final ObjectList<Button> buttonsFinal = buttons;

    // One listener on countryTable handles taps for every row. It receives coordinates in the
    // table's space, the same space as each button's position, so the bounds below compare
    // directly.
    countryTable.addListener(new PanZoomListener() {
      public Rectangle bounds = new Rectangle();

      @Override
      public void tap(InputEvent event, float x, float y, int count, int button) {
        GameAssets2.SoundBank sounds = context.uiContext.sounds;
        sounds.applyVolume(sounds.clickSound);

        // Click sound and vibration come before the hit test, so a tap between rows still gives
        // this feedback.
        if (context.saveData.vibrationEnabled) Engine.audio.vibrate(75);

        // Find the row that was tapped
        for (Button pressedButton : buttonsFinal) {
          bounds.set(pressedButton.getX(), pressedButton.getY(), pressedButton.getWidth(), pressedButton.getHeight());

          if (bounds.contains(x, y)) {
            // Cell 1 of the button holds the name label, since cell 0 is the flag. The id is
            // recovered by looking the displayed name back up.
            String name = ((Label)(((Cell)pressedButton.getCells().get(1)).getActor())).getText().toString();

            // If several countries share the name, the first returned row wins. If no row comes
            // back, nothing is reported.
            QueryResult result = context.database.query("SELECT _id FROM countries WHERE " +
                context.uiContext.bundle.get("localField") + " = '" + name.replace("'", "''") + "'");

            if(result.next()) {
              // Leaves the row unchecked once a selection has been reported.
              pressedButton.setChecked(false);
              notifyCountry(result.getString(0));
            }

            // Stops at the first row that contains the point.
            break;
          }
        }
      }
    });

    Actor back = new TextButton(context.uiContext.bundle.get("Back"), skin, "cancel-new");
    back.addListener(new ChangeHandler() {
      @Override
      public void changed(ChangeEvent event, Actor actor) {
        GameAssets2.SoundBank sounds = context.uiContext.sounds;
        sounds.applyVolume(sounds.clickSound);

        if (context.saveData.vibrationEnabled) Engine.audio.vibrate(75);
        // Back only closes the panel and sends no id to the result listener.
        hide();
      }
    });

    add(back).height(rowHeight * 2.2f).expandX().fill().pad(mediumUnit);
  }

  public final void notifyCountry(String id) {
    ResultListener resultListener = context.game.resultListener;

    // Without a registered listener, the chosen id is dropped.
    if (resultListener != null)
      resultListener.onResult(id);
  }

  // Screen's members under this screen's names (above).
  @Override
  public void goBack() {
    hide();
  }

  @Override
  public void showMessage(String message) {
    // Forwards to playAnimation, whose body here is empty.
    playAnimation(message);
  }

  @Override
  public void onKeyboardShown() {
    refresh();
  }

  @Override
  public void onKeyboardHidden() {
    update();
  }
}
