/*
 * Contract for an object that stores and returns a drag-and-drop Source and has a reset operation.
 */
package unnamed;

import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop.Source;

public interface SourceHolder {
    void setSource(Source source);

    void reset();

    Source getSource();
}
