/*
 * InputMultiplexer with two pairs of aliases. add and attach append a processor to the end of the
 * dispatch order, and remove and detach take it out, so both pairs act the same way.
 */
package unnamed;

import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;

// Alias of com.badlogic.gdx.InputMultiplexer (docs/names.tsv: InputRouter); add/remove = addProcessor/removeProcessor.
public class InputRouter extends InputMultiplexer {
    public InputRouter(InputProcessor... processors) {
        super(processors);
    }

    /**
     * A processor appended later receives an event only if every processor before it returned
     * false.
     */
    public void add(InputProcessor processor) {
        addProcessor(processor);
    }

    public void remove(InputProcessor processor) {
        removeProcessor(processor);
    }
    // GameState's names (docs/names.tsv: InputRouter attach/detach).
    public void attach(InputProcessor processor) {
        addProcessor(processor);
    }
    public void detach(InputProcessor processor) {
        removeProcessor(processor);
    }
}
