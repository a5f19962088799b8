/*
 * Builds a full-screen scene2d table that frames a preview widget with dark padding, an upper bar
 * (back and retry) and a lower bar (zoom panel and save), then runs a capture flow through
 * ScreenState inside render(). Construction stores the collaborators and calls buildLayout, which
 * also calls show() and sets up the CameraPreview. render() waits in prepare until the renderer
 * has a frame, stays in preview while zoom works, moves from focusing to readyToScreenshot when
 * the renderer reports done, and in makeScreenShot reads the preview pixels and hands them to the
 * Navigator. Buttons slide in and out by rowHeight through timed actions and are re-enabled only
 * when a slide ends.
 */
package unnamed;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;

import java.nio.ByteBuffer;

/**
 * Dialog that shows a preview area, lets the user zoom and focus it,
 * and captures the preview area as a screenshot.
 *
 * The dialog flow is driven by a small state machine.
 */
public class ScreenshotDialog extends Table implements Screen{


    /**
     * Back button. Used to close dialog
     */
    public Button backButton;


    /**
     * Center button of the zoom panel.
     * Starts focusing the preview
     */
    public Button zoomInButton;

    public Button retryButton;
    public Button saveButton;

    /**
     * Zoom control panel with buttons.
     * The panel is hidden while focusing
     */
    public Table zoomPanel;


    /**
     * Field initializers run before the constructor body, so GameHolder.screenInfo must already be
     * set when a dialog is created.
     */
    public int screenWidth = GameHolder.screenInfo.getWidth();
    public int screenHeight = GameHolder.screenInfo.getHeight();

    /**
     * All sizes scale with screen width using integer division; for a 1200 px screen this gives
     * bigPadding 10, padding 50, smallPadding 25 and unit 70.
     */
    public final int bigPadding = (int) (screenWidth / 120);
    public final int padding = (int) (screenWidth / 24);
    public final int smallPadding = (int) (screenWidth / 48);
    public final int unit = (int) (screenWidth / 17);

    /**
     * With the 1200 px example the preview is 960 wide and 960 / 1.5 = 640 high.
     */
    public int previewWidth = (int)(screenWidth * 0.8f);
    public int previewHeight = (int)(previewWidth / 1.5f);


    /**
     * Capture and renderer size: the preview minus its margins, 960 - 50 = 910 by 640 - 25 - 100 =
     * 515 in the example.
     */
    public int innerWidth = previewWidth - smallPadding * 2;
    public int innerHeight = previewHeight - smallPadding - padding * 2;

    /**
     * Height of each button bar and also the distance every slide animation moves a button, 210 in
     * the example.
     */
    public float rowHeight = unit * 3f;

    public final int buttonSpacing = (int) (unit * 1.6f);

    /**
     * Changed only by the zoom buttons, which keep it at 1 or above and stop raising it once
     * another step would reach 4.
     */
    public float zoomLevel = 1f;
    public float zoomStep = 0.1f;


    /**
     * Current state of the dialog.
     */
    public ScreenState state = ScreenState.prepare;

    /**
     * States of the screenshot flow.
     */
    public enum ScreenState {

        prepare,
        preview,

        focusing,
        readyToScreenshot,

        makeScreenShot,
    }

    /**
     * Sight shown in the preview.
     */
    public SightRecord config;


    /**
     * Application context.
     */
    public GameScreen2 appContext ;

    /**
     * Navigator that receives the captured image.
     */
    public Navigator navigator;


    /**
     * Renderer that prepares the preview frame.
     */
    final public CameraPreview screenshotTaker;

    /**
     * UI assets, sounds and texts.
     */
    public GameAssets2 screenManager;
    /**
     * Skin is responsible for providing the same visual style across whole ui.
      */
    public Skin skin;


    /**
     * Stack holding this dialog.
     */
    public Stack stack;


    /**
     * Preview area that is captured.
     */
    public PreviewWidget preview ;


    /**
     * Screen that is shown again,
     * when this dialog is closed
     */
    public Screen parentListener;


    /**
     * Upon closing this dialog, the
     * parentListener.show() is called.
     * This should make the parent active again
     *
     * @param navigator receives the captured image
     * @param config sight model
     */
    public ScreenshotDialog(GameScreen2 appContext, Navigator navigator, SightRecord config , Stack stack, Screen parentListener) {


        state = ScreenState.prepare;
        this.config = config;
        this.appContext = appContext;
        this.navigator = navigator;
        // May be null; the setup and shutdown paths check for that before touching it.
        screenshotTaker = appContext.game.screenshotRenderer;
        screenManager = appContext.uiContext;
        skin= screenManager.skin;

        this.stack = stack;
        this.parentListener = parentListener;

        // Must come last, since the layout and its listeners read skin, screenManager, config and
        // screenshotTaker set above.
        buildLayout();
    }


    public final void takeScreenshotAndExit (){
        // Stage position of the image's lower-left corner, used as the origin of the frame buffer
        // read.
        Vector2 pv = preview.imageActor.localToStageCoordinates(
                new Vector2(0,0));


        // capture the preview area, flipped to top-down row order
        Pixmap capturedStage = captureScreenshot(
                (int)pv.x , (int)pv.y,
                innerWidth,  innerHeight, true);

        // The pixels are read before the dialog leaves the stack; dispose then stops the renderer
        // and turns continuous rendering off, and the navigator gets the pixmap last.
        stack.removeActor(this);
        appContext.game.currentScreen = null;
        this.dispose();

        navigator.showResult(capturedStage);
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void layoutScreenshot(){
        // Resets to prepare so render() waits for a new frame, then repeats the renderer setup
        // done at the end of buildLayout.
        state = ScreenState.prepare;
        if ( screenshotTaker != null) {
            // Setup still continues after this call.
            if (!screenshotTaker.isReady()) GameHolder.preferences.exit();
            Vector2 pv = preview.imageActor.localToStageCoordinates(
                    new Vector2(innerWidth / 2 , innerHeight / 2));
            screenshotTaker.setBounds(pv, innerWidth,  innerHeight  );
            screenshotTaker.clear();
            screenshotTaker.setup();
            screenshotTaker.prepareFrame();
            this.screenshotTaker.resetState();
        }
    }

    // -----------------------------------------------------------------------
    //
    // Screen implementation
    //
    // -----------------------------------------------------------------------
    @Override
    public void update() {
        // A delta of 10 is far longer than any delay or slide used here (at most 0.8 s and 0.5 s),
        // so running button actions are pushed ahead without waiting for real time.
        appContext.stage.act(10f);
        if (state == ScreenState.readyToScreenshot){
            hideActionButtons();
            showBackButtons();
            appContext.stage.act(10f);
        } else if (state == ScreenState.focusing){
            showBackButtons();
            appContext.stage.act(10f);
        }
        // Same renderer shutdown as dispose, but continuous rendering is left on; resume() later
        // sets the renderer up again.
        if (this.screenshotTaker != null) {
            this.screenshotTaker.pause();
            this.screenshotTaker.stop();
            this.screenshotTaker.release();
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void close() {
        // Unlike takeScreenshotAndExit, this returns control to parentListener instead of clearing
        // currentScreen.
        stack.removeActor(this);
        this.dispose();
        parentListener.show();
    }


    @Override
    public void show() {
        // Registers the dialog as the current screen and draws once; continuous rendering stays on
        // until dispose turns it off.
        stack.addActor(this);
        appContext.game.currentScreen = this;
        appContext.stage.draw();
        GameHolder.screenInfo.setContinuousRendering(true);
    }



    @Override
    public void dispose() {
        if ( this.screenshotTaker != null) {
            this.screenshotTaker.pause();
            this.screenshotTaker.stop();
            this.screenshotTaker.release();
        }
        GameHolder.screenInfo.setContinuousRendering(false);
    }


    @Override
    public void render(float delta) {
        // The prepare case only polls the renderer and does not draw the stage; every later case
        // advances the renderer, acts the stage and draws it.
        switch (state) {
            case prepare:
                if ( screenshotTaker != null) {
                    if (screenshotTaker.hasFrame()) {

                        screenshotTaker.finish();
                        state = ScreenState.preview;
                    }
                }
                break;
            case preview:
                this.screenshotTaker.advance();
                appContext.stage.act(delta);
                appContext.stage.draw();
                break;
            case focusing:
                if ( !this.screenshotTaker.isDone()){
                    this.screenshotTaker.advance();
                    appContext.stage.act(delta);
                    appContext.stage.draw();
                } else {
                    // This branch runs once, because the state change below leaves focusing, so
                    // the save and retry buttons slide in only one time.
                    showSaveButtons();
                    this.screenshotTaker.advance();
                    appContext.stage.act(delta);
                    appContext.stage.draw();
                    state = ScreenState.readyToScreenshot;
                }
                break;
            case readyToScreenshot:
                this.screenshotTaker.advance();
                appContext.stage.act(delta);
                appContext.stage.draw();
                break;
            case makeScreenShot:
                // The stage is drawn before capturing so the frame buffer holds this frame's
                // preview when its pixels are read.
                this.screenshotTaker.advance();
                appContext.stage.act(delta);
                appContext.stage.draw();

                takeScreenshotAndExit();
                break;
            default: ;
                break;
        }
    }

    @Override
    public void hide() {

    }

    /**
     * Lays out a three-column table: full-width upper bar, growing spacer, padding–preview–padding
     * row, growing spacer, full-width lower bar.
     */
    public void buildLayout(){

        // upper bar with back and retry buttons
        Table upperBar = new Table();
        upperBar.setBackground(skin.getDrawable("dark"));
        // A Stack lets back and retry occupy the same cell; only the one moved into the bar is
        // visible at a time.
        Stack upperStage = new Stack();
        upperBar.add(upperStage).grow().pad(smallPadding);
        add(upperBar).colspan(3).height(rowHeight).expandX().fill();
        row();



        backButton = new TextButton(
                screenManager.bundle.get("Back"),
                skin, "more-lighter-caps-black");
        ChangeListener backButtonListener = new ChangeListener() {
            @Override
            public void changed (ChangeEvent event, Actor actor) {
                // Each button plays its sound and, if the saved setting allows, vibrates for 75 ms
                // before acting.
                GameAssets2.SoundBank soundBank = appContext.uiContext.sounds;
                soundBank.applyVolume(soundBank.clickSound);
                if (appContext.saveData.vibrationEnabled) {
                    GameHolder.input.vibrate(75);
                }

                close();
            }
        };
        backButton.addListener(backButtonListener);
        upperStage.add(backButton);


        // ---Retry button
        retryButton = new TextButton(
                screenManager.bundle.get("Try_again"),
                skin, "red-caps-dark");
        ChangeListener retryButtonListener = new ChangeListener() {
            @Override
            public void changed (ChangeEvent event, Actor actor) {
                GameAssets2.SoundBank soundBank = appContext.uiContext.sounds;
                soundBank.applyVolume(soundBank.clickSound);
                if (appContext.saveData.vibrationEnabled) {
                    GameHolder.input.vibrate(75);
                }
                // Returns to preview: the renderer finishes focusing, save and retry slide away
                // and the zoom panel and back button slide back in.
                screenshotTaker.finish();
                state = ScreenState.preview;
                hideActionButtons();
                showBackButtons();
            }
        };
        retryButton.addListener(retryButtonListener);
        upperStage.add(retryButton);




        Table topSpacer = new Table();
        topSpacer.setBackground(skin.getDrawable("dark"));
        add(topSpacer).colspan(3).grow();

        row();

        // --add side-bar paddings
        Container leftPadding  = new Container();
        leftPadding.setBackground(skin.getDrawable("dark"));
        add(leftPadding).height(previewHeight).expandX().fill();





        // Preview area
        preview = new PreviewWidget(screenManager, config.wikiTitle);
        add(preview).width(previewWidth ).height(previewHeight  );


        // --add side-bar paddings
        Container rightPadding  = new Container();
        rightPadding.setBackground(skin.getDrawable("dark"));
        add(rightPadding).height (previewHeight ).expandX().fill();



        row();

        // add the bottom spacer
        Table bottomSpacer = new Table();
        bottomSpacer.setBackground(skin.getDrawable("dark"));

        add(bottomSpacer).colspan(3).grow();

        row();

        // add the lower buttons
        Table lowerBar = new Table();
        lowerBar.setBackground(skin.getDrawable("dark"));
        Stack lowerStage = new Stack();
        lowerBar.add(lowerStage).grow().pad(smallPadding);

        // ------------------------------------CENTER BUTTONS

        add(lowerBar).colspan(3).height(rowHeight).expandX().fill();




        zoomPanel = new Table();
        TextButton zoomDownButton = new TextButton(";",  skin, "more-lighter-icons-dark");
        zoomDownButton.addListener(new ChangeListener() {
            @Override
            public void changed (ChangeEvent event, Actor actor) {
                // Lowers the zoom only while above 1 and disables this button once the level drops
                // below 1.1; from 1.3 it goes to 1.2 and setZoom(1.3, 1.2) passes the previous and
                // new level.
                if (zoomLevel >1f){
                    zoomLevel -=zoomStep;
                }
                if (zoomLevel< zoomStep + 1f){
                    zoomDownButton.setDisabled(true);
                }
                if (screenshotTaker != null) screenshotTaker.setZoom(zoomLevel + zoomStep, zoomLevel);
            }
        });
        zoomPanel.add(zoomDownButton).grow();
        // Starts disabled because zoomLevel starts at 1.
        zoomDownButton.setDisabled(true);

        // -----------------------Focus button

        zoomInButton = new TextButton(" + ",
                skin, "gold-icons-dark");

        ChangeListener zoomInButtonListener = new ChangeListener() {
            @Override
            public void changed (ChangeEvent event, Actor actor) {
                GameAssets2.SoundBank soundBank = appContext.uiContext.sounds;
                soundBank.applyVolume(soundBank.switchSound);
                if (appContext.saveData.vibrationEnabled) {
                    GameHolder.input.vibrate(75);
                }
                // startFocusing changes state only from preview with a renderer, so the controls
                // are hidden only when focusing really began; a press during prepare leaves them
                // in place.
                startFocusing();
                if (state == ScreenState.focusing) hideZoomControls();
            }
        };
        zoomInButton.addListener(zoomInButtonListener);
        zoomPanel.add(zoomInButton).grow().space(smallPadding);


        TextButton zoomUpButton = new TextButton(":",  skin, "more-lighter-icons-dark");
        zoomUpButton.addListener(new ChangeListener() {
            @Override
            public void changed (ChangeEvent event, Actor actor) {
                // Raises the zoom only while the result stays below 4; from 1.0 it goes to 1.1 and
                // setZoom(1.0, 1.1) is called, and zoom down is always re-enabled.
                if (zoomLevel + zoomStep < 4f){
                    zoomLevel +=zoomStep;
                }
                zoomDownButton.setDisabled(false);

                if (screenshotTaker != null) screenshotTaker.setZoom(zoomLevel - zoomStep, zoomLevel);
            }
        });
        zoomPanel.add(zoomUpButton).grow();


        lowerStage.add(zoomPanel);






        // ------ Save button


        // add the save button
         saveButton = new TextButton(
                screenManager.bundle.get("Save"),
                skin, "green-caps-dark");

        ChangeListener saveButtonListener = new ChangeListener() {
            @Override
            public void changed (ChangeEvent event, Actor actor) {

                GameAssets2.SoundBank soundBank = appContext.uiContext.sounds;
                soundBank.applyVolume(soundBank.clickSound);
                if (appContext.saveData.vibrationEnabled) {
                    GameHolder.input.vibrate(75);
                }
                // The capture happens on the next render() call; disabling save and retry here
                // keeps a second press from changing the state again.
                state = ScreenState.makeScreenShot;
                retryButton.setDisabled(true);
                saveButton.setDisabled(true);
            }
        };

        saveButton.addListener(saveButtonListener);
        lowerStage.add(saveButton);
        // Stays disabled until showSaveButtons finishes sliding it into the bar.
        saveButton.setDisabled(true);

        // Constructing the dialog therefore already puts it on the stack and makes it the current
        // screen.
        show();

        // Same renderer setup as layoutScreenshot, but the state is not reset here because the
        // field already starts at prepare.
        if (screenshotTaker!= null) {
            if (!screenshotTaker.isReady()) GameHolder.preferences.exit();
            Vector2 pv = preview.imageActor.localToStageCoordinates(
                    new Vector2(innerWidth / 2 , innerHeight / 2));
            screenshotTaker.setBounds(pv, innerWidth,  innerHeight  );
            screenshotTaker.clear();
            screenshotTaker.setup();
            screenshotTaker.prepareFrame();
            this.screenshotTaker.resetState();
        }
        // retry and save start outside their bars
        retryButton.moveBy(0,rowHeight);
        saveButton.moveBy(0,-rowHeight );
    }

    /**
     * Does nothing outside the preview state or without a renderer, so repeated presses cannot
     * restart focusing.
     */
    public final void startFocusing() {
        if (state == ScreenState.preview){
            if (screenshotTaker !=null){
                screenshotTaker.begin();
                state = ScreenState.focusing;
            }
        }
    }


    /**
     * Captures the given frame buffer region, optionally flipping its rows vertically.
     */
    public final Pixmap captureScreenshot(int x, int y, int width, int height, boolean shouldBeFlipped) {
        // Assumes four bytes per pixel and reorders rows in place; with height 3, output row 0
        // takes source row 2, row 1 stays, and row 2 takes source row 0.
        Pixmap pixmap = Pixmap.createFromFrameBuffer(x, y, width, height);
        if (shouldBeFlipped) {
            ByteBuffer pixels = pixmap.getPixels();
            int numBytes = width * height * 4;
            byte[] lines = new byte[numBytes];
            int numBytesPerLine = width * 4;
            for (int i = 0; i < height; i++) {
                pixels.position((height - i - 1) * numBytesPerLine);
                pixels.get(lines, i * numBytesPerLine, numBytesPerLine);
            }
            // The first clear resets position so put writes from the start; the second leaves the
            // buffer at position 0 for whoever reads the pixmap.
            pixels.clear();
            pixels.put(lines);
            pixels.clear();
        }
        return pixmap;
    }

    /**
     * Disables at once, then after 0.2 s slides save down and retry up by rowHeight, out of their
     * bars.
     */
    public final void hideActionButtons() {
        saveButton.setDisabled(true);
        saveButton.addAction(Actions.sequence(
                Actions.delay(0.2f),
                Actions.moveBy(0,-rowHeight, 0.5f, Interpolations.smooth)
        ));
        retryButton.setDisabled(true);
        retryButton.addAction(Actions.sequence(
                Actions.delay(0.2f),
                Actions.moveBy(0,rowHeight, 0.5f, Interpolations.smooth)
        ));
    }

    /**
     * Touch input is cut immediately while the zoom panel slides down and back slides up, so
     * nothing can be pressed during focusing.
     */
    public final void hideZoomControls() {
        zoomPanel.setTouchable(Touchable.disabled);
        zoomPanel.addAction(Actions.sequence(
                Actions.delay(0.2f),
                Actions.moveBy(0,-rowHeight, 0.5f, Interpolations.smooth)
        ));
        backButton.setDisabled(true);
        backButton.addAction(Actions.sequence(
                Actions.delay(0.2f),
                Actions.moveBy(0,rowHeight, 0.5f, Interpolations.smooth)
        ));
    }

    /**
     * Slides save and retry back into their bars after 0.8 s and enables each only when its own
     * move ends, so a half-visible button cannot be clicked.
     */
    public final void showSaveButtons() {
        saveButton.addAction(Actions.sequence(
                Actions.delay(0.8f),
                Actions.moveBy(0,rowHeight, 0.5f, Interpolations.smooth),
                Actions.run(new Runnable(){
                    @Override
                    public void run() {
                        saveButton.setDisabled(false);
                    }
                })
        ));
        retryButton.addAction(Actions.sequence(
                Actions.delay(0.8f),
                Actions.moveBy(0,-rowHeight, 0.5f, Interpolations.smooth),
                Actions.run(new Runnable(){
                    @Override
                    public void run() {
                        retryButton.setDisabled(false);
                    }
                })
        ));
    }

    /**
     * Reverses hideZoomControls; moves are relative, so each call must follow one earlier hide for
     * the actors to land back in their bars.
     */
    public final void showBackButtons() {
        zoomPanel.addAction(Actions.sequence(
                Actions.delay(0.8f),
                Actions.moveBy(0,rowHeight, 0.5f, Interpolations.smooth),
                Actions.run(new Runnable(){
                    @Override
                    public void run() {
                        zoomPanel.setTouchable(Touchable.enabled);
                    }
                })
        ));
        backButton.addAction(Actions.sequence(
                Actions.delay(0.8f),
                Actions.moveBy(0,-rowHeight, 0.5f, Interpolations.smooth),
                Actions.run(new Runnable(){
                    @Override
                    public void run() {
                        backButton.setDisabled(false);
                    }
                })
        ));
    }

    // unnamed.Screen's members under this dialog's own names.
    @Override
    public void showMessage(String message) {
        onMessage(message);
    }

    @Override
    public void resume() {
        layoutScreenshot();
    }

    @Override
    public void pause() {
        // Pausing shuts the renderer down through update(); resume() rebuilds it through
        // layoutScreenshot().
        update();
    }

    @Override
    public void onKeyboardShown() {
        onPause();
    }

    @Override
    public void goBack() {
        close();
    }

    @Override
    public void onKeyboardHidden() {
        hide();
    }
}
