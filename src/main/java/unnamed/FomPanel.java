/*
 * Builds a full-screen info popup for one game mode on top of the shared GameScreen2 state.
 * buildView removes any earlier popup, saves and pauses the music flag, and disables touches on
 * mainTable. It then stacks a black backdrop and a dark content table holding a title and a
 * vertically scrolling body of localized texts with a synchronously loaded image. While billing
 * reports a mode state below 1, it adds a discount offer with two progress bars. The Back button
 * ends with state.closeDialog, and bar textures are cached in the skin by name, so later calls
 * reuse them.
 */
package unnamed;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.math.MathUtils;

public class FomPanel {
    /**
     * unit and padding scale with the screen width read once at construction: a width of 960 gives
     * unit 48 and padding 20, with integer division dropping remainders.
     */
    public final int unit;
    public final int padding;
    public GameScreen2 state;
    public Skin skin;
    public int width;

    public FomPanel(GameScreen2 state) {
        width = Engine.settings.getWidth();
        unit = width / 20;
        padding = width / 48;
        this.state = state;

        skin = state.uiContext.skin;
    }

    public void buildView() {
        // Stops any actions still running on the root group before the popup is rebuilt.
        state.rootGroup.clearActions();

        // An already shown popup is replaced; the music flag saved by the earlier call is put back
        // only while state.game.currentScreen is null.
        if (state.popupTable != null) {
            state.rootGroup.removeActor(state.popupTable);
            // --- RESUME MUSIC ---
            if (state.game.currentScreen == null) {
                if (state.musicPlayer != null) {
                    state.musicPlayer.setDirty(state.wasMusicPlaying);
                }
            }
        }
        // Turning off touch on mainTable leaves input to the popup while it is open.
        state.mainTable.setTouchable(Touchable.disabled);

        // --- PAUSE MUSIC ---
        if (state.musicPlayer != null) {
            // The flag is read before it is cleared, so wasMusicPlaying holds the state from
            // before this popup.
            state.wasMusicPlaying = state.musicPlayer.isDirty();
            state.musicPlayer.clearDirty();
        }

        // bg
        state.popupTable = new Table();
        state.popupTable.setBackground(skin.getDrawable("black"));
        // Filling the parent and being added last puts the black backdrop over the whole root
        // group and above mainTable.
        state.popupTable.setFillParent(true);
        state.rootGroup.addActor(state.popupTable);

        // Content
        Table contentTable = new Table();
        contentTable.setBackground(skin.getDrawable("dark"));
        contentTable.pad(padding);
        state.popupTable.add(contentTable).grow();

        // Title
        var title = new Label(state.uiContext.bundle.get("fom_mode"), skin, "caps");
        title.setColor(UiConstants.violetBlue);
        // The title row is 8% of the screen width tall.
        contentTable.add(title).height(width * 0.08f);
        contentTable.row();

        // Scroll
        Table scrollTable = new Table();
        scrollTable.top();
        scrollTable.pad(padding);
        var scrollPane = new ScrollPane(scrollTable, skin, "sights-types");
        scrollPane.setFadeScrollBars(false);
        scrollPane.setOverscroll(false, true);
        // Only vertical scrolling is allowed, overscroll is vertical only, and the scroll bars
        // stay visible.
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setSmoothScrolling(true);

        contentTable.add(scrollPane).grow().space(padding);

        // # Content

        Label desc0 = new Label(state.uiContext.bundle.get("desc_fom_0"), skin, "default-semi-shine");
        desc0.setWrap(true);
        scrollTable.add(desc0).growX().padBottom(padding);
        scrollTable.row();

        // image 0
        var assets = state.uiContext.assetManager;
        // Replaces the Texture loader on the shared asset manager with avatarLoader; the change
        // stays in effect for later Texture loads through that manager.
        assets.setLoader(Texture.class, state.uiContext.avatarLoader);
        if (!assets.isLoaded("images/desc_fom_en_0.jpg", Texture.class)) {
            assets.load("images/desc_fom_en_0.jpg", Texture.class);
        }
        // Blocks until every queued asset, not only this image, is loaded, so the get below finds
        // the texture.
        assets.finishLoading();
        var texture = assets.get("images/desc_fom_en_0.jpg", Texture.class);
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        float aspect = texture.getWidth() * 1f / texture.getHeight();

        final Image image = new Image(texture);
        image.setScaling(Scaling.fillX);

        // Height follows the image's aspect ratio: an 800×600 image (aspect 1.333) on a 960-wide
        // screen is drawn 480 wide and 360 high.
        scrollTable.add(image).width(width * 0.5f).height(width * 0.5f / aspect).padBottom(padding);
        scrollTable.row();

        Label desc1 = new Label(state.uiContext.bundle.get("desc_fom_1"), skin, "default-semi-shine");
        desc1.setWrap(true);
        scrollTable.add(desc1).growX().padBottom(padding);
        scrollTable.row();

        Label desc2 = new Label(state.uiContext.bundle.get("desc_fom_2"), skin, "default-semi-shine");
        desc2.setWrap(true);
        scrollTable.add(desc2).growX().padBottom(padding);
        scrollTable.row();

        Label desc3 = new Label(state.uiContext.bundle.get("desc_fom_3"), skin, "default-semi-shine");
        desc3.setWrap(true);
        scrollTable.add(desc3).growX();
        scrollTable.row();

        // The offer and both progress rows appear only while getFomGameModeState() returns less
        // than 1.
        if (state.game.billing.getFomGameModeState() < 1) {
            Label offerLabel
                    = new Label(state. uiContext.bundle.get("discount_get_1") + " " + state.game.billing.getDiscFomGameModeDiscount() + "% " +
                    state.uiContext.bundle.get("discount_get_2") + ":", skin, "default-gold");
            offerLabel.setWrap(true);
            scrollTable.add(offerLabel).growX().padBottom(padding).padTop(padding * 4);
            scrollTable.row();

            /// Progress

            Table progTable = new Table();
            scrollTable.add(progTable).growX();

            // SBS

            progTable.add().expandX();

            progTable.add(new Label("Ж", state.uiContext.skin, "icons-cyan")).padRight(padding * 2);
            progTable.add(new Label(state.uiContext.bundle.get("sbs_mode"), state.uiContext.skin, "default-soft")).padRight(padding * 2);

            // A strip 1 pixel wide and one padding tall, which the drawable stretches to the bar
            // width; it is disposed once the skin holds the texture.
            var knob = new Pixmap(1, padding, Pixmap.Format.RGBA8888);
            knob.setColor(UiConstants.azure);
            knob.fill();
            TextureRegionDrawable knobDr = new TextureRegionDrawable(new TextureRegion(skinTexture("fom-sbs-knob", knob)));
            knob.dispose();

            ProgressBar.ProgressBarStyle progressBarStyle = new ProgressBar.ProgressBarStyle();
            progressBarStyle.knobBefore = knobDr;

            var bgPixmap = new Pixmap(1, padding, Pixmap.Format.RGBA8888);
            bgPixmap.setColor(UiConstants.ocean);
            bgPixmap.fill();
            TextureRegionDrawable bgDr = new TextureRegionDrawable(new TextureRegion(skinTexture("fom-sbs-bg", bgPixmap)));
            bgPixmap.dispose();
            progressBarStyle.background = bgDr;

            var progress = new ProgressBar(0f, 1f, 0.01f, false, progressBarStyle);

            progTable.add(progress).width(padding * 8).height(padding).expandY().fill();
            // The 0.05 floor keeps a sliver of knob visible: a rate of 0 is drawn as 0.05.
            progress.setValue(MathUtils.clamp(state.sbsFailRate, 0.05f, 1f));

            // A rate above 0.998 counts as done and gets the green icon; anything else gets the
            // red one.
            if (state.sbsFailRate > 0.998f) progTable.add(new Label("g", state.uiContext.skin, "icons-green")).padLeft(padding * 2);
            else progTable.add(new Label("x", state.uiContext.skin, "icons-red")).padLeft(padding * 2);

            progTable.add().expandX();
            progTable.row();

            // The percentage is truncated by the int cast: a rate of 0.456 shows 45%.
            Label lab0 = new Label(state.uiContext.bundle.get("knowledge_level") + ": " + ((int) (state.sbsFailRate * 100)) + "%. " + state.uiContext.bundle.get("Required") + ": 100%", skin, "default-semi-shine");
            lab0.setWrap(true);
            lab0.setAlignment(1); // centered
            progTable.add(lab0).growX().padBottom(padding * 2).padTop(padding).colspan(6);
            progTable.row();

            // EXT

            progTable.add().expandX();

            progTable.add(new Label("И", state.uiContext.skin, "icons-green")).padRight(padding * 2);
            progTable.add(new Label(state.uiContext.bundle.get("ext_mode"), state.uiContext.skin, "default-soft")).padRight(padding * 2);

            var knob1 = new Pixmap(1, padding, Pixmap.Format.RGBA8888);
            knob1.setColor(UiConstants.mint);
            knob1.fill();
            TextureRegionDrawable knobDr1 = new TextureRegionDrawable(new TextureRegion(skinTexture("fom-ext-knob", knob1)));
            knob1.dispose();

            ProgressBar.ProgressBarStyle progressBarStyle1 = new ProgressBar.ProgressBarStyle();
            progressBarStyle1.knobBefore = knobDr1;

            var bgPixmap1 = new Pixmap(1, padding, Pixmap.Format.RGBA8888);
            bgPixmap1.setColor(UiConstants.jade);
            bgPixmap1.fill();
            TextureRegionDrawable bgDr1 = new TextureRegionDrawable(new TextureRegion(skinTexture("fom-ext-bg", bgPixmap1)));
            bgPixmap1.dispose();
            progressBarStyle1.background = bgDr1;

            // This bar tops out at 0.95, matching the 95% requirement; its value is the mean of
            // the three ext rates.
            var progress1 = new ProgressBar(0f, 0.95f, 0.01f, false, progressBarStyle1);

            progTable.add(progress1).width(padding * 8).height(padding).expandY().fill();
            // Example: rates 0.9, 1.0 and 0.95 average 0.95, which fills the bar and passes the
            // 0.949 check for the green icon.
            progress1.setValue(MathUtils.clamp((state.extSuccessRate + state.extFailRate + state.extCompleteRate) / 3f, 0.05f, 0.95f));

            if ((state.extSuccessRate + state.extFailRate + state.extCompleteRate) / 3f > 0.949f) progTable.add(new Label("g", state.uiContext.skin, "icons-green")).padLeft(padding * 2);
            else progTable.add(new Label("x", state.uiContext.skin, "icons-red")).padLeft(padding * 2);

            progTable.add().expandX();
            progTable.row();

            Label lab1 = new Label(state.uiContext.bundle.get("knowledge_level") + ": " + ((int) (((state.extSuccessRate + state.extFailRate + state.extCompleteRate) / 3f) * 100)) + "%. " + state.uiContext.bundle.get("Required") + ": 95%", skin, "default-semi-shine");
            lab1.setWrap(true);
            lab1.setAlignment(1); // centered
            progTable.add(lab1).growX().padBottom(padding * 2).padTop(padding).colspan(6);
            scrollTable.row();
        }

        // back-buttons
        final TextButton closeButton = new TextButton(state.uiContext.bundle.get("Back"), skin, "purple-caps-dark");
        // On change it plays the click through sounds.applyVolume, vibrates for 75 ms when
        // saveData allows it, and closes the dialog.
        closeButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                state.uiContext.sounds.applyVolume(state.uiContext.sounds.clickSound);
                // It vibrates only when vibration is enabled in saveData.
                if (state.saveData.vibrationEnabled) Gdx.input.vibrate(75);
                state.closeDialog();
            }
        });

        contentTable.row();
        // The Back button sits below the scroll pane, two units tall and stretched to the content
        // width.
        contentTable.add(closeButton).height(unit * 2).expandX().fill();
    }

    // The texture is created once and kept in the skin, which disposes it with its other resources.
    private Texture skinTexture(String name, Pixmap pixmap) {
        // Lookup is by name only, so the first pixmap stored under a name wins; later pixmaps of
        // another colour under that name are ignored.
        if (!skin.has(name, Texture.class)) skin.add(name, new Texture(pixmap), Texture.class);
        return skin.get(name, Texture.class);
    }
}
