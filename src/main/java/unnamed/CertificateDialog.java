/*
 * Builds a certificate screen from the game's statistics, lets the player save it as a JPEG, and
 * adds reward, rating and support buttons below it. The constructor derives every size from the
 * screen width and creates a FlareRenderer. build() must be called afterwards: it lays out tables
 * inside game.bottomStack, fills a PlayerCard, records stage-space icon centers and makes the
 * renderer game.musicPlayer. The save button reads the canvas area back from the framebuffer with
 * capturePixmap, writes it with writePixmap for the current platform, and reports the outcome
 * through showSaved or showSaveError. Both popups block touches on the root group's visible actors
 * and pause music until OK is pressed.
 */
package unnamed;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

/**
 * Holds layout sizes derived once from the screen width, plus the game screen it draws into; no
 * widget exists until build() runs.
 */
public class CertificateDialog {

    /**
     * Root of the certificate layout; build() adds it to game.bottomStack and also stores it as
     * game.placeholderTable.
     */
    public Table rootTable;
    /**
     * Stage-coordinate centers of the card's icons, set in build() once the card exists and null
     * before that.
     */
    public Vector2 imageCenter;
    public Table canvasTable;
    public Vector2 scoreCenter;
    public Vector2 dateCenter;
    public Vector2 nameCenter;
    public Vector2 regionCenter;
    public Vector2 levelCenter;
    public int rightEdge;

    /**
     * Field initializers run before the constructor body, so these hold the screen size by the
     * time the sizes below are derived from them.
     */
    public int screenWidth = Gdx.graphics.getWidth();
    public int screenHeight = Gdx.graphics.getHeight();

    /**
     * certHeight is certWidth divided by 0.8, so the certificate is taller than it is wide by a
     * factor of 1.25.
     */
    public int certWidth;
    public int certHeight;
    public final int margin;
    public final int headerWidth;
    public final int tinyPad;
    public final int padding;
    public final int smallPad;
    public final int buttonHeight;
    public final int borderWidth;

    public final GameScreen2 game;
    public Skin skin;
    public String playerName;
    public FlareRenderer controller;

    public CertificateDialog(GameScreen2 game) {
        // Example for a screen 1080 pixels wide: certWidth 756, certHeight 945, margin 108,
        // headerWidth 464, tinyPad 9, padding 45, smallPad 22, buttonHeight 54 and borderWidth 32;
        // the int casts and integer divisions truncate.
        certWidth = (int) (screenWidth * 0.7f);
        certHeight = (int) (certWidth / 0.8f);
        margin = (int) (screenWidth * 0.1f);
        headerWidth = (int) (screenWidth * 0.43f);
        tinyPad = screenWidth / 120;
        padding = screenWidth / 24;
        smallPad = screenWidth / 48;
        buttonHeight = screenWidth / 20;
        borderWidth = (int) (screenWidth * 0.03f);

        this.game = game;
        skin = game.uiContext.skin;
        // A copy taken at construction: the card and the next-game screen use this copy, while the
        // save handler reads game.playerName directly.
        playerName = game.playerName;

        // One renderer per dialog; build() hands it to the game as its musicPlayer.
        controller = new FlareRenderer(game, this, game.camera);
    }

    /**
     * Each call creates a new rootTable and adds it to game.bottomStack, so it must follow the
     * constructor and rebuilds the whole layout from the game's current fields.
     */
    public void build() {

        rootTable = new Table(skin);
        game.bottomStack.addActor(rootTable);
        game.placeholderTable = rootTable;

        rootTable.setBackground("medium");
        // Rows stack from the top; the expanding empty cell added last takes up the remaining
        // height.
        rootTable.top();

        Table headerTable = new Table();
        rootTable.add(headerTable).pad(smallPad);
        // The icon cell is 1.7 × buttonHeight wide (91.8 at a width of 1080), the same size as the
        // square save button.
        headerTable.add(new Label("Ц", skin, "icons-black")).width(buttonHeight * 1.7f).padRight(padding);
        headerTable.add(new Label(game.uiContext.bundle.get("certificate"), skin, "bold-soft"));
        final Button saveButton = new Button(skin, "light-gold");
        saveButton.add(new Label("Q", skin, "icons-dark"));
        headerTable.add(saveButton).padLeft(padding).height(buttonHeight * 1.7f).width(buttonHeight * 1.7f);

        saveButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                GameAssets2.SoundBank sounds = game.uiContext.sounds;
                sounds.applyVolume(sounds.clickSound);
                if (game.saveData.vibrationEnabled) Gdx.input.vibrate(75);

                // The capture origin is canvasTable's lower-left corner in stage coordinates. The
                // size equals the canvas cell set below (818 × 1007 at a width of 1080), so the
                // image covers both the frame and the certificate. The Y flip is needed because
                // framebuffer rows are read bottom-up, while Pixmap rows run top-down.
                Vector2 globalCoords = canvasTable.localToStageCoordinates(new Vector2(0, 0));
                int x = (int) (globalCoords).x;
                int y = (int) (globalCoords).y;
                Pixmap pixmap = capturePixmap(x, y, certWidth + smallPad * 2 + tinyPad * 2, certHeight + smallPad * 2 + tinyPad * 2, true);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd_HHmmss");
                // The timestamp has one-second resolution, so two saves within the same second
                // produce the same name, and the delete below lets the second save replace the
                // first.
                String fileName = "GeoCert." + game.playerName + "_" + dateFormat.format(new Date()) + ".jpg";
                // outputDirectory is joined with no separator, so it must already end with one.
                FileHandle fileHandle = Gdx.files.absolute(game.game.outputDirectory + fileName);
                // Any exception from the delete or the write is printed and turned into the error
                // popup; on success the popup shows the file name.
                try {
                    if (fileHandle.exists()) fileHandle.delete();
                    writePixmap(fileHandle, pixmap);

                    showSaved(fileName);
                } catch (Exception e) {
                    e.printStackTrace();
                    showSaveError();
                } finally {
                    // The captured pixmap is disposed whether or not the write succeeded.
                    pixmap.dispose();
                }
            }
        });

        rootTable.row();
        canvasTable = new Table();
        canvasTable.setBackground(skin.getDrawable("canvas"));
        // certWidth plus smallPad and tinyPad on each side, which matches the certPane padding and
        // card padding inside, so the card gets exactly certWidth × certHeight.
        rootTable.add(canvasTable).width(certWidth + smallPad * 2 + tinyPad * 2).height(certHeight + smallPad * 2 + tinyPad * 2);
        Table certPane = new Table();
        certPane.setBackground(skin.getDrawable("royal"));
        canvasTable.add(certPane).pad(smallPad);
        // Runs before any of the game's statistics fields below are read into the card and labels.
        game.loadStatistics();
        TextureAtlas.AtlasRegion flagRegion;
        // The code "blr", in any letter case, maps to the atlas region "blr_"; every other code is
        // looked up exactly as stored.
        if (game.countryCode.equalsIgnoreCase("blr")) {
            flagRegion = game.uiContext.worldFlagsAtlas.findRegion("blr_");
        } else {
            flagRegion = game.uiContext.worldFlagsAtlas.findRegion(game.countryCode);
        }
        PlayerCard card = new PlayerCard(game.uiContext, playerName, flagRegion, game.score, game.points);
        certPane.add(card).width(certWidth).height(certHeight).pad(tinyPad);

        // The avatar is stretched to fill the card's stack. After the two toBack calls the shine
        // image is the bottom layer and the avatar sits just above it, under the rest of the
        // stack.
        final Image avatar = new Image(game.uiContext.avatarTexture);
        avatar.setScaling(Scaling.stretch);
        card.stack.add(avatar);
        avatar.toBack();
        card.shineImage.toBack();

        // The sight count is shortened through formatCountShort, while the other counts are shown
        // as plain decimals.
        card.stickerLabel.setText(UiConstants.formatCountShort(game.sightCount));
        card.healthLabel.setText("" + game.visitedCount);
        card.statLabelB.setText("" + game.sightsCreatedCount);
        card.statLabelC.setText("" + game.photoAuthorCount);
        card.statLabelD.setText("" + game.coordAuthorCount);

        game.stage.clearBackgrounds();

        // rightEdge is the cyan icon's current width minus tinyPad; the centers below are the
        // midpoints of each icon, or of iconTable, converted to stage space.
        rightEdge = (int) (card.cyanIcon.getWidth() - tinyPad);
        imageCenter = card.cyanIcon.localToStageCoordinates(new Vector2(card.cyanIcon.getWidth() / 2, card.cyanIcon.getHeight() / 2));
        scoreCenter = card.greenIcon.localToStageCoordinates(new Vector2(card.greenIcon.getWidth() / 2, card.greenIcon.getHeight() / 2));
        dateCenter = card.purpleIcon.localToStageCoordinates(new Vector2(card.purpleIcon.getWidth() / 2, card.purpleIcon.getHeight() / 2));
        nameCenter = card.redIcon.localToStageCoordinates(new Vector2(card.redIcon.getWidth() / 2, card.redIcon.getHeight() / 2));
        regionCenter = card.iconTable.localToStageCoordinates(new Vector2(card.iconTable.getWidth() / 2, card.iconTable.getHeight() / 2));
        levelCenter = card.yellowIcon.localToStageCoordinates(new Vector2(card.yellowIcon.getWidth() / 2, card.yellowIcon.getHeight() / 2));

        rootTable.row();
        // An empty spacer row of height padding separates the certificate from the buttons.
        rootTable.add().height(padding);
        rootTable.row();

        // The action button depends on comparing card.level with UiConstants.targetFps. Below that
        // value a reward button is shown that only gives feedback; otherwise a button that starts
        // GameScreen12 is shown.
        if (card.level < UiConstants.targetFps) {
            final Label rewardIcon = new Label("Ь", skin, "icons-dark");
            final Button rewardButton = new Button(skin, "light-gold");
            rewardButton.add(rewardIcon).padRight(padding);
            rewardButton.add(new Label(game.uiContext.bundle.get("reward"), skin, "small-gold"));
            // The stack overlays an icon label and the targetFps number in one cell, 17% by 18% of
            // certWidth (128.52 × 136.08 at a width of 1080).
            Stack logoStack = new Stack();
            rewardButton.add(logoStack).width(certWidth * 0.17f).height(certWidth * 0.18f);

            Table bc = new Table();
            bc.add(new Label("Л", skin, "icons-soft-tr"));
            logoStack.add(bc);
            Table rc = new Table();
            rc.add(new Label("" + UiConstants.targetFps, skin, "small-soft-tr"));
            logoStack.add(rc);

            rootTable.add(rewardButton).width(certWidth + smallPad * 2 + tinyPad * 2)
                    .height(buttonHeight * 2.2f).fill();

            // Plays the fail sound, vibrates for 300 ms if vibration is enabled, and blinks the
            // card's level table and the reward icon; no game state changes.
            rewardButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    GameAssets2.SoundBank sounds = game.uiContext.sounds;
                    sounds.applyVolume(sounds.failSound);
                    if (game.saveData.vibrationEnabled)
                        Gdx.input.vibrate(300);
                    card.levelTable.addAction(BlinkActions.createAction(BlinkActions.BlinkType.APPEAR_FAST_BLINK));
                    rewardIcon.addAction(BlinkActions.createAction(BlinkActions.BlinkType.APPEAR_FAST_BLINK));
                }
            });

        } else {
            Button nextGameButton = new Button(skin, "gold-light");
            nextGameButton.add(new Label("Х", skin, "icons-medium")).padRight(padding);
            nextGameButton.add(new Label(game.uiContext.bundle.get("reward_mode"), skin, "small-medium"));
            rootTable.add(nextGameButton).width(certWidth + smallPad * 2 + tinyPad * 2)
                    .height(buttonHeight * 2.2f).fill();

            nextGameButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    GameAssets2.SoundBank sounds = game.uiContext.sounds;
                    sounds.applyVolume(sounds.startSound);
                    if (game.saveData.vibrationEnabled) Gdx.input.vibrate(75);
                    // Replaces the current screen with a new GameScreen12 for the same player name
                    // and country code.
                    game.game.setScreen(new GameScreen12(game.game, playerName, game.countryCode));
                }
            });
        }

        rootTable.row();

        Button standWithUkraineButton = new Button(skin, "light-gold");
        // The gap between the two labels is half the default font's line height, so it scales with
        // the font rather than with the screen.
        standWithUkraineButton.add(new Label("#StandWith", skin, "default-cyan")).padRight(game.uiContext.fonts.defaultFont.getLineHeight() * 0.5f);
        standWithUkraineButton.add(new Label("Ukraine", skin, "default-yellow"));
        // The button is added only on screens taller than 1.78 × their width. On 1080 × 2400
        // (2.22) all three optional buttons appear; on 1080 × 1920 (1.777…) this one is left out,
        // while the two below still appear.
        if ((screenHeight * 1.0f / screenWidth) > 1.78)
            rootTable.add(standWithUkraineButton).width(certWidth + smallPad * 2 + tinyPad * 2)
                    .height(buttonHeight * 1.8f).fill().padTop(tinyPad);
        // The listener is attached even when the button is not added to the table, so it only
        // fires on screens tall enough to show the button.
        standWithUkraineButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                GameAssets2.SoundBank sounds = game.uiContext.sounds;
                sounds.applyVolume(sounds.clickSound);
                if (game.saveData.vibrationEnabled) Gdx.input.vibrate(75);
                game.showNoWarDialog();
            }
        });

        rootTable.row();
        rootTable.row();

        Button standWithUkraineButton1 = new Button(skin, "light-gold");
        Label x;
        // A rateTime of zero or more shows the icon and the rate_app text; a negative rateTime
        // shows only the rate_feedback text.
        if (game.saveData.rateTime >= 0) {
            standWithUkraineButton1.add(new Label("33333", skin, "icons-medium")).padRight(smallPad);
            x = new Label(game.uiContext.bundle.get("rate_app"), skin, "small-semi-shine");
        } else
            x = new Label(game.uiContext.bundle.get("rate_feedback"), skin, "small-semi-shine");
        standWithUkraineButton1.add(x);
        // Shown when the height-to-width ratio exceeds 1.68; at 1080 × 1800 (1.667) it is left
        // out, and only the support button remains.
        if ((screenHeight * 1.0f / screenWidth) > 1.68)
            rootTable.add(standWithUkraineButton1).width(certWidth + smallPad * 2 + tinyPad * 2)
                    .height(buttonHeight * 1.8f).fill().padTop(tinyPad);

        standWithUkraineButton1.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                GameAssets2.SoundBank sounds = game.uiContext.sounds;
                sounds.applyVolume(sounds.clickSound);
                if (game.saveData.vibrationEnabled) Gdx.input.vibrate(75);

                // After the store page opens, rateTime is set to -1 and saved, so later builds
                // show the feedback text without the icon.
                game.game.resultListener.openStorePage();
                game.saveData.rateTime = -1;
                game.saveData.save();
            }
        });

        rootTable.row();

        Button standWithUkraineButton0 = new Button(skin, "light-gold");
        TextureRegion flagRegion0 = game.uiContext.tinyFlagsAtlas.findRegion("ukr");
        // The flag keeps its aspect ratio at buttonHeight tall; for example a 30 × 20 region gives
        // a ratio of 1.5 and a width of 81 when buttonHeight is 54.
        float ratio = (float) flagRegion0.getRegionWidth() / flagRegion0.getRegionHeight();
        standWithUkraineButton0.add(new Image(flagRegion0)).height(buttonHeight).width(buttonHeight * ratio).padRight(smallPad);
        standWithUkraineButton0.add(new Label(game.uiContext.bundle.get("support_developer"), skin, "small-semi-shine"));
        // The lowest threshold (1.57), so on a screen 1.5 times taller than wide none of the three
        // optional buttons is added.
        if ((screenHeight * 1.0f / screenWidth) > 1.57)
            rootTable.add(standWithUkraineButton0).width(certWidth + smallPad * 2 + tinyPad * 2)
                    .height(buttonHeight * 1.8f).fill().padTop(tinyPad);
        standWithUkraineButton0.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                GameAssets2.SoundBank sounds = game.uiContext.sounds;
                sounds.applyVolume(sounds.clickSound);
                if (game.saveData.vibrationEnabled) Gdx.input.vibrate(75);
                game.showShop();
            }
        });

        rootTable.row();

        // Soaks up the leftover height so that, together with top(), every row above stays packed
        // at the top.
        rootTable.add().expandY();

        // From here on game.musicPlayer is this dialog's renderer; the popups pause and restore
        // game.musicPlayer.
        game.musicPlayer = controller;
        controller.updateUniforms();

        // Asks for a new frame, so the new layout is drawn even when rendering is not continuous.
        Gdx.graphics.requestRendering();

    }

    /**
     * Reads a w × h block at (x, y) from the current framebuffer into a new Pixmap that the caller
     * must dispose. With isFlipY the rows are reversed through a temporary array sized at four
     * bytes per pixel: for h = 3, destination row 0 takes source row 2 and row 2 takes source row
     * 0.
     */
    public final Pixmap capturePixmap(int x, int y, int w, int h, boolean isFlipY) {

        Pixmap pixmap = Pixmap.createFromFrameBuffer(x, y, w, h);
        if (isFlipY) {
            // reverse the row order of the captured pixels
            ByteBuffer pixels = pixmap.getPixels();
            byte[] lines = new byte[w * h * 4];
            int numBytes = w * 4;
            for (int i = 0; i < h; i++) {
                pixels.position((h - i - 1) * numBytes);
                pixels.get(lines, i * numBytes, numBytes);
            }
            // clear() resets the position to zero before put writes the reversed rows over the
            // originals, and again afterwards so later readers start at the first byte.
            pixels.clear();
            pixels.put(lines);
            pixels.clear();
        }
        return pixmap;

    }

    /**
     * Plays the fail sound, vibrates for 300 ms if enabled, and opens a modal popup naming the
     * output directory.
     */
    public void showSaveError() {

        GameAssets2.SoundBank sounds = game.uiContext.sounds;
        sounds.applyVolume(sounds.failSound);
        if (game.saveData.vibrationEnabled) Gdx.input.vibrate(300);

        // Music is paused only when the game has no current screen and a music player exists; the
        // earlier state is kept in game.wasMusicPlaying for the OK handler.
        if (game.game.currentScreen == null && game.musicPlayer != null) {
            game.wasMusicPlaying = game.musicPlayer.saveState();
            game.musicPlayer.pause();
        }

        // Visible actors are disabled before the popup is added, so the popup itself stays
        // touchable.
        for (Actor actor : game.rootGroup.getChildren()) {
            if (actor.isVisible())
                actor.setTouchable(Touchable.disabled);
        }

        game.popupTable = new Table();
        game.popupTable.setBackground(game.uiContext.skin.getDrawable("shadow"));

        game.popupTable.setFillParent(true);
        game.rootGroup.addActor(game.popupTable);
        Table table = new Table();
        // The dialog spans the screen width less padding on each side, on a shadow backdrop that
        // fills the parent.
        game.popupTable.add(table).width(screenWidth - padding * 2).fill();
        table.setBackground(game.uiContext.skin.getDrawable("medium"));
        table.pad(padding);

        table.add(new Label(game.uiContext.bundle.get("saved_in_error"), game.uiContext.skin, "small-red")).padBottom(smallPad).height(buttonHeight);
        table.row();
        table.add(new Label(game.game.outputDirectory, game.uiContext.skin, "default-cyan")).padBottom(padding).height(buttonHeight);
        table.row();

        Button home_button = new TextButton(game.uiContext.bundle.get("OK"), game.uiContext.skin, "lighter-small");
        home_button.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                GameAssets2.SoundBank sounds = game.uiContext.sounds;
                sounds.applyVolume(sounds.clickSound);
                if (game.saveData.vibrationEnabled) Gdx.input.vibrate(75);

                // The same condition as on opening is checked again. Then the popup is removed and
                // every child that is visible at that moment becomes touchable again.
                if (game.game.currentScreen == null && game.musicPlayer != null) {
                    game.musicPlayer.restoreState(game.wasMusicPlaying);
                }
                game.rootGroup.removeActor(game.popupTable);
                game.popupTable = null;

                for (Actor child : game.rootGroup.getChildren()) {
                    if (child.isVisible())
                        child.setTouchable(Touchable.enabled);
                }
            }
        });
        table.row();
        table.add(home_button).height(buttonHeight * 2).expandX().fill();
    }

    /**
     * The same blocking popup as showSaveError, but with the success sound and no vibration. The
     * save handler passes only the file name, which appears in gold above the saved-in text and
     * the directory.
     */
    public void showSaved(String path) {

        GameAssets2.SoundBank sounds = game.uiContext.sounds;
        sounds.applyVolume(sounds.rightSound);

        if (game.game.currentScreen == null && game.musicPlayer != null) {
            game.wasMusicPlaying = game.musicPlayer.saveState();
            game.musicPlayer.pause();
        }

        for (Actor actor : game.rootGroup.getChildren()) {
            if (actor.isVisible())
                actor.setTouchable(Touchable.disabled);
        }

        game.popupTable = new Table();
        game.popupTable.setBackground(game.uiContext.skin.getDrawable("shadow"));

        game.popupTable.setFillParent(true);
        game.rootGroup.addActor(game.popupTable);
        Table table = new Table();
        game.popupTable.add(table).width(screenWidth - padding * 2).fill();
        table.setBackground(game.uiContext.skin.getDrawable("medium"));
        table.pad(padding);

        table.add(new Label(path, game.uiContext.skin, "sticker-gold")).padBottom(smallPad).height(buttonHeight);
        table.row();
        table.add(new Label(game.uiContext.bundle.get("saved_in"), game.uiContext.skin, "small-semi-shine")).padBottom(smallPad).height(buttonHeight);
        table.row();
        table.add(new Label(game.game.outputDirectory, game.uiContext.skin, "default-cyan")).padBottom(padding).height(buttonHeight);
        table.row();

        Button home_button = new TextButton(game.uiContext.bundle.get("OK"), game.uiContext.skin, "lighter-small");
        home_button.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                GameAssets2.SoundBank sounds = game.uiContext.sounds;
                sounds.applyVolume(sounds.clickSound);
                if (game.saveData.vibrationEnabled) Gdx.input.vibrate(75);

                if (game.game.currentScreen == null && game.musicPlayer != null) {
                    game.musicPlayer.restoreState(game.wasMusicPlaying);
                }
                game.rootGroup.removeActor(game.popupTable);
                game.popupTable = null;

                for (Actor child : game.rootGroup.getChildren()) {
                    if (child.isVisible())
                        child.setTouchable(Touchable.enabled);
                }
            }
        });
        table.row();
        table.add(home_button).height(buttonHeight * 2).expandX().fill();

    }

    /**
     * Encodes the pixmap by platform. Android uses the game's pixmapEncoder, desktop converts it
     * to an AWT image and writes a JPEG through ImageIO, and other application types return
     * without writing anything.
     */
    public void writePixmap(FileHandle fileHandle, Pixmap pixmap) throws IOException {

        switch (Gdx.app.getType()) {
            case Android: {
                // write(false) truncates instead of appending. The stream is closed even if
                // encoding throws, and any IOException reaches the caller.
                OutputStream fos = fileHandle.write(false);
                try {
                    game.game.pixmapEncoder.encode(fos, pixmap);
                    fos.flush();
                } finally {
                    fos.close();
                }
                break;
            }
            case Desktop:
                int width = pixmap.getWidth();
                int height = pixmap.getHeight();

                // TYPE_INT_RGB stores no alpha, so only the three color channels are packed into
                // each int.
                BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                int[] colors = new int[width * height];

                for (int row = 0; row < height; row++) {
                    for (int col = 0; col < width; col++) {
                        int pixel = pixmap.getPixel(col, row);
                        // RGBA8888 to packed RGB
                        colors[row * width + col] = ((pixel & 0x0000ff00) >>> 8) | ((pixel & 0xff000000) >>> 24 << 16) | ((pixel & 0x00ff0000) >>> 16 << 8);
                    }
                }

                // A scansize of width matches the row-major layout of colors, where index row ×
                // width + col holds each pixel.
                image.setRGB(0, 0, width, height, colors, 0, width);

                ImageIO.write(image, "jpg", fileHandle.file());

                break;
            default:
                break;
        }
    }
}
