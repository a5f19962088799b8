package unnamed;

import com.badlogic.gdx.scenes.scene2d.ui.Stack;

// Alias of ScreenshotDialog, the camera dialog (docs/names.tsv: CameraView, SightEditor.openCamera; twin of SightEditor2.release).
public class CameraView extends ScreenshotDialog {
    public CameraView(GameScreen2 appContext, Navigator navigator, SightRecord config, Stack stack, Screen parentListener) {
        super(appContext, navigator, config, stack, parentListener);
    }
}
