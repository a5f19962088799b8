package unnamed;

import com.badlogic.gdx.math.MathUtils;

// Alias of com.badlogic.gdx.math.MathUtils (final, so its called members are forwarded).
public final class MathHelper {
    public static float atan2(float y, float x) {
        return MathUtils.atan2(y, x);
    }

    public static float clamp(float value, float min, float max) {
        return MathUtils.clamp(value, min, max);
    }

    public static int clampInt(int value, int min, int max) {
        return MathUtils.clamp(value, min, max);
    }
}
