package unnamed;

import com.badlogic.gdx.utils.Array;

// Alias of com.badlogic.gdx.utils.Array (docs/names.tsv: Array2, SightTitleEditor's lists).
public class Array2<T> extends Array<T> {
    public Array2() {
        super();
    }
}
