/*
 * Builds a full-screen popup that explains flag mode, and shows a discount offer while the billing
 * mode state is below 1, with progress bars for two other modes' knowledge levels. showFlagInfo
 * first tears down any earlier popup and disposes the textures made for its progress bars. It then
 * saves the music player's dirty flag in gameScreen.wasMusicPlaying and clears it. Next it
 * disables touch on the main table, loads a description image synchronously, and lays out a title,
 * a scrollable description and a Back button. Back plays a click sound, vibrates if enabled, and
 * calls gameScreen.closeDialog.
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
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;

public class FlagInfoPanel {
    public GameScreen2 gameScreen;
    public Skin skin;
    public int screenHeight;
    public final int buttonUnit;
    public final int padUnit;
    /**
     * Textures built from pixmaps for progress-bar drawables; this panel owns them and disposes
     * them at the start of the next showFlagInfo call.
     */
    private final Array<Texture> popupTextures = new Array<Texture>();

    /**
     * The texture uploads the pixmap, so callers dispose the pixmap right after this returns; the
     * texture stays listed until the next popup is built.
     */
    private Texture trackTexture(Pixmap pixmap) {
        final Texture texture = new Texture(pixmap);
        popupTextures.add(texture);
        return texture;
    }

    public FlagInfoPanel(final GameScreen2 gameScreen) {
        screenHeight = GameHolder.ScreenInfo.getHeight();
        // Integer division of screen height, e.g. a height of 960 gives buttonUnit 48 and padUnit
        // 20.
        buttonUnit = screenHeight / 20;
        padUnit = screenHeight / 48;

        this.gameScreen = gameScreen;
        skin = gameScreen.uiContext.skin;
    }

    public void showFlagInfo() {
        // Cancels running actions on the root group before its children are replaced.
        gameScreen.rootGroup.clearActions();

        // A previous popup that is still attached is removed, and if no screen is current, the
        // dirty flag saved when that popup opened is restored.
        if (gameScreen.popupTable != null) {
            gameScreen.rootGroup.removeActor(gameScreen.popupTable);

            if (gameScreen.game.currentScreen == null) {
                if (gameScreen.musicPlayer != null) {
                    gameScreen.musicPlayer.setDirty(gameScreen.wasMusicPlaying);
                }
            }
        }

        // Nothing in this method re-enables touch on the main table.
        gameScreen.mainTable.setTouchable(Touchable.disabled);

        // The old textures belong to the popup removed above, which is no longer shown.
        for (int i = 0; i < popupTextures.size; i++) {
            popupTextures.get(i).dispose();
        }
        popupTextures.clear();

        // The saved state is what the removal branch above restores when this popup is later
        // replaced.
        if (gameScreen.musicPlayer != null) {
            gameScreen.wasMusicPlaying = gameScreen.musicPlayer.isDirty();
            gameScreen.musicPlayer.clearDirty();
        }

        // The outer table fills the root group with a black backdrop, and popContent inside it
        // holds all visible content.
        gameScreen.popupTable = new Table();
        gameScreen.popupTable.setBackground(skin.getDrawable("black"));
        gameScreen.popupTable.setFillParent(true);
        gameScreen.rootGroup.addActor(gameScreen.popupTable);

        final Table popContent = new Table();
        popContent.setBackground(skin.getDrawable("dark"));
        popContent.pad(padUnit);
        gameScreen.popupTable.add(popContent).grow();

        final Actor desc0Label = new Label(gameScreen.uiContext.bundle.get("flag_mode"), skin, "caps");
        desc0Label.setColor(UiConstants.creamYellow);
        popContent.add(desc0Label).height(screenHeight * 0.08F);
        popContent.row();

        final Table descTable = new Table();
        descTable.top();
        descTable.pad(padUnit);

        // Scrolls only vertically, with horizontal scrolling disabled, overscroll on y only and
        // scrollbars always visible.
        final ScrollPane scrollPane = new ScrollPane(descTable, skin, "sights-types");
        scrollPane.setFadeScrollBars(false);
        scrollPane.setOverscroll(false, true);
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setSmoothScrolling(true);

        popContent.add(scrollPane).grow().space(padUnit);

        final Label desc2Label = new Label(gameScreen.uiContext.bundle.get("desc_flag_0"), skin, "default-semi-shine");
        desc2Label.setWrap(true);
        descTable.add(desc2Label).growX().padBottom(padUnit);
        descTable.row();

        // This replaces the asset manager's Texture loader with avatarLoader for this and any
        // later Texture loads.
        gameScreen.uiContext.assetManager.setLoader(Texture.class, gameScreen.uiContext.avatarLoader);

        if (!gameScreen.uiContext.assetManager.isLoaded("images/desc_flag_en_0.jpg", Texture.class)) {
            gameScreen.uiContext.assetManager.load("images/desc_flag_en_0.jpg", Texture.class);
        }

        // Blocks until the queued image is loaded, so the get call below finds it.
        gameScreen.uiContext.assetManager.finishLoading();

        final Texture credtex = gameScreen.uiContext.assetManager.get("images/desc_flag_en_0.jpg", Texture.class);
        credtex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // The aspect ratio sets the image height: at screen height 960, a 1200x800 image has ratio
        // 1.5, giving width 480 and height 320.
        final float pfdAspectRatio = 1F * credtex.getWidth() / credtex.getHeight();
        final Image cutawayImg = new Image(credtex);
        cutawayImg.setScaling(Scaling.fillX);
        descTable.add(cutawayImg).width(screenHeight * 0.5F).height(screenHeight * 0.5F / pfdAspectRatio).padBottom(padUnit);
        descTable.row();

        // The discount section appears only while billing.getFomGameModeState() is below 1.
        if (gameScreen.game.billing.getFomGameModeState() < 1) {
            final Label desc3Label = new Label(gameScreen.uiContext.bundle.get("discount_get_1") + " "
                            + gameScreen.game.billing.getDiscFomGameModeDiscount() + "% "
                            + gameScreen.uiContext.bundle.get("discount_get_2") + ":", skin, "default-gold");
            desc3Label.setWrap(true);
            descTable.add(desc3Label).growX().padBottom(padUnit).padTop(padUnit * 4);
            descTable.row();

            // Modes table 6 columns
            final Table modesTable = new Table();
            // Six columns: spacer, icon, mode name, bar, pass/fail icon, spacer; each explanatory
            // label spans all six.
            descTable.add(modesTable).growX();

            modesTable.add().expandX();
            modesTable.add(new Label("Ж", gameScreen.uiContext.skin, "icons-cyan"))
                    .padRight(padUnit * 2);
            modesTable.add(new Label(gameScreen.uiContext.bundle.get("sbs_mode"), gameScreen.uiContext.skin, "default-soft"))
                    .padRight(padUnit * 2);

            // Solid-color pixmaps one pixel wide and padUnit tall become the filled part and the
            // background of the bar.
            Pixmap pixmap = new Pixmap(1, padUnit, Pixmap.Format.RGBA8888);
            pixmap.setColor(UiConstants.azure);
            pixmap.fill();

            TextureRegionDrawable knob = new TextureRegionDrawable(new TextureRegion(trackTexture(pixmap)));
            pixmap.dispose();

            ProgressBar.ProgressBarStyle pbStyle = new ProgressBar.ProgressBarStyle();
            pbStyle.knobBefore = knob;

            pixmap = new Pixmap(1, padUnit, Pixmap.Format.RGBA8888);
            pixmap.setColor(UiConstants.ocean);
            pixmap.fill();

            TextureRegionDrawable bg = new TextureRegionDrawable(new TextureRegion(trackTexture(pixmap)));
            pixmap.dispose();

            pbStyle.background = bg;
            final ProgressBar sbsProgressBar = new ProgressBar(0, 1, 0.01F, false, pbStyle);

            modesTable.add(sbsProgressBar).width(padUnit * 8).height(padUnit).expandY().fill();
            // Clamped to 0.05..1, so a rate of 0.02 shows as 0.05 while the label below still
            // reads 2%.
            sbsProgressBar.setValue(MathUtils.clamp(gameScreen.sbsFailRate, 0.05F, 1));

            // The icon is green only above 0.998, so 0.999 is green even though the label
            // truncates it to 99%.
            modesTable.add(gameScreen.sbsFailRate > 0.998F ? new Label("g", gameScreen.uiContext.skin, "icons-green")
                    : new Label("x", gameScreen.uiContext.skin, "icons-red")).padLeft(padUnit * 2);

            modesTable.add().expandX();
            modesTable.row();

            // The (int) cast truncates, so a rate of 0.987 reads 98%.
            final Label sbsLabel = new Label(gameScreen.uiContext.bundle.get("knowledge_level") + ": " + (int) (gameScreen.sbsFailRate * 100) + "%. " + gameScreen.uiContext.bundle.get("Required") + ": 100%", skin, "default-semi-shine");
            sbsLabel.setWrap(true);
            sbsLabel.setAlignment(1);
            modesTable.add(sbsLabel).growX().padBottom(padUnit * 2).padTop(padUnit).colspan(6);
            modesTable.row();

            modesTable.add().expandX();
            modesTable.add(new Label("И", gameScreen.uiContext.skin, "icons-green"))
                    .padRight(padUnit * 2);
            modesTable.add(new Label(gameScreen.uiContext.bundle.get("ext_mode"), gameScreen.uiContext.skin, "default-soft"))
                    .padRight(padUnit * 2);

            pixmap = new Pixmap(1, padUnit, Pixmap.Format.RGBA8888);
            pixmap.setColor(UiConstants.azure);
            pixmap.fill();

            knob = new TextureRegionDrawable(new TextureRegion(trackTexture(pixmap)));
            pixmap.dispose();

            pbStyle = new ProgressBar.ProgressBarStyle();
            pbStyle.knobBefore = knob;

            pixmap = new Pixmap(1, padUnit, Pixmap.Format.RGBA8888);
            pixmap.setColor(UiConstants.darkGray);
            pixmap.fill();

            bg = new TextureRegionDrawable(new TextureRegion(trackTexture(pixmap)));
            pixmap.dispose();

            pbStyle.background = bg;
            // The range ends at 0.95, the same as the 95% requirement shown below, so a full bar
            // marks that level.
            final ProgressBar extProgressBar = new ProgressBar(0, 0.95F, 0.01F, false, pbStyle);

            modesTable.add(extProgressBar).width(padUnit * 8).height(padUnit).expandY().fill();
            // Averages three extended-mode rates and clamps to 0.05..0.95; e.g. 0.9, 1.0 and 0.95
            // average 0.95, a full bar.
            extProgressBar.setValue(MathUtils.clamp((gameScreen.extSuccessRate + gameScreen.extFailRate + gameScreen.extCompleteRate) / 3F,
                    0.05F, 0.95F));

            // The same average must exceed 0.949 for the green icon.
            modesTable.add((gameScreen.extSuccessRate + gameScreen.extFailRate + gameScreen.extCompleteRate) / 3F > 0.949F ?
                            new Label("g", gameScreen.uiContext.skin, "icons-green")
                            : new Label("x", gameScreen.uiContext.skin, "icons-red")).padLeft(padUnit * 2);

            modesTable.add().expandX();

            modesTable.row();

            final Label extLabel = new Label(gameScreen.uiContext.bundle.get("knowledge_level") + ": " + (int) ((gameScreen.extSuccessRate + gameScreen.extFailRate + gameScreen.extCompleteRate) / 3F * 100) + "%. "
                    + gameScreen.uiContext.bundle.get("Required") + ": 95%", skin, "default-semi-shine");
            extLabel.setWrap(true);
            extLabel.setAlignment(1);
            modesTable.add(extLabel).growX().padBottom(padUnit * 2).padTop(padUnit).colspan(6);
            descTable.row();
        }

        final Actor backButton = new TextButton(gameScreen.uiContext.bundle.get("Back"), skin, "purple-caps-dark");
        // Plays the click sound, vibrates for 75 when save data allows, then closes the dialog.
        backButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                gameScreen.uiContext.sounds.applyVolume(gameScreen.uiContext.sounds.clickSound);

                if (gameScreen.saveData.vibrationEnabled) {
                    GameHolder.Vibrator.vibrate(75);
                }

                gameScreen.closeDialog();
            }
        });

        popContent.row();
        // Back sits in the last popContent row, twice buttonUnit tall and stretched to full width.
        popContent.add(backButton).height(buttonUnit * 2).expandX().fill();
    }
}
