package unnamed;

import com.badlogic.gdx.graphics.Pixmap;

/**
 * Receives the finished image of a photo view (the cropped photo or the captured screenshot); the
 * receiver owns the pixmap from then on.
 */
public interface Navigator {
    void onImageReceived(Pixmap pixmap);

    // The same call under the names the photo views use (PhotoCropScreen, PhotoCropScreen2,
    // ScreenshotDialog, ScreenshotPanel).
    default void onCropped(Pixmap pixmap) { onImageReceived(pixmap); }
    default void showResult(Pixmap pixmap) { onImageReceived(pixmap); }
    default void display(Pixmap pixmap) { onImageReceived(pixmap); }
    // ... and the sight editors' (SightEditor2, SightEditor).
    default void openImageManager(Pixmap pixmap) { onImageReceived(pixmap); }
    default void saveImage(Pixmap pixmap) { onImageReceived(pixmap); }
}
