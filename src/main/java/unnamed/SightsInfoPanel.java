/*
 * Builds a full-screen popup over the host screen's rootGroup that explains a game mode with
 * localized text and two photos. When the billing state for the mode is below 1, it adds knowledge
 * progress rows, and it always ends with a Back button. It works on shared state of the
 * GameScreen2 host: it replaces host.popupTable, disables touch on host.mainTable, and saves and
 * clears the music player's dirty flag into host.wasMusicPlaying. show() simply rebuilds the whole
 * layout through buildLayout, and the Back button hands closing over to host.closeDialog.
 */
package unnamed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

public class SightsInfoPanel {
    /**
     * Both are fixed at construction from the screen height: 1080 gives margin 1080/20 = 54 and
     * padding 1080/48 = 22 after integer truncation.
     */
    public final int margin, padding;
    public int screenHeight;

    public GameScreen2 host;
    public Skin skin;

    public SightsInfoPanel(GameScreen2 gs) {
        // Read once, so every size in the layout uses the height in effect when the panel was
        // constructed.
        screenHeight = GameHolder.settings.getHeight();
        margin = screenHeight / 20;
        padding = screenHeight / 48;

        this.host = gs;
        this.skin = gs.uiContext.skin;
    }

    public void buildLayout(){
        // Drops any running actions on the root group before the popup is rebuilt.
        host.rootGroup.clearActions();

        // A popup from an earlier call is removed so repeated calls don't stack overlays. When the
        // game has no current screen, the music dirty flag is restored from wasMusicPlaying, which
        // holds the value saved by the previous call.
        if(host.popupTable != null){
            host.rootGroup.removeActor(host.popupTable);
            if(host.game.currentScreen == null){
                if(host.musicPlayer != null)
                    host.musicPlayer.setDirty(host.wasMusicPlaying);
            }
        }

        // Stops the main table underneath from receiving touches while the popup covers it.
        host.mainTable.setTouchable(Touchable.disabled);

        // Must come after the restore above, because it overwrites wasMusicPlaying with the
        // current dirty state before clearing the flag.
        if(host.musicPlayer != null) {
            host.wasMusicPlaying = host.musicPlayer.isDirty();
            host.musicPlayer.clearDirty();
        }

        // The black outer table fills its parent so it covers the whole screen, and the dark inner
        // popup grows to fill it.
        host.popupTable = new Table();
        host.popupTable.setBackground(skin.getDrawable("black"));
        host.popupTable.setFillParent(true);
        host.rootGroup.addActor(host.popupTable);

        Table popup = new Table();
        popup.setBackground(skin.getDrawable("dark"));  
        popup.pad(padding);
        host.popupTable.add(popup).grow(); 

        Label captionLabel = new Label(host.uiContext.bundle.get("ss_mode"), skin, "caps");
        captionLabel.setColor(UiConstants.orangeBright);
        // Caption row height is 8% of the screen height, for example 86.4 at 1080.
        popup.add(captionLabel).height(screenHeight * 0.08f); 
        popup.row();

        Table innerTable = new Table();
        innerTable.top();
        innerTable.pad(padding);
        // Scrolls vertically only: horizontal scrolling is disabled, overscroll is only vertical,
        // and scroll bars stay visible instead of fading.
        ScrollPane scrollPane = new ScrollPane(innerTable, skin, "sights-types");
        scrollPane.setFadeScrollBars(false);
        scrollPane.setOverscroll(false, true);
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setSmoothScrolling(true);
        popup.add(scrollPane).grow().space(padding);


        Label textLabel = new Label(host.uiContext.bundle.get("desc_ss_0"), skin, "default-semi-shine");
        textLabel.setWrap(true);
        innerTable.add(textLabel).growX().padBottom(padding);
        innerTable.row();

        Label textLabel2 = new Label(host.uiContext.bundle.get("desc_ss_1"), skin, "default-semi-shine");
        textLabel2.setWrap(true);
        innerTable.add(textLabel2).growX().padBottom(padding);
        innerTable.row();

        // Replaces the loader the asset manager uses for Texture, and the replacement stays in
        // effect for later Texture loads through this manager.
        host.uiContext.assetManager.setLoader(Texture.class, host.uiContext.avatarLoader);
        // Each image is queued only if not already loaded, and finishLoading blocks until the
        // queue is done, so both get calls below find their textures.
        if(!host.uiContext.assetManager.isLoaded("images/desc_ss_en_0.jpg", Texture.class) )
            host.uiContext.assetManager.load("images/desc_ss_en_0.jpg", Texture.class );
        if(!host.uiContext.assetManager.isLoaded("images/desc_ss_en_1.jpg", Texture.class) )
            host.uiContext.assetManager.load("images/desc_ss_en_1.jpg", Texture.class );
        host.uiContext.assetManager.finishLoading();

        final Texture photo0 = host.uiContext.assetManager.get("images/desc_ss_en_0.jpg", Texture.class );
        final Texture photo1 = host.uiContext.assetManager.get("images/desc_ss_en_1.jpg", Texture.class );
        photo0.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        photo1.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        // Each photo cell is half the screen height wide, and its height is that width divided by
        // the aspect. Example: screenHeight 1080 and a 1600x900 photo give aspect 1.78, width 540
        // and height about 303.75, keeping the photo's proportions.
        float aspect0 = photo0.getWidth() * 1.0f / photo0.getHeight();
        Image photoImage0 = new Image(photo0);
        photoImage0.setScaling(Scaling.fillX);
        innerTable.add(photoImage0).width(screenHeight * 0.5f).height(screenHeight * 0.5f / aspect0).padBottom(padding);
        innerTable.row();

        Label textLabel3 = new Label(host.uiContext.bundle.get("desc_ss_2"), skin, "default-semi-shine");
        textLabel3.setWrap(true);
        innerTable.add(textLabel3).growX().padBottom(padding);
        innerTable.row();

        float aspect1 = photo1.getWidth() * 1.0f / photo1.getHeight();
        Image photoImage1 = new Image(photo1);
        photoImage1.setScaling(Scaling.fillX);
        innerTable.add(photoImage1).width(screenHeight * 0.5f).height(screenHeight * 0.5f / aspect1).padBottom(padding);
        innerTable.row();

        Label textLabel4 = new Label(host.uiContext.bundle.get("desc_ss_3"), skin, "default-semi-shine");
        textLabel4.setWrap(true);
        innerTable.add(textLabel4).growX().padBottom(padding);
        innerTable.row();

        Label textLabel5 = new Label(host.uiContext.bundle.get("desc_ss_4"), skin, "default-semi-shine");
        textLabel5.setWrap(true);
        innerTable.add(textLabel5).growX().padBottom(padding);
        innerTable.row();

        Label textLabel6 = new Label(host.uiContext.bundle.get("desc_ss_5"), skin, "default-semi-shine");
        textLabel6.setWrap(true);
        // The last description label has no bottom padding; the following section adds its own top
        // padding.
        innerTable.add(textLabel6).growX();
        innerTable.row();

        //knowledge table
        if(host.game.billing.getSsGameModeState() < 1) {
            // The discount percentage from billing sits between two localized fragments and is
            // followed by a colon.
            Label gainLabel = new Label(host.uiContext.bundle.get("discount_get_1") + " " + host.game.billing.getDiscSsGameModeDiscount() + "% " + host.uiContext.bundle.get("discount_get_2") + ":", skin, "default-gold");
            gainLabel.setWrap(true);
            innerTable.add(gainLabel).growX().padBottom(padding).padTop(padding * 4);
            innerTable.row();

            Table knowledgeTable = new Table();
            innerTable.add(knowledgeTable).growX();
            // Empty expanding cells at both ends center each row's icon, name, bar and status
            // cells. That makes six cells per row, which matches the colspan(6) of the instruction
            // rows.
            knowledgeTable.add().expandX();
            Label sbsIcon = new Label("Ж", host.uiContext.skin, "icons-cyan");
            knowledgeTable.add(sbsIcon).padRight(padding * 2);
            Label sbsLabel = new Label(host.uiContext.bundle.get("sbs_mode"), host.uiContext.skin, "default-soft");
            knowledgeTable.add(sbsLabel).padRight(padding * 2);

            // A pixmap one pixel wide and padding tall is filled with one colour and turned into a
            // texture for the bar's filled part. The pixmap is disposed once the Texture has been
            // created from it.
            Pixmap pix = new Pixmap(1, padding, Pixmap.Format.RGBA8888);
            pix.setColor(UiConstants.azure);
            pix.fill();
            Drawable barKnob = new TextureRegionDrawable(new TextureRegion(new Texture(pix)));
            pix.dispose();
            ProgressBar.ProgressBarStyle progressStyle = new ProgressBar.ProgressBarStyle();
            progressStyle.knobBefore = barKnob;
            pix = new Pixmap(1, padding, Pixmap.Format.RGBA8888);
            pix.setColor(UiConstants.ocean);
            pix.fill();
            progressStyle.background = new TextureRegionDrawable(new TextureRegion(new Texture(pix)));
            pix.dispose();
            // Range 0 to 1 in steps of 0.01; the value is clamped to at least 0.05 so some fill
            // always shows, and a rate of 0 still draws 5%.
            ProgressBar progressBar = new ProgressBar(0f, 1.0f, 0.01f, false, progressStyle);
            knowledgeTable.add(progressBar).width(padding * 8).height(padding).expandY().fill();
            progressBar.setValue(MathUtils.clamp(host.sbsFailRate, 0.05f, 1.0f));
            // Shows green only above 0.998, so in practice only a complete rate counts as reaching
            // the 100% requirement.
            Label statusLabel = host.sbsFailRate > 0.998f ? new Label("g", host.uiContext.skin, "icons-green"): new Label("x", host.uiContext.skin, "icons-red");
            knowledgeTable.add(statusLabel).padLeft(padding * 2);
            knowledgeTable.add().expandX();
            knowledgeTable.row();
            // The percentage is truncated by the int cast; for example, 0.987 shows as 98%.
            Label instructionLabel = new Label(host.uiContext.bundle.get("knowledge_level") +  ": " + (int) (host.sbsFailRate * 100) + "%. " + host.uiContext.bundle.get("Required") + ": 100%", skin, "default-semi-shine");
            instructionLabel.setWrap(true);
            instructionLabel.setAlignment(Align.center);
            knowledgeTable.add(instructionLabel).growX().padBottom(padding * 2).padTop(padding).colspan(6);
            knowledgeTable.row();

            knowledgeTable.add().expandX();
            Label extIcon = new Label("И", host.uiContext.skin, "icons-green");
            knowledgeTable.add(extIcon).padRight(padding * 2);
            Label extLabel = new Label(host.uiContext.bundle.get("ext_mode"), host.uiContext.skin, "default-soft");
            knowledgeTable.add(extLabel).padRight(padding * 2);

            pix = new Pixmap(1, padding, Pixmap.Format.RGBA8888);
            pix.setColor(UiConstants.mint);
            pix.fill();
            barKnob = new TextureRegionDrawable(new TextureRegion(new Texture(pix)));
            pix.dispose();
            progressStyle = new ProgressBar.ProgressBarStyle();
            progressStyle.knobBefore = barKnob;
            pix = new Pixmap(1, padding, Pixmap.Format.RGBA8888);
            pix.setColor(UiConstants.jade);
            pix.fill();
            progressStyle.background = new TextureRegionDrawable(new TextureRegion(new Texture(pix)));
            pix.dispose();
            // The bar's maximum is 0.95, so reaching the 95% requirement fills it. Example: rates
            // 0.9, 1.0 and 1.0 average 0.967, which clamps the bar to full, shows green since it
            // is above 0.949, and prints 96%.
            progressBar = new ProgressBar(0f, 0.95f, 0.01f, false, progressStyle);
            knowledgeTable.add(progressBar).width(padding * 8).height(padding).expandY().fill();
            progressBar.setValue(MathUtils.clamp((host.extSuccessRate + host.extFailRate + host.extCompleteRate) / 3.0f, 0.05f, 0.95f));
            statusLabel = (host.extSuccessRate + host.extFailRate + host.extCompleteRate) / 3.0f > 0.949f ? new Label("g", host.uiContext.skin, "icons-green"): new Label("x", host.uiContext.skin, "icons-red");
            knowledgeTable.add(statusLabel).padLeft(padding * 2);
            knowledgeTable.add().expandX();
            knowledgeTable.row();
            instructionLabel = new Label(host.uiContext.bundle.get("knowledge_level") + ": " + (int) ((host.extSuccessRate + host.extFailRate + host.extCompleteRate) / 3.0f * 100.0f) + "%. " + host.uiContext.bundle.get("Required") + ": 95%", skin, "default-semi-shine");
            instructionLabel.setWrap(true);
            instructionLabel.setAlignment(Align.center);
            knowledgeTable.add(instructionLabel).growX().padBottom(padding * 2).padTop(padding).colspan(6);
            knowledgeTable.row();

            knowledgeTable.add().expandX();
            Label fomIcon = new Label("З", host.uiContext.skin, "icons-purple");
            knowledgeTable.add(fomIcon).padRight(padding * 2);
            Label fomLabel = new Label(host.uiContext.bundle.get("fom_mode"), host.uiContext.skin, "default-soft");
            knowledgeTable.add(fomLabel).padRight(padding * 2);


            pix = new Pixmap(1, padding, Pixmap.Format.RGBA8888);
            pix.setColor(UiConstants.violetBlue);
            pix.fill();
            barKnob = new TextureRegionDrawable(new TextureRegion(new Texture(pix)));
            pix.dispose();
            progressStyle = new ProgressBar.ProgressBarStyle();
            progressStyle.knobBefore = barKnob;
            pix = new Pixmap(1, padding, Pixmap.Format.RGBA8888);
            pix.setColor(UiConstants.indigo);
            pix.fill();
            progressStyle.background = new TextureRegionDrawable(new TextureRegion(new Texture(pix)));
            pix.dispose();
            // Same pattern as above with a 0.75 maximum; the average of the three rates must
            // exceed 0.748 to show green.
            progressBar = new ProgressBar(0f, 0.75f, 0.01f, false, progressStyle);
            knowledgeTable.add(progressBar).width(padding * 8).height(padding).expandY().fill();
            progressBar.setValue(MathUtils.clamp((host.fomRate + host.flagRate + host.armRate) / 3.0f, 0.05f, 0.75f));
            statusLabel = (host.fomRate + host.flagRate + host.armRate) / 3.0f > 0.748f ? new Label("g", host.uiContext.skin, "icons-green"): new Label("x", host.uiContext.skin, "icons-red");
            knowledgeTable.add(statusLabel).padLeft(padding * 2);
            knowledgeTable.add().expandX();
            knowledgeTable.row();
            instructionLabel = new Label(host.uiContext.bundle.get("knowledge_level") +  ": " + (int) ((host.fomRate + host.flagRate + host.armRate) / 3.0f * 100.0f) + "%. " + host.uiContext.bundle.get("Required") + ": 75%", skin, "default-semi-shine");
            instructionLabel.setWrap(true);
            instructionLabel.setAlignment(Align.center);
            knowledgeTable.add(instructionLabel).growX().padBottom(padding * 2).padTop(padding).colspan(6);
            knowledgeTable.row();

            knowledgeTable.add().expandX();
            Label bcIcon = new Label("Й", host.uiContext.skin, "icons-red");
            knowledgeTable.add(bcIcon).padRight(padding * 2);
            Label bcLabel = new Label(host.uiContext.bundle.get("bc_mode"), host.uiContext.skin, "default-soft");
            knowledgeTable.add(bcLabel).padRight(padding * 2);

            pix = new Pixmap(1, padding, Pixmap.Format.RGBA8888);
            pix.setColor(UiConstants.coral);
            pix.fill();
            barKnob = new TextureRegionDrawable(new TextureRegion(new Texture(pix)));
            pix.dispose();
            progressStyle = new ProgressBar.ProgressBarStyle();
            progressStyle.knobBefore = barKnob;
            pix = new Pixmap(1, padding, Pixmap.Format.RGBA8888);
            pix.setColor(UiConstants.maroon);
            pix.fill();
            progressStyle.background = new TextureRegionDrawable(new TextureRegion(new Texture(pix)));
            pix.dispose();
            progressBar = new ProgressBar(0f, 0.75f, 0.01f, false, progressStyle);
            knowledgeTable.add(progressBar).width(padding * 8).height(padding).expandY().fill();
            // Averages two rates instead of three: 0.7 and 0.8 give 0.75, which fills the bar,
            // passes the 0.7499 threshold and prints 75%.
            progressBar.setValue(MathUtils.clamp(0.5f * (host.citiesRate + host.capitalRate), 0.05f, 0.75f));
            statusLabel = 0.5f * (host.citiesRate + host.capitalRate) > 0.7499f ? new Label("g", host.uiContext.skin, "icons-green"): new Label("x", host.uiContext.skin, "icons-red");
            knowledgeTable.add(statusLabel).padLeft(padding * 2);
            knowledgeTable.add().expandX();
            knowledgeTable.row();
            instructionLabel = new Label(host.uiContext.bundle.get("knowledge_level") + ": " + (int) (100 * 0.5f * (host.citiesRate + host.capitalRate)) + "%. " + host.uiContext.bundle.get("Required") + ": 75%", skin, "default-semi-shine");
            instructionLabel.setWrap(true);
            instructionLabel.setAlignment(Align.center);
            knowledgeTable.add(instructionLabel).growX().padBottom(padding * 2).padTop(padding).colspan(6);
            innerTable.row();
        }

        // On change, the button calls the sounds helper with the click sound, vibrates for 75 ms
        // when vibration is enabled in the save data, and then lets the host close the dialog.
        Button backButton = new TextButton(host.uiContext.bundle.get("Back"), skin, "orange-caps-dark");
        backButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                host.uiContext.sounds.applyVolume(host.uiContext.sounds.clickSound);

                if(host.saveData.vibrationEnabled)
                    GameHolder.audio.vibrate(75);

                host.closeDialog();
            }
        });
        popup.row();
        // The button is two margins tall, a tenth of the screen height, and spans the full popup
        // width.
        popup.add(backButton).height(margin * 2).expandX().fill();
    }

    /** Builds and shows the panel (SightHolder.showInfo). */
    public void show() {
        // Every call rebuilds the popup from scratch, replacing any popup already on screen.
        buildLayout();
    }
}
