/*
 * Exposes a scene2d drag-and-drop Source for the implementing object.
 */
package unnamed;

import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop.Source;

public interface HasSource {

    Source getSource();

}
