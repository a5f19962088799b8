/*
 * Shows a full-screen crop editor in which a loaded photo can be zoomed, panned and rotated behind
 * a fixed, roughly 4:5 frame. It then reads the framed pixels back from the screen and hands them
 * to resultCallback. initLayout loads the texture, builds the header, frame grid and footer, and
 * wires a mouse-wheel processor on appContext.inputHandler plus a pinch/pan listener on a
 * transparent overlay. Each zoom and pan path clamps the photo so its scaled bounds keep covering
 * the frame. closeScreen and the crop button both detach that processor, unload the texture and
 * remove this table from parentStack.
 */
package unnamed;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class PhotoCropScreen extends Table implements Screen {
    public int screenWidth = Gdx.graphics.getWidth();
    public int screenHeight = Gdx.graphics.getHeight();
    /**
     * Each size below is derived from the screen width read at construction. With a
     * 1080-pixel-wide screen, microSpacing is 9, smallSpacing 45, mediumSpacing 22 and rowHeight
     * 63, so headerHeight is 45*2 + 63*2 = 216.
     */
    public final int microSpacing = screenWidth / 120;
    public final int smallSpacing = screenWidth / 24;
    public final int mediumSpacing = screenWidth / 48;
    public final int rowHeight = screenWidth / 17;
    /**
     * The crop frame is 70% of the screen width and 1/0.8 times as tall, a portrait of about 4:5:
     * 756 by 945 on a 1080-pixel screen.
     */
    public final int previewWidth = (int) (screenWidth * 0.7f);
    public final int previewHeight = (int) (previewWidth / 0.8f);
    public final int headerHeight = smallSpacing * 2 + rowHeight * 2;
    public final int contentHeight = screenHeight - headerHeight * 2;
    /**
     * Scale change per pixel of pinch distance. At 1080 wide it is 1/8640, so spreading two
     * fingers 100 pixels further apart adds about 0.012 to the scale.
     */
    public final float zoomStep = 1f / (float) (screenWidth * 8);

    public Stack parentStack;
    public Screen parentScreen;
    public GameScreen2 appContext;
    public GameAssets2 session;
    public Navigator resultCallback;
    public TextureRegion inputMultiplexer;
    public Skin skin;
    public Texture photoSource;
    public Image photoImage;
    public PlayerCard cropFrame;
    public InputAdapter zoomPanListener;
    /**
     * Finger distance at the previous zoom callback. touchDown sets it to -1 so a new pinch starts
     * from its own initial distance.
     */
    public float lastZoomDistance;
    /**
     * Photo size in texture pixels as currently oriented. rotateClockwise swaps the two, and every
     * clamp multiplies them by the scale to get the on-screen bounds.
     */
    public int imageWidth, imageHeight, frameStyle;
    public String title;
    public FileHandle photoRef;

    public PhotoCropScreen(FileHandle photoRef, final GameScreen2 appContext, Stack parentStack, Screen parentScreen,
                           Navigator resultCallback, String title, TextureRegion inputMultiplexer, int frameStyle) {
        this.photoRef = photoRef;
        this.appContext = appContext;
        this.parentStack = parentStack;
        session = appContext.uiContext;
        skin = session.skin;
        this.parentScreen = parentScreen;
        this.resultCallback = resultCallback;
        this.title = title;
        this.inputMultiplexer = inputMultiplexer;
        this.frameStyle = frameStyle;

        // Any failure while loading the photo or building the layout runs closeScreen and shows a
        // localized read error on the parent screen, instead of leaving a half-built crop screen
        // attached.
        try {
            initLayout();
            show();
        } catch (Exception e) {
            e.printStackTrace();
            closeScreen();
            parentScreen.showError(session.bundle.get("error_read_photo"));
        }
    }

    @Override
    public void showError(String error) {
    }

    @Override
    public void closeScreen() {
        // The wheel processor is detached first so scroll events stop scaling a photo that is no
        // longer shown. The texture is unloaded only if the asset manager still reports it loaded,
        // which also covers a failure before loading completed.
        appContext.inputHandler.removeProcessor(zoomPanListener);
        if (photoRef != null && photoRef.path() != null && session.assetManager.isLoaded(photoRef.path())) session.assetManager.unload(photoRef.path());

        parentStack.removeActor(this);
        dispose();
        parentScreen.show();
    }

    @Override
    public void show() {
        // Makes this the game's current screen and turns off continuous rendering, so frames are
        // drawn only on request or on input events.
        parentStack.addActor(this);
        appContext.game.currentScreen = this;
        Gdx.graphics.setContinuousRendering(false);
    }

    @Override
    public void dispose() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void render(float deltaTime) {
        // Clears the colour buffer, then advances and draws the shared stage.
        Gdx.gl.glClear(16384);
        appContext.stage.act(deltaTime);
        appContext.stage.draw();
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {

    }

    public void initLayout() {
        // finishLoading blocks until the texture is ready, so the get just after it returns the
        // loaded texture. Linear filtering smooths the photo when it is scaled.
        session.assetManager.setLoader(Texture.class, new TextureLoader(new AssetKeyResolver()));
        session.assetManager.load(photoRef.path(), Texture.class);
        session.assetManager.finishLoading();
        photoSource = session.assetManager.get(photoRef.path());
        photoSource.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        photoImage = new Image(photoSource);
        // A centred origin makes scaling and the 90-degree rotation pivot about the photo's
        // middle, which the centre-based clamps rely on.
        photoImage.setOrigin(Align.center);
        imageWidth = (int) photoImage.getWidth();
        imageHeight = (int) photoImage.getHeight();

        cropFrame = new PlayerCard(appContext.uiContext, title, inputMultiplexer, frameStyle, 0);
        cropFrame.shineImage.setVisible(false);

        // Mouse-wheel zoom through the shared input handler. One notch (amountY 1) shrinks the
        // scale by 0.02, and a negative amount grows it.
        zoomPanListener = new InputAdapter() {
            @Override
            public boolean scrolled(float amountX, float amountY) {
                photoImage.scaleBy(-amountY * 0.02f);

                // Never shrink the photo below the crop frame
                if (imageWidth * photoImage.getScaleX() < previewWidth)
                    photoImage.setScale(1f * previewWidth / imageWidth);

                // Runs after the width check, so the larger of the two minimum scales wins. A
                // 1000x1000 photo in a 756x945 frame is first raised to 0.756, then to 0.945.
                if (imageHeight * photoImage.getScaleY() < previewHeight)
                    photoImage.setScale(1f * previewHeight / imageHeight);

                // Keep the crop frame covered by the photo
                if (photoImage.getY(Align.center) + imageHeight * photoImage.getScaleY() / 2f < cropFrame.getY(Align.top))
                    photoImage.setY(cropFrame.getY(Align.top) - imageHeight * photoImage.getScaleY() / 2f, Align.center);

                // Each of the four edge checks compares one scaled photo edge, measured from its
                // centre, with the matching frame edge. It slides the photo just far enough to
                // close the gap, without changing the scale.
                if (photoImage.getY(Align.center) - imageHeight * photoImage.getScaleY() / 2f > cropFrame.getY(Align.bottom))
                    photoImage.setY(cropFrame.getY(Align.bottom) + imageHeight * photoImage.getScaleY() / 2f, Align.center);

                if (photoImage.getX(Align.center) + imageWidth * photoImage.getScaleX() / 2f < cropFrame.getX(Align.right))
                    photoImage.setX(cropFrame.getX(Align.right) - imageWidth * photoImage.getScaleX() / 2f, Align.center);

                if (photoImage.getX(Align.center) - imageWidth * photoImage.getScaleX() / 2f > cropFrame.getX(Align.left))
                    photoImage.setX(cropFrame.getX(Align.left) + imageWidth * photoImage.getScaleX() / 2f, Align.center);

                // Returning false leaves the scroll event for any later processor in the handler.
                return false;
            }
        };
        appContext.inputHandler.addProcessor(zoomPanListener);

        setBackground(skin.getDrawable("lighter"));

        final Table headerTable = new Table();
        headerTable.setBackground(skin.getDrawable("shadow"));

        // The root table has three rows: this header, the content grid and the footer, with header
        // and footer both headerHeight tall.
        add(headerTable).expandX().height(headerHeight).fill();

        final Button backButton = new Button(skin, "cyan");
        backButton.add(new Label("", skin, "icons-black")).space(mediumSpacing);
        backButton.add(new Label(appContext.uiContext.bundle.get("Back"), skin, "caps-black"));
        backButton.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                appContext.uiContext.sounds.applyVolume(appContext.uiContext.sounds.clickSound);
                if (appContext.saveData.vibrationEnabled) Gdx.input.vibrate(75);

                closeScreen();
            }
        });

        // The back button takes half the screen width minus its left padding and half the gap; the
        // rotate button expands into the rest of the row.
        headerTable.add(backButton).width(screenWidth / 2 - smallSpacing - mediumSpacing * 0.5f)
                .height(rowHeight * 2).fill()
                .padLeft(smallSpacing).padTop(smallSpacing).padBottom(smallSpacing)
                .space(mediumSpacing);

        final Button rotateButton = new Button(skin, "rotate");
        rotateButton.add(new Label(appContext.uiContext.bundle.get("Rotate"), skin, "caps-black")).space(mediumSpacing);
        rotateButton.add(new Label("(", skin, "icons-black"));

        rotateButton.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                appContext.uiContext.sounds.applyVolume(appContext.uiContext.sounds.clickSound);
                if (appContext.saveData.vibrationEnabled) Gdx.input.vibrate(75);

                rotateClockwise();
            }
        });

        headerTable.add(rotateButton).expandX().height(rowHeight * 2).fill()
                .padRight(smallSpacing).padTop(smallSpacing).padBottom(smallSpacing);

        row();

        Table contentTable = new Table();
        add(contentTable).grow();

        Table titleBar = new Table();
        titleBar.setBackground(skin.getDrawable("shadow"));
        titleBar.top();
        titleBar.add(new Label(title, skin, "bold-cyan")).height(rowHeight).pad(microSpacing);

        // contentTable is a five-column grid: shadow filler, green border, crop frame, green
        // border, shadow filler. The title rows span all five columns. The green top and bottom
        // bars span the middle three, with width microSpacing*2 + previewWidth matching border +
        // frame + border.
        contentTable.add(titleBar).colspan(5).grow();
        contentTable.row();


        Container<Table> sideBar = new Container<>();
        sideBar.setBackground(skin.getDrawable("shadow"));
        contentTable.add(sideBar).expandX().height(microSpacing).fill();

        Container<Table> topBar = new Container<>();
        topBar.setBackground(skin.getDrawable("green"));
        contentTable.add(topBar).height(microSpacing).width(microSpacing * 2 + previewWidth).colspan(3).fill();

        Container<Table> sideBar2 = new Container<>();
        sideBar2.setBackground(skin.getDrawable("shadow"));
        contentTable.add(sideBar2).expandX().height(microSpacing).fill();

        contentTable.row();

        Table leftSideBar = new Table();
        leftSideBar.setBackground(skin.getDrawable("shadow"));
        contentTable.add(leftSideBar).height(previewHeight).expandX().fill();

        Container<Table> sideBorder = new Container<>();
        sideBorder.setBackground(skin.getDrawable("green"));
        contentTable.add(sideBorder).height(previewHeight).width(microSpacing).fill();

        // Fixes cropFrame at previewWidth by previewHeight, the same rectangle later read back by
        // the crop button.
        contentTable.add(cropFrame).width(previewWidth).height(previewHeight).fill();

        Container<Table> sideBorder2 = new Container<>();
        sideBorder2.setBackground(skin.getDrawable("green"));
        contentTable.add(sideBorder2).height(previewHeight).width(microSpacing).fill();

        Table rightSideBar = new Table();
        rightSideBar.setBackground(skin.getDrawable("shadow"));
        contentTable.add(rightSideBar).height(previewHeight).expandX().fill();

        contentTable.row();

        Container<Table> sideBar3 = new Container<>();
        sideBar3.setBackground(skin.getDrawable("shadow"));
        contentTable.add(sideBar3).expandX().height(microSpacing).fill();

        Container<Table> topBar2 = new Container<>();
        topBar2.setBackground(skin.getDrawable("green"));
        contentTable.add(topBar2).height(microSpacing).width(microSpacing * 2 + previewWidth).colspan(3).fill();

        Container<Table> sideBar4 = new Container<>();
        sideBar4.setBackground(skin.getDrawable("shadow"));
        contentTable.add(sideBar4).expandX().height(microSpacing).fill();

        contentTable.row();

        Table titleBarBottom = new Table();
        titleBarBottom.setBackground(skin.getDrawable("shadow"));
        titleBarBottom.bottom();
        titleBarBottom.add(new Label(appContext.uiContext.bundle.get("move_and_zoom"), skin, "small-green")).height(rowHeight).pad(microSpacing);

        contentTable.add(titleBarBottom).colspan(5).grow();
        contentTable.row();

        // photoImage is added as a free actor outside the grid cells, so only fitImageToFrame and
        // the gesture handlers set its position and scale.
        contentTable.addActor(photoImage);

        // An empty image filling contentTable catches pinch and pan gestures anywhere over the
        // content area.
        Image imageTarget = new Image();
        imageTarget.setFillParent(true);
        contentTable.addActor(imageTarget);

        imageTarget.addListener(new ActorGestureListener() {
            @Override
            public void zoom(InputEvent event, float initialDistance, float distance) {
                // zoom reports distance against the gesture's initial distance, so only the change
                // since the last callback is applied. Going from 300 to 320 pixels adds 20 *
                // zoomStep to the scale.
                if (lastZoomDistance < 0) lastZoomDistance = initialDistance;
                photoImage.scaleBy((distance - lastZoomDistance) * zoomStep);

                // Same minimum-scale and edge clamps as the wheel handler, applied after every
                // pinch step.
                if (imageWidth * photoImage.getScaleX() < previewWidth)
                    photoImage.setScale(1f * previewWidth / imageWidth);

                if (imageHeight * photoImage.getScaleY() < previewHeight)
                    photoImage.setScale(1f * previewHeight / imageHeight);

                if (photoImage.getY(Align.center) + imageHeight * photoImage.getScaleY() / 2f < cropFrame.getY(Align.top))
                    photoImage.setY(cropFrame.getY(Align.top) - imageHeight * photoImage.getScaleY() / 2f, Align.center);

                if (photoImage.getY(Align.center) - imageHeight * photoImage.getScaleY() / 2f > cropFrame.getY(Align.bottom))
                    photoImage.setY(cropFrame.getY(Align.bottom) + imageHeight * photoImage.getScaleY() / 2f, Align.center);

                if (photoImage.getX(Align.center) + imageWidth * photoImage.getScaleX() / 2f < cropFrame.getX(Align.right))
                    photoImage.setX(cropFrame.getX(Align.right) - imageWidth * photoImage.getScaleX() / 2f, Align.center);

                if (photoImage.getX(Align.center) - imageWidth * photoImage.getScaleX() / 2f > cropFrame.getX(Align.left))
                    photoImage.setX(cropFrame.getX(Align.left) + imageWidth * photoImage.getScaleX() / 2f, Align.center);

                lastZoomDistance = distance;

            }

            @Override
            public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
                // Panning leaves the scale unchanged, so only the four edge clamps are needed
                // after the move.
                photoImage.moveBy(deltaX, deltaY);
                if (photoImage.getY(Align.center) + imageHeight * photoImage.getScaleY() / 2f < cropFrame.getY(Align.top))
                    photoImage.setY(cropFrame.getY(Align.top) - imageHeight * photoImage.getScaleY() / 2f, Align.center);

                if (photoImage.getY(Align.center) - imageHeight * photoImage.getScaleY() / 2f > cropFrame.getY(Align.bottom))
                    photoImage.setY(cropFrame.getY(Align.bottom) + imageHeight * photoImage.getScaleY() / 2f, Align.center);

                if (photoImage.getX(Align.center) + imageWidth * photoImage.getScaleX() / 2f < cropFrame.getX(Align.right))
                    photoImage.setX(cropFrame.getX(Align.right) - imageWidth * photoImage.getScaleX() / 2f, Align.center);

                if (photoImage.getX(Align.center) - imageWidth * photoImage.getScaleX() / 2f > cropFrame.getX(Align.left))
                    photoImage.setX(cropFrame.getX(Align.left) + imageWidth * photoImage.getScaleX() / 2f, Align.center);
            }

            @Override
            public void touchDown(InputEvent event, float touchX, float touchY,
                                  int pointer, int button) {
                // Resets the pinch baseline so the next zoom callback uses its own initial
                // distance.
                lastZoomDistance = -1;
            }
        });

        row();

        final Table footerTable = new Table();
        footerTable.setBackground(skin.getDrawable("shadow"));
        add(footerTable).expandX().height(headerHeight).fill();

        final Button cropAndSaveButton = new Button(skin, "green");

        cropAndSaveButton.add(new Label("", skin, "icons-black"));
        cropAndSaveButton.add(new Label(appContext.uiContext.bundle.get("crop_and_save"), skin,
                "caps-black")).space(smallSpacing);
        cropAndSaveButton.add(new Label("", skin, "icons-black"));

        cropAndSaveButton.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                appContext.uiContext.sounds.applyVolume(appContext.uiContext.sounds.clickSound);
                if (appContext.saveData.vibrationEnabled) Gdx.input.vibrate(75);

                // Hide the frame overlay and read the framed area back from the screen
                Vector2 coordinates = cropFrame.localToStageCoordinates(new Vector2(0, 0));
                // Redrawing with the frame hidden leaves only the photo and surroundings in the
                // buffer that is then read.
                cropFrame.setVisible(false);
                appContext.stage.draw();
                // The frame's lower-left corner in stage coordinates is used directly as the
                // frame-buffer origin of the read.
                Pixmap bitmap = cropBitmap((int) coordinates.x, (int) coordinates.y, previewWidth, previewHeight, true);
                // Tears down as closeScreen does but does not show parentScreen. The bitmap is
                // handed to resultCallback and not disposed here.
                parentStack.removeActor(PhotoCropScreen.this);
                appContext.inputHandler.removeProcessor(zoomPanListener);
                session.assetManager.unload(photoRef.path());
                resultCallback.onCropped(bitmap);
                PhotoCropScreen.this.dispose();
            }
        });

        footerTable.add(cropAndSaveButton).expandX().height(rowHeight * 2).fill().pad(smallSpacing);

        show();

        // Drawing once with this table attached lays it out. fitImageToFrame reads the frame's
        // size and position, which are not set before layout.
        appContext.stage.draw();

        fitImageToFrame();

        // contentTable goes behind the header and footer, and photoImage behind the grid cells so
        // borders and fillers draw over its overflow. The frame is drawn above everything else in
        // its table.
        contentTable.toBack();
        photoImage.toBack();
        cropFrame.toFront();
    }

    /**
     * Reads a rectangle of the current frame buffer into a new Pixmap. With alphaChannel true the
     * rows are reordered top to bottom; otherwise they stay in the order read.
     */
    public final Pixmap cropBitmap(int startX, int startY, int targetWidth,
                                   int targetHeight, boolean alphaChannel) {
        Pixmap normalBitmap = Pixmap.createFromFrameBuffer(startX, startY, targetWidth,
                targetHeight);

        if (alphaChannel) {
            ByteBuffer bitmapPixels = normalBitmap.getPixels();

            // Sized at four bytes per pixel: a 756x945 crop is 3024 bytes a row and 2,857,680 in
            // all.
            byte[] temp = new byte[targetWidth * targetHeight * 4];

            // Reverse the row order, the frame buffer is read bottom-up
            int row = targetWidth * 4;
            // Row y of temp takes source row height-1-y. For 945 rows, temp row 0 is copied from
            // byte offset 944 * 3024.
            for (int y = 0; y < targetHeight; y++) {
                ((Buffer) bitmapPixels).position((targetHeight - y - 1) * row);
                bitmapPixels.get(temp, y * row, row);
            }
            ((Buffer) bitmapPixels).clear();
            // The clear before this put resets the position so the copy overwrites from the start.
            // The clear after leaves the Pixmap's buffer positioned at zero again.
            bitmapPixels.put(temp);
            ((Buffer) bitmapPixels).clear();
        }
        return normalBitmap;
    }


    /**
     * Compares aspect ratios (float division) so the photo's tighter dimension matches the frame,
     * then enlarges it by 20% and centres it on the frame. A 2000x1000 photo against a 756x945
     * frame is the wider, so scale = 1.2 * 945 / 1000 = 1.134, giving 2268x1134 on screen.
     */
    public final void fitImageToFrame() {
        float scale;
        if ((float) imageWidth / imageHeight > cropFrame.getWidth() / cropFrame.getHeight()) {
            scale = 1.2f * cropFrame.getHeight() / imageHeight;
        } else {
            scale = 1.2f * cropFrame.getWidth() / imageWidth;
        }
        photoImage.setScale(scale);
        photoImage.setPosition(cropFrame.getX(Align.center), cropFrame.getY(Align.center), Align.center);
    }

    /**
     * Turns the photo 90 degrees about its centred origin and swaps the stored size so the clamps
     * and the refit work on the turned bounds. The refit discards any earlier zoom and pan.
     */
    public final void rotateClockwise() {
        photoImage.rotateBy(90);
        int temp = imageWidth;
        imageWidth = imageHeight;
        imageHeight = temp;
        fitImageToFrame();
    }

    // unnamed.Screen's members under this screen's own names.
    @Override
    public void showMessage(String message) {
        showError(message);
    }

    @Override
    public void goBack() {
        closeScreen();
    }

    @Override
    public void onKeyboardShown() {
        onShow();
    }

    @Override
    public void onKeyboardHidden() {
        onHide();
    }
}
