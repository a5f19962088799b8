/*
 * Holds a single integer resource id as a compile-time constant.
 */
package unnamed;

public final class ResourceIds {
    public static final int resourceId = 2130968576;
}
