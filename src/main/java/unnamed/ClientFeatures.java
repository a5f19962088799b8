/*
 * Declares one Feature, CLIENT_TELEMETRY at version 1, plus an array holding just it.
 */
package unnamed;

import com.google.android.gms.common.Feature;

/**
 * Features declared by the client.
 */
public final class ClientFeatures {
  public static final Feature CLIENT_TELEMETRY_FEATURE = new Feature("CLIENT_TELEMETRY", 1L);
  public static final Feature[] FEATURES = {
      CLIENT_TELEMETRY_FEATURE
  };
}
