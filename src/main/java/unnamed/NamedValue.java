/*
 * Holds a name, a text value and an enabled flag, set once in the constructor and exposed through
 * getters.
 */
package unnamed;

public final class NamedValue {
    public final String name;
    public final String value;
    public final boolean enabled;

    public NamedValue(String name, String value, boolean unusedFlag, int unused, boolean enabled) {
        this.name = name;
        this.value = value;
        this.enabled = enabled;
    }

    public final String getName() {
        return name;
    }

    public final String getValue() {
        return value;
    }

    public final boolean isEnabled() {
        return enabled;
    }
}
