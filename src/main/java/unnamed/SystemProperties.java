package unnamed;

/**
 * Static facade. Every method forwards its arguments unchanged to PlatformInfo or PropertyReader.
 */
public final class SystemProperties {

    public static final int getSdkVersion() {
        return PlatformInfo.getSdkVersion();
    }

    /**
     * The default and the min/max bounds are passed straight through. How they are applied is up
     * to PropertyReader.
     */
    public static final int getIntProperty(String key, int default_value, int min, int max) {
        return PropertyReader.getIntProperty(key, default_value, min, max);
    }

    public static final long getLongProperty(String key, long default_value, long min, long max) {
        return PropertyReader.getLongProperty(key, default_value, min, max);
    }

    public static final String getStringProperty(String key) {
        return PlatformInfo.getStringProperty(key);
    }

    public static final boolean getBooleanProperty(String key, boolean default_value) {
        return PropertyReader.getBooleanProperty(key, default_value);
    }

    /**
     * lower_sdk and future_handle are forwarded untouched alongside the default and bounds.
     */
    public static int getIntWithFallback(String key, int default_value, int min, int max, int lower_sdk, Object future_handle) {
        return PropertyReader.getIntWithFallback(key, default_value, min, max, lower_sdk, future_handle);
    }

    public static long getLongWithFallback(String key, long default_value, long min, long max, int lower_sdk, Object future_handle) {
        return PropertyReader.getLongWithFallback(key, default_value, min, max, lower_sdk, future_handle);
    }

}
