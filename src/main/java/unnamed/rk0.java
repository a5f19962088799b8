package unnamed;

import com.badlogic.gdx.utils.Scaling;

// Alias of com.badlogic.gdx.utils.Scaling under an obfuscated name (SightHolder's icons): e = Scaling.fillY
// (docs/names.tsv: rk0.e = fillY, by the field order of Scaling).
public class rk0 {
    public static final Scaling e = Scaling.fillY;
}
