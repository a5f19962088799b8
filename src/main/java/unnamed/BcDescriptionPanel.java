/*
 * Builds and shows the bc-mode description popup over a GameScreen2 and wires its Back button. The
 * constructor fixes sizes from the screen width. build() then replaces any popup already held in
 * screen.popupTable, blocks touches on the main table and saves the music player's dirty flag into
 * screen.wasMusicPlaying. It lays out text and two images inside a vertical scroll pane, loading
 * the images synchronously through the shared asset manager, so finishLoading() must run before
 * they are fetched. While billing reports a bc state below 1, three progress bars compare screen
 * rates against fixed thresholds, followed by a Back button that calls screen.closeDialog().
 */
package unnamed;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.Gdx;

/**
 * Builds the full-screen popup that describes bc mode: scrolling text with two images, per-mode
 * knowledge bars while the bc mode is not bought (state below 1), and a Back button.
 */
public class BcDescriptionPanel {
    public Skin skin;
    public GameScreen2 screen;
    /**
     * Sizes come once from the width at construction, using integer division: a 960-pixel-wide
     * screen gives unitSize 48 and padding 20, and later builds keep these values.
     */
    public final int unitSize;
    public int screenWidth;
    public final int padding;

    public BcDescriptionPanel(GameScreen2 ui){
        screenWidth = Gdx.graphics.getWidth();
        unitSize = screenWidth /20;
        padding = screenWidth /48;

        screen = ui;
        skin = ui.uiContext.skin;
    }

    /**
     * Can be called while a popup is already open; the old popup table is removed first, so the
     * root group never gains a second one from this method.
     */
    public void build(){
        screen.rootGroup.clearActions();
        // When a previous popup exists and game.currentScreen is null, the dirty flag is first set
        // back from wasMusicPlaying, so the read below sees the state saved by the earlier build
        // rather than the flag that build cleared.
        if (screen.popupTable != null){
            screen.rootGroup.removeActor(screen.popupTable);
            if (screen.game.currentScreen == null && screen.musicPlayer != null){screen.musicPlayer.setDirty(screen.wasMusicPlaying);}
        }
        // The main table ignores touches while the popup covers it.
        screen.mainTable.setTouchable(Touchable.disabled);
        if (screen.musicPlayer != null){
            // The state from isDirty() is stored in wasMusicPlaying before clearDirty() is called.
            screen.wasMusicPlaying = screen.musicPlayer.isDirty();
            screen.musicPlayer.clearDirty();
        }

        // The black popup table fills its parent and is appended to the root group after the
        // existing actors, so it draws over the main table.
        screen.popupTable = new Table(); screen.popupTable.setBackground(skin.getDrawable("black")); screen.popupTable.setFillParent(true); screen.rootGroup.addActor(screen.popupTable);

        Table tablePanel = new Table(); tablePanel.setBackground(skin.getDrawable("dark")); tablePanel.pad(padding);
        screen.popupTable.add(tablePanel).grow();
        Label title = new Label(screen.uiContext.bundle.get("bc_mode"), skin, "caps"); title.setColor(UiConstants.coral);
        // The title row height is 8% of the screen width, e.g. 76.8 pixels on a 960-pixel screen.
        tablePanel.add(title).height(screenWidth *0.08f); tablePanel.row();
        Table textPanel = new Table(); textPanel.top(); textPanel.pad(padding);
        ScrollPane textPane = new ScrollPane(textPanel, skin, "sights-types");
        // The pane scrolls only vertically: horizontal scrolling is disabled, overscroll is
        // allowed on Y only, and the scroll bars stay visible instead of fading.
        textPane.setFadeScrollBars(false);
        textPane.setOverscroll(false,true);
        textPane.setScrollingDisabled(true, false);
        textPane.setSmoothScrolling(true);
        tablePanel.add(textPane).grow().space(padding);

        Label description = new Label(screen.uiContext.bundle.get("desc_bc_0"), skin, "default-semi-shine");
        description.setWrap(true);
        textPanel.add(description).growX().padBottom(padding); textPanel.row();


        // Registering avatarLoader as the Texture loader affects later Texture loads on this
        // shared manager as well, not just the two images below, until another loader is set.
        screen.uiContext.assetManager.setLoader(Texture.class, screen.uiContext.avatarLoader);
        // The first image is queued only when the manager does not already hold it.
        if (!screen.uiContext.assetManager.isLoaded("images/desc_bc_en_0.jpg", Texture.class)){
            screen.uiContext.assetManager.load("images/desc_bc_en_0.jpg", Texture.class);
        }
        if (!screen.uiContext.assetManager.isLoaded("images/desc_bc_en_0.jpg", Texture.class)){
            screen.uiContext.assetManager.load("images/desc_bc_en_1.jpg", Texture.class);
        }
        // Both textures are fetched with get() only after finishLoading(), so any new image must be queued above
        // this call.
        screen.uiContext.assetManager.finishLoading();
        Texture texture = screen.uiContext.assetManager.get("images/desc_bc_en_0.jpg", Texture.class);
        Texture texture1 = screen.uiContext.assetManager.get("images/desc_bc_en_1.jpg", Texture.class);
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        texture1.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        // Multiplying by 1.0f forces float division. An 800x600 texture gives 1.333, so at a width
        // of 0.5 × 960 = 480 pixels the cell height is 360 and the image keeps its proportions.
        float originalRatio = (texture.getWidth() * 1.0f) / texture.getHeight();

        // fillX scales the image to the cell width while keeping its aspect ratio.
        Image textureImg = new Image(texture); textureImg.setScaling(Scaling.fillX);
        textPanel.add(textureImg).width(screenWidth * 0.5f).height(screenWidth * 0.5f / originalRatio).padBottom(padding); textPanel.row();

        Label description1 = new Label(screen.uiContext.bundle.get("desc_bc_1"), skin, "default-semi-shine");
        description1.setWrap(true);
        textPanel.add(description1).growX().padBottom(padding); textPanel.row();

        // The ratio variable is reused, so the second image's cell height follows that texture's
        // own proportions.
        originalRatio = (texture1.getWidth() * 1.0f) / texture1.getHeight();

        Image textureImg1 = new Image(texture1); textureImg1.setScaling(Scaling.fillX);
        textPanel.add(textureImg1).width(screenWidth * 0.5f).height(screenWidth * 0.5f / originalRatio).padBottom(padding); textPanel.row();

        Label description2 = new Label(screen.uiContext.bundle.get("desc_bc_2"), skin, "default-semi-shine");
        description2.setWrap(true);
        textPanel.add(description2).growX(); textPanel.row();

        textPanel.row();
        // Discount requirements: knowledge level per mode
        if (screen.game.billing.getBcGameModeState() < 1){
            // The text is discount_get_1, a space, the billing percentage followed by "% ",
            // discount_get_2 and a colon; a discount of 30 gives "<discount_get_1> 30%
            // <discount_get_2>:".
            Label cheatDiscountInfo = new Label(screen.uiContext.bundle.get("discount_get_1")+ " "+
                    screen.game.billing.getDiscBcGameModeDiscount() + "% " +screen.uiContext.bundle.get("discount_get_2")+":", skin, "default-gold"); cheatDiscountInfo.setWrap(true);
            textPanel.add(cheatDiscountInfo).growX().padBottom(padding).padTop(padding*4);
            textPanel.row();

            // Each mode takes two rows of six columns: an expanding spacer, icon, mode name, bar,
            // status label and a closing spacer, followed by a centred description whose
            // colspan(6) spans the same width.
            Table levels = new Table();
            textPanel.add(levels).growX();
            //SBS
            levels.add().expandX();
            levels.add(new Label("Ж", screen.uiContext.skin, "icons-cyan")).padRight(padding*2);
            levels.add(new Label(screen.uiContext.bundle.get("sbs_mode"), screen.uiContext.skin, "default-soft")).padRight(padding*2);
            // Each bar draws two solid textures, one pixel wide and padding high: this azure one
            // is the filled part before the knob, and the ocean one below is the background. The
            // Pixmap can be disposed right after the Texture is built because the Texture has
            // already taken its pixels.
            Pixmap fillPix = new Pixmap(1, padding, Pixmap.Format.RGBA8888);
            fillPix.setColor(UiConstants.azure); fillPix.fill();
            TextureRegion fill = new TextureRegion(new Texture(fillPix));
            fillPix.dispose();
            TextureRegionDrawable fillDrawable = new TextureRegionDrawable(fill);
            ProgressBar.ProgressBarStyle barStyle = new ProgressBar.ProgressBarStyle();
            barStyle.knobBefore = fillDrawable;
            Pixmap fillPix3 = new Pixmap(1, padding, Pixmap.Format.RGBA8888);
            fillPix3.setColor(UiConstants.ocean); fillPix3.fill();
            TextureRegion fill3 = new TextureRegion(new Texture(fillPix3));
            fillPix3.dispose();
            TextureRegionDrawable fillDrawable3 = new TextureRegionDrawable(fill3);
            barStyle.background = fillDrawable3;
            // The range is 0 to 1 in 0.01 steps. The clamp keeps a sliver visible, so a rate of
            // 0.02 is drawn at 0.05 while the text below still reads 2%.
            ProgressBar pw = new ProgressBar(0f, 1f, 0.01f, false, barStyle);
            levels.add(pw).width(padding*8).height(padding).expandY().fill();
            pw.setValue(MathUtils.clamp(screen.sbsFailRate, 0.05f, 1f));
            // The status label switches to the green style above 0.998; a rate of 0.999 shows it,
            // while the text truncates (int)(99.9) to 99%.
            levels.add(screen.sbsFailRate > 0.998f ? new Label("g", screen.uiContext.skin, "icons-green") : new Label("x", screen.uiContext.skin, "icons-red")).padLeft(padding*2);
            levels.add().expandX();
            levels.row();
            Label levelsDesc = new Label(screen.uiContext.bundle.get("knowledge_level")+": "+
                    (int) (screen.sbsFailRate*100) + "%. "+
                    screen.uiContext.bundle.get("Required")+": 100%", skin, "default-semi-shine");
            levelsDesc.setWrap(true); levelsDesc.setAlignment(1);
            levels.add(levelsDesc).growX().padBottom(padding*2).padTop(padding).colspan(6);
            levels.row();

            //EXT
            levels.add().expandX();
            levels.add(new Label("И", screen.uiContext.skin, "icons-green")).padRight(padding*2);
            levels.add(new Label(screen.uiContext.bundle.get("ext_mode"), screen.uiContext.skin, "default-soft")).padRight(padding*2);
            Pixmap fillPix1 = new Pixmap(1, padding, Pixmap.Format.RGBA8888);
            fillPix1.setColor(UiConstants.mint); fillPix1.fill();
            TextureRegion fill1 = new TextureRegion(new Texture(fillPix1));
            fillPix1.dispose();
            TextureRegionDrawable fillDrawable1 = new TextureRegionDrawable(fill1);
            ProgressBar.ProgressBarStyle barStyle1 = new ProgressBar.ProgressBarStyle();
            barStyle1.knobBefore = fillDrawable1;
            Pixmap fillPix4 = new Pixmap(1, padding, Pixmap.Format.RGBA8888);
            fillPix4.setColor(UiConstants.jade); fillPix4.fill();
            TextureRegion fill4 = new TextureRegion(new Texture(fillPix4));
            fillPix4.dispose();
            TextureRegionDrawable fillDrawable4 = new TextureRegionDrawable(fill4);
            barStyle1.background = fillDrawable4;
            // The ext bar tops out at 0.95, matching its 95% requirement, and its value is the
            // mean of three rates. For example, 0.9, 1.0 and 0.96 average 0.953, which fills the
            // bar, passes the 0.949 check and prints 95%.
            ProgressBar pw1 = new ProgressBar(0f, 0.95f, 0.01f, false, barStyle1);
            levels.add(pw1).width(padding*8).height(padding).expandY().fill();
            pw1.setValue(MathUtils.clamp((screen.extSuccessRate +screen.extFailRate +screen.extCompleteRate)/3, 0.05f, 0.95f));
            levels.add(((screen.extSuccessRate +screen.extFailRate +screen.extCompleteRate)/3 > 0.949f) ? new Label("g", screen.uiContext.skin, "icons-green") : new Label("x", screen.uiContext.skin, "icons-red")).padLeft(padding*2);
            levels.add().expandX();
            levels.row();
            Label levelsDesc1 = new Label(screen.uiContext.bundle.get("knowledge_level")+": "+
                    (int) (((screen.extSuccessRate +screen.extFailRate +screen.extCompleteRate)/3)*100) + "%. "+
                    screen.uiContext.bundle.get("Required")+": 95%", skin, "default-semi-shine");
            levelsDesc1.setWrap(true); levelsDesc1.setAlignment(1);
            levels.add(levelsDesc1).growX().padBottom(padding*2).padTop(padding).colspan(6);
            levels.row();

            //FOM
            levels.add().expandX();
            levels.add(new Label("З", screen.uiContext.skin, "icons-purple")).padRight(padding*2);
            levels.add(new Label(screen.uiContext.bundle.get("fom_mode"), screen.uiContext.skin, "default-soft")).padRight(padding*2);
            Pixmap fillPix2 = new Pixmap(1, padding, Pixmap.Format.RGBA8888);
            fillPix2.setColor(UiConstants.violetBlue); fillPix2.fill();
            TextureRegion fill2 = new TextureRegion(new Texture(fillPix2));
            fillPix2.dispose();
            TextureRegionDrawable fillDrawable2 = new TextureRegionDrawable(fill2);
            ProgressBar.ProgressBarStyle barStyle2 = new ProgressBar.ProgressBarStyle();
            barStyle2.knobBefore = fillDrawable2;
            Pixmap fillPix5 = new Pixmap(1, padding, Pixmap.Format.RGBA8888);
            fillPix5.setColor(UiConstants.indigo); fillPix5.fill();
            TextureRegion fill5 = new TextureRegion(new Texture(fillPix5));
            fillPix5.dispose();
            TextureRegionDrawable fillDrawable5 = new TextureRegionDrawable(fill5);
            barStyle2.background = fillDrawable5;
            // The fom bar follows the same pattern with a 0.75 maximum and a 0.748 check: rates
            // 0.7, 0.8 and 0.8 average 0.767, which fills the bar, shows the green label and
            // prints 76%.
            ProgressBar pw2 = new ProgressBar(0f, 0.75f, 0.01f, false, barStyle2);
            levels.add(pw2).width(padding*8).height(padding).expandY().fill();
            pw2.setValue(MathUtils.clamp((screen.fomRate +screen.flagRate +screen.armRate)/3, 0.05f, 0.75f));
            levels.add(((screen.fomRate +screen.flagRate +screen.armRate)/3 > 0.748f) ? new Label("g", screen.uiContext.skin, "icons-green") : new Label("x", screen.uiContext.skin, "icons-red")).padLeft(padding*2);
            levels.add().expandX();
            levels.row();
            Label levelsDesc2 = new Label(screen.uiContext.bundle.get("knowledge_level")+": "+
                    (int) (((screen.fomRate +screen.flagRate +screen.armRate)/3)*100) + "%. "+
                    screen.uiContext.bundle.get("Required")+": 75%", skin, "default-semi-shine");
            levelsDesc2.setWrap(true); levelsDesc2.setAlignment(1);
            levels.add(levelsDesc2).growX().padBottom(padding*2).padTop(padding).colspan(6);

            textPanel.row();
        }
        // The Back button is added to tablePanel after the optional block, so it sits below the
        // scroll pane rather than inside the scrolling text.
        Actor backArrow = new TextButton(screen.uiContext.bundle.get("Back"), skin, "red-caps-dark");
        // A click applies the click-sound volume, vibrates only when vibration is
        // enabled, and then closes the dialog.
        backArrow.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                screen.uiContext.sounds.applyVolume(screen.uiContext.sounds.clickSound);
                if (screen.saveData.vibrationEnabled) {Gdx.input.vibrate(75);}
                screen.closeDialog();
            }
        });
        tablePanel.row();
        // The button spans the panel width at twice unitSize, e.g. 96 pixels on a 960-pixel
        // screen.
        tablePanel.add(backArrow).height(unitSize *2).expandX().fill();
    }
}
