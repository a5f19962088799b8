package unnamed;

import com.badlogic.gdx.scenes.scene2d.Event;

/**
 * A Job that can also be handed events through handle.
 */
public interface EventHandler extends Job {
    void handle(Event event);
}
