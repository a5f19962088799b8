/*
 * Scene2d table that drives a CameraPreview through preview, focus and capture steps around a
 * framed PlayerCard, then passes the captured pixels to a Navigator. buildLayout shows the panel,
 * builds a top bar with back and retry, the framed card and a bottom bar with add and save, and
 * starts the renderer taken from host.game. update, reached through render each frame, runs the
 * ScreenState machine. Prepare waits until the renderer can preview, add moves preview to
 * focusing, a settled renderer reveals save and retry, and save leads to one capture.
 * captureScreenshot reads the card's rectangle from the framebuffer, flips it and calls
 * router.display, whereas back closes the panel and shows parentScreen again.
 */
package unnamed;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

public class ScreenshotPanel extends Table implements hf {
    public GameScreen2 host;
    /**
     * Starts at prepare and onResume resets it there; update, startFocusing and the retry and save
     * listeners move it on.
     */
    public ScreenState state = ScreenState.prepare;
    public PlayerCard previewView;
    public Button backButton;
    public Button retryButton;
    public Button saveButton;
    public Button addButton;
    public Stack overlay;
    public hf parentScreen;
    public Navigator router;
    /**
     * Taken from host.game.renderer and possibly null; when null, buildLayout closes the panel
     * straight away.
     */
    public final CameraPreview screenshotRenderer;
    public int screenWidth = Gdx.graphics.getWidth();
    public int screenHeight = Gdx.graphics.getHeight();
    public String title;
    public TextureRegion dataSource;
    public int slotIndex;
    public Skin skin;
    public GameAssets2 resources;
    /**
     * With a 1080-pixel width: smallGap 9, gap 45, innerGap 22, rowHeight 63, previewWidth 756 and
     * previewHeight (int)(756/0.8) = 945.
     */
    public final int smallGap = screenWidth / 120;
    public final int gap = screenWidth/ 24;
    public final int innerGap = screenWidth / 48;
    public final int rowHeight = screenWidth / 17;
    public final int previewWidth = (int) (screenWidth*0.7f);
    public final int previewHeight = (int) (previewWidth/0.8f);

    @Override
    public void handleInput(String input) {

    }

    public enum ScreenState {
        prepare, preview, focusing, readyToScreenshot, makeScreenShot;

        public static ScreenState[] allStates() {
            // Returns a new array on every call, with the five states in declaration order.
            return new ScreenState[]{prepare, preview, focusing, readyToScreenshot, makeScreenShot};
        }
    }

    @Override
    public void onBack() {

    }

    public ScreenshotPanel(GameScreen2 host, Stack dest, Navigator router, String title, TextureRegion dataSource, int slotIndex, hf previous) {
        this.host = host;
        overlay = dest;
        parentScreen = previous;
        this.router = router;
        this.screenshotRenderer = host.game.renderer;
        resources = host.uiContext;
        skin = resources.skin;
        this.title = title;
        this.dataSource = dataSource;
        this.slotIndex = slotIndex;
        // Runs last because it reads skin, resources, title, dataSource and slotIndex, and its
        // onShow call needs overlay and host.
        buildLayout();
    }

    @Override
    public void onResume() {
        // State returns to prepare, so update waits for canPreview again before previewing.
        state = ScreenState.prepare;
        if (screenshotRenderer != null) {
            // Exits the application when the renderer is neither idle nor rendering.
            if (!screenshotRenderer.isIdle() && !screenshotRenderer.isRendering())
                Gdx.app.exit();
            // Integer halves give the card's centre, e.g. (378,472) for a 756×945 card, converted
            // to stage coordinates.
            Vector2 screenPos = previewView.localToStageCoordinates(new Vector2(previewWidth/2, previewHeight/2));
            // The renderer is driven in a fixed sequence, begin, capture, render, flush, end,
            // identical to the one in buildLayout.
            screenshotRenderer.begin(screenPos, previewWidth, previewHeight);
            screenshotRenderer.capture();
            screenshotRenderer.render();
            screenshotRenderer.flush();
            screenshotRenderer.end();
        }
        else {
            // Without a renderer the panel plays the click sound, vibrates for 75 ms if enabled,
            // and closes.
            host.uiContext.sounds.play(host.uiContext.sounds.clickSound);
            if (host.saveData.vibrationEnabled)
                Gdx.input.vibrate(75);
            close();
        }
    }

    @Override
    public void onPause() {
        // Same stop, detach, release order as dispose; onResume starts the renderer again with
        // begin.
        if (screenshotRenderer != null) {
            screenshotRenderer.stop();
            screenshotRenderer.detach();
            screenshotRenderer.release();
        }
    }

    @Override
    public void close() {
        // The panel leaves the overlay and is disposed before parentScreen.onShow runs, so
        // whatever the parent sets up there is not undone by dispose turning off continuous
        // rendering.
        overlay.removeActor(this);
        dispose();
        parentScreen.onShow();
    }

    @Override
    public void onShow() {
        // Makes this panel host.game's current screen and turns on continuous rendering, which
        // dispose turns off again.
        overlay.addActor(this);
        host.game.currentScreen = this;
        host.stage.refresh();
        Gdx.graphics.setContinuousRendering(true);
    }

    @Override
    public void dispose() {
        // Reached from close and captureScreenshot.
        if (screenshotRenderer != null) {
            screenshotRenderer.stop();
            screenshotRenderer.detach();
            screenshotRenderer.release();
        }
        Gdx.graphics.setContinuousRendering(false);
    }

    public final void showAddAndBack() {
        // Each button's action uses the distance from buildLayout's moveBy, rowHeight*2.6 +
        // innerGap*2 (207.8 at width 1080), with signs opposite to hideAddAndBack; the Runnable
        // re-enables the button only at the end.
        addButton.addAction(d0.B(d0.d(0.8f), d0.l(0, rowHeight*2.6f + innerGap*2, 0.5f, iv.a_6), d0.s(new Runnable() {
            @Override
            public void run() {
                addButton.setDisabled(false);
            }
        })));
        backButton.addAction(d0.B(d0.d(0.8f), d0.l(0, -rowHeight*2.6f - innerGap*2, 0.5f, iv.a_6), d0.s(new Runnable() {
            @Override
            public void run() {
                backButton.setDisabled(false);
            }
        })));
    }

    public final void startFocusing() {
        // Does nothing unless the state is preview and a renderer exists, which is why the add
        // listener checks the state afterwards.
        if (state == ScreenState.preview) {
            if (screenshotRenderer != null) {
                screenshotRenderer.finishFocus();
                state = ScreenState.focusing;
            }
        }
    }

    public final void captureScreenshot() {
        // The card's local origin, in stage coordinates and truncated to int, becomes the
        // framebuffer read origin.
        Vector2 screenPos = previewView.localToStageCoordinates(new Vector2(0, 0));
        Pixmap extractedBg = grabFlippedPixels((int)screenPos.x, (int)screenPos.y, previewWidth, previewHeight, true);
        overlay.removeActor(this);
        // Unlike close, this clears the current screen and does not show parentScreen;
        // router.display gets the pixmap instead.
        host.game.currentScreen = null;
        dispose();
        router.display(extractedBg);
    }

    @Override
    public void update(float delta) {
        // Every state except prepare steps the renderer and updates and refreshes the stage each
        // frame; only prepare checks for a null renderer.
        switch (state) {
            case prepare:
                if (screenshotRenderer != null && screenshotRenderer.canPreview()) {
                    screenshotRenderer.enterPreview();
                    state = ScreenState.preview;
                }
                break;
            case preview:
                screenshotRenderer.step();
                host.stage.update(delta);
                host.stage.refresh();
                break;
            case focusing:
                // showSaveAndRetry runs once, because this branch moves the state to
                // readyToScreenshot in the same frame.
                if (screenshotRenderer.isSettled()) {
                    showSaveAndRetry();
                    screenshotRenderer.step();
                    host.stage.update(delta);
                    host.stage.refresh();
                    state = ScreenState.readyToScreenshot;
                }
                else {
                    screenshotRenderer.step();
                    host.stage.update(delta);
                    host.stage.refresh();
                }
                break;
            case readyToScreenshot:
                screenshotRenderer.step();
                host.stage.update(delta);
                host.stage.refresh();
                break;
            case makeScreenShot:
                screenshotRenderer.step();
                host.stage.update(delta);
                host.stage.refresh();
                // The capture follows the stage refresh in the same frame, one update after the
                // save click set this state.
                captureScreenshot();
                break;
        }
    }

    public void buildLayout() {
        // onShow runs first, so the panel is already in the overlay, current, and continuously
        // rendered before any child exists.
        onShow();
        Table top = new Table();
        top.setBackground(skin.getDrawable("black"));
        Stack topStack = new Stack();
        top.add(topStack).grow().pad(innerGap);
        // Three columns: bars and gaps span all three, while the middle row holds left gap, framed
        // card and right gap.
        add(top).colspan(3).height(rowHeight*3).expandX().fill();
        row();
        backButton = new TextButton(resources.bundle.get("Back"),skin, "cyan-caps-dark");
        backButton.addListener(new ab() {
            @Override
            public void changed (ChangeListener.ChangeEvent event, Actor actor) {
                host.uiContext.sounds.play(host.uiContext.sounds.clickSound);
                if (host.saveData.vibrationEnabled)
                    Gdx.input.vibrate(75);
                close();
            }
        });
        // Back and retry share one Stack and start in the same spot; the moveBy calls at the end
        // of this method shift retry and save away.
        topStack.add(backButton);
        retryButton = new TextButton(resources.bundle.get("Try_again"),skin, "red-caps-dark");
        retryButton.addListener(new ab() {
            @Override
            public void changed (ChangeListener.ChangeEvent event, Actor actor) {
                host.uiContext.sounds.play(host.uiContext.sounds.clickSound);
                if (host.saveData.vibrationEnabled)
                    Gdx.input.vibrate(75);
                // Returns to preview, hides save and retry, and shows add and back again.
                screenshotRenderer.enterPreview();
                state = ScreenState.preview;
                hideSaveAndRetry();
                showAddAndBack();
            }
        });
        topStack.add(retryButton);
        Container midGap = new Container();
        midGap.setBackground(skin.getDrawable("black"));
        add(midGap).colspan(3).grow();
        row();
        Container leftGap = new Container();
        leftGap.setBackground(skin.getDrawable("black"));
        // Matches the card cell's height, previewHeight + 2*innerGap + 2*smallGap, e.g. 945 + 44 +
        // 18 = 1007 at width 1080, so the middle row lines up.
        add(leftGap).height(previewHeight + 2*innerGap + 2*smallGap).expandX().fill();
        Table preview = new Table();

        add(preview).width(previewWidth+2*innerGap + 2*smallGap).height(previewHeight+ 2*innerGap + 2*smallGap);
        Container rightGap = new Container();
        rightGap.setBackground(skin.getDrawable("black"));
        add(rightGap).height(previewHeight+innerGap*2 + 2*smallGap).expandX().fill();
        row();
        Container bottomGap = new Container();
        bottomGap.setBackground(skin.getDrawable("black"));
        add(bottomGap).colspan(3).grow();
        row();
        Table bottom = new Table();
        bottom.setBackground(skin.getDrawable("black"));
        Stack bottomStack = new Stack();
        bottom.add(bottomStack).grow().pad(innerGap);
        add(bottom).colspan(3).height(rowHeight*3).expandX().fill();
        row();
        addButton = new TextButton("+",skin,"gold-icons-dark");
        addButton.addListener(new ab() {
            @Override
            public void changed (ChangeListener.ChangeEvent event, Actor actor) {
                host.uiContext.sounds.play(host.uiContext.sounds.switchSound);
                if (host.saveData.vibrationEnabled)
                    Gdx.input.vibrate(75);
                // startFocusing may refuse, for example during prepare, so add and back are hidden
                // only when the state actually became focusing.
                startFocusing();
                if (state == ScreenState.focusing)
                    hideAddAndBack();
            }
        });
        bottomStack.add(addButton);
        saveButton = new TextButton(resources.bundle.get("Save"),skin, "green-caps-dark");
        saveButton.addListener(new ab() {
            @Override
            public void changed (ChangeListener.ChangeEvent event, Actor actor) {
                host.uiContext.sounds.play(host.uiContext.sounds.clickSound);
                if (host.saveData.vibrationEnabled)
                    Gdx.input.vibrate(75);
                // The card is hidden and the next update captures the framebuffer; retry and save
                // are disabled so another tap cannot repeat the request.
                previewView.setVisible(false);
                state = ScreenState.makeScreenShot;
                retryButton.setDisabled(true);
                saveButton.setDisabled(true);
            }
        });
        bottomStack.add(saveButton);
        // Stays disabled until the Runnable in showSaveAndRetry re-enables it.
        saveButton.setDisabled(true);
        previewView = new PlayerCard(host.uiContext, title, dataSource, slotIndex, 0);
        previewView.shineImage.setVisible(false);
        // Five-column frame: an outer band innerGap thick using "soft", an inner band smallGap
        // thick using "royal", and the card in the middle; each row sums to 22 + 9 + 756 + 9 + 22
        // = 818 at width 1080.
        Container yellowFrameA = new Container();
        yellowFrameA.setBackground(skin.getDrawable("soft"));
        preview.add(yellowFrameA).width(innerGap*2 + 2*smallGap + previewWidth).height(innerGap).colspan(5).fill();
        preview.row();
        Container yellowFrameB = new Container();
        yellowFrameB.setBackground(skin.getDrawable("soft"));
        preview.add(yellowFrameB).width(innerGap ).height(smallGap).fill();
        Container orangeFrameA = new Container();
        orangeFrameA.setBackground(skin.getDrawable("royal"));
        preview.add(orangeFrameA).width(2*smallGap + previewWidth).height(smallGap).colspan(3).fill();
        Container yellowFrameC = new Container();
        yellowFrameC.setBackground(skin.getDrawable("soft"));
        preview.add(yellowFrameC).width(innerGap ).height(smallGap).fill();
        preview.row();
        Container yellowFrameD = new Container();
        yellowFrameD.setBackground(skin.getDrawable("soft"));
        preview.add(yellowFrameD).width(innerGap ).height(previewHeight).fill();
        Container orangeFrameB = new Container();
        orangeFrameB.setBackground(skin.getDrawable("royal"));
        preview.add(orangeFrameB).width(smallGap).height(previewHeight).fill();
        preview.add(previewView).width(previewWidth).height(previewHeight);
        Container orangeFrameC = new Container();
        orangeFrameC.setBackground(skin.getDrawable("royal"));
        preview.add(orangeFrameC).width(smallGap).height(previewHeight).fill();
        Container yellowFrameE = new Container();
        yellowFrameE.setBackground(skin.getDrawable("soft"));
        preview.add(yellowFrameE).width(innerGap ).height(previewHeight).fill();
        preview.row();
        Container yellowFrameF = new Container();
        yellowFrameF.setBackground(skin.getDrawable("soft"));
        preview.add(yellowFrameF).width(innerGap ).height(smallGap).fill();
        Container orangeFrameD = new Container();
        orangeFrameD.setBackground(skin.getDrawable("royal"));
        preview.add(orangeFrameD).width(2*smallGap + previewWidth).height(smallGap).colspan(3).fill();
        Container yellowFrameG = new Container();
        yellowFrameG.setBackground(skin.getDrawable("soft"));
        preview.add(yellowFrameG).width(innerGap ).height(smallGap).fill();
        preview.row();
        Container yellowFrameH = new Container();
        yellowFrameH.setBackground(skin.getDrawable("soft"));
        preview.add(yellowFrameH).width(innerGap*2 + 2*smallGap + previewWidth).height(innerGap).colspan(5).fill();

        // Same renderer start as onResume, plus a stage refresh before the card's stage position
        // is read.
        if (screenshotRenderer != null) {
            if (!screenshotRenderer.isIdle() && !screenshotRenderer.isRendering())
                Gdx.app.exit();
            host.stage.refresh();
            Vector2 screenPos = previewView.localToStageCoordinates(new Vector2(previewWidth/2, previewHeight/2));
            screenshotRenderer.begin(screenPos, previewWidth, previewHeight);
            screenshotRenderer.capture();
            screenshotRenderer.render();
            screenshotRenderer.flush();
            screenshotRenderer.end();
        }
        else {
            host.uiContext.sounds.play(host.uiContext.sounds.clickSound);
            if (host.saveData.vibrationEnabled)
                Gdx.input.vibrate(75);
            close();
        }
        // Retry and save start out of view and slide in once focusing is done
        retryButton.moveBy(0, rowHeight*2.6f + innerGap*2);
        saveButton.moveBy(0, -rowHeight*2.6f - innerGap*2);
    }

    public final void hideAddAndBack() {
        // Buttons are disabled at once, so taps while their actions run are ignored; the distances
        // reverse showAddAndBack's.
        addButton.setDisabled(true);
        addButton.addAction(d0.A(d0.d(0.2f), d0.l(0, -rowHeight*2.6f - innerGap*2, 0.5f, iv.a_6)));
        backButton.setDisabled(true);
        backButton.addAction(d0.A(d0.d(0.2f), d0.l(0, rowHeight*2.6f + innerGap*2, 0.5f, iv.a_6)));
    }

    public final void hideSaveAndRetry() {
        // Mirror of hideAddAndBack for save and retry, reversing showSaveAndRetry's distances.
        saveButton.setDisabled(true);
        saveButton.addAction(d0.A(d0.d(0.2f), d0.l(0, -rowHeight*2.6f - innerGap*2, 0.5f, iv.a_6)));
        retryButton.setDisabled(true);
        retryButton.addAction(d0.A(d0.d(0.2f), d0.l(0, rowHeight*2.6f + innerGap*2, 0.5f, iv.a_6)));
    }

    public final void showSaveAndRetry() {
        // Save gets the positive distance and retry the negative one, the reverse of buildLayout's
        // moveBy; each button is re-enabled only by its Runnable.
        saveButton.addAction(d0.B(d0.d(0.8f), d0.l(0, rowHeight*2.6f + innerGap*2, 0.5f, iv.a_6), d0.s(new Runnable() {
            @Override
            public void run() {
                saveButton.setDisabled(false);
            }
        })));
        retryButton.addAction(d0.B(d0.d(0.8f), d0.l(0, -rowHeight*2.6f - innerGap*2, 0.5f, iv.a_6), d0.s(new Runnable() {
            @Override
            public void run() {
                retryButton.setDisabled(false);
            }
        })));
    }

    public final Pixmap grabFlippedPixels(int x, int y, int w, int h, boolean flipY) {
        // createFromFrameBuffer yields rows bottom-up, as OpenGL reads them, so flipY reorders
        // them top-down in the pixmap's own buffer; the pixmap is returned either way.
        Pixmap pixmap = Pixmap.createFromFrameBuffer(x, y, w, h);
        if (flipY) {
            // Get the raw pixel data buffer
            ByteBuffer pixels = pixmap.getPixels(); // Buffer will contain RGBA data
            // Four bytes per pixel; for 756×945 that is 2,857,680 bytes.
            byte[] flippedPixelData = new byte[w * h * 4];

            // Copy rows from bottom to top, into the new array
            int rowBytes = w * 4; // Bytes per row (RGBA)
            // Destination row j takes source row h - j - 1, so with h = 945 row 0 gets row 944;
            // rowBytes is 3024 for w = 756.
            for (int j = 0; j < h; j++) {
                // Position input buffer to start of the source row (reverse order)
                ((Buffer) pixels).position((h - j - 1) * rowBytes);
                // Get the row and put it into the flipped data array (sequential order)
                pixels.get(flippedPixelData, j * rowBytes, rowBytes);
            }
            // Reset buffer position, put the flipped data back, and reset position again
            ((Buffer) pixels).clear();
            pixels.put(flippedPixelData);
            ((Buffer) pixels).clear();
        }
        return pixmap;
    }

    @Override
    public void onHide() {
    }

    // unnamed.Screen's members under this panel's own names.
    @Override
    public void showMessage(String message) {
        // handleInput has an empty body, so messages have no effect.
        handleInput(message);
    }

    @Override
    public void show() {
        onShow();
    }

    @Override
    public void render(float delta) {
        // Each rendered frame advances the state machine.
        update(delta);
    }

    @Override
    public void pause() {
        onPause();
    }

    @Override
    public void resume() {
        onResume();
    }

    @Override
    public void goBack() {
        close();
    }

    @Override
    public void onKeyboardShown() {
        // onBack, like onHide below, has an empty body.
        onBack();
    }

    @Override
    public void onKeyboardHidden() {
        onHide();
    }
}
