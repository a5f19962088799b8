/*
 * Lets the user pan, pinch or wheel-zoom and rotate a photo behind a fixed crop frame, then
 * captures the framed pixels from the framebuffer. The constructor first finds coordinates, from
 * the item checker or else from the file's EXIF GPS data. Then loadPhoto builds the whole layout,
 * registers a wheel listener and a gesture panel, and pushes this table onto the shared Stack. The
 * pan, wheel and pinch handlers share the rotated image size, the scale and the edge bounds. Those
 * bounds are only meaningful after the stage has drawn once. Cropping hands a Pixmap to the
 * Navigator, while close unloads the texture and re-shows the parent screen.
 */
package unnamed;

import unnamed.TextureLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.GpsDirectory;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import com.badlogic.gdx.InputAdapter;

public class PhotoCropScreen2 extends Table implements Screen {
    /**
     * Screen size is read once, at construction, and every size below is derived from it.
     */
    public int screenWidth = GameHolder.settings.getWidth();
    public int screenHeight = GameHolder.settings.getHeight();

    /**
     * With a width of 1200 the derived sizes are: iconUnit 10, padMedium 50, padSmall 25,
     * rowHeight 70 (integer 1200/17) and iconSize 112.
     */
    public final int iconUnit = screenWidth / 120;

    public final int padMedium = screenWidth / 24;
    public final int padSmall = screenWidth / 48;

    public final int rowHeight = screenWidth / 17;
    public final int iconSize = (int) (rowHeight * 1.6f);

    // determines crop frame size
    // set frame width
    public int cropFrameWidth = (int) (screenWidth * 0.8f);
    // set frame height (approx 15:10 proportion)
    public int cropFrameHeight = (int) (cropFrameWidth / 1.5f);
    // crop size: frame size minus padding
    public int cropMinWidth = cropFrameWidth - padSmall * 2;
    public int cropMinHeight = cropFrameHeight - padSmall - padMedium * 2;

    public final int panelPadding = rowHeight * 2 + padMedium * 2;

    /**
     * photoX holds a latitude and photoY a longitude; -400 marks "no coordinates", and later
     * checks treat anything not above -200 as missing.
     */
    public double photoX;
    public double photoY;
    /**
     * Scale change per pixel of pinch-distance change; with a width of 1200 it is 1/9600, so
     * spreading the fingers by 96 px adds 0.01 to the scale.
     */
    public final float zoomSpeed = 1f / (screenWidth * 8);
    /**
     * Last pinch distance seen; a negative value means the current gesture has not reported a
     * distance yet.
     */
    public float zoomStart;
    public Stack stack;
    public Skin skin;
    public GameScreen2 context;
    public GameAssets2 services;
    public Screen parentScreen;
    public SightRecord photoInfo;
    public Label xLabel;
    public Label yLabel;
    public FileHandle photo;
    public Image photoImage;
    public Button okButton;
    // transparent actor that receives pan and zoom gestures
    public final Image touchPanel = new Image();
    public Navigator inputController;
    public PreviewWidget cropFrame;
    public InputAdapter zoomListener;
    public Texture photoTexture;
    /**
     * Edge limits for the photo, in middle-panel coordinates, computed from the crop frame after
     * the first draw; every pan and zoom clamps the photo's edges against them.
     */
    public float maxX;
    public float maxY;
    public float minX;
    public float minY;
    // image size in its current rotation
    public int imageWidth;
    public int imageHeight;

    public FieldEditorListener onSavedCallback;

    /**
     * Reads a w by h RGBA block from the framebuffer, whose origin is bottom-left. With yDown it
     * reverses the row order so that row 0 becomes the top row. For example, with h = 3, source
     * row 2 lands in row 0 and row 0 lands in row 2.
     */
    public static Pixmap createBitmap(int x, int y, int w, int h, boolean yDown) {
        Pixmap pixmap = Pixmap.createFromFrameBuffer(x, y, w, h);

        if (yDown) {
            // Flip the pixmap upside down
            ByteBuffer pixels = pixmap.getPixels();
            // Four bytes per pixel, matching the RGBA format the pixmap is read in.
            int numBytes = w * h * 4;
            byte[] lines = new byte[numBytes];
            int numBytesPerLine = w * 4;
            for (int i = 0; i < h; i++) {
                ((Buffer) pixels).position((h - i - 1) * numBytesPerLine);
                pixels.get(lines, i * numBytesPerLine, numBytesPerLine);
            }
            ((Buffer) pixels).clear();
            pixels.put(lines);
            ((Buffer) pixels).clear();
        }
        return pixmap;
    }

    /**
     * The order matters. Coordinates are resolved first because loadPhoto's footer reads photoX
     * and photoY, and loadPhoto must finish before show. Any exception during loading closes the
     * screen and reports a read error to the parent.
     */
    public PhotoCropScreen2(Stack stack, FileHandle photo, final GameScreen2 context, Screen parentScreen, SightRecord photoInfo, Navigator inputController, FieldEditorListener onSavedCallback) {
        // default value, for no GPS
        photoX = -400;
        photoY = -400;

        this.photo = photo;
        this.context = context;
        services = context.uiContext;
        skin = services.skin;
        this.parentScreen = parentScreen;
        this.photoInfo = photoInfo;
        this.inputController = inputController;
        this.cropFrame = new PreviewWidget(services, photoInfo.wikiTitle);
        this.stack = stack;
        this.onSavedCallback = onSavedCallback;

        try {
            // When the checker supplies values, a component equal to 0 is treated as absent and
            // keeps the -400 sentinel.
            ItemChecker checker = context.game.itemChecker;
            if (checker != null) {
                float[] values = checker.getValues(photo.path());

                if (values != null) {
                    if (values[0] != 0f)
                        photoX = values[0];

                    if (values [1] != 0f)
                        photoY = values[1];
                }
            }
            else {
                Metadata metadata = null;

                // A failed EXIF read is only logged and leaves the sentinel values in place.
                try {
                    metadata = ImageMetadataReader.readMetadata(photo.file());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (metadata != null) {
                    GpsDirectory gpsDirectory = metadata.getFirstDirectoryOfType(GpsDirectory.class);

                    if (gpsDirectory != null  &&  gpsDirectory.getGeoLocation() != null) {
                        photoX = gpsDirectory.getGeoLocation().getLatitude();
                        photoY = gpsDirectory.getGeoLocation().getLongitude();
                    }
                }
            }

            loadPhoto();
            show();
        } catch (Exception e) {
            e.printStackTrace();
            close();
            parentScreen.showError(services.bundle.get("error_read_photo"));
        }
    }

    /**
     * Compares aspect ratios, then scales uniformly so the limiting side is 120% of the frame, and
     * centres the photo on the frame. Example: a 2000x1000 image (ratio 2) in a 960x640 frame
     * (ratio 1.5) takes the height branch, giving a scale of 640*1.2/1000 = 0.768 and an on-screen
     * size of 1536x768.
     */
    public final void fitImage() {
        float scale;

        // image is wider than the frame: fit by height, else fit by width
        if ((float) imageWidth / imageHeight > cropFrame.getWidth() / cropFrame.getHeight()) {
            scale = cropFrame.getHeight() * 1.2f / (float) imageHeight;
        }
        else {
            scale = cropFrame.getWidth() * 1.2f / imageWidth;
        }

        photoImage.setScale(scale);
        photoImage.setPosition(cropFrame.getX(Align.center), cropFrame.getY(Align.center), Align.center);
    }

    /**
     * Turns the image 90 degrees about its centre origin and swaps the stored dimensions to match.
     * Refitting afterwards discards any previous zoom and pan.
     */
    public final void rotateClockwise() {
        photoImage.rotateBy(90f);

        int tempWidth = imageWidth;

        imageWidth = imageHeight;
        imageHeight = tempWidth;

        fitImage();
    }

    @Override
    public void showError(String message) {}

    @Override
    public void onCreate() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    /**
     * Removes the wheel listener, unloads the photo texture if the asset manager still holds it,
     * detaches this table and shows the parent screen again.
     */
    @Override
    public void close() {
        context.inputHandler.removeProcessor(zoomListener);

        if (photo != null) {
            if (photo.path() != null)
                if (services.assetManager.isLoaded(photo.path())) {
                    services.assetManager.unload(photo.path());
                }
        }

        stack.removeActor(this);
        parentScreen.show();
    }

    /**
     * Attaches to the shared Stack, becomes the game's current screen and turns off continuous
     * rendering, so frames are drawn on events instead of every tick.
     */
    @Override
    public void show() {
        stack.addActor(this);
        context.game.currentScreen = this;
        GameHolder.settings.setContinuousRendering(false);
    }

    @Override
    public void dispose() {
    }

    @Override
    public void render(float delta) {
        GameHolder.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        context.stage.act(delta);
        context.stage.draw();
    }

    @Override
    public void onHide() {
    }

    /**
     * Loads the texture synchronously (finishLoading blocks), keyed by the photo's path. The same
     * key is used to unload it in close and after cropping.
     */
    public void loadPhoto() {
        // Replaces the Texture loader on the shared asset manager, which affects every later
        // Texture load made through it.
        services.assetManager.setLoader(Texture.class, new TextureLoader(new AssetKeyResolver()));
        services.assetManager.load(photo.path(), Texture.class);
        services.assetManager.finishLoading();
        photoTexture = services.assetManager.get(photo.path());
        // Linear filtering keeps the photo smooth when it is scaled far from 1.
        photoTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        photoImage = new Image(photoTexture);
        // A centred origin makes scaling and rotation pivot around the middle of the photo.
        photoImage.setOrigin(Align.center);
        imageWidth = (int) photoImage.getWidth();
        imageHeight = (int) photoImage.getHeight();

        // zoom with the mouse wheel
        zoomListener = new InputAdapter() {
            @Override
            public boolean scrolled(float amountX, float amountY) {
                // Each wheel step with positive amountY shrinks the scale by 0.02, for example
                // from 1.0 to 0.98. Returning false lets other input processors see the scroll
                // too.
                photoImage.scaleBy(-0.02f * amountY);

                // The two minimum checks run in order, and each raises the scale uniformly.
                // Example: with imageWidth 1000 and cropMinWidth 910, the scale cannot drop below
                // 0.91. The height check can only raise it further, so both minima hold
                // afterwards.
                if (imageWidth * photoImage.getScaleX() < cropMinWidth) {
                    photoImage.setScale(1f * cropMinWidth / imageWidth);
                }

                if (imageHeight * photoImage.getScaleY() < cropMinHeight) {
                    photoImage.setScale(1f * cropMinHeight / imageHeight);
                }

                // The four clamps stop the photo sliding off the frame. Its top may not fall below
                // minY, its bottom may not rise above maxY, its right edge may not pass left of
                // minX, and its left edge may not pass right of maxX.
                if (photoImage.getY(Align.center) + imageHeight * photoImage.getScaleY() / 2 < minY) {
                    photoImage.setY(minY - (float) (imageHeight * photoImage.getScaleY()) / 2, Align.center);
                }

                if (photoImage.getY(Align.center) - imageHeight * photoImage.getScaleY() / 2 > maxY) {
                    photoImage.setY(maxY + (float) (imageHeight * photoImage.getScaleY()) / 2, Align.center);
                }

                if (photoImage.getX(Align.center) + imageWidth * photoImage.getScaleX() / 2 < minX) {
                    photoImage.setX(minX - (float) (imageWidth * photoImage.getScaleX()) / 2, Align.center);
                }

                if (photoImage.getX(Align.center) - imageWidth * photoImage.getScaleX() / 2 > maxX) {
                    photoImage.setX(maxX + (float) (imageWidth * photoImage.getScaleX()) / 2, Align.center);
                }

                return false;
            }
        };

        context.inputHandler.addProcessor(zoomListener);

        // base background
        setBackground(skin.getDrawable("lighter"));

        // -------------------- TOP PANEL START --------------------

        Table topPanel = new Table();
        topPanel.setBackground(skin.getDrawable("shadow"));

        add(topPanel).expandX().fill();

        Button backButton = new Button(skin, "cyan");

        backButton
                .add(new Label("b", skin, "icons-black"))
                    .space(padSmall);

        backButton
                .add(new Label(context.uiContext.bundle.get("Back"), skin, "caps-black"));

        backButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                GameAssets2.SoundBank soundBank = context.uiContext.sounds;
                soundBank.applyVolume(soundBank.clickSound);

                if (context.saveData.vibrationEnabled) {
                    GameHolder.audio.vibrate(75);
                }

                close();
            }
        });

        // The back button takes half the screen width minus its paddings; the rotate button's
        // expandX takes the rest of the row.
        topPanel
                // leave the rest width for rotate button
                .add(backButton)
                    .width(screenWidth / 2 - padMedium - padSmall * 0.5f).height(rowHeight * 2).fill()
                .padLeft(padMedium).padTop(padMedium).padBottom(padMedium)
                    .space(padSmall);

        Button rotateButton = new Button(skin, "rotate");

        rotateButton
                .add(new Label(context.uiContext.bundle.get("Rotate"), skin, "caps-black"))
                .space(padSmall);

        rotateButton
                .add(new Label("" + ((char) 40), skin, "icons-black"));

        rotateButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                GameAssets2.SoundBank soundBank = context.uiContext.sounds;
                soundBank.applyVolume(soundBank.clickSound);

                if (context.saveData.vibrationEnabled) {
                    GameHolder.audio.vibrate(75);
                }

                rotateClockwise();
            }
        });

        topPanel
                .add(rotateButton).expandX().height(rowHeight * 2).fill()
                .padRight(padMedium).padTop(padMedium).padBottom(padMedium);

        // -------------------- TOP PANEL END --------------------

        row();

        // -------------------- MIDDLE PANEL START --------------------

        Table middlePanel = new Table();

        add(middlePanel).grow();

        // -------------------- PHOTO INFO START --------------------

        Table photoInfoPanel = new Table();

        photoInfoPanel
                .setBackground(skin.getDrawable("shadow"));

        photoInfoPanel
                .add().expandY();

        photoInfoPanel.row();

        Table countriesTable = new Table();

        // One flag per country id; the row breaks after the 8th and 16th flags, and any further
        // flags all continue on the third row.
        for (int i = 0; i < photoInfo.countryIds.size; i++) {
            Image iconImage = new Image(context.uiContext.tinyFlagsAtlas.findRegion(photoInfo.countryIds.get(i)));

            iconImage.setScaling(Scaling.fit);

            countriesTable
                    .add(iconImage).height(iconSize).width(iconSize * 1.2f).fill()
                    .space(padSmall);

            // at most 8 per line
            if (i == 7  ||  i == 15) {
                countriesTable.row();
            }
        }

        photoInfoPanel
                .add(countriesTable)
                .padBottom(padMedium);

        photoInfoPanel.row();

        Table placeTable = new Table();

        photoInfoPanel
                .add(placeTable);

        photoInfoPanel.row();

        photoInfoPanel
                .add().expandY();

        placeTable
                .add(new Label("N", skin, "icons-orange"))
                .height(rowHeight)
                .padRight(padSmall);

        if (photoInfo.city_ != null) {
            placeTable
                    .add(new Label(photoInfo.city_, skin, "default-soft"))
                    .height(rowHeight)
                    .padRight(padSmall);
        }

        // if there is a valid set of coordinates
        if (photoInfo.latitude > -200f  &&  photoInfo.longitude > -200f) {
            placeTable
                    .add(xLabel = new Label("" + String.format("%.3f", photoInfo.latitude).replace(",", "."), skin, "small-semi-shine"))
                    .height(rowHeight);

            yLabel = new Label(", " + String.format("%.3f", photoInfo.longitude).replace(",", "."), skin, "small-semi-shine");
        }
        else {
            placeTable
                    .add(xLabel = new Label("--.---", skin, "small-semi-shine"))
                    .height(rowHeight);

            yLabel = new Label(", ---.---", skin, "small-semi-shine");
        }

        placeTable
                .add(yLabel)
                .height(rowHeight);

        // Spans all three columns of the row below: left panel, crop frame and right panel.
        middlePanel
                .add(photoInfoPanel)
                .colspan(3)
                .grow();

        // -------------------- PHOTO INFO END --------------------

        middlePanel.row();

        // -------------------- LEFT PANEL START --------------------

        Table leftPanel = new Table();

        leftPanel.setBackground(skin.getDrawable("shadow"));

        // The side panels split the width left over around the fixed frame, for example (1200 -
        // 960) / 2 = 120 each.
        middlePanel
                .add(leftPanel).height(cropFrameHeight).expandX().fill();

        // -------------------- LEFT PANEL END --------------------

        // -------------------- CROP AREA START --------------------

        middlePanel
                .add(cropFrame)
                .width(cropFrameWidth).height(cropFrameHeight).fill();

        // -------------------- CROP AREA END --------------------

        // -------------------- RIGHT PANEL START --------------------

        Table rightPanel = new Table();

        rightPanel.setBackground(skin.getDrawable("shadow"));

        middlePanel
                .add(rightPanel).height(cropFrameHeight).expandX().fill();

        // -------------------- RIGHT PANEL END --------------------

        middlePanel.row();

        // -------------------- FOOTER START --------------------

        Table footerPanel = new Table();

        footerPanel.setBackground(skin.getDrawable("shadow"));

        footerPanel
                .add(new Label(context.uiContext.bundle.get("move_and_zoom"), skin, "small-orange"))
                .height(rowHeight)
                .padTop(padMedium);

        footerPanel.row();

        footerPanel
                .add().expandY();

        footerPanel.row();

        // if there are valid coordinates
        if (photoX > -200f  &&  photoY > -200f) {
            // Without localized names the user can accept the file's coordinates with an OK
            // button; otherwise they are only displayed.
            if (!photoInfo.useLocalizedNames) {
                Table coordinatesTable = new Table();

                footerPanel.add(coordinatesTable);

                coordinatesTable
                        .add(new Label(context.uiContext.bundle.get("Coordinates_from_file"), skin, "small-semi-shine"))
                        .height(rowHeight);

                coordinatesTable.row();

                Table coordinatesValue = new Table();

                coordinatesTable
                        .add(coordinatesValue)
                        .padTop(padSmall);

                coordinatesValue
                        .add(new Label("+", skin, "icons-green"))
                        .height(iconSize)
                        .padRight(padSmall);

                coordinatesValue
                        .add(new Label("" + String.format("%.3f", photoX).replace(",", "."), skin, "caps-soft"))
                        .height(iconSize);

                coordinatesValue
                        .add(new Label(", " + String.format("%.3f", photoY).replace(",", "."), skin, "caps-soft"))
                        .height(iconSize);

                okButton = new Button(skin, "green-tinted");

                okButton
                        .add(new Label(services.bundle.get("OK"), skin, "caps-black"));

                okButton.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        // Accepting hides the prompt and lets the touch panel cover the whole
                        // middle panel. It then shows the values in mint, stores them in the
                        // record (narrowed from double to float) and notifies the optional
                        // callback.
                        coordinatesTable.setVisible(false);

                        touchPanel.setBounds(0, 0, screenWidth, middlePanel.getHeight());

                        String x = String.format("%.3f", photoX).replace(",", ".");
                        xLabel.setText("" + x);
                        String y = String.format("%.3f", photoY).replace(",", ".");
                        xLabel.setColor(UiConstants.mint);
                        yLabel.setText(", " + y);
                        yLabel.setColor(UiConstants.mint);
                        photoInfo.latitude = (float) photoX;
                        photoInfo.longitude = (float) photoY;

                        if (onSavedCallback != null) {
                            onSavedCallback.call();
                        }
                    }
                });

                coordinatesValue
                        .add(okButton)
                        .height(iconSize).width(iconSize * 3).fill()
                        .padLeft(padMedium);
            }
            else {
                Table coordinatesTable = new Table();

                footerPanel.add(coordinatesTable);

                coordinatesTable
                        .add(new Label(context.uiContext.bundle.get("Coordinates_from_file"), skin, "small-semi-shine"))
                        .height(rowHeight);

                coordinatesTable.row();

                Table coordinatesValue = new Table();

                coordinatesTable
                        .add(coordinatesValue)
                        .padTop(padSmall);

                coordinatesValue
                        .add(new Label("+", skin, "icons-green"))
                        .height(iconSize)
                        .padRight(padSmall);

                coordinatesValue
                        .add(new Label("" + String.format("%.3f", photoX).replace(",", "."), skin, "caps-soft"))
                        .height(iconSize);

                coordinatesValue
                        .add(new Label(", " + String.format("%.3f", photoY).replace(",", "."), skin, "caps-soft"))
                        .height(iconSize);
            }
        }

        middlePanel
                .add(footerPanel)
                .colspan(3)
                .grow();

        middlePanel.row();

        // -------------------- FOOTER END --------------------

        middlePanel.addActor(photoImage);
        middlePanel.addActor(touchPanel);

        // -------------------- MIDDLE PANEL END --------------------

        row();

        // -------------------- BOTTOM PANEL START --------------------

        Table bottomPanel = new Table();

        bottomPanel.setBackground(skin.getDrawable("shadow"));

        add(bottomPanel).expandX().fill();

        Button cropButton = new Button(skin, "orange");

        cropButton
                .add(new Label("n", skin, "icons-black"));

        cropButton
                .add(new Label(context.uiContext.bundle.get("crop_and_save"), skin, "caps-black"))
                .space(padMedium);

        cropButton
                .add(new Label("Q", skin, "icons-black"));

        cropButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                GameAssets2.SoundBank soundBank = context.uiContext.sounds;
                soundBank.applyVolume(soundBank.clickSound);

                if (context.saveData.vibrationEnabled) {
                    GameHolder.audio.vibrate(75);
                }

                // The frame's local origin converted to stage coordinates, plus the frame's
                // offsets, gives the bottom-left corner of the capture region.
                Vector2 start = new Vector2(0, 0);

                start = cropFrame.localToStageCoordinates(start);

                start.x += cropFrame.offsetX;
                start.y += cropFrame.offsetY;

                // The stage is drawn right before the read so the framebuffer holds the current
                // photo position.
                context.stage.draw();

                Pixmap pixmap = createBitmap((int) start.x, (int) start.y, cropMinWidth, cropMinHeight, true);

                // Unlike close, this does not re-show the parent and clears currentScreen. The
                // captured Pixmap is passed on to the input controller.
                stack.removeActor(PhotoCropScreen2.this);
                context.game.currentScreen = null;
                context.inputHandler.removeProcessor(zoomListener);
                services.assetManager.unload(photo.path());
                inputController.onCropped(pixmap);
            }
        });

        bottomPanel
                .add(cropButton)
                .expandX().height(rowHeight * 2).fill()
                .pad(padMedium);

        // -------------------- BOTTOM PANEL END --------------------

        // lay out and draw so that positions are valid
        show();
        context.stage.draw();

        minY = cropFrame.getY(Align.top) - padSmall;
        maxY = cropFrame.getY(Align.bottom) + padMedium * 2;

        minX = cropFrame.getX(Align.right) - padSmall;
        maxX = cropFrame.getX(Align.left) + padSmall;

        fitImage();

        // The photo is pushed behind the panels, which draw their shadow backgrounds over it,
        // while the crop frame is drawn above it.
        middlePanel.toBack();
        photoImage.toBack();

        cropFrame.toFront();

        // With an OK button, the gesture panel starts at the button's top so the button stays
        // reachable; it widens to the full middle panel once OK is pressed.
        if (okButton != null) {
            touchPanel.setBounds(0, okButton.getY(Align.top), screenWidth, middlePanel.getHeight() - okButton.getY(Align.top));
        }
        else {
            touchPanel.setFillParent(true);
        }

        touchPanel.addListener(new ActorGestureListener() {

            @Override
            public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
                // Moves by the drag delta, then applies the same four edge clamps as the wheel
                // handler.
                photoImage.moveBy(deltaX, deltaY);

                if (photoImage.getY(Align.center) + imageHeight * photoImage.getScaleY() / 2 < minY) {
                    photoImage.setY(minY - (float) (imageHeight * photoImage.getScaleY()) / 2, Align.center);
                }

                if (photoImage.getY(Align.center) - imageHeight * photoImage.getScaleY() / 2 > maxY) {
                    photoImage.setY(maxY + (float) (imageHeight * photoImage.getScaleY()) / 2, Align.center);
                }

                if (photoImage.getX(Align.center) + imageWidth * photoImage.getScaleX() / 2 < minX) {
                    photoImage.setX(minX - (float) (imageWidth * photoImage.getScaleX()) / 2, Align.center);
                }

                if (photoImage.getX(Align.center) - imageWidth * photoImage.getScaleX() / 2 > maxX) {
                    photoImage.setX(maxX + (float) (imageWidth * photoImage.getScaleX()) / 2, Align.center);
                }
            }

            @Override
            public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Each new touch resets the pinch reference so the next zoom starts from its own
                // initial distance.
                zoomStart = -1f;
            }

            @Override
            public void zoom(InputEvent event, float initialDistance, float distance) {
                // The first zoom event of a gesture takes its reference from initialDistance.
                if (zoomStart < 0) {
                    zoomStart = initialDistance;
                }

                // Applies only the change since the last event, because zoomStart is advanced at
                // the end. Example: with zoomSpeed 1/9600, going from 300 to 396 px adds 0.01 to
                // the scale.
                photoImage.scaleBy((distance - zoomStart) * zoomSpeed);

                if (imageWidth * photoImage.getScaleX() < cropMinWidth) {
                    photoImage.setScale(1f * cropMinWidth / imageWidth);
                }

                if (imageHeight * photoImage.getScaleY() < cropMinHeight) {
                    photoImage.setScale(1f * cropMinHeight / imageHeight);
                }

                if (photoImage.getY(Align.center) + imageHeight * photoImage.getScaleY() / 2 < minY) {
                    photoImage.setY(minY - (float) (imageHeight * photoImage.getScaleY()) / 2, Align.center);
                }

                if (photoImage.getY(Align.center) - imageHeight * photoImage.getScaleY() / 2 > maxY) {
                    photoImage.setY(maxY + (float) (imageHeight * photoImage.getScaleY()) / 2, Align.center);
                }

                if (photoImage.getX(Align.center) + imageWidth * photoImage.getScaleX() / 2 < minX) {
                    photoImage.setX(minX - (float) (imageWidth * photoImage.getScaleX()) / 2, Align.center);
                }

                if (photoImage.getX(Align.center) - imageWidth * photoImage.getScaleX() / 2 > maxX) {
                    photoImage.setX(maxX + (float) (imageWidth * photoImage.getScaleX()) / 2, Align.center);
                }

                zoomStart = distance;
            }
        });
    }

    // unnamed.Screen's members under this screen's own names.
    @Override
    public void showMessage(String message) {
        // showError is empty here, so messages have no visible effect on this screen.
        showError(message);
    }

    @Override
    public void goBack() {
        // Same teardown as the Back button, without the click sound or vibration.
        close();
    }

    @Override
    public void resume() {
        onResume();
    }

    @Override
    public void pause() {
        onPause();
    }

    @Override
    public void onKeyboardShown() {
        onCreate();
    }

    @Override
    public void onKeyboardHidden() {
        onHide();
    }
}
