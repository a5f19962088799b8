package unnamed;

/**
 * Features declared by the client.
 */
public final class ClientFeatures {
  public static final ListItem CLIENT_TELEMETRY_FEATURE = new ListItem("CLIENT_TELEMETRY", 1L);
  /**
   * Holds the same instance as CLIENT_TELEMETRY_FEATURE, so identity checks against the constant
   * match.
   */
  public static final ListItem[] FEATURES = {
      CLIENT_TELEMETRY_FEATURE
  };
}
