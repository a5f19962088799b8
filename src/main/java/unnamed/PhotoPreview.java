/*
 * Gives PhotoCropScreen2 a second class name; the constructor hands its seven arguments on in the
 * same order and adds no state or behaviour.
 */
package unnamed;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;

// Alias of PhotoCropScreen2 (docs/names.tsv: PhotoPreview, SightEditor2.openPhoto).
public class PhotoPreview extends PhotoCropScreen2 {
    public PhotoPreview(Stack stack, FileHandle photo, GameScreen2 context, Screen parentScreen, SightRecord photoInfo,
            Navigator inputController, FieldEditorListener onSavedCallback) {
        super(stack, photo, context, parentScreen, photoInfo, inputController, onSavedCallback);
    }
}
