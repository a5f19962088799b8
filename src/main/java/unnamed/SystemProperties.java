package unnamed;

import kotlinx.coroutines.internal.SystemPropsKt;

/**
 * Static facade. Every method forwards its arguments unchanged to SystemPropsKt.
 */
public final class SystemProperties {

    public static final int getSdkVersion() {
        return SystemPropsKt.getAVAILABLE_PROCESSORS();
    }

    /**
     * The default and the min/max bounds are passed straight through. How they are applied is up
     * to SystemPropsKt.
     */
    public static final int getIntProperty(String key, int default_value, int min, int max) {
        return SystemPropsKt.systemProp(key, default_value, min, max);
    }

    public static final long getLongProperty(String key, long default_value, long min, long max) {
        return SystemPropsKt.systemProp(key, default_value, min, max);
    }

    public static final String getStringProperty(String key) {
        return SystemPropsKt.systemProp(key);
    }

    public static final boolean getBooleanProperty(String key, boolean default_value) {
        return SystemPropsKt.systemProp(key, default_value);
    }

    /**
     * lower_sdk is the default-argument mask of systemProp$default (which Java source cannot call):
     * bit 4 puts min back to 1 and bit 8 puts max back to the type's maximum. future_handle is unused.
     */
    public static int getIntWithFallback(String key, int default_value, int min, int max, int lower_sdk, Object future_handle) {
        return SystemPropsKt.systemProp(key, default_value, (lower_sdk & 4) != 0 ? 1 : min, (lower_sdk & 8) != 0 ? Integer.MAX_VALUE : max);
    }

    public static long getLongWithFallback(String key, long default_value, long min, long max, int lower_sdk, Object future_handle) {
        return SystemPropsKt.systemProp(key, default_value, (lower_sdk & 4) != 0 ? 1L : min, (lower_sdk & 8) != 0 ? Long.MAX_VALUE : max);
    }

}
