/*
 * Callback pair that is told when a scene2d Action starts and when it stops.
 */
package unnamed;

import com.badlogic.gdx.scenes.scene2d.Action;

public interface ActionListener {
    void onStart(Action action);

    void onStop(Action action);
}
