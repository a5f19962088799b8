package unnamed;

import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;

// Alias of com.badlogic.gdx.InputMultiplexer (docs/names.tsv: InputController2, InputRouter).
public class InputController2 extends InputMultiplexer {
    public InputController2(InputProcessor... processors) {
        super(processors);
    }

    // The game screens' names of addProcessor / removeProcessor (GameScreen8 attach/detach,
    // CapitalGameScreen push/pop).
    public void attach(InputProcessor processor) {
        addProcessor(processor);
    }

    public void detach(InputProcessor processor) {
        removeProcessor(processor);
    }

    public void push(InputProcessor processor) {
        addProcessor(processor);
    }

    public void pop(InputProcessor processor) {
        removeProcessor(processor);
    }
}
