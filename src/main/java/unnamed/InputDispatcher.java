/*
 * InputMultiplexer subclass that only forwards its starting processors. Events go to them in order
 * until one of them returns true.
 */
package unnamed;

import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;

// Alias of com.badlogic.gdx.InputMultiplexer (docs/names.tsv: InputDispatcher).
public class InputDispatcher extends InputMultiplexer {
    public InputDispatcher(InputProcessor... processors) {
        super(processors);
    }
}
