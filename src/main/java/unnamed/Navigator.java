package unnamed;

import com.badlogic.gdx.graphics.Pixmap;

/**
 * Receives the finished image of a photo view (the cropped photo or the captured screenshot); the
 * receiver owns the pixmap from then on.
 */
public interface Navigator {
    void onImageReceived(Pixmap pixmap);
}
