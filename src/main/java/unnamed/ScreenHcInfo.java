/*
 * Builds a full-screen popup that describes the hc mode and leaves the screen behind it unable to
 * take touches. It first removes any open popup and hands back that popup's music state, then
 * records the player's current state and clears it. The body is a scrollable column of localized
 * text and an image loaded on the spot. While the billing state is below 1 it adds a discount note
 * and five rows, one per mode, each with a progress bar, a pass or fail mark and a percentage
 * label. The state it sets (popupTable, wasMusicPlaying, touchability) lives on the screen and is
 * undone through screen.closeDialog from the Back button.
 */
package unnamed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;

public class ScreenHcInfo {

    public GameScreen2 screen;
    public Skin skin;
    public final int margin, padding;
    /**
     * Holds the window width, which every size in the layout is derived from.
     */
    public int screenHeight;

    public ScreenHcInfo(GameScreen2 screen) {

        // With a width of 960, margin is 48 and padding is 20; integer division drops any
        // remainder.
        screenHeight = Gdx.graphics.getWidth();
        margin = screenHeight / 20;
        padding = screenHeight / 48;

        this.screen = screen;
        skin = screen.uiContext.skin;
    }

    /**
     * Can be called while a popup is already shown; the earlier one is replaced rather than
     * stacked.
     */
    public void build() {
        // Stops any actions still running on the root group before the popup is added.
        screen.rootGroup.clearActions();
        // Replace a popup that is already open
        if (screen.popupTable != null) {
            screen.rootGroup.removeActor(screen.popupTable);
            // The earlier popup's saved music state is handed back before it is overwritten below.
            // This is skipped while game.currentScreen is set.
            if (screen.game.currentScreen == null) {
                if (screen.musicPlayer != null) {
                    screen.musicPlayer.setDirty(screen.wasMusicPlaying);
                }
            }
        }
        // Touches go only to the popup; the main table stays disabled until the dialog is closed.
        screen.mainTable.setTouchable(Touchable.disabled);
        // Remember the music state and pause it while the popup is shown
        if (screen.musicPlayer != null) {
            // Saves the player's dirty state before clearing it, so the Back path can restore it.
            screen.wasMusicPlaying = screen.musicPlayer.isDirty();
            screen.musicPlayer.clearDirty();
        }
        screen.popupTable = new Table();
        screen.popupTable.setBackground(skin.getDrawable("black"));
        // The outer table covers the whole root group with the black background, hiding the screen
        // behind it.
        screen.popupTable.setFillParent(true);
        screen.rootGroup.addActor(screen.popupTable);

        Table table = new Table();
        table.setBackground(skin.getDrawable("dark"));
        table.pad(padding);
        screen.popupTable.add(table).grow();
        Actor label = new Label(screen.uiContext.bundle.get("hc_mode"), skin, "caps");
        label.setColor(UiConstants.paleYellow);
        // The title row is 8% of the width tall, for example 76.8 at a width of 960.
        table.add(label).height(screenHeight * 0.08f);
        table.row();
        Table descTable = new Table();
        descTable.top();
        descTable.pad(padding);
        ScrollPane scrollPane = new ScrollPane(descTable, skin, "sights-types");
        scrollPane.setFadeScrollBars(false);
        // Overscroll is kept only on the vertical axis, and horizontal scrolling is turned off, so
        // wrapped labels take the pane's width and the column scrolls up and down only.
        scrollPane.setOverscroll(false, true);
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setSmoothScrolling(true);
        table.add(scrollPane).grow().space(padding);
        Label label2 = new Label(screen.uiContext.bundle.get("desc_hc_0"), skin, "default-semi-shine");
        label2.setWrap(true);
        descTable.add(label2).growX().padBottom(padding);
        descTable.row();
        Label label3 = new Label(screen.uiContext.bundle.get("desc_hc_1"), skin, "default-semi-shine");
        label3.setWrap(true);
        descTable.add(label3).growX().padBottom(padding);
        descTable.row();
        // Load the description image synchronously
        screen.uiContext.assetManager.setLoader(Texture.class, screen.uiContext.avatarLoader);
        if (!screen.uiContext.assetManager.isLoaded("images/desc_hc_en_0.jpg", Texture.class)) {
            screen.uiContext.assetManager.load("images/desc_hc_en_0.jpg", Texture.class);
        }
        // finishLoading blocks until every queued asset is loaded, so the get below finds the
        // texture.
        screen.uiContext.assetManager.finishLoading();
        Texture texture = screen.uiContext.assetManager.get("images/desc_hc_en_0.jpg", Texture.class);
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        // Multiplying by 1f forces float division; an image 1200 by 800 gives r = 1.5.
        float r = 1f * texture.getWidth() / texture.getHeight();
        Image image = new Image(texture);
        image.setScaling(Scaling.fillX);
        // The image is half the width wide and keeps its aspect ratio: at a width of 960 and r =
        // 1.5 it is 480 by 320.
        descTable.add(image).width(screenHeight * 0.5f).height(screenHeight * 0.5f / r).padBottom(padding);
        descTable.row();
        Label descLabel2 = new Label(screen.uiContext.bundle.get("desc_hc_2"), skin, "default-semi-shine");
        descLabel2.setWrap(true);
        descTable.add(descLabel2).growX().padBottom(padding);
        descTable.row();
        Label descLabel3 = new Label(screen.uiContext.bundle.get("desc_hc_3"), skin, "default-semi-shine");
        descLabel3.setWrap(true);
        descTable.add(descLabel3).growX().padBottom(padding);
        descTable.row();
        Label descLabel4 = new Label(screen.uiContext.bundle.get("desc_hc_4"), skin, "default-semi-shine");
        descLabel4.setWrap(true);
        descTable.add(descLabel4).growX().padBottom(padding);
        descTable.row();
        Label descLabel5 = new Label(screen.uiContext.bundle.get("desc_hc_5"), skin, "default-semi-shine");
        descLabel5.setWrap(true);
        // The last text label has no bottom padding, since the close button sits below the scroll
        // pane.
        descTable.add(descLabel5).growX();
        descTable.row();
        // Knowledge level per mode, with a bar and a pass mark for each
        if (screen.game.billing.getHcGameModeState() < 1) {
            Label discountLabel = new Label(screen.uiContext.bundle.get("discount_get_1")
                + " " + screen.game.billing.getDiscHcGameModeDiscount() + "% "
                + screen.uiContext.bundle.get("discount_get_2") + ":", skin, "default-gold");
            discountLabel.setWrap(true);
            descTable.add(discountLabel).growX().padBottom(padding).padTop(padding*4);
            descTable.row();
            Table propsTable = new Table();
            descTable.add(propsTable).growX();

            // Each row has six cells: an empty spacer, the icon, the mode name, the bar, the mark
            // and another spacer; the two expanding spacers centre the row, and the level labels
            // span all six.
            propsTable.add().expandX();
            propsTable.add(new Label("Ж", screen.uiContext.skin, "icons-cyan")).padRight(padding * 2);
            propsTable.add(new Label(screen.uiContext.bundle.get("sbs_mode"), screen.uiContext.skin, "default-soft")).padRight(padding * 2);

            // A pixmap one pixel wide and padding tall, filled with one colour, is stretched to
            // draw the bar; it can be disposed once the Texture has taken its pixels.
            Pixmap pixmap = new Pixmap(1, padding, Pixmap.Format.RGBA8888);
            pixmap.setColor(UiConstants.azure);
            pixmap.fill();
            TextureRegionDrawable drawable = new TextureRegionDrawable(new TextureRegion(new Texture(pixmap)));
            pixmap.dispose();

            ProgressBar.ProgressBarStyle progressBarStyle = new ProgressBar.ProgressBarStyle();
            progressBarStyle.knobBefore = drawable;

            pixmap = new Pixmap(1, padding, Pixmap.Format.RGBA8888);
            pixmap.setColor(UiConstants.ocean);
            pixmap.fill();
            drawable = new TextureRegionDrawable(new TextureRegion(new Texture(pixmap)));
            pixmap.dispose();

            progressBarStyle.background = drawable;
            // This bar runs from 0 to 1 in steps of 0.01, so its pass mark is the full 100%.
            ProgressBar progressBar = new ProgressBar(0, 1, 0.01f, false, progressBarStyle);
            propsTable.add(progressBar).width(padding * 8).height(padding).expandY().fill();
            // The value is clamped to at least 0.05 so some fill always shows even at a zero rate.
            progressBar.setValue(MathUtils.clamp(screen.sbsFailRate, 0.05f, 1));
            // A rate above 0.998 counts as full and shows the green mark; anything lower shows the
            // red one.
            propsTable.add(screen.sbsFailRate> 0.998f ? new Label("g", screen.uiContext.skin, "icons-green") : new Label("x", screen.uiContext.skin, "icons-red")).padLeft(padding * 2);
            propsTable.add().expandX();
            propsTable.row();
            // The percentage is truncated, not rounded: a rate of 0.996 shows 99%.
            Label levelLabel = new Label(screen.uiContext.bundle.get("knowledge_level") + ": "
                + (int) (screen.sbsFailRate * 100) + "%. "
                + screen.uiContext.bundle.get("Required") + ": 100%", skin, "default-semi-shine");
            levelLabel.setWrap(true);
            // An alignment of 1 centres the wrapped text.
            levelLabel.setAlignment(1);
            propsTable.add(levelLabel).growX().padBottom(padding * 2).padTop(padding).colspan(6);

            propsTable.row();
            propsTable.add().expandX();
            propsTable.add(new Label("И", screen.uiContext.skin, "icons-green")).padRight(padding * 2);
            propsTable.add(new Label(screen.uiContext.bundle.get("ext_mode"), screen.uiContext.skin, "default-soft")).padRight(padding * 2);

            pixmap = new Pixmap(1, padding, Pixmap.Format.RGBA8888);
            pixmap.setColor(UiConstants.mint);
            pixmap.fill();
            drawable = new TextureRegionDrawable(new TextureRegion(new Texture(pixmap)));
            pixmap.dispose();

            progressBarStyle = new ProgressBar.ProgressBarStyle();
            progressBarStyle.knobBefore = drawable;

            pixmap = new Pixmap(1, padding, Pixmap.Format.RGBA8888);
            pixmap.setColor(UiConstants.jade);
            pixmap.fill();
            drawable = new TextureRegionDrawable(new TextureRegion(new Texture(pixmap)));
            pixmap.dispose();

            progressBarStyle.background = drawable;
            // This bar tops out at 0.95, the pass mark for this mode, so a full bar means the
            // average has reached it.
            progressBar = new ProgressBar(0, 0.95f, 0.01f, false, progressBarStyle);
            propsTable.add(progressBar).width(padding * 8).height(padding).expandY().fill();
            // The value is the mean of three rates: 0.5, 0.5 and 1.0 give about 0.667, so the bar
            // is about 70% full, the red mark shows and the label reads 66%.
            progressBar.setValue(MathUtils.clamp((screen.extSuccessRate + screen.extFailRate + screen.extCompleteRate)/3f, 0.05f, 0.95f));
            propsTable.add((screen.extSuccessRate + screen.extFailRate + screen.extCompleteRate)/3f > 0.949f ? new Label("g", screen.uiContext.skin, "icons-green") : new Label("x", screen.uiContext.skin, "icons-red")).padLeft(padding * 2);
            propsTable.add().expandX();
            propsTable.row();
            levelLabel = new Label(screen.uiContext.bundle.get("knowledge_level") + ": "
                + (int) ((screen.extSuccessRate + screen.extFailRate + screen.extCompleteRate)/3f*100) + "%. "
                + screen.uiContext.bundle.get("Required") + ": 95%", skin, "default-semi-shine");
            levelLabel.setWrap(true);
            levelLabel.setAlignment(1);
            propsTable.add(levelLabel).growX().padBottom(padding * 2).padTop(padding).colspan(6);

            propsTable.row();
            propsTable.add().expandX();
            propsTable.add(new Label("З", screen.uiContext.skin, "icons-purple")).padRight(padding * 2);
            propsTable.add(new Label(screen.uiContext.bundle.get("fom_mode"), screen.uiContext.skin, "default-soft")).padRight(padding * 2);

            pixmap = new Pixmap(1, padding, Pixmap.Format.RGBA8888);
            pixmap.setColor(UiConstants.violetBlue);
            pixmap.fill();
            drawable = new TextureRegionDrawable(new TextureRegion(new Texture(pixmap)));
            pixmap.dispose();

            progressBarStyle = new ProgressBar.ProgressBarStyle();
            progressBarStyle.knobBefore = drawable;

            pixmap = new Pixmap(1, padding, Pixmap.Format.RGBA8888);
            pixmap.setColor(UiConstants.indigo);
            pixmap.fill();
            drawable = new TextureRegionDrawable(new TextureRegion(new Texture(pixmap)));
            pixmap.dispose();

            progressBarStyle.background = drawable;
            // Same layout as above with a 0.75 cap; the value is the mean of the three fom, flag
            // and arm rates.
            progressBar = new ProgressBar(0, 0.75f, 0.01f, false, progressBarStyle);
            propsTable.add(progressBar).width(padding * 8).height(padding).expandY().fill();
            progressBar.setValue(MathUtils.clamp((screen.fomRate + screen.flagRate + screen.armRate)/3f, 0.05f, 0.75f));
            // The threshold 0.748 sits just under the 0.75 cap, so an average that reaches the cap
            // shows the green mark.
            propsTable.add((screen.fomRate + screen.flagRate + screen.armRate)/3f > 0.748f ? new Label("g", screen.uiContext.skin, "icons-green") : new Label("x", screen.uiContext.skin, "icons-red")).padLeft(padding * 2);
            propsTable.add().expandX();
            propsTable.row();
            levelLabel = new Label(screen.uiContext.bundle.get("knowledge_level") + ": "
                + (int) ((screen.fomRate + screen.flagRate + screen.armRate)/3f*100) + "%. "
                + screen.uiContext.bundle.get("Required") + ": 75%", skin, "default-semi-shine");
            levelLabel.setWrap(true);
            levelLabel.setAlignment(1);
            propsTable.add(levelLabel).growX().padBottom(padding * 2).padTop(padding).colspan(6);

            propsTable.row();
            propsTable.add().expandX();
            propsTable.add(new Label("Й", screen.uiContext.skin, "icons-red")).padRight(padding * 2);
            propsTable.add(new Label(screen.uiContext.bundle.get("bc_mode"), screen.uiContext.skin, "default-soft")).padRight(padding * 2);

            pixmap = new Pixmap(1, padding, Pixmap.Format.RGBA8888);
            pixmap.setColor(UiConstants.khaki);
            pixmap.fill();
            drawable = new TextureRegionDrawable(new TextureRegion(new Texture(pixmap)));
            pixmap.dispose();

            progressBarStyle = new ProgressBar.ProgressBarStyle();
            progressBarStyle.knobBefore = drawable;

            pixmap = new Pixmap(1, padding, Pixmap.Format.RGBA8888);
            pixmap.setColor(UiConstants.maroon);
            pixmap.fill();
            drawable = new TextureRegionDrawable(new TextureRegion(new Texture(pixmap)));
            pixmap.dispose();

            progressBarStyle.background = drawable;
            progressBar = new ProgressBar(0, 0.75f, 0.01f, false, progressBarStyle);
            propsTable.add(progressBar).width(padding * 8).height(padding).expandY().fill();
            // This row averages two rates by halving their sum: 0.6 and 0.9 give 0.75, which fills
            // the bar and passes the 0.7499 check.
            progressBar.setValue(MathUtils.clamp((screen.citiesRate + screen.capitalRate)*0.5f, 0.05f, 0.75f));
            propsTable.add((screen.citiesRate + screen.capitalRate)*0.5f > 0.7499f ? new Label("g", screen.uiContext.skin, "icons-green") : new Label("x", screen.uiContext.skin, "icons-red")).padLeft(padding * 2);
            propsTable.add().expandX();
            propsTable.row();
            levelLabel = new Label(screen.uiContext.bundle.get("knowledge_level") + ": "
                + (int) ((screen.citiesRate + screen.capitalRate)*0.5f*100) + "%. "
                + screen.uiContext.bundle.get("Required") + ": 75%", skin, "default-semi-shine");
            levelLabel.setWrap(true);
            levelLabel.setAlignment(1);
            propsTable.add(levelLabel).growX().padBottom(padding * 2).padTop(padding).colspan(6);

            propsTable.row();
            propsTable.add().expandX();
            propsTable.add(new Label("М", screen.uiContext.skin, "icons-orange")).padRight(padding * 2);
            propsTable.add(new Label(screen.uiContext.bundle.get("ss_mode"), screen.uiContext.skin, "default-soft")).padRight(padding * 2);

            pixmap = new Pixmap(1, padding, Pixmap.Format.RGBA8888);
            pixmap.setColor(UiConstants.orangeBright);
            pixmap.fill();
            drawable = new TextureRegionDrawable(new TextureRegion(new Texture(pixmap)));
            pixmap.dispose();

            progressBarStyle = new ProgressBar.ProgressBarStyle();
            progressBarStyle.knobBefore = drawable;

            pixmap = new Pixmap(1, padding, Pixmap.Format.RGBA8888);
            pixmap.setColor(UiConstants.brown);
            pixmap.fill();
            drawable = new TextureRegionDrawable(new TextureRegion(new Texture(pixmap)));
            pixmap.dispose();

            progressBarStyle.background = drawable;
            // Uses sightsRate alone, with a 0.9 cap on the bar and a 90% requirement.
            progressBar = new ProgressBar(0, 0.9f, 0.01f, false, progressBarStyle);
            propsTable.add(progressBar).width(padding * 8).height(padding).expandY().fill();
            progressBar.setValue(MathUtils.clamp(screen.sightsRate, 0.05f, 0.9f));
            // The threshold sits just under the 0.9 cap, so a rate that reaches the cap shows the
            // green mark.
            propsTable.add(screen.sightsRate > 0.89989996f ? new Label("g", screen.uiContext.skin, "icons-green") : new Label("x", screen.uiContext.skin, "icons-red")).padLeft(padding * 2);
            propsTable.add().expandX();
            propsTable.row();
            levelLabel = new Label(screen.uiContext.bundle.get("knowledge_level") + ": "
                + (int) (screen.sightsRate * 100) + "%. "
                + screen.uiContext.bundle.get("Required") + ": 90%", skin, "default-semi-shine");
            levelLabel.setWrap(true);
            levelLabel.setAlignment(1);
            propsTable.add(levelLabel).growX().padBottom(padding * 2).padTop(padding).colspan(6);



            // Ends the descTable row that holds propsTable.
            descTable.row();
        }
        // The Back button sits under the scroll pane, outside the scrolled content, so it stays in
        // view.
        Actor closeBtn = new TextButton(screen.uiContext.bundle.get("Back"), skin, "yellow-caps-dark");
        closeBtn.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                GameAssets2.SoundBank soundBank = screen.uiContext.sounds;
                // Passes the click sound to the sound bank's applyVolume before the dialog closes.
                soundBank.applyVolume(soundBank.clickSound);
                if (screen.saveData.vibrationEnabled) {
                    // Vibrates for 75 milliseconds, only when vibration is enabled in the save
                    // data.
                    Gdx.input.vibrate(75);
                }
                // Closing is left to the screen, which owns the popup and the saved music state.
                screen.closeDialog();
            }
        });

        table.row();
        // The button fills the row's width and is twice the margin tall, for example 96 at a width
        // of 960.
        table.add(closeBtn).height(margin * 2).expandX().fill();

    }
}
