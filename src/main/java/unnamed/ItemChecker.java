package unnamed;

/**
 * Checks a ScreenLifecycle item three ways and returns float values by property.
 */
public interface ItemChecker {
    public boolean accepts(ScreenLifecycle item);
    public boolean matches(ScreenLifecycle item);
    public boolean rejects(ScreenLifecycle item);
    public float[] getValues(String property);
}
