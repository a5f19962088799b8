package unnamed;

import com.badlogic.gdx.math.Interpolation;

// Alias of com.badlogic.gdx.math.Interpolation's fields under their obfuscated names (docs/names.tsv,
// the Interpolation.a_6 line), for ScreenshotPanel, whose twin ScreenshotDialog uses Interpolations.smooth.
public class iv {
    public static final Interpolation a_6 = Interpolation.pow2Out;
}
