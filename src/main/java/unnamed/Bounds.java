package unnamed;

import com.badlogic.gdx.math.Rectangle;

// Alias of com.badlogic.gdx.math.Rectangle (docs/names.tsv: Bounds / hg0).
public class Bounds extends Rectangle {
}
