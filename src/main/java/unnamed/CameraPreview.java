package unnamed;

import ua.com.dortavan.vladimir.geography.AndroidLauncher;

/**
 * The camera preview of the photo screens. AndroidLauncher builds it in initManagers and hands it
 * to ScreenManager (ScreenManager.cameraPreview). The start needs only the launcher it works for;
 * the preview's members come with the photo screens that call them.
 */
public class CameraPreview {
    public final AndroidLauncher launcher;

    public CameraPreview(AndroidLauncher launcher) {
        this.launcher = launcher;
    }
}
