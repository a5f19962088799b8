package unnamed;

import com.badlogic.gdx.utils.Array;

// Alias of com.badlogic.gdx.utils.Array (docs/names.tsv: ObjectList).
public class ObjectList<T> extends Array<T> {
    public ObjectList() {
        super();
    }

    public ObjectList(int capacity) {
        super(capacity);
    }

    public ObjectList(boolean ordered, int capacity) {
        super(ordered, capacity);
    }

    public ObjectList(Array<? extends T> array) {
        super(array);
    }

    @SafeVarargs
    public ObjectList(T... array) {
        super(array);
    }

    /** shuffle under the name GameScreen12 calls once the loader has filled the list (as the twin
     * loaders shuffle their country lists at that spot). */
    public void finish() {
        shuffle();
    }
    /** Array.removeValue under CountryPicker's name. */
    public boolean remove(T value, boolean identity) {
        return removeValue(value, identity);
    }
    /** Array.add under GameScreen11's obfuscated name (docs/names.tsv: Array c(item) = add). */
    public void c(T value) {
        add(value);
    }
}
