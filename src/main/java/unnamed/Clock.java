package unnamed;

import com.badlogic.gdx.utils.TimeUtils;

// Alias of com.badlogic.gdx.utils.TimeUtils (final, so not extended): now = millis (docs/names.tsv: Clock).
public class Clock {
    /** now() under SightsScreen's name. */
    public static long millis() {
        return TimeUtils.millis();
    }

    public static long now() {
        return TimeUtils.millis();
    }

    /** millis() under GameScreen11's obfuscated name. */
    public static long a() {
        return TimeUtils.millis();
    }
}
