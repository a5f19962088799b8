package unnamed;

import com.badlogic.gdx.math.MathUtils;

// Alias of com.badlogic.gdx.math.MathUtils (docs/names.tsv: s10; f = clamp(int, int, int)).
public final class s10 {
    public static int f(int value, int min, int max) {
        return MathUtils.clamp(value, min, max);
    }
}
