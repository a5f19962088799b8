package unnamed;

import com.badlogic.gdx.math.Rectangle;

// Alias of com.badlogic.gdx.math.Rectangle (MAPPING.tsv: Bounds / hg0).
public class Bounds extends Rectangle {
}
